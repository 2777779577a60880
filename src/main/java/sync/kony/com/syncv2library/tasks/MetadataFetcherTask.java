/*
 * Fetches an object service's metadata JSON with an asynchronous GET and delivers the text under
 * metadataJSONString. validateInput checks metadata_url and version and stores the version in
 * apiVersion, which execute then sends as a request header, so validation must come first. execute
 * records a start time and passes this task as the network callback; onResponse measures the
 * elapsed time from it and either raises an OfflineObjectsException or stores the body and ends
 * the task.
 */
package sync.kony.com.syncv2library.tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.callback.NetworkCallback;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.network.SyncNetworkUtils;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

/***
 * Generic task to download contents (metadata or data) from server for this object, using underlying network layer
 */
public final class MetadataFetcherTask extends Task implements NetworkCallback {
  private final String logTag = MetadataFetcherTask.class.getName();
  private String metadataUrl;
  private String apiVersion;

  /**
   * Set in execute and read in onResponse to log the time from request start to callback.
   */
  private long startTime;

  public MetadataFetcherTask() {
    super("GenericDataFetcherTask");
  }

  @Override
  public void onResponse(String metaData, NetworkException error) {
    SyncLogger.getInstance().logElapsedTime(logTag, KNYPerformanceUtils.getElapsedTimeSince(startTime));

    if (error != null) {
      final String errorMessage = "Failed to retrieve network response for Object Service:  " + inputContext.get("objectServiceName");
      SyncLogger.getInstance().error(logTag, errorMessage);
      // The network error's code and domain are kept, and the message joins the local text with
      // the network error's own message.
      this.raiseError(new OfflineObjectsException(error.getErrorCode(), error.getDomain(), errorMessage + " " + error.getMessage()));

    } else {
      SyncLogger.getInstance().info(logTag, "Retrieved metadata JSON response for Object service, " + inputContext.get("objectServiceName"));
      outputContext.put("metadataJSONString", metaData);
      this.setState(TaskState.Ended);
    }
  }

  @Override
  public void execute() {
    startTime = System.currentTimeMillis();
    SyncLogger.getInstance().debug(logTag, "Initialized");

    metadataUrl = String.valueOf(inputContext.get("metadata_url"));
    final Map<String, Object> closureObj = new HashMap<>(2);
    closureObj.put("context", ContextManager.getInstance().getContext());

    // The anonymous HashMap subclass reads apiVersion when execute runs, so the value is null if
    // validateInput was not called first.
    final HashMap<String, String> headers = new HashMap<String, String>() {{
      put("X-Kony-Service-Version", "2.0");
      put("X-Kony-API-Version", apiVersion);
    }};

    // Returns before the response arrives, and the task finishes later in onResponse; a missing
    // queryParams key passes null.
    SyncNetworkUtils.get(metadataUrl, headers, (HashMap) inputContext.get("queryParams"), this, closureObj);
  }

  @Override
  public void validateInput() throws InvalidTaskInputException {

    if (inputContext == null || inputContext.size() == 0) {
      throw new InvalidTaskInputException(new NullPointerException("Null/empty inputContext"));
    }
    if (!inputContext.keySet().contains("metadata_url")) {
      throw new InvalidTaskInputException(new UnsupportedOperationException("Could not find input parameter metadata_url"));
    }
    final Object metadataUrlobject = inputContext.get("metadata_url");
    // Rejects values of any other type, even though String.valueOf could render them.
    if (!(metadataUrlobject instanceof String)) {
      throw new InvalidTaskInputException(new UnknownFormatConversionException("metadata_url is NOT a String"));
    }

    metadataUrl = String.valueOf(metadataUrlobject);
    // An empty string passes the type check above and is rejected here.
    if ((metadataUrl == null) || metadataUrl.isEmpty()) {
      throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for metadata_url"));
    }

    //check for version number input
    if (inputContext.get("version") == null) {
      throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for version"));
    }

    // Any non-null type is accepted and converted, so an Integer 2 becomes the header value "2".
    apiVersion = String.valueOf(inputContext.get("version"));
  }
}
