/*
 * Builds progress-event payloads for a sync run and provides small helpers used around it. Each
 * notify method first asks the SyncObject whether any listener is registered for progress events,
 * so no payload is built when none is; otherwise it fills a HashMap from batch or run statistics
 * and hands it back to the same SyncObject through notifySyncProgress. A null stats argument still
 * produces a notification, only with an empty payload. sendNotificationAsync works differently: it
 * stamps phase, state and object name onto a caller-supplied payload and runs a given listener on
 * an ExecutorService. The remaining helpers normalise flags to "1"/"0", wrap the first error of a
 * failure context in an OfflineObjectsException, and merge query parameters.
 */
package sync.kony.com.syncv2library.network;

import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;
import sync.kony.com.syncv2library.core.contract.callback.SyncProgressListener;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;

public class SyncProgressNotifier {

    /**
     * Compares the value's text form, so the string "1", the Integer 1 and "true" in any letter
     * case all give "1", while "yes" or "2" give "0". obj must be non-null because toString is
     * called on it.
     */
    public static String toOneOrZero(Object obj) {
        String toReturn;
        if (obj.toString().equals("1") || Boolean.parseBoolean(obj.toString()))
            toReturn = String.valueOf(1);
        else
            toReturn = String.valueOf(0);
        return toReturn;
    }

    /**
     * Only the first exception in the "ErrorContext" list is converted, and any later entries are
     * ignored; FPinfo must contain that key, since its size is read directly.
     */
    public static OfflineObjectsException toOfflineException(Map<String, Object> FPinfo) {
        OfflineObjectsException offlineException = null;
        List<Exception> errorContextExceptions = (List<Exception>) FPinfo.get("ErrorContext");
        if(errorContextExceptions.size() > 0) {
            // BaseException keeps its own code, domain and userInfo, TaskException keeps its code
            // and domain, and in every case the original exception is kept as the cause.
            if (errorContextExceptions.get(0) instanceof BaseException) {
                BaseException baseException = (BaseException) errorContextExceptions.get(0);
                offlineException = new OfflineObjectsException(baseException.getErrorCode(), baseException.getDomain(), baseException.getMessage(), baseException);
                offlineException.setUserInfo(baseException.getUserInfo());
            } else if (errorContextExceptions.get(0) instanceof TaskException) {
                TaskException taskException = (TaskException) errorContextExceptions.get(0);
                offlineException = new OfflineObjectsException(taskException.getErrorCode(), taskException.getDomain(), taskException.getMessage(), taskException);
            } else if (errorContextExceptions.get(0) instanceof BaseException) {
                BaseException baseException = (BaseException) errorContextExceptions.get(0);
                offlineException = new OfflineObjectsException(baseException.getErrorCode(), baseException.getDomain(), baseException.getMessage(), baseException);
                offlineException.setUserInfo(baseException.getUserInfo());
            } else {
                // Any other exception type is wrapped with the generic code 2912 and its own
                // message.
                offlineException = new OfflineObjectsException(2912, "OfflineObjectsError", errorContextExceptions.get(0).getMessage(), errorContextExceptions.get(0));
            }
        } else {
            // An empty error list returns null, so callers must handle receiving no exception.
            offlineException = null;
        }
        return offlineException;
    }

    /**
     * Entries from queryParams overwrite any keys already present in queryParamsToSend.
     */
    public static void addQueryParams(Map<String, String> queryParams, HashMap<String, String> queryParamsToSend) {
        queryParamsToSend.putAll(queryParams);
        SyncLogger.getInstance().debug("SettingQueryParams", "Query Params For" + queryParams.toString());
    }

    /**
     * Every notify method routes through here, so the SyncObject itself decides how the event
     * reaches listeners.
     */
    private static void notifySyncProgress(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final HashMap<String, Object> payload) {
        syncObject.syncProgressEventNotification(syncObject, action, state, payload);
    }

    /**
     * batchNumber here is the count of recorded download batches, and totalDownloadedRecords is
     * the record count of the newest batch. For example, with three batches whose last holds 120
     * records, the payload is batchNumber 3 and totalDownloadedRecords 120.
     */
    public static void notifyDownloadSummary(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final SyncStatsHolder statsHolder) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(8);
            if(statsHolder != null) {
                ArrayList<BatchStats> statsList = statsHolder.getStats().getDownloadStats();
                // The last list entry is read, so the holder must already contain at least one
                // download batch when a non-null holder is passed.
                BatchStats batchStats = statsList.get(statsList.size() - 1);
                payload.put("totalDownloadedRecords", batchStats.getNumberOfRecords());
                payload.put("batchNumber", statsList.size());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * Uses the batch's own number, unlike notifyDownloadSummary, which derives batchNumber from
     * the list size.
     */
    public static void notifyDownloadBatch(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final BatchStats batchStats) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(4);
            if(batchStats != null) {
                payload.put("batchNumber", batchStats.getBatchNumber());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * Nothing happens without a listener; otherwise the payload passed in is modified in place
     * before the listener runs on the executor.
     */
    public static void sendNotificationAsync(final SyncObject syncObject, SyncProgressListener syncProgressListener, final SyncAction action, final SyncProgressInfo state, final HashMap<String, Object> payload, ExecutorService executorService) {
        final SyncProgressListener listener = syncProgressListener;
        if(listener != null) {
            try {
                // The enum constant names are used as the values for "phase" and "state".
                payload.put("phase", action.name());
                payload.put("state", state.name());
                String fqn = syncObject.getFullyQualifiedName();
                // "name" is stored as null when the object has no fully qualified name, rather
                // than calling getName on null.
                payload.put("name", fqn != null ? ObjectSetupHelper.getName(fqn) : fqn);
                // Delivery happens on the executor, so onSyncProgress may run after this method
                // returns and on another thread.
                executorService.submit(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSyncProgress(action, state, payload);
                    }
                }));
            } catch(RuntimeException e) {
                // A runtime failure, such as the executor rejecting the task, is logged and
                // swallowed, so a failed notification never interrupts the sync.
                SyncLogger.getInstance().info("Attempt to send a notification failed with error :", e.getMessage()); //NOSONAR
            }
        }
    }
    /**
     * Returns the SyncObject's own answer for whether syncing is permitted at this moment.
     */
    public static boolean isSyncPermitted(final SyncObject syncObject) {
        return syncObject.isSyncPermittedNow();
    }

    /**
     * The three totals come straight from the run statistics, with no per-batch arithmetic done
     * here.
     */
    public static void notifySyncSummary(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final SyncStatsHolder statsHolder) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> payload = new HashMap<>(8);
            if (statsHolder != null) {
                payload.put("syncElapsedTime", statsHolder.getStats().getSyncElapsedTime());
                payload.put("totalUploadedRecords", statsHolder.getStats().getTotalUploadedRecords());
                payload.put("totalDownloadedRecords", statsHolder.getStats().getTotalDownloadedRecords());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * Builds the same payload as notifyDownloadBatch, with only batchNumber taken from the batch.
     */
    public static void notifyBatchNumber(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final BatchStats batchStats) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(4);
            if(batchStats != null) {
                payload.put("batchNumber", batchStats.getBatchNumber());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * totalObjectsToSync is the number of object names on the SyncObject, and, like startTime, it
     * is added only when a stats holder is given.
     */
    public static void notifySyncStart(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final SyncStatsHolder statsHolder) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(4);
            if(statsHolder != null) {
                payload.put("startTime", statsHolder.getStats().getStartTime());
                payload.put("totalObjectsToSync", syncObject.getObjectNames().size());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * For an upload batch, the payload holds the number of records in that batch and the batch's
     * own number.
     */
    public static void notifyUploadBatch(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final BatchStats batchStats) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(8);
            if(batchStats != null) {
                payload.put("totalRecordsToUpload", batchStats.getNumberOfRecords());
                payload.put("batchNumber", batchStats.getBatchNumber());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    public static void notifyUploadSummary(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final SyncStatsHolder statsHolder) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(8);
            if(statsHolder != null) {
                ArrayList<BatchStats> statsList = statsHolder.getStats().getUploadStats();
                // As in the download summary, batchNumber is the number of upload batches recorded
                // so far, and totalUploadedRecords comes from the newest one, so at least one
                // upload batch must exist.
                payload.put("batchNumber", statsList.size());
                BatchStats batchStats = statsList.get(statsList.size() - 1);
                payload.put("totalUploadedRecords", batchStats.getNumberOfRecords());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }

    /**
     * A general-purpose variant that carries only the batch number, which is left out when
     * batchStats is null.
     */
    public static void notifyBatch(final SyncObject syncObject, final SyncAction action, final SyncProgressInfo state, final BatchStats batchStats) {
        if(syncObject.areThereAnyListenersForSyncProgressEvents()) {
            final HashMap<String, Object> payload = new HashMap<>(8);
            if(batchStats != null) {
                payload.put("batchNumber", batchStats.getBatchNumber());
            }
            notifySyncProgress(syncObject, action, state, payload);
        }
    }
}
