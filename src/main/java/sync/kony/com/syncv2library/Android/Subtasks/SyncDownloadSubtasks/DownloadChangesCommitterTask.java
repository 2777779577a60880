/*
 * Persists one downloaded batch and closes the download phase for the object. validateInput reads
 * the sync object, response metadata, batch stats and session stats from the input context into
 * fields, and it is the only caller of unpackInputs, so execute depends on it running first.
 * execute forwards the batch number, batch context and hasMoreRecords, applies an optional
 * preserveBatchContext flag, and persists through persistDownloadChangesWithDeltaContext. Whether
 * persistence succeeds or fails, the finally block records timing, adds the batch stats and posts
 * the Ended event.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class DownloadChangesCommitterTask extends Task {

	private ISyncableObject syncObject;
	private DownloadResponseMetadata downloadResponseMetadata;
	private SyncBatch downloadStats;
	private Stats stats;
	private final String TAG = DownloadChangesCommitterTask.class.getName();

	public DownloadChangesCommitterTask() {
		super("DownloadChangesCommitterTask");
	}

	/**
	 * downloadStats and stats are read without checks and may be null; execute guards only on
	 * stats.
	 */
	private void unpackInputs() {
		syncObject = (ISyncableObject) inputContext
				.get("SyncObject");
		downloadResponseMetadata = (DownloadResponseMetadata)inputContext.get("downloadResponseMetadata");
		downloadStats = (SyncBatch) inputContext.get("downloadStats");
		stats = (Stats)inputContext.get("syncStats");
	}

	@Override
	public void validateInput() throws InvalidTaskInputException {
		unpackInputs();
		// Only the sync object and the response metadata are required; both fail with the same
		// code 2906.
		if(syncObject == null) {
			throw new InvalidTaskInputException(new TaskException(getName(),
					getID(), 2906, "OfflineObjectsError"));
		}

		if(downloadResponseMetadata == null) {
			throw new InvalidTaskInputException(new TaskException(getName(),
					getID(), 2906, "OfflineObjectsError"));
		}
	}

	@Override
	public void execute() {
		long timeStart = System.currentTimeMillis();
		SyncLogger.getSharedInstance().logPerformance("PersistingDownloadedData", "Started");
		try {
			SyncContext batchContext = downloadResponseMetadata.getSyncContext();
			// These outputs are set before persisting, so they are present even when persistence
			// raises an error.
			outputContext.put("downloadBatchNumber", inputContext.get("downloadBatchNumber"));
			outputContext.put("batch_context", inputContext.get("batch_context"));
			outputContext.put("hasMoreRecords", downloadResponseMetadata.getHasMoreRecords());

			Map<String, Object> syncOptions = (Map<String, Object>) inputContext.get("syncOptions");
			// The flag is applied only when a batch context exists and the option key is present;
			// the stored value must be a Boolean for the cast to succeed.
			if (batchContext != null && syncOptions != null && syncOptions.containsKey("preserveBatchContext")) {
				batchContext.setBatchContextFlag((Boolean) syncOptions.get("preserveBatchContext"));
			}
			syncObject.persistDownloadChangesWithDeltaContext(batchContext);
			// Ended is set only after persistence returns without an OfflineObjectsException.
			setState(TaskState.Ended);
		} catch (OfflineObjectsException obe) {
			raiseError(obe);
		} finally {
			long timeElapsedTime = KNYPerformanceUtils.getElapsedTime(timeStart);
			SyncLogger.getSharedInstance().logPerformance("PersistingDownloadedData",timeElapsedTime + " ms");
			// Batch stats are added to the session only when session stats were supplied;
			// persistence time is written into downloadStats first, so it is included.
			if(stats!=null){
				StatsUtils.setDataPersistenceTimeForGivenBatch(downloadStats, timeElapsedTime);
				stats.getSyncStats().addDownloadBatchStats(downloadStats);
			}
			SyncLogger.getSharedInstance().logInfo(TAG, "Number of batches downloaded for "
					+ syncObject.getFullyQualifiedName() + " are: " + inputContext.get("downloadBatchNumber"));
			// The Ended event is posted in finally, so it fires after both success and failure,
			// and it carries the session stats, which may be null.
			SyncUtils.postDownloadEndEventNotification(syncObject,
					SyncSessionPhase.Download, SyncSessionState.Ended, stats);
		}

	}
}
