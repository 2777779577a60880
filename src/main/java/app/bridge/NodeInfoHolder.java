/*
 * Holds a single SegmentNode reference given at construction.
 */
package app.bridge;

class NodeInfoHolder {
    SegmentNode nodeInfo;
    NodeInfoHolder(SegmentNode aRowNodeInfo)
    {
        this.nodeInfo = aRowNodeInfo;
    }

}
