package com.solvavo.api.ui.collectionview;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.FlexUtil;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.api.ui.segui2.SegUIWidgetDataChangeHolder;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents{
    public static String ATTR_COLLVIEW_ITEM_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE;
    public static String ATTR_SEGUI_RETAIN_SELECTION;
    public static String ATTR_COLLVIEW_DATA;
    public static String ATTR_SEGUI_SELECTION_BEHAVIOR;
    public static String ATTR_SEGUI_WIDGET_DATA_MAP;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES;
    public static String ATTR_COLLECTION_VIEW_SCROLLDIRECTION;
    private int dataAddOffset;
    private KonyCollectionView collectionView;
    private CollectionViewModel viewModel;
    private CollectionRowAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private KonyCollectionViewItemDecoration itemDecoration = null;
    private LinkedHashSet<String> sectionKeys;
    private Vector<SectionData> sections;
    private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;
    private WidgetInSegUIEventListener segUIEventListener;
    private OnWidgetInSegUIDataChangeListener dataChangeListener;
    private LuaTable widgetDataMap;

    public interface OnItemDisplayListener {
        void onItemDisplay(int index, LuaContainer container);
    }

    public void setDataAPIInternal(LuaTable rowDataArr, Object extras) {
        dataAddOffset = 2;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Setting data at SetData()");
        // The widget data map must be set before data. Without it no row widget can be bound to a
        // row key, so this fails with error 9999 instead of showing empty rows.
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }
        LuaTable sectionsArr = null;
        // Existing data is cleared before the new data is checked. A non-null table with no
        // entries therefore leaves the widget empty. A null table does the same and also clears
        // the stored data attribute.
        resetData(null);
        if (rowDataArr != null) {
            if (rowDataArr.list.size() <= 0) {
                return;
            }
            // This records whether the data is sectioned, based on the shape of the first entry.
            // The rest of the input is assumed to follow the same shape.
            viewModel.mIsDataWithSections = isSectionEmpty(rowDataArr.list, 0);
            if (this.sectionKeys.isEmpty()) {
                resetContainers();
            }
            // Extras, when given, must be a LuaTable of section entries passed with the rows. Any
            // other type fails with error 11001.
            if (extras != null) {
                if (extras instanceof LuaTable) {
                    sectionsArr = (LuaTable) extras;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            addSections(rowDataArr.list, sectionsArr);
        }
        // The data attribute is cleared on the base widget, so the rows live only in the sections
        // and view model.
        super.setTable(ATTR_COLLVIEW_DATA, LuaNil.nil);
    }

    @Override
    public void setDataAt(LuaTable rowData, int rowIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter setDataAt()");
        if (sections == null || sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Invalid index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionKeys.isEmpty()) {
            resetContainers();
        }
        // This maps a flat row index to a section and row pair. Index 0 holds the section and
        // index 1 the row. An index past the last row yields null and is logged instead of
        // applied.
        int[] sectionRowIndices = viewModel.getRowIndexRelativeToSegUI(rowIndex);
        if (sectionRowIndices != null) {
            setDataAt(rowData, sectionRowIndices[1], sectionRowIndices[0], null);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2,
                    "LuaCollectionView", "Invalid index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    @Override
    public void setDataAt(LuaTable rowData, int rowIndex, int sectionIndex, Object extras) {
        this.dataAddOffset = 2;
        addRowData(rowData, rowIndex, sectionIndex, extras);
    }

    @Override
    public void setEnabled(boolean value) {

    }

    @Override
    public void setFocus() {

    }

    @Override
    public void setFontColor(Object[] colorString) {

    }

    @Override
    public void setHeight(int h) {

    }

    public void setLayoutManager() {
        // Layout 3 uses the flex layout manager. Any other value is passed as-is to the grid
        // manager, which also gets a new item decoration added to the view.
        if (viewModel.layout == 3) {
            this.layoutManager = new KonyFlexLayoutManager(this.collectionView);
        } else {
            KonyMain actContext = KonyMain.getActContext();
            this.itemDecoration =
                    new KonyCollectionViewItemDecoration(actContext, 1);
            this.collectionView.addItemDecoration(this.itemDecoration);
            layoutManager = new KonyGridLayoutManager(viewModel.layout, itemDecoration, collectionView);
        }
        this.collectionView.setLayoutManager(this.layoutManager);

    }

    public void setOnItemDisplayListener(Object callbackObj) {
        final Function callback = (Function) callbackObj;
        // The listener is attached only if setLayoutManager has already run. A call made earlier
        // has no effect.
        if (layoutManager != null) {
            layoutManager.setOnItemDisplayListener(new OnItemDisplayListener() {
                @Override
                public void onItemDisplay(int index, LuaContainer containerBox) {
                    if (callback != null) {
                        // The callback runs on the Lua handler thread, not the UI thread. It
                        // receives this widget and the section and row indices, mapped from the
                        // adapter position.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = callback;
                        Bundle bData = new Bundle(2);
                        bData.putSerializable("key0", LuaCollectionView.this);
                        int[] sectionRowIndex = viewModel.getSectionIndexRowIndexFromPosition(index);
                        bData.putSerializable("key1", sectionRowIndex[0]);
                        bData.putSerializable("key2", sectionRowIndex[1]);
                        msg.setData(bData);
                        KonyMain.getLuaHandler().sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * This binds one row's data into a container. With a view holder it fills the recycled clone.
     * Without one it fills the supplied container directly, and in that case containerBox is also
     * the template that is reset against. inBindState is true for the whole bind and is cleared at
     * the end.
     */
    public void setRecyclerRowData(KonyCollectionViewBaseAdapter.ViewHolder viewHolder, Hashtable rowEntry, LuaContainer containerBox) {
        LuaContainer rowCloneBox = null;
        if (viewHolder != null) {
            rowCloneBox = viewHolder.cloneBox;
        } else {
            rowCloneBox = containerBox;
        }
        rowCloneBox.inBindState = true;
        rowCloneBox.setWidgetInSegUIEventListener(this.segUIEventListener, rowCloneBox);
        Hashtable dataArr = this.widgetDataMap.map;
        Iterator<String> iterator = sectionKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object obj = rowCloneBox.getTable(key);
            if (obj != null && obj != LuaNil.nil) {
                LuaWidget widget = (LuaWidget) (LuaTable) obj;
                widget.inBindState = true;
                // Recycled widgets first get their transform and flex params reset from the
                // template widget. Otherwise properties set for an earlier row would carry over to
                // this one.
                if (widgetTypeKeys != null) {
                    Object obj1 = containerBox.getTable(key);
                    if (obj1 != null && obj1 != LuaNil.nil) {
                        SegUISupportedWidgetType widgetKey = widget.getSegUIWidgetType();
                        if (widget.flexParams == null) {
                            widget.setFlexLayoutParams();
                        }
                        FlexUtil.resetTransformView(widget.getWidget());
                        widget.resetWidget((LuaWidget) obj1, widgetTypeKeys.get(widgetKey));
                        widget.resetFlexParams((LuaWidget) obj1);
                    }
                }
                widget.setWidgetInSegUIEventListener(this.segUIEventListener, rowCloneBox);
                Object widgetDataMapObject = dataArr.get(key);
                if (widgetDataMapObject != null) {
                    // The data-change holder is created once per widget and tied to the view
                    // holder's item view. Later binds reuse it.
                    if (widget.mSegUIWidgetDataChangeHolder == null && viewHolder != null) {
                        SegUIWidgetDataChangeHolder widgetDataChangeHolder = new SegUIWidgetDataChangeHolder(viewHolder.itemView, widgetDataMapObject);
                        widgetDataChangeHolder.mRowCloneBox = rowCloneBox;
                        widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataChangeHolder);
                    }
                    if (obj instanceof LuaImage2 && viewHolder == null) {
                        widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, null);
                    }
                    // Rows that have no value for this key keep whatever the reset left. Because
                    // of the continue, inBindState is not cleared for such widgets.
                    Object obj2 = rowEntry.get(widgetDataMapObject);
                    if (obj2 == null || obj2 == LuaNil.nil) {
                        continue;
                    }
                    boolean isLuaTable = obj2 instanceof LuaTable;
                    // A table value sets several properties. A plain value sets only the widget's
                    // default property.
                    if (isLuaTable) {
                        copyWidgetProperties((LuaTable) obj, (LuaTable) obj2);
                    } else {
                        ((LuaTable) obj).setTable(widget.getWidgetDefaultProperty(), obj2);
                    }
                    Boolean b = (Boolean) ((LuaTable) obj).getTable(ATTR_WIDGET_ISVISIBLE);
                    if (b) {
                        // A visible non-input widget bound to an empty string is hidden. Any other
                        // value shows it again, which undoes hiding from a previously bound row.
                        if (obj2.equals("") && !widget.isInputWidget()) {
                            widget.setVisibility(false);
                        } else {
                            widget.setVisibility(true);
                        }
                    }
                    if (isLuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) obj2);
                    }
                }
                widget.inBindState = false;
            }
        }

        String widgetIdKey = (String) rowCloneBox.getTable(ATTR_WIDGET_ID);
        if (widgetTypeKeys != null) {
            HashSet<String> containerWidgetKeys = widgetTypeKeys.get(rowCloneBox.getSegUIWidgetType());
            if (containerWidgetKeys != null) {
                FlexUtil.resetTransformView(rowCloneBox.getWidget());
                rowCloneBox.resetWidget(containerBox, containerWidgetKeys);
            }
            rowCloneBox.resetFlexParams(containerBox);
        }
        // Properties for the container itself are found in the row under the container's widget
        // id. When that entry is absent, an empty table is used so the reset still runs.
        Object containerPorps = rowEntry.get(widgetIdKey);
        LuaTable widgetPropsTable = (containerPorps instanceof LuaTable) ? (LuaTable) containerPorps : new LuaTable();
        if (containerPorps instanceof LuaTable) {
            copyWidgetProperties(rowCloneBox, widgetPropsTable);
        }
        updateResetPropsToSegmentWidgets(rowCloneBox, widgetPropsTable);
        if (rowCloneBox.mSegUIWidgetDataChangeHolder == null && viewHolder != null) {
            SegUIWidgetDataChangeHolder widgetDataChangeHolder = new SegUIWidgetDataChangeHolder(viewHolder.itemView, widgetIdKey);
            widgetDataChangeHolder.mRowCloneBox = rowCloneBox;
            rowCloneBox.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataChangeHolder);
        }
        rowCloneBox.inBindState = false;
    }

    @Override
    public void setSectionAt(LuaTable secData, int sectionIndex, Object extras) {
        this.dataAddOffset = 2;
        setSectionInternal(secData, sectionIndex, extras);
    }

    public void setSelectedIndex(LuaTable rowIndex, Object colId) {
        // With no data, the selection is stored only as a raw attribute.
        if (sections == null || sections.size() <= 0) {
            super.setTable(colId, rowIndex);
        } else if (rowIndex == null) {
            if (viewModel.mSelectionBehaviour == 2) {
                resetSelection(1);
            }
            viewModel.mSelectedSectionIndex = -1;
            viewModel.mSelectedRowIndex = -1;
        } else {
            if (viewModel.mSelectionBehaviour == 0) {
                selectRowData(rowIndex, colId);
            } else {
                int sectionIndex = -1;
                int rowIndexx = -1;
                if (!rowIndex.list.isEmpty()) {
                    // A non-empty table must hold the section index and then the row index, as
                    // numbers. Indices past the data are ignored without a change. An empty table
                    // leaves both at -1.
                    sectionIndex = ((Double) rowIndex.list.get(0)).intValue();
                    rowIndexx = ((Double) rowIndex.list.get(1)).intValue();
                    if (sectionIndex >= sections.size() || rowIndexx >= sections.get(sectionIndex).rows.size()) {
                        return;
                    }
                }
                // Under behaviour 1 only one row is selected at a time, so the previous node is
                // cleared before the new one is marked.
                if (viewModel.mSelectionBehaviour == 1 && adapter != null && viewModel.prevSelectedNode != null) {
                    viewModel.prevSelectedNode.isSelected = false;
                    refreshSelectedRow();
                }
                int selectionPosition = viewModel.getRowIndexAt(sectionIndex, rowIndexx);
                if (selectionPosition != -1) {
                    Node selectedNode = viewModel.getNodeAt(selectionPosition);
                    selectedNode.isSelected = true;
                    viewModel.prevSelectedNode = selectedNode;
                    refreshSelectedRow();
                }
                // The selection lives in the view model, so the attribute copy is cleared.
                super.setTable(colId, LuaNil.nil);
            }
        }
    }

    public void setSelectionBehavior(int mode) {
        // Changing the behaviour drops any current selection first. Setting the same mode is a
        // no-op.
        if (viewModel.mSelectionBehaviour != mode) {
            resetSelection(1);
            viewModel.mSelectionBehaviour = mode;
        }
    }

    @Override
    public void setTable(Object colId, final Object value) {

        // Interning lets the branches below compare attribute names with == against the ATTR_
        // constants. A key that was not interned would never match and would fall through to
        // super.setTable.
        colId = ((String) colId).intern();
        if (colId == ATTR_COLLVIEW_DATA) {
            // Data is applied on the main thread, and the caller blocks in waitForComplete until
            // it is done. The call therefore returns only after the rows are rebuilt. A null or
            // LuaNil value clears the data.
            SyncRunnable sr = new SyncRunnable(new Runnable() {
                @Override
                public void run() {
                    setData(value != LuaNil.nil ? (LuaTable) value : null, null);
                }
            });
            KonyMain.runOnMainThread(sr);
            sr.waitForComplete();
        } else if (colId == ATTR_COLLVIEW_SELECTED_ITEM_INDEX) {
            updateSelectedIndexAttr(value != LuaNil.nil ? (LuaTable) value : null, ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        } else if (colId == ATTR_COLLVIEW_SELECTED_ITEM_INDICES) {
            setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, ATTR_COLLVIEW_SELECTED_ITEM_INDICES);
        } else if (colId == ATTR_SEGUI_WIDGET_DATA_MAP) {
            if (value != null && value != LuaNil.nil) {
                this.widgetDataMap = (LuaTable) value;
            } else {
                this.widgetDataMap = null;
            }
        } else if (colId == ATTR_COLLVIEW_ITEM_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                // Templates may be given as a name, which is looked up through KonyMVCUtils, or as
                // a container.
                applyRowTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_SEGUI_SECTION_HEADER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                replaceTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_SEGUI_SECTION_FOOTER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            } else {
                applyFooterTemplate((LuaContainer) ((value instanceof String) ? KonyMVCUtils.getTemplate(value) : value));
            }
        } else if (colId == ATTR_COLLECTION_VIEW_SCROLLDIRECTION) {
            super.setTable(colId, value);
            updateScrollDirection();
        } else if (colId == ATTR_SEGUI_RETAIN_SELECTION) {
            viewModel.mRetainSelection = (value != null && value != LuaNil.nil) ? (Boolean) value : false;
        } else if (colId == ATTR_SEGUI_SELECTION_BEHAVIOR) {
            if (value != null && value != LuaNil.nil) setSelectionBehavior(((Double) value).intValue());
        } else {
            super.setTable(colId, value);
        }

        // This runs after every branch, including ones that only store state locally. A widget
        // being restored has each property replayed onto the native view. The early returns for
        // null templates skip this replay.
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(colId, value);
        }
    }

}
