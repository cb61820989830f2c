/*
 * Renders backup directory entries as list rows. Each row shows the entry's file name with ".zip"
 * removed, a timestamp formatted from its sort key, and an icon chosen from its label and type.
 * Each getView call re-reads the "pref" shared preferences and re-casts the activity to
 * NavigationListener. Freshly inflated rows keep their child views in a ViewHolder tag, so
 * recycled rows skip the lookups. The more-options icon shows only on file rows whose name
 * contains the app title, ".zip" or ".db".
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZentaRia.gen.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.model.BackupFileItem;

import app.AppConstants;

import app.listener.NavigationListener;

public class BackupListAdapter extends ArrayAdapter<BackupFileItem> {
    Activity activity;
    ArrayList<BackupFileItem> items;
    PopupWindow popupWindow;
    NavigationListener callback;
    SharedPreferences preferences;

    public BackupListAdapter(Activity context, ArrayList<BackupFileItem> listItems) {
        super(context, R.layout.adapter_backup, listItems);
        this.activity = context;
        this.items = listItems;
    }

    /**
     * Does nothing when no popup is held, and any exception from dismiss is printed rather than
     * thrown, so callers may invoke this at any time.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null) popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        try {
            // The cast throws ClassCastException when the activity does not implement
            // NavigationListener. The catch prints it and leaves callback at its earlier value,
            // which is null until a cast succeeds.
            callback = (NavigationListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_backup, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.parentLayout = convertView.findViewById(R.id.uParentLayout);
            viewHolder.titleView = convertView.findViewById(R.id.uAppTitle);
            viewHolder.dateTimeView = convertView.findViewById(R.id.uDateTime);
            viewHolder.moreOptionView = convertView.findViewById(R.id.uMoreOption);
            viewHolder.icon = convertView.findViewById(R.id.uImageview);
            convertView.setTag(viewHolder);
        }
        final BackupFileItem item = items.get(position);
        if (item != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            // replace removes every ".zip" in the name, so "backup.zip" is shown as "backup".
            String fileName = item.getFileName().replace(".zip","");
            viewHolder.titleView.setText(fileName);

            // The sort key is passed to java.sql.Date as epoch milliseconds. If formatting fails,
            // the date view keeps whatever text it already had.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.spacedDateTimeFormat);
                String formatedDateTime = sdf.format(new Date(item.getSortKey()));
                viewHolder.dateTimeView.setText(formatedDateTime);
            } catch (Exception e) {
            }
            // A "Parent Directory" label overrides the type check, so that entry always gets the
            // folder icon and no options, even when its type is "file".
            if (!item.getLabel().equalsIgnoreCase("Parent Directory")) {
                if (item.getType().equalsIgnoreCase("file")) {
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_icon, activity.getTheme())); // Set image from drawable folder
                    // For example, "notes.db" shows the options icon and "readme.txt" hides it.
                    // GONE is set explicitly because a recycled row may still be showing the icon.
                    if (items.get(position).getFileName().contains(AppConstants.appTitle)|| items.get(position).getFileName().contains(".zip")|| items.get(position).getFileName().contains(".db")) {
                        viewHolder.moreOptionView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.moreOptionView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.folders, activity.getTheme()));
                    viewHolder.moreOptionView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.folders, activity.getTheme()));
                viewHolder.moreOptionView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout parentLayout;
        TextView titleView, dateTimeView;
        ImageView moreOptionView,icon;
    }
}
