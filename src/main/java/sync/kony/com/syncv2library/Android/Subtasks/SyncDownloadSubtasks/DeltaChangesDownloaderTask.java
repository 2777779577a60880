/*
 * Downloads one batch of delta changes for a syncable object. validateInput checks that the input
 * context holds the sync object and an Android context. execute builds the request through the
 * object's createDownloadRequest and posts it with SyncNetworkUtils.POST. The response callback
 * parses the payload into data objects, batch errors and metadata, and puts them in the output
 * context. One SyncBatch, created at the start of execute, collects the request-creation, network
 * and parsing times and travels with the start and progress events. execute never ends the task
 * itself: the callback either sets TaskState.Ended or raises an error.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * DeltaChangesDownloaderTask is responsible for downloading the data(sync payload) and
 * set the next metadata information.
 */
public class DeltaChangesDownloaderTask extends Task {

	private final String TAG = DeltaChangesDownloaderTask.class.getName();
	/**
	 * Per-run batch stats shared by the request step, the network callback and the parser; it is
	 * replaced on every execute call.
	 */
	private SyncBatch downloadStats;

	public DeltaChangesDownloaderTask() {
		super("DeltaChangesDownloaderTask");
	}

	@Override
	public void validateInput() throws InvalidTaskInputException {
		// Only the sync object and context are checked here; a non-numeric downloadBatchNumber
		// surfaces later, when parseInt throws inside getDataForObject and the failure is wrapped
		// as error 2460.
		ISyncableObject syncableObject = (ISyncableObject) inputContext.get("SyncObject");

		if (syncableObject == null) {
			throw new InvalidTaskInputException(
					new TaskException(getName(), getID(), 2906,
							String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Sync Task Domain")));
		}

		Context context = (Context) inputContext.get("context");

		if (context == null) {
			throw new InvalidTaskInputException(new TaskException(getName(), getID(), 2906,
					String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Null Context has been passed.")));
		}
	}

	@Override
	public void execute() {

		try {
			ISyncableObject syncObject = (ISyncableObject) inputContext.get("SyncObject");
			// Created before getDataForObject because every later step, including the network
			// callback, writes timings into it.
			downloadStats = new SyncBatch();
			getDataForObject(syncObject);

		} catch (OfflineObjectsException obe) {
			SyncLogger.getSharedInstance().logError(TAG + " : execute",
					"Error in executing DeltaChangesDownloader task.");
			raiseError(obe);
		} catch (RuntimeException re) {
			SyncLogger.getSharedInstance().logError(TAG + " : execute",
					"Error in executing DeltaChangesDownloader task. " + re.getMessage());
			raiseError(re);
		}

	}

	/**
	 * Get data for a particular object from given input request and maps the
	 * response json into a sync payload and sets next metadata information
	 *
	 * @throws OfflineObjectsException
	 *             if creation of HTTPRequest object fails
	 **/
	private void getDataForObject(ISyncableObject syncableObject) throws OfflineObjectsException {
		// Create HTTP request - get url, body and headers
		try {
			// Going through toString lets the stored value be either a number or its text form;
			// for example, both 3 and "3" give batch number 3.
			int downloadBatchNumber = Integer.parseInt(inputContext.get("downloadBatchNumber").toString());
			StatsUtils.setBatchNumberForGivenBatch(downloadStats, downloadBatchNumber);

			// The Started event is posted before the request is built, so listeners see it even
			// when building the request fails.
			SyncUtils.postDownloadStartEventNotification(syncableObject,
					SyncSessionPhase.Download, SyncSessionState.Started, downloadStats);

			// set context and pass it to CreateDownloadRequest
			long requestCreationTimeStart = System.currentTimeMillis();
			SyncLogger.getSharedInstance().logPerformance("CreateDownloadRequest", "Started");

			// The returned map must supply "url" and "requestBody"; if either is absent, toString
			// throws below and the RuntimeException handler wraps it as error 2460.
			HashMap<String, Object> requestAsHashMap = syncableObject.createDownloadRequest(inputContext);
			long timeElapsed = KNYPerformanceUtils.getElapsedTime(requestCreationTimeStart);
			SyncLogger.getSharedInstance().logPerformance("CreateDownloadRequest", timeElapsed + " ms");
			StatsUtils.setRequestCreationTime(downloadStats, timeElapsed);

			getDataForObjectWithDeltaContext(requestAsHashMap.get("url").toString(),
					requestAsHashMap.get("requestBody").toString(), (HashMap<String, String>) requestAsHashMap.get("queryParams"),
					(HashMap<String, String>) requestAsHashMap.get("requestHeader"), syncableObject);
		} catch (OfflineObjectsException obe) {
			SyncLogger.getSharedInstance().logError(TAG + " : getDataForObject",
					"Error while building download request : " + syncableObject.getFullyQualifiedName());
			throw obe;
		} catch (RuntimeException re) {
			SyncLogger.getSharedInstance().logError(TAG + " : getDataForObject",
					"Error while building download request :" + syncableObject.getFullyQualifiedName());
			throw new OfflineObjectsException(2460, "OfflineObjectsError",
					String.format("%s: %s", "An error has occurred in the sync layer",
							"Error while building download request :" + syncableObject.getFullyQualifiedName()),
					re);
		}

		// This logs that the request has been handed to POST, not that a response has been
		// processed.
		SyncLogger.getSharedInstance().logInfo(TAG + " : getDataForObject",
				"Delta Downloader task executing for object " + syncableObject.getFullyQualifiedName());
	}

	private void getDataForObjectWithDeltaContext(String urlString, String requestBodyString,
			HashMap<String, String> queryParams, HashMap<String, String> requestHeader,
			final ISyncableObject syncObject) throws OfflineObjectsException {

		SyncUtils.postDownloadProgressEventNotification(syncObject, SyncSessionPhase.Download,
				SyncSessionState.InProgress, downloadStats);
		// fetch the delta context from the response and pass on to
		// downloadCommitter.

		final long networkCallTimeStart = System.currentTimeMillis();
		SyncLogger.getSharedInstance().logPerformance("DownloadNetworkTime", "Started");

		// The only option passed to the network layer is the Android context, taken from the input
		// context.
		Map<String, Object> options = new HashMap<>(2);
		options.put("context", inputContext.get("context"));

		SyncNetworkUtils.POST(urlString, requestHeader, queryParams, requestBodyString, new INetworkSyncCallback() {
			@Override
			public void onNetworkResponseReceived(String downloadResponse, NetworkException networkException) {

				OfflineObjectsException exception = null;
				try {
					// Measures from just before POST up to the start of this callback, so the
					// recorded network time includes any wait before the callback runs.
					long timeElapsetime = KNYPerformanceUtils.getElapsedTime(networkCallTimeStart);
					SyncLogger.getSharedInstance().logPerformance("DownloadNetworkTime", timeElapsetime + " ms");
					StatsUtils.setNetworkDurationTime(downloadStats, timeElapsetime);

					// Error 2043 is raised at once and returns early, so downloadStats is not
					// copied into the output context on this path.
					if (null != networkException && networkException.getErrorCode() == 2043) {
						raiseDownloadError(networkException);
						return;
					}

					// The payload is parsed only for a valid response with a non-empty body. A
					// successful response with an empty body still ends the task normally, but
					// without any dataObjects or metadata in the output.
					if (CommonUtils.isValidResponseReceived(networkException)
							&& !CommonUtils.isNullOrEmptyString(downloadResponse)) {
						/**
						 * This condition is added for negative case, when
						 * server response is STATUS_CODE:200 OK and response
						 * payload would be null.
						 **/
						setOutputContextFromJSONString(downloadResponse, syncObject);
					}
				} catch (OfflineObjectsException oe) {
					// A parse failure is kept rather than raised, so the block below decides the
					// outcome for both kinds of failure in one place.
					exception = oe;
				}

				// Success requires both no network exception and no parse failure. If both are
				// present, the network exception is the one raised.
				if (networkException == null && exception == null) {
					setState(TaskState.Ended);
				} else {
					setOutputContextForDownloadStats();
					if (networkException == null) {
						raiseDownloadError(exception);
					} else {
						raiseDownloadError(networkException);
					}
				}
			}

		}, options);
	}

	@SuppressWarnings("unchecked")
	private void setOutputContextFromJSONString(String downloadResponse, ISyncableObject syncableObject)
			throws OfflineObjectsException {

		long timeStart = System.currentTimeMillis();
		SyncLogger.getSharedInstance().logPerformance("ParsingDownloadResponse", "Started");
		// The parsed map is read by three keys; a missing key gives a null entry rather than an
		// error.
		HashMap<String, Object> parsedResponse = syncableObject.parseDownloadResponse(downloadResponse, downloadStats);
		List<SDKObject> dataObjects = (List<SDKObject>) parsedResponse.get("dataObjects");
		DownloadResponseMetadata downloadResponseMetadata = (DownloadResponseMetadata) parsedResponse
				.get("metadataObject");
		List<HashMap<String, Object>> downloadBatchErrors =
				(List<HashMap<String, Object>>) parsedResponse.get("downloadBatchErrors");

		long timeElapsed = KNYPerformanceUtils.getElapsedTime(timeStart);
		SyncLogger.getSharedInstance().logPerformance("ParsingDownloadResponse", timeElapsed + " ms");
		StatsUtils.setResponseParsingTimeForGivenBatch(downloadStats, timeElapsed);

		// These keys, along with batch_context and downloadBatchNumber, are the ones
		// DownloadChangesCommitterTask reads from its input context; that task rejects a null
		// downloadResponseMetadata.
		outputContext.put("dataObjects", dataObjects);
		outputContext.put("downloadBatchErrors", downloadBatchErrors);
		outputContext.put("downloadResponseMetadata", downloadResponseMetadata);
		outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataDownload);
		outputContext.put("downloadStats", downloadStats);

		// The batch context is derived from the response metadata, and the batch number is passed
		// through unchanged from the input.
		outputContext.put("batch_context", RequestResponseUtils.getSyncContext(downloadResponseMetadata));
		outputContext.put("downloadBatchNumber", inputContext.get("downloadBatchNumber"));
	}

	private void raiseDownloadError(Throwable e) {
		raiseError(e);
	}

	/**
	 * Used only on failure paths, so the stats gathered so far still reach the output even though
	 * no payload was parsed.
	 */
	private void setOutputContextForDownloadStats() {
		outputContext.put("downloadStats", downloadStats);
	}
}
