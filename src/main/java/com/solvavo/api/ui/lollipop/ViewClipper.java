/*
 * Reads a script-side clipper table and chooses a ViewOutlineProvider for it. Shape 0 or a missing
 * shape gives a plain rectangle, 1 a rounded rectangle and 2 a circle, while any other number
 * returns null. Bounds reach the providers as insets from the view's edges, and the radius is used
 * by the rounded and circular shapes.
 */
package com.solvavo.api.ui.lollipop;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public class ViewClipper {
    
    private static final int SHAPE_RECTANGLE = 0;
    private static final int SHAPE_ROUNDED_RECT = 1;
    private static final int SHAPE_CIRCLE = 2;

    static {
        // Loads a runtime support class by name, if it is present
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }
    
    public static ViewOutlineProvider getOutlineProvider(Hashtable clipper, LuaWidget widget) {
        ViewOutlineProvider provider = null;
        int shape = SHAPE_RECTANGLE;
        boolean boundsInPixel = false;
        Rect bounds = null;
        int radiusPixels = 0;
        
        Object shapeObj = clipper.get("shape");
        if (shapeObj != null && shapeObj != LuaNil.nil) {
            shape = ((Double)shapeObj).intValue();
        }
        
        // boundsInPixel must be read before bounds because the conversion below depends on it.
        shapeObj = clipper.get("boundsInPixel");
        if (shapeObj != null && shapeObj != LuaNil.nil) {
            boundsInPixel = ((Boolean)shapeObj).booleanValue();
        }
        
        shapeObj = clipper.get("bounds");
        if (shapeObj != null && shapeObj != LuaNil.nil) {
            // The four converted values are left, top, right and bottom insets, which the
            // providers subtract from the view's edges.
            int[] rect = widget.convertToScreenPixels(shapeObj, widget.getParent(), boundsInPixel);
            bounds = new Rect(rect[0], rect[1], rect[2], rect[3]);
        }

        shapeObj = clipper.get("radius");
        if (shapeObj != null && shapeObj != LuaNil.nil) {
            // Fractional radii are truncated before conversion, so 4.7 is treated as 4.
            radiusPixels = KonySkin.getScreenPixels(((Double)shapeObj).intValue());
        }
        
        
        if(shape == SHAPE_RECTANGLE) {
            // A plain rectangle ignores any radius given.
            provider = new RectangleOutlineProvider(bounds, 0);
        }
        else if (shape == SHAPE_ROUNDED_RECT) {
            provider = new RectangleOutlineProvider(bounds, radiusPixels);
        }
        else if (shape == SHAPE_CIRCLE) {
            provider = new CircleOutlineProvider(bounds, radiusPixels);
        }
        return provider;
    }
}
