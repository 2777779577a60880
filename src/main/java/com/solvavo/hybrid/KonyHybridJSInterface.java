package com.solvavo.hybrid;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.JSONUtil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The object that a hybrid app's web view (KonyWeb, KonyCordovaWeb) exposes to its pages as
 * "androidhybrid", made with that web view and the app's shell type.
 */
public class KonyHybridJSInterface {
    final WebView web;
    final int shellType;

    public KonyHybridJSInterface(WebView web, int shellType) {
        this.web = web;
        this.shellType = shellType;
    }

    /**
     * A page calls the app's function with the values of the JSON array args; it runs on the
     * script thread, and its results go to the page's function callback, when one is named.
     */
    @JavascriptInterface
    public void executeFunctionInNativeContext(final String function, String args, final String callback) {
        LuaTable params = null;
        try {
            params = args != null ? JSONUtil.getLuaList(new JSONArray(args)) : null;
        } catch (JSONException e) {
            // arguments that are no JSON array: the function runs without them
        }
        final LuaTable functionArgs = params;
        KonyMain.postAsync(new Runnable() {
            public void run() {
                Object[] results = KonyHybridLuaInterface.executeLuaFunction(function, functionArgs);
                LuaTable answer = new LuaTable();
                for (int i = 0; results != null && i < results.length; i++) {
                    answer.add(results[i]);
                }
                KonyHybridLuaInterface.executeJsFunction(web, callback, answer);
            }
        });
    }
}
