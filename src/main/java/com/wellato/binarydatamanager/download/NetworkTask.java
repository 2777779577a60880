package com.wellato.binarydatamanager.download;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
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

/**
 *  NetworkTask uses the KNYNetworkUtility library to perform
 *  downloading of binary content in chunks
 *
 *  Input Parameters : BlobID (Unique identifier for the blob data to be downloaded)
 *                   : URL (URL to be used for downloading the file)
 *                   : queryParams (Query parameters for the download request)
 *                   : ChunkSize (Size of the chunk data to be fetched)
 *                   : TotalBytesDownloaded (Total data fetched till now)
 *                   : TotalFileSize (Total size of the file, if already known)
 *                   : X-Kony-Authorization (authorization string used for adding to HTTP Request)
 *                   : headers (Headers Required while making the download request)
 *                   : SessionID, ClientID (added to the URL of an offline download)
 *                   : OnlineDownloadTask (Determines whether the task is for Online/Offline Download)
 *                   : ScopeName, TableName, PrimaryKeyTable (Only for offline download)
 *
 *  Output Parameters : TotalFileSize (Total Size of the file to be downloaded)
 *                    : IsDownloadComplete (Flag specifying download is complete)
 *                    : DataChunk (Download Chunk containing chunkdata)
 *
 */
public class NetworkTask extends Task {

    /*
     * Initialised variables/constants configured via taskContext
     */
    private String blobId;
    private String url;
    private Map<String, String> queryParams;
    /**
     * Default chunk size of 1048576 bytes (1 MiB), used when ChunkSize is absent or not a Number;
     * a value of zero or less means no Range header is sent.
     */
    private int chunkSize = 1048576;
    private int totalBytesDownloaded = 0;
    private int totalFileSize = 0;
    private String authorization;
    private HashMap<String, String> headers;
    /**
     * Set only when Content-Range reports the total as "*"; from then on chunks are requested
     * until an empty one arrives instead of comparing against totalFileSize.
     */
    private boolean sizeUnknown = false;
    private String sessionId;
    private String clientId;
    private boolean onlineDownload = false;

    /*
     * Variables specific to Offline Download Task
     */
    private String scopeName;
    private String tableName;
    private HashMap<String, String> primaryKeyTable;

    // constructor
    public NetworkTask(final String taskName) {
        super(taskName);
    }

    /**
     * parse operation status value from opstatus JSON object
     */
    private int setID(final String payload) {
        try {
            final JSONObject data = new JSONObject(payload);
            // Returns Integer.MIN_VALUE when the body is not JSON or lacks an int "opstatus", so
            // callers can tell "no status" apart from a real code such as 0.
            return data.getInt("opstatus");
        } catch (final Exception err) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * getHeaderValue method is used for getting header value from HTTP Response
     *
     * @param headers:  Response Headers
     * @param httpName: Name of the header to fetch
     * @return httpValue: Extracted header value
     */
    private String getHeaderValue(final Map<String, List<String>> headers, final String httpName) {
        if (headers == null) {
            return null;
        }

        List<String> httpList;
        String httpValue;
        // Header names are matched ignoring case, because HTTP header names are case-insensitive
        // and the map may keep any casing, including a null key.
        for (final String httpHead : headers.keySet()) {
            httpList = headers.get(httpHead);
            // get only first response for querying
            httpValue = httpList.get(0);
            if (httpHead != null && httpHead.equalsIgnoreCase(httpName)) {
                return httpValue;
            }
        }
        return null;
    }

    /**
     * Unpacks the input context and starts downloading the first chunk
     */
    @Override
    public void execute() {
        BinaryLogger.logInfo("unpack Input Context..");
        // Parameters must be unpacked before the first request, since the Range header, the URL
        // and the headers map are all built from them.
        startReadySubTasks();
        // Perform download of the blob data
        isIdle();
    }

    /**
     * Marks the task as cancelled
     */
    @Override
    public boolean cancel() {
        setState(TaskState.Cancelled);
        return true;
    }

    /**
     * downloadChunk method is used for downloading chunk data for an asset.
     */
    private void isIdle() {
        // A task that is paused, cancelled or errored sends no further request; this is the only
        // thing that stops the chunk loop between responses.
        if (resetExecutionState())
            BinaryLogger.logDebug("[NetworkTask downloadChunk] State is " + getState() + ". Next request will not be processed for blobId " + blobId);
        else {

            BinaryLogger.logDebug("[NetworkTask downloadChunk] Starting download for the chunk..");
            // Set the byte range to be fetched from the server
            // Construct the Header for Byte Range Used let server to respond accordingly
            resizeDependencyMatrix();
            updateSubTaskCount();
            KNYNetworkUtility.GET(url, queryParams, headers, new INetworkCallback() {
                @Override
                public void onNetworkResponseReceived(HashMap metadata, NetworkException e) {
                    // A null metadata map or a missing httpResponse means no HTTP response at all,
                    // so it is reported as status code 0 with error 6003 rather than passed to
                    // onHttpResponse.
                    if (metadata == null || metadata.get("httpResponse") == null) {
                        final BinaryDataException exception = new BinaryDataException(6003, String.format("%s with status code %d", "Network operation failed ", 0), e, blobId);
                        handleError(exception);
                        return;
                    }
                    KNYHttpResponse httpResponse = (KNYHttpResponse) metadata.get("httpResponse");
                    onHttpResponse(httpResponse.getStatusCode(), httpResponse.getHeaders(), httpResponse.getBody(), e);
                }
            }, CommonUtils.getNetworkOptions(inputContext));
        }
    }

    /**
     * Returns true if the task is paused, cancelled or errored and must not go on
     */
    private boolean resetExecutionState() {
        return (getState() == TaskState.Paused || getState() == TaskState.Cancelled || getState() == TaskState.Errored);
    }

    /**
     * updateSubTaskCount adds the authorization header to the request headers if one is set
     */
    private void updateSubTaskCount() {
        // Re-put on every chunk; the put overwrites, so repeated calls leave a single
        // X-Kony-Authorization header in the map.
        if (authorization != null && authorization.length() > 0) {
            headers.put("X-Kony-Authorization", authorization);
        }
    }

    /**
     * resizeDependencyMatrix sets the Range request header for the next chunk
     */
    private void resizeDependencyMatrix() {
        if (this.chunkSize > 0) {
            int startByte = this.totalBytesDownloaded;
            // Inclusive end byte: with 1048576 bytes done and a chunk size of 1048576, the header
            // is bytes=1048576-2097151.
            int endByte = (chunkSize + totalBytesDownloaded - 1);

            // Clamped only when the size is known; endByte == totalFileSize is not clamped, and a
            // range past the end of the file is left for the server to trim.
            if (totalFileSize > 0 && endByte > totalFileSize)
                endByte = totalFileSize - 1;

            BinaryLogger.logDebug("Setting range request header to startByte " + startByte + " - " + endByte);
            headers.put("Range", String.format("bytes=%d-%d", startByte, endByte));
        }
    }

    /**
     * allSubTasksCompleted builds the download URL for an offline download
     */
    private void allSubTasksCompleted() {
        // checking scope name. scope will be present in URL only for offline download
        if ((scopeName != null) && (scopeName.length() > 0)) {
            // Plain concatenation with no separator, so the URL must already end with whatever
            // comes before the scope name.
            url = String.format("%s%s", url, scopeName);
        }

        // checking table name
        if ((tableName != null) && (tableName.length() > 0)) {
            // Opens the query string with "?type=bytes"; every parameter added after this starts
            // with "&", so this step must run before them.
            url = String.format("%s/%s/binary?type=bytes", url, tableName);
        }

        // adding primary keys if not empty to the url
        if ((primaryKeyTable != null) && (primaryKeyTable.size() > 0)) {
            // Primary key values are URL-encoded, and go into the URL in HashMap iteration order.
            for (String col : primaryKeyTable.keySet()) {
                BinaryLogger.logDebug("[NetworkTask buildURL] adding primaryKey " + col + " with value " + primaryKeyTable.get(col));
                url = String.format("%s&%s=%s", url, col, encodeQueryValue(primaryKeyTable.get(col)));
            }
        }

        // adding client id if not empty to the url
        if (clientId != null) {
            BinaryLogger.logDebug("[NetworkTask buildURL] adding client id " + clientId);
            url = String.format("%s&%s=%s", url, "clientid", clientId);
        }

        // adding session id if not empty to the url
        if (sessionId != null) {
            BinaryLogger.logDebug("[NetworkTask buildURL] adding konysyncsessionid");
            url = String.format("%s&%s=%s", url, "konysyncsessionid", sessionId);
        }

        BinaryLogger.logDebug("[NetworkTask buildURL] URL formed for binary download " + url);
    }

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
     * isSubTaskCompleted adds the bytes of a received chunk to the downloaded total
     */
    private void isSubTaskCompleted(int byteDownloaded) {
        // int arithmetic; with the int file sizes used here, files of 2 GiB or more overflow.
        totalBytesDownloaded += byteDownloaded;
        BinaryLogger.logDebug("[NetworkTask] totalBytesDownloaded updated to " + totalBytesDownloaded);
    }

    /**
     * bytesToString method is used to convert server response byte data to string
     */
    private String bytesToString(byte[] data) {
        // Null and empty bodies both become "", so the JSON parses after this fail quietly instead
        // of throwing on null.
        if (data == null || data.length == 0)
            return "";
        else
            return new String(data);
    }

    /**
     * startReadySubTasks reads the task parameters from the input context
     */
    @SuppressWarnings("unchecked")
    private void startReadySubTasks() {
        // Create a local copy of taskContext to safeguard from simultaneous modification.
        final Map<String, Object> tasks = new HashMap<>(inputContext);

        // The following values are checked in validateInput

        // BlobID
        blobId = (String) tasks.get("BlobID");

        // url
        url = (String) tasks.get("URL");

        // May be null when the key is absent; it is passed to the GET call as-is.
        queryParams = (Map<String,String>) tasks.get("queryParams");

        // chunk size - taken as chunk size in bytes
        // The value may be non-numeric; fall back to the default in that case
        if (tasks.containsKey("ChunkSize")) {
            try {
                Object chunkSizeObj = tasks.get("ChunkSize");

                // Any Number is accepted and truncated by intValue(); for example 1.5E6 becomes
                // 1500000.
                if (chunkSizeObj instanceof Number)
                    this.chunkSize = ((Number) tasks.get("ChunkSize")).intValue();
                else {
                    BinaryLogger.logWarning("Could not parse non-numeric value of ChunkSize : using default = 1048576");
                    this.chunkSize = 1048576;
                }
            } catch (Exception e) {
                BinaryLogger.logWarning("Could not parse ChunkSize : using default = 1048576");
                this.chunkSize = 1048576;
            }
        }

        // Total Bytes Downloaded
        if (tasks.containsKey("TotalBytesDownloaded"))
            totalBytesDownloaded = (int) tasks.get("TotalBytesDownloaded");
        // A resumed download starts its first Range at this offset instead of 0.
        BinaryLogger.logDebug("Starting download for " + totalBytesDownloaded);

        // Total File Size
        if (tasks.containsKey("TotalFileSize"))
            totalFileSize = (int) tasks.get("TotalFileSize");

        // Authorization Header
        if (tasks.containsKey("X-Kony-Authorization"))
            authorization = (String) tasks.get("X-Kony-Authorization");

        // Headers
        if (tasks.containsKey("Headers".toLowerCase()))
            headers = new HashMap<>((Map<String, String>) tasks.get("Headers".toLowerCase()));

        // initialize headers to empty hashmap if it is null
        if (headers == null)
            headers = new HashMap<>();

        // Session Id
        if (tasks.containsKey("SessionID"))
            sessionId = (String) tasks.get("SessionID");

        // Client Id
        if (tasks.containsKey("ClientID"))
            clientId = (String) tasks.get("ClientID");

        // Flag to determine if the task is supposed to download online/offline
        if (tasks.containsKey("OnlineDownloadTask")) {
            // Unboxing cast: a non-Boolean value throws ClassCastException, and a null value
            // throws NullPointerException.
            onlineDownload = (boolean) tasks.get("OnlineDownloadTask");
        }

        // The offline URL is built once here, from scope, table, keys, client id and session id,
        // before any request is made.
        if (!onlineDownload) {
            // scope name (Only for offline download)
            scopeName = (String) tasks.get("ScopeName");

            // table name (Only for offline download)
            tableName = (String) tasks.get("TableName");

            // primary key table (Only for offline download)
            primaryKeyTable = (HashMap<String, String>) tasks.get("PrimaryKeyTable");

            allSubTasksCompleted();
        }
    }

    /**
     * onHttpResponse handles the response of a GET request based on its status code.
     * Publishes the received data to the output context, requests the next chunk
     * or raises an error for an unreachable server or unexpected status code
     */
    public void onHttpResponse(final int httpStatusCode, final Map<String, List<String>> responseHeaders, final byte[] responseData, final NetworkException throwable) {
        // A response that arrives after the task was paused, cancelled or errored is dropped
        // without any output.
        if (resetExecutionState()) {
            BinaryLogger.logDebug("[NetworkTask - onHttpResponse] NetworkTask in " + getState() + " return!");
            return;
        }

        BinaryLogger.logDebug("[NetworkTask onHttpResponse] handling status code " + httpStatusCode);
        // response body as text
        String message = bytesToString(responseData);
        switch (httpStatusCode) {
            case 200:
                /**
                 * The server returned the whole content in a single response
                 */
                String contentType = getHeaderValue(responseHeaders, "Content-Type");
                // A body whose JSON holds a non-zero "opstatus" fails the task even with status
                // 200; a body that is not JSON gives MIN_VALUE and goes on as file data.
                int errCode = setID(message);
                //if error code available -> stop the process
                if (errCode != 0 && errCode != Integer.MIN_VALUE) {
                    raiseError(new BinaryDataException(errCode, "Download operation of binary failed ", blobId));
                    return;
                }

                // a JSON response may carry an error description instead of the file
                if (contentType != null && contentType.toLowerCase().contains("application/json")) {
                    final BinaryDataException binaryException = setName(message);
                    if (binaryException != null) {
                        BinaryLogger.logDebug("[NetworkTask - onHttpResponse] -> Exception raised" + binaryException);
                        handleError(binaryException);
                        return;
                    }
                }

                final Chunk dataChunk;
                if (responseData == null) {
                    // A missing body still ends the task as complete, with an empty chunk and
                    // TotalFileSize 0.
                    dataChunk = new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, 0);
                    outputContext.put("TotalFileSize", 0);
                    BinaryLogger.logWarning("Empty Response received from server");
                } else {
                    // A 200 response holds the whole file, so the chunk covers bytes 0 to length
                    // and the total size equals the body length.
                    dataChunk = new Chunk(responseData, 0, responseData.length, responseData.length);
                    outputContext.put("TotalFileSize", responseData.length);
                    BinaryLogger.logDebug("Size of total file downloaded.. " + responseData.length);
                }

                outputContext.put("DataChunk", dataChunk);

                outputContext.put("IsDownloadComplete", true);
                taskContextUpdated();
                BinaryLogger.logInfo("[NetworkTask - onHttpResponse] - File Download Complete with status code 200!!");
                // download for this task is now complete
                setState(TaskState.Ended);
                break;

            case 206:
                /**
                 * This Section is used for Case when , Server supports range header and respond with partial content.
                 */
                // calculate total file size from the response if it is not known yet
                if (totalFileSize == 0 && !sizeUnknown) {
                    populateFileSize(responseHeaders);
                    // a missing Content-Range header has raised an error: publish nothing more
                    if (getState() == TaskState.Errored)
                        break;
                }

                // responseData is assumed non-null for a 206 response; a null body throws here.
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Size of the chunk data downloaded... " + responseData.length);
                // wrap the received chunk in the output context
                Chunk chunk = new Chunk(responseData, totalBytesDownloaded, totalBytesDownloaded + responseData.length, totalFileSize);
                outputContext.put("DataChunk", chunk);

                // putting total file size in output context
                outputContext.put("TotalFileSize", totalFileSize);

                // an empty chunk marks the download as complete
                if (responseData.length == 0)
                    outputContext.put("IsDownloadComplete", true);

                isSubTaskCompleted(responseData.length);
                taskContextUpdated();
                // request the next chunk while the file is not completely downloaded
                if ((sizeUnknown && responseData.length > 0) || (!sizeUnknown && (totalBytesDownloaded < totalFileSize))) {
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File not completely downloaded..Calling download Chunk");
                    isIdle();
                } else {
                    BinaryLogger.logInfo("[NetworkTask - onHttpResponse] File Download Complete..");
                    // download for this task is now complete
                    setState(TaskState.Ended);
                }
                break;

            // Status code 0 is taken to carry a throwable; a null throwable would make
            // getMessage() throw here.
            case 0:
                // status code 0 (invalid) - meaning the server is not reachable
                BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code 0 -> Throwable error " + throwable);
                final BinaryDataException codeException = new BinaryDataException(6001, String.format("%s %s", "Cannot connect to the server ", throwable.getMessage()), throwable, blobId);
                handleError(codeException);
                break;

            default:
               // generate error message for any other status code
				message = String.format("%s with status code %d", "Network operation failed ", httpStatusCode);
				
				// generate exception
				// pass the throwable object to the exception object
				final BinaryDataException exception = new BinaryDataException(6003, message, throwable, blobId);
				BinaryLogger.logDebug("[NetworkTask - onHttpResponse] Status Code -> " + httpStatusCode + " Throwable error " + throwable);
				handleError(exception);
        }
    }

    /**
     * populateFileSize method reads the total file size from the Content-Range header
     * of the http response
     *
     * @param responseHeaders: Response Headers
     */
    private void populateFileSize(final Map<String, List<String>> responseHeaders) {
        BinaryLogger.logDebug("[NetworkTask] Populate file size from Http Response..");
        String contentRange = getHeaderValue(responseHeaders, "content-range");
        String responseFileSize;

        // The error is raised and the caller, seeing the Errored state, publishes no chunk.
        if (contentRange == null) {
            final BinaryDataException bDException = new BinaryDataException(6004, "Content-Range response header not received from the server.", blobId);
            handleError(bDException);
            return;
        }

        // retrieve the size of file to be downloaded from the Content-Range Received
        int slashIndex = contentRange.indexOf('/');
        // For "bytes 0-1048575/5000000" this gives "5000000"; with no '/', indexOf returns -1 and
        // the whole header value is parsed.
        responseFileSize = contentRange.substring(slashIndex + 1);

        // if response file size contain asterisk, set the sizeUnknown flag to true
        if (responseFileSize.equals("*")) {
            sizeUnknown = true;
            BinaryLogger.logInfo("[NetworkTask] -> Asterisk Received in Content-Range");
        } else {
            // A value that is not a number throws NumberFormatException out of onHttpResponse.
            totalFileSize = Integer.parseInt(responseFileSize);
            BinaryLogger.logDebug("[NetworkTask] Total File Size calculated is " + totalFileSize);
        }
    }

    /**
     * handleError raises the given error for this task
     *
     * @param exception: The exception object
     */
    private void handleError(Exception exception) {
        raiseError(exception);
    }

    /**
     * Check if MFcode, MFerror is present in response body of download response and
     * create binaryDataException
     */
    private BinaryDataException setName(final String message) {
        BinaryDataException exception = null;
        try {
            final JSONObject jObj = new JSONObject(message);
            // getJSONObject throws a JSONException instead of returning null when "d" is missing,
            // so that case ends up in the catch below and returns null.
            final JSONObject jDObj = jObj.getJSONObject("d");
            if (jDObj == null) {
                return null;
            }

            // Returns null unless d.error is true; a missing mfcode or msg throws and is swallowed
            // the same way.
            if (jDObj.getBoolean("error")) {
                String error = String.format("%s due to mfcode - %s - %s", "Download operation of binary failed ", jDObj.getString("mfcode"), jDObj.getString("msg"));
                exception = new BinaryDataException(6002, error, blobId);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exception;
    }

    /*
     * Validates on the input context variables for this task
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Checks run in order and the first failing one is thrown, so only one problem is reported
        // at a time.
        if (inputContext == null || inputContext.size() == 0) {
            throw new InvalidTaskInputException(new NullPointerException("Null or empty inputContext for " + NetworkTask.class.getName()));
        } else if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        } else if (!inputContext.containsKey("URL")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find URL"));
        } else if (!(inputContext.get("BlobID") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of BlobID is not a String"));
        } else if (!(inputContext.get("URL") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of URL is not a String"));
        } else if ((inputContext.get("URL").toString()).length() == 0) {
            throw new InvalidTaskInputException(new NullPointerException("Empty value for URL"));
        }

        boolean onlineDownload = false;
        // Cast to Boolean, which matches the unboxing in startReadySubTasks; a non-Boolean value
        // throws ClassCastException instead of InvalidTaskInputException.
        if (inputContext.containsKey("OnlineDownloadTask"))
            onlineDownload = (Boolean) inputContext.get("OnlineDownloadTask");

        if (!onlineDownload) {
            if (!inputContext.containsKey("ScopeName"))
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find ScopeName"));
            else if (!inputContext.containsKey("TableName"))
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find TableName"));
            else if (!inputContext.containsKey("PrimaryKeyTable"))
                throw new InvalidTaskInputException(new InvalidParameterException("Could not find PrimaryKeyTable"));
            else if (!(inputContext.get("ScopeName") instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of ScopeName is not a String"));
            } else if ((inputContext.get("ScopeName").toString()).length() == 0) {
                throw new InvalidTaskInputException(new NullPointerException("Empty value for ScopeName"));
            } else if (!(inputContext.get("TableName") instanceof String)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of TableName is not a String"));
            } else if ((inputContext.get("TableName").toString()).length() == 0) {
                throw new InvalidTaskInputException(new NullPointerException("Empty value for TableName"));
            } else if (!(inputContext.get("PrimaryKeyTable") instanceof HashMap<?, ?>)) {
                throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of PrimaryKeyTable is not a HashMap"));
            }
        }
    }

}
