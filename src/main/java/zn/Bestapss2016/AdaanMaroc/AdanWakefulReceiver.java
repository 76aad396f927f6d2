/*
 * Copies each received broadcast's extras into an AdanWakefulService intent and starts it through
 * WakefulBroadcastReceiver, which holds a wake lock until the service completes.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AdanWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLocker.acquire(context, "wake");
        Intent service = new Intent(context, AdanWakefulService.class);
        service.putExtras(intent);
        startWakefulService(context, service);
        WakeLocker.release();
    }

}
