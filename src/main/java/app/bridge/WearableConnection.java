/*
 * Connects to the Wearable API through a GoogleApiClient built at construction, with this object
 * as its connection and failure listener. Suspensions and failures become numeric status codes,
 * which are posted to a callback function through the main Lua handler and followed by a
 * disconnect. For a failure the user can resolve while the activity state is 1, it instead shows
 * the Play services error dialog, at most once per instance, and registers for the activity
 * result. onStatus then retries the connection.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * This class manages the connection to Google API client
 */
public class WearableConnection extends KonyActivityLifeCycleListener
    implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        WearableBridge.StatusCallback{

    /**
     * Prefix used for every log line this class writes through KonyApplication.getInstance().
     */
    private static String LOG_TAG = "KonyWearableConnection.";

    /**
     * Receives every status code. When it is null, sendStatus posts nothing.
     */
    protected Function statusCallback;
    protected GoogleApiClient apiClient;
    /**
     * Set when the resolution dialog is shown and never cleared in this class, so any later
     * resolvable failure takes the error path.
     */
    private boolean dialogShown = false;

    /**
     * Only builds the client. connect() must be called before any callback can arrive.
     */
    public WearableConnection(Function function){
        statusCallback = function;

        apiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    public void connect(){
        if (apiClient != null){
            apiClient.connect();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        KonyApplication.getInstance().log(0, LOG_TAG, "onConnectionSuspended() is called ");

        int error = -1;

        // The two listed causes map to 12 and 13, and any other cause stays -1. The status is sent
        // before the disconnect.
        switch (i){
            case CAUSE_NETWORK_LOST:
                error = 12;
                break;
            case CAUSE_SERVICE_DISCONNECTED:
                error = 13;
                break;
        }
        sendStatus(error);
        disconnect();

    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        KonyApplication.getInstance().log(0, LOG_TAG, "onConnectionFailed is called");

        final int connectionStatus = connectionResult.getErrorCode();

        // Example: error code 16 becomes 1, and a code not listed in toKonyErrorConstant becomes
        // -1.
        final int errorConst = toKonyErrorConstant(connectionStatus);

        final KonyMain context = KonyMain.getActivityContext();

        // If the error can be resolved, allow the user to resolve it.
        if (context != null && KonyMain.activityState == 1
                && GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatus) && !dialogShown){

            // Registered before the dialog shows. Both the cancel listener and onStatus unregister
            // it.
            context.registerOnActivityWearResultListener(this);

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                    context.unRegisterOnActivityWearResultListener(WearableConnection.this);
                    sendStatus(errorConst);
                    disconnect();

                }
            };


            // 999 is the request code the dialog uses for the resolution result. The error code
            // comes straight from the failed connection.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, connectionStatus, 999, cancelListener );

            errorDialog.show();
            dialogShown = true;
        }else{
            // no resolution
            KonyApplication.getInstance().log(2, LOG_TAG, "Connection to Google API client has failed");
            sendStatus(errorConst);
            disconnect();
        }


    }

    /**
     * Sends the given status code to the status callback through the main message handler.
     */
    public void sendStatus(int error) {

        // The message carries the callback as obj and the status under key0, with what set to 1.
        if (statusCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = statusCallback;

            Bundle data = new Bundle(3);
            // Parameter[0] - the status code
            data.putSerializable("key0", error);
            // Parameter[1] - whether the loading screen should be hidden when the message is handled
            data.putSerializable("hideProgress", true);
            // Parameter[2] - whether the VKB should be kept open when the message is handled
            data.putSerializable("keepVKBOpen", true);

            msg.setData(data);

            KonyMain.getLuaHandler().sendMessage(msg);
        }

    }

    @Override
    public void onStatus(int i) {
        // Both OK and CANCELED retry connect(), and any other result only unregisters. A further
        // failure returns through onConnectionFailed, which now skips the dialog because
        // dialogShown is set.
        KonyMain.getActivityContext().unRegisterOnActivityWearResultListener(this);

        if (i == Activity.RESULT_OK){
            // try again!
            if (apiClient != null){
                apiClient.connect();
            }
        } else if (i == Activity.RESULT_CANCELED) {
            // try again
            if (apiClient != null){
                apiClient.connect();
            }

        }
    }

    public void disconnect(){
        if (apiClient != null){
            apiClient.disconnect();
        }
    }

    /**
     * Translates a Play services error code into this bridge's status numbering. For example, 4000
     * gives 9 and 18 gives 5. Codes not listed map to -1, and each call logs both values.
     */
    public static int toKonyErrorConstant(int statusCode){
        int res = -1;
        switch (statusCode){
            case 1:
                res = 4;
                break;
            case 2:
                res = 6;
                break;
            case 3:
                res = 2;
                break;
            case 7:
                res = 8;
                break;
            case 8:
                res = 7;
                break;
            case 9:
                res = 3;
                break;
            case 16:
                res = 1;
                break;
            case 18:
                res = 5;
                break;
            case 4000:
                res = 9;
                break;
            case 4003:
                res = 11;
                break;
            case 4004:
                res = 10;
                break;
            default:
                break;

        }

        KonyApplication.getInstance().log(0, LOG_TAG, "getKonyErrorConstant is called statusCode = "+ statusCode+ " return res = "+ res);

        return res;
    }

}
