/*
 * Shows a compass that turns an arrow toward the Qibla, using the device's accelerometer and
 * magnetometer together with the user's position. On resume the position comes from the city saved
 * in settings and looked up in MyDatabase, and later from the newest LocationManager fix. A
 * background thread refreshes that position every few seconds, shows the coordinates and bearing,
 * and cycles the reverse-geocoded address parts from LocationTask into one label. Each sensor
 * event goes through northdegree to get a heading, and onSensorChanged throttles three separate
 * updates from it: the readout, the rotating layer and the arrow. When the arrow lines up with the
 * Qibla, it beeps or vibrates according to sound_type. latitude and longitude are shared by all of
 * these, and 0 means the position is unknown.
 */
package zn.Bestapss2016.AdaanMaroc.qibla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class QiblaActivity extends Activity  implements SensorEventListener {
	
	ImageView img_compass_arrow;
	TextView tv_qibla_deg_ville;
	TextView tv_qibla_lat, tv_qibla_lon;
	RelativeLayout layout_layer_jaun;
	Context context;
	Typeface face;
	private ImageButton btn_qibla_sound;
	
	TextView txt_degree;
	LocationListener locationListener;
	LocationManager locationManager;
	Geocoder geocoder;
	MediaPlayer beep;
	ProgressBar progress_qibla;
	TextView txt_qibla_ville;
	private Vibrator vibr;
	/**
	 * Vibration pattern of no delay followed by 100 ms on. It is passed with repeat index -1, so
	 * it plays once per alignment.
	 */
	private long[] pattern = { 0, 100 };
	
    float  			  lastDegree = 0;
    double 			  newDegree = 0;
    private SensorManager mSensorManager;
    SensorEventListener mGravityListener;
    DecimalFormat 	  df = new DecimalFormat("0.0");
    
    private RotateAnimation animation;
    /**
     * Start angle for the next arrow animation. It holds the negated relative angle of the
     * previous one, so successive rotations chain without a jump.
     */
    private float currentDegree = 0f;
    /**
     * Start angle for the next layer animation, kept the same way as currentDegree.
     */
    private float currentDegree_layer = 0f;
    /**
     * A value of 0 means no position yet. showLatLon and onSensorChanged both do nothing until a
     * position is set.
     */
    double latitude = 0, longitude = 0;

    Address myAddresse = null;
    /**
     * Volatile because the background loop reads it while onResume and onStop write it on the main
     * thread.
     */
    private volatile boolean on_thread = true;
    private Thread thread;
    
    /**
     * waiting_Geo is true while a LocationTask is running, so getLastKnownLocation starts no
     * second lookup. is_GPS records which provider gave the last fix used.
     */
    boolean waiting_Geo = false, is_GPS=false;
    /**
     * Latched while the arrow is aligned, so the beep or vibration fires once per alignment and
     * not on every sensor event.
     */
    private boolean is_vert = false;
    protected int compass_arrow_vert = R.drawable.compass_arrow_vert;
    protected int compass_layer_vert = R.drawable.compass_layer_vert;
    protected int border_deg_vert = R.drawable.border_deg_vert;
    private long lastUpdate = 0;
	protected boolean is_animation_end = true;
	private NumberFormat fnumbr1;
	private NumberFormat fnumbr9;
	
	Location kaabaLocation = new Location("");
	Location localhere = new Location("");
	
	// layer
	private ImageView img_layer;
	private ImageView img_layer_vert;
	private RotateAnimation ra_layer;
	private long lastUpdate_layer = 0;
	private long lastUpdate_degree = 0;
	private boolean is_change = true;
	
	
	private int mCount;
	/**
	 * Latest accelerometer and magnetometer readings, each overwritten by its own sensor type in
	 * northdegree. Until a sensor's first event arrives, its array holds zeros.
	 */
	private final float[] mGData = new float[3];
	private final float[] mMData = new float[3];
	private final float[] mR = new float[16];
	private final float[] mI = new float[16];
	private final float[] mOrientation = new float[3];
	private Sensor mGravitySensor;
	private Double previousNorth = null;
	 private TextView txtv_degree;
	
	/**
	 * 0 means beep, 1 means vibrate and 2 means mute, as used in soundType and onSensorChanged.
	 */
	private int sound_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qibla_activity);
		
		 this.context = this;
		
		 // French number formats use a comma decimal separator, so 33.5 is shown as "33,5".
		 // fnumbr9 is for coordinates and fnumbr1 for degrees.
		 fnumbr9 = NumberFormat.getInstance(Locale.FRENCH);
		 fnumbr9.setMaximumFractionDigits(9);
		 
		 fnumbr1 = NumberFormat.getInstance(Locale.FRENCH);
		 fnumbr1.setMaximumFractionDigits(1);
		 
		 tv_qibla_deg_ville=(TextView) findViewById(R.id.tv_qibla_deg_ville);
		 
		 tv_qibla_lat=(TextView) findViewById(R.id.tv_qibla_lat);
		 tv_qibla_lon=(TextView) findViewById(R.id.tv_qibla_long);
		 
		 beep = MediaPlayer.create(this, R.raw.beep_qibla);
		 vibr 			= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		 pattern[1]		= 100;
		 btn_qibla_sound=(ImageButton)findViewById(R.id.btn_qibla_sound);
		 
		 
		 txt_qibla_ville = (TextView) findViewById(R.id.txt_qibla_ville);
		 progress_qibla	 = (ProgressBar) findViewById(R.id.progress_qibla);
		 face			 = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
		 layout_layer_jaun = (RelativeLayout) findViewById(R.id.layout_layer_jaun);
		 
		 // Kaaba coordinates
		 kaabaLocation.setLatitude(21.422451);
		 kaabaLocation.setLongitude(39.826205);
		 img_compass_arrow 			= (ImageView) findViewById(R.id.image_qibla);
		 
		 // layer
		 img_layer 			= (ImageView) findViewById(R.id.img_layer);
		 img_layer_vert 		= (ImageView) findViewById(R.id.img_layer_vert);
		 
		 txtv_degree = (TextView) findViewById(R.id.txtv_degree);
		 txtv_degree.setTypeface(face);
		 
		 // acquire a reference to the system Location Manager
		 locationManager 	= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 // The Arabic locale can make addresses come back in Arabic, which is why each Update
		 // method checks for Arabic letters.
		 geocoder  	= new Geocoder(this, new Locale("ar"));

		 // Define a listener that responds to location updates
		locationListener	=new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(Location location) {
				// The listener ignores the fix passed in and re-reads both providers. This way the
				// GPS-over-network preference and the age check in getLastKnownLocation apply to
				// every update.
				getLastKnownLocation();
			}
		};
		 // Register the listener with the Location Manager to receive location updates
		 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10*1000, 10, locationListener);	
		 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10*1000, 10, locationListener);	

         mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
         
        ImageButton btn_info_qibla_message = (ImageButton)findViewById(R.id.btn_info_qibla_message);
		btn_info_qibla_message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(QiblaActivity.this, dialog_info.class);
				context.startActivity(i);
			}
		});
		
        ImageButton imgbtn_showmap_qibla=(ImageButton)findViewById(R.id.imgbtn_showmap_qibla);
		imgbtn_showmap_qibla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(QiblaActivity.this, QiblaOnMap.class);
				// These may still be 0 if no city or fix has been found yet.
				i.putExtra("user_latitude", latitude);
				i.putExtra("user_longitude", longitude);
				context.startActivity(i);
			}
		});
		
		btn_qibla_sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cycles the mode 0 → 1 → 2 → 0 on each tap.
				sound_type++;
				sound_type=sound_type%3;
				soundType(sound_type);
			}
		});     
         
        // Restores the mode saved under the same "soud_compass" key that soundType writes.
        sound_type=SettingAdan.getPerInt(this, "soud_compass");
        soundType(sound_type);
         
	}

	/**
	 * The icon is chosen from the sound_type field, while snd is the value stored. Every caller
	 * here passes sound_type, so the two agree.
	 */
	public void soundType(int snd) { 
		if(sound_type==0)
		{
			btn_qibla_sound.setImageResource(R.drawable.btn_sound);
		}
		if(sound_type==1)
		{
			btn_qibla_sound.setImageResource(R.drawable.btn_vibrate);
		}
		if(sound_type==2)
		{
			btn_qibla_sound.setImageResource(R.drawable.btn_mute);
		}
		SettingAdan.setPerInt(this, "soud_compass", snd);
	}
	
      /**
       * Scans every city in the database, finds the one nearest the current latitude and
       * longitude, and logs its name and coordinates. The return value is always an empty string.
       */
      public String test()
      {
         String ville = "";
       	 float min_dist = Float.MAX_VALUE;
       	 double min_lat = 0.0;
       	 double min_lon = 0.0;

         MyDatabase db = new MyDatabase(this);
         Cursor cur = db.getAllVilles();
		 if(cur.moveToFirst())
		 {
			 do 
			 {
				String Nomfr = cur.getString(cur.getColumnIndex("nom_ville_fr"));
				cur.getString(cur.getColumnIndex("nom_ville_ar"));
		        
		        // Each city's coordinates come from a separate lookup by its French name. Cities
		        // with no row are skipped.
		        Cursor GPSVille = db.getVilleGPS(Nomfr);
				 GPSVille.moveToFirst(); 
				 if(GPSVille.getCount()>0)
				 {
					 double lat = GPSVille.getDouble(GPSVille.getColumnIndexOrThrow("Lat"));
					 double lon = GPSVille.getDouble(GPSVille.getColumnIndexOrThrow("Long"));
					 // Straight-line distance in metres from the city to the current position. The
					 // smallest one seen so far wins, and ties keep the earlier city.
					 float dist = getDistance(lat, lon, latitude, longitude);
	             
					 if(dist < min_dist)
					 {
                             min_dist = dist;
                             ville = Nomfr;
                             min_lat = lat;
                             min_lon = lon;
					 }
				 }
				   
			 }while(cur.moveToNext());
		 }
		 
         Log.d("Adan", "#######################"+ville+" lat="+min_lat+"  lon="+min_lon );
         System.out.println(ville+" lat="+min_lat+"  lon="+min_lon);
		
		return "";
	}
	
	/**
	 * Location.distanceBetween writes the distance in metres into results[0], and only that slot
	 * is returned. The arguments are start latitude, start longitude, end latitude and end
	 * longitude.
	 */
	public float getDistance(double StartP1, double StartP2,double EndP1, double EndP2) 
	{
	    float[] results = new float[3];
	    Location.distanceBetween(StartP1, StartP2, EndP1, EndP2, results);
	    return results[0];
	}
	
	/**
	 * GPS is checked after network, so when both have a fix the GPS fix wins and is_GPS reflects
	 * it; a GPS provider without a fix leaves the network fix in place. Only fixes younger than
	 * 4 hours (14,400,000 ms) replace latitude and longitude, but reverse geocoding runs on any
	 * non-null fix.
	 */
	public Location getLastKnownLocation() {
	    
	        long curTime = System.currentTimeMillis(); 
	        Location location=null;
	        // The network fix is read first and may be null. The GPS block below overrides it only
	        // with a non-null fix.
	        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { 
	            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            is_GPS=false;
	        } 
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
	            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if (gps != null) {
	                location = gps;
	                is_GPS=true;
	            }
	        } 
	        if(location!=null)
	        {
		        {
			        // only trust fixes younger than 4 hours
			        if (Math.abs(curTime-location.getTime())<(4*3600*1000)){
			            latitude=location.getLatitude();
			            longitude=location.getLongitude();
			        }
			        // Example: a fix 5 hours old leaves latitude and longitude unchanged, but it
			        // is still sent to the geocoder unless a lookup is already running.
			        if(!waiting_Geo)
						new LocationTask().execute(location);			  
					
			        return location;
		        }
		        }
	        return location;
	    
	}


	@Override
	protected void onResume() {
		super.onResume();
		on_thread=true;// thread is on ! 
	
		// The city saved in settings gives the starting coordinates. If it is not in the database,
		// the arrow stays hidden.
		String villeFr = SettingAdan.getPerString(this, "nomville_fr");
		String villeAR = SettingAdan.getPerString(this, "nomville_ar");
		
		MyDatabase db = new MyDatabase(context);
		Cursor GPSVille = db.getVilleGPS(villeFr);
		GPSVille.moveToFirst();
		if(GPSVille.getCount()>0)
		 {
			img_compass_arrow.setVisibility(View.VISIBLE);
			
			// Overwrites any earlier position on every resume. A fix younger than 4 hours replaces
			// it on the loop's first pass.
			latitude = GPSVille.getDouble(GPSVille.getColumnIndexOrThrow("Lat"));
			longitude = GPSVille.getDouble(GPSVille.getColumnIndexOrThrow("Long"));
										
			ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville,
										     villeFr +" - "+villeAR );		
		 }
		else
		{
			img_compass_arrow.setVisibility(View.INVISIBLE);
		}
		GPSVille.close();
		db.close();
		// Sensors are registered on every resume and unregistered in onPause, so they run only
		// while the screen is in the foreground.
		registerListeners();
		
		// Background loop that refreshes the location and cycles through the address parts; the loop
		// of an earlier resume is interrupted first, so only one runs
		if (thread != null)
			thread.interrupt();
        thread = new Thread() {
            @Override
            public void run() {
            try {
                // Each pass refreshes the location and readout, waits 3 s and shows the city, then
                // shows each address part that exists with 3 s before each. Example: with a
                // street, admin area and country, the city appears at 3 s, the street at 6 s, the
                // admin area at 9 s and the country at 12 s, and the next pass starts at once.
                // View work goes through runOnUiThread because views may only be touched on the
                // main thread.
                while (on_thread)
                {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							{
								// Update GPS Location
								getLastKnownLocation();
							}
						}
					});
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLatLon();
									
						}
					});
					
					// update location every 3 seconds 
                	Thread.sleep(3000);
                	
                	runOnUiThread(new Runnable() {
						@Override
						public void run() {
                	    UpdateCity();
						}
					});
                	// A part the geocoder did not supply is skipped along with its 3 s delay, so
                	// the label cycle gets shorter.
                	if(myAddresse!=null && myAddresse.getThoroughfare()!=null)
					{
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateStreet();
							}
						});
					}
					
                	if(myAddresse!=null && myAddresse.getSubThoroughfare()!=null)
					{
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateSubStreet();
							}
						});
					}
					
					if(myAddresse!=null && myAddresse.getAdminArea()!=null)
					{
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateAdminArea();
							}
						});
					}
					
					if(myAddresse!=null && myAddresse.getSubAdminArea()!=null)
					{
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateSubAdminArea();
							}
						});
					}
                    
					if(myAddresse!=null && myAddresse.getCountryName()!=null)
					{
						Thread.sleep(3000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateCountry();
							}
						});
					}
                        
                }
            } catch (InterruptedException e) {
            }
        }
    };
    thread.start();
		
	}

	
	/**
	 * Shows the bearing with one decimal, and the coordinates with up to nine decimals plus the
	 * degrees-minutes-seconds form from Utils. It is skipped while either coordinate is 0.
	 */
	public void showLatLon() {
		if(latitude != 0 && longitude!=0)
		{
			double deg = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);			
			tv_qibla_deg_ville.setText(Html.fromHtml("<b>Qibla\u00b0:</b> "+fnumbr1.format(deg)));
			tv_qibla_lat.setText(Html.fromHtml("<b>Lat:</b> "+fnumbr9.format(latitude)+"   ("+Utils.getLatitudeInDMS(latitude)+")"));
			tv_qibla_lon.setText(Html.fromHtml("<b>Lon:</b> "+fnumbr9.format(longitude)+"   ("+Utils.getLongitudeInDMS(longitude)+")"));
		}
	}




	/* Unregister the sensor listeners when Activity is paused */
	@Override
	protected void onPause() {
		super.onPause();
		// Only the sensors stop here. The location loop keeps running until onStop.
		unregisterListeners();
        
	}
	
	@Override
	protected void onStop() {
		// The loop checks this flag only at the top of a pass, so it may finish its current pass,
		// including its sleeps, first.
		on_thread=false;// thread is off
		super.onStop();

	}

	/**
	 * Both sensors report to this activity's onSensorChanged at the game rate. northdegree tells
	 * their events apart by sensor type.
	 */
	private void registerListeners()
    {
        /* Creating new instance of SensorManager */
        SensorManager mSensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
         
        /* Creating sensor of the type accelerometer */
        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);         
         
        /* Creating sensor of the type magnetic field */
        Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
         
        /* Registering listeners */
        mSensorManager.registerListener(this, gsensor,
                                        SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, msensor,
                                        SensorManager.SENSOR_DELAY_GAME);
    }
     
    private void unregisterListeners()
    {
        SensorManager mSensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
         
        mSensorManager.unregisterListener(this, gsensor);
        mSensorManager.unregisterListener(this, msensor);
    }
	
    /**
     * Returns true when two angles differ by more than 0.5° but by less than 359.5° after taking
     * the difference mod 360. Example: 10 and 11 give 1, which is true; 359.8 and 0.1 give 359.7,
     * which is false.
     */
    public boolean isDeltaDegreeEnough(float current, float last) 
    {
    	double delta = Math.abs(current - last) % 360;
    	if (delta > 0.5 && delta < 359.5) 
    		return true;
    	else 
    		return false;
    }
    
    
	@Override
	public void onSensorChanged(SensorEvent event) {

		long curTime = System.currentTimeMillis(); 
		// Events from either sensor recompute the heading from the latest stored readings of both.
		double north_deg = northdegree(event);
		 
        float degree = (float)north_deg;
        
		lastDegree = degree;
        if(Math.abs(lastDegree)>360)
      	  return;
        // Nothing rotates and no readout is shown until a position is known.
        if(latitude==0 && longitude==0)
      	  return;
		
		// The numeric heading readout updates at most once per second.
		if (curTime - lastUpdate_degree > 1000) {
			lastUpdate_degree = curTime;
			
			txtv_degree.setText(fnumbr1.format(degree)+'\u00b0');
		
		}
		
		// The layer is rotated by the negated heading at most about every 30 ms. The 1 ms duration
		// with fill-after makes each rotation an almost instant turn that stays in place.
		if (curTime - lastUpdate_layer > 30) {
		long diffTime = (curTime - lastUpdate_layer);
		lastUpdate_layer = curTime;
		
		//layer   
		  localhere.setLatitude(latitude);
		  localhere.setLongitude(longitude);
		double Bearing = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);
        
		ra_layer = new RotateAnimation(currentDegree_layer,
				-degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
		if(latitude!=0 && longitude!=0)
		{
			ra_layer.setDuration(1);
			ra_layer.setFillAfter(true);

			img_layer.startAnimation(ra_layer);
			img_layer_vert.startAnimation(ra_layer);
			// Alignment compares the whole-degree parts of the heading and the bearing. Example: a
			// heading of 121.7 and a bearing of 121.2 both truncate to 121, so the arrow counts as
			// aligned.
			if(Math.abs((int)degree-(int)Bearing)==0 && !is_vert){
				is_vert=true;
				layout_layer_jaun.setVisibility(View.INVISIBLE);
				if(sound_type==0)
					beep.start();
				if(sound_type==1){
					vibr.vibrate(pattern, -1);
					Utils.log("QiblaActivity: vibrate");}
				runOnUiThread(new Runnable() {
					  
					  @Override
					  public void run() {
						  img_compass_arrow.setImageResource(compass_arrow_vert);
					  }
				  });
				
				   runOnUiThread(new Runnable() {                        
					     @Override
					     public void run() {
					    	 txtv_degree.setBackgroundResource(border_deg_vert);
					     }
				     });
			}
			// Leaving alignment needs a whole-degree gap above 1, which gives hysteresis. Example:
			// 121 against 122 stays aligned, while 121 against 123 resets the arrow, the border
			// and layout_layer_jaun.
			if(Math.abs((int)degree-(int)Bearing)>1 && is_vert)
			{
				is_vert=false;
				layout_layer_jaun.setVisibility(View.VISIBLE);
				
				runOnUiThread(new Runnable() {
					  
					  @Override
					  public void run() {
						  img_compass_arrow.setImageResource(R.drawable.compass_arrow_jaun);
					  }
				  });
				
				 runOnUiThread(new Runnable() {                        
					     @Override
					     public void run() {
					    	 txtv_degree.setBackgroundResource(R.drawable.border_deg);
					     }
				     });
				
				
			}
			
		}	
			// Saved after each layer update so the next layer animation starts where this one
			// ended.
			currentDegree_layer = -degree;
	}
		
		// Every 200 ms the arrow turns to the negated (heading − bearing), so it points at the
		// Qibla relative to the device. Example: a heading of 100 and a bearing of 120 give degree
		// −20, and the arrow rotates to +20. The 200 ms linear animation matches this throttle
		// period.
		if (curTime - lastUpdate > 200) {
		long diffTime = (curTime - lastUpdate);
		lastUpdate = curTime;
		
		  localhere.setLatitude(latitude);
		  localhere.setLongitude(longitude);
		double bearing = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);
		degree = (float)(degree-bearing);
        
        RotateAnimation ra = new RotateAnimation(
                currentDegree, 
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(200);

        ra.setInterpolator(new LinearInterpolator());

        ra.setFillEnabled(true);
        ra.setFillAfter(true);
        // skip large jumps so the arrow does not spin the long way around
        if(latitude!=0 && longitude!=0 && Math.abs(currentDegree + degree)<320)
        {
        	 // Cancels any rotation still running before the new one starts from currentDegree.
        	 img_compass_arrow.clearAnimation();
             img_compass_arrow.startAnimation(ra);
        }
        // Updated even when the animation was skipped. Example: an old degree of −170 leaves
        // currentDegree at 170, and a new degree of 175 sums to 345, which is skipped. The next
        // rotation then starts from −175.
        currentDegree = -degree;
		}
		
	}

	/**
	 * Stores the event's three values in the array for its sensor type and returns 0 for any other
	 * type. It then builds a rotation matrix from the latest readings of both sensors, remaps its
	 * axes twice, and takes the azimuth from getOrientation.
	 */
	public double northdegree(SensorEvent event) {

		int type = event.sensor.getType();
		float[] data;
		if (type == Sensor.TYPE_ACCELEROMETER) {
			data = mGData;
		} else {
			if (type != Sensor.TYPE_MAGNETIC_FIELD) {
				return 0;
			}
			data = mMData;
		}
		for (int i = 0; i < 3; i++) {
			data[i] = event.values[i];
		}

		SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
		SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X, SensorManager.AXIS_Z, mR);
		SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mR);

		// Orientation contains: azimuth, pitch and roll
		SensorManager.getOrientation(mR, mOrientation);
		float incl = SensorManager.getInclination(mI);
		mCount = 0;
		// 57.29578 converts radians to degrees, since it is 180/π.
		double yaw = mOrientation[0] * 57.29578f;
		double pitch = mOrientation[1] * 57.29578f;
		double roll = mOrientation[2] * 57.29578f;
		double inclination = 57.29578f * incl;

		// The azimuth lies in [−180, 180], so adding 270 and taking mod 360 gives a value in [0,
		// 360). Example: yaw −90 gives 180, and yaw 180 gives 450 % 360 = 90.
		return (180 + yaw + 90) % 360;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Shows the locality of the last geocoded address. Each Update method leaves the label
	 * unchanged when the address or its part is null. Text with Arabic letters goes through
	 * ArabicUtilities' centred setter, and other text is set directly.
	 */
	public void UpdateCity() {
		if(myAddresse != null)
		{
			if(myAddresse.getLocality()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getLocality()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getLocality());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getLocality());
				}
			}
		}
		
	}
	
	/**
	 * Shows the country name, the last part in the loop's cycle.
	 */
	public void UpdateCountry() {
		if(myAddresse != null)
		{
			if(myAddresse.getCountryName()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getCountryName()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getCountryName());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getCountryName());
				}
			}
		}
		
	}

	/**
	 * Shows the street, the first part after the city in the cycle.
	 */
	public void UpdateStreet() {
		if(myAddresse != null)
		{
			if(myAddresse.getThoroughfare()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getThoroughfare()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getThoroughfare());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getThoroughfare());
				}
			}
		}
	}
	
	/**
	 * Shows the sub-thoroughfare part, which follows the street in the cycle.
	 */
	public void UpdateSubStreet() {
		if(myAddresse != null)
		{
			if(myAddresse.getSubThoroughfare()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getSubThoroughfare()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getSubThoroughfare());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getSubThoroughfare());
				}
			}
		}
	}
	
	

	/**
	 * Shows the sub-admin area, which comes just before the country in the cycle.
	 */
	public void UpdateSubAdminArea() {
		if(myAddresse != null)
		{
			if(myAddresse.getSubAdminArea()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getSubAdminArea()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getSubAdminArea());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getSubAdminArea());
				}
			}
		}
	}
	
	/**
	 * Shows the admin area, which comes between the sub-thoroughfare and the sub-admin area in the
	 * cycle.
	 */
	public void UpdateAdminArea() {
		if(myAddresse != null)
		{
			if(myAddresse.getAdminArea()!=null)
			{
				if(ArabicUtilities.hasArabicLetters(myAddresse.getAdminArea()))
				{
					ArabicUtilities.setTextArabicCenter(QiblaActivity.this, txt_qibla_ville, myAddresse.getAdminArea());
				}
				else
				{
					txt_qibla_ville.setText(myAddresse.getAdminArea());
				}
			}
		}
	}

	
	// Remove the listener you previously added	
	@Override
	protected void onDestroy() {
		// Removes the location updates registered in onCreate and frees the beep player.
		if(locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		if(beep != null)
			beep.release();
		super.onDestroy();
	}
	
	/**
	 * Reverse-geocodes one Location into an Address off the main thread. onPreExecute and
	 * onPostExecute run on the main thread around it and manage waiting_Geo and the progress bar.
	 */
	private class LocationTask extends AsyncTask<Location, Integer, Address> {

		@Override
	    protected void onPreExecute() {
	    	// Set before the background work begins, so calls to getLastKnownLocation while the
	    	// lookup is running start no second task.
	    	waiting_Geo = true;
			runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						progress_qibla.setVisibility(View.VISIBLE);
				  }
			  });
	    	
		    super.onPreExecute();
		}
		
		@Override
	    protected Address doInBackground(Location... loc) {
	        Address addresse 	= null;
	        try {
	        	// Asks for at most one result. The method returns null when the list is empty or
	        	// an IOException occurs.
	        	List<Address> addresses = geocoder.getFromLocation(loc[0].getLatitude(), loc[0].getLongitude(), 1);
	        	if(addresses.size()>0)
	        	{
		        	addresse = addresses.get(0); //The Address object has similar methods to the Location object,except that Address contains address specific information,such as countryName,which allows you to extract and work with this information programmaticaly
	        	}
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	        return addresse;
	    }
		
		@Override
	    protected void onPostExecute(Address adresse) {
	    	waiting_Geo = false;
	        // A failed lookup keeps the previous address, so the label keeps cycling through the
	        // older parts.
	        if(adresse!=null)
	        {
	        	myAddresse = adresse;
	        }
	        runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						progress_qibla.setVisibility(View.INVISIBLE);
				  }
			  });
	       
	    }
	} 

}
