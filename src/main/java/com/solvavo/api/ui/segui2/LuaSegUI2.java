package com.solvavo.api.ui.segui2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import xorkeys.CheckableImage;
import xorkeys.RowOnClickHandler;

/**
 * The segment widget (SegmentUI2) whose rows are shown by a segment view (IKonySegUI): the rows
 * and sections made from the data through the row and section header templates and the widget
 * data map, the selection state (behaviour, selected indices, selection images), the row and
 * section operations that its subclasses keep their node lists in step with, and the row click
 * that reaches the script's onRowClick.
 */
public abstract class LuaSegUI2 extends LuaWidget {
    public static final String TAG = "LuaSegUI2";

    public static final String ATTR_SEGUI_DATA = "data";
    public static final String ATTR_SEGUI_WIDGET_DATA_MAP = "widgetDataMap";
    public static final String ATTR_SEGUI_ROW_TEMPLATE = "rowTemplate";
    public static final String ATTR_SEGUI_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
    public static final String ATTR_SEGUI_ON_ROW_CLICK = "onRowClick";
    public static final String ATTR_SEGUI_WIDGET_SKIN = "skin";
    public static final String ATTR_SEGUI_ROW_SKIN = "rowSkin";
    public static final String ATTR_SEGUI_ROW_FOCUS_SKIN = "rowFocusSkin";
    public static final String ATTR_SEGUI_ALTERNATE_ROW_SKIN = "alternateRowSkin";
    public static final String ATTR_SEGUI_PRESSED_SKIN = "pressedSkin";
    public static final String ATTR_SEGUI_SECTION_HEADER_SKIN = "sectionHeaderSkin";
    public static final String ATTR_SEGUI_SEPERATOR_REQUIRED = "separatorRequired";
    public static final String ATTR_SEGUI_SEPERATOR_THICKNESS = "separatorThickness";
    public static final String ATTR_SEGUI_SEPERATOR_COLOR = "separatorColor";
    public static final String ATTR_SEGUI_VIEW_TYPE = "viewType";
    public static final String ATTR_SEGUI_SCREEN_LEVEL = "screenLevelWidget";
    public static final String ATTR_SEGUI_GROUP_CELLS = "groupCells";
    public static final String ATTR_SEGUI_RETAIN_SELECTION = "retainSelection";
    public static final String ATTR_SEGUI_NEED_PAGE_INDICATOR = "needPageIndicator";
    public static final String ATTR_SEGUI_PAGE_ON_DOT_IMAGE = "pageOnDotImage";
    public static final String ATTR_SEGUI_PAGE_OFF_DOT_IMAGE = "pageOffDotImage";
    public static final String ATTR_SEGUI_SELECTION_BEHAVIOR = "selectionBehavior";
    public static final String ATTR_SEGUI_SELECTION_BEHAVIOR_CONFIG = "selectionBehaviorConfig";
    public static final String ATTR_SEGUI_SELECTED_INDEX = "selectedIndex";
    public static final String ATTR_SEGUI_SELECTED_INDICES = "selectedIndices";
    public static final String ATTR_SEGUI_SELECTED_ROW_INDEX = "selectedRowIndex";
    public static final String ATTR_SEGUI_SELECTED_ROW_INDICES = "selectedRowIndices";
    public static final String ATTR_SEGUI_SELECTED_ROW_ITEMS = "selectedRowItems";
    public static final String ATTR_SEGUI_ON_SWIPE = "onSwipe";
    public static final String ATTR_SEGUI_CONTENT_OFFSET = "contentOffset";
    public static final String ATTR_SEGUI_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    public static final String ATTR_A11Y_ENABLE_TABLE_STRUCTURE = "a11yEnableTableStructure";

    /** Keys of the selection behaviour config and of a row's meta info. */
    private static final String SELECTION_IMAGE_ID = "imageIdentifier";
    private static final String SELECTED_STATE_IMAGE = "selectedStateImage";
    private static final String UNSELECTED_STATE_IMAGE = "unselectedStateImage";
    private static final String ROW_TEMPLATE_KEY = "template";

    /** The sections in display order; a segment without sections keeps its rows in one. */
    public Vector<SectionInfo> mSectionInfoList;
    public LuaTable widgetDataMap;
    public LuaContainer mRowTemplate;
    public LuaContainer mSectionHdrTemplate;
    /** Row and header templates given in the data instead of the segment's own. */
    public ArrayList<LuaContainer> rowSpecificTemplates;
    public boolean bIsSegUIHasSections;
    public boolean isScreenLevel;
    public boolean mRetainSelection;
    /** Selection behaviour: 0 default, 1 single select, 2 multi select. */
    public int mode = IKonySegUI.SEGUI_DEFAULT_BEHAVIOUR;
    /**
     * Selected rows by section index: the row index (an Integer) in single select, the list of
     * row indices (an ArrayList of Integer) in multi select.
     */
    public LinkedHashMap<Integer, Object> mSelectedIndices;
    public int mSelectedSectionIndex = -1;
    public int mSelectedRowIndex = -1;
    public int mFocusedSectionIndex = -1;
    public int mFocusedRowIndex = -1;
    /** The data of the last clicked row. */
    public LuaTable mSelectedItemRef;
    public LuaTable mSearchResultsData;
    public Object selectImage;
    public Object unselectImage;
    /** The id of the template widget that shows a row's selection image. */
    public String selectionImageId;
    /** The selection image view of the row that was bound last. */
    public View checkableImageTemplate;
    protected IKonySegUI segUIWidget;
    private WidgetInSegUIEventListener segUIEventListener;

    /** A row: its template, its data and its accessibility config. */
    public static class RowInfo {
        public LuaContainer templateBox;
        public LuaTable rowData;
        public LuaTable accessibilityConfig;

        public RowInfo(LuaContainer templateBox, LuaTable rowData, LuaTable accessibilityConfig) {
            this.templateBox = templateBox;
            this.rowData = rowData;
            this.accessibilityConfig = accessibilityConfig;
        }
    }

    /** A section: its header (a title or a template with its data) and its rows. */
    public static class SectionInfo {
        public Vector<RowInfo> rowInfoList;
        public String title;
        public LuaContainer headerTemplateBox;
        public LuaTable headerWidgetData;
        public LuaTable accessibilityConfig;

        public SectionInfo() {
            rowInfoList = new Vector<RowInfo>();
        }

        public SectionInfo(String title, LuaTable accessibilityConfig) {
            this();
            this.title = title;
            this.accessibilityConfig = accessibilityConfig;
        }

        public SectionInfo(LuaContainer template, LuaTable headerWidgetData, LuaTable accessibilityConfig) {
            this();
            this.headerTemplateBox = template;
            this.headerWidgetData = headerWidgetData;
            this.accessibilityConfig = accessibilityConfig;
        }

        public Vector<RowInfo> getRows() {
            return rowInfoList;
        }
    }

    /** Gives the events of widgets in rows the context (section, row, widget) of their row. */
    public abstract class WidgetInSegUIContextListener implements WidgetInSegUIEventListener {
        public abstract LuaTable getWidgetInSegUIContext(View v, LuaContainer lContainer);

        @Override
        public LuaTable onWidgetInSegUIEventOccured(View view, LuaContainer rowTemplate, boolean isLongPress) {
            return getWidgetInSegUIContext(view, rowTemplate);
        }
    }

    /** A segment from one table of properties. */
    public LuaSegUI2(LuaTable properties, long jsObject) {
        super(properties, WidgetPropertyDefaults.getSegment2Defaults());
        this.jsObject = jsObject;
    }

    /** A segment from the basic, layout and platform specific property tables. */
    public LuaSegUI2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, long jsObject) {
        super(basicConfig, WidgetPropertyDefaults.getSegment2Defaults());
        this.jsObject = jsObject;
        init(basicConfig, layoutConfig, pspConfig);
        copyProperties(this, layoutConfig);
        copyProperties(this, pspConfig);
    }

    /** Stores every property of a table in the widget (without applying it). */
    public static void copyProperties(LuaWidget widget, LuaTable properties) {
        if (properties == null) {
            return;
        }
        Enumeration keys = properties.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            widget.setProperty((String) key, properties.map.get(key));
        }
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    public boolean isScreenLevel() {
        return isScreenLevel;
    }

    public Vector<SectionInfo> getSectionInfoList() {
        return mSectionInfoList;
    }

    public void setSegUIWidget(IKonySegUI segUIWidget) {
        this.segUIWidget = segUIWidget;
    }

    /**
     * Takes the properties the rows are built from: the widget data map, the row and section
     * header templates (given as containers or by name), the selection behaviour and its images,
     * retained selection, screen level and the selected indices.
     */
    public void initializeCollectingWidgetPropertiesFromData() {
        Object value = super.getTable(ATTR_SEGUI_WIDGET_DATA_MAP);
        widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        setRowTemplate(super.getTable(ATTR_SEGUI_ROW_TEMPLATE));
        setSectionHeaderTemplate(super.getTable(ATTR_SEGUI_SECTION_HEADER_TEMPLATE));
        value = super.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR);
        if (value instanceof Number) {
            mode = ((Number) value).intValue();
        }
        value = super.getTable(ATTR_SEGUI_SELECTION_BEHAVIOR_CONFIG);
        if (value instanceof LuaTable) {
            readSelectionBehaviorConfig((LuaTable) value);
        }
        value = super.getTable(ATTR_SEGUI_RETAIN_SELECTION);
        mRetainSelection = value instanceof Boolean && (Boolean) value;
        value = super.getTable(ATTR_SEGUI_SCREEN_LEVEL);
        isScreenLevel = value instanceof Boolean && (Boolean) value;
        if (mode == IKonySegUI.SEGUI_SINGLE_SELECT_BEHAVIOUR) {
            value = super.getTable(ATTR_SEGUI_SELECTED_ROW_INDEX);
            if (value instanceof LuaTable) {
                readSelectedRowIndex((LuaTable) value);
            }
        } else if (mode == IKonySegUI.SEGUI_MULTI_SELECT_BEHAVIOUR) {
            value = super.getTable(ATTR_SEGUI_SELECTED_ROW_INDICES);
            if (value instanceof LuaTable) {
                mSelectedIndices = readSelectedIndices((LuaTable) value);
            }
        }
    }

    /** A template given as a container or by name. */
    public static LuaContainer resolveTemplate(Object template) {
        if (template instanceof String) {
            template = KonyMVCUtils.getTemplate(template);
        }
        return template instanceof LuaContainer ? (LuaContainer) template : null;
    }

    private void setRowTemplate(Object value) {
        LuaContainer template = resolveTemplate(value);
        if (mRowTemplate != null && mRowTemplate != template) {
            CommonUtil.removeFromParentScope(this, mRowTemplate);
        }
        mRowTemplate = template;
        if (template != null) {
            template.setSegUITemplateBoxType(LuaContainer.SEGUI_ROW_TEMPLATE);
            if (template.getTemplateParent() == null) {
                template.setTemplateParent(this);
            }
            CommonUtil.addToParentScope(this, template);
        }
    }

    private void setSectionHeaderTemplate(Object value) {
        LuaContainer template = resolveTemplate(value);
        if (mSectionHdrTemplate != null && mSectionHdrTemplate != template) {
            CommonUtil.removeFromParentScope(this, mSectionHdrTemplate);
        }
        mSectionHdrTemplate = template;
        if (template != null) {
            template.setSegUITemplateBoxType(LuaContainer.SEGUI_SECTION_HDR_TEMPLATE);
            CommonUtil.addToParentScope(this, template);
        }
    }

    /** The template a row is drawn with: its own ("template" in its data), else the segment's. */
    public LuaContainer getRowTemplate(Hashtable rowData) {
        LuaContainer template = resolveTemplate(rowData.get(ROW_TEMPLATE_KEY));
        if (template == null || template == mRowTemplate) {
            return mRowTemplate;
        }
        rowData.put(ROW_TEMPLATE_KEY, template);
        template.setSegUITemplateBoxType(LuaContainer.SEGUI_ROW_TEMPLATE);
        if (template.getTemplateParent() == null) {
            template.setTemplateParent(this);
        }
        addRowSpecificTemplate(template);
        return template;
    }

    /** The template a section header is drawn with: its own, else the segment's. */
    public LuaContainer getSectionHeaderTemplate(Hashtable headerData) {
        LuaContainer template = resolveTemplate(headerData.get(ROW_TEMPLATE_KEY));
        if (template == null || template == mSectionHdrTemplate) {
            return mSectionHdrTemplate;
        }
        headerData.put(ROW_TEMPLATE_KEY, template);
        template.setSegUITemplateBoxType(LuaContainer.SEGUI_SECTION_HDR_TEMPLATE);
        addRowSpecificTemplate(template);
        CommonUtil.addToParentScope(this, template);
        return template;
    }

    private void addRowSpecificTemplate(LuaContainer template) {
        if (rowSpecificTemplates == null) {
            rowSpecificTemplates = new ArrayList<LuaContainer>();
        }
        if (!rowSpecificTemplates.contains(template)) {
            rowSpecificTemplates.add(template);
        }
    }

    public LuaContainer getDefaultRowTemplate() {
        return mRowTemplate;
    }

    /** The accessibility config of a row: the one in its data, else its template's. */
    public LuaTable getAccessibilityInfo(Hashtable rowData, LuaContainer template) {
        Object config = rowData.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (!(config instanceof LuaTable) && template != null) {
            config = template.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        }
        return config instanceof LuaTable ? (LuaTable) config : null;
    }

    /**
     * A row's meta info, with the segment's selection images and the selection image of the row
     * bound last.
     */
    public CheckableImage getRowMetaInfo(LuaTable rowData) {
        CheckableImage info = readRowMetaInfo(rowData, getRowTemplate(rowData.map));
        info.selectImage = selectImage instanceof String ? (String) selectImage : null;
        info.unselectImage = unselectImage instanceof String ? (String) unselectImage : null;
        info.checkableImage = checkableImageTemplate;
        return info;
    }

    /**
     * A row's meta info ("metainfo" or "metaInfo" in its data): whether it is selectable ("true"
     * or true) and its skin, else its template's.
     */
    public static CheckableImage readRowMetaInfo(LuaTable rowData, LuaContainer template) {
        CheckableImage info = new CheckableImage();
        Object metaData = rowData.getTable("metainfo");
        if (metaData == LuaNil.nil) {
            metaData = rowData.getTable("metaInfo");
        }
        Object skin = LuaNil.nil;
        if (metaData instanceof LuaTable) {
            LuaTable metaInfo = (LuaTable) metaData;
            Object selectable = metaInfo.getTable("selectable");
            if (selectable instanceof String) {
                info.isClickable = ((String) selectable).equalsIgnoreCase("true");
            } else if (selectable instanceof Boolean) {
                info.isClickable = (Boolean) selectable;
            }
            skin = metaInfo.getTable(ATTR_WIDGET_SKIN);
        } else if (metaData != LuaNil.nil) {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
        if (skin == LuaNil.nil && template != null) {
            skin = template.getTable(ATTR_WIDGET_SKIN);
        }
        if (skin != LuaNil.nil) {
            info.normalskin = Themes.getKonySkin(skin);
        }
        return info;
    }

    /**
     * Puts a row's data on the widgets of its template clone; notes the view of the widget that
     * shows the row's selection image.
     */
    public void setWidgetData(LuaContainer rowClone, Hashtable rowData, LuaContainer template) {
        if (segUIEventListener == null) {
            segUIEventListener = getWidgetInSegUIEventListener();
        }
        LuaWidget selectionImage = bindRowData(rowClone, rowData, widgetDataMap, segUIEventListener, selectionImageId);
        if (selectionImage != null) {
            checkableImageTemplate = selectionImage.getWidget();
        }
    }

    /**
     * Puts a row's data on the widgets of its template clone: the data map gives for each widget
     * id the key of its value in the row; a table sets several properties, any other value the
     * widget's default one. Returns the clone's widget with the selection image id, if any.
     */
    public static LuaWidget bindRowData(LuaContainer rowClone, Hashtable rowData, LuaTable widgetDataMap,
            WidgetInSegUIEventListener listener, String selectionImageId) {
        if (rowClone == null || rowData == null) {
            return null;
        }
        LuaWidget selectionImage = null;
        rowClone.inBindState = true;
        if (listener != null) {
            rowClone.setWidgetInSegUIEventListener(listener, rowClone);
        }
        if (widgetDataMap != null) {
            Enumeration ids = widgetDataMap.map.keys();
            while (ids.hasMoreElements()) {
                Object id = ids.nextElement();
                Object child = rowClone.getTable(id);
                if (!(child instanceof LuaWidget)) {
                    continue;
                }
                LuaWidget widget = (LuaWidget) child;
                if (listener != null) {
                    widget.setWidgetInSegUIEventListener(listener, rowClone);
                }
                if (id.equals(selectionImageId)) {
                    selectionImage = widget;
                }
                Object value = rowData.get(widgetDataMap.map.get(id));
                if (value == null || value == LuaNil.nil) {
                    continue;
                }
                widget.inBindState = true;
                if (value instanceof LuaTable) {
                    Enumeration keys = ((LuaTable) value).map.keys();
                    while (keys.hasMoreElements()) {
                        Object key = keys.nextElement();
                        widget.setTable(key, ((LuaTable) value).map.get(key));
                    }
                } else {
                    widget.setTable(widget.getWidgetDefaultProperty(), value);
                }
                widget.inBindState = false;
            }
        }
        rowClone.inBindState = false;
        return selectionImage;
    }

    // ---- the segment view

    /**
     * Applies the segment's properties to its segment view (made by the subclass and handed in by
     * setSegUIWidget), hands it the row click handler, and shows the rows.
     */
    public void createKonyWidget() {
        IKonySegUI view = segUIWidget;
        view.setMode(mode);
        view.retainSelectionState(mRetainSelection);
        if (selectImage instanceof String) {
            view.setCheckedImage((String) selectImage);
        }
        if (unselectImage instanceof String) {
            view.setUncheckedImage((String) unselectImage);
        }
        String[] skins = {ATTR_SEGUI_WIDGET_SKIN, ATTR_SEGUI_ROW_SKIN, ATTR_SEGUI_ROW_FOCUS_SKIN,
                ATTR_SEGUI_ALTERNATE_ROW_SKIN, ATTR_SEGUI_PRESSED_SKIN, ATTR_SEGUI_SECTION_HEADER_SKIN};
        for (String key : skins) {
            applySkin(key, super.getTable(key));
        }
        applySeparator();
        Object value = super.getTable(ATTR_WIDGET_MARGIN);
        if (value != LuaNil.nil) {
            view.setMargins(convertMarginsToPixels(value, parent));
        }
        value = super.getTable(ATTR_WIDGET_PADDING);
        if (value != LuaNil.nil) {
            view.setPadding(convertPaddingToPixels(value, parent));
        }
        view.setRowOnClickHandler(new SegUIRowClickHandler());
        value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        view.setWidgetVisibility(getRetainSpaceVisibility(!(value instanceof Boolean) || (Boolean) value));
        widgetState = KONY_WIDGET_RESTORE;
        populateData();
    }

    @Override
    public View getWidget() {
        if (segUIWidget == null || widgetState == KONY_WIDGET_BACKUP) {
            createKonyWidget();
        }
        segUIWidget.applyLayout();
        return segUIWidget.getViewObject();
    }

    private void applySkin(Object key, Object value) {
        KonySkin skin = value != LuaNil.nil && value != null ? Themes.getKonySkin(value) : null;
        if (key == ATTR_SEGUI_WIDGET_SKIN) {
            segUIWidget.setWidgetSkin(skin);
        } else if (key == ATTR_SEGUI_ROW_SKIN) {
            segUIWidget.setRowSkin(skin);
        } else if (key == ATTR_SEGUI_ROW_FOCUS_SKIN) {
            segUIWidget.setRowFocusSkin(skin);
        } else if (key == ATTR_SEGUI_ALTERNATE_ROW_SKIN) {
            segUIWidget.setAlternateRowSkin(skin);
        } else if (key == ATTR_SEGUI_PRESSED_SKIN) {
            segUIWidget.setRowPressedSkin(skin);
        } else if (key == ATTR_SEGUI_SECTION_HEADER_SKIN) {
            segUIWidget.setSectionHeaderSkin(skin);
        }
    }

    /** The separator between rows: its thickness in dp (none when not required) and color. */
    private void applySeparator() {
        Object required = super.getTable(ATTR_SEGUI_SEPERATOR_REQUIRED);
        Object thickness = super.getTable(ATTR_SEGUI_SEPERATOR_THICKNESS);
        Object color = super.getTable(ATTR_SEGUI_SEPERATOR_COLOR);
        int height = 0;
        if (!(required instanceof Boolean) || (Boolean) required) {
            float dp = thickness instanceof Number ? ((Number) thickness).floatValue() : 1f;
            height = Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
        }
        segUIWidget.setSeperator(height, color instanceof String ? LuaSkin.convertRGBAtoARGB(color) : 0);
    }

    /** Tells the script's onRowClick of a clicked row, after noting the row as the selected one. */
    private class SegUIRowClickHandler implements RowOnClickHandler {
        @Override
        public void onRowClicked(int sectionIndex, int rowIndex, boolean isSelected) {
            mSelectedSectionIndex = sectionIndex;
            mSelectedRowIndex = rowIndex;
            mSelectedItemRef = getRowData(sectionIndex, rowIndex);
            LuaTable index = new LuaTable(2, 0);
            index.add(CommonUtil.getCachedDouble(sectionIndex));
            index.add(CommonUtil.getCachedDouble(rowIndex));
            LuaSegUI2.super.setTable(ATTR_SEGUI_SELECTED_ROW_INDEX, index);
            if (mSelectedItemRef != null) {
                LuaTable items = new LuaTable(1, 0);
                items.add(mSelectedItemRef);
                LuaSegUI2.super.setTable(ATTR_SEGUI_SELECTED_ROW_ITEMS, items);
            }
            Object onRowClick = LuaSegUI2.super.getTable(ATTR_SEGUI_ON_ROW_CLICK);
            if (onRowClick == LuaNil.nil) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = onRowClick;
            Bundle bundle = new Bundle(5);
            bundle.putSerializable("key0", LuaSegUI2.this);
            bundle.putSerializable("key1", CommonUtil.getCachedDouble(sectionIndex));
            bundle.putSerializable("key2", CommonUtil.getCachedDouble(rowIndex));
            bundle.putSerializable("key3", isSelected);
            bundle.putSerializable("DropMultipleTaps", true);
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /** The data of a row, null when there is no such row. */
    public LuaTable getRowData(int sectionIndex, int rowIndex) {
        if (mSectionInfoList == null || sectionIndex < 0 || sectionIndex >= mSectionInfoList.size()) {
            return null;
        }
        Vector<RowInfo> rows = mSectionInfoList.get(sectionIndex).rowInfoList;
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex).rowData : null;
    }

    // ---- properties

    @Override
    public void setTable(Object key, final Object value) {
        key = ((String) key).intern();
        super.setTable(key, value);
        if (key == ATTR_SEGUI_DATA) {
            SyncRunnable task = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    setData(value instanceof LuaTable ? (LuaTable) value : null);
                }
            });
            KonyMain.runOnMainThread(task);
            task.waitForComplete();
            return;
        } else if (key == ATTR_SEGUI_WIDGET_DATA_MAP) {
            widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        } else if (key == ATTR_SEGUI_ROW_TEMPLATE) {
            setRowTemplate(value);
        } else if (key == ATTR_SEGUI_SECTION_HEADER_TEMPLATE) {
            setSectionHeaderTemplate(value);
        } else if (key == ATTR_SEGUI_RETAIN_SELECTION) {
            mRetainSelection = value instanceof Boolean && (Boolean) value;
        } else if (key == ATTR_SEGUI_SELECTION_BEHAVIOR) {
            if (value instanceof Number) {
                setSelectionBehavior(((Number) value).intValue());
            }
        } else if (key == ATTR_SEGUI_SELECTION_BEHAVIOR_CONFIG) {
            if (value instanceof LuaTable) {
                setSelectionBehaviorConfig((LuaTable) value);
            }
        } else if (key == ATTR_SEGUI_SELECTED_INDEX) {
            setSelectedIndex(value instanceof LuaTable ? (LuaTable) value : null);
        } else if (key == ATTR_SEGUI_SELECTED_INDICES) {
            setSelectedIndices(value instanceof LuaTable ? (LuaTable) value : null);
        } else if (key == ATTR_SEGUI_SELECTED_ROW_INDEX) {
            setSelectedRowIndex(value instanceof LuaTable ? (LuaTable) value : null);
        } else if (key == ATTR_SEGUI_SELECTED_ROW_INDICES) {
            setSelectedRowIndices(value instanceof LuaTable ? (LuaTable) value : null);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || segUIWidget == null) {
            return;
        }
        if (key == ATTR_SEGUI_WIDGET_SKIN || key == ATTR_SEGUI_ROW_SKIN || key == ATTR_SEGUI_ROW_FOCUS_SKIN
                || key == ATTR_SEGUI_ALTERNATE_ROW_SKIN || key == ATTR_SEGUI_PRESSED_SKIN
                || key == ATTR_SEGUI_SECTION_HEADER_SKIN) {
            applySkin(key, value);
        } else if (key == ATTR_SEGUI_SEPERATOR_REQUIRED || key == ATTR_SEGUI_SEPERATOR_THICKNESS
                || key == ATTR_SEGUI_SEPERATOR_COLOR) {
            applySeparator();
        } else if (key == ATTR_SEGUI_RETAIN_SELECTION) {
            segUIWidget.retainSelectionState(mRetainSelection);
        } else {
            super.setTable_internal(key, value);
        }
    }

    // ---- selection

    public void setSelectionBehavior(int newMode) {
        mode = newMode;
        mSelectedIndices = null;
        mSelectedSectionIndex = -1;
        mSelectedRowIndex = -1;
        if (segUIWidget != null) {
            segUIWidget.setMode(newMode);
        }
    }

    public void setSelectionBehaviorConfig(LuaTable props) {
        readSelectionBehaviorConfig(props);
        if (segUIWidget != null) {
            segUIWidget.setCheckedImage(selectImage instanceof String ? (String) selectImage : null);
            segUIWidget.setUncheckedImage(unselectImage instanceof String ? (String) unselectImage : null);
        }
    }

    private void readSelectionBehaviorConfig(LuaTable props) {
        Object value = props.getTable(SELECTION_IMAGE_ID);
        selectionImageId = value instanceof String ? (String) value : null;
        value = props.getTable(SELECTED_STATE_IMAGE);
        selectImage = value != LuaNil.nil ? value : null;
        value = props.getTable(UNSELECTED_STATE_IMAGE);
        unselectImage = value != LuaNil.nil ? value : null;
    }

    /** {section, row}: the single selected row. */
    public void setSelectedIndex(LuaTable selIndex) {
        readSelectedRowIndex(selIndex);
    }

    /** {{section, {rows}}, ...}: the selected rows. */
    public void setSelectedIndices(LuaTable selIndices) {
        mSelectedIndices = selIndices != null ? readSelectedIndices(selIndices) : null;
    }

    public void setSelectedRowIndex(LuaTable selIndex) {
        readSelectedRowIndex(selIndex);
    }

    public void setSelectedRowIndices(LuaTable selIndices) {
        setSelectedIndices(selIndices);
    }

    private void readSelectedRowIndex(LuaTable selIndex) {
        mSelectedIndices = null;
        mSelectedSectionIndex = -1;
        mSelectedRowIndex = -1;
        if (selIndex == null || selIndex.list.size() < 2) {
            return;
        }
        mSelectedSectionIndex = ((Number) selIndex.list.get(0)).intValue();
        mSelectedRowIndex = ((Number) selIndex.list.get(1)).intValue();
        mSelectedIndices = new LinkedHashMap<Integer, Object>();
        if (mode == IKonySegUI.SEGUI_MULTI_SELECT_BEHAVIOUR) {
            ArrayList<Integer> rows = new ArrayList<Integer>();
            rows.add(mSelectedRowIndex);
            mSelectedIndices.put(mSelectedSectionIndex, rows);
        } else {
            mSelectedIndices.put(mSelectedSectionIndex, mSelectedRowIndex);
        }
    }

    private LinkedHashMap<Integer, Object> readSelectedIndices(LuaTable selIndices) {
        LinkedHashMap<Integer, Object> selected = new LinkedHashMap<Integer, Object>();
        for (Object entry : selIndices.list) {
            if (!(entry instanceof LuaTable) || ((LuaTable) entry).list.size() < 2) {
                continue;
            }
            Vector pair = ((LuaTable) entry).list;
            Integer section = ((Number) pair.get(0)).intValue();
            ArrayList<Integer> rows = new ArrayList<Integer>();
            if (pair.get(1) instanceof LuaTable) {
                for (Object row : ((LuaTable) pair.get(1)).list) {
                    rows.add(((Number) row).intValue());
                }
            }
            if (mode == IKonySegUI.SEGUI_MULTI_SELECT_BEHAVIOUR) {
                selected.put(section, rows);
            } else if (!rows.isEmpty()) {
                selected.put(section, rows.get(0));
            }
        }
        return selected;
    }

    /** Drops a removed row from the selected rows. */
    public void romoveSelectedRowIndexInRowIndices(int sectionIndex, int rowIndex) {
        if (mSelectedIndices == null) {
            return;
        }
        Object rows = mSelectedIndices.get(sectionIndex);
        if (rows instanceof ArrayList) {
            ArrayList<Integer> list = (ArrayList<Integer>) rows;
            list.remove(Integer.valueOf(rowIndex));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) > rowIndex) {
                    list.set(i, list.get(i) - 1);
                }
            }
        } else if (rows instanceof Integer && (Integer) rows == rowIndex) {
            mSelectedIndices.remove(sectionIndex);
        }
    }

    // ---- data

    /** Replaces the rows with the data: a list of rows, or of sections {header, {rows}}. */
    public void setData(LuaTable data) {
        removeAll(false);
        if (data != null) {
            setData(data.list);
        }
    }

    public void setData(Vector data) {
        bIsSegUIHasSections = hasSections(data);
        if (bIsSegUIHasSections) {
            setDataWithSections(data, -1);
        } else {
            setDataWithoutSections(data);
        }
    }

    /** Data is sectioned when its first entry is a list ({header, {rows}}) rather than a row. */
    private static boolean hasSections(Vector data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        Object first = data.get(0);
        return first instanceof LuaTable && ((LuaTable) first).list.size() > 0;
    }

    /** Adds rows (or sections) after the last ones. */
    public void addAll(LuaTable data) {
        if (data == null) {
            return;
        }
        if (mSectionInfoList.isEmpty()) {
            bIsSegUIHasSections = hasSections(data.list);
        }
        if (bIsSegUIHasSections) {
            setDataWithSections(data.list, -1);
        } else {
            setDataWithoutSections(data.list);
        }
    }

    public void addAllAndSearch(LuaTable data) {
        clearSearch();
        addAll(data);
    }

    public void clearSearch() {
        mSearchResultsData = null;
    }

    /** Inserts the sections of the data before the section at the index (or after the last). */
    public void addSectionAt(LuaTable sectionData, int secIndex, boolean animate) {
        if (sectionData != null && !sectionData.list.isEmpty()) {
            bIsSegUIHasSections = true;
            setDataWithSections(sectionData.list, secIndex);
        }
    }

    /** Inserts a row at the index of a section (a past-the-end index appends). */
    public void addDataAt(LuaTable rowData, int rowIndex, int secIndex, boolean animate) {
        if (rowData == null || rowIndex < 0) {
            return;
        }
        if (mSectionInfoList.isEmpty()) {
            setDataWithoutSections(new Vector());
        }
        if (secIndex < 0 || secIndex >= mSectionInfoList.size()) {
            return;
        }
        addRowAt(rowData, mSectionInfoList.get(secIndex).rowInfoList, rowIndex, secIndex);
    }

    /** Replaces the data of a row. */
    public void setDataAt(LuaTable rowData, int rowIndex, int secIndex) {
        if (rowData == null || secIndex < 0 || secIndex >= mSectionInfoList.size()) {
            return;
        }
        Vector<RowInfo> rows = mSectionInfoList.get(secIndex).rowInfoList;
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        RowInfo rowInfo = rows.get(rowIndex);
        rowInfo.rowData = rowData;
        setDataToWidget(rowInfo, rowData);
    }

    /** Removes a row. */
    public void removeAt(int rowIndex, int secIndex, boolean animate) {
        if (secIndex < 0 || secIndex >= mSectionInfoList.size()) {
            return;
        }
        Vector<RowInfo> rows = mSectionInfoList.get(secIndex).rowInfoList;
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        romoveSelectedRowIndexInRowIndices(secIndex, rowIndex);
        if (mSelectedSectionIndex == secIndex) {
            if (mSelectedRowIndex == rowIndex) {
                mSelectedSectionIndex = -1;
                mSelectedRowIndex = -1;
            } else if (mSelectedRowIndex > rowIndex) {
                mSelectedRowIndex--;
            }
        }
        removeRowAt(rows, rowIndex, secIndex);
    }

    /**
     * Takes a section's selection out before the subclass removes the section: selections in it
     * are dropped, those of later sections move up by one.
     */
    public void removeSectionAt(int sectionIndex, boolean animate) {
        if (mSelectedSectionIndex == sectionIndex) {
            mSelectedSectionIndex = -1;
            mSelectedRowIndex = -1;
        } else if (mSelectedSectionIndex > sectionIndex) {
            mSelectedSectionIndex--;
        }
        if (mSelectedIndices != null) {
            LinkedHashMap<Integer, Object> selected = new LinkedHashMap<Integer, Object>();
            for (Integer section : mSelectedIndices.keySet()) {
                if (section != sectionIndex) {
                    selected.put(section > sectionIndex ? section - 1 : section, mSelectedIndices.get(section));
                }
            }
            mSelectedIndices = selected;
        }
    }

    public void removeSectionAt(int sectionIndex) {
        clearSearch();
        removeSectionAt(sectionIndex, false);
    }

    /** Removes all rows and sections, and the templates that rows brought from the scope. */
    public void removeAll(boolean notify) {
        if (mSectionInfoList != null) {
            mSectionInfoList.clear();
        }
        if (rowSpecificTemplates != null && !rowSpecificTemplates.isEmpty()) {
            CommonUtil.removeFromParentScope(this, new ArrayList<LuaWidget>(rowSpecificTemplates));
            rowSpecificTemplates.clear();
        }
        bIsSegUIHasSections = false;
        mSelectedSectionIndex = -1;
        mSelectedRowIndex = -1;
        mFocusedSectionIndex = -1;
        mFocusedRowIndex = -1;
        mSelectedItemRef = null;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (segUIWidget != null) {
            segUIWidget.cleanup();
        }
        checkableImageTemplate = null;
    }

    /** Lets go of the segment's view, rows and templates when its form is destroyed. */
    public void destroy() {
        cleanup();
        removeAll(false);
        if (mRowTemplate != null) {
            CommonUtil.removeFromParentScope(this, mRowTemplate);
        }
        if (mSectionHdrTemplate != null) {
            CommonUtil.removeFromParentScope(this, mSectionHdrTemplate);
        }
        segUIWidget = null;
    }

    // ---- kept by the subclasses

    public abstract void populateData();

    public abstract void setDataWithSections(Vector data, int secIndex);

    public abstract void setDataWithoutSections(Vector data);

    public abstract void addRowAt(LuaTable rowData, Vector<RowInfo> rows, int rowIndex, int secIndex);

    public abstract void removeRowAt(Vector<RowInfo> rows, int rowIndex, int secIndex);

    public abstract int removeSegRowsInRange(Vector<RowInfo> rows, int rowStart, int rowEnd, int size);

    public abstract void setDataToWidget(RowInfo rowInfo, LuaTable rowData);

    public abstract SectionInfo getSectionInfoInstance();

    public abstract void cleanupRows();

    public abstract WidgetInSegUIEventListener getWidgetInSegUIEventListener();

    public abstract ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion();

    // The segment operations of the script API, as the segment views implement them.

    public abstract void setData(LuaTable data, Object extra);

    public abstract void setDataAt(LuaTable rowData, int rowIndex, int secIndex, Object extra);

    public abstract void addAll(LuaTable data, Object extra);

    public abstract void addSectionAt(LuaTable sectionData, int secIndex, Object extra);

    public abstract void addDataAt(LuaTable rowData, int rowIndex, int secIndex, Object extra);

    public abstract void removeAll(Object extra);

    public abstract void removeAt(int rowIndex, int secIndex, Object extra);

    public abstract void removeSectionAt(int secIndex, Object extra);

    public abstract int removeRowsInRange(Object[] indices);

    public abstract void addSegmentHeaders(Vector<LuaContainer> headers);

    public abstract void addSegmentFooters(Vector<LuaContainer> footers);

    public abstract void animateRows(Object[] args);

    public abstract void onRowDisplay(Object[] args);

    public abstract void setAnimations(Object[] args);

    public abstract LuaTable getRowByIndex(int secIndex, int rowIndex);

    public abstract LuaTable getFirstVisibleRow();

    public abstract LuaTable getLastVisibleRow();
}
