/*
 * Runs a sync across all configured object services as one application-level operation and reports
 * a single combined result. startSync checks setup and options and starts the SyncEngine run.
 * beginSync then resets per-run state, builds an SDKObjectServiceSync for each service, and starts
 * them either all at once or one after another. Each outcome is recorded in successes or failures
 * by service name. notifyIfComplete fires the wrapped completion callback once their count reaches
 * the expected number, and that callback ends the SyncEngine run and notifies the caller.
 */
package sync.kony.com.syncv2library.application;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.config.SetupStatus;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncSessionUtils;

public final class ApplicationSync {

	private final static SyncLogger logger = SyncLogger.getInstance();
    private static final String logTag = ApplicationSync.class.getSimpleName();

	/**
	 * Expected service names for the current run; notifyIfComplete compares the number of recorded
	 * results against their count.
	 */
	private Set<String> objectServiceNames = null;
    private SyncProgressCallback progressCallback = null;
	private SyncCompletionCallback completionCallback = null;
    /**
     * Per-service options keyed by service name, taken from the "objectServicesOptions" entry; it
     * is null when that entry is not a Map.
     */
    private Map<String, Object> objectServiceOptions = new HashMap<String, Object>();
	private Map<String, SDKObjectServiceSync> objectServices = new HashMap<String, SDKObjectServiceSync>();
	/**
	 * ConcurrentHashMap lets per-service callbacks record results while another callback reads the
	 * sizes. Values are the error or the result map of each service.
	 */
	private ConcurrentHashMap<String, Object> failures = new ConcurrentHashMap<String, Object>();
	private ConcurrentHashMap<String, Object> successes = new ConcurrentHashMap<String, Object>();
	private SyncEngine syncEngine = null;
	/**
	 * Stops the completion callback from being invoked twice in one run; clearState resets it.
	 */
	private boolean completionNotified = false;

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private final static ApplicationSync instance = new ApplicationSync();
    }

	private ApplicationSync() {
		syncEngine = SyncEngine.getInstance();
	}
    
	/**
	* getInstance API should be called to get single instance of ApplicationSync.
	* @return ApplicationSync 
	*/
    public static ApplicationSync getInstance() {
        return SingletonHolder.instance;
    }

	private SyncCompletionCallback createCompletionCallback(final SyncCallback completionCallback) {
		return new SyncCompletionCallback() {
			@Override
			public void onComplete(Object result, OfflineObjectsException error) {
				// The SyncEngine run marker is removed before the caller is notified, so it is
				// cleared whichever outcome is reported.
				syncEngine.removeApplicationSyncKey();
				// Success is decided by the live failures map. With no failures, "status" 0 is
				// added to the combined result; otherwise the combined result becomes the user
				// info of the error built in notifyIfComplete.
				if(failures.size() == 0) {
					logger.info(logTag,"Application sync success. Calling success callback");
					((HashMap<String,Object>)result).put("status",0);
					SyncSessionUtils.notifySuccess(completionCallback, result, logTag,
							"Application sync success. Calling success callback");
				} else {
					logger.error(logTag,"Application sync failed. Calling failure callback");
					error.setUserInfo(result);
					SyncSessionUtils.notifyFailure(completionCallback, error, logTag,
                            "Application sync failed. Calling failure callback"+error.getLocalizedMessage());
	            }
			}
		};
	}

	private void syncObjectService(String serviceName, SyncCallback callback) {
		SDKObjectServiceSync objectService = objectServices.get(serviceName);
		// A service without its own options entry gets null, which SDKObjectServiceSync.startSync
		// replaces with an empty map.
		Map<String, Object> options = (objectServiceOptions == null || !objectServiceOptions.containsKey(serviceName))?
				null:(Map) objectServiceOptions.get(serviceName);
		objectService.startSync(options, callback, progressCallback);
	}

	private void putResponses(HashMap<String,Object> result) {
		// Each concurrent map is copied into a plain HashMap, so the caller gets a snapshot. An
		// empty map adds no key, so an all-success run carries only "successResponse".
		if(successes.size() > 0) {
			result.put("successResponse" , new HashMap<String,Object>(successes));
		}
		if(failures.size() > 0) {
			result.put("failureResponse" , new HashMap<String,Object>(failures));
         }
	}

	private void beginSync(Map<String, Object> options, Set<String> objectServiceNames, SyncCallback callback,
						   SyncProgressCallback progressCallback) {
		try {
			// Resetting first keeps results from an earlier run from counting toward this one; the
			// callback fields are overwritten just below.
			clearState();
			this.progressCallback = progressCallback;
			this.completionCallback = createCompletionCallback(callback);
			this.objectServiceNames = objectServiceNames;
			Object obj = options.get("objectServicesOptions");
			this.objectServiceOptions = obj instanceof Map? (Map)obj : null;
			// A creation failure for a single service is recorded in failures and still counts
			// toward completion. Only a failure for every service throws, which lands in the catch
			// below.
			createServiceInstances();
			// Any value other than "parallel" runs the services in sequence, as does a missing
			// "syncMode".
			if ("parallel".equals(options.get("syncMode"))) {
				logger.info(logTag, "Starting Application Sync in parallel");
				startSyncInParallel();
			} else {
				logger.info(logTag, "Starting Application Sync in sequence");
				startSyncInSequence();
			}
		} catch (OfflineObjectsException e) {
			// startApplicationSync already ran in startSync, so the run marker must be removed
			// here before the failure is reported.
			syncEngine.removeApplicationSyncKey();
			logger.error(logTag, e.getLocalizedMessage());
			SyncSessionUtils.notifyFailure(callback,e,logTag,"Callbacks are not provided. Application Sync failed "+e.getLocalizedMessage());

		}
	}
		
	private void clearState() {
        	objectServiceOptions = null;
		objectServiceNames = null;
		failures.clear();
		successes.clear();
		completionNotified = false;
		objectServices.clear();
        	logger.verbose(logTag, "Cleared all private instance variables.");
	}
		
	private boolean checkSetup() throws OfflineObjectsException {
		// check setup success
		SetupStatus setupStatus = ObjectServiceManager.getInstance().getSetupStatus();
		// Setup counts as done only with zero failures and at least one success, so an empty setup
		// status is also rejected with 2483. startSync ignores the returned true and relies on the
		// exception alone.
		if(setupStatus.getFailures().isEmpty() && setupStatus.getSuccesses().size() > 0) {
			logger.verbose(logTag, "Setup is successful.");
          return true;
		} else {
			logger.error(logTag, "Setup is not performed. There are no object services to sync.");
          OfflineObjectsException offlineObjectException = new OfflineObjectsException(
                  2483,
                  "OfflineObjectsError",
                  "Setup is not performed. There are no object services to sync.");
			throw offlineObjectException;
		}
	}
		
	private void createServiceInstances() throws OfflineObjectsException {
		SDKObjectServiceSync objectService =  null;
        // create a service instance for each object service in the metadata
        for(String objectServiceName : ObjectServiceManager.getInstance().getServiceMetadata().keySet()) {
			try {
				objectService = new SDKObjectServiceSync(objectServiceName);
				logger.info(logTag, "SDKObjectService instance successfully created for objectservice " + objectServiceName);
				objectServices.put(objectServiceName, objectService);
			} catch (OfflineObjectsException e) {
				logger.error(logTag, "SDKObjectService creation failed " + e.getMessage());
				failures.put(objectServiceName, e);
			}

		}

		// Throws code 2460 only when no instance was created, attaching a copy of the per-service
		// errors as user info. After a partial failure the run goes on with the services that were
		// created.
		if (objectServices.size() == 0) {
			logger.error(logTag, "Application Sync failed. SDKObjectService instance creation failed for all Object Services");
          OfflineObjectsException offlineObjectException = new OfflineObjectsException(
                  2460,
                  "OfflineObjectsError",
                  "Application Sync failed. SDKObjectService instance creation failed for all Object Services");
            offlineObjectException.setUserInfo(new HashMap<String,Object>(failures));
			throw offlineObjectException;
		}
	}

	private void startSyncInParallel() {
		logger.verbose(logTag, "startObjectServicesSyncInParallel called");
		// One shared callback serves every service. It identifies the service by
		// "objectServiceName", read from the success map or from the error's user info.
		SyncCallback callback = new SyncCallback() {
			@Override
			public void onFailure(Object object) {
				OfflineObjectsException error = (OfflineObjectsException) object;
                String objectServiceName = (String)((HashMap<String,Object>)error.getUserInfo()).get("objectServiceName");
				logger.info(logTag, "Sync failed for object service " + objectServiceName);
				failures.put(objectServiceName, error);
				notifyIfComplete();
			}
			@Override
			public void onSuccess(Object object) {
                String objectServiceName = (String)((HashMap<String,Object>)object).get("objectServiceName");
				logger.info(logTag, "Sync successful for object service " + objectServiceName);
				successes.put(objectServiceName, object);
				notifyIfComplete();
			}
		};
		// All syncs are started one right after another without waiting, so results can arrive in
		// any order.
		for (String objectServiceName : objectServices.keySet()) {
			logger.info(logTag, "Starting sync for object service " + objectServiceName);
			syncObjectService(objectServiceName, callback);
		}
	}
		
	private void startSyncInSequence() {
		logger.verbose(logTag, "startObjectServicesSyncInSequence called");
		// The iterator is shared with the callback, which advances it so that each service starts
		// only after the previous one reports.
		final Iterator<String> serviceNames = objectServices.keySet().iterator();
		final SyncCallback sequenceCallback = new SyncCallback() {
			@Override
			public void onFailure(Object object) {
				OfflineObjectsException error = (OfflineObjectsException) object;
                String objectServiceName = (String)((HashMap<String,Object>)error.getUserInfo()).get("objectServiceName");
				logger.info(logTag, "Sync failed for object service " + objectServiceName);
				failures.put(objectServiceName, error);
				// A failure does not stop the chain; the next service still runs, and completion
				// is checked only after the last one.
				if (serviceNames.hasNext()) {
					String serviceName = serviceNames.next();
					logger.info(logTag, "Starting Sync for object service " + serviceName);
					syncObjectService(serviceName, this);
				} else {
					notifyIfComplete();
				}
				}

			@Override
			public void onSuccess(Object object) {
                String objectServiceName = (String)((HashMap<String,Object>)object).get("objectServiceName");
				logger.info(logTag, "Sync successful for object service " + objectServiceName);
				successes.put(objectServiceName, object);
				if (serviceNames.hasNext()) {
					String serviceName = serviceNames.next();
					logger.info(logTag, "Starting Sync for object service " + serviceName);
					syncObjectService(serviceName, this);
				} else {
					notifyIfComplete();
				}
			}
			};
		// createServiceInstances guarantees at least one service, so this starts the chain and the
		// callback carries it on.
		if (serviceNames.hasNext()) {
			String objectServiceName = serviceNames.next();
			logger.info(logTag, "Starting Sync for Object service " + objectServiceName);
			syncObjectService(objectServiceName, sequenceCallback);
		}
	}
		
	/**
	 * The synchronized modifier together with completionNotified lets only one caller reach the
	 * completion handler, even when parallel results arrive together. For example, with 3 expected
	 * names, 2 successes and 1 failure sum to 3, so it fires once, with error 2460 naming the
	 * failed service.
	 */
	private synchronized void notifyIfComplete() {
		OfflineObjectsException error = null;
		int failuresSize = failures.size();
		if (!completionNotified && successes.size() + failuresSize == objectServiceNames.size()) {
			completionNotified = true;
			HashMap<String,Object> finalResult = new HashMap<String,Object>();

			putResponses(finalResult);
			// Notify completion
			if (failuresSize == 0) {
				logger.verbose(logTag, "Completed Application sync for " + objectServices.keySet() +
						", invoking completion handler.");
			} else {
				// The message lists the keys of the failures map, so it includes services whose
				// instance creation failed as well as those whose sync failed.
				String errorMessage = "Application Sync failed due to failure in sync of one or more object services,[ "
						+ String.valueOf(((AbstractMap) failures).keySet())
						+ "]. Calling Application sync completion handler.";
				logger.error(logTag, errorMessage);
                error = new OfflineObjectsException(2460,
                        "OfflineObjectsError",errorMessage);
			}
			completionCallback.onComplete(finalResult , error);
		}
	}

	/**
	 * startSync API is used to perform sync operation on all data present in all the object services.
     * @param options a Map with options to configure the Sync of Application
	 * @param callback user callback which will be invoked after completing sync
	 * @param progressCallback user callback which will be invoked to show progress of transaction
	 */
	public void startSync(Map<String, Object> options, SyncCallback callback, SyncProgressCallback progressCallback) {
		logger.verbose(logTag, "Application Sync called.");
		try {
			// check setup success
			checkSetup();    
			// validate options
			if(options == null) { options = new HashMap<String, Object> ();}
            // The options were defaulted to an empty map above. They are validated against the
            // root metadata names, which also become the expected service names for this run.
            Set<String> objectServiceNames = ObjectServiceManager.getInstance().getRootMetadataMap().keySet();
			OptionsValidator.validateObjectServicesOptions(options, objectServiceNames);
			logger.verbose(logTag, "Application sync options are valid.");
			// The SyncEngine run starts only after setup and validation pass, so earlier failures
			// need no run cleanup in the catch below.
			syncEngine.startApplicationSync();
			beginSync(options, objectServiceNames, callback, progressCallback);
		} catch(OfflineObjectsException ex) {
                    logger.error(logTag, ex.getLocalizedMessage());
                    SyncSessionUtils.notifyFailure(callback,ex,logTag,"Callbacks are not provided. Application Sync failed "+ex.getLocalizedMessage());
              }
	}

}
