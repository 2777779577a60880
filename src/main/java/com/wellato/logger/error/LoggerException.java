/*
 * Checked exception for the logger that pairs a numeric code with its ErrorCodes text and optional
 * free-form details, and prefixes every message with the code.
 */
package com.wellato.logger.error;

public class LoggerException extends Exception {
    private int errorCode = -1;
    private String details = null;

    public LoggerException(int errorCode, String details) {
        // The message text is resolved from the code at construction, so an unknown code gets the
        // ErrorCodes fallback text.
        super(ErrorCodes.messageFor(errorCode));
        this.errorCode = errorCode;
        this.details = details;
    }

    public LoggerException(int errorCode, String details, Throwable cause) {
        super(ErrorCodes.messageFor(errorCode), cause);
        this.details = details;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * With details present and requested, adds them as a third bracket: code 1 with details "abc"
     * gives [Error Code:1][Key Not Found][abc]. It calls super.getMessage() so the code prefix is
     * not doubled.
     */
    public String getDetailedMessage(boolean includeDetails) {
        if (includeDetails && details != null) {
            return "[Error Code:" + errorCode + "][" + super.getMessage()
                    + "][" + details + "]";
        }

        return getMessage();
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        return "[Error Code:" + errorCode + "][" + super.getMessage() + "]";
    }
}
