/*
 * Lets the host application register with the Apptentive SDK, attach a customer id to the person
 * data and report named events from the current activity.
 */
package com.example.androidapptentivewrapper;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.ApptentiveConfiguration;
import com.apptentive.android.sdk.ApptentiveInternal;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class AndroidApptentiveWrapper extends KonyApplication{

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public boolean register(String AppKey, String AppSignature){

		// The cast throws ClassCastException unless the application context is an instance of this
		// class.
		AndroidApptentiveWrapper appContext = (AndroidApptentiveWrapper) KonyMain.getAppContext();
		
		// If either value is null, registration is skipped, but the check below still runs, so an
		// earlier registration still returns true.
		if(AppKey != null && AppSignature != null) {

			// This code initializes Apptentive.
			ApptentiveConfiguration apptentiveConfig = new ApptentiveConfiguration(/* app key */ AppKey, /* app signature*/ AppSignature);
			Apptentive.register(appContext, apptentiveConfig);
	
		}
		if( ApptentiveInternal.isApptentiveRegistered()) {

			return true;
		}

		return false;

	}

	public void addCustomerId(String customerId) {

		Apptentive.addCustomPersonData("customer_id", customerId);
	}

	public void engage(String eventName) {
		
		Apptentive.engage(KonyMain.getActivityContext(), eventName);
		
	}

}
