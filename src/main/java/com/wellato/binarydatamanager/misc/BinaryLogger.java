package com.wellato.binarydatamanager.misc;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;

/**
 * Encapsulates functionality related to BinaryDataFramework logging
 * 
 */
public class BinaryLogger {
    static KonyNativeFacade logger;

    static {
        // Every message from this class goes through one shared facade tagged "BINARY", created
        // once when the class loads.
        logger = new KonyNativeFacade("BINARY", null);
        // Indirection level 1 accounts for the extra wrapper frame these static methods add
        // between the caller and the facade.
        logger.setIndirectionLevel(1);
    }

    /**
     * Will activate each of the given persistors used for logging
     * @param persistors int array identifying the persistors to activate
     */
    static public void activatePersistors(int[] persistors) {
        // A null array throws NullPointerException; an empty array activates nothing.
        for(int persistor : persistors) {
            KonyNativeFacade.activatePersistors(persistor);
        }
    }

    static public void logDebug(String message) {
        logger.logDebug(message);
    }

    static public void logError(String message) {
        logger.logError(message);
    }

    static public void logFatal(String message) {
        logger.logFatal(message);
    }

    static public void logInfo(String message) {
        logger.logInfo(message);
    }

    static public void logTrace(String message) {
        logger.logTrace(message);
    }

    static public void logWarning(String message) {
        logger.logWarning(message);
    }

    /**
     * Will set the log level based on the LogLevel enum values
     * @param level the log level to apply
     */
    static public void setLogLevel(LogLevel level) {
        KonyNativeFacade.setLogLevel(level);
    }
}
