package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.IFailureCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.ISuccessCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager.FileStorageManager;
import com.wellato.binarydatamanager.internal.util.Callbacks;
import com.wellato.binarydatamanager.requests.ChunkUploadTask;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The file storage manager against the backend's file objects: upload with metadata, in chunks,
 * then list, download and delete by metadata.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class FileStorageManagerTest {

    private LoopbackBackend backend;
    private String url;
    private FileStorageManager manager;
    private final BlockingQueue<Map<String, Object>> results = new LinkedBlockingQueue<Map<String, Object>>();
    private final List<Object> progress = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        backend = new LoopbackBackend().start();
        url = backend.url() + "/services/data";
        manager = FileStorageManager.getInstance();
        manager.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Results and failures end up in the queue, the failure under "failed"; progress reports are
     * kept apart.
     */
    private BinaryCallback callback() {
        return Callbacks.createCallback(new ISuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                Map<String, Object> result = new HashMap<String, Object>((Map<String, Object>) response);
                if (result.containsKey("state")) {
                    progress.add(result.get("state"));
                } else {
                    results.add(result);
                }
            }
        }, new IFailureCallback() {
            @Override
            public void onFailure(Object errorResponse) {
                Map<String, Object> result = new HashMap<String, Object>((Map<String, Object>) errorResponse);
                result.put("failed", true);
                results.add(result);
            }
        });
    }

    private Map<String, Object> next() throws InterruptedException {
        Map<String, Object> result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        return result;
    }

    private Map<String, Object> headers() {
        return new HashMap<String, Object>();
    }

    @Test
    public void uploadedFileIsListedDownloadedAndDeletedByItsMetadata() throws Exception {
        byte[] content = new byte[2500];
        new Random(5).nextBytes(content);
        File source = File.createTempFile("upload", ".bin");
        Files.write(source.toPath(), content);
        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("file_name", "scan.bin");
        metadata.put("category", "invoices");
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("filePath", source.getPath());
        Map<String, Object> upload = new HashMap<String, Object>();
        upload.put("headers", headers());
        upload.put("metadata", metadata);
        upload.put("file", file);
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("chunkSize", 1000);

        manager.uploadFile(url, UploadInputType.UploadInputTypeLocalFilePath, upload, callback(), options);
        Map<String, Object> uploaded = next();
        String fileId = String.valueOf(uploaded.get("file_id"));
        assertArrayEquals(content, backend.blob(fileId));
        assertEquals("invoices", backend.file(fileId).getString("category"));
        assertEquals(OperationState.UploadStarted, progress.get(0));
        assertEquals(OperationState.UploadEnded, progress.get(progress.size() - 1));
        assertEquals(4, progress.size());

        manager.listFiles(url, "category eq 'invoices'", new HashMap<String, String>(), callback(), null);
        List<Map<String, Object>> records = (List<Map<String, Object>>) next().get("records");
        assertEquals(1, records.size());
        assertEquals(fileId, records.get(0).get("file_id"));

        Map<String, Object> lookup = new HashMap<String, Object>();
        lookup.put("file_id", fileId);
        Map<String, Object> spec = new HashMap<String, Object>();
        spec.put("headers", headers());
        spec.put("metadata", lookup);
        manager.downloadFile(url, spec, callback(), null);
        File downloaded = new File(String.valueOf(next().get("filePath")));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
        downloaded.delete();

        manager.deleteFile(url, fileId, null, new HashMap<String, String>(), callback(), null);
        assertEquals(1.0, next().get("deleted"));
        manager.listFiles(url, "category eq 'invoices'", new HashMap<String, String>(), callback(), null);
        assertTrue(((List<?>) next().get("records")).isEmpty());
    }

    @Test
    public void rawBytesUploadedWithoutChunkingAreSentWhole() throws Exception {
        byte[] content = new byte[2500];
        new Random(3).nextBytes(content);
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("rawBytes", content);
        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("file_name", "scan.bin");
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("chunkSize", 1000);
        Map<String, Object> input = new HashMap<String, Object>();
        input.put("url", backend.url() + "/blobs/whole");
        input.put("headers", headers());
        input.put("metadata", metadata);
        input.put("file_id", "whole");
        input.put("options", options);
        input.put("file", file);
        input.put("chunkupload", false);
        input.put("domain", "storage");
        input.put("uploadMode", "binary");
        input.put("method", "put");
        input.put("commitUrl", url);
        input.put("applicationContext", RuntimeEnvironment.getApplication());
        ChunkUploadTask task = new ChunkUploadTask();
        task.setInputContext(input);

        task.start();
        for (int i = 0; i < 3000 && backend.blob("whole") == null; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(content, backend.blob("whole"));
    }

    @Test
    public void uploadWithoutAFileNameIsRejectedBeforeAnyRequest() throws Exception {
        Map<String, Object> file = new HashMap<String, Object>();
        file.put("rawBytes", new byte[]{1, 2, 3});
        Map<String, Object> upload = new HashMap<String, Object>();
        upload.put("headers", headers());
        upload.put("metadata", new HashMap<String, Object>());
        upload.put("file", file);

        manager.uploadFile(url, UploadInputType.UploadInputTypeRawBytes, upload, callback(), null);

        Map<String, Object> failure = next();
        assertEquals(true, failure.get("failed"));
        assertTrue(String.valueOf(failure.get("Error")).contains("file_name"));
    }

    @Test
    public void updateAnsweredWithAnErrorPageFails() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put("file_id", "file1");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("headers", headers());
            params.put("metadata", metadata);

            manager.updateMetadata("http://127.0.0.1:" + page.getAddress().getPort() + "/services/data", params, callback(), null);

            Map<String, Object> failure = next();
            assertEquals(true, failure.get("failed"));
            assertTrue(String.valueOf(failure.get("Error")).contains("6020"));
        } finally {
            page.stop(0);
        }
    }
}
