/*
 * Callback for an item picked by its position, or for dismissal.
 */
package app.bridge;

public interface ItemListener {
    void onItemSelected(int position);

    void onDismiss();
}
