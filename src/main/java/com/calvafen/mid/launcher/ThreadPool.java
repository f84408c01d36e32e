/*
 * Lazily builds one shared pool of three fixed worker threads. getInstance is synchronized, so
 * concurrent first calls still create only one pool.
 */
package com.calvafen.mid.launcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private int num = 3;
	private static ThreadPool mThreadPool;
	public ExecutorService executorService;

	private ThreadPool() {
		executorService = Executors.newFixedThreadPool(num);
	}

	public static synchronized ThreadPool getInstance() {
		if (mThreadPool == null)
			mThreadPool = new ThreadPool();
		return mThreadPool;
	}
}
