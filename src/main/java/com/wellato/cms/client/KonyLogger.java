/*
 * Sends log messages to a KonyNativeFacade owned by one process-wide singleton, and falls back to
 * android.util.Log whenever a facade call throws. Each call catches Throwable, so if the facade
 * failed to build and was left null, every call takes the fallback path instead of crashing.
 */
package com.wellato.cms.client;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import java.io.PrintWriter;
import java.io.StringWriter;

public class KonyLogger {
    private KonyNativeFacade nativeFacade = null;

    /**
     * The holder idiom builds the instance on the first getSharedInstance call, and the JVM makes
     * that initialization thread-safe.
     */
    private static class LazyLoader {
        private static final KonyLogger INSTANCE = new KonyLogger();
    }

    private KonyLogger() {
        try {
            // The context is read once, at first use, so a context set later through KonyCMSClient
            // is never seen by the facade.
            nativeFacade = new KonyNativeFacade("KonyCMSLogger", null, KonyCMSClient.getContext());
            nativeFacade.setIndirectionLevel(1);
        } catch (Throwable t) {
            Log.wtf("KonyCMSLogger : ", "Error instantiating logger - " + t.getMessage());
        }
    }

    public static KonyLogger getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logDebug(final String message) {
        try {
            nativeFacade.logDebug(message);
        } catch (Throwable t) {
            Log.d("KonyCMSLogger : logDebug ", message);
        }
    }

    public void logError(final String message) {
        try {
            nativeFacade.logError(message);
        } catch (Throwable t) {
            Log.e("KonyCMSLogger : logError ", message);
        }
    }

    /**
     * The fallback logs the message of the caught Throwable, not exceptionMessage, so the caller's
     * text is dropped on that path.
     */
    public void logException(final String exceptionMessage, final Exception exception) {
        try {
            nativeFacade.logError("Exception Message" + exceptionMessage + exception.getMessage());
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            String exceptionStack = stringWriter.toString();
            nativeFacade.logError("StackTrace" + exceptionMessage + exceptionStack);
        } catch (Throwable t) {
            Log.e("KonyCMSLogger : logError ", t.getMessage());
        }
    }

    /**
     * The fallback writes at warning level, since android.util.Log has no fatal method used here.
     */
    public void logFatal(final String message) {
        try {
            nativeFacade.logFatal(message);
        } catch (Throwable t) {
            Log.w("KonyCMSLogger : logFatal ", message);
        }
    }

    public void logInfo(final String message) {
        try {
            nativeFacade.logInfo(message);
        } catch (Throwable t) {
            Log.d("KonyCMSLogger : logInfo ", message);
        }
    }

    public void logTrace(final String message) {
        try {
            nativeFacade.logTrace(message);
        } catch (Throwable t) {
            Log.d("KonyCMSLogger : logTrace ", message);
        }
    }

    public void logWarning(final String message) {
        try {
            nativeFacade.logWarning(message);
        } catch (Throwable t) {
            Log.w("KonyCMSLogger : logWarning", message);
        }
    }

    /**
     * Calls a static method on KonyNativeFacade, and only when this instance's facade was built.
     */
    public void setLogLevel(String logLevel) {
        try {
            if (nativeFacade != null) {
                KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(logLevel);
            }
        } catch (Throwable t) {
            Log.w("Log Level Setting", "error in setting log level from server response headers");
        }
    }
}
