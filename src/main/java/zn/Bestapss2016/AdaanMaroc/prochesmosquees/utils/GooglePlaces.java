/*
 * Runs one Places Nearby Search. search builds the query URL, reads the whole response body,
 * parses it as JSON and copies each result into a Place inside a PlacesList. A missing "status" or
 * a result without geometry.location throws a JSONException to the caller. A missing "results"
 * array gives an empty list.
 */
package zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of the Places Nearby Search web service (JSON). Its address is the system property
 * "places.url" (default: Google's endpoint) and its API key the property "places.key" (empty
 * by default).
 */
public class GooglePlaces {

	private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";

	public PlacesList search(double latitude, double longitude, double radius, String types)
			throws Exception {
		// The doubles are written with Java's default formatting. For example, latitude 33.9,
		// longitude -6.85 and radius 1500 give "location=33.9,-6.85&radius=1500.0".
		String url = System.getProperty("places.url", PLACES_SEARCH_URL)
				+ "?location=" + latitude + "," + longitude
				+ "&radius=" + radius
				+ "&types=" + URLEncoder.encode(types, "UTF-8")
				+ "&key=" + URLEncoder.encode(System.getProperty("places.key", ""), "UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// On an HTTP error status this throws an IOException, which reaches the caller through
			// "throws Exception".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the body in 4 KB chunks until read returns -1 at end of stream.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			JSONObject json = new JSONObject(out.toString("UTF-8"));

			PlacesList list = new PlacesList();
			list.status = json.getString("status");
			list.results = new ArrayList<Place>();
			JSONArray results = json.optJSONArray("results");
			// When "results" is absent, the loop does not run and the list stays empty rather than
			// null.
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject r = results.getJSONObject(i);
				JSONObject loc = r.getJSONObject("geometry").getJSONObject("location");
				Place p = new Place();
				// optString gives "" for a missing name, vicinity or reference. lat and lng, read
				// with getDouble, are required.
				p.name = r.optString("name");
				p.vicinity = r.optString("vicinity");
				p.reference = r.optString("reference");
				p.geometry = new Place.Geometry();
				p.geometry.location = new Place.Location();
				p.geometry.location.lat = loc.getDouble("lat");
				p.geometry.location.lng = loc.getDouble("lng");
				list.results.add(p);
			}
			return list;
		} finally {
			// Runs on success and on every exception, so the connection is closed either way.
			conn.disconnect();
		}
	}
}
