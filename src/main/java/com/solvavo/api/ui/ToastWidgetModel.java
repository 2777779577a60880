/*
 * Holds the settings of a platform toast, read from a script table, and shows the toast either as
 * plain text or as a cloned template layout. The constructor and setTable both copy each known
 * property into the underlying table and into a typed field. show() takes the template path when a
 * LuaContainer template is stored and an activity context exists; otherwise it shows text.
 * Template widget ids are collected again whenever the template changes, and applyValuesToWidgets
 * uses them with widgetDataMap to fill a fresh clone. The x and y offsets are recomputed from
 * alignConfig against the current screen size on every show.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

public class ToastWidgetModel extends LuaWidget {
    public final String defaultText = "";
    public final int defaultOffsetX = 0;
    public final int defaultOffsetY = 0;
    public final int defaultGravity = 17;
    public final int defaultPaddingX = 0;
    public final int defaultPaddingY = 0;
    public final int defaultDirection = 1;
    /**
     * Set by getCurrentDisplayConfigValues to the screen height minus the status bar height; the
     * template path passes it to a KonyFlexLayout root.
     */
    public int parentHeight = 0;
    public int parentWidth = 0;
    public static final String ATTR_TOAST_AUTOMATION_PROP = "automationProperty";
    public static final String ATTR_TOAST_TEXT = "text";
    public static final String ATTR_TOAST_DURATION = "duration";
    public static final String ATTR_TOAST_ALIGN_CONFIG = "alignConfig";
    public static final String ATTR_TOAST_GRAVITY = "gravity";
    public static final String ATTR_TOAST_X = "x";
    public static final String ATTR_TOAST_Y = "y";
    public static final String ATTR_TOAST_TEMPLATE = "template";
    public static final String ATTR_TOAST_WIDGET_DATA_MAP = "widgetDataMap";
    public static final String ATTR_TOAST_WIDGET_DATA = "data";
    public static final String ATTR_TOAST_SHOW_ONLY_IN_FOREGROUND = "showOnlyInForeground";
    public String text = "";
    /**
     * Holds Toast.LENGTH_LONG only when the script value converts to exactly 1.0; every other
     * number gives Toast.LENGTH_SHORT.
     */
    public int duration = 0;
    public int gravity = defaultGravity;
    public int offsetX = defaultOffsetX;
    public int offsetY = defaultOffsetY;
    public boolean showOnlyInForeground = false;
    public LuaTable widgetDataMap = null;
    public LuaContainer templateContainer = null;
    public LuaTable data = null;
    /**
     * Created lazily by collectWidgetIds; insertion order is kept and duplicate ids collapse into
     * one entry.
     */
    private LinkedHashSet<String> widgetIds = null;
    /**
     * Scratch slot reused by the constructor and getCurrentDisplayConfigValues; it holds only the
     * last value read.
     */
    public Object tempValue = null;
    public String automationProperty = null;
    public KonyToast toast;

    public ToastWidgetModel(LuaTable config) {
        super(0, config != null ? config.map.size() : 0, 1.0F, true);
        // A property is stored and parsed only when present, so absent keys keep the field
        // defaults declared above.
        if ((tempValue = config.getTable(ATTR_TOAST_TEXT)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_TEXT, tempValue);
            text = CommonUtil.getConvertedParamValueOrDefaultValue(tempValue, 2, "").toString();
        }

        if ((tempValue = config.getTable(ATTR_TOAST_DURATION)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_DURATION, tempValue);
            tempValue = CommonUtil.getConvertedParamValueOrDefaultValue(tempValue, 1, 0);
            // For example, duration 1 gives LENGTH_LONG, while 0, 2 or a value that fails
            // conversion (default 0) gives LENGTH_SHORT.
            duration = ((Double) tempValue) == 1.0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }

        // Only gravity is read here; x and y are turned into pixels later, at show time, because
        // they depend on the screen size then.
        if ((tempValue = config.getTable(ATTR_TOAST_ALIGN_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_ALIGN_CONFIG, tempValue);
            if (tempValue instanceof LuaTable) {
                Object alignProperties = tempValue;
                gravity = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(((LuaTable) alignProperties).getTable(ATTR_TOAST_GRAVITY), 1, (double)
                        defaultGravity)).intValue();
            } else {
                gravity = defaultGravity;
                offsetX = 0;
                offsetY = 0;
            }
        }

        // A template given by name is resolved first, so the table stores the resolved object and
        // not the string.
        if ((tempValue = config.getTable(ATTR_TOAST_TEMPLATE)) != LuaNil.nil) {
            if (tempValue instanceof String) {
                tempValue = KonyMVCUtils.getTemplate(tempValue);
            }
            super.setTable(ATTR_TOAST_TEMPLATE, tempValue);
            // templateContainer is still null here, so nothing is removed from the VM scope before
            // the new template is registered.
            setTemplateContainer(tempValue, templateContainer);
        }

        if ((tempValue = config.getTable(ATTR_TOAST_WIDGET_DATA_MAP)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_WIDGET_DATA_MAP, tempValue);
            widgetDataMap = (LuaTable) tempValue;
        }

        if ((tempValue = config.getTable(ATTR_TOAST_WIDGET_DATA)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_WIDGET_DATA, tempValue);
            data = (LuaTable) tempValue;
        }

        // If getStrictBooleanValue yields null, the field keeps its previous value, false on
        // construction.
        if ((tempValue = config.getTable(ATTR_TOAST_SHOW_ONLY_IN_FOREGROUND)) != LuaNil.nil) {
            super.setTable(ATTR_TOAST_SHOW_ONLY_IN_FOREGROUND, tempValue);
            tempValue = CommonUtil.getStrictBooleanValue(tempValue);
            if (tempValue != null) {
                showOnlyInForeground = (Boolean) tempValue;
            }
        }

        // One KonyToast is created per model and reused by every later show call.
        toast = new KonyToast(KonyMain.getAppContext());

    }

    /** A copy built by the constructor from this toast's properties. */
    @Override
    public LuaWidget createClone() {
        return cloneAs(new ToastWidgetModel(this));
    }

    /**
     * Ignores values that are not containers. It returns early for the same instance so the
     * template is not registered twice. Otherwise it removes the old template from the VM parent
     * scope, recollects ids from the new one and then adds it. templateContainer is assigned
     * before the ids are collected.
     */
    private void setTemplateContainer(Object template, LuaContainer currTemplate) {
        if (template instanceof LuaContainer) {
            LuaContainer newContainer = (LuaContainer) template;
            if (newContainer == currTemplate)
                return;

            if (currTemplate != null) {
                KonyMain.getVM().removeFromParentScope(this, currTemplate);
            }
            templateContainer = newContainer;
            if (widgetIds != null)
                widgetIds.clear();
            collectWidgetIds(templateContainer);
            KonyMain.getVM().addToParentScope(this, templateContainer);
        }
    }

    /**
     * Adds to widgetIds every id in the container tree, children before their
     * parent, in insertion order; a null container adds nothing.
     */
    private void collectWidgetIds(LuaContainer container) {
        if (widgetIds == null)
            widgetIds = new LinkedHashSet<>();
        if (container == null)
            return;
        String id;
        ArrayList<LuaWidget> children = container.childwidgets;
        final int size = container.childwidgets.size();
        for (int i = 0; i < size; ++i) {
            LuaWidget currentWidget = children.get(i);
            if (currentWidget instanceof LuaContainer) {
                collectWidgetIds((LuaContainer) currentWidget);
            }
            currentWidget.setSegUIWidgetType();
            id = currentWidget.getTable(ATTR_WIDGET_ID).toString();
            widgetIds.add(id);
        }
        // The container's own id is added after all of its descendants; a flex holding lbl1 and
        // img1 yields lbl1, img1, then the flex id.
        id = container.getTable(ATTR_WIDGET_ID).toString();
        widgetIds.add(id);
    }

    /**
     * Copies every entry of annotation into dst with key remapping: visible and isVisible both go
     * to isVisible, an i18n key is resolved to a localized string stored under the label property,
     * and JSNull becomes null. The == tests rely on the key being interned before comparison.
     */
    private void copyLocalizedProperties(LuaTable dst, LuaTable annotation) {
        String prop;
        Object value;
        Enumeration<?> enumeration = annotation.map.keys();

        while (enumeration.hasMoreElements()) {
            prop = ((String) enumeration.nextElement()).intern();
            if (prop == ATTR_WIDGET_VISIBLE || prop == ATTR_WIDGET_ISVISIBLE) {
                value = annotation.getTable(prop);
                prop = ATTR_WIDGET_ISVISIBLE;
            } else if (prop == ATTR_WIDGET_ENABLE) {
                prop = ATTR_WIDGET_ENABLE;
                value = annotation.getTable(ATTR_WIDGET_ENABLE);
            }  else if (prop == ATTR_WIDGET_Label_I18NKEY) {
                value = KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[]{annotation.getTable(prop)});
                prop = ATTR_WIDGET_LABEL;

            } else {
                value = annotation.getTable(prop);
                if (value == JSNull.jsNull)
                    value = null;
            }
            dst.setTable(prop, value);
        }
    }

    /**
     * Walks widgetIds, looks up each id in the cloned container and handles only Label, RichText,
     * Button, Image and Image2 widgets. widgetDataMap maps a widget id to a key in dataToSet. For
     * example, map {lbl1:"title"} with data {title:"Hi"} sets lbl1's default property to "Hi" and
     * shows it. With data {}, lbl1 is hidden.
     */
    private void applyValuesToWidgets(LuaContainer templatateContainer, Hashtable dataToSet) {
        Hashtable scopeMap;
        Object id = null;
        String propertyKey = null;
        if (widgetDataMap != null) {
            scopeMap = widgetDataMap.map;
            for (String key : widgetIds) {
                Object element = templatateContainer.getTable((key));

                if (element == null || element == LuaNil.nil || !(element instanceof LuaWidget)) {
                    continue;
                }
                LuaWidget currentWidget = (LuaWidget) element;
                String elementType = currentWidget.getType().intern();
                if (elementType == "Label" || elementType == "RichText" || elementType == "Button" || elementType == "Image" || elementType == "Image2") {
                    id = scopeMap.get(key);
                    if (id != null) {
                        Object data = dataToSet.get(id);
                        // Missing data hides a non-container widget rather than leaving stale
                        // template content visible.
                        if (data == null || data == LuaNil.nil) {
                            data = new LuaTable();
                            if (currentWidget instanceof LuaContainer) {
                                continue;
                            }
                            currentWidget.setVisibility(false);
                            continue;
                        }
                        // A table value is spread over several properties; any other value goes to
                        // the widget's single default property.
                        if (data instanceof LuaTable) {
                            copyLocalizedProperties(currentWidget, (LuaTable) data);
                        } else {
                            propertyKey = currentWidget.getWidgetDefaultProperty();
                            currentWidget.setTable(propertyKey, data);
                        }
                        // Widgets that are hidden keep their visibility
                        if ((boolean) currentWidget.getTable(ATTR_WIDGET_ISVISIBLE)) {
                            // Input widgets stay visible even with empty data
                            if (data.equals("") && !currentWidget.isInputWidget()) {
                                currentWidget.setVisibility(false);
                            } else {
                                currentWidget.setVisibility(true);
                            }
                        }

                    }
                }

            }
        }
        // The root container's data is looked up directly by its own id in dataToSet, without
        // going through widgetDataMap.
        Object value = dataToSet.get((String) templatateContainer.getTable(ATTR_WIDGET_ID));
        if (value instanceof LuaTable) {
            copyLocalizedProperties(templatateContainer, (LuaTable) value);
        }

    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1920-pixel-high display with a 63-pixel status bar gives 1857.
        return displayMetrics.heightPixels - KonyMain.statusbarHeight;
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public String getType() {
        return "Toast";
    }

    /**
     * A toast has no view in the widget hierarchy, so these overrides return zero or null and
     * their setters do nothing.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public void setVisibility(boolean visible) {

    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public void setFocus() {

    }

    @Override
    public void setEnabled(boolean enable) {

    }

    @Override
    public void setFontColor(Object[] args) {

    }

    @Override
    public Object getProperty(String propName) {
        return null;
    }

    @Override
    public LuaWidget getParent() {
        return null;
    }

    @Override
    public LuaWidget getChildWidget(String tempScope) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public View getWidget() {
        return null;
    }

    @Override
    public void setWeight() {

    }

    @Override
    public void handleOrientationChange(int isPortrait) {

    }

    /**
     * Each call clones the stored template, so the data applied here never alters the template
     * kept in the table. Only a KonyFlexLayout root is marked as a template and given parentHeight
     * before being handed to the toast.
     */
    private void showTemplateToast(Object template, int duration, LuaTable data2) {
        getCurrentDisplayConfigValues();
        int templateDuration = duration;
        LuaTable dataToSet = data2;
        LuaContainer template_container = ((LuaContainer) template);
        LuaWidget widget = template_container.createClone(null);
        if(dataToSet!= null)
            applyValuesToWidgets((LuaContainer) widget, dataToSet.map);
        View view = widget.getWidget();
        if(view instanceof KonyFlexLayout) {
            ((KonyFlexLayout)view).setAsTemplate(true);
            ((KonyFlexLayout)view).setParentHeight(parentHeight);
        }
        // The automation string concatenates the template's string form with the duration,
        // gravity, offsets and foreground flag, in that order.
        automationProperty = template.toString() + templateDuration + gravity + offsetX + offsetY + showOnlyInForeground;
        super.setTable(ATTR_TOAST_AUTOMATION_PROP, automationProperty);
        toast.setToastViewandDuration(view, templateDuration);
        toast.setPosition(gravity, offsetX, offsetY);
        toast.showToast();
    }

    private void showTextToast(boolean checkEmptyString, int duration, String text) {
        // When checkEmptyString is set, text that is empty or only whitespace shows nothing; show
        // always passes true.
        boolean oknoerror = !(checkEmptyString && text.trim().isEmpty());
        if (oknoerror) {
            getCurrentDisplayConfigValues();
            // For example, text "Hi", duration 0, gravity 17, offsets 0 and 0, and flag false give
            // "Hi01700false".
            automationProperty = text + duration + gravity + offsetX + offsetY + showOnlyInForeground;
            super.setTable(ATTR_TOAST_AUTOMATION_PROP, automationProperty);
            toast.setTextandDuration(text, duration);
            // Position is skipped only when both the target SDK and the device API level are above
            // 29.
            boolean canSetPosition = ((KonyMain.targetSDKVersion <= 29) || (Build.VERSION.SDK_INT <= 29));
            if (canSetPosition) {
                toast.setPosition(gravity, offsetX, offsetY);
            }
            toast.showToast();
        }
    }


    /**
     * The raw value is stored first, then the matching typed field is updated, so getTable returns
     * what the script set and not the parsed form.
     */
    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        String property = ((String) key).intern();
        if (property == ATTR_TOAST_TEXT) {
            text = CommonUtil.getConvertedParamValueOrDefaultValue(value, 2, defaultText).toString();
        } else if (property == ATTR_TOAST_DURATION) {
            value = CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, 0);
            duration = ((Double) value) == 1.0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        } else if (property == ATTR_TOAST_ALIGN_CONFIG) {
            // The defaults are reset before parsing, so a non-table alignConfig reverts gravity
            // and the offsets to their defaults.
            gravity = defaultGravity;
            offsetX = defaultOffsetX;
            offsetY = defaultOffsetY;
            if (value != LuaNil.nil && value instanceof LuaTable) {
                value = CommonUtil.getConvertedParamValueOrDefaultValue(((LuaTable) value).getTable(ATTR_TOAST_GRAVITY), 1, (double)
                        defaultGravity);
                gravity = ((Double) value).intValue();
            }
        } else if (property == ATTR_TOAST_TEMPLATE) {
            if (value instanceof String) {
                value = KonyMVCUtils.getTemplate(value);
            }
            setTemplateContainer(value, templateContainer);
        } else if (property == ATTR_TOAST_WIDGET_DATA_MAP) {
            // widgetDataMap is cleared by null or nil, but data is cleared only by nil.
            if (value == null || value == LuaNil.nil) {
                widgetDataMap = null;
            } else {
                widgetDataMap = (LuaTable) value;
            }
        } else if (property == ATTR_TOAST_WIDGET_DATA) {
            if (value == LuaNil.nil) {
                data = null;
            } else {
                data = (LuaTable) value;
            }
        } else if (property == ATTR_TOAST_SHOW_ONLY_IN_FOREGROUND) {
            value = CommonUtil.getStrictBooleanValue(value);
            if (value != null) {
                showOnlyInForeground = (Boolean) value;
            }
        }
    }

    /**
     * Converts alignConfig x and y into pixels relative to the current screen width and height,
     * using 100 as the reference when a size is -1. Without an activity context, both offsets fall
     * back to 0.
     */
    public void getCurrentDisplayConfigValues() {
        if(KonyMain.getActContext()!=null) {
            parentWidth = getScreenWidth();
            parentHeight = getScreenHeight();
            if ((tempValue = super.getTable(ATTR_TOAST_ALIGN_CONFIG)) != LuaNil.nil && tempValue instanceof LuaTable) {
                long xPos = KonyFlexLayout.UnitSize.makeUnitSize(((LuaTable) tempValue).getTable(ATTR_TOAST_X));
                offsetX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(xPos, KonyFlexLayout.UnitSize.PIXEL, parentWidth == -1 ? 100 : parentWidth);
                long yPos = KonyFlexLayout.UnitSize.makeUnitSize(((LuaTable) tempValue).getTable(ATTR_TOAST_Y));
                offsetY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(yPos, KonyFlexLayout.UnitSize.PIXEL, parentHeight == -1 ? 100 : parentHeight);
            }
        }else{
            offsetX = 0;
            offsetY = 0;
        }
    }

    /**
     * When showOnlyInForeground is set and activityState is not 1, nothing is shown. Otherwise a
     * stored LuaContainer template is used if an activity context exists, and the text path is
     * used in every other case.
     */
    public void show() {
        boolean oknoerror = !(showOnlyInForeground && KonyMain.activityState != 1);
        if (oknoerror) {
            if(KonyMain.getActContext() != null) {
                Object template = super.getTable(ATTR_TOAST_TEMPLATE);
                if (template instanceof LuaContainer) {
                    showTemplateToast(template, duration, data);
                    return;
                }
            }
            showTextToast(true, duration, text);
        }
    }
}
