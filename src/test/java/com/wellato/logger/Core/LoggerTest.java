package com.wellato.logger.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.solvavo.ffi.N_KonyLogger;
import com.solvavo.vm.Function;
import com.sun.net.httpserver.HttpServer;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.util.LoggerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private Context context;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        KonyNativeFacade.setContext(context);
        KonyNativeFacade.deactivatePersistors(7);
        KonyNativeFacade.unsubscribeLogListener();
        KonyLoggerCore.unsubscribeJSLogListener();
        KonyNativeFacade.flush();
        // statements reach the batch persistors on flush() only
        LoggerConfig config = new LoggerConfig();
        config.setLogLevel(LogLevel.ALL);
        config.setStatementsLimit(1000);
        config.setBytesLimit(1000000);
        KonyNativeFacade.setConfig(config);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void consoleGetsEveryLevelAboveTheThreshold() throws Exception {
        KonyNativeFacade.activatePersistors(2);
        KonyNativeFacade logger = new KonyNativeFacade("console", context);
        logger.logTrace("t");
        logger.logDebug("d");
        logger.logInfo("i");
        logger.logPerf("p");
        logger.logWarning("w");
        logger.logError("e");
        logger.logFatal("f");
        waitFor(() -> ShadowLog.getLogsForTag("console").size() == 7);
        List<Integer> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            types.add(item.type);
        }
        assertEquals(Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT), types);
        ShadowLog.LogItem info = ShadowLog.getLogsForTag("console").get(2);
        assertTrue(info.msg, info.msg.startsWith("[INFO]"));
        assertTrue(info.msg, info.msg.endsWith("i"));

        KonyNativeFacade.setLogLevel(LogLevel.WARN);
        assertEquals(16, KonyNativeFacade.getLogLevel());
        logger.logInfo("dropped");
        logger.logError("kept");
        waitFor(() -> ShadowLog.getLogsForTag("console").size() == 8);
        Thread.sleep(200);
        assertEquals(8, ShadowLog.getLogsForTag("console").size());
        assertTrue(ShadowLog.getLogsForTag("console").get(7).msg.endsWith("kept"));
    }

    @Test
    public void fileLogRollsOverAtTheConfiguredSize() throws Exception {
        File dir = new File(LoggerUtil.getDefaultLogDirectory());
        FilePersistorConfig fileConfig = new FilePersistorConfig();
        fileConfig.setMaxFileSize(1024);
        fileConfig.setMaxNumberOfLogFiles(2);
        KonyNativeFacade.setPersisterConfig(fileConfig);
        KonyNativeFacade.activatePersistors(1);
        KonyNativeFacade logger = new KonyNativeFacade("file", context);
        char[] pad = new char[150];
        Arrays.fill(pad, 'x');
        for (int i = 0; i < 30; i++) {
            logger.logInfo("line" + i + " " + new String(pad));
            KonyNativeFacade.flush();
            Thread.sleep(5);
        }
        waitFor(() -> readAll(logFiles(dir)).contains("line29 "));
        File[] files = logFiles(dir);
        assertEquals(2, files.length);
        // the older kept file was closed once it reached the size limit
        assertTrue(files[0].length() >= 1024);
        assertTrue(files[0].length() < 1024 + 400);
        String all = readAll(files);
        assertTrue(all.contains("line29 "));
        assertTrue(!all.contains("line0 "));
    }

    @Test
    public void networkPersistorPostsBatchesToTheLogEndpoint() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        List<String> queries = new CopyOnWriteArrayList<>();
        List<String> tokens = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logs", exchange -> {
            bodies.add(readAll(exchange.getRequestBody()));
            queries.add(exchange.getRequestURI().getQuery());
            tokens.add(exchange.getRequestHeaders().getFirst("X-Kony-Authorization"));
            // the server asks the device for errors only
            exchange.getResponseHeaders().add("X-KONY-DEVICE-LOG-LEVEL", "error");
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();

        NetworkPersistorConfig networkConfig = new NetworkPersistorConfig();
        networkConfig.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logs");
        KonyNativeFacade.setPersisterConfig(networkConfig);
        KonyNativeFacade.setClaimsToken("claims");
        KonyNativeFacade.setGlobalRequestParam("app", "demo", "queryparams");
        KonyNativeFacade.activatePersistors(4);
        KonyNativeFacade logger = new KonyNativeFacade("net", context);
        logger.logInfo("first");
        logger.logError("second");
        KonyNativeFacade.flush();

        waitFor(() -> tokens.size() == 1);
        String[] lines = bodies.get(0).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("[INFO]") && lines[0].endsWith("first"));
        assertTrue(lines[1], lines[1].startsWith("[ERROR]") && lines[1].endsWith("second"));
        assertEquals("app=demo", queries.get(0));
        assertEquals("claims", tokens.get(0));
        waitFor(() -> KonyNativeFacade.getLogLevel() == LogLevel.ERROR.getLogLevelValue());
        KonyNativeFacade.resetGlobalRequestParams();
    }

    @Test
    public void failedNetworkBatchIsSentAgainAfterTheNextSuccess() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logs", exchange -> {
            bodies.add(readAll(exchange.getRequestBody()));
            exchange.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        NetworkPersistorConfig networkConfig = new NetworkPersistorConfig();
        networkConfig.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logs");
        KonyNativeFacade.setPersisterConfig(networkConfig);
        KonyNativeFacade.activatePersistors(4);
        KonyNativeFacade logger = new KonyNativeFacade("retry", context);

        logger.logInfo("lost");
        KonyNativeFacade.flush();
        waitFor(() -> bodies.size() == 1);
        // Volley reports the failure on the main thread
        waitForMain(() -> calls.get() == 1 && idleMain());
        Thread.sleep(300);
        idleMain();

        logger.logInfo("next");
        KonyNativeFacade.flush();
        waitForMain(() -> bodies.size() == 3);
        assertTrue(bodies.get(1).endsWith("next\n"));
        assertEquals(bodies.get(0), bodies.get(2));
    }

    @Test
    public void aScriptsConfigSetsTheLevelAndThePersistors() throws Exception {
        Hashtable<Object, Object> filter = new Hashtable<>();
        filter.put("logLevel", 32.0);
        Hashtable<Object, Object> config = new Hashtable<>();
        config.put("logFilterConfig", filter);
        config.put("activatedPersistorList", 2.0);
        // KonyLogger.setConfig, with the script's numbers as Doubles
        new N_KonyLogger().execute(9, new Object[] { config });

        assertEquals(32, KonyNativeFacade.getLogLevel());
        KonyNativeFacade logger = new KonyNativeFacade("scripted", context);
        logger.logWarning("dropped");
        logger.logError("kept");
        waitFor(() -> ShadowLog.getLogsForTag("scripted").size() == 1);
        assertTrue(ShadowLog.getLogsForTag("scripted").get(0).msg.endsWith("kept"));
    }

    @Test
    public void nativeAndScriptListenersReceiveFlushedBatches() throws Exception {
        List<List<String>> nativeBatches = new CopyOnWriteArrayList<>();
        List<Object> scriptBatches = new CopyOnWriteArrayList<>();
        KonyNativeFacade.subscribeLogListener(nativeBatches::add);
        KonyLoggerCore.subscribeJSLogListener(new Function() {
            @Override
            public Object[] execute(Object[] args) {
                scriptBatches.add(args[0]);
                return null;
            }
        });
        KonyNativeFacade logger = new KonyNativeFacade("listen", context);
        logger.logInfo("one");
        logger.logWarning("two");
        KonyNativeFacade.flush();
        waitFor(() -> nativeBatches.size() == 1 && scriptBatches.size() == 1);
        assertEquals(2, nativeBatches.get(0).size());
        assertTrue(nativeBatches.get(0).get(1).startsWith("[WARN]"));
        assertEquals(nativeBatches.get(0), new ArrayList<>((Vector<?>) scriptBatches.get(0)));

        KonyNativeFacade.unsubscribeLogListener();
        KonyLoggerCore.unsubscribeJSLogListener();
        logger.logInfo("three");
        KonyNativeFacade.flush();
        Thread.sleep(300);
        assertEquals(1, nativeBatches.size());
        assertEquals(1, scriptBatches.size());
    }

    private static File[] logFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static String readAll(File[] files) {
        StringBuilder text = new StringBuilder();
        for (File file : files) {
            try {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // a file rotated away while reading
            }
        }
        return text.toString();
    }

    private static String readAll(InputStream in) {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static void waitForMain(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> idleMain() && condition.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
