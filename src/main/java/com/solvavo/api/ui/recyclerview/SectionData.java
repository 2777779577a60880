/*
 * Holds one list section: an optional header node, null when the section has no header slot, and
 * the vector of row entries beneath it.
 */
package com.solvavo.api.ui.recyclerview;

import java.util.Vector;

import xorkeys.RowEntry;
import xorkeys.RowNode;

public class SectionData {
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.κϕκκκκκ");
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
    }

    public SectionData() {
    }

    public SectionData(RowNode rowNode) {
        this.header = rowNode;
    }

    public RowNode header;
    public Vector<RowEntry> rows;
}
