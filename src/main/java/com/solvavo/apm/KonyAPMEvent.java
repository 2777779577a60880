/*
 * Reuses event objects through a pool of up to 30 instances: obtain takes one from the pool or
 * creates it and stamps the current form id, and recycle clears its string fields and hands it
 * back.
 */
package com.solvavo.apm;

import androidx.core.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {
	
	public String eventType;
	public String subEventType;
	public String formId;
	public String widgetId;
	public String flowTag;
	public String metaData;
	public Object target;
	
	private static final Pools.SynchronizedPool<KonyAPMEvent> pool = new Pools.SynchronizedPool<KonyAPMEvent>(30);
	
	private KonyAPMEvent() {

	}
	
	private static String currentFormId() {
		KonyMain ac = KonyMain.getActivityContext();
		String formId = null;
		if (ac != null) {
			formId = ac.getCurrentFormId();
		}
		return formId;
	}
	
	public static KonyAPMEvent obtain() {
		KonyAPMEvent event = pool.acquire();
		// An empty pool yields null, so a new instance is made instead.
		event = (event != null) ? event : new KonyAPMEvent();
		event.formId = currentFormId();
		return event;
	}
	
	public static KonyAPMEvent obtain(String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}
	
	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.widgetId = widgetId;
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
		
	}
	
	/**
	 * The event must not be used after this call, since a later obtain may hand it out again;
	 * releasing one that is already pooled throws, and with a full pool the event is simply
	 * dropped.
	 */
	public void recycle() {
		eventType = null;
		subEventType = null;
		formId = null;
		widgetId = null;
		flowTag = null;
		metaData = null;
		pool.release(this);
	}
}
