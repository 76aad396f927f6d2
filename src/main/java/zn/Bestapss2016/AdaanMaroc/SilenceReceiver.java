/*
 * When a silence alarm fires, the action_silence value action_silence_on switches the ringer to
 * vibrate, and any other value restores normal mode.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class SilenceReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getStringExtra("action_silence");
			
			//  configure Audio manager parameter
			AudioManager  AUDIOMANAGER  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			if(action.equals("action_silence_on"))
		    {
		    	
		    	// Vibrate mode mutes the ringer but keeps vibration.
		    	AUDIOMANAGER.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		    }
		    else
		    {
		
		    	AUDIOMANAGER.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		
		    }
		}
	
}
