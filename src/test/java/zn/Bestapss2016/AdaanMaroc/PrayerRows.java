package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.rules.ExternalResource;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import zn.Bestapss2016.AdaanMaroc.utils.Heure;

/**
 * For the status-notification and widget tests. The rule sets the time of day the app sees (it reads it through
 * Calendar in the default time zone: a zone whose offset puts "now" at the chosen time; restored after).
 */
public class PrayerRows extends ExternalResource {
    private static final long DAY = 24 * 3600 * 1000L;
    private TimeZone saved;

    @Override
    protected void before() {
        saved = TimeZone.getDefault();
    }

    @Override
    protected void after() {
        TimeZone.setDefault(saved);
    }

    public void setLocalTime(int hour, int minute, int second) {
        long offset = Math.floorMod((hour * 3600L + minute * 60 + second) * 1000 - System.currentTimeMillis(), DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "local"));
    }

    /** Waits until the refresh thread has made its first update and sleeps. */
    public static void awaitSleeping(Thread t) throws InterruptedException {
        for (int i = 0; i < 1000 && !sleeping(t); i++) Thread.sleep(10);
        assertTrue(sleeping(t));
    }

    private static boolean sleeping(Thread t) {
        StackTraceElement[] top = t.getStackTrace();
        return t.getState() == Thread.State.TIMED_WAITING && top.length > 0 && top[0].getMethodName().startsWith("sleep");
    }

    /** The six times of the day, and the border on the next prayer's row only. */
    public static void assertRows(View shown, HeureAdan h, int borderedRow) {
        int[] times = {R.id.wgt_tv_time_sobh, R.id.wgt_tv_time_chrouk, R.id.wgt_tv_time_dohr, R.id.wgt_tv_time_assr,
                R.id.wgt_tv_time_maghrib, R.id.wgt_tv_time_isha};
        int[] rows = {R.id.wgt_layout_sobh, R.id.wgt_layout_chrouk, R.id.wgt_layout_dohr, R.id.wgt_layout_assr,
                R.id.wgt_layout_maghrib, R.id.wgt_layout_icha};
        Heure[] day = {h.getSobh(), h.getShourouk(), h.getDohr(), h.getAsr(), h.getMaghrib(), h.getIsha()};
        for (int i = 0; i < 6; i++) {
            assertEquals(day[i].toString(), ((TextView) shown.findViewById(times[i])).getText().toString());
            assertEquals(rows[i] == borderedRow, !(shown.findViewById(rows[i]).getBackground() instanceof ColorDrawable));
        }
    }
}
