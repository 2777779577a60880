package com.wellato.binarydatamanager.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The script-facing entry points, called as the engine calls them: script tables as Hashtables,
 * script functions as Functions that get one table argument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class BinaryDataFFITest {

    private LoopbackBackend backend;
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    @Before
    public void setUp() throws Exception {
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        backend = new LoopbackBackend().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A script function that reports its name and the table it was called with.
     */
    private Function function(final String name) {
        return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                calls.add(new Object[]{name, args[0]});
                return null;
            }
        });
    }

    /**
     * The table of the next call to the named function; a call to "failure" or "error" instead
     * fails the test.
     */
    private Hashtable<String, Object> next(String name) throws InterruptedException {
        while (true) {
            Object[] call = calls.poll(30, TimeUnit.SECONDS);
            assertNotNull("no call to " + name, call);
            if (call[0].equals(name)) {
                return (Hashtable<String, Object>) call[1];
            }
            assertFalse(call[0] + ": " + call[1], call[0].equals("failure") || call[0].equals("error"));
        }
    }

    @Test
    public void getBinaryDataDownloadsToAFileAndCallsTheCompletedFunction() throws Exception {
        byte[] content = new byte[8000];
        new Random(9).nextBytes(content);
        backend.putBlob("report", content);
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("fileId", "report");
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("endpointUrl", backend.url() + "/blobs/${fileId}");
        params.put("ChunkSize", 5000);

        BinaryDataFFI.getBinaryData(attributes, false, params, function("started"), function("chunk"),
                function("completed"), function("failure"), new Hashtable<String, Object>());

        assertEquals("report", next("started").get("BlobID"));
        assertEquals(8000, next("chunk").get("TotalFileSize"));
        File file = new File((String) next("completed").get("FilePath"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    @Test
    public void getBinaryDataWithoutItsCompletedFunctionReportsTheFailure() throws Exception {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("fileId", "report");

        BinaryDataFFI.getBinaryData(attributes, false, new Hashtable<String, Object>(), null, null, null,
                function("failure"), new Hashtable<String, Object>());

        Hashtable<String, Object> failure = next("failure");
        assertEquals("report", failure.get("BlobID"));
        assertEquals("6002", ((Hashtable) failure.get("Error")).get("errorCode"));
    }

    @Test
    public void uploadBinaryDataSendsBase64BytesAndCallsTheCompletedFunction() throws Exception {
        byte[] content = "signed contract".getBytes("UTF-8");
        Hashtable<String, Object> uploadParams = new Hashtable<String, Object>();
        uploadParams.put("uploadMode", "binary");
        uploadParams.put("fileName", "contract.txt");
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("URL", backend.url() + "/upload/template");
        params.put("rawBytes", Base64.encodeToString(content, Base64.DEFAULT));
        params.put("uploadParams", uploadParams);

        BinaryDataFFI.uploadBinaryData(params, function("started"), function("chunk"), function("completed"),
                function("failure"), new Hashtable<String, Object>());

        String details = (String) next("completed").get("FileDetails");
        assertArrayEquals(content, backend.blob(new JSONObject(details).getString("file_id")));
    }

    @Test
    public void offlineEntryPointsCreateStartAndLocateTheDownload() throws Exception {
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "ffi.db", null);
        // The entry points hand the manager the application context once, when they load; a test
        // runs in an application of its own.
        BinaryDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        db.executeQuery("CREATE TABLE IF NOT EXISTS konysyncBLOBSTOREMANAGER (id INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT, columnName TEXT, state INTEGER, size INTEGER, localPath TEXT)");
        db.executeQuery("CREATE TABLE IF NOT EXISTS Notes (id TEXT PRIMARY KEY, blobref_attachment TEXT)");
        db.executeQuery("INSERT INTO Notes (id) VALUES ('n1')");
        // Blob ids name files under the package's blobs folder: these start past other tests' ids.
        db.executeQuery("INSERT INTO konysyncBLOBSTOREMANAGER (id) VALUES (900000)");
        byte[] content = new byte[3000];
        new Random(4).nextBytes(content);
        backend.putBlob("Notes/id=n1", content);
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("id", "n1");
        Hashtable<String, Object> other = new Hashtable<String, Object>();
        other.put("URL", backend.url() + "/sync/");
        other.put("ScopeName", "scope");

        BinaryDataFFI.createTask("ffi.db", "Notes", "attachment", keys, other, function("created"), function("error"));
        String blobId = (String) next("created").get("BlobID");
        BinaryDataFFI.startDownload(blobId, function("downloaded"), function("error"));
        File file = new File((String) next("downloaded").get("FilePath"));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        BinaryDataFFI.getBinaryDataFilePath("ffi.db", "Notes", "attachment", keys, function("located"), function("error"));
        assertEquals(file.getPath(), next("located").get("FilePath"));
        file.delete();
    }
}
