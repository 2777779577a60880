package com.wellato.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the offline objects (sync) service of the app's backend, which is not part of this
 * source, written from what the sync library's request builders send and its response parsers
 * read. LoopbackBackend serves it under /metadata/{service} and /data/{service}.
 * <p>
 * It is built from the object service metadata it announces, keeps the records it receives and
 * stamps every change with the next value of its own clock. A download answers the changes made
 * after the delta the client sends for each object, as many as $batchsize allows, and hands back
 * the delta to ask from next. An upload applies each record (nested child records of a
 * relationship too) and answers it with its rowId, its new checksum and, for auto-generated keys,
 * the key the server gave it next to the client's own under "_" + key. A record is refused, with
 * errmsg, when its object has no such record (update, delete), already has it (create), when it
 * carries a checksum other than the stored record's (a change made on the server meanwhile), or
 * when a value breaks the field's metadata (a missing non-nullable field, a text too long).
 */
public class SyncObjectService {

    private final String name;
    private final JSONObject metadata;
    private final Map<String, ObjectDefinition> objects = new LinkedHashMap<String, ObjectDefinition>();
    private final Map<String, byte[]> binaries = new ConcurrentHashMap<String, byte[]>();
    private long clock;
    private String outage;

    private static class ObjectDefinition {
        String name;
        List<String> keys = new ArrayList<String>();
        Map<String, JSONObject> fields = new LinkedHashMap<String, JSONObject>();
        List<String> children = new ArrayList<String>();
        Map<String, Row> rows = new LinkedHashMap<String, Row>();
        long lastGeneratedKey;
    }

    private static class Row {
        JSONObject values;
        long created;
        long version;
        boolean deleted;
        String checksum;
    }

    /** Thrown for a record the service refuses; the record's answer carries the message. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public SyncObjectService(String name, String metadataJson) throws JSONException {
        this.name = name;
        this.metadata = new JSONObject(metadataJson);
        JSONArray namespaces = metadata.getJSONArray("namespaces");
        for (int n = 0; n < namespaces.length(); n++) {
            JSONObject namespace = namespaces.getJSONObject(n);
            String prefix = namespace.optString("name").length() > 0 ? namespace.getString("name") + "." : "";
            JSONArray list = namespace.getJSONArray("objects");
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                ObjectDefinition definition = new ObjectDefinition();
                definition.name = prefix + object.getString("name");
                JSONArray keys = object.getJSONArray("key");
                for (int k = 0; k < keys.length(); k++) {
                    definition.keys.add(keys.getString(k));
                }
                JSONArray fields = object.getJSONArray("fields");
                for (int f = 0; f < fields.length(); f++) {
                    definition.fields.put(fields.getJSONObject(f).getString("name"), fields.getJSONObject(f));
                }
                JSONArray relationships = object.optJSONArray("relationships");
                for (int r = 0; relationships != null && r < relationships.length(); r++) {
                    definition.children.add(relationships.getJSONObject(r).getString("target_object"));
                }
                objects.put(definition.name, definition);
            }
        }
    }

    /** The metadata the service announces to a client's setup. */
    public synchronized JSONObject metadata() throws JSONException {
        return new JSONObject(metadata.toString()).put("opstatus", 0).put("httpStatusCode", 200);
    }

    /**
     * While an outage message is set, every data request is refused with it, as a backend that is
     * down answers; null ends the outage.
     */
    public synchronized void setOutage(String message) {
        outage = message;
    }

    /** Creates or changes a record on the server side, as another client or the backend would. */
    public synchronized void put(String objectName, JSONObject values) throws JSONException {
        ObjectDefinition object = objects.get(objectName);
        String key = keyOf(object, values);
        Row row = object.rows.get(key);
        JSONObject merged = row == null || row.deleted ? new JSONObject() : new JSONObject(row.values.toString());
        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
            String field = names.next();
            merged.put(field, object.fields.containsKey(field) ? typed(object.fields.get(field), values.get(field)) : values.get(field));
        }
        store(object, key, merged);
    }

    /** Deletes a record on the server side. */
    public synchronized void delete(String objectName, JSONObject keys) throws JSONException {
        ObjectDefinition object = objects.get(objectName);
        Row row = object.rows.get(keyOf(object, keys));
        if (row != null && !row.deleted) {
            row.deleted = true;
            row.version = ++clock;
            row.checksum = checksum(row);
        }
    }

    /** The live records of an object, in the order they were first stored. */
    public synchronized List<JSONObject> records(String objectName) throws JSONException {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (Row row : objects.get(objectName).rows.values()) {
            if (!row.deleted) {
                records.add(new JSONObject(row.values.toString()));
            }
        }
        return records;
    }

    /** The checksum the server keeps for a record, or null when it has none. */
    public synchronized String checksum(String objectName, JSONObject keys) throws JSONException {
        ObjectDefinition object = objects.get(objectName);
        Row row = object.rows.get(keyOf(object, keys));
        return row == null || row.deleted ? null : row.checksum;
    }

    /** Keeps the content of a binary field of a record. */
    public void putBinary(String objectName, JSONObject keys, String field, byte[] content) throws JSONException {
        binaries.put(objectName + "/" + keyOf(objects.get(objectName), keys) + "/" + field, content);
    }

    /** The content of a binary field, its record's keys and the field named by the query. */
    public byte[] binary(String objectName, Map<String, String> query) throws JSONException {
        ObjectDefinition object = objects.get(objectName);
        if (object == null) {
            return null;
        }
        JSONObject keys = new JSONObject();
        for (String key : object.keys) {
            keys.put(key, query.get(key));
        }
        return binaries.get(objectName + "/" + keyOf(object, keys) + "/" + query.get("fieldname"));
    }

    /**
     * Answers a request to /data/{service}[/objects/{object}]: the method override header says
     * whether it is a download (GET) or an upload (UPLOAD).
     */
    public synchronized JSONObject handle(String objectName, String methodOverride, Map<String, String> query, String body)
            throws JSONException {
        if (outage != null) {
            return error(8009, 503, outage);
        }
        if (objectName != null && !objects.containsKey(objectName)) {
            return error(8005, 404, "No object " + objectName + " in object service " + name);
        }
        if ("UPLOAD".equalsIgnoreCase(methodOverride)) {
            return upload(new JSONObject(body));
        }
        if ("GET".equalsIgnoreCase(methodOverride)) {
            return download(objectName, query, body.trim().length() == 0 ? new JSONObject() : new JSONObject(body));
        }
        return error(8005, 400, "Unsupported method " + methodOverride);
    }

    private static JSONObject error(int opstatus, int httpStatus, String message) throws JSONException {
        return new JSONObject().put("opstatus", opstatus).put("httpStatusCode", httpStatus).put("errmsg", message);
    }

    // ---------------------------------------------------------------- download

    private JSONObject download(String objectName, Map<String, String> query, JSONObject request) throws JSONException {
        JSONObject requested = request.optJSONObject("delta_context");
        JSONObject deltas = requested == null ? new JSONObject() : requested.optJSONObject("objs");
        deltas = deltas == null ? new JSONObject() : deltas;
        int limit = query.containsKey("$batchsize") ? Integer.parseInt(query.get("$batchsize")) : 0;
        int remaining = limit > 0 ? limit : Integer.MAX_VALUE;
        long now = clock;
        boolean more = false;
        JSONArray results = new JSONArray();
        JSONObject nextDeltas = new JSONObject();
        for (ObjectDefinition object : objects.values()) {
            if (objectName != null && !objectName.equals(object.name)) {
                continue;
            }
            JSONObject delta = deltas.optJSONObject(object.name);
            String since = delta == null ? null : delta.optString("delta", null);
            String filter = query.get("$filter");
            if (delta != null && delta.optString("odatastring").startsWith("$filter=")) {
                filter = delta.getString("odatastring").substring(8).split("&\\$expand=")[0];
            }
            long after = since == null || since.length() == 0 ? -1 : Long.parseLong(since);
            List<Row> changes = new ArrayList<Row>();
            for (Row row : object.rows.values()) {
                if (row.version > after && !(after < 0 && row.deleted) && matches(row.values, filter)) {
                    changes.add(row);
                }
            }
            changes.sort((a, b) -> Long.compare(a.version, b.version));
            JSONArray records = new JSONArray();
            long cursor = after;
            for (Row row : changes) {
                if (remaining == 0) {
                    more = true;
                    break;
                }
                remaining--;
                cursor = row.version;
                JSONObject record = new JSONObject(row.values.toString());
                record.put("_metadata", new JSONObject()
                        .put("action", row.deleted ? "delete" : row.created > after ? "create" : "update")
                        .put("checksum", row.checksum));
                records.put(record);
            }
            if (records.length() == changes.size()) {
                cursor = now;
            }
            nextDeltas.put(object.name, cursor < 0 ? new JSONObject() : new JSONObject().put("delta", String.valueOf(cursor)));
            results.put(new JSONObject().put("name", object.name).put("opstatus", 0).put("httpStatusCode", 200)
                    .put("_metadata", new JSONObject().put("recordCount", records.length()))
                    .put("records", records));
        }
        JSONObject response = new JSONObject().put("opstatus", 0).put("httpStatusCode", 200)
                .put("hasMoreRecords", String.valueOf(more))
                .put("delta_context", new JSONObject().put("objs", nextDeltas));
        if (objectName == null) {
            return response.put("Objects", results);
        }
        JSONObject only = results.getJSONObject(0);
        return response.put("_metadata", only.get("_metadata")).put("records", only.get("records"));
    }

    /** Whether the values match every "field eq value" clause of an OData filter. */
    private static boolean matches(JSONObject values, String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return true;
        }
        for (String clause : filter.split("(?i) and ")) {
            String[] parts = clause.trim().split("(?i) eq ", 2);
            String expected = parts[1].trim();
            if (expected.startsWith("'")) {
                expected = expected.substring(1, expected.length() - 1).replace("''", "'");
            }
            if (!expected.equals(canonical(values.opt(parts[0].trim())))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- upload

    private JSONObject upload(JSONObject request) throws JSONException {
        JSONArray records = request.optJSONArray("records");
        if (records == null) {
            return error(8005, 400, "Upload request without records");
        }
        Map<String, JSONArray> answers = new LinkedHashMap<String, JSONArray>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String objectName = record.getJSONObject("_metadata").optString("object");
            if (!objects.containsKey(objectName)) {
                return error(8005, 400, "No object " + objectName + " in object service " + name);
            }
            if (!answers.containsKey(objectName)) {
                answers.put(objectName, new JSONArray());
            }
            answers.get(objectName).put(apply(objects.get(objectName), record));
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<String, JSONArray> answer : answers.entrySet()) {
            results.put(new JSONObject().put("name", answer.getKey()).put("records", answer.getValue()));
        }
        return new JSONObject().put("opstatus", 0).put("httpStatusCode", 200).put("objects", results);
    }

    /** Applies one uploaded record, then the child records nested in it, and answers them. */
    private JSONObject apply(ObjectDefinition object, JSONObject record) throws JSONException {
        JSONObject meta = record.getJSONObject("_metadata");
        String action = meta.optString("action");
        JSONObject values = new JSONObject();
        for (JSONObject field : object.fields.values()) {
            if (record.has(field.getString("name"))) {
                values.put(field.getString("name"), typed(field, record.get(field.getString("name"))));
            }
        }
        JSONObject answer = new JSONObject(values.toString());
        JSONObject answerMeta = new JSONObject().put("rowId", meta.opt("rowId")).put("action", action);
        answer.put("_metadata", answerMeta);
        try {
            Row row = applyChange(object, action, values, meta.optString("checksum"), answer);
            answerMeta.put("checksum", row.checksum).put("opstatus", 0);
        } catch (Refusal refusal) {
            answerMeta.put("errmsg", refusal.getMessage()).put("opstatus", refusal.code);
            return answer;
        }
        for (String child : object.children) {
            JSONArray nested = record.optJSONArray(child);
            if (nested != null && objects.containsKey(child)) {
                JSONArray childAnswers = new JSONArray();
                for (int i = 0; i < nested.length(); i++) {
                    childAnswers.put(apply(objects.get(child), nested.getJSONObject(i)));
                }
                answer.put(child, childAnswers);
            }
        }
        return answer;
    }

    private Row applyChange(ObjectDefinition object, String action, JSONObject values, String checksum, JSONObject answer)
            throws JSONException, Refusal {
        if (action.equalsIgnoreCase("create")) {
            for (String key : object.keys) {
                if (object.fields.get(key).optBoolean("auto_generated")) {
                    answer.put("_" + key, values.opt(key));
                    values.put(key, ++object.lastGeneratedKey);
                    answer.put(key, values.get(key));
                }
            }
            String key = keyOf(object, values);
            Row row = object.rows.get(key);
            if (row != null && !row.deleted) {
                throw new Refusal(8003, "A record with key " + key + " already exists in " + object.name);
            }
            validate(object, values);
            return store(object, key, values);
        }
        String key = keyOf(object, values);
        Row row = object.rows.get(key);
        if (row == null || row.deleted) {
            throw new Refusal(8004, "No record with key " + key + " in " + object.name);
        }
        if (checksum != null && checksum.length() > 0 && !checksum.equals("null") && !checksum.equals(row.checksum)) {
            throw new Refusal(8007, "The record with key " + key + " in " + object.name + " was changed on the server");
        }
        if (action.equalsIgnoreCase("delete")) {
            row.deleted = true;
            row.version = ++clock;
            row.checksum = checksum(row);
            return row;
        }
        JSONObject merged = new JSONObject(row.values.toString());
        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
            String field = names.next();
            merged.put(field, values.get(field));
        }
        validate(object, merged);
        return store(object, key, merged);
    }

    private static void validate(ObjectDefinition object, JSONObject values) throws Refusal {
        for (JSONObject field : object.fields.values()) {
            String fieldName = field.optString("name");
            Object value = values.opt(fieldName);
            if ((value == null || value == JSONObject.NULL) && !field.optBoolean("nullable", true)) {
                throw new Refusal(8006, "Field " + fieldName + " of " + object.name + " cannot be null");
            }
            int length = field.optInt("length");
            if (length > 0 && value instanceof String && ((String) value).length() > length) {
                throw new Refusal(8006, "Field " + fieldName + " of " + object.name + " is longer than " + length);
            }
        }
    }

    private Row store(ObjectDefinition object, String key, JSONObject values) {
        Row row = object.rows.get(key);
        if (row == null || row.deleted) {
            row = new Row();
            row.created = clock + 1;
            object.rows.put(key, row);
        }
        row.values = values;
        row.deleted = false;
        row.version = ++clock;
        row.checksum = checksum(row);
        for (String field : object.keys) {
            Object value = values.opt(field);
            if (value instanceof Number && ((Number) value).longValue() > object.lastGeneratedKey
                    && object.fields.get(field).optBoolean("auto_generated")) {
                object.lastGeneratedKey = ((Number) value).longValue();
            }
        }
        return row;
    }

    /** A value as the field's data type keeps it: booleans as true or false, numbers as numbers. */
    private static Object typed(JSONObject field, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        String type = field.optString("datatype").toLowerCase();
        if (type.equals("boolean")) {
            return value instanceof Boolean ? value
                    : value instanceof Number ? ((Number) value).doubleValue() != 0 : Boolean.valueOf(String.valueOf(value).equals("1")
                    || Boolean.parseBoolean(String.valueOf(value)));
        }
        if (type.equals("integer")) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
        }
        if (type.equals("numeric") || type.equals("number") || type.equals("real")) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
        }
        return String.valueOf(value);
    }

    /** The text form of a record's key values, in key order; whole numbers lose a trailing ".0". */
    private static String keyOf(ObjectDefinition object, JSONObject values) {
        StringBuilder key = new StringBuilder();
        for (String field : object.keys) {
            key.append(key.length() > 0 ? "," : "").append(field).append('=').append(canonical(values.opt(field)));
        }
        return key.toString();
    }

    private static String canonical(Object value) {
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    private static String checksum(Row row) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((row.version + ":" + row.deleted + ":" + row.values).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
