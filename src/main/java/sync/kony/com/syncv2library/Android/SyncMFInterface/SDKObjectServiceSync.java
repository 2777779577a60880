/*
 * Wraps one named offline object service and turns its results and exceptions into SyncCallback
 * success and failure calls. The constructor resolves the service through
 * SDKObjectService.getInstance and keeps it in objectService, which every later method delegates
 * to. clearData and rollback report true on success and an OfflineObjectsException on failure, and
 * they wrap unexpected runtime errors with their own codes. startSync passes the options and the
 * progress callback to the service and reshapes its asynchronous result before handing it on.
 * getSdkObjectByName returns per-object wrappers bound to this service's name.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ToggleState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncSessionUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;

public class SDKObjectServiceSync {

	private final String tag = SDKObjectServiceSync.class.getSimpleName();
	/**
	 * Assigned only in the constructor; every other method reads the service name from it and
	 * delegates its operation to it.
	 */
	private SDKObjectService objectService;

	public SDKObjectServiceSync(String objectServiceName) throws OfflineObjectsException {
	  	
	    SyncLogger.getInstance().verbose(tag,"SDKObjectService constructor called");

	    // Names that SyncUtils.isBlank flags are rejected with code 2401 before any lookup; the
	    // message says this covers null and empty strings.
	    if (SyncUtils.isBlank(objectServiceName)) {
            SyncLogger.getInstance().error(tag,"Cannot create Offline Object Service with name as null or empty string");
            OfflineObjectsException offlineObjectException = new OfflineObjectsException(
                    2401,
                    "OfflineObjectsError",
                    "Cannot create Offline Object Service with name as null or empty string");
	          throw offlineObjectException;
	    }

                try {
	            objectService = SDKObjectService.getInstance(objectServiceName);
                    SyncLogger.getInstance().info(tag,"Object Service Created : "+objectServiceName);
	         } catch(OfflineObjectsException ex) {
                     // A failed lookup is logged and the original exception is rethrown unchanged,
                     // so the caller sees the service's own code and gets no half-built wrapper.
                     SyncLogger.getInstance().error(tag,"SDKObjectService creation failed " + ex.getMessage());
                     throw ex;
                 }

	     SyncLogger.getInstance().info(tag,"SDKObjectService constructor exit");
	}

    /**
    * To Cancel sync of ObjectService
    * @param callback callback notified with the cancellation status
    */
    public void cancelSync(SyncCallback callback) {

        SyncLogger.getInstance().verbose(tag,"ObjectService Cancel Sync Called.");
        try {
          
            // The boolean returned by registerWithSyncManager decides which callback path runs. It
            // is also stored under "status" in the data map, so both paths carry it.
            boolean status = objectService.registerWithSyncManager();
            HashMap<String,Object> data = new HashMap<String,Object>();
            data.put("status",status);
            if(status == true) {
                SyncLogger.getInstance().debug(tag,"ObjectService Cancellation successful");
                SyncSessionUtils.notifySuccess(callback, data, tag, "ObjectService Cancellation successful");        
            } else {
                SyncLogger.getInstance().error(tag,"ObjectService Cancellation failed");
                SyncSessionUtils.notifyFailure(callback, data, tag, "ObjectService Cancellation failed");  
            }
        } catch(OfflineObjectsException e) {
            // When the call throws, the exception itself, not the status map, is handed to
            // notifyFailure.
            SyncLogger.getInstance().error(tag,"ObjectService Cancellation failed with exception : "+e);
            SyncSessionUtils.notifyFailure(callback, e, tag, "ObjectService Cancellation failed");  
        }
    }

	/**
	* clearData() is used to clear offline data of this object service.
	* @param options a Map of options passed to the clear operation of the object service
	* @param callback callback notified with the result, may be null
	*/
    public void clearData(Map<String, Object> options, SyncCallback callback) {

		SyncLogger.getInstance().verbose(tag,"clear data on ObjectService : "+objectService.getObjectServiceName()+" Start.");

		try {
                        // The options are passed through as given; this method does no null check
                        // on them.
                        objectService.clearData(options);
			// With no callback the outcome goes only to the debug log, so a caller passing null
			// gets no signal of success or failure.
			if (callback != null) {
                            SyncLogger.getInstance().debug(tag,"clearData of Object Service : "+objectService.getObjectServiceName()+" is successful.");
			    callback.onSuccess(true);
			} else {
		            SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: " + true);
		        }
		} catch (OfflineObjectsException ex) {
                     // Errors raised by the service keep their own code and reach onFailure
                     // unchanged.
                     SyncLogger.getInstance().error(tag,"clearData of Object Service : "+objectService.getObjectServiceName()+" failed with error: " + ex.getMessage());
			if (callback != null) {
			    callback.onFailure(ex);
			} else {
				SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: " + false);
			}
		} catch (RuntimeException ex) {
                     // Any other runtime error is wrapped as code 2480, with the original kept as
                     // the cause. The message becomes "An error occurred while trying to clear
                     // offline data on object service: " followed by the cause's message, so the
                     // callback always receives an OfflineObjectsException.
                     SyncLogger.getInstance().error(tag,"clearData of Object Service : "+objectService.getObjectServiceName()+" failed with error: " + ex.getMessage());
			if (callback != null) {
               String offlineObjectsExceptionMessage = String.format("%s: %s", "An error occurred while trying to clear offline data on object service", ex.getMessage());
                    OfflineObjectsException offlineObjectsException = new OfflineObjectsException(
                            2480,
                            "OfflineObjectsError",
                            offlineObjectsExceptionMessage, ex);
			    callback.onFailure(offlineObjectsException);
			} else {
				SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: " + false);
			}
        }
    }

	/**
	* getSdkObjectByName API is used to create SDKObjectSync instance for a particular object name within object service. 
     * @param objectName String containing the name of object.
	* @return SDKObjectSync for the named object.
	* @throws OfflineObjectsException 
	*/
	public SDKObjectSync getSdkObjectByName(String objectName) throws OfflineObjectsException {
		try {
			// Each call builds a new SDKObjectSync bound to this service's name. A construction
			// error is logged and rethrown.
			return new SDKObjectSync(objectName,objectService.getObjectServiceName());
		} catch (OfflineObjectsException e) {
			SyncLogger.getInstance().error(tag, "getSdkObjectByName failed - " + e.getMessage());
			throw e;
		}
    }
    
      /**
     * rollback() performs a rollback on this object service.
     * @param callback callback notified with the result, may be null
     */
     public void rollback(SyncCallback callback) {

          SyncLogger.getInstance().verbose(tag,"Rollback on ObjectService : "+objectService.getObjectServiceName()+" Start.");

          	try {
                        // Uses the same reporting scheme as clearData: true on success, the
                        // service exception passed on as is, and any runtime error wrapped, here
                        // under code 2471.
                        objectService.rollback();
                    	if (callback != null) {
                            SyncLogger.getInstance().debug(tag,"Rollback of Object Service : "+objectService.getObjectServiceName()+" is successful.");
                    		callback.onSuccess(true);
                    	} else {
                    		SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName()+" is: " + true);
                    	}
                    } catch (OfflineObjectsException ex) {
                    SyncLogger.getInstance().error(tag,"Rollback of Object Service : "+objectService.getObjectServiceName()+" failed with error: " + ex.getMessage());
                    	if (callback != null) {
                    	    callback.onFailure(ex);
                    	} else {
                    		SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName()+" is: " + false);
                    	}
                    } catch (RuntimeException ex) {
                    SyncLogger.getInstance().error(tag,"Rollback of Object Service : "+objectService.getObjectServiceName()+" failed with error: " + ex.getMessage());
                    	if (callback != null) {
                   String offlineObjectsExceptionMessage = String.format("%s: %s", "An error occurred while trying to perform rollback", ex.getMessage());
                        OfflineObjectsException offlineObjectsException = new OfflineObjectsException(
                                2471,
                                "OfflineObjectsError",
                                offlineObjectsExceptionMessage, ex);
                    	    callback.onFailure(offlineObjectsException);
                    	} else {
                    		SyncUtils.logDebugMessage(tag,"Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName()+" is: " + false);
                    	}
                    }
        }

	/**
	* startSync API is used to perform sync operation on object service.
     * @param options a Map with options to configure the Sync of ObjectService
	* @param callback user callback which will be invoked after completing sync
	* @param progressCallback user callback which will be invoked to show progress of transaction
	*/

    public void startSync(Map<String, Object> options, SyncCallback callback, SyncProgressCallback progressCallback) {

    	SyncLogger.getInstance().verbose(tag,"ObjectService Start Sync Called.");


    	Map<String, Object> localOptions = null;
    	// A null options map is replaced with an empty one only for the service call. The
    	// completion callback below still reads the caller's own options argument when it decides
    	// about stats.
    	if (options == null) {
	        localOptions = new HashMap<String, Object>(8);
    	} else {
    		localOptions = options;
    	}

		// All reporting to the caller happens inside this completion callback, after the service
		// finishes.
		objectService.startSync(localOptions, new SyncCompletionCallback() {
		@Override
		public void onComplete(Object result, OfflineObjectsException ex) {
			
			// A null exception means the session ran. The result map then carries a "status", and
			// only status 0 gets the stats and service-name handling.
			if (ex == null) {
				if (result instanceof HashMap) {
					HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                    // Reading the status through toString and parseInt accepts it whether it is
                    // stored as a number or as its string form.
                    int status = Integer.parseInt(resultMap.get("status").toString());

					if( status == 0) {
                        // notify success completion handler
                        SyncLogger.getInstance().debug(tag,"Completed ObjectService Sync Session, invoking success callback");
                        // The stats holder is logged and then removed from the map. It goes back
                        // in, converted by toMap, only when isSyncStatsRequested approves, and the
                        // getSyncStats toggle parsing to TRUE selects toMap(true). Otherwise the
                        // caller's result has no syncStats entry.
                        SyncStatsHolder syncStats = (SyncStatsHolder) resultMap.get("syncStats");
                        SyncLogger.getInstance().info(tag,syncStats.getStats().toString());
                        SyncStatsHolder statsObj = (SyncStatsHolder) resultMap.remove("syncStats");
                        if (OptionsValidator.isSyncStatsRequested(options)) {
                            boolean is_stats_requested = (OptionsValidator.parseToggle(options.get("getSyncStats").toString())==ToggleState.TRUE);
                            resultMap.put("syncStats", statsObj.toMap(is_stats_requested));
                        }
                        // The service name lets ApplicationSync's per-service callbacks tell which
                        // service a success map belongs to.
                        resultMap.put("objectServiceName", objectService.getObjectServiceName());
                    }

                    // A nonzero status still takes the success path, only without the stats
                    // handling or the service name.
                    SyncSessionUtils.notifySuccess(callback, resultMap, tag, "Callbacks are not provided. Status of object service sync operation: " + resultMap.get("status").toString());
                                                                
                } else {
                    // A result that is not a HashMap is reported as failure code 2460. The error
                    // is placed under "errors" in a data map, with the service's error info
                    // attached as its user info.
                    SyncLogger.getInstance().error(tag + " : startSync", "Resultant object of objectService sync is not a instance of Map.");
                    HashMap<String, Object> data = new HashMap<String, Object>(2);
                    OfflineObjectsException syncException = new OfflineObjectsException(2460,
                            "OfflineObjectsError", "An error has occurred in the sync layer" + "Resultant object of objectService sync is not a instance of Map.");
                    syncException.setUserInfo(SyncUtils.createErrorInfoForService(objectService,syncException));
                    data.put("errors", syncException);
                    String genericMessage = "Resultant object of objectService sync is not a instance of Map.";
                    SyncSessionUtils.notifyFailure(callback, data, tag, "Callbacks are not provided. Status of object service sync operation: " + genericMessage);
					
				}
			} else {
                SyncLogger.getInstance().error(tag,"ObjectService Sync Failed with error: " + ex.getMessage() + ". Invoking failure callback");
                    
                String genericMessage = "Callbacks are not provided. Status of object service sync operation: " + ex.getMessage();
                // Any "syncErrors" found in a map result are copied onto the exception, so the
                // caller gets the per-record errors together with the failure.
                if (result instanceof HashMap) {
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                    if (resultMap.containsKey("syncErrors")) {
                        ex.setSyncErrors((HashMap) resultMap.get("syncErrors"));
                    }
                }

                // ApplicationSync reads "objectServiceName" from this user info to file the
                // failure under the right service.
                ex.setUserInfo(SyncUtils.createErrorInfoForService(objectService,ex));
                SyncSessionUtils.notifyFailure(callback, ex, tag, genericMessage);
									
			}
		 }
	}, progressCallback);

}

}
