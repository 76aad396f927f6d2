/*
 * Previews the selected call to prayer so the user can pick its volume. onCreate resolves the
 * sound from adan_moadin as a bundled raw name or AdanMaroc/name.mp3 on external storage, falling
 * back to azan1. It then plays the sound on the music stream at the saved level. The seek bar
 * drives the stream live. OK stores the last value in volume_adan, and the other button closes
 * without saving. The level read at start is put back when playback completes and in onStop.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class VolumActivity extends Activity 
{

	private AudioManager mAudioManager;
	/**
	 * originalVolume is the music-stream level before the preview, restored on completion and in
	 * onStop.
	 */
	private int originalVolume, mMaxVolume;
	private MediaPlayer myMediaPlayer;
	/**
	 * Starts at the saved volume_adan and follows the seek bar; it is stored only when OK is
	 * pressed.
	 */
	int  volume;
	private VolumActivity context;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volum);
        context = this;
        
        TextView text_titre_volume = (TextView)findViewById(R.id.text_titre_volume);
		ArabicUtilities.setTextArabicID(this, text_titre_volume, R.string.text_titre_volume);
		volume =  SettingAdan.getPerInt(getApplicationContext(), "volume_adan");
		
		
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// An empty setting is written back as azan1 before it is read.
		if(SettingAdan.getPerString(this,"adan_moadin").equals(""))
		{
			SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
		}
		
		String azan = SettingAdan.getPerString(this,"adan_moadin");
		boolean is_azan = false;
		
		// check if the selected adan is one of the bundled sounds
		String[] listmoadin = getResources().getStringArray(R.array.moadin);
		if(azan.equals("") == false)
		{
			for(int i=0; i < listmoadin.length; i++)
			{
				if(azan.equals(listmoadin[i]))
				{
					is_azan = true;
					break;
				}
			}
		}

		Uri sound;
		
		if(is_azan == true)
	   {
	   sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/" + azan);
	   }
	   else
	   {
	   	// adan file on the sd card
	   	File path_file = new File(Environment.getExternalStorageDirectory(), "/AdanMaroc/" + azan + ".mp3");
     // A missing file resets adan_moadin to azan1, so later playback uses the bundled default.
     if(path_file.exists() == true)
     {
     sound = Uri.parse(path_file.getAbsolutePath());
     }
     else
     {
     	//change sound azan1 de navigateur
     	SettingAdan.setPerString(getApplicationContext(), "adan_moadin", "azan1");
     		azan = SettingAdan.getPerString(this,"adan_moadin");
     	sound = Uri.parse("android.resource://"+ getApplicationContext().getPackageName() + "/raw/" + azan);
     	
     }
	   	
	   }
		
		// ########### play sound azan ###########
		myMediaPlayer = new MediaPlayer();
		myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC );
		
		myMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp)
			{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
			}
			});
		
		
		try {
			myMediaPlayer.setDataSource(getApplicationContext(), sound);
			myMediaPlayer.prepare();
		    myMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			 Log.d("Adan", "Error myMediaPlayer ShowAdanActivity");
		}
		
		//Set Volume Device
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		
		
		
		SeekBar seekbar_adan = (SeekBar)findViewById(R.id.seekBar_volume_adan);
		
		
		 seekbar_adan.setMax(mMaxVolume);
		 // The bar starts at the saved level; only later moves reach onProgressChanged.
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
			
				
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				
				// Keeps the value that OK will save. For example, dragging to 9 and pressing OK
				// stores 9, while the other button leaves the earlier saved value.
				volume = progress;
					

				}
		 });

		 Button btn_volume_no = (Button)findViewById(R.id.no_volume);
		 btn_volume_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
		 
		 btn_volume_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		 
		 
		 Button btn_volume = (Button)findViewById(R.id.ok_volume);
		 btn_volume.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
		 
		 btn_volume.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SettingAdan.setPerInt(getApplicationContext(), "volume_adan", volume);
				context.finish();
			}
		});
	    
    }
    
   
//------------------------------- 
@Override
protected void onStop() {
	// Leaving the screen stops the preview and restores the level, so an unsaved volume does not
	// stay on the device stream.
	if(myMediaPlayer != null)
	 {
	 myMediaPlayer.stop();
	 }
	if(mAudioManager != null)
    {
   mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
   }
	super.onStop();
}	   

@Override
protected void onDestroy() {
	// The stopped preview is not played again, so its player is freed here.
	if(myMediaPlayer != null)
	 {
	 // The preview is not played again after onStop, so its player is released here.
	 myMediaPlayer.release();
	 }
	super.onDestroy();
}

}
