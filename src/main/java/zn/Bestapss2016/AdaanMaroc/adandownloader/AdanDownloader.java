/*
 * Shows a fixed catalogue of adhan recordings in a list and opens a player for the tapped entry.
 * buildData builds the catalogue as a list of string maps using putData, and onCreate hands that
 * same list to DownloadAdapter and to the click listener, so a row's position indexes straight
 * into listitem. A tap warns the user when the device is offline and the recording is not already
 * stored under AdanMaroc on external storage; otherwise it starts AudioPlayer with the entry's
 * title, URL, file name and position. onResume asks the list to redraw its rows, and a separate
 * button opens ListMoadinActivity.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.ListMoadinActivity;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

/**
 * Screen that lists the recordings and routes each tap either to an offline warning or to
 * AudioPlayer.
 */
public class AdanDownloader extends Activity {

	/**
	 * Kept as a field so onResume can notify it when the activity returns to the foreground.
	 */
	private DownloadAdapter adapter;
	private ListView lv;
	/**
	 * The one list shared by the adapter and the click listener; its order defines the row
	 * positions, so reordering it changes which entry each position opens.
	 */
	ArrayList<Map<String, String>> listitem;

	/**
	 * The suppression covers the unchecked cast of each list entry from Map to HashMap inside the
	 * click listener.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adan_downloader);
		lv = (ListView) findViewById(R.id.listView_downloader);
		// Must be assigned before the listener below can fire, because the listener reads listitem
		// by position.
		listitem = buildData();
		adapter = new DownloadAdapter(AdanDownloader.this, listitem);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			private Builder builder;

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {


				// Every entry comes from putData, which creates a HashMap, so the cast matches
				// this list; putting another Map type into listitem would make this line throw
				// ClassCastException.
				HashMap<String, String> map = (HashMap<String, String>) listitem
						.get(position);

				String file_name = map.get("file_name");
				
				// For file_name "ahmedfakhor" this resolves to the external storage directory
				// joined with AdanMaroc/ahmedfakhor.mp3, the same name used to test whether the
				// recording is already stored.
				File f = new File(Environment.getExternalStorageDirectory(),
						"/AdanMaroc/" + file_name + ".mp3");
				
				// The warning appears only when both conditions hold: no network and no local
				// copy. An offline user can still open a recording that is already stored, and an
				// online user goes to the player whether or not the file exists.
				if (!isOnline() && !f.exists()) {
					builder = new AlertDialog.Builder(AdanDownloader.this);
					// Both the message and the button label pass through reshapeSentence before
					// display; the negative button's listener is empty, so pressing it only closes
					// the dialog.
					builder.setMessage(
							ArabicUtilities
									.reshapeSentence("المرجو تشغيل الانترنت"))
							.setNegativeButton(
									ArabicUtilities.reshapeSentence("إلغاء"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
										}
									});
					AlertDialog alert2 = builder.create();
					alert2.show();
				} else {
					
					// Title and URL are read only on this branch because the offline warning does
					// not need them.
					String titre = map.get("titre");
					String url = map.get("url");
					

					// The extras reuse the map's key names, and position is added as an int extra,
					// the row index in listitem.
					Intent i = new Intent(AdanDownloader.this, AudioPlayer.class);

					i.putExtra("titre", titre);
					i.putExtra("url", url);
					i.putExtra("file_name", file_name);
					i.putExtra("position", position);

					startActivity(i);

				}

			}

		});
		
        // Opens ListMoadinActivity; it is independent of the list and its data.
        final ImageButton btn_go_to_moadin = (ImageButton) findViewById(R.id.btn_go_to_moadin);
        btn_go_to_moadin.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
 
                 Intent i = new Intent(AdanDownloader.this, ListMoadinActivity.class);
         		startActivity(i);
             }
            
        });
        
		
		
	}

	/**
	 * Forces the adapter and ListView to rebuild the visible rows each time the activity comes
	 * back, such as after returning from AudioPlayer. The catalogue itself is not rebuilt, so only
	 * what the adapter derives per row can change.
	 */
	@Override
	protected void onResume() {
		adapter.notifyDataSetChanged();
		lv.invalidateViews();
		lv.refreshDrawableState();
		super.onResume();
	}
	
	/**
	 * Reports true when either the mobile or the Wi-Fi network is connected or still connecting.
	 * Any other network type is not checked, so a device using only such a network is treated as
	 * offline here.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device has no network of that type, so each check
		// tests for null first; a device with neither type ends up returning false.
		if (((netInfoMob != null) && netInfoMob.isConnectedOrConnecting())
				|| ((netInfoWifi != null) && netInfoWifi.isConnectedOrConnecting())) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list on every call, in a fixed order that becomes the row order on screen. Each
	 * entry holds a title, a place, a stream URL and a file name; the place is an empty string
	 * where none is given. Because file_name determines the local .mp3 path, two entries sharing a
	 * file_name would share one stored file.
	 */
	public static ArrayList<Map<String, String>> buildData() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		list.add(putData("أحمد فخرو", "قطر",
				"http://audio3.islamweb.net/Adan/1330868.mp3",
				"ahmedfakhor"));
		// An empty place string is stored as-is rather than omitted, so the key "lieu" is present
		// in every map.
		list.add(putData("أدم بوصخرة", "",
				"http://audio3.islamweb.net/adan/308318.mp3",
				"adamboskhor"));
		list.add(putData("أحمد البطل", "",
				"http://audio3.islamweb.net/adan/317546.mp3",
				"ahmedbatal"));
		list.add(putData("أبو شعيشع", "القاهرة",
				"http://audio3.islamweb.net/Adan/1024.mp3",
				"abochaichaa"));
		list.add(putData("أحمد الطرابلسي 1", "",
				"http://audio3.islamweb.net/adan/400249.mp3",
				"ahmedtarablossi1"));
		list.add(putData("أحمد الطرابلسي 2", "",
				"http://audio3.islamweb.net/adan/400261.mp3",
				"ahmedtarablossi2"));
		list.add(putData("أحمد الطرابلسي 3", "",
				"http://audio3.islamweb.net/adan/400262.mp3",
				"ahmedtarablossi3"));
		list.add(putData("أحمد الطرابلسي 4", "",
				"http://audio3.islamweb.net/adan/400266.mp3",
				"ahmedtarablossi4"));
		list.add(putData("أحمد العمادي 1", "قطر",
				"http://audio3.islamweb.net/Adan/4009.mp3",
				"ahmedamadi1"));
		list.add(putData("أحمد العمادي 2", "قطر",
				"http://audio3.islamweb.net/adan/283635.mp3",
				"ahmedamadi2"));
		list.add(putData("أحمد علي", "",
				"http://audio3.islamweb.net/adan/308426.mp3",
				"ahmedali"));
		list.add(putData("أحمد علي مرتضى", "",
				"http://audio3.islamweb.net/adan/308842.mp3",
				"ahmedalimortadi"));
		list.add(putData("أحمد نعينع 1", "مصر",
				"http://audio3.islamweb.net/Adan/4033.mp3",
				"ahmednain1"));
		list.add(putData("أحمد نعينع 2", "مصر",
				"http://audio3.islamweb.net/Adan/1025.mp3",
				"ahmednain2"));
		list.add(putData("أحمد نواف المجلاد 1", "",
				"http://audio3.islamweb.net/Adan/166476.mp3",
				"ahmednawfalalmjaled1"));
		list.add(putData("أحمد نواف المجلاد 2", "",
				"http://audio3.islamweb.net/Adan/166475.mp3",
				"ahmednawfalalmjaled2"));
		list.add(putData("إبراهيم الجميلى", "",
				"http://audio3.islamweb.net/adan/318960.mp3",
				"ibrahimjamili"));
		list.add(putData("إبراهيم جبر 1", "",
				"http://audio3.islamweb.net/adan/318148.mp3",
				"ibrahimjabir1"));
		list.add(putData("إبراهيم جبر 2", "",
				"http://audio3.islamweb.net/adan/284019.mp3",
				"ibrahimjabir2"));
		list.add(putData("البهلول أبوعرقوب 1", "",
				"http://audio3.islamweb.net/Adan/162145.mp3",
				"bahlolaboarqob1"));
		list.add(putData("البهلول أبوعرقوب 2", "",
				"http://audio3.islamweb.net/Adan/162146.mp3",
				"bahlolaboarqob2"));
		list.add(putData("متولي العال", "لبنان",
				"http://audio3.islamweb.net/Adan/1034.mp3",
				"mtawalialaal"));
		list.add(putData("حاج سليمان مختار", "الجزائر",
				"http://audio3.islamweb.net/Adan/168406.mp3",
				"hajsolaymanmakhtar"));
		list.add(putData("حافظ حسين", "",
				"http://audio3.islamweb.net/Adan/1017.mp3",
				"hafidhossin"));
		list.add(putData("محمد بن عبدالوهاب", "قطر",
				"http://audio3.islamweb.net/Adan/494547.mp3",
				"mohamedbenabdelwahab"));
		list.add(putData("حمدان المالكي", "السعودية",
				"http://audio3.islamweb.net/Adan/164653.mp3",
				"ahmedalmaliki"));
		list.add(putData("حمزة الحلبية", "",
				"http://audio3.islamweb.net/Adan/4034.mp3",
				"hamzahalbiya"));
		list.add(putData("ربيع عبدالرحيم عيسى", "",
				"http://audio3.islamweb.net/adan/308427.mp3",
				"rabiiabderahmanissa"));
		list.add(putData("رياض الجزائري", "الجزائر",
				"http://audio3.islamweb.net/adan/317698.mp3",
				"riyadjazari"));
		list.add(putData("زهير محمد طارش", "",
				"http://audio3.islamweb.net/Adan/4028.mp3",
				"zahirmohamedtarich"));
		list.add(putData("صالح النابت", "قطر",
				"http://audio3.islamweb.net/adan/280215.mp3",
				"salihnabt"));
		list.add(putData("صهيب هاني خطبا", "فلسطين",
				"http://audio3.islamweb.net/Adan/163562.mp3",
				"sayibhanikhatba"));
		list.add(putData("عبد الباسط 1", "مصر",
				"http://audio3.islamweb.net/Adan/4026.mp3",
				"abdelbasst1"));
		list.add(putData("عبد الباسط 2", "مصر",
				"http://audio3.islamweb.net/Adan/4027.mp3",
				"abdelbasst2"));
		list.add(putData("عبد الباسط 3", "مصر",
				"http://audio3.islamweb.net/Adan/162695.mp3",
				"abdelbasst3"));
		list.add(putData("عبد الباسط 4", "مصر",
				"http://audio3.islamweb.net/Adan/162696.mp3",
				"abdelbasst4"));
		list.add(putData("عبد الباسط 5", "مصر",
				"http://audio3.islamweb.net/Adan/1026.mp3",
				"abdelbasst5"));
		list.add(putData("عبدالرزاق صالح", "لبنان",
				"http://audio3.islamweb.net/Adan/1035.mp3",
				"abderzaqsalih"));
		list.add(putData("عبدالكريم جباري", "",
				"http://audio3.islamweb.net/Adan/4036.mp3",
				"abdelkrimjabiri"));
		list.add(putData("عصام البخارى", "المدينة النبوية",
				"http://audio3.islamweb.net/Adan/4005.mp3",
				"isambokhari"));
		list.add(putData("علي بن أحمد ملا 1", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/4003.mp3",
				"alibenahmedmila1"));
		list.add(putData("علي بن أحمد ملا 2", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/4002.mp3",
				"alibenahmedmila2"));
		list.add(putData("علي بن أحمد ملا 3", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/4001.mp3",
				"alibenahmedmila3"));
		// The URLs do not follow a single naming pattern: some use numeric file names and some do
		// not, and the directory appears as both Adan and adan. Each one is stored exactly as
		// written.
		list.add(putData("علي بن أحمد ملا 4", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/Athan1.mp3",
				"alibenahmedmila4"));
		list.add(putData("علي بن أحمد ملا 5", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/1009.mp3",
				"alibenahmedmila5"));
		list.add(putData("علي بن أحمد ملا 6", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/1010.mp3",
				"alibenahmedmila6"));
		list.add(putData("علي حسن عبدالخالق", "قطر",
				"http://audio3.islamweb.net/adan/280216.mp3",
				"alihassanabdelkhalik"));
		list.add(putData("عمر القزابري", "المغرب",
				"http://audio3.islamweb.net/adan/283864.mp3",
				"omarkazabri"));
		list.add(putData("فاروق عبد الرحمن حضراوي", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/Athan2.mp3",
				"farokabderahmanhadraoui"));
		list.add(putData("كمال محمد المروش", "المغرب",
				"http://audio3.islamweb.net/adan/285101.mp3",
				"kamalmohamedalmrouch"));
		list.add(putData("محمد السعيد ماهر", "",
				"http://audio3.islamweb.net/adan/283980.mp3",
				"mohamedsaidmahir"));
		list.add(putData("محمد حمود 1", "كولومبيا",
				"http://audio3.islamweb.net/adan/319240.mp3",
				"mohamedmahmod1"));
		list.add(putData("محمد حمود 2", "كولومبيا",
				"http://audio3.islamweb.net/adan/319317.mp3",
				"mohamedmahmod2"));
		list.add(putData("محمد خليل رمل", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/4004.mp3",
				"mohamedkhalilraml"));
		list.add(putData("محمد رفعت", "مصر",
				"http://audio3.islamweb.net/Adan/1027.mp3",
				"mohamedrafat"));
		list.add(putData("محمد صديق", "أفغانستان",
				"http://audio3.islamweb.net/adan/319081.mp3",
				"mohamedsadiq"));
		list.add(putData("محمد صديق المنشاوي", "مصر",
				"http://audio3.islamweb.net/Adan/4032.mp3",
				"mohamedsadiqmanchaoui"));
		list.add(putData("محمد علي البنا", "مصر",
				"http://audio3.islamweb.net/Adan/1029.mp3",
				"mohamedalielbana"));
		list.add(putData("محمد ناجى", "",
				"http://audio3.islamweb.net/adan/319686.mp3",
				"mohamednaji"));
		list.add(putData("محمد ناصرالدين الالباني", "الأردن",
				"http://audio3.islamweb.net/adan/319069.mp3",
				"mohamednasradinalbani"));
		list.add(putData("محمود الطوخي", "مصر",
				"http://audio3.islamweb.net/adan/285050.mp3",
				"mahmodtoukhi"));
		list.add(putData("محمود خليل الحصري", "مصر",
				"http://audio3.islamweb.net/Adan/1030.mp3",
				"mahmoudkhalilalhasri"));
		list.add(putData("مختار عبد الحميد حافظ", "",
				"http://audio3.islamweb.net/adan/319696.mp3",
				"mokhtarabdelhamidhafid"));
		list.add(putData("مشاري بن راشد العفاسي 1", "الكويت",
				"http://audio3.islamweb.net/Adan/168408.mp3",
				"mocharbenrachidalafassi1"));
		list.add(putData("مشاري بن راشد العفاسي 2", "الكويت",
				"http://audio3.islamweb.net/Adan/168409.mp3",
				"mocharbenrachidalafassi2"));
		list.add(putData("مصطفى إسماعيل", "مصر",
				"http://audio3.islamweb.net/Adan/4035.mp3",
				"mostafaismail"));
		list.add(putData("مصطفى وليد", "",
				"http://audio3.islamweb.net/adan/284811.mp3",
				"mostafawalid"));
		list.add(putData("معاذ القاسمي", "قطر",
				"http://audio3.islamweb.net/adan/280217.mp3",
				"moadalkasimi"));
		list.add(putData("مهدي البيشي", "",
				"http://audio3.islamweb.net/Adan/4010.mp3",
				"mahdialbichi"));
		list.add(putData("ناجي قزاز 1", "القدس",
				"http://audio3.islamweb.net/Adan/4007.mp3",
				"najiqazaz1"));
		list.add(putData("ناجي قزاز 2", "القدس",
				"http://audio3.islamweb.net/Adan/4008.mp3",
				"najiqazaz2"));
		list.add(putData("ناصر العبد الجبار", "قطر",
				"http://audio3.islamweb.net/adan/280219.mp3",
				"nasirabdeljabar"));
		list.add(putData("ناصر القطامي 1", "السعودية",
				"http://audio3.islamweb.net/adan/400861.mp3",
				"nasiralkatami1"));
		list.add(putData("ناصر القطامي 2", "السعودية",
				"http://audio3.islamweb.net/adan/317311.mp3",
				"nasiralkatami2"));
		list.add(putData("نايف صالح فيده", "مكة المكرمة",
				"http://audio3.islamweb.net/Adan/Athan.mp3",
				"nayfsalihfaydah"));
		list.add(putData("ياسر الدوسري", "السعودية",
				"http://audio3.islamweb.net/adan/319070.mp3",
				"yassiradosri"));
		// The caller receives a mutable ArrayList, which onCreate keeps in listitem for both the
		// adapter and the click listener.
		return list;
	}

	/**
	 * Wraps one catalogue entry in a HashMap under the keys titre, lieu, url and file_name. These
	 * literal keys must stay in step with the lookups in onItemClick and with whatever the adapter
	 * reads, since a mismatched key returns null rather than failing.
	 */
	private static HashMap<String, String> putData(String titre, String lieu,
			String url, String file_name) {



		// A new map is created per call, so entries never share state; HashMap accepts null
		// values, so a null argument would be stored and later read back as null.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("titre", titre);
		map.put("lieu", lieu);
		map.put("url", url);
		map.put("file_name", file_name);

		return map;
	}

}
