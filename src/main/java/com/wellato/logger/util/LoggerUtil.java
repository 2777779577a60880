/*
 * Shared helpers over the Android runtime: reading the logging properties asset, resolving and
 * creating the log directory under the app's external files area, and sending messages to
 * Android's Log with standard output as a fallback. The directory and properties lookups depend on
 * the context stored in LoggerGlobals, so it must be set before they are called.
 */
package com.wellato.logger.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.error.LoggerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public final class LoggerUtil {


    /**
     * Reads logLevel and activatePersistors from the application properties asset.
     */
    public static HashMap<String,String> loadProperties() {
        InputStream appProperties = null;
        Properties prop = new Properties();
        Context mContext = LoggerGlobals.getAppContext();
        String logLevel;
        String activatePersistors;
        HashMap<String,String> hmProperties = new HashMap<>();

        try {
            String appPropertiesPath;
            // The copy under tab/ is used when the screen size class is large or extra large.
            // isLargeScreen also reads the context, and it runs before the open call.
            if (isLargeScreen()) {
                appPropertiesPath = "tab/application.properties";
            } else {
                appPropertiesPath = "application.properties";
            }

            // Needs a context set in LoggerGlobals beforehand, otherwise a NullPointerException
            // escapes.
            appProperties = mContext.getAssets().open(appPropertiesPath);

            // A missing key is stored with a null value. If opening or loading fails with an
            // IOException, the map comes back empty, because both puts follow the load.
            prop.load(appProperties);
            logLevel = prop.getProperty("logLevel");
            activatePersistors = prop.getProperty("activatePersistors");
            hmProperties.put("logLevel",logLevel);
            hmProperties.put("activatePersistors",activatePersistors);

        } catch (IOException ex) {
            LoggerUtil.logInternal("Exception occurred while reading logging properties "+ ex.getMessage());
        } finally {
            try {
                if (appProperties != null) {
                    appProperties.close();
                }
            } catch (IOException e) {
                LoggerUtil.logInternal("Exception occurred while closing properties file "+ e.getMessage());
            }
        }
        return hmProperties;
    }

    public static void throwLoggerException(int status, String message) throws LoggerException {
        // The cause is a fresh Throwable whose stack trace records the calling chain, which gives
        // the exception a location even when there is no underlying error.
        Throwable cause = new Throwable();
        cause.fillInStackTrace();
        throw new LoggerException(status, message, cause);
    }

    public static void logException(LoggerException loggerException) {
        LoggerUtil.logDebug("Logger", loggerException.getDetailedMessage(true));
    }


    public static void createDirectory(String direPath) {
        if (!StringValidator.isNonBlank(direPath)) {
            logInternal("Directory Path is not a valid string");
            return;
        }
        try {
            File file = new File(direPath);
            if (!file.exists()) {
                // mkdirs also creates missing parents. Its result is only logged, so a failed
                // creation does not stop the caller.
                boolean isCreated = file.mkdirs();
                logInternal("Directory path " + direPath + " created :" + isCreated);
            } else {
                logInternal("Directory path " + direPath + " already exists");
            }
        } catch (NullPointerException e) {
            logInternal("Error in creating file logs dump location :" + e.getMessage());
        }
    }


    /**
     * This method logs messages at different LogLevels
     */
    public static void logAtLevel(String moduleId, LogLevel logLevel, String logMessage) {
        try {
            // A null or empty module id is replaced by the library's default tag.
            if (moduleId == null || moduleId.isEmpty()) {
                moduleId = "KonyLogger";
            }
            // Values 1 to 64 map to Log priorities: 4 and 8 both go to info, and any other value
            // goes to error. If logLevel is null or a Log call throws, the catch prints the
            // message to standard output instead.
            switch (logLevel.getLogLevelValue()) {
                case 1:
                    Log.v(moduleId, logMessage);
                    break;
                case 2:
                    Log.d(moduleId, logMessage);
                    break;
                case 4:
                    Log.i(moduleId, logMessage);
                    break;
                case 8:
                    Log.i(moduleId, logMessage);
                    break;
                case 16:
                    Log.w(moduleId, logMessage);
                    break;
                case 32:
                    Log.e(moduleId, logMessage);
                    break;
                case 64:
                    Log.wtf(moduleId, logMessage);
                    break;
                default:
                    Log.e(moduleId, logMessage);
                    break;
            }
        } catch (Exception e) {
            System.out.println("[Logger]"+logMessage);
        }
    }

    /**
     * This method is used to log messages during debugging.
     */
    public static void logDebug(String moduleId, String logMessage) {
        try {
            Log.d(moduleId, logMessage);
        } catch (Exception e) {
            System.out.println("["+moduleId+"]"+logMessage);
        }
    }

    public static String getDefaultLogDirectory() {
        return LoggerUtil.getLogDirectory("KonyLogger");
    }

    public static String getLogDirectory(String folderName) {
        if (!StringValidator.isNonBlank(folderName)) {
            logInternal("FolderName value is not a valid string");
            return null;
        }
        // Wraps the folder name in slashes, so "logs" becomes "<external files dir>/logs/", and a
        // file name can be appended directly.
        String loggerDirPath = "/" + folderName + "/";
        String filePath = null;

        //Verify Context
        Context appContext = LoggerGlobals.getAppContext();
        // Without a context the method logs that fact and returns null instead of a path.
        if (appContext != null)
            filePath = appContext.getExternalFilesDir(null).getAbsolutePath() + loggerDirPath;
        else
            logInternal("Application context is null");
        return filePath;
    }

    public static void logInternal(String logMessage) {
        try {
            Log.d(LoggerGlobals.getTag(), logMessage);
        } catch (Exception e) {
            System.out.println("[Logger]"+logMessage);
        }
    }

    /**
     * Check whether the current screen is large or larger
     */
    public static boolean isLargeScreen() {
        // Masks out the size bits of screenLayout and compares them with the large size class, so
        // both large and extra-large screens count.
        return ((LoggerGlobals.getAppContext().getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
