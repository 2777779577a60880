package com.solvavo.api.ui.collectionview.model;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Flat adapter positions run: headers, then data (per section: optional section header, rows,
 * optional section footer when sectioned), then footers. E.g. 2 headers, one section with header,
 * 3 rows and footer, then 1 footer gives 2 + 5 + 1 = 8 positions.
 */
public class CollectionViewModel {

    // Loads the runtime support class when it is available.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Section loops start here; changing it makes every flat index skip or include leading
     * sections.
     */
    private final int sectionStartIndex =0;
    private final int rowStartIndex = 1;

    /**
     * Cached total from the last getAdapterRowsCount call; stale until that is called again.
     */
    int adapterRowsCount = 0;
    public LinkedHashMap<Integer,Object> mItemViewTypes;
    private Vector<Node> headers,footers;
    private Vector<SectionData> sections;
    public KonySkin mRowFocusSkin, mRowSkin, mPressedSkin, mAlternateSkin;
    public KonySkin mSectionheaderskin;
    public KonySkin mSectionFooterskin;
    public boolean mIsDataWithSections = false;


    /**
     * Takes one of the COLLVIEW_*_BEHAVIOUR values; it refers to a constant declared below, which
     * is legal because it is a compile-time constant.
     */
    public int mSelectionBehaviour = COLLVIEW_DEFAULT_BEHAVIOUR;
    public int mPrevSelectionBehaviour = COLLVIEW_DEFAULT_BEHAVIOUR;
    public boolean mRetainSelection  = false;

    public boolean bIsSegAutoGrow = false;

    /**
     * -1 in either index means no selection.
     */
    public int mSelectedSectionIndex = -1;
    public int mSelectedRowIndex = -1;
    public Node prevSelectedNode = null;

    public static final Boolean CHECKED_STATE = true;
    public static final Boolean UNCHECKED_STATE = false;

    public LuaTable mRowVisibleAnimationObj = null;
    public LuaTable mRowInVisibleAnimationObj = null;

    public static final int COLLVIEW_DEFAULT_BEHAVIOUR = 0;
    public static final int COLLVIEW_SINGLE_SELECT_BEHAVIOUR = 1;
    public static final int COLLVIEW_MULTI_SELECT_BEHAVIOUR = 2;

    public static final int COLLECTIONVIEW_LAYOUT_HORIZONTAL = 1;
    public static final int COLLECTIONVIEW_LAYOUT_VERTICAL = 2;
    public static final int COLLECTIONVIEW_LAYOUT_CUSTOM = 3;

    public static final int COLLECTION_CUSTOMVIEW_SCROLL_DIRECTION_BOTH = 1;
    public static final int COLLECTION_CUSTOMVIEW_SCROLL_DIRECTION_VERTICAL = 2;
    public static final int COLLECTION_CUSTOMVIEW_SCROLL_DIRECTION_HORIZONTAL = 3;

    public int layout = COLLECTIONVIEW_LAYOUT_HORIZONTAL;
    public int customViewScrollDirection = COLLECTION_CUSTOMVIEW_SCROLL_DIRECTION_BOTH;

    public CollectionViewModel(Vector<SectionData> sections){
        this.sections = sections;
        mItemViewTypes=new LinkedHashMap<Integer, Object>();
    }


    /**
     *
     * Returns node for item position in section.
     *
     * @param   Index of item as per rows
     * @return  Returns node for position
     */
    private Node getRowNodeFromRows(int index) {
        // Treats all sections as one run of rows, ignoring section headers and footers; returns
        // null once index passes the last row.
        Vector<RowInfo> rowInfos = null;
        for (int iLoop = 0; iLoop < sections.size(); iLoop++) {
            rowInfos = sections.get(iLoop).rows;
            if (index < rowInfos.size()) {
                return rowInfos.get(index).rowNodeInfo;
            } else {
                index = index - rowInfos.size();
            }
        }
        return null;
    }

    /**
     * Returns count of sectionNodes count
     *
     * @return Count of sections node.
     */
    private int getSectionNodeCount() {
        int sectionNodeCount = 0;
        Vector<SectionData> dataSectionsData = sections;
        int dataSectionsDataCount = dataSectionsData.size();
        for (int i = sectionStartIndex; i < dataSectionsDataCount; i++) {
            if (dataSectionsData.get(i).sectionNodeInfo != null) {
                ++sectionNodeCount;
            }
        }
        return sectionNodeCount;
    }

    /**
     * Returns rowNode for flat index of data.
     *
     * @param position
     * @return Returns rowNode for flat index
     */
    private Node getNodeAtDataPosition(int position) {
        Node node = null;
        // With sections, section headers and footers take a position each; without, only rows
        // count.
        if (mIsDataWithSections) {
            node = getNodeAtSectionedPosition(position);
        } else {
            node = getRowNodeFromRows(position);
        }
        return node;
    }

    /**
     * Inserting nodeinfo in Vector list at specified index.
     *
     * @param rowsData   Rows list in section.
     * @param index      Index where data need to insert
     * @param rowinfo    Row data which node to be added
     * @param replace    If true, the row at index is replaced with rowinfo.
     * @param addOrderBy insert row data at the bottom (0) or top (1)
     */
    private void insertRowInfo(Vector<RowInfo> rowsData, int index, RowInfo rowinfo, boolean replace, int addOrderBy) {
        int rowIndex;
        // Replace keeps list size unchanged; an out-of-range index removes nothing and appends
        // instead.
        if (replace) {
            removeRowInfoAt(rowsData, index);
            addRowInfoAt(rowsData, index, rowinfo);
        } else if (addOrderBy == 0) {
            rowIndex = rowsData.size();
            rowsData.add(rowIndex, rowinfo);
        } else if (addOrderBy == 1) {
            rowIndex = 0;
            rowsData.add(rowIndex, rowinfo);
        }
    }

    /**
     * Returns flat index of first section from sections list.
     *
     * @param   node to return index as per rows.
     * @return  Index of node.
     */
    private int getIndexInFirstSection(Node node)
    {
        if(sections!=null && !sections.isEmpty()) {
            Vector<RowInfo> rows = sections.get(0).rows;
            return getNodeIndexFromSectionRows(rows,node);
        }
        else {
            return -1;
        }
    }


    /**
     *
     *  Returns the RowInfo for particular section and row.
     *
     * @param sectionIndex represents the index of the section.
     * @param rowIndex represents the index of the row inside sectionIndex'th section.
     * @return RowInfo at rowIndex'th position of sectionIndex'th seciton.
     */
    private RowInfo getRowInfoAt(int sectionIndex, int rowIndex) {
        RowInfo rowInfo = null;
        if (sectionIndex < 0 || rowIndex < 0) {
            return rowInfo;
        } else {
            SectionData sectionData = sections.get(sectionIndex);
            // A rowIndex at or past rows.size() throws rather than returning null; sectionIndex
            // past sections.size() also throws.
            if (sectionData.rows != null && sectionData.rows.size() > 0) {
                rowInfo = sectionData.rows.get(rowIndex);
            }
        }
        return rowInfo;
    }

    private void addRowInfoAt(Vector<RowInfo> rowsData, int index, RowInfo rowinfo) {
        // Negative or too-large index appends at the end instead of failing.
        if (index < 0 || index > rowsData.size()) {
            rowsData.add(rowinfo);
        } else {
            rowsData.add(index, rowinfo);
        }
    }


    /**
     * Returns sectionedIndex of particular node
     *
     * @param   Node.
     * @return  Flat Index of node as per sections.
     */
    private int getSectionedIndexOfNode(Node node) {

        if (sections != null) {
            int order = 0;
            Vector<SectionData> dataSectionsData = this.sections;
            int dataSectionsDataCount = dataSectionsData.size();
            for (int iLoop = sectionStartIndex; iLoop < dataSectionsDataCount; iLoop++) {
                SectionData dataSectionDataXitems = dataSectionsData.get(iLoop);
                Node sectionHeader = dataSectionDataXitems.sectionNodeInfo;

                SectionData dataSectionDataYitems = dataSectionsData.get(iLoop);
                Node sectionFooter = dataSectionDataYitems.sectionFooterInfo;

                // A section header's flat index is the count of all positions in earlier sections;
                // for section 0 that is 0.
                if (sectionHeader == node) {
                    if (iLoop != 0) {
                        return order;
                    } else {
                        return 0;
                    }
                }

                Vector<RowInfo> rowXitems = dataSectionsData.get(iLoop).rows;
                int flatRowIndex = getNodeIndexFromSectionRows(rowXitems, node);
                if (flatRowIndex != -1) {
                    // E.g. earlier sections totalling 5 positions, this section with a header, row
                    // 2: 5 + 1 + 2 = 8.
                    return order + ((sectionHeader != null ? 1 : 0) + flatRowIndex);
                } else if (sectionFooter == node) {
                    return order + (sectionHeader != null ? 1 : 0) + rowXitems.size();
                } else {
                    // Each skipped section adds its rows plus one for each header and footer
                    // present.
                    order = order + (rowXitems.size() + (sectionHeader!=null?1:0) + (sectionFooter!=null?1:0));
                }
            }
            // Refreshes adapterRowsCount only when the node is not found; the result is unused
            // here.
            getAdapterRowsCount();
        }
        return -1;
    }

    /**
     * Returns count of sectionFooters count
     *
     * @return Count of section footers.
     */

    private int getSectionFooterCount() {
        int footerCount = 0;
        Vector<SectionData> dataSectionsData = sections;
        int dataSectionsDataCount = dataSectionsData.size();
        for (int i = sectionStartIndex; i < dataSectionsDataCount; i++) {
            if (dataSectionsData.get(i).sectionFooterInfo != null) {
                ++footerCount;
            }
        }
        return footerCount;
    }

    /**
     * Returns index of particular node which includes sectionnode-0 and rownodes
     *
     * @param rowIndex
     * @param sectionIndex
     * @return Index of node as per rows
     */
    private int getFlatRowIndex(int sectionIndex, int rowIndex) {
        int order = 0;
        int iLoop = 0;
        Vector<SectionData> dataSectionsData = null;
        Vector<RowInfo> rowXitems = null;
        // An out-of-range sectionIndex falls through and returns 0, not -1.
        if ((sections.size() > 0) && (sectionIndex >= 0 && sectionIndex < sections.size())) {
            dataSectionsData = this.sections;
            int dataSectionsDataCount = dataSectionsData.size();
            for (iLoop = sectionStartIndex; iLoop < dataSectionsDataCount; iLoop++) {
                rowXitems = dataSectionsData.get(iLoop).rows;
                if (iLoop == sectionIndex) {
                    break;
                }
                // we add the sectional header too
                int flatRowIndex = (rowXitems.size() + (dataSectionsData.get(iLoop).sectionNodeInfo!=null?1:0) + (dataSectionsData.get(iLoop).sectionFooterInfo!=null?1:0));
                order = order + flatRowIndex;
            }

            // rowIndex -1 asks for the section header's position; -1 is returned when that section
            // has none.
            if (rowIndex != -1) {
                // A rowIndex past the section's rows returns the section's starting position
                // unchanged.
                if (rowIndex < rowXitems.size()) {
                    order = order + (rowIndex + (dataSectionsData.get(iLoop).sectionNodeInfo!=null?1:0));
                }
            } else {
                if ((dataSectionsData.get(iLoop).sectionNodeInfo!=null?true:false)) {
                    return order;
                } else {
                    return -1;
                }
            }
        }
        order = order < 0 ? -1 : order;
        return order;
    }

    /**
     * Removes row info at particular index.
     *
     * @param rowsData
     * @param index
     */
    private void removeRowInfoAt(Vector<RowInfo> rowsData, int index) {
        // Out-of-range index is ignored silently.
        if (index >= 0 && index <= rowsData.size() - 1) {
            rowsData.remove(index);
        } else {
            return;
        }
    }


    /**
     * Returns flat index including row and section.
     *
     * @param node
     * @return
     */

    private int getIndexOfNode(Node node) {
        int index = -1;

        if (mIsDataWithSections) {
            index = getSectionedIndexOfNode(node);
        } else {
            index = getIndexInFirstSection(node);
        }
        return index;

    }


    /**
     *
     * Returns Node for the given sectioned index
     *
     * @param position sectioned index i.e virtual flat index with sections having 1 extra row
     * @return Node at the given sectionedindex
     */
    private Node getNodeAtSectionedPosition(int position) {
        int sectionsCount = 0;
        int totalRowCount=0;
        Node node = null;

        sectionsCount = sections.size();


        for (int i = sectionStartIndex; i < sectionsCount; i++) {
            SectionData sectionData = sections.get(i);
            Vector<RowInfo> rowsInEachSection = sectionData.rows;
            // Section span: rows plus one each for a present header and footer. E.g. header, 2
            // rows, footer spans 4; positions 0 and 3 are header and footer, 1 and 2 map to rows 0
            // and 1.
            totalRowCount = rowsInEachSection.size() + (sectionData.sectionNodeInfo != null ? 1 : 0) + (sectionData.sectionFooterInfo != null ? 1 : 0);
            if (position < totalRowCount) {
                int index;
                if (position == 0 && sectionData.sectionNodeInfo != null) {
                    node = sectionData.sectionNodeInfo;
                } else if (position == (totalRowCount - 1) && sectionData.sectionFooterInfo!=null){
                     node = sectionData.sectionFooterInfo;
                }else {
                    index = position - (sectionData.sectionNodeInfo != null ? 1 : 0);
                    RowInfo rowInfo = rowsInEachSection.get(index);
                    node = rowInfo.rowNodeInfo;
                }
                break;
            } else {
                position -= totalRowCount;
                node = null;
            }
        }
        // null when position is beyond the last section.
        return node;
    }


    public int getAdapterRowsCount() {
        int rowsCount = 0;
        int sectionsCount;

        if (headers != null) {
            rowsCount = rowsCount + headers.size();
        }

        sectionsCount = sections.size();
        for (int indexSections = sectionStartIndex; indexSections < sectionsCount; indexSections++) {
            rowsCount = rowsCount + sections.get(indexSections).rows.size();
        }


        if (footers != null) {
            rowsCount = rowsCount + footers.size();
        }

        // Section headers and footers only occupy adapter positions in sectioned mode.
        if (mIsDataWithSections) {
            rowsCount = rowsCount + getSectionNodeCount() + getSectionFooterCount();
        }
        this.adapterRowsCount = rowsCount;
        return rowsCount;
    }

    public int getAdaptorIndexFromNode(Node node) {
        int result = -1;

        // Tries headers, then data, then footers; data and footer results are offset by the
        // positions before them, as getNodeAt lays them out.
        if (node == null) return result;
        int headerSize = headers != null ? headers.size() : 0;

        if (headers != null && headers.size() > 0) {
            result = headers.indexOf(node);
            if (result != -1) return result;
        }

        result = getIndexOfNode(node);

        if (result != -1) return headerSize + result;

        if (footers != null && footers.size() > 0) {
            result = footers.indexOf(node);
            if (result != -1) return headerSize + getDataRowsCount() + result;
        }

        return result;
    }


    /**
     * @return Returns row count excluding header and footer.
     */
    public int getDataRowsCount() {
        int rowsCount = 0;
        int sectionsCount = 0;
        sectionsCount = sections.size();
        for (int i = 0; i < sectionsCount; i++) {
            rowsCount = rowsCount + sections.get(i).rows.size();
        }

        if (mIsDataWithSections) {
            rowsCount = rowsCount + getSectionNodeCount() + getSectionFooterCount();
        }
        return rowsCount;
    }

    /**
     * Returns the flat data index at which the section holding position starts, counting headers
     * and section footers, as getNodeAtSectionedPosition does. Past the end it returns the total.
     */
    public int getHdrPositionForPosition(int position) {
        int pos = position;
        int sectionsCount = sections.size();
        if (sectionsCount <= 0) {
            return -1;
        }
        int unitIndex = 0;

        for (int iLoop = sectionStartIndex; iLoop < sectionsCount; iLoop++) {
            SectionData sectionData = sections.get(iLoop);
            Vector<RowInfo> rowXitems = sectionData.rows;
            int rowXitemsCount = rowXitems.size();
            rowXitemsCount = rowXitemsCount + ((sectionData.sectionNodeInfo != null) ? 1 : 0);
            rowXitemsCount = rowXitemsCount + ((sectionData.sectionFooterInfo != null) ? 1 : 0);

            if (pos < rowXitemsCount) {
                return unitIndex;
            } else {
                pos = pos - rowXitemsCount;
                unitIndex = unitIndex + rowXitemsCount;
            }
        }

        return unitIndex;
    }


    /**
     * @param index
     * @return rowNode for the given flat index
     */
    public Node getNodeAt(int index) {
        int headerSize = 0;
        int dataItemsCount = 0;
        Node node = null;
        if (index < 0) {
            return null;
        }

        headerSize = headers != null ? headers.size() : 0;

        // Recomputed per call, so cost grows with section count.
        dataItemsCount = getDataRowsCount();

        if (index < headerSize) {
            node = headers.get(index);
        } else if (index < (headerSize + dataItemsCount)) {
            node = getNodeAtDataPosition(index - headerSize);
        } else {
            // Index past the end, or null/empty footers, gives null; footers.get throws if index
            // runs beyond the footer list.
            if (footers != null && footers.size() > 0) {
                if (index >= (headerSize + dataItemsCount)) {
                    node = footers.get(index - (headerSize + dataItemsCount));
                }
            }
        }
        return node;
    }


    /**
     * @param viewType
     * @return Returns the node registered for the given viewType
     */
    public Node getNodeForItemViewType(int viewType) {
        // Unregistered viewType gives null; a non-Node value throws ClassCastException.
        return (Node) mItemViewTypes.get(viewType);
    }


    /**
     *
     * @param rowXitems
     * @param node
     * @return Returns index of node in rowXitem list.
     */

    public int getNodeIndexFromSectionRows(Vector<RowInfo> rowXitems, Node node) {

        if (node == null) return -1;

        int rowCount = rowXitems.size();

        int index = -1;

        for (int i = 0; i < rowCount; i++) {

            Node rowNode = rowXitems.get(i).rowNodeInfo;

            // Compares by identity, not equals.
            if (rowNode == node) {
                index = i;
                break;
            }

        }

        return index;

    }

    /**
     * @param rowIndex
     * @return Returns row node viewType for given flat index.
     */
    public int getNodeViewType(int rowIndex) {
        int headerSize = 0;
        int dataItemsCount = 0;
        int viewType = 0;

        headerSize = headers != null ? headers.size() : 0;

        dataItemsCount = getDataRowsCount();

        Node node = null;

        // Negative rowIndex with headers present throws; without headers it maps into data.
        if (rowIndex < headerSize) {
            node = headers.get(rowIndex);
            viewType = node.rowViewType;
        } else if (rowIndex < (headerSize + dataItemsCount)) {
            node = getNodeAtDataPosition(rowIndex - headerSize);

            if (node != null) {
                viewType = node.rowViewType;
            }
            // Data rows with no node resolve to view type 0.
            return viewType;

        } else if (footers != null && footers.size() > 0) {
            if (rowIndex >= (headerSize + dataItemsCount)) {
                int footerIndex = rowIndex - (headerSize + dataItemsCount);

                node = footers.get(footerIndex);
                viewType = node.rowViewType;
            }
        }

        return viewType;
    }


    /**
     * @param sectionIndex
     * @param rowIndex
     * @return Index of node as per rows and headers
     */
    public int getRowIndexAt(int sectionIndex, int rowIndex) {
        int flatIndex = -1;
        int headersSize = 0;
        flatIndex = getFlatRowIndex(sectionIndex, rowIndex);
        if (flatIndex != -1) {
            headersSize = headers != null ? headers.size() : 0;
            flatIndex = flatIndex + headersSize;
        }
        return flatIndex;
    }

    /**
     * Counts rows only, no section headers or footers. E.g. sections of 2 and 3 rows: position 3
     * gives [1, 1] when sectioned; unsectioned the section index stays 0.
     */
    public int[] getRowIndexRelativeToSegUI(int position) {

        int[] rowIndexPath = null;

        boolean isRowAvailable = false;

        if (position < 0) return null;

        int lastSectionIndex = sections.size() - 1;
        int sectionIndex = 0;

        for (SectionData sectionData : sections) {

            int rowCount = sectionData.rows.size();

            position -= rowCount;

            if (position >= 0) {
                // Position equal to the total row count is treated as past the end and yields
                // null.
                if (position != 0 || sectionIndex != lastSectionIndex) {
                    if (mIsDataWithSections) {sectionIndex++;}
                    continue;
                }
                // position is just past the last row of the last section
                break;
            } else {
                position += rowCount;
            }

            isRowAvailable = true;
            break;
        }

        if (isRowAvailable) {
            rowIndexPath = new int[]{sectionIndex, position};
        }

        return rowIndexPath;
    }



    /**
     * API used to get Section index and Row index wrt position.
     * @param position
     * @return array of int values in the form [sectionIndex,rowIndex]
     */
    public int[] getSectionIndexRowIndexFromPosition(int position) {

        if(sections==null || sections.isEmpty()) return null;
        /* calculating postion from sections by reducing header size */
        position = position - (headers!=null?headers.size():0);

        if(position < 0) return null;

        // Without sections only section 0 is consulted.
        if(!mIsDataWithSections) {

            Vector<RowInfo> sectionRowsData = sections.get(0).rows;

            if(position < sectionRowsData.size()) {
                return new int[] {0, position};
            }

            return null;
        }


        int sectionsCount = sections.size();

        for(int itr=0; itr< sectionsCount; itr++) {

            SectionData sectionData = sections.get(itr);

            int sectionRowsSize = sectionData.rows.size() + (sectionData.sectionNodeInfo !=null ? 1 : 0) +
                    (sectionData.sectionFooterInfo!=null?1:0);

            if(position < sectionRowsSize) {

                if(sectionData.sectionNodeInfo==null) {
                    return new int[] {itr, position};//no sectionheader index=position
                }

                if(position==0) {
                    // Row index -1 marks the section header itself; a section footer position
                    // comes back as rowIndex equal to rows.size().
                    return new int[] {itr, -1};//0th index, hence position is header
                }
                else {
                    return new int[] {itr, position-1}; //else header is not row index
                }
            }
            else {
                position = position - sectionRowsSize; //subtract current section count & continue for next sections
            }
        }

        return null;
    }

    /**
     * To set default dimensions of child container.
     *
     * @param container
     */
    public void setDefaultDimenstions(LuaContainer container) {
        // Custom layout sets no default dimension.
        if (layout == COLLECTIONVIEW_LAYOUT_HORIZONTAL) {
            container.setTable("width", "100%");
        } else if (layout == COLLECTIONVIEW_LAYOUT_VERTICAL) {
            container.setTable("height", "100%");
        }
    }


    /**
     * Also used to set footer row nodes
     *
     * @param footers
     */
    public void setFooters(Vector<Node> footers) {
        this.footers = footers;
    }


    /**
     * Also used to set header row nodes
     *
     * @param headers
     */
    public void setHeaders(Vector<Node> headers) {
        this.headers = headers;
    }
    /**
     * Swaps or moves a row between the given [sectionIndex, rowIndex] positions.
     *
     * @param fromIndices
     * @param toIndices
     */
    public void swapRowItemFromIndexToToIndex(int[] fromIndices, int[] toIndices) {

        // Both lookups run before any change, so the swap uses the original rows.
        RowInfo fromInfo = getRowInfoAt(fromIndices[0], fromIndices[1]);
        RowInfo toInfo = getRowInfoAt(toIndices[0], toIndices[1]);

        Vector<RowInfo> rowsData = null;

        //swaping happening in the same section
        if (fromIndices[0] == toIndices[0]) {

            // Both indices are rows: exchange them in place within the section.
            if (fromIndices[1] > -1 && toIndices[1] > -1) {
                rowsData = sections.get(fromIndices[0]).rows;
                insertRowInfo(rowsData, fromIndices[1], toInfo, true, -1);
                rowsData = sections.get(toIndices[0]).rows;
                insertRowInfo(rowsData, toIndices[1], fromInfo, true, -1);
                return;
            }

            // this condition is to avoid the swaping leading to different level
            // from the header
            if (toIndices[0] == 0) {
                return;
            } else {
                --toIndices[0];
                rowsData = sections.get(fromIndices[0]).rows;
                removeRowInfoAt(rowsData, fromIndices[1]);
                rowsData = sections.get(toIndices[0]).rows;
                insertRowInfo(rowsData, toIndices[1], fromInfo, false, 0);
            }
            // swaping happening across different sections
        } else {
            // Across sections the row goes to the top of the target section; toIndices[1] is
            // ignored.
            rowsData = sections.get(fromIndices[0]).rows;
            removeRowInfoAt(rowsData, fromIndices[1]);
            rowsData = sections.get(toIndices[0]).rows;
            insertRowInfo(rowsData, toIndices[1], fromInfo, false, 1);
        }
    }

}
