/*
 * Holds the state of one HTTP service call shared between caller and handler: the request and
 * completion listener going in, the response or exception coming out, and an options map. Two
 * accessors derive settings from the options with defaults: running in background defaults to true
 * and the connection timeout to 180000.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

/* package */class KNYHttpServiceParameters {

    private KNYHttpRequest request;
    private KNYHttpServiceInvokerCompletionListener completionListener;
    private KNYHttpResponse response;
    private NetworkException exception;
    private Map<String, Object> options;


    public KNYHttpRequest getRequest() {
        return request;
    }

    public void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    public KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(
            KNYHttpServiceInvokerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public Map<String, Object> getOptions() {
        return this.options;
    }

    /**
     * A missing key gives true and a stored false gives false; options must be non-null, and a
     * non-Boolean value throws ClassCastException.
     */
    public boolean isRunInBackground() {
        boolean isRunInBackground = true;
        Object isBackgroundSyncEnabled = this.options.get("backgroundSyncEnabled");
        if (isBackgroundSyncEnabled != null) {
            isRunInBackground = (boolean) isBackgroundSyncEnabled;
        }
        return isRunInBackground;
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }

    /**
     * The cast unboxes, so a null map or missing key raises NullPointerException and keeps 180000;
     * a stored Double such as 30000.0 raises ClassCastException and also falls back, while an
     * Integer 30000 is returned as is.
     */
    public int getConnectionTimeout() {
        int connectionTimeout = 180000;
        try {
            connectionTimeout = (int) this.options.get("networkConnectionTimeout");
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option = " + connectionTimeout);
        } catch (NullPointerException e) {
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option is not provided " + e.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeout);
        } catch (ClassCastException e) {
            KNYLoggerUtility.getSharedInstance().logWarning("Error in Casting the Network Connection Timeout Option " + e.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeout);
        } catch (Exception e) {
            KNYLoggerUtility.getSharedInstance().logWarning("Exception occurred while retrieving Network Connection Timeout from Options " + e.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + connectionTimeout);
        }
        return connectionTimeout;
    }
}
