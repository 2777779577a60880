package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.misc.Chunk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class OnlineBinaryDownloadTest {

    private LoopbackBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LoopbackBackend().start();
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        OnlineBinaryDownloadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static class Recorder implements IBinaryDownloadCallbacks {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new ArrayList<Integer>();
        final ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        boolean started;
        String filePath;
        BinaryDataException error;

        public void onFileDownloadStarted(String fileId, HashMap<String, Object> data) {
            started = true;
        }

        public void onFileDownloadCompleted(String fileId, String downloadedData, HashMap<String, Object> data) {
            filePath = downloadedData;
            done.countDown();
        }

        public void onChunkDownloadCompleted(String fileId, int bytesSoFar, int totalSize, HashMap<String, Object> data) {
            progress.add(bytesSoFar);
        }

        public void onStreamDownloadCompleted(String fileId, Chunk chunk, HashMap<String, Object> data) {
            streamed.write(chunk.getBuffer(), 0, chunk.getBuffer().length);
        }

        public void onDownloadFailure(String fileId, BinaryDataException exception, HashMap<String, Object> data) {
            error = exception;
            done.countDown();
        }
    }

    private Recorder download(String fileId, boolean streaming) throws Exception {
        Recorder recorder = start(fileId, streaming, backend.url());
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        return recorder;
    }

    private Recorder start(String fileId, boolean streaming, String url) {
        HashMap<String, Object> context = new HashMap<String, Object>();
        context.put("fileId", fileId);
        HashMap<String, Object> serverConfig = new HashMap<String, Object>();
        serverConfig.put("URL", url + "/blobs/${fileId}");
        serverConfig.put("ChunkSize", 3000);
        Recorder recorder = new Recorder();
        OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(context, streaming, serverConfig, recorder, new HashMap<String, Object>());
        return recorder;
    }

    @Test
    public void downloadsInRangesToAFileReportingProgress() throws Exception {
        byte[] content = new byte[10000];
        new Random(7).nextBytes(content);
        backend.putBlob("photo", content);

        Recorder recorder = download("photo", false);

        assertNull(recorder.error);
        assertTrue(recorder.started);
        File file = new File(recorder.filePath);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(4, backend.rangeRequests());
        assertEquals(10000, (int) recorder.progress.get(recorder.progress.size() - 1));
        file.delete();
    }

    @Test
    public void streamedDownloadHandsEveryChunkToTheCaller() throws Exception {
        byte[] content = new byte[7000];
        new Random(3).nextBytes(content);
        backend.putBlob("clip", content);

        Recorder recorder = download("clip", true);

        assertNull(recorder.error);
        assertNull(recorder.filePath);
        assertArrayEquals(content, recorder.streamed.toByteArray());
    }

    @Test
    public void aCancelledDownloadReportsAndCanBeStartedAgain() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", exchange -> {
            asked.countDown();
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(503, -1);
        });
        held.start();
        backend.putBlob("report", new byte[5000]);
        try {
            Recorder cancelled = start("report", false, "http://127.0.0.1:" + held.getAddress().getPort());
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            assertTrue(OnlineBinaryDownloadManager.getInstance().cancelDownloadTask("report"));
            assertTrue(cancelled.done.await(30, TimeUnit.SECONDS));
            assertEquals(6002, cancelled.error.getErrorCode());

            Recorder again = download("report", false);
            assertNull(again.error);
            assertEquals(5000, new File(again.filePath).length());
            new File(again.filePath).delete();
        } finally {
            release.countDown();
            held.stop(0);
        }
    }

    @Test
    public void configWithoutAUrlDownloadsFromItsDomainAndPath() throws Exception {
        backend.putBlob("doc", new byte[4000]);
        HashMap<String, Object> context = new HashMap<String, Object>();
        context.put("fileId", "doc");
        HashMap<String, Object> serverConfig = new HashMap<String, Object>();
        serverConfig.put("domain", backend.url());
        serverConfig.put("relativepath", "/blobs/${fileId}");
        serverConfig.put("ChunkSize", 3000);
        Recorder recorder = new Recorder();

        OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(context, false, serverConfig, recorder, new HashMap<String, Object>());

        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        assertNull(recorder.error);
        assertEquals(4000, new File(recorder.filePath).length());
        new File(recorder.filePath).delete();
    }

    @Test
    public void missingBlobFailsWithTheServerStatus() throws Exception {
        Recorder recorder = download("nothing", false);

        assertEquals(6002, recorder.error.getErrorCode());
    }

    @Test
    public void partialContentWithoutContentRangeFailsTheDownload() throws Exception {
        HttpServer noRange = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noRange.createContext("/", exchange -> {
            byte[] body = new byte[3000];
            exchange.sendResponseHeaders(206, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noRange.start();
        try {
            Recorder recorder = start("norange", false, "http://127.0.0.1:" + noRange.getAddress().getPort());
            assertTrue(recorder.done.await(30, TimeUnit.SECONDS));

            assertNull(recorder.filePath);
            assertEquals(6002, recorder.error.getErrorCode());
        } finally {
            noRange.stop(0);
        }
    }
}
