package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.util.Preferences;

/**
 * Readies what the push service reads before Firebase hands it an intent: when Firebase started
 * the process for a message (the app itself not started), the app's stored state is opened as the
 * start opens it.
 */
public final class FcmIntentHandler {

    public static void handle() {
        if (StartupInitializer.appState == null) {
            StartupInitializer.appState = new Preferences(KonyApplication.getAppContext());
        }
    }
}
