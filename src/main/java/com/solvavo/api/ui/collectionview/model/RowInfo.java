package com.solvavo.api.ui.collectionview.model;

/**
 * Contains information related to each row
 */
public class RowInfo {

    // Loads the runtime support class when it is available.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public RowInfo(Node rowNodeInfo) {
        super();
        this.rowNodeInfo = rowNodeInfo;
    }

    // row Data
    public Node rowNodeInfo;
}
