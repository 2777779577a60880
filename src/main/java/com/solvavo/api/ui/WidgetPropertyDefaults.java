/*
 * Supplies the default property values for each widget type as a Hashtable keyed by the widget
 * classes' attribute constants, covering buttons, labels, forms, flex containers, text inputs,
 * grids, maps and other widgets. Each public getter builds its table on the first call, keeps it
 * in a static field and hands back that same Hashtable on every later call, so all callers share
 * one instance per widget type. Padding and margin entries are four-element LuaTables made by the
 * two private helpers, and numeric literals are written as doubles so they box to Double. No call
 * order is required, since each getter depends only on the helpers and not on any other getter.
 */
package com.solvavo.api.ui;

import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/*******************************************************************************
 * 
 * WidgetPropertyDefaults.java 												   *
 *******************************************************************************
 * 
 * This class is used to store the default properties for all the widgets 
 *
 ******************************************************************************/

public class WidgetPropertyDefaults {
	public static final String TAG = "WidgetDefaults";
	/**
	 * Runs once, when the class is first initialized, and asks the class loader for a class by
	 * name. Both the linkage error and the checked not-found exception are caught, so
	 * initialization of this class goes on whether or not that class can be found. Other failures
	 * from Class.forName, such as ExceptionInInitializerError, are not caught and would stop
	 * initialization.
	 */
	static
	{		
		try 
		{
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		}
		catch (NoClassDefFoundError  e)
		{
			// Class not present. Ignore
		} catch (ClassNotFoundException e) {
			// Class not present. Ignore
		} 
	}

	/**
	 * Each cache field is null until its getter first runs, then holds the table that getter
	 * built. Nothing in this class sets a field back to null, so a table is built at most once per
	 * loaded class, barring concurrent first calls.
	 */
	private static Hashtable<String, Object> labelDefaults = null;
	private static Hashtable<String, Object> buttonDefaults = null;
	private static Hashtable<String, Object> image2Defaults = null;
	private static Hashtable<String, Object> tabPaneDefaults = null;
	private static Hashtable<String, Object> canvasDefaults = null;
	private static Hashtable<String, Object> textBox2Defaults = null;
	private static Hashtable<String, Object> seekBarDefaults = null;
	private static Hashtable<String, Object> calendarDefaults = null;
	private static Hashtable<String, Object> segment2Defaults = null;
	private static Hashtable<String, Object> dataGridDefaults = null;
	private static Hashtable<String, Object> mapDefaults = null;
	private static Hashtable<String, Object> listBoxDefaults = null;
	private static Hashtable<String, Object> radioButtonGroupDefaults = null;
	private static Hashtable<String,Object> pickerViewDefaults = null;
	private static Hashtable<String, Object> cameraDefaults = null;
	private static Hashtable<String, Object> webDefaults = null;
	private static Hashtable<String, Object> flexUnused = null;
	private static Hashtable<String, Object> flexDefaults = null;	
	private static Hashtable<String, Object> Unused = null;
	private static Hashtable<String, Object> formDefaults = null;
	private static Hashtable<String, Object> textArea2Defaults = null;
	private static Hashtable<String, Object> flexScrollDefaults = null;
	private static Hashtable<String, Object> checkGroupDefaults = null;
	private static Hashtable<String, Object> richTextDefaults = null;
	private static Hashtable<String, Object> unusedBrowser2 = null;

	/**
	 * The null check is the lazy-build guard: the first call fills a fresh table and stores it,
	 * and later calls skip the block and return the stored object. Because the same reference is
	 * handed out each time, a caller that puts or removes an entry changes the button defaults
	 * seen by every later caller. Hashtable rejects null keys and values with a
	 * NullPointerException, so any entry added here must be non-null.
	 */
	public static Hashtable getButtonDefaults(){
		if(buttonDefaults == null){
			buttonDefaults = new Hashtable<String, Object>();
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Testthis");
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slButtonGlossBlue");
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "slButtonGlossRed");

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5.0d);

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			// The button gets an even inset: createPaddingTable(4,4,4,4) yields the list 4.0, 4.0,
			// 4.0, 4.0, and the margin below works the same way with 6.0 on each side.
			buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(4,4,4,4));

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(6,6,6,6));

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);

			buttonDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);

			// This is the only entry keyed by a LuaButton constant; all the others use the shared
			// LuaWidget keys.
			buttonDefaults.put(LuaButton.ATTR_BUTTON_DISPLAY_TEXT, true);
		}
		return buttonDefaults;
	}

	/**
	 * Calendar defaults keep each date and time part as a separate Double entry, with the display
	 * pattern and formatted text stored beside them as strings. There is no margin-free path here:
	 * padding and margin are both zero tables.
	 */
	public static Hashtable getCalendarDefaults(){
		if(calendarDefaults == null){
			calendarDefaults = new Hashtable<String, Object>();
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCalendar");
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_DAY, 0.0d);
			
			calendarDefaults.put(LuaCalendar.ATTR_CAL_MONTH, 8.0d);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_YEAR, 2014.0d);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_HOUR, 0.0d);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_MINUTES, 0.0d);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_SECONDS, 0.0d);
			calendarDefaults.put(LuaCalendar.ATTR_CAL_DATE_FORMAT, "dd/MM/yyyy");
			calendarDefaults.put(LuaCalendar.ATTR_CAL_FORMATTED_DATE, "");
			calendarDefaults.put(LuaCalendar.ATTR_CAL_ICON, "calbtn.png");
			// A literal such as 1.0 without a suffix is already a double in Java, so it boxes to
			// Double just like the values written with d.
			calendarDefaults.put(LuaCalendar.ATTR_CAL_VIEW_TYPE, 1.0);

			calendarDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5.0d);

			calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);

			calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
			calendarDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
		}

		return calendarDefaults;
	}

	/**
	 * The camera table mixes shared LuaWidget keys with three LuaCamera-specific entries. Its
	 * content alignment is 4.0 while its outer alignment is 5.0, so the two keys are set
	 * independently.
	 */
	public static Hashtable getCameraDefaults(){
		if(cameraDefaults == null){
			cameraDefaults = new Hashtable<String, Object>();
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCamera");
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Camera");
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4.0d);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
			cameraDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
			cameraDefaults.put(LuaCamera.ATTR_CAMERA_ENABLE_OVERLAY, false);

			cameraDefaults.put(LuaCamera.ATTR_CAMERA_ACCESS_MODE, 1.0);

			cameraDefaults.put(LuaCamera.ATTR_CAMERA_ENABLE_PHOTO_CROP_FEATURE, false);
		}
		return cameraDefaults;
	}
	/**
	 * The canvas table has a margin but no padding, alignment or weight entry, so Hashtable.get
	 * for those keys returns null and the reader must supply its own fallback.
	 */
	public static Hashtable getCanvasDefaults(){
		if(canvasDefaults == null){
			canvasDefaults = new Hashtable<String, Object>();
			canvasDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLine");
			canvasDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);

			canvasDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			canvasDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);

			// This key is a plain string rather than a class constant, so it must match the
			// spelling used by whatever code reads it; the seek bar table uses the same literal
			// key with a different value.
			canvasDefaults.put("thickness", Double.valueOf(1.0d));
		}
		
			return canvasDefaults;
	}

	/**
	 * Check group defaults set no content alignment or expand flags, unlike the button and label
	 * tables.
	 */
	public static Hashtable getCheckGroupDefaults(){
		if(checkGroupDefaults == null){			
			checkGroupDefaults = new Hashtable<String, Object>();
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCheckBoxGroup");
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			checkGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			// The orientation value is taken from a constant on LuaCheckGroup, so its stored type
			// is whatever that constant's type is, not necessarily a Double.
			checkGroupDefaults.put(LuaCheckGroup.ATTR_CHECKGROUP_ORIENTATION, LuaCheckGroup.ATTR_CHECKGROUP_ORIENTATION_VERTICAL);
			
		}

		return checkGroupDefaults;
	}

	/**
	 * Data grid defaults carry four skin names for header, normal, focused and alternate rows,
	 * plus selection and row-count values stored as Doubles (3.0 and 4.0).
	 */
	public static Hashtable getDataGridDefaults(){
		if(dataGridDefaults == null){
			dataGridDefaults = new Hashtable<String, Object>();
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_HEADERSKIN, "slDataGridHead");
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_ROW_NORMALSKIN, "slDataGridRow");
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_ROW_FOCUSSKIN, "slDataGridFocusedRow");
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_ROW_ALTERNATESKIN, "slDataGridAltRow");
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_SHOW_COLOUMNHEADERS, true);
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_IS_MULTI_SELECT, false);
			dataGridDefaults.put(LuaDataGrid.PROP_DATAGRID_SELECTED_INDEX, 3.0);
			dataGridDefaults.put(LuaDataGrid.PROP_DATAGRID_ROW_COUNT, 4.0);
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 5.0d);
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);

			// The grid gets a margin of 4.0 on each side while its padding stays at zero.
			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(4,4,4,4));


			dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			
			dataGridDefaults.put(LuaDataGrid.ATTR_DATAGRID_LINE_COLOR, "F4F4F4");
			
		}
		return dataGridDefaults;
	}

	/**
	 * Flex keys come from LuaFlexLayout constants rather than LuaWidget. This table has no margin,
	 * margin-in-pixel or content-alignment entry, so lookups for those keys return null.
	 */
	public static Hashtable getFlexDefaults(){
		if(flexDefaults == null){
			flexDefaults = new Hashtable<String, Object>();
			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_SKIN, "slFbox");
			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_ISVISIBLE, true);
			flexDefaults.put(LuaFlexLayout.ATTR_FLEX_LAYOUT_LAYOUT_TYPE, 1.0d);	
			flexDefaults.put(LuaFlexLayout.ATTR_FLEX_LAYOUT_CLIP_BOUNDS, true);
			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_ALIGN, 1.0d);


			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_HEXPAND, true);
			flexDefaults.put(LuaFlexLayout.ATTR_WIDGET_VEXPAND, false);
		}
		return flexDefaults;
	}


	/**
	 * The scroll container repeats most flex layout entries and adds scrolling, scroll direction,
	 * both scroll indicators and a z-index entry.
	 */
	public static Hashtable getFlexScrollDefaults(){
		if(flexScrollDefaults == null){
			flexScrollDefaults = new Hashtable<String, Object>();

			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_ISVISIBLE, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_SKIN, "slFSbox");
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_ENABLE_SCROLLING, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_SCROLL_DIRECTION, 1.0d);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_HORIZONTAL_SCROLL_INDICATOR, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_VERTICAL_SCROLL_INDICATOR, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_ZINDEX, 1.0d);
			// This put stores an autoboxed Integer 1, not a Double; the entry is overwritten
			// further down.
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_LAYOUT_LAYOUT_TYPE, 1);	
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_LAYOUT_CLIP_BOUNDS, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_ALIGN, 1.0d);	
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_HEXPAND, true);
			flexScrollDefaults.put(LuaFlexLayout.ATTR_WIDGET_VEXPAND, false);
			// Hashtable.put replaces the Integer stored earlier under the same key, so the final
			// value is Double 1.0, matching getFlexDefaults. Without this line the entry would
			// stay an Integer, and a reader expecting a Double would get a different type.
			flexScrollDefaults.put(LuaFlexLayout.ATTR_FLEX_LAYOUT_LAYOUT_TYPE, 1.0d);
		}
		return flexScrollDefaults;
	}

	/**
	 * Form defaults have padding but no margin, visibility or alignment entries; the menu
	 * position, display orientation and soft-input mode are stored as Doubles.
	 */
	public static Hashtable getFormDefaults(){
		if(formDefaults == null){
			formDefaults = new Hashtable<String, Object>();

			formDefaults.put(LuaForm.ATTR_FORM_TYPE, 0.0d);
			formDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slForm");
			formDefaults.put(LuaForm.ATTR_FORM_NEEDAPPMENU, true);
			formDefaults.put(LuaForm.ATTR_FORM_IDLETIMEOUT, false);
			formDefaults.put(LuaForm.ATTR_FORM_DISPLAY_ORIENTATION, 0.0d);

			formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);

			formDefaults.put(LuaForm.ATTR_FORM_TITLEBAR, true);
			formDefaults.put(LuaForm.ATTR_FORM_TITLEBAR_SKIN, "slTitleBar");

			formDefaults.put(LuaForm.ATTR_FORM_MENUPOSITION, 0.0d);

			formDefaults.put(LuaForm.ATTR_WINDOW_SOFTINPUT_MODE, 1.0d);

			formDefaults.put(LuaForm.ATTR_FORM_FOOTER_OVERLAP, false);
			formDefaults.put(LuaForm.ATTR_FORM_HEADER_OVERLAP, false);
			formDefaults.put(LuaForm.ATTR_FORM_RETAIN_SCROLLPOSITION, false);

			// One LuaTable is built and stored under both the in and out transition keys, so the
			// two entries are the same object and a change made through one is seen through the
			// other.
			LuaTable transTable = new LuaTable();
			transTable.setTable("formTransition", "None");

			formDefaults.put(LuaForm.ATTR_FORM_IN_TRANSITION_CONFIG, transTable);
			formDefaults.put(LuaForm.ATTR_FORM_OUT_TRANSITION_CONFIG, transTable);
		}
		return formDefaults;
	}

	/**
	 * The image table has no skin entry; its look comes from the source image name and the scale
	 * mode value 2.0.
	 */
	public static Hashtable getImage2Defaults(){

		if(image2Defaults == null){
			image2Defaults = new Hashtable<String, Object>();

			image2Defaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			image2Defaults.put(LuaImage2.ATTR_IMAGE_SOURCE, "imagedrag.png");
			image2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			image2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			image2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			image2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			image2Defaults.put(LuaImage2.ATTR_IMAGE_SCALE_MODE, 2.0d);
			image2Defaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			image2Defaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			
		}
		return image2Defaults;

	}

	/**
	 * Labels get a margin of 1.0 on every side while padding stays at zero, so adjacent labels
	 * keep a small gap without inner inset.
	 */
	public static Hashtable getLabelDefaults(){
		if(labelDefaults == null){

			labelDefaults = new Hashtable<String, Object>();
			labelDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Label");
			labelDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLabel");

			labelDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			labelDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4.0d);

			labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(1,1,1,1));

			labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			labelDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
			labelDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
			labelDefaults.put(LuaLabel.ATTR_TEXT_COPYABLE, false);
			// Both label-specific flags use LuaLabel constants; the copyable flag starts false and
			// font padding starts true.
			labelDefaults.put(LuaLabel.ATTR_LABEL_INCLUDE_FONT_PADDING, true);			
		}
		return labelDefaults;
	}

	/**
	 * This getter and a few others declare Hashtable<String,Object> as the return type while most
	 * return the raw Hashtable; both return the same kind of object.
	 */
	public static Hashtable<String,Object> getListBoxDefaults(){

		if(listBoxDefaults == null){
			listBoxDefaults = new Hashtable<String, Object>();

			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_SKIN, "slListBox");

			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_ISVISIBLE, true);
			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_ALIGNMENT, 5.0d);
			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_PADDING_IN_PIXEL, false);

			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_HEXPAND, true);
			listBoxDefaults.put(LuaListBox.ATTR_WIDGET_VEXPAND, false);
			// The list box is the only widget here with a popup-skin flag, which starts true, and
			// its view type starts at 0.0.
			listBoxDefaults.put(LuaListBox.ATTR_LIST_APPLY_POPUP_SKIN,true);
			listBoxDefaults.put(LuaListBox.ATTR_LIST_VIEW_TYPE, 0.0d);
		}
		return listBoxDefaults;

	}

	/**
	 * Map defaults have no skin or padding entry. The zoom level is stored as 15.0 and the callout
	 * width as 80.0, both Doubles.
	 */
	public static Hashtable getMapDefaults(){

		if(mapDefaults == null){
			mapDefaults = new Hashtable<String, Object>();

			mapDefaults.put(LuaMap.ATTR_MAP_PROVIDER, 0.0d);
			mapDefaults.put(LuaMap.ATTR_MAP_DEFAULT_PIN_IMAGE, "pinb.png");

			mapDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			mapDefaults.put(LuaMap.ATTR_MAP_SCREEN_LEVEL, false);
			mapDefaults.put(LuaMap.ATTR_MAP_CALLOUT_WIDTH, 80.0d);
			mapDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			mapDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			mapDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			mapDefaults.put(LuaMap.PROP_SHOW_ZOOM_CONTROL, true);
			mapDefaults.put(LuaMap.PROP_ZOOM_LEVEL, 15.0d);
			mapDefaults.put(LuaMap.PROP_MAP_MODE, 1.0d);
		}
		return mapDefaults;

	}

	/**
	 * The picker view table is the smallest widget set here: only skin, visibility, weight, margin
	 * and horizontal expand are filled, so every other key looks up as null.
	 */
	public static Hashtable<String,Object> getPickerViewDefaults(){
		
		if(pickerViewDefaults == null){
			pickerViewDefaults = new Hashtable<String,Object>();
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_SKIN, "slPickerView");
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_ISVISIBLE, true);
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_HEXPAND, true);
		}
		return pickerViewDefaults;
	}

	/**
	 * All keys come from LuaRadioGroup constants, and the set of entries mirrors the check group
	 * table plus the two expand flags.
	 */
	public static Hashtable<String,Object> getRadioButtonGroupDefaults(){

		if(radioButtonGroupDefaults == null){
			radioButtonGroupDefaults = new Hashtable<String,Object>();
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_SKIN, "slRadioButtonGroup");
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_ISVISIBLE, true);
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_ALIGNMENT, 5.0d);
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_HEXPAND, true);
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_WIDGET_VEXPAND, false);
			// As with the check group, the orientation value is a constant from the widget class,
			// so its type follows that constant.
			radioButtonGroupDefaults.put(LuaRadioGroup.ATTR_RADIOGROUP_ORIENTATION,LuaRadioGroup. ATTR_RADIOGROUP_ORIENTATION_VERTICAL);
			
		}
		return radioButtonGroupDefaults;

	}

	/**
	 * Rich text defaults are the label set without the label-specific flags, with zero margin
	 * instead of 1.0 and their own skin and text.
	 */
	public static Hashtable getRichTextDefaults(){

		if(richTextDefaults == null){
			richTextDefaults = new Hashtable<String, Object>();
			
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slRichText");
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "RichText");

			richTextDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);

			richTextDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4.0d);
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);

			richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));

			richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));

			richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
			richTextDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
		}
		return richTextDefaults;

	}

	/**
	 * Seek bar range entries use plain string keys. With min 0.0, max 100.0 and step 1.0, the
	 * selected value 40.0 lies inside the range and on a step boundary, since (40.0 - 0.0) / 1.0
	 * is a whole 40 steps; changing min, max or step means checking the selected value still fits.
	 */
	public static Hashtable getSeekBarDefaults(){
		if(seekBarDefaults == null){
			seekBarDefaults = new Hashtable<String, Object>();
			seekBarDefaults.put("min",0.0);
			seekBarDefaults.put("max", 100.0);
			seekBarDefaults.put("step", 1.0);
			seekBarDefaults.put(LuaSeekBar.ATTR_SEEKBAR_SELECTED_VALUE, 40.0);
			seekBarDefaults.put(LuaSeekBar.ATTR_SEEKBAR_LEFT_SKIN,"slSliderLeftBlue");
			seekBarDefaults.put(LuaSeekBar.ATTR_SEEKBAR_RIGHT_SKIN, "slSliderRightBlue");
			seekBarDefaults.put(LuaSeekBar.ATTR_SEEKBAR_THUMB_IMAGE,"slider_android.png");	
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);		
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0);
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0);
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
			seekBarDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);

			// Same string key as the canvas table but with 15.0 instead of 1.0, so the two widgets
			// read different thickness defaults under one name.
			seekBarDefaults.put("thickness", Double.valueOf(15.0d));
		}
		return seekBarDefaults;

	}


	/**
	 * Segment defaults set three skin names, separator settings, paging-dot images and a selection
	 * behavior of 0.0, with zero margin and zero padding.
	 */
	public static Hashtable<String,Object> getSegment2Defaults(){
		if(segment2Defaults == null){
			segment2Defaults = new Hashtable<String,Object>();

			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_ROW_SKIN, "seg2Normal");
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_ROW_FOCUS_SKIN, "seg2Focus");
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SECTION_HEADER_SKIN, "sliPhoneSegmentHeader");

			segment2Defaults.put(LuaSegUI2.ATTR_WIDGET_ISVISIBLE, true);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SEPERATOR_REQUIRED, true);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SEPERATOR_THICKNESS, 1.0d);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SEPERATOR_COLOR, "E9E9E900");
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_VIEW_TYPE, 0.0d);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SCREEN_LEVEL, false);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_GROUP_CELLS, false);

			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_RETAIN_SELECTION, false);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_NEED_PAGE_INDICATOR, true);
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_PAGE_ON_DOT_IMAGE, "pageOnDot.png");
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_PAGE_OFF_DOT_IMAGE, "pageOffDot.png");
			segment2Defaults.put(LuaSegUI2.ATTR_SEGUI_SELECTION_BEHAVIOR, 0.0d);
			segment2Defaults.put(LuaSegUI2.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			segment2Defaults.put(LuaSegUI2.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			segment2Defaults.put(LuaSegUI2.ATTR_WIDGET_PADDING, createPaddingTable(0,0,0,0));
			segment2Defaults.put(LuaSegUI2.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			
		}
		return segment2Defaults;

	}

	/**
	 * Tab pane defaults fix the header height at 64.0 and the view type at 2.0, stored as Doubles.
	 */
	public static Hashtable getTabPaneDefaults()
	{
		if(tabPaneDefaults == null)
		{
			tabPaneDefaults = new Hashtable<String, Object>();
			tabPaneDefaults.put(LuaTabWidget.ATTR_TAB_ACTIVE_SKIN, "tabCanvas");
			tabPaneDefaults.put(LuaTabWidget.ATTR_TAB_INACTIVE_SKIN, "tabCanvasInactive");
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			tabPaneDefaults.put(LuaTabWidget.ATTR_TAB_VIEW_TYPE, 2.0d);
			tabPaneDefaults.put(LuaTabWidget.ATTR_TAB_SCREEN_LEVEL_WIDGET, false);
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);



			// createPaddingTable(5,0,5,0) gives left 5.0, top 0.0, right 5.0 and bottom 0.0, so
			// the tab pane is inset only on its sides.
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(5,0,5,0));
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			tabPaneDefaults.put(LuaTabWidget.ATTR_TAB_TAB_HEADER_HEIGHT,64.0d);
		}
		return tabPaneDefaults;
	}

	/**
	 * Text area defaults use 2.0 for every side of both padding and margin, and 3.0 for the number
	 * of visible lines.
	 */
	public static Hashtable getTextArea2Defaults(){
		if(textArea2Defaults == null){
			textArea2Defaults = new Hashtable<String, Object>();
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextArea" );
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);

			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_TEXT, "Textarea text "); 
			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_TEXT_INPUT_MODE, "A");
			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_KEY_BOARD_STYLE, 0.0d);
			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_SECURE_TEXT_ENTRY, false);
			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_AUTO_CAPITALIZE, 0.0d);

			textArea2Defaults.put(LuaTextArea2.ATTR_TEXTAREA_NUMBER_OF_VISIBLE_LINES, 3.0);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 1.0d);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(2,2,2,2));
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(2,2,2,2));
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			textArea2Defaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
		}
		return textArea2Defaults;

	}

	/**
	 * Text box defaults carry both text-entry settings and layout entries; the container height
	 * mode is 3.0 and the view type is the string textbox.
	 */
	public static Hashtable getTextBox2Defaults(){

		if(textBox2Defaults == null){
			textBox2Defaults = new Hashtable<String, Object>();
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextBox");
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_TEXT, "to verify the text field");
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_TEXT_INPUT_MODE, "A");
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_KEY_BOARD_STYLE, 0.0d);
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_SECURE_TEXT_ENTRY, false);
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_AUTO_CAPITALIZE, 0.0d);


			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_ALIGN, 5.0d);
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, 4.0d);
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			// The arguments map to left, top, right and bottom, so this padding is left 3.0, top
			// 6.0, right 1.0, bottom 6.0.
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING, createPaddingTable(3,6,1,6));
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
			textBox2Defaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_CONTAINER_HEIGHT_MODE, 3.0d);
			
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_AUTO_FILTER, false);
			textBox2Defaults.put(LuaTextField2.ATTR_TEXTFIELD_VIEWTYPE, "textbox");
		}
		return textBox2Defaults;
	}

	/**
	 * Web defaults have no skin, padding or alignment entries. The HTML string, zoom,
	 * telephone-detection and clear-canvas settings come from LuaWeb constants.
	 */
	public static Hashtable getWebDefaults(){
		if(webDefaults == null){
			webDefaults = new Hashtable<String, Object>();
			webDefaults.put(LuaWeb.ATTR_WEB_HTMLSTRING, "Browser");
			webDefaults.put(LuaWeb.ATTR_WEB_SCREEN_LEVEL_WIDGET, false);
			webDefaults.put(LuaWeb.ATTR_WEB_ENABLE_ZOOM, false);
			webDefaults.put(LuaWeb.ATTR_WEB_DETECT_TEL_NUMBER, true);
			webDefaults.put(LuaWeb.ATTR_WEB_CLEAR_CANVAS, true);
			webDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
			webDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 100.0d);
			webDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, createMarginTable(0,0,0,0));
			webDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
		}
		return webDefaults;
	}

	/**
	 * Returns a new LuaTable on each call, so no two defaults tables share a padding object. The
	 * int arguments are widened to double before being added, and the add calls run in left, top,
	 * right, bottom order, so a caller must pass the sides in that order.
	 */
	private static LuaTable createPaddingTable(int left, int top, int right, int bottom){
		LuaTable padding = new LuaTable();
		padding.add((double) left);
		padding.add((double)  top);
		padding.add((double) right);
		padding.add((double)  bottom);
		return padding;
	}

	/**
	 * Same steps as createPaddingTable: a fresh LuaTable per call, with the four sides widened to
	 * double and added in left, top, right, bottom order.
	 */
	private static LuaTable createMarginTable(int left, int top, int right, int bottom){
		LuaTable margin = new LuaTable();
		margin.add((double)left);
		margin.add((double)top);
		margin.add((double)right);
		margin.add((double)bottom);
		return margin;
	}


}
