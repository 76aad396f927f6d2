/*
 * Keeps the home-screen widget current. Each refresh rebuilds the whole RemoteViews with today's
 * date, the six prayer times from AdanUpdate, the time left until the next prayer and a highlight
 * on that prayer's row. The new views are pushed to the AthanWidgetProvider widgets. Refreshes
 * come from a background thread started in onCreate that repeats every minute, from every
 * onStartCommand, and from a SCREEN_ON receiver registered there. onDestroy unregisters the
 * receiver and stops the thread.
 */
package zn.Bestapss2016.AdaanMaroc.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import zn.Bestapss2016.AdaanMaroc.AdanUpdate;
import zn.Bestapss2016.AdaanMaroc.HeureAdan;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AthanWidgetService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener {



	@Override
	public void onCreate() {
		repeat_update.start() ;

	}

	int compt = 0;
	/**
	 * Written by onDestroy on the main thread and read by the update thread; volatile makes that
	 * write visible to the loop.
	 */
	volatile boolean on_thread = true;
	/**
	 * on_thread is read only after the sleep, which onDestroy interrupts, so a stop ends the loop
	 * once any update in progress is done, and updateViews always runs at least once.
	 */
	Thread repeat_update = new Thread() {
		public void run() {
			do {
				updateViews () ;
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					
				}
				
			} while (on_thread);
		}
	};
	
	
	@Override
	public void onDestroy() {
		// The receiver is null if onStartCommand never ran. Unregistering a receiver that is not
		// registered throws, so any exception here is swallowed to let shutdown continue.
		if (screenEventsReceiver != null) {
			try {
				unregisterReceiver(screenEventsReceiver);
			} catch (Exception e) {
			}
		}

		on_thread = false;
		// Wakes the thread from its sleep so the loop ends now instead of after up to a minute.
		repeat_update.interrupt();
		super.onDestroy();

	}

	@SuppressWarnings("deprecation")
	public void updateViews() {
		// Runs on the update thread as well as the main thread, so it only builds local objects
		// and hands them to AppWidgetManager.
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.widget_layout);
		views.setTextViewText(R.id.wgt_tv_date, Utils.getDateNow());

		// Heure Salat
		AdanUpdate adanUpdate = new AdanUpdate(AthanWidgetService.this);
		HeureAdan hs = adanUpdate.getHeureAdan();
		Heure nextsalet = adanUpdate.getNextSalat();
		views.setTextViewText(R.id.wgt_tv_time_sobh, hs.getSobh().toString());
		views.setTextViewText(R.id.wgt_tv_time_chrouk, hs.getShourouk().toString());
		views.setTextViewText(R.id.wgt_tv_time_dohr, hs.getDohr().toString());
		views.setTextViewText(R.id.wgt_tv_time_assr, hs.getAsr().toString());
		views.setTextViewText(R.id.wgt_tv_time_maghrib, hs.getMaghrib().toString());
		views.setTextViewText(R.id.wgt_tv_time_isha, hs.getIsha().toString());

		// Calculate Next

		long nowTime = System.currentTimeMillis();
		// Builds today's date at the next prayer's hour and minute. If that moment has already
		// passed, it moves a day ahead. For example, at 22:00 with the next prayer at 05:30,
		// today's 05:30 is earlier, so tomorrow's 05:30 is used and 7h30 remains.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTime);
		calendar.set(Calendar.HOUR_OF_DAY, nextsalet.getHeure());
		calendar.set(Calendar.MINUTE, nextsalet.getMinute());
		calendar.set(Calendar.SECOND, 0);

		long nextTime = 0;
		if (calendar.compareTo(Calendar.getInstance()) == -1)
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		nextTime = calendar.getTimeInMillis();

		long millisNextSalat = nextTime - nowTime;

		// Truncates rather than rounds, so 7h30m59s still shows "7:30".
		int minutes = (int) ((millisNextSalat / (1000 * 60)) % 60);
		int hours = (int) ((millisNextSalat / (1000 * 60 * 60)) % 24);

		DecimalFormat formatter = new DecimalFormat("00");
		String next_heure = String.format(new Locale("fr"), "%d:%02d", hours,
				minutes);
		views.setTextViewText(R.id.text_titre_volume, next_heure);
		views.setTextViewText(R.id.wgt_tv_next_prayer, ArabicUtilities.reshapeSentence(nextsalet.getTitre_ar()));

		// Clears all six rows first so that the row highlighted on an earlier refresh does not
		// stay highlighted.
		views.setInt(R.id.wgt_layout_sobh, "setBackgroundColor", 0);
		views.setInt(R.id.wgt_layout_chrouk, "setBackgroundColor", 0);
		views.setInt(R.id.wgt_layout_dohr, "setBackgroundColor", 0);
		views.setInt(R.id.wgt_layout_assr, "setBackgroundColor", 0);
		views.setInt(R.id.wgt_layout_maghrib, "setBackgroundColor", 0);
		views.setInt(R.id.wgt_layout_icha, "setBackgroundColor", 0);

		// Only five keys are checked, so the shourouk row is never highlighted.
		if (nextsalet.getTitre_fr().equals("sobh")) {
			views.setInt(R.id.wgt_layout_sobh, "setBackgroundResource",
					R.drawable.border_widget);
		}

		if (nextsalet.getTitre_fr().equals("dohr")) {
			views.setInt(R.id.wgt_layout_dohr, "setBackgroundResource",
					R.drawable.border_widget);
		}

		if (nextsalet.getTitre_fr().equals("asr")) {
			views.setInt(R.id.wgt_layout_assr, "setBackgroundResource",
					R.drawable.border_widget);
		}

		if (nextsalet.getTitre_fr().equals("maghrib")) {
			views.setInt(R.id.wgt_layout_maghrib, "setBackgroundResource",
					R.drawable.border_widget);
		}

		if (nextsalet.getTitre_fr().equals("isha")) {
			views.setInt(R.id.wgt_layout_icha, "setBackgroundResource",
					R.drawable.border_widget);
		}

		ComponentName watchWidget = new ComponentName(this,
				AthanWidgetProvider.class);

		// Updating by ComponentName applies the views to every instance of this provider's widget.
		AppWidgetManager.getInstance(this).updateAppWidget(watchWidget, views);

	}

	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	 	// SCREEN_ON is only delivered to receivers registered at runtime, so the receiver is
	 	// registered here rather than declared in the manifest.
	 	updateViews();
		 if (screenEventsReceiver == null) {
				screenEventsReceiver = new ScreenOnReceiver();
			}
			registerReceiver(screenEventsReceiver, new IntentFilter(
					"android.intent.action.SCREEN_ON"));


	 // Asks the system to recreate the service after it is killed; onStartCommand then runs again,
	 // possibly with a null intent.
	 return START_STICKY;
	 }
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

	}

	private ScreenOnReceiver screenEventsReceiver;

	/**
	 * Inner class so that it can call the service's updateViews; onReceive runs on the main
	 * thread.
	 */
	private class ScreenOnReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				updateViews();
			}
		}
	}

}
