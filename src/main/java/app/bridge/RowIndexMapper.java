/*
 * Maps between (section, row) pairs, indexes in the segment UI and positions in the flat nodes
 * vector, where nodes whose rowIndex is -1 are not rows and get skipped. With one section only the
 * segment's hasHeader flag shifts an index, by one. Any unmappable input returns -1, or null from
 * segRowToNodeValues.
 */
package app.bridge;

import java.util.Vector;

/**
 * <b>Class to map indices across user view, list view and absolute
 * index</b>
 */
public class RowIndexMapper {
	public Vector<SegmentData.SegmentNode> nodes;
	public Vector<SegmentWidget.SegmentSectionHeader> sections;
	public boolean headerHidden = false;
	public boolean footerHidden = false;
	private SegmentWidget segmentedUI;

	public RowIndexMapper(final Vector<SegmentData.SegmentNode> aNodeList,
			final Vector<SegmentWidget.SegmentSectionHeader> aSectionInfoList, final SegmentWidget mSegui) {
		nodes = aNodeList;
		sections = aSectionInfoList;
		segmentedUI = mSegui;
	}

	/**
	 * With several sections the result is header position plus row minus section index: header at
	 * 7, section 2, row 1 gives 7 + 1 - 2 = 6.
	 */
	public int sectionRowToNodeIndex(final int sectionIndex, final int rowIndex) {
		// 0-based index
		if (sections.isEmpty())
			return -1;
		final int noOfSections = sections.size();
		if (noOfSections == 1)
			return rowIndex;
		if (sectionIndex < 0 || sectionIndex >= noOfSections || rowIndex < 0)
			return -1;
		// now we validate the rowIndex is less than the number of rows in that section
		final SegmentData.SegmentSectionInfo sectionInfo = (SegmentData.SegmentSectionInfo) sections.get(sectionIndex);
		final int rowcnt = sectionInfo.rows.size();
		if (rowIndex >= rowcnt)
			return -1;
		return (sectionInfo.header.position + rowIndex - sectionIndex);
	}

	/**
	 * Here the result is header position plus one plus row: header at 7 and row 1 give 9. With a
	 * single section and a header, row 3 gives 4.
	 */
	public int sectionRowToSegIndex(final int sectionIndex, final int rowIndex) {
		// 0-based index
		if (sections.isEmpty())
			return -1;
		final int noOfSections = sections.size();
		if (noOfSections == 1) {
			return (segmentedUI.hasHeader ? rowIndex + 1 : rowIndex);
		}
		if (sectionIndex < 0 || sectionIndex >= noOfSections || rowIndex < 0)
			return -1;
		// now we validate the rowIndex is less than the number of rows in that section
		SegmentData.SegmentSectionInfo sectionInfo = (SegmentData.SegmentSectionInfo) sections.get(sectionIndex);
		int rowcnt = sectionInfo.rows.size();
		if (rowIndex >= rowcnt)
			return -1;
		return (sectionInfo.header.position + 1 + rowIndex);
	}

	/**
	 * Reuses outValues when it is given, otherwise allocates two slots, and fills them with
	 * section then row of the mapped node.
	 */
	public int[] segRowToNodeValues(final int absSegUIRowIndex, int[] outValues) {
		final int absRowIndex = segRowToAbsIndex(absSegUIRowIndex);
		if (absRowIndex == -1)
			return null;
		if (outValues == null)
			outValues = new int[2];
		final SegmentData.SegmentNode absNode = nodes.get(absRowIndex);
		outValues[0] = absNode.sectionIndex;
		outValues[1] = absNode.rowIndex;
		return outValues;
	}

	/**
	 * Example: UI index 4 whose node is in section 1 gives 1 + 1 + 4 = 6. If node 6 lies in
	 * section 2, the difference of 1 moves it to 7. Then non-row nodes are skipped forward, and
	 * running past the end returns -1.
	 */
	public int segRowToAbsIndex(final int absSegUIRowIndex) {
		final int noOfNodes = nodes.size();
		if (sections.isEmpty() || absSegUIRowIndex >= noOfNodes)
			return -1;
		if (sections.size() == 1)
			return (segmentedUI.hasHeader ? absSegUIRowIndex + 1 : absSegUIRowIndex);
		final SegmentData.SegmentNode absSegUINode = nodes.get(absSegUIRowIndex);
		int absRowIndex = absSegUINode.sectionIndex + 1 + absSegUIRowIndex;
		if (absRowIndex >= noOfNodes)
			return -1;
		SegmentData.SegmentNode absNode = nodes.get(absRowIndex);
		if (absNode.sectionIndex != absSegUINode.sectionIndex)
			absRowIndex += (Math.abs(absNode.sectionIndex - absSegUINode.sectionIndex));
		absNode = nodes.get(absRowIndex);
		while (absNode.rowIndex == -1) { // skip nodes that are not rows
			absRowIndex++;
			if (absRowIndex >= noOfNodes)
				return -1;
			absNode = nodes.get(absRowIndex);
		}
		return absRowIndex;
	}

}
