package com.solvavo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.net.DataConnectionListener;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.OnGallerySelectionListener;
import com.solvavo.api.wearable.KonyWearableConnection;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyThreadHandler;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.IKonyVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import app.bridge.HandlerHolder;
import app.bridge.ItemListener;

/**
 * The launcher activity. Besides the activity itself it holds, for the whole program, the
 * application and activity contexts, the UI and script-thread handlers, the script VM, the
 * application properties and modes, the current form ids, and the lifecycle listeners.
 */
public class KonyMain extends AppCompatActivity {

	private static final String logTag = "KonyMain";

	// Device API level, under the names the callers use.
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int apiLevel = Build.VERSION.SDK_INT;
	public static int osVersion = Build.VERSION.SDK_INT;
	public static int sdkInt = Build.VERSION.SDK_INT;
	public static int deviceSdkVersion = Build.VERSION.SDK_INT;
	// The app's target API level; read from the application info by initialize().
	public static int targetSDKVersion = Build.VERSION.SDK_INT;
	public static int targetSdkVersion = Build.VERSION.SDK_INT;
	public static int targetApiLevel = Build.VERSION.SDK_INT;

	// Levels of the app's framework and API; the app can set konyAPILevel.
	public static int konyAPILevel = 9999;
	public static int platformVersion = 9999;
	public static int frameworkVersion = 9999;
	public static int appVersion = 9999;

	// Build and start flags, set from application.properties by the startup.
	public static boolean debugMode = false;
	public static boolean debugLogging = false;
	public static boolean skipDebugDialog = false;
	public static boolean SKIP_DEBUG_DIALOG = false;
	public static String logFileName = "konylog.txt";
	public static boolean jsBindingsEnabled = false;
	public static boolean enableJSBindings = false;
	public static boolean idForAutomation = false;
	public static boolean enableViewID = false;
	public static boolean widgetIdEnabled = false;
	public static boolean widgetIdsEnabled = false;
	public static boolean stableViewIds = false;
	public static boolean vulkanEnabled = false;
	public static boolean isVulkanEnabled = false;
	public static boolean box2FlexConversion = false;
	public static boolean notifyVmReady = true;
	public static boolean bIsSplashVideoInterruptible = false;

	// Automation flags.
	public static boolean automationEnabled = false;
	public static boolean testAutomationSupported = false;
	public static boolean recordingEnabled = false;
	public static boolean appReady = false;
	public static boolean appStarted = false;
	public static boolean viewsReady = false;
	public static boolean trackCloneBoxes = false;
	public static boolean exposeCloneBoxes = false;

	// Settings the app changes at run time.
	public static boolean bCloseKeyBoardInUIthread = false;
	public static boolean bSkipCloseKeyBoardIfWebViewInFocus = false;
	public static boolean enableSystemGesture = true;
	public static boolean hideDefaultLoadingIndicator = false;
	public static boolean isFlexAutoRefreshEnabled = true;
	public static boolean isI18nLayoutConfigEnabled = false;
	public static boolean isDefaultListboxPaddingEnabled = false;
	public static boolean separateChildAppData = false;
	public static boolean disableScreenShot = false;
	public static boolean dynamicSizingEnabled = false;
	public static boolean dynamicSizingSupported = false;
	public static boolean flexEnabled = true;
	public static boolean contentSizeEnabled = false;
	public static boolean isAsyncRendering = false;
	public static boolean isChildCopyEnabled = false;
	/** The app-level header and footer containers (_kony.mvc.setAppLevelWidget). */
	public static com.solvavo.api.ui.flex.LuaFlexLayout headerContainer;
	public static com.solvavo.api.ui.flex.LuaFlexLayout footerContainer;
	public static boolean skipDeferredLayoutRequest = false;
	public static boolean mirrorFlowForRTL = false;
	public static boolean replayScrollUntilFirstLayout = false;

	// Launch and push state.
	public static boolean APP_SHORTCUT = false;
	public static int launchMode = 0;
	public static boolean launchModeEnabled = false;
	public static boolean localServiceStarted = false;
	public static boolean pushReceivedInForeground = false;
	public static boolean isPendingCallingOnForeGroundCallback = false;
	public static boolean isPendingCallingOnBackGroundCallback = false;
	public static boolean isAppStatusActive = false;

	// 1 once the VM has run the app.
	public static int app_state = 0;
	public static int geofenceAppState = 0;
	// 1 while the activity is in the foreground (between onResume and onPause).
	public static int activityState = 0;
	public static int appState = 0;
	public static int appStatus = 0;
	public static int appLifecycleState = 0;
	public static boolean isActivityInForeground = false;
	public static boolean onStopTriggered = false;

	// Request codes of the activity results the callers start.
	public static int HINT_PICKER_REQUEST_CODE_BASE = 500;
	public static int HINT_REQUEST_CODE = 600;
	public static int SMS_CONSENT_REQUEST_CODE_BASE = 700;

	// Status bar height in pixels; read by initialize().
	public static int statusBarHeight = 0;
	public static int statusbarHeight = 0;

	// Forms: ids of the form shown, the one shown before it, and the app-level form.
	public static String currentformID = null;
	public static String currentAppformID = null;
	public static String previousAppFormID = null;

	public static ImageView splashImage;
	public static ImageView splashimg;
	public static MainUiHolder uiHolder;
	public static KonyMainHolder mainHolder;

	private static Context appContext;
	private static KonyMain actContext;
	private static Properties appProperties;
	private static int appMode = 1;
	private static int appType = 0;
	private static IKonyVM vm;
	private static Thread vmThread;
	private static Handler uiHandler;
	private static final KonyThreadHandler vmThreadHandler = new KonyThreadHandler(null);
	private static Function uncaughtExceptionHandler;
	private static boolean uiResult = false;
	private static Vector appMenuItems;
	private static final HashMap<String, Integer> viewIds = new HashMap<String, Integer>();

	private static Runnable idleTimeoutTask;
	private static long idleTimeout = 0;
	private static long lastInteractionTime = System.currentTimeMillis();

	private static Function foregroundCallback;
	private static Function backgroundCallback;
	private static Function terminateCallback;
	private static Function lowMemoryCallback;
	private static final List<LuaTable> applicationCallbacks = new ArrayList<LuaTable>();
	private static ContentObserver settingsObserver;

	// Instance state of the activity.
	public boolean deferredStartup = false;
	public boolean bCreateCalled = false;
	private final HashMap<Integer, ActivityResultListener> activityResultListeners = new HashMap<Integer, ActivityResultListener>();
	private final Vector<Object> dataConnectionListeners = new Vector<Object>();
	// Pending work (service connections) dismissed when the activity goes away.
	private final Vector<ItemListener> itemListeners = new Vector<ItemListener>();
	private final Vector<KonyWearableConnection> wearResultListeners = new Vector<KonyWearableConnection>();
	// The request code of the Google Play services resolution dialog of a wearable connection.
	public static final int WEAR_RESOLUTION_REQUEST_CODE = 999;
	private Function backHandler;
	private Function dismissCallback;
	private FrameLayout rootView;
	private ProgressBar progressIndicator;
	private Toolbar toolbar;
	// The view of the form shown, and the drawer toggle of a form with a drawer.
	private KonyForm currentView;
	private ActionBarDrawerToggle drawerToggle;
	// Text widgets whose soft keyboard is open.
	private static final Vector<Object> vKeyboardListeners = new Vector<Object>();
	// Request codes of the activities started for a result (the picture gallery).
	private static int nextRequestCode = 9000;
	private Bundle savedState;
	private boolean wentToBackground = false;

	/**
	 * Holds the UI-thread handler for code that runs off the main thread.
	 */
	public static class MainUiHolder extends HandlerHolder {
		public MainUiHolder() {
			super(new Handler(Looper.getMainLooper()));
		}
	}

	public static class KonyMainHolder extends MainUiHolder {
	}

	// ---- contexts

	public static KonyMain getActContext() {
		return actContext;
	}

	public static KonyMain getActivityContext() {
		return actContext;
	}

	public static Context getAppContext() {
		if (appContext == null) {
			return KonyApplication.getAppContext();
		}
		return appContext;
	}

	public static void initContext(Context context) {
		Context c = context.getApplicationContext();
		appContext = c != null ? c : context;
	}

	/**
	 * Reads what the program needs from the device and the application info: target API level and
	 * status bar height.
	 */
	public static void initialize() {
		Context ctx = getAppContext();
		if (ctx == null) {
			return;
		}
		int target = ctx.getApplicationInfo().targetSdkVersion;
		targetSDKVersion = target;
		targetSdkVersion = target;
		targetApiLevel = target;
		int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resId > 0 ? ctx.getResources().getDimensionPixelSize(resId) : 0;
		statusBarHeight = height;
		statusbarHeight = height;
	}

	// ---- properties and modes

	public static void setProperties(Properties properties) {
		appProperties = properties;
	}

	public static void setAppProperties(Properties properties) {
		setProperties(properties);
	}

	public static String getAppPropertyValue(String key) {
		if (appProperties == null || key == null) {
			return null;
		}
		return appProperties.getProperty(key);
	}

	/**
	 * 1 native, 2 mixed, 3 wrapper.
	 */
	public static void setAppMode(int mode) {
		appMode = mode;
	}

	public static void setApplicationMode(int mode) {
		setAppMode(mode);
	}

	public static int getApplicationMode() {
		return appMode;
	}

	public static int getRuntimeMode() {
		return appMode;
	}

	public static int getShellType() {
		return appMode;
	}

	/**
	 * 3 while a functional-preview child app runs.
	 */
	public static void setAppType(int type) {
		appType = type;
	}

	public static int getAppType() {
		return appType;
	}

	public static boolean isLua() {
		return vm != null && !(vm instanceof KonyJavaScriptVM);
	}

	public static boolean isJS() {
		return !isLua();
	}

	public static String getAppName() {
		Context ctx = getAppContext();
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}

	public static String getAppIconName() {
		String icon = getAppPropertyValue("appIcon");
		return icon != null ? icon : "icon";
	}

	public static String getNotificationIconName() {
		String icon = getAppPropertyValue("notificationIcon");
		return icon != null ? icon : getAppIconName();
	}

	/**
	 * Class name of the activity that starts the app: mainActivityFullyQualifiedName from the
	 * properties, else this class.
	 */
	public static String getMainActivityClassName() {
		String name = getAppPropertyValue("mainActivityFullyQualifiedName");
		return name != null ? name : KonyMain.class.getName();
	}

	public static String getLauncherActivityName() {
		return getMainActivityClassName();
	}

	public static String getLauncherActivityClassName() {
		return getMainActivityClassName();
	}

	/**
	 * The view id for a widget id: the app's resource id of that name, else one generated once
	 * for the name.
	 */
	public static synchronized int getKonyResourceID(String name) {
		Context ctx = getAppContext();
		if (ctx == null || name == null) {
			return 0;
		}
		Integer id = viewIds.get(name);
		if (id == null) {
			int resId = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
			id = resId != 0 ? resId : View.generateViewId();
			viewIds.put(name, id);
		}
		return id;
	}

	public static int getViewId(String name) {
		return getKonyResourceID(name);
	}

	// ---- the VM and its thread

	public static void setVM(IKonyVM konyVM) {
		vm = konyVM;
	}

	public static void setJsRuntime(IKonyVM konyVM) {
		setVM(konyVM);
	}

	public static IKonyVM getVM() {
		return vm;
	}

	public static IKonyVM getJsVM() {
		return vm;
	}

	public static void setVMThread(Thread thread) {
		vmThread = thread;
	}

	public static void setMessageThread(Thread thread) {
		setVMThread(thread);
	}

	/**
	 * The script thread's message handler, set by the script thread once its looper runs.
	 */
	public static KonyThreadHandler getVMThreadHandler() {
		return vmThreadHandler;
	}

	public static Handler getLuaHandler() {
		return vmThreadHandler.getHandler();
	}

	public static Handler getMainHandler() {
		return getLuaHandler();
	}

	public static Handler getHandler() {
		return getLuaHandler();
	}

	public static Handler getCallbackHandler() {
		return getLuaHandler();
	}

	public static Handler getEventHandler() {
		return getLuaHandler();
	}

	public static Handler getUIHandler() {
		return getLuaHandler();
	}

	public static HandlerHolder getHandlerHolder() {
		return new HandlerHolder(getLuaHandler());
	}

	public static HandlerHolder getVmExecutor() {
		return getHandlerHolder();
	}

	public static HandlerHolder getBackgroundWorker() {
		return getHandlerHolder();
	}

	public static Handler getBackgroundHandler() {
		return getLuaHandler();
	}

	public static Handler getWorkerHandler() {
		return getLuaHandler();
	}

	/**
	 * The handler of the calling thread: the script thread's when called there, else one on the
	 * calling thread's looper, else the script thread's.
	 */
	public static KonyThreadHandler getCurrentThreadHandler() {
		Looper looper = Looper.myLooper();
		if (looper == null || Thread.currentThread() == vmThreadHandler.getThread()) {
			return vmThreadHandler;
		}
		return new KonyThreadHandler(new Handler(looper));
	}

	public static Function getUncaughtExceptionHandler() {
		return uncaughtExceptionHandler;
	}

	public static void setUncaughtExceptionHandler(Function handler) {
		uncaughtExceptionHandler = handler;
	}

	/**
	 * Hands an exception thrown on a script path to the app's uncaught-exception handler; false
	 * when the app has none.
	 */
	public static boolean handleUncaughtJSException(Thread thread, Exception exception) {
		final Function handler = uncaughtExceptionHandler;
		if (handler == null) {
			return false;
		}
		final Object error = exception.getMessage() != null ? exception.getMessage() : exception.toString();
		Runnable call = new Runnable() {
			public void run() {
				try {
					handler.execute(new Object[]{error});
				} catch (Exception e) {
					KonyApplication.getLogger().log(2, logTag, e.toString());
				}
			}
		};
		if (thread == vmThreadHandler.getThread()) {
			call.run();
		} else {
			vmThreadHandler.post(call);
		}
		return true;
	}

	// ---- the UI thread

	public static void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	private static Handler uiHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}

	public static Handler getActivity_handler() {
		return uiHandler();
	}

	public static HandlerHolder getUiHandlerHolder() {
		return new HandlerHolder(uiHandler());
	}

	public static HandlerHolder getInstance() {
		return getUiHandlerHolder();
	}

	public static Thread getUIThread() {
		return Looper.getMainLooper().getThread();
	}

	/**
	 * Runs the runnable at once when called on the main thread, else posts it there.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler().post(runnable);
		}
	}

	public static void runOnMain(Runnable runnable) {
		runOnMainThread(runnable);
	}

	public static void postToMainThread(Runnable runnable) {
		uiHandler().post(runnable);
	}

	public static void postOnMainThread(Runnable runnable) {
		uiHandler().post(runnable);
	}

	public static void postToUi(Runnable runnable) {
		uiHandler().post(runnable);
	}

	public static void postToUiThread(Runnable runnable) {
		uiHandler().post(runnable);
	}

	/**
	 * Shows a form on the main thread; the caller waits for the runnable to finish.
	 */
	public static void showFormOnMainThread(Runnable showForm) {
		runOnMainThread(showForm);
	}

	public static void postOnMainThreadDelayed(Runnable runnable, long delayMillis) {
		uiHandler().postDelayed(runnable, delayMillis);
	}

	public static void postAsync(Runnable runnable) {
		vmThreadHandler.post(runnable);
	}

	/**
	 * Runs a library method on the main thread.
	 */
	public static void runOnMainThread(final String methodName, final Library library, final Object[] args) {
		runOnMainThread(new Runnable() {
			public void run() {
				try {
					library.execute(methodName, args, true);
				} catch (ReflectiveOperationException e) {
					KonyApplication.getLogger().log(2, logTag, methodName + ": " + e);
				}
			}
		});
	}

	/**
	 * Runs a library method on the main thread and gives back what it returns; a caller on another
	 * thread waits for it, and gets the error it throws.
	 */
	public static Object[] runOnMainThreadForResult(final String methodName, final Library library, final Object[] args) {
		java.util.concurrent.FutureTask<Object[]> task = new java.util.concurrent.FutureTask<Object[]>(
				new java.util.concurrent.Callable<Object[]>() {
			public Object[] call() throws Exception {
				return library.execute(methodName, args, true);
			}
		});
		runOnMainThread(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (java.util.concurrent.ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			KonyApplication.getLogger().log(2, logTag, methodName + ": " + e.getCause());
			return null;
		}
	}

	public static void scheduleTimer(Runnable task, Object token, long delayMillis) {
		uiHandler().postAtTime(task, token, android.os.SystemClock.uptimeMillis() + delayMillis);
	}

	public static void removeTimer(Runnable task, Object token) {
		uiHandler().removeCallbacks(task, token);
	}

	/**
	 * Runs the task after the delay; a null delay cancels it.
	 */
	public static void setTimer(Runnable task, Long delayMillis) {
		uiHandler().removeCallbacks(task);
		if (delayMillis != null) {
			uiHandler().postDelayed(task, delayMillis.longValue());
		}
	}

	/**
	 * The result a UI command run for the script thread reports back.
	 */
	public static void setUiResult(boolean result) {
		uiResult = result;
	}

	// ---- user interaction and idle timeout

	/**
	 * Runs the task once the user has not touched the app for the timeout.
	 */
	public static void registerIdleTimeout(long timeoutMillis, Runnable task) {
		unregisterIdleTimeout();
		idleTimeout = timeoutMillis;
		idleTimeoutTask = task;
		updateLastInteractionTime();
	}

	public static void unregisterIdleTimeout() {
		if (idleTimeoutTask != null) {
			uiHandler().removeCallbacks(idleTimeoutTask);
		}
		idleTimeoutTask = null;
		idleTimeout = 0;
	}

	public static void updateLastInteractionTime() {
		lastInteractionTime = System.currentTimeMillis();
		if (idleTimeoutTask != null) {
			uiHandler().removeCallbacks(idleTimeoutTask);
			uiHandler().postDelayed(idleTimeoutTask, idleTimeout);
		}
	}

	public static void notifyUserInteraction() {
		updateLastInteractionTime();
	}

	// ---- application callbacks

	public static void setApplicationCallbacks(Function onForeground, Function onBackground, Function onTerminate, Function onLowMemory) {
		foregroundCallback = onForeground;
		backgroundCallback = onBackground;
		terminateCallback = onTerminate;
		lowMemoryCallback = onLowMemory;
	}

	public static void addApplicationCallbacks(LuaTable callbacks) {
		if (callbacks != null && !applicationCallbacks.contains(callbacks)) {
			applicationCallbacks.add(callbacks);
		}
	}

	public static void removeApplicationCallbacks(LuaTable callbacks) {
		applicationCallbacks.remove(callbacks);
	}

	/**
	 * Calls the set callback and each added table's function under the key on the script thread.
	 */
	private static void fireApplicationEvent(final Function callback, final String key) {
		final List<Object> functions = new ArrayList<Object>();
		if (callback != null) {
			functions.add(callback);
		}
		for (LuaTable table : applicationCallbacks) {
			Object f = table.getTable(key);
			if (f instanceof Function) {
				functions.add(f);
			}
		}
		if (functions.isEmpty()) {
			return;
		}
		vmThreadHandler.post(new Runnable() {
			public void run() {
				for (Object f : functions) {
					try {
						((Function) f).execute(new Object[0]);
					} catch (Exception e) {
						KonyApplication.getLogger().log(2, logTag, key + " callback failed: " + e);
					}
				}
			}
		});
	}

	// ---- device settings

	/**
	 * The value of a device setting named by args[0], looked up in the system, global and secure
	 * settings in that order.
	 */
	public static Object getSettingValue(Object[] args) {
		if (args == null || args.length == 0 || !(args[0] instanceof String)) {
			return null;
		}
		String name = (String) args[0];
		android.content.ContentResolver cr = getAppContext().getContentResolver();
		String value = Settings.System.getString(cr, name);
		if (value == null) {
			value = Settings.Global.getString(cr, name);
		}
		if (value == null) {
			value = Settings.Secure.getString(cr, name);
		}
		return value;
	}

	/**
	 * Calls params[0] (a Function) on the script thread whenever a system setting changes; null
	 * unregisters it.
	 */
	public static void registerOnSettingsChangeCallback(Object[] params) {
		android.content.ContentResolver cr = getAppContext().getContentResolver();
		if (settingsObserver != null) {
			cr.unregisterContentObserver(settingsObserver);
			settingsObserver = null;
		}
		if (params == null || params.length == 0 || !(params[0] instanceof Function)) {
			return;
		}
		final Function callback = (Function) params[0];
		settingsObserver = new ContentObserver(uiHandler()) {
			@Override
			public void onChange(boolean selfChange, final Uri uri) {
				vmThreadHandler.post(new Runnable() {
					public void run() {
						try {
							callback.execute(new Object[]{uri != null ? uri.getLastPathSegment() : LuaNil.nil});
						} catch (Exception e) {
							KonyApplication.getLogger().log(2, logTag, e.toString());
						}
					}
				});
			}
		};
		cr.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
	}

	/**
	 * The script VM's message dispatch, for code that runs a callback message on the calling
	 * thread.
	 */
	public static KonyJavaScriptVM getMessageHandler() {
		return vm instanceof KonyJavaScriptVM ? (KonyJavaScriptVM) vm : null;
	}

	public static boolean isNetworkActive() {
		ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** Whether a network of the given ConnectivityManager type (0 mobile, 1 wifi) is connected. */
	public static boolean isNetworkActive(int type) {
		ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getNetworkInfo(type) : null;
		return info != null && info.isConnected();
	}

	// ---- lifecycle listeners

	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		KonyActivityLifeCycleDispatcher.addActivityLifeCycleListener(listener);
	}

	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		KonyActivityLifeCycleDispatcher.removeActivityLifeCycleListener(listener);
	}

	// ---- starting other apps

	private static boolean startExternal(Intent intent) {
		Context ctx = actContext != null ? actContext : getAppContext();
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			KonyApplication.getLogger().log(2, logTag, "No activity for " + intent);
			return false;
		}
	}

	public static boolean invokeBrowser(String url) {
		if (url == null) {
			return false;
		}
		return startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean invokeDialer(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		if (number != null) {
			intent.setData(Uri.parse("tel:" + number));
		}
		return startExternal(intent);
	}

	public static boolean invokeSMSService(String number, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
		if (message != null) {
			intent.putExtra("sms_body", message);
		}
		return startExternal(intent);
	}

	public static boolean invokeEmailClient(String[] to, String[] cc, String[] bcc, String subject, String body,
			boolean isHtml, Uri[] attachments, String filePaths, boolean launchChooser) {
		Intent intent;
		if (attachments != null && attachments.length > 0) {
			intent = new Intent(attachments.length > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
			if (attachments.length > 1) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (Uri u : attachments) {
					if (u != null) {
						uris.add(u);
					}
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, attachments[0]);
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType(isHtml ? "text/html" : "message/rfc822");
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		}
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, cc);
		}
		if (bcc != null) {
			intent.putExtra(Intent.EXTRA_BCC, bcc);
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, isHtml ? android.text.Html.fromHtml(body) : body);
		}
		return startExternal(launchChooser ? Intent.createChooser(intent, subject) : intent);
	}

	/**
	 * Shows a message on the device's screen.
	 */
	public static void showErrorInDevice(final String message) {
		runOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// ---- forms and the app's end

	public String getCurrentFormId() {
		return currentformID;
	}

	/**
	 * The app menu's items, set by the form shown; the menu is rebuilt from them.
	 */
	public static void setOptionsMenuItems(Vector items) {
		appMenuItems = items;
		KonyMain main = actContext;
		if (main != null) {
			main.invalidateOptionsMenu();
		}
	}

	/** The options menu's items: the shown form's own, else the app menu's. */
	public Vector getAppmenuitems() {
		return appMenuItems != null && !appMenuItems.isEmpty() ? appMenuItems
				: com.solvavo.api.ui.LuaAppMenu.getInstance().getVisibleItems();
	}

	/** The options menu, built from the app menu's items each time it opens. */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		menu.clear();
		Vector items = getAppmenuitems();
		for (int i = 0; i < items.size(); i++) {
			com.solvavo.api.ui.KonyMenuItem item = (com.solvavo.api.ui.KonyMenuItem) items.elementAt(i);
			android.view.MenuItem shown = menu.add(android.view.Menu.NONE, i, i, item.getTitle());
			shown.setIcon(item.getIconDrawable());
			shown.setEnabled(item.isEnabled());
			shown.setShowAsAction(item.getShowAsFlag());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** A selected item of the options menu goes to the app menu's listener, which runs its callback. */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem selected) {
		Vector items = getAppmenuitems();
		com.solvavo.api.ui.KonyMenuItemListener listener = getAppmenulistener();
		if (listener != null && selected.getItemId() >= 0 && selected.getItemId() < items.size()) {
			listener.onClickKonyMenuItem((com.solvavo.api.ui.KonyMenuItem) items.elementAt(selected.getItemId()));
			return true;
		}
		return super.onOptionsItemSelected(selected);
	}

	/** The listener of the app menu's items: the one of the form shown; null while no form is shown. */
	public com.solvavo.api.ui.KonyMenuItemListener getAppmenulistener() {
		KonyForm form = getCurrentForm();
		return form != null ? form.getOnClickMenuItemListener() : null;
	}

	public Vector getOptionsMenuItems() {
		return appMenuItems;
	}

	/**
	 * Forgets the forms shown so far, as when the app embedded as a library exits.
	 */
	public static void clearFormsStack() {
		currentformID = null;
		currentAppformID = null;
		previousAppFormID = null;
	}

	/**
	 * Resets what a run of the app leaves behind, before a functional-preview app starts.
	 */
	public static void resetState() {
		clearFormsStack();
		app_state = 0;
		geofenceAppState = 0;
		uncaughtExceptionHandler = null;
		setApplicationCallbacks(null, null, null, null);
		applicationCallbacks.clear();
		unregisterIdleTimeout();
	}

	/**
	 * Ends the app: finishes the activity.
	 */
	public static void exit() {
		KonyMain main = actContext;
		if (main != null) {
			main.finish();
		}
	}

	// ---- automation

	public static void afterAutomationStep() {
		updateLastInteractionTime();
	}

	public static void onAutomationStepDone() {
		updateLastInteractionTime();
	}

	public static void resumeAutomation() {
		updateLastInteractionTime();
	}

	// ---- the activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actContext = this;
		initContext(this);
		savedState = savedInstanceState;
		rootView = new FrameLayout(this);
		splashImage = new ImageView(this);
		int icon = getResources().getIdentifier(getAppIconName(), "drawable", getPackageName());
		if (icon != 0) {
			splashImage.setImageResource(icon);
		}
		splashimg = splashImage;
		rootView.addView(splashImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressIndicator = new ProgressBar(this);
		progressIndicator.setVisibility(View.GONE);
		rootView.addView(progressIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		setContentView(rootView);
		registerReceiver(connectivityReceiver, new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (KonyApplication.isRootDetectionPending) {
			// The device checks still run; finishCreate, finishStart and finishResume follow
			// when they pass.
			deferredStartup = true;
			bCreateCalled = true;
			return;
		}
		finishCreate();
	}

	public void finishCreate() {
		deferredStartup = false;
		bCreateCalled = false;
		if (KonyApplication.isDeviceCompromised()) {
			showSecurityCheckFailure(this);
			return;
		}
		// How the app was opened (launcher, push, url, local notification, library, foreground
		// service): the app's initialization events get it, and the form shown before the activity
		// came (an app started as a library) is shown in it.
		KonyAppInitializer.getLaunchMode(getIntent());
		if (getLuaHandler() != null) {
			KonyAppInitializer.handleAppLaunch(getIntent(), true);
		}
		dispatchNotificationTap(getIntent());
		KonyActivityLifeCycleDispatcher.onCreate(savedState);
	}

	public void onCreateWrapper() {
		finishCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!deferredStartup) {
			finishStart();
		}
	}

	public void finishStart() {
		onStopTriggered = false;
		KonyActivityLifeCycleDispatcher.onStart();
	}

	public void onStartWrapper() {
		finishStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		KonyActivityLifeCycleDispatcher.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!deferredStartup) {
			finishResume();
		}
	}

	public void finishResume() {
		setForeground(1);
		// A consent screen asked for while the app was away is shown now.
		com.solvavo.api.sms.SMSManager.getInstance().triggerPendingDialogs();
		KonyActivityLifeCycleDispatcher.onResume();
		if (wentToBackground) {
			wentToBackground = false;
			fireApplicationEvent(foregroundCallback, "onforeground");
		}
	}

	public void onResumeWrapper() {
		finishResume();
	}

	private static void setForeground(int state) {
		activityState = state;
		appState = state;
		appStatus = state;
		appLifecycleState = state;
		isActivityInForeground = state == 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		setForeground(0);
		KonyActivityLifeCycleDispatcher.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStopTriggered = true;
		KonyActivityLifeCycleDispatcher.onStop();
		if (!isChangingConfigurations()) {
			wentToBackground = true;
			fireApplicationEvent(backgroundCallback, "onbackground");
		}
	}

	@Override
	protected void onDestroy() {
		KonyActivityLifeCycleDispatcher.onDestroy();
		if (isFinishing()) {
			fireApplicationEvent(terminateCallback, "onappterminate");
		}
		unregisterReceiver(connectivityReceiver);
		for (ItemListener listener : new ArrayList<ItemListener>(itemListeners)) {
			listener.onDismiss();
		}
		if (actContext == this) {
			actContext = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		fireApplicationEvent(lowMemoryCallback, "onlowmemory");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		KonyActivityLifeCycleDispatcher.onNewIntent(intent);
		// Opened again (a push, a url, a shortcut): the app's launch event decides the form.
		KonyAppInitializer.getLaunchMode(intent);
		if (getLuaHandler() != null) {
			KonyAppInitializer.handleAppLaunch(intent, true);
		}
		dispatchNotificationTap(intent);
	}

	/**
	 * A tap on a local notification or one of its actions (its extras go to the app's offline
	 * callback; the notification is taken down), or on the foreground service's notification or
	 * its Launch action (the action's callback runs).
	 */
	private void dispatchNotificationTap(Intent intent) {
		if ((getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction()) && intent.getExtras() != null) {
			LuaTable data = new LuaTable();
			for (String key : intent.getExtras().keySet()) {
				if (intent.getExtras().get(key) instanceof String) {
					data.setTable(key, intent.getExtras().get(key));
				}
			}
			androidx.core.app.NotificationManagerCompat.from(this).cancel(intent.getIntExtra("requestCode", 0));
			com.solvavo.notification.KonyLocalNotificationManager.onOfflineLocalNotification(data);
		} else if (intent.hasExtra(com.solvavo.api.service.KonyForegroundService.foregroundServiceExtraKey)) {
			com.solvavo.api.service.KonyForegroundServiceConnectionManager.dispatchActionType(
					intent.getIntExtra(com.solvavo.api.service.KonyForegroundService.foregroundServiceExtraKey, 0));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultListener listener = activityResultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		KonyActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
		com.solvavo.api.sms.SMSManager.getInstance().handleActivityResult(requestCode, resultCode, data);
		if (requestCode == WEAR_RESOLUTION_REQUEST_CODE) {
			for (KonyWearableConnection wearListener : new ArrayList<KonyWearableConnection>(wearResultListeners)) {
				wearListener.onActivityWearResult(resultCode);
			}
		}
	}

	public void registerOnActivityWearResultListener(KonyWearableConnection listener) {
		if (!wearResultListeners.contains(listener)) {
			wearResultListeners.add(listener);
		}
	}

	public void unRegisterOnActivityWearResultListener(KonyWearableConnection listener) {
		wearResultListeners.remove(listener);
	}

	/**
	 * Lets the user pick a picture from the gallery; the listener gets the picture's Uri (or the
	 * failure), with the storage folder given. False when no gallery can be started.
	 */
	public static boolean invokePictureGallery(final OnGallerySelectionListener listener, final String storageDir) {
		final KonyMain activity = getActivityContext();
		if (activity == null) {
			return false;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		final int requestCode = nextRequestCode++;
		activity.registerActivityResultListener(requestCode, new ActivityResultListener() {
			@Override
			public void onActivityResult(int code, int resultCode, Intent data) {
				activity.registerActivityResultListener(code, null);
				boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
				listener.onSelection(picked, picked ? data.getData() : null, storageDir, resultCode);
			}
		});
		try {
			activity.startActivityForResult(pick, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			activity.registerActivityResultListener(requestCode, null);
			KonyApplication.getLogger().log(2, logTag, "no gallery: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Starts the intent for a result; the listener gets the result's data and code (a web view's
	 * file chooser).
	 */
	public static void launchActivityForResult(Intent intent, final com.solvavo.api.ui.KonyWeb.FileChooserResultListener listener) {
		final KonyMain activity = getActivityContext();
		if (activity == null) {
			return;
		}
		final int requestCode = nextRequestCode++;
		activity.registerActivityResultListener(requestCode, new ActivityResultListener() {
			@Override
			public void onActivityResult(int code, int resultCode, Intent data) {
				activity.registerActivityResultListener(code, null);
				listener.onActivityResult(data, resultCode);
			}
		});
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			activity.registerActivityResultListener(requestCode, null);
			KonyApplication.getLogger().log(2, logTag, "no activity for " + intent + ": " + e.getMessage());
		}
	}

	// ---- the form shown

	public KonyForm getCurrentForm() {
		return currentView;
	}

	/**
	 * Makes the form the one shown: its id becomes the current form id and its view, made when it
	 * has none, the activity's content.
	 */
	public void setCurrentLuaForm(LuaForm form, boolean animation) {
		currentformID = form.getFormUniqueID();
		form.show(animation);
		setCurrentView(form.getKonyForm());
	}

	/**
	 * Shows the form's view in the activity, in place of the form shown before (whose onHide is raised).
	 */
	public void setCurrentView(KonyForm form) {
		if (form == currentView) {
			return;
		}
		if (currentView != null) {
			currentView.raiseOnHideCallBackEvent();
		}
		if (currentView != null && rootView != null) {
			rootView.removeView(currentView);
		}
		currentView = form;
		if (form != null && rootView != null) {
			if (form.getParent() instanceof ViewGroup) {
				((ViewGroup) form.getParent()).removeView(form);
			}
			rootView.addView(form, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public void setDrawerToggle(ActionBarDrawerToggle toggle) {
		drawerToggle = toggle;
	}

	// ---- soft keyboard of text widgets

	public static void addVKeyBoardCallbackListener(View textWidget) {
		if (!vKeyboardListeners.contains(textWidget)) {
			vKeyboardListeners.add(textWidget);
		}
	}

	public static void removeVKeyboardCallbackListener(View textWidget) {
		vKeyboardListeners.remove(textWidget);
	}

	public static void onKeyboardOpening(View textWidget) {
		addVKeyBoardCallbackListener(textWidget);
	}

	public static void onKeyboardClosed(View textWidget) {
		removeVKeyboardCallbackListener(textWidget);
	}

	/**
	 * The user's answer to a permission request goes to the handler that asked (through
	 * RuntimePermissions or PermissionChecker, whichever made the request).
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ny0k.PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		updateLastInteractionTime();
	}

	/**
	 * Registers the listener for the request code's result; null removes it.
	 */
	public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
		if (listener == null) {
			activityResultListeners.remove(requestCode);
		} else {
			activityResultListeners.put(requestCode, listener);
		}
	}

	public void addItemListener(ItemListener listener) {
		if (!itemListeners.contains(listener)) {
			itemListeners.add(listener);
		}
	}

	public void removeItemListener(ItemListener listener) {
		itemListeners.remove(listener);
	}

	public void addDataConnectionListener(DataConnectionListener listener) {
		addConnectionListener(listener);
	}

	public void addDataConnectionListener(com.solvavo.api.stream.DataConnectionListener listener) {
		addConnectionListener(listener);
	}

	public void removeDataConnectionListener(DataConnectionListener listener) {
		dataConnectionListeners.remove(listener);
	}

	public void removeDataConnectionListener(com.solvavo.api.stream.DataConnectionListener listener) {
		dataConnectionListeners.remove(listener);
	}

	private void addConnectionListener(Object listener) {
		if (!dataConnectionListeners.contains(listener)) {
			dataConnectionListeners.add(listener);
		}
	}

	/**
	 * Tells the data connection listeners that the network came up (with its type) or went down.
	 */
	private final android.content.BroadcastReceiver connectivityReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
			boolean connected = info != null && info.isConnected();
			for (Object listener : new ArrayList<Object>(dataConnectionListeners)) {
				if (listener instanceof DataConnectionListener) {
					if (connected) {
						((DataConnectionListener) listener).onConnected(info.getType());
					} else {
						((DataConnectionListener) listener).onDisconnected();
					}
				} else if (listener instanceof com.solvavo.api.stream.DataConnectionListener) {
					if (connected) {
						((com.solvavo.api.stream.DataConnectionListener) listener).onConnected(info.getType());
					} else {
						((com.solvavo.api.stream.DataConnectionListener) listener).onDisconnected();
					}
				}
			}
		}
	};

	// ---- back handling

	/**
	 * A back press goes to the back handler set by a widget, else to the dismiss callback, else
	 * to the shown form's onDeviceBack, else to the default handling.
	 */
	@Override
	public void onBackPressed() {
		Function handler = backHandler != null ? backHandler : dismissCallback;
		if (handler != null) {
			try {
				handler.execute(new Object[0]);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, logTag, e.toString());
			}
			return;
		}
		if (currentView != null && currentView.raiseOnDeviceBackEvent(false)) {
			return;
		}
		super.onBackPressed();
	}

	public void setBackHandler(Function handler) {
		backHandler = handler;
	}

	public void setDismissCallback(Function callback) {
		dismissCallback = callback;
	}

	// ---- splash, progress and keyboard

	public boolean showPreview() {
		return getAppType() == 3;
	}

	/**
	 * Shows the splash image again, as at the app's start.
	 */
	public void loadSplashScreen() {
		runOnMainThread(new Runnable() {
			public void run() {
				if (splashImage != null && rootView != null && splashImage.getParent() == null) {
					rootView.addView(splashImage, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	public void onPopupDismiss() {
		updateLastInteractionTime();
	}

	public void onDialogDismiss() {
		updateLastInteractionTime();
	}

	public void showProgressIndicator() {
		if (hideDefaultLoadingIndicator) {
			return;
		}
		runOnMainThread(new Runnable() {
			public void run() {
				if (progressIndicator != null) {
					progressIndicator.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void endEventHandling() {
		runOnMainThread(new Runnable() {
			public void run() {
				if (progressIndicator != null) {
					progressIndicator.setVisibility(View.GONE);
				}
			}
		});
	}

	public void hideProgressIndicator() {
		endEventHandling();
	}

	public void showLoadingIndicator() {
		showProgressIndicator();
	}

	public void hideLoadingIndicator() {
		endEventHandling();
	}

	public void showLoadingScreen() {
		showProgressIndicator();
	}

	public void dismissLoadingScreen() {
		endEventHandling();
	}

	/**
	 * Closes the options menu before an event runs.
	 */
	public void beginEventHandling() {
		runOnMainThread(new Runnable() {
			public void run() {
				closeOptionsMenu();
			}
		});
	}

	public void closeMenuItems() {
		beginEventHandling();
	}

	public void hideKeyboard() {
		runOnMainThread(new Runnable() {
			public void run() {
				View focus = getCurrentFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (focus != null && imm != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});
	}

	public void closeVKeyBoard() {
		hideKeyboard();
	}

	/**
	 * Removes the splash image once the app's first form is up.
	 */
	public void exitNativeSplashScreen() {
		runOnMainThread(new Runnable() {
			public void run() {
				if (splashImage != null && rootView != null) {
					rootView.removeView(splashImage);
				}
			}
		});
	}

	/**
	 * Tells the user that the device failed the security checks and ends the app.
	 */
	public void showSecurityCheckFailure(final Context context) {
		runOnMainThread(new Runnable() {
			public void run() {
				new android.app.AlertDialog.Builder(context)
						.setMessage("This device does not meet the minimum security requirements for this app.")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
		});
	}

	public void displayRootNotification(Context context) {
		showSecurityCheckFailure(context);
	}

	// ---- display and resources

	private DisplayMetrics displayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public int getDisplayWidth() {
		return displayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return displayMetrics().heightPixels;
	}

	public int getScreenWidth() {
		return getDisplayWidth();
	}

	public int getScreenHeight() {
		return getDisplayHeight();
	}

	public int getContentWidth() {
		return rootView != null && rootView.getWidth() > 0 ? rootView.getWidth() : getDisplayWidth();
	}

	public int getContentHeight() {
		return rootView != null && rootView.getHeight() > 0 ? rootView.getHeight() : getDisplayHeight() - statusBarHeight;
	}

	/**
	 * The drawable resource id for an image name such as "logo.png"; 0 when there is none.
	 */
	public int getResourceID(String imageName) {
		if (imageName == null) {
			return 0;
		}
		// Resource names are lower case: an app's image "pageOnDot.png" is the drawable pageondot.
		String name = imageName.toLowerCase(java.util.Locale.ROOT);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	public int getResourceId(String imageName) {
		return getResourceID(imageName);
	}

	public Drawable getResourceDrawable(String imageName) {
		int id = getResourceID(imageName);
		return id != 0 ? getResources().getDrawable(id, getTheme()) : null;
	}

	public Drawable getDrawableByName(String imageName) {
		return getResourceDrawable(imageName);
	}

	public Drawable loadDrawable(String imageName) {
		return getResourceDrawable(imageName);
	}

	public Drawable getKonyResourceDrawable(String imageName) {
		return getResourceDrawable(imageName);
	}

	/**
	 * An image of a functional-preview app, read from its assets.
	 */
	public Bitmap getPreviewBitmap(String imageName) {
		try {
			InputStream in = getAssets().open(imageName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * A file of a functional-preview app; null when no preview runs or the file is missing.
	 */
	public InputStream getPreviewResource(String path) {
		if (!showPreview()) {
			return null;
		}
		try {
			return getAssets().open(path);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public Toolbar getKonyActionBar() {
		return toolbar;
	}

	public View getActiveView() {
		return rootView;
	}

	public ViewGroup getRootLayout() {
		return rootView;
	}
}
