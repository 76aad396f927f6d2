/*
 * Holds the preference key names used across the app, plus static helpers that read and write them
 * in the default SharedPreferences of the given context. Each setter opens an editor, stores one
 * value and commits before returning. Each getter returns a fixed default when the key is absent:
 * "" for strings, false for booleans and 0 for ints. isExist tells an absent key apart from a
 * stored default. Callers must pair a key with the helper for the type stored under it, because
 * the key alone carries no type.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingAdan {
	/**
	 * The stored key is the string value, not the constant name. Renaming a constant is harmless,
	 * but changing a value orphans anything already saved under the old string, including values
	 * whose spelling differs from their constant's name.
	 */
	public static final String AUTO_LOCATION="auto_location";
	public static final String SOUND_COMPASS="soud_compass";
	public static final String VOLUME_ADAN="volume_adan";
	public static final String ALERT_SALAT_VOLUME="alert_salat_volume";
	public static final String ALERT_SALAT_FROM_PHONE_PATH="alert_salat_from_phone_path";
	public static final String ALERT_SALAT_FROM="alert_salat_from";
	public static final String ALERT_SALAT_SOUND="alert_salat_sound";
	
	public static final String ADAN_SALAT_FROM_PHONE_PATH="adan_salat_from_phone_path";
	public static final String ADAN_SALAT_FROM="adan_salat_from";
	
	public static final String CHECK_ALERT_SOBH="check_alert_sobh";
	public static final String CHECK_ALERT_DOHR="check_alert_dohr";
	public static final String CHECK_ALERT_ASR="check_alert_asr";
	public static final String CHECK_ALERT_MAGHRIB="check_alert_maghrib";
	public static final String CHECK_ALERT_ISHA="check_alert_isha";
	
	
	public static final String CHECK_SILENCE_SOBH="check_silence_sobh";
	public static final String CHECK_SILENCE_DOHR="check_silence_dohr";
	public static final String CHECK_SILENCE_ASR="check_silence_asr";
	public static final String CHECK_SILENCE_MAGHRIB="check_silence_maghrib";
	public static final String CHECK_SILENCE_ISHA="check_silence_isha";
	
	public static final String ACTION_SILENCE="action_silence";
	public static final String ACTION_SILENCE_ON="action_silence_on";
	public static final String ACTION_SILENCE_OFF="action_silence_off";
	/**
	 * These two are ints, not preference keys, so they cannot be passed to the helpers below,
	 * which take String keys.
	 */
	public static final int  INTENT_SILENCE_ON=12367;
	public static final int  INTENT_SILENCE_OFF=12467;
	public static final String SILENCE_MINUTES="silence_minutes";
	public static final String SILENCE_MINUTES_OFF="silence_minutes_off";
	public static final String ALERT_MINUTES="alert_minutes";
	
	public static final String AZAN="adan_moadin";
	
	public static final String CHECK_SOBH="check_sobh";
	public static final String CHECK_DOHR="check_dohr";
	public static final String CHECK_ASR="check_asr";
	public static final String CHECK_MAGHRIB="check_maghrib";
	public static final String CHECK_ISHA="check_isha";
	public static final String CHECK_JUMOUA="check_jumoaa";
	
	public static final String FIRST_TIME="first_time";
	/**
	 * These are the same strings as SettingActivity's private constants, so both classes read and
	 * write one stored city.
	 */
	public static final String NOMVILLE_FR="nomville_fr";
	public static final String NOMVILLE_AR="nomville_ar";
	
	public static final String SEARCH_TYPE="search_type";
	
	public static final String ETE_TIME="ete_time";
	
	public static final String NEXTSALAT="nextsalat";
	public static final String NAME_NEXT_SALAT="name_next_sata";
	
	
	public static final String OFFSET_SHOROK="offset_shorok";
	public static final String OFFSET_SOBH="offset_sobh";
	public static final String OFFSET_DOHR="offset_dohr";
	public static final String OFFSET_ASR="offset_asr";
	public static final String OFFSET_MAGHRIB="offset_maghrib";
	public static final String OFFSET_ISHA="offset_isha";
	/**
	 * This value is read with getPerInt, so an absent value yields 0. SettingMenu stores values
	 * from -2 to 2 here and maps them to dialog positions by adding 2.
	 */
	public static final String OFFSET_HIJRI="offset_hijri";
	
	public static final String ACTIVE_ADKAR_ALMASSAA="active_adkar_almassa";
	public static final String ACTIVE_ADKAR_SABAH="active_adkar_sabah";
	public static final String ACTIVE_ADKAR_NAWM="active_adkar_nawm";
	public static final String ACTIVE_ADKAR_ISTIKAD="active_adkar_istikad";
	public static final String ACTIVE_ADKAR_SOUND="active_adkar_sound";
	public static final String ACTIVE_ADKAR_FIRST="active_adkar_first";
	public static final String ACTIVE_ADKAR_ALMASSAA_TIME="active_adkar_almassaa_time";
	public static final String ACTIVE_ADKAR_SABAH_TIME="active_adkar_sabah_time";
	
	
		public static final String ACTIVE_ADKAR_NAWM_HEURE="active_adkar_nawm_heure";
		public static final String ACTIVE_ADKAR_NAWM_MIN="active_adkar_nawm_min";
		public static final String ACTIVE_ADKAR_ISTIKAD_HEURE="active_adkar_istikad_heure";
		public static final String ACTIVE_ADKAR_ISTIKAD_MIN="active_adkar_istikad_min";
		public static final String ACTIVE_ADKAR_ISTIKAD_SOBH="active_adkar_istikad_sobh";
	 
	
public static final String  ACTIVE_ALERT_SALAT_SOBH_TIME="active_alert_salat_sobh_time";
	
   public static final String  ACTIVE_ALERT_SALAT_DOHR_TIME="active_alert_salat_dohr_time";
	
    public static final String ACTIVE_ALERT_SALAT_ASR_TIME="active_alert_salat_asr_time";
	
    public static final String ACTIVE_ALERT_SALAT_MAGHRIB_TIME="active_alert_salat_maghrib_time";
	
	public static final String ACTIVE_ALERT_SALAT_ISHA_TIME="active_alert_salat_isha_time";
	
	public static final String ACTIVE_ALERT_SALAT_FIRST="active_alert_salat_first";
		
	public static final String ACTIVE_ALERT_SALAT_SOUND="active_alert_salat_sound";

	public static final String ACTIVE_ALERT_SALAT_SOBH="active_alert_salat_sobh";

	public static final String ACTIVE_ALERT_SALAT_DOHR="active_alert_salat_dohr";

	public static final String ACTIVE_ALERT_SALAT_ASR="active_alert_salat_asr";

	public static final String ACTIVE_ALERT_SALAT_MAGHRIB="active_alert_salat_maghrib";
	public static final String ACTIVE_ALERT_SALAT_ISHA="active_alert_salat_isha";
	
	public static final String NOTIFICATION_TIMES="notification_times";
/**
 * commit writes before returning and returns a success flag, which is ignored here. Passing a null
 * val removes the key instead of storing a value.
 */
public static void setPerString(Context context,String key,String val)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=preferences.edit();
    editor.putString(key, val);
	editor.commit();
}	
/**
 * Returns "" for a missing key, so a caller cannot tell an unset value from a stored empty string
 * without isExist.
 */
public static String getPerString(Context context, String key)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, "");
			
}
/**
 * val is a boxed Boolean that putBoolean unboxes, so passing null throws NullPointerException.
 */
public static void setPerBoolean(Context context,String key,Boolean val)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=preferences.edit();
    editor.putBoolean(key, val);
	editor.commit();
}	
/**
 * Returns false when the key is absent, so every check flag read through here is off until stored.
 * As with the other getters, reading a key stored with a different type makes SharedPreferences
 * throw ClassCastException.
 */
public static Boolean getPerBoolean(Context context, String key)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
			
}
/**
 * After removal, the getters return their defaults again and isExist returns false.
 */
public static void removeKey(Context context, String key)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=preferences.edit();
    editor.remove(key);
	editor.commit();
}
public static void setPerInt(Context context,String key,int val)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=preferences.edit();
    editor.putInt(key, val);
	editor.commit();
}
/**
 * Returns 0 for a missing key, the same as a stored 0.
 */
public static int getPerInt(Context context, String key)
{
	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key, 0);
			
}
/**
 * contains is true for a key set through any of the setters, whatever its type.
 */
public static boolean isExist(Context context, String key)
{SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
	return preferences.contains(key);
}
}
