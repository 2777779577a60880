/*
 * Drives application startup. init loads application.properties into static state and may patch
 * the security provider through Google Play services. It then starts the runtime directly, or, for
 * a "protected" BUILD, loads native libraries and runs device checks on a background thread before
 * posting the runtime start to the main looper. Starting the runtime creates a UI handler on the
 * calling thread's looper and a MessageLoopThread that owns the JavaScript VM; that thread's first
 * message runs the app, and later messages are dispatched to the VM. Most state is static and
 * shared with KonyMain and KonyApplication, and setupUiHandler and startJsVm each do their work
 * once.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.wellato.library.KonyLibrary;
import com.solvavo.api.StandardLib;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.net.KonySSLSocketFactoryURLConnection;
import com.solvavo.api.ui.KonyAlertDialog;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.Constants;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Preferences;
import com.solvavo.api.util.SystemOutRedirect;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.Util;
import com.solvavo.vmintf.IKonyVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import app.bridge.Lifecycle;
import app.bridge.PublicKeyPinner;

/**
 * Implements Lifecycle and is registered with the VM in startJsVm; getInstance hands out one
 * lazily created shared instance.
 */
public class StartupInitializer implements Lifecycle {
	private static StartupInitializer instance;
	private static Properties appProperties;
	/**
	 * UI-thread handler created once by setupUiHandler; a non-null value marks the UI side as
	 * already set up.
	 */
	private static Handler hdl;
	/**
	 * VM message thread created once by startJsVm; a non-null value means the VM is already
	 * started.
	 */
	private static MessageLoopThread msthdl;
	public static boolean started = false;
	public static Preferences appState;
	public static Long startTime = 0L;
	/**
	 * Set by the first what==0 message on the VM thread so the app is run only once even if
	 * another start message arrives.
	 */
	private static boolean firstRunDone = false;
	/**
	 * Becomes true only when ProviderInstaller reports success, either synchronously or through
	 * the async listener; it is read through isSecurityPatched.
	 */
	private static boolean securityPatched = false;
	private static IKonyVM vm;
	// For application modes
	private static int appMode = 1;
	/**
	 * Overwritten in init by computeRunMode: 1 in debug mode, otherwise 2.
	 */
	private static int runMode = 1;
	/**
	 * loadProperties maps AppMode native to 1, mixed to 2 and wrapper to 3, which has no named
	 * constant here; any other or absent value keeps appMode at 1.
	 */
	public static int modeInvalid = -1;
	public static int modeNone = 0;
	public static int modeNative = 1;
	public static int modeMixed = 2;
	/**
	 * This indicates the app is invoked as library
	 */
	public static boolean isLibrary = false;
	private static String logTag = "KonyStartupInitializer";

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static StartupInitializer getInstance() {
		if(instance == null) {
			instance = new StartupInitializer();
		}
		return instance;
	}

	/**
	 * Runs library loading and the checks off the main thread, then posts the runtime start back
	 * to the main looper. This matters because setupUiHandler binds its handler to the calling
	 * thread's looper.
	 */
	private void runProtectedStartup() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// appProperties is loaded by init() before this thread starts; a missing BUILD property would
				// throw here, but init() only reaches this path when BUILD is "protected".
				if (appProperties.getProperty("BUILD").equals("protected")) {
					java.lang.System.loadLibrary("c++_shared");
					java.lang.System.loadLibrary("konyjsvm");
				}

				// Each check is skipped once the device is already marked compromised;
				// runRootCheck and runDebugCheck are empty in this class.
				if(!KonyApplication.isDeviceCompromised()) {
					runRootCheck();
				}

				if(!KonyApplication.isDeviceCompromised()) {
					runDebugCheck();
				}

				Handler hd = new Handler(Looper.getMainLooper());
				hd.post(new Runnable() {
					public void run() {
						if (!KonyApplication.isDeviceCompromised()) {
							KonyApplication.isRootDetectionPending = false;
							startRuntime();
							if (KonyMain.getActContext() != null) {
								KonyMain konyMainInstance = KonyMain.getActContext();
								// When the activity deferred its lifecycle while root detection
								// was pending, create, start and resume are replayed in that order
								// now that the runtime exists.
								if (konyMainInstance.deferredStartup) {
									konyMainInstance.finishCreate();
									konyMainInstance.finishStart();
									konyMainInstance.finishResume();
								}
							}
						}
						// Evaluated independently of the branch above, so a device flagged during
						// startRuntime also gets the failure screen.
						if(KonyApplication.isDeviceCompromised() && KonyMain.getActContext() != null) {
							KonyMain.getActContext().showSecurityCheckFailure(KonyMain.getActContext());
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * preloadResources and loadStartupData are empty in this class, so this thread and the data
	 * thread finish at once unless a subclass overrides those methods.
	 */
	private void startPreloadThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				preloadResources();
			}
		});
		t.start();
	}

	private void startDataThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loadStartupData();
			}
		});
		t.start();
	}
	
	public void init() {
		// Chained assignment gives KonyStartupInitializer the same timestamp and start flag as
		// this class.
		startTime = KonyStartupInitializer.appinitTime = System.currentTimeMillis();
		StartupInitializer.started = KonyStartupInitializer.appOnCreateTriggered = true;
		Context ctx = KonyApplication.getAppContext();
		KonyApplication.isWearDevice = ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch");  
		KonyMain.initContext(ctx);		
		KonyMain.initialize();
		// Must run before the BUILD lookup, computeRunMode and the debugMode check below, because
		// loadProperties fills appProperties and sets KonyMain.debugMode and isLibrary.
		this.loadProperties();
		KonyApplication.setProperties(appProperties);
		String buildoption = appProperties.getProperty("BUILD");
		// isLibrary may have just been set from the isLibrary property inside loadProperties; in
		// that case the build option is not forwarded.
		if (!isLibrary) {
			KonyApplication.setBuildOption(buildoption);
		}

		// If patchSecurityProvider is absent, patching is skipped. "sync" in any letter case
		// blocks on installIfNeeded, and any other value uses the async installer.
		String securityPatchUpdate = appProperties.getProperty("patchSecurityProvider");
		if (securityPatchUpdate != null) {
			if (securityPatchUpdate.equalsIgnoreCase("sync")) {
				try {
					ProviderInstaller.installIfNeeded(ctx);
					securityPatched = true;
					KonyApplication.getLogger().log(4, logTag,"Synchronously Patching Security Provider Success ");
				}catch(GooglePlayServicesNotAvailableException e) {
					KonyApplication.getLogger().log(4, logTag,"Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException " + e.getMessage());
				}catch(GooglePlayServicesRepairableException e) {
					KonyApplication.getLogger().log( 4, logTag," Synchronously Patching Security Provider failed with GooglePlayServicesRepairableException  and status code:: " + e.getConnectionStatusCode());
				}catch(NoClassDefFoundError e){
					KonyApplication.getLogger().log( 4, logTag," Synchronously Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
				}catch(Exception e) {
					KonyApplication.getLogger().log( 4, logTag," Synchronously Patching Security Provider failed  "+ e.getMessage());
				}

			} else {
				try {
					// Returns immediately; securityPatched is set later from the listener, so it
					// may still be false when init finishes.
					ProviderInstaller.installIfNeededAsync(ctx, new ProviderInstaller.ProviderInstallListener() {
						@Override
						public void onProviderInstalled() {
							securityPatched = true;
							KonyApplication.getLogger().log(Log.INFO,logTag,"Async Patching Security Provider  Success ");
						}
						@Override
						public void onProviderInstallFailed(int gmsCode, Intent intent) {
							KonyApplication.getLogger().log(Log.INFO, logTag," Async Patching Security Provider failed with gmsCode::"+ gmsCode);
						}
					});

				}catch(NoClassDefFoundError e){
					KonyApplication.getLogger().log(Log.INFO, logTag," Async Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
				}catch(Exception e) {
					KonyApplication.getLogger().log(Log.INFO, logTag, " Async Patching Security Provider failed "+ e.getMessage());
				}
			}

		}
		KonyApplication.getLogger().log( 0, logTag, "KonyStartupInitializer:init() is called ");		
		KonyApplication.getLogger().log( 0, logTag, "device SDK version :" + android.os.Build.VERSION.SDK_INT);
		KonyApplication.getLogger().log( 0, logTag, "device targetSdkVersion :" + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
		KonyApplication.getLogger().log( 0, logTag, "CPU_ABI :" + Build.CPU_ABI);

		// SUPPORTED_ABIS exists only from API 21 (Lollipop), hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (android.os.Build.SUPPORTED_ABIS != null) {
				for(String abi : android.os.Build.SUPPORTED_ABIS) {
					KonyApplication.getLogger().log( 0, logTag, "SUPPORTED_ABIS :" + abi);
				}
			}
		}
		runMode = this.computeRunMode();
		if(!KonyMain.debugMode) {
			SystemOutRedirect.supress(ctx);
		}
		// Preferences are created before either start path because the VM thread reads appState
		// while handling its first message.
		appState = KonyStartupInitializer.preferences = new Preferences(KonyApplication.getAppContext());
		// buildoption comes from BUILD; an absent property starts as an unprotected build.
		if (buildoption != null && buildoption.equals("protected")) {
			KonyApplication.isRootDetectionPending = true;
			runProtectedStartup();
		}else {
			KonyApplication.isRootDetectionPending = false;
			startRuntime();
		}
	}

	/**
	 * Always installs the UI handler. The VM starts only on an uncompromised device, and in
	 * library mode a compromised device is reported to KonyLibrary with status -1 and an exception
	 * carrying the message.
	 */
	protected void startRuntime() {
		setupUiHandler();
		if(!KonyApplication.isDeviceCompromised()) {
			startJsVm();
		} else {
			if(isLibrary) {
				String message = "This device does not meet the minimum security requirements for this library." 
						+"Please contact the library publisher for more details";
				Exception exp = new Exception(message);
				KonyLibrary.libraryInitializationStatus(-1, exp);
			}
		}
	}

	void setupUiHandler() {
		// Returning early when the handler already exists makes repeated calls harmless.
		if(hdl != null) {
			return;
		}
		KonyMain.uiHolder = new KonyMain.MainUiHolder();

		// With debug logging on, the current thread's previous handler is wrapped. The wrapper
		// logs the LuaError code and message, adds a stack trace for throwables that are not
		// LuaError, and then still passes the throwable to the previous handler.
		if (KonyMain.debugLogging) {
			Thread mainthd = Thread.currentThread();
			final Thread.UncaughtExceptionHandler exh = mainthd.getUncaughtExceptionHandler();
			Thread.UncaughtExceptionHandler uhandler = new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					LuaError lerr = Util.getLuaError(e);
					KonyApplication.getLogger().log(2, logTag, "Error code " + lerr.getErrorCode() + "\tError Message" + lerr.getErrorMessage());
					if(!(e instanceof LuaError))
						KonyApplication.getLogger().log(2, logTag, android.util.Log.getStackTraceString(e));
					 exh.uncaughtException(t,e);
				}
			};
			mainthd.setUncaughtExceptionHandler(uhandler);
		}
		// Bound to the calling thread's looper, so the caller must be on a thread with a prepared
		// looper; in the protected path this is the main looper.
		hdl = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 99990 is sent by the VM thread when KonyMain.notifyVmReady is set, and it sets
				// app_state to 1.
				if (msg.what == 99990) {
					KonyMain.app_state = 1;
				}
				else if (msg.what == 99991) {
					// 99991 shows error 611 and clears the splash image; 3000 ms later it finishes
					// the activity, if there is one, and exits the process.
					showError(611, "Failed to load bytecode", null);
					KonyMain.splashImage.setAnimation(null);
					KonyMain.splashImage.setImageDrawable(null);
					hdl.postDelayed(new Runnable() {
						public void run() {
							KonyMain m = KonyMain.getActivityContext();
							if (m != null)
								m.finish();
							System.exit(0);
						}
					}, 3000);
				} else {
					super.handleMessage(msg);
				}
			}
		};
		KonyMain.setUiHandler(hdl);
	}

	void startJsVm() {
		// msthdl is assigned only here, so a second call returns without creating another VM.
		if(msthdl != null) {
			return;
		}
		vm = new KonyJavaScriptVM();
		KonyMain.setJsRuntime(vm);
		((KonyJavaScriptVM) vm).setLifecycle(this);
		msthdl = new MessageLoopThread();
		// Errors escaping the VM thread are converted to a LuaError and logged only when debug
		// logging is on. They are then shown through showError posted to the UI thread, because
		// Android dialogs must be built on the main thread.
		msthdl.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(final Thread t, final Throwable e) {
				final LuaError lerr = Util.getLuaError(e);
				if (KonyMain.debugLogging) {
					KonyApplication.getLogger().log(2, logTag, "Error code " + lerr.getErrorCode());
					KonyApplication.getLogger().log(2, logTag, lerr.getErrorMessage());
					if (!(e instanceof LuaError)) {
						KonyApplication.getLogger().log(2, logTag, android.util.Log.getStackTraceString(e));
					}
				}
				KonyMain.postToUi(new Runnable() {
					public void run() {
						showError(lerr.getErrorCode(), lerr.getErrorMessage(), e);
					}
				});
			}
		});
		KonyMain.setMessageThread(msthdl);
		msthdl.start();
	}

	void loadProperties() {
		// Starts both helper threads before reading properties, so they run while loading
		// proceeds.
		startPreloadThread();
		startDataThread();
		//Properties loading
		InputStream ppstream = null;
		try {
			// App type 3 may take its properties from FunctionalPreview; a null stream there falls
			// back to the packaged application.properties asset.
			if (KonyMain.getAppType() == 3) {
				ppstream = FunctionalPreview.getApplicationProperties();
			}

			if (ppstream == null) {
				ppstream = KonyApplication.getAppContext().getAssets().open("application.properties");
			}
			StartupInitializer.appProperties = new Properties();
			StartupInitializer.appProperties.load(ppstream);
			String isUniversalAppLocal = StartupInitializer.appProperties.getProperty("isUniversalApp");		
			// A universal app switches to tab/application.properties when the device diagonal
			// reaches the breakpoint. For example, a 7.0 breakpoint and an 8.0-inch device load
			// the tablet file, whose Properties replace the phone values instead of merging with
			// them. A null breakpoint falls back to tabDefaultDiagonalInches.
			if(isUniversalAppLocal != null && isUniversalAppLocal.trim().equals("true")) {
				Object ibreakPointDI = CommonUtil.convertToType(StartupInitializer.appProperties.getProperty("tabletBreakPointInInches"), 1);
				KonyApplication.isUniversalApp = true;
				if (CommonUtil.getDeviceDiagonalInches() >= (ibreakPointDI != null ? ((Double) ibreakPointDI).doubleValue() :  KonyApplication.tabDefaultDiagonalInches)) {
					KonyApplication.isTabletDevice = true;
					CommonUtil.closeQuietly((Closeable) ppstream);
					ppstream =KonyApplication.getAppContext().getAssets().open("tab/application.properties");
					StartupInitializer.appProperties = new Properties();
					StartupInitializer.appProperties.load(ppstream);
				}				
			}
			KonyMain.setProperties(StartupInitializer.appProperties);
			String buildoption = StartupInitializer.appProperties.getProperty("BUILD");
			// Only BUILD "debug" turns on debugMode and debugLogging; the automation, coverage and
			// Box2Flex flags further down are read only in that mode.
			if (buildoption != null && buildoption.equals("debug")) {
				KonyMain.debugMode = true;
				String logFileName = KonyMain.logFileName;
				KonyMain.debugLogging = true;
				String skip = StartupInitializer.appProperties.getProperty("SkipDebugDialog");
				if (skip != null && skip.trim().equals("true")) {
					KonyMain.skipDebugDialog = true;
				}
			}
			String am = StartupInitializer.appProperties.getProperty("AppMode");
			if (am != null && am.trim().equals("native")) {
				appMode = 1;
			} else if (am != null && am.trim().equals("wrapper")) {
				appMode = 3;
			} else if (am != null && am.trim().equals("mixed")) {
				appMode = 2;
			}
			KonyMain.setAppMode(appMode);
			String actionBar = StartupInitializer.appProperties.getProperty("EnableActionBar");
			if (actionBar != null && actionBar.equalsIgnoreCase("true")) {
				// The action bar is enabled only when both the device API level and the target API
				// level are at least 11.
				KonyActionBar.setEnableActionBar(KonyMain.apiLevel >= 11 && KonyMain.targetApiLevel >= 11);
			}	
			String netCon = StartupInitializer.appProperties.getProperty("NetworkTrustConfig");
			// Any value of NetworkTrustConfig, even an empty one, triggers the SSL configuration
			// and the key pinning setup.
			if (netCon != null) {
				KonySSLSocketFactoryURLConnection.configure();
				PublicKeyPinner.enableFromConfig();
			}
			String bindings = StartupInitializer.appProperties.getProperty("EnableJSBindings");
			if (bindings != null && bindings.trim().equals("true")) {
				KonyMain.jsBindingsEnabled = true;
			}
			String idConfig = StartupInitializer.appProperties.getProperty("EnableIdForAutomation");
			if ( idConfig != null && idConfig.trim().equals("true")) {
				KonyMain.idForAutomation = true;
			} 
			String vkConfig = StartupInitializer.appProperties.getProperty("EnableVulkan");
			// Comparing from the literal side makes a missing EnableVulkan property read as false
			// without a null check.
			if("true".equalsIgnoreCase(vkConfig)) {
				KonyMain.vulkanEnabled = true;
			}	
			String pushNotificationTypeTemp = StartupInitializer.appProperties.getProperty("PushNotificationType");
			// An absent or empty PushNotificationType leaves the existing value; otherwise the
			// value must parse as a decimal integer.
			if ( pushNotificationTypeTemp != null && !pushNotificationTypeTemp.equals("") ) {
				KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationTypeTemp);
			}
			if (KonyMain.debugMode) {
				String auto = StartupInitializer.appProperties.getProperty("AutomationEnabled");
				if (auto != null && auto.trim().equals("true")) {
					KonyApplication.automationEnabled = true;
					// Automation also forces skipDebugDialog, so the VM thread's start message is
					// not delayed.
					KonyMain.skipDebugDialog = true;
					KonyApplication.enableAutomation();
				}
				String jasmine_CodeCoverage = StartupInitializer.appProperties.getProperty("JasmineAutomationCodeCoverage");
				if (jasmine_CodeCoverage != null && jasmine_CodeCoverage.trim().equals("true")) {
					KonyApplication.jasmineCodeCoverage = true;
				}
				String box2FlexConversion = StartupInitializer.appProperties.getProperty("EnableBox2FlexConversion");//false by default
				if (box2FlexConversion != null && box2FlexConversion.trim().equals("true")) { 
					KonyMain.box2FlexConversion = true;
				} 
			}

			// The property can only turn isLibrary on; when the flag is already true, it is not
			// consulted.
			if (!isLibrary) {
				String isLibraryPropValue = StartupInitializer.appProperties.getProperty("isLibrary");
				if (isLibraryPropValue != null && isLibraryPropValue.trim().equals("true")) {
					isLibrary = KonyStartupInitializer.isLibrary = true;
				}
			}

			// The finally block also closes the stream quietly, which covers the path where an
			// IOException skips this line.
			ppstream.close();
		} catch (IOException e) {
			KonyApplication.getLogger().log( 0, logTag, e.getMessage()+e);
		}finally {
			CommonUtil.closeQuietly((Closeable) ppstream);
		}
	}

	/**
	 * Shows the real message only in debug mode; outside it users see a generic text.
	 */
	public void showError(int errorCode, String errorMessage, Throwable t) {
		showErrorDialog(errorCode, errorMessage, t, false);
	}

	public void showErrorDialog(final int errorCode, String errorMessage, final Throwable t, boolean bForceShowErrorMessage) {
		Context cxt = KonyMain.getActContext();
		// Without an activity there is nowhere to show a dialog, so the error is only logged, and
		// the message is hidden outside debug mode.
		if(cxt == null) {
			if (KonyMain.debugMode) {
				KonyApplication.getLogger().log(0, logTag,"Error code="+errorCode+"Error message = "+errorMessage);
			}
			else {
				KonyApplication.getLogger().log(0, logTag,"Error code=" + errorCode + "Error message = Unexpected error");
			}
			return;
		}

		// Instantiate the dialog box
		KonyAlertDialog alert = new KonyAlertDialog(cxt);
		alert.setTitle("Error code " + errorCode);
		// The real message appears when forced or in debug mode; otherwise the dialog says
		// "Unexpected error".
		if (bForceShowErrorMessage) {
			alert.setMessage(errorMessage);
		} else {
			if (KonyMain.debugMode) {
				alert.setMessage(errorMessage);
			}
			else {
				alert.setMessage("Unexpected error");
			}
		}
		alert.setType(1);

		alert.setResultListener(new KonyAlertDialog.DialogResultListener() {

			@Override
			public void onResult(boolean isButton1Selected) {
				// Button 1 forwards the throwable to the handler the VM thread captured in its
				// constructor. That capture came before startJsVm installed the dialog-posting
				// handler, so forwarding does not reopen this dialog.
				if (isButton1Selected) {
					msthdl.defaultHandler.uncaughtException(msthdl,t);
				}
				return;
			}
		});
		alert.showAlert();
	}

	int computeRunMode() {
		if (KonyMain.debugMode)
			return 1;
		else return 2;
	}

	public static boolean isSecurityPatched() {
		return securityPatched;
	}

	/**
	 * Returns the value computed during init; before init it is 1.
	 */
	public  int getRunMode() {
		return runMode;
	}

	public void preloadResources() {
	}

	public void runDebugCheck() {
	}

	public void runRootCheck() {
	}

	public void loadStartupData() {
	}
	public void onFridaDetected() {
	}

	/**
	 * Stores both callbacks on KonyApplication, then calls onFridaDetected, which does nothing in
	 * this class.
	 */
	public void setFridaCallbacks(Object onFridaDetectedFn, Object onFridaUndetectedFn) {
		KonyApplication.setFridaCallbacks(onFridaDetectedFn, onFridaUndetectedFn);
		onFridaDetected();
	}

	/**
	 * This API is responsible for passing library specific parameters from packaging layer to APP
	 * 
	 * @param libraryArgs
	 *            argument of type Hashtable<String,Object> that contains library specific parameters passed from packaging layer
	 */
	public static void invokeHeadlessCallback(Hashtable<String, Object> libraryArgs) {
		KonyApplication.getLogger().log( 0, logTag,
				"invokeLibraryHeadlessModeCallback() is called ");
		// Without a registered callback the call is only logged and the arguments are dropped.
		if (StandardLib.libraryHeadlessModeCallback == null) {
			KonyApplication.getLogger().log( 2, logTag,"kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
			return;
		} else {
			// The arguments are converted and the callback captured now, so a later change to the
			// registered callback does not affect this call. It runs on the main handler, and any
			// Exception from it is logged, not thrown.
			final LuaTable libraryArgsTable = CommonUtil.convertMapToLuaTable(libraryArgs);
			final Function callback = StandardLib.libraryHeadlessModeCallback;
			Handler handler = KonyMain.getMainHandler();
			handler.post(new Runnable() {
				public void run() {
					try {
						KonyApplication.getLogger().log( 0, logTag,"Calling registered headless mode library callback ");
						callback.execute(new Object[] { libraryArgsTable });
					} catch (Exception e) {
						KonyApplication.getLogger().log( 2, logTag, e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * This class starts a looper, handles messages, and invokes execution in the JavaScript VM.
	 */
	static class MessageLoopThread extends Thread { 
		/**
		 * Assigned inside run on this thread; volatile makes the assignment visible to other
		 * threads that read the public field.
		 */
		public volatile Handler messageHandler;
		Thread.UncaughtExceptionHandler defaultHandler = null;
		public MessageLoopThread() {
			// Captured before any handler is set on this thread, so it is the thread group's
			// handler and not the one startJsVm installs afterwards.
			defaultHandler = MessageLoopThread.this.getUncaughtExceptionHandler();
		}		
		public void run() {
			// The looper must be prepared before the Handler is built on it and before loop starts
			// processing.
			Looper.prepare();
			messageHandler = new Handler(Looper.myLooper()) {
				public void handleMessage(final Message msg) {
					KonyMain mContext = KonyMain.getActContext();
					if (mContext != null) {
						// The progress indicator is shown unless the data bundle is null or
						// hideProgress is true; a hideProgress of false still shows it.
						boolean bShowProgressIndicator = true;
						Bundle bundle = msg.getData();
						if (bundle == null) {
							bShowProgressIndicator = false;
						}
						else if (bundle.containsKey("hideProgress")) {
							bShowProgressIndicator = !(boolean) bundle.get("hideProgress");
						}
						if (bShowProgressIndicator) {
							mContext.showProgressIndicator();
						}
					}
					// Guarded by firstRunDone, so the app is run only for the first what==0
					// message.
					if (msg.what == 0 && !firstRunDone) {
						firstRunDone = true;
						// I18n files are loaded on the first launch or while a child app is
						// running; both flags are cleared afterwards, so later launches skip this
						// step.
						if (appState.isAppFirstRun() || appState.isChildAppRunning()) {
							KonyApplication.getLogger().log( 0, logTag,"First run.... loading packaged I18N resources");
							try{
								Context ctx = KonyApplication.getAppContext();
								String[] files = ctx.getAssets().list("");
								KonyI18n i18nManager = KonyI18n.createKonyI18n(ctx);
								for (String file: files) {
									// Each root asset ending in .prop becomes a bundle named by
									// the part before .prop, so en_US.prop loads as en_US. An
									// IOException stops the loop and leaves the remaining files
									// unloaded, but the flags are still cleared.
									if (file.endsWith(".prop")) {
										KonyApplication.getLogger().log( 0, logTag,"loading i18n prop :"+file);
										InputStream stream = ctx.getAssets().open(file);
										i18nManager.setResourceBundleFromFile(stream, file.substring(0,file.indexOf(".prop")));
										CommonUtil.closeQuietly((Closeable) stream);
									}
								}
							}
							catch(IOException e){
								KonyApplication.getLogger().log( 0, logTag,""+e.getMessage());
							}
							appState.setAppFirstRunState(false);
							appState.setChildAppRunningState(false);
						}

						// The app runs unless an existing activity reports that it shows a
						// preview; with no activity it always runs.
						if (KonyMain.getActContext() != null) {
							if (!KonyMain.getActContext().showPreview()) {
								((KonyJavaScriptVM) vm).runApp();
							}
						} else {
							((KonyJavaScriptVM) vm).runApp();
						}
						if (KonyMain.notifyVmReady) {
							StartupInitializer.hdl.sendEmptyMessage(99990);
						}
					} else if (msg.what == 6) {
						// what 6 removes queued what-1 messages that carry the same object; the
						// drop logic below sends it.
						messageHandler.removeMessages(1, msg.obj);
					} else if (msg.what == Constants.EXECUTEUI) {
						LuaWidget.runCommandOnMainThread((Library) msg.obj);
					} else if (msg.what == 1 || msg.what == 7) {
						Boolean drop = false;
						if (mContext != null) {
							Bundle bundle = msg.getData();
							if (bundle != null) {
								if (msg.obj instanceof Function) {
									Function f = (Function)msg.obj;
									if (f != null) {
										KonyApplication.getLogger().log( 0, logTag,"Executing js function : "+f.jscallbackName);
									}
								}
								// The keyboard is hidden unless the bundle contains keepVKBOpen.
								if (!bundle.containsKey("keepVKBOpen")) {
									mContext.hideKeyboard();
								}
								if (bundle.containsKey("DropMultipleTaps") && msg.what == 1) {
									drop = true;
								}
							}
							// beginEventHandling is skipped only for a what-7 message whose
							// non-null bundle contains hideProgress; each what-1 message begins it
							// when an activity exists.
							if (!(msg.what == 7 && bundle != null) || !(bundle.containsKey("hideProgress"))) {
								mContext.beginEventHandling();
							}
						}

						((KonyJavaScriptVM) vm).dispatch(msg);
						// With DropMultipleTaps on a what-1 message, a what-6 message goes to the
						// front of the queue after dispatch. Duplicates of the same object queued
						// in the meantime, such as repeated taps, are then removed before they
						// run.
						if (drop) {
							Message dropMessage = Message.obtain();
							dropMessage.what = 6;
							dropMessage.obj = msg.obj;
							messageHandler.sendMessageAtFrontOfQueue(dropMessage);
						}
					}

					// endEventHandling runs for every message while an activity exists, including
					// messages that skipped beginEventHandling.
					if (mContext != null) {
						mContext.endEventHandling();
					}
				}
			};

			// The handler is published before the start message is sent, so other threads can post
			// to the VM.
			KonyMain.getVMThreadHandler().setHandler(messageHandler);
			// In debug mode with the debug dialog enabled and no activity yet, the start message
			// waits 1000 ms; otherwise it is sent at once.
			if (KonyMain.debugMode && !KonyMain.skipDebugDialog && KonyMain.getActivityContext() == null) {
				messageHandler.sendEmptyMessageDelayed(0,1000);
			}
			else {
				messageHandler.sendEmptyMessage(0);
			}
			Looper.loop();
		}
	}
}
