/*
 * Forwards its own launch intent to the app's main activity, whose class name comes from KonyMain,
 * then finishes itself so it leaves no screen of its own.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class KonyHeadlessLauncherActivity extends AppCompatActivity {

    private static String activityClassName = "KonyHeadlessLauncherActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KonyApplication konyApplication = KonyApplication.getInstance();
        konyApplication.log(0, "KonyHeadlessLauncherActivity", "onCreate is called");
        super.onCreate(savedInstanceState);
        Intent appIntent = getIntent();
        String mainActivityClassName = getMainActivityClassName();
        // Retargeting the received intent instead of building a new one carries its action, data
        // and extras over to the main activity.
        appIntent.setClassName(this, mainActivityClassName);
        startActivity(appIntent);
        finish();
    }

    public String getMainActivityClassName() {
        return KonyMain.getMainActivityClassName();
    }
}
