package app.bridge;

/**
 * Receives the clicked item of the options menu (the item type is named LocationEvent here).
 */
public interface MenuItemListener {
    void onResult(LocationEvent locationevent);
}
