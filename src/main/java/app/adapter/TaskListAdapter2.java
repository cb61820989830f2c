/*
 * Binds editable task rows, each with a title, a checkbox and strike line driven by the task's
 * status, and a delete icon. Clicks are forwarded by position to the activity as a
 * TaskActionListener: the title calls editItem, the checkbox calls checkItem, and delete calls
 * removeItem. Each of these also marks ListActivity.changed when the host is a ListActivity. The
 * holder and task fields are overwritten on every getView, so only the position captured by each
 * listener ties a click to its row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.gen.R;

import java.util.ArrayList;

import app.model.TaskItem2;

import listeners.TaskActionListener;

public class TaskListAdapter2 extends ArrayAdapter<TaskItem2> {
    private final Activity activity;
    ArrayList<TaskItem2> tasks;
    ViewHolder holder;
    private LayoutInflater inflater;
    TaskActionListener listener;
    TaskItem2 task;

    public TaskListAdapter2(Activity activity, ArrayList<TaskItem2> tasks) {
        super(activity, R.layout.task_listview, tasks);
        this.activity = activity;
        this.tasks = tasks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast has no guard, so the hosting activity must implement TaskActionListener or
        // getView throws ClassCastException.
        listener = (TaskActionListener) activity;

        if (convertView == null) {
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout root's layout parameters, so the list
            // applies its own defaults.
            convertView = inflater.inflate(R.layout.task_listview, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.uSubListTitle);
            holder.checkedLine = (View) convertView.findViewById(R.id.ucheckedline);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.uMainLiner);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.uDeleteListItem);
            convertView.setTag(holder);
        }

        task = tasks.get(position);
        // A null task returns the row unbound, so a recycled view keeps its previous content and
        // listeners.
        if (task == null) {
            return convertView;
        }
        holder = (ViewHolder) convertView.getTag();

        try {
            holder.titleView.setText(task.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The position is stored on the checkbox as its tag, but the listeners below use the
        // captured position instead.
        holder.checkBox.setTag(position);
        try {
            // Status "0" shows the strike line and checks the box. Any other status hides the line
            // and unchecks the box.
            if (task.getStatus().equalsIgnoreCase("0")) {
                holder.mainLayout.removeAllViews();
                holder.checkBox.setChecked(true);
                holder.checkedLine.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkedLine.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action sets ListActivity.changed only when the host activity is a
                // ListActivity.
                listener.editItem(position);
                if (activity instanceof ListActivity) {
                    ListActivity.changed = true;
                }
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                // Checking calls checkItem, while unchecking calls no listener method but still
                // sets changed.
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    // An empty title blocks the check callback and also skips setting changed.
                    if (tasks.get(position).getTitle().equalsIgnoreCase("")) {
                        return;
                    }
                    listener.checkItem(position);
                }
                if (activity instanceof ListActivity) {
                    ListActivity.changed = true;
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // removeItem gets the position captured at bind time, so rows must be rebound
                // after a removal for later clicks to match their tasks.
                listener.removeItem(position);
                if (activity instanceof ListActivity) {
                    ListActivity.changed = true;
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        View checkedLine;
        ImageView deleteButton;
        RelativeLayout mainLayout;
        TextView titleView;
    }
}
