/*
 * Starts a launcher, then the settings activity, and works through the settings rows by clicks.
 * The screen-lock box must stop drops on the running launcher's workspace and dock. The share,
 * feedback and backup rows start activities, and the test also checks the backup summary, the
 * about dialog and the cleaner white-list dialog. Both activities read the same default
 * preferences, so the test ends by checking that a launcher started after the lock refuses drops
 * at once.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.mid.launcher.assign.BackupAndRestore;
import com.calvafen.mid.launcher.setting.RuiSettingCheckBox;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerUtilise;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RuiSettingTest {
	/**
	 * Asks the workspace whether it would take a new ShortcutInfo at cell 1,1 with no source or
	 * drag view; the lock shows as a false answer.
	 */
	private static boolean dropsOnWorkspace(Launcher l) {
		return l.getWorkspace().acceptDrop(null, 1, 1, 0, 0, null, new ShortcutInfo());
	}

	@Test
	public void locksReachTheDesktopAndRowsAct() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		assertTrue(dropsOnWorkspace(launcher));
		RuiSetting setting = Robolectric.buildActivity(RuiSetting.class).setup().get();

		RuiSettingCheckBox lock = (RuiSettingCheckBox) setting.findViewById(R.id.setting_screen_lock);
		((CheckBox) lock.findViewById(R.id.checkbox)).performClick();
		// The tick is stored under screen_lock in the default shared preferences, and the launcher
		// already running follows it without a restart.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("screen_lock", false));
		assertFalse(dropsOnWorkspace(launcher));
		assertFalse(launcher.getDockBar().acceptDrop(null, 1, 1, 0, 0, null, new ShortcutInfo()));

		// Share and feedback rows.
		setting.findViewById(R.id.share_software).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(setting).getNextStartedActivity().getAction());
		setting.findViewById(R.id.feedback).performClick();
		assertEquals(Feedback.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// The backup row opens the backup screen; its summary tells the last backup time.
		setting.findViewById(R.id.backup_and_restore).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(BackupAndRestore.class.getName(), started.getComponent().getClassName());
		// The time is written straight into the backup_time preferences, and a new settings
		// activity is built so the summary is read again at setup.
		setting.getSharedPreferences("backup_time", 0).edit().putString("backup_time", "2026-01-02 03:04").commit();
		setting = Robolectric.buildActivity(RuiSetting.class).setup().get();
		assertTrue(((TextView) setting.findViewById(R.id.backup_and_restore).findViewById(R.id.summary))
				.getText().toString().endsWith("2026-01-02 03:04"));

		// About shows the version.
		setting.findViewById(R.id.about_rui).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString()
				.endsWith(":" + RuiSetting.getAppVersionName(setting)));

		// The cleaner white list: Cancel saves nothing and leaves no tick behind; OK saves.
		setting.findViewById(R.id.write_cleaner).performClick();
		ListView list = LauncherRun.latestList();
		// Row 0's app is kept, so the list saved after OK can be compared with its package.
		AppInfo first = (AppInfo) list.getAdapter().getItem(0);
		LauncherRun.clickRow(list, 0);
		LauncherRun.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(CleanerUtilise.getWriteCleanerList(setting).isEmpty());

		// Reopened after Cancel: nothing is ticked, so one tap ticks the app and OK saves it.
		setting.findViewById(R.id.write_cleaner).performClick();
		list = LauncherRun.latestList();
		// The reopened dialog is built from the saved list, still empty after Cancel, so row 0
		// comes back unticked and one click ticks it.
		assertFalse(((AppInfo) list.getAdapter().getItem(0)).isWriteClearn);
		LauncherRun.clickRow(list, 0);
		LauncherRun.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The saved white list holds package names, not components.
		assertEquals(java.util.Arrays.asList(first.componentName.getPackageName()),
				CleanerUtilise.getWriteCleanerList(setting));

		// A launcher started later applies the saved lock at once.
		assertFalse(dropsOnWorkspace(LauncherRun.start().get()));
	}
}
