/*
 * Reads and updates the stored queue of metric events that are sent in batches. Each stored row
 * holds an event as a JSON string, which is flattened into a Hashtable of string values.
 * getBatchedEvents reads up to fetchCount rows in EventID order and adopts the request id stored
 * on the first row; otherwise getRequestId creates one. updateRequestId writes the current request
 * id onto a batch and deleteBatch removes it, so a batch read again carries the id it was tagged
 * with. All state is static and shared.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class BatchStore {
    /**
     * Default number of events per batch, read through defaultBatchSize.
     */
    static int batchSize = 50;
    /**
     * Cached id for the batch request; set from the first fetched row or generated lazily in
     * getRequestId.
     */
    static String requestId;
    /**
     * Events of the batch that is being sent, taken from the table when its request is built.
     */
    static Vector<Hashtable> currentBatch;

    /**
     * Every value must be a JSON string. The cast fails on other types, and the exception is
     * logged while the keys copied before it stay in the result. Malformed input yields an empty
     * table, never null.
     */
    private static Hashtable<String, String> parseEventJson(String eventJsonString) {
        Hashtable<String, String> returnVal = new Hashtable<String, String>();

        try {
            JSONObject eventJsonObj = new JSONObject(eventJsonString);
            Iterator<String> iter = eventJsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = (String) eventJsonObj.get(key);
                returnVal.put(key, value);
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("Exception Occurred while converting to JSON: ", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception Occurred: ", e);
        }

        return returnVal;
    }

    protected static Vector<Hashtable> loadEvents() {
        Vector<Hashtable> returnVal = new Vector<Hashtable>();
        try {
            Hashtable eventHT = new Hashtable();
            List<String> events = new ArrayList<String>(2);
            events.add("EventJSON");
            List<HashMap<String, Object>> sortingList = new ArrayList<HashMap<String, Object>>(1);
            HashMap<String, Object> condition = new HashMap<String, Object>();
            condition.put("EventID", "ASC");
            sortingList.add(condition);
            // Passes 0 as the fetch count, unlike getBatchedEvents; rows come back ordered by
            // EventID ascending.
            List<HashMap<String, Object>> eventRecords = DatabaseSetup.fetchRecords("CMSEvents", events, sortingList, 0);
            if (null != eventRecords && eventRecords.size() > 0) {
                for (HashMap<String, Object> eventRow : eventRecords) {
                    // A missing column becomes the text "null", which is not a JSON object, so
                    // that row turns into an empty table rather than being skipped.
                    String eventJsonString = String.valueOf(eventRow.get("EventJSON"));
                    returnVal.addElement(parseEventJson(eventJsonString));
                }
            }
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Error in getting events from database :", e);
            // Null signals a database failure, as distinct from an empty vector when the table has
            // no rows.
            return null;
        }
        return returnVal;
    }

    protected static boolean deleteBatch(int batchId) {
        boolean returnParam = false;
        try {
            // Returns true only when the delete call completes without throwing; both failure
            // paths just log.
            DatabaseSetup.deleteBatchEvents(batchId);
            returnParam = true;
            KonyLogger.getSharedInstance().logInfo("Events Batch deleted");
        } catch (KonyCMSException e) {
            KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", e);
        }
        return returnParam;
    }

    protected static int defaultBatchSize() {
        return batchSize;
    }

    protected static Vector<Hashtable> getBatchedEvents(int fetchCount) {
        Vector<Hashtable> returnVal = new Vector<Hashtable>();
        try {
            Hashtable eventHT = new Hashtable();

            List<String> events = new ArrayList<String>(2);
            events.add("EventJSON");
            events.add("EventRequestID");
            List<HashMap<String, Object>> sortingList = new ArrayList<HashMap<String, Object>>(1);
            HashMap<String, Object> condition = new HashMap<String, Object>();
            condition.put("EventID", "ASC");
            sortingList.add(condition);
            List<HashMap<String, Object>> eventRecords = DatabaseSetup.fetchRecords("CMSEvents", events, sortingList, fetchCount);

            if (null != eventRecords && eventRecords.size() > 0) {
                // Only the first row's id is adopted; if it is null, the cached requestId is left
                // as it was.
                Object reqId = eventRecords.get(0).get("EventRequestID");
                if (reqId != null)
                    setRequestId(String.valueOf(reqId));
                for (HashMap<String, Object> eventRow : eventRecords) {
                    String eventJsonString = String.valueOf(eventRow.get("EventJSON"));
                    returnVal.addElement(parseEventJson(eventJsonString));
                }
            }

        } catch (KonyCMSException e) {
            KonyLogger.getSharedInstance().logException("Error in getting batched events from database :", e);
            return null;
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Error in getting batched events from database :", e);
            return null;
        }
        return returnVal;
    }

    private static void setRequestId(String reqId) {
        requestId = reqId;
    }

    /**
     * Generates the id once and keeps it until getBatchedEvents replaces it, so successive calls
     * return the same id.
     */
    protected static String getRequestId() {
        if (requestId == null)
            requestId = MetricsParams.generateRequestId();
        return requestId;
    }

    protected static boolean updateRequestId(int batchId) {
        boolean returnVal = false;
        try {
            List<LinkedHashMap<String, Object>> values = new ArrayList<LinkedHashMap<String, Object>>();
            LinkedHashMap<String, Object> ht = new LinkedHashMap<String, Object>(2);
            // Calling getRequestId here may create the id, which ties the stored rows to the id
            // that the metrics request headers carry.
            ht.put("EventRequestID", getRequestId());
            // Each value map carries its column type alongside the value.
            ht.put("dataType", ObjectAttributeDataType.TEXT);
            values.add(ht);
            DatabaseSetup.updateBatchRequestId(batchId, values);
            returnVal = true;
            KonyLogger.getSharedInstance().logInfo("Records Updated in DB");
        } catch (KonyCMSException e) {
            KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ", e);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ", e);
        }
        return returnVal;
    }

}
