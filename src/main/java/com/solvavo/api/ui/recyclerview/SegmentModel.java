/*
 * Maps a flat list of adapter positions onto sectioned row data and back. Positions run through
 * the list headers, then the section data, then the footers. When mIsDataWithSections is set, each
 * section with a header takes one slot before its rows; otherwise only rows count. Counting
 * methods size that layout, lookup methods walk the sections subtracting each section's slot count
 * until the position falls inside one, and reverse lookups add the same counts back. The swap
 * method edits the section row vectors in place, so every later lookup sees the new layout.
 */
package com.solvavo.api.ui.recyclerview;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

import xorkeys.RowEntry;
import xorkeys.RowNode;

public class SegmentModel {
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
    }

    /**
     * Selection behaviour codes stored in mSelectionBehaviour and mPrevSelectionBehaviour; both
     * fields start at the default, 0.
     */
    public static final int SEGUI_DEFAULT_BEHAVIOUR = 0;
    public static final int SEGUI_MULTI_SELECT_BEHAVIOUR = 2;
    public static final int SEGUI_SINGLE_SELECT_BEHAVIOUR = 1;

    public static final Boolean CHECKED_STATE = true;
    public static final Boolean UNCHECKED_STATE = false;
    private final int stateNone = 0;
    private final int stateActive = 1;
    /**
     * Cached total, written each time getAdapterRowsCount runs, including when
     * getSectionIndexForNode fails to find a node.
     */
    public int adapterRowsCount = 0;


    public KonySkin mSectionheaderskin;
    public KonySkin mRowSkin;
    public KonySkin mPressedSkin;
    public KonySkin mAlternateSkin;
    public KonySkin mRowFocusSkin;
    public boolean mIsDataWithSections = false;
    public boolean mRetainSelection = false;
    public boolean bIsSegAutoGrow = false;
    public int mSelectedSectionIndex = -1;
    public int mSelectedRowIndex = -1;
    public RowNode prevSelectedNode = null;
    public int mSelectionBehaviour = SEGUI_DEFAULT_BEHAVIOUR;
    public int mPrevSelectionBehaviour = SEGUI_DEFAULT_BEHAVIOUR;
    public LuaTable mRowVisibleAnimationObj = null;
    public LuaTable mRowInVisibleAnimationObj = null;
    /**
     * List header and footer nodes placed before and after the section data; either may be null
     * until its setter runs, and the position methods treat null as empty.
     */
    private Vector<RowNode> headers;
    private Vector<RowNode> footers;

    public boolean enableCloneControllerForRowTemplates = false;
    public boolean a11yEnableTableStructure = false;

    /**
     * Maps a view type to an object; getNodeForItemViewType casts the value to RowNode, so only
     * RowNode values may be stored.
     */
    public LinkedHashMap<Integer, Object> mItemViewTypes;

    /**
     * Each section needs a non-null rows vector, since the counting loops call rows.size() without
     * a check.
     */
    private Vector<SectionData> sections;

    public SegmentModel(Vector<SectionData> sections) {
        this.sections = sections;
        this.mItemViewTypes = new LinkedHashMap<>();
    }

    /**
     * Counts sections with a non-null header; each adds one slot when mIsDataWithSections is set.
     */
    private int countSectionHeaders() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionData sectionData = sections.get(i);
            if (sectionData.header != null) {
                count++;
            }
        }

        return count;
    }


    /**
     * Example: one list header, sections A (header, 2 rows) and B (no header, 3 rows), one footer,
     * with sections on: 1 + 5 + 1 + 1 = 8, which is also stored in adapterRowsCount.
     */
    public int getAdapterRowsCount() {
        int count = 0;

        if (headers != null)
            count += headers.size();

        for (int i = 0; i < sections.size(); i++) {
            SectionData sectionData = sections.get(i);
            count += sectionData.rows.size();
        }

        if (footers != null) {
            count += footers.size();
        }

        if (mIsDataWithSections) {
            count += countSectionHeaders();
        }

        adapterRowsCount = count;
        return count;
    }

    /**
     * Same as getAdapterRowsCount without list headers and footers; getNodeAt and getNodeViewType
     * use it as the width of the middle band of positions.
     */
    public int getDataRowsCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionData sectionData = sections.get(i);
            count += sectionData.rows.size();
        }

        if (mIsDataWithSections) {
            count += countSectionHeaders();
        }

        return count;
    }


    /**
     * Takes a position relative to the section data and returns where its section starts, which is
     * the header slot when the section has one; header slots are counted whatever
     * mIsDataWithSections says. Example: A (header, 2 rows), B (header, 1 row); position 4 skips
     * A's 3 slots, leaving 1 < 2 in B, so 3 is returned. Past the end it returns the total slot
     * count; with no sections, -1.
     */
    public int getHdrPositionForPosition(int position) {
        int size = sections.size();
        if (size <= 0) {
            return -1;
        }
        int hdrIDX = 0;
        for (int i = 0; i < size; i++) {
            SectionData section = sections.get(i);
            int rowsCount = section.rows.size() + (section.header != null ? 1 : 0);
            if (position < rowsCount) {
                return hdrIDX;
            }

            position -= rowsCount;
            hdrIDX += rowsCount;
        }

        return hdrIDX;
    }

    /**
     * Looks up headers first, then section rows, then footers; row and footer results are offset
     * by the positions before them, as getNodeAt lays them out.
     */
    public int getAdaptorIndexFromNode(RowNode node) {
        if (node == null)
            return -1;
        int headersSize = headers != null ? headers.size() : 0;
        if (headers != null && headers.size() > 0) {
            int index = headers.indexOf(node);
            if (index != -1)
                return index;
        }

        int sectionRowsIdx = getIndexForNode(node);
        if (sectionRowsIdx != -1)
            return headersSize + sectionRowsIdx;

        if (footers != null && footers.size() > 0) {
            int index = footers.indexOf(node);
            if (index != -1)
                return headersSize + getDataRowsCount() + index;
        }

        // Reached only when every lookup failed, so this is -1.
        return sectionRowsIdx;
    }

    /**
     * Returns the node's position within the section data, counting header slots. A header match
     * gives the start of its section. A row match gives that start plus the row index, plus one if
     * the section has a header. Example: A (header, 2 rows), B (header, 3 rows); B's second row is
     * 3 + 1 + 1 = 5.
     */
    private int getSectionIndexForNode(RowNode node) {
        if (this.sections == null)
            return -1;
        int nodeIdx = 0;
        int sectionSize = this.sections.size();
        int sectionIdx = 0;
        for (int i = 0; i < sectionSize; i++) {
            SectionData section = this.sections.get(i);
            if (section.header == node)
                return (i == 0) ? 0 : sectionIdx;

            Vector<RowEntry> secRows = section.rows;
            int index = getNodeIndexFromSectionRows(secRows, node);
            if (index != -1) {
                nodeIdx = (section.header != null) ? index + 1 : index;
                nodeIdx += sectionIdx;
                return nodeIdx;
            }
            sectionIdx += secRows.size() + (section.header != null ? 1 : 0);
        }
        // Refreshes adapterRowsCount as a side effect before reporting not found.
        getAdapterRowsCount();
        return -1;
    }

    /**
     * Searches only the rows of section 0; used when mIsDataWithSections is off.
     */
    private int getIndexInFirstSection(RowNode node) {
        if (sections != null && !sections.isEmpty())
            return getNodeIndexFromSectionRows(sections.get(0).rows, node);

        return -1;
    }

    private int getIndexForNode(RowNode node) {
        return mIsDataWithSections ? getSectionIndexForNode(node) : getIndexInFirstSection(node);
    }

    /**
     * Walks the sections, subtracting each one's slot count (rows plus one for a header) until the
     * position falls inside. Within a section, slot 0 is the header if present and rows shift down
     * by one. Example: A (header, 2 rows), B (no header, 3 rows); position 4 leaves 1 in B, giving
     * B's row 1. Past the end, null.
     */
    private RowNode getSectionedNodeAt(int position) {
        int sectionSize = sections.size();
        int currentPositionLeft = position;

        for (int i = 0; i < sectionSize; i++) {
            SectionData sectionData = sections.get(i);
            Vector<RowEntry> rows = sectionData.rows;
            int actualSize = rows.size() + ((sectionData.header != null) ? 1 : 0);
            if (currentPositionLeft < actualSize) {
                if (currentPositionLeft == 0 && sectionData.header != null)
                    return sectionData.header;
                else
                    return rows.get(currentPositionLeft - ((sectionData.header != null) ? 1 : 0)).node;
            } else {
                currentPositionLeft -= actualSize;
            }
        }
        return null;
    }

    /**
     * Ignores headers and treats the rows of all sections as one concatenated list; null past the
     * end.
     */
    private RowNode getFlatNodeAt(int position) {
        int sectionSize = sections.size();
        for (int i = 0; i < sectionSize; i++) {
            Vector<RowEntry> rows = sections.get(i).rows;
            if (position < rows.size())
                return rows.get(position).node;
            else
                position -= rows.size();
        }
        return null;
    }

    private RowNode getNodeAtPosition(int position) {
        return mIsDataWithSections ? getSectionedNodeAt(position) : getFlatNodeAt(position);
    }

    public void setHeaders(Vector<RowNode> headers) {
        this.headers = headers;
    }

    public void setFooters(Vector<RowNode> footers) {
        this.footers = footers;
    }

    /**
     * Example: 2 list headers, 5 data slots, 1 footer: positions 0-1 are headers, 2-6 map to data
     * positions 0-4, and 7 is footer 0. Callers must keep position below getAdapterRowsCount(),
     * since the footer lookup has no upper bound check.
     */
    public RowNode getNodeAt(int position) {
        if (position < 0)
            return null;
        int headersSize = headers != null ? headers.size() : 0;
        int rowCount = getDataRowsCount();
        if (position < headersSize)
            return this.headers.get(position);
        else if (position < headersSize + rowCount)
            return getNodeAtPosition(position - headersSize);
        else if (footers != null && footers.size() > 0 && position >= headersSize + rowCount)
            return this.footers.get(position - (headersSize + rowCount));

        return null;
    }

    public RowNode getNodeForItemViewType(int viewType) {
        return (RowNode) mItemViewTypes.get(viewType);
    }

    /**
     * Uses the same three bands as getNodeAt; returns 0 when the data band yields no node or when
     * no band matches.
     */
    public int getNodeViewType(int position) {

        int viewType = 0;
        int headersSize = headers != null ? headers.size() : 0;
        int rowCount = getDataRowsCount();

        if (position < headersSize) {
            viewType = headers.get(position).viewType;
        } else if (position < (headersSize + rowCount)) {
            RowNode node = getNodeAtPosition(position - headersSize);
            viewType = node != null ? node.viewType : 0;
        } else if (footers != null && footers.size() > 0 && position >= (headersSize + rowCount)) {
            viewType = footers.get(position - (headersSize + rowCount)).viewType;
        }

        return viewType;
    }

    // Position of a section row within the section data, counting section headers; -1 if invalid.
    private int getSectionRowPosition(int sectionIdx, int rowIdx) {
        int sectionSize = sections.size();
        if (sectionSize > 0 && sectionIdx >= 0 && sectionIdx < sections.size()) {
            int position = 0;
            int i = 0;
            while (i < sectionSize) {
                SectionData section = sections.get(i);
                int rowsCount = section.rows.size();
                if (i != sectionIdx) {
                    position += rowsCount + (section.header != null ? 1 : 0);
                    i++;
                    continue;
                }
                // A rowIdx of -1 asks for the header slot, which exists only when the section has
                // a header; any other out-of-range row gives -1. Example: A (header, 2 rows), then
                // section 1 B (header), row 2: 3 + 2 + 1 = 6.
                if (rowIdx != -1 && rowIdx < rowsCount) {
                    position += rowIdx + (section.header != null ? 1 : 0);
                } else if (rowIdx == -1) {
                    return section.header != null ? position : -1;
                } else {
                    return -1;
                }
                break;
            }
            if (position < 0)
                return -1;
            return position;
        }
        return -1;
    }

    /**
     * Adds the list header count so the result is an adapter position; -1 passes through
     * unchanged.
     */
    public int getRowIndexAt(int sectionIdx, int rowIdx) {
        int position = getSectionRowPosition(sectionIdx, rowIdx);
        if (position != -1) {
            return (headers != null ? headers.size() : 0) + position;
        }
        return position;
    }

    /**
     * Returns null for a negative index or an empty or null rows vector. Otherwise sectionIdx and
     * rowIdx must be within range, since the vector lookups throw for indices past the end.
     */
    private RowEntry getRowNode(int sectionIdx, int rowIdx) {
        RowEntry rowEntry = null;

        if (sectionIdx >= 0 && rowIdx >= 0) {
            SectionData section = sections.get(sectionIdx);

            if (section.rows != null && section.rows.size() > 0)
                rowEntry = section.rows.get(rowIdx);
        }

        return rowEntry;
    }

    /**
     * Inverse of getRowIndexAt: strips list headers, then returns {section, row}, with row -1 for
     * a header slot; without sections only section 0 is mapped. Example: 1 list header, A (header,
     * 2 rows), B (no header, 3 rows); position 5 becomes 4, skips A's 3 slots, and returns {1, 1}.
     * Footer and out-of-range positions give null.
     */
    public int[] getSectionIndexRowIndexFromPosition(int listViewIndex) {
        if (sections == null || sections.isEmpty())
            return null;

        int index = listViewIndex;

        int headerCount = headers != null ? headers.size() : 0;
        index -= headerCount;

        if (index < 0)
            return null;

        if (!mIsDataWithSections) {
            if (index < sections.get(0).rows.size())
                return new int[]{0, index};
        } else {
            int sectionCount = sections.size();
            for (int i = 0; i < sectionCount; i++) {
                SectionData section = sections.get(i);
                int count = section.rows.size() + (section.header != null ? 1 : 0);

                if (index < count) {
                    if (section.header == null)
                        return new int[]{i, index};
                    else if (index == 0)
                        return new int[]{i, -1};
                    else
                        return new int[]{i, index - 1};
                } else {
                    index -= count;
                }
            }
        }

        return null;
    }

    /**
     * Compares by reference, not equals, so only the same RowNode instance matches; returns the
     * first match or -1.
     */
    public int getNodeIndexFromSectionRows(Vector<RowEntry> rows, RowNode nodeToSearch) {
        if (nodeToSearch == null)
            return -1;
        int nodeIndex = -1;
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            RowEntry rowEntry = rows.get(i);
            if (rowEntry.node == nodeToSearch) {
                nodeIndex = i;
                break;
            }
        }

        return nodeIndex;
    }

    /**
     * Maps a position that counts data rows only, with no header slots, to {section, row}. The
     * section number starts at -1 with sections on and at 0 otherwise, and rises by one on
     * entering each section that has a header. Example: A (header, 2 rows), B (header, 3 rows);
     * position 3 leaves 1 in B, giving {1, 1}. Positions past the last row give null.
     */
    public int[] getRowIndexRelativeToSegUI(int position) {
        if (position < 0)
            return null;

        int sectionIdx = mIsDataWithSections ? -1 : 0;
        int numberOfSections = (sections.size() - 1);

        boolean isValid = false;
        for (SectionData sectionObj : sections) {
            if (sectionObj.header != null)
                sectionIdx++;
            int numInSection = sectionObj.rows.size();
            if (position < numInSection) {
                isValid = true;
                break;
            }
            position = position - numInSection;
            if (position == 0 && sectionIdx == numberOfSections) {
                break;
            }
        }

        return isValid ? new int[]{sectionIdx, position} : null;
    }

    /**
     * An index outside 0..size appends instead of failing.
     */
    private void addRowEntryAt(Vector<RowEntry> rows, int index, RowEntry nodeToAdd) {
        if (index >= 0 && index <= rows.size())
            rows.add(index, nodeToAdd);
        else
            rows.add(nodeToAdd);
    }

    /**
     * Out-of-range indices are ignored.
     */
    private void removeNodeAt(Vector<RowEntry> rows, int index) {
        if (index >= 0 && index <= rows.size() - 1)
            rows.remove(index);
    }

    /**
     * Moves or exchanges row entries between positions given as {section, row} pairs, editing the
     * section row vectors in place. Both entries are read first because the first replacement
     * below overwrites the from slot.
     */
    public void swapRowItemFromIndexToToIndex(int[] fromIndex, int[] toIndex) {
        RowEntry nodeFromIndex = getRowNode(fromIndex[0], fromIndex[1]);
        RowEntry nodeToIndex = getRowNode(toIndex[0], toIndex[1]);

        boolean forceReplace = false;
        int newIndex = -1;

        // Two row indices in the same section: each slot is overwritten with the other's entry,
        // exchanging them.
        if (fromIndex[0] == toIndex[0] && fromIndex[1] > -1 && toIndex[1] > -1) {
            forceReplace = true;
            insertRowEntry(sections.get(fromIndex[0]).rows, fromIndex[1], nodeToIndex, forceReplace, newIndex);
            insertRowEntry(sections.get(toIndex[0]).rows, toIndex[1], nodeFromIndex, forceReplace, newIndex);
        } else {
            // Same section but a -1 row index on either side: the row moves to the end of the
            // previous section, and nothing happens in section 0. toIndex[0] is written back into
            // the caller's array.
            if (fromIndex[0] == toIndex[0]) {
                if (toIndex[0] == 0)
                    return;
                toIndex[0] = toIndex[0] - 1;
                newIndex = 0;
            } else {
                // Different sections: the row goes to the start of the target section.
                newIndex = 1;
            }

            removeNodeAt(sections.get(fromIndex[0]).rows, fromIndex[1]);
            insertRowEntry(sections.get(toIndex[0]).rows, toIndex[1], nodeFromIndex, forceReplace, newIndex);
        }
    }

    /**
     * With forceReplace, the entry at index is replaced by nodeToAdd. Otherwise index is unused
     * and positionSpan picks the end (0) or the start (1); any other value inserts nothing.
     */
    private void insertRowEntry(Vector<RowEntry> rows, int index, RowEntry nodeToAdd, boolean forceReplace, int positionSpan) {
        if (forceReplace) {
            removeNodeAt(rows, index);
            addRowEntryAt(rows, index, nodeToAdd);
        } else {
            int insertPosition;
            switch (positionSpan) {
                case 0:
                    insertPosition = rows.size();
                    break;
                case 1:
                    insertPosition = 0;
                    break;
                default:
                    return;
            }
            rows.add(insertPosition, nodeToAdd);
        }
    }

    public boolean hasAlternateSkin() {
        return mAlternateSkin != null;
    }


}
