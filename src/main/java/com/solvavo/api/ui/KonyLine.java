package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.api.util.ShaderConfig;

public class KonyLine extends View implements FlexGreedyInterface,IKonyFlexWidget{

	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError e) {
		} catch (ClassNotFoundException e) {
		}
	}
	
	
	
	/**
	 * Alignment direction for the line, horizontal or vertical
	 */
	public final static int KONY_LINE_ORIENTATION_HORIZONTAL=1;
	public final static int KONY_LINE_ORIENTATION_VERTICAL=2;
	
	/**
	 * Line type, dotted or solid
	 */
	public final static int KONY_LINE_DOTTED= 1;
	public final static int KONY_LINE_SOLID=0;
	
	/**
	 * Variables denoting the placement of the widget. They are combinations of
	 * <code>Gravity.*</code> constants.
	 */
	public final static int KONY_WIDGET_POS_TOP_LEFT = 51;
	public final static int KONY_WIDGET_POS_MIDDLE_LEFT = 19;
	public final static int KONY_WIDGET_POS_BOTTOM_LEFT = 83;
	public final static int KONY_WIDGET_POS_TOP_CENTER = 49;
	public final static int KONY_WIDGET_POS_MIDDLE_CENTER = 17;
	public final static int KONY_WIDGET_POS_BOTTOM_CENTER = 81;
	public final static int KONY_WIDGET_POS_TOP_RIGHT = 53;
	public final static int KONY_WIDGET_POS_MIDDLE_RIGHT = 21;
	public final static int KONY_WIDGET_POS_BOTTOM_RIGHT = 85;
	
	private LinearLayout.LayoutParams wrapperParams=null;
	private LinearLayout.LayoutParams childParams=null;
	private LinearLayout container=null;
	private Context context;
	private Paint paint;
	/**
	 * Saves the orientation and changes the height or width based on the
	 * orientation.
	 */
	private int orientation=KONY_LINE_ORIENTATION_VERTICAL;
	/**
	 * Thickness as last passed to setThickness, reapplied when the
	 * orientation changes.
	 */
	private int thickness;
	/**
	 * Thickness as passed to setThickness, saved while the line is solid, to be able to toggle
	 * back from a dotted line.
	 */
	private int savedThickness;
	private int lineStyle;
	private ShaderConfig colorShaderConfig;
	private Rect bounds;
	
	public boolean applied=false;
	
	public KonyLine(Context c){
		super(c);
		context=c;
		container=new LinearLayout(context);
		wrapperParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		childParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paint = new Paint();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setDither(true);
		paint.setAntiAlias(true);		
	}

	public void applyLayout() {
		// Adds the line to its container only once
		if (!applied) {
			container.setLayoutParams(wrapperParams);
			container.addView(this, childParams);
			applied = true;
			return;
		}
	}

	public void cleanup() {
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyLine";
	}

	@Override
	public long getPreferredHeight() {
		return KonyAppConfig.getFlexConfig("LineHeight");
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("LineWidth");
	}

	public View getViewObject() {
		// Callers place the wrapping container in their layout, not the line itself.
		return container;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The line is always drawn horizontally at half the measured height. With a stroke as wide
		// as the view is tall, it covers the whole view in either orientation.
		canvas.drawLine(0, getMeasuredHeight()/2.0F, getMeasuredWidth(), getMeasuredHeight()/2.0F, paint);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(bounds!=null){
			bounds.set(left, top, right, bottom);
		}else{
			bounds=new Rect(left, top, right, bottom);
		}
		// The stroke width is reset to the laid-out height on every layout, overriding the width
		// set in setThickness. onDraw strokes a centred line across the full width, so it fills
		// the view's whole height.
		paint.setStrokeWidth(bottom-top);
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(colorShaderConfig!=null){
			// The shader depends on the view size, so it is rebuilt whenever the size changes.
			paint.setShader(colorShaderConfig.getShader(w, h));
		}
	}

	public void refreshLayout() {
		container.setLayoutParams(wrapperParams);
	}

	/**
	 * Sets the content alignment of this widget to its parent
	 */
	public void setAlign(int alignSetting) {
		wrapperParams.gravity=alignSetting;
		// Gravity is applied both to the container's placement and to the content inside it.
		container.setGravity(alignSetting);
	}

	/**
	 * Sets the color of the line. Color is in form of integer values.
	 */
	public void setColor(int color){
		paint.setColor(color);
		invalidate();
	}
	
	public void setColorShaderConfig(ShaderConfig config){
		this.colorShaderConfig=config;
		// Before applyLayout the view has no size yet. The shader is then applied by onSizeChanged
		// instead.
		if(applied && colorShaderConfig!=null){
			paint.setShader(colorShaderConfig.getShader(getWidth(), getHeight()));
			invalidate();
		}
	}
	
	
	/**
	 * Sets the HExpand of that line so that it can be expanded horizontally or
	 * not. true sets horizontal expansion and false does not set expansion.
	 */
	public void setHExpand(boolean enabled) {
		wrapperParams.width = enabled ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		childParams.width = enabled ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Sets the height of the widget excluding the margins.
	 */
	public void setHeight(int value) {
		wrapperParams.height=value;
		// In vertical orientation setThickness replaces the wrapper height just set with
		// MATCH_PARENT.
		setThickness(value);
	}

	/**
	 * Sets the type of line: DOTTED or SOLID.
	 */
	public void setLineStyle(int lineType){
		if(lineType==KONY_LINE_DOTTED){
			// lineStyle must be set before setThickness(1), so that the 1-unit thickness does not
			// overwrite savedThickness.
			lineStyle=KONY_LINE_DOTTED;
			setThickness(1);
			// Draws 2 pixels on, 2 pixels off, starting 1 pixel into the pattern.
			paint.setPathEffect(new DashPathEffect(new float[] { 2, 2, 2, 2},1));
		}else if(lineType==KONY_LINE_SOLID){
			lineStyle=KONY_LINE_SOLID;
			paint.setPathEffect(null);
			setThickness(savedThickness);
		}
		invalidate();
	}
	
	/**
	 * Sets the margin around the line.
	 */
	public void setMargins(int[] value){
		int left=value[0];
		int top=value[1];
		int right=value[2];
		int bottom=value[3];
		KonyWidgetUtils.applyMargins(value,container, wrapperParams);
	}
	
	/**
	 * Changes the line from horizontal to vertical & vice versa.
	 */
	public void setOrientation(int value) {
		this.orientation=value;
		// Reapplies the stored thickness so the child and wrapper sizes follow the new
		// orientation.
		setThickness(thickness);
	}
	
	

	/**
	 * Sets the width of line depending on the orientation.
	 */
	public void setThickness(int dp) {
		this.thickness=dp;
		int thicknessPixel=KonySkin.getScreenPixels(dp);
		//sets the thickness to be used to toggle between dotted & solid line.
		if(lineStyle==KONY_LINE_SOLID){
			// Only a solid line records its thickness, so switching to dotted keeps the last
			// solid value.
			savedThickness=dp;
		}
		paint.setStrokeWidth(thicknessPixel);
		if(orientation==KONY_LINE_ORIENTATION_HORIZONTAL){
			childParams.height=thicknessPixel;
			childParams.width=LayoutParams.MATCH_PARENT;
			wrapperParams.width=LayoutParams.MATCH_PARENT;
		}else{
			// For a vertical line the thickness sets the width, and the wrapper is sized to match.
			// A horizontal line leaves the wrapper height unchanged.
			childParams.width=thicknessPixel;
			childParams.height=LayoutParams.MATCH_PARENT;
			wrapperParams.height=LayoutParams.MATCH_PARENT;
			wrapperParams.width=thicknessPixel;
		}		
	}

	/**
	 * Sets the VExpand property of the widget in vertical direction.
	 */
	public void setVExpand(boolean enabled) {
		childParams.height = enabled ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Sets the visibility of the widget. true makes the widget visible and
	 * false makes the widget hidden.
	 */
	public void setVisible(boolean value) {
		// Hides only the container. The line's own visibility is left as it was.
		container.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the weight of the widget in greedy layouts.
	 */
	public void setWeight(float weight) {
		// Width 0 lets LinearLayout share out the free width by weight alone.
		wrapperParams.width=0;
		wrapperParams.weight=weight;		
	}

	public void setWidgetVisibility(int value) {
		this.setVisibility(value);
		// Sets the same visibility on both the line and its container.
		container.setVisibility(value);
	}
	
}
