/*
 * Turns platform callbacks for widget events, service requests, service responses and errors into
 * APM events and queues them on ApmDispatchThread. Each handler returns early unless APM is
 * enabled globally and the monitor enables that event type. It then obtains an event, fills in ids
 * and JSON metadata by case, and sets the monitor as target before posting. A static table renames
 * widget event types before they are checked and sent.
 */
package app.bridge;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import org.json.JSONObject;

public class ApmPlatformListener extends AppEventListener {

	private com.solvavo.apm.KonyAPMMetricsBridge monitor = null;

	/**
	 * Maps platform event names to APM event names. It is filled once in the static block and only
	 * read afterwards.
	 */
	private static Hashtable<String, String> eventNameMap = null;

	static {
		eventNameMap = new Hashtable<String, String>(7);
		eventNameMap.put("FormPreShow", "FormEntry");
		eventNameMap.put("FormOnHide", "FormExit");
		eventNameMap.put("Touch", "Touch");
		eventNameMap.put("Orientation", "Orientation");
		eventNameMap.put("Gesture", "Gesture");
		eventNameMap.put("AppTransition", "AppTransition");
		eventNameMap.put("AppLoad", "AppLoad");
	}

	public ApmPlatformListener(com.solvavo.apm.KonyAPMMetricsBridge monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onWidgetEvent(String widgetId, String eventType, String subEventType,
			JSONObject metaData) {
		if (!KonyAPM.isEnabled()) {
			return;
		}

		// A known name is renamed, for example "FormPreShow" becomes "FormEntry". Any unlisted
		// name yields null here.
		String evType = eventNameMap.get(eventType);
		if (!monitor.isEventEnabled(evType)) {
			return;
		}

		// An unlisted type falls back to the raw eventType, so a custom type such as "Click" is
		// sent unchanged.
		evType = (evType == null) ? eventType : evType;

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain(widgetId, evType,
				subEventType);

		// Form entry and exit events are keyed by form: subEventType supplies the form id and the
		// widget id is cleared.
		if (evType == "FormEntry" || evType == "FormExit") {

			apmEvent.widgetId = null;
			apmEvent.formId  = subEventType;
			// add for Duration Based Events
			if (metaData != null) {
				KonyApplication.getInstance().log(0,"KonyAPMPlatformEventListener",
						"META DATA :: formDuration meta data ::"
								+ metaData.toString());
				apmEvent.metaData = metaData.toString();
			}

		} else if (evType == "AppTransition") {

			apmEvent.widgetId = null;
			apmEvent.formId  = null;
			if (metaData != null) {
				KonyApplication.getInstance().log(0,"KonyAPMPlatformEventListener",
						"META DATA :: foreground Duration meta data ::"
								+ metaData.toString());
				apmEvent.metaData = metaData.toString();
			}
		}
		else if (evType == "AppLoad") {

			apmEvent.widgetId = null;
			// For app load events the form id is taken from the widgetId argument, not from
			// subEventType.
			apmEvent.formId  = widgetId;
			if (metaData != null) {
				KonyApplication.getInstance().log(0,"KonyAPMPlatformEventListener",
						"META DATA App load Duration meta data ::"
								+ metaData.toString());
				apmEvent.metaData = metaData.toString();
			}
		}

		// The target tells the dispatch thread which monitor should receive the event.
		apmEvent.target = monitor;
		ApmDispatchThread.postEvent(apmEvent);
	}

	@Override
	public void onServiceCall(String url, Hashtable params,
			String middlewareServiceId) {
		if (!KonyAPM.isEnabled()) {
			return;
		}

		if (!monitor.isEventEnabled("ServiceRequest")) {
			return;
		}

		// Middleware URLs containing "MWServlet" are named by the explicit service id if one is
		// given, otherwise by the serviceID query parameter. A parse failure leaves the name null.
		String serviceName = null;
		if (url.contains("MWServlet")) {
			if (middlewareServiceId != null) {
				serviceName = middlewareServiceId;
			} else {
				try {
					Uri parser = Uri.parse(url);
					serviceName = parser.getQueryParameter("serviceID");
				} catch (Exception e) {
					serviceName = null;
				}
			}
		}

		// If serviceName is still NULL then set the base path as service name
		if (serviceName == null) {
			// Any other URL is named by its part before the first '?', so "/api/items?page=2"
			// becomes "/api/items".
			serviceName = url.split("\\?")[0];
		}

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain(
				"ServiceRequest", serviceName);
		apmEvent.target = monitor;
		ApmDispatchThread.postEvent(apmEvent);
	}

	@Override
	public void onServiceEvent(String url, String middlewareServiceId,
			JSONObject metaData) {
		if (!KonyAPM.isEnabled()) {
			return;
		}

		if (!monitor.isEventEnabled("ServiceResponse")) {
			return;
		}

		// Names are resolved exactly as in onServiceCall, so a request and its response carry the
		// same service name.
		String serviceName = null;
		if (url.contains("MWServlet")) {
			if (middlewareServiceId != null) {
				serviceName = middlewareServiceId;
			} else {
				try {
					Uri parser = Uri.parse(url);
					serviceName = parser.getQueryParameter("serviceID");
				} catch (Exception e) {
					serviceName = null;
				}
			}
		}

		// If serviceName is still NULL then set the base path as service name
		if (serviceName == null) {
			serviceName = url.split("\\?")[0];
		}

		// This uses the no-argument obtain, so the event type and service name are assigned
		// directly.
		KonyAPMEvent apmEvent = KonyAPMEvent.obtain();
		apmEvent.eventType = "ServiceResponse";
		apmEvent.subEventType = serviceName;
		
		if (metaData != null) {
			apmEvent.metaData = metaData.toString();
		}
		
		apmEvent.target = monitor;
		ApmDispatchThread.postEvent(apmEvent);
	}

	@Override
	public void onError(Throwable t) {
		if (!KonyAPM.isEnabled()) {
			return;
		}

		// A null throwable is dropped before the monitor is consulted.
		if (t == null) {
			return;
		}

		if (!monitor.isEventEnabled("Error")) {
			return;
		}

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain("Error",
				t.getMessage());

		JSONObject metaData;
		try {
			metaData = new JSONObject();
			if (t instanceof KonyJSException) {
				KonyJSException e = (KonyJSException) t;
				// For script exceptions the sub-event becomes the script message, and the metadata
				// adds the file, method, line and stack trace.
				apmEvent.subEventType = e.message;

				metaData.put("errmsg", e.message);
				metaData.put("errfile", e.fileName);
				metaData.put("errmethod", e.sourceLine);
				metaData.put("errline", e.lineNumber);
				metaData.put("errstacktrace", e.stackTrack);
			} else {
				metaData.put("errmsg", t.getMessage());
			}
			apmEvent.metaData = metaData.toString();
			apmEvent.target = monitor;

			ApmDispatchThread.postEvent(apmEvent);
		} catch (Exception e) {
			KonyApplication.getInstance().log(2,"KonyAPMPlatformEventListener",
					Log.getStackTraceString(e));
			return;
		}
	}
}
