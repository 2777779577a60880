/*
 * Declares the operations a script uses on a worker: lifecycle, script import, sending messages to
 * it, and typed event listeners.
 */
package com.solvavo.api.worker;

import com.solvavo.vm.Function;

public interface IWorker{	
	public void terminate();
	public void close();
	public boolean importScripts(Object[] args);
	public void postMessage(Object arg);
	public void addEventListener(String type, Function listener);
	public void removeEventListener(String type, Function listener);
}
