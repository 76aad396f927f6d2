package zn.Bestapss2016.AdaanMaroc.jislamic.hijri;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;

/**
 * The Hijri (Umm al-Qura) date of a Gregorian day, moved by a correction of some days. The
 * calendar arithmetic is done by java.time's HijrahDate. MONTH is 0-based: 0 is Muharram.
 */
public class HijriCalendar {

	private final HijrahDate date;

	/** The given calendar is only read, never changed. */
	public HijriCalendar(Calendar calendar, int dayOffset) {
		LocalDate day = LocalDate.of(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		date = HijrahDate.from(day.plusDays(dayOffset));
	}

	/** field is Calendar.YEAR, Calendar.MONTH or Calendar.DAY_OF_MONTH. */
	public int get(int field) {
		switch (field) {
		case Calendar.YEAR:
			return date.get(ChronoField.YEAR);
		case Calendar.MONTH:
			return date.get(ChronoField.MONTH_OF_YEAR) - 1;
		case Calendar.DAY_OF_MONTH:
			return date.get(ChronoField.DAY_OF_MONTH);
		default:
			throw new IllegalArgumentException("field " + field);
		}
	}
}
