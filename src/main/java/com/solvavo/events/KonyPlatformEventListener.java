/*
 * A static registry of listener instances with fan-out helpers. Each report method returns at once
 * when nothing is registered. Otherwise it calls the matching abstract hook on every registered
 * listener, in registration order. The list is created on the first register call. The string
 * constants name event kinds that callers pass as event types.
 */
package com.solvavo.events;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public abstract class KonyPlatformEventListener {
	public static final String PLATFORM_EVENT_APP_LOAD = "AppLoad";
	public static final String PLATFORM_EVENT_FORM_PRESHOW = "FormPreShow";
	public static final String PLATFORM_EVENT_FORM_POSTSHOW = "FormPostShow";
	public static final String PLATFORM_EVENT_FORM_ONHIDE = "FormOnHide";
	public static final String PLATFORM_EVENT_GESTURE = "Gesture";
	public static final String PLATFORM_EVENT_TOUCH = "Touch";
	public static final String PLATFORM_EVENT_ORIENTATION = "Orientation";
	public static final String PLATFORM_EVENT_APP_TRANSITION = "AppTransition";
	
	/**
	 * Stays null until the first register call; every reader treats null the same as empty.
	 */
	private static ArrayList<KonyPlatformEventListener> listeners;
	
	public static int getListenerCount(){
		return listeners != null ? listeners.size() : 0;
	}

	/**
	 * True once at least one listener is registered, and false again after the last one is
	 * unregistered.
	 */
	public static boolean isActive() {
		return getListenerCount() > 0;
	}
	
	/**
	 * Duplicates are not checked, so a listener registered twice is notified twice per report.
	 */
	public static void register(KonyPlatformEventListener listener) {
		if (KonyPlatformEventListener.listeners == null) {
			KonyPlatformEventListener.listeners = new ArrayList<KonyPlatformEventListener>();
		}
		
		KonyPlatformEventListener.listeners.add(listener);
	}
	
	public static final void reportError(Throwable error){
		if (KonyPlatformEventListener.listeners == null || KonyPlatformEventListener.listeners.size() <= 0) {
			return;
		}
		
		for (final KonyPlatformEventListener listener : KonyPlatformEventListener.listeners) {
			listener.onError(error);
		}
	}
	
	public static final void reportNetworkRequest(String url, Hashtable params, String reqID){
		if (KonyPlatformEventListener.listeners == null || KonyPlatformEventListener.listeners.size() <= 0) {
			return;
		}
		
		for (final KonyPlatformEventListener listener : KonyPlatformEventListener.listeners) {
			listener.onNetworkRequest(url, params, reqID);
		}
	}
	
	public static final void reportNetworkResponse(String url, String reqID, JSONObject response){
		if (KonyPlatformEventListener.listeners == null || KonyPlatformEventListener.listeners.size() <= 0) {
			return;
		}
		
		for (final KonyPlatformEventListener listener : KonyPlatformEventListener.listeners) {
			listener.onNetworkResponse(url, reqID, response);
		}
	}
	
	/**
	 * Looks up the widget id from the widget's ATTR_WIDGET_ID entry, casting it to String; a null
	 * widget yields a null id. Listeners receive null as the event value.
	 */
	public static final void reportUIEvent(LuaWidget widget, String eventType, String eventName){
		if (KonyPlatformEventListener.listeners == null || KonyPlatformEventListener.listeners.size() <= 0) {
			return;
		}
		
		String wID = null;
		
		if (widget != null) {
			wID = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
		}
		
		for (final KonyPlatformEventListener listener : KonyPlatformEventListener.listeners) {
			listener.onUIEvent(wID, eventType, eventName, null);
		}
	}

	/**
	 * Same lookup as the three-argument form, but the given eventValue is passed through to each
	 * listener.
	 */
	public static final void reportUIEvent(LuaWidget widget, String eventType, String eventName, JSONObject eventValue){
		if (KonyPlatformEventListener.listeners == null || KonyPlatformEventListener.listeners.size() <= 0) {
			return;
		}
		
		String wID = null;
		
		if (widget != null) {
			wID = (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID);
		}
		
		for (final KonyPlatformEventListener listener : KonyPlatformEventListener.listeners) {
			listener.onUIEvent(wID, eventType, eventName, eventValue);
		}
	}
	
	/**
	 * List.remove drops only the first equal entry, so a duplicate registration keeps one copy; a
	 * null listener or an empty registry is ignored.
	 */
	public static void unregister(KonyPlatformEventListener listener) {
		if (KonyPlatformEventListener.listeners == null || listener == null) {
			return;
		}
		
		KonyPlatformEventListener.listeners.remove(listener);
	}
	
	public abstract void onError(Throwable error);
	public abstract void onNetworkRequest(String url, Hashtable params, String reqID);
	public abstract void onNetworkResponse(String url, String reqID, JSONObject response);
	public abstract void onUIEvent(String wID, String eventType, String eventName, JSONObject eventValue);
}
