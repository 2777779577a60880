package com.solvavo.api.ui;

import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

import java.util.Enumeration;

/**
 * A form of a hybrid app (form type 1, single-page app, or 2, thin client): its content is a web
 * page in a WebView, and the scripts call the page's functions through it.
 */
public class LuaHybridForm extends LuaForm {
    /** The hybrid form shown last; the page functions run in its web view. */
    private static LuaHybridForm currentHybridForm;
    private WebView webView;

    public LuaHybridForm(LuaTable form, int state) {
        super(form, state);
    }

    public LuaHybridForm(LuaTable form, LuaTable baseProperties, LuaTable appTemplate, int state) {
        super(form, baseProperties, appTemplate, state);
    }

    public static LuaHybridForm createInstance(LuaTable form, int state) {
        LuaHybridForm hybridForm = new LuaHybridForm(form, state);
        currentHybridForm = hybridForm;
        return hybridForm;
    }

    public static LuaHybridForm createInstance(LuaTable form, LuaTable baseProperties, LuaTable appTemplate, int state) {
        LuaHybridForm hybridForm = new LuaHybridForm(form, baseProperties, appTemplate, state);
        currentHybridForm = hybridForm;
        return hybridForm;
    }

    /** The web view that holds the form's page, made when it is first needed. */
    private WebView getWebView() {
        if (webView == null) {
            webView = new WebView(KonyMain.getActContext());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return webView;
    }

    /** Drops the web view even when the form is still in the forms list. */
    public void forceCleanup() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (currentHybridForm == this) {
            currentHybridForm = null;
        }
    }

    /** Runs a function of the single-page app's page with the table as a JSON argument. */
    public static Object[] executeFunctionInSPAContext(String function, LuaTable args) {
        return executeFunctionInPage(function, args);
    }

    /** Runs a function of the thin client's page with the table as a JSON argument. */
    public static Object[] executeFunctionInTCContext(String function, LuaTable args) {
        return executeFunctionInPage(function, args);
    }

    private static Object[] executeFunctionInPage(String function, LuaTable args) {
        final LuaHybridForm form = currentHybridForm;
        if (form == null || function == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        if (args != null) {
            Enumeration keys = args.map.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                try {
                    json.put(key.toString(), args.map.get(key));
                } catch (org.json.JSONException e) {
                    // a value JSON cannot hold is left out
                }
            }
        }
        final String script = function + "(" + json + ")";
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                form.getWebView().evaluateJavascript(script, null);
            }
        });
        return null;
    }
}
