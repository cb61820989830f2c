/*
 * Static getters and setters for app settings kept in the default SharedPreferences, each getter
 * and setter pair sharing one key held in a public static field. Reads fall back to a per-key
 * default when nothing is stored, and each write opens a fresh editor, stores one value and
 * applies it. Because the keys are mutable statics, reassigning one redirects both its getter and
 * its setter.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {

    public static String listViewKey = "LIST_VIEW";

    public static String alarmFixListUpdateDate = "ALARM_FIX_LIST_UPDATE_DATE";

    /**
     * The key text is spelled exactly as shown; changing it would leave values already saved under
     * the old text unreachable.
     */
    public static String userLanguage = "USER_LANGAUGE";

    public static String newPosition = "NEW_POSITION";

    public static String ringtoneUri = "RINGTONE_URI";

    public static String alertType = "ALERT_TYPE";

    public static String lockScreenDialog = "LOCK_SCREEN_DIALOG";

    public static String theme = "THEME";

    /**
     * These two keys use mixed case, unlike the upper-case keys above; the stored text must stay
     * identical for existing values to be found.
     */
    public static String backUpDate = "BackUpDate";
    public static String neverAskAgain = "NeverAskAgain";

    /**
     * Reassigned by every setter before use, so it holds the editor from the latest write;
     * concurrent setters on different threads share this one field.
     */
    public static SharedPreferences.Editor editor;

    public static String getAlarmFixListUpdateDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the literal text empty rather than null when no date is stored, so callers must
        // compare against that text to detect the unset case.
        return prefs.getString(alarmFixListUpdateDate, "empty");
    }

    public static String getAlertType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(alertType, "");
    }

    public static String getBackUpDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when unset, unlike the other string getters here, which all fall back to
        // non-null defaults.
        return prefs.getString(backUpDate, null);
    }

    public static String getUserLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(userLanguage, "");
    }

    public static String getListView(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to ViewOrderKeys.gridOrder when no value has been stored.
        return prefs.getString(listViewKey, ViewOrderKeys.gridOrder);
    }

    public static Boolean getLockScreenDialog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so this setting reads as enabled until setLockScreenDialog stores
        // false; the result is boxed.
        return prefs.getBoolean(lockScreenDialog, true);
    }

    public static Boolean getNeverAskAgain(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setNeverAskAgain stores true.
        return prefs.getBoolean(neverAskAgain, false);
    }

    public static String getRingtoneUri(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(ringtoneUri, "");
    }

    public static String getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(theme, "");
    }

    public static String getNewPosition(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(newPosition, "");
    }

    /**
     * The Boolean parameter is unboxed for putBoolean, so passing null throws a
     * NullPointerException before anything is written.
     */
    public static void setNeverAskAgain(Context context, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putBoolean(neverAskAgain, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value without waiting for the write.
        editor.apply();
    }

    public static void setAlarmFixListUpdateDate(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(alarmFixListUpdateDate, value);
        editor.apply();
    }

    public static void setAlertType(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(alertType, value);
        editor.apply();
    }

    /**
     * Storing null through putString removes the key, after which getBackUpDate returns null
     * again.
     */
    public static void setBackUpDate(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(backUpDate, value);
        editor.apply();
    }

    public static void setUserLanguage(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(userLanguage, value);
        editor.apply();
    }

    public static void setListView(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(listViewKey, value);
        editor.apply();
    }

    /**
     * As with setNeverAskAgain, a null Boolean fails on unboxing.
     */
    public static void setLockScreenDialog(Context context, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putBoolean(lockScreenDialog, value);
        editor.apply();
    }

    public static void setRingtoneUri(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(ringtoneUri, value);
        editor.apply();
    }

    public static void setNewPosition(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(newPosition, value);
        editor.apply();
    }

    /**
     * Each setter commits independently, so changing several settings in a row performs one apply
     * per setting.
     */
    public static void setTheme(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(theme, value);
        editor.apply();
    }

}
