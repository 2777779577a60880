/*
 * Defines a checked exception that carries an integer error code, a domain string and an optional
 * user-info object along with the usual message and cause. The three constructors differ only in
 * whether a message, a cause or both are given. toString combines every field, plus the cause's
 * full stack trace, into one multi-line report.
 */
package com.wellato.sdkcommons.Exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class BaseException extends Exception {
    private int errorCode;
    private String domain;
    /**
     * Stays null unless setUserInfo is called, and toString prints it only when it is non-null.
     */
    private Object userInfo;

    public BaseException(int errorCode, String domain, String message) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public BaseException(int errorCode, String domain, String message, Throwable exception) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
        // initCause succeeds here because super(message) did not set a cause; a second initCause
        // call on the same exception would throw IllegalStateException.
        this.initCause(exception);
    }

    /**
     * No message is passed to super, so getMessage returns null and toString prints "ErrorMessage:
     * null".
     */
    public BaseException(int errorCode, String domain, Throwable cause) {
        this.errorCode = errorCode;
        this.domain = domain;
        this.initCause(cause);
    }

    public String getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        String exceptionString = String.format(Locale.getDefault(), "ErrorCode: %d\nErrorDomain: %s\n" +
                "ErrorMessage: %s", errorCode, domain, this.getMessage());
        if (userInfo != null) {
            exceptionString = String.format(Locale.getDefault(), "%s\nUserInfo: %s",
                    exceptionString, userInfo.toString());
        }
        Throwable cause = this.getCause();
        if (cause != null) {
            // The cause text is appended right after the previous line without a newline, so it
            // continues the ErrorMessage or UserInfo line.
            exceptionString = String.format("%sCaused by %s\n", exceptionString, cause.toString());
            //Adding stack trace
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Prints the cause's stack trace, not this exception's own trace.
            cause.printStackTrace(pw);
            pw.flush();
            exceptionString += " StackTrace: " + sw.toString() + "\n";
            pw.close();
        }
        return exceptionString;
    }
}
