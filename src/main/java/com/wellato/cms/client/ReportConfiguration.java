/*
 * Holds app details and reporting service URLs extracted from a service description JSON, as
 * static state read by the networking code. isValid drives the parse. It rebuilds appInfo from the
 * name, baseId and appId keys, then replaces configuration with the custom and session URLs when a
 * reportingsvc object holds both. It returns whether that reporting configuration was set. An
 * unexpected exception clears configuration and records the message in initError.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReportConfiguration {
    public static Map<String, String> appInfo;
    public static Map<String, String> configuration;
    public static String initError;

    private static void clearReportingConfig() {
        configuration = null;
    }

    protected static void setConfigError(String errorStr) {
        initError = errorStr;
    }

    private static void parseAppInfo(JSONObject mbServiceResp) {
        try {
            // appInfo is replaced on every parse, so keys absent from this response disappear from
            // the map.
            appInfo = new HashMap<>();
            if (mbServiceResp.has("name")) {
                appInfo.put("mfaname", mbServiceResp.getString("name"));
            }
            if (mbServiceResp.has("baseId")) {
                appInfo.put("mfbaseid", mbServiceResp.getString("baseId"));
            }
            if (mbServiceResp.has("appId")) {
                appInfo.put("mfaid", mbServiceResp.getString("appId"));
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("JSONException", e);
        }
    }

    private static boolean parseReportingConfig(JSONObject mbServiceResp) throws KonyCMSException {
        boolean isReportConfigUpdated = false;
        try {
            // Without a reportingsvc object, the method returns false and leaves configuration
            // untouched.
            if (mbServiceResp.has("reportingsvc")) {
                JSONObject mfData = mbServiceResp.getJSONObject("reportingsvc");
                String customURL = mfData.getString("custom");
                String sessionUrl = mfData.getString("session");

                if (customURL == null || sessionUrl == null) {
                    isReportConfigUpdated = false;
                } else {
                    isReportConfigUpdated = true;
                    // configuration is replaced only when both URLs are present; otherwise any
                    // earlier value stays.
                    configuration = new HashMap<>();
                    configuration.put("customurl", customURL);
                    configuration.put("sessionurl", sessionUrl);
                }
            }
        } catch (JSONException e) {
            isReportConfigUpdated = false;
            KonyLogger.getSharedInstance().logException("While Extracting the Report Configuration Value :", e);
            setConfigError("Report Configuration error :" + e.getMessage());
        }
        return isReportConfigUpdated;
    }

    /**
     * Example: a null response throws NullPointerException in parseAppInfo, which lands in the
     * catch, so configuration becomes null and false is returned.
     */
    protected static boolean isValid(JSONObject response) {
        boolean returnVal = false;
        try {
            parseAppInfo(response);
            returnVal = parseReportingConfig(response);
            initError = null;
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("setAppConfig :", e);
            setConfigError(e.getMessage());
            clearReportingConfig();
        }
        return returnVal;
    }

}
