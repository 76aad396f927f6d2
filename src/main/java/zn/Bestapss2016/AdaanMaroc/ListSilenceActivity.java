/*
 * Edits the silence settings: one checkbox per prayer (sobh, dohr, asr, maghrib, isha) and two
 * spinners for the minutes before silence turns on and before it turns off. Every control is
 * loaded from SettingAdan in onCreate, but nothing is written until OK is pressed, and the no
 * button just finishes. The first spinner lists 0 to 60, so its position is the minute count. The
 * second lists 2 to 60, so it is stored as position plus 2 and restored by subtracting 2.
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

public class ListSilenceActivity extends Activity {


    /**
     * The minutes-on spinner; its row index equals the minute value.
     */
    Spinner sp;
    /**
     * The minutes-off spinner; its row index is the minute value minus 2.
     */
    Spinner sp_off;
    CheckBox  check_silence_sobh;
    CheckBox  check_silence_dohr;
    CheckBox  check_silence_asr;
    CheckBox  check_silence_maghrib;
    CheckBox  check_silence_isha;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_silence);
        check_silence_sobh = (CheckBox)  findViewById(R.id.checkBox_silence_sobh);
        check_silence_dohr = (CheckBox)  findViewById(R.id.checkBox_silence_dohr);
        check_silence_asr = (CheckBox)  findViewById(R.id.checkBox_silence_asr);
        check_silence_maghrib = (CheckBox)  findViewById(R.id.checkBox_silence_maghrib);
        check_silence_isha = (CheckBox)  findViewById(R.id.checkBox_silence_isha);

        ArabicUtilities.setTextArabicID(ListSilenceActivity.this,check_silence_sobh,R.string.checkBox_silence_sobh);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this,check_silence_dohr,R.string.checkBox_silence_dohr);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this,check_silence_asr,R.string.checkBox_silence_asr);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this,check_silence_maghrib,R.string.checkBox_silence_maghrib);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this,check_silence_isha,R.string.checkBox_silence_isha);


        TextView text_titre_silence = (TextView) findViewById(R.id.text_titre_silence);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this, text_titre_silence, R.string.selection_silence);

        TextView titre_nimutes_apres_appel = (TextView) findViewById(R.id.qibla_degree);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this, titre_nimutes_apres_appel, R.string.titre_nimutes_apres_appel);

        TextView titre_active_silence_apres = (TextView) findViewById(R.id.titre_active_silence_apres);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this, titre_active_silence_apres, R.string.titre_active_silence_apres);

        TextView titre_desactive_silence_apres = (TextView) findViewById(R.id.titre_desactive_silence_apres);
        ArabicUtilities.setTextArabicID(ListSilenceActivity.this, titre_desactive_silence_apres, R.string.titre_desactive_silence_apres);


        // Each box mirrors the boolean stored under the same key that the OK handler writes.
        check_silence_sobh.setChecked(SettingAdan.getPerBoolean(ListSilenceActivity.this,"check_silence_sobh"));
        check_silence_dohr.setChecked(SettingAdan.getPerBoolean(ListSilenceActivity.this,"check_silence_dohr"));
        check_silence_asr.setChecked(SettingAdan.getPerBoolean(ListSilenceActivity.this,"check_silence_asr"));
        check_silence_maghrib.setChecked(SettingAdan.getPerBoolean(ListSilenceActivity.this,"check_silence_maghrib"));
        check_silence_isha.setChecked(SettingAdan.getPerBoolean(ListSilenceActivity.this,"check_silence_isha"));


        ArrayList<String> tExp = new ArrayList<String>();

        // 0 and 1 take the singular word and 2 to 60 the plural, giving 61 rows in which index i
        // shows i minutes.
        tExp.add(0+ArabicUtilities.reshape(" دقيقة"));
        tExp.add(1+ArabicUtilities.reshape(" دقيقة"));

        for(int i=2;i<=60;i++ ){
            tExp.add(i+ArabicUtilities.reshape(" دقائق"));
        }

        ArrayList<String> tExp_off = new ArrayList<String>();

        // Starts at 2 and gives 59 rows, so this offset must be applied both when reading the
        // setting and when writing it.
        for(int i=2;i<=60;i++ ){
            tExp_off.add(i+ArabicUtilities.reshape(" دقائق"));
        }




        // The closed spinner uses simple_list_item_1 and its open list uses the standard dropdown
        // layout.
        sp = (Spinner)this.findViewById(R.id.spinner_silence);
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,tExp);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adp1);
        int minutes_on=SettingAdan.getPerInt(getApplicationContext(),"silence_minutes");
        // The stored minutes are used directly as the row index; for example, a stored 5 selects
        // row 5, which reads 5 minutes.
        sp.setSelection(minutes_on,true);



        sp_off = (Spinner)this.findViewById(R.id.spinner_silence_off);
        ArrayAdapter<String> adp_off = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,tExp_off);
        adp_off.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_off.setAdapter(adp_off);
        // Stored as minutes and turned into a row index on the next line; for example, 10 becomes
        // row 8.
        int minutes_off=SettingAdan.getPerInt(getApplicationContext(),"silence_minutes_off");
        // the "off" list starts at 2 minutes
        sp_off.setSelection(minutes_off-2,true);


        Button btn_no = (Button)this.findViewById(R.id.no_silence);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves without writing, so every setting keeps the value it had when the screen
                // opened.
                finish();
            }
        });


        Button btn_ok = (Button)this.findViewById(R.id.ok_silence);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All five flags are cleared first and then set true for each checked box, so
                // every key ends up equal to its checkbox.
                SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_sobh",false);
                SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_dohr",false);
                SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_asr",false);
                SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_maghrib",false);
                SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_isha",false);

                if(check_silence_sobh.isChecked()){
                    SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_sobh",true);
                }
                if(check_silence_dohr.isChecked()){
                    SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_dohr",true);
                }
                if(check_silence_asr.isChecked()){
                    SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_asr",true);
                }
                if(check_silence_maghrib.isChecked()){
                    SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_maghrib",true);
                }
                if(check_silence_isha.isChecked()){
                    SettingAdan.setPerBoolean(getApplicationContext(),"check_silence_isha",true);
                }

                // The on spinner's row index is stored as it is, because index and minutes are the
                // same.
                int position =sp.getSelectedItemPosition();
                SettingAdan.setPerInt(getApplicationContext(), "silence_minutes", position);
                int position_off =sp_off.getSelectedItemPosition();
                // Adds back the 2-minute offset: the first row (index 0) stores 2 and the last
                // (index 58) stores 60.
                SettingAdan.setPerInt(getApplicationContext(), "silence_minutes_off", position_off+2);

                finish();
            }
        });


    }
}
