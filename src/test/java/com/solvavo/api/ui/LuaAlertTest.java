package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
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

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alertMessageReadsOnTheDialogAsDrawn() {
        startKonyMain();
        LuaAlert.createAlert(new Object[] {confirmation("Delete the draft?"), LuaNil.nil});
        ShadowLooper.idleMainLooper();
        View window = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        TextView message = text(window, "Delete the draft?");

        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        message.getLocationInWindow(at);
        // Beside the text, in the message's padding: what the dialog draws behind it.
        int behind = shot.getPixel(at[0] + 2, at[1] + 2);

        double text = luminance(message.getCurrentTextColor());
        double background = luminance(behind);
        double contrast = (Math.max(text, background) + 0.05) / (Math.min(text, background) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 4.5);
    }
}
