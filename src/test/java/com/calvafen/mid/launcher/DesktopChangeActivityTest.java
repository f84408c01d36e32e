/*
 * Drives three menu flows in one test: a preset desktop grid, a custom drawer grid set through a
 * dialog's seek bars, and the feedback form. Each grid choice writes backup preferences and a
 * change tag, and the launcher is then destroyed and created again. A lifecycle callback records
 * the newest Launcher so that later steps act on the live instance. The feedback step checks the
 * validation toasts, then polls the main looper until the form finishes and reads back what the
 * handler received.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calvafen.mid.launcher.theme.ThemeChooserTest;
import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.FeedbackHandler;

@RunWith(RobolectricTestRunner.class)
public class DesktopChangeActivityTest {
	/**
	 * Gives empty bodies to every callback except onActivityCreated, so the anonymous subclass
	 * below only has to supply that one.
	 */
	abstract static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	}

	private static void clickRow(ListView list, String label) {
		// Without a measure and a layout the list has no child views and getChildAt returns null
		// for every row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Only rows that were laid out are checked, and child index i is taken as adapter position
		// i. The match is a prefix, so "5 x 4" finds a row whose text starts with it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getChildAt(i) != null && ((android.widget.TextView) list.getChildAt(i)
					.findViewById(R.id.desktop_change_item_text)).getText().toString().startsWith(label)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// Reached only when no laid-out row's text starts with the label.
		fail("no row " + label);
	}

	/** The menu's grid change for the desktop and the drawer, saved and rebuilt; the feedback form sent. */
	@Test
	public void gridChangeAndFeedbackFromTheMenu() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		SharedPreferences backup = UtiliesDimension.getBackUpPreferences(launcher);

		// A one-element array, because the anonymous callback cannot assign a local variable but
		// can fill an array slot.
		final Launcher[] created = new Launcher[1];
		launcher.getApplication().registerActivityLifecycleCallbacks(new ActivityCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				// The change activity is created through the same callback, so only Launcher
				// instances are kept.
				if (activity instanceof Launcher)
					created[0] = (Launcher) activity;
			}
		});
		// The boolean passed to menuClick comes back as the isOut extra: true here, false in the
		// second flow.
		Intent intent = ThemeChooserTest.menuClick(launcher, true, 0, "305");
		assertTrue(intent.getBooleanExtra("isOut", false));
		DesktopChangeActivity change = Robolectric.buildActivity(DesktopChangeActivity.class, intent).setup().get();
		// Choosing "5 x 4" finishes the activity and stores 5 long-axis and 4 short-axis cells.
		// Only the desktop change tag (true) is set.
		clickRow((ListView) change.findViewById(R.id.layout_size_listview), "5 x 4");
		assertTrue(change.isFinishing());
		assertEquals(5, backup.getInt(UtiliesDimension.KEY_BACKUP_LONG_CELLS, 0));
		assertEquals(4, backup.getInt(UtiliesDimension.KEY_BACKUP_SHORT_CELLS, 0));
		assertTrue(UtiliesDimension.getInstance(launcher).getChangeTag(launcher, true));
		assertFalse(UtiliesDimension.getInstance(launcher).getChangeTag(launcher, false));
		// Settling lets the relaunch run, so the old launcher is destroyed and created[0] holds
		// the new one.
		LauncherRun.settle();
		assertTrue(launcher.isDestroyed());
		assertNotNull(created[0]);
		launcher = created[0];
		// The long-axis count of 5 shows up as the rows (getCountY) of the rebuilt first screen.
		assertEquals(5, ((CellLayout) launcher.getWorkspace().getChildAt(0)).getCountY());

		intent = ThemeChooserTest.menuClick(launcher, false, 0, "304");
		assertFalse(intent.getBooleanExtra("isOut", true));
		change = Robolectric.buildActivity(DesktopChangeActivity.class, intent).setup().get();
		clickRow((ListView) change.findViewById(R.id.layout_size_listview), change.getString(R.string.set_row_col_title));
		AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar rows = (SeekBar) custom.findViewById(R.id.setRowSeekBar);
		// The seek bar counts from 2, so progress p means p + 2 cells: progress 5 gives 7 rows,
		// and progress 3 gives 5 columns.
		assertEquals(UtiliesDimension.getInstance(launcher).MAX_LONG_CELLS - 2, rows.getMax());
		rows.setProgress(7 - 2);
		((SeekBar) custom.findViewById(R.id.setColSeekBar)).setProgress(5 - 2);
		custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the positive button posted, including the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(change.getString(R.string.custom_set_rowcol_toast), ShadowToast.getTextOfLatestToast());
		// Drawer sizes are stored under "appLongCells" and "appShortCells", not under the backup
		// KEY constants used for the desktop.
		assertEquals(7, backup.getInt("appLongCells", 0));
		assertEquals(5, backup.getInt("appShortCells", 0));
		assertTrue(UtiliesDimension.getInstance(launcher).getChangeTag(launcher, false));
		LauncherRun.settle();
		// The drawer change relaunches the launcher again; created[0] is always the latest
		// instance.
		launcher = created[0];

		intent = ThemeChooserTest.menuClick(launcher, true, 1, "300");
		// The size is taken first, so the new entry is found at this index even if earlier
		// submissions are already in the list.
		int received = FeedbackHandler.RECEIVED.size();
		Feedback feedback = Robolectric.buildActivity(Feedback.class, intent).setup().get();
		EditText contact = (EditText) feedback.findViewById(R.id.edittext_contact_info);
		EditText content = (EditText) feedback.findViewById(R.id.edittext_context);
		feedback.findViewById(R.id.submit).performClick();
		assertEquals(feedback.getString(R.string.context_is_empty), ShadowToast.getTextOfLatestToast());
		content.setText("The dock is too small");
		contact.setText("not-an-address");
		feedback.findViewById(R.id.submit).performClick();
		assertEquals(feedback.getString(R.string.email_is_format), ShadowToast.getTextOfLatestToast());
		contact.setText("someone@example.com");
		feedback.findViewById(R.id.submit).performClick();
		// Submission completes off the test thread. The loop idles and sleeps 20 ms up to 500
		// times (about 10 s) until the form finishes.
		for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(feedback.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Exactly one new entry, holding the typed content and the contact as separate fields.
		assertEquals(received + 1, FeedbackHandler.RECEIVED.size());
		assertEquals("The dock is too small", FeedbackHandler.RECEIVED.get(received).get("content"));
		assertEquals("someone@example.com", FeedbackHandler.RECEIVED.get(received).get("contact"));
	}
}
