/*
 * Tests the check for a newer launcher. setUp clears NotiManager and makes StandInServer the
 * proxy. check cancels all notifications, calls LauncherApplication.requestRUIUpdate and waits
 * until the ID_RUI_UPDATE notification shows text other than the checking ticker, then returns
 * that text. setVersionCode changes the installed version the check compares with the server's
 * answer. Later steps replace the server's handler, stop the server or remove the network to reach
 * each error text.
 */
package com.calvafen.launcher.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.calvafen.launcher.common.CommonTestSupport;
import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.R;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherApplication;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The check for a newer launcher: LauncherApplication.requestRUIUpdate, RUIUpdateCheckExecutor, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RUIUpdateCheckExecutorTest {
	Application app;
	StandInServer server;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		CommonTestSupport.reset(NotiManager.class, "sInstance");
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server = CommonTestSupport.startStandInServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The text of the update notification once it is no longer "checking". */
	String check() throws InterruptedException {
		final String checking = app.getString(R.string.rui_update_check_ticker);
		// Cancelling first keeps the previous check's final text from ending the wait at once.
		nm.cancelAll();
		LauncherApplication.requestRUIUpdate(app, false);
		CommonTestSupport.waitFor(() -> {
			String t = text(NotiManager.ID_RUI_UPDATE);
			// The wait ends on a posted text other than the checking ticker.
			return t != null && !t.equals(checking);
		});
		return text(NotiManager.ID_RUI_UPDATE);
	}

	String text(int id) {
		Notification n = shadowOf(nm).getNotification(id);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	void setVersionCode(int code) {
		// Sets the version code stored for this app, which the check reads as the installed
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	@Test
	public void offersANewerLauncher() throws Exception {
		// With version 1, the server's answer counts as newer.
		setVersionCode(1);
		assertEquals(app.getString(R.string.rui_update_new_content), check());

		// An offered update starts the Launcher activity with the download action and the server's
		// JSON under "response".
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dorletec.mid.launcher.action.DOWNLOAD_RUI", download.getAction());
		assertEquals(Launcher.class.getName(), download.getComponent().getClassName());
		JSONObject response = new JSONObject(download.getStringExtra("response"));
		assertEquals("http://update-server.example/files/launcher-update.apk", response.getString("downloadUrl"));
		assertNotNull(response.getString("describe"));
	}

	@Test
	public void noUpdateAndErrors() throws Exception {
		// The newest version already: no update, told by a toast, nothing started.
		setVersionCode(2);
		// With version 2, the server's answer offers nothing newer.
		assertEquals(app.getString(R.string.rui_no_update), check());
		assertEquals(app.getString(R.string.rui_no_update), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A server that answers other than 200 is a server error.
		server.register("/rui/update", ex -> StandInServer.send(ex, 500, "text/plain", "oops"));
		// A status of 500 gives the server-running text.
		assertEquals(app.getString(R.string.rec_server_running), check());
		// No server at all.
		server.stop();
		// With the server stopped, the connection fails and the network error text is shown.
		assertEquals(app.getString(R.string.rui_network_erro), check());

		// No network: only the network notification.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		nm.cancelAll();
		LauncherApplication.requestRUIUpdate(app, false);
		// One pass is enough here, because no check is sent without a network.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.set_no_network), text(NotiManager.ID_NETWORK));
		// No update notification is posted at all.
		assertNull(text(NotiManager.ID_RUI_UPDATE));
	}
}
