/*
 * Deletes server-side file records matching a filter built from the request context, by sending a
 * DELETE to the /objects/File endpoint of the given URL. When a valid reply has HTTP status 202,
 * the deletion finishes asynchronously. The task then hands a poll URL and an expected status to
 * the PollingTask subtask built in the constructor, and ends only when that subtask reports back
 * through taskEventReceived. For any other valid reply it ends at once. Outcomes go both to the
 * optional BinaryCallback and to the task state, and errors that are not BinaryDataException are
 * wrapped as code 6024.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.PollingTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryDeletionTask extends Task implements INetworkCallback, ITaskListener {

    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String url = null;
    private Context context = null;

    /**
     * Built once in the constructor and registered as a subtask; it is started only when the
     * delete reply asks for polling.
     */
    private PollingTask pollingTask;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    private Map<String, Object> requestContext = null;

    /**
     * Because the subtask is registered at construction, the framework exceptions from addSubTask
     * surface to whoever creates this task.
     */
    public BinaryDeletionTask() throws TaskAlreadyStartedException, TooManySubTasksException,
            InvalidSubtaskException, CyclicParentChildHierarchyException {
        setupSubtasks();
    }

    private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException,
            InvalidSubtaskException, CyclicParentChildHierarchyException {
        pollingTask = new PollingTask();
        addSubTask(pollingTask);
    }

    private void unpackInputContext() {
        // url is required and the File object path is appended, e.g. base "/svc" gives
        // "/svc/objects/File"; the same url later resolves the poll URL.
        url = inputContext.get("url").toString() + "/objects/File";
        context = (Context) inputContext.get("applicationContext");
        if(inputContext.containsKey("headers")) {
            headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        }else{
            headers = new HashMap<String, String>();
        }
        // This header is added to the caller's headers or to a fresh map, and the same map is
        // reused for polling.
        headers.put("X-Fabric-Ignore-Mapper-Response-Filtering",String.valueOf(true));
        if (inputContext.containsKey("requestContext")) {
            requestContext = (Map<String, Object>) inputContext.get("requestContext");
            // A $filter is sent only when the generated text is non-empty after trimming;
            // otherwise queryParams stays null and the DELETE has no filter. filter is also
            // attached to the errors this task raises.
            filter = QueryParamUtils.generateFilterString(requestContext);
            if (filter != null) filter = filter.trim();
            if (filter != null && filter.length() > 0) {
                queryParams = new HashMap<String, String>();
                queryParams.put("$filter", filter);
            }
        }

        if (inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {
            // This replaces the JVM-wide default CookieHandler with one that accepts all cookies,
            // which affects all later java.net cookie handling in the process, not only this task.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            unpackInputContext();
            KNYNetworkUtility.DELETE(url, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception exp) {
            if (exp instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(binaryCallback, exp, "Unexpected exception");
                raiseError(exp);
            } else {
                BinaryDataException bde = new BinaryDataException(6024, "Unable to perform Delete", exp, filter);
                CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                raiseError(bde);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (networkException != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, networkException, "Error in BinaryDeletionTask");
            raiseError(networkException);
        } else {
            try {
            KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
            String bodyJson = new String((byte[]) response.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> bodyMap = gson.fromJson(bodyJson, HashMap.class);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(bodyMap, outputContext);
            if(requestContext!=null)
            {
                outputContext.put("requestContext",requestContext);
            }
            if (ResponseParser.isValidOpStatus(bodyMap)) {

                // Gson parses numbers as Double, so the status is parsed from its text and
                // truncated, e.g. 202.0 becomes 202; a missing httpStatusCode throws and is
                // reported as error 6024.
                if ((int) Double.parseDouble(bodyMap.get("httpStatusCode").toString()) == 202) {
                    // poll_api gives both the poll path, resolved against url, and the query
                    // parameters split from it; the keys set below are the ones StatusCheckerTask
                    // reads from its input.
                    String pollingUrl = ResponseParser.extractPollingUrl(url, bodyMap.get("poll_api").toString());
                    Map<String, Object> pollingInputContext = new HashMap<String, Object>();
                    pollingInputContext.put("pollingUrl", pollingUrl);
                    pollingInputContext.put("queryParams", QueryParamUtils.extractQueryParams(bodyMap.get("poll_api").toString()));
                    pollingInputContext.put("headers", headers);

                    // The poller is given a single expected field: poll_status with the value
                    // false.
                    HashMap<String, Object> successIndicator= new HashMap<String, Object>();
                    successIndicator.put("poll_status", false);
                    pollingInputContext.put("pollingSuccessIndicators", successIndicator);
                    pollingInputContext.put("applicationContext", inputContext.get("applicationContext"));
                    pollingTask.setInputContext(pollingInputContext);
                    // Subscribing before start makes sure the subtask's Ended or Errored event
                    // reaches taskEventReceived; this task stays unfinished until then.
                    pollingTask.subscribeForTaskUpdates(this);
                    pollingTask.start();
                } else {
                    if (binaryCallback != null) {
                        binaryCallback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                    setState(TaskState.Ended);
                }
            } else {
                // An invalid opstatus hands the whole outputContext to the failure callback, then
                // raises 6003 carrying the filter.
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", filter));
            }
            } catch (Exception exp) {
                // Failures while handling the reply, including parsing and starting the poller,
                // get the same wrapping as in execute.
                if (exp instanceof BinaryDataException) {
                    CallbackUtility.executeFailureCallback(binaryCallback, exp, "Unexpected exception");
                    raiseError(exp);
                } else {
                    BinaryDataException bde = new BinaryDataException(6024, "Unable to perform Delete", exp, filter);
                    CallbackUtility.executeFailureCallback(binaryCallback, bde, "Unexpected exception");
                    raiseError(bde);
                }
            }
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if (event.getEventSourceTask() instanceof PollingTask) {
            if (event.getCurrentTaskState() == TaskState.Ended) {
                // The poller's output is merged, then pollingStatus, poll_api and poll_status are
                // removed before the success callback sees the map.
                outputContext.putAll(event.getOutputContext());
                outputContext.remove("pollingStatus");
                outputContext.remove("poll_api");
                outputContext.remove("poll_status");
                if (binaryCallback != null) {
                    binaryCallback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            } else if (event.getCurrentTaskState() == TaskState.Errored) {
                outputContext.putAll(event.getOutputContext());
                // Child errors are linked into this task's errorContext before it goes to the
                // failure callback; the child's error list then becomes inner exceptions of a
                // single 6003 error.
                linkChildErrorsToParentTaskErrors(event.getEventSourceTask(), this);
                CallbackUtility.executeFailureCallback(binaryCallback, errorContext, "Failure callback not defined");
                BinaryDataException bde = new BinaryDataException(6003, "Network operation failed ", filter);
                List<Throwable> errors = (List<Throwable>) event.getErrorContext().get("ErrorContext");

                for (Throwable exp : errors) {
                    bde.addInnerException(exp);
                }

                raiseError(bde);
            }
        }
    }
}
