package com.solvavo.api.map;

import com.google.maps.android.SphericalUtil;
import com.huawei.hms.maps.model.LatLng;

/**
 * Spherical geometry on Huawei map coordinates (the Huawei map's circle bounds): the same
 * computation as for Google maps (SphericalUtil).
 */
public class HuaweiSphericalUtil {

	/** The point at the distance (meters) and heading (degrees clockwise from north) from the start. */
	public static LatLng computeOffset(LatLng from, double distance, double heading) {
		com.google.android.gms.maps.model.LatLng to = SphericalUtil.computeOffset(HuaweiPolyUtil.toGoogle(from), distance, heading);
		return new LatLng(to.latitude, to.longitude);
	}
}
