/*
 * Table and column names for the adkar table and its category table, used by MyDatabase to list
 * categories, read a category name by id and filter adkar rows by category.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

public class DikrTable {
	public final static String TABLE_ADKAR = "adkar";
	public final static String TABLE_Dikr_CATEGORIE = "adkar_categorie";

	public final static String ADKAR_ID = "id";
	public final static String ADKAR_ID_CATEGORIE = "id_categorie";
	public final static String ADKAR_dikr = "dikr";
	
	/**
	 * Both tables name their key column "id", so queries tell them apart only by the table set on
	 * the query builder.
	 */
	public final static String Dikr_CATEGORIE_ID = "id";
	public final static String Dikr_CATEGORIE_NAME = "name";
}
