/*
 * Drives a widget with synthetic touch input for automation. clickAtPosition sends a press and
 * release at one point straight to a view. touch resolves a widget from script arguments and posts
 * a runnable to the main thread. That runnable presses at a start point, steps through optional
 * move points, and releases at an optional drop point. The calling thread waits on a shared lock
 * until the runnable signals that it has finished. The static fields and constant getters feed
 * arithmetic checks in the static initializer and in clickAtPosition.
 */
package com.solvavo.automation.actions;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class TouchActions {
    private static final String decodedText;
    /**
     * Monitor shared by the caller of touch and the posted runnable; the runnable calls notify on
     * it when done, which wakes the waiting caller.
     */
    private static final Object lock = new Object();
    /**
     * Public and mutable; base, counter and second feed only the check in the static initializer,
     * while third is also compared in clickAtPosition.
     */
    public static int base = 2;
    public static int counter = 16;
    public static int second = 1;
    public static int third = 0;
    public static int getBaseSeventeen() {      return 17;  }
    public static int getBaseTwo(){return 2;}
    public static int getBaseOne(){return 1;}


    /**
     * Press and release at the same (x, y) in the view's own coordinates, dispatched on the
     * calling thread; both events share downTime so the view sees them as one gesture.
     */
    public static void clickAtPosition(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();

        long eventTime = SystemClock.uptimeMillis();

        // (17 + 1) * 17 % 2 = 306 % 2 = 0, so third is reassigned only if some other code has
        // already set it to a non-zero value.
        int reminder = (getBaseSeventeen() + getBaseOne()) * getBaseSeventeen() % getBaseTwo();

        if (reminder != third) {
            third = 0x53;
        }
        MotionEvent event = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);


        // Up
        event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);


    }


    /**
     * arg is the press point and defaults to (0, 0) when null; moves holds LuaTables whose list
     * starts with two Doubles; drop is the final point and is the only trigger for the release.
     */
    public static void touch(Object[] args, final float[] arg, final Vector moves, final float[] drop) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {

            // The lock is held while the runnable is posted, so the runnable cannot enter its own
            // synchronized block until this thread releases the lock in wait.
            synchronized (lock) {

                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                            View widget = luaWidget.getWidget();
                            long downTime = SystemClock
                                    .uptimeMillis();
                            long eventTime = SystemClock
                                    .uptimeMillis();
                            // arg needs at least two elements, or the index reads throw.
                            float x = 0, y = 0;


                            if (arg != null) {


                                x = arg[0];
                                y = arg[1];
                            }
                            // Down
                            MotionEvent event = MotionEvent.obtain(
                                    downTime, eventTime,
                                    MotionEvent.ACTION_DOWN, x, y,
                                    0);
                            widget.dispatchTouchEvent(event);
                            // x1 and y1 track the target of each step, while x and y hold the
                            // point the step starts from.
                            float x1 = x, y1 = y;
                            // Move(If required)
                            if (moves != null) {
                                // Each entry moves from the previous point to the next one,
                                // reusing downTime. With arg (10,10), moves [(20,10),(30,10)] and
                                // drop (40,10), the steps are 10→20, 20→30, then 30→40, followed
                                // by a release at (40,10).
                                for (int i = 0; i < moves
                                        .size(); i++) {
                                    LuaTable dataObject = (LuaTable) moves
                                            .get(i);
                                    Vector vec = dataObject.list;
                                    x1 = ((Double) vec
                                            .get(0))
                                            .floatValue();
                                    y1 = ((Double) vec
                                            .get(1))
                                            .floatValue();
                                    ScrollActions
                                            .move(widget,
                                                    x, y,
                                                    x1, y1,
                                                    1,
                                                    downTime);
                                    x = x1;
                                    y = y1;
                                }
                                // This last step to the drop point runs only inside the moves
                                // branch, so with moves null the release fires at the drop point
                                // with no move before it.
                                if (drop != null) {
                                    x1 = drop[0];
                                    y1 = drop[1];

                                    ScrollActions
                                            .move(widget,
                                                    x, y,
                                                    x1, y1,
                                                    1,
                                                    downTime);
                                }
                            }
                            // Up (only when a drop position is given)
                            if (drop != null) {
                                x = drop[0];
                                y = drop[1];

                                event = MotionEvent.obtain(
                                        downTime, SystemClock
                                                .uptimeMillis(),
                                        MotionEvent.ACTION_UP, x,
                                        y, 0);
                                widget.dispatchTouchEvent(event);
                            }
                            } finally {
                                // The notify sits in finally so the caller blocked in wait wakes
                                // even when dispatching throws.
                                lock.notify();
                            }
                        }
                    }
                });

                // Waiting only off the UI thread: if touch runs on the UI thread itself, it
                // returns at once instead of waiting.
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure other than interruption is rethrown to the script as a LuaError with
            // code 200, carrying the exception's text.
            throw new LuaError(200, StringDecoder.decode("", (char) (0xa0868822 ^ XorKeyProviderB.getKeyThree()), (char) (0xaad33bb4 ^ XorKeyProviderA.getKeyFour()), (char) (0x3fb232b4 ^ XorKeyProviderC.getKeyTwo())), e.toString());
        }
    }

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            // result of the lookup is not used
        }
        int firstKey = XorKeyProviderD.getKeyOne();
        // With the initial values 16 * (1 + 16) = 272, and 272 % 2 is 0, so counter and third keep
        // their starting values.
        if ((counter * (second + counter)) % base != 0) {
            counter = getBaseSeventeen();
            third = getBaseSeventeen();
        }
        decodedText = StringDecoder.decode("", (char) (0xb718d4ae ^ firstKey), (char) (0x3fb232fa ^ XorKeyProviderC.getKeyTwo()), (char) (0xb718d4af ^ XorKeyProviderD.getKeyOne()));


    }
}
