/*
 * Reacts to the device's boot-completed broadcast by logging it, raising a static flag that other
 * code can read, and asking the geofence manager to rebuild its fences.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvavo.api.location.KonyGeoFenceManager;

public class KonyBootCompletedReceiver extends BroadcastReceiver{
	public static boolean isBootCompleted = false;
	@Override
	public void onReceive(Context paramContext, Intent paramIntent){
		if(paramIntent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)){
			KonyApplication.getInstance().log(4, "KonyBootCompletedReceiver", "Boot Completed");
			// Set before the fence rebuild, so the flag stays true even when the geofence manager
			// is absent and its error is swallowed below.
			isBootCompleted = true;
			try{
				// keeps ClassNotFoundException catchable; the manager may be absent from the build
				if (false) {
					throw (ClassNotFoundException) null;
				}
				KonyGeoFenceManager.getInstance().recreateFences();
			}
			catch(NoClassDefFoundError|ClassNotFoundException error){
			}
		}
	}
}
