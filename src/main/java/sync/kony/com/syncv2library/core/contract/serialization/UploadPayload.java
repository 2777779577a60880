package sync.kony.com.syncv2library.core.contract.serialization;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Check isValid before calling toJson; both report problems with OfflineObjectsException.
 */
public interface UploadPayload {

	/**
	 * Checks if this payload holds any records to upload
	 */
	public boolean hasRecords() throws OfflineObjectsException;

	/**
	 * Returns json representation of the data held in this payload
	 */
	public JSONObject toJson() throws OfflineObjectsException;
}
