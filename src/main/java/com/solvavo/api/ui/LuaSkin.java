package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

/**
 * A skin as the scripts and themes hold it: a script table whose look is kept in a KonySkin. Also
 * converts the color strings of skins and widget properties to Android colors.
 */
public class LuaSkin extends LuaTable {

    private final KonySkin konySkin;

    public LuaSkin() {
        super();
        konySkin = new KonySkin();
    }

    public KonySkin getKonySkin() {
        return konySkin;
    }

    /**
     * A skin color "RRGGBBTT" (hex) to an ARGB int, where TT is the transparency in percent (hex
     * 00 opaque .. 64 invisible); "RRGGBB" is opaque.
     */
    public static int convertRGBAtoARGB(Object color) {
        String value = String.valueOf(color).trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        int rgb = (int) Long.parseLong(value.substring(0, 6), 16);
        int transparency = value.length() >= 8 ? Integer.parseInt(value.substring(6, 8), 16) : 0;
        if (transparency > 100) {
            transparency = 100;
        }
        int alpha = Math.round((100 - transparency) * 255 / 100f);
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * A color "RRGGBBAA" (hex) with a plain alpha byte (FF opaque) to an ARGB int; null when the
     * value is no such color.
     */
    public static Integer convertStandardRGBAtoARGB(Object color) {
        if (!(color instanceof String)) {
            return null;
        }
        String value = ((String) color).trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        if (value.length() != 6 && value.length() != 8) {
            return null;
        }
        try {
            int rgb = (int) Long.parseLong(value.substring(0, 6), 16);
            int alpha = value.length() == 8 ? Integer.parseInt(value.substring(6, 8), 16) : 0xFF;
            return Integer.valueOf((alpha << 24) | (rgb & 0xFFFFFF));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The blend mode of a skin's tint: 0 src-over, 1 src-in, 2 src-atop, 3 multiply, 4 screen. */
    public static PorterDuff.Mode getTintMode(int mode) {
        switch (mode) {
            case 1: return PorterDuff.Mode.SRC_IN;
            case 2: return PorterDuff.Mode.SRC_ATOP;
            case 3: return PorterDuff.Mode.MULTIPLY;
            case 4: return PorterDuff.Mode.SCREEN;
            default: return PorterDuff.Mode.SRC_OVER;
        }
    }

    /**
     * Sets the typeface of a skin from a font family: a font file of the app's assets (family.ttf
     * or family.otf) when there is one, else the system family of that name.
     */
    public static void setFontFamily(String family, KonySkin skin) {
        if (family == null || skin == null) {
            return;
        }
        Typeface typeface = null;
        Context context = KonyMain.getAppContext();
        if (context != null) {
            String[] files = {family + ".ttf", family + ".otf", "fonts/" + family + ".ttf", "fonts/" + family + ".otf"};
            for (String file : files) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), file);
                    break;
                } catch (RuntimeException e) {
                    typeface = null;
                }
            }
        }
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
        }
        skin.setFontWeight(typeface);
    }

    /**
     * Sets one attribute of a theme's skin (JSON) on a KonySkin: colors as RRGGBBTT strings, sizes
     * in dp, font size in percent of the default size.
     */
    public static void setSkinAttribute(String key, Object value, KonySkin skin) {
        if (key == null || value == null || skin == null) {
            return;
        }
        String name = key.intern();
        if (name == "background_color" && value instanceof String) {
            skin.setBackgroundColor(convertRGBAtoARGB(value));
            skin.setOriginalSingleBackgroundColor(value);
            skin.setBackgroundType(KonySkin.BACKGROUND_TYPE_SINGLE_COLOR);
        } else if (name == "background_image" && value instanceof String) {
            skin.setBackgroundImageFileName((String) value);
        } else if (name == "font_color" && value instanceof String) {
            skin.setFontColor(convertRGBAtoARGB(value));
        } else if (name == "font_size" && value instanceof Number) {
            skin.setFontSize(((Number) value).floatValue());
        } else if (name == "font_family" && value instanceof String) {
            setFontFamily((String) value, skin);
        } else if (name == "font_weight" && value instanceof String) {
            boolean bold = "bold".equalsIgnoreCase((String) value);
            int style = skin.getFontStyle();
            skin.setFontStyle(bold ? (style | Typeface.BOLD) : (style & ~Typeface.BOLD));
        } else if (name == "font_style" && value instanceof String) {
            String style = (String) value;
            if ("italic".equalsIgnoreCase(style)) {
                skin.setFontStyle(skin.getFontStyle() | Typeface.ITALIC);
            } else if ("underline".equalsIgnoreCase(style)) {
                skin.setUnderline(true);
            }
        } else if (name == "border_color" && value instanceof String) {
            skin.setBorderColor(convertRGBAtoARGB(value));
        } else if (name == "border_width" && value instanceof Number) {
            skin.setBorderWidth(((Number) value).intValue());
        } else if (name == "border_style" && value instanceof String) {
            skin.setBorderStyle((String) value);
        } else if (name == "corner_radius" && (value instanceof Number || value instanceof JSONObject)) {
            skin.setCurvedRadius(value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value);
        } else if (name == "border_line_style") {
            skin.setBorderLineStyle(value);
        } else if (name == "border_line_style_config") {
            skin.setBorderLineStyleConfig(value);
        } else if (name == "transparency" && value instanceof Number) {
            skin.setTransparency(((Number) value).intValue());
        }
    }
}
