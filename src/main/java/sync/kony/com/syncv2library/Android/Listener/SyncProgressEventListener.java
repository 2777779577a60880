/*
 * Forwards sync progress notifications to a SyncProgressCallback, handing over only the context
 * map.
 */
package sync.kony.com.syncv2library.Android.Listener;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

public class SyncProgressEventListener implements ISyncProgressEventListener {
    private final SyncProgressCallback konySyncProgressCallback;

    public SyncProgressEventListener(SyncProgressCallback konySyncProgressCallback) {
        this.konySyncProgressCallback = konySyncProgressCallback;
    }

    /**
     * The phase and state arguments are not passed on. The callback sees only the context map,
     * which may therefore need to carry that information.
     */
    @Override
    public void syncProgressEventNotification(SyncSessionPhase syncPhase, SyncSessionState syncSessionState, HashMap<String, Object> context) {

        // With a null callback, each notification is dropped silently instead of throwing.
        if (this.konySyncProgressCallback != null){
            this.konySyncProgressCallback.onProgress(context);
        }
    }
}
