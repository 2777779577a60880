package com.solvavo.api.ui.recyclerview;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.WidgetPropertyDefaults;
import com.solvavo.api.ui.segui2.IKonySegUI;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import xorkeys.CheckableImage;
import xorkeys.RowEntry;
import xorkeys.RowNode;

/**
 * The segment widget (SegmentUI2) shown by a recycler view: its data (a list of rows, or of
 * sections {header, {rows}}) becomes the nodes of a SegmentModel, each row drawn with a clone of its
 * row template; with the form's segment headers and footers, pull and push refresh rows, row
 * selection and the script's onRowClick, scroll and scrolling events.
 */
public class LuaRecyclerSegUI extends LuaWidget implements KonyRecyclerView.SegmentScrollEvents {
    public static final String TAG = "LuaRecyclerSegUI";

    public static final String ATTR_SEGUI2_ON_SCROLL_START = "onScrollStart";
    public static final String ATTR_SEGUI2_ON_SCROLLING = "onScrolling";
    public static final String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static final String ATTR_SEGUI2_ON_SCROLL_END = "onScrollEnd";
    public static final String ATTR_SEGUI2_SCROLL_EVENTS = "scrollingEvents";
    public static final String ATTR_SEGUI2_SCROLL_ON_PULL = "onPull";
    public static final String ATTR_SEGUI2_SCROLL_ON_PUSH = "onPush";
    public static final String ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN = "onReachingBeginning";
    public static final String ATTR_SEGUI2_SCROLL_ON_REACH_END = "onReachingEnd";

    /** The autogrowMode in which the segment is as tall as its rows. */
    public static final int SEGUI_AUTOGROW_HEIGHT = 1;

    private static final Object TITLE_VIEW_TYPE = "title";
    private static final Object PULL_VIEW_TYPE = "pull";
    private static final Object PUSH_VIEW_TYPE = "push";

    private final Vector<SectionData> sections = new Vector<SectionData>();
    private final SegmentModel mSegDataModel = new SegmentModel(sections);
    private final HashMap<Object, Integer> viewTypes = new HashMap<Object, Integer>();
    private KonyRecyclerView recyclerView;
    private SegmentAdapter adapter;
    private LuaTable widgetDataMap;
    private LuaContainer rowTemplate;
    private LuaContainer sectionHeaderTemplate;
    private Vector<LuaContainer> segmentHeaders;
    private Vector<LuaContainer> segmentFooters;
    private String selectionImageId;
    private String selectImage;
    private String unselectImage;
    private final ScrollingEvents customScrollEvents = new ScrollingEvents();

    /** A segment from one table of properties. */
    public LuaRecyclerSegUI(LuaTable properties, long jsObject) {
        super(properties, WidgetPropertyDefaults.getSegment2Defaults());
        this.jsObject = jsObject;
        initFromProperties();
    }

    /** A segment from the basic, layout and platform specific property tables. */
    public LuaRecyclerSegUI(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, long jsObject) {
        super(basicConfig, WidgetPropertyDefaults.getSegment2Defaults());
        this.jsObject = jsObject;
        init(basicConfig, layoutConfig, pspConfig);
        LuaSegUI2.copyProperties(this, layoutConfig);
        LuaSegUI2.copyProperties(this, pspConfig);
        initFromProperties();
    }

    private void initFromProperties() {
        Object value = super.getTable(LuaSegUI2.ATTR_SEGUI_WIDGET_DATA_MAP);
        widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        rowTemplate = setTemplate(rowTemplate, super.getTable(LuaSegUI2.ATTR_SEGUI_ROW_TEMPLATE), LuaContainer.SEGUI_ROW_TEMPLATE);
        sectionHeaderTemplate = setTemplate(sectionHeaderTemplate,
                super.getTable(LuaSegUI2.ATTR_SEGUI_SECTION_HEADER_TEMPLATE), LuaContainer.SEGUI_SECTION_HDR_TEMPLATE);
        String[] keys = {LuaSegUI2.ATTR_SEGUI_SELECTION_BEHAVIOR, LuaSegUI2.ATTR_SEGUI_SELECTION_BEHAVIOR_CONFIG,
                LuaSegUI2.ATTR_SEGUI_RETAIN_SELECTION, LuaSegUI2.ATTR_SEGUI_ROW_SKIN, LuaSegUI2.ATTR_SEGUI_ROW_FOCUS_SKIN,
                LuaSegUI2.ATTR_SEGUI_ALTERNATE_ROW_SKIN, LuaSegUI2.ATTR_SEGUI_PRESSED_SKIN,
                LuaSegUI2.ATTR_SEGUI_SECTION_HEADER_SKIN, LuaSegUI2.ATTR_A11Y_ENABLE_TABLE_STRUCTURE};
        for (String key : keys) {
            applyModelProperty(key, super.getTable(key));
        }
        Object data = super.getTable(LuaSegUI2.ATTR_SEGUI_DATA);
        if (data instanceof LuaTable) {
            buildSections(((LuaTable) data).list);
        }
    }

    /** A copy built from this segment's properties, as its table constructor builds one (rows from data). */
    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaRecyclerSegUI(this, 0));
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    public SegmentModel getmSegDataModel() {
        return mSegDataModel;
    }

    public IOnKonyPullPushEventsListener getiCustomScrollEvents() {
        return customScrollEvents;
    }

    @Override
    public View getViewForAutomation() {
        return recyclerView;
    }

    // ---- the view

    @Override
    public View getWidget() {
        if (recyclerView != null) {
            return recyclerView;
        }
        recyclerView = new KonyRecyclerView(KonyMain.getActContext());
        Object autoGrow = CommonUtil.getConvertedParamValue(super.getTable(ISegUIMethods.ATTR_SEGUI_AUTO_GROW_MODE), 1);
        mSegDataModel.bIsSegAutoGrow = autoGrow instanceof Double && ((Double) autoGrow).intValue() == SEGUI_AUTOGROW_HEIGHT;
        recyclerView.setEnableAutogrowHeight(mSegDataModel.bIsSegAutoGrow);
        recyclerView.setLayoutManager(mSegDataModel.bIsSegAutoGrow ? new KonyAutoGrowManager(KonyMain.getActContext())
                : new LinearLayoutManager(KonyMain.getActContext()));
        Object value = super.getTable(ATTR_WIDGET_MARGIN);
        if (value != LuaNil.nil) {
            recyclerView.setMargins(convertMarginsToPixels(value, parent));
        }
        value = super.getTable(ATTR_WIDGET_PADDING);
        if (value != LuaNil.nil) {
            recyclerView.setPadding(convertPaddingToPixels(value, parent));
        }
        value = super.getTable(LuaSegUI2.ATTR_SEGUI_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            recyclerView.setWidgetSkin(Themes.getKonySkin(value));
        }
        value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        recyclerView.setWidgetVisibility(getRetainSpaceVisibility(!(value instanceof Boolean) || (Boolean) value));
        recyclerView.setRowOnClickHandler(new KonyRecyclerView.OnSegUIRowClicked() {
            @Override
            public void onRowClicked(int sectionIndex, int rowIndex, boolean isSelected) {
                raiseOnRowClick(sectionIndex, rowIndex, isSelected);
            }
        });
        if (super.getTable(ATTR_SEGUI2_ON_SCROLL_START) != LuaNil.nil || super.getTable(ATTR_SEGUI2_ON_SCROLLING) != LuaNil.nil
                || super.getTable(ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil
                || super.getTable(ATTR_SEGUI2_ON_SCROLL_END) != LuaNil.nil) {
            recyclerView.setScrollEventsListener(this);
        }
        if (customScrollEvents.events() != null) {
            recyclerView.setCustomScrollEventListener(customScrollEvents);
            recyclerView.customScrollEventsInit();
        }
        adapter = new SegmentAdapter();
        applyHeadersAndFooters();
        recyclerView.setSegUIAdapter(adapter);
        recyclerView.applyLayout();
        widgetState = KONY_WIDGET_RESTORE;
        return recyclerView;
    }

    /** The form's segment headers and footers, and the pull and push refresh rows. */
    private void applyHeadersAndFooters() {
        Vector<RowNode> headers = new Vector<RowNode>();
        Vector<RowNode> footers = new Vector<RowNode>();
        if (customScrollEvents.isPullToRefreshEnable()) {
            RowNode pull = new RowNode();
            pull.isPullToRefresh = true;
            pull.viewType = viewTypeOf(PULL_VIEW_TYPE, pull);
            headers.add(pull);
        }
        addContainerNodes(segmentHeaders, headers);
        addContainerNodes(segmentFooters, footers);
        if (customScrollEvents.isPushToRefreshEnable()) {
            RowNode push = new RowNode();
            push.isPushToRefresh = true;
            push.viewType = viewTypeOf(PUSH_VIEW_TYPE, push);
            footers.add(push);
        }
        mSegDataModel.setHeaders(headers);
        mSegDataModel.setFooters(footers);
        if (recyclerView != null) {
            recyclerView.setNumberOfSegmentHeaders(segmentHeaders != null ? segmentHeaders.size() : 0);
            if (customScrollEvents.isPullToRefreshEnable()) {
                recyclerView.addPulltoRefreshHeader();
            }
            if (customScrollEvents.isPushToRefreshEnable()) {
                recyclerView.addPushtoRefreshFooter();
            }
        }
    }

    private void addContainerNodes(Vector<LuaContainer> containers, Vector<RowNode> nodes) {
        if (containers == null) {
            return;
        }
        for (LuaContainer container : containers) {
            RowNode node = new RowNode();
            node.container = container;
            node.data = new LuaTable();
            node.viewType = viewTypeOf(container, node);
            nodes.add(node);
        }
    }

    public void addSegmentHeaders(Vector<LuaContainer> headers) {
        segmentHeaders = headers;
        applyHeadersAndFooters();
        refresh();
    }

    public void addSegmentFooters(Vector<LuaContainer> footers) {
        segmentFooters = footers;
        applyHeadersAndFooters();
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ---- data

    /** Replaces the rows with the data. */
    public void setData(LuaTable data) {
        if (adapter != null) {
            adapter.clearAdaptorClonedViews();
            // the recycler lets go of the rows whose clones were cleaned up, and makes new ones
            recyclerView.setAdapter(adapter);
        }
        buildSections(data != null ? data.list : null);
        refresh();
    }

    /** Adds rows (or sections) after the last ones. */
    public void addAll(LuaTable data, Object animation) {
        if (sections.isEmpty()) {
            buildSections(data != null ? data.list : null);
        } else if (data != null) {
            addSections(data.list);
        }
        refresh();
    }

    /** Inserts a row at the index of a section (the index after its last row appends). */
    public void addDataAt(LuaTable rowData, int rowIndex, int secIndex, Object animation) {
        if (sections.isEmpty()) {
            lastSectionRows();
        }
        Vector<RowEntry> rows = secIndex >= 0 && secIndex < sections.size() ? sections.get(secIndex).rows : null;
        if (rowData == null || rows == null || rowIndex < 0 || rowIndex > rows.size()) {
            return;
        }
        int count = rows.size();
        rows.addAll(rowIndex, rowEntries(new Vector(Collections.singletonList(rowData))));
        if (mSegDataModel.mSelectedSectionIndex == secIndex && mSegDataModel.mSelectedRowIndex >= rowIndex) {
            mSegDataModel.mSelectedRowIndex += rows.size() - count;
        }
        refresh();
    }

    /** Replaces the data of a row. */
    public void setDataAt(LuaTable rowData, int rowIndex, int secIndex, Object animation) {
        RowNode node = rowNode(secIndex, rowIndex);
        if (rowData != null && node != null) {
            node.data = rowData;
            refresh();
        }
    }

    /** Removes a row; the selected row is then the one it was, if it stays. */
    public void removeAt(int rowIndex, int secIndex, Object animation) {
        RowNode node = rowNode(secIndex, rowIndex);
        if (node == null) {
            return;
        }
        sections.get(secIndex).rows.remove(rowIndex);
        if (mSegDataModel.prevSelectedNode == node) {
            mSegDataModel.prevSelectedNode = null;
        }
        if (mSegDataModel.mSelectedSectionIndex == secIndex && mSegDataModel.mSelectedRowIndex == rowIndex) {
            mSegDataModel.mSelectedSectionIndex = mSegDataModel.mSelectedRowIndex = -1;
        } else if (mSegDataModel.mSelectedSectionIndex == secIndex && mSegDataModel.mSelectedRowIndex > rowIndex) {
            mSegDataModel.mSelectedRowIndex--;
        }
        refresh();
    }

    public void removeAll(Object animation) {
        setData(null);
    }

    /** The node of a row, null when the section has no such row. */
    private RowNode rowNode(int secIndex, int rowIndex) {
        return rowIndex < 0 ? null : mSegDataModel.getNodeAt(mSegDataModel.getRowIndexAt(secIndex, rowIndex));
    }

    private void buildSections(Vector data) {
        sections.clear();
        mSegDataModel.prevSelectedNode = null;
        mSegDataModel.mSelectedSectionIndex = -1;
        mSegDataModel.mSelectedRowIndex = -1;
        Object first = data == null || data.isEmpty() ? null : data.get(0);
        mSegDataModel.mIsDataWithSections = first instanceof LuaTable && ((LuaTable) first).list.size() > 0;
        addSections(data);
    }

    /** Adds the rows of the data to the last section, or its sections {header, {rows}} after the last. */
    private void addSections(Vector data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (!mSegDataModel.mIsDataWithSections) {
            lastSectionRows().addAll(rowEntries(data));
            return;
        }
        for (Object entry : data) {
            if (!(entry instanceof LuaTable) || ((LuaTable) entry).list.isEmpty()) {
                continue;
            }
            Vector sectionData = ((LuaTable) entry).list;
            SectionData section = new SectionData(headerNode(sectionData.get(0)));
            Object rows = sectionData.size() > 1 ? sectionData.get(1) : null;
            section.rows = rowEntries(rows instanceof LuaTable ? ((LuaTable) rows).list : new Vector());
            sections.add(section);
        }
    }

    private RowNode headerNode(Object header) {
        if (header == null || header == LuaNil.nil) {
            return null;
        }
        RowNode node = new RowNode();
        node.isSectionHeader = true;
        if (header instanceof LuaTable) {
            Hashtable map = ((LuaTable) header).map;
            LuaContainer template = LuaSegUI2.resolveTemplate(map.get("template"));
            node.container = template != null ? template : sectionHeaderTemplate;
            node.accessibilityConfig = accessibilityConfig(map, node.container);
            node.data = header;
            node.viewType = viewTypeOf(node.container, node);
        } else {
            node.data = header.toString();
            node.viewType = viewTypeOf(TITLE_VIEW_TYPE, node);
        }
        return node;
    }

    /** The rows of the last section; a segment without sections gets its one section here. */
    private Vector<RowEntry> lastSectionRows() {
        if (sections.isEmpty()) {
            sections.add(new SectionData());
            sections.lastElement().rows = new Vector<RowEntry>();
        }
        return sections.lastElement().rows;
    }

    private Vector<RowEntry> rowEntries(Vector rows) {
        Vector<RowEntry> entries = new Vector<RowEntry>(rows.size());
        for (Object row : rows) {
            if (!(row instanceof LuaTable)) {
                continue;
            }
            LuaTable rowData = (LuaTable) row;
            LuaContainer template = LuaSegUI2.resolveTemplate(rowData.map.get("template"));
            if (template == null) {
                template = rowTemplate;
            }
            if (template == null) {
                continue;
            }
            RowNode node = new RowNode();
            node.container = template;
            node.data = rowData;
            node.accessibilityConfig = accessibilityConfig(rowData.map, template);
            node.checkableRowInfo = LuaSegUI2.readRowMetaInfo(rowData, template);
            node.checkableRowInfo.selectImage = selectImage;
            node.checkableRowInfo.unselectImage = unselectImage;
            node.viewType = viewTypeOf(template, node);
            entries.add(new RowEntry(node));
        }
        return entries;
    }

    private static LuaTable accessibilityConfig(Hashtable data, LuaContainer template) {
        Object config = data.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (!(config instanceof LuaTable) && template != null) {
            config = template.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        }
        return config instanceof LuaTable ? (LuaTable) config : null;
    }

    /** One view type per template (and for text headers, pull and push rows). */
    private int viewTypeOf(Object key, RowNode node) {
        Integer type = viewTypes.get(key);
        if (type == null) {
            type = viewTypes.size();
            viewTypes.put(key, type);
            mSegDataModel.mItemViewTypes.put(type, node);
        }
        return type;
    }

    private LuaContainer setTemplate(LuaContainer current, Object value, int templateType) {
        LuaContainer template = LuaSegUI2.resolveTemplate(value);
        if (current != null && current != template) {
            CommonUtil.removeFromParentScope(this, current);
        }
        if (template != null) {
            template.setSegUITemplateBoxType(templateType);
            if (template.getTemplateParent() == null) {
                template.setTemplateParent(this);
            }
            CommonUtil.addToParentScope(this, template);
        }
        return template;
    }

    // ---- properties

    @Override
    public void setTable(Object key, final Object value) {
        key = ((String) key).intern();
        super.setTable(key, value);
        if (key == LuaSegUI2.ATTR_SEGUI_DATA) {
            SyncRunnable task = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    setData(value instanceof LuaTable ? (LuaTable) value : null);
                }
            });
            KonyMain.runOnMainThread(task);
            task.waitForComplete();
        } else if (key == LuaSegUI2.ATTR_SEGUI_WIDGET_DATA_MAP) {
            widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_ROW_TEMPLATE) {
            rowTemplate = setTemplate(rowTemplate, value, LuaContainer.SEGUI_ROW_TEMPLATE);
        } else if (key == LuaSegUI2.ATTR_SEGUI_SECTION_HEADER_TEMPLATE) {
            sectionHeaderTemplate = setTemplate(sectionHeaderTemplate, value, LuaContainer.SEGUI_SECTION_HDR_TEMPLATE);
        } else if (key == LuaSegUI2.ATTR_SEGUI_SELECTED_ROW_INDEX) {
            SyncRunnable task = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    selectRow(value);
                }
            });
            KonyMain.runOnMainThread(task);
            task.waitForComplete();
        } else {
            final Object name = key;
            SyncRunnable task = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    applyModelProperty(name, value);
                    if (adapter != null) {
                        adapter.createRowSkinDrawable();
                        adapter.createAlternateRowSkinDrawable();
                        refresh();
                    }
                }
            });
            KonyMain.runOnMainThread(task);
            task.waitForComplete();
        }
    }

    private void applyModelProperty(Object key, Object value) {
        boolean isSet = value != null && value != LuaNil.nil;
        if (key == LuaSegUI2.ATTR_SEGUI_SELECTION_BEHAVIOR) {
            mSegDataModel.mSelectionBehaviour = value instanceof Number ? ((Number) value).intValue()
                    : IKonySegUI.SEGUI_DEFAULT_BEHAVIOUR;
        } else if (key == LuaSegUI2.ATTR_SEGUI_SELECTION_BEHAVIOR_CONFIG) {
            LuaTable config = value instanceof LuaTable ? (LuaTable) value : new LuaTable();
            Object id = config.getTable("imageIdentifier");
            selectionImageId = id instanceof String ? (String) id : null;
            Object image = config.getTable("selectedStateImage");
            selectImage = image instanceof String ? (String) image : null;
            image = config.getTable("unselectedStateImage");
            unselectImage = image instanceof String ? (String) image : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_RETAIN_SELECTION) {
            mSegDataModel.mRetainSelection = value instanceof Boolean && (Boolean) value;
        } else if (key == LuaSegUI2.ATTR_A11Y_ENABLE_TABLE_STRUCTURE) {
            mSegDataModel.a11yEnableTableStructure = value instanceof Boolean && (Boolean) value;
        } else if (key == LuaSegUI2.ATTR_SEGUI_ROW_SKIN) {
            mSegDataModel.mRowSkin = isSet ? Themes.getKonySkin(value) : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_ROW_FOCUS_SKIN) {
            mSegDataModel.mRowFocusSkin = isSet ? Themes.getKonySkin(value) : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_ALTERNATE_ROW_SKIN) {
            mSegDataModel.mAlternateSkin = isSet ? Themes.getKonySkin(value) : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_PRESSED_SKIN) {
            mSegDataModel.mPressedSkin = isSet ? Themes.getKonySkin(value) : null;
        } else if (key == LuaSegUI2.ATTR_SEGUI_SECTION_HEADER_SKIN) {
            mSegDataModel.mSectionheaderskin = isSet ? Themes.getKonySkin(value) : null;
        }
    }

    // ---- events

    /**
     * {section, row}: the row becomes the selected row (in a selection behaviour, the row marked
     * selected, the only one in single selection); a row the segment lacks selects none.
     */
    private void selectRow(Object index) {
        Vector indexes = index instanceof LuaTable ? ((LuaTable) index).list : new Vector();
        int section = indexes.size() < 2 ? -1 : ((Number) indexes.get(0)).intValue();
        int row = indexes.size() < 2 ? -1 : ((Number) indexes.get(1)).intValue();
        RowNode node = rowNode(section, row);
        mSegDataModel.mSelectedSectionIndex = mSegDataModel.mSelectedRowIndex = -1;
        if (node == null) {
            return;
        }
        noteSelectedRow(section, row);
        int behaviour = mSegDataModel.mSelectionBehaviour;
        if (behaviour == IKonySegUI.SEGUI_SINGLE_SELECT_BEHAVIOUR) {
            if (mSegDataModel.prevSelectedNode != null) {
                mSegDataModel.prevSelectedNode.isSelected = false;
            }
            mSegDataModel.prevSelectedNode = node;
        }
        node.isSelected = behaviour == IKonySegUI.SEGUI_SINGLE_SELECT_BEHAVIOUR || behaviour == IKonySegUI.SEGUI_MULTI_SELECT_BEHAVIOUR;
        refresh();
    }

    /** Tells the script's onRowClick of a clicked row, after noting it as the selected row. */
    private void raiseOnRowClick(int sectionIndex, int rowIndex, boolean isSelected) {
        noteSelectedRow(sectionIndex, rowIndex);
        postCallback(super.getTable(LuaSegUI2.ATTR_SEGUI_ON_ROW_CLICK), this, CommonUtil.getCachedDouble(sectionIndex),
                CommonUtil.getCachedDouble(rowIndex), isSelected);
    }

    /** The selected row's indexes and its data (selectedRowIndex, selectedRowItems). */
    private void noteSelectedRow(int sectionIndex, int rowIndex) {
        mSegDataModel.mSelectedSectionIndex = sectionIndex;
        mSegDataModel.mSelectedRowIndex = rowIndex;
        LuaTable index = new LuaTable(2, 0);
        index.add(CommonUtil.getCachedDouble(sectionIndex));
        index.add(CommonUtil.getCachedDouble(rowIndex));
        super.setTable(LuaSegUI2.ATTR_SEGUI_SELECTED_ROW_INDEX, index);
        RowNode node = mSegDataModel.getNodeAt(mSegDataModel.getRowIndexAt(sectionIndex, rowIndex));
        if (node != null && node.data instanceof LuaTable) {
            LuaTable items = new LuaTable(1, 0);
            items.add(node.data);
            super.setTable(LuaSegUI2.ATTR_SEGUI_SELECTED_ROW_ITEMS, items);
        }
    }

    /** Runs a script callback with the arguments on the script thread. */
    private static void postCallback(Object callback, Object... args) {
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle bundle = new Bundle(args.length + 1);
        for (int i = 0; i < args.length; i++) {
            bundle.putSerializable("key" + i, (java.io.Serializable) args[i]);
        }
        bundle.putSerializable("DropMultipleTaps", true);
        msg.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    @Override
    public void raiseOnScrollEvent(String event) {
        postCallback(super.getTable(event), this);
    }

    /** The script's scrolling events (pull, push, reaching the beginning or the end). */
    private class ScrollingEvents implements IOnKonyPullPushEventsListener {
        LuaTable events() {
            Object events = LuaRecyclerSegUI.super.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
            return events instanceof LuaTable ? (LuaTable) events : null;
        }

        private Object event(String name) {
            LuaTable events = events();
            return events != null ? events.getTable(name) : LuaNil.nil;
        }

        @Override
        public boolean isPullToRefreshEnable() {
            return event(ATTR_SEGUI2_SCROLL_ON_PULL) != LuaNil.nil;
        }

        @Override
        public void onPullToRefresh() {
            postCallback(event(ATTR_SEGUI2_SCROLL_ON_PULL), LuaRecyclerSegUI.this);
        }

        @Override
        public boolean isPushToRefreshEnable() {
            return event(ATTR_SEGUI2_SCROLL_ON_PUSH) != LuaNil.nil;
        }

        @Override
        public void onPushToRefresh() {
            postCallback(event(ATTR_SEGUI2_SCROLL_ON_PUSH), LuaRecyclerSegUI.this);
        }

        @Override
        public boolean isOnReachingBeginingEnable() {
            return event(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN) != LuaNil.nil;
        }

        @Override
        public void onReachingBegining() {
            postCallback(event(ATTR_SEGUI2_SCROLL_ON_REACH_BEGIN), LuaRecyclerSegUI.this);
        }

        @Override
        public boolean isOnReachingEndEnable() {
            return event(ATTR_SEGUI2_SCROLL_ON_REACH_END) != LuaNil.nil;
        }

        @Override
        public void onReachingEnd() {
            postCallback(event(ATTR_SEGUI2_SCROLL_ON_REACH_END), LuaRecyclerSegUI.this);
        }

        @Override
        public void resetPushPullState() {
            if (recyclerView == null) {
                return;
            }
            if (isPullToRefreshEnable()) {
                recyclerView.resetPullHeaderView();
            }
            if (isPushToRefreshEnable()) {
                recyclerView.resetPushFooterView();
            }
        }
    }

    /** Draws the model's nodes: template rows and headers, text headers, pull and push rows. */
    private class SegmentAdapter extends KonyRecyclerBaseAdapter {
        SegmentAdapter() {
            super(mSegDataModel, LuaRecyclerSegUI.this);
        }

        @Override
        public View getPullToRefreshHeaderView(RowNode node) {
            return recyclerView.getPullToRefreshHeader();
        }

        @Override
        public View getPushToRefreshFooterView(RowNode node) {
            return recyclerView.getPushToRefreshFooter();
        }

        @Override
        public View getDefaultHeaderTitleView(RowNode node) {
            TextView title = new TextView(KonyMain.getActContext());
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return title;
        }

        @Override
        public void setWidgetData(ViewHolder holder, Hashtable<String, Object> data, LuaContainer container) {
            LuaWidget selectionImage = LuaSegUI2.bindRowData(holder.cloneBox, data, widgetDataMap, null, selectionImageId);
            int behaviour = mSegDataModel.mSelectionBehaviour;
            RowNode node = mSegDataModel.getNodeAt(holder.getAdapterPosition());
            if (selectionImage == null || node == null || node.checkableRowInfo == null
                    || (behaviour != IKonySegUI.SEGUI_SINGLE_SELECT_BEHAVIOUR && behaviour != IKonySegUI.SEGUI_MULTI_SELECT_BEHAVIOUR)) {
                return;
            }
            CheckableImage info = node.checkableRowInfo;
            info.checkableImage = selectionImage.getWidget();
            String image = node.isSelected ? info.selectImage : info.unselectImage;
            if (image != null) {
                selectionImage.setTable(selectionImage.getWidgetDefaultProperty(), image);
            }
        }

        @Override
        public void onAdapterItemClicked(int secIndex, int rowIndex, boolean isRowSelected) {
            recyclerView.onAdapterItemClicked(secIndex, rowIndex, 0, isRowSelected);
        }

        @Override
        public String getWidgetAccessibilityText(Object accessibilityData, String defaultText) {
            return getAccessibilityText(accessibilityData instanceof LuaTable ? (LuaTable) accessibilityData : null,
                    defaultText);
        }
    }

    // ---- life

    public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
        return adapter != null ? adapter.getCloneBoxesForBoxToFlexConvertion() : null;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (adapter != null) {
            adapter.clearAdaptorClonedViews();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.cleanup();
            recyclerView = null;
        }
    }

    /** Lets go of the view, the rows and the templates when the form is destroyed. */
    public void destroy() {
        cleanup();
        sections.clear();
        if (rowTemplate != null) {
            CommonUtil.removeFromParentScope(this, rowTemplate);
        }
        if (sectionHeaderTemplate != null) {
            CommonUtil.removeFromParentScope(this, sectionHeaderTemplate);
        }
    }
}
