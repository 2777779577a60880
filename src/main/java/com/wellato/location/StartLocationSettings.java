/*
 * Opens the system location settings screen through the application context, and does nothing when
 * no context is available.
 */
package com.wellato.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solvavo.android.KonyMain;

public class StartLocationSettings {

	public static void startLocationActivity() {
		Intent locationServicesIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because the activity is started from an application context, not from an
		// activity.
		locationServicesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Context context = KonyMain.getAppContext();
		if (context != null) {
			Log.d("KonyLocation", context.getPackageName());
			context.startActivity(locationServicesIntent);
		}
	}

}
