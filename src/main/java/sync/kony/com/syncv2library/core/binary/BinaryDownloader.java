/*
 * Fetches the binary content of one column of one record from the object service, or reuses the
 * file already stored on the device, and reports the outcome through IBinaryDownloadCallbacks. It
 * can also report which records have that binary pending or downloaded. getBinary validates the
 * options, builds a file-id map and a download config (token header, URL, query parameters), and
 * looks up any stored path. It then either replays the started and completed callbacks with the
 * stored file, or starts an online task whose internal callback saves the new path through
 * BinaryColumnHandler before notifying the caller. The class holds no state besides its log tag.
 */
package sync.kony.com.syncv2library.core.binary;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.BinaryColumnHandler;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncSessionUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.state.SyncState;

public class BinaryDownloader
{
	/**
	 * Log tag passed to every SyncLogger call in this class.
	 */
	private static final String TAG = "sync.kony.com.syncv2library.a.g.a";

	/**
	 * Builds the map that identifies the download task and also serves as callback context when
	 * the stored file is reused. It holds at most the single key fileId, as a string, and is empty
	 * when the options carry no fileId.
	 */
	private HashMap<String, Object> buildFileIdMap(Map<String, Object> inputMap)
	{
		HashMap<String, Object> fileIdMap = new HashMap<>();

		if (inputMap.get("fileId") != null) {

			fileIdMap.put("fileId", inputMap.get("fileId").toString());
		}

		return fileIdMap;
	}

	/**
	 * Returns the service endpoint from the object's service metadata, followed by /binary/ and
	 * the object name; for example, object Customer gives <url>/binary/Customer. The record and
	 * the column travel as query parameters from buildQueryParams, not in the path.
	 */
	private String buildDownloadUrl(ObjectMetadata objectMetadata, String fieldName, Map<String, Object> primaryKey) {
		final SyncLogger logger = SyncLogger.getInstance();
		logger.trace(TAG, "buildDownloadURL: start");

		Map<String, String> serviceMetadata = ObjectServiceManager.getInstance().getServiceMetadata().get(objectMetadata.getServiceId());

		String endPointURL = serviceMetadata.get("url");

		StringBuilder downloadUrlBuilder = new StringBuilder(endPointURL);
		downloadUrlBuilder.append("/binary").append("/").append(objectMetadata.getObjectName());

		SyncLogger.getInstance().trace(TAG, "buildDownloadURL: end");

		return downloadUrlBuilder.toString();
	}

	/**
	 * Assembles the settings map handed to OnlineBinaryDownloadManager: the session token under
	 * X-Kony-Authorization, an optional ChunkSize copied as given, the URL and the queryParams
	 * map. Expects options already checked by OptionsValidator, since columnName is dereferenced
	 * and primaryKeys is cast without checks.
	 */
	private HashMap<String, Object> getDownloadConfig(Map<String, Object> externalDownloadOptions, ObjectMetadata objectMetadata) {
		SyncLogger.getInstance().trace(TAG, "getDownloadConfigFromBinaryDownloadOptions: start");

		HashMap<String, Object> downloadConfig = new HashMap<String, Object>();

		// Add auth token
		downloadConfig.put("X-Kony-Authorization", SyncSessionUtils.getToken());

		String fieldName = externalDownloadOptions.get("columnName").toString();
		Map<String, Object> pk = (Map<String, Object>) externalDownloadOptions.get("primaryKeys");

		// set chunksize if available
		if (externalDownloadOptions.containsKey("ChunkSize")) {
			downloadConfig.put("ChunkSize",
			                   externalDownloadOptions.get("ChunkSize"));
		}

		String downloadUrl = buildDownloadUrl(objectMetadata, fieldName, pk);
		downloadConfig.put("URL", downloadUrl);

		Map<String, String> downloadQueryParams = buildQueryParams(objectMetadata, fieldName, pk);
		downloadConfig.put("queryParams", downloadQueryParams);

		return downloadConfig;
	}

	/**
	 * This method will return the status of downloaded blobs
	 */
	public HashMap<String, Object> getBinaryStatus(Map<String, Object> downloadQueryOptions, ObjectMetadata objectMetadata)
			throws OfflineObjectsException {
		final SyncLogger logger = SyncLogger.getInstance();

		logger.trace(TAG, "getBinaryStatus: start");
		OptionsValidator.validateBinaryStatusQuery(downloadQueryOptions, objectMetadata);

		// The validated query nests its settings under download. queryType must be a Double here
		// or the cast throws, and it is truncated to an int bitmask.
		Map<String, Object> options = (Map<String, Object>) downloadQueryOptions.get("download");

		String columnName = String.valueOf(options.get("columnName"));
		int queryType = ((Double) options.get("queryType")).intValue();

		logger.trace(TAG, "getBinaryStatus: options are validated");
		HashMap<String, Object>
				downloadResponseMap = new HashMap<>(4);
		try {
			KNYBasePreparedStatementBuilder binaryBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(objectMetadata.getTableName(), KNYPreparedStatementBuilderType
							                         .KSPreparedStatementBuilderTypeRead);

			binaryBuilder.setSkipValidation();

			// Each SyncState bit selects one query. A record counts as pending when its
			// konyBlobId_<column> is NULL and as completed when it is set; column photo, for
			// example, tests konyBlobId_photo. Only the key columns are projected, so each list
			// holds the key values of matching rows.
			if ((SyncState.Pending.getValue() & queryType) > 0) {
				KNYSelectPreparedStatement binaryPendingDownload = (KNYSelectPreparedStatement) binaryBuilder
						                                                                                .addWhereConditionAsAString(
								                                                                                "konyBlobId_" + columnName + " IS NULL")
						                                                                                .addProjectionColumns(objectMetadata.getKeyDefinition().getColumnNames())
						                                                                                .build();

				downloadResponseMap.put("pending",
				                        KSSyncDatabaseHelper.executeSelectStatement(binaryPendingDownload));
				logger.trace(TAG, "getBinaryStatus: status pending " + downloadResponseMap.get("pending"));
			}

			if ((queryType & SyncState.Success.getValue()) > 0) {
				KNYSelectPreparedStatement binarySuccessDownload = (KNYSelectPreparedStatement) binaryBuilder
						                                                                                .addWhereConditionAsAString(
								                                                                                "konyBlobId_" + columnName + " IS NOT NULL")
						                                                                                .addProjectionColumns(objectMetadata.getKeyDefinition().getColumnNames())
						                                                                                .build();

				downloadResponseMap.put("completed",
				                        KSSyncDatabaseHelper.executeSelectStatement(binarySuccessDownload));
				logger.trace(TAG, "getBinaryStatus: status success " + downloadResponseMap.get("completed"));
			}

			// The result has the shape {download: {pending: rows, completed: rows}}, with each
			// inner key present only if its bit was set; a queryType with neither bit yields an
			// empty inner map.
			HashMap<String, Object> resultMap = new HashMap<>();

			resultMap.put("download", downloadResponseMap);
			return resultMap;

		} catch (KNYDatabaseException databaseException) {
			// Database failures are rethrown as OfflineObjectsException, keeping the original
			// code, domain, message and exception.
			throw new OfflineObjectsException(databaseException.getErrorCode(),
			                                  databaseException.getDomain(),
			                                  databaseException.getMessage(),
			                                  databaseException);
		}
	}

	/**
	 * Persists the path of the downloaded file for the record identified by the primary keys
	 * in the download options.
	 */
	public void persistBinaryFilePathAfterDownload(String blobId, String filePath, String fieldName, Map<String, Object> externalDownloadOptions,
	                                               ObjectMetadata objectMetadata) throws OfflineObjectsException {
		SyncLogger logger = SyncLogger.getInstance();

		logger.trace(TAG, "persistBinaryFilePathAfterDownload: start");

		BinaryColumnHandler binaryColumnHandler = new BinaryColumnHandler();
		Map<String, Object> primaryKeys = (Map<String, Object>) externalDownloadOptions.get("primaryKeys");

		// The record is located by the primaryKeys map from the same options that built the
		// download request, so the stored path lands on the record that was fetched.
		binaryColumnHandler.performDatabaseUpdatesAfterDownloadOperation(filePath, fieldName, objectMetadata, primaryKeys);

		SyncLogger.getInstance().trace(TAG, "persistBinaryFilePathAfterDownload: end");
	}

	private Map<String, String> buildQueryParams(ObjectMetadata objectMetadata, String fieldName, Map<String, Object> docidMap) {

		// LinkedHashMap keeps parameter order: primary keys in the iteration order of docidMap,
		// then fieldname and type. Because those two are put last, they replace any primary key
		// with the same name.
		Map<String, String> queryParams = new LinkedHashMap<>();

		for (Map.Entry<String, Object> pk : docidMap.entrySet()) {
			Object pkValue = pk.getValue();

			// Whole-number doubles are sent without the trailing ".0"
			if (pkValue instanceof Double) {
				String value = pkValue.toString();
				if (value.endsWith(".0")) {
					value = value.substring(0, value.length() - 2);
					pkValue = (Object) value;
				}
			}

			queryParams.put(pk.getKey(), pkValue.toString());
		}

		queryParams.put("fieldname", fieldName);
		queryParams.put("type", "bytes");

		return queryParams;
	}

	/**
	 * Returns the path of the file stored on the device for the given binary column and primary keys,
	 * or null if it cannot be read.
	 */
	private String getFilePathOnDevice(Map<String, Object> docIds, String fieldName, ObjectMetadata objectMetadata) throws OfflineObjectsException {
		SyncLogger logger = SyncLogger.getInstance();
		logger.trace(TAG, "getFilePathOnDeviceIfBinaryAvailable: start");

		BinaryColumnHandler binaryColumnHandler = new BinaryColumnHandler();

		try {
			// check if file is available on device
			String offlinePathOfFile = binaryColumnHandler.getFilePathForBinaryColumnWithPk(objectMetadata.getTableName(),
			                                                                                fieldName, docIds,
			                                                                                objectMetadata);

			return offlinePathOfFile;

		} catch (KNYDatabaseException e) {
			logger.error(TAG,
			             "getFilePathOnDeviceIfBinaryAvailable: " + " failed to get binary file path from the device for primary keys : " + docIds +
			             "on column : " + fieldName + e.getMessage());
		}

		// A database error is logged and yields null, the same as having no stored file, so
		// getBinary then downloads from the server.
		return null;
	}

	/**
	 * When this is true, getBinary ignores the stored file and starts a download from the server.
	 */
	private boolean isForceDownload(Map<String, Object> externalDownloadOptions) {
		return SyncUtils.parseBooleanValue(externalDownloadOptions.get("forceDownload"));
	}

	/**
	 * Provides the binary file for the given column and primary keys. The file on the device is
	 * reused unless a forced download is requested; otherwise it is downloaded from the server.
	 */
	public void getBinary(final Map<String, Object> externalDownloadOptions, final IBinaryDownloadCallbacks callback,
	                      final ObjectMetadata objectMetadata)
			throws OfflineObjectsException {

		final SyncLogger logger = SyncLogger.getInstance();

		logger.trace(TAG, "getBinary: start");

		// Guarded against null options because it is computed before OptionsValidator runs. The
		// callbacks and the reuse log line include it.
		final String downloadDescription =
				"Download Binary on: " + objectMetadata.getTableName() +
				" for columnName: " + (externalDownloadOptions == null ? "null" : externalDownloadOptions.get("columnName")) +
				" with primary keys: " + (externalDownloadOptions == null
				? "null"
				: String.valueOf(externalDownloadOptions.get("primaryKeys")));

		// Validating the download options
		OptionsValidator.validateBinaryDownloadOptions(externalDownloadOptions, objectMetadata);

		// Get file id map
		HashMap<String, Object> downloadFileIdMap = buildFileIdMap(externalDownloadOptions);

		// build download parameter map from external download parameter map
		HashMap<String, Object> downloadParamsMap = getDownloadConfig(externalDownloadOptions, objectMetadata);

		// The stored path is looked up before any download. This lets a non-forced call skip the
		// network, and lets the completion callback delete the old file once the new path is
		// saved.
		String existingFilePath = getFilePathOnDevice(
				(Map<String, Object>) externalDownloadOptions.get("primaryKeys"),
				String.valueOf(externalDownloadOptions.get("columnName")),
		    objectMetadata);

		// Wraps the caller's callback for the online task. Stream and chunk progress events are
		// swallowed and never reach the caller; start, completion and failure are forwarded with
		// logging.
		final IBinaryDownloadCallbacks internalCallback = new IBinaryDownloadCallbacks() {
			public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context) {}

			@Override public void onChunkDownloadCompleted(String blobId, int chunkNumber, int maximumChunksToDownload, HashMap<String, Object> context) {}

			@Override public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
				SyncLogger.getInstance().debug(TAG,
				                              "onlineBinaryDownloadCallback: " + downloadDescription + " : Completed. blobId: " + blobId + ", filePath: " +
				                              filePath);

				// Order matters: the new path is saved first, the old file is deleted only after
				// that succeeds, and only then is the caller told of completion. If saving fails,
				// the old file stays and the caller gets onDownloadFailure with code 2563 instead.
				try {
					//Create Blob Reference
					BinaryDownloader.this.persistBinaryFilePathAfterDownload(blobId, filePath,
					                                                         externalDownloadOptions.get("columnName").toString(),
					                                                         externalDownloadOptions, objectMetadata);

					// delete the existing file
					if(existingFilePath != null) {
						FileHandler fileHandler = new FileHandler(existingFilePath);
						// A failed delete is only logged as a warning; the download still reports
						// success.
						try {
							fileHandler.deleteFile();
						} catch (IOException e1) {
							SyncLogger.getInstance().warning(TAG,
							             "Trying to delete old file associated with the record. Could not delete file in :" + existingFilePath +
							             " with exception: " + e1.getMessage());
						}
					}

					callback.onFileDownloadCompleted(blobId, filePath, context);

				} catch (OfflineObjectsException exception) {
					SyncLogger.getInstance().error(TAG, "onlineBinaryDownloadCallback: " + downloadDescription + " : Failed. blobId: " + blobId + ", " +
					                                                                   "filePath: " + filePath + " Failed to persist blob " +
					                                                                   "reference " + "in corresponding tables with " +
					                                                                   exception.toString());
					callback.onDownloadFailure(
							blobId,
							new BinaryDataException(2563,
							                        "OfflineObjectsError", exception, blobId),
							context);
				}

			}

			@Override public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
				SyncLogger.getInstance().
						debug(TAG, "onlineBinaryDownloadCallback: " + downloadDescription + " : Started , File Blob id: " + blobId);
				callback.onFileDownloadStarted(blobId, context);
			}

			@Override public void onDownloadFailure(String blobId, BinaryDataException error, HashMap<String, Object> context) {
				SyncLogger.getInstance()
				             .error(TAG, "onlineBinaryDownloadCallback: " + downloadDescription + " failed with error: " + error.getMessage());

				// Manager failures are rewrapped with code 2564, which separates them from save
				// failures (2563); the original error is passed along inside the new exception.
				callback.onDownloadFailure(blobId,
				                           new BinaryDataException(2564,
				                                                   "OfflineObjectsError",
				                                                   error, blobId),
				                           context);

			}
		};

		OnlineBinaryDownloadManager onlineBinaryDownloadManager = OnlineBinaryDownloadManager.getInstance();
		// The shared manager instance receives the context held by ContextManager before any task
		// is started.
		onlineBinaryDownloadManager.setContext(ContextManager.getInstance().getContext());

		// Reuse path: with forceDownload false and a stored file, started and completed are called
		// at once on this thread, with the stored path and the file-id map as context, and no task
		// is created. blobId is the fileId, or the text null when the options have no fileId.
		if(isForceDownload(externalDownloadOptions) == false) {
			if (existingFilePath != null) {
				final String blobId = String.valueOf(downloadFileIdMap.get("fileId"));
				logger.info(TAG,
				            downloadDescription +
				            " : File is available on the device. Did not downloaded from server blobId: " + blobId + ", filePath: " +
				            existingFilePath);
				callback.onFileDownloadStarted(blobId, downloadFileIdMap);
				callback.onFileDownloadCompleted(blobId, existingFilePath, downloadFileIdMap);
				return;
			} else {
				logger.info(TAG, "getBinary: file is not available on device. Downloading it");
			}
		}

		// Otherwise a task keyed by the file-id map is started, and it reports through
		// internalCallback, which saves the result before notifying the caller.
		onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(downloadFileIdMap,
		                                                             false,
		                                                             downloadParamsMap,
		                                                             internalCallback,
		                                                             null);
	}
}
