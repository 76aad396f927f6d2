/*
 * Drives the home screen of a prayer-time app: it shows the six daily times for the saved city,
 * marks the next prayer and counts down to it, shows Gregorian and Hijri dates, and opens the
 * other screens from a menu. onCreate binds views, seeds stored settings on first run and starts a
 * one-second ticker that calls updateRestTime on the UI thread. onResume registers location
 * updates, may start a background loop that reads the last known fix and geocodes it with
 * LocationTask, and calls upDate, which recomputes the times and sets nextsalet. updateRestTime
 * reads nextsalet, so upDate must have run before the countdown can be drawn. latitude, longitude,
 * waiting_Geo and myAddresse are shared between the polling thread, LocationTask and the UI
 * thread.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zn.Bestapss2016.AdaanMaroc.adandownloader.AdanDownloader;
import zn.Bestapss2016.AdaanMaroc.adkar.AdkarActivity;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.jislamic.hijri.HijriCalendar;
import zn.Bestapss2016.AdaanMaroc.prochesmosquees.Accueil;
import zn.Bestapss2016.AdaanMaroc.qibla.QiblaActivity;
import zn.Bestapss2016.AdaanMaroc.torch.TorchActivity;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

/**
 * Views are kept as fields because upDate, getNextSalat and the ticker rewrite them long after
 * onCreate has returned.
 */
public class MainActivity extends Activity {

    /**
     * Last coordinates read by getLastKnownLocation. The polling loop treats 0.0 as no fix yet,
     * and these keep their old value when no provider returns a fix.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Same object as this, kept so the anonymous listeners below can start activities without
     * qualifying the outer class.
     */
    MainActivity context;
    MediaPlayer myMediaPlayer;
    /**
     * Each prayer row has a left and right marker; getNextSalat shows only the pair of the next
     * prayer.
     */
    ImageView img_this_sobh_left, img_this_sobh_right;
    ImageView img_this_chorouk_left, img_this_chorouk_right;
    ImageView img_this_dohr_left, img_this_dohr_right;
    ImageView img_this_asr_left, img_this_asr_right;
    ImageView img_this_maghrib_left, img_this_maghrib_right;
    ImageView img_this_icha_left, img_this_icha_right;
    TextView txtDate_1, txtDate_1_hijri;
    TextView txtDate_2, txtDate_2_hijri;
    TextView txtDate_3, txtDate_3_hijri;
    TextView txtDate_4;

    TextView txtSobh, txtchrok, txtdohr, txtasr, txtmgharb, txtisha, nomville, txtresttime,
            txtnext_name, txtnext_text;


    /**
     * Ticker thread that refreshes the countdown every second; it is interrupted in onDestroy.
     */
    Thread t;
    /**
     * Next prayer chosen by upDate and read on every tick by updateRestTime, which needs it to be
     * non-null.
     */
    Heure nextsalet;
    /**
     * Five Hijri date labels for day offsets -2 to +2; index i holds offset i - 2.
     */
    private CharSequence items[];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accueil_activity);

        context = this;

        txtSobh = (TextView) findViewById(R.id.timesobh);
        txtchrok = (TextView) findViewById(R.id.timeshourouk);
        txtdohr = (TextView) findViewById(R.id.timedohr);
        txtasr = (TextView) findViewById(R.id.timeasr);
        txtmgharb = (TextView) findViewById(R.id.timemaghrib);
        txtisha = (TextView) findViewById(R.id.timeisha);
        nomville = (TextView) findViewById(R.id.accueil_nomville);
        txtresttime = (TextView) findViewById(R.id.accueil_resttime);

        txtnext_name = (TextView) findViewById(R.id.text_next_salat_name);
        txtnext_text = (TextView) findViewById(R.id.text_next_salat_text);

        txtDate_1 = (TextView) findViewById(R.id.textdate_1);
        txtDate_2 = (TextView) findViewById(R.id.textdate_2);
        txtDate_3 = (TextView) findViewById(R.id.textdate_3);
        txtDate_4 = (TextView) findViewById(R.id.textdate_4);

        txtDate_1_hijri = (TextView) findViewById(R.id.textdate_1_hijri);
        txtDate_2_hijri = (TextView) findViewById(R.id.textdate_2_hijri);
        txtDate_3_hijri = (TextView) findViewById(R.id.textdate_3_hijri);

        // Request code 10 ties the city picker's result to onActivityResult, which then refreshes
        // the whole screen.
        nomville.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SelectionVille.class);
                context.startActivityForResult(i, 10);
            }
        });


        // Builds the choices of the Hijri adjustment dialog. For i = 0 the offset is -2 and for i
        // = 4 it is +2, so a stored offset maps to row offset + 2.
        items = new CharSequence[5];
        for (int i = 0; i < 5; i++) {

            int off_set = -2 + i;

            HijriCalendar c = new HijriCalendar(Calendar.getInstance(), off_set);
            String day = "" + c.get(Calendar.DAY_OF_MONTH) + " "
                    + Utils.moisHijri(c.get(Calendar.MONTH)) + " "
                    + c.get(Calendar.YEAR);

            items[i] = ArabicUtilities.reshape(day);

        }

        LinearLayout hijri_layout = (LinearLayout) findViewById(R.id.hijri_layout);
        hijri_layout.setOnClickListener(new View.OnClickListener() {

            AlertDialog.Builder builder;

            @Override
            public void onClick(View arg0) {

                // A new builder on each click, so the preselected row always reflects the offset
                // saved last time.
                builder = new AlertDialog.Builder(context);
                builder.setTitle(ArabicUtilities.reshape("ضبط التاريخ الهجري"));

                // The stored offset, from -2 to 2, becomes the preselected row by adding 2; for
                // example an offset of -1 checks the second row.
                int position_check = SettingAdan.getPerInt(getApplicationContext(), "offset_hijri");

                // The item listener is empty: the choice is read only when Save is pressed, so
                // Cancel leaves the stored offset unchanged.
                builder.setSingleChoiceItems(items, position_check + 2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });

                builder.setNegativeButton(ArabicUtilities.reshape("إلغاء"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(ArabicUtilities.reshape("حفظ"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The checked row is read from the dialog's own list view at the moment
                        // Save is pressed.
                        ListView list = ((AlertDialog) dialog).getListView();
                        int position = list.getCheckedItemPosition();

                        // Converts the row back to an offset, so row 3 gives +1; upDate then
                        // redraws the Hijri date with the new value.
                        int offset = position - 2;

                        SettingAdan.setPerInt(getApplicationContext(), "offset_hijri", offset);
                        upDate();

                    }
                });

                // create alert dialog
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        TextView txtSobh_ar = (TextView) findViewById(R.id.textsobh_ar);
        TextView txtchrok_ar = (TextView) findViewById(R.id.textshourouk_ar);
        // The dohr labels are kept in fields, unlike the other prayer names, because updateTime
        // switches them on Fridays.
        txtdohr_ar = (TextView) findViewById(R.id.textdohr_ar);
        txtdohr_fr = (TextView) findViewById(R.id.textdohr_fr);
        TextView txtasr_ar = (TextView) findViewById(R.id.textasr_ar);
        TextView txtmgharb_ar = (TextView) findViewById(R.id.textmaghrib_ar);
        TextView txtisha_ar = (TextView) findViewById(R.id.textIsha_ar);

        img_this_sobh_left = (ImageView) findViewById(R.id.img_this_sobh_left);
        img_this_sobh_right = (ImageView) findViewById(R.id.img_this_sobh_right);

        img_this_chorouk_left = (ImageView) findViewById(R.id.img_this_chourouk_left);
        img_this_chorouk_right = (ImageView) findViewById(R.id.img_this_chourouk_right);

        img_this_dohr_left = (ImageView) findViewById(R.id.img_this_dohr_left);
        img_this_dohr_right = (ImageView) findViewById(R.id.img_this_dohr_right);

        img_this_asr_left = (ImageView) findViewById(R.id.img_this_asr_left);
        img_this_asr_right = (ImageView) findViewById(R.id.img_this_asr_right);

        img_this_maghrib_left = (ImageView) findViewById(R.id.img_this_maghrib_left);
        img_this_maghrib_right = (ImageView) findViewById(R.id.img_this_maghrib_right);

        img_this_icha_left = (ImageView) findViewById(R.id.img_this_icha_left);
        img_this_icha_right = (ImageView) findViewById(R.id.img_this_icha_right);

        ArabicUtilities.setTextArabicID(this, txtSobh_ar, R.string.sobh);
        ArabicUtilities.setTextArabicID(this, txtchrok_ar, R.string.shourouk);
        ArabicUtilities.setTextArabicID(this, txtdohr_ar, R.string.dohr);
        ArabicUtilities.setTextArabicID(this, txtasr_ar, R.string.asr);
        ArabicUtilities.setTextArabicID(this, txtmgharb_ar, R.string.maghrib);
        ArabicUtilities.setTextArabicID(this, txtisha_ar, R.string.isha);

        AdanUpdate.repeatUpdate(this);

        final ImageView menusetting = (ImageView) findViewById(R.id.menusetting);
        menusetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startSetting();
            }
        });

        final ImageView menus_torch = (ImageView) findViewById(R.id.menus_torch);
        menus_torch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, TorchActivity.class);
                context.startActivity(i);
            }
        });

        ImageView menus_qibla = (ImageView) findViewById(R.id.menus_qibla);

        // The Qibla button is hidden on devices without a compass sensor; its click listener is
        // still attached below.
        boolean check_compass = getPackageManager().hasSystemFeature(PackageManager
                .FEATURE_SENSOR_COMPASS);

        if (!check_compass) {
            menus_qibla.setVisibility(View.GONE);
        }

        menus_qibla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, QiblaActivity.class);
                context.startActivity(i);
            }
        });

        final ImageView menus_adkar = (ImageView) findViewById(R.id.menus_adkar);
        menus_adkar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AdkarActivity.class);
                context.startActivity(i);
            }
        });

        final ImageView menus_cal = (ImageView) findViewById(R.id.menus_calendrier);
        menus_cal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AdanCalendarList.class);
                context.startActivity(i);
            }
        });

        final ImageView menus_downloader = (ImageView) findViewById(R.id.menus_download_adan);
        menus_downloader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AdanDownloader.class);
                context.startActivity(i);
            }
        });

        final ImageView menus_mosquees = (ImageView) findViewById(R.id.menus_mosquees);
        menus_mosquees.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, Accueil.class);
                context.startActivity(i);
            }
        });

        // Refreshes the remaining time every second
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // Sleeps before each tick, so the first refresh comes one second after start;
                    // an interrupt during the sleep throws and ends the loop.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // Views may only be touched on the UI thread, so each tick posts
                        // updateRestTime there instead of calling it directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                updateRestTime();

                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        t.start();

        // A false first_time flag means defaults were never written; this block seeds prayer,
        // silence, alert, Hijri offset, volume and auto-location settings once and then sets the
        // flag.
        boolean exist_first = SettingAdan.getPerBoolean(this, "first_time");

        if (!exist_first) {

            SettingAdan.setPerBoolean(getApplicationContext(), "check_sobh", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_dohr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_asr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_maghrib", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_isha", true);

            SettingAdan.setPerBoolean(getApplicationContext(), "check_silence_sobh", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_silence_dohr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_silence_asr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_silence_maghrib", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_silence_isha", true);
            SettingAdan.setPerInt(getApplicationContext(), "silence_minutes", 10);
            SettingAdan.setPerInt(getApplicationContext(), "silence_minutes_off", 15);

            SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_sobh", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_dohr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_asr", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_maghrib", true);
            SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_isha", true);
            SettingAdan.setPerInt(getApplicationContext(), "alert_minutes", 5);

            SettingAdan.setPerBoolean(getApplicationContext(), "ete_time", false);
            SettingAdan.setPerBoolean(getApplicationContext(), "first_time", true);

            SettingAdan.setPerInt(getApplicationContext(), "offset_hijri", 0);
            SettingAdan.setPerInt(getApplicationContext(), "volume_adan", 8);

            SettingAdan.setPerBoolean(getApplicationContext(), "auto_location", true);

        }

        // Each check from here on repairs or adds one setting on its own, so it runs even when
        // first_time is already set. A zero silence_minutes_off is taken as unset and reset to 15.
        int silence_minutes_off = SettingAdan.getPerInt(getApplicationContext(), "silence_minutes_off");

        if (silence_minutes_off == 0) {
            SettingAdan.setPerInt(getApplicationContext(), "silence_minutes_off", 15);
        }

        // An empty string from getPerString is treated as unset; the first muezzin entry is then
        // chosen, at position 0.
        String name_moadin = SettingAdan.getPerString(this, "adan_moadin");

        if (name_moadin.equals("")) {
            SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
            SettingAdan.setPerInt(getApplicationContext(), "adan_position", 0);
        }

        String notification_times = SettingAdan.getPerString(getApplicationContext(),
                "notification_times");

        if (notification_times.equals("")) {
            // Stored as the string "true", not as a boolean setting.
            SettingAdan.setPerString(getApplicationContext(), "notification_times",
                    Boolean.toString(true));
        }

        String alert_salat_sound = SettingAdan.getPerString(getApplicationContext(),
                "alert_salat_sound");

        if (alert_salat_sound.equals("")) {
            SettingAdan.setPerString(getApplicationContext(), "alert_salat_sound",
                    "beep1"
            );
        }

        // beep0 is never kept as the alert sound; it is replaced with beep1 on every start.
        if (SettingAdan.getPerString(getApplicationContext(), "alert_salat_sound").equals("beep0")) {
            SettingAdan.setPerString(getApplicationContext(), "alert_salat_sound", "beep1");
        }

        // Uses isExist rather than reading a default, so a stored false or true is left alone.
        if (!SettingAdan.isExist(this, "check_jumoaa")) {
            SettingAdan.setPerBoolean(getApplicationContext(), "check_jumoaa", false);
        }

        // Adkar reminders are seeded once, guarded by the active_adkar_first marker: all five on,
        // 15 minutes for morning and evening, and fixed times 5:00 and 22:00 for the istikad and
        // nawm reminders.
        if (SettingAdan.getPerString(getApplicationContext(), "active_adkar_first").equals("")) {

            SettingAdan.setPerString(getApplicationContext(), "active_adkar_first", "NO");
            SettingAdan.setPerBoolean(this, "active_adkar_sabah", true);
            SettingAdan.setPerBoolean(this, "active_adkar_almassa", true);
            SettingAdan.setPerBoolean(this, "active_adkar_istikad", true);
            SettingAdan.setPerBoolean(this, "active_adkar_nawm", true);
            SettingAdan.setPerBoolean(this, "active_adkar_istikad_sobh", true);
            SettingAdan.setPerInt(this, "active_adkar_sound", 1);
            SettingAdan.setPerInt(this, "active_adkar_sabah_time", 15);
            SettingAdan.setPerInt(this, "active_adkar_almassaa_time", 15);
            SettingAdan.setPerInt(this, "active_adkar_istikad_heure", 5);
            SettingAdan.setPerInt(this, "active_adkar_istikad_min", 0);
            SettingAdan.setPerInt(this, "active_adkar_nawm_heure", 22);
            SettingAdan.setPerInt(this, "active_adkar_nawm_min", 0);
        }

        if (SettingAdan.getPerString(getApplicationContext(), "active_alert_salat_first")
                .equals("")) {
            SettingAdan.setPerString(getApplicationContext(), "active_alert_salat_first", "NO");

            // Read after the first-run block, so on a fresh install this is the 5 written there;
            // every prayer's alert time copies this one value.
            int time_active_alert = SettingAdan.getPerInt(getApplicationContext(), "alert_minutes");

            SettingAdan.setPerInt(context, "active_adkar_sound", 1);
            SettingAdan.setPerInt(context, "alert_salat_volume", 10);

            SettingAdan.setPerBoolean(context, "active_alert_salat_sobh", true);
            SettingAdan.setPerBoolean(context, "active_alert_salat_dohr", true);
            SettingAdan.setPerBoolean(context, "active_alert_salat_asr", true);
            SettingAdan.setPerBoolean(context, "active_alert_salat_maghrib", true);
            SettingAdan.setPerBoolean(context, "active_alert_salat_isha", true);

            SettingAdan.setPerInt(context, "active_alert_salat_sobh_time", time_active_alert);
            SettingAdan.setPerInt(context, "active_alert_salat_dohr_time", time_active_alert);
            SettingAdan.setPerInt(context, "active_alert_salat_asr_time", time_active_alert);
            SettingAdan.setPerInt(context, "active_alert_salat_maghrib_time", time_active_alert);
            SettingAdan.setPerInt(context, "active_alert_salat_isha_time", time_active_alert);
        }

        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Geocoder asks for results in Arabic; UpdateCity still checks the locality for Arabic
        // letters before choosing how to display it.
        geocoder = new Geocoder(this, new Locale("ar"));

        // Every callback is empty: positions are read by polling getLastKnownLocation, and this
        // object is what requestLocationUpdates registers and removeUpdates removes.
        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

    }


    /**
     * Recomputes the times whenever the city picker returns, whatever the result code, including a
     * cancelled pick.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10)
            upDate();
        super.onActivityResult(requestCode, resultCode, data);
    }


    private TextView txtdohr_ar;
    private TextView txtdohr_fr;



    /**
     * Hides all markers, then returns the first of sobh, dohr, asr, maghrib and isha whose time
     * today is later than now and shows its pair. Shourouk is read but never chosen. When all five
     * have passed it returns sobh with today's time, and updateRestTime moves that target to
     * tomorrow. Example: at 14:00 with dohr at 13:30 and asr at 16:45, dohr fails the test and asr
     * is returned.
     */
    public Heure getNextSalat(HeureAdan heurAdan) {

        Heure nexthour = null;

        Calendar now = Calendar.getInstance();

        Calendar timesobh = heurAdan.getSobh().getCalendar();
        Calendar timehourouk = heurAdan.getShourouk().getCalendar();
        Calendar timedohr = heurAdan.getDohr().getCalendar();
        Calendar timeasr = heurAdan.getAsr().getCalendar();
        Calendar timemaghrib = heurAdan.getMaghrib().getCalendar();
        Calendar timeisha = heurAdan.getIsha().getCalendar();

        setInvisibleThisPrayer();

        // Calendar.compareTo gives 1 only for a strictly later time, so a prayer whose time equals
        // now counts as passed.
        if (timesobh.compareTo(now) == 1) {

            img_this_sobh_left.setVisibility(View.VISIBLE);
            img_this_sobh_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getSobh();

        } else if (timedohr.compareTo(now) == 1) {

            img_this_dohr_left.setVisibility(View.VISIBLE);
            img_this_dohr_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getDohr();

        } else if (timeasr.compareTo(now) == 1) {


            img_this_asr_left.setVisibility(View.VISIBLE);
            img_this_asr_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getAsr();

        } else if (timemaghrib.compareTo(now) == 1) {

            img_this_maghrib_left.setVisibility(View.VISIBLE);
            img_this_maghrib_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getMaghrib();

        } else if (timeisha.compareTo(now) == 1) {


            img_this_icha_left.setVisibility(View.VISIBLE);
            img_this_icha_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getIsha();

        } else {
            img_this_sobh_left.setVisibility(View.VISIBLE);
            img_this_sobh_right.setVisibility(View.VISIBLE);
            nexthour = heurAdan.getSobh();
        }

        return nexthour;

    }


    /**
     * Recomputes the day's times through AdanUpdate, picks the next prayer and rewrites the city,
     * times, dates and next-prayer labels. It runs from onResume, after the city picker returns
     * and after a Hijri offset is saved.
     */
    public void upDate() {

        String citi = "Agadir";
        String villeFr = SettingAdan.getPerString(this, "nomville_fr");
        String ville_ar = SettingAdan.getPerString(this, "nomville_ar");

        // With no city stored, Agadir is saved in both languages and the picker is opened on top;
        // the times below are computed for Agadir until the picker returns and upDate runs again.
        if (villeFr.equals("")) {
            ville_ar = "أكادير";
            Intent i = new Intent(this, SelectionVille.class);
            startActivity(i);

            SettingAdan.setPerString(getApplicationContext(), "nomville_fr", citi);
            SettingAdan.setPerString(getApplicationContext(), "nomville_ar", ville_ar);
        }

        AdanUpdate adanupdate = new AdanUpdate(this);
        adanupdate.upDateAdan();
        HeureAdan heurAdan = adanupdate.getHeureAdan();

        nextsalet = getNextSalat(heurAdan);

        // Read back so the labels use the defaults written just above when there was no city.
        villeFr = SettingAdan.getPerString(this, "nomville_fr");
        ville_ar = SettingAdan.getPerString(this, "nomville_ar");

        ArabicUtilities.setTextArabic(this, nomville, ville_ar);

        txtSobh.setText(heurAdan.getSobh().toString());
        txtchrok.setText(heurAdan.getShourouk().toString());
        txtdohr.setText(heurAdan.getDohr().toString());
        txtasr.setText(heurAdan.getAsr().toString());
        txtmgharb.setText(heurAdan.getMaghrib().toString());
        txtisha.setText(heurAdan.getIsha().toString());

        updateTime();

        ArabicUtilities.setTextArabic(this, txtnext_text, "الوقت المتبقي للصلاة");
        ArabicUtilities.setTextArabic(this, txtnext_name, nextsalet.getTitre_ar());

        // The next prayer's Arabic name is also persisted under name_next_sata; nothing in this
        // class reads it back.
        SettingAdan.setPerString(getApplicationContext(), "name_next_sata", nextsalet.getTitre_ar());

        Calendar calendar = Calendar.getInstance();
        int off_set = SettingAdan.getPerInt(getApplicationContext(), "offset_hijri");
        // The stored offset shifts the Hijri date by that many days, the same offsets offered in
        // the adjustment dialog.
        HijriCalendar hijri = new HijriCalendar(calendar, off_set);

        DecimalFormat formatter = new DecimalFormat("00");

        ArabicUtilities.setTextArabic(this, txtDate_1_hijri, "" + hijri.get(Calendar.YEAR));
        ArabicUtilities.setTextArabic(this, txtDate_2_hijri, Utils.moisHijri(hijri.get(Calendar.MONTH)));
        // The French locale makes %02d print two Latin digits whatever the device locale, so day 7
        // shows as 07.
        ArabicUtilities.setTextArabic(this, txtDate_3_hijri, String.format(new Locale("fr"), "%02d",
                hijri.get(Calendar.DAY_OF_MONTH)));

    }

    /**
     * Hides all twelve markers, including the shourouk pair, which getNextSalat never shows again.
     */
    public void setInvisibleThisPrayer() {
        img_this_sobh_left.setVisibility(View.INVISIBLE);
        img_this_sobh_right.setVisibility(View.INVISIBLE);

        img_this_chorouk_left.setVisibility(View.INVISIBLE);
        img_this_chorouk_right.setVisibility(View.INVISIBLE);

        img_this_dohr_left.setVisibility(View.INVISIBLE);
        img_this_dohr_right.setVisibility(View.INVISIBLE);

        img_this_asr_left.setVisibility(View.INVISIBLE);
        img_this_asr_right.setVisibility(View.INVISIBLE);

        img_this_maghrib_left.setVisibility(View.INVISIBLE);
        img_this_maghrib_right.setVisibility(View.INVISIBLE);

        img_this_icha_left.setVisibility(View.INVISIBLE);
        img_this_icha_right.setVisibility(View.INVISIBLE);

    }


    /**
     * Writes the Gregorian year, month name, day and weekday from Utils, then sets the dohr labels
     * for the current weekday.
     */
    public void updateTime() {
        ArabicUtilities.setTextArabic(this, txtDate_1, Utils.getAnnee());
        ArabicUtilities.setTextArabic(this, txtDate_2, Utils.getMoisArabe());
        ArabicUtilities.setTextArabic(this, txtDate_3, Utils.getDayofMonth());
        ArabicUtilities.setTextArabic(this, txtDate_4, Utils.getDayAr());

        Calendar calendar = Calendar.getInstance();

        // On Fridays the dohr labels are switched to the Friday prayer name. On other days they
        // are set back to dohr.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            ArabicUtilities.setTextArabicID(this, txtdohr_ar, R.string.jumoua);
            txtdohr_fr.setText("Aljumea");
        } else {
            ArabicUtilities.setTextArabicID(this, txtdohr_ar, R.string.dohr);
            txtdohr_fr.setText("Dohr");
        }

    }


    /**
     * Reads cached fixes only and starts no new request. Network is read first and GPS replaces it
     * when it holds a fix; returns null when neither enabled provider has one. It also runs on the
     * polling thread, where it writes latitude and longitude.
     */
    public Location getLastKnownLocation() {

        Location location = null;

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        // GPS, when enabled and holding a fix, overrides the network location
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                location = gps;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        return location;
    }


    public void startSetting() {

        Intent i = new Intent(this, SettingMenu.class);
        startActivity(i);

    }

    /**
     * Created in onCreate; the update requests made in onResume are removed again in onStop.
     */
    private LocationManager locationManager;

    private LocationListener locationListener;
    /**
     * Loop flag for the polling thread; volatile so the false written by onStop on the UI thread
     * is seen by that thread.
     */
    private volatile boolean on_thread;
    /**
     * Polling thread from the latest onResume; a new one is created on each resume while auto
     * location is on.
     */
    private Thread thread;


    @Override
    protected void onStop() {
        // Stops the polling loop now, even in its sleep. This pairs with the update requests made
        // in onResume.
        on_thread = false;
        if (thread != null)
            thread.interrupt();
        locationManager.removeUpdates(locationListener);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Read on each onResume, so a changed setting takes effect the next time the screen resumes.
     */
    private Boolean is_auto_location;

    /**
     * Fix handed to LocationTask; written by the polling thread and read in the runnable it posts.
     */
    private Location lastlocation = null;

    @Override
    protected void onResume() {

        // Both providers are asked for updates no more often than every 10 s or 10 m of movement.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                10000, 10, locationListener);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                10000, 10, locationListener);

        is_auto_location = SettingAdan.getPerBoolean(getApplicationContext(), "auto_location");

        // Automatic location polls in a background loop until onStop clears on_thread and
        // interrupts it. It waits 3 s between tries until an address is found, then 60 s.
        if (is_auto_location) {

            // Also fills latitude and longitude on the UI thread before the loop makes its first
            // pass.
            lastlocation = getLastKnownLocation();

            on_thread = true;
            // Reset so the new loop starts lookups even if the flag was left true before this
            // resume.
            waiting_Geo = false;

            thread = new Thread() {

                @Override
                public void run() {

                    try {
                        while (on_thread) {

                            // While a LocationTask is running waiting_Geo is true and this pass
                            // skips the lookup, so passes do not stack geocoding requests.
                            if (!waiting_Geo) {

                                lastlocation = getLastKnownLocation();

                                // Coordinates of exactly 0.0 are treated as "no fix yet".
                                // lastlocation is the fix read on this pass.
                                if (latitude != 0.0 && longitude != 0.0 && lastlocation != null) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The AsyncTask is created and executed on the UI
                                            // thread, since the posted runnable runs there.
                                            LocationTask loca = new LocationTask();
                                            loca.execute(lastlocation);

                                        }
                                    });

                                }

                            }

                            // Once any address has been found, passes slow from every 3 s to every
                            // 60 s. myAddresse is never cleared in this class, so the slower rate
                            // also holds after later resumes.
                            if (myAddresse != null)
                                Thread.sleep(60000);
                            else
                                Thread.sleep(3000);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            thread.start();

        }

        upDate();
        super.onResume();
    }


    /**
     * Geocodes one Location off the UI thread. waiting_Geo stays true from onPreExecute to
     * onPostExecute, which is how the polling loop avoids starting another lookup meanwhile.
     */
    private class LocationTask extends AsyncTask<Location, Integer, Address> {

        @Override
        protected void onPreExecute() {
            waiting_Geo = true;
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground(Location... loc) {

            Address addresse = null;

            try {
                // Asks for at most one result. A null or empty list, or an IOException, leaves the
                // address null.
                List<Address> addresses = geocoder.getFromLocation(
                        loc[0].getLatitude(), loc[0].getLongitude(), 1);

                // Asking for at most one result means only the first address is ever used.
                if (addresses != null && addresses.size() > 0) {
                    addresse = addresses.get(0);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return addresse;
        }

        @Override
        protected void onPostExecute(Address adresse) {

            // Cleared even when no address was found, so the loop retries on its next 3 s pass.
            waiting_Geo = false;

            if (adresse != null) {
                // Kept across passes; a non-null value switches the polling loop to its 60 s
                // interval.
                myAddresse = adresse;
                // onPostExecute already runs on the UI thread, so UpdateCity runs there too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateCity();
                    }
                });
            }
        }
    }

    private Geocoder geocoder;
    public Address myAddresse = null;
    /**
     * True while a LocationTask is in flight; set and cleared on the UI thread in the task's pre-
     * and post-execute steps.
     */
    public boolean waiting_Geo = false;

    /**
     * Shows the geocoded locality in place of the stored city name; nothing changes when the
     * address has no locality. The name stays until upDate rewrites nomville from the stored
     * settings.
     */
    public void UpdateCity() {

        if (myAddresse != null) {

            if (myAddresse.getLocality() != null) {
                // Text with Arabic letters goes through the centered Arabic setter; any other
                // locality is set as plain text.
                if (ArabicUtilities.hasArabicLetters(myAddresse.getLocality())) {
                    ArabicUtilities.setTextArabicCenter(this, nomville, myAddresse.getLocality());

                } else {
                    nomville.setText(myAddresse.getLocality());
                }
            }
        }
    }

    /**
     * Formats the time left until nextsalet as H:MM:SS. Example: now 17:15:20 with the next prayer
     * at 18:30 gives 4480 s, shown as 1:14:40.
     */
    public void updateRestTime() {

        long mill = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mill);
        // Today's date at the next prayer's hour and minute with zero seconds; the milliseconds
        // stay those of mill, so they cancel in the difference.
        cal.set(Calendar.HOUR_OF_DAY, nextsalet.getHeure());
        cal.set(Calendar.MINUTE, nextsalet.getMinute());
        cal.set(Calendar.SECOND, 0);

        // A target already past today moves to tomorrow: with isha passed and sobh at 05:10, a now
        // of 22:00 gives 05:10 next day, 7:10:00 away. An exactly equal time compares as 0 and is
        // not moved.
        if (cal.compareTo(Calendar.getInstance()) == -1) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        long different = cal.getTimeInMillis() - mill;

        // Each part is truncated to whole units; hours stay below 24 because the target is at most
        // one day ahead.
        int seconds = (int) ((different / 1000) % 60);
        int minutes = (int) (((different / (1000 * 60)) % 60));
        int hours = (int) (((different / (1000 * 60 * 60)) % 24));

        txtresttime.setText(String.format(new Locale("fr"),
                "%d:%02d:%02d", hours, minutes, seconds));
    }


    /**
     * Stops the ticker, then sends an explicit broadcast to AdanBootReceiver through the
     * application context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the ticker from its sleep, and the caught InterruptedException ends
        // its loop.
        t.interrupt();

        Intent extIntent = new Intent(getApplicationContext(), AdanBootReceiver.class);
        getApplicationContext().sendBroadcast(extIntent);
    }
}
