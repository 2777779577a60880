/*
 * Replays touch gestures on a widget by invoking the Lua closures its gesture controllers
 * registered, rather than producing real touch input. Each public simulate method resolves the
 * widget path through WidgetPathResolver, posts a Runnable to the main thread and waits on the
 * shared lock until that Runnable calls notify(). On the main thread the controllers for the
 * requested finger count are searched for setup params and a closure of the gesture type, an info
 * table with position and widget size is built, and a Message holding the closure plus a Bundle of
 * widget, info table and context goes to KonyMain's Lua handler while the event is reported
 * through reportUIEvent. Pan and pinch go through parsePanInfo or parsePinchInfo and then
 * sendPanEvent or sendPinchEvent to emit a start event, intermediate events and an end event.
 * Missing registrations found on the main thread surface on the calling thread as a LuaError.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.KonyScaleGestureController;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Vector;

/**
 * Simulates gestures on widgets by posting the registered gesture callbacks.
 */
public class GestureSimulator {

    /** Lock used to wait until the UI thread has posted the events. */
    private static final Object lock = new Object();

    /**
     * Simulate long press.
     * 
     * @param widgetPath
     *            the widget path
     * @param startPoint
     *            the start point
     * @param noOfFingers
     *            the number of fingers
     */
    public static void simulateLongPress(final Object[] widgetPath,
            final Double[] startPoint, final int noOfFingers) {
        // The widget is resolved on the calling thread, before any work is handed to the UI
        // thread; a path that resolves to something other than an LuaContainer posts nothing and returns
        // without error.
        final LuaWidget luaWidget = WidgetPathResolver.findWidget(widgetPath);
        // A one-element array lets the anonymous Runnable store a failure that the calling thread
        // reads after wait() returns; a captured local variable could not be reassigned from
        // inside the Runnable.
        final RuntimeException[] failure = { null };
        try {
            // The caller holds lock while posting, and the Runnable must take the same lock before
            // doing anything, so its body cannot start until the caller is inside wait(), which
            // releases the monitor; this ordering keeps notify() from firing before the caller
            // waits.
            synchronized (lock) {
                KonyMain.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                            // A widget that is not a LuaContainer skips straight to notify(), so
                            // long press then returns with no event and no error.
                            if (luaWidget instanceof LuaContainer) {
                                // LONG_PRESS is the key used for both the setup-params map and the
                                // closures map of each listener.
                                int gestureType = GestureListener.LONG_PRESS;

                                final View view = luaWidget.getWidget();
                                // Controllers are grouped by finger count; get(noOfFingers) yields
                                // those registered for that many fingers, or null when there are
                                // none.
                                final SparseArray<KonyGestureController> gestureControllers = (SparseArray) ((LuaContainer) luaWidget)
                                        .getGestureControllerList().get(
                                                noOfFingers);

                                // For long press, having no controllers for the finger count is an
                                // error, whereas a widget that is not a LuaContainer is not.
                                if (gestureControllers == null) {
                                    throw new LuaError(
                                            200,
                                            "jasmineException",
                                            "No gesture found matching the input gesture parameters");
                                }
                                LuaTable gestureSetupParams = null;
                                Function closure = null;
                                // Every controller for this finger count must have both setup
                                // params and a closure for long press; the first one lacking
                                // either throws, after the events of earlier controllers in the
                                // loop have already been sent.
                                for (int index = 0; index < gestureControllers.size(); index++) {
                                    final GestureListener gestureListener = ((GestureController) gestureControllers
                                            .get(index)).listener;
                                    gestureSetupParams = (LuaTable) gestureListener.gestureParams
                                            .get(Integer.valueOf(gestureType));
                                    closure = (Function) gestureListener.closures
                                            .get(Integer.valueOf(gestureType));
                                    if (gestureSetupParams == null) {
                                        throw new LuaError(
                                                200,
                                                "jasmineException",
                                                "No gesture found matching the input gesture parameters");
                                    }
                                    if (closure == null) {
                                        throw new LuaError(
                                                200,
                                                "Jasmine Exception",
                                                "No gesture found matching the input gesture parameters");
                                    }

                                    // The info table handed to the closure holds gestureType as
                                    // the literal 3.0, the setup params, the start point and the
                                    // view's current width and height in pixels.
                                    LuaTable gesturesInfoTable = new LuaTable();
                                    gesturesInfoTable
                                            .setTable(
                                                    "gestureType",
                                                    3.0);

                                    gesturesInfoTable.setTable(
                                            "gesturesetUpParams",
                                            gestureSetupParams);

                                    // startPoint[0] and startPoint[1] are stored as given for
                                    // gestureX and gestureY; an array shorter than two throws
                                    // inside the Runnable and is rethrown to the caller.
                                    gesturesInfoTable.setTable("gestureX",
                                            startPoint[0]);
                                    gesturesInfoTable.setTable("gestureY",
                                            startPoint[1]);

                                    gesturesInfoTable
                                            .setTable(
                                                    "widgetWidth",
                                                    Double.valueOf(view
                                                            .getWidth()));
                                    gesturesInfoTable
                                            .setTable(
                                                    "widgetHeight",
                                                    Double.valueOf(view
                                                            .getHeight()));
                                    // Long press passes no context, unlike swipe and tap, which
                                    // take it from the listener's container when there is one.
                                    final Serializable context = null;
                                    // Message.obtain takes a message from Android's shared pool.
                                    // Setting what = 1, the closure in obj and key0, key1 and key2
                                    // in the Bundle gives the message shape used by every
                                    // simulated gesture in this class.
                                    final Message msg = Message.obtain();
                                    msg.what = 1;
                                    // This is the same closure that was checked for null above,
                                    // looked up again from the closures map.
                                    msg.obj = gestureListener.closures
                                            .get(Integer.valueOf(gestureType));
                                    Bundle data = new Bundle(1);
                                    data.putSerializable(
                                            "key0",
                                            luaWidget);
                                    data.putSerializable(
                                            "key1",
                                            gesturesInfoTable);
                                    data.putSerializable(
                                            "key2",
                                            context);
                                    msg.setData(data);
                                    // Reported as LONGPRESS_ plus the finger count, for example
                                    // LONGPRESS_1 for one finger; for long press the report comes
                                    // before the message is sent.
                                    luaWidget
                                            .reportUIEvent(
                                                    "Gesture",
                                                    "LONGPRESS_"
                                                            + noOfFingers);
                                    // The closure is not called directly here; the message
                                    // carrying it goes to the Lua handler.
                                    KonyMain.getLuaHandler().sendMessage(msg);
                                }
                            }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }
                            // Reached on every path; a failure in the runnable is kept and
                            // rethrown on the calling thread after wait() returns.
                            lock.notify();
                        }
                    }
                });
                // Releases lock so the Runnable can enter its synchronized block, and takes it
                // back once notify() has run and the Runnable has left that block.
                lock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt is only printed, and execution then falls through to the failure check
            // below.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception thrown while posting or waiting is rethrown as a LuaError with
            // code 200 and the exception's text.
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // Rethrowing on the caller's thread makes a missing registration fail the automation call
        // itself instead of the main-thread Runnable.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Simulate swipe.
     * 
     * @param widgetPath
     *            the widget path
     * @param startPoint
     *            the start point
     * @param noOfFingers
     *            the number of fingers
     * @param direction
     *            the direction (1 left, 2 right, 3 top, 4 bottom)
     */
    public static void simulateSwipe(final Object[] widgetPath,
            final Double[] startPoint, final int noOfFingers, final int direction) {
        // As in simulateLongPress, the widget is resolved before posting; here, however, a widget
        // that is not a container leaves isFingerRegistered false, so the method ends with a
        // LuaError.
        final LuaWidget luaWidget = WidgetPathResolver.findWidget(widgetPath);
        // Set on the main thread when any controller for the finger count has swipe setup params,
        // even if that controller has no closure; the caller reads it after wait() returns.
        final Boolean[] isFingerRegistered = { false };
        try {
            synchronized (lock) {
                KonyMain.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget instanceof LuaContainer) {
                                int gestureType = GestureListener.SWIPE;
                                final SparseArray<KonyGestureController> gestureControllers = (SparseArray) ((LuaContainer) luaWidget)
                                        .getGestureControllerList().get(
                                                noOfFingers);

                                // Unlike long press, missing controllers or params are skipped
                                // rather than thrown, and the caller's flag check turns the case
                                // where nothing matched into the error.
                                if (gestureControllers != null) {
                                    for (int index = 0; index < gestureControllers
                                            .size(); index++) {
                                        final GestureListener gestureListener = ((GestureController) gestureControllers
                                                .get(index)).listener;

                                        // Only the swipe entry of the listener's params is looked
                                        // at; entries for other gesture types on the same
                                        // controller play no part here.
                                        LuaTable gestureSetupParams = (LuaTable) gestureListener.gestureParams.get(Integer.valueOf(gestureType));

                                        if (gestureSetupParams != null) {

                                            isFingerRegistered[0] = true;
                                            Function closure = (Function) gestureListener.closures.get(Integer.valueOf(gestureType));
                                            // A controller that has setup params but no closure
                                            // counts as registered yet sends nothing, so the call
                                            // can succeed without posting any event.
                                            if (closure != null) {
                                                String szDrectionEventName = "";
                                                int flingDirection = direction;

                                                // Direction codes 1 to 4 name LEFT, RIGHT, TOP and
                                                // BOTTOM for the reported event. Any other value
                                                // keeps the empty name, and the raw code is still
                                                // sent unchanged as swipeDirection.
                                                if (flingDirection == 1)
                                                    szDrectionEventName = "LEFT";
                                                else if (flingDirection == 2)
                                                    szDrectionEventName = "RIGHT";
                                                else if (flingDirection == 3)
                                                    szDrectionEventName = "TOP";
                                                else if (flingDirection == 4)
                                                    szDrectionEventName = "BOTTOM";

                                                // gestureType is the literal 2.0 here, while the
                                                // caller's raw direction code goes in
                                                // swipeDirection.
                                                LuaTable gesturesInfoTable = new LuaTable();
                                                gesturesInfoTable
                                                        .setTable(
                                                                "gestureType",
                                                                2.0);

                                                gesturesInfoTable.setTable(
                                                        "gesturesetUpParams",
                                                        gestureSetupParams);

                                                gesturesInfoTable.setTable(
                                                        "swipeDirection",
                                                        Double.valueOf(direction));

                                                gesturesInfoTable.setTable(
                                                        "gestureX",
                                                        startPoint[0]);
                                                gesturesInfoTable.setTable(
                                                        "gestureY",
                                                        startPoint[1]);
                                                final View v = luaWidget
                                                        .getWidget();

                                                gesturesInfoTable
                                                        .setTable(
                                                                "widgetWidth",
                                                                Double.valueOf(v
                                                                        .getWidth()));
                                                gesturesInfoTable
                                                        .setTable(
                                                                "widgetHeight",
                                                                Double.valueOf(v
                                                                        .getHeight()));

                                                // The context is the container's context table when
                                                // the listener has a container, which the cast
                                                // requires to be a FlexContainer2; without a
                                                // container it stays null.
                                                Serializable context = null;
                                                if (gestureListener.getContainer() != null)
                                                    context = ((FlexContainer2) gestureListener
                                                            .getContainer())
                                                            .getContextTable();

                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                msg.obj = closure;

                                                Bundle data = new Bundle(1);

                                                data.putSerializable(
                                                        "key0",
                                                        luaWidget);
                                                data.putSerializable(
                                                        "key1",
                                                        gesturesInfoTable);
                                                data.putSerializable(
                                                        "key2",
                                                        context);

                                                msg.setData(data);

                                                KonyMain.getLuaHandler().sendMessage(msg);
                                                // Reported after the message is sent; for example,
                                                // two fingers with direction 3 give SWIPE_2_TOP, and
                                                // two fingers with direction 7 give SWIPE_2_.
                                                luaWidget
                                                        .reportUIEvent(
                                                                "Gesture",
                                                                "SWIPE_"
                                                                        + noOfFingers
                                                                        + "_"
                                                                        + szDrectionEventName);
                                            }
                                        }
                                    }
                                }
                            }
                            // Wakes the waiting caller once every controller for the finger count
                            // has been visited.
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // Here the flag, not an exception from the Runnable, decides the error. It stays false
        // when the widget is not a LuaContainer, when no controllers exist for the finger count,
        // or when none of them has swipe setup params.
        if (!isFingerRegistered[0])
            throw new LuaError(
                    200,
                    "jasmineException",
                    "No gesture found matching the input gesture parameters");
    }

    /**
     * Simulate tap or double tap.
     * 
     * @param widgetPath
     *            the widget path
     * @param point
     *            the point
     * @param noOfFingers
     *            the number of fingers
     * @param count
     *            the number of taps
     */
    public static void simulateTap(final Object[] widgetPath, final Double[] point,
            final int noOfFingers, final int count) {
        final LuaWidget luaWidget = WidgetPathResolver.findWidget(widgetPath);

        // This flag plays the same role as in simulateSwipe, but it is set by setup params for the
        // chosen tap type.
        final Boolean[] isFingerRegistered = { false };

        try {
            synchronized (lock) {

                KonyMain.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget instanceof LuaContainer) {
                                int gestureType = GestureListener.TAP;
                                Function closure;

                                GestureListener gestureListener;
                                // The view is read once before the loop, so every info table built
                                // in this call carries its size at that moment.
                                final View view = luaWidget.getWidget();

                                final SparseArray<KonyGestureController> gestureControllers = (SparseArray) ((LuaContainer) luaWidget)
                                        .getGestureControllerList().get(
                                                noOfFingers);

                                if (gestureControllers != null) {
                                    LuaTable gestureSetupParams = null;

                                    for (int index = 0; index < gestureControllers
                                            .size(); index++) {
                                        gestureListener = ((GestureController) gestureControllers
                                                .get(index)).listener;
                                        // A count of 1 selects single tap, and any other count,
                                        // including 0 or 3, selects double tap; the choice is the
                                        // same for every controller in the loop.
                                        if (count == 1) {
                                            gestureType = GestureListener.TAP;
                                        } else {
                                            gestureType = GestureListener.DOUBLE_TAP;
                                        }
                                        gestureSetupParams = (LuaTable) gestureListener.gestureParams
                                                .get(Integer.valueOf(gestureType));
                                        // A controller counts as registered as soon as params
                                        // exist for the chosen tap type. For count 2, a controller
                                        // with only single-tap params therefore does not count,
                                        // and the call ends in the error below.
                                        if (gestureSetupParams != null) {
                                            isFingerRegistered[0] = true;

                                            closure = (Function) gestureListener.closures
                                                    .get(Integer
                                                            .valueOf(gestureType));
                                            if (closure != null) {
                                                LuaTable gesturesInfoTable = new LuaTable();

                                                // Unlike swipe and long press, gestureType carries
                                                // the constant of the chosen tap type converted to
                                                // Double, not a literal.
                                                gesturesInfoTable.setTable(
                                                        "gestureType",
                                                        Double.valueOf(gestureType));

                                                gesturesInfoTable.setTable(
                                                        "gesturesetUpParams",
                                                        gestureSetupParams);
                                                gesturesInfoTable.setTable(
                                                        "gestureX", point[0]);
                                                gesturesInfoTable.setTable(
                                                        "gestureY", point[1]);

                                                gesturesInfoTable
                                                        .setTable(
                                                                "widgetWidth",
                                                                Double.valueOf(view
                                                                        .getWidth()));
                                                gesturesInfoTable
                                                        .setTable(
                                                                "widgetHeight",
                                                                Double.valueOf(view
                                                                        .getHeight()));
                                                // The context comes from the listener's container
                                                // when present, in the same way as for swipe.
                                                Serializable context = null;

                                                if (gestureListener.getContainer() != null) {
                                                    context = ((FlexContainer2) gestureListener
                                                            .getContainer())
                                                            .getContextTable();
                                                }
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                msg.obj = closure;
                                                Bundle data = new Bundle(1);
                                                data.putSerializable(
                                                        "key0",
                                                        luaWidget);
                                                data.putSerializable(
                                                        "key1",
                                                        gesturesInfoTable);
                                                data.putSerializable(
                                                        "key2",
                                                        context);
                                                msg.setData(data);
                                                KonyMain.getLuaHandler().sendMessage(msg);
                                                // Reported as TAP_n or DOUBLETAP_n, for example
                                                // DOUBLETAP_1 for a one-finger double tap.
                                                if (gestureType == GestureListener.TAP) {
                                                    luaWidget
                                                            .reportUIEvent(
                                                                    "Gesture",
                                                                    "TAP_"
                                                                            + noOfFingers);
                                                } else if (gestureType == GestureListener.DOUBLE_TAP) {
                                                    luaWidget
                                                            .reportUIEvent(
                                                                    "Gesture",
                                                                    "DOUBLETAP_"
                                                                            + noOfFingers);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if (!isFingerRegistered[0])
            throw new LuaError(
                    200,
                    "jasmineException",
                    "No gesture found matching the input gesture parameters");
    }

    /**
     * Simulate pan.
     * 
     * @param widgetPath
     *            the widget path
     * @param startPanGestureInfo
     *            the table with point(x, y), velocity(x, y) and translation(x, y)
     *            at the start of the pan
     * @param onPanGestureInfo
     *            the list of such tables during the pan
     * @param endPanGestureInfo
     *            the table at the end of the pan
     * @param noOfFingers
     *            the number of fingers
     */
    public static void simulatePan(
            final Object[] widgetPath,
            final LuaTable startPanGestureInfo,
            final LuaTable onPanGestureInfo,
            final LuaTable endPanGestureInfo, int noOfFingers) {

        final LuaWidget luaWidget = WidgetPathResolver.findWidget(widgetPath);

        // This final copy of noOfFingers is what the Runnable captures, since the parameter itself
        // is not declared final.
        final int noOfFingersPanGesture = noOfFingers;
        final RuntimeException[] failure = { null };
        try {
            synchronized (lock) {
                KonyMain.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                            // A widget that is not a LuaContainer skips straight to notify(), so
                            // pan then returns without events or error, as long press does.
                            if (luaWidget instanceof LuaContainer) {

                                final SparseArray<KonyGestureController> gestureControllers = (SparseArray) ((LuaContainer) luaWidget)
                                        .getGestureControllerList().get(
                                                noOfFingersPanGesture);
                                // No controllers for the finger count is thrown on the main thread
                                // and rethrown by the caller, with a message different from the
                                // one swipe and tap use.
                                if (gestureControllers == null)
                                    throw new LuaError(
                                            200,
                                            "jasmineException",
                                            "No Gesture identified with given parameter");
                                // For each controller the full start, intermediate and end
                                // sequence is sent before the next controller begins. A controller
                                // without pan params or closure throws and stops the loop, and
                                // events already sent for earlier controllers stay sent.
                                for (int index = 0; index < gestureControllers
                                        .size(); index++) {
                                    final GestureListener gestureListener = ((GestureController) gestureControllers
                                            .get(index)).listener;
                                    LuaTable gestureSetupParams = (LuaTable) gestureListener.gestureParams
                                            .get(GestureListener.PAN);
                                    if (gestureSetupParams == null) {
                                        throw new LuaError(
                                                200,
                                                "jasmineException",
                                                "No Gesture identified with given parameter");
                                    } else {
                                        Function closure = (Function) gestureListener.closures
                                                .get(GestureListener.PAN);
                                        if (closure == null) {
                                            throw new LuaError(
                                                    200,
                                                    "jasmineException",
                                                    "No Gesture identified with given parameter");
                                        }
                                        // These scratch arrays are reused for every event of this
                                        // controller; parsePanInfo zeroes them before each read,
                                        // so values do not carry over from one event to the next.
                                        Double[] point = new Double[2];
                                        Double[] velocity = new Double[2];
                                        Double translation[] = new Double[2];
                                        // parse the startInfo dictionary
                                        if (startPanGestureInfo != null) {
                                            // gesture state 1 marks the start event.
                                            parsePanInfo(luaWidget, closure,
                                                    gestureSetupParams,
                                                    noOfFingersPanGesture,
                                                    startPanGestureInfo,
                                                    point, velocity,
                                                    translation, 1);
                                        }
                                        // Parse the onPanGesture info array
                                        if (onPanGestureInfo != null) {
                                            // Each list entry must be a LuaTable and becomes one
                                            // state-2 event; for example, three entries together
                                            // with start and end tables give five pan events per
                                            // controller.
                                            Vector panBeginInfo = onPanGestureInfo.list;
                                            for (int i = 0; i < panBeginInfo
                                                    .size(); i++) {
                                                LuaTable currentInfo = (LuaTable) panBeginInfo
                                                        .get(i);
                                                parsePanInfo(luaWidget,
                                                        closure,
                                                        gestureSetupParams,
                                                        noOfFingersPanGesture,
                                                        currentInfo, point,
                                                        velocity,
                                                        translation, 2);
                                            }
                                        }
                                        // parse the endPanGestureInfo info
                                        // dictionary
                                        if (endPanGestureInfo != null) {
                                            // gesture state 3 marks the end event; when all three
                                            // info tables are null, no event is sent and no error
                                            // is raised.
                                            parsePanInfo(luaWidget,
                                                    closure,
                                                    gestureSetupParams,
                                                    noOfFingersPanGesture,
                                                    endPanGestureInfo,
                                                    point, velocity,
                                                    translation, 3);
                                        }
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "jasmineException", e.toString());
        }
        // A LuaError stored by the Runnable, such as a missing pan registration, is rethrown here
        // unchanged.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Reads point, velocity and translation from the lua table and posts a pan event.
     * Missing values are 0.
     */
    private static void parsePanInfo(
            LuaWidget luaWidget,
            Function closure,
            LuaTable gestureSetupParams,
            int noOfFingersPanGesture,
            LuaTable currentInfo,
            Double[] point,
            Double[] velocity,
            Double[] translation, int gesturestate) {

        // reset the values
        point[0] = 0.0;
        point[1] = 0.0;

        velocity[0] = 0.0;
        velocity[1] = 0.0;

        translation[0] = 0.0;
        translation[1] = 0.0;

        // Parse the point
        LuaTable start = (currentInfo.getTable("point") != LuaNil.nil) ? (LuaTable) currentInfo
                .getTable("point") : null;

        // A point table that is present must hold at least two Double list entries for x and y. An
        // absent key makes getTable return LuaNil.nil, which keeps the zeros.
        if (start != null) {
            point[0] = (Double) start.list.get(0);
            point[1] = (Double) start.list.get(1);
        }
        // parse the velocity
        start = (currentInfo.getTable("velocity") != LuaNil.nil) ? (LuaTable) currentInfo
                .getTable("velocity") : null;
        // Velocity follows the same rules as point.
        if (start != null) {
            velocity[0] = (Double) start.list.get(0);
            velocity[1] = (Double) start.list.get(1);
        }

        // parse the translation
        start = (currentInfo.getTable("translation") != LuaNil.nil) ? (LuaTable) currentInfo
                .getTable("translation") : null;
        // Translation follows the same rules; for example, an info table holding only point = {10,
        // 20} sends point (10, 20) with zero velocity and zero translation.
        if (start != null) {
            translation[0] = (Double) start.list.get(0);
            translation[1] = (Double) start.list.get(1);
        }

        // Translation is passed before velocity, matching the parameter order of sendPanEvent.
        sendPanEvent(
                luaWidget,
                closure,
                gestureSetupParams,
                point,
                translation,
                velocity,
                gesturestate,
                noOfFingersPanGesture);

    }

    /**
     * Simulate pinch.
     * 
     * @param widgetPath
     *            the widget path
     * @param startPinchGestureInfo
     *            the table with point(x, y) and scale at the begin of the pinch
     * @param onPinchGestureInfo
     *            the list of such tables during the pinch
     * @param endPinchGestureInfo
     *            the table at the end of the pinch
     * @param noOfFingers
     *            the number of fingers
     */
    public static void simulatePinch(
            final Object[] widgetPath,
            final LuaTable startPinchGestureInfo,
            final LuaTable onPinchGestureInfo,
            final LuaTable endPinchGestureInfo, int noOfFingers) {

        final LuaWidget luaWidget = WidgetPathResolver.findWidget(widgetPath);

        final int noOfFingersPinchGesture = noOfFingers;
        final RuntimeException[] failure = { null };
        try {
            synchronized (lock) {
                KonyMain.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                            if (luaWidget instanceof LuaContainer) {

                                // Pinch uses the scale-gesture controllers from getScaleGestureControllerList(), not the
                                // gesture controllers used by the other simulations.
                                final SparseArray<KonyScaleGestureController> scaleGestureControllers = (SparseArray) ((LuaContainer) luaWidget)
                                        .getScaleGestureControllerList().get(
                                                noOfFingersPinchGesture);
                                // As with pan, pinch errors are thrown on the main thread and
                                // rethrown by the caller.
                                if (scaleGestureControllers == null)
                                    throw new LuaError(
                                            200,
                                            "jasmineException",
                                            "No Gesture identified with given parameter");
                                for (int index = 0; index < scaleGestureControllers
                                        .size(); index++) {
                                    // Pinch reads the listener from the controller's
                                    // mScaleGestureListener, and its params and closure are keyed
                                    // by PinchGestureListener.pinchGestureType.
                                    final PinchGestureListener gestureListener = ((KonyScaleGestureController) scaleGestureControllers
                                            .get(index)).mScaleGestureListener;
                                    LuaTable gestureSetupParams = (LuaTable) gestureListener.gestureParams
                                            .get(PinchGestureListener.pinchGestureType);
                                    Boolean trapCallbackContinousEvents = null;
                                    if (gestureSetupParams == null) {
                                        throw new LuaError(
                                                200,
                                                "jasmineException",
                                                "No Gesture identified with given parameter");
                                    } else {
                                        // If continuousEvents is present in the setup params it
                                        // must be a Boolean; when absent it stays null, which the
                                        // loop below treats like false.
                                        trapCallbackContinousEvents = (gestureSetupParams.getTable("continuousEvents") != LuaNil.nil) ? (Boolean) gestureSetupParams
                                                .getTable("continuousEvents") : null;
                                        Function closure = (Function) gestureListener.closures
                                                .get(PinchGestureListener.pinchGestureType);

                                        if (closure == null) {
                                            throw new LuaError(
                                                    200,
                                                    "jasmineException",
                                                    "No Gesture identified with given parameter");
                                        }
                                        // One point array is reused across all of this
                                        // controller's events, and parsePinchInfo zeroes it before
                                        // each read.
                                        Double[] point = new Double[2];

                                        // parse the startInfo dictionary
                                        if (startPinchGestureInfo != null) {

                                            // gesture state 1 produces the SCALEBEGIN report in
                                            // sendPinchEvent.
                                            parsePinchInfo(luaWidget, closure,
                                                    gestureSetupParams,
                                                    noOfFingersPinchGesture,
                                                    startPinchGestureInfo,
                                                    point, 1);
                                        }
                                        // Parse the onPinchGesture info
                                        // array; without continuous events
                                        // only the first entry is sent
                                        if (onPinchGestureInfo != null) {
                                            Vector pinchBeginInfo = onPinchGestureInfo.list;
                                            for (int i = 0; i < pinchBeginInfo
                                                    .size(); i++) {
                                                LuaTable currentInfo = (LuaTable) pinchBeginInfo
                                                        .get(i);
                                                parsePinchInfo(luaWidget,
                                                        closure,
                                                        gestureSetupParams,
                                                        noOfFingersPinchGesture,
                                                        currentInfo, point,
                                                        2);
                                                // With continuousEvents false or absent, the loop
                                                // stops after the first entry. For example, four
                                                // intermediate entries then give three pinch events
                                                // (begin, one change, end) instead of six.
                                                if ((trapCallbackContinousEvents == null)
                                                        || (!trapCallbackContinousEvents.booleanValue()))
                                                    break;
                                            }
                                        }
                                        // parse the endPinchGestureInfo
                                        // info dictionary
                                        if (endPinchGestureInfo != null) {
                                            // gesture state 3 produces the SCALEEND report.
                                            parsePinchInfo(luaWidget,
                                                    closure,
                                                    gestureSetupParams,
                                                    noOfFingersPinchGesture,
                                                    endPinchGestureInfo,
                                                    point, 3);
                                        }
                                    }
                                }
                            }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // As with pan, a widget that is not a container, or three null info tables, makes the call
        // return normally with no events.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Reads point and scale from the lua table and posts a pinch event.
     * Missing values are 0.
     */
    private static void parsePinchInfo(LuaWidget luaWidget, Function closure,
            LuaTable gestureSetupParams, int noOfFingersPinchGesture,
            LuaTable currentInfo, Double[] point, int gesturestate) {

        // reset the point
        point[0] = 0.0;
        point[1] = 0.0;

        // Parse the point
        LuaTable start = (currentInfo.getTable("point") != LuaNil.nil) ? (LuaTable) currentInfo
                .getTable("point") : null;

        // The point follows the same rules as in parsePanInfo: at least two Double list entries
        // when present, and zeros when absent.
        if (start != null) {
            point[0] = (Double) start.list.get(0);
            point[1] = (Double) start.list.get(1);
        }

        // parse the scale
        double scale = ((Double) (currentInfo
                .getTable("scale") != LuaNil.nil ? currentInfo
                .getTable("scale")
                : new Double(
                        0))).doubleValue();
        // A missing scale becomes 0, and a present scale must be a Double. The value is narrowed
        // to float here and widened again in sendPinchEvent, so 1.5 arrives as 1.5 but 0.1 arrives
        // as 0.10000000149011612.
        float fScale = (float) scale;

        sendPinchEvent(luaWidget, closure, gestureSetupParams, point, fScale, gesturestate,
                noOfFingersPinchGesture);

    }

    /**
     * Posts a pan event to the gesture closure.
     * 
     * @param mWidget
     *            The widget object
     * @param closure
     *            the closure
     * @param gestureSetUpParams
     *            the gesture set up params
     * @param point
     *            the point
     * @param translationPoint
     *            the translation point
     * @param velocity
     *            the velocity
     * @param gestureState
     *            the gesture state
     * @param noOfFingers
     *            the number of fingers
     */

    private static void sendPanEvent(LuaWidget mWidget, Function closure,
            Object gestureSetUpParams, Double[] point,
            Double[] translationPoint, Double[] velocity, int gestureState,
            int noOfFingers) {
        // Builds the info table for one pan event; unlike swipe and tap, key2 is null, so no
        // container context reaches the closure.
        LuaTable gesturesInfoTable = new LuaTable();

        // gestureState is the 1, 2 or 3 passed in by simulatePan through parsePanInfo, and
        // gestureType is the PAN constant; neither is converted to Double here, unlike in
        // sendPinchEvent.
        gesturesInfoTable.setTable("gestureState", gestureState);
        gesturesInfoTable.setTable("gestureType",
                GestureListener.PAN);

        if (gestureSetUpParams != null || gestureSetUpParams != LuaNil.nil) {
            gesturesInfoTable.setTable(
                    "gesturesetUpParams",
                    gestureSetUpParams);
        }

        gesturesInfoTable.setTable(
                "gestureX",
                point[0]);
        gesturesInfoTable.setTable(
                "gestureY",
                point[1]);

        // Velocity is narrowed to float and widened back, so 0.1 is sent as 0.10000000149011612,
        // while point and translation pass through unchanged.
        float lvelocityX = velocity[0].floatValue();
        float lvelocityY = velocity[1].floatValue();

        gesturesInfoTable.setTable("velocityX", (double) lvelocityX);
        gesturesInfoTable.setTable("velocityY", (double) lvelocityY);

        // The view size is read when each event is built, which happens on the main thread inside
        // the simulatePan Runnable.
        final View view1 = mWidget.getWidget();

        gesturesInfoTable.setTable("widgetWidth",
                Double.valueOf(view1.getWidth()));
        gesturesInfoTable.setTable("widgetHeight",
                Double.valueOf(view1.getHeight()));

        gesturesInfoTable.setTable(
                "translationX", translationPoint[0]);
        gesturesInfoTable.setTable(
                "translationY", translationPoint[1]);

        Message msg2 = Message.obtain();
        msg2.what = 1;
        msg2.obj = closure;

        Bundle data5 = new Bundle(1);
        data5.putSerializable("key0", mWidget);
        data5.putSerializable("key1", gesturesInfoTable);
        data5.putSerializable("key2",
                null);
        msg2.setData(data5);

        KonyMain.getLuaHandler().sendMessage(msg2);

        // Pan events are reported as SCROLL_ plus the finger count, for example SCROLL_2, for
        // start, change and end alike.
        mWidget.reportUIEvent("Gesture",
                "SCROLL_"
                        + noOfFingers);
    }

    /**
     * Posts a pinch event to the gesture closure.
     * 
     * @param requiredWidget
     *            The widget object
     * @param closure
     *            the closure
     * @param gestureSetUpParams
     *            the gesture set up params
     * @param point
     *            the point
     * @param scale
     *            the scale
     * @param gestureState
     *            the gesture state
     * @param noOfFingers
     *            the number of fingers
     */
    private static void sendPinchEvent(LuaWidget requiredWidget, Function closure,
            Object gestureSetUpParams, Double[] point, float scale,
            int gestureState, int noOfFingers) {
        // Unlike sendPanEvent, this method stores gestureState and scale as Double and puts the
        // setup params in without any check.
        LuaTable gesturesInfoTable = new LuaTable();

        gesturesInfoTable.setTable("gestureType",
                PinchGestureListener.pinchGestureType);
        gesturesInfoTable.setTable(
                "gesturesetUpParams",
                gestureSetUpParams);

        gesturesInfoTable.setTable("gestureX", point[0]);
        gesturesInfoTable.setTable("gestureY", point[1]);

        gesturesInfoTable.setTable("widgetWidth",
                Double.valueOf(requiredWidget.getWidget().getWidth()));
        gesturesInfoTable.setTable("widgetHeight", Double.valueOf(requiredWidget.getWidget().getHeight()));
        gesturesInfoTable.setTable("gestureState", Double.valueOf(gestureState));
        gesturesInfoTable.setTable("scale", Double.valueOf(scale));

        // The context stays null for pinch, as it does for pan.
        Serializable context = null;

        Message msg2 = Message.obtain();
        msg2.what = 1;
        msg2.obj = closure;
        Bundle data5 = new Bundle(1);
        data5.putSerializable("key0", requiredWidget);
        data5.putSerializable("key1", gesturesInfoTable);
        data5.putSerializable("key2", context);
        msg2.setData(data5);
        KonyMain.getLuaHandler().sendMessage(msg2);
        // State 1 reports SCALEBEGIN_n, state 2 reports SCALE_n and state 3 reports SCALEEND_n,
        // for example SCALE_2 for a two-finger change. Any other state still sends the message but
        // reports nothing.
        if (gestureState == 1)
            requiredWidget.reportUIEvent("Gesture",
                    "SCALEBEGIN_" + noOfFingers);
        else if (gestureState == 2)
            requiredWidget.reportUIEvent("Gesture",
                    "SCALE_" + noOfFingers);
        else if (gestureState == 3)
            requiredWidget.reportUIEvent("Gesture",
                    "SCALEEND_" + noOfFingers);
    }
}
