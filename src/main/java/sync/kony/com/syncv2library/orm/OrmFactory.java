package sync.kony.com.syncv2library.orm;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

/**
 * Class to get the Particular ORM's manager depending on the criteria 
 *
 */
public class OrmFactory {
	
	/**
	 * Log Tag used by Sync
	 */
	private static final String logTag = "sync.kony.com.syncv2library.a.i.d";
	/**
	 * Method to return the manager util according the actionType
	 * @param actionType create, read, update, delete
	 * @return OfflineRecordOperations OfflineRecordOperations
	 * @throws OfflineObjectsException 
	 */
	public static OfflineRecordOperations forActionType(ActionType actionType) throws OfflineObjectsException{
		// Each manager returned is a shared singleton, so repeated calls give the same instance.
		SyncLogger.getInstance().trace(logTag+ " : getORMManager", "Start.");
		OfflineRecordOperations recordOperation;
		// A null actionType throws NullPointerException here, before the default branch is
		// reached.
		switch (actionType) {
		case create:
			recordOperation = OrmOperation.getInstance();
			break;
		case update:
			recordOperation = UpdateOperation.getInstance();
			break;
		case delete:
			recordOperation = DeleteManager.getInstance();
			break;
		case read:
			recordOperation = ReadOperation.getInstance();
			break;
		// This is reached only by ActionType values other than these four, and it fails with error
		// 2903.
		default:
			SyncLogger.getInstance().error(logTag+ " : getORMManager", "Invalid action type is sent to ORMManagerFactory");
			throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type is sent to ORMManagerFactory");
		}
		
		return recordOperation;
	}
}
