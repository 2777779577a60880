/*
 * Keeps the sync token and session ID in static fields shared by the whole process. Success and
 * failure are routed to an optional SyncCallback, with a debug log under the given tag used when
 * no callback is given.
 */
package sync.kony.com.syncv2library.network;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public class SyncSessionUtils {

    private static final String TAG = "k";

    private static String token;

    private static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        SyncSessionUtils.sessionId = sessionId;
    }

    public static void notifyFailure(SyncCallback callback, Object errorResponseData, String tag, String message) {
        if (callback != null) {
            // errorResponseData must be an OfflineObjectsException, or the cast throws
            // ClassCastException. The callback receives whatever nullifyCause returns.
            callback.onFailure(((OfflineObjectsException) errorResponseData).nullifyCause());
        } else {
            SyncUtils.logDebugMessage(tag, message);
        }
    }

    public static String getToken() {
        // Each read is logged, but only the fact of the read, not the token value.
        SyncLogger.getInstance().info(TAG, "Returning Token");
        return token;
    }

    public static void setToken(String token) {
        SyncSessionUtils.token = token;
        SyncLogger.getInstance().info(TAG, "Token received");
    }

    public static void notifySuccess(SyncCallback callback, Object params, String tag, String message) {
        if (callback != null) {
            callback.onSuccess(params);
        } else {
            SyncUtils.logDebugMessage(tag, message);
        }
    }
}
