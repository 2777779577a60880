package com.solvavo.vm;

/**
 * An error raised to the script: a numeric code and a message (the name the
 * callers give is for the script side and is not kept here).
 */
public class LuaError extends RuntimeException {
    private final int errorCode;
    private final String errorMessage;

    public LuaError(String message, int code) {
        this(code, null, message);
    }

    public LuaError(int code, String name, String message) {
        super(message);
        errorCode = code;
        errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
