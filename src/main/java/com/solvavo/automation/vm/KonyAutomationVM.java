package com.solvavo.automation.vm;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.automation.websocket.WebsocketForCrossApp;
import com.solvavo.js.api.JSTimerLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import org.java_websocket.client.WebSocketClient;

/**
 * State of the test automation run that the widgets read: the mode the automation runs in (NONE
 * while no automation run has set one) and the widget path recorded last.
 */
public class KonyAutomationVM {
    public enum AutomationMode {
        NONE, RECORD, PLAYBACK, FETCH_WIDGET_PATH, BLOCK_DURING_FETCHWIDGETPATH
    }

    private static volatile AutomationMode automationMode = AutomationMode.NONE;

    /** Path of the widget recorded last; a widget keeps its automation id while it is unchanged. */
    public static String recoredWidgetPath = "";

    /** Address of the host that runs the automation (the scripts' setIPAddress). */
    public String IPAddress = null;

    private boolean enableJSDebugging = false;

    /** Whether the scripts of the automation context run with the JS debugger. */
    public void setEnableJSDebugging(Boolean enable) {
        enableJSDebugging = enable.booleanValue();
    }

    public static AutomationMode getAutomationMode() {
        return automationMode;
    }

    /** Set by the automation session: recording the user's events, playing a test back, ... */
    public static void setAutomationMode(AutomationMode mode) {
        automationMode = mode;
    }

    /** Whether the run is on a device farm, where reports also go to the cross-app host. */
    public static boolean isDeviceFarm = false;

    /** Ids of the timers the automation scripts scheduled; cancelled when the automation context ends. */
    public final Vector<String> timerFunctionIDS = new Vector<String>();

    private WebSocketClient webSocketClient;
    private LuaTable automationConfig;
    private AutomationThread automationThread;

    /** The connection to the automation host that playback reports to; null while none is open. */
    public WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    /** The automation run's configuration; null while the run has none. */
    public LuaTable getAutomationConfig() {
        return automationConfig;
    }

    public AutomationThread getAutomationThread() {
        return automationThread;
    }

    /**
     * Starts the automation session in the mode named (its AutomationMode, in any case; another name
     * leaves the mode as it is) with the run's configuration.
     */
    public void startSession(String mode, LuaTable config) {
        for (AutomationMode value : AutomationMode.values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                setAutomationMode(value);
            }
        }
        automationConfig = config;
        automationThread = new AutomationThread();
    }

    /** Connects the session to the host that runs the automation; its reports go out over this connection. */
    public void connectToHost(String host) {
        WebsocketForCrossApp.connectToHost(host, isDeviceFarm);
        webSocketClient = WebsocketForCrossApp.getCrossAppWebSocketClient();
    }

    /** A recorded user event (type, action, data) goes to the events recorded so far, in order. */
    public void reportAutomationRecordEvent(HashMap event, Object widget, LuaTable rowData) {
        KonyApplication.automationRecordedEvents.add(new Object[] { event, widget, rowData });
    }

    /** Writes the test report (the reporter's HTML) into the app's external files folder. */
    public void writeReporterIntoFile(String report) {
        String folder = KonyFileSystem.getExternalFilesDir(new Object[0]);
        if (folder == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(folder, "automationReport.html"))) {
            writer.write(report);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationVM", "report not written: " + e.getMessage());
        }
    }

    /** Runs each of the named script files of the app's assets in the engine, in order. */
    public void importScripts(Object[] scripts) {
        for (Object script : scripts) {
            try (InputStream in = KonyMain.getAppContext().getAssets().open(String.valueOf(script));
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                KonyJSVM.runScript(String.valueOf(script), scanner.hasNext() ? scanner.next() : "");
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationVM", "script not imported: " + script);
            }
        }
    }

    /** The thread the automation scripts run on. */
    public class AutomationThread extends Thread {
        /** Ends the automation context: the timers its scripts scheduled are cancelled. */
        public void endAutomationContext() {
            for (String id : timerFunctionIDS) {
                JSTimerLib.cancel(new Object[] { id });
            }
            timerFunctionIDS.clear();
            interrupt();
        }
    }
}
