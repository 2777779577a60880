/*
 * Runs on a thread that holds WidgetAutomation.lock. It checks that the target widget is a map,
 * then starts an animated camera move to the task's coordinates. The CameraCallback it passes
 * sends the tap and does the final notify once the animation ends.
 */
package app.bridge;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

class CameraMoveTask implements Runnable {
    final LuaWidget luaWidget;
    final float lat;
    final float lng;

    CameraMoveTask(LuaWidget widget, float theLat, float theLng) {
        luaWidget = widget;
        lat = theLat;
        lng = theLng;
    }

    @Override
    public void run() {
        synchronized (WidgetAutomation.lock) {
            // intern() lets the reference comparison with the literal "Map" act as an equality
            // test. The notify comes before the throw because no animation callback will run to
            // wake the waiting thread.
            if (this.luaWidget == null || this.luaWidget.getType().intern() != "Map") {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            } else {
                final com.solvavo.api.ui.KonyMapView map = (com.solvavo.api.ui.KonyMapView) this.luaWidget.getViewForAutomation();
                map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(this.lat, this.lng)), new CameraCallback(this, map));
            }
        }
    }
}
