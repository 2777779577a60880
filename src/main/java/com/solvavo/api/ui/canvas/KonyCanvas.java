/*
 * A View that paints an optional background built from a skin, then paints an insertion-ordered
 * set of shapes over it. setSkin builds the background drawable and setShapes copies shapes into
 * the internal map. onLayout gives each shape the measured view size so it can work out pixel
 * coordinates, and onDraw paints the background, clips to a custom border path and then paints
 * each shape in map order. Layout has to run before drawing, and cleanup drops the map, so no
 * shape method may be called after it.
 */
package com.solvavo.api.ui.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;

import java.util.LinkedHashMap;

public class KonyCanvas extends View implements FlexGreedyInterface, IKonyFlexWidget
{
	public final static String TAG = "KonyCanvas";
	/**
	 * Insertion order is kept, so shapes are laid out and painted in the order they were added,
	 * with later ones painted over earlier ones.
	 */
	private LinkedHashMap<String, KonyShape> shapes = new LinkedHashMap<String, KonyShape>();
	
	protected KonySkin skin;
	protected Drawable drawable;
	
	/**
	 * Tries to load a class by name when this class is initialized, and quietly ignores a class
	 * that is not there.
	 */
	static
	{
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}
	
	public KonyCanvas(Context context) 
	{
		super(context);
	}

	@Override
	public String getKonyWidgetType() 
	{
		return TAG;
	}
	
	/**
	 * Clears and then nulls the map; setShapes, onLayout and onDraw all use it, so none of them
	 * may run after this.
	 */
	public void cleanup()
	{
		shapes.clear();
		shapes = null;
	}
	
	@Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("CanvasWidth");
    }

    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("CanvasHeight");
    }
    
    @Override
	protected void onDraw(Canvas canvas)
	{    
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	if(this.drawable != null)
    	{
    		// The bounds are reset on each draw from the measured size, so the background follows
    		// the current size of the view.
    		drawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    		drawable.draw(canvas);
        
    		if(drawable instanceof CustomBorderDrawable)
        	{
        		// After the border background is painted, the canvas is clipped to its path so the
        		// shapes drawn next stay inside it; if clipping throws, the error is only logged
        		// and the shapes are drawn without the clip.
        		Path path = ((CustomBorderDrawable)drawable).getPath();
        		try {
                    canvas.clipPath(path);       
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(
                        0, TAG,
                        e.getMessage() + "");
                }
        	}
    	}
		
	
		if(shapes.size() > 0)
		{
			for (KonyShape shape : shapes.values())
				shape.onDraw(canvas);
		}
		super.onDraw(canvas);
	}
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Each shape receives the measured size so it can turn its dimension strings into pixels
		// against it.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		if(shapes.size() > 0)
		{
			for (KonyShape shape : shapes.values())
				shape.onLayout(width, height);
		}
		
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Entries are copied into the existing map rather than keeping the caller's map, and any
	 * earlier shapes are removed first.
	 */
	public void setShapes(LinkedHashMap<String, KonyShape> shapes)
	{
		this.shapes.clear();
		this.shapes.putAll(shapes);
	}
	
	/**
	 * A null skin removes the background; otherwise a CustomBorderDrawable also gets padding
	 * turned on.
	 */
	public void setSkin(KonySkin skin)
	{
		this.skin = skin;
		if(this.skin !=null)
	    {
	        this.drawable = skin.generateCustomDrawable();
	        if(drawable instanceof CustomBorderDrawable)
            	((CustomBorderDrawable)drawable).enablePadding(true);
	    }
	    else
	        this.drawable = null;
	}
	
	
}
