/*
 * Plays one adhan recording chosen by the launching intent. It uses a previously downloaded file
 * under AdanMaroc on external storage when one exists, and otherwise streams the url. onCreate
 * prepares the MediaPlayer asynchronously; the prepared callback enables play and starts playback,
 * and playAudio drives a one-second Handler loop that refreshes the position text and seek bar.
 * Touch seeking, fast-forward and rewind are limited to the portion already buffered, which is
 * tracked in buffer_pourcentage. The download button fetches the file to that same path, or offers
 * to delete it if it already exists.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AudioPlayer extends Activity {

	TextView tv_current_position, tv_duration;
	private SeekBar seekBar;
	private ImageButton btn_player_download;
	private int lengthOfAudio;

	String url;
	int position;
	String titre;
	String file_name;
	
	MediaPlayer mediaPlayer;
	private DownloadManager downloadManager;
	private long downloadReference;
	private ProgressDialog Dialog;
	private AlertDialog.Builder builder;

	private File path_file;
	ImageButton btn_play, btn_rew, btn_ff;

	boolean on_thread = true;
	/**
	 * Percentage of the recording buffered so far, from 0 to 100. It caps how far any seek may go
	 * and is 100 for a local file.
	 */
	int buffer_pourcentage = 0;

	private final Handler handler = new Handler();

	/**
	 * updateSeekProgress re-posts this runnable while playing, forming the one-second refresh
	 * loop.
	 */
	private final Runnable r = new Runnable() {
		public void run() {
			if (on_thread)
				updateSeekProgress();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);
		
		btn_player_download = (ImageButton) findViewById(R.id.btn_player_download);

		// Without extras, titre, url and file_name stay null and position stays 0.
		if (getIntent().getExtras() != null) {
			titre = getIntent().getExtras().getString("titre");
			url = getIntent().getExtras().getString("url");
			file_name = getIntent().getExtras().getString("file_name");
			position = getIntent().getExtras().getInt("position");
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// TextView for playing progress
		tv_current_position = (TextView) findViewById(R.id.tv_player_current);
		tv_duration = (TextView) findViewById(R.id.tv_player_duration);

		TextView tv_player_titre = (TextView) findViewById(R.id.tv_player_titre);
		ArabicUtilities.setTextArabicCenter(this, tv_player_titre, titre);

		TextView tv_player_tahmil = (TextView) findViewById(R.id.tv_player_tahmil);
		ArabicUtilities.setTextArabicCenter(this, tv_player_tahmil, "تحميل");

		// Cancelling the loading dialog closes the screen, because nothing can be played until
		// preparation ends.
		Dialog = new ProgressDialog(this);
		Dialog.setCanceledOnTouchOutside(false);
		Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		Dialog.setMessage("loading...");
		Dialog.show();

		// The same path is used to choose local playback, as the download destination and for
		// deletion, so all three stay consistent through file_name.
		path_file = new File(Environment.getExternalStorageDirectory(),
				"/AdanMaroc/" + file_name + ".mp3");

		// A downloaded file takes priority over the network url, so playback works offline.
		if (path_file.exists())
			url = path_file.getAbsolutePath();

		try {
			Uri uri = Uri.parse(url);
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// Nothing will load, so the loading dialog is closed; play stays disabled.
			Dialog.dismiss();
			e.printStackTrace();
		}

		// Registering this after prepareAsync still works, and btn_play can be used here although
		// it is only assigned further down. MediaPlayer posts its callbacks to this main thread's
		// looper, so they cannot run before onCreate returns.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				btn_play.setEnabled(true);
				tv_duration.setText(getMillToMS(mp.getDuration()));
				Dialog.dismiss();
				playAudio();
			}

		});

		seekBar = (SeekBar) findViewById(R.id.seekBar);

		// Only a streamed source reports buffering progress. A local file is treated as fully
		// buffered, and the download button becomes a delete button.
		if (!path_file.exists()) {
			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							seekBar.setSecondaryProgress(percent);
							buffer_pourcentage = percent;
						}
					});
		} else {

			seekBar.setSecondaryProgress(100);
			buffer_pourcentage = 100;
			btn_player_download.setImageResource(R.drawable.supprimer_icon);
			ArabicUtilities.setTextArabicCenter(this, tv_player_tahmil,
					"حذف هذا الملف");

		}

		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SeekBar tmpSeekBar = (SeekBar) v;

				// Progress maps to milliseconds through duration/100. For example, a 185000 ms
				// track at progress 40 gives 1850*40 = 74000. That seek happens only if it is
				// below the buffered limit: at 50% buffered the limit is 92500.
				int seek_to = ((mediaPlayer.getDuration() / 100) * tmpSeekBar
						.getProgress());
				int seek_buffer = ((mediaPlayer.getDuration() / 100) * buffer_pourcentage);

				if (seek_to < seek_buffer)
					mediaPlayer.seekTo(seek_to);
				// Returning false lets the SeekBar still handle the touch and move its thumb.
				return false;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				btn_play.setImageResource(R.drawable.player_start);
			}
		});

		btn_play = (ImageButton) findViewById(R.id.btn_player_start);
		// Stays disabled until onPrepared, so play cannot be pressed before the source is ready.
		btn_play.setEnabled(false);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null)
					if (!mediaPlayer.isPlaying())
						playAudio();
					else
						pauseAudio();

			}
		});

		btn_rew = (ImageButton) findViewById(R.id.btn_player_rew);
		btn_rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewAudio();
			}
		});

		btn_ff = (ImageButton) findViewById(R.id.btn_player_ff);
		btn_ff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ffAudio();
			}
		});

		btn_player_download.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				
				Utils.log("onClick -1");

				// No local file yet: the AdanMaroc folder is created if needed and a download
				// starts only when a network is available.
				if (!path_file.exists()) {
					Utils.log("onClick 0");
					File path = new File(Environment
							.getExternalStorageDirectory(), "/AdanMaroc");
					if (!path.exists()) {
						Log.d("Adan", path.getAbsolutePath());
						new File(path.getAbsolutePath()).mkdirs();
					}

					if (isOnline()) {

						Utils.log("onClick 1");

						try {
							if (Build.VERSION.SDK_INT >= 9)
								downloadFileAPI9();
							else 
								new DownloadTask(AudioPlayer.this, position,
										ArabicUtilities
												.reshapeSentence(titre
														+ "تحميل الأذان"))
										.execute(url, file_name);

							
							// Disabling the button after starting a download prevents a second
							// download of the same file.
							btn_player_download.setEnabled(false);
								
						} catch (Exception e) {
						}

					}
					
				} else {
					// The file already exists, so the button asks for confirmation. Deleting the
					// file also closes the player, which may be reading that file.
					builder = new AlertDialog.Builder(AudioPlayer.this);
					builder.setMessage(
							ArabicUtilities
							.reshapeSentence("هل أنت متأكد من أنك تريد حذف هذا الملف ؟"))
					.setPositiveButton(
					ArabicUtilities.reshapeSentence("نعم"),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								
								path_file.delete();
								finish();
							}
						})
						.setNegativeButton(ArabicUtilities.reshapeSentence("إلغاء"),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {

							}
						});
					builder.create().show();
				}

			}
		});
		
	}


	@TargetApi(9)
	public void downloadFileAPI9() {
		Uri uri = Uri.parse(url);
 
		DownloadManager.Request request = new DownloadManager.Request(
				uri);
 
		request.setDescription(ArabicUtilities.reshapeSentence(titre));
		
		request.setTitle(ArabicUtilities.reshapeSentence("تحميل الأذان"));

		// Writing straight to path_file means the next opening of this recording finds the file
		// and plays it locally.
		request.setDestinationUri(Uri.fromFile(path_file));
		downloadManager.enqueue(request);

	}
	

	/**
	 * True when either mobile data or Wi-Fi is connected or still connecting; a missing network
	 * type counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return ((netInfoMob != null && netInfoMob.isConnectedOrConnecting()) ||
	            (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting()));
	}
	
	private float getAvailableSpaceInMB() {
		
	    final long SIZE_KB = 1024L;
	    final long SIZE_MB = SIZE_KB * SIZE_KB;
	    long availableSpace = -1L;
	    
	    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
	    
	    availableSpace = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
	    
	    return availableSpace / SIZE_MB;
	}

	/**
	 * Converts milliseconds to minutes and zero-padded seconds. For example, 185000 gives 185 % 60
	 * = 5 seconds and 3 minutes, shown as "3:05".
	 */
	public String getMillToMS(int time_mills) {

		final int MIN_IN_MS = 1000 * 60;

		final int SEC_IN_MS = 1000;

		int seconds = (int) ((time_mills / SEC_IN_MS) % 60);

		int minutes = (int) ((time_mills / MIN_IN_MS) % 60);

		DecimalFormat df = new DecimalFormat("00");
		return (minutes + ":" + df.format(seconds));

	}

	private void updateSeekProgress() {
		if (mediaPlayer != null) {
			tv_current_position.setText(getMillToMS(mediaPlayer
					.getCurrentPosition()));
			// Float division keeps the fraction: 74000 / 185000 = 0.4, which becomes progress 40.
			seekBar.setProgress((int) (((float) mediaPlayer
					.getCurrentPosition() / mediaPlayer.getDuration()) * 100));
			// The loop re-posts itself only while playing, so it stops on pause or completion.
			// playAudio, ffAudio and rewAudio restart it by calling this method.
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(r, 1000);
			}
		}
	}

	private void playAudio() {
		if (mediaPlayer != null)
			mediaPlayer.start();
		updateSeekProgress();
		btn_play.setImageResource(R.drawable.player_pause);
	}

	/**
	 * Jumps forward 5 s, but only inside the buffered range. For example, at 70000 ms in a 185000
	 * ms track the target is 75000, giving progress 75000*100/185000 = 40.
	 */
	private void ffAudio() {
		if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {

			int rew_posi = mediaPlayer.getCurrentPosition() + 5000;
			int seek_to = (rew_posi * 100 / mediaPlayer.getDuration());
			int seek_buffer = ((mediaPlayer.getDuration() / 100) * buffer_pourcentage);

			if (rew_posi < seek_buffer) {
				mediaPlayer.seekTo(rew_posi);
				seekBar.setProgress(seek_to);
			}
			updateSeekProgress();
		}
	}

	private void rewAudio() {
		if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {

			// Normally steps back 5 s. Under 5 s it steps back 1 s instead, and a negative target
			// is skipped: at 3000 it goes to 2000, but at 500 the target is -500 and nothing
			// moves.
			int rew_posi = mediaPlayer.getCurrentPosition() - 5000;
			if (mediaPlayer.getCurrentPosition() < 5000)
				rew_posi = mediaPlayer.getCurrentPosition() - 1000;

			int seek_to = (rew_posi * 100 / mediaPlayer.getDuration());
			int seek_buffer = ((mediaPlayer.getDuration() / 100) * buffer_pourcentage);

			if (rew_posi >= 0) {
				mediaPlayer.seekTo(rew_posi);
				seekBar.setProgress(seek_to);
			}
			updateSeekProgress();
		}
	}

	private void pauseAudio() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
		btn_play.setImageResource(R.drawable.player_start);
	}

	@Override
	protected void onPause() {
		// The pending refresh is removed before the player is released, so the runnable never
		// queries a released player.
		handler.removeCallbacks(r);
		Dialog.dismiss();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		// Leaving the screen always ends it, so playback never continues in the background and a
		// return starts over from onCreate.
		finish();	
		super.onPause();
	}

}
