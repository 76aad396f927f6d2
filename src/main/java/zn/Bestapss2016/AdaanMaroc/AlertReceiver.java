/*
 * Prepares a MediaPlayer from either a bundled raw resource or a file on the device. It raises the
 * music stream to the requested volume after saving the old level, and registers a completion
 * listener that restores that level and frees the player. If the broadcast falls inside its time
 * window, it posts a title-only notification that opens ShowAdanActivity and shows a toast. It
 * plays the sound when sound_type and the ringer mode allow, picking the notification API by
 * platform level as AdkarReceiver does.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

/**
 * Advance alert before the adhan. It prepares the sound, raises the music stream to the requested
 * volume, and, if the broadcast arrives in time, posts a notification and a toast and plays the
 * sound.
 */
public class AlertReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;

	private AudioManager AUDIOMANAGER;
	/**
	 * Kept in a field together with AUDIOMANAGER so the completion listener, which runs when
	 * playback ends, can put the level back.
	 */
	private int originalVolume;
	MediaPlayer mp;

	private File path_file;
	private Uri sound;
	/**
	 * Set to the file's absolute path only when the file at path exists.
	 */
	private String url = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		WakeLocker.acquire(context, "wake");

		// A missing "time" extra gives 0, which falls outside the delivery window below, so
		// nothing is shown.
		Long value = intent.getLongExtra("time", 0);
		String titre = intent.getStringExtra("titre");
		String beep = intent.getStringExtra("beep");
		String path = intent.getStringExtra("path");
		// The defaults are sound_type 1, which allows playback, and volume 10, given as a
		// music-stream volume index.
		int sound_type = intent.getIntExtra("sound_type", 1);
		int sound_volume = intent.getIntExtra("volume", 10);

		Long heure = System.currentTimeMillis();

		/**
		 * Create sound
		 */
		if (path.equals("")) {

			// An empty path selects a packaged sound: the raw resource named by the "beep" extra,
			// which MediaPlayer.create returns already prepared.
			sound = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/" + beep);
			mp = MediaPlayer.create(context, sound);

		} else {
			Utils.log("From phone");
			// A plain MediaPlayer needs setDataSource and prepare before start; an IOException
			// from either is printed and processing continues.
			mp = new MediaPlayer();
			path_file = new File(path);
			if (path_file.exists()) {
				url = path_file.getAbsolutePath();
			}

			try {
				sound = Uri.parse(url);
				mp.setDataSource(context, sound);
				// Prepared here, so the player can start with the notification below.
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

		/**
		 * Set volume of sound
		 */

		AUDIOMANAGER = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read before the change below so that it can be restored after playback.
		originalVolume = AUDIOMANAGER.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Flag 0 sets the level without showing the volume UI; the change happens whether or not
		// the alert is then posted.
		AUDIOMANAGER.setStreamVolume(AudioManager.STREAM_MUSIC, sound_volume, 0);

		// Restores the saved volume and releases the player once playback completes.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				AUDIOMANAGER.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
				mp.release();
			}
		});

		/**
		 * create notification
		 */

		if ((value - (5 * 1000) < heure) && (heure < value + (2 * 1000 * 60))) {

			// Reached only when the broadcast lands between 5 s before and 2 min after the
			// scheduled time; with value = T, arrival at T + 90 s notifies and arrival at T + 3
			// min does not.
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Opens ShowAdanActivity with no extras; request code 0 with FLAG_UPDATE_CURRENT
			// reuses one PendingIntent.
			Intent intent_show = new Intent(context, ShowAdanActivity.class);
			PendingIntent intent_setup = PendingIntent.getActivity(context, 0, intent_show, PendingIntent.FLAG_UPDATE_CURRENT);

			// Posted later under the fixed id 1102, so a newer advance alert replaces an older
			// one.
			Notification notification = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The whole text goes in the title; the message, and so the ticker and content
				// text, is empty.
				notification = makeNotificationSDK16OrHigher(context, intent_setup, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"), "");
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notification = makeNotificationSDK11OrHigher(context, intent_setup, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"), "");
			} else {
				notification = makeNotificationSDKLessThan11(context, intent_setup, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"), "");
			}

			// Show toast
			Toast.makeText(context, ArabicUtilities.reshapeSentence("اذان " + Utils.getJourAr(titre) + " بعد قليل"), Toast.LENGTH_LONG).show();

			/**
			 * Set sound and vibration
			 */

			// vibrate
			notification.vibrate = new long[] { 0, 400, 100, 200, 100, 200 };

			// Any sound_type other than 1 gets vibration only.
			if (sound_type == 1) {
				// The sound is attached and played only in normal ringer mode; silent and vibrate
				// modes still get the vibration pattern set above.
				if ((AUDIOMANAGER.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && !(AUDIOMANAGER.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
					// play sound
					notification.sound = sound;
					mp.start();
				}
			}

			// Notify
			notificationManager.notify(1102, notification);

		}

		// Runs on both paths, pairing with the acquire at the start of onReceive.
		WakeLocker.release();
	}

	@TargetApi(9)
	private Notification makeNotificationSDKLessThan11(Context context, PendingIntent intent, int SmallIcon_id, String title, String message) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(SmallIcon_id).setLargeIcon(bmp).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(intent);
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
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(SmallIcon_id).setLargeIcon(bmp).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(intent).setStyle(new Notification.BigTextStyle().bigText(message));
		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}
}
