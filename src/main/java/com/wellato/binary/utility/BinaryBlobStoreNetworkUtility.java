/*
 * Prepares a blob job's request body and starts a BinaryBlobNetworkTask to post it, all through
 * one shared instance. post turns each payload entry into a string parameter. LuaTable values
 * become JSON text, and for non-download jobs the first sync object is rewritten, either with a
 * file's base64 content under the image column (upload) or with an empty column (any other state).
 * A preparation failure, or an upload whose file gives no content, builds a result table for the
 * universal error callback and returns before any request is made. Otherwise the body params,
 * copied headers and the shared options map go into the task's input context before the task
 * starts.
 */
package com.wellato.binary.utility;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryBlobStoreNetworkUtility
{
    /**
     * Shared by every post: the timeout set here and the app context added in post reach each task
     * as this same map instance, not as a copy.
     */
    private HashMap<String, Object> options = new HashMap<String, Object>();

    /**
     * Private, so the instance held by LazyLoader is the one used.
     */
    private BinaryBlobStoreNetworkUtility()
    {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * once; JVM class initialization makes that thread-safe.
     */
    public static BinaryBlobStoreNetworkUtility getInstance()
    {
        return LazyLoader.INSTANCE;
    }

    public void setNetworkTimeout(int networkTimeoutValue)
    {
        BinaryLogger.logInfo("Setting a network timeout of " + networkTimeoutValue
                + " to the async client");
        // Changes the options map handed to every post made after this call.
        options.put("networkConnectionTimeout", networkTimeoutValue);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void post(Job job)
    {
        Object resultObject[] = new Object[1];
        HashMap<String, String> params = new HashMap<String, String>();
        // A null or empty payload skips conversion and posts with no body params.
        if (job.getPayload() != null && !job.getPayload().isEmpty()) {

            for (Map.Entry<String, Object> entry : job.getPayload().entrySet()) {

                try {
                    // A LuaTable value goes through convertLuaTableToJSON and then back through
                    // JSONObject; a table with a non-empty list part converts to a JSON array,
                    // which makes that constructor throw, and the catch reports it as an error.
                    if (entry.getValue() instanceof LuaTable) {
                        LuaTable lt = (LuaTable) entry.getValue();
                        String jsonString = convertLuaTableToJSON(lt);

                        JSONObject js = new JSONObject(jsonString);
                        Hashtable result = new Hashtable<String, String>();
                        result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
                        result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
                        // STATUS_CODE is set to 0 because no request has been made when these
                        // error tables are sent.
                        result.put(OnDemandUtilityConstants.STATUS_CODE, "0");

                        // Download jobs keep the JSON as converted; only other jobs have their
                        // first sync object rewritten.
                        if (!job.getIsDownload()) {
                            JSONObject client_request = js
                                    .getJSONObject(OnDemandUtilityConstants.CLIENT_REQUEST_D);
                            JSONArray syncobjects = client_request
                                    .getJSONArray(OnDemandUtilityConstants.SYNC_OBJECTS);
                            // Only index 0 of the sync objects is read and rewritten.
                            JSONObject syncobject = syncobjects.getJSONObject(0);

                            // This literal request state picks the upload branch, as its log line
                            // says; any other non-null state takes the delete branch, and a null
                            // state throws into the catch.
                            if (job.getReqState().equals("74.0")) {
                                BinaryLogger.logInfo("##### inside upload flow ########################### ");
                                String filePath = syncobject
                                        .getString(OnDemandUtilityConstants.FILE_PATH);
                                if (filePath == null) {
                                    result.put(
                                            OnDemandUtilityConstants.ERROR_RESPONSE,
                                            new JSONObject()
                                                    .put(OnDemandUtilityConstants.ERROR_MESSAGE,
                                                            "filePath param Not send in the upload request")
                                                    .toString());
                                    resultObject[0] = result;

                                    Function errorcallback = RegisteredCallbackUtility
                                            .getUniversalErrorCallbackHandler();
                                    if (errorcallback == null) {
                                        BinaryLogger
                                                .logError("Universal error callback is not registered for getNextjob handler");
                                    } else {
                                        BinaryLogger.logError("Universal error callback is invoking with results:"
                                                + result.toString());
                                        errorcallback.execute(resultObject);
                                    }
                                    return;
                                } else {
                                    BinaryLogger.logDebug("Filepath received is " + filePath);
                                }
                                String strBase64 = BlobStoreUtil.getBase64FromFile(filePath);
                                // An empty string from the file read stops the post with an error.
                                if (strBase64.length() == 0) {
                                    JSONObject errordescription = new JSONObject().put(
                                            OnDemandUtilityConstants.ERROR_MESSAGE,
                                            "No content found in the file / file doesnot exists..");
                                    result.put(OnDemandUtilityConstants.ERROR_RESPONSE,
                                            errordescription.toString());
                                    resultObject[0] = result;

                                    Function errorcallback = RegisteredCallbackUtility
                                            .getUniversalErrorCallbackHandler();
                                    if (errorcallback == null) {
                                        BinaryLogger
                                                .logError("Universal error callback is not registered for getNextjob handler");
                                    } else {
                                        BinaryLogger.logError("Universal error callback is invoking with results:"
                                                + result.toString());
                                        errorcallback.execute(resultObject);
                                    }
                                    return;
                                }
                                // The base64 content replaces the path: it goes under the job's
                                // image column and FILE_PATH is removed, so the request carries
                                // the data rather than a local path.
                                syncobject.put(job.getImageColumnName(), strBase64);
                                syncobject.remove(OnDemandUtilityConstants.FILE_PATH);
                                syncobjects.put(0, syncobject);
                                client_request.put(OnDemandUtilityConstants.SYNC_OBJECTS,
                                        syncobjects);
                                js.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, client_request);

                            } else {
                                BinaryLogger.logInfo("##### inside delete flow ########################### ");
                                // Setting the image column to an empty string is the only change
                                // in this branch.
                                syncobject.put(job.getImageColumnName(), "");
                                syncobjects.put(0, syncobject);
                                client_request.put(OnDemandUtilityConstants.SYNC_OBJECTS,
                                        syncobjects);
                                js.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, client_request);
                            }

                        }

                        BinaryLogger.logDebug("json after converting from hashmap"
                                + js.toString());
                        // The value is the serialized, possibly rewritten JSON, stored under the
                        // payload's original key.
                        params.put(entry.getKey(), js.toString());
                    }

                    else {
                        // Other values are sent as their toString text; a null value throws and
                        // the catch reports it.
                        params.put(entry.getKey(), entry.getValue().toString());
                    }
                } catch (Exception e) {
                    // A failure in any entry ends the whole post: the exception text is wrapped as
                    // a JSON error message, the error callback is called, and no request is sent,
                    // even for entries already converted.
                    BinaryLogger.logDebug("Exception occured while preparing params for blob id:"
                            + job.getBlobid() + " with exception :" + e.toString());
                    HashMap<String, String> error = new HashMap<String, String>();
                    error.put(OnDemandUtilityConstants.ERROR_MESSAGE, e.toString());
                    Hashtable result = new Hashtable<String, String>();
                    result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
                    result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
                    result.put(OnDemandUtilityConstants.STATUS_CODE, "0");
                    result.put(OnDemandUtilityConstants.ERROR_RESPONSE, new JSONObject(error).toString());
                    resultObject[0] = result;
                    Function errorcallback = RegisteredCallbackUtility
                            .getUniversalErrorCallbackHandler();
                    if (errorcallback == null) {
                        BinaryLogger
                                .logError("Universal error callback is not registered for getNextjob handler");
                    } else {
                        // Exceptions from the callback are logged so they do not escape post.
                        try {
                            errorcallback.execute(resultObject);
                        } catch (Exception ce) {
                            BinaryLogger.logError("Universal error callback failed: " + ce.toString());
                        }
                    }
                    return;
                }
            }
        }

        /*
         * Copy the job's headers
         */

        HashMap<String, String> headerMap = new HashMap<String, String>();

        // This copy is outside the try, so a null headers map throws out of post instead of
        // reaching the error callback.
        for (Map.Entry<String, String> entry : job.getHeaders().entrySet()) {
            headerMap.put(entry.getKey(), entry.getValue());
        }
        // The app context is put into the shared options map on every post, replacing the previous
        // entry.
        options.put("context", KonyMain.getAppContext());
        BinaryBlobNetworkTask networkTask = new BinaryBlobNetworkTask();

        // These keys match the ones BinaryBlobNetworkTask.unpackInputContext reads; no query
        // params entry is added, so that task logs a warning and keeps its empty query map.
        HashMap<String, Object> inputContext = new HashMap<String, Object>();
        inputContext.put(OnDemandUtilityConstants.JOB, job);
        inputContext.put(OnDemandUtilityConstants.NETWORK_BODY, params);
        inputContext.put(OnDemandUtilityConstants.NETWORK_OPTIONS, options);
        inputContext.put(OnDemandUtilityConstants.NETWORK_HEADERS, headerMap);

        // The context is set before start so it is in place when the task runs.
        networkTask.setInputContext(inputContext);
        networkTask.start();
    }

    private String convertLuaTableToJSON(LuaTable table)
    {
        StringBuffer json = new StringBuffer();
        // A table with a non-empty list part is written as a JSON array and its map part is
        // ignored; otherwise the map part becomes an object.
        if (table.list != null && table.list.size() > 0) {
            // Its a Array
            json.append("[");
            int count = table.list.size();
            // For a list of true, 2.0 and "a" this builds [true,2.0,"a"], with a comma after every
            // element except the last.
            for (int i = 0; i < count; i++) {
                Object element = table.list.elementAt(i);
                String temp = getJSType(element);
                json.append(temp);
                if (i != (count - 1)) {
                    json.append(",");
                }
            }
            json.append("]");
        } else {
            // Normal JSON Object
            json.append("{");
            Object key, element;
            for (Enumeration elements = table.map.keys(); elements.hasMoreElements();) {
                key = elements.nextElement();
                element = table.map.get(key);
                String temp = getJSType(element);
                // Each key is written as its string form between quotes, and a comma is added only
                // while more keys remain.
                json.append("\"").append(key).append("\"").append(":").append(temp);
                if (elements.hasMoreElements()) {
                    json.append(",");
                }
            }
            json.append("}");
        }
        return json.toString();
    }

    private String getJSType(Object element)
    {
        String temp;
        if (element instanceof LuaTable) {
            temp = convertLuaTableToJSON((LuaTable) element);
        } else if (element instanceof Boolean || element instanceof Double) {
            // Booleans and Doubles are written bare, so 2.0 stays 2.0; any other type, Integer
            // included, is quoted as a string, so an Integer 5 becomes "5".
            temp = element.toString();
        } else {
            // A null element throws here, which the caller's catch reports to the error callback.
            temp = "\"" + encodeJSON(element.toString()) + "\"";
        }
        return temp;
    }

    public static String encodeJSON(String source)
    {
        // Backslashes and double quotes are escaped so the value stays a valid JSON string.
        return source.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static class LazyLoader
    {
        public static final BinaryBlobStoreNetworkUtility INSTANCE = new BinaryBlobStoreNetworkUtility();
    }
}
