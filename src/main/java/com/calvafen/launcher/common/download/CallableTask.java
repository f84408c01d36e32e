package com.calvafen.launcher.common.download;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task of the download pool. The pool's priority queue takes the highest priority first, and
 * tasks of equal priority in the order they were made.
 */
public abstract class CallableTask<V> implements Runnable, Callable<V>, Comparable<CallableTask<?>> {
	private static final AtomicLong sSeq = new AtomicLong();

	private final long seq = sSeq.getAndIncrement();
	protected ITaskListener listener;
	/** -1 until run() starts. */
	public int progress = -1;
	protected volatile boolean canceled = false;
	/** The notification id of what the task works on. */
	public int id;
	public int priority;

	public CallableTask(int priority, ITaskListener listener) {
		this.priority = priority;
		this.listener = listener;
	}

	public void cancel() {
		canceled = true;
	}

	/**
	 * Cancels a task that has not started yet and tells its listener once.
	 */
	public void setCancel() {
		canceled = true;
		if (listener != null)
			listener.cancel(this, null);
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected void setProgress(int progress) {
		this.progress = progress;
		if (listener != null)
			listener.progress(this, progress);
	}

	protected abstract V getTag();

	protected abstract V get() throws Exception;

	protected void onPreStart() {
	}

	protected void onPreDone() {
	}

	protected void onPreFailed() {
	}

	@Override
	public int compareTo(CallableTask<?> another) {
		if (priority != another.priority)
			return priority > another.priority ? -1 : 1;
		return seq < another.seq ? -1 : (seq == another.seq ? 0 : 1);
	}
}
