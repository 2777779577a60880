/*
 * Downloads one binary over HTTP, either in full from a 200 response or as a series of byte ranges
 * from 206 responses. execute reads the input context, building the request URL unless the task is
 * online. downloadChunk then sends a GET with Range and authorization headers, and its
 * asynchronous callback hands the status, headers and body to handleResponse. Each 206 publishes a
 * Chunk in outputContext, advances totalBytesDownloaded and calls downloadChunk again until the
 * known size is reached or an empty body arrives, so these fields and the headers map carry state
 * from one request to the next. Errors go to raiseError, and a Paused, Cancelled or Errored state
 * stops the loop at the next request or response.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTask extends Task {
    
    /**
     * Extra query parameters passed to the GET as they are; null when the input has no queryParams
     * entry.
     */
    private Map<String, String> queryParams;
    /**
     * Bytes asked for in each range request. The default of 1024 * 1024 = 1048576 is restored when
     * ChunkSize is not a Number, and a value of zero or less sends no Range header at all.
     */
    private int chunkSize = 1024 * 1024;
    /**
     * Request headers reused by every chunk request, so the Range and authorization entries are
     * overwritten in place each time.
     */
    private HashMap<String, String> headers;
    
    private String url;
    private String scopeName;
    private String tableName;
    private HashMap<String, String> pkTable;
    private String blobId;
    private String authKey;
    /**
     * Offset of the next byte to request. It starts from the input's TotalBytesDownloaded so a
     * download can resume, and grows by each 206 body length.
     */
    private int totalBytesDownloaded = 0;
    /**
     * Zero means the size is not yet known, and the first 206 then reads it from Content-Range.
     */
    private int totalFileSize = 0;
    /**
     * Set when Content-Range reports the total as '*'; after that, completion is judged by an
     * empty body instead of by the size.
     */
    private boolean isAsteriskReceived = false;
    private String sessionID;
    private String clientID;
    /**
     * When true, validation skips scope, table and key checks and the URL is used as given.
     */
    private boolean isOnlineTask = false;
    
    public NetworkTask(String name) {
        super(name);
    }
    
    @Override
    public void validateInput() throws InvalidTaskInputException {
        if (inputContext == null || inputContext.size() == 0) {
            throw new InvalidTaskInputException(new NullPointerException("Null or empty inputContext for " + getClass().getName()));
        }
        if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        } else if (!inputContext.containsKey("URL")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find URL"));
        } else {
            Object val = inputContext.get("BlobID");
            if (!(val instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of BlobID is not a String"));
            }
            val = inputContext.get("URL");
            if (!(val instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of URL is not a String"));
            } else if (val.toString().length() == 0) {
                throw new InvalidTaskInputException(new NullPointerException("Empty value for URL"));
            }
            boolean isOnline = false;
            if(inputContext.containsKey("OnlineDownloadTask")){
                // The cast needs a Boolean value; any other type throws ClassCastException rather
                // than InvalidTaskInputException.
                isOnline = (boolean) inputContext.get("OnlineDownloadTask");
            }
            if(!isOnline){
                if (!inputContext.containsKey("ScopeName")) {
                    throw new InvalidTaskInputException(new InvalidParameterException("Could not find ScopeName"));
                } else if (!inputContext.containsKey("TableName")) {
                    throw new InvalidTaskInputException(new InvalidParameterException("Could not find TableName"));
                } else if (!inputContext.containsKey("PrimaryKeyTable")) {
                    throw new InvalidTaskInputException(new InvalidParameterException("Could not find PrimaryKeyTable"));
                } else {
                    val = inputContext.get("ScopeName");
                    if (!(val instanceof String)) {
                        throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of ScopeName is not a String"));
                    } else if (val.toString().length() == 0) {
                        throw new InvalidTaskInputException(new NullPointerException("Empty value for ScopeName"));
                    }
                    
                    val = inputContext.get("TableName");
                    if (!(val instanceof String)) {
                        throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of TableName is not a String"));
                    } else if (val.toString().length() == 0) {
                        throw new InvalidTaskInputException(new NullPointerException("Empty value for TableName"));
                    }
                    if (!(inputContext.get("PrimaryKeyTable") instanceof HashMap)) {
                        throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of PrimaryKeyTable is not a HashMap"));
                    }
                }
            }
        }
    }
    
    /**
     * Absent optional keys leave the field defaults in place. buildURL runs last because it reads
     * scopeName, tableName, pkTable, clientID and sessionID, all of which must be set first.
     */
    private void unpackInputContext() {
        // Shallow copy of the input map; the values themselves are shared with it.
        Map<String, Object> config = new HashMap<>(inputContext);
        this.blobId = (String) config.get("BlobID");
        this.url = (String) config.get("URL");
        //Extract Query Parameters
        this.queryParams = (Map<String, String>)config.get("queryParams");
        if (config.containsKey("ChunkSize")) {
            try {
                Object val = config.get("ChunkSize");
                if(val instanceof Number)
                    this.chunkSize = ((Number) val).intValue();
                else{
                    BinaryLogger.logWarning("Could not parse non-numeric value of ChunkSize : using default = " + this.chunkSize);
                    this.chunkSize = 1024 * 1024;
                }
            } catch (Exception e) {
                BinaryLogger.logWarning("Could not parse ChunkSize : using default = " + this.chunkSize);
                this.chunkSize = 1024 * 1024;
            }
            
        }
        if (config.containsKey("TotalBytesDownloaded")) {
            // Resuming: a non-zero value makes the first Range header begin at this offset.
            this.totalBytesDownloaded = (int) config.get("TotalBytesDownloaded");
        }
        BinaryLogger.logDebug("Starting download for " + this.totalBytesDownloaded);
        if (config.containsKey("TotalFileSize")) {
            this.totalFileSize = (int) config.get("TotalFileSize");
        }
        if (config.containsKey("X-Kony-Authorization")) {
            this.authKey = (String) config.get("X-Kony-Authorization");
        }
        // Looks up the lowercase key "headers". The given map is copied, so the later Range and
        // authorization puts do not write into the caller's map.
        if (config.containsKey("Headers".toLowerCase())) {
            this.headers = new HashMap<>((Map<String, String>) config.get("Headers".toLowerCase()));
        }
        // Guarantees a map for the header setters, which put into it without null checks.
        if(headers == null){
            headers = new HashMap<>();
        }
        if (config.containsKey("SessionID")) {
            this.sessionID = (String) config.get("SessionID");
        }
        if (config.containsKey("ClientID")) {
            this.clientID = (String) config.get("ClientID");
        }
        if (config.containsKey("OnlineDownloadTask")) {
            this.isOnlineTask = (boolean) config.get("OnlineDownloadTask");
        }
        if(!isOnlineTask){
            this.scopeName = (String) config.get("ScopeName");
            this.tableName = (String) config.get("TableName");
            this.pkTable = (HashMap<String, String>)config.get("PrimaryKeyTable");
            buildURL();
        }
    }
    
    /**
     * The base URL must already end where the scope name can be appended directly. For example,
     * base "…/" plus scope "s1" and table "t" gives "…/s1/t/binary?type=bytes", then "&k=v" for
     * each key. Key values are URL-encoded, and the key order follows the HashMap's iteration
     * order.
     */
    private void buildURL() {
        // The scope is appended with no separator, so the base URL has to supply the trailing
        // slash.
        if (scopeName != null && scopeName.length() > 0) {
            url = String.format("%s%s", url, this.scopeName);
        }
        if (tableName != null && tableName.length() > 0) {
            url = String.format("%s/%s/binary?type=bytes", url, this.tableName);
        }
        if (pkTable != null && pkTable.size() > 0) {
            for (String key : pkTable.keySet()) {
                BinaryLogger.logDebug("[NetworkTask buildURL] adding primaryKey "+key+" with value "+pkTable.get(key) );

                url = String.format("%s&%s=%s", url, key, encodeQueryValue(pkTable.get(key)));

            }

        }

        // The client id and session id parameters follow the key pairs, and each is added only
        // when the input supplied it.
        if(clientID != null){
            BinaryLogger.logDebug("[NetworkTask buildURL] adding client id "+clientID );

            url = String.format("%s&%s=%s", url,"clientid",clientID);
        }

        if(sessionID != null){
            BinaryLogger.logDebug("[NetworkTask buildURL] adding konysyncsessionid "+sessionID );

            url = String.format("%s&%s=%s", url,"konysyncsessionid",sessionID);
        }
        BinaryLogger.logDebug("[NetworkTask buildURL] URL formed for binary download " + url);
    }
    
    /**
     * Returns null for null input. The raw value is the fallback only if UTF-8 were unsupported,
     * and every Java runtime is required to support UTF-8.
     */
    private String encodeQueryValue(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
    /**
     * Adds the authorization header only for a non-empty key; it runs before every request, so the
     * same value is put again each time.
     */
    private void setAuthKeyRequestHeader(){
        if(authKey != null && authKey.length() > 0){
            headers.put("X-Kony-Authorization", authKey);
        }
    }
    
    /**
     * Asks for the next chunkSize bytes starting at totalBytesDownloaded. With the default size,
     * the first request sends bytes=0-1048575. With 1048576 bytes done and totalFileSize 1500000,
     * the end 2097151 lies past the size and is cut to 1499999. While totalFileSize is 0, no cut
     * is made.
     */
    private void setRangeRequestHeader() {
        if (chunkSize > 0) {
            int startByte = totalBytesDownloaded;
            int endByte = totalBytesDownloaded + chunkSize - 1;
            if (totalFileSize > 0) {
                if (endByte > totalFileSize)
                    endByte = totalFileSize - 1;
            }
            BinaryLogger.logDebug("Setting range request header to startByte " + startByte + " - " + endByte);
            String strRange = String.format("bytes=%d-%d", startByte, endByte);
            
            headers.put("Range", strRange);
        }
    }
    
    /**
     * The task ends asynchronously, from the network callback, not when this method returns.
     */
    public void execute() {
        BinaryLogger.logInfo("unpack Input Context..");
        unpackInputContext();
        downloadChunk();
    }
    
    /**
     * Sends one GET for the current range. handleResponse calls it again after each partial chunk,
     * so the state check here is what lets a pause or cancel stop the download between chunks.
     */
    private void downloadChunk() {
        if (isTaskInterrupted()) {
            BinaryLogger.logDebug("[NetworkTask downloadChunk] State is " + getState() + ". Next request will not be processed for blobId " + blobId);
            return;
        } else {
            BinaryLogger.logDebug("[NetworkTask downloadChunk] Starting download for the chunk..");

            // Set before every request so each call carries the updated offset.
            setRangeRequestHeader();
            setAuthKeyRequestHeader();

            KNYNetworkUtility.GET(url,queryParams,headers, new INetworkCallback() {
                @Override
                public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
                    // A null dictionary or a missing httpResponse means no response was received
                    // at all, and it is reported with status code 0.
                    if (responseDictionary == null || responseDictionary.get("httpResponse") == null){
                        BinaryDataException binaryException = new BinaryDataException(
                                6003,
                                String.format("%s with status code %d", "Network operation failed ",0),
                                networkException,
                                blobId);

                        handleError(binaryException);
                        return;
                    }

                    // A failed integrity check is reported as error 1019 before the status code is
                    // looked at.
                    if (responseDictionary.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {

                        handleError(new BinaryDataException(
                                1019, String.format("%s with response %s",
                                "Integrity check failed", responseDictionary.get("httpResponse")),
                                blobId));
                        return;
                    }

                    KNYHttpResponse response = (KNYHttpResponse)responseDictionary.get("httpResponse");
                    // networkException is passed along so the status 0 and default branches can
                    // attach it as the cause.
                    handleResponse(response.getStatusCode(),response.getHeaders(),response.getBody(),networkException);

                }
            },
            CommonUtils.getNetworkOptions(this.inputContext));
        }
    }
    
    private boolean isTaskInterrupted() {
        // Any of these three states halts the chunk loop; Errored is included so that an error
        // raised while handling a response stops further requests.
        return getState() == TaskState.Paused || getState() == TaskState.Cancelled || getState() == TaskState.Errored;
    }
    
    @Override
    public boolean cancel() {
        // Only changes the state. A request already sent is not aborted, but handleResponse drops
        // its response and no further chunk is requested.
        setState(TaskState.Cancelled);
        return true;
    }
    
    /**
     * Reads a body of the form {"d": {"error": true, "mfcode": ..., "msg": ...}} and wraps it as
     * error 6002. It returns null when error is false or the body is not such JSON, and the caller
     * then treats the body as file data.
     */
    private BinaryDataException parseErrorResponse(String responseBody) {
        JSONObject jsonResponse;
        BinaryDataException binaryException = null;
        try {
            jsonResponse = new JSONObject(responseBody);
            boolean error;
            JSONObject dataObject = jsonResponse.getJSONObject("d");
            if (dataObject == null)
                return null;
            error = dataObject.getBoolean("error");
            if (error) {
                binaryException = new BinaryDataException(
                        6002,
                        String.format("%s due to mfcode - %s - %s",
                                "Download operation of binary failed ",
                                dataObject.getString("mfcode"),
                                dataObject.getString("msg")),
                        blobId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return binaryException;
    }
    
    /**
     * Matches the header name without regard to case and returns its first value; null when the
     * map is null or holds no such header.
     */
    private String getResponseHeader(Map<String, List<String>> headers, String requiredHeader) {
        if (headers == null)
            return null;
        for (String header : headers.keySet()) {
            List<String> lstHeaderValues = headers.get(header);
            String headerValue = lstHeaderValues.get(0);
            if (header != null && header.equalsIgnoreCase(requiredHeader))
                return headerValue;
        }
        return null;
    }
    
    /**
     * Called once per 206 response with that body's length, after the Chunk has been built from
     * the old offset.
     */
    private void updateDownloadedBytes(int downloadedBytes) {
        totalBytesDownloaded += downloadedBytes;
        BinaryLogger.logDebug("[NetworkTask] totalBytesDownloaded updated to " + totalBytesDownloaded);
    }
    
    private void populateFileSizeFromHttpResponse(Map<String, List<String>> headers) {
        BinaryLogger.logDebug("[NetworkTask] Populate file size from Http Response..");
        String contentRange = getResponseHeader(headers, "content-range");
        if (contentRange == null) {
            BinaryDataException bde = new BinaryDataException(
                    6004,
                    "Content-Range response header not received from the server.",
                    blobId);
            // A 206 response without Content-Range raises the error, and the caller, seeing the
            // Errored state, processes no chunk.
            handleError(bde);
            return;
        } else {
            String totalFileSizeStr = contentRange.substring(contentRange.indexOf('/') + 1);
            if (totalFileSizeStr.equals("*")) {
                isAsteriskReceived = true;
                BinaryLogger.logInfo("[NetworkTask] -> Asterisk Received in Content-Range");
            } else {
                // Read only once, because handleResponse calls this only while totalFileSize is 0
                // and no asterisk has been seen.
                this.totalFileSize = Integer.parseInt(totalFileSizeStr);
                BinaryLogger.logDebug("[NetworkTask] Total File Size calculated is " + totalFileSize);
            }
        }
    }
    
    private void handleError(java.lang.Exception exp) {
        raiseError(exp);
    }
    
    /**
     * Status 0 is a connection failure (6001), 200 is the whole file in one body, and 206 is one
     * range in the chunk loop. Any other status is error 6003. Responses that arrive after a
     * pause, cancel or error are ignored.
     */
    public void handleResponse(int statusCode, Map<String, List<String>> headers, byte[] responseBody,
            NetworkException error) {
        if (isTaskInterrupted()) {
            BinaryLogger.logDebug("[NetworkTask - onHttpResponse] NetworkTask in " + getState() + " return!");
            return;
        }
        BinaryLogger.logDebug("[NetworkTask onHttpResponse] handling status code " + statusCode);
        //Wrap the response body into a string.
        String responseString = getResponseString(responseBody);
        switch (statusCode) {
            case 0:
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code 0 -> Throwable error " + error);
                BinaryDataException bde = new BinaryDataException(
                        6001,
                        String.format("%s %s", "Cannot connect to the server ", error.getMessage()),
                        error,
                        blobId);
                handleError(bde);
                break;
            case 200:
                //A JSON error body can be returned even with status 200,
                //so check the opstatus before considering the file as completely downloaded.
                String contentType = getResponseHeader(headers, "Content-Type");
                // A body of {"opstatus": 8009} raises an error with code 8009. A binary body is
                // not JSON, so it yields Integer.MIN_VALUE and is taken as file data.
                int opstatus = getOpstatusFromResponseBody(responseString);
                //Integer.MIN_VALUE means no opstatus could be read from the response body.
                if (opstatus != 0 && opstatus != Integer.MIN_VALUE) {
                    BinaryDataException binaryDataException = new BinaryDataException(
                            opstatus,
                            "Download operation of binary failed ",
                            blobId);
                    raiseError(binaryDataException);
                    return;
                } else {
                    // Only a JSON Content-Type is checked for the d/error form, so binary bodies
                    // are never parsed here.
                    if (contentType != null && contentType.toLowerCase().contains("application/json")) {
                        BinaryDataException parsedErrorResponse = parseErrorResponse(responseString);
                        if (parsedErrorResponse != null) {
                            BinaryLogger.logDebug("[NetworkTask - onHttpResponse] -> Exception raised" + parsedErrorResponse);
                            handleError(parsedErrorResponse);
                            return;
                        }
                    }
                }
                Chunk dataChunk = null;
                if (responseBody == null) {
                    // A 200 with no body still ends the task, publishing an empty chunk and a size
                    // of 0.
                    dataChunk = new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, 0);
                    BinaryLogger.logWarning("Empty Response received from server");
                    outputContext.put("TotalFileSize", 0);
                } else {
                    // The whole body is one chunk spanning offsets 0 to its length, with the total
                    // equal to that length.
                    dataChunk = new Chunk(responseBody, 0, responseBody.length, responseBody.length);
                    BinaryLogger.logDebug("Size of total file downloaded.. " + responseBody.length);
                    outputContext.put("TotalFileSize", responseBody.length);
                }
                outputContext.put("DataChunk", dataChunk);
                //Mark file download as completed
                outputContext.put("IsDownloadComplete", true);
                // Listeners are notified only after DataChunk and IsDownloadComplete are both in
                // outputContext.
                taskContextUpdated();
                BinaryLogger.logInfo("[NetworkTask - onHttpResponse] - File Download Complete with status code 200!!");
                setState(TaskState.Ended);
                break;
            case 206:
                // Only the first 206 reads the size; later chunks reuse totalFileSize or the
                // asterisk flag.
                if (totalFileSize == 0 && !isAsteriskReceived) {
                    populateFileSizeFromHttpResponse(headers);
                    // a missing Content-Range header has raised an error: publish nothing more
                    if (getState() == TaskState.Errored)
                        break;
                }
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Size of the chunk data downloaded... " + responseBody.length);
                // The chunk spans from totalBytesDownloaded to totalBytesDownloaded plus the body
                // length, built before the offset is advanced. For example, a last chunk of 451424
                // bytes covers 1048576 to 1500000.
                Chunk downloadedChunk = new Chunk(responseBody, totalBytesDownloaded, totalBytesDownloaded + responseBody.length, totalFileSize);
                
                outputContext.put("DataChunk", downloadedChunk);
                outputContext.put("TotalFileSize", totalFileSize);
                // An empty 206 body marks the end, which is how downloads sized as '*' finish.
                if(responseBody.length == 0)
                    outputContext.put("IsDownloadComplete", true);
                updateDownloadedBytes(responseBody.length);
                // Listeners see each chunk before the next request is sent.
                taskContextUpdated();
                //Check if the file is completely downloaded(totalbytesdownloaded is equal to totalfilesize(totaldownloaded updated in chunk)).If not call downloadChunk again.
                //If file size is received as asterisk,ignore this and check with response body
                if (isAsteriskReceived && responseBody.length > 0) {
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
                    downloadChunk();

                }else if(!isAsteriskReceived && totalBytesDownloaded < totalFileSize){
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
                    downloadChunk();
                }else{
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File Download Complete..");
                    setState(TaskState.Ended);
                }

                break;
            
            default:
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code -> " + statusCode + " Throwable error " + error);
                BinaryDataException remoteException = new BinaryDataException(
                        6003,
                        String.format("%s with status code %d", "Network operation failed ", statusCode),
                        error,
                        blobId);
                handleError(remoteException);
                break;
            
        }
    }
    
    /**
     * Returns Integer.MIN_VALUE for any body that is not JSON or has no integer opstatus,
     * including the empty string.
     */
    private int getOpstatusFromResponseBody(String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            return jsonObject.getInt("opstatus");
        } catch (Exception e) {
        }
        return Integer.MIN_VALUE;
        
    }
    
    private String getResponseString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        // Decodes with the platform default charset.
        return new String(data);
    }

}
