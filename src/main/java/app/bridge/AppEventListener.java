package app.bridge;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * <b>Listener for application events - widget events and service
 * events.</b>
 */
public abstract class AppEventListener {
	/**
	 * The list is created lazily on the first addListener call, so every dispatch method has to
	 * treat null as "no listeners". The list is not synchronized and has no remove method.
	 */
	private static ArrayList<AppEventListener> listeners = null;
	/**
	 * 
	 * @return number of listeners.
	 */
	public static int listenerCount() {
		return (listeners != null ? listeners.size() : 0);
	}

	/**
	 * 
	 * @return true or false based on whether AppEventListeners are registered.
	 */
	public static boolean hasListeners() {
		return (listenerCount() > 0);
	}

	/**
	 * Add an event listener.
	 * 
	 * @param listener
	 *            AppEventListener
	 */
	public static void addListener(final AppEventListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<AppEventListener>();
		}
		listeners.add(listener);
	}

	/**
	 * The widget id is resolved once, outside the loop, and a null widget passes a null id. A
	 * listener that calls addListener during a dispatch changes the list while it is being
	 * iterated.
	 */
	public final static void dispatchWidgetEvent(final LuaWidget widget, final String event, final String action) {
		if (listeners != null && listeners.size() > 0) {
			final String widgetId = (widget != null) ? (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;

			for (final AppEventListener listener : listeners) {
				listener.onWidgetEvent(widgetId, event, action, null);
			}
		}
	}

	public final static void dispatchWidgetEventWithMetadata(final LuaWidget widget, final String event,
			final String action, JSONObject metatdata) {
		if (listeners != null && listeners.size() > 0) {
			final String widgetId = (widget != null) ? (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;

			for (final AppEventListener listener : listeners) {
				listener.onWidgetEvent(widgetId, event, action, metatdata);
			}
		}
	}

	/**
	 * This method only forwards the arguments to each registered listener; with no listeners it
	 * does nothing.
	 */
	public final static void dispatchServiceCall(final String serviceId, final Hashtable params, final String type) {
		if (listeners != null && listeners.size() > 0) {
			for (final AppEventListener listener : listeners) {
				listener.onServiceCall(serviceId, params, type);
			}
		}
	}

	public final static void dispatchServiceCallWithMetadata(String serviceid, String verb, JSONObject metaData) {
		if (listeners != null && listeners.size() > 0) {
			for (final AppEventListener listener : listeners) {
				listener.onServiceEvent(serviceid, verb, metaData);
			}
		}
	}

	/**
	 * Each listener is called in turn, so an exception thrown by one listener stops delivery to
	 * the listeners after it.
	 */
	public final static void dispatchError(final Throwable ex) {
		if (listeners != null && listeners.size() > 0) {
			for (final AppEventListener listener : listeners) {
				listener.onError(ex);
			}
		}
	}

	/**
	 * Widget event for this specific listener.
	 * 
	 * @param id
	 *            The widget id, or null if there is no widget.
	 * @param event
	 *            The event
	 * @param action
	 *            The sub event
	 * @param json
	 *            Optional metadata
	 */
	public abstract void onWidgetEvent(final String id, final String event, final String action, JSONObject json);
	/**
	 * Service event for this specific listener.
	 * 
	 * @param serviceId
	 *            the serviceId
	 * @param eventType
	 *            The event
	 * @param json
	 *            Optional metadata
	 */
	public abstract void onServiceEvent(final String serviceId, final String eventType, JSONObject json);

	public abstract void onServiceCall(final String serviceId, final Hashtable settings, final String type);

	public abstract void onError(final Throwable ex);
}
