package com.calvafen.mid.launcher.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.dorletec.mid.launcher.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the activity with a copy of info, as the platform hands over a parcelled copy. */
	private DummyActivity start(String action, DownloadInfo info, boolean replace) {
		DownloadInfo copy = new DownloadInfo(info.name, info.downloadUrl, info.type);
		copy.content = info.content;
		info = copy;
		Intent intent = new Intent(action).setClass(app, DummyActivity.class)
				.putExtra("downloadInfo", info).putExtra("notiId", 7).putExtra("replace", replace);
		return Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
	}

	/**
	 * Presses a button of the dialog the activity asked for. Robolectric's showDialog builds
	 * dialogs through onCreateDialog(int) only; the platform, and this activity, use
	 * onCreateDialog(int, Bundle), so the dialog is built here the way the platform does.
	 */
	private static void press(DummyActivity activity, int button) {
		int id = shadowOf(activity).getLastShownDialogId();
		Dialog dialog = activity.onCreateDialog(id, null);
		activity.onPrepareDialog(id, dialog, null);
		dialog.show();
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The installer step: unknown sources lead to the settings; a file downloaded before is
	 * installed or downloaded again; a missing file ends with a toast; an update offer starts the
	 * download.
	 */
	@Test
	public void installStepBranches() throws Exception {
		File apk = new File(app.getFilesDir(), "old.apk");
		Files.copy(new File(StandInServer.DATA, "files/recommend-101.apk").toPath(), apk.toPath());
		DownloadInfo info = new DownloadInfo("Blocks", "http://recommend.example/recommend/apk/101.apk",
				DownloadManager.DOWNLOAD_TYPE_APK);
		info.content = apk.getPath();

		// unknown sources not allowed: "set" opens the settings and the step waits for them
		DummyActivity dummy = start(DownloadService.ACTION_INSTALL, info, false);
		press(dummy, DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(dummy).getNextStartedActivity().getAction());
		assertFalse(dummy.isFinishing());

		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		dummy = start(DownloadService.ACTION_INSTALL, info, true);
		press(dummy, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(dummy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk.getPath(), view.getData().getPath());
		assertFalse(dummy.isFinishing());

		dummy = start(DownloadService.ACTION_INSTALL, info, true);
		press(dummy, DialogInterface.BUTTON_NEUTRAL);
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.ACTION_DOWNLOAD, again.getAction());
		assertNull(((DownloadInfo) again.getParcelableExtra("downloadInfo")).content);
		assertFalse(apk.exists());
		assertTrue(dummy.isFinishing());

		dummy = start(DownloadService.ACTION_INSTALL, info, false);
		assertEquals(app.getString(R.string.no_find_file), ShadowToast.getTextOfLatestToast());
		assertTrue(dummy.isFinishing());

		dummy = start("com.dorletec.mid.launcher.action.SHOW_UPDATE", info, false);
		press(dummy, DialogInterface.BUTTON_POSITIVE);
		assertEquals(DownloadService.ACTION_DOWNLOAD, shadowOf(app).getNextStartedService().getAction());
		assertTrue(dummy.isFinishing());
	}
}
