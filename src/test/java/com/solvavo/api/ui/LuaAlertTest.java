package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** kony.ui.Alert: the dialog shows, and the user's answer reaches the alert handler. */
@RunWith(RobolectricTestRunner.class)
public class LuaAlertTest {

    private final List<Object> answers = new ArrayList<Object>();
    private final Function handler = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            answers.add(args[0]);
            return null;
        }
    };

    /** KonyMain, and a script thread (played by the main looper) that runs callback messages. */
    private static void startKonyMain() {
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
        LuaAlert.getAlertsList().clear();
    }

    private LuaTable confirmation(String message) {
        LuaTable config = new LuaTable();
        config.setTable(LuaAlert.ATTR_ALERT_MESSAGE, message);
        config.setTable(LuaAlert.ATTR_ALERT_TYPE, Double.valueOf(KonyAlert.KONY_ALERT_TYPE_CONFIRMATION));
        config.setTable(LuaAlert.ATTR_ALERT_HANDLER, handler);
        return config;
    }

    private static void runScriptThread() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmationAnswerReachesTheHandler() {
        startKonyMain();
        Object alert = LuaAlert.createAlert(new Object[] {confirmation("Delete?"), LuaNil.nil});
        ShadowLooper.idleMainLooper();

        assertTrue(alert instanceof LuaAlert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(1, LuaAlert.getAlertsList().size());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runScriptThread();

        assertEquals(0, LuaAlert.getAlertsList().size());
        assertEquals(1, answers.size());
        assertEquals(Boolean.FALSE, answers.get(0));
    }

    @Test
    public void dismissedAlertsAnswerAsCancelled() {
        startKonyMain();
        LuaAlert.createAlert(new Object[] {confirmation("One"), LuaNil.nil});
        Object second = LuaAlert.createAlert(new Object[] {confirmation("Two"), LuaNil.nil});
        ShadowLooper.idleMainLooper();
        assertEquals(2, LuaAlert.getAlertsList().size());

        LuaAlert.dismissAlert(new Object[] {second});
        ShadowLooper.idleMainLooper();
        assertEquals(1, LuaAlert.getAlertsList().size());

        LuaAlert.dismissAlerts();
        runScriptThread();
        assertEquals(0, LuaAlert.getAlertsList().size());
        assertEquals(2, answers.size());
        assertEquals(Boolean.FALSE, answers.get(0));
        assertEquals(Boolean.FALSE, answers.get(1));
    }
}
