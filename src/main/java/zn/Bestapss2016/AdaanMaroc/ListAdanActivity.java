/*
 * Edits six on/off preferences, one per checkbox, stored as check_sobh, check_dohr, check_asr,
 * check_maghrib, check_isha and check_jumoaa. Each box is labelled through ArabicUtilities and
 * loaded from SettingAdan; the OK button writes all six back and closes, while the cancel button
 * closes without writing.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class ListAdanActivity extends Activity {

	CheckBox check_sobh;
	CheckBox check_dohr;
	CheckBox check_asr;
	CheckBox check_maghrib;
	CheckBox check_isha;
	CheckBox check_jumoua;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_adan);
		
		check_sobh = (CheckBox)findViewById(R.id.checkBox_sobh);
		check_dohr = (CheckBox)findViewById(R.id.checkBox_dohr);
		check_asr = (CheckBox)findViewById(R.id.checkBox_asr);
		check_maghrib = (CheckBox)findViewById(R.id.checkBox_maghrib);
		check_isha = (CheckBox)findViewById(R.id.checkBox_isha);
		// check_jumoua is stored under the key "check_jumoaa", not its own name; load and save
		// here both use that spelling and must keep matching.
		check_jumoua = (CheckBox)findViewById(R.id.checkBox_jumoua);
		
		ArabicUtilities.setTextArabicID(this,check_sobh,R.string.checkBox_sobh );
		ArabicUtilities.setTextArabicID(this,check_dohr,R.string.checkBox_dohr );
		ArabicUtilities.setTextArabicID(this,check_asr,R.string.checkBox_asr );
		ArabicUtilities.setTextArabicID(this,check_maghrib,R.string.checkBox_maghrib );
		// The isha box takes its label from R.string.checkBox_icha, whose spelling differs from
		// the view id.
		ArabicUtilities.setTextArabicID(this,check_isha,R.string.checkBox_icha );
		ArabicUtilities.setTextArabicID(this,check_jumoua,R.string.checkBox_jumoua );
		
		// Values are only loaded here; nothing is saved until OK, so toggling boxes and cancelling
		// leaves every preference as it was.
		check_sobh.setChecked(SettingAdan.getPerBoolean(this, "check_sobh"));
		check_dohr.setChecked(SettingAdan.getPerBoolean(this, "check_dohr"));
		check_asr.setChecked(SettingAdan.getPerBoolean(this, "check_asr"));
		check_maghrib.setChecked(SettingAdan.getPerBoolean(this, "check_maghrib"));
		check_isha.setChecked(SettingAdan.getPerBoolean(this, "check_isha"));
		check_jumoua.setChecked(SettingAdan.getPerBoolean(this, "check_jumoaa"));
		
		TextView text_titre_adan = (TextView)findViewById(R.id.tv_adan_titre);
		ArabicUtilities.setTextArabicID(this,text_titre_adan,R.string.selectionadan );
		
		Button btn_no = (Button)findViewById(R.id.no_adan);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
				
			}
		});
        
        Button btn_ok = (Button) findViewById(R.id.ok_adan);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// All six keys are first reset to false and then set true for each checked box, so
				// every key ends equal to its box's state; e.g. with only dohr and isha checked,
				// those two end true and the other four false.
				SettingAdan.setPerBoolean(getApplicationContext(), "check_sobh", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_dohr", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_asr", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_maghrib", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_isha", false);
				SettingAdan.setPerBoolean(getApplicationContext(), "check_jumoaa", false);
				if(check_sobh.isChecked())
				 SettingAdan.setPerBoolean(getApplicationContext(), "check_sobh", true);
				if(check_dohr.isChecked())
					 SettingAdan.setPerBoolean(getApplicationContext(), "check_dohr", true);
				if(check_asr.isChecked())
					 SettingAdan.setPerBoolean(getApplicationContext(), "check_asr", true);
				if(check_maghrib.isChecked())
					 SettingAdan.setPerBoolean(getApplicationContext(), "check_maghrib", true);
				if(check_isha.isChecked())
					 SettingAdan.setPerBoolean(getApplicationContext(), "check_isha", true);
				if(check_jumoua.isChecked())
					 SettingAdan.setPerBoolean(getApplicationContext(), "check_jumoaa", true);
				// Closes without setting a result code.
				finish();
				
			}
		});
	}

}
