package com.wellato.sdkcommons.Network.NetworkCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import androidx.core.app.JobIntentService;
import org.robolectric.util.ReflectionHelpers;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkCommonsTest.RecordingJobScheduler.class)
public class NetworkCommonsTest {

    /** Plays the job scheduler: keeps the work that JobIntentService enqueues so the test can hand it on. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> WORK = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    /** What the loopback server saw of one request. */
    static class Seen {
        String method;
        String query;
        String contentType;
        String appHeader;
        String body;
    }

    static class Result {
        HashMap response;
        NetworkException error;

        KNYHttpResponse http() {
            return (KNYHttpResponse) response.get("httpResponse");
        }
    }

    private final BlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
    private final BlockingQueue<Result> results = new LinkedBlockingQueue<>();
    private final INetworkCallback callback = (response, error) -> {
        Result result = new Result();
        result.response = response;
        result.error = error;
        results.add(result);
    };
    private HttpServer server;
    private String url;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        RecordingJobScheduler.WORK.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Seen request = new Seen();
            request.method = exchange.getRequestMethod();
            request.query = exchange.getRequestURI().getRawQuery();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.appHeader = exchange.getRequestHeaders().getFirst("X-App");
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(request);
            byte[] reply = ("reply:" + request.body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 503 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Map<String, Object> foreground() {
        Map<String, Object> options = new HashMap<>();
        options.put("context", context);
        options.put("backgroundSyncEnabled", false);
        return options;
    }

    private Result result() throws InterruptedException {
        Result result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        return result;
    }

    private Seen seen() throws InterruptedException {
        Seen request = seen.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    @Test
    public void getAndPostWithEachFormatterReachTheServerAndTheCallback() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-App", "demo");
        Map<String, String> query = new HashMap<>();
        query.put("q", "a b");
        KNYNetworkUtility.GET(url + "/items", query, headers, callback, foreground());
        Seen get = seen();
        assertEquals("GET", get.method);
        assertEquals("q=a+b", get.query);
        assertEquals("demo", get.appHeader);
        Result result = result();
        assertNull(result.error);
        assertEquals(200, result.http().getStatusCode());
        assertEquals("reply:", new String(result.http().getBody(), StandardCharsets.UTF_8));
        assertEquals(KNYIntegrityCheckStatus.notDone, result.response.get("IntegrityStatus"));

        Map<String, Object> json = new HashMap<>();
        json.put("n", 1);
        KNYNetworkUtility.POST(url + "/json", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeJSON, json, callback, foreground());
        assertEquals("{\"n\":1}", seen().body);
        assertEquals("reply:{\"n\":1}", new String(result().http().getBody(), StandardCharsets.UTF_8));

        Map<String, Object> form = new HashMap<>();
        form.put("x", "1 2");
        KNYNetworkUtility.PUT(url + "/form", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, form, callback, foreground());
        Seen put = seen();
        assertEquals("PUT", put.method);
        assertEquals("x=1+2", put.body);
        result();

        Map<String, Object> part = new HashMap<>();
        part.put("Content-Disposition", "form-data; name=\"f\"");
        Map<String, Object> content = new HashMap<>();
        content.put("partContent", "hello");
        Map<String, Object> multipart = new HashMap<>();
        multipart.put("parts", Collections.singletonList(Arrays.asList(part, content)));
        KNYNetworkUtility.POST(url + "/upload", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, callback, foreground());
        Seen upload = seen();
        assertTrue(upload.contentType, upload.contentType.startsWith("multipart/form-data; boundary="));
        String boundary = upload.contentType.substring(upload.contentType.indexOf('=') + 1);
        assertEquals("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\nhello\r\n--" + boundary + "--", upload.body);
        result();
    }

    @Test
    public void multipartTextPartGivenAsAStringIsSent() throws Exception {
        Map<String, Object> type = new HashMap<>();
        type.put("Content-Type", "text/plain");
        Map<String, Object> content = new HashMap<>();
        content.put("partContent", "hello");
        Map<String, Object> multipart = new HashMap<>();
        multipart.put("parts", Collections.singletonList(Arrays.asList(type, content)));
        KNYNetworkUtility.POST(url + "/upload", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, callback, foreground());
        assertNull(result().error);
        assertTrue(seen().body.contains("Content-Type: text/plain\r\n\r\nhello\r\n"));
    }

    @Test
    public void checkedReplyWithoutAContentTypeReachesTheCallback() throws Exception {
        server.createContext("/checked", exchange -> {
            exchange.getResponseHeaders().add("Signature", "0");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        HashMap<String, Object> integrity = new HashMap<>();
        integrity.put("algo", "SHA256");
        integrity.put("salt", "salt");
        integrity.put("headerName", "Signature");
        integrity.put("validateResp", true);
        KNYHTTPMessageIntegrityManager.setIntegrityCheck(integrity);
        try {
            KNYNetworkUtility.GET(url + "/checked", null, null, callback, foreground());
            assertEquals(KNYIntegrityCheckStatus.failed, result().response.get("IntegrityStatus"));
        } finally {
            KNYHTTPMessageIntegrityManager.removeIntegrityCheck();
        }
    }

    @Test
    public void errorStatusesAndMissingConnectionsReachTheCallback() throws Exception {
        KNYNetworkUtility.GET(url + "/fail", null, null, callback, foreground());
        Result failed = result();
        assertEquals(2030, failed.error.getErrorCode());
        assertEquals(503, failed.http().getStatusCode());
        assertEquals("reply:", new String(failed.http().getBody(), StandardCharsets.UTF_8));
        assertEquals("GET", seen().method);

        Map<String, String> emptyValue = new HashMap<>();
        emptyValue.put("q", "");
        KNYNetworkUtility.GET(url, emptyValue, null, callback, foreground());
        assertEquals(2030, result().error.getErrorCode());

        KNYNetworkUtility.GET("no url", null, null, callback, foreground());
        assertEquals(2039, result().error.getErrorCode());

        KNYNetworkUtility.POST(url, null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeJSON, 42, callback, foreground());
        assertEquals(2041, result().error.getErrorCode());

        server.stop(0);
        KNYNetworkUtility.GET(url, null, null, callback, foreground());
        Result refused = result();
        assertEquals(2034, refused.error.getErrorCode());
        assertEquals(0, refused.http().getStatusCode());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KNYNetworkUtility.GET(url, null, null, callback, foreground());
        Result offline = result();
        assertEquals(2034, offline.error.getErrorCode());
        assertNull(offline.response);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void backgroundRequestRunsInTheJobIntentService() throws Exception {
        // JobIntentService keeps its work enqueuers (with the job scheduler they hold) in a static map:
        // drop those of tests that ran before in this sandbox, so the work reaches this test's scheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Map<String, Object> options = new HashMap<>();
        options.put("context", context);
        KNYNetworkUtility.POST(url + "/job", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypePlain, "payload", callback, options);
        for (int i = 0; i < 500 && RecordingJobScheduler.WORK.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, RecordingJobScheduler.WORK.size());
        assertTrue(seen.isEmpty());

        KNYHttpJobIntentService service = Robolectric.buildService(KNYHttpJobIntentService.class).create().get();
        service.onHandleWork(RecordingJobScheduler.WORK.get(0).getIntent());
        assertEquals("payload", seen().body);
        Result result = result();
        assertNull(result.error);
        assertEquals("reply:payload", new String(result.http().getBody(), StandardCharsets.UTF_8));
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startedServiceRunsEveryPhaseOfTheRequest() throws Exception {
        List<KNYHttpServicePhase> phases = new CopyOnWriteArrayList<>();
        BlockingQueue<KNYHttpResponse> responses = new LinkedBlockingQueue<>();
        InvocationContext invocation = new InvocationContext();
        invocation.setRequest(new KNYHttpRequest(url + "/service"));
        invocation.setOptions(new HashMap<>(Collections.singletonMap("context", (Object) context)));
        invocation.setListener((response, request, phase, error) -> {
            phases.add(phase);
            if (phase == KNYHttpServicePhase.EndRequest) {
                responses.add(response);
            }
        });

        KNYHttpService.startHttpConnection(context, invocation);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            started = shadowOf(context).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull(started);
        Robolectric.buildService(KNYHttpService.class, started).create().startCommand(0, 3);
        KNYHttpResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(200, response.getStatusCode());
        assertEquals("GET", seen().method);
        assertEquals(new ArrayList<>(Arrays.asList(KNYHttpServicePhase.BeginPrepare, KNYHttpServicePhase.EndPrepare,
                KNYHttpServicePhase.BeginRequest, KNYHttpServicePhase.EndRequest)), new ArrayList<>(phases));
        // the invoker starts this service below API 26 only; from 26 on, the phase handler stops
        // the job service instead, so it is not stopped here
    }
}
