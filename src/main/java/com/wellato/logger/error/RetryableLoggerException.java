/*
 * LoggerException that carries a retryable flag chosen by the thrower. The copying constructor
 * rebuilds one from an existing LoggerException's code, details and cause so the flag can be
 * attached on rethrow.
 */
package com.wellato.logger.error;

public class RetryableLoggerException extends LoggerException {
    private boolean retryable = false;

    public RetryableLoggerException(int errorCode, String details,
            Throwable cause, boolean retryable) {
        super(errorCode, details, cause);
        this.retryable = retryable;
    }

    public RetryableLoggerException(LoggerException throwable, boolean retryable) {
        super(throwable.getErrorCode(), throwable.getDetails(),
                throwable.getCause());
        this.retryable = retryable;
    }

    public boolean getRetryable() {
        return retryable;
    }
}
