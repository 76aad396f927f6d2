/*
 * Drives MainActivity and the screens it opens under Robolectric. The tests check the shown prayer
 * times against MyDatabase rows, the countdown to the next prayer, the Hijri date and its offset
 * dialog, city choice by hand or by location fix, and that the countdown thread stops when the
 * screen closes. A fake wall clock comes from setting a default TimeZone whose offset maps the
 * real current instant onto a chosen local day and time. realClock puts the saved zone back after
 * each test, so the fake clock never carries into the next one. The helpers are static so
 * SettingsScreensTest can reuse them.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured when the class loads, before any test swaps the default zone, so realClock can
     * restore the machine's own zone.
     */
    static final TimeZone REAL_ZONE = TimeZone.getDefault();
    /**
     * View ids in the same order as the database's six columns, so index i of dbTimes pairs with
     * TIME_IDS[i].
     */
    static final int[] TIME_IDS = {R.id.timesobh, R.id.timeshourouk, R.id.timedohr, R.id.timeasr,
            R.id.timemaghrib, R.id.timeisha};
    final Context ctx = RuntimeEnvironment.getApplication();

    /** The app reads the wall clock through Calendar and Date: a zone offset sets it, and it runs on. */
    static void setClock(LocalDate day, int hour, int minute) {
        // The target is read as if it were UTC epoch millis, and its gap to the real now becomes
        // the zone offset. For example, a real now of 08:00 UTC and a target of 10:00 the same day
        // give 7,200,000 ms, so local time reads 10:00 and keeps running from there.
        long at = day.atTime(hour, minute).toEpochSecond(ZoneOffset.UTC) * 1000;
        // The offset is cast to int, which holds about ±24.8 days of milliseconds, so the day must
        // stay near today. Callers pass today or a nextOrSame weekday, which is at most six days
        // ahead.
        TimeZone.setDefault(new SimpleTimeZone((int) (at - System.currentTimeMillis()), "test-clock"));
    }

    static LocalDate today() {
        // UTC here matches setClock, which reads the target day as UTC.
        return LocalDate.now(ZoneOffset.UTC);
    }

    @After
    public void realClock() {
        TimeZone.setDefault(REAL_ZONE);
    }

    /** The database's six times (sobh..isha, "HH:mm") of a city on a day. */
    static String[] dbTimes(Context ctx, String city, LocalDate day) {
        // The key is day and month only ("dd/MM"), so the same rows serve every year. Column i of
        // the current cursor row is the i-th prayer.
        Cursor c = new MyDatabase(ctx).getTimeAthan(day.format(DateTimeFormatter.ofPattern("dd/MM")), city);
        String[] times = new String[6];
        for (int i = 0; i < 6; i++) {
            times[i] = c.getString(i);
        }
        c.close();
        return times;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertTimes(Activity main, String city, LocalDate day, int addMinutes) {
        String[] db = dbTimes(main, city, day);
        for (int i = 0; i < 6; i++) {
            // LocalTime.toString gives "HH:mm" when seconds are zero, matching the label.
            // plusMinutes wraps past midnight.
            assertEquals(LocalTime.parse(db[i]).plusMinutes(addMinutes).toString(), text(main, TIME_IDS[i]));
        }
    }

    /** Waits for the countdown's next tick and checks its "h:mm:ss" against the time left to target. */
    static int nextTick(Activity main, LocalDateTime target) throws InterruptedException {
        String before = text(main, R.id.accueil_resttime);
        // Three seconds lets a one-second tick show up even under load. If the label never
        // changes, the loop just ends and the checks below run on the old text.
        long deadline = System.currentTimeMillis() + 3000;
        while (text(main, R.id.accueil_resttime).equals(before) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Runs the work the countdown posted to the main looper, which Robolectric holds until
            // it is idled.
            ShadowLooper.idleMainLooper();
        }
        // Local now in seconds is real time plus the fake zone's offset. getRawOffset is enough
        // because a SimpleTimeZone built this way has no daylight saving.
        long now = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
        long left = ChronoUnit.SECONDS.between(LocalDateTime.ofEpochSecond(now, 0, ZoneOffset.UTC), target);
        String shown = text(main, R.id.accueil_resttime);
        assertTrue(shown, shown.matches("\\d{1,2}:\\d\\d:\\d\\d"));
        String[] p = shown.split(":");
        int seconds = Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
        // The shown value may be up to two seconds above the computed gap, which allows for the
        // tick being drawn before this read. For example, a gap of 7199 accepts 7199 to 7201.
        assertTrue(shown + " vs " + left, seconds >= left && seconds <= left + 2);
        // Returned so callers can check that the following tick shows less time.
        return seconds;
    }

    /** The main screen's Hijri row shows the Hijri date of the given day, digits as they are. */
    static void assertHijri(Activity main, LocalDate day) {
        // Callers pass the ISO day already shifted by the expected Hijri offset.
        HijrahDate h = HijrahDate.from(day);
        assertEquals(String.valueOf(h.get(ChronoField.YEAR)), text(main, R.id.textdate_1_hijri));
        // MONTH_OF_YEAR is 1-based, so one is subtracted before the month-name lookup. The name is
        // compared after reshape into joined forms.
        assertEquals(ArabicUtilities.reshape(Utils.moisHijri(h.get(ChronoField.MONTH_OF_YEAR) - 1)),
                text(main, R.id.textdate_2_hijri));
        assertEquals(String.format(Locale.ROOT, "%02d", h.get(ChronoField.DAY_OF_MONTH)), text(main, R.id.textdate_3_hijri));
    }

    /** A later run: first-run defaults already written. */
    static ActivityController<MainActivity> laterRun(Context ctx, String city) {
        // A first run leaves first_time true, as the first test shows. Setting it beforehand makes
        // MainActivity skip the first-run defaults and the city picker.
        SettingAdan.setPerBoolean(ctx, "first_time", true);
        SettingAdan.setPerString(ctx, "nomville_fr", city);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void firstRunWritesDefaultsShowsAgadirAndCountsDownToDohr() throws Exception {
        // A Thursday, so the noon prayer is labelled Dohr; on a Friday it is Aljumea, as the next
        // test shows.
        LocalDate thursday = today().with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));
        // At 10:00, sobh and chourouk have passed and dohr is next.
        setClock(thursday, 10, 0);
        // Nothing is stored before this build, so the activity takes the first-run path.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();

        // The first run opens the city picker at once.
        assertEquals(SelectionVille.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SettingAdan.getPerBoolean(ctx, "first_time"));
        assertTrue(SettingAdan.getPerBoolean(ctx, "check_sobh"));
        assertTrue(SettingAdan.getPerBoolean(ctx, "auto_location"));
        assertEquals(10, SettingAdan.getPerInt(ctx, "silence_minutes"));
        assertEquals(8, SettingAdan.getPerInt(ctx, "volume_adan"));
        assertEquals("azan1", SettingAdan.getPerString(ctx, "adan_moadin"));
        assertEquals("Agadir", SettingAdan.getPerString(ctx, "nomville_fr"));
        // "أكادير" in joined presentation forms
        assertEquals("\uFE83\uFEDB\uFE8E\uFEA9\uFEF3\uFEAE", text(main, R.id.accueil_nomville));
        assertTimes(main, "Agadir", thursday, 0);
        assertEquals(thursday.getDayOfMonth(), Integer.parseInt(text(main, R.id.textdate_3)));
        assertEquals("Dohr", text(main, R.id.textdohr_fr));

        // Only the next prayer's row shows its markers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_this_dohr_left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_this_dohr_right).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_this_sobh_left).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_this_asr_right).getVisibility());
        assertEquals(text(main, R.id.textdohr_ar), text(main, R.id.text_next_salat_name));
        LocalDateTime dohr = thursday.atTime(LocalTime.parse(text(main, R.id.timedohr)));
        // Two successive ticks must show strictly less time, which proves the countdown is running
        // rather than drawn once.
        int shown = nextTick(main, dohr);
        assertTrue(nextTick(main, dohr) < shown);
        // Teardown stops the countdown thread, as closingTheScreenEndsItsCountdownThread checks.
        c.pause().stop().destroy();
    }

    @Test
    public void laterRunOnFridayNightKeepsSettingsFallsBackToCasablancaAndCountsToSobh() throws Exception {
        // Friday at 23:30 is after isha, so the next prayer is Saturday's sobh.
        LocalDate friday = today().with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        setClock(friday, 23, 30);
        // Stored before the screen opens, to check that a later run leaves existing settings
        // alone.
        SettingAdan.setPerInt(ctx, "volume_adan", 3);
        MainActivity main = laterRun(ctx, "Paris").get();

        assertEquals(3, SettingAdan.getPerInt(ctx, "volume_adan"));
        // A later run never writes this flag; the first-run defaults would have set it true.
        assertFalse(SettingAdan.getPerBoolean(ctx, "check_sobh"));
        // a city the database lacks: Casablanca is shown and stored
        assertEquals("Casablanca", SettingAdan.getPerString(ctx, "nomville_fr"));
        assertEquals("الدار البيضاء", SettingAdan.getPerString(ctx, "nomville_ar"));
        assertTimes(main, "Casablanca", friday, 0);
        assertEquals("Aljumea", text(main, R.id.textdohr_fr));
        assertEquals("\uFE8D\uFEDF\uFEA0\uFEE4\uFECC\uFE94", text(main, R.id.textdohr_ar)); // "الجمعة" joined
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_this_sobh_left).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_this_icha_left).getVisibility());
        assertEquals(text(main, R.id.textsobh_ar), text(main, R.id.text_next_salat_name));
        // The target is the next day's sobh, so the countdown spans midnight.
        nextTick(main, friday.plusDays(1).atTime(LocalTime.parse(text(main, R.id.timesobh))));
    }

    @Test
    public void cityChosenFromTheLabelShowsItsTimesOnReturn() {
        setClock(today(), 10, 0);
        // auto_location is on before the pick, so the test can check that a manual choice turns it
        // off.
        SettingAdan.setPerBoolean(ctx, "auto_location", true);
        MainActivity main = laterRun(ctx, "Agadir").get();
        main.findViewById(R.id.accueil_nomville).performClick();
        // Tapping the city label starts the picker for a result, and that intent is reused to
        // build the picker here.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        ActivityController<SelectionVille> sc = Robolectric.buildActivity(SelectionVille.class, pick).setup();
        SelectionVille select = sc.get();
        // The manual radio button shows the list of twelve cities.
        select.findViewById(R.id.rb_ville_manuel).performClick();
        ListView list = (ListView) select.findViewById(R.id.listville);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(12, list.getCount());
        shadowOf(list).performItemClick(6); // Marrakech
        // The choice is stored only when OK is pressed, which also finishes the picker.
        select.findViewById(R.id.ok_ville).performClick();
        assertTrue(select.isFinishing());
        assertEquals("Marrakech", SettingAdan.getPerString(ctx, "nomville_fr"));
        assertFalse(SettingAdan.getPerBoolean(ctx, "auto_location"));
        sc.destroy();

        // The main screen reloads on return even when the result is cancelled, taking the city
        // from settings rather than from the result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTimes(main, "Marrakech", today(), 0);
        assertEquals(ArabicUtilities.reshape("مراكش"), text(main, R.id.accueil_nomville));
    }

    @Test
    public void automaticLocationTakesTheNearestCityFromAFreshFixAndTheGeocodedLocality() throws Exception {
        setClock(today(), 10, 0);
        SettingAdan.setPerBoolean(ctx, "auto_location", true);
        SettingAdan.setPerString(ctx, "nomville_fr", "Agadir");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.04); // Salé, next to Rabat
        fix.setLongitude(-6.80);
        fix.setTime(System.currentTimeMillis() - 7 * 60 * 1000);
        LocationManager locations = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        new AdanUpdate(ctx); // as the hourly update does: a fix older than 6 minutes is not used
        // The unchanged city shows that the stale fix was skipped.
        assertEquals("Agadir", SettingAdan.getPerString(ctx, "nomville_fr"));

        // Same position as before, now with a fresh timestamp.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Only create runs here, so the geocoder the activity holds can be stubbed before the
        // screen starts and resumes.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = c.get();
        geocodesToSale(main);
        c.start().resume().visible();
        // The stored city is the nearest database city, Rabat, while the label later shows the
        // geocoded locality.
        assertEquals("Rabat", SettingAdan.getPerString(ctx, "nomville_fr"));
        assertEquals("الرباط", SettingAdan.getPerString(ctx, "nomville_ar"));
        assertTimes(main, "Rabat", today(), 0);
        // The geocoded name reaches the label later, so the looper is run until it appears.
        awaitSale(main, 5000);
        c.pause().stop().destroy();
    }

    @Test
    public void automaticLocationGeocodesANetworkFixThatComesAfterTheScreenOpens() throws Exception {
        // No clock is set, so this test runs on real time.
        SettingAdan.setPerBoolean(ctx, "auto_location", true);
        ActivityController<MainActivity> c = laterRun(ctx, "Agadir"); // no fix yet
        MainActivity main = c.get();
        geocodesToSale(main);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER); // GPS stays enabled, without a fix
        fix.setLatitude(34.04);
        fix.setLongitude(-6.80);
        ShadowLocationManager locations = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Six seconds gives the open screen time to notice the network fix that arrived after it
        // opened.
        awaitSale(main, 6000);
        c.pause().stop().destroy();
    }

    /** Makes the screen's geocoder name the position Salé. */
    private static void geocodesToSale(MainActivity main) {
        Address address = new Address(new Locale("ar"));
        address.setLocality("Salé");
        // geocoder is a private field of MainActivity, read by reflection. It exists only after
        // create, so this helper must run after that.
        shadowOf(ReflectionHelpers.<Geocoder>getField(main, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
    }

    /** Runs the main looper until the screen shows Salé or the time is up, then checks that it does. */
    private static void awaitSale(MainActivity main, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Sleeping lets other threads make progress, and idling runs whatever they posted to the
        // main thread.
        while (!text(main, R.id.accueil_nomville).equals("Salé") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails with the last label seen if time runs out.
        assertEquals("Salé", text(main, R.id.accueil_nomville));
    }

    @Test
    public void closingTheScreenEndsItsCountdownThread() throws Exception {
        ActivityController<MainActivity> c = laterRun(ctx, "Agadir");
        // t is the screen's countdown thread, captured before teardown.
        Thread countdown = c.get().t;
        c.pause().stop().destroy();
        // join waits up to two seconds, then isAlive shows whether destroy stopped the thread.
        countdown.join(2000);
        assertFalse(countdown.isAlive());
    }

    @Test
    public void hijriRowDialogSavesTheOffsetAndMovesTheShownDate() {
        LocalDate day = today();
        setClock(day, 10, 0);
        // An offset of -1 makes the screen show yesterday's Hijri date.
        SettingAdan.setPerInt(ctx, "offset_hijri", -1);
        MainActivity main = laterRun(ctx, "Fes").get();
        assertHijri(main, day.minusDays(1));

        main.findViewById(R.id.hijri_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The five choices are offsets -2 to +2, and the item index is the offset plus two, so -1
        // is checked at index 1.
        assertEquals(5, dialog.getListView().getCount());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        for (int i = 0; i < 5; i++) {
            // Item i shows the Hijri date of today plus i - 2 days, with the day first and the
            // year last.
            HijrahDate h = HijrahDate.from(day.plusDays(i - 2));
            String item = dialog.getListView().getAdapter().getItem(i).toString();
            assertTrue(item, item.startsWith(h.get(ChronoField.DAY_OF_MONTH) + " ")
                    && item.endsWith(" " + h.get(ChronoField.YEAR)));
        }
        shadowOf(dialog).clickOnItem(4);
        // Picking item 4 and then Cancel must leave both the stored offset and the shown date
        // unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, SettingAdan.getPerInt(ctx, "offset_hijri"));
        assertHijri(main, day.minusDays(1));

        main.findViewById(R.id.hijri_layout).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 is offset +1 (3 - 2); OK saves it, and the screen at once shows tomorrow's Hijri
        // date.
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingAdan.getPerInt(ctx, "offset_hijri"));
        assertHijri(main, day.plusDays(1));
    }
}
