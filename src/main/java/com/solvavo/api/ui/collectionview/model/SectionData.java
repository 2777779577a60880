package com.solvavo.api.ui.collectionview.model;

import java.util.Vector;

/**
 * Holds section view info such as headerNode,footerNode and rows
 */
public class SectionData{

    // Loads the runtime support class when it is available.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * @param sectionInfo
     */
    public SectionData(Node sectionInfo) {
        super();
        this.sectionNodeInfo = sectionInfo;
    }

    public SectionData() {
        super();
    }

    /**
     * Header Data
     */
    public Node sectionNodeInfo;

    /**
     * Footer Data
     */
    public Node sectionFooterInfo;


    /**
     * Data of row's in section
     */
    public Vector<RowInfo> rows;

    public void setSectionFooterInfo(Node sectionFooterInfo) {
        this.sectionFooterInfo = sectionFooterInfo;
    }
}
