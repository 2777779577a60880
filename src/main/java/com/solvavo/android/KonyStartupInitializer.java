/*
 * Boots the application runtime. init() gathers context and package facts and loads the
 * application properties, switching to a second properties file on universal-app devices at or
 * above a size threshold. It then sets static flags on KonyMain and KonyApplication and updates
 * the security provider. Start-up then either continues at once or waits for a background device
 * check that posts back to the main thread. The VM runs on MessageLoopThread: message 0 does
 * one-time setup and initialises the VM, messages 1 and 7 run script functions, and message 6
 * purges a callback's pending work. Errors reach the user as alerts through the Display methods,
 * and many steps rethrow failures unchecked through sneakyThrow.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.wellato.library.KonyLibrary;
import com.solvavo.api.StandardLib;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.net.KonyPublicKeyPinningManager;
import com.solvavo.api.net.KonySSLSocketFactoryURLConnection;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.Constants;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.api.util.Preferences;
import com.solvavo.api.util.SystemOutRedirect;
import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.Util;
import com.solvavo.vmintf.IKonyVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Implements Display so the VM can report errors through displayError. One instance is shared
 * through getInstance(), while nearly all start-up state lives in static fields.
 */
public class KonyStartupInitializer implements Display {
	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	/**
	 * Where the application source is stored. init() sets appSourceCodeLocation from
	 * startPreviewOrSetup(), which returns APP_SOURCE_LOC_ASSETS_ZIP_ENCODE.
	 */
	public static final int APP_SOURCE_LOC_ASSETS = 0;
	public static final int APP_SOURCE_LOC_ASSETS_ZIP = 1;
	public static final int APP_SOURCE_LOC_ASSETS_ZIP_ENCODE = 2;
	
	/**
	 * Header states for app-level widgets; the footer states below use the same numbering 0 to 3.
	 */
	public static final int APP_LEVEL_WIDGET_HEADER_STATE_DEFAULT = 0;
	public static final int APP_LEVEL_WIDGET_HEADER_STATE_ADD = 1;
	public static final int APP_LEVEL_WIDGET_HEADER_STATE_REMOVE = 2;
	public static final int APP_LEVEL_WIDGET_HEADER_STATE_REMOVE_AND_ADD = 3;
	
	public static final int APP_LEVEL_WIDGET_TYPE_HEADER = 1;
	public static final int APP_LEVEL_WIDGET_TYPE_FOOTER = 2;

	public static final int APP_LEVEL_WIDGET_FOOTER_STATE_DEFAULT = 0;
	public static final int APP_LEVEL_WIDGET_FOOTER_STATE_ADD = 1;
	public static final int APP_LEVEL_WIDGET_FOOTER_STATE_REMOVE = 2;
	public static final int APP_LEVEL_WIDGET_FOOTER_STATE_REMOVE_AND_ADD = 3;
	
	/**
	 * vm and vmThread are created once by initVm() and also handed to KonyMain; the loop thread's
	 * handler reads vm when it handles messages.
	 */
	private static IKonyVM vm;
	private static MessageLoopThread vmThread;
	private static KonyStartupInitializer instance;
	/**
	 * Created once by createMainHandler() on the looper of the calling thread; it receives
	 * LOADING_VM_SUCCESS and LOADING_VM_FAILED.
	 */
	private static Handler mainHandler;
	/**
	 * Filled by loadAppProperties(). init() and the root check thread read it afterwards, so
	 * loadAppProperties() must run before either of them.
	 */
	private static Properties appProps;

	/**
	 * Dedicated thread with its own Looper on which every VM message is handled, so script
	 * execution stays on a single thread.
	 */
	static class MessageLoopThread extends Thread {
        /**
         * Volatile because run() assigns it on the loop thread while other threads may read it to
         * post work. It is null until run() has started.
         */
        public volatile Handler mHandler;
        KonyForm currentForm = null;
        Thread.UncaughtExceptionHandler uncaughtHandler = null;

        public MessageLoopThread() {
            // Captured before initVm() installs UncaughtHandler, so under the Java Thread rules
            // this is the thread's ThreadGroup. displayError() hands throwables here after the
            // user confirms, which avoids going back through UncaughtHandler.
            uncaughtHandler = getUncaughtExceptionHandler();

        }

        @Override
        public void run() {
            // Looper.prepare() must come before the handler is created, because the handler binds
            // to this thread's looper.
            Looper.prepare();

            mHandler = new MessageHandler(Looper.myLooper());
            // Publishes the handler so other code can post VM work to this thread.
            KonyMain.getVMThreadHandler().setHandler(mHandler);

            // Queues message 0 before looping starts, so the first thing the loop handles is the
            // one-time setup and vm.init().
            mHandler.sendEmptyMessage(0);
            Looper.loop();

        }

        class MessageHandler extends Handler {

            MessageHandler(Looper l) {
                super(l);
            }

            /**
             * Dispatches on msg.what. 0 runs the one-time start-up, 6 drops queued message-1 work
             * for a callback, Constants.EXECUTEUI forwards a widget command, and 1 or 7 runs a
             * script function. While an activity exists, a progress indicator wraps each message.
             */
            @Override
            public void handleMessage(Message msg) {
            	
            	KonyMain act = KonyMain.getActContext();
            	if (act != null) {
	            	// Message.getData() creates an empty Bundle when none was set. So the
	            	// indicator is shown unless the data holds the boolean key checked below, in
	            	// which case true there suppresses it.
	            	Bundle data = msg.getData();
	            	boolean showProgress = false;
	            	if (data != null) {
	            		if (data.containsKey("")) {
	            			showProgress = !((Boolean) data.get("")).booleanValue();
	            		} else {
	            			showProgress = true;
	            		}
	            	}
	            	
	            	if (showProgress)
	            		act.showProgressIndicator();
            	}
            	
                // firstRunDone is static, so this branch runs at most once per process even if
                // message 0 arrives again.
                if (msg.what == 0 && !firstRunDone) {
                    firstRunDone = true;

                    // Resource bundles are reloaded from assets only on the app's first run or
                    // while a child app is running. Both flags are cleared afterwards, even when
                    // listing or opening an asset failed.
                    if (preferences.isAppFirstRun() || preferences.isChildAppRunning()) {
                    	KonyLogger ll = KonyApplication.getKonyLoggerInstance();
                        ll.log(0, logTag, "");
                        try {
                            Context context = KonyApplication.getAppContext();
                            // Lists the asset directory and feeds each asset whose name passes the
                            // endsWith test into KonyI18n, naming the bundle from the leading part
                            // of the file name.
                            String[] fileList = context.getAssets().list("");
                            KonyI18n i18n = KonyI18n.createKonyI18n(context);
                            InputStream is = null;
                            for (String asset : fileList) {
                                if (asset.endsWith("")) {
                                	ll.log(0, logTag, "" + asset);
                                	is = context.getAssets().open(asset);

                                	i18n.setResourceBundleFromFile(is, asset.substring(0, asset.indexOf("")));
                                	// Each stream is closed right after its bundle is read. An
                                	// IOException leaves the whole loop, because it is caught
                                	// outside it, and is only logged.
                                	CommonUtil.safeCloseStream(is);
                                }
                            }
                        } catch (IOException e) {
                        	ll.log(0, logTag, "" + e.getMessage());
                        }

                        preferences.setAppFirstRunState(false);
                        preferences.setChildAppRunningState(false);
                    }
                    
                    // vm.init() is skipped only when an activity exists and reports showPreview();
                    // with no activity the VM is still initialised.
                    if(KonyMain.getActContext() == null || !KonyMain.getActContext().showPreview()) {
                    	vm.init();
                    } 
                    
                    // With an interruptible splash video, the main handler is told the VM loaded,
                    // which sets KonyMain.app_state to 1.
                    if(KonyMain.bIsSplashVideoInterruptible){
                    	mainHandler.sendEmptyMessage(LOADING_VM_SUCCESS);
                    }
                }
                else if(msg.what == 6){
                	// Message 6 carries the callback whose error was handled. Removing every
                	// queued message 1 with the same obj cancels its remaining work.
                	mHandler.removeMessages(1, msg.obj);
                }
                else if (msg.what == Constants.EXECUTEUI) {
                	// Widget commands arrive as Library objects and are passed to LuaWidget to run
                	// on the main thread, where Android requires UI changes to happen.
                	LuaWidget.runCommandOnMainThread((Library) msg.obj);
                }
                else if (msg.what == 1 || msg.what == 7) {

                	// Set only for message 1 whose data holds the key checked below; it triggers
                	// the purge after the function has run.
                	boolean handleAsyncError = false;

                	if (act != null) {
                		Bundle data = msg.getData();
                		if (data != null) {
                			if(msg.obj instanceof Function ){
                				Function cb = (Function)msg.obj;
                				if(cb !=null)
                				{
                					KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + cb.jscallbackName);
                				}
                			}
                			
                    		// The soft keyboard is closed unless the message data holds the key
                    		// checked here.
                    		if (!data.containsKey("")) {
                    			act.closeVKeyBoard();
                    		}
                    		if (data.containsKey("")) {
                    			if (msg.what == 1) {
                    				handleAsyncError = true;
                    			}
                    		}
                    	}

                    	// Menu items are closed for every message 1, and for message 7 unless its
                    	// data holds the key checked here.
                    	if (msg.what != 7 || data == null || !data.containsKey("")) {
                    		act.closeMenuItems();
                    	}
                    }
                	
                    // Runs the script function described by the message. A throwable from it
                    // escapes Looper.loop on this thread and so reaches UncaughtHandler.
                    vm.executeFunction(msg);
                    
                    if (handleAsyncError) {
                    	// sendMessageAtFrontOfQueue puts the purge ahead of any pending message 1
                    	// for the same callback, so none of them runs first. The purge is queued
                    	// only after executeFunction returns.
                    	Message resubMsg = Message.obtain();
                    	resubMsg.what = 6;
                    	resubMsg.obj = msg.obj;
                    	mHandler.sendMessageAtFrontOfQueue(resubMsg);
                    }
                }
                
                // Hides the indicator for every message kind, whether or not this message showed
                // it.
                if (act != null) {
                	act.hideProgressIndicator();
                }
            }
        }

    }

    /**
     * Installed on vmThread. It converts the throwable to a LuaError and shows it through
     * displayError on the main thread, because the failing thread cannot show UI.
     */
    class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, final Throwable e) {
            final LuaError ex = Util.getLuaError(e);

            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The original throwable is passed along so that, on confirmation,
                    // displayError() can forward it to the thread's captured handler.
                    displayError(ex.getErrorCode(), ex.getErrorMessage(), e);
                }
            });
        }
    }
    
    /**
     * Both are set by init() once its first named static method returns; appinitTime holds
     * System.currentTimeMillis() at that point.
     */
    public static boolean appOnCreateTriggered = false;
    public static Long appinitTime = 0L;
	
    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static KonyStartupInitializer getInstance(){
		if(instance == null){
			instance = new KonyStartupInitializer();
			int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
			int y = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
		}
		return instance;
	}

    /**
     * Created in init() before the VM thread can start. Message 0 on the loop thread reads the
     * first-run and child-app flags from it.
     */
    public static Preferences preferences;
    private static boolean firstRunDone = false;
    /**
     * Set by a successful synchronous provider install in init(), or later by the async listener.
     * It is read through isSecurityProviderUpdatedOnBootup().
     */
    private static boolean securityProviderUpdated = false;

    /**
     * Status codes for KonyLibrary.libraryInitializationStatus; application_main_start() reports
     * LIBRARY_INIT_FAILED for a library build on a rooted device.
     */
    public static int LIBRARY_INIT_FAILED = -1;
    public static int LIBRARY_INIT_NONE = 0;
    public static int LIBRARY_INIT_SUCCESS = 1;
    public static int LIBRARY_INIT_INPROGRESS = 2;
    /**
     * Turned on by loadAppProperties() when the matching property is present. When true, init()
     * skips creating the logger and a rooted device is reported as a library init failure.
     */
    public static boolean isLibrary =false;

	/**
	 * Hands a response map to the script callback stored in
	 * StandardLib.libraryHeadlessModeCallback. With no callback set, it logs at level 2 and
	 * returns without posting anything.
	 */
	public static void invokeLibraryHeadlessModeCallback(
			Hashtable<String, Object> responseTable) {
		KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b3f), (char) (XorKeyProviderD.key() ^ 0xb718d4f0), (char) (XorKeyProviderB.key() ^ 0xa086883b)));
		if (StandardLib.libraryHeadlessModeCallback == null) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d415), (char) (XorKeyProviderC.key() ^ 0x3fb232a6), (char) (XorKeyProviderB.key() ^ 0xa086883b)));
			return;
		}

		int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		// The map is converted on the calling thread and the callback is captured now, so a later
		// change to the static field does not affect this post.
		final LuaTable lt = CommonUtil.convertMapToLuaTable(responseTable);
		final Function callback = StandardLib.libraryHeadlessModeCallback;
		Handler luaHandler = KonyMain.getLuaHandler();

		// Runs on the Lua handler's thread; an exception from the callback is logged there and not
		// rethrown.
		luaHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					KonyApplication.getKonyLoggerInstance().log(0, logTag, "");

					callback.execute(new Object[]{lt});
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2, logTag, e.getMessage());
				}
			}
		});

		
	}

	/**
	 * Can read false early in boot and turn true later, when the async installer finishes after
	 * this call.
	 */
	public static boolean isSecurityProviderUpdatedOnBootup() {
		int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		return securityProviderUpdated;
	}

	/**
	 * Defaults to 1. loadAppProperties() changes it only when the app-type property matches one of
	 * three values; otherwise the previous value stays.
	 */
	private static int applicationMode = 1;
	/**
	 * Returns APP_SOURCE_LOC_ASSETS_ZIP until init() stores the result of startPreviewOrSetup().
	 */
	public int getAppSourceCodeLocation() {
		int location = appSourceCodeLocation;
		int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
		return location;
	}

	private static int appSourceCodeLocation = APP_SOURCE_LOC_ASSETS_ZIP;

	/**
	 * Message codes for mainHandler. Success sets KonyMain.app_state to 1; failure shows error 611
	 * and ends the process three seconds later.
	 */
	public static final int LOADING_VM_SUCCESS = 99990;
    public static final int LOADING_VM_FAILED = 99991;
    
    /**
     * Built once at class load and used as the tag on every log call in this class.
     */
    private static String logTag = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868891), (char) (XorKeyProviderA.key() ^ 0xaad33b84), (char) (XorKeyProviderA.key() ^ 0xaad33b2b));

	/**
	 * Runs the device checks off the main thread, then posts back to the main looper to continue
	 * start-up or show the root notification. init() sets isRootDetectionPending before calling
	 * this.
	 */
	private void startRootCheckThread() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Loads two native libraries first when the property checked here matches;
					// appProps must already have been loaded by loadAppProperties().
					if (appProps.getProperty("").equals("")) {
						System.loadLibrary("");
						System.loadLibrary("");
					}
					// Runs only while KonyApplication.isRootedDevice() is false. The target's own
					// exception is unwrapped from InvocationTargetException so that it reaches the
					// outer catch directly.
					if (!KonyApplication.isRootedDevice()) {
						// Class and method are looked up by name at run time
			    		String classNameTemp = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa086880f), (char) (XorKeyProviderB.key() ^ 0xa086885c), (char) (XorKeyProviderB.key() ^ 0xa086883d));
						@SuppressWarnings("rawtypes")
						Class temClass = Class.forName(classNameTemp);
						classNameTemp = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d409), (char) (XorKeyProviderB.key() ^ 0xa086883e));
						@SuppressWarnings("unchecked")
						Method  temMethod = temClass.getMethod(classNameTemp);
						KonyStartupInitializer tempObj = KonyStartupInitializer.this;
						try {
							temMethod.invoke(tempObj);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
					
					// isRootedDevice() is called again rather than reusing the first result, so
					// this second invocation is skipped once the device is reported as rooted.
					if (!KonyApplication.isRootedDevice()) {
			    		String classNameTemp = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b2a), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
						@SuppressWarnings("rawtypes")
						Class temClass = Class.forName(classNameTemp);
						classNameTemp = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23233), (char) (XorKeyProviderB.key() ^ 0xa086883f));
						@SuppressWarnings("unchecked")
						Method  temMethod = temClass.getMethod(classNameTemp);
						KonyStartupInitializer tempObj = KonyStartupInitializer.this;
						try {
							temMethod.invoke(tempObj);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
					
					// Start-up continues on the main looper, because application_main_start()
					// binds mainHandler to the current thread's looper and the activity wrappers
					// are UI work.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						
						@Override
						public void run() {
							if (!KonyApplication.isRootedDevice()) {
								KonyApplication.isRootDetectionPending = false;
								// Clears the pending flag before starting. If the activity has
								// bCreateCalled set, its create, start and resume wrappers are
								// then run in that order.
								application_main_start();
								
	                            if (KonyMain.getActContext() != null)
	                            {
	                                KonyMain konyMainObj = KonyMain.getActContext();
	                                if (konyMainObj.bCreateCalled)
	                                {
	                                    konyMainObj.onCreateWrapper();
	                                    konyMainObj.onStartWrapper();
	                                    konyMainObj.onResumeWrapper();
	                                }
	                            }
	                            
	                        }
							
							// A rooted result shows the activity's root notification instead of
							// starting the VM; isRootDetectionPending is not cleared on this path.
							if (KonyApplication.isRootedDevice()) {
								if (KonyMain.getActContext() != null) {
									KonyMain.getActContext().displayRootNotification(KonyMain.getActContext());
								}
				            }
						}
					});
				} catch (Throwable t) {
					// Rethrows on this background thread without wrapping, so the failure goes to
					// the thread's uncaught handler rather than to the caller of
					// startRootCheckThread().
					throw sneakyThrow(t);
				}
			}
		});
		int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		thread.start();
	}

	/**
	 * The cast to T erases to Throwable, so any Throwable, checked or not, is thrown without being
	 * declared. The RuntimeException return type lets callers write throw sneakyThrow(t), and the
	 * method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T) t;
	}
	
	/**
	 * Runs DYID0() on a new thread; its failures surface on that thread, not in the caller.
	 */
	private void startDYID0Thread() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DYID0();
			}
		});
		int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
		thread.start();
	}

	/**
	 * Invokes a named public no-argument method of this instance on a new thread.
	 * loadAppProperties() starts it together with startDYID0Thread().
	 */
	private void startReflectiveCheckThread() {
		int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Class and method are looked up by name at run time
					String consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688a5), (char) (XorKeyProviderC.key() ^ 0x3fb23297), (char) (XorKeyProviderC.key() ^ 0x3fb232b5));
					@SuppressWarnings("rawtypes")
					Class temp = Class.forName(consStr);
					consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33bf6), (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
					@SuppressWarnings("unchecked")
					Method method = temp.getMethod(consStr);
					KonyStartupInitializer tempObj = KonyStartupInitializer.this;
					try {
						method.invoke(tempObj);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				} catch (Throwable t) {
					throw sneakyThrow(t);
				}
			}
		}).start();
		x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
	}
	
	public static int getConstantOne() {
		return 1;
	}
	

	public static int getConstantZero() {
		return 0;
	}
	
		
	public static int getConstant83() {
		return 0x53;
	}
	
	public static int getConstantTwo() {
		return 2;
	}
	
	/**
	 * Calls a named static no-argument method that returns a Context and takes its application
	 * context. It passes that context to a static one-argument method of a second named class; any
	 * failure is rethrown unchecked.
	 */
	public void DYID0() {
		int x = getConstant83() *(getConstantOne() + getConstant83()) % getConstantTwo();
		int y = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		try{
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868818), (char) (XorKeyProviderC.key() ^ 0x3fb232b6));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);			
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb2320a), (char) (XorKeyProviderC.key() ^ 0x3fb23214), (char) (XorKeyProviderC.key() ^ 0x3fb232b5));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
    		Object tempObj = null;
			try {
				tempObj = method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			// If the resolved method returns something other than a Context, the cast throws
			// ClassCastException, which is rethrown like any other failure.
			Context cObj = (Context) tempObj;
			cObj = cObj.getApplicationContext();
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23220), (char) (XorKeyProviderB.key() ^ 0xa0868827), (char) (XorKeyProviderC.key() ^ 0x3fb232b0));
			temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa086886b), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
			// The parameter type is itself resolved by name, so getMethod matches only a method
			// declared with exactly that parameter class.
			method = temp.getMethod(consStr, Class.forName(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d40e), (char) (XorKeyProviderA.key() ^ 0xaad33b64), (char) (XorKeyProviderD.key() ^ 0xb718d4aa))));
	    	Method tempMethodLocal = method;
			Object[] invokeArg = new Object[1];
			invokeArg[0] = cObj;
			try {
				// Invoked with a null receiver, so the target method must be static.
				tempMethodLocal.invoke(null, invokeArg);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Same lookup-and-invoke sequence as DYID0() with different names. It runs on the calling
	 * thread and is reached through DYIDWrapper().
	 */
	public void DYID1()
	{
		int x = (getConstant83()+getConstantOne()) * getConstant83() % getConstantTwo();
		  int y;
		  if (x != getConstantZero()) 
			y = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
		  try {		
			  // Class and method are looked up by name at run time
			  String consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23214), (char) (XorKeyProviderA.key() ^ 0xaad33b9d), (char) (XorKeyProviderB.key() ^ 0xa086883e));
			  @SuppressWarnings("rawtypes")
			  Class temp = Class.forName(consStr);			
			  consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232af), (char) (XorKeyProviderB.key() ^ 0xa08688ac), (char) (XorKeyProviderC.key() ^ 0x3fb232b0));			
			  @SuppressWarnings("unchecked")
			  Method method = temp.getMethod(consStr);
			  Object tempObj  = null;
			  try {
				  tempObj = method.invoke(null);
			  } 
			  catch (InvocationTargetException e) {
				  throw e.getCause();
			  }
			  Context cObj = (Context) tempObj;
			  x = (getConstant83()+getConstantOne()) * getConstant83() % getConstantTwo();
			  y = getConstantZero();
			  cObj = cObj.getApplicationContext();
			  consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232b4), (char) (XorKeyProviderB.key() ^ 0xa08688d9), (char) (XorKeyProviderC.key() ^ 0x3fb232b3));	
			  temp = Class.forName(consStr);
			  consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb2321d), (char) (XorKeyProviderD.key() ^ 0xb718d4c6), (char) (XorKeyProviderA.key() ^ 0xaad33b28));
			  method = temp.getMethod(consStr, Class.forName(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d43e), (char) (XorKeyProviderB.key() ^ 0xa086883c))));
			  try {
				  Method tempMethodLocal = method;
				  Object[] invokeArg = new Object[1];
				  invokeArg[0] = cObj;
				  tempMethodLocal.invoke(null, invokeArg);
			  } catch (InvocationTargetException e) {
				  throw e.getCause();
			  }
			  y = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
		  }catch (Throwable t) {
			  throw sneakyThrow(t);
		  }
	}
	
	/**
	 * Passes the two given objects to KonyApplication, then runs DYID1(); anything thrown by
	 * either step is rethrown unchecked.
	 */
	public void DYIDWrapper(Object invokingObj, Object callingObj)
	{
		try {
			KonyApplication.setFridaCallbacks(invokingObj, callingObj);
			int remainder = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
			if(remainder != getConstantZero()){
				remainder = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
				if(remainder != getConstantZero()){
					remainder = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
					getConstantZero();
				}
			}
			DYID1();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Creates mainHandler and then starts the VM, except on a rooted device. There, a library
	 * build reports a failure to KonyLibrary, and a normal app starts nothing here.
	 */
	protected void application_main_start() {
		try {
			createMainHandler();
			int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();

			if (KonyApplication.isRootedDevice()) {
				if (isLibrary) {
					// The exception message is built at run time and sent with LIBRARY_INIT_FAILED
					// to the library status callback.
					Exception rException = new Exception(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688c2), (char) (XorKeyProviderD.key() ^ 0xb718d4fc), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
					KonyLibrary.libraryInitializationStatus(LIBRARY_INIT_FAILED,
							rException);
				}
			} else {
				initVm();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Entry used for VM errors. It passes fromStartup as false, so the alert shows the fixed
	 * generic text rather than errorMsg.
	 */
	@Override
	public void displayError(int errorCode, String errorMsg, Throwable th) {
		int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
        displayError(errorCode, errorMsg, th,false);
    }


	/**
	 * Without an activity, the error code is only logged. Otherwise an alert titled with the code
	 * is shown, and errorMsg becomes its text only for start-up errors.
	 */
	@Override
	public void displayError(int errorCode, String errorMsg, final Throwable th,boolean fromStartup) {
        KonyMain konyBase = KonyMain.getActContext();
        if (konyBase == null) {
            KonyLogger ll = KonyApplication.getKonyLoggerInstance();
            ll.log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33be0), (char) (XorKeyProviderD.key() ^ 0xb718d4af)) + errorCode + StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4cd), (char) (XorKeyProviderD.key() ^ 0xb718d43a), (char) (XorKeyProviderA.key() ^ 0xaad33b28)));
            return;
        }

		KonyAlert alertBuilder = new KonyAlert(konyBase);

		alertBuilder.setTitle(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23223), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)) + errorCode);

        if(fromStartup){
        	alertBuilder.setMessage(errorMsg);
        }else {
        	alertBuilder.setMessage(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868840), (char) (XorKeyProviderD.key() ^ 0xb718d41d), (char) (XorKeyProviderB.key() ^ 0xa0868838)));
		}
		alertBuilder.setAlertType(1);
		// On confirmation, the throwable goes to the handler vmThread captured at construction.
		// This relies on vmThread having been created by initVm().
		alertBuilder.setAlertHandler(new KonyAlert.AlertHandler() {
			@Override
			public void alerthandler(boolean ok) {
				if (ok) {
					KonyStartupInitializer.vmThread.uncaughtHandler.uncaughtException(KonyStartupInitializer.vmThread, th);
				}
			}
		});
		alertBuilder.show();
	}

	/**
	 * Null errors are ignored; otherwise the code and message are taken from the LuaError itself.
	 */
	@Override
	public void displayError(LuaError err) {
		if (err != null) {
			displayError(err.getErrorCode(), err.getErrorMessage(), err);
			int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
        }
    }

	/**
	 * Same Context-passing lookup as DYID0(), with its own class and method names, run on the
	 * caller's thread.
	 */
	public void hookDetectionInvoker() {
		try {
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d41e), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868882), (char) (XorKeyProviderC.key() ^ 0x3fb232df), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			Object tempObj = null;
			try {
				tempObj = method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Context cObj = (Context) tempObj;
			int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
			cObj = cObj.getApplicationContext();
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232e1), (char) (XorKeyProviderD.key() ^ 0xb718d488), (char) (XorKeyProviderB.key() ^ 0xa086883b));
			temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688d7), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
			method = temp.getMethod(consStr, Class.forName(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d428), (char) (XorKeyProviderC.key() ^ 0x3fb232b3))));
			Object[] invokeArg = new Object[1];
			invokeArg[0] = cObj;
			try {
				method.invoke(null, invokeArg);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Another instance of the Context-passing pattern: a static getter yields a Context whose
	 * application context is handed to a named static method.
	 */
	public void iED0() {
		try {
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b90), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688d4), (char) (XorKeyProviderA.key() ^ 0xaad33bb8), (char) (XorKeyProviderA.key() ^ 0xaad33b2f));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			Object tempObj = null;
			try {
				tempObj = method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Context cObj = (Context) tempObj;
			int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
			cObj = cObj.getApplicationContext();
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d407), (char) (XorKeyProviderA.key() ^ 0xaad33b21));
			temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688b6), (char) (XorKeyProviderA.key() ^ 0xaad33b2e));
			method = temp.getMethod(consStr, Class.forName(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33bc2), (char) (XorKeyProviderA.key() ^ 0xaad33b2e))));
			Object[] invokeArg = new Object[1];
			invokeArg[0] = cObj;
			try {
				method.invoke(null, invokeArg);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same pattern as iED0() with its own names; failures in any lookup or call are rethrown
	 * unchecked to the caller.
	 */
	public void iRD0() {
		try {
			int x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33bfc), (char) (XorKeyProviderC.key() ^ 0x3fb232e1), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b36), (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			Object tempObj = null;
			try {
				tempObj = method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Context cObj = (Context) tempObj;
			x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
			getConstantZero();
			cObj = cObj.getApplicationContext();
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688f0), (char) (XorKeyProviderB.key() ^ 0xa0868832));
			temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d438), (char) (XorKeyProviderB.key() ^ 0xa0868839));
			method = temp.getMethod(consStr, Class.forName(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232c5), (char) (XorKeyProviderC.key() ^ 0x3fb232b0))));
			Object[] invokeArg = new Object[1];
			invokeArg[0] = cObj;
			try {
				method.invoke(null, invokeArg);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * initVmClass() runs on every call. The VM, its display and the loop thread are created only
	 * while vmThread is null, so the VM thread is started once.
	 */
	void initVm() {
		
		initVmClass();
		if (vmThread == null) {
			// The VM is registered with KonyMain and given this object as its Display before the
			// thread starts, so errors raised during start-up have somewhere to go.
			vm  = new KonyJavaScriptVM();
			KonyMain.setVM(vm);
			vm.setDisplay(this);

			vmThread = new MessageLoopThread();

			// Must be set before start(). The constructor has already captured the default handler
			// that displayError() forwards to after the user confirms.
			vmThread.setUncaughtExceptionHandler(new UncaughtHandler());
			KonyMain.setVMThread(vmThread);
			vmThread.start();
		}


	}
	
	/**
	 * Invokes a named static no-argument method. A failure is rethrown unchecked and stops
	 * initVm() before the VM is created.
	 */
	private void initVmClass(){
		try {
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d474), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b75), (char) (XorKeyProviderC.key() ^ 0x3fb23238), (char) (XorKeyProviderC.key() ^ 0x3fb232b5));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			try {
				method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Invokes a named static no-argument method, then returns 2
	 * (APP_SOURCE_LOC_ASSETS_ZIP_ENCODE), which init() stores in appSourceCodeLocation. A failure
	 * throws instead of returning.
	 */
	int startPreviewOrSetup() {
		
		int x = (getConstant83()+getConstantOne()) * getConstant83() % getConstantTwo();
		int y = ((getConstant83()+getConstantOne()) * getConstant83()) % getConstantTwo();
		getConstantZero();
		
		try {
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688a3), (char) (XorKeyProviderD.key() ^ 0xb718d486), (char) (XorKeyProviderA.key() ^ 0xaad33b29));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d49a), (char) (XorKeyProviderD.key() ^ 0xb718d4ad));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			try {
				method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}

        return 2;
	}

	/**
	 * The named static method runs on every call, while the holder and mainHandler are created
	 * only once. The handler binds to Looper.myLooper(), so the calling thread must have a looper.
	 */
	void createMainHandler() {
		try{
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d402), (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b75), (char) (XorKeyProviderB.key() ^ 0xa0868839));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			try {
				method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (mainHandler != null) {
				return;
			}

			KonyMain.KonyMainHolder holder = new KonyMain.KonyMainHolder();
			int x = (getConstant83()+getConstantOne()) * getConstant83() % getConstantTwo();
			int y = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
			getConstantZero();
			// The holder is published through KonyMain.mainHolder before the handler exists.
			KonyMain.mainHolder = holder;
			mainHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == LOADING_VM_SUCCESS) {
						KonyMain.app_state = 1;
					} else if (msg.what == LOADING_VM_FAILED) {
						// Shows error 611 with fromStartup false, so the generic text is used,
						// then clears the splash image and its animation.
						KonyStartupInitializer.this.displayError(611, "", null);
						KonyMain.splashimg.setAnimation(null);
						KonyMain.splashimg.setImageDrawable(null);
						// After 3000 ms the activity, if there is one, is finished and
						// System.exit(0) ends the process.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								KonyMain konyMain = KonyMain.getActivityContext();
								if (konyMain != null) {
									konyMain.finish();
								}
								System.exit(0);
							}
						}, 3000L);
					} else {
						// Other message kinds fall through to the default Handler behaviour.
						super.handleMessage(msg);
					}
				}
			};
			KonyMain.setUiHandler(mainHandler);
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}
	
	
	}

	/**
	 * Reads the application properties into appProps and copies the settings it recognises into
	 * static flags on KonyMain, KonyApplication and this class. It also starts the two background
	 * check threads.
	 */
	void loadAppProperties() {
		try{
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4c2), (char) (XorKeyProviderB.key() ^ 0xa0868839));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);	
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688cf), (char) (XorKeyProviderB.key() ^ 0xa08688fc), (char) (XorKeyProviderB.key() ^ 0xa0868839));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			InputStream is = null;
			try {
				method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			// Both threads start before the properties are read, so they run concurrently with the
			// rest of start-up.
			startReflectiveCheckThread();
			startDYID0Thread();
			try {
				// App type 3 takes its properties from FunctionalPreview. If that yields null, or
				// for any other type, the bundled asset file is opened instead.
				if(KonyMain.getAppType() == 3) {
					is = FunctionalPreview.getApplicationProperties();
				}

				if (is == null) {
					AssetManager ambr = KonyApplication.getAppContext().getAssets();
					int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
					is = ambr.open(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688ae), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));
				}
				appProps = new Properties();
				int y = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
				getConstantZero();
				appProps.load(is);
				String isTablet = appProps.getProperty(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4ab), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));

				// The size threshold comes from a property converted to a Double, or
				// KonyApplication.tabDefaultDiagonalInches when absent. For example, with a
				// threshold of 7.0, a 10.1-inch device is marked as a tablet and reloads appProps
				// from a second asset file, while a 6.0-inch device keeps the first file.
				if (isTablet != null && isTablet.trim().equals(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b81), (char) (XorKeyProviderB.key() ^ 0xa0868832), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
					Object universalTabletProperyObj = CommonUtil.getConvertedParamValue(appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4e7), (char) (XorKeyProviderC.key() ^ 0x3fb232f7), (char) (XorKeyProviderB.key() ^ 0xa086883b))), 1);
					KonyApplication.isUniversalApp = true;
					double inchSize = CommonUtil.getDeviceDiagonalInches();
					double tabDiagonalSize = 0;

					if(universalTabletProperyObj == null){
							tabDiagonalSize = KonyApplication.tabDefaultDiagonalInches;
					}else{
							tabDiagonalSize = (Double)universalTabletProperyObj;
					}

					if (inchSize  >= tabDiagonalSize) {
						KonyApplication.isTabletDevice = true;
						// The first stream is closed before the second file is opened. The new
						// Properties object drops every value read from the first file.
						CommonUtil.safeCloseStream(is);
						is = KonyApplication.getAppContext().getAssets().open(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33baa), (char) (XorKeyProviderB.key() ^ 0xa08688a5), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
						appProps = new Properties();
						appProps.load(is);

					}
				}
				// Published only after any tablet reload, so KonyMain receives the final property
				// set.
				KonyMain.setAppProperties(appProps);

				String applicationType = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d46e), (char) (XorKeyProviderB.key() ^ 0xa086888d), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
				// The skip-debug property is consulted only for one application type, and it can
				// only set SKIP_DEBUG_DIALOG to true.
				if (applicationType != null && applicationType.equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232ff), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)))) {
					String skipDebugPropVal = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33bd5), (char) (XorKeyProviderA.key() ^ 0xaad33be4), (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
					if (skipDebugPropVal != null&& skipDebugPropVal.trim().equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d481), (char) (XorKeyProviderB.key() ^ 0xa086883a)))) {
						KonyMain.SKIP_DEBUG_DIALOG = true;
					}
				}

				String appType = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4b6), (char) (XorKeyProviderA.key() ^ 0xaad33ba4), (char) (XorKeyProviderB.key() ^ 0xa086883c)));
				// Maps three app-type values to modes 1, 3 and 2. Any other value, or a missing
				// property, leaves applicationMode as it was before it is passed to KonyMain.
				if (appType != null && appType.trim().equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d444), (char) (XorKeyProviderB.key() ^ 0xa086883f)))) {
					applicationMode = 1;
				} else if (appType != null && appType.trim().equals(StringDecoder.decodeWithThreeKeys("", (char) (0x3fb232f7 ^ XorKeyProviderC.key()), (char) (XorKeyProviderA.key() ^ 0xaad33b29), (char) (XorKeyProviderB.key() ^ 0xa086883d)))) {
	                applicationMode = 3;
	            } else if (appType != null && appType.trim().equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa086881e), (char) (0xa086883b ^ XorKeyProviderB.key())))) {
	            	applicationMode = 2;
	            }
				KonyMain.setApplicationMode(applicationMode);
				
				String isActionBarEnabled = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4d1), (char) (XorKeyProviderC.key() ^ 0x3fb23211), (char) (XorKeyProviderB.key() ^ 0xa086883a)));
				if (isActionBarEnabled != null && (isActionBarEnabled.equalsIgnoreCase(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23287), (char) (XorKeyProviderD.key() ^ 0xb718d4ab))))) {
					// Enables the action bar only when both the device SDK and the target SDK are
					// at least 11; otherwise it passes false explicitly.
					KonyActionBar.setEnableActionBar((KonyMain.mSDKVersion >= 11 && KonyMain.targetSDKVersion >= 11) ? true : false);
				}
				
				String sslVal = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868811), (char) (XorKeyProviderA.key() ^ 0xaad33bc3), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
				// Any value for this property, not a particular one, configures the SSL socket
				// factory and public key pinning.
				if (sslVal != null) {
					KonySSLSocketFactoryURLConnection.configure();
					KonyPublicKeyPinningManager.configure();
				}
				
				
				String jsBindings = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688f6), (char) (XorKeyProviderB.key() ^ 0xa08688e1), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)));
				if (jsBindings != null &&  jsBindings.trim().equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4da), (char) (XorKeyProviderA.key() ^ 0xaad33b21)))) {
					KonyMain.enableJSBindings = true;
				}
				
				String bLibProp = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d486), (char) (XorKeyProviderA.key() ^ 0xaad33bb2), (char) (XorKeyProviderB.key() ^ 0xa086883a)));
				if (bLibProp != null && bLibProp.trim().equals(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23203), (char) (XorKeyProviderA.key() ^ 0xaad33b16), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)))){
					KonyMain.enableViewID = true;
				}
				String vulkanProp = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b3d), (char) (XorKeyProviderA.key() ^ 0xaad33b2f), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
				// The constant is the receiver of equalsIgnoreCase, so a missing property (null)
				// simply yields false.
				if (StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23275), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)).equalsIgnoreCase(vulkanProp)) {
					KonyMain.isVulkanEnabled = true;
				}

				String propType = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb232b4), (char) (XorKeyProviderD.key() ^ 0xb718d4c8), (char) (0xb718d4ae ^ XorKeyProviderD.key())));
				// A value that passes this check must parse as an integer. Otherwise
				// Integer.parseInt throws NumberFormatException, which is not an IOException and
				// so leaves through the outer catch.
				if (propType != null && !propType.equals("")) {
					KonyApplication.pushNotificationType = Integer.parseInt(propType);
				}

				// isLibrary is only switched on here, so a value that is already true is kept.
				if (!isLibrary) {
	                String isLibraryProp = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b9d), (char) (XorKeyProviderB.key() ^ 0xa08688e9), (char) (0x3fb232b4 ^ XorKeyProviderC.key())));
	                if (isLibraryProp != null && isLibraryProp.trim().equals(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688cf), (char) (XorKeyProviderB.key() ^ 0xa086881d), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)))) {
	                    isLibrary = true;
	                }
	            }

				// The stream is closed here and again by safeCloseStream in finally. An
				// IOException is only logged, and start-up continues with whatever appProps holds.
				is.close();
			} catch (IOException e) {
	            KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage() + e);
			} finally {
				CommonUtil.safeCloseStream(is);
			}
		}catch (Throwable t) {
			// Anything else, including failures of the named method call, is rethrown unchecked to
			// init().
			throw sneakyThrow(t);
		}

	}

	/**
	 * Entry point of start-up. Its steps run in a fixed order because each reads state set
	 * earlier: the context and KonyMain first, then properties, logger, security provider, source
	 * location and preferences, and finally either the VM start or the root check.
	 */
	public void init(){
		
		try{
			// Class and method are looked up by name at run time
			String consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b01), (char) (XorKeyProviderC.key() ^ 0x3fb23269), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
			@SuppressWarnings("rawtypes")
			Class temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4a5), (char) (XorKeyProviderD.key() ^ 0xb718d45b), (char) (XorKeyProviderB.key() ^ 0xa086883b));
			@SuppressWarnings("unchecked")
			Method method = temp.getMethod(consStr);
			try {
				method.invoke(null);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			// Timing and the created flag are recorded only after the first named static method
			// returns.
			appinitTime =  System.currentTimeMillis();
			appOnCreateTriggered = true;
			Context cObj = KonyApplication.getAppContext();			
			consStr = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d495), (char) (XorKeyProviderD.key() ^ 0xb718d4aa));
			temp = Class.forName(consStr);
			consStr = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b4c), (char) (XorKeyProviderB.key() ^ 0xa086888f), (char) (XorKeyProviderD.key() ^ 0xb718d4aa));
			// A named no-argument method is invoked on the application context, and its result is
			// cast to PackageManager to set KonyApplication.isWearDevice through hasSystemFeature.
			method = temp.getMethod(consStr, new Class[] {});
			Object tempObj = null;
			try {
				tempObj = method.invoke(cObj, new Object[] {});
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			PackageManager pm = (PackageManager) tempObj;
			KonyApplication.isWearDevice = pm.hasSystemFeature(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa086883d), (char) (XorKeyProviderA.key() ^ 0xaad33bc5), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
			KonyMain.initContext(cObj);
			KonyMain.initialize();

			// Must follow KonyMain.initialize(); appProps is read right after, so every later step
			// depends on it having loaded.
			loadAppProperties();
			KonyApplication.setAppProps(appProps);
			int x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
			String loggerlevel = appProps.getProperty(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b50), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
			
			// A library build skips creating the logger here, and later log calls use whatever
			// logger KonyApplication already holds.
			if (!isLibrary)
				KonyApplication.createLoggerInstance(loggerlevel);

			String providerInstallMode = appProps.getProperty(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb2320c), (char) (XorKeyProviderD.key() ^ 0xb718d4ef), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
			// With no provider-install property, the security provider is left alone and
			// securityProviderUpdated stays false.
			if (providerInstallMode != null) {
				x = ((getConstant83() + getConstantOne()) * getConstant83()) % getConstantTwo();
				getConstantZero();
				if (providerInstallMode.equalsIgnoreCase(StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d40c), (char) (XorKeyProviderB.key() ^ 0xa08688f8), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
					// Update the security provider synchronously
					try {
						// installIfNeeded blocks until the provider is installed or fails. Every
						// failure, including a missing Play services class, is only logged, and
						// start-up goes on.
						ProviderInstaller.installIfNeeded(cObj);
						securityProviderUpdated = true;
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688cb), (char) (XorKeyProviderA.key() ^ 0xaad33be1), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
					} catch (GooglePlayServicesNotAvailableException e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b02), (char) (0xb718d4ad ^ XorKeyProviderD.key())) + e.getMessage());
					} catch (GooglePlayServicesRepairableException e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d47e), (char) (XorKeyProviderD.key() ^ 0xb718d41f), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)) + e.getConnectionStatusCode());
					} catch (NoClassDefFoundError e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868805), (char) (XorKeyProviderC.key() ^ 0x3fb232ae), (char) (XorKeyProviderB.key() ^ 0xa086883a)) + e.getMessage());
						x = getConstant83() * (getConstantOne() + getConstant83()) % getConstantTwo();
					} catch (Exception e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b78), (char) (XorKeyProviderB.key() ^ 0xa0868804), (char) (XorKeyProviderB.key() ^ 0xa086883e)) + e.getMessage());
					}
				} else {
					// Update the security provider in the background
					try {
						// installIfNeededAsync returns at once. securityProviderUpdated becomes
						// true later in onProviderInstalled, and a failure only logs its error
						// code.
						ProviderInstaller.installIfNeededAsync(cObj, new ProviderInstaller.ProviderInstallListener() {
							@Override
							public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
								KonyApplication.getKonyLoggerInstance().log(4, logTag, "" + errorCode);
							}

							@Override
							public void onProviderInstalled() {
								securityProviderUpdated = true;
								KonyApplication.getKonyLoggerInstance().log(4, logTag, "");
							}
						});
					} catch (NoClassDefFoundError e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa086881b), (char) (XorKeyProviderD.key() ^ 0xb718d4a3)) + e.getMessage());
					} catch (Exception e) {
						KonyApplication.getKonyLoggerInstance().log(4, logTag, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b5f), (char) (XorKeyProviderB.key() ^ 0xa0868838)) + e.getMessage());
					}
				}
			}

			KonyLogger ll = KonyApplication.getKonyLoggerInstance();
			ll.log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.key() ^ 0x3fb23288), (char) (XorKeyProviderC.key() ^ 0x3fb23246), (char) (XorKeyProviderB.key() ^ 0xa0868839)));
			KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.key() ^ 0xa08688fc), (char) (XorKeyProviderA.key() ^ 0xaad33b26), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)) + Build.VERSION.SDK_INT);
			KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.key() ^ 0xa0868809), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)) + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
			KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4b8), (char) (XorKeyProviderA.key() ^ 0xaad33b60), (char) (0xb718d4aa ^ XorKeyProviderD.key())) + Build.CPU_ABI);
            // Build.SUPPORTED_ABIS exists from API level 21, so older devices log only CPU_ABI.
            if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null) {
                for (String cpuabi : Build.SUPPORTED_ABIS) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.key() ^ 0xb718d4a3), (char) (XorKeyProviderC.key() ^ 0x3fb2320c), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)) + cpuabi);
                }
            }

			appSourceCodeLocation = startPreviewOrSetup();
			SystemOutRedirect.supress(cObj);
			// Must exist before application_main_start() can start the VM thread, whose first
			// message reads it.
			preferences = new Preferences(KonyApplication.getAppContext());
			// When the logger-level property equals the value checked here, start-up waits for the
			// background root check. Otherwise it continues at once on this thread.
			if (loggerlevel != null && loggerlevel.equals(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.key() ^ 0xaad33b42), (char) (XorKeyProviderA.key() ^ 0xaad33b28)))) {
				KonyApplication.isRootDetectionPending = true;
				startRootCheckThread();
			} else {
				KonyApplication.isRootDetectionPending = false;
				application_main_start();
			}

		}catch (Throwable t) {
			// A failure anywhere in start-up propagates unchecked to the caller of init().
			throw sneakyThrow(t);
		}


	}
}
