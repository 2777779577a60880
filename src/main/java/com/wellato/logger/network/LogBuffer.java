/*
 * Process-wide FIFO of pending log strings, capped at RequestUtils.getTimeout() entries (110 by
 * default). getInstance must run before poll or add because it creates the static list. Both
 * methods synchronize on the single instance.
 */
package com.wellato.logger.network;

import java.util.ArrayList;

public final class LogBuffer {
	private static LogBuffer instance;
	public static ArrayList<String> entries;

	private LogBuffer() {}
	
	public synchronized String poll() {
		if (entries.size() > 0) {
			return entries.remove(0);
		}
		
		return null;
	}
	
	public synchronized void add(String value) {
		// The cap is read on every add, so a later setTimeout changes the limit for new entries.
		if (entries.size() < RequestUtils.getTimeout()) {
			entries.add(value);
		}
		else {
			// Buffer is full: drop the oldest entry
			entries.remove(0);
			entries.add(value);
		}
	}

	public synchronized static LogBuffer getInstance() {
		if (instance == null) {
			instance = new LogBuffer();
			entries = new ArrayList<String>((int)RequestUtils.getTimeout());
		}

		return instance;
	}



}
