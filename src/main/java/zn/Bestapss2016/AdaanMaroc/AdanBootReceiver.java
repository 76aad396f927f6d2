/*
 * Schedules a repeating wake-up alarm that broadcasts to AdanBoot, first at the next quarter-hour
 * mark and then every hour.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.adanboot.AdanBoot;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AdanBootReceiver extends BroadcastReceiver {
		String completed = "android.intent.action.BOOT_COMPLETED";
		
        @Override
        public void onReceive(Context context, Intent intent)
        {	
        	Utils.log("AdanBootReceiver");

            AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context,AdanBoot.class);
            int ID_Adan = 23321;
            // The fixed request code with FLAG_UPDATE_CURRENT gives a matching PendingIntent on
            // every run, so AlarmManager replaces the earlier alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context,ID_Adan, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            
            Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int minute = calendar.get(Calendar.MINUTE);
			// Rounds up to the next quarter: 37 becomes 45, and 50 becomes 60, which the lenient
			// Calendar rolls to minute 0 of the next hour; seconds and milliseconds keep their
			// current values.
			minute=(minute-(minute%15))+15;
			calendar.set(Calendar.MINUTE, minute);
         
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60*60*1000L , pi);// set alarm to repeat hourly
  
            
        }
}
