package sync.kony.com.syncv2library.Android.Managers;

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

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Database.BinaryDownloadDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class BinaryManager {
	
	//region Private Fields
	private static final String TAG = BinaryManager.class.getName();
	//endregion
	
	public void getBinary(final Map<String, Object> options, final IBinaryDownloadCallbacks binaryDownloadCallback, ObjectMetadata objectMetadata) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace( TAG, "getBinary: start");
		String logMessage = "Download Binary on: " + objectMetadata.getFullyQualifiedName() + " for columnName: " + options.get("columnName") + " with primary keys: " + String.valueOf(options.get("primaryKeys"));
		//Validate the given options.
		OptionsHelper.validateBinaryDownloadOptions(options, objectMetadata);

		//Get file params map from options
		final HashMap<String, Object> fileParams = this.getFileParamsFromBinaryDownloadOptions(options);

		//Now, we are ready to download the file.
		//Let us create "config" options for OnlineBinaryDownloadManager.
		final HashMap<String, Object> downloadConfig = this.getDownloadConfigFromBinaryDownloadOptions(options, objectMetadata);

		//Before we go ahead with download, check whether the corresponding binary is already available on
		//device or not.
		Map<String, Object> primaryColumnsWithValues = (Map<String, Object>)options.get("primaryKeys");
		String column = String.valueOf(options.get("columnName"));
		// Looked up before the download starts, so this is the path that was current at request
		// time; it decides both whether to skip the download and which file to delete after a
		// forced one.
		final String existingFilePath = this.getFilePathOnDeviceIfBinaryAvailable(primaryColumnsWithValues, column, objectMetadata);
		//OK, we are ready to call BinaryDownloadManager.
		final String logMessageCopy = logMessage;
		// Only start, completion and failure are forwarded; per-chunk and stream events are
		// ignored, so callers get no progress updates.
		IBinaryDownloadCallbacks onlineBinaryDownloadCallback = new IBinaryDownloadCallbacks() {
			@Override
			public void onStreamDownloadCompleted(String blobID, Chunk chunkData, HashMap<String, Object> context) {
				
			}
			
			@Override
			public void onChunkDownloadCompleted(String blobID, int totalBytesDownloaded, int totalFileSize, HashMap<String, Object> context) {
				
			}
			
			@Override
			public void onFileDownloadStarted(String blobID, HashMap<String, Object> context) {
				SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessageCopy + " : Started , File Blob id: " + blobID);
				binaryDownloadCallback.onFileDownloadStarted(blobID, context);
			}
			
			@Override
			public void onFileDownloadCompleted(String blobID, String filePath, HashMap<String, Object> context) {
				SyncLogger.getSharedInstance().logDebug(TAG, "onlineBinaryDownloadCallback: " + logMessageCopy + " : Completed. blobId: " + blobID + ", filePath: " + filePath);
				//Before we notify the user that download of file is complete, we need to update
				//corresponding object files table and column under the options, to record that
				//the file for that column is now available on device.
				try {
					// The database is updated before the caller is told the download completed; if
					// that update throws, the caller receives onDownloadFailure with code 2563
					// instead, and the old file is kept.
					BinaryManager.this.persistBinaryFilePathAfterDownload(blobID, filePath, options.get("columnName").toString(), options, objectMetadata);
					
					// The old file is removed only after the new path is persisted, so a failure
					// to persist leaves the record still pointing at a file that exists.
					if (existingFilePath != null) {
						//If already exist an old file corresponding to this file, delete it
						FileHandler fileHandler = new FileHandler(existingFilePath);
						
						try {
							fileHandler.deleteFile();
						} catch (IOException e) {
							//If we could not delete old file, just log a warning.
							SyncLogger.getSharedInstance().logWarning(TAG, "Trying to delete old file associated with the record. Could not delete file in :" + existingFilePath + " with exception: " + e.getMessage());
						}
					}
					//Finally, notify caller about the successful download
					binaryDownloadCallback.onFileDownloadCompleted(blobID, filePath, context);
					
				} catch (OfflineObjectsException e) {
					SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessageCopy + " : Failed. blobId: " + blobID + ", filePath: " + filePath + " Failed to persist blob reference in corresponding tables with " + e.toString());
					// Code 2563 marks a successful transfer whose result could not be recorded;
					// 2564 below marks a transfer that failed in the download library.
					binaryDownloadCallback.onDownloadFailure(blobID, new BinaryDataException(2563, "OfflineObjectsError", e, blobID), context);
					
				}
			}
			
			@Override
			public void onDownloadFailure(String blobID, BinaryDataException exception, HashMap<String, Object> context) {
				// The library exception is kept as the cause of the wrapped error, so its details
				// remain reachable by the caller.
				SyncLogger.getSharedInstance().logError(TAG, "onlineBinaryDownloadCallback: " + logMessageCopy + " failed with error: " + exception.getMessage());
				//Wrap the error as an OfflineObjectsError before notifying the caller.
				binaryDownloadCallback.onDownloadFailure(blobID, new BinaryDataException(2564, "OfflineObjectsError", exception, blobID), context);
			}
		};
		//We are ready. Let us create OnlineBinaryDownloadManager
		OnlineBinaryDownloadManager onlineBinaryDownloadManager = OnlineBinaryDownloadManager.getInstance();
		//Attach the application context to it
		onlineBinaryDownloadManager.setContext(KSApplicationObject.getInstance().getApplicationContext());
		
		// Downloads started here are never resumable; an interrupted transfer starts again from
		// the beginning on the next call.
		final boolean isResumable = false;
		// forceDownload bypasses the on-device check entirely; the existing file, if any, is still
		// deleted once the new one is persisted.
		if (this.isForceDownloadEnabled(options)) {
			//This means, we should not check for file availability on device. Simply download it
			onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, isResumable, downloadConfig, onlineBinaryDownloadCallback, null);
		} else {
			//This means, we are free to check for file availability on device, and download only if
			//necessary
			if (existingFilePath == null) {
				//Means, file is not available on device. Download it
				SyncLogger.getSharedInstance().logInfo(TAG, "getBinary: file is not available on device. Downloading it");
				onlineBinaryDownloadManager.createAndStartOnlineDownloadTask(fileParams, isResumable, downloadConfig, onlineBinaryDownloadCallback, null);
			} else {
				//means, file is available on device. No need to download it. Just send onFileDownloadStarted
				//and onFileDownloadCompleted callbacks to caller.
				String blobId = String.valueOf(fileParams.get("fileId"));
				// No download task is created here, so the library callbacks never run; the
				// caller's callbacks are invoked directly with fileParams as context, and the
				// database is not updated again.
				SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : File is available on the device. Did not downloaded from server blobId: " + blobId + ", filePath: " + existingFilePath);
				binaryDownloadCallback.onFileDownloadStarted(blobId, fileParams);
				// Started and completed are both sent synchronously on the calling thread, in this
				// order, to match the sequence a real download reports.
				binaryDownloadCallback.onFileDownloadCompleted(blobId, existingFilePath, fileParams);
			}
		}
		
	}
	
	//To check if file is already available on device.
	private String getFilePathOnDeviceIfBinaryAvailable(Map<String, Object> primaryColumnsWithValues, String column, ObjectMetadata objectMetadata) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace( TAG, "getFilePathOnDeviceIfBinaryAvailable: start");
		BinaryDownloadDatabaseHelper binaryUtils = new BinaryDownloadDatabaseHelper();
		String filePath = null;
		try {
			filePath = binaryUtils.getFilePathForBinaryColumnWithPk(objectMetadata.getFullyQualifiedName(), column, primaryColumnsWithValues, objectMetadata);

		} catch (KNYDatabaseException e) {
			// A database error is logged and swallowed, so the result is null and the binary is
			// treated as not on device, which leads to a fresh download.
			SyncLogger.getSharedInstance().logError(TAG, "getFilePathOnDeviceIfBinaryAvailable:  failed to get binary file path from the device for " +
					"primary keys : " + primaryColumnsWithValues +
					"on column : " + column + e.getMessage());
		}
		// Null means no file path is recorded for this record and column.
		return filePath;
	}
	
	
	//region Private Methods
	//To extract file params from binary download options
	private HashMap<String, Object> getFileParamsFromBinaryDownloadOptions(Map<String, Object> binaryDownloadOptions) {
		HashMap<String, Object> fileParams = new HashMap<>();
		
		// fileId is optional; without it fileParams is empty and the skip branch reports the blob
		// id as the string "null".
		if (binaryDownloadOptions.get("fileId") != null) {
			fileParams.put("fileId", binaryDownloadOptions.get("fileId").toString());
		}
		
		return fileParams;
		
	}
	
	//To build download config params into format acceptable by OnlineBinaryDownloadManager
	private HashMap<String, Object> getDownloadConfigFromBinaryDownloadOptions(Map<String, Object> binaryDownloadOptions, ObjectMetadata objectMetadata) {
		SyncLogger.getSharedInstance().logTrace( TAG, "getDownloadConfigFromBinaryDownloadOptions: start");
		HashMap<String, Object> downloadConfig = new HashMap<>();
		
		// The current auth token is read once per request and stored in the config, so it is not
		// refreshed during a long download.
		downloadConfig.put("X-Kony-Authorization", SyncMFUtils.getToken());
		
		if (binaryDownloadOptions.containsKey("ChunkSize")) {
			downloadConfig.put("ChunkSize", binaryDownloadOptions.get("ChunkSize"));
		}
		
		//Add url and query params
		downloadConfig.put("URL", this.buildDownloadURL(objectMetadata, binaryDownloadOptions.get("columnName").toString(), (Map<String, Object>)binaryDownloadOptions.get("primaryKeys")));
		downloadConfig.put("queryParams", this.buildDownloadQueryParams(objectMetadata, binaryDownloadOptions.get("columnName").toString(), (Map<String, Object>)binaryDownloadOptions.get("primaryKeys")));
		
		return downloadConfig;
	}
	
	//To build download URL
	private String buildDownloadURL(ObjectMetadata objectMetadata, String binaryColumnName, Map<String, Object> primaryKeys) {
		SyncLogger.getSharedInstance().logTrace( TAG, "buildDownloadURL: start");
		//First get Object services URL from Object model.
		String objectServiceEndPointUrl;
		// Assumes the object service is present in the setup context with a "url" entry; a missing
		// service gives a NullPointerException here rather than an OfflineObjectsException.
		objectServiceEndPointUrl = (String)((Map<String, Object>)SetupManager.getSharedInstance().getObjectServicesListContext().get(objectMetadata.getObjectServiceName())).get("url");
		//Now, frame URL
		StringBuilder urlBuilder = new StringBuilder(objectServiceEndPointUrl);
		// The record is identified by the query parameters, not the path: the URL is <service
		// url>/binary/<object name>.
		urlBuilder.append("/binary/");
		urlBuilder.append(objectMetadata.getName());
		SyncLogger.getSharedInstance().logTrace( TAG, "buildDownloadURL: end");
		//We are done. Return the just framed URL.
		return urlBuilder.toString();
	}
	
	//To build binary download query params
	private Map<String, String> buildDownloadQueryParams(ObjectMetadata objectMetadata, String binaryColumnName, Map<String, Object> primaryKeys) {
		// A LinkedHashMap keeps the primary keys in the order of the given map, followed by
		// fieldname and type.
		LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
		//Add primary keys first
		for (Map.Entry<String, Object> pkPair : primaryKeys.entrySet()) {
			Object value = pkPair.getValue();
			
			if (value instanceof Double) {
				String valueAsString = value.toString();
				
				// A Double key with a whole value prints with a trailing ".0", e.g. 42.0 becomes
				// "42", so the server receives the key as written in the record; 42.5 is sent
				// unchanged.
				if (valueAsString.endsWith(".0")) {
					value = valueAsString.substring(0, valueAsString.length() - 2);
				}
			}
			
			// A null key value throws a NullPointerException here.
			queryParams.put(pkPair.getKey(), value.toString());
		}
		
		queryParams.put("fieldname", binaryColumnName);
		queryParams.put("type", "bytes");
		
		return queryParams;
	}
	
	private boolean isForceDownloadEnabled(Map<String, Object> binaryDownloadOptions) {
		return CommonUtils.convertObjectToBoolean(binaryDownloadOptions.get("forceDownload"));
	}
	
	public void persistBinaryFilePathAfterDownload(String fileName, String filePath, String columnName, Map<String, Object> options, ObjectMetadata objectMetadata) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace( TAG, "persistBinaryFilePathAfterDownload: start");
		BinaryDownloadDatabaseHelper binaryDatabaseHelper = new BinaryDownloadDatabaseHelper();
		binaryDatabaseHelper.performDatabaseUpdatesAfterDownloadOperation(filePath, columnName, objectMetadata, (Map<String, Object>) options.get("primaryKeys"));
		SyncLogger.getSharedInstance().logTrace( TAG, "persistBinaryFilePathAfterDownload: end");
	}

	
	
	//endregion
	
	public HashMap<String, Object> getBinaryStatus(Map<String, Object> options, ObjectMetadata objectMetaData) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace( TAG, "getBinaryStatus: start" );
		OptionsHelper.validateOptionsForGetBinaryStatus(options, objectMetaData);
		//Options are validated at this point
		Map<String, Object> downloadStatusQueryOptions = (Map<String, Object>)options.get("download");
		//Get column name
		String binaryColumnName = String.valueOf(downloadStatusQueryOptions.get("columnName"));
		//Now get query mode
		int queryStatus = ((Double)downloadStatusQueryOptions.get("queryType")).intValue();
		SyncLogger.getSharedInstance().logTrace( TAG, "getBinaryStatus: options are validated" );
		//Now let us frame the query
		HashMap<String, Object> queryResults = new HashMap<>(4);
		try {
			KNYBasePreparedStatementBuilder selectBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(objectMetaData.getFullyQualifiedName(), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
			selectBuilder.setSkipValidation();
			//PENDING case
			if ((BinaryStatus.Pending.getQueryStatus() & queryStatus) > 0) {
				// A record counts as pending while its konyBlobId_<column> is NULL; only the
				// primary key columns are returned, so the caller gets identifiers, not rows.
				KNYSelectPreparedStatement selctPreparedStatement = (KNYSelectPreparedStatement) selectBuilder.addWhereConditionAsAString("konyBlobId_" + binaryColumnName + " IS NULL").addProjectionColumns(objectMetaData.getPrimaryKey().getPrimaryKeyNamesList()).build();
				queryResults.put("pending", KSSyncDatabaseHelper.executeSelectPreparedStatement(selctPreparedStatement));
				SyncLogger.getSharedInstance().logTrace( TAG, "getBinaryStatus: status pending "+queryResults.get("pending") );
			}

			//COMPLETED case
			if ((BinaryStatus.Success.getQueryStatus() & queryStatus) > 0) {
				// This reuses the builder from the pending branch, so when both bits are set this
				// statement is built from the same builder after the pending condition and
				// projection were already added to it.
				KNYSelectPreparedStatement selctPreparedStatement = (KNYSelectPreparedStatement) selectBuilder.addWhereConditionAsAString("konyBlobId_" + binaryColumnName + " IS NOT NULL").addProjectionColumns(objectMetaData.getPrimaryKey().getPrimaryKeyNamesList()).build();

				queryResults.put("completed",KSSyncDatabaseHelper.executeSelectPreparedStatement(selctPreparedStatement));
				SyncLogger.getSharedInstance().logTrace( TAG, "getBinaryStatus: status success "+queryResults.get("completed") );
			}

			HashMap<String, Object> binaryStatusResults = new HashMap<>();
			binaryStatusResults.put("download", queryResults);
			return binaryStatusResults;
		} catch (KNYDatabaseException knyDatabaseException) {
			// Database errors keep their code, domain and message when rethrown as
			// OfflineObjectsException.
			throw new OfflineObjectsException(knyDatabaseException.getErrorCode(), knyDatabaseException.getDomain(), knyDatabaseException.getMessage(), knyDatabaseException);
		}
	}
}
