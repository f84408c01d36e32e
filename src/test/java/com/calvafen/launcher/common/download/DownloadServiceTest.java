/*
 * Runs downloads end to end against StandInServer, which setUp makes the proxy of every
 * connection. Each test hands a DownloadInfo to DownloadService through start, and
 * DownloadManager's worker threads fetch it. State broadcasts reach DownloadReceiver, whose
 * main-looper Handler appends the state and its DownloadInfo to states and infos. The /slow/
 * handler holds its answer until gate opens, so downloads stay running long enough to test
 * repeats, queueing and cancels. setUp stops any earlier test's pool before clearing the
 * singletons, and tearDown opens gate and stops the server.
 */
package com.calvafen.launcher.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.calvafen.launcher.common.CommonTestSupport;
import com.calvafen.launcher.common.NotiManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Downloads through DownloadService and DownloadManager from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * downloadsAFile compares the saved file's length with the file under StandInServer.DATA that
	 * this path names, so the path and that file must match.
	 */
	static final String APK = "http://update-server.example/files/launcher-update.apk";
	/**
	 * Every URL under this prefix reaches the /slow/ handler from setUp, so a download of it stays
	 * running until gate is counted down.
	 */
	static final String SLOW = "http://apps.example/slow/";

	Application app;
	StandInServer server;
	ServiceController<DownloadService> service;
	/**
	 * A count of one, so a single countDown releases every waiting /slow/ request at once; a later
	 * countDown at zero does nothing, so tearDown can call it again.
	 */
	final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * The handler appends to states and infos together, so equal indexes describe one message;
	 * count depends on that pairing.
	 */
	final List<Integer> states = new CopyOnWriteArrayList<Integer>();
	final List<DownloadInfo> infos = new CopyOnWriteArrayList<DownloadInfo>();
	/**
	 * Only onLoadCancel records anything, because duplicateAndCancel checks that the running
	 * download's cancel reaches observers exactly once.
	 */
	final List<String> observedCancels = new CopyOnWriteArrayList<String>();
	final DownloadObserver observer = new DownloadObserver() {
		public void onLoadStart(String url) {
		}

		public void onLoadEnd(String url) {
		}

		public void onLoadError(String url) {
		}

		public void onLoadCancel(String url) {
			observedCancels.add(url);
		}

		public void onLoadPosition(String url, int position) {
		}
	};

	@Before
	public void setUp() throws Exception {
		// The singletons keep the first Application; each test has its own. The pools share one
		// queue, so an earlier test's pool must not take this test's tasks.
		Field instance = DownloadManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// Runs only when an earlier test built a manager. shutdownNow interrupts its workers, and
		// waiting up to ten seconds for them to end comes before sInstance is cleared, while the
		// old pool can still be reached.
		if (instance.get(null) != null) {
			Field exec = DownloadManager.class.getDeclaredField("exec");
			exec.setAccessible(true);
			ExecutorService pool = (ExecutorService) exec.get(instance.get(null));
			pool.shutdownNow();
			pool.awaitTermination(10, TimeUnit.SECONDS);
		}
		// With both fields null, the next getInstance builds each singleton with this test's
		// Application.
		CommonTestSupport.reset(DownloadManager.class, "sInstance");
		CommonTestSupport.reset(NotiManager.class, "sInstance");
		app = RuntimeEnvironment.getApplication();
		server = CommonTestSupport.startStandInServer();
		// If the wait is interrupted or runs out after ten seconds, the handler still answers 200.
		server.register("/slow/", ex -> {
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			StandInServer.send(ex, 200, "application/octet-stream", "slow");
		});
		// msg.arg1 carries the state and msg.obj the DownloadInfo it concerns.
		DownloadReceiver receiver = new DownloadReceiver(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				states.add(msg.arg1);
				infos.add((DownloadInfo) msg.obj);
			}
		});
		app.registerReceiver(receiver, receiver.getFilter(), Context.RECEIVER_NOT_EXPORTED);
		// One created service per test; start delivers each command to it by hand.
		service = Robolectric.buildService(DownloadService.class).create();
		// DownLoadObserverable is not reset between tests, so tearDown must unregister this
		// observer or later tests would feed a stale list.
		DownLoadObserverable.getInstance().registerObserver(observer);
	}

	@After
	public void tearDown() {
		// Releases any /slow/ request still blocked, so its handler answers at once instead of
		// waiting out its ten seconds after the test.
		gate.countDown();
		server.stop();
		DownLoadObserverable.getInstance().unRegisterObserver(observer);
	}

	/** Hands what startDownload asked the system for to the service. */
	void start(DownloadInfo info) {
		DownloadService.startDownload(app, info);
		// Under Robolectric, startDownload only records the Intent; it is taken here, so each
		// start consumes exactly one started-service Intent.
		Intent intent = shadowOf(app).getNextStartedService();
		service.get().onStartCommand(intent, 0, 1);
	}

	/** Waits as CommonTestSupport.waitFor does, then runs the main looper once more. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		CommonTestSupport.waitFor(done);
		// The extra pass handles messages posted in the same round as the awaited state, such as a
		// notification, before the asserts read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsAFile() throws Exception {
		DownloadInfo info = new DownloadInfo("Launcher", APK, DownloadManager.DOWNLOAD_TYPE_RUI);
		start(info);
		// If DONE never comes within about five seconds, waitFor just returns and the asserts
		// below report the failure.
		waitFor(() -> states.contains(DownloadManager.STAT_DOWNLOAD_DONE));

		assertEquals(DownloadManager.STAT_DOWNLOAD_START, (int) states.get(0));
		assertTrue(states.contains(DownloadManager.STAT_DOWNLOAD_ING));
		assertEquals(DownloadManager.STAT_DOWNLOAD_DONE, (int) states.get(states.size() - 1));
		DownloadInfo done = infos.get(infos.size() - 1);
		File file = new File(done.getPath());
		assertTrue(file.getName(), file.getName().endsWith(".apk"));
		assertEquals(new File(StandInServer.DATA, "files/launcher-update.apk").length(), file.length());
		assertEquals(100, done.progress);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The finished notification is posted under the DownloadInfo's own id.
		assertEquals(app.getString(com.calvafen.launcher.common.R.string.rui_download_done_content),
				shadowOf(nm).getNotification(info.id).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		// A finished download leaves the manager's task list.
		assertNull(DownloadManager.getInstance(app).isTaskExist(info));
	}

	@Test
	public void typeWithNoTaskIsNotQueued() {
		// The query string gives a URL distinct from APK. An image-type download never enters the
		// task list, so the assert needs no waiting.
		DownloadInfo image = new DownloadInfo("Logo", APK + "?logo", DownloadManager.DOWNLOAD_TYPE_IMAGE);
		start(image);
		assertNull(DownloadManager.getInstance(app).isTaskExist(image));
	}

	@Test
	public void unwritableFolderFails() throws Exception {
		// A file stands where the downloads folder would be made.
		assertTrue(new File(app.getFilesDir(), "downloads").createNewFile());
		start(new DownloadInfo("Launcher", APK, DownloadManager.DOWNLOAD_TYPE_RUI));
		// Waiting for either end state lets a download that wrongly succeeds end the wait at once
		// instead of timing out.
		waitFor(() -> states.contains(DownloadManager.STAT_DOWNLOAD_FAIL) || states.contains(DownloadManager.STAT_DOWNLOAD_DONE));

		assertEquals(DownloadManager.STAT_DOWNLOAD_FAIL, (int) states.get(states.size() - 1));
	}

	/**
	 * Counts messages with the given state for the given download, pairing states and infos by
	 * index and matching with DownloadInfo.equals.
	 */
	int count(DownloadInfo info, int state) {
		int n = 0;
		for (int i = 0; i < states.size(); i++)
			if (states.get(i) == state && infos.get(i).equals(info))
				n++;
		return n;
	}

	@Test
	public void duplicateAndCancel() throws Exception {
		DownloadInfo a = new DownloadInfo("A", SLOW + "a", DownloadManager.DOWNLOAD_TYPE_APK);
		DownloadInfo b = new DownloadInfo("B", SLOW + "b", DownloadManager.DOWNLOAD_TYPE_APK);
		start(a);
		start(b);
		// Both slow downloads must have started before the repeat and the queued ones below are
		// asked for.
		waitFor(() -> count(a, DownloadManager.STAT_DOWNLOAD_START) + count(b, DownloadManager.STAT_DOWNLOAD_START) == 2);
		DownloadManager dm = DownloadManager.getInstance(app);

		// Asked again while it runs: told, not queued twice.
		start(new DownloadInfo("A", SLOW + "a", DownloadManager.DOWNLOAD_TYPE_APK));
		// Running the looper shows the toast for the repeat request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(com.calvafen.launcher.common.R.string.rui_download_repeat, "A"),
				ShadowToast.getTextOfLatestToast());

		// Both threads are busy, so these wait. One is cancelled by its info (the notification's
		// cancel), one by its id; the first never runs.
		DownloadInfo c = new DownloadInfo("C", APK + "?c", DownloadManager.DOWNLOAD_TYPE_APK);
		DownloadInfo d = new DownloadInfo("D", APK + "?d", DownloadManager.DOWNLOAD_TYPE_APK);
		start(c);
		start(d);
		shadowOf(Looper.getMainLooper()).idle();
		// c was announced as waiting exactly once.
		assertEquals(1, count(c, DownloadManager.STAT_DOWNLOAD_WAITING));
		// The cancel intent goes to the service with a new start id; idling afterwards shows its
		// toast.
		service.get().onStartCommand(DownloadService.getCancelIntent(app, c), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dm.isTaskExist(c));
		assertEquals(app.getString(com.calvafen.launcher.common.R.string.rui_download_cancel, "C"),
				ShadowToast.getTextOfLatestToast());
		// By id, the queued d can be cancelled, but the running a cannot; a is cancelled next
		// through its cancel intent.
		assertTrue(dm.cancelTask(d.id));
		assertFalse(dm.cancelTask(a.id));

		// A running download cancelled by its info.
		service.get().onStartCommand(DownloadService.getCancelIntent(app, a), 0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening gate lets b finish and a's request return after a was cancelled.
		gate.countDown();
		waitFor(() -> count(b, DownloadManager.STAT_DOWNLOAD_DONE) == 1 && count(d, DownloadManager.STAT_DOWNLOAD_CANCEL) == 1
				&& count(a, DownloadManager.STAT_DOWNLOAD_CANCEL) == 1);

		assertEquals(1, count(a, DownloadManager.STAT_DOWNLOAD_CANCEL));
		assertEquals(1, java.util.Collections.frequency(observedCancels, a.downloadUrl));
		assertEquals(0, count(a, DownloadManager.STAT_DOWNLOAD_DONE));
		// c was cancelled while queued, so no START was ever sent for it.
		assertEquals(0, count(c, DownloadManager.STAT_DOWNLOAD_START));
		assertEquals(1, count(d, DownloadManager.STAT_DOWNLOAD_CANCEL));
		assertEquals(0, count(d, DownloadManager.STAT_DOWNLOAD_DONE));
		assertEquals(1, count(b, DownloadManager.STAT_DOWNLOAD_DONE));
		// Cancelled, finished and never-started tasks have all left the manager.
		assertTrue(dm.getTasks().isEmpty());
	}
}
