package com.solvavo.android;

/**
 * Build configuration constants.
 */
public final class BuildConfig {
    
    public static final boolean DEBUG = true;
    
    static {
        try {Class.forName("");}catch (Exception e) {}
    }
}
