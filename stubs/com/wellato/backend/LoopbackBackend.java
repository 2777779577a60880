package com.wellato.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, which is not part of this source: the binary services that the
 * binary data manager talks to, the metrics reporting service of the metrics client and the
 * offline objects services of the sync library (SyncObjectService). A small
 * HTTP server on loopback (ephemeral port), written from what those clients send and parse. It
 * keeps what is uploaded in memory and serves it back, in byte ranges when asked.
 * <ul>
 * <li>GET /blobs/{id} (Range: bytes=a-b gives 206 with Content-Range), PUT /blobs/{id} (raw body),
 * POST /blobs/{id} (multipart, the part with a file name is stored).</li>
 * <li>GET /sync/{scope}/{table}/binary?type=bytes&amp;{primary keys}: the blob stored as
 * "{table}/{key=value&amp;...}" (keys sorted), in ranges.</li>
 * <li>POST /upload/template (form fields): the upload template of a new blob id, in the upload
 * mode the form asks for ("binary" or "multipart").</li>
 * <li>{base}/services/data/objects/File: POST creates a file record, PUT updates its metadata or,
 * with X-HTTP-Method-Override: PATCH, commits the uploaded chunks, GET lists and DELETE removes
 * the records matching $filter ("key eq 'value' and ..."); the bytes go to
 * PUT/POST /services/files/{id}/bytes?chunk_sequence=n and come back from GET on the same path.</li>
 * <li>POST /metrics/session and /metrics/custom (form field konyreportingparams): kept as
 * sessions, stored events ("events") and custom metrics.</li>
 * <li>GET /metadata/{service}: the metadata of an offline objects service; POST /data/{service}
 * (all its objects) or /data/{service}/objects/{object} (one object), with X-Http-Method-Override
 * GET to download changes or UPLOAD to upload them; GET /data/{service}/binary/{object}?{primary
 * keys}&amp;fieldname=...: a record's binary field, in ranges.</li>
 * </ul>
 */
public class LoopbackBackend {

    private HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, JSONObject> files = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, TreeMap<Integer, byte[]>> chunks = new ConcurrentHashMap<String, TreeMap<Integer, byte[]>>();
    private final List<JSONObject> sessions = new CopyOnWriteArrayList<JSONObject>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    private final List<JSONObject> customMetrics = new CopyOnWriteArrayList<JSONObject>();
    private final List<String> metricsRequestIds = new CopyOnWriteArrayList<String>();
    private final AtomicInteger rangeRequests = new AtomicInteger();
    private final Map<String, SyncObjectService> syncServices = new ConcurrentHashMap<String, SyncObjectService>();
    private final AtomicInteger connectionsToDrop = new AtomicInteger();

    public LoopbackBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putBlob(String key, byte[] data) {
        blobs.put(key, data);
    }

    public byte[] blob(String key) {
        return blobs.get(key);
    }

    public int rangeRequests() {
        return rangeRequests.get();
    }

    public List<JSONObject> sessions() {
        return sessions;
    }

    public List<JSONObject> events() {
        return events;
    }

    public List<JSONObject> customMetrics() {
        return customMetrics;
    }

    public List<String> metricsRequestIds() {
        return metricsRequestIds;
    }

    public JSONObject file(String fileId) {
        return files.get(fileId);
    }

    /** Serves an offline objects service built from its metadata. */
    public SyncObjectService addSyncService(String name, String metadataJson) throws JSONException {
        SyncObjectService service = new SyncObjectService(name, metadataJson);
        syncServices.put(name, service);
        return service;
    }

    public SyncObjectService syncService(String name) {
        return syncServices.get(name);
    }

    /**
     * The next requests to an offline objects service's data lose their connection: it is closed
     * before an answer, and nothing is applied.
     */
    public void dropConnections(int requests) {
        connectionsToDrop.set(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String[] segments = path.split("/");
        if ((path.startsWith("/metadata/") || path.startsWith("/data/")) && syncServices.containsKey(segments[2])) {
            handleSync(exchange, syncServices.get(segments[2]), segments, query, body);
        } else if (path.startsWith("/blobs/")) {
            handleBlob(exchange, method, segments[2], body);
        } else if (path.startsWith("/sync/") && segments.length == 5 && "binary".equals(segments[4])) {
            Map<String, String> keys = new TreeMap<String, String>(query);
            keys.remove("type");
            keys.remove("clientid");
            keys.remove("konysyncsessionid");
            StringBuilder key = new StringBuilder(segments[3]).append('/');
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                key.append(key.charAt(key.length() - 1) == '/' ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
            sendRange(exchange, blobs.get(key.toString()));
        } else if (path.equals("/upload/template")) {
            sendTemplate(exchange, parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (path.endsWith("/objects/File")) {
            handleFileObjects(exchange, method, query, body);
        } else if (path.startsWith("/services/files/") && segments.length == 5 && "bytes".equals(segments[4])) {
            handleFileBytes(exchange, method, segments[3], query, body);
        } else if (path.startsWith("/metrics/")) {
            handleMetrics(exchange, segments[2], body);
        } else {
            send(exchange, 404, null, null);
        }
    }

    private void handleSync(HttpExchange exchange, SyncObjectService service, String[] segments, Map<String, String> query,
                            byte[] body) throws Exception {
        if (segments[1].equals("metadata")) {
            sendJson(exchange, 200, service.metadata());
        } else if (segments.length == 5 && segments[3].equals("binary")) {
            sendRange(exchange, service.binary(segments[4], query));
        } else if (connectionsToDrop.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            exchange.close();
        } else {
            JSONObject answer = service.handle(segments.length == 5 && segments[3].equals("objects") ? segments[4] : null,
                    exchange.getRequestHeaders().getFirst("X-Http-Method-Override"), query,
                    new String(body, StandardCharsets.UTF_8));
            sendJson(exchange, answer.optInt("httpStatusCode", 200), answer);
        }
    }

    private void handleBlob(HttpExchange exchange, String method, String id, byte[] body) throws Exception {
        if (method.equals("GET")) {
            sendRange(exchange, blobs.get(id));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] data = body;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            data = null;
            for (Part part : parseMultipart(body, contentType)) {
                if (part.fileName != null) {
                    data = part.content;
                }
            }
            if (data == null) {
                sendJson(exchange, 400, new JSONObject().put("opstatus", 8005).put("errmsg", "no file part"));
                return;
            }
        }
        blobs.put(id, data);
        sendJson(exchange, method.equals("PUT") ? 201 : 200, new JSONObject().put("file_id", id).put("size", data.length));
    }

    /**
     * Answers a GET for the given bytes: the whole content with 200, or with a Range header the
     * asked slice with 206 and Content-Range.
     */
    private void sendRange(HttpExchange exchange, byte[] data) throws Exception {
        if (data == null) {
            send(exchange, 404, null, null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, "application/octet-stream", data);
            return;
        }
        rangeRequests.incrementAndGet();
        String[] bounds = range.substring(range.indexOf('=') + 1).split("-");
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && bounds[1].trim().length() > 0 ? Integer.parseInt(bounds[1].trim()) : data.length - 1;
        end = Math.min(end, data.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(exchange, 206, "application/octet-stream", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(data, start, end + 1));
    }

    /**
     * The upload template of a new blob id: the client fills ${name} placeholders from its upload
     * parameters and sends the bytes to endpointUrl.
     */
    private void sendTemplate(HttpExchange exchange, Map<String, String> form) throws Exception {
        String id = "blob" + ids.incrementAndGet();
        String mode = form.containsKey("uploadMode") ? form.get("uploadMode") : "binary";
        JSONObject template = new JSONObject()
                .put("opstatus", 0)
                .put("httpStatusCode", 309)
                .put("Auth", "none")
                .put("uploadMode", mode)
                .put("endpointUrl", url() + "/blobs/" + id)
                .put("headers", new JSONObject().put("X-Upload-Name", "${fileName}"));
        if (mode.equals("multipart")) {
            template.put("requestBody", new JSONObject()
                    .put("file", "${fileContent}")
                    .put("meta", new JSONObject().put("fileName", "${fileName}")));
        }
        sendJson(exchange, 200, template);
    }

    private void handleFileObjects(HttpExchange exchange, String method, Map<String, String> query, byte[] body) throws Exception {
        if (method.equals("POST")) {
            JSONObject metadata = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String id = "file" + ids.incrementAndGet();
            metadata.put("file_id", id);
            metadata.put("committed", false);
            files.put(id, metadata);
            JSONObject uploadTemplate = new JSONObject()
                    .put("domain", "#middlewaredomain")
                    .put("relativepath", "/files/" + id + "/bytes")
                    .put("method", "put")
                    .put("uploadMode", "binary")
                    .put("chunkupload", "true");
            sendJson(exchange, 200, new JSONObject().put("opstatus", 0).put("file_id", id)
                    .put("upload_template", uploadTemplate.toString()));
        } else if (method.equals("PUT")) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String id = request.getString("file_id");
            JSONObject file = files.get(id);
            if (file == null) {
                sendJson(exchange, 200, new JSONObject().put("opstatus", 8004).put("errmsg", "no file " + id));
                return;
            }
            boolean commit = "PATCH".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"));
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("commit_properties")) {
                    file.put(key, request.get(key));
                }
            }
            if (commit) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                TreeMap<Integer, byte[]> parts = chunks.remove(id);
                if (parts != null) {
                    for (byte[] part : parts.values()) {
                        content.write(part);
                    }
                }
                blobs.put(id, content.toByteArray());
                file.put("committed", true);
                file.put("size", content.size());
            }
            sendJson(exchange, 200, new JSONObject().put("opstatus", 0).put("file_id", id).put("size", file.optInt("size")));
        } else {
            List<String> matching = matchFilter(query.get("$filter"));
            if (method.equals("DELETE")) {
                for (String id : matching) {
                    files.remove(id);
                    blobs.remove(id);
                }
                sendJson(exchange, 200, new JSONObject().put("opstatus", 0).put("httpStatusCode", 200).put("deleted", matching.size()));
            } else {
                JSONArray records = new JSONArray();
                for (String id : matching) {
                    JSONObject record = new JSONObject(files.get(id).toString());
                    record.put("download_template", new JSONObject().put("domain", "#middlewaredomain")
                            .put("relativepath", "/files/" + id + "/bytes").toString());
                    records.put(record);
                }
                sendJson(exchange, 200, new JSONObject().put("opstatus", 0).put("httpStatusCode", 200).put("records", records));
            }
        }
    }

    private void handleFileBytes(HttpExchange exchange, String method, String id, Map<String, String> query, byte[] body) throws Exception {
        if (method.equals("GET")) {
            send(exchange, 200, "application/octet-stream", blobs.get(id));
            return;
        }
        TreeMap<Integer, byte[]> parts = chunks.get(id);
        if (parts == null) {
            parts = new TreeMap<Integer, byte[]>();
            chunks.put(id, parts);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] data = body;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            for (Part part : parseMultipart(body, contentType)) {
                if (part.fileName != null) {
                    data = part.content;
                }
            }
        }
        int sequence = query.containsKey("chunk_sequence") ? Integer.parseInt(query.get("chunk_sequence")) : parts.size() + 1;
        synchronized (parts) {
            parts.put(sequence, data);
        }
        sendJson(exchange, 200, new JSONObject().put("opstatus", 0).put("chunk_sequence", sequence));
    }

    /**
     * Committed files whose metadata matches every "key eq 'value'" clause of the filter.
     */
    private List<String> matchFilter(String filter) {
        Map<String, String> clauses = new LinkedHashMap<String, String>();
        if (filter != null) {
            for (String clause : filter.split(" and ")) {
                int eq = clause.indexOf(" eq ");
                String value = clause.substring(eq + 4).trim();
                clauses.put(clause.substring(0, eq).trim(), value.substring(1, value.length() - 1).replace("''", "'"));
            }
        }
        List<String> matching = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> file : files.entrySet()) {
            boolean match = file.getValue().optBoolean("committed");
            for (Map.Entry<String, String> clause : clauses.entrySet()) {
                match = match && clause.getValue().equals(file.getValue().optString(clause.getKey(), null));
            }
            if (match) {
                matching.add(file.getKey());
            }
        }
        return matching;
    }

    private void handleMetrics(HttpExchange exchange, String kind, byte[] body) throws Exception {
        String params = parseForm(new String(body, StandardCharsets.UTF_8)).get("konyreportingparams");
        if (params == null) {
            sendJson(exchange, 200, new JSONObject().put("opstatus", 8005).put("errmsg", "konyreportingparams missing"));
            return;
        }
        JSONObject report = new JSONObject(params);
        if (kind.equals("session")) {
            sessions.add(report);
        } else if (report.has("events")) {
            metricsRequestIds.add(String.valueOf(exchange.getRequestHeaders().getFirst("X-Kony-RequestId")));
            JSONArray received = report.getJSONArray("events");
            for (int i = 0; i < received.length(); i++) {
                events.add(received.getJSONObject(i));
            }
        } else {
            customMetrics.add(report);
        }
        sendJson(exchange, 200, new JSONObject().put("opstatus", 0));
    }

    private static class Part {
        String name;
        String fileName;
        byte[] content;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        List<Part> parts = new ArrayList<Part>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headersStart = start + 2;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            Part part = new Part();
            String headers = new String(body, headersStart, (split < 0 || split > end ? end : split) - headersStart, StandardCharsets.UTF_8);
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                }
            }
            part.content = split < 0 || split > end ? new byte[0] : Arrays.copyOfRange(body, split + 4, end);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        String marker = " " + name + "=\"";
        int at = header.indexOf(marker);
        if (at < 0) {
            marker = ";" + name + "=\"";
            at = header.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return header.substring(start, header.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject json) throws Exception {
        send(exchange, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws Exception {
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
