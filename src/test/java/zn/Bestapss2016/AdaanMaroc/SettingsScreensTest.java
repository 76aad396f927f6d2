/*
 * Exercises the settings screens and checks their effect on stored settings and on MainActivity.
 * The areas covered are menu navigation, Hijri correction, automatic or manual city choice, the
 * city spinner, per-prayer minute offsets and summer time. It borrows MainActivityTest's fake
 * clock and helpers, and realClock restores the real default zone after each test. Location tests
 * feed fixes through ShadowLocationManager, and one swaps in a Geocoder shadow that returns null.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.dbTimes;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.setClock;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.text;
import static zn.Bestapss2016.AdaanMaroc.MainActivityTest.today;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.TimeZone;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void realClock() {
        TimeZone.setDefault(MainActivityTest.REAL_ZONE);
    }

    MainActivity mainScreen(String city) {
        // laterRun presets first_time, so the main screen skips the first-run flow.
        return MainActivityTest.laterRun(ctx, city).get();
    }

    static String shifted(String time, int minutes) {
        // Adds minutes to an "HH:mm" time, wrapping at midnight.
        return LocalTime.parse(time).plusMinutes(minutes).toString();
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        SettingMenu menu = Robolectric.buildActivity(SettingMenu.class).setup().get();
        int[] rows = {R.id.selectionville, R.id.selectionmoadin, R.id.selectionadan, R.id.selection_alert,
                R.id.selection_silence, R.id.setting_adkar_menu, R.id.adan_volume, R.id.adan_notification,
                R.id.selection_ete_time, R.id.selection_adan_time_setting};
        Class<?>[] screens = {SelectionVille.class, ListMoadinActivity.class, ListAdanActivity.class,
                AlertAvantAdanActivity.class, ListSilenceActivity.class, AdkarAlarm_Activity.class,
                VolumActivity.class, NotificationAdanTimes.class, EteTimeActivity.class,
                AdanTimeSettingActivity.class};
        // getNextStartedActivity removes the intent it returns, so each click is matched only to
        // its own screen.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void hijriCorrectionFromTheMenuMovesTheMainScreensDate() {
        LocalDate day = today();
        setClock(day, 10, 0);
        SettingMenu menu = Robolectric.buildActivity(SettingMenu.class).setup().get();
        menu.findViewById(R.id.correction_hijri).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getCount());
        // With nothing stored, item 2 (offset 0) is checked; item 3 saves +1.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingAdan.getPerInt(ctx, "offset_hijri"));
        MainActivityTest.assertHijri(mainScreen("Fes"), day.plusDays(1));
    }

    @Test
    public void automaticCityIsTheNearestToTheFixAndNeedsAProvider() {
        ShadowLocationManager locations = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.99); // Témara, south of Rabat
        fix.setLongitude(-6.92);
        fix.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SettingAdan.setPerBoolean(ctx, "auto_location", true);
        SettingAdan.setPerString(ctx, "nomville_fr", "Agadir");

        ActivityController<SelectionVille> c = Robolectric.buildActivity(SelectionVille.class).setup();
        SelectionVille select = c.get();
        // The fix is fresh and GPS has it, so the picker opens in automatic mode with the list
        // hidden.
        assertTrue(((RadioButton) select.findViewById(R.id.rb_ville_auto)).isChecked());
        assertEquals(View.GONE, select.findViewById(R.id.listville).getVisibility());
        // The label shows the database city nearest to the fix, reshaped.
        assertEquals(ArabicUtilities.reshape("الرباط"), text(select, R.id.tv_ville_auto_city));
        select.findViewById(R.id.ok_ville).performClick();
        assertEquals("Rabat", SettingAdan.getPerString(ctx, "nomville_fr"));
        assertEquals("الرباط", SettingAdan.getPerString(ctx, "nomville_ar"));
        // Pressing OK in automatic mode keeps auto_location on.
        assertTrue(SettingAdan.getPerBoolean(ctx, "auto_location"));
        c.destroy();

        // providers off, and a stored city the database lacks: manual mode on the first row
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The database lacks this city, so no list row matches it and row 0 is checked.
        SettingAdan.setPerString(ctx, "nomville_fr", "Paris");
        c = Robolectric.buildActivity(SelectionVille.class).setup();
        select = c.get();
        assertTrue(((RadioButton) select.findViewById(R.id.rb_ville_manuel)).isChecked());
        ListView list = (ListView) select.findViewById(R.id.listville);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0, list.getCheckedItemPosition());
        // With no provider enabled, the picker stores manual mode straight away.
        assertFalse(SettingAdan.getPerBoolean(ctx, "auto_location"));
        // Asking for automatic mode again shows an alert instead.
        select.findViewById(R.id.rb_ville_auto).performClick();
        assertEquals(ArabicUtilities.reshape("المرجو تشغيل GPS"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        c.destroy();
    }

    /** A geocoder without a backend service answers null. */
    @Implements(Geocoder.class)
    public static class GeocoderWithoutBackend {
        /**
         * Incremented from whichever thread geocodes; volatile so the test thread sees each
         * increment.
         */
        static volatile int calls;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            calls++;
            // A null result is the case this test covers.
            return null;
        }
    }

    @Test
    @Config(shadows = GeocoderWithoutBackend.class)
    public void automaticCityFromANetworkFixWhenGpsHasNoneAndTheGeocoderHasNoBackend() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER); // GPS stays enabled, without a fix
        fix.setLatitude(33.99);
        fix.setLongitude(-6.92);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider has a fix, so the city must come from it.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        SettingAdan.setPerBoolean(ctx, "auto_location", true);
        GeocoderWithoutBackend.calls = 0;
        ActivityController<SelectionVille> c = Robolectric.buildActivity(SelectionVille.class).setup();
        // The nearest city is shown even though the geocoder found nothing.
        assertEquals(ArabicUtilities.reshape("الرباط"), text(c.get(), R.id.tv_ville_auto_city));
        long deadline = System.currentTimeMillis() + 6000;
        // A second call shows that the screen keeps polling and geocoding after the first null
        // result.
        while (GeocoderWithoutBackend.calls < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the poll geocodes again", GeocoderWithoutBackend.calls >= 2);
        c.destroy();
    }

    @Test
    public void settingActivitySpinnerStoresThePickedCity() {
        SettingAdan.setPerString(ctx, "nomville_fr", "Tanger");
        Spinner spinner = (Spinner) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.spinnerville);
        // Tanger is at row 11 of the spinner; row 4 is Fes.
        assertEquals(11, spinner.getSelectedItemPosition());
        spinner.setSelection(4);
        // Selection listeners fire through the looper.
        ShadowLooper.idleMainLooper();
        assertEquals("Fes", SettingAdan.getPerString(ctx, "nomville_fr"));
        assertEquals("فاس", SettingAdan.getPerString(ctx, "nomville_ar"));
    }

    @Test
    public void offsetBarsMoveTheMainScreensTimes() {
        LocalDate day = today();
        setClock(day, 10, 0);
        SettingAdan.setPerInt(ctx, "offset_asr", -3);
        AdanTimeSettingActivity offsets = Robolectric.buildActivity(AdanTimeSettingActivity.class).setup().get();
        // An unset offset shows 0, and the stored -3 shows as it is.
        assertEquals("0", text(offsets, R.id.tv_offset_dohr));
        assertEquals("-3", text(offsets, R.id.tv_offset_asr));
        ((SeekBar) offsets.findViewById(R.id.seekBar_adan_time_dohr)).setProgress(13);
        // Progress 13 is shown as +3 minutes and saved as 3.
        assertEquals("+3", text(offsets, R.id.tv_offset_dohr));
        // OK saves the offsets and closes the screen.
        offsets.findViewById(R.id.ok_time_setting_adan).performClick();
        assertTrue(offsets.isFinishing());
        assertEquals(3, SettingAdan.getPerInt(ctx, "offset_dohr"));

        MainActivity main = mainScreen("Oujda");
        String[] db = dbTimes(ctx, "Oujda", day);
        // Sobh has no offset and matches the database, while dohr and asr move by their saved
        // minutes.
        assertEquals(db[0], text(main, R.id.timesobh));
        assertEquals(shifted(db[2], 3), text(main, R.id.timedohr));
        assertEquals(shifted(db[3], -3), text(main, R.id.timeasr));
    }

    @Test
    public void summerTimeAddsAnHourToEveryTime() {
        LocalDate day = today();
        setClock(day, 10, 0);
        EteTimeActivity ete = Robolectric.buildActivity(EteTimeActivity.class).setup().get();
        CheckBox on = (CheckBox) ete.findViewById(R.id.checkBox_ete_time);
        View attention = ete.findViewById(R.id.text_ete_time_attention);
        assertFalse(on.isChecked());
        // Each tap toggles the warning text: visible when checked, gone when not.
        on.performClick();
        assertEquals(View.VISIBLE, attention.getVisibility());
        on.performClick();
        assertEquals(View.GONE, attention.getVisibility());
        on.performClick();
        assertEquals(View.VISIBLE, attention.getVisibility());
        ete.findViewById(R.id.ok_ete_time).performClick();
        assertTrue(SettingAdan.getPerBoolean(ctx, "ete_time"));

        // Every time on the main screen is one hour later than in the database.
        MainActivityTest.assertTimes(mainScreen("Laayoune"), "Laayoune", day, 60);
        // the hour and the offset carry over the minutes both ways
        assertEquals("07:05", new Heure("05:55", "", "", true, 10).toString());
        assertEquals("12:59", new Heure("13:02", "", "", false, -3).toString());
    }
}
