/*
 * Builds a touch gesture detector for a chosen finger count around a GestureListener. cloneForBox
 * rebuilds an equivalent controller whose listener is cloned for another container widget, and
 * context listeners are registered on the held listener.
 */
package app.bridge;

import android.view.GestureDetector;

import com.solvavo.api.ui.ContainerWidget;

public class GestureController {
   
    public GestureDetector detector;
    public int fingerCount;
    public GestureListener listener;

    public GestureController (int noOfFingers,GestureListener listener) {
        this.fingerCount = noOfFingers;
        this.listener = listener;
        createDetector(listener);
    }

    private void createDetector(GestureListener listener) {
        // A count of exactly 1 uses the plain Android detector. Any other count, including 0 or a
        // negative one, goes to ExtendedGestureDetector with that count passed on.
        if (this.fingerCount == 1) {
            this.detector = new GestureDetector(listener);
        } else {
            this.detector = new ExtendedGestureDetector(listener);
            ((ExtendedGestureDetector) this.detector).setRequiredFingerCount(this.fingerCount);
        }
    }
    
    /**
     * The copy keeps the finger count but builds a new detector around the cloned listener, so the
     * two controllers never share a detector object.
     */
    public GestureController cloneForBox(ContainerWidget box) {
        GestureListener clonedGestureListener = listener.createClone(box);
        return new GestureController(fingerCount, clonedGestureListener);
    }
    
    public void setContextListener(GestureListener.ContextListener contextListener) {
        this.listener.registerContextListener(contextListener);
    }

    
}
