/*
 * Table and column names for the prayer-time table, whose rows are looked up by city and date,
 * plus an Arabic display label for each of the six daily times.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

import android.provider.BaseColumns;

public class AthanTable implements BaseColumns {
	public final static String TABLE_NAME = "Adan";

	public final static String VILLE = "Ville";
	public final static String DATEADAN = "dateadan";

	//fr
	public final static String SOBH = "sobh";
	public final static String SHOUROUK = "shourouk";
	public final static String DOHR = "dohr";
	public final static String ASR = "asr";
	public final static String MAGHRIB = "maghrib";
	public final static String ISHA = "isha";

	//ar
	public final static String SOBH_AR = "الصبح";
	public final static String SHOUROUK_AR = "الشروق";
	public final static String DOHR_AR = "الظهر";
	public final static String ASR_AR = "العصر";
	public final static String MAGHRIB_AR = "المغرب";
	public final static String ISHA_AR = "العشاء";
}
