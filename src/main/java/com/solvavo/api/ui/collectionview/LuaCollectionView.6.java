package com.solvavo.api.ui.collectionview;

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
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {

    private CollectionRowAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private boolean hasSegmentHeaders = false;
    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;

    private KonyCollectionView collectionView;
    private Vector<SectionData> sections;
    private LuaContainer itemTemplate;
    private LuaContainer sectionHeaderTemplate;
    private CollectionViewModel viewModel;

    public static String ATTR_SEGUI2_SCROLL_ON_PULL;
    public static String ATTR_SEGUI2_SCROLL_ON_PUSH;
    private KonyFlexLayout headerLayout;
    private KonyFlexLayout footerLayout;
    private KonyFlexLayout pushHeaderView;
    private KonyFlexLayout pushFooterView;

    private int dataAddOffset;

    private Vector<Node> headerNodes;

    private static String sectionIndexKey;
    private static String rowIndexKey;

    private ArrayList<LuaWidget> childWidgets;

    // Removes rows from the section at sectionIndex
    private void removeRows(int rowIndex, int sectionIndex, int numRows, Object arg) {
        // Without loaded sections there is nothing to remove, so the call logs and returns.
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }


        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        LuaTable args = null;
        // A null arg is allowed and passes no extra options. Any non-table arg raises a LuaError.
        if (arg != null) {
            // This should always be a LuaTable
            if (arg instanceof LuaTable) {
                args = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        int rows[];
        // This holds the number of sections, not rows. It only bounds sectionIndex.
        int totalRowCount = sections.size(); // sectionCount
        if (sectionIndex < totalRowCount) {
            rows = removeRowsInSection(rowIndex, sectionIndex, numRows, args);
            // A negative first element means nothing was removed, so no notification is sent.
            // Otherwise the pair is the flat start position and the count.
            if (widgetState == KONY_WIDGET_RESTORE && rows[0] >= 0) {
                layoutManager.notifyDataRemoved(rows[0], rows[1]);
                adapter.notifyRowsRemoveRange(rows[0], rows[1]);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView",
                    "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }


    private void appendSections(Vector data, int index, LuaTable args) {
        int size = data.size();
        sections.ensureCapacity(size);
        int startSectionIndex;
        int dataSize = headerNodes != null ? headerNodes.size() : 0;
        int totalRowAdded = 0;

        int existingSectionNum = sections.size();
        if (existingSectionNum > 0) {
            int lastSection;
            // An index inside the current range inserts before that section, so the section before
            // it gives the end position. Any other index, including -1, appends after the last
            // section.
            if (index != -1 && index < existingSectionNum) {
                lastSection = index - 1;
            } else {
                lastSection = existingSectionNum - 1;
                index = lastSection + 1;
            }
            if (lastSection >= 0) {
                SectionData lastSectionData = sections.get(lastSection);
                int lastRowInSection = lastSectionData.rows != null ? lastSectionData.rows.size() - 1 : -1;
                int noOfRowsInSections = viewModel.getRowIndexAt(lastSection, lastRowInSection);
                // Only the final section's footer is counted here, since for an earlier section
                // the next section's first row follows the footer and the returned index already
                // lands before it.
                if (lastSection == existingSectionNum - 1) { //It is a last section in data
                    noOfRowsInSections = noOfRowsInSections + (lastSectionData.sectionFooterInfo != null ? 1 : 0);
                }
                // The insertion starts one past the last flat row before the insertion point. For
                // example, if the preceding section ends at flat row 7 and has a footer, rows are
                // inserted from position 9.
                dataSize = noOfRowsInSections + 1; //+1 for start from next index
            }
            startSectionIndex = index;
        } else {
            startSectionIndex = 0;
        }

        // Negative results are clamped so notifications never get a negative start position.
        dataSize = dataSize < 0 ? 0 : dataSize;

        for (int i = 0; i < size; ++i) {
            SectionData rowData;
            LuaTable section = (LuaTable) data.elementAt(i);
            // An empty section entry still uses a section slot: the index advances, but nothing is
            // inserted and no rows are counted.
            if (section.list.size() == 0) {
                startSectionIndex++;
                continue;
            }
            Object headerData = section.list.get(0);
            LuaTable hdrAccessibilityConfig = null;
            //If first section/header/cell obj is LuaTable and is not empty, then its header data
            if (headerData instanceof String || (headerData instanceof LuaTable && ((LuaTable) headerData).map.size() > 0)) {

                Node node = new Node();
                int viewType = 0;
                if (headerData instanceof String) {
                    viewType = addItemIndex("title", node);
                    // For a string title, the third element, if it is a LuaTable, is also used as
                    // the header's accessibility config.
                    if (section.list.size() > 2) {
                        LuaTable headerCfg = section.list.get(2) instanceof LuaTable ? (LuaTable) section.list.get(2) : null;
                        if (headerCfg != null) {
                            hdrAccessibilityConfig = headerCfg;
                        }
                    }
                    // Every header, row and footer node counts toward totalRowAdded so the
                    // notified range matches the flat positions the adapter lays out.
                    totalRowAdded++;
                } else if (headerData instanceof LuaTable) {
                    LuaTable headerTable = (LuaTable) headerData;

                    if (headerTable.map.size() > 0) {
                        Hashtable headerTableMap = headerTable.map;
                        LuaContainer hdrTemplate = getSectionHeaderTemplate(headerTableMap);
                        hdrAccessibilityConfig = getAccessibilityConfig(headerTableMap, hdrTemplate);
                        viewType = addItemIndex(hdrTemplate, node);
                        node.mTemplate = hdrTemplate;
                        if (hdrTemplate instanceof LuaFlexLayout) {
                            // The first flag tells whether a doLayout callback is registered and
                            // the second whether a JS clone is needed. Only flex containers are
                            // checked.
                            Boolean[] flags = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(hdrTemplate);
                            node.isDoLayoutRegistered = flags[0].booleanValue();
                            node.isJSCloneRequired = flags[1].booleanValue();
                        }
                        totalRowAdded++;
                    }
                }

                node.isHeaderNode = true;
                node.nodeData = headerData;
                node.rowViewType = viewType;
                node.rowMetaInfo = buildRowMetaInfo(headerData);
                node.mAccessibilityInfo = hdrAccessibilityConfig;
                initNode(node, args);
                rowData = new SectionData(node);
            } else {
                rowData = new SectionData();
            }

            // The second element holds the section's rows and must be a LuaTable when it is
            // present.
            Object rows = section.list.get(1);
            if (rows != null) {
                LuaTable rowTable = (LuaTable) rows;
                totalRowAdded += buildRows(rowTable.list, startSectionIndex, rowData, args);
            }
            if (section.list.size() > 2) {
                Object footerData = section.list.get(2);
                if (footerData instanceof LuaTable) {
                    LuaTable footerConfigTbl = (LuaTable) footerData;
                    if (footerConfigTbl.map.size() > 0) {
                        Node node = new Node();
                        Hashtable footerTblMap = footerConfigTbl.map;
                        LuaContainer footerTemplate = getSectionFooterTemplate(footerTblMap);
                        LuaTable footerAccessibilityConfig = getAccessibilityConfig(footerTblMap, footerTemplate);
                        int viewType = addItemIndex(footerTemplate, node);
                        node.mTemplate = footerTemplate;
                        totalRowAdded++;
                        rowData.setSectionFooterInfo(node);
                        node.isFooterNode = true;
                        node.nodeData = footerData;
                        node.rowViewType = viewType;
                        node.rowMetaInfo = buildRowMetaInfo(footerData);
                        node.mAccessibilityInfo = footerAccessibilityConfig;
                        initNode(node, args);
                    }
                }
            }
            // Inserting at startSectionIndex, not appending, keeps the data order when adding in
            // the middle. The index then advances for the next section.
            sections.add(startSectionIndex, rowData);
            startSectionIndex++;
        }

        // The view is told only when the widget is in restore state, which avoids notifying
        // adapters that are not attached yet.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (hasSegmentHeaders) {
                // The docked header is cleared and rebuilt because section positions after the
                // insert point have shifted.
                clearDockHeader();
                enableHeaders();
            }
            // The layout manager and the adapter get the same start and count so their positions
            // stay in step.
            layoutManager.notifyDataInserted(dataSize, totalRowAdded);
            adapter.notifyItemRangeInserted(dataSize, totalRowAdded);
        }
    }

    private LuaTable getSectionRowsAsTable() {
        LuaTable data = null;
        // With no sections at all, the result is null rather than an empty table.
        if (sections != null && sections.size() != 0) {
            // Sectioned data returns a list of {header, rows} pairs. A section without a header
            // gets " " in the header slot.
            if (viewModel.mIsDataWithSections) {
                int numOfSections = sections.size();
                data = new LuaTable(numOfSections, 0);
                for (int secInd = 0; secInd < numOfSections; secInd++) {
                    SectionData section = sections.get(secInd);
                    Node headerNode = section.sectionNodeInfo;
                    LuaTable sectionDataTable = new LuaTable(2, 0);
                    sectionDataTable.add((headerNode != null) ? headerNode.nodeData : " ");
                    data.add(sectionDataTable);

                    Vector<RowInfo> rows = section.rows;
                    int numOfRows = rows.size();
                    LuaTable rowData = new LuaTable(numOfRows, 0);
                    sectionDataTable.add(rowData);

                    for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                        RowInfo row = rows.get(rowInd);
                        rowData.add(row.rowNodeInfo.nodeData);
                    }


                }
            } else {
                // Data without sections returns only the first section's row data as a flat list.
                Vector<RowInfo> rows = null;
                int numOfRows = 0;
                if (sections.size() > 0) {
                    rows = sections.get(0).rows;
                    numOfRows = rows.size();
                }

                data = new LuaTable(numOfRows, 0);
                if (rows != null) {
                    for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                        RowInfo row = rows.get(rowInd);
                        data.add(row.rowNodeInfo.nodeData);
                    }
                }
            }

        }
        return data;
    }


    private void setRowAnimation(Node rowNode, LuaTable rowAnimation, int sectionNumber, int rowNumber) {
        // Only flex-layout templates support row animations. Other rows and a null animation are
        // ignored.
        if (!(rowNode.mTemplate instanceof LuaFlexLayout)) {
            return;
        } else if (rowAnimation == null) {
            return;
        }

        KonyCollectionViewBaseAdapter.ViewHolder viewHolder = null;

        if (rowNode.itemView != null) {
            viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) rowNode.itemView.getTag();
        }

        // Operation types: 0 insert, 1 delete, 2 update
        if (dataAddOffset == 0) {
            rowNode.mNodeAnimOperationType = 0;
            rowNode.mAddRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mAddRowAnimation = rowNode.mAddRowAnimation;
            }
        } else if (dataAddOffset == 1) {
            rowNode.mNodeAnimOperationType = 1;
            rowNode.mDeleteRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mDeleteRowAnimation = rowNode.mDeleteRowAnimation;

                // Stores the section and row index of the holder for the delete animation.
                if (viewHolder.mHolderContextInfo == null) {
                    LuaTable holderObjectInfo = new LuaTable();
                    int adapterPos = viewHolder.getAdapterPosition();
                    int sectionAndNodeIndex[] = viewModel.getSectionIndexRowIndexFromPosition(adapterPos);
                    // A null or empty lookup leaves the context info unset, so a later call may
                    // try again.
                    if (sectionAndNodeIndex != null && sectionAndNodeIndex.length > 0) {
                        holderObjectInfo.setTable(sectionIndexKey, new Double(sectionAndNodeIndex[0]));
                        holderObjectInfo.setTable(rowIndexKey, new Double(sectionAndNodeIndex[1]));
                        viewHolder.mHolderContextInfo = holderObjectInfo;
                    }
                }
            }
        } else if (dataAddOffset == 2) {
            rowNode.mNodeAnimOperationType = 2;
            rowNode.mUpdateRowAnimation = rowAnimation;
            if (viewHolder != null) {
                viewHolder.mUpdateRowAnimation = rowNode.mUpdateRowAnimation;
            }
        }

        if (rowAnimation == null || rowNode == null) {
            return;
        }

        // A row that is not bound to a view still triggers the state check, with no holder or
        // node.
        if (viewHolder == null) {
            checkAnimationState(null, null);
        } else {
            checkAnimationState(viewHolder, rowNode);
        }
    }


    private void updateScrollFlags(LuaTable components) {
        // Pull-to-refresh needs the pull attribute, a push header view and a footer layout, and a
        // layout other than 3. Otherwise it is turned off.
        if (components.getTable(ATTR_SEGUI2_SCROLL_ON_PULL) != LuaNil.nil && pushHeaderView != null && footerLayout != null && viewModel.layout != 3) {
            this.pullToRefreshEnabled = true;
        } else {
            this.pullToRefreshEnabled = false;
        }

        // Push-to-refresh likewise needs its attribute, a push footer view and a header layout,
        // and a layout other than 3.
        if ((components.getTable(ATTR_SEGUI2_SCROLL_ON_PUSH) != LuaNil.nil) & (pushFooterView != null) && headerLayout != null && viewModel.layout != 3) {
            this.pushToRefreshEnabled = true;
        } else {
            this.pushToRefreshEnabled = false;
        }
    }

    // Collects the selected section and row indices
    private LuaTable getSelectedIndices() {
        LuaTable selectedIndices = null;
        // Selection behaviour 2 is treated as multi-select: each section with selected rows gives
        // a {section, {rows...}} entry.
        if (viewModel.mSelectionBehaviour == 2) {
            // Multi selection: every selected row of every section
            if (sections == null || sections.size() <= 0) {
                // With no sections nothing can be selected, so the result is null instead of an
                // empty table.
                return null;
            }
            int numOfSections = sections.size();
            for (int secInd = 0; secInd < numOfSections; secInd++) {
                Vector<RowInfo> rows = sections.get(secInd).rows;
                int numOfRows = rows.size();
                LuaTable selectedRows = null;
                for (int rowInd = 0; rowInd < numOfRows; rowInd++) {
                    if (rows.get(rowInd).rowNodeInfo.isSelected) {
                        if (selectedRows == null) {
                            selectedRows = new LuaTable(1, 0);
                        }
                        selectedRows.add(CommonUtil.getCachedDouble(rowInd));
                    }
                }
                if (selectedRows != null) {
                    if (selectedIndices == null) {
                        selectedIndices = new LuaTable(1, 0);
                    }
                    LuaTable sectionEntry = new LuaTable(2, 0);
                    sectionEntry.add(CommonUtil.getCachedDouble(secInd));
                    sectionEntry.add(selectedRows);
                    selectedIndices.add(sectionEntry);
                }
            }
        } else if ((viewModel.mSelectionBehaviour == 1 || viewModel.mSelectionBehaviour == 0)
                && viewModel.mSelectedSectionIndex != -1 && viewModel.mSelectedRowIndex != -1) {
            selectedIndices = new LuaTable(1, 0);
            LuaTable sectionEntry = new LuaTable(2, 0);
            sectionEntry.add(CommonUtil.getCachedDouble(viewModel.mSelectedSectionIndex));
            LuaTable selectedRows = new LuaTable(1, 0);
            selectedRows.add(CommonUtil.getCachedDouble(viewModel.mSelectedRowIndex));
            sectionEntry.add(selectedRows);
            selectedIndices.add(sectionEntry);
        }
        // Null means no selection in every mode.
        return selectedIndices;
    }

    // Removes numberOfSections sections starting at sectionIndex
    private void removeSections(int sectionIndex, int numberOfSections, Object arg) {
        // Out-of-range indices and non-positive counts return without any change.
        if (sectionIndex < 0 || sectionIndex >= sections.size() || numberOfSections <= 0 || numberOfSections > sections.size()) {
            return;
        }

        // The removal hook runs before any section is taken out.
        onSectionRemoved(sectionIndex);

        LuaTable args = null;
        if (arg != null) {
            // This should always be a LuaTable
            if (arg instanceof LuaTable) {
                args = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

        }

        int startRowNumber = 0;
        int numberOfRows = 0;
        ArrayList<LuaWidget> matchedWidgets = null;

        for (int i = 0; i < numberOfSections; ++i) {
            if (i == 0) {
                // The flat start is taken once, from the first section removed. An index of -1
                // refers to the position at the section's header.
                startRowNumber = viewModel.getRowIndexAt(sectionIndex, -1);
            }
            // The bound is checked again in every pass, since the vector shrinks, and this stops
            // once the sections run out.
            if (sectionIndex >= 0 && sectionIndex < sections.size()) {

                // sectionIndex stays fixed, because each removal shifts the next section down into
                // that slot.
                SectionData section = sections.get(sectionIndex);

                releaseSectionRows(section, args);
                if (section.sectionNodeInfo != null) {
                    LuaContainer hdr = section.sectionNodeInfo.mTemplate;
                    if (hdr != null && section.sectionNodeInfo.mTemplate != itemTemplate) {
                        matchedWidgets = new ArrayList<LuaWidget>();
                        matchedWidgets.add(hdr);
                        if (childWidgets != null)
                            childWidgets.remove(hdr);
                    }
                }
                if (section.sectionFooterInfo != null) {
                    LuaContainer ftr = section.sectionFooterInfo.mTemplate;
                    if (ftr != null && section.sectionFooterInfo.mTemplate != sectionHeaderTemplate) {
                        if (matchedWidgets == null) {
                            matchedWidgets = new ArrayList<LuaWidget>();
                        }
                        matchedWidgets.add(ftr);
                        if (childWidgets != null)
                            childWidgets.remove(ftr);
                    }
                }
                if (matchedWidgets != null) {
                    CommonUtil.removeFromParentScope(this, matchedWidgets);
                }

                boolean nodeRemoved = false;
                // In single-select mode, a previously selected node inside a removed section is
                // forgotten so that later selection does not refer to a detached node.
                if (viewModel.mSelectionBehaviour == 1) {
                    int nodeIndex = viewModel.getNodeIndexFromSectionRows(section.rows, viewModel.prevSelectedNode);
                    nodeRemoved = (nodeIndex != -1) ? true : false;
                    if (nodeRemoved)
                        viewModel.prevSelectedNode = null;

                }

                sections.remove(sectionIndex);
                // The count removed includes the header and footer nodes, to match the flat
                // positions notified below.
                numberOfRows += section.rows.size() + (section.sectionNodeInfo != null ? 1 : 0) + (section.sectionFooterInfo != null ? 1 : 0);
            }
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            layoutManager.notifyDataRemoved(startRowNumber, numberOfRows);
            adapter.notifyRowsRemoveRange(startRowNumber, numberOfRows);
        }
    }


    private void setContentSize(LuaTable contentSizeVal) {
        // The content size is applied only to a live view in layout 3. In backup state the call
        // has no effect.
        if (widgetState != KONY_WIDGET_BACKUP && collectionView != null && viewModel.layout == 3) {
            collectionView.setContentSize(contentSizeVal);
        }
    }


    private void applySelection(LuaTable selectionDetails, Object tagVal) {
        // Without sections, the selection is stored as the widget property instead, so it can be
        // applied once data arrives.
        if ((this.sections != null) && (this.sections.size() > 0)) {
            if (selectionDetails != null) {
                if (!selectionDetails.list.isEmpty()) {
                    Vector selectionDetailsList = selectionDetails.list;
                    // The selection table is read as {sectionIndex, rowIndex}, with both numbers
                    // as Lua Doubles.
                    int sectionIndex = ((Double) selectionDetailsList.get(0)).intValue();
                    int rowIndex = ((Double) selectionDetailsList.get(1)).intValue();
                    // Indices beyond the data leave the current selection unchanged.
                    if (sectionIndex >= this.sections.size() || rowIndex >= this.sections.get(sectionIndex).rows.size()) {
                        return;
                    }
                    viewModel.mSelectedSectionIndex = sectionIndex;
                    viewModel.mSelectedRowIndex = rowIndex;
                }
            } else {
                // reset selection
                if (viewModel.mSelectionBehaviour == 2) {
                    // Clearing the selection in multi-select mode also switches the mode to 1.
                    setSelectionMode(1);
                }
                viewModel.mSelectedSectionIndex = -1;
                viewModel.mSelectedRowIndex = -1;
            }
            updateNodeSelectionInfo();
            // The property is cleared once the selection has been applied to the data.
            super.setTable(tagVal, LuaNil.nil);
        } else {
            super.setTable(tagVal, selectionDetails);
        }
    }

    private void resetAdapterAnimations() {
        if (adapter != null) {
            // Animations on cloned views are cleared before the full refresh so that rebound rows
            // do not replay them.
            adapter.clearAnimationsOnClonedViews();
            adapter.notifyDataSetChanged();
        }
    }

}
