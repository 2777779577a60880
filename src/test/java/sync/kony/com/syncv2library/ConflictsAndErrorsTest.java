package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sync.kony.com.syncv2library.OfflineRecordsTest.create;
import static sync.kony.com.syncv2library.OfflineRecordsTest.map;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.SyncObjectService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Conflicts and server errors as the library handles them: a change the server refuses because
 * the record changed there meanwhile, with and without download reconciliation; a batch whose
 * record the server refuses; a server that is down and a connection that is lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class ConflictsAndErrorsTest {

    private LoopbackBackend backend;
    private SyncObjectService offline;

    @Before
    public void setUp() throws Exception {
        backend = SyncTestSupport.backend("OfflineService");
        offline = backend.syncService("OfflineService");
        SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OfflineService"), new HashMap<String, Object>());
        offline.put("Category", new JSONObject().put("CategoryId", 50).put("Name", "Garden"));
        SyncTestSupport.syncService("OfflineService", null, null).ok();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The same record changed here and, meanwhile, by another client on the server. */
    private void changeOnBothSides() throws Exception {
        SyncTestSupport.Result updated = new SyncTestSupport.Result();
        new SDKObjectSync("Category").updateByPK(map("Name", "Local"), map("primaryKeys", map("CategoryId", 50)), updated);
        updated.ok();
        offline.put("Category", new JSONObject().put("CategoryId", 50).put("Name", "Remote"));
    }

    private static Object name(String table) throws InterruptedException {
        return SyncTestSupport.select("SELECT Name FROM " + table + " WHERE CategoryId = 50").get(0).get("Name");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> uploadErrors(Object answer) {
        return (List<Map<String, Object>>) ((Map<?, ?>) ((Map<?, ?>) answer).get("syncErrors")).get("upload");
    }

    @Test
    public void aRefusedChangeIsReportedAndWinsOnceReconciledWithTheServersVersion() throws Exception {
        changeOnBothSides();

        Object answer = SyncTestSupport.syncService("OfflineService", null, null).ok();
        assertEquals(0, ((Map<?, ?>) answer).get("status"));
        Map<String, Object> error = uploadErrors(answer).get(0);
        assertEquals(map("CategoryId", 50), error.get("primaryKeys"));
        assertEquals("Category", error.get("object"));
        assertEquals(8007, error.get("opstatus"));
        // The local change is kept and still pending; the server's version is what it is based on now.
        assertEquals("Local", name("Category"));
        assertEquals("Local", name("Category_HISTORY"));
        assertEquals("Remote", name("Category_ORIGINAL"));

        Object again = SyncTestSupport.syncService("OfflineService", null, null).ok();
        assertEquals(null, ((Map<?, ?>) again).get("syncErrors"));
        assertEquals("Local", offline.records("Category").get(0).getString("Name"));
        assertTrue(SyncTestSupport.select("SELECT * FROM Category_HISTORY").isEmpty());
    }

    @Test
    public void withoutReconciliationTheServersVersionReplacesTheLocalOne() throws Exception {
        changeOnBothSides();

        Object answer = SyncTestSupport.syncService("OfflineService", map("downloadReconciliationRequired", false), null).ok();
        assertEquals(8007, uploadErrors(answer).get(0).get("opstatus"));
        assertEquals("Remote", name("Category"));
        assertEquals("Remote", offline.records("Category").get(0).getString("Name"));
    }

    @Test
    public void aRefusedRecordFailsInItsBatchWhileTheOtherBatchesGoOn() throws Exception {
        // Another client has already created category 2.
        offline.put("Category", new JSONObject().put("CategoryId", 2).put("Name", "Theirs"));
        for (int id = 1; id <= 3; id++) {
            create(new SDKObjectSync("Category"), map("CategoryId", id, "Name", "Mine " + id));
        }

        SyncTestSupport.Progress progress = new SyncTestSupport.Progress();
        Object answer = SyncTestSupport.syncService("OfflineService", map("uploadBatchSize", 1), progress).ok();

        assertEquals(0, ((Map<?, ?>) answer).get("status"));
        assertEquals(1, uploadErrors(answer).size());
        assertEquals(map("CategoryId", 2), uploadErrors(answer).get(0).get("primaryKeys"));
        assertEquals(3, progress.of("OfflineService", "Upload", "Ended").size());
        assertEquals("Theirs", offline.records("Category").get(1).getString("Name"));
        assertEquals("Mine 1", offline.records("Category").get(2).getString("Name"));
        assertEquals("Mine 3", offline.records("Category").get(3).getString("Name"));
        List<HashMap<String, Object>> pending = SyncTestSupport.select("SELECT CategoryId, Name FROM Category_HISTORY");
        assertEquals(1, pending.size());
        assertEquals("Mine 2", pending.get(0).get("Name"));
    }

    @Test
    public void aServerOutageOrALostConnectionFailsTheSyncAndKeepsThePendingChanges() throws Exception {
        create(new SDKObjectSync("Category"), map("CategoryId", 1, "Name", "Books"));

        offline.setOutage("Down for maintenance");
        OfflineObjectsException outage = (OfflineObjectsException) SyncTestSupport.syncService("OfflineService", null, null).failure;
        assertEquals(2030, outage.getErrorCode());
        assertEquals(503, ((Map<?, ?>) ((Map<?, ?>) outage.getUserInfo()).get("internalUserInfo")).get("httpStatus"));
        offline.setOutage(null);

        backend.dropConnections(1);
        OfflineObjectsException lost = (OfflineObjectsException) SyncTestSupport.syncService("OfflineService", null, null).failure;
        assertEquals(2030, lost.getErrorCode());

        assertEquals(1, offline.records("Category").size());
        assertEquals(1, SyncTestSupport.select("SELECT * FROM Category_HISTORY").size());
        SyncTestSupport.syncService("OfflineService", null, null).ok();
        assertEquals("Books", offline.records("Category").get(1).getString("Name"));
        assertTrue(SyncTestSupport.select("SELECT * FROM Category_HISTORY").isEmpty());
    }
}
