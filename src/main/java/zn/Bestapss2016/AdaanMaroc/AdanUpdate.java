/*
 * Turns one city's prayer times into exact AlarmManager alarms: the adhan itself, alerts a set
 * number of minutes before each prayer, and adkar reminders, all broadcast with a
 * "receiver_action" extra telling the receiver which job to do. The constructor may first pick the
 * city nearest the last known location and save it in settings, then loads that city's times into
 * heureAdan, which every scheduling method reads. upDateAdan reads the per-prayer switches and
 * calls setAlarmAdan, setAlertAdan and upDateAdkar. Each of those cancels and re-creates a
 * PendingIntent under a fixed request code before arming it through setSingleExactAlarm. UpdateAll
 * adds an hourly refresh alarm and then runs upDateAdan.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.adandb.UtilsDB;
import zn.Bestapss2016.AdaanMaroc.notification.NotificationService;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AdanUpdate {

    private Context context = null;
    int minutes = 0;
    private double longitude;
    private double latitude;
    private Geocoder geocoder;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private boolean is_auto_location;
    private int sound_type;
    private int sound_volume;
    private HeureAdan heureAdan;
    /**
     * Action of the implicit broadcasts built here; UpdateAll is the one place that targets a
     * receiver class directly instead.
     */
    private static String  RECEIVER_NAME = AlarmReceiver.RECEIVER_NAME;

    /**
     * Auto-location runs before the city name is read, so a nearer city saved by getVilleProche is
     * the one whose times get loaded; the context field is assigned last, so the calls before it
     * work from the passed context.
     */
    public AdanUpdate(Context _context) {
        is_auto_location = SettingAdan.getPerBoolean(_context, "auto_location");
        if (is_auto_location) {
            getLastKnownLocation(_context);
        }
        String ville = SettingAdan.getPerString(_context, "nomville_fr");
        heureAdan = UtilsDB.getAthanTime(_context, ville);
        context = _context;
    }

    /**
     * Reads the cached fix from the network provider and then from GPS, so when GPS is enabled its
     * result replaces the network one, even if it is null. With no fix, the coordinate fields keep
     * their earlier values, 0.0 on a new instance. A fix older than six minutes (6*60*1000 =
     * 360000 ms) clears the coordinates and returns null without a city lookup; a fresh one
     * updates both fields. The listener has empty callbacks and is only handed to removeUpdates.
     */
    public Location getLastKnownLocation(Context context) {
        long curTime = System.currentTimeMillis();
        Location location = null;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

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
            }
        };
        if (locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            if (Math.abs(curTime - location.getTime()) > 6 * 60 * 1000) {
                // Location is too old
                latitude = 0.0;
                longitude = 0.0;
                return null;
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        // Either coordinate being exactly 0.0 is treated as having no position, and the city
        // lookup is skipped.
        if (latitude != 0.0 && longitude != 0.0) {
            getVilleProche(context, latitude, longitude);
        }
        locationManager.removeUpdates(locationListener);
        return location;
    }

    /**
     * Linear scan over every city: for each row of getAllVilles it fetches that city's Lat/Long
     * row and keeps the city with the smallest Utils.getDistance to the given point. On equal
     * distances the earlier row wins, because the test is strictly less-than. Cities without a GPS
     * row are passed over. Both cursors and the database are closed in finally blocks even if a
     * read throws.
     */
    synchronized public String getVilleProche(Context context, double lat_gps, double lon_gps) {
        String Nomfr_min = "";
        String NomAr_min = "";
        float min_dist = Float.MAX_VALUE;

        MyDatabase db = new MyDatabase(context);
        Cursor cur = db.getAllVilles();

        try {
            if (cur.moveToFirst()) {
                do {
                    String Nomfr = cur.getString(cur.getColumnIndex("nom_ville_fr"));
                    String NomAr = cur.getString(cur.getColumnIndex("nom_ville_ar"));

                    Cursor cur_gps = db.getVilleGPS(Nomfr);
                    try {
                        if (cur_gps.moveToFirst()) {
                            double lat = cur_gps.getDouble(cur_gps.getColumnIndexOrThrow("Lat"));
                            double lon = cur_gps.getDouble(cur_gps.getColumnIndexOrThrow("Long"));

                            float dist = Utils.getDistance(lat, lon, lat_gps, lon_gps);

                            if (dist < min_dist) {
                                min_dist = dist;
                                Nomfr_min = Nomfr;
                                NomAr_min = NomAr;
                            }
                        }
                    } finally {
                        if (cur_gps != null) {
                            cur_gps.close();
                        }
                    }
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) cur.close();
            if (db != null) db.close();
        }
        // If the table is empty or no city has coordinates, the name stays empty, the settings are
        // left untouched and "" is returned.
        if (!Nomfr_min.equals("")) {
            SettingAdan.setPerString(context, "nomville_fr", Nomfr_min);
            SettingAdan.setPerString(context, "nomville_ar", NomAr_min);
        }
        return Nomfr_min;
    }

    public HeureAdan getHeureAdan() {
        return heureAdan;
    }

    public void setHeureAdan(HeureAdan heureAdan) {
        this.heureAdan = heureAdan;
    }

    /**
     * Runs three passes over heureAdan: adhan alarms, then pre-prayer alerts, then adkar through
     * upDateAdkar, and finally starts or stops NotificationService. Each prayer is scheduled only
     * when its own setting is true, and each alarm uses its own request code so that alarms
     * sharing RECEIVER_NAME do not replace one another.
     */
    public void upDateAdan() {
        Calendar cal = Calendar.getInstance();
        //+++++++++++setting de time for azan++++++++++++++++++++++++//
        Utils.log("upDateAdan");
        boolean check_sobh = SettingAdan.getPerBoolean(context, "check_sobh");
        if (check_sobh) {
            setAlarmAdan(heureAdan.getSobh(), "sobh", 11001);
        }

        // On Friday the dohr adhan follows the "check_jumoaa" switch instead of "check_dohr"; both
        // paths use request code 12001, so either one replaces the same pending alarm.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            boolean check_jumoaa = SettingAdan.getPerBoolean(context, "check_jumoaa");
            if (check_jumoaa) {
                setAlarmAdan(heureAdan.getDohr(), "dohr", 12001);
            }
        } else {
            boolean check_dohr = SettingAdan.getPerBoolean(context, "check_dohr");
            if (check_dohr) {
                setAlarmAdan(heureAdan.getDohr(), "dohr", 12001);
            }
        }

        boolean check_asr = SettingAdan.getPerBoolean(context, "check_asr");
        if (check_asr) {
            setAlarmAdan(heureAdan.getAsr(), "asr", 13001);
        }

        boolean check_maghrib = SettingAdan.getPerBoolean(context, "check_maghrib");
        if (check_maghrib) {
            setAlarmAdan(heureAdan.getMaghrib(), "maghrib", 14001);
        }

        boolean check_isha = SettingAdan.getPerBoolean(context, "check_isha");
        if (check_isha) {
            setAlarmAdan(heureAdan.getIsha(), "isha", 150301);
        }

        //+++++++++++setting de time for azan++++++++++++++++++++++++//

        //+++++++++++setting de time for alert adan++++++++++++++++++++++++//
        boolean active_alert_salat_sobh = SettingAdan.getPerBoolean(context, "active_alert_salat_sobh");
        if (active_alert_salat_sobh) {
            // The stored value is how many minutes before the prayer the alert should fire;
            // setAlertAdan subtracts it from the prayer minute.
            int time = SettingAdan.getPerInt(context, "active_alert_salat_sobh_time");
            setAlertAdan(heureAdan.getSobh(), "sobh", 110031, time);
        }

        boolean active_alert_salat_dohr = SettingAdan.getPerBoolean(context, "active_alert_salat_dohr");
        if (active_alert_salat_dohr) {
            int time = SettingAdan.getPerInt(context, "active_alert_salat_dohr_time");
            setAlertAdan(heureAdan.getDohr(), "dohr", 128001, time);
        }

        boolean active_alert_salat_asr = SettingAdan.getPerBoolean(context, "active_alert_salat_asr");
        if (active_alert_salat_asr) {
            int time = SettingAdan.getPerInt(context, "active_alert_salat_asr_time");
            setAlertAdan(heureAdan.getAsr(), "asr", 137001, time);
        }

        boolean active_alert_salat_maghrib = SettingAdan.getPerBoolean(context, "active_alert_salat_maghrib");
        if (active_alert_salat_maghrib) {
            int time = SettingAdan.getPerInt(context, "active_alert_salat_maghrib_time");
            setAlertAdan(heureAdan.getMaghrib(), "maghrib", 140901, time);
        }

        boolean active_alert_salat_isha = SettingAdan.getPerBoolean(context, "active_alert_salat_isha");
        if (active_alert_salat_isha) {
            int time = SettingAdan.getPerInt(context, "active_alert_salat_isha_time");
            setAlertAdan(heureAdan.getIsha(), "isha", 156001, time);
        }

        //+++++++++++setting de time for alert adan++++++++++++++++++++++++//
        upDateAdkar();
        // The setting is compared with the string "true" rather than read as a boolean; any other
        // stored value stops the service.
        if (SettingAdan.getPerString(context, "notification_times").equals("true")) {
            context.startService(new Intent(context, NotificationService.class));
        } else {
            context.stopService(new Intent(context, NotificationService.class));
        }
    }

    /**
     * Schedules up to four reminders: morning adkar before shourouk, evening adkar before maghrib,
     * waking adkar either tied to sobh or at a user-set hour and minute, and sleep adkar at a
     * user-set time. Each reminder has its own request code and a category id that reaches the
     * receiver as a string.
     */
    public void upDateAdkar() {
        // adkar sabah

        boolean active_adkar_sabah = SettingAdan.getPerBoolean(context, "active_adkar_sabah");
        if (active_adkar_sabah) {
            int offset_sabah = SettingAdan.getPerInt(context, "active_adkar_sabah_time");
            setAlaemAdkar(heureAdan.getShourouk(), "الصباح", 3, 39898, offset_sabah);
        }

        boolean active_adkar_almassa = SettingAdan.getPerBoolean(context, "active_adkar_almassa");
        if (active_adkar_almassa) {
            int offset_almassaa = SettingAdan.getPerInt(context, "active_adkar_almassaa_time");
            setAlaemAdkar(heureAdan.getMaghrib(), "المساء", 2, 398985, offset_almassaa);
        }

        boolean active_adkar_istikad = SettingAdan.getPerBoolean(context, "active_adkar_istikad");
        if (active_adkar_istikad) {
            boolean istikad_sobh = SettingAdan.getPerBoolean(context, "active_adkar_istikad_sobh");
            if (istikad_sobh) {
                // Offset 1 places this reminder one minute before sobh; the custom-time branch
                // below uses offset 0.
                setAlaemAdkar(heureAdan.getSobh(), "الاستيقاظ من النوم", 17, 398986, 1);
            } else {
                int heure_istikad = SettingAdan.getPerInt(context, "active_adkar_istikad_heure");
                int min_istikad = SettingAdan.getPerInt(context, "active_adkar_istikad_min");
                Heure Hr_istikad = new Heure(heure_istikad, min_istikad, "", "");
                setAlaemAdkar(Hr_istikad, "الاستيقاظ من النوم", 17, 398986,0);
            }
        }

        boolean nawm = SettingAdan.getPerBoolean(context, "active_adkar_nawm");
        if (nawm) {
            int heure_nawm = SettingAdan.getPerInt(context, "active_adkar_nawm_heure");
            int min_nawm = SettingAdan.getPerInt(context, "active_adkar_nawm_min");
            Heure Hr_nawm = new Heure(heure_nawm, min_nawm, "", "");
            setAlaemAdkar(Hr_nawm, "النوم", 1, 398987, 0);
        }


    }

    /**
     * Cancels any alarm already held by this request code and intent, then sets a repeating
     * "receiver_update" broadcast that first fires 15 minutes from now and then every hour
     * (60*60*1000 ms).
     */
    public static void repeatUpdate(Context mContext){
        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(RECEIVER_NAME);
        intent.putExtra("receiver_action", "receiver_update");
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 23321, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 15 * 60 * 1000, 60*60*1000, sender);
    }

    /**
     * Replaces the hourly NextDayUpdateReceiver alarm and then reschedules every prayer and adkar
     * alarm at once through upDateAdan.
     */
    public void UpdateAll() {

        Intent intent = new Intent(this.context, NextDayUpdateReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 23321, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // First run at the start of the next hour, then every hour.
        Calendar calendar = Calendar.getInstance();
        // Adding an hour and then zeroing the minutes and seconds gives the top of the next hour:
        // at 10:20:30 the first run is 11:00:00, with the milliseconds kept.
        calendar.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Schedule the alarm!
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60 * 60 * 1000, sender);

        upDateAdan();
    }

    /**
     * Checks the prayers in day order (sobh, dohr, asr, maghrib, isha) and returns the first whose
     * calendar is after the current time; shourouk is never returned. Once isha has passed, it
     * falls back to sobh.
     */
    public Heure getNextSalat() {
        Calendar timesobh = heureAdan.getSobh().getCalendar();
        Calendar timeshourouk = heureAdan.getShourouk().getCalendar();
        Calendar timedohr = heureAdan.getDohr().getCalendar();
        Calendar timeasr = heureAdan.getAsr().getCalendar();
        Calendar timemaghrib = heureAdan.getMaghrib().getCalendar();
        Calendar timeisha = heureAdan.getIsha().getCalendar();

        if (timesobh.compareTo(Calendar.getInstance()) == 1) {
            return heureAdan.getSobh();
        } else if (timedohr.compareTo(Calendar.getInstance()) == 1) {
            return heureAdan.getDohr();
        } else if (timeasr.compareTo(Calendar.getInstance()) == 1) {
            return heureAdan.getAsr();
        } else if (timemaghrib.compareTo(Calendar.getInstance()) == 1){
            return heureAdan.getMaghrib();
        } else if (timeisha.compareTo(Calendar.getInstance()) == 1) {
            return heureAdan.getIsha();
        } else {
            return heureAdan.getSobh();
        }
    }

    /**
     * Builds today's time at Hr minus offset minutes, at second 5, and moves it to tomorrow if
     * that time has already passed. Calendar is lenient, so a negative minute borrows from the
     * hour: 06:03 with offset 10 sets minute -7, which gives 05:53. The extras carry the title,
     * the trigger time, the category id and the "active_adkar_sound" setting.
     */
    public void setAlaemAdkar(Heure Hr, String titre, int id_cat, int flag, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, Hr.getHeure());
        calendar.set(Calendar.MINUTE, Hr.getMinute() - offset);
        calendar.set(Calendar.SECOND, 5);

        if (calendar.compareTo(Calendar.getInstance()) == -1) {
            calendar.add(Calendar.DATE, 1);
        }

        int sound_type = SettingAdan.getPerInt(context, "active_adkar_sound");

        Intent intent = new Intent(RECEIVER_NAME);
        intent.putExtra("receiver_action", "receiver_adkar");
        intent.putExtra("titre", titre);
        intent.putExtra("time", calendar.getTimeInMillis());
        intent.putExtra("id_cat", String.valueOf(id_cat));
        intent.putExtra("sound_type", sound_type);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pIntent = null;
        // FLAG_NO_CREATE returns only a PendingIntent already registered for this request code and
        // an equal intent; extras are ignored in that match. An existing alarm is therefore
        // cancelled before the new one is armed, and FLAG_UPDATE_CURRENT then swaps in the new
        // extras.
        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_NO_CREATE);

        if (pIntent != null) {
            am.cancel(pIntent);
        }

        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setSingleExactAlarm(am, calendar, pIntent);
    }

    /**
     * Schedules the adhan at the exact prayer minute, second 0. The cut-off is now minus 2
     * seconds, so a call made up to two seconds after the prayer minute still keeps today's alarm,
     * which fires at once. For example, at 13:00:01 with dohr at 13:00, the target 13:00:00 is not
     * before 12:59:59 and stays today.
     */
    public void setAlarmAdan(Heure Hr, String titre, int flag) {

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis() - 2 * 1000);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, Hr.getHeure());
        calendar.set(Calendar.MINUTE, Hr.getMinute());
        calendar.set(Calendar.SECOND, 0);

        if (calendar.compareTo(calendar2) == -1) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(RECEIVER_NAME);
        intent.putExtra("receiver_action", "receiver_showathan");
        intent.putExtra("titre", titre);
        intent.putExtra("time", calendar.getTimeInMillis());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pIntent = null;
        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_NO_CREATE);

        if (pIntent != null) {
            am.cancel(pIntent);
        }

        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setSingleExactAlarm(am, calendar, pIntent);
    }


    /**
     * Fires at the prayer time minus dt_minutes, second 0, and moves to tomorrow once that time
     * has passed; dohr at 12:05 with 10 minutes gives 11:55. Besides title and time, the intent
     * carries the sound type (read from the adkar sound setting), the volume, the beep name, and a
     * phone file path. The path is sent only when "alert_salat_from" is 1 and a path is stored;
     * otherwise it is "".
     */
    public void setAlertAdan(Heure Hr, String titre, int flag, int dt_minutes) {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.set(Calendar.SECOND, 15);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, Hr.getHeure());
        calendar.set(Calendar.MINUTE, Hr.getMinute() - dt_minutes);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.compareTo(Calendar.getInstance()) == -1) {
            calendar.add(Calendar.DATE, 1);
        }

        // These are the only writes to the sound_type and sound_volume fields.
        sound_type = SettingAdan.getPerInt(context, "active_adkar_sound");
        sound_volume = SettingAdan.getPerInt(context, "alert_salat_volume");
        String beep = SettingAdan.getPerString(context, "alert_salat_sound");

        Intent intent = new Intent(RECEIVER_NAME);
        intent.putExtra("receiver_action", "receiver_alert");
        intent.putExtra("titre", titre);
        intent.putExtra("time", calendar.getTimeInMillis());
        intent.putExtra("sound_type", sound_type);
        intent.putExtra("volume", sound_volume);
        intent.putExtra("beep", beep);

        String path = SettingAdan.getPerString(context, "alert_salat_from_phone_path");
        int mode = SettingAdan.getPerInt(context, "alert_salat_from");
        if(mode ==1 && !path.equals("")) {
            intent.putExtra("path", path);
        } else {
           intent.putExtra("path", "");
        }


        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pIntent = null;
        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_NO_CREATE);

        if (pIntent != null) {
            am.cancel(pIntent);
        }

        pIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setSingleExactAlarm(am, calendar, pIntent);
    }

    /**
     * Uses the most exact one-shot alarm each API level offers: from API 23,
     * setExactAndAllowWhileIdle so it still fires in Doze; from 19, setExact because plain set
     * became inexact there; below 19, set, which is still exact.
     */
    @SuppressLint("NewApi")
    public static void setSingleExactAlarm(AlarmManager alarmManager, Calendar calendar, PendingIntent pIntent) {
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }
}
