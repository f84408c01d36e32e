/*
 * Tests the backup-and-restore screen by tapping its list rows and confirming each dialog. Row 0
 * backs up the desktop, row 1 restores it, and row 2 restores the first layout. Each result is
 * checked through the favorites content provider's row count, toasts and the static flags in
 * BackupAndRestoreTools.
 */
package com.calvafen.mid.launcher.assign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.LauncherSettings;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreTest {
	/**
	 * Counts every row in the favorites table and closes the cursor before returning.
	 */
	private static int rows(Launcher l) {
		Cursor c = l.getContentResolver().query(LauncherSettings.Favorites.getContentUri(), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void choose(BackupAndRestore screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.cornerList);
		// The clicked view comes straight from the adapter, so the list needs no layout. The row
		// index serves as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		LauncherRun.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void backupThenRestoreBringsTheDesktopBack() throws Exception {
		ActivityController<Launcher> controller = LauncherRun.start();
		Launcher launcher = controller.get();
		int before = rows(launcher);
		// A started launcher must already have saved a desktop, or the restore check below would
		// prove nothing.
		assertTrue(before > 0);
		BackupAndRestore screen = Robolectric.buildActivity(BackupAndRestore.class).setup().get();
		choose(screen, 0);
		assertEquals(launcher.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(launcher.getSharedPreferences("backup_time", 0).getString("backup_time", null));

		// Emptying the table shows that the later restore, not the existing data, brings the rows
		// back.
		launcher.getContentResolver().delete(LauncherSettings.Favorites.getContentUri(), null, null);
		assertEquals(0, rows(launcher));
		choose(screen, 1);
		assertTrue(screen.isFinishing());
		assertEquals(before, rows(launcher));

		// Back on the desktop the launcher reads the flag and loads the restored rows.
		controller.pause().resume();
		LauncherRun.settle();
		// The launcher clears this flag once it has loaded the restored rows.
		assertFalse(BackupAndRestoreTools.dbRestore);
		int items = 0;
		// Each workspace child is a screen, and its children are the items placed on it, so the
		// sum is the number of items shown.
		for (int s = 0; s < launcher.getWorkspace().getChildCount(); s++) {
			items += ((android.view.ViewGroup) launcher.getWorkspace().getChildAt(s)).getChildCount();
		}
		assertTrue(items > 0);

		// No first-layout file: a toast, and nothing changes.
		BackupAndRestoreTools.getBackupFile(launcher, true).delete();
		choose(screen, 2);
		assertEquals(launcher.getString(R.string.a_key_restore_failed_nofile), ShadowToast.getTextOfLatestToast());
		// With the file gone, the first-layout restore flag must not be set.
		assertFalse(BackupAndRestoreTools.dbFirstRestore);
		// Drains any work still posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
