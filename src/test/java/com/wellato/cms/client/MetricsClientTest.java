package com.wellato.cms.client;

import static org.junit.Assert.assertEquals;

import com.wellato.backend.LoopbackBackend;
import com.wellato.backend.ShadowJobIntentService;
import com.wellato.cms.services.metrics.MetricsService;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpJobIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The metrics client against the backend's reporting service: the session at start, events
 * buffered, stored and sent in batches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class MetricsClientTest {

    private LoopbackBackend backend;
    private KonyCMSClient client;

    @Before
    public void setUp() throws Exception {
        ShadowJobIntentService.service = Robolectric.setupService(KNYHttpJobIntentService.class);
        backend = new LoopbackBackend().start();
        // The client keeps its service, buffer and flush state in statics, which outlive a test.
        Field service = KonyCMSClient.class.getDeclaredField("metricsService");
        service.setAccessible(true);
        service.set(null, null);
        MetricsParams.eventBuffer.clear();
        client = new KonyCMSClient();
        client.initWithServiceDoc(RuntimeEnvironment.getApplication(), "app-key", "app-secret", serviceDoc(backend.url()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static JSONObject serviceDoc(String url) throws Exception {
        return new JSONObject()
                .put("appId", "shop-app")
                .put("baseId", "base-1")
                .put("name", "Shop")
                .put("reportingsvc", new JSONObject()
                        .put("custom", url + "/metrics/custom")
                        .put("session", url + "/metrics/session"));
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 3000 && list.size() < size; i++) {
            Thread.sleep(10);
        }
        assertEquals(size, list.size());
    }

    /**
     * A sent batch leaves the table once the server's answer is in.
     */
    private static void waitForNoStoredEvents() throws InterruptedException {
        for (int i = 0; i < 3000 && DatabaseSetup.countRecords("CMSEvents") > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, DatabaseSetup.countRecords("CMSEvents"));
    }

    @Test
    public void sessionIsReportedAndEventsGoOutInBatches() throws Exception {
        client.performOnSuccessForInitFromSDK();
        MetricsService metrics = client.getMetricsService();
        metrics.setUserId("user-7");
        metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_BUFFER, 2, 100);
        metrics.setBatchSize(3);
        waitFor(backend.sessions(), 1);
        JSONObject session = backend.sessions().get(0);
        assertEquals("session", session.getString("rtype"));
        assertEquals("shop-app", session.getString("mfaid"));

        for (int i = 1; i <= 4; i++) {
            metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "sub", "form" + i, "widget", null, null);
        }
        // Four stored events and a batch size of three: one batch goes, one event waits.
        waitFor(backend.events(), 3);
        Thread.sleep(200);
        assertEquals(3, backend.events().size());
        metrics.flushEvents();
        waitFor(backend.events(), 4);

        for (int i = 0; i < 4; i++) {
            JSONObject event = backend.events().get(i);
            assertEquals("FormEntry", event.getString("evttype"));
            assertEquals("form" + (i + 1), event.getString("formID"));
            assertEquals(session.getString("sid"), event.getString("SID"));
        }
        waitForNoStoredEvents();
    }

    @Test
    public void batchThatFailsStaysStoredAndIsResentUnderItsRequestId() throws Exception {
        LoopbackBackend down = new LoopbackBackend().start();
        down.stop();
        client.initWithServiceDoc(RuntimeEnvironment.getApplication(), "app-key", "app-secret", serviceDoc(down.url()));
        MetricsService metrics = client.getMetricsService();
        metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_BUFFER, 2, 100);
        metrics.setBatchSize(2);

        metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_TOUCH, "tap", "form", "button", null, null);
        metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_TOUCH, "tap", "form", "button", null, null);
        for (int i = 0; i < 3000 && DatabaseSetup.countEventsWithRequestId() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, DatabaseSetup.countEventsWithRequestId());
        String requestId = String.valueOf(DatabaseSetup.fetchRecords("CMSEvents", null, null, 0).get(0).get("EventRequestID"));

        client.initWithServiceDoc(RuntimeEnvironment.getApplication(), "app-key", "app-secret", serviceDoc(backend.url()));
        metrics.flushEvents();
        waitFor(backend.events(), 2);
        assertEquals(requestId, backend.metricsRequestIds().get(0));
        waitForNoStoredEvents();
    }

    @Test
    public void eventWithoutItsOwnFlowTagIsSentAfterTheFlowTagIsSetToNull() throws Exception {
        MetricsService metrics = client.getMetricsService();
        metrics.setFlowTag(null);
        metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "sub", "form1", "widget", null, null);
        metrics.flushEvents();
        waitFor(backend.events(), 1);
        assertEquals("form1", backend.events().get(0).getString("formID"));
        waitForNoStoredEvents();
    }
}
