/*
 * Handles any broadcast it receives by creating an AdanUpdate with the given context and calling
 * upDateAdan; the intent itself is not read.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			AdanUpdate adan = new AdanUpdate(context);
				adan.upDateAdan();
			
		}

}
