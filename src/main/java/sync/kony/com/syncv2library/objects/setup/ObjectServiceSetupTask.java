/*
 * Runs the metadata step of object service setup as a task with a MetadataFetcherTask child.
 * execute reads a MetadataContext from the input context. With a stored delta context and no
 * incremental setup, it parses the cached JSON; otherwise it starts the fetch. When the fetch
 * ends, the parsed timestamp decides among a first save, a plain finish, or a second fetch
 * filtered by the stored delta context whose result is applied incrementally. A failed fetch falls
 * back to cached JSON when present and the version matches. Success puts the parsed
 * NamespaceMetadata into the output context and ends the task.
 */
package sync.kony.com.syncv2library.objects.setup;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.MetadataContext;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.operation.MetadataParser;
import sync.kony.com.syncv2library.tasks.MetadataFetcherTask;

public class ObjectServiceSetupTask extends Task implements ITaskListener {
    private final String logTag = ObjectServiceSetupTask.class.getName();
    // Set when the server's metadata timestamp differs from the stored delta context
    private boolean deltaMode;
    private MetadataContext metadataContext;
    private NamespaceMetadata rootMetadata;
    /**
     * Copied from the input context. When true, the server is asked even if a delta context is
     * stored.
     */
    private boolean incrementalSetup;
    private MetadataFetcherTask metadataTask;
    private String metadataJson;
    private String version;
    private String objectServiceName;
    /**
     * Set to true when the first fetch errors and cached JSON is used instead. It turns on the
     * version check in parseRootMetadata and keeps deltaMode off.
     */
    private Boolean refreshFailed;
    /**
     * Set in execute. When true, a fetched or cached result is inserted as new rows by
     * saveInitialMetadata.
     */
    private boolean noDeltaContext;

    /**
     * The fetch child is created and registered here, but it is only subscribed and started in
     * execute.
     */
    public ObjectServiceSetupTask() throws OfflineObjectsException {
        super("ObjectServiceSetupTask");
        try {
            this.refreshFailed = false;
            this.deltaMode = false;
            addSubTask(this.metadataTask = new MetadataFetcherTask());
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

    private void saveInitialMetadata() throws OfflineObjectsException {
        if (noDeltaContext) {
            ObjectSetupHelper.saveMetadata(rootMetadata, metadataContext);
        }
    }

    /**
     * Only the Ended and Errored states are handled, and other states keep the subscription. Each
     * branch unsubscribes first so later events from this child are not handled again.
     */
    private void onMetadataTaskEvent(Task subTask) {
        if (subTask.getState().equals(TaskState.Ended)) {
            subTask.unsubscribeForTaskUpdates(this);
            String metadataJson = String.valueOf(subTask.getOutputContext().get("metadataJSONString"));
            // Cleared so parseRootMetadata skips the stored-version check for fresh server data.
            refreshFailed = false;
            // parseRootMetadata reports failures through raiseError instead of throwing, so the
            // task state is checked before going on.
            parseRootMetadata(metadataJson);
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            // The full JSON is kept in the field for applyIncrementalMetadata to store, while the
            // second fetch supplies the incremental changes.
            if (deltaMode) {
                this.metadataJson = metadataJson;
                startDeltaRefresh();
            } else {
                try {
                    metadataContext.setMetadataJson(metadataJson);
                    saveInitialMetadata();
                    finishWithMetadata();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            }
        } else if (subTask.getState().equals(TaskState.Errored)) {
            subTask.unsubscribeForTaskUpdates(this);
            refreshFailed = true;
            // Fall back to the metadata stored in the client DB
            String response = metadataContext.getMetadataJson();
            // Without cached JSON there is nothing to set up offline. The child's error context is
            // converted, and a generic error carrying the message is used when the conversion
            // gives null.
            if (response != null) {
                // refreshFailed is already true, so this parse also checks that the stored version
                // matches the requested one.
                parseRootMetadata(response);
                if (getState().equals(TaskState.Errored)) {
                    return;
                }
                try {
                    metadataContext.setMetadataJson(response);
                    saveInitialMetadata();
                    finishWithMetadata();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            } else {
                String errorMessage = "Could not refresh metadata due to network error, object service metadata is not available offline for app version: "
                        + subTask.getInputContext().get("objectServiceName") + " version: " + subTask.getInputContext().get("version");
                SyncLogger.getInstance().logError(logTag, errorMessage);
                OfflineObjectsException error = SyncProgressNotifier.toOfflineException(subTask.getErrorContext());
                if (error == null) {
                    error = new OfflineObjectsException(2332, "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error", errorMessage));
                }
                raiseError(error);
            }
        }
    }

    /**
     * The context receives the full JSON kept from the first fetch, while the parameter, the
     * incremental response, drives the schema changes. JSON and DB errors are raised rather than
     * thrown.
     */
    private void applyIncrementalMetadata(String metaDataJSON) {
        try {
            metadataContext.setMetadataJson(metadataJson);
            JSONObject metadataMap = SyncUtils.toJsonObject(metaDataJSON);
            ObjectSetupHelper.saveMetadataQueries(metadataMap, rootMetadata, metadataContext);
        } catch (JSONException e) {
            raiseError(
                    new OfflineObjectsException(2339, "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error", e))
            );
        } catch (OfflineObjectsException offlineFetchError) {
            raiseError(offlineFetchError);
        }
    }

    /**
     * Both keys must be present. A missing incrementalSetup makes the unboxing cast throw
     * NullPointerException, and a missing context fails at getObjectServiceName.
     */
    private void readInputContext() throws OfflineObjectsException {
        metadataContext = (MetadataContext) inputContext.get("objectServiceMetadataContext");
        incrementalSetup = (boolean) inputContext.get("incrementalSetup");
        objectServiceName = metadataContext.getObjectServiceName();
        version = metadataContext.getNewVersion();
    }

    /**
     * Handles the filtered second fetch. On Errored there is no fallback to cached JSON; the
     * converted error, or a generic one naming the service, is raised.
     */
    private void onDeltaTaskEvent(Task subTask) {
        if (subTask.getState().equals(TaskState.Ended)) {
            subTask.unsubscribeForTaskUpdates(this);
            String metaDataJSON = String.valueOf(subTask.getOutputContext().get("metadataJSONString"));
            // Errors raised inside are not returned, so the task state is checked before finishing.
            applyIncrementalMetadata(metaDataJSON);
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            finishWithMetadata();
        } else if (subTask.getState().equals(TaskState.Errored)) {
            subTask.unsubscribeForTaskUpdates(this);

            String errorMessage = "Failed to retrieve network response for Object Service:  " + subTask.getInputContext().get("objectServiceName");
            SyncLogger.getInstance().logError(logTag, errorMessage);

            OfflineObjectsException error = SyncProgressNotifier.toOfflineException(subTask.getErrorContext());
            if (error == null) {
                error = new OfflineObjectsException(2332, "OfflineObjectsError",
                        String.format("%s: %s", "Metadata refresh failed with an error", errorMessage));
            }

            raiseError(error);
        }
    }

    /**
     * With a failed refresh, a stored version that is non-blank and differs from the requested
     * one, ignoring case, aborts setup. For example, stored "2" against new "3" raises an error,
     * while a blank stored version passes.
     */
    private void parseRootMetadata(String metaDataJSONString) {
        try {
            if (refreshFailed) {
                String oldVersion = metadataContext.getStoredVersion();
                String newVersion = metadataContext.getNewVersion();
                if (!SyncUtils.isBlank(oldVersion) && !oldVersion.equalsIgnoreCase(newVersion)) {
                    String versionMismatch = "offline setup failed due to version mismatch. existing version =" + oldVersion + " and new version =" + version;
                    SyncLogger.getInstance().logError(logTag, versionMismatch);
                    OfflineObjectsException error = new OfflineObjectsException(2332, "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error", versionMismatch));
                    raiseError(error);
                    // Returns without setting rootMetadata; the caller checks the task state and stops.
                    return;
                }
            }
            rootMetadata = ObjectSetupHelper.parseMetadata(metaDataJSONString);
            updateDeltaMode();
        } catch (OfflineObjectsException e) {
            raiseError(e);
            return;
        }
    }

    /**
     * Delta mode needs a live fetch, an existing delta context, incremental setup and a server
     * timestamp that differs from the stored one. Short-circuiting means isDeltaContextChanged,
     * which throws on a blank timestamp, runs only when the other conditions hold. For example,
     * stored "100" with server "120" selects delta mode. Server "100" finishes without a save.
     */
    private void updateDeltaMode() throws OfflineObjectsException {
        deltaMode = !(refreshFailed || noDeltaContext) && incrementalSetup
                && metadataContext.isDeltaContextChanged(this.rootMetadata.getTimestamp());
    }

    /**
     * Callers read the parsed metadata from the "rootMetadataObject" key, and setting Ended
     * completes the task.
     */
    private void finishWithMetadata() {
        outputContext.put("rootMetadataObject", rootMetadata);
        this.setState(TaskState.Ended);
    }

    /**
     * oldVersion is sent only with the delta fetch.
     */
    private void prepareDeltaTaskInput() {
        prepareTaskInput();
        metadataTask.getInputContext().put("oldVersion",metadataContext.getStoredVersion());

    }

    private void prepareTaskInput() {
        metadataTask.getInputContext().put("metadata_url", metadataContext.getMetadataUrl());
        metadataTask.getInputContext().put("version", version);
        metadataTask.getInputContext().put("objectServiceName", objectServiceName);
    }

    /**
     * A new fetch child replaces metadataTask. taskEventReceived matches events against this field
     * and, with deltaMode true, routes them to onDeltaTaskEvent.
     */
    private void startDeltaRefresh() {
        this.metadataTask = new MetadataFetcherTask();
        this.metadataTask.subscribeForTaskUpdates(this);
        prepareDeltaTaskInput();

        // Ask the server only for changes since the stored delta context
        HashMap<String, String> queryParams = new HashMap<String, String>() {{
            // Built from the stored delta context. A stored "100" gives "timestamp eq 100".
            put("$filter", "timestamp eq " + metadataContext.getDeltaContext());
        }};

        metadataTask.getInputContext().put("queryParams", queryParams);
        metadataTask.start();
    }


    /**
     * With no stored delta context, or with incremental setup requested, the server is asked.
     * Otherwise the cached JSON is parsed and the task ends without a network call.
     */
    @Override
    public void execute() {
        try {
            readInputContext();
            SyncLogger.getInstance().logDebug(logTag, "Started setup for " + objectServiceName + "object service.");

            this.noDeltaContext = !metadataContext.hasDeltaContext();
            if (noDeltaContext || incrementalSetup) {
                this.metadataTask.subscribeForTaskUpdates(this);
                prepareTaskInput();
                this.metadataTask.start();
            } else {
                this.rootMetadata = MetadataParser.parseMetadata(metadataContext.getMetadataJson());
                finishWithMetadata();
            }
        } catch (OfflineObjectsException error) {
            raiseError(error);
        }
    }

    /**
     * synchronized, so events are handled one at a time, and events from other tasks are ignored.
     * deltaMode is read for each event, so it is already set before startDeltaRefresh starts the
     * second fetch.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        Task eventSourceTask = event.getEventSourceTask();
        if (eventSourceTask.equals(this.metadataTask)) {
            if (deltaMode) {
                onDeltaTaskEvent(this.metadataTask);
            } else {
                onMetadataTaskEvent(this.metadataTask);
            }
        }
    }

}
