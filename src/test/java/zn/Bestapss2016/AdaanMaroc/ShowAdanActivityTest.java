/*
 * Robolectric tests that reach ShowAdanActivity through each of its entry points: the
 * AlarmReceiver broadcast, AdanWakefulReceiver with AdanWakefulService, AdanReceiver, and the
 * notification's content intent. They check the voice it plays, its background, notification,
 * toast, silence alarms and volume handling. setUp gives every media source a 60-second length so
 * players can prepare and play. It also puts the music stream at 4 and the stored adhan volume at
 * 9, so a raise to 9 and a restore to 4 can each be seen. The helpers build the activity and read
 * shadow state: the player's data source, scheduled alarms and notification 1102.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

@RunWith(RobolectricTestRunner.class)
public class ShowAdanActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Prefix of the resource URI for bundled voices, so raw + "azan1" matches the raw resource
	 * named azan1.
	 */
	private final String raw = "android.resource://" + app.getPackageName() + "/raw/";

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Duration 60000 ms and preparation delay 0, so every player prepares at once and
				// isPlaying can become true.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		SettingAdan.setPerInt(app, "volume_adan", 9);
	}

	private ActivityController<ShowAdanActivity> open(String titre) {
		// setup() runs create, start and resume, and each call builds a fresh activity, so voice
		// fallback is decided again on every open.
		return Robolectric.buildActivity(ShowAdanActivity.class, new Intent(app, ShowAdanActivity.class).putExtra("titre", titre)).setup();
	}

	private void assertVoice(String source, ShowAdanActivity activity) {
		// Both sides are DataSource values, because the shadow stores a DataSource rather than a
		// path string.
		assertEquals(DataSource.toDataSource(source), Shadows.shadowOf(activity.myMediaPlayer).getDataSource());
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private Notification adhanNotification() {
		// Answers null once the notification is cancelled, which the final checks after destroy
		// rely on.
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1102);
	}

	@Test
	public void alarmBroadcastOpensTheAdhanWithVoiceNotificationAndVolumeControls() {
		// Enables the asr adhan so the broadcast leads to a started activity.
		SettingAdan.setPerBoolean(app, "check_asr", true);
		Intent alarm = new Intent(AlarmReceiver.RECEIVER_NAME).putExtra("receiver_action", "receiver_showathan")
				.putExtra("titre", "asr").putExtra("time", System.currentTimeMillis());
		app.sendBroadcast(alarm);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver.
		ShadowLooper.idleMainLooper();
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ShowAdanActivity.class.getName(), started.getComponent().getClassName());
		// Compared with equality, so any extra flag on the started intent fails this check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

		ActivityController<ShowAdanActivity> controller = Robolectric.buildActivity(ShowAdanActivity.class, started).setup();
		ShowAdanActivity activity = controller.get();
		// The background is chosen from titre: "asr" maps to R.drawable.asr.
		assertEquals(R.drawable.asr, Shadows.shadowOf(activity.findViewById(R.id.layout_show_adan).getBackground()).getCreatedFromResId());
		assertVoice(raw + "azan1", activity);
		assertTrue(activity.myMediaPlayer.isPlaying());
		// The activity raised the stream from 4 to the stored 9.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Reshaped the same way the activity reshapes it, so notification title and toast compare
		// equal.
		String title = ArabicUtilities.reshapeSentence("حان الآن موعد صلاة العصر");
		assertEquals(title, adhanNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(title, ShadowToast.getTextOfLatestToast());
		assertTrue(alarms().isEmpty()); // silence is off for asr

		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar_volume_show_adan);
		assertEquals(9, bar.getProgress());
		// One volume-up step moves both the stream and the bar from 9 to 10, so the bar follows
		// the stream.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(10, bar.getProgress());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The link runs both ways: setting the bar to 5 sets the stream to 5.
		bar.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.findViewById(R.id.imgb_mute).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());

		// Closing only marks the activity finishing; restore and cleanup are checked after the
		// lifecycle is driven to destroy.
		activity.findViewById(R.id.btn_adan_close).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Back to 4 even though mute left 0, so the activity restores the level it found before
		// raising it.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNull(adhanNotification());
		assertTrue(!activity.myMediaPlayer.isPlaying());
	}

	@Test
	public void chosenVoiceIsPlayedAndAGoneFileFallsBackToAzan1() throws Exception {
		File downloaded = new File(Environment.getExternalStorageDirectory(), "AdanMaroc/voice2.mp3");
		// createNewFile needs the AdanMaroc folder to exist first.
		downloaded.getParentFile().mkdirs();
		downloaded.createNewFile();
		SettingAdan.setPerString(app, "adan_moadin", "voice2");
		assertVoice(downloaded.getAbsolutePath(), open("dohr").get());
		downloaded.delete();
		// With voice2.mp3 gone, the activity plays azan1 and writes azan1 back into adan_moadin.
		assertVoice(raw + "azan1", open("dohr").get());
		assertEquals("azan1", SettingAdan.getPerString(app, "adan_moadin"));

		File phone = File.createTempFile("phone", ".mp3");
		// A value of 1 selects the phone file, so it wins over adan_moadin "azan3".
		SettingAdan.setPerInt(app, "adan_salat_from", 1);
		SettingAdan.setPerString(app, "adan_salat_from_phone_path", phone.getAbsolutePath());
		SettingAdan.setPerString(app, "adan_moadin", "azan3");
		assertVoice(phone.getAbsolutePath(), open("dohr").get());
		phone.delete();
		assertVoice(raw + "azan1", open("dohr").get());
		assertEquals("azan1", SettingAdan.getPerString(app, "adan_moadin"));
	}

	@Test
	public void anUnreadableVoicePlaysAzan1() throws Exception {
		File phone = File.createTempFile("phone", ".mp3");
		SettingAdan.setPerInt(app, "adan_salat_from", 1);
		SettingAdan.setPerString(app, "adan_salat_from_phone_path", phone.getAbsolutePath());
		// ShadowMediaPlayer throws this IOException when this path is set as the data source; the
		// activity then falls back to azan1.
		ShadowMediaPlayer.addException(DataSource.toDataSource(phone.getAbsolutePath()), new IOException("cannot decode"));
		assertVoice(raw + "azan1", open("dohr").get());
	}

	@Test
	public void tappingTheAdhanNotificationOpensTheScreenAgain() {
		open("isha");
		// The PendingIntent's saved intent restarts the activity with its extras, so the rebuilt
		// screen plays again.
		Intent tap = Shadows.shadowOf(adhanNotification().contentIntent).getSavedIntent();
		assertTrue(Robolectric.buildActivity(ShowAdanActivity.class, tap).setup().get().myMediaPlayer.isPlaying());
	}

	@Test
	public void wakefulReceiverAndAdanReceiverOpenTheAdhanInsideTheirWindow() {
		app.sendBroadcast(new Intent(app, AdanWakefulReceiver.class).putExtra("titre", "maghrib"));
		ShadowLooper.idleMainLooper();
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(AdanWakefulService.class.getName(), service.getComponent().getClassName());
		// create() only runs onCreate, so onHandleIntent is called directly to start the activity.
		Robolectric.buildIntentService(AdanWakefulService.class, service).create().get().onHandleIntent(service);
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ShowAdanActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("maghrib", started.getStringExtra("titre"));

		long now = System.currentTimeMillis();
		app.sendBroadcast(new Intent(app, AdanReceiver.class).putExtra("titre", "sobh").putExtra("time", now));
		ShadowLooper.idleMainLooper();
		assertEquals("sobh", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("titre"));
		// Times 16 minutes early and 2 minutes late both fall outside the receiver's window, so no
		// activity starts.
		for (long late : new long[] {now - 16 * 60000, now + 2 * 60000}) {
			app.sendBroadcast(new Intent(app, AdanReceiver.class).putExtra("titre", "sobh").putExtra("time", late));
			ShadowLooper.idleMainLooper();
			// getNextStartedActivity removes what it returns, so null means nothing started since
			// the previous read.
			assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		}
	}
}
