package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The switch: toggling its view sets selectedIndex (0 on, 1 off) and reports onSlide; selectedIndex set later moves the view. */
@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetModelTest {

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
    }

    @Test
    public void toggleSetsSelectedIndexAndReportsOnSlide() {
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

        final List<Object> slides = new ArrayList<Object>();
        LuaTable basic = new LuaTable();
        basic.setTable(LuaWidget.ATTR_WIDGET_ID, "switch");
        basic.setTable(SwitchWidgetModel.SELECTED_INDEX_KEY, 1.0d);
        basic.setTable(SwitchWidgetModel.ON_SLIDE_KEY, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                slides.add(args[0]);
                return null;
            }
        });
        SwitchWidgetModel model = new SwitchWidgetModel(basic, new LuaTable(), new LuaTable());
        model.getWidget();
        KonySwitch view = (KonySwitch) model.getViewForAutomation();
        assertFalse(view.isChecked());

        view.toggle();
        assertEquals(0.0d, model.getTable(SwitchWidgetModel.SELECTED_INDEX_KEY));
        ShadowLooper.idleMainLooper();
        assertEquals(1, slides.size());
        assertSame(model, slides.get(0));

        model.setTable(SwitchWidgetModel.SELECTED_INDEX_KEY, 1.0d);
        ShadowLooper.idleMainLooper();
        assertFalse(view.isChecked());
        assertEquals(1.0d, model.getTable(SwitchWidgetModel.SELECTED_INDEX_KEY));
        assertEquals(1, slides.size()); // a value the script sets is not reported back
    }
}
