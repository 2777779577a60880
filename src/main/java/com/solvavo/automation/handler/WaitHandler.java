/*
 * Blocks automation callers until some UI state appears: an alert is listed, a widget's animation
 * finishes, the blocking loading screen clears, or a form and a chain of nested widgets are on
 * screen. Each polling loop sleeps 500 ms between checks. The timed variants run a polling loop on
 * a worker thread and bound it with either Object.wait on waitLock or Thread.join. They then
 * interrupt the worker and read the result from a one-element array or shared list the worker
 * writes. Widget paths start with a form id followed by nested widget names, and a path containing
 * a segment entry is first rewritten through KonyAutomationUtil.
 */
package com.solvavo.automation.handler;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaBlockUI;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.ArrayList;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WaitHandler
{
    private static final String tagString;
    /**
     * Shared monitor for the two wait/notify overloads. The caller holds it from before starting
     * the worker until wait() releases it. The worker's notify needs the same lock, so it cannot
     * fire before the caller is actually waiting and be lost.
     */
    private static final Object waitLock;
    // Counters only touched by the opaque checks below; the waits do not depend on them.
    public static int seedA = 1, seedB = 55, seedC;
    public static int seedModulus = 2;

    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException noClassDefFoundError) {}
        tagString = StringDecoder.decode("", (char)(XorKeyProviderC.keyC() ^ 0x3fb232c5), (char)(XorKeyProviderD.keyD() ^ 0xb718d460), (char)(XorKeyProviderD.keyD() ^ 0xb718d4a9));
        waitLock = new Object();
        if (seedB * (getOffsetB() + seedB) % seedModulus != 0) {
            seedB = 12;
            seedC = getOffsetA();
        }
    }
    /**
     * The result is exactly LuaBlockUI.isCurrentlyBlocked(). The counter block after the early
     * return does not change what is returned.
     */
    public static boolean isLoadingScreenVisible() {
        if (!LuaBlockUI.isCurrentlyBlocked()) {
            return false;
        }
        if ((seedA + seedB) * seedB % seedModulus != seedC) {
            seedB = 91;
            seedC = 81;
        }
        return true;
    }
    
    /**
     * Has no timeout of its own: it loops until LuaAlert.alertsList is non-empty. An interrupt
     * arrives as InterruptedException from sleep, ends the loop, and is logged, which is how the
     * timed overload stops it.
     */
    public static void waitForAlertToPopUp() {
        try {
            while (LuaAlert.alertsList.size() == 0) {
                Thread.sleep(500L);
            }
        }
        catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char)(XorKeyProviderB.keyB() ^ 0xa08688d8), (char)(XorKeyProviderD.keyD() ^ 0xb718d406), (char)(XorKeyProviderD.keyD() ^ 0xb718d4ad)), Log.getStackTraceString(e));
        }
    }
    
    /**
     * v is in milliseconds. Per Object.wait, 0 means wait until notified with no limit, and a
     * negative value throws IllegalArgumentException, which this method does not catch.
     */
    public static boolean waitForAlertToPopUp(final long v) {
        try {
            // The lock is taken before the worker starts so the worker's notify can only run once
            // wait() below has released the monitor.
            synchronized (WaitHandler.waitLock) {
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        WaitHandler.waitForAlertToPopUp();
                        synchronized (WaitHandler.waitLock) {
                            WaitHandler.waitLock.notify();
                        }
                    }
                };
                thread.start();
                WaitHandler.waitLock.wait(v);
                // Stops the worker's sleep loop if the timeout elapsed first. If the worker
                // already returned, this has no effect.
                thread.interrupt();
                // The result is read from the list itself rather than from whether a notify came.
                // An alert that appears right at the timeout therefore still counts as true.
                return LuaAlert.alertsList.size() != 0;
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            
            return false;
        }
    }
    
    /**
     * The widget is resolved once, then its animationIsDone flag is polled. The
     * InterruptedException is caught inside the loop and polling resumes, so only the flag ends
     * this wait.
     */
    public static void waitForAnimationToComplete(final Object[] array) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(array);
        while (!luaWidget.animationIsDone) {
            if ((seedA + seedB) * seedB % seedModulus != seedC) {
                seedB = 28;
                seedC = 20;
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char)(XorKeyProviderB.keyB() ^ 0xa086888c), (char)(XorKeyProviderA.keyA() ^ 0xaad33b97), (char)(XorKeyProviderD.keyD() ^ 0xb718d4ae)), Log.getStackTraceString(e));
            }
        }
    }
    
    /**
     * The casts to String[] need the argument's runtime type to be String[]; they sit outside the
     * try, so a ClassCastException reaches the caller. n is the join timeout in ms, and per
     * Thread.join a value of 0 waits without limit. The result is true only if the worker marked
     * the last path entry ready before the caller reads array3.
     */
    public static boolean waitForEachViewToLoad(Object[] array, final long n) {
        Object[] array2 = array;
        final int segmentWidgetIndexFromList = KonyAutomationUtil.getSegmentWidgetIndexFromList((String[])array);
        // A segment entry makes the path the first element of parseSegmentInfo's result, converted
        // to strings.
        if (segmentWidgetIndexFromList != -1) {
            array2 = KonyAutomationUtil.convertWidgetListToStringArray(KonyAutomationUtil.parseSegmentInfo((String[])array, segmentWidgetIndexFromList)[0]);
        }
        // Boxed in an array so the anonymous worker can write a result that the enclosing method
        // reads after join.
        final Boolean[] array3 = new Boolean[] { false };
        if (array2 == null) {
            return array3[0];
        }
        final Object[] widgetPath = array2;
        final String str = (String)array2[0];
        // The form is matched by its friendly name rather than the raw first entry; the raw entry
        // is only used to look up the app name.
        final String s = (String)KonyAutomationUtil.getFormFriendlyName((String)array2[0]);
        final ArrayList<Object> list = new ArrayList<Object>();
        try {
            final Thread thread = new Thread() {
                public static int pivotA = 1;
                public static int pivotB = 93;
                public static int pivotC;
                
                public static int getOffsetD() {
                    return 1;
                }
                
                public static int getOffsetE() {
                    return 2;
                }
                
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (true) {
                            final int length = widgetPath.length;
                            if ((pivotA + pivotB) * pivotB % getOffsetE() != pivotC) {
                                pivotB = getOffsetD();
                                pivotC = 93;
                            }
                            if (i >= length) {
                                return;
                            }
                            // Cleared at the start of each entry so that true survives only once
                            // the final entry has been confirmed.
                            array3[0] = false;
                            // The list grows by one entry per step, so each lookup below receives
                            // the prefix from the form down to the current widget.
                            list.add(widgetPath[i]);
                            // Reset on every outer step. For entries after the form, isWidgetReady
                            // ignores it because s is null.
                            String appName = "";
                            LuaWidget widgetFromJSContext = null;
                            while (!this.isInterrupted()) {
                                // The first entry is the form, the rest are widgets inside it.
                                if (i == 0) {
                                    // For the form entry, readiness goes through isWidgetReady
                                    // with a non-null name, which delegates to isFormReady with
                                    // this app name.
                                    appName = KonyAutomationUtil.getAppName(str);
                                    if (WaitHandler.isWidgetReady(widgetFromJSContext, s, appName)) {
                                        break;
                                    }
                                    Thread.sleep(500L);
                                    continue;
                                }
                                // A failed lookup is treated as the widget not existing yet. The
                                // loop sleeps and retries instead of aborting the walk.
                                try {
                                    widgetFromJSContext = (LuaWidget)KonyAutomationUtil.getWidgetFromJSContext(list);
                                }
                                catch (Exception ex) {
                                    widgetFromJSContext = null;
                                }
                                if (!WaitHandler.isWidgetReady(widgetFromJSContext, null, appName)) {
                                    Thread.sleep(500L);
                                    continue;
                                }
                                if (i == widgetPath.length - 1) {
                                    array3[0] = true;
                                }
                                break;
                            }
                            // The inner loop can also end because the interrupt flag was set
                            // between sleeps. In that case the walk stops without advancing.
                            if (this.isInterrupted()) {
                                return;
                            }
                            ++i;
                        }
                    }
                    catch (InterruptedException ex) {
                        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char)(XorKeyProviderB.keyB() ^ 0xa0868857), (char)(XorKeyProviderD.keyD() ^ 0xb718d4ce), (char)(XorKeyProviderD.keyD() ^ 0xb718d4ab)), Log.getStackTraceString(ex));
                    }
                }
            };
            if (getOffsetA() * (seedA + getOffsetA()) % seedModulus != 0) {
                seedB = 32;
                seedC = getOffsetA();
            }
            thread.start();
            // After the timeout the worker is interrupted. array3 is read immediately, so an entry
            // finishing concurrently may not be reflected. A negative n makes join throw, and that
            // exception is logged and yields false.
            thread.join(n);
            if (thread.isAlive() && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        catch (Exception ex2) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char)(XorKeyProviderC.keyC() ^ 0x3fb2329c), (char)(XorKeyProviderA.keyA() ^ 0xaad33bb0), (char)(XorKeyProviderD.keyD() ^ 0xb718d4ae)), Log.getStackTraceString(ex2));
        }
        return array3[0];
    }
    
    /**
     * Uses the same join-and-interrupt pattern as waitForEachViewToLoad. It returns true once the
     * worker sees no blocking UI, which happens on the first check if nothing is blocked. On
     * timeout it returns false.
     */
    public static boolean waitForLoadingScreenToDismiss(final long n) {
        final Boolean[] array = { false };
        try {
            final Thread thread = new Thread() {
                public static int pivotD;
                public static int pivotE = 2;
                public static int pivotF = 52;
                public static int pivotG = 1;
                
                public static int getOffsetC() {
                    return 17;
                }
                
                @Override
                public void run() {
                    try {
                        array[0] = false;
                        while (!this.isInterrupted()) {
                            if (!WaitHandler.isLoadingScreenVisible()) {
                                array[0] = true;
                                return;
                            }
                            Thread.sleep(500L);
                        }
                    }
                    catch (InterruptedException ex) {
                        final KonyLogger konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
                        final char c = (char)(XorKeyProviderA.keyA() ^ 0xaad33b56);
                        final int key = XorKeyProviderA.keyA();
                        if ((pivotG + pivotF) * pivotF % pivotE != pivotD) {
                            pivotF = getOffsetC();
                            pivotD = 35;
                        }
                        konyLoggerInstance.log(2, StringDecoder.decodeTwoKeys("", c, (char)(key ^ 0xaad33b20)), Log.getStackTraceString(ex));
                    }
                }
            };
            if (seedB * (seedA + seedB) % seedModulus != 0) {
                seedB = getOffsetA();
                seedC = 44;
            }
            thread.start();
            thread.join(n);
            if (thread.isAlive() && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderC.keyC() ^ 0x3fb23267), (char)(XorKeyProviderB.keyB() ^ 0xa086883b)), Log.getStackTraceString(ex));
        }
        return array[0];
    }
    
    /**
     * n is passed to Thread.sleep as milliseconds. Per Thread.sleep, a negative value throws
     * IllegalArgumentException, which is not caught. An interrupt is logged and ends the wait
     * early.
     */
    public static void waitForTime(final int n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {
            if ((getOffsetA() + seedA) * getOffsetA() % seedModulus != seedC) {
                seedC = 63;
            }
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderC.keyC() ^ 0x3fb23205), (char)(XorKeyProviderA.keyA() ^ 0xaad33b2a)), Log.getStackTraceString(ex));
        }
    }
    
    /**
     * Untimed and blocking: for each widget after the form it waits until the lookup returns
     * non-null, then until its Android view exists, is shown and is attached to a window. A
     * completed run returns the widget for the last entry; a null array or a path holding only the
     * form returns null. Exceptions other than InterruptedException propagate to the caller.
     */
    public static LuaWidget waitForViewToLoad(Object[] array) {
        final String[] names = (String[])array;
        final int segmentWidgetIndexFromList = KonyAutomationUtil.getSegmentWidgetIndexFromList(names);
        if (segmentWidgetIndexFromList != -1) {
            array = KonyAutomationUtil.convertWidgetListToStringArray(KonyAutomationUtil.parseSegmentInfo(names, segmentWidgetIndexFromList)[0]);
        }
        final ArrayList<Object> list = new ArrayList<Object>();
        LuaWidget luaWidget = null;
        if (array != null) {
            try {
                list.add(array[0]);
                isFormReady((String)array[0], null);
                luaWidget = null;
                for (int i = 1; i < array.length; i++) {
                    list.add(array[i]);
                    luaWidget = null;
                    while (luaWidget == null) {
                        // The sleep runs even after a successful lookup, so every widget costs at
                        // least 500 ms.
                        luaWidget = (LuaWidget)KonyAutomationUtil.getWidgetFromJSContext(list);
                        Thread.sleep(500L);
                    }
                    while (luaWidget.getWidget() == null || !luaWidget.getWidget().isShown() || !luaWidget.getWidget().isAttachedToWindow()) {
                        Thread.sleep(500L);
                    }
                    // The type string is interned and compared by reference with the StringDecoder
                    // constant. When they match, the view is treated as a KonyMapV2 and its
                    // mapIsLoaded flag is polled as well.
                    if (luaWidget != null && luaWidget.getType().intern() == StringDecoder.decode("", (char)(XorKeyProviderB.keyB() ^ 0xa086884a), (char)(XorKeyProviderC.keyC() ^ 0x3fb23212), (char)(XorKeyProviderC.keyC() ^ 0x3fb232b6))) {
                        final KonyMapV2 konyMapV2 = (KonyMapV2)luaWidget.getViewForAutomation();
                        while (!konyMapV2.mapIsLoaded) {
                            Thread.sleep(500L);
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                if (seedB * (seedA + seedB) % seedModulus != 0) {
                    seedB = getOffsetA();
                    seedC = getOffsetA();
                }
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char)(XorKeyProviderA.keyA() ^ 0xaad33b0f), (char)(XorKeyProviderA.keyA() ^ 0xaad33b13), (char)(XorKeyProviderC.keyC() ^ 0x3fb232b1)), Log.getStackTraceString(ex));
            }
        }
        return luaWidget;
    }
    
    /**
     * Uses the same lock handshake as waitForAlertToPopUp(long), including the meaning of 0 and
     * negative n. It returns false if the caller thread is interrupted or if no widget was stored
     * before the caller checks.
     */
    public static boolean waitForViewToLoad(final Object[] array, final long n) {
        boolean b = true;
        final Object[] array2 = new Object[1];
        try {
            synchronized (WaitHandler.waitLock) {
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        array2[0] = WaitHandler.waitForViewToLoad(array);
                        synchronized (WaitHandler.waitLock) {
                            WaitHandler.waitLock.notify();
                        }
                    }
                };
                thread.start();
                WaitHandler.waitLock.wait(n);
                // Interrupting makes the worker's next sleep throw, which ends waitForViewToLoad
                // there. If the worker already finished, this has no effect.
                thread.interrupt();
                if (array2[0] == null) {
                    b = false;
                }
                return b;
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            
            return false;
        }
    }
    
    /**
     * With a non-null s, the widget argument is ignored and the answer comes entirely from
     * isFormReady(s, s2). Otherwise the widget, its Android view, the view's shown state and its
     * window attachment must all be present. A widget whose type matches the map constant must
     * also report mapIsLoaded.
     */
    private static boolean isWidgetReady(final LuaWidget luaWidget, final String s, final String s2) {
        if (s != null) {
            return isFormReady(s, s2);
        }
        if ((seedA + seedB) * seedB % seedModulus != seedC) {
            seedB = 53;
            seedC = 30;
        }
        if (luaWidget == null || luaWidget.getWidget() == null || !luaWidget.getWidget().isShown() || !luaWidget.getWidget().isAttachedToWindow()) {
            return false;
        }
        if (luaWidget != null) {
            if (luaWidget.getType().intern() == StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.keyB() ^ 0xa086885f), (char)(XorKeyProviderC.keyC() ^ 0x3fb232b0))) {
                return ((KonyMapV2)luaWidget.getViewForAutomation()).mapIsLoaded;
            }
        }
        return true;
    }
    
    /**
     * True only when the current form exists, its app name equals s, its form id equals fId, and
     * its view is attached to a window. Because String.equals(null) is false, a null s yields
     * false whenever the current form has an app name. Any exception from these calls is logged
     * and also yields false.
     */
    private static boolean isFormReady(final String fId, final String s) {
        try {
            if (fId != null && LuaForm.getCurrentForm() != null && LuaForm.getCurrentForm().getAppName().equals(s) && LuaForm.getCurrentForm().getFormId().equals(fId) && LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow()) {
                return true;
            }
        }
        catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.keyD() ^ 0xb718d44a), (char)(XorKeyProviderA.keyA() ^ 0xaad33b28)), Log.getStackTraceString(ex));
            return false;
        }
        if ((seedB + getOffsetB()) * seedB % seedModulus != seedC) {
            seedB = getOffsetA();
            seedC = 80;
        }
        return false;
    }
    
    /**
     * Fixed values read only by the counter arithmetic in this class.
     */
    public static int getOffsetA() {
        return 51;
    }
    
    public static int getOffsetB() {
        return 1;
    }
}
