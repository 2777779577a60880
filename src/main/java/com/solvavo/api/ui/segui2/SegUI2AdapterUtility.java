/*
 * Maps positions in a flat adapter node list, where section header nodes sit among row nodes, to
 * and from section/row coordinates. The constructor stores the caller's node list, section info
 * list and LuaSegUI2 by reference, so every lookup sees later changes the caller makes to those
 * lists. When there is exactly one section, the methods skip the node walk: they return the row
 * itself, or the row plus one if the segUI's bIsSegUIHasSections flag is set. Lookups that are out
 * of range return -1, or null where the method returns an array.
 */
package com.solvavo.api.ui.segui2;

import java.util.ArrayList;
import java.util.Vector;

public class SegUI2AdapterUtility {
    public boolean a11yEnableTableStructure;
    public boolean enableCloneControllerForRowTemplates;
    public Vector<LuaAdapterSegUI.AdapterNode> mNodeList;
    public Vector<LuaSegUI2.SectionInfo> mSectionInfoList;
    private LuaSegUI2 segUI;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
    }

    public SegUI2AdapterUtility(Vector<LuaAdapterSegUI.AdapterNode> nodeList, Vector<LuaSegUI2.SectionInfo> sectionInfoList, LuaSegUI2 segui) {
        this.enableCloneControllerForRowTemplates = false;
        this.a11yEnableTableStructure = false;
        this.mNodeList = nodeList;
        this.mSectionInfoList = sectionInfoList;
        this.segUI = segui;
    }

    /**
     * Finds the node index for i by starting past the header nodes that come before i's section,
     * then skipping headers (rowIndex -1). With nodes [H0,r0,r1,H1,r0], i=2 gives section 0 and
     * nodeIndex 3. That node is H1 in section 1, so nodeIndex moves on to 4, which is a row, and 4
     * is returned.
     */
    public int getAbsoluteRowIndex(int i) {
        int size = this.mNodeList.size();
        if (this.mSectionInfoList.isEmpty() || i >= size) {
            return -1;
        }
        if (this.mSectionInfoList.size() == 1) {
            return this.segUI.bIsSegUIHasSections ? i + 1 : i;
        }
        LuaAdapterSegUI.AdapterNode node = this.mNodeList.get(i);
        // This adds one slot for each header up to and including i's own section.
        int nodeIndex = i + (node.sectionIndex + 1);
        if (nodeIndex < size) {
            LuaAdapterSegUI.AdapterNode nextNode = this.mNodeList.get(nodeIndex);
            if (nextNode.sectionIndex == node.sectionIndex) {
                // header nodes carry a row index of -1 and are skipped
                if (nextNode.rowIndex == -1) {
                    nodeIndex++;
                    if (nodeIndex >= size) {
                        return -1;
                    }
                    while (this.mNodeList.get(nodeIndex).rowIndex == -1) {
                        nodeIndex++;
                        if (nodeIndex >= size) {
                            return -1;
                        }
                    }
                }
            } else {
                // The node has crossed into a later section, so the gap between the two section
                // indices is added to jump past the extra header nodes.
                nodeIndex += Math.abs(nextNode.sectionIndex - node.sectionIndex);
                if (nodeIndex >= size) {
                    return -1;
                }
                while (this.mNodeList.get(nodeIndex).rowIndex == -1) {
                    nodeIndex++;
                    if (nodeIndex >= size) {
                        return -1;
                    }
                }
            }
        }
        return nodeIndex;
    }

    /**
     * Maps sectionIndex, rowIndex to its mNodeList index: the section's header index plus one plus
     * the row.
     */
    public int getAbsoluteRowIndex(int sectionIndex, int rowIndex) {
        if (this.mSectionInfoList.isEmpty()) {
            return -1;
        }
        int size = this.mSectionInfoList.size();
        if (size == 1) {
            return this.segUI.bIsSegUIHasSections ? rowIndex + 1 : rowIndex;
        } else if (sectionIndex < 0 || sectionIndex >= size || rowIndex < 0) {
            return -1;
        } else {
            // Each entry must be an AdapterSectionInfo, or the cast throws ClassCastException.
            LuaAdapterSegUI.AdapterSectionInfo section = (LuaAdapterSegUI.AdapterSectionInfo) this.mSectionInfoList.get(sectionIndex);
            if (rowIndex >= section.rowInfoList.size()) {
                return -1;
            }
            // For example, a header at flatPosition 3 and row 1 give 5.
            return section.headerNode.flatPosition + 1 + rowIndex;
        }
    }

    /**
     * Adds the offset of section sectionIndex's first row to each relative row; null on empty
     * input or a bad section.
     */
    public int[] getAbsoluteRowIndices(int sectionIndex, ArrayList<Integer> relativeRows) {
        // A section index equal to the list size counts as out of range, just like a negative one.
        if (this.mSectionInfoList.isEmpty() || relativeRows.isEmpty() || sectionIndex >= this.mSectionInfoList.size() || sectionIndex < 0) {
            return null;
        }
        int size = relativeRows.size();
        int[] absoluteRows = new int[size];
        // This is the offset of the section's first row among rows only. With the section 1 header
        // at flatPosition 3, the offset is 3+0-1=2, so relative rows [0,2] become [2,4].
        int absoluteSegUIRowIndex = getAbsoluteSegUIRowIndex(sectionIndex, 0);
        for (int i = 0; i < size; i++) {
            absoluteRows[i] = relativeRows.get(i).intValue() + absoluteSegUIRowIndex;
        }
        return absoluteRows;
    }

    /**
     * Returns the flatPosition stored on node i, or -1 when the list is null or empty or i is past
     * its end.
     */
    public int getAbsoluteSectionHeaderIndex(int i) {
        if (this.mNodeList == null) {
            return -1;
        }
        int size = this.mNodeList.size();
        if (size <= 0 || i >= size) {
            return -1;
        }
        return this.mNodeList.get(i).flatPosition;
    }

    /**
     * Gives the row's position counting rows only, with header nodes left out. Subtracting
     * sectionIndex removes one header for each earlier section. Unlike getAbsoluteRowIndex, the
     * single-section case returns rowIndex with no +1.
     */
    public int getAbsoluteSegUIRowIndex(int sectionIndex, int rowIndex) {
        if (this.mSectionInfoList.isEmpty()) {
            return -1;
        }
        int size = this.mSectionInfoList.size();
        if (size == 1) {
            return rowIndex;
        }
        if (sectionIndex < 0 || sectionIndex >= size || rowIndex < 0) {
            return -1;
        }
        LuaAdapterSegUI.AdapterSectionInfo section = (LuaAdapterSegUI.AdapterSectionInfo) this.mSectionInfoList.get(sectionIndex);
        if (rowIndex >= section.rowInfoList.size()) {
            return -1;
        }
        return section.headerNode.flatPosition + rowIndex - sectionIndex;
    }

    /**
     * Reuses sectionAndRow when given, else allocates two slots: [0] section index, [1] row index
     * within that section.
     */
    public int[] getRowIndexRelativeToSection(int position, int[] sectionAndRow) {
        // The position is first resolved to a node through the header-skipping walk. Whatever that
        // node stores is what gets copied out.
        int absoluteRowIndex = getAbsoluteRowIndex(position);
        if (absoluteRowIndex == -1) {
            return null;
        }
        if (sectionAndRow == null) {
            sectionAndRow = new int[2];
        }
        LuaAdapterSegUI.AdapterNode node = this.mNodeList.get(absoluteRowIndex);
        sectionAndRow[0] = node.sectionIndex;
        sectionAndRow[1] = node.rowIndex;
        return sectionAndRow;
    }

    /**
     * Returns the sectionIndex stored on node i, using the same range checks as
     * getAbsoluteSectionHeaderIndex.
     */
    public int getSectionIndex(int i) {
        if (this.mNodeList == null) {
            return -1;
        }
        int size = this.mNodeList.size();
        if (size <= 0 || i >= size) {
            return -1;
        }
        return this.mNodeList.get(i).sectionIndex;
    }
}
