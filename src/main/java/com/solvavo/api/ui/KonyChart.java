package com.solvavo.api.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

public class KonyChart extends LinearLayout implements IKonyWidget
{
	/**
	 * Loads a class by name when this class is initialised. Any failure is swallowed, so loading
	 * this class never fails here.
	 */
	static
	{
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		}
		catch (Exception exception) {
		}
	}
   private IXYMultiSeriesRenderer renderer;
   private IXYMultiSeriesDataSet dataSet;
   private int chartType;
   private LayoutParams layoutParams = null;
   private View chartView;
   /**
    * Once set, applyLayout does nothing more until this is cleared again.
    */
   public boolean layoutApplied = false;
   
   /**
    * Accumulated margins around the chart view: left, top, right, bottom.
    */
   private int[] margins = {0,0,0,0};

   /**
    * Accumulated padding around the chart view: left, top, right, bottom.
    */
   private int[] padding = {0,0,0,0};

   private Context context;
   private KonyChartInterface chartInterface;
	private static final String TAG = "KonyChart";

   public KonyChart(Context context)
   {
      super(context);
      this.context = context;
      // Placeholder params until applyLayout replaces them with a fixed height.
      this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      this.chartInterface = createChartInterface();
      // A chart cannot work without an engine, so construction fails outright instead of leaving a
      // half-built widget.
      if(this.chartInterface==null)
    	  throw new RuntimeException("Chart Engine Not Initialized");
   }

	public void applyLayout() {
		if (!this.layoutApplied) {
			if (this.chartView == null) {
				// The view is built only once, from the data set, renderer and type set before
				// this call. Setters called afterwards do not change the view that was already
				// built.
				this.chartView = this.chartInterface.getChartView(
						this.context, this.dataSet, this.renderer, this.chartType);

				DisplayMetrics displayMettrics = getContext().getResources().getDisplayMetrics();
				// Fixed height of 200 dp. For example, at density 2.0 this gives 400 px.
				float d = 200.0F * displayMettrics.density;
				this.layoutParams = new LayoutParams(-2, (int) d);
				setLayoutParams(this.layoutParams);  
				// The chart fills this layout. The -2 above is WRAP_CONTENT and the -1 here is
				// MATCH_PARENT.
				addView(this.chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			this.layoutApplied = true;
		}
	}

	public void cleanup() {}

   /**
    * Loads the engine by reflection. It returns null after logging the failure, and the
    * constructor turns that null into an exception.
    */
   private KonyChartInterface createChartInterface() {
		try {
			return (KonyChartInterface) Class.forName(
					"com.solvavo.chartenginterface.AChartEngineInterface")
					.newInstance();
		} catch (ClassNotFoundException exception) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyChart",
					Log.getStackTraceString(exception));
		} catch (IllegalAccessException exception) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyChart",
					Log.getStackTraceString(exception));
		} catch (InstantiationException exception) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyChart",
					Log.getStackTraceString(exception));
		}
		return null;
	}

   public KonyChartInterface getChartInterface()
   {
      return this.chartInterface;
   }

   public String getKonyWidgetType()
   {
      return "KonyChart";
   }
   
	public View getViewObject()
	{
		return this;
	}

   /**
    * The values are added to the stored margins rather than replacing them. Calling this twice
    * with {10,0,0,0} leaves a left margin of 20. The array needs at least 4 entries.
    */
   public void setMargins(int[] paramArrayOfInt) {
      for (int i = 0; i < 4; i++) {
         margins[i] += paramArrayOfInt[i];
      }
      layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);    
   }
   
   public void setOnFocusSkin(KonySkin konySkin) {
   }
   
   /**
    * The values are added to the stored padding in the same way as setMargins, then the running
    * total is applied.
    */
   public void setPadding(int[] paramArrayOfInt){
      for (int i = 0; i < 4; i++) {
         padding[i] += paramArrayOfInt[i];
      }
      super.setPadding(padding[0], padding[1], padding[2], padding[3]);
   }
   

   
   public void setType(int type) {
      this.chartType = type;
   }

   public void setVisible(boolean paramBoolean)
   {
      setVisibility(paramBoolean ? VISIBLE : GONE);
   }
   
   public void setWeight(float weight)
   {
      // A width of 0 lets the weight alone decide the width inside a LinearLayout.
      layoutParams.width = 0;
      layoutParams.weight = weight;
   }

   public void setWidgetVisibility(int paramInt) {
      setVisibility(paramInt);
   }

   public void setXYMultiSeriesDataSet(IXYMultiSeriesDataSet dataSet)
	{
      this.dataSet = dataSet;
   }

	public void setXYMultiSeriesRenderer(IXYMultiSeriesRenderer renderer)
	{
      this.renderer = renderer;
   }

}
