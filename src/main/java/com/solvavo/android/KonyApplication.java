package com.solvavo.android;

import android.app.Application;
import android.content.Context;

import com.solvavo.api.util.KonyLogger;
import com.solvavo.automation.vm.KonyAutomationVM;

import java.util.Properties;

/**
 * The Application: holds the application context, the framework logger, the application
 * properties and the device flags, and starts the program through StartupInitializer.
 */
public class KonyApplication extends Application {

	private static final String logTag = "KonyApplication";
	private static final String loggerName = "framework logger";

	private static KonyApplication instance;
	private static Context appContext;
	private static KonyLogger logger;
	private static String buildOption;
	private static Object fridaDetectedCallback;
	private static Object fridaUndetectedCallback;
	private static boolean deviceCompromised = false;

	// Set by the startup while the device checks of a protected build still run.
	public static boolean isRootDetectionPending = false;
	public static boolean isWearDevice = false;
	public static boolean isUniversalApp = false;
	public static boolean isTabletDevice = false;
	// Screen diagonal from which a universal app counts as a tablet when the properties name none.
	public static double tabDefaultDiagonalInches = 6.5;
	public static int pushNotificationType = 0;
	public static boolean automationEnabled = false;
	public static boolean jasmineCodeCoverage = false;
	public static String projectName = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		setApplicationContext(this);
		startProgram();
	}

	private static void startProgram() {
		StartupInitializer.getInstance().init();
	}

	public static KonyApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setApplicationContext(Context context) {
		Context c = context.getApplicationContext();
		appContext = c != null ? c : context;
	}

	// ---- logging

	/**
	 * The framework logger; created on first use with logging off unless the build is a debug
	 * build.
	 */
	public static synchronized KonyLogger getKonyLoggerInstance() {
		if (logger == null) {
			createLoggerInstance("debug".equals(buildOption) ? "debug" : "none");
		}
		return logger;
	}

	public static KonyLogger getLogger() {
		return getKonyLoggerInstance();
	}

	public static synchronized void createLoggerInstance(String logLevel) {
		logger = new KonyLogger(loggerName, logLevel != null ? logLevel : "none");
	}

	public void log(int level, String tag, String message) {
		getKonyLoggerInstance().log(level, tag, message);
	}

	// ---- properties and build

	public static void setProperties(Properties properties) {
		KonyMain.setProperties(properties);
	}

	public static void setAppProps(Properties properties) {
		setProperties(properties);
	}

	public static void setAppProperties(Properties properties) {
		setProperties(properties);
	}

	/**
	 * The BUILD property: "debug", "protected" or a release build. A debug build logs through the
	 * framework logger.
	 */
	public static void setBuildOption(String option) {
		buildOption = option;
		createLoggerInstance("debug".equals(option) ? "debug" : "none");
	}

	// ---- device checks

	public static boolean isDeviceCompromised() {
		return deviceCompromised;
	}

	public static boolean isRootedDevice() {
		return isDeviceCompromised();
	}

	/**
	 * The app's callbacks for a detected and an undetected hooking framework.
	 */
	public static void setFridaCallbacks(Object onDetected, Object onUndetected) {
		fridaDetectedCallback = onDetected;
		fridaUndetectedCallback = onUndetected;
	}

	// ---- automation

	private static KonyAutomationVM konyAutomationVM = null;

	public static void enableAutomation() {
		automationEnabled = true;
		KonyMain.automationEnabled = true;
		if (konyAutomationVM == null) {
			konyAutomationVM = new KonyAutomationVM();
		}
	}

	/** The automation VM of an automation run; null while automation is not enabled. */
	public static KonyAutomationVM getKonyAutomationVM() {
		return konyAutomationVM;
	}

	// User events recorded while automation records, in order, until the automation run takes them.
	public static final java.util.Vector<Object[]> automationRecordedEvents = new java.util.Vector<Object[]>();

	/**
	 * Records a user event on a widget (its type and action, the widget, and its row in a segment).
	 */
	public void recordAutomationEvent(java.util.HashMap<String, String> event, Object widget, com.solvavo.vm.LuaTable rowData) {
		automationRecordedEvents.add(new Object[] { event, widget, rowData });
	}
}
