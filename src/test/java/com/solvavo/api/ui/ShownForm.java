package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the widget tests share: the program started by its launcher intent, the script thread's
 * messages run by the program's VM, and a form whose flex container holds the widgets, shown with
 * LuaForm.showLuaForm (the splash taken away, as the script's exit-splash call does).
 */
public final class ShownForm {

    private ShownForm() {
    }

    public static KonyMain start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyMain.setVM(vm);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.executeFunction(msg);
            }
        });
        return main;
    }

    public static void stop() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyMain.setVM(null);
    }

    /** Shows a form whose full-size flex container holds the widgets (placed by their top and height). */
    public static LuaForm show(LuaWidget... widgets) {
        final LuaFlexLayout root = new LuaFlexLayout(table("id", "root", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        Object[] children = new Object[widgets.length + 1];
        children[0] = root;
        System.arraycopy(widgets, 0, children, 1, widgets.length);
        root.addChildren(children);
        LuaTable props = table("id", "frm", "layoutType", 1.0);
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaForm form = (LuaForm) args[0];
                form.add(new Object[] {form, root});
                return null;
            }
        });
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM2);
        form.showLuaForm(false);
        KonyMain.getActContext().exitNativeSplashScreen();
        idle();
        return form;
    }

    /** Lets the main thread lay out, draw and run what was posted (script calls included). */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger drag sent to the window, down the middle of the view from fromY to toY (pixels in the view). */
    public static void drag(View view, float fromY, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = KonyMain.getActContext().getWindow().getDecorView();
        float x = at[0] + view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = at[1] + fromY + (toY - fromY) * i / 10;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
    }

    public static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    public static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.list.add(value);
        }
        return table;
    }

    /** A script function that keeps the arguments of each call. */
    public static Function recorder(final List<List<Object>> calls) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add(new ArrayList<Object>(Arrays.asList(args)));
                return null;
            }
        };
    }
}
