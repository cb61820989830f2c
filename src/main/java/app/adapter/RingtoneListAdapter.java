/*
 * Shows ringtones as radio buttons whose checked state mirrors each item's isSelected flag. Every
 * getView inflates a new row and ignores convertView, so nothing carries over between rows. A tap
 * on either the radio button or the surrounding layout reports the item to the host's
 * onRingtoneSelected. The adapter itself changes no item's selection flag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ZentaRia.gen.R;

import java.util.List;

import app.model.RingtoneItem;

import app.listener.NavigationListener;

public class RingtoneListAdapter extends ArrayAdapter<RingtoneItem> {
    Activity activity;
    NavigationListener host;
    List<RingtoneItem> items;

    public RingtoneListAdapter(Activity activity1, List<RingtoneItem> objects) {
        super(activity1, R.layout.ringtone_adapter, objects);
        this.activity = activity1;
        items = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // If the activity is not a NavigationListener, the exception is printed and host keeps
            // its earlier value, which is null until a cast succeeds.
            host = (NavigationListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating a fresh row on each call keeps rows independent, at the cost of one inflation
        // per bind.
        View rowView = inflater.inflate(R.layout.ringtone_adapter, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.layout = (RelativeLayout) rowView.findViewById(R.id.uParentLayout);
        holder.radioButton = (RadioButton) rowView.findViewById(R.id.mRingToneTitle);

        rowView.setTag(holder);
        final RingtoneItem item = items.get(position);
        if (item != null) {
            ViewHolder rowHolder = (ViewHolder) rowView.getTag();
            rowHolder.radioButton.setText(item.getTitle());
            rowHolder.radioButton.setChecked(item.isSelected());
            rowHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onRingtoneSelected(item);
                }
            });
            rowHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onRingtoneSelected(item);
                }
            });
        }
        return rowView;
    }

    public static class ViewHolder {
        RadioButton radioButton;
        RelativeLayout layout;
    }
}
