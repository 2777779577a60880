package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGooglePlayLocationManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Script widget of a map (shown by a KonyMap: KonyMapV2, the Google map, or KonyHuaweiMap where
 * Google Play services are missing and Huawei Mobile Services are there, as the location manager
 * chooses). The pins are the tables of locationData (lat, lon, id, name, desc, image, showCallout,
 * calloutData, navigateAndZoom, zIndex). A tap on a pin sends onPinClick, on its callout
 * onSelection, each with the map and the pin's table, and a tap on the map onClick with the map
 * and the tapped lat and lon, to the script thread. The map library (app.bridge.MapLib) acts on
 * the shown map through the members below.
 */
public class LuaMap extends LuaWidget {
    public static final String ATTR_MAP_PROVIDER = "provider";
    public static final String ATTR_MAP_DEFAULT_PIN_IMAGE = "defaultPinImage";
    public static final String ATTR_MAP_SCREEN_LEVEL = "screenLevelWidget";
    public static final String ATTR_MAP_CALLOUT_WIDTH = "calloutWidth";
    public static final String PROP_SHOW_ZOOM_CONTROL = "showZoomControl";
    public static final String PROP_ZOOM_LEVEL = "zoomLevel";
    public static final String PROP_MAP_MODE = "mode";
    public static final String PROP_CALLOUT_VISIBILITY_STATE = "calloutVisibilityState";
    public static final String ATTR_MAP_LOCATION_DATA = "locationData";
    public static final String PROP_SHOW_CURRENT_LOCATION = "showCurrentLocation";
    public static final String ATTR_MAP_ON_PIN_CLICK = "onPinClick";
    public static final String ATTR_MAP_ON_SELECTION = "onSelection";
    public static final String ATTR_MAP_ON_CLICK = "onClick";

    private static final String[] PROPERTIES = {ATTR_MAP_PROVIDER, ATTR_MAP_DEFAULT_PIN_IMAGE, ATTR_MAP_SCREEN_LEVEL,
            ATTR_MAP_CALLOUT_WIDTH, PROP_SHOW_ZOOM_CONTROL, PROP_ZOOM_LEVEL, PROP_MAP_MODE, ATTR_MAP_LOCATION_DATA,
            PROP_SHOW_CURRENT_LOCATION, ATTR_MAP_ON_PIN_CLICK, ATTR_MAP_ON_SELECTION, ATTR_MAP_ON_CLICK};

    private KonyMap mapView;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaMap(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        LuaImageGallary.takeProperties(this, basicConfig, PROPERTIES);
    }

    private LuaMap(LuaMap reference) {
        super(reference.list.size(), reference.map.size());
    }

    @Override
    public String getType() {
        return "Map";
    }

    /** True when the map is a screen-level widget (it takes the form's whole screen). */
    public boolean isScreenLevel() {
        return Boolean.TRUE.equals(getTable(ATTR_MAP_SCREEN_LEVEL));
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            mapView = !KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()
                    && KonyHuaweiMap.isHuaweiMobileServicesAvailable()
                    ? new KonyHuaweiMap(KonyMain.getActContext()) : new KonyMapV2(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = mapView;
            widgetState = KONY_WIDGET_RESTORE;
            mapView.setMapWidgetId(getID() != null ? getID() : "map");
            Object pinImage = super.getTable(ATTR_MAP_DEFAULT_PIN_IMAGE);
            if (pinImage != LuaNil.nil) {
                mapView.setDefaultPinImage(pinImage);
            }
            mapView.setZoomLevel(LuaImageGallary.intValue(super.getTable(PROP_ZOOM_LEVEL), 15));
            mapView.setDisplayMode(LuaImageGallary.intValue(super.getTable(PROP_MAP_MODE), KonyMap.MAP_DISPLAY_MODE_NORMAL));
            mapView.setZoomControls(!Boolean.FALSE.equals(super.getTable(PROP_SHOW_ZOOM_CONTROL)));
            if (Boolean.TRUE.equals(super.getTable(PROP_SHOW_CURRENT_LOCATION))) {
                mapView.setMyLocationEnabled(true);
            }
            mapView.setStateChangeListener(this);
            setListeners();
            mapView.setPinLocations(pins(super.getTable(ATTR_MAP_LOCATION_DATA)), true);
            // A flex container places the map itself; other parents take its layout params.
            if (!isParentTypeFlex()) {
                mapView.setAsScreenLevel(isScreenLevel());
                mapView.applyLayout();
            }
            mapView.getViewObject();
        }
        return shownView;
    }

    @Override
    public View getViewForAutomation() {
        return mapView;
    }

    private void setListeners() {
        mapView.setLocationCalloutViewCallBack(new KonyMap.IGetLocationCalloutView() {
            @Override
            public View getCalloutView(Hashtable calloutData) {
                // No callout template: the map shows the pin's name and description.
                return null;
            }
        });
        mapView.setPinSelectionListener(new KonyMap.IPinSelectionListener() {
            @Override
            public void OnPinSelection(KonyMap.PinLocationData locationData) {
                raise(ATTR_MAP_ON_PIN_CLICK, locationData.getLocation());
            }
        });
        // Without onSelection the callout shows no selection arrow.
        if (super.getTable(ATTR_MAP_ON_SELECTION) instanceof Function) {
            mapView.setOnLocationSelectListener(new KonyMap.OnLocationSelectListener() {
                @Override
                public void onSelection(KonyMap.PinLocationData locationData) {
                    raise(ATTR_MAP_ON_SELECTION, locationData.getLocation());
                }
            });
        }
        mapView.setMapClickListener(new KonyMap.IMapClickListener() {
            @Override
            public void OnClick(LuaTable location) {
                raise(ATTR_MAP_ON_CLICK, location);
            }
        });
    }

    private void raise(String event, LuaTable location) {
        Object callback = super.getTable(event);
        if (callback instanceof Function) {
            postCallback((Function) callback, this, location);
        }
    }

    private ArrayList<KonyMap.PinLocationData> pins(Object locationData) {
        ArrayList<KonyMap.PinLocationData> pins = new ArrayList<KonyMap.PinLocationData>();
        if (locationData instanceof LuaTable) {
            for (Object location : ((LuaTable) locationData).list) {
                if (location instanceof LuaTable) {
                    pins.add(pin((LuaTable) location));
                }
            }
        }
        return pins;
    }

    /** The map's pin of a location table. */
    private KonyMap.PinLocationData pin(LuaTable location) {
        Object calloutData = location.getTable("calloutData");
        Object zIndex = location.getTable("zIndex");
        KonyMap.PinLocationData pin = mapView.new PinLocationData(id(location), number(location.getTable("lat")),
                number(location.getTable("lon")), text(location.getTable("name")), text(location.getTable("desc")),
                !Boolean.FALSE.equals(location.getTable("showCallout")),
                calloutData instanceof LuaTable ? ((LuaTable) calloutData).map : null,
                Boolean.TRUE.equals(location.getTable(KonyMap.PROP_NAVIGATE_AND_ZOOM)),
                zIndex instanceof Number ? ((Number) zIndex).doubleValue() : null);
        pin.setLocation(location);
        pin.setPinImage(location.getTable("image"));
        pin.setPinFocusImage(location.getTable("focusImage"));
        pin.setCalloutVisibilityState(Boolean.TRUE.equals(location.getTable(PROP_CALLOUT_VISIBILITY_STATE)));
        return pin;
    }

    private static String id(LuaTable location) {
        Object id = location.getTable("id");
        return id == LuaNil.nil || id == null ? null : id.toString();
    }

    private static float number(Object value) {
        return value == LuaNil.nil || value == null ? 0f : Float.parseFloat(value.toString());
    }

    private static String text(Object value) {
        return value == LuaNil.nil || value == null ? null : value.toString();
    }

    // ---- the map library's calls (app.bridge.MapLib)

    public void navigateTo(int index, boolean showCallout) {
        if (mapView != null) {
            mapView.animateMaptoLocation(index, showCallout);
        }
    }

    public void navigateToLocation(LuaTable location, boolean showCallout, boolean dropPin) {
        if (mapView != null) {
            mapView.animateMaptoLocationData(pin(location), showCallout, dropPin);
        }
    }

    public void addPolyline(LuaTable polyline, boolean fit) {
        if (mapView != null) {
            mapView.drawPolyLine(polyline, fit);
        }
    }

    public void removePolyline(String id) {
        if (mapView != null) {
            mapView.removePolyLine(id);
        }
    }

    public void addPolygon(LuaTable polygon, boolean fit) {
        if (mapView != null) {
            mapView.drawPolygon(polygon, fit);
        }
    }

    public void removePolygon(String id) {
        if (mapView != null) {
            mapView.removePolygon(id);
        }
    }

    public void addCircle(LuaTable circle, boolean fit) {
        if (mapView != null) {
            mapView.drawCircle(circle, fit);
        }
    }

    public void removeCircle(String id) {
        if (mapView != null) {
            mapView.removeCircle(id);
        }
    }

    /** Hides the callout of the pin at the location, or every callout when it is null. */
    public void dismissCallout(LuaTable location) {
        if (mapView != null) {
            mapView.dismissLocationCalloutView(location != null ? pin(location) : null);
        }
    }

    public LuaTable getBounds() {
        return mapView != null ? mapView.getMapBounds() : null;
    }

    public void setBounds(LuaTable bounds) {
        if (mapView != null) {
            mapView.setBounds(bounds);
        }
    }

    public void fitToBounds(LuaTable padding) {
        if (mapView != null) {
            mapView.fitMapToBounds(padding);
        }
    }

    /** Removes the map's pins and shapes. */
    public void clear() {
        if (mapView != null) {
            mapView.clear();
        }
    }

    public void addPin(LuaTable location) {
        if (mapView != null) {
            mapView.addLocationPin(pin(location));
        }
    }

    public void addPins(LuaTable locations) {
        for (Object location : locations.list) {
            addPin((LuaTable) location);
        }
    }

    /** Removes the pin with the location's id (a location without id matches no pin). */
    public void removePin(LuaTable location) {
        if (mapView != null && id(location) != null) {
            mapView.removePin(id(location));
        }
    }

    public void removePins(LuaTable locations) {
        for (Object location : locations.list) {
            removePin((LuaTable) location);
        }
    }

    /** Replaces the pin with the location's id by the location. */
    public void updatePin(LuaTable location) {
        if (mapView != null && id(location) != null) {
            mapView.updatePin(pin(location));
        }
    }

    public void updatePins(LuaTable locations) {
        for (Object location : locations.list) {
            updatePin((LuaTable) location);
        }
    }

    public void setCalloutVisibility(boolean visible, LuaTable location) {
        if (mapView != null && id(location) != null) {
            mapView.setCalloutVisibility(visible, id(location));
        }
    }

    public void loadMapStyle(Object style, Object callback) {
        if (mapView != null) {
            mapView.loadMapStyle(style, callback);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || mapView == null) {
            return;
        }
        if (ATTR_MAP_LOCATION_DATA.equals(key)) {
            mapView.setPinLocations(pins(value), true);
        } else if (PROP_ZOOM_LEVEL.equals(key)) {
            mapView.setZoomLevel(LuaImageGallary.intValue(value, 15));
        } else if (PROP_MAP_MODE.equals(key)) {
            mapView.setDisplayMode(LuaImageGallary.intValue(value, KonyMap.MAP_DISPLAY_MODE_NORMAL));
        } else if (PROP_SHOW_ZOOM_CONTROL.equals(key)) {
            mapView.setZoomControls(!Boolean.FALSE.equals(value));
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (mapView != null) {
            mapView.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (mapView != null) {
            mapView.cleanup();
        }
        mapView = null;
        shownView = null;
        super.cleanup();
    }

    /** Lets go of the map's view when its form is destroyed. */
    public void destroy() {
        cleanup();
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaMap(this));
    }
}
