/*
 * Callback for a task's success, its progress as an integer, and its cancellation.
 */
package app.bridge;

public interface TaskCallback {

	public void onSuccess();

	public void onProgress(int i);

	public void onCancel();
}
