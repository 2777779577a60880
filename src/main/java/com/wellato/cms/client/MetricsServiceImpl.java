/*
 * Collects analytics events, sends session and custom reports, and uploads stored events in
 * batches to the URLs held in ReportConfiguration. Events pass validation in memory, gather in the
 * shared MetricsParams.eventBuffer, move into the "CMSEvents" table when the buffer reaches the
 * auto-flush count or a lifecycle stop occurs, and are then sent batch by batch from that table.
 * Static flags shared by all instances let only one batch upload run at a time and mark a forced
 * flush that drains every stored batch. A fixed-rate timer and a foreground check restart the
 * session after long use or long absence, and each new session is posted before stored events are
 * flushed.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MetricsServiceImpl implements MetricsService {

    /**
     * Static guard set false while a batch upload is in flight and back to true in both callbacks,
     * so at most one metrics send runs at once across all instances.
     */
    private static boolean canFlush = true;
    /**
     * Set by flushEvents so batches go out even below the batch size; cleared once the table is
     * empty or a send fails, which ends the chain of recursive flushes.
     */
    private static boolean forceFlush = false;
    /**
     * Shared by all instances; startSessionTimer replaces it because a cancelled Timer cannot
     * schedule new tasks.
     */
    private static Timer sessionTimer = new Timer();
    private TimerTask sessionTask;
    /**
     * Buffered events at which validateAndStoreEvent moves the buffer into the table;
     * setEventConfig changes this and maxBufferCount together, keeping autoFlushCount at or below
     * maxBufferCount.
     */
    private int autoFlushCount = 15;
    private int maxBufferCount = 1000;
    /**
     * Default flow tag applied to events sent without one of their own.
     */
    private String flowTag = "";

    /**
     * Going to background pauses the session; returning to foreground checks whether the absence
     * was long enough to start a new session.
     */
    ApplicationStatus.ForegroundListener appStatusListener = new ApplicationStatus.ForegroundListener() {
        @Override
        public void onBackground() {
            KonyLogger.getSharedInstance().logDebug("inbackground");
            MetricsParams.pauseSession();

        }

        @Override
        public void onForeground() {
            KonyLogger.getSharedInstance().logDebug("inForeground");
            checkSessionExpired();

        }
    };

    /**
     * Construction fails unless ReportConfiguration.configuration is set; the recorded init error,
     * when there is one, becomes the exception message.
     */
    public MetricsServiceImpl() throws KonyCMSException {

        if (ReportConfiguration.configuration == null) {
            if (ReportConfiguration.initError == null) {
                throw new KonyCMSException("Call Init First");
            } else {
                throw new KonyCMSException(ReportConfiguration.initError);
            }
        }

    }

    /**
     * Reads the stored offline session count and returns it plus one; the caller calls it only
     * when that key exists.
     */
    private int nextOfflineSessionCount(int offlineSessionCount) {
        int returnValue = ((Integer) KonyCMSClient.getDefaultStorageCMSManager().get("konyOfflineSessionsCount"));
        returnValue = returnValue + 1;
        return returnValue;
    }

    /**
     * Wraps the parameters MetricsParams builds for this request type as a JSON string under the
     * single key that NetworkManager.send receives.
     */
    private Hashtable buildRequestParams(RequestType requestType) {
        Hashtable message = new Hashtable();
        message.put("konyreportingparams", MetricsParams.buildParams(requestType).toString());
        return message;
    }

    /**
     * Checks the event, appends it to the shared buffer if stored and buffered events are under
     * maxBufferCount, then decides whether to flush; a crash event flushes everything at once.
     */
    private void validateAndStoreEvent(final String eventType, final String eventSubType, final String formId,
                                       final String widgetId, final String flowTag, final String metaData) throws KonyCMSException {

        // Only eventType is required; every other field is optional but capped at 256 characters
        // by checkLength.
        if (eventType == null) {
            throw new KonyCMSException("eventType can not be null. Provide a proper eventType", "KNY2005E");
        }
        checkLength(eventSubType,
                "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");
        checkLength(formId, "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");
        checkLength(widgetId,
                "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");
        checkLength(flowTag,
                "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");
        // Verify the eventBufferMaxCount size is not hit

        // verify the number of Records in DB does not hit the maxBufferSize limit
            long recordCount = DatabaseSetup.countRecords("CMSEvents");
            KonyLogger.getSharedInstance().logInfo("Events in Storage: " + recordCount);

            // Stored plus buffered events must stay below the limit: with 990 stored, 9 buffered
            // and a maximum of 1000, 999 passes, but with 10 buffered the sum 1000 is rejected.
            if (recordCount + MetricsParams.eventBuffer.size() < maxBufferCount) {
                boolean exception = false;
                Hashtable temp = new Hashtable();
                try {
                    temp.put("ts", MetricsParams.getTimestamp());
                    temp.put("SID", MetricsParams.getSessionId());
                    temp.put("evttype", eventType);
                    if (eventSubType != null) {
                        temp.put("evtSubType", eventSubType);
                    }
                    if (formId != null) {
                        temp.put("formID", formId);
                    }

                    if (widgetId != null) {
                        temp.put("widgetID", widgetId);
                    }
                    if (flowTag != null) {
                        temp.put("flowTag", flowTag);
                    } else {
                        // An event without its own flow tag takes the instance tag, or an empty
                        // string when that is null.
                        temp.put("flowTag", this.flowTag != null ? this.flowTag : "");
                    }
                    if (metaData != null) {
                        temp.put("metaData", metaData);
                    }
                    JSONObject eventData = null;

                    // If this conversion throws, the event is not buffered and the flag makes the
                    // method throw once the outer block has finished.
                    try {
                        eventData = new JSONObject(temp);
                    } catch (NullPointerException ex) {
                        exception = true;
                        KonyLogger.getSharedInstance().logException("JSONException", ex);
                    }
                    if (eventData != null) {
                        MetricsParams.eventBuffer.addElement(temp);
                    } else {
                        KonyLogger.getSharedInstance().logWarning(" sendEvent Invalid eventJSON.");
                    }
                } catch (Exception ex) {
                    KonyLogger.getSharedInstance().logException("Exception", ex);

                }

                if (exception) {
                    throw new KonyCMSException("Invalid json string for events data");
                }
                KonyLogger.getSharedInstance().logInfo("EventData posted by user: " + temp.toString());
                KonyLogger.getSharedInstance().logInfo("Events in Buffer After call: " + MetricsParams.eventBuffer.size());

                // A crash goes straight to flushEvents, which writes the buffer to the table and
                // forces the upload at once.
                if (eventType.equals(EventType.EVENT_TYPE_CRASH.toString())) {
                    flushEvents();
                    return;
                } else if (MetricsParams.eventBuffer.size() >= autoFlushCount) {
                    flushBuffer(MetricsParams.eventBuffer);
                } else {
                    return;
                }

            }

        else {

            KonyLogger.getSharedInstance()
                    .logError("Event buffer size has exceeded the provided maxBufferSize limit");

        }

            // Reached after an auto-flush or when the limit was hit, so stored events get a chance
            // to upload even when the new event was rejected.
            flushEventsInternal();

    }

    /**
     * Synchronized and static so only one buffer-to-table copy runs at a time; an empty buffer is
     * left alone.
     */
    protected static synchronized void flushBuffer(final Vector<Hashtable> vector) {

        if (vector.isEmpty()) {
            KonyLogger.getSharedInstance().logDebug("Events buffer is empty, doing nothing");
            return;
        }

        try {

            DatabaseSetup.insertRecords("CMSEvents", vector);
            KonyLogger.getSharedInstance().logDebug("Buffered events inserted in database successfully");
            // The shared buffer is cleared only after the insert succeeds, so on a failed insert
            // the events stay in memory for the next attempt.
            MetricsParams.eventBuffer.clear();


        } catch (KonyCMSException ex) {

            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", ex);

        } catch (Exception ex) {

            KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", ex);

        }

    }

    /**
     * Null passes; only strings longer than 256 characters throw, with the shared validation error
     * code.
     */
    private boolean checkLength(final String string, final String message) throws KonyCMSException {
        if (string != null && string.length() > 256) {
            throw new KonyCMSException(message, "KNY2005E");
        }
        return true;
    }

    private void cancelTimers() {
        if (sessionTask != null) {
            sessionTask.cancel();
        }

        if (sessionTimer != null) {
            sessionTimer.cancel();
        }

    }

    /**
     * Resets MetricsParams session state and then posts the new session, which also restarts the
     * four-hour timer.
     */
    private void restartSession(final boolean mClearUserId) {

        MetricsParams.resetSession();
        captureSessionInfo(mClearUserId);
    }

    private void createSessionTask() {
        sessionTask = new TimerTask() {
            @Override
            public void run() {
                restartSession(false);
            }
        };
    }

    /**
     * 1800000 ms is 30 minutes: if the last stored access time is more than that before now, a new
     * session begins; with no stored time nothing happens.
     */
    private void checkSessionExpired() {

        if (KonyCMSClient.getDefaultStorageCMSManager().get("konyLastAccessTime") != null) {
            Date date = new Date();
            Long currentTime = date.getTime();
            Long lastAccessTime = (Long) KonyCMSClient.getDefaultStorageCMSManager().get("konyLastAccessTime");
            Long offlineTime = currentTime - lastAccessTime;

            if (offlineTime > 1800000) {
                restartSession(false);
            }

        }

    }

    /**
     * Uploads one batch from the table and, on success, calls itself to send the next, so a forced
     * flush drains the table one batch at a time.
     */
    private void flushEventsInternal() throws KonyCMSException {

        if (!canFlush) {
            return;
        }

        final long recordCount = DatabaseSetup.countRecords("CMSEvents");

        if (recordCount == 0) {
            forceFlush = false;
            KonyLogger.getSharedInstance().logInfo("There are no events to flush");
            return;
        }

        int batchId = 0;

            try {
                // A nonzero result is used as the batch id; zero falls back to the default batch
                // size.
                batchId = DatabaseSetup.countEventsWithRequestId();
            } catch (KonyCMSException ex) {
                KonyLogger.getSharedInstance().logException(ex.getMessage(), ex);
                forceFlush = false;
                return;
            }
            if (batchId == 0) {
                batchId = BatchStore.defaultBatchSize();
            }

        MetricsParams.batchId = batchId;

        // Without a forced flush, fewer stored events than the default batch size means no send:
        // for example 10 stored against a batch size of 50 only logs.
        if (recordCount < BatchStore.defaultBatchSize() && !forceFlush) {
            KonyLogger.getSharedInstance().logInfo(
                    "Events cannot be flushed as no. of events in storage are not greater than or equal to the " +
                            "batch Size");
        } else {

            // Cleared before the asynchronous send and restored in both callbacks, so calls made
            // meanwhile return at once.
            canFlush = false;

            final String customUrl = ReportConfiguration.configuration.get("customurl");
            final Hashtable params = buildRequestParams(RequestType.TYPE_METRICS);

            NetworkManager.send(customUrl, null, RequestType.TYPE_METRICS, params,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(final String data) {
                            KonyLogger.getSharedInstance().logDebug("Inside Success Response" + data);
                            // The sent batch is deleted only on success; if deletion fails the
                            // chain stops here and the rows stay in the table.
                            final boolean status = BatchStore.deleteBatch(MetricsParams.batchId);

                            if (!status) {
                                KonyLogger.getSharedInstance().logError("Batch not deleted from DB");
                                canFlush = true;
                                return;
                            }
                            KonyLogger.getSharedInstance().logInfo("Batch deleted from DB");
                            canFlush = true;
                            BatchStore.currentBatch = null;
                            try {
                                KonyLogger.getSharedInstance().logInfo("Flushing next batch with forceFlushFlag as :" + forceFlush);
                                flushEventsInternal();
                            } catch (final KonyCMSException ex) {
                                KonyLogger.getSharedInstance().logException("Exception Occurred In flushing events: ", ex);
                            }
                        }

                        @Override
                        public void onFailure(final String errorMessage) {

                            KonyLogger.getSharedInstance().logDebug("CMS call failed " + errorMessage);
                            KonyLogger.getSharedInstance().logInfo("Application Events: " + params.toString());

                            // On failure the batch stays in the table and is marked with a request
                            // id, and forceFlush is dropped so no retry loop starts.
                            final boolean status = BatchStore.updateRequestId(MetricsParams.batchId);

                            if (status) {
                                KonyLogger.getSharedInstance().logInfo("Events batch updated with requestID");
                            } else {
                                KonyLogger.getSharedInstance().logError("Update with requestID failed");
                            }

                            canFlush = true;
                            forceFlush = false;
                        }
                    }, null);
        }

    }

    /**
     * Posts the custom group id and data already set in MetricsParams; the stored custom report
     * data is removed only on success.
     */
    private void postCustomReport() throws KonyCMSException {
        final String customUrl = ReportConfiguration.configuration.get("customurl");
        final Hashtable params = buildRequestParams(RequestType.TYPE_CUSTOM_METRICS);

        NetworkManager.send(customUrl, null, RequestType.TYPE_CUSTOM_METRICS, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final String responseBody) {


                        KonyLogger.getSharedInstance().logDebug("Response body of network call : " + responseBody);
                        KonyCMSClient.getDefaultStorageCMSManager().remove("konyCustomReportData");

                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        KonyLogger.getSharedInstance().logError("failed to post customreport" + errorMessage);
                    }
                }, null);
    }

    /**
     * Posts the current session to the session URL; success clears the stored offline session data
     * and then uploads any stored events.
     */
    private void postSession() throws KonyCMSException {
        // Logic for making network call
        final String sessionUrl = ReportConfiguration.configuration.get("sessionurl");
        final Hashtable params = buildRequestParams(RequestType.TYPE_SESSION);

        NetworkManager.send(sessionUrl, null, RequestType.TYPE_SESSION, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final String responseBody) {


                        KonyLogger.getSharedInstance().logDebug("Response body of network call : " + responseBody);
                        KonyCMSClient.getDefaultStorageCMSManager().remove("konyOfflineAccessData");
                        KonyCMSClient.getDefaultStorageCMSManager().remove("konyOfflineSessionsCount");
                        final long eventCount = DatabaseSetup.countRecords("CMSEvents");

                        if (eventCount > 0) {
                            try {
                                flushEventsInternal();
                            } catch (final KonyCMSException ex) {
                                KonyLogger.getSharedInstance().logException("flushEbventsInBackgroun failed", ex);
                            }
                        }


                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        KonyLogger.getSharedInstance().logError("failed to post customreport" + errorMessage);

                        // The first failed post stores 1; each later one stores the previous count
                        // plus one, so a stored 3 becomes 4.
                        int offlineAccessCountIncremented = 0;
                        // the first offline session is stored as 1
                        int storedCount = 1;
                        if (null != KonyCMSClient.getDefaultStorageCMSManager().get("konyOfflineSessionsCount")) {
                            offlineAccessCountIncremented = nextOfflineSessionCount(1);
                            storedCount = offlineAccessCountIncremented;
                        }

                        KonyCMSClient.getDefaultStorageCMSManager().put("konyOfflineSessionsCount", storedCount);

                        // Reaching 500 only logs; the count keeps being stored.
                        if (offlineAccessCountIncremented >= 500) {
                            KonyLogger.getSharedInstance().logDebug("Maximum Offline Sessions Exceeded " + offlineAccessCountIncremented);
                        }

                    }
                }, null);
    }

    /**
     * 14400000 ms is four hours: the session restarts four hours from now and every four hours
     * after, and any earlier timer and task are cancelled first.
     */
    private void startSessionTimer() {
        // Time Interval for the interactive session here
        cancelTimers();
        sessionTimer = new Timer();
        createSessionTask();
        sessionTimer.scheduleAtFixedRate(sessionTask, 14400000L,
                14400000L);

    }

    /**
     * Removes the stored user id when present, so later reports no longer carry it.
     */
    protected void clearUserId() {

        if (KonyCMSClient.getDefaultStorageCMSManager().get("konyUserID") != null) {
            KonyCMSClient.getDefaultStorageCMSManager().remove("konyUserID");
        }

    }

    /**
     * Starts the first session of this client.
     */
    public void initialize() {
        MetricsParams.resetSession();
    }

    /**
     * An activity that stops may be the last one the process shows, so the buffered events are
     * moved into the table, where they survive the process.
     */
    static void handleLifecycleEvent(final String lifecycleEvent) {
        if (MetricsParams.activityStopped.equals(lifecycleEvent)) {
            flushBuffer(MetricsParams.eventBuffer);
        }
    }

    /**
     * Starts the session timer and, when asked, clears the user id and registers the foreground
     * listener if no listener is registered yet; the session post always runs and its failures are
     * only logged.
     */
    public void captureSessionInfo(final boolean mClearUserId) {

        startSessionTimer();

        if (mClearUserId) {

            clearUserId();

            try {

                if (KonyCMSClient.applicationStatus != null) {

                    if (KonyCMSClient.applicationStatus.listeners.size() == 0) {
                        KonyCMSClient.applicationStatus.addListener(appStatusListener);
                    }

                }

            } catch (final Exception ex) {
                KonyLogger.getSharedInstance().logError("Exception while cancelling the timer : " + ex.getMessage());
            }

        }

        // Logic for making network call
        try {
            postSession();
        } catch (final KonyCMSException ex) {
            KonyLogger.getSharedInstance().logException("failed to post session info", ex);
        }

    }

    @Override
    public void clearFlowTag() {
        this.flowTag = "";
    }

    @Override
    public void flushEvents() {
        // The buffer goes into the table first so that the forced upload below also covers events
        // still in memory.
        MetricsServiceImpl.flushBuffer(MetricsParams.eventBuffer);
        try {
            forceFlush = true;
            flushEventsInternal();
        } catch (final KonyCMSException ex) {
            KonyLogger.getSharedInstance().logException("Exception", ex);

        }

    }

    /**
     * Returns stored events first, loaded from the table, followed by the events still in the
     * in-memory buffer.
     */
    @Override
    public Vector<Hashtable> getEventsInBuffer() {
        Vector<Hashtable> eventVector = new Vector<Hashtable> ();
        if (DatabaseSetup.countRecords("CMSEvents") > 0) {
            eventVector = BatchStore.loadEvents();
        }
        for (int index = 0; index < MetricsParams.eventBuffer.size(); index++) {
            eventVector.add(MetricsParams.eventBuffer.elementAt(index));
        }
        return eventVector;
    }

    @Override
    public String getFlowTag() {
        return this.flowTag;
    }

    /**
     * Builds a JSON error payload from the code, message and selected keys of the errorDetails
     * JSON, and lifts flowTag, formID and widgetID out as separate event fields.
     */
    @Override
    public void reportError(final String errorCode, final String eventSubType, final String errorMessage,
                            final String errorDetails) throws KonyCMSException {
        JSONObject errorObject = new JSONObject();
        String flowTag = null;
        String formId = null;
        String widgetId = null;
        try {
            if (errorCode != null) {
                errorObject.put("errcode", errorCode);
            }
            if (errorMessage != null) {
                errorObject.put("errmsg", errorMessage);
            }
            if (errorDetails != null) {
                final JSONObject errorDetailsJson = new JSONObject(errorDetails);

                if (!errorDetailsJson.isNull("errfile")) {
                    errorObject.put("errfile", errorDetailsJson.getString("errfile"));
                }
                if (!errorDetailsJson.isNull("errmethod")) {
                    errorObject.put("errmethod", errorDetailsJson.getString("errmethod"));
                }
                if (!errorDetailsJson.isNull("errline")) {
                    errorObject.put("errline", errorDetailsJson.getString("errline"));
                }
                if (!errorDetailsJson.isNull("errstacktrace")) {
                    errorObject.put("errstacktrace", errorDetailsJson.getString("errstacktrace"));
                }
                if (!errorDetailsJson.isNull("flowTag")) {
                    flowTag = errorDetailsJson.getString("flowTag");
                }
                if (!errorDetailsJson.isNull("formID")) {
                    formId = errorDetailsJson.getString("formID");
                }
                if (!errorDetailsJson.isNull("widgetID")) {
                    widgetId = errorDetailsJson.getString("widgetID");
                }
            }

        } catch (final JSONException ex) {
            KonyLogger.getSharedInstance().logException("Exception occured while converting ErrorDetails to a JSON",
                    ex);
        } catch (final Exception ex) {
            KonyLogger.getSharedInstance().logException("Exception occured while reporting error", ex);
        }
        this.sendEvent(EventType.EVENT_TYPE_ERROR, eventSubType, formId, widgetId, flowTag, errorObject.toString());

    }

    /**
     * Same shape as reportError, but using the exception key names and sent as an exception event.
     */
    @Override
    public void reportHandledException(final String exceptionCode, final String eventSubType,
                                       final String exceptionMessage, final String exceptionDetails) throws KonyCMSException {

        JSONObject exceptionObject = new JSONObject();
        String flowTag = null;
        String formId = null;
        String widgetId = null;
        try {
            if (exceptionCode != null) {
                exceptionObject.put("exceptioncode", exceptionCode);
            }
            if (exceptionMessage != null) {
                exceptionObject.put("exceptionmsg", exceptionMessage);
            }
            if (exceptionDetails != null) {
                final JSONObject exceptionDetailsJson = new JSONObject(exceptionDetails);

                if (!exceptionDetailsJson.isNull("exceptionfile")) {
                    exceptionObject.put("exceptionfile", exceptionDetailsJson.getString("exceptionfile"));
                }
                if (!exceptionDetailsJson.isNull("exceptionmethod")) {
                    exceptionObject.put("exceptionmethod", exceptionDetailsJson.getString("exceptionmethod"));
                }
                if (!exceptionDetailsJson.isNull("exceptionline")) {
                    exceptionObject.put("exceptionline", exceptionDetailsJson.getString("exceptionline"));
                }
                if (!exceptionDetailsJson.isNull("exceptionstacktrace")) {
                    exceptionObject.put("exceptionstacktrace",
                            exceptionDetailsJson.getString("exceptionstacktrace"));
                }
                if (!exceptionDetailsJson.isNull("flowTag")) {
                    flowTag = exceptionDetailsJson.getString("flowTag");
                }
                if (!exceptionDetailsJson.isNull("formID")) {
                    formId = exceptionDetailsJson.getString("formID");
                }
                if (!exceptionDetailsJson.isNull("widgetID")) {
                    widgetId = exceptionDetailsJson.getString("widgetID");
                }
            }

        } catch (final JSONException ex) {
            KonyLogger.getSharedInstance().logException(
                    "Exception Occured while converting Exception Details to a JSON", ex);
        } catch (final Exception ex) {
            KonyLogger.getSharedInstance().logException("Exception occured while reporting exception", ex);
        }

        this.sendEvent(EventType.EVENT_TYPE_EXCEPTION, eventSubType, formId, widgetId, flowTag,
                exceptionObject.toString());

    }

    @Override
    public void sendCustomMetrics(final String groupID, final Object data) {

        // Data must be a JSON array or object, a Vector or a Hashtable; anything else, or a null
        // group id, is logged and dropped.
        if (groupID == null || data == null
                || !(data instanceof JSONArray || data instanceof JSONObject || data instanceof Vector || data instanceof Hashtable)) {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to Kony.metric.sendCustomMetrics");
        } else if (groupID.length() <= 250) {
            MetricsParams.setCustomGroupId(groupID);
            MetricsParams.setCustomData(data);
            try {
                postCustomReport();
            } catch (final KonyCMSException ex) {
                KonyLogger.getSharedInstance().logException("postCustomReportInBackground failed", ex);

            }
        } else {
            KonyLogger.getSharedInstance().logDebug("groupId exceed the limit of 250 chars");
        }

    }

    @Override
    public void sendEvent(final EventType eventType, final String eventSubType, final String formId,
                          final String widgetId, final String flowTag, final String metaData) throws KonyCMSException {

        // For service request and response events, a subtype ending in a common image extension is
        // dropped; the match ignores case, so "logo.PNG" is skipped, but "my logo.png" contains
        // whitespace and is kept.
        if ((eventType.equals(EventType.EVENT_TYPE_SERVICE_REQUEST) || eventType
                .equals(EventType.EVENT_TYPE_SERVICE_RESPONSE))) {
            final Pattern imagePattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)");
            final Matcher matcher = imagePattern.matcher(eventSubType);
            final boolean isImage = matcher.matches();
            if (isImage) {
                // Do not store images.
                return;
            }
        }

        validateAndStoreEvent(eventType.toString(), eventSubType, formId, widgetId, flowTag, metaData);

    }

    @Override
    public void setBatchSize(final int value) throws KonyCMSException {

        // Accepted batch sizes run from 1 up to the current maxBufferCount.
        if (value <= 0 || value > maxBufferCount) {
            throw new KonyCMSException(
                    "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount",
                    "KNY2005E");
        }
        BatchStore.batchSize = value;
        KonyLogger.getSharedInstance().logDebug("Batch size set to: " + BatchStore.batchSize);

    }

    /**
     * Both counts must be positive and the auto-flush count may not exceed the maximum; the new
     * limits apply after the current buffer is flushed to the table.
     */
    public void setEventConfig(final int eventBufferAutoFlushCount, final int eventBufferMaxCount) throws KonyCMSException {

        KonyLogger.getSharedInstance().logDebug(
                "setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: "
                        + eventBufferMaxCount + ") called");

        if (eventBufferAutoFlushCount <= 0) {
            throw new KonyCMSException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero",
                    "KNY2005E");
        }

        if (eventBufferMaxCount <= 0) {
            throw new KonyCMSException("Value of eventBufferMaxCount value can not be less than or equals to zero",
                    "KNY2005E");
        }

        if (eventBufferAutoFlushCount > eventBufferMaxCount) {

            throw new KonyCMSException(
                    "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value",
                    "KNY2005E");
        }

        autoFlushCount = eventBufferAutoFlushCount;
        maxBufferCount = eventBufferMaxCount;

        // each time setEventConfig is called, the events in Buffer will be flushed to db
        MetricsServiceImpl.flushBuffer(MetricsParams.eventBuffer);

    }

    @Override
    public void setEventConfig(final EventConfigType confType, final int eventBufferAutoFlushCount,
                               final int eventBufferMaxCount) throws KonyCMSException {

        if (confType == null) {
            throw new KonyCMSException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }

        KonyLogger.getSharedInstance()
                .logDebug("setEventConfig(ConfType: " + confType.toString() + ", eventBufferAutoFlushCount: "
                        + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");

        // confType is only checked for null and logged; the buffering limits are set the same way
        // for every type.
        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);

    }

    @Override
    public void setFlowTag(final String iflowTag) throws KonyCMSException {

        KonyLogger.getSharedInstance().logDebug("setEventFlowTag(flowTag: " + iflowTag + ") called");
        // Null is accepted as the instance tag; events then fall back to an empty string.
        if (iflowTag != null && iflowTag.length() > 256) {
            throw new KonyCMSException(
                    "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars",
                    "KNY2005E");
        }
        this.flowTag = iflowTag;

    }

    @Override
    public void setSessionId(final String sessionId) {
        // "abc, N" gives session id "abc" and type "N"; an input without exactly one comma, such
        // as "abc" or "a,b,c", is kept whole with type "I".
        final String[] sessionIdArray = sessionId.split(",");
        String sessionType = "I";
        if (sessionIdArray.length == 2) {
            MetricsParams.sessionId = sessionIdArray[0].trim();
            sessionType = sessionIdArray[1].trim();
        } else {
            KonyLogger.getSharedInstance()
                    .logWarning("Default case: setting session type as interactive for cms ide android");
            MetricsParams.sessionId = sessionId;
        }

        MetricsParams.sessionType = sessionType;
    }

    @Override
    public void setUserId(final String userId) {
        if (userId == null) {
            KonyLogger.getSharedInstance().logDebug("Invalid Parameters to setUserId()");
        } else if (userId.length() <= 100) {
            KonyCMSClient.getDefaultStorageCMSManager().put("konyUserID", userId);
        }

        else {
            KonyLogger.getSharedInstance().logDebug("userId exceed the limit of 100 chars");
        }

    }

}
