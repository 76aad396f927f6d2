/*
 * Previews a sound file in a small player screen and, on confirmation, saves its path as a
 * preference. onCreate reads the path and search_type extras, starts asynchronous preparation of a
 * MediaPlayer and wires the buttons; once prepared, the player shows the duration and starts
 * playing. Play/pause, fast-forward and rewind all end in updateSeekProgress, which refreshes the
 * time label and seek bar and re-posts itself every second while audio plays. onPause cancels
 * those updates, stops and releases the player and closes the screen, so the player lives only
 * while the screen is in front.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AudioPlayerDialog extends Activity {

	private MediaPlayer mediaPlayer;
	ImageButton btn_play;
	ImageButton btn_rew;
	ImageButton btn_ff;
	
	private TextView tv_current_position;
	private TextView tv_duration;
	private SeekBar seekBar;
	private File path_file;
    private String path = "";
    private String url = "";
    /**
     * Share of the track treated as seekable, in percent; onCreate fixes it at 100, so seeks are
     * allowed up to the full duration.
     */
    int buffer_pourcentage = 0;
	private final Handler handler = new Handler();
	private String search_type = "";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player_dialog);
		tv_current_position = (TextView)findViewById(R.id.tv_player_current);
		tv_duration = (TextView)findViewById(R.id.tv_player_duration);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		// Drawn full to match buffer_pourcentage of 100.
		seekBar.setSecondaryProgress(100);
		buffer_pourcentage = 100;
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 SeekBar tmpSeekBar  = (SeekBar) v;
				 // Integer maths divides first: with a duration of 183500 ms and progress 50,
				 // 183500/100 = 1835, times 50 gives 91750 ms.
				 int seek_to = mediaPlayer.getDuration() /100 * tmpSeekBar.getProgress() ;
				 int seek_buffer = mediaPlayer.getDuration() /100 * buffer_pourcentage ;
				 // The seek only happens when the target lies before the buffered limit; with the
				 // limit at the full duration, every target short of the end passes.
				 if(seek_to<seek_buffer)
				 mediaPlayer.seekTo(seek_to);
				// Returning false lets the SeekBar handle the touch itself and move its thumb.
				return false;
			}
		});
	
        if(getIntent().getExtras()!=null){
	    	this.path = getIntent().getExtras().getString("path");
	    	this.search_type =getIntent().getExtras().getString("search_type");
	   }

		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets the button icon when playback ends; the pending progress update stops
				// re-posting because isPlaying is then false.
				btn_play.setImageResource(R.drawable.player_start);
			}
			
		});
		
		
		path_file = new File(path);
		// url is set to the absolute path only when the file exists.
		if(path_file.exists())
            url = path_file.getAbsolutePath();
		
		try {
			Uri uri = Uri.parse(url);
			mediaPlayer.setDataSource(this,uri);
			// prepareAsync returns at once, so playback starts from onPrepared rather than here;
			// an IOException from setDataSource is only printed.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The play button stays disabled from creation until this point, so it cannot be
				// pressed before the player is prepared.
				btn_play.setEnabled(true);
				tv_duration.setText(getMillToMS(mp.getDuration()));
				playAudio();
			}
			
		});
        btn_play =(ImageButton)findViewById(R.id.btn_player_start);
        btn_play.setEnabled(false);
        btn_play.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if ( mediaPlayer!= null) {
					if (mediaPlayer.isPlaying() == false) {
						playAudio();
					} else {
						pauseAudio();
					}
				}
			}
        	
        });
        btn_rew = (ImageButton)findViewById(R.id.btn_player_rew);
        btn_rew.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				rewAudio();
				
			}
        	
        });
        btn_ff = (ImageButton)findViewById(R.id.btn_player_ff);
        btn_ff.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ffAudio();
				
			}
        	
        });
        
        Button btn_no = (Button)findViewById(R.id.no_audio_player);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
				
			}
		});
        
        Button btn_ok = (Button) findViewById(R.id.ok_audio_player);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// search_type picks which preference receives the path: the adan key for
				// "search_adan", the alert key for anything else.
				if(search_type.equals("search_adan")){
	             	SettingAdan.setPerString(getApplicationContext(),"adan_salat_from_phone_path", path);
	             	
	             }else{
	             	SettingAdan.setPerString(getApplicationContext(),"alert_salat_from_phone_path", path);
	             }
	             // Signals the caller with ListSoundAlert.RESULTCODE before closing.
	             setResult(ListSoundAlert.RESULTCODE);
	             finish();
			}
		});
	}
	/**
	 * Formats milliseconds as minutes:seconds with two-digit seconds, e.g. 125000 ms gives 125 %
	 * 60 = 5 seconds and 2 minutes, so "2:05"; minutes wrap at 60, so hours never show.
	 */
	public String getMillToMS(int time_mills){
		
		int seconds = (time_mills/1000) % 60 ;
		int minutes = (time_mills/(1000*60)) % 60;
		
		DecimalFormat decimal_format = new DecimalFormat("00");
		return minutes+":"+decimal_format.format(seconds);

	}
	
	
	/**
	 * Jumps 5 s ahead: at position 10000 of 60000 ms the target is 15000, the bar goes to
	 * 15000*100/60000 = 25, and the seek runs only if 15000 is below the buffered limit of 60000.
	 */
	private void ffAudio(){
		if (mediaPlayer!=null && mediaPlayer.getDuration()>0){
			int rew_posi = mediaPlayer.getCurrentPosition()+(1000*5);
			int seek_to = rew_posi*100/mediaPlayer.getDuration();
			int seek_buffer = mediaPlayer.getDuration() /100 * buffer_pourcentage ;
			if(rew_posi<seek_buffer){
				mediaPlayer.seekTo(rew_posi);
				seekBar.setProgress(seek_to);
			}
			updateSeekProgress();
			
		}
	}
	
	private void playAudio(){
		
		if (mediaPlayer!=null) {
			mediaPlayer.start();
		}
		
		updateSeekProgress();
		btn_play.setImageResource(R.drawable.player_pause);

		
	}
	/**
	 * Jumps 5 s back, or only 1 s when fewer than 5 s have played (position 3000 goes to 2000); a
	 * negative target, such as 500 - 1000, is skipped and nothing moves.
	 */
	private void rewAudio(){
		
		if (mediaPlayer!=null && mediaPlayer.getDuration()>0){
			int rew_posi = mediaPlayer.getCurrentPosition()-(1000*5);
			if(mediaPlayer.getCurrentPosition()<(1000*5)){
				rew_posi =  mediaPlayer.getCurrentPosition()-1000;
			}
			int seek_to = rew_posi*100/mediaPlayer.getDuration();
			int seek_buffer = mediaPlayer.getDuration() /100 * buffer_pourcentage ;
			if(rew_posi>=0){
				mediaPlayer.seekTo(rew_posi);
				seekBar.setProgress(seek_to);
			}
			updateSeekProgress();
			
			
		}
		
	}
    /**
     * Posted through handler so each seek bar refresh runs on the main thread a second after the
     * last.
     */
    private final Runnable update_runnable = new Runnable(){
		 
		@Override
		public void run() {
			updateSeekProgress();
		}
		 
	 };
    
    /**
     * Divides in float before scaling to 0-100, since integer division of position by duration
     * would give 0 until the end; the one-second re-post keeps the loop alive only while audio
     * plays, so pausing ends it.
     */
    private void updateSeekProgress() {
        
    	if ( mediaPlayer != null) {
		        tv_current_position.setText( getMillToMS(mediaPlayer.getCurrentPosition()));
		        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100));
		            if(mediaPlayer.isPlaying()){
		                handler.postDelayed( update_runnable, 1000 );
		            }
    	}
    }
    private void pauseAudio(){
		
		if (mediaPlayer!=null){
			mediaPlayer.pause();
			
		}
		btn_play.setImageResource(R.drawable.player_start);
	}
    
    protected void onPause(){
    	// Callbacks are removed before release so a pending update never queries a released
    	// player.
    	handler.removeCallbacks(update_runnable);
    	if (mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			
		}
    	// Leaving the foreground ends the screen, since the player it held has just been released.
    	this.finish();
    	super.onPause();
    }

}
