// Stand-in for the Huawei Map Kit SDK (not served by any registry): a marker on the map.
package com.huawei.hms.maps.model;

public final class Marker {
    /** Owner of the marker (the map), told of changes, removal and info window requests. */
    public interface Host {
        void onShapeChanged();

        void onShapeRemoved(Object shape);

        void onInfoWindowChange(Marker marker, boolean shown);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 1.0f;
    private float zIndex;
    private boolean visible = true;
    private boolean infoWindowShown;
    private Object tag;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onShapeChanged();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onShapeChanged();
    }

    public void setMarkerAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        host.onShapeChanged();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.onShapeChanged();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
        host.onShapeChanged();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (visible) {
            infoWindowShown = true;
            host.onInfoWindowChange(this, true);
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            host.onInfoWindowChange(this, false);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        hideInfoWindow();
        host.onShapeRemoved(this);
    }
}
