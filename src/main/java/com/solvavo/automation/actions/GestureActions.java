/*
 * Simulates gestures on a container widget for test automation by replaying them through the
 * gesture handlers the container has registered. Each public method looks up the widget from a
 * hierarchy list on the calling thread. It then hands a task to runOnMainThread and waits on the
 * shared lock until that task calls notify. On the main thread the task finds the controllers
 * registered under the category ID and reads each handler's setup table and Lua callback. It
 * builds a LuaTable describing the gesture, posts a Message carrying the callback, the widget, the
 * table and a context object to the Lua handler, and reports a UI event on the widget. Pan and
 * pinch replay caller-supplied setup, event and completion tables through load/send helper pairs
 * with states 1, 2 and 3.
 */
package com.solvavo.automation.actions;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.KonyScaleGestureController;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.GestureListenerUtil;
import com.solvavo.api.util.ScaleGestureListenerUtil;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * This class defines wrapper methods to simulate the to be tested gesture that is applied on a target widget
 */

public class GestureActions {
    // Values used by the consistency checks in the helper methods
    public static int checkModulus = 2;
    /**
     * The check fields are public and mutable; the load and send helpers read them in arithmetic
     * guards and may overwrite checkSeed and checkExpected. Starting from the initial values,
     * every guard in this class evaluates to a match and skips its branch, unless other code
     * writes these fields. For example, (checkIncrement + checkSeed) * checkSeed % checkModulus is
     * (1 + 49) * 49 % 2 = 2450 % 2 = 0, which equals checkExpected's default of 0.
     */
    public static int checkExpected;
    public static int checkIncrement = 1;
    public static int checkSeed = 49;
    private static final String decodedText;

    static {
        // Class lookup failures, both the checked exception and the linkage error, are caught and
        // dropped, so class initialization always goes on to assign decodedText.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        decodedText = StringDecoder.decode("",
                (char) (0xb718d4b1 ^ XorKeyProviderD.key()),
                (char) (0xb718d4ae ^ XorKeyProviderD.key()));
    }

    /**
     * One monitor shared by all five public methods. The caller holds it while posting the task
     * and releases it only inside wait(). The task must acquire it before running its body and
     * calls notify() when done. Because the caller owns the monitor until wait() releases it, the
     * task cannot notify before the caller is actually waiting.
     */
    private static final Object lock = new Object();

	/**
	 * Helper to apply a Pan gesture on a LuaContainer(Box) container widget
     * @param widgetList
     * @param panSetupTable
     * @param panEventsTable
     * @param panCompletedTable
     * @param categoryID
	 */
	public static void applyPanGesture(Object[] widgetList, final LuaTable panSetupTable, final LuaTable panEventsTable, final LuaTable panCompletedTable, final int categoryID){
        // Resolved on the calling thread before the handoff and captured by the task as a final
        // local. Only a LuaContainer result is acted on below.
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetList);
        try
        {
            // Holding the monitor across the post and the wait() is what orders the handshake
            // described at lock.
            synchronized(lock)
            {
                // The caller learns that this task has finished only through the notify in its
                // finally block.
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocks until the caller has released the monitor inside wait(), or
                        // enters at once if this thread already holds it, since Java monitors are
                        // reentrant.
                        synchronized(lock)
                        {
                            // The try/finally makes sure notify runs even when a LuaError is
                            // thrown for a missing controller list, setup table or callback.
                            // Without it, the waiting caller would stay blocked after these
                            // failures.
                            try {
                            final LuaWidget object = luaWidget;
                            // A widget that is not a container falls through with no event sent
                            // and no error raised; the finally block still wakes the caller.
                            if(object instanceof LuaContainer)
                            {
                                final LuaContainer luaContainer = (LuaContainer) object;
                                // Controllers are grouped by category ID. The unchecked cast
                                // assumes the value stored under that ID is a SparseArray of
                                // gesture controllers.
                                @SuppressWarnings("unchecked") SparseArray<KonyGestureController> array = luaContainer.getGestureControllerList().get(categoryID);
                                // A category with no registered controllers is an error here.
                                // Swipe and tap instead report this case through their flag after
                                // the wait.
                                if(array==null)
                                {
                                    throw new LuaError(200,StringDecoder.decode("", (char) (0xa0868866 ^ XorKeyProviderB.key()), (char) (0x3fb232b6 ^ XorKeyProviderC.key())),StringDecoder.decode("", (char) (0x3fb232e4 ^ XorKeyProviderC.key()), (char) (0xb718d4da ^ XorKeyProviderD.key()), (char) (0xa0868838 ^ XorKeyProviderB.key())));
                                }
                                // Every controller in the category gets the full setup, events and
                                // completed sequence. A missing pan setup table or callback on one
                                // controller stops the loop with a LuaError at that controller,
                                // after earlier controllers have already had their messages
                                // posted.
                                for(int i = 0; i < array.size(); i++)
                                {
                                    final GestureListenerUtil gestureListener = array.get(i).mGestureListener;
                                    // The handler's own pan setup table is passed down as the
                                    // event target, so the callback sees the setup it registered
                                    // alongside the simulated values.
                                    LuaTable luaTable = (LuaTable) gestureListener.gestureSetupParams.get(GestureListenerUtil.KONY_GESTURE_TYPE_PAN);
                                    if (luaTable == null)
                                    {
                                        throw new LuaError(200,StringDecoder.decode("", (char) (0xa086888a ^ XorKeyProviderB.key()), (char) (0xb718d4a3 ^ XorKeyProviderD.key())), StringDecoder.decode("", (char) (0xb718d4f5 ^ XorKeyProviderD.key()), (char) (0xa0868839 ^ XorKeyProviderB.key())));
                                    }
                                    // The callback comes from gestureMap under the pan type. It
                                    // becomes Message.obj in sendPanEvent, for the Lua handler to
                                    // invoke.
                                    final Function mFunction = (Function) gestureListener.gestureMap.get(GestureListenerUtil.KONY_GESTURE_TYPE_PAN);
                                    if (mFunction == null)
                                    {
                                        throw new LuaError(200,StringDecoder.decode("", (char) (0xa08688f7 ^ XorKeyProviderB.key()), (char) (0xaad33b2c ^ XorKeyProviderA.key())),StringDecoder.decode("", (char) (0x3fb232e5 ^ XorKeyProviderC.key()), (char) (0xb718d403 ^ XorKeyProviderD.key()), (char) (0xa086883b ^ XorKeyProviderB.key())));
                                    }
                                    // These three two-element buffers are reused across every
                                    // phase for this controller. loadPanParams zeroes them first,
                                    // so a phase table lacking a key sends 0.0 rather than the
                                    // previous phase's value.
                                    Double[] origin = new Double[2];
                                    Double[] velocity = new Double[2];
                                    Double[] translation = new Double[2];
                                    // Phases run in a fixed order: setup with state 1, then each
                                    // events entry with state 2, then completed with state 3. A
                                    // null table skips only its own phase, so the callback may
                                    // receive, for example, only states 2 and 3.
                                    if (panSetupTable != null)
                                    {
                                        loadPanParams(luaWidget, mFunction, luaTable, categoryID, panSetupTable, origin, velocity, translation, 1);
                                    }
                                    if (panEventsTable != null)
                                    {
                                        // One state-2 message is posted per entry of
                                        // panEventsTable.list, in list order, so three entries
                                        // yield three event messages. Each entry must be a
                                        // LuaTable for the cast to succeed.
                                        for (int j = 0; j < panEventsTable.list.size(); j++)
                                        {
                                            LuaTable element = (LuaTable) panEventsTable.list.get(j);
                                            loadPanParams(luaWidget, mFunction, luaTable, categoryID, element, origin, velocity, translation, 2);
                                        }
                                    }
                                    if (panCompletedTable != null)
                                    {
                                        loadPanParams(luaWidget, mFunction, luaTable, categoryID, panCompletedTable, origin, velocity, translation, 3);
                                    }
                                }
                            }
                            } finally {
                                // Wakes the caller blocked in wait(). Because it sits in finally,
                                // it also runs when the body throws.
                                lock.notify();
                            }
                        }
                    }
                });
                // Only a caller off the UI thread waits; waiting on the UI thread would block the
                // thread that has to run the task. The wait is a single call, not a loop on a
                // completion condition.
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        }catch(InterruptedException ie){
            // An interrupt is printed and swallowed, so the method returns normally even though
            // the task may not have finished.
            ie.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception that reaches the calling thread is rethrown as a LuaError, with
            // the exception's toString() as the detail text.
            throw new LuaError(200, StringDecoder.decode("", (char)(0xb718d4a5 ^ XorKeyProviderD.key()), (char)(0xb718d4aa ^ XorKeyProviderD.key())),ex.toString());
        }
	}
	
	/**
	 * Helper to apply a swipe gesture on a LuaContainer(Box) container widget
	 * @param widgetList A list of objects representing the hierarchy of categories under the Box in which the widget is found
	 * @param containerIndex Point of the gesture as a two-element array
	 * @param categoryID ID of the swipe gesture specific to the container.
	 * @param direction Direction of the swipe gesture, 1 to 4
	 */
	
	public static void applySwipeGesture(Object[] widgetList,
            final Double[] containerIndex, final int categoryID,
            final int direction) {
        // Resolved on the calling thread. The task only acts if the result is a LuaContainer;
        // otherwise the flag below stays false and the check after the wait throws.
        final LuaWidget luaWidget = KonyAutomationUtil
                .getLuaWidget(widgetList);
        // A one-element array lets the anonymous Runnable set a flag that the enclosing method
        // reads after the wait. It becomes true when any controller in the category has swipe
        // setup params, whether or not that controller also has a callback.
        final Boolean[] onSwipeCompletedStarted = new Boolean[1];
        onSwipeCompletedStarted[0] = false;
        try {
            // Same handshake as the pan method: the monitor is held across the post, then released
            // inside wait() so the task can enter.
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            LuaWidget object = luaWidget;
                            if (object instanceof LuaContainer) {
                                final LuaContainer luaContainer = (LuaContainer) object;
                                @SuppressWarnings("unchecked")
                                SparseArray<KonyGestureController> array = luaContainer
                                        .getGestureControllerList()
                                        .get(categoryID);
                                // A missing category is not thrown here. The flag stays false, and
                                // the check after the wait raises the error on the calling thread.
                                if (array != null) {
                                    // Every controller with swipe setup params in the category
                                    // receives its own message and UI report, so two such
                                    // controllers produce two of each.
                                    for (int i = 0; i < array.size(); i++) {
                                        KonyGestureController konyGestureController = array
                                                .get(i);
                                        final GestureListenerUtil gestureListener = konyGestureController.mGestureListener;
                                        LuaTable mLuaTable = (LuaTable) gestureListener.gestureSetupParams
                                                .get(GestureListenerUtil.KONY_GESTURE_TYPE_SWIPE);
                                        // Controllers in the category that have no swipe setup are
                                        // skipped silently.
                                        if (mLuaTable != null) {
                                            // The flag is set before the callback check, so a
                                            // setup table without a callback counts as found even
                                            // though no message is sent for it.
                                            onSwipeCompletedStarted[0] = true;
                                            Function mFunction = (Function) gestureListener.gestureMap
                                                    .get(GestureListenerUtil.KONY_GESTURE_TYPE_SWIPE);
                                            if (mFunction != null) {
                                                // The direction label is used only in the UI report;
                                                // the event table gets the numeric direction. Values
                                                // 1 to 4 select a label. Any other value, such as 0
                                                // or 5, keeps the initial empty label, yet its
                                                // number still goes into the table.
                                                String directionString = "";
                                                if (direction == 1) {
                                                    directionString = StringDecoder
                                                            .decode("",
                                                                    (char) (0xaad33b3f ^ XorKeyProviderA
                                                                            .key()),
                                                                    (char) (0xaad33b87 ^ XorKeyProviderA
                                                                            .key()),
                                                                    (char) (0xaad33b2d ^ XorKeyProviderA
                                                                            .key()));
                                                } else if (direction == 2) {
                                                    directionString = StringDecoder
                                                            .decode("",
                                                                    (char) (0xb718d462 ^ XorKeyProviderD
                                                                            .key()),
                                                                    (char) (0xaad33bb1 ^ XorKeyProviderA
                                                                            .key()),
                                                                    (char) (0xb718d4ab ^ XorKeyProviderD
                                                                            .key()));
                                                } else if (direction == 3) {
                                                    directionString = StringDecoder
                                                            .decode("",
                                                                    (char) (0xb718d45f ^ XorKeyProviderD
                                                                            .key()),
                                                                    (char) (0x3fb232bb ^ XorKeyProviderC
                                                                            .key()));
                                                } else if (direction == 4) {
                                                    directionString = StringDecoder
                                                            .decode("",
                                                                    (char) (0xb718d487 ^ XorKeyProviderD
                                                                            .key()),
                                                                    (char) (0xb718d48d ^ XorKeyProviderD
                                                                            .key()),
                                                                    (char) (0xaad33b29 ^ XorKeyProviderA
                                                                            .key()));
                                                }
                                                // A copy of direction, which is already final, so it
                                                // holds the same value.
                                                final int finalDirection = direction;
                                                // The swipe event table holds a fixed gesture type
                                                // value, the handler's setup table, the numeric
                                                // direction, the touch coordinates from
                                                // containerIndex, and the container's width and
                                                // height.
                                                LuaTable mLuaSwipeTable = new LuaTable();
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xa0868847 ^ XorKeyProviderB
                                                                                        .key()),
                                                                                (char) (0xb718d4d2 ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0x3fb232b2 ^ XorKeyProviderC
                                                                                        .key())),
                                                                2.0);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb23202 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0x3fb23291 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xaad33b28 ^ XorKeyProviderA
                                                                                        .key())),
                                                                mLuaTable);

                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33b4e ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xa086883d ^ XorKeyProviderB
                                                                                        .key())),
                                                                (double) finalDirection);
                                                // containerIndex must have at least two entries:
                                                // index 0 supplies the first coordinate and index 1
                                                // the second. The Double objects are stored as
                                                // given.
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb23248 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xaad33b2a ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb232b3 ^ XorKeyProviderC
                                                                                        .key())),
                                                                containerIndex[0]);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb232ac ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xa0868832 ^ XorKeyProviderB
                                                                                        .key())),
                                                                containerIndex[1]);

                                                // The size is read from the live View at the moment
                                                // of simulation. View reports it in pixels as ints,
                                                // widened to double here; for example, a 1080 by 600
                                                // view stores 1080.0 and 600.0.
                                                View container = luaWidget
                                                        .getWidget();
                                                double[] swipeParams = new double[2];
                                                swipeParams[0] = container
                                                        .getWidth();
                                                swipeParams[1] = container
                                                        .getHeight();
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33bfc ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb232b0 ^ XorKeyProviderC
                                                                                        .key())),
                                                                swipeParams[0]);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33bb7 ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xaad33b82 ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xaad33b2a ^ XorKeyProviderA
                                                                                        .key())),
                                                                swipeParams[1]);
                                                
                                                // The context object comes from the listener's
                                                // gesture context listener when one is set;
                                                // otherwise null goes into the bundle under the
                                                // context key.
                                                Serializable extraParam = null;
                                                if (gestureListener
                                                        .getGestureContextListener() != null) {
                                                    extraParam = gestureListener
                                                            .getGestureContextListener().getSerializableGestureContext();
                                                }
                                                // Message.obtain takes a Message from Android's
                                                // pool. what is fixed at 1, obj carries the Lua
                                                // callback, and the bundle carries the widget, the
                                                // event table and the context under three keys.
                                                Message mMessage = Message
                                                        .obtain();
                                                mMessage.what = 1;
                                                mMessage.obj = mFunction;
                                                Bundle messageData = new Bundle(
                                                        1);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33bba ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb23281 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xaad33b2a ^ XorKeyProviderA
                                                                                        .key())),
                                                                luaWidget);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xb718d4a6 ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0xb718d4ad ^ XorKeyProviderD
                                                                                        .key())),
                                                                mLuaSwipeTable);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb2324b ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xb718d4cb ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0x3fb232b1 ^ XorKeyProviderC
                                                                                        .key())),
                                                                extraParam);
                                                mMessage.setData(messageData);
                                                // Handler.sendMessage only enqueues the message. The
                                                // callback runs when the Lua handler processes it,
                                                // so returning from this method does not mean the
                                                // callback has run.
                                                KonyMain.getLuaHandler()
                                                        .sendMessage(mMessage);
                                                // The report detail is built as a prefix, then the
                                                // category ID, then a separator, then the direction
                                                // label. For example, category 3 with direction 2
                                                // yields prefix + "3" + separator + the label chosen
                                                // for 2.
                                                luaWidget
                                                        .reportUIEvent(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb23240 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xaad33bfb ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xb718d4aa ^ XorKeyProviderD
                                                                                        .key())),
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33b64 ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xa08688c3 ^ XorKeyProviderB
                                                                                        .key()),
                                                                                (char) (0x3fb232b0 ^ XorKeyProviderC
                                                                                        .key()))
                                                                        + categoryID
                                                                        + StringDecoder
                                                                                .decode("",
                                                                                        (char) (0xaad33bd2 ^ XorKeyProviderA
                                                                                                .key()),
                                                                                        (char) (0xaad33b01 ^ XorKeyProviderA
                                                                                                .key()),
                                                                                        (char) (0xa086883a ^ XorKeyProviderB
                                                                                                .key()))
                                                                        + directionString);
                                            }
                                        }
                                    }
                                }
                            }
                            // Wakes the waiting caller after every controller in the category has
                            // been processed.
                            lock.notify();
                        }
                    }
                });
                // A caller off the UI thread blocks here until the task's notify; a caller on the
                // UI thread goes straight on to the flag check.
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException ie) {
            // After an interrupt the method still falls through to the flag check below.
            ie.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception on the calling thread is rethrown as a LuaError carrying the
            // exception's toString().
            throw new LuaError(200,
                    StringDecoder.decode("",
                            (char) (0x3fb232ed ^ XorKeyProviderC.key()),
                            (char) (0xaad33b2b ^ XorKeyProviderA.key())),
                    ex.toString());
        }
        // Raised on the calling thread when no swipe setup was found. That happens if the widget
        // is not a container, the category has no controllers, or no controller registered a
        // swipe.
        if (!onSwipeCompletedStarted[0]) {
            throw new LuaError(200,
                    StringDecoder.decode("",
                            (char) (0x3fb232ad ^ XorKeyProviderC.key()),
                            (char) (0xa0868839 ^ XorKeyProviderB.key())),
                    StringDecoder.decode("",
                            (char) (0x3fb23236 ^ XorKeyProviderC.key()),
                            (char) (0x3fb232b6 ^ XorKeyProviderC.key())));
        }
    }
	
	/**
	 * Helper to apply a tap gesture on a LuaContainer(Box) container widget
	 * @param widgetList A list of objects representing the hierarchy of categories under the Box in which the widget is found
	 * @param touchPoint TouchPoint of the gesture represented in the form of an array: eg : [2.0,2.0]
	 * @param categoryID ID of the gesture specific to the container.
	 * @param tapCount Specifies if the gesture to be simulated for the container is a single tap or a double tap
	 */
	
	public static void applyTapGesture(Object[] widgetList,
            final Double[] touchPoint, final int categoryID, final int tapCount) {
        // Resolved on the calling thread before the handoff. A non-container result leaves the
        // flag false, so the method throws after the wait.
        final LuaWidget luaWidget = KonyAutomationUtil
                .getLuaWidget(widgetList);
        // Set by the task when any controller has setup params for the chosen tap type, and read
        // by the calling thread after the wait.
        final Boolean[] onGestureCompletedCalled1 = new Boolean[1];
        onGestureCompletedCalled1[0] = false;
        try {
            // Same monitor handshake as the other gestures: the post happens under the lock, and
            // the task runs once wait() releases it.
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            LuaWidget object = luaWidget;
                            if (object instanceof LuaContainer) {
                                // The container view is fetched once per call, and its size is
                                // reused for every controller's event.
                                View container = luaWidget.getWidget();
                                final LuaContainer luaContainer = (LuaContainer) object;
                                @SuppressWarnings("unchecked")
                                SparseArray<KonyGestureController> array = luaContainer
                                        .getGestureControllerList()
                                        .get(categoryID);
                                // An absent category is not an error here; the flag check after
                                // the wait reports it instead.
                                if (array != null) {
                                    for (int i = 0; i < array.size(); i++) {
                                        KonyGestureController konyGestureController = array
                                                .get(i);
                                        final GestureListenerUtil gestureListener = konyGestureController.mGestureListener;
                                        // tapCount 1 selects single tap; any other value, such as
                                        // 0, 2 or 3, selects double tap. The choice is the same on
                                        // every iteration.
                                        final int gestureType = (tapCount == 1) ? GestureListenerUtil.KONY_GESTURE_TYPE_SINGLE_TAP
                                                : GestureListenerUtil.KONY_GESTURE_TYPE_DOUBLE_TAP;
                                        LuaTable luaTable = (LuaTable) gestureListener.gestureSetupParams
                                                .get(gestureType);
                                        // Controllers in the category without setup params for
                                        // this tap type are skipped silently.
                                        if (luaTable != null) {
                                            // Set before the callback check, so a setup table with
                                            // no callback still counts as found and no error is
                                            // raised.
                                            onGestureCompletedCalled1[0] = true;
                                            Function mFunction = (Function) gestureListener.gestureMap
                                                    .get(gestureType);
                                            if (mFunction != null) {
                                                // Despite its name, this table holds the tap event:
                                                // the gesture type as a double, the handler's setup
                                                // table, the touch point, and the container's width
                                                // and height.
                                                LuaTable mLuaSwipeTable = new LuaTable();
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33be2 ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb232b3 ^ XorKeyProviderC
                                                                                        .key())),
                                                                (double) gestureType);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33bae ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0xb718d426 ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0xb718d4ac ^ XorKeyProviderD
                                                                                        .key())),
                                                                luaTable);
                                                // touchPoint must have at least two entries; indexes
                                                // 0 and 1 become the two coordinates.
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33b2d ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb232ba ^ XorKeyProviderC
                                                                                        .key())),
                                                                touchPoint[0]);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb232f2 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xb718d428 ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0xa086883e ^ XorKeyProviderB
                                                                                        .key())),
                                                                touchPoint[1]);

                                                double[] swipeParams = new double[2];
                                                swipeParams[0] = container
                                                        .getWidth();
                                                swipeParams[1] = container
                                                        .getHeight();
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xb718d46b ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0xb718d4a9 ^ XorKeyProviderD
                                                                                        .key())),
                                                                swipeParams[0]);
                                                mLuaSwipeTable
                                                        .setTable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xb718d4ef ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0x3fb232b2 ^ XorKeyProviderC
                                                                                        .key())),
                                                                swipeParams[1]);
                                                // The context object is taken from the gesture
                                                // context listener when present, and is null
                                                // otherwise.
                                                Serializable extraParam = null;
                                                if (gestureListener
                                                        .getGestureContextListener() != null) {
                                                    extraParam = gestureListener.getGestureContextListener().getSerializableGestureContext();
                                                }
                                                Message mMessage = Message
                                                        .obtain();
                                                mMessage.what = 1;
                                                mMessage.obj = mFunction;
                                                Bundle messageData = new Bundle(
                                                        1);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0xaad33bb1 ^ XorKeyProviderA
                                                                                        .key()),
                                                                                (char) (0x3fb2324d ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0xaad33b2f ^ XorKeyProviderA
                                                                                        .key())),
                                                                luaWidget);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder
                                                                        .decode("",
                                                                                (char) (0x3fb232f2 ^ XorKeyProviderC
                                                                                        .key()),
                                                                                (char) (0x3fb232ba ^ XorKeyProviderC
                                                                                        .key())),
                                                                mLuaSwipeTable);
                                                messageData
                                                        .putSerializable(
                                                                StringDecoder.decode("",
                                                                                (char) (0xb718d44a ^ XorKeyProviderD
                                                                                        .key()),
                                                                                (char) (0xaad33b20 ^ XorKeyProviderA
                                                                                        .key())),
                                                                extraParam);
                                                mMessage.setData(messageData);
                                                // The message is enqueued before the UI event is
                                                // reported; the callback runs later, when the Lua
                                                // handler processes it.
                                                KonyMain.getLuaHandler().sendMessage(mMessage);
                                                // The report key and detail depend on the tap type.
                                                // Both details end with the category ID appended as
                                                // text.
                                                if (gestureType == GestureListenerUtil.KONY_GESTURE_TYPE_SINGLE_TAP) {
                                                    luaWidget.reportUIEvent(
                                                            StringDecoder.decode("",
                                                                            (char) (0xb718d4bd ^ XorKeyProviderD
                                                                                    .key()),
                                                                            (char) (0xb718d4ab ^ XorKeyProviderD
                                                                                    .key())),
                                                            StringDecoder.decode("",
                                                                            (char) (0x3fb232d3 ^ XorKeyProviderC
                                                                                    .key()),
                                                                            (char) (0xb718d4f4 ^ XorKeyProviderD
                                                                                    .key()),
                                                                            (char) (0xb718d4ac ^ XorKeyProviderD
                                                                                    .key()))
                                                                    + categoryID);
                                                } else if (gestureType == GestureListenerUtil.KONY_GESTURE_TYPE_DOUBLE_TAP) {
                                                        luaWidget.reportUIEvent(
                                                            StringDecoder.decode("",
                                                                            (char) (0xa086886d ^ XorKeyProviderB.key()),
                                                                            (char) (0xb718d4a8 ^ XorKeyProviderD
                                                                                    .key())),
                                                            StringDecoder.decode("",
                                                                            (char) (0xb718d4af ^ XorKeyProviderD
                                                                                    .key()),
                                                                            (char) (0xb718d4aa ^ XorKeyProviderD
                                                                                    .key()))
                                                                    + categoryID);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Wakes the caller once all controllers have been handled.
                            lock.notify();
                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException ie) {
            // An interrupt is printed and swallowed; the flag check below still runs.
            ie.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decode("",
                            (char) (0xb718d4fb ^ XorKeyProviderD.key()),
                            (char) (0xb718d4ac ^ XorKeyProviderD.key())),
                    ex.toString());
        }
        // Raised on the calling thread when no controller in the category had setup params for the
        // selected tap type, or when the widget was not a container.
        if (!onGestureCompletedCalled1[0]) {
            throw new LuaError(200,
                    StringDecoder.decode("",
                            (char) (0xaad33bfb ^ XorKeyProviderA.key()),
                            (char) (0xb718d4d8 ^ XorKeyProviderD.key()),
                            (char) (0xaad33b2c ^ XorKeyProviderA.key())),
                    StringDecoder.decode("",
                            (char) (0x3fb23282 ^ XorKeyProviderC.key()),
                            (char) (0xa08688e7 ^ XorKeyProviderB.key()),
                            (char) (0xaad33b28 ^ XorKeyProviderA.key())));
        }
    }
	
	 /** 
	 * Helper to apply a longPressGesture gesture on a LuaContainer(Box) container widget
	 * @param widgetList A list of objects representing the hierarchy of categories under the Box in which the widget is found
	 * @param touchPoint TouchPoint of the gesture represented in the form of an array: eg : [2.0,2.0]
	 * @param categoryID ID of the gesture specific to the container.
	 */
	
	 public static void longPress(Object[] widgetList, final Double[] touchPoint, final int categoryID){
        // Resolved on the calling thread before the handoff. A non-container result sends nothing
        // and raises no error.
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetList);
        try
        {
            synchronized(lock)
            {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(lock)
                        {
                            // The try/finally guarantees the notify below even when one of the
                            // LuaErrors for a missing category, setup table or callback is thrown.
                            try {
                            final LuaWidget object = luaWidget;
                            if(object instanceof LuaContainer){
                                // The container view is read once, and its size is reused for each
                                // controller's event.
                                View container = luaWidget.getWidget();
                                final LuaContainer luaContainer = (LuaContainer) object;
                                @SuppressWarnings("unchecked") SparseArray<KonyGestureController> array = luaContainer.getGestureControllerList().get(categoryID);
                                // A missing category is an immediate error here, as in the pan and
                                // pinch methods.
                                if(array==null)
                                {
                                    throw new LuaError(200,StringDecoder.decode("", (char) (0xa08688f3 ^ XorKeyProviderB.key()), (char) (0x3fb23234 ^ XorKeyProviderC.key()), (char) (0xaad33b2c ^ XorKeyProviderA.key())),StringDecoder.decode("", (char) (0xb718d4d6 ^ XorKeyProviderD.key()), (char) (0xb718d4ab ^ XorKeyProviderD.key())));
                                }
                                // Each controller is required to have both long-press setup params
                                // and a callback. The first one missing either throws, after
                                // earlier controllers have already been reported.
                                for (int i = 0; i < array.size(); i++) {
	                                final KonyGestureController konyGestureController = array.get(i);
	                                final GestureListenerUtil gestureListener = konyGestureController.mGestureListener;
	                                LuaTable luaTable = (LuaTable) gestureListener.gestureSetupParams.get(GestureListenerUtil.KONY_GESTURE_TYPE_LONG_PRESS);
	                                if (luaTable == null) {
	                                    throw new LuaError(200,StringDecoder.decode("", (char)(0xb718d40c ^ XorKeyProviderD.key()), (char)(0xb718d4a9 ^ XorKeyProviderD.key())), StringDecoder.decode("", (char)(0x3fb232df ^ XorKeyProviderC.key()), (char)(0xa086883b ^ XorKeyProviderB.key())));
	                                }
	                                final Function mFunction = (Function) gestureListener.gestureMap.get(GestureListenerUtil.KONY_GESTURE_TYPE_LONG_PRESS);
	                                if (mFunction==null)
	                                {
	                                    throw new LuaError(200,StringDecoder.decode("", (char) (0x3fb2323e ^ XorKeyProviderC.key()), (char) (0x3fb23255 ^ XorKeyProviderC.key()), (char) (0xaad33b29 ^ XorKeyProviderA.key())),StringDecoder.decode("", (char) (0x3fb2325a ^ XorKeyProviderC.key()), (char) (0xaad33b2c ^ XorKeyProviderA.key())));
	                                }
	                                // The event table holds a fixed gesture type value, the
	                                // handler's setup table, the touch point from touchPoint
	                                // indexes 0 and 1, and the container's width and height.
	                                LuaTable mLuaTable = new LuaTable();
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0xaad33be8 ^ XorKeyProviderA.key()), (char) (0xaad33b0a ^ XorKeyProviderA.key()), (char) (0xa086883d ^ XorKeyProviderB.key())), 3.0);
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0x3fb23281 ^ XorKeyProviderC.key()), (char) (0xaad33b81 ^ XorKeyProviderA.key()), (char) (0xaad33b2a ^ XorKeyProviderA.key())), luaTable);
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0x3fb2324d ^ XorKeyProviderC.key()), (char) (0xaad33b59 ^ XorKeyProviderA.key()), (char) (0xaad33b2a ^ XorKeyProviderA.key())),touchPoint[0]);
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0xb718d4a4 ^ XorKeyProviderD.key()), (char) (0xa086887f ^ XorKeyProviderB.key()), (char) (0xb718d4a9 ^ XorKeyProviderD.key())), touchPoint[1]);

	                                // The int view sizes widen to double; for example, 720 by 400
	                                // gives 720.0 and 400.0.
	                                double[] swipeParams = new double[2];
	                                swipeParams[0] = container.getWidth();
	                                swipeParams[1] = container.getHeight();
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0xaad33b03 ^ XorKeyProviderA.key()), (char) (0xaad33b2f ^ XorKeyProviderA.key())), swipeParams[0]);
	                                mLuaTable.setTable(StringDecoder.decode("", (char) (0xb718d46b ^ XorKeyProviderD.key()), (char) (0xb718d4ae ^ XorKeyProviderD.key())), swipeParams[1]);
	                                Message mMessage = Message.obtain();
	                                mMessage.what = 1;
	                                mMessage.obj = mFunction;
	                                Bundle messageData = new Bundle(1);
	                                messageData.putSerializable(StringDecoder.decode("", (char) (0xaad33b71 ^ XorKeyProviderA.key()), (char) (0xb718d4c1 ^ XorKeyProviderD.key()), (char) (0xaad33b2c ^ XorKeyProviderA.key())), luaWidget);
	                                messageData.putSerializable(StringDecoder.decode("", (char) (0xb718d4f8 ^ XorKeyProviderD.key()), (char) (0xb718d4af ^ XorKeyProviderD.key())), mLuaTable);
	                                // The context is always null here, unlike tap and swipe, which
	                                // consult the gesture context listener.
	                                messageData.putSerializable(StringDecoder.decode("", (char) (0xaad33bae ^ XorKeyProviderA.key()), (char) (0xa08688d3 ^ XorKeyProviderB.key()), (char) (0xa086883a ^ XorKeyProviderB.key())), null);
	                                mMessage.setData(messageData);
	                                // The UI event is reported before the message is posted, the
	                                // reverse of the order used by tap, swipe, pan and pinch.
	                                luaWidget.reportUIEvent(StringDecoder.decode("", (char)(0xb718d44c ^ XorKeyProviderD.key()), (char)(0xaad33b35 ^ XorKeyProviderA.key()), (char)(0xaad33b28 ^ XorKeyProviderA.key())), StringDecoder.decode("", (char)(0x3fb23215 ^ XorKeyProviderC.key()), (char)(0x3fb232b0 ^ XorKeyProviderC.key())) + categoryID);
	                                KonyMain.getLuaHandler().sendMessage(mMessage);
                                }
                            }
                            } finally {
                                // Wakes the waiting caller; because it is in finally, this also
                                // happens after a thrown LuaError.
                                lock.notify();
                            }
                        }
                    }
                });
                // Only a caller off the UI thread blocks, and it does so for a single wait() call.
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        }catch(InterruptedException ie){
            // An interrupt is printed and swallowed, so the method returns normally.
            ie.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception reaching the caller is rethrown as a LuaError carrying the
            // exception's toString().
            throw new LuaError(200, StringDecoder.decode("", (char)(0xa08688f6 ^ XorKeyProviderB.key()), (char)(0xb718d4a3 ^ XorKeyProviderD.key())),ex.toString());
        }
    }

	/**
	 * Helper to apply a Pinch gesture on a LuaContainer(Box) container widget
     * @param widgetList
     * @param pinchSetupTable
     * @param pinchEventsTable
     * @param pinchCompletedTable
     * @param categoryID
	 */
	public static void applyPinchGesture(Object[] widgetList, LuaTable pinchSetupTable, LuaTable pinchEventsTable, LuaTable pinchCompletedTable, final int categoryID){
        // Resolved on the calling thread. The three table parameters are not final, but the
        // anonymous task can still read them because they are never reassigned.
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetList);
        try
        {
            synchronized(lock)
            {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(lock)
                        {
                            // The finally block wakes the caller even when a LuaError is thrown
                            // for a missing category, setup table or callback.
                            try {
                            final LuaWidget object = luaWidget;
                            if(object instanceof LuaContainer)
                            {
                                final LuaContainer luaContainer = (LuaContainer) object;
                                // Pinch uses the container's scale gesture controller list, a
                                // separate map from the one used by pan, tap, swipe and long
                                // press, so a category ID is looked up independently here.
                                @SuppressWarnings("unchecked") SparseArray<KonyScaleGestureController> array = luaContainer.getScaleGestureControllerList().get(categoryID);
                                // A category with no scale controllers is an immediate error.
                                if(array==null)
                                {
                                    throw new LuaError(200,StringDecoder.decode("", (char) (0x3fb23207 ^ XorKeyProviderC.key()), (char) (0xa0868832 ^ XorKeyProviderB.key())),StringDecoder.decode("", (char) (0xa0868897 ^ XorKeyProviderB.key()), (char) (0xa0868838 ^ XorKeyProviderB.key())));
                                }
                                // Each scale controller in the category replays the full sequence.
                                // A missing setup table or callback on one controller throws after
                                // earlier controllers have been served.
                                for(int i = 0; i < array.size(); i++)
                                {
                                    KonyScaleGestureController scaleGestureController = array.get(i);
                                    final ScaleGestureListenerUtil scaleGestureListener = scaleGestureController.mScaleGestureListener;
                                    LuaTable luaTable = (LuaTable) scaleGestureListener.gestureSetupParams.get(ScaleGestureListenerUtil.KONY_GESTURE_TYPE_PINCH);
                                    if (luaTable == null)
                                    {
                                        throw new LuaError(200,StringDecoder.decode("", (char) (0xa0868807 ^ XorKeyProviderB.key()), (char) (0xb718d4a8 ^ XorKeyProviderD.key())), StringDecoder.decode("", (char) (0xa086885e ^ XorKeyProviderB.key()), (char) (0xaad33bb7 ^ XorKeyProviderA.key()), (char) (0xaad33b2f ^ XorKeyProviderA.key())));
                                    }
                                    // isContinuous comes from the handler's own setup table, not
                                    // from the caller's event tables. The value is cast to
                                    // Boolean, and null means the key gave no Java value.
                                    Boolean isContinuous = (Boolean) luaTable.getTable(StringDecoder.decode("", (char) (0xb718d4cd ^ XorKeyProviderD.key()), (char) (0xaad33b20 ^ XorKeyProviderA.key())));
                                    final Function mFunction = (Function) scaleGestureListener.gestureMap.get(ScaleGestureListenerUtil.KONY_GESTURE_TYPE_PINCH);
                                    if (mFunction == null)
                                    {
                                        throw new LuaError(200,StringDecoder.decode("", (char) (0xa08688a5 ^ XorKeyProviderB.key()), (char) (0x3fb232b7 ^ XorKeyProviderC.key())),StringDecoder.decode("", (char) (0xaad33b95 ^ XorKeyProviderA.key()), (char) (0xb718d4a3 ^ XorKeyProviderD.key())));
                                    }
                                    // A two-element centre buffer is shared by every phase for
                                    // this controller. loadPinchParams zeroes it before each use,
                                    // so values never leak between phases.
                                    Double[] pinchParams = new Double[2];
                                    if (pinchSetupTable != null) 
                                    {
                                        loadPinchParams(luaWidget, mFunction, luaTable, categoryID, pinchSetupTable, pinchParams, 1);
                                    }
                                    if (pinchEventsTable != null) 
                                    {
                                        // When isContinuous is null or false, only the first
                                        // events entry is sent. For example, four entries give one
                                        // state-2 message when the gesture is not continuous, and
                                        // four when it is.
                                        for (int j = 0; j < pinchEventsTable.list.size(); j++) 
                                        {
                                            LuaTable element = (LuaTable) pinchEventsTable.list.get(j);
                                            loadPinchParams(luaWidget, mFunction, luaTable, categoryID, element, pinchParams, 2);
                                            if (isContinuous == null || !isContinuous)
                                            {
                                                break;
                                            }
                                        }
                                    }

                                    // The completed phase is sent with state 3 whether or not any
                                    // events were sent.
                                    if (pinchCompletedTable != null)
                                    {
                                        loadPinchParams(luaWidget, mFunction, luaTable, categoryID, pinchCompletedTable, pinchParams, 3);
                                    }
                                }
                            }
                            } finally {
                                // Releases the waiting caller; because it is in finally, this also
                                // runs after a thrown LuaError.
                                lock.notify();
                            }
                        }
                    }
                });
                // Callers off the UI thread block until the task's notify; callers on the UI
                // thread do not wait.
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        }catch(InterruptedException ie){
            // An interrupt is printed and swallowed, so the method returns without confirming that
            // the task finished.
            ie.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception on the calling thread is rethrown as a LuaError with the
            // exception's toString().
            throw new LuaError(200, StringDecoder.decode("", (char)(0xaad33b5f ^ XorKeyProviderA.key()), (char)(0x3fb23237 ^ XorKeyProviderC.key()), (char)(0xa0868838 ^ XorKeyProviderB.key())),ex.toString());
        }
	}
	
	/**
	 * Helper method to load pinch parameters
     * @param luaWidget
     * @param mFunction
     * @param luaTable
     * @param gestureId
     * @param targetTable
     * @param pinchParams
     * @param state
	 */
	private static void loadPinchParams(LuaWidget luaWidget, Function mFunction, LuaTable luaTable, int gestureId, LuaTable targetTable, Double[] pinchParams, int state)
	{
	    // The centre is zeroed first, so a phase table without a centre key sends (0.0, 0.0)
	    // rather than the previous phase's centre.
	    pinchParams[0] = 0.0;
	    pinchParams[1] = 0.0;
	    Object tmp = targetTable.getTable(StringDecoder.decode("", (char)(0xb718d44d ^ XorKeyProviderD.key()), (char)(0xb718d4f8 ^ XorKeyProviderD.key()), (char)(0x3fb232b6 ^ XorKeyProviderC.key())));
	    // LuaNil.nil is the VM's marker for an absent key and is compared by identity; an absent
	    // key leaves the centre at zero.
	    LuaTable pinchCenterTable = tmp != LuaNil.nil ? (LuaTable) tmp : null;
	    if (pinchCenterTable != null)
	    {
	        // The first two list entries become x and y. Each must be a Double, and the list needs
	        // at least two entries.
	        pinchParams[0] = (Double) pinchCenterTable.list.get(0);
	        pinchParams[1] = (Double) pinchCenterTable.list.get(1);
	    }

	    // With the initial field values the guard matches, (1 + 49) * 49 % 2 = 0 equals 0, so the
	    // branch is skipped. If taken, it sets checkSeed to 65 and checkExpected to
	    // nextCheckValue(), which is 37.
	    int seed = checkSeed;
	    if ((checkIncrement + seed) * seed % checkModulus != checkExpected)
	    {
	        checkSeed = 65;
	        checkExpected = nextCheckValue();
	    }
	    
	    Object tmpScale = targetTable.getTable(StringDecoder.decode("", (char)(0x3fb232b9 ^ XorKeyProviderC.key()), (char)(0xb718d4fe ^ XorKeyProviderD.key()), (char)(0xaad33b2b ^ XorKeyProviderA.key())));
	    // A missing scale defaults to 0.0, so a phase table without a scale key tells the callback
	    // the scale is zero.
	    Double pinchScale = (tmpScale != LuaNil.nil ? (Double) tmpScale : new Double(0.0));
	    
	    // The scale is narrowed to float here and widened back to double in sendPinchEvent. For
	    // example, 1.1 arrives as 1.100000023841858.
	    sendPinchEvent(luaWidget, mFunction, luaTable, pinchParams, pinchScale.floatValue(), state, gestureId);
	}
	   
	/**
	 * Helper method to kick the pinch event 
     * @param luaWidget
     * @param mFunction
     * @param target
     * @param pinchParams
     * @param pinchScale
     * @param state
     * @param gestureId
	 */
    private static void sendPinchEvent(LuaWidget luaWidget, Function mFunction, Object target, Double[] pinchParams, float pinchScale, int state, int gestureId)
	{
        // The pinch event table holds the pinch gesture type, the handler's setup table, the
        // centre x and y, the widget's live width and height, the state as a double and the scale.
        LuaTable mLuaTable = new LuaTable();
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xa086881b ^ XorKeyProviderB.key()), (char)(0xaad33b2e ^ XorKeyProviderA.key())), ScaleGestureListenerUtil.KONY_GESTURE_TYPE_PINCH);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb23246 ^ XorKeyProviderC.key()), (char)(0xb718d428 ^ XorKeyProviderD.key()), (char)(0x3fb232b3 ^ XorKeyProviderC.key())), target);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb2320e ^ XorKeyProviderC.key()), (char)(0xaad33b2a ^ XorKeyProviderA.key())), pinchParams[0]);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb23255 ^ XorKeyProviderC.key()), (char)(0x3fb232b6 ^ XorKeyProviderC.key())), pinchParams[1]);
        // The widget size is read anew for every event, so a layout change between phases shows up
        // in later events.
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xa086880f ^ XorKeyProviderB.key()), (char)(0x3fb232b7 ^ XorKeyProviderC.key())),(double)luaWidget.getWidget().getWidth());
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xb718d400 ^ XorKeyProviderD.key()), (char)(0xa0868832 ^ XorKeyProviderB.key())),(double)luaWidget.getWidget().getHeight());
        // The state is stored as a double, so phases 1, 2 and 3 arrive as 1.0, 2.0 and 3.0.
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xaad33b14 ^ XorKeyProviderA.key()), (char)(0xaad33b2a ^ XorKeyProviderA.key())), (double)state);
        // The scale key is computed before the guard, and the scale is stored after it. The guard
        // uses checkModulusValue(), which returns 2, so with the initial values 50 * 49 % 2 = 0
        // matches checkExpected and the branch is skipped.
        String scaleKey = StringDecoder.decode("", (char)(0xa0868826 ^ XorKeyProviderB.key()), (char)(0x3fb23235 ^ XorKeyProviderC.key()), (char)(0xb718d4ae ^ XorKeyProviderD.key()));
        int seed = checkSeed;
        if ((checkIncrement + seed) * seed % checkModulusValue() != checkExpected)
        {
            checkSeed = 5;
            checkExpected = nextCheckValue();
        }
        mLuaTable.setTable(scaleKey, (double) pinchScale);
        Message mMessage = Message.obtain();
        mMessage.what = 1;
        // obj carries the callback for the Lua handler; what is fixed at 1, as in every message
        // this class posts.
        mMessage.obj = mFunction;
        Bundle messageData = new Bundle(1);
        messageData.putSerializable(StringDecoder.decode("", (char)(0xb718d43f ^ XorKeyProviderD.key()), (char)(0xb718d4ac ^ XorKeyProviderD.key())), luaWidget);
        messageData.putSerializable(StringDecoder.decode("", (char)(0xaad33b7c ^ XorKeyProviderA.key()), (char)(0x3fb232b2 ^ XorKeyProviderC.key())), mLuaTable);
        // Pinch always posts a null context.
        messageData.putSerializable(StringDecoder.decode("", (char)(0x3fb232cc ^ XorKeyProviderC.key()), (char)(0xb718d4a2 ^ XorKeyProviderD.key())), null);
        mMessage.setData(messageData);
        // Enqueued asynchronously; the callback runs when the Lua handler processes the message.
        KonyMain.getLuaHandler().sendMessage(mMessage);
        // Each state maps to its own report key and detail prefix, with the gesture ID appended. A
        // state outside 1 to 3 still posts the message but reports nothing.
        if (state == 1)
        {
            luaWidget.reportUIEvent(StringDecoder.decode("", (char)(0xaad33be0 ^ XorKeyProviderA.key()), (char)(0x3fb23261 ^ XorKeyProviderC.key()), (char)(0xb718d4aa ^ XorKeyProviderD.key())),StringDecoder.decode("", (char)(0xa0868824 ^ XorKeyProviderB.key()), (char)(0xaad33b21 ^ XorKeyProviderA.key())) + gestureId);
        }
        else if ( state == 2)
        {
            luaWidget.reportUIEvent(StringDecoder.decode("", (char)(0xaad33ba6 ^ XorKeyProviderA.key()), (char)(0xb718d44b ^ XorKeyProviderD.key()), (char)(0xb718d4ac ^ XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xb718d4da ^ XorKeyProviderD.key()), (char)(0xaad33bdf ^ XorKeyProviderA.key()), (char)(0xa0868838 ^ XorKeyProviderB.key())) + gestureId);
        }
        else if ( state == 3)
        {
            luaWidget.reportUIEvent(StringDecoder.decode("", (char)(0xaad33b89 ^ XorKeyProviderA.key()), (char)(0xa086884c ^ XorKeyProviderB.key()), (char)(0xaad33b2b ^ XorKeyProviderA.key())), StringDecoder.decode("", (char)(0x3fb232c2 ^ XorKeyProviderC.key()), (char)(0x3fb2325d ^ XorKeyProviderC.key()), (char)(0xa086883f ^ XorKeyProviderB.key())) + gestureId);
        }
	}

    /**
     * Helper method to load pan parameters
     * @param luaWidget
     * @param mFunction
     * @param target
     * @param gestureId
     * @param targetTable
     * @param origin
     * @param velocity
     * @param translation
     * @param state
     */
    private static void loadPanParams(LuaWidget luaWidget, Function mFunction, LuaTable target, int gestureId,
            LuaTable targetTable, Double[] origin, Double[] velocity, Double[] translation, int state) {
        // All six components are zeroed first. For example, if setup gave origin {10, 20} and the
        // next event omits origin, that event sends origin (0.0, 0.0), not (10, 20).
        origin[0] = 0.0;
        origin[1] = 0.0;
        velocity[0] = 0.0;
        velocity[1] = 0.0;
        translation[0] = 0.0;
        translation[1] = 0.0;

        // With the initial values, (1 + 49) * 49 % 2 = 0 matches checkExpected, so the branch is
        // skipped. When taken, it assigns 52 to checkExpected directly instead of calling
        // nextCheckValue().
        int seed = checkSeed;
        if ((checkIncrement + seed) * seed % checkModulus != checkExpected) {
            checkSeed = 92;
            checkExpected = 52;
        }

        // The absent-key marker is fetched once and compared by identity against each lookup
        // below.
        LuaNil mLuaNil = LuaNil.nil;
        Object tmp = targetTable.getTable(StringDecoder.decode("",
                (char) (0x3fb232c3 ^ XorKeyProviderC.key()), (char) (0xaad33b2d ^ XorKeyProviderA.key())));
        LuaTable originTable = tmp != mLuaNil ? (LuaTable) tmp : null;
        if (originTable != null) {
            // Each present table must list at least two Double entries; the first becomes the x
            // component and the second the y component.
            origin[0] = (Double) originTable.list.get(0);
            origin[1] = (Double) originTable.list.get(1);
        }
        tmp = targetTable.getTable(StringDecoder.decode("",
                (char) (0xa08688ac ^ XorKeyProviderB.key()), (char) (0xa0868839 ^ XorKeyProviderB.key())));
        LuaTable velocityTable = tmp != mLuaNil ? (LuaTable) tmp : null;
        if (velocityTable != null) {
            velocity[0] = (Double) velocityTable.list.get(0);
            velocity[1] = (Double) velocityTable.list.get(1);
        }

        tmp = targetTable.getTable(StringDecoder.decode("",
                (char) (0xaad33b00 ^ XorKeyProviderA.key()), (char) (0xb718d434 ^ XorKeyProviderD.key()), (char) (0xb718d4a8 ^ XorKeyProviderD.key())));
        LuaTable translationTable = tmp != mLuaNil ? (LuaTable) tmp : null;
        if (translationTable != null) {
            translation[0] = (Double) translationTable.list.get(0);
            translation[1] = (Double) translationTable.list.get(1);
        }
        // The pan setup table travels as the event target. Note that sendPanEvent takes
        // translation before velocity, and the arguments follow that order.
        sendPanEvent(luaWidget, mFunction, target, origin, translation, velocity, state, gestureId);
    }
	   
	/**
	 * Helper method to kick the pan event 
     * @param luaWidget
     * @param mFunction
     * @param target
     * @param origin
     * @param translation
     * @param velocity
     * @param state
     * @param gestureId
	 */
    private static void sendPanEvent(LuaWidget luaWidget, Function mFunction, Object target, Double[] origin, Double[] translation, Double[] velocity, int state, int gestureId)
	{
	    // The pan event table holds the state, the pan gesture type, the handler's setup table,
	    // the origin, the velocity, the widget's width and height, and the translation.
	    LuaTable mLuaTable = new LuaTable();
	    // The state is stored without conversion, so it arrives as the int 1, 2 or 3 given by the
	    // caller.
	    mLuaTable.setTable(StringDecoder.decode("", (char)(0xb718d43e ^ XorKeyProviderD.key()), (char)(0x3fb23284 ^ XorKeyProviderC.key()), (char)(0xaad33b2f ^ XorKeyProviderA.key())), state);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xaad33b6d ^ XorKeyProviderA.key()), (char)(0x3fb232b0 ^ XorKeyProviderC.key())), GestureListenerUtil.KONY_GESTURE_TYPE_PAN);
        if(target != null || target != LuaNil.nil)
        {
        	mLuaTable.setTable(StringDecoder.decode("", (char)(0xb718d44f ^ XorKeyProviderD.key()), (char)(0xa0868839 ^ XorKeyProviderB.key())), target);
        }
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb232aa ^ XorKeyProviderC.key()), (char)(0xa0868848 ^ XorKeyProviderB.key()), (char)(0xb718d4ae ^ XorKeyProviderD.key())), origin[0]);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb2320c ^ XorKeyProviderC.key()), (char)(0xa086883b ^ XorKeyProviderB.key())), origin[1]);
        // Velocity is narrowed to float and widened back to double. For example, 0.1 arrives as
        // 0.10000000149011612.
        float velocityX = (float) velocity[0].doubleValue();
        float velocityY = (float) velocity[1].doubleValue();
        
        mLuaTable.setTable(StringDecoder.decode("", (char)(0x3fb2322d ^ XorKeyProviderC.key()), (char)(0xaad33bb4 ^ XorKeyProviderA.key()), (char)(0xa086883b ^ XorKeyProviderB.key())), (double)velocityX);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xb718d401 ^ XorKeyProviderD.key()), (char)(0xaad33b56 ^ XorKeyProviderA.key()), (char)(0xaad33b29 ^ XorKeyProviderA.key())), (double)velocityY);
        // The widget's size is read live for every pan event and widened from int to double.
        View element = luaWidget.getWidget();
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xb718d4d3 ^ XorKeyProviderD.key()), (char)(0xaad33b21 ^ XorKeyProviderA.key())),(double)element.getWidth());
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xa0868889 ^ XorKeyProviderB.key()), (char)(0xa08688e4 ^ XorKeyProviderB.key()), (char)(0xb718d4af ^ XorKeyProviderD.key())),(double)element.getHeight());
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xa086885b ^ XorKeyProviderB.key()), (char)(0xb718d4a3 ^ XorKeyProviderD.key())), translation[0]);
        mLuaTable.setTable(StringDecoder.decode("", (char)(0xa0868813 ^ XorKeyProviderB.key()), (char)(0xb718d497 ^ XorKeyProviderD.key()), (char)(0xaad33b2d ^ XorKeyProviderA.key())), translation[1]);
        Message mMessage = Message.obtain();
        mMessage.what = 1;
        mMessage.obj = mFunction;
        // This guard compares against 0 directly rather than checkExpected. With the initial
        // values, 49 * 50 % 2 = 0, so the branch is skipped.
        int seed = checkSeed;
        if (seed * (checkIncrement + seed) % checkModulus != 0)
        {
            checkSeed = 54;
            checkExpected = nextCheckValue();
        }
        Bundle messageData = new Bundle(1);
        messageData.putSerializable(StringDecoder.decode("", (char)(0xaad33b94 ^ XorKeyProviderA.key()), (char)(0x3fb23207 ^ XorKeyProviderC.key()), (char)(0xb718d4a9 ^ XorKeyProviderD.key())), luaWidget);
        messageData.putSerializable(StringDecoder.decode("", (char)(0xb718d4ff ^ XorKeyProviderD.key()), (char)(0x3fb232ba ^ XorKeyProviderC.key())), mLuaTable);
        // Pan always posts a null context, like pinch and long press.
        messageData.putSerializable(StringDecoder.decode("", (char)(0xb718d43a ^ XorKeyProviderD.key()), (char)(0xa086882c ^ XorKeyProviderB.key()), (char)(0xa086883d ^ XorKeyProviderB.key())), null);
        mMessage.setData(messageData);
        KonyMain.getLuaHandler().sendMessage(mMessage);
        // Unlike pinch, pan reports one UI event for every state, with the gesture ID appended to
        // the detail.
        luaWidget.reportUIEvent(StringDecoder.decode("", (char)(0x3fb23240 ^ XorKeyProviderC.key()), (char)(0xb718d4ac ^ XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xb718d41d ^ XorKeyProviderD.key()), (char)(0x3fb232b2 ^ XorKeyProviderC.key())) + gestureId);
	}

    /**
     * Returns a constant 2. sendPinchEvent's guard uses it where the other guards read the
     * checkModulus field, whose initial value is also 2.
     */
    public static int checkModulusValue() {
        return 2;
    }

    /**
     * Returns a constant 37, which the guards in loadPinchParams, sendPinchEvent and sendPanEvent
     * assign to checkExpected when their branch is taken.
     */
    public static int nextCheckValue() {
        return 37;
    }

}
