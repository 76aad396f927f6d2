/*
 * Lets the user adjust six per-prayer offsets with sliders and saves them to settings. onCreate
 * labels the rows in reshaped Arabic text, loads each stored offset and passes it to setSeekBar.
 * setSeekBar maps the range -10..+10 onto a 0..20 slider and keeps a signed label in step while
 * the user drags. OK writes every slider back as progress minus 10 and closes the screen; No
 * closes it without saving.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AdanTimeSettingActivity extends Activity {
	
	SeekBar seekbar_sobh,seekbar_dohr,seekbar_asr,seekbar_shorok,seekbar_maghrib,seekbar_isha;
	TextView tv_offset_sobh,tv_offset_shorok,tv_offset_dohr,tv_offset_asr,tv_offset_maghrib,tv_offset_isha;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adan_time_setting);

        
        tv_offset_sobh=(TextView)findViewById(R.id.tv_offset_sobh);
        tv_offset_shorok=(TextView)findViewById(R.id.tv_offset_shorok);
        tv_offset_dohr=(TextView)findViewById(R.id.tv_offset_dohr);
        tv_offset_asr=(TextView)findViewById(R.id.tv_offset_asr);
        tv_offset_maghrib=(TextView)findViewById(R.id.tv_offset_maghrib);
        tv_offset_isha=(TextView)findViewById(R.id.tv_offset_isha);
        

        
        TextView tv_time_adan_titre=(TextView)findViewById(R.id.tv_adan_time_titre);
        TextView tv_time_adan_shorok=(TextView)findViewById(R.id.tv_time_adan_shorok);
        TextView tv_time_adan_sobh=(TextView)findViewById(R.id.tv_time_adan_sobh);
        TextView tv_time_adan_dohr=(TextView)findViewById(R.id.tv_time_adan_dohr);
        TextView tv_time_adan_asr=(TextView)findViewById(R.id.tv_time_adan_asr);
        TextView tv_time_adan_maghrib=(TextView)findViewById(R.id.tv_time_adan_maghrib);
        TextView tv_time_adan_isha=(TextView)findViewById(R.id.tv_time_adan_isha);
        

        ArabicUtilities.setTextArabicID(this, tv_time_adan_titre, R.string.selection_adan_time_setting);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_shorok, R.string.shourouk);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_sobh, R.string.sobh);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_dohr, R.string.dohr);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_asr, R.string.asr);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_maghrib, R.string.maghrib);
        ArabicUtilities.setTextArabicID(this, tv_time_adan_isha, R.string.isha);
        
        
       
        seekbar_sobh=(SeekBar)findViewById(R.id.seekBar_adan_time_sobh);
        seekbar_shorok=(SeekBar)findViewById(R.id.seekBar_adan_time_shorok);
        seekbar_dohr=(SeekBar)findViewById(R.id.seekBar_adan_time_dohr);
        seekbar_asr=(SeekBar)findViewById(R.id.seekBar_adan_time_asr);
        seekbar_maghrib=(SeekBar)findViewById(R.id.seekBar_adan_time_maghrib);
        seekbar_isha=(SeekBar)findViewById(R.id.seekBar_adan_time_isha);
        

        // The stored offsets are read with the same keys the OK button writes, so a saved value
        // reappears when the screen is reopened.
        int off_sobh=SettingAdan.getPerInt(getApplicationContext(), "offset_sobh");
        int off_shorok=SettingAdan.getPerInt(getApplicationContext(), "offset_shorok");
        int off_dohr=SettingAdan.getPerInt(getApplicationContext(), "offset_dohr");
        int off_asr=SettingAdan.getPerInt(getApplicationContext(), "offset_asr");
        int off_maghrib=SettingAdan.getPerInt(getApplicationContext(), "offset_maghrib");
        int off_isha=SettingAdan.getPerInt(getApplicationContext(), "offset_isha");
        
        
        setSeekBar(seekbar_sobh,tv_offset_sobh,off_sobh);
        setSeekBar(seekbar_shorok,tv_offset_shorok,off_shorok);
        setSeekBar(seekbar_dohr,tv_offset_dohr,off_dohr);
        setSeekBar(seekbar_asr,tv_offset_asr,off_asr);
        setSeekBar(seekbar_maghrib,tv_offset_maghrib,off_maghrib);
        setSeekBar(seekbar_isha,tv_offset_isha,off_isha);
        
        
        
        Button btn_no=(Button)findViewById(R.id.no_time_setting_adan); 
        btn_no.setText(ArabicUtilities.reshapeSentence(getString(R.string.no_button)));
 
        btn_no.setOnClickListener(new View.OnClickListener()
        {
        
    		@Override
            public void onClick(View view)
            {
                    	// Leaves without writing anything, so all stored offsets keep the values
                    	// loaded in onCreate.
                    	AdanTimeSettingActivity.this.finish();
                    }
        }); 
        
        Button btn_ok=(Button)findViewById(R.id.ok_time_setting_adan); 
        btn_ok.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok_button)));
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
        
    		@Override
            public void onClick(View view)
            {
        			// Turns the 0..20 slider position back into a signed offset: position 7 is
        			// saved as -3 and position 10 as 0. All six values are written together, even
        			// those the user did not touch.
        			SettingAdan.setPerInt(getApplicationContext(), "offset_sobh",seekbar_sobh.getProgress()-10);
        			SettingAdan.setPerInt(getApplicationContext(), "offset_shorok",seekbar_shorok.getProgress()-10);
        			SettingAdan.setPerInt(getApplicationContext(), "offset_dohr",seekbar_dohr.getProgress()-10);
        			SettingAdan.setPerInt(getApplicationContext(), "offset_asr",seekbar_asr.getProgress()-10);
        			SettingAdan.setPerInt(getApplicationContext(), "offset_maghrib",seekbar_maghrib.getProgress()-10);
        			SettingAdan.setPerInt(getApplicationContext(), "offset_isha",seekbar_isha.getProgress()-10);

      				AdanTimeSettingActivity.this.finish();
                    }
        }); 

    }
    /**
     * Decodes a drawable resource and scales it to the given size without filtering, then wraps it
     * for use as a Drawable.
     */
    public Drawable resizeMapIcons(int resImgInt, int width, int height){
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), resImgInt);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return new BitmapDrawable(resizedBitmap);
    }
        
    public void setSeekBar(SeekBar seekbar,final TextView textView,int offset){
    	// The slider runs from 0 to 2*10 with 10 as the zero point. A stored offset of -3 puts the
    	// thumb at 7, and +4 puts it at 14. Values outside -10..+10 are clamped by SeekBar, so
    	// saving would then store the clamped value.
    	int progess=10;
        seekbar.setMax(2*progess);
        seekbar.setProgress(offset+progess);
        // Only positive values get an explicit "+"; zero shows as "0", and negative numbers
        // already carry their minus sign.
        if(offset<=0){
        	textView.setText(""+offset);
        	
        }
        else{
        	textView.setText("+"+offset);
        }
        
        // The listener is attached after setProgress, so the initial label comes from the branch
        // above. From then on, every change, whether made by the user or by code, relabels the
        // text view with the same formatting.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
 			@Override
 			public void onStopTrackingTouch(SeekBar seekBar) {
 			}
 
 			@Override
 			public void onStartTrackingTouch(SeekBar seekBar) {
 			}
 
 			@Override
 			public void onProgressChanged(SeekBar seekBar, int progress,
 					boolean fromUser) {
 					// Applies the same shift by 10 that OK uses when saving, so the label always
 					// shows the value that would be stored.
 					progress=progress-10;
                    if(progress<=0){
                    	textView.setText(""+progress);
                    	
                    }
                    else{
                    	textView.setText("+"+progress);
                    }
 			}
        });
 	}
}
