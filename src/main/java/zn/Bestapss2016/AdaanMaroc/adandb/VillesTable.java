/*
 * Table and column names for the city list, which pairs each French city name with its Arabic name
 * for MyDatabase lookups.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

import android.provider.BaseColumns;

public class VillesTable implements BaseColumns {
	public final static String TABLE_NAME = "Villes";

	public final static String NOM_VILLE_FR = "nom_ville_fr";
	public final static String NOM_VILLE_AR = "nom_ville_ar";
}
