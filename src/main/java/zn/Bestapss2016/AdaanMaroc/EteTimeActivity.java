/*
 * Lets the user switch the "ete_time" preference on or off. The checkbox starts from the stored
 * value, and a warning text is shown or hidden as the box is toggled. Only the OK button writes
 * the box state back through SettingAdan; the cancel button closes without saving. Labels are set
 * through ArabicUtilities before use.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class EteTimeActivity extends Activity {

	Spinner sp;
	CheckBox check_ete_time;
	TextView textv;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ete_time);
		
		// Same view id as check_ete_time below, taken as a TextView only to set its reshaped
		// label.
		TextView checkBox_ete_time = (TextView)findViewById(R.id.checkBox_ete_time);
		ArabicUtilities.setTextArabicID(this,checkBox_ete_time,R.string.checkBox_ete_time );
		
		TextView text_ete_time_attention = (TextView)findViewById(R.id.text_ete_time_attention);
		ArabicUtilities.setTextArabicID(this,text_ete_time_attention,R.string.text_ete_time_attention );
		
		check_ete_time = (CheckBox)findViewById(R.id.checkBox_ete_time);
		textv = (TextView)findViewById(R.id.text_ete_time_attention);
		// Set before the listener is attached, so loading the stored value does not change the
		// warning's visibility; it keeps its layout setting until the user toggles the box.
		check_ete_time.setChecked(SettingAdan.getPerBoolean(this, "ete_time"));
		check_ete_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					textv.setVisibility(View.VISIBLE);
				}else{
					textv.setVisibility(View.GONE);
				}
				
			}}
		);
		TextView text_titre_ete = (TextView)findViewById(R.id.text_titre_ete);
		ArabicUtilities.setTextArabicID(this,text_titre_ete,R.string.selection_ete_time );
		
		Button btn_no = (Button)findViewById(R.id.no_ete_time);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
				
			}
		});
        
        Button btn_ok = (Button) findViewById(R.id.ok_ete_time);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Writes the box state even when unchanged, then closes.
				SettingAdan.setPerBoolean(getApplicationContext(), "ete_time", check_ete_time.isChecked());
				finish();
				
			}
		});
	}

}
