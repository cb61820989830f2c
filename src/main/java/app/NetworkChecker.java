/*
 * Reports whether the device currently has a usable network connection.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    public static boolean isNetworkAvailable(Activity activity)
    {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports both available and connected;
            // getActiveNetworkInfo returns null when there is no default network.
            return activeNetworkInfo != null&& activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }
}
