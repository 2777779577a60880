/*
 * Keeps a process-wide claims token and reporting parameters in static fields, and routes results
 * to a SyncCallback, logging a message when none is supplied. The private constructor keeps the
 * class from being instantiated.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

public class SyncMFUtils {

    /**
     * Static and unsynchronized, so every caller shares one value and the latest setter wins.
     */
    private static String claims_Token;
    private static String reporting_Params;
    private static final String className = SyncMFUtils.class.getSimpleName();

    private SyncMFUtils(){

    }

    public static String getToken() {
        SyncLogger.getSharedInstance().logDebug(className,"Returning Token");
        return claims_Token;
    }

    public static void setReportingParams(String reportingParamsV) {
        reporting_Params = reportingParamsV;
    }

    public static String getReportingParams() {
        return reporting_Params;
    }


    public static void setToken(String tokenv) {
        claims_Token = tokenv;
        SyncLogger.getSharedInstance().logDebug(className,"Token received");
    }

    /**
     * Without a callback the result is dropped and only the supplied tag and message are logged.
     */
    public static void invokeSuccessCallBack(SyncCallback syncCallback  , Object result , String TAG , String errorMessage){
        if(syncCallback != null)
            syncCallback.onSuccess(result);
        else
            CommonUtils.printMissingCallbackMsg(TAG, errorMessage);
    }

    /**
     * The error must be an OfflineObjectsException, since it is cast unchecked; the callback
     * receives the value returned by nullifyCause().
     */
    public static void invokeFailureCallBack(SyncCallback syncCallback  , Object error , String TAG , String errorMessage){
        if(syncCallback != null)
            syncCallback.onFailure(((OfflineObjectsException)error).nullifyCause());
        else
            CommonUtils.printMissingCallbackMsg(TAG, errorMessage);
    }
}
