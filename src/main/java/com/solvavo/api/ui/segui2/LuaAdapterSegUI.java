/*
 * Keeps the data model of a sectioned, adapter-backed list widget in step with its Lua data. Each
 * section header and each row gets an AdapterNode in one flat vector, mNodeList, while
 * mSectionInfoList holds per-section header info and row vectors whose entries point back at those
 * nodes. Each add, remove or set operation lets the parent class change the Lua-side data, then
 * patches node positions, section and row indices and selection flags here. In the restored widget
 * state, a change ends in the abstract setSegUIAdapter and setRowInViewPort, so a subclass
 * rebuilds the list and scrolls to keep the same content in view.
 */
package com.solvavo.api.ui.segui2;

import android.view.View;
import android.widget.BaseAdapter;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import xorkeys.CheckableImage;

public abstract class LuaAdapterSegUI extends LuaSegUI2 {
    /**
     * The adapter attached through setSegUIAdapter(BaseAdapter). While it is null, refreshAdapter
     * does nothing, and cleanup sets it back to null.
     */
    public BaseAdapter iSegUIAdaptor = null;
    public boolean bRetainSelectState = false;
    /**
     * Distinct view-type keys in first-seen order; a node's viewTypeIndex is its key's index here.
     * Keys are row or header templates, or the string "title" shared by all string headers.
     */
    public ArrayList<Object> mViewTypes = new ArrayList();
    /**
     * Flat sequence of header and row nodes in display order. With sections each header is
     * followed by its section's rows; without sections it holds only row nodes.
     */
    public Vector<AdapterNode> mNodeList = new Vector();
    public SegUI2AdapterUtility mSegUI2AdapterUtil;

    /**
     * Scroll-state values for mPushPullScrollPosition. The data-changing methods use them to pick
     * the viewport after a refresh: row 0 at the beginning, or shifted past new rows at the end.
     */
    public static int REACHED_BEGINING = 1000;
    public static int REACHED_END = 1001;
    public static int NONE = 1002;
    public int mPushPullScrollPosition = NONE;

    /**
     * Node selected in single-select mode, kept so getSelectionState can unselect it when another
     * row is picked; clearCheckableImages resets it.
     */
    private AdapterNode lastSelectedNode;

    /**
     * Values stored in AdapterSectionInfo.headerType: a plain string header or a template header.
     */
    public static int SECTION_HEADER_TYPE_STRING = 0;
    public static int SECTION_HEADER_TYPE_TEMPLETE = 1;
    /**
     * Action codes for addOrRemoveNodeAt; any other value makes it return without change.
     */
    private int addAction = 0;
    private int removeAction = 1;

    private void initialize() {
        // The section list is created before SegUI2AdapterUtility, which receives it along with
        // mNodeList.
        this.mSectionInfoList = new Vector(0x01);
        mSegUI2AdapterUtil = new SegUI2AdapterUtility(mNodeList, mSectionInfoList, this);
        initializeCollectingWidgetPropertiesFromData();

        // Data is bound only when widgetDataMap is non-null at this point.
        if (widgetDataMap != null) {
            populateData();
        }
    }
    // mode 1 is single select, mode 2 is multi select
    private void applySelectedIndices() {
        // Acts only when selections were given and sections exist. Out-of-range section or row
        // indices are skipped rather than rejected.
        if (mSelectedIndices != null && !mSelectedIndices.isEmpty() && mSectionInfoList != null && !mSectionInfoList.isEmpty()) {
            SectionInfo sectionInfo;
            Integer sectionIdx, row;
            AdapterNode node;
            Iterator itr = mSelectedIndices.keySet().iterator();
            // Single select uses only the first key the iterator returns, and that key's value is
            // one Integer row. For example, {0: 3} marks row 3 of section 0 selected and remembers
            // it as lastSelectedNode.
            if (mode == 1) {
                if (itr.hasNext()) {
                    //If selected index property is set
                    sectionIdx = (Integer) itr.next();
                    if(sectionIdx < mSectionInfoList.size()) {
                        row = (Integer) mSelectedIndices.get(sectionIdx);
                        if(row!=null) {
                            sectionInfo = mSectionInfoList.get(sectionIdx);
                            //Even if one is valid just set that otherwise not set any
                            if(row < sectionInfo.rowInfoList.size()) {
                                node = ((AdapterRowInfo) sectionInfo.rowInfoList.get(row)).node;
                                node.selected = true;
                                lastSelectedNode = node;
                            }
                        }
                    }
                }
            } else if (mode == 2) {
                // Multi select expects each value to be an ArrayList of row indices, so {1: [0,
                // 2]} selects rows 0 and 2 of section 1; invalid rows in a list are skipped one by
                // one.
                Vector<SectionInfo> sections  = mSectionInfoList;
                while (itr.hasNext()) {
                    sectionIdx = (Integer) itr.next();
                    if(sectionIdx < sections.size()) {
                        ArrayList<Integer> arr = (ArrayList<Integer>) mSelectedIndices.get(sectionIdx);
                        if(arr!=null) {
                            sectionInfo = sections.get(sectionIdx);
                            int i, size = arr.size();
                            for(i = 0; i < size; i++) {
                                row = arr.get(i);
                                if(row < sectionInfo.rowInfoList.size()) {
                                    ((AdapterRowInfo) sectionInfo.rowInfoList.get(row)).node.selected = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes flatPosition, sectionIndex and rowIndex for every node from mSectionInfoList. A
     * row's flatPosition is its section header's position, not its own slot. flatPos moves by rows
     * + 1 per section, so sections of 2 and 3 rows get header positions 0 and 3.
     */
    private void updateNodePositions() {
        int sectionCount = mSectionInfoList.size();
        int flatPos = 0;
        for(int i = 0 ; i < sectionCount; i++) {
            AdapterSectionInfo sectionInfo = (AdapterSectionInfo) mSectionInfoList.elementAt(i);
            sectionInfo.headerNode.flatPosition = flatPos;
            sectionInfo.headerNode.sectionIndex = i;
            int rowCount = sectionInfo.rowInfoList.size();
            for(int j = 0 ; j < rowCount; j++) {
                AdapterNode rowNode = ((AdapterRowInfo)sectionInfo.rowInfoList.get(j)).node;
                rowNode.flatPosition = flatPos;
                rowNode.sectionIndex = i;
                rowNode.rowIndex = j;
            }
            flatPos += sectionInfo.rowInfoList.size() + 1;
        }
    }

    /**
     * Returns the flat position where a section at sectionIndex starts. For an existing index that
     * is its header's position; past the end it is the slot after the last section, so a last
     * header at 5 with 3 rows gives 9. A null or empty list, or a missing header node, gives 0.
     */
    private int getSectionFlatPosition(int sectionIndex) {
        int flatPosition=0;
        if(mSectionInfoList==null || mSectionInfoList.isEmpty()) return 0;
        int sectionCount = mSectionInfoList.size();
        if(sectionIndex < sectionCount) {
            AdapterSectionInfo sectionInfo = (AdapterSectionInfo) mSectionInfoList.get(sectionIndex);
            if(sectionInfo.headerNode!=null) {
                flatPosition = sectionInfo.headerNode.flatPosition;
            }
        } else {
            AdapterSectionInfo sectionInfo = (AdapterSectionInfo) mSectionInfoList.get(sectionCount-1);
            if(sectionInfo.headerNode != null)
            flatPosition = sectionInfo.headerNode.flatPosition+sectionInfo.rowInfoList.size()+1;
        }
        return flatPosition;
    }

    /**
     * Clears every selection flag and lastSelectedNode, and drops the image held by each row's
     * CheckableImage reference. Header nodes only lose their flag, since their rowInfo is a
     * section info.
     */
    private void clearCheckableImages() {
        if(mNodeList == null) return;
        AdapterRowInfo rowInfo;
        AdapterNode lNode;
        int i, size;
        lastSelectedNode=null;
        size = mNodeList.size();
        for(i = 0; i < size; i++) {
            lNode = mNodeList.get(i);
            lNode.selected = false;
            if(lNode.rowInfo instanceof AdapterRowInfo) {
                rowInfo = (AdapterRowInfo)lNode.rowInfo;
                if(rowInfo.checkableImageRef != null) {
                    rowInfo.checkableImageRef.checkableImage = null;
                }
            }
        }
    }

    /**
     * Used without sections, where a node's rowIndex equals its index in mNodeList; indices from
     * startIndex on are rewritten to match.
     */
    private void updateNodeIndices(int startIndex) {
        int i=startIndex;
        int size = mNodeList.size();
        for (;i<size;i++) {
            (mNodeList.get(i)).rowIndex = i;
        }
    }

    /**
     * Looks the key up by equals and appends it when new, so each distinct template or header kind
     * keeps a stable index. A null template is a key of its own.
     */
    private int getViewTypeIndex(Object con) {
        int index = mViewTypes.indexOf(con);
        if (index == -1) {
            mViewTypes.add(con);
            index = mViewTypes.size() - 1;
        }

        return index;
    }

    /**
     * Single-select counterpart of applySelectedIndices, driven by mSelectedSectionIndex and
     * mSelectedRowIndex. Either being -1, or an index out of range, leaves nothing selected.
     */
    private void badgeSelectedNode() {
        AdapterSectionInfo sectionInfo;
        AdapterNode lNode;
        if(mSelectedSectionIndex!=-1 && mSelectedRowIndex!=-1 && mSectionInfoList!=null && mSelectedSectionIndex< mSectionInfoList.size()) {
             sectionInfo = (AdapterSectionInfo)mSectionInfoList.get(mSelectedSectionIndex);
             if(mSelectedRowIndex < sectionInfo.rowInfoList.size()) {
                 lNode = ((AdapterRowInfo) sectionInfo.rowInfoList.get(mSelectedRowIndex)).node;
                 lNode.selected = true;
                 lastSelectedNode = lNode;
             }
        }
    }

    /**
     * Rewrites header and row positions from section sectionIndex on, starting at header position
     * pos, and renumbers sectionIndex; rowIndex is left as is. For example, pos 6 with sections of
     * 2 and 1 rows gives header positions 6 and 9.
     */
    private void updateSectionPositions(int sectionIndex, int pos) {
        int i = sectionIndex,size = mSectionInfoList.size();
        AdapterSectionInfo sectionInfo;
        int rowCount,j;
        Vector<RowInfo> rows;
        AdapterNode rowNode;
        AdapterRowInfo rowInfo;
        for(;i<size;i++) {
            sectionInfo = (AdapterSectionInfo)mSectionInfoList.get(i);
            sectionInfo.headerNode.flatPosition = pos;
            sectionInfo.headerNode.sectionIndex = i;
            rows = sectionInfo.rowInfoList;
            rowCount = rows.size();
            for(j = 0; j < rowCount; j++) {
                rowInfo = (AdapterRowInfo)rows.get(j);
                rowNode = rowInfo.node;
                rowNode.flatPosition = pos;
                rowNode.sectionIndex = i;
            }
            pos += rowCount + 1;
        }
    }

    private void refreshAndScroll(int rowIndex) {
        // The adapter is rebuilt first, so the scroll target refers to the new node list.
        setSegUIAdapter();
        setRowInViewPort(rowIndex);
    }

    /**
     * Flat index of the row shown in the viewport, used as the anchor when the list is rebuilt.
     */
    public abstract int getRowInViewPort();

    public abstract void setRowInViewPort(int pos);

    public LuaAdapterSegUI(LuaTable eventTable, long id) {
        super(eventTable, id);
        // Both constructors run initialize after the parent constructor, so the section list,
        // utility and any startup data are set up before the widget is used.
        this.initialize();
    }

    public LuaAdapterSegUI(LuaTable widgetTable, LuaTable templateTable, LuaTable eventTable, long id) {
        super(widgetTable, templateTable, eventTable, id);
        this.initialize();
    }

    /**
     * Reads one row's selected flag. Indices are not checked, so out-of-range values make
     * Vector.get throw.
     */
    public boolean getRowSelectionState(int secIndex, int rIndex) {
        SectionInfo sectionInfo = mSectionInfoList.get(secIndex);
        AdapterRowInfo rowInfo = (AdapterRowInfo)sectionInfo.rowInfoList.get(rIndex);
        AdapterNode rowNode = rowInfo.node;
        return rowNode.selected;
    }

    /**
     * With search results active the call goes to addAllAndSearch. Otherwise, after the parent
     * appends, a restored widget keeps its viewport row, goes to row 0 when at the beginning, or
     * moves one row further when at the end.
     */
    @Override
    public void addAll(LuaTable data) {
        //check if search is on
        if(mSearchResultsData!=null) {
            addAllAndSearch(data);
            return;
        }
        super.addAll(data);
        //call here only if current view or the widget is visible.
        if (widgetState == KONY_WIDGET_RESTORE) {
            int rowIndex = getRowInViewPort();
            if (mPushPullScrollPosition == REACHED_BEGINING) {
                rowIndex = 0;
            } else if(mPushPullScrollPosition == REACHED_END){
                rowIndex++;
            }
            refreshAndScroll(rowIndex);
        }
    }

    /**
     * Inserts node at, or removes the node at, the absolute position of (secIndex, rowIndex) in
     * mNodeList, then fixes the nodes after it. Later rows of the same section at or after
     * rowIndex move their rowIndex by one, and nodes of later sections move their flatPosition by
     * one. A position outside the list ends the call without change.
     */
    public void addOrRemoveNodeAt(AdapterNode node, int secIndex, int rowIndex, int action) {
        int size, absIndex, i = -1;
        AdapterNode lNode;
        boolean skipFurtherOperations = false;
        if (action == addAction) {
            // A new row stores its section header's position as flatPosition, like every other row
            // node.
            if (bIsSegUIHasSections) {
                AdapterSectionInfo sectionInfo = (AdapterSectionInfo)mSectionInfoList.get(secIndex);
                node.flatPosition = sectionInfo.headerNode.flatPosition;
            }
            // Insertion may go at the very end, so the check allows absIndex equal to the size.
            absIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(secIndex, rowIndex);
            //doing a sanity check here
            if(absIndex < 0 || absIndex > mNodeList.size()) {
                return;
            }
            mNodeList.add(absIndex, node);
            // The scan starts after the new node so its own rowIndex is not shifted; on removal it
            // starts at the slot the removed node left.
            i = absIndex+1;
        } else if(action == removeAction) {
            absIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(secIndex, rowIndex);
            boolean success = false;
            //doing a sanity check here
            if(absIndex >= 0 && absIndex < mNodeList.size()) {
                lNode = mNodeList.remove(absIndex);
                if(lNode!=null) {
                    success = true;
                }
            }
            if(success) {
                i = absIndex;
            } else {
                skipFurtherOperations = true;
            }
        } else {
            return;
        }

        if(!skipFurtherOperations) {
            // Example, adding in section 1 at row 2: a following node of section 1 with rowIndex 2
            // becomes 3, and the section 2 header at flat position 8 becomes 9.
            for (size = mNodeList.size(); i < size; i++) {
                lNode = mNodeList.get(i);
                if (lNode.sectionIndex == secIndex) {
                    if (lNode.rowIndex >= rowIndex) {
                        if (action == addAction) {
                            lNode.rowIndex++;
                        } else if(action == removeAction) {
                            lNode.rowIndex--;
                        }
                    }
                } else if (lNode.sectionIndex > secIndex) {
                    if (action == addAction) {
                        lNode.flatPosition++;
                    } else if(action == removeAction) {
                        lNode.flatPosition--;
                    }
                }
            }
        }
    }

    /**
     * Builds a node and row info for rowData and inserts both at rowIndex of section secIndex. A
     * row template other than the shared mRowTemplate is added to this widget's parent scope. Flex
     * layout templates also record whether layout and touch callbacks are registered in them.
     */
    @Override
    public void addRowAt(LuaTable rowData, Vector<RowInfo> mElements, int rowIndex, int secIndex) {

        AdapterNode rowNode = new AdapterNode(secIndex, rowIndex);

        Hashtable rowTableMap = rowData.map;
        LuaContainer templateBox = getRowTemplate(rowTableMap);
        if(templateBox != mRowTemplate) {
            CommonUtil.addToParentScope(this,templateBox);
        }
        LuaTable extraDataTable = getAccessibilityInfo(rowTableMap, templateBox);

        CheckableImage auxBit = getRowMetaInfo(rowData);

        AdapterRowInfo rowInfo = new AdapterRowInfo(templateBox, rowData, rowNode, auxBit, extraDataTable);
        rowNode.rowInfo = rowInfo;

        if(rowInfo.templateBox instanceof LuaFlexLayout)
        {
           Boolean[] layoutTouchCallbackRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(rowInfo.templateBox);
            rowNode.doLayoutRegistered = layoutTouchCallbackRegistered[0];
            rowNode.touchCallbackRegistered = layoutTouchCallbackRegistered[1];
        }

        rowNode.viewTypeIndex = getViewTypeIndex(templateBox);

        // A rowIndex at or beyond the row count appends.
        if (rowIndex < mElements.size()) {
            mElements.add(rowIndex, rowInfo);
        } else {
            mElements.add(rowInfo);
        }

        addOrRemoveNodeAt(rowNode, secIndex, rowIndex, addAction);

        // A viewport at or below the inserted row's absolute index moves down one, so the same row
        // stays shown; at the beginning it goes to 0.
        if (widgetState == KONY_WIDGET_RESTORE) {
            int newRowIndex = getRowInViewPort();
            if (mPushPullScrollPosition != REACHED_BEGINING) {
                int absoluteRowIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(secIndex, rowIndex);
                if (newRowIndex >= absoluteRowIndex) {
                    newRowIndex++;
                }
            } else {
                newRowIndex = 0;
            }

            refreshAndScroll(newRowIndex);
        }
    }

    /**
     * Negative indices are logged and ignored. The parent adds the sections; this override
     * measures how many nodes that added and shifts the flat positions of the sections that
     * follow.
     */
    @Override
    public void addSectionAt(LuaTable sectionData, int secIndex, boolean animate) {
        if(secIndex<0) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2","Invalid sectionIndex: "+secIndex+" to add section at");
            return;
        }

        AdapterSectionInfo nextSecInfo = null;
        int rowCountInInserSection;
        int oldRowCount = mNodeList.size();

        int sectionCount = mSectionInfoList.size();
        // Clamped to the section count, since an index past the end means appending.
        int sectionIndex = secIndex < sectionCount ? secIndex : sectionCount;
        super.addSectionAt(sectionData, secIndex, animate);
        // Nodes added by the parent, headers included: one section with a header and 4 rows gives
        // 5.
        int addedDataRowCount = Math.abs(oldRowCount - mNodeList.size());

        //now update the flat posn for all the rows and headers for all the section coming after the section added.
        int nextSectionIndex = secIndex + sectionData.list.size();

        // Only when sections follow the new ones do their positions restart right after the last
        // inserted section; a header at 3 with 4 rows gives 8.
        if(nextSectionIndex < mSectionInfoList.size()) {
            nextSecInfo = (AdapterSectionInfo) mSectionInfoList.get(nextSectionIndex - 1);
            rowCountInInserSection = nextSecInfo.rowInfoList.size();
            int pos = nextSecInfo.headerNode.flatPosition + rowCountInInserSection + 1;
            updateSectionPositions(nextSectionIndex, pos);
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            int rowIndex = getRowInViewPort();
            // Section of the row shown in the viewport; it decides whether the insert lands above
            // it.
            int insersectionIndex = mNodeList.get(rowIndex).sectionIndex;
            // When sections follow, a viewport at or below the insert moves down by the added node
            // count, one less at the beginning. At the end, a viewport above the insert moves one
            // row. Example: viewport 10 in section 3, 5 nodes inserted as section 2, state NONE,
            // gives row 15.
            if (nextSecInfo != null) {
                if (mPushPullScrollPosition == REACHED_BEGINING) {
                    if (insersectionIndex >= sectionIndex) {
                        rowIndex += (addedDataRowCount - 1);
                    }
                } else if(mPushPullScrollPosition == REACHED_END){
                    if(insersectionIndex<sectionIndex) {
                        rowIndex++;
                    } else {
                        rowIndex += addedDataRowCount;
                    }
                } else {
                    if (insersectionIndex >= sectionIndex) {
                        rowIndex += addedDataRowCount;
                    }
                }
            } else {
                // For appended sections only the end state moves the viewport: by the added count
                // if its section is after the insert point, by one if before.
                if (mPushPullScrollPosition == REACHED_END) {
                    if(insersectionIndex>sectionIndex) {
                        rowIndex += addedDataRowCount;
                    } else
                    if(insersectionIndex<sectionIndex) {
                        rowIndex++;
                    }
                }
            }
            refreshAndScroll(rowIndex);
        }
    }

    /**
     * Creates a node and row info for each row table in sectionData and appends the infos to
     * sectionInfo's row vector, creating it when null. Row indices continue from the vector's
     * size, so repeated calls append. With startFlatPos -1, nodes go to the end of mNodeList;
     * otherwise they are inserted from startFlatPos + 1, so a header at 4 puts three rows at 5, 6
     * and 7, each with flatPosition 4.
     */
    public void bindSectionData(Vector sectionData, int sectionIndex, int startFlatPos, SectionInfo sectionInfo) {
        CheckableImage auxBit;
        int size = sectionData.size();
        LuaTable rowData,extraDataTable;
        Hashtable map;
        LuaContainer contextHolder;
        SectionInfo lSecInfoRef = sectionInfo;
        Vector<RowInfo> sectionSpecificVector = lSecInfoRef.rowInfoList;
        if(sectionSpecificVector==null) {
            sectionSpecificVector = new Vector(size);
            lSecInfoRef.rowInfoList = sectionSpecificVector;
        }

        int rowIndexcounter=sectionSpecificVector.size(), i, j = startFlatPos+1;
        for (i = 0; i<size; i++) {
            rowData = (LuaTable) sectionData.elementAt(i);
            // Empty row tables are skipped and take no row index.
            if(rowData.map.size()==0) {
                continue;
            }
            extraDataTable = null;
            map = rowData.map;
            contextHolder = getRowTemplate(map);
            // A row without a template gets no accessibility info, but still gets a view type
            // keyed by null.
            if(contextHolder!=null) {
                extraDataTable = getAccessibilityInfo(map,contextHolder);
            }
            AdapterNode rowNode = new AdapterNode();
            rowNode.flatPosition = startFlatPos;
            rowNode.sectionIndex = sectionIndex;
            rowNode.rowIndex = rowIndexcounter++;
            rowNode.viewTypeIndex = getViewTypeIndex(contextHolder);

            auxBit = getRowMetaInfo(rowData);

            AdapterRowInfo rowInfo = new AdapterRowInfo(contextHolder, rowData,rowNode, auxBit, extraDataTable);
            rowNode.rowInfo = rowInfo;
            if(rowInfo.templateBox instanceof LuaFlexLayout) {
                Boolean[] layoutTouchCallbackRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(rowInfo.templateBox);
                rowNode.doLayoutRegistered = layoutTouchCallbackRegistered[0];
                rowNode.touchCallbackRegistered = layoutTouchCallbackRegistered[1];
            }

            if(startFlatPos == -1) {
                mNodeList.add(rowNode);
            } else {
                mNodeList.add(j, rowNode);
                j++;
            }

            sectionSpecificVector.add(rowInfo);
        }
    }

    /**
     * Selection state is reset only in single or multi select modes. The adapter reference is
     * always dropped, so refreshAdapter does nothing until a new one is set.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (mode == 1 || mode == 2)  {
            clearCheckableImages();
            mSelectedItemRef = null;
        }
        iSegUIAdaptor = null;
    }

    public abstract void setSegUIAdapter();
    /**
     * Keeps the current adapter and only tells it the data changed.
     */
    public void refreshAdapter() {
        if (iSegUIAdaptor == null) {
            return;
        }
        iSegUIAdaptor.notifyDataSetChanged();
    }

    /**
     * With sections, position is first mapped through the utility's one-argument
     * getAbsoluteRowIndex; a position not below the node count gives null.
     */
    public AdapterNode getNodeAt(int position) {
        if(bIsSegUIHasSections) {
             position = mSegUI2AdapterUtil.getAbsoluteRowIndex(position);
        }
        return mNodeList != null && position < mNodeList.size() ? mNodeList.get(position) : null;
    }

    /**
     * Looks the node up through the section's row vector instead of mNodeList. Any out-of-range
     * index, or a section without a row vector, gives null.
     */
    public AdapterNode getNodeAt(int sectionIndex, int rowIndex) {
        if (mSectionInfoList.isEmpty() || mSectionInfoList.size()<=0||sectionIndex<0 || sectionIndex >= mSectionInfoList.size()) {
            return null;
        } else {
            AdapterSectionInfo sectionInfo = (AdapterSectionInfo)mSectionInfoList.get(sectionIndex);
            return rowIndex >= 0 && sectionInfo.rowInfoList != null && rowIndex < sectionInfo.rowInfoList.size() ? ((AdapterRowInfo)sectionInfo.rowInfoList.get(rowIndex)).node : null;
        }
    }

    /**
     * Handles a row tap and returns the resulting selected state. Single select marks the row,
     * unselects lastSelectedNode when the row was not already selected, and returns true even for
     * an already selected row. Multi select toggles the flag and returns its new value. Other
     * modes change nothing and return true.
     */
    public boolean getSelectionState(int secIndex, int rowIndex) {
        SectionInfo sectionInfo;
        AdapterRowInfo rowInfo;
        AdapterNode rowNode;
        boolean selected = true;
        if (mode == 1) {
            sectionInfo = mSectionInfoList.get(secIndex);
            rowInfo = (AdapterRowInfo)sectionInfo.rowInfoList.get(rowIndex);
            rowNode = rowInfo.node;
            if (!rowNode.selected) {
                if (lastSelectedNode != null) {
                    lastSelectedNode.selected = false;
                }
                rowNode.selected = true;
            }
            lastSelectedNode = rowNode;
        } else if (mode == 2) {
            sectionInfo = mSectionInfoList.get(secIndex);
            rowInfo = (AdapterRowInfo) sectionInfo.rowInfoList.get(rowIndex);
            rowNode = rowInfo.node;
            selected = !rowNode.selected;
            rowNode.selected = selected;
        }
        return selected;
    }

    /**
     * After the parent handles rotation, the list is rebuilt at the same viewport row.
     */
    @Override
    public void handleOrientationChange(int orientation) {
        super.handleOrientationChange(orientation);
        int rowIndex = getRowInViewPort();
        refreshAndScroll(rowIndex);
    }

    /**
     * With no sections built yet, binds the startup data under ATTR_SEGUI_DATA when it is neither
     * nil nor null; otherwise only a new adapter is set. Either way, stored selections are then
     * applied in the selection modes.
     */
    @Override
    public void populateData() {
        int size =  mSectionInfoList==null ? 0 : mSectionInfoList.size();
        if (size == 0) {
            Object startupData = super.getTable(ATTR_SEGUI_DATA);
            if (startupData != LuaNil.nil && startupData!=null) {
                setData((LuaTable) startupData);
            }
        } else {
            setSegUIAdapter();
        }

        if (mode == 1 || mode == 2) {
            applySelectedIndices();
        }
    }


    /**
     * Clears the node list and view types before the parent clears its data, then redraws a
     * restored widget; the flag goes to the parent unchanged.
     */
    @Override
    public void removeAll(boolean b) {

        if (mNodeList != null) {
            mNodeList.clear();
        }
        if (mViewTypes != null) {
            mViewTypes.clear();
        }

        super.removeAll(b);

        //call here only if current view or the widget is visible.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    /**
     * A row-specific template leaves the parent scope and rowSpecificTemplates. The absolute index
     * is taken before the node and row are removed.
     */
    @Override
    public void removeRowAt(Vector<RowInfo> row, int rowIndex, int secIndex) {
        AdapterRowInfo rowInfo = (AdapterRowInfo)row.elementAt(rowIndex);
        LuaContainer contextHolder = rowInfo.templateBox;
        if(contextHolder!=null && contextHolder!=mRowTemplate) {
            CommonUtil.removeFromParentScope(this,contextHolder);
            if(rowSpecificTemplates!=null) {
                rowSpecificTemplates.remove(contextHolder);
            }
        }
        int absoluteRowIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(secIndex, rowIndex);
        addOrRemoveNodeAt(null,secIndex,rowIndex,removeAction);
        row.removeElementAt(rowIndex);

        // In state NONE or end, a viewport at or after the removed row moves up one, so 7 becomes
        // 6 when row 5 is removed; at the beginning it goes to 0.
        if (widgetState == KONY_WIDGET_RESTORE) {
            int newRowIndex = getRowInViewPort();
            if (mPushPullScrollPosition == REACHED_BEGINING) {
                newRowIndex = 0;
            } else if(mPushPullScrollPosition == NONE || mPushPullScrollPosition == REACHED_END){
                if(newRowIndex>=absoluteRowIndex) {
                  newRowIndex--;
                }
            }
            refreshAndScroll(newRowIndex);
        }
    }

    /**
     * During a search, the one-argument removeSectionAt handles the call. Otherwise invalid
     * indices are ignored. The section's header and row nodes are removed from mNodeList by
     * identity. Row and header templates other than the shared ones leave the parent scope in one
     * call, and later sections are renumbered.
     */
    @Override
    public void removeSectionAt(int sectionIndex, boolean animate) {
        if(mSearchResultsData!=null) {
            removeSectionAt(sectionIndex);
            return;
        }
        if(mSectionInfoList==null) {
            return;
        }
        if(sectionIndex<0 || sectionIndex>=mSectionInfoList.size()) {
            return;
        }
        int rowCountInSection = mSectionInfoList.get(sectionIndex).rowInfoList.size(), rowInex;
        // Absolute index of the section's last row, used to tell whether the viewport sits after
        // the removed rows; an empty section falls back to its header position.
        int lastAbsRowPosition = -1;
        if(rowCountInSection>0) {
            AdapterNode lastNode = ((AdapterRowInfo)mSectionInfoList.get(sectionIndex).rowInfoList.get(rowCountInSection-1)).node;
            lastAbsRowPosition = mSegUI2AdapterUtil.getAbsoluteRowIndex(lastNode.sectionIndex, lastNode.rowIndex);
        }
        super.removeSectionAt(sectionIndex, animate);
        AdapterSectionInfo deletedSectectionInfo = (AdapterSectionInfo)mSectionInfoList.remove(sectionIndex);
        // The deleted header's position becomes the start position for the sections that slide
        // into its place.
        int absHeaderRowPos = deletedSectectionInfo.headerNode.flatPosition;

        if(lastAbsRowPosition == -1) {
            lastAbsRowPosition = absHeaderRowPos;
        }

        mNodeList.remove(deletedSectectionInfo.headerNode);

        int rowCount2 = deletedSectectionInfo.rowInfoList.size();
        Vector<RowInfo> sectionSpacificVector = deletedSectectionInfo.rowInfoList;

        AdapterRowInfo rowInfo;
        ArrayList<LuaWidget> additonalTempleteBoxes = null;
        LuaContainer templateBox;
        AdapterNode rowNode;

        if(deletedSectectionInfo.headerTemplateBox != null && deletedSectectionInfo.headerTemplateBox != mSectionHdrTemplate) {
            additonalTempleteBoxes = new ArrayList();
            additonalTempleteBoxes.add(deletedSectectionInfo.headerTemplateBox);
            if(rowSpecificTemplates!=null) {
                rowSpecificTemplates.remove(deletedSectectionInfo.headerTemplateBox);
            }
        }
        for(rowInex = 0; rowInex < rowCount2;rowInex++) {
            rowInfo = (AdapterRowInfo)sectionSpacificVector.get(rowInex);
            rowNode = rowInfo.node;
            mNodeList.remove(rowNode);
            templateBox = rowInfo.templateBox;
            if(templateBox == null || templateBox == mRowTemplate) continue;
            if(additonalTempleteBoxes == null) {
                additonalTempleteBoxes = new ArrayList();
            }
            additonalTempleteBoxes.add(templateBox);
            if(rowSpecificTemplates!=null) {
                rowSpecificTemplates.remove(templateBox);
            }
        }
        if(additonalTempleteBoxes != null) {
            CommonUtil.removeFromParentScope(this,additonalTempleteBoxes);
        }

        //now update the flat posn for all the rows and headers for all the section coming after the section deleted.
        updateSectionPositions(sectionIndex,absHeaderRowPos);

        // A viewport after the section's last row moves up by its row count, header excluded:
        // viewport 20, last removed row at 12, 4 rows, gives 16.
        if (widgetState == KONY_WIDGET_RESTORE) {
            int rowIndex = getRowInViewPort();
            if (mPushPullScrollPosition == REACHED_BEGINING) {
                rowIndex = 0;
            } else if(mPushPullScrollPosition == NONE || mPushPullScrollPosition == REACHED_END){
                if(rowIndex>=lastAbsRowPosition) {
                    rowIndex-=rowCount2;
                }
            }
            refreshAndScroll(rowIndex);
        }
    }

    /**
     * Removes rows rowInex through rowEnd from rows, inclusive and clamped to the vector size,
     * removes the matching nodes from mNodeList, and returns how many nodes went. With sections,
     * the range becomes absolute node indices via its first and last rows, and a rowEnd equal to
     * the row count means the last row. Without sections and 10 rows, 2 to 4 removes nodes 2, 3
     * and 4 and returns 3; 2 to 12 removes 2 through 9 and returns 8.
     */
    @Override
    public int removeSegRowsInRange(Vector<RowInfo> rows, int rowInex, int rowEnd, int size) {
        int resultSize;
        int rowCount = rows.size(), i, endPoint, startPoint, absStartIndex = rowInex, absEndIndex = rowEnd;
        if(bIsSegUIHasSections) {
            AdapterNode startNode,endNode;
            if(rowCount == rowEnd) {
                endPoint = rowEnd-1;
            } else {
                endPoint = rowEnd;
            }
            startNode = ((AdapterRowInfo)rows.get(rowInex)).node;
            endNode = ((AdapterRowInfo)rows.get(endPoint)).node;
            absStartIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(startNode.sectionIndex, startNode.rowIndex);
            absEndIndex = mSegUI2AdapterUtil.getAbsoluteRowIndex(endNode.sectionIndex, endNode.rowIndex);
        }

        startPoint = rowInex;
        endPoint = rowEnd+1;
        resultSize = endPoint;
        if(endPoint > rowCount)  {
            resultSize=rowCount;
            endPoint = rowCount;
        }
        endPoint = absEndIndex+1;

        if((!bIsSegUIHasSections) && (endPoint > rowCount)) {
            endPoint = rowCount;
        }
        // A view of mNodeList, so clearing it below removes those nodes from the list itself.
        List<AdapterNode> nodesToRemove = mNodeList.subList(absStartIndex,endPoint);
        // Counted before the clear empties the view; this count is the return value.
        rowCount = nodesToRemove.size();
        if(rowCount > 0) {
            //Take care of selected and focused section/row indices and of selectedRowIndices
            AdapterNode firstNode = nodesToRemove.get(0);
            AdapterNode lastNode = nodesToRemove.get(rowCount-1);
            // Focused and selected rows inside the removed span reset to -1, and rows after it
            // move up by the removed count. This happens only when the selected section is not
            // before the first removed node's section.
            if(mSelectedSectionIndex >= firstNode.sectionIndex) {
                if(mFocusedRowIndex >= firstNode.rowIndex && mFocusedRowIndex <= lastNode.rowIndex ) {
                    mFocusedSectionIndex = -1;
                    mFocusedRowIndex = -1;
                } else
                if(mFocusedRowIndex > lastNode.rowIndex) {
                    mFocusedRowIndex-=rowCount;
                }
                if(mSelectedRowIndex >= firstNode.rowIndex && mSelectedRowIndex <= lastNode.rowIndex ) {
                    mSelectedSectionIndex = -1;
                    mSelectedRowIndex = -1;
                } else
                if(mSelectedRowIndex > lastNode.rowIndex) {
                    mSelectedRowIndex-=rowCount;
                }
            }
            AdapterNode lNode;
            // Each removed node's indices leave the stored row-index selections while the nodes
            // are still readable.
            for(i = 0; i < rowCount; i++) {
                lNode = nodesToRemove.get(i);
                this.romoveSelectedRowIndexInRowIndices(lNode.sectionIndex,lNode.rowIndex);
            }
        }
        nodesToRemove.clear();
        rows.subList(startPoint,resultSize).clear();

        // Remaining positions are recomputed from scratch: a full section walk with sections,
        // list-index row numbers without.
        if(bIsSegUIHasSections) {
            updateNodePositions();
        } else {
            updateNodeIndices(0);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAndScroll(getRowInViewPort());
        }
        return rowCount;
    }



    /**
     * After new data, a restored widget rebuilds and returns to the top.
     */
    @Override
    public void setData(Vector data) {
        super.setData(data);
        //call here only if current view or the widget is visible.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAndScroll(0);
        }
    }

    /**
     * Ignores both arguments and only redraws a restored widget.
     */
    @Override
    public void setDataToWidget(RowInfo rowInfo, LuaTable dataSet) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    /**
     * Builds section infos and nodes for each section table in data, inserting at secIndex, or
     * appending when secIndex is -1 or past the end. Each table holds its header at list index 0
     * and a table of rows at index 1. flatPosition starts at the insert point and moves by header
     * plus rows per section, so inserted headers and rows take consecutive slots in mNodeList.
     */
    @Override
    public void setDataWithSections(Vector data, int secIndex) {
        int sectionCount = data.size();
        mSectionInfoList.ensureCapacity(sectionCount);
        int sectionInfoIndex,nSectionInfoSize = mSectionInfoList.size();
        sectionInfoIndex = (secIndex == -1 || secIndex >= nSectionInfoSize) ? nSectionInfoSize : secIndex;
        int flatPosition = getSectionFlatPosition(sectionInfoIndex);
        for (int i = 0; i < sectionCount; i++, sectionInfoIndex++) {
            LuaTable sectionData = (LuaTable)data.elementAt(i);
            // A section with an empty list is skipped, and sectionInfoIndex does not increase.
            if(sectionData.list.size()==0) {
                sectionInfoIndex--;
                continue;
            }
            Object firstVal = sectionData.list.get(0);
            SectionInfo sectionInfo;
            AdapterSectionInfo adapterSectionInfo;
            // A nil header gives a section info with no header node, and nothing is added to
            // mNodeList for it.
            if(firstVal!=LuaNil.nil) {
                AdapterNode headerNode = new AdapterNode();
                Hashtable map;
                // string headers share one view type, template headers use their template
                Object viewTypeKey = "title";
                // A string header may carry an accessibility table at list index 2.
                if(firstVal instanceof String) {
                    String headerString = (String)firstVal;
                    LuaTable accTable = null;
                    if(sectionData.list.size()>2) {
                        Object accTableObj = sectionData.list.get(2);
                        if(accTableObj instanceof LuaTable) {
                            accTable = (LuaTable)accTableObj;
                        }
                    }

                    sectionInfo = new AdapterSectionInfo(headerString, headerNode, SECTION_HEADER_TYPE_STRING,accTable);
                } else if (firstVal instanceof LuaTable) {
                    LuaTable key = (LuaTable) firstVal;
                    map = key.map;
                    LuaContainer template = getSectionHeaderTemplate(map);
                    viewTypeKey = template;
                    LuaTable extraDataTable = getAccessibilityInfo(map, template);
                    sectionInfo = new AdapterSectionInfo(template, key, headerNode, SECTION_HEADER_TYPE_TEMPLETE, extraDataTable);
                } else {
                    // Any other header value is shown as a string header of one space.
                    sectionInfo = new AdapterSectionInfo(" ", headerNode, SECTION_HEADER_TYPE_STRING,null);
                }

                adapterSectionInfo = (AdapterSectionInfo)sectionInfo;
                headerNode.flatPosition = flatPosition;
                headerNode.sectionIndex = sectionInfoIndex;
                headerNode.rowInfo = sectionInfo;
                if(sectionInfo.headerTemplateBox instanceof LuaFlexLayout) {
                    Boolean[] layoutTouchCallbackRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(sectionInfo.headerTemplateBox);
                    headerNode.doLayoutRegistered = layoutTouchCallbackRegistered[0];
                    headerNode.touchCallbackRegistered = layoutTouchCallbackRegistered[1];
                }
                headerNode.viewTypeIndex = getViewTypeIndex(viewTypeKey);
                // The header is inserted at its flat position, ahead of the rows bindSectionData
                // places after it.
                mNodeList.add(flatPosition, headerNode);
            } else {
                sectionInfo = new AdapterSectionInfo();
                adapterSectionInfo = (AdapterSectionInfo)sectionInfo;
            }

            // Rows are bound before the section info is added, so mSectionInfoList keeps its old
            // size during binding.
            Object rowdata = sectionData.list.get(1);
            if(rowdata!=null) {
                LuaTable rowTable = (LuaTable) rowdata;
                Vector rowVector = rowTable.list;
                bindSectionData(rowVector, sectionInfoIndex, flatPosition, adapterSectionInfo);
                // For example, a header at 8 with 3 rows moves the next header to 12.
                flatPosition+=(1+adapterSectionInfo.rowInfoList.size());
            }
            // Vector.add at an index pushes existing later sections back by one index.
            mSectionInfoList.add(sectionInfoIndex, sectionInfo);
        }
    }

    /**
     * All rows go into one implicit section: the first call creates section 0, and later calls
     * append to the last section. The -1 start makes bindSectionData append nodes to the end of
     * mNodeList and leave their flatPosition at -1.
     */
    @Override
    public void setDataWithoutSections(Vector data) {
        int sIndex;
        AdapterSectionInfo sectionInfo;
        if(mSectionInfoList.size() ==0) {
            sIndex = 0;
            sectionInfo = new AdapterSectionInfo();
            mSectionInfoList.add(sectionInfo);
        } else {
            sIndex = mSectionInfoList.size()-1;
            sectionInfo = (AdapterSectionInfo)mSectionInfoList.elementAt(sIndex);
        }
        bindSectionData(data, sIndex, -1, sectionInfo);
    }

    /**
     * Stores the adapter that refreshAdapter notifies.
     */
    public void setSegUIAdapter (BaseAdapter iSegUIAdaptor) {
        this.iSegUIAdaptor = iSegUIAdaptor;
    }

    /**
     * After the parent stores the value, all old flags and images are cleared before the stored
     * selection is applied, so only the new indices stay marked.
     */
    @Override
    public void setSelectedIndex(LuaTable selIndex) {
        super.setSelectedIndex(selIndex);
        clearCheckableImages();
        applySelectedIndices();
    }

    @Override
    public void setSelectedIndices(LuaTable selIndices) {
        super.setSelectedIndices(selIndices);
        clearCheckableImages();
        applySelectedIndices();
    }

    /**
     * Single select marks the node named by mSelectedSectionIndex and mSelectedRowIndex; other
     * modes reapply the selected-indices map.
     */
    @Override
    public void setSelectedRowIndex(LuaTable selIndices) {
        super.setSelectedRowIndex(selIndices);
        clearCheckableImages();
        if (mode == 1) {
            badgeSelectedNode();
        } else {
            applySelectedIndices();
        }
    }

    @Override
    public void setSelectedRowIndices(LuaTable selIndices){
        super.setSelectedRowIndices(selIndices);
        clearCheckableImages();
        if (mode == 1) {
            badgeSelectedNode();
        } else {
            applySelectedIndices();
        }
    }

    /**
     * Flags are cleared only when the mode changes, and before the parent switches it.
     */
    @Override
    public void setSelectionBehavior(int newMode ) {
        if(mode!=newMode) {
            clearCheckableImages();
        }
        super.setSelectionBehavior(newMode);
    }

    /**
     * Any config change drops all current selection marks.
     */
    @Override
    public void setSelectionBehaviorConfig(LuaTable props) {
        super.setSelectionBehaviorConfig(props);
        clearCheckableImages();
    }

    /**
     * Sets the template's height attribute to the configured "SegUITemplateHeight" flex value in
     * screen pixels, stored as a string such as "48px".
     */
    public void setSegUITemplateDefaultHeight(LuaContainer templateBox) {
        long heightInPixels = KonyFlexLayout.UnitSize.getSizeInScreenPixels(KonyAppConfig.getFlexConfig("SegUITemplateHeight"), KonyFlexLayout.UnitSize.PIXEL, 0);
        templateBox.setTable(ATTR_WIDGET_HEIGHT, heightInPixels + "px");
    }

    /**
     * The key is interned so the reference comparison below matches the literal; non-string keys
     * fail the cast. The clone-controller flag is converted with false as default, and the key
     * still goes to the parent.
     */
    @Override
    public void setTable(Object key, Object value) {
        key = ((String)key).intern();
        if (key == "enableCloneControllerForRowTemplates"){
            mSegUI2AdapterUtil.enableCloneControllerForRowTemplates = (Boolean)CommonUtil.getConvertedParamValueOrDefaultValue(value,0, false);
        }
        super.setTable(key, value);
    }

    /**
     * Keys are compared by reference. Selection keys redraw before the parent applies the value.
     * Skin keys rebuild after it at the same viewport row, while separator and retain-selection
     * keys only redraw after it.
     */
    @Override
    public void setTable_internal(Object key, Object value) {
        if (key == ATTR_SEGUI_SELECTED_INDICES || key == ATTR_SEGUI_SELECTED_ROW_INDICES
                || key == ATTR_SEGUI_SELECTED_INDEX || key == ATTR_SEGUI_SELECTED_ROW_INDEX) {
            this.refreshAdapter();
        }

        super.setTable_internal(key, value);

        if (key == ATTR_SEGUI_ROW_FOCUS_SKIN
                || key == ATTR_SEGUI_WIDGET_SKIN
                || key == ATTR_SEGUI_ROW_SKIN
                || key == ATTR_SEGUI_ALTERNATE_ROW_SKIN
                || key == ATTR_SEGUI_PRESSED_SKIN
                || key == ATTR_SEGUI_SECTION_HEADER_SKIN) {
            this.refreshAndScroll(getRowInViewPort());
        }
        else if (key == ATTR_SEGUI_SEPERATOR_THICKNESS || key == ATTR_SEGUI_SEPERATOR_COLOR || key == ATTR_SEGUI_RETAIN_SELECTION) {
            this.refreshAdapter();
        }
    }

    /**
     * Hiding a restored widget calls cleanupRows.
     */
    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        //cleanup SegUI once it is invisible 
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (visibility == false) {
                cleanupRows();
            }
        }
    }


    /**
     * One slot in the flat display list, either a section header or a row. For rows, flatPosition
     * holds their section header's position, or -1 without sections, and rowIndex is the row
     * within its section; headers keep rowIndex -1. rowInfo points at the row's AdapterRowInfo or
     * the header's section info.
     */
    public class AdapterNode {
        public int flatPosition=-1;
        public int sectionIndex=-1;
        public int rowIndex=-1;
        public int viewTypeIndex;
        public boolean selected;
        public boolean flagged=false;
        /**
         * Set from TemplateUtil only for flex layout templates; false otherwise.
         */
        public boolean doLayoutRegistered;
        public boolean touchCallbackRegistered;
        public Object rowInfo;

        public AdapterNode() {

        }

        /**
         * Used by addRowAt, where addOrRemoveNodeAt sets flatPosition when sections exist.
         */
        public AdapterNode(int sectionIndex, int rowIndex) {
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
        }
    }

    /**
     * Row info that also knows its node, and the CheckableImage reference whose image
     * clearCheckableImages drops.
     */
    public class AdapterRowInfo extends RowInfo {
        public AdapterNode node;
        public CheckableImage checkableImageRef;

        public AdapterRowInfo(LuaContainer templateBox,LuaTable rowData,AdapterNode rowNode, CheckableImage auxBit, LuaTable additionalData) {
            super(templateBox,rowData,additionalData);
            this.node = rowNode;
            this.checkableImageRef = auxBit;
        }
    }

    /**
     * Section info with its header node; headerType stays -1 for a section built without a header.
     */
    public class AdapterSectionInfo extends SectionInfo {
        public AdapterNode headerNode;
        public int headerType = -1;
        public AdapterSectionInfo() {super();}

        public AdapterSectionInfo(String val,AdapterNode headerNode,int type, LuaTable extraDataTable) {
            super(val,extraDataTable);
            this.headerNode = headerNode;
            this.headerType = type;
        }

        public AdapterSectionInfo(LuaContainer template,LuaTable table,AdapterNode headerNode,int type, LuaTable extraDataTable) {
            super(template,table,extraDataTable);
            this.headerNode = headerNode;
            this.headerType = type;
        }
    }

    /**
     * Lets the parent class create section infos of the adapter-aware type that the casts in this
     * class rely on.
     */
    @Override
    public SectionInfo getSectionInfoInstance() {
        return new AdapterSectionInfo();
    }


    /**
     * Builds the context table passed to events of widgets inside rows. The view's tag must be a
     * SegUIItemHolder. A widget in a row template also moves the focused row and section to its
     * row. Indices are stored as Double, and rowIndex is left out when it is -1.
     */
    public class AdapterContextListener extends LuaSegUI2.WidgetInSegUIContextListener {
        public AdapterContextListener() {
            super();
        }

        @Override
        public LuaTable getWidgetInSegUIContext(View v, LuaContainer lContainer) {
            SegUIItemHolder sHolder = (SegUIItemHolder)v.getTag();
            if(lContainer.isSegUIRowTemplateBox()) {
                LuaAdapterSegUI.this.mFocusedRowIndex=sHolder.rowIndex;
                LuaAdapterSegUI.this.mFocusedSectionIndex=sHolder.sectionIndex;
            }
            LuaTable widgetContext = new LuaTable();
            if(sHolder.rowIndex != -1) {
 				widgetContext.setTable("rowIndex", new Double(sHolder.rowIndex));
            }
            widgetContext.setTable("sectionIndex", new Double(sHolder.sectionIndex));
            widgetContext.setTable("widgetInfo", LuaAdapterSegUI.this);
            return widgetContext;
        }
    }

    /**
     * Returns the {@link WidgetInSegUIEventListener} that reports the row and section context of widgets in rows.
     *
     * @return {@link WidgetInSegUIEventListener} instance
     */
    @Override
    public WidgetInSegUIEventListener getWidgetInSegUIEventListener() {
        // A new listener instance is created on every call.
        return new AdapterContextListener();
    }

}
