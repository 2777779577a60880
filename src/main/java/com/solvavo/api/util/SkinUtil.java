/*
 * Turns skin property tables into setter calls on a KonySkin, for two input shapes: Lua tables
 * with camelCase keys and numeric type codes, and constant-style tables with snake_case keys and
 * string types. Each process* method reads one property group (background, border, font, shadow or
 * text shadow), picks a case from its type field and hands the values to apply* methods, which
 * check them and call the skin's setters. Strings starting with "$" name theme constants and are
 * resolved through Themes lookups before use. Changes set the shared static
 * Themes.isSkinPropertyChanged flag, which nothing here clears; font style and weight both edit
 * one style number, so their call order matters.
 */
package com.solvavo.api.util;

import android.graphics.Typeface;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinUtil {
    /**
     * Most log calls use this tag, but the border-color and parse helpers log under the literal
     * "TAG" instead, so filter on both when tracing this class.
     */
    public static String LOG_TAG = "SkinUtil";
    /**
     * Codes 1 to 4 are the values of "backgroundType" in a Lua background table;
     * processBackgroundSkinProperty switches on them to choose which key to read next.
     */
    public static final int BACKGROUND_TYPE_ONE_COLOR = 1;
    public static final int BACKGROUND_TYPE_TWO_STEP_GRADIENT = 2;
    public static final int BACKGROUND_TYPE_MULTI_STEP_GRADIENT = 3;
    public static final int BACKGROUND_TYPE_IMAGE = 4;
    /**
     * applyTwoStepBackgroundColor only tests for TWO_STEP_VS_STYLE; every other style number, this
     * one included, leaves the pattern at "vg".
     */
    public static final int TWO_STEP_VG_STYLE = 11;
    /**
     * Codes 12 and 13 are the Lua "borderType" values read by applyBorderColor; the constant path
     * uses 0 and 1 for the same two choices.
     */
    public static final int BORDER_COLOR_SINGLE = 12;
    public static final int BORDER_COLOR_GRADIENT = 13;
    /**
     * Codes 5 to 9 are Lua "gradientType" values; getMultiStepGradientBackgroundAngle maps 5, 6, 7
     * and 8 to 0, 90, 180 and 270 degrees, and 9 reads an explicit "angle".
     */
    public static final int GRADIENT_TYPE_CUSTOM = 9;
    public static final int GRADIENT_TYPE_TO_TOP = 5;
    public static final int GRADIENT_TYPE_TO_RIGHT = 6;
    public static final int GRADIENT_TYPE_TO_BOTTOM = 7;
    public static final int GRADIENT_TYPE_TO_LEFT = 8;
    public static final int TWO_STEP_VS_STYLE = 10;
    /**
     * Codes 14 to 17 are Lua "borderStyle" values, mapped to the strings "plain", "rc", "cr" and
     * "custom" by applyBorderStyle(int, KonySkin).
     */
    public static final int BORDER_STYLE_PLAIN = 14;
    public static final int BORDER_STYLE_RC = 15;
    public static final int BORDER_STYLE_CR = 16;
    public static final int BORDER_STYLE_CUSTOM = 17;
    /**
     * Codes 18 to 20 feed applyFontStyle; processFontStyle maps the strings "none", "italic" and
     * "underline" onto them so both input shapes end in the same method.
     */
    public static final int FONT_STYLE_NONE = 18;
    public static final int FONT_STYLE_ITALIC = 19;
    public static final int FONT_STYLE_UNDERLINE = 20;
    /**
     * Codes 21 and 22 feed applyFontWeight; the constant font path handles "bold" and "normal"
     * strings inline instead.
     */
    public static final int FONT_WEIGHT_NORMAL = 21;
    public static final int FONT_WEIGHT_BOLD = 22;
    static {
        // Runs once when SkinUtil is initialized; if the named class cannot be found or defined,
        // both errors are swallowed so SkinUtil still loads.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        }catch(NoClassDefFoundError e) {}
        catch (ClassNotFoundException e) {}
    }
    /**
     * Reads colors and stops from the Lua table through LuaWidget, takes the angle from
     * "gradientType" and installs a linear multi-step gradient. Returns true only when the skin
     * was changed; a null table or skin returns false without a log line.
     */
    public static boolean applyMultiStepBackgroundColor(LuaTable multiStepColorLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "applyMultiStepBackgroundColor is called ");

        boolean flag = false;
        if ((multiStepColorLuaTable != null) && (konySkin != null)) {
            int[] colors = LuaWidget.getGradientBackgroundColors(multiStepColorLuaTable);
            // Colors and stops are checked separately so the log says which one failed; either
            // failure leaves the skin untouched.
            if (colors == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "colors is invalid or null ");
                return false;
            }
            float[] colorStops = LuaWidget.getGradientBackgroundColorStops(multiStepColorLuaTable);
            if (colorStops == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "colorStops is invalid or null ");
                return false;
            }
            // The early returns above already guarantee both arrays are non-null, so this block
            // runs whenever execution reaches it.
            if ((colors != null) && (colorStops != null)) {
                int angle = getMultiStepGradientBackgroundAngle(multiStepColorLuaTable);
                konySkin.setBackgroundPattern("linear");
                konySkin.setGradientBackground(null, angle, colors, colorStops);
                konySkin.setBackgroundType("ms_gradient");
                // The background image name is cleared so the skin's background is described by
                // the gradient alone after this call.
                konySkin.setBackgroundImageFileName(null);
                // The flag is static and shared by every skin, so it only says that some skin
                // property changed since it was last reset elsewhere.
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Same result as applyMultiStepBackgroundColor, but reads the constant-style keys "color",
     * "color_stops" and "gradient_type", the last as a string. Its log line reuses the Lua
     * variant's method name.
     */
    public static boolean applyMultiStepBackgroundColorFromConstant(Hashtable<String, Object> multiStepColorHashtable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "applyMultiStepBackgroundColor is called ");

        boolean flag = false;
        if ((multiStepColorHashtable != null) && (konySkin != null)) {
            // The raw "color" value is handed to LuaWidget, which does the parsing; a Hashtable
            // never holds null values, so a missing key simply arrives as null.
            int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(multiStepColorHashtable.get("color"));
            if (colors == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "colors is invalid or null ");
                return false;
            }
            float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(multiStepColorHashtable.get("color_stops"));
            if (colorStops == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "colorStops is invalid or null ");
                return false;
            }
            if ((colors != null) && (colorStops != null)) {
                int angle = getMultiStepGradientBackgroundAngleFromConstant(multiStepColorHashtable);
                konySkin.setBackgroundPattern("linear");
                konySkin.setGradientBackground(null, angle, colors, colorStops);
                konySkin.setBackgroundType("ms_gradient");
                konySkin.setBackgroundImageFileName(null);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns 0 when the table is null, has no "gradientType", or has a code outside 5 to 9.
     * Example: gradientType 6.0 gives intValue 6 and angle 90; gradientType 9.0 with angle 45.7
     * gives 45, because intValue truncates.
     */
    public static int getMultiStepGradientBackgroundAngle(LuaTable multiStepColorLuaTable) {
        int angle = 0;
        // For a reference already typed LuaTable, instanceof only fails on null, so this is the
        // null guard.
        if ((multiStepColorLuaTable instanceof LuaTable)) {
            Hashtable table = multiStepColorLuaTable.map;
            if (table.containsKey("gradientType")) {
                // The value is cast to Double, the type Lua numbers arrive as; any other type
                // throws ClassCastException here.
                switch (((Double)table.get("gradientType")).intValue()) {
                case GRADIENT_TYPE_TO_TOP :
                    angle = 0;
                    break;
                case GRADIENT_TYPE_TO_RIGHT :
                    angle = 90;
                    break;
                case GRADIENT_TYPE_TO_BOTTOM :
                    angle = 180;
                    break;
                case GRADIENT_TYPE_TO_LEFT :
                    angle = 270;
                    break;
                case GRADIENT_TYPE_CUSTOM:
                    // A custom type without an "angle" entry keeps the default 0.
                    Double temp = (Double)table.get("angle");
                    if(temp != null) {
                        angle = temp.intValue();
                    }
                    break;
                }
            }
        }
        return angle;

    }

    /**
     * Constant-style counterpart of getMultiStepGradientBackgroundAngle: the type is a name string
     * rather than a code. Example: "toLeft" gives 270; "custom" with angle 30.0 gives 30; an
     * unknown name gives 0. The table must be non-null, since containsKey is called on it
     * directly.
     */
    public static int getMultiStepGradientBackgroundAngleFromConstant(Hashtable multiStepColorHashtable) {
        int angle = 0;
        if (multiStepColorHashtable.containsKey("gradient_type")) {
            // intern() makes the == comparisons below valid, because string literals are interned;
            // without it equal text from a parsed table could compare false. A non-String value
            // throws ClassCastException.
            String gradientType = ((String)multiStepColorHashtable.get("gradient_type")).intern();
            if (gradientType == "toTop")
                angle = 0;
            else if (gradientType == "toRight")
                angle = 90;
            else if (gradientType == "toLeft")
                angle = 270;
            else if (gradientType == "toBottom")
                angle = 180;
            else if (gradientType == "custom") {
                // The angle must be a Double; a missing one leaves the angle at 0.
                Double temp = (Double)multiStepColorHashtable.get("angle");
                if (temp != null) {
                    angle = temp.intValue();
                }
            }
        }
        return angle;
    }

    /**
     * Builds a two-color gradient from "topColor" and "bottomColor" strings, which may be literal
     * colors or "$name" constants. Returns false as soon as either color is missing or invalid, so
     * the skin is never half-updated.
     */
    public static boolean applyTwoStepBackgroundColor(LuaTable twoStepColorLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "applyTwoStepBackgroundColor is called ");
        boolean flag = false;
        if ((twoStepColorLuaTable != null) && (konySkin != null)) {
            Hashtable table = twoStepColorLuaTable.map;

            
            // null is the "invalid" marker from parseColorToInt. A color that is not a String stays
            // null and makes the method return false.
            Integer topColor = null;
            Object obj = table.get("topColor");
            if ((obj instanceof String)) {
                topColor = parseColorToInt((String)obj);
            }
            if (topColor == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "topColor is invalid ");
                return false;
            }
            Integer bottomColor = null;
            obj = table.get("bottomColor");
            if ((obj instanceof String)) {
                bottomColor = parseColorToInt((String)obj);
            }
            if (bottomColor == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "bottomColor is invalid ");
                return false;
            }
            String shape = "vg";
            obj = table.get("style");
            // Only a number whose integer part is 10 selects "vs". Example: style 10.0 gives "vs";
            // style 11.0, a string, or no style at all gives "vg".
            if ((obj instanceof Double) && (((Double)obj).intValue() == TWO_STEP_VS_STYLE)) {
                shape = "vs";
            }
            if ((topColor != null) && (bottomColor != null)) {
                // Pattern, both colors and the type "two" are set together so the skin never holds
                // a pattern with stale gradient colors.
                konySkin.setBackgroundPattern(shape);
                konySkin.setBackgroundGradientTopColor(topColor);
                konySkin.setBackgroundGradientBottomColor(bottomColor);
                konySkin.setBackgroundType("two");
                konySkin.setBackgroundImageFileName(null);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "value or konySkin is null ");
        }
        return flag;
    }

    /**
     * Constant-style two-step gradient: the two colors come from the first two entries of the
     * "color" array and the shape from a "style" string. Unlike the Lua variant, a bad color array
     * does not end the call early; the style is still checked and logged before the method returns
     * false.
     */
    public static boolean applyTwoStepBackgroundColorFromConstant(Hashtable<String, Object> twoStepColorHashtable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "applyTwoStepBackgroundColorFromConstant is called ");
        boolean flag = false;
        if ((twoStepColorHashtable != null) && (konySkin != null)) {
            Integer topColor = null;
            Integer bottomColor = null;
            int[] tempColor = LuaWidget.getGradientBackgroundColorsFromConstant(twoStepColorHashtable.get("color"));
            // Arrays longer than two are accepted and their extra entries ignored; an array with
            // one color counts as invalid.
            if ((tempColor != null) && (tempColor.length >= 2)) {
                topColor = tempColor[0];
                bottomColor = tempColor[1];
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "color is invalid ");
            }

            String shape = "vg";
            Object obj = twoStepColorHashtable.get("style");
            if ((obj instanceof String)){
                String s = (String)obj;
                // Only the exact string "vs" changes the shape; any other string is logged and
                // "vg" is kept, and a non-String style is ignored without a log line.
                if(s.intern() == "vs") {
                    shape = "vs";
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, s + " is not supported ");
                }
            }
            // If the color array was short or missing, both colors stay null and the skin is not
            // touched.
            if ((topColor != null) && (bottomColor != null)) {
                konySkin.setBackgroundPattern(shape);
                konySkin.setBackgroundGradientTopColor(topColor);
                konySkin.setBackgroundGradientBottomColor(bottomColor);
                konySkin.setBackgroundType("two");
                konySkin.setBackgroundImageFileName(null);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "value or konySkin is null ");
        }
        return flag;
    }


    /**
     * Sets a single-color background. The color goes through parseColorToInt, so a "$name"
     * constant works as well as a literal; an unknown constant or unparsable color logs and
     * returns false with the skin unchanged.
     */
    public static boolean applySingleBackgroundColor(String colorValue, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "applySingleBackgroundColor called ");
        if ((colorValue != null) && (konySkin != null)) {
            Integer color = parseColorToInt(colorValue);
            if (color != null) {
                konySkin.setBackgroundColor(color);
                konySkin.setBackgroundType("one");
                // Clearing the image name makes the plain color the whole background description,
                // as the gradient setters do.
                konySkin.setBackgroundImageFileName(null);
                Themes.isSkinPropertyChanged = true;
                return true;

            } else {
                KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "backgroundColor is invalid ");
                return false;
            }

        }
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, " value or konySkin is null ");
        return false;
    }


    /**
     * Sets a gradient border from a constant-style table, reading "color", "color_stops" and
     * "gradient_type". Nothing is returned; if colors or stops fail to parse, the skin is left as
     * it was without a log line.
     */
    public static void applyGradientBorderColor(Hashtable table, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(2,"TAG","applyGradientBorderColor is called");
        if ((table != null) && (konySkin != null)) {
            int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(table.get("color"));
            float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(table.get("color_stops"));
            if ((colors != null) && (colorStops != null)) {
                int angle = getMultiStepGradientBackgroundAngleFromConstant(table);
                // Only the gradient is set here; the border style and width stay whatever they
                // were.
                konySkin.setGradientBorder( null, angle, colors, colorStops);
                Themes.isSkinPropertyChanged = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","value or konySkin is null");
        }
    }

    /**
     * Lua-table counterpart that reads the gradient through the same helpers as the multi-step
     * background, so a border gradient table uses the same keys as a background one.
     */
    public static void applyGradientBorderColor(LuaTable borderGradientLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(2,"TAG","applyGradientBorderColor is called");
        if ((borderGradientLuaTable != null) && (konySkin != null)) {
            int[] colors = LuaWidget.getGradientBackgroundColors(borderGradientLuaTable);
            float[] colorStops = LuaWidget.getGradientBackgroundColorStops(borderGradientLuaTable);
            if ((colors != null) && (colorStops != null)) {
                int angle = getMultiStepGradientBackgroundAngle(borderGradientLuaTable);
                konySkin.setGradientBorder( null, angle, colors, colorStops);
                Themes.isSkinPropertyChanged = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","value or konySkin is null");
        }
    }

    /**
     * Sets one border color, resolving "$name" constants through parseColorToInt. Invalid colors
     * are only logged, and the caller gets no result back.
     */
    public static void applySingleBorderColor(String colorValue, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(2,"TAG","applySingleBorderColor is called");
        if ((colorValue != null) && (konySkin != null)) {
            Integer color = parseColorToInt(colorValue);
            if (color != null) {
                konySkin.setBorderColor(color);
                Themes.isSkinPropertyChanged = true;
            } else {
                KonyApplication.getKonyLoggerInstance().log(2,"TAG","borderColor is invalid");
            }

        } else {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","borderColor or konySkin is null");
        }
    }

    /**
     * Accepts exactly "plain", "rc", "cr" or "custom", case-sensitive; any other text logs and
     * returns false with the skin untouched. borderStyle must be non-null, because a switch on a
     * null String throws NullPointerException.
     */
    public static boolean applyBorderStyle(String borderStyle, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyBorderStyle() is called");
        boolean flag = false;
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","konySkin is null");
            return false;
        }
        String style = null;
        // The switch copies the input only after it matched a known style, so unknown strings
        // never reach setBorderStyle.
        switch (borderStyle) {
        case "plain" :
            style = "plain";
            break;
        case "rc" :
            style = "rc";
            break;
        case "cr" :
            style = "cr";
            break;
        case "custom" :
            style = "custom";
            break;
        default:
            KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG,"entered borderStyle switch default case ");
            break;
        }
        if (style != null) {
            konySkin.setBorderStyle(style);
            Themes.isSkinPropertyChanged = true;
            flag = true;
        }
        return flag;
    }

    /**
     * Numeric counterpart: codes 14 to 17 become the same four style strings. Example: 15 gives
     * "rc"; 12 falls to the default case and returns false.
     */
    public static boolean applyBorderStyle(int borderStyle, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyBorderStyle() is called");
        boolean flag = false;
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","konySkin is null");
            return false;
        }
        String style = null;
        switch (borderStyle) {
            case BORDER_STYLE_PLAIN :
                style = "plain";
                break;
            case BORDER_STYLE_RC :
                style = "rc";
                break;
            case BORDER_STYLE_CR :
                style = "cr";
                break;
            case BORDER_STYLE_CUSTOM :
                style = "custom";
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG,"entered borderStyle switch default case ");
                break;
        }
        if (style != null) {
            konySkin.setBorderStyle(style);
            Themes.isSkinPropertyChanged = true;
            flag = true;
        }
        return flag;
    }

    /**
     * Resolves the color, with "$name" support, and sets the font color. A null color returns
     * false silently, a null skin logs first, and an invalid color logs at level 2.
     */
    public static boolean applyFontColor(String colorValue, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyFontColor is called  ");
        if (colorValue == null) {
            return false;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG," konySkin is null ");
            return false;
        }
        Integer color = parseColorToInt(colorValue);
        if(color == null) {
            KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG,"fontColor is invalid");
            return false;
        }
        konySkin.setFontColor(color);
        Themes.isSkinPropertyChanged = true;
        return true;
    }

    /**
     * Hands the family name to LuaSkin.setFontFamily without any check of its own; the result is
     * true whenever both arguments are non-null.
     */
    public static boolean applyFontFamily(String fontFamily, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyFontFamily is called  ");
        if (fontFamily == null) {
            return false;
        }
        if (konySkin == null) {
            return false;
        }
        LuaSkin.setFontFamily(fontFamily,konySkin);
        Themes.isSkinPropertyChanged = true;
        return true;
    }


    /**
     * Changes one aspect of the font. The style number packs bold and italic together, so NONE and
     * ITALIC change only the italic part and keep bold. Example: bold (1) plus ITALIC gives 3;
     * bold italic (3) plus NONE gives 1; italic (2) plus NONE gives 0.
     */
    public static boolean applyFontStyle(int fontStyle, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyFontStyle is called  ");
        boolean flag = false;
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return false;
        }
        // Underline is cleared before the code is checked, so every call turns it off unless the
        // code is UNDERLINE, even an unknown code that then returns false.
        konySkin.setUnderline(false);
        // skin font styles: 0 normal, 1 bold, 2 italic, 3 bold italic
        if (fontStyle == FONT_STYLE_NONE) {
            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(1);
            } else if (konySkin.getFontStyle() != 1) {
                konySkin.setFontStyle(0);
            }
        } else if (fontStyle == FONT_STYLE_ITALIC) {
            if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(3);
            } else if (konySkin.getFontStyle() != 3) {
                konySkin.setFontStyle(2);
            }
        } else if (fontStyle == FONT_STYLE_UNDERLINE) {
            // Underline is kept apart from the style number, which this branch does not touch.
            konySkin.setUnderline(true);
        } else {
            return flag;
        }
        Themes.isSkinPropertyChanged = true;
        return true;
    }


    /**
     * Changes the bold part of the style number. NORMAL turns 3 into 2 and 1 into 0, leaving 0 and
     * 2 alone. BOLD turns 2 into 3 and sets any other value to 1. Underline is not touched, and
     * codes other than 21 or 22 return false.
     */
    public static boolean applyFontWeight(int fontWeightType, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyFontWeight is called  ");
        boolean flag = false;
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG," konySkin is null ");
            return false;
        }
        if (fontWeightType == FONT_WEIGHT_NORMAL) {
            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(2);
            } else if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(0);
            }
        } else if (fontWeightType == FONT_WEIGHT_BOLD) {
            if (konySkin.getFontStyle() == 2) {
                konySkin.setFontStyle(3);
            } else {
                konySkin.setFontStyle(1);
            }
        } else {
            return flag;
        }
        Themes.isSkinPropertyChanged = true;
        return true;
    }


    /**
     * Builds a box shadow from a constant-style table with keys "color", "br", "x" and "y".
     * Missing values default to radius 0 and offsets of -1. Example: color valid, br 4.0, only x
     * 2.0 gives setShadow(2, -1, 4, color).
     */
    public static boolean processShadowSkinPropertyFromConstant(LuaTable shadowLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processShadowSkinPropertyFromConstant() is called ");
        boolean flag = false;
        if ((shadowLuaTable != null) && (konySkin != null)) {
            Hashtable table = shadowLuaTable.map;
            Integer shadowColor = null;
            Object obj = table.get("color");
            if ((obj instanceof String)) {
                // The color is resolved from its constant first and then converted, so "$name" and
                // literal colors both work. An invalid color is only logged. The shadow is then
                // skipped below, because the color stays null.
                shadowColor = parseColorToInt(parseColor((String)obj));
                if (shadowColor == null) {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"invalid shadowColor ");
                }
            } else {
                shadowColor = null;
            }

            int shadowRadius = 0;
            // The converted value is cast to Double, so type 1 conversion has to yield a Double;
            // its integer part becomes the radius.
            obj = CommonUtil.getConvertedParamValue(table.get("br"), 1);
            if (obj != null) {
                shadowRadius = ((Double)obj).intValue();
            }

            int shadowX = -1;
            int shadowY = -1;
            obj = CommonUtil.getConvertedParamValue(table.get("x"), 1);
            if (obj != null) {
                shadowX = ((Double)obj).intValue();
            }
            obj = CommonUtil.getConvertedParamValue(table.get("y"), 1);
            if (obj != null) {
                shadowY = ((Double)obj).intValue();
            }

            // The shadow is set only with a valid color; radius and offsets alone never create
            // one.
            if (shadowColor != null) {
                konySkin.setShadow(shadowX, shadowY, shadowRadius, shadowColor);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"shadowTable or konySkin is null ");
        }
        return flag;
    }


    /**
     * Builds a box shadow from a Lua table, merging with the skin's current shadowObj. Each
     * missing part, whether color, radius or offset, is taken from the existing shadow when there
     * is one. Unlike the constant variant, an invalid color string returns false at once.
     */
    public static boolean processShadowSkinProperty(LuaTable shadowLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processShadowSkinProperty() is called ");
        boolean flag = false;
        if ((shadowLuaTable != null) && (konySkin != null)) {
            Hashtable table = shadowLuaTable.map;
            Integer shadowColor = null;
            Object obj = table.get("shadowColor");
            if ((obj instanceof String)) {
                shadowColor = parseColorToInt((String)obj);
                if (shadowColor == null) {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"invalid shadowColor ");
                    return false;
                }
            } else {
                // If no shadowColor is given, the skin's existing shadow color is reused. A
                // partial table can then change only the radius or the offset. With no existing
                // shadow, the color stays null and nothing is applied.
                if ((konySkin != null)&&(konySkin.shadowObj!=null)) {
                    shadowColor = konySkin.shadowObj.getColor();
                    // The existing color is unboxed and compared with -1; a current shadow whose
                    // color equals -1 ends the call with false.
                    if (shadowColor == -1) {
                        return false;
                    }
                }
            }

            int shadowRadius = 0;
            obj = CommonUtil.getConvertedParamValue(table.get("shadowRadius"), 1);
            if (obj != null) {
                shadowRadius = ((Double)obj).intValue();
            } else {
                // The existing radius is cast to int, so a fractional radius is truncated when
                // reused.
                if ((konySkin != null)&&(konySkin.shadowObj!=null))
                    shadowRadius = (int)konySkin.shadowObj.getRadius();
            }

            int shadowX = -1;
            int shadowY = -1;
            obj = table.get("shadowOffset");
            // A "shadowOffset" table replaces both offsets; a coordinate missing inside it becomes
            // -1 rather than the old value. Example: shadowOffset {x = 3} gives dx 3 and dy -1.
            if ((obj instanceof LuaTable)) {
                Hashtable t = ((LuaTable)obj).map;
                obj = CommonUtil.getConvertedParamValue(t.get("x"), 1);
                if (obj != null) {
                    shadowX = ((Double)obj).intValue();
                }
                obj = CommonUtil.getConvertedParamValue(t.get("y"), 1);
                if (obj != null) {
                    shadowY = ((Double)obj).intValue();
                }
            } else {
                // With no offset table and no existing shadow both offsets stay at -1.
                if ((konySkin != null)&&(konySkin.shadowObj!=null)) {
                    shadowX = konySkin.shadowObj.getDx();
                    shadowY = konySkin.shadowObj.getDy();
                }
            }

            if (shadowColor != null) {
                konySkin.setShadow(shadowX, shadowY, shadowRadius, shadowColor);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"shadowTable or konySkin is null ");
        }
        return flag;
    }


    /**
     * Text-shadow counterpart of processShadowSkinPropertyFromConstant, with the same "color",
     * "br", "x" and "y" keys and defaults. An invalid color is only logged; the method then
     * returns false without touching the skin.
     */
    public static boolean processTextShadowSkinPropertyFromConstant(LuaTable textShadowLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processTextShadowSkinProperty() is called ");
        boolean flag = false;
        if ((textShadowLuaTable != null) && (konySkin != null)) {
            Hashtable table = textShadowLuaTable.map;
            Integer textShadowColor = null;
            Object obj = table.get("color");
            if ((obj instanceof String)) {
                // parseColor resolves a "$name" first, then parseColorToInt converts the resolved
                // text; a literal color passes through parseColor unchanged.
                textShadowColor = parseColorToInt(parseColor((String)obj));
                if (textShadowColor == null) {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"invalid textShadowColor ");
                }
            } else {
                textShadowColor = null;
            }

            int textShadowRadius = 0;
            obj = CommonUtil.getConvertedParamValue(table.get("br"), 1);
            if (obj != null) {
                textShadowRadius = ((Double)obj).intValue();
            }

            int textShadowX = -1;
            int textShadowY = -1;
            obj = CommonUtil.getConvertedParamValue(table.get("x"), 1);
            if (obj != null) {
                textShadowX = ((Double)obj).intValue();
            }
            obj = CommonUtil.getConvertedParamValue(table.get("y"), 1);
            if (obj != null) {
                textShadowY = ((Double)obj).intValue();
            }

            if (textShadowColor != null) {
                konySkin.setTextShadow(textShadowX, textShadowY, textShadowRadius, textShadowColor);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"textShadowTable or konySkin is null ");
        }
        return flag;
    }




    /**
     * Builds a text shadow from a Lua table. Unlike processShadowSkinProperty, nothing is taken
     * from an existing text shadow: missing values default to radius 0 and offsets of -1, and
     * without a valid color nothing is set.
     */
    public static boolean processTextShadowSkinProperty(LuaTable textShadowLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processTextShadowSkinProperty() is called ");
        boolean flag = false;
        if ((textShadowLuaTable != null) && (konySkin != null)) {
            Hashtable table = textShadowLuaTable.map;
            Integer textShadowColor = null;
            Object obj = table.get("textShadowColor");
            if ((obj instanceof String)) {
                textShadowColor = parseColorToInt((String)obj);
                if (textShadowColor == null) {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"invalid textShadowColor ");
                }
            } else {
                textShadowColor = null;
            }

            int textShadowRadius = 0;
            obj = CommonUtil.getConvertedParamValue(table.get("textShadowRadius"), 1);
            if (obj != null) {
                textShadowRadius = ((Double)obj).intValue();
            }

            int textShadowX = -1;
            int textShadowY = -1;
            // The offset must be a nested LuaTable with "x" and "y"; any other value, or none,
            // keeps both offsets at -1.
            obj = table.get("textShadowOffset");
            if ((obj instanceof LuaTable)) {
                Hashtable t = ((LuaTable)obj).map;
                obj = CommonUtil.getConvertedParamValue(t.get("x"), 1);
                if (obj != null) {
                    textShadowX = ((Double)obj).intValue();
                }
                obj = CommonUtil.getConvertedParamValue(t.get("y"), 1);
                if (obj != null) {
                    textShadowY = ((Double)obj).intValue();
                }
            }

            if (textShadowColor != null) {
                konySkin.setTextShadow(textShadowX, textShadowY, textShadowRadius, textShadowColor);
                Themes.isSkinPropertyChanged = true;
                flag = true;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"textShadowTable or konySkin is null ");
        }
        return flag;
    }


    /**
     * Applies a constant-style border table in a fixed order: width, style, corner radius, then
     * color. Each part is optional and independent, so a table with only "border_width" changes
     * just the width. Results of the helper calls are ignored.
     */
    public static void processBorderSkinPropertyFromConstant(LuaTable borderLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = borderLuaTable.map;

        Object obj = CommonUtil.getConvertedParamValue(table.get("border_width"), 1);
        if (obj != null) {
            int width = ((Double)obj).intValue();
            // Negative widths are skipped and the old width kept; the width is truncated, so 2.9
            // becomes 2.
            if (width >= 0) {
                konySkin.setBorderWidth(width);
                Themes.isSkinPropertyChanged = true;
            }
        }
        // Conversion type 2 is read back as a String, so the style arrives as text such as "rc"
        // and goes to the string overload.
        obj = CommonUtil.getConvertedParamValue(table.get("border_style"), 2);
        if (obj != null) {
            String style = ((String)obj).intern();
            SkinUtil.applyBorderStyle(style, konySkin);
        }
        obj = table.get("corner_radius");
        if (obj != null) {
            // The corner radius is passed as the raw object, number or otherwise, for
            // setCurvedRadius to interpret.
            konySkin.setCurvedRadius(obj);
            Themes.isSkinPropertyChanged = true;
        }
        obj = CommonUtil.getConvertedParamValue(table.get("border_type"), 1);
        if (obj != null) {
            // The whole border table is passed on, because the color keys live beside the other
            // border keys. The type code is 0 for a single color and 1 for a gradient.
            SkinUtil.applyBorderColorFromConstant(table, ((Double)obj).intValue(), konySkin);
        }
    }



    /**
     * Lua counterpart of processBorderSkinPropertyFromConstant with camelCase keys. Here
     * "borderStyle" is a numeric code 14 to 17 and "borderType" a code 12 or 13. The order width,
     * style, corner radius, color is the same.
     */
    public static void processBorderSkinProperty(LuaTable borderLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = borderLuaTable.map;

        Object obj = CommonUtil.getConvertedParamValue(table.get("borderWidth"), 1);
        if (obj != null) {
            int width = ((Double)obj).intValue();
            if (width >= 0) {
                konySkin.setBorderWidth(width);
                Themes.isSkinPropertyChanged = true;
            }
        }
        // Conversion type 1 is read back as a Double, and its integer part picks the int overload
        // of applyBorderStyle.
        obj = CommonUtil.getConvertedParamValue(table.get("borderStyle"), 1);
        if (obj != null) {
            int style = ((Double)obj).intValue();
            SkinUtil.applyBorderStyle(style, konySkin);
        }
        obj = table.get("cornerRadius");
        if (obj != null) {
            konySkin.setCurvedRadius(obj);
            Themes.isSkinPropertyChanged = true;
        }
        obj = CommonUtil.getConvertedParamValue(table.get("borderType"), 1);
        if (obj != null) {
            // applyBorderColor reads "borderColor" or "borderColorGradient" from this same table.
            applyBorderColor(table, ((Double)obj).intValue(), konySkin);
        }
    }

    /**
     * Dispatches on the Lua border type: 12 reads a "borderColor" string, 13 a
     * "borderColorGradient" table. Other codes and wrong value types are only logged, and the
     * table must be non-null for codes 12 and 13.
     */
    public static void applyBorderColor(Hashtable borderColorTable, int borderType, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyBorderColor is called");
        switch (borderType) {
            case BORDER_COLOR_SINGLE:
                Object obj = borderColorTable.get("borderColor");
                if (obj instanceof String) {
                    applySingleBorderColor((String)obj, konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderColor is null or invalid ");
                }
                break;
            case BORDER_COLOR_GRADIENT:
                obj = borderColorTable.get("borderColorGradient");
                if ((obj instanceof LuaTable)) {
                    applyGradientBorderColor((LuaTable)obj, konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderGradient is null or invalid ");
                }
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"entered switch default case ");
                break;
        }
    }

    /**
     * Dispatches on the constant border type: 0 is a single color and 1 a gradient, both read from
     * "border_color". Codes other than 0 and 1 are only logged.
     */
    public static void applyBorderColorFromConstant(Hashtable borderColorTable, int borderType, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"applyBorderColor is called");
        switch (borderType) {
            case 0:
                Object obj = borderColorTable.get("border_color");
                if (obj instanceof String) {
                    // parseColor resolves a "$name" to its text first; applySingleBorderColor then
                    // converts that text with parseColorToInt.
                    applySingleBorderColor(parseColor((String)obj), konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderColor is null or invalid ");
                }
                break;
            case 1:
                LuaTable t = null;
                obj = borderColorTable.get("border_color");
                if ((obj instanceof LuaTable)) {
                    t =  (LuaTable)obj;
                } else {
                    // A "$name" string is looked up as a whole color constant, which may come back
                    // as a JSONObject or a LuaTable.
                    if (obj != null && obj.toString().startsWith("$")) {
                        obj = parseColorToStringArray(obj.toString());
                        // replace the table contents with the values of the color constant
                        if (obj instanceof JSONObject) {
                            final JSONObject colorConstant = (JSONObject) obj;
                            // clear() empties the map that was passed in. From
                            // processBorderSkinPropertyFromConstant that is the border table's own
                            // map, so its other border keys are gone after this call and only the
                            // constant's keys remain.
                            borderColorTable.clear();
                            Iterator <String> list = colorConstant.keys();
                            while(list.hasNext()) {
                                final String keys = list.next().intern();
                                try {
                                    borderColorTable.put(keys, colorConstant.get(keys));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if ((obj instanceof LuaTable)) {
                            t =  (LuaTable)obj;
                        }
                    }
                }
                // With no nested table the gradient is read from borderColorTable itself, which
                // after a JSON constant holds that constant's keys at top level.
                if(t == null) {
                    if(borderColorTable == null) {
                        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"borderGradient is null or invalid ");
                        break;
                    }
                } else {
                    borderColorTable = t.map;
                }
                // applyGradientBorderColor reads "color", "color_stops" and "gradient_type" from
                // whichever table was chosen.
                applyGradientBorderColor(borderColorTable, konySkin);
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"entered switch default case ");
                break;
        }
    }


    /**
     * Applies a constant-style background table. The type string is read from "type", or else from
     * the table found under "background_color", which may be a nested LuaTable or a "$name" color
     * constant. Known types are "multiStep"/"ms_gradient", "twoStep"/"two", "single"/"one" and
     * "image"; any other type is only logged.
     */
    public static void processBackgroundSkinPropertyFromConstants(LuaTable backgroundLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processBackgroundSkinPropertyFromConstants() is called ");

        if (backgroundLuaTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"backgroundLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = backgroundLuaTable.map;

        Object obj = table.get("type");
        // Conversion type 2 is cast to String, so a present "type" must convert to text.
        String backgroundType = (String) CommonUtil.getConvertedParamValue(obj, 2);
        if (backgroundType == null) {
            Hashtable bgTable = null;
            obj = table.get("background_color");
            if ((obj instanceof LuaTable)) {
                bgTable = ((LuaTable)obj).map;
            } else {
                if (obj != null && obj.toString().startsWith("$")) {
                    obj = parseColorToStringArray(obj.toString());
                    // replace the table contents with the values of the color constant
                    if (obj instanceof JSONObject) {
                        final JSONObject colorConstant = (JSONObject) obj;
                        // clear() empties the background table's own map before the constant's
                        // keys are copied in, so the keys read after this point come from the
                        // constant.
                        table.clear();
                        Iterator <String> list = colorConstant.keys();
                        while(list.hasNext()) {
                            final String keys = list.next().intern();
                            try {
                                table.put(keys, colorConstant.get(keys));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if ((obj instanceof LuaTable)) {
                        bgTable =  ((LuaTable)obj).map;
                    }
                }
            }
            // When no nested table was found the current table, refilled or not, stays in use; a
            // nested table replaces it for every key read below.
            if(bgTable == null) {
                if(table == null) {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "background_color is  null or invalid ");
                    return;
                }
            } else {
                table = bgTable;
            }
            obj = table.get("type");
            backgroundType = (String) CommonUtil.getConvertedParamValue(obj, 2);
            // A second missing type ends the call, so a table whose type can be found nowhere
            // leaves the skin untouched.
            if(backgroundType == null) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "backgroundType is not null or invalid ");
                return;
            }
        }

        switch (backgroundType) {
        case "multiStep":
        case "ms_gradient":
            applyMultiStepBackgroundColorFromConstant(table, konySkin);
            break;
        case "twoStep":
        case "two":
            // A two-step gradient needs a "style" string before it is applied; a missing or
            // non-String style is logged and the skin left alone.
            obj = table.get("style");
            if (obj instanceof String) {
                applyTwoStepBackgroundColorFromConstant(table, konySkin);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "backgroundColorTwoStepGradient is null or invalid ");
            }
            break;
            case "single":
            case "one":
                // The color is passed as read; applySingleBackgroundColor resolves a "$name"
                // itself through parseColorToInt.
                obj = table.get("color");
                if (obj instanceof String) {
                    applySingleBackgroundColor((String)obj, konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "backgroundColor is null or invalid ");
                }
                break;
            case "image":
                obj = table.get("background_image");
                if (obj instanceof String) {
                    // The image name is stored as given, without resolving "$" constants or
                    // checking that the file exists.
                    konySkin.setBackgroundImageFileName((String)obj);
                    Themes.isSkinPropertyChanged = true;
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "backgroundImage is null or invalid ");
                }
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "entered backgroundType switch default case ");
                break;
        }
    }

    /**
     * Applies a Lua background table. A numeric "backgroundType" from 1 to 4 chooses which single
     * key is read: "backgroundColor", "backgroundColorTwoStepGradient",
     * "backgroundColorMultiStepGradient" or "backgroundImage". Missing or wrong-typed values are
     * logged, and the skin is left unchanged.
     */
    public static void processBackgroundSkinProperty(LuaTable backgroundLuaTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"processBackgroundSkinProperty() is called ");

        if (backgroundLuaTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"backgroundLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = backgroundLuaTable.map;

        Object obj = CommonUtil.getConvertedParamValue(table.get("backgroundType"), 1);
        if (obj != null) {
            int backgroundType = ((Double)obj).intValue();
            switch (backgroundType) {
            case BACKGROUND_TYPE_ONE_COLOR :
                obj = table.get("backgroundColor");
                if ((obj instanceof String)) {
                    applySingleBackgroundColor((String)obj, konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"backgroundColor is null or invalid ");
                }
                break;
            case BACKGROUND_TYPE_TWO_STEP_GRADIENT :
                obj = table.get("backgroundColorTwoStepGradient");
                if ((obj instanceof LuaTable)) {
                    applyTwoStepBackgroundColor((LuaTable)obj, konySkin);
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"backgroundColorTwoStepGradient is null or invalid ");
                }
                break;
            case BACKGROUND_TYPE_IMAGE :
                obj = table.get("backgroundImage");
                if ((obj instanceof String)) {
                    konySkin.setBackgroundImageFileName((String)obj);
                    Themes.isSkinPropertyChanged = true;
                } else {
                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"backgroundImage is null or invalid ");
                }
                break;
            case BACKGROUND_TYPE_MULTI_STEP_GRADIENT :
                    obj = table.get("backgroundColorMultiStepGradient");
                    if ((obj instanceof LuaTable)) {
                        applyMultiStepBackgroundColor((LuaTable)obj, konySkin);
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"backgroundColorMultiStepGradient is null or invalid ");
                }
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"entered backgroundType switch default case ");
                break;
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"backgroundType is not null or invalid ");
        }
    }


    /**
     * Applies a Lua font table in the order color, family, size, style, weight, each key optional.
     * Weight runs after style because both edit the same style number. Example on a skin with
     * style 0: fontStyle italic sets 2, then fontWeight 22 turns it into 3.
     */
    public static void processFontSkinProperty(LuaTable fontTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"processFontSkinProperty() is called ");

        if (fontTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"fontLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = fontTable.map;

        Object obj = table.get("fontColor");
        if ((obj instanceof String)) {
            applyFontColor((String)obj, konySkin);
        }
        obj = table.get("fontFamily");
        if ((obj instanceof String)) {
            processFontFamily((String)obj, konySkin);
        }
        // The size is converted, stored as a float and not range-checked, so zero or negative
        // sizes reach the skin.
        obj = CommonUtil.getConvertedParamValue(table.get("fontSize"), 1);
        if (obj != null) {
            float fontSize = ((Double)obj).floatValue();
            konySkin.setFontSize(fontSize);
            Themes.isSkinPropertyChanged = true;
        }
        obj = table.get("fontStyle");
        if (obj != null) {
            // The raw value is passed on so processFontStyle can accept either a style name or a
            // numeric code.
            processFontStyle(obj, konySkin);
        }
        obj = CommonUtil.getConvertedParamValue(table.get("fontWeight"), 1);
        if (obj != null) {
            applyFontWeight(((Double)obj).intValue(), konySkin);
        }
    }


    /**
     * Constant-style font table with snake_case keys. Color and family accept "$name" constants,
     * style accepts names or codes, and "font_weight" is handled inline: "bold" edits the style
     * number as applyFontWeight does, and "normal" is described in its own branch. Other weight
     * strings are ignored.
     */
    public static void processFontSkinPropertyFromConstant(LuaTable fontTable, KonySkin konySkin) {
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,"processFontSkinProperty() is called ");

        if (fontTable == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"fontLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,"konySkin is null ");
            return;
        }
        Hashtable table = fontTable.map;

        Object obj = table.get("font_color");
        if ((obj instanceof String)) {
            // parseColor resolves a "$name" before applyFontColor converts it; a failed lookup
            // reaches applyFontColor as null or as the original text and returns false.
            applyFontColor(parseColor((String)obj), konySkin);
        }
        obj = table.get("font_family");
        if ((obj instanceof String)) {
            processFontFamily((String)obj, konySkin);
        }
        obj = CommonUtil.getConvertedParamValue(table.get("font_size"), 1);
        if (obj != null) {
            float fontSize = ((Double)obj).floatValue();
            konySkin.setFontSize(fontSize);
            Themes.isSkinPropertyChanged = true;
        }
        obj = table.get("font_style");
        if (obj != null) {
            processFontStyle(obj, konySkin);
        }
        obj = table.get("font_weight");
        if ((obj instanceof String)) {
            // intern() lets the == tests below match the "bold" and "normal" literals.
            String fontWeightType = ((String)obj).intern();
            if (fontWeightType == "bold") {
                if (konySkin.getFontStyle() == 2) {
                    konySkin.setFontStyle(3);
                } else {
                    konySkin.setFontStyle(1);
                }
                Themes.isSkinPropertyChanged = true;

            } else if (fontWeightType == "normal") {
                // "normal" sets the typeface weight directly instead of changing the style number.
                konySkin.setFontWeight(Typeface.DEFAULT);
                Themes.isSkinPropertyChanged = true;
            }
        }
    }
    /**
     * Resolves a "$name" family through parseFontFamilyValue and applies the result. If the lookup
     * yields null, applyFontFamily returns false and the skin is unchanged; non-String input also
     * returns false.
     */
    public static boolean processFontFamily(Object fontFamily, KonySkin konySkin) {
        if(fontFamily instanceof String) {
            String fontValue = parseFontFamilyValue((String) fontFamily);
            return applyFontFamily(fontValue,konySkin);
        }
        return false;
    }
    /**
     * Maps a style name or a numeric code onto FONT_STYLE_* and applies it. Names may be "$name"
     * constants and must resolve to "italic", "underline" or "none"; other names keep -1 and
     * return false. Example: 19.0 gives 19, which is italic.
     */
    public static boolean processFontStyle(Object fontStyle, KonySkin konySkin) {
        int fontStyleType = -1;
        if((fontStyle instanceof String))  {
            String fontStyleValue = parseFontStyleConstant((String)fontStyle);
            if(null != fontStyleValue) {
                final String temp = fontStyleValue.intern();
                if (temp == "italic") {
                    fontStyleType = FONT_STYLE_ITALIC;
                }
                else if (temp == "underline") {
                    fontStyleType = FONT_STYLE_UNDERLINE;
                }
                else if (temp == "none") {
                    fontStyleType = FONT_STYLE_NONE;
                }
            }
        } else {

            Object obj = CommonUtil.getConvertedParamValue(fontStyle, 1);
            if (obj != null) {
                // The cast truncates, so 19.7 also becomes 19; a code outside 18 to 20 reaches
                // applyFontStyle and returns false there, after underline has been cleared.
                fontStyleType = (int)((Double)obj).doubleValue();
            }
        }
        if(fontStyleType != -1) {
            return applyFontStyle(fontStyleType, konySkin);
        }
        return false;
    }

    /**
     * Looks up a whole color constant for a "$name" string and returns it untyped; callers test
     * for JSONObject or LuaTable. Any other input, or a lookup exception, returns null.
     */
    public static Object parseColorToStringArray(String color) {
        Object cname = null;
        try {
            if (color != null && color.startsWith("$")) {
                // Only the "$" is stripped, so "$accent" is looked up as "accent".
                color = color.substring(1, color.length());
                cname = Themes.getColorValuesFromConstants(color);
            }
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","getColor:Exception" + ex.toString());
        }
        return cname;
    }
    /**
     * Resolves a "$name" to its constant text and returns any other string unchanged. If the
     * lookup throws, the original string, "$" included, is returned, because cname was set before
     * the prefix was stripped.
     */
    public static String parseColor(String color) {
        String cname = color;
        try {
            if (color != null && color.startsWith("$")) {
                color = color.substring(1, color.length());
                cname = Themes.getColorValueFromConstants(color);
            }
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","getColor:Exception" + ex.toString());
        }
        return cname;
    }

    /**
     * Returns null for a null string, an unknown constant, or any exception during conversion. Every
     * caller treats null as "invalid color" and then skips the setter.
     */
    public static Integer parseColorToInt(String color) {
        Integer cname = null;
        try {
            // A "$name" is resolved through the theme first, and a missing constant returns null
            // before any conversion is tried.
            if (color != null && color.startsWith("$")) {
                color = color.substring(1, color.length());
                String constantValue = Themes.getColorValueFromConstants(color);
                if (constantValue == null) {
                    return null;
                }
                cname = LuaSkin.convertRGBAtoARGB(constantValue);
            } else if(color != null) {
                // Literal colors go straight to LuaSkin.convertRGBAtoARGB; a conversion exception
                // is caught below and leaves the result null.
                cname = LuaSkin.convertRGBAtoARGB(color);
            }
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","getColor:Exception" + ex.toString());
        }
        return cname;
    }
    /**
     * Returns null for null, the constant's value for a "$name", and the input unchanged
     * otherwise. Lookup exceptions are not caught here, unlike the color helpers.
     */
    public static String parseFontFamilyValue(String fontFamilyString) {
        String fontFamilyValue = null;
        if (fontFamilyString == null)  {
            return null;
        }
        if(fontFamilyString.startsWith("$")) {
            fontFamilyValue = fontFamilyString.substring(1, fontFamilyString.length());
            return Themes.getFontFamilyValueFromConstants(fontFamilyValue);
        } else {
            return fontFamilyString;
        }

    }
    /**
     * Same resolution as parseFontFamilyValue, but against the theme's font-style constants; the
     * result is compared to "italic", "underline" and "none" by processFontStyle.
     */
    public static String parseFontStyleConstant(String fontStyleString) {
        String fontStyleValue = null;
        if (fontStyleString == null)  {
            return null;
        }
        if(fontStyleString.startsWith("$")) {
            fontStyleValue = fontStyleString.substring(1, fontStyleString.length());
            return Themes.getFontStyleValueFromConstants(fontStyleValue);
        } else {
            return fontStyleString;
        }

    }
    /**
     * Looks up a JSON constant by name and key. The "$" is stripped only when present, so "name"
     * and "$name" find the same constant; null input or a lookup exception returns null.
     */
    public static JSONObject parseJsonConstant(String color, String Key) {
        JSONObject cname = null;
        try {
            if (color != null) {
                if(color.startsWith("$")) {
                    color = color.substring(1, color.length());
                }
                cname = Themes.getValueJsonFromConstants(color,Key);
            }
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2,"TAG","getColor:Exception" + ex.toString());
        }
        return cname;
    }

}
