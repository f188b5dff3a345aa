/*
 * Creates one shared pool of four threads on first use; at most four requests run at once and the
 * rest wait in its queue. shutdown interrupts running tasks, discards queued ones and drops the
 * instance.
 */
package com.dorratia.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared pool that runs the requests. */
public class DefaultThreadPool {

	private static DefaultThreadPool instance;
	private ExecutorService executor = Executors.newFixedThreadPool(4);

	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	/** Stops the pool; the next getInstance() makes a new one. */
	public static synchronized void shutdown() {
		if (instance != null) {
			instance.executor.shutdownNow();
			instance = null;
		}
	}
}
