/*
 * Robolectric tests of the qibla compass (QiblaActivity), its info dialog, its map (QiblaOnMap),
 * and the main screen's entry to it. Before each test the stored city is Casablanca, a length is
 * registered for the beep sound, accelerometer and magnetometer sensors exist, only GPS is
 * enabled, and AsyncTasks run inline. The screen refreshes by wall-clock time on its own thread,
 * so the helpers sleep in real time: shows polls a text for up to 10 s, heading waits 31 ms before
 * each reading, and gpsFix advances the looper 11 s before each fix. Compass readings model a flat
 * phone, with gravity on z and a horizontal field turned to the wanted heading.
 */
package zn.Bestapss2016.AdaanMaroc.qibla;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import zn.Bestapss2016.AdaanMaroc.MainActivity;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Qibla compass screen (city Casablanca stored), its info dialog and map, and the main screen's qibla entry. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
	Context ctx = RuntimeEnvironment.getApplication();
	SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	LocationManager locations = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * These are set by open() and used by the helpers that read views, start intents or close the
	 * screen.
	 */
	ActivityController<QiblaActivity> controller;
	QiblaActivity qibla;

	@Before
	public void device() {
		SettingAdan.setPerString(ctx, "nomville_fr", "Casablanca");
		SettingAdan.setPerString(ctx, "nomville_ar", "الدار البيضاء");
		// The beep is a raw resource addressed by its numeric id, and 500 ms registered for that
		// uri lets it prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.beep_qibla),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// A direct executor runs AsyncTask work on the calling thread, so its result is posted
		// before the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	void open() {
		controller = Robolectric.buildActivity(QiblaActivity.class).setup();
		qibla = controller.get();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idles the main looper first, so values posted from other threads reach the view before it is
	 * read.
	 */
	String text(int id) {
		ShadowLooper.idleMainLooper();
		return ((TextView) qibla.findViewById(id)).getText().toString();
	}

	/** The screen's own thread refreshes position and place every 3 s of wall time: wait for it. */
	void shows(String expected, int id) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!text(id).equals(expected) && System.currentTimeMillis() - start < 10000)
			Thread.sleep(20);
		assertEquals(expected, text(id));
	}

	void gpsFix(double lat, double lon, long ageMs) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis() - ageMs);
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // the screen asks for fixes 10 s apart
		// The elapsed time is stamped after the 11 s idle, so the fix carries the advanced clock.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** A flat phone whose top points to heading degrees (0 = north, 90 = east). */
	void heading(double degrees) throws InterruptedException {
		Thread.sleep(31); // the screen takes a reading at most every 30 ms of wall time
		double h = Math.toRadians(degrees);
		// With the phone flat, a field of (−20 sin h, 20 cos h) points the phone's top to heading
		// h: h = 0 gives (0, 20), with north along y, and h = 90 gives (−20, 0), with north to the
		// left. The −40 is the vertical part.
		shadowOf(sensors).sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, -20 * Math.sin(h), 20 * Math.cos(h), -40));
	}

	/**
	 * Builds an event of the given sensor type with three float values.
	 */
	static SensorEvent event(int type, double x, double y, double z) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(new float[] {(float) x, (float) y, (float) z}).build();
	}

	boolean marked() {
		// Being on the qibla is read as layout_layer_jaun turning INVISIBLE.
		return qibla.findViewById(R.id.layout_layer_jaun).getVisibility() == View.INVISIBLE;
	}

	Intent mapIntent() {
		qibla.findViewById(R.id.imgbtn_showmap_qibla).performClick();
		return shadowOf(qibla).getNextStartedActivity();
	}

	@Test
	public void compassScreenShowsQiblaPlaceAndMarksItWithABeep() throws Exception {
		open();
		assertEquals(ArabicUtilities.reshape("Casablanca - الدار البيضاء"), text(R.id.txt_qibla_ville));
		// Before any fix the screen uses the stored city: 93.7° and latitude 33.5731, printed with
		// a comma as the decimal mark.
		shows("Qibla°: 93,7", R.id.tv_qibla_deg_ville);
		shows("Lat: 33,5731 (33° 34′ 23,16″ N)", R.id.tv_qibla_lat);

		Address rabat = new Address(new Locale("ar"));
		rabat.setLocality("Rabat");
		// The geocoder shadow answers the coming fix with a locality of Rabat, which the city line
		// is expected to show.
		shadowOf(qibla.geocoder).setFromLocation(Collections.singletonList(rabat));
		gpsFix(34.0209, -6.8416, 0);
		// One accelerometer reading with gravity on z lays the phone flat, and the needle must
		// then have an animation.
		shadowOf(sensors).sendSensorEventToListeners(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81));
		long firstReading = System.currentTimeMillis();
		Animation needle = qibla.findViewById(R.id.image_qibla).getAnimation();
		assertNotNull("the needle turns", needle);
		shows("Rabat", R.id.txt_qibla_ville);
		// From the Rabat fix the qibla is expected at 94.6°, and the longitude shows in decimal
		// and degree-minute-second form.
		shows("Qibla°: 94,6", R.id.tv_qibla_deg_ville);
		shows("Lon: -6,8416 (6° 50′ 29,76″ W)", R.id.tv_qibla_long);

		assertFalse(marked());
		// Sleeps whatever is left of one second since the first reading, so the next heading gets
		// displayed.
		Thread.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - firstReading))); // degrees show once a second
		// 94.8 is within 0.2° of 94.6, so the mark shows, the beep plays, and the needle gets a
		// new animation.
		heading(94.8);
		assertEquals("94,8°", text(R.id.txtv_degree));
		assertTrue(marked());
		assertTrue(qibla.beep.isPlaying());
		assertNotSame(needle, qibla.findViewById(R.id.image_qibla).getAnimation());

		qibla.findViewById(R.id.btn_info_qibla_message).performClick();
		Intent info = shadowOf(qibla).getNextStartedActivity();
		TextView message = Robolectric.buildActivity(dialog_info.class, info).setup().get().findViewById(R.id.tv_message_calibration);
		assertEquals(ArabicUtilities.getTextArabicRessource(ctx, R.string.calibration_qibla_message), message.getText().toString());

		Intent map = mapIntent();
		assertEquals(QiblaOnMap.class.getName(), map.getComponent().getClassName());
		assertEquals(34.0209, map.getDoubleExtra("user_latitude", 0), 0);
		assertEquals(-6.8416, map.getDoubleExtra("user_longitude", 0), 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void soundButtonChoosesSilenceOrVibrationAndTheMarkHoldsWithinOneDegree() throws Exception {
		// Sound mode 2 is stored, and at the mark the test expects neither a beep nor vibration.
		SettingAdan.setPerInt(ctx, "soud_compass", 2);
		open();
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81));
		// 93.2 is 0.5° short of Casablanca's 93.7, so the mark is expected to show.
		heading(93.2);
		assertTrue(marked());
		assertFalse(qibla.beep.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());

		qibla.findViewById(R.id.btn_qibla_sound).performClick();
		qibla.findViewById(R.id.btn_qibla_sound).performClick();
		// Two presses take the stored mode from 2 to 1, and mode 1 is expected to vibrate without
		// a beep.
		assertEquals(1, SettingAdan.getPerInt(ctx, "soud_compass"));
		heading(94.9); // one whole degree off: still marked
		assertTrue(marked());
		// 95.1 is 1.4° past 93.7 and clears the mark, while 93.9 is 0.2° past and sets it again,
		// this time vibrating.
		heading(95.1);
		assertFalse(marked());
		heading(93.9);
		assertTrue(marked());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertFalse(qibla.beep.isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void onlyAFixYoungerThanFourHoursReplacesTheCityPosition() {
		open();
		// A fix 4 h + 1 min old (14 460 000 ms) is ignored, and the map still gets the city's
		// 33.5731. A fix 1 min short of 4 h replaces it.
		gpsFix(34.0331, -5.0003, 4 * 3600 * 1000 + 60000);
		assertEquals(33.5731, mapIntent().getDoubleExtra("user_latitude", 0), 0);
		gpsFix(33.8935, -5.5473, 4 * 3600 * 1000 - 60000);
		assertEquals(33.8935, mapIntent().getDoubleExtra("user_latitude", 0), 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void networkFixServesWhileGpsHasNone() {
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		open();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.0331);
		fix.setLongitude(-5.0003);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Called directly so the screen reads the network provider's last fix that was just set.
		qibla.getLastKnownLocation();
		assertEquals(34.0331, mapIntent().getDoubleExtra("user_latitude", 0), 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void pausingAndStoppingLeaveOneLoopRunning() throws Exception {
		open();
		controller.pause().resume();
		// After a pause/resume and a full stop, restart and resume cycle, exactly one refresh
		// thread must be alive for this activity.
		controller.pause().stop().restart().resume();
		Thread.sleep(200);
		int loops = 0;
		// Counts live threads whose class is nested in QiblaActivity and whose outer instance, the
		// synthetic this$0 field, is this activity. The 200 ms sleep lets stopped loops end first.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == QiblaActivity.class && ReflectionHelpers.getField(t, "this$0") == qibla)
				loops++;
		assertEquals(1, loops);
		controller.pause().stop().destroy();
	}

	@Test
	public void mainScreenHidesQiblaWithoutCompass() {
		// Without the compass feature the qibla entry is GONE. With it, the entry shows and opens
		// QiblaActivity.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, false);
		View entry = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.menus_qibla);
		assertEquals(View.GONE, entry.getVisibility());

		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		entry = main.findViewById(R.id.menus_qibla);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		assertEquals(QiblaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qiblaMapDrawsUserKaabaAndPathAndItsButtonsMoveTheMap() {
		Intent intent = new Intent(ctx, QiblaOnMap.class).putExtra("user_latitude", 34.0209).putExtra("user_longitude", -6.8416);
		QiblaOnMap map = Robolectric.buildActivity(QiblaOnMap.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.qibla_map)).getMap();
		LatLng user = new LatLng(34.0209, -6.8416);
		assertMapShows(google, user);
		// The map opens on the user's position from the extras, at zoom 13.
		assertAt(user, google.getCameraPosition().target);
		assertEquals(13, google.getCameraPosition().zoom, 0);

		// The satellite button toggles between satellite and normal map types.
		map.findViewById(R.id.imgbtn_satellit_mode).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, google.getMapType());
		map.findViewById(R.id.imgbtn_satellit_mode).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, google.getMapType());

		// The Kaaba button centres on latitude 21.4225 at zoom 17. The compass layer stays hidden
		// until btn_compass_active is pressed, after which the markers and path are expected from
		// the user again.
		map.findViewById(R.id.btn_go_kaaba).performClick();
		assertEquals(21.4225, google.getCameraPosition().target.latitude, 1e-4);
		assertEquals(17, google.getCameraPosition().zoom, 0);
		assertEquals(View.INVISIBLE, map.findViewById(R.id.qibla_onmap_compass_layer).getVisibility());
		map.findViewById(R.id.btn_compass_active).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.qibla_onmap_compass_layer).getVisibility());
		assertMapShows(google, user);

		LatLng tapped = new LatLng(30.4202, -9.5982);
		// A long press moves the user point. The markers and path are redrawn from the tapped
		// spot, and btn_myloc then centres on it at zoom 13 instead of the first position.
		google.getOnMapLongClickListener().onMapLongClick(tapped);
		assertMapShows(google, tapped);
		map.findViewById(R.id.btn_myloc).performClick();
		assertAt(tapped, google.getCameraPosition().target);
		assertEquals(13, google.getCameraPosition().zoom, 0);
		assertMapShows(google, tapped);
	}

	/** One marker for the user, one for the Kaaba, and one line of segments from the user to the Kaaba. */
	static void assertMapShows(GoogleMap google, LatLng user) {
		// Exactly two markers are expected, the user first and the titled Kaaba marker second.
		List<MarkerOptions> markers = google.getMarkers();
		assertEquals(2, markers.size());
		assertAt(user, markers.get(0).getPosition());
		assertEquals("Kaaba (Makkah)", markers.get(1).getTitle());
		List<PolylineOptions> lines = google.getPolylines();
		// The path is a chain of two-point polylines: the first starts at the user, each starts
		// where the previous one ends, and the last ends on the Kaaba marker. An empty list of
		// lines fails at get(0).
		assertAt(user, lines.get(0).getPoints().get(0));
		for (int i = 1; i < lines.size(); i++)
			assertAt(lines.get(i - 1).getPoints().get(1), lines.get(i).getPoints().get(0));
		assertAt(markers.get(1).getPosition(), lines.get(lines.size() - 1).getPoints().get(1));
	}

	/**
	 * Compares latitude and longitude separately, each within 1e-9 degrees.
	 */
	static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}
}
