package app.info;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ZentaRia.gen.R;

/**
 * The app's name and version as one line of text, e.g. "List Notes 1.0 (1)", for the invite prompt
 * and the support mails.
 */
public class AppInfo {

    public static String getInfo(Activity activity) {
        String name = activity.getString(R.string.app_name);
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return name + " " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
    }
}
