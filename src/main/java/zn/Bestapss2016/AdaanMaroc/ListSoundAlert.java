/*
 * Lets the user pick the alert sound and its source. The list shows seven bundled raw sounds,
 * beep1 to beep7; a saved name beepN checks row N-1, and OK stores beep followed by the checked
 * row plus 1. Tapping a row previews it through myMediaPlayer, which is replaced on each tap and
 * released in onDestroy. The radio buttons toggle between the list and a panel whose button opens
 * ListFileExplorer, and OK records source 0 or 1, falling back to 0 when no phone path is stored.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class ListSoundAlert  extends Activity {

    protected MediaPlayer myMediaPlayer;
    /**
     * The URI of each bundled beep, at the same index as its row.
     */
    private ArrayList<String> list_file_path;
    private ListView lv;
    /**
     * One-based here: it holds the N of the saved beepN, not a row index.
     */
    private int selectedpos;
    private Button btn_alert_sound_find;
    static int RESULTCODE = 20;
    protected int REQUESTCODE = 10;
    private RelativeLayout find_sound_layout;
    private RadioButton rb_from_app;
    private RadioButton rb_from_phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_sound_alert);

        TextView text_titre_sound_alert = (TextView)  findViewById(R.id.text_titre_sound_alert);
        ArabicUtilities.setTextArabicID(ListSoundAlert.this,text_titre_sound_alert,R.string.sound_alert_select);
        list_file_path=new ArrayList<String>();
        ArrayList<String> list = new ArrayList<String>();

        for(int i=1;i<=7;i++) {
            list.add(ArabicUtilities.reshapeSentence("رنة " + i));
            // The raw resources are named beep1 to beep7, so row i-1 plays beepi.
            String  path="android.resource://" + getApplicationContext().getPackageName() + "/raw/beep" + i;
            list_file_path.add(path);
        }

        lv = (ListView)findViewById(R.id.list_sound_alert);
        // Single-choice mode lets getCheckedItemPosition in the OK handler return the selected
        // row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(adapter);

        String alert_sound=SettingAdan.getPerString(this,"alert_salat_sound");

        // Defaults to beep1 when nothing is saved or when the name is not one of beep1 to beep7;
        // for example, a saved beep4 gives 4.
        selectedpos=1;
        for(int i=1;i<=7;i++){
            if(alert_sound.equals("beep"+i)){
                selectedpos=i;
                break;
            }
        }

        // Turns the one-based number into a row index; beep4 checks row 3.
        lv.setItemChecked(selectedpos-1, true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stops and releases the previous preview before starting the tapped one.
                if(myMediaPlayer!=null){
                    myMediaPlayer.stop();
                    myMediaPlayer.release();
                }

                // The row position indexes the URI list, which is built in the same order as the
                // rows.
                Uri Sound = Uri.parse(list_file_path.get(position));

                myMediaPlayer = MediaPlayer.create(getApplicationContext(),Sound);
                myMediaPlayer.start();

            }
        });




        btn_alert_sound_find = (Button) findViewById(R.id.btn_alert_sound_find);
        ArabicUtilities.setTextArabicCenterID(ListSoundAlert.this,btn_alert_sound_find,R.string.sound_alert_find);

        btn_alert_sound_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ListSoundAlert.this, ListFileExplorer.class);
                // Unlike the adhan picker, this request attaches no search_type extra.
                ListSoundAlert.this.startActivityForResult(i, REQUESTCODE);

            }
        });

        find_sound_layout=(RelativeLayout) findViewById(R.id.find_sound_layout);
        rb_from_app = (RadioButton)findViewById(R.id.rb_from_app);
        ArabicUtilities.setTextArabicID(ListSoundAlert.this,rb_from_app,R.string.from_app);
        rb_from_phone = (RadioButton)findViewById(R.id.rb_from_phone);
        ArabicUtilities.setTextArabicID(ListSoundAlert.this,rb_from_phone,R.string.from_phone);
        // A value of 1 restores the phone source with the find panel shown; any other value shows
        // the list.
        int alert_from=SettingAdan.getPerInt(getApplicationContext(),"alert_salat_from");
        if(alert_from==1) {

            rb_from_phone.setChecked(true);
            find_sound_layout.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
        else {
            rb_from_app.setChecked(true);
            find_sound_layout.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);    }


        Button btn_no = (Button)this.findViewById(R.id.no_sound_alert);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes without writing, so the saved sound and source stay unchanged.
                finish();
            }
        });


        Button btn_ok = (Button)this.findViewById(R.id.ok__sound_alert);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position =lv.getCheckedItemPosition();
                // Maps the row to a name, for example index 2 stores beep3; this is the inverse of
                // the lookup in onCreate.
                SettingAdan.setPerString(getApplicationContext(),"alert_salat_sound","beep"+(position+1));
                if(rb_from_app.isChecked()){
                    SettingAdan.setPerInt(getApplicationContext(),"alert_salat_from",0);
                }
                else {
                    SettingAdan.setPerInt(getApplicationContext(),"alert_salat_from",1);
                    String path_sound=SettingAdan.getPerString(getApplicationContext(),"alert_salat_from_phone_path");
                    // If the phone is chosen but no path is stored, the source reverts to the app
                    // list.
                    if(path_sound.equals("")){
                        SettingAdan.setPerInt(getApplicationContext(),"alert_salat_from",0);

                    }
                }

                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Releases the last preview when the screen goes away.
        if(myMediaPlayer!=null){
            myMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Only passes the call to the superclass; nothing from the returned Intent is read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows the list or the find panel depending on which radio button became checked; a tap that
     * leaves the button unchecked changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rb_from_app:
                if (checked){
                    find_sound_layout.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rb_from_phone:
                if (checked){
                    find_sound_layout.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
                break;
        }
    }


}
