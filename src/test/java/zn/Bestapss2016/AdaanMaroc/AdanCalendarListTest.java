/*
 * Checks AdanCalendarList's month grid against values the test computes on its own. The test sets
 * the clock to today at 10:00, the city to Meknes and the Hijri offset to 1, and waits for the
 * grid to be filled in the background. It then checks the current month, pages forward past a
 * 31-day month into a shorter one, and pages back to the month before today. For every row,
 * assertMonth rebuilds the expected cells: the Arabic weekday, the day, the Hijri day or month
 * name from java.time's HijrahDate with the same offset, the six prayer times read by dbTimes from
 * the database, and the background that marks today.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.dbTimes;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.setClock;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.text;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.today;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.TimeZone;

import zn.Bestapss2016.AdaanMaroc.utils.Utils;

import static zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities.reshape;

@RunWith(RobolectricTestRunner.class)
public class AdanCalendarListTest {

    /**
     * The Robolectric application context, used to store the settings that the activity reads.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void realClock() {
        // Sets the JVM default time zone back to the real one, whatever zone the test's clock
        // setup left.
        TimeZone.setDefault(MainActivityTest.REAL_ZONE);
    }

    @Test
    public void monthGridShowsTimesAndHijriDaysAndPagesByMonth() throws Exception {
        LocalDate today = today();
        setClock(today, 10, 0);
        SettingAdan.setPerString(ctx, "nomville_fr", "Meknes");
        // An offset of 1 day is why assertMonth computes the expected Hijri date from
        // date.plusDays(1).
        SettingAdan.setPerInt(ctx, "offset_hijri", 1);
        AdanCalendarList cal = Robolectric.buildActivity(AdanCalendarList.class).setup().get();
        long deadline = System.currentTimeMillis() + 5000; // the grid is drawn from a background task
        // Polls every 10 ms and runs queued main-thread tasks until the month title is filled. If
        // 5 s pass first, the asserts below fail.
        while (text(cal, R.id.cal_mois).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The column headings are reshaped too, so they are compared in their reshaped form.
        assertEquals(reshape("الظهر"), text(cal, R.id.cal_titre_dohr));
        YearMonth month = YearMonth.from(today);
        assertMonth(cal, month, today);

        cal.findViewById(R.id.cal_next_month).performClick();
        month = month.plusMonths(1);
        assertMonth(cal, month, today);
        // For example, if the month after today's is July, the loop clicks to August and then to
        // September, the first month with fewer than 31 days.
        while (month.lengthOfMonth() == 31) { // on to a shorter month: its last rows are blank
            cal.findViewById(R.id.cal_next_month).performClick();
            month = month.plusMonths(1);
        }
        assertMonth(cal, month, today);
        // Clicking "previous" from there also checks backward paging over several months.
        while (!month.equals(YearMonth.from(today).minusMonths(1))) {
            cal.findViewById(R.id.cal_pre_month).performClick();
            month = month.minusMonths(1);
        }
        assertMonth(cal, month, today);
    }

    /** Title, then per row: day name, day, Hijri day (month name on its first day), six times; today highlighted. */
    void assertMonth(AdanCalendarList cal, YearMonth month, LocalDate today) {
        // Runs the pending main-thread work so that view changes after a click are applied before
        // they are read.
        ShadowLooper.idleMainLooper();
        // The title is the Arabic month name, two spaces and the year, reshaped as a whole.
        assertEquals(reshape(Utils.moisArabe(month.getMonthValue()) + "  " + month.getYear()), text(cal, R.id.cal_mois));
        // The grid always has 31 rows. Rows after the last day of the month must be blank in every
        // cell.
        for (int d = 1; d <= 31; d++) {
            TextView[] row = cal.time_prayer[d - 1];
            if (d > month.lengthOfMonth()) {
                for (TextView cell : row) {
                    assertEquals("", cell.getText().toString());
                }
                continue;
            }
            LocalDate date = month.atDay(d);
            HijrahDate hijri = HijrahDate.from(date.plusDays(1));
            // On the first day of a Hijri month, the cell shows the month's name instead of "1".
            // moisHijri takes a 0-based month, which is why 1 is subtracted from MONTH_OF_YEAR.
            String hijriCell = hijri.get(ChronoField.DAY_OF_MONTH) == 1
                    ? reshape(Utils.moisHijri(hijri.get(ChronoField.MONTH_OF_YEAR) - 1))
                    : String.valueOf(hijri.get(ChronoField.DAY_OF_MONTH));
            String[] times = dbTimes(ctx, "Meknes", date);
            // getValue runs from 1 (Monday) to 7 (Sunday), and %7+1 maps it to 1 for Sunday
            // through 7 for Saturday. For example, Sunday gives 7%7+1 = 1 and Monday gives 1%7+1 =
            // 2.
            String[] expected = {reshape(Utils.jourArabe(date.getDayOfWeek().getValue() % 7 + 1)),
                    String.valueOf(d), hijriCell, times[0], times[1], times[2], times[3], times[4], times[5]};
            // Only today's row uses the highlighted border. Every cell of a row, all nine columns,
            // must share that row's background.
            int background = date.equals(today) ? R.drawable.border_cal_time_today : R.drawable.border_cal_time;
            for (int col = 0; col < 9; col++) {
                assertEquals(date + " col " + col, expected[col], row[col].getText().toString());
                // getCreatedFromResId names the drawable resource the background was inflated
                // from.
                assertEquals(date + " col " + col, background, shadowOf(row[col].getBackground()).getCreatedFromResId());
            }
        }
    }
}
