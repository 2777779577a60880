/*
 * A WebView that puts itself inside its own LinearLayout and loads either a stored URL (sent as
 * GET with the parameters as a query string, or as POST with them as a body) or raw HTML. It
 * reports page starts, finishes, errors, progress, HTTP auth requests and safe browsing hits to
 * listener objects, each cast to a LuaWeb callback type when it fires. Callers store url, method,
 * parameters and headers through the setters, then attachView or loadOnce calls loadContent, which
 * picks loadPostUrl or loadUrlWithParams. The nested view client shares lastFailedUrl,
 * lastNotifiedUrl and pendingUrl so a page yields at most one success report and none after a
 * failure. The chrome client handles fullscreen video, geolocation prompts and file choosers,
 * whose activity result returns through activityResultListener, while script results come back
 * through the evalJsInterfaceCallback bridge, keyed by a counter.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.net.KonyCookieSyncManagerURLConnection;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bridge.BrowserProperties;
import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LayoutUtil;
import app.bridge.NavigationStateListener;
import app.bridge.StateChangeNotifier;
import ny0k.PermissionChecker;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Flex layout reads its preferred size from app config, and onResult gives it a
 * NavigationStateListener that is then kept up to date with the back and forward state on every
 * page finish and history change.
 */
public class KonyWeb extends WebView implements StateChangeNotifier, FlexGreedyInterface, FlexWidgetSkinDefaults
{
	public static int DIRECTION_VERTICAL = 1; // Vertical Direction
	public static int DIRECTION_HORIZONTAL = 2; // Horizontal Direction

	// Matches URLs that start with a scheme followed by "://"
	private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");

	/**
	 * Last touch coordinates, written by both onTouchEvent and onInterceptTouchEvent. Each MOVE
	 * overwrites them, so every delta is measured from the previous event, not from where the
	 * gesture started.
	 */
	private float lastTouchY;
	private float lastTouchX;
	/**
	 * Set only by initTouchSlop. Until then it is 0, so when heightOverride alone turns on
	 * interception, any movement of a pixel or more counts as a scroll.
	 */
	private int touchSlop;

	/**
	 * Root linear layout
	 */
	private LinearLayout container;

	/**
	 * The layout parameter for the root linear layout.
	 */
	private LinearLayout.LayoutParams wrapLayoutParams;

	/**
	 * The layout parameter for the Webview inside the root layout.
	 */
	private LinearLayout.LayoutParams matchLayoutParams;

	/**
	 * The url to be loaded.
	 */
	private String url;

	/**
	 * The map hold the parameters.
	 */
	private Hashtable<String, String> postParams;

	/**
	 * The hashmap holds the request headers.
	 */
	private Hashtable<String, String> requestHeaders;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * The pending HTTP authentication handler.
	 */
	private HttpAuthHandler httpAuthHandler;

	/**
	 * Cast to LuaWeb.HttpAuthCallback when a server asks for credentials. While it is null, the
	 * request goes to the default WebViewClient handling.
	 */
	private HttpAuthListener httpAuthListener;

	/**
	 * Margin offsets
	 */
	private int[] marginOffsets = new int[] {
			0,
			0,
			0,
			0
	};

	/**
	 * Padding offsets
	 */
	private int[] paddingOffsets = new int[] {
			0,
			0,
			0,
			0
	};

	// 1 = GET, 2 = POST
	private int httpMethod = 1;

	/**
	 * Read only for tel: links in shouldOverrideUrlLoading. When false, that method returns false
	 * and the WebView tries to load the link itself.
	 */
	private boolean telephonyEnabled = true;

	/**
	 * Set by destroyWebView. The delayed runnable in loadHtmlString checks it, so HTML still
	 * queued when the view is torn down is never loaded.
	 */
	private boolean destroyed = false;

	/**
	 * Turned on by initTouchSlop (through setFullHeight). Together with heightOverride it decides
	 * whether onInterceptTouchEvent runs its own gesture logic or just defers to the superclass.
	 */
	private boolean scrollGuardEnabled = false;

	/**
	 * Gets canGoForward and canGoBackward updates from onResult, onPageFinished and
	 * doUpdateVisitedHistory, each guarded by a null check.
	 */
	NavigationStateListener navigationStateListener = null;

	/**
	 * Passed to KonyMain.launchActivityForResult so that the result of the file chooser activity
	 * comes back to this view.
	 */
	public interface FileChooserResultListener {
		public void onActivityResult(Intent data, int resultCode);
	}
	/**
	 * Built lazily by initFileChooserListener the first time onShowFileChooser runs, then reused
	 * for every later chooser.
	 */
	private FileChooserResultListener activityResultListener;

	/**
	 * Result callbacks from evaluateScript, waiting for an answer. The key is the decimal string
	 * of the call id, because the JavaScript bridge passes that id back as a String.
	 * setReturnValue removes each entry once it has answered it.
	 */
	Hashtable<String, LuaWeb.JsResultCallback> pendingJsCallbacks = new Hashtable<String, LuaWeb.JsResultCallback>();
	/**
	 * Incremented before use, so the first id is 1. Past Integer.MAX_VALUE it wraps to negative
	 * values, which still work as distinct string keys.
	 */
	int callbackCounter;

	/**
	 * Only decides whether onPageStarted shows the loading screen. onPageFinished and
	 * onSafeBrowsingHit dismiss it either way.
	 */
	private boolean loadingIndicatorEnabled = true;
	/**
	 * When false, onShowCustomView hands the video straight to the default WebChromeClient
	 * behaviour, and adjustFullscreenHeight does nothing.
	 */
	private boolean fullscreenVideoEnabled = false;

	// Holds the fullscreen video view
	private FrameLayout fullscreenContainer;
	/**
	 * Not null exactly while a fullscreen custom view this class added is on screen.
	 * onHideCustomView uses it to tell whether there is a container to take out of the decor view.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Created on first request by getVideoLoadingProgressView and then returned for every later
	 * request.
	 */
	private View loadingProgressView;

	private Boolean clearOnLoad = true;

	// used for storing camera captured image in it
  private File cameraDir = null;

  /**
   * FileProvider URI of the file that the camera was asked to write to. It is handed to the page
   * when the activity result carries no data, and cleared after delivery or cancel.
   */
  private Uri cameraImageUri = null;

	/**
	 * Keep a copy of visibility. Loading content makes the view visible
	 * only while this is set.
	 */
	private boolean visible = true;

	/**
	 * Safe browsing responses still waiting for a decision, keyed by the exact URL string from the
	 * hit. Repeated hits on one URL pile up in the same list, and one respondToSafeBrowsingHit
	 * call answers them all. Reads and writes are wrapped in synchronized blocks on the table
	 * itself, so the get-then-put sequence is atomic across threads.
	 */
	private Hashtable<String, ArrayList<SafeBrowsingResponse>> pendingSafeBrowsingResponses =
      new Hashtable<String, ArrayList<SafeBrowsingResponse>>();

  /**
   * Action codes accepted by respondToSafeBrowsingHit. They are compared with == there; any other
   * value answers none of the responses.
   */
  private int SAFE_BROWSING_SHOW_INTERSTITIAL = 0;

  private int SAFE_BROWSING_PROCEED = 1;

  private int SAFE_BROWSING_BACK_TO_SAFETY = 2;

	/**
	 * This property indicates if scrolling is supported by WebView and the content of WebView that
	 * extends beyond the boundaries of the current screen can be scrolled in a particular direction
	 * This property can have any of the following values:
	 * 1: scrolling is allowed in both Horizontal and Vertical directions
	 * 2: scrolling is allowed only in Vertical direction
	 * 3: scrolling is allowed only in Horizontal direction
	 * 0: scrolling is not allowed in any direction
	 */
	private int scrollDirectionMode = 1;

	/**
	 * Indicator of the widget attaching stage. 
	 */
	boolean attached = false;

	/**
	 * The height set through setHeight. A non-negative value turns on the
	 * touch interception in onInterceptTouchEvent.
	 */
	private int heightOverride = -1;

	/**
	 * This boolean value indicates if a URL has been loaded to the web-view.
	 */
	private boolean loadedOnce = false;

	/**
	 * Set once a finished page has requested a layout.
	 */
	boolean layoutRequested = false;

	/**
	 * Used to hold the failed URLs 
	 */
	private String lastFailedUrl = "NO_URL";
	/**
	 * URL of the last SSL error. onPageFinished skips the handler's onPageFinished callback for
	 * this URL, and resets the field to "NO_URL" after notifying for any other URL.
	 */
	private String pendingUrl = "NO_URL";
	/**
	 * Last URL reported as a success. onPageStarted resets it so a fresh load of the same URL
	 * reports again. Two onPageFinished calls for one URL with no onPageStarted between them
	 * therefore produce only one report.
	 */
	private String lastNotifiedUrl = "NO_URL";

	/**
	 * Default width for the flex layout, read from the "BrowserWidth" config entry.
	 */
	@Override
	public long getPreferredWidth()
	{
		return KonyAppConfig.getFlexConfig("BrowserWidth");
	}

	/**
	 * Default height for the flex layout, read from the "BrowserHeight" config entry.
	 */
	@Override
	public long getPreferredHeight()
	{
		return KonyAppConfig.getFlexConfig("BrowserHeight");
	}

	/**
	 * Passes straight through to WebView; the platform hands resultCallback the script's value
	 * encoded as JSON.
	 */
	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}

	/**
	 * Stores the callback under the next id, then runs the script through a javascript: URL. That
	 * URL evals the script and passes the id and the result to the evalJsInterfaceCallback bridge.
	 * JSONObject.quote turns the script into a JavaScript string literal, escaping quotes and
	 * newlines. Example: the first call with script a+1 loads
	 * javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval("a+1")). addEvalJsInterface
	 * must have run before the page loaded; if it has not, the bridge call fails in the page and
	 * the callback stays in the table.
	 */
	void evaluateScript(String script, final LuaWeb.JsResultCallback loadUrlCallBack) {
		int callbackId = ++callbackCounter;
		pendingJsCallbacks.put(String.valueOf(callbackId), loadUrlCallBack);
		// The result is passed back through EvalJsInterfaceCallback.setReturnValue
		this.loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + callbackCounter
				+ ", eval(" + JSONObject.quote(script) + "))");
	}

	/**
	 * Applies up to four WebSettings values from a Lua table. A key is used only when it is
	 * present (not LuaNil.nil) and converts to a non-null value. Anything else leaves the current
	 * setting as it is.
	 */
	@SuppressLint("NewApi")
	void applySettings(LuaTable settings) {
		Object param;
		Object val;

		if((param = settings.getTable("enableJavaScript")) != LuaNil.nil) {
			val = CommonUtil.toBooleanOrNull(param);
			if(val != null) {
				getSettings().setJavaScriptEnabled((Boolean)val);
			}
		}
		if((param = settings.getTable("userAgent")) != LuaNil.nil) {
			val = CommonUtil.convertToType(param, 2);
			if(val != null) {
				getSettings().setUserAgentString((val).toString());
			}
		}
		if((param = settings.getTable("allowFileAccess")) != LuaNil.nil) {
			val = CommonUtil.toBooleanOrNull(param);
			if(val != null) {
				getSettings().setAllowFileAccess((Boolean)val);
			}
		}
		if((param = settings.getTable("setMinimumFontSize")) != LuaNil.nil) {
			// The result for type 1 is cast to Double and truncated, so 12.7 sets a minimum font
			// size of 12.
			val = CommonUtil.convertToType(param, 1);
			if(val != null) {
				getSettings().setMinimumFontSize(((Double) val).intValue());
			}
		}
	}

	/**
	 * Marker interface for the URL request handler.
	 */
	interface UrlRequestHandler {

	}
	/**
	 * Cast to LuaWeb.WebEventHandler everywhere it is used. It decides which URLs the page may
	 * navigate to and receives page start and finish events.
	 */
	private UrlRequestHandler urlHandler;
	/**
	 * The progress listener
	 */
	private ProgressListener progressListener;

	/**
	 * The file chooser callback
	 */
	private ValueCallback<Uri[]> filePathCallback;

	/**
	 * Single-Uri callback answered by the pre-Lollipop branch of the file chooser result listener.
	 */
	private ValueCallback<Uri> fileChooserCallback;

	@Override
	public String getLabel()
	{
		// Fixed widget label.
		return "KonyWeb";
	}

	/**
	 * Builds the container and the two sets of layout params, but does not add this view to the
	 * container; attachView does that. Loading starts with no cache until useDefaultCacheMode is
	 * called. Built-in zoom is turned on here and then off again by the setZoomEnabled(false) call
	 * at the end.
	 */
	@SuppressLint("JavascriptInterface")
	KonyWeb(Context context, int shellType)
	{
		super(context);
		this.context = context;

		container = new LinearLayout(context);

		wrapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		matchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The hybrid bridge "androidhybrid" is added only when the runtime mode is not 1 and a
		// non-zero shellType was given.
		if(KonyMain.getRuntimeMode() != 1 && shellType != 0) {
			addJavascriptInterface(new KonyHybridJSInterface(this, shellType), "androidhybrid");
		}
		setWebChromeClient(new KonyChromeClient());
		enableDomStorage();
		enableDatabase();
		setWebViewClient(new KonyWebViewClient());

		// CookieSyncManager.getInstance throws unless createInstance has been called first, so the
		// singleton is set up once per view.
		CookieSyncManager.createInstance(context);
		setZoomEnabled(false);
    // Recorded after all setup, so that setSoftwareLayerEnabled(false) can restore whatever layer
    // type the view started with.
    originalLayerType = getLayerType();
	}

  private int originalLayerType;

  /**
   * Does nothing below Jelly Bean. true forces software rendering; false goes back to the layer
   * type recorded in the constructor.
   */
  void setSoftwareLayerEnabled(Boolean value){
     if(KonyMain.sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
       return;
     if(value)
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
     else
      setLayerType(originalLayerType, null);
  }

  /**
   * Lollipop and above only. The flag is applied to this WebView through the process-wide
   * CookieManager.
   */
  void setThirdPartyCookiesEnabled(Boolean value){
    if(KonyMain.sdkVersion < Build.VERSION_CODES.LOLLIPOP)
      return;
    CookieManager.getInstance().setAcceptThirdPartyCookies(this, value);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void setMixedContentMode3(int intValue) {
    if(KonyMain.sdkVersion<Build.VERSION_CODES.LOLLIPOP){
      return;
    }

    switch (intValue)
    {
      case 0: // MIXED_CONTENT_ALWAYS_ALLOW
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        break;
      case 1: // MIXED_CONTENT_NEVER_ALLOW
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        break;
      case 2: // MIXED_CONTENT_COMPATIBILITY_MODE
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        break;
      default:
        KonyApplication.getLogger().log(2,"KonyWeb","Invalid constant assigned to mixedContentMode property");
    }
  }

	/**
	 * add eval JS interface to the web view.
	 */

	void addEvalJsInterface() {
		// Must run before evaluateScript. Objects added with addJavascriptInterface only appear in
		// the page after its next load or reload.
		this.addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
	}

	/*
	 * addKonyNativeInterface()- Adds the konyNative JavascriptInterface
	 */
	@SuppressLint("JavascriptInterface")
	void addKonyNativeInterface() {
		// A separate KonyJsInterfaceToWebview instance is created on each call; addKonyInterface
		// exposes the same class under the name "kony".
		this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "konyNative");
	}

	// This method helps in creating kony interface to communicate to web view.

	@SuppressLint("JavascriptInterface")
	void addKonyInterface() {
		this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
	}

	/**
	 * This method enables dom storage API in webview
	 */
	private void enableDomStorage() {
		// for web storage
		WebSettings settings = getSettings();
		// Calls setDomStorageEnabled(boolean) through reflection. Any failure, such as
		// NoSuchMethodException, is logged at level 2 and leaves DOM storage at its default.
		try {
			// Enabling the HTML5 DOM storage
			@SuppressWarnings("rawtypes")
			Class[] args = new Class[1];
			args[0] = Boolean.TYPE;
			Method method = settings.getClass().getMethod(
					"setDomStorageEnabled", args);

			// A Boolean array works as invoke's Object[] argument list, and its element is unboxed
			// to the primitive parameter.
			Boolean[] disable = new Boolean[] {
				true
			};
			method.invoke(settings, disable);
		}
		catch (Exception e)
		{
			KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
		}
	}

	/**
	 * Uses reflection to point the web database at the app's private "database" directory and then
	 * turns the database on. Both steps share one try, so if the path call fails the enable call
	 * never runs, and only a log entry at level 2 remains.
	 */
	private void enableDatabase() {
		WebSettings settings = getSettings();
		try {
			// Point the web database at the app's "database" directory
			String DATABASE_PATH = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			Class<?>[] paramTypes = new Class<?>[1];
			paramTypes[0] = String.class;
			Method database_path_method = settings.getClass().getMethod(
					"setDatabasePath", paramTypes);

			Object[] arguments = new Object[1];
			arguments[0] = DATABASE_PATH;
			database_path_method.invoke(settings, arguments);

			// HTML5 Web Storage
			paramTypes = new Class<?>[1];
			paramTypes[0] = Boolean.TYPE;
			Method method = settings.getClass().getMethod(
					"setDatabaseEnabled", paramTypes);
			arguments = new Object[1];
			arguments[0] = true;
			method.invoke(settings, arguments);

		}
		catch (Exception e)
		{
			KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
		}
	}

	/**
	 * Enable or disable Zoom
	 * @param condition Zoom ability
	 */
	void setZoomEnabled(boolean condition)
	{
		// The same flag drives the built-in controls and zoom support, so pinch zoom and the
		// controls are switched together.
		getSettings().setBuiltInZoomControls(condition);
		this.getSettings().setSupportZoom(condition);
	}

	void setTelephonyEnabled(boolean enable)
	{
		telephonyEnabled = enable;
	}

	void setLoadingIndicatorEnabled(boolean value) {
		loadingIndicatorEnabled = value;
	}

	void setFullscreenVideoEnabled(boolean value) {
		fullscreenVideoEnabled = value;
	}

	/**
	 * Logs the request and asks the URL handler. It returns false when no handler is set, and
	 * otherwise whatever handleUrl decides.
	 */
	boolean handleRequest(String request) {
		KonyApplication.getLogger().log(0,"KonyWeb","handleRequest "+ request);
		if (urlHandler != null) {
			return ((LuaWeb.WebEventHandler)urlHandler).handleUrl(request); 
		}
		return false;
	}

	/**
	 * This method calculates the final margin offset value and apply it to the container.
	 */
	void applyMarginOffsets(int[] margin)
	{
		// Adds the offsets into the caller's array in place, so the caller sees the adjusted
		// values afterwards, then applies them to the container, not to the web view.
		for (int i = 0; i < 4; i++)
		{
			margin[i] += marginOffsets[i];
		}
		LayoutUtil.applyMargins(margin, container, wrapLayoutParams);
	}

	/**
	 * This method calculates the final padding offset value and apply it to the container.
	 */
	void applyPaddingOffsets(int[] padding)
	{
		// Changes the caller's array in place. Indices 0 to 3 become left, top, right and bottom
		// in the setPadding call below.
		for (int i = 0; i < 4; i++)
		{
			padding[i] += paddingOffsets[i];
		}
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Set the URL property.
	 * 
	 * @param urlString The URL value.
	 */
	void setUrl(String urlString)
	{
		// Only stores the URL; nothing loads until loadContent runs through attachView or
		// loadOnce. updateCookieManager is called each time the URL changes.
		url = urlString;
		KonyCookieSyncManagerURLConnection.updateCookieManager();
	}

	/**
	 * Set the HTTP method property.
	 * 
	 * @param intValue The HTTP method value.
	 */
	void setHttpMethod(int intValue)
	{
		// Only 2 selects POST. Every other value, including 0 and negatives, selects GET.
		if (intValue == 2)
		{
			httpMethod = 2;
		}
		else
		{
			httpMethod = 1;
		}
	}

	/**
	 * Set the parameters property.
	 * 
	 * @param datamap The parameters.
	 */
	void setPostParams(Hashtable datamap)
	{
		// Keeps a reference to the caller's table, which is read at load time. It becomes the POST
		// body in loadPostUrl and the query string in loadUrlWithParams.
		postParams = datamap;
	}

	/**
	 * Set the request headers property.
	 * 
	 * @param datamap The request headers.
	 */
	void setRequestHeaders(Hashtable datamap)
	{
		// Headers are sent only on the GET path, through loadUrl(url, headers); loadPostUrl never
		// reads them.
		requestHeaders = datamap;
	}

	/**
	 * This method makes the view fill the parent height and enables the scroll guard
	 */
	void setFullHeight()
	{
		// Both the container and the web view fill the parent's height. initTouchSlop then turns
		// on the scroll guard, because a full-height view needs onInterceptTouchEvent to share
		// gestures with a scrolling parent.
		wrapLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		matchLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		initTouchSlop();
	}

	/**
	 * Load the HTML string, mime type, encoding type property.
	 * 
	 * @param data The data value.
	 * @param mimeType The mime type value.
	 * @param encoding The encoding value.
	 * @param baseURL The base URL value.
	 */
	void loadHtmlData(final String data, final String mimeType, final String encoding, final String baseURL)
	{
		// Loads about:blank first, then loads the data 10 ms later on the UI thread. With a null
		// baseURL it uses loadData; otherwise it uses loadDataWithBaseURL with no history URL.
		// Unlike loadHtmlString, this path neither checks destroyed nor changes visibility.
		loadUrl("about:blank");
		postDelayed(new Runnable() { 
			public void run() {
				if(baseURL != null)
					loadDataWithBaseURL(baseURL, data, mimeType, encoding, null);
				else
					loadData(data, mimeType, encoding);
			}
		}, 10);
	}

	void setClearOnLoad(Boolean value) {
		clearOnLoad = value;
	}

	/**
	 * Load the HTML string property.
	 * 
	 * @param htmlstring The HTML value.
	 */
	void loadHtmlString(final String htmlstring)
	{
		// A null string hides the view (INVISIBLE, so it keeps its layout space) and loads
		// nothing. Otherwise the old page is cleared when clearOnLoad is set and the HTML is
		// loaded 10 ms later as UTF-8 text/html, unless the view has been destroyed by then.
		if (htmlstring == null)
		{
			setVisibility(View.INVISIBLE);
			return;
		}
		if(clearOnLoad) {
			clearView();
		}
		postDelayed(new Runnable() { 
			public void run() {
				if(!destroyed)
					loadDataWithBaseURL(null, htmlstring, "text/html", "UTF-8", null);
			}
		}, 10);
		// Turns the view visible at once, before the delayed load runs, but only when setVisible
		// has not set it to GONE.
		if(visible)
			setVisibility(View.VISIBLE);
	}

	/**
	 * Enable or disable the scrolling action of the away content.
	 * 
	 * @param condition
	 */
	public void setScrollDirectionEnabled(boolean condition)
	{
		// true maps to mode 1 (both directions), false to mode 0 (none).
		if (condition) {
			setScrollDirection(1);
		}
		else {
			setScrollDirection(0);
		}
	}

	/**
	 * Set the scroll direction mode for the Web widget
	 * @param mode Scroll direction mode value
	 */
	public void setScrollDirection(int mode)
	{
		// Values outside 0 to 3 are ignored and the previous mode stays; setScrollDirection(5)
		// leaves mode 1 in place.
		switch (mode) {
		case 1: //scrolling is allowed in both Horizontal and Vertical directions
		case 0: //scrolling is not allowed in any direction
		case 2: //scrolling is allowed only in Vertical direction
		case 3: //scrolling is allowed only in Horizontal direction
			scrollDirectionMode = mode;
			break;
		}
	}

	/**
	 * Set current widget's visibility.
	 * 
	 * @param intValue
	 */
	void setVisible(int intValue)
	{
		// Only GONE clears the visible flag. INVISIBLE keeps it true, so the next loadHtmlString
		// or loadUrlWithParams makes an INVISIBLE view visible again, while a GONE view stays
		// hidden. The view and its container get the same visibility.
		if (intValue == View.GONE)
		{
			visible = false;
		}
		else
		{
			visible = true;
		}
		setVisibility(intValue);
		container.setVisibility(intValue);
	}

	/**
	 * Set current widget's weight.
	 * 
	 * @param floatValues
	 */
	void setWeight(float floatValues)
	{
		// A width of 0 lets the parent LinearLayout size the container purely by this weight.
		wrapLayoutParams.width = 0;
		wrapLayoutParams.weight = floatValues;
	}

	/**
	 * @param bool
	 */
	void setUseWideViewPort3(boolean bool) {
		getSettings().setUseWideViewPort(bool);
	}

	/**
	 * @param bool
	 */
	@SuppressLint("NewApi")
	void setLoadWithOverviewMode(boolean bool) {
		// Setters below this SDK level return without touching the settings.
		if(KonyMain.sdkVersion < android.os.Build.VERSION_CODES.ECLAIR_MR1) return;

		WebSettings webSettings = getSettings();
		webSettings.setLoadWithOverviewMode(bool);
	}

	/**
	 * @param value
	 */
	@SuppressLint("NewApi")
	void setDefaultZoomDensity(int value) {
		if(KonyMain.sdkVersion < android.os.Build.VERSION_CODES.ECLAIR_MR1) return;

		WebSettings webSettings = getSettings();
		// 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE; any other value leaves the zoom density as it
		// is.
		switch (value) {
		case 0:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case 1:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case 2:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		default:
			break;
		}
	}

	

	/**
	 * Add this view to its container and load the content.
	 */
	void attachView()
	{
		// Only the first call does anything. Adding this view to the container a second time would
		// throw IllegalStateException, because it would already have a parent.
		if (attached)
		{
			return;
		}

		container.setLayoutParams(wrapLayoutParams);
		container.addView(this, matchLayoutParams);
		loadContent();

		// Set after loadContent, so if loading throws, the flag stays false and a later call tries
		// again.
		attached = true;
	}

	/**
	 * Define the default on touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On DOWN it records the touch point. On MOVE, while the view has a parent, it finds which
		// axis moved more; if scrolling on that axis is enabled but the page is already at that
		// edge, it lets the parent intercept and returns false. Example: mode 2 with dy = +15, dx
		// = 3 and scrollY = 0 means the page is at its top, so isVerticalScrollAllowed(15) fails
		// and the parent can scroll instead. All other events go to WebView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			ViewParent parent = getParent();

			if (parent != null) {
				int dy = (int) (ev.getY() - lastTouchY);
				int dx = (int) (ev.getX() - lastTouchX);

				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				// Mode 1 or 2 allows vertical checks. Mode 0 skips both checks, so a locked view
				// still passes moves to WebView.
				if ((scrollDirectionMode == 1 ||
						scrollDirectionMode == 2) &&
						Math.abs(dy) > Math.abs(dx)) {
					if (!isVerticalScrollAllowed(dy)) {
						parent.requestDisallowInterceptTouchEvent(false);
						return false;
					}
				}
				if ((scrollDirectionMode == 1 ||
						scrollDirectionMode == 3)
						&& Math.abs(dx) > Math.abs(dy)) {
					if (!isHorizontalScrollAllowed(dx)) {
						parent.requestDisallowInterceptTouchEvent(false);
						return false;
					}
				}
			}
		}
		// Focus is requested after every event this view handles itself.
		boolean ret = super.onTouchEvent(ev);
		requestFocus();
		return ret;
	}

	/**
	 * Load with post method, will use default way to handle it if the Android
	 * version lower than 2.0
	 */
	void loadPostUrl()
	{
		// Joins the post parameters as key=value pairs separated by "&", in the order the
		// Hashtable enumerates them, which is not defined. {a=1, b=2} may become "a=1&b=2" or
		// "b=2&a=1". With no parameters the body is empty.
		StringBuilder postData = new StringBuilder();

		if (postParams != null && postParams.size() > 0)
		{
			Enumeration<String> enu = postParams.keys();
			while (enu.hasMoreElements())
			{
				Object key = enu.nextElement();
				// A Hashtable cannot hold null values, so get returns a value for every enumerated
				// key.
				String paramaValue = postParams.get(key).toString();
				postData.append(key.toString() + "=" + paramaValue);
				if (enu.hasMoreElements())
				{
					postData.append("&");
				}
			}
		}

		byte[] postBytes = EncodingUtils.getBytes(postData.toString(), "BASE64");
		if (KonyMain.sdkVersion > android.os.Build.VERSION_CODES.DONUT)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class[] args = new Class[2];
				args[0] = String.class;
				args[1] = byte[].class;
				// Finds the public postUrl(String, byte[]) inherited from WebView. If that lookup
				// or the invoke throws, the request falls back to a GET with the parameters in the
				// query.
				Method method = this.getClass().getMethod("postUrl", args);
				Object[] arguments = new Object[2];
				arguments[0] = url;
				arguments[1] = postBytes;
				method.invoke(this, arguments);
			}
			catch (Exception e1)
			{
				loadUrlWithParams();
			}
		}
		else
		{
			loadUrlWithParams();
		}
	}

	/**
	 * Loads the content only on the first call.
	 */
	void loadOnce()
	{
		// Loads on the first call only. The flag is separate from attachView's, so calling both
		// loads the content twice.
		if(loadedOnce)
			return;

		loadContent();

		loadedOnce = true;
	}

	/**
	 * Load the content indicated by url and param, previously stored. called from attachView()
	 * when the control is getting initialized
	 *  @see #attachView()
	 */
	void loadContent()
	{
		// Chooses the loader from httpMethod: 2 posts the body, anything else builds a GET URL.
		if (httpMethod == 2)
		{
			loadPostUrl();
		}
		else
		{
			loadUrlWithParams();
		}
	}

	/**
	 * Based on the own URL string, post parameters and request headers, load the URL.
	 */
	
	void loadUrlWithParams()
	{
		if(clearOnLoad) {
			clearView();
		}
		boolean isUrlSchemeProper = false;
		if( url != null){
			StringBuffer fullURL = new StringBuffer();
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0, "KonyWeb", "URISyntaxException: " + e.getMessage());
				// check whether the string matches protocol scheme
				Matcher m = URL_SCHEME_PATTERN.matcher(url);
				isUrlSchemeProper = m.matches();
			}
			if ((uri == null || uri.getScheme()== null || uri.getHost() == null) && !isUrlSchemeProper) {
				// When getAppType() returns 3, the prefix comes from FunctionalPreview's web
				// directory instead of the bundled assets path.
				if (KonyMain.getAppType() == 3) {
					fullURL.append("file:///" + FunctionalPreview.getAppConfig().getWebDir() + "/localfiles/");
				} else {
					if (!url.startsWith("file:///"))
						fullURL.append("file:///android_asset/web/localfiles/");

				}
				fullURL.append(url);
			} else {
				fullURL.append(url);
				if (postParams != null && postParams.size() > 0) {
					fullURL.append('?');
					Set<String> keys = postParams.keySet();
					for (Iterator<String> keyiter  = keys.iterator(); keyiter.hasNext();)
					{
						String key = keyiter.next();
						fullURL.append(key + "=");
						fullURL.append(postParams.get(key));
						if (keyiter.hasNext()) {
							fullURL.append('&');
						}
					}
				}
			}
			// Headers are sent only when at least one is set; otherwise the plain loadUrl overload
			// is used.
			if (requestHeaders != null && requestHeaders.size() > 0)
			{
				loadUrl((fullURL.toString()),requestHeaders);
			}
			else{
				loadUrl(fullURL.toString());
			}
			if(visible)
				setVisibility(VISIBLE);
		}
	}

	/**
	 * Get the internal view reference.
	 */
	View getContainerView()
	{
		// The LinearLayout to place in the parent hierarchy. After attachView, this web view is
		// its only child.
		return container;
	}


	/**
	 * Listener called after the web content load finishes or fails.
	 */
	interface PageLoadListener
	{
		/**
		 * This function will call back after the web content load finishes/failed.
		 * 
		 * @param success Figure out whether the page is loaded or not.
		 * @param url The address of page loading
		 * @param description The result description as one string.
		 * @param errorObject The error details, or null on success.
		 */
		void onPageLoaded(boolean success, String url, String description, LuaTable errorObject);
	}

	/**
	 * The listener called after the web content load finishes or fails.
	 */
	private PageLoadListener pageLoadListener;

	/**
	 * @param listener
	 */
	void setPageLoadListener(PageLoadListener listener)
	{
		// Replaces any earlier listener; the view client calls it once per finished page and once
		// per reported failure.
		pageLoadListener = listener;
	}

	/**
	 * This method initializes the touch slop value and the Guard Flag used to
	 * manage it
	 */
	void initTouchSlop()
	{
		// Sets scrollGuardEnabled and reads the platform's touch slop, scaled to pixels for the
		// screen density. onInterceptTouchEvent uses it as its threshold.
		scrollGuardEnabled = true;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The custom logic runs when heightOverride is 0 or more, or when the scroll guard is on.
		// On MOVE it claims the gesture when the movement passes touchSlop on an axis where
		// scrolling is still possible. Otherwise it lets the parent intercept and returns false.
		// Because absolute deltas are passed, the scroll checks can only refuse at the top or left
		// edge. Example: touchSlop 16, yDiff 20, xDiff 5 and scrollY 120 returns true; the same
		// move at scrollY 0 returns false.
		if (!(heightOverride < 0 && !scrollGuardEnabled)) {
			final float y = ev.getY();
			final float x = ev.getX();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				lastTouchX = x;
				// Make sure the parent's touch event is disabled that guarantee
				// the user can scroll the web view interiorly.
				((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				final int yDiff = (int) Math.abs(y - lastTouchY);
				final int xDiff = (int) Math.abs(x - lastTouchX);

				lastTouchY = y;
				lastTouchX = x;
				if (xDiff > yDiff && xDiff > touchSlop &&
						isHorizontalScrollAllowed(xDiff)) {
					return true;
				}
				else if (yDiff > touchSlop && isVerticalScrollAllowed(yDiff)) {
					return true;
				}
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * This method ensures that scrolling is allowed in vertical direction, based on the scroll
	 * distance and remaining scrollable content
	 * @param difference Scroll distance
	 * @return TRUE if scrolling in vertical direction is allowed. FALSE under the following conditions:
	 * 1. When the difference in Y-coordinate is less than zero and negative scrolling is not allowed
	 * 2. When difference in Y-coordinate is greater than zero and positive scrolling is not allowed
	 */
	public boolean isVerticalScrollAllowed(int difference) {
		// Example: with a scroll range of 2000, a measured height of 800 and scrollY 1200 the
		// bottom is reached, so a difference of -10 returns false. At scrollY 0 a positive
		// difference returns false. A difference of 0 is always allowed.
		if (difference < 0 && getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) {
			return false;
		}
		else if (difference > 0 && getScrollY() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * This method ensures that scrolling is allowed in horizontal direction, based on the scroll
	 * distance and remaining scrollable content
	 * @param difference Scroll distance
	 * @return TRUE if scrolling in horizontal direction is allowed. FALSE under the following conditions:
	 * 1. When the difference in X-coordinate is less than zero and negative scrolling is not allowed
	 * 2. When difference in X-coordinate is greater than zero and positive scrolling is not allowed
	 */
	public boolean isHorizontalScrollAllowed(int difference) {
		// Same rule as the vertical check, using scrollX, the measured width and the horizontal
		// scroll range.
		if (difference < 0 && getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) {
			return false;
		}
		else if (difference > 0 && getScrollX() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Marker interface for the page load progress listener.
	 */
	interface ProgressListener
	{

	}

	/**
	 * Sets the listener notified on page load progress.
	 */
	void setProgressListener(ProgressListener listener) {
		// The listener is cast to LuaWeb.ProgressCallback on each progress change. destroyWebView
		// sets it back to null.
		progressListener = listener;
	}

	interface HttpAuthListener {
	}

	public void setHttpAuthListener(HttpAuthListener onReceiveListener) {
		this.httpAuthListener = onReceiveListener;
	}
	/**
	 * Answers the pending HTTP auth request. Index 1 must be the Integer 1, a handler must be
	 * pending and index 2 must be a LuaTable; otherwise the call returns and the request stays
	 * open. Example: {x, 1, {username="u", password="p"}} calls proceed("u", "p"), while {x, 1,
	 * {username="u"}} cancels the request.
	 */
	public void proceedHttpAuth(Object[] param) {

		if (param.length <= 1 || !(param[1] instanceof Integer))
			return;

		int tableAction = (Integer) param[1];
		if (tableAction != 1)
			return;

		if (httpAuthHandler == null) {
			return;
		}

		if (param.length <= 2 || !(param[2] instanceof LuaTable)) {
			return;
		}
		LuaTable inputTable = (LuaTable) param[2];

		Object username = inputTable.getTable("username");
		Object password = inputTable.getTable("password");

		if (username instanceof String && password instanceof String)
			httpAuthHandler.proceed(username.toString(), password.toString());
		else
			httpAuthHandler.cancel();
	}

	/**
	 * Destroy the web view and the camera capture folder.
	 */
	void destroyWebView() {
		// Cleared first so safe browsing hits that arrive during teardown get the default handling
		// instead of being queued. destroyed stops HTML still queued from loadHtmlString from
		// loading.
		pendingSafeBrowsingResponses.clear();
		setSafeBrowsingHitListener(null);
		destroyed = true;

		android.os.Handler handler = new android.os.Handler(android.os.Looper.myLooper());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		};
		// destroy() runs on a later pass of the current thread's looper, after this method has
		// finished resetting state.
		handler.postDelayed(r, 0);

		layoutRequested = false;
		progressListener = null;
		if(KonyMain.getActivityContext() != null)
			KonyMain.getActivityContext().setBackHandler(null);
		// Deletes the folder of camera captures made for file choosers in this view.
		if(cameraDir != null)
			CommonUtil.deleteRecursively(cameraDir);
	}


	void setUrlHandler(UrlRequestHandler urlHandler) {
		this.urlHandler = urlHandler;
	}

	/**
	 * Builds the listener that hands the chooser's result to whichever page callback is in use.
	 * From Lollipop on it fills the Uri[] callback: every selected item when the result has
	 * ClipData, else the single data string, else the camera URI. Below Lollipop it fills the
	 * single-Uri callback from the data URI or the camera URI. Any result other than RESULT_OK
	 * passes null, which tells the page the choice was cancelled.
	 */
	public void initFileChooserListener() {
		// file chooser callback to handle the user selected file from different sources(SD card/camera etc.)
		activityResultListener = new FileChooserResultListener(){
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onActivityResult(Intent intent, int resultCode) {
				if (KonyMain.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
					if (resultCode == Activity.RESULT_OK) {
						Uri[] filePathCallbackResponse = null;
						if (null != intent) {
							// Several files picked with EXTRA_ALLOW_MULTIPLE come back as
							// ClipData, so it is checked before the single data string.
							if (null != intent.getClipData()) {
								// handle multiple-selected files
								int count = intent.getClipData().getItemCount();
								filePathCallbackResponse = new Uri[count];
								int currentItem = 0;
								while (currentItem<count) {
									Uri fileUri = intent.getClipData().getItemAt(currentItem).getUri();
									filePathCallbackResponse[currentItem] = fileUri;
									currentItem++;
								}
								filePathCallback.onReceiveValue(filePathCallbackResponse);
							} else if (intent.getDataString()!= null) {
								String filePath = intent.getDataString();
								filePathCallbackResponse = new Uri[]{Uri.parse(filePath)};
								filePathCallback.onReceiveValue(filePathCallbackResponse);
							} else {
								// When EXTRA_OUTPUT was given, the camera writes to that URI and
								// usually returns no data, so the stored URI stands in for the
								// result.
								if (cameraImageUri != null) {
									// If intent has no data, then camera capture is set into web
									filePathCallbackResponse = new Uri[]{cameraImageUri};
									filePathCallback.onReceiveValue(filePathCallbackResponse);
									cameraImageUri = null;
								}
							}
						} else {
							// If intent is NULL, then camera capture is set into web
							if (cameraImageUri != null) {
								filePathCallbackResponse = new Uri[]{cameraImageUri};
								filePathCallback.onReceiveValue(filePathCallbackResponse);
								cameraImageUri = null;
							}
						}
					} else {
						// The WebView expects exactly one onReceiveValue for each chooser, so a
						// cancel still answers with null before the reference is dropped.
						filePathCallback.onReceiveValue(null);
						filePathCallback = null;
						cameraImageUri = null;
					}
				} else {
					if (resultCode == Activity.RESULT_OK) {
						Uri fileUri = null;
						if (null != intent && intent.getData() != null) {
							//Audio & Video sources will return results through intent
							fileUri = intent.getData();
							fileChooserCallback.onReceiveValue(fileUri);
						} else {
							if(cameraImageUri != null){
								//In case of Camera Image capture, setting the uri
								fileChooserCallback.onReceiveValue(cameraImageUri);
								cameraImageUri = null;
							}
						}
					} else {
						fileChooserCallback.onReceiveValue(null);
						fileChooserCallback = null;
						cameraImageUri = null;
					}
				}
			}
		};
	}

	/**
	 * Sets the fullscreen container's height to the full display height in pixels, replacing the
	 * value that onShowCustomView worked out. It does nothing unless fullscreen video is on and a
	 * video is showing.
	 */
	public void adjustFullscreenHeight() {
		if (fullscreenVideoEnabled && fullscreenContainer != null) {
			ViewGroup.LayoutParams params = fullscreenContainer.getLayoutParams();
			DisplayMetrics displaymetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();

			int actualHeight = displaymetrics.heightPixels;
			params.height = actualHeight;
			fullscreenContainer.setLayoutParams(params);
		}
	}

	/**
	 * A value of 0 or more also turns on the custom logic in onInterceptTouchEvent; -1 or -2
	 * (MATCH_PARENT, WRAP_CONTENT) leave it to scrollGuardEnabled. requestLayout is posted, so the
	 * new height is measured after the current call returns.
	 */
	void setHeight(int value) {
		this.heightOverride = value;
		wrapLayoutParams.height = value;
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	void setWidth(int value) {
		// Only changes the params; the width takes effect at the next layout pass.
		wrapLayoutParams.width = value;
	}

	/**
	 * Replaces the constructor's LOAD_NO_CACHE with LOAD_DEFAULT, but only when an activity
	 * context exists.
	 */
	void useDefaultCacheMode() {
		if(KonyMain.getActivityContext() != null) {
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}

	@Override
	public void onResult(NavigationStateListener listener) {
		navigationStateListener = listener;
		if(listener != null) {
			listener.updateState("canGoForward",canGoForward());
			navigationStateListener.updateState("canGoBackward",canGoBack());
		}
	}

	void setTouchFocusable(Boolean bValue) {
		setFocusableInTouchMode(bValue);
	}

	String getUserAgent() {
		return getSettings().getUserAgentString();
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void setSafeBrowsingEnabled3(boolean isEnabled) {
		if (Build.VERSION.SDK_INT < 26) {
			return;
		}
		getSettings().setSafeBrowsingEnabled(isEnabled);
	}

	@TargetApi(Build.VERSION_CODES.O_MR1)
	public static String getSafeBrowsingPrivacyPolicy(){
		if (Build.VERSION.SDK_INT < 27) {
			return null;
		}
		Uri privacyUri = WebView.getSafeBrowsingPrivacyPolicyUrl();
		if(null != privacyUri){
			return privacyUri.toString();
		}
		return null;
	}

	/**
	 * Answers the pending safe browsing hits for the given URL.
	 */
	public void respondToSafeBrowsingHit(String url, int action, boolean isReportingEnabled) {
    // Answers every queued response for this exact URL string with the same action, passing the
    // reporting flag along, then drops the URL's entry. With an unknown action no response is
    // answered, but the entry is still removed. A URL that has no entry changes nothing.
    if (Build.VERSION.SDK_INT < 27) {
      return;
    }
    // Takes only the table's lock. onSafeBrowsingHit takes this object's lock and then the
    // table's, so the two never lock in opposite orders.
    synchronized (pendingSafeBrowsingResponses) {
      ArrayList<SafeBrowsingResponse> responseArList = pendingSafeBrowsingResponses.get(url);
      if (null != responseArList && responseArList.size() > 0) {
        for (SafeBrowsingResponse response : responseArList) {
          if (action == SAFE_BROWSING_SHOW_INTERSTITIAL) {
            response.showInterstitial(isReportingEnabled);
          } else if (action == SAFE_BROWSING_PROCEED) {
            response.proceed(isReportingEnabled);
          } else if (action == SAFE_BROWSING_BACK_TO_SAFETY) {
            response.backToSafety(isReportingEnabled);
          }
        }
        pendingSafeBrowsingResponses.remove(url);
      }
    }
  }

	interface SafeBrowsingHitListener {
	}
	/**
	 * Cast to LuaWeb.SafeBrowsingHitCallback when a hit arrives. While it is null, hits get the
	 * platform's default interstitial.
	 */
	private SafeBrowsingHitListener safeBrowsingHitListener;
	
	/**
	 * Synchronized on this object, like the block in onSafeBrowsingHit, so the listener cannot
	 * change while a hit is being queued.
	 */
	public synchronized void setSafeBrowsingHitListener(SafeBrowsingHitListener onSafeBrowsingHitListener) {
		safeBrowsingHitListener = onSafeBrowsingHitListener;
	}

	/**
	 * Passes the hosts to the platform allowlist and calls the listener, as a
	 * LuaWeb.SafeBrowsingWhitelistCallback, with the platform's success flag. Below API 27 the
	 * listener is never called.
	 */
	public static void setSafeBrowsingWhitelist(Vector whitelistHosts,
	    final SafeBrowsingWhitelistListener listener) {
	  if (Build.VERSION.SDK_INT < 27) {
	    return;
	  }
	  WebView.setSafeBrowsingWhitelist(whitelistHosts, new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
        ((LuaWeb.SafeBrowsingWhitelistCallback) listener).onWhitelistUpdated(value);
      }
    });
  }

	interface SafeBrowsingWhitelistListener {
  }

	/**
	 * Starts safe browsing with the application context and passes the platform's initialisation
	 * result to the listener, cast to LuaWeb.SafeBrowsingInitCallback. Below API 27 the listener
	 * is never called.
	 */
	public static void startSafeBrowsing(
      final SafeBrowsingInitListener onSafeBrowsingInitListener) {
	  if (Build.VERSION.SDK_INT < 27) {
	    return;
	  }
	  WebView.startSafeBrowsing(KonyMain.getAppContext(), new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
        ((LuaWeb.SafeBrowsingInitCallback) onSafeBrowsingInitListener).onInitialized(value);
      }
    });
  }

	interface SafeBrowsingInitListener {
  }

	/**
	 * This class provide implementation for common WebView event handling
	 * such as Page load/errors/URL loading and its event handling
	 */
	class KonyWebViewClient extends WebViewClient
	{
		/**
		 * Only logs each resource the page loads.
		 */
		@Override
		public void onLoadResource(WebView view,String url)
		{
			super.onLoadResource(view, url);
			KonyApplication.getLogger().log(0,"KonyWeb","onLoadResource "+ url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			KonyApplication.getLogger().log(0,"KonyWeb","onPageFinished "+ url);
			if(KonyMain.getActContext() != null) {
				KonyMain.getActContext().dismissLoadingScreen();
			}

			// Notify success unless this URL failed or was already notified
			if(pageLoadListener != null && !lastFailedUrl.equals(url) && !lastNotifiedUrl.equals(url)){
				pageLoadListener.onPageLoaded(true, url, null, null);
				// Clearing the failure marker here lets a later page finish report normally.
				lastFailedUrl = "NO_URL";
				lastNotifiedUrl = url;
			}

			super.onPageFinished(view, url);

			// layoutRequested is cleared only by destroyWebView, so a layout is requested once per
			// lifetime.
			if (!layoutRequested) {
				requestLayout();
				layoutRequested = true;
			}
			if(navigationStateListener != null) {
				navigationStateListener.updateState("canGoForward"
						,canGoForward());
				navigationStateListener.updateState("canGoBackward"
						,canGoBack());
			}
			if (urlHandler != null && !pendingUrl.equals(url)) {
				((LuaWeb.WebEventHandler)urlHandler).onPageFinished(url);
				pendingUrl = "NO_URL";
			}

		}

		/**
		 * Resets both markers so this load can report success or failure afresh. The loading
		 * screen is shown only when the indicator is enabled and an activity context exists.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			lastFailedUrl = "NO_URL";
			lastNotifiedUrl = "NO_URL";
			KonyApplication.getLogger().log(0,"KonyWeb","onPageStarted "+ url);
			if(loadingIndicatorEnabled && KonyMain.getActContext() != null) {
				KonyMain.getActContext().showLoadingScreen();
			}
			super.onPageStarted(view, url, favicon);
			if (null != urlHandler) {
				((LuaWeb.WebEventHandler)urlHandler).onPageStarted(url);
			}
		}

		/**
		 * Records the failing URL before reporting, so a later onPageFinished for the same URL
		 * does not also report success.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
		{
			lastFailedUrl = failingUrl;
			LuaTable errorObject = getWebErrorObject(errorCode);
			KonyApplication.getLogger().log(0,"KonyWeb", "Failed to load URL "+ failingUrl+ "\n\tReason : "
					+ description + "\n\tErrorCode : "+errorCode);
			if (pageLoadListener != null) {
				pageLoadListener.onPageLoaded(false,failingUrl, description, errorObject);
			}
			super.onReceivedError(view, errorCode, description,failingUrl);
		}
		/**
		 * This overload receives errors for subresources as well, so a failing image or script
		 * also sets lastFailedUrl and is reported through the page load listener.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The failing url is taken from the request object
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			lastFailedUrl = failingUrl;
			LuaTable errorObject = getWebErrorObject(errorCode);
			KonyApplication.getLogger().log(0,"KonyWeb", "Failed to load URL "+ failingUrl+ "\n\tErrorCode : "+errorCode);
			if (pageLoadListener != null)
				pageLoadListener.onPageLoaded(false,failingUrl, error.getDescription().toString(), errorObject);
			super.onReceivedError(view, request, error);
		}

		/**
		 * Maps the primary SSL error, marks the URL as failed and pending, reports the failure,
		 * and always cancels the handler, so the page is never loaded after a certificate error.
		 */
		@Override
		public void onReceivedSslError(WebView view,
		    @NonNull SslErrorHandler handler,
		    @NonNull SslError error) {
			LuaTable errorObject = getWebErrorObject(error.getPrimaryError());
			String failingUrl = error.getUrl();
                        pendingUrl = failingUrl;
			lastFailedUrl = failingUrl;
			KonyApplication.getLogger().log(0,
				"KonyWeb", "Failed to load URL "+ failingUrl+ "\n\tErrorObject : "+errorObject);

			if (pageLoadListener != null)
				pageLoadListener.onPageLoaded(false, failingUrl, null, errorObject);
			handler.cancel();
		}

    /**
     * When a listener is set, the response object is queued under the URL and the listener gets
     * the URL and threat type; the page then waits until respondToSafeBrowsingHit chooses an
     * action. Without a listener, the superclass shows its standard interstitial.
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request,
                                  int threatType, SafeBrowsingResponse callback) {
      if(KonyMain.getActContext() != null) {
        KonyMain.getActContext().dismissLoadingScreen();
      }
      synchronized (KonyWeb.this) {
        if (null != safeBrowsingHitListener) {
          String url = request.getUrl().toString();
          synchronized (pendingSafeBrowsingResponses) {
            ArrayList<SafeBrowsingResponse> responseArList = pendingSafeBrowsingResponses.get(url);
            if (null == responseArList) {
              responseArList = new ArrayList<>();
              responseArList.add(callback);
              pendingSafeBrowsingResponses.put(url, responseArList);
            } else {
              responseArList.add(callback);
            }
          }

          ((LuaWeb.SafeBrowsingHitCallback) safeBrowsingHitListener).onSafeBrowsingHit(url, threatType);
        } else {
          super.onSafeBrowsingHit(view, request, threatType, callback);
        }
      }
    }

		/**
		 * The platform calls this for HTTP status codes of 400 and above, for subresources as well
		 * as the main page. It marks the URL as failed and reports the mapped error.
		 */
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request,
		    WebResourceResponse errorResponse) {
			LuaTable errorObject = getHttpErrorObject(errorResponse.getStatusCode());
			lastFailedUrl = request.getUrl().toString();
			KonyApplication.getLogger().log(0,
				"KonyWeb", "XXX Failed to load URL "+ lastFailedUrl+ "\n\tErrorObject : "+errorObject);
			if (pageLoadListener != null)
				pageLoadListener.onPageLoaded(false,lastFailedUrl, null, errorObject);

		}
		/**
		 * Maps an HTTP status to an error table with errorCode, errorMessage, errorDetails and the
		 * original status in httpStatusCode. Example: 404 gives errorCode 1016, "Resource related
		 * Errors", "Not Found" and 404.
		 */
		private LuaTable getHttpErrorObject(int errorCode) {
			LuaTable errorObject = new LuaTable();
			switch (errorCode) {
			case 400:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Bad Request");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 401:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "Unauthorized");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 402:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "Payment Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 403:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "Forbidden");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 404:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Not Found");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 405:
				errorObject.setTable("errorCode", 1005);
				errorObject.setTable("errorMessage", "Invalid method provided");
				errorObject.setTable("errorDetails", "Method Not Allowed");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 406:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Not Acceptable");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 407:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "Proxy Authentication");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 408:
				errorObject.setTable("errorCode", 1010);
				errorObject.setTable("errorMessage", "Request timed out");
				errorObject.setTable("errorDetails", "Request Timed Out");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 409:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Conflict");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 410:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Gone");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 411:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Length Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 412:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Precondition Failed");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 413:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails", "Payload Too Large");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 414:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails", "Uri Too Long");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 415:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Unsupported Media Type");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 416:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Payment Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 417:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Expectation Failed");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 421:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails", "Misdirected Request");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 422:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invlaid input url");
				errorObject.setTable("errorDetails", "Unprocessable Entity");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 423:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails", "Locked");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 424:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Failed Dependency");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 426:
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "Upgrade Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 428:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails", "Precondition Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 429:
				errorObject.setTable("errorCode", 1013);
				errorObject.setTable("errorMessage", "Too many rrequests during this load");
				errorObject.setTable("errorDetails", "Too Many Requests");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 431:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails", "Request Header Fields Too Large");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 500:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "Internal Server Error");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 501:
				errorObject.setTable("errorCode", 1005);
				errorObject.setTable("errorMessage", "Invalid method provided");
				errorObject.setTable("errorDetails", "Not Implemented");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 502:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "Bad Gateway");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 503:
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails", "Service Unavailable");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 504:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "Gateway Time-out");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 505:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "HTTP Version Not Supported");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 506:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails", "Variant Also Negotiates");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 507:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "Insufficient Storage");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 508:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails", "Loop Detected");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 510:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails", "Not Extended");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			case 511:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "Network Authentication Required");
				errorObject.setTable("httpStatusCode", errorCode);
				break;
			// Any status without its own case, such as 418 or 509, gets errorCode 1000 but keeps
			// its real status in httpStatusCode.
			default:
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails", "ERROR_UNKNOWN");
				errorObject.setTable("httpStatusCode", errorCode);
			}
			return errorObject;
		}
		/**
		 * One switch covers both the negative WebViewClient error codes and the SslError codes
		 * from 0 to 6, because the two ranges do not overlap. A code with no case, such as -16,
		 * gets errorDetails "ERROR_UNKNOWN -16".
		 */
		private LuaTable getWebErrorObject(int errorCode) {
			LuaTable errorObject = new LuaTable();
			switch (errorCode) {
			case WebViewClient.ERROR_AUTHENTICATION://-4
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "ERROR_AUTHENTICATION");
				break;
			case WebViewClient.ERROR_BAD_URL://-12
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails", "ERROR_BAD_URL");
				break;
			case WebViewClient.ERROR_CONNECT://-6
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails", "ERROR_CONNECT");
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE://-11
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "ERROR_FAILED_SSL_HANDSHAKE");
				break;
			case WebViewClient.ERROR_FILE://-13
				errorObject.setTable("errorCode", 1006);
				errorObject.setTable("errorMessage", "File Errors");
				errorObject.setTable("errorDetails", "ERROR_FILE");
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND://-14
				errorObject.setTable("errorCode", 1006);
				errorObject.setTable("errorMessage", "File Errors");
				errorObject.setTable("errorDetails", "ERROR_FILE_NOT_FOUND");
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP://-9
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails", "ERROR_REDIRECT_LOOP");
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS://-15
				errorObject.setTable("errorCode", 1013);
				errorObject.setTable("errorMessage", "Too many requests during this load");
				errorObject.setTable("errorDetails", "ERROR_TOO_MANY_REQUESTS");
				break;
			case WebViewClient.ERROR_HOST_LOOKUP://-2
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails", "ERROR_HOST_LOOKUP");
				break;
			case WebViewClient.ERROR_IO://-7
				errorObject.setTable("errorCode", 1002);
				errorObject.setTable("errorMessage", "Input Stream Related Errors");
				errorObject.setTable("errorDetails", "ERROR_IO");
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION://-5
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "ERROR_PROXY_AUTHENTICATION");
				break;
			case WebViewClient.ERROR_TIMEOUT://-8
				errorObject.setTable("errorCode", 1010);
				errorObject.setTable("errorMessage", "Request timed out");
				errorObject.setTable("errorDetails", "ERROR_TIMEOUT");
				break;
			case WebViewClient.ERROR_UNKNOWN://-1
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails", "ERROR_UNKNOWN");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME://-3
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails", "ERROR_UNSUPPORTED_AUTH_SCHEME");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME://-10
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails", "ERROR_UNSUPPORTED_SCHEME");
				break;
			case SslError.SSL_DATE_INVALID://4
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_DATE_INVALID");
				break;
			case SslError.SSL_EXPIRED://1
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_EXPIRED");
				break;
			case SslError.SSL_IDMISMATCH://2
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_IDMISMATCH");
				break;
			case SslError.SSL_NOTYETVALID://0
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_NOTYETVALID");
				break;
			case SslError.SSL_INVALID://5
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_INVALID");
				break;
			case SslError.SSL_MAX_ERROR://6
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_MAX_ERROR");
				break;
			case SslError.SSL_UNTRUSTED://3
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails", "SSL_UNTRUSTED");
				break;
			default:
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails", "ERROR_UNKNOWN " + errorCode);
			}
			// -1 tells the receiver that no HTTP status applies to this error.
			errorObject.setTable("httpStatusCode", -1);
			return errorObject;
		}
		/**
		 * Opens the URL with an ACTION_VIEW intent. It returns true when no activity context
		 * exists, even though nothing is started. It returns false when no app can handle the URL,
		 * which lets the WebView try to load it.
		 */
		private boolean launchExternalUrl(String url) {
			try
			{
				Intent callintent = new Intent(Intent.ACTION_VIEW);
				callintent.setData(Uri.parse(url));
				if(KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(callintent);
				}
			}
			catch (ActivityNotFoundException ef)
			{
				KonyApplication.getLogger().log(0, "KonyWeb", "" + ef.getMessage());
				KonyApplication.getLogger().log(0, "KonyWeb","Activity not found to handle "+url);
				return false;
			}
			return true;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			KonyApplication.getLogger().log(0, "KonyWeb","shouldOverrideUrlLoading "+url);
			// path stays null when the URL cannot be parsed, which skips the video check.
			String path = null;
			try
			{
				URI uri = new URI(url);
				path = uri.getPath();
				KonyApplication.getLogger().log(0, "KonyWeb", "URL Path "+path);
			}
			catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0, "KonyWeb", e+"");
			}
			if(url.equals("about:blank")) {
				return true;
			}
			else if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
				return (launchExternalUrl(url));
			}
			else if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) { // Works for URLs with query strings in them.
				// Video files are opened outside the web view
				return (launchExternalUrl(url));
			}
			else if (url.startsWith("tel:")) {
				if (telephonyEnabled) {
					return (launchExternalUrl(url));
				}
				return false;
			}
			else if (url.startsWith("mailto:")) {
				// Each address field becomes a one-element array, and bcc comes from the parsed
				// header map. The method returns true whether or not an activity was there to
				// start the intent.
				MailTo  mailTo = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String if_to = mailTo.getTo();
				if(if_to != null) {
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { if_to });
				}
				String if_subject = mailTo.getSubject();
				if(if_subject != null) {
					i.putExtra(Intent.EXTRA_SUBJECT, if_subject);
				}
				String if_cc = mailTo.getCc();
				if (if_cc != null) {
					i.putExtra(Intent.EXTRA_CC, new String[] { if_cc });
				}
				String if_body = mailTo.getBody();
				if (if_body != null) {
					i.putExtra(Intent.EXTRA_TEXT, if_body);
				}
				// if_to is reused to hold the bcc value.
				if_to = mailTo.getHeaders().get("bcc");
				if (if_to != null) {
					i.putExtra(Intent.EXTRA_BCC, new String[] { if_to });
				}
				if(KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(i);
				}
				return true;    	       
			}
			else if (url.contains("KonyCall") || url.contains("khparams")) {
				//check for handler

				if (urlHandler != null) {
					return ((LuaWeb.WebEventHandler)urlHandler).handleUrl(url);
				}
				else {
					// default
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			// With a handler set, every URL not caught above, including http ones, is left for the
			// handler to decide.
			if (urlHandler != null) {
				return ((LuaWeb.WebEventHandler)urlHandler).handleUrl(url);
			}
			else if (url.startsWith("http") || url.startsWith("javascript") ||
					url.startsWith("inline") || url.startsWith("file:///")) {
				// default
				return super.shouldOverrideUrlLoading(view, url);
			}
			else {
				return (launchExternalUrl(url));
			}
		}

		/**
		 * Sends the back and forward state after every history change, including changes that
		 * never reach onPageFinished.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view,
		    String url,
		    boolean isReload) {
			super.doUpdateVisitedHistory(view,url,isReload);
			if(navigationStateListener != null) {
				navigationStateListener.updateState("canGoForward"
						,canGoForward());
				navigationStateListener.updateState("canGoBackward"
						,canGoBack());
			}
		}

		/**
		 * Keeps the handler so proceedHttpAuth can answer later, and tells the listener with the
		 * value 1. Without a listener, the default WebViewClient implementation cancels the
		 * request.
		 */
		@Override
		public void onReceivedHttpAuthRequest(final WebView view,
		    final HttpAuthHandler handler,
		    final String host,
		    final String realm) {
			httpAuthHandler = handler;
			if (httpAuthListener != null) {
				((LuaWeb.HttpAuthCallback) httpAuthListener).onHttpAuthRequest(1);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
	}

	/**
	 * This class provide implementation for common Chrome webView event handling
	 * such as Geolocation, Show custom View, progress and its event handling
	 */
	final class KonyChromeClient extends WebChromeClient
	{

		/**
		 * Set as the activity's back handler while fullscreen video is showing, so that pressing
		 * back closes the video through onHideCustomView.
		 */
		Function hideCustomViewFunction = new Function() {
			@Override
			public synchronized Object[] execute(Object[] eventData) throws Exception {
				onHideCustomView();
				return null;
			}
		};

		/**
		 * Passes each progress value, from 0 to 100, to the listener cast to
		 * LuaWeb.ProgressCallback, when one is set.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (progressListener != null) {
				((LuaWeb.ProgressCallback) progressListener).onProgressChanged(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
			// Grants the page the quota it estimated it needs.
			quotaUpdater.updateQuota(estimatedSize);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Created the first time the platform asks for it, then reused for every later video.
			if(loadingProgressView == null) {
				loadingProgressView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
				((ProgressBar)loadingProgressView).setIndeterminate(true);
				loadingProgressView.setVisibility(View.VISIBLE);
			}
			return loadingProgressView;
		}

		/**
		 * Covers the window's decor view with a black, clickable container holding the video,
		 * which keeps touches from reaching the views underneath. Any earlier video callback is
		 * told its view was hidden before the new one takes over. The height is the app's display
		 * height, less the status bar when the real display height equals it or exceeds it by
		 * exactly the navigation bar height. Example: real 2340, navigation bar 126, app 2214 and
		 * status bar 63 give a height of 2151, placed 63 pixels from the top.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (!fullscreenVideoEnabled) {
				super.onShowCustomView(view, callback);
				return;
			}
			// The callback is not answered on this early return.
			if (view == null || KonyMain.getActivityContext() == null) {
				return;
			}

			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}

			KonyMain.getActivityContext().setBackHandler(hideCustomViewFunction);

			// Add the custom view to its container.
			fullscreenContainer = new FrameLayout(context);
			fullscreenContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			fullscreenContainer.setBackgroundColor(Color.BLACK);
			fullscreenContainer.setClickable(true);
			fullscreenContainer.addView(view);
			customViewCallback = callback;

			// getIdentifier returns 0 when no such resource exists, and then the navigation bar
			// height stays 0.
			int resid = context.getResources()
					.getIdentifier("navigation_bar_height", "dimen",
					"android");

			int navigationBarHeight = 0;
			if (resid > 0) {
				navigationBarHeight = context.getResources().getDimensionPixelSize
						(resid);
			}

			int dHeight =  KonyMain.getAppContext().getResources()
					.getDisplayMetrics().heightPixels;

			DisplayMetrics displaymetricsA = new DisplayMetrics();
			KonyMain.getActContext()
					.getWindowManager()
					.getDefaultDisplay()
					.getRealMetrics(displaymetricsA);

			int dHeightA =  displaymetricsA.heightPixels;

			if (dHeight == dHeightA || (dHeightA - navigationBarHeight) == dHeight) {
				dHeight = dHeight - KonyMain.statusBarHeight;
			}

			FrameLayout.LayoutParams customVideoViewParams = new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.MATCH_PARENT, dHeight);

			customVideoViewParams.setMargins(0, KonyMain.statusBarHeight, 0, 0);

			FrameLayout decorView =
					(FrameLayout) KonyMain.getActContext()
							.getWindow().getDecorView();

			decorView.addView(fullscreenContainer, customVideoViewParams);
		}

		/**
		 * Always clears the back handler. The container is removed and the platform told only when
		 * this class is tracking a video; then both fields are reset so the next show starts
		 * fresh.
		 */
		@Override
		public void onHideCustomView() {
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext().setBackHandler(null);
			}
			// Hide the custom view.
			if (customViewCallback != null) {
				FrameLayout decorView =
						(FrameLayout) KonyMain.getActContext()
								.getWindow().getDecorView();
				decorView.removeView(fullscreenContainer);
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				fullscreenContainer = null;
			}
			super.onHideCustomView();
		}

		/**
		 * Only the latest prompt is tracked, so onGeolocationPermissionsHidePrompt can close it.
		 */
		private AlertDialog geolocationDialog = null;

		/**
		 * A bold, centred, large title using the localized "platform.web.geolocation.alert.title"
		 * text, with "Location" as the fallback when the lookup returns null or an empty string.
		 */
		private View createGeolocationTitle() {
			TextView mTitle = new TextView(context);
			int mPadding = KonySkin.getScreenPixels(10);
			mTitle.setPadding(mPadding, mPadding, mPadding, mPadding);
			mTitle.setTypeface(mTitle.getTypeface(), Typeface.BOLD);
			mTitle.setGravity(Gravity.CENTER);
			if(Build.VERSION.SDK_INT < 23){
				mTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
			}else{
				mTitle.setTextAppearance(android.R.style.TextAppearance_Large);
			}
			String mI18nAlertTitle = (String)KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[] {"platform.web.geolocation.alert.title"});
			if(mI18nAlertTitle!=null&&
					(! mI18nAlertTitle.isEmpty()) ) {
				mTitle.setText(mI18nAlertTitle.trim());
			} else {
				mTitle.setText("Location");
			}
			return mTitle;
		}

		/**
		 * Returns null when there is no activity context. Otherwise it builds the message from the
		 * origin plus the localized description, and a checkbox whose changes are written into the
		 * listener's remember flag.
		 */
		private View createGeolocationPromptView(String origin, GeolocationPromptListener listener) {
			if (KonyMain.getActivityContext() == null) {
				return null;
			}
			LinearLayout linLay = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLay.setOrientation(LinearLayout.VERTICAL);
			linLay.setLayoutParams(params);
			TextView tv=new TextView(context);
			int mPadding = KonySkin.getScreenPixels(10);
			tv.setPadding(mPadding, mPadding, mPadding, mPadding);
			String mI18nAlertDescription = (String)KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[] {"platform.web.geolocation.alert.description"});
			if(mI18nAlertDescription!=null&&
					(! mI18nAlertDescription.isEmpty())) {
				tv.setText(origin + " "+ mI18nAlertDescription.trim());
			} else {
				tv.setText(origin + " wants to know your location");
			}
			CheckBox checkBox = new CheckBox(context);
			String mI18nAlertRememberText = (String)KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[] {"platform.web.geolocation.alert.remember"});
			if(mI18nAlertRememberText!=null && (!mI18nAlertRememberText.isEmpty())) {
				checkBox.setText(mI18nAlertRememberText.trim());
			}else{
				checkBox.setText(" Remember Preference");
			}
			checkBox.setOnCheckedChangeListener(listener);
			linLay.addView(tv);
			linLay.addView(checkBox);
			return linLay;
		}

		/**
		 * cancel() fires the dialog's cancel listener, which denies the origin without
		 * remembering.
		 */
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
			if (geolocationDialog != null) {
				geolocationDialog.cancel();
				geolocationDialog = null;
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if(KonyMain.getActivityContext() == null){
				return;
			}

			GeolocationPromptListener listener = new GeolocationPromptListener(origin, callback);

			// The custom dialog style is used only when target and device SDK are both at least 22
			// and the app package defines "DeviceDefaultDialogAlert"; otherwise the id stays 0 and
			// the default dialog theme is used.
			int dialogIdentifier = 0;
			if (KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				dialogIdentifier = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
			}

			AlertDialog.Builder alert;
			if (dialogIdentifier != 0) {
				alert =  new AlertDialog.Builder(context, dialogIdentifier);
			}
			else {
				alert =  new AlertDialog.Builder(context);
			}

			alert.setCustomTitle(createGeolocationTitle());
			alert.setView(createGeolocationPromptView(origin, listener));

			String mI18nAlertPositiveButtonText = (String)KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[] {"platform.web.geolocation.alert.accept"});
			if(mI18nAlertPositiveButtonText!=null && (!mI18nAlertPositiveButtonText.isEmpty())) {
				alert.setPositiveButton(mI18nAlertPositiveButtonText.trim(), listener);
			}else{
				alert.setPositiveButton("Show Location", listener);
			}

			String mI18nAlertNegativeButtonText = (String)KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[] {"platform.web.geolocation.alert.decline"});
			if(mI18nAlertNegativeButtonText!=null && (!mI18nAlertNegativeButtonText.isEmpty())){
				alert.setNegativeButton(mI18nAlertNegativeButtonText.trim(), listener);
			}else{
				alert.setNegativeButton("Decline", listener);
			}

			alert.setOnCancelListener(listener);
			geolocationDialog = alert.create();
			CommonUtil.applyTouchFilter(geolocationDialog);
			geolocationDialog.show();
		}

		/**
		 * The positive button allows the origin, and any other button denies it; both pass along
		 * the checkbox choice, so Decline with the box ticked remembers the denial. A cancel
		 * always denies without remembering.
		 */
		private class GeolocationPromptListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {

			private GeolocationPermissions.Callback geoCallback;
			private String origin;
			private boolean rememberChoice = false;

			public GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
				this.origin = origin;
				this.geoCallback = callback;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					geoCallback.invoke(origin, true, rememberChoice);
				} else {
					geoCallback.invoke(origin, false, rememberChoice);
				}
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				geoCallback.invoke(origin, false, false);
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberChoice = isChecked;
			}

		};

		/**
		 * Creates the capture folder once per view under the app's files directory, named after
		 * the current time. If BrowserProperties returns "/" the folder is filesDir/1234;
		 * otherwise it is filesDir/<dir>/1234. Each capture gets its own IMG_<time>.jpg. The
		 * camera option is added to the chooser only when the permission is granted. If it is
		 * denied after asking, the chooser still opens without the camera.
		 */
		private void launchCameraCapture(final Intent chooserIntent) {
			File dataDir = KonyMain.getAppContext().getFilesDir();
			long currentTime = System.currentTimeMillis();
			if (cameraDir == null) {
				String filePathDir = BrowserProperties.getFilePathDirectory();
				String locationString;
				if (filePathDir.equals("/")) {
					locationString = Long.toString(currentTime);
				} else {
					locationString = filePathDir + File.separator + currentTime;
				}
				cameraDir = new File(dataDir + File.separator + locationString);
				cameraDir.mkdirs();
			}
			File newfile = new File(cameraDir + File.separator + "IMG_" + currentTime + ".jpg");
			KonyApplication.getLogger().log(0, "KonyWeb", "file path ::  " + newfile.toString());
			// The package name is used as the FileProvider authority; getUriForFile throws
			// IllegalArgumentException unless a provider with that authority covers this path.
			cameraImageUri = FileProvider.getUriForFile(KonyMain.getAppContext(), KonyMain.getAppContext().getPackageName(), newfile);
			final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

			// 4 = camera permission, 50002 = granted
			int permissionIds = 4;
			if (PermissionChecker.checkPermission(permissionIds) == 50002) {
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
				KonyMain.launchActivityForResult(chooserIntent, activityResultListener);

			} else {
				PermissionChecker.requestPermission(permissionIds , new PermissionChecker.PermissionCallback() {
					@Override
					public void onResult(int status) {
						if (status == 50002) {
							chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
						}
						KonyMain.launchActivityForResult(chooserIntent, activityResultListener);
					}
				});
			}

		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// callback for widget file chooser
			KonyWeb.this.filePathCallback = filePathCallback;

			//Image/Video/Audio Source
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			//Place holder for multiple types
			String acceptType = "";
			String[] acceptTypes =  fileChooserParams.getAcceptTypes();
			for (int index = 0; index < acceptTypes.length; index++) {
				if (acceptTypes[index] != null && acceptTypes[index].length() != 0) {
					acceptType = acceptType + acceptTypes[index] + ";";
				}
			}
			if (acceptType.length() == 0) {
				acceptType = "*/*";
			}
			i.setType(acceptType);

			if(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			// Create the chooser intent
			Intent chooserIntent = Intent.createChooser(i, "Choose File");

			// Initialize listener
			if (KonyWeb.this.activityResultListener == null) {
				initFileChooserListener();
			}

			// The camera path is taken only for image types when capture is requested or the type
			// string contains "camera".
			if (acceptType.contains("image") && (fileChooserParams.isCaptureEnabled() || acceptType.contains("camera"))) {
				launchCameraCapture(chooserIntent);
			} else {

				//Register Context Activity Result
				KonyMain.launchActivityForResult(chooserIntent, KonyWeb.this.activityResultListener);
			}
			return true;
		}
	}
	/**
	EvalJsInterfaceCallback - This class has JS interface callback method to capture the 
	result from Eval JS script
	 */
	class EvalJsInterfaceCallback {
		/**
		 * JavaScript calls this on a background thread owned by the WebView, not on the UI thread.
		 * A result equal to "undefined", in any letter case, becomes null before it reaches the
		 * callback. The pending entry is removed after the callback has run.
		 */
		@JavascriptInterface
		public void setReturnValue(String callBackHandler, String result) {
			if(result != null && result.equalsIgnoreCase("undefined")) {
				result = null;
			}
			final String callBackHandlerId = callBackHandler;
			final String javaCallBackResult = result;
			final LuaWeb.JsResultCallback loadUrlCallBack = pendingJsCallbacks.get(callBackHandlerId);
			loadUrlCallBack.onResult(javaCallBackResult);
			pendingJsCallbacks.remove(callBackHandlerId);
		}
	}
}
