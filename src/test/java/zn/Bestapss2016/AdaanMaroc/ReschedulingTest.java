/*
 * Checks that each rescheduling trigger leaves five adhan alarms matching Fes's database times.
 * The triggers are the boot broadcast with its two hourly alarms, the clock, date and time-zone
 * changes, and AdanUpdate.UpdateAll with its NextDayUpdateReceiver alarm. setUp picks Fes and
 * turns on every prayer's check flag. After each trigger, assertFiveAdhanAlarmsThenCancel cancels
 * the adhan alarms it found, so the next trigger is judged only on the alarms it sets itself.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.TreeMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.adanboot.AdanBoot;
import zn.Bestapss2016.AdaanMaroc.adanboot.AdanService;
import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.adandb.UtilsDB;

@RunWith(RobolectricTestRunner.class)
public class ReschedulingTest {
    /**
     * One hour in milliseconds, the repeat interval expected of every hourly alarm.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        SettingAdan.setPerString(app, "nomville_fr", "Fes");
        for (String p : new String[] {"sobh", "dohr", "jumoaa", "asr", "maghrib", "isha"}) {
            SettingAdan.setPerBoolean(app, "check_" + p, true);
        }
    }

    /** After a reboot: the hourly update alarm and the hourly AdanBoot alarm; each, when it fires, sets the five adhan alarms. */
    @Test
    public void bootSetsHourlyAlarmsThatSetTheAdhanAlarms() throws Exception {
        long now = System.currentTimeMillis();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm update = null, boot = null;
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            assertEquals(HOUR, a.interval);
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (AlarmReceiver.RECEIVER_UPDATE.equals(i.getStringExtra(AlarmReceiver.RECEIVER_ACTION))) update = a;
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AdanBoot.class.getName())) boot = a;
        }
        // Exactly two alarms, so the boot broadcast itself sets no adhan alarms.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        // The update alarm is due about 15 minutes from now, within one minute either way.
        assertTrue(Math.abs(update.triggerAtTime - now - 15 * 60 * 1000) < 60 * 1000);
        // The boot alarm falls on a quarter hour (minute 0, 15, 30 or 45), no more than 16 minutes
        // away.
        assertEquals(0, Integer.parseInt(String.format("%tM", boot.triggerAtTime)) % 15);
        assertTrue(boot.triggerAtTime > now && boot.triggerAtTime <= now + 16 * 60 * 1000);

        fire(update);
        assertFiveAdhanAlarmsThenCancel();

        fire(boot);
        // Firing AdanBoot starts AdanService, which Robolectric only records, so the service is
        // built and given a start command here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdanService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AdanService.class, service).create().startCommand(0, 1);
        assertFiveAdhanAlarmsThenCancel();
    }

    /** A clock, date or time-zone change, and the hourly NextDayUpdateReceiver alarm, each set the adhan alarms again. */
    @Test
    public void timeChangesAndNextDayUpdateSetTheAdhanAlarmsAgain() throws Exception {
        for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            broadcast(new Intent(action));
            assertFiveAdhanAlarmsThenCancel();
        }

        new AdanUpdate(app).UpdateAll();
        assertFiveAdhanAlarmsThenCancel();
        // With the adhan alarms cancelled, the test expects the NextDayUpdateReceiver alarm next,
        // repeating hourly on the hour.
        ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(NextDayUpdateReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(HOUR, next.interval);
        assertEquals("00", String.format("%tM", next.triggerAtTime));
        fire(next);
        assertFiveAdhanAlarmsThenCancel();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Delivers the broadcast to its receivers by running the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void fire(ScheduledAlarm alarm) throws Exception {
        // send delivers the saved intent just as the alarm firing would.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    /** The five adhan alarms, each at today's time for the city (or that time tomorrow once passed); then cancels them. */
    private void assertFiveAdhanAlarmsThenCancel() {
        long now = System.currentTimeMillis();
        HeureAdan h = UtilsDB.getAthanTime(app, "Fes");
        Map<String, String> set = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Only adhan alarms count here; the hourly alarms stay scheduled.
            if (!AlarmReceiver.RECEIVER_SHOWATHAN.equals(i.getStringExtra(AlarmReceiver.RECEIVER_ACTION))) continue;
            // Keyed by the "titre" extra, with the trigger formatted as "HH:mm" in the default
            // zone.
            set.put(i.getStringExtra("titre"), String.format("%tR", a.triggerAtTime));
            // A time that has passed moves to tomorrow, so every trigger falls within the next 24
            // hours; five seconds of slack covers an alarm set just now.
            assertTrue(a.triggerAtTime > now - 5000 && a.triggerAtTime <= now + 24 * HOUR);
            // Cancelled so that the next trigger is checked starting from no adhan alarms.
            am.cancel(a.operation);
        }
        // The TreeMap sorts titles into a fixed order. The exact match also means no jumoaa entry
        // appears, even though its flag is on.
        assertEquals("{asr=" + h.getAsr() + ", dohr=" + h.getDohr() + ", isha=" + h.getIsha() + ", maghrib=" + h.getMaghrib()
                + ", sobh=" + h.getSobh() + "}", set.toString());
    }
}
