/*
 * Read-only access to a database packaged with the app, shipped as an asset and opened through
 * SQLiteAssetHelper. It covers prayer times, cities, city coordinates and adkar. Each query method
 * opens the readable database, runs one filtered select with bound arguments, and either returns
 * the Cursor or reads a single string from it. The methods are synchronized on the helper
 * instance, so calls on one MyDatabase run one at a time. Callers own the returned cursors and
 * must close them.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {


	/**
	 * Setting the forced-upgrade version to the current version makes SQLiteAssetHelper replace
	 * any older installed copy with the packaged asset instead of running upgrade scripts;
	 * changing the bundled data means raising both values together.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "adandbase_v4";
 
	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    setForcedUpgradeVersion(DATABASE_VERSION);		
	}


	
	/************************************	ADAN **************************************/
	
	public synchronized Cursor getTimeAthan(String DateAthan, String Ville) {
		Cursor c;
		// Returns the six time columns for one date and city, with the cursor already on its first
		// row. When there is no match the cursor is empty, so callers check getCount before
		// reading, as UtilsDB does.
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { AthanTable.SOBH, AthanTable.SHOUROUK,
				AthanTable.DOHR, AthanTable.ASR, AthanTable.MAGHRIB,
				AthanTable.ISHA };
		String sqlTables = AthanTable.TABLE_NAME;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, AthanTable.DATEADAN + "=? and "
				+ AthanTable.VILLE + "=?",
				new String[] { DateAthan, Ville }, null, null, null);

		c.moveToFirst();
		return c;
	}
	
	/************************************	Villes **************************************/

	public synchronized Cursor getAllVilles() {
		// Returns every city's French and Arabic name, positioned before the first row, so the
		// caller must move the cursor itself.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { VillesTable.NOM_VILLE_FR, VillesTable.NOM_VILLE_AR };
		String sqlTables = VillesTable.TABLE_NAME;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, null, null, null, null, null);

		return c;
	}

	public synchronized String getVilleAr(String ville) {
		// The city must exist: on an empty result moveToFirst fails and getString throws. The
		// finally block closes the cursor whether the read succeeds or throws.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { VillesTable.NOM_VILLE_AR };
		String sqlTables = VillesTable.TABLE_NAME;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, 
					VillesTable.NOM_VILLE_FR + "=?",
					new String[] { ville }, null, null, null);

		c.moveToFirst();
		try {
			return c.getString(c.getColumnIndexOrThrow(VillesTable.NOM_VILLE_AR)) ;
		} finally {
			c.close();
		}
	}

	
	public synchronized Cursor getVilleGPS(String ville) {
		// The returned cursor is left before its first row and may be empty for an unknown city,
		// so the caller moves it and checks it.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { GPSTable.LATITUDE, GPSTable.LONGITUDE };
		String sqlTables = GPSTable.TABLE_NAME;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, 
				GPSTable.VILLE + "=?", new String[] { ville },
				null, null, null);

		return c;
	}
	
	/************************************	Adkar **************************************/
	
	public synchronized Cursor getCategories() {
		// Lists all categories with the cursor already on its first row, which is unlike
		// getAllVilles.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { DikrTable.Dikr_CATEGORIE_ID,
							   DikrTable.Dikr_CATEGORIE_NAME
							 };
		String sqlTables = DikrTable.TABLE_Dikr_CATEGORIE;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, null, null, null, null, null);
		c.moveToFirst();
		
		return c;
	}

	
	public synchronized String getCategorieTitre(String id_cat){

		// Starting from an empty string means an unknown id returns "" rather than null.
		String titre="";
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { DikrTable.Dikr_CATEGORIE_ID,
							   DikrTable.Dikr_CATEGORIE_NAME
							 };
		String sqlTables = DikrTable.TABLE_Dikr_CATEGORIE;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, 
				DikrTable.Dikr_CATEGORIE_ID + "=?",
				new String[] { id_cat }, null, null, null);
		
		if(c.moveToFirst())
			titre= c.getString(c.getColumnIndex(DikrTable.Dikr_CATEGORIE_NAME));
		c.close();
		
		return titre;
	}
	
	
	public synchronized Cursor getAdkars(String id_cat) {
		// Adkar of one category, positioned on the first row; an empty category gives an empty
		// cursor.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { DikrTable.ADKAR_ID_CATEGORIE,
							   DikrTable.ADKAR_dikr
							 };
		String sqlTables = DikrTable.TABLE_ADKAR;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, 
				DikrTable.ADKAR_ID_CATEGORIE + "=?",
				new String[] { id_cat }, null, null, null);

		c.moveToFirst();
		
		return c;
	}
	
	
	
	public synchronized Cursor getDkar(String id , String id_cat) {
		// Both id and category must match, so a single dikr is found within its category.
		Cursor c;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { DikrTable.ADKAR_ID,
							   DikrTable.ADKAR_ID_CATEGORIE,
							   DikrTable.ADKAR_dikr
							 };
		String sqlTables = DikrTable.TABLE_ADKAR;

		qb.setTables(sqlTables);
		c = qb.query(db, sqlSelect, 
				DikrTable.ADKAR_ID + "=? and "+DikrTable.ADKAR_ID_CATEGORIE + "=?",
				new String[] { id,id_cat }, null, null, null);

		c.moveToFirst();
		
		return c;
	}

}
