package com.solvavo.api.ui;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Script widget of a browser (shown by KonyWeb): it loads the page of requestURLConfig (URL,
 * requestMethod 2 for a POST, the form fields requestData and the headers), else url, else the
 * HTML of htmlString. The page's start and end go to onPageStarted and onPageFinished, and a load
 * that succeeds or fails to onSuccess or onFailure, each with the browser and a table of the page's
 * originalURL (and the error's errorCode or httpStatusCode). With handleRequest set, a page the
 * user opens goes to it first (the browser, and originalURL with the page's queryParams) on the
 * script thread: the browser opens the page only when the function answers false or nothing.
 */
public class LuaWeb extends LuaWidget {
    public static final String ATTR_WEB_HTMLSTRING = "htmlString";
    public static final String ATTR_WEB_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
    public static final String ATTR_WEB_ENABLE_ZOOM = "enableZoom";
    public static final String ATTR_WEB_DETECT_TEL_NUMBER = "detectTelNumber";
    public static final String ATTR_WEB_CLEAR_CANVAS = "clearCanvasBeforeLoading";
    public static final String ATTR_WEB_URL = "url";
    public static final String ATTR_WEB_REQUEST_URL_CONFIG = "requestURLConfig";
    public static final String ATTR_WEB_ON_PAGE_STARTED = "onPageStarted";
    public static final String ATTR_WEB_ON_PAGE_FINISHED = "onPageFinished";
    public static final String ATTR_WEB_HANDLE_REQUEST = "handleRequest";
    public static final String ATTR_WEB_ON_SUCCESS = "onSuccess";
    public static final String ATTR_WEB_ON_FAILURE = "onFailure";
    public static final String ATTR_WEB_SHELL_TYPE = "shellType";

    private static final String[] PROPERTIES = {ATTR_WEB_HTMLSTRING, ATTR_WEB_SCREEN_LEVEL_WIDGET,
            ATTR_WEB_ENABLE_ZOOM, ATTR_WEB_DETECT_TEL_NUMBER, ATTR_WEB_CLEAR_CANVAS, ATTR_WEB_URL,
            ATTR_WEB_REQUEST_URL_CONFIG, ATTR_WEB_ON_PAGE_STARTED, ATTR_WEB_ON_PAGE_FINISHED,
            ATTR_WEB_HANDLE_REQUEST, ATTR_WEB_ON_SUCCESS, ATTR_WEB_ON_FAILURE, ATTR_WEB_SHELL_TYPE};

    private KonyWeb web;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaWeb(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        LuaImageGallary.takeProperties(this, basicConfig, PROPERTIES);
        if (pspConfig != null) {
            LuaImageGallary.takeProperties(this, pspConfig, new String[] {ATTR_WEB_SHELL_TYPE});
        }
    }

    private LuaWeb(LuaWeb reference) {
        super(reference.list.size(), reference.map.size());
    }

    @Override
    public String getType() {
        return "Browser";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            web = new KonyWeb(KonyMain.getActContext(), LuaImageGallary.intValue(super.getTable(ATTR_WEB_SHELL_TYPE), 0));
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = web;
            widgetState = KONY_WIDGET_RESTORE;
            web.setZoomEnabled(Boolean.TRUE.equals(super.getTable(ATTR_WEB_ENABLE_ZOOM)));
            web.setTelephonyEnabled(!Boolean.FALSE.equals(super.getTable(ATTR_WEB_DETECT_TEL_NUMBER)));
            web.setClearOnLoad(!Boolean.FALSE.equals(super.getTable(ATTR_WEB_CLEAR_CANVAS)));
            web.setUrlHandler(new PageEvents());
            web.setPageLoadListener(new KonyWeb.PageLoadListener() {
                @Override
                public void onPageLoaded(boolean success, String url, String description, LuaTable errorObject) {
                    LuaTable params = errorObject != null ? errorObject : new LuaTable();
                    params.setTable("originalURL", url);
                    raise(success ? ATTR_WEB_ON_SUCCESS : ATTR_WEB_ON_FAILURE, params);
                }
            });
            boolean request = setRequest();
            // A flex container places the web view itself; other parents hold its container.
            if (!isParentTypeFlex()) {
                web.attachView();
                shownView = web.getContainerView();
            } else if (request) {
                web.loadContent();
            }
            if (!request) {
                web.loadHtmlString(htmlString());
            }
        }
        return shownView;
    }

    @Override
    public View getViewForAutomation() {
        return web;
    }

    private String htmlString() {
        Object html = super.getTable(ATTR_WEB_HTMLSTRING);
        return html instanceof String ? (String) html : null;
    }

    /**
     * Gives the view the page to load: requestURLConfig's, else url; false when there is none.
     */
    private boolean setRequest() {
        Object config = super.getTable(ATTR_WEB_REQUEST_URL_CONFIG);
        if (config instanceof LuaTable) {
            LuaTable request = (LuaTable) config;
            Object url = request.getTable("URL");
            web.setUrl(url instanceof String ? (String) url : null);
            web.setHttpMethod(LuaImageGallary.intValue(request.getTable("requestMethod"), 1));
            Object data = request.getTable("requestData");
            web.setPostParams(data instanceof LuaTable ? new Hashtable(((LuaTable) data).map) : null);
            Object headers = request.getTable("headers");
            web.setRequestHeaders(headers instanceof LuaTable ? new Hashtable(((LuaTable) headers).map) : null);
            return true;
        }
        Object url = super.getTable(ATTR_WEB_URL);
        if (url instanceof String) {
            web.setUrl((String) url);
            web.setHttpMethod(1);
            web.setPostParams(null);
            web.setRequestHeaders(null);
            return true;
        }
        return false;
    }

    /** Loads the page of the request or url, else the HTML string. */
    private void load() {
        if (setRequest()) {
            web.loadContent();
        } else {
            web.loadHtmlString(htmlString());
        }
    }

    /** Sends the browser's event with the browser and its parameters to the script thread. */
    private void raise(String event, LuaTable params) {
        Object callback = super.getTable(event);
        if (callback instanceof Function) {
            postCallback((Function) callback, this, params);
        }
    }

    private static LuaTable pageParams(String url) {
        LuaTable params = new LuaTable();
        params.setTable("originalURL", url);
        return params;
    }

    /** The page events the view tells its URL handler. */
    private class PageEvents implements WebEventHandler {
        @Override
        public boolean handleUrl(final String url) {
            final Object callback = LuaWeb.super.getTable(ATTR_WEB_HANDLE_REQUEST);
            if (!(callback instanceof Function)) {
                return false;
            }
            final LuaTable params = pageParams(url);
            LuaTable query = new LuaTable();
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    query.setTable(name, uri.getQueryParameter(name));
                }
            }
            params.setTable("queryParams", query);
            final KonyWeb view = web;
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    Object[] result = null;
                    try {
                        result = ((Function) callback).execute(new Object[] {LuaWeb.this, params});
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, "LuaWeb", Log.getStackTraceString(e));
                    }
                    if (result == null || result.length == 0 || !Boolean.TRUE.equals(result[0])) {
                        KonyMain.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
                }
            });
            return true;
        }

        @Override
        public void onPageStarted(String url) {
            raise(ATTR_WEB_ON_PAGE_STARTED, pageParams(url));
        }

        @Override
        public void onPageFinished(String url) {
            raise(ATTR_WEB_ON_PAGE_FINISHED, pageParams(url));
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || web == null) {
            return;
        }
        if (ATTR_WEB_HTMLSTRING.equals(key)) {
            web.loadHtmlString(value instanceof String ? (String) value : null);
        } else if (ATTR_WEB_URL.equals(key) || ATTR_WEB_REQUEST_URL_CONFIG.equals(key)) {
            load();
        } else if (ATTR_WEB_ENABLE_ZOOM.equals(key)) {
            web.setZoomEnabled(Boolean.TRUE.equals(value));
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (web != null) {
            web.setVisible(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (web != null) {
            web.destroyWebView();
        }
        web = null;
        shownView = null;
        super.cleanup();
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaWeb(this));
    }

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
        View view = getViewForAutomation();
        if (view instanceof KonyWeb) {
            ((KonyWeb) view).respondToSafeBrowsingHit(url, action, allowReporting);
        }
    }

    /**
     * Posts data (args[2], a table of form fields) to the URL args[1] in the browser's web view
     * (args[0] is this widget).
     */
    public void postData(Object[] args) {
        View view = getViewForAutomation();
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
