package com.solvavo.automation.actions;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

    // Guards the hand-off between the calling thread and the main thread; assigned in the static initializer
    private static final Object lock = new Object();

    public static void clickOnPinMap(final Object[] widgetTableVal, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetTableVal);
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || (luaWidget.getType().intern() != StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23272), (char) (XorKeyProviderA.getKey() ^ 0xaad33b7a), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab))))
                                 {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cb), (char) (XorKeyProviderC.getKey() ^ 0x3fb2329e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e5), (char) (0xb718d4ab ^ XorKeyProviderD.getKey())));
                            }
                            final KonyMapV2 mapView = (KonyMapV2) luaWidget.getViewForAutomation();
                            ArrayList<KonyMap.PinLocationData> pinLocations = mapView.getPinLocations();
                            int counter = 0;
                            for (counter = 0; counter < pinLocations.size(); counter++) {
                                final KonyMap.PinLocationData pinLocation = pinLocations.get(counter);
                                if (pinLocation.lat == lat && pinLocation.lng == lng) {
                                    final Marker selectedMarker = (Marker) pinLocation.getMarker();
                                    mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocation.lat, pinLocation.lng)), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            synchronized (lock) {
                                                Point point = mapView.getGoogleMap().getProjection().toScreenLocation(selectedMarker.getPosition());
                                                TouchActions.clickAtPosition(mapView, point.x, point.y);
                                                lock.notify();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            synchronized (lock) {
                                                lock.notify();
                                            }

                                        }
                                    });
                                    break;
                                }
                            }
                            if (counter == pinLocations.size()) {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23284), (char) (XorKeyProviderA.getKey() ^ 0xaad33be2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868808), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)));
                            }

                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2326f), (char) (XorKeyProviderD.getKey() ^ 0xb718d46f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), e.toString());
        }

    }

    public static void clickOnPinCalloutMap(final Object[] widgetTableVal, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetTableVal);
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || (luaWidget.getType().intern() != StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086880e), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))))  {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23285), (char) (XorKeyProviderD.getKey() ^ 0xb718d43d), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bfb), (char) (XorKeyProviderB.getKey() ^ 0xa0868894), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
                            }
                            final KonyMapV2 mapView = (KonyMapV2) luaWidget.getViewForAutomation();
                            ArrayList<KonyMap.PinLocationData> pinLocations = mapView.getPinLocations();
                            int counter = 0;
                            for (counter = 0; counter < pinLocations.size(); counter++) {
                                final KonyMap.PinLocationData pinLocation = pinLocations.get(counter);
                                if (pinLocation.lat == lat && pinLocation.lng == lng) {
                                    mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocation.lat, pinLocation.lng)), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            synchronized (lock) {
                                                Marker selectedMarker = (Marker) pinLocation.getMarker();
                                                if (selectedMarker.isInfoWindowShown() || (mapView.getDialog() != null && mapView.getDialog().isShowing()) || pinLocation.isCalloutShown()) {
                                                    mapView.getOnSelectListener().onSelection(pinLocation);
                                                } else {
                                                    lock.notify();
                                                    throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868812), (char) (XorKeyProviderD.getKey() ^ 0xb718d407), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086882d), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
                                                }
                                                lock.notify();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            synchronized (lock) {
                                                lock.notify();
                                            }

                                        }
                                    });
                                    break;
                                }
                            }
                            if (counter == pinLocations.size()) {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328d), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086881e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
                            }

                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23202), (char) (XorKeyProviderB.getKey() ^ 0xa0868833)), e.toString());
        }

    }

}
