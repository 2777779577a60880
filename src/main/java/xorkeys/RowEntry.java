package xorkeys;

/**
 * A row slot of a segment section; rows are moved between sections by moving their entries.
 */
public class RowEntry {
    public RowNode node;

    public RowEntry(RowNode node) {
        this.node = node;
    }
}
