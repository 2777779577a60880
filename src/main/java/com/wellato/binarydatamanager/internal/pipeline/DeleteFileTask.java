/*
 * Deletes File records by sending an HTTP DELETE to the base url plus /objects/File, optionally
 * narrowed by a $filter query built from the request context. execute reads the inputs and sends
 * the request. onNetworkResponseReceived parses the JSON reply into outputContext. On an HTTP
 * status code of 202 it configures and starts the PollingLoopTask child created in the
 * constructor, using the poll_api path from the reply; otherwise it finishes or fails directly.
 * taskEventReceived then ends or fails this task from the child's final state, and every outcome
 * is reported through the optional BinaryCallback before the state changes.
 */
package com.wellato.binarydatamanager.internal.pipeline;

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
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.requests.PollingLoopTask;
import com.wellato.binarydatamanager.internal.util.Callbacks;
import com.wellato.binarydatamanager.internal.util.MapUtils;
import com.wellato.binarydatamanager.internal.util.NetworkUtils;
import com.wellato.binarydatamanager.internal.util.QueryUtils;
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

/**
 * A class that implements logic for deletion of file from repository
 */
public final class DeleteFileTask extends Task implements INetworkCallback, ITaskListener {

    /**
     * Child task attached at construction but started only when the delete reply carries status
     * 202; its final state drives this task's own end through taskEventReceived.
     */
    private PollingLoopTask pollingTask;
    /**
     * Request headers from the input plus the mapper filtering flag; the same map is handed to the
     * polling child, so poll requests carry the same values.
     */
    private HashMap<String, String> headers = null;
    /**
     * Holds only the $filter entry; stays null when there is no request context or the built
     * expression is empty after trimming, so no query parameters are sent.
     */
    private HashMap<String, String> filterParams = null;
    private String deleteUrl = null;
    /**
     * Trimmed filter expression, also attached as detail to every BinaryDataException this task
     * creates, so the failing filter shows in the error.
     */
    private String filterText = null;
    private BinaryCallback callback = null;
    /**
     * Kept so a successful reply can echo the client's filter input back under the requestContext
     * key.
     */
    private Map<String, Object> requestContext = null;

    /**
     * Constructor of DeleteFileTask.
     *
     * @throws TaskAlreadyStartedException
     * @throws TooManySubTasksException
     * @throws InvalidSubtaskException
     * @throws CyclicParentChildHierarchyException
     */
    public DeleteFileTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        // The polling child is attached here, before the task can start; its input is filled in
        // later from the delete response.
        addPollingTask();
    }

    /**
     * Adds polling task to parent
     *
     * @throws TaskAlreadyStartedException
     * @throws TooManySubTasksException
     * @throws InvalidSubtaskException
     * @throws CyclicParentChildHierarchyException
     */
    private void addPollingTask() throws TaskAlreadyStartedException,
            TooManySubTasksException, InvalidSubtaskException,
            CyclicParentChildHierarchyException {

        //Creating the Polling task
        pollingTask = new PollingLoopTask();

        //Adding the polling Task
        addSubTask(pollingTask);
    }

    /**
     * Reads the request inputs and the callback
     */
    private void readInputs() {
        // The url input is required: toString on a missing key throws, and execute turns that into
        // error 6024.
        deleteUrl = inputContext.get("url").toString() + "/objects/File";
        Context applicationContext = (Context) inputContext.get("applicationContext");

        // Headers are converted to a string map, or start as an empty map when the key is absent,
        // so the following put has a map to write into.
        headers = inputContext.containsKey("headers") ? MapUtils.toStringMap((Map) inputContext.get("headers")) : new HashMap<String, String>();
        // The flag travels as the text true, as headers are strings.
        headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));

        if (inputContext.containsKey("requestContext")) {
            requestContext = (Map<String, Object>) inputContext.get("requestContext");
            filterText = QueryUtils.buildFilterExpression(requestContext);

            // Zero length text should be treated as null while creating query params
            if (filterText != null) {
                filterText = filterText.trim();
                // A blank expression such as a few spaces trims to length zero and is dropped, so
                // the DELETE goes out without a $filter parameter.
                if (filterText.length() > 0) {
                    filterParams = new HashMap<String, String>();
                    filterParams.put("$filter", filterText);
                }
            }
        }

        // The callback is optional; without it, outcomes are only logged as warnings or raised as
        // task errors.
        if (inputContext.containsKey("Callback")) {
            callback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {
            // Installs a cookie manager accepting all cookies as the process-wide default before
            // the request, replacing any CookieHandler set earlier for the whole JVM.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            readInputs();
            // The request completes asynchronously: the reply arrives in onNetworkResponseReceived
            // with this task as the callback, and execute returns without ending the task.
            KNYNetworkUtility.DELETE(deleteUrl, filterParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            // A BinaryDataException is reported and raised as is; any other failure, such as a
            // missing url input or a failed cast, is wrapped as code 6024 carrying the filter
            // text.
            if (e instanceof BinaryDataException) {
                Callbacks.reportException(callback, e, "Unexpected exception");
                raiseError(e);
            } else {
                BinaryDataException ex = new BinaryDataException(6024, "Unable to perform Delete", e, filterText);
                Callbacks.reportException(callback, ex, "Unexpected exception");
                raiseError(ex);
            }
        }
    }


    /**
     * A transport error is reported and raised unchanged; otherwise the body is merged into
     * outputContext, and the opstatus and HTTP status choose between ending, polling and failing.
     */
    @Override
    public void onNetworkResponseReceived(HashMap hashMap, NetworkException e) {
        if (e != null) {
            Callbacks.reportException(callback, e, "Error in BinaryDeletionTask");
            raiseError(e);
        } else {
            try {
            KNYHttpResponse response = (KNYHttpResponse) hashMap.get("httpResponse");

            String responseString = new String(response.getBody());
            Gson gson = new Gson();
            // Gson parses JSON numbers into Double inside a raw HashMap, which is why
            // httpStatusCode is read through Double.parseDouble below.
            HashMap responseMap = gson.fromJson(responseString, HashMap.class);
            MapUtils.mergeInto(responseMap, outputContext);


            if (requestContext != null) {
                //Filter expression passed from client
                //Can be used by developer for debugging
                outputContext.put("requestContext", requestContext);
            }

            if (NetworkUtils.isOpStatusOk(responseMap)) {

                // Example: a parsed value of 202.0 prints as the text 202.0, parses back to 202.0
                // and casts to the int 202.
                int httpStatusCode = (int) Double.parseDouble(responseMap.get("httpStatusCode").toString());

                // 202 means the delete is accepted but still in progress, so completion is left to
                // the polling child; any other status with an OK opstatus ends the task at once.
                if (httpStatusCode == 202) {
                    // poll_api is used twice: combined with deleteUrl for the polling address, and
                    // parsed for its query string parameters.
                    String pollingUrl = NetworkUtils.buildUrl(deleteUrl, responseMap.get("poll_api").toString());
                    Map pollingInputParams = new HashMap();
                    pollingInputParams.put("pollingUrl", pollingUrl);
                    pollingInputParams.put("queryParams", QueryUtils.parseQueryString(responseMap.get("poll_api").toString()));
                    pollingInputParams.put("headers", headers);

                    HashMap<String, Object> pollingSuccessIndicators = new HashMap<>();
                    // Polling counts as successful only when the poll reply has a poll_status
                    // field whose text equals false.
                    pollingSuccessIndicators.put("poll_status", false);
                    pollingInputParams.put("pollingSuccessIndicators", pollingSuccessIndicators);

                    pollingInputParams.put("applicationContext", inputContext.get("applicationContext"));

                    // Input, subscription and start happen in this order, so the child has its
                    // parameters when it runs and its Ended or Errored event can reach
                    // taskEventReceived.
                    pollingTask.setInputContext(pollingInputParams);

                    pollingTask.subscribeForTaskUpdates(this);

                    pollingTask.start();
                } else {
                    if (callback != null) {
                        callback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                    // The task is ended only after the client callback has run.
                    setState(TaskState.Ended);
                }
            } else {
                // A non-OK opstatus sends outputContext, which now holds the server's reply
                // fields, to the failure callback, then raises code 6003.
                Callbacks.reportFailure(callback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", filterText));
            }
            } catch (Exception exp) {
                // Unparsable JSON, a missing body, or a missing httpStatusCode or poll_api in a
                // 202 reply throw inside the try and land here as code 6024.
                BinaryDataException ex = new BinaryDataException(6024, "Unable to perform Delete", exp, filterText);
                Callbacks.reportException(callback, ex, "Unexpected exception");
                raiseError(ex);
            }
        }
    }

    /**
     * Synchronized handler for the polling child's events; events whose source is not a
     * PollingLoopTask are ignored.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask() instanceof PollingLoopTask) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                Map taskOutput = taskEvent.getOutputContext();
                // Poll results are merged into the delete output, then the polling bookkeeping
                // keys are removed so the client sees only the result fields.
                outputContext.putAll(taskOutput);

                outputContext.remove("pollingStatus");
                outputContext.remove("poll_api");
                outputContext.remove("poll_status");

                if (callback != null) {
                    callback.execute(CallbackType.Success, outputContext);
                } else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                setState(TaskState.Ended);
            } else if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
                // Add the child task's error context to the current task

                outputContext.putAll(taskEvent.getOutputContext());
                // Runs before the failure report, which passes this task's errorContext rather
                // than outputContext to the callback.
                linkChildErrorsToParentTaskErrors(taskEvent.getEventSourceTask(), this);

                Callbacks.reportFailure(callback, errorContext, "Failure callback not defined");
                BinaryDataException ex = new BinaryDataException(6003, "Network operation failed ", filterText);
                // The child's exceptions under the ErrorContext key become inner exceptions of the
                // 6003 error, so the root causes stay attached.
                List<Throwable> exceptions = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                for (Throwable cause : exceptions)
                    ex.addInnerException(cause);
                raiseError(ex);
            }
        }
    }
}
