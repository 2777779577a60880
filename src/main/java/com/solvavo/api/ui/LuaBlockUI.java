package com.solvavo.api.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/**
 * The loading screen of the scripts (kony.application.showLoadingScreen, and a widget's blocking
 * setEnabled): a dialog over the current form with a progress indicator and a text, that blocks
 * the user's input until it is dismissed when it is blocking.
 */
public class LuaBlockUI {
    private static LuaBlockUI instance;

    private Dialog dialog;
    private String statusText = "";
    private boolean blocking = true;
    private boolean showProgress = true;

    private LuaBlockUI() {
    }

    public static synchronized LuaBlockUI getInstance() {
        if (instance == null) {
            instance = new LuaBlockUI();
        }
        return instance;
    }

    /** True while a loading screen is showing. */
    public static boolean isCurrentlyBlocked() {
        return instance != null && instance.dialog != null && instance.dialog.isShowing();
    }

    public static void dismissBlockUI() {
        if (instance != null) {
            instance.dismiss();
        }
    }

    /**
     * The arguments of showLoadingScreen: skin, text, position, blocking, show progress
     * indicator, platform properties.
     */
    public void setProperties(Object[] args) {
        statusText = args.length > 1 && args[1] instanceof String ? (String) args[1] : "";
        blocking = !(args.length > 3 && Boolean.FALSE.equals(args[3]));
        showProgress = !(args.length > 4 && Boolean.FALSE.equals(args[4]));
    }

    public void setStatusText(String text) {
        statusText = text != null ? text : "";
    }

    public void show() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (KonyMain.getActContext() == null) {
                    return;
                }
                LinearLayout layout = new LinearLayout(KonyMain.getActContext());
                layout.setGravity(Gravity.CENTER);
                int padding = KonySkin.getScreenPixels(16);
                layout.setPadding(padding, padding, padding, padding);
                ProgressBar progress = new ProgressBar(KonyMain.getActContext());
                progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                layout.addView(progress);
                TextView text = new TextView(KonyMain.getActContext());
                text.setText(statusText);
                text.setPadding(padding, 0, 0, 0);
                layout.addView(text);
                dialog = new Dialog(KonyMain.getActContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                dialog.setCancelable(!blocking);
                dialog.setCanceledOnTouchOutside(!blocking);
                dialog.show();
            }
        });
    }

    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
