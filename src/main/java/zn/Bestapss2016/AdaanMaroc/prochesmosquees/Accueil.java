/*
 * Lists mosques near the user, found through a GooglePlaces search and sorted by distance, with a
 * SeekBar for the search radius. onCreate registers one location listener on both the network and
 * GPS providers, wires the list, the search button and the SeekBar, and starts a first LoadPlaces
 * task. Each LoadPlaces reads the freshest known fix through getLastKnownLocation, then either
 * asks the user to turn on GPS or checks the connection, searches in the background and fills
 * placesListItems, which MosqueesAdapter shows directly. A latitude and longitude of 0 mean no
 * usable fix, and the first location update that arrives while they are 0 starts a new search.
 * Tapping a row opens ShowMaps with that row and the user's position.
 */
package zn.Bestapss2016.AdaanMaroc.prochesmosquees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils.GooglePlaces;
import zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils.Place;
import zn.Bestapss2016.AdaanMaroc.prochesmosquees.utils.PlacesList;

public class Accueil extends Activity{
	
	private ListView lv;
	/**
	 * Same object as this; used for the connectivity lookup and the Toast in LoadPlaces.
	 */
	private Accueil mContext;
	/**
	 * Last fresh fix, set in LoadPlaces.onPreExecute; the distances in the rows and the position
	 * sent to ShowMaps both come from it.
	 */
	private Location myLocation;
	private LocationListener locationListener;
	private LocationManager locationManager;
	/**
	 * One dialog builder reused by every LoadPlaces that asks for GPS, so each use sets its
	 * message and both buttons again.
	 */
	private AlertDialog.Builder builder;
	
	ProgressDialog pDialog;
    GooglePlaces googlePlaces;
    PlacesList nearPlaces;
    /**
     * 0.0 in both coordinates marks that no fresh fix is known; getLastKnownLocation resets them
     * to 0 for a stale fix and leaves them unchanged when no provider returns a fix.
     */
    double latitude=0.0;
    double longitude=0.0;
    ImageButton imageButton_mosuqee_search;
    SeekBar seekBar_mosquee_radius;
    TextView tv_mosquee_radius;
    /**
     * Rows shown by the list; the adapter holds this same list object and it is never reassigned,
     * so it is cleared and refilled in place.
     */
    ArrayList<Map<String,String>> placesListItems = new ArrayList<Map<String,String>> ();
	/**
	 * Created on the first successful result; later results only notify it.
	 */
	private MosqueesAdapter adapter = null; 
	/**
	 * Formats the radius label in km with two decimals.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
    
    public static String KEY_REFERENCE = "reference"; // id of the place
    /**
     * The row maps use this key for the place name, which MosqueesAdapter reads as "name".
     */
    public static String KEY_NAME = "name"; // name of the place
    
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mosquees);
		
		final Accueil _this = this;
		mContext = this;
		builder = new AlertDialog.Builder(this);
		
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		locationListener = new LocationListener() {
		    @Override
		    public void onLocationChanged(Location location) {
		    	// A new location starts a search only while no fix is known; that task's
		    	// onPreExecute reads the fix itself, and the call below refreshes the coordinates
		    	// on every later update. Any earlier progress dialog, such as the GPS wait, is
		    	// dismissed first.
		    	if (latitude==0 && longitude==0){
			    	if (pDialog!=null)
			    		pDialog.dismiss();
		            new LoadPlaces().execute();
		    	}
		    	
            	getLastKnownLocation();
		    }
	
		    @Override
		    public void onStatusChanged(String provider, int status, Bundle extras) {
		    }
	
		    @Override
		    public void onProviderEnabled(String provider) {
		    }
	
		    @Override
		    public void onProviderDisabled(String provider) {
		    }
		};
		
		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
		// Updates come at most every 10 s (10000 ms) and after 10 m of movement, from GPS and
		// network alike; both go to the same listener, which onDestroy removes.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
        lv = (ListView) findViewById(R.id.listmosquees);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes placesListItems directly because the adapter shows that list in
				// the same order; the HashMap cast holds since every row is built as a HashMap in
				// onPostExecute.
				HashMap<String, String> map = (HashMap<String, String>) _this.placesListItems.get(position);
				
				Intent i = new Intent(getApplicationContext(), ShowMaps.class);
				 // Sending user current geo location
				i.putExtra("user_latitude", myLocation.getLatitude());
				i.putExtra("user_longitude", myLocation.getLongitude());
                // passing near places to map activity
                i.putExtra("near_places", map);
                
                startActivity(i);
			}
        	
		});
        tv_mosquee_radius = (TextView) findViewById(R.id.tv_mosquee_radius); 
        seekBar_mosquee_radius = (SeekBar) findViewById(R.id.seekBar_mosquee_radius);
        imageButton_mosuqee_search = (ImageButton) findViewById(R.id.imageButton_mosuqee_search);
        
        imageButton_mosuqee_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadPlaces().execute();
			}
        });
        // Progress 0 to 9900 plus 100 gives a radius of 100 to 10000 m; the starting progress 1400
        // means 1500 m, so the label is set to 1.5 km by hand before the listener is attached.
        seekBar_mosquee_radius.setMax(9900);
        seekBar_mosquee_radius.setProgress(1400);
        tv_mosquee_radius.setText("1.5 km");
		// The first search runs at once; without a fresh fix it only shows the GPS prompt or the
		// GPS wait dialog, and the location listener starts the search later.
		new LoadPlaces().execute();
        /* Seekbar change listener */
        seekBar_mosquee_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBarHeight) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBarHeight) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBarHeight,
					int progress, boolean fromUser) {
				// Same +100 offset the search uses; for example progress 2400 gives 2500 m, shown
				// as 2.50 km, and progress 500 gives 600 m.
				int p = progress+100;
				if (p<1000)
					tv_mosquee_radius.setText(p+" m");
				else
					tv_mosquee_radius.setText(df.format(p/1000.0)+" km");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Location updates requested in onCreate are removed here.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	
	/**
	 * Builds a row with only the name, lieu and distance keys; rows built by LoadPlaces also carry
	 * ref and coordinates.
	 */
	private static HashMap<String, String> putData(String name, String lieu,String distance) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("name", name);
        item.put("lieu", lieu);
        item.put("distance", distance);
    
        return item;
      }
	/**
	 * Orders rows by the numeric value of their distance string, nearest first; every row built in
	 * onPostExecute has one. Parsing keeps "950.0" before "1200.0", which string order would
	 * reverse.
	 */
	public class CustomComparator implements Comparator<Map<String, String>> {
		Double dist1;
		Double dist2;
        @Override
        public int compare(Map<String, String> o1, Map<String, String> o2) {
        	dist1 = Double.valueOf(o1.get("distance"));
        	dist2 = Double.valueOf(o2.get("distance"));
            return dist1.compareTo(dist2);
        }
    }
  /**
   * Returns a new empty list on each call.
   */
  public ArrayList<Map<String, String>> buildData() {
    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
    return list;
  }
  /**
   *  Get On User current location 
   **/
  public Location getLastKnownLocation() {
      long curTime = System.currentTimeMillis();

      Location location = null;
      
      // GPS is asked first, and the network provider only when GPS is off or has no fix.
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

      // If GPS doesn't exist, looks the Network location
      if (location == null) {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
          location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
      }

      if (location != null) {      	
          // A location was found; locations older than 6 minutes are discarded
      	double timeDelta = Math.abs(curTime - location.getTime());
      	// For example a fix taken 7 min ago gives 420000 ms, above 360000, so the coordinates are
      	// reset to 0 and null is returned; Math.abs also counts a fix time ahead of the clock as
      	// old. With no fix at all, latitude and longitude keep their earlier values.
      	if (timeDelta > 6 * 60 * 1000){
      		latitude = 0;
      		longitude = 0;
      		location = null;
      	}else{
      		latitude = location.getLatitude();
      		longitude = location.getLongitude();
      	}
      }

      return location;
    }
  	/**
  	 * Chooses between the GPS prompt and the GPS wait dialog in onPreExecute.
  	 */
  	public boolean isGpsOn(){
  		return locationManager
  				.isProviderEnabled(LocationManager.GPS_PROVIDER);
  	}
  	// -----------------------------------------------------------------------// 
  	// ---------------------- The AsyncTask that loads the places ------------ //
  	// -----------------------------------------------------------------------//
  	
  	//Recuperer les mosquees sur google places API 
  	class LoadPlaces extends AsyncTask<String, Boolean, Boolean> {
		/**
		 * Runs on the UI thread before the search and, from the refreshed coordinates, takes one
		 * of three paths: GPS prompt, GPS wait dialog, or network check and search.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			ConnectivityManager conMgr = (ConnectivityManager) mContext.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			pDialog = new ProgressDialog(Accueil.this);
			// Without a fresh fix the rows shown keep the position they were measured from.
			Location here = getLastKnownLocation();
			if (here != null)
				myLocation = here;

			if (latitude == 0 && longitude == 0) {
				// With no fix and GPS off the user is offered the location settings; the task is
				// not cancelled here, so doInBackground returns false for the zero coordinates.
				if (!isGpsOn()) {
					builder.setMessage(ArabicUtilities.reshapeSentence("المرجو تشغيل GPS"))
							.setPositiveButton(ArabicUtilities.reshapeSentence("موافق"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent gpsIntent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(gpsIntent);
										}
									})
							.setNegativeButton(ArabicUtilities.reshapeSentence("إلغاء"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// The task is cancelled only when the network provider
											// is off too; while it is on, a network fix can still
											// reach the listener and start a search.
											if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
												cancel(true);
											} 
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// GPS is on but no fresh fix is known yet; this dialog stays in pDialog, which
					// onLocationChanged and onPostExecute dismiss.
					pDialog.setMessage(Html
							.fromHtml("<b>Search</b><br/>Loading GPS..."));
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
				}
			} else {
				// A network is checked only when coordinates are known; all three checks read the
				// current active network.
				if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()){
					pDialog.setMessage(Html.fromHtml("<b>Search</b><br/>Loading Places..."));
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
					// Old rows are cleared only when a search is about to run, so the new results
					// are not appended to the old ones. The adapter is told at once, so a search that
					// finds nothing leaves an empty list.
					placesListItems.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, "Veuillez se connecter à Internet", Toast.LENGTH_LONG).show();
					// A task cancelled in onPreExecute gets onCancelled instead of onPostExecute,
					// so the current rows stay as they are.
					cancel(true);
				}
			}
		}
		/**
		 * Runs off the UI thread; either coordinate being exactly 0 counts as no fix and returns
		 * false without a request.
		 */
		protected Boolean doInBackground(String... args) {
			if (latitude == 0 || longitude == 0)
				return false;
			googlePlaces = new GooglePlaces();

			try {
				// Separeted by "|"
				String types = "mosque";
				// Radius in meters from the SeekBar with the same +100 offset as the label;
				// progress 1400 gives 1500.
				double radius = seekBar_mosquee_radius.getProgress()+100; // in meters
				Log.d("Adan",String.valueOf(radius));
				
				// The result goes to nearPlaces for onPostExecute; any exception is printed and
				// reported as false.
				nearPlaces = googlePlaces.search(latitude,longitude, radius, types);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		protected void onPostExecute(Boolean is_ok) {

			// dismiss the dialog once the search has ended, whatever it found
			if (pDialog != null) {
				pDialog.dismiss();
			}

			// Nothing is added when the request failed, returned nothing, or no location was known;
			// the old rows were already cleared before the search.
			if (!is_ok || nearPlaces==null || myLocation == null )
				return;
			// onPostExecute already runs on the UI thread, so this Runnable runs at once.
			runOnUiThread(new Runnable() {
				float dist;
				public void run() {
					/**
					 * Updating parsed Places into LISTVIEW
					 **/
					// Get json response status
					String status = nearPlaces.status;

					// Check for all possible status
					if (status.equals("OK")) {
						// Successfully got places details
						if (nearPlaces.results != null) {
							// loop through each place
							for (Place p : nearPlaces.results) {
								// Each place becomes one row map; ref, mosq_lat and mosq_lon are
								// not shown in the list but travel with the row to ShowMaps.
								HashMap<String, String> map = new HashMap<String, String>();

								// Place reference won't display in listview - it
								// will be hidden
								// Place reference is used to get "place full
								// details"
								map.put("ref", p.reference);

								// Place name
								map.put(KEY_NAME, p.name);
								map.put("lieu", p.vicinity);

								map.put("mosq_lat",Double.toString(p.geometry.location.lat));
								map.put("mosq_lon",Double.toString(p.geometry.location.lng));
								
								Location destination = new Location("");
								destination.setLatitude(p.geometry.location.lat);
								destination.setLongitude(p.geometry.location.lng);
								// distanceTo gives meters from myLocation; it is stored as a
								// string because rows are string maps, and both the comparator and
								// the adapter parse it back.
								dist = myLocation.distanceTo(destination) ;
								
								map.put("distance", Double.toString(dist));

								// adding HashMap to ArrayList
								Log.d("Adan",p.name);
								// Rows are added to the list cleared in onPreExecute, so only this
								// search's places remain.
								placesListItems.add(map);
							}
							// list adapter
							Collections.sort(placesListItems, new CustomComparator());
							// The adapter is made once with placesListItems itself; later searches
							// only notify it and refresh the list view, since it already holds the
							// refilled list.
							if (adapter == null) {
								adapter = new MosqueesAdapter(Accueil.this, placesListItems);
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
								lv.invalidateViews();
								lv.refreshDrawableState();
							}
						}

					} else if (status.equals("ZERO_RESULTS")) {
						// Zero results found
						Log.d("Adan","Sorry no places found. Try to change the types of places");
					} else if (status.equals("UNKNOWN_ERROR")) {
						// This and the other non-OK statuses are only logged, so the list stays as
						// cleared before the search.
						Log.d("Adan","Sorry unknown error occured.");
					} else if (status.equals("OVER_QUERY_LIMIT")) {
						Log.d("Adan","Sorry query limit to google places is reached");
					} else if (status.equals("REQUEST_DENIED")) {
						Log.d("Adan","Sorry error occured. Request is denied");
					} else if (status.equals("INVALID_REQUEST")) {
						Log.d("Adan","Sorry error occured. Invalid Request");
					} else {
						Log.d("Adan","Sorry error occured.");
					}
				}
			});

		}

  	}
      
  	
}
