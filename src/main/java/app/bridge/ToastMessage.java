/*
 * Builds a toast from a config table and shows it either as plain text or as a clone of a
 * container template filled with row data. Each property is stored in the widget's own table and
 * mirrored into a Java field, first by the constructor and later by setTable. At show time, show()
 * checks the foreground state, updateOffsets resolves the alignConfig x and y values against the
 * current screen size, and ToastDisplayer receives the text or view, gravity and offsets before
 * display. Template data flows through widgetDataMap, which maps template widget ids to keys in
 * data; collectWidgetIds gathers those ids whenever the template changes.
 */
package app.bridge;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * Toast widget that shows either a plain text toast or a toast built from a container template.
 */
public class ToastMessage extends LuaWidget {

    /**
     * Refreshed by updateOffsets on each show; screenHeight also fixes the height of a template
     * toast's root FlexLayout.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    /**
     * Mirrors the "text" table entry as a string, with an empty string when the value cannot be
     * converted.
     */
    String text = "";

    // 17 is Gravity.CENTER (0x01 | 0x10)
    int durationLong = 0;
    int gravity = 17;
    /**
     * Pixel offsets resolved from the alignConfig x and y values in updateOffsets; both fall back
     * to 0 when there is no activity context.
     */
    int xOffset = 0;
    int yOffset = 0;

    /**
     * When true, show() displays nothing unless KonyMain.activityState is 1.
     */
    boolean showOnlyInForeground = false;

    /**
     * Maps template widget ids to keys in data; applyWidgetData fills child widgets only while
     * this is non-null.
     */
    LuaTable widgetDataMap= null;
    LuaContainer template = null;
    LuaTable data = null;

    /**
     * Ids of the widgets in the current template tree plus the template's own id; the
     * LinkedHashSet keeps insertion order and drops repeated ids.
     */
    private LinkedHashSet<String> templateWidgetIds = null;

    ToastDisplayer toastDisplayer;

    /**
     * A temporary shared by the constructor and updateOffsets; its value between calls carries no
     * meaning.
     */
    Object scratchValue = null;

    String automationProperty = null;

    public ToastMessage(LuaTable basicConfig) {
        // The second argument sizes the superclass table from the number of config entries, or 0
        // for a null config.
        super(0,basicConfig!=null ? basicConfig.map.size() : 0, 1, true);


        // Each key is copied into the table only when present, so an absent key leaves the field
        // at its declared default.
        scratchValue = basicConfig.getTable("text");
        if (scratchValue != LuaNil.nil) {
            super.setTable("text", scratchValue);
            text = CommonUtil.getConvertedParamValueOrDefaultValue(scratchValue, 2, "").toString();
        }

        scratchValue = basicConfig.getTable("duration");

        if (scratchValue != LuaNil.nil) {

            super.setTable("duration", scratchValue);
            scratchValue = CommonUtil.getConvertedParamValueOrDefaultValue(scratchValue,1,0);
            // Only a numeric value of exactly 1 selects the long duration; 0, 2 or 1.5 all give 0.
            durationLong = ((Double) scratchValue).doubleValue() == 1 ? 1 : 0;
        }

        scratchValue = basicConfig.getTable("alignConfig");
        if (scratchValue != LuaNil.nil) {
            super.setTable("alignConfig", scratchValue);
            if (scratchValue instanceof LuaTable) {
                // Gravity defaults to 17.0 when missing or not numeric; offsets are not read here
                // but resolved by updateOffsets at show time.
                gravity = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(((LuaTable) scratchValue).getTable("gravity"), 1, 17.0)).intValue();
            } else {
                //add default alignConfig data here
                gravity = 17;
                xOffset = 0;
                yOffset = 0;
            }
        }

        scratchValue = basicConfig.getTable("template");
        if (scratchValue != LuaNil.nil) {
            /* create ContainerWidget from Widget factory if template is of type String */
            if(scratchValue instanceof String) {
                scratchValue = WidgetFactory.createWidget(scratchValue);
            }
            // store the template in the widget's table
            super.setTable("template", scratchValue);
            // The template field is still null during construction, so no earlier template is
            // removed from the VM scope.
            setTemplate(scratchValue, template);
        }

        scratchValue = basicConfig.getTable("widgetDataMap");
        if(scratchValue != LuaNil.nil){
            super.setTable("widgetDataMap", scratchValue);
            // The value must be a LuaTable, since it is cast directly.
            widgetDataMap = (LuaTable) scratchValue;
        }
        scratchValue = basicConfig.getTable("data");
        if(scratchValue != LuaNil.nil){
            super.setTable("data", scratchValue);
            data= (LuaTable) scratchValue;
        }
        scratchValue = basicConfig.getTable("showOnlyInForeground");
        if (scratchValue != LuaNil.nil) {
            super.setTable("showOnlyInForeground", scratchValue);
            scratchValue=CommonUtil.getStrictBooleanValue(scratchValue);
            // If CommonUtil.getStrictBooleanValue returns null, the previous showOnlyInForeground value is kept.
            if(scratchValue != null)
                showOnlyInForeground= (boolean)scratchValue;
        }
        // Created once with the application context and reused for every show.
        toastDisplayer = new ToastDisplayer(KonyMain.getAppContext());
    }

    /**
     * Values that are not LuaContainer are ignored. Passing the template already set returns without
     * re-registering it. Widget ids are collected before the new template is attached to the VM.
     */
    private  void setTemplate(Object newTemplateObj, LuaContainer oldTemplate) {
        if(newTemplateObj instanceof LuaContainer) {
            LuaContainer newTemplate= (LuaContainer) newTemplateObj;
            if (newTemplate == oldTemplate) {
                return;
            }

            // The old template leaves the VM parent scope before the swap, so only the current one
            // stays attached to this widget.
            if(oldTemplate != null) {
                ((KonyJavaScriptVM) KonyMain.getVM()).removeFromParentScope(this, oldTemplate);
            }

            template = newTemplate;// set the new value of object

            collectWidgetIds(template);
            ((KonyJavaScriptVM) KonyMain.getVM()).addToParentScope(this, template);
        }
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int defaultHeight = dm.heightPixels;
        // The usable height is the display height minus KonyMain.statusBarHeight. The toast's fixed height and
        // y offsets are measured against this value.
        return  defaultHeight-KonyMain.statusBarHeight;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return  dm.widthPixels;
    }

    /**
     * With validateText set, text that is empty or only whitespace shows nothing and leaves
     * automationProperty unchanged.
     */
    private void showTextToast(boolean validateText,int durationLong,String text){

        boolean showToast = true;

        if(validateText){
            showToast= text.trim().isEmpty() == false;
        }
        if(showToast) {

            updateOffsets();
            // update automation property
            automationProperty = text + durationLong + gravity + xOffset + yOffset+showOnlyInForeground;
            super.setTable("automationProperty",automationProperty);

            // Content goes in first, offsets (when allowed) next, and display() comes last, once
            // everything is set.
            toastDisplayer.showText(text,durationLong);
            // Text toasts get gravity and offsets only when KonyMain.targetApiLevel or the device SDK is 29 or
            // lower. On API 30 and later the platform ignores gravity for text toasts.
            if(KonyMain.targetApiLevel <= 29 || Build.VERSION.SDK_INT <= 29) {
                toastDisplayer.setOffsets(gravity,xOffset,yOffset);
            }
            toastDisplayer.display();
        }
    }

    private void showTemplateToast(Object templateObj,int durationLong,LuaTable data){

        // Runs first so that screenHeight is current before it is used as the root's fixed height.
        updateOffsets();


        // Data is applied to the widget returned by createClone(null), not to the template object held in
        // the table.
        LuaWidget toastTemplate = ((LuaContainer)templateObj).createClone(null);

        // Without data, the clone is shown exactly as the template defines it.
        if(data!=null)
            applyWidgetData((LuaContainer)toastTemplate,data.map);

        // update the automation property of template Toast
        automationProperty = templateObj.toString() + durationLong + gravity + xOffset + yOffset+showOnlyInForeground;
        super.setTable("automationProperty",automationProperty);

        View toastCustomView = toastTemplate.getWidget();
        // Only a FlexLayout root is marked as a template and given a fixed height; any other view
        // is shown as it is.
        if(toastCustomView instanceof FlexLayout){
            ( (FlexLayout)toastCustomView).setTemplate(true);
            ( (FlexLayout)toastCustomView).setFixedHeight(screenHeight);
        }

        toastDisplayer.showView(toastCustomView,durationLong);
        // Template toasts get gravity and offsets regardless of API level, unlike text toasts.
        toastDisplayer.setOffsets(gravity,xOffset,yOffset);
        toastDisplayer.display();
    }


    public void show(){

        boolean displayToast = true;

        // KonyMain.activityState is 1 while the app is in the foreground
        if(showOnlyInForeground){
            displayToast = KonyMain.activityState == 1;
        }
        if(displayToast) {
            // Without an activity context even a configured template falls back to the text toast,
            // because updateOffsets and the screen-size reads depend on that context.
            if (KonyMain.getActContext() != null) {
                Object templateObj = super.getTable("template");
                // A stored value that is not LuaContainer, such as nil, falls back to the text toast.
                if (!(templateObj instanceof LuaContainer)) {
                    templateObj = null;
                }
                if (templateObj != null && templateObj instanceof LuaContainer) {
                    showTemplateToast(templateObj, durationLong, data);
                }else {
                    showTextToast(true, durationLong, text);
                }

            } else {
                showTextToast(true, durationLong, text);
            }
        }
    }

    /**
     * Re-reads alignConfig from the table rather than from fields, so a value set through setTable
     * is honoured at show time.
     */
    public  void updateOffsets(){
        if(KonyMain.getActContext()!= null ) {
            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();
            scratchValue = super.getTable("alignConfig");

            if(scratchValue!=LuaNil.nil) {
                // An alignConfig that is not a table leaves xOffset and yOffset at their current
                // values.
                if(scratchValue instanceof LuaTable) {
                    long unitSpec = FlexLayout.Measure.parseUnitSpec(((LuaTable) scratchValue).getTable("x"));
                    // A screen width of -1 is replaced by 100 as the reference size; the y offset
                    // below uses the same rule with the screen height.
                    xOffset = (int) FlexLayout.Measure.resolveSpec(unitSpec, 805306368L, screenWidth== -1 ? 100 : screenWidth);

                    unitSpec = FlexLayout.Measure.parseUnitSpec(((LuaTable) scratchValue).getTable("y"));
                    yOffset = (int)FlexLayout.Measure.resolveSpec(unitSpec, 805306368L, screenHeight!= -1 ? screenHeight : 100);
                 }
            }
        }else{
            xOffset = 0;
            yOffset = 0;
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {}

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    /**
     * The toast has no view of its own; the view shown comes from the template clone or from
     * ToastDisplayer.
     */
    @Override
    public View getWidget() {
        return null;
    }

    @Override
    public void setFontColor(Object[] dColor) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void setWeight() {
    }

    @Override
    public LuaWidget getParent() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Object getProperty(String propertyID) {
        return null;
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public LuaWidget getChildWidget(String nWidgetID) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    /**
     * The only stub here with a real value; the other overrides do nothing or return null or 0.
     */
    @Override
    public String getType() {
        return "Toast";
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public void handleOrientationChange(int screenWidth) {
    }

    @Override
    public void setTable(Object key, Object value) {
        // The raw value is stored first, so getTable returns it even when the mirrored field is
        // derived from it differently.
        super.setTable(key,value);

        // Keys must be Strings; interning lets the branches below compare with == against
        // literals.
        String keyObj = ((String) key).intern();
        if(keyObj == "text"){

            text = CommonUtil.getConvertedParamValueOrDefaultValue(value, 2, "").toString();

        }else if(keyObj == "duration"){
            value = CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, 0);
            // As in the constructor, only exactly 1.0 selects the long duration.
            durationLong = (((Double) value).doubleValue() == 1.0 ? 1 : 0);

        }else if(keyObj == "alignConfig"){

            // Defaults are restored before parsing, so nil or a non-table value resets gravity to
            // 17 and both offsets to 0.
            gravity = 17;
            xOffset = 0;
            yOffset = 0;
            if(value != LuaNil.nil) {
                if (value instanceof LuaTable) {

                    value = ((LuaTable) value).getTable("gravity");
                    // parse gravity from table
                    value = CommonUtil.getConvertedParamValueOrDefaultValue(value, 1, 17.0);
                    gravity = ((Double) value).intValue();

                }
            }

        }
        else if(keyObj == "template"){
            /* create ContainerWidget from Widget factory if template is of type String */
            if(value instanceof String) {
                // A String is turned into a container widget before setTemplate, although the
                // table keeps the raw String stored above; show() then finds no container there
                // and falls back to text.
                value = WidgetFactory.createWidget(value);
            }
            setTemplate(value, template);
         }
        else if(keyObj == "widgetDataMap"){
            // A Java null or nil clears the map, which turns off per-widget data in
            // applyWidgetData.
            if(value!=null && value!=LuaNil.nil ) {
                widgetDataMap= (LuaTable)value;
            }else{
                widgetDataMap=null;
            }
        }else if(keyObj == "data"){
            if(value!=LuaNil.nil) {
                data= (LuaTable)value;
            }else{
                data=null;
            }
        }else if(keyObj == "showOnlyInForeground") {
            // A null from getStrictBooleanValue keeps the previous flag.
            value = CommonUtil.getStrictBooleanValue(value);
            if (value != null)
                showOnlyInForeground = (boolean) value;
        }
    }

    /**
     * Rebuilds templateWidgetIds for the tree under aTemplate; a null template leaves the set
     * empty.
     */
    private void collectWidgetIds(LuaContainer aTemplate) {
        if (templateWidgetIds == null) {
            templateWidgetIds = new LinkedHashSet<String>();
        }
        templateWidgetIds.clear();
        if (aTemplate == null) {
            return;
        }


        LuaWidget child;
        ArrayList<LuaWidget> templateBoxWidgets = aTemplate.R;
        int noOfWidgets = aTemplate.R.size();


        for(int i=0; i<noOfWidgets; i++) {
            child = templateBoxWidgets.get(i);
            if (child instanceof LuaContainer) {
                // The recursive call clears the shared set, so the ids gathered so far are copied
                // first and merged back afterwards. For a template T with children a and container
                // C holding b, the set ends as a, b, C, T.
                LinkedHashSet<String> collected = new LinkedHashSet<String>(templateWidgetIds);
                collectWidgetIds((LuaContainer) child);
                collected.addAll(templateWidgetIds);
                templateWidgetIds = collected;
            }
            // Every entry gets setSegUIWidgetType before its id is recorded, nested containers
            // included.
            child.setSegUIWidgetType();
            templateWidgetIds.add(child.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
        }
        // get container widget id too
        templateWidgetIds.add(aTemplate.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
    }

    /**
     * For each collected id, looks the widget up on the clone, and only for Label, RichText,
     * Button, Image and Image2 reads the data key from widgetDataMap and the value from data. For
     * example, widgetDataMap {lblTitle: "title"} with data {title: "Hi"} sets lblTitle's default
     * property to "Hi".
     */
    private void applyWidgetData(LuaContainer toastTemplate, Hashtable data){

        if(widgetDataMap!=null) {

            String widgetid,childWidgetType;
            Object datakey, datavalue;
            Hashtable widgetdatamap = widgetDataMap.map;
            LuaTable metadatavalue;

            for (String s : templateWidgetIds) {
                widgetid = s;
                Object childwidget = toastTemplate.getTable(widgetid);
                if(childwidget!=null && childwidget!=LuaNil.nil && childwidget instanceof LuaWidget){
                    LuaWidget child = (LuaWidget) childwidget;
                    childWidgetType = child.getType().intern();
                    if(childWidgetType == "Label"|| childWidgetType == "RichText"|| childWidgetType == "Button"|| childWidgetType == "Image" || childWidgetType == "Image2"){
                        datakey = widgetdatamap.get(widgetid);
                        if(datakey != null) {
                            datavalue = data.get(datakey);


                            if (datavalue != null && datavalue != LuaNil.nil) {


                                // A table value is treated as a property map applied key by key;
                                // any other value goes to the widget's default property.
                                if(datavalue instanceof LuaTable){
                                    metadatavalue = (LuaTable) datavalue;
                                    applyMetadata(child, metadatavalue);
                                }else{


                                    // set default property
                                    child.setTable(child.getWidgetDefaultProperty(),datavalue);

                                }


                                // Visibility changes only if the widget's isVisible entry is true
                                // at this point: an empty string hides a non-input widget, and any
                                // other value shows it.
                                if ((Boolean) child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) {
                                    if (datavalue.equals("")) {
                                        if (child.isInputWidget()) {
                                            child.setVisibility(true);
                                        }else {
                                            child.setVisibility(false);
                                        }

                                    } else {
                                        child.setVisibility(true);
                                    }
                                }
                            } else {
                                datavalue = new LuaTable();
                                // A missing or nil data value hides a non-container widget instead
                                // of leaving stale content.
                                if(!(child instanceof  LuaContainer)) {
                                    child.setVisibility(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // apply the metadata stored under the template's own id
        String templateId = (String) toastTemplate.getTable(LuaWidget.ATTR_WIDGET_ID);
        // Template-level metadata stored under the template's own id is applied even when
        // widgetDataMap is null.
        Object datavalue = data.get(templateId);
        if(datavalue instanceof LuaTable){
            LuaTable metadatavalue = (LuaTable) datavalue;
            applyMetadata(toastTemplate, metadatavalue);
        }
    }

    /**
     * Copies each metadata entry onto the widget, with three special cases: visible and isVisible
     * both set isVisible, an i18n label key is translated into the label text, and JSNull becomes
     * a Java null.
     */
    private void applyMetadata(LuaTable wid, LuaTable metadata) {

        Enumeration<Object> keys = metadata.map.keys();
        Object key, value;

        while(keys.hasMoreElements()) {
            key = keys.nextElement();
            // Keys must be Strings; interning allows the == comparisons with the attribute
            // constants.
            key = ((String) key).intern();
            if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                wid.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_ENABLE ) {
                key = LuaWidget.ATTR_WIDGET_ENABLE;
                wid.setTable(key, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                wid.setTable(LuaWidget.ATTR_WIDGET_LABEL, I18nManager.getInstance(KonyMain.getAppContext()).translate(new Object[]{metadata.getTable(key)}));
            } else {
                value = metadata.getTable(key);
                if (value == JSNull.jsNull) {
                    wid.setTable(key, null);
                } else {
                    wid.setTable(key, value);
                }
            }
        }
    }
}
