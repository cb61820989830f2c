/*
 * Classifies the active network reported by ConnectivityManager as wifi, mobile or none, then maps
 * that code to a short status string.
 */
package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
    public static int TYPE_WIFI         = 1;
    public static int TYPE_MOBILE       = 2;
    public static int TYPE_NONE         = 0;

    public static int getConnectionType(Context context)
    {
        int result = TYPE_NONE; //default is no
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives TYPE_NONE, and so does an active network of any other transport,
        // such as ethernet.
        if (activeNetwork != null)
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                result = TYPE_WIFI;
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                result = TYPE_MOBILE;
            }
        }
        return result;
    }

    public static String getConnectionMessage(Context context)
    {
        String status = null;
        // getConnectionType returns one of the three codes, so one branch below matches;
        // "NoInternet" covers both no network and an unrecognized type.
        int conn = NetworkUtils.getConnectionType(context);
        if (conn == NetworkUtils.TYPE_WIFI)
        {
            status = "Wifi enabled";
        }
        else if (conn == NetworkUtils.TYPE_MOBILE)
        {
            status = "Mobile data enabled";
        }
        else if (conn == NetworkUtils.TYPE_NONE)
        {
            status = "NoInternet";
        }
        return status;
    }
}
