package app.bridge;

/**
 * Notified when the watched element is shown or hidden.
 */
public interface StateListener2 {
	public void onShow();

	public void onHide();
}
