/*
 * Builds and caches one table of default attribute values per widget type, from labels and buttons
 * through text inputs, lists, maps, forms and flex containers, keyed by LuaWidget or LuaCamera
 * constants or by plain string names. Each public getter checks its own static field, fills a new
 * Hashtable on the first call, and returns that same instance on every later call. The static
 * fields are the only shared state, and no getter depends on another having run first. Numeric
 * defaults end up boxed as Double, and margin and padding values are four-entry LuaTables built by
 * two private helpers. Callers get the cached table itself, not a copy, so any put or remove they
 * make changes the defaults every later caller sees.
 */
package app.bridge;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Has only static fields and static methods, so nothing in it needs an instance.
 */
public class WidgetDefaults {
    /**
     * Each of these fields stays null until its getter's first call and then points at the table
     * that getter filled. Nothing in this class sets one back to null, so after the first call a
     * getter only returns the stored table.
     */
    private static Hashtable<String, Object> labelAttrs = null;
    private static Hashtable<String, Object> buttonAttrs = null;
    private static Hashtable<String, Object> imageAttrs = null;
    private static Hashtable<String, Object> richTextAttrs = null;
    private static Hashtable<String, Object> textBoxAttrs = null;
    private static Hashtable<String, Object> textAreaAttrs = null;
    private static Hashtable<String, Object> sliderAttrs = null;
    private static Hashtable<String, Object> calendarAttrs = null;
    private static Hashtable<String, Object> dataGridAttrs = null;
    private static Hashtable<String, Object> checkBoxGroupAttrs = null;
    private static Hashtable<String, Object> lineAttrs = null;
    private static Hashtable<String, Object> listBoxAttrs = null;
    private static Hashtable<String, Object> radioButtonGroupAttrs = null;
    private static Hashtable<String, Object> pickerViewAttrs = null;
    private static Hashtable<String, Object> cameraAttrs = null;
    private static Hashtable<String, Object> browserAttrs = null;
    private static Hashtable<String, Object> mapAttrs = null;
    private static Hashtable<String, Object> tabPaneAttrs = null;
    private static Hashtable<String, Object> segmentAttrs = null;
    private static Hashtable<String, Object> formAttrs = null;
    private static Hashtable<String, Object> flexBoxAttrs = null;
    private static Hashtable<String, Object> flexScrollBoxAttrs = null;

    // ========== Helper Methods ==========

    private static LuaTable marginTable(int left, int top, int right, int bottom) {
        // Creates a fresh LuaTable and passes the four sides to add in the order left, top, right,
        // bottom, each widened to double. For example, marginTable(6, 6, 6, 6) in the button
        // defaults yields four entries of 6.0. A new table is made per call, so no two default
        // sets share one margin object, and editing one widget type's margin table leaves the
        // others alone.
        LuaTable t = new LuaTable();
        t.add((double) left);
        t.add((double) top);
        t.add((double) right);
        t.add((double) bottom);
        return t;
    }

    /**
     * Same steps and side order as marginTable, used for the padding entries. For example,
     * paddingTable(3, 6, 1, 6) for the text box adds 3.0, 6.0, 1.0, 6.0, so left and right differ
     * while top and bottom match. Swapping arguments changes which side gets which inset, because
     * the order of the add calls is the only thing that marks a side.
     */
    private static LuaTable paddingTable(int left, int top, int right, int bottom) {
        LuaTable t = new LuaTable();
        t.add((double) left);
        t.add((double) top);
        t.add((double) right);
        t.add((double) bottom);
        return t;
    }

    // ========== WIDGET DEFAULT CONFIGS ==========

    public static Hashtable getLabelDefaults() {
        // The null check makes the first call build the table and every later call skip straight
        // to the return, handing back the same object.
        if (labelAttrs == null) {
            labelAttrs = new Hashtable<String, Object>();
            labelAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Label");
            labelAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slLabel");
            labelAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            // The cast makes the value boxed as Double instead of Integer, matching every other
            // numeric default and the doubles in the margin and padding tables. A bare 5 would be
            // stored as an Integer, and code that casts the value to Double would then fail.
            labelAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 4);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            // The label is one of the few types with a non-zero margin, 1 on every side, while its
            // padding stays 0 on every side.
            labelAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(1, 1, 1, 1));
            labelAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            labelAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            // Attributes with no LuaWidget constant used here go in under literal strings. The
            // compiler does not check these keys, so a misspelt key simply becomes a separate
            // entry.
            labelAttrs.put("textCopyable", false);
            labelAttrs.put("includeFontPadding", true);
        }
        return labelAttrs;
    }

    public static Hashtable getButtonDefaults() {
        // Differs from the label by adding a focus skin, centring content with 5 instead of 4,
        // padding of 4 and margin of 6 on each side, and the string-keyed displayText flag.
        if (buttonAttrs == null) {
            buttonAttrs = new Hashtable<String, Object>();
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Testthis");
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slButtonGlossBlue");
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "slButtonGlossRed");
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 5);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(4, 4, 4, 4));
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(6, 6, 6, 6));
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            buttonAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            buttonAttrs.put("displayText", true);
        }
        return buttonAttrs;
    }

    public static Hashtable getImageDefaults() {
        // Image defaults set no skin, label, content alignment or expand flags. Code that asks
        // this table for those keys gets null from Hashtable.get, not a fallback value.
        if (imageAttrs == null) {
            imageAttrs = new Hashtable<String, Object>();
            imageAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            imageAttrs.put("src", "imagedrag.png");
            imageAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            imageAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            imageAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            imageAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            // Stored as 2.0 under a literal key. Only the widget code that reads imageScaleMode
            // gives it a meaning.
            imageAttrs.put("imageScaleMode", (double) 2);
            imageAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            imageAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
        }
        return imageAttrs;
    }

    public static Hashtable getRichTextDefaults() {
        // Uses the same alignment, content alignment, weight, padding and expand values as the
        // label, but zero margins and neither of the label's two string-keyed flags.
        if (richTextAttrs == null) {
            richTextAttrs = new Hashtable<String, Object>();
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slRichText");
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "RichText");
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 4);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            richTextAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
        }
        return richTextAttrs;
    }

    public static Hashtable getTextBoxDefaults() {
        // Also sets the string-keyed input options (textInputMode, keyBoardStyle, secureTextEntry,
        // autoCapitalize) that the text area repeats. It is the only getter that sets
        // containerHeightMode or autoFilter.
        if (textBoxAttrs == null) {
            textBoxAttrs = new Hashtable<String, Object>();
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextBox");
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            textBoxAttrs.put("text", "to verify the text field");
            textBoxAttrs.put("textInputMode", "A");
            textBoxAttrs.put("keyBoardStyle", (double) 0);
            textBoxAttrs.put("secureTextEntry", false);
            textBoxAttrs.put("autoCapitalize", (double) 0);
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 4);
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            // Unequal padding: 3.0 left, 6.0 top, 1.0 right, 6.0 bottom, in the helper's left,
            // top, right, bottom order.
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(3, 6, 1, 6));
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            textBoxAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            // Like the text area, the text box sets HEXPAND but puts no VEXPAND entry at all. A
            // lookup of that key here returns null, not false.
            textBoxAttrs.put("containerHeightMode", (double) 3);
            textBoxAttrs.put("autoFilter", false);
            // viewType is a String here, while the calendar, list box, segment and tab pane store
            // viewType as a Double. Code reading viewType across widget types has to expect both
            // types.
            textBoxAttrs.put("viewType", "textbox");
        }
        return textBoxAttrs;
    }

    public static Hashtable getTextAreaDefaults() {
        // Repeats the text box's four input keys with the same values, adds numberOfVisibleLines
        // of 3.0, and uses 2 for both padding and margin on every side.
        if (textAreaAttrs == null) {
            textAreaAttrs = new Hashtable<String, Object>();
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextArea");
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            textAreaAttrs.put("text", "Textarea text ");
            textAreaAttrs.put("textInputMode", "A");
            textAreaAttrs.put("keyBoardStyle", (double) 0);
            textAreaAttrs.put("secureTextEntry", false);
            textAreaAttrs.put("autoCapitalize", (double) 0);
            textAreaAttrs.put("numberOfVisibleLines", (double) 3);
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            // Content alignment is 1 here, against 4 for the text box, though both share align 5.
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 1);
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(2, 2, 2, 2));
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(2, 2, 2, 2));
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            textAreaAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return textAreaAttrs;
    }

    public static Hashtable getSliderDefaults() {
        // The starting value sits inside the range and on a step boundary: with min 0, max 100 and
        // step 1, selectedValue 40 is (40 - 0) / 1 = 40 whole steps from min. The getter itself
        // checks none of this.
        if (sliderAttrs == null) {
            sliderAttrs = new Hashtable<String, Object>();
            sliderAttrs.put("min", (double) 0);
            sliderAttrs.put("max", (double) 100);
            sliderAttrs.put("step", (double) 1);
            sliderAttrs.put("selectedValue", (double) 40);
            sliderAttrs.put("leftSkin", "slSliderLeftBlue");
            sliderAttrs.put("rightSkin", "slSliderRightBlue");
            sliderAttrs.put("thumbImage", "slider_android.png");
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            // The slider sets a margin and its pixel flag but no padding entries. Its thickness of
            // 15.0 goes under a literal key that the line defaults also use.
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            sliderAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            sliderAttrs.put("thickness", (double) 15);
        }
        return sliderAttrs;
    }

    public static Hashtable getCalendarDefaults() {
        // Calendar defaults combine numeric date and time parts, a pattern string and an icon file
        // name with the usual LuaWidget layout keys.
        if (calendarAttrs == null) {
            calendarAttrs = new Hashtable<String, Object>();
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCalendar");
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            calendarAttrs.put("day", (double) 0);
            calendarAttrs.put("month", (double) 8);
            calendarAttrs.put("year", (double) 2014);
            calendarAttrs.put("hour", (double) 0);
            calendarAttrs.put("minutes", (double) 0);
            calendarAttrs.put("seconds", (double) 0);
            calendarAttrs.put("dateFormat", "dd/MM/yyyy");
            calendarAttrs.put("formattedDate", "");
            calendarAttrs.put("calendarIcon", "calbtn.png");
            // Stored as the number 1.0, unlike the text box, which keeps viewType as the string
            // "textbox".
            calendarAttrs.put("viewType", (double) 1);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 5);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            // VEXPAND is put before HEXPAND here, the reverse of other getters. Order has no
            // effect on a Hashtable's contents.
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            calendarAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return calendarAttrs;
    }

    public static Hashtable getDataGridDefaults() {
        // Four separate skin names cover the header, normal row, focused row and alternate row.
        // These use their own literal keys instead of ATTR_WIDGET_SKIN, which this table never
        // sets.
        if (dataGridAttrs == null) {
            dataGridAttrs = new Hashtable<String, Object>();
            dataGridAttrs.put("headerSkin", "slDataGridHead");
            dataGridAttrs.put("rowNormalSkin", "slDataGridRow");
            dataGridAttrs.put("rowFocusSkin", "slDataGridFocusedRow");
            dataGridAttrs.put("rowAlternateSkin", "slDataGridAltRow");
            dataGridAttrs.put("showColumnHeaders", true);
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            dataGridAttrs.put("isMultiSelect", false);
            // selectedIndex 3.0 and rowCount 4.0 are independent defaults. Nothing here checks one
            // against the other, so changing rowCount alone leaves selectedIndex as it is.
            dataGridAttrs.put("selectedIndex", (double) 3);
            dataGridAttrs.put("rowCount", (double) 4);
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 5);
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            // Margin of 4 on each side, with padding at 0, the reverse of the button, which has
            // larger margin than padding.
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(4, 4, 4, 4));
            dataGridAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            dataGridAttrs.put("gridlineColor", "F4F4F4");
        }
        return dataGridAttrs;
    }

    public static Hashtable getCheckBoxGroupDefaults() {
        // Sets itemOrientation to the string "vertical", as the radio button group does, and has
        // no expand flags.
        if (checkBoxGroupAttrs == null) {
            checkBoxGroupAttrs = new Hashtable<String, Object>();
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCheckBoxGroup");
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            checkBoxGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            checkBoxGroupAttrs.put("itemOrientation", "vertical");
        }
        return checkBoxGroupAttrs;
    }

    public static Hashtable getLineDefaults() {
        // The smallest set in this class: skin, visibility, zero margins with their pixel flag,
        // and a thickness of 1.0. There is no alignment, weight or padding.
        if (lineAttrs == null) {
            lineAttrs = new Hashtable<String, Object>();
            lineAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slLine");
            lineAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            lineAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            lineAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            lineAttrs.put("thickness", (double) 1);
        }
        return lineAttrs;
    }

    /**
     * Declared to return Hashtable<String, Object>, as the radio button group, picker view and
     * segment getters are. The other getters return the raw Hashtable type, so assigning their
     * result to a typed Hashtable produces an unchecked warning.
     */
    public static Hashtable<String, Object> getListBoxDefaults() {
        if (listBoxAttrs == null) {
            listBoxAttrs = new Hashtable<String, Object>();
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slListBox");
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_ALIGNMENT, (double) 5);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            listBoxAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            listBoxAttrs.put("applySkinsToPopup", true);
            listBoxAttrs.put("viewType", (double) 0);
        }
        return listBoxAttrs;
    }

    public static Hashtable<String, Object> getRadioButtonGroupDefaults() {
        // Has the same keys and values as the list box apart from the skin, plus itemOrientation,
        // and without applySkinsToPopup and viewType.
        if (radioButtonGroupAttrs == null) {
            radioButtonGroupAttrs = new Hashtable<String, Object>();
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slRadioButtonGroup");
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_ALIGNMENT, (double) 5);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            radioButtonGroupAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            radioButtonGroupAttrs.put("itemOrientation", "vertical");
        }
        return radioButtonGroupAttrs;
    }

    public static Hashtable<String, Object> getPickerViewDefaults() {
        // Only skin, visibility, weight, zero margin with its pixel flag, and HEXPAND are set.
        // There is no alignment, padding or VEXPAND.
        if (pickerViewAttrs == null) {
            pickerViewAttrs = new Hashtable<String, Object>();
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slPickerView");
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            pickerViewAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return pickerViewAttrs;
    }

    public static Hashtable<String, Object> getSegmentDefaults() {
        // Segment defaults use literal keys for their row and section header skins, separator
        // settings and selection options. They set no ATTR_WIDGET_SKIN, alignment or container
        // weight.
        if (segmentAttrs == null) {
            segmentAttrs = new Hashtable<String, Object>();
            segmentAttrs.put("rowSkin", "seg2Normal");
            segmentAttrs.put("rowFocusSkin", "seg2Focus");
            segmentAttrs.put("sectionHeaderSkin", "sliPhoneSegmentHeader");
            segmentAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            segmentAttrs.put("separatorRequired", true);
            segmentAttrs.put("separatorThickness", (double) 1);
            segmentAttrs.put("separatorColor", "E9E9E900");
            segmentAttrs.put("viewType", (double) 0);
            segmentAttrs.put("screenLevelWidget", false);
            segmentAttrs.put("groupCells", false);
            segmentAttrs.put("retainSelection", false);
            // needPageIndicator is true, and the two dot image file names are put next to it under
            // their own keys.
            segmentAttrs.put("needPageIndicator", true);
            segmentAttrs.put("pageOnDotImage", "pageOnDot.png");
            segmentAttrs.put("pageOffDotImage", "pageOffDot.png");
            segmentAttrs.put("selectionBehavior", (double) 0);
            segmentAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            segmentAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            segmentAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            segmentAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
        }
        return segmentAttrs;
    }

    public static Hashtable getCameraDefaults() {
        // Matches the label's layout values except for zero margins instead of 1. The three
        // LuaCamera keys after the existing note are written with the fully qualified class name
        // because only LuaWidget is imported.
        if (cameraAttrs == null) {
            cameraAttrs = new Hashtable<String, Object>();
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slCamera");
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_LABEL, "Camera");
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, (double) 4);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            cameraAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            // These three keys come from LuaCamera, and their values are stored in the table exactly as
            // shown here.
            cameraAttrs.put(com.solvavo.api.ui.LuaCamera.ATTR_CAMERA_ENABLE_OVERLAY, false);
            cameraAttrs.put(com.solvavo.api.ui.LuaCamera.ATTR_CAMERA_ACCESS_MODE, (double) 1);
            cameraAttrs.put(com.solvavo.api.ui.LuaCamera.ATTR_CAMERA_ENABLE_PHOTO_CROP_FEATURE, false);
        }
        return cameraAttrs;
    }

    public static Hashtable getBrowserDefaults() {
        // htmlString holds the literal text Browser. screenLevelWidget is false here, as in the
        // segment, map and tab pane defaults, the only other getters that set it.
        if (browserAttrs == null) {
            browserAttrs = new Hashtable<String, Object>();
            browserAttrs.put("htmlString", "Browser");
            browserAttrs.put("screenLevelWidget", false);
            browserAttrs.put("enableZoom", false);
            browserAttrs.put("detectTelNumber", true);
            browserAttrs.put("clearCanvasBeforeLoading", true);
            browserAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            browserAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            browserAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            browserAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
        }
        return browserAttrs;
    }

    public static Hashtable getMapDefaults() {
        // Like the browser, the map uses only visibility, margin with its pixel flag, and weight
        // from the shared LuaWidget keys. Everything else, including provider 0.0, zoomLevel 15.0
        // and mode 1.0, goes under literal keys.
        if (mapAttrs == null) {
            mapAttrs = new Hashtable<String, Object>();
            mapAttrs.put("provider", (double) 0);
            mapAttrs.put("defaultPinImage", "pinb.png");
            mapAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            mapAttrs.put("screenLevelWidget", false);
            mapAttrs.put("calloutWidth", (double) 80);
            mapAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            mapAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            mapAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            mapAttrs.put("showZoomControl", true);
            mapAttrs.put("zoomLevel", (double) 15);
            mapAttrs.put("mode", (double) 1);
        }
        return mapAttrs;
    }

    public static Hashtable getTabPaneDefaults() {
        // Active and inactive skins go under their own literal keys, and viewType is the number
        // 2.0.
        if (tabPaneAttrs == null) {
            tabPaneAttrs = new Hashtable<String, Object>();
            tabPaneAttrs.put("activeSkin", "tabCanvas");
            tabPaneAttrs.put("inactiveSkin", "tabCanvasInactive");
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            tabPaneAttrs.put("viewType", (double) 2);
            tabPaneAttrs.put("screenLevelWidget", false);
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            // Horizontal-only padding: paddingTable(5, 0, 5, 0) adds 5.0, 0.0, 5.0, 0.0 in left,
            // top, right, bottom order, so only the left and right sides are inset.
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(5, 0, 5, 0));
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 5);
            tabPaneAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            // Stored as 64.0 under a literal key, next to the shared alignment and weight values
            // above.
            tabPaneAttrs.put("tabHeaderHeight", (double) 64);
        }
        return tabPaneAttrs;
    }

    public static Hashtable getFormDefaults() {
        // Form defaults have no visibility, margin, alignment or weight entries. They hold the
        // skin, padding, form-level flags and numeric modes, and two transition tables.
        if (formAttrs == null) {
            formAttrs = new Hashtable<String, Object>();
            String typeKey = com.solvavo.api.ui.LuaForm.ATTR_FORM_TYPE;
            formAttrs.put("type", (double) 0);
            formAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slForm");
            formAttrs.put("needAppMenu", true);
            formAttrs.put("enabledForIdleTimeout", false);
            formAttrs.put("displayOrientation", (double) 0);
            formAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            formAttrs.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            formAttrs.put("titleBar", true);
            formAttrs.put("titleBarSkin", "slTitleBar");
            formAttrs.put("menuPosition", (double) 0);
            formAttrs.put("windowSoftInputMode", (double) 1);
            formAttrs.put("footerOverlap", false);
            formAttrs.put("headerOverlap", false);
            formAttrs.put("retainScrollPosition", false);
            // A single LuaTable is created, with formTransition set to "None" through setTable,
            // and both transition keys below store it.
            LuaTable formTrans = new LuaTable();
            formTrans.setTable("formTransition", "None");
            formAttrs.put("inTransitionConfig", formTrans);
            // This is the same object as inTransitionConfig, so a setTable on either entry changes
            // both the in and out transition.
            formAttrs.put("outTransitionConfig", formTrans);
        }
        return formAttrs;
    }

    public static Hashtable getFlexBoxDefaults() {
        // Flex box defaults put layoutType 1.0 and clipBounds under literal keys and use align 1
        // instead of the 5 used by most other getters.
        if (flexBoxAttrs == null) {
            flexBoxAttrs = new Hashtable<String, Object>();
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slFbox");
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            String layoutKey = FlexKeys.LAYOUT_TYPE;
            flexBoxAttrs.put("layoutType", (double) 1);
            flexBoxAttrs.put("clipBounds", true);
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 1);
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            // Padding is set without its pixel flag, and no margin entry is made, so lookups of
            // those keys in this table return null.
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            flexBoxAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
        }
        return flexBoxAttrs;
    }

    public static Hashtable getFlexScrollBoxDefaults() {
        // The only getter that sets ZINDEX, at 1.0, and the only one that puts the same key twice.
        if (flexScrollBoxAttrs == null) {
            flexScrollBoxAttrs = new Hashtable<String, Object>();
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_SKIN, "slFSbox");
            String layoutKey = FlexKeys.LAYOUT_TYPE;
            flexScrollBoxAttrs.put("enableScrolling", true);
            flexScrollBoxAttrs.put("scrollDirection", (double) 1);
            flexScrollBoxAttrs.put("horizontalScrollIndicator", true);
            flexScrollBoxAttrs.put("verticalScrollIndicator", true);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_ZINDEX, (double) 1);
            // This Integer 1 does not last: layoutType is put again as (double) 1 at the end of
            // this block, and the table keeps only that later value.
            flexScrollBoxAttrs.put("layoutType", 1);
            flexScrollBoxAttrs.put("clipBounds", true);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_ALIGN, (double) 1);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, (double) 100);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            flexScrollBoxAttrs.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            // A Hashtable holds one value per key, so this put replaces the earlier Integer and
            // callers see a Double, the same type the flex box stores. Removing this line would
            // leave layoutType as an Integer.
            flexScrollBoxAttrs.put("layoutType", (double) 1);
        }
        return flexScrollBoxAttrs;
    }
}
