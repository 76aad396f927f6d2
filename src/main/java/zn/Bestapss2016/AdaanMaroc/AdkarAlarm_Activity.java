/*
 * A settings screen for four timed reminders and their alert mode: morning, evening, a wake-up one
 * and a sleep one. In onCreate, values are read from SettingAdan under fixed keys and shown in
 * checkboxes, two minute sliders and two 24-hour time pickers. The controls can change freely
 * while the screen is open, because nothing is stored until OK. OK writes every control back under
 * the same keys, asks AdanUpdate to refresh the reminders, and closes the screen, while NO closes
 * it without saving. Four expand buttons share goneAll, so that after any click at most one time
 * panel is left showing.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AdkarAlarm_Activity extends Activity {
	/**
	 * Holds the activity itself, so the anonymous listeners below can pass a Context, since inside
	 * them this refers to the listener.
	 */
	private AdkarAlarm_Activity context;
	private ImageButton adkar_sound;
	private CheckBox checkBox_adkar_setting_sabah;
	LinearLayout layout_time_adkar_setting_sabah;
	private CheckBox checkBox_adkar_setting_almasaa;
	private LinearLayout layout_time_adkar_setting_almasaa;
	private CheckBox checkBox_adkar_setting_istikad;
	private LinearLayout layout_time_adkar_setting_istikad;
	private CheckBox checkBox_adkar_setting_nawm;
	private LinearLayout layout_time_adkar_setting_nawm;

	TextView tv_time_adkar_setting_sabah;
	private TextView tv_time_adkar_setting_almasaa;
	private TextView tv_titre_time_adkar_setting_istikad;
	private TextView tv_titre_time_adkar_setting_nawm;
	private TimePicker timePicker_istikad;
	private TimePicker timePicker_nawm;
	private SeekBar seekBar_adkar_setting_sabah;
	private SeekBar seekBar_adkar_setting_almasaa;
	/**
	 * Plays a preview when the alert mode is set to sound. It is created in onCreate and released
	 * in onDestroy.
	 */
	private MediaPlayer mp;
	private Vibrator vibr;
	private CheckBox checkBox_istikad_sobh;

	private ImageButton expand_sabah_setting;
	private ImageButton expand_almassa_setting;
	private ImageButton expand_istikad_setting;
	private ImageButton expand_nawm_setting;
	// Params
	boolean is_expand_sabah = false;
	boolean is_expand_almassa = false;
	boolean is_expand_istikad = false;
	boolean is_expand_nawm = false;
	/**
	 * Alert mode as cycled by the sound button: 0 shows the mute icon, 1 the sound icon and 2 the
	 * vibrate icon. The initial value is replaced by the stored one in onCreate.
	 */
	private int sound_type = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_adkar);

		context = this;

		TextView tv_askar_sound = (TextView) findViewById(R.id.tv_alert_sound);
		ArabicUtilities.setTextArabicID(this, tv_askar_sound,
				R.string.tv_askar_sound);
		TextView text_titre_adkar_alarm_setting = (TextView) findViewById(R.id.text_titre_alert_alarm_setting);
		ArabicUtilities.setTextArabicID(this, text_titre_adkar_alarm_setting,
				R.string.active_adkar);
		checkBox_adkar_setting_sabah = (CheckBox) findViewById(R.id.checkBox_adkar_setting_sabah);
		ArabicUtilities.setTextArabicID(this, checkBox_adkar_setting_sabah,
				R.string.adkar_sabah);
		TextView tv_titre_time_adkar_setting_sabah = (TextView) findViewById(R.id.tv_titre_time_adkar_setting_sabah);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_adkar_setting_sabah,
				R.string.adkar_time_sabah_shourouk);
		checkBox_adkar_setting_almasaa = (CheckBox) findViewById(R.id.checkBox_adkar_setting_almasaa);
		ArabicUtilities.setTextArabicID(this, checkBox_adkar_setting_almasaa,
				R.string.adkar_almassaa);
		TextView tv_titre_time_adkar_setting_almasaa = (TextView) findViewById(R.id.tv_titre_time_adkar_setting_almasaa);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_adkar_setting_almasaa,
				R.string.adkar_time_almassa_maghrib);
		checkBox_adkar_setting_istikad = (CheckBox) findViewById(R.id.checkBox_adkar_setting_istikad);
		ArabicUtilities.setTextArabicID(this, checkBox_adkar_setting_istikad,
				R.string.adkar_istikad);
		TextView tv_titre_time_adkar_setting_istikad = (TextView) findViewById(R.id.tv_titre_time_adkar_setting_istikad);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_adkar_setting_istikad,
				R.string.adkar_time_istikad);
		checkBox_istikad_sobh = (CheckBox) findViewById(R.id.checkBox_istikad_sobh);
		ArabicUtilities.setTextArabicID(this, checkBox_istikad_sobh,
				R.string.checkBox_istikad_sobh);
		checkBox_adkar_setting_nawm = (CheckBox) findViewById(R.id.checkBox_adkar_setting_nawm);
		ArabicUtilities.setTextArabicID(this, checkBox_adkar_setting_nawm,
				R.string.adkar_nawm);
		TextView tv_titre_time_adkar_setting_nawm = (TextView) findViewById(R.id.tv_titre_time_adkar_setting_nawm);
		ArabicUtilities.setTextArabicID(this, tv_titre_time_adkar_setting_nawm,
				R.string.adkar_time_nawm);

		// load Setting
		checkBox_adkar_setting_sabah.setChecked(SettingAdan.getPerBoolean(this,
				"active_adkar_sabah"));
		checkBox_adkar_setting_almasaa.setChecked(SettingAdan.getPerBoolean(
				this, "active_adkar_almassa"));
		checkBox_adkar_setting_istikad.setChecked(SettingAdan.getPerBoolean(
				this, "active_adkar_istikad"));
		checkBox_adkar_setting_nawm.setChecked(SettingAdan.getPerBoolean(this,
				"active_adkar_nawm"));
		boolean istikad_sobh = SettingAdan.getPerBoolean(this,
				"active_adkar_istikad_sobh");
		checkBox_istikad_sobh.setChecked(istikad_sobh);
		// Only 0, 1 and 2 choose an icon below. Any other stored value leaves the image from the
		// layout until the button is clicked.
		sound_type = SettingAdan.getPerInt(this, "active_adkar_sound");
		int time_adkar_sabah = SettingAdan.getPerInt(this,
				"active_adkar_sabah_time");
		int time_adkar_almassaa = SettingAdan.getPerInt(this,
				"active_adkar_almassaa_time");
		int istikad_heure = SettingAdan.getPerInt(this,
				"active_adkar_istikad_heure");
		int istikad_min = SettingAdan.getPerInt(this,
				"active_adkar_istikad_min");
		int nawm_heure = SettingAdan.getPerInt(this,
				"active_adkar_nawm_heure");
		int nawm_min = SettingAdan.getPerInt(this, "active_adkar_nawm_min");

		// Load tone rappel
		adkar_sound = (ImageButton) findViewById(R.id.adkar_sound);
		mp = MediaPlayer.create(context, R.raw.on_time);
		if (sound_type == 0)
			adkar_sound.setImageResource(R.drawable.mute_adkar);
		if (sound_type == 1)
			adkar_sound.setImageResource(R.drawable.sound_adkar);
		if (sound_type == 2)
			adkar_sound.setImageResource(R.drawable.vebrate_adkar);
		vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		adkar_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps through the three modes in a cycle. For example, from 2 the value becomes
				// 3, and 3 % 3 gives 0, so vibrate is followed by mute.
				sound_type++;
				sound_type = sound_type % 3;
				if (sound_type == 0)
					adkar_sound.setImageResource(R.drawable.mute_adkar);
				// A preview is given only when entering sound or vibrate mode, so the user hears
				// or feels the choice. Mute gives no feedback beyond the icon.
				if (sound_type == 1) {
					adkar_sound.setImageResource(R.drawable.sound_adkar);
					mp.start();
				}
				if (sound_type == 2) {
					adkar_sound.setImageResource(R.drawable.vebrate_adkar);
					// The Vibrator pattern alternates off and on times in milliseconds: wait 0,
					// buzz 400, pause 100, buzz 200, pause 100, buzz 200. Passing -1 plays it once
					// without repeating.
					long[] pattern = { 0, 400, 100, 200, 100, 200 };
					vibr.vibrate(pattern, -1);
				}
			}
		});

		tv_time_adkar_setting_sabah = (TextView) findViewById(R.id.tv_time_adkar_setting_sabah);
		layout_time_adkar_setting_sabah = (LinearLayout) findViewById(R.id.layout_time_adkar_setting_sabah);
		seekBar_adkar_setting_sabah = (SeekBar) findViewById(R.id.seekBar_adkar_setting_sabah);
		// The slider range is 0 to 60 minutes. A stored value outside that range is clamped by the
		// SeekBar, and the clamped value is the one saved on OK.
		seekBar_adkar_setting_sabah.setMax(60); // 1 hour
		seekBar_adkar_setting_sabah.setProgress(time_adkar_sabah);
		// The label is built from getProgress rather than the stored int, so it shows the value
		// after clamping.
		tv_time_adkar_setting_sabah.setText(""
				+ seekBar_adkar_setting_sabah.getProgress() + " min");
		seekBar_adkar_setting_sabah
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					// Keeps the label in step with every change, whether the user drags the slider
					// or code sets it.
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser) {
						tv_time_adkar_setting_sabah.setText("" + value + " min");
					}
				});

		// GoneAll trigger
		expand_sabah_setting = (ImageButton) findViewById(R.id.expand_sabah_setting);
		expand_sabah_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open branch calls goneAll first, which closes any other panel and resets its
				// arrow, and only then shows this panel. The close branch just collapses
				// everything.
				if (is_expand_sabah == false) {
					goneAll();
					layout_time_adkar_setting_sabah.setVisibility(View.VISIBLE);
					expand_sabah_setting.setImageResource(R.drawable.expnd_up);
					is_expand_sabah = true;
				} else {
					goneAll();
					is_expand_sabah = false;
				}
			}
		});

		tv_time_adkar_setting_almasaa = (TextView) findViewById(R.id.tv_time_adkar_setting_almasaa);
		layout_time_adkar_setting_almasaa = (LinearLayout) findViewById(R.id.layout_time_adkar_setting_almasaa);

		expand_almassa_setting = (ImageButton) findViewById(R.id.expand_almassa_setting);
		expand_almassa_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_expand_almassa == false) {
					goneAll();
					layout_time_adkar_setting_almasaa.setVisibility(View.VISIBLE);
					expand_almassa_setting.setImageResource(R.drawable.expnd_up);
					is_expand_almassa = true;
				} else {
					goneAll();
					is_expand_almassa = false;
				}
			}
		});

		seekBar_adkar_setting_almasaa = (SeekBar) findViewById(R.id.seekBar_adkar_setting_almasaa);
		// Same 0 to 60 minute range and clamping as the morning slider.
		seekBar_adkar_setting_almasaa.setMax(60); // 1 hour
		seekBar_adkar_setting_almasaa.setProgress(time_adkar_almassaa);
		tv_time_adkar_setting_almasaa.setText(""
				+ seekBar_adkar_setting_almasaa.getProgress() + " min");
		seekBar_adkar_setting_almasaa
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser) {
						tv_time_adkar_setting_almasaa.setText("" + value + " min");
					}
				});

		// istikad time
		tv_titre_time_adkar_setting_istikad = (TextView) this
				.findViewById(R.id.tv_titre_time_adkar_setting_istikad);

		layout_time_adkar_setting_istikad = (LinearLayout) findViewById(R.id.layout_time_adkar_setting_istikad);
		expand_istikad_setting = (ImageButton) findViewById(R.id.expand_istikad_setting);
		expand_istikad_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_expand_istikad == false) {
					goneAll();
					layout_time_adkar_setting_istikad.setVisibility(View.VISIBLE);
					expand_istikad_setting.setImageResource(R.drawable.expnd_up);
					is_expand_istikad = true;
				} else {
					goneAll();
					is_expand_istikad = false;
				}
			}
		});

		timePicker_istikad = (TimePicker) findViewById(R.id.timePicker_istikad);
		// In 24-hour mode, hours run 0 to 23, which matches the stored hour values read above.
		timePicker_istikad.setIs24HourView(true);
		timePicker_istikad.setCurrentHour(istikad_heure);
		timePicker_istikad.setCurrentMinute(istikad_min);
		// When the istikad_sobh box is checked, the wake-up picker starts disabled. The listener
		// below keeps the two in step afterwards. The picker's hour and minute are still saved on
		// OK even while it is disabled.
		timePicker_istikad.setEnabled(!istikad_sobh);

		checkBox_istikad_sobh
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						timePicker_istikad.setEnabled(!isChecked);
					}
				});

		// nawm time
		tv_titre_time_adkar_setting_nawm = (TextView) this
				.findViewById(R.id.tv_titre_time_adkar_setting_nawm);
		layout_time_adkar_setting_nawm = (LinearLayout) findViewById(R.id.layout_time_adkar_setting_nawm);
		expand_nawm_setting = (ImageButton) findViewById(R.id.expand_nawm_setting);
		expand_nawm_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_expand_nawm == false) {
					goneAll();
					layout_time_adkar_setting_nawm.setVisibility(View.VISIBLE);
					expand_nawm_setting.setImageResource(R.drawable.expnd_up);
					is_expand_nawm = true;
				} else {
					goneAll();
					is_expand_nawm = false;
				}
			}
		});
		// Unlike the wake-up picker, this one has no checkbox that disables it.
		timePicker_nawm = (TimePicker) findViewById(R.id.timePicker_nawm);
		timePicker_nawm.setIs24HourView(true);
		timePicker_nawm.setCurrentHour(nawm_heure);
		timePicker_nawm.setCurrentMinute(nawm_min);

		// ajouter button NO
		Button no_adkar_alarm = (Button) findViewById(R.id.no_adkar_alarm);
		// The label is passed through ArabicUtilities.reshapeSentence before it is set. The other
		// texts use setTextArabicID instead.
		no_adkar_alarm.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
		no_adkar_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here writes nothing, so any change made on this screen, including a
				// new sound mode, is dropped.
				finish();
			}
		});

		Button ok_adkar_alarm = (Button) findViewById(R.id.ok_adkar_alarm);
		ok_adkar_alarm.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
		ok_adkar_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SAve ON-PERF
				SettingAdan.setPerBoolean(context, "active_adkar_sabah",
						checkBox_adkar_setting_sabah.isChecked());
				SettingAdan.setPerBoolean(context, "active_adkar_almassa",
						checkBox_adkar_setting_almasaa.isChecked());
				SettingAdan.setPerBoolean(context, "active_adkar_istikad",
						checkBox_adkar_setting_istikad.isChecked());
				SettingAdan.setPerBoolean(context, "active_adkar_nawm",
						checkBox_adkar_setting_nawm.isChecked());
				SettingAdan.setPerBoolean(context,
						"active_adkar_istikad_sobh", checkBox_istikad_sobh
								.isChecked());
				SettingAdan.setPerInt(context, "active_adkar_sound",
						sound_type);

				SettingAdan.setPerInt(context, "active_adkar_sabah_time",
						seekBar_adkar_setting_sabah.getProgress());
				SettingAdan.setPerInt(context,
						"active_adkar_almassaa_time",
						seekBar_adkar_setting_almasaa.getProgress());
				SettingAdan.setPerInt(context,
						"active_adkar_istikad_heure",
						timePicker_istikad.getCurrentHour());
				SettingAdan.setPerInt(context, "active_adkar_istikad_min",
						timePicker_istikad.getCurrentMinute());
				SettingAdan.setPerInt(context, "active_adkar_nawm_heure",
						timePicker_nawm.getCurrentHour());
				SettingAdan.setPerInt(context, "active_adkar_nawm_min",
						timePicker_nawm.getCurrentMinute());
				// UPDATE Daily adkar
				AdanUpdate adan = new AdanUpdate(context);
				adan.upDateAdkar();
				finish();
			}
		});

	}

	/**
	 * Resets the accordion to all closed: every expanded flag is cleared, every time panel is set
	 * to GONE, and every arrow shows expand_down. The four expand handlers rely on this before
	 * they open their own panel.
	 */
	public void goneAll() {
		// Tous false
		is_expand_sabah = false;
		is_expand_almassa = false;
		is_expand_istikad = false;
		is_expand_nawm = false;
		// Gone !
		layout_time_adkar_setting_sabah.setVisibility(View.GONE);
		expand_sabah_setting.setImageResource(R.drawable.expand_down);
		layout_time_adkar_setting_almasaa.setVisibility(View.GONE);
		expand_almassa_setting.setImageResource(R.drawable.expand_down);
		layout_time_adkar_setting_istikad.setVisibility(View.GONE);
		expand_istikad_setting.setImageResource(R.drawable.expand_down);
		layout_time_adkar_setting_nawm.setVisibility(View.GONE);
		expand_nawm_setting.setImageResource(R.drawable.expand_down);
	}

	/**
	 * MediaPlayer.create returns null when it cannot prepare the resource, which is why release is
	 * guarded by a null check.
	 */
	@Override
	protected void onDestroy() {
		// Frees the preview player created in onCreate.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}
}
