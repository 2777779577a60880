package app.bridge;

import com.solvavo.api.ui.recyclerview.RowInfo;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Flattens a list of sections into one row sequence: segment headers, then each section's rows
 * (preceded by its section header when those are visible), then segment footers.
 */
public class SegmentDataModel {

    protected com.solvavo.api.ui.Skin headerView, footerView;

    protected com.solvavo.api.ui.Skin rowView, selectedView, scrollView;


    // Cached number of rows
    int cachedRowCount;

    protected boolean sectionHeadersVisible;
    protected boolean isLoaded;
    protected boolean isEditing;
    protected int selectedSection;
    protected int selectedRow;
    protected SegmentNode selectedNode;
    protected LuaTable dataTable, metaTable;
    protected int scrollPosition;
    protected int scrollOffset;
    public boolean isVisible;
    public boolean isEnabled;



    // Segment Data
    private Vector<SegmentNode> headers, footers;
    private Vector<SectionBuffer> sections;

    protected LinkedHashMap<Integer, Object> viewTypeMap;

    public SegmentDataModel(Vector<SectionBuffer> segData) {
        sectionHeadersVisible = false;
        cachedRowCount = 0;
        isLoaded = isEditing = false;
        selectedSection = selectedRow = -1;
        selectedNode = null;
        dataTable = metaTable = null;
        scrollPosition = scrollOffset = 0;
        isVisible = isEnabled = false;
        sections = segData;
        viewTypeMap = new LinkedHashMap<>();
    }

    public void setHeaders(Vector<SegmentNode> aHeaders) {
        headers = aHeaders;
    }

    public void setFooters(Vector<SegmentNode> aFooters) {
        footers = aFooters;
    }

    private int countSectionHeaders() {
        int headerCount = 0;
        int sectionCount = sections.size();
        for (int j = 0; j < sectionCount; j++) {
            SectionBuffer sectionData = sections.get(j);

            if (sectionData.sectionInfo != null) {
                headerCount++;
            }
        }

        return headerCount;
    }

    /**
     * Utility function used by the segment implementation to query
     * row count of the underlying data
     *
     * @return The row count of the underlying data
     */
    public int getRowCount() {

        int rowcount = 0;

        /**
         * Returns the sum of the row count of Header, Data and Footer
         *
         *
         */

        if (headers != null) {
            rowcount += headers.size();
        }

        int sectionCount = sections.size();

        for (int j = 0; j < sectionCount; j++) {
            rowcount += (int) sections.get(j).points.size();
        }
        if (footers != null) {
            rowcount += footers.size();
        }

        //If section headers are visible add that to row count
        if (sectionHeadersVisible) {
            rowcount += countSectionHeaders();
        }

        // Cache is only refreshed by this call, so it goes stale after any data change until
        // getRowCount runs again.
        cachedRowCount = rowcount;
        return rowcount;

    }

    /**
     * Calculates the absolute row index from the section and row index
     *
     * @param aSectionIndex index of the section
     * @param aRowIndex     index of the row
     * @return The row index, -1 on error or if none found
     */
    public int getAbsoluteRow(int aSectionIndex, int aRowIndex) {
        int iReturnVal = toFlatIndex(aSectionIndex, aRowIndex);
        if (iReturnVal != -1) {
            int headerCount = 0;
            if (headers != null) {
                headerCount = headers.size();
            }
            iReturnVal += headerCount;
        }
        return iReturnVal;
    }

    /**
     * Index counts section headers only when sectionHeadersVisible is set. Example with them
     * visible: sections of 3 rows with header and 2 rows with header, (1, 0) gives 3 + 1 + 0 + 1 =
     * 5.
     */
    private int toFlatIndex(int aSectionIndex, int aRowIndex) {
        int cnt = sections.size();
        int abs = -1;

        if (cnt <= 0 || aSectionIndex < 0 || aSectionIndex >= sections.size()) {
            return -1;
        }

        abs = 0;
        for(int j=0; j<cnt; j++) {
            SectionBuffer sec = sections.get(j);
            int rowcnt = sec.points.size();
            if (j == aSectionIndex) {
                // Row -1 returns the position of the section header, valid only when the section
                // has one; any row past the section's end yields -1.
                if (aRowIndex == -1 || aRowIndex >= rowcnt) {
                    // a row index of -1 addresses the section header itself
                    if (aRowIndex != -1 ||
                            sec.sectionInfo == null) {
                        abs = -1;
                    }
                } else {
                    abs += aRowIndex;
                    if (sectionHeadersVisible && sec.sectionInfo != null) {
                        abs += 1;
                    }
                }
                break;
            } else {
                abs += rowcnt;
                if (sectionHeadersVisible && sec.sectionInfo != null) {
                    abs += 1;
                }
            }
        }

        return abs >= 0 ? abs: -1;
    }

    /**
     * Calculates the data row count excluding header row count and footer
     * row count.
     *
     * @return The number of data rows, including section headers when they are visible
     */
    public int getDataRowCount() {
        int rowcount = 0;
        int sectionCount = sections.size();

        for (int j = 0; j < sectionCount; j++) {
            rowcount += sections.get(j).points.size();
        }
        if (sectionHeadersVisible) {
            rowcount += countSectionHeaders();
        }
        return rowcount;
    }

    /**
     * Retrives the SegmentNode for the segment data index - excluding header rows
     *
     * @param aPosition Index of segment data
     * @return SegmentNode associated with index
     */
    private SegmentNode getDataNode(int aPosition) {
        // Choice of lookup must agree with sectionHeadersVisible, or positions shift by one for
        // each section header.
        SegmentNode node;
        if (sectionHeadersVisible) {
            node = findDataNodeWithHeaders(aPosition);
        } else {
            node = findDataNode(aPosition);
        }
        return node;
    }

    /**
     * Retrieves the SegmentNode at the given absolute index
     *
     * @param position Index of row
     * @return SegmentNode at the given index, null if none found
     */
    public SegmentNode getNodeAt(int position) {
        SegmentNode node =null;
        if(position <0){
          return null;
        }

        int headerCount = 0, segDataRowsCnt = 0;

        if (headers != null) {
            headerCount = headers.size();
        }

        segDataRowsCnt = getDataRowCount();

        // Positions are counted as headers first, then data rows, then footers; a position beyond
        // the footers throws from footers.get.
        if (position < headerCount) {
            node = headers.get(position);
        } else if (position < headerCount + segDataRowsCnt) {
            node = getDataNode(position - headerCount);
        } else if (footers != null && footers.size() > 0 && position >= headerCount + segDataRowsCnt) {
            int footerIndex = position - (headerCount + segDataRowsCnt);
            node = footers.get(footerIndex);
        }

        return node;
    }

    /**
     * Retrives the SegmentNode associated with a viewType
     *
     * @param aViewType view type
     * @return SegmentNode for the view type
     */
    public SegmentNode getNodeByViewType(int aViewType) {
        SegmentNode skinNode = null;
        skinNode = (SegmentNode) viewTypeMap.get(aViewType);

        return skinNode;
    }

    /**
     * Retrieves the view type associated with a given index
     *
     * @param position Index of row
     * @return the view type for the row
     */
    public int getViewTypeAt(int position) {
        int headerCount = 0, segDataRowsCnt = 0;

        if (headers != null) {
            headerCount = headers.size();
        }

        segDataRowsCnt = getDataRowCount();

        if (position < headerCount) {
            return headers.get(position).viewType;
        } else if (position < headerCount + segDataRowsCnt) {
            SegmentNode node = getDataNode(position - headerCount);

            if (node != null) {
                return node.viewType;
            } else {
                // View type 0 is returned when no node lies at the position.
                return 0;
            }
        } else if (footers != null && footers.size() > 0 && position >= headerCount + segDataRowsCnt) {
            int footerIndex = position - (headerCount + segDataRowsCnt);
            return footers.get(footerIndex).viewType;
        } else {
            return 0;
        }
    }


    /**
     * Retrieves the SegmentNode associated with the data index
     * Do not check for header rows or section header rows
     * assume that the caller handles that and is querying only for data
     *
     * @param position Index of row in segment data
     * @return the node at the index, null if none found
     */
    private SegmentNode findDataNode(int position) {

        int seekpos = position;
        int cnt = sections.size();
        SegmentNode result = null;

        for(int j=0;j<cnt; j++) {
            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sections.get(j).points;
            if (seekpos < rows.size()) {
                result = ((NodeInfoHolder)rows.get(seekpos)).nodeInfo;
                break;
            }
            seekpos -= rows.size();
        }

        return result;
    }

    /**
     * Retrieves the SegmentNode associated with the data index
     * Counts section header rows; the caller excludes the segment header rows
     *
     * @param position Index of row in segment data
     * @return the node at the index, null if none found
     */
    private SegmentNode findDataNodeWithHeaders(int position) {
        int seekpos = position;
        int cnt = sections.size();
        SegmentNode result = null;

        for(int j=0;j<cnt; j++) {
            SectionBuffer sec = sections.get(j);
            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sec.points;
            int secRowsCnt = rows.size() + (sec.sectionInfo != null ? 1 : 0);

            if (seekpos < secRowsCnt) {
                if (seekpos == 0 && sec.sectionInfo != null )  {
                    result = sec.sectionInfo;
                } else {
                    result = (SegmentNode) ((NodeInfoHolder)rows.get(seekpos -
                            (sec.sectionInfo != null ? 1 : 0))).nodeInfo;
                }
                break;
            }
            seekpos -= secRowsCnt;
        }
        return result;
    }
    /**
     * Calculates the section and row index for the absolute row index
     *
     * @param aAbsRowIndex index of the selected row
     * @return an array with two elements - section index and row index. {@code null} on error or if none found
     */
    public int[] getSectionRowIndex(int aAbsRowIndex) {
        if (aAbsRowIndex < 0){
            return null;
        }
        int actualIndex = aAbsRowIndex;
        boolean bIsValidIndex = false;
        // Starts at -1 so the first section brings the index to 0; every section advances it.
        int sectionIndex = -1;
        int lastSectionIndex = sections.size() - 1;

        for (SectionBuffer sectionInfo : sections) {
            sectionIndex++;
            int noOfRowsInSection = sectionInfo.points.size();
            if (actualIndex < noOfRowsInSection) {
                bIsValidIndex = true;
                break;
            } else {
                actualIndex -= noOfRowsInSection;
                // Stops early once the index lands exactly on the end of the last section, which
                // leaves bIsValidIndex false and returns null.
                if (actualIndex == 0 && sectionIndex == lastSectionIndex) {
                    break;
                }
            }

        }
        return  bIsValidIndex ? new int[]{sectionIndex, actualIndex}: null;
    }

    public int[] getSectionIndexes(int aAbsIndex) {
        if (sections == null || sections.isEmpty()) {
            return null;
        }

        int headerCount = 0;
        int seekpos = 0;

        if (headers != null) {
            headerCount = headers.size();
        }

        seekpos = aAbsIndex - headerCount;

        if (seekpos < 0) {
            return null;
        }

        // Without visible section headers only rows are counted.
        if (!sectionHeadersVisible) {
            for (int secIndex = 0; secIndex < sections.size(); secIndex++) {
                SectionBuffer sectionInfo = sections.get(secIndex);
                Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sectionInfo.points;
                int secRowsCnt = rows.size();
                if (seekpos < secRowsCnt) {
                    return new int[]{secIndex, seekpos};
                }
                seekpos -= secRowsCnt;
            }
            return null;
        }
        int cnt = sections.size();
        for (int secIndex = 0; secIndex<cnt; secIndex++) {
            SectionBuffer sectionInfo = sections.get(secIndex);
            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sectionInfo.points;
            int secRowsCnt = rows.size() + (sectionInfo.sectionInfo != null ? 1 : 0);
            if (seekpos < secRowsCnt) {
                if (sectionInfo.sectionInfo == null) {
                    return new int[] { secIndex, seekpos};
                } else if (seekpos == 0) {
                    // A row index of -1 marks the section header row, matching what toFlatIndex
                    // accepts.
                    return new int[] { secIndex, -1};
                } else {
                    return new int[] { secIndex, seekpos - 1};
                }
            }
            seekpos -= secRowsCnt;
        }

        return null;
    }

    /**
     * Returns the flat index of the first row of the section that contains the given position.
     * @param position flat index of a row in the segment data
     * @return the flat index of the section start, -1 if there are no sections
     */
    public int getSectionStart(int position) {
        int seekpos = position;
        int cnt = sections.size();
        if (cnt <= 0) {
            return -1;
        } else {
            int hdrIndex = 0;
            for(int j=0; j<cnt; j++) {
                SectionBuffer sec = sections.get(j);
                Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sec.points;
                int secRowsCnt = rows.size() + (sec.sectionInfo != null ? 1 : 0);

                if (seekpos < secRowsCnt) {
                    return hdrIndex;
                } else {
                    seekpos -= secRowsCnt;
                    hdrIndex += secRowsCnt;
                }
            }
            // A position past the last section returns the total span of all sections, not -1.
            return hdrIndex;
        }
    }
    /**
     * Retrieves the index of a particular SegmentNode
     *
     * @param aNode SegmentNode whose index is to be retrived
     * @return the index, -1 if none found
     */
    public int findNodeIndex(SegmentNode aNode) {
        // A header match returns its index within the header list; a footer match is offset by
        // the headers and data rows.
        int nodeIndex = -1;
        if (aNode == null) {
            return nodeIndex;
        }


        if (headers != null && headers.size() > 0) {
            nodeIndex = headers.indexOf(aNode);

            if (nodeIndex != -1) {
                return nodeIndex;
            }
        }

        nodeIndex = findNodeIndexInSections(aNode);

        if (nodeIndex != -1) {
            return nodeIndex;
        }

        if (footers != null && footers.size() > 0) {
            nodeIndex = footers.indexOf(aNode);
            if (nodeIndex != -1) {
                return (headers != null ? headers.size() : 0) + getDataRowCount() + nodeIndex;
            }
        }

        return nodeIndex;
    }

    private int findNodeIndexInSections(SegmentNode aNode){
        int nodeIndex = -1;
        if (sectionHeadersVisible) {
            nodeIndex = findNodeIndexInSectionsWithHeaders(aNode);
        } else {
            nodeIndex= findNodeIndexInFirstSection(aNode);
        }
        return nodeIndex;
    }

    public int findRowIndex(Vector<NodeInfoHolder> rows, SegmentNode aNode) {
        int nodeIndex = -1;
        if (aNode == null){
            return nodeIndex;
        }
        int cnt = rows.size();
        for (int i=0; i< cnt; i++) {
            NodeInfoHolder rowInfo = rows.get(i);
            if (rowInfo.nodeInfo == aNode) {
                nodeIndex = i;
                break;
            }
        }
        return nodeIndex;
    }

    /**
     * Used when section headers are hidden: rows of all sections are counted, headers are not.
     */
    private int findNodeIndexInFirstSection(SegmentNode aNode){
        int nodeIndex = -1;
        if (sections != null) {
            int offset = 0;
            for (int j = 0; j < sections.size(); j++) {
                SectionBuffer sectionInfo = sections.get(j);
                Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sectionInfo.points;
                nodeIndex = findRowIndex((Vector) rows, aNode);
                if (nodeIndex != -1) {
                    return offset + nodeIndex;
                }
                offset += rows.size();
            }
        }
        return nodeIndex;
    }

    private int findNodeIndexInSectionsWithHeaders(SegmentNode aNode){
        int returnVal = 0;
        Vector<RowInfo> rows;
        if (sections != null) {
            int cnt = sections.size();
            for (int j=0; j < cnt; j++) {
                SectionBuffer sectionInfo = sections.get(j);
                // A section header match returns the running row offset, which is the header's own
                // flat position.
                if (sectionInfo.sectionInfo == aNode) {
                    return (j == 0 ? 0 : returnVal);
                }
                rows = (Vector<RowInfo>) (Vector) sectionInfo.points;
                int rowPos = findRowIndex((Vector) rows, aNode);

                if (rowPos != -1) {
                    return (returnVal + rowPos + 
                            (sectionInfo.sectionInfo != null ? 1 : 0)); // Taking into consideration only when section header object not null
                } else {
                    int size = rows.size();
                    returnVal += (size +(sectionInfo.sectionInfo != null ? 1 : 0));
                }
            }

            // Every path after the loop returns -1; getRowCount is still called and refreshes
            // cachedRowCount as a side effect.
            if (returnVal >= getRowCount()) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Swaps two rows with specified {@code aSegIndex1} and {@code aSegIndex2}.
     *
     * @param aSegIndex1 indexes of first row
     * @param aSegIndex2 indexes of second row
     */
    public void swapRows(int[] aSegIndex1, int[] aSegIndex2) {
        NodeInfoHolder node1 = getRowInfo(aSegIndex1[0], aSegIndex1[1]);
        NodeInfoHolder node2 = getRowInfo(aSegIndex2[0], aSegIndex2[1]);

        // Swap only if both points are in the same section.
        if (aSegIndex1[0] == aSegIndex2[0] && aSegIndex1[1] > -1 && aSegIndex2[1] > -1) {
            placeRow(sections.get(aSegIndex1[0]).points, aSegIndex1[1], node2, true, -1);
            placeRow(sections.get(aSegIndex2[0]).points, aSegIndex2[1], node1, true, -1);
        } else {
            // Otherwise node1 moves instead of swapping: when the sections match (a header row was
            // given) it is appended to the end of the previous section, and when they differ it is
            // put at the start of the target section. Index arrays are modified in place.
            if (node1 == null) {
                return;
            }
            int swapRowItemInDiffSections;
            if (aSegIndex1[0] == aSegIndex2[0]) {
                // Section 0 has no previous section to move into, so nothing changes.
                if (aSegIndex2[0] == 0) {
                    return;
                }
                aSegIndex2[0] = (aSegIndex2[0] - 1);
                swapRowItemInDiffSections = 0;

            } else {
                swapRowItemInDiffSections = 1;
            }
            removeRowAt(sections.get(aSegIndex1[0]).points, aSegIndex1[1]);
            placeRow(sections.get(aSegIndex2[0]).points, aSegIndex2[1], node1, false, swapRowItemInDiffSections);

        }


    }

    private NodeInfoHolder getRowInfo(int aSectionIndex, int aRowIndex) {
        NodeInfoHolder rowInfo = null;
        // A header row index (-1) returns null, and the move path then changes nothing.
        if (aSectionIndex >= 0 && aRowIndex >= 0) {
            SectionBuffer sectionData = sections.get(aSectionIndex);
            Vector<NodeInfoHolder> rows = sectionData.points;
            if (rows != null && rows.size() > 0) {
                rowInfo = sectionData.points.get(aRowIndex);

            }
        }
        return rowInfo;
    }
    
    /**
     * Mode -1 combined with isSameSection false adds nothing.
     */
    private void placeRow(Vector<NodeInfoHolder> sectionRows, int index, NodeInfoHolder rowInfo, boolean isSameSection, int aSwapRowItemInDiffSections) {
        if (isSameSection) {
            removeRowAt(sectionRows, index);
            insertRowAt(sectionRows, index, rowInfo);
        } else {
            if (aSwapRowItemInDiffSections == 0) {
                sectionRows.add(sectionRows.size(), rowInfo);
            } else if (aSwapRowItemInDiffSections == 1) {
                sectionRows.add(0, rowInfo);
            }
        }

    }

    private void removeRowAt(Vector<NodeInfoHolder> sectionRows, int removeIndex) {
        if (removeIndex >= 0 && removeIndex <= sectionRows.size() - 1) {
            sectionRows.remove(removeIndex);
        }
    }

    private void insertRowAt(Vector<NodeInfoHolder> sectionRows, int addIndex, NodeInfoHolder rowInfo) {
        if (addIndex >= 0 && addIndex <= sectionRows.size()) {
            sectionRows.add(addIndex, rowInfo);
        } else {
            sectionRows.add(rowInfo);
        }
    }

}
