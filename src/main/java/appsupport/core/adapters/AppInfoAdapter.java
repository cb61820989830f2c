/*
 * Binds each AppInfoItem to a recycled list row and attaches a tap handler that opens that item's
 * store listing. The adapter keeps the activity it was built with, uses it to inflate rows and
 * start intents, and holds no other state.
 */
package appsupport.core.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ZentaRia.gen.R;

import java.util.ArrayList;

import appsupport.core.models.AppInfoItem;

/** Rows of the More Apps list: name and description; a tap opens the app's store page. */
public class AppInfoAdapter extends ArrayAdapter<AppInfoItem> {
    final FragmentActivity activity;

    public AppInfoAdapter(FragmentActivity activity, ArrayList<AppInfoItem> apps) {
        super(activity, R.layout.app_info_row, apps);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so inflating happens only when no old row is offered. attachToRoot is
        // false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.app_info_row, parent, false);
        }
        final AppInfoItem app = getItem(position);
        ((TextView) convertView.findViewById(R.id.uAppName)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.uAppDescription)).setText(app.getDescription());
        // A new listener is set on every bind, replacing the one a recycled row held, so a tap
        // always uses this position's package name.
        convertView.setOnClickListener(v -> {
            try {
                // The store app's URI scheme is tried first. If no installed app handles it, the
                // ActivityNotFoundException leads to the web listing for the same package.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
            }
        });
        return convertView;
    }
}
