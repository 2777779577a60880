/*
 * Plain mutable record of an item index with its section and row indices, read and written
 * directly through public fields.
 */
package com.solvavo.api.ui.segui2;

public class SegUIItemHolder {
    public int itemIndex;
    public int rowIndex;
    public int sectionIndex;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
    }
}
