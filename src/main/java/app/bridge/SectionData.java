/*
 * Holds one section's header node, an optional footer node set later through setFooter, and the
 * row holders.
 */
package app.bridge;

import java.util.Vector;

public class SectionData {
	public SegmentNode2 header;
	
	public SegmentNode2 footer;
	public Vector<RowNodeHolder> rows;	
	public SectionData(){
		
	}

	public SectionData(SegmentNode2 aSectionInfoNode) {
		header = aSectionInfoNode;
	}

	public void setFooter(SegmentNode2 sectionFooterInfo) {
		footer = sectionFooterInfo;
		
		
	}
}
