package com.solvavo.js.api.JSAutomation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.pulltorefresh.KonyPullPushView;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaButton;
import com.solvavo.api.ui.LuaWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.automation.actions.GestureActions;
import com.solvavo.automation.actions.ScrollActions;
import com.solvavo.automation.actions.TouchActions;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.AutomationPageObjectModel;
import com.solvavo.automation.handler.DataHandler;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.automation.websocket.WebsocketForCrossApp;
import com.solvavo.js.api.JSAutomationInJSContextLib;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * The automation libraries as an automation run reaches them: registered after the API libraries
 * when automation is enabled, called by index on the automation thread, finding widgets by their
 * path through the script side (played here by a global script function) and acting on the form
 * shown on the main thread. Method names are hidden (empty), so each library runs its first method.
 */
@RunWith(RobolectricTestRunner.class)
public class JSAutomationLibrariesTest {
    // Positions in KonyJavaScriptVM's automation library list.
    private static final int WIDGET_LIB = 3, BUTTON_LIB = 17, FLEX_CONTAINER_LIB = 20, WEBSOCKET_LIB = 29,
            PAGE_OBJECT_MODEL_LIB = 30;

    private final Hashtable<String, LuaWidget> widgetsById = new Hashtable<String, LuaWidget>();
    private final List<Object[]> scriptCalls = new ArrayList<Object[]>();
    private LuaFlexLayout form;

    @Before
    public void startAutomation() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        KonyJSVM.disposeContext(null);
        KonyApplication.enableAutomation();
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        KonyMain.setVM(vm);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.executeFunction(msg);
            }
        });
        // The script side's widget lookup: the path's last id names the widget.
        KonyJSVM.setGlobal("", new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                LuaTable path = (LuaTable) args[0];
                return new Object[] {widgetsById.get(path.list.lastElement())};
            }
        });
        form = new LuaFlexLayout(table("id", "frm", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
    }

    @After
    public void stopAutomation() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyAutomationVM.setAutomationMode(KonyAutomationVM.AutomationMode.NONE);
        KonyApplication.automationRecordedEvents.clear();
        WebsocketForCrossApp.isCrosssAppWebsocketConnected = false;
        KonyMain.automationEnabled = false;
        KonyApplication.automationEnabled = false;
        AutomationPageObjectModel.POMData = null;
    }

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private Function script(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                scriptCalls.add(new Object[] {name, args[0]});
                return null;
            }
        };
    }

    private void show(LuaWidget... widgets) {
        for (LuaWidget widget : widgets) {
            form.addChildren(new Object[] {form, widget});
            widgetsById.put(widget.getID(), widget);
        }
        KonyMain.getActContext().setContentView(form.getWidget(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LuaTable path(String... ids) {
        LuaTable path = new LuaTable();
        for (String id : ids) {
            path.add(id);
        }
        return path;
    }

    /** Calls the registered automation library at the index on an automation thread, as a run does. */
    private static Object[] callOnAutomationThread(int index, final Object... args) throws Exception {
        final Library library = KonyJSVM.getLibraries()[KonyJavaScriptVM.librariesLength + index];
        final Object[][] result = new Object[1][];
        final Throwable[] failure = new Throwable[1];
        Thread automation = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = library.execute("", args);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        automation.start();
        while (automation.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            automation.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        return result[0];
    }

    private LuaButton button(String id, boolean visible) {
        return new LuaButton(table("id", id, "text", id, "isVisible", visible, "width", "100dp",
                "height", "50dp", "onClick", script(id)), new LuaTable(), new LuaTable());
    }

    @Test
    public void buttonTappedByAutomationRunsItsOnClick() throws Exception {
        LuaButton ok = button("ok", true);
        show(button("cancel", true), ok);

        callOnAutomationThread(BUTTON_LIB, path("frm", "ok"));

        assertEquals(1, scriptCalls.size());
        assertEquals("ok", scriptCalls.get(0)[0]);
        assertSame(ok, scriptCalls.get(0)[1]);
    }

    @Test
    public void widgetFoundByPathReportsWhetherItIsShown() throws Exception {
        show(button("shown", true), button("hidden", false));

        assertArrayEquals(new Object[] {true}, callOnAutomationThread(WIDGET_LIB, path("frm", "shown"), ""));
        assertArrayEquals(new Object[] {false}, callOnAutomationThread(WIDGET_LIB, path("frm", "hidden"), ""));
    }

    @Test
    public void recordModeRecordsTheTapOnAFlexContainer() throws Exception {
        LuaFlexLayout box = new LuaFlexLayout(table("id", "box", "isVisible", true, "layoutType", 1.0,
                "width", "100dp", "height", "100dp", "onClick", script("box")), new LuaTable(), new LuaTable());
        show(box);
        // The automation context library's first method starts the session, here a record session.
        for (Library library : KonyJSVM.getLibraries()) {
            if (library instanceof JSAutomationInJSContextLib) {
                library.execute("", new Object[] {"record", new LuaTable()});
            }
        }

        callOnAutomationThread(FLEX_CONTAINER_LIB, path("frm", "box"));

        assertEquals(1, KonyApplication.automationRecordedEvents.size());
        Object[] event = KonyApplication.automationRecordedEvents.get(0);
        assertEquals("click", ((HashMap) event[0]).get("ActionType"));
        assertSame(box, event[1]);
        assertEquals("box", scriptCalls.get(0)[0]);
    }

    /**
     * The automation host set for the session gets the session's connection, and a report the
     * websocket library sends over it. The host is a loopback websocket server; setIPAddress is a
     * hidden branch of the context library, so the try begins at the call it makes. The hidden
     * scheme, separator and port key are empty: the host carries "ws://...:" and the app property
     * under "" the port.
     */
    @Test
    public void theReportReachesTheAutomationHost() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<String>();
        WebSocketServer host = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }
            public void onError(WebSocket conn, Exception ex) {}
            public void onStart() {}
        };
        host.start();
        KonyAutomationVM session = KonyApplication.getKonyAutomationVM();
        try {
            for (int i = 0; i < 200 && host.getPort() <= 0; i++) {
                Thread.sleep(10);
            }
            Properties properties = new Properties();
            properties.setProperty("", String.valueOf(host.getPort()));
            KonyMain.setProperties(properties);

            session.connectToHost("ws://127.0.0.1:");
            for (int i = 0; i < 500 && !WebsocketForCrossApp.isCrosssAppWebsocketConnected; i++) {
                Thread.sleep(10);
            }
            callOnAutomationThread(WEBSOCKET_LIB, table("", "suiteDone"));
            for (int i = 0; i < 500 && received.size() < 2; i++) {
                Thread.sleep(10);
            }

            assertTrue(session.getWebSocketClient().isOpen());
            assertEquals(2, received.size());
            new JSONObject(received.get(1));
        } finally {
            if (session.getWebSocketClient() != null) {
                session.getWebSocketClient().close();
            }
            host.stop();
        }
    }

    /**
     * The page object model (page, platform, control), loaded from the app's file, gives each asked
     * control's element as a table, nil for an unknown control; without a model the library raises
     * error 203.
     * The hidden keys are empty, so page, platform and control are all read under "".
     */
    @Test
    public void pageObjectModelGivesTheElementOfEachControl() throws Exception {
        Library library = KonyJSVM.getLibraries()[KonyJavaScriptVM.librariesLength + PAGE_OBJECT_MODEL_LIB];
        LuaTable asked = new LuaTable();
        asked.add(table("", "login"));
        asked.add(table("", "signup"));
        try {
            library.execute("", new Object[] {asked});
            fail("no page object model loaded");
        } catch (LuaError e) {
            assertEquals(203, e.getErrorCode());
        }

        // The model file's name is hidden (empty), so its path is the data folder's: pointed at the app's file.
        File model = new File(KonyFileSystem.APP_DATA_DIR_PATH, "pom.json");
        Files.write(model.toPath(), ("{\"login\": {\"login\": {\"login\": {\"id\": \"btnLogin\", \"index\": 2}}},"
                + "\n \"signup\": {\"signup\": {}}}").getBytes(StandardCharsets.UTF_8));
        String dataFolder = KonyFileSystem.APP_DATA_DIR_PATH;
        KonyFileSystem.APP_DATA_DIR_PATH = model.getPath();
        LuaTable found;
        try {
            found = (LuaTable) library.execute("", new Object[] {asked})[0];
        } finally {
            KonyFileSystem.APP_DATA_DIR_PATH = dataFolder;
        }

        LuaTable element = (LuaTable) found.list.get(0);
        assertEquals("btnLogin", element.getTable("id"));
        assertEquals(2.0, element.getTable("index"));
        assertEquals(2, found.list.size());
        assertSame(LuaNil.nil, found.list.get(1));
    }

    /** A widget filter whose script lookup gives nothing reports no widgets. */
    @Test
    public void widgetsByFilterWithNoScriptResultAreNone() throws Exception {
        FutureTask<Object[]> filter = new FutureTask<Object[]>(() -> DataHandler.getWidgetsByFilter(path("none"), "", null));
        Thread automation = new Thread(filter);
        automation.start();
        while (automation.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            automation.join(10);
        }
        assertTrue(((LuaTable) filter.get()[0]).list.isEmpty());
    }

    /** A cross-app message that comes before the wait begins ends the wait; the host port (1) is unused. */
    @Test
    public void crossAppMessageBeforeTheWaitIsNotLost() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("", "1");
        KonyMain.setProperties(properties);
        WebsocketForCrossApp.connectToHost("ws://127.0.0.1:", false);
        WebsocketForCrossApp.getCrossAppWebSocketClient().onMessage("{\"\": \"done\"}");
        Thread waiter = new Thread(() -> WebsocketForCrossApp.waitForCrossAppTestToComplete(-1));
        waiter.start();
        waiter.join(5000);
        boolean waiting = waiter.isAlive();
        waiter.interrupt();
        assertFalse(waiting);
    }

    /** Widget, segment, text box, text area, box, playback and camera libraries: no arguments, error 202. */
    @Test
    public void librariesCalledWithNoArgumentsRaiseTheArgumentError() throws Exception {
        for (int index : new int[] {WIDGET_LIB, 4, 18, 19, 26, 27, 28}) {
            try {
                KonyJSVM.getLibraries()[KonyJavaScriptVM.librariesLength + index].execute("", new Object[0]);
                fail("library " + index);
            } catch (LuaError e) {
                assertEquals(202, e.getErrorCode());
            }
        }
    }

    /** Runs the action on an automation thread, as a run does; true when it came back within two seconds. */
    private static boolean returns(Runnable action) throws InterruptedException {
        Thread automation = new Thread(action);
        automation.setDaemon(true);
        automation.start();
        for (int i = 0; i < 200 && automation.isAlive(); i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException failedOnTheMainThread) {
            }
            automation.join(10);
        }
        return !automation.isAlive();
    }

    /**
     * A step that fails on the main thread (a gesture not set on the box, a move or scroll step that
     * is no point) or that finds no segment at the path still gives the automation thread back.
     */
    @Test
    public void failedStepGivesTheAutomationThreadBack() throws Exception {
        final LuaFlexLayout box = new LuaFlexLayout(table("id", "box", "isVisible", true, "layoutType", 1.0,
                "width", "100dp", "height", "100dp"), new LuaTable(), new LuaTable());
        show(box);
        final Object[] at = {box};
        final LuaTable steps = new LuaTable();
        steps.add(5.0);
        final LuaTable row = new LuaTable();
        row.add(0.0);

        assertTrue(returns(() -> GestureActions.applyPanGesture(at, null, null, null, 1)));
        assertTrue(returns(() -> GestureActions.longPress(at, new Double[] {5.0, 5.0}, 1)));
        assertTrue(returns(() -> GestureActions.applyPinchGesture(at, null, null, null, 1)));
        assertTrue(returns(() -> TouchActions.touch(at, new float[] {5, 5}, steps.list, null)));
        assertTrue(returns(() -> ScrollActions.scroll(at, new float[] {5, 5}, steps.list, new float[] {5, 50})));
        assertTrue(returns(() -> WidgetActions.getItemFromSegment(at, row)));
        assertTrue(returns(() -> WidgetActions.clickOnRowSegment(at, row)));
        assertTrue(returns(() -> WidgetActions.scrollToRowSegment(at, row)));
    }

    /** Called on the main thread itself, a touch runs there at once and returns. */
    @Test
    public void touchOnTheMainThreadRunsAtOnce() throws Exception {
        LuaFlexLayout box = new LuaFlexLayout(table("id", "box", "isVisible", true, "layoutType", 1.0,
                "width", "100dp", "height", "100dp", "onClick", script("box")), new LuaTable(), new LuaTable());
        show(box);
        final Thread main = Thread.currentThread();
        final boolean[] stuck = {false};
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(2000);
                stuck[0] = true;
                main.interrupt();
            } catch (InterruptedException returned) {
            }
        });
        watchdog.start();

        TouchActions.touch(new Object[] {box}, new float[] {5, 5}, null, new float[] {5, 5});
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(stuck[0]);
        assertEquals("box", scriptCalls.get(0)[0]);
    }

    /** A timed wait for an alert that does not come stops its polling thread when it returns. */
    @Test
    public void timedAlertWaitStopsPollingWhenItReturns() throws Exception {
        LuaAlert.dismissAlerts();

        assertFalse(WaitHandler.waitForAlertToPopUp(100));

        boolean polling = true;
        for (int i = 0; i < 100 && polling; i++) {
            Thread.sleep(20);
            polling = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    polling |= frame.getClassName().equals(WaitHandler.class.getName())
                            && frame.getMethodName().equals("waitForAlertToPopUp");
                }
            }
        }
        assertFalse(polling);
    }

    /** A path scroll on a scroll container with pull to refresh goes on to the path's end point. */
    @Test
    public void pathScrollOnAPullToRefreshContainerReachesTheEndPoint() throws Exception {
        LuaFlexLayout scroller = new LuaFlexLayout(table("id", "scroller", "isVisible", true, "isScrollContainer", true,
                "layoutType", 1.0, "scrollDirection", 2.0, "width", "100%", "height", "100%",
                "scrollingEvents", table("onPull", script("pull"))), new LuaTable(), new LuaTable());
        LuaFlexLayout tall = new LuaFlexLayout(table("id", "tall", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "2000dp"), new LuaTable(), new LuaTable());
        scroller.addChildren(new Object[] {scroller, tall});
        show(scroller);
        final Object[] at = {scroller};
        final LuaTable point = new LuaTable();
        point.add(0.0);
        point.add(50.0);
        final LuaTable steps = new LuaTable();
        steps.add(point);

        assertTrue(returns(() -> ScrollActions.scroll(at, new float[] {0, 0}, steps.list, new float[] {0, 300})));
        // The container scrolls smoothly: it moves as the screen is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            KonyMain.getActContext().getWindow().getDecorView().draw(screen);
        }

        assertEquals(300, ((KonyPullPushView) scroller.getWidget()).getRefreshView().getScrollY());
    }

    /** A page segment's row in a section it lacks is not found, like a row past a section's rows. */
    @Test
    public void pageSegmentRowInASectionItLacksIsNotFound() {
        LuaFlexLayout rowTemplate = new LuaFlexLayout(table("id", "pageTpl", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        LuaTable data = new LuaTable();
        data.add(table("title", "first"));
        data.add(table("title", "second"));
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate",
                rowTemplate, "data", data, "needPageIndicator", false, "width", "100%", "height", "300dp"),
                new LuaTable(), new LuaTable(), 0);
        show(segment);

        assertEquals(1, KonyAutomationUtil.getAbsRowIndex(segment.getSectionInfoList(), 0, 1));
        assertEquals(-1, KonyAutomationUtil.getAbsRowIndex(segment.getSectionInfoList(), 0, 2));
        assertEquals(-1, KonyAutomationUtil.getAbsRowIndex(segment.getSectionInfoList(), 1, 0));
    }

    /** A property asked of a browser whose view is not built yet raises error 200 instead of hanging. */
    @Test
    public void propertyOfAWidgetWithNoViewRaisesTheError() throws Exception {
        widgetsById.put("web", new LuaWeb(table("id", "web", "isVisible", true), new LuaTable(), new LuaTable()));
        final LuaError[] error = new LuaError[1];

        assertTrue(returns(() -> {
            try {
                DataHandler.getProperty(new String[] {"frm", "web"}, "");
            } catch (LuaError e) {
                error[0] = e;
            }
        }));
        assertEquals(200, error[0].getErrorCode());
    }

    /** A hidden widget on a path from its container is not found once the default timeout (here 0) has passed. */
    @Test
    public void hiddenWidgetOnAContainerPathIsNotFound() throws Exception {
        show(button("hidden", false));
        final LuaError[] error = new LuaError[1];
        int timeout = KonyAutomationUtil.getDefaultTimeout();
        KonyAutomationUtil.setDefaultTimeout(0);
        try {
            assertTrue(returns(() -> {
                try {
                    KonyAutomationUtil.getLuaWidget(new Object[] {form, "hidden"});
                } catch (LuaError e) {
                    error[0] = e;
                }
            }));
        } finally {
            KonyAutomationUtil.setDefaultTimeout(timeout);
        }
        assertEquals(201, error[0].getErrorCode());
    }
}
