/*
 * Lazily creates one shared executor sized at twice the processor count; synchronized access makes
 * concurrent first calls share that single instance.
 */
package com.telvibex.tmt.concurrent;

import java.util.concurrent.ExecutorService;

public class ExecutorHolder {

	private static final int THREAD_MULTIPLIER = 2;

	private static ExecutorService executor;

	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			// Stays 1 if the processor query throws, so the pool size is at least 2.
			int cores = 1;
			try {
				cores = Math.max(1, Runtime.getRuntime().availableProcessors());
			} catch (Exception e) {

				e.printStackTrace();
			}
			executor = new BoundedExecutorService(cores * THREAD_MULTIPLIER);
		}
		return executor;
	}

}
