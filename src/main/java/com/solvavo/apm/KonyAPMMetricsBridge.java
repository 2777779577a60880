/*
 * Passes APM calls from script code to a metrics service taken from the client given at
 * construction, and repeats most events to every registered APM provider listener. Construction
 * registers a platform event listener and posts a dispatch of this bridge onto the current
 * thread's looper. Most public calls return at once unless setState has set state to 1; they then
 * convert script arguments from index 1 onward, log them and forward them. setEventTracking fills
 * the list that isEventEnabled checks and turns crash capture on or off. sendPendingCrashReports
 * turns stored crash reports into dispatch arguments through buildCrashEventParams.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import app.bridge.ApmDispatchThread;
import com.solvavo.api.util.JSONUtil;
import com.solvavo.events.KonyPlatformEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class KonyAPMMetricsBridge extends KonyJSObject{
	
	/**
	 * Holds the handle from createPersistent, which setJSObject sets for a nonzero object and
	 * releasePersistent clears; 0 means no handle is held.
	 */
	long persistentHandle = 0;
	
	/**
	 * Gates most public calls, which act only when this equals 1 as set through setState; because
	 * it starts at 0, calls made before setState are ignored.
	 */
	private int state=0;
	
	private MetricsService metricsService = null;
	
	/**
	 * Holds the event names from the script table passed to setEventTracking; while it is null,
	 * isEventEnabled reports every event as disabled.
	 */
	private Vector enabledEvents = null;
	
	KonyCMSClient cmsClient = null;
	
	public Object callbackRef = null;
	
	public Object listenerRef = null;
	
	/**
	 * Crash tracking is made to be object specific so that if two or more have set event tracking 
	 * then crash event is sent for all those instances.
	 */
	private Hashtable<Long, Boolean> crashTrackingByObject = new Hashtable<Long, Boolean>(2);
	
	/**
	 * Maps script-facing event names to service event types; a name that is not a key gives null
	 * from get, and sendEvent2 and sendAutoEvent pass that null on unchanged.
	 */
	private static Hashtable<String, MetricsService.EventType> eventTypeMap = null;
	
	static {
		/* Event types */
		eventTypeMap = new Hashtable<String, MetricsService.EventType>(12);
		eventTypeMap.put("FormEntry", MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
		eventTypeMap.put("FormExit", MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
		eventTypeMap.put("Gesture", MetricsService.EventType.EVENT_TYPE_GESTURE);
		eventTypeMap.put("Crash", MetricsService.EventType.EVENT_TYPE_CRASH);
		eventTypeMap.put("Custom", MetricsService.EventType.EVENT_TYPE_CUSTOM);
		eventTypeMap.put("Error", MetricsService.EventType.EVENT_TYPE_ERROR);
		eventTypeMap.put("HandledException", MetricsService.EventType.EVENT_TYPE_EXCEPTION);
		eventTypeMap.put("Orientation", MetricsService.EventType.EVENT_TYPE_ORIENTATION);
		eventTypeMap.put("ServiceRequest", MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
		eventTypeMap.put("ServiceResponse", MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
		eventTypeMap.put("Touch", MetricsService.EventType.EVENT_TYPE_TOUCH);
		eventTypeMap.put("AppTransition", MetricsService.EventType.EVENT_TYPE_APPTRANSITION);
		eventTypeMap.put("AppLoad", MetricsService.EventType.EVENT_TYPE_APPLOAD);
	}
	
	/**
	 * Takes the client only when args[0] is a KonyAPMNativeServices. Any exception, including the
	 * one thrown when the service is null, is logged with its stack trace and rethrown, so the
	 * caller sees that construction failed.
	 */
	public KonyAPMMetricsBridge(Object[] args) throws Exception{
		try{
			if(args.length > 0 && args[0] instanceof KonyAPMNativeServices){
				cmsClient = ((KonyAPMNativeServices) args[0]).getKonyClient();
			}
			
			metricsService = cmsClient.getMetricsService();
			
			if(null != metricsService){
				setupListener();
				// Posting to the calling thread's looper defers the dispatch until this
				// constructor has returned, so the dispatched bridge is fully built.
				Handler handler = new Handler(Looper.myLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						ApmDispatchThread.dispatchApi(14, new Object[] { KonyAPMMetricsBridge.this });
					}
				});
			}else{
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "***************** Not Able to Create MetricsService Object ***********************");
				throw new Exception("Not able to create SDK MetricsService Object");
			}
		}catch(Exception ex){
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(ex));
			throw ex;
		}
	}

	/**
	 * Wraps this bridge in a platform event listener and registers it; the constructor calls this
	 * once for each bridge it builds.
	 */
	private void setupListener() {
		KonyAPMPlatformEventListener listener = new KonyAPMPlatformEventListener(this);
		KonyPlatformEventListener.register(listener);
	}
	
	/**
	 * Returns true only for a non-null name that is a key of eventTypeMap; the lookup is
	 * case-sensitive, so "crash" is not known while "Crash" is.
	 */
	public boolean isKnownEventType(String eventType){
		if(null != eventType){
			return eventTypeMap.containsKey(eventType);
		}
		return false;
	}
	
	/**
	 * Builds the seven-slot argument array for a crash dispatch: the bridge, "Crash", timestamp,
	 * form id, two nil slots, and the metadata as a JSON string in slot 6. If anything throws
	 * while the metadata is built, slot 6 becomes nil instead.
	 */
	public Object[] buildCrashEventParams(KonyAPMCrashReporter.CrashReport crashReport){
		Object[] params = new Object[7];
		params[0] = this;
		params[1] = "Crash";
		
		params[2] = crashReport.timeStamp;
		params[3] = crashReport.currentFormId;
		params[4] = LuaNil.nil;
		params[5] = LuaNil.nil;
		try{
			JSONObject metaData = new JSONObject();
			String value = crashReport.exceptionLine;
			// Report fields that are null are left out of the metadata instead of being written as
			// null values.
			if(null != value){
				metaData.put("errmsg", value);
			}
			
			value = crashReport.stackTrace;
			if(null != value){
				metaData.put("errstacktrace", value);
			}
			
			value = crashReport.fullReport;
			if(null != value){
				metaData.put("errcrashreport", value);
			}
			
			value = crashReport.sessionId;
			if(null != value){
				metaData.put("sessionid", value);
			}
			
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************Crash MetaData******************");
			//Device info is added only if it is available.
			if(crashReport.cpuUsage != -1){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "cpuUtilized ::" + crashReport.cpuUsage);
				metaData.put("cpu", crashReport.cpuUsage);
			}
			
			if(crashReport.usedMemory != -1){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "ramused ::" + crashReport.usedMemory);
				metaData.put("ramused", crashReport.usedMemory);
			}
			
			if(crashReport.availableStorage != -1){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemfree ::" + crashReport.availableStorage);
				metaData.put("diskmemfree", crashReport.availableStorage);
			}
			
			if(crashReport.totalStorage != -1){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemtot ::" + crashReport.totalStorage);
				metaData.put("diskmemtot", crashReport.totalStorage);
			}
			
			if(crashReport.batteryLevel != -1){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "chargelevel ::" + crashReport.batteryLevel);
				metaData.put("chargelevel", crashReport.batteryLevel);
			}
			
			if(crashReport.networkType != null){
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "networktype ::" + crashReport.networkType);
				metaData.put("networktype", crashReport.networkType);
			}
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*************************************************");
			//Collecting plugin versions per platform for crash
			//For retrieving the tablet properties file, a path needs to be applied while opening the file. 
			try {
				
				String assetFolderPath = "";
				// A universal app running on a tablet reads the copy of the properties file under
				// tab/; all other cases read the root asset.
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
					assetFolderPath = "tab/";
				} 
				
				String ASSET_PLUGIN_PROP_FILENAME = "pluginversions.properties";
				InputStream is = KonyMain.getAppContext().getAssets().open(assetFolderPath+ASSET_PLUGIN_PROP_FILENAME);

				Properties pluginsProp = new Properties(); 

				pluginsProp.load(is); 
				//getProperty(“Android”)gets the property for the specific platform and stores in the
				//metadata for crash.	
				String pluginPerPlatformValue = null;
				 //To check if the property contains the key TargetBuild
				 String targetBuild = pluginsProp.getProperty("TargetBuild");
				 // When TargetBuild is present it chooses the key: "Mobile" reads Android and
				 // "Tablet" reads Tablet_Android, ignoring case, and any other value leaves the
				 // result null. Without TargetBuild, Android wins over Tablet_Android.
				 if(targetBuild != null) {
					 if(targetBuild.equalsIgnoreCase("Mobile")) {
						 pluginPerPlatformValue = pluginsProp.getProperty("Android");
					 } else if(targetBuild.equalsIgnoreCase("Tablet")) {
						 pluginPerPlatformValue = pluginsProp.getProperty("Tablet_Android");
					}
				 } else {
					if(pluginsProp.containsKey("Android")) {
					 	pluginPerPlatformValue = pluginsProp.getProperty("Android");
				 	} else if(pluginsProp.containsKey("Tablet_Android")) {

				 		pluginPerPlatformValue = pluginsProp.getProperty("Tablet_Android");
				 	} 
				} 

				// With org.json, putting a null value removes the key, so when no platform value
				// was found the metadata has no pluginverplat entry.
				metaData.put("pluginverplat", pluginPerPlatformValue);
				//To collect all the plugin versions to append to the metadata except target build,
				//Android and Tablet_Android into a string(JSONObject). 
				JSONObject pv = new JSONObject();
				 Set<Object> pluginKeys = pluginsProp.keySet();
				 for(Object pluginKey : pluginKeys){
					 // Every key except the three platform-selection keys goes into pv; for
					 // example {TargetBuild=Mobile, Android=1.0, Foo=2.0} gives pluginverplat
					 // "1.0" and pluginveride {"Foo":"2.0"}.
					 if (!(pluginKey.equals("Android") || pluginKey.equals("Tablet_Android") || pluginKey.equals("TargetBuild"))) {
						 String propertyName = pluginKey.toString();
						 String propertyValue = pluginsProp.getProperty(propertyName);
						 pv.put(propertyName, propertyValue);
				 	}
				 }
				is.close();

				metaData.put("pluginveride", pv.toString());
			} catch (IOException e) {
				KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
			}
			params[6] = metaData.toString();
		}catch(Exception ex){
			params[6] = LuaNil.nil;
		}
		return params;
	}
	
	/**
	 * Will check for any pending crash reports (Native or System) and send the crash events
	 * 
	 */
	public void sendPendingCrashReports(){
		// Sends the system report first and then the native one, each as its own dispatch built by
		// buildCrashEventParams.
		Object[] params = null;
		KonyAPMCrashReporter.CrashReport errReport = KonyAPMCrashReporter.getPendingCrashReport();// System crash report
		if(null != errReport){
			params = buildCrashEventParams(errReport);
			ApmDispatchThread.dispatchApi(3, params);
		}
		
		KonyAPMCrashReporter.CrashReport nativeErrReport = KonyAPMCrashReporter.getPendingNativeCrashReport(); //Native crash report
		if(null != nativeErrReport){
			params = buildCrashEventParams(nativeErrReport);
			ApmDispatchThread.dispatchApi(3, params);
		}
		
		// At this point params holds the native report's array if there was one, otherwise the
		// system report's array, and that array goes with a single follow-up dispatch per call.
		if(null != nativeErrReport || null != errReport){
			ApmDispatchThread.dispatchApi(15, params);
		}
	}
	
	@Override
	public void setJSObject(long jsObject) {
		super.setJSObject(jsObject);
		if(jsObject != 0){
			persistentHandle = KonyJSVM.createPersistent(jsObject);
		}else{
			//Removing the crash tracking entry of this object when the JS object is released
			crashTrackingByObject.remove(getJSObject());
		}
	}
	
	/**
	 * Disposes only a handle that is held, and resetting to 0 makes any further call do nothing.
	 */
	public void releasePersistent(){
		if(persistentHandle != 0){
			KonyJSVM.disposePersistent(persistentHandle);
		}
		persistentHandle = 0;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	
	/**
	 * A missing args[1] leaves the user id null, and that null is still passed to the service and
	 * to every listener.
	 */
	public void setUserId(Object[] args){
		if(state != 1){
			return;
		}
		
		Object userIdObject = null;
		String userId = null;
		
		if(args.length > 1){
			userIdObject = CommonUtil.convertToType(args[1], 2);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************setUserID***********************\n");
		sb.append("UserId   =" + userIdObject + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		userId = userIdObject != null ? (String)userIdObject : null;
		
		metricsService.setUserId(userId);
		
		if(KonyAPM.listenerCount() > 0) {
	 		 for(IKonyAPMProvider listener : KonyAPM.listeners) {
	 			 listener.setUserId(userId);
	 		 }
	 	}
	}

	/**
	 * A missing args[1] sets a null flow tag; a KonyCMSException from the service is logged and
	 * not rethrown.
	 */
	public void setEventFlowTag(Object[] args){
		if(state != 1){
			return;
		}
		
		Object flowTagObject = null;
		String flowTag = null;
		
		if(args.length > 1){
			flowTagObject = CommonUtil.convertToType(args[1], 2);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************setEventFlowTag***********************\n");
		sb.append("FlowTag   =" + flowTagObject + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		flowTag = flowTagObject != null ? (String)flowTagObject : null;
		
		try {
			metricsService.setFlowTag(flowTag);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Clears the flow tag
	 */
	public void clearFlowTag(){
		if(state != 1){
			return;
		}
		metricsService.clearFlowTag();
	}
	
	/**
	 * Needs at least three arguments: mode at index 1, auto-flush count at 2, and an optional max
	 * count at 3. For example ["x", "Instant", 5.0] gives instant mode, a flush count of 5 and the
	 * default maximum of 1000.
	 */
	public void setEventConfig(Object[] args){
		if(state != 1){
			return;
		}
		
		if(args.length < 3){
			return;
		}
		
		MetricsService.EventConfigType reportingMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
		Object opt =  CommonUtil.convertToType(args[1], 2);
		
		// A non-string or an unrecognized string such as "Batch" keeps the buffer mode set above.
		if(null != opt && opt instanceof String){
			if(((String)opt).equalsIgnoreCase("Instant")){ //Instant mode
				reportingMode = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
			}else if(((String)opt).equalsIgnoreCase("Buffer")){ //Buffer mode
				reportingMode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;//default mode
			}
		}
		
		int eventBufferAutoFlushCount = 15;
		opt =  CommonUtil.convertToType(args[2], 1);
		if(null != opt){
			// The converted Double is truncated, so 20.7 becomes a count of 20; a value that does
			// not convert keeps the default.
			eventBufferAutoFlushCount = ((Double)opt).intValue();
		}
		
		int eventBufferMaxCount = 1000;
		opt =  args.length > 3 ? CommonUtil.convertToType(args[3], 1) : null;
		if(null != opt){
			eventBufferMaxCount = ((Double)opt).intValue();
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************setEventConfig***********************\n");
		sb.append("reportingmode   =" + args[1] + "\n");
		sb.append("eventBufferAutoFlushCount   =" + args[2] + "\n");
		sb.append("eventBufferMaxCount   =" + (args.length > 3 ? args[3] : null) + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		try {
			metricsService.setEventConfig(reportingMode, eventBufferAutoFlushCount, eventBufferMaxCount);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Checks to see if the passed event is in the enabled list of events to be tracked
	 */
	public boolean isEventEnabled(String eventType){
		// A null list or a null name is reported as not enabled.
		if(null == enabledEvents || null == eventType){
			return false;
		}
		
		// Interning both sides makes the == test match String.equals, so any equal name in the
		// list is found, whatever string instance holds it.
		eventType = eventType.intern();
		for (Iterator iterator = enabledEvents.iterator(); iterator.hasNext();) {
			if(((String) iterator.next()).intern() == eventType) return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike the script-facing calls, this is not gated by state. A failure from the service is
	 * logged, the listeners are still called, and the event is recycled once they have all
	 * returned.
	 */
	public void sendAutoEvent(KonyAPMEvent event){
		try {
			MetricsService.EventType type = eventTypeMap.get(event.eventType);
			StringBuffer sb = new StringBuffer();
			sb.append("*****************sendEvent(Auto)***********************\n");
			sb.append("event     =" + event.eventType + "\n");
			sb.append("Sub event =" + event.subEventType + "\n");
			sb.append("Widget ID =" + event.widgetId + "\n");
			sb.append("Form ID   =" + event.formId + "\n");
			sb.append("FlowTag   =" + event.flowTag + "\n");
			sb.append("MetaInfo   =" + event.metaData + "\n");
			sb.append("**************************************************");
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
			metricsService.sendEvent(type, event.subEventType, event.formId, event.widgetId, event.flowTag, event.metaData);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
		
		if(KonyAPM.listenerCount() > 0) {
	 		 for(IKonyAPMProvider listener : KonyAPM.listeners) {
	 			 listener.sendEvent(event);
	 		 }
	 	}
		
		if(null != event){
			event.recycle();
		}
	}
	
	/**
	 * Reads up to six strings from indexes 1 to 6, leaving any missing one null, and sends them
	 * even when the event type is not in eventTypeMap and so maps to null.
	 */
	public void sendEvent2(Object[] args){
		
	 	if(state != 1){
	 		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "%%%%%%% KONY APM not initialized %%%%%%%");
			return;
		}
		
		String eventType = null;
		String subEventType = null;
		String formId = null;
		String widgetId = null;
		String flowTag = null;
		String metaData = null;
		
		Object opt = null;
		
		if(args.length > 1){
			opt =  CommonUtil.convertToType(args[1], 2);
			eventType = opt != null ? (String)opt : null;
		}
		if(args.length > 2){
			opt =  CommonUtil.convertToType(args[2], 2);
			subEventType = opt != null ? (String)opt : null;
		}
		if(args.length > 3){
			opt =  CommonUtil.convertToType(args[3], 2);
			formId = opt != null ? (String)opt : null;
		}
		if(args.length > 4){
			opt =  CommonUtil.convertToType(args[4], 2);
			widgetId = opt != null ? (String)opt : null;
		}
		if(args.length > 5){
			opt =  CommonUtil.convertToType(args[5], 2);
			flowTag = opt != null ? (String)opt : null;
		}
		if(args.length > 6){
			opt =  CommonUtil.convertToType(args[6], 2);
			metaData = opt != null ? (String)opt : null;
		}
		
		MetricsService.EventType type = eventTypeMap.get(eventType);
		
		
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************sendEvent***********************\n");
		sb.append("event     =" + eventType + "\n");
		sb.append("Sub event =" + subEventType + "\n");
		sb.append("Form ID   =" + formId + "\n");
		sb.append("Widget ID =" + widgetId + "\n");
		sb.append("FlowTag   =" + flowTag + "\n");
		sb.append("MetaInfo   =" + metaData + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		try{
			metricsService.sendEvent(type, subEventType, formId, widgetId, flowTag, metaData);
		}catch(Exception e){
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
		
		// A pooled event is built only when listeners exist, filled with the same values sent to
		// the service, and recycled once every listener has been called.
		if(KonyAPM.listenerCount() > 0) {
			KonyAPMEvent e = KonyAPMEvent.obtain(widgetId, eventType, subEventType);
			e.formId = formId;
			e.flowTag = flowTag;
			e.metaData = metaData;
			for(IKonyAPMProvider listener : KonyAPM.listeners) {
				listener.sendEvent(e);
			}
			e.recycle();
		}
	}
	
	/**
	 * Needs at least three arguments; a nil or null group id or metrics value is passed to the
	 * service as null.
	 */
	public void sendCustomMetrics(Object[] args){
		if(state != 1){
			return;
		}
		
		if(args.length < 3){
			return;
		}
		String groupId = null;
		Object customMetrics = null;
		
		if(args[1] != LuaNil.nil && args[1] != null){
			groupId = args[1].toString();
		}
		
		if(args[2] != LuaNil.nil && args[2] != null){
			customMetrics = args[2];
		}
		
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************sendCustomMetrics***********************");
		if(null != groupId){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "GroupID =" + groupId);
		}else{
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "GroupID = null");
		}
		
		if(null != customMetrics){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "custom metrics =" + customMetrics);
		}else{
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "custom metrics = null");
		}
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "**************************************************");
		
		try {
			// A table with any list entries is sent as a JSONArray of the list, ignoring its map
			// part; otherwise its map is sent as a JSONObject. For example {cpu=5} becomes
			// {"cpu":5}, and values that are not tables go through unchanged.
			if(customMetrics instanceof LuaTable){
				Object json = null;
				if(((LuaTable)customMetrics).list.size() >  0){
					json = new JSONArray(((LuaTable)customMetrics).list);
				}else{
					json = JSONUtil.getJSONObject(((LuaTable)customMetrics).map);
				}
				customMetrics = json;
			}
			
			metricsService.sendCustomMetrics(groupId, customMetrics);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
		
		
	}
	
	public void flushEvents(){
		if(state != 1){
			return;
		}
		metricsService.flushEvents();
	}
	
	/**
	 * Reads error code, type, message and details from indexes 1 to 4, leaving any missing one
	 * null; a KonyCMSException from the service is logged and not rethrown.
	 */
	public void reportError(Object[] args){
		if(state != 1){
			return;
		}
		String errorcode = null;
		String errorType = null;
		String errorMessage = null;
		String errorDetails = null;
		
		Object opt = null;
		
		if(args.length > 1){
			opt =  CommonUtil.convertToType(args[1], 2);
			errorcode = opt != null ? (String)opt : null;
		}
		if(args.length > 2){
			opt =  CommonUtil.convertToType(args[2], 2);
			errorType = opt != null ? (String)opt : null;
		}
		if(args.length > 3){
			opt =  CommonUtil.convertToType(args[3], 2);
			errorMessage = opt != null ? (String)opt : null;
		}
		if(args.length > 4){
			opt =  CommonUtil.convertToType(args[4], 2);
			errorDetails = opt != null ? (String)opt : null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************reportError***********************\n");
		sb.append("errorcode   =" + errorcode + "\n");
		sb.append("errorType   =" + errorType + "\n");
		sb.append("errorMessage   =" + errorMessage + "\n");
		sb.append("errorDetails   =" + errorDetails + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		try {
			metricsService.reportError(errorcode, errorType, errorMessage, errorDetails);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Reads exception code, type, message and details from indexes 1 to 4, leaving any missing one
	 * null, and forwards them in the same way as reportError.
	 */
	public void reportHandledException(Object[] args){
		if(state != 1){
			return;
		}
		String exceptioncode = null;
		String exceptionType = null;
		String exceptionMessage = null;
		String exceptionDetails = null;
		
		Object opt = null;
		
		if(args.length > 1){
			opt =  CommonUtil.convertToType(args[1], 2);
			exceptioncode = opt != null ? (String)opt : null;
		}
		if(args.length > 2){
			opt =  CommonUtil.convertToType(args[2], 2);
			exceptionType = opt != null ? (String)opt : null;
		}
		if(args.length > 3){
			opt =  CommonUtil.convertToType(args[3], 2);
			exceptionMessage = opt != null ? (String)opt : null;
		}
		if(args.length > 4){
			opt =  CommonUtil.convertToType(args[4], 2);
			exceptionDetails = opt != null ? (String)opt : null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************reportHandledException***********************\n");
		sb.append("exceptioncode   =" + exceptioncode + "\n");
		sb.append("exceptionType   =" + exceptionType + "\n");
		sb.append("exceptionMessage   =" + exceptionMessage + "\n");
		sb.append("exceptionDetails   =" + exceptionDetails + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
		
		try {
			metricsService.reportHandledException(exceptioncode, exceptionType, exceptionMessage, exceptionDetails);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Sets event tracking is enabled for the passed string list
	 * @param args
	 */
	public void setEventTracking(Object[] args){
		
		// Not gated by state, so tracking can be set before setState. Nil or null clears the list,
		// a LuaTable supplies its list part, and any other value keeps the previous list.
		if(args[1] == LuaNil.nil || args[1] == null){
			enabledEvents = null;
		}else{
			if(args[1] instanceof LuaTable){
				enabledEvents = ((LuaTable)args[1]).list;
			}
		}
		
		// Crash capture is ORed over every entry, so it stays registered while any tracked object
		// has Crash enabled; for example one true and one false entry still register it.
		boolean crashTrackingSet = false;
		if(isEventEnabled("Crash")){
			crashTrackingByObject.put(getJSObject(), true);
		}else{
			crashTrackingByObject.put(getJSObject(), false);
		}
		
		Set<Long> keys = crashTrackingByObject.keySet();
		Iterator<Long> it = keys.iterator();
		while(it.hasNext()){
			crashTrackingSet = crashTrackingSet || crashTrackingByObject.get(it.next());
		}
		
		if(crashTrackingSet){
			//Enabling Crash capture
			KonyAPMCrashReporter.register();
		}else{
			//Disabling Crash capture
			KonyAPMCrashReporter.unregister();
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("*****************setEventTracking***********************\n");
		sb.append("Events   =" + enabledEvents + "\n");
		sb.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", sb.toString());
	}
	
	/**
	 * The converted value goes both to the service and to the crash reporter, so later crash
	 * reports carry the same session id.
	 */
	public void setSessionId(Object[] args){
		if(state != 1){
			return;
		}
		
		Object pSessionId = null;
		String sessionId = null;
		
		if(args.length > 1){
			pSessionId = CommonUtil.convertToType(args[1], 2);
		}
		
		sessionId = pSessionId != null ? (String)pSessionId : null;
		metricsService.setSessionId(sessionId);
		
		//Sets the session id to be used for crash event
		KonyAPMCrashReporter.setSessionId(pSessionId);
	}
	
	/**
	 * Not gated by state. It needs at least two arguments and otherwise only logs; a value that
	 * does not convert to a number is logged and not sent, and a number such as 10.9 becomes a
	 * batch size of 10.
	 */
	public void setBatchSize(Object[] args){
		
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************setBatchSize***********************");
		if( args.length >= 2){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "batchsize   =" + args[1]);
		}
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "**************************************************");
		if(args.length >= 2){
			try {
				Object opt =  CommonUtil.convertToType(args[1], 1);
				if(null != opt){
					metricsService.setBatchSize(((Double)opt).intValue());
				}else{
					KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "Improper value is passed to setBatchSize");
				}
				
			} catch (KonyCMSException e) {
				KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
			}
		}
	}
}
