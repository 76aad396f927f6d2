/*
 * Lets the user choose which of the five daily prayers get an advance alert and how many minutes
 * before each one, storing both through SettingAdan. onCreate loads each checkbox from its boolean
 * key and the spinner from "alert_minutes", then labels everything via ArabicUtilities. The OK
 * button writes every checkbox state and the spinner position back, then calls
 * AdanUpdate.UpdateAll before closing. The other button closes without saving.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AlertActivity extends Activity {

	/**
	 * Each box mirrors a preference key of the same name, for example check_alert_asr.
	 */
	CheckBox check_alert_sobh, check_alert_dohr, check_alert_asr, check_alert_maghrib, check_alert_isha;

	Spinner sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_alert);

		check_alert_sobh = (CheckBox) findViewById(R.id.checkBox_alert_sobh);
		check_alert_dohr = (CheckBox) findViewById(R.id.checkBox_alert_dohr);
		check_alert_asr = (CheckBox) findViewById(R.id.checkBox_alert_asr);
		check_alert_maghrib = (CheckBox) findViewById(R.id.checkBox_alert_maghrib);
		check_alert_isha = (CheckBox) findViewById(R.id.checkBox_alert_isha);

		check_alert_sobh.setChecked(SettingAdan.getPerBoolean(AlertActivity.this, "check_alert_sobh"));
		check_alert_dohr.setChecked(SettingAdan.getPerBoolean(AlertActivity.this, "check_alert_dohr"));
		check_alert_asr.setChecked(SettingAdan.getPerBoolean(AlertActivity.this, "check_alert_asr"));
		check_alert_maghrib.setChecked(SettingAdan.getPerBoolean(AlertActivity.this, "check_alert_maghrib"));
		check_alert_isha.setChecked(SettingAdan.getPerBoolean(AlertActivity.this, "check_alert_isha"));

		TextView text_titre_alert = (TextView) findViewById(R.id.text_titre_alert);
		ArabicUtilities.setTextArabicID(this, text_titre_alert, R.string.selection_alert);

		ArabicUtilities.setTextArabicID(this, check_alert_sobh, R.string.checkBox_alert_sobh);
		ArabicUtilities.setTextArabicID(this, check_alert_dohr, R.string.checkBox_alert_dohr);
		ArabicUtilities.setTextArabicID(this, check_alert_asr, R.string.checkBox_alert_asr);
		ArabicUtilities.setTextArabicID(this, check_alert_maghrib, R.string.checkBox_alert_maghrib);
		ArabicUtilities.setTextArabicID(this, check_alert_isha, R.string.checkBox_alert_isha);

		TextView titre_nimute_avant_appel = (TextView) findViewById(R.id.titre_nimute_avant_appel);
		ArabicUtilities.setTextArabicID(this, titre_nimute_avant_appel, R.string.titre_nimute_avant_appel);
		TextView titre_active_alarm_avant = (TextView) findViewById(R.id.titre_active_alarm_avant);
		ArabicUtilities.setTextArabicID(this, titre_active_alarm_avant, R.string.titre_active_alarm_avant);

		// Builds 26 entries for 0 to 25 minutes, so each entry's position equals its minute count;
		// the 7-minute entry, for example, sits at position 7.
		ArrayList<String> tExp = new ArrayList<String>();
		tExp.add(ArabicUtilities.reshape("0 دقيقة"));
		tExp.add(ArabicUtilities.reshape("1 دقيقة"));
		for (int i = 2; i <= 25; i++) {
			// Only the Arabic word is reshaped; the number is prepended as is.
			tExp.add(i + ArabicUtilities.reshape(" دقائق"));
		}

		sp = (Spinner) findViewById(R.id.spinner_alert);

		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(AlertActivity.this, android.R.layout.simple_list_item_1, tExp);

		adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adp1);

		// The stored value is used directly as a spinner position, which relies on the position =
		// minutes layout built above.
		int minutes = SettingAdan.getPerInt(getApplicationContext(), "alert_minutes");
		sp.setSelection(minutes, true);

		Button btn_no = (Button) findViewById(R.id.no_alert);
		btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without writing any preference, so edits to the boxes or the spinner are
				// dropped.
				finish();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.ok_alert);
		btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing all five keys first and then setting the checked ones leaves each key
				// equal to its box's state.
				SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_sobh", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_dohr", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_asr", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_maghrib", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_isha", false);

				if (check_alert_sobh.isChecked()) {
					SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_sobh", true);
				}
				if (check_alert_dohr.isChecked()) {
					SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_dohr", true);
				}
				if (check_alert_asr.isChecked()) {
					SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_asr", true);
				}
				if (check_alert_maghrib.isChecked()) {
					SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_maghrib", true);
				}
				if (check_alert_isha.isChecked()) {
					SettingAdan.setPerBoolean(getApplicationContext(), "check_alert_isha", true);
				}

				// Saved as the position, which by the list layout is the number of minutes.
				int position = sp.getSelectedItemPosition();
				SettingAdan.setPerInt(getApplicationContext(), "alert_minutes", position);

				AdanUpdate adan = new AdanUpdate(getApplicationContext());
				// Runs only after every preference above is saved; moving it earlier would run it
				// before the new choices are stored.
				adan.UpdateAll();

				finish();
			}
		});

	}
}
