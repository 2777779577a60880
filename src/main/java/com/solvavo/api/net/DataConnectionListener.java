/*
 * Callbacks for data connection state: connected with an int code, or disconnected.
 */
package com.solvavo.api.net;

public interface DataConnectionListener {
	public void onConnected(int code);
	public void onDisconnected();
}
