// Stand-in for the Huawei Map Kit SDK (not served by any registry): a polygon on the map.
package com.huawei.hms.maps.model;

import java.util.List;

public final class Polygon {
    private final Marker.Host host;
    public final List<LatLng> points;
    public final List<List<LatLng>> holes;
    public final int strokeColor;
    public final float strokeWidth;
    public final int fillColor;
    public final float zIndex;

    public Polygon(Marker.Host host, PolygonOptions options) {
        this.host = host;
        points = options.points;
        holes = options.holes;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
    }

    public void remove() {
        host.onShapeRemoved(this);
    }
}
