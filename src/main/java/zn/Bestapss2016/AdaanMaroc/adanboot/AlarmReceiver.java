/*
 * Dispatches broadcasts to prayer-time work: system time, date and boot broadcasts trigger
 * AdanUpdate, and the app's own RECEIVER_NAME broadcast carries a task name in the RECEIVER_ACTION
 * extra. That task name selects one of five paths: open ShowAdanActivity, alert with sound and
 * notification, notify for adkar, switch the ringer mode, or update again. onReceive stores the
 * context in mContext before any handler runs, and every handler reads it. AlertAthan and
 * ShowAdkar share three private builders that pick a Notification API by SDK level.
 */
package zn.Bestapss2016.AdaanMaroc.adanboot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.AdanUpdate;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.ShowAdanActivity;
import zn.Bestapss2016.AdaanMaroc.WakeLocker;
import zn.Bestapss2016.AdaanMaroc.adkar.DikarActivity;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

/*
        Action to do by this receiver ( by action in intent )
        * show athan activity
        * Alert athan notification and toast
        * Adkar notification and toast
        * switch silence mode on or off
        * Update athan file after new date or time
*/
public class AlarmReceiver extends BroadcastReceiver {

    // name of action to delegate to this receiver
    public static final String RECEIVER_ACTION = "receiver_action";
    /**
     * Task names compared with the RECEIVER_ACTION extra; whoever schedules the RECEIVER_NAME
     * broadcast must put exactly one of these strings there.
     */
    public static final String RECEIVER_SHOWATHAN = "receiver_showathan";
    public static final String RECEIVER_ALERT = "receiver_alert";
    public static final String RECEIVER_ADKAR = "receiver_adkar";
    public static final String RECEIVER_SILENCE = "receiver_silence";
    public static final String RECEIVER_UPDATE = "receiver_update";

    // contextReceived
    Context mContext = null;

    /**
     * Per-call alert state: AlertAthan fills these, and the completion listener later reads
     * AUDIOMANAGER and originalVolume to restore the music volume.
     */
    NotificationManager notificationManager;
    Uri sound;
    AudioManager AUDIOMANAGER;
    int originalVolume;
    MediaPlayer mp;
    File path_file;
    /**
     * Custom action that marks a broadcast as an internal task; only intents with this action
     * reach the RECEIVER_ACTION switch.
     */
    public static String RECEIVER_NAME =
            "zn.Bestapss2016.AdaanMaroc.adanreceiver.alarmReceiver.action";
    /**
     * The standard Android action strings, compared by value in onReceive.
     */
    public static String TIME_SET = "android.intent.action.TIME_SET";
    public static String DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    public static String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    String url_alert = "";
    private int sound_type;


    /**
     * The action checks are separate ifs, but the five action strings differ, so at most one
     * branch runs per broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();

        // A clock or date change invalidates the stored schedule, so it is recomputed at once
        // through a new AdanUpdate.
        if (action.equals(TIME_SET) || action.equals(DATE_CHANGED)) {
            AdanUpdate adan = new AdanUpdate(context);
            adan.upDateAdan();
        }

        if (action.equals(BOOT_COMPLETED)) {
            AdanUpdate.repeatUpdate(mContext);
        }

        // The task names are distinct, so only one of the following blocks can match a given
        // intent.
        if (action.equals(RECEIVER_NAME)) {
            String task_receive = intent.getStringExtra(RECEIVER_ACTION);

            // The wake lock is held only while the handler runs synchronously, so the device stays
            // awake until the activity, notification or sound has been started.
            if (task_receive.equals(RECEIVER_SHOWATHAN)) {
                WakeLocker.acquire(mContext, "wake");
                showAthan(intent);
                WakeLocker.release();
            }

            if (task_receive.equals(RECEIVER_ALERT)) {
                WakeLocker.acquire(mContext, "wake");
                AlertAthan(intent);
                WakeLocker.release();
            }

            if (task_receive.equals(RECEIVER_ADKAR)) {
                WakeLocker.acquire(mContext, "wake");
                ShowAdkar(intent);
                WakeLocker.release();
            }

            // Ringer switching and updates run without a wake lock, unlike the three user-facing
            // tasks above.
            if (task_receive.equals(RECEIVER_SILENCE)) {
                ModeSilence(intent);
            }
            if (task_receive.equals(RECEIVER_UPDATE)) {
                AdanUpdate adan = new AdanUpdate(context);
                adan.upDateAdan();
            }
        }
    }

    /**
     * display ShowAdanActivity for athan broadcast
     *
     * @param intent : current intent broadcasted from receiver to get extra information
     */

    public void showAthan(Intent intent) {
        // All extras of the alarm intent are copied, so ShowAdanActivity receives the same data
        // that was scheduled.
        Intent i = new Intent(mContext, ShowAdanActivity.class);
        i.putExtras(intent);
        // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP drops
        // activities above an existing ShowAdanActivity in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * prepare beep or athan sound, show notification and Toast
     * according to extra in intent
     *
     * @param intent
     */

    public void AlertAthan(Intent intent) {
        // A missing time extra defaults to 0. Then value + 120000 is far below the current time,
        // the window test below fails, and nothing is shown.
        Long value = intent.getLongExtra("time", 0L);
        String titre = intent.getStringExtra("titre");
        String beep = intent.getStringExtra("beep");
        String path = intent.getStringExtra("path");
        // The sound_type local shadows the field of the same name. The volume defaults to 10 and
        // is applied to STREAM_MUSIC.
        int sound_type = intent.getIntExtra("sound_type", 1);
        int sound_volume = intent.getIntExtra("volume", 10);

        Long currentTime = System.currentTimeMillis();

        // An empty path selects the bundled raw resource named by beep. Any other path is treated
        // as a file on the device.
        if (path.equals("")) {
            // to use mediaplayer
            sound = Uri.parse("android.resource://" + mContext.getApplicationContext().getPackageName() + "/raw/" + beep);
            // MediaPlayer.create returns a player that is already prepared, so this branch needs
            // no prepare call.
            mp = MediaPlayer.create(mContext, sound);
        } else {
            Utils.log("From phone");
            mp = new MediaPlayer();
            path_file = new File(path);
            // url_alert is overwritten only when the file exists; otherwise it keeps the value it
            // already holds.
            if (path_file.exists()) {
                url_alert = path_file.getAbsolutePath();
            }
            try {
                sound = Uri.parse(url_alert);
                mp.setDataSource(mContext, sound);
                // The player is ready when prepare returns, so it can start with the notification
                // below, which reuses the same Uri as its sound.
                mp.prepare();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The music volume is saved before being forced to sound_volume (flags 0, so no volume UI
        // is shown). The completion listener puts it back.
        AUDIOMANAGER = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = AUDIOMANAGER.getStreamVolume(AudioManager.STREAM_MUSIC);
        AUDIOMANAGER.setStreamVolume(AudioManager.STREAM_MUSIC, sound_volume, 0);

        // When playback ends, the saved volume is restored and the player is released, so it
        // cannot be started again afterwards.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AUDIOMANAGER.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                mp.release();
            }
        });

        // The alert is shown only from 5 s before to 2 min after the scheduled time. For example,
        // with value = T, a delivery at T + 90 s passes, but one at T + 3 min is dropped as stale.
        if ((value - 5000) < currentTime && currentTime < (value + 120000)) {
            Notification notification;

            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent_show = new Intent(mContext, ShowAdanActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for every
            // athan alert; tapping opens ShowAdanActivity with no extras.
            PendingIntent intent_setup = PendingIntent.getActivity(
                    mContext,
                    0,
                    intent_show,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // SDK 16 and later gets the expandable big-text builder, SDK 11 to 15 the framework
            // builder, and older versions the support-library builder. The message argument is
            // empty here, so all the text is in the title.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification = makeNotificationSDK16OrHigher(
                        mContext,
                        intent_setup,
                        R.drawable.icon_app3,
                        ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"),
                        "");
            } else if (android.os.Build.VERSION.SDK_INT >= 11) {
                notification = makeNotificationSDK11OrHigher(
                        mContext,
                        intent_setup,
                        R.drawable.icon_app3,
                        ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"),
                        "");
            } else {
                notification = makeNotificationSDKLessThan11(
                        mContext,
                        intent_setup,
                        R.drawable.icon_app3,
                        ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"),
                        "");
            }
            // Afficher le toast
            Toast.makeText(
                    mContext,
                    ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"),
                    Toast.LENGTH_LONG)
                    .show();
            // ajoute le vibrant flag pour qu'elle vibre
            long[] ls = {0, 400, 100, 200, 100, 200};
            // The pattern alternates off and on durations in ms: start at once, vibrate 400, pause
            // 100, vibrate 200, pause 100, vibrate 200.
            notification.vibrate = ls;
            // Sound is attached and played only for sound_type 1 and only while the ringer is
            // normal. A silent or vibrate ringer leaves just the vibration.
            if (sound_type == 1)
                if (AUDIOMANAGER.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                        AUDIOMANAGER.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    // nothing
                } else {
                    notification.sound = sound;
                    mp.start();
                }
            // The fixed id 1102 makes each new athan alert replace the previous one. It differs
            // from the adkar id 60, so both kinds can be shown at once.
            notificationManager.notify(1102, notification);
        }
    }

    /**
     * show notification and play beep for adkar format vibrate or silence using sound_type
     *
     * @param intent current intent with save information about adkar
     */

    public void ShowAdkar(Intent intent) {
        // This handler writes the sound_type field, not a local. A missing extra gives -1, which
        // the checks below treat like any non-zero, non-1 value.
        Long value = intent.getLongExtra("time", 0L);
        String titre = intent.getStringExtra("titre");
        String id_cat = intent.getStringExtra("id_cat");
        sound_type = intent.getIntExtra("sound_type", -1);
        Utils.log("ReceiverAdkar: " + sound_type);

        Calendar.getInstance().get(Calendar.SECOND);
        Long currentTime = System.currentTimeMillis();

        // The adkar window is wider than the athan one: from 15 s before to 15 min (900000 ms)
        // after the scheduled time.
        if ((value - 15000) < currentTime && currentTime < (value + 900000)) {
            Notification notification;


            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent_show = new Intent(mContext, DikarActivity.class);
            // id_cat tells DikarActivity which category to open. Because the request code is 0
            // with FLAG_UPDATE_CURRENT, the latest adkar broadcast's id_cat replaces that of any
            // earlier pending adkar notification.
            intent_show.putExtra("id_cat", id_cat);
            PendingIntent intent_setup = PendingIntent.getActivity(
                    mContext, 0,
                    intent_show,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification = makeNotificationSDK16OrHigher(
                        mContext,
                        intent_setup,
                        R.drawable.icon_doaa,
                        ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "),
                        ArabicUtilities.reshapeSentence("أذكار " + titre));
            } else if (android.os.Build.VERSION.SDK_INT >= 11) {
                notification = makeNotificationSDK11OrHigher(
                        mContext,
                        intent_setup,
                        R.drawable.icon_doaa,
                        ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "),
                        ArabicUtilities.reshapeSentence("أذكار " + titre));
            } else {
                notification = makeNotificationSDKLessThan11(
                        mContext,
                        intent_setup,
                        R.drawable.icon_doaa,
                        ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "),
                        ArabicUtilities.reshapeSentence("أذكار " + titre));
            }

            // sound_type 0 means silent, with no vibration and no sound. Value 1 adds the band
            // sound below. Any other value, including the default -1, vibrates only.
            if (sound_type != 0) {
                long[] ls = {0, 400, 100, 200, 100, 200};
                notification.vibrate = ls;
            }

            if (sound_type == 1) {
                // The sound is addressed by numeric resource id under the package's
                // android.resource URI.
                notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.band);
            }

            // The fixed id 60 makes each adkar notification replace the previous adkar one.
            notificationManager.notify(60, notification);

            // Show Toast
            Toast.makeText(
                    mContext,
                    ArabicUtilities.reshapeSentence("حان الآن موعد أذكار " + titre),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * put ringerMode of phone to vibrate or normal
     *
     * @param intent
     */

    public void ModeSilence(Intent intent) {
        // Only the exact string "action_silence_on" selects vibrate mode; any other value restores
        // the normal ringer.
        String action = intent.getStringExtra("action_silence");
        AudioManager AUDIOMANAGER = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (action.equals("action_silence_on"))
            AUDIOMANAGER.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        else AUDIOMANAGER.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }


    /*********************************
     * Notification
     ************************/

    // *** sdk < 11
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Notification makeNotificationSDKLessThan11(Context context,
                                                       PendingIntent intent,
                                                       int SmallIcon_id, String title, String message) {
        // The small-icon drawable is also decoded into a bitmap so the same image serves as the
        // large icon. The message is used as both the ticker and the content text.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setLargeIcon(bmp)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent);
        // Before SDK 16, builders produce the notification through getNotification. AUTO_CANCEL
        // removes it when the user taps it.
        Notification n = builder.getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        return n;
    }

    // *** sdk >= 11
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Notification makeNotificationSDK11OrHigher(Context context,
                                                       PendingIntent intent,
                                                       int SmallIcon_id, String title, String message) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setLargeIcon(bmp)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent);
        // Same construction as the pre-11 builder, but with the framework Notification.Builder
        // available from SDK 11.
        Notification n = builder.getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        return n;
    }


    // *** sdk >= 16
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification makeNotificationSDK16OrHigher(Context context,
                                                       PendingIntent intent,
                                                       int SmallIcon_id, String title, String message) {
        // Adds BigTextStyle so a long message can be read when the notification is expanded.
        // build() replaces getNotification from SDK 16.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(SmallIcon_id)
                .setLargeIcon(bmp)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(message));
        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        return n;
    }
}
