/*
 * Checks how adhan alarms are chosen and scheduled. The first test ticks boxes on
 * ListAdanActivity, presses OK, checks the stored choices, and then runs AdanUpdate.upDateAdan
 * twice on a Monday. The second test runs upDateAdan on a Friday, where the midday adhan follows
 * the jumu'a choice rather than the dohr one. adhanAlarms gathers the scheduled alarms whose
 * intent goes to the show-adhan task. It fails on a duplicate prayer name, on a wrong alarm type,
 * or when the "time" extra and the trigger time differ. assertDue compares a trigger time with the
 * prayer's minute on the expected day.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import zn.Bestapss2016.AdaanMaroc.utils.Heure;

@RunWith(RobolectricTestRunner.class)
public class AdanSchedulingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Both tests read Rabat's prayer times.
		SettingAdan.setPerString(app, "nomville_fr", "Rabat");
	}

	@After
	public void restoreZone() {
		// Puts back the real default time zone after the test's clock setup.
		TimeZone.setDefault(MainActivityTest.REAL_ZONE);
	}

	/** Sets the app's wall clock (MainActivityTest.setClock) to the next such weekday, or today, at hour:00. */
	private void wallClock(DayOfWeek weekday, int hour) {
		LocalDate day = MainActivityTest.today();
		// Stays on today when today is already that weekday. Otherwise it moves forward by up to
		// six days.
		while (day.getDayOfWeek() != weekday) {
			day = day.plusDays(1);
		}
		MainActivityTest.setClock(day, hour, 0);
	}

	/** Adhan alarms by prayer name. */
	private Map<String, ShadowAlarmManager.ScheduledAlarm> adhanAlarms() {
		Map<String, ShadowAlarmManager.ScheduledAlarm> byTitre = new HashMap<String, ShadowAlarmManager.ScheduledAlarm>();
		// Alarms with any other receiver_action, such as alerts, are skipped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent sent = Shadows.shadowOf(alarm.operation).getSavedIntent();
			if ("receiver_showathan".equals(sent.getStringExtra("receiver_action"))) {
				// put returns the previous alarm for that name. Requiring null means a prayer
				// scheduled twice fails the test.
				assertEquals(null, byTitre.put(sent.getStringExtra("titre"), alarm));
				assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
				assertTrue(alarm.isAllowWhileIdle()); // setExactAndAllowWhileIdle
				// The receiver gets the planned time in the "time" extra, and it must equal the
				// real trigger time.
				assertEquals(alarm.getTriggerAtMs(), sent.getLongExtra("time", 0));
			}
		}
		return byTitre;
	}

	/** The alarm is due at that prayer's minute, today or tomorrow (the app keeps the milliseconds of now). */
	private void assertDue(Heure heure, int daysAhead, ShadowAlarmManager.ScheduledAlarm alarm) {
		// Starts from the current time on the test's clock. Its fields are then set to the
		// prayer's minute, moved by daysAhead days.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, heure.getHeure());
		calendar.set(Calendar.MINUTE, heure.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, daysAhead);
		// For example, with asr at 15:47 and a clock showing 312 ms, the alarm is at 15:47:00.312,
		// so late is 312. Anything from 0 to 999 passes.
		long late = alarm.getTriggerAtMs() - calendar.getTimeInMillis();
		assertTrue(late >= 0 && late < 1000);
	}

	@Test
	public void okStoresTheChoicesAndEachCheckedPrayerGetsOneExactAlarm() {
		wallClock(DayOfWeek.MONDAY, 10);
		// Stored as true before the screen opens, so the checkbox starts checked and the click
		// below clears it.
		SettingAdan.setPerBoolean(app, "check_maghrib", true);
		Activity screen = Robolectric.buildActivity(ListAdanActivity.class).setup().get();
		assertTrue(((CheckBox) screen.findViewById(R.id.checkBox_maghrib)).isChecked());
		// Each click toggles its box: sobh, asr, isha and jumu'a turn on, and maghrib turns off.
		// Dohr is not clicked and stays off, which gives the stored values checked below.
		for (int box : new int[] {R.id.checkBox_sobh, R.id.checkBox_asr, R.id.checkBox_isha, R.id.checkBox_jumoua, R.id.checkBox_maghrib}) {
			screen.findViewById(box).performClick();
		}
		screen.findViewById(R.id.ok_adan).performClick();
		assertTrue(screen.isFinishing());
		String[] keys = {"check_sobh", "check_dohr", "check_asr", "check_maghrib", "check_isha", "check_jumoaa"};
		boolean[] stored = {true, false, true, false, true, true};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], stored[i], SettingAdan.getPerBoolean(app, keys[i]));
		}

		AdanUpdate update = new AdanUpdate(app);
		update.upDateAdan();
		update.upDateAdan(); // a second run replaces, never adds
		HeureAdan times = update.getHeureAdan();
		Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = adhanAlarms();
		// The three alarms are sobh, asr and isha.
		assertEquals(3, alarms.size()); // not dohr: on Monday the jumu'a choice does not count
		assertDue(times.getSobh(), 1, alarms.get("sobh")); // passed at 10:00: tomorrow
		assertDue(times.getAsr(), 0, alarms.get("asr"));
		assertDue(times.getIsha(), 0, alarms.get("isha"));
	}

	@Test
	public void onFridayTheMiddayAdhanFollowsTheJumuaChoice() {
		wallClock(DayOfWeek.FRIDAY, 10);
		// On Friday, dohr checked with jumu'a unchecked must give no midday alarm.
		SettingAdan.setPerBoolean(app, "check_dohr", true);
		AdanUpdate update = new AdanUpdate(app);
		update.upDateAdan();
		assertFalse(adhanAlarms().containsKey("dohr"));

		SettingAdan.setPerBoolean(app, "check_dohr", false);
		SettingAdan.setPerBoolean(app, "check_jumoaa", true);
		// The same AdanUpdate runs again after the settings change. At 10:00, dohr is still ahead,
		// so the alarm falls today.
		update.upDateAdan();
		assertDue(update.getHeureAdan().getDohr(), 0, adhanAlarms().get("dohr"));
	}
}
