/*
 * A Task that fetches a metadata JSON with an HTTP GET and puts the response text into
 * outputContext under "metadataJSONString". validateInput must run before execute, because it
 * checks metadata_url and stores the version that execute sends as a header. execute only starts
 * the asynchronous request, passing this object as the callback. onNetworkResponseReceived then
 * either ends the task or raises an OfflineObjectsException, and in both cases logs the time
 * elapsed since execute.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

/** This class fetches the metadata JSON of an Object service from the metadata URL.
 *
 */
public final class GenericDataFetcherTask extends Task implements INetworkSyncCallback
{
    private final String TAG = GenericDataFetcherTask.class.getName();

    private String requestUrl;

    /**
     * Written by execute and read in the callback to log how long the request took.
     */
    private long genericDataFetchStartTime;

    private String version;

    private Context context;

    public GenericDataFetcherTask()
    {
        super("GenericDataFetcherTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException
    {
        if(this.inputContext == null || this.inputContext.size() == 0)
            throw new InvalidTaskInputException(new NullPointerException("Null/empty inputContext"));

        // The cast requires inputContext to be an AbstractMap subclass; any other Map type throws
        // ClassCastException here.
        if(!((AbstractMap) this.inputContext).keySet().contains("metadata_url"))
            throw new InvalidTaskInputException(new UnsupportedOperationException("Could not find input parameter metadata_url"));

        Object obj = this.inputContext.get("metadata_url");

        // A key that is present but mapped to null also fails here, since instanceof is false for
        // null.
        if(!(obj instanceof String))
            throw new InvalidTaskInputException(new UnknownFormatConversionException("metadata_url is NOT a String"));

        requestUrl = String.valueOf(obj);

        // After the instanceof check this rejects an empty URL string.
        if(this.requestUrl == null || this.requestUrl.isEmpty())
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for metadata_url"));

        // Any non-null object is accepted and turned into text, e.g. an Integer 2 becomes "2".
        if(this.inputContext.get("version") == null)
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for version"));
        version = (String.valueOf(this.inputContext.get("version")));

    }

    @Override
    public void execute()
    {
        genericDataFetchStartTime = System.currentTimeMillis();

        SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");

        this.requestUrl = String.valueOf(this.inputContext.get("metadata_url"));
        Map<String,Object> asyncData = new HashMap<>(2);
        asyncData.put("context", KSApplicationObject.getInstance().getApplicationContext());

        // The double-brace map reads the version field when it is built, so version must already
        // hold the value that validateInput set.
        HashMap<String, String> reqHeaders = new HashMap<String, String>() {{
            put("X-Kony-Service-Version","2.0");
            put("X-Kony-API-Version",version);
        }};

        // The request runs asynchronously; the result arrives in onNetworkResponseReceived on this
        // object. An absent "queryParams" entry is passed on as null.
        SyncNetworkUtils.GET(this.requestUrl, reqHeaders, (HashMap) this.inputContext.get("queryParams"), this, asyncData);

    }

    @Override
    public void onNetworkResponseReceived(String responseString, NetworkException networkException)
    {
        SyncLogger.getSharedInstance().logPerformance(TAG, KNYPerformanceUtils.getElapsedTimeSince(genericDataFetchStartTime));

        // The error keeps the network error code and domain, and its message names the object
        // service taken from inputContext.
        if(networkException != null) {
            String errMssg = "Failed to retrieve network response for Object Service:  " + this.inputContext.get("objectServiceName");
            SyncLogger.getSharedInstance().logError(TAG, errMssg);
            this.raiseError(new OfflineObjectsException(networkException.getErrorCode(), networkException.getDomain(), errMssg + " " + networkException.getMessage()));
        }
        else {
            SyncLogger.getSharedInstance().logInfo(TAG, "Retrieved metadata JSON response " +
                    "for Object service, " + this.inputContext.get("objectServiceName"));

            // The next task reads the raw JSON from this key; the task ends only after it has been
            // stored.
            this.outputContext.put("metadataJSONString", responseString);
            this.setState(TaskState.Ended);
        }
    }
}
