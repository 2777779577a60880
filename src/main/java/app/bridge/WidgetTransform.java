/*
 * Holds a widget's 2D transform as at most one pending scale, one rotate and one translate. It
 * turns these into an android.graphics.Matrix built on the widget's view matrix, then reads
 * rotation, scale and translation back out of that matrix for the getters. When constructed with
 * fromCurrentView set, it copies those values from the live view instead. The matrix is cached per
 * widget, so the getters report whatever the last computeMatrix run produced. 3D rotation and
 * camera distance are stored separately through their setters.
 */
package app.bridge;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public class WidgetTransform extends KonyJSObject
{
	/**
	 * Widget whose matrix is cached; passing a different widget to getMatrix discards the cache.
	 */
	private LuaWidget lastWidget;

	/**
	 * When true, computeMatrix copies values from the view and ignores the queued ops.
	 */
	private boolean fromCurrentView = false;
	/**
	 * Stays NaN until setCameraDistance runs, or until computeMatrix reads it from the view on API
	 * 16 or later.
	 */
	public float cameraDistance = Float.NaN;
	public boolean rotated3D = false;
	float rotation = 0;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	float translateX = 0;
	float translateY = 0;
	
	/**
	 * Stored negated relative to the getters, which negate again on return.
	 */
	public float rotationX,rotationY,rotationZ;
	
	/**
	 * Each list holds at most one entry, because every add method removes the existing first entry
	 * before appending.
	 */
	ArrayList<TransformEntry> rotateOps;
	ArrayList<TransformEntry> scaleOps;
	ArrayList<TransformEntry> translateOps;
	private android.graphics.Matrix matrix;
	
	public static int TYPE_ROTATE = 0;
	public static int TYPE_SCALE = 1;
	public static int TYPE_TRANSLATE = 2;
	
	public static int AXIS_X = 0;
	public static int AXIS_Y = 1;
	
	/**
	 * The type field matches the TYPE_ constants, and values holds the x and y arguments as given
	 * by the caller (Double, Float, Integer, String or LuaNil).
	 */
	class TransformEntry
	{
		int type;
		Object[] values = new Object[2];
		TransformEntry(int type, Object[] values)
		{
			this.type = type;
			this.values = values;
		}
	};
	
	public WidgetTransform()
	{
		// A jsObject of 0 means there is no persistent handle, so finalize posts no release task.
		this.jsObject = 0;
		rotateOps = new ArrayList<WidgetTransform.TransformEntry>();
		scaleOps = new ArrayList<WidgetTransform.TransformEntry>();
		translateOps = new ArrayList<WidgetTransform.TransformEntry>();
	}
	
	public WidgetTransform(long l)
	{
		this.jsObject = KonyJSVM.createPersistent(l);
		rotateOps = new ArrayList<WidgetTransform.TransformEntry>();
		scaleOps = new ArrayList<WidgetTransform.TransformEntry>();
		translateOps = new ArrayList<WidgetTransform.TransformEntry>();
	}
	
	public WidgetTransform(boolean fromCurrentView)
	{
		this.jsObject = 0;
		this.fromCurrentView = fromCurrentView;
		rotateOps = new ArrayList<WidgetTransform.TransformEntry>();
		scaleOps = new ArrayList<WidgetTransform.TransformEntry>();
		translateOps = new ArrayList<WidgetTransform.TransformEntry>();
		matrix = null;
	}
	
	public boolean isRotated3D(){
		return rotated3D;
	}
	
	public void addScale(final Object x, final Object y)
	{
		Object[] values = { x, y };
		// Replaces any earlier scale; addScale(2,2) followed by addScale(3,1) leaves only (3,1).
		TransformEntry te = new TransformEntry(1, values);
		if(scaleOps.size() > 0)
		{
			scaleOps.remove(0);
		}
		scaleOps.add(te);
	}
	

	public void addRotate(final Object x)
	{
	
		// The second slot is a placeholder; computeMatrix reads only values[0] for rotations.
		Object[] values = { x, 0.0f};
		TransformEntry te = new TransformEntry(0, values);
		if(rotateOps.size() > 0)
		{
			rotateOps.remove(0);
		}
		rotateOps.add(te);
	}
	
	public void addTranslate(final Object x, final Object y)
	{
		
		Object[] values = { x, y };
		TransformEntry te = new TransformEntry(2, values);
		if(translateOps.size() > 0)
		{
			translateOps.remove(0);
		}
		translateOps.add(te);
	}
	
	private float toPixels(final float a)
	{
		// The cast truncates before conversion, so 2.7 is passed as 2.
		return com.solvavo.api.ui.KonySkin.getScreenPixels((int)a);
	}
	
	private float percentToPixels(LuaWidget widget, final float percent, int type)
	{
		int w = widget.getWidget().getMeasuredWidth();
		int h = widget.getWidget().getMeasuredHeight();
		// type 1 is the y axis
		if (type == 1) {
			return h*(percent / 100);
		}else{
			return w*(percent / 100);
		}
	}
	
	private float toPixelValue(LuaWidget widget, Object unit, int type)
	{
		// A nil component counts as a zero offset.
		if (unit == LuaNil.nil)
			return 0;
		if(unit instanceof Double)
		{
			Object a = CommonUtil.getConvertedParamValue(unit, 1);
			float number = (Float) ((Double) a).floatValue();
			return toPixels(number);
		}
		else if(unit instanceof Float)
		{
			float number = (Float)unit;
			return toPixels(number);
		}
		else if (unit instanceof Integer)
		{
			float number = (Integer)unit;
			return toPixels(number);
		}
		else
		{
			// Any other type is cast to String and lowercased, so "10PX" matches too. "10px"
			// returns 10 unchanged, "10dp" and a bare "10" go through toPixels, and "50%" scales
			// by the measured size. If conversion returns null, control falls through to return 0.
			String str = (String) unit;
			str = str.toLowerCase();
			
			if (str.endsWith("dp"))
			{
				Object a = CommonUtil.getConvertedParamValue(
						str.substring(0, str.length() - 2),
						1);
				if(a != null)
				{
					final float number = ((Double)a).floatValue();
					return toPixels(number);
				}
			}
			else if (str.endsWith("%"))
			{
				Object a = CommonUtil.getConvertedParamValue(
						str.substring(0, str.length() - 1),
						1);
				if(a != null)
				{
					final float number = ((Double)a).floatValue();
					return percentToPixels(widget, number, type);
				}
			}
			else if (str.endsWith("px"))
			{
				Object a = CommonUtil.getConvertedParamValue(
						str.substring(0, str.length() - 2),
						1);
				if(a != null)
				{
					final float number = ((Double)a).floatValue();
					return number;
				}
			}
			else
			{
				Object a = CommonUtil.getConvertedParamValue(
						str,
						1);
				if(a != null)
				{
					final float number = ((Double)a).floatValue();
					return toPixels(number);
				}
			}
			
		}
		return 0;
	}
	
	/**
	 * Returns null when the widget has no view. Otherwise it returns the cached matrix, building
	 * it only when none is cached and the SDK is 11 or newer; on older SDKs the cached matrix
	 * stays null.
	 */
	public android.graphics.Matrix getMatrix(LuaWidget widget)
	{
		View view = widget.getWidget();
		
		if(widget != lastWidget){
			matrix = null;
		}
		lastWidget = widget;
		
		if(view == null)
		{
			return null;
		}
		
		if(matrix == null && KonyMain.sdkVersion >= 11)
		{
			// Starts from a copy of the widget's view matrix, so the queued ops are composed on
			// top of it.
			matrix = new android.graphics.Matrix(widget.mViewMatrix);
			computeMatrix(widget);
		}
		return matrix;
	}
	
	private void computeMatrix(LuaWidget widget)
	{
		View view = widget.getWidget();
		if(fromCurrentView)
		{
			translateX = view.getTranslationX();
			translateY = view.getTranslationY();
			rotation = view.getRotation();
			scaleX = view.getScaleX();
			scaleY = view.getScaleY();
			 // Negated so that getRotationX and its siblings return the view's own angles.
			 rotationX = -view.getRotationX();
			 rotationY = -view.getRotationY();
			 rotationZ = -view.getRotation();
			 
			if (KonyMain.sdkVersion >= 16) {
				cameraDistance = view.getCameraDistance();
			}
		}
		else
		{
			// Reset first so the getters reflect only the matrix decomposed below.
			rotation = 0;
			scaleX = 1.0f;
			scaleY = 1.0f;
			translateX = 0;
			translateY = 0;
			for(TransformEntry entry : scaleOps)
			{
				if(entry.type != 1)
				{
					continue;
				}
				// A nil axis keeps its default of 1, leaving that axis unscaled.
				float a = 1.0f;
				float b = 1.0f;
					
				if (entry.values[0] != LuaNil.nil) {
				  if(entry.values[0] instanceof Double){
					 
					  Object ret = CommonUtil.getConvertedParamValue((Object)entry.values[0],
								1);
						 a = (Float)((Double)ret).floatValue();
				  }
				  else if(entry.values[0] instanceof Float){
					  a  = (Float)(entry.values[0]);
				  }
				  else{
					  String str = (String) entry.values[0];
						str = str.toLowerCase();
						Object ret = CommonUtil.getConvertedParamValue(str, 1);
						a = (Float)((Double)ret).floatValue();  
				  }
					  
				}
					
				if(entry.values[1] != LuaNil.nil)
				{
					if(entry.values[1] instanceof Double){			
							Object ret2 = CommonUtil.getConvertedParamValue((Object)entry.values[1],
									1);
							b = (Float)((Double)ret2).floatValue();  
						}
						else if(entry.values[1] instanceof Float){
							b  = (Float)(entry.values[1]);  	
						}
						else{
							String str = (String) entry.values[1];
							str = str.toLowerCase();
							Object ret2 = CommonUtil.getConvertedParamValue(str, 1);
							b = (Float)((Double)ret2).floatValue();  
						} 
				}
				// Scale, translate and rotate are each pre-concatenated in that order, so points
				// are rotated first, then translated, then scaled. With an identity view matrix,
				// scale 2 and translate 10, the stored translation becomes 20.
				matrix.preScale(a, b);
			}
			
			for(TransformEntry entry : translateOps)
			{
				if(entry.type != 2)
				{
					continue;
				}
				
				// Axis 0 resolves percentages against width and axis 1 against height.
				float a = toPixelValue(widget, entry.values[0],0);
				float b = toPixelValue(widget, entry.values[1],1);
				matrix.preTranslate(a, b);
			}
			
			for(TransformEntry entry : rotateOps)
			{
				if(entry.type != 0)
				{
					continue;
				}
				// A nil angle means no rotation.
				float a = 0;
				if (entry.values[0] != LuaNil.nil) {
					if(entry.values[0] instanceof Double){			
							Object ret2 = CommonUtil.getConvertedParamValue((Object)entry.values[0],
									1);
							a = (Float)((Double)ret2).floatValue(); 
						}
						else if(entry.values[0] instanceof Float){
							a  = (Float)(entry.values[0]);
						}	
						else{
							String str = (String) entry.values[0];
							str = str.toLowerCase();
							Object ret2 = CommonUtil.getConvertedParamValue(str, 1);
							a = (Float)((Double)ret2).floatValue(); 
						} 
				}	
				matrix.preRotate(a);
			}
			float values[] = new float[9];
			matrix.getValues(values);
			
			// Matrix layout is [scaleX, skewX, transX, skewY, scaleY, transY, ...], so this
			// recovers rotation, per-axis scale and translation. For example, a pure rotation of
			// 90 degrees gives values[0]=0 and values[1]=-1 (skewX holds minus sine), so atan2 of
			// -values[1] and values[0] yields 90 and both scales come out as 1.
			double a = Math.atan2(-values[1],values[0]);
			rotation 	= (float) Math.toDegrees(a);
			
			float x0 = values[0];
			float x1 = values[1];
			
			float y0 = values[3];
			float y1 = values[4];
			
			float a1 = (float) Math.sqrt(x0*x0+x1*x1);
			float a2 =  (float) Math.sqrt(y0*y0+y1*y1);
			
			scaleX 		= Double.valueOf(a1).floatValue();
			scaleY 		= Double.valueOf(a2).floatValue();
			
			// Translation comes straight from the composed matrix, so it already includes the view
			// matrix's offset and any scaling applied after the translate.
			translateX 	= values[2];
			translateY 	= values[5];
		}
	}
	
	public float getScaleX()
	{
		return scaleX;
	}
	
	public float getScaleY()
	{
		return scaleY;
	}				
	
	public float getTranslateX()
	{
		return translateX;
	}
	
	public float getTranslateY()
	{
		return translateY;
	}				
	
	public float getRotation()
	{
		return rotation;
	}

	/**
	 * Releases the persistent handle by posting a NativeReleaseTask to the main handler instead of
	 * releasing it on the finalizer thread.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (jsObject
				!= 0)
			KonyMain
					.getHandlerHolder().post(
							new NativeReleaseTask(
									jsObject
											
							));
	}
	
	/**
	 * Marks the transform as 3D and assigns the angle only to axes whose value is at least 1;
	 * other axes keep their previous angles. For axes (0,1,0) and angle 45, rotationY becomes 45
	 * and getRotationY returns -45.
	 */
	public void setRotation3D(Object degrees, Object axisX, Object axisY, Object axisZ) {
		rotated3D =true;
		float x = ((Double) CommonUtil.getConvertedParamValue(axisX,
				1)).floatValue();
		float y = ((Double) CommonUtil.getConvertedParamValue(axisY,
				1)).floatValue();
		float z = ((Double) CommonUtil.getConvertedParamValue(axisZ,
				1)).floatValue();
		float angle = ((Double) CommonUtil.getConvertedParamValue(degrees,
				1)).floatValue();

		// Ignore fraction for 3D rotation
		if (x >= 1) {
			rotationX = angle;
		}
		if (y >= 1) {
			rotationY = angle;
		}
		if (z >= 1) {
			rotationZ = angle;
		}
	}

	/**
	 * The negation reverses the sign applied when values were copied from the view in
	 * computeMatrix.
	 */
	public float getRotationX() {
		float deg = -rotationX;
		return deg;
	}

	public float getRotationY() {
		float deg = -rotationY;
		return deg;
	}

	public float getRotationZ() {
		float deg = -rotationZ;
		return deg;
	}

	/**
	 * Only stores the converted value; nothing here applies it to a view.
	 */
	public void setCameraDistance(Object xDistance) {
		float x = ((Double) CommonUtil.getConvertedParamValue(xDistance,
				1)).floatValue();
		cameraDistance= x;
	}

	public float getCameraDistance() {
		return cameraDistance;
	}
}
