/*
 * Passes activity lifecycle callbacks on to listeners held in one static set. Listeners join
 * through addActivityLifeCycleListener, and each on* method calls the method of the same name on
 * every listener present when dispatch began. The set is created on the first add, so dispatch
 * before any registration does nothing. Because it is a HashSet, a listener registered twice is
 * called once, and the order in which listeners are called is not defined.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public class KonyActivityLifeCycleDispatcher {

	/**
	 * Null until the first add; no code in this class sets it back to null.
	 */
	private static Set<KonyActivityLifeCycleListener> listeners = null;

	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener){

		if(listeners == null){
			listeners = new HashSet<KonyActivityLifeCycleListener>();
		}
		// Adding an equal listener again keeps a single entry.
		listeners.add(listener);
	}
	/**
	 * Passes the request code, result code and intent to each listener unchanged.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(listeners != null && listeners.size() != 0){
			// Iterating over a copy lets a listener add or remove listeners from inside a
			// callback without changing the set mid-loop.
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	public static void onCreate(Bundle savedInstanceState) {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onCreate(savedInstanceState);
			}		
		}
	}

	/**
	 * Listeners stay registered after onDestroy; only removeActivityLifeCycleListener takes them
	 * out.
	 */
	public static void onDestroy() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onDestroy();
			}			
		}
	}
	
	public static void onNewIntent(Intent intent) {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onNewIntent(intent);
			}			
		}
	}
	
	public static void onPause() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onPause();
			}			
		}
	}
	
	public static void onRestart() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onRestart();
			}		
		}
	}
	
	public static void onResume() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onResume();
				
			}		
		}
	}

	public static void onStart() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onStart();
			}	
		}
	}

	public static void onStop() {
		if(listeners != null && listeners.size() != 0){
			for(KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)){
				listener.onStop();
			}			
		}
	}

	/**
	 * Does nothing when the set was never created, is empty, or does not hold the listener.
	 */
	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener){
		
		if(listeners != null && listeners.size() != 0){
			listeners.remove(listener);
		}
	}

}
