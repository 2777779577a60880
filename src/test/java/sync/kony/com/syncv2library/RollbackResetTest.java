package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sync.kony.com.syncv2library.OfflineRecordsTest.create;
import static sync.kony.com.syncv2library.OfflineRecordsTest.get;
import static sync.kony.com.syncv2library.OfflineRecordsTest.map;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Rolling back the changes still pending for upload, and resetting the local store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class RollbackResetTest {

    private SyncTestSupport.MetadataServer server;
    private SDKObjectSync category;
    private SDKObjectSync product;

    @Before
    public void setUp() throws Exception {
        server = new SyncTestSupport.MetadataServer();
        SyncTestSupport.setup(server, new HashMap<String, Object>());
        category = new SDKObjectSync("Category");
        product = new SDKObjectSync("Product");
        // A record in the main table alone is one already in step with the server, as a download
        // leaves it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("sync.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO Category (CategoryId, Name) VALUES (1, 'Books')");
        db.close();
        create(category, map("CategoryId", 2, "Name", "Toys"));
        SyncTestSupport.Result updated = new SyncTestSupport.Result();
        category.updateByPK(map("Name", "Novels"), map("primaryKeys", map("CategoryId", 1)), updated);
        updated.ok();
        create(product, map("ProductId", 5, "CategoryId", 2, "Title", "Kite"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int count(String table) throws InterruptedException {
        return SyncTestSupport.select("SELECT * FROM " + table).size();
    }

    @Test
    public void applicationRollbackRestoresTheStoreAsLastSynced() throws Exception {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        ApplicationSync.rollback(result);
        assertEquals(true, result.ok());

        List<Map<String, Object>> categories = get(category, new HashMap<String, Object>());
        assertEquals(1, categories.size());
        assertEquals("Books", categories.get(0).get("Name"));
        assertEquals(0, get(product, new HashMap<String, Object>()).size());
        for (String table : new String[]{"Category_HISTORY", "Category_ORIGINAL", "Product_HISTORY", "Product_ORIGINAL"}) {
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void objectRollbackTakesBackOneRecordOrFailsForAnUnknownKey() throws Exception {
        SyncTestSupport.Result one = new SyncTestSupport.Result();
        category.rollback(map("CategoryId", 1), one);
        assertEquals(true, one.ok());
        assertEquals("Books", get(category, map("primaryKeys", map("CategoryId", 1))).get(0).get("Name"));
        assertEquals(1, get(category, map("primaryKeys", map("CategoryId", 2))).size());

        SyncTestSupport.Result unknown = new SyncTestSupport.Result();
        category.rollback(map("CategoryId", 9), unknown);
        assertEquals(2471, ((OfflineObjectsException) unknown.await().failure).getErrorCode());

        SyncTestSupport.Result service = new SyncTestSupport.Result();
        new SDKObjectServiceSync(SyncTestSupport.SERVICE).rollback(service);
        assertEquals(true, service.ok());
        assertEquals(1, get(category, new HashMap<String, Object>()).size());
        assertEquals(0, get(product, new HashMap<String, Object>()).size());
    }

    @Test
    public void resetEmptiesTheStoreAndSetsItUpAgain() throws Exception {
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        ApplicationSync.reset(server.serviceConfig(), new HashMap<String, Object>(), result);
        assertEquals(0, ((Map<?, ?>) result.ok()).get("status"));

        assertEquals(0, count("Category"));
        assertEquals(0, count("Product_HISTORY"));
        assertTrue(SyncTestSupport.select("SELECT deltaContext FROM konysyncMETADATA").size() == 1);
        create(category, map("CategoryId", 3, "Name", "Garden"));
        assertEquals(1, get(category, new HashMap<String, Object>()).size());
    }
}
