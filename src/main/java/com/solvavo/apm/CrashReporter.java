/*
 * Captures crashes of the app process and keeps them for later reporting. install makes an
 * instance the default uncaught-exception handler and passes the files directory to the JS VM's
 * native signal handler. On a Java crash, uncaughtException builds a text dump of every thread's
 * stack, adds device readings (heap, battery, network, disk, CPU) and serializes one CrashReport
 * to the private file "crashreport", then hands off to the handler it replaced. On a later run,
 * readPendingCrashReport and getPendingNativeCrashReport return what was left, and
 * clearPendingReports removes the Java file and the two native text files.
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
import java.util.Map;

import app.bridge.FeatureCheck;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Handler that was the default before install ran; uncaughtException forwards to it after
	 * saving the report, and uninstall puts it back.
	 */
	static Thread.UncaughtExceptionHandler previousHandler = null;
	/**
	 * Guards install and uninstall so repeated calls do not save this handler as its own
	 * predecessor or restore twice.
	 */
	private static boolean installed = false;
	/**
	 * Kept as an Object and turned into a string only when a crash is recorded, so the report
	 * carries whatever value was set last before the crash.
	 */
	private static Object sessionId = null;
	
	public static void install() {
		if (installed) return;
		// The current default must be saved before replacing it, otherwise it could neither be
		// called after a crash nor restored by uninstall.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		
		// The native handler gets the app's files directory, the same directory deleteNativeFiles
		// removes nativeSignal.txt and nativeBacktrace.txt from.
		String nativeCrashPath = KonyMain.getAppContext().getFilesDir().getPath();
		KonyJSVM.registerSignalHandler(nativeCrashPath);

		installed = true;
	}
	
	// Adds nothing to the report.
	private static void appendHeader(StringBuffer buffer) {
	}
	
	public static void setSessionId(Object sid) {
		sessionId = sid;
	}
	
	public static void uninstall() {
		if (!installed) return;
		// With no earlier handler there is nothing to restore, so the default stays as it is;
		// installed is still cleared so install can run again.
		if (previousHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		}
		installed = false;
	}
	
	/**
	 * Builds the report in this order: the exception line, the crashing thread's trace, then every
	 * other live thread. It writes the report before delegating, because the earlier handler may
	 * end the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringBuffer crashReportBuffer = new StringBuffer();
		appendHeader(crashReportBuffer);
		
		// Package name plus simple name, e.g. "java.lang.IllegalStateException"; the message
		// follows after ": " and reads "null" when the exception has none.
		String expClzName = ex.getClass().getPackage().getName()+"."+ex.getClass().getSimpleName();
		String errorMessage = expClzName + ": " + ex.getMessage();
		crashReportBuffer.append(errorMessage + "\n");
		
		String crashThreadStackTrace = formatThreadStackTrace(thread, ex.getStackTrace());
		crashReportBuffer.append(crashThreadStackTrace + "\n");
		
		Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
			// The crashing thread is skipped here because its trace, taken from the exception
			// rather than the thread, is already in the buffer.
			if (thread == entry.getKey()) continue;
			crashReportBuffer.append(formatThreadStackTrace(entry.getKey(), entry.getValue()));
			crashReportBuffer.append("\n");
		}
		// The logged size counts two bytes per char, so a 1500-char report logs 3000.
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "********** Crash report size = "+crashReportBuffer.length() * 2);
		CrashReport crashReport = new CrashReport();
		crashReport.exceptionClassName = expClzName;
		crashReport.errorMessage = errorMessage;
		crashReport.stackTrace = crashThreadStackTrace;
		// stackTrace holds only the crashing thread, while fullReport holds all threads.
		crashReport.sessionId = (sessionId !=null) ? sessionId.toString() : null;
		crashReport.fullReport = crashReportBuffer.toString();
		// formId stays null when no activity context exists at crash time.
		if(KonyMain.getActivityContext() != null){
			crashReport.formId = KonyMain.getActivityContext().getCurrentFormId();
		}
		writeCrashReport(crashReport);
		
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * Fills the resource fields of the report in place and logs them; writeCrashReport calls it
	 * first, so the serialized report carries these values.
	 */
	private static void logSystemResources( CrashReport cr)
	{
		
		cr.ramUsed = getUsedRamMb();
		cr.batteryPercent = getBatteryPercent();
		cr.networkType = getNetworkType();
		// Both disk figures are for the data partition, where the app's private files live.
		cr.totalDisk = getTotalDiskKb(Environment.getDataDirectory());
		cr.freeDisk = getFreeDiskKb(Environment.getDataDirectory());
		cr.cpuUsage = getCpuUsage();
		
		StringBuffer log = new StringBuffer();
		log.append("*******System Resources used during Crash******** \n");
		log.append("ramused ::" + cr.ramUsed + "\n");
		log.append("chargelevel ::" + cr.batteryPercent + "\n");
		log.append("networktype ::" + cr.networkType + "\n");
		log.append("diskmemtot ::" + cr.totalDisk + "\n");
		log.append("diskmemfree ::" + cr.freeDisk + "\n");
		log.append("cpuUtilized ::" + cr.cpuUsage + "\n" );
		log.append("*************************************************");
		
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", log.toString());
	}
	
	private static double getCpuUsage() {
		// -1 means no reading; on Android O and later it is returned as is, without running any
		// command or reading /proc.
		double cpuUsage = -1;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return cpuUsage;
		}
		final int pid = android.os.Process.myPid();

        try{
			String processInfo = readTopLine(pid);//getting cpu utilization for the process
			// Takes the third whitespace-separated column of the matched top line and strips "%",
			// so a third column of "7%" gives 7.0. A null line from readTopLine or a short or
			// non-numeric column throws and lands in the fallback.
			String processPercentage = processInfo.trim().split("[ ]+")[2].replace("%", "");
			cpuUsage = Double.parseDouble(processPercentage);
        }
        catch(Exception ex){
        	cpuUsage = getCpuUsageFromProc(pid);//fall back to /proc when reading 'top' fails
        }

        return cpuUsage;
		
	}
	
	/**
	 * Measures this process's share of total CPU time over a 200 ms window by sampling the
	 * aggregate and per-process counters twice; returns -1 if any read or parse fails.
	 */
	private static double getCpuUsageFromProc(int pid){
		double cpuUsage = -1;
	    RandomAccessFile processInfoReader = null;
	    try {
	        processInfoReader = new RandomAccessFile( "/proc/stat", "r" );
	        String load = processInfoReader.readLine();
	        processInfoReader.close();

	        String[] processInfoValues  = load.split("[ ]+"); 
	        // Sums the first seven counters of the aggregate cpu line in /proc/stat (user, nice,
	        // system, idle, iowait, irq, softirq), all in clock ticks.
	        long cpu_interval_1 = Long.parseLong(processInfoValues[1]) 
	                + Long.parseLong(processInfoValues[2]) 
	                + Long.parseLong(processInfoValues[3]) 
	                + Long.parseLong(processInfoValues[4]) 
	                + Long.parseLong(processInfoValues[5]) 
	                + Long.parseLong(processInfoValues[6])
	                + Long.parseLong(processInfoValues[7]);
	        
	        String procStatFile = "/proc/" +pid + "/stat";
	        processInfoReader = new RandomAccessFile( procStatFile,"r");
	        load = processInfoReader.readLine();
	        processInfoReader.close();
	        processInfoValues  = load.split("[ ]+");
	        // Indexes 13 and 14 of the split /proc/<pid>/stat line are the process's user and
	        // kernel time in ticks.
	        long userTimeInterval_1 = Long.parseLong(processInfoValues[13]);
	        long kernalTimeInterval_1 = Long.parseLong(processInfoValues[14]);
	        
	        try {
	              // The pause gives the counters time to advance; an interrupt only shortens it.
	              Thread.sleep(200);
	        } catch (Exception e) {}
	  
	        processInfoReader = new RandomAccessFile( "/proc/stat", "r" );
	        load = processInfoReader.readLine();
	        processInfoReader.close();
	        processInfoValues  = load.split("[ ]+");
	        // Same seven counters as before, added in another order, which does not change the
	        // sum.
	        long cpu_interval_2 = Long.parseLong(processInfoValues[1]) 
	                + Long.parseLong(processInfoValues[3]) 
	                + Long.parseLong(processInfoValues[5]) 
	                + Long.parseLong(processInfoValues[4]) 
	                + Long.parseLong(processInfoValues[6]) 
	                + Long.parseLong(processInfoValues[7]) 
	                + Long.parseLong(processInfoValues[2]);
	        
	        processInfoReader = new RandomAccessFile( procStatFile ,"r");
	        load = processInfoReader.readLine();
	        processInfoReader.close();
	        processInfoValues  = load.split("[ ]+");
	        long userTimeInterval_2  = Long.parseLong(processInfoValues[13]);  
	        long kernalTimeInterval_2 = Long.parseLong(processInfoValues[14]);
	        
	        long processTotalTime = (kernalTimeInterval_2 - kernalTimeInterval_1 + userTimeInterval_2 - userTimeInterval_1);
	        long totalCpuTime = cpu_interval_2-cpu_interval_1;
	        // The share of the window spent in this process, e.g. 5 process ticks out of 80 total
	        // ticks gives 6.25.
	        cpuUsage = (double) (processTotalTime*100) / totalCpuTime;
	        
	    } catch (Exception ex) {
	    	
	         // The reader may still be open if a read or parse threw before its close; cpuUsage
	         // has not been assigned yet, so -1 is returned.
	         CommonUtil.closeQuietly(processInfoReader);
	         KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(ex));
	    }
	    
	    return cpuUsage;
	}
	
	/**
	 * Returns a {@link String} containing the line corresponding to the process from top command output,
	 * or <code>null</code> if there was no such line.
	 */
	private static String readTopLine(final int pid)  throws Exception{
	    // Runs top once through a shell with a 0.2 s delay and keeps only lines that contain the
	    // pid as text; readLine returns the first of them, or null when none matched.
	    final String[] cmd = {
	            "sh",
	            "-c",
	            "top -d 0.2 -n 1 | grep \"" + pid + "\" "
	    };
	    
	    Process p = Runtime.getRuntime().exec(cmd);
		InputStream is = p.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);

	    return br.readLine();
	}
	
	private static String getNetworkType(){
		
		// Argument 1 is checked before 0, so when both report connected the result is "wifi".
		if( FeatureCheck.isConnected(1) == true ){ //wifi
			 return "wifi";
		}
		else if( FeatureCheck.isConnected(0) == true ){//mobilenetwork
			return "mobilenetwork";
		}
		else{//no network
			return "none";
		}
	}
	
	private static double getUsedRamMb(){
		
		// Measures the VM heap in use (allocated minus free), not device RAM; dividing by 1048576
		// gives MiB, e.g. 50331648 bytes gives 48.0.
		Long usedRuntimeMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		double ramUsed = usedRuntimeMem/1048576D;
		return ramUsed;
		
	}
	
	private static double getBatteryPercent(){
		
		double percent = -1;
		
		Context ac = KonyMain.getAppContext();
		// Without an application context the result stays -1.
		if( ac != null ){
			
			// Registering a null receiver for this sticky broadcast returns the last battery
			// intent without subscribing to later ones.
			Intent i = ac.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			double level = i.getIntExtra("level", 0);
			double scale = i.getIntExtra("scale", 100);
			// level is scaled by scale, e.g. level 45 with scale 50 gives 90.0; with no extras the
			// defaults give 0.
			percent = (level*100)/scale;
		}
		return percent;
	}
	
	private static double getTotalDiskKb(File path){
		
		StatFs statFs = new StatFs(path.getAbsolutePath());
		
		Long totalBlockCount=0L;
		Long blockSize=0L;
		
		 // API 18 and later have long getters; older versions use the int getters, widened to
		 // long.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			 
			 totalBlockCount = statFs.getBlockCountLong();
			 blockSize = statFs.getBlockSizeLong();
		 }
		 else{
			 @SuppressWarnings("deprecation")
			int blockCount= statFs.getBlockCount();
			
			totalBlockCount = blockCount*1L;
			
			@SuppressWarnings("deprecation")
			int bSize = statFs.getBlockSize();
			
			blockSize= bSize*1L; 
		 }
		 
		 // Dividing each factor by 1024 yields bytes / 1048576, i.e. MiB, e.g. 1000000 blocks of
		 // 4096 bytes gives 976.5625 * 4 = 3906.25.
		 double total = (totalBlockCount /1024D) * (blockSize /1024D);  
		 
		return total;
	}
	
	private static double getFreeDiskKb(File path){
		
		StatFs statFs = new StatFs(path.getAbsolutePath());
		Long AvailableBlockCount=0L;
		Long blockSize=0L;
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			 
			 AvailableBlockCount = statFs.getAvailableBlocksLong();
			 blockSize = statFs.getBlockSizeLong();
		 }
		 else{
			 @SuppressWarnings("deprecation")
			 int blockCount = statFs.getAvailableBlocks();
			 AvailableBlockCount = blockCount*1L;
			 
			 @SuppressWarnings("deprecation")
			 int bSize = statFs.getBlockSize();
			 
			 blockSize = bSize *1L;
		 }
		
		 // Counts only the blocks available to the app, on the same MiB scale as the total.
		 double free = (AvailableBlockCount /1024D) * (blockSize /1024D);  
		 
		return free;
	}
	
	/**
	 * Prints a header line with name, id and state, then one line per frame; a null trace falls
	 * back to the thread's current stack.
	 */
	public static String formatThreadStackTrace(Thread thread, StackTraceElement[] stackTrace) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Thread : " +thread.getName()+ "(ID = "+thread.getId()+", state = "+thread.getState().name()+")\n");
		
		stackTrace = (stackTrace != null) ? stackTrace : thread.getStackTrace();
		
		for (StackTraceElement trace : stackTrace) {
			buffer.append(trace.toString() + "\n");
		}
		return buffer.toString();
	}
	
	/**
	 * Only one report is kept, since openFileOutput without MODE_APPEND overwrites any earlier
	 * file. Failures are logged and swallowed so the crash path still reaches the earlier handler.
	 */
	private static void writeCrashReport(CrashReport report) {
		logSystemResources(report);
		
		try {
			FileOutputStream fileOut = KonyMain.getAppContext().openFileOutput("crashreport", Context.MODE_PRIVATE);
			ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(report);
			objOut.flush();
			objOut.close();
			fileOut.close();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
		}
		
	}

	/**
	 * Returns null both when no file exists (logged as no pending report) and when it cannot be
	 * deserialized. Reading does not remove the file; deletePendingCrashReport does.
	 */
	public static CrashReport readPendingCrashReport() {
		try {
			FileInputStream fileIn = KonyMain.getAppContext()
					.openFileInput("crashreport");
			ObjectInputStream objIn = new ObjectInputStream(fileIn);
			CrashReport obj = (CrashReport) objIn.readObject();
			return obj;
		} catch (FileNotFoundException e) {
			KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "******* No Pending Java Crash Report *********");
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", e.toString());
		}

		return null;
	}

	public static void deletePendingCrashReport() {
		try {
			File file = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");					
			// Failures are ignored, and a report that stays on disk is read again next time.
			if(file.exists()) file.delete();
		} catch (Exception e) {

		}
	}
	
	public static void clearPendingReports() {
		deletePendingCrashReport();
		deleteNativeFiles();
	}
	
	/**
	 * Builds a report from the two text files and returns null only when both reads return null. A
	 * missing signal shows as "Signal = null" and a missing backtrace is replaced by a fixed
	 * notice; the resource fields and sessionId keep their defaults.
	 */
	public static CrashReport getPendingNativeCrashReport() {
		String nativeSignal, nativeBacktrace;
		
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "getPendingNativeCrashReport called");
		
		nativeSignal = CommonUtil.readInternalFile("nativeSignal.txt");
		nativeBacktrace = CommonUtil.readInternalFile("nativeBacktrace.txt");

		if( nativeSignal == null && nativeBacktrace == null ){
			KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "******* No Pending NDK Crash Report *********");
			return null;
		}

		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "************ Native Crash. Signal = " + nativeSignal);

		StringBuffer crashReportBuffer = new StringBuffer();
		
		String errorMessage = "Native Crash. Signal = " + nativeSignal;
		crashReportBuffer.append(errorMessage + "\n\n");

		if (nativeBacktrace != null)
			crashReportBuffer.append(nativeBacktrace);
		else
			crashReportBuffer.append("native backtrace not available");

		
		StringBuffer logMessage = new StringBuffer();
		logMessage.append("************ Native Crash Report ********************** \n");
		logMessage.append(crashReportBuffer.toString() + "\n");
		logMessage.append("******************************************************* ");
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", logMessage.toString());
		
		CrashReport crashReport = new CrashReport();
		
		// There is no Java class to name, so the exception class slot holds the signal message
		// too.
		crashReport.exceptionClassName = errorMessage;
		crashReport.fullReport = crashReportBuffer.toString();
		crashReport.errorMessage = errorMessage;
		if (nativeBacktrace != null)
			crashReport.stackTrace = nativeBacktrace;
		else
			crashReport.stackTrace  = "native backtrace not available";
		
		crashReport.formId = "Unknown formId";	
		
		return crashReport;
	}
	
	/**
	 * Deletes the native files without touching the Java report; an exception skips the remaining
	 * deletion and is only logged.
	 */
	private static void deleteNativeFiles() {
		try {
			File nativeSignalFile = new File(KonyMain.getAppContext().getFilesDir(), "nativeSignal.txt");
			if(nativeSignalFile.exists()) nativeSignalFile.delete();

			File nativeBackTraceFile = new File(KonyMain.getAppContext().getFilesDir(), "nativeBacktrace.txt");
			if(nativeBackTraceFile.exists()) nativeBackTraceFile.delete();
		} catch (Exception ex) {
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", ex.toString());
		}
	}
	
	/**
	 * Serialized as a whole to "crashreport"; -1 and null mark values that were not filled.
	 */
	public static class CrashReport implements Serializable {
		int schemaVersion = -1; // reports schema version
		String exceptionClassName = null; // exception class name
		String errorMessage = null; // error message
		String detailedErrorMessage = null; // detailed error message
		String appVersion = null; // application version
		int appVersionCode = -1; //application version code
		String stackTrace = null; // stacktrace
		String fullReport = null; // full report including the stacktraces of all threads
		String formId = null; //form name
		String sessionId = null; // session id
		double ramUsed = -1; //ram memory used in MBs
		double freeDisk = -1; //free disk memory in MBs
		double totalDisk = -1; //total disk memory in MBs
		double cpuUsage = -1; //cpu utilitization in %
		double batteryPercent = -1; // battery charge %
		String networkType = null; // network type: wifi, mobilenetwork or none
		
		

	}

}
