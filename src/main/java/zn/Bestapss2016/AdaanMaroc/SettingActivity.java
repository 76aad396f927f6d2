/*
 * Lets the user pick a city from a spinner filled from the city table, and saves the choice.
 * onCreate reads every row of MyDatabase.getAllVilles into a list of maps that hold the French and
 * Arabic names, then closes the cursor and the database. It binds the list to the spinner and
 * preselects the city whose French name is already stored. The selection listener writes both
 * names back through SettingAdan.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;

public class SettingActivity extends Activity {

	/**
	 * These strings are both the map keys that the SimpleAdapter reads and the preference keys.
	 * They equal SettingAdan.NOMVILLE_FR and NOMVILLE_AR, so this screen and any other reader of
	 * those keys share one stored city.
	 */
	private  final String NOMVILLE_FR="nomville_fr";
	private  final String NOMVILLE_AR="nomville_ar";
	ArrayList<Map<String,String>> listitem;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// getPerString returns "" when no city has been saved. That matches no row, so the spinner
		// then starts at position 0.
		String villeFr=SettingAdan.getPerString(SettingActivity.this, NOMVILLE_FR);
		int position_ville=0;
		String[]From={NOMVILLE_FR,NOMVILLE_AR};
		int[]to={R.id.nomvillefr,R.id.nomvillear};
		listitem=new ArrayList<Map<String,String>>();
		MyDatabase db = new MyDatabase(SettingActivity.this);
		Cursor cur=db.getAllVilles();
		if(cur.moveToFirst())
		       do 
		       {
		    	   String Nomfr=cur.getString(cur.getColumnIndex("nom_ville_fr"));
		    	   String NomAr=cur.getString(cur.getColumnIndex("nom_ville_ar"));
		    	   listitem.add(putData(Nomfr,NomAr));
		    	   // If two rows share a French name, the later one wins, because the position is
		    	   // overwritten on each match.
		    	   if(villeFr.equals(Nomfr))
		    		   position_ville=listitem.size()-1;
		       } while (cur.moveToNext());
		cur.close();
		db.close();
		
		Spinner spinner = (Spinner) findViewById(R.id.spinnerville);
		SimpleAdapter adapter=new SimpleAdapter(SettingActivity.this,listitem,R.layout.itemvilleliste,From,to);
		spinner.setAdapter(adapter);
		spinner.setSelection(position_ville);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        public void onItemSelected(
	                    AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	// The cast holds because putData builds each entry as a HashMap. The position
	        	// indexes listitem directly, since the adapter shows the list in the same order.
	        	HashMap<String,String> map=(HashMap) listitem.get(position);
	        	  String nomfr=map.get(NOMVILLE_FR);
	        	  String nomar=map.get(NOMVILLE_AR);
	        	  SettingAdan.setPerString(getApplicationContext(), NOMVILLE_FR,nomfr);
	        	  SettingAdan.setPerString(getApplicationContext(), NOMVILLE_AR,nomar);
	         }

	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });
	}
	private HashMap<String,String> putData(String nomFr,String NomAr)
	     {
	    	HashMap<String,String> map=new HashMap<String, String>();
	    	map.put(NOMVILLE_FR, nomFr);
	    	map.put(NOMVILLE_AR, NomAr);
	    	return map;
	     }
}
