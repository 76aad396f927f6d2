/*
 * Handles a scheduled adhkar reminder broadcast. When the broadcast arrives close to its "time"
 * extra, it posts a notification that opens DikarActivity for the given "id_cat" and shows a
 * toast. The notification's vibration and bundled sound depend on "sound_type". One of three
 * private builders is picked by the running API level; all of them produce an auto-cancelling
 * notification, and the newest adds expandable big text.
 */
package zn.Bestapss2016.AdaanMaroc;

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
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.adkar.DikarActivity;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AdkarReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	/**
	 * Read from each broadcast's "sound_type" extra, or -1 when absent; 0 gives no vibration and
	 * no sound, 1 gives vibration plus the bundled band sound, and any other value gives vibration
	 * only.
	 */
	private int sound_type;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Paired with the release at the end of onReceive, so every step in between runs inside
		// that acquire/release bracket.
		WakeLocker.acquire(context, "wake");

		// A missing "time" extra gives 0, which lies far outside the window below, so no
		// notification is posted.
		Long value = intent.getLongExtra("time", 0);
		String titre = intent.getStringExtra("titre");
		String id_cat = intent.getStringExtra("id_cat");
		sound_type = intent.getIntExtra("sound_type", -1);
		Utils.log("ReceiverAdkar: " + sound_type);

		Calendar.getInstance().get(Calendar.SECOND);

		Long heure = System.currentTimeMillis();

		// Accepts delivery from 15 s before the scheduled time up to 15 min after it: with value =
		// T, a broadcast at T - 20 s or at T + 16 min is ignored, while one at T + 10 min still
		// notifies.
		if ((value - (15 * 1000) < heure) && (heure < value + (1000 * 60 * 15))) {

			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent_show = new Intent(context, DikarActivity.class);
			intent_show.putExtra("id_cat", id_cat);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders
			// and replaces its extras, so tapping opens the category of the latest reminder.
			PendingIntent intent_setup = PendingIntent.getActivity(context, 0, intent_show, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = makeNotificationSDK16OrHigher(context, intent_setup, R.drawable.icon_doaa, ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "), ArabicUtilities.reshapeSentence("أذكار " + titre));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notification = makeNotificationSDK11OrHigher(context, intent_setup, R.drawable.icon_doaa, ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "), ArabicUtilities.reshapeSentence("أذكار " + titre));
			} else {
				notification = makeNotificationSDKLessThan11(context, intent_setup, R.drawable.icon_doaa, ArabicUtilities.reshapeSentence("حان الآن موعد  قراءة الأذكار "), ArabicUtilities.reshapeSentence("أذكار " + titre));
			}

			// The pattern alternates off/on times in milliseconds: start at once, vibrate 400,
			// pause 100, vibrate 200, pause 100, vibrate 200.
			if (sound_type != 0)
				notification.vibrate = new long[] { 0, 400, 100, 200, 100, 200 };

			if (sound_type == 1) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.band);
			}

			// The fixed id 60 makes each new adhkar notification replace the previous one instead
			// of stacking.
			notificationManager.notify(60, notification);

			Toast.makeText(context, ArabicUtilities.reshapeSentence("حان الآن موعد أذكار " + titre), Toast.LENGTH_LONG).show();
		}

		WakeLocker.release();
	}

	@TargetApi(9)
	private Notification makeNotificationSDKLessThan11(Context context, PendingIntent intent, int SmallIcon_id, String title, String message) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(SmallIcon_id).setLargeIcon(bmp).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(intent);
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		Notification n = builder.getNotification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		return n;
	}

	@TargetApi(11)
	private Notification makeNotificationSDK11OrHigher(Context context, PendingIntent intent, int SmallIcon_id, String title, String message) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(SmallIcon_id).setLargeIcon(bmp).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(intent);
		Notification n = builder.getNotification();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}

	@SuppressLint("NewApi")
	@TargetApi(16)
	private Notification makeNotificationSDK16OrHigher(Context context, PendingIntent intent, int SmallIcon_id, String title, String message) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
		// Only this API 16+ variant adds BigTextStyle, so the full message shows when expanded,
		// and it uses build() where the others use getNotification().
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(SmallIcon_id).setLargeIcon(bmp).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(intent).setStyle(new Notification.BigTextStyle().bigText(message));
		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}
}
