/*
 * Saves a key string under GCM_KEY in a separate private preferences file named GCM_PREF, applied
 * in the background; any exception is printed, not thrown.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmKeyStore{
    public static void saveGcmKey(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("GCM_PREF", 0);
        try {
            prefs.edit().putString("GCM_KEY", key).apply();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
