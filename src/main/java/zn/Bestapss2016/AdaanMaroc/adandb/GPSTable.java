/*
 * Table and column names for per-city coordinates, looked up by city name in
 * MyDatabase.getVilleGPS.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

import android.provider.BaseColumns;

public class GPSTable implements BaseColumns
{
	public final static String TABLE_NAME = "GPS";
	public final static String VILLE = "Ville";
	public final static String LATITUDE = "Lat";
	public final static String LONGITUDE = "Long";
	
}
