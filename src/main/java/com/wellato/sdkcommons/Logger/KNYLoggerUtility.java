/*
 * Gives the SDK one shared logger that forwards each level to a KonyNativeFacade tagged
 * "KNYClientCommons". The holder class creates the instance on the first getSharedInstance call.
 * Every log method catches any Throwable from the facade and writes the message to
 * android.util.Log instead, so logging never throws to the caller.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

public class KNYLoggerUtility {
    private KonyNativeFacade logger = null;

    /**
     * If the facade cannot be built, logger stays null. Every later log call then throws
     * NullPointerException and always takes the android Log fallback.
     */
    private KNYLoggerUtility() {
        try {
            this.logger = new KonyNativeFacade("KNYClientCommons", null);
            this.logger.setIndirectionLevel(1);
        } catch (Throwable t) {
            Log.wtf("KNYLoggerUtility : ", "Error instantiating logger - " + t.getMessage());
        }
    }

    public static KNYLoggerUtility getSharedInstance() {
        return SharedInstanceHolder.instance;
    }

    /**
     * The class initializer runs on the first access to instance, which makes creation lazy and
     * lets the JVM's class-init locking serialize it.
     */
    private static class SharedInstanceHolder {
        private static final KNYLoggerUtility instance = new KNYLoggerUtility();

        private SharedInstanceHolder() {
        }
    }

    /**
     * Static, so it works without the shared instance; any failure is only logged at error level.
     */
    public static void setLogLevel(String level) {
        try {
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(level);
        } catch (Throwable t) {
            Log.e("Log Level Setting", "error in setting log level from server response headers");
        }
    }

    public void logDebug(String message) {
        try {
            this.logger.logDebug(message);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    public void logError(String message) {
        try {
            this.logger.logError(message);
        } catch (Throwable e) {
            Log.e("KNYLoggerUtility", message);
        }
    }

    public void logFatal(String message) {
        try {
            this.logger.logFatal(message);
        } catch (Throwable e) {
            // The fatal fallback uses warning level, because android Log has no fatal method
            // besides wtf.
            Log.w("KNYLoggerUtility", message);
        }
    }

    public void logInfo(String message) {
        try {
            this.logger.logInfo(message);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    /**
     * Performance messages have no level of their own and go through the info path.
     */
    public void logPerformance(String message) {
        logInfo(message);
    }

    public void logTrace(String message) {
        try {
            this.logger.logTrace(message);
        } catch (Throwable e) {
            Log.d("KNYLoggerUtility", message);
        }
    }

    public void logWarning(String message) {
        try {
            this.logger.logWarning(message);
        } catch (Throwable e) {
            Log.w("KNYLoggerUtility", message);
        }
    }
}
