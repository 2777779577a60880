package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The online upload: the upload template first, then the bytes to the backend the template names,
 * in its upload mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class OnlineBinaryUploadTest {

    private LoopbackBackend backend;

    @Before
    public void setUp() throws Exception {
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        backend = new LoopbackBackend().start();
        OnlineBinaryUploadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static class Recorder implements IBinaryUploadCallbacks {
        final CountDownLatch done = new CountDownLatch(1);
        boolean started;
        String result;
        BinaryDataException error;

        public void onBytesUploadStarted(String fileId, HashMap<String, Object> data) {
            started = true;
        }

        public void onBytesUploadCompleted(String fileId, String response, HashMap<String, Object> data) {
            result = response;
            done.countDown();
        }

        public void onByteChunkUploadCompleted(String fileId, String offset, HashMap<String, Object> data) {
        }

        public void onUploadFailure(String fileId, BinaryDataException error, KNYHttpResponse response, HashMap<String, Object> data) {
            this.error = error;
            done.countDown();
        }
    }

    private Recorder upload(String mode, byte[] content) throws Exception {
        HashMap<String, Object> uploadParams = new HashMap<String, Object>();
        uploadParams.put("uploadMode", mode);
        uploadParams.put("fileName", "notes.txt");
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("URL", backend.url() + "/upload/template");
        config.put("rawBytes", content);
        config.put("uploadParams", uploadParams);
        Recorder recorder = new Recorder();
        OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(config, recorder, null);
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void rawPutUploadStoresTheBytesWhereTheTemplatePoints() throws Exception {
        byte[] content = new byte[5000];
        new Random(1).nextBytes(content);

        Recorder recorder = upload("binary", content);

        assertNull(recorder.error);
        assertTrue(recorder.started);
        assertArrayEquals(content, backend.blob(new JSONObject(recorder.result).getString("file_id")));
    }

    @Test
    public void multipartUploadSendsTheBytesAsTheFilePart() throws Exception {
        byte[] content = "line one\nline two\n".getBytes("UTF-8");

        Recorder recorder = upload("multipart", content);

        assertNull(recorder.error);
        assertArrayEquals(content, backend.blob(new JSONObject(recorder.result).getString("file_id")));
    }

    @Test
    public void uploadWithBothAPathAndBytesIsRefused() throws Exception {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("URL", backend.url() + "/upload/template");
        config.put("rawBytes", new byte[]{1});
        config.put("FilePath", "/tmp/x");
        Recorder recorder = new Recorder();

        OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(config, recorder, null);

        assertEquals(6012, recorder.error.getErrorCode());
    }
}
