package com.solvavo.api.ui.collectionview;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Segmented list widget backed by a recycler view; keeps section and row data in a view model and
 * binds each row through templates and the widget data map.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {
    public static String ATTR_SEGUI_WIDGET_DATA_MAP;
    // Class members
    private CollectionRowAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private KonyFlexLayout headerLayout;
    private KonyFlexLayout footerLayout;
    private LuaFlexLayout footerFlexLayout2;
    private LuaFlexLayout pullRefreshLayout;
    private KonyFlexLayout pushHeaderView;
    private KonyFlexLayout pushFooterView;
    private LuaContainer rowTemplate;
    private LuaContainer sectionHeaderTemplate;
    private LuaContainer itemTemplate;
    private int dataAddOffset;
    private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;
    private KonyCollectionView collectionView;
    private Vector<SectionData> sections;
    private ArrayList<LuaWidget> childWidgets;
    private LuaTable widgetDataMap;
    private LinkedHashSet<String> sectionKeys;
    private ItemTouchHelper itemTouchHelper = null;
    private IKonyDragDrop dragDropHandler;
    private CollectionViewModel viewModel;

    /**
     * Returns the view holder of the row at the given section and row index.
     *
     * @param section  section index
     * @param position row index within the section
     */
    private KonyCollectionViewBaseAdapter.ViewHolder getViewHolderAt(int section, int position) {
        int adapterPosition = viewModel.getRowIndexAt(section, position);

        // A negative index means the section or row does not map to an adapter position.
        if (adapterPosition < 0) return null;

        Node node = viewModel.getNodeAt(adapterPosition);

        KonyCollectionViewBaseAdapter.ViewHolder holder = null;
        if (node != null && node.itemView != null) {
            holder = (KonyCollectionViewBaseAdapter.ViewHolder) node.itemView.getTag();

            // make sure we get the viewholder at the correct position
            if (holder.getAdapterPosition() != adapterPosition) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
                        "Mismatch with adapter position getting viewholder using findViewByPosition for position " + adapterPosition);

                // On a mismatch the laid-out view at that position is asked for instead; null is
                // returned when that position is not laid out.
                View view = layoutManager.findViewByPosition(adapterPosition);
                if (view != null && view.getTag() != null) {
                    return (KonyCollectionViewBaseAdapter.ViewHolder) view.getTag();
                } else {
                    return null;
                }
            }

        }

        return holder;
    }

    private void resetContainers() {
        if (rowTemplate != null) collectTemplateIds(rowTemplate);
        if (itemTemplate != null) collectTemplateIds(itemTemplate);
        if (sectionHeaderTemplate != null) collectTemplateIds(sectionHeaderTemplate);
    }

    private void initAdapter() {
        adapter = new CollectionRowAdapter(viewModel, this);
        collectionView.setAdapter(adapter);
        setLayoutManager();
        collectionView.setItemAnimator(null);
    }

    /**
     * Adds sections at the given index. Index starts at 0 to n.
     *
     * @param sectionData section data with rows data filled
     * @param index       non-negative integer
     * @param widgetDataMapScheme optional table, must be a LuaTable if given
     */
    private void addSectionAt2(LuaTable sectionData, int index, Object widgetDataMapScheme) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();

        // An index equal to the section count is allowed and appends after the last section.
        if(index < 0 || index > sections.size()) {
            logger.log(0, "LuaCollectionView", "Invalid sectionIndex: "
                    + index + " to add section at");
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget "
                    + toString(), 9999);
        }

        // Data set without sections cannot later take sections; an empty segment may switch to
        // sectioned data.
        if (!viewModel.mIsDataWithSections && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2" +
                    " having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid " +
                    "if it is already set with data having no sections",
                    9999);
        }

        LuaTable sectionAttrTable = null;

        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addSectionAt() method", 11001);
            }
            sectionAttrTable = (LuaTable) widgetDataMapScheme;
        }

        // Template widget ids are gathered lazily on first use, so an empty key set means the
        // templates have not been scanned yet.
        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        viewModel.mIsDataWithSections = true;
        // The child count is taken before and after insertion so that only widgets created by this
        // call are moved into the parent scope.
        int oldSize = childWidgets != null ? childWidgets.size() : 0;
        insertSectionRows(sectionData.list, index, sectionAttrTable);
        int newSize = childWidgets == null ? 0 : childWidgets.size();

        if(oldSize != newSize) {
            moveChildrenToParentScope(oldSize);
        }

        // Sections inserted at or before the selected section push it down by the number added;
        // for example, a selection at 2 with 3 sections added at 1 becomes 5.
        if(viewModel.mSelectedSectionIndex >= index) {
            viewModel.mSelectedSectionIndex = viewModel.mSelectedSectionIndex
                    + sectionData.list.size();
        }
    }

    /**
     * Returns the accessibility config given in the row data, or else the one set on
     * the row template.
     * @param cellProps Hashtable
     * @param rowTemplate LuaContainer
     * @return LuaTable
     */
    private LuaTable getAccessibilityConfig(Hashtable cellProps, LuaContainer rowTemplate) {
        LuaTable accessConfig = null;
        if ((rowTemplate == null)) {
            return accessConfig;
        }

        // First check if the accessibility config was sent in the row data.
        Object accessCOnfig = cellProps.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accessCOnfig != null && (accessCOnfig instanceof LuaTable)) {
            accessConfig = (LuaTable) accessCOnfig;
        } else {
            // If not found, then look for it in the row template
            Object templateConfig = rowTemplate.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            // LuaNil.nil marks an unset template attribute and is treated like no config.
            accessConfig = templateConfig != LuaNil.nil && templateConfig instanceof LuaTable ?
                    (LuaTable) templateConfig : null;
        }

        return accessConfig;
    }

    private int buildRows(Vector rows, int sectionIndex, SectionData sectionData,  LuaTable widgetDataMapScheme) {
        int size = rows.size();
        int count = 0;
        Vector<RowInfo> dataRows = sectionData.rows;
        if(dataRows == null) {
            dataRows = new Vector<>(size);
            sectionData.rows = dataRows;
        }

        for(int i = 0; i < size; i++) {
            LuaTable rowProps = (LuaTable) rows.elementAt(i);

            // Empty row tables are skipped and not counted, so the returned count can be smaller
            // than the number of rows passed.
            if (rowProps.map.size() == 0) {
                continue;
            }
            Node node = new Node();
            Hashtable cellProps = rowProps.map;
            LuaContainer displayRow = resolveRowTemplate(cellProps);
            LuaTable accessConfig = null;
            // Create a LuaTable with the accessibility config for a row from the row data (or row template).
            if (displayRow != null) {
                accessConfig = getAccessibilityConfig(cellProps, displayRow);
            }
            node.rowViewType = addItemIndex(displayRow, node);
            node.mTemplate = displayRow;
            if(displayRow instanceof LuaFlexLayout) {
                // Element 0 tells whether a do-layout callback is registered, element 1 whether a
                // JS clone is needed.
                Boolean[] isViewTypeRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(displayRow);
                node.isDoLayoutRegistered = isViewTypeRegistered[0];
                node.isJSCloneRequired = isViewTypeRegistered[1];
            }
            node.nodeData = rowProps;
            node.mAccessibilityInfo = accessConfig;
            node.rowMetaInfo =  getRowMetaInfo(rowProps);

            bindRowNode(node, widgetDataMapScheme);
            dataRows.add(new RowInfo(node));
            count++;
        }

        // Returns how many rows were actually appended to the section.
        return count;
    }

    private void setPullTemplate(Object header) {
        if (header instanceof String) {
            header = KonyMVCUtils.getTemplate(header);
        }
        if (header instanceof LuaFlexLayout) {
            footerFlexLayout2 = (LuaFlexLayout) header;
            footerLayout = (KonyFlexLayout) footerFlexLayout2.getWidget();
        }

        // Pull views are installed only once both the header and footer layouts exist.
        if (headerLayout != null && footerLayout != null) {
            collectionView.setPullViews(headerLayout, footerLayout);
        }
    }

    /**
     * Adds rows to the specified section at the specified row index.
     * Indices start at 0. A row index past the end of the section appends the rows.
     *
     * @param rowsData table whose list holds the row data tables
     * @param rowIndex non-negative row index within the section
     * @param secIndex non-negative section index
     * @param widgetDataMapScheme optional table, must be a LuaTable if given
     */
    private void addRowsAt(LuaTable rowsData, int rowIndex, int secIndex, Object widgetDataMapScheme) {
        KonyLogger logger = KonyApplication.getKonyLoggerInstance();
        if (rowIndex < 0) {
            logger.log(2, "LuaCollectionView", "Invalid row index to add data at: "
                    + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        } else if (secIndex < 0) {
            logger.log(2, "LuaCollectionView", "Invalid section index to add data at: "
                    + secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        LuaTable widgetDataMapData = null;
        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addAll() method", 11001);
            }
            widgetDataMapData = (LuaTable) widgetDataMapScheme;
        }

        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        // Adding rows to an empty segment creates one implicit section and marks the data as
        // having no sections.
        if (sections.size() == 0) {
            SectionData sectionData = new SectionData();
            sectionData.rows = new Vector<>();
            sections.add(sectionData);
            viewModel.mIsDataWithSections = false;
        }

        if (secIndex < sections.size()) {
            // add rows to a section in the section model
            int secRowCount = sections.get(secIndex).rows.size();
            // A row index past the end of the section is clamped so the rows are appended.
            if (rowIndex >= secRowCount) rowIndex = secRowCount;
            int count = addRowsToSection(rowsData,rowIndex,secIndex,widgetDataMapData);
            // Adapter and layout manager are notified only while the widget is in restore state;
            // otherwise the rows go only into the model.
            if (widgetState == KONY_WIDGET_RESTORE) {
                // The adapter position is computed after insertion, at the clamped row index where
                // the first new row now sits.
                int adapterIndex = viewModel.getRowIndexAt(secIndex, rowIndex);
                layoutManager.notifyDataInserted(adapterIndex,count);
                adapter.notifyRowsAddedRange(secIndex,rowIndex,count);
            }
        } else {
            logger.log(2, "LuaCollectionView", "Invalid section index " + secIndex
                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * Returns the measured content offset as a table with x and y in dp,
     * or null when the view or its layout manager is not available.
     */
    private LuaTable getScrollOffsetTable() {
        // No offset is reported in backup state or before the view and layout manager exist.
        if (widgetState == KONY_WIDGET_BACKUP || collectionView == null || layoutManager == null) {
            return null;
        }

        int x = layoutManager.getContentOffsetXMeasured();
        int y = layoutManager.getContentOffsetYMeasured();

        LuaTable offset = new LuaTable(2,0);
        // Offsets are measured in pixels and returned in dp.
        offset.setTable("x", CommonUtil.pxToDp(x));
        offset.setTable("y", CommonUtil.pxToDp(y));
        return offset;
    }


    private void applyAutogrowMode() {
        Object autoGrowModeObject = super.getTable("autogrowMode");
        if (autoGrowModeObject != LuaNil.nil) {
            Object autoGrow = CommonUtil.getConvertedParamValue(autoGrowModeObject,1);
            // Only an autogrow mode value of 1 turns auto grow on; other values leave it
            // unchanged.
            if (autoGrow != null && 1 == ((Double) autoGrow).intValue()) {
                setAutoGrow(true);
            }
        }
    }

        private void setPushTemplate(Object header) {
        if (header instanceof String) {
            header = KonyMVCUtils.getTemplate(header);
        }
        if (header instanceof LuaFlexLayout) {
            pullRefreshLayout = (LuaFlexLayout) header;
            pushFooterView = (KonyFlexLayout) pullRefreshLayout.getWidget();
        }

        // Push views are installed only once both header and footer views exist.
        if (pushHeaderView != null && pushFooterView != null) {
            collectionView.setPushViews(pushHeaderView, pushFooterView);
        }
    }

    /* Adds the child widgets created for the rows to the parent scope
     */
    private void addChildWidgetsToParent() {
        if (childWidgets == null || childWidgets.isEmpty()) return;
        CommonUtil.addToParentScope(this, childWidgets);
    }

    private void setDragDropEnabled(boolean isDragDropEnabled) {
        // Disabling detaches the listener and the touch helper from the view and drops both, so
        // enabling again builds fresh ones.
        if(!isDragDropEnabled) {
            if(dragDropHandler != null) {
                collectionView.setDragDropEventListner(null);
                dragDropHandler = null;
            }

            if(itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }

            return;
        }

        // Handler and touch helper are created at most once while enabled, so repeated enabling
        // does not attach a second helper.
        if(dragDropHandler == null) {
            dragDropHandler = new DragDropHandler();
            collectionView.setDragDropEventListner(dragDropHandler);
        }

        if(itemTouchHelper == null) {
            // The touch helper callback is built around the drag drop handler, so the handler must
            // exist before the helper.
            itemTouchHelper = new ItemTouchHelper(new KonyItemTouchHelperCallback(dragDropHandler));
            itemTouchHelper.attachToRecyclerView(collectionView);
        }
    }

    private void bindContainerData(LuaContainer container,
                                     LuaTable widgetDataMapData, LuaTable rowData) {
        if (container == null) {
            return;
        }
        Hashtable widgetDataMap1 = widgetDataMap.map;
        LuaWidget widget = null;
        Object widgetDataBindIndex = null;
        Object widgetBind = null;
        Object widgetDataModel = null;

        // For each template widget id, the mapped data key picks both the bind table and the row's
        // value table for that widget.
        for (String _widgetId: sectionKeys) {

            Object o = container.getTable(_widgetId);
            if (o!=null && o!= LuaNil.nil) {
            widget = (LuaWidget) o;
            widgetDataBindIndex = widgetDataMap1.get(_widgetId);
                if (widgetDataBindIndex != null) {
                    widgetBind = widgetDataMapData.map.get(widgetDataBindIndex);
                    widgetDataModel = rowData.map.get(widgetDataBindIndex);
                    if (widgetBind instanceof LuaTable && widgetDataModel instanceof LuaTable) {
                        // Bind state is set around the property copy and cleared after it.
                        widget.inBindState = true;
                        // The row's values are merged into the bind table first, then the merged
                        // table is applied to the widget.
                        copyWidgetProperties((LuaTable) widgetBind,(LuaTable)widgetDataModel);
                        copyWidgetProperties(widget,(LuaTable) widgetBind);
                        widget.inBindState = false;
                    }
                    // Reset properties are applied whenever a bind table exists, even without row
                    // data for the widget.
                    if(widgetBind instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget,(LuaTable)widgetBind);
                    }
                }
            }

        }

        //Applying the row properties to the inner cell of rowcontainer

        String rowTemplateId = (String) container.getTable(ATTR_WIDGET_ID);
        // The container itself is keyed by its widget id, so row level properties go to the
        // template's root.
        widgetBind = widgetDataMapData.map.get(rowTemplateId);
        widgetDataModel = rowData.map.get(rowTemplateId);
        if (widgetBind instanceof LuaTable && widgetDataModel instanceof LuaTable) {
            copyWidgetProperties((LuaTable) widgetBind,(LuaTable)widgetDataModel);
            container.inBindState = true;
            copyWidgetProperties(container,(LuaTable) widgetBind);
            container.inBindState = false;
        }
    }

    private void applyTemplateProperties(LuaContainer container, Hashtable rowContextData) {
        if (widgetTypeKeys == null) return;

        Hashtable map = widgetDataMap.map;

        if(!sectionKeys.isEmpty()) {
            for (String widgetId : sectionKeys) {
                Object o = container.getTable(widgetId);
                if (o!=null && o != LuaNil.nil) {
                    Object modelKey = map.get(widgetId);
                    LuaWidget widget = (LuaWidget) o;
                    LuaWidget.SegUISupportedWidgetType widgetType = widget.getSegUIWidgetType();
                    Object rowProps = null;
                    if (modelKey != null) {
                        rowProps = rowContextData.get(modelKey);
                    }

                    // When the row gives a table for a widget, every key in it becomes a supported
                    // attribute of that widget type; otherwise only visibility and, outside box,
                    // flex and line, the default property.
                    if (rowProps instanceof LuaTable) {

                        for (Enumeration e = ((LuaTable) rowProps).map.keys(); e.hasMoreElements(); ) {
                            String a = (String) e.nextElement();
                            // Attribute names are interned before they are recorded.
                            a = a.intern();
                            addSupportedAttribute(widgetType, a);
                        }
                    } else {
                        addSupportedAttribute(widgetType, ATTR_WIDGET_VISIBLE);
                        if (widgetType != LuaWidget.SegUISupportedWidgetType.BOX
                                && widgetType != LuaWidget.SegUISupportedWidgetType.FLEX
                                && widgetType != LuaWidget.SegUISupportedWidgetType.LINE) {
                            String defaultProperty = widget.getWidgetDefaultProperty();
                            addSupportedAttribute(widgetType, defaultProperty);
                        }
                    }
                }

            }
        } else {
            // With no keys yet the templates are scanned and the method runs once more; it
            // recurses only if the scan found keys.
            resetContainers();
            if(!sectionKeys.isEmpty()) {
                applyTemplateProperties(container, rowContextData);
            }
        }
    }

    /**
     * Appends the given data to the segment.
     *
     * @param data                rows, or sections with their rows, to be added
     * @param widgetDataMapScheme optional table passed on with the data; must be a LuaTable if given
     */
    @Override
    public void addAll(LuaTable data, Object widgetDataMapScheme) {
        // The add offset is reset to zero before every append.
        dataAddOffset = 0;
        addAllRows(data, widgetDataMapScheme);
    }

    private void addAllRows(LuaTable rowsData, Object widgetDataMapScheme) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Enter addAll()");

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(ATTR_SEGUI_WIDGET_DATA_MAP + " is not set for the Segment widget "
                    + toString(), 9999);
        }

        Vector rowsDataList = rowsData.list;
        int dataSize = rowsDataList.size();
        // An empty data list is a no-op, even if the widget data map check passed.
        if (dataSize <= 0) return;

        if(sectionKeys.isEmpty()) {
            resetContainers();
        }

        // The first element decides whether the whole new data is treated as sectioned or not.
        boolean isSectionEmpty = isSectionEmpty(rowsDataList, 0);

        LuaTable sectionAttrTable = null;

        if (widgetDataMapScheme != null) {
            if (!(widgetDataMapScheme instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment "
                        + "addAll() method", 11001);
            }
            sectionAttrTable = (LuaTable) widgetDataMapScheme;
        }

        // The format of the new data differs from the format of the existing data
        if ((viewModel.mIsDataWithSections && !isSectionEmpty)
                || (!viewModel.mIsDataWithSections && isSectionEmpty)) {
            if (sections.size() == 0) {
                viewModel.mIsDataWithSections = isSectionEmpty;
            } else {
                throw new LuaError("The format of data set for SegmentedUI2" +
                        " having id '" + super.getTable(ATTR_WIDGET_ID) + "' through " +
                        "addAll() is not in sync with the format of existing data",
                        9999);
            }
        }

        addSections(rowsDataList, sectionAttrTable);
    }
}
