package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineSmokeTest {
	@Test
	public void resourcesKeepTheGivenIds() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("Launcher", app.getString(com.dorletec.mid.launcher.R.string.application_name));
	}
}
