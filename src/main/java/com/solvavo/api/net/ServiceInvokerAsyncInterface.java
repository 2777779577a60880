/*
 * Hooks for an asynchronous service invoker: manager binding, connection, abort and disconnection.
 */
package com.solvavo.api.net;

public interface ServiceInvokerAsyncInterface {
	public void setServiceInvokeManager(ServiceInvokeManager manager);
	public void onConnected(int requestId);
	public void abort();
	public void onDisconnected();
}
