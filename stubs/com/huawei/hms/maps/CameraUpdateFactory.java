// Stand-in for the Huawei Map Kit SDK (not served by any registry): makes camera changes.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 20f;
    static final float MIN_ZOOM = 3f;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition.Builder(current).target(target).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition.Builder(current).target(target).zoom(clamp(zoom)).build();
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition.Builder(current).zoom(clamp(zoom)).build();
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (width <= 2 * padding || height <= 2 * padding) {
                    throw new IllegalStateException("map size can't be zero or less than the padding");
                }
                double unit = Projection.worldSize(0);
                double spanX = Math.abs(Projection.worldX(bounds.northeast, unit) - Projection.worldX(bounds.southwest, unit));
                double spanY = Math.abs(Projection.worldY(bounds.southwest, unit) - Projection.worldY(bounds.northeast, unit));
                double zoomX = spanX == 0 ? MAX_ZOOM : Math.log((width - 2.0 * padding) / spanX) / Math.log(2);
                double zoomY = spanY == 0 ? MAX_ZOOM : Math.log((height - 2.0 * padding) / spanY) / Math.log(2);
                return new CameraPosition.Builder(current).target(bounds.getCenter())
                        .zoom(clamp((float) Math.min(zoomX, zoomY))).build();
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
