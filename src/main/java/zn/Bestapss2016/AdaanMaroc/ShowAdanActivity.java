/*
 * Runs when a prayer time arrives. It wakes the screen and keeps it on over the lock screen,
 * vibrates, and shows a toast and a notification. When the ringer is normal and no call is ringing
 * or active, it plays the selected call to prayer on the music stream at the saved volume. The
 * "titre" extra picks the background and the per-prayer adan and silence switches. When silence is
 * on, two broadcast alarms are scheduled to switch the ringer to vibrate and later back to normal.
 * mOrigVolume is read before anything changes and is put back when playback completes and in
 * onDestroy. While the screen is up, the seek bar, the volume keys and the mute button move the
 * music stream.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.adanboot.AlarmReceiver;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class ShowAdanActivity extends Activity {
	MediaPlayer myMediaPlayer;
	/**
	 * The same id is passed to notify and to cancel in onDestroy, so a later arrival replaces the
	 * earlier notification instead of adding a second one.
	 */
	public static final int ID_NOTIFICATION = 1102; // Id of Notification to concel it
	NotificationManager notificationManager;
	AudioManager mAudioManager;
	
	/**
	 * Compared against sobh, dohr, asr, maghrib and isha, and also passed to Utils.getJourAr for
	 * the toast and notification text.
	 */
	String titre = "";
	/**
	 * isactive_adan decides whether the call-state listener is registered, and isactive_silence
	 * decides whether the vibrate and normal alarms are scheduled; both are forced false when the
	 * ringer is not in normal mode.
	 */
	boolean isactive_adan = false, isactive_silence = false;
	Context context = null;
	 boolean is_call_on = false;
	 /**
	  * mOrigVolume is the music-stream level read before the adan volume is applied. mMaxVolume
	  * bounds the seek bar and the volume-up key.
	  */
	 int mOrigVolume, mMaxVolume , volume_level; // volume
	 
	 SeekBar seekbar_adan;
	 AdView adView ;
	 private PowerManager mPowerManager;
	 /**
	  * The saved adan level from volume_adan. It is applied to the stream before playback and is
	  * the seek bar's starting position.
	  */
	 private int volume;
	 
	 long WAIT_CLOSE = 10*60*1000;  // 10 minutes for close this activity in Milis seconds
	 
	 /**
	  * Holds the delayed finish; onDestroy clears every callback on it, so the timer cannot fire
	  * after the activity is gone.
	  */
	 Handler closeHandler = new Handler();
	 /**
	  * Created only when isactive_adan is true, which is why onDestroy unregisters it only when it
	  * is non-null.
	  */
	 PhoneStateListener phoneStateListener;
	 
	 ValueAnimator animator;
	 private AdRequest adRequest;
	 // test mute 
	 boolean is_volume_mute = false;
	 
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Utils.log("Show:"+Utils.getTimeNow());
		setContentView(R.layout.adan_show);
		
		// initialiser
		context = this;
		//Turn ON Screen
		turnScreenOn();
		
		//Close this activity after WAIT
		closeHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Finishing goes through onDestroy, which stops the player, removes the
				// notification and restores the original volume.
				finish();
			}
		}, WAIT_CLOSE);
		
		Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern is a start delay followed by alternating on and off times in ms: start at
		// once, buzz 400, pause 100, buzz 200, pause 100. A repeat index of -1 plays it once.
		long[] pattern = {0, 400, 100, 200, 100};
		//vibrate 
		v.vibrate(pattern,-1);
		
		// get volume setting adan
		volume =  SettingAdan.getPerInt(getApplicationContext(), "volume_adan");
		
		
		//  configure Audio manager parameter
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 // Read before any volume change so it can be restored later.
		 mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		 mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// If this check fails, myMediaPlayer stays null; the null checks in the call listener,
			// the long-press handler and onDestroy depend on that.
			if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && mAudioManager.getMode() != AudioManager.MODE_RINGTONE &&  mAudioManager.getMode() != AudioManager.MODE_IN_CALL)
			{
				
				
			// ########### play sound azan ###########
				
			if(SettingAdan.getPerString(this,"adan_moadin").equals(""))
			{
				// An empty setting is written back as azan1, so the read that follows and later
				// runs get the default.
				SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
			}
			
			String azan = SettingAdan.getPerString(this,"adan_moadin");
			boolean is_azan = false;
			
			// check if the selected adan is one of the bundled sounds
			String[] listmoadin = getResources().getStringArray(R.array.moadin);
			if(azan.equals("") == false)
			{
				// A linear search; a match means the name is a raw resource with that same name.
				for(int i=0; i < listmoadin.length; i++)
				{
					if(azan.equals(listmoadin[i]))
					{
						is_azan = true;
						break;
					}
				}
			}
			
			// 0 selects a named sound, either bundled or under AdanMaroc. Any other value selects
			// the file path stored in adan_salat_from_phone_path.
			int alert_from = SettingAdan.getPerInt(getApplicationContext(), "adan_salat_from");
			Uri sound;
				
			if(alert_from  == 0)
			{
				
				if(is_azan == true)
				{
			 sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/" + azan);
				}
				else
				{
				   // A name that is not bundled is looked up as AdanMaroc/name.mp3 under the
				   // external storage root.
				   File path_file = new File(Environment.getExternalStorageDirectory(), "/AdanMaroc/" + azan + ".mp3");
				   if(path_file.exists())
				   {
				   // The absolute path is parsed without a scheme, and MediaPlayer treats a
				   // scheme-less URI as a file path.
				   sound = Uri.parse(path_file.getAbsolutePath());
				   }
				   else
				   {
					   //change sound azan1 de navigateur
					   SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
					   	// The missing file resets the setting to azan1, which is then read again,
					   	// so later alarms also use the bundled default.
					   	azan = SettingAdan.getPerString(this,"adan_moadin");
					   	sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/" + azan);
					   
				   }
				   
				}
			}
			else 
			{
				
				String path_file = SettingAdan.getPerString(context,"adan_salat_from_phone_path");
				
			    File file_adan =new File(path_file);
				
				  if(file_adan.exists())
				  {
					sound =  Uri.parse(file_adan.getAbsolutePath());  
				   
				  }
				  else
				  {
					  // A missing phone file resets adan_moadin, not adan_salat_from_phone_path,
					  // so while alert_from stays non-zero the same missing path is tried again
					  // next time.
					  SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
					  azan = SettingAdan.getPerString(this,"adan_moadin");
					  sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/" + azan); 
				  }
				//Sound from select from navigateur
			
			}

				
				// ########### play sound azan ###########
				myMediaPlayer = MediaPlayer.create(context, sound);
				if(myMediaPlayer == null)
				{
					// A file that cannot be played gives no player; azan1 plays instead.
					myMediaPlayer = MediaPlayer.create(context, Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/azan1"));
				}
				myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				//Set Volume Device
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				
				//Restore volume and Off screen at End Azan
				myMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp)
				{
					// Clears the wake and keep-on flags so the screen may sleep; the activity
					// itself stays open until it is closed or the timer fires.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
					turnScreenOff();
				}
				});
				
				myMediaPlayer.start();
		 }
		 
	  // The alarm's intent carries "titre". A tapped notification's intent has no extras, so titre
	  // stays empty and matches none of the prayer checks below.
	  if (getIntent().getExtras() != null) {
	  Bundle bun = getIntent().getExtras();
	  	  titre = bun.getString("titre"); 
	   }
	  
		// Initiialise  isactive_adan and isactive_silence
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_show_adan);
	    
	    // Each branch loads that prayer's two switches and its background. The ifs are
	    // independent, but titre can match at most one of them.
	    if(titre.equals("sobh"))
		  {
		   isactive_adan = SettingAdan.getPerBoolean(this, "check_sobh");
		   isactive_silence = SettingAdan.getPerBoolean(this, "check_silence_sobh");
		   layout.setBackgroundResource(R.drawable.sobh);
		  }
	    
		 if(titre.equals("dohr"))
		  {
		   isactive_adan = SettingAdan.getPerBoolean(this, "check_dohr");
		   isactive_silence = SettingAdan.getPerBoolean(this, "check_silence_dohr");
		   layout.setBackgroundResource(R.drawable.dohr);
		  }

		 if(titre.equals("asr"))
		  {
		   isactive_adan = SettingAdan.getPerBoolean(this, "check_asr");
		   isactive_silence = SettingAdan.getPerBoolean(this, "check_silence_asr");
		   layout.setBackgroundResource(R.drawable.asr);
		  }

		 
		 if(titre.equals("maghrib"))
		  {
		   isactive_adan = SettingAdan.getPerBoolean(this, "check_maghrib");
		   isactive_silence = SettingAdan.getPerBoolean(this, "check_silence_maghrib");
		   layout.setBackgroundResource(R.drawable.maghrib);
		  }
		 
			
		 if(titre.equals("isha"))
		  {
		   isactive_adan = SettingAdan.getPerBoolean(this, "check_isha");
		   isactive_silence = SettingAdan.getPerBoolean(this, "check_silence_isha");
		   layout.setBackgroundResource(R.drawable.isha);
		  }
		
		 // if silent mode or vibrate mode
		 if(mAudioManager.getRingerMode() !=  AudioManager.RINGER_MODE_NORMAL)
		 {
		  // A silent or vibrate ringer overrides the per-prayer switches, so no call listener is
		  // registered and no silence alarms are scheduled.
		  isactive_adan = false;
		  isactive_silence = false;		 
		 }
		
		
		//btn_adan_close
		ImageButton  btn_adan_close= (ImageButton)findViewById(R.id.btn_adan_close);
		btn_adan_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	// Only with the adan switch on does an incoming or outgoing call stop the sound.
	if(isactive_adan)
	{
		// Listener while have call(Incoming ,Outging ) if this call intereption
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
			     // 1 and 2 are TelephonyManager CALL_STATE_RINGING and CALL_STATE_OFFHOOK, and 0
			     // is CALL_STATE_IDLE.
			     if (state == 1 || state  == 2) {
			        //there is an incoming call  OR there is an outgoing call
			    	 	if(myMediaPlayer != null)
			    	 	{
				    	 	if(myMediaPlayer.isPlaying())
				    	 	{
				    	 		// Nothing in this class restarts the player once it has been
				    	 		// stopped here.
				    	 		myMediaPlayer.stop();
				    	 	}
				    	 	//set call is on
				    	 	is_call_on = true;
				    	 	
			    	 	}
			        }else if(state ==  0)
			        {
			        	// call is off
			        	is_call_on = false;
			        	
			        }
			    super.onCallStateChanged(state, incomingNumber);
			}
			};
			TelephonyManager mgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
			if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
	}
		// show control volume
		
		 seekbar_adan = (SeekBar)findViewById(R.id.seekBar_volume_show_adan);
		 
		 // The range 0..mMaxVolume maps one seek bar step to one stream volume index.
		 seekbar_adan.setMax(mMaxVolume);
		 seekbar_adan.setProgress(volume);
		 seekbar_adan.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		 {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.d("Adan", progress+"");
	
				
				// fromUser is not checked, so progress changes made by setProgress in onKeyUp and
				// muteAthan are also written to the stream here.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

				}
		 });
		
		 ImageButton btn_mute = (ImageButton)findViewById(R.id.imgb_mute);
		 btn_mute.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 muteAthan();
				}
		});
		 
            
			// The message is the shown text, passed with Utils.getJourAr(titre) through
			// ArabicUtilities.reshapeSentence.
			Toast.makeText(this, ArabicUtilities.reshapeSentence("حان الآن موعد صلاة "+Utils.getJourAr(titre)), Toast.LENGTH_LONG).show();
		
			// ****************** notification ****************************
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Tapping the notification starts this activity again with an intent that has no
            // extras.
            Intent notificationIntent = new Intent(context,ShowAdanActivity.class);
            PendingIntent intentp = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification notification = null;
            
            // API 16 and up use build() with BigTextStyle, API 11 to 15 use the framework
            // builder's getNotification(), and lower levels use the support NotificationCompat
            // builder.
            if (Build.VERSION.SDK_INT >= 16) 
            {
                notification = makeNotificationSDK16OrHigher(context, intentp, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("حان الآن موعد صلاة "+Utils.getJourAr(titre)), "");
            }
            else if (Build.VERSION.SDK_INT >= 11) 
            {
                notification = makeNotificationSDK11OrHigher(context, intentp, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("حان الآن موعد صلاة "+Utils.getJourAr(titre)), "");
            }
            else
            {
                notification = makeNotificationSDKLessThan11(context, intentp, R.drawable.icon_app3, ArabicUtilities.reshapeSentence("حان الآن موعد صلاة "+Utils.getJourAr(titre)), "");
            }
        
            notificationManager.notify(ID_NOTIFICATION, notification);
            //****************** notification ****************************

		// Setting alarms for turning silence on and off
		if(isactive_silence)
		{
			// Both values are minutes from now. For example, silence_minutes 5 and
			// silence_minutes_off 0 give vibrate at +5 and normal at +15, because 0 falls back to
			// 10.
			int minutes_on = SettingAdan.getPerInt(getApplicationContext(), "silence_minutes") ;
			int minutes_off = SettingAdan.getPerInt(getApplicationContext(), "silence_minutes_off") ;
			if(minutes_off == 0)
			{
				minutes_off = 10;	
			}
			// Set alarm for thrn on silencing
			 setAlarmSilence("action_silence_on", 12367, minutes_on);

			// Set alarm for turn off silence 
			 setAlarmSilence("action_silence_off", 12467, (minutes_on + minutes_off));
			
		}
		
		//Handler load adds
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				loadAds();
				
			}
		}, 3000);
	}
    

	/**
	 * Lets the window show over the keyguard, turn the screen on and keep it on while the window
	 * is visible.
	 */
	public void turnScreenOn(){
	    getWindow().addFlags(
	    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON   |
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   
	}
	
	/**
	 * Clears the three flags turnScreenOn added; this does not finish the activity.
	 */
	public void turnScreenOff(){
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON   |
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 
	}
	

    
  // Load Banner Ads
	
	public AdView loadAds()
	{
		
		//Load Ads mob
				adView = (AdView) findViewById(R.id.adView_light);
				 
				 // Builds a request that registers one test device, then starts loading the banner
				 // found in the layout.
				 adRequest = new AdRequest.Builder()
				  .addTestDevice("A968B73BA3634767780A01EDAEFE7774")
				  .build();  
		 
		 adView.loadAd(adRequest);
	return adView;
	}
	
	// Volume key setting 
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Volume keys are consumed here and tracked, so holding one reaches onKeyLongPress and
	    	// releasing it reaches onKeyUp; the system does not apply its own volume step.
	    	boolean bESReturn = false;
	    	
	    	switch (event.getKeyCode()) 
	   		{
				case KeyEvent.KEYCODE_VOLUME_UP: 
					event.startTracking();
					bESReturn = true;
				break;
	
				case KeyEvent.KEYCODE_VOLUME_DOWN: 
					event.startTracking();         
					bESReturn = true;
				break;
	
				default: 
					bESReturn = super.onKeyDown(keyCode, event);
				break;
			}  
	    	
	    	return bESReturn;
	    }
	
	    /**
	     * Holding either volume key stops playback; without a player (ringer not normal at start),
	     * the key is still consumed.
	     */
	    @Override
	    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	    	boolean bESReturn = false;
	    	switch (event.getKeyCode()) 
	   		{
				case KeyEvent.KEYCODE_VOLUME_UP: 
					
					if(myMediaPlayer != null)
				    	 {
							 myMediaPlayer.stop();
				    	 	
				    	 }
					bESReturn = true;
				break;
	
				case KeyEvent.KEYCODE_VOLUME_DOWN: 
					if(myMediaPlayer != null)
				    	 {
							 myMediaPlayer.stop();
				    	 	
				    	 }
					bESReturn = true;
				break;
	
				default: 
					bESReturn = super.onKeyLongPress(keyCode, event);
				break;
			}  
	    	
	    	return bESReturn;
	    }
	    
		@Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	boolean bESReturn = false;
	    		    	
	    	// The level is read once, and each release moves it one step within 0..mMaxVolume.
	    	int vlm = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	
	    	switch (event.getKeyCode()) 
	   		{
				case KeyEvent.KEYCODE_VOLUME_UP: 
					
					if (mAudioManager != null) 
					{
						
						// For example, with a max of 15 and a level of 7, a release sets 8; at 15
						// the stream is left unchanged.
						if(vlm < mMaxVolume)
						{
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vlm + 1, 0);  
						
						}
						// The seek bar clamps vlm + 1 to its max, and its change listener writes
						// the new progress to the stream as well.
						seekbar_adan.setProgress(vlm + 1);
					}           
					
					bESReturn = true;
				break;
	
				case KeyEvent.KEYCODE_VOLUME_DOWN: 
					
					if (mAudioManager != null) 
					{
						
						if(vlm > 0)
						{
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vlm - 1, 0);
						
						}
						
						// At level 0, -1 is clamped by the seek bar to 0, so the bar stays at 0.
						seekbar_adan.setProgress(vlm - 1);
					} 
				bESReturn = true;
				break;
	
				default: 
					bESReturn = super.onKeyUp(keyCode, event);
				break;
			}  
	        
	    	return bESReturn;
	    }
	    
	    // mute the adan
	    
	    public void muteAthan()
	    {
	    	  // Sets the stream to 0 and moves the seek bar to match; the player keeps running
	    	  // with no sound.
	    	  mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0 , 0);  
	    	  seekbar_adan.setProgress(0);
	    	  is_volume_mute = true;
	    	 
	    }
	    
	    // Set alarm for setSlincing off or on azan
	    
	    public void setAlarmSilence(String titre, int flag, int minutes) {
			  // The trigger time is now plus minutes in ms; for example, 15 gives now + 900000.
			  Calendar calendar = Calendar.getInstance();
			  calendar.setTimeInMillis(System.currentTimeMillis());
			
			  // action_silence carries action_silence_on or action_silence_off, the same extra
			  // name SilenceReceiver reads.
			  Intent intent = new Intent(AlarmReceiver.RECEIVER_NAME);
			  intent.putExtra("receiver_action", "receiver_silence");
			  intent.putExtra("action_silence", titre);

			  
			  // With a fixed request code and FLAG_UPDATE_CURRENT the same PendingIntent is
			  // reused, so cancel followed by set replaces any earlier alarm for that code.
			  PendingIntent sender = PendingIntent.getBroadcast(context,flag , intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			  
			  am.cancel(sender); 
			  // RTC_WAKEUP counts in wall-clock time and wakes the device to deliver the
			  // broadcast.
			  am.set(AlarmManager.RTC_WAKEUP, (calendar.getTimeInMillis() + 1 * minutes * 60 * 1000),sender);
			  
			  }

	    /**
	     * Clears the same flags as turnScreenOff plus FLAG_DISMISS_KEYGUARD.
	     */
	    public void ScreenOff()
	    {
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
     	    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON   |
     	    		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   |
     	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
//**************************** ON Activity state *****************    
    @Override
    protected void onDestroy()
    {
     if(myMediaPlayer != null)
    	 {
		 myMediaPlayer.stop();
		 myMediaPlayer.release();
    	 }
     TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
     if(phoneStateListener != null && mgr != null)
     {
     	mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
     }
     // A null token removes every pending runnable and message on this handler, including the 10
     // minute finish.
     closeHandler.removeCallbacksAndMessages(null);
     if(adView != null)
     {
     	adView.destroy();
     }
     if(notificationManager != null)
     {
     notificationManager.cancel(ID_NOTIFICATION);
     }
     
     if(mAudioManager != null)
     {
    	 // Runs whether or not sound played, so changes from the seek bar, the keys and mute are
    	 // also undone.
    	 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
     }
     
   super.onDestroy();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
    @Override
    public void onResume() {
    	super.onResume();
    	Utils.log("Adan:"+Utils.getTimeNow());

	       if(adView != null )
	       {
	      
   		 // The banner is shown when an ad loads and removed from the layout when loading fails.
   		 adView.setAdListener(new AdListener() {
   				@Override
   					public void onAdLoaded() {
   					adView.setVisibility(View.VISIBLE);
   					}

   					@Override
   					public void onAdFailedToLoad(int errorCode) {
   					adView.setVisibility(View.GONE);
   					}
   					});
	       }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    }
    
 // --------------- Notification ----------------------   
    
    @TargetApi(9)
    private Notification makeNotificationSDKLessThan11(Context context, PendingIntent intent, int SmallIcon_id, 
            String title, String message)
     {
         // The large icon is decoded from the same drawable as the small icon.
         Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
         NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                 .setSmallIcon(SmallIcon_id)
                 .setLargeIcon(bmp)
                 .setTicker(message)
                 .setWhen(System.currentTimeMillis())
                 .setContentTitle(title)
                 .setContentText(message)
                 .setContentIntent(intent);
         Notification n = builder.getNotification();
         // FLAG_AUTO_CANCEL removes the notification once it is tapped; the other two builders set
         // the same flag.
         n.flags |= Notification.FLAG_AUTO_CANCEL;
         return n;
     }
     
     /**
      * Same content as the pre-11 variant, built with the framework Notification.Builder instead
      * of NotificationCompat.
      */
     @TargetApi(11)
     private Notification makeNotificationSDK11OrHigher(Context context, PendingIntent intent, int SmallIcon_id, 
             String title, String message)
     {
         Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
         Notification.Builder builder = new Notification.Builder(context)
                 .setSmallIcon(SmallIcon_id)
         		.setLargeIcon(bmp)
                 .setTicker(message)
                 .setWhen(System.currentTimeMillis())
                 .setContentTitle(title)
                 .setContentText(message)
                 .setContentIntent(intent);
         Notification n = builder.getNotification();
         n.flags |= Notification.FLAG_AUTO_CANCEL;
         return n;
     }
     

     /**
      * Adds BigTextStyle over the message. The callers here pass an empty message, so the title
      * carries the text.
      */
     @SuppressLint("NewApi") @TargetApi(16)
     private Notification makeNotificationSDK16OrHigher(Context context, PendingIntent intent, int SmallIcon_id, 
             String title, String message)
     {
    	 Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), SmallIcon_id);
         Notification.Builder builder = new Notification.Builder(context)
                 .setSmallIcon(SmallIcon_id)
         		.setLargeIcon(bmp)
                 .setTicker(message)
                 .setWhen(System.currentTimeMillis())
                 .setContentTitle(title)
                 .setContentText(message)
                 .setContentIntent(intent)
                 .setStyle(new Notification.BigTextStyle().bigText(message));
         Notification n = builder.build();
         n.flags |= Notification.FLAG_AUTO_CANCEL;
         return n;
     }
     
    
}
