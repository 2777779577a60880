package com.solvavo.api.wearable;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class KonyWearableConnection extends KonyActivityLifeCycleListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, 
KonyWearable.onActivityWearResultListener
{	
	private static String connectionLogTag = "KonyWearableConnection.";
	/**
	 * Values are passed unchanged to script callbacks as "key0", so renumbering them changes what
	 * the callbacks receive.
	 */
	public static final int RESULT_ERROR_UNKNOWN = -1;	/** Indicates an unexpected error which cannot be categorized. */
	public static final int RESULT_ERROR_API_UNAVAILABLE = 1;	/** Indicates that the Wearable M APIs are not available. */;
	public static final int RESULT_ERROR_SERVICE_DISABLED = 2; /**  Indicates that connecting to the service failed. */
	public static final int RESULT_ERROR_SERVICE_INVALID = 3;	/** Indicates that connecting to the service failed. */
	public static final int RESULT_ERROR_SERVICE_MISSING = 4;	/**  Indicates that the service failed to connect because it does not exist. */
	public static final int RESULT_ERROR_SERVICE_UPDATING = 5;	/**  Indicates that connecting to the service failed because it is updating. */
	public static final int RESULT_ERROR_SERVICE_VERSION_UPDATE_REQUIRED = 6;	/**  Indicates that connecting to the service failed because it needs to be updated. */
	public static final int RESULT_ERROR_INTERNAL_ERROR = 7; 
	public static final int RESULT_ERROR_NETWORK_ERROR = 8; /**  Indicates that internal network error occurs */
	public static final int RESULT_ERROR_TARGET_NODE_NOT_CONNECTED = 9;	/**  Indicates the target node is not connected (i.e. not available). */
	public static final int RESULT_ERROR_INVALID_TARGET_NODE = 10;	/**  Indicates the target node is invalid (it may have disconnected). */
	public static final int RESULT_ERROR_PAYLOAD_TOO_LARGE = 11; /** Indicates the payload is too large to send. */
	public static final int RESULT_ERROR_CAUSE_NETWORK_LOST = 12; /** Indicates a connection to the service has temporarily been lost (which would be dictated by {@link #onConnectionSuspended(int)}. */
	public static final int RESULT_ERROR_CAUSE_SERVICE_DISCONNECTED = 13;	/** Indicates the service has disconnected (which would be dictated by {@link #onConnectionSuspended(int)}. */
	public static final int RESULT_SUCCESS = 0;	/** Indicates the operation completed successfully. */
	public static final int RESULT_FAILED = 14; /** Indicates the operation failed. */
	public static final int RESULT_UNKNOWN = 15;
	
	protected  int mErrorCode = RESULT_ERROR_UNKNOWN;
	protected Function mStatusCallback;
	protected GoogleApiClient mGoogleApiClient;
	private boolean errorDialogShown = false;

	/*
	 * This constructor creates a GoogleApiClient object and stores the status callback function.
	 */
	public KonyWearableConnection (Function statusCallback){
		mStatusCallback = statusCallback;
		// The client is built but not connected; callers must call connectToGooglePlayServices,
		// and this object receives both connection and failure events.
		mGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
        .addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    
	}


	/**
	 * Maps a ConnectionResult or wearable status code to this class's RESULT_ constants. Any code
	 * not listed, including success, maps to RESULT_ERROR_UNKNOWN (-1), e.g. 4000 gives 9 and 42
	 * gives -1.
	 */
	public static int getKonyErrorConstant(int statusCode) {
		int res = RESULT_ERROR_UNKNOWN;
		switch (statusCode) {

		case ConnectionResult.SERVICE_MISSING:
			res = RESULT_ERROR_SERVICE_MISSING;
			break;
		case ConnectionResult.SERVICE_INVALID:
			res = RESULT_ERROR_SERVICE_INVALID;
			break;
		case ConnectionResult.SERVICE_DISABLED:
			res = RESULT_ERROR_SERVICE_DISABLED;
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			res = RESULT_ERROR_SERVICE_VERSION_UPDATE_REQUIRED;
			break;
		case ConnectionResult.SERVICE_UPDATING:
			res = RESULT_ERROR_SERVICE_UPDATING;
			break;
		case ConnectionResult.API_UNAVAILABLE:
			res = RESULT_ERROR_API_UNAVAILABLE;
			break;
		case ConnectionResult.INTERNAL_ERROR:
			res = RESULT_ERROR_INTERNAL_ERROR;
			break;
		case ConnectionResult.NETWORK_ERROR:
			res = RESULT_ERROR_NETWORK_ERROR;
			break;
		case 4000: // wearable status: target node not connected
			res = RESULT_ERROR_TARGET_NODE_NOT_CONNECTED;
			break;
		case 4003: // wearable status: data item too large
			res = RESULT_ERROR_PAYLOAD_TOO_LARGE;
			break;
		case 4004: // wearable status: invalid target node
			res = RESULT_ERROR_INVALID_TARGET_NODE;
			break;
			
		}
		KonyApplication.getKonyLoggerInstance().log(0, connectionLogTag, "getKonyErrorConstant is called " +
				"statusCode = " + statusCode + " " +
				"return res = " + res);

		return res;
	}

	/*
	 * This function is used to connect GooglApiClient to the AndroidWear API.
	 */
	public void connectToGooglePlayServices(){
		if(mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onActivityWearResult(int resultCode) {
		KonyMain konyMainObj = KonyMain.getActivityContext();
		// Unregistered first, so at most one resolution result is handled per dialog.
		konyMainObj.unRegisterOnActivityWearResultListener(this);
		// RESULT_OK and RESULT_CANCELED both reconnect; any other result code leaves the client
		// disconnected without a report.
		if(resultCode == Activity.RESULT_OK) {
			// Resolution succeeded, retry the connection
			if(mGoogleApiClient == null) {
				return;
			}
			mGoogleApiClient.connect();
		}
		else if (resultCode == Activity.RESULT_CANCELED){
			// Resolution canceled, retry the connection
			if(mGoogleApiClient == null) {
				return;
			}
			mGoogleApiClient.connect();
		}

	}

	public void onConnected(Bundle connectionHint) {
	}

	
    public void onConnectionFailed(ConnectionResult result) {
		KonyApplication.getKonyLoggerInstance().log(0, connectionLogTag, "onConnectionFailed is called");
		
		int status = result.getErrorCode();
		final int errCode = getKonyErrorConstant(status);
		mErrorCode = errCode;
		KonyMain activity = KonyMain.getActivityContext();
		// A dialog needs a live activity; only when one exists and KonyMain.activityState is 1 is
		// resolution offered, otherwise the failure goes straight to the callback.
		if (activity != null && KonyMain.activityState == 1) {
			// Non-resolvable errors, and any error after one resolution dialog has already been
			// shown, end the attempt here: report once, then disconnect. This stops a second
			// failure from opening the dialog again.
			if (!GoogleApiAvailability.getInstance().isUserResolvableError (status) || errorDialogShown) {
				
				KonyApplication.getKonyLoggerInstance().log(2, connectionLogTag, "Connection to Google API client has failed");
				raiseStatusCallback (errCode);
				releaseResource();
			}
			else {
				// show the resolution error dialog.
				final KonyMain activityObj = activity;
				// The listener must be registered before the dialog opens so the resolution result
				// reaches onActivityWearResult, which unregisters it and reconnects.
				activityObj.registerOnActivityWearResultListener(this);
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					    public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog produces no activity result, so the listener
							// is removed here and the failure reported with the error code
							// captured when the connection failed.
							activityObj.unRegisterOnActivityWearResultListener(KonyWearableConnection.this);
							raiseStatusCallback (errCode);
							releaseResource();
					    }
				};
				GoogleApiAvailability.getInstance().
				getErrorDialog(activity, status, 999, onCancelListener).show();
				// Set after show() so the next failure in this object takes the reporting branch
				// above instead of another dialog.
				errorDialogShown = true;
			}
		}
		else {
			KonyApplication.getKonyLoggerInstance().log(2, connectionLogTag, "Connection to Google API client has failed");
			raiseStatusCallback (errCode);
			releaseResource();
		}

	}


    @Override
	public void onConnectionSuspended(int cause) {
    	KonyApplication.getKonyLoggerInstance().log(0, connectionLogTag,
    			  "onConnectionSuspended() is called ");
		int errorCode = RESULT_ERROR_UNKNOWN;
    	// Causes other than the two known ones are reported as RESULT_ERROR_UNKNOWN; in every case
    	// the client is disconnected after reporting.
    	if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
    		errorCode = RESULT_ERROR_CAUSE_NETWORK_LOST;
    	}
    	else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
    		errorCode = RESULT_ERROR_CAUSE_SERVICE_DISCONNECTED;
    	}
		raiseStatusCallback (errorCode);
    	releaseResource();
	}

	
	/*
	 * This function is used to send the error code which is overridden if needed by the respective classes
	 * to the status callback function.
	 */
    public void raiseStatusCallback (int errorCode) {

		if (mStatusCallback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = mStatusCallback;
			Bundle msgData = new Bundle(3);
			msgData.putSerializable("key0", errorCode);
			msgData.putSerializable("hideProgress", true);
			msgData.putSerializable("keepVKBOpen", true);
			msg.setData(msgData);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
  	}

    /*
     * This function is used to disconnect from the GoogleApiClient.
     */
    public void releaseResource(){
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

}
