// Stand-in for the Huawei Map Kit SDK (not served by any registry): a polyline on the map.
package com.huawei.hms.maps.model;

import java.util.List;

public final class Polyline {
    private final Marker.Host host;
    public final List<LatLng> points;
    public final float width;
    public final int color;
    private float zIndex;

    public Polyline(Marker.Host host, PolylineOptions options) {
        this.host = host;
        points = options.points;
        width = options.width;
        color = options.color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.onShapeChanged();
    }

    public void remove() {
        host.onShapeRemoved(this);
    }
}
