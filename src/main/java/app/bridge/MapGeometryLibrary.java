/*
 * Geometry helpers for map scripts. toLatLng converts a {lat, lon} table into a LatLng, and
 * toLatLngList converts the list part of a table. canHandle backs kony.map.containsLocation for
 * three shape types: 0 tests on a path, 1 tests inside a polygon or on its edge, and 2 tests
 * within a circle's radius. It uses GeoShapeMath and Location.distanceBetween. invoke backs
 * kony.map.distanceBetween, returning the metre distance from Location.distanceBetween as a
 * Double.
 */
package app.bridge;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapGeometryLibrary
  extends MapLibrary
{
  /**
   * Returns null when the table is null, when either key is nil, or when either value fails to
   * convert to a Double.
   */
  public static LatLng toLatLng(LuaTable location)
  {
    if (location != null)
    {
      Object lat = location.getTable("lat");
      Object lon = location.getTable("lon");
      if ((lat != LuaNil.nil) && (lon != LuaNil.nil))
      {
        Object val = CommonUtil.getConvertedParamValue(lat, 1);
        Double latitude = null;
        if (val != null) {
          latitude = (Double)val;
        }
        val = CommonUtil.getConvertedParamValue(lon, 1);
        Double longitude = null;
        if (val != null) {
          longitude = (Double)val;
        }
        if ((latitude != null) && (longitude != null)) {
          return new LatLng(latitude.doubleValue(), longitude.doubleValue());
        }
      }
    }
    return null;
  }
  
  public static List<LatLng> toLatLngList(LuaTable locations)
  {
    if (locations == null) {
      return null;
    }
    List<LatLng> list = new ArrayList<>();
    // Walks only the table's list part; each non-nil entry is cast to LuaTable.
    Iterator localIterator = locations.list.iterator();
    while (localIterator.hasNext())
    {
      Object loc = localIterator.next();
      // Nil entries and entries that fail to convert are skipped.
      if (loc != LuaNil.nil)
      {
        LatLng pt = toLatLng((LuaTable)loc);
        if (pt != null) {
          list.add(pt);
        }
      }
    }
    return list;
  }
  
  public boolean canHandle(Object[] params)
  {
    boolean result = false;
    if (params.length < 3) {
      throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
    }
    Object val = null;
    int shapeType = -1;
    LuaTable location = null;
    LuaTable shapeData = null;
    
    // shapeType starts at -1, so a first argument that does not convert raises the type error
    // below; 1.7 truncates to 1.
    val = CommonUtil.getConvertedParamValue(params[0], 1);
    if (val != null) {
      shapeType = ((Double)val).intValue();
    }
    if ((params[1] instanceof LuaTable)) {
      location = (LuaTable)params[1];
    }
    if ((params[2] instanceof LuaTable)) {
      shapeData = (LuaTable)params[2];
    }
    if ((shapeType == -1) || (location == null) || (shapeData == null)) {
      throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
    }
    LatLng pt = toLatLng(location);
    List<LatLng> list = toLatLngList((LuaTable)shapeData.getTable("locations"));
    // An unconvertible point or an empty or missing "locations" list yields false instead of an
    // error.
    if ((pt == null) || (list == null) || (list.size() == 0)) {
      return false;
    }
    val = CommonUtil.getConvertedParamValue(shapeData.getTable("tolerance"), 1);
    Double tolerance = null;
    if (val != null) {
      tolerance = (Double)val;
    }
    if (shapeType == 0)
    {
      // The optional "tolerance" field selects the tolerance overload; without it the plain path
      // test runs.
      if (tolerance != null) {
        result = GeoShapeMath.isLocationOnPathWithTolerance(pt, list, false, tolerance.doubleValue());
      } else {
        result = GeoShapeMath.isLocationOnPath(pt, list, false);
      }
    }
    else if (shapeType == 1)
    {
      // The inside test runs first, and the edge test is tried only when it fails, so boundary
      // points also count.
      result = GeoShapeMath.containsLocation(pt, list, false);
      if (!result) {
        if (tolerance != null) {
          result = GeoShapeMath.isLocationOnEdgeWithTolerance(pt, list, false, tolerance.doubleValue());
        } else {
          result = GeoShapeMath.isLocationOnEdge(pt, list, false);
        }
      }
    }
    else if (shapeType == 2)
    {
      // A circle uses the first location as its centre and the "radius" field. Without a radius,
      // result stays false. A point 120 m away with radius 100 gives false.
      val = CommonUtil.getConvertedParamValue(shapeData.getTable("radius"), 1);
      if (val != null)
      {
        float radius = (float) ((Double)val).floatValue();
        float[] results = new float[1];
        
        Location.distanceBetween(pt.latitude, pt.longitude, (list.get(0)).latitude, (list.get(0)).longitude, results);
        result = results[0] <= radius;
      }
    }
    return result;
  }
  
  public Double invoke(Object[] params)
  {
    // Both arguments must be location tables; otherwise error 100 is raised.
    if ((params.length <= 1) || (!(params[0] instanceof LuaTable)) || (!(params[1] instanceof LuaTable))) {
      throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
    }
    LatLng loc1 = toLatLng((LuaTable)params[0]);
    LatLng loc2 = toLatLng((LuaTable)params[1]);
    if ((loc1 == null) || (loc2 == null)) {
      throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
    }
    float[] results = new float[1];
    Location.distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude, results);
    
    // The float distance from Location is widened to a Double for the script.
    return  (double)results[0];
    
  }
}
