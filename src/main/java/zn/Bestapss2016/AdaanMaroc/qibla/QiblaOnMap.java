/*
 * Shows a map with the user's point and the Kaaba, joined by a red great-circle path built by
 * splitting it recursively at midpoints. The user's point comes from the intent and is replaced by
 * any long press. Accelerometer and magnetometer readings arrive while the activity is resumed and
 * are turned into a heading. The heading is shown as text at most once a second, green when its
 * integer part matches the QiblaDirectionCalculator bearing. In compass mode it also turns an
 * overlay image and the map bearing about every 300 ms. Button actions that read mMap rely on
 * onMapReady having set it.
 */
package zn.Bestapss2016.AdaanMaroc.qibla;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.NumberFormat;
import java.util.Locale;

import zn.Bestapss2016.AdaanMaroc.R;

/**
 * Acts as its own map-ready callback and sensor listener, so `this` is passed to getMapAsync and
 * registerListener.
 */
public class QiblaOnMap extends FragmentActivity implements OnMapReadyCallback,
        SensorEventListener {

  /**
   * Null until onMapReady runs; onSensorChanged checks for that, while the button handlers and
   * camera methods expect it set.
   */
  private GoogleMap mMap;
// System sensor manager instance.
  private SensorManager mSensorManager;

  TextView tv_degree_qibla_onmap;
// Gravity rotational data
  private final float[] mGData = new float[3];
// Magnetic rotational data
  private final float[] mMData = new float[3];
// Rotation data
  private final float[] mR = new float[16];
// Rotation data
  private final float[] mI = new float[16];
// orientation angles from accel and magnet
  private final float[] mOrientation = new float[3];
  private Double previousNorth = null;

  /**
   * Starting position read from the intent extras; each is 0 when its extra is absent.
   */
  private double user_latitude;
  private double user_longitude;
  /**
   * The "you are here" point: it starts at the intent position and is overwritten by each long
   * press. The markers, path, camera and qibla color check all read it.
   */
  private LatLng myLoc_LatLng;
  private LatLng kaabaloc;

  /**
   * Time in ms of the last text refresh; starting at 0 lets the first reading update the text at
   * once.
   */
  private long lastUpdate_degree;
  private float last_degree;
  private long lastUpdate_layer = 0;
  private boolean is_animation_finish = true;
  /**
   * When false, sensor readings refresh only the text; the overlay and the camera are left as they
   * are.
   */
  private boolean is_compass_active = true;
  private int mCount;
  private ImageView img_layer_qibla_onmap;
  /**
   * Angle at which the overlay's last rotation ended, used as the start of the next animation.
   */
  private float currentDegree_layer = 0;
  private RotateAnimation ra_layer;
  Typeface face;
  private NumberFormat fnumbr1;

  private ImageButton btn_compass_active;

  private MarkerOptions kaabaMarker;
  private MarkerOptions myMarker;
  private BitmapDescriptor mylocation_icon;
  private BitmapDescriptor kaaba_icon;
  private ImageButton btn_go_kaaba;
  private ImageButton btn_myloc;
  private ImageButton imgbtn_satellit_mode;
  private RelativeLayout qibla_onmap_compass_layer;


@Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.qibla_show_maps);

  // initialize user latitude and longitude from the intent extras
  Intent intent = getIntent();
  user_latitude = intent.getDoubleExtra("user_latitude", 0);
  user_longitude = intent.getDoubleExtra("user_longitude", 0);

  kaabaloc = new LatLng(21.42251475036138, 39.82618611305952);
  myLoc_LatLng = new LatLng(user_latitude, user_longitude);

  // French format with at most one fraction digit, so 57.84 is shown as "57,8".
  fnumbr1 = NumberFormat.getInstance(Locale.FRENCH);
  fnumbr1.setMaximumFractionDigits(1);


  SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
          .findFragmentById(R.id.qibla_map);
  // The map arrives asynchronously in onMapReady; until then mMap stays null.
  mapFragment.getMapAsync(this);

  face = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
  tv_degree_qibla_onmap = (TextView) findViewById(R.id.tv_degree_qibla_onmap);
  tv_degree_qibla_onmap.setTypeface(face);

  qibla_onmap_compass_layer = (RelativeLayout) findViewById(R.id.qibla_onmap_compass_layer);
  img_layer_qibla_onmap = (ImageView) findViewById(R.id.img_layer_qibla_onmap);

  // The icons are scaled once here, so every marker rebuild reuses them.
  mylocation_icon = BitmapDescriptorFactory
          .fromBitmap(resizeMapIcons(R.drawable.pin_qibla_map, 30, 50));
  kaaba_icon = BitmapDescriptorFactory
          .fromBitmap(resizeMapIcons(R.drawable.kaaba, 40, 40));

// change map mode to satellite
  imgbtn_satellit_mode = (ImageButton) findViewById(R.id.imgbtn_satellit_mode);
  // Any map type other than normal switches back to normal.
  imgbtn_satellit_mode.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // if normal move to satellite and vice versa

          if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
              mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
              imgbtn_satellit_mode
                      .setImageResource(R.drawable.btn_map_mode);
          } else {
              mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
              imgbtn_satellit_mode
                      .setImageResource(R.drawable.btn_sat_mode);
          }

      }
  });

  //--------- Compass
  // Change the active of the compass
  btn_compass_active = (ImageButton) findViewById(R.id.btn_compass_active);
  btn_compass_active.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // Turning the compass on redraws the markers and path through initMap, which also stops
          // any camera flight. Turning it off hides the overlay and stops the sensor-driven camera
          // moves.
          is_compass_active = !is_compass_active;
          if (is_compass_active) {
              initMap();
              btn_compass_active.setImageResource(R.drawable.btn_compass_active);
              qibla_onmap_compass_layer.setVisibility(View.VISIBLE);
          } else {
              btn_compass_active.setImageResource(R.drawable.btn_compass_desactive);
              qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);
          }

      }
  });

// Go to kaaba
  btn_go_kaaba = (ImageButton) findViewById(R.id.btn_go_kaaba);
  btn_go_kaaba.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // Compass mode goes off first; otherwise the next sensor update would call updateCamera
          // and replace the fly-to-Kaaba animation.
          btn_compass_active
                  .setImageResource(R.drawable.btn_compass_desactive);
          is_compass_active = false;
          qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);
          zoomToKaaba();
      }
  });

// Back to My location
  btn_myloc = (ImageButton) findViewById(R.id.btn_myloc);
  btn_myloc.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          btn_compass_active
                  .setImageResource(R.drawable.btn_compass_desactive);
          // Compass mode goes off here for the same reason as on the Kaaba button. initMap redraws
          // from myLoc_LatLng, which may be a long-pressed point rather than the intent position.
          is_compass_active = false;
          qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);
          initMap();
          zoomToMyLoc();
      }
  });

}


  /**
   * Animates to bounds covering the given markers, with a 25 x 25 px target size and 5 px padding.
   * build() needs at least one position, so an empty call throws.
   */
  public void zoomToFitMarkers(MarkerOptions... markers) {
    LatLngBounds.Builder b = new LatLngBounds.Builder();
    for (MarkerOptions m : markers) {
        b.include(m.getPosition());
    }
    LatLngBounds bounds = b.build();
    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25, 25, 5);
    mMap.animateCamera(cu);
}

  /**
   * Flies in two stages of 2 s each: first out to zoom 1 centered on the Kaaba, then in onFinish
   * to zoom 17. If another camera animation cancels the first stage, onCancel does nothing and the
   * close-up never runs.
   */
  public void zoomToKaaba() {

      // first step : move to earth zoom
      CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(kaabaloc).zoom(1).build();
      mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, new GoogleMap.CancelableCallback() {

          @Override
          public void onCancel() {
          }

          @Override
          public void onFinish() {
              // second step : back to kaaba location with zoom
              CameraPosition cameraPosition = new CameraPosition.Builder()
                      .target(kaabaloc).zoom(17).build();
              mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
          }
      });



  }

  /**
   * Uses the same two-stage flight as zoomToKaaba, ending at zoom 13 on myLoc_LatLng.
   */
  public void zoomToMyLoc() {
      // first step : move to earth zoom
      CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(myLoc_LatLng).zoom(1).build();
      mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),2000, new GoogleMap.CancelableCallback() {
          @Override
          public void onCancel() {

          }

          @Override
          public void onFinish() {
              // second step : back to My location with zoom
              CameraPosition cameraPosition = new CameraPosition.Builder()
                      .target(myLoc_LatLng).zoom(13).build();
              mMap.animateCamera(
                      CameraUpdateFactory.newCameraPosition(cameraPosition),
                      2000, new GoogleMap.CancelableCallback() {

                          @Override
                          public void onCancel() {
                          }

                          @Override
                          public void onFinish() {
                          }
                      });
          }
      });

  }

  /**
   * Animates the map passed in, not mMap, using the default duration.
   */
  public void zoomToLocation(GoogleMap map, int zoom, double latitude,
                             double longitude) {

      CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(new LatLng(latitude, longitude)).zoom(zoom).build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  @Override
  protected void onResume() {
      super.onResume();
      // Sensors are listened to only between onResume and onPause, so no readings are handled in
      // the background.
      registerListeners();
  }

  @Override
  protected void onPause() {
      super.onPause();
      unregisterListeners();
  }

  /**
   * Returns the great-circle midpoint of two points in degrees, so the path drawn from it follows
   * the curve between them.
   */
  public LatLng midpoint(LatLng from, LatLng to) {

      double lat_from = Math.toRadians(from.latitude);
      double lon_from = Math.toRadians(from.longitude);
      double lat_to = Math.toRadians(to.latitude);
      double delta = Math.toRadians(to.longitude - from.longitude);

      double Bx = Math.cos(lat_to) * Math.cos(delta);
      double By = Math.cos(lat_to) * Math.sin(delta);
      double ph3 = Math.atan2(Math.sin(lat_from) + Math.sin(lat_to),
              Math.sqrt((Math.cos(lat_from) + Bx)
                      * (Math.cos(lat_from) + Bx) + By * By));
      double dlt3 = lon_from + Math.atan2(By, Math.cos(lat_from) + Bx);
      // Wraps the longitude into [-π, π). For example, 3.5 rad gives (3.5 + 9.425) % 6.283 − 3.142
      // ≈ −2.783 rad, which is the same meridian.
      dlt3 = (dlt3 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;

      return new LatLng(Math.toDegrees(ph3), Math.toDegrees(dlt3));
  }


  /**
   * Enables the zoom controls, animates to myLoc_LatLng at zoom 13, sends long presses to
   * longClickInit, then draws the markers and path.
   */
  @Override
  public void onMapReady(GoogleMap map) {
    // mMap is set up here, once getMapAsync hands over a ready map; before that it is null.
    mMap = map;

    mMap.getUiSettings().setZoomControlsEnabled(true);

    // zoom to current location
    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc_LatLng, 13), 2000,
            null);
    // By default Maptype is normal
    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    // click on map :
    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng point) {
        }
    });
    // long click on map :
    mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

        @Override
        public void onMapLongClick(LatLng point) {
            longClickInit(point);
        }
    });
    initMap();
  }

  /**
   * clear() drops all markers and polylines so repeated calls don't stack duplicates;
   * stopAnimation halts any camera flight in progress.
   */
  public void initMap(){
      mMap.clear();
      mMap.stopAnimation();

      // Anchor (0.5, 1) puts the pin's bottom center on the point, while the Kaaba icon is
      // centered with (0.5, 0.5).
      myMarker = new MarkerOptions().icon(mylocation_icon).title("Vous êtes ici")
              .anchor(0.5f, 1).position(myLoc_LatLng); // Adds a marker on the user's
      // location
      mMap.addMarker(myMarker);

      kaabaMarker = new MarkerOptions().icon(kaaba_icon).title("Kaaba (Makkah)")
              .anchor(0.5f, 0.5f).position(kaabaloc); // Adds a marker on kaaba location

      mMap.addMarker(kaabaMarker);
      drawPath(myLoc_LatLng, kaabaloc, 6);
  }

  /**
   * Redraws like initMap but does not stop a running camera animation. Later qibla checks and
   * camera moves use the pressed point.
   */
  public void longClickInit (LatLng longClick_LatLng) {
      mMap.clear();
      myLoc_LatLng = longClick_LatLng;
      myMarker = new MarkerOptions().icon(mylocation_icon).title("Vous êtes ici")
              .anchor(0.5f, 1).position(longClick_LatLng); // Adds a marker on the
      // long-clicked location
      mMap.addMarker(myMarker);
      kaabaMarker = new MarkerOptions().icon(kaaba_icon).title("Kaaba (Makkah)")
              .anchor(0.5f, 0.5f).position(kaabaloc); // Adds a marker on kaaba
      // location

      mMap.addMarker(kaabaMarker);

      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      builder.include(myMarker.getPosition());
      drawPath(longClick_LatLng, kaabaloc, 6);

  }


  /**
   * Each level halves every segment, so nb_point 6 makes 127 calls and 64 red polylines, while 0
   * draws a single straight segment.
   */
  public void drawPath(LatLng from, LatLng to, int nb_point) {
      // Splits the path recursively at its great-circle midpoint, nb_point levels deep

      if (nb_point == 0)
          mMap.addPolyline(new PolylineOptions().add(from, to).width(4)
                  .color(Color.RED));
      else {
          LatLng mid = midpoint(from, to);

          drawPath(from, mid, nb_point - 1);
          drawPath(mid, to, nb_point - 1);

      }

  }


/**
 * Decodes the whole resource and scales it to exactly width x height px, without filtering or
 * keeping the aspect ratio.
 */
public Bitmap resizeMapIcons(int id_image, int width, int height) {
  Bitmap resizedBitmap = Bitmap.createScaledBitmap(
          BitmapFactory.decodeResource(getResources(), id_image), width, height, false);
  return resizedBitmap;
}

//CompassListner section started
private void registerListeners() {
  // SENSOR_DELAY_GAME gives frequent readings; onSensorChanged throttles what it does with them.
  SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
  Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
  mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
}

private void unregisterListeners() {
  SensorManager mSensorManager =(SensorManager) getSystemService(Context.SENSOR_SERVICE);
  Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  mSensorManager.unregisterListener(this, gsensor);
  mSensorManager.unregisterListener(this, msensor);
}

/**
 * Each event refreshes only its own sensor's buffer, so the orientation pairs it with the other
 * sensor's last reading. Events from any other sensor type return 0.
 */
public double northdegree(SensorEvent event) {
  int type = event.sensor.getType();
  float[] data;
  if (type == Sensor.TYPE_ACCELEROMETER) {
    data = mGData;
  } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
    data = mMData;
  } else {
    return 0;
  }
  for (int i = 0; i < 3; i++) {
    data[i] = event.values[i];
  }

  // mR receives the rotation matrix and mI the inclination matrix, both as 16-element 4x4 arrays.
  SensorManager.getRotationMatrix(mR, mI, mGData, mMData);

  SensorManager.remapCoordinateSystem(mR,           // sensor rotation vector array
          SensorManager.AXIS_X,      // X axis of the new coordinate system
          SensorManager.AXIS_Z,      // Y axis of the new coordinate system
          mR);                       // remapped in place

  SensorManager.remapCoordinateSystem(mR, 2, 129, mR);

  SensorManager.getOrientation(mR, mOrientation);
  float incl = SensorManager.getInclination(mI);

  final float rad2deg = (float) (180.0f / Math.PI);
  final float incl2deg = (float)(180.0f /Math.PI);

  mCount = 0;

  double mAzimuth = mOrientation[0] * rad2deg * 1.0;
  double mPitch = mOrientation[1] * rad2deg * 1.0;
  double mRoll = mOrientation[2] * rad2deg * 1.0;
  double mInclination = incl * incl2deg * 1.0;
  // Shifts the azimuth by 270° into [0, 360): 0 gives 270, −90 gives 180, and 100 gives 370 % 360
  // = 10.
  double mAzimuth_plus_90 = ((mAzimuth + 180) + 90) % 360;

  return mAzimuth_plus_90;
}

@Override
public void onSensorChanged(SensorEvent event) {
  float degree = (float) northdegree(event);

  // Drops readings beyond one full turn.
  if(Math.abs(degree) > 360) {
    return;
  }
  long curTime = System.currentTimeMillis();
  long diffTime = (curTime - lastUpdate_layer);

  // The bearing is recomputed on each refresh because a long press can change myLoc_LatLng.
  if ((curTime - lastUpdate_degree) > 1000) {
    lastUpdate_degree = curTime;
    tv_degree_qibla_onmap.setText(fnumbr1.format(degree) + "\u00B0");
    double deg = QiblaDirectionCalculator.getQiblaDirectionFromNorth(myLoc_LatLng.latitude, myLoc_LatLng.longitude);
    // The text turns green only when the integer parts match: 57.8 against 57.3 both truncate to
    // 57, but 58.1 against 57.9 stays black.
    if(Math.abs(((int) degree) - ((int) deg)) == 0) {
      tv_degree_qibla_onmap.setTextColor(Color.GREEN);
    } else {
      tv_degree_qibla_onmap.setTextColor(Color.BLACK);
    }
  }

  // Updates at most every 300 ms, which matches the 300 ms animations.
  if ((diffTime > 300) && is_compass_active) {
    lastUpdate_layer = curTime;
    // Until onMapReady there is no map to move; the layer still turns.
    if (mMap != null)
      updateCamera(degree);

    //Rotate the layer
    ra_layer = new RotateAnimation(currentDegree_layer, -degree,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
    // Turns the overlay about its center to the negated heading.
    ra_layer.setDuration(300);
    // Keeps the overlay at its end angle after the animation instead of snapping back.
    ra_layer.setFillAfter(true);
    img_layer_qibla_onmap.startAnimation(ra_layer);
    // Updated only when an animation starts, so the next one starts from the last drawn angle.
    currentDegree_layer = -degree;

  }


}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
  // nothing
}

/**
 * Holds the camera on myLoc_LatLng at zoom 16 with the heading as bearing; a new call replaces a
 * 300 ms animation that is still running.
 */
public void updateCamera(float bearing) {

    CameraPosition currentPlace = new CameraPosition.Builder()
            .target(myLoc_LatLng).bearing(bearing).zoom(16).build();
    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 300,
            new GoogleMap.CancelableCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                }
            });

}


}
