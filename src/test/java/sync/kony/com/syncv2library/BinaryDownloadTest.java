package sync.kony.com.syncv2library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static sync.kony.com.syncv2library.OfflineRecordsTest.map;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.SyncObjectService;
import com.wellato.sdkcommons.Exceptions.BaseException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.BinaryDownloadCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

/**
 * Download of a record's binary field (a blob column of the metadata) from the backend into a
 * file, through SDKObjectSync.getBinary, its status and its errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncTestSupport.JobRunner.class)
public class BinaryDownloadTest {

    private LoopbackBackend backend;
    private final byte[] receipt = new byte[10000];

    @Before
    public void setUp() throws Exception {
        backend = SyncTestSupport.backend("OrdersService");
        SyncObjectService orders = backend.syncService("OrdersService");
        SyncTestSupport.setup(SyncTestSupport.serviceConfig(backend, "OrdersService"), new HashMap<String, Object>());
        ApplicationSync.setToken("session-token");
        orders.put("Customer", new JSONObject().put("CustomerId", 1).put("Name", "Ann"));
        orders.put("Purchase", new JSONObject().put("PurchaseId", 7).put("CustomerId", 1).put("Item", "Pen"));
        orders.put("Purchase", new JSONObject().put("PurchaseId", 8).put("CustomerId", 1).put("Item", "Ink"));
        new Random(7).nextBytes(receipt);
        orders.putBinary("Purchase", new JSONObject().put("PurchaseId", 7), "Receipt", receipt);
        SyncTestSupport.syncService("OrdersService", null, null).ok();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Waits for the end of one download. */
    private static final class Download implements BinaryDownloadCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile Object started;
        volatile Map<?, ?> completed;
        volatile OfflineObjectsException failure;

        @Override public void onFileDownloadStarted(Object result) {
            started = result;
        }

        @Override public void onFileDownloadCompleted(Object result) {
            completed = (Map<?, ?>) result;
            done.countDown();
        }

        @Override public void onDownloadFailure(Object result) {
            failure = (OfflineObjectsException) result;
            done.countDown();
        }

        @Override public void onChunkDownloadCompleted(Object result) {
        }

        @Override public void onStreamDownloadCompleted(Object result) {
        }

        Download await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            return this;
        }
    }

    private static Download download(HashMap<String, Object> options) throws Exception {
        Download download = new Download();
        new SDKObjectSync("Purchase").getBinary(options, download);
        return download.await();
    }

    @Test
    public void aRecordsBinaryFieldIsDownloadedToAFileThatLaterCallsReuse() throws Exception {
        Download first = download(map("columnName", "Receipt", "primaryKeys", map("PurchaseId", 7), "ChunkSize", 4096));
        File file = new File((String) first.completed.get("filePath"));
        assertArrayEquals(receipt, Files.readAllBytes(file.toPath()));
        assertEquals(3, backend.rangeRequests());

        SyncTestSupport.Result status = new SyncTestSupport.Result();
        new SDKObjectSync("Purchase").getBinaryStatus(map("download", map("columnName", "Receipt", "queryType", 6.0)), status);
        Map<?, ?> download = (Map<?, ?>) ((Map<?, ?>) status.ok()).get("download");
        assertEquals(Collections.singletonList(map("PurchaseId", 7)), download.get("completed"));
        assertEquals(Collections.singletonList(map("PurchaseId", 8)), download.get("pending"));

        Download again = download(map("columnName", "Receipt", "primaryKeys", map("PurchaseId", 7)));
        assertEquals(file.getPath(), again.completed.get("filePath"));
        assertEquals(3, backend.rangeRequests());

        Download forced = download(map("columnName", "Receipt", "primaryKeys", map("PurchaseId", 7), "forceDownload", true));
        assertNotEquals(file.getPath(), forced.completed.get("filePath"));
        assertArrayEquals(receipt, Files.readAllBytes(new File((String) forced.completed.get("filePath")).toPath()));
        assertFalse(file.exists());
    }

    private static int causeCode(Download download) {
        assertEquals(2560, download.failure.getErrorCode());
        return ((BaseException) download.failure.getCause()).getErrorCode();
    }

    @Test
    public void aFieldThatIsNoBinaryARecordThatIsMissingOrABinaryTheServerLacksFail() throws Exception {
        assertEquals(2561, causeCode(download(map("columnName", "Item", "primaryKeys", map("PurchaseId", 7)))));
        assertEquals(2301, causeCode(download(map("columnName", "Receipt", "primaryKeys", map("PurchaseId", 99)))));
        assertEquals(2564, causeCode(download(map("columnName", "Receipt", "primaryKeys", map("PurchaseId", 8)))));
    }
}
