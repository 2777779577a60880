/*
 * Maps between (section, row) pairs and flat list positions for a sectioned list whose sections
 * hold row holders and optional header and footer nodes. When showHeadersFooters is set, each
 * present header and footer takes a position of its own before and after its section's rows;
 * otherwise only rows are counted. Lookups walk the sections in order, subtracting each section's
 * size from the position, and view types are resolved through the node found that way. moveRow
 * edits the row vectors in place, so positions computed earlier can go stale after a move.
 */
package app.bridge;

import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class SegmentModel {
  private static final Boolean TRUE = Boolean.valueOf(true);
  private static final Boolean FALSE = Boolean.valueOf(false);

  /**
   * Updated only by getRowCount; getItemCount computes the same total without storing it.
   */
  int totalRowCount = 0;
  public boolean showHeadersFooters = false;
  public boolean collapsible = false;
  public boolean reorderable = false;
  public int selectedSection = -1;
  public int selectedRow = -1;
  public SegmentNode2 selectedNode = null;
  public LuaTable dataTable = null;
  public LuaTable configTable = null;
  public int rowSpacing = 0;
  public int columnSpacing = 0;
  public com.solvavo.api.ui.KonySkin sectionTemplate;
  public com.solvavo.api.ui.KonySkin rowTemplate;
  public com.solvavo.api.ui.KonySkin headerTemplate;
  public com.solvavo.api.ui.KonySkin footerTemplate;
  /**
   * Value 1 makes applySizing stretch the widget to full width and 2 to full height; other values
   * leave sizing unchanged.
   */
  public int layoutMode = 1;
  public int columnCount = 1;

  private Vector<SectionData> sections;
  /**
   * Entries are read back as SegmentNode2 by getNodeForViewType, keyed by view type, with
   * insertion order kept by LinkedHashMap.
   */
  public LinkedHashMap<Integer, Object> viewTypeCache;

  public SegmentModel(Vector<SectionData> segData) {
    // The vector is stored, not copied, so moveRow changes the caller's section data too.
    sections = segData;
    viewTypeCache = new LinkedHashMap<Integer, Object>();
  }

  public void applySizing(com.solvavo.api.ui.LuaContainer mainWidget) {
    if (layoutMode == 1)
      mainWidget.setTable("width", "100%");
    else if (layoutMode == 2)
      mainWidget.setTable("height", "100%");
  }

  private int countHeaders() {
    int hdrCnt = 0;

    int icnt = sections.size();
    for (int j = 0; j < icnt; j++) {
      SectionData secData = sections.get(j);
      if (secData.header != null) {
        hdrCnt++;
      }
    }

    return hdrCnt;
  }

  private int countFooters() {
    int ftrCnt = 0;

    int icnt = sections.size();
    for (int j = 0; j < icnt; j++) {
      SectionData secData = sections.get(j);
      if (secData.footer != null) {
        ftrCnt++;
      }
    }

    return ftrCnt;
  }

  /**
   * Example: two sections of 3 rows, one of them with a header, give 6 without headers shown and 7
   * with them.
   */
  public int getRowCount() {
    int rowcount = 0;

    int icnt = sections.size();
    for (int j = 0; j < icnt; j++) {
      SectionData secData = sections.get(j);
      rowcount += secData.rows.size();
    }

    if (this.showHeadersFooters) {
      rowcount += countHeaders();
      rowcount += countFooters();
    }

    totalRowCount = rowcount;
    return rowcount;
  }

  public int computeAbsoluteIndex(int aSectionIndex, int aRowIndex) {
    // Yields -1 when the section index is out of range or the section list is empty.
    int iReturnVal = toAbsoluteIndex(aSectionIndex, aRowIndex);
    if (iReturnVal != -1) {
      int hdrCnt = 0;
      iReturnVal = hdrCnt + iReturnVal;
    }
    return iReturnVal;
  }

  /**
   * Counts headers and footers of earlier sections only when showHeadersFooters is set. With them
   * shown and sections with 2 rows, header and footer each: (1, 0) gives 2+2 for section 0, plus 1
   * for the header, so 5. A
   * row index of -1 gives the header's position, or -1 without a header.
   */
  private int toAbsoluteIndex(int aSectionIndex, int aRowIndex) {
    int cnt = sections.size();
    int i1 = 0;
    int result = -1;
    int abs = 0;

    if (cnt <= 0)
      return -1;

    if (aSectionIndex < 0 || aSectionIndex >= sections.size())
      return -1;

    SectionData sec = null;

    for (i1 = 0; i1 < cnt; i1++) {
      sec = sections.get(i1);
      int rowcnt = sec.rows.size();

      if (i1 != aSectionIndex) {
        abs += rowcnt;
        if (showHeadersFooters && sec.header != null)
          abs++;
        if (showHeadersFooters && sec.footer != null)
          abs++;
        continue;
      }

      // A row index at or past the section's row count adds nothing for this section, so the
      // result is the section's start offset.
      if (aRowIndex != -1 && aRowIndex < rowcnt) {
        abs += aRowIndex;
        if (showHeadersFooters && sec.header != null)
          abs++;
      } else if (aRowIndex == -1) {
        // The header position is the section's start offset, returned whether or not headers are
        // shown.
        if (sec.header != null)
          return abs;
        return -1;
      }

      break;
    }

    return abs >= 0 ? abs : result;
  }

  /**
   * Same total as getRowCount, but totalRowCount is left as it was.
   */
  public int getItemCount() {
    int rowcount = 0;

    int icnt = sections.size();
    for (int j = 0; j < icnt; j++) {
      SectionData secData = sections.get(j);
      rowcount += secData.rows.size();
    }

    if (this.showHeadersFooters) {
      rowcount += countHeaders();
      rowcount += countFooters();
    }

    return rowcount;
  }

  private SegmentNode2 resolveNode(int aPosition) {
    SegmentNode2 node;
    if (showHeadersFooters)
      node = findNodeInSections(aPosition);
    else
      node = findNodeInRows(aPosition);

    return node;
  }

  public SegmentNode2 getNodeAt(int position) {
    if (position < 0)
      return null;

    int hdrCnt = 0;
    // Positions at or beyond this count give null.
    int segDataRowsCnt = getItemCount();

    SegmentNode2 node = null;
    if (position < hdrCnt) {
      SegmentNode2 hdr = sections.get(position).header;
      node = hdr;
    } else if (position < (hdrCnt + segDataRowsCnt)) {
      node = resolveNode(position - hdrCnt);
    }

    return node;
  }

  public SegmentNode2 getNodeForViewType(int aViewType) {
    return (SegmentNode2) viewTypeCache.get(aViewType);
  }

  public int getViewType(int position) {
    int hdrCnt = 0;
    int segDataRowsCnt = getItemCount();

    if (position < hdrCnt) {
      SegmentNode2 hdr = sections.get(position).header;
      return hdr.viewType;
    }

    if (position < (hdrCnt + segDataRowsCnt)) {
      SegmentNode2 node = resolveNode(position - hdrCnt);
      // Positions past the end and positions without a node give view type 0.
      return node != null ? node.viewType : 0;
    }

    return 0;
  }

  /**
   * Example: sections of 2 and 3 rows, position 3 skips the first 2 rows and returns row 1 of
   * section 1.
   */
  private SegmentNode2 findNodeInRows(int position) {
    int seekpos = position;
    SectionData sec = null;

    int cnt = sections.size();

    Vector<RowNodeHolder> rows = null;
    for (int j = 0; j < cnt; j++) {
      sec = sections.get(j);
      rows = sec.rows;
      if (seekpos < rows.size()) {
        return rows.get(seekpos).node;
      }

      seekpos -= rows.size();
    }

    return null;
  }

  /**
   * Example: a section with header, 2 rows and footer spans 4 positions; 0 is the header, 3 the
   * footer, and 1 and 2 map to rows 0 and 1 after the header is subtracted.
   */
  private SegmentNode2 findNodeInSections(int position) {
    int seekpos = position;

    int cnt = sections.size();
    SectionData sec;
    Vector<RowNodeHolder> rows;
    for (int j = 0; j < cnt; j++) {
      sec = sections.get(j);
      rows = sec.rows;
      int secRowsCnt = rows.size();
      secRowsCnt += (sec.header != null) ? 1 : 0;
      secRowsCnt += (sec.footer != null) ? 1 : 0;

      if (seekpos < secRowsCnt) {
        if (seekpos == 0 && sec.header != null)
          return sec.header;

        if (seekpos == (secRowsCnt - 1) && sec.footer != null)
          return sec.footer;

        seekpos -= (sec.header != null) ? 1 : 0;
        return rows.get(seekpos).node;
      }

      seekpos -= secRowsCnt;
    }

    return null;
  }

  /**
   * Walks rows only, ignoring headers and footers, advancing the section index with each section
   * passed.
   */
  public int[] getSectionAndRow(int aAbsRowIndex) {
    if (aAbsRowIndex < 0)
      return null;
    int actualIndex = aAbsRowIndex;
    boolean bIsValidIndex = false;
    SectionData sectionInfo;
    int noOfRowsInSection;
    int sectionIndex = 0;
    int lastSectionIndex = sections.size() - 1;
    for (Iterator<SectionData> it = sections.iterator(); it.hasNext();) {
      sectionInfo = it.next();

      noOfRowsInSection = sectionInfo.rows.size();
      if (actualIndex < noOfRowsInSection) {
        bIsValidIndex = true;
        break;
      } else {
        actualIndex -= noOfRowsInSection;
        // Landing exactly at the end of the last section stops the loop, and the index is still
        // reported invalid. Example: sections of 2 and 3 rows, index 4 gives section 1, row 2.
        if (actualIndex == 0 && sectionIndex == lastSectionIndex)
          break;

        sectionIndex++;
      }
    }

    if (bIsValidIndex)
      return new int[] { sectionIndex, actualIndex };
    return null;
  }

  public int[] getSectionAndRowIndex(int aAbsIndex) {
    if (sections == null || sections.isEmpty())
      return null;

    int hdrCnt = 0;
    int seekpos = aAbsIndex - hdrCnt;

    if (seekpos < 0)
      return null;

    // Without headers and footers only rows are counted.
    if (!this.showHeadersFooters) {
      for (int j = 0; j < sections.size(); j++) {
        SectionData sectionInfo = sections.get(j);
        Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        int secRowsCnt = rows.size();
        if (seekpos < secRowsCnt)
          return new int[] { j, seekpos };
        seekpos -= secRowsCnt;
      }
      return null;
    }

    SectionData sectionInfo;
    Vector<RowInfo> rows;
    int secRowsCnt;
    int cnt = sections.size();
    for (int j = 0; j < cnt; j++) {
      sectionInfo = sections.get(j);
      rows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
      secRowsCnt = rows.size();
      secRowsCnt += (sectionInfo.header != null) ? 1 : 0;
      secRowsCnt += (sectionInfo.footer != null) ? 1 : 0;
      // With a header, position 0 of a section maps to row -1 and the rest shift down by one. A
      // footer position yields a row index equal to the section's row count, e.g. 2 for a section
      // with 2 rows.
      if (seekpos < secRowsCnt) {
        if (sectionInfo.header == null)
          return new int[] { j, seekpos };

        if (seekpos == 0)
          return new int[] { j, -1 };
        return new int[] { j, seekpos - 1 };
      }

      seekpos -= secRowsCnt;
    }

    return null;
  }

  /**
   * Footers are counted with their section. Returns the absolute position of the header of the section
   * containing position; past the end, the total of all sections.
   */
  public int getSectionHeaderPosition(int position) {
    int seekpos = position;

    int cnt = sections.size();
    if (cnt <= 0)
      return -1;

    int hdrIndex = 0;

    SectionData sec;
    Vector<RowInfo> rows;
    int secRowsCnt;
    for (int j = 0; j < cnt; j++) {
      sec = sections.get(j);
      rows = (Vector<RowInfo>) (Vector) sec.rows;
      secRowsCnt = rows.size();
      secRowsCnt += (sec.header != null) ? 1 : 0;
      secRowsCnt += (sec.footer != null) ? 1 : 0;

      if (seekpos < secRowsCnt) {
        return hdrIndex;
      }

      seekpos -= secRowsCnt;
      // hdrIndex ends each step at the next section's first position, so sections spanning 4 and 3
      // positions map position 5 to 4.
      hdrIndex += secRowsCnt;
    }

    return hdrIndex;
  }

  public int indexOfNode(SegmentNode2 aNode) {
    if (aNode == null)
      return -1;

    return indexOfNodeInMode(aNode);
  }

  private int indexOfNodeInMode(SegmentNode2 aNode) {
    int nodeIndex = 0;
    if (this.showHeadersFooters) {
      nodeIndex = indexOfNodeInSections(aNode);
    } else {
      nodeIndex = indexOfNodeInFirstSection(aNode);
    }

    return nodeIndex;
  }

  /**
   * Matches by identity rather than equals and returns the first match.
   */
  public int indexOfNodeInRows(Vector<RowNodeHolder> rows, SegmentNode2 aNode) {
    if (aNode == null) {
      return -1;
    }

    RowNodeHolder rowInfo = null;
    int nodeIndex = -1;
    int cnt = rows.size();
    for (int i = 0; i < cnt; i++) {
      rowInfo = rows.get(i);
      if (rowInfo.node == aNode) {
        nodeIndex = i;
        break;
      }
    }

    return nodeIndex;
  }

  /**
   * Returns -1 if sections is empty.
   */
  private int indexOfNodeInFirstSection(SegmentNode2 aNode) {
    Vector<RowInfo> rows;
    int returnVal = 0;

    if (this.sections != null) {
      int offset = 0;
      // Every section is searched, adding the row counts of earlier sections. Example: sections of
      // 2 and 3 rows with the node at row 1 of section 1 give 3.
      for (int i = 0; i < sections.size(); i++) {
        SectionData sectionInfo = sections.get(i);

        rows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        returnVal = indexOfNodeInRows((Vector)rows, aNode);
        if (returnVal != -1)
          return offset + returnVal;
        offset += rows.size();
      }
    }

    return -1;
  }

  private int indexOfNodeInSections(SegmentNode2 aNode) {
    SegmentNode2 hdr;
    Vector<RowInfo> rows;
    int returnVal = 0;

    if (this.sections != null) {
      int cnt = sections.size();
      for (int j = 0; j < cnt; j++) {
        SectionData sectionInfo = sections.get(j);
        hdr = sectionInfo.header;
        if (hdr == aNode) {
          // For a header match the accumulated offset is returned; footers are counted in that
          // offset.
          return (j == 0 ? 0 : returnVal);
        }

        rows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        int rowPos = indexOfNodeInRows((Vector)rows, aNode);
        if (rowPos != -1) {
          // The row's position skips its own header. Example: after a section of header, 2 rows
          // and footer (4 positions), row 0 of a section with a header gives 4 + 1 + 0 = 5.
          return returnVal + ((sectionInfo.header != null) ? 1 : 0) + rowPos;
        }

        returnVal += rows.size();
        returnVal += (sectionInfo.header != null) ? 1 : 0;
        returnVal += (sectionInfo.footer != null) ? 1 : 0;
      }

      if (returnVal >= getRowCount())
        return -1;
    }

    return -1;
  }

  public void moveRow(int[] fromSegIndex, int[] toSegIndex) {
    int swapRowItemInDiffSections = -1;

    RowNodeHolder fromNode = getRowInfo(fromSegIndex[0], fromSegIndex[1]);
    RowNodeHolder toNode = getRowInfo(toSegIndex[0], toSegIndex[1]);

    // Both rows in the same section with non-negative indexes swap places, each removed and
    // reinserted at the other's index.
    if (fromSegIndex[0] == toSegIndex[0] && fromSegIndex[1] > -1 && toSegIndex[1] > -1) {
      insertRow(sections.get(fromSegIndex[0]).rows, fromSegIndex[1], toNode, true, swapRowItemInDiffSections);
      insertRow(sections.get(toSegIndex[0]).rows, toSegIndex[1], fromNode, true, swapRowItemInDiffSections);
    } else {
      // Same section with a negative row index moves the row to the end of the previous section,
      // and nothing moves in section 0. Across sections the row goes to the start of the target
      // section. In both cases toSegIndex[1] is not used.
      if (fromSegIndex[0] == toSegIndex[0]) {
        if (toSegIndex[0] == 0)
          return;

        // This writes into the caller's toSegIndex array.
        toSegIndex[0] = toSegIndex[0] - 1;
        swapRowItemInDiffSections = 0;
      } else {
        swapRowItemInDiffSections = 1;
      }

      removeRowAt(sections.get(fromSegIndex[0]).rows, fromSegIndex[1]);
      insertRow(sections.get(toSegIndex[0]).rows, toSegIndex[1], fromNode, false, swapRowItemInDiffSections);
    }
  }

  /**
   * Negative indexes and empty sections give null, while a row index past the end makes Vector.get
   * throw.
   */
  private RowNodeHolder getRowInfo(int sectionIndex, int rowIndex) {
    if (sectionIndex < 0 || rowIndex < 0) {
      return null;
    }

    RowNodeHolder rowInfo = null;
    SectionData sectionData = sections.get(sectionIndex);
    Vector<RowNodeHolder> rows = sectionData.rows;
    if (rows != null && rows.size() > 0) {
      rowInfo = sectionData.rows.get(rowIndex);
    }

    return rowInfo;
  }

  /**
   * For the same section it replaces the row at rowIndex. Otherwise rowIndex is ignored, and mode
   * 0 appends while mode 1 prepends.
   */
  private void insertRow(Vector<RowNodeHolder> sectionRows, int rowIndex, RowNodeHolder rowInfo, boolean isSameSection,
      int aSwapRowItemInDiffSections) {
    if (isSameSection) {
      removeRowAt(sectionRows, rowIndex);
      insertRowAt(sectionRows, rowIndex, rowInfo);
    } else {
      if (aSwapRowItemInDiffSections == 0) {
        sectionRows.add(sectionRows.size(), rowInfo);
      } else if (aSwapRowItemInDiffSections == 1) {
        sectionRows.add(0, rowInfo);
      }
    }
  }

  private void removeRowAt(Vector<RowNodeHolder> sectionRows, int removeIndex) {
    // Out-of-range indexes, including -1, leave the rows unchanged.
    if (removeIndex < 0 || removeIndex > sectionRows.size() - 1)
      return;

    sectionRows.remove(removeIndex);
  }

  private void insertRowAt(Vector<RowNodeHolder> sectionRows, int addIndex, RowNodeHolder rowInfo) {
    // Out-of-range indexes append to the end rather than fail.
    if (addIndex < 0 || addIndex > sectionRows.size()) {
      sectionRows.add(rowInfo);
      return;
    }

    sectionRows.add(addIndex, rowInfo);
  }
}
