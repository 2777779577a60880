package com.solvavo.api.map;

import com.google.maps.android.PolyUtil;
import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The polygon and polyline tests of HuaweiMapUtils on Huawei map coordinates: the same geometry
 * as for Google maps (PolyUtil), on the same latitude/longitude values.
 */
class HuaweiPolyUtil {

	private static final double DEFAULT_TOLERANCE = 0.1;

	static com.google.android.gms.maps.model.LatLng toGoogle(LatLng point) {
		return new com.google.android.gms.maps.model.LatLng(point.latitude, point.longitude);
	}

	private static List<com.google.android.gms.maps.model.LatLng> toGoogle(List<LatLng> points) {
		List<com.google.android.gms.maps.model.LatLng> result = new ArrayList<com.google.android.gms.maps.model.LatLng>(points.size());
		for (LatLng point : points) {
			result.add(toGoogle(point));
		}
		return result;
	}

	static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
		return PolyUtil.containsLocation(toGoogle(point), toGoogle(polygon), geodesic);
	}

	static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic) {
		return isLocationOnEdge(point, polygon, geodesic, DEFAULT_TOLERANCE);
	}

	/** Tolerance in meters. */
	static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic, double tolerance) {
		return PolyUtil.isLocationOnEdge(toGoogle(point), toGoogle(polygon), geodesic, tolerance);
	}

	static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic) {
		return isLocationOnPath(point, polyline, geodesic, DEFAULT_TOLERANCE);
	}

	/** Tolerance in meters. */
	static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic, double tolerance) {
		return PolyUtil.isLocationOnPath(toGoogle(point), toGoogle(polyline), geodesic, tolerance);
	}
}
