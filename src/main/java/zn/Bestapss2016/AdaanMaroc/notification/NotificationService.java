/*
 * Keeps a status-bar notification showing the day's six prayer times, refreshed once a minute
 * while the service runs. onCreate builds a base notification with a builder chosen by SDK level,
 * puts the prayer titles on a RemoteViews kept in titleViews, posts it and starts a background
 * thread. That thread calls updateNotification right away and then after each 60-second sleep.
 * Each call copies the title views, fills in the times from AdanUpdate, outlines the next prayer
 * and posts the notification again under the same id. onDestroy stops the loop through mRun and
 * removes the notification.
 */
package zn.Bestapss2016.AdaanMaroc.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import zn.Bestapss2016.AdaanMaroc.AdanUpdate;
import zn.Bestapss2016.AdaanMaroc.HeureAdan;
import zn.Bestapss2016.AdaanMaroc.MainActivity;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;

public class NotificationService extends Service {
    private Notification noti;
    private NotificationManager nm;
    /**
     * Fixed id under which the notification is posted, replaced on each update and cancelled in
     * onDestroy; every notify and cancel call here uses it, so it must stay the same between them.
     */
    private final int STATUS_BAR_NOTIFICATION = 12335;
    /**
     * Loop flag of repeat_update, cleared only in onDestroy; the thread checks it only after its
     * current sleep, so it ends up to a minute after onDestroy without another update.
     */
    private boolean mRun = true;
    /**
     * Counter passed to updateNotification and incremented on each pass of the update loop.
     */
    int cmpt = 0;
    /**
     * The views with only the prayer titles set. Each update starts from a copy of them, so its
     * actions replace the previous update's instead of piling up on one RemoteViews.
     */
    private RemoteViews titleViews;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification opens MainActivity; the request code and the flags are both 0.
        Intent notiIntent = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, notiIntent, 0);

        // Notification.Builder.build needs SDK 16 and Notification.Builder needs SDK 11, so older
        // devices use the support library builder; all three set the same icon, time and content
        // intent.
        if (Build.VERSION.SDK_INT >= 16)
            noti = makeNotificationSDK16OrHigher(this, pi, R.drawable.icon_app3);
        else if (Build.VERSION.SDK_INT >= 11)
            noti = makeNotificationSDK11OrHigher(this, pi, R.drawable.icon_app3);
        else
            noti = makeNotificationSDKLessThan11(this, pi, R.drawable.icon_app3);

        // The prayer titles are set once here. Each update then sets the times and the highlight
        // on a fresh copy of these views.
        RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.item_notification);
        // Each title comes from a string resource passed through
        // ArabicUtilities.getTextArabicRessource.
        views.setTextViewText(R.id.wgt_tv_titre_sobh,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.sobh));
        views.setTextViewText(R.id.wgt_tv_titre_chrouk,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.shourouk));
        views.setTextViewText(R.id.wgt_tv_titre_dohr,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.dohr));
        views.setTextViewText(R.id.wgt_tv_titre_assr,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.asr));
        views.setTextViewText(R.id.wgt_tv_titre_maghrib,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.maghrib));
        views.setTextViewText(R.id.wgt_tv_titre_isha,
                ArabicUtilities.getTextArabicRessource(
                        getApplicationContext(), R.string.isha));


        // Kept as the template that updateNotification copies, so it must be set before the update
        // thread starts below.
        titleViews = views;
        // Until the first update runs, the posted notification shows the titles only.
        noti.contentView = views;


        // bigContentView is only set on SDK 16 and up, and it uses the same views as the collapsed
        // layout.
        if (Build.VERSION.SDK_INT >= 16)
            noti.bigContentView = views;


        noti.contentIntent = pi;
        nm.notify(STATUS_BAR_NOTIFICATION, noti);

        // Started last, after nm, noti and titleViews are set, because updateNotification reads
        // all three; a Thread can be started only once, and onCreate runs once per service
        // instance.
        repeat_update.start();
    }

    /**
     * Background loop that runs the first update at once and then one every 60 seconds (60 * 1000
     * ms) until mRun is cleared; an interrupt during the sleep only ends that wait early.
     */
    Thread repeat_update = new Thread() {
        public void run() {
            do {
                updateNotification(cmpt++);
                try {
                    sleep(60 * 1000);
                } catch (InterruptedException e) {
                }
            } while (mRun);
        }
    };

    /**
     * Builds a new AdanUpdate on each call to read the current prayer times and the next prayer,
     * rebuilds the content from them and reposts it under the same id so it replaces the shown
     * notification.
     */
    public void updateNotification(int i) {
        AdanUpdate adan = new AdanUpdate(this);
        HeureAdan heureAdan = adan.getHeureAdan();
        Heure nextsalet = adan.getNextSalat();

        // On SDK 16 and up the expanded view is pointed at this same clone, so both layouts get
        // every action below.
        noti.contentView = titleViews.clone();
        if (Build.VERSION.SDK_INT >= 16)
            noti.bigContentView = noti.contentView;
        noti.contentView.setTextViewText(R.id.wgt_tv_time_sobh, heureAdan
                .getSobh().toString());
        noti.contentView.setTextViewText(R.id.wgt_tv_time_chrouk, heureAdan
                .getShourouk().toString());
        noti.contentView.setTextViewText(R.id.wgt_tv_time_dohr, heureAdan
                .getDohr().toString());
        noti.contentView.setTextViewText(R.id.wgt_tv_time_assr, heureAdan
                .getAsr().toString());
        noti.contentView.setTextViewText(R.id.wgt_tv_time_maghrib, heureAdan
                .getMaghrib().toString());
        noti.contentView.setTextViewText(R.id.wgt_tv_time_isha, heureAdan
                .getIsha().toString());

        // All six rows are first reset to transparent so that only the row chosen below is
        // outlined; the outline is set as a background resource, which replaces the color.
        noti.contentView.setInt(R.id.wgt_layout_sobh,
                "setBackgroundColor", Color.TRANSPARENT);
        noti.contentView.setInt(R.id.wgt_layout_chrouk,
                "setBackgroundColor", Color.TRANSPARENT);
        noti.contentView.setInt(R.id.wgt_layout_dohr,
                "setBackgroundColor", Color.TRANSPARENT);
        noti.contentView.setInt(R.id.wgt_layout_assr,
                "setBackgroundColor", Color.TRANSPARENT);
        noti.contentView.setInt(R.id.wgt_layout_maghrib,
                "setBackgroundColor", Color.TRANSPARENT);
        noti.contentView.setInt(R.id.wgt_layout_icha,
                "setBackgroundColor", Color.TRANSPARENT);

        // The next prayer is matched on its French title; only sobh, dohr, asr, maghrib and isha
        // have a case, so any other title leaves every row transparent. For example, a next prayer
        // titled asr outlines wgt_layout_assr.
        if (nextsalet.getTitre_fr().equals("sobh"))
            noti.contentView.setInt(R.id.wgt_layout_sobh,
                    "setBackgroundResource", R.drawable.border_widget);
        if (nextsalet.getTitre_fr().equals("dohr"))
            noti.contentView.setInt(R.id.wgt_layout_dohr,
                    "setBackgroundResource", R.drawable.border_widget);
        if (nextsalet.getTitre_fr().equals("asr"))
            noti.contentView.setInt(R.id.wgt_layout_assr,
                    "setBackgroundResource", R.drawable.border_widget);
        if (nextsalet.getTitre_fr().equals("maghrib"))
            noti.contentView.setInt(R.id.wgt_layout_maghrib,
                    "setBackgroundResource", R.drawable.border_widget);
        if (nextsalet.getTitre_fr().equals("isha"))
            noti.contentView.setInt(R.id.wgt_layout_icha,
                    "setBackgroundResource", R.drawable.border_widget);

        // must be added
        nm.notify(STATUS_BAR_NOTIFICATION, noti);
    }

    /**
     * Returns null, so the service cannot be bound and runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps the default Service return value; all set-up happens in onCreate, so repeated start
     * requests do not post a second notification or start another loop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clearing mRun lets the loop end after its current sleep, and cancelling the fixed id removes
     * the notification.
     */
    @Override
    public void onDestroy() {
        mRun = false;
        if (nm != null)
            nm.cancel(STATUS_BAR_NOTIFICATION);
        super.onDestroy();
    }

    /**
     * Make a notification for SDK Version < 11. Takes in a
     * context, an intent for the pending intent and the ID of an icon resource
     **/
    @TargetApi(9)
    private Notification makeNotificationSDKLessThan11(Context context,
                                                       PendingIntent intent, int SmallIcon_id) {
        // The support library builder with getNotification is the path used below SDK 11.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setWhen(System.currentTimeMillis()).setContentIntent(intent);
        Notification n = builder.getNotification();

        return n;
    }

    /**
     * Make a notification for SDK 11 <= Version < 16 takes in a context, an intent
     * for the pending intent and the ID of a small icon resource
     **/
    @TargetApi(11)
    private Notification makeNotificationSDK11OrHigher(Context context,
                                                       PendingIntent intent, int SmallIcon_id) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent);
        Notification n = builder.getNotification();

        return n;
    }

    /**
     * Make a notification for SDK >= 16 takes in a context, an intent for the
     * pending intent and the ID of a small icon resource
     **/
    @SuppressLint("NewApi")
    @TargetApi(16)
    private Notification makeNotificationSDK16OrHigher(Context context,
                                                       PendingIntent intent, int SmallIcon_id) {

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent);

        // build() produces the notification here; the other two helpers call getNotification
        // instead.
        Notification n = builder.build();

        return n;
    }
}
