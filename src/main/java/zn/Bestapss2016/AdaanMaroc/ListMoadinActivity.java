/*
 * Lets the user pick the adhan voice and where it comes from. Rows come first from the bundled raw
 * sounds named in the moadin array, then from each AdanDownloader.buildData entry whose mp3 exists
 * on external storage. Three parallel lists (row text, playable path, file name) are filled in
 * step, so one position indexes all three. Tapping a row previews it through the shared
 * myMediaPlayer field, which onStop stops and onDestroy releases. OK writes the checked name, its
 * position and the source choice to SettingAdan, then finishes; the radio buttons swap the list
 * for a panel whose button opens ListFileExplorer.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.adandownloader.AdanDownloader;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class ListMoadinActivity extends Activity {


    MediaPlayer myMediaPlayer=null;
    ListView lv;
    String[] listmoadin;
    int selectedpos=0;
    Typeface face;
    /**
     * Holds the playable URI or absolute path for each row, at the same index as the row text and
     * list_file_name.
     */
    ArrayList<String> list_file_path;
    /**
     * Holds the value stored in settings for each row: the raw resource name or the downloaded
     * file's base name.
     */
    ArrayList<String> list_file_name;
    private Button btn_moadin_find;
    static int RESULTCODE = 20;
    protected int REQUESTCODE = 10;
    public static final String SEARCH_ADAN="search_adan";
    private RelativeLayout find_moadin_layout;
    private RadioButton rb_from_app;
    private RadioButton rb_from_phone;
    private ArrayList<Map<String, String>> listitem_moaden;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmoadin);

        list_file_path=new ArrayList<String>();
        list_file_name=new ArrayList<String>();
        face = Typeface.createFromAsset(getAssets(), "regular.ttf");
        TextView text_titre_moadin = (TextView)  findViewById(R.id.text_titre_moadin);
        ArabicUtilities.setTextArabicID(ListMoadinActivity.this,text_titre_moadin,R.string.selectionmoadin);
        listmoadin=getResources().getStringArray(R.array.moadin);

        ArrayList<String> list= new ArrayList<String>();
        for(int i = 0; i < listmoadin.length; i++){
            list.add(ArabicUtilities.reshapeSentence("مؤذن "+(i+1)));
            // Builds an android.resource URI from the package and the raw resource name, so
            // MediaPlayer.create can open the bundled sound.
            String  path="android.resource://" + getApplicationContext().getPackageName() + "/raw/" + listmoadin[i];
            list_file_path.add(path);
            list_file_name.add(listmoadin[i]);
        }


        listitem_moaden = AdanDownloader.buildData();

        // Downloaded voices are appended after the bundled ones, so their positions start at
        // listmoadin.length.
        for (int _i=0; _i<listitem_moaden.size(); _i++){


            HashMap<String, String> data = (HashMap<String, String>) listitem_moaden.get(_i);
            String file_name = data.get("file_name");
            String titre = data.get("titre");

            File sd = Environment.getExternalStorageDirectory();
            // Looks for <sd>/AdanMaroc/<file_name>.mp3; an entry whose file is absent gets no row
            // and no path or name, which keeps the three lists the same length.
            File data1 = new File(sd ,"/AdanMaroc/"+file_name+".mp3");
            if(data1.exists()){
                list.add(ArabicUtilities.reshapeSentence(titre));
                list_file_path.add(data1.getAbsolutePath());
                list_file_name.add(file_name);
            }


        }





        lv = (ListView)findViewById(R.id.listmoadin);
        // Overrides getView to apply the regular.ttf face, black text and size 16 on every bind,
        // because rows may arrive as recycled views.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, list)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Get the current item from ListView
                View view = super.getView(position,convertView,parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                // Set the font and text color of the list item
                textView.setTypeface(face);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(16);
                return view;
            }
        };








        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(adapter);

        String azan=SettingAdan.getPerString(this,"adan_moadin");
        int salat_from=SettingAdan.getPerInt(this,"adan_position");

        // The default check is index 1, the second row; it is used when no voice is saved or when
        // the saved name matches no row, so the list must hold at least two rows.
        selectedpos=1;



        if(!azan.equals("")){
            // Takes the first row whose file name equals the saved one; for example, a saved name
            // at index 3 gives selectedpos 3.
            for(int i = 0; i < list_file_name.size(); i++) {
                if(azan.equals(list_file_name.get(i))){
                    selectedpos=i;
                    break;
                }
            }
        }

        lv.setItemChecked(selectedpos, true);
        // Writes the shown choice back at once, so a saved name that matches no row is replaced by
        // the default even if the user then cancels.
        SettingAdan.setPerString(getApplicationContext(),"adan_moadin",list_file_name.get(selectedpos));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stops and frees the previous preview so tapping rows never plays two sounds at
                // once nor keeps old players.
                if(myMediaPlayer!=null){
                    myMediaPlayer.stop();
                    myMediaPlayer.release();

                }



                // The position indexes list_file_path directly, which relies on the lists being
                // built in the same order as the adapter rows.
                Uri Sound = Uri.parse(list_file_path.get(position));

                myMediaPlayer = MediaPlayer.create(getApplicationContext(),Sound);
                myMediaPlayer.start();


            }
        });



        Button btn_no = (Button)this.findViewById(R.id.on_moadin);
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        Button btn_ok = (Button)this.findViewById(R.id.ok_moadin);
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A row is always checked here, because onCreate checks one.
                int position =lv.getCheckedItemPosition();
                SettingAdan.setPerString(getApplicationContext(),"adan_moadin",list_file_name.get(position));
                SettingAdan.setPerInt(getApplicationContext(),"adan_position",position);
                // Source 0 means the in-app list and 1 means a file from the phone.
                if(rb_from_app.isChecked()){
                    SettingAdan.setPerInt(getApplicationContext(),"adan_salat_from",0);
                }
                else {
                    SettingAdan.setPerInt(getApplicationContext(),"adan_salat_from",1);
                    String path_sound=SettingAdan.getPerString(getApplicationContext(),"adan_salat_from_phone_path");
                    // If the phone source is chosen but no path is stored, the source falls back
                    // to 0 so the list choice is used.
                    if(path_sound.equals("")){
                        SettingAdan.setPerInt(getApplicationContext(),"adan_salat_from",0);
                    }

                }

                finish();
            }
        });


        find_moadin_layout=(RelativeLayout) findViewById(R.id.find_moadin_layout);
        rb_from_app = (RadioButton)findViewById(R.id.rb_from_app);
        ArabicUtilities.setTextArabicID(ListMoadinActivity.this,rb_from_app,R.string.from_app);
        rb_from_phone = (RadioButton)findViewById(R.id.rb_from_phone);
        ArabicUtilities.setTextArabicID(ListMoadinActivity.this,rb_from_phone,R.string.from_phone);
        // Restores the source; any value other than 1 shows the list.
        int alert_from=SettingAdan.getPerInt(getApplicationContext(),"adan_salat_from");
        if(alert_from==1) {

            rb_from_phone.setChecked(true);
            find_moadin_layout.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
        else {
            rb_from_app.setChecked(true);
            find_moadin_layout.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }



        btn_moadin_find = (Button) findViewById(R.id.btn_moadin_find);
        ArabicUtilities.setTextArabicCenterID(ListMoadinActivity.this,btn_moadin_find,R.string.sound_alert_find);

        btn_moadin_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListMoadinActivity.this, ListFileExplorer.class);
                // Tags the request with SEARCH_ADAN under search_type, and REQUESTCODE identifies
                // the returned result.
                i.putExtra("search_type",SEARCH_ADAN);
                ListMoadinActivity.this.startActivityForResult(i, REQUESTCODE);

            }
        });


    }



    /**
     * Acts only when the tapped button has become checked, and shows exactly one of the list or
     * the find panel.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rb_from_app:
                if (checked){
                    find_moadin_layout.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rb_from_phone:
                if (checked){
                    find_moadin_layout.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onStop() {

        // Stops playback when the screen leaves view but keeps the player; releasing it is left to
        // onDestroy.
        if(myMediaPlayer!=null){
            myMediaPlayer.stop();

        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Frees the last preview's player once the screen is gone.
        if(myMediaPlayer!=null){
            myMediaPlayer.release();

        }
        super.onDestroy();
    }
}
