/*
 * Checks HijriCalendar on one known Gregorian day and how its second argument, a shift in days,
 * moves the result across month boundaries.
 */
package zn.Bestapss2016.AdaanMaroc.jislamic.hijri;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HijriCalendarTest {

    /**
     * Converts 1 March 2025 with the given offset and returns year, zero-based month and day.
     */
    static int[] hijri(int offset) {
        HijriCalendar h = new HijriCalendar(new GregorianCalendar(2025, Calendar.MARCH, 1), offset);
        return new int[] {h.get(Calendar.YEAR), h.get(Calendar.MONTH), h.get(Calendar.DAY_OF_MONTH)};
    }

    @Test
    public void knownDayMovedByTheCorrection() {
        // 1 March 2025 was 1 Ramadan 1446 (month 8 counted from 0 = Muharram); Shawwal began on 30 March
        assertArrayEquals(new int[] {1446, 8, 1}, hijri(0));
        // A shift of −1 gives the 29th of month 7; a shift of +29 reaches the 1st of month 9, so
        // month 8 is expected to have 29 days.
        assertArrayEquals(new int[] {1446, 7, 29}, hijri(-1));
        assertArrayEquals(new int[] {1446, 9, 1}, hijri(29));
    }
}
