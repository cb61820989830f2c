/*
 * Reads and writes a single boolean flag, MOVED_FILE_STATUS, in the default preferences; both
 * methods print exceptions instead of throwing them.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class MovedFileStatus {
    public static boolean isFileMoved(Context context) {
        Boolean isMoved = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If a non-boolean value is stored under this key, getBoolean throws
            // ClassCastException and the method returns the initial false.
            isMoved = prefs.getBoolean("MOVED_FILE_STATUS", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMoved;
    }

    public static void setFileMoved(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            prefs.edit().putBoolean("MOVED_FILE_STATUS", value).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
