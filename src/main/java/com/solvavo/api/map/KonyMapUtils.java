/*
 * Exposes map helpers to the scripting layer: decoding encoded polylines into lat/lon tables, and
 * searching routes through a directions web service. searchRoutes validates the script arguments
 * and checks connectivity. It then turns the request table into a Hashtable of query parameters
 * via buildRequestParams and encodeLocation, and hands that table to a RouteSearchTask. The task
 * sends the GET either through ServiceInvokeManager or over an HttpURLConnection on its own
 * thread, then parses the JSON reply into nested route, leg and step tables. Results and errors
 * reach script callbacks through the Lua handler, with errors reduced to the ROUTE_SEARCH_* codes,
 * and getMapType lazily picks and caches a Google or Huawei subclass in a shared static field.
 */
package com.solvavo.api.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGooglePlayLocationManager;
import com.solvavo.api.location.KonyHuaweiLocationManager;
import com.solvavo.api.net.ServiceInvokeManager;
import com.solvavo.api.net.ServiceInvokerCallback;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.js.api.JSMapUtilsLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers here serve route search and polyline decoding. The instance methods
 * containsLocation and distanceBetween are reached through the object getMapType returns, and in
 * this base class they answer false and null.
 */
public class KonyMapUtils {
    /**
     * Error codes passed as key0 to the script error callback. notifyError maps several service
     * statuses onto each of them, while transport and parse failures always use
     * ROUTE_SEARCH_UNKNOWN_ERROR.
     */
    public static int ROUTE_SEARCH_INVALID_REQUEST = 0;
    public static int ROUTE_SEARCH_PLACE_NOT_FOUND = 1;
    public static int ROUTE_SEARCH_LIMIT_EXCEEDED = 2;
    public static int ROUTE_SEARCH_NETWORK_FAILURE = 3;
    public static int ROUTE_SEARCH_UNKNOWN_ERROR = 4;
    public static KonyMapUtils mapUtilsInstance; // created lazily by getMapType()
    public static int SHAPE_TYPE_POLYLINE = 0;
    public static int SHAPE_TYPE_POLYGON = 1;
    public static int SHAPE_TYPE_CIRCLE = 2;
    private static String logTag = "KonyMapUtils";

    /**
     * Decodes an encoded polyline string into a table of lat/lon points.
     */
    public static LuaTable decode(String encodedPoints) {
        // lat and lon are running totals: every decoded value is a delta added to the previous
        // point, so points must be decoded in order from the start of the string.
        int i = 0;
        int lat = 0;
        int lon = 0;

        int len = encodedPoints.length();
        LuaTable points = new LuaTable();
        // Each iteration consumes two variable-length values, one for latitude and then one for
        // longitude. A string that ends between or inside them makes charAt throw
        // StringIndexOutOfBoundsException.
        while (i < len) {
            int b = 0;
            int shift = 0;
            // Starting result at 1 and subtracting 64 rather than 63 from each character folds
            // away the continuation bit. Each continuation chunk adds 31 extra at its position and
            // the last chunk subtracts one, which together cancel the initial 1 and leave the
            // plain 5-bit payloads. For the single character 'A' (65), b is 1 and result becomes
            // 2.
            int result = 1;
            do {
                b = encodedPoints.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // Zigzag decoding, where an odd result means a negative delta. 'A' gives 2, so lat
            // grows by 1; '@' gives result 1, so the delta is ~0 = -1; '?' gives 0, so nothing
            // changes.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 1;
            do {
                b = encodedPoints.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lon += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            LuaTable point = new LuaTable();
            // Totals are in units of 1e-5 degrees, so a running total of 3850000 becomes 38.5.
            point.setTable("lat", lat * 1E-5);
            point.setTable("lon", lon * 1E-5);
            points.list.add(point);
        }
        return points;
    }

    /**
     * Script entry point for decode. It returns null without decoding on Huawei devices or when
     * the converted first argument is null, and throws LuaError 100 when no argument is given.
     */
    public static LuaTable decode(Object[] paramArrayOfObjects){
        if(KonyHuaweiLocationManager.isHuaweiMobileServicesAvailable()){
            KonyApplication.getKonyLoggerInstance().log(0,logTag,"decode() API is not supported in Huawei Devices");
            return null;
        }
        // argument validation
        if (paramArrayOfObjects.length <= 0) {
            throw new LuaError(100,"Error", "Invalid Number or Type of arguments to kony.map.decode()");
        }
        // Only the first argument is used; any extra arguments are ignored.
        Object encodedStr = CommonUtil.getConvertedParamValue(paramArrayOfObjects[0],2);

        // mapping for output returned points
        LuaTable result;
        if(encodedStr != null){
            result = KonyMapUtils.decode((String)encodedStr);
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * Posts the error callback to the Lua handler instead of calling it directly, so it runs on
     * the Lua thread whichever thread reports the error. The message carries what=7, the Function
     * as obj, the code as a double under key0 and the text under key1. With a null callback
     * nothing is sent.
     */
    public static void executeErrorCallback(int errCode, String errMsg, Function erroCB) {
        if(erroCB == null) return;
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = erroCB; // errorCB
        Bundle args = new Bundle(3);
        args.putDouble("key0", errCode);
        args.putString("key1", errMsg);
        msg.setData(args);
        // Hand the callback over to the Lua handler
        KonyMain.getActContext();
        Handler handler = KonyMain.getLuaHandler();
        handler.sendMessage(msg);
    }

    /**
     * Same hand-off as executeErrorCallback, but with the result table stored as a Serializable
     * under key0 alone.
     */
    public static void executeSuccessCallback(LuaTable responseTable, Function successCB) {
        if(successCB == null) return;
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = successCB; // successCB
        Bundle args = new Bundle(1);
        args.putSerializable("key0", responseTable);
        msg.setData(args);
        // Hand the callback over to the Lua handler
        KonyMain.getActContext();
        Handler handler = KonyMain.getLuaHandler();
        handler.sendMessage(msg);
    }

    /**
     * Determining Map Resources library and returning its respective instance
     */
    public static KonyMapUtils getMapType(){

        // The first successful call decides the subclass: Google Play services win when both
        // services are present, and the choice is cached for the process. When neither is
        // available nothing is stored, null is returned, and the checks run again on the next
        // call.
        if(mapUtilsInstance == null){
            if(KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()){
                mapUtilsInstance = new GoogleMapUtils();
            }else if(KonyHuaweiLocationManager.isHuaweiMobileServicesAvailable()){
                mapUtilsInstance = new HuaweiMapUtils();
            }
        }
        return mapUtilsInstance;
    }

    /**
     * Expects a request table, a success Function and an optional error Function. On Huawei
     * devices it only logs and returns, so neither callback fires. A missing network is reported
     * as ROUTE_SEARCH_NETWORK_FAILURE before any request field is read.
     */
    public static void searchRoutes(Object[] paramArrayOfObjects) {
        if(KonyHuaweiLocationManager.isHuaweiMobileServicesAvailable()){
            KonyApplication.getKonyLoggerInstance().log(0,logTag,"searchRoutes() API is not supported in Huawei Devices");
            return;
        }
        // argument validation
        if ((paramArrayOfObjects.length <= 1) || !(paramArrayOfObjects[0] instanceof LuaTable) || !(paramArrayOfObjects[1] instanceof Function)) {
            throw new LuaError(100,"Error", "Invalid Number or Type of arguments to kony.map.searchRoutes()");
        }
        LuaTable requestTable = (LuaTable) paramArrayOfObjects[0];
        Function errorCB = null;
        // A third argument that is not a Function is ignored, and errors then go unreported.
        if(paramArrayOfObjects.length > 2 && paramArrayOfObjects[2] instanceof Function){
            errorCB = (Function)paramArrayOfObjects[2];
        }
        boolean status = KonyMain.isNetworkActive();
        if (!status) {
            KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_NETWORK_FAILURE, "ROUTE_SEARCH_NETWORK_FAILURE", errorCB);
            return;
        }

        // buildRequestParams reports its own validation errors through errorCB and returns null,
        // so null here just means stop.
        Hashtable requestTableHash = KonyMapUtils.buildRequestParams(requestTable, errorCB);
        if(requestTableHash != null){
            KonyMapUtils.RouteSearchTask routeSearch = new KonyMapUtils.RouteSearchTask(requestTableHash, (Function)paramArrayOfObjects[1], errorCB);
            routeSearch.execute();
        }
    }

    /**
     * Maps the script request table onto the directions query parameters, keyed by the names the
     * service expects, plus directionServiceUrl, which execute removes later. The first failing
     * mandatory field (URL, origin, destination) fires the error callback with
     * ROUTE_SEARCH_INVALID_REQUEST and returns null; absent optional fields are skipped. Values
     * that may hold reserved characters are URL-encoded here, because the thread path later builds
     * the URL by plain concatenation.
     */
    private static Hashtable buildRequestParams(LuaTable requestTable, Function errorCB) {
        Hashtable params = new Hashtable();
        String errMsg = null;
        int errCode = -1;
        // mandatory parameter
        Object directionServiceUrl = requestTable.getTable("directionServiceUrl");
        // directionServiceUrl must be a String; a table or a number fails this check.
        if(directionServiceUrl == LuaNil.nil || directionServiceUrl == null || !(directionServiceUrl instanceof  String)) {
            errCode = KonyMapUtils.ROUTE_SEARCH_INVALID_REQUEST;
            errMsg = "Mandatory property directionServiceUrl is missing or Invalid";
            KonyMapUtils.executeErrorCallback(errCode, errMsg, errorCB);
            return null;
        }
        // Stored unencoded; execute removes it before the remaining entries become query
        // parameters.
        params.put("directionServiceUrl",directionServiceUrl);
        // mandatory parameter
        String origin = null;
        Object originObj = requestTable.getTable("origin");
        // origin must be a table holding lat and lon or an address. A plain string is not accepted
        // and leads to the missing-origin error.
        if(originObj instanceof LuaTable){
            origin = KonyMapUtils.encodeLocation((LuaTable)originObj);
        }
        if(origin == null) {
            errCode = KonyMapUtils.ROUTE_SEARCH_INVALID_REQUEST;
            errMsg = "Mandatory property origin is missing";
            KonyMapUtils.executeErrorCallback(errCode, errMsg, errorCB);
            return null;
        }else{
            params.put("origin", origin);
        }
        // mandatory parameter
        String dest = null;
        Object destObj = requestTable.getTable("destination");
        if(destObj instanceof LuaTable){
            dest = KonyMapUtils.encodeLocation((LuaTable)destObj);
        }
        if(dest == null) {
            errCode = KonyMapUtils.ROUTE_SEARCH_INVALID_REQUEST;
            errMsg = "Mandatory property source is missing";
            KonyMapUtils.executeErrorCallback(errCode, errMsg, errorCB);
            return null;
        }else{
            params.put("destination",dest);
        }
        // optional parameter
        Object mode = requestTable.getTable("transportMode");
        if(mode != LuaNil.nil){
            String modeStr = mode.toString();
            // Any value other than driving, walking, bicycling or transit falls back to driving.
            // The script's casing is kept, so 'Walking' is sent as 'Walking'.
            if(!modeStr.equalsIgnoreCase("driving") && !modeStr.equalsIgnoreCase("walking") && !modeStr.equalsIgnoreCase("bicycling") && !modeStr.equalsIgnoreCase("transit")){
                modeStr = "driving";
            }
            params.put("mode",modeStr);
        }
        // optional paramter
        Object waypointsObj = requestTable.getTable("waypoints");
        String waypoints = null;
        if(waypointsObj instanceof LuaTable){
            LuaTable waypointsTable = (LuaTable)waypointsObj;
            // Waypoints are URL-encoded one by one and joined with %7C, the encoded form of '|'.
            // Entries that are not tables or that lack a location are skipped. For example,
            // {lat=1,lon=2} and {address='Pune'} give '1%2C2%7CPune'.
            for(int i=0; i<waypointsTable.list.size(); i++){
                if(waypointsTable.list.get(i) instanceof LuaTable){
                    String wpt = encodeLocation((LuaTable)waypointsTable.list.get(i));
                    if(wpt != null){
                        if(waypoints == null){
                            waypoints = wpt;
                        }else{
                            waypoints += "%7C"+wpt;
                        }
                    }
                }
            }
            if(waypoints != null && (waypoints.length() > 0)){
                params.put("waypoints",waypoints);
            }
        }

        // optional parameter
        Object alternatives = requestTable.getTable("alternatives");
        // Stored only when the conversion yields a non-null value, because Hashtable rejects null
        // values.
        alternatives = CommonUtil.getConvertedParamValue(alternatives, 0);
        if(alternatives != null){
            params.put("alternatives", alternatives);
        }
        // optinal parameter
        Object avoidObj = requestTable.getTable("avoid");
        String avoid = null;
        if(avoidObj instanceof LuaTable){
            LuaTable avoidTable = (LuaTable)avoidObj;
            // avoid entries are joined with %7C but are not encoded themselves, so
            // ['tolls','ferries'] becomes 'tolls%7Cferries'.
            for(int i=0; i<avoidTable.list.size(); i++){
                if(avoid == null){
                    avoid = avoidTable.list.get(i).toString();
                }else{
                    avoid += "%7C"+avoidTable.list.get(i);
                }
            }
            if(avoid != null && (avoid.length() > 0)){
                params.put("avoid",avoid);
            }
        }
        // optional paramter
        Object departure_time = requestTable.getTable("departureTime");
        // departure_time and arrival_time go into the query exactly as given, with no encoding.
        if(departure_time != LuaNil.nil){
            params.put("departure_time",departure_time);
        }
        // optional parameter
        Object arrival_time = requestTable.getTable("arrivalTime");
        if(arrival_time != LuaNil.nil){
            params.put("arrival_time",arrival_time);
        }
        // optional parameter
        Object language = requestTable.getTable("language");
        if(language != LuaNil.nil){
            try{
                // If UTF-8 encoding throws, the parameter is left out and only a log line is
                // written.
                params.put("language", URLEncoder.encode(language.toString(),"UTF-8"));
            }catch (UnsupportedEncodingException ex){
                KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(ex));
            }
        }
        // optional paramter
        Object region = requestTable.getTable("region");
        if(region != LuaNil.nil){
            try{
                params.put("region", URLEncoder.encode(region.toString(),"UTF-8"));
            }catch (UnsupportedEncodingException ex){
                KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(ex));
            }
        }
        // optional parameter
        Object transitMode = requestTable.getTable("transitMode");
        String transitModeStr = null;
        if(transitMode instanceof LuaTable){
            LuaTable transitModeTable = (LuaTable)transitMode;
            // transit_mode entries are joined like avoid: with %7C and without encoding each
            // entry.
            for(int i=0; i<transitModeTable.list.size(); i++){
                if(transitModeStr == null){
                    transitModeStr = transitModeTable.list.get(i).toString();
                }else{
                    transitModeStr += "%7C"+transitModeTable.list.get(i);
                }
            }
            if(transitModeStr != null && (transitModeStr.length() > 0)){
                params.put("transit_mode",transitModeStr);
            }
        }
        // optional parameter
        Object transitPreference = requestTable.getTable("transitRoutingPreference");
        String transitPreferenceStr = null;
        if(transitPreference instanceof LuaTable){
            LuaTable transitPreferenceTable = (LuaTable)transitPreference;
            // Entries are joined with a literal '|' and the whole string is encoded afterwards,
            // which yields the same %7C. For example, ['less_walking','fewer_transfers'] becomes
            // 'less_walking%7Cfewer_transfers'.
            for(int i=0; i<transitPreferenceTable.list.size(); i++){
                if(transitPreferenceStr == null){
                    transitPreferenceStr = transitPreferenceTable.list.get(i).toString();
                }else{
                    transitPreferenceStr += "|"+transitPreferenceTable.list.get(i);
                }
            }
            if(transitPreferenceStr != null && (transitPreferenceStr.length() > 0)){
                try{
                    params.put("transit_routing_preference",URLEncoder.encode(transitPreferenceStr,"UTF-8"));
                }catch (UnsupportedEncodingException ex){
                    KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(ex));
                }
            }
        }
        // optional parameter
        Object key = requestTable.getTable("apiKey");
        // apiKey, clientID and signature are copied unencoded; apiKey is renamed to the query name
        // 'key'.
        if(key != LuaNil.nil){
            params.put("key",key);
        }
        // optional parameter
        Object clientID= requestTable.getTable("clientID");
        if(clientID != LuaNil.nil){
            params.put("clientID",clientID);
        }
        // optional parameter
        Object signature= requestTable.getTable("signature");
        if(signature != LuaNil.nil){
            params.put("signature",signature);
        }

        return params;
    }

    /**
     * Builds one location parameter: 'lat,lon' when both are set, otherwise the address,
     * URL-encoded in either case, so 12.9 and 77.6 give '12.9%2C77.6'. Returns null when neither
     * form is present or when encoding fails.
     */
    private static String encodeLocation(LuaTable table) {
        if(table == null){
            return null;
        }

        String encStr = null;
        String locationStr = null;
        Object latTable = table.getTable("lat");
        Object lonTable = table.getTable("lon");
        // If only one of lat and lon is present, the pair is dropped and address is tried instead.
        if(latTable != LuaNil.nil && lonTable != LuaNil.nil){
            locationStr = latTable.toString()+","+lonTable.toString();
        }else{
            latTable = table.getTable("address");
            if(latTable != LuaNil.nil){
                locationStr = latTable.toString();
            }
        }
        if(locationStr != null){
            try{
                encStr = URLEncoder.encode(locationStr,"UTF-8");
            }catch (UnsupportedEncodingException ex){
                KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(ex));
            }
        }
        return encStr;
    }

    /**
     * Carries one route request from submission to the callbacks. It is the ServiceInvokerCallback
     * on the managed path and the owner of RouteRequestRunnable on the thread path; both paths end
     * in onSuccess or in executeErrorCallback.
     */
    private static class RouteSearchTask extends ServiceInvokerCallback{
        public Hashtable requestParams;
        public Function successCallback;
        public Function errorCallback;
        /**
         * Filled by execute from the directionServiceUrl entry; the thread path builds its request
         * URL from it.
         */
        public String serviceUrl;

        /**
         * Used only by cloneCallback, which fills the fields afterwards.
         */
        private RouteSearchTask(){
        }

        public RouteSearchTask(Hashtable requestParams, Function successCallback, Function errorCallback){
            this.requestParams = requestParams;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        /**
         * The clone shares the same requestParams table and callback objects instead of copying
         * them, and leaves serviceUrl unset.
         */
        @Override
        public ServiceInvokerCallback cloneCallback(){
            RouteSearchTask obj = new RouteSearchTask();
            obj.errorCallback = this.errorCallback;
            obj.requestParams = this.requestParams;
            obj.successCallback = this.successCallback;
            return obj;
        }

        /**
         * Must run once per task. Removing directionServiceUrl keeps it out of the query string,
         * and a second call would find it gone and leave serviceUrl null. The JSMapUtilsLib flag
         * picks the path: ServiceInvokeManager sends an async GET and calls onSuccess or onFailure
         * through the current thread's handler; otherwise a new thread performs the request.
         */
        public void execute(){
            serviceUrl = (String) requestParams.remove("directionServiceUrl");
            if(JSMapUtilsLib.respectPinningForMapSearchRoutes) {
                Hashtable mapRoutesAppClientArgs = new Hashtable();
                mapRoutesAppClientArgs.put("method", "get");
                ServiceInvokeManager serviceInvokeManager = ServiceInvokeManager.getInstance();
                serviceInvokeManager.invokeServiceAsync(serviceUrl, requestParams.entrySet().iterator(), null, mapRoutesAppClientArgs, KonyMain.getCurrentThreadHandler(), this);
            } else {
                Thread thread = new Thread(new RouteRequestRunnable());
                thread.start();
            }

        }

        /**
         * Progress is not reported to scripts.
         */
        @Override
        public void inProgress(int percentCompleted) {
            // No need
        }

        /**
         * A null from parseResponse means either that the error callback was already notified or
         * that there was no body, so nothing more happens here. An exception thrown by the script
         * callback is logged and swallowed.
         */
        @Override
        public void onSuccess(String responseStr, HashMap<String, Object> responseHashMap) {
            if (successCallback == null) {
                return;
            }
            Object routeSearchResult = this.parseResponse(responseStr);
            if (routeSearchResult != null) {
                try {
                    // The callback is invoked directly here. On the raw-thread path, onSuccess is
                    // posted to the Lua handler, so it runs on the Lua thread.
                    this.successCallback.execute(new Object[]{routeSearchResult});
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(e));
                }
            }
        }

        /**
         * The transport's errorCode is discarded; scripts always receive
         * ROUTE_SEARCH_UNKNOWN_ERROR with the transport's message.
         */
        @Override
        public void onFailure(int errorCode, String errorMsg, HashMap<String, Object> responseHashMap) {
            if (errorCallback != null) {
                KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, errorMsg, errorCallback);
            }
        }

        /**
         * Converts the JSON reply into the value handed to the success callback. It returns a
         * route table for status OK and an empty Vector for ZERO_RESULTS. For any other status, a
         * missing status or malformed JSON, it notifies the error callback and returns null. A
         * null responseStr returns null with no callback at all.
         */
        private Object parseResponse(String responseStr) {
            if (responseStr != null) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    Object status = null;
                    if (responseObj.has("status")) {
                        status = responseObj.get("status");
                    }
                    LuaTable luaRoutesArray = null;
                    JSONArray jsonRoutesArray = null;
                    if (status != null) {
                        // An OK reply without a routes key is treated as ZERO_RESULTS. An OK reply
                        // with an empty routes array instead returns an empty route table.
                        if (status.equals("OK")) {
                            if (responseObj.has("routes")) {
                                jsonRoutesArray = responseObj.getJSONArray("routes");
                                luaRoutesArray = new LuaTable();
                            } else {
                                status = "ZERO_RESULTS";
                            }
                        }
                    }
                    if (jsonRoutesArray != null && jsonRoutesArray.length() > 0) {
                        JSONObject jsonRoute = null;
                        // Every route gets a legs table and every leg a steps table; these are
                        // always present and simply empty when the reply has none.
                        for (int i = 0; i < jsonRoutesArray.length(); i++) {
                            jsonRoute = jsonRoutesArray.getJSONObject(i);
                            LuaTable route = parseRoute(jsonRoute);
                            JSONArray jsonLegsArray = null;

                            if (jsonRoute.has("legs")) {
                                jsonLegsArray = jsonRoute.getJSONArray("legs");
                            }
                            LuaTable legsList = new LuaTable();

                            if (jsonLegsArray != null && jsonLegsArray.length() > 0) {
                                JSONObject legObj = null;
                                for (int j = 0; j < jsonLegsArray.length(); j++) {
                                    legObj = jsonLegsArray.getJSONObject(j);
                                    LuaTable leg = parseLeg(legObj);

                                    JSONArray jsonStepArray = null;
                                    if (legObj.has("steps")) {
                                        jsonStepArray = legObj.getJSONArray("steps");
                                    }

                                    LuaTable stepsList = new LuaTable();

                                    if (jsonStepArray != null && jsonStepArray.length() > 0) {
                                        JSONObject stepObj = null;
                                        for (int k = 0; k < jsonStepArray.length(); k++) {
                                            stepObj = jsonStepArray.getJSONObject(k);
                                            LuaTable step = parseStep(stepObj);
                                            stepsList.list.add(step);
                                        }
                                    }
                                    leg.setTable("steps", stepsList);
                                    legsList.list.add(leg);
                                }
                            }
                            // set legs to route
                            route.setTable("legs", legsList);
                            // Totals are added only after the legs table is complete, because they
                            // are computed from the parsed legs.
                            this.addLegTotals(route, legsList);
                            // add route to luaRouteArray
                            luaRoutesArray.list.add(route);
                        }
                    }
                    if (status != null && status.equals("ZERO_RESULTS")) {
                        // 0 results, return 0 size vector
                        return new Vector();
                    } else if (status != null && status.equals("OK")) {
                        // positive result
                        return luaRoutesArray;
                    } else {
                        // this is either an error condition, or status is null
                        // anyway we notify error to concerned JavaScript callback
                        String errMsg = null;
                        if (responseObj.has("error_message")) {
                            errMsg = responseObj.getString("error_message");
                        }
                        // Only the reply's error_message, possibly null, reaches the script; the
                        // status string is used just to choose the code.
                        this.notifyError(status != null ? status.toString() : null, errMsg);
                    }
                } catch (JSONException ex) {
                    KonyApplication.getKonyLoggerInstance().log(2, KonyMapUtils.logTag, Log.getStackTraceString(ex));
                    // Malformed JSON reports ROUTE_SEARCH_UNKNOWN_ERROR with the parser's message,
                    // then falls through to return null.
                    KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, ex.getMessage(), this.errorCallback);
                }
            }
            return null;
        }

        /**
         * Maps a service status to a script error code. NOT_FOUND gives PLACE_NOT_FOUND;
         * MAX_WAYPOINTS_EXCEEDED and OVER_QUERY_LIMIT give LIMIT_EXCEEDED; INVALID_REQUEST and
         * REQUEST_DENIED give INVALID_REQUEST; any other status, or none, gives UNKNOWN_ERROR.
         */
        private void notifyError(String statusStr, String errMsgStr) {
            int errCode = -1;
            if (statusStr != null) {
                if (statusStr.equals("NOT_FOUND")) {
                    errCode = KonyMapUtils.ROUTE_SEARCH_PLACE_NOT_FOUND;
                } else if (statusStr.equals("MAX_WAYPOINTS_EXCEEDED")) {
                    errCode = KonyMapUtils.ROUTE_SEARCH_LIMIT_EXCEEDED;
                } else if (statusStr.equals("INVALID_REQUEST")) {
                    errCode = KonyMapUtils.ROUTE_SEARCH_INVALID_REQUEST;
                } else if (statusStr.equals("OVER_QUERY_LIMIT")) {
                    errCode = KonyMapUtils.ROUTE_SEARCH_LIMIT_EXCEEDED;
                } else if (statusStr.equals("REQUEST_DENIED")) {
                    errCode = KonyMapUtils.ROUTE_SEARCH_INVALID_REQUEST;
                } else {
                    // UNKNOWN_ERROR and any other status
                    errCode = KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR;
                }
            } else {
                errCode = KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR;
            }
            KonyMapUtils.executeErrorCallback(errCode, errMsgStr, this.errorCallback);
        }

        private LuaTable parseRoute(JSONObject route) throws JSONException {
            LuaTable luaRoute = new LuaTable();
            addCommonFields(route, luaRoute);
            if (route.has("copyrights")) {
                Object res = null;
                res = route.get("copyrights");
                luaRoute.setTable("copyrights", res);
            }
            if (route.has("warnings")) {
                Object res = null;
                res = route.get("warnings");
                luaRoute.setTable("warnings", res);
            }

            if (route.has("overview_polyline")) {
                JSONObject overviewPoly = route.getJSONObject("overview_polyline");
                if (overviewPoly.has("points")) {
                    String res = null;
                    res = overviewPoly.getString("points");
                    LuaTable points = KonyMapUtils.decode(res);
                    luaRoute.setTable("polylinePoints", points);
                    KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                    logger.log(0, KonyMapUtils.logTag, "points in route=" + points.list.size());
                }
            }
            return luaRoute;
        }

        /**
         * Gives the route the start of its first leg, the end of its last leg, and the sums of leg
         * distances and durations; legs of 1200 and 800 give a distance of 2000. A leg missing a
         * value adds nothing, and the casts expect the stored values to be Double. A route with no
         * legs gets none of these fields.
         */
        private void addLegTotals(LuaTable luaRoute, LuaTable luaLegsTable) {
            if ((luaRoute == null) || (luaLegsTable == null) || (luaLegsTable.size() == 0)) {
                return;
            }
            // add startLocation from first leg
            // add endLocation from last leg
            // add total distance and duration
            luaRoute.setTable("startLocation", ((LuaTable)luaLegsTable.list.get(0)).getTable("startLocation"));
            luaRoute.setTable("endLocation", ((LuaTable)luaLegsTable.list.get(luaLegsTable.list.size() - 1)).getTable("endLocation"));

            double dist = 0;
            double dur = 0;
            LuaTable tempTable = null;
            for (int i = 0; i < luaLegsTable.list.size(); i++) {
                tempTable = (LuaTable) luaLegsTable.list.get(i);
                if(tempTable.map.containsKey("distance")){
                    dist += (Double)tempTable.map.get("distance");
                }
                if(tempTable.map.containsKey("duration")) {
                    dur += (Double)tempTable.map.get("duration");
                }
            }
            luaRoute.setTable("distance", dist);
            luaRoute.setTable("duration", dur);
        }

        /**
         * Steps keep their polyline encoded under encodedPolylinePoints, unlike the route
         * overview, which is decoded. instruction holds html_instructions exactly as received,
         * markup included.
         */
        private LuaTable parseStep(JSONObject stepObj) throws JSONException {
            LuaTable stepLua = new LuaTable();
            addCommonFields(stepObj, stepLua);
            if (stepObj.has("html_instructions")) {
                Object res = null;
                res = stepObj.get("html_instructions");
                stepLua.setTable("instruction", res);
            }
            if (stepObj.has("travel_mode")) {
                Object res = null;
                res = stepObj.get("travel_mode");
                stepLua.setTable("transportMode", res);
            }
            if (stepObj.has("polyline")) {
                JSONObject overviewPoly = stepObj.getJSONObject("polyline");
                if (overviewPoly.has("points")) {
                    String res = null;
                    res = overviewPoly.getString("points");
                    stepLua.setTable("encodedPolylinePoints", res);
                }
            }
            return stepLua;
        }

        /**
         * Fills startLocation, endLocation, distance and duration for routes, legs and steps
         * alike. Locations become {lat, lon} tables of strings, renamed from the service's lat and
         * lng, whereas decoded polyline points hold numbers. Distance and duration take only the
         * numeric value field of their objects and are skipped when conversion yields null.
         */
        private void addCommonFields(JSONObject legObj, LuaTable leg) throws JSONException {
            if ((legObj == null) || (leg == null)) {
                return;
            }

            if (legObj.has("start_location")) {
                JSONObject startLoc = null;
                startLoc = legObj.getJSONObject("start_location");
                LuaTable startLocation = new LuaTable();
                startLocation.setTable("lat", startLoc.get("lat").toString());
                startLocation.setTable("lon", startLoc.get("lng").toString());
                leg.setTable("startLocation", startLocation);
            }

            if (legObj.has("end_location")) {
                JSONObject endLoc = null;
                endLoc = legObj.getJSONObject("end_location");
                LuaTable endLocation = new LuaTable();
                endLocation.setTable("lat", endLoc.get("lat").toString());
                endLocation.setTable("lon", endLoc.get("lng").toString());
                leg.setTable("endLocation", endLocation);
            }

            if (legObj.has("distance")) {
                JSONObject distObj = legObj.getJSONObject("distance");
                Object val = distObj.get("value");
                Object resVal = CommonUtil.getConvertedParamValue(val, 1);
                if(resVal != null){
                    leg.setTable("distance", resVal);
                }
            }

            if (legObj.has("duration")) {
                JSONObject durObj = legObj.getJSONObject("duration");
                Object val = durObj.get("value");
                Object resVal = CommonUtil.getConvertedParamValue(val, 1);
                if(resVal != null){
                    leg.setTable("duration", resVal);
                }
            }
        }

        /**
         * Adds the leg-only fields. durationInTraffic, arrivalTime and departureTime take the raw
         * value field of their objects without conversion, and the two addresses are copied as
         * received.
         */
        private LuaTable parseLeg(JSONObject legObj) throws JSONException {
            LuaTable leg = new LuaTable();
            addCommonFields(legObj, leg);
            if (legObj.has("duration_in_traffic")) {
                JSONObject durObj = legObj.getJSONObject("duration_in_traffic");
                Object val = durObj.get("value");
                leg.setTable("durationInTraffic", val);
            }
            if (legObj.has("arrival_time")) {
                JSONObject arrObj = legObj.getJSONObject("arrival_time");
                Object val = arrObj.get("value");
                leg.setTable("arrivalTime", val);
            }

            if (legObj.has("departure_time")) {
                JSONObject depObj = legObj.getJSONObject("departure_time");
                Object val = depObj.get("value");
                leg.setTable("departureTime", val);
            }

            if (legObj.has("start_address")) {
                Object val = legObj.get("start_address");
                leg.setTable("startAddress", val);
            }

            if (legObj.has("end_address")) {
                Object val = legObj.get("end_address");
                leg.setTable("endAddress", val);
            }

            return leg;
        }

        /**
         * Performs the GET on its own thread for the path that bypasses ServiceInvokeManager. It
         * hands success to the Lua handler and failures to executeErrorCallback.
         */
        class RouteRequestRunnable implements Runnable{
            /**
             * Turns a non-200 HTTP status into a script message. 300–399 and anything above 500
             * give the unavailable text, 400–500 inclusive give Request Failed, and below 300
             * gives Unknown Error. So 404 gives Request Failed, 503 the unavailable text, and 204
             * Unknown Error.
             */
            private String statusMessage(int statusCode){
                String result = "Service unavailable. Please try later";
                if(statusCode >= 300 && statusCode < 400){
                    result = "Service unavailable. Please try later";
                }
                else if(statusCode >= 400 && statusCode <= 500){
                    result = "Request Failed";
                }
                else if(statusCode < 300){
                    result = "Unknown Error";
                }

                return result;
            }

            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inpStr = null;
                String errorMsg = null;

                // The specific catches come before IOException because ProtocolException,
                // MalformedURLException and SocketTimeoutException all extend it, and catching
                // IOException first would make them unreachable and fail to compile.
                try {
                    // formulate full url
                    Iterator iter = requestParams.entrySet().iterator();
                    ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
                    while(iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String key = entry.getKey().toString();
                        Object value = entry.getValue();
                        String valuestr = "";
                        if(value instanceof String){
                            valuestr= (String)value;
                        }else if(value instanceof StringBuffer){
                            valuestr= new String((StringBuffer)value);
                        }else{
                            valuestr= value.toString();
                        }
                        nameValuePair.add(new BasicNameValuePair(key, valuestr));
                    }
                    StringBuffer urlToRequest = null;

                    urlToRequest = new StringBuffer(serviceUrl);

                    // '?' is added only when there are parameters, and every pair is followed by
                    // '&', so the URL ends with a trailing '&'.
                    if (nameValuePair.size() > 0){
                        urlToRequest.append('?');
                    }

                    for(int i = 0; i < nameValuePair.size();i++) {
                        BasicNameValuePair bnvp = nameValuePair.get(i);
                        urlToRequest = urlToRequest.append(bnvp.getName()).append("=").append(bnvp.getValue()).append("&");
                    }

                    String finalUrl = urlToRequest.toString();
                    KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                    // the query carries the api key and signature, so only the service url is logged
                    logger.log(0, KonyMapUtils.logTag, serviceUrl);

                    URL requestURL = new URL(finalUrl);
                    conn = (HttpURLConnection) requestURL.openConnection();

                    conn.setRequestMethod("GET");
                    // 180000 ms is a three-minute limit both for connecting and for waiting on
                    // data.
                    final int CONNTIMEOUT = 180000;
                    conn.setConnectTimeout(CONNTIMEOUT);
                    conn.setReadTimeout(CONNTIMEOUT);
                    conn.connect();
                    int statusCode = conn.getResponseCode();

                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // goes through statusMessage and is reported in finally.
                    if(statusCode == HttpURLConnection.HTTP_OK) {
                        inpStr = conn.getInputStream();
                        BufferedReader bf = new BufferedReader(new InputStreamReader(inpStr));
                        StringBuffer sb = new StringBuffer();
                        String line = null;

                        while((line = bf.readLine()) != null) {
                            sb.append(line);
                        }
                        // Success is handed to the Lua handler, after the whole body has
                        // been read into one string with line breaks removed.
                        final String responseBody = sb.toString();
                        KonyMain.getLuaHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                RouteSearchTask.this.onSuccess(responseBody, null);
                            }
                        });
                        bf.close();
                    }else {
                        errorMsg = this.statusMessage(statusCode);
                        // errorMsg is set only here, so finally reports an HTTP failure once and
                        // never repeats an error already sent by a catch.
                        inpStr = null;
                    }
                } catch (ProtocolException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "Protocol Exception :: " + e.getMessage());
                    if(errorCallback != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, "Request Failed", errorCallback);
                    }
                } catch (MalformedURLException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "Malformed URL Exception :: " + e.getMessage());
                    if(errorCallback != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, "Invalid input url", errorCallback);
                    }
                } catch (SocketTimeoutException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "Socket Timeout Exception :: " + e.getMessage());
                    if(errorCallback != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, "Cannot find host", errorCallback);
                    }
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "IOException :: " + e.getMessage());
                    if(errorCallback != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, "Unknown Error while connecting", errorCallback);
                    }
                } catch (Exception e) {
                    // Any other exception, such as the null serviceUrl left by a repeated execute,
                    // ends here as Unknown Error.
                    KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "Exception :: " + e.getMessage());
                    if(errorCallback != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, "Unknown Error", errorCallback);
                    }
                }finally {
                    if(errorCallback != null && errorMsg != null) {
                        KonyMapUtils.executeErrorCallback(KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, errorMsg, errorCallback);
                    }
                    // The connection and stream are released whatever the outcome; a failure while
                    // closing is only logged.
                    try {
                        if(conn !=null){
                            conn.disconnect();
                        }
                        if(inpStr != null){
                            inpStr.close();
                        }
                    } catch (IOException e) {
                        KonyApplication.getKonyLoggerInstance().log(0, KonyMapUtils.logTag, "IOExcep in finally :: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The base version answers false for any arguments.
     */
    public boolean containsLocation(Object[] paramArrayOfObjects){
        return false;
    }

    /**
     * The base version returns null for any arguments.
     */
    public Object distanceBetween(Object[] paramArrayOfObjects){
        return null;
    }
}
