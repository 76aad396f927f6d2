/*
 * Asks the user to confirm stopping a download; DownloadTask's progress notification opens this
 * activity with the id_noti extra. Confirming sets the downloadfile_<id> flag to false.
 * DownloadTask checks that flag after every read, then stops and deletes the partial file. Either
 * button closes the activity.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class CancelDownloader extends Activity {
	String id_noti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras() != null) {
			id_noti = getIntent().getExtras().getString("id_noti");
			Log.d("Adan", "CancelDownloader:" + id_noti);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(ArabicUtilities.reshapeSentence("إيقاف التحميل"));
		builder.setPositiveButton(ArabicUtilities.reshapeSentence("موافق"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The id arrives as a String, so the key matches DownloadTask's
						// "downloadfile_"+ID_NOTI. For example, id 3 gives downloadfile_3.
						SettingAdan.setPerBoolean(getApplicationContext(), "downloadfile_" + id_noti, false);
						finish();
					}
				});
		builder.setNegativeButton(ArabicUtilities.reshapeSentence("إلغاء"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.show();
	}
}
