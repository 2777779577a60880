package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Offline records through SDKObjectSync: create, read with criteria, update and delete, the
 * validation errors the ORM checks, and the changes kept pending for upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class OfflineRecordsTest {

    private SyncTestSupport.MetadataServer server;
    private SDKObjectSync category;
    private SDKObjectSync product;

    @Before
    public void setUp() throws Exception {
        server = new SyncTestSupport.MetadataServer();
        SyncTestSupport.setup(server, new HashMap<String, Object>());
        category = new SDKObjectSync("Category");
        product = new SDKObjectSync("Product");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Object create(SDKObjectSync object, HashMap<String, Object> values) throws InterruptedException {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        object.create(values, new HashMap<String, Object>(), result);
        return result.ok();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> get(SDKObjectSync object, Map<String, Object> options) throws InterruptedException {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        object.get(options, result);
        return (List<Map<String, Object>>) result.ok();
    }

    private static OfflineObjectsException createError(SDKObjectSync object, HashMap<String, Object> values) throws InterruptedException {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        object.create(values, new HashMap<String, Object>(), result);
        return (OfflineObjectsException) result.await().failure;
    }

    @Test
    public void createReadUpdateDeleteTrackPendingChanges() throws Exception {
        Map<?, ?> created = (Map<?, ?>) create(category, map("CategoryId", 1, "Name", "Books", "Active", true));
        assertEquals("Books", created.get("Name"));
        create(category, map("CategoryId", 2, "Name", "Toys"));
        create(product, map("ProductId", 10, "CategoryId", 1, "Title", "Atlas", "Price", 9.5));

        SyncTestSupport.Result updated = new SyncTestSupport.Result();
        category.updateByPK(map("Name", "Games"), map("primaryKeys", map("CategoryId", 2)), updated);
        assertEquals(1, updated.ok());
        SyncTestSupport.Result deleted = new SyncTestSupport.Result();
        product.deleteByPK(map("primaryKeys", map("ProductId", 10)), deleted);
        assertEquals(true, deleted.ok());

        List<Map<String, Object>> rows = get(category, map("orderByMap",
                new ArrayList<>(Collections.singletonList(map("CategoryId", "DESC")))));
        assertEquals(2, rows.size());
        assertEquals("Games", rows.get(0).get("Name"));
        assertEquals("Books", rows.get(1).get("Name"));
        assertEquals(0, get(product, new HashMap<String, Object>()).size());

        // Every change waits in the history table for upload.
        List<HashMap<String, Object>> history = SyncTestSupport.select(
                "SELECT CategoryId, konysyncchangetype FROM Category_HISTORY ORDER BY replaysequencenumber");
        assertEquals(3, history.size());
        SyncTestSupport.Result pending = new SyncTestSupport.Result();
        category.getPendingRecordsForUpload(new HashMap<String, Object>(), pending);
        assertEquals(2, ((List<?>) ((Map<?, ?>) pending.ok()).get("pendingSyncRecords")).size());
        assertEquals(2, SyncTestSupport.select("SELECT * FROM Product_HISTORY").size());
    }

    @Test
    public void readSelectsByCriteria() throws Exception {
        create(category, map("CategoryId", 1, "Name", "Books"));
        create(category, map("CategoryId", 2, "Name", "Toys"));
        create(category, map("CategoryId", 3, "Name", "Tools"));

        assertEquals(1, get(category, map("primaryKeys", map("CategoryId", 2))).size());
        assertEquals("Toys", get(category, map("whereCondition", map("Name", "Toys"))).get(0).get("Name"));
        List<Map<String, Object>> like = get(category, map("whereConditionAsAString", "Name LIKE 'To%'",
                "projectionColumns", new ArrayList<>(Collections.singletonList("Name"))));
        assertEquals(2, like.size());
        assertEquals(Collections.singleton("Name"), like.get(0).keySet());
    }

    @Test
    public void validationRejectsBadRecords() throws Exception {
        assertEquals(2308, createError(category, map("Name", "No key")).getErrorCode());
        assertEquals(2310, createError(category, map("CategoryId", 4, "Name", "X", "Colour", "red")).getErrorCode());
        assertEquals(2311, createError(category, map("CategoryId", 4, "Name", 42)).getErrorCode());
        assertEquals(2311, createError(category, map("CategoryId", 4, "Name", "A name that is far too long")).getErrorCode());
        // A product may name only a category that exists.
        OfflineObjectsException orphan = createError(product, map("ProductId", 1, "CategoryId", 99, "Title", "Orphan"));
        assertEquals(2302, orphan.getErrorCode());
        assertEquals(0, get(category, new HashMap<String, Object>()).size());
        assertEquals(0, get(product, new HashMap<String, Object>()).size());
    }

    @Test
    public void updateChecksEveryParentEvenWhenTheFirstIsUnchanged() throws Exception {
        server.metadataFile = "OfflineService.parents.json";
        SyncTestSupport.Result reset = new SyncTestSupport.Result();
        ApplicationSync.reset(server.serviceConfig(), new HashMap<String, Object>(), reset);
        reset.ok();
        SDKObjectSync item = new SDKObjectSync("Product");
        create(new SDKObjectSync("Category"), map("CategoryId", 1, "Name", "Books"));
        create(new SDKObjectSync("Supplier"), map("SupplierId", 5, "Name", "Acme"));
        create(item, map("ProductId", 10, "CategoryId", 1, "SupplierId", 5, "Title", "Atlas"));

        // The category stays; the new supplier does not exist.
        SyncTestSupport.Result updated = new SyncTestSupport.Result();
        item.updateByPK(map("CategoryId", 1, "SupplierId", 99), map("primaryKeys", map("ProductId", 10)), updated);
        assertEquals(2302, ((OfflineObjectsException) updated.await().failure).getErrorCode());
        assertEquals(5, get(item, new HashMap<String, Object>()).get(0).get("SupplierId"));

        // The library keeps its object services across setups: back to the metadata of the other tests.
        server.metadataFile = "OfflineService.json";
        SyncTestSupport.Result back = new SyncTestSupport.Result();
        ApplicationSync.reset(server.serviceConfig(), new HashMap<String, Object>(), back);
        back.ok();
    }
}
