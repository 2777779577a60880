package com.solvavo.api.util;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.solvavo.android.KonyApplication;

/**
 * Log service to replace system log
 */

public class KonyLogger {


    private boolean debugMode = false;
    private String loggerName = "framework logger";
    private KonyNativeFacade nativeFacade = null;
    private boolean loggingEnabled = true;
    private boolean frameworkLoggerEnabled = false;
    /**
     * NETWORK and INFO share the value 4, so network messages take the INFO branch in log; PERF
     * (5) has no case in log and is dropped there.
     */
    public static final int DEBUG = 0, TRACE = 1 ,NETWORK = 4, INFO = 4, WARNING = 3, ERROR =2 ,
            FATAL = 6 ,PERF =5;
    public static final int CONSOLE = 2, FILE = 1 ;
    public static final String FRAMEWORK_LOGGER_KEY = "enableLoggerFramework" ;
    
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public KonyLogger(String name, String logLevel){
        configure(name, logLevel);
    }

    /**
     * Creates the native logger for this instance.
     * @param name loggerName
     * @param logLevel   "debug" enables logging to the console persistor, any other value turns logging off
     */

    private void configure(String name, String logLevel){
        loggerName = name;
        // The facade reads the application context, so KonyApplication must already hold it when a
        // logger is constructed.
        nativeFacade = new KonyNativeFacade(name, null, KonyApplication.getAppContext());
        nativeFacade.setIndirectionLevel(1);
        LogLevel level = LogLevel.NONE;
        // logLevel must not be null; the comparison ignores case, so "DEBUG" also turns debug mode
        // on.
        if(logLevel.equalsIgnoreCase("debug")) {
            debugMode = true;
            // The persistor calls and setLogLevel are static, so each new logger resets the
            // console (2), file (1) and persistor 4 settings for every instance.
            KonyNativeFacade.activatePersistors(2);
            level = LogLevel.ALL;
        } else {
            KonyNativeFacade.deactivatePersistors(2);
            level = LogLevel.NONE;
        }
        KonyNativeFacade.setLogLevel(level);
        // File and persistor 4 output are turned off whatever level was requested.
        KonyNativeFacade.deactivatePersistors(1);
        KonyNativeFacade.deactivatePersistors(4);
    }


    public void activatePersistors(int persistor){
    	// The null check only guards against use before configure; the call itself is static and
    	// applies to all loggers.
    	if(nativeFacade != null)
    		KonyNativeFacade.activatePersistors(persistor);
    }
    
    public void deactivatePersistors(int persistor){
    	if(nativeFacade != null)
    		KonyNativeFacade.deactivatePersistors(persistor);
    }

    /**
     * Sets indirection level for the log messages.
     * @param level   indirection level passed to the native logger
     */
    public void setIndirectionLevel(int level){
        if(nativeFacade != null) nativeFacade.setIndirectionLevel(level);
    }

    public void enableLoggerFramework(boolean flag) {
        frameworkLoggerEnabled = flag;
        // This runs whether the flag is true or false, and it raises the shared level to ALL even
        // for loggers configured as non-debug.
        KonyNativeFacade.activatePersistors(2);
        KonyNativeFacade.setLogLevel(LogLevel.ALL);
    }

    private void logToAndroid(int level, String tag , String message)
    {
        // A null message is replaced with a single space.
        if (message == null)
            message = " ";
        // Case values match the public constants; PERF (5) writes nothing, and FATAL uses the
        // error priority.
        switch (level)
        {
            case 0:
                Log.d(tag, message);
                break;
            case 1:
                Log.v(tag,message);
                break;
            case 2:
                Log.e(tag, message);
                break;
            case 3:
                Log.w(tag, message);
                break;
            case 4:
                Log.i(tag, message);
                break;
            case 5:
                break;
            case 6:
                Log.e(tag, message);
                break;
        }
    }
    /**
     * @param level,   one of DEBUG, TRACE, ERROR, WARNING, INFO, FATAL
     * @param tag,     Log tag could be any thing
     * @param message, The message to log; only logged when logging and the framework logger are enabled
     */
    public void log(int level, String tag , String message) {
        if (!loggingEnabled) {
            return;
        }
        // Both switches must be on; a logger built in debug mode still writes nothing until
        // enableLoggerFramework(true) is called.
        if (!frameworkLoggerEnabled) {
            return;
        }
        if(nativeFacade == null){
            return;
        }
        // Debug and trace messages carry the tag in brackets
        String prettyMessage = "[" + tag + "] " +  message;
        // Only TRACE and DEBUG get the bracketed tag, for example "[Net] done"; the other levels
        // join tag and message with a space, as in "Net done".
        switch (level){
            case KonyLogger.TRACE:
                nativeFacade.logTrace(prettyMessage);
                break;
            case KonyLogger.INFO:
                nativeFacade.logInfo(tag + " " +message);
                break;
            case KonyLogger.WARNING:
                nativeFacade.logWarning(tag + " " +message);
                break;
            case KonyLogger.FATAL:
                nativeFacade.logFatal(tag + " " +message);
                break;
            case KonyLogger.ERROR:
                nativeFacade.logError(tag + " " +message);
                break;
            case KonyLogger.DEBUG:
                nativeFacade.logDebug(prettyMessage);
                break;
            // Any unlisted level, including PERF, is dropped without output.
            default:
                break;

        }
    }

    /**
     * Logs only when the logger was configured in debug mode.
     * @param level
     * @param tag
     * @param message
     */
    public void slog(int level, String tag, String message) {
        // debugMode is set only by configure, so slog stays silent for the life of a logger built
        // with any level other than "debug".
        if(!debugMode) return;
        log(level ,tag, message);
    }

    /**
     * Writes the message to the Android debug log, whatever the level.
     * @param level
     * @param tag
     * @param message
     */
    public void jsLogPrint(int level , String tag , String message) {
        switch (level){
            case KonyLogger.DEBUG:
            default:
                // Every level goes to Log.d, and this ignores loggingEnabled and the framework
                // flag.
                Log.d(tag,message);
                break;
        }
    }

    public void setLogLevel(LogLevel level){
        if(nativeFacade  != null)
            KonyNativeFacade.setLogLevel(level);
    }

    public void enableLogging(boolean logging) {
        loggingEnabled = logging;
    }

	/**
	 * 
	 * @param TAG name printed before the parameter types
	 * @param args Used to print the arguments of the function
	 */
	public void printParams(String TAG, Object []args) {
        // If logging is disabled, then return
        if (!loggingEnabled) {
            return;
        }
        if (!frameworkLoggerEnabled){
            return;
        }
		// A null or empty args array logs nothing.
		if(args != null && (args.length >0)){
			StringBuilder sb = new StringBuilder() ;
			sb.append(TAG).append(" with params ").append("( ");
			for(Object arg : args){
				sb.append(arg == null ? "null" : arg.getClass().getSimpleName()).append(" ");
			}
			sb.append(")");
			// Logged at TRACE with an empty tag, so the line starts with "[] ".
			log(1, "" ,sb.toString());
		}
	}
}
