/*
 * Tests the adkar reminders. The first test turns on all four reminders in AdkarAlarm_Activity,
 * sets their offsets, bedtime and sound, and presses OK. It then checks that each scheduled alarm
 * is an adkar alarm due 5 s past its category's minute: shourouk minus 10 for category "3",
 * maghrib minus 20 for "2", sobh minus 1 for "17", and 22:30 for "1", all within the next day. The
 * second test sends reminder broadcasts, through AlarmReceiver's action and directly to
 * AdkarReceiver. It checks that early or late ones post nothing, that on-time ones post
 * notification 60 with vibration and sound set by sound_type, and that tapping opens DikarActivity
 * on that category. reminder builds the nawm broadcast that both paths use.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.adandb.UtilsDB;
import zn.Bestapss2016.AdaanMaroc.adkar.DikarActivity;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

@RunWith(RobolectricTestRunner.class)
public class AdkarReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records posted notifications. Both reminder paths post under id 60.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The expected notification sound is the band raw resource, addressed by package name and
     * resource id.
     */
    private final Uri band = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.band);

    /** All four reminders on, istikad one minute before sobh, sound; OK stores them and sets the four alarms. */
    @Test
    public void okStoresChoicesAndSetsFourReminders() {
        // Every media source reports a 1000 ms length, so the activity's sound players can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingAdan.setPerString(app, "nomville_fr", "Rabat");
        AdkarAlarm_Activity a = Robolectric.buildActivity(AdkarAlarm_Activity.class).setup().get();
        // The first three clicks and the last one turn on the four reminders.
        // checkBox_istikad_sobh places the istikad reminder one minute before sobh.
        for (int id : new int[] {R.id.checkBox_adkar_setting_sabah, R.id.checkBox_adkar_setting_almasaa,
                R.id.checkBox_adkar_setting_istikad, R.id.checkBox_istikad_sobh, R.id.checkBox_adkar_setting_nawm}) {
            a.findViewById(id).performClick();
        }
        ((SeekBar) a.findViewById(R.id.seekBar_adkar_setting_sabah)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.seekBar_adkar_setting_almasaa)).setProgress(20);
        ((TimePicker) a.findViewById(R.id.timePicker_nawm)).setCurrentHour(22);
        ((TimePicker) a.findViewById(R.id.timePicker_nawm)).setCurrentMinute(30);
        a.findViewById(R.id.adkar_sound).performClick(); // mute (stored 0) -> sound
        long now = System.currentTimeMillis();
        a.findViewById(R.id.ok_adkar_alarm).performClick();
        // The seek bar's progress of 20 is what OK stores as the almasaa offset in minutes.
        assertEquals(20, SettingAdan.getPerInt(app, "active_adkar_almassaa_time"));

        // The expected minutes come from the same database times the app schedules from.
        HeureAdan h = UtilsDB.getAthanTime(app, "Rabat");
        Map<String, Integer> expected = new HashMap<>(); // category -> minute of the day
        // For example, shourouk at 6:40 is minute 400, so sabah is due at minute 390, which is
        // 6:30.
        expected.put("3", h.getShourouk().getHeureMinutes() - 10);
        expected.put("2", h.getMaghrib().getHeureMinutes() - 20);
        expected.put("17", h.getSobh().getHeureMinutes() - 1);
        // Bedtime from the picker: 22*60+30 = 1350, which is 22:30.
        expected.put("1", 22 * 60 + 30);
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            // Every scheduled alarm must be an adkar alarm, so any other alarm fails the test.
            assertEquals(AlarmReceiver.RECEIVER_ADKAR, i.getStringExtra(AlarmReceiver.RECEIVER_ACTION));
            // sound_type 1 is the sound mode that the adkar_sound click selected.
            assertEquals(1, i.getIntExtra("sound_type", -1));
            assertEquals(alarm.triggerAtTime, i.getLongExtra("time", 0));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.triggerAtTime);
            // remove returns the category's minute and deletes it, so a second alarm for the same
            // category finds nothing and fails. The trigger is compared in seconds of the day. For
            // example, minute 390 expects 390*60+5 = 23405, which is 6:30:05.
            assertEquals(expected.remove(i.getStringExtra("id_cat")) * 60 + 5,
                    c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
            // Each alarm must fall between the moment OK was pressed and one day plus a minute
            // later.
            assertTrue(alarm.triggerAtTime >= now && alarm.triggerAtTime <= now + 24 * 3600 * 1000L + 60000);
        }
        // Whatever is left names the categories that got no alarm.
        assertTrue("reminders not set: " + expected.keySet(), expected.isEmpty());
    }

    /** On time: vibration and the adkar sound as the sound type says, and a tap opens that category; late or early: nothing. */
    @Test
    public void reminderNotifiesOnlyInsideItsWindow() {
        long now = System.currentTimeMillis();
        // 16 minutes late, then 1 minute early, and finally a late one sent straight to
        // AdkarReceiver. None of them may post anything.
        app.sendBroadcast(reminder(now - 16 * 60 * 1000, 1));
        app.sendBroadcast(reminder(now + 60 * 1000, 1));
        app.sendBroadcast(new Intent(app, AdkarReceiver.class).putExtras(reminder(now - 16 * 60 * 1000, 1)));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());

        // The vibration pattern the receiver uses: off and on durations in milliseconds.
        long[] pattern = {0, 400, 100, 200, 100, 200};
        // Each pass replaces notification 60. Type 0 gives neither vibration nor sound, type 1
        // gives both with band, and type 2 gives vibration only.
        for (int soundType = 0; soundType <= 2; soundType++) {
            app.sendBroadcast(reminder(System.currentTimeMillis(), soundType));
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(nm).getNotification(60);
            assertArrayEquals(soundType == 0 ? null : pattern, n.vibrate);
            assertEquals(soundType == 1 ? band : null, n.sound);
        }
        // An on-time reminder also shows a toast naming the adkar, reshaped.
        assertEquals(ArabicUtilities.reshape("حان الآن موعد أذكار النوم"), ShadowToast.getTextOfLatestToast());
        // The tap intent of the last notification posted, from the type 2 pass.
        Intent open = shadowOf(shadowOf(nm).getNotification(60).contentIntent).getSavedIntent();
        DikarActivity reader = Robolectric.buildActivity(DikarActivity.class, open).setup().get();
        // DikarActivity opened with that intent shows the category's title.
        assertEquals(ArabicUtilities.reshape("النوم"), ((TextView) reader.findViewById(R.id.tv_dikr_cat)).getText().toString());

        // Clears id 60 so that the next check sees only AdkarReceiver's own notification.
        nm.cancelAll();
        app.sendBroadcast(new Intent(app, AdkarReceiver.class).putExtras(reminder(System.currentTimeMillis(), 1)));
        ShadowLooper.idleMainLooper();
        assertEquals(band, shadowOf(nm).getNotification(60).sound);
        assertEquals("1", shadowOf(shadowOf(nm).getNotification(60).contentIntent).getSavedIntent().getStringExtra("id_cat"));
    }

    /** The broadcast a nawm reminder alarm sends, scheduled for the given time. */
    private Intent reminder(long time, int soundType) {
        // An implicit broadcast for AlarmReceiver, routed by RECEIVER_ACTION to the adkar task.
        // "1" is the nawm category.
        return new Intent(AlarmReceiver.RECEIVER_NAME).putExtra(AlarmReceiver.RECEIVER_ACTION, AlarmReceiver.RECEIVER_ADKAR)
                .putExtra("titre", "النوم").putExtra("id_cat", "1").putExtra("time", time).putExtra("sound_type", soundType);
    }
}
