package sync.kony.com.syncv2library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.wellato.backend.LoopbackBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Setup from the object service metadata (served from the test data on loopback) builds the
 * SQLite schema; a later setup follows a schema change as the code handles it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class OfflineSetupTest {

    private SyncTestSupport.MetadataServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncTestSupport.MetadataServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Set<String> tables() throws InterruptedException {
        Set<String> names = new HashSet<>();
        for (Map<String, Object> row : SyncTestSupport.select("SELECT name FROM sqlite_master WHERE type='table'")) {
            names.add(String.valueOf(row.get("name")));
        }
        return names;
    }

    private static String tableSql(String table) throws InterruptedException {
        List<HashMap<String, Object>> rows = SyncTestSupport.select("SELECT sql FROM sqlite_master WHERE name='" + table + "'");
        return String.valueOf(rows.get(0).get("sql"));
    }

    @Test
    public void setupCreatesTheSchemaFromTheMetadata() throws Exception {
        Map<?, ?> result = (Map<?, ?>) SyncTestSupport.setup(server, new HashMap<String, Object>());
        assertEquals(0, result.get("status"));

        Set<String> tables = tables();
        for (String table : new String[]{"Category", "Category_ORIGINAL", "Category_HISTORY",
                "Product", "Product_ORIGINAL", "Product_HISTORY", "konysyncMETADATA", "konysyncMETAINFO"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
        String product = tableSql("Product");
        assertTrue(product, product.contains("[Title] TEXT(30)") && product.contains("[konysyncchangetype] INTEGER")
                && product.contains("PRIMARY KEY([ProductId])"));
        String history = tableSql("Product_HISTORY");
        assertTrue(history, history.contains("[replaysequencenumber] INTEGER") && !history.contains("PRIMARY KEY"));

        List<HashMap<String, Object>> stored = SyncTestSupport.select("SELECT deltaContext, version FROM konysyncMETADATA");
        assertEquals("20240101000000", stored.get(0).get("deltaContext"));
        assertEquals("1.0", stored.get(0).get("version"));
    }

    @Test
    public void setupAgainFollowsASchemaChangeOnlyWhenIncremental() throws Exception {
        SyncTestSupport.setup(server, new HashMap<String, Object>());
        HashMap<String, Object> product = new HashMap<>();
        product.put("ProductId", 7);
        product.put("Title", "Lamp");
        SyncTestSupport.Result created = new SyncTestSupport.Result();
        new SDKObjectSync("Product").create(product, new HashMap<String, Object>(), created);
        created.ok();

        server.metadataFile = "OfflineService.v2.json";
        server.deltaFile = "OfflineService.v2.delta.json";

        // Without incrementalSetup the stored metadata is used and the server is not asked.
        SyncTestSupport.setup(server, new HashMap<String, Object>());
        assertFalse(tables().contains("Supplier"));

        HashMap<String, Object> incremental = new HashMap<>();
        incremental.put("incrementalSetup", true);
        SyncTestSupport.setup(server, incremental);
        assertEquals("timestamp eq 20240101000000", server.lastFilter);

        Set<String> tables = tables();
        assertTrue(tables.contains("Supplier") && tables.contains("Supplier_HISTORY"));
        List<HashMap<String, Object>> rows = SyncTestSupport.select("SELECT ProductId, Title, Stock FROM Product");
        assertEquals(1, rows.size());
        assertEquals("Lamp", rows.get(0).get("Title"));
        assertNull(rows.get(0).get("Stock"));
        assertTrue(tableSql("Product_HISTORY").contains("[Stock] INTEGER"));
        assertEquals("20240201000000", SyncTestSupport.select("SELECT deltaContext FROM konysyncMETADATA").get(0).get("deltaContext"));
    }

    @Test
    public void setupFirstUpgradesADatabaseOfAnEarlierSchemaVersion() throws Exception {
        // The layout an earlier library version left: no schema version stored, tables of the
        // unnamed namespace prefixed, no version and batch context columns.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("sync.db"), null);
        db.execSQL("CREATE TABLE [kony_unnamed.Category] (CategoryId INTEGER PRIMARY KEY, Name TEXT, Active INTEGER,"
                + " konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT)");
        db.execSQL("INSERT INTO [kony_unnamed.Category] (CategoryId, Name) VALUES (1, 'Books')");
        db.execSQL("CREATE TABLE [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT)");
        db.execSQL("CREATE TABLE [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, PRIMARY KEY(objectname, filter))");
        db.execSQL("INSERT INTO [konysyncOBJECTDELTACONTEXT] VALUES ('kony_unnamed.Category', '', '100')");
        db.close();

        SyncTestSupport.setup(server, new HashMap<String, Object>());

        assertEquals("Books", SyncTestSupport.select("SELECT Name FROM Category").get(0).get("Name"));
        List<HashMap<String, Object>> context = SyncTestSupport.select("SELECT objectname, batchcontext FROM konysyncOBJECTDELTACONTEXT");
        assertEquals("Category", context.get(0).get("objectname"));
        assertEquals("1.0", SyncTestSupport.select("SELECT version FROM konysyncMETADATA").get(0).get("version"));
        assertEquals("4", SyncTestSupport.select("SELECT value FROM konysyncPROPERTIES WHERE key = 'dbschemaversion'").get(0).get("value"));
    }

    @Test
    public void setupWithNoObjectServicesAnswersAndLeavesNoSetupRunning() throws Exception {
        Map<?, ?> result = (Map<?, ?>) SyncTestSupport.setup(new HashMap<String, Map<String, String>>(), new HashMap<String, Object>());
        assertEquals(0, result.get("status"));
        assertEquals(0, ((Map<?, ?>) SyncTestSupport.setup(server, new HashMap<String, Object>())).get("status"));
    }

    @Test
    public void anObjectOfAServiceLeftOutOfTheLastSetupIsNotFound() throws Exception {
        LoopbackBackend backend = SyncTestSupport.backend("OfflineService", "OrdersService");
        try {
            SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OfflineService", "OrdersService"), new HashMap<String, Object>());
            SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OfflineService"), new HashMap<String, Object>());
            try {
                new SDKObjectSync("Purchase");
                fail("Purchase belongs to a service that is no longer set up");
            } catch (OfflineObjectsException e) {
                assertEquals(2333, e.getErrorCode());
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void setupRejectsANonBooleanBooleanOption() throws Exception {
        ApplicationSync.setApplicationContext(RuntimeEnvironment.getApplication());
        HashMap<String, Object> options = new HashMap<>();
        options.put("treatBooleanFieldValuesAsNumeric", "yes");
        SyncTestSupport.Result result = new SyncTestSupport.Result();
        ApplicationSync.syncSetup(server.serviceConfig(), options, result);
        OfflineObjectsException error = (OfflineObjectsException) result.await().failure;
        assertEquals(2304, error.getErrorCode());
    }
}
