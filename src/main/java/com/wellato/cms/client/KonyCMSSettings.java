/*
 * Holds the application and reporting configuration parsed from a JSON config object, along with
 * the last configuration error message, in public static fields read elsewhere;
 * MetricsNetworkUtility reads appConfiguration to build request headers. setAppConfig rebuilds
 * appConfiguration from the name, baseId and appId keys. It then copies the reportingsvc custom
 * and session URLs into reportConfiguration and returns whether that step succeeded. Problems are
 * logged and recorded through setException.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KonyCMSSettings {

	public static Map<String, String> appConfiguration = null;

	public static Map<String, String> reportConfiguration = null;

    public static String currentException = null;

	private static String TAG = KonyCMSSettings.class.getSimpleName();

	/**
	 * Method to set the app configuration.
	 * @param jsonConfiguration
	 * @return boolean value
	 */

	protected static boolean setAppConfig(JSONObject jsonConfiguration) {

		boolean validReportConfig = false;

		try {
			// Add Extra information to Current application configuration
            // like mfaname to it
			addExtraInfotoAppConfiguration(jsonConfiguration);

            validReportConfig = extractReportConfiguration(jsonConfiguration);

            // This line also runs when extractReportConfiguration caught a JSONException and
            // returned false, so the message it recorded is cleared here; only an exception that
            // escapes the helpers leaves a message set.
            KonyCMSSettings.currentException = null;

		} catch (Exception ex) {
			KonyLogger.getSharedInstance().logException("setAppConfig :",ex);
            KonyCMSSettings.setException(ex.getMessage());
			// Only reportConfiguration is cleared, and appConfiguration keeps whatever was built
			// before the failure.
			cleanExistingConfiguration();
		}
		return validReportConfig;
    }

	/**
	 * Method to add extra information to app Configuration
	 * @param jObject
	 */
	private static void addExtraInfotoAppConfiguration(JSONObject jObject) {
		try {
			// The map is replaced on every call rather than merged, so keys from an earlier
			// configuration disappear and a key absent from the JSON is simply not stored; a null
			// jObject throws NullPointerException, which reaches setAppConfig's catch.
			KonyCMSSettings.appConfiguration = new HashMap<String, String>();
			if (jObject.has("name")) {
				String appName = jObject.getString("name");
				KonyCMSSettings.appConfiguration.put("mfaname", appName);
			}
			if (jObject.has("baseId")) {
				String baseId = jObject.getString("baseId");
				KonyCMSSettings.appConfiguration.put("mfbaseid", baseId);
			}

			if (jObject.has("appId")) {
				String appId = jObject.getString("appId");
				KonyCMSSettings.appConfiguration.put("mfaid", appId);
			}
		} catch (JSONException e) {
			// A JSONException leaves the map holding the keys read before it.
			KonyLogger.getSharedInstance().logException("JSONException", e);
		}
	}

	/**
	 * Method to extract Report Configuration
	 * @param jsonConfiguration
	 * @return boolean value
	 */
	private static boolean extractReportConfiguration(
			JSONObject jsonConfiguration) throws KonyCMSException {
		boolean noException = false;
		try {
			// A missing reportingsvc returns false without recording an error and leaves any
			// earlier reportConfiguration in place.
			if(jsonConfiguration.has("reportingsvc")) {
				JSONObject reprtingServiceObject = jsonConfiguration.getJSONObject("reportingsvc");
				// A missing custom or session key raises JSONException here, which the catch below
				// turns into a false result and a recorded message.
				String customURL = reprtingServiceObject.getString("custom");
				String sessionURL = reprtingServiceObject.getString("session");
				if (customURL != null && sessionURL != null) {
					// All the details are present
					KonyCMSSettings.reportConfiguration = new HashMap<String, String>();
					KonyCMSSettings.reportConfiguration.put("customurl",customURL);
					KonyCMSSettings.reportConfiguration.put("sessionurl",sessionURL);
					noException = true;
				}
			} else {
				noException = false;
			}
		} catch (JSONException e) {
			noException = false;
            KonyLogger.getSharedInstance().logException("While Extracting the Report Configuration Value :", e);
            setException("Report Configuration error :" + e.getMessage());

        }
		return noException;
    }

	/**
	 * Method to cleanExistingConfiguration Configuration.
	 */
	private static void cleanExistingConfiguration() {
		KonyCMSSettings.reportConfiguration = null;
	}

	/**
	 * Method to set exception.
	 * @param error
	 */
	protected static void  setException(String error) {
        KonyCMSSettings.currentException  = error;
    }

	/**
	 * Method to get error message
	 * @return String value
	 */
	protected static String getException() {
        return KonyCMSSettings.currentException;
    }

}
