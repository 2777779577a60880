/*
 * Sets up one object service's metadata as a task. It reads the metadata context and the
 * incremental flag from its input context. It then either parses the stored metadata JSON right
 * away, or downloads metadata through a child fetcher task whose state changes come back through
 * taskEventReceived. After a full download it may start a second, delta-filtered download and
 * persist the schema changes, or else create tables for a service not yet in the metadata table.
 * If the download fails, it falls back to the stored JSON. Every success path puts the parsed root
 * metadata object in the output context and ends the task, and every failure goes through
 * raiseError.
 */
package sync.kony.com.syncv2library.Android.Setup.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class ObjectServiceSetupTask extends Task implements ITaskListener {
    private final String TAG = ObjectServiceSetupTask.class.getName();

    private ObjectServiceMetadataContext objectServiceMetadataContext;
    private boolean isIncrementalSetupEnabled;
    private boolean shouldCreateObjectTables;
    private Boolean isOffline;
    private String objectServiceName;
    private String version;
    private RootMetadataObject rootMetadataObject;
    private GenericDataFetcherTask metadataDownloader;
    private boolean shouldDoIncrementalSetup;
    private String metadataURLString;
    private String fullMetadataJSON;

    /**
     * The fetcher is created and registered as a subtask here, once per instance. Registration
     * exceptions are only printed, so construction finishes even when addSubTask throws.
     */
    public ObjectServiceSetupTask() throws OfflineObjectsException {
        super(ObjectServiceSetupTask.class.getSimpleName());
        try {
            isOffline = false;
            shouldDoIncrementalSetup = false;
            metadataDownloader = new GenericDataFetcherTask();
            addSubTask(metadataDownloader);
        } catch (TooManySubTasksException e) {
            e.printStackTrace();
        } catch (CyclicParentChildHierarchyException e) {
            e.printStackTrace();
        } catch (TaskAlreadyStartedException e) {
            e.printStackTrace();
        } catch (InvalidSubtaskException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        try {
            initializeLocalVariables();

            SyncLogger.getSharedInstance().logDebug(TAG, "Started setup for " + objectServiceName + "object service.");

            // True only when the metadata table has no entry for this service. This flag later
            // gates createTables and rules out incremental setup.
            shouldCreateObjectTables = (!objectServiceMetadataContext.doesMetadataTableContainObjectService());

            // A network fetch happens for a service that is new or when incremental setup is on.
            // Otherwise the stored JSON is parsed synchronously and the task ends with no
            // download. Subscribing before start lets the fetcher's terminal state reach
            // taskEventReceived.
            if (shouldCreateObjectTables || isIncrementalSetupEnabled) {
                metadataDownloader.subscribeForTaskUpdates(this);
                prepareInputsForMetadataDownloader();
                metadataDownloader.start();
            } else {
                rootMetadataObject = MetadataJSONParser.parse(objectServiceMetadataContext.getMetadataJSONString());
                populateOutputContextAndSetStateToEnded();
            }
        } catch (OfflineObjectsException exp) {
            raiseError(exp);
        }
    }

    private void initializeLocalVariables() throws OfflineObjectsException {
        objectServiceMetadataContext = (ObjectServiceMetadataContext) inputContext.get("objectServiceMetadataContext");
        // The input context must hold a non-null Boolean under "incrementalSetup". Unboxing null
        // throws NullPointerException, and the OfflineObjectsException catch in execute does not
        // handle that.
        isIncrementalSetupEnabled = (Boolean) inputContext.get("incrementalSetup");
        objectServiceName = objectServiceMetadataContext.getName();
        version = objectServiceMetadataContext.getObjectServiceVersion();
    }

    private void prepareInputsForMetadataDownloader() {
        metadataDownloader.getInputContext().put("metadata_url", objectServiceMetadataContext.getMetadataURLString());
        metadataDownloader.getInputContext().put("version", version);
        metadataDownloader.getInputContext().put("objectServiceName", objectServiceName);
    }

    @Override
    public synchronized void taskEventReceived(final TaskEvent event) {
        // Only events from the current fetcher are handled. shouldDoIncrementalSetup is set while
        // the full download is parsed, so here it tells whether the event comes from the second,
        // incremental fetch.
        if (event.getEventSourceTask().equals(metadataDownloader)) {
            if (shouldDoIncrementalSetup) {
                handleIncrementalDownloaderTask(metadataDownloader);
            } else {
                handleDownloaderTask(metadataDownloader);
            }
        }
    }

    /**
     * Only the Ended and Errored states act. Any other state leaves the subscription in place
     * until one of these two arrives.
     */
    private void handleIncrementalDownloaderTask(final Task metadataDownloader) {
        if (metadataDownloader.getState().equals(TaskState.Ended)) {
            metadataDownloader.unsubscribeForTaskUpdates(this);
            // String.valueOf yields the text "null" rather than a null reference when the fetcher
            // produced no output.
            String incrementalJSON = String.valueOf(metadataDownloader.getOutputContext().get("metadataJSONString"));
            processIncrementalJSONAndUpdateTables(incrementalJSON);
            // processIncrementalJSONAndUpdateTables reports failures through raiseError instead of
            // throwing. This check stops an errored task from also being set to Ended.
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            populateOutputContextAndSetStateToEnded();
        } else if (metadataDownloader.getState().equals(TaskState.Errored)) {
            metadataDownloader.unsubscribeForTaskUpdates(this);
            String errorDescription = "Failed to retrieve network response for Object Service:  " + metadataDownloader.getInputContext().get("objectServiceName");
            SyncLogger.getSharedInstance().logError(TAG, errorDescription);
            OfflineObjectsException offlineObjectsException = SyncUtils.getSyncExceptionFromTaskErrorContext(metadataDownloader.getErrorContext());
            if (offlineObjectsException != null) {
                raiseError(offlineObjectsException);
            } else {
                // When the fetcher's error context carries no OfflineObjectsException, a generic
                // code 2332 error wraps the logged description.
                raiseError(new OfflineObjectsException(2332, "OfflineObjectsError",
                        String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
            }
        }
    }

    /**
     * Handles the first, full metadata download. On success it parses the JSON, then either chains
     * the incremental fetch or stores the JSON, creates tables and ends. On failure it falls back
     * to the previously stored JSON.
     */
    private void handleDownloaderTask(final Task metadataDownloader) {
        if (metadataDownloader.getState().equals(TaskState.Ended)) {
            metadataDownloader.unsubscribeForTaskUpdates(this);
            String metadataJSON = String.valueOf(metadataDownloader.getOutputContext().get("metadataJSONString"));
            // With isOffline false, the version-mismatch check is skipped and
            // populateConditionalProperties may turn incremental setup on.
            isOffline = false;
            // This call can raise an error and return without setting state; the state is
            // checked below it.
            processJSONAndRootMetadataObject(metadataJSON);
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            if (shouldDoIncrementalSetup) {
                // The full JSON is held here and written to the context only in
                // processIncrementalJSONAndUpdateTables. The stored JSON therefore changes only
                // once the delta response has arrived.
                fullMetadataJSON = metadataJSON;
                startIncrementalCall();
            } else {
                try {
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                    return;
                }
            }


        } else if (metadataDownloader.getState().equals(TaskState.Errored)) {
            metadataDownloader.unsubscribeForTaskUpdates(this);
            // Setting isOffline makes the parse step check versions and forces
            // shouldDoIncrementalSetup to false, so this fallback never starts an incremental
            // fetch.
            isOffline = true;
            String metadataJSON = objectServiceMetadataContext.getMetadataJSONString();
            // With no stored JSON there is nothing to fall back to, so the task errors using the
            // fetcher's own exception if it has one.
            if (metadataJSON != null) {
                processJSONAndRootMetadataObject(metadataJSON);
                if (getState().equals(TaskState.Errored)) {
                    return;
                }
                try {
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                    return;
                }

            } else {
                String errorDescription = "Could not refresh metadata due to network error, object service metadata is not available offline " +
                        "for app version: " + metadataDownloader.getInputContext().get("objectServiceName") +
                        " version: " + metadataDownloader.getInputContext().get("version");
                SyncLogger.getSharedInstance().logError(TAG, errorDescription);
                OfflineObjectsException offlineObjectsException = SyncUtils.getSyncExceptionFromTaskErrorContext(metadataDownloader.getErrorContext());
                if (offlineObjectsException != null) {
                    raiseError(offlineObjectsException);
                } else {
                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
                }
            }

        }
    }

    /**
     * Uses the same inputs as the full download plus "oldVersion", the service version recorded
     * offline.
     */
    private void prepareInputsForIncrementalMetadataDownloader() {
        prepareInputsForMetadataDownloader();
        metadataDownloader.getInputContext().put("oldVersion", objectServiceMetadataContext.getOfflineObjectServiceVersion());
    }

    private void startIncrementalCall() {
        // Replaces the field with a new fetcher, so the source check in taskEventReceived now
        // matches only this second download. The first fetcher was already unsubscribed.
        metadataDownloader = new GenericDataFetcherTask();
        metadataDownloader.subscribeForTaskUpdates(this);
        prepareInputsForIncrementalMetadataDownloader();
        // The filter is built from the stored delta context; for example, a delta context of 123
        // gives "timestamp eq 123".
        Map<String, String> queryParams = new HashMap<String, String>() {{
            put("$filter", "timestamp eq " + objectServiceMetadataContext.getDelatContext());
        }};
        metadataDownloader.getInputContext().put("queryParams", queryParams);
        metadataDownloader.start();
    }

    private void processIncrementalJSONAndUpdateTables(String incrementalJSON) {
        try {
            // The full JSON from the first download is saved into the context before the delta is
            // applied against rootMetadataObject.
            objectServiceMetadataContext.setMetadataJSONString(fullMetadataJSON);
            MetadataUtils.persistIncrementalSchemaUpdatesForObjectService(CommonUtils.getJSONObjectFromJSONString(incrementalJSON), rootMetadataObject, objectServiceMetadataContext);
        } catch (JSONException e) {
            // A malformed delta response becomes error code 2339, which differs from the 2332 used
            // for download and version failures.
            raiseError(new OfflineObjectsException(2339,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Metadata refresh failed with an error", e)));
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }


    /**
     * Parses the JSON into rootMetadataObject and then decides whether incremental setup is
     * needed. Errors go through raiseError, and callers check getState afterwards.
     */
    private void processJSONAndRootMetadataObject(final String metadataJSON) {
        try {
            if (isOffline) {
                String offlineObjectServiceVersion = objectServiceMetadataContext.getOfflineObjectServiceVersion();
                String currentObjectServiceVersion = objectServiceMetadataContext.getObjectServiceVersion();
                // Example: a stored offline version "1.0" against a current version "2.0" fails.
                // An empty stored version skips the check, and the comparison ignores case.
                if (!CommonUtils.isNullOrEmptyString(offlineObjectServiceVersion) && !offlineObjectServiceVersion.equalsIgnoreCase(currentObjectServiceVersion)) {
                    // The field version holds the same value as currentObjectServiceVersion, taken
                    // from the context in initializeLocalVariables.
                    String errorMessage = "offline setup failed due to version mismatch. existing version =" + offlineObjectServiceVersion + " and new version =" + version;
                    SyncLogger.getSharedInstance().logError(TAG, errorMessage);
                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error", errorMessage)));
                    return;
                }
            }
            rootMetadataObject = MetadataUtils.parseSetupMetadataJSONString(metadataJSON);
            populateConditionalProperties();
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }

    private void createTables() throws OfflineObjectsException {
        // Tables are created only for a service absent from the metadata table. When an existing
        // service refreshes without an incremental update, only its JSON is rewritten.
        if (shouldCreateObjectTables) {
            MetadataUtils.createTablesForObjectService(rootMetadataObject, objectServiceMetadataContext);
        }
    }

    /**
     * The checks run in priority order: offline, new tables, then the incremental flag. Only the
     * third can yield true, when the delta context differs from the timestamp in the downloaded
     * metadata.
     */
    private void populateConditionalProperties() throws OfflineObjectsException {
        if (isOffline) {
            shouldDoIncrementalSetup = false;
        } else if (shouldCreateObjectTables) {
            shouldDoIncrementalSetup = false;
        } else if (isIncrementalSetupEnabled) {
            shouldDoIncrementalSetup = objectServiceMetadataContext.isDeltaContextChanged(rootMetadataObject.getTimestamp());
        } else {
            shouldDoIncrementalSetup = false;
        }
    }

    /**
     * This is the single place where the task reaches Ended, and every successful path ends here.
     */
    private void populateOutputContextAndSetStateToEnded() {
        outputContext.put("rootMetadataObject", rootMetadataObject);
        setState(TaskState.Ended);
    }
}
