/*
 * Shows one month of prayer times as a grid of 31 rows by 9 columns: weekday, Gregorian day, Hijri
 * day and six prayer times. createTable builds the cells once into nine column layouts and records
 * them in time_prayer. setPrayerTime then fills those cells from the database for the chosen city
 * and month, highlights today, and blanks the rows past the month's end. The previous and next
 * buttons change a running month offset from the month current at opening and refill the same
 * cells. Both methods use the field i as their loop counter and are synchronized on the activity.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.jislamic.hijri.HijriCalendar;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class AdanCalendarList extends Activity {

	LinearLayout Layout_days,Layout_hijri,Layout_sobh,Layout_chrouk,Layout_dohr,Layout_asr,Layout_maghrib,Layout_icha,layout_days_name;
	TextView cal_titre_sobh,cal_titre_chourouk,cal_titre_dohr,cal_titre_asr,cal_titre_maghrib,cal_titre_isha,cal_titre_hijri,cal_titre_jour_mois,cal_titre_jour_name,cal_mois;
	ProgressBar prog_waiting;
	MyDatabase db;
	int i=0;
	DecimalFormat decimalFormat;

	private int mois,jour_hijri,mois_hijri,offset;

	private AdanCalendarList context;
	String villeAR,villeFr;
	private int comp;	
	
	String sobh,shourouk,dohr,asr,maghrib,isha;
	Cursor TimeAthan;
	ImageButton pre_month,next_month;
	private int offset_mois=0;
	TextView[][] time_prayer;
	TextView time;
	HijriCalendar hijriCalendar;

	/**
	 * Creates one grid cell and stores it at time_prayer[ligne-1][col], so ligne is 1-based here
	 * while setTime takes a 0-based row.
	 */
	public TextView getTextView(int ligne, int col){
		TextView time=new TextView(this);
		time.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		time.setGravity(Gravity.CENTER);
		
		time.setTextColor(getResources().getColor(R.color.color_cal_time));
		time.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cal_time));
		
		time_prayer[ligne-1][col]=time;
		return time;
	}
	/**
	 * Each call first restores the normal border, so a cell highlighted as today loses its
	 * highlight when another month is shown in it.
	 */
	@SuppressWarnings("deprecation")
	public void setTime(int ligne,int col,String text,boolean isStyle){
		time=time_prayer[ligne][col];		
		time.setText(text);
		time.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cal_time));
		if (isStyle)
			time.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cal_time_today));
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adan_calendar_list);
		cal_mois=(TextView)findViewById(R.id.cal_mois);
		context=this;
		db=new MyDatabase(this);

		decimalFormat = new DecimalFormat("00");
		layout_days_name=(LinearLayout)findViewById(R.id.cal_layout_days_name);
		Layout_days=(LinearLayout)findViewById(R.id.cal_layout_days);
		Layout_hijri=(LinearLayout)findViewById(R.id.cal_layout_hijri);
		Layout_sobh=(LinearLayout)findViewById(R.id.cal_layout_sobh);
		Layout_chrouk=(LinearLayout)findViewById(R.id.cal_layout_chorouk);
		Layout_dohr=(LinearLayout)findViewById(R.id.cal_layout_dohr);
		Layout_asr=(LinearLayout)findViewById(R.id.cal_layout_asr);
		Layout_maghrib=(LinearLayout)findViewById(R.id.cal_layout_maghrib);
		Layout_icha=(LinearLayout)findViewById(R.id.cal_layout_icha);
		prog_waiting=(ProgressBar)findViewById(R.id.cal_prog_bar);
		
		cal_titre_isha=(TextView)findViewById(R.id.cal_titre_isha);
		cal_titre_maghrib=(TextView)findViewById(R.id.cal_titre_maghrib);
		cal_titre_asr=(TextView)findViewById(R.id.cal_titre_asr);
		cal_titre_dohr=(TextView)findViewById(R.id.cal_titre_dohr);
		cal_titre_chourouk=(TextView)findViewById(R.id.cal_titre_chorouk);
		cal_titre_sobh=(TextView)findViewById(R.id.cal_titre_sobh);
		cal_titre_hijri=(TextView)findViewById(R.id.cal_titre_hijri);
		cal_titre_jour_mois=(TextView)findViewById(R.id.cal_titre_jour);
		cal_titre_jour_name=(TextView)findViewById(R.id.cal_titre_jour_name);

		
		cal_titre_sobh.setText(ArabicUtilities.reshapeSentence("الصبح"));
		cal_titre_chourouk.setText(ArabicUtilities.reshapeSentence("الشروق"));
		cal_titre_dohr.setText(ArabicUtilities.reshapeSentence("الظهر"));
		cal_titre_asr.setText(ArabicUtilities.reshapeSentence("العصر"));
		cal_titre_maghrib.setText(ArabicUtilities.reshapeSentence("المغرب"));
		cal_titre_isha.setText(ArabicUtilities.reshapeSentence("العشاء"));
		cal_titre_hijri.setText(ArabicUtilities.reshapeSentence("الهجري"));
		cal_titre_jour_name.setText(ArabicUtilities.reshapeSentence("الأيام"));
		int dim1=31,dim2=9;
		// Rows cover the longest month (31 days); columns are weekday, day, Hijri day, sobh,
		// shourouk, dohr, asr, maghrib and isha, matching the column indexes used in createTable
		// and setPrayerTime.
		time_prayer=(TextView[][]) Array.newInstance(TextView.class, dim1,dim2);

		
		final Calendar calendar=Calendar.getInstance();
		// Both city names are read, but only the French name is used as the database key when
		// querying times.
		villeFr=SettingAdan.getPerString(this, "nomville_fr");		
		villeAR=SettingAdan.getPerString(this, "nomville_ar");		
		
		// This base month never changes after opening; navigation works only through offset_mois.
		mois=calendar.get(Calendar.MONTH);
        new AsyncTask<Integer,Void,Void>(){
        	
 	        @Override
 	        protected void onPreExecute(){
 	        	runOnUiThread(new Runnable(){
 	                public void run(){
 	                	prog_waiting.setVisibility(View.VISIBLE);
 	     			
 	                	}
 	            });
 	        }
 	        @Override
 	        protected Void doInBackground(Integer...params){
 	        	// The work is posted back to the UI thread because it creates and edits views, so
 	        	// the background thread only queues it. The table runnable is queued before the
 	        	// task's result, so the progress bar is hidden after the grid is filled.
 	        	// createTable must run before setPrayerTime, because setTime reads cells from
 	        	// time_prayer.
 	        	runOnUiThread(new Runnable(){
 	                public void run(){
	        			createTable();
	        			setPrayerTime(mois,villeFr,0);
 	                }
 	            });
 	        	return null;
 	        }
 	        @Override
 	        protected void onPostExecute(Void result){
 	          
 	        	runOnUiThread(new Runnable(){
 	                public void run(){
 	                	
 	                	  
 	                	prog_waiting.setVisibility(View.INVISIBLE);

 	                }
 	            });
 	            
 	        }
 	    }
 	    .execute(0);
		
        prog_waiting.setVisibility(View.VISIBLE);
	
       //Button button  
        next_month=(ImageButton)findViewById(R.id.cal_next_month);
        next_month.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View view)
            {
				runOnUiThread(new Runnable(){
	                public void run(){

					// Clicks add up from the opening month: two clicks on next give offset 2, and
					// a following click on previous gives 1.
					offset_mois+=1;
					setPrayerTime(mois,villeFr,offset_mois);
	                }
	        	});
           }
        });
       //Button button  
        pre_month=(ImageButton)findViewById(R.id.cal_pre_month);
        pre_month.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View view)
            {
				runOnUiThread(new Runnable(){
	                public void run(){

					offset_mois-=1;
					setPrayerTime(mois,villeFr,offset_mois);
	                }
	        	});
           }
        });
		
	}

	
	/**
	 * The parameter mois shadows the field and holds the opening month; the shifted month is
	 * computed locally and not stored.
	 */
	public synchronized void setPrayerTime(int mois,String ville,int offset_mois){
		boolean isStyle=false;
		Calendar calendar=Calendar.getInstance();
		int j_now=calendar.get(Calendar.DAY_OF_MONTH);
		int m_now=calendar.get(Calendar.MONTH);
		int an_now=calendar.get(Calendar.YEAR);
		int y_now=an_now;
		
		ArabicUtilities.setTextArabicCenter(this, cal_mois, Utils.moisArabe(mois+1)+"  "+an_now);
        cal_titre_jour_mois.setText(ArabicUtilities.reshapeSentence(Utils.moisArabe(mois+1)));
        
		 calendar.set(Calendar.MONTH,mois);
		 //shift by the month offset
		 calendar.add(Calendar.MONTH,offset_mois);
		mois=calendar.get(Calendar.MONTH);
		 an_now=calendar.get(Calendar.YEAR);

		ArabicUtilities.setTextArabicCenter(this, cal_mois, Utils.moisArabe(mois+1)+"  "+an_now);
        cal_titre_jour_mois.setText(ArabicUtilities.reshapeSentence(Utils.moisArabe(mois+1)));
		
		// The number of days in the displayed month (for example 28 or 29 in February) bounds both
		// the fill loop and the clearing loop below.
		int j=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.MONTH,mois);
		for (i=1;i<=j;i++)
		{ 	
			isStyle=false;
			// Only the cell whose year, month and day match today is highlighted.
			if (an_now==y_now&&mois==m_now&&i==j_now)
				isStyle=true;
			// The key is day/month with two digits each, for example day 5 of month index 2 gives
			// "05/03". It has no year, so every year shows the same times for a city.
			TimeAthan=db.getTimeAthan(String.format(new Locale("fr"),"%02d/%02d", i,mois+1),ville);

				// The columns are read from the cursor's current row, so the query must return it
				// positioned on the matching row. The finally block closes the cursor even when
				// getColumnIndexOrThrow throws for a missing column; the exception still
				// propagates.
				try{
					sobh=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("sobh"));
					shourouk=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("shourouk"));
					dohr=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("dohr"));
					asr=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("asr"));
					maghrib=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("maghrib"));
					isha=TimeAthan.getString(TimeAthan.getColumnIndexOrThrow("isha"));
				}
				finally{
					if(TimeAthan!=null){
						TimeAthan.close();
					}
				}	
			
		
				// The day is set after the month, so HijriCalendar receives the exact Gregorian
				// date for this row, together with the user's offset_hijri setting.
				calendar.set(Calendar.DAY_OF_MONTH,i);

		    	offset=SettingAdan.getPerInt(getApplicationContext(),"offset_hijri");
				hijriCalendar =new HijriCalendar(calendar,offset);
				mois_hijri=hijriCalendar.get(Calendar.MONTH);
		        jour_hijri=hijriCalendar.get(Calendar.DAY_OF_MONTH);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 and is passed to Utils.jourArabe for the
				// first column.
				int currentday = calendar.get(Calendar.DAY_OF_WEEK);
					setTime(i-1,0,ArabicUtilities.reshapeSentence(Utils.jourArabe(currentday)),isStyle);
					setTime(i-1,1,Integer.toString(i),isStyle);
					setTime(i-1,2,Integer.toString(jour_hijri),isStyle);

					// On the first day of a Hijri month, the Hijri column shows the month's name
					// instead of the number 1, which marks where months change in the grid.
					if (jour_hijri==1)
						setTime(i-1,2,ArabicUtilities.reshapeSentence(Utils.moisHijri(mois_hijri)),isStyle);
					setTime(i-1,3,sobh,isStyle);
					setTime(i-1,4,shourouk,isStyle);
					setTime(i-1,5,dohr,isStyle);
					setTime(i-1,6,asr,isStyle);
					setTime(i-1,7,maghrib,isStyle);
					setTime(i-1,8,isha,isStyle);
			}
			//clear cellule if j<31
			for(i=j+1;i<=31;i++){
				for(int p=0;p<9;p++){
					time=time_prayer[i-1][p];
					time.setText("");
					time.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cal_time));
				}
			}
	}

	/**
	 * Adds the cells row by row into the nine column layouts. Calling this again would append
	 * another 31 views per column and repoint time_prayer to the new ones.
	 */
	public synchronized void createTable(){
		for(i=1;i<=31;i++){
			layout_days_name.addView(getTextView(i,0));
			Layout_days.addView(getTextView(i,1));
			Layout_hijri.addView(getTextView(i,2));
			Layout_sobh.addView(getTextView(i,3));
			Layout_chrouk.addView(getTextView(i,4));
			Layout_dohr.addView(getTextView(i,5));
			Layout_asr.addView(getTextView(i,6));
			Layout_maghrib.addView(getTextView(i,7));
			Layout_icha.addView(getTextView(i,8));
		}
	}
}
