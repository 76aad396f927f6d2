/*
 * Edits the alerts given before each of five prayers: which ones are on, how many minutes ahead
 * each fires, the alert volume, and whether alerts sound or vibrate. onCreate reads the saved
 * values through SettingAdan into check boxes and seek bars, wires the expand buttons so that
 * opening one panel first collapses every panel through goneAll, and writes every value back only
 * when OK is pressed. onResume builds a preview MediaPlayer, either from a bundled raw sound or
 * from a file path stored for the phone, and records the current music stream volume. The volume
 * slider changes that stream live while previewing, and onPause releases the player and puts the
 * recorded volume back.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

/**
 * The preview player and audio state are shared by the click and seek bar listeners built in
 * onCreate and by the player built in onResume, so the listeners always act on whichever player
 * the latest onResume created.
 */
public class AlertAvantAdanActivity extends Activity {

	/**
	 * The volume bar holds a stream volume index from 0 to 15, and each prayer bar holds a lead
	 * time in minutes from 0 to 30.
	 */
	private SeekBar seekBar_alert_salat_volume, seekBar_alert_salat_sobh,
			seekBar_alert_salat_dohr, seekBar_alert_salat_asr,
			seekBar_alert_salat_maghrib, seekBar_alert_salat_isha;
	private CheckBox checkBox_alert_salat_sobh, checkBox_alert_salat_dohr,
			checkBox_alert_salat_asr, checkBox_alert_salat_maghrib,
			checkBox_alert_salat_isha;
	private ImageButton alert_sound;
	/**
	 * Refers to this same activity, set in onCreate, so anonymous listeners can pass it where a
	 * Context is needed.
	 */
	private AlertAvantAdanActivity context;

	private Vibrator vibr;
	/**
	 * 1 means the alert plays a sound and 2 means it vibrates. The stored preference replaces this
	 * default in onCreate.
	 */
	private int sound_type = 1;
	private TextView tv_time_alert_salat_volume, tv_time_alert_salat_sobh,
			tv_time_alert_salat_dohr, tv_time_alert_salat_asr,
			tv_time_alert_salat_maghrib, tv_time_alert_salat_isha;

	private ImageButton expand_alert_salat_sound, expand_alert_salat_sobh,
			expand_alert_salat_dohr, expand_alert_salat_asr,
			expand_alert_salat_maghrib, expand_alert_salat_isha;
	private LinearLayout layout_volume_alert_sound,
			layout_time_alert_salat_sobh, layout_time_alert_salat_dohr,
			layout_time_alert_salat_asr, layout_time_alert_salat_maghrib,
			layout_time_alert_salat_isha;
	/**
	 * Each flag tells whether its panel is open. goneAll clears all of them, so at most one is
	 * true after any expand click.
	 */
	boolean is_expand_sobh = false, is_expand_dohr = false,
			is_expand_asr = false, is_expand_maghrib = false,
			is_expand_isha = false;
	protected boolean is_expand_sound = false;
	/**
	 * Replaced by the stored value in onCreate and used only to set the slider's starting
	 * position. OK saves the slider's position, not this field.
	 */
	private int volume_alert = 5;
	/**
	 * These lead times are read in onCreate only to place the seek bars. Saving reads the bars, so
	 * these fields never change after loading.
	 */
	private int time_alert_sobh;
	private int time_alert_dohr;
	private int time_alert_asr;
	private int time_alert_maghrib;
	private int time_alert_isha;
	/**
	 * Null until the first onResume. It is rebuilt on every onResume and stopped and released on
	 * every onPause.
	 */
	private MediaPlayer myMediaPlayer;
	private File path_file;
	/**
	 * Stays empty unless a stored phone file exists, and it keeps its last value across resumes.
	 */
	private String url = "";
	private AudioManager mAudioManager;
	/**
	 * The music stream volume as it was when the screen resumed. It is restored when a preview
	 * completes and when the screen pauses.
	 */
	private int originalVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls find nothing.
		this.setContentView(R.layout.alert_avant_adan);
		context = this;

		// Each label's text is applied through ArabicUtilities from a string resource, not taken
		// from the layout as it stands.
		TextView text_titre_alert_alarm_setting = (TextView) findViewById(R.id.text_titre_alert_alarm_setting);
		ArabicUtilities.setTextArabicID(this, text_titre_alert_alarm_setting,
				R.string.selection_alert);

		TextView tv_alert_salat_sound = (TextView) findViewById(R.id.tv_alert_salat_sound);
		ArabicUtilities.setTextArabicID(this, tv_alert_salat_sound,
				R.string.sound_alert);

		TextView tv_alert_sound = (TextView) findViewById(R.id.tv_alert_sound);
		ArabicUtilities.setTextArabicID(this, tv_alert_sound,
				R.string.selection_alert_sound);

		TextView tv_titre_volume_alert_salat = (TextView) findViewById(R.id.tv_titre_volume_alert_salat);
		ArabicUtilities.setTextArabicID(this, tv_titre_volume_alert_salat,
				R.string.alerte_salat_volume);

		// The check box fields are assigned here, before the load section further down calls
		// setChecked on them.
		checkBox_alert_salat_sobh = (CheckBox) findViewById(R.id.checkBox_alert_salat_sobh);
		ArabicUtilities.setTextArabicID(this, checkBox_alert_salat_sobh,
				R.string.sobh);

		TextView tv_titre_time_alert_salat_sobh = (TextView) findViewById(R.id.tv_titre_time_alert_salat_sobh);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_alert_salat_sobh,
				R.string.titre_nimute_avant_appel);

		checkBox_alert_salat_dohr = (CheckBox) findViewById(R.id.checkBox_alert_salat_dohr);
		ArabicUtilities.setTextArabicID(this, checkBox_alert_salat_dohr,
				R.string.dohr);

		TextView tv_titre_time_alert_salat_dohr = (TextView) findViewById(R.id.tv_titre_time_alert_salat_dohr);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_alert_salat_dohr,
				R.string.titre_nimute_avant_appel);

		checkBox_alert_salat_asr = (CheckBox) findViewById(R.id.checkBox_alert_salat_asr);
		ArabicUtilities.setTextArabicID(this, checkBox_alert_salat_asr,
				R.string.asr);

		TextView tv_titre_time_alert_salat_asr = (TextView) findViewById(R.id.tv_titre_time_alert_salat_asr);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_alert_salat_asr,
				R.string.titre_nimute_avant_appel);

		checkBox_alert_salat_maghrib = (CheckBox) findViewById(R.id.checkBox_alert_salat_maghrib);
		ArabicUtilities.setTextArabicID(this, checkBox_alert_salat_maghrib,
				R.string.maghrib);

		TextView tv_titre_time_alert_salat_maghrib = (TextView) findViewById(R.id.tv_titre_time_alert_salat_maghrib);
		ArabicUtilities.setTextArabicID(this,
				tv_titre_time_alert_salat_maghrib,
				R.string.titre_nimute_avant_appel);

		checkBox_alert_salat_isha = (CheckBox) findViewById(R.id.checkBox_alert_salat_isha);
		ArabicUtilities.setTextArabicID(this, checkBox_alert_salat_isha,
				R.string.isha);

		TextView tv_titre_time_alert_salat_isha = (TextView) findViewById(R.id.tv_titre_time_alert_salat_isha);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_alert_salat_isha,
				R.string.titre_nimute_avant_appel);

		Button btn_alert_sound_select = (Button) findViewById(R.id.btn_alert_sound_find);
		ArabicUtilities.setTextArabicCenterID(this, btn_alert_sound_select,
				R.string.sound_alert_select);
		// Opens the sound list screen. When this screen comes back to the front, onResume runs
		// again and rereads the sound preferences.
		btn_alert_sound_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AlertAvantAdanActivity.this,
						ListSoundAlert.class);
				context.startActivity(i);
			}
		});

		// ================== load saved settings ==================
		sound_type = SettingAdan.getPerInt(context, "active_adkar_sound");
		// The sound mode on the line above and this volume come from integer preferences. The five
		// check boxes take their stored on/off flags.
		volume_alert = SettingAdan.getPerInt(context, "alert_salat_volume");
		checkBox_alert_salat_sobh.setChecked(SettingAdan.getPerBoolean(context,
				"active_alert_salat_sobh"));
		checkBox_alert_salat_dohr.setChecked(SettingAdan.getPerBoolean(context,
				"active_alert_salat_dohr"));
		checkBox_alert_salat_asr.setChecked(SettingAdan.getPerBoolean(context,
				"active_alert_salat_asr"));
		checkBox_alert_salat_maghrib.setChecked(SettingAdan.getPerBoolean(
				context, "active_alert_salat_maghrib"));
		checkBox_alert_salat_isha.setChecked(SettingAdan.getPerBoolean(context,
				"active_alert_salat_isha"));

		// Lead time in minutes for each prayer, later used as each seek bar's starting progress.
		time_alert_sobh = SettingAdan.getPerInt(context,
				"active_alert_salat_sobh_time");
		time_alert_dohr = SettingAdan.getPerInt(context,
				"active_alert_salat_dohr_time");
		time_alert_asr = SettingAdan.getPerInt(context,
				"active_alert_salat_asr_time");
		time_alert_maghrib = SettingAdan.getPerInt(context,
				"active_alert_salat_maghrib_time");
		time_alert_isha = SettingAdan.getPerInt(context,
				"active_alert_salat_isha_time");

		layout_time_alert_salat_sobh = (LinearLayout) findViewById(R.id.layout_time_alert_salat_sobh);
		expand_alert_salat_sobh = (ImageButton) findViewById(R.id.expand_alert_salat_sobh);
		// Toggle pattern shared by all six panels. If the panel is closed, goneAll collapses
		// everything and pauses the preview, then this panel is shown with the up icon. If it is
		// open, goneAll alone closes it.
		expand_alert_salat_sobh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_sobh) {

					goneAll();
					layout_time_alert_salat_sobh.setVisibility(View.VISIBLE);
					expand_alert_salat_sobh
							.setImageResource(R.drawable.expnd_up);
					// Set after goneAll, because goneAll resets every flag to false.
					is_expand_sobh = true;
				} else {

					goneAll();
					is_expand_sobh = false;
				}
			}

		});

		layout_time_alert_salat_dohr = (LinearLayout) findViewById(R.id.layout_time_alert_salat_dohr);
		expand_alert_salat_dohr = (ImageButton) findViewById(R.id.expand_alert_salat_dohr);
		// Same toggle as the sobh panel, for the dohr lead time.
		expand_alert_salat_dohr.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_dohr) {

					goneAll();
					layout_time_alert_salat_dohr.setVisibility(View.VISIBLE);
					expand_alert_salat_dohr
							.setImageResource(R.drawable.expnd_up);
					is_expand_dohr = true;
				} else {

					goneAll();
					is_expand_dohr = false;
				}
			}

		});

		layout_time_alert_salat_asr = (LinearLayout) findViewById(R.id.layout_time_alert_salat_asr);
		expand_alert_salat_asr = (ImageButton) findViewById(R.id.expand_alert_salat_asr);
		// Same toggle as the sobh panel, for the asr lead time.
		expand_alert_salat_asr.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_asr) {

					goneAll();
					layout_time_alert_salat_asr.setVisibility(View.VISIBLE);
					expand_alert_salat_asr.setImageResource(R.drawable.expnd_up);
					is_expand_asr = true;
				} else {

					goneAll();
					is_expand_asr = false;
				}
			}

		});

		layout_time_alert_salat_maghrib = (LinearLayout) findViewById(R.id.layout_time_alert_salat_maghrib);
		expand_alert_salat_maghrib = (ImageButton) findViewById(R.id.expand_alert_salat_maghrib);
		// Same toggle as the sobh panel, for the maghrib lead time.
		expand_alert_salat_maghrib.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_maghrib) {

					goneAll();
					layout_time_alert_salat_maghrib
							.setVisibility(View.VISIBLE);
					expand_alert_salat_maghrib
							.setImageResource(R.drawable.expnd_up);
					is_expand_maghrib = true;
				} else {

					goneAll();
					is_expand_maghrib = false;
				}
			}

		});

		layout_time_alert_salat_isha = (LinearLayout) findViewById(R.id.layout_time_alert_salat_isha);
		expand_alert_salat_isha = (ImageButton) findViewById(R.id.expand_alert_salat_isha);
		// Same toggle as the sobh panel, for the isha lead time.
		expand_alert_salat_isha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_isha) {

					goneAll();
					layout_time_alert_salat_isha.setVisibility(View.VISIBLE);
					expand_alert_salat_isha
							.setImageResource(R.drawable.expnd_up);
					is_expand_isha = true;
				} else {

					goneAll();
					is_expand_isha = false;
				}
			}

		});

		layout_volume_alert_sound = (LinearLayout) findViewById(R.id.layout_volume_alert_sound);
		expand_alert_salat_sound = (ImageButton) findViewById(R.id.expand_alert_salat_sound);
		// Same toggle as the sobh panel, for the volume slider's panel. Closing any panel also
		// pauses the preview through goneAll.
		expand_alert_salat_sound.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!is_expand_sound) {

					goneAll();
					layout_volume_alert_sound.setVisibility(View.VISIBLE);
					expand_alert_salat_sound
							.setImageResource(R.drawable.expnd_up);
					is_expand_sound = true;
				} else {

					goneAll();
					is_expand_sound = false;
				}
			}

		});

		// Used only to play the preview pattern when the mode is switched to vibration.
		vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		alert_sound = (ImageButton) findViewById(R.id.alert_adan_sound);
		// The icon shows the stored mode. A stored value other than 1 or 2 leaves the icon from
		// the layout and changes no image here.
		if (sound_type == 1) {
			alert_sound.setImageResource(R.drawable.sound_adkar);
		}
		if (sound_type == 2) {
			alert_sound.setImageResource(R.drawable.vebrate_adkar);
		}

		// toggles between sound (1) and vibration (2)
		alert_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode: 1 becomes 2, and any other value, for example 2 or 0, becomes 1.
				sound_type = (sound_type == 1) ? 2 : 1;
				if (sound_type == 1) {
					alert_sound.setImageResource(R.drawable.sound_adkar);
					// Switching to sound plays the preview so the user hears it. A preview already
					// playing is rewound to the start instead of started again.
					if (myMediaPlayer.isPlaying()) {
						myMediaPlayer.seekTo(0);
					} else {
						myMediaPlayer.start();
					}
				}
				if (sound_type == 2) {
					// Switching to vibration rewinds and pauses any preview that is playing, so no
					// sound runs alongside the vibration.
					if (null != myMediaPlayer && myMediaPlayer.isPlaying()) {
						myMediaPlayer.seekTo(0);
						myMediaPlayer.pause();
					}
					alert_sound.setImageResource(R.drawable.vebrate_adkar);

					// The values alternate wait and vibrate times in milliseconds: 0 wait, 400 on,
					// 100 off, 200 on, 100 off, 200 on, which is 1000 ms in total.
					long[] pattern = { 0, 400, 100, 200, 100, 200 };
					// A repeat index of -1 plays the pattern once instead of looping it.
					vibr.vibrate(pattern, -1);
				}
			}
		});

		tv_time_alert_salat_volume = (TextView) findViewById(R.id.tv_time_alert_salat_volume);
		seekBar_alert_salat_volume = (SeekBar) findViewById(R.id.seekBar_alert_salat_volume);
		// The slider value is passed straight to setStreamVolume, so it works as a music stream
		// volume index from 0 to 15.
		seekBar_alert_salat_volume.setMax(15);
		seekBar_alert_salat_volume.setProgress(volume_alert);

		tv_time_alert_salat_volume.setText(seekBar_alert_salat_volume
				.getProgress() + "");

		seekBar_alert_salat_volume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						// Touching the slider starts the preview, so the user hears the volume
						// while dragging.
						if (!myMediaPlayer.isPlaying()) {
							myMediaPlayer.start();
						}
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						seekBar_alert_salat_volume.setProgress(progress);
						// Changes the device music stream volume at once. originalVolume, captured
						// in onResume, is what puts it back.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
						tv_time_alert_salat_volume.setText(progress + "");
					}
				});

		tv_time_alert_salat_sobh = (TextView) findViewById(R.id.tv_time_alert_salat_sobh);
		seekBar_alert_salat_sobh = (SeekBar) findViewById(R.id.seekBar_alert_salat_sobh);
		// Each prayer's lead time ranges from 0 to 30 minutes. The label repeats the value, for
		// example "12 min".
		seekBar_alert_salat_sobh.setMax(30);
		seekBar_alert_salat_sobh.setProgress(time_alert_sobh);

		tv_time_alert_salat_sobh.setText(seekBar_alert_salat_sobh.getProgress()
				+ " min");

		seekBar_alert_salat_sobh
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Logs each progress change of the sobh bar. The other prayer bars only
						// update their labels.
						Utils.log(progress + "");
						tv_time_alert_salat_sobh.setText(progress + " min");
					}
				});

		tv_time_alert_salat_dohr = (TextView) findViewById(R.id.tv_time_alert_salat_dohr);
		seekBar_alert_salat_dohr = (SeekBar) findViewById(R.id.seekBar_alert_salat_dohr);
		// Same 0 to 30 minute bar as sobh, for dohr.
		seekBar_alert_salat_dohr.setMax(30);
		seekBar_alert_salat_dohr.setProgress(time_alert_dohr);

		tv_time_alert_salat_dohr.setText(seekBar_alert_salat_dohr.getProgress()
				+ " min");

		seekBar_alert_salat_dohr
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						tv_time_alert_salat_dohr.setText(progress + " min");
					}
				});
		tv_time_alert_salat_asr = (TextView) findViewById(R.id.tv_time_alert_salat_asr);
		seekBar_alert_salat_asr = (SeekBar) findViewById(R.id.seekBar_alert_salat_asr);
		// Same 0 to 30 minute bar as sobh, for asr.
		seekBar_alert_salat_asr.setMax(30);
		seekBar_alert_salat_asr.setProgress(time_alert_asr);

		tv_time_alert_salat_asr.setText(seekBar_alert_salat_asr.getProgress()
				+ " min");

		seekBar_alert_salat_asr
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						tv_time_alert_salat_asr.setText(progress + " min");
					}
				});
		tv_time_alert_salat_maghrib = (TextView) findViewById(R.id.tv_time_alert_salat_maghrib);
		seekBar_alert_salat_maghrib = (SeekBar) findViewById(R.id.seekBar_alert_salat_maghrib);
		// Same 0 to 30 minute bar as sobh, for maghrib.
		seekBar_alert_salat_maghrib.setMax(30);
		seekBar_alert_salat_maghrib.setProgress(time_alert_maghrib);

		tv_time_alert_salat_maghrib.setText(seekBar_alert_salat_maghrib
				.getProgress() + " min");

		seekBar_alert_salat_maghrib
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						tv_time_alert_salat_maghrib.setText(progress + " min");
					}
				});
		tv_time_alert_salat_isha = (TextView) findViewById(R.id.tv_time_alert_salat_isha);
		seekBar_alert_salat_isha = (SeekBar) findViewById(R.id.seekBar_alert_salat_isha);
		// Same 0 to 30 minute bar as sobh, for isha.
		seekBar_alert_salat_isha.setMax(30);
		seekBar_alert_salat_isha.setProgress(time_alert_isha);

		tv_time_alert_salat_isha.setText(seekBar_alert_salat_isha.getProgress()
				+ " min");

		seekBar_alert_salat_isha
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						tv_time_alert_salat_isha.setText(progress + " min");
					}
				});

		// ======================== No (cancel) ============================
		Button no_alert_alarm = (Button) findViewById(R.id.no_alert_alarm);
		// The button text goes through reshapeSentence before display, like the other Arabic
		// labels.
		no_alert_alarm.setText(ArabicUtilities
				.reshapeSentence(getString(R.string.no_button)));
		// Closes without saving any preference. Volume changes made by the slider were applied to
		// the stream directly, and onPause restores them.
		no_alert_alarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// ====================== OK =================================
		Button ok_alert_alarm = (Button) findViewById(R.id.ok_alert_alarm);
		ok_alert_alarm.setText(ArabicUtilities
				.reshapeSentence(getString(R.string.ok_button)));
		// Reads the widgets' current state at click time and stores it under the same keys
		// onCreate loaded from, so the next opening shows these values.
		ok_alert_alarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ============set ALL Pref
				// ============================================
				SettingAdan.setPerInt(context, "active_adkar_sound", sound_type);
				// Saves the slider's current position, which may differ from the value loaded into
				// volume_alert.
				SettingAdan.setPerInt(context, "alert_salat_volume",
						seekBar_alert_salat_volume.getProgress());
				SettingAdan
						.setPerBoolean(context, "active_alert_salat_sobh",
								checkBox_alert_salat_sobh.isChecked());
				SettingAdan
						.setPerBoolean(context, "active_alert_salat_dohr",
								checkBox_alert_salat_dohr.isChecked());
				SettingAdan
						.setPerBoolean(context, "active_alert_salat_asr",
								checkBox_alert_salat_asr.isChecked());
				SettingAdan.setPerBoolean(context,
						"active_alert_salat_maghrib",
						checkBox_alert_salat_maghrib.isChecked());
				SettingAdan.setPerBoolean(context, "active_alert_salat_isha",
						checkBox_alert_salat_isha.isChecked());

				// Each lead time comes from its seek bar, so it lies between 0 and 30.
				SettingAdan.setPerInt(context, "active_alert_salat_sobh_time",
						seekBar_alert_salat_sobh.getProgress());
				SettingAdan.setPerInt(context, "active_alert_salat_dohr_time",
						seekBar_alert_salat_dohr.getProgress());
				SettingAdan.setPerInt(context, "active_alert_salat_asr_time",
						seekBar_alert_salat_asr.getProgress());
				SettingAdan.setPerInt(context,
						"active_alert_salat_maghrib_time",
						seekBar_alert_salat_maghrib.getProgress());
				SettingAdan.setPerInt(context, "active_alert_salat_isha_time",
						seekBar_alert_salat_isha.getProgress());
				// ==========================================================================

				finish();

			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every return to the screen, so a sound chosen in the list screen is picked up
		// here.
		String path = SettingAdan.getPerString(getApplicationContext(),
				"alert_salat_from_phone_path");
		SettingAdan.getPerInt(getApplicationContext(), "alert_salat_from");
		// Uses the bundled sound when the stored source is 0 or no phone path is stored. Otherwise
		// it plays the file from the phone.
		if (SettingAdan.getPerInt(getApplicationContext(), "alert_salat_from") == 0
				|| path.equals("")) {
			// ===========================from Application's
			// ===============================================
			String beep = SettingAdan.getPerString(context, "alert_salat_sound");
			// An empty stored name falls back to beep1.
			beep = beep.equals("") ? "beep1" : beep;

			Uri sound = Uri.parse("android.resource://"
					+ context.getApplicationContext().getPackageName()
					+ "/raw/" + beep);

			// MediaPlayer.create returns a player that is already prepared, or null if it cannot
			// load the sound.
			myMediaPlayer = MediaPlayer.create(this, sound);
		} else {
			// ===========================from phone
			// ===============================================
			Utils.log("From phone");
			// A player built this way needs a data source and preparation before it can play.
			myMediaPlayer = new MediaPlayer();

			path_file = new File(path);
			// When the file is missing, url keeps whatever it held before, which on the first pass
			// is an empty string.
			if (path_file.exists()) {
				url = path_file.getAbsolutePath();
			}
			try {
				Uri uri = Uri.parse(url);
				myMediaPlayer.setDataSource(this, uri);

				// prepareAsync returns at once, and the player becomes ready in the background.
				myMediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Captured before the slider touches the stream, so this is the value every restore goes
		// back to.
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Plays on the music stream, the same stream the volume slider changes.
		myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		myMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
		
						// When a preview ends, the stream goes back to its volume from before the
						// slider was moved.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
					}
				});

	}

	/**
	 * Hides all six panels, resets their flags and down icons, and rewinds and pauses any preview,
	 * so callers can then open a single panel.
	 */
	public void goneAll() {
		is_expand_sobh = false;
		is_expand_dohr = false;
		is_expand_asr = false;
		is_expand_maghrib = false;
		is_expand_isha = false;
		is_expand_sound = false;
		layout_volume_alert_sound.setVisibility(View.GONE);
		expand_alert_salat_sound.setImageResource(R.drawable.expand_down);
		layout_time_alert_salat_sobh.setVisibility(View.GONE);
		expand_alert_salat_sobh.setImageResource(R.drawable.expand_down);
		layout_time_alert_salat_dohr.setVisibility(View.GONE);
		expand_alert_salat_dohr.setImageResource(R.drawable.expand_down);
		layout_time_alert_salat_asr.setVisibility(View.GONE);
		expand_alert_salat_asr.setImageResource(R.drawable.expand_down);
		layout_time_alert_salat_maghrib.setVisibility(View.GONE);
		expand_alert_salat_maghrib.setImageResource(R.drawable.expand_down);
		layout_time_alert_salat_isha.setVisibility(View.GONE);
		expand_alert_salat_isha.setImageResource(R.drawable.expand_down);
		// The null check covers a player that was never created or that MediaPlayer.create could
		// not build.
		if (null != myMediaPlayer && myMediaPlayer.isPlaying()) {
			myMediaPlayer.seekTo(0);
			myMediaPlayer.pause();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A stopped player cannot start again without being prepared. onResume builds a new one,
		// so this one is released.
		if (null != myMediaPlayer) {
			// A stopped player cannot be started again without preparing it. onResume builds a
			// fresh player instead of reusing this one, so this one is released.
			myMediaPlayer.stop();
			myMediaPlayer.release();
		}
		
			// Puts back the stream volume recorded in onResume, undoing any changes the slider
			// made while the screen was shown.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
	

	}
}
