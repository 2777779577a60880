package com.solvavo.api.util;

/**
 * Message codes of the script thread's queue.
 */
public class Constants {
	// Runs the UI command queued in LuaWidget: the script thread's handler posts it to the main thread.
	public static final int EXECUTEUI = 2;
}
