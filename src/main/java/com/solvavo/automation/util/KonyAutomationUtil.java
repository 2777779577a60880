/*
 * Static helpers for a UI test-automation layer. getLuaWidget resolves path arrays to widgets in
 * one of two ways: it walks a container's child tables and waits for each view to be shown, or it
 * hands the path to a script function that runs on the VM thread. getWidgetPath and
 * getViewHierarchy go the other way and build root-first lists from a widget's parent chain.
 * parseSegmentInfo and getAbsRowIndex turn segment entries in string paths into flat paths and row
 * positions, and the remaining methods read app names, a channel name and text from files or HTTP.
 * The VM round-trips block the calling thread on the shared lock until the posted Runnable
 * notifies it, and defaultTimeout bounds each wait step in getLuaWidget.
 */
package com.solvavo.automation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaTabWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyAutomationUtil {
    /**
     * Scroll-direction codes with distinct values 1 to 4.
     */
    public static final int SCROLL_TOP = 1;

    public static final int SCROLL_BOTTOM = 2;

    public static final int SCROLL_LEFT = 3;

    public static final int SCROLL_RIGHT = 4;

    // Opaque predicate state; these fields never influence any result
    public static int opaqueSeed = 45;

    public static int opaqueModulus = 2;

    public static int opaqueIncrement = 1;

    public static int opaqueExpected;

    static {
        // Always fails; the exception is ignored
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    private static final String staticText = StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb232b1), (char)(XorKeyProviderB.getKey() ^ 0x3fb232f2), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b6));

    /**
     * Shared monitor for both VM round-trips. The caller holds it while it posts and waits, and
     * the posted Runnable must take it before it can notify.
     */
    private static final Object lock = new Object();

    /**
     * These four device values are read once, when the class is initialised from the application
     * context, so later display changes are not reflected in them.
     */
    public static int NOTIFICATION_BAR_HEIGHT = KonyMain.statusbarHeight;

    public static int deviceHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;

    public static int deviceWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;

    public static float deviceDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    /**
     * Time in milliseconds that getLuaWidget allows for each path step's child view to become
     * visible. It is compared against System.currentTimeMillis differences and stays 500 unless
     * setDefaultTimeout changes it.
     */
    private static int defaultTimeout;

    static {
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = 33;
        }
        defaultTimeout = 500;
    }

    public KonyAutomationUtil() {
    }

    /**
     * Returns false on every call, once the seed check has run. Every mode check below first calls
     * this, so all of them also return false.
     */
    public static boolean checkAutomationMode() {
        if(opaqueSeed * (opaqueIncrement + opaqueSeed) % opaqueModulus != 0) {
            opaqueSeed = 68;
            opaqueExpected = nextOpaqueSeed();
        }

        return false;
    }

    public static boolean checkAutomationFetchWidgetPathMode() {
        // Short-circuits, so the VM's automation mode is read only when automation mode is on.
        return checkAutomationMode()?KonyAutomationVM.getAutomationMode() == KonyAutomationVM.AutomationMode.FETCH_WIDGET_PATH:false;
    }

    public static boolean checkAutomationFetchWidgetPathBlockMode() {
        if(!checkAutomationMode()) {
            return false;
        }

        KonyAutomationVM.AutomationMode automationMode = KonyAutomationVM.getAutomationMode();
        if((opaqueSeed + opaqueIncrementValue()) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = nextOpaqueSeed();
        }

        return automationMode == KonyAutomationVM.AutomationMode.BLOCK_DURING_FETCHWIDGETPATH;
    }

    /**
     * True when either the plain fetch-widget-path mode or its blocking variant is active. The
     * blocking check runs only after the plain one fails.
     */
    public static boolean checkAutomationWidgetPathModes() {
        if(checkAutomationFetchWidgetPathMode()) {
            return true;
        }

        int seed = nextOpaqueSeed();
        if(seed * (opaqueIncrement + seed) % opaqueModulus != 0) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = nextOpaqueSeed();
        }

        return checkAutomationFetchWidgetPathBlockMode();
    }

    /**
     * Calls a fixed-name script function with formName on the VM thread and returns its first
     * result. The result is null when the function is absent, throws, or returns no values. ret is
     * a one-element array so the anonymous Runnable can hand its result back.
     */
    public static Object getFormFriendlyName(final String formName) {
        final Object[] ret = new Object[1];

        try {
            synchronized(lock) {
                // Posted while lock is held. The Runnable's synchronized block cannot enter until
                // lock.wait() below releases the monitor, so its notify always comes after the
                // caller has started waiting.
                KonyMain.getVMThreadHandler().post(new Runnable() {
                    public void run() {
                        synchronized(KonyAutomationUtil.lock) {
                            Function function = KonyMain.getVM().getFunction(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderD.getKey() ^ 0xb718d433), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2f)));
                            if(function != null) {
                                try {
                                    Object[] results = function.executeJavaScript(function.getJSCallback(), new Object[]{formName}, 0L);
                                    if(results != null && results.length > 0) {
                                        ret[0] = results[0];
                                    }
                                } catch (Exception e) {
                                    // A failing script call is logged at level 2, and the caller
                                    // is woken with ret[0] left null.
                                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bd7), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b4), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ac)), Log.getStackTraceString(e));
                                    KonyAutomationUtil.lock.notify();
                                }
                            }

                            KonyAutomationUtil.lock.notify();
                        }
                    }
                });
                // Releases lock until the Runnable notifies. If this thread is interrupted, the
                // stack trace is printed and whatever ret[0] holds, possibly null, is returned.
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret[0];
    }

    /**
     * Splits a string path at its segment entry list[index] and returns three tables. The first
     * holds list[0..index-1] plus the entry's leading part, the second holds one or two
     * non-negative numbers from the entry's trailing part, and the third holds the entries after
     * index. For example, with four entries and index 2, element 0 holds list[0], list[1] and the
     * front of list[2], and element 2 holds list[3]. Any rule broken raises LuaError 207.
     */
    public static Object[] parseSegmentInfo(String[] list, int index) {
        Object[] segmentinfo = new Object[3];
        LuaTable widgetsInFlatPath = new LuaTable();
        LuaTable indexlist = new LuaTable();
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = 0;
        }
        LuaTable remainingSegmentPath = new LuaTable();

        int segmentPosition;
        // On exit segmentPosition equals index, so the next step reads the segment entry itself. A
        // negative index makes that read throw ArrayIndexOutOfBoundsException.
        for(segmentPosition = 0; segmentPosition < index; ++segmentPosition) {
            widgetsInFlatPath.add(list[segmentPosition]);
        }

        // An entry without the split marker has no segmentParts[1], and the read below throws
        // ArrayIndexOutOfBoundsException rather than a LuaError.
        String[] segmentParts = list[segmentPosition].split(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bf9), (char)(XorKeyProviderC.getKey() ^ 0xa0868839)));
        widgetsInFlatPath.add(segmentParts[0]);
        segmentinfo[0] = widgetsInFlatPath;
        String numbers = segmentParts[1];
        // Only the text before the first match of this second delimiter is kept. The third split
        // then breaks that text into the individual numbers.
        String split = numbers.split(StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0xa08688b3), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b5), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b)))[0];
        String[] split1 = split.split(StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb23252), (char)(XorKeyProviderD.getKey() ^ 0xb718d413), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2a)));
        // Exactly one or two numbers are accepted. A count of zero, or of three or more, goes to
        // the else branch and raises error 207.
        if(split1.length <= 2 && split1.length >= 1) {
            for(int i = 0; i < split1.length; ++i) {
                try {
                    // parseDouble also accepts fractions such as 1.5; only negative values are
                    // rejected here.
                    Double value = Double.parseDouble(split1[i]);
                    if(value.doubleValue() < 0.0D) {
                        // Thrown inside the try, but it is not a NumberFormatException, so it
                        // propagates unchanged past the catch below.
                        throw new LuaError(207, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb2323b), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b3)), StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb232e2), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2d)));
                    }

                    indexlist.add(value);
                } catch (NumberFormatException e) {
                    throw new LuaError(207, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa08688d4), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b5)), StringDecoder.decodeStringAlt("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bf4), (char)(XorKeyProviderC.getKey() ^ 0xa086883e)));
                }
            }

            segmentinfo[1] = indexlist;

            // Starts one past the segment entry, so an entry in last position yields an empty
            // third table.
            for(int i = segmentPosition + 1; i < list.length; ++i) {
                remainingSegmentPath.add(list[i]);
            }

            segmentinfo[2] = remainingSegmentPath;
            return segmentinfo;
        } else {
            throw new LuaError(207, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa08688ed), (char)(XorKeyProviderC.getKey() ^ 0xa0868833)), StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d405), (char)(XorKeyProviderC.getKey() ^ 0xa0868804), (char)(XorKeyProviderC.getKey() ^ 0xa086883d)));
        }
    }

    /**
     * Casts obj to LuaTable, which throws ClassCastException for any other type. Each element of
     * the table's list part is turned into a string with toString, so a null element throws
     * NullPointerException.
     */
    public static String[] convertWidgetListToStringArray(Object obj) {
        LuaTable list = (LuaTable)obj;
        String[] result = new String[list.list.size()];

        for(int i = 0; i < list.list.size(); ++i) {
            result[i] = list.list.get(i).toString();
            if((opaqueSeed + opaqueIncrementValue()) * opaqueSeed % opaqueModulus != opaqueExpected) {
                opaqueSeed = nextOpaqueSeed();
                opaqueExpected = nextOpaqueSeed();
            }
        }

        return result;
    }

    /**
     * Builds a form-first id list by walking parent links. Take a button inside a plain flex
     * layout, which sits inside master flex M on form F: the loop records button, skips the plain
     * flex and records M, then the form is added. After reversal the result is [F, M, button].
     */
    public static LuaTable getWidgetPath(LuaWidget luaWidget) {
        ArrayList listWidgets = new ArrayList();
        if(luaWidget == null) {
            return null;
        }

        // The starting widget is always recorded; above it only master flex layouts, segments and tabs are
        boolean counting;
        // Stops at the first LuaForm ancestor, which is appended separately after the loop.
        for(counting = true; luaWidget != null && !(luaWidget instanceof LuaForm); luaWidget = luaWidget.getParent()) {
            if(luaWidget instanceof LuaContainer) {
                if(luaWidget instanceof LuaFlexLayout) {
                    LuaFlexLayout flexLayout = (LuaFlexLayout)luaWidget;
                    // A flex layout counts as master if either master flag is set.
                    if(flexLayout.isMaster() || flexLayout.isMasterSetToTrueInWidget()) {
                        listWidgets.add(luaWidget.getID());
                        counting = false;
                    }
                }
            } else {
                String type = luaWidget.getType().intern();
                // A non-container is recorded only when its type matches the fixed segment name
                // and it is a recycler or page-view segment. Other widgets of that type fall
                // through like plain widgets.
                if(type == StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d439), (char)(XorKeyProviderA.getKey() ^ 0xaad33b6a), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b)) && (luaWidget instanceof LuaRecyclerSegUI || luaWidget instanceof LuaSegUIPageView)) {
                    listWidgets.add(luaWidget.getID());
                    counting = false;
                } else if(luaWidget instanceof LuaTabWidget) {
                    listWidgets.add(luaWidget.getID());
                    counting = false;
                }
            }

            // Adds the starting widget only when none of the branches above already did, so a
            // master flex, segment or tab at the start appears once.
            if(counting) {
                listWidgets.add(luaWidget.getID());
                counting = false;
            }
        }

        // Normally luaWidget is the form here. If the parent chain ended in null without reaching
        // a form, this getID call throws NullPointerException.
        String formId = luaWidget.getID();
        if((opaqueSeed + opaqueIncrementValue()) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = 53;
            opaqueExpected = nextOpaqueSeed();
        }
        listWidgets.add(formId);
        LuaTable table = new LuaTable();

        // Iterates backwards, so the table runs from the form at index 0 to the starting widget
        // last.
        for(int i = listWidgets.size() - 1; i >= 0; --i) {
            table.add(listWidgets.get(i));
        }

        return table;
    }

    /**
     * Uses the same VM-thread handshake as getFormFriendlyName, passing widgetPath through
     * KonyMVCUtils.prepareParams. A LuaWidget result is returned as it is. A LuaTable result
     * becomes a LuaError, whose code is one field read as a Double and truncated to int and whose
     * message is another field's toString. Any other result yields null.
     */
    public static Object getWidgetFromJSContext(final Object[] widgetPath) {
        final Object[] ret = new Object[1];

        try {
            synchronized(lock) {
                KonyMain.getVMThreadHandler().post(new Runnable() {
                    public void run() {
                        synchronized(KonyAutomationUtil.lock) {
                            Function function = KonyMain.getVM().getFunction(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderA.getKey() ^ 0xaad33ba3), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b6)));
                            if(function != null) {
                                try {
                                    Object[] results = function.executeJavaScript(function.getJSCallback(), new Object[]{KonyMVCUtils.prepareParams(widgetPath)}, 0L);
                                    if(results != null && results.length > 0) {
                                        ret[0] = results[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa0868872), (char)(XorKeyProviderC.getKey() ^ 0xa0868833)), Log.getStackTraceString(e));
                                    KonyAutomationUtil.lock.notify();
                                }
                            }

                            KonyAutomationUtil.lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag after logging, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }

        if(ret[0] instanceof LuaWidget) {
            return ret[0];
        }

        if(ret[0] instanceof LuaTable) {
            LuaTable tableObj = (LuaTable)ret[0];
            // The code field must be a Double. A missing field makes the cast and intValue call
            // throw NullPointerException instead of producing the LuaError.
            throw new LuaError(((Double)tableObj.getTable(StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb232aa), (char)(XorKeyProviderA.getKey() ^ 0xaad33b76), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29)))).intValue(), StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b60), (char)(XorKeyProviderA.getKey() ^ 0xaad33bb4), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b2)), tableObj.getTable(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb2325f), (char)(XorKeyProviderC.getKey() ^ 0xa086883b))).toString());
        }

        return null;
    }

    /**
     * Resolves a path to a live widget. When the first element is a container, each later element
     * is a child key looked up on the widget reached so far. When it is a String, the whole path
     * goes to the script lookup. Any other first element raises LuaError 203. A null or empty
     * path, a timed-out step, or a null script result raises LuaError 201.
     */
    public static LuaWidget getLuaWidget(Object[] widgetPath) {
        LuaWidget widgetInFocus;
        if(widgetPath != null && widgetPath.length > 0) {
            if(widgetPath[0] instanceof LuaContainer) {
                widgetInFocus = (LuaContainer)widgetPath[0];

                int i = 1;
                path:
                while(i < widgetPath.length) {
                    // The cast assumes each key resolves to a LuaWidget held by the current
                    // widget.
                    widgetInFocus = (LuaWidget)widgetInFocus.getTable(widgetPath[i]);
                    // Wait until the child's view is shown and attached before descending further,
                    // at most the default timeout: past it the widget is not found
                    long waitStart = System.currentTimeMillis();
                    while(true) {
                        if(widgetInFocus.getWidget() != null) {
                            View view = widgetInFocus.getWidget();
                            if((opaqueSeed + opaqueIncrementValue()) * opaqueSeed % opaqueModulus != opaqueExpected) {
                                opaqueSeed = 92;
                                opaqueExpected = 54;
                            }
                            // Both checks must pass: the view is shown and attached to a window.
                            // Only then does i advance to the next key.
                            if(view.isShown() && widgetInFocus.getWidget().isAttachedToWindow()) {
                                ++i;
                                break;
                            }
                        }
                        // Checked only after a failed visibility test. With the default 500 ms, a
                        // step checks at 0 ms, sleeps, checks again near 500 ms, and then gives
                        // up.
                        if(System.currentTimeMillis() - waitStart >= defaultTimeout) {
                            widgetInFocus = null;
                            break path;
                        }

                        try {
                            // The sleep is fixed at 500 ms whatever the timeout. With a timeout of
                            // 1200, checks happen near 0, 500, 1000 and 1500 ms before the step
                            // fails. With 100, checks still happen at 0 and about 500 ms.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            // The interrupt is swallowed and the wait loop keeps going until the
                            // timeout.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if(!(widgetPath[0] instanceof String)) {
                    throw new LuaError(203, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderD.getKey() ^ 0xb718d491), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b0)), StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb232ae), (char)(XorKeyProviderD.getKey() ^ 0xb718d460), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ae)));
                }

                // The cast cannot fail, because the script lookup returns only a LuaWidget or
                // null, or throws. A null result is turned into error 201 below.
                widgetInFocus = (LuaWidget)getWidgetFromJSContext(widgetPath);
            }
        } else {
            widgetInFocus = null;
        }

        if(widgetInFocus == null) {
            throw new LuaError(201, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa086889d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4c8), (char)(XorKeyProviderC.getKey() ^ 0xa086889b), (char)(XorKeyProviderC.getKey() ^ 0xa086883b)));
        } else {
            return widgetInFocus;
        }
    }

    /**
     * Converts the list to an array in order and delegates to the array overload, so both
     * overloads behave alike.
     */
    public static Object getWidgetFromJSContext(ArrayList<Object> pathList) {
        Object[] widgetPath = pathList.toArray(new Object[pathList.size()]);
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = 99;
            opaqueExpected = 5;
        }
        return getWidgetFromJSContext(widgetPath);
    }

    /**
     * Returns the index of the first entry that contains the fixed segment marker, or -1 if no
     * entry does. Passed as-is, -1 would make parseSegmentInfo read list[-1] and throw.
     */
    public static int getSegmentWidgetIndexFromList(String[] list) {
        for(int i = 0; i < list.length; ++i) {
            if(list[i].contains(StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4a6), (char)(XorKeyProviderC.getKey() ^ 0xa08688fe), (char)(XorKeyProviderC.getKey() ^ 0xa086883e)))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Puts widgetPath in front of the segment path: (w, {x, y}) gives {w, x, y}. When w is a
     * container, that is the shape getLuaWidget walks.
     */
    public static Object[] constructAnObjectArray(Object widgetPath, String[] segmentPath) {
        Object[] widgetPathArray = new Object[segmentPath.length + 1];
        widgetPathArray[0] = widgetPath;
        System.arraycopy(segmentPath, 0, widgetPathArray, 1, segmentPath.length);
        return widgetPathArray;
    }

    /**
     * Adds up the row counts of the sections before sectionIndex, then adds rowIndex. For sections
     * of 3 and 4 rows, (1, 2) gives 3 + 2 = 5 and (1, 4) gives -1. The result is -1 whenever the
     * section is out of range or has no more than rowIndex rows. A negative rowIndex passes the
     * size test: (1, -1) gives 2.
     */
    public static int getAbsRowIndex(Vector<LuaSegUI2.SectionInfo> sectionInfo, int sectionIndex, int rowIndex) {
        int absIndex = 0;

        for(int rowInfo = 0; rowInfo < sectionInfo.size() && rowInfo < sectionIndex; ++rowInfo) {
            absIndex += sectionInfo.get(rowInfo).getRows().size();
            if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
                opaqueSeed = 96;
                opaqueExpected = nextOpaqueSeed();
            }
        }

        LuaSegUI2.SectionInfo section = sectionIndex >= 0 && sectionIndex < sectionInfo.size() ? sectionInfo.get(sectionIndex) : null;
        if(section != null && section.getRows().size() > rowIndex) {
            absIndex += rowIndex;
        } else {
            absIndex = -1;
        }

        return absIndex;
    }

    public static ArrayList<LuaWidget> getViewHierarchy(LuaWidget widgetInFocus) {
        ArrayList hierarchy = new ArrayList();

        // Collects widgetInFocus and each ancestor until a LuaForm is reached. A null argument, or
        // a chain with no form, ends in NullPointerException from getParent on null.
        while(!(widgetInFocus instanceof LuaForm)) {
            hierarchy.add(widgetInFocus);
            widgetInFocus = widgetInFocus.getParent();
            if(opaqueSeed * (opaqueIncrement + opaqueSeed) % opaqueModulus != 0) {
                opaqueSeed = 48;
                opaqueExpected = 6;
            }
        }

        hierarchy.add(widgetInFocus);
        // The widgets were collected leaf first, so reversing yields form first with widgetInFocus
        // last.
        Collections.reverse(hierarchy);
        return hierarchy;
    }

    /**
     * Applies to all later getLuaWidget calls and is not validated. With 0 or a negative value, a
     * step gives up after its first failed visibility check.
     */
    public static void setDefaultTimeout(int timeout) {
        defaultTimeout = timeout;
    }

    public static int getDefaultTimeout() {
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = 25;
        }
        return defaultTimeout;
    }

    /**
     * When appId splits into exactly two pieces, the name is taken from that split. The index used
     * is the piece count of a further split minus 2. Any other piece count falls back to the
     * current form's app name, or an empty string when no form is current.
     */
    public static String getAppName(String appId) {
        String appName;
        if(appId.split(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb23273), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ab))).length == 2) {
            String[] appArray = appId.split(StringDecoder.decodeStringAlt("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b74), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a9)));
            appName = appArray[appId.split(StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb2324f), (char)(XorKeyProviderD.getKey() ^ 0xb718d4da), (char)(XorKeyProviderC.getKey() ^ 0xa086883f))).length - 2];
            if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulusValue() != opaqueExpected) {
                opaqueSeed = 34;
                opaqueExpected = nextOpaqueSeed();
            }
        } else {
            appName = LuaForm.getCurrentForm() != null?LuaForm.getCurrentForm().getAppName():"";
        }

        return appName;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName;
        // A labelRes of 0 means no string resource, so the plain nonLocalizedLabel is used.
        // Otherwise the label resource is resolved for the current locale.
        if(applicationInfo.labelRes == 0) {
            appName = applicationInfo.nonLocalizedLabel.toString();
            if(opaqueSeed * (opaqueIncrement + opaqueSeed) % opaqueModulus != 0) {
                opaqueSeed = 2;
                opaqueIncrement = 14;
            }
        } else {
            appName = context.getString(applicationInfo.labelRes);
        }

        return appName;
    }

    /**
     * Returns a fixed default channel name. It switches to a second name when the screen height
     * exceeds 6 inches, measured as heightPixels / (160 × density).
     */
    public static String getChannelName() {
        String channelName = StringDecoder.decodeStringAlt("", (char)(XorKeyProviderD.getKey() ^ 0xb718d475), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b0));
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = nextOpaqueSeed();
            opaqueExpected = nextOpaqueSeed();
        }
        // Worked examples: 2400 px at density 2.75 gives 2400 / 440 ≈ 5.45, so the default is
        // kept. 2560 px at density 2.0 gives 2560 / 320 = 8, so the second name is used.
        if((float)deviceHeight / (160.0F * deviceDensity) > 6.0F) {
            channelName = StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0xa08688d7), (char)(XorKeyProviderA.getKey() ^ 0xaad33b6f), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b1));
        }

        return channelName;
    }

    /**
     * Reads the whole file at path as text through KonyFile. Returns null when the file does not
     * exist or any step throws; a thrown step is logged at level 2. A level-0 log entry is written
     * before and after the read.
     */
    public static String getContentFromFile(String path) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb23237), (char)(XorKeyProviderB.getKey() ^ 0x3fb2320c), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0xa0868861), (char)(XorKeyProviderA.getKey() ^ 0xaad33bd7), (char)(XorKeyProviderC.getKey() ^ 0xa086883d)));
        String content = null;

        try {
            KonyFile file = new KonyFile(path, 0L);
            if(file.isExist()) {
                content = file.read().readAsText();
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa086883d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29)), StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4cf), (char)(XorKeyProviderB.getKey() ^ 0x3fb23222), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b6)));
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa0868878), (char)(XorKeyProviderC.getKey() ^ 0xa086883c)), e.getMessage());
        }

        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0xa08688af), (char)(XorKeyProviderD.getKey() ^ 0xb718d47d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b28)), StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d42a), (char)(XorKeyProviderC.getKey() ^ 0xa0868826), (char)(XorKeyProviderC.getKey() ^ 0xa086883a)));
        return content;
    }

    /**
     * Fetches path over HTTP with a 10-second connect timeout and returns the body only for status
     * 200. Any other status, or any exception, is logged at level 2, and the method then returns
     * null after a closing level-0 log entry.
     */
    public static String getContentFromHttp(String path) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b72), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a2)), StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d45e), (char)(XorKeyProviderB.getKey() ^ 0x3fb232c9), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b7)));
        StringBuilder buffer = new StringBuilder();

        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod(StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4dc), (char)(XorKeyProviderB.getKey() ^ 0x3fb23220), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b1)));
            conn.connect();
            if(conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so a multi-line body comes back joined
                    // with no newlines between its lines.
                    buffer.append(line);
                }

                reader.close();
                return buffer.toString();
            }

            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb2320c), (char)(XorKeyProviderD.getKey() ^ 0xb718d4ac)), StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0x3fb23201), (char)(XorKeyProviderA.getKey() ^ 0xaad33bd4), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29)));
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b9f), (char)(XorKeyProviderC.getKey() ^ 0xa08688ed), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())), StringDecoder.decodeStringAlt("", (char)(XorKeyProviderB.getKey() ^ 0x3fb2320e), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a9)));
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa086887c), (char)(XorKeyProviderB.getKey() ^ 0x3fb232b2)), e.getMessage());
        }

        KonyLogger konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
        if((opaqueIncrement + opaqueSeed) * opaqueSeed % opaqueModulus != opaqueExpected) {
            opaqueSeed = 2;
            opaqueExpected = nextOpaqueSeed();
        }
        konyLoggerInstance.log(0, StringDecoder.decodeStringAlt("", (char)(XorKeyProviderC.getKey() ^ 0xa0868857), (char)(0x3fb232b2 ^ XorKeyProviderB.getKey())), StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b2e), (char)(XorKeyProviderC.getKey() ^ 0xa086882e), (char)(XorKeyProviderC.getKey() ^ 0xa086883d)));
        return null;
    }

    public static int nextOpaqueSeed() {
        return 88;
    }

    public static int opaqueIncrementValue() {
        return 1;
    }

    public static int opaqueModulusValue() {
        return 2;
    }
}
