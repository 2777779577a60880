package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;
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
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Sync of one object service and of one object, with the options the library validates: the
 * sync type, filters, batch sizes and the reconciliation flag, and the errors for bad ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class ServiceAndObjectSyncTest {

    private LoopbackBackend backend;
    private SyncObjectService offline;

    @Before
    public void setUp() throws Exception {
        backend = SyncTestSupport.backend("OfflineService", "OrdersService");
        offline = backend.syncService("OfflineService");
        SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OfflineService", "OrdersService"), new HashMap<String, Object>());
        offline.put("Category", new JSONObject().put("CategoryId", 50).put("Name", "Garden"));
        offline.put("Category", new JSONObject().put("CategoryId", 51).put("Name", "Toys"));
        offline.put("Product", new JSONObject().put("ProductId", 500).put("CategoryId", 50).put("Title", "Rake"));
        create(new SDKObjectSync("Category"), map("CategoryId", 1, "Name", "Books"));
        create(new SDKObjectSync("Product"), map("ProductId", 10, "CategoryId", 1, "Title", "Atlas"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String ids(String sql) throws InterruptedException {
        StringBuilder ids = new StringBuilder();
        for (HashMap<String, Object> row : SyncTestSupport.select(sql)) {
            ids.append(ids.length() > 0 ? "," : "").append(row.values().iterator().next());
        }
        return ids.toString();
    }

    @Test
    public void objectServiceSyncFollowsTheSyncTypeAndTheFilters() throws Exception {
        SyncTestSupport.Result uploadOnly = SyncTestSupport.syncService("OfflineService", map("syncType", "uploadOnly"), null);
        assertEquals(0, ((Map<?, ?>) uploadOnly.ok()).get("status"));
        assertEquals("[50, 51, 1]", String.valueOf(FullSyncTest.ids(offline.records("Category"), "CategoryId")));
        assertEquals("1", ids("SELECT CategoryId FROM Category"));
        assertEquals("", ids("SELECT CategoryId FROM Category_HISTORY"));
        // The uploaded record keeps the checksum the server gave it, for its next change.
        assertEquals(offline.checksum("Category", new JSONObject().put("CategoryId", 1)),
                SyncTestSupport.select("SELECT konysynchashsum FROM Category").get(0).get("konysynchashsum"));

        create(new SDKObjectSync("Category"), map("CategoryId", 2, "Name", "Maps"));
        SyncTestSupport.Result downloadOnly = SyncTestSupport.syncService("OfflineService",
                map("syncType", "downloadOnly", "filter", map("Category", "Name eq 'Toys'")), null);
        downloadOnly.ok();
        assertEquals("1,2,51", ids("SELECT CategoryId FROM Category ORDER BY CategoryId"));
        assertEquals("10,500", ids("SELECT ProductId FROM Product ORDER BY ProductId"));
        assertEquals("2", ids("SELECT CategoryId FROM Category_HISTORY"));
        // The delta context is kept for the filter it was downloaded with.
        assertEquals("Name eq 'Toys'", SyncTestSupport.select(
                "SELECT filter FROM konysyncOBJECTDELTACONTEXT WHERE objectname = 'Category'").get(0).get("filter"));
    }

    @Test
    public void objectSyncUploadsAndDownloadsOnlyItsObjectInBatches() throws Exception {
        offline.put("Category", new JSONObject().put("CategoryId", 52).put("Name", "Garden"));
        SDKObjectSync category = new SDKObjectSync("Category");
        SyncTestSupport.Progress progress = new SyncTestSupport.Progress();
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        category.startSync(map("filter", "Name eq 'Garden'", "downloadBatchSize", 1, "getSyncStats", true), result, progress);
        Map<?, ?> answer = (Map<?, ?>) result.ok();

        assertEquals(0, answer.get("status"));
        assertEquals("[50, 51, 52, 1]", String.valueOf(FullSyncTest.ids(offline.records("Category"), "CategoryId")));
        assertEquals(1, offline.records("Product").size());
        assertEquals("10", ids("SELECT ProductId FROM Product_HISTORY"));
        assertEquals("1,50,52", ids("SELECT CategoryId FROM Category ORDER BY CategoryId"));
        assertEquals(2, ((List<?>) ((Map<?, ?>) answer.get("syncStats")).get("downloadStats")).size());
        assertEquals(2, progress.ended("Category").get("totalDownloadedRecords"));
        assertEquals(1, progress.of("Category", "Upload", "Ended").size());
    }

    private static OfflineObjectsException serviceSyncError(HashMap<String, Object> options) throws Exception {
        return (OfflineObjectsException) SyncTestSupport.syncService("OfflineService", options, null).failure;
    }

    private static OfflineObjectsException objectSyncError(HashMap<String, Object> options) throws Exception {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        new SDKObjectSync("Category").startSync(options, result, null);
        return (OfflineObjectsException) result.await().failure;
    }

    @Test
    public void badOptionsAreRefusedBeforeAnythingIsSent() throws Exception {
        assertEquals(2477, serviceSyncError(map("syncType", "sideways")).getErrorCode());
        assertEquals(2472, serviceSyncError(map("filter", "Name eq 'Toys'")).getErrorCode());
        assertEquals(2472, serviceSyncError(map("filter", map("Customer", "Name eq 'Ann'"))).getErrorCode());
        assertEquals(2472, serviceSyncError(map("filter", map("Category", 5))).getErrorCode());
        assertEquals(2304, serviceSyncError(map("downloadReconciliationRequired", "maybe")).getErrorCode());
        assertEquals(2472, objectSyncError(map("filter", map("Category", "Name eq 'Toys'"))).getErrorCode());
        assertEquals(2477, objectSyncError(map("syncType", null)).getErrorCode());

        SyncTestSupport.Result application = new SyncTestSupport.Result();
        ApplicationSync.startSync(map("objectServicesOptions", map("NoSuchService", new HashMap<String, Object>())), application, null);
        assertEquals(2482, ((OfflineObjectsException) application.await().failure).getErrorCode());

        assertEquals(2, offline.records("Category").size());
        assertEquals("1", ids("SELECT CategoryId FROM Category"));
    }

    @Test
    public void aSecondSyncOfTheSameDataWhileOneRunsIsRefused() throws Exception {
        SyncTestSupport.Result first = new SyncTestSupport.Result();
        new SDKObjectServiceSync("OfflineService").startSync(null, first, null);
        OfflineObjectsException again = serviceSyncError(null);
        OfflineObjectsException object = objectSyncError(null);
        SyncTestSupport.Result application = new SyncTestSupport.Result();
        ApplicationSync.startSync(null, application, null);

        assertEquals(0, ((Map<?, ?>) first.ok()).get("status"));
        assertEquals(2461, again.getErrorCode());
        assertEquals(2461, object.getErrorCode());
        assertEquals(2461, ((OfflineObjectsException) application.await().failure).getErrorCode());
        assertEquals(3, offline.records("Category").size());
    }
}
