/*
 * Bridges script-side calls into the binary data managers. Each method takes the script's
 * arguments, calls the matching manager singleton and registers an anonymous handler. That handler
 * turns the result into a Hashtable and passes it as the sole argument to the script Function for
 * success or for error. Offline calls go through BinaryDataManager, whose context is set once at
 * class load. Online download and upload go through their own managers, which get the context on
 * every call. In the handlers built here, exceptions thrown by a script Function are logged and
 * swallowed, and a null Function just skips that notification.
 */
package com.wellato.binarydatamanager.ffi;

import android.content.Context;
import android.util.Base64;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.BinaryEventCallbacks;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

public class BinaryDataFFI {

	/**
	 * Read once when the class loads; every later call reuses this context.
	 */
	private static Context appContext = KonyMain.getAppContext();

	static {
		// Runs before any static method here, so BinaryDataManager already has a context before
		// the first offline call.
		BinaryDataManager.getInstance().setContext(appContext);
	}

	public static void createTask(final String blobId, final String tableName, final String binaryColName,
			Hashtable<String, String> primaryKeys, Hashtable<String, Object> otherParams,
			final Function successCallback, final Function errorCallback) {

		// A null primaryKeys or otherParams makes this copy throw NullPointerException before the
		// manager is called.
		HashMap<String, String> primaryKeyMap = new HashMap<String, String>(primaryKeys);
		
		HashMap<String, Object> otherParamMap = new HashMap<String, Object>(otherParams);

		BinaryLogger.logDebug(String.format("[BinaryDataFFI - createTask] Creating downloadTask for %s tablename %s with binaryColName %s with primary keys %s ", blobId, tableName, binaryColName, primaryKeyMap));

		BinaryDataManager.getInstance().createTask(blobId, tableName, binaryColName, primaryKeyMap, otherParamMap, new BinaryEventCallbacks() {

			// Success sends a table holding only BlobID, the id the manager reports. Failure sends
			// every entry of context.
			@Override
			public void onEvent(String innerBlobId, boolean success, HashMap<String, Object> context) {
				Object[] params = null;
				Exception e;
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				if (success) {
					BinaryLogger.logDebug("[BinaryDataFFI - createTask] Created task with blobID " + innerBlobId);
					errorTable.put("BlobID", innerBlobId);
					params = new Object[1];
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						// Returning here, even when the success callback threw, keeps a success
						// event from also reaching errorCallback.
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				// Hashtable.putAll throws NullPointerException if context is null or holds a null
				// key or value. That exception would leave this handler before errorCallback runs.
				errorTable.putAll(context);
				BinaryLogger.logError("[BinaryDataFFI - createTask] error in creating task " + context);
				params = new Object[1];
				params[0] = errorTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}
			}
		});
	}

	public static void startDownload(final String blobId, final Function successCallback, final Function errorCallback) {
		BinaryDataManager.getInstance().startDownload(blobId, new BinaryEventCallbacks() {

			// BlobID is put in before the branch, so both outcomes report it. On failure, a BlobID
			// key inside context overwrites it, because putAll runs afterwards.
			@Override
			public void onEvent(String blobId, boolean success, String filePath, final HashMap<String, Object> context) {
				BinaryLogger.logDebug("[BinaryDataFFI - startDownload] onDownloadComplete invoked for " + blobId);
				Object[] params = new Object[1];
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				errorTable.put("BlobID", blobId);
				Exception e;
				if (success) {
					BinaryLogger.logInfo("[BinaryDataFFI - startDownload] filePath saved is " + filePath);
					errorTable.put("FilePath", filePath);
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				// The failure table is BlobID plus whatever the manager put in context; FilePath
				// is added only on success.
				errorTable.putAll(context);
				params[0] = errorTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}
			}
		});
	}

	public static void pauseDownload(final String blobId, final Function successCallback, final Function errorCallback) {
		BinaryLogger.logTrace("[BinaryDataFFI - pauseDownload] Entered pauseDownload for blobId " + blobId);
		BinaryDataManager.getInstance().pauseDownload(blobId,

		new BinaryEventCallbacks() {

			// Both maps are logged. Success merges only outputContext and failure merges only
			// errorContext over the BlobID entry.
			@Override
			public void onEvent(String blobId, boolean success, HashMap<String, Object> outputContext,
					HashMap<String, Object> errorContext) {

				BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] onDownloadPaused invoked for " + blobId);
				BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] outputContext " + outputContext + " errorContext " + errorContext);
				Object[] outParams = new Object[1];
				Hashtable<String, Object> outputTable = new Hashtable<String, Object>();
				outputTable.put("BlobID", blobId);
				Exception e;
				if (success) {
					outputTable.putAll(outputContext);
					outParams[0] = outputTable;
					try {
						if (successCallback != null) {
							successCallback.execute(outParams);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				outputTable.putAll(errorContext);
				outParams[0] = outputTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(outParams);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}

			}
		});
	}

	public static void resumeDownload(final String blobId, final Function successCallback, final Function errorCallback) {

		// Results go through the same table shapes as startDownload: BlobID plus FilePath on
		// success, and BlobID plus context on failure.
		BinaryDataManager.getInstance().resumeDownload(blobId,

		new BinaryEventCallbacks() {

			@Override
			public void onEvent(String blobId, boolean success, String filePath, HashMap<String, Object> context) {
				BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] onDownloadComplete invoked for " + blobId);
				Object[] params = new Object[1];
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				errorTable.put("BlobID", blobId);
				// Logged for both outcomes, but filePath goes into the table only on success.
				BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] filePath saved is " + filePath);
				Exception e;
				if (success) {
					errorTable.put("FilePath", filePath);
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				errorTable.putAll(context);
				params[0] = errorTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}

			}
		});
	}

	public static void cancelDownload(final String blobId, final Function successCallback, final Function errorCallback) {

		// Cancelling maps to stopDownload. The result arrives through onFailure rather than
		// onEvent, yet it still carries a success flag and is split into the two callbacks like
		// the other results.
		BinaryDataManager.getInstance().stopDownload(blobId,

		new BinaryEventCallbacks() {

			@Override
			public void onFailure(String blobId, boolean success, HashMap<String, Object> context) {
				BinaryLogger.logDebug("[BinaryDataFFI - cancelDownload] onDownloadComplete invoked for " + blobId);
				Object[] params = new Object[1];
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				errorTable.put("BlobID", blobId);
				Exception e;
				if (success) {
					// A successful cancel reports BlobID alone.
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				errorTable.putAll(context);
				params[0] = errorTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}

			}
		});
	}

	public static void deleteBinaryObject(String blobId, String tableName, String binaryColName,
			Hashtable<String, String> primaryKeys, Hashtable<String, Object> otherParams,
			final Function successCallback, final Function errorCallback) {

		HashMap<String, String> primaryKeyMap = new HashMap<String, String>(primaryKeys);
		
		HashMap<String, Object> otherParamMap = new HashMap<String, Object>(otherParams);
		
		BinaryLogger.logDebug(String.format("[BinaryDataFFI - deleteBinaryObject] delete binary for %s tablename %s with binaryColName %s with primary keys %s ", blobId, tableName, binaryColName, primaryKeyMap));

		// No BlobID is added to this result, so the script sees only what outputContext or
		// errorContext supplies.
		BinaryDataManager.getInstance().deleteBinaryObject(blobId, tableName, binaryColName, primaryKeyMap, otherParamMap, new BinaryEventCallbacks() {

			@Override
			public void onEvent(boolean success, HashMap<String, Object> outputContext, HashMap<String, Object> errorContext) {
				Object[] params = new Object[1];
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				BinaryLogger.logInfo("[BinaryDataFFI deleteBinaryObject] onBinaryDeleteComplete with output " + outputContext + " and error " + errorContext);
				Exception e;
				if (success) {
					errorTable.putAll(outputContext);
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				errorTable.putAll(errorContext);
				params[0] = errorTable;
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}
			}
		});
	}

	public static void getBinaryDataFilePath(String blobId, String tableName, String binaryColName,
			Hashtable<String, String> primaryKeys, final Function successCallback, final Function errorCallback) {

		HashMap<String, String> primaryKeyMap = new HashMap<String, String>(primaryKeys);

		BinaryLogger.logInfo(String.format("[BinaryDataFFI - getBinaryDataFilePath] getBinaryDataFilePath for %s tablename %s with binaryColName %s with primary keys %s ", blobId, tableName, binaryColName, primaryKeyMap));

		BinaryDataManager.getInstance().getBinaryDataFilePath(blobId, tableName, binaryColName, primaryKeyMap, new BinaryEventCallbacks() {

			@Override
			public void onEvent(boolean success, String outputFilePath, final HashMap<String, Object> context) {
				Object[] params = new Object[1];
				Hashtable<String, Object> errorTable = new Hashtable<String, Object>();
				Exception e;
				if (success) {
					// The success table holds FilePath alone. Hashtable.put throws
					// NullPointerException if outputFilePath is null.
					errorTable.put("FilePath", outputFilePath);
					params[0] = errorTable;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
						return;
					} catch (Exception e2) {
						e = e2;
						BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking successCallback " + e);
						e.printStackTrace();
						return;
					}
				}
				// Failure passes a copy of context with no BlobID or FilePath added.
				params[0] = new Hashtable<String, Object>(context);
				try {
					if (errorCallback != null) {
						errorCallback.execute(params);
					}
				} catch (Exception e3) {
					e = e3;
					BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking errorCallback " + e);
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void clearBinaryDataManagerState() {
		BinaryLogger.logInfo("[BinaryDataFFI - clearBinaryDataManagerState] Clearning BinaryDataManager state. ");
		// Only the offline manager is cleared; the online download and upload managers are not
		// touched here.
		BinaryDataManager.getInstance().clearBinaryDataManagerState();
	}
	
	//Binary Online methods
	public static void getBinaryData(Hashtable<String, String> customAttrMap, boolean isStreamedOutput, Hashtable<String, Object> otherParams, final Function startedCallback, final Function chunkDownloadCallback, final Function completedCallback, final Function failureCallback, Hashtable<String, Object> userParams) {
		// Validation sits inside the try, so a rejected callback set is reported through
		// failureCallback with code 6002 instead of being thrown. The same holds for any exception
		// raised while copying arguments or starting the task.
		try {
			
			BinaryFfiCallbacks.validateDownloadCallbacks(otherParams, isStreamedOutput, chunkDownloadCallback, completedCallback);
			
			HashMap<String, Object> customAttributes = new HashMap<String, Object>(customAttrMap);
			
			HashMap<String, Object> otherParamMap = new HashMap<String, Object>(otherParams);
			
			HashMap<String, Object> userParamMap = new HashMap<String, Object>(userParams);
			
			// If endpointUrl is not a String, the cast throws ClassCastException, which also lands
			// in the catch below. When the value is present it is copied under URL, and
			// endpointUrl stays in the map as well.
			String configuredUrl = (String) otherParams.get("endpointUrl");
			
			if (configuredUrl != null) {
				otherParamMap.put("URL", configuredUrl);
			}
			
			// Set on each call because the static initializer only gives the context to
			// BinaryDataManager.
			OnlineBinaryDownloadManager.getInstance().setContext(appContext);
			
			OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(customAttributes, isStreamedOutput, otherParamMap, new IBinaryDownloadCallbacks() {
				
				// Streamed mode sends the chunk's bytes as Base64 text under ChunkData; the
				// DEFAULT flags insert line breaks. They go through the same chunkDownloadCallback
				// that receives progress events.
				@Override
				public void onStreamDownloadCompleted(String blobId, Chunk chunk,
						HashMap<String, Object> context) {
					
					if (chunkDownloadCallback != null) {
						Hashtable<String, Object> callback = new Hashtable<String, Object>();
						BinaryLogger.logDebug("[BinaryDataFFI - onStreamDownloadCompleted] Got a chunk for download with blobID " + blobId);
						
						callback.put("BlobID", blobId);
						callback.put("ChunkData", Base64.encodeToString(chunk.getBuffer(), Base64.DEFAULT));
						callback.put("Context", context);
						
						Object[] params = new Object[] {callback};
						
						try {
							chunkDownloadCallback.execute(params);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onStreamDownloadCompleted] Error in invoking callback " + e);
							e.printStackTrace();
						}
					}  else {
						BinaryLogger.logWarning("[BinaryFFI - onStreamDownloadCompleted] Callback not defined !");
					}
				}
				
				// Started events carry only BlobID and Context.
				@Override
				public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
					if (startedCallback != null) {
						Hashtable<String, Object> callback = new Hashtable<String, Object>();
						BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadStartedCallback] Started download for blobID " + blobId);
						
						callback.put("BlobID", blobId);
						callback.put("Context", context);
						
						Object[] params = new Object[] {callback};
						
						try {
							startedCallback.execute(params);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadStartedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
					} else {
						BinaryLogger.logWarning("[BinaryFFI - onFileDownloadStartedCallback] Callback not defined !");
					}

				}
				
				// Progress mode sends byte counts instead of data, for example
				// TotalBytesDownloaded 4096 with TotalFileSize 10240. The script tells this apart
				// from a streamed chunk by which keys are present.
				@Override
				public void onChunkDownloadCompleted(String blobId, int totalBytesDownloaded, int totalFileSize,
						HashMap<String, Object> context) {
					
					if (chunkDownloadCallback != null) {
						Hashtable<String, Object> callback = new Hashtable<String, Object>();
						BinaryLogger.logDebug("[BinaryDataFFI - onChunkDownloadCompletedCallback] Got a chunk for download with blobID " + blobId);
						
						callback.put("BlobID", blobId);
						callback.put("TotalBytesDownloaded", totalBytesDownloaded);
						callback.put("TotalFileSize", totalFileSize);
						callback.put("Context", context);
						
						Object[] params = new Object[] {callback};
						
						try {
							chunkDownloadCallback.execute(params);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onChunkDownloadCompletedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
					} else {
						BinaryLogger.logWarning("[BinaryFFI - onChunkDownloadCompletedCallback] Callback not defined !");
					}
				}
				
				@Override
				public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
					
					if (completedCallback != null) {
						Hashtable<String, Object> callback = new Hashtable<String, Object>();
						BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadCompletedCallback] Completed file download with blobID " + blobId);
						
						callback.put("BlobID", blobId);
						// Left out when null because Hashtable rejects null values; the table then
						// carries only BlobID and Context.
						if (filePath != null) {
							callback.put("FilePath", filePath);
						}
						callback.put("Context", context);
						
						Object[] params = new Object[] {callback};
						
						try {
							completedCallback.execute(params);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadCompletedCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
					} else {
						BinaryLogger.logWarning("[BinaryFFI - onFileDownloadCompletedCallback] Callback not defined !");
					}
				}
				
				@Override
				public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context) {
					
					if (failureCallback != null) {
						Hashtable<String, Object> callback = new Hashtable<String, Object>();
						BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobId );
						
						callback.put("BlobID", blobId);
						// buildErrorTable converts the exception, and the catch block below uses
						// the same helper, so both failure paths build Error the same way.
						callback.put("Error", BinaryFfiCallbacks.buildErrorTable(exception));
						callback.put("Context", context);
						
						Object[] params = new Object[] {callback};
						
						try {
							failureCallback.execute(params);
						} catch (Exception e) {
							BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + e);
							e.printStackTrace();
						}
					} else {
						BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
					}
				}
			}, userParamMap);
		}catch(Exception e) {
			if (failureCallback != null) {
				Hashtable<String, Object> callback = new Hashtable<String, Object>();
				// Here no manager-supplied id exists, so the fileId attribute is used. It stays
				// null when absent and is stored only when non-null, because Hashtable rejects
				// null values.
				String blobId = null;
				if (customAttrMap.containsKey("fileId")) {
					blobId = customAttrMap.get("fileId");
				}
				BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobId );
				
				if (blobId != null) {
					callback.put("BlobID", blobId);
				}
				// Wraps the caught exception with code 6002 and its message. Context here is the
				// caller's customAttrMap, not a manager context.
				callback.put("Error", BinaryFfiCallbacks.buildErrorTable(new BinaryDataException(6002, e.getMessage(), e, blobId)));
				callback.put("Context", customAttrMap);
				
				Object[] params = new Object[] {callback};
				
				try {
					failureCallback.execute(params);
				} catch (Exception ex) {
					BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + ex);
					ex.printStackTrace();
				}
			}else {
				BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
			}
		}
	}

	/**
	 * Nothing here is wrapped in try/catch, so a null argument or malformed Base64 throws to the
	 * caller instead of reaching failureCallback. The return value is whatever the upload manager
	 * returns.
	 */
	public static String uploadBinaryData(Hashtable<String, Object> params, final Function startedCallback, final Function chunkUploadCallback, final Function completedCallback, final Function failureCallback, Hashtable<String, Object> userParams) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>(params);
		
		HashMap<String, Object> userParamMap = new HashMap<String, Object>(userParams);
		
		// A String rawBytes is read as Base64 and decoded to a byte array before the manager sees
		// it. Any other type is passed on unchanged.
		if (paramMap.containsKey("rawBytes")) {
			Object rawBytes = paramMap.get("rawBytes");
			if (rawBytes instanceof String) {
				paramMap.put("rawBytes", Base64.decode((String) rawBytes, Base64.DEFAULT));
			}
		}
		
		OnlineBinaryUploadManager.getInstance().setContext(appContext);
		
		return OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(paramMap, new IBinaryUploadCallbacks() {
			
			
			// Each upload event is forwarded to a BinaryFfiCallbacks helper together with its
			// script Function. Unlike the download handlers above, no tables are built inline
			// here.
			@Override
			public void onByteChunkUploadCompleted(String blobId, String callbackParams, HashMap<String, Object> context) {
				BinaryFfiCallbacks.invokeChunkUploadCompletedCallback(chunkUploadCallback, blobId, callbackParams, context);
			}
			
			@Override
			public void onBytesUploadStarted(String blobId, HashMap<String, Object> context) {
				BinaryFfiCallbacks.invokeUploadStartedCallback(startedCallback, blobId, context);
			}
			
			@Override
			public void onUploadFailure(String blobId, BinaryDataException e, KNYHttpResponse response,
					HashMap<String, Object> context) {
				BinaryFfiCallbacks.invokeUploadFailureCallback(failureCallback, blobId, e, response, context);
			}
			
			@Override
			public void onBytesUploadCompleted(String blobId, String result, HashMap<String, Object> context) {
				BinaryFfiCallbacks.invokeUploadCompletedCallback(completedCallback, blobId, result, context);
			}
		}, userParamMap);
	}
	
	
}
