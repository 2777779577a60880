/*
 * Turns a hashtable payload into a log event. The constructor stamps the current time and stores
 * the level and session id. It then requires a non-null message entry and copies the optional
 * caller fields, each through toString. Device model text and the Android ID are read once per
 * class load and shared by every record. The interface getters expose the same values under other
 * names; for example, getModuleId returns the class name.
 */
package com.wellato.logger.engine;

import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.util.LoggerGlobals;
import com.wellato.logger.util.LoggerUtil;

import java.util.Date;
import java.util.Hashtable;

/**
 * Snapshot of a single log event, built from a hashtable payload.
 *
 * <p>Captures level, message, timestamp, calling site and device identity.
 * A {@link LoggerException} is thrown when the payload is null, empty or
 * has no {@code message} entry.
 *
 * <p>Device identity ({@link #deviceId}, {@link #deviceInfo}) is resolved
 * once in a static block. The other fields are read per instance by the
 * private {@code readX} helpers.
 */
public final class LogRecord implements com.wellato.logger.model.LogRecord {
	private Date timestamp;
	/**
	 * Optional caller fields default to empty strings, so a payload without those keys yields ""
	 * rather than null from the getters.
	 */
	private String threadInfo = "", fileName = "", className = "", methodName = "", lineNumber = "", sessionId;
	private LogLevel level;
	private String message;
	/**
	 * Static, so they are filled once when the class first loads; if the app context is not set by
	 * then, deviceId stays empty for all later records.
	 */
	private static String deviceId = "", deviceInfo = "";

	static {
		deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
		if (LoggerGlobals.getAppContext() == null) {
			LoggerUtil.logAtLevel(LoggerGlobals.getTag(), LogLevel.ERROR, "Context is not set ");
		}
		else {
			deviceId = Settings.Secure.getString(
					LoggerGlobals.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	public LogRecord(String sessionId, LogLevel level, Hashtable<Object, Object> message) throws LoggerException {
		this.sessionId = sessionId;
		// The timestamp is taken before the payload is checked, so it marks construction time; if
		// parseMessage throws, no record is produced.
		initTimestamp();
		setLevel(level);
		parseMessage(message);
	}

	private void setLevel(LogLevel level) {
		this.level = level;
	}

	private void readClassName(Hashtable<Object, Object> message) {
		Object className = message.get("className");
		if (className != null) {
			this.className = className.toString();
		}
	}

	private void readFileName(Hashtable<Object, Object> message) {
		Object fileName = message.get("fileName");
		if (fileName != null) {
			this.fileName = fileName.toString();
		}
	}

	private void readLineNumber(Hashtable<Object, Object> message) {
		Object lineNumber = message.get("lineNo");
		if (lineNumber != null) {
			this.lineNumber = lineNumber.toString();
		}
	}

	private void readMethodName(Hashtable<Object, Object> message) {
		Object methodName = message.get("methodName");
		if (methodName != null) {
			this.methodName = methodName.toString();
		}
	}

	private void readSessionId(Hashtable<Object, Object> message) {
		Object sessionId = message.get("sessionID");
		if (sessionId != null) {
			sessionId.toString();
		}
	}

	private void readThreadInfo(Hashtable<Object, Object> message) {
		Object threadInfo = message.get("threadInfo");
		if (threadInfo != null) {
			this.threadInfo = threadInfo.toString();
		}
	}

	private boolean hasNoMessage(Hashtable<Object, Object> message) {
		// True for a null or empty table, or for one lacking a "message" value; for example, a
		// table holding only "fileName" is rejected even though it is not empty.
		return (message == null || message.isEmpty() || message.get("message") == null);
	}

	private void parseMessage(Hashtable<Object, Object> message) throws LoggerException {
		if (hasNoMessage(message)) {
			throw new LoggerException(6, "logStatement cannot be null or empty.");
		}
		// Any object is accepted as the message and stored through toString; the accumulator later
		// counts its length toward the byte limit.
		this.message = message.get("message").toString();
		readSessionId(message);
		readThreadInfo(message);
		readFileName(message);
		readClassName(message);
		readMethodName(message);
		readLineNumber(message);
	}

	private void initTimestamp() {
		timestamp = new Date();
	}

	public String getClassName() {
		return className;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public LogLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getThreadInfo() {
		return threadInfo;
	}

	@Override
	public LogLevel getLogLevel() {
		return level;
	}

	@Override
	public String getLoggerName() {
		// Both getLoggerName and getSessionInfo return the session id given to the constructor.
		return sessionId;
	}

	@Override
	public String getSessionInfo() {
		return sessionId;
	}

	@Override
	public String getProcessId() {
		// Read at call time rather than stored when the record was built.
		return String.valueOf(Process.myPid());
	}

	@Override
	public String getThreadName() {
		return threadInfo;
	}

	@Override
	public String getLoggerId() {
		// Reports the shared Android ID, which is empty when no context was available at class
		// load.
		return deviceId;
	}

	@Override
	public String getFileId() {
		return fileName;
	}

	@Override
	public String getFunctionName() {
		return methodName;
	}

	@Override
	public String getLineId() {
		return lineNumber;
	}

	@Override
	public String getModuleId() {
		return className;
	}
}
