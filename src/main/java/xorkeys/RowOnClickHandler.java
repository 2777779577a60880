package xorkeys;

/**
 * Told by a segment view when one of its rows is clicked: the row's section and row index and
 * whether the row is selected after the click.
 */
public interface RowOnClickHandler {
    void onRowClicked(int sectionIndex, int rowIndex, boolean isSelected);
}
