/*
 * Keeps one shared download manager that turns each DownloadInfo into a task, runs it on a
 * two-thread priority pool and records it in a map keyed by that info. Callers go through
 * addDownloadTask and cancelTask. Outcomes come back as messages to a main-thread Handler, which
 * updates notifications and toasts and drops finished entries from the map. The pool saves the
 * notification id of each running task in SharedPreferences from beforeExecute to afterExecute,
 * and getIds hands back whatever is left there.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.R;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {

	static final boolean DEBUG = true;
	static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * Map from download info to its task. Duplicate checks use DownloadInfo equality as
	 * ConcurrentHashMap defines it. Entries are removed only through removeTask.
	 */
	private ConcurrentHashMap<DownloadInfo, CallableTask<?>> tasks;
	private ExecutorService exec = null;
	private Context mContext;
	private Handler mHandler;

	private static DownloadManager sInstance = null;

	private DownloadManager(Context context) {
		mContext = context;
		mHandler = new MyHandler(context);
		exec = new DownloadThreadPool(context);
		tasks = new ConcurrentHashMap<DownloadInfo, CallableTask<?>>();
	}

	/**
	 * The context from the first call is kept for the life of the instance. Contexts passed on
	 * later calls are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	public static final int UPDATE_REQUEST = 0;

	/**
	 * 取消下载
	 */
	public static final int CANCEL_DOWNLOAD = 209;
	/**
	 * 重复下载
	 */
	public static final int REPEAT_DOWNLOAD = 206;

	public static final int CONNECTIVITY_CHANGE = 207;

	public static final int MEDIA_UNMOUNTED = 208;

	public static final int BUSY = 210;

	public static final int STAT_DOWNLOAD_CANCEL = 199;
	public static final int STAT_DOWNLOAD_FAIL = 200;
	public static final int STAT_DOWNLOAD_DONE = 201;
	public static final int STAT_DOWNLOAD_ING = 202;
	public static final int STAT_DOWNLOAD_START = 203;
	public static final int STAT_DOWNLOAD_WAITING = 204;
	public static final int STAT_DOWNLOAD = 205;

	public static final int DOWNLOAD_TYPE_RUI = 1;
	public static final int DOWNLOAD_TYPE_APK = 2;
	public static final int DOWNLOAD_TYPE_IMAGE = 3;
	public static final int DOWNLOAD_TYPE_STREAM = 4;

	private static final String DIRTY_NOTIFICATIONS = "dirty_notis";

	/**
	 * Returns null rather than an empty array when nothing is stored. Each value is cast to
	 * Integer because addId writes it with putInt. The file is cleared afterwards, so a second
	 * call returns null until a task starts again.
	 */
	public static int[] getIds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DIRTY_NOTIFICATIONS,
				Context.MODE_PRIVATE);
		Map<String, ?> maps = sp.getAll();
		if (maps == null || maps.size() == 0)
			return null;
		int[] ids = new int[maps.size()];
		int index = 0;
		for (String key : maps.keySet()) {
			ids[index++] = (Integer) maps.get(key);
		}
		sp.edit().clear().commit();
		return ids;
	}

	/**
	 * The key is the component's flattened name, so two running tasks for the same component share
	 * one entry and the later id overwrites the earlier one.
	 */
	private static void addId(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(DIRTY_NOTIFICATIONS,
				Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	private static void removeId(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(DIRTY_NOTIFICATIONS,
				Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}

	public Handler getHandler() {
		return mHandler;
	}

	public ConcurrentHashMap<?, ?> getTasks() {
		return tasks;
	}

	public CallableTask<?> isTaskExist(DownloadInfo newInfo) {
		if (tasks != null && newInfo != null)
			return tasks.get(newInfo);
		return null;
	}

	/**
	 * 添加新的下载任务
	 * 
	 * @param newInfo
	 */
	public void addDownloadTask(DownloadInfo newInfo) {
		if (exec.isShutdown())
		{
			if (newInfo != null)
				DownLoadObserverable.getInstance().notifyDownLoadError(newInfo.downloadUrl);
			return;
		}
		if (newInfo != null) {
			// A duplicate is flushed and only triggers the repeat toast, so the same info is never
			// queued twice.
			if (isTaskExist(newInfo) != null) {
				// 重复下载
				newInfo.flush();
				mHandler.obtainMessage(REPEAT_DOWNLOAD, newInfo).sendToTarget();
				return;
			}
			// Busy means more than five tasks are waiting in the queue; running tasks are not
			// counted. With six queued, an RUI task evicts the queue head and takes its place,
			// while any other type gets the BUSY toast.
			if (((DownloadThreadPool) exec).isBusy()) {
				if (DOWNLOAD_TYPE_RUI != newInfo.type) {// 非RUI类型任务不能撤销别的任务
					newInfo.flush();
					mHandler.obtainMessage(BUSY).sendToTarget();
					return;
				} else {
					// The evicted head is removed from the map without a state broadcast or file
					// cleanup.
					Runnable task = ((DownloadThreadPool) exec).removeHead();
					if (task != null)
						removeTask(((DownloadTask) task).getTag());
				}
			}
			addTask(newInfo);
		}
	}

	public void addRunnable(Runnable command) {
		if (command != null)
			exec.execute(command);
	}

	/**
	 * 取消任务
	 * 
	 * @param info
	 */
	public void cancelTask(DownloadInfo info) {
		// After shotDown this returns silently.
		if (exec.isShutdown())
			return;
		if (info != null) {
			CallableTask<?> dt = isTaskExist(info);
			if (dt != null) {
				dt.cancel();
				// run sets progress to 0 on entry, so -1 here means run has not begun. Such a task
				// is also marked with setCancel.
				if (-1 == dt.progress)
					dt.setCancel();
			}
		}
	}

	/**
	 * Only RUI and APK types produce a task; other types add nothing. The task is handed to the
	 * pool before it is recorded in the map.
	 */
	private void addTask(DownloadInfo info) {
		if (info != null && tasks != null) {
			CallableTask<?> task = newTask(info, mContext);
			if (task == null)
				return;
			// When the work queue still holds tasks after submission, the listener is told this
			// task is waiting.
			addRunnable(task);
			tasks.putIfAbsent(info, task);
			if (((DownloadThreadPool) exec).isWaiting())
				task.onPreStart();
		}

	}

	private void removeTask(DownloadInfo info) {
		if (info != null && tasks != null) {
			((DownloadThreadPool) exec).removeInQueue(tasks.get(info));
			tasks.remove(info);
		}
	}

	public boolean cancelTask(int id) {
		// Looks only at tasks still waiting in the work queue and matches them by numeric id. A
		// task that is already running is not found, so the result is false.
		return ((DownloadThreadPool) exec).cancelTask(id);
	}

	public CallableTask<?> getTask(int id) {
		return ((DownloadThreadPool) exec).getTask(id);
	}

	public void shotDown() {
		// Stops the pool and also the scheduler that drains the buffer queue. Later
		// addDownloadTask calls then report an error to observers.
		exec.shutdown();
		((DownloadThreadPool) exec).scheduler.shutdown();
	}

	public void removeAllTasks() {
		// ConcurrentHashMap iterators tolerate removal during the loop. Each task deletes its
		// partial file and a FAIL state is broadcast before it is removed.
		if (tasks != null && (!tasks.isEmpty())) {
			Iterator<CallableTask<?>> iters = tasks.values().iterator();
			while (iters.hasNext()) {
				CallableTask<?> task = iters.next();
				task.onPreFailed();
				downloadStateChange(DownloadManager.STAT_DOWNLOAD_FAIL, ((DownloadTask) task).getTag());
				removeTask(((DownloadTask) task).getTag());
			}
		}
	}

	private void downloadStateChange(int state, DownloadInfo info) {
		// An ordered broadcast carrying the state under "downloadState" and the info under
		// "downloadInfo".
		Intent intent = new Intent(RuiIntent.getAction4DownloadStateChange());
		intent.putExtra("downloadState", state);
		intent.putExtra("downloadInfo", info);
		mContext.sendOrderedBroadcast(intent, null);
	}

	/**
	 * Built on the main looper, so toasts and notifications are shown on the UI thread whichever
	 * thread posts the message.
	 */
	private class MyHandler extends Handler {
		private Context mContext;

		private NotiManager nm;

		public MyHandler(Context context) {
			super(context.getMainLooper());
			mContext = context;
			nm = NotiManager.getInstance(mContext);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Most messages carry a DownloadInfo in obj. BUSY is sent without one, so info is null
			// in that case.
			DownloadInfo info = (DownloadInfo) msg.obj;
			switch (what) {
			// Cancels the task, deletes its file and removes its notification.
			case CANCEL_DOWNLOAD:
				// 取消任务通知栏
				cancelTask(info);
				FileUtil.deleteFile((File) info.getContent());
				nm.cancel(info.id);
				return;
			case REPEAT_DOWNLOAD:
				// 重复任务提醒
				nm.showToast(R.string.rui_download_repeat, info.name);
				return;
			case CONNECTIVITY_CHANGE:
				// A connectivity change fails every recorded task through removeAllTasks.
				removeAllTasks();
				return;
			case MEDIA_UNMOUNTED:
				return;
			case BUSY:
				nm.showToast(R.string.rui_download_busy);
				break;
			case STAT_DOWNLOAD:
				// arg1 holds the state. Done, fail and cancel end the task, so it is removed from
				// the map; a cancel also deletes the file and the notification. The notification
				// is refreshed for every state.
				int stat = msg.arg1;
				if (STAT_DOWNLOAD_DONE == stat || STAT_DOWNLOAD_FAIL == stat
						|| STAT_DOWNLOAD_CANCEL == stat) {
					removeTask(info);
					if (STAT_DOWNLOAD_CANCEL == stat) {
						FileUtil.deleteFile((File)info.getContent());
						nm.cancel(info.id);
					}
				}
				nm.showDownloadNotification(stat, info);
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

	/**
	 * Only the RUI and APK types produce a task. A listener is attached only when a context is
	 * given.
	 */
	public static CallableTask<?> newTask(DownloadInfo info, Context context) {
		if (info == null)
			return null;
		CallableTask<?> task = null;
		switch (info.type) {
		case DOWNLOAD_TYPE_RUI:
		case DOWNLOAD_TYPE_APK:
			task = new DownloadTask(info,
					context == null ? null : new DownloadListener(context));
			break;
		}
		return task;
	}
	
	
	/**
	 * Maps a download type to a priority within Thread's 1 to 10 range. For example, RUI gives 8,
	 * APK 5 and type 0 gives 9, while an unknown type keeps the default of 1.
	 */
	public static int getPriority(int type) {
		int p = 1;
		switch (type) {
		case DOWNLOAD_TYPE_RUI:
			p = 8;
			break;
		case DOWNLOAD_TYPE_STREAM:
			p = 3;
			break;
		case DOWNLOAD_TYPE_IMAGE:
			p = 4;
			break;
		case DOWNLOAD_TYPE_APK:
			p = 5;
			break;
		case 0:
			p = 9;
			break;
		}
		return p;
	}


	/**
	 * Two fixed threads that take work from a priority queue. Rejected tasks go to a buffer queue,
	 * and a scheduler re-submits one buffered task every 10 ms.
	 */
	static class DownloadThreadPool extends ThreadPoolExecutor {
		/**
		 * 核心线程数
		 */
		private static final int CORE_POOL_SIZE = 2;

		/**
		 * 最大线程数
		 */
		private static final int MAX_POOL_SIZE = 2;

		/**
		 * 空闲线程存活时间
		 */

		private static final int KEEP_ALIVE_TIME = 180;

		private static final int WORK_QUEUE_CAPACITY = 10;
		private final static int TASK_QOS_PERIOD = 10;

		/**
		 * This field is static, so every pool instance shares the same work queue.
		 * PriorityBlockingQueue is unbounded; the capacity given is only its initial size.
		 */
		private static PriorityBlockingQueue<Runnable> mWorkQueue = new PriorityBlockingQueue<Runnable>(
				WORK_QUEUE_CAPACITY);

		static Queue<Runnable> sTaskBufferQueue = new ConcurrentLinkedQueue<Runnable>();

		private static RejectedExecutionHandler handler = new RejectedExecutionHandler() {

			@Override
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
				sTaskBufferQueue.offer(r);
			}
		};

		/** 缓冲队列任务 */
		final Runnable mAccessBufferThread = new Runnable() {
			@Override
			public void run() {
				// Takes at most one buffered task per tick.
				if (hasMoreAcquire())
					execute(sTaskBufferQueue.poll());
			}
		};
		/** 线程池监控线程 */
		final ScheduledExecutorService scheduler = Executors
				.newScheduledThreadPool(1);
		/** 线程池线程句柄 */
		final ScheduledFuture<?> taskHandler = scheduler.scheduleAtFixedRate(
				mAccessBufferThread, 0, TASK_QOS_PERIOD,
				TimeUnit.MILLISECONDS);

		private Context mContext;

		/**
		 * 缓冲队列中是否还有待执行的任务
		 * 
		 * @return true 缓冲队列非空 false 缓冲队列为空
		 */
		final boolean hasMoreAcquire() {
			return sTaskBufferQueue != null
					&& (!sTaskBufferQueue.isEmpty());
		}

		public DownloadThreadPool(Context context) {
			super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
					TimeUnit.SECONDS, mWorkQueue, new PriorityThreadFactory(),
					handler);
			mContext = context;
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// Clears the id saved in beforeExecute, whether the task ended normally or threw.
			if (r instanceof DownloadTask)
				removeId(mContext, ((DownloadTask) r).getTag().component
						.flattenToString());
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			// Saves the id of the task while it runs, keyed by its component.
			if (r instanceof DownloadTask)
				addId(mContext, ((DownloadTask) r).getTag().component
						.flattenToString(), ((DownloadTask) r).getTag().id);
		}

		public boolean cancelTask(int id) {
			boolean result = false;
			CallableTask<?> task = getTask(id);
			if (task != null) {
				task.cancel();
				result = task.isCanceled();
			}
			return result;
		}

		public CallableTask<?> getTask(int id) {
			if (!mWorkQueue.isEmpty()) {
				Iterator<Runnable> iter = mWorkQueue.iterator();
				CallableTask<?> task;
				while (iter.hasNext()) {
					task = (CallableTask<?>) iter.next();
					if (id == task.id)
						return task;
				}
			}
			return null;
		}

		public boolean isWaiting() {
			return (!mWorkQueue.isEmpty());
		}
		
		public boolean isBusy() {
			// Counts waiting tasks only.
			return mWorkQueue.size() > 5;
		}

		public boolean removeInQueue(Runnable r) {
			return mWorkQueue.remove(r);
		}

		public Runnable removeHead() {
			return mWorkQueue.poll();
		}

		static class PriorityThreadFactory implements ThreadFactory {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				if (r instanceof CallableTask<?>) {
					// The thread takes the priority of the task that created it.
					t.setPriority(((CallableTask<?>) r).priority);
				}
				return t;
			}
		}
	}
}
