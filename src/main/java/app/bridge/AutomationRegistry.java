/*
 * Polling helpers that let test automation block until the app reaches a state: widgets
 * registered, a form's root view or each widget along a path shown and attached, an animation
 * done, or the loading screen gone. Each poll checks its condition every 500 ms. The timed
 * variants run the poll on a worker thread and bound it with join or wait for the given
 * milliseconds. They then interrupt the worker and read a result it left in a one-element array or
 * in the registry. Interruptions and lookup errors are logged at level 2 under the
 * AutomationThread tag rather than thrown.
 */
package app.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonyMapView;
import com.solvavo.api.ui.LayoutContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetRegistry;

import java.util.ArrayList;

/**
 * Helper class for test automation.
 */
public class AutomationRegistry {

    /**
     * Monitor shared by waitForWidgetList and its helper thread; the caller holds it while
     * starting the helper, so the helper's notify cannot run before the caller is waiting.
     */
    private final static Object lock = new Object();

    /**
     * An interruption is logged and ends the sleep early instead of propagating.
     */
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch(InterruptedException ie) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
        }
    }

    /**
     * True only when a current layout container exists, its app name equals form, its form id
     * equals autoFormId, and its automation view is attached to a window. A null autoFormId gives
     * false, and any exception from these lookups is logged and also gives false.
     */
    private static boolean isRootViewReady(String autoFormId, String form) {
        try {
            if (autoFormId != null) {

                if (LayoutContainer.getCurrent() != null && LayoutContainer.getCurrent().getAppName().equals(form) &&
                        LayoutContainer.getCurrent().getFormId().equals(autoFormId) &&
                        LayoutContainer.getCurrent().getViewForAutomation().isAttachedToWindow())
                    return true;
                else
                    return false;
            }
        } catch (Exception ie) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
        }

        return false;
    }

    /**
     * Returns once the registry holds at least one widget, or when interrupted; that interrupt is
     * how waitForWidgetList stops its helper after a timeout.
     */
    public static void waitForWidgets() {
        try {
            while (true) {
                if (WidgetRegistry.registeredWidgets.size() != 0)
                    return;
                Thread.sleep(500);
            }
        } catch (InterruptedException ie) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
        }
    }

    /**
     * Waits up to waitTime ms for any widget to be registered; as with Object.wait, 0 waits
     * without limit. A timeout and a notify both end in the same registry check.
     */
    public static boolean waitForWidgetList(long waitTime) {
        boolean returnedTrue = false;

        try {
            synchronized (lock) {
                Thread thread = new Thread() {
                    public void run() {
                        AutomationRegistry.waitForWidgets();
                        synchronized (lock) {
                            lock.notify();
                        }

                    }
                };
                thread.start();
                // wait releases the lock, so the helper can enter its synchronized block and
                // notify once widgets appear.
                lock.wait(waitTime);
                // Stops a helper still polling after a timeout; it has no effect on one that
                // already finished.
                thread.interrupt();

                if (WidgetRegistry.registeredWidgets.size() != 0)
                    returnedTrue = true;
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        }

        return returnedTrue;
    }

    /**
     * Resolves the widget once, then polls its animationIsDone flag with no time limit;
     * interruptions are logged and polling continues.
     */
    public static void waitForAnimation(Object[] map) {
        LuaWidget segmentedWidget = WidgetPathResolver.findWidget(map);

        while (!segmentedWidget.animationIsDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
            }
        }
    }

    /**
     * Walks the path elements in order, waiting for each to be ready, and returns true only if the
     * last one was. Example: for {"frmA","flx1","btn2"} the worker waits for form frmA's root
     * view, then the widget at {"frmA","flx1"}, then {"frmA","flx1","btn2"}; only that third
     * success sets the result.
     */
    public static boolean waitForWidgetsTimed(Object[] locationMap, long waitTime) {
        int autoTagCurrentWidgetIndex;
        Object[] widgetNameList;
        Boolean[] resultstatus;
        final Object[] finalWidgets;
        String rootViewPath;
        String rootviewid;

        // Without a segmented widget the path is used as is; otherwise only the first part
        // returned by parseSegmentPath is waited on.
        if (((autoTagCurrentWidgetIndex = WidgetPathResolver.indexOfSegmentedWidget((String[]) locationMap)) == -1)) {
            widgetNameList = (String[]) locationMap;
        } else {

            widgetNameList = WidgetPathResolver.parseSegmentPath((String[]) locationMap, autoTagCurrentWidgetIndex);
            widgetNameList =  WidgetPathResolver.toStringArray(widgetNameList[0]);
        }

        // One-element array so the worker thread can write the value this method returns.
        resultstatus = new Boolean[]{ false };

        if (widgetNameList != null) {
            rootViewPath = (String) widgetNameList[0];
            rootviewid = (String) WidgetPathResolver.fetchFormId((String) widgetNameList[0]);
            finalWidgets = widgetNameList;
            String finalRootViewPath = rootViewPath;
            String finalRootviewid = rootviewid;
            // Grows by one element per outer iteration, so each lookup resolves the path prefix up
            // to the current element.
            ArrayList<Object> widgetList = new ArrayList();
            try {
                Thread waitThread = new Thread() {

                    public void run() {
                        try {
                            for (int i = 0; i < finalWidgets.length; ++i) {
                                // Reset per element, so true can only come from the final one.
                                resultstatus[0] = false;
                                widgetList.add(finalWidgets[i]);
                                LuaWidget currentWidget = null;
                                String appname = "";

                                while (!isInterrupted()) {
                                    // The first element names the form; its readiness is checked
                                    // through isRootViewReady with the form id and app name parsed
                                    // from it.
                                    if (i == 0) {
                                        appname = WidgetPathResolver.fetchAppName(finalRootViewPath);

                                        if (isWidgetReady(currentWidget, finalRootviewid, appname)) {
                                            if (i == finalWidgets.length - 1)
                                                resultstatus[0] = true;
                                            break;
                                        }
                                        Thread.sleep(500);
                                    } else {
                                        currentWidget = null;
                                        try {
                                            // A failed lookup leaves currentWidget null, which
                                            // isWidgetReady reports as not ready.
                                            currentWidget = (LuaWidget) WidgetPathResolver.findWidgetFromList(widgetList);
                                        } catch (Exception e) {
                                            // the widget is looked up again on the next pass
                                        }

                                        if (!isWidgetReady(currentWidget, null, appname)) {
                                            Thread.sleep(500);
                                        } else {
                                            if (i == finalWidgets.length - 1) {    // only the last widget of the path sets the result
                                                resultstatus[0] = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // An interrupt ends the whole walk, not just the current element.
                                if (isInterrupted())
                                    break;
                            }
                        } catch (InterruptedException ie) {
                            // Thread.sleep throws when the worker is interrupted mid-sleep, which
                            // also ends the walk.
                            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
                        }
                    }
                };
                waitThread.start();
                waitThread.join(waitTime);

                // Returns whatever the worker had written by the time the join timed out.
                if (waitThread.isAlive() && !waitThread.isInterrupted())
                    waitThread.interrupt();
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
            }
        }

        return resultstatus[0];
    }

    /**
     * With a root view id the check is delegated to isRootViewReady. Otherwise the widget and its
     * view must exist and be both shown and attached. A Map widget must also report mapReady.
     * intern() makes the == test against the literal act as string equality.
     */
    private static boolean isWidgetReady(LuaWidget currentWidget, String rootViewID, String appName) {
        if (rootViewID != null) {
            return isRootViewReady(rootViewID, appName);
        }

        if (currentWidget != null && currentWidget.getWidget() != null &&
                currentWidget.getWidget().isShown() && currentWidget.getWidget().isAttachedToWindow()) {
            if (currentWidget.getType().intern() == "Map") {
                if (((KonyMapView) currentWidget.getViewForAutomation()).mapReady) {
                    return true;
                } else {
                    return false;
                }
            } else
                return true;
        }
        return false;
    }

    /**
     * True while LoadingScreen reports it is showing.
     */
    public static boolean isLoaded() {
        if (LoadingScreen.isShowing())
            return true;
        return false;
    }

    /**
     * Returns true once the worker sees isLoaded return false within waitTime ms; on timeout the
     * worker is interrupted and the result stays false.
     */
    public static boolean waitUntilLoaded(long waitTime) {
        Boolean[] resultstatus = new Boolean[] { false };
        try {
            Thread waitThread = new Thread() {
                public void run() {
                    try {
                        resultstatus[0] = false;
                        while (!isInterrupted()) {
                            if (!AutomationRegistry.isLoaded()) {
                                resultstatus[0] = true;
                                break;
                            }
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException ie) {
                        KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(ie));
                    }
                }
            };

            waitThread.start();
            waitThread.join(waitTime);

            if (waitThread.isAlive() && !waitThread.isInterrupted())
                waitThread.interrupt();
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }

        return resultstatus[0];
    }

}
