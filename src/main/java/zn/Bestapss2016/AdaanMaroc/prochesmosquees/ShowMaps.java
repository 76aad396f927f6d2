/*
 * Shows the user and one mosque on a Google map. onCreate reads both positions from the intent
 * before it asks the fragment for the map. onMapReady is the callback of getMapAsync, so it runs
 * later and finds userLatLng, mosqueLatLng and place already set.
 */
package zn.Bestapss2016.AdaanMaroc.prochesmosquees;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import zn.Bestapss2016.AdaanMaroc.R;

/**
 * Map of one mosque opened from Accueil: a marker on the user ("user_latitude", "user_longitude")
 * and one on the mosque ("near_places": name, lieu, mosq_lat, mosq_lon), the camera fitting both.
 */
public class ShowMaps extends FragmentActivity implements OnMapReadyCallback {

	private LatLng userLatLng;
	private LatLng mosqueLatLng;
	private HashMap<String, String> place;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_maps);

		// A missing extra defaults to 0, which puts that marker at latitude 0, longitude 0.
		userLatLng = new LatLng(getIntent().getDoubleExtra("user_latitude", 0),
				getIntent().getDoubleExtra("user_longitude", 0));
		// The map carries the mosque's coordinates as strings. They are parsed here, and
		// parseDouble throws on text that is not a number.
		place = (HashMap<String, String>) getIntent().getSerializableExtra("near_places");
		mosqueLatLng = new LatLng(Double.parseDouble(place.get("mosq_lat")),
				Double.parseDouble(place.get("mosq_lon")));

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mosque_map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.addMarker(new MarkerOptions().position(userLatLng).title("Vous êtes ici"));
		map.addMarker(new MarkerOptions().position(mosqueLatLng).title(place.get(Accueil.KEY_NAME))
				.snippet(place.get("lieu")));

		// The bounds are the smallest box that holds both markers.
		LatLngBounds bounds = new LatLngBounds.Builder().include(userLatLng).include(mosqueLatLng).build();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// This form gets the full screen size in pixels plus a 100-pixel padding. Because the size
		// is given, the camera can move before the map view has been measured.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, dm.widthPixels, dm.heightPixels, 100));
	}
}
