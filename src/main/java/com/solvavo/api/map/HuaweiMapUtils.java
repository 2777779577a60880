/*
 * Converts Lua table arguments into Huawei map LatLng points and answers two map queries for
 * script callers: whether a point lies in or on a shape, and how far apart two points are.
 * createLatLng reads the "lat" and "lon" entries of one table, and createLatLangList applies it to
 * each entry of a table of such tables. The overridden containsLocation and distanceBetween check
 * the raw argument array, build points through those helpers, and hand the geometry to
 * HuaweiPolyUtil or to Location.distanceBetween, which measures in metres.
 */
package com.solvavo.api.map;

import android.location.Location;

import com.huawei.hms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMapUtils extends KonyMapUtils {
    // Loads a runtime support class if it is present; its absence is ignored.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * A null table yields null. Nil entries are skipped while an entry missing lat or lon becomes
     * a null element, which callers must screen out; a non-table, non-nil entry throws
     * ClassCastException.
     */
    public static List<LatLng> createLatLangList(LuaTable args) {
        if (args == null) {
            return null;
        }

        List<LatLng> latLngList = new ArrayList<>();
        for (Object table: args.list) {
            if (table == LuaNil.nil) {
                continue;
            }
            LuaTable latlongTable = (LuaTable) table;
            LatLng latLng = createLatLng(latlongTable);
            latLngList.add(latLng);
        }
        return latLngList;
    }

    /**
     * Null is returned for a null table, a nil "lat" or "lon", or a value that converts to null;
     * {lon=3.0} alone gives null. A converted value of a type other than Double throws
     * ClassCastException at the cast.
     */
    public static LatLng createLatLng(LuaTable args) {
        if (args == null) {
            return null;
        }
        Object latObj = args.getTable("lat");
        Object lngObj = args.getTable("lon");
        if (latObj == LuaNil.nil || lngObj == LuaNil.nil) {
            return null;
        }
        Object latLngObj = CommonUtil.getConvertedParamValue(latObj, 1);
        Double lat = null;
        if (latLngObj != null) {
            lat = (Double) latLngObj;
        }
        latLngObj = CommonUtil.getConvertedParamValue(lngObj, 1);
        Double lng = null;
        if (latLngObj != null) {
            lng = (Double) latLngObj;
        }
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    @Override
    public boolean containsLocation(Object[] args) {
        // The three required arguments are the shape type number, the target point table and the
        // shape table; any beyond the third are ignored.
        if (args.length < 3) {
            throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
        }
        // Stays -1 when the type converts to null, which the check below turns into a LuaError, as
        // it does a type of exactly -1.
        int type = -1;
        Object obType = CommonUtil.getConvertedParamValue(args[0], 1);
        if (obType != null) {
            type = ((Double) obType).intValue();
        }
        LuaTable latlongTable = null;
        if (args[1] instanceof LuaTable) {
            latlongTable = (LuaTable) args[1];
        }
        LuaTable shapeTable = null;
        if (args[2] instanceof LuaTable) {
            shapeTable = (LuaTable) args[2];
        }
        if (type == -1 || latlongTable == null || shapeTable == null) {
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
        }
        LatLng targetLatLng = createLatLng(latlongTable);
        // The "locations" entry must be a table or nil (no locations); any other value throws
        // ClassCastException.
        Object locations = shapeTable.getTable("locations");
        List<LatLng> latLngList = locations == LuaNil.nil ? null : createLatLangList((LuaTable) locations);
        // A missing target, missing locations, empty list or an unusable location entry yields
        // false rather than an error.
        if (targetLatLng == null || latLngList == null || latLngList.size() == 0 || latLngList.contains(null)) {
            return false;
        }
        // Left null when "tolerance" is absent, which selects the HuaweiPolyUtil overloads without
        // a tolerance argument.
        Double tolerance = null;
        Object tolObj = CommonUtil.getConvertedParamValue(shapeTable.getTable("tolerance"), 1);
        if (tolObj != null) {
            tolerance = (Double) tolObj;
        }
        boolean result = false;
        // An unrecognised type matches no branch and the method returns false.
        if (type == SHAPE_TYPE_POLYLINE) {
            if (tolerance == null)
                result = HuaweiPolyUtil.isLocationOnPath(targetLatLng, latLngList, false);
            else
                result = HuaweiPolyUtil.isLocationOnPath(targetLatLng, latLngList, false, tolerance);
        } else if (type == SHAPE_TYPE_POLYGON) {
            // The edge test runs only after the interior test fails, so a point on the boundary
            // within tolerance still returns true.
            result = HuaweiPolyUtil.containsLocation(targetLatLng, latLngList, false);
            if (!result) {
                if (tolerance == null) {
                    result = HuaweiPolyUtil.isLocationOnEdge(targetLatLng, latLngList, false);
                } else {
                    result = HuaweiPolyUtil.isLocationOnEdge(targetLatLng, latLngList, false, tolerance);
                }
            }
        } else if (type == SHAPE_TYPE_CIRCLE) {
            // Only the first location serves as the centre and "radius" is compared in metres; a
            // missing radius leaves false. Example: a target 250.0 m away with radius 300 gives
            // true because 250 <= 300.
            Double circleRadius = null;
            Object radObj = CommonUtil.getConvertedParamValue(shapeTable.getTable("radius"), 1);
            if (radObj != null)
                circleRadius = (Double) radObj;

            if (circleRadius != null) {
                float mCircleRadius = circleRadius.floatValue();

                float[] mResults = new float[1];
                Location.distanceBetween(targetLatLng.latitude, targetLatLng.longitude,
                        latLngList.get(0).latitude, latLngList.get(0).longitude, mResults);

                if (mResults[0] <= mCircleRadius) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public Double distanceBetween(Object[] args) {
        // At least two arguments are needed and both must be tables, otherwise a LuaError is
        // thrown before any conversion.
        if (args.length <= 1 || !(args[0] instanceof LuaTable) || !(args[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
        }
        LatLng srcLatLng = createLatLng((LuaTable) args[0]);
        LatLng destLatLng = createLatLng((LuaTable) args[1]);
        // A point lacking lat or lon raises an error here, whereas containsLocation returns false
        // for the same input.
        if (srcLatLng == null || destLatLng == null) {
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
        }
        float[] result = new float[1];
        Location.distanceBetween(srcLatLng.latitude, srcLatLng.longitude, destLatLng.latitude, destLatLng.longitude, result);
        // Location.distanceBetween writes a float metre distance into the one-slot array, which is
        // widened to Double with float precision.
        return (double) result[0];
    }
}
