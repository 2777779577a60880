package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.js.api.JSFormLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A form of the scripts: its widgets are added and its lifecycle callbacks run in order. */
@RunWith(RobolectricTestRunner.class)
public class LuaFormTest {

    private final List<String> events = new ArrayList<String>();

    private Function recorder(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                events.add(name);
                return null;
            }
        };
    }

    @Before
    public void startKonyMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.executeFunction(msg);
            }
        });
    }

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
    }

    @Test
    public void formAddsItsWidgetsThenRunsInitAndShowCallbacks() {
        final LuaTable boxProps = new LuaTable();
        boxProps.setTable(LuaWidget.ATTR_WIDGET_ID, "box");
        final LuaBox box = new LuaBox(boxProps, null);

        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "frm");
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                events.add("addWidgets");
                LuaForm form = (LuaForm) args[0];
                form.add(new Object[] {form, box});
                return null;
            }
        });
        props.setTable(LuaForm.ATTR_FORM_INIT, recorder("init"));
        props.setTable(LuaForm.ATTR_FORM_PRESHOW_CALL_BACK, recorder("preShow"));
        props.setTable(LuaForm.ATTR_FORM_POSTSHOW_CALL_BACK, recorder("postShow"));
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);

        form.showLuaForm(false);
        ShadowLooper.idleMainLooper();

        assertTrue(form.childWidgets.contains(box));
        assertSame(form, box.getParent());
        assertEquals("addWidgets", events.get(0));
        assertEquals("init", events.get(1));
        assertEquals("preShow", events.get(2));
        assertEquals(form.getFormUniqueID(), KonyMain.currentAppformID);
        assertSame(form, LuaForm.getCurrentForm());
        assertEquals("postShow", events.get(events.size() - 1));
    }

    @Test
    public void orientationCallbacksUnderTheirNamesRunWhenTheFormTurns() {
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "turning");
        props.setTable("preOrientationChange", recorder("preOrientationChange"));
        props.setTable("onOrientationChange", recorder("onOrientationChange"));
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
        form.showLuaForm(false);
        ShadowLooper.idleMainLooper();
        events.clear();

        form.konyForm.raisePreOrientationChangeEvent(Configuration.ORIENTATION_LANDSCAPE);
        form.konyForm.raiseOrientationEvent(Configuration.ORIENTATION_LANDSCAPE);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("preOrientationChange", "onOrientationChange"), events);
    }

    @Test
    public void outgoingFormRunsItsOnHideWhenAnotherFormIsShown() {
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "first");
        props.setTable(LuaForm.ATTR_FORM_ON_HIDE_CALL_BACK, recorder("hide first"));
        LuaForm first = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
        first.showLuaForm(false);
        ShadowLooper.idleMainLooper();
        assertFalse(events.contains("hide first"));

        ShownForms.show();

        assertTrue(events.contains("hide first"));
    }

    @Test
    public void dragOnAScrollContainerScrollsItAndNotTheFormAroundIt() {
        List<List<Object>> scrolled = new ArrayList<List<Object>>();
        LuaFlexLayout list = new LuaFlexLayout(ShownForm.table("id", "flxList", "isVisible", true,
                "isScrollContainer", true, "layoutType", 1.0, "scrollDirection", 2.0, "top", "40dp",
                "width", "100%", "height", "200dp", "onScrolling", ShownForm.recorder(scrolled)),
                new LuaTable(), new LuaTable());
        LuaFlexLayout rows = new LuaFlexLayout(ShownForm.table("id", "flxRows", "isVisible", true,
                "width", "100%", "height", "700dp"), new LuaTable(), new LuaTable());
        list.addChildren(new Object[] {list, rows});
        LuaForm form = ShownForm.show(list);

        ShownForm.drag(list.getWidget(), 180, 30);
        ShownForm.idle();

        assertTrue("container scrolled by " + list.getWidget().getScrollY(), list.getWidget().getScrollY() >= 100);
        assertEquals(0, form.getKonyForm().getScrollView().getScrollY());
        assertEquals(Arrays.<Object>asList(list), scrolled.get(0));
    }

    private static LuaLabel label(String id) {
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, id);
        props.setTable("text", id);
        props.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        return new LuaLabel(props, new LuaTable(), new LuaTable());
    }

    private static boolean shownIn(LuaForm form, LuaWidget widget) {
        for (Object view = widget.getWidget(); view instanceof View; view = ((View) view).getParent()) {
            if (view == form.getKonyForm()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void formLibraryAddsWidgetsToTheShownFormFromEitherThread() throws Exception {
        final LuaForm form = ShownForms.show();
        final JSFormLib forms = new JSFormLib();
        final LuaLabel[] labels = {label("title"), label("name"), label("mail")};

        forms.execute("add", new Object[] {form, labels[0]});
        // Two adds on the script thread: each runs on the main thread while the script thread waits, so the label is
        // among the form's children when the script's next message runs; the second is no repeat of the first.
        final List<Boolean> addedAtNextMessage = new ArrayList<Boolean>();
        for (final int i : new int[] {1, 2}) {
            ShownForms.onScriptThread(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Handler scriptThread = KonyMain.getLuaHandler();
                    scriptThread.sendMessageAtFrontOfQueue(Message.obtain(scriptThread, new Runnable() {
                        @Override
                        public void run() {
                            addedAtNextMessage.add(form.childWidgets.contains(labels[i]));
                        }
                    }));
                    return forms.execute("add", new Object[] {form, labels[i]});
                }
            });
        }
        assertEquals(Arrays.asList(true, true), addedAtNextMessage);

        for (LuaLabel label : labels) {
            assertTrue(label.getTable("id") + " among the children " + form.childWidgets, form.childWidgets.contains(label));
            assertTrue(label.getTable("id") + " on the form", shownIn(form, label));
        }
    }

    @Test
    public void scrollToEndAskedWhileHiddenIsReplayedWhenTheFormIsShown() {
        final LuaFlexLayout tall = new LuaFlexLayout(ShownForm.table("id", "flxTall", "isVisible", true,
                "width", "100%", "height", "3000dp"), new LuaTable(), new LuaTable());
        LuaTable props = ShownForm.table("id", "long", "layoutType", 1.0);
        props.setTable(LuaForm.ATTR_FORM_RETAIN_SCROLLPOSITION, Boolean.TRUE);
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaForm form = (LuaForm) args[0];
                form.add(new Object[] {form, tall});
                return null;
            }
        });
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM2);

        form.scrollToEnd();
        form.showLuaForm(false);
        // The form scrolls smoothly: it moves as the screen is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            ShownForm.idle();
            form.getKonyForm().draw(screen);
        }

        assertTrue("form scrolled to " + form.getKonyForm().getScrollView().getScrollY(),
                form.getKonyForm().getScrollView().getScrollY() > 0);
    }

    @Test
    public void aShowWhoseDataLoadFailedDoesNotBlockTheNextShow() {
        final LuaTable boxProps = new LuaTable();
        boxProps.setTable(LuaWidget.ATTR_WIDGET_ID, "box");
        final LuaBox box = new LuaBox(boxProps, null);
        final List<String> loads = new ArrayList<String>();
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "loading");
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaForm form = (LuaForm) args[0];
                form.add(new Object[] {form, box});
                return null;
            }
        });
        // The second load, that of the first show after a reset, fails.
        props.setTable(LuaForm.ATTR_FORM_TRANSACTIONALDATALOAD, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                loads.add("load");
                if (loads.size() == 2) {
                    throw new LuaError("no data", 1);
                }
                return null;
            }
        });
        props.setTable(LuaForm.ATTR_FORM_POSTSHOW_CALL_BACK, recorder("postShow"));
        LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
        form.showLuaForm(false);
        ShadowLooper.idleMainLooper();
        ShownForms.show();
        form.reset();
        try {
            form.showLuaForm(false);
        } catch (LuaError expected) {
        }
        ShadowLooper.idleMainLooper();
        events.clear();

        form.showLuaForm(false);
        ShadowLooper.idleMainLooper();

        assertEquals(2, loads.size());
        assertEquals(Arrays.asList("postShow"), events);
    }
}
