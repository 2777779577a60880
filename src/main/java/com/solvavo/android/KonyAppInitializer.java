/*
 * Classifies how the app was started from its launch Intent, gathers launch parameters from that
 * Intent, and runs the script-side initialization callbacks that choose the first form to show.
 * getLaunchMode stores the mode in currentLaunchMode, and parseLaunchParams branches on that
 * stored mode, so the mode must be set before parameters are parsed. handleAppLaunch keeps the
 * parsed table in launchParams. setAppInitializationEvents stores the callback table in
 * appInitEvents and immediately runs startAppInitialization, which gives the mode and launchParams
 * to the registered callbacks in order and then shows the form they return. Once appInitEvents is
 * set, a later launch through handleAppLaunch posts one callback to the Lua handler instead of
 * simply redrawing the current form.
 */
package com.solvavo.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.wellato.library.KonyLibrary;
import com.solvavo.api.location.KonyGeoFenceManager;
import com.solvavo.api.service.KonyForegroundService;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyAppInitializer {

	/**
	 * Launch-mode codes returned by getLaunchMode and handed to the script callbacks as a Double
	 * inside the launch table; the code here only compares them for equality.
	 */
	public static final int APP_LAUNCH_MODE_NORMAL = 1;
	public static final int APP_LAUNCH_MODE_PUSH = 2;
	public static final int APP_LAUNCH_MODE_URL = 3;
	public static final int APP_LAUNCH_MODE_LOCAL_NOTIFICATION = 4;
	public static final int APP_LAUNCH_MODE_LIBRARY = 5;
	public static final int APP_LAUNCH_MODE_FOREGROUND_SERVICE = 6;
	public static int stateMarker = 0;
    public static int modulusDivisor = 2;
    public static int unitStep = 1;
    public static int stateCounter = 0;

    static {
        try {
            stateCounter =  (74);
        } catch (Exception e) {
            throw e;
        }

        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {}
    }

    public static int constantSixteen() {
        return 16;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantTwo() {
        return 2;
    }
	private static final String keyNameFirst = StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b6d), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232ba));
	private static final String keyNameSecond = StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b50), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23258), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883a));
	private static final String keyNameThird = StringDecoder.decodeB("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa08688b7), (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868809), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ac));
	private static final String keyNameFourth = StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb2324e), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4a2));
	
	private static final String cacheKeyC = StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b60), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4b7), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4aa));
	private static final String cacheKeyE = StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23299), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b6));
	private static final String cacheKeyF = StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b1f), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b28));
	private static final String cacheKeyD = StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868896), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232ba));
	private static final String cacheKeyG = StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b0e), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232a2), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b4));
	
	

	/**
	 * Mode of the most recent launch. It starts as normal, is overwritten by getLaunchMode and
	 * setAppLaunchModeToPush, and is reset by resetLaunchModeAndParams. parseLaunchParams reads
	 * it, so it must be current before parameters are parsed.
	 */
	private static int currentLaunchMode = APP_LAUNCH_MODE_NORMAL;
	/**
	 * Parameters parsed from the last handled Intent. It stays null until handleAppLaunch runs, or
	 * after a reset, and is placed into the launch table as it is.
	 */
	private static LuaTable launchParams = null;
	/**
	 * Script callbacks keyed by event name. While this is null, handleAppLaunch only redisplays
	 * the current form, and then only when a refresh is requested.
	 */
	private static Hashtable appInitEvents = null;
	public static LuaForm appServiceReturnedForm = null;
	
	/**
	 * Tests conditions in a fixed priority: a particular action without a particular extra means
	 * normal, then any of three push extras, then a data URI with a scheme, then a
	 * package-specific action for local notifications, then an action containing the app
	 * identifier (a shortcut), then library arguments, then a foreground-service extra. The first
	 * match wins. For example, an Intent with both a push extra and a data URI is reported as
	 * push, unless the first test has already matched it. The result is also stored in
	 * currentLaunchMode.
	 */
	public static int getLaunchMode(Intent intent) {
		
		/*
		 * By default we are setting the launch mode to APP_LAUNCH_MODE_NORMAL. 
		 * We will set this to the correct type if its anything else.
		 */
		currentLaunchMode = APP_LAUNCH_MODE_NORMAL;
		
		String action = intent.getAction();
		String packageName = KonyMain.getAppContext().getPackageName();
		
		//Set the App identifier here
		String APP_IDENTIFIER = packageName + StringDecoder.decodeB("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23280), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b10), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4aa));
		
		if( action != null && action.equals(StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4fb), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d436), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883e)) ) && !intent.hasExtra(StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b83), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23221), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b7))) ){
			currentLaunchMode = APP_LAUNCH_MODE_NORMAL;
		} else if( intent.hasExtra(StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232fd), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232bb)))
				|| intent.hasExtra(StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d415), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232bb))) 
				|| intent.hasExtra(StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868851), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883e)))){
			currentLaunchMode = APP_LAUNCH_MODE_PUSH;
		} else if(intent.getData() != null && intent.getData().getScheme() != null){
			currentLaunchMode = APP_LAUNCH_MODE_URL;
		} else if(action != null && action.equals(packageName + StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4bd), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086885c), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ac)))){
			currentLaunchMode = APP_LAUNCH_MODE_LOCAL_NOTIFICATION;
		} else if(action != null && action.contains(APP_IDENTIFIER)){
			currentLaunchMode = APP_LAUNCH_MODE_URL;
			// parseLaunchParams reads this flag to copy the Intent extras when a URL-mode launch
			// has no data URI, and clears it once it has done so.
			KonyMain.APP_SHORTCUT = true;
		} else if (intent.hasExtra(KonyLibrary.KEY_LIBRARY_ARGS)) {
			currentLaunchMode = APP_LAUNCH_MODE_LIBRARY;
		} else if (intent.hasExtra(KonyForegroundService.foregroundServiceExtraKey)) {
			currentLaunchMode = APP_LAUNCH_MODE_FOREGROUND_SERVICE;
		}
		
		return currentLaunchMode;
	}

	/**
	 * Parses parameters for the mode that getLaunchMode already stored. When callbacks are
	 * registered, the work is posted to the Lua handler, so the script runs on that handler's
	 * thread and not on the caller's. Without callbacks, the current form is redrawn only when
	 * isFormRefreshNeeded is true.
	 */
	public static void handleAppLaunch(final Intent intent, final boolean isFormRefreshNeeded) {
		
		launchParams = KonyAppInitializer.parseLaunchParams(intent);
		

		if(appInitEvents != null){
			KonyMain.getLuaHandler().post(new Runnable() {
				
				@Override
				public void run() {
					String targetFormID = null;
				
					LuaTable launchParamsTable = new LuaTable();
					// The mode is stored as a Double, as in startAppInitialization.
					launchParamsTable.setTable("", new Double(currentLaunchMode));
					launchParamsTable.setTable("", launchParams);
					// Defaults to the form now on screen. If the callback is missing, throws, or
					// returns nothing usable, that form is displayed again.
					LuaForm returnedForm = LuaForm.getLuaForm(KonyMain.currentformID);

					Object formEvent = appInitEvents.get("");
					if( formEvent != null && formEvent != LuaNil.nil ){
						try {
							KonyApplication.getKonyLoggerInstance().log(0, "", ""+currentLaunchMode);
							Object[] args = {launchParamsTable};
							Object[] result = ((Function)formEvent).execute(args);

							// A string result is taken as a form id to navigate to. Any other
							// non-nil value is cast to LuaForm, and a value of another type throws
							// ClassCastException, which the catch below logs.
							if(result != null && result.length > 0 && result[0] != null && result[0] != LuaNil.nil ){
								if( result[0] instanceof String ){
									targetFormID = (String) result[0];
								} else {
									returnedForm = (LuaForm) result[0];
								}
							}

						} catch (Exception e) {
							// The error is logged at level 2 and swallowed, so the default form
							// from above is still shown.
							KonyApplication.getKonyLoggerInstance().log(2, "", Log.getStackTraceString(e));
						}
					}
					
					// A form id takes precedence over a form object.
					if(targetFormID != null){
						KonyMVCUtils.navigateToForm(targetFormID, "");
					} else if (returnedForm != null) {
						returnedForm.displayForm();
					}
					
				}
			});
						
		} else if(isFormRefreshNeeded){
			// Without callbacks, the form can be shown again only when a current form id is known.
			if ((KonyMain.currentformID != null)) {
				LuaForm.showForm(KonyMain.currentformID);
			}
		}
		
	}

	/**
	 * Clears everything left by the last launch, including the shortcut flag, so a later launch
	 * that skips getLaunchMode sees normal mode and no parameters.
	 */
	public static void resetLaunchModeAndParams() {
		currentLaunchMode = APP_LAUNCH_MODE_NORMAL;
		launchParams = null;
		KonyMain.APP_SHORTCUT = false;
	}
	

	/**
	 * Passing null only clears the callbacks and does not start anything. A non-null table runs
	 * initialization synchronously on the calling thread before this method returns.
	 */
	public static void setAppInitializationEvents(Hashtable table){
		
		appInitEvents = table;
		
		/*
		 * App initialization is kicked off as soon as the events are set.
		 */
		if(table != null){
			startAppInitialization();
		}
	}

	/**
	 * Forces push mode without inspecting an Intent, so parseLaunchParams will next read the push
	 * payload layout.
	 */
	public static void setAppLaunchModeToPush() {
		currentLaunchMode = APP_LAUNCH_MODE_PUSH;
		
	}
	
	/**
	 * Builds one launch table holding the mode and the parameters, and passes that same table to
	 * up to five callbacks looked up by name. The first two callbacks have their results ignored.
	 * The next two may each return a form id or a form. The last runs only when neither of those
	 * returned anything. A nil result from the fourth callback keeps the choice made by the third.
	 * If one returns an id and the other a form object, both are kept and the id wins at
	 * navigation. Any exception ends the remaining steps.
	 */
	public static void startAppInitialization(){
		
		LuaTable launchTable = new LuaTable();
		launchTable.setTable(StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d439), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4aa)), new Double(currentLaunchMode));
		launchTable.setTable(StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa08688cd), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2d)), launchParams);

		
		String targetFormID = null;
		LuaForm returnedForm = null;
		
		try {
			
			/*
			 * Fire each registered event in turn with the launch table.
			 */
			Object earlyEvent = appInitEvents.get(StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23256), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b29)));
			if( earlyEvent != null && earlyEvent != LuaNil.nil ){
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883a), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883b)),StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33bcb), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ab)));
				Object[] args = {launchTable};
				((Function)earlyEvent).execute(args);
			}

			Object followingEvent = appInitEvents.get(StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2d), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2d)));
			if( followingEvent != null && followingEvent != LuaNil.nil ){
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b42), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23260), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883c)), StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d483), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23231), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b0)) + currentLaunchMode);
				Object[] args = {launchTable};
				((Function)followingEvent).execute(args);
			}

			Object formEvent = appInitEvents.get(StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d45a), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b29)));
			if( formEvent != null && formEvent != LuaNil.nil ){
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeB("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa08688ad), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232e4), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2d)), StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868868), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b0)) + currentLaunchMode);
				Object[] args = {launchTable};
				Object[] result = ((Function)formEvent).execute(args);

				if(result != null && result.length > 0 && result[0] != null && result[0] != LuaNil.nil ){
					if( result[0] instanceof String ){
						targetFormID = (String) result[0];	
					} else {
						returnedForm = (LuaForm) result[0];
					}
				}
			}
			
			/*
			 * A form returned by this later event overrides the one returned above.
			 */
			
			Object lateFormEvent = appInitEvents.get(StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d43c), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb2320b), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ab)));
			if( lateFormEvent != null && lateFormEvent != LuaNil.nil ){
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23241), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ac)), StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4b4), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4a3)) + currentLaunchMode);
				Object[] args = {launchTable};
				Object[] result = ((Function)lateFormEvent).execute(args);

				if(result != null && result.length > 0 && result[0] != null && result[0] != LuaNil.nil ){
					if( result[0] instanceof String ){
						targetFormID = (String) result[0];	
					} else {
						returnedForm = (LuaForm) result[0];
					}
				}
			}

			//recreate all the geofences if that is still pending;
			//skipped when the location classes are missing
			try {
				// Runs after the callbacks and before navigation, so any pending fences are
				// recreated before the first form appears. If an earlier callback threw, the outer
				// catch skips this step as well.
				if (KonyGeoFenceManager.isRecreateGeofencesPending) {
					KonyGeoFenceManager.getInstance().recreateFences();
				}
			} catch (NoClassDefFoundError ignored) {
			}

			/*
			 * Navigate to the returned form, if any.
			 */
			if(targetFormID != null){
				KonyMVCUtils.navigateToForm(targetFormID, "");
			} else if (returnedForm != null) {
				returnedForm.displayForm();
			} else {
				/*
				 * No form was returned: fire the remaining event, if registered.
				 */
				Object fallbackEvent = appInitEvents.get(StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4cc), (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868874), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ae)));
				if( fallbackEvent != null && fallbackEvent != LuaNil.nil ){
					KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeB("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232a6), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d446), (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868839)), StringDecoder.decodeA("", (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232f7), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2c)) + currentLaunchMode);
					((Function)fallbackEvent).execute(new Object[]{launchTable});
				}
			}
		} catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b96), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2e)), Log.getStackTraceString(e));
			// When running as a library, the failure and its exception are also reported through
			// KonyLibrary.
			if(KonyStartupInitializer.isLibrary) {
				KonyLibrary.libraryInitializationStatus(KonyStartupInitializer.LIBRARY_INIT_FAILED, e);
			}
		}	
	}
	
	
	/**
	 * Collects the launch parameters from the intent according to the current launch mode.
	 * @param intent The intent from which to extract the data
	 * @return LuaTable The parameters found for the current launch mode.
	 */
	private static LuaTable parseLaunchParams(Intent intent){
		// An empty table is returned for any mode other than push, URL and library, and at every
		// early exit below.
		LuaTable table = new LuaTable();

	
		/*
		 * Parse the PUSH notification payload.
		 */
		if(currentLaunchMode == APP_LAUNCH_MODE_PUSH){
			
			// The push payload is a nested bundle holding parallel string arrays of keys and
			// values. A missing outer bundle, inner bundle or key array yields an empty table.
			Bundle bundle = intent.getExtras();
			if(bundle == null){
				return table;
			}
			
			Bundle innerBundle = bundle.getBundle(StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4dd), (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b2f)));
			if(innerBundle == null){
				return table;
			}
			
			String[] keySet = innerBundle.getStringArray(StringDecoder.decodeA("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868837), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b4)));
			String[] valueSet = innerBundle.getStringArray(StringDecoder.decodeA("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33bcb), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4ac)));
			
			if(keySet == null){
				return table;
			}
			
			// Keys and values pair by index, and null keys are skipped. For example, keys [a,
			// null, c] with values [1, 2, 3] give a→1 and c→3.
			for(int i=0; i < keySet.length; i++){
				if(keySet[i] != null){
					table.setTable(keySet[i], valueSet[i]);
				}
			}
			
		/*
		 * App has been launched via URL. Lets parse and set the extras.
		 */
		} else if (currentLaunchMode == APP_LAUNCH_MODE_URL){
			// With no data URI, only a shortcut launch yields parameters. All extras are copied
			// with getString into a nested table under one key, and the shortcut flag is cleared
			// so it cannot carry into a later launch.
			Uri uri = intent.getData();
			if(uri == null){
				/*
				 * If this is an app shortCut, just parse the extras and pass it
				 */
				if(KonyMain.APP_SHORTCUT){
					Bundle bundle = intent.getExtras();
					LuaTable shortCutTable = new LuaTable();
					if(bundle != null){
						for( String key : bundle.keySet()){
							// Bundle.getString returns null for an extra that is not a String, so
							// such extras arrive as null values.
							shortCutTable.setTable(key, bundle.getString(key));
						}
					}
					table.setTable(StringDecoder.decodeB("", (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868849), (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d443), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b0)), shortCutTable);
					KonyMain.APP_SHORTCUT = false;
				}
				return table;
			}
			
			try {
				// The full URI string is stored before the query is parsed, so it stays in the
				// table even if java.net.URI rejects the string below.
				table.setTable(StringDecoder.decodeB("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d4b9), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb2325a), (char) (XorKeyProviderB.nextKeyB() ^ 0xa0868839)), uri.toString());
				URI formalURI = new URI(uri.toString());
				List<NameValuePair> paramsList = URLEncodedUtils.parse( formalURI, StringDecoder.decodeB("", (char) (XorKeyProviderA.nextKeyA() ^ 0xaad33b79), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb23224), (char) (XorKeyProviderC.nextKeyC() ^ 0x3fb232b4)) );
				
				if( paramsList == null ){
					return table;
				}
				
				for (NameValuePair nameValuePair : paramsList) {
					String key = nameValuePair.getName();
					String value = nameValuePair.getValue();
					if ( key != null ) {
						table.setTable(key, value);
					}
				}
				
			} catch (URISyntaxException e) {
				// A malformed URI is logged, and the table still holds the raw URI string.
				KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeA("", (char) (XorKeyProviderD.nextKeyD() ^ 0xb718d451), (char) (XorKeyProviderB.nextKeyB() ^ 0xa086883e)), Log.getStackTraceString(e));
			}
		} else if( currentLaunchMode == APP_LAUNCH_MODE_LIBRARY ) {
			// Library arguments arrive as a bundle stored under KEY_LIBRARY_ARGS, which itself
			// holds a serializable Map under the same key. When that Map is present, it is
			// converted whole and replaces the empty table.
			Bundle bundle = intent.getBundleExtra(KonyLibrary.KEY_LIBRARY_ARGS);
			if (bundle == null) {
				return table;
			} else {
				Map extras = (Map)bundle.getSerializable(KonyLibrary.KEY_LIBRARY_ARGS);
				if (extras != null) {
					table = CommonUtil.convertMapToLuaTable(extras);
				}
				return table;
			}

		}

		return table;
	}
}
