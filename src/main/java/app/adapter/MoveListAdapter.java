/*
 * Lists task items as move targets. Each row shows a title chosen from its record's type, and a
 * tap on the row passes that item to the host activity's updateItem. The holder and selectedItem
 * fields are overwritten on every getView, so they reflect only the most recently bound row.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZentaRia.gen.R;

import java.util.ArrayList;

import app.model.NoteRecord;
import app.model.TaskItem;

import app.listener.NavigationListener;

public class MoveListAdapter extends ArrayAdapter<TaskItem> {
    Activity activity;
    ViewHolder holder;
    ArrayList<TaskItem> items = new ArrayList<TaskItem>();
    private NoteRecord selectedItem;
    NavigationListener host;

    public MoveListAdapter(Activity activity1, ArrayList<TaskItem> list) {
        super(activity1, R.layout.move_list_adapter, list);
        activity = activity1;
        items = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast has no guard, so getView throws ClassCastException when the activity does not
        // implement NavigationListener.
        host = (NavigationListener) activity;
        activity.getWindowManager().getDefaultDisplay().getRotation();
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.move_list_adapter, parent, false);
            holder = new ViewHolder();
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.uParentLayoutMain);
            holder.titleView = (TextView) convertView.findViewById(R.id.uNoteTitle);
            convertView.setTag(holder);
        }

        final TaskItem item = items.get(position);
        if (item != null) {
            holder = (ViewHolder) convertView.getTag();
            try {
                String title;
                holder.titleView.setVisibility(View.VISIBLE);
                selectedItem = item.getRecord();
                // Type "Home" shows the localized home string and "QuickNote" shows the record's
                // own title. Any other type leaves the text unchanged, so a recycled row keeps its
                // earlier title.
                if (selectedItem.getType().equalsIgnoreCase("Home")) {
                    title = activity.getResources().getString(R.string.home);
                    holder.titleView.setText(title);
                }else if(selectedItem.getType().equalsIgnoreCase("QuickNote")){
                    title = selectedItem.getTitle();
                    holder.titleView.setText(title);
                }
                // Each bind installs a new listener, so a recycled row reports the item now at
                // this position. A null record or type throws earlier in the try block, is
                // printed, and skips this listener update.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        host.updateItem(item);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView titleView;
        public LinearLayout parentLayout;
    }
}
