/*
 * Shares one bounded ThreadPoolExecutor through a singleton: 128 core threads, up to 200 threads,
 * and a queue of 1000 tasks. Threads above the core count stop after 180 idle seconds.
 */
package com.huawei.pcg.service.edm.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {
	/** 核心线程数 */
	private static final int CORE_POOL_SIZE = 128;

	/** 最大线程数 */
	private static final int MAX_POOL_SIZE = 200;

	/** 空闲线程存活时间，单位：秒 */
	private static final int KEEP_ALIVE_TIME = 180;

	/** 工作队列的大小 */
	private static final int WORK_QUEUE_SIZE = 1000;

	/** 单例模式 */
	private static ThreadPoolManager instance = new ThreadPoolManager();

	private Executor threadPool;

	private ThreadPoolManager() {
		// With this bounded queue, threads beyond the 128 core threads are created only once the
		// 1000-slot queue is full.
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
					WORK_QUEUE_SIZE));
	}

	public void execute(Runnable command) {
		// Uses the executor's default AbortPolicy, so a task offered while 200 threads are busy
		// and 1000 tasks are queued throws RejectedExecutionException.
		threadPool.execute(command);
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}
}
