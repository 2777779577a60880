package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.BinaryEventCallbacks;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;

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
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The offline binary download of a record's binary column: the blob store table and the record's
 * table are what the offline sync library keeps in the app's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class BinaryDataManagerTest {

    private static final String DB = "offline.db";
    private static final AtomicInteger TESTS = new AtomicInteger();
    private LoopbackBackend backend;
    private KNYDatabaseAPI db;
    private BinaryDataManager manager;
    private final HashMap<String, String> primaryKeys = new HashMap<String, String>();
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    /**
     * Records every event as an array of its arguments.
     */
    private final BinaryEventCallbacks callbacks = new BinaryEventCallbacks() {
        @Override
        public void onEvent(String blobId, boolean success, String filePath, HashMap<String, Object> context) {
            events.add(new Object[]{blobId, success, filePath, context});
        }

        @Override
        public void onEvent(String blobId, boolean success, HashMap<String, Object> context) {
            events.add(new Object[]{blobId, success, context});
        }

        @Override
        public void onEvent(String blobId, boolean success, HashMap<String, Object> output, HashMap<String, Object> error) {
            events.add(new Object[]{blobId, success, output, error});
        }

        @Override
        public void onEvent(boolean success, String filePath, HashMap<String, Object> error) {
            events.add(new Object[]{success, filePath, error});
        }

        @Override
        public void onFailure(String blobId, boolean success, HashMap<String, Object> context) {
            events.add(new Object[]{blobId, success, context});
        }
    };

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        backend = new LoopbackBackend().start();
        db = KNYDatabaseAPI.initializeDatabase(app, DB, null);
        db.executeQuery("CREATE TABLE IF NOT EXISTS konysyncBLOBSTOREMANAGER (id INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT, columnName TEXT, state INTEGER, size INTEGER, localPath TEXT)");
        db.executeQuery("CREATE TABLE IF NOT EXISTS Photos (id TEXT PRIMARY KEY, blobref_image TEXT)");
        db.executeQuery("INSERT INTO Photos (id) VALUES ('p1')");
        // Blob ids name the files under the package's blobs folder, which outlives a test and, on
        // the host, is the same folder for every test JVM on the machine: each test's ids start
        // past the last test's, as a device's database would keep counting, and past other JVMs'.
        long lastId = 1000 * (1000 * ProcessHandle.current().pid() + TESTS.incrementAndGet());
        db.executeQuery("INSERT INTO konysyncBLOBSTOREMANAGER (id) VALUES (" + lastId + ")");
        primaryKeys.put("id", "p1");
        manager = BinaryDataManager.getInstance();
        manager.setContext(app);
        manager.clearBinaryDataManagerState();
        // The blobs folder is named from the package, outside the test's own files folder: a
        // leftover of an earlier JVM with this id is deleted, other runs' files are left alone.
        blobFile(String.valueOf(lastId + 1)).delete();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Object[] next() throws InterruptedException {
        Object[] event = events.poll(60, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    private String createTask() throws Exception {
        HashMap<String, Object> otherInfo = new HashMap<String, Object>();
        otherInfo.put("URL", backend.url() + "/sync/");
        otherInfo.put("ScopeName", "scope");
        otherInfo.put("ChunkSize", 4096);
        manager.createTask(DB, "Photos", "image", primaryKeys, otherInfo, callbacks);
        Object[] created = next();
        assertEquals(true, created[1]);
        return (String) created[0];
    }

    private File blobFile(String blobId) {
        return new File(String.format("/data/data/%s/blobs/%s", RuntimeEnvironment.getApplication().getPackageName(), blobId));
    }

    private Object record(String blobId, String column) throws Exception {
        List<HashMap<String, Object>> rows = db.executeSelectQuery("SELECT * FROM konysyncBLOBSTOREMANAGER WHERE id = " + blobId);
        return rows.isEmpty() ? null : rows.get(0).get(column);
    }

    @Test
    public void pausedDownloadResumesFromTheBytesOnDiskIntoTheFile() throws Exception {
        byte[] content = new byte[2 * 1024 * 1024];
        new Random(11).nextBytes(content);
        backend.putBlob("Photos/id=p1", content);
        String blobId = createTask();

        manager.startDownload(blobId, callbacks);
        File blobFile = blobFile(blobId);
        while (blobFile.length() == 0) {
            Thread.sleep(2);
        }
        manager.pauseDownload(blobId, callbacks);
        Object[] paused = next();
        assertEquals(true, paused[1]);
        HashMap<String, Object> output = (HashMap<String, Object>) paused[2];
        File file = new File((String) output.get("FilePath"));
        assertEquals(blobFile.getPath(), file.getPath());
        int written = (Integer) output.get("TotalBytesDownloaded");
        assertTrue(written > 0 && written < content.length);
        assertEquals(written, file.length());
        assertEquals(String.valueOf(BinaryDataManagerConstants.DOWNLOAD_PAUSED), String.valueOf(record(blobId, "state")));

        // The user resumes later: the response of the request that was in flight at the pause has
        // come back and been dropped by then.
        Thread.sleep(1000);
        manager.resumeDownload(blobId, callbacks);
        Object[] done = next();
        assertEquals(true, done[1]);
        assertEquals(file.getPath(), done[2]);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // Resumed, not restarted: one range per chunk, plus at most the one dropped by the pause.
        assertTrue(backend.rangeRequests() <= content.length / 4096 + 1);
        assertEquals(String.valueOf(BinaryDataManagerConstants.FILE_AVAILABLE), String.valueOf(record(blobId, "state")));

        manager.getBinaryDataFilePath(DB, "Photos", "image", primaryKeys, callbacks);
        assertEquals(file.getPath(), next()[1]);
        file.delete();
    }

    @Test
    public void stoppedDownloadDeletesTheFileAndTheBinaryRecord() throws Exception {
        byte[] content = new byte[2 * 1024 * 1024];
        backend.putBlob("Photos/id=p1", content);
        String blobId = createTask();
        File file = blobFile(blobId);

        manager.startDownload(blobId, callbacks);
        while (file.length() == 0) {
            Thread.sleep(2);
        }
        manager.stopDownload(blobId, callbacks);

        Object[] stopped = next();
        assertEquals(blobId, stopped[0]);
        assertEquals(true, stopped[1]);
        assertFalse(file.exists());
        assertEquals(null, record(blobId, "id"));
        assertEquals("NULL", db.executeSelectQuery("SELECT blobref_image FROM Photos WHERE id = 'p1'").get(0).get("blobref_image"));
    }

    @Test
    public void stoppedPausedDownloadDeletesTheFileAndTheBinaryRecord() throws Exception {
        backend.putBlob("Photos/id=p1", new byte[2 * 1024 * 1024]);
        String blobId = createTask();
        File file = blobFile(blobId);
        manager.startDownload(blobId, callbacks);
        while (file.length() == 0) {
            Thread.sleep(2);
        }
        manager.pauseDownload(blobId, callbacks);
        assertEquals(true, next()[1]);

        manager.stopDownload(blobId, callbacks);

        Object[] stopped = next();
        assertEquals(blobId, stopped[0]);
        assertEquals(true, stopped[1]);
        assertFalse(file.exists());
        assertEquals(null, record(blobId, "id"));
    }

    @Test
    public void primaryKeyWithAnAmpersandDownloadsItsOwnBlob() throws Exception {
        byte[] content = new byte[3000];
        new Random(7).nextBytes(content);
        db.executeQuery("INSERT INTO Photos (id) VALUES ('R&D 1')");
        primaryKeys.put("id", "R&D 1");
        backend.putBlob("Photos/id=R&D 1", content);
        String blobId = createTask();

        manager.startDownload(blobId, callbacks);
        Object[] done = next();
        assertEquals(true, done[1]);
        File file = new File((String) done[2]);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    @Test
    public void downloadOfARecordThatDoesNotExistIsRefused() throws Exception {
        primaryKeys.put("id", "none");
        manager.createTask(DB, "Photos", "image", primaryKeys, new HashMap<String, Object>(), callbacks);

        Object[] created = next();
        assertEquals(false, created[1]);
        assertEquals(5004, ((HashMap) created[2]).get("errorCode"));
    }
}
