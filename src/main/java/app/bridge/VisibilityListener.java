/*
 * Listener told when something is shown and when it is hidden.
 */
package app.bridge;

public interface VisibilityListener {
	public void onShow();

	public void onHide();
}
