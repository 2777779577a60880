/*
 * Turns a script-side table describing a ripple effect into an Android RippleDrawable. The
 * constructor reads ripple colors, an ordered list of content layers, an optional mask layer and a
 * padding mode into fields. getRippleDrawable then builds fresh drawables from those fields on
 * each call. Instances come only from createRippleBackground, which returns null below Lollipop,
 * and RippleLayer turns one layer description into a drawable.
 */
package com.solvavo.api.ui.lollipop;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RippleBackground {
    
    /**
     * Script value for paddingMode that selects RippleDrawable.PADDING_MODE_NEST; any other value
     * selects stacking.
     */
    private static final int PADDING_MODE_EXACT = 2;
    private static final int MASK_TYPE_COUNT = 3;
    /**
     * Non-mask layers in script order; getRippleDrawable stacks them with the first at the bottom.
     */
    private ArrayList<RippleLayer> contentLayers;
    /**
     * Colors ordered pressed then normal to line up with the state list built in
     * getRippleDrawable; stays null unless rippleColor is a string or a table.
     */
    private int[] rippleColors;
    private int paddingMode;
    /**
     * At most one mask layer is kept; it limits where the ripple is drawn.
     */
    private RippleLayer maskLayer;

    static {
        // Loads a runtime support class by name, if it is present
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }
    
    private RippleBackground(Hashtable rippleBackground, LuaWidget widget) {
        contentLayers = new ArrayList<RippleBackground.RippleLayer>();
        Object colorObj = rippleBackground.get("rippleColor");
        // A single color string is used for both the pressed and normal states.
        if (colorObj instanceof String) {
            int pressedColor = LuaSkin.convertRGBAtoARGB(colorObj);
            int normalColor = pressedColor;
            rippleColors = new int[] {pressedColor, normalColor};
        }
        else if (colorObj instanceof LuaTable) {
            // A table supplies separate normal and pressed colors, each converted from RGBA to
            // ARGB.
            Hashtable colors = ((LuaTable)colorObj).map;
            int normalColor = LuaSkin.convertRGBAtoARGB(colors.get("normal"));
            int pressedColor = LuaSkin.convertRGBAtoARGB(colors.get("pressed"));
            rippleColors = new int[] {pressedColor, normalColor};
        }

        Object layersObj = rippleBackground.get("contentLayers");
        if (layersObj != null && layersObj != LuaNil.nil) {
            // Each entry of the layer list is itself a table; entries are read by index so their
            // order is kept.
            Vector list = ((LuaTable)layersObj).list;
            int layersCount = list.size();
            for (int count = 0 ; count<layersCount; count++) {
                Hashtable currLayerTable = ((LuaTable)list.get(count)).map;
                
                Object back = currLayerTable.get("background");
                String background = back != null ? (String)back : null;
                
                back = currLayerTable.get("backgroundType");
                // Script numbers arrive as Double; a missing type defaults to 0, a color layer.
                int backgroundType = back != null ? ((Double)back).intValue() : 0;
                
                boolean mask = false;
                Object maskObj = currLayerTable.get("mask");
                if(maskObj != null) {
                    mask = ((Boolean)maskObj).booleanValue();
                }
                
                back = currLayerTable.get("padding");
                LuaTable paddingTable = back != null ? (LuaTable)back : null;
                
                boolean paddingInPixels = false;
                Object pixelObj = currLayerTable.get("paddingInPixel");
                if(pixelObj != null) {
                    paddingInPixels = (boolean) ((Boolean)pixelObj);
                }
                
                Rect padding = null;
                if (paddingTable != null) {
                    // Padding is converted relative to the parent with the paddingInPixel flag
                    // passed through; the four returned values become left, top, right and bottom.
                    int[] padArray = widget.convertToScreenPixels(paddingTable, widget.getParent(), paddingInPixels);
                    padding = new Rect(padArray[0], padArray[1], padArray[2], padArray[3]);
                }
                if(mask) {
                    // A later mask entry overwrites the fields of the existing mask layer, so the
                    // last mask in the list wins.
                    if(maskLayer != null) {
                        maskLayer.background = background;
                        maskLayer.backgroundType = backgroundType;
                        maskLayer.mask = mask;
                        maskLayer.padding = padding;
                    }
                    else {
                        maskLayer = new RippleLayer(background, backgroundType, mask, padding);
                    }
                }
                else {
                    contentLayers.add(new RippleLayer(background, backgroundType, mask, padding));
                }
            }
        }

        Object back = rippleBackground.get("paddingMode");
        // A missing or nil paddingMode defaults to 1, which maps to PADDING_MODE_STACK.
        int padding = back != null && back != LuaNil.nil ? ((Double)back).intValue() : 1;
        paddingMode = padding == PADDING_MODE_EXACT ? RippleDrawable.PADDING_MODE_NEST : RippleDrawable.PADDING_MODE_STACK;
    }
    
    public static RippleBackground createRippleBackground(Hashtable rippleBackground, LuaWidget widget) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        else {
            return new RippleBackground(rippleBackground, widget);
        }
    }
    
    class RippleLayer {
        
        static final int TYPE_COLOR = 0;
        static final int TYPE_SKIN = 1;
        private boolean mask;
        private String background;
        private Rect padding;
        int backgroundType;
        
        public RippleLayer(String background, int backgroundType, boolean mask, Rect padding) {
            this.background = background;
            this.backgroundType = backgroundType;
            this.mask = mask;
            this.padding = padding;
        }
        
        /**
         * Returns null for a type other than color or skin, or for a skin name that Themes doesn't
         * resolve.
         */
        public Drawable getContentDrawable() {
            Drawable contentDrawable = null;
            if (backgroundType == TYPE_COLOR) {
                // The background string is parsed as an RGBA color; with a null padding the
                // drawable reports ColorDrawable's default padding.
                contentDrawable = new PaddedColorDrawable(LuaSkin.convertRGBAtoARGB(background));
                ((PaddedColorDrawable)contentDrawable).setPadding(padding);
            }
            else if (backgroundType == TYPE_SKIN) {
                KonySkin skin = Themes.getKonySkin(background);
                if (skin != null) {
                    contentDrawable = skin.generateCustomDrawable();
                }
                // Only CustomBorderDrawable skins accept the layer padding; other skin drawables
                // keep their own.
                if(contentDrawable instanceof CustomBorderDrawable) {
                    ((CustomBorderDrawable)contentDrawable).setPadding(padding);
                }
            }
            return contentDrawable;
        }
    }
    
    public Drawable getRippleDrawable() {
        // Repeats the version guard, as RippleDrawable exists only from Lollipop on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        int contentLayerCount = contentLayers.size();
        Drawable content = null;
        // No layers leaves content null, one layer is used directly, and several are wrapped in a
        // LayerDrawable.
        if (contentLayerCount > 0) {
            if (contentLayerCount == 1) {
                content = contentLayers.get(0).getContentDrawable();
            }
            else {
                Drawable[] layerDrawables = new Drawable[contentLayerCount];
                for (int count = 0; count < contentLayerCount; count++) {
                    layerDrawables[count] = contentLayers.get(count).getContentDrawable();
                }
                content = new LayerDrawable(layerDrawables);
            }
        }
        
        // State order matches rippleColors: pressed views take the first color, other enabled
        // views the second.
        ColorStateList list = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}},
                rippleColors);
        
        Drawable maskDrawable = null;
        if(maskLayer != null) {
            maskDrawable = maskLayer.getContentDrawable();
        }
        
        RippleDrawable ripple = new RippleDrawable(list, content, maskDrawable);
        // NEST insets each layer within the padding of the one before, while STACK draws each
        // layer directly over the previous one.
        ripple.setPaddingMode(paddingMode);
        return ripple;
    }
    
    class PaddedColorDrawable extends ColorDrawable {
        private Rect padding;

        public PaddedColorDrawable(int color) {
            super(color);
        }

        /**
         * Reports the stored padding by copying it into the caller's Rect and returning true, so
         * the ripple's padding mode sees it.
         */
        @Override
        public boolean getPadding(Rect padding) {
            if (this.padding != null) {
                padding.set(this.padding);
                return true;
            }
            else {
                return super.getPadding(padding);
            }
        }

        public void setPadding(Rect padding) {
            this.padding = padding;
        }
    }
}
