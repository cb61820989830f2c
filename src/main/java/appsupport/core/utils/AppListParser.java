package appsupport.core.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import appsupport.core.models.AppInfoItem;

/** Reads the More Apps list, a JSON array of {"name", "packageName", "description"}, leaving out this app. */
public class AppListParser {

    /**
     * Builds a fresh list on every call and keeps no state between calls. The arguments bundle is
     * not read.
     */
    public static ArrayList<AppInfoItem> parseAppList(String json, FragmentActivity activity, Bundle arguments) {
        ArrayList<AppInfoItem> apps = new ArrayList<>();
        try {
            // A malformed document, or an element that is not an object, throws JSONException. The
            // catch then returns whatever was collected before the failure, which may be an empty
            // list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                // optString yields "" for a missing key, so the equals below never meets null.
                // Example: three entries, one carrying this app's package name, give two items.
                String packageName = app.optString("packageName");
                if (!packageName.equals(activity.getPackageName())) {
                    apps.add(new AppInfoItem(app.optString("name"), packageName, app.optString("description")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }
}
