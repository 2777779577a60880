package segment;

/**
 * Told by a segment view when one of its rows is clicked: the row's position and whether it is
 * selected (checked) after the click.
 */
public interface ClickHandler {
    void onClick(int position, boolean isSelected);
}
