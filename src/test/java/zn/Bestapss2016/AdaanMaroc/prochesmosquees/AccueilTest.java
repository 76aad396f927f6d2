/*
 * Robolectric tests of the nearby-mosque list (Accueil) and its map screen (ShowMaps). Once per
 * class, a separate Java process serving nearby-search JSON is started on a free port. Its url
 * reaches the app through the system property places.url. AsyncTasks run inline, so each search
 * finishes before the main looper idles. Tests set the fix, its age and the provider state through
 * the LocationManager shadow, and the connection through the ConnectivityManager shadow. The rows
 * are then read through the list adapter as "name | distance".
 */
package zn.Bestapss2016.AdaanMaroc.prochesmosquees;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zn.Bestapss2016.AdaanMaroc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby mosques (Accueil, ShowMaps) against the Places stand-in server, started here as a child process. */
@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    /**
     * One server process serves every test in the class, and startServer and stopServer bracket
     * it.
     */
    private static Process server;
    private static String url;
    private LocationManager lm;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binds port 0 to learn a free port, then closes the socket so the child process can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/places-server/PlacesServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // The server prints its one line once it listens.
        assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        // This is the path the app's requests must use, passed as places.url in setUp.
        url = "http://127.0.0.1:" + port + "/maps/api/place/nearbysearch/json";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waits for the process to end, so it no longer holds the port after the class.
        server.waitFor();
    }

    @Before
    public void setUp() {
        System.setProperty("places.url", url);
        // AsyncTasks run on the calling thread, so a search's background work completes inside the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix in Casablanca's old town, taken ageMinutes ago. */
    private static Location fix(String provider, int ageMinutes) {
        Location l = new Location(provider);
        l.setLatitude(33.5990);
        l.setLongitude(-7.6190);
        // The age comes only from the fix time. The tests use 0 minutes for a fresh fix and 7 for
        // one the screen should not trust for a search.
        l.setTime(System.currentTimeMillis() - ageMinutes * 60000L);
        return l;
    }

    private static List<String> rows(Accueil a) {
        ListView lv = a.findViewById(R.id.listmosquees);
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Rows are built from the adapter, not from the ListView's children, so rows off screen
        // count too. A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.tv_mosquee_titre1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_mosquee_radius)).getText());
        }
        return rows;
    }

    /**
     * Sets the radius bar, presses search, and drains the main looper so the results are in the
     * list.
     */
    private static void search(Accueil a, int progress) {
        ((SeekBar) a.findViewById(R.id.seekBar_mosquee_radius)).setProgress(progress);
        a.findViewById(R.id.imageButton_mosuqee_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsMosquesNearestFirstWithinTheRadiusAndOpensOneOnTheMap() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 0));
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening with a fresh GPS fix searches by itself with the default radius, and three
        // mosques are expected, nearest first.
        assertEquals(Arrays.asList("Mosquée Jamaa Chleuh | 233 m", "Mosquée Ould El Hamra | 362 m",
                "Grande Mosquée (Jamaa Kbir) | 457 m"), rows(a));

        ((ListView) a.findViewById(R.id.listmosquees)).performItemClick(null, 1, 1);
        Intent toMap = shadowOf(a).getNextStartedActivity();
        ShowMaps maps = Robolectric.buildActivity(ShowMaps.class, toMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mosque_map)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(33.5990, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Mosquée Ould El Hamra", map.getMarkers().get(1).getTitle());
        assertEquals(33.6019, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(-7.6172, map.getMarkers().get(1).getPosition().longitude, 1e-9);

        // The radius in metres is progress + 100: 2900 gives 3 km, 1400 gives 1.5 km, 900 gives 1
        // km, 9900 gives 10 km and 0 gives 100 m.
        search(a, 2900); // 3 km
        assertEquals(Arrays.asList("Mosquée Jamaa Chleuh | 233 m", "Mosquée Ould El Hamra | 362 m",
                "Grande Mosquée (Jamaa Kbir) | 457 m", "Mosquée Hassan II | 1.6 km",
                "Mosquée Moulay Youssef | 2.6 km", "Mosquée Mohammadi | 2.6 km"), rows(a));

        // Offline: a toast, and the list stays as it was.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(a, 0);
        assertEquals("Veuillez se connecter à Internet", ShadowToast.getTextOfLatestToast());
        // The list still holds the six rows of the 3 km search.
        assertEquals(6, rows(a).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        search(a, 0); // 100 m: no mosque
        assertEquals(0, rows(a).size());
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheListAndTouchingItDoesNotCrash() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = fix(LocationManager.GPS_PROVIDER, 0);
        fix.setLatitude(31.6237); // Marrakech
        fix.setLongitude(-7.9937);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // visible() attaches the window, so the touch events below reach a laid-out list.
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().visible().get();
        search(a, 900); // 1 km
        assertEquals(2, rows(a).size());

        fix.setLatitude(30.9335); // Ouarzazate, no mosque within 10 km
        fix.setLongitude(-6.9370);
        // At 10 km around the new fix the list is expected to empty.
        search(a, 9900);
        assertEquals(0, rows(a).size());
        ListView lv = a.findViewById(R.id.listmosquees);
        // A down then an up at (20, 20) taps the empty list. The test only requires no crash and
        // no row appearing.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getChildCount());
    }

    @Test
    public void aSearchWithoutAFreshFixKeepsTheRowsAndTheirPosition() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 0));
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().get();
        // The last fix is now 7 minutes old. The 1.5 km search is still expected to show three
        // rows, and the map intent to carry latitude 33.5990.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 7));
        search(a, 1400);
        assertEquals(3, rows(a).size());
        ((ListView) a.findViewById(R.id.listmosquees)).performItemClick(null, 0, 0);
        assertEquals(33.5990, shadowOf(a).getNextStartedActivity().getDoubleExtra("user_latitude", 0), 0);
    }

    @Test
    public void closingTheScreenStopsItsLocationUpdates() {
        Robolectric.buildActivity(Accueil.class).setup().pause().stop().destroy();
        // After destroy, no GPS or network location request may remain registered.
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void staleFixWithGpsOffAsksForGpsThenTheFirstFixSearches() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With GPS off and only a 7-minute-old network fix, the screen must show a dialog
        // mentioning GPS instead of searching.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 7));
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("GPS"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to open the system location settings, and the list stays
        // empty.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(0, rows(a).size());

        // A fresh network fix is expected to start the first search by itself, without the search
        // button.
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(a).size());
    }
}
