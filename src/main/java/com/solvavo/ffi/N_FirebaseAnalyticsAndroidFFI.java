/*
 * Bridges a script runtime to a native Firebase analytics helper object. The outer library
 * registers no functions of its own and hands out one nested library through getClasses. That
 * nested library builds the native object in createInstance and, in execute, maps a call index to
 * one of four wrappers. Each call passes the native instance first, followed by string arguments,
 * and both null and LuaNil become Java null. A wrong argument count yields code 100 with a
 * message, and a successful call yields nil and 0.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public class N_FirebaseAnalyticsAndroidFFI extends JSLibrary {

String methods[] = {
};
Library libs[] = null;
		 
     /**
      * Builds a new one-element array on every call and stores it in libs, replacing the previous
      * array.
      */
     public Library[] getClasses() {
	   libs = new Library[1];
           libs[0] = new FirebaseActivity();
           return libs;
    }

    /**
     * Always returns null, because the outer library lists no callable methods.
     */
    public Object[] execute(int index, Object[] a) {
		Object[] ret = null;int n = a.length;
		
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "FirebaseAnalyticsAndroidFFI";
	}
	class FirebaseActivity extends JSLibrary {
		 //Method Ids
	    public static final String initFirebaseAnalyticsFFI= "initFirebaseAnalyticsFFI";
	    public static final String trackEvents= "trackEvents";
	    public static final String trackFirebaseExceptions= "trackFirebaseExceptions";
	    public static final String trackPageView= "trackPageView";
		 //Method List
		      
		String methods[] = {
			initFirebaseAnalyticsFFI,
			trackPageView,
			trackEvents,
			trackFirebaseExceptions,
		};
		public Object createInstance(Object[] args) {
			return new com.MissionFCUMobile.MissionNative.FirebaseActivity();
		}

		public Object[] execute(int index, Object[] a) {
			Object[] ret = null;int n = a.length;
			// Case numbers follow the order of the methods array, not the order of the constants
			// above, so index 1 is trackPageView and index 2 is trackEvents; reordering either one
			// alone routes calls to the wrong wrapper.
			switch (index) {
				case 0:
					// Requires exactly one argument, the native instance; for example, passing two
					// arguments falls to the else branch and returns {100.0, "Invalid Params"}.
					if(n >= 1 && n <= 1) {
						ret = initFirebaseAnalyticsFFI(a[0]);
					} else {
						return new Object[] {new Double(100), "Invalid Params"};
					}
					break;
				case 1:
					if(n >= 2 && n <= 2) {
						int p_next = 1;
						java.lang.String trackPageView_paramName = null;
						// A script nil may arrive as Java null or as LuaNil.nil, so both map to
						// null; any other non-String value fails the cast with ClassCastException.
						if (a[p_next + 0] != null && a[p_next + 0]!=LuaNil.nil) {
							trackPageView_paramName = (java.lang.String) a[p_next + 0];
						}
						ret = trackPageView(a[0], trackPageView_paramName);
					} else {
						return new Object[] {new Double(100), "Invalid Params"};
					}
					break;
				case 2:
					// Takes four arguments, the instance, event name, event parameters and screen
					// name, read from a[1] to a[3] through the p_next offset.
					if(n >= 4 && n <= 4) {
						int p_next = 1;
						java.lang.String eventName = null;
						if (a[p_next + 0] != null && a[p_next + 0]!=LuaNil.nil) {
							eventName = (java.lang.String) a[p_next + 0];
						}
						java.lang.String eventParams = null;
						if (a[p_next + 1] != null && a[p_next + 1]!=LuaNil.nil) {
							eventParams = (java.lang.String) a[p_next + 1];
						}
						java.lang.String screenName = null;
						if (a[p_next + 2] != null && a[p_next + 2]!=LuaNil.nil) {
							screenName = (java.lang.String) a[p_next + 2];
						}
						ret = trackEvents(a[0], eventName, eventParams, screenName);
					} else {
						return new Object[] {new Double(100), "Invalid Params"};
					}
					break;
				case 3:
					if(n >= 2 && n <= 2) {
						int p_next = 1;
						java.lang.String trackFirebaseExceptions_paramName = null;
						if (a[p_next + 0] != null && a[p_next + 0]!=LuaNil.nil) {
							trackFirebaseExceptions_paramName = (java.lang.String) a[p_next + 0];
						}
						ret = trackFirebaseExceptions(a[0], trackFirebaseExceptions_paramName);
					} else {
						return new Object[] {new Double(100), "Invalid Params"};
					}
					break;
				//End of switch
			}
			// An index outside 0 to 3 matches no case and returns null.
			return ret;
		}

		public String[] getMethods() {
			return methods;
		}

		public String getNameSpace() {
			return "FirebaseActivity";
		}

		 

		//initFirebaseAnalyticsFFI begins
		public final Object[] initFirebaseAnalyticsFFI(Object obj) {
			// The cast throws ClassCastException if the first script argument is not the object
			// built by createInstance.
			com.MissionFCUMobile.MissionNative.FirebaseActivity jObj = (com.MissionFCUMobile.MissionNative.FirebaseActivity) obj;

    		jObj.initFirebaseAnalyticsFFI();
			// A successful call returns nil as the value and 0 as the status code, the counterpart
			// of the 100 returned for a bad argument count.
			Object[] ret = new Object[] { LuaNil.nil, new Double(0) };
			return ret;
		}
		//initFirebaseAnalyticsFFI ends
		

		//trackPageView begins
		public final Object[] trackPageView(Object obj, java.lang.String screenName) {
			com.MissionFCUMobile.MissionNative.FirebaseActivity jObj = (com.MissionFCUMobile.MissionNative.FirebaseActivity) obj;

    		jObj.trackPageView(screenName);
			Object[] ret = new Object[] { LuaNil.nil, new Double(0) };
			return ret;
		}
		//trackPageView ends
		

		//trackEvents begins
		public final Object[] trackEvents(Object obj, java.lang.String eventName, java.lang.String eventParams, java.lang.String screenName) {
			com.MissionFCUMobile.MissionNative.FirebaseActivity jObj = (com.MissionFCUMobile.MissionNative.FirebaseActivity) obj;

    		// The event parameters reach the native call as one string, with no parsing in this
    		// wrapper.
    		jObj.trackEvents(eventName, eventParams, screenName);
			Object[] ret = new Object[] { LuaNil.nil, new Double(0) };
			return ret;
		}
		//trackEvents ends
		

		//trackFirebaseExceptions begins
		public final Object[] trackFirebaseExceptions(Object obj, java.lang.String paramName) {
			com.MissionFCUMobile.MissionNative.FirebaseActivity jObj = (com.MissionFCUMobile.MissionNative.FirebaseActivity) obj;

    		jObj.trackFirebaseExceptions(paramName);
			Object[] ret = new Object[] { LuaNil.nil, new Double(0) };
			return ret;
		}
		//trackFirebaseExceptions ends
		

	}
}
