/*
 * Lists the adkar categories read from MyDatabase and opens DikarActivity for the tapped one. A
 * settings button opens AdkarAlarm_Activity. Category ids and display maps are filled in the same
 * cursor order, so one list position indexes both.
 */
package zn.Bestapss2016.AdaanMaroc.adkar;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.AdkarAlarm_Activity;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AdkarActivity extends Activity {
	private AdkarActivity context;
	ArrayList<Map<String, String>> listitem;
	ArrayList<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adkar_layout);
		context=this;
		ImageButton imgb_adkar_layout_setting=(ImageButton)findViewById(R.id.imgb_adkar_layout_setting); 
		imgb_adkar_layout_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,AdkarAlarm_Activity.class);
				context.startActivity(i);
			}
		});
		ListView lv = (ListView) findViewById(R.id.listadkar);
		listitem = new ArrayList<Map<String, String>>();
		ids = new ArrayList<String>();

		MyDatabase db = new MyDatabase(this);
		Cursor Categ_adkar = db.getCategories();

		// moveToFirst returns false on an empty result, which leaves both lists and the screen
		// empty.
		if (Categ_adkar.moveToFirst()) {
			do {
						
					ids.add(Categ_adkar.getString(Categ_adkar
							.getColumnIndex("id")));
					listitem.add(putData(Categ_adkar.getString(Categ_adkar
							.getColumnIndex("name"))));

				
			} while (Categ_adkar.moveToNext());
		}
		// Closing here is fine because every row has already been copied into the lists.
		Categ_adkar.close();
		db.close();

		AdkarAdapter adapter = new AdkarAdapter(this, listitem);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, DikarActivity.class);
				// Sends the id as a String, the form DikarActivity reads back with getString.
				i.putExtra("id_cat", ids.get(position));
				i.putExtra("titre_cat", listitem.get(position).get("titre"));
				context.startActivity(i);
			}
		});
	}

	/**
	 * Stores the reshaped name under titre, the key AdkarAdapter reads for each row.
	 */
	private HashMap<String, String> putData(String titre) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("titre", ArabicUtilities.reshapeSentence(titre));
		
		return map;
	}
}
