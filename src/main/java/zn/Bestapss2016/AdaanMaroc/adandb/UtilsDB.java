/*
 * Builds today's prayer schedule for a city. It reads the six raw times from MyDatabase and
 * combines them with the user's summer-time flag and per-prayer minute offsets from SettingAdan.
 * Each time becomes a Heure, and all six are stored in a HeureAdan stamped with today's day of the
 * year. If the city has no row for today, it switches the saved city to Casablanca and uses that
 * city's times instead.
 */
package zn.Bestapss2016.AdaanMaroc.adandb;

import android.content.Context;
import android.database.Cursor;

import zn.Bestapss2016.AdaanMaroc.HeureAdan;
import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.utils.Heure;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class UtilsDB {

	public static HeureAdan getAthanTime(Context context, String Ville) 
	{

		// A new helper is created per call and closed at the end, so no connection outlives the
		// call.
		MyDatabase db = new MyDatabase(context);

		Cursor TimeAthan = db.getTimeAthan(Utils.getDateToday(), Ville);

		// No row for today and this city: the stored city preference, in both French and Arabic,
		// is overwritten with Casablanca so that later screens and calls use the same fallback.
		// The query is then repeated for that city.
		if (TimeAthan.getCount() == 0) {
			
			String villeFr = "Casablanca";
			String villeAR = "الدار البيضاء";

			SettingAdan.setPerString(context, "nomville_fr",
					villeFr);
			SettingAdan
					.setPerString(context, "nomville_ar", villeAR);

			TimeAthan.close();
			TimeAthan = db.getTimeAthan(Utils.getDateToday(), villeFr);
		}

		// getTimeAthan already moved the cursor to its first row, so the columns can be read
		// directly.
		String sobh = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.SOBH));
		String shourouk = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.SHOUROUK));
		String dohr = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.DOHR));
		String asr = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.ASR));
		String maghrib = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.MAGHRIB));
		String isha = TimeAthan.getString(TimeAthan
				.getColumnIndexOrThrow(AthanTable.ISHA));

		// The summer-time flag and each prayer's offset are read from preferences on every call,
		// so a settings change takes effect on the next call without any refresh step.
		boolean is_heure_ete = SettingAdan.getPerBoolean(context,"ete_time");
		
		int off_sobh = SettingAdan.getPerInt(context,
				"offset_sobh");
		int off_shorok = SettingAdan.getPerInt(context,
				"offset_shorok");
		int off_dohr = SettingAdan.getPerInt(context,
				"offset_dohr");
		int off_asr = SettingAdan.getPerInt(context,
				"offset_asr");
		int off_maghrib = SettingAdan.getPerInt(context,
				"offset_maghrib");
		int off_isha = SettingAdan.getPerInt(context,
				"offset_isha");
		
		HeureAdan heureAdan = new HeureAdan();
		heureAdan.setSobh(new Heure(sobh, AthanTable.SOBH,AthanTable.SOBH_AR, is_heure_ete, off_sobh));
		heureAdan.setShourouk(new Heure(shourouk, AthanTable.SHOUROUK,AthanTable.SHOUROUK_AR, is_heure_ete, off_shorok));
		heureAdan.setDohr(new Heure(dohr, AthanTable.DOHR,AthanTable.DOHR_AR, is_heure_ete, off_dohr));
		heureAdan.setAsr(new Heure(asr, AthanTable.ASR,AthanTable.ASR_AR, is_heure_ete, off_asr));
		heureAdan.setMaghrib(new Heure(maghrib, AthanTable.MAGHRIB,AthanTable.MAGHRIB_AR, is_heure_ete, off_maghrib));
		heureAdan.setIsha(new Heure(isha, AthanTable.ISHA,AthanTable.ISHA_AR, is_heure_ete, off_isha));
		// The day of the year lets the caller tell whether the schedule still matches the current
		// day.
		heureAdan.setDay_year(Utils.getDayYear());

		TimeAthan.close();
		db.close();
		return heureAdan;
	}

}
