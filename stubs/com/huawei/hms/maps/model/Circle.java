// Stand-in for the Huawei Map Kit SDK (not served by any registry): a circle on the map.
package com.huawei.hms.maps.model;

public final class Circle {
    private final Marker.Host host;
    public final LatLng center;
    public final double radius;
    public final int strokeColor;
    public final float strokeWidth;
    public final int fillColor;
    public final float zIndex;

    public Circle(Marker.Host host, CircleOptions options) {
        this.host = host;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
    }

    public void remove() {
        host.onShapeRemoved(this);
    }
}
