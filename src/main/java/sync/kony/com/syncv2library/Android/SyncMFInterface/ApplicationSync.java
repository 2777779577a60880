/*
 * Static entry points for application-wide offline sync: each public method hands its work to the
 * sync engine, the database helper, session utilities or the context manager, and reports the
 * outcome through a SyncCallback's onSuccess or onFailure, logging the status instead when the
 * callback is null. reset chains drop and then syncSetup through nested callbacks, so setup starts
 * only after drop has reported success. rollback gathers rollback statements from every service
 * named in the object service metadata, runs them as one transaction, and then empties the upload
 * cache. Caught errors reach the caller as an OfflineObjectsException passed to onFailure.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import android.content.Context;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.network.SyncSessionUtils;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * ApplicationSync entity acts as an interface for application level setup, sync, drop, reset
 * and rollback
 */
public final class ApplicationSync {

    /**
     * Log tag built from the simple class name; the rollback helper appends its own method name to
     * it so its log lines can be told apart from rollback's.
     */
    private static final String TAG = ApplicationSync.class.getSimpleName();

    /**
     * Instance of syncEngine.
     */
    private static final SyncEngine syncEngine = SyncEngine.getInstance();

    /**
     * Private Constructor that needs application context.
     *
     * @param context application context as parameter
     */
    private ApplicationSync(Context context) {
        // The constructor is private, so instances exist only if this class creates them; it
        // routes the context through the same static setter the public API uses.
        setApplicationContext(context);
    }

    /**
     * Returns the combined rollback statements of all services registered in
     * ObjectServiceManager's service metadata. Null or empty metadata means setup never ran or a
     * drop cleared it, and is rejected with error 2471 before any statement is built.
     */
    private static ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollback()
            throws OfflineObjectsException {

        SyncLogger.getInstance().info(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application Start.");
        // 32 is only an initial capacity hint; the list grows as each service adds its statements.
        ArrayList<KNYPreparedStatement> preparedStmtList = new ArrayList<>(32);
        try {
            HashMap<String, Map<String, String>> serviceMetadata = ObjectServiceManager.getInstance().getServiceMetadata();
            if (serviceMetadata == null || serviceMetadata.size() == 0) {
                SyncLogger.getInstance().error(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + "Rollback should not be called without setup or after drop");
                throw new OfflineObjectsException(2471, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to perform rollback", "Rollback should not be called without setup or after drop"));
            }
            // Statements are appended service by service in HashMap key order, which is
            // unspecified, so the order of services in the final list is not fixed.
            for (String service : serviceMetadata.keySet()) {
                SDKObjectService sdkService = SDKObjectService.getInstance(service);
                preparedStmtList.addAll(sdkService.buildRollbackStatements());
            }
        } catch (final RuntimeException e) {
            SyncLogger.getInstance().error(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + e.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while trying to perform rollback", "Building PreparedStatements For Rollback on Application failed with error " + e.getMessage()), e);
        }
        SyncLogger.getInstance().debug(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application is successful.");

        return preparedStmtList;
    }

    /**
     * Used to drop all application level tables.
     *
     * @param options  Additional parameters for drop all
     * @param callback Callback passed by the user for this operation
     */
    public static void drop(HashMap<String, Object> options, final SyncCallback callback) {

        SyncLogger.getInstance().debug(TAG, "Dropping all Application level Tables");
        try {
            // The Boolean result decides the callback path: true becomes onSuccess(true) and false
            // becomes a new 2430 error passed to onFailure.
            Boolean isAllTablesDropped = SyncEngine.dropAllTables(options);

            if (callback != null) {
                if (isAllTablesDropped) {
                    SyncLogger.getInstance().debug(TAG, "Drop all tables is successful, invoking success callback");
                    callback.onSuccess(true);
                } else {
                    SyncLogger.getInstance().error(TAG, "Drop all tables failed, invoking failure callback");
                    OfflineObjectsException exception = new OfflineObjectsException(2430, "OfflineObjectsError",
                            "An error occurred while dropping the database");
                    callback.onFailure(exception);
                }
            } else {
                // With no callback the outcome is only logged, so callers that pass null learn
                // nothing about success or failure.
                SyncLogger.getInstance().debug(TAG, "Callbacks are not provided. Status of drop all tables: " + isAllTablesDropped);
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG, "Drop all tables failed with error: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Used to execute Select query on local db.
     *
     * @param dbQuery           database query to be executed
     * @param operationCallback callback for this operation
     */
    public static void executeSelectQuery(final String dbQuery, final SyncCallback operationCallback) {

        // isSuccess starts true, so a query that validateSelectQuery rejects still reaches
        // onSuccess, with recordset left null.
        boolean isSuccess = true;
        SyncLogger.getInstance().verbose(TAG, "Execute Select Query Started");
        List<HashMap<String, Object>> recordset = null;
        try {
            if (SyncUtils.validateSelectQuery(dbQuery)) {
                recordset = KSSyncDatabaseHelper.executeSelectQuery2(dbQuery);
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG, "Execute Select Query failed with error: " + e.getMessage());
            isSuccess = false;
            if (operationCallback != null) {
                operationCallback.onFailure(e);
            }
        }
        // isSuccess becomes false only in the catch, which has already called onFailure, so at
        // most one of the two callbacks fires for a call.
        if (isSuccess && operationCallback != null) {
            SyncLogger.getInstance().verbose(TAG, "Execute Select Query is successful");
            operationCallback.onSuccess(recordset);
        }

        // Runs whatever the outcome, so a call without a callback always logs the final status.
        if (operationCallback == null) {
            SyncLogger.getInstance().verbose(TAG, "Callbacks are not provided. Status of Execute Select Query: " + isSuccess);
        }
    }

    /**
     * Drops the application tables and then runs the application setup again
     *
     * @param serviceMetadata service metadata indicating service name and parameters
     * @param options         additional parameters
     * @param callback        Callback for this operation
     */
    public static void reset(
            final Map<String, Map<String, String>> serviceMetadata,
            final HashMap<String, Object> options, final SyncCallback callback) {

        SyncLogger.getInstance().debug(TAG, "Application reset is called, proceeding with application drop");

        // drop calls its callback before it returns, so syncSetup starts only inside the success
        // branch; a failed drop skips setup and goes straight to the caller's onFailure.
        drop(options, new SyncCallback() {
            @Override
            public void onSuccess(Object response) {
                SyncLogger.getInstance().debug(TAG, "Application drop is successful, proceeding with application setup");
                // The same options map given to drop is passed on to setup, and setup's result
                // becomes the result of the whole reset.
                syncSetup(serviceMetadata, options, new SyncCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (callback != null) {
                            SyncLogger.getInstance().debug(TAG, "Application setup is successful, invoking application reset success callback");
                            callback.onSuccess(response);
                        } else {
                            SyncUtils.logDebugMessage(TAG, "Application setup is successful. Not invoking callback as they are not provided.");
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        if (callback != null) {
                            SyncLogger.getInstance().error(TAG, "Application setup failed, invoking application reset failure callback");
                            callback.onFailure(error);
                        } else {
                            SyncUtils.logDebugMessage(TAG, "Application setup has Failed. Not invoking callback as they are not provided.");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object error) {
                // error.toString() is called before the null check on callback, so this log line
                // needs a non-null error.
                SyncLogger.getInstance().error(TAG, "Application drop failed, invoking application reset failure callback " + error.toString());
                if (callback != null) {
                    callback.onFailure(error);
                }

            }
        });
    }

    /**
     * API for rollback system on application startup.
     *
     * @param callback is user defined single callback to get response of the operation.
     *                 Callback used for rollback operation.
     */
    public static void rollback(SyncCallback callback) {
        // isSuccess turns true only after both the transaction and the cache clearing have
        // finished without an exception; any throw leaves it false.
        boolean isSuccess = false;
        ArrayList<KNYPreparedStatement> preparedStmtList;
        SyncLogger.getInstance().info(TAG, "Rollback on Application Start.");

        try {
            preparedStmtList = buildPreparedStatementsForRollback();

            // Run the rollback statements, then clear the upload cache
            KSSyncDatabaseHelper.executeStatementsAsTransaction(preparedStmtList);
            // Because this follows the transaction, the upload cache is emptied only when
            // executeStatementsAsTransaction returned normally.
            UploadCacheManager.getInstance().clearAllEntries();
            isSuccess = true;
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG, "Application rollback failed with error: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG, "Application rollback failed with error: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(new OfflineObjectsException(2471, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to perform rollback", e.getMessage()), e));
            }
        }
        // On failure with a callback nothing more happens here, since onFailure already ran in one
        // of the catch blocks.
        if (isSuccess) {
            if (callback != null) {
                SyncLogger.getInstance().debug(TAG, "Application rollback is successful");
                callback.onSuccess(true);
            } else {
                SyncUtils.logDebugMessage(TAG, "Callbacks are not provided. Status of Rollback on Application: " + true);
            }
        } else {
            if (callback == null) {
                SyncUtils.logDebugMessage(TAG, "Callbacks are not provided. Status of Rollback on Application: " + false);
            }
        }
    }

    /**
     * Used to set or update the application context.
     *
     * @param context for setting application
     */
    public static void setApplicationContext(Context context) {
        SyncLogger.getInstance().info(TAG, "Begin SetApplicationContext");
        // The context is stored in the process-wide ContextManager singleton, so each later call
        // replaces the context that earlier calls set.
        ContextManager.getInstance().setContext(context);
        SyncLogger.getInstance().verbose(TAG, "Application Context set as:" + context);
    }

    /**
     * Used to set or update the reporting parameters.
     *
     * @param reportingParams Parameters
     */
    public static void setReportingParams(String reportingParams) {
        SyncLogger.getInstance().info(TAG, "Begin set reportingParams");
        // The reporting parameters are stored as the session id through SyncSessionUtils.
        SyncSessionUtils.setSessionId(reportingParams);
        SyncLogger.getInstance().verbose(TAG, "reportingParams Set for Utils");
    }

    /**
     * Used to set or update the Token Set.
     *
     * @param token token
     */
    public static void setToken(String token) {
        SyncLogger.getInstance().info(TAG, "Begin set Token");
        // The token is kept in SyncSessionUtils, and each call replaces the previous value.
        SyncSessionUtils.setToken(token);
        SyncLogger.getInstance().verbose(TAG, "Token Set for Utils");
    }

    /**
     * Starts the application sync, reporting progress through the progress callback.
     *
     * @param options              Additional params for sync
     * @param callback             for callback for overall sync operation
     * @param syncProgressCallback for progress callback
     */
    public static void startSync(Map<String, Object> options, final SyncCallback callback, SyncProgressCallback syncProgressCallback) {

        SyncLogger.getInstance().info(TAG, "Application Sync Called.");
        try {
            // The fully qualified name is needed because the engine-side class has the same simple
            // name, ApplicationSync, as this one; progress and completion are reported by that
            // singleton.
            sync.kony.com.syncv2library.application.ApplicationSync.getInstance().startSync(options, callback, syncProgressCallback);
        } catch (final RuntimeException e) {
            SyncLogger.getInstance().error("Application Sync", "Application Sync failed with error " + e.getMessage());
            OfflineObjectsException exception = new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s", "Application Sync failed " + e.getMessage()));
            // notifyFailure receives the log text so a null callback still gets a logged failure,
            // with error 2460 wrapping the runtime message.
            SyncSessionUtils
                    .notifyFailure(callback, exception, TAG, "Callbacks are not provided. Application sync failed. ");
        }
    }

    /**
     * Set up API for application level setup.
     *
     * @param serviceMetadata Map containing map of service metadata
     * @param options         Additional params for setup
     * @param callback        callback for this operation
     */
    public static void syncSetup(Map<String, Map<String, String>> serviceMetadata, HashMap<String, Object> options
            , final SyncCallback callback) {

        SyncLogger.getInstance().debug(TAG, "Application Setup Begin");
        syncEngine.setup(serviceMetadata, options, new SyncCompletionCallback() {

            @Override
            public void onComplete(Object response, OfflineObjectsException operationFailure) {

                // The response is cast to HashMap<String, Object>; its "status" entry decides the
                // outcome.
                HashMap<String, Object> map = (HashMap<String, Object>) response;
                if (callback != null) {
                    // Status is read through toString and parseInt, so either the number 0 or the
                    // string "0" counts as success; for example {"status": 0} reaches onSuccess
                    // with the whole map, while {"status": 1} or a null map takes the failure
                    // branch.
                    if (map != null && Integer.parseInt(map.get("status").toString()) == 0) {
                        SyncLogger.getInstance().debug(TAG, "Application setup completed, invoking success callback");
                        callback.onSuccess(map);
                    } else {
                        // The failure branch relies on setup passing a non-null operationFailure
                        // whenever the response is null or its status is not 0.
                        SyncLogger.getInstance().error(TAG, "Application setup failed with error: " + operationFailure.getMessage() + ". Invoking failure callback");
                        operationFailure = operationFailure.nullifyCause();                         // Pass the error on without its cause
                        callback.onFailure(operationFailure);
                    }
                } else {
                    // Without a callback only the status value, or null when there is no response,
                    // is logged.
                    SyncLogger.getInstance().debug(TAG, "Callbacks are not provided. Status of setup operation: " + (map != null ? map.get("status").toString() : null));
                }
            }
        });
    }
}
