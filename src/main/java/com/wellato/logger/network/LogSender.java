/*
 * Contract for sending one log payload and reporting the outcome through a callback.
 */
package com.wellato.logger.network;

public interface LogSender {
	public void send(String param, NetworkLogger.LogCallback callback);
}
