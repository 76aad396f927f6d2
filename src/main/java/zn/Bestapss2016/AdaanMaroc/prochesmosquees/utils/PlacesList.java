package zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils;

import java.util.List;

/** A Places Nearby Search answer: its status and its results. */
public class PlacesList {

	public String status;
	public List<Place> results;
}
