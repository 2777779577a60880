/*
 * Translates property tables from the scripting layer into setter calls on a skin object, covering
 * background, border, font, text shadow and box shadow. Each public entry point takes a table,
 * reads its map, returns early on a null table or skin, and passes each key it recognises to a
 * narrower helper that parses the value and calls a skin setter. Color strings go through
 * parseColor or resolveColorConstant. Font style and weight go through applyFontStyle and
 * applyFontWeight, which both rewrite one shared font style number on the skin, so the order of
 * those calls changes the result. No method here sets SkinConverter.changed back to false.
 */
package app.bridge;

import android.graphics.Typeface;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts skin property tables into settings on a KonySkin. Every setter that changes the skin also
 * sets SkinConverter.changed to true. Methods ending in FromConstants read snake_case keys and
 * string type names, and resolve "$"-prefixed constants. The others read camelCase keys and
 * numeric type codes.
 */
public class SkinUtil {
    static String LOG_TAG = "SkinUtil";

    /**
     * Reads the numeric backgroundType and dispatches on it. Code 1 reads a color string from
     * backgroundColor, 2 a table from backgroundColorTwoStepGradient, 3 a table from
     * backgroundColorMultiStepGradient, and 4 an image name from backgroundImage. If the value for
     * the chosen code is missing or has the wrong type, it is only logged and the skin keeps its
     * old background. Nothing is returned, so callers cannot tell whether anything was applied.
     */
    public static void applyBackgroundSkin(LuaTable backgroundLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processBackgroundSkinProperty() is called ");
        if (backgroundLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "backgroundLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            Hashtable<String, Object> backgroundHashtable = backgroundLuaTable.map;
            // The code treats a non-null result of convertToType with 1 as a Double. A null result
            // stops the method before any branch runs.
            Object backgroundTypeParam = CommonUtil.convertToType(backgroundHashtable.get("backgroundType"), 1);
            if (backgroundTypeParam == null) {
                konyLogger.log(0, "SkinUtil", "backgroundType is not null or invalid ");
                return;
            }
            // intValue truncates, so 1.9 selects case 1 and 4.2 selects case 4.
            int backgroundType = ((Double) backgroundTypeParam).intValue();
            switch (backgroundType) {
                case 1:
                    Object value = backgroundHashtable.get("backgroundColor");
                    if (value instanceof String) {
                        applySingleBackgroundColor((String) value, konySkin);
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundColor is null or invalid ");
                        return;
                    }
                case 2:
                    value = backgroundHashtable.get("backgroundColorTwoStepGradient");
                    if (value instanceof LuaTable) {
                        applyTwoStepBackgroundColor((LuaTable) value, konySkin);
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundColorTwoStepGradient is null or invalid ");
                        return;
                    }
                case 3:
                    value = backgroundHashtable.get("backgroundColorMultiStepGradient");
                    if (value instanceof LuaTable) {
                        applyMultiStepBackgroundColor((LuaTable) value, konySkin);
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundColorMultiStepGradient is null or invalid ");
                        return;
                    }
                case 4:
                    value = backgroundHashtable.get("backgroundImage");
                    if (value instanceof String) {
                        // An image background sets only the image and leaves the background type
                        // and colors alone. The color helpers do the reverse: they clear the
                        // image.
                        konySkin.setBackgroundImage((String) value);
                        SkinConverter.changed = true;
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundImage is null or invalid ");
                        return;
                    }
                default:
                    konyLogger.log(0, "SkinUtil", "entered backgroundType switch default case ");
                    return;
            }
        }
    }

    /**
     * Works in two passes. If the table has no usable string "type", the method looks at
     * background_color, which may be a nested table or a "$" constant, and may switch to a
     * different map to read from. It then reads "type" again from that source. The string type
     * picks the branch, and "one"/"single", "two"/"twoStep" and "ms_gradient"/"multiStep" are
     * accepted as pairs of aliases, along with "image".
     */
    public static void applyBackgroundSkinFromConstants(LuaTable backgroundLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processBackgroundSkinPropertyFromConstants() is called ");
        if (backgroundLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "backgroundLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            // This is the caller's table map itself, not a copy. Any clear or put below therefore
            // changes the caller's table.
            Hashtable<String, Object> backgroundHashtable = backgroundLuaTable.map;
            // With 2 the result is later cast to String in the switch. A null result means the
            // type has to come from background_color instead.
            Object backgroundTypeParam = CommonUtil.convertToType(backgroundHashtable.get("type"), 2);
            Object value;
            LuaTable colorTable = null;
            if (backgroundTypeParam == null) {
                value = backgroundHashtable.get("background_color");
                if (value instanceof LuaTable) {
                    colorTable = (LuaTable) value;
                } else if (value != null && value.toString().startsWith("$")) {
                    value = resolveColorConstantValue(value.toString());
                    if (value instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) value;
                        // The JSON object's entries replace the whole contents of the caller's
                        // map, so earlier keys, background_color among them, are gone afterwards.
                        // For example, a constant that resolves to an object holding
                        // "type":"single" and a "color" entry makes the second read below find
                        // type "single".
                        backgroundHashtable.clear();
                        Iterator<String> keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next().intern();
                            try {
                                backgroundHashtable.put(key, jsonObj.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (value instanceof LuaTable) {
                        colorTable = (LuaTable) value;
                    }
                }
                // A nested table, whether given directly or through a constant, becomes the source
                // for every later lookup, including the color, style and stops read by the branch
                // helpers.
                if (colorTable != null) {
                    backgroundHashtable = colorTable.map;
                }
                // Second read of "type", now from the replaced or redirected map. If it is still
                // absent, nothing is applied.
                backgroundTypeParam = CommonUtil.convertToType(backgroundHashtable.get("type"), 2);
                if (backgroundTypeParam == null) {
                    konyLogger.log(0, "SkinUtil", "backgroundType is not null or invalid ");
                    return;
                }
            }
            // A type found in the outer table wins, and background_color is then never consulted.
            switch ((String) backgroundTypeParam) {
                case "one":
                case "single":
                    value = backgroundHashtable.get("color");
                    if (value instanceof String) {
                        applySingleBackgroundColor((String) value, konySkin);
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundColor is null or invalid ");
                        return;
                    }
                case "two":
                case "twoStep":
                    // The two-step branch only checks that a string "style" exists. It then passes
                    // the whole map, not the style, to the helper, which takes the colors from its
                    // "color" entry.
                    value = backgroundHashtable.get("style");
                    if (value instanceof String) {
                        applyTwoStepBackgroundColorFromConstant(backgroundHashtable, konySkin);
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundColorTwoStepGradient is null or invalid ");
                        return;
                    }
                case "image":
                    value = backgroundHashtable.get("background_image");
                    if (value instanceof String) {
                        konySkin.setBackgroundImage((String) value);
                        SkinConverter.changed = true;
                        return;
                    } else {
                        konyLogger.log(0, "SkinUtil", "backgroundImage is null or invalid ");
                        return;
                    }
                case "ms_gradient":
                case "multiStep":
                    // No key check is done here. The helper returns false if the colors or stops
                    // are missing.
                    applyMultiStepBackgroundColorFromConstant(backgroundHashtable, konySkin);
                    return;
                default:
                    konyLogger.log(0, "SkinUtil", "entered backgroundType switch default case ");
                    return;
            }
        }
    }

    /**
     * The four border keys are applied one by one, in the order width, style, corner radius,
     * color, and a missing or bad key skips only that part. Width must be zero or more, so -1
     * leaves the old width in place. cornerRadius is passed on as whatever object the table holds,
     * with no conversion.
     */
    public static void applyBorderSkin(LuaTable borderLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "borderLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            Hashtable borderHashtable = borderLuaTable.map;
            Object borderWidthObj = CommonUtil.convertToType(borderHashtable.get("borderWidth"), 1);
            if (borderWidthObj != null) {
                int borderWidth = ((Double) borderWidthObj).intValue();
                if (borderWidth >= 0) {
                    konySkin.setBorderWidth(borderWidth);
                    SkinConverter.changed = true;
                }
            }
            Object value = CommonUtil.convertToType(borderHashtable.get("borderStyle"), 1);
            if (value != null) {
                // Only codes 14 to 17 map to a style. Any other code is logged by the helper and
                // changes nothing.
                applyBorderStyle2(((Double) value).intValue(), konySkin);
            }
            value = borderHashtable.get("cornerRadius");
            if (value != null) {
                konySkin.setCornerRadius(value);
                SkinConverter.changed = true;
            }
            // borderType decides how the border color is read: 12 reads one color string from
            // borderColor, and 13 reads a gradient table from borderColorGradient.
            value = CommonUtil.convertToType(borderHashtable.get("borderType"), 1);
            if (value != null) {
                applyBorderColor(borderHashtable, ((Double) value).intValue(), konySkin);
            }
        }
    }

    /**
     * Follows applyBorderSkin with snake_case keys, but border_style is a string name. border_type
     * is still numeric, with 0 meaning a single color and 1 a gradient.
     */
    public static void applyBorderSkinFromConstants(LuaTable borderLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "borderLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            Hashtable borderHashtable = borderLuaTable.map;
            Object borderWidthObj = CommonUtil.convertToType(borderHashtable.get("border_width"), 1);
            if (borderWidthObj != null) {
                int borderWidth = ((Double) borderWidthObj).intValue();
                if (borderWidth >= 0) {
                    konySkin.setBorderWidth(borderWidth);
                    SkinConverter.changed = true;
                }
            }
            Object value = CommonUtil.convertToType(borderHashtable.get("border_style"), 2);
            if (value != null) {
                String borderStyle = ((String) value).intern();
                applyBorderStyleFromConstant(borderStyle, konySkin);
            }
            value = borderHashtable.get("corner_radius");
            if (value != null) {
                konySkin.setCornerRadius(value);
                SkinConverter.changed = true;
            }
            // border_color can hold either a color string or a gradient source, so border_type
            // must match what is actually stored there.
            value = CommonUtil.convertToType(borderHashtable.get("border_type"), 1);
            if (value != null) {
                applyBorderColorFromConstant(borderHashtable, ((Double) value).intValue(), konySkin);
            }
        }
    }

    /**
     * Applies color, family, size, style and weight in that order, each only when present. The
     * order matters because style and weight both rewrite the skin's one font style number: style
     * runs first and weight then adjusts what style left. fontStyle may be a string name or a
     * number, while fontWeight must be numeric.
     */
    public static void applyFontSkin(LuaTable fontLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processFontSkinProperty() is called ");
        if (fontLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "fontLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            Hashtable fontHashtable = fontLuaTable.map;
            Object value = fontHashtable.get("fontColor");
            if (value instanceof String) {
                applyFontColor((String) value, konySkin);
            }
            value = fontHashtable.get("fontFamily");
            if (value instanceof String) {
                applyFontFamilyValue(value, konySkin);
            }
            value = CommonUtil.convertToType(fontHashtable.get("fontSize"), 1);
            if (value != null) {
                // Size is narrowed to float with no range check, so zero or negative sizes reach
                // the skin unchanged.
                konySkin.setFontSize((float) ((Double) value).doubleValue());
                SkinConverter.changed = true;
            }
            value = fontHashtable.get("fontStyle");
            if (value != null) {
                applyFontStyleValue(value, konySkin);
            }
            value = CommonUtil.convertToType(fontHashtable.get("fontWeight"), 1);
            if (value != null) {
                applyFontWeight(((Double) value).intValue(), konySkin);
            }
        }
    }

    /**
     * Differs from applyFontSkin in two ways: font_color may be a "$" constant that is resolved
     * before parsing, and font_weight is a string. Only "bold" and "normal" change anything, and
     * any other weight string is ignored.
     */
    public static void applyFontSkinFromConstants(LuaTable fontLuaTable, KonySkin konySkin) {
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processFontSkinProperty() is called ");
        if (fontLuaTable == null) {
            konyLogger.log(0, "SkinUtil", "fontLuaTable is null ");
        } else if (konySkin == null) {
            konyLogger.log(0, "SkinUtil", "konySkin is null ");
        } else {
            Hashtable fontHashtable = fontLuaTable.map;
            Object value = fontHashtable.get("font_color");
            if (value instanceof String) {
                // A "$" name is replaced by the lookup result before parseColor sees it. If the
                // lookup throws, the original "$" string is passed on, and parseColor tries the
                // lookup once more itself.
                applyFontColor(resolveColorConstant((String) value), konySkin);
            }
            value = fontHashtable.get("font_family");
            if (value instanceof String) {
                applyFontFamilyValue(value, konySkin);
            }
            value = CommonUtil.convertToType(fontHashtable.get("font_size"), 1);
            if (value != null) {
                konySkin.setFontSize((float) ((Double) value).doubleValue());
                SkinConverter.changed = true;
            }
            value = fontHashtable.get("font_style");
            if (value != null) {
                applyFontStyleValue(value, konySkin);
            }
            value = fontHashtable.get("font_weight");
            if (value instanceof String) {
                String fontWeightString = ((String) value).intern();
                // The == test works because intern() returns the pooled instance and string
                // literals are pooled. For "bold", a current style of 2 becomes 3 and any other
                // value becomes 1, the same as code 22 in applyFontWeight.
                if (fontWeightString == "bold") {
                    if (konySkin.getFontStyle() == 2) {
                        konySkin.setFontStyle(3);
                    } else {
                        konySkin.setFontStyle(1);
                    }
                    SkinConverter.changed = true;
                } else if (fontWeightString == "normal") {
                    // "normal" replaces the typeface instead of changing the style number, unlike
                    // code 21 in applyFontWeight.
                    konySkin.setTypeface(Typeface.DEFAULT);
                    SkinConverter.changed = true;
                }
            }
        }
    }

    /**
     * Returns true only when a valid textShadowColor was parsed. Without one, the radius and
     * offset are still read but nothing is set. A missing radius defaults to 0 and each missing
     * offset to -1, so a table holding only a color gives setTextShadow(-1, -1, 0, color). Unlike
     * applyShadowSkin, no value is taken from the skin's existing shadow.
     */
    public static boolean applyTextShadowSkin(LuaTable textShadowTable, KonySkin konySkin) {
        boolean status = false;
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processTextShadowSkinProperty() is called ");
        // If either argument is null, the method returns false before reading anything.
        if (textShadowTable == null || konySkin == null) {
            konyLogger.log(0, "SkinUtil", "textShadowTable or konySkin is null ");
            return false;
        }
        Integer textShadowColor = null;
        int textShadowRadius = 0;
        int x = -1;
        int y = -1;
        Hashtable textShadowHashtable = textShadowTable.map;
        Object value = textShadowHashtable.get("textShadowColor");
        if (value instanceof String) {
            textShadowColor = parseColor((String) value);
            if (textShadowColor == null) {
                konyLogger.log(0, "SkinUtil", "invalid textShadowColor ");
            }
        }
        // The radius is truncated toward zero, so 2.9 becomes 2.
        value = CommonUtil.convertToType(textShadowHashtable.get("textShadowRadius"), 1);
        if (value != null) {
            textShadowRadius = ((Double) value).intValue();
        }
        value = textShadowHashtable.get("textShadowOffset");
        if (value instanceof LuaTable) {
            Hashtable textShadowOffsetHashtable = ((LuaTable) value).map;
            value = CommonUtil.convertToType(textShadowOffsetHashtable.get("x"), 1);
            if (value != null) {
                x = ((Double) value).intValue();
            }
            value = CommonUtil.convertToType(textShadowOffsetHashtable.get("y"), 1);
            if (value != null) {
                y = ((Double) value).intValue();
            }
        }
        if (textShadowColor != null) {
            konySkin.setTextShadow(x, y, textShadowRadius, textShadowColor);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Uses the same defaults and the same return rule as applyTextShadowSkin, but the keys are
     * flat: color, br for the radius, and x and y at the top level instead of under an offset
     * table. color may be a "$" constant.
     */
    public static boolean applyTextShadowSkinFromConstants(LuaTable textShadowTable, KonySkin konySkin) {
        boolean status = false;
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processTextShadowSkinProperty() is called ");
        if (textShadowTable == null || konySkin == null) {
            konyLogger.log(0, "SkinUtil", "textShadowTable or konySkin is null ");
            return false;
        }
        Integer textShadowColor = null;
        int textShadowRadius = 0;
        int x = -1;
        int y = -1;
        Hashtable textShadowHashtable = textShadowTable.map;
        Object value = textShadowHashtable.get("color");
        if (value instanceof String) {
            textShadowColor = parseColor(resolveColorConstant((String) value));
            if (textShadowColor == null) {
                konyLogger.log(0, "SkinUtil", "invalid textShadowColor ");
            }
        }
        value = CommonUtil.convertToType(textShadowHashtable.get("br"), 1);
        if (value != null) {
            textShadowRadius = ((Double) value).intValue();
        }
        value = CommonUtil.convertToType(textShadowHashtable.get("x"), 1);
        if (value != null) {
            x = ((Double) value).intValue();
        }
        value = CommonUtil.convertToType(textShadowHashtable.get("y"), 1);
        if (value != null) {
            y = ((Double) value).intValue();
        }
        if (textShadowColor != null) {
            konySkin.setTextShadow(x, y, textShadowRadius, textShadowColor);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Works as a partial update: color, radius or offset left out of the table are taken from the
     * skin's current shadow, if it has one. A color string that fails to parse returns false at
     * once. For example, with an existing shadow and a table holding only shadowRadius 4, the old
     * color and offsets are kept and the radius becomes 4.
     */
    public static boolean applyShadowSkin(LuaTable shadowTable, KonySkin konySkin) {
        boolean status = false;
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processShadowSkinProperty() is called ");
        if (shadowTable == null || konySkin == null) {
            konyLogger.log(0, "SkinUtil", "shadowTable or konySkin is null ");
            return false;
        }
        Integer shadowColor = null;
        int shadowRadius = 0;
        int x = -1;
        int y = -1;
        Hashtable shadowHashtable = shadowTable.map;
        KonySkin.Shadow shadow;
        Object value = shadowHashtable.get("shadowColor");
        if (value instanceof String) {
            shadowColor = parseColor((String) value);
            if (shadowColor == null) {
                konyLogger.log(0, "SkinUtil", "invalid shadowColor ");
                return false;
            }
        } else {
            // With no color in the table, an existing shadow color of -1 ends the update with
            // false.
            shadow = konySkin.shadow;
            if (shadow != null) {
                shadowColor = shadow.getColor();
                if (shadowColor == -1) {
                    return false;
                }
            }
        }
        value = CommonUtil.convertToType(shadowHashtable.get("shadowRadius"), 1);
        if (value != null) {
            shadowRadius = ((Double) value).intValue();
        } else {
            shadow = konySkin.shadow;
            if (shadow != null) {
                // The existing radius is cast to int, so any fraction is dropped.
                shadowRadius = (int) shadow.getRadius();
            }
        }
        value = shadowHashtable.get("shadowOffset");
        if (value instanceof LuaTable) {
            Hashtable shadowOffsetHashtable = ((LuaTable) value).map;
            value = CommonUtil.convertToType(shadowOffsetHashtable.get("x"), 1);
            if (value != null) {
                x = ((Double) value).intValue();
            }
            value = CommonUtil.convertToType(shadowOffsetHashtable.get("y"), 1);
            if (value != null) {
                y = ((Double) value).intValue();
            }
        } else {
            shadow = konySkin.shadow;
            if (shadow != null) {
                x = shadow.getOffsetX();
                y = konySkin.shadow.getOffsetY();
            }
        }
        // With neither a color in the table nor an existing shadow, shadowColor is still null
        // here. Nothing is set, even though the radius and offsets were worked out.
        if (shadowColor != null) {
            konySkin.setShadow(x, y, shadowRadius, shadowColor);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Unlike applyShadowSkin, this version does not fall back to the skin's current shadow. A
     * missing br gives radius 0 and a missing x or y gives -1. A color that cannot be parsed is
     * only logged, and the method then returns false at the end.
     */
    public static boolean applyShadowSkinFromConstants(LuaTable shadowTable, KonySkin konySkin) {
        boolean status = false;
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, "SkinUtil", "processShadowSkinPropertyFromConstant() is called ");
        if (shadowTable == null || konySkin == null) {
            konyLogger.log(0, "SkinUtil", "shadowTable or konySkin is null ");
            return false;
        }
        Integer shadowColor = null;
        int shadowRadius = 0;
        int x = -1;
        int y = -1;
        Hashtable shadowHashtable = shadowTable.map;
        Object value = shadowHashtable.get("color");
        if (value instanceof String) {
            shadowColor = parseColor(resolveColorConstant((String) value));
            if (shadowColor == null) {
                konyLogger.log(0, "SkinUtil", "invalid shadowColor ");
            }
        }
        value = CommonUtil.convertToType(shadowHashtable.get("br"), 1);
        if (value != null) {
            shadowRadius = ((Double) value).intValue();
        }
        value = CommonUtil.convertToType(shadowHashtable.get("x"), 1);
        if (value != null) {
            x = ((Double) value).intValue();
        }
        value = CommonUtil.convertToType(shadowHashtable.get("y"), 1);
        if (value != null) {
            y = ((Double) value).intValue();
        }
        if (shadowColor != null) {
            konySkin.setShadow(x, y, shadowRadius, shadowColor);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * On success the background becomes one solid color: the type switches to "one" whatever it
     * was before, and any background image is cleared. An invalid color returns false and leaves
     * the skin as it was.
     */
    public static boolean applySingleBackgroundColor(String value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applySingleBackgroundColor called ");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", " value or konySkin is null ");
            return false;
        }
        Integer color = parseColor(value);
        if (color == null) {
            KonyApplication.getLogger().log(2, "SkinUtil", "backgroundColor is invalid ");
            return false;
        }
        konySkin.setBackgroundColor(color);
        konySkin.setBackgroundType("one");
        konySkin.setBackgroundImage((String) null);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * topColor and bottomColor must both be valid color strings; if either is missing or fails to
     * parse, nothing changes. The direction defaults to "vg" and becomes "vs" only when style is
     * the number 10, so any other number keeps "vg". On success the type is "two" and the image is
     * cleared.
     */
    public static boolean applyTwoStepBackgroundColor(LuaTable value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyTwoStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "value or konySkin is null ");
            return false;
        }
        Integer topColor = null;
        Integer bottomColor = null;
        String twoStepGradientStyle = "vg";
        Hashtable hashtable = value.map;
        Object colorObj = hashtable.get("topColor");
        if (colorObj instanceof String) {
            topColor = parseColor((String) colorObj);
        }
        if (topColor == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "topColor is invalid ");
            return false;
        }
        colorObj = hashtable.get("bottomColor");
        if (colorObj instanceof String) {
            bottomColor = parseColor((String) colorObj);
        }
        if (bottomColor == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "bottomColor is invalid ");
            return false;
        }
        Object styleObj = hashtable.get("style");
        // style must already be a Double here, so a string style is ignored by this helper.
        if (styleObj instanceof Double) {
            if (((Double) styleObj).intValue() == 10) {
                twoStepGradientStyle = "vs";
            }
        }
        if (topColor == null || bottomColor == null) {
            return false;
        }
        konySkin.setGradientDirection(twoStepGradientStyle);
        konySkin.setTopColor(topColor);
        konySkin.setBottomColor(bottomColor);
        konySkin.setBackgroundType("two");
        konySkin.setBackgroundImage((String) null);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Reads both colors from the "color" entry. Only the first two entries are used, and fewer
     * than two leaves both at null so nothing is applied. A "style" of "vs" selects that direction,
     * and any other string is logged and keeps "vg".
     */
    public static boolean applyTwoStepBackgroundColorFromConstant(Hashtable<String, Object> value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyTwoStepBackgroundColorFromConstant is called ");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "value or konySkin is null ");
            return false;
        }
        Integer topColor = null;
        Integer bottomColor = null;
        String twoStepGradientStyle = "vg";
        int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));
        if (colors == null || colors.length < 2) {
            KonyApplication.getLogger().log(0, "SkinUtil", "color is invalid ");
        } else {
            topColor = colors[0];
            bottomColor = colors[1];
        }
        Object styleObj = value.get("style");
        if (styleObj instanceof String) {
            // Because intern() returns the pooled instance, the == test with the literal gives the
            // same answer as equals.
            if (((String) styleObj).intern() == "vs") {
                twoStepGradientStyle = "vs";
            } else {
                KonyApplication.getLogger().log(0, "SkinUtil", ((String) styleObj) + " is not supported ");
            }
        }
        if (topColor == null || bottomColor == null) {
            return false;
        }
        konySkin.setGradientDirection(twoStepGradientStyle);
        konySkin.setTopColor(topColor);
        konySkin.setBottomColor(bottomColor);
        konySkin.setBackgroundType("two");
        konySkin.setBackgroundImage((String) null);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Needs both a color array and a stop array from the same table. Colors are read first, so
     * when they are missing the method returns before the stops are read. The angle comes from
     * gradientType and defaults to 0. On success the skin becomes a linear gradient of type
     * "ms_gradient" with the image cleared.
     */
    public static boolean applyMultiStepBackgroundColor(LuaTable value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyMultiStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            return false;
        }
        int[] colors = LuaWidget.getGradientBackgroundColors(value);
        if (colors == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "colors is invalid or null ");
            return false;
        }
        float[] colorStops = LuaWidget.getGradientBackgroundColorStops(value);
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "colorStops is invalid or null ");
            return false;
        }
        int angle = getGradientAngle(value);
        konySkin.setGradientDirection("linear");
        konySkin.setGradient(null, angle, colors, colorStops);
        konySkin.setBackgroundType("ms_gradient");
        konySkin.setBackgroundImage((String) null);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Reads colors from "color" and stops from "color_stops" of a flat map, and the angle from the
     * string gradient_type. A null color or stop array returns false before the skin is touched,
     * while a missing gradient_type just gives an angle of 0.
     */
    public static boolean applyMultiStepBackgroundColorFromConstant(Hashtable<String, Object> value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyMultiStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            return false;
        }
        int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));
        if (colors == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "colors is invalid or null ");
            return false;
        }
        float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(value.get("color_stops"));
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "colorStops is invalid or null ");
            return false;
        }
        int angle = getGradientAngleFromConstant(value);
        konySkin.setGradientDirection("linear");
        konySkin.setGradient(null, angle, colors, colorStops);
        konySkin.setBackgroundType("ms_gradient");
        konySkin.setBackgroundImage((String) null);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Maps the numeric gradientType to degrees: 5 gives 0, 6 gives 90, 7 gives 180 and 8 gives
     * 270, while 9 uses the table's own "angle", truncated to int. Any other code, a missing
     * gradientType, or code 9 with no angle leaves 0. gradientType and angle are cast straight to
     * Double, so the table must hold numbers under those keys.
     */
    public static int getGradientAngle(LuaTable value) {
        int angle = 0;
        // The instanceof test also rejects null, so a null table gives 0.
        if (value instanceof LuaTable) {
            Hashtable hashtable = value.map;
            if (hashtable.containsKey("gradientType")) {
                Double gradientTypeDouble = (Double) hashtable.get("gradientType");
                switch (gradientTypeDouble.intValue()) {
                    case 5:
                        angle = 0;
                        break;
                    case 6:
                        angle = 90;
                        break;
                    case 7:
                        angle = 180;
                        break;
                    case 8:
                        angle = 270;
                        break;
                    case 9:
                        Double tableAngle = (Double) hashtable.get("angle");
                        if (tableAngle != null) {
                            angle = tableAngle.intValue();
                            break;
                        }
                        break;
                }
            }
        }
        return angle;
    }

    /**
     * String version of getGradientAngle: toTop gives 0, toRight 90, toBottom 180 and toLeft 270,
     * and custom reads "angle". Unknown names keep 0. Unlike the numeric version, the map itself
     * must not be null, and gradient_type must be a String when present.
     */
    public static int getGradientAngleFromConstant(Hashtable hashtable) {
        int angle = 0;
        if (hashtable.containsKey("gradient_type")) {
            String gradientTypeDouble = (String) hashtable.get("gradient_type");
            switch (gradientTypeDouble.intern()) {
                case "custom":
                    Double tableAngle = (Double) hashtable.get("angle");
                    if (tableAngle != null) {
                        angle = tableAngle.intValue();
                        break;
                    }
                    break;
                case "toBottom":
                    angle = 180;
                    break;
                case "toLeft":
                    angle = 270;
                    break;
                case "toRight":
                    angle = 90;
                    break;
                case "toTop":
                    angle = 0;
                    break;
            }
        }
        return angle;
    }

    /**
     * Turns border style codes 14, 15, 16 and 17 into plain, rc, cr and custom. Any other code is
     * logged and returns false with the skin unchanged.
     */
    public static boolean applyBorderStyle2(int borderStyle, KonySkin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, "SkinUtil", "applyBorderStyle() is called");
        if (konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "konySkin is null");
            return false;
        }
        String borderStyleString = null;
        switch (borderStyle) {
            case 14:
                borderStyleString = "plain";
                break;
            case 15:
                borderStyleString = "rc";
                break;
            case 16:
                borderStyleString = "cr";
                break;
            case 17:
                borderStyleString = "custom";
                break;
            default:
                KonyApplication.getLogger().log(2, "SkinUtil", "entered borderStyle switch default case ");
                break;
        }
        if (borderStyleString != null) {
            konySkin.setBorderStyle(borderStyleString);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Checks a style name by mapping it to an index and back: plain 0, rc 1, cr 2, custom 3,
     * anything else -1. Only these four names reach setBorderStyle, the same set that
     * applyBorderStyle2 produces. borderStyle must not be null, since a switch on a null String
     * throws.
     */
    public static boolean applyBorderStyleFromConstant(String borderStyle, KonySkin konySkin) {
        boolean status = false;
        KonyLogger2 konyLogger = KonyApplication.getLogger();
        int i = 0;
        konyLogger.log(0, "SkinUtil", "applyBorderStyle() is called");
        if (konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "konySkin is null");
            return false;
        }
        String borderStyleString = null;
        switch (borderStyle) {
            case "cr":
                i = 2;
                break;
            case "custom":
                i = 3;
                break;
            // plain leaves i at its starting value of 0.
            case "plain":
                break;
            case "rc":
                i = 1;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                borderStyleString = "plain";
                break;
            case 1:
                borderStyleString = "rc";
                break;
            case 2:
                borderStyleString = "cr";
                break;
            case 3:
                borderStyleString = "custom";
                break;
            default:
                KonyApplication.getLogger().log(2, "SkinUtil", "entered borderStyle switch default case ");
                break;
        }
        if (borderStyleString != null) {
            konySkin.setBorderStyle(borderStyleString);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Sends numeric border type 12 to a single color and 13 to a gradient table, and only logs any
     * other code. konySkin is not checked here, but both helpers it calls check it for null.
     */
    public static void applyBorderColor(Hashtable borderHashtable, int borderType, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyBorderColor is called");
        switch (borderType) {
            case 12:
                Object value = borderHashtable.get("borderColor");
                if (value instanceof String) {
                    applySingleBorderColor((String) value, konySkin);
                    return;
                } else {
                    KonyApplication.getLogger().log(0, "SkinUtil", "borderColor is null or invalid ");
                    return;
                }
            case 13:
                value = borderHashtable.get("borderColorGradient");
                if (value instanceof LuaTable) {
                    applyGradientBorderColor((LuaTable) value, konySkin);
                    return;
                } else {
                    KonyApplication.getLogger().log(0, "SkinUtil", "borderGradient is null or invalid ");
                    return;
                }
            default:
                KonyApplication.getLogger().log(0, "SkinUtil", "entered switch default case ");
                return;
        }
    }

    /**
     * Type 0 treats border_color as a color string and resolves a "$" name first. Type 1 treats it
     * as a gradient source: a nested table is used as is, and a "$" constant may resolve either to
     * a table or to a JSON object whose entries replace the border map. Otherwise the border map
     * itself is read, with flat color and color_stops keys.
     */
    public static void applyBorderColorFromConstant(Hashtable borderHashtable, int borderType, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyBorderColor is called");
        switch (borderType) {
            case 0:
                Object value = borderHashtable.get("border_color");
                if (value instanceof String) {
                    applySingleBorderColor(resolveColorConstant((String) value), konySkin);
                    return;
                } else {
                    KonyApplication.getLogger().log(0, "SkinUtil", "borderColor is null or invalid ");
                    return;
                }
            case 1:
                LuaTable colorTable = null;
                Object value2 = borderHashtable.get("border_color");
                if (value2 instanceof LuaTable) {
                    colorTable = (LuaTable) value2;
                } else if (value2 != null && value2.toString().startsWith("$")) {
                    value2 = resolveColorConstantValue(value2.toString());
                    if (value2 instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) value2;
                        // This empties the caller's border table map in place. Width, style and
                        // corner radius were applied before this call, so their effect on the skin
                        // stays.
                        borderHashtable.clear();
                        Iterator<String> keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next().intern();
                            try {
                                borderHashtable.put(key, jsonObj.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (value2 instanceof LuaTable) {
                        colorTable = (LuaTable) value2;
                    }
                }
                // After a JSON copy, colorTable is still null and the refilled border map is read.
                // For example, a JSON object with color and color_stops keys becomes the gradient
                // source.
                applyGradientBorderColorFromConstant(colorTable != null ? colorTable.map : borderHashtable, konySkin);
                return;
            default:
                KonyApplication.getLogger().log(0, "SkinUtil", "entered switch default case ");
                return;
        }
    }

    /**
     * Sets only the border color and leaves the skin's border type alone. A color that cannot be
     * parsed is logged and skipped.
     */
    public static void applySingleBorderColor(String borderColor, KonySkin konySkin) {
        KonyApplication.getLogger().log(2, "TAG", "applySingleBorderColor is called");
        if (borderColor == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "borderColor or konySkin is null");
            return;
        }
        Integer color = parseColor(borderColor);
        if (color == null) {
            KonyApplication.getLogger().log(2, "TAG", "borderColor is invalid");
            return;
        }
        konySkin.setBorderColor(color);
        SkinConverter.changed = true;
    }

    /**
     * Uses the same color, stop and angle readers as the multi-step background, but applies the
     * result as a border gradient. If either array is missing the method does nothing, and with no
     * return value there is nothing to signal that.
     */
    public static void applyGradientBorderColor(LuaTable value, KonySkin konySkin) {
        KonyApplication.getLogger().log(2, "TAG", "applyGradientBorderColor is called");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "value or konySkin is null");
            return;
        }
        int[] colors = LuaWidget.getGradientBackgroundColors(value);
        float[] colorStops = LuaWidget.getGradientBackgroundColorStops(value);
        if (colors != null && colorStops != null) {
            konySkin.setBorderGradient(null, getGradientAngle(value), colors, colorStops);
            SkinConverter.changed = true;
        }
    }

    /**
     * Flat-map version that reads color, color_stops and gradient_type. It likewise does nothing
     * when either array is null.
     */
    public static void applyGradientBorderColorFromConstant(Hashtable value, KonySkin konySkin) {
        KonyApplication.getLogger().log(2, "TAG", "applyGradientBorderColor is called");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "value or konySkin is null");
            return;
        }
        int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));
        float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(value.get("color_stops"));
        if (colors != null && colorStops != null) {
            konySkin.setBorderGradient(null, getGradientAngleFromConstant(value), colors, colorStops);
            SkinConverter.changed = true;
        }
    }

    /**
     * Handles three codes and clears underline first, so every call on a non-null skin removes
     * underline, even one with an unknown code. Code 18 keeps a style of 1, turns 3 into 1, and
     * turns anything else into 0. Code 19 keeps 3, turns 1 into 3, and turns anything else into 2.
     * Code 20 turns underline back on without touching the style number. For example, style 1 with
     * code 19 becomes 3. Only these three codes return true.
     */
    public static boolean applyFontStyle(int fontStyle, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyFontStyle is called  ");
        boolean status = false;
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", "konySkin is null ");
            return false;
        }
        konySkin.setUnderline(false);
        if (fontStyle == 18) {
            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(1);
            } else if (konySkin.getFontStyle() != 1) {
                konySkin.setFontStyle(0);
            }
            SkinConverter.changed = true;
            status = true;
        } else if (fontStyle == 19) {
            if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(3);
            } else if (konySkin.getFontStyle() != 3) {
                konySkin.setFontStyle(2);
            }
            SkinConverter.changed = true;
            status = true;
        } else if (fontStyle == 20) {
            konySkin.setUnderline(true);
            SkinConverter.changed = true;
            status = true;
        }
        return status;
    }

    /**
     * Code 21 turns 3 into 2 and 1 into 0, and leaves 0 and 2 alone. Code 22 turns 2 into 3 and
     * anything else into 1. Any other code returns false and changes nothing. For example, if
     * applyFontStyle code 19 left 2, weight 22 then gives 3.
     */
    public static boolean applyFontWeight(int fontWeight, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyFontWeight is called  ");
        boolean status = true;
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", " konySkin is null ");
            return false;
        }
        if (fontWeight == 21) {
            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(2);
            } else if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(0);
            }
            SkinConverter.changed = true;

        } else if (fontWeight == 22) {
            if (konySkin.getFontStyle() == 2) {
                konySkin.setFontStyle(3);
            } else {
                konySkin.setFontStyle(1);
            }
            SkinConverter.changed = true;

        } else {
            status = false;

        }
        return status;

    }

    /**
     * A null value returns false without logging. An invalid color is logged and leaves the font
     * color unchanged.
     */
    public static boolean applyFontColor(String value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyFontColor is called  ");
        if (value == null) {
            return false;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, "SkinUtil", " konySkin is null ");
            return false;
        }
        Integer color = parseColor(value);
        if (color == null) {
            KonyApplication.getLogger().log(2, "SkinUtil", "fontColor is invalid");
            return false;
        }
        konySkin.setFontColor(color);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Returns true and sets the change flag as soon as both arguments are non-null, whatever
     * ColorParser.applyFontFamily does with the name.
     */
    public static boolean applyFontFamily(String value, KonySkin konySkin) {
        KonyApplication.getLogger().log(0, "SkinUtil", "applyFontFamily is called  ");
        if (value == null) {
            return false;
        }
        if (konySkin == null) {
            return false;
        }
        ColorParser.applyFontFamily(value, konySkin);
        SkinConverter.changed = true;
        return true;
    }

    /**
     * Removes one leading "$" if present and looks the name up with the given constant type; a
     * name without "$" is looked up as it is. A null input gives null, and so does any exception,
     * which is also logged.
     */
    public static JSONObject getColorConstant(String colorString, String constantType) {
        JSONObject constantValue = null;
        if (colorString != null) {
            JSONObject constantValue2;
            try {
                if (colorString.startsWith("$")) {
                    colorString = colorString.substring(1, colorString.length());
                    constantValue2 = SkinConverter.lookupConstant(colorString, constantType);
                } else {
                    constantValue2 = SkinConverter.lookupConstant(colorString, constantType);
                }
                constantValue = constantValue2;
            } catch (Exception ex) {
                KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + ex.toString());
            }
        }
        return constantValue;
    }

    // A leading "$" marks a named constant that is looked up before parsing.
    public static Integer parseColor(String colorString) {
        Integer color = null;
        if (colorString != null) {
            try {
                // A constant that cannot be resolved gives null. null is the invalid-color marker
                // every caller checks for.
                if (colorString.startsWith("$")) {
                    String temp = colorString.substring(1, colorString.length());
                    // Only one level of lookup is done. The looked-up string is parsed as given,
                    // even if it also starts with "$".
                    colorString = SkinConverter.lookupColor(temp);
                    if (colorString == null) {
                        return null;
                    }
                }
                // Any parse exception is logged and leaves the result at null.
                color = ColorParser.toColorInt(colorString);
            } catch (Exception ex) {
                KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + ex.toString());
            }
        }
        return color;
    }

    /**
     * Returns the input unchanged unless it starts with "$". In that case it returns lookupColor's
     * result for the name without "$", which may be null. If the lookup throws, the original "$"
     * string is returned.
     */
    public static String resolveColorConstant(String colorString) {
        try {
            if (colorString != null && colorString.startsWith("$")) {
                colorString = SkinConverter.lookupColor(colorString.substring(1, colorString.length()));
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + ex.toString());
        }
        return colorString;
    }

    /**
     * Unlike resolveColorConstant, a string without "$" gives null instead of itself. The raw
     * looked-up object is returned, and callers then test whether it is a JSONObject or a
     * LuaTable.
     */
    public static Object resolveColorConstantValue(String colorString) {
        try {
            if (colorString != null && colorString.startsWith("$")) {
                return SkinConverter.lookupValue(colorString.substring(1, colorString.length()));
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + ex.toString());
        }
        return null;
    }

    /**
     * Returns null for null input, the lookup result for a "$" name, and the input itself for
     * anything else.
     */
    public static String resolveFontStyleConstant(String fontStyleConstant) {
        String fontStyle = null;
        if (fontStyleConstant != null) {
            if (fontStyleConstant.startsWith("$")) {
                fontStyle = SkinConverter.lookupFontStyle(fontStyleConstant.substring(1));
            } else {
                fontStyle = fontStyleConstant;
            }
        }
        return fontStyle;
    }

    /**
     * Turns a style given either as a name or as a number into the codes applyFontStyle takes:
     * italic 19, none 18, underline 20. A name may be a "$" constant. An unknown name, or a value
     * that convertToType turns into null, maps to -1 and nothing is applied, not even the
     * underline reset in applyFontStyle. Numbers are truncated and passed through, so 19.0 acts
     * like "italic".
     */
    public static boolean applyFontStyleValue(Object value, KonySkin konySkin) {
        int fontStyle;
        boolean status = false;
        if (value instanceof String) {
            String fontStyleValue = resolveFontStyleConstant((String) value);
            if (fontStyleValue == null) {
                fontStyle = -1;
            } else {
                switch (fontStyleValue.intern()) {
                    case "italic":
                        fontStyle = 19;
                        break;
                    case "none":
                        fontStyle = 18;
                        break;
                    case "underline":
                        fontStyle = 20;
                        break;
                    default:
                        fontStyle = -1;
                        break;
                }
            }
        } else {
            // A non-string value is converted with type 1 and cast to Double, the same numeric
            // path used for other keys in this class.
            Double fontStyleValue2 = (Double) CommonUtil.convertToType(value, 1);
            if (fontStyleValue2 != null) {
                fontStyle = fontStyleValue2.intValue();
            } else {
                fontStyle = -1;
            }
        }
        if (fontStyle != -1) {
            status = applyFontStyle(fontStyle, konySkin);
        }
        return status;
    }

    /**
     * A "$" name is looked up without the "$" and any other string is returned as it is. A lookup
     * that finds nothing passes null on to applyFontFamily, which then returns false.
     */
    public static String resolveFontFamily(String fontFamilyValue) {
        if (fontFamilyValue == null) {
            return null;
        }
        String fontFamily;
        if (fontFamilyValue.startsWith("$")) {
            fontFamily = SkinConverter.lookupFontFamily(fontFamilyValue.substring(1));
        } else {
            fontFamily = fontFamilyValue;
        }
        return fontFamily;
    }

    /**
     * Only String values are accepted, and any other type returns false without touching the skin.
     */
    public static boolean applyFontFamilyValue(Object value, KonySkin konySkin) {
        if (value instanceof String) {
            return applyFontFamily(resolveFontFamily((String) value), konySkin);
        }
        return false;
    }
}
