/*
 * Captures app crashes and keeps them for later reporting. register installs an instance as the
 * default uncaught-exception handler, remembers the old handler, and asks the JS VM to install a
 * native signal handler given the app's files directory. On a Java crash, uncaughtException builds
 * a CrashReport from the throwable and the stacks of all threads, logCrashReport adds memory,
 * battery, network, storage and CPU figures, and the report is serialized to a private file before
 * the previous handler runs. Later, getPendingCrashReport and getPendingNativeCrashReport rebuild
 * reports from saved files, and deleteCrashReport removes them; all state these calls share is
 * static.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Every field is static, so an instance carries no state and only routes uncaughtException to the
 * static helpers.
 */
public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {
	// Counters used only by opaque checks; they do not change the reporting logic.
	public static int decoyCounterA = 1;
	public static int decoyModulus;
	public static int decoyValue;
	public static int decoyTarget;

	private static final String logTag;

	/**
	 * Handler that was the default when register ran; uncaughtException forwards each crash to it
	 * after saving the report, and unregister puts it back.
	 */
	static Thread.UncaughtExceptionHandler previousHandler = null;

	/**
	 * Guards register so that a second call does not capture this reporter as its own previous
	 * handler.
	 */
	private static boolean registered = false;
	/**
	 * Any object; only its toString value, taken at crash time, goes into the report, and null
	 * leaves the report's sessionId null.
	 */
	private static Object sessionId = null;

	static {
		decoyValue = 17;
		decoyModulus = 2;
		try {
			Class.forName("");
		} catch (ClassNotFoundException | NoClassDefFoundError e) {}
		char c = (char) (XorKeyProviderD.key() ^ 0xb718d45b);
		int i = XorKeyProviderC.key() ^ 0x3fb232b5;
		if (decoyValue * (getConstantOne() + decoyValue) % decoyModulus != 0) {
			decoyValue = 86;
			decoyTarget = getConstantOneAlt();
		}
		logTag = StringDecoder.decode("", c, (char) i);
	}

	/**
	 * Written whole by ObjectOutputStream and read back by getPendingCrashReport, so changing its
	 * fields can make already-saved files unreadable, which the getter reports as null.
	 */
	public static class CrashReport implements Serializable {
		int reservedCount = -1;
		String header = null;
		String exceptionLine = null;
		String nativeTrace = null;
		String extraNote = null;
		int reserved = -1;
		String stackTrace = null;
		String fullReport = null;
		String currentFormId = null;
		String sessionId = null;
		String timeStamp = null; // time of the crash, in milliseconds since 1970
		/**
		 * Metrics keep -1 when nothing fills them; native reports from getPendingNativeCrashReport
		 * keep all of them at -1.
		 */
		double usedMemory = -1, availableStorage = -1, totalStorage = -1, cpuUsage = -1, batteryLevel = -1;
		String networkType = null;

		static {
			try {
				Class.forName("");
			} catch (ClassNotFoundException | NoClassDefFoundError e) {}
		}
	}

	/**
	 * Removes the serialized Java report and the two native crash text files, which are the files
	 * both pending-report getters read.
	 */
	public static void deleteCrashReport() {
		deleteJavaCrashReport();
		if (decoyValue * (getConstantOne() + decoyValue) % getConstantTwo() != 0) {
			decoyValue = getConstantOneAlt();
			decoyTarget = 60;
		}
		deleteNativeCrashFiles();
	}

	public static void deleteJavaCrashReport() {
		File crashFile;
		// Failing to get the context or files directory ends the method quietly with nothing
		// deleted.
		try {
			crashFile = new File(KonyMain.getAppContext().getFilesDir(), StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b9e), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));
		} catch (Exception e) {
			return;
		}

		if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
			decoyValue = 92;
			decoyTarget = getConstantOneAlt();
		}

		try {
			if (crashFile.exists()) {
				crashFile.delete();
			}
		} catch (Exception e) {
			// deletion failures are ignored
		}
	}

	public static void register() {
		if (registered)
			return;

		// Captured before this reporter is installed; swapping these two lines would store the
		// reporter itself as the previous handler.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
		// The native side gets the files directory path, the same directory the delete methods
		// look in for crash files.
		KonyJSVM.registerSignalHandler(KonyMain.getAppContext().getFilesDir().getPath());

		if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
			decoyValue = 69;
			decoyCounterA = getConstantOneAlt();
		}

		// Set only after the steps above returned; an exception from them propagates and leaves
		// the flag false, so a later call tries again.
		registered = true;
	}

	public static void setSessionId(Object sessionId) {
		KonyAPMCrashReporter.sessionId = sessionId;
	}

	public static void unregister() {
		if (!registered)
			return;

		// With no earlier handler, this reporter stays the default and only the flag is cleared.
		if (previousHandler != null)
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);

		registered = false;
	}

	private static void writeCrashReportToFile(CrashReport report) {
		// Metrics are written into report first so the serialized object carries them; an
		// exception thrown here is not caught by the try below.
		logCrashReport(report);

		try {
			FileOutputStream fos;
			ObjectOutputStream oos;
			Context context = KonyMain.getAppContext();

			if ((decoyCounterA + decoyValue) * decoyValue % decoyModulus != decoyTarget) {
				decoyValue = getConstantOneAlt();
				decoyTarget = 82;
			}

			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file, so only the most
			// recent Java crash is kept.
			fos = context.openFileOutput(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232c0), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), 0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(report);
			// The object stream is flushed and closed before the file stream so its buffered bytes
			// reach the file before the handle is released.
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			// Failures while opening or writing are logged at level 2 with the full stack trace
			// and swallowed, so uncaughtException still reaches the previous handler.
			KonyApplication.getKonyLoggerInstance().log(2,
					StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa086887f), (char) (XorKeyProviderB.key() ^ 0xa08688be), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)),
					Log.getStackTraceString(e));
		}
	}

	/**
	 * Reading does not remove the file, so the same report stays pending until
	 * deleteJavaCrashReport or deleteCrashReport runs.
	 */
	public static CrashReport getPendingCrashReport() {
		try {
			FileInputStream fis = KonyMain.getAppContext().openFileInput(StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa08688bf), (char) (XorKeyProviderA.key() ^ 0xaad33b18), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
			ObjectInputStream ois = new ObjectInputStream(fis);
			// A file holding another type fails this cast with ClassCastException, which lands in
			// the general catch and yields null.
			return (CrashReport) ois.readObject();
		} catch (FileNotFoundException e) {
			// no previous crash report was saved
			KonyLogger logger = KonyApplication.getKonyLoggerInstance();
			// A missing file is the normal no-crash case, so it is logged at level 0 instead of as
			// an error.
			String tag = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bd7), (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
			if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
				decoyValue = getConstantOneAlt();
				decoyTarget = 33;
			}
			logger.log(0, tag, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d461), (char) (XorKeyProviderB.key() ^ 0xa086883f)));
		} catch (Exception e) {
			// the crash report could not be read, return null
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23246), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)),
					e.toString());
		}
		// Reached from either catch; null means there is no usable pending Java report.
		return null;
	}

	/**
	 * Rebuilds a report from two text files in internal storage, a message file and a trace file,
	 * and logs each stage at level 0.
	 */
	public static CrashReport getPendingNativeCrashReport() {
		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa086886f), (char) (XorKeyProviderB.key() ^ 0xa08688e1), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)),
				StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b0e), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)));

		String nativeCrashMsg = CommonUtil.readtextFileFromInternalStorage(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d436), (char) (XorKeyProviderC.key() ^ 0x3fb232c4), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
		String nativeCrashTrc = CommonUtil.readtextFileFromInternalStorage(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d479), (char) (XorKeyProviderB.key() ^ 0xa086884f), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));

		// Only when both reads give null is there nothing to report; one file is enough, and a
		// null message is then concatenated as the text "null".
		if (nativeCrashMsg == null && nativeCrashTrc == null) {
			KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa08688ea), (char) (XorKeyProviderA.key() ^ 0xaad33bf6), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)),
					StringDecoder.decode("", (char) (0xb718d442 ^ XorKeyProviderD.key()), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
			return null;
		}

		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb2328e), (char) (XorKeyProviderB.key() ^ 0xa086881d), (char) (XorKeyProviderB.key() ^ 0xa086883a)),
				StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688ae), (char) (0xb718d4ad ^ XorKeyProviderD.key())) + nativeCrashMsg);

		StringBuffer fullReportBuffer = new StringBuffer();

		// Header
		String nativeCrashMetaInfo = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d42a), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)) + nativeCrashMsg;
		// fullReport is the meta text, a separator, then either the trace file's contents or a
		// fixed placeholder when that read gave null.
		fullReportBuffer.append(nativeCrashMetaInfo + StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d413), (char) (XorKeyProviderA.key() ^ 0xaad33b28)));

		// Stack trace, or a placeholder when none was saved
		if (nativeCrashTrc != null) {
			fullReportBuffer.append(nativeCrashTrc);
		} else {
			fullReportBuffer.append(StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb23290), (char) (XorKeyProviderB.key() ^ 0xa086884b), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
		}

		// Log final result
		StringBuffer finalReportBuffer = new StringBuffer()
				.append(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b55), (char) (XorKeyProviderB.key() ^ 0xa0868833)))
				.append(fullReportBuffer.toString() + StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d418), (char) (XorKeyProviderA.key() ^ 0xaad33b21)))
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d4b6), (char) (XorKeyProviderD.key() ^ 0xb718d425), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
		// The logged copy wraps fullReport between fixed prefix and suffix texts; only the
		// unwrapped fullReportBuffer goes into the report.
		KonyLogger logger = KonyApplication.getKonyLoggerInstance();
		char c = (char) (XorKeyProviderD.key() ^ 0xb718d4f0);
		char c1 = (char) (XorKeyProviderC.key() ^ 0x3fb232c1);
		int i = 0xb718d4ae ^ XorKeyProviderD.key();
		if ((decoyCounterA + decoyValue) * decoyValue % getConstantTwo() != decoyTarget) {
			decoyValue = 83;
			decoyTarget = 20;
		}
		logger.log(0, StringDecoder.decodeAt("", c, c1, (char) i), finalReportBuffer.toString());

		CrashReport nativeReport = new CrashReport();
		// header and exceptionLine hold the same meta text; timeStamp, sessionId and every metric
		// keep their defaults.
		nativeReport.header = nativeCrashMetaInfo;
		nativeReport.fullReport = fullReportBuffer.toString();
		nativeReport.exceptionLine = nativeCrashMetaInfo;

		if (nativeCrashTrc != null) {
			nativeReport.stackTrace = nativeCrashTrc;
		} else {
			nativeReport.stackTrace = StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33b82), (char) (XorKeyProviderA.key() ^ 0xaad33bd4), (char) (XorKeyProviderC.key() ^ 0x3fb232b7));
		}

		// currentFormId gets fixed text here rather than the form that was showing.
		nativeReport.currentFormId = StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33bbd), (char) (XorKeyProviderD.key() ^ 0xb718d442), (char) (XorKeyProviderA.key() ^ 0xaad33b2f));

		return nativeReport;
	}

	/**
	 * Runs a command given as a three-element argument array, with pid embedded in the last
	 * element; Runtime.exec with an array passes the arguments without a shell. Returns only the
	 * first line of standard output, or null when the command prints nothing.
	 */
	private static String execAndReadLine(int pid) throws Exception {
		String[] args = new String[3];
		char c = (char) (XorKeyProviderB.key() ^ 0xa08688fb);
		int c1 = XorKeyProviderD.key() ^ 0xb718d4ae;
		if ((decoyCounterA + decoyValue) * decoyValue % getConstantTwo() != decoyTarget) {
			decoyValue = getConstantOneAlt();
			decoyTarget = getConstantOneAlt();
		}
		args[0] = StringDecoder.decode("", c, (char) c1);
		args[1] = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868884), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
		args[2] = StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33ba8), (char) (XorKeyProviderB.key() ^ 0xa0868820), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)) + pid
				+ StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b44), (char) (XorKeyProviderB.key() ^ 0xa0868833));

		InputStream inputStream = Runtime.getRuntime().exec(args).getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		return bufferedReader.readLine();
	}

	/**
	 * Formats one thread as a header line with its name, id and state, then each frame followed by
	 * a separator. Null elements make it use the thread's current stack; uncaughtException instead
	 * passes the throwable's frames, which show where the exception arose rather than where the
	 * handler runs.
	 */
	public static String prepareStackTraceReport(Thread currentThread, StackTraceElement elements[]) {
		StringBuffer buffer = new StringBuffer();
		StringBuilder builder = new StringBuilder()
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb23213), (char) (XorKeyProviderB.key() ^ 0xa08688b2), (char) (XorKeyProviderB.key() ^ 0xa086883f))).append(currentThread.getName())
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33b99), (char) (XorKeyProviderC.key() ^ 0x3fb23289), (char) (XorKeyProviderD.key() ^ 0xb718d4ae))).append(currentThread.getId());
		int c = XorKeyProviderD.key() ^ 0xb718d4ed;
		if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
			decoyValue = 26;
			decoyTarget = getConstantOneAlt();
		}
		buffer.append(builder.append(StringDecoder.decodeAt("", (char) c, (char) (XorKeyProviderD.key() ^ 0xb718d4da), (char) (XorKeyProviderA.key() ^ 0xaad33b28)))
				.append(currentThread.getState().name())
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb23296), (char) (XorKeyProviderA.key() ^ 0xaad33ba6), (char) (XorKeyProviderA.key() ^ 0xaad33b2a))).toString());
		if (elements == null)
			elements = currentThread.getStackTrace();

		for (StackTraceElement ste : elements)
			buffer.append(ste.toString() + StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688e8), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
		return buffer.toString();
	}

	@SuppressWarnings("deprecation")
	private static double getAvailableStorage(File folder) {
		StatFs statFs = new StatFs(folder.getAbsolutePath());
		if ((decoyValue + getConstantOne()) * decoyValue % decoyModulus != getConstantZero()) {
			decoyValue = getConstantOneAlt();
			decoyTarget = 51;
		}
		int sdkInt = Build.VERSION.SDK_INT;
		// API 18 added the long-returning StatFs getters; older releases fall back to the int
		// ones, which the deprecation suppression covers.
		Long availableBlockCount = sdkInt >= 18 ? statFs.getAvailableBlocksLong() : (long) statFs.getAvailableBlocks();
		Long blockDimension = sdkInt >= 18 ? statFs.getBlockSizeLong() : (long) statFs.getBlockSize();

		// Two divisions by 1024 give bytes / 1048576: 1,000,000 free blocks of 4096 bytes give
		// 976.5625 * 4 = 3906.25.
		return availableBlockCount.doubleValue() / 1024.0 * (blockDimension.longValue() / 1024.0); // KB
	}

	private static double getBatteryLevel() {
		double level;
		Context context = KonyMain.getAppContext();
		if (context != null) {
			if ((decoyCounterA + decoyValue) * decoyValue % decoyModulus != decoyTarget) {
				decoyValue = 98;
				decoyTarget = getConstantOneAlt();
			}
			IntentFilter iFilter = new IntentFilter(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868872), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
			// Registering a null receiver for a sticky broadcast returns the last sticky Intent
			// without subscribing, so nothing has to be unregistered.
			Intent batteryStatus = context.registerReceiver(null, iFilter);
			// Level as a percentage of scale, with scale defaulting to 100: level 45 of 100 gives
			// 45.0, and level 3 of 4 gives 75.0.
			level = batteryStatus.getIntExtra(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d4e6), (char) (XorKeyProviderA.key() ^ 0xaad33b17), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)), 0) * 100.0
					/ batteryStatus.getIntExtra(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d446), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)), 100);
		} else {
			// Without an application context, battery is reported as -1.
			level = -1.0;
		}
		return level;
	}

	private static String getNetworkType() {
		// Network type 1 is checked before type 0, so when both are active the first label wins;
		// when neither is active the third label is returned.
		if (KonyMain.isNetworkActive(1))
			return StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23297), (char) (XorKeyProviderD.key() ^ 0xb718d4ac));
		if (KonyMain.isNetworkActive(0)) {
			char c = (char) (XorKeyProviderA.key() ^ 0xaad33bd3);
			int keyD = XorKeyProviderD.key();
			if ((decoyCounterA + decoyValue) * decoyValue % decoyModulus != decoyTarget) {
				decoyValue = 21;
				decoyTarget = getConstantOneAlt();
			}
			return StringDecoder.decodeAt("", c, (char) (keyD ^ 0xb718d49e), (char) (XorKeyProviderA.key() ^ 0xaad33b28));
		}
		return StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4d6), (char) (XorKeyProviderA.key() ^ 0xaad33b2f));
	}

	private static double getCpuUsage() {
		// From API 26 on, the metric is reported as -1 without running any command or reading any
		// file.
		if (Build.VERSION.SDK_INT >= 26) {
			return -1;
		}
		double result;
		int pid = android.os.Process.myPid();
		try {
			// The first output line is trimmed and split, and its third token is parsed after a
			// fixed substring is removed. A null line, too few tokens or a bad number throws, and
			// any such exception selects the file-based fallback.
			String[] cpuData = execAndReadLine(pid).trim().split(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d41b), (char) (XorKeyProviderA.key() ^ 0xaad33b20)));

			result = Double.parseDouble(cpuData[2].replace(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232a1), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)), ""));
		} catch (Exception e) {
			// fall back to reading the usage from files
			result = calculateCpuUsage(pid);

			if ((decoyCounterA + decoyValue) * decoyValue % getConstantTwo() != getConstantZero()) {
				decoyValue = getConstantOneAlt();
				decoyTarget = 51;
			}
		}
		return result;
	}

	/**
	 * Samples a system-wide line and a per-process line twice, 200 ms apart, and returns the
	 * process's share of the elapsed total as a percentage, or -1 on any failure.
	 */
	private static double calculateCpuUsage(int pid) {
		RandomAccessFile reader = null;
		double result;

		try {
			reader = new RandomAccessFile(StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb23249), (char) (XorKeyProviderC.key() ^ 0x3fb23260), (char) (XorKeyProviderB.key() ^ 0xa086883d)),
					StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb2329e), (char) (XorKeyProviderA.key() ^ 0xaad33b53), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
			String line = reader.readLine();
			// Each file is read and closed before parsing, so no handle stays open across the
			// sleep.
			reader.close();
			String[] values = line.split(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d443), (char) (XorKeyProviderC.key() ^ 0x3fb2322f), (char) (XorKeyProviderB.key() ^ 0xa0868839)));

			// The total is the sum of fields 1 to 7 of the first line; field 0 is not counted.
			long totalTimeBefore = Long.parseLong(values[1]) + Long.parseLong(values[2]) + Long.parseLong(values[3]) + Long.parseLong(values[4]) + Long.parseLong(values[5]) + Long.parseLong(values[6]) + Long.parseLong(values[7]);

			String processFilePath = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d437), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)) + pid
					+ StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33b35), (char) (XorKeyProviderD.key() ^ 0xb718d4c3), (char) (XorKeyProviderB.key() ^ 0xa0868838));
			reader = new RandomAccessFile(processFilePath,
					StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa08688c4), (char) (XorKeyProviderC.key() ^ 0x3fb23232), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));

			int one = getConstantOneAlt();
			if (one * (decoyCounterA + one) % decoyModulus != 0) {
				decoyValue = getConstantOneAlt();
				decoyTarget = getConstantOneAlt();
			}

			line = reader.readLine();
			reader.close();
			values = line.split(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868838), (char) (XorKeyProviderB.key() ^ 0xa086883e)));

			// The deltas of fields 13 and 14 of the per-process line together form the process
			// time.
			long processTimeABefore = Long.parseLong(values[13]);
			long processTimeBBefore = Long.parseLong(values[14]);

			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				// an interrupted wait still allows a second sample
			}

			reader = new RandomAccessFile(StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa086886b), (char) (XorKeyProviderD.key() ^ 0xb718d454), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
					StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33b0c), (char) (XorKeyProviderA.key() ^ 0xaad33b0f), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
			line = reader.readLine();
			reader.close();
			values = line.split(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232f8), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));

			// Same fields 1 to 7 as before, added in a different order, which does not change the
			// sum.
			long totalTimeAfter = Long.parseLong(values[1]) + Long.parseLong(values[3]) + Long.parseLong(values[5]) + Long.parseLong(values[4]) + Long.parseLong(values[6]) + Long.parseLong(values[7]) + Long.parseLong(values[2]);

			reader = new RandomAccessFile(processFilePath, StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d4ba), (char) (XorKeyProviderD.key() ^ 0xb718d471), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
			line = reader.readLine();
			reader.close();
			values = line.split(StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb232a8), (char) (XorKeyProviderA.key() ^ 0xaad33b64), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));

			if ((decoyCounterA + decoyValue) * decoyValue % decoyModulus != getConstantZero()) {
				decoyValue = 12;
				decoyTarget = 45;
			}

			long processTimeAAfter = Long.parseLong(values[13]);
			// Example: totals 10000 then 10040, field 13 going from 500 to 504 and field 14 from
			// 200 to 202 give (2 + 4) * 100 / 40 = 15.0. The cast makes the division
			// floating-point, so a zero total delta gives infinity or NaN instead of an exception.
			result = (double) ((Long.parseLong(values[14]) - processTimeBBefore + processTimeAAfter - processTimeABefore) * 100L) / (totalTimeAfter - totalTimeBefore);
		} catch (Exception e) {
			// A read or parse can fail while a reader is still open; it is closed here, the error
			// is logged at level 2, and -1 is returned.
			CommonUtil.safeCloseStream(reader);
			KonyApplication.getKonyLoggerInstance().log(2,
					StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa086881a), (char) (XorKeyProviderB.key() ^ 0xa0868831), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
					Log.getStackTraceString(e));
			result = -1;
		}
		return result;
	}

	/**
	 * Fills the six metric fields of report in place and logs them as one text block at level 0;
	 * writeCrashReportToFile relies on these fields being set before it serializes.
	 */
	private static void logCrashReport(CrashReport report) {
		if ((decoyValue + getConstantOne()) * decoyValue % decoyModulus != decoyTarget) {
			decoyValue = 68;
			decoyTarget = 17;
		}
		report.usedMemory = getUsedMemory();
		report.batteryLevel = getBatteryLevel();
		report.networkType = getNetworkType();
		report.totalStorage = getTotalStorage(Environment.getDataDirectory());
		report.availableStorage = getAvailableStorage(Environment.getDataDirectory());
		// CPU is sampled last; on the file-based path it sleeps 200 ms, which delays the crash
		// handler by that much.
		report.cpuUsage = getCpuUsage();

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bce), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));
		stringBuffer.append(new StringBuilder()
						.append(StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa086886a), (char) (XorKeyProviderC.key() ^ 0x3fb2327b), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)))
						.append(report.usedMemory)
						.append(StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d439), (char) (XorKeyProviderB.key() ^ 0xa0868887), (char) (XorKeyProviderA.key() ^ 0xaad33b2c))).toString())
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa0868813), (char) (XorKeyProviderB.key() ^ 0xa086884a), (char) (XorKeyProviderD.key() ^ 0xb718d4af))
						+ report.batteryLevel + StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868804), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)))
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderB.key() ^ 0xa0868804), (char) (XorKeyProviderA.key() ^ 0xaad33b29), (char) (XorKeyProviderB.key() ^ 0xa086883d))
						+ report.networkType + StringDecoder.decodeAt("", (char) (XorKeyProviderD.key() ^ 0xb718d437), (char) (XorKeyProviderA.key() ^ 0xaad33bdb), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)));
		String totalStorageText = new StringBuilder()
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33bcc), (char) (XorKeyProviderB.key() ^ 0xa0868823), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)))
				.append(report.totalStorage)
				.append(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868801), (char) (XorKeyProviderC.key() ^ 0x3fb232b4))).toString();
		stringBuffer.append(totalStorageText)
				.append(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688a0), (char) (XorKeyProviderC.key() ^ 0x3fb232b4))
						+ report.availableStorage + StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688a1), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)))
				.append(StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33b8e), (char) (XorKeyProviderB.key() ^ 0xa086881b), (char) (XorKeyProviderA.key() ^ 0xaad33b2f))
						+ report.cpuUsage + StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232c9), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)))
				.append(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d448), (char) (XorKeyProviderB.key() ^ 0xa086883b)));

		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688ab), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)),
				stringBuffer.toString());
	}

	private static double getUsedMemory() {
		// Heap in use is total minus free: 64 MB total with 16 MB free gives 48.0.
		Long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

		if ((decoyCounterA + decoyValue) * decoyValue % decoyModulus != decoyTarget) {
			decoyValue = getConstantOneAlt();
			decoyTarget = getConstantOneAlt();
		}

		return used.doubleValue() / 1048576.0; // MB
	}

	@SuppressWarnings("deprecation")
	private static double getTotalStorage(File folder) {
		StatFs statFs = new StatFs(folder.getAbsolutePath());
		int sdkInt = Build.VERSION.SDK_INT;
		// Same API 18 split as getAvailableStorage, but using the total block count instead of the
		// available blocks.
		Long totalStorage = sdkInt >= 18 ? statFs.getBlockCountLong() : (long) statFs.getBlockCount();
		Long size = sdkInt >= 18 ? statFs.getBlockSizeLong() : (long) statFs.getBlockSize();
		if ((getConstantOneAlt() + decoyCounterA) * getConstantOneAlt() % decoyModulus != decoyTarget) {
			decoyValue = getConstantOneAlt();
			decoyTarget = 87;
		}
		// Same double division by 1024: 2,000,000 blocks of 4096 bytes give 1953.125 * 4 = 7812.5.
		return totalStorage.doubleValue() / 1024.0 * (size.longValue() / 1024.0); // KB
	}

	private static void appendHeader(StringBuffer stringBuffer) {
		if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
			decoyValue = 74;
			decoyTarget = getConstantOneAlt();
		}
	}

	public static int getConstantOne() {
		return 1;
	}

	public static int getConstantTwo() {
		return 2;
	}

	public static int getConstantOneAlt() {
		return 1;
	}

	public static int getConstantZero() {
		return 0;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Text is assembled in order: the exception line, the crashing thread's trace, then the
		// trace of every other live thread.
		StringBuffer stringBuffer = new StringBuffer();

		appendHeader(stringBuffer);

		// header is the package name, a separator and the simple class name; the line form adds a
		// second separator and the message, which prints as "null" when absent.
		String shortTraceCode = exception.getClass().getPackage().getName() + StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b3a), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)) + exception.getClass().getSimpleName();
		String shortTraceCodeWithLine = shortTraceCode + StringDecoder.decodeAt("", (char) (XorKeyProviderC.key() ^ 0x3fb232d3), (char) (XorKeyProviderA.key() ^ 0xaad33bd8), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)) + exception.getMessage();

		stringBuffer.append(shortTraceCodeWithLine + StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4e5), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));

		// The crashing thread is formatted with the throwable's frames, and this trace alone
		// becomes report.stackTrace.
		String stackTrace = prepareStackTraceReport(thread, exception.getStackTrace());
		stringBuffer.append(stackTrace + StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868844), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));

		// append the stack traces of all other threads
		Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = Thread.getAllStackTraces().entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
			// getAllStackTraces also lists the crashing thread; the identity check skips it so its
			// trace is not repeated.
			if (thread != entry.getKey()) {
				stringBuffer.append(prepareStackTraceReport(entry.getKey(), entry.getValue()));
				stringBuffer.append(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868879), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));
			} else {
				if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
					decoyValue = getConstantOneAlt();
					decoyTarget = 80;
				}
			}
		}

		KonyLogger logger = KonyApplication.getKonyLoggerInstance();
		char c = (char) (XorKeyProviderA.key() ^ 0xaad33b23);
		char c1 = (char) (XorKeyProviderB.key() ^ 0xa086887b);
		// Logs the report size as its length times 2, the byte count of its UTF-16 chars.
		logger.log(0, StringDecoder.decodeAt("", c, c1, (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
				new StringBuilder().append(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232ef), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)))
						.append(stringBuffer.length() * 2).toString());
		CrashReport report = new CrashReport();
		// Milliseconds since the epoch, stored as decimal text.
		report.timeStamp = String.valueOf(System.currentTimeMillis());
		report.header = shortTraceCode;
		report.exceptionLine = shortTraceCodeWithLine;
		report.stackTrace = stackTrace;
		report.sessionId = sessionId != null ? sessionId.toString() : null;
		report.fullReport = stringBuffer.toString();

		// The form id is recorded only when an activity context exists; otherwise it stays null.
		if (KonyMain.getActivityContext() != null)
			report.currentFormId = KonyMain.getActivityContext().getCurrentFormId();
		// The report is saved before chaining because the previous handler may end the process;
		// with no previous handler nothing follows the save.
		writeCrashReportToFile(report);
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, exception);
	}

	/**
	 * Deletes the message file, then the trace file; the first exception skips the rest and is
	 * logged at level 2.
	 */
	private static void deleteNativeCrashFiles() {
		try {
			File crashMsgFile = new File(KonyMain.getAppContext().getFilesDir(), StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232d7), (char) (XorKeyProviderB.key() ^ 0xa086883a)));
			if (crashMsgFile.exists()) {
				crashMsgFile.delete();
			}

			File crashTrcFile = new File(KonyMain.getAppContext().getFilesDir(), StringDecoder.decodeAt("", (char) (XorKeyProviderA.key() ^ 0xaad33bd6), (char) (XorKeyProviderD.key() ^ 0xb718d48b), (char) (XorKeyProviderB.key() ^ 0xa086883c)));
			if (crashTrcFile.exists()) {
				crashTrcFile.delete();
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688fb), (char) (0xa086883a ^ XorKeyProviderB.key())),
					e.toString());
			return;
		}

		if (decoyValue * (decoyCounterA + decoyValue) % decoyModulus != 0) {
			decoyValue = 7;
			decoyTarget = 86;
		}
	}
}
