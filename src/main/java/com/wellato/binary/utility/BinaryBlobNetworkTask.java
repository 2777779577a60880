/*
 * Sends one blob job as a form-URL-encoded POST and turns the reply into a result table for
 * globally registered callbacks. execute first pulls the job, options, query params, body and
 * headers out of the input context, then posts with this object as the network callback.
 * onNetworkResponseReceived sends a reply without an exception to onSuccess, which checks the JSON
 * reply for an error flag and, for download jobs, extracts a base64 column and saves it to a file.
 * Any other reply goes to onFailure. Both paths give the universal success or error callback a
 * one-element array holding a Hashtable of blob id, status code and request state.
 */
package com.wellato.binary.utility;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryBlobNetworkTask extends Task implements
        INetworkCallback
{
    /**
     * Set by unpackInputContext and read by every later step; if the context lacks it, it stays
     * null and the job access in execute throws.
     */
    Job job;

    /**
     * These maps start empty, so a missing context entry leaves an empty map rather than null;
     * unpackInputContext replaces them with the caller's map instances rather than filling these.
     */
    private HashMap<String, Object> options = new HashMap<String, Object>();
    private HashMap<String, String> headerMap = new HashMap<String, String>();
    private HashMap<String, String> bodyParams = new HashMap<String, String>();
    private HashMap<String, String> queryParams = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    private void unpackInputContext()
    {

        // Each entry is optional: a missing one only logs a warning and keeps the current value.
        if (inputContext.get(OnDemandUtilityConstants.JOB) != null) {
            job = (Job) inputContext.get(OnDemandUtilityConstants.JOB);
        } else {
            BinaryLogger.logWarning("Job not found.");
        }
        if (inputContext.get(OnDemandUtilityConstants.NETWORK_OPTIONS) != null) {
            // The unchecked casts check only that the value is a HashMap, not its key and value
            // types.
            options = (HashMap<String, Object>) inputContext
                    .get(OnDemandUtilityConstants.NETWORK_OPTIONS);
        } else {
            BinaryLogger.logWarning("Network options not found.");
        }
        if (inputContext.get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS) != null) {
            queryParams = (HashMap<String, String>) inputContext
                    .get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS);
        } else {
            BinaryLogger.logWarning("Query params not found.");
        }
        if (inputContext.get(OnDemandUtilityConstants.NETWORK_BODY) != null) {
            bodyParams = (HashMap<String, String>) inputContext
                    .get(OnDemandUtilityConstants.NETWORK_BODY);
        } else {
            BinaryLogger.logWarning("Body not found.");
        }
        if (inputContext.get(OnDemandUtilityConstants.NETWORK_HEADERS) != null) {
            headerMap = (HashMap<String, String>) inputContext
                    .get(OnDemandUtilityConstants.NETWORK_HEADERS);
        } else {
            BinaryLogger.logWarning("Headers not found.");
        }

    }

    @Override
    public void execute()
    {
        // Unpacking must come first because the POST reads job, queryParams, headerMap, bodyParams
        // and options.
        unpackInputContext();
        // The reply comes back through onNetworkResponseReceived because this task is passed as
        // the callback.
        KNYNetworkUtility.POST(job.getUrl(), queryParams, headerMap,
                KNYRequestContentType.KNYRequestContentTypeFormURLEncoded,
                bodyParams, this, options);
    }

    @Override
    public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException exception)
    {
        // Only the exception picks the path: a reply delivered without one goes to onSuccess
        // whatever its status code, and the JSON error flag is checked there.
        if (exception == null) {
            // The state is set to Ended before the success handling, so it does not depend on what
            // the JSON check or the callbacks do.
            setState(TaskState.Ended);
            onSuccess(responseDictionary);
        } else {
            this.raiseError(exception);
            onFailure(responseDictionary, exception);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void onSuccess(HashMap responseDictionary)
    {
        // This setup runs outside the try below, so a missing response, a null body, or a null
        // blob id or request state (Hashtable rejects null values) throws out of the callback
        // instead of being logged.
        KNYHttpResponse response = (KNYHttpResponse) responseDictionary
                .get(OnDemandUtilityConstants.HTTP_RESPONSE);
        String responseString = null;
        byte[] body = response.getBody();
        // Decoded with the platform default charset.
        responseString = new String(body);
        Hashtable result = new Hashtable<String, String>();
        result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
        result.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(response.getStatusCode()));
        result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());

        // Each callback takes an argument array whose single element is the result table.
        Object resultObject[] = new Object[1];

        String resultstring = new String(responseString);
        try {
            // isErrorResponse also returns true when the body cannot be parsed or lacks the flag,
            // so such replies take this error branch with the raw body attached.
            boolean isError = isErrorResponse(resultstring);

            if (isError) {
                result.put(OnDemandUtilityConstants.ERROR_RESPONSE, new String(responseString));
                resultObject[0] = result;
                Function errorcallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                if (errorcallback == null) {
                    BinaryLogger
                            .logError("Universal error callback is not registered for getNextjob handler");
                } else {
                    BinaryLogger.logError("Universal error callback is invoking with results:"
                            + result.toString());
                    errorcallback.execute(resultObject);
                }
                // Returns without calling the success callback, whether or not an error callback
                // was registered.
                return;
            } else {

                // Only download jobs need the body content; other jobs report success with just
                // blob id, status code and request state.
                if (job.getIsDownload()) {
                    // parseResponse gives the first result's image column, or null on any parse
                    // problem, and a null is reported the same way as a server error.
                    String base64 = parseResponse(new String(responseString));
                    if (base64 == null) {
                        BinaryLogger.logDebug("Base64 parsing exception for jobid:"
                                + job.getBlobid());
                        result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
                                new String(responseString));
                        resultObject[0] = result;
                        Function errorcallback = RegisteredCallbackUtility
                                .getUniversalErrorCallbackHandler();
                        if (errorcallback == null) {
                            BinaryLogger
                                    .logError("Universal error callback is not registered for getNextjob handler");
                            return;
                        } else {
                            BinaryLogger.logError("Universal error callback is invoking with results:"
                                    + result.toString());
                            errorcallback.execute(resultObject);
                            return;
                        }
                    } else {
                        // The file name is the blob id with a _temp suffix, and the returned path
                        // is added under FILE_PATH for the success callback.
                        String file = BlobStoreUtil.saveBase64File(job.getBlobid() + "_temp",
                                base64);
                        result.put(OnDemandUtilityConstants.FILE_PATH, file);
                        BinaryLogger.logDebug("File path returned is for blob id:"
                                + job.getBlobid() + " is:" + file);
                    }
                }
                resultObject[0] = (Object) result;
                Function sucesscallback = RegisteredCallbackUtility.getUniversalSucessCallbackHandler();
                if (sucesscallback == null) {
                    BinaryLogger
                            .logDebug("Universal success callback is not registered for getNextjob handler");
                } else {
                    BinaryLogger.logDebug("Universal success callback is invoking with results:"
                            + result.toString());
                    sucesscallback.execute(resultObject);
                }
            }

        } catch (JSONException e) {

            // The parse helpers catch their own JSON errors, so this catch only sees ones raised
            // elsewhere in the block; like the generic catch below, it logs and calls no callback.
            BinaryLogger.logDebug("Jsonparser exception for job id :" + job.getBlobid()
                    + " is " + e.toString());

        } catch (Exception e) {
            BinaryLogger.logError("Error while calling universal callback handler for job id :"
                    + job.getBlobid() + " is " + e.toString());
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void onFailure(HashMap responseDictionary, NetworkException exception)
    {
        // Builds the same result shape as onSuccess, with the raw body as the error response.
        Hashtable result = new Hashtable<String, String>();

        KNYHttpResponse response = (KNYHttpResponse) responseDictionary
                .get(OnDemandUtilityConstants.HTTP_RESPONSE);

        // This log runs before the try, so a null response from the dictionary throws out of the
        // callback.
        BinaryLogger.logDebug("Failure response received for blob id:" + job.getBlobid()
                + " for url:" + job.getUrl() + " with status code :" + response.getStatusCode());

        try {
            result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
            result.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(response.getStatusCode()));
            result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());

            // A null body becomes an empty string because Hashtable does not accept null values.
            if (response.getBody() == null) {
                BinaryLogger.logInfo("Response received as null");
                result.put(OnDemandUtilityConstants.ERROR_RESPONSE, "");
            } else {
                byte[] body = response.getBody();
                String bodyString = new String(body);
                result.put(OnDemandUtilityConstants.ERROR_RESPONSE, bodyString);
            }

            Object resultObject[] = { result };
            Function errorcallback = RegisteredCallbackUtility
                    .getUniversalErrorCallbackHandler();

            // If no error callback is registered, the failure is only logged.
            if (errorcallback == null) {
                BinaryLogger.logError("Universal Error callback is not defined for getNextjob handler");
                return;
            }

            errorcallback.execute(resultObject);

        } catch (JSONException e) {
            BinaryLogger.logError("Json parser exception " + e.toString());
        } catch (Exception e) {
            BinaryLogger.logError("Error while calling nextjob callback handler" + e.toString());
        }
    }

    private boolean isErrorResponse(String responseal)
    {
        // Defaults to true, so a JSONException below, for a body that is not a JSON object, lacks
        // the SERVER_RESPONSE_D object or has a non-boolean flag, makes the reply count as an
        // error.
        boolean isError = true;
        try {
            JSONObject resultArray = new JSONObject(responseal);
            JSONObject resultObject = resultArray
                    .getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);

            if (resultObject == null) {
                BinaryLogger.logWarning(" d param is not present in response, so returning null"
                        + resultArray.toString());
                return false;
            }
            // The boolean under SERVER_ERROR is returned as is; false sends the reply down the
            // success branch.
            isError = resultObject.getBoolean(OnDemandUtilityConstants.SERVER_ERROR);

        } catch (JSONException e) {
            BinaryLogger.logError("Error while parsing to fetch the error tag" + e.toString());
            e.printStackTrace();
        }

        return isError;
    }

    private String parseResponse(String resultString)
    {
        try {
            // Goes from the body to the SERVER_RESPONSE_D object and then to parseBase64; every
            // failure is logged and turned into a null return.
            JSONObject resultArray = new JSONObject(resultString);
            JSONObject resultObject = resultArray
                    .getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);

            if (resultObject == null) {
                BinaryLogger.logWarning(" d param is not present in response, so returning null"
                        + resultArray.toString());
                return null;
            }

            // parseBase64 catches its own JSON errors and returns null, so a missing results array
            // or column also ends as null here.
            return parseBase64(resultObject);

        } catch (JSONException e) {
            BinaryLogger.logError("Exception while parsing success response for job id :"
                    + job.getBlobid() + " with exception as" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            BinaryLogger.logError("Exception while parsing success response for job id :"
                    + job.getBlobid() + " with exception as" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private String parseBase64(JSONObject resultObjectd)
    {
        String base64result = null;
        try {
            // getJSONArray throws for a missing key, which lands in the catch below with
            // base64result still null.
            JSONArray resultArray = resultObjectd
                    .getJSONArray(OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS);

            if (resultArray == null || resultArray.length() == 0) {
                BinaryLogger
                        .logWarning("results attrribute is not present or resulsts size is zero in d response, so returning null"
                                + resultObjectd.toString());
                return null;
            }
            // Only the first result is read; any further entries are ignored.
            JSONObject resultObject = resultArray.getJSONObject(0);
            // The column name comes from the job; getString throws if it is absent, which again
            // yields null.
            base64result = resultObject.getString(job.getImageColumnName());
            if (base64result == null) {
                BinaryLogger.logDebug("Column id :" + job.getImageColumnName()
                        + " attribute is not present is response" + resultObject.toString());
                return null;
            }

        } catch (JSONException e) {
            // The exception is swallowed and base64result stays null, which callers treat as a
            // parse failure.
            e.printStackTrace();
        }

        return base64result;
    }
}
