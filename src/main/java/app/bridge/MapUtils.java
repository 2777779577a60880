/*
 * Turns a script-side route search into an HTTP GET and converts the JSON reply into nested Lua
 * tables. searchRoutes2 checks the arguments, buildRequestParams turns the request table into
 * URL-encoded query values, and a RouteRequest sends them through HttpRequestManager or through
 * its own worker thread. parseRoutes builds a routes, legs and steps hierarchy and passes it to
 * the success callback. Failures at any stage go through reportError, which posts the error
 * callback to the Lua handler as a message. decode2 exposes the polyline decoder directly, and
 * getInstance lazily picks an implementation class.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
	
	static MapUtils instance;
	/**
	 * Error codes passed as the first argument to the error callback; they are stored as doubles
	 * in the message bundle by reportError.
	 */
	public static int ERROR_INVALID_INPUT = 0;
	public static int ERROR_NOT_FOUND = 1;
	public static int ERROR_OVER_LIMIT = 2;
	public static int ERROR_NETWORK_FAILURE = 3;
	public static int ERROR_UNKNOWN = 4;
	
	public static int MODE_DEFAULT = 0;
	public static int MODE_ALTERNATE = 1;
	public static int MODE_EXTENDED = 2;
	
	private static String LOG_TAG = "KonyMapUtils";
	
	/**
	 * Expects a request table at index 0, a success function at index 1 and an optional error
	 * function at index 2. When the services check at the top is true, it only logs and returns,
	 * so neither callback runs.
	 */
	public static void searchRoutes2(Object[] inputarray)
	{
		if(HuaweiLocationManager.isHuaweiServicesAvailable()) {
			AppLogger logger = KonyApplication.getInstance();
			logger.log(0, LOG_TAG, "searchRoutes() API is not supported in Huawei Devices");
			return;
		}
		LuaTable thisTable;
		Function errorcallback = null;
		Hashtable<Object,Object> requestparams;
		// Fewer than two arguments, or wrong types in the first two slots, raise a script error
		// instead of calling the error callback.
		if(inputarray.length <= 1 || !(inputarray[0] instanceof LuaTable) || !(inputarray[1] instanceof Function)){
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to "+"kony.map.searchRoutes()");
		}
		thisTable = (LuaTable) inputarray[0];
		// A third argument that is not a Function is ignored, which leaves errorcallback null so
		// later errors are dropped silently.
		if (inputarray.length > 2 && inputarray[2] instanceof Function) {
			errorcallback = (Function) inputarray[2];
		}
		// A failed feature check is reported as ERROR_NETWORK_FAILURE and no request is built.
		if (!FeatureCheck.isAvailable(3)) {
			reportError(MapUtils.ERROR_NETWORK_FAILURE, "ROUTE_SEARCH_NETWORK_FAILURE",errorcallback);
			return;
		}
		// A null result means a mandatory field was bad; buildRequestParams has already reported
		// that, so nothing more is done here.
		requestparams = MapUtils.buildRequestParams(thisTable,errorcallback);
		if(requestparams != null)
		{
			RouteRequest lbr = new RouteRequest(requestparams,(Function) inputarray[1],errorcallback);
			lbr.start2();
		}
	}

	/**
	 * Returns a table of query-parameter name to value, or null after reporting
	 * ERROR_INVALID_INPUT when the URL, origin or destination is unusable. Most values are
	 * URL-encoded here because both send paths paste them into the URL without encoding them
	 * again.
	 */
	private static Hashtable buildRequestParams(LuaTable thisTable, Function errorcallback) {
		Hashtable<Object,Object> requestparams = new Hashtable<Object,Object>();
		Object proptable,proptable1;
		// process the mandatory fields
		proptable = thisTable.getTable("directionServiceUrl"); //directionServiceUrl
		// Only a String is accepted; the URL is stored under its own key so RouteRequest.start2
		// can remove it before the remaining entries become query parameters.
		if(proptable == LuaNil.nil || proptable == null || !(proptable instanceof String))
		{
			reportError(MapUtils.ERROR_INVALID_INPUT, "Mandatory property directionServiceUrl is missing or Invalid",errorcallback);
			return null;
		}
		requestparams.put("directionServiceUrl", proptable);

		proptable1 = thisTable.getTable("origin"); //origin
		String origin = null, destination = null;
		// Origin and destination must be tables; any other type leaves the value null and fails as
		// missing.
		if(proptable1 instanceof LuaTable)
			origin = encodeLocation((LuaTable) proptable1);
		if (origin == null) {
			reportError(MapUtils.ERROR_INVALID_INPUT, "Mandatory property origin is missing",errorcallback);
			return null;
		}
		requestparams.put("origin",origin);

		proptable1 = thisTable.getTable("destination"); //destination
		if(proptable1 instanceof LuaTable)
			destination = encodeLocation((LuaTable) proptable1);
		if (destination == null)
		{
			reportError(MapUtils.ERROR_INVALID_INPUT, "Mandatory property source is missing",errorcallback);
			return null;
		}
		requestparams.put("destination",destination);

		// process the optional fields

		proptable1 = thisTable.getTable("transportMode"); //transportMode
		String mode = "driving";
		// When transportMode is nil, no mode key is sent at all. Any other value is compared
		// case-insensitively, and an unknown value such as "flying" falls back to "driving".
		if(proptable1 != LuaNil.nil)
		{
			mode = proptable1.toString();
			if(!( mode.equalsIgnoreCase("driving") || mode.equalsIgnoreCase("walking") || mode.equalsIgnoreCase("bicycling") || mode.equalsIgnoreCase("transit")))
			{
				mode = "driving";
			}
			requestparams.put("mode",mode);
		}

		proptable1 = thisTable.getTable("waypoints"); //waypoints
		String waypoints = null;
		// Only table entries of the list part are used. Each entry is already encoded by
		// encodeLocation, so the separator is written pre-encoded as %7C. For example
		// {lat=1,lon=2} and {address="A B"} give "1%2C2%7CA+B".
		if(proptable1 instanceof LuaTable )
		{
			LuaTable wtable = (LuaTable) proptable1;
			for(int i=0;i<wtable.list.size();i++)
			{
				if (wtable.list.get(i) instanceof LuaTable) {
					String latlon = encodeLocation((LuaTable) wtable.list.get(i));
					if (waypoints == null)
					{
						waypoints = latlon;
					}
					else
					{
						waypoints += "%7C" + latlon;
					}
				}
			}
			if(waypoints != null && waypoints.length()>0)
				requestparams.put("waypoints", waypoints);
		}

		proptable1 = thisTable.getTable("alternatives");//alternatives
		// The converted value is added only when conversion yields non-null.
		Object result = CommonUtil.getConvertedParamValue(proptable1, 0);
		if(result != null)
			requestparams.put("alternatives", result);
		
		proptable1 = thisTable.getTable("avoid"); //avoid
		String avoidparam = null;
		// The avoid entries are joined with the encoded separator but are not URL-encoded
		// themselves.
		if(proptable1 instanceof LuaTable )
		{
			LuaTable avtable = (LuaTable) proptable1;
			for(int i=0;i<avtable.list.size();i++)
			{
				if(avoidparam == null)
					avoidparam = avtable.list.get(i).toString();
				else
					avoidparam += "%7C" + avtable.list.get(i);
			}
			if(avoidparam != null && avoidparam.length()>0)
				requestparams.put("avoid", avoidparam);
		}

		proptable1 = thisTable.getTable("departureTime"); //departureTime
		// Departure and arrival times are stored as the raw script objects and are turned into
		// strings only when the URL is built.
		if (proptable1 != LuaNil.nil) {
			requestparams.put("departure_time",proptable1);
		}

		proptable1 = thisTable.getTable("arrivalTime"); //arrivalTime
		if (proptable1 != LuaNil.nil) {
			requestparams.put("arrival_time",proptable1);
		}

		proptable1 = thisTable.getTable("language"); //language
		if (proptable1 != LuaNil.nil) {
			// If encoding fails, the failure is logged and the key is left out of the request.
			try
			{
				requestparams.put("language",URLEncoder.encode(proptable1.toString(),"UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
			}
		}

		proptable1 = thisTable.getTable("region"); //region
		if (proptable1 != LuaNil.nil) {
			try
			{
				requestparams.put("region",URLEncoder.encode(proptable1.toString(),"UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
			}
		}
		
		proptable1 = thisTable.getTable("transitMode"); //transitMode
		String transit_modes = null;
		if(proptable1 instanceof LuaTable )
		{
			LuaTable avtable = (LuaTable) proptable1;
			for(int i=0;i<avtable.list.size();i++)
			{
				if(transit_modes == null)
					transit_modes = avtable.list.get(i).toString();
				else
					transit_modes += "%7C" + avtable.list.get(i);
			}
			if(transit_modes != null && transit_modes.length()>0)
				requestparams.put("transit_mode", transit_modes);
		}
		
		proptable1 = thisTable.getTable("transitRoutingPreference"); //transitRoutingPreference
		String transit_routing_prefs = null;
		// These entries are joined with a literal pipe and the whole string is encoded afterwards,
		// so the pipe also ends up as %7C in the URL.
		if(proptable1 instanceof LuaTable )
		{
			LuaTable avtable = (LuaTable) proptable1;
			for(int i=0;i<avtable.list.size();i++)
			{
				if(transit_routing_prefs == null)
					transit_routing_prefs = avtable.list.get(i).toString();
				else
					transit_routing_prefs += "|" + avtable.list.get(i);
			}
			if(transit_routing_prefs != null && transit_routing_prefs.length()>0)
			{
				try
				{
					requestparams.put("transit_routing_preference",URLEncoder.encode(transit_routing_prefs,"UTF-8"));
				} catch (UnsupportedEncodingException e)
				{
					KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
				}
			}
		}
				
		// apiKey is sent under the query name "key". The clientID and signature values are passed
		// through unencoded.
		proptable = thisTable.getTable("apiKey"); //apiKey
		if(proptable != LuaNil.nil)
			requestparams.put("key",proptable);
		
		proptable = thisTable.getTable("clientID"); //clientID
		if(proptable != LuaNil.nil)
			requestparams.put("clientID",proptable);
		
		proptable = thisTable.getTable("signature"); //signature
		if(proptable != LuaNil.nil)
			requestparams.put("signature",proptable);
		
		return requestparams;
	}
	
	/**
	 * Returns the URL-encoded "lat,lon" text when both lat and lon are non-nil; otherwise it
	 * returns the encoded address. Coordinates win over an address when both are given, and null
	 * means neither form was present or encoding failed. For example {lat=12.5, lon=77.6} becomes
	 * "12.5%2C77.6" when the values print as 12.5 and 77.6.
	 */
	private static String encodeLocation(LuaTable location) {
		if (location == null)
		{
			return null;
		}
		Object latProp = location.getTable("lat");
		Object lonProp = location.getTable("lon");
		String locationParam = null;
		if (latProp != LuaNil.nil && lonProp != LuaNil.nil)
		{
			locationParam = latProp.toString() + "," + lonProp.toString();
		}
		else {
			Object addressProp = location.getTable("address");
			if (addressProp != LuaNil.nil) {
				locationParam = addressProp.toString();
			}
		}
		// neither coordinates nor an address were given
		if (locationParam == null)
		{
			return null;
		}
		try
		{
			locationParam = URLEncoder.encode(locationParam,"UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
			locationParam = null;
		}
		return locationParam;
	}
	
	/**
	 * Walks the string two variable-length values at a time: latitude delta, then longitude delta.
	 * Each value is read in 5-bit groups while the group is at least 0x1f, and the low bit of the
	 * sum selects a bitwise-complemented, negative delta. Deltas accumulate into running lat and
	 * lng, which are scaled by 1e-5 into a list of {lat, lon} tables. A null argument, or a string
	 * that ends in the middle of a value, throws from length or charAt.
	 */
	public static LuaTable decodePolyline(String encoded) {

		int len = encoded.length();
		int index = 0;
		int lat=0, lng=0;
		LuaTable retTable = new LuaTable();

		while(index < len) {
			int b, shift = 0;
			int result = 1;
			do {
				// Example: the character '?' (63) gives b = -1, result becomes 1 + (-1) = 0, the
				// loop stops, and the delta is 0.
				b = encoded.charAt(index++) - 63 - 1;
				result += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			shift = 0;
			result = 1;
			do {
				b = encoded.charAt(index++) - 63 - 1;
				result += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			LuaTable point = new LuaTable();
			point.setTable("lat", lat * 1e-5);
			point.setTable("lon", lng * 1e-5);

			retTable.list.add(point);
		}
		return retTable;
	}
	
	/**
	 * Does nothing when there is no callback. Otherwise the callback travels in the message object
	 * with the code under "key0" and the text under "key1", so the handler invokes it on its own
	 * thread rather than the caller's.
	 */
	public static void reportError(int errcode,String description,Function errorcallback)
	{
		if (errorcallback == null) {
			return;
		}
		Message message2 = Message.obtain();
		message2.what = 7;
		message2.obj = errorcallback;

		Bundle resultBundle = new Bundle(3);
		resultBundle.putDouble("key" + 0, errcode);
		resultBundle.putString("key" + 1, description);
		message2.setData(resultBundle);
		KonyMain.getActContext(); KonyMain.getLuaHandler().sendMessage(message2);
	}
	
	/**
	 * Requires at least one argument. It returns null when the services check is true or when the
	 * argument does not convert to a value; otherwise it returns the decoded point list.
	 */
	public static LuaTable decode2(Object[] inputarray)
	{
		if(HuaweiLocationManager.isHuaweiServicesAvailable()) {
			AppLogger logger = KonyApplication.getInstance();
			logger.log(0, LOG_TAG, "decode() API is not supported in Huawei Devices");
			return null;
		}
		if(inputarray.length <= 0){
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.decode()");
		}
		Object polyline = CommonUtil.getConvertedParamValue(inputarray[0], 2);
		if(polyline != null)
		{
			return MapUtils.decodePolyline((String) polyline);
		}
		return null;
	}
	
	/**
	 * Created lazily on the first call. If neither check passes, the method returns null and
	 * leaves instance unset, so both checks run again on the next call.
	 */
	public static MapUtils getInstance() {
		if (instance == null) {
			if (PlatformCheck.isAvailable()) {
				instance = new MapGeometryLibrary();
			}
			else if(HuaweiLocationManager.isHuaweiServicesAvailable()) {
				instance = new MapLocationLib();
			}
		}
		return instance;
	}
	
	public boolean canHandle(Object[] inputarray) {
		throw null;
		
	}


	public Object invoke(Object[] args) {
		throw null;
	}
	
	
	/**
	 * One route search: it holds the callbacks and query values, sends the request, and turns the
	 * JSON reply into Lua tables for the success callback.
	 */
	private static class RouteRequest extends HttpTask
	{

		Function successCallback,errorCallback;
		Hashtable requestParams;
		String url;
		
		/**
		 * Used only by copy, which fills the fields itself.
		 */
		private RouteRequest() {};
		
		public RouteRequest(Hashtable requestparams,Function sucallback,Function errcallback) {
			this.requestParams = requestparams;
			this.successCallback = sucallback;
			this.errorCallback = errcallback;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return copy();
		}

		/**
		 * The copy shares the same requestParams table and callbacks. It does not carry url, which
		 * start2 sets.
		 */
		@Override
		protected HttpTask copy() {
			RouteRequest instance = new RouteRequest();
			instance.errorCallback = errorCallback;
			instance.requestParams = requestParams;
			instance.successCallback = successCallback;
			return instance;
		}

		/**
		 * Removing the service URL first keeps it out of the query and makes this a one-time call:
		 * a second call on the same object finds no URL.
		 */
		public void start2() {
			url = (String) requestParams.remove("directionServiceUrl");
			if(MapServiceLib.useHttpManager)
			{
				Hashtable<Object,Object> config = new Hashtable<Object, Object>();
				config.put("method", "get");
				HttpRequestManager mgr = HttpRequestManager.getInstance();
				// On this path the task itself is passed to the manager, and the request values
				// are handed over as an iterator of entries.
				mgr.sendRequestAsync(url, requestParams.entrySet().iterator(), null,
						config, KonyMain.getHandlerHolder(), this);
			}
			else
			{
				Thread thread = new Thread(new Runnable() {
					public void run() {
						HttpURLConnection urlconnection = null;
						InputStream in = null;
						String errorMsg = null;
						int errorcode = 0;
						// The catch clauses list ProtocolException, MalformedURLException and
						// SocketTimeoutException before IOException because all three extend it,
						// so each gets its own message.
						try {
							Iterator<Map.Entry<Object, Object>> it = requestParams
									.entrySet().iterator();
							List<NameValuePair> namevaluePairs = 
								new ArrayList<NameValuePair>();
							while (it.hasNext()) {
								Map.Entry<Object, Object> pair = it.next();
								String key = pair.getKey().toString();
								Object value = pair.getValue();
								String tempvalue = null;
								if (value instanceof String) {
									tempvalue = (String) value;
								} else if (value instanceof StringBuffer) {
									tempvalue = new String((StringBuffer) value);
								} else {
									// Any other value type is sent as its toString text, for
									// example a departure time number.
									tempvalue = value.toString();
								}
								namevaluePairs.add(new BasicNameValuePair(key, tempvalue));
							}
							// Every pair ends with '&', so a request with origin and destination
							// becomes "<url>?origin=a&destination=b&" in the Hashtable's
							// unspecified order. Values are pasted as they are because
							// buildRequestParams already encoded them.
							StringBuffer newurl = new StringBuffer(url);
							if (namevaluePairs.size() > 0) {
								newurl.append('?');
								
							}
							for (int i = 0; i < namevaluePairs.size(); i++) {
								BasicNameValuePair keypair = (BasicNameValuePair) namevaluePairs
										.get(i);
								newurl.append(keypair.getName() + "="
										+ keypair.getValue() + "" + "&");
							}
							String requestUrl = newurl.toString();
							KonyApplication.getInstance().log(0, LOG_TAG, url);
							URL locationURL = new URL(requestUrl);
							urlconnection = (HttpURLConnection) locationURL.openConnection();
							urlconnection.setRequestMethod("GET");
							// Both the connect timeout and the read timeout are 180000 ms, which
							// is three minutes each.
							urlconnection.setConnectTimeout(180000);
							urlconnection.setReadTimeout(180000);
							urlconnection.connect();
							int responseCode = urlconnection.getResponseCode();
							// Only 200 counts as success. The whole body is read into one string
							// before parsing, and onResponse then runs on this worker thread.
							if (responseCode == 200) {
								in = urlconnection.getInputStream();
								BufferedReader x = new BufferedReader( new InputStreamReader (in));
								String inputstr = "";
								StringBuffer responseStr = new StringBuffer();
								while ((inputstr = x.readLine()) != null)
								{
									responseStr.append(inputstr);
								}
								String strjson = responseStr.toString();
								onResponse(strjson, null);
								x.close();
							}
							else
							{
								// Any other code is turned into text here and reported from the
								// finally block.
								errorMsg = errorMessageFor(responseCode);
							}
						} catch (ProtocolException e) {
							KonyApplication.getInstance().log(0, LOG_TAG,
									"Protocol Exception :: " + e.getMessage());
							errorMsg = "Request Failed";
						} catch (MalformedURLException e) {
							KonyApplication.getInstance().log(0, LOG_TAG,
									"Malformed URL Exception :: " + e.getMessage());
							errorMsg = "Invalid input url";
						} catch (SocketTimeoutException e) {
							KonyApplication.getInstance().log(0, LOG_TAG,
									"Socket Timeout Exception :: " + e.getMessage());
							errorMsg = "Cannot find host";
						} catch (IOException e) {
							KonyApplication.getInstance().log(0, LOG_TAG,
									"IOException :: " + e.getMessage());
							if(errorcode == 0)
								errorMsg = "Unknown Error while connecting";
						} catch (Exception e) {
							KonyApplication.getInstance().log(0, LOG_TAG,
									"Exception :: " + e.getMessage());
							errorMsg = "Unknown Error";
						} finally {

							try {
								// Every failure on this path is reported as ERROR_UNKNOWN; only
								// the text differs. Cleanup runs after the report, whether or not
								// the request succeeded.
								if (errorCallback != null && errorMsg != null) {
									reportError(MapUtils.ERROR_UNKNOWN, errorMsg, errorCallback);								
								}
								if (urlconnection != null) {
									urlconnection.disconnect();
								}

								if (in != null) {
									in.close();
								}
							} catch (IOException e) {
								KonyApplication.getInstance().log(0,
										LOG_TAG,
										"IOExcep in finally :: "
												+ e.getMessage());
							}
						}
					}
					
					// Maps an HTTP status to callback text: 300–399 and anything above 500 give
					// "Service unavailable", 400 through 500 inclusive give "Request Failed", and
					// everything else, such as 204, stays "Unknown Error". For example, 404 and
					// 500 both give "Request Failed", while 503 gives "Service unavailable".
					private String errorMessageFor(int errorcode)
					{
						String errormsg = "Unknown Error";
						if(errorcode >= 300 && errorcode < 400)
						{
							errormsg = "Service unavailable. Please try later";
						}
						else if(errorcode >= 400 && errorcode <= 500)
						{
							errormsg = "Request Failed";
						}
						else if(errorcode > 500)
						{
							errormsg = "Service unavailable. Please try later";
						}
						return errormsg;
					}

				});
				thread.start();
			}
		}

		@Override
		protected void onResponse(String pResponse, HashMap<String, Object> responseinfo) {
			// Without a success callback the reply is not parsed at all, so status errors in it
			// are never reported either.
			if (successCallback == null) {
				return;
			}
			Object result = parseRoutes(pResponse);
			// A null result means parseRoutes has already reported an error.
			if(result != null)
			{
				try
				{
					successCallback.execute(new Object[]{result});
				}
				catch(Exception e)
				{
					KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
				}
			}
		}
		
		/**
		 * Returns a LuaTable of routes for status OK, an empty Vector for ZERO_RESULTS, and null
		 * after reporting an error for any other or missing status, or for malformed JSON.
		 */
		private Object parseRoutes(String response)
		{
			LuaTable routes = null;
			if(response != null)
			{
				try
				{
					JSONObject root = new JSONObject(response);
					Object status = null;
					///////// process the status part ////////////////
					if(root.has("status"))
					{
						status = root.get("status");
					}
					JSONArray jar = null;
					if(status != null && status.equals("OK"))
					{
						if(root.has("routes"))
						{
							jar = root.getJSONArray("routes");
							routes = new LuaTable();
						}
						else
						{
							// An OK reply without a routes array is treated like ZERO_RESULTS, so
							// the success callback receives an empty Vector instead of null.
							status = "ZERO_RESULTS";
						}
						for(int i=0;jar != null && i<jar.length();i++)
						{
							JSONObject oneroute = jar.getJSONObject(i);
							LuaTable jsRoute = parseRoute(oneroute);
							JSONArray legsjsarray = null;
							if(oneroute.has("legs"))
								legsjsarray = oneroute.getJSONArray("legs");
							
							LuaTable legsTable = new LuaTable();
							for(int j=0;legsjsarray != null && j<legsjsarray.length();j++)
							{
								JSONObject legObj = legsjsarray.getJSONObject(j);
								LuaTable legTable = parseLeg(legObj);
								
								JSONArray stepsJArray = null;
								if(legObj.has("steps"))
									stepsJArray = legObj.getJSONArray("steps");
								
								LuaTable stepsTable = new LuaTable();
								for(int k=0;stepsJArray != null && k<stepsJArray.length();k++)
								{
									JSONObject stepObj = stepsJArray.getJSONObject(k);
									LuaTable stepTable = parseStep(stepObj);
									stepsTable.list.add(stepTable);
								}
								
								legTable.setTable("steps", stepsTable);
								legsTable.list.add(legTable);
							}
							jsRoute.setTable("legs", legsTable);
							// This must run after "legs" is filled, because the summary reads the
							// start, end, distance and duration that parseLeg stored on each leg.
							computeRouteSummary(jsRoute,legsTable);
							routes.list.add(jsRoute);
						}
					}
					if(status != null && status.equals("ZERO_RESULTS"))
					{
						// A non-null empty result still reaches the success callback, so "no
						// routes" is not treated as an error.
						return new Vector();
					}
					else if(status == null || !(status.equals("OK")))
					{
						String emsg = null;
						if(root.has("error_message"))
							emsg = root.getString("error_message");
						reportStatusError(status != null ? status.toString() : null,emsg);
					}
				} catch (JSONException e)
				{
					KonyApplication.getInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
					routes = null;
					reportError(MapUtils.ERROR_UNKNOWN, e.getMessage(), errorCallback);
				}
			}
			return routes;
		}
		
		/**
		 * Copies location, distance and duration, then renames the instruction and travel-mode
		 * fields. The step polyline is kept encoded, unlike the route overview, and can be decoded
		 * later through decode2.
		 */
		private LuaTable parseStep(JSONObject stepObj) throws JSONException {
			LuaTable stepTable = new LuaTable();
			copyCommonFields(stepObj, stepTable);
			if(stepObj.has("html_instructions"))
			{
				stepTable.setTable("instruction",stepObj.get("html_instructions"));
			}
			if(stepObj.has("travel_mode"))
			{
				stepTable.setTable("transportMode",stepObj.get("travel_mode"));
			}
			if(stepObj.has("polyline"))
			{
				JSONObject polyLine = stepObj.getJSONObject("polyline");
				if(polyLine.has("points")) {
					String encodedPoints = polyLine.getString("points");
					stepTable.setTable("encodedPolylinePoints", encodedPoints);
				}
			}
			return stepTable;
		}

		/**
		 * For traffic duration, arrival time and departure time, only the "value" member of each
		 * nested object is copied. Addresses are copied as they are.
		 */
		private LuaTable parseLeg(JSONObject legObj) throws JSONException {
			LuaTable legTable = new LuaTable();
			copyCommonFields(legObj, legTable);
			if(legObj.has("duration_in_traffic"))
			{
				JSONObject duration = legObj.getJSONObject("duration_in_traffic");
				legTable.setTable("durationInTraffic",duration.get("value"));
			}
			if(legObj.has("arrival_time"))
			{
				JSONObject arrTime = legObj.getJSONObject("arrival_time");
				legTable.setTable("arrivalTime",arrTime.get("value"));
			}
			if(legObj.has("departure_time"))
			{
				JSONObject depTime = legObj.getJSONObject("departure_time");
				legTable.setTable("departureTime",depTime.get("value"));
			}
			if(legObj.has("start_address"))
			{
				legTable.setTable("startAddress",legObj.get("start_address"));
			}

			if(legObj.has("end_address"))
			{
				legTable.setTable("endAddress",legObj.get("end_address"));
			}
			return legTable;
		}

		private LuaTable parseRoute(JSONObject route) throws JSONException {
			LuaTable data = new LuaTable();
			copyCommonFields(route,data);

			if(route.has("copyrights"))
			{
				data.setTable("copyrights",route.get("copyrights"));
			}

			if(route.has("warnings"))
			{
				data.setTable("warnings",route.get("warnings"));
			}
			// The overview polyline is decoded at once into {lat, lon} number tables, and the
			// point count is logged.
			if(route.has("overview_polyline"))
			{
				JSONObject polyLine = route.getJSONObject("overview_polyline");
				if(polyLine.has("points")) {
					String encodedPoints = polyLine.getString("points");
					LuaTable points = MapUtils.decodePolyline(encodedPoints);
					data.setTable("polylinePoints", points);
					KonyApplication.getInstance().log(0, LOG_TAG, "points in route=" + points.list.size());
				}
			}
			
			return data;
		}

		/**
		 * The route's start comes from the first leg and its end from the last leg. Distance and
		 * duration are summed over all legs, so legs of 1200 and 800 give a distance of 2000.0.
		 * The Double casts require that copyCommonFields stored Double values there.
		 */
		private void computeRouteSummary(LuaTable route,LuaTable legs)
		{
			if(route == null || legs == null || legs.size() == 0)
				return;

			LuaTable startLatLng = (LuaTable) legs.list.get(0);
			route.setTable("startLocation", startLatLng.getTable("startLocation"));
			startLatLng = (LuaTable) legs.list.get(legs.list.size()-1);
			route.setTable("endLocation", startLatLng.getTable("endLocation"));

			double distance=0.0, duration=0.0;
			for(int i=0;i < legs.list.size(); i++)
			{
				LuaTable leg = (LuaTable) legs.list.get(i);
				if(leg.map.containsKey("distance"))
				{
					Double result = (Double) leg.map.get("distance");
					distance += result;
				}

				if(leg.map.containsKey("duration"))
				{
					Double result = (Double) leg.map.get("duration");
					duration += result;
				}
			}
			route.setTable("distance", distance);
			route.setTable("duration", duration);
		}
		/**
		 * Start and end coordinates are stored as strings, unlike the numeric points from
		 * decodePolyline. Distance and duration come from each object's "value" member and are
		 * left out when conversion gives null.
		 */
		private void copyCommonFields(JSONObject sourceJS,LuaTable destTable) throws JSONException
		{
			if(sourceJS == null || destTable == null)
				return;
			
			if(sourceJS.has("start_location"))
			{
				JSONObject startLoc = sourceJS.getJSONObject("start_location");
				LuaTable latLng = new LuaTable();
				latLng.setTable("lat", startLoc.get("lat").toString());
				latLng.setTable("lon",startLoc.get("lng").toString());
				destTable.setTable("startLocation",latLng);
			}
			if(sourceJS.has("end_location"))
			{
				JSONObject endLoc = sourceJS.getJSONObject("end_location");
				LuaTable latLng = new LuaTable();
				latLng.setTable("lat", endLoc.get("lat").toString());
				latLng.setTable("lon",endLoc.get("lng").toString());
				destTable.setTable("endLocation",latLng);
			}
			if(sourceJS.has("distance"))
			{
				JSONObject distObj = sourceJS.getJSONObject("distance");
				Object result = CommonUtil.getConvertedParamValue(distObj.get("value"), 1);
				if (result != null)
				{
					destTable.setTable("distance",result);
				}
			}
			
			if(sourceJS.has("duration"))
			{
				JSONObject durationObj = sourceJS.getJSONObject("duration");
				Object result = CommonUtil.getConvertedParamValue(durationObj.get("value"), 1);
				if (result != null)
				{
					destTable.setTable("duration",result);
				}
			}
		}
		
		/**
		 * Groups the reply status into the public error codes: MAX_WAYPOINTS_EXCEEDED and
		 * OVER_QUERY_LIMIT become ERROR_OVER_LIMIT, and INVALID_REQUEST and REQUEST_DENIED become
		 * ERROR_INVALID_INPUT. NOT_FOUND keeps its own code, and anything else, including a
		 * missing status, becomes ERROR_UNKNOWN. The text is the reply's error_message, which may
		 * be null.
		 */
		private void reportStatusError(String status,String errMsg)
		{
			if(status == null )
				reportError(MapUtils.ERROR_UNKNOWN, errMsg, errorCallback);
			else if(status.equals("NOT_FOUND"))
				reportError(MapUtils.ERROR_NOT_FOUND,errMsg,errorCallback);
			else if(status.equals("MAX_WAYPOINTS_EXCEEDED"))
				reportError(MapUtils.ERROR_OVER_LIMIT,errMsg,errorCallback);
			else if(status.equals("INVALID_REQUEST"))
				reportError(MapUtils.ERROR_INVALID_INPUT, errMsg, errorCallback);
			else if(status.equals("OVER_QUERY_LIMIT"))
				reportError(MapUtils.ERROR_OVER_LIMIT,errMsg,errorCallback);
			else if(status.equals("REQUEST_DENIED"))
				reportError(MapUtils.ERROR_INVALID_INPUT,errMsg,errorCallback);
			else if(status.equals("UNKNOWN_ERROR"))
				reportError(MapUtils.ERROR_UNKNOWN,errMsg,errorCallback);
			else
				reportError(MapUtils.ERROR_UNKNOWN,errMsg,errorCallback);
		}

		/**
		 * The transport's own error code is not passed on; the callback always receives
		 * ERROR_UNKNOWN with the given message.
		 */
		@Override
		protected void onError(int errcode, String errorMsg,HashMap<String, Object> responseInfo) {
			if (errorCallback != null) {
				reportError(MapUtils.ERROR_UNKNOWN, errorMsg, errorCallback);
			}
		}

		@Override
		protected void onResponseCode(int responseCode) {
		}
		
	}
}
