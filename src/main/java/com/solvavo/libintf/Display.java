package com.solvavo.libintf;

/**
 * Where the VM reports an error that ends a script run.
 */
public interface Display {
    void displayError(int errorCode, String errorMsg, Throwable th);

    void displayError(int errorCode, String errorMsg, Throwable th, boolean fromStartup);
}
