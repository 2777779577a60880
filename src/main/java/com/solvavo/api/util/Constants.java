package com.solvavo.api.util;

/**
 * Message codes of the script thread's queue.
 */
public class Constants {
	// Runs the UI command queued in LuaWidget (the script thread waits for the UI thread).
	public static final int EXECUTEUI = 2;
}
