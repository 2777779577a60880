/*
 * Callback interface that receives a new form height as an int.
 */
package app.bridge;

public interface FormHeightListener {
    void onFormHeightChanged(int height);
}
