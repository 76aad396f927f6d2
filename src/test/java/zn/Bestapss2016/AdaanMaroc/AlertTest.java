/*
 * Tests the alert that comes before an adhan. AlertAvantAdanActivity stores the chosen sound from
 * ListSoundAlert, the asr offset, the volume and the sound type, and AdanUpdate turns them into
 * one alert alarm. A missing phone sound must not block the screen or the receiver. Preview
 * players must be released. fire sends the same alert extras either through AlarmReceiver's
 * "receiver_alert" task or straight to AlertReceiver, runs the main looper, and returns
 * notification 1102 or null. The delivery tests run both paths and check the time window, beep,
 * vibration, ringer mode, music volume restore and tap target. AlertActivity's OK stores its
 * choices and schedules an hourly update.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used to read and set the music stream, which the alert raises while it plays.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		// Every player reports a 2000 ms length. The beep test depends on this, so that 3 s of
		// looper time runs past the beep's end.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		SettingAdan.setPerString(app, "nomville_fr", "Rabat");
		// Sound type 1 is stored before each test. The alert_adan_sound click in the first test
		// moves it to 2.
		SettingAdan.setPerInt(app, "active_adkar_sound", 1);
	}

	@Test
	public void okStoresTheAlertSettingsAndTheAlertIsScheduledBeforeThePrayer() {
		// A stored volume of 10 must appear on the screen when it opens.
		SettingAdan.setPerInt(app, "alert_salat_volume", 10);
		ActivityController<AlertAvantAdanActivity> controller = Robolectric.buildActivity(AlertAvantAdanActivity.class).setup();
		Activity screen = controller.get();
		assertEquals("10", ((TextView) screen.findViewById(R.id.tv_time_alert_salat_volume)).getText().toString());
		screen.findViewById(R.id.btn_alert_sound_find).performClick();
		// Robolectric does not launch started activities, so the test builds ListSoundAlert itself
		// from the captured intent.
		Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(ListSoundAlert.class.getName(), chooser.getComponent().getClassName());
		// Pausing and resuming the settings screen around the chooser mimics leaving it and coming
		// back. Row 2 of the list is what the expected "beep3" confirms as stored.
		controller.pause();
		Activity sounds = Robolectric.buildActivity(ListSoundAlert.class, chooser).setup().get();
		((ListView) sounds.findViewById(R.id.list_sound_alert)).setItemChecked(2, true);
		sounds.findViewById(R.id.ok__sound_alert).performClick();
		controller.resume();

		screen.findViewById(R.id.checkBox_alert_salat_asr).performClick();
		((SeekBar) screen.findViewById(R.id.seekBar_alert_salat_asr)).setProgress(12);
		((SeekBar) screen.findViewById(R.id.seekBar_alert_salat_volume)).setProgress(6);
		screen.findViewById(R.id.alert_adan_sound).performClick(); // sound -> vibration
		screen.findViewById(R.id.ok_alert_alarm).performClick();
		assertTrue(screen.isFinishing());
		// In order: the sound name, asr on, dohr off, 12 minutes, volume 6, and sound type 2 after
		// the click.
		assertEquals("beep3 true false 12 6 2", SettingAdan.getPerString(app, "alert_salat_sound") + " " + SettingAdan.getPerBoolean(app, "active_alert_salat_asr")
				+ " " + SettingAdan.getPerBoolean(app, "active_alert_salat_dohr") + " " + SettingAdan.getPerInt(app, "active_alert_salat_asr_time")
				+ " " + SettingAdan.getPerInt(app, "alert_salat_volume") + " " + SettingAdan.getPerInt(app, "active_adkar_sound"));

		long before = System.currentTimeMillis();
		AdanUpdate update = new AdanUpdate(app);
		update.upDateAdan();
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent sent = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// The path extra is empty because the sound comes from the app's own list. The brackets
		// make an empty value visible.
		assertEquals("receiver_alert asr beep3 [] 6 2", sent.getStringExtra("receiver_action") + " " + sent.getStringExtra("titre") + " "
				+ sent.getStringExtra("beep") + " [" + sent.getStringExtra("path") + "] " + sent.getIntExtra("volume", 0) + " " + sent.getIntExtra("sound_type", 0));
		// 12 minutes before asr, the next time that comes (today or tomorrow)
		Heure asr = update.getHeureAdan().getAsr();
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(alarm.getTriggerAtMs());
		// For example, asr at 15:47 is minute 947, so the alert is due at minute 935, which is
		// 15:35.
		assertEquals(asr.getHeure() * 60 + asr.getMinute() - 12, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
		// The next occurrence lies within 24 hours of when the update ran.
		assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= before + 24 * 3600000L);
	}

	@Test
	public void theScreenStillOpensAndSavesOnceThePhoneSoundIsDeleted() {
		// alert_salat_from 1 makes the screen load the phone file path, which points at no file.
		// Opening and OK must still work and store the volume.
		SettingAdan.setPerInt(app, "alert_salat_from", 1);
		SettingAdan.setPerString(app, "alert_salat_from_phone_path", "/sdcard/Music/bell.ogg"); // no such file
		Activity screen = Robolectric.buildActivity(AlertAvantAdanActivity.class).setup().get();
		((SeekBar) screen.findViewById(R.id.seekBar_alert_salat_volume)).setProgress(4);
		screen.findViewById(R.id.ok_alert_alarm).performClick();
		assertEquals(4, SettingAdan.getPerInt(app, "alert_salat_volume"));
	}

	/** Each sound left behind, on the settings screen or in the sound list, is released. */
	@Test
	public void previewPlayersAreReleased() {
		ActivityController<AlertAvantAdanActivity> settings = Robolectric.buildActivity(AlertAvantAdanActivity.class).setup();
		// myMediaPlayer is private, so it is read by reflection. Pausing must release it, which
		// moves it to END.
		MediaPlayer first = ReflectionHelpers.getField(settings.get(), "myMediaPlayer");
		settings.pause().resume();
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(first).getState());

		ActivityController<ListSoundAlert> sounds = Robolectric.buildActivity(ListSoundAlert.class).setup();
		ListView rows = (ListView) sounds.get().findViewById(R.id.list_sound_alert);
		// Clicking row 0 creates a preview player. Clicking row 1 must release it before playing
		// the next one, and destroy must release the last.
		rows.performItemClick(null, 0, 0);
		first = sounds.get().myMediaPlayer;
		rows.performItemClick(null, 1, 1);
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(first).getState());
		MediaPlayer last = sounds.get().myMediaPlayer;
		sounds.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(last).getState());
	}

	/**
	 * The extras of a dohr alert alarm: beep3, no phone path, volume 6.
	 */
	private Intent alert(long time, int soundType) {
		return new Intent().putExtra("titre", "dohr").putExtra("time", time).putExtra("beep", "beep3").putExtra("path", "")
				.putExtra("sound_type", soundType).putExtra("volume", 6);
	}

	/** The alarm reaches AlarmReceiver's alert task, or AlertReceiver the same way. */
	private Notification fire(Intent alert, boolean toAlertReceiver) {
		// The explicit component reaches AlertReceiver. The action plus "receiver_alert" reaches
		// AlarmReceiver's alert task.
		if (toAlertReceiver) {
			alert.setClass(app, AlertReceiver.class);
		} else {
			alert.setAction(AlarmReceiver.RECEIVER_NAME).putExtra("receiver_action", "receiver_alert");
		}
		app.sendBroadcast(alert);
		ShadowLooper.idleMainLooper();
		// The alert posts under id 1102. Cancelling all notifications means the next fire returns
		// null unless something new is posted.
		Notification notification = Shadows.shadowOf(notifications).getNotification(1102);
		notifications.cancelAll();
		return notification;
	}

	@Test
	public void alertPostsTheNotificationWithTheBeepOnlyInsideItsWindow() {
		String soon = ArabicUtilities.reshapeSentence("اذان الظهر بعد قليل");
		for (boolean toAlertReceiver : new boolean[] {false, true}) {
			ShadowToast.reset();
			long now = System.currentTimeMillis();
			// The window is checked from both sides: a minute early and three minutes late post
			// nothing, while 2 s early and exactly now both post.
			assertNull(fire(alert(now + 60000, 1), toAlertReceiver)); // too early
			assertNull(fire(alert(now - 3 * 60000, 1), toAlertReceiver)); // too late
			// Out-of-window alerts show no toast either.
			assertEquals(0, ShadowToast.shownToastCount());

			Notification notification = fire(alert(now + 2000, 1), toAlertReceiver);
			assertEquals(soon, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// The beep is addressed as a raw resource by name, taken from the "beep" extra.
			assertEquals("android.resource://" + app.getPackageName() + "/raw/beep3", notification.sound.toString());
			assertArrayEquals(new long[] {0, 400, 100, 200, 100, 200}, notification.vibrate);
			assertEquals(soon, ShadowToast.getTextOfLatestToast());
			// While the beep plays, the music stream is set to the alert's volume of 6.
			assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

			// Type 2 gives vibration with no sound.
			notification = fire(alert(now, 2), toAlertReceiver); // vibration only
			assertNull(notification.sound);
			assertArrayEquals(new long[] {0, 400, 100, 200, 100, 200}, notification.vibrate);
			// In vibrate ringer mode, even type 1 posts no sound.
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			assertNull(fire(alert(now, 1), toAlertReceiver).sound);
			// Restores normal ringer mode for the next pass of the loop.
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	@Test
	public void alertBeepPlaysAndThenGivesTheMusicVolumeBack() {
		for (boolean toAlertReceiver : new boolean[] {false, true}) {
			// Starts from 3, so the check after the beep can tell the restored volume from the
			// alert's 6.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
			fire(alert(System.currentTimeMillis(), 1), toAlertReceiver);
			assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// 3 s of main-looper time runs past the 2 s beep, after which the music volume must be
			// back to 3.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the beep lasts 2 s
			assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void tappingTheAlertNotificationOpensTheAdhanScreen() {
		for (boolean toAlertReceiver : new boolean[] {false, true}) {
			ShadowPendingIntent tap = Shadows.shadowOf(fire(alert(System.currentTimeMillis(), 1), toAlertReceiver).contentIntent);
			// The tap must start an activity, ShowAdanActivity, on both delivery paths.
			assertTrue(tap.isActivityIntent());
			assertEquals(ShowAdanActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void alertReceiverStillNotifiesOnceThePhoneSoundIsDeleted() {
		// A type 2 alert with a path to a missing file, sent to AlertReceiver, must still post its
		// notification.
		assertNotNull(fire(alert(System.currentTimeMillis(), 2).putExtra("path", "/sdcard/Music/bell.ogg"), true));
	}

	@Test
	public void alertActivityOkStoresTheChoicesAndReschedules() {
		// The clicks turn dohr and isha on, and sobh is left off. Spinner position 7 is stored as
		// 7 minutes.
		Activity screen = Robolectric.buildActivity(AlertActivity.class).setup().get();
		screen.findViewById(R.id.checkBox_alert_dohr).performClick();
		screen.findViewById(R.id.checkBox_alert_isha).performClick();
		((Spinner) screen.findViewById(R.id.spinner_alert)).setSelection(7);
		screen.findViewById(R.id.ok_alert).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("false true true 7", SettingAdan.getPerBoolean(app, "check_alert_sobh") + " " + SettingAdan.getPerBoolean(app, "check_alert_dohr")
				+ " " + SettingAdan.getPerBoolean(app, "check_alert_isha") + " " + SettingAdan.getPerInt(app, "alert_minutes"));
		// OK also schedules a repeating alarm to NextDayUpdateReceiver every 3600000 ms, which is
		// one hour.
		ShadowAlarmManager.ScheduledAlarm hourly = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(NextDayUpdateReceiver.class.getName(), Shadows.shadowOf(hourly.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(3600000L, hourly.getIntervalMs());
	}
}
