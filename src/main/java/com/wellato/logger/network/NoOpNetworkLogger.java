/*
 * LogSender that only prints a line and counts how many times send was called. count is public and
 * static, and it resets to zero only when the singleton is first created.
 */
package com.wellato.logger.network;

public class NoOpNetworkLogger implements LogSender {
	private static NoOpNetworkLogger instance;

	public static int count;

	public synchronized static NoOpNetworkLogger getInstance() {
		if (instance == null) {
			instance = new NoOpNetworkLogger();
			count = 0;
		}

		return instance;
	}

	private synchronized void incrementCount() {
		count++;
	}

	@Override
	public void send(String message,
			com.wellato.logger.network.NetworkLogger.LogCallback callback) {
		System.out.println("Do nothing");
		incrementCount();

	}

}
