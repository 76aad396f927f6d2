package zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils;

/** One result of a Places Nearby Search: what Accueil shows and passes to ShowMaps. */
public class Place {

	public String name;
	public String vicinity;
	public String reference;
	public Geometry geometry;

	public static class Geometry {
		public Location location;
	}

	public static class Location {
		public double lat;
		public double lng;
	}
}
