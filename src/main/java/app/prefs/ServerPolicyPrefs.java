/*
 * Stores a version string in the default preferences under a public, reassignable key. The try
 * block also covers obtaining the preferences, so any failure there is printed, not thrown.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class ServerPolicyPrefs {
    public static String serverPolicyVersion = "SERVER_POLICY_VERSION";

    public static void saveServerPolicyVersion(Context context, String versionNo) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(serverPolicyVersion, versionNo).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
