package sync.kony.com.syncv2library.core.contract.serialization;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Check isValid before calling toJson; both report problems with OfflineObjectsException.
 */
public interface UploadPayload {

	/**
	 * Checks if the data held in this instance of payload is valid to be
	 * serialized as json
	 */
	public boolean isValid() throws OfflineObjectsException;

	/**
	 * Returns json representation of the data held in this payload
	 */
	public JSONObject toJson() throws OfflineObjectsException;
}
