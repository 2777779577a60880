package com.solvavo.api.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test plumbing: a form shown as the scripts show one (its widgets added, showLuaForm), and calls
 * made on the program's own script thread (whose handler the start set up, here put back in place of
 * the one a test plays) while the main looper runs.
 */
public final class ShownForms {
    private static int forms;

    private ShownForms() {
    }

    /** A flex form holding the widgets, shown with showLuaForm. */
    public static LuaForm show(LuaWidget... widgets) {
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "form" + (++forms));
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
        Object[] children = new Object[widgets.length + 1];
        children[0] = form;
        System.arraycopy(widgets, 0, children, 1, widgets.length);
        form.add(children);
        form.showLuaForm(false);
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** The handler of the script thread that the start made (StartupInitializer's message loop). */
    private static Handler programScriptThread() throws Exception {
        Field thread = StartupInitializer.class.getDeclaredField("msthdl");
        thread.setAccessible(true);
        Object loop = thread.get(null);
        Field handler = loop.getClass().getField("messageHandler");
        handler.setAccessible(true);
        return (Handler) handler.get(loop);
    }

    /** Runs the call on the program's script thread; the main looper runs until it returns and its UI work is done. */
    public static Object onScriptThread(final Callable<?> call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        final AtomicReference<Thread> ran = new AtomicReference<Thread>();
        Handler played = KonyMain.getLuaHandler();
        Handler scriptThread = programScriptThread();
        KonyMain.getVMThreadHandler().setHandler(scriptThread);
        scriptThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(call.call());
                } catch (Throwable t) {
                    failure.set(t);
                }
                ran.set(Thread.currentThread());
            }
        });
        // Then the script thread's later messages (a UI command the call queued at the front) have run.
        final AtomicReference<Boolean> drained = new AtomicReference<Boolean>(false);
        scriptThread.post(new Runnable() {
            @Override
            public void run() {
                drained.set(true);
            }
        });
        for (int i = 0; i < 3000 && !drained.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        KonyMain.getVMThreadHandler().setHandler(played);
        if (ran.get() == null || ran.get() == Looper.getMainLooper().getThread()) {
            throw new AssertionError("the call did not run on the script thread");
        }
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
        return result.get();
    }
}
