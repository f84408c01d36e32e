/*
 * Builds AppToDockAdapter over copies of the launcher model's apps, once in hide mode (third
 * argument true) and once with the two-argument picker constructor. It checks the hide-mode order,
 * the checkbox and row taps, and that pickers keep their given order.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app list of the menu's hide dialog (hide mode) and of the dock/desktop app pickers. */
@RunWith(RobolectricTestRunner.class)
public class AppToDockAdapterTest {
	private static String title(AppInfo a) {
		// A null title becomes the empty string, so the sorting and equality checks below never
		// see null.
		return a.title == null ? "" : a.title.toString();
	}

	@Test
	public void hideModeSortsHiddenFirstAndRowsToggleHide() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (AppInfo a : launcher.getModel().getAllAppsList().data) {
			// Copies keep the isHide changes away from the model's own apps.
			AppInfo copy = new AppInfo(a);
			copy.isHide = "Notes".equals(title(a));
			apps.add(copy);
		}
		// Reversing the list first means a correct order can only come from the adapter's own
		// sort.
		Collections.reverse(apps);
		AppToDockAdapter hide = new AppToDockAdapter(launcher, apps, true);
		assertEquals("Notes", title(apps.get(0)));
		// The check starts after the hidden Notes at index 0, so the remaining apps must be in
		// case-insensitive ascending order.
		for (int i = 2; i < apps.size(); i++)
			assertTrue(title(apps.get(i - 1)).compareToIgnoreCase(title(apps.get(i))) <= 0);

		ListView parent = new ListView(launcher);
		// Row 1 is the first app that is not hidden, so its box starts unchecked.
		View row = hide.getView(1, null, parent);
		CheckBox check = (CheckBox) row.findViewById(R.id.hide_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		assertFalse(check.isChecked());
		row.performClick();
		assertTrue(apps.get(1).isHide);
		assertTrue(check.isChecked());
		row.performClick();
		assertFalse(apps.get(1).isHide);

		// the pickers keep the order they are given and leave the row taps to the list
		ArrayList<AppInfo> picked = new ArrayList<AppInfo>(apps);
		Collections.reverse(picked);
		// A snapshot to compare with after the picker adapter is built, proving it did not reorder
		// the list.
		ArrayList<AppInfo> given = new ArrayList<AppInfo>(picked);
		row = new AppToDockAdapter(launcher, picked).getView(0, null, parent);
		assertEquals(given, picked);
		assertEquals(View.GONE, row.findViewById(R.id.hide_check).getVisibility());
		assertFalse(row.isClickable());
	}
}
