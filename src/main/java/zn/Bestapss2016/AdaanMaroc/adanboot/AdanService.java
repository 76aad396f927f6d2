package zn.Bestapss2016.AdaanMaroc.adanboot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import zn.Bestapss2016.AdaanMaroc.AdanUpdate;

/**
 * Started by AdanBoot every hour: sets the day's alarms again, then stops.
 */
public class AdanService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AdanUpdate(this).upDateAdan();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
