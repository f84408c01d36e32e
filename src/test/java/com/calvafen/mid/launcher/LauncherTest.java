/*
 * Checks the launcher after a fresh-install start through LauncherRun. It covers the first-run
 * layout and that a second activity over the same saved data shows it again, and the options menu.
 * It checks which broadcast receivers exist and what a connectivity broadcast makes the launcher
 * send. It also checks that the update dialog appears only for the launcher's own update intent,
 * that the classify and download receivers are not exported, and that a download message delivered
 * after the launcher reference is cleared throws nothing. Each test starts its own launcher.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import com.calvafen.launcher.common.CommonTestSupport;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private static Launcher start() throws Exception {
		return LauncherRun.start().get();
	}

	/**
	 * One describe string per screen in workspace order, so the layouts of two launchers can be
	 * compared with a single equals.
	 */
	private static List<String> screens(Launcher launcher) {
		List<String> screens = new ArrayList<String>();
		Workspace workspace = launcher.getWorkspace();
		for (int i = 0; i < workspace.getChildCount(); i++) {
			screens.add(LauncherStart.describe((ViewGroup) workspace.getChildAt(i)));
		}
		return screens;
	}

	@Test
	public void firstStartShowsTheHomeScreenAndSecondStartLoadsTheSameItems() throws Exception {
		Launcher first = start();
		List<String> screens = screens(first);
		// A first start makes five screens and shows the middle one, index 2.
		assertEquals(5, screens.size());
		assertEquals(2, first.getWorkspace().getCurrentScreen());
		assertTrue(screens.get(2).contains("Browser"));
		assertNotNull(first.getHandleView());
		assertEquals(4, first.getDockBar().getDockViewArray().length);
		// The pattern needs Phone to come before Camera in the dock's child order, with anything
		// between or after them.
		assertTrue(LauncherStart.describe(first.getDockBar()).matches("Phone .*Camera .*"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.desktop_indicator).getVisibility());
		// firstcreate defaults to true when missing, so reading false shows the first start wrote
		// it.
		assertFalse(UtiliesDimension.getsPreferences(first).getBoolean("firstcreate", true));
		assertEquals(5, UtiliesDimension.getBackUpPreferences(first).getInt("workspacenum", 0));
		assertTrue(first.getModel().getAllAppsList().data.size() >= LauncherStart.APPS.length);

		// Built without LauncherRun, so the preferences and database of the first launcher stay;
		// the second must read back exactly the same screen strings.
		Launcher second = Robolectric.buildActivity(Launcher.class).setup().get(); // same app data
		LauncherStart.settle();
		assertEquals(screens, screens(second));
	}

	@Test
	public void menuKeyOpensTheMenu() throws Exception {
		Launcher launcher = start();
		// The three calls follow the order the framework uses when the menu key opens the options
		// panel: create, then prepare, then opened.
		Menu menu = new RoboMenu(launcher); // what the window does on the menu key
		launcher.onCreateOptionsMenu(menu);
		launcher.onPrepareOptionsMenu(menu);
		launcher.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(launcher.getMenuManager().isMenuShowing());
	}

	@Test
	public void receiversAreRegisteredAndAnswer() throws Exception {
		Launcher launcher = start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		String[] actions = {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_PACKAGE_ADDED,
				"com.dorletec.mid.launcher.action.CLASSIFY_REQUEST"};
		for (String action : actions) {
			assertFalse(action, app.getReceiversForIntent(new Intent(action)).isEmpty());
		}
		// The connectivity change must lead the launcher to send both request broadcasts; settle
		// runs the loader and main-looper work that sends them.
		launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LauncherStart.settle();
		List<String> sent = new ArrayList<String>();
		for (Intent intent : app.getBroadcastIntents()) {
			sent.add(intent.getAction());
		}
		assertTrue(sent.toString(), sent.contains("com.dorletec.mid.launcher.action.CLASSIFY_REQUEST"));
		assertTrue(sent.toString(), sent.contains("com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST"));
	}

	@Test
	public void updateDialogComesFromTheLaunchersOwnCheckOnly() throws Exception {
		ActivityController<Launcher> c = LauncherRun.start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The launcher's own check answers by starting an activity with the DOWNLOAD_RUI action,
		// possibly from another thread, so started activities are polled. The one-slot array lets
		// the lambda keep the matching intent once it is found.
		LauncherApplication.requestRUIUpdate(RuntimeEnvironment.getApplication(), false);
		Intent[] own = new Intent[1];
		CommonTestSupport.waitFor(() -> {
			Intent i = app.getNextStartedActivity();
			own[0] = i != null && "com.dorletec.mid.launcher.action.DOWNLOAD_RUI".equals(i.getAction()) ? i : own[0];
			return own[0] != null;
		});
		Dialog before = ShadowDialog.getLatestDialog();
		// A fresh intent with the same action and response, but without the original's other
		// extras, must leave the latest dialog unchanged; only the original intent brings up the
		// RuiAlertDialog.
		c.newIntent(new Intent(own[0].getAction()).putExtra("response", own[0].getStringExtra("response")));
		assertSame(before, ShadowDialog.getLatestDialog());
		c.newIntent(own[0]);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RuiAlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void classifyAndDownloadReceiversAreNotExported() throws Exception {
		start();
		int found = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Every registration for either action must carry RECEIVER_NOT_EXPORTED, and exactly
			// three such registrations are expected.
			if (w.intentFilter.hasAction(RuiIntent.ACTION_CLASSIFY_DONE) || w.intentFilter.hasAction(RuiIntent.getAction4DownloadStateChange())) {
				assertTrue(w.toString(), (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
				found++;
			}
		}
		assertEquals(3, found);
	}

	@Test
	public void downloadDoneAfterTheLauncherIsCollected() throws Exception {
		LancherHandlers.DownloadHandler handler = new LancherHandlers.DownloadHandler(start());
		handler.mActivity.clear(); // as the collector does once the destroyed launcher is gone
		// The message goes to a handler whose launcher reference is empty; the test passes if
		// posting it and settling throw nothing.
		handler.obtainMessage(0, 201, 0, new DownloadInfo("RUI", "http://update-server.example/a.apk", 1)).sendToTarget();
		LauncherStart.settle();
	}
}
