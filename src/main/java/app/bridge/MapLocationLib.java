/*
 * Map geometry helpers for scripts. Tables with "lat" and "lon" fields become LatLng points.
 * canHandle tests whether a location lies in a polygon, on a path or inside a circle, and invoke
 * returns the distance between two locations. Both entry points check argument count and type and
 * throw LuaError 100 on bad input. Distances come from Location.distanceBetween, in meters.
 */
package app.bridge;

import android.location.Location;

import com.huawei.hms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public class MapLocationLib extends MapLibrary {

	/**
	 * Gives null when the table is null, either field is nil, or either value converts to null; a
	 * point is built only when both convert.
	 */
	public static LatLng toLatLng(LuaTable rawLocation) {

		if (rawLocation != null) {
			Object lat = rawLocation.getTable("lat");
			Object lon = rawLocation.getTable("lon");
			Double nLat = null, nLon= null;
			if (lat != LuaNil.nil && lon != LuaNil.nil) {
				Object val = CommonUtil.convertToType(lat, 1);
				if (val != null) {
					nLat = (Double)val;
				}
				Object val1 = CommonUtil.convertToType(lon, 1);
				if (val1 != null) {
					nLon = (Double)val1;
				}
				if (nLat != null && nLon != null) {
					return new LatLng(nLat, nLon);
				}
			}
		}
		return null;
	}

	/**
	 * Only a null table gives null; a table whose entries all fail conversion gives an empty list.
	 */
	public static List<LatLng> toLatLngList(LuaTable rawLocations) {
		if (rawLocations == null) {
			return null;
		}

		List<LatLng> latLngList = new ArrayList<>();
		// Nil entries and tables that fail conversion are skipped.
		for (Object loc : rawLocations.list) {
			if (loc != LuaNil.nil) {
				LatLng pt = toLatLng((LuaTable) loc);
				if (pt != null) {
					latLngList.add(pt);
				}
			}
		}

		return latLngList;
	}

	@Override
	public boolean canHandle(Object[] params) {
		// Fewer than three arguments is an error; any extra arguments are ignored.
		if (params.length < 3) {
			throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
		}
		int shapeType = -1;
		LuaTable location = null;
		LuaTable shapeData = null;
		Object val = CommonUtil.convertToType(params[0], 1);
		if (val != null) {
			shapeType = ((Double)val).intValue();
		}

		if(params[1] instanceof LuaTable) {
			location = (LuaTable)params[1];
		}
		if (params[2] instanceof LuaTable) {
			shapeData = (LuaTable)params[2];
		}
		// -1 marks a type that could not be converted, so a type argument of -1 is rejected too.
		// Other unknown types pass this check and return false.
		if (shapeType == -1 || location == null || shapeData == null) {
			throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
		}

		LatLng pt = toLatLng(location);
		Double tolerance = null;
		val = shapeData.getTable("locations");
		List<LatLng> shapePoints = (val instanceof LuaTable) ? toLatLngList((LuaTable)val) : null;
		// A location or shape that yields no points returns false instead of throwing.
		if (pt == null || shapePoints == null || shapePoints.size() == 0) {
			return false;
		}
		// Tolerance is optional; it stays null when it is missing or cannot be converted.
		val = CommonUtil.convertToType(shapeData.getTable("tolerance"), 1);
		if (val != null) {
			tolerance = (Double)val;
		}
		boolean result = false;
			// polygon
		if(shapeType == 0) {
			// A point inside counts; tolerance only widens the match to points near the edges.
			result = PolygonHitTest.containsLocation(pt, shapePoints, false);
			if(!result && tolerance != null) {
				result = PolygonHitTest.isOnEdgeWithinTolerance(pt,shapePoints, false, tolerance.doubleValue());
			}
		} 
			// path
		else if(shapeType == 1){
			// For a path with no tolerance, the edge test is the fallback check.
			result = PolygonHitTest.isOnPath(pt, shapePoints, false);
			if (!result) {
				if (tolerance != null) {
					result = PolygonHitTest.isOnPathWithinTolerance(pt, shapePoints, false, tolerance.doubleValue());
				} else {
					result = PolygonHitTest.isOnEdge(pt, shapePoints, false);
				}
			}
		}
			// circle around the first location
		else if(shapeType == 2){
			// The first location is the centre, and a missing radius leaves the result false.
			// Example: a point 80 m from the centre with radius 100 gives 80 <= 100, so true.
			val = CommonUtil.convertToType(shapeData.getTable("radius"), 1);
			if(val != null) {
				float radius = ((Double)val).floatValue();
				float[] result_float = new float[1];
				Location.distanceBetween(pt.latitude, pt.longitude,shapePoints.get(0).latitude, shapePoints.get(0).longitude, result_float);
				double distance = (double) result_float[0];
				if(distance <= radius) {
					result = true;
				} else {
					result = false;
				} 
			}
		} 

        return result;
	}

	@Override
	public Double invoke(Object[] params) {
		// Needs two location tables; further arguments are ignored. Tables that fail conversion
		// and a wrong count or type produce different messages.
		if (params.length > 1 && (params[0] instanceof LuaTable) && (params[1] instanceof  LuaTable)) {
			LatLng loc1 = toLatLng((LuaTable)params[0]);
			LatLng loc2 = toLatLng((LuaTable)params[1]);
			if (loc1 != null && loc2 != null) {
				float[] results = new float[1];
				Location.distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude, results);
				double distance = results[0];
				return Double.valueOf(distance);
			} else {
				throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
			}
		} else {
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
		}
	}
}
