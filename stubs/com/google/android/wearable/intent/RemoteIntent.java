// Stand-in for the Wear OS support library's RemoteIntent (com.google.android.support:wearable, not
// served by the registry): hands the intent for the given watch to the Wear OS companion app, and
// reports RESULT_FAILED at once when that app is not installed.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;

public class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    static final String COMPANION_PACKAGE = "com.google.android.wearable.app";
    static final String ACTION_REMOTE_INTENT = "com.google.android.wearable.intent.action.REMOTE_INTENT";

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        try {
            context.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (resultReceiver != null) {
                resultReceiver.send(RESULT_FAILED, null);
            }
            return;
        }
        Intent remote = new Intent(ACTION_REMOTE_INTENT)
                .setPackage(COMPANION_PACKAGE)
                .putExtra("com.google.android.wearable.intent.extra.INTENT", intent)
                .putExtra("com.google.android.wearable.intent.extra.NODE_ID", nodeId)
                .putExtra("com.google.android.wearable.intent.extra.RESULT_RECEIVER", resultReceiver);
        context.sendBroadcast(remote);
    }
}
