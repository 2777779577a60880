/*
 * When the camera animation started by CameraMoveTask finishes, a tap at the task's latitude and
 * longitude is sent to the map view. If the animation is cancelled, no tap is sent. In both cases
 * WidgetAutomation.lock is notified, so a thread waiting on it can resume.
 */
package app.bridge;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class CameraCallback implements GoogleMap.CancelableCallback {
    final CameraMoveTask outer;
    final com.solvavo.api.ui.KonyMapView konyMap;

    CameraCallback(CameraMoveTask task, com.solvavo.api.ui.KonyMapView map) {
        outer = task;
        konyMap = map;
    }

    @Override
    public void onFinish() {
        synchronized (WidgetAutomation.lock) {
            this.konyMap.onMapClick(new LatLng(outer.lat, outer.lng));
            WidgetAutomation.lock.notify();
        }
    }

    @Override
    public void onCancel() {
        synchronized (WidgetAutomation.lock) {
            WidgetAutomation.lock.notify();
        }
    }
}
