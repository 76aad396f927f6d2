/*
 * For each wakeful start, runs on the IntentService worker thread: opens ShowAdanActivity in a new
 * task with the broadcast's title, then calls completeWakefulIntent to release the wake lock that
 * AdanWakefulReceiver took.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.IntentService;
import android.content.Intent;

import java.util.Calendar;

public class AdanWakefulService extends IntentService {

    public AdanWakefulService() {
        super("AdanWakefulService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Long timemillis = intent.getLongExtra("time", 0);
        String titre = intent.getStringExtra("titre");

        Calendar cal = Calendar.getInstance();
        Long curtime = System.currentTimeMillis();

        Intent i = new Intent(getApplicationContext(), ShowAdanActivity.class);
        i.putExtra("titre", titre); //Optional parameters
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
        // existing ShowAdanActivity instance in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(i);

        AdanWakefulReceiver.completeWakefulIntent(intent);
    }
}
