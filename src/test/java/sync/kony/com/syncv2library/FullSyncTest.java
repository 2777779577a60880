package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Full sync of the application against the backend stand-in: the pending changes of a flat
 * (OfflineService) and of a hierarchical object service (OrdersService, whose metadata defines
 * operations) go up, in batches as configured, then the server's changes come down and are applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class FullSyncTest {

    private LoopbackBackend backend;
    private SyncObjectService offline;
    private SyncObjectService orders;

    @Before
    public void setUp() throws Exception {
        backend = SyncTestSupport.backend("OfflineService", "OrdersService");
        offline = backend.syncService("OfflineService");
        orders = backend.syncService("OrdersService");
        SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OfflineService", "OrdersService"), new HashMap<String, Object>());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Map<?, ?> successOf(Object result, String service) {
        return (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) result).get("successResponse")).get(service);
    }

    private static List<Object> column(String sql, String column) throws InterruptedException {
        List<Object> values = new ArrayList<>();
        for (HashMap<String, Object> row : SyncTestSupport.select(sql)) {
            values.add(row.get(column));
        }
        return values;
    }

    @Test
    public void applicationSyncUploadsPendingChangesThenAppliesTheServersChanges() throws Exception {
        // Changes another client made on the server.
        offline.put("Category", new JSONObject().put("CategoryId", 50).put("Name", "Garden").put("Active", true));
        orders.put("Customer", new JSONObject().put("CustomerId", 30).put("Name", "Zoe"));
        create(new SDKObjectSync("Category"), map("CategoryId", 1, "Name", "Books", "Active", true));
        create(new SDKObjectSync("Product"), map("ProductId", 10, "CategoryId", 1, "Title", "Atlas", "Price", 9.5));
        create(new SDKObjectSync("Customer"), map("CustomerId", 1, "Name", "Ann"));
        create(new SDKObjectSync("Purchase"), map("PurchaseId", 7, "CustomerId", 1, "Item", "Pen", "Total", 2.5));

        SyncTestSupport.Progress progress = new SyncTestSupport.Progress();
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        ApplicationSync.startSync(new HashMap<String, Object>(), result, progress);
        Object answer = result.ok();

        assertEquals(0, ((Map<?, ?>) answer).get("status"));
        assertEquals(0, successOf(answer, "OfflineService").get("status"));
        assertEquals(0, successOf(answer, "OrdersService").get("status"));
        // The server keeps what was uploaded, the child record of the hierarchy with its parent.
        assertEquals("[50, 1]", String.valueOf(ids(offline.records("Category"), "CategoryId")));
        assertEquals(9.5, offline.records("Product").get(0).getDouble("Price"), 0);
        assertEquals(1, orders.records("Purchase").get(0).getInt("CustomerId"));
        assertEquals("[30, 1]", String.valueOf(ids(orders.records("Customer"), "CustomerId")));
        // The server's changes are applied locally and nothing is left pending.
        assertEquals("[1, 50]", String.valueOf(column("SELECT CategoryId FROM Category ORDER BY CategoryId", "CategoryId")));
        assertEquals(1, SyncTestSupport.select("SELECT Active FROM Category WHERE CategoryId = 50").get(0).get("Active"));
        assertEquals("Zoe", SyncTestSupport.select("SELECT Name FROM Customer WHERE CustomerId = 30").get(0).get("Name"));
        for (String table : new String[]{"Category", "Product", "Customer", "Purchase"}) {
            assertTrue(table, SyncTestSupport.select("SELECT * FROM " + table + "_HISTORY").isEmpty());
        }

        HashMap<String, Object> offlineEnded = progress.ended("OfflineService");
        assertEquals(2, offlineEnded.get("totalUploadedRecords"));
        assertEquals(3, offlineEnded.get("totalDownloadedRecords"));
        assertEquals(3, progress.ended("OrdersService").get("totalDownloadedRecords"));
        assertEquals(1, progress.of("OrdersService", "Upload", "Ended").size());
        assertEquals(1, progress.of("OfflineService", "Download", "Ended").size());
    }

    @Test
    public void uploadsAndDownloadsGoInBatchesOfTheConfiguredSizes() throws Exception {
        for (int id = 60; id < 63; id++) {
            offline.put("Category", new JSONObject().put("CategoryId", id).put("Name", "Server " + id));
        }
        for (int id = 1; id <= 3; id++) {
            create(new SDKObjectSync("Category"), map("CategoryId", id, "Name", "Local " + id));
        }
        create(new SDKObjectSync("Customer"), map("CustomerId", 1, "Name", "Ann"));
        create(new SDKObjectSync("Purchase"), map("PurchaseId", 7, "CustomerId", 1, "Item", "Pen"));
        create(new SDKObjectSync("Customer"), map("CustomerId", 2, "Name", "Bob"));
        create(new SDKObjectSync("Purchase"), map("PurchaseId", 8, "CustomerId", 2, "Item", "Ink"));

        HashMap<String, Object> offlineOptions = map("uploadBatchSize", 2, "downloadBatchSize", 2, "getSyncStats", true);
        HashMap<String, Object> ordersOptions = map("uploadBatchSize", 1);
        SyncTestSupport.Progress progress = new SyncTestSupport.Progress();
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        ApplicationSync.startSync(map("syncMode", "sequential", "objectServicesOptions",
                map("OfflineService", offlineOptions, "OrdersService", ordersOptions)), result, progress);
        Object answer = result.ok();

        // Three pending records in batches of two; six changes on the server in batches of two.
        List<HashMap<String, Object>> uploads = progress.of("OfflineService", "Upload", "InProgress");
        assertEquals(2, uploads.size());
        assertEquals(2, uploads.get(0).get("totalRecordsToUpload"));
        assertEquals(1, uploads.get(1).get("totalRecordsToUpload"));
        assertEquals(3, progress.of("OfflineService", "Download", "Ended").size());
        assertEquals(6, SyncTestSupport.select("SELECT * FROM Category").size());
        Map<?, ?> stats = (Map<?, ?>) successOf(answer, "OfflineService").get("syncStats");
        assertEquals(3, stats.get("totalUploadedRecords"));
        assertEquals(6, stats.get("totalDownloadedRecords"));
        assertEquals(2, ((List<?>) stats.get("uploadStats")).size());
        assertEquals(3, ((List<?>) stats.get("downloadStats")).size());
        assertEquals(3, ((Map<?, ?>) ((List<?>) stats.get("downloadStats")).get(2)).get("batchNumber"));

        // One customer with its purchase in each hierarchical batch.
        assertEquals(2, progress.of("OrdersService", "Upload", "Ended").size());
        assertEquals("[7, 8]", String.valueOf(ids(orders.records("Purchase"), "PurchaseId")));
        assertTrue(SyncTestSupport.select("SELECT * FROM Purchase_HISTORY").isEmpty());
    }

    private static void update(String object, HashMap<String, Object> keys, HashMap<String, Object> values) throws Exception {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        new SDKObjectSync(object).updateByPK(values, map("primaryKeys", keys), result);
        result.ok();
    }

    private static void delete(String object, HashMap<String, Object> keys) throws Exception {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        new SDKObjectSync(object).deleteByPK(map("primaryKeys", keys), result);
        result.ok();
    }

    @Test
    public void updatesAndDeletesOnBothSidesMeetInTheNextSync() throws Exception {
        offline.put("Category", new JSONObject().put("CategoryId", 50).put("Name", "Garden"));
        offline.put("Category", new JSONObject().put("CategoryId", 51).put("Name", "Toys"));
        orders.put("Customer", new JSONObject().put("CustomerId", 1).put("Name", "Ann"));
        orders.put("Customer", new JSONObject().put("CustomerId", 2).put("Name", "Bob"));
        orders.put("Purchase", new JSONObject().put("PurchaseId", 7).put("CustomerId", 1).put("Item", "Pen"));
        orders.put("Purchase", new JSONObject().put("PurchaseId", 8).put("CustomerId", 1).put("Item", "Ink"));
        SyncTestSupport.Result first = new SyncTestSupport.Result();
        ApplicationSync.startSync(null, first, null);
        first.ok();

        update("Category", map("CategoryId", 50), map("Name", "Yard"));
        delete("Category", map("CategoryId", 51));
        update("Customer", map("CustomerId", 1), map("City", "Oslo"));
        update("Purchase", map("PurchaseId", 7), map("Item", "Pencil"));
        delete("Purchase", map("PurchaseId", 8));
        create(new SDKObjectSync("Purchase"), map("PurchaseId", 9, "CustomerId", 1, "Item", "Pad"));
        offline.put("Category", new JSONObject().put("CategoryId", 52).put("Name", "Tools"));
        orders.delete("Customer", new JSONObject().put("CustomerId", 2));

        SyncTestSupport.Result second = new SyncTestSupport.Result();
        ApplicationSync.startSync(null, second, null);
        second.ok();

        assertEquals("[{\"CategoryId\":50,\"Name\":\"Yard\"}, {\"CategoryId\":52,\"Name\":\"Tools\"}]",
                String.valueOf(offline.records("Category")));
        assertEquals("Oslo", orders.records("Customer").get(0).getString("City"));
        assertEquals("[7, 9]", String.valueOf(ids(orders.records("Purchase"), "PurchaseId")));
        assertEquals("Pencil", orders.records("Purchase").get(0).getString("Item"));
        assertEquals("[50, 52]", String.valueOf(column("SELECT CategoryId FROM Category ORDER BY CategoryId", "CategoryId")));
        assertEquals("[1]", String.valueOf(column("SELECT CustomerId FROM Customer", "CustomerId")));
        for (String table : new String[]{"Category", "Customer", "Purchase"}) {
            assertTrue(table, SyncTestSupport.select("SELECT * FROM " + table + "_HISTORY").isEmpty());
        }
    }

    @Test
    public void anApplicationSyncsAnswerKeepsItsResultsWhenTheNextOneRuns() throws Exception {
        SyncTestSupport.Result first = new SyncTestSupport.Result();
        ApplicationSync.startSync(null, first, null);
        Object answer = first.ok();
        Map<?, ?> offlineResult = successOf(answer, "OfflineService");
        SyncTestSupport.Result second = new SyncTestSupport.Result();
        ApplicationSync.startSync(null, second, null);
        second.ok();

        assertSame(offlineResult, successOf(answer, "OfflineService"));
    }

    @Test
    public void recordsWithKeysTheServerGeneratesTakeTheServersKeys() throws Exception {
        orders.put("Note", new JSONObject().put("NoteId", 40).put("Text", "Theirs"));
        assertEquals(-1, ((Map<?, ?>) create(new SDKObjectSync("Note"), map("Text", "First"))).get("NoteId"));
        assertEquals(-2, ((Map<?, ?>) create(new SDKObjectSync("Note"), map("Text", "Second"))).get("NoteId"));

        SyncTestSupport.syncService("OrdersService", map("syncType", "uploadOnly"), null).ok();

        assertEquals("[{\"NoteId\":40,\"Text\":\"Theirs\"}, {\"NoteId\":41,\"Text\":\"First\"}, {\"NoteId\":42,\"Text\":\"Second\"}]",
                String.valueOf(orders.records("Note")));
        assertEquals("[41, 42]", String.valueOf(column("SELECT NoteId FROM Note ORDER BY NoteId", "NoteId")));
        assertTrue(SyncTestSupport.select("SELECT * FROM Note_HISTORY").isEmpty());
    }

    static List<Long> ids(List<JSONObject> records, String key) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (JSONObject record : records) {
            ids.add(record.getLong(key));
        }
        return ids;
    }
}
