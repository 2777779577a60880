package com.solvavo.api.ui.collectionview;
import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {

    private KonyCollectionView collectionView;
    private CollectionViewModel viewModel;
    private CollectionRowAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private boolean hasSegmentHeaders = false;

    public static String ATTR_COLLECTION_VIEW_SCROLLDIRECTION;

    private Vector<Node> headerNodes;

    private LinkedHashSet<String> sectionKeys;
    private Vector<SectionData> sections;
    // segment templates
    private LuaContainer itemTemplate;
    private LuaContainer sectionHeaderTemplate;
    private LuaContainer rowTemplate;

    private Map<LuaWidget.SegUISupportedWidgetType, HashSet<String>> widgetTypeKeys;

    public RaiseMotionEvent motionEventRaiser;

    private int dataAddOffset;
    private LuaTable widgetDataMap;

    /**
     * Walks up to the outermost container and resets its flag, so the root template registers its
     * touch and layout handling again.
     */
    public class RowTemplateUpdateListener implements RowTemplateChildsUpdatedListener {
        @Override
        public void onRowTemplateChildsUpdated(LuaContainer arg) {
            while (arg.getParent() instanceof LuaContainer) {
                arg = (LuaContainer) arg.getParent();
            }
            arg.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    private RowTemplateChildsUpdatedListener createTemplateListener() {
        return new RowTemplateUpdateListener();
    }

    /**
     * The raiser is created and registered on the view only once. Later calls reuse it.
     */
    private void ensureMotionEventRaiser() {
        if (motionEventRaiser == null) {
            motionEventRaiser = new RaiseMotionEvent() {
                @Override
                public void raiseEvent(MotionEvent event) {
                    LuaCollectionView.this.handleDragEvent(event);
                }
            };
            collectionView.setRaiseMotionEventListener(motionEventRaiser);
        }
    }

    private void applyScrollDirection() {
        // Scroll direction applies only to layout 3. A value that cannot be converted falls back
        // to 1.
        if (viewModel.layout == 3) {
            Object direction = super.getTable(ATTR_COLLECTION_VIEW_SCROLLDIRECTION);
            if (direction != LuaNil.nil) {
                Object scrollDirection = CommonUtil.getConvertedParamValue(direction, 1);
                if (scrollDirection != null) {
                    viewModel.customViewScrollDirection = ((Double)scrollDirection).intValue();
                } else {
                    viewModel.customViewScrollDirection = 1;
                }
                // In the restore state the layout manager already exists, so the new direction is
                // pushed to it directly.
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((KonyFlexLayoutManager)layoutManager).setScrollDirection(viewModel.customViewScrollDirection);
                }
            }
        }
    }

    /**
     * The section node is optional, but every row node is processed.
     */
    private void processSection(final SectionData sectionData, final LuaTable nodeTable) {
        Node sectionNode = sectionData.sectionNodeInfo;
        if (sectionNode != null) {
            processNode(sectionNode, nodeTable);
        }
        Vector<RowInfo> rows = sectionData.rows;
        int rowsCount = rows.size();
        for (int k = 0; k < rowsCount; k++) {
            processNode(rows.get(k).rowNodeInfo, nodeTable);
        }
    }

    private void setSegAutoGrow(boolean bFlag) {
        collectionView.setEnableAutogrowHeight(bFlag);
        viewModel.bIsSegAutoGrow = bFlag;
    }

    private void setSectionAt(LuaTable sectionData, int sectionIndex, Object widgetId) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Invalid sectionIndex: "
                    + sectionIndex + " to set section at");
            return;
        }
        // Section-based replacement is rejected once the widget holds flat, sectionless data.
        if (!viewModel.mIsDataWithSections && sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections", 9999);
        }
        LuaTable widgetIdTable = null;
        if (widgetId != null) {
            if (!(widgetId instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            widgetIdTable = (LuaTable) widgetId;
        }
        // With no collected template keys, the containers are reset before any data is added.
        if (sectionKeys.isEmpty()) {
            resetContainers();
        }
        int modelSectionCount = sections.size();
        int addSectionCount = sectionData.size();
        // Trim the incoming sections so nothing is written past the existing ones. With 5
        // sections, index 3 and 4 new sections, only the first 2 are used.
        if ((sectionIndex + addSectionCount) > modelSectionCount) {
            addSectionCount = modelSectionCount - sectionIndex;
            LuaTable tempTable = new LuaTable();
            tempTable.list = new Vector<>(sectionData.list.subList(0, addSectionCount));
            sectionData = tempTable;
        }
        // The target range is cleared before the new sections are added at the same index.
        // dataAddOffset is set to 2 just before that add.
        clearSectionRange(sectionIndex, addSectionCount, null);
        dataAddOffset = 2;
        addSectionAt2(sectionData, sectionIndex, widgetIdTable);
    }

    /**
     * widgetTypeKeys is reset before populateData so keys from the old model do not carry over.
     */
    private void rebuildModel() {
        viewModel = new CollectionViewModel(sections);
        widgetTypeKeys = new HashMap<>();
        if (widgetDataMap != null) {
            populateData();
        }
    }

    /**
     * Template keys are recollected from scratch. Footers that used the section header template
     * are switched to templateWithID before it becomes active. Rows using rowTemplate are skipped
     * in the loop and collected once at the end.
     */
    private void replaceTemplate(LuaContainer templateWithID) {
        sectionKeys.clear();
        int sectionCount = sections != null ? sections.size() : 0;
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            SectionData sectionData = sections.get(sectionIndex);
            Node sectionNode = sectionData.sectionNodeInfo;
            if (sectionNode.mTemplate != null) {
                collectTemplateIds(sectionNode.mTemplate);
            }
            Vector<RowInfo> rows = sectionData.rows;
            int numRows = rows.size();
            for (int j = 0; j < numRows; j++) {
                Node rowNode = rows.get(j).rowNodeInfo;
                if (rowNode.mTemplate != null && rowNode.mTemplate != rowTemplate) {
                    collectTemplateIds(rowNode.mTemplate);
                }
            }
            Node footerNode = sectionData.sectionFooterInfo;
            if (footerNode.mTemplate == sectionHeaderTemplate) {
                footerNode.mTemplate = templateWithID;
            } else if (footerNode.mTemplate != null) {
                collectTemplateIds(footerNode.mTemplate);
            }
        }
        setActiveTemplate(templateWithID, sectionHeaderTemplate);
        collectTemplateIds(itemTemplate);
        collectTemplateIds(rowTemplate);
        collectTemplateIds(sectionHeaderTemplate);
    }
    
    private int[] removeRow(int rowIndex, int sectionIndex, int rowsToRemove, LuaTable widgetIds) {
        int needRefreshFooter = 1;
        int[] result = {-1, needRefreshFooter};
        Vector<RowInfo> rows = sections.get(sectionIndex).rows;
        int rowCount = rows.size();
        // Out-of-range requests are only logged. The default result {-1, 1} is returned.
        if (rowIndex < rowCount && rowsToRemove <= rowCount) {
            result = removeRowAt(rows, rowIndex, sectionIndex, rowsToRemove, widgetIds);
            // Adjust the single selection only when a removal actually happened in the selected
            // section. This compares against rowIndex alone and shifts by one.
            if (result[0] != -1 && viewModel.mSelectedSectionIndex == sectionIndex) {
                if (viewModel.mSelectedRowIndex == rowIndex) {
                    viewModel.mSelectedRowIndex = viewModel.mSelectedSectionIndex = -1;
                } else if (viewModel.mSelectedRowIndex > rowIndex) {
                    viewModel.mSelectedRowIndex--;
                }
            }
            return result;
        }
        KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Invalid index to remove row at: "
                + rowIndex + " in " + " section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return result;
    }

    private void insertRows(Vector nodesToInsert, LuaTable templateIds) {
        int insertedRows = 0, rowIndex;
        int numSections = sections.size();
        int insertPos = 0;
        if (headerNodes != null) {
            insertPos = headerNodes.size();
        }
        int sectionIndex = 0;
        SectionData sectionData;
        // With no sections yet, an implicit section is created, so rows always land in the last
        // section.
        if (numSections == 0) {
            sectionData = new SectionData();
            sections.add(sectionData);
        } else {
            sectionIndex = numSections - 1;
            sectionData = sections.get(sectionIndex);
            // insertPos is the header node count plus the global index of the last existing row in
            // the last section. New rows are placed after that row.
            insertPos += (viewModel.getRowIndexAt(sectionIndex, sectionData.rows.size() - 1));
        }
        rowIndex = buildRows(nodesToInsert, sectionIndex, sectionData, templateIds);
        insertedRows += rowIndex;

        if (widgetState == KONY_WIDGET_RESTORE) {
            if(hasSegmentHeaders) {
                clearDockHeader();
            }
            // The layout manager gets insertPos while the adapter gets insertPos + 1. The two
            // offsets differ by one and must stay that way.
            layoutManager.notifyDataInserted(insertPos, insertedRows);
            adapter.notifyItemRangeInserted(insertPos + 1, insertedRows);
        }
    }

    private LuaTable getSelectedIndices() {
        LuaTable retVal = null;
        // Behaviour 0 reports all selected rows. Behaviours 1 and 2 report only the first selected
        // row found, as {section, row}. Any other behaviour, or no selection, yields null.
        if (viewModel.mSelectionBehaviour == 0) {
            retVal = getAllSelectedRows();
        } else if ((viewModel.mSelectionBehaviour == 2)
                || (viewModel.mSelectionBehaviour == 1)) {
            int sectionIndex = -1, rowIndex = -1;
            int sectionCount = sections.size();
            if (null != sections && sectionCount > 0) {
                for (int i = 0; i < sectionCount; i++) {
                    Vector<RowInfo> rows = sections.get(i).rows;
                    int rowsCount = rows.size();
                    for (int j = 0; j < rowsCount; j++) {
                        Node rowNode = rows.get(j).rowNodeInfo;
                        if (rowNode.isSelected) {
                            rowIndex = j;
                            break;
                        }
                    }
                    if (rowIndex != -1) {
                        sectionIndex = i;
                        break; /* got the selected node */
                    }
                }
                if (sectionIndex != -1 && rowIndex != -1) {
                    retVal = new LuaTable(2, 0);
                    retVal.add(CommonUtil.getCachedDouble(sectionIndex));
                    retVal.add(CommonUtil.getCachedDouble(rowIndex));
                }
            }
        }
        return retVal;
    }

    /**
     * fromState 0 reapplies the selection images on every row. fromState 1 unmarks every row.
     * Other values do nothing.
     */
    private void updateRowState(int fromState) {
        if (sections != null && sections.size() > 0) {
            int sectionsCnt = sections.size();
            for (int i = 0; i < sectionsCnt; i++) {
                Vector<RowInfo> rows = sections.get(i).rows;
                int rowsCnt = rows.size();
                for (int j = 0; j < rowsCnt; j++) {
                    Node node = rows.get(j).rowNodeInfo;
                    if (fromState == 0) {
                        applySelectionImages(node);
                    } else if (fromState == 1) {
                        node.isSelected = false;
                    }
                }
            }
        }
    }


    // endRowIndex is the last row to remove, inclusive
    private int removeRowRange(Vector<RowInfo> rows, int rowIndex, int endRowIndex, int sectionIndex, LuaTable widgetIds) {
        // Clamp the exclusive end to the row count. With 4 rows and endRowIndex 9, endIndex is 4,
        // so rows rowIndex..3 are removed.
        int endIndex = rows.size();
        if (endRowIndex + 1 <= endIndex) {
            endIndex = endRowIndex + 1;
        }
        // This is a view backed by rows, so clearing it below removes these entries from the
        // section itself.
        List<RowInfo> rangedNodes = rows.subList(rowIndex, endIndex);
        int rowsRemoved = rangedNodes.size();
        for (int j = 0; j < rowsRemoved; j++) {
            processNode(rangedNodes.get(j).rowNodeInfo, widgetIds);
        }

        // Keep the single-selection indices consistent. A selected row inside the removed range is
        // deselected. One after the range shifts up by the number removed. With rows 2..4 removed,
        // a selection at 6 becomes 3.
        if (viewModel.mSelectedSectionIndex == sectionIndex) {
            if (viewModel.mSelectedRowIndex >= rowIndex && viewModel.mSelectedRowIndex < endIndex) {
                viewModel.mSelectedSectionIndex = viewModel.mSelectedRowIndex = -1;
            } else if (viewModel.mSelectedRowIndex >= endIndex) {
                viewModel.mSelectedRowIndex -= rowsRemoved;
            }

            // When the previously selected node is still among the remaining rows, the reference
            // is dropped.
            if (viewModel.mSelectionBehaviour == 1) {
                int index = viewModel.getNodeIndexFromSectionRows(rows, viewModel.prevSelectedNode);
                if (index != -1) {
                    viewModel.prevSelectedNode = null;
                }
            }
        }
        // This must run before rangedNodes.clear() so the global position refers to rows that
        // still exist. A negative result falls back to a full refresh.
        rowIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex); //converting to global row index
        rangedNodes.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (rowIndex >= 0) {
                adapter.notifyRowsRemoveRange(rowIndex, rowsRemoved);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        return rowsRemoved;
    }

    private void setReachOffset(Object value) {
        // Nothing is applied while backed up or before the view exists. A missing x or y stays 0.
        if (widgetState == KONY_WIDGET_BACKUP || collectionView == null) {
            return;
        }
        long restrictX = 0;
        long restrictY = 0;
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Object xValue = table.getTable("x");
            if (xValue != LuaNil.nil) {
                restrictX = KonyFlexLayout.UnitSize.makeUnitSize(xValue);
            }
            Object yValue = table.getTable("y");
            if (yValue != LuaNil.nil) {
                restrictY = KonyFlexLayout.UnitSize.makeUnitSize(yValue);
            }
        }
        layoutManager.setReachBeginOffset(restrictX, restrictY);
    }

    private LuaTable getSelectedRowTable() {
        LuaTable retVal;
        // Behaviours 0 and 1 read the tracked single selection. Every other behaviour collects the
        // row data itself.
        if (viewModel.mSelectionBehaviour != 0
                && viewModel.mSelectionBehaviour != 1) {
            retVal = getSelectedRowData();
        } else {
            if (viewModel.mSelectedSectionIndex != -1 && viewModel.mSelectedRowIndex != -1) {
                Node rowNode = sections.get(viewModel.mSelectedSectionIndex).rows.get(viewModel.mSelectedRowIndex).rowNodeInfo;
                retVal = new LuaTable(1, 0);
                retVal.add((LuaTable) rowNode.nodeData);
            } else {
                retVal = null;
            }
        }
        return retVal;
    }

    /**
     * Each entry in indices has the form {sectionIndex, {rowIndex, ...}}. A null table clears the
     * selection.
     */
    private void setSelectedRows(LuaTable indices, Object widgetId) {
        if (indices == null) {
            clearSelection();
            return;
        }
        Vector<Object> indexList = indices.list;
        // With no data loaded yet, the raw indices are stored on the widget table instead of being
        // applied.
        if (indexList.isEmpty() || sections == null || sections.size() <= 0) {
            super.setTable(widgetId, indices);
            return;
        }
        clearSelection();
        int indexSize = indexList.size();
        int sectionCount = sections.size();
        for (int i = 0; i < indexSize; i++) { //one component(ArrayList) of selectedrows
            Vector<Object> selectedRows = ((LuaTable) indexList.get(i)).list;
            // Malformed entries abort the whole call, except in behaviour 2, where they are
            // skipped.
            if (selectedRows.isEmpty() || selectedRows.size() < 2) {
                if (viewModel.mSelectionBehaviour != 2) {
                    return;
                }
                continue;
            }
            int sectionIndex = ((Double) selectedRows.get(0)).intValue();
            Vector<Object> rowList = ((LuaTable) selectedRows.get(1)).list;
            if (rowList.isEmpty() || sectionIndex >= sectionCount) {
                continue;
            }
            int rowIndex = -1;
            int rowSize = rowList.size();
            Vector<RowInfo> rowNodes = sections.get(sectionIndex).rows;
            // Behaviours other than 0 and 1 allow multiple selection, so every listed row in range
            // is marked.
            if (viewModel.mSelectionBehaviour != 0 && viewModel.mSelectionBehaviour != 1) {
                for (int j = 0; j < rowSize; j++) {
                    rowIndex = ((Double) rowList.get(j)).intValue();
                    if (rowIndex < rowNodes.size()) { //multiple selection
                        rowIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex);
                        if (rowIndex != -1) {
                            viewModel.getNodeAt(rowIndex).isSelected = true;
                        }
                    }
                }
            } else {
                // Single-selection behaviours use only the first row of the first valid entry and
                // then return. The stored value is then left untouched.
                rowIndex = ((Double) rowList.get(0)).intValue();
                if (rowIndex < rowNodes.size()) { // default and auto last selection
                    viewModel.mSelectedSectionIndex = sectionIndex;
                    viewModel.mSelectedRowIndex = rowIndex;
                    if (viewModel.mSelectionBehaviour == 1) {
                        rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);
                        Node rowNode = viewModel.getNodeAt(rowIndex);
                        rowNode.isSelected = true;
                        viewModel.prevSelectedNode = rowNode;
                    }
                }
                return;
            }
        }
        // Once the selection has been applied to the nodes, the stored property is cleared.
        super.setTable(widgetId, LuaNil.nil);
    }

}
