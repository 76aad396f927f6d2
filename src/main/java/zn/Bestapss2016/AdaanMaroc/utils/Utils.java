/*
 * Static helpers with no shared state; each call reads the system clock or its arguments and
 * builds its own formatter. They turn parts of the current date into French or Arabic text, map
 * numbers and keys to fixed Arabic names, and format durations and coordinates. They also measure
 * distance through Android's Location and write debug logs.
 */
package zn.Bestapss2016.AdaanMaroc.utils;

import android.location.Location;
import android.util.Log;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Day and month only, for example "07/03"; getDateNow adds the four-digit year.
	 */
	public static String getDateToday() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", new Locale(
				"fr"));
		String formattedDate = sdf.format(c.getTime());
		return formattedDate;

	}
	
	/**
	 * Location.distanceBetween writes the distance in metres into results[0] and bearings into the
	 * later slots; only the distance is returned.
	 */
	public static float getDistance(double startLatitude, double startLongitude,
			double endLatitude, double endLongitude) {
		float[] results = new float[3];
		Location.distanceBetween(startLatitude, startLongitude,
				endLatitude, endLongitude, results);
		return results[0];
	}

	public static String getDateNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale(
				"fr"));
		String formattedDate = sdf.format(c.getTime());
		return formattedDate;

	}

	public static String getDayofMonth() {
		SimpleDateFormat far = new SimpleDateFormat("dd", new Locale("fr"));
		Date dat = new Date();
		String calFr = far.format(dat);
		return calFr;
	}
	

	/**
	 * Full weekday name from the Arabic locale's own date symbols.
	 */
	public static String getDayAr() {		
		SimpleDateFormat far = new SimpleDateFormat("EEEE", new Locale("ar"));
		Date dat = new Date();
		String calFr = far.format(dat);		
		return calFr;
	}
	
	public static String getMoisAr() {		
		SimpleDateFormat far = new SimpleDateFormat("MMMM", new Locale("ar"));
		Date dat = new Date();
		String calFr = far.format(dat);
		return calFr;
	}
	
	public static String getDayFr() {		
		SimpleDateFormat far = new SimpleDateFormat("EEEE", new Locale("fr"));
		Date dat = new Date();
		String calFr = far.format(dat);		
		return calFr;
	}

	public static String getMoisFr() {		
		SimpleDateFormat far = new SimpleDateFormat("MMMM", new Locale("fr"));
		Date dat = new Date();
		String calFr = far.format(dat);
		return calFr;
	}
	
	
	public static String getAnnee() {		
		SimpleDateFormat far = new SimpleDateFormat("yyyy", new Locale("fr"));
		Date dat = new Date();
		String calFr = far.format(dat);
		return calFr;
	}
	
	/**
	 * Formats the current month as a bare 1-12 number, for example March gives "3". That number is
	 * then passed to moisArabe, which uses the same 1-based numbering.
	 */
	public static String getMoisArabe() {		
		SimpleDateFormat far = new SimpleDateFormat("M", new Locale("fr"));
		Date dat = new Date();
		String calFr = far.format(dat);
		String m = moisArabe(Integer.parseInt(calFr));
		return m;
	}

	public static String getMoisArabe(Calendar c) {		
		SimpleDateFormat far = new SimpleDateFormat("M", new Locale("fr"));			
		String m = moisArabe(Integer.parseInt(far.format(c.getTime())));
		return m;
	}
	
	
	/**
	 * Takes a zero-based Hijri month index 0-11; any other value returns an empty string.
	 */
	public static String moisHijri(int i) {
		String m = "";
		if (i == 0)
			m = "محرم";
		else if (i == 1)
			m = "صفر";
		else if (i == 2)
			m = "ربيع الأول";
		else if (i == 3)
			m = "ربيع الثاني";
		else if (i == 4)
			m = "جمادى الأول";
		else if (i == 5)
			m = "جمادى الآخر";
		else if (i == 6)
			m = "رجب";
		else if (i == 7)
			m = "شعبان";
		else if (i == 8)
			m = "رمضان";
		else if (i == 9)
			m = "شوال";
		else if (i == 10)
			m = "ذو القعدة";
		else if (i == 11)
			m = "ذو الحجة";
		return m;
	}

	/**
	 * Takes a one-based month 1-12, unlike getMonth, which returns Calendar.MONTH starting at 0.
	 * Add one before passing that value; any out-of-range value returns an empty string.
	 */
	public static String moisArabe(int mois) {
		String m = "";
		if (mois == 1)
			m = "يناير";
		else if (mois == 2)
			m = "فبراير";
		else if (mois == 3)
			m = "مارس";
		else if (mois == 4)
			m = "أبريل";
		else if (mois == 5)
			m = "ماي";
		else if (mois == 6)
			m = "يونيو";
		else if (mois == 7)
			m = "يوليوز";
		else if (mois == 8)
			m = "غشت";
		else if (mois == 9)
			m = "شتنبر";
		else if (mois == 10)
			m = "أكتوبر";
		else if (mois == 11)
			m = "نونبر";
		else if (mois == 12)
			m = "دجنبر";
		return m;
	}

	/**
	 * Numbering follows Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; values outside
	 * 1-7 return an empty string.
	 */
	public static String jourArabe(int jour) {
		String m = "";

		if (jour == 1)
			m = "الاحد";
		else if (jour == 2)
			m = "الاثنين";
		else if (jour == 3)
			m = "الثلاثاء";
		else if (jour == 4)
			m = "الاربعاء";
		else if (jour == 5)
			m = "الخميس";
		else if (jour == 6)
			m = "الجمعة";
		else if (jour == 7)
			m = "السبت";
		return m;
	}

	public static String getTimeNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale(
				"fr"));
		String formattedTime = sdf.format(c.getTime());
		return formattedTime;
	}
	
	public static int getHour() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getDayYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_YEAR);
	}

	public static int getDayMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Zero-based, so January is 0.
	 */
	public static int getMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.MONTH);
	}

	public static int getMin() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.MINUTE);
	}




	
	/**
	 * Maps the prayer keys that the widget compares against getTitre_fr to their Arabic names.
	 * Unknown keys return an empty string, and a null argument throws on equals.
	 */
	public static String getJourAr(String jour) {
		
		String j = "";

		if (jour.equals("sobh"))
		
			j = "الصبح";
		else if (jour.equals("shourouk"))
			j = "الشروق";
		else if (jour.equals("dohr"))
			j = "الظهر";
		else if (jour.equals("asr"))
			j = "العصر";
		else if (jour.equals("maghrib"))
			j = "المغرب";
		else if (jour.equals("isha"))
			j = "العشاء";

		return j;
	}

	
	/**
	 * Each unit is the quotient reduced modulo its range, so whole days are dropped. For example,
	 * 3,725,000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1 hour, which prints as
	 * "1:02:05".
	 */
	public static String MillsToHMS(long millsSecond) {
		int seconds = (int) (millsSecond / 1000) % 60;
		int minutes = (int) ((millsSecond / (1000*60)) % 60);
		int hours   = (int) ((millsSecond / (1000*60*60)) % 24);
		
		return String.format(new Locale("fr"), "%d:%02d:%02d", hours, minutes,seconds);
	}
	
	/**
	 * Splits the value into whole degrees, whole minutes and leftover seconds; all parts keep the
	 * input's sign, so the absolute value is printed with an N/S letter. For example, 33.51 gives
	 * deg 33, min fraction 0.51, mins 30, and (0.51 - 0.5) * 3600 = 36 seconds, printed as "33°
	 * 30′ 36″ N". The French number format uses a decimal comma and at most two fraction digits.
	 */
	public static String getLatitudeInDMS(double latitude) {
		NumberFormat nf = NumberFormat.getInstance(Locale.FRENCH);
		int deg = (int) latitude;
		double min = latitude - deg;
		int mins = (int) (60.0 * min); // extract the min
		double sec = min - mins / 60.0;
		sec = sec * 3600; // get second

		nf.setMaximumFractionDigits(2);
		// Format it
		String formatted_sec = nf.format(Math.abs(sec));

		String ll = latitude < 0 ? "S" : "N";
		String coordinateDMS = Math.abs(deg) + "° " + Math.abs(mins) + "′ "
				+ formatted_sec + "″ " + ll;
		return coordinateDMS;

	}
	/**
	 * Same steps as getLatitudeInDMS, with the sign giving W or E.
	 */
	public static String getLongitudeInDMS(double longitude) {
		NumberFormat nf = NumberFormat.getInstance(Locale.FRENCH);
		int deg = (int) longitude;
		double min = longitude - deg;
		int mins = (int) (60.0 * min); // extract the min
		double sec = min - mins / 60.0;
		sec = sec * 3600; // get second

		nf.setMaximumFractionDigits(2);
		// Format it
		String formatted_sec = nf.format(Math.abs(sec));

		String ll = longitude < 0 ? "W" : "E";
		String coordinateDMS = Math.abs(deg) + "° " + Math.abs(mins) + "′ "
				+ formatted_sec + "″ " + ll;
		return coordinateDMS;

	}
	
	
	public static void log(String log_str){
		Log.d("Adan",log_str);
	}


}
