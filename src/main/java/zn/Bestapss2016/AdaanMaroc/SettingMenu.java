/*
 * Shows the settings menu. Each label is filled from a string resource through
 * ArabicUtilities.setTextArabicCenterID and, when tapped, starts the activity for that setting.
 * The Hijri correction entry is handled in place instead. onCreate prepares five Hijri dates for
 * offsets from -2 to +2, and the dialog opened from that label preselects the offset stored under
 * SettingAdan.OFFSET_HIJRI and saves the checked one on confirm.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.jislamic.hijri.HijriCalendar;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class SettingMenu extends Activity{
/**
 * builder is rebuilt on each tap of the Hijri label. items holds the five dates shown in its
 * dialog and is filled once in onCreate.
 */
AlertDialog.Builder builder;
Context context;
CharSequence[]items;	
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting_listmenu);
	// Using the activity itself as context lets the click listeners below call startActivity on it
	// directly.
	context=this;
	TextView selectionville=(TextView) findViewById(R.id.selectionville);
	ArabicUtilities.setTextArabicCenterID(context, selectionville, R.string.selectionville);
	
	TextView selectionmoadin=(TextView) findViewById(R.id.selectionmoadin);
	ArabicUtilities.setTextArabicCenterID(context, selectionmoadin, R.string.selectionmoadin);
	
	TextView selectionadan=(TextView) findViewById(R.id.selectionadan);
	ArabicUtilities.setTextArabicCenterID(context, selectionadan, R.string.selectionadan);
	
	TextView selection_alert=(TextView) findViewById(R.id.selection_alert);
	ArabicUtilities.setTextArabicCenterID(context, selection_alert, R.string.selection_alert);
	
	TextView selection_silence=(TextView) findViewById(R.id.selection_silence);
	ArabicUtilities.setTextArabicCenterID(context, selection_silence, R.string.selection_silence);
	
	TextView correction_hijri=(TextView) findViewById(R.id.correction_hijri);
	ArabicUtilities.setTextArabicCenterID(context, correction_hijri, R.string.correction_hijri);
	
	TextView setting_adkar_menu=(TextView) findViewById(R.id.setting_adkar_menu);
	ArabicUtilities.setTextArabicCenterID(context, setting_adkar_menu, R.string.active_adkar);
	
	TextView adan_volume=(TextView) findViewById(R.id.adan_volume);
	ArabicUtilities.setTextArabicCenterID(context, adan_volume, R.string.adan_volume);
	
	TextView adan_notification=(TextView) findViewById(R.id.adan_notification);
	ArabicUtilities.setTextArabicCenterID(context, adan_notification, R.string.adan_notification);
	
	TextView selection_ete_time=(TextView) findViewById(R.id.selection_ete_time);
	ArabicUtilities.setTextArabicCenterID(context, selection_ete_time, R.string.selection_ete_time);
	
	TextView selection_adan_time_setting=(TextView) findViewById(R.id.selection_adan_time_setting);
	ArabicUtilities.setTextArabicCenterID(context, selection_adan_time_setting, R.string.selection_adan_time_setting);
	
	selection_adan_time_setting.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			Intent i=new Intent(context, AdanTimeSettingActivity.class);
			context.startActivity(i);
		}
	});
	selectionville.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			startSelectionVille();
		}
	});
	selectionmoadin.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			startSelectionMoadin();
		}
	});
	selectionadan.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			startSelectionAdan();
		}
	});
	
	setting_adkar_menu.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			Intent i=new Intent(context, AdkarAlarm_Activity.class);
			context.startActivity(i);
		}
	});
	
	
	selection_silence.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			startSilence();
		}
	});
	selection_alert.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) 
		{
			startAlert();
		}
	});
	
	adan_notification.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			Intent i=new Intent(context, NotificationAdanTimes.class);
			context.startActivity(i);
		}
	});
	
	adan_volume.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			Intent i=new Intent(context, VolumActivity.class);
			context.startActivity(i);
		}
	});
	// Index i uses offset i-2: index 0 uses -2, index 2 uses 0 and index 4 uses +2. Each entry is
	// the day, the Utils.moisHijri month name and the year, joined by spaces.
	items=new CharSequence[5];
	for(int i=0;i<5;i++)
       {
           int off_set=i-2;
           HijriCalendar  hijriCalendar = new HijriCalendar(Calendar.getInstance(),off_set);
          // The strings are computed once here, so they show the date as of when the activity was
          // created, not when the dialog opens.
          items[i]=(ArabicUtilities.reshape(hijriCalendar.get(Calendar.DAY_OF_MONTH)+" "+Utils.moisHijri(hijriCalendar.get(Calendar.MONTH))+" "+hijriCalendar.get(Calendar.YEAR)));
       }

	correction_hijri.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(ArabicUtilities.reshape("ضبط التاريخ الهجري"));
			// The stored offset is 0 when unset, so the dialog then opens with the middle entry
			// checked. A stored -1 checks index 1.
			int position_check=SettingAdan.getPerInt(getApplicationContext(), SettingAdan.OFFSET_HIJRI);
			// The item listener is empty because the ListView tracks the checked row itself, and
			// the save button reads it from there.
			builder.setSingleChoiceItems(items, position_check+2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
							
					}
				});
			// Cancel closes the dialog without writing, so the stored offset stays as it was.
			builder.setNegativeButton(ArabicUtilities.reshape("إلغاء"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
				});
			builder.setPositiveButton(ArabicUtilities.reshape("حفظ"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ListView list  = ((AlertDialog) dialog).getListView();
					// Subtracting 2 undoes the +2 used when opening. Checking index 4 saves 2, and
					// checking index 0 saves -2.
					int offset=list.getCheckedItemPosition()-2;
					SettingAdan.setPerInt(getApplicationContext(), SettingAdan.OFFSET_HIJRI, offset);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	});
	
	 selection_ete_time.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startEteTime();
			}
		});
}
	/**
	 * Each start method launches one settings screen with an explicit intent that carries no
	 * extras, and none of them waits for a result.
	 */
	public void startSelectionVille()
	{
	         Intent i=new Intent(this, SelectionVille.class);
	         startActivity(i);            
	}
	public void startSelectionMoadin()
	{
	         Intent i=new Intent(this, ListMoadinActivity.class);
	         startActivity(i);            
	}
	public void startSelectionAdan()
	{
	         Intent i=new Intent(this, ListAdanActivity.class);
	         startActivity(i);            
	}
	public void startSilence()
	{
	         Intent i=new Intent(this, ListSilenceActivity.class);
	         startActivity(i);            
	}
	public void startAlert()
	{
	         Intent i=new Intent(this, AlertAvantAdanActivity.class);
	         startActivity(i);            
	}
	public void startEteTime()
	{
	         Intent i=new Intent(this, EteTimeActivity.class);
	         startActivity(i);            
	}
}
