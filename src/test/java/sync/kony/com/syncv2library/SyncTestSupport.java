package sync.kony.com.syncv2library;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.sun.net.httpserver.HttpServer;
import com.wellato.backend.LoopbackBackend;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

/**
 * Test helpers: a loopback server that hands out the object service metadata (the test data
 * files), the app's backend stand-in serving object services built from the test data, and a
 * callback that waits for the library's answer.
 */
final class SyncTestSupport {

    static final String SERVICE = "OfflineService";

    /**
     * Plays the device's job scheduler: the HTTP requests the SDK enqueues for its
     * JobIntentService are handed to the service right away, as the system would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static volatile KNYHttpJobIntentService service;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            final Intent intent = work.getIntent();
            new Thread(() -> {
                try {
                    Method handle = KNYHttpJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            return super.enqueue(job, work);
        }

        /** Creates the service that runs the work; called on the main thread before a test. */
        static void start() {
            // JobIntentService keeps its work enqueuers (with the job scheduler they hold) in a static map: drop
            // those of tests that ran before in this sandbox, so the work reaches this test's scheduler.
            ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
            service = Robolectric.buildService(KNYHttpJobIntentService.class).create().get();
        }
    }

    /** Serves metadata on an ephemeral loopback port; a timestamp filter gets the delta file. */
    static final class MetadataServer {
        private final HttpServer server;
        volatile String metadataFile = "OfflineService.json";
        volatile String deltaFile;
        volatile String lastFilter;

        MetadataServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/metadata/" + SERVICE, exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String filter = null;
                if (query != null) {
                    for (String pair : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("$filter")) {
                            filter = URLDecoder.decode(kv[1], "UTF-8");
                        }
                    }
                }
                lastFilter = filter;
                byte[] body = resource(filter != null && deltaFile != null ? deltaFile : metadataFile);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }

        Map<String, Map<String, String>> serviceConfig() {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> config = new HashMap<>();
            config.put("url", base + "/data/" + SERVICE);
            config.put("metadata_url", base + "/metadata/" + SERVICE);
            config.put("version", "1.0");
            Map<String, Map<String, String>> services = new HashMap<>();
            services.put(SERVICE, config);
            return services;
        }

        void stop() {
            server.stop(0);
        }
    }

    /** Starts the backend stand-in on an ephemeral loopback port with the named object services. */
    static LoopbackBackend backend(String... services) throws Exception {
        LoopbackBackend backend = new LoopbackBackend().start();
        for (String service : services) {
            backend.addSyncService(service, new String(resource(service + ".json"), StandardCharsets.UTF_8));
        }
        return backend;
    }

    /** What the app hands the library for each object service: where its data and metadata are. */
    static Map<String, Map<String, String>> serviceConfig(LoopbackBackend backend, String... services) {
        Map<String, Map<String, String>> config = new HashMap<>();
        for (String service : services) {
            Map<String, String> entry = new HashMap<>();
            entry.put("url", backend.url() + "/data/" + service);
            entry.put("metadata_url", backend.url() + "/metadata/" + service);
            entry.put("version", "1.0");
            config.put(service, entry);
        }
        return config;
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = SyncTestSupport.class.getResourceAsStream("/sync/metadata/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Collects one success or failure answer. */
    static final class Result implements SyncCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile Object success;
        volatile Object failure;

        @Override
        public void onSuccess(Object response) {
            success = response;
            done.countDown();
        }

        @Override
        public void onFailure(Object error) {
            failure = error;
            done.countDown();
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            if (done.getCount() > 0) {
                throw new AssertionError("no answer from the sync library");
            }
            return this;
        }

        Object ok() throws InterruptedException {
            await();
            if (failure != null) {
                throw new AssertionError("expected success but failed with: " + failure);
            }
            return success;
        }
    }

    /** Collects the progress events of syncs, which arrive on the library's own threads. */
    static final class Progress implements SyncProgressCallback {
        final List<HashMap<String, Object>> events = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(HashMap<String, Object> progress) {
            events.add(progress);
        }

        /** The events of a service or object in one phase and state, in the order they came. */
        List<HashMap<String, Object>> of(String name, String phase, String state) {
            List<HashMap<String, Object>> found = new ArrayList<>();
            for (HashMap<String, Object> event : events) {
                if (name.equals(String.valueOf(event.get("name"))) && phase.equals(String.valueOf(event.get("phase")))
                        && state.equals(String.valueOf(event.get("state")))) {
                    found.add(event);
                }
            }
            return found;
        }

        /** The event that ends the sync of a service or object, once it has come. */
        HashMap<String, Object> ended(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (of(name, "Sync", "Ended").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            return of(name, "Sync", "Ended").get(0);
        }
    }

    /** Syncs one object service and waits for its answer. */
    static Result syncService(String service, HashMap<String, Object> options, SyncProgressCallback progress) throws Exception {
        Result result = new Result();
        new SDKObjectServiceSync(service).startSync(options, result, progress);
        return result.await();
    }

    static Object setup(MetadataServer server, HashMap<String, Object> options) throws InterruptedException {
        return setup(server.serviceConfig(), options);
    }

    static Object setup(Map<String, Map<String, String>> config, HashMap<String, Object> options) throws InterruptedException {
        ApplicationSync.setApplicationContext(RuntimeEnvironment.getApplication());
        JobRunner.start();
        Result result = new Result();
        ApplicationSync.syncSetup(config, options, result);
        return result.ok();
    }

    @SuppressWarnings("unchecked")
    static List<HashMap<String, Object>> select(String sql) throws InterruptedException {
        Result result = new Result();
        ApplicationSync.executeSelectQuery(sql, result);
        return (List<HashMap<String, Object>>) result.ok();
    }
}
