/*
 * Lets the user choose the city used for prayer times, either by hand from a list of every city in
 * the database or automatically as the city nearest to the device's last known location. onCreate
 * registers network and GPS location updates, fills the list through uploadVilles and picks the
 * mode from the saved auto_location flag. OK saves the French name, the Arabic name and that flag
 * through SettingAdan. While the activity is resumed, a background thread polls the last fix and
 * starts a LocationTask that reverse-geocodes it, while getVilleProche scans every city's
 * coordinates for the nearest one. The fields latitude, longitude, myAddresse and waiting_Geo
 * carry state between these paths.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class SelectionVille extends Activity {

	ListView lv;
	ListVilleAdapter adapter;
	ArrayList<Map<String, String>> listitem;
	private final String NOMVILLE_FR = "nomville_fr";
	private final String NOMVILLE_AR = "nomville_ar";

	/**
	 * A value of zero for both means there is no usable fix. getLastKnownLocation zeroes them when
	 * a fix is more than four hours off, and callers test this pair before using it.
	 */
	double latitude = 0;
	double longitude = 0;
	Location lastlocation;
	Address myAddresse = null;
	Geocoder geocoder;
	/**
	 * Loop flag of the poll thread; onDestroy clears it.
	 */
	private boolean on_thread = true;
	/**
	 * The poll thread started by the last onResume; onPause interrupts it.
	 */
	private Thread t;
	/**
	 * True while a LocationTask is in progress, so the poll thread does not start another one.
	 */
	boolean waiting_Geo = false;
	LocationManager locationManager;
	LocationListener locationListener;
	AlertDialog.Builder builder;
	/**
	 * French number format with up to nine fraction digits, used for the latitude and longitude
	 * labels; it shows 33.5731 as 33,5731.
	 */
	NumberFormat df;
	/**
	 * Set by getLastKnownLocation, and true only when the fix it kept came from GPS.
	 */
	boolean is_GPS = false;
	TextView tv_ville_auto_adresse;
	TextView tv_ville_auto_city;
	TextView tv_ville_autom_lat;
	TextView tv_ville_auto_lon;
	ProgressBar ville_auto_progressBar;
	RelativeLayout ville_auto_detect;
	/**
	 * Names of the nearest city from getVilleProche. While proche_ville_FR is empty, OK saves the
	 * checked list city even in auto mode.
	 */
	String proche_ville_FR = "";
	String proche_ville_AR = "";

	boolean is_auto_location;
	RadioButton rb_ville_auto;
	RadioButton rb_ville_manuel;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listvilles);

		// The font loaded from the asset regular.ttf is applied only to the two mode radio
		// buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), "regular.ttf");
		builder = new AlertDialog.Builder(this);

		RadioButton rb_auto = (RadioButton) findViewById(R.id.rb_ville_auto);
		rb_auto.setTypeface(font);
		rb_auto.setText(ArabicUtilities.reshapeSentence("تلقائي"));

		RadioButton rb_manuel = (RadioButton) findViewById(R.id.rb_ville_manuel);
		rb_manuel.setTypeface(font);
		rb_manuel.setText(ArabicUtilities.reshapeSentence("يدوي"));

		ville_auto_detect = (RelativeLayout) findViewById(R.id.ville_auto_detect);

		lv = (ListView) findViewById(R.id.listville);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemsCanFocus(false);

		tv_ville_autom_lat = (TextView) findViewById(R.id.tv_ville_autom_lat);
		tv_ville_auto_lon = (TextView) findViewById(R.id.tv_ville_autom_lon);
		tv_ville_auto_city = (TextView) findViewById(R.id.tv_ville_auto_city);
		tv_ville_auto_adresse = (TextView) findViewById(R.id.tv_ville_auto_adresse);

		ville_auto_progressBar = (ProgressBar) findViewById(R.id.ville_auto_progressBar);
		geocoder = new Geocoder(this, new Locale("ar"));

		df = NumberFormat.getInstance(Locale.FRENCH);
		df.setMaximumFractionDigits(9);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(this, new Locale("ar"));

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {

			public void onLocationChanged(Location location) {
				// Called when a new location is found by a location provider.
				SelectionVille.this.updateAutoUi();

			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {

			}
		};

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
		// Both providers share one listener and deliver updates at most every 10000 ms or 10 m of
		// movement; each update reruns updateAutoUi.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);

		// update last known location
		getLastKnownLocation();

		// Chercher la ville proche
		if ((latitude != 0) && (longitude != 0)) {
			// Fills proche_ville_FR and proche_ville_AR from a recent fix, so auto mode has a city
			// before the first location update arrives.
			proche_ville_FR = getVilleProche(latitude, longitude);
			if (!proche_ville_FR.equals("")) {

			}
		}

		Utils.log("" + is_auto_location);
		rb_ville_auto = (RadioButton) findViewById(R.id.rb_ville_auto);
		rb_ville_manuel = (RadioButton) findViewById(R.id.rb_ville_manuel);
		// When both providers are off, auto mode is cleared in the saved settings before it is
		// read back, so the screen opens in manual mode.
		if (!isGpsOn()) {
			SettingAdan.setPerBoolean(getApplicationContext(), "auto_location", false);
		}

		is_auto_location = SettingAdan.getPerBoolean(getApplicationContext(), "auto_location");
		if (is_auto_location) {
			rb_ville_auto.setChecked(true);
			rb_ville_manuel.setChecked(false);
			updateAutoUi();
			ville_auto_detect.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
		else {
			rb_ville_auto.setChecked(false);
			rb_ville_manuel.setChecked(true);
			ville_auto_detect.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		// The list is filled in both modes, because the OK handler reads the checked row even when
		// it saves the automatic city.
		uploadVilles();

		Button no_ville = (Button) findViewById(R.id.on_ville);
		no_ville.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
		no_ville.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		Button ok_ville = (Button) findViewById(R.id.ok_ville);
		ok_ville.setText(ArabicUtilities.reshapeSentence("موافق"));
		ok_ville.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// The row is read before the mode is tested. uploadVilles checks the row of the
				// saved city, or row 0 when there is no match.
				int position = lv.getCheckedItemPosition();
				HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
				String nomfr = map.get(NOMVILLE_FR);
				String nomar = map.get(NOMVILLE_AR);

				// Auto mode falls back to the checked list city while no nearest city has been
				// found.
				if (rb_ville_auto.isChecked() && !proche_ville_FR.equals("")) {
					// save settings ville automatique
					SettingAdan.setPerString(getApplicationContext(), NOMVILLE_FR, proche_ville_FR);
					SettingAdan.setPerString(getApplicationContext(), NOMVILLE_AR, proche_ville_AR);
					SettingAdan.setPerBoolean(getApplicationContext(), "auto_location", true);

				}
				else {
					// save settings ville manuel
					SettingAdan.setPerString(getApplicationContext(), NOMVILLE_FR, nomfr);
					SettingAdan.setPerString(getApplicationContext(), NOMVILLE_AR, nomar);
					SettingAdan.setPerBoolean(getApplicationContext(), "auto_location", false);

				}
				finish();
			}
		});
	}

	/**
	 * True when at least one of the network and GPS providers is enabled; onCreate and
	 * updateAutoUi use it to decide whether auto mode can work.
	 */
	public boolean isGpsOn() {
		boolean enabled = (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)));
		return enabled;
	}

	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 * */
	public static String convertSecondsToHMmSs(long Time_ms) {

		// Example: 3723500 ms gives 3723 s, so 3 seconds, 62 % 60 = 2 minutes and 1 hour,
		// formatted as 1:02:03. Hours wrap at 24 and any fraction of a second is dropped.
		int seconds = (int) (Time_ms / 1000) % 60;
		int minutes = (int) ((Time_ms / (1000 * 60)) % 60);
		int hours = (int) ((Time_ms / (1000 * 60 * 60)) % 24);

		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Takes the network fix first and replaces it with a GPS fix when one exists, then stores the
	 * result in latitude, longitude and lastlocation. When neither provider gives a fix, the
	 * coordinates keep their previous values.
	 */
	public Location getLastKnownLocation() {
		Location l = null;
		long curTime = System.currentTimeMillis();
		// try network
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			is_GPS = false;
		}

		// try gps second time; only a gps fix replaces the network one
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gps != null) {
				l = gps;
				is_GPS = true;
			}

		}

		// reset position to zero if lastknown location is old
		if (l != null) {
			// 1000 * 60 * 60 * 4 is 14400000 ms. Because of Math.abs, a fix timestamped more than
			// four hours in the future is dropped too.
			if (Math.abs(curTime - l.getTime()) > 1000 * 60 * 60 * 4) {

				latitude = 0.0;
				longitude = 0.0;
				l = null;

			}
			else {
				latitude = l.getLatitude();
				longitude = l.getLongitude();
				lastlocation = l;
			}
		}

		return l;

	}

	/**
	 * Refreshes the coordinates. With location off, it shows a dialog whose positive button opens
	 * the location settings and whose negative button switches back to manual mode. Otherwise it
	 * shows latitude and longitude with their DMS forms. In both cases it then recomputes the
	 * nearest city.
	 */
	public void updateAutoUi() {

		getLastKnownLocation();
		if (!isGpsOn()) {
			builder.setMessage(ArabicUtilities.reshapeSentence("المرجو تشغيل GPS")).setPositiveButton(
					ArabicUtilities.reshapeSentence("موافق"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(gpsIntent);

						}
					}).setNegativeButton(
					ArabicUtilities.reshapeSentence("إلغاء"), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							rb_ville_auto.setChecked(false);
							rb_ville_manuel.setChecked(true);
							ville_auto_detect.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			if ((latitude != 0) && (longitude != 0)) {
				tv_ville_autom_lat.setText(Html.fromHtml("<b>Lat:</b> " + df.format(latitude) + "   ("
						+ Utils.getLatitudeInDMS(latitude) + ")"));
				tv_ville_auto_lon.setText(Html.fromHtml("<b>Lon:</b> " + df.format(longitude) + "   ("
						+ Utils.getLongitudeInDMS(longitude) + ")"));
			}
		}

		// Any exception from getVilleProche is dropped. When called on the UI thread, as from
		// onCreate, the radio buttons and onPostExecute, runOnUiThread runs the block at once, so
		// proche_ville_AR below already holds the new result.
		runOnUiThread(new Runnable() {

			public void run() {
				try {

					getVilleProche(latitude, longitude);
				} catch (Exception e) {
				}

			}
		});

		// Until the geocoder gives an address, the city label shows the Arabic name of the nearest
		// database city; after that, UpdateCity sets it from the address.
		if (myAddresse == null) {
			ArabicUtilities.setTextArabicCenter(this, tv_ville_auto_city, proche_ville_AR);
		}

	}

	@Override
	protected void onResume() {
		// Each resume starts a fresh poll thread. It refreshes the fix every 3 s until an address
		// is known and every 10 s after that, and starts a LocationTask unless one is in progress.
		on_thread = true;
		waiting_Geo = false;
		t = new Thread() {
			@Override
			public void run() {
				try {
					while (SelectionVille.this.on_thread) {
						if (waiting_Geo == false) {
							getLastKnownLocation();
							// All three checks pass only for a fix within four hours, since an
							// older one zeroes latitude and longitude.
							if ((latitude != 0) && (longitude != 0) && (lastlocation != null)) {

								new LocationTask().execute(lastlocation);
							}

						}
						if (myAddresse != null) {
							Thread.sleep(10000);
						}
						else {
							Thread.sleep(3000);
						}
					}

				} catch (InterruptedException e) {
				}
			};
		};
		t.start();
		super.onResume();
	};

	@Override
	protected void onPause() {
		// Ends this resume's poll thread, even in its sleep; the next onResume starts a new one.
		t.interrupt();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the poll loop and removes the listener that onCreate registered for both providers.
		on_thread = false;
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * Linear scan: for each city from getAllVilles, looks up its coordinates with getVilleGPS and
	 * keeps the city with the smallest Utils.getDistance to the given point. Cities with no
	 * coordinates row are skipped. The method is synchronized on the activity, as uploadVilles is.
	 */
	public synchronized String getVilleProche(double lat_gps, double lon_gps) {
		String Nomfr_min = "";
		String NomAr_min = "";

		// Starting at Float.MAX_VALUE lets the first city with coordinates become the minimum. On
		// a tie the earlier city stays, because the test is strict.
		float min_dist = Float.MAX_VALUE;

		// The pair 0,0 means no fix. In that case the database is not opened and the proche_ville
		// fields keep their previous values.
		if (lat_gps == 0 && lon_gps == 0) {
			Nomfr_min = "";
		}
		else {

			String Nomfr = "";
			String NomAr = "";
			double lat, lon;

			MyDatabase db = new MyDatabase(SelectionVille.this);
			Cursor cur = db.getAllVilles();

			try {

				if (cur.moveToFirst()) {
					do {
						Nomfr = cur.getString(cur.getColumnIndex("nom_ville_fr"));
						NomAr = cur.getString(cur.getColumnIndex("nom_ville_ar"));

						// Read the coordinates from the table
						Cursor cur_gps = db.getVilleGPS(Nomfr);

						try {

							if (cur_gps.moveToFirst()) {

								lat = cur_gps.getDouble(cur_gps.getColumnIndexOrThrow("Lat"));
								lon = cur_gps.getDouble(cur_gps.getColumnIndexOrThrow("Long"));

								float dist = Utils.getDistance(lat, lon, lat_gps, lon_gps);

								if (dist < min_dist) {
									min_dist = dist;
									Nomfr_min = Nomfr;
									NomAr_min = NomAr;
								}

							}
						}

						finally {
							if (cur_gps != null)
								cur_gps.close();
						}

					} while (cur.moveToNext());
				}
			}

			finally {
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();

			}
			// Written even when no city had coordinates, which leaves both fields empty.
			proche_ville_AR = NomAr_min;
			proche_ville_FR = Nomfr_min;

		}

		return Nomfr_min;
	}

	/**
	 * Rebuilds listitem from every city in the database, with reshaped Arabic names. It then
	 * checks, and scrolls to, the row whose French name equals the saved nomville_fr, or row 0
	 * when there is no match.
	 */
	public synchronized void uploadVilles() {
		String Nomfr;
		String NomAr;
		// Get the preferred option
		int position_ville = 0;
		String villeFr = SettingAdan.getPerString(SelectionVille.this, NOMVILLE_FR);

		String[] from = { NOMVILLE_FR, NOMVILLE_AR };
		int[] to = { R.id.nomvillefr, R.id.nomvillear };

		// prepare the list of all records
		listitem = new ArrayList<Map<String, String>>();

		// Fetch data from db
		MyDatabase db = new MyDatabase(SelectionVille.this);
		Cursor cur = db.getAllVilles();

		try {

			if (cur.moveToFirst()) {
				do {
					Nomfr = cur.getString(cur.getColumnIndex("nom_ville_fr"));
					NomAr = cur.getString(cur.getColumnIndex("nom_ville_ar"));
					listitem.add(putData(Nomfr, ArabicUtilities.reshapeSentence(NomAr)));
					// If several rows share the saved name, the last of them is chosen.
					if (villeFr.equals(Nomfr)) {
						position_ville = listitem.size() - 1;
					}

				} while (cur.moveToNext());
			}

		}

		finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();

		}

		adapter = new ListVilleAdapter(SelectionVille.this, listitem);

		lv.setAdapter(adapter);

		lv.setSelection(position_ville);
		lv.setItemChecked(position_ville, true);

	}

	/**
	 * Builds one row map under the keys that ListVilleAdapter and the OK handler read.
	 */
	private HashMap<String, String> putData(String nomFr, String nomAr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(NOMVILLE_FR, nomFr);
		map.put(NOMVILLE_AR, nomAr);
		return map;
	}

	/*********************************** Geocoder *****************************************/

	private class LocationTask extends AsyncTask<Location, Integer, Address> {

		/**
		 * Sets waiting_Geo before the lookup begins, so the poll thread does not start another
		 * task. The progress bar change is posted to the UI thread.
		 */
		protected void onPreExecute() {
			// Show pregress bar
			SelectionVille.this.waiting_Geo = true;

			runOnUiThread(new Runnable() {

				public void run() {
					ville_auto_progressBar.setVisibility(View.VISIBLE);

				}
			});

			super.onPreExecute();
		}

		@Override
		protected Address doInBackground(Location... loc) {
			Address addresse = null;
			List<Address> addresses;
			try {
				// Asks for at most one result; a null or empty list, or an IOException, yields a
				// null address.
				addresses = geocoder.getFromLocation(loc[0].getLatitude(), loc[0].getLongitude(), 1);

				if (addresses != null && addresses.size() > 0) {
					addresse = addresses.get(0);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return addresse;

		}

		/**
		 * Clears waiting_Geo so the next poll can start a new lookup. A found address is stored in
		 * myAddresse, which also slows polling to 10 s; with no address, updateAutoUi refreshes
		 * the coordinates and the nearest-city label instead.
		 */
		protected void onPostExecute(Address adresse) {
			SelectionVille.this.waiting_Geo = false;
			// update gui
			if (adresse != null) {
				SelectionVille.this.myAddresse = adresse;
				runOnUiThread(new Runnable() {

					public void run() {
						ville_auto_progressBar.setVisibility(View.VISIBLE);

						UpdateCity();
						UpdateAdresse();

					}
				});

			}
			else {
				SelectionVille.this.updateAutoUi();
			}

			// Runs after the update block above, so the bar ends up hidden.
			runOnUiThread(new Runnable() {

				public void run() {
					ville_auto_progressBar.setVisibility(View.INVISIBLE);

				}
			});

		}
	}

	/*********************************** Adresse *****************************************/

	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch (view.getId()) {
		// Auto mode shows the detection panel and refreshes it, which can bring up the dialog
		// asking to turn on location.
		case R.id.rb_ville_auto:
			if (checked) {
				ville_auto_detect.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				updateAutoUi();
			}
			break;
		// Manual mode only swaps the panels; the saved setting changes only on OK.
		case R.id.rb_ville_manuel:
			if (checked) {
				ville_auto_detect.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}

			break;

		}

	}

	/**
	 * Joins the street, the sub-admin area and the country, each followed by a newline and skipped
	 * when null; for example, a null street with area X and country Y gives "X\nY\n". With none
	 * present, the label is hidden. Text containing Arabic letters is shaped through
	 * ArabicUtilities, and other text is set directly.
	 */
	public void UpdateAdresse() {

		String adrss = "";
		if (myAddresse != null) {
			if (myAddresse.getThoroughfare() != null) {
				adrss = myAddresse.getThoroughfare() + "\n";
			}
			if (myAddresse.getSubAdminArea() != null) {
				adrss = adrss + myAddresse.getSubAdminArea() + "\n";
			}
			if ((myAddresse != null) && (myAddresse.getCountryName() != null)) {
				adrss = adrss + myAddresse.getCountryName() + "\n";
			}

			if (!adrss.equals("")) {
				tv_ville_auto_adresse.setVisibility(View.VISIBLE);
				if (ArabicUtilities.hasArabicLetters(adrss)) {

					ArabicUtilities.setTextArabicCenter(SelectionVille.this, tv_ville_auto_adresse, adrss);
				}
				else {

					tv_ville_auto_adresse.setText(adrss);
				}

			}
			else {
				tv_ville_auto_adresse.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Shows the geocoded locality in the city label, replacing the nearest-city name that
	 * updateAutoUi set; a null locality leaves the label unchanged.
	 */
	public void UpdateCity() {

		if ((myAddresse != null) && (myAddresse.getLocality() != null)) {

			if (ArabicUtilities.hasArabicLetters(myAddresse.getLocality())) {
				ArabicUtilities.setTextArabicCenter(SelectionVille.this, tv_ville_auto_city, myAddresse.getLocality());
			}
			else {

				tv_ville_auto_city.setText(myAddresse.getLocality());
			}
		}

	}

}
