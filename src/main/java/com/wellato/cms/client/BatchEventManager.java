/*
 * Reads queued metric events from the "CMSEvents" table through SQLiteUtil, tags batches of them
 * with a request ID, and deletes them. Each stored EventJSON string becomes a flat
 * string-to-string Hashtable. The static requestID is the shared state: a batch read sets it from
 * the first fetched row, and getRequestID creates one when none is held. updateBatchWithRequestID
 * writes that ID into rows, and MetricsNetworkUtility sends the same ID as the X-Kony-RequestId
 * header for metrics posts. Failures are logged and returned as null or false instead of being
 * thrown.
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

/**
 * All members are static, so the batch size and the current request ID are shared by every caller
 * in the process.
 */
class BatchEventManager {
    /**
     * Constant represents batch Size value.
     */
    static int batchSize = 50;

    /**
     * request id.
     */
    static String requestID = null;

    /**
     * Constant represents TAG value.
     */
    private static String TAG = BatchEventManager.class.getSimpleName();

    /**
     * Method to get batch size.
     * @return int value representing batchSize
     */
    protected static int getBatchSize() {
        return batchSize;
    }

    /**
     * Method to get AllEvents From Db based on size.
     * @param batchSize
     * @return Vector<Hashtable></>
     */
    protected static Vector<Hashtable> getBatchEventsFromDB(int batchSize) {
        Vector<Hashtable> batchedEvents = new Vector<Hashtable>();
        try {
            Hashtable<String, String> events = new Hashtable<String, String>();
            List<String> projectionColumns = new ArrayList<String>(2);
            projectionColumns.add("EventJSON");
            projectionColumns.add("EventRequestID");
            List<HashMap<String, Object>> orderBy = new ArrayList<HashMap<String, Object>>(
                    1);
            HashMap<String, Object> column = new HashMap<String, Object>();
            column.put("EventID", "ASC");
            orderBy.add(column);
            // batchSize is passed on to the query unchanged, and ordering by EventID ascending
            // returns the earliest stored events first.
            List<HashMap<String, Object>> records = SQLiteUtil.fetchDataQuery("CMSEvents", projectionColumns, orderBy, batchSize);
            if (records != null && records.size() > 0) {
                // Only the first record's EventRequestID is read, so the whole batch goes out
                // under that one ID; when it is null, the ID already held (or one generated later
                // by getRequestID) stays in effect.
                Object requestIdOfBatch = records.get(0).get("EventRequestID");
                if (requestIdOfBatch != null) {
                    setRequestID(String.valueOf(requestIdOfBatch));
                }
                for (HashMap<String, Object> record : records) {
                    // A missing or null EventJSON becomes the text "null", which does not parse as
                    // an object, so getHashTableFromString returns an empty table and the row adds
                    // an empty entry instead of being skipped.
                    String eventRow = String.valueOf(record.get("EventJSON"));
                    events = getHashTableFromString(eventRow);
                    batchedEvents.addElement(events);
                }
            }
        } catch (KonyCMSException kce) {
            KonyLogger.getSharedInstance().logException("Error in getting batched events from database :",kce);
            // Returning null rather than an empty vector lets callers tell a read failure apart
            // from an empty table.
            return null;
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Error in getting batched events from database :",e);
            return null;
        }
        return batchedEvents;
    }

    /**
     * Method to delete BatchEvents From DB.
     * @param batchSize
     * @return boolean value
     */
    protected static boolean deleteBatchEventsFromDB(int batchSize) {
        try {
            // Only a count is passed; which rows are removed is decided inside SQLiteUtil.
            SQLiteUtil.deleteBatchEventsFromDB(batchSize);
            KonyLogger.getSharedInstance().logInfo("Events Batch deleted");
            return true;
        } catch (KonyCMSException kce) {
            KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", kce);
            return false;
        } catch (Exception ex) {
            KonyLogger.getSharedInstance().logException("Error in deleting batched events from database :", ex);
            return false;
        }

    }

    /**
     * Method to update batch with request id.
     * @param batchSize
     * @return boolean value
     */
    protected static boolean updateBatchWithRequestID(int batchSize) {
        try {
            List<LinkedHashMap<String, Object>> updateColumnMapList = new ArrayList<LinkedHashMap<String, Object>>();
            LinkedHashMap<String, Object> updateColumnMap = new LinkedHashMap<String, Object>(2);
            // getRequestID generates a UUID when no ID is held yet, so the rows get the same value
            // that MetricsNetworkUtility puts in the X-Kony-RequestId header for TYPE_METRICS
            // posts.
            updateColumnMap.put("EventRequestID", getRequestID());
            // The dataType entry travels in the same map as the column value and gives SQLiteUtil
            // the type for binding the ID, here text.
            updateColumnMap.put("dataType", ObjectAttributeDataType.TEXT);
            updateColumnMapList.add(updateColumnMap);
            SQLiteUtil.updateBatchWithRequestID(batchSize, updateColumnMapList);
            KonyLogger.getSharedInstance().logInfo("Records Updated in DB");
            return true;
        } catch (KonyCMSException kce) {
            KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ", kce);
        } catch (Exception ex) {
            KonyLogger.getSharedInstance().logException("Exception Occured while updating batch: ", ex);
        }
        // Reached only after an exception, because the success path returns true inside the try.
        return false;
    }

    /**
     * Method to get all events from DB.
     * @return Vector<Hashtable></>
     */
    protected static Vector<Hashtable> getAllEventsFromDB() {
        Vector<Hashtable> allEvents = new Vector<Hashtable>();
        try {
            Hashtable<String, String> events = new Hashtable<String, String>();
            List<String> projectionColumns = new ArrayList<String>(2);
            projectionColumns.add("EventJSON");
            List<HashMap<String, Object>> orderBy = new ArrayList<HashMap<String, Object>>(
                    1);
            HashMap<String, Object> column = new HashMap<String, Object>();
            column.put("EventID", "ASC");
            orderBy.add(column);
            // Unlike the batch read, this projects only EventJSON, so the shared requestID is left
            // untouched.
            List<HashMap<String, Object>> records = SQLiteUtil.fetchDataQuery("CMSEvents", projectionColumns, orderBy, 0);
            if (records != null && records.size() > 0) {
                for (HashMap<String, Object> record : records) {
                    String eventRow = String.valueOf(record.get("EventJSON"));
                    events = getHashTableFromString(eventRow);
                    allEvents.addElement(events);
                }
            }
        } catch (Exception ex) {
            KonyLogger.getSharedInstance().logException("Error in getting events from database :", ex);
            return null;
        }
        return allEvents;
    }

    /**
     * Method to get Hashtable From String.
     * @param eventJSONString
     * @return Hashtable
     */
    private static Hashtable<String, String> getHashTableFromString(
            String eventJSONString) {
        Hashtable<String, String> eventRowHashTable = new Hashtable<String, String>();
        JSONObject jsonObjectEvents;
        try {
            jsonObjectEvents = new JSONObject(eventJSONString);
            Iterator<String> jsonObjectKeys = jsonObjectEvents.keys();

            while (jsonObjectKeys.hasNext()) {
                String key = jsonObjectKeys.next();
                // Every value is cast to String, so a number, boolean or nested object throws
                // ClassCastException, which is caught below; keys copied before that point stay in
                // the table, giving a partial event.
                String value = (String) jsonObjectEvents.get(key);
                eventRowHashTable.put(key, value);
            }
        } catch (JSONException e) {
            KonyLogger.getSharedInstance().logException("Exception Occurred while converting to JSON: ", e);
        } catch (Exception ex) {
            KonyLogger.getSharedInstance().logException("Exception Occurred: ", ex);
        }
        // The result is never null: on a parse failure the caller gets whatever was filled in,
        // possibly nothing.
        return eventRowHashTable;
    }

    /**
     * Method to set request id.
     * @param requestid
     */
    private static void setRequestID(String requestid) {
        requestID = requestid;
    }

    /**
     * Method to get request id.
     * @return String
     */
    protected static String getRequestID() {
        // Once set, the ID is reused by every later call until the next batch read replaces it.
        if (requestID == null) {
            requestID = MetricsUtility.generateUUID();
        }
        return requestID;
    }

}
