/*
 * LoggerException that also carries a fatal flag set by the thrower. The copying constructor takes
 * the code, details and cause from an existing LoggerException, so the error can be rethrown with
 * the flag attached.
 */
package com.wellato.logger.error;

public class FatalLoggerException extends LoggerException {
    private boolean fatal = false;

    public FatalLoggerException(int errorCode, String details, Throwable cause,
            boolean fatal) {
        super(errorCode, details, cause);
        this.fatal = fatal;
    }

    public FatalLoggerException(LoggerException throwable, boolean fatal) {
        super(throwable.getErrorCode(), throwable.getDetails(),
                throwable.getCause());
        this.fatal = fatal;
    }

    public boolean getFatal() {
        return fatal;
    }
}
