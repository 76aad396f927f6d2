/*
 * Holds one time of day as hour and minute, together with a French and an Arabic title. It can be
 * built from numbers or parsed from a time string, with an optional one-hour shift and a minute
 * offset. It can then be read back as minutes since midnight, as a Calendar set to that time
 * today, or as zero-padded "HH:MM" text.
 */
package zn.Bestapss2016.AdaanMaroc.utils;

import java.util.Calendar;
import java.util.Locale;

public class Heure {

	private String titre_fr = "";
	private String titre_ar = "";
	private int heure = 0;
	private int minute = 0;

	public Heure(int _heure, int _minute, String _titre_fr, String _titre_ar) {
		super();

		heure = _heure;
		minute = _minute;
		titre_fr = _titre_fr;
		titre_ar = _titre_ar;

	}

	/**
	 * Reads the hour from characters 0-1 and the minute from characters 3-4, so the text must look
	 * like "05:30". For example, "05:30" with is_heure_ete true and offset 15 gives hour 6, then
	 * 6*60+30+15 = 405 minutes, which splits into minute 45 and hour 6.
	 */
	public Heure(String _heureMinute, String _titre_fr, String _titre_ar, boolean is_heure_ete, int offset) {
		super();
		heure = Integer.valueOf(_heureMinute.substring(0, 2));
		if (is_heure_ete)
			heure = ++heure;
		minute = Integer.valueOf(_heureMinute.substring(3, 5));
		int time_minute = heure * 60 + minute + offset;
		minute = time_minute % 60;
		heure = (time_minute / 60) % 60;

		titre_fr = _titre_fr;
		titre_ar = _titre_ar;

	}

	public int getHeure() {
		return heure;
	}

	public String getTitre_fr() {
		return titre_fr;
	}

	public void setTitre_fr(String titre_fr) {
		this.titre_fr = titre_fr;
	}

	public String getTitre_ar() {
		return titre_ar;
	}

	public void setTitre_ar(String titre_ar) {
		this.titre_ar = titre_ar;
	}

	public void setHeure(int heure) {
		this.heure = heure;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getHeureMinutes() {
		return heure * 60 + minute;
	}

	/**
	 * Keeps today's date and the current milliseconds, and replaces only the hour, the minute and
	 * the second.
	 */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, heure);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	@Override
	public String toString() {
		// Pads both fields to two digits, so hour 5 and minute 7 print as "05:07".
		return String.format(new Locale("fr"), "%02d:%02d", getHeure(), getMinute());

	}
}
