package sync.kony.com.syncv2library.Android.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;

public class SyncLogger {

    private KonyNativeFacade konyNativeFacadeLogger = null;

    /**
     * If building the facade fails, the field stays null and every log call falls back to
     * android.util.Log through the catch below.
     */
    private SyncLogger() {
        //Initialize the core API with indirection level one
        try {
            // Needs the application context to be set on KSApplicationObject before the first call
            // to getSharedInstance.
            this.konyNativeFacadeLogger = new KonyNativeFacade("KNYObjects",null, KSApplicationObject.getInstance().getApplicationContext());
            this.konyNativeFacadeLogger.setIndirectionLevel(1);
        } catch (Throwable error) {
            Log.wtf("SyncLogger : ", "Error instantiating logger - " + error.getMessage());
        }
    }

    /**
     * Singleton instance of SyncLogger
     */
    private static class LazyLoader {
        private static final SyncLogger INSTANCE = new SyncLogger();
    }

    /**
     * Returns the single instance of SyncLogger
     */
    public static SyncLogger getSharedInstance() {
        return SyncLogger.LazyLoader.INSTANCE;
    }

    /**
     * Trace log print using Logger
     */
    public void logTrace(final String tag, final String msg){
        // The tag goes only to the fallback Log call; the facade receives the message alone.
        try {
            this.konyNativeFacadeLogger.logTrace(msg);
        } catch (Throwable e){
            Log.d("SyncLogger : logTrace " + tag, msg);
        }
    }

    /**
     * Debug log print using Logger
     */
    public void logDebug(final String tag, final String msg){
        try {
            this.konyNativeFacadeLogger.logDebug(msg);
        } catch (Throwable e){
            Log.d("SyncLogger : logDebug " + tag, msg);
        }
    }

    /**
     * Warning log print using Logger
     */
    public void logWarning(final String tag, final String msg){
        try {
            this.konyNativeFacadeLogger.logWarning(msg);
        } catch (Throwable e){
            Log.w("SyncLogger: logWarning " + tag, msg );
        }
    }

    /**
     * Info log print using Logger
     */
    public void logInfo(final String tag, final String msg){
        try {
            this.konyNativeFacadeLogger.logInfo(msg);
        } catch (Throwable e){
            Log.d("SyncLogger : logInfo " + tag, msg );
        }
    }

    /**
     * Error log print using Logger
     */
    public void logError(final String tag, final String msg){
        try {
            this.konyNativeFacadeLogger.logError(msg);
        } catch (Throwable e){
            Log.e("SyncLogger : logError " + tag, msg);
        }
    }

    /**
     * Fatal log print using Logger
     */
    public void logFatal(final String tag, final String msg){
        try {
            this.konyNativeFacadeLogger.logFatal(msg);
        } catch (Throwable e){
            // The fallback for fatal logs uses warning level, since android.util.Log has no fatal
            // level used here.
            Log.w("SyncLogger : logFatal " + tag, msg );
        }
    }

    /**
     * Log performance based logs for debugging
     *
     * @param tag Tag to differentiate various performance based testing
     * @param msg actual message
     */
    public void logPerformance(final String tag, final String msg) {
        // Logged at info level with a "SyncPerf " prefix on the tag, which reaches output only on
        // the fallback path.
        logInfo("SyncPerf " + tag, msg);
    }

    /**
     * set sync log level
     */
    public static void setLogLevel(String syncLogLevel) {
        try {
            // Failures are swallowed so a bad level value never breaks the caller.
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(syncLogLevel);
        } catch (Throwable error) {
            Log.w("Log Level Setting", "error in setting log level from server response headers");
        }
    }
}
