/*
 * Sends sync HTTP requests and turns the raw network-layer reply into a single result for a
 * NetworkCallback: either the response body text or a NetworkException. post and get both build
 * their headers through buildHeaders and wrap the caller's callback with createNetworkCallback
 * before calling KNYNetworkUtility. On a reply without a transport error, the wrapper checks the
 * message-integrity status first and only then reads the "opstatus" field of the body. Transport
 * errors are enriched with the HTTP status and body, and a 504 is remapped to a timeout error.
 */
package sync.kony.com.syncv2library.network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.contract.callback.NetworkCallback;

public final class SyncNetworkUtils {

	/**
	 * Each path ends in exactly one callback.onResponse call: the two 2037 cases return early, and
	 * the others fall through to a shared call with whatever exception was set along the way.
	 */
	private static INetworkCallback createNetworkCallback(final NetworkCallback callback) {
		return new INetworkCallback() {
			@Override
			public void onNetworkResponseReceived(HashMap responseDict, NetworkException e) {
				// A null e means the transport succeeded, but the reply can still be rejected
				// below for integrity or opstatus reasons.
				if(e == null) {
					String responseBody = null;
					if(responseDict != null) {
						KNYHttpResponse response = (KNYHttpResponse) responseDict.get("httpResponse");
						if(response != null) {
							byte[] bodyContent = response.getBody();
							if(bodyContent != null) {
								responseBody = new String(bodyContent);
								SyncLogger.getInstance().debug("SyncNetworkUtils", "Response body of network call : "+ responseBody);
							}
							// The status stored under "IntegrityStatus" is rebuilt from its
							// numeric value before being compared against the failed constant in
							// isIntegrityValid.
							KNYIntegrityCheckStatus integrityStatus = KNYIntegrityCheckStatus.valueOf(((KNYIntegrityCheckStatus)responseDict.get("IntegrityStatus")).getKNYIntegrityCheckStatusValue());
							if(isIntegrityValid(integrityStatus))
							{
								try {
									// A parseable body whose opstatus is outside the success
									// ranges becomes 2038, while isOpStatusSuccess itself throws
									// for a missing key, bad JSON or the in-progress code 500210,
									// and the catch keeps those exceptions.
									if (!isOpStatusSuccess(responseBody)) {
										e = new NetworkException(2038, "OfflineObjectsError",
												"Server responded with error opstatus");
									}
								} catch(NetworkException exp) {
									e = exp;
								}
							}
							else
							{
								// When integrity fails, the opstatus is never examined, so the
								// caller receives 2043 even if the body reports success.
								SyncLogger.getInstance().error("SyncNetworkUtils", "HTTP message integrity check failed.");
								e = new NetworkException(2043, "OfflineObjectsError",
										"HTTP message integrity check failed.");
							}
						} else {
							SyncLogger.getInstance().error(SyncNetworkUtils.class.getName(), "No response object sent from server.");
							callback.onResponse(null, new NetworkException(2037, "OfflineObjectsError", "Network response is either null or invalid JSON"));
							return;
						}
					} else {
						SyncLogger.getInstance().error(SyncNetworkUtils.class.getName(), "No response dictionary sent from server.");
						callback.onResponse(null, new NetworkException(2037, 
								"OfflineObjectsError", "Network response is either null or invalid JSON"));
						return;
					}
					// The body is still passed when e is set, so a caller receives both the text
					// and the 2038, 2043 or other opstatus error together.
					callback.onResponse(responseBody, e);
					return;
				} else {
					// With a transport error, the dictionary may still carry the HTTP response,
					// and its status and body are attached to the exception as userInfo under
					// "httpStatus" and "userInfo".
					if(responseDict != null) {
						KNYHttpResponse response = (KNYHttpResponse) responseDict.get("httpResponse");
						if(response != null) {
							// A 504 replaces the original exception with a timeout error (2031),
							// and the status details are then attached to that new exception.
							if (504 == response.getStatusCode()) {
								e = new NetworkException(2031, "OfflineObjectsError",
										"Network call failed due to connection timeout");
							}
							HashMap<String, Object> exceptionInfo = new HashMap<String, Object>();
							exceptionInfo.put("httpStatus", response.getStatusCode());
							if(response.getBody() != null) {
								exceptionInfo.put("userInfo", new String(response.getBody()));
							}	
							e.setUserInfo(exceptionInfo);
						}
					}
				}
				callback.onResponse(null, e);
			}
		};
	}

	/**
	 * Defaults are inserted first and the caller's header map is merged last, so a caller entry
	 * such as its own Content-Type overrides the default with the same name; each call also gets a
	 * fresh request id.
	 */
	private static HashMap<String, String> buildHeaders(HashMap<String, String> header) {
		HashMap<String, String> tempHeader = new HashMap<>();
		tempHeader.put("X-Http-Method-Override", "GET");
		tempHeader.put("Content-Type","application/json");
		tempHeader.put("X-Kony-RequestId", SyncUtils.generateUuid());
		String reportingParams = SyncSessionUtils.getSessionId();
		// The reporting-params header is left out entirely when the session id is blank, whereas
		// the authorization header is always set, even when the token is null.
		if(SyncUtils.isBlank(reportingParams)) {
			SyncLogger.getInstance().warn(SyncNetworkUtils.class.getName(), "ReportingParams are either null or empty");
		} else {
			tempHeader.put("X-Kony-ReportingParams", reportingParams);
		}
		String token = SyncSessionUtils.getToken();
		SyncLogger.getInstance().debug("SyncNetworkUtils", "Setting token for RequestHeader");
		tempHeader.put("X-Kony-Authorization", token);
		tempHeader.putAll(header);
		return tempHeader;
	}

	/**
	 * Throws when either the code is non-zero or the message is non-empty. For example, (0, "")
	 * returns normally, but (0, "x") throws with code 0.
	 */
	public static void throwOnError(int errorCode, String msg) throws NetworkException {
		if (errorCode != 0 || (msg != null && msg.length() > 0)) {
			throw new NetworkException(errorCode, "OfflineObjectsError", msg, null);
		}
	}

	/**
	 * The body is sent as JSON, and the caller's headers are merged over the defaults from
	 * buildHeaders.
	 */
	public static void post(String uri, HashMap<String, String> header, Map<String, String > queryParams,
							String postBody, final NetworkCallback callback, Map<String, Object> bluetoothConfig) {
		KNYNetworkUtility.POST(uri, queryParams, buildHeaders(header), KNYRequestContentType.KNYRequestContentTypeJSON,
				postBody, createNetworkCallback(callback), bluetoothConfig);
	}

	public static void get(String uri, HashMap<String, String> header, Map<String, String> queryParams,
						   final NetworkCallback callback, Map<String, Object> bluetoothConfig) {
		KNYNetworkUtility.GET(uri, queryParams, buildHeaders(header), createNetworkCallback(callback), bluetoothConfig);
	}

	/**
	 * Only the failed status counts as invalid; every other status value passes.
	 */
	private static Boolean isIntegrityValid(KNYIntegrityCheckStatus integrityStatus) {
		return (integrityStatus != KNYIntegrityCheckStatus.failed);

	}

	/**
	 * Returns true for success, returns false for a known non-success code, and throws
	 * NetworkException for anything it cannot read.
	 */
	private static boolean isOpStatusSuccess(String response) throws NetworkException {
		try {
			JSONObject objStatus = new JSONObject(response);
			if(!objStatus.has("opstatus")) {
				SyncLogger.getInstance().error(SyncNetworkUtils.class.getName(), "Server response doesn't contain the key opstatus.");
				throw new NetworkException(2037, "OfflineObjectsError",
						String.format("%s: %s", "Network response is either null or invalid JSON", "opstatus key missing in response"));
			}
			int opStatus = objStatus.getInt("opstatus");
			SyncLogger.getInstance().info(SyncNetworkUtils.class.getName(), "Server responded with opstatus: "+" " + opStatus);
			// Success means opstatus 0 or any value from 500100 to 500200 inclusive. For example,
			// 500150 gives true, while 500201 gives false.
			boolean isOperationSuccessful = (opStatus == 0 || (opStatus >= 500100 && opStatus <= 500200));
			// 500210 is the only non-success code that throws here, with 2044, instead of
			// returning false.
			if(!isOperationSuccessful && opStatus == 500210) {
				throw new NetworkException(2044, "OfflineObjectsError",
						"The upload request is already in progress");
			}
			return isOperationSuccessful;
		} catch (NullPointerException | JSONException e) {
			SyncLogger.getInstance().error(SyncNetworkUtils.class.getName(), "Error in converting response to JSON object.");
			throw new NetworkException(2037, "OfflineObjectsError",
					String.format("%s: %s", "Network response is either null or invalid JSON", "Error occurred while retrieving opstatus: " + e.toString()), e);
		}
	}

}
