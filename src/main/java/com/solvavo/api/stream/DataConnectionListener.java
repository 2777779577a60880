package com.solvavo.api.stream;

//This class is being used for listening for connection state
//of the data connection state
public interface DataConnectionListener{
	/**
	 * Called when a data connection becomes available, with its state.
	 */
	public void onConnected(int connectionState);
	public void onDisconnected();
}
