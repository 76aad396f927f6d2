/*
 * Starts AdanService through an explicit intent on every broadcast it receives, ignoring the
 * incoming action and extras, then writes a log entry.
 */
package zn.Bestapss2016.AdaanMaroc.adanboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zn.Bestapss2016.AdaanMaroc.utils.Utils;

/**
 * Broadcast receiver : starts AdanService when a broadcast is received
 */
public class AdanBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service_boot = new Intent(context, AdanService.class);
        context.startService(service_boot);
        Utils.log("AdanBoot");
    }
}
