package com.wellato.cms.client;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state and the event buffer of the metrics client, and the JSON sent under
 * "konyreportingparams": generic app and device values, plus the session, the batch of stored
 * events or the custom metrics, by request type.
 */
class MetricsParams {

    /**
     * Lifecycle event passed to MetricsServiceImpl.handleLifecycleEvent when an activity stops.
     */
    static final String activityStopped = "activityStopped";

    /**
     * Events not yet moved into the CMSEvents table.
     */
    static Vector<Hashtable> eventBuffer = new Vector<Hashtable>();

    /**
     * Number of stored events in the batch being sent.
     */
    static int batchId;

    static String sessionId;

    static String sessionType = "I";

    private static String customGroupId;

    private static Object customData;

    static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    static String getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String getSessionId() {
        if (sessionId == null) {
            resetSession();
        }
        return sessionId;
    }

    /**
     * Starts a new interactive session.
     */
    static void resetSession() {
        sessionId = generateRequestId();
        sessionType = "I";
    }

    /**
     * Keeps the time the app left the foreground, which decides on return whether the session
     * has expired.
     */
    static void pauseSession() {
        KonyCMSClient.getDefaultStorageCMSManager().put("konyLastAccessTime", System.currentTimeMillis());
    }

    static void setCustomGroupId(String groupId) {
        customGroupId = groupId;
    }

    static void setCustomData(Object data) {
        customData = data;
    }

    static void addGenericParams(JSONObject params) {
        try {
            putAll(params, ReportConfiguration.appInfo);
            if (ReportConfiguration.configuration != null) {
                params.put("aid", ReportConfiguration.configuration.get("aid"));
                params.put("aname", ReportConfiguration.configuration.get("aname"));
            }
            params.put("plat", SdkInfo.getPlatform());
            params.put("sdktype", SdkInfo.getSdkType());
            params.put("sdkversion", SdkInfo.getSdkVersion());
            params.put("os", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("JSONException", e);
        }
    }

    static JSONObject buildParams(RequestType requestType) {
        JSONObject params = new JSONObject();
        addGenericParams(params);
        try {
            params.put("ts", getTimestamp());
            params.put("sid", getSessionId());
            params.put("stype", sessionType);
            params.put("uid", KonyCMSClient.getDefaultStorageCMSManager().get("konyUserID"));
            switch (requestType) {
                case TYPE_SESSION:
                    params.put("rtype", KonyCMSClient.KonyReportingType.REPORT_TYPE_SESSION.toString());
                    params.put("offlineSessions", KonyCMSClient.getDefaultStorageCMSManager().get("konyOfflineSessionsCount"));
                    break;
                case TYPE_METRICS:
                    params.put("rtype", KonyCMSClient.KonyReportingType.REPORT_TYPE_CUSTOM.toString());
                    BatchStore.currentBatch = BatchStore.getBatchedEvents(batchId);
                    JSONArray events = new JSONArray();
                    if (BatchStore.currentBatch != null) {
                        for (Hashtable event : BatchStore.currentBatch) {
                            events.put(new JSONObject(event));
                        }
                    }
                    params.put("events", events);
                    break;
                case TYPE_CUSTOM_METRICS:
                    params.put("rtype", KonyCMSClient.KonyReportingType.REPORT_TYPE_CUSTOM.toString());
                    params.put("groupId", customGroupId);
                    params.put("data", customData instanceof Map ? new JSONObject((Map) customData)
                            : customData instanceof Vector ? new JSONArray((Vector) customData) : customData);
                    break;
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("JSONException", e);
        }
        return params;
    }

    private static void putAll(JSONObject params, Map<String, String> values) throws JSONException {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
