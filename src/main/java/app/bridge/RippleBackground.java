/*
 * Builds an Android RippleDrawable from a Lua-supplied table of ripple colors, content layers, an
 * optional mask and a padding mode. The constructor reads the table once into BackgroundLayer
 * entries and fields. toDrawable then turns each layer into a color or skin drawable, stacks them,
 * and wraps them with the mask. Both create and toDrawable return null below API level 21, so
 * older devices get no ripple.
 */
package app.bridge;

import com.solvavo.api.util.Themes;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RippleBackground {

    /**
     * Color layer that reports a caller-supplied padding rectangle, so the ripple's padding mode
     * can take it into account; with no rectangle set, it falls back to ColorDrawable's own
     * padding.
     */
    class PaddedColorDrawable extends ColorDrawable {

        private Rect padding;

        public PaddedColorDrawable(int color) {
            super(color);
        }

        public void setPadding2(Rect pad) {
            this.padding = pad;
        }

        @Override
        public boolean getPadding(Rect padding) {
            Rect a = this.padding;
            if(a != null){
                padding.set(a);
                return true;
            }
            return super.getPadding(padding);
        }
    }

    class BackgroundLayer {
        private String background;
        int backgroundType;
        private Rect padding;

        public BackgroundLayer(String background, int backgroundType, boolean mask,  Rect padding) {
            this.background = background;
            this.backgroundType = backgroundType;
            this.padding = padding;
        }

        /**
         * Type 0 parses the string as a color and type 1 looks it up as a skin; any other type, or
         * a skin name Themes cannot resolve, gives null. Skin drawables receive the padding only
         * when they are ClipPathDrawable instances.
         */
        public Drawable toDrawable() {
            Drawable dr = null;
            if(backgroundType == 0) {
                dr = new PaddedColorDrawable(ColorParser.parseColor(background));
                ((PaddedColorDrawable)dr).setPadding2(this.padding);
            }else if( backgroundType == 1) {
                com.solvavo.api.ui.KonySkin skin = Themes.getKonySkin(background);
                if(skin !=null) {
                    dr = skin.generateCustomDrawable();
                }
                if(dr instanceof ClipPathDrawable) {
                    ((ClipPathDrawable)dr).setPadding(this.padding);
                }

            }
            return dr;
        }
    }

    private ArrayList<BackgroundLayer> layers = new ArrayList<BackgroundLayer>();
    private int paddingMode;
    /**
     * Index 0 is the pressed color and index 1 the enabled color, matching the state rows built in
     * toDrawable; stays null when rippleColor is absent or of another type.
     */
    private int[] rippleColors;
    private BackgroundLayer maskLayer; 

    private RippleBackground(Hashtable rippleMap, LuaWidget luaWidget) {
        // Expected keys: rippleColor, contentLayers (each with background, backgroundType,
        // mask, padding, paddingInPixel) and paddingMode.
        Object temp = rippleMap.get("rippleColor");
        if(temp instanceof String) {
            int rippleColor =  ColorParser.parseColor(temp);
            rippleColors = new int[] {rippleColor, rippleColor};
        }else if(temp instanceof LuaTable) {
            Hashtable rippleColorTable =  ((LuaTable)temp).map;
            int normalColor = ColorParser.parseColor(rippleColorTable.get("normal"));
            int pressedColor = ColorParser.parseColor(rippleColorTable.get("pressed"));
            // Pressed comes first so that it lines up with the state_pressed row of the
            // ColorStateList.
            rippleColors = new int[] {pressedColor, normalColor};
        }

        temp = rippleMap.get("contentLayers");
        if(temp != null && temp != LuaNil.nil) {
            Vector layerTables =  ((LuaTable)temp).list;
            int numberOfLayers = layerTables.size();
            for(int i=0; i< numberOfLayers; i++) {
                Hashtable map = ((LuaTable)(layerTables.get(i))).map;
                Object tempBackground = map.get("background");
                String background = tempBackground != null ? (String)tempBackground: null;
                tempBackground = map.get("backgroundType");
                // Lua numbers arrive as Double; a missing type defaults to 0, a color layer.
                int backgroundType = tempBackground != null ? ((Double)(tempBackground)).intValue() : 0;
                tempBackground = map.get("mask");
                Boolean maskBoolean = (Boolean)tempBackground;
                boolean mask =  maskBoolean != null ? maskBoolean.booleanValue() : false;
                tempBackground = map.get("padding");
                LuaTable paddingObj = tempBackground != null ? (LuaTable)tempBackground: null;
                tempBackground = map.get("paddingInPixel");
                Boolean paddingInPixelBoolean = (Boolean)tempBackground;
                boolean paddingInPixel =  paddingInPixelBoolean != null ? paddingInPixelBoolean.booleanValue() : false;
                Rect paddingRect = null;
                if(paddingObj != null) {
                    // The four values fill the Rect as left, top, right and bottom, converted
                    // relative to the widget's parent.
                    int[] pad = luaWidget.convertToScreenPixels(paddingObj, luaWidget.getParent(), paddingInPixel);
                    paddingRect = new Rect(pad[0] , pad[1], pad[2], pad[3]);
                }
                if(mask) {
                	// Only one mask is kept: a later mask entry overwrites the earlier one's
                	// fields, so the last mask in the list wins.
                	if(maskLayer != null) {
                		maskLayer.background = background;
                		maskLayer.backgroundType = backgroundType;
                		maskLayer.padding = paddingRect;
                	} else {
                		maskLayer = new BackgroundLayer(background, backgroundType, mask, paddingRect);
                	}
                } else {
                	layers.add(new BackgroundLayer(background, backgroundType, mask, paddingRect));
                }
            }
        }
        temp = rippleMap.get("paddingMode");
        // A missing value defaults to 1, and only 2 selects NEST; for example 2.0 gives NEST,
        // while 1.0 or 3.0 gives STACK.
        int paddingModeInt = (temp != null && temp != LuaNil.nil) ? ((Double)(temp)).intValue() : 1;
        if(paddingModeInt == 2) {
            this.paddingMode = RippleDrawable.PADDING_MODE_NEST;
        }else {
            this.paddingMode = RippleDrawable.PADDING_MODE_STACK;
        }
    }
    
    public Drawable toDrawable() {
    	if(Build.VERSION.SDK_INT < 21) {
    		return null;
    	}
        int numberOfLayers = layers.size();
        Drawable content = null;
        // With no content layers, content stays null and the ripple is built without content.
        if(numberOfLayers > 0) {
            // A single layer is used directly rather than wrapped in a one-element LayerDrawable.
            if(numberOfLayers == 1) {
                BackgroundLayer layer = layers.get(0);
                content = layer.toDrawable();
            }else {
                Drawable[] array = new Drawable[numberOfLayers];
                for(int i=0 ;i<numberOfLayers; i++) {
                    array[i] =  layers.get(i).toDrawable();
                }
                content = new LayerDrawable(array);
            }
        }

        // Rows are matched in order, so a pressed, enabled view matches the first row and gets
        // rippleColors[0], while an unpressed, enabled view gets rippleColors[1].
        ColorStateList colorList = new ColorStateList(new int[][]{ new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}} , rippleColors);
        Drawable mask = null;
        if(maskLayer != null) {
        	mask = maskLayer.toDrawable();
        }
        // When mask is null, RippleDrawable bounds the ripple by the content layers instead.
        RippleDrawable drawable = new RippleDrawable(colorList, content, mask);
        drawable.setPaddingMode(paddingMode);
        return drawable;
    }

    public static RippleBackground create(Hashtable rippleMap, LuaWidget luaWidget) {
        if(Build.VERSION.SDK_INT < 21) {
            return null;
        }
        return  new RippleBackground(rippleMap, luaWidget);
    }
}
