/*
 * On each broadcast it receives, builds an AdanUpdate on the receiving context and calls
 * upDateAdan.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NextDayUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdanUpdate adan = new AdanUpdate(context);
		adan.upDateAdan();
	}
}
