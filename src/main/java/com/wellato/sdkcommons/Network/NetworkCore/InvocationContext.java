/*
 * Carries one HTTP call between the service side and HttpTransport. The caller sets the request,
 * options and listener, HttpTransport.execute fills in the response and exception, and
 * PhaseHandler reads them back to notify the listener. HttpTransport also reads the options for
 * the timeout and stream mode.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

class InvocationContext {
    private KNYHttpServiceInvokerCompletionListener listener;
    private KNYHttpRequest request;
    private KNYHttpResponse response;
    private Map<String, Object> options;
    private NetworkException error;

    public KNYHttpServiceInvokerCompletionListener getListener() {
        return listener;
    }

    public void setException(NetworkException error) {
        this.error = error;
    }

    public void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public void setListener(KNYHttpServiceInvokerCompletionListener listener) {
        this.listener = listener;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    /**
     * The value must be stored as an Integer in milliseconds; for example, Integer 30000 yields
     * 30000. A missing key or a null options map fails on unboxing with NullPointerException, and
     * a Long or String fails the cast. Both cases fall back to 180000, which is three minutes.
     */
    public int getConnectionTimeout() {
        int timeout = 0;
        try {
            int connectionTimeout = (int) options.get("networkConnectionTimeout");
            timeout = connectionTimeout;
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option = " + connectionTimeout);
        } catch (NullPointerException e) {
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option is not provided " + e.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : 180000");
            timeout = 180000;
        } catch (ClassCastException cce) {
            KNYLoggerUtility.getSharedInstance().logWarning("Error in Casting the Network Connection Timeout Option " + cce.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : 180000");
            timeout = 180000;
        } catch (Exception e) {
            KNYLoggerUtility.getSharedInstance().logWarning("Exception occurred while retrieving Network Connection Timeout from Options " + e.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : 180000");
            timeout = 180000;
        }
        return timeout;
    }

    public NetworkException getException() {
        return error;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public KNYHttpRequest getRequest() {
        return request;
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    /**
     * Returns true when the key is absent. A value that is present must be a Boolean, and options
     * must already be set, since neither failure is caught here.
     */
    public boolean isBackgroundSyncEnabled() {
        Object bgSyncEnabled = options.get("backgroundSyncEnabled");
        if (bgSyncEnabled == null) {
            return true;
        }
        return (boolean) bgSyncEnabled;
    }
}
