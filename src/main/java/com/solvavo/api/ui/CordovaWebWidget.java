/*
 * Exposes an Apache Cordova SystemWebView subclass, KonyCordovaWeb, to Lua scripts as a browser
 * widget whose properties live in the inherited Lua table. Either constructor copies the
 * configuration into that table. No view exists until getWidget calls createWebView while the
 * widget is in backup state; createWebView replays every stored property onto the new view and
 * then switches to restore state. From then on, setTable stores each change and passes it on in
 * restore state, and setTable_internal maps single properties onto the live view. Page-load,
 * progress and safe-browsing events are sent as Bundle messages to the activity's callback handler
 * rather than run directly. The handleRequest function is instead executed synchronously to decide
 * URL handling, and cleanup drops the view and returns to backup state.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.bridge.NavigationStateListener;
import ny0k.UiRunnable;

import org.apache.cordova.engine.SystemWebView;

/**
 * widgetState KONY_WIDGET_RESTORE marks that createWebView has run and webView is usable; cleanup
 * sets KONY_WIDGET_BACKUP and nulls the view, so most view calls are guarded by that state.
 */
public class CordovaWebWidget extends LuaWidget {

	/** What KonyCordovaWeb calls its listeners back through (the widget implements these). */
	interface JsResultCallback {
		/**
		 * Receives the string result of a legacy script evaluation; LegacyScriptEvaluator uses it
		 * to fill in result and to release or clear its waiting task or callback.
		 */
		void onResult(String result);
	}

	interface PageLoadCallback extends KonyCordovaWeb.PageLoadListener {
		/**
		 * success selects between the onSuccess and onFailure entries in loadListener; the URL and
		 * description are not forwarded to the Lua callback.
		 */
		void onPageLoadResult(boolean success, String url, String description);
	}

	interface SafeBrowsingCallback extends KonyCordovaWeb.SafeBrowsingListener {
		/**
		 * threatType is passed through unchanged as key2 of the posted message, after the widget
		 * as key0 and the URL as key1.
		 */
		void onSafeBrowsingHit(String url, int threatType);
	}

	interface UrlRequestCallback extends KonyCordovaWeb.UrlRequestHandler {
		/**
		 * The returned value is what UrlRequestHandler derives from the handleRequest callback, or
		 * false when no callback is stored.
		 */
		boolean shouldOverrideUrl(String url);
	}

	interface ProgressCallback extends KonyCordovaWeb.ProgressListener {
		/**
		 * progress is forwarded unchanged as key0 of the progress callback message.
		 */
		void onProgress(int progress);
	}

	/** The height set by containerHeight (percent of the reference) and its reference (1 form height, 2 width). */
	private float containerHeight = -1;
	/**
	 * Stays 0 until a reference is set; updateHeight's switch has no case for 0, so no height is
	 * applied until it becomes 1 or 2.
	 */
	private int heightReference;

	/**
	 * Log tag for the goBack trace and for handleRequest errors.
	 */
	private static String TAG = "LuaCordovaWeb";

	public static String URL_KEY = "url";

	public static String METHOD_KEY = "method";

	public static String DATA_KEY = "data";

	public static String HTML_STRING_KEY = "htmlString";

	/** Key of the callback function invoked when the page was loaded successfully */
	public static String ON_SUCCESS_KEY = "onSuccess";

	/** Key of the callback function invoked when the page failed to load */
	public static String ON_FAILURE_KEY = "onFailure";

	/**
	 * Compared by reference against interned method strings, so only the exact lowercase string
	 * post selects load mode 2; for example POST falls back to the other mode.
	 */
	private static String POST_METHOD = "post";

	private static String HANDLE_REQUEST_KEY = "handleRequest";

	private static String ON_PROGRESS_CHANGED_KEY = "onProgressChanged";

	// Second key with the same value as HANDLE_REQUEST_KEY.
	private static String HANDLE_REQUEST_KEY_COPY = "handleRequest";

	public static String ENABLE_ZOOM_KEY = "enableZoom";

	public static String DETECT_TEL_NUMBER_KEY = "detectTelNumber";

	/**
	 * A table whose URL, requestMethod and requestData fields are copied to the url, method and
	 * data keys that createWebView and setTable_internal read.
	 */
	private static String REQUEST_URL_CONFIG_KEY = "requestURLConfig";

	private static String URL_FIELD = "URL";

	private static String REQUEST_METHOD_FIELD = "requestMethod";

	private static String REQUEST_DATA_FIELD = "requestData";

	public static String SCREEN_LEVEL_WIDGET_KEY = "screenLevelWidget";

	private static String SHELL_TYPE_KEY = "shellType";

	public static String ENABLE_CACHE_KEY = "enableCache";

	public static String ENABLE_JS_INTERFACE_KEY = "enableJsInterface";

	public static String ENABLE_NATIVE_COMM_KEY = "enableNativeCommunication";

	public static String ENABLE_JAVASCRIPT_KEY = "enableJavaScript";

	/**
	 * Both constructors store a fresh table here with enableJavaScript true; applySettings merges
	 * into it instead of replacing it.
	 */
	public static String SETTINGS_KEY = "settings";

	public static String USER_AGENT_KEY = "userAgent";

	public static String CAN_GO_FORWARD_KEY = "canGoForward";

	public static String CAN_GO_BACKWARD_KEY = "canGoBackward";

	public static String MIME_TYPE_KEY = "mimeType";

	public static String ENCODING_KEY = "encoding";

	public static String BASE_URL_KEY = "baseURL";

	public static String SHOW_PROGRESS_INDICATOR_KEY = "showProgressIndicator";

	public static String PLAY_VIDEO_FULLSCREEN_KEY = "playVideoInFullScreen";

	public static String ENABLE_SAFE_BROWSING_KEY = "enableSafeBrowsing";

	public static String ON_SAFE_BROWSING_HIT_KEY = "onSafeBrowsingHit";

	public static String MIXED_CONTENT_MODE_KEY = "mixedContentMode";

	public static String ENABLE_FOCUS_IN_TOUCH_MODE_KEY = "enableFocusInTouchMode";

	private static String ZOOM_DENSITY_KEY = "zoomDensity";

	private static String USE_WIDE_VIEWPORT_KEY = "useWideViewport";

	private static String ENABLE_OVERVIEW_MODE_KEY = "enableOverviewMode";

	/**
	 * The three-table constructor stores true here after init; the single-table constructor leaves
	 * whatever the merged property table holds.
	 */
	public static String CLEAR_CANVAS_KEY = "clearCanvasBeforeLoading";

	/**
	 * Copies the Lua list and map into new Vector and Hashtable instances, so the clone shares the
	 * values but not the containers; createClone then copies the remaining fields.
	 */
	public CordovaWebWidget(CordovaWebWidget referanceWeb) {
		list = new Vector<Object>(referanceWeb.list);
		map = new Hashtable<Object, Object>(referanceWeb.map);
	}

	/**
	 * Set from screenLevelWidget; when no container height is set it makes isFullScreen true,
	 * which gives MATCH_PARENT height in updateHeight.
	 */
	private boolean screenLevel;
	/**
	 * Built once by registerSafeBrowsingListener and set back to null by cleanup or when the hit
	 * callback is removed, so a new one is built after either.
	 */
	private KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener;

	/**
	 * Values are read back with super.getTable from the table the superclass built from
	 * propertyConfig and the web defaults. settings is the one exception, read from
	 * propertyConfig, because the fresh default settings table stored here replaces whatever was
	 * stored under that key.
	 */
	public CordovaWebWidget(LuaTable propertyConfig) {

		super(propertyConfig, WidgetPropertyDefaults.getWebDefaults());

		Object param;
		// Each of the three fields is copied only when present, so a config holding just URL
		// leaves any method and data keys already stored untouched.
		if ((param = super.getTable(REQUEST_URL_CONFIG_KEY)) != LuaNil.nil) {
			super.setTable(REQUEST_URL_CONFIG_KEY, param);
			LuaTable requestURLConfig = (LuaTable) param;
			Object url = requestURLConfig.getTable(URL_FIELD);
			if (url != null && url != LuaNil.nil) {
				super.setTable(URL_KEY, (String) url);
			}

			Object method = requestURLConfig.getTable(REQUEST_METHOD_FIELD);
			if (method != null && method != LuaNil.nil) {
				super.setTable(METHOD_KEY, method);
			}

			Object data = requestURLConfig.getTable(REQUEST_DATA_FIELD);
			if (data != null && data != LuaNil.nil) {
				super.setTable(DATA_KEY, (LuaTable) data);
			}
		}

		// JavaScript is enabled by default
		LuaTable settings = new LuaTable();
		// The default goes in before applySettings, so a user value overrides it and an absent key
		// keeps JavaScript enabled.
		settings.setTable(ENABLE_JAVASCRIPT_KEY, true);
		super.setTable(SETTINGS_KEY, settings);
		if ((param = propertyConfig.getTable(SETTINGS_KEY)) != LuaNil.nil) {
			applySettings((LuaTable) param);
		}
		if ((param = super.getTable(SCREEN_LEVEL_WIDGET_KEY)) != LuaNil.nil) {
			// Cast to Boolean, so screenLevelWidget must be a Lua boolean here.
			screenLevel = (Boolean) param;
		}

		if ((param = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
			// Truncated to an int at this point; createWebView later rereads the stored value as a
			// float after CommonUtil conversion.
			containerHeight = ((Double) param).intValue();
		}
		if ((param = super.getTable(SHELL_TYPE_KEY)) != LuaNil.nil) {
			// Passed to the KonyCordovaWeb constructor in createWebView; it stays 0 when absent.
			shellType = ((Double) param).intValue();
		}
	}

	/**
	 * The superclass capacity is the sum of the three tables' sizes, for example 4, 2 and 0 give
	 * 6. layoutConfig and pspConfig may be null, but basicConfig must not be, as it is
	 * dereferenced unguarded.
	 */
	public CordovaWebWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {

		super(
				0,
				(basicConfig != null ? basicConfig.map.size() : 0)
						+ (layoutConfig != null ? layoutConfig.map.size() : 0)
						+ (pspConfig != null ? pspConfig.map.size() : 0), 1.0f, true);
		super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));

		// JavaScript is enabled by default
		LuaTable settings = new LuaTable();
		settings.setTable(ENABLE_JAVASCRIPT_KEY, true);
		super.setTable(SETTINGS_KEY, settings);
		// The defaults are placed before init, and clearCanvasBeforeLoading is forced to true
		// after it. A value for that key in the configs therefore does not survive construction
		// and has to be set later through setTable.
		super.init(basicConfig, layoutConfig, pspConfig);
		// Default value for clearCanvasBeforeLoading should be true.
		super.setTable(CLEAR_CANVAS_KEY, true);
		Object param;
		if ((param = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, param);
		}
		// Merged into the default table rather than stored, so only enableJavaScript and userAgent
		// are kept from it.
		if ((param = basicConfig.getTable(SETTINGS_KEY)) != LuaNil.nil) {
			applySettings((LuaTable) param);
		}
		if ((param = basicConfig.getTable(REQUEST_URL_CONFIG_KEY)) != LuaNil.nil) {
			super.setTable(REQUEST_URL_CONFIG_KEY, param);
			LuaTable requestURLConfig = (LuaTable) param;
			Object url = requestURLConfig.getTable(URL_FIELD);
			if (url != null && url != LuaNil.nil) {
				super.setTable(URL_KEY, (String) url);
			}

			Object method = requestURLConfig.getTable(REQUEST_METHOD_FIELD);
			if (method != null && method != LuaNil.nil) {
				super.setTable(METHOD_KEY, method);
			}

			Object data = requestURLConfig.getTable(REQUEST_DATA_FIELD);
			if (data != null && data != LuaNil.nil) {
				super.setTable(DATA_KEY, (LuaTable) data);
			}
		}

		// Each basic key below is copied only when present, leaving the value already stored
		// otherwise.
		if ((param = basicConfig.getTable(ON_SUCCESS_KEY)) != LuaNil.nil) {
			super.setTable(ON_SUCCESS_KEY, param);
		}

		if ((param = basicConfig.getTable(ON_FAILURE_KEY)) != LuaNil.nil) {
			super.setTable(ON_FAILURE_KEY, param);
		}

		if ((param = basicConfig.getTable(HTML_STRING_KEY)) != LuaNil.nil) {
			super.setTable(HTML_STRING_KEY, param);
		}

		if ((param = basicConfig.getTable(SCREEN_LEVEL_WIDGET_KEY)) != LuaNil.nil) {
			super.setTable(SCREEN_LEVEL_WIDGET_KEY, param);
			screenLevel = (Boolean) param;
		}

		if ((param = basicConfig.getTable(ENABLE_ZOOM_KEY)) != LuaNil.nil) {
			super.setTable(ENABLE_ZOOM_KEY, param);
		}

		if ((param = basicConfig.getTable(DETECT_TEL_NUMBER_KEY)) != LuaNil.nil) {
			super.setTable(DETECT_TEL_NUMBER_KEY, param);
		}

		if ((param = basicConfig.getTable(ENABLE_JS_INTERFACE_KEY)) != LuaNil.nil) {
			super.setTable(ENABLE_JS_INTERFACE_KEY, param);
		}

		if ((param = basicConfig.getTable(ENABLE_NATIVE_COMM_KEY)) != LuaNil.nil) {
			super.setTable(ENABLE_NATIVE_COMM_KEY, param);
		}

		if ((param = basicConfig.getTable(ON_PROGRESS_CHANGED_KEY)) != LuaNil.nil) {
			super.setTable(ON_PROGRESS_CHANGED_KEY, param);
		}

		if ((param = basicConfig.getTable(ENABLE_FOCUS_IN_TOUCH_MODE_KEY)) != LuaNil.nil) {
			super.setTable(ENABLE_FOCUS_IN_TOUCH_MODE_KEY, param);
		}

		// layoutConfig may be null. The height is also cached as an int in containerHeight, which
		// isFullScreen consults.
		if (layoutConfig != null) {
			if ((param = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, param);
			}

			if ((param = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN, param);
			}

			if ((param = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, param);
			}

			if ((param = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, param);
				containerHeight = ((Double) param).intValue();
			}

			if ((param = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, param);
			}
		}

		if (pspConfig != null) {
			// shellType must be a number; it is handed to the KonyCordovaWeb constructor.
			if (pspConfig.getTable(SHELL_TYPE_KEY) != LuaNil.nil) {
				shellType = ((Double) pspConfig.getTable(SHELL_TYPE_KEY)).intValue();
			}
			// The deprecated url, method and data are written after basicConfig's requestURLConfig
			// has been unpacked, so they take precedence over it.
			if (pspConfig.getTable(ATTR_WIDGET_PROP_DEPRECATED) != LuaNil.nil) {
				LuaTable depricated = (LuaTable) pspConfig.getTable(ATTR_WIDGET_PROP_DEPRECATED);
				if ((param = depricated.getTable("url")) != LuaNil.nil) {
					super.setTable("url", param);
				}

				if ((param = depricated.getTable("method")) != LuaNil.nil) {
					super.setTable("method", param);
				}

				if ((param = depricated.getTable("data")) != LuaNil.nil) {
					super.setTable("data", param);
				}
			}

			if ((param = pspConfig.getTable(PLAY_VIDEO_FULLSCREEN_KEY)) != LuaNil.nil) {
				super.setTable(PLAY_VIDEO_FULLSCREEN_KEY, param);
			}

			if ((param = pspConfig.getTable(MIXED_CONTENT_MODE_KEY)) != LuaNil.nil) {
				super.setTable(MIXED_CONTENT_MODE_KEY, param);
			}

			if ((param = pspConfig.getTable(ENABLE_SAFE_BROWSING_KEY)) != LuaNil.nil) {
				super.setTable(ENABLE_SAFE_BROWSING_KEY, param);
			}

			if ((param = pspConfig.getTable(ON_SAFE_BROWSING_HIT_KEY)) != LuaNil.nil) {
				super.setTable(ON_SAFE_BROWSING_HIT_KEY, param);
			}
		}
	}

	/**
	 * Null until createWebView and again after cleanup; runnables posted to the main thread reread
	 * it and skip their work when it is null.
	 */
	private KonyCordovaWeb webView = null;

	/**
	 * Whether the JavaScript interface used for legacy script evaluation is enabled
	 */
	boolean jsInterfaceEnabled = false;

	/**
	 * Set only from the url key inside createWebView; later url changes go straight to the view
	 * without updating it.
	 */
	private String currentUrl = null;

	private int shellType;

	/**
	 * Builds the view and replays the stored properties onto it, then sets restore state, applies
	 * weight, notifies the parent and registers widget events. getWidget calls it only while the
	 * state is backup, so it runs once per view lifetime.
	 */
	private void createWebView() {
		webView = new KonyCordovaWeb(KonyMain.getActContext(), shellType);
		webView.onResult((NavigationStateListener) this);
		boolean bUrlGiven = false;

		Object param;

		if ((param = super.getTable(CLEAR_CANVAS_KEY)) != LuaNil.nil) {
			webView.setClearViewOnLoad((Boolean) param);
		}

		// url wins over htmlString; when both are stored, only the URL reaches the view here.
		if ((param = super.getTable(URL_KEY)) != LuaNil.nil) {
			currentUrl = param.toString();
			webView.setUrl(currentUrl);
			bUrlGiven = true;
		} else if ((param = super.getTable(HTML_STRING_KEY)) != LuaNil.nil) {
			webView.loadHtml(param.toString());
		}

		// method and data only matter for URL loads, so they are skipped when the content came
		// from an HTML string.
		if (bUrlGiven) {
			if ((param = super.getTable(METHOD_KEY)) != LuaNil.nil
					&& ((String) param).intern() == POST_METHOD) {
				webView.setLoadMode(2);
			}

			if ((param = super.getTable(DATA_KEY)) != LuaNil.nil) {
				applyRequestData((LuaTable) param);
			}
		}

		// Either key installs the same loadListener, which looks up the matching callback at load
		// time and posts nothing when that callback is nil.
		if (super.getTable(ON_SUCCESS_KEY) != LuaNil.nil) {
			webView.setPageListener(loadListener);
		} else if (super.getTable(ON_FAILURE_KEY) != LuaNil.nil) {
			webView.setPageListener(loadListener);
		}
		// additional page listener, if one was set
		if (pageListener != null) {
			// Installed after loadListener, so it is the last page listener handed to the view.
			webView.setPageListener(pageListener);
		}

		if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			boolean visibility = (Boolean) param;
			webView.setContainerVisibility(getRetainSpaceVisibility(visibility));
		}
		// Only presence is checked; UrlRequestHandler rereads the callback on every request, so
		// later changes to the key take effect without a new handler.
		if (super.getTable(HANDLE_REQUEST_KEY) != LuaNil.nil) {
			webView.setRequestHandler(new UrlRequestHandler());
		}
		// A non-function value is ignored and leaves progressCallback unset.
		if ((param = super.getTable(ON_PROGRESS_CHANGED_KEY)) != LuaNil.nil
				&& param instanceof Function) {
			this.progressCallback = (Function) param;
			webView.setProgressListener(progressListener);
		}

		if ((param = super.getTable(USE_WIDE_VIEWPORT_KEY)) != LuaNil.nil) {
			boolean bflag = (Boolean) param;
			webView.setUseWideViewPort2(bflag);
		}

		if ((param = super.getTable(ENABLE_OVERVIEW_MODE_KEY)) != LuaNil.nil) {
			boolean bflag = (Boolean) param;
			webView.setLoadWithOverviewMode(bflag);
		}

		if ((param = super.getTable(ZOOM_DENSITY_KEY)) != LuaNil.nil) {
			int density = ((Double) param).intValue();
			webView.setDefaultZoomDensity(density);
		}

		if ((param = super.getTable(ENABLE_ZOOM_KEY)) != LuaNil.nil) {
			webView.setZoomControls((Boolean) param);
		}

		if ((param = super.getTable(DETECT_TEL_NUMBER_KEY)) != LuaNil.nil) {
			webView.setTelephonyEnabled((boolean) param);
		}

		if ((param = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
			webView.applyMargins(convertMarginsToPixels(param, parent));
		}

		// The assignment inside the condition updates screenLevel even when the stored value is
		// false.
		if ((param = super.getTable(SCREEN_LEVEL_WIDGET_KEY)) != LuaNil.nil
				&& (screenLevel = (Boolean) param)) {
			webView.matchParentHeight();
		}

		if ((param = super.getTable(ENABLE_CACHE_KEY)) != LuaNil.nil) {
			((Boolean) param).booleanValue();
			webView.resetCacheMode();
		}

		// The reference is read before the height so that updateHeight sees both; the converted
		// value is cast to Double, and a null conversion skips the step.
		if ((param = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
			param = CommonUtil.convertToType(param, 1);
			if (param != null) {
				heightReference = (int) (double) ((Double) param);
			}
		}

		// The height is applied only after both values are known; with reference 0, updateHeight
		// applies nothing.
		if ((param = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
			param = CommonUtil.convertToType(param, 1);
			if (param != null) {
				containerHeight = ((Double) param).floatValue();
				updateHeight();
			}
		}

		if ((param = super.getTable(SHOW_PROGRESS_INDICATOR_KEY)) != LuaNil.nil) {
			param = CommonUtil.convertToType(param, 0);
			if (param != null) {
				showProgressIndicator = (boolean) (Boolean) param;
				webView.setNotifyOnPageStart(showProgressIndicator);
			}
		}

		if ((param = super.getTable(PLAY_VIDEO_FULLSCREEN_KEY)) != LuaNil.nil) {
			param = CommonUtil.convertToType(param, 0);
			if (param != null) {
				webView.setCustomViewFullscreen((Boolean) param);
			}
		}

		// After syncing, a missing userAgent is filled with the view's default, so reading
		// settings back afterwards shows the agent actually in use.
		if ((param = super.getTable(SETTINGS_KEY)) != LuaNil.nil) {
			syncSettings();
			// get User Agent info
			if (((LuaTable) param).getTable(USER_AGENT_KEY) == LuaNil.nil) {
				// User Agent is empty, get the default
				String defaultUserAgent = webView.getUserAgent();
				if (defaultUserAgent != null) {
					((LuaTable) super.getTable(SETTINGS_KEY)).setTable(USER_AGENT_KEY,
							defaultUserAgent);
				}
			}
		}

		// Below JELLY_BEAN_MR1, or below KITKAT when the app targets below JELLY_BEAN_MR1, the
		// interface is added only when enableJsInterface is true. On JELLY_BEAN_MR1 or
		// JELLY_BEAN_MR2 with a newer target it is always added; for example API 18 targeting 21
		// always gets it. From KITKAT on neither branch runs and jsInterfaceEnabled stays false.
		if (KonyMain.sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
				|| (KonyMain.sdkVersion < android.os.Build.VERSION_CODES.KITKAT && KonyMain.targetSdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			if ((param = super.getTable(ENABLE_JS_INTERFACE_KEY)) != LuaNil.nil) {
				param = CommonUtil.convertToType(param, 0);
				if (param != null && ((jsInterfaceEnabled = (Boolean) param) == true)) {
					webView.addEvalJsInterface();
				}
			}
		} else if (KonyMain.sdkVersion < android.os.Build.VERSION_CODES.KITKAT) {
			jsInterfaceEnabled = true;
			webView.addEvalJsInterface();
		}

		if ((param = super.getTable(ENABLE_NATIVE_COMM_KEY)) != LuaNil.nil) {
			param = CommonUtil.convertToType(param, 0);
			if (param != null) {
				boolean bEnableNativeCommunication = (Boolean) param;
				if (bEnableNativeCommunication) {
					webView.addKonyJsInterface();
				}
			}
		}

		// A value that CommonUtil.toBoolean cannot convert returns null and leaves the view's
		// setting as it is.
		if ((param = super.getTable(ENABLE_SAFE_BROWSING_KEY)) != LuaNil.nil) {
			Object isEnabled = CommonUtil.toBoolean(param);
			if (isEnabled != null) {
				webView.setSafeBrowsingEnabled2((boolean) isEnabled);
			}
		}

		// instanceof excludes nil and any non-function value, so only a Lua function registers the
		// listener.
		if (super.getTable(ON_SAFE_BROWSING_HIT_KEY) instanceof Function) {
			registerSafeBrowsingListener();
		}

		if ((param = super.getTable(MIXED_CONTENT_MODE_KEY)) != LuaNil.nil) {
			Object val = CommonUtil.convertToType(param, 1);
			if (val != null) {
				webView.setMixedContentMode2((int) (double) ((Double) val));
			}
		}

		if ((param = super.getTable(ENABLE_FOCUS_IN_TOUCH_MODE_KEY)) != LuaNil.nil) {
			Object val = CommonUtil.toBoolean(param);
			if (val != null) {
				webView.setFocusableTouchMode((boolean) val);
			}
		}

		// Restore state is set before setWeight, so its restore-only branch runs now.
		widgetState = KONY_WIDGET_RESTORE;

		// weightSet records a setWeight call made while the view did not yet exist.
		if (weightSet) {
			setWeight();
		}

		if (parent != null) {
			notifyParentLayout();
		}

		setWidgetEvents();
	}

	/**
	 * Builds the listener only once and installs it on the view, so webView must already be
	 * non-null. On a hit, the callback is posted as a message carrying the widget, URL and threat
	 * type rather than called directly.
	 */
	private void registerSafeBrowsingListener() {
		if (null == safeBrowsingListener) {
			safeBrowsingListener = new SafeBrowsingCallback() {
				@Override
				public void onSafeBrowsingHit(String requestUrl, int threatType) {
					Object callback = getTable(ON_SAFE_BROWSING_HIT_KEY);
					// The callback is reread at hit time, so replacing the function later needs no
					// new listener.
					if (callback instanceof Function && callback != LuaNil.nil) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = callback;
						Bundle data = new Bundle();
						data.putSerializable("key0", CordovaWebWidget.this);
						data.putSerializable("key1", requestUrl);
						data.putSerializable("key2", threatType);
						// keepVKBOpen is added only on API 29 and above, the same as in the other
						// posted callbacks.
						if (android.os.Build.VERSION.SDK_INT >= 29) {
							data.putSerializable("keepVKBOpen", true);
						}
						msg.setData(data);
						// With no activity context the hit is not delivered.
						if (KonyMain.getActContext() != null) {
							KonyMain.getActContext().getCallbackHandler().sendMessage(msg);
						}
					}
				}
			};

			webView.setSafeBrowsingListener(safeBrowsingListener);
		}
	}

	/**
	 * Flattens array entries of the form {key, value} back into the same table with setTable, then
	 * hands data.map to the view. For example {{"a","1"}, c="3"} ends with a=1 and c=3 in the map.
	 * Entries shorter than two or with a null key are skipped, and nothing happens before the view
	 * exists.
	 */
	void applyRequestData(LuaTable data) {
		if (webView == null || data == null) {
			return;
		}

		if (data.list.size() > 0) {
			for (int i = 0; i < data.list.size(); i++) {
				Object keyval = data.list.get(i);
				if (keyval != null && ((LuaTable) keyval).list.size() >= 2) {
					Object key = ((LuaTable) keyval).list.get(0);
					Object value = ((LuaTable) keyval).list.get(1);

					if (key != null) {
						data.setTable(key, value);
					}
				}
			}
		}

		webView.setFormParams(data.map);
	}

	/**
	 * Returns the cached view once built. Otherwise it creates the view in backup state and then
	 * picks what to return. In a flex parent the web view itself is returned after enabling touch
	 * intercept and calling loadIfNeeded; elsewhere it is attached to its container and the
	 * container is returned.
	 */
	@Override
	public View getWidget() {
		if (konyWidget != null) {
			return konyWidget;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			createWebView();
		}
		// This path dereferences webView, so reaching it in restore state with no cached
		// konyWidget relies on the view already existing.
		if (isParentTypeFlex()) {
			webView.enableTouchIntercept();
			webView.loadIfNeeded();
			konyWidget = webView;
		} else {
			webView.attachToContainer();
			konyWidget = webView.getContainer();
		}
		if (com.solvavo.android.KonyMain.widgetIdEnabled) {
			setWidgetID(this.konyWidget);
		}
		return konyWidget;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void setFontColor(Object[] colors) {
	}

	/**
	 * A set container height always wins: only when containerHeight is -1, meaning unset, does
	 * screenLevel decide.
	 */
	boolean isFullScreen() {
		if (containerHeight != -1) {
			return false;
		}
		return screenLevel;
	}

	@Override
	public void setVisibility(boolean visibility) {
		// Stored first so that a later createWebView applies it; the live view is only updated in
		// restore state.
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));

		if (widgetState == KONY_WIDGET_RESTORE) {
			webView.setContainerVisibility(getRetainSpaceVisibility(visibility));
		}
	}

	/**
	 * Does nothing unless the view exists and data is a String. config may override mimeType,
	 * encoding and baseURL, and non-string values there keep text/html, UTF-8 and null.
	 */
	public void loadData(Object data, LuaTable config) {
		String mimeType = "text/html";
		String encoding = "UTF-8";
		String baseURL = null;

		if (widgetState == KONY_WIDGET_RESTORE && data != null && data instanceof String) {

			if (null != config) {
				Object value = config.getTable(MIME_TYPE_KEY);
				if (value instanceof String) {
					mimeType = (String) value;
				}

				value = config.getTable(ENCODING_KEY);
				if (value instanceof String) {
					encoding = (String) value;
				}

				value = config.getTable(BASE_URL_KEY);
				if (value instanceof String) {
					baseURL = (String) value;
				}
			}

			webView.loadHtmlData((String) data, mimeType, encoding, baseURL);
		}
	}

	// ScriptEval task evaluating script using webview
	class ScriptEvaluator {

		/**
		 * Shared with the main-thread value callback, which marks it completed to release the
		 * waiting thread.
		 */
		public UiRunnable task;
		/**
		 * Stays null when the view has gone, so the caller then receives null.
		 */
		public String result;
		public Object pendingCallback;

		// Evaluation(one that's blocking until webview returns result)
		public String evaluateAndWait(final String script) {
			// Locking the widget keeps blocking evaluations on one widget one at a time; the wait
			// itself depends on the posted runnable running on the main thread.
			synchronized (CordovaWebWidget.this) {
				Runnable eval = new Runnable() {
					@Override
					public void run() {
						KonyCordovaWeb h = getOuterWidget().webView;
						if (h != null) {
							h.evaluateJavascript(script, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {
									result = value;
									task.markCompleted();
								}
							});
						} else {
							task.markCompleted();
						}
					}
				};
				// task is assigned before posting so the value callback, which reaches it through
				// the field, always finds it set.
				task = new UiRunnable(eval, false);
				KonyMain.postOnMainThread(task);
				// Waits with no timeout, unlike the legacy path's 3500 ms limit.
				task.awaitCompletion();
			}
			return result;
		}

		final CordovaWebWidget getOuterWidget() {
			return CordovaWebWidget.this;
		}

		// Evaluation(one that's not blocking until webview returns result)
		void evaluateWithCallback(final String script, final Object callback) {
			// Kept on the evaluator so the value callback can read it; this path has no timer and
			// reports only when the view returns a value.
			pendingCallback = callback;
			Runnable eval = new Runnable() {
				@Override
				public void run() {
					KonyCordovaWeb h = CordovaWebWidget.this.webView;
					// When the view is gone the Lua callback is never invoked.
					if (h != null) {
						h.evaluateJavascript(script, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								invokeCallback(value, null, pendingCallback);
							}
						});
					}
				}
			};
			KonyMain.postOnMainThread(eval);
		}
	}

	/**
	 * Posts result as key0 and error as key1 to the callback handler. Only LuaNil.nil is filtered
	 * out here; the legacy evaluator checks for null before calling.
	 */
	private void invokeCallback(String result, LuaError err, Object callback) {
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", result);
			data.putSerializable("key1", err);
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				data.putSerializable("keepVKBOpen", true);
			}
			msg.setData(data);
			// Goes through KonyMain.getCallbackHandler directly, whereas the listeners go through
			// the activity context.
			KonyMain.getCallbackHandler().sendMessage(msg);
		}
	}

	// Older webviews lack evaluateJavascript, hence this class evaluates scripts
	// through the JavaScript interface
	class LegacyScriptEvaluator implements Runnable {
		/**
		 * Same role as in ScriptEvaluator, but the blocking wait below gives up after 3500 ms, and
		 * the class doubles as its own timeout runnable.
		 */
		public UiRunnable task;
		public String result;
		public Object pendingCallback; // callback in case of asynchronous evaluation

		public String evaluateAndWait(final String script) {
			synchronized (CordovaWebWidget.this) {
				Runnable eval = new Runnable() {
					@Override
					public void run() {
						KonyCordovaWeb h = getOuterWidget().webView;
						if (h != null) {
							h.evaluateScript(script, new JsResultCallback() {
								@Override
								public void onResult(String value) {
									result = value;
									task.markCompleted();
								}
							});
						} else {
							task.markCompleted();
						}
					}
				};
				task = new UiRunnable(eval, false);
				KonyMain.postOnMainThread(task);
				// After a timeout result is still null, so the caller gets null; a late answer may
				// still write result, but the caller no longer sees it.
				task.awaitCompletionWithTimeout(3500);
			}
			return result;
		}

		final CordovaWebWidget getOuterWidget() {
			return CordovaWebWidget.this;
		}

		void evaluateWithCallback(final String script, final Object callback) {
			// The script result and the 3500 ms timer both check pendingCallback and then clear
			// it, so whichever runs second finds null and does nothing.
			pendingCallback = callback;
			Runnable eval = new Runnable() {
				@Override
				public void run() {
					KonyCordovaWeb h = CordovaWebWidget.this.webView;
					if (h != null) {
						h.evaluateScript(script, new JsResultCallback() {
							@Override
							public void onResult(String value) {
								if (pendingCallback != null) {
									getOuterWidget().invokeCallback(value, null, pendingCallback);
								}
								pendingCallback = null;
							}
						});
					}
				}
			};
			KonyMain.postOnMainThread(eval);
			// Timer to report pending callback that is still unexecuted
			KonyMain.postOnMainThreadDelayed(this, 3500L);
		}

		/**
		 * Timer body: a callback still pending receives a null result and no error, which is how a
		 * timeout reaches Lua.
		 */
		@Override
		public void run() {
			if (pendingCallback != null) { // report timeout, if callback is unexecuted
				invokeCallback(null, null, pendingCallback);
			}

			pendingCallback = null;
		}
	}

	/**
	 * clearCanvasBeforeLoading is converted to a boolean and settings are merged rather than
	 * replaced; other keys are stored as given. The change then goes to the live view in restore
	 * state. Before the view exists, requestURLConfig is instead unpacked into url, method and
	 * data for createWebView.
	 */
	@Override
	public void setTable(Object key, Object value) {
		// key must be a String; the interned copy allows reference comparison with the constants.
		String keyIntrn = ((String) key).intern();

		// A value that cannot be converted is dropped, keeping the earlier
		// clearCanvasBeforeLoading value.
		if (key.equals(CLEAR_CANVAS_KEY)) {
			Object val = CommonUtil.toBoolean(value);
			if (val != null) {
				super.setTable(CLEAR_CANVAS_KEY, (boolean) val);
			}
		} else if (keyIntrn == SETTINGS_KEY) {
			if (value instanceof LuaTable) {
				applySettings((LuaTable) value);
			}
		} else {
			super.setTable(key, value);
		}

		if (widgetState == KONY_WIDGET_RESTORE) {
			// The raw value is passed on, but for clearCanvasBeforeLoading and settings
			// setTable_internal reads the normalised stored values instead.
			setPropertyOnMainThread(key, value);
		} else {
			// Unpacked here only before the view exists; in restore state setTable_internal
			// unpacks the config and also triggers a load.
			if (keyIntrn == REQUEST_URL_CONFIG_KEY) {
				LuaTable requestURLConfig = (LuaTable) value;
				Object url = requestURLConfig.getTable(URL_FIELD);
				if (url != LuaNil.nil) {
					super.setTable(URL_KEY, url);
				}

				Object method = requestURLConfig.getTable(REQUEST_METHOD_FIELD);
				if (method != LuaNil.nil) {
					super.setTable(METHOD_KEY, method);
				}

				Object data = requestURLConfig.getTable(REQUEST_DATA_FIELD);
				if (data != LuaNil.nil) {
					super.setTable(DATA_KEY, (LuaTable) data);
				}
			}
		}
	}

	/**
	 * Extra listener copied to clones and installed by createWebView after loadListener.
	 */
	KonyCordovaWeb.PageLoadListener pageListener = null;

	/**
	 * Inverted into the hideProgress flag of load-result messages; true unless
	 * showProgressIndicator says otherwise.
	 */
	private boolean showProgressIndicator = true;

	// Posts the onSuccess / onFailure callback once a page load finishes
	private KonyCordovaWeb.PageLoadListener loadListener = new PageLoadCallback() {

		// Reads onSuccess or onFailure at call time by the load result; a nil callback posts
		// nothing, otherwise the widget goes out as key0.
		public void onPageLoadResult(boolean result, String failingUrl, String description) {
			Object callback;
			if (result) {
				callback = getTable(ON_SUCCESS_KEY);
			} else {
				callback = getTable(ON_FAILURE_KEY);
			}
			if (callback != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = callback;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", CordovaWebWidget.this);
				data.putSerializable("hideProgress", !showProgressIndicator);
				if (android.os.Build.VERSION.SDK_INT >= 29) {
					data.putSerializable("keepVKBOpen", true);
				}
				msg.setData(data);
				KonyMain.getActContext().getCallbackHandler().sendMessage(msg);
			}
		}
	};

	/**
	 * Applies one property to the existing view; it returns early in backup state because
	 * createWebView will read the stored table later. Keys not handled here go to the superclass.
	 */
	@Override
	public void setTable_internal(Object key, Object value) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		String propertyName = ((String) key).intern();
		if (propertyName == CLEAR_CANVAS_KEY) {
			// Reads the boolean that setTable stored rather than value, which may not be a
			// boolean.
			Object val = super.getTable(CLEAR_CANVAS_KEY);
			if (val != LuaNil.nil) {
				webView.setClearViewOnLoad((boolean) val);
			}
		} else if (propertyName == HTML_STRING_KEY) {
			// nil passes null to loadHtml.
			webView.loadHtml(value == LuaNil.nil ? null : (String) value);
		} else if (propertyName == METHOD_KEY) {
			// nil or anything other than exact post selects load mode 1, and post selects 2. No
			// load is started here; a url or requestURLConfig change calls loadByMode.
			String method = (value == LuaNil.nil ? null : ((String) value).intern());
			if (method == POST_METHOD) {
				webView.setLoadMode(2);
			} else {
				webView.setLoadMode(1);
			}
		} else if (propertyName == DATA_KEY) {
			LuaTable keyval = (LuaTable) value;
			applyRequestData(keyval);
		} else if (propertyName == URL_KEY) {
			// Setting url starts a load through loadByMode with whatever load mode is current.
			webView.setUrl(value == LuaNil.nil ? null : (String) value);
			webView.loadByMode();
		} else if (propertyName == HANDLE_REQUEST_KEY || propertyName == HANDLE_REQUEST_KEY_COPY) {
			// Stored under HANDLE_REQUEST_KEY, which UrlRequestHandler reads on each request, and
			// a fresh handler is installed.
			super.setTable(HANDLE_REQUEST_KEY, value);
			webView.setRequestHandler(new UrlRequestHandler());
		} else if (propertyName == ON_PROGRESS_CHANGED_KEY) {
			if (value != LuaNil.nil && value instanceof Function) {
				this.progressCallback = (Function) value;
				webView.setProgressListener(progressListener);
			}
		} else if (propertyName == REQUEST_URL_CONFIG_KEY) {
			// Each present field updates both the stored key and the view, and one loadByMode runs
			// at the end even if no field was present.
			LuaTable requestURLConfig = (LuaTable) value;
			Object url = requestURLConfig.getTable(URL_FIELD);
			if (url != null && url != LuaNil.nil) {
				super.setTable(URL_KEY, url);
				webView.setUrl((String) url);
			}

			Object method = requestURLConfig.getTable(REQUEST_METHOD_FIELD);
			if (method != null && method != LuaNil.nil) {
				super.setTable(METHOD_KEY, method);
				String httpMethod = ((String) method).intern();
				if (httpMethod == POST_METHOD) {
					webView.setLoadMode(2);
				} else {
					webView.setLoadMode(1);
				}
			}

			Object data = requestURLConfig.getTable(REQUEST_DATA_FIELD);
			if (data != null && data != LuaNil.nil) {
				super.setTable(DATA_KEY, (LuaTable) data);
				applyRequestData((LuaTable) data);
			}

			webView.loadByMode();
		} else if (propertyName == ENABLE_ZOOM_KEY) {
			webView.setZoomControls((Boolean) value);
		} else if (propertyName == DETECT_TEL_NUMBER_KEY) {
			webView.setTelephonyEnabled((boolean) value);
		} else if (propertyName == ATTR_WIDGET_MARGIN) {
			// A layout pass is requested so the new margins take effect.
			webView.applyMargins(convertMarginsToPixels(value, parent));
			((SystemWebView) webView).requestLayout();
		} else if (propertyName == ON_SUCCESS_KEY || propertyName == ON_FAILURE_KEY) {
			// A change to either callback reinstalls the same loadListener, which looks up the
			// current callbacks at load time.
			webView.setPageListener(loadListener);
		} else if (propertyName == ENABLE_CACHE_KEY) {
			if (value != null && value != LuaNil.nil) {
				((Boolean) value).booleanValue();
				webView.resetCacheMode();
			}
		} else if (propertyName == ATTR_WIDGET_ISVISIBLE) {
			if (value != null && value != LuaNil.nil) {
				boolean visibility = (Boolean) value;
				webView.setContainerVisibility(getRetainSpaceVisibility(visibility));
			}
		} else if (propertyName == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
			// Changing either the reference or the height recomputes the pixel height through
			// updateHeight.
			Object o = CommonUtil.convertToType(value, 1);
			if (o != null && o != LuaNil.nil) {
				heightReference = (int) (double) ((Double) o);
				updateHeight();
			}
		} else if (propertyName == ATTR_WIDGET_CONTAINER_HEIGHT) {
			Object o = CommonUtil.convertToType(value, 1);
			if (o != null && o != LuaNil.nil) {
				containerHeight = ((Double) o).floatValue();
				updateHeight();
			}
		} else if (propertyName == USE_WIDE_VIEWPORT_KEY) {
			if (value != null && value != LuaNil.nil) {
				boolean bflag = (Boolean) value;
				webView.setUseWideViewPort2(bflag);
			}
		} else if (propertyName == ENABLE_OVERVIEW_MODE_KEY) {
			if (value != null && value != LuaNil.nil) {
				boolean bflag = (Boolean) value;
				webView.setLoadWithOverviewMode(bflag);
			}
		} else if (propertyName == ZOOM_DENSITY_KEY) {
			if (value != null && value != LuaNil.nil) {
				int density = ((Double) value).intValue();
				webView.setDefaultZoomDensity(density);
			}
		} else if (propertyName == SHOW_PROGRESS_INDICATOR_KEY) {
			Object o = null;
			if ((o = CommonUtil.convertToType(value, 0)) != null) {
				showProgressIndicator = (boolean) (Boolean) o;
				webView.setNotifyOnPageStart(showProgressIndicator);
			}
		} else if (propertyName == PLAY_VIDEO_FULLSCREEN_KEY) {
			Object isEnabled = null;
			if ((isEnabled = CommonUtil.convertToType(value, 0)) != null) {
				webView.setCustomViewFullscreen((Boolean) isEnabled);
			}
		} else if (propertyName == SETTINGS_KEY) {
			if (value instanceof LuaTable) {
				// setTable has already merged the new values, so this pushes the merged settings
				// table rather than value.
				syncSettings();
			}
		} else if (propertyName == ENABLE_SAFE_BROWSING_KEY) {
			Object isEnabled;
			if ((isEnabled = CommonUtil.toBoolean(value)) != null) {
				Object val = isEnabled;
				webView.setSafeBrowsingEnabled2((boolean) val);
			}
		} else if (propertyName == ON_SAFE_BROWSING_HIT_KEY) {
			// A non-function, including nil, removes the listener; a function creates one only if
			// none exists yet.
			if (value instanceof Function) {
				this.registerSafeBrowsingListener();
			} else {
				safeBrowsingListener = null;
				webView.setSafeBrowsingListener(null);
			}
		} else if (propertyName == MIXED_CONTENT_MODE_KEY) {
			Object val = CommonUtil.convertToType(value, 1);
			if (val != null) {
				webView.setMixedContentMode2((int) (double) ((Double) val));
			}
		} else if (propertyName == ENABLE_FOCUS_IN_TOUCH_MODE_KEY) {
			Object val = CommonUtil.toBoolean(value);
			if (val != null) {
				webView.setFocusableTouchMode((boolean) val);
			}
		} else {
			super.setTable_internal(propertyName, value);
		}
	}

	@Override
	public String toString() {
		String temp = "LuaCordovaWeb: ";
		temp += getTable(ATTR_WIDGET_ID);
		return temp;
	}

	/**
	 * Copies the Lua tables through the copy constructor, then copyProperties and the plain
	 * fields; webView is not copied, so the clone starts without a view. When RTL mirroring is
	 * required and this widget's layout is not yet swapped, the clone's left/right properties and
	 * padding are swapped.
	 */
	public LuaWidget createClone() {
		CordovaWebWidget clone = new CordovaWebWidget(this);
		clone.copyProperties(this);
		clone.screenLevel = this.screenLevel;
		clone.jsInterfaceEnabled = this.jsInterfaceEnabled;
		clone.pageListener = this.pageListener;
		clone.shellType = this.shellType;
		Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if (visibility != LuaNil.nil && visibility != null) {
			clone.setVisibility((Boolean) visibility);
		}
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			clone.swapLeftAndRightProperties();
			Object paddingValues;
			if ((paddingValues = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				Object value = swapRTLPaddingValues(paddingValues);
				clone.setTable(ATTR_WIDGET_PADDING, value);
			}
		}
		return clone;
	}

	public LuaWidget getParent() {
		return parent;
	}

	/**
	 * Records that a weight applies. In restore state a positive percentage becomes a fraction,
	 * for example 40 becomes 0.4, and zero or negative weights are not applied. Before the view
	 * exists, weightSet makes createWebView call this again.
	 */
	public void setWeight() {
		weightSet = true;

		if (widgetState == KONY_WIDGET_RESTORE) {
			Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (weight != LuaNil.nil) {
				float weight_perc = ((Double) weight).floatValue();
				if (weight_perc > 0) {
					webView.setWeight(weight_perc / 100);
				}
			}
		}
	}

	/**
	 * Releases the view and returns to backup state, so the next getWidget rebuilds it from the
	 * stored table. The navigation flags are reset to false because the history goes away with the
	 * view.
	 */
	public void cleanup() {
		super.cleanup();
		safeBrowsingListener = null;
		super.setTable(CAN_GO_FORWARD_KEY, false);
		super.setTable(CAN_GO_BACKWARD_KEY, false);
		if (webView != null) {
			webView.setSafeBrowsingListener(null);
			webView.release();
		}
		webView = null;
		progressCallback = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
	}

	/**
	 * Only a LuaContainer parent is asked to update its layout.
	 */
	private void notifyParentLayout() {
		if (parent instanceof LuaContainer) {
			((LuaContainer) parent).updateLayoutIfChanged();
		}
	}

	/**
	 * Returns whether a back navigation was started; false when there is no view or it has no back
	 * history.
	 */
	public boolean goBack2() {
		if (webView != null && webView.canGoBack() == true) {
			KonyApplication.getLogger().log(0, TAG, "WebView.goBack() called");
			((SystemWebView) webView).goBack();
			return true;
		}
		return false;
	}

	/**
	 * Both navigation calls do nothing without a view.
	 */
	public void goForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public Hashtable getProperties() {
		// Builds a new table of property keys and type names on each call.
		Hashtable<String, String> propertyHash = new Hashtable<String, String>();

		propertyHash.put(METHOD_KEY, "string");
		propertyHash.put(URL_KEY, "string");
		propertyHash.put(HTML_STRING_KEY, "string");
		propertyHash.put(DATA_KEY, "table");
		propertyHash.put(METHOD_KEY, "table");
		propertyHash.put(HANDLE_REQUEST_KEY, "function");
		return propertyHash;
	}

	@Override
	public Object getProperty(String propertyName) {
		return super.getTable(propertyName);
	}

	@Override
	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	public String getType() {
		return "CordovaBrowser";
	}

	/**
	 * Return the stored navigation flags, which cleanup resets to false.
	 */
	public Object getCanGoBackward() {
		return super.getTable(CAN_GO_BACKWARD_KEY);
	}

	public Object getCanGoForward() {
		return super.getTable(CAN_GO_FORWARD_KEY);
	}

	@Override
	public void updateState(String key, Object value) {
		super.updateState(key, value);
	}

	/**
	 * Reports both navigation flags as false at once, then clears the view's history on the main
	 * thread. The runnable rereads webView, so a view released before it runs is skipped.
	 */
	public void clearHistory() {
		updateState(CAN_GO_FORWARD_KEY, false);
		updateState(CAN_GO_BACKWARD_KEY, false);
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postOnMainThread(new Runnable() {
				@Override
				public void run() {
					SystemWebView view = webView;
					if (view != null) {
						view.clearHistory();
					}
				}
			});
		}
	}

	@Override
	public void handleOrientationChange(int orientation) {
		// Reapplies padding and margins converted to pixels for the new layout, and resizes the
		// full-screen video view when that option is set.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		Object param;

		if ((param = super.getTable(ATTR_WIDGET_PADDING)) != null && param != LuaNil.nil) {
			webView.applyPadding(convertPaddingToPixels(param, parent));
		}

		if ((param = super.getTable(ATTR_WIDGET_MARGIN)) != null && param != LuaNil.nil) {
			webView.applyMargins(convertMarginsToPixels(param, parent));
		}

		if ((param = super.getTable(PLAY_VIDEO_FULLSCREEN_KEY)) != null && param != LuaNil.nil) {
			webView.resizeCustomView();
		}
	}

	@Override
	public void setWidth(int width) {
		// Ignored until the view exists.
		if (widgetState == KONY_WIDGET_RESTORE) {
			webView.setWidth(width);
			((SystemWebView) webView).requestLayout();
		}
	}

	/**
	 * Turns containerHeight, a percentage, into pixels against the reference: 1 uses formHeight or
	 * the content height, and 2 uses the content width. A negative height gives MATCH_PARENT when
	 * isFullScreen holds and WRAP_CONTENT otherwise; any other reference sets nothing.
	 */
	protected void updateHeight() {
		int height = 0;
		switch (heightReference) {
		case 1:
			if (containerHeight >= 0) {
				if (formHeight != -1) {
					// For example, containerHeight 50 with formHeight 1920 gives 960 px. When
					// formHeight is -1, the activity's content height is used instead.
					height = (int) (formHeight * containerHeight / 100);
				} else {
					height = (int) (KonyMain.getActContext().getContentHeight() * containerHeight / 100);
				}
				webView.setHeight(height);
			} else if ((containerHeight < 0) && isFullScreen()) {
				webView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				webView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;

		case 2:
			if (containerHeight >= 0) {
				int parentWidth = KonyMain.getActContext().getContentWidth();
				// For example, containerHeight 25 with a content width of 1080 gives 270 px.
				height = (int) (parentWidth * containerHeight / 100);
				webView.setHeight(height);
			} else if ((containerHeight < 0) && isFullScreen()) {
				webView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				webView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
	}

	@Override
	public void setHeight(int height) {
		// Sets a pixel height directly, bypassing updateHeight's percentage logic; it is ignored
		// until the view exists.
		if (widgetState == KONY_WIDGET_RESTORE) {
			webView.setHeight(height);
			((SystemWebView) webView).requestLayout();
		}
	}

	/**
	 * Null until a function is registered through onProgressChanged, and again after cleanup.
	 */
	private Object progressCallback;

	private KonyCordovaWeb.ProgressListener progressListener = new ProgressCallback() {

		// Posts each progress value with hideProgress always true, unlike load results, which
		// derive it from showProgressIndicator.
		public void onProgress(int progress) {
			if (progressCallback != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = progressCallback;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", progress);
				data.putSerializable("hideProgress", true);
				if (android.os.Build.VERSION.SDK_INT >= 29) {
					data.putSerializable("keepVKBOpen", true);
				}
				msg.setData(data);
				KonyMain.getActContext().getCallbackHandler().sendMessage(msg);
			}
		}
	};

	/**
	 * Decides per URL by calling the Lua handleRequest function synchronously with the widget and
	 * a table holding originalURL and, when present, the decoded queryParams.
	 */
	class UrlRequestHandler implements UrlRequestCallback {

		/**
		 * For a URL ending in ?a=1&b=x%20y&c the query table gets a="1", b="x y" and c=nil; with
		 * a=1=2 only "1" is kept. A pair that fails to decode is logged and skipped.
		 */
		public boolean shouldOverrideUrl(String url) {
			LuaTable value = new LuaTable(0, 5, 1.0f, false);
			value.setTable("originalURL", url);
			// parse for query parameters also
			String urlQuery = Uri.parse(url).getEncodedQuery();
			if (urlQuery != null) {
				// there are query parameters, add them
				LuaTable queryParams = new LuaTable();
				String[] queryList = urlQuery.split("&");
				for (String query : queryList) {
					String keyVals[] = query.split("=");
					try {
						queryParams.setTable(URLDecoder.decode(keyVals[0], "UTF-8"),
								keyVals.length > 1 ? URLDecoder.decode(keyVals[1], "UTF-8")
										: LuaNil.nil);
					} catch (Exception e) {
						KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
						continue;
					}
				}
				value.setTable("queryParams", queryParams);
			}

			// false with no callback; otherwise the callback's first result if it is Boolean, else
			// true. Errors propagate as LuaError, and other exceptions are wrapped with code 605.
			Object callback = getTable(HANDLE_REQUEST_KEY);
			if (callback != LuaNil.nil) {
				try {
					Object[] result = ((Function) callback).execute(new Object[] { CordovaWebWidget.this, value });
					if (result != null && result[0] instanceof Boolean) {
						return ((Boolean) result[0]);
					}
					return true;
				} catch (Exception e) {
					KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						throw new LuaError("Error in Browser widget handleRequest callback. "
								+ e.getMessage(), 605);
					}
				}
			}

			return false;
		}
	}

	/**
	 * Blocking evaluation that returns the script's result string. It returns null when the view
	 * is not restored, or on API 18 and below without the JS interface. Above API 18
	 * ScriptEvaluator uses evaluateJavascript; otherwise LegacyScriptEvaluator waits at most 3500
	 * ms.
	 */
	public Object evaluateScript(final String script) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (KonyMain.sdkVersion > 18) {
				return new ScriptEvaluator().evaluateAndWait(script);
			} else {
				if (jsInterfaceEnabled) {
					return new LegacyScriptEvaluator().evaluateAndWait(script);
				}
			}
		}
		return null;
	}

	/**
	 * Same choice as evaluateScript; when neither path applies, the callback is never invoked.
	 */
	public void evaluateScriptAsync(final String script, Object callback) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (KonyMain.sdkVersion > 18) {
				new ScriptEvaluator().evaluateWithCallback(script, callback);
			} else {
				// need jsinterface available
				if (jsInterfaceEnabled) {
					new LegacyScriptEvaluator().evaluateWithCallback(script, callback);
				}
			}
		}
	}

	/**
	 * Merges only enableJavaScript, when convertible to boolean, and a non-empty userAgent into
	 * the stored settings table. Other keys are ignored, and the view is untouched until
	 * syncSettings runs.
	 */
	void applySettings(LuaTable settings) {
		Object param;
		if ((param = settings.getTable(ENABLE_JAVASCRIPT_KEY)) != LuaNil.nil) {
			Object value = CommonUtil.toBoolean(param);
			if (value != null) {
				((LuaTable) super.getTable(SETTINGS_KEY)).setTable(ENABLE_JAVASCRIPT_KEY,
						(boolean) value);
			}
		}
		if ((param = settings.getTable(USER_AGENT_KEY)) != LuaNil.nil) {
			String value = (String) CommonUtil.convertToType(param, 2);
			if (null != value && !value.isEmpty()) {
				((LuaTable) super.getTable(SETTINGS_KEY)).setTable(USER_AGENT_KEY, value);
			}
		}
	}

	/**
	 * Pushes the whole stored settings table to the view; does nothing before createWebView.
	 */
	void syncSettings() {
		if (webView != null) {
			webView.applySettings((LuaTable) super.getTable(SETTINGS_KEY));
		}
	}

	/**
	 * Passes the user's response to a safe-browsing hit on to the web view.
	 */
	public void reportThreat(String requestUrl, int response, boolean allowReporting) {
		// Ignored unless the view exists.
		if (widgetState == KONY_WIDGET_RESTORE) {
			webView.respondToSafeBrowsingHit(requestUrl, response, allowReporting);
		}
	}
}
