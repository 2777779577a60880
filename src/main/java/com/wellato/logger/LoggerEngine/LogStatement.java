/*
 * Records one log call. The constructor stamps the current time, stores the logger name and level,
 * and copies the message and optional caller details out of a key/value table into string fields.
 * It throws when the table has no message. The device model and device identifier are read once
 * per process in the static initializer and shared by every instance. LogAccumulator adds the
 * length of getLogStatement() to its byte count when it decides whether to flush.
 */
package com.wellato.logger.LoggerEngine;

import android.os.Build;
import android.provider.Settings;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Date;
import java.util.Hashtable;

public final class LogStatement {

    private String _loggerName;

    private Date date;

    private LogLevel logLevel;

    private String logStatement;

    /**
     * Optional fields start empty, so a getter returns an empty string rather than null when the
     * matching key was absent from the table.
     */
    private String sessionID = "";

    /**
     * This field is static, so one value is shared by every LogStatement, and only the static
     * initializer assigns it.
     */
    private static String deviceID = "";

    private static String deviceModel = "";

    private String threadID = "";

    private String fileName = "";

    private String className = "";

    private String methodName = "";

    private String lineNo = "";

    static {
	// This block runs once, when the class is first loaded. LoggerGlobals must therefore hold the
	// application context before any LogStatement is created. Otherwise an error is logged and
	// deviceID stays empty for the rest of the process.
	deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " "
		+ Build.VERSION.RELEASE;
	if (LoggerGlobals.getAppContext() == null)
	    LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Context is not set ");
	else
	    deviceID = Settings.Secure.getString(LoggerGlobals.getAppContext().getContentResolver(),
		    Settings.Secure.ANDROID_ID);
    }

    /*
     * constructor of LogStatement
     */
    public LogStatement(String loggerName, LogLevel logLevel, Hashtable<Object, Object> logStatement)
	    throws LoggerException {
	_loggerName = loggerName;
	// The timestamp is taken here, when the statement is built, not when the accumulator later
	// flushes it.
	setDate();
	setLogLevel(logLevel);
	// This throws LoggerException code 6 when the table is null, is empty or lacks a non-null
	// "message" entry.
	setLogStatement(logStatement);
    }

    /*
     * returns the Date of this LogStatement object
     */
    public Date getDate() {
	return date;
    }

    /*
     * sets the date to the current date
     */
    private void setDate() {
	date = new Date();

    }

    /*
     * returns the logLevel of this LogStatement object
     */
    public LogLevel getLogLevel() {
	return logLevel;
    }

    /*
     * sets the logLevel of this LogStatement Object
     *
     * @param logLevel
     */
    private void setLogLevel(LogLevel logLevel) {
	this.logLevel = logLevel;
    }

    /*
     * returns the message of the Log statement
     */
    public String getLogStatement() {
	return logStatement;
    }

    /*
     * sets the message string
     *
     * @param logStatement
     * @throws LoggerException
     */
    private void setLogStatement(Hashtable<Object, Object> logStatement) throws LoggerException {
	if (isLogStatementInvalid(logStatement)) {
	    throw new LoggerException(6,
		    "logStatement cannot be null or empty.");
	} else {
	    // Only "message" is required. Its toString() becomes the text whose length LogAccumulator
	    // counts toward its byte limit.
	    this.logStatement = logStatement.get("message").toString();
	    // Each optional key is copied with toString() only when it is present, and a missing key
	    // leaves its field at the empty default.
	    checkAndSetSessionID(logStatement);
	    checkAndSetThreadID(logStatement);
	    checkAndSetFileName(logStatement);
	    checkAndSetClassName(logStatement);
	    checkAndSetMethodName(logStatement);
	    checkAndSetLineNo(logStatement);

	}

    }

    private void checkAndSetSessionID(Hashtable<Object, Object> logStatement) {
	Object sessionID = null;
	if ((sessionID = logStatement.get("sessionID")) != null) {
	    this.sessionID = sessionID.toString();
	}
    }

    private void checkAndSetThreadID(Hashtable<Object, Object> logStatement) {
	Object threadID = null;
	// The thread value is read from the "threadInfo" key, not from a key named after the field.
	if ((threadID = logStatement.get("threadInfo")) != null) {
	    this.threadID = threadID.toString();
	}
    }

    private void checkAndSetFileName(Hashtable<Object, Object> logStatement) {
	Object fileName = null;
	if ((fileName = logStatement.get("fileName")) != null) {
	    this.fileName = fileName.toString();
	}
    }

    private void checkAndSetClassName(Hashtable<Object, Object> logStatement) {
	Object className = null;
	if ((className = logStatement.get("className")) != null) {
	    this.className = className.toString();
	}
    }

    private void checkAndSetMethodName(Hashtable<Object, Object> logStatement) {
	Object methodName = null;
	if ((methodName = logStatement.get("methodName")) != null) {
	    this.methodName = methodName.toString();
	}
    }

    private void checkAndSetLineNo(Hashtable<Object, Object> logStatement) {
	Object lineNo = null;
	if ((lineNo = logStatement.get("lineNo")) != null) {
	    this.lineNo = lineNo.toString();
	}
    }



    /*
     * helper method to check whether logStatement(argument of setLogStatement)
     * is valid or not
     *
     * @param logStatement
     *
     * @return true if logStatement is not valid, false otherwise
     */
    private boolean isLogStatementInvalid(Hashtable<Object, Object> logStatement) {

	// A null table and an empty table are both invalid, and a non-empty table still fails when
	// "message" maps to nothing.
	if (logStatement == null || logStatement.isEmpty()) {
	    return true;
	} else {
	    return ((logStatement.get("message") == null) ? true : false);
	}
    }

    /**
     * @return the loggerName
     */
    public String getLoggerName() {
	return _loggerName;
    }

    /**
     * @return Session ID of Logger
     */
    public String getSessionID() {
	return sessionID;
    }

    /**
     * This returns the shared static value, which is the same for every instance.
     */
    public String getDeviceID() {
	return deviceID;
    }

    public String getDeviceModel() {
	return deviceModel;
    }

    public String getThreadID() {
	return threadID;
    }

    public String getFileName() {
	return fileName;
    }

    public String getClassName() {
	return className;
    }

    public String getMethodName() {
	return methodName;
    }

    public String getLineNo() {
	return lineNo;
    }

}
