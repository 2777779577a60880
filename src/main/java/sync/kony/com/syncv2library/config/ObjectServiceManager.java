package sync.kony.com.syncv2library.config;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Namespace;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.MetadataContext;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.objects.setup.ObjectServiceSetupTask;

/**
 * Helper class for linking SDK data objects to their server targets, and generating a local cache that queries
 * against that linkage.
 */
public class ObjectServiceManager implements ITaskListener{

	private final String logTag = ObjectServiceManager.class.getName();
	private SyncCompletionCallback listener;
	private final AtomicInteger completedCount = new AtomicInteger(0);
	/**
	 * Keyed by object service name; holds only tasks still running, and is emptied once every task
	 * has reported Ended or Errored.
	 */
	private final HashMap<String,ObjectServiceSetupTask> tasks = new HashMap<String,ObjectServiceSetupTask>(4);
	/**
	 * Object service name to the NamespaceMetadata that service's setup task returned, filled only
	 * by tasks that ended cleanly.
	 */
	private final HashMap<String, NamespaceMetadata> rootMetadataMap = new HashMap<String, NamespaceMetadata>(32);
	private HashMap<String, Map<String, String>> serviceMetadata;
	private final SetupStatus setupStatus = new SetupStatus();

	private static String normalizeNamespace(String namespace) {

		// A blank or null namespace maps to "kony_unnamed", the same key that the service-name
		// builders below test for.
		return SyncUtils.isBlank(namespace) ? "kony_unnamed" : namespace;
	}

	/**
	 * Takes the exception built by SyncProgressNotifier when there is one, and otherwise falls
	 * back to a generic 2332 refresh error that carries the raw "ErrorContext" list.
	 */
	private static OfflineObjectsException toRefreshException(Map<String, Object> errorContext) {
		OfflineObjectsException exception = SyncProgressNotifier.toOfflineException(errorContext);
		if (exception != null) return exception;

		return new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s",
				                "Metadata refresh failed with an error",
				                "Unknown error in metadata manager " ),
				(ArrayList) errorContext.get( "ErrorContext" ));
	}

	/**
	 * initMetadata() - stores the listener and the app meta data, clears the setup status and the stored metadata
	 * @param responseMetaData
	 * @param listener
	 * @throws OfflineObjectsException
	 */
	private void initMetadata(Map<String, Map<String, String>> responseMetaData, SyncCompletionCallback listener) throws OfflineObjectsException
    {
        //Initialise setup cache keys
        synchronized (tasks) {
	        this.listener = listener;
	        setupStatus.clear();
			// A copy is kept, so later changes to the caller's map do not change the expected task
			// count used in taskEventReceived.
			serviceMetadata = new HashMap<String, Map<String, String>>(responseMetaData);
	        clearStoredMetadata();
        }
    }

	/**
	 * findRootMetadata() - Searches the local cache for object service, namespace and sdkobject properties corresponding to key which is
	 * the name of the sdk object
	 * @param objectServiceName, object service name
	 * @param sdkObject, actual sdk object name
	 * @param namespace, namespace of object
	 * @return the object metadata
	 */
	private ObjectMetadata findRootMetadata(String objectServiceName, String sdkObject, String namespace) throws OfflineObjectsException {

		// An object service with no root metadata falls through to the 2335 error below, not the
		// 2334 namespace error.
		final NamespaceMetadata root = rootMetadataMap.get(objectServiceName);

		ObjectMetadata result = null;
		if (root != null && serviceMetadata.containsKey(objectServiceName)) {
			namespace = normalizeNamespace(namespace);
			final Namespace nsRoot = root.getNamespaces().get(namespace);
			if (null == nsRoot){
				SyncLogger.getInstance().error(logTag, "No namespace metadata available for the given SDKObject " + sdkObject + " in "
						+namespace+ " namespace and " + objectServiceName + " object service.");
				throw new OfflineObjectsException(2334, "OfflineObjectsError", String.format("%s: %s",
						                "Namespace metadata not found for the given offline object",
						                sdkObject ));
			} else {
				result = nsRoot.getObjects().get(sdkObject);
				if (null != result){
					SyncLogger.getInstance().info(logTag, "Object metadata available for the given SDKObject " + sdkObject + " in "
							+namespace+ " namespace and " + objectServiceName + " object service.");
					// Builds "<url>/objects/<object>", or "<url>/objects/<namespace>.<object>"
					// when the namespace is named. For example, url "u", namespace "ns" and object
					// "A" give "u/objects/ns.A". This needs serviceMetadata to hold an entry for
					// the service.
					result.setServiceName(serviceMetadata.get(objectServiceName).get("url")+"/objects/"+(namespace.equals("kony_unnamed") ? sdkObject : namespace + "." + sdkObject));
					result.setKeyName(serviceMetadata.get(objectServiceName).get("version"));
					result.setServiceId(objectServiceName);
				}
			}
		}
		if (null ==  result) {
			SyncLogger.getInstance().error(logTag, "No root metadata available for the given SDKObject " + sdkObject + " in "
					+namespace+ " namespace and " + objectServiceName + " object service.");
			throw new OfflineObjectsException(2335, "OfflineObjectsError", String.format("%s: %s",
					"Root metadata not found for the given offline object",
					sdkObject ));
		}

		return result;
	}

	private void reset() {
		// Locks on this, as taskEventReceived does; initMetadata locks on tasks.
		synchronized (this) {
			completedCount.set(0);
			rootMetadataMap.clear();
			setupStatus.clear();
			serviceMetadata = null;
			tasks.clear();
		}
	}

	private static void clearStoredMetadata() throws OfflineObjectsException {
		ObjectSetupHelper.createDeltaTables();
	}

    private static class SingletonHolder {
        private static final ObjectServiceManager instance = new ObjectServiceManager();
    }

    /**
     * Retrieve the singleton.
     * @return The singleton.
     */
    public static ObjectServiceManager getInstance() {
        return SingletonHolder.instance;
    }

	/**
	 * Constructor locked down to singleton.
	 */
	private ObjectServiceManager() {}

	/**
	 * Any single failed service makes the whole refresh report an error, with the full success and
	 * failure lists attached under "setupStatus".
	 */
	private void notifyRefreshComplete() {
		final boolean in_error = setupStatus.getFailures().size() > 0;

		if (in_error) {
			OfflineObjectsException exception = new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s",
					"Metadata refresh failed with an error",
					"setupStatus: " + setupStatus.toString() ));

			final HashMap<String, Object> userInfo = new HashMap<>();
			userInfo.put("setupStatus", setupStatus.toMap());
			exception.setUserInfo(userInfo);
			listener.onComplete(null, exception);
		} else {
			// On success the listener gets a map holding only "status" set to 0.
			listener.onComplete(new HashMap<String, Object>() {{put("status", 0);}}, null);
		}
	}

	private void resetRefreshState() {
		completedCount.set(0);
		tasks.clear();
	}
	/**
	 * getServiceMetadata
	 * @return HashMap
	 */
	public HashMap<String,Map<String,String>> getServiceMetadata() {
		return serviceMetadata;
	}

	/**
	 * findObjectMetadata() - Search the metadata for a specific sdkObject across all object services and namespaces
	 * @param sdkObject
	 * @param namespace
	 * @return
	 */
     public ObjectMetadata findObjectMetadata(String sdkObject, String namespace) throws OfflineObjectsException {

    	 // Returns the first match in HashMap iteration order, so when several services define the
    	 // same object, which one wins is not fixed.
    	 for(String objectServiceName : rootMetadataMap.keySet()) {
	         final NamespaceMetadata root = rootMetadataMap.get(objectServiceName);
	         if (root != null && serviceMetadata.containsKey(objectServiceName)) {
	        	 namespace = normalizeNamespace(namespace);
	        	 final Namespace nsRoot = root.getNamespaces().get(namespace);
         		if (null != nsRoot){
		     		ObjectMetadata result = nsRoot.getObjects().get(sdkObject);
		     		if (null != result){
		     			SyncLogger.getInstance().info(logTag, "Object metadata available for the given SDKObject " + sdkObject + " in "
								+namespace+ " namespace and " + objectServiceName + " object service.");
		 				result.setServiceName(serviceMetadata.get(objectServiceName).get("url")+"/objects/"+(namespace.equals("kony_unnamed") ? sdkObject : namespace + "." + sdkObject));
		 				result.setKeyName(serviceMetadata.get(objectServiceName).get("version"));
		 				result.setServiceId(objectServiceName);
		 				return result;
		 			}
		     	 }	     	
	         }
	     }
		SyncLogger.getInstance().error(logTag, "No object metadata available for the given SDKObject " + sdkObject + " in "+namespace+ " namespace.");
        throw new OfflineObjectsException(2333, "OfflineObjectsError", String.format("%s: %s",
				"Object metadata not found for the given offline object",
				sdkObject ));
     }

	/**
	 * requireObjectMetadata()
	 *
	 * Return the metadata the given object, or throw an exception
	 * if no such object is available.
	 *
	 * @throws OfflineObjectsException No metadata is available for the given object.
	 */
	public ObjectMetadata requireObjectMetadata(String objectServiceName, String sdkObject, String namespace) throws OfflineObjectsException {

		// findRootMetadata throws rather than returning null, so in practice the branch below is
		// not reached.
		ObjectMetadata metaData = findRootMetadata(objectServiceName, sdkObject, namespace);
		if (null != metaData) {
			return metaData;
		}

		String thisTag = "No object metadata available for the given SDKObject " + sdkObject + " in "+namespace+
				" namespace and "+objectServiceName+" object service.";
		SyncLogger.getInstance().error(logTag, thisTag);

		throw new OfflineObjectsException(2333, "OfflineObjectsError", String.format("%s: %s",
				 "Object metadata not found for the given offline object",
                 thisTag + " " + sdkObject ));
	}

	/**
	 * Starts a setup task for each object service in the app metadata.
	 *
	 * @param appProperties
	 * @param appMetaData
	 * @param listener
	 * @throws OfflineObjectsException
	 */
	public void refreshMetadata(HashMap<String, Object> appProperties, Map<String,Map<String,String>> appMetaData, SyncCompletionCallback listener) throws OfflineObjectsException {
        initMetadata(appMetaData, listener); // sets up listener, clears state and stored metadata.

		// With no object services there is no task to report back, so the refresh completes here.
		if (appMetaData.isEmpty()) {
			SyncEngine.getInstance().clearSetupInProgress();
			notifyRefreshComplete();
			return;
		}

		// Read once and shared by every task in this refresh.
		boolean incrementalSetup = OptionsValidator.isIncrementalSetup(appProperties);
		// create an ObjectServiceSetup task for each object service
        for (String objectServiceName:appMetaData.keySet()) {

			//Init the object service setup task
			final ObjectServiceSetupTask objectServiceSetupTask = new ObjectServiceSetupTask();
            final MetadataContext metadataContext = new MetadataContext(objectServiceName,
                    appMetaData.get(objectServiceName));
			objectServiceSetupTask.setInputContext(new HashMap<String, Object>() {{
				put("objectServiceMetadataContext", metadataContext);
                put("incrementalSetup", incrementalSetup);
            }});

            //Register self with each of the tasks - we need for events
            objectServiceSetupTask.subscribeForTaskUpdates(this);
            synchronized (this) {
                tasks.put(objectServiceName, objectServiceSetupTask);
            }

            // Start the task
            objectServiceSetupTask.start();
        }
    }

	public boolean isObjectServiceEnabled(SyncObject syncObject) {
		// Reads through the singleton, which for this singleton is the same map as the field.
		HashMap<String, NamespaceMetadata> rootMetadataMap = ObjectServiceManager.getInstance().getRootMetadataMap();

		NamespaceMetadata mdt = rootMetadataMap.get(syncObject.getObjectServiceName());
		if (mdt == null) return false;
		// A service without loaded metadata counts as disabled.
		return mdt.isUploadCache();
	}

	public HashMap<String, NamespaceMetadata> getRootMetadataMap() {
		return rootMetadataMap;
	}
	
	public SetupStatus getSetupStatus()
    {
        return setupStatus;
    }

	public void clearState() {
		reset();
	}

	@Override
	public synchronized void taskEventReceived(TaskEvent taskEvent) {
		final TaskState cts = taskEvent.getCurrentTaskState();
		if (cts == TaskState.Ended || cts == TaskState.Errored){

			final MetadataContext metadataContext = (MetadataContext) taskEvent.getInputContext().get( "objectServiceMetadataContext" );
			final String objectServiceName = metadataContext.getObjectServiceName();

			// Events from tasks that are no longer tracked, for example after a reset, are
			// ignored.
			final Task task = tasks.get(objectServiceName);
			if (task != null) {
				completedCount.incrementAndGet();

				//Update setup cache for this object service
				if (cts == TaskState.Ended) {
					SyncLogger.getInstance().info(logTag, "Finished refreshing metadata for Object service, " + objectServiceName);
					// Replaces any metadata already stored for this service.
					NamespaceMetadata metadata = (NamespaceMetadata) taskEvent.getOutputContext().get("rootMetadataObject");
					rootMetadataMap.put(objectServiceName, metadata);
					setupStatus.addSuccess( objectServiceName );
				} else { // cts == TaskState.Errored
					SyncLogger.getInstance().warn(logTag, "Couldn't refresh metadata for Object service, " + objectServiceName);
					SyncLogger.getInstance().error(logTag, "Task Error in "+taskEvent.getEventSourceTask()+": "+taskEvent.getErrorContext());
					// The cause is dropped so that only the exception itself is kept in the
					// status.
					OfflineObjectsException error = toRefreshException(taskEvent.getErrorContext()).nullifyCause();

					setupStatus.addFailure( objectServiceName, error );
				}

				//Unregister self from the task - we no longer need for events
				tasks.get(objectServiceName).unsubscribeForTaskUpdates(this);

				//Are all tasks finished?
				if (completedCount.intValue() > 0 && completedCount.intValue() == serviceMetadata.size()) {
					// Tracking is cleared before the listener is called, so a callback that starts
					// a new refresh begins with an empty task table.
					resetRefreshState();
					//Signal that the setup is complete
					SyncEngine.getInstance().clearSetupInProgress();
					notifyRefreshComplete();
				}
			}
		}
	}
}
