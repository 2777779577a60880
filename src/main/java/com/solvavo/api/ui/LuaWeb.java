package com.solvavo.api.ui;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Script widget of a browser (shown by KonyWeb).
 */
public class LuaWeb extends LuaWidget {
    public static final String ATTR_WEB_HTMLSTRING = "htmlString";
    public static final String ATTR_WEB_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
    public static final String ATTR_WEB_ENABLE_ZOOM = "enableZoom";
    public static final String ATTR_WEB_DETECT_TEL_NUMBER = "detectTelNumber";
    public static final String ATTR_WEB_CLEAR_CANVAS = "clearCanvasBeforeLoading";

    /** True when the browser is a screen-level widget (it takes the form's whole screen). */
    public boolean isScreenLevel() {
        return Boolean.TRUE.equals(getTable(ATTR_WEB_SCREEN_LEVEL_WIDGET));
    }

    public boolean isScreenLevelBrowser() {
        return isScreenLevel();
    }

    /** What KonyWeb calls its listeners back through (the widget implements these). */
    interface JsResultCallback {
        void onResult(String result);
    }

    interface WebEventHandler extends KonyWeb.UrlRequestHandler {
        boolean handleUrl(String url);

        void onPageStarted(String url);

        void onPageFinished(String url);
    }

    interface SafeBrowsingWhitelistCallback extends KonyWeb.SafeBrowsingWhitelistListener {
        void onWhitelistUpdated(Boolean value);
    }

    interface SafeBrowsingInitCallback extends KonyWeb.SafeBrowsingInitListener {
        void onInitialized(Boolean value);
    }

    interface SafeBrowsingHitCallback extends KonyWeb.SafeBrowsingHitListener {
        void onSafeBrowsingHit(String url, int threatType);
    }

    interface HttpAuthCallback extends KonyWeb.HttpAuthListener {
        void onHttpAuthRequest(int action);
    }

    interface ProgressCallback extends KonyWeb.ProgressListener {
        void onProgressChanged(int progress);
    }

    /** Hosts that safe browsing lets through; the callback gets whether the list was taken. */
    public static void setSafeBrowsingWhitelist(Vector hosts, final Function callback) {
        KonyWeb.setSafeBrowsingWhitelist(hosts, new SafeBrowsingWhitelistCallback() {
            @Override
            public void onWhitelistUpdated(Boolean value) {
                callBack(callback, value);
            }
        });
    }

    public static String getSafeBrowsingPrivacyPolicyUrlFromWebView() {
        return KonyWeb.getSafeBrowsingPrivacyPolicy();
    }

    /** Starts safe browsing; the callback gets whether it started. */
    public static void setOnSafeBrowsingInitializedCallback(final Function callback) {
        KonyWeb.startSafeBrowsing(new SafeBrowsingInitCallback() {
            @Override
            public void onInitialized(Boolean value) {
                callBack(callback, value);
            }
        });
    }

    /** Answers the safe browsing hits pending for the URL (0 interstitial, 1 proceed, 2 back to safety). */
    public void setSafeBrowsingResponse(String url, int action, Boolean allowReporting) {
        View view = getWidget();
        if (view instanceof KonyWeb) {
            ((KonyWeb) view).respondToSafeBrowsingHit(url, action, allowReporting);
        }
    }

    /**
     * Posts data (args[2], a table of form fields) to the URL args[1] in the browser's web view
     * (args[0] is this widget).
     */
    public void postData(Object[] args) {
        View view = getWidget();
        if (view instanceof KonyWeb) {
            KonyWeb web = (KonyWeb) view;
            web.setUrl((String) args[1]);
            web.setHttpMethod(2);
            web.setPostParams(args.length > 2 && args[2] instanceof LuaTable ? ((LuaTable) args[2]).map : null);
            web.loadContent();
        }
    }

    private static void callBack(final Function callback, final Object value) {
        KonyMain.getVMThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.execute(new Object[] { value });
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, "LuaWeb", Log.getStackTraceString(e));
                }
            }
        });
    }
}
