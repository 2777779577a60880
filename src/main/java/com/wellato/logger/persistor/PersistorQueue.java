/*
 * Wraps an unbounded LinkedBlockingQueue of batch tables: enqueue never blocks, while dequeue
 * waits until a batch arrives and throws InterruptedException if the waiting thread is
 * interrupted.
 */
package com.wellato.logger.persistor;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PersistorQueue {
	BlockingQueue<Hashtable<Object, Object>> queue = null;

	public PersistorQueue() {
		queue = new LinkedBlockingQueue<Hashtable<Object, Object>>();
	}

	public Hashtable<Object, Object> dequeue() throws InterruptedException {

		return (queue.take());
	}

	public void enqueue(Hashtable<Object, Object> batch) {
		this.queue.add(batch);
	}
}
