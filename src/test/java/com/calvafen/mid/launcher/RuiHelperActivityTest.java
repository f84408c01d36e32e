/*
 * Starts the helper activity and checks its three text views against the activity's own display
 * metrics: the size as width*height, the density after an equals sign, and a version line
 * containing API level=35.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuiHelperActivityTest {
	@Test
	public void showsTheScreenFigures() {
		RuiHelperActivity a = Robolectric.buildActivity(RuiHelperActivity.class).setup().get();
		android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
		assertEquals(m.widthPixels + "*" + m.heightPixels, ((TextView) a.findViewById(R.id.screenSize)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.density)).getText().toString().endsWith("=" + m.density));
		assertTrue(((TextView) a.findViewById(R.id.android_version)).getText().toString().contains("API level=35"));
	}
}
