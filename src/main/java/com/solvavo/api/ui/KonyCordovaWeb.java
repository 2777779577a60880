/*
 * Wraps Cordova's SystemWebView as a page widget that also hosts Cordova plugins and routes page
 * events back to registered listeners. The constructor sets up WebView settings, Cordova's engine
 * and the shared CordovaInterface, then installs the two client classes below. Those clients
 * report load, progress, error, Safe Browsing and history events to the listeners held in this
 * object's fields. Outgoing URLs are sent to external apps, to the request handler, or left to
 * Cordova. The owner sets the URL, load mode and form parameters before attachToContainer or
 * loadIfNeeded, which build a GET or POST request from them.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.api.net.KonyCookieSyncManagerURLConnection;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;
import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LayoutUtil;
import app.bridge.NavigationStateListener;
import app.bridge.StateChangeNotifier;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * A web view built on Cordova's SystemWebView.
 */
public class KonyCordovaWeb extends SystemWebView implements
        StateChangeNotifier, FlexGreedyInterface, FlexWidgetSkinDefaults {

    /**
     * A negative value means no explicit height was set; setHeight makes it non-negative, which
     * turns on the custom drag handling in onInterceptTouchEvent.
     */
    private int customHeight = -1;
    private Context context;
    /**
     * Base address that loadGetUrl and loadPostUrl read; setUrl stores it, and nothing loads until
     * one of the load methods runs.
     */
    private String url;

    public static int SHELL_TYPE_BASIC = 1;
    public static int SHELL_TYPE_HYBRID = 2;

    /**
     * Static, so every instance shares the first CordovaInterfaceImpl built, tied to the activity
     * context current when the first web view was constructed.
     */
    public static CordovaInterface cordovaInterface = null;

    /**
     * Parameter to the support HTML.SetMixedContentMode API
     */
    public void setMixedContentMode2(int mixedContentMode) {
        // Mixed content modes exist only from API 21, so older devices keep their default and the
        // value is ignored.
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        // Values 0, 1 and 2 are passed straight through as WebSettings' always-allow, never-allow
        // and compatibility modes; any other value is logged and leaves the setting unchanged.
        switch (mixedContentMode) {
            case 0:
                getSettings().setMixedContentMode(0);
                break;
            case 1:
                getSettings().setMixedContentMode(1);
                break;
            case 2:
                getSettings().setMixedContentMode(2);
                break;
            default:
                KonyApplication.getLogger().log(2, "KonyCordovaWeb", "Invalid constant " +
                        "assigned to mixedContentMode property");
        }
    }



    /**
     * Receives URLs from shouldOverrideUrlLoading and handleRequest; it is cast to
     * CordovaWebWidget.UrlRequestCallback on use, so a handler that does not implement that type
     * fails with ClassCastException.
     */
    private UrlRequestHandler requestHandler;

    /**
     * Parameters appended to a GET query or joined into a POST body; Hashtable iteration order is
     * unspecified, so the pair order in the request is not fixed.
     */
    private Hashtable<String, String> formParams;

    /**
     * Offsets added to each value passed to applyMargins and applyPadding; both hold zeros here,
     * so callers' values pass through unchanged.
     */
    private int[] margins = { 0, 0, 0, 0 };
    private int[] paddings = { 0, 0, 0, 0 };

    /**
     * 2 selects POST in loadByMode; every other value means GET.
     */
    private int loadMode = 1;

    private boolean telephonyEnabled = true;

    private boolean touchInterceptEnabled = false;

    /**
     * Interface to listen to page loads.
     */
    interface PageLoadListener {
    }

    /**
     * Interface to listen to progress of page loads.
     */
    interface ProgressListener{
    }

    

    /**
     * Interface to listen when a url request is handled
     */
    interface UrlRequestHandler {
    }

    /**
     * Held in safeBrowsingListener and cast to CordovaWebWidget.SafeBrowsingCallback when a hit
     * arrives; while it is null, Cordova's default hit handling runs.
     */
    interface SafeBrowsingListener {
    }

    /**
     * Gets canGoForward and canGoBackward updates after each page finish, history change and
     * registration.
     */
    NavigationStateListener stateListener = null;
    
    /**
     * Registered as evalJsInterfaceCallback by addEvalJsInterface; evaluateScript's javascript
     * URLs call it, so that method only gets results once the interface has been added.
     */
    class EvalCallbackBridge {
        /** The page hands an evaluated script's result back here, by the counter evaluateScript gave it. */
        @android.webkit.JavascriptInterface
        public void setReturnValue(String callbackId, String result) {
            // Removing the entry means each callback fires at most once; an unknown or already
            // used id finds nothing and is dropped. The result string "undefined", in any case, is
            // reported as null.
            CordovaWebWidget.JsResultCallback callback = evalCallbacks.remove(callbackId);
            if (callback != null) {
                callback.onResult("undefined".equalsIgnoreCase(result) ? null : result);
            }
        }
    }
    
    /**
     * Counter that pairs each evaluated script with its callback.
     */
    int evalCounter ;
    /**
     * Pending evaluation callbacks keyed by their counter value.
     */
    Hashtable<String,CordovaWebWidget.JsResultCallback> evalCallbacks = new Hashtable<String,CordovaWebWidget.JsResultCallback> ();
    
    /**
     * When false, onPageStarted does not show the activity's loading indicator, but onPageFinished
     * still hides it.
     */
    private boolean notifyOnPageStart = true;

    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View videoLoadingProgressView;
    private boolean customViewFullscreen = false;
    /**
     * Checked by loadGetUrl and loadHtml before they clear the view.
     */
    private Boolean clearViewOnLoad = true;

    /**
     * shellType 0 suppresses the hybrid JavaScript bridge, and so does a global shell type equal
     * to 1 (the value of SHELL_TYPE_BASIC).
     */
    KonyCordovaWeb(Context context, int shellType) {
        super(context);

        this.context = context;
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.getSettings().setBuiltInZoomControls(true);

        this.getSettings().setAllowFileAccess(true);
        // Caching starts disabled; resetCacheMode switches to the default policy later.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (KonyMain.getShellType() != 1 && shellType != 0) {
            this.addJavascriptInterface(new KonyHybridJSInterface(this, shellType), "androidhybrid");
        }

        // The engine is created before the storage and Cordova setup because CordovaWebViewImpl
        // wraps it and both clients below take it as their parent.
        SystemWebViewEngine engine = new SystemWebViewEngine(this);

        enableDomStorage();
        enableDatabase();

        // Creates the global cookie sync manager before any page loads; this constructor runs it
        // on every instance.
        CookieSyncManager.createInstance(this.context);
        setZoomControls(false);


        CordovaWebView cdvWebView = new CordovaWebViewImpl(engine);
        ConfigXmlParser parser = new ConfigXmlParser();

            // Reads plugin entries and preferences from the app's Cordova config through the
            // current activity context, which must therefore exist at construction.
            parser.parse(KonyMain.getActContext());

        if(cordovaInterface == null)
            cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
        if (cordovaInterface != null) {
            cdvWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        }
        // The clients are set once the engine has its preferences (Cordova's clients read them when made)
        this.setWebChromeClient(new BrowserChromeClient(engine));
        this.setWebViewClient(new BrowserWebViewClient(engine));

    }

    /**
     * Must be called before evaluateScript is used, or the generated javascript URL has no bridge
     * to report through.
     */
    void addEvalJsInterface() {
        addJavascriptInterface(new EvalCallbackBridge(), "evalJsInterfaceCallback");
    }

    /**
     * 	Helper class for Kony's Js
     */

    void addKonyJsInterface() {
        // Exposes KonyJsInterfaceToWebview to page scripts under the global name kony.
        addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
    }


    /**
     * Called through reflection, so if the setter is missing or throws, the error is logged and
     * DOM storage stays at its default rather than failing construction.
     */
    private void enableDomStorage() {
        WebSettings s = this.getSettings();
        try {
            Method m = s.getClass().getMethod("setDomStorageEnabled",
                    boolean.class);
            m.invoke(s, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb",
                    Log.getStackTraceString(e));
        }
    }

    /**
     * Points the WebSQL database path at a private app directory named database, then turns
     * databases on. Both calls go through reflection and any failure is only logged.
     */
    private void enableDatabase() {
        WebSettings s = this.getSettings();
        try {
            String path = this.context.getApplicationContext().getDir(
                    "database", Context.MODE_PRIVATE).getPath();
            Method m = s.getClass().getMethod("setDatabasePath", String.class);
            m.invoke(s, path);
            m = s.getClass().getMethod("setDatabaseEnabled", boolean.class);
            m.invoke(s, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb",
                    Log.getStackTraceString(e));
        }

    }

    /**
     * Built-in controls and zoom support are set together; the constructor calls this with false,
     * overriding the earlier setBuiltInZoomControls(true).
     */
    void setZoomControls(boolean flag) {
        this.getSettings().setBuiltInZoomControls(flag);
        this.getSettings().setSupportZoom(flag);
    }

    /**
     * When false, tel: links are not handed to the dialer; shouldOverrideUrlLoading returns false
     * and the WebView handles the link itself.
     */
    void setTelephonyEnabled(boolean flag) {
        telephonyEnabled = flag;
    }

    void setNotifyOnPageStart(boolean flag) {
        notifyOnPageStart = flag;
    }

    void setCustomViewFullscreen(boolean flag) {
        customViewFullscreen = flag;
    }



    /**
     * Adds logging, the loading indicator, listener callbacks and URL routing around Cordova's own
     * client; each override still calls the superclass so Cordova's plugin hooks keep running.
     */
    class BrowserWebViewClient extends SystemWebViewClient {

        public BrowserWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onLoadResource " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageFinished " + url);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().hideLoadingIndicator();
            }

            // The listener is cast to CordovaWebWidget.PageLoadCallback; a successful finish
            // reports true, the URL and a null error.
            if (pageListener != null) {
                ((CordovaWebWidget.PageLoadCallback) pageListener).onPageLoadResult(true, url, null);
            }
            super.onPageFinished(view, url);

            // Only the first finished page forces a relayout, so wrap-content sizing is measured
            // once content exists; release resets the flag.
            if(!pageFinished) {
                requestLayout();
                pageFinished = true;
            }

            if (stateListener != null) {
                stateListener.updateState("canGoForward",
                        KonyCordovaWeb.this.canGoForward());
                stateListener.updateState("canGoBackward",
                        KonyCordovaWeb.this.canGoBack());
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageStarted " + url);
            // Shown only when page-start notification is enabled and an activity is available.
            if (notifyOnPageStart && KonyMain.getActContext() != null) {
                KonyMain.getActContext().showLoadingIndicator();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "Failed to load URL " + failingUrl + "\n\tReason : "
                            + description + "\n\tErrorCode : " + errorCode);

            // Failures reach the same page listener with false and the WebView's description as
            // the error text.
            if (pageListener != null) {
                ((CordovaWebWidget.PageLoadCallback) pageListener).onPageLoadResult(false, failingUrl, description);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
                       final SafeBrowsingResponse callback) {

            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().hideLoadingIndicator();
            }

            // Locks on the web view so the listener check and the queuing step do not interleave
            // with setSafeBrowsingListener, which is synchronized on the same object.
            synchronized (KonyCordovaWeb.this) {
                if (safeBrowsingListener != null) {
                    String url = request.getUrl().toString();
                    // Responses are queued per URL, so repeated hits on one page before the app
                    // answers are all kept; respondToSafeBrowsingHit later answers every queued
                    // response at once.
                    synchronized (safeBrowsingCallbacks) {
                        ArrayList<SafeBrowsingResponse> reqCallbacks = safeBrowsingCallbacks.get(url);
                        if (reqCallbacks == null) {
                            reqCallbacks = new ArrayList<SafeBrowsingResponse>();
                            reqCallbacks.add(callback);
                            safeBrowsingCallbacks.put(url, reqCallbacks);
                        }
                        else {
                            reqCallbacks.add(callback);
                        }
                    }
                    ((CordovaWebWidget.SafeBrowsingCallback) safeBrowsingListener).onSafeBrowsingHit(url, threatType);
                }
                else {
                    // With no listener, Cordova's superclass decides the response immediately and
                    // nothing is queued.
                    super.onSafeBrowsingHit(view, request, threatType, callback);
                }
            }
        }

        /**
         * Returns true when the URL was handed to an external activity and also when no activity
         * context exists; it returns false only when Android finds no app for the intent, which
         * lets the WebView try the URL itself.
         */
        private boolean openExternal(String url) {
            try {
                Intent callintent = new Intent(Intent.ACTION_VIEW);
                callintent.setData(Uri.parse(url));
                    if (KonyMain.getActContext() != null) {
                        KonyMain.getActContext().startActivity(callintent);
                    }
                return true;
            } catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", e.getMessage() + "");
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Activity not found to handle " + url);
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The URI parse only supplies the path for the media check below; a malformed URL
            // leaves path null and routing goes on by string prefix.
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "shouldOverrideUrlLoading " + url);
            String path = null;
            try {
                URI uri = new URI(url);
                path = uri.getPath();
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URL Path " + path);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e);
            }

            if (url.equals("about:blank")) {
                return true;
            } else if (url.startsWith("geo:0,0?q=")) {
                // launch map application
                return openExternal(url);

            } else if (url.startsWith("market")) {
                // launch app market
                return openExternal(url);

            } else if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
                //Launch Media Player
                return openExternal(url);
            } else if (url.startsWith("tel:")) {
                // Returns false when telephony is disabled, so the WebView itself tries to load
                // the tel: link.
                if (telephonyEnabled) {
                    return openExternal(url);
                } else {
                    return false;
                }
            } else if (url.startsWith("mailto:")) {
                // Builds an ACTION_SEND email from the mailto parts; each optional field is added
                // only when present, and bcc comes from the raw headers because MailTo has no
                // getter for it.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String to = mt.getTo();
                if (to != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                }
                String subject = mt.getSubject();
                if (subject != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                String cc = mt.getCc();
                if (cc != null) {
                    i.putExtra(Intent.EXTRA_CC, new String[] { cc });
                }
                String body = mt.getBody();
                if (body != null) {
                    i.putExtra(Intent.EXTRA_TEXT, body);
                }
                String bcc = mt.getHeaders().get("bcc");
                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
                }

                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(i);
                }
                return true;
            } else if (url.contains("KonyCall") || url.contains("khparams")) {
                // URLs containing KonyCall or khparams go to the handler, or to Cordova when none
                // is set.
                final UrlRequestHandler r = requestHandler;
                if (r != null) {
                    return ((CordovaWebWidget.UrlRequestCallback) r).shouldOverrideUrl(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
             } else if(requestHandler != null) {
                return ((CordovaWebWidget.UrlRequestCallback) requestHandler).shouldOverrideUrl(url);
            }else if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return openExternal(url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            // After each history change the current back and forward ability is sent to the state
            // listener.
            super.doUpdateVisitedHistory(view, url, isReload);
            if (stateListener != null) {
                stateListener.updateState("canGoForward",
                        KonyCordovaWeb.this.canGoForward());
                stateListener.updateState("canGoBackward",
                        KonyCordovaWeb.this.canGoBack());
            }
        }
    }

    /**
     * Sends a URL to the request handler outside the WebView's own routing; without a handler the
     * answer is false.
     */
    boolean handleRequest(String url) {
        KonyApplication.getLogger().log(0, "KonyCordovaWeb", "handleRequest " + url);
        final UrlRequestHandler r = requestHandler;
        if (r != null) {
            return ((CordovaWebWidget.UrlRequestCallback) r).shouldOverrideUrl(url);
        }
        return false;
    }

    /**
     * Adds the stored offsets into the caller's array in place, so the caller's array is changed;
     * it needs at least four elements.
     */
    void applyMargins(int[] marginValues) {
        for (int i = 0; i < 4; i++) {
            marginValues[i] += margins[i];
        }
        LayoutUtil.applyMargins(marginValues, container, containerParams);
    }

    /**
     * The array is read in Android's setPadding order: left, top, right, bottom.
     */
    void applyPadding(int[] paddingValues) {
        for (int i = 0; i < 4; i++) {
            paddingValues[i] += paddings[i];
        }
        this.setPadding(paddingValues[0], paddingValues[1], paddingValues[2], paddingValues[3]);
    }

    /**
     * Set after the first finished page and cleared by release; guards the one-time relayout in
     * onPageFinished.
     */
    boolean pageFinished;

    /**
     * Extends Cordova's chrome client with progress reporting, database quota growth, fullscreen
     * video and a geolocation permission dialog.
     */
    final class BrowserChromeClient extends SystemWebChromeClient {

        private AlertDialog locationDialog = null;

        Function hideCustomViewCallback = null;

        public BrowserChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
            // Set as the activity's dismiss callback while a fullscreen custom view is showing, so
            // an activity-level dismissal removes the video view.
            hideCustomViewCallback = new Function() {

                @Override
                public synchronized Object[] execute(Object[] args)
                throws Exception {
                    onHideCustomView();
                    return null;
                }

            };
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress values from the WebView are sent unchanged to the listener, cast to
            // CordovaWebWidget.ProgressCallback.
            if (progressListener != null) {
                ((CordovaWebWidget.ProgressCallback)progressListener).onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {

            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                    estimatedSize, totalUsedQuota, quotaUpdater);
            // Raises the quota to the estimated size, so a request of 5 MB is granted a 5 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Created lazily and kept in the outer field, so each web view reuses one
            // indeterminate spinner.
            if (videoLoadingProgressView == null) {
                videoLoadingProgressView = new ProgressBar(context, null,
                        android.R.attr.progressBarStyleLarge);
                ((ProgressBar) videoLoadingProgressView).setIndeterminate(true);
                videoLoadingProgressView.setVisibility(View.VISIBLE);
            }
            return videoLoadingProgressView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Without the fullscreen flag, Cordova's default custom view handling runs.
            if (!customViewFullscreen) {
                super.onShowCustomView(view, callback);
                return;
            }

            if (view == null || KonyMain.getActivityContext() == null) {
                return;
            }

            if (customViewCallback != null) {
                // On showing a custom view, release the previous one
                customViewCallback.onCustomViewHidden();
            }

            // The dismiss callback is registered before the view is added, so an activity
            // dismissal can always reach onHideCustomView.
            KonyMain.getActivityContext().setDismissCallback(hideCustomViewCallback);

            // The black, clickable container covers the activity and absorbs touches meant for the
            // views beneath it.
            customViewContainer = new FrameLayout(context);
            customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            customViewContainer.setBackgroundColor(Color.BLACK);
            customViewContainer.setClickable(true);
            customViewContainer.addView(view);
            customViewCallback = callback;
            // The height is the display's pixel height, not MATCH_PARENT; resizeCustomView
            // recomputes it later.
            int deviceHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            FrameLayout.LayoutParams custonVideoViewParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, deviceHeight);
            FrameLayout decorView = (FrameLayout) KonyMain.getActContext()
                    .getWindow().getDecorView();
            decorView.addView(customViewContainer, custonVideoViewParams);
        }

        @Override
        public void onHideCustomView() {
            // Clears the dismiss callback first so the activity no longer routes dismissals to a
            // view that is gone.
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().setDismissCallback(null);
            }

            // The container is removed only while a callback is held, so a second hide call does
            // nothing here but still reaches the superclass.
            if (customViewCallback != null) {
                FrameLayout decorView = (FrameLayout) KonyMain.getActContext()
                        .getWindow().getDecorView();
                decorView.removeView(customViewContainer);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        private View createLocationPromptView(String origin,
                GeolocationPromptListener l) {
            // Needs an activity context for the layout and checkbox; without one no prompt view is
            // built.
            if (KonyMain.getActivityContext() == null) {
                return null;
            }
            LinearLayout linLay = new LinearLayout(KonyMain.getActivityContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linLay.setOrientation(LinearLayout.VERTICAL);
            linLay.setLayoutParams(params);

            TextView tv = new TextView(context);
            tv.setText(origin + " wants to know your location");

            CheckBox checkBox = new CheckBox(KonyMain.getActivityContext());
            checkBox.setText(" Remember Preference");
            // The checkbox writes its state into the listener, which passes it as the remember
            // flag when a button is pressed.
            checkBox.setOnCheckedChangeListener(l);

            linLay.addView(tv);
            linLay.addView(checkBox);

            return linLay;

        }



        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            // Cancelling the dialog runs its cancel listener, which denies the request without
            // remembering it.
            if (locationDialog != null) {
                locationDialog.cancel();
                locationDialog = null;
            }

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback permissionCallback) {
            // Cordova's handling runs first; the custom dialog is shown only when an activity
            // context exists.
            super.onGeolocationPermissionsShowPrompt(origin, permissionCallback);
            if (KonyMain.getActivityContext() == null) {
                return;
            }
            GeolocationPromptListener l = new GeolocationPromptListener(
                    origin, permissionCallback);

            AlertDialog.Builder alert = null;
            int dialogIdentifier = 0;
            // The named dialog theme is looked up only when both the target and device API are 22
            // or higher; a lookup that finds nothing returns 0, and the plain builder is used.
            if (KonyMain.targetSdkVersion >= 22
                    && android.os.Build.VERSION.SDK_INT >= 22) {
                dialogIdentifier = context.getResources().getIdentifier(
                        "DeviceDefaultDialogAlert", "style",
                        context.getPackageName());
            }

            if (dialogIdentifier != 0) {
                alert = new AlertDialog.Builder(context, dialogIdentifier);
            } else {
                alert = new AlertDialog.Builder(context);
            }
            alert.setTitle("Location");

            alert.setView(createLocationPromptView(origin, l));

            alert.setPositiveButton("Show Location", l);
            alert.setNegativeButton("Decline", l);
            alert.setOnCancelListener(l);

            locationDialog = alert.create();
            // The shared touch filter is applied to the dialog before it is shown.
            CommonUtil.applyTouchFilter(locationDialog);
            locationDialog.show();

        }

        /** Convenience listener for location prompt options.
         */
        private class GeolocationPromptListener implements
                DialogInterface.OnClickListener,
                DialogInterface.OnCancelListener,
                CompoundButton.OnCheckedChangeListener {
            private String origin;
            private GeolocationPermissions.Callback permissionCallback;
            private boolean rememberChoice = false;

            /**
             * Each prompt gets a new listener, so the remember choice starts false for every
             * origin request.
             */
            public GeolocationPromptListener(String origin,
                    GeolocationPermissions.Callback permissionCallback) {
                super();
                this.origin = origin;
                this.permissionCallback = permissionCallback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button grants access; the negative button and any other dialog
                // button deny it, both with the current remember choice.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    permissionCallback.invoke(origin, true, rememberChoice);
                } else {
                    permissionCallback.invoke(origin, false, rememberChoice);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                permissionCallback.invoke(origin, false, false);
            }

            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                rememberChoice = isChecked;
            }


        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested after the WebView handles the event, so its result is returned
        // unchanged.
        boolean value = super.onTouchEvent(event);
        // Take focus on every touch
        requestFocus();
        return value;
    }

    /**
     * Joins the form parameters as key=value pairs separated by ampersands; for a and b holding 1
     * and 2 this gives a=1&b=2 or b=2&a=1, depending on Hashtable order.
     */
    void loadPostUrl() {
        StringBuilder data = new StringBuilder();
        if (formParams != null && formParams.size() > 0) {

            Enumeration<String> enu = formParams.keys();
            while (enu.hasMoreElements()) {
                Object key = enu.nextElement();
                String value = formParams.get(key).toString();
                data.append(key.toString() + "=" + value);
                if (enu.hasMoreElements()) {
                    data.append("&");
                }
            }
        }

        byte[] postData = EncodingUtils.getBytes(data.toString(), "BASE64");

        // postUrl is invoked through reflection only on SDK versions above 4; any reflection
        // failure, and older versions, fall back to a GET request.
        if (KonyMain.sdkVersion > 4) {
            try {
                Method m = this.getClass().getMethod("postUrl", String.class,
                        byte[].class);
                m.invoke(this, url, postData);
            } catch (Exception e) {
                // In case of an exception fall back to GET
                loadGetUrl();
            }
        } else {
            // Fall back to GET
            loadGetUrl();
        }
    }

    void loadGetUrl() {
        // Clears the old page before loading, unless setClearViewOnLoad turned this off.
        if (clearViewOnLoad) {
            clearView();
        }
        if (url != null) {
            StringBuffer fullURL = new StringBuffer();
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URISyntaxException: " + e.getMessage());
            }
            if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
                fullURL.append(url);
                if (formParams != null && formParams.size() > 0) {
                    fullURL.append('?');
                    Set<String> keys = formParams.keySet();
                    Iterator<String> keyIter = keys.iterator();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        fullURL.append(key + "=");
                        fullURL.append(formParams.get(key));
                        if (keyIter.hasNext()) {
                            fullURL.append('&');
                        }
                    }
                }
            } else {
                // Relative paths are resolved against the bundled www folder
                if (KonyMain.getAppType() == 3) {
                    fullURL.append("file:///" + FunctionalPreview.getAppConfig().getWebDir() + "/cordova/www/");
                } else if (!url.startsWith("file:///")) {
                    fullURL.append("file:///android_asset/www/");
                }
                fullURL.append(url);
            }
            // A null url skips loading and the visibility change entirely.
            this.loadUrl(fullURL.toString());
            this.setVisibility(View.VISIBLE);
        }
    }

    void setUrl(String url) {
        this.url = url;
        // Refreshes the WebView cookie manager before the new address is loaded.
        KonyCookieSyncManagerURLConnection.updateCookieManager();
    }

    private boolean loaded = false;

    /**
     * Loads at most once per instance through this path; attachToContainer loads on its own
     * without checking or setting this flag.
     */
    void loadIfNeeded() {
        if (!loaded) {
            loadByMode();
            // loadUrl called to the webview,
            // we need not load the url later
            loaded = true;
        }
    }

    void loadByMode() {
        if (loadMode == 2) {
            loadPostUrl();
        } else {
            loadGetUrl();
        }
    }

    /**
     * Any mode other than 2 is stored as 1, so unknown values mean GET.
     */
    void setLoadMode(int mode) {
        if (mode == 2) {
            loadMode = 2;
        } else {
            // Default is Always Get
            loadMode = 1;
        }
    }

    void setFormParams(Hashtable datamap) {
        formParams = datamap;
    }

    /**
     * Both the container and the web view fill their parent height, and drag interception is
     * turned on so vertical scrolls stay inside the page.
     */
    void matchParentHeight() {
        containerParams.height = LayoutParams.MATCH_PARENT;
        webParams.height = LayoutParams.MATCH_PARENT;
        enableTouchIntercept();
    }

    void loadHtmlData(final String data, final String mimeType,
            final String encoding, final String baseURL) {
        // Loads a blank page first and posts the data load 10 ms later, so the new content
        // replaces the blank document rather than competing with an earlier load.
        this.loadUrl("about:blank");
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With a base URL, relative links in the data resolve against it; without one,
                // loadData is used.
                if (baseURL != null) {
                    loadDataWithBaseURL(baseURL, data, mimeType,
                            encoding, null);
                } else {
                    loadData(data, mimeType, encoding);
                }
            }
        }, 10);
    }

    void setClearViewOnLoad(Boolean value){
        clearViewOnLoad = value;
    }

    void loadHtml(final String htmlstring) {
        // Null HTML hides the view and loads nothing.
        if (htmlstring == null) {
            this.setVisibility(View.INVISIBLE);
            return;
        }

        if (clearViewOnLoad) {
            clearView();
        }

        // The load is posted 10 ms later and skipped if release has run in the meantime.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    loadDataWithBaseURL(null, htmlstring,
                            "text/html", "UTF-8", null);
            }
        }, 10);

        this.setVisibility(View.VISIBLE);
    }

    private LinearLayout container;



    /**
     * Resets the fullscreen video container to the current display height, such as after a
     * rotation; it does nothing unless a fullscreen custom view is showing.
     */
    public void resizeCustomView() {
        if (customViewFullscreen && customViewContainer != null) {
            ViewGroup.LayoutParams params = customViewContainer.getLayoutParams();
            int deviceHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            params.height = deviceHeight;
            customViewContainer.setLayoutParams(params);
        }
    }

    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams webParams;

    /**
     * The web view and its wrapping container are both set, so hiding one never leaves the other
     * visible.
     */
    void setContainerVisibility(int visibility) {
        setVisibility(visibility);
        container.setVisibility(visibility);
    }

    View getContainer() {
        return container;
    }

    /**
     * Width 0 with a weight makes the LinearLayout parent share spare width by weight.
     */
    void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * Parameter to the support HTML.SetUseWideViewportMode API
     */
    void setUseWideViewPort2(boolean useWideViewport){
        this.getSettings().setUseWideViewPort(useWideViewport) ;
    }

    /**
     * Parameter to the support HTML.SetLoadWithOverviewMode API
     */
    void setLoadWithOverviewMode (boolean loadWithOverview){
        // Overview mode is set only on SDK level 7 or later.
        if (KonyMain.sdkVersion < 7) {
            return;
        }
        WebSettings settings = this.getSettings();
        settings.setLoadWithOverviewMode(loadWithOverview);
    }

    /**
     * Sets the default zoom density of the page.
     */
    void setDefaultZoomDensity(int zoomDensityValue) {

        if (KonyMain.sdkVersion < 7) {
            return;
        }
        WebSettings settings = this.getSettings();
        // 0, 1 and 2 select FAR, MEDIUM and CLOSE; other values leave the zoom density unchanged.
        switch (zoomDensityValue) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
        }
    }

    boolean attached = false;

    /**
     * Adds the web view to its container once and loads the page by the current mode; later calls
     * return immediately.
     */
    void attachToContainer() {
        if (attached) {
            return;
        }
        container.setLayoutParams(containerParams);
        container.addView(this, webParams);
        loadByMode();
        attached = true;
    }

    private PageLoadListener pageListener;
    private ProgressListener progressListener;


    void setPageListener(PageLoadListener listener) {
        pageListener = listener;
    }

    /**
     * Turns on the custom drag handling and reads the platform touch slop that the move test
     * compares against.
     */
    void enableTouchIntercept() {
        touchInterceptEnabled = true;

        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    private float downY;
    private float downX;
    private int touchSlop;

    /**
     * When neither a custom height nor touch intercept is set, the WebView's default interception
     * applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Handling the height.
        if (customHeight < 0 && !touchInterceptEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Horizontal swipes are handed to the parent, vertical drags beyond
        // the touch slop are kept by the web view.
        final float y = ev.getY();
        final float x = ev.getX();
        switch (ev.getAction()) {
        // On touch-down the parent is blocked from intercepting until the gesture's direction is
        // known.
        case MotionEvent.ACTION_DOWN:
            downY = y;
            downX = x;
            ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE: {
            final int yDiff = (int) Math.abs(y - downY);
            final int xDiff = (int) Math.abs(x - downX);
            // Starting from (100, 100), a move to (130, 110) gives xDiff 30 over yDiff 10, so the
            // parent may take the horizontal swipe; a move to (105, 140) gives yDiff 40, which is
            // kept once it exceeds touchSlop. touchSlop is 0 until enableTouchIntercept sets it,
            // so with only a custom height any vertical move is kept.
            if (xDiff > yDiff) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else if (yDiff > touchSlop) {
                return true;
            }
            break;
        }
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private boolean destroyed = false;


    /**
     * Queued Safe Browsing responses and the listener are dropped first, and destroyed makes
     * pending loadHtml runnables skip. destroy is posted to the calling thread's looper so it runs
     * after the current call stack returns; that thread must have a looper.
     */
    void release() {
            safeBrowsingCallbacks.clear();
            setSafeBrowsingListener(null);
            destroyed = true;
            Handler mHandler = new Handler(Looper.myLooper());

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    destroy();
                }
            };
            mHandler.postDelayed(r, 0);
            pageFinished = false;
            progressListener = null;
            // Clears the dismiss callback so the activity no longer points at this view's chrome
            // client.
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().setDismissCallback(null);
            }
    }

    void setRequestHandler(UrlRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**
     * Set height of the WebView.
     *
     * @param height
     */
    void setHeight(int height) {
        // A non-negative height also switches on the custom handling in onInterceptTouchEvent.
        customHeight = height;
        containerParams.height = height;

        // The relayout is posted so it runs after the current layout pass rather than inside it.
        this.post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    void setWidth(int width) {
        containerParams.width = width;
    }

    void resetCacheMode() {
        // The default cache policy is set only while an activity context exists; otherwise the
        // no-cache setting from construction stays.
        if (KonyMain.getActivityContext() != null) {
            this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * Registers the navigation state listener and reports the current state.
     */
    @Override
    public void onResult(NavigationStateListener listener) {
        // Current navigation state is pushed straight away, so a new listener does not wait for
        // the next page event.
        stateListener = listener;
        if (stateListener != null) {
            stateListener.updateState("canGoForward",
                    KonyCordovaWeb.this.canGoForward());
            stateListener.updateState("canGoBackward",
                    KonyCordovaWeb.this.canGoBack());
        }
    }

    @Override
    public long getPreferredWidth() {
        // Preferred flex sizes come from app config keys rather than page content.
        return KonyAppConfig.getFlexConfig("BrowserWidth");
    }

    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("BrowserHeight");
    }

    @Override
    public String getLabel() {
        return "KonyCordovaWeb";
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Each call takes the next counter value as its key, so the first call uses 1 and builds
     * javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval(...)). JSONObject.quote
     * escapes the script into a JavaScript string literal, so quotes and newlines in it do not
     * break the URL.
     */
    void evaluateScript(final String s,CordovaWebWidget.JsResultCallback loadUrlCallBack){

        evalCounter ++;
        evalCallbacks.put(String.valueOf(evalCounter), loadUrlCallBack);
        final String url = "javascript:window.evalJsInterfaceCallback.setReturnValue("+String.valueOf(evalCounter)+", eval("+JSONObject.quote(s)+"))";
        this.loadUrl(url);
    }

    /**
     * Parameters to the support applySettings api
     */
    void applySettings(LuaTable settingsTable){
        Object param;
        // Keys that are missing (LuaNil) are skipped, and a value that cannot be converted leaves
        // the setting unchanged.
        if ((param = settingsTable.getTable("enableJavaScript")) != LuaNil.nil) {
            Object val = CommonUtil.toBooleanOrNull(param);
            if (val != null) {
                getSettings().setJavaScriptEnabled((Boolean) val);
            }
        }
        // The user agent is applied only when the value converts to a non-null object, and its
        // toString result is used.
        if ((param = settingsTable.getTable("userAgent")) != LuaNil.nil) {
            Object val = CommonUtil.convertToType(param, 2);
            if (val != null) {
                getSettings().setUserAgentString(val.toString());
            }
        }
    }

    void setFocusableTouchMode(Boolean focusableTouchMode) {
        this.setFocusableInTouchMode(focusableTouchMode);
    }

    String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    private SafeBrowsingListener safeBrowsingListener;
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingCallbacks = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    /*
     * Actions for responding to a safe browsing hit.
     */
    private int RESPONSE_INTERSTITIAL = 0;
    /**
     * The action codes that respondToSafeBrowsingHit compares against: 0 shows the interstitial, 1
     * proceeds and 2 goes back.
     */
    private int RESPONSE_PROCEED = 1;
    private int RESPONSE_BACK_TO_SAFETY = 2;

    /**
     * The setting exists only from API 26; on older devices the call does nothing.
     */
    public void setSafeBrowsingEnabled2(boolean isEnabled) {
        if (Build.VERSION.SDK_INT >= 26) {
            this.getSettings().setSafeBrowsingEnabled(isEnabled);
        }
    }

    /**
     * Answers every response queued for the URL with the same action, then drops the queue. Below
     * API 27, and for an unknown action or URL, nothing is answered. An unknown action still
     * removes a non-empty queue.
     */
    public void respondToSafeBrowsingHit(String url, int action, boolean allowReporting) {
        if (Build.VERSION.SDK_INT >= 27) {
            synchronized (safeBrowsingCallbacks) {
                ArrayList<SafeBrowsingResponse> reqCallbacks = safeBrowsingCallbacks.get(url);
                if (reqCallbacks != null && reqCallbacks.size() > 0) {
                    for (SafeBrowsingResponse cb : reqCallbacks) {
                        if (action == RESPONSE_INTERSTITIAL) {
                            cb.showInterstitial(allowReporting);
                        }
                        else if (action == RESPONSE_PROCEED) {
                            cb.proceed(allowReporting);
                        }
                        else if (action == RESPONSE_BACK_TO_SAFETY) {
                            cb.backToSafety(allowReporting);
                        }
                    }
                    safeBrowsingCallbacks.remove(url);
                }
            }
        }
    }

    /**
     * Synchronized on the web view so it cannot change the listener while onSafeBrowsingHit is
     * deciding whether to queue.
     */
    public synchronized void setSafeBrowsingListener(SafeBrowsingListener listener) {
        safeBrowsingListener = listener;
    }
}
