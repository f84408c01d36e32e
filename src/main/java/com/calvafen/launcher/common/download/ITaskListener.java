package com.calvafen.launcher.common.download;

/**
 * Life of a CallableTask: waiting, started, progress, then one of completed, failed or cancel.
 */
public interface ITaskListener {
	public void waiting(CallableTask<?> task);

	public void started(CallableTask<?> task);

	/**
	 * progress is a percentage from 1 to 100.
	 */
	public void progress(CallableTask<?> task, int progress);

	public void cancel(CallableTask<?> task, Object reason);

	public void failed(CallableTask<?> task, Exception e);

	public void completed(CallableTask<?> task, Object result);
}
