package com.solvavo.automation.vm;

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
}
