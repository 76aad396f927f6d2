/*
 * Opens ShowAdanActivity with the broadcast's title, but only when the broadcast arrives near the
 * time it carries, so early or late deliveries are dropped.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AdanReceiver extends BroadcastReceiver {

	private static PowerManager.WakeLock wakeLock;

	public void onReceive(Context context, Intent intent) {
		Utils.log("Adan:"+Utils.getTimeNow());
		
		Long local_time=System.currentTimeMillis();

        Long able_time=intent.getLongExtra("time", 0);

        String titre=intent.getStringExtra("titre");
        
	     Calendar date1= Calendar.getInstance();
	     int cst= date1.get(Calendar.SECOND);
	
		//marge de 15min
	     if ((able_time-60000<local_time)&&(local_time<able_time+15*60000)){
			Intent adanIntent = new Intent(context,ShowAdanActivity.class);
			adanIntent.putExtra("titre", titre);
			adanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			context.startActivity(adanIntent);
 	 			 		 
		 }
	  
	}

	
}
