package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;

public class KonyChart2D extends LinearLayout implements IKonyFlexWidget, FlexGreedyInterface {
   static {
      try {
         Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
      } catch (Exception exception) {
      }

   }

   public static final String TAG = "KonyChart2D3D";
   public static final int KONY_WIDGET_POS_BOTTOM_CENTER = 81;
   public static final int KONY_WIDGET_POS_BOTTOM_LEFT = 83;
   public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = 85;
   public static final int KONY_WIDGET_POS_MIDDLE_CENTER = 17;
   public static final int KONY_WIDGET_POS_MIDDLE_LEFT = 19;
   public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = 21;
   public static final int KONY_WIDGET_POS_TOP_CENTER = 49;
   public static final int KONY_WIDGET_POS_TOP_LEFT = 51;
   public static final int KONY_WIDGET_POS_TOP_RIGHT = 53;
   private KGLChartInterfaceJson chartInterface;
   private LayoutParams layoutParams = null;
   public boolean layoutApplied = false;
   private Rect margins = null;
   private Rect padding = null;
   private boolean parentFlex = false;
   private View chartView;
   private boolean vExpand;
   private Context context;

   public KonyChart2D(Context context, String id) {
      super(context);
      this.context = context;
      this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      this.chartInterface = this.createChartInterface();
      // A missing engine is fatal. The widget id is passed to the engine only when the engine
      // exists.
      if(this.chartInterface == null) {
         throw new RuntimeException("Chart Engine Not Initialized");
      } else {
         this.chartInterface.SetWidgetID(id);
      }
   }

   public KonyChart2D(Context context, KGLChartInterfaceJson jsonChartInterface, String id) {
      super(context);
      this.context = context;
      this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      this.chartInterface = jsonChartInterface;
      this.chartInterface.SetWidgetID(id);
   }

   private KGLChartInterfaceJson createChartInterface() {
      try {
         return (KGLChartInterfaceJson)Class.forName("com.datavisualization.chartwidgetjson.KGLChartControllerJson").newInstance();
      } catch (ClassNotFoundException exception) {
         KonyApplication.getKonyLoggerInstance().log(2, "KonyChart2D3D", Log.getStackTraceString(exception));
      } catch (IllegalAccessException exception) {
         KonyApplication.getKonyLoggerInstance().log(2, "KonyChart2D3D", Log.getStackTraceString(exception));
      } catch (InstantiationException exception) {
         KonyApplication.getKonyLoggerInstance().log(2, "KonyChart2D3D", Log.getStackTraceString(exception));
      }

      return null;
   }

   /**
    * Only acts when vertical expand is on. It needs setMargins to have run first, because margins
    * is null until then. For example, availableHeight 800 with top and bottom margins of 10 gives
    * a minimum height of 780.
    */
   public void adjustHeight(int availableHeight) {
      if(this.vExpand) {
         int heightRequired = this.margins.top + this.margins.bottom;
         int myHeight = this.getMeasuredHeight();
         heightRequired = availableHeight - heightRequired;
         // Skipping the update when the height already matches avoids a needless layout pass.
         if(myHeight == heightRequired) {
            return;
         }

         this.setMinimumHeight(heightRequired);
         this.requestLayout();
      }

   }

   public void applyLayout() {
      if(!this.layoutApplied) {
         if(this.chartView == null) {
            this.chartView = this.chartInterface.getChartView(this.context);
         }

         // Inside a flex parent the height comes from getPreferredHeight instead of from the
         // screen size.
         if(!this.parentFlex) {
            new DisplayMetrics();
            DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
            float screenHeight = (float)displayMetrics.heightPixels;
            float screenWidth = (float)displayMetrics.widthPixels;
            // The base is the larger screen side minus 100 px. For example, 1920x1080 gives 1820,
            // and a chart height of 50 percent then gives 910.
            float height = screenHeight > screenWidth?screenHeight - 100.0F:screenWidth - 100.0F;
            float percentVal = this.chartInterface.GetChartHeight();
            float calHeight = percentVal / 100.0F * height;
            // A percentage that is zero, negative or 100 and above falls back to the full base
            // height.
            if(!(calHeight > 0.0F && calHeight < height)) {
               calHeight = height;
            }

            this.layoutParams.height = (int)calHeight;
         }

         this.setLayoutParams(this.layoutParams);
         if(this.chartView != null) {
            // The chart view shares the same params object as this layout, so the margins and
            // gravity set here apply to both.
            this.addView(this.chartView, this.layoutParams);
         }

         this.layoutApplied = true;
      }
   }

   public void createglview() {
   }

   public KGLChartInterfaceJson getChartInterface() {
      return this.chartInterface;
   }

   public String getKonyWidgetType() {
      return "KonyChart2D";
   }

   public long getPreferredHeight() {
      float percentVal = this.chartInterface.GetChartHeight();
      long height = KonyAppConfig.getFlexConfig("ChartHeight");
      // The config value holds the bits of a double inside a long. It is decoded, scaled by the
      // percentage and encoded again. For example, 400.0 at 50 percent gives the bits of 200.0.
      // Percentages outside the range 0 to 100 return the config value unchanged.
      return percentVal > 0.0D && percentVal < 100.0D?Double.doubleToLongBits(Double.longBitsToDouble(height) * (double)percentVal / 100.0D):height;
   }

   public long getPreferredWidth() {
      return KonyAppConfig.getFlexConfig("ChartWidth");
   }

   public View getViewObject() {
      return this;
   }

   /**
    * Clears the flag so applyLayout runs again. The existing chart view is kept unless removegl
    * cleared it.
    */
   public void reApplyLayout() {
      this.layoutApplied = false;
      this.removeView(this.chartView);
      this.applyLayout();
   }

   /**
    * After this, the next applyLayout builds a new chart view.
    */
   public void removegl() {
      this.removeView(this.chartView);
      this.chartView = null;
   }

   public void setAlign(int align) {
      this.layoutParams.gravity = align;
   }

   public void setChartInterface(KGLChartInterfaceJson chartInterface) {
      this.chartInterface = chartInterface;
   }

   public void setHExpand(boolean hExpand) {
      this.layoutParams.width = hExpand?-1:-2;
   }

   public void setMargins(int[] margins) {
      this.margins = new Rect();
      this.margins.left = margins[0];
      this.margins.top = margins[1];
      this.margins.right = margins[2];
      this.margins.bottom = margins[3];
      this.layoutParams.setMargins(this.margins.left, this.margins.top, this.margins.right, this.margins.bottom);
   }

   /**
    * Only stores the values. Nothing here applies them to the view.
    */
   public void setPadding(int[] padding) {
      this.padding = new Rect();
      this.padding.left = padding[0];
      this.padding.top = padding[1];
      this.padding.right = padding[2];
      this.padding.bottom = padding[3];
   }

   public void setParentFlex() {
      this.parentFlex = true;
   }

   public void setSurfaceVisibility(int visibility) {
      if(this.chartView != null) {
         this.chartView.setVisibility(visibility);
      }

   }

   public void setVExpand(boolean vExpand) {
      this.layoutParams.height = vExpand?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT;
      this.vExpand = vExpand;
   }

   public void setVisible(int visibility) {
      this.setVisibility(visibility == View.VISIBLE?View.VISIBLE:View.GONE);
      this.setVisibility(visibility);
   }

   public void setWeight(float weight) {
      this.layoutParams.weight = weight;
   }

   public void setWidgetVisibility(int paramInt) {
      this.setVisibility(paramInt);
   }
}
