/*
 * Tests the silence feature from settings to ringer. ListSilenceActivity restores and saves
 * per-prayer silence checkboxes and two minute counts. With the ringer at normal, ShowAdanActivity
 * turns these into two alarms whose PendingIntents switch the ringer to vibrate and back.
 * SilenceReceiver is also driven directly by its action extra.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SilenceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void okStoresTheChoicesAndTheAdhanSilencesThePhoneThenRestoresIt() throws Exception {
		// Seeded values that the spinners must show when the screen opens.
		SettingAdan.setPerInt(app, "silence_minutes", 10);
		SettingAdan.setPerInt(app, "silence_minutes_off", 15);
		Activity screen = Robolectric.buildActivity(ListSilenceActivity.class).setup().get();
		Spinner on = (Spinner) screen.findViewById(R.id.spinner_silence);
		Spinner off = (Spinner) screen.findViewById(R.id.spinner_silence_off);
		// In the "on" list the position equals the minute count: 10 minutes is position 10.
		assertEquals(10, on.getSelectedItemPosition());
		assertEquals(13, off.getSelectedItemPosition()); // the off list starts at 2 minutes
		// Each click flips a box from unchecked to checked; dohr is left untouched and stays
		// false.
		screen.findViewById(R.id.checkBox_silence_sobh).performClick();
		screen.findViewById(R.id.checkBox_silence_maghrib).performClick();
		on.setSelection(5);
		off.setSelection(0);
		screen.findViewById(R.id.ok_silence).performClick();
		assertTrue(screen.isFinishing());
		// All five stored values are joined into one string, so one assertion checks them
		// together; off position 0 is stored as 2 minutes.
		assertEquals("true false true 5 2", SettingAdan.getPerBoolean(app, "check_silence_sobh") + " " + SettingAdan.getPerBoolean(app, "check_silence_dohr")
				+ " " + SettingAdan.getPerBoolean(app, "check_silence_maghrib") + " " + SettingAdan.getPerInt(app, "silence_minutes")
				+ " " + SettingAdan.getPerInt(app, "silence_minutes_off"));

		// Gives every source 60 seconds so the voice can play in the normal-ringer phase.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		Intent adhan = new Intent(app, ShowAdanActivity.class).putExtra("titre", "sobh");
		ShadowAlarmManager alarmManager = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // a phone already quiet: no voice, no silence alarms
		ShowAdanActivity quiet = Robolectric.buildActivity(ShowAdanActivity.class, adhan).setup().get();
		// No player is created while the ringer is already on vibrate.
		assertNull(quiet.myMediaPlayer);
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertTrue(quiet.isFinishing()); // the adhan screen closes itself after 10 minutes

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// before and after bracket the clock reading the activity takes, so trigger times are
		// checked as ranges.
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(ShowAdanActivity.class, adhan).setup();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
		// ScheduledAlarm is Comparable by trigger time, so sorting puts the "on" alarm first.
		Collections.sort(alarms);
		assertEquals(2, alarms.size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.get(0);
		ShadowAlarmManager.ScheduledAlarm second = alarms.get(1);
		long after = System.currentTimeMillis();
		// On alarm: now + silence_minutes 5 = 5 minutes.
		assertTrue(first.getTriggerAtMs() >= before + 5 * 60000 && first.getTriggerAtMs() <= after + 5 * 60000);
		// Off alarm counts from the on alarm: 5 + silence_minutes_off 2 = 7 minutes.
		assertTrue(second.getTriggerAtMs() >= before + 7 * 60000 && second.getTriggerAtMs() <= after + 7 * 60000);
		// Fires the PendingIntent at once instead of waiting; idling delivers the broadcast.
		first.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		second.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void silenceReceiverSwitchesTheRinger() {
		// The action_silence extra alone picks the ringer mode: "action_silence_on" sets vibrate
		// and "action_silence_off" sets normal.
		app.sendBroadcast(new Intent(app, SilenceReceiver.class).putExtra("action_silence", "action_silence_on"));
		ShadowLooper.idleMainLooper();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		app.sendBroadcast(new Intent(app, SilenceReceiver.class).putExtra("action_silence", "action_silence_off"));
		ShadowLooper.idleMainLooper();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
