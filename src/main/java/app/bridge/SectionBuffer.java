/*
 * Pairs a SegmentNode, set by the one-argument constructor, with a Vector of NodeInfoHolder
 * points.
 */
package app.bridge;

import java.util.Vector;

public class SectionBuffer {
    Vector<NodeInfoHolder> points;
    SegmentNode sectionInfo;
    SectionBuffer()
    {
        
    }
    
    SectionBuffer(SegmentNode sNode)
    {
        this.sectionInfo = sNode;
    }
}
