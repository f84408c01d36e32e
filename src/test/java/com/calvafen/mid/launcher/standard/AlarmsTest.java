/*
 * Tests how Alarms and AlarmSettings schedule the daily update broadcast. Alarms are read from
 * Robolectric's shadow AlarmManager and matched by the action of the intent saved in their
 * PendingIntent, then trigger times and intervals are checked. One test arms the alarm through a
 * launcher start, one through a stored last-update time, and one through the first-run path, which
 * also checks the refresh alarm's receiver.
 */
package com.calvafen.mid.launcher.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.calvafen.mid.launcher.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private static final String UPDATE = "com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST";
	/**
	 * One day in milliseconds, 86,400,000; the long literal keeps the product in long arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first scheduled alarm whose saved intent has this action, or null.
	 */
	private ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (action.equals(i.getAction())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void launcherStartArmsTheDailyUpdateAlarm() throws Exception {
		LauncherRun.start();
		ScheduledAlarm update = alarm(UPDATE);
		assertNotNull(update);
		assertEquals(DAY, update.getIntervalMs());
		assertTrue(shadowOf(update.operation).isBroadcast());
		// The autoMode default is false, so a missing extra fails.
		assertTrue(shadowOf(update.operation).getSavedIntent().getBooleanExtra("autoMode", false));
	}

	@Test
	public void missedRunFiresOnceAndRearmingKeepsThePhase() {
		long now = System.currentTimeMillis();
		// The last run was 30 h ago. last + 24 h is already 6 h past, and last + 48 h is 18 h
		// ahead, the next time the assertion expects.
		long last = now - 30 * 60 * 60 * 1000L;
		AlarmSettings.setLatestUpdatedTime(app, last);
		Alarms.enableAutoService(app);
		long next = AlarmSettings.getLatestUpdateTime(app);
		assertTrue("30 h after the last run the next is 18 h on", Math.abs(next - (now + 18 * 60 * 60 * 1000L)) < 5000);
		long once = -1;
		long repeating = -1;
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (UPDATE.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				// An interval of 0 tells the one-shot alarm from the repeating one.
				if (a.getIntervalMs() == 0) {
					once = a.getTriggerAtMs();
				} else {
					repeating = a.getTriggerAtMs();
				}
			}
		}
		// The one-shot is set at the past time last, so it fires at once, and the repeating alarm
		// starts at next.
		assertEquals("the missed run is made up at once", last, once);
		assertEquals(next, repeating);
	}

	@Test
	public void pendingFirstRunKeepsItsTimeAndRefreshReachesItsReceiver() {
		Alarms.startOnFirstRunning(app);
		long first = AlarmSettings.getLatestUpdateTime(app);
		Alarms.enableAutoService(app);
		// After the first-run schedule, enabling the service must keep its stored trigger time.
		assertEquals(first, alarm(UPDATE).getTriggerAtMs());
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// The refresh alarm is found by its interval, a day plus two minutes. Its intent must
			// resolve to exactly one registered receiver.
			if (a.getIntervalMs() == DAY + 2 * 60 * 1000L) {
				assertEquals(first, a.getTriggerAtMs());
				Intent refresh = shadowOf(a.operation).getSavedIntent();
				assertEquals(1, app.getPackageManager().queryBroadcastReceivers(refresh, 0).size());
				return;
			}
		}
		fail("no refresh alarm");
	}
}
