package app.bridge;

/**
 * What a view reports a property change to (a web view its canGoForward/canGoBackward): the widget
 * model, through KonyWidgetStateChangeListener, which LuaWidget implements.
 */
public interface NavigationStateListener {
    void updateState(String propertyID, Object newVal);
}
