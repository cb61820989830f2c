/*
 * Shows the entries of one quick-note group as a draggable RecyclerView list, binds Note, List and
 * Image rows, and offers move, share and delete actions for each row. Rows are keyed by itemIds,
 * while items holds the TaskItem shown at each position; a drag changes only itemIds in k, and l()
 * then rebuilds items to match. NoteFilter replaces items with a title-search subset and rebuilds
 * itemIds as 1..n, so both lists stay the same length. A move starts in showPopupMenu, which
 * records pendingItem and selectedPosition. onItemChosen then either turns the entry into a
 * standalone record through deleteItem, or has DataLoader parse the target group off the main
 * thread, after which copyToList appends the entry there and moveItemIntoGroup removes it from the
 * current group. Group contents are saved through MasterDao as JSON under a "QuickNote" key, and
 * the current group is re-read from the serialized "mGroupDataArray" preference.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppConstants;
import app.HexSerializer;
import app.NoteUtils;
import app.PrefKeys;
import app.backup.QuickNoteGroupFragment;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.json.NoteSyncManager;
import app.listener.NavigationListener;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

public class NoteListAdapter2 extends z6.c_2<NoteListAdapter2.ViewHolder> implements Filterable {
    /**
     * Rows shown now, indexed by adapter position. It starts as the constructor's list, and
     * NoteFilter.publishResults replaces it with either that same list or a new search subset.
     */
    ArrayList<TaskItem> items;
    Activity activity;
    /**
     * The full list given to the constructor, which the filter searches. l() refills items in
     * place, so this list follows a drag reorder only while items is still the same object.
     */
    ArrayList<TaskItem> allItems;
    /**
     * Created on the first getFilter call and reused after that.
     */
    NoteFilter filter;
    /**
     * Width passed to Picasso's resize for image rows, computed in onBindViewHolder from
     * maxImageWidth and the stored width/height ratio. A row with no stored size leaves the value
     * from the previous image row.
     */
    int imageWidth;
    /**
     * Scratch list reused by onBindViewHolder and shareItem. It holds a list entry's sub-items in
     * stored order, and uncheckedSubItems holds the same sub-items reordered with status "1" first
     * and status "0" after.
     */
    ArrayList<ListEntry> checkedSubItems;
    ArrayList<ListEntry> uncheckedSubItems;
    /**
     * Target height for image rows, recomputed on every bind from the screen rotation.
     */
    int maxImageWidth;
    /**
     * Move-target dialog built in showPopupMenu. onItemChosen does nothing while this is null.
     */
    Dialog dialog;
    /**
     * Target group picked in the move dialog. It is passed to DataLoader or, for the "Home"
     * target, to deleteItem.
     */
    TaskItem selectedItem;
    /**
     * The activity cast to NavigationListener and assigned on every onBindViewHolder. l(),
     * DataLoader and deleteItem call it, so they need at least one bind to have run.
     */
    NavigationListener host;
    /**
     * Opened in onItemChosen. deleteItem and moveItemIntoGroup read the revision id and
     * "mGroupDataArray" from it, so they must run after onItemChosen.
     */
    SharedPreferences prefs;
    /**
     * Index of the entry being moved within the serialized group array, taken from the item's
     * stored position when Move is picked.
     */
    int selectedPosition = 0;
    /**
     * Entry picked for moving. The Move menu option sets it before the dialog opens; onItemChosen,
     * DataLoader and deleteItem read it.
     */
    TaskItem pendingItem;
    /**
     * One id per shown row. getItemCount, getItemId and drag moves all use it, and after a drag
     * its order decides the row order.
     */
    List<Integer> itemIds;

    // Constructor
    public NoteListAdapter2(Activity activity, RecyclerView recyclerView, List<Integer> itemIds, ArrayList<TaskItem> items,Boolean floag) {
        // The RecyclerView goes to the base class, and the Boolean argument is not read. items and
        // allItems start as one list object, which is why l()'s in-place refill is visible to the
        // filter.
        super(recyclerView);
        this.itemIds = itemIds;
        this.activity = activity;
        this.items = items;
        allItems = items;
    }

    @Override
    public Filter getFilter() {
        // Built once over allItems, the list given to the constructor, which l() reorders in place
        // while no search subset is shown.
        if (filter == null) {
            filter = new NoteFilter(allItems, this);
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // Returns the id at this position rather than the position itself, so an id stays with its
        // row through drag moves.
        return itemIds.get(position);
    }

    @Override
    public int h(long id) {
        // Maps an id back to its current position. The long is narrowed to int so that indexOf
        // compares against Integer elements, and an id not in the list gives -1.
        return itemIds.indexOf((int) id);
    }

    @Override
    public boolean k(int fromPosition, int toPosition) {
        // fromPosition is an int, so remove treats it as an index. For example, ids [1,2,3] moved
        // from 0 to 2 become [2,3] and then [2,3,1]. items is not touched until l() runs.
        final int item = itemIds.remove(fromPosition);
        itemIds.add(toPosition, item);
        return true;
    }

    @Override
    public void l() {
        super.l();
        // Rebuilds items in the dragged id order. An id with no item whose position plus one
        // equals it is left out, so id 3 picks the item at position 2. items is refilled in place,
        // so the filter, built over the same list, sees the new order.
        ArrayList<TaskItem> reorderedItems = new ArrayList<>();
        for (int id : itemIds) {
            for (TaskItem item : items) {
                if ((item.getPosition() + 1) == id) { // assuming id = position+1
                    reorderedItems.add(item);
                    break;
                }
            }
        }
        items.clear();
        items.addAll(reorderedItems);
        // The activity receives the reordered list before the rows are redrawn.
        host.onItemsChanged(items);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row inflated from listview_fragment. onCreateViewHolder makes it the
     * row view's click and long-click listener.
     */
    static class ViewHolder extends z6.c_2.c_3 implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout parentLayout, listItemLayout;
        public TextView titleText, lastModifiedText;
        LinearLayout rootLayout, noteLayout, imageLayout;
        TextView descText;
        ImageView optionMenuIcon;
        ImageView imageView, reminderIcon;
        TextView colorView;

        public ViewHolder(z6.c_2 adapter, View parent) {
            super(adapter, parent);
            rootLayout = (LinearLayout) parent.findViewById(R.id.mParentLayout);
            titleText = (TextView) parent.findViewById(R.id.uNoteTitleText);
            noteLayout = (LinearLayout) parent.findViewById(R.id.uNoteLayout);
            imageLayout = (LinearLayout) parent.findViewById(R.id.uImageViewLayout);
            lastModifiedText = (TextView) parent.findViewById(R.id.uLastModifiedText);
            descText = (TextView) parent.findViewById(R.id.uNoteDescText);
            imageView = (ImageView) parent.findViewById(R.id.uImageShow);
            reminderIcon = (ImageView) parent.findViewById(R.id.uReminderIcon);
            // Looks up the same id as rootLayout, so both fields refer to one view.
            parentLayout = (LinearLayout) parent.findViewById(R.id.mParentLayout);
            listItemLayout = (LinearLayout) parent.findViewById(R.id.uListItemLayout);
            optionMenuIcon = (ImageView) parent.findViewById(R.id.uOptionMenu);
            colorView = (TextView) parent.findViewById(R.id.uColorView);


        }

        /**
         * Does nothing itself; opening a note is wired on rootLayout in onBindViewHolder.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true tells Android the long press was handled, so no click follows it.
            i();
            return true;
        }

        // Shadow shown while a row is dragged
        @Override
        public View.DragShadowBuilder h(View itemView, Point touchPoint) {
            return new z6.e_2(itemView, touchPoint);
        }
    }

    @Override
    public int getItemCount() {
        // Counts ids rather than items. NoteFilter.publishResults therefore rebuilds itemIds
        // whenever items changes length, which keeps onBindViewHolder's items.get(position) within
        // range.
        return itemIds.size();
    }

    /**
     * Background task that onItemChosen starts for a group target. It parses the target group's
     * stored JSON off the main thread, then posts the copy, removal and navigation steps to the
     * main thread's Handler so that host.navigateTo runs there.
     */
    private class DataLoader implements Runnable {
        TaskItem item;
        /**
         * The target group's parsed entries, passed to moveItemIntoGroup. This stays null if
         * parsing fails.
         */
        ArrayList<TaskItem> groupItems;

        /**
         * The activity argument is not kept; the outer adapter's activity is used instead.
         */
        public DataLoader(Activity activity, TaskItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            try {
                JSONObject mJsonObj = new JSONObject(item.getRecord().getData());
                QuickNoteData modelValue = JsonModelParser.parseQuickNote(mJsonObj);
                // The target group's items are kept in groupItems, not in the list
                // onBindViewHolder reads from. If parsing fails, groupItems stays null and the
                // main-thread step below still runs.
                groupItems = modelValue.getItems();
                // Positions are overwritten with list order before the sort, so the sort keeps
                // that order; three entries end up at positions 0, 1 and 2.
                for (int i = 0; i < groupItems.size(); i++) {
                    groupItems.get(i).setPosition(i);
                }

                // Sorting the arraylist of object by its position in ascending order.
                Collections.sort(groupItems, new Comparator<TaskItem>() {
                    public int compare(TaskItem arg0, TaskItem arg1) {
                        return arg0.getPosition() - arg1.getPosition();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Run this on UI thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The order matters. copyToList first writes pendingItem into the target
                        // group's record, then moveItemIntoGroup drops it from the serialized
                        // current group and saves that group, and only then does the host
                        // navigate. An exception in any step is printed, and steps that already
                        // finished are not undone.
                        copyToList(item, pendingItem);
                        moveItemIntoGroup(groupItems, pendingItem);
                        host.navigateTo(1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Appends a copy of itemB's payload to the group stored in itemA's record, saves it, then
     * starts a sync. Only Note, List, Image and Map payloads are copied; another type adds an entry
     * with no type set. If the stored JSON fails to parse, the empty list created below is what
     * gets saved.
     */
    public void copyToList(TaskItem itemA, TaskItem itemB) {

        ArrayList<TaskItem> items = new ArrayList<>();
        try {
            NoteRecord model = itemA.getRecord();
            QuickNoteData data = JsonModelParser.parseQuickNote(new JSONObject(model.getData()));
            items = data.getItems();
            // Renumbers the target group's entries by list order, as DataLoader does, so the sort
            // below keeps their order.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setPosition(i);
            }

            // Sorting the arraylist of object by its position in ascending order.
            Collections.sort(items, new Comparator<TaskItem>() {
                public int compare(TaskItem arg0, TaskItem arg1) {
                    return arg0.getPosition() - arg1.getPosition();
                }
            });
            TaskItem quickNote = new TaskItem();
            // hasItems on the new entry records whether the target group already had entries
            // before this one was added. An empty group gets a fresh list.
            if (items.size() > 0) {
                quickNote.setHasItems(true);
            } else {
                quickNote.setHasItems(false);
                items = new ArrayList<>();
            }
            // Only the payload for the matching type is copied onto the new entry; the moved
            // entry's record and position are not copied.
            if (itemB.getType().equalsIgnoreCase("Note")) {
                quickNote.setNote(itemB.getNote());
                quickNote.setType("Note");
            } else if (itemB.getType().equalsIgnoreCase("List")) {
                quickNote.setList(itemB.getList());
                quickNote.setType("List");
            } else if (itemB.getType().equalsIgnoreCase("Image")) {
                quickNote.setImage(itemB.getImage());
                quickNote.setType("Image");
            } else if (itemB.getType().equalsIgnoreCase("Map")) {
                quickNote.setMap(itemB.getMap());
                quickNote.setType("Map");
            }
            items.add(quickNote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasterDao dao = new MasterDao(activity);
        // itemA's record is changed in place, so after this call that object holds the new data,
        // timestamps and flags.
        NoteRecord model = itemA.getRecord();
        model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
        model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
        model.setSyncStatus("false");
        model.setActionType("12");
        // A reminder on the moved entry's record turns the target's reminder flag on. A target
        // flag that is already 1 is never cleared here.
        if (itemB.getRecord().getReminderFlag() == 1) {
            model.setReminderFlag(1);
        }
        if (items != null) {
            try {
                // Replaces the record's whole data string with {"QuickNote": serialized group},
                // the same wrapper that parseQuickNote read above.
                JSONObject extras = new JSONObject();
                QuickNoteData data = new QuickNoteData();
                data.setItems(items);
                extras.put("QuickNote", JsonSerializer.notesToJson(data));
                model.setData(extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The update is written and the DAO reset before startSync is called.
        dao.updateTaskLogged(model);
        dao.reset();
        NoteUtils.startSync(activity);
    }

    /**
     * Saves items as the group data of item's record, using the same "QuickNote" wrapper and the
     * same unsynced flag and action type "12" as copyToList. Unlike copyToList it leaves the
     * reminder flag alone and starts no sync. A null list saves only the timestamps and flags and
     * leaves the data unchanged.
     */
    public void saveQuickNotes(ArrayList<TaskItem> items, TaskItem item) {
        MasterDao dao = new MasterDao(activity);
        NoteRecord model = item.getRecord();
        model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
        model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
        model.setSyncStatus("false");
        model.setActionType("12");
        model.setPositionId(item.getRecord().getPositionId());
        if (items != null) {
            try {
                JSONObject extras = new JSONObject();
                QuickNoteData data = new QuickNoteData();
                data.setItems(items);
                extras.put("QuickNote", JsonSerializer.notesToJson(data));
                model.setData(extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dao.updateTaskLogged(model);
        dao.reset();
    }

    /**
     * Colors a row's title and color strip. Colors are compared on their RGB part only, formatted
     * as six hex digits, so alpha is ignored; 0xFF123456 and 0x00123456 both become #123456. A
     * color equal to unchange_white gives the title title_typing_color, and the strip gets
     * back_ground_color under the "Dark" theme or unchange_white otherwise. Any other color is
     * used for both the title and the strip. Exceptions are printed.
     */
    public void applyColor(final NoteListAdapter2.ViewHolder holder, int color) {
        try {
            int mUnchangeColor = NoteUtils.getColorCompat(activity, R.color.unchange_white);
            if (String.format("#%06X", (0xFFFFFF & color)).equalsIgnoreCase(String.format("#%06X", (0xFFFFFF & mUnchangeColor)))) {
                mUnchangeColor = NoteUtils.getColorCompat(activity, R.color.title_typing_color);
                holder.titleText.setTextColor(mUnchangeColor);
                String theme = AppPreferences.getTheme(activity);
                if (null != theme && !theme.equalsIgnoreCase("")) {
                    if (theme.equalsIgnoreCase("Dark")) {
                        color = NoteUtils.getColorCompat(activity, R.color.back_ground_color);
                    } else {
                        color = NoteUtils.getColorCompat(activity, R.color.unchange_white);
                    }
                } else {
                    color = NoteUtils.getColorCompat(activity, R.color.unchange_white);
                }
                holder.colorView.setBackgroundColor(color);
            } else {
                holder.titleText.setTextColor(color);
                holder.colorView.setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showLastModified(NoteListAdapter2.ViewHolder holder, String date) {
        // A null or empty date clears the text a recycled holder carries.
        if (null != date && !date.equalsIgnoreCase("")) {
            String newDate = NoteUtils.parseAndFormatTime(date, "MMM dd, yyyy");
            // Grid layout with AppConfig.showTimes false shows only the "MMM dd, yyyy" date at
            // text size 10. Every other case puts the Edited string and a space before that date.
            if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                if (!AppConfig.showTimes) {
                    holder.lastModifiedText.setText(newDate);
                    holder.lastModifiedText.setTextSize(10);
                } else {
                    holder.lastModifiedText.setText(activity.getResources().getString(R.string.Edited) + " " + newDate);
                }
            } else {
                holder.lastModifiedText.setText(activity.getResources().getString(R.string.Edited) + " " + newDate);
            }

        } else {
            holder.lastModifiedText.setText("");
        }
    }

    /**
     * Passes the deletion to NoteUtils.showConfirmDialog through a Bundle. The message and button
     * labels come from resources and TYPE is "DELETE", and the entry, its record's position id and
     * the given position go with them. Nothing is deleted in this method.
     */
    public void confirmDelete(TaskItem item, int position) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", activity.getResources().getString(R.string.deleteConfirmationMsg));
        args.putString("POSITIVE_BTN_TEXT", activity.getResources().getString(R.string.yes));
        args.putString("NEGTIVE_BTN_TEXT", activity.getResources().getString(R.string.no));
        args.putString("TYPE", "DELETE");
        args.putSerializable(PrefKeys.beanObjKey, item);
        args.putInt("NEW_POSITION_ID", item.getRecord().getPositionId());
        args.putInt("Postionid", position);
        NoteUtils.showConfirmDialog(args, activity);
    }

    /**
     * Handles the target picked in the move dialog. It dismisses the dialog and opens the "pref"
     * preferences that deleteItem and moveItemIntoGroup read later, then branches. The "Home"
     * entry that showPopupMenu puts first sends pendingItem out of the group at once on this
     * thread, and any other target group is loaded by DataLoader in the background.
     */
    public void onItemChosen(TaskItem item) {
        if (dialog != null) {
            dialog.dismiss();
            prefs = activity.getSharedPreferences("pref", 0);
            selectedItem = item;
            if (item.getType().equalsIgnoreCase("Home")) {
                deleteItem(selectedItem, pendingItem);
            } else {
                DataLoader loader = new DataLoader(activity, selectedItem);
                NoteUtils.runInBackground(loader);
            }
        }
    }

    /**
     * Turns pendingItem into a standalone record. For Note, List and Image it builds a new
     * NoteRecord with status "1", position id 0, action type "11" and the revision id from prefs,
     * inserts it, and gives it its insert result as both id and position id. Other types insert
     * nothing. It then reads the current group from "mGroupDataArray", removes the entry at
     * selectedPosition, renumbers the rest from 0, and saves them as group data and into selItem's
     * record. When the group ends up empty it calls host.navigateTo(1, null).
     */
    public void deleteItem(TaskItem selectedTem, TaskItem pendingItem) {
        NoteItem noteItem = null;
        TaskItem selItem = pendingItem;
        if (pendingItem.getType().equalsIgnoreCase("Note")) {
            MasterDao dao = new MasterDao(activity);
            final NoteRecord model = new NoteRecord();
            model.setServerRowId("");
            model.setUserID(pendingItem.getRecord().getUserID());
            model.setStatus("1");
            model.setType("Note");
            model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
            model.setPositionId(0);
            model.setDragableStatus("0");
            model.setTime("0");
            // This overwrites the user id copied from the entry's record two lines up, so the
            // stored record carries AppConstants.defaultId.
            model.setUserID(AppConstants.defaultId);
            String revisionId = prefs.getString(PrefKeys.revisionIdKey, "0");
            model.setRevisionId(revisionId);
            model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
            model.setActionType("11");
            model.setSyncStatus("false");
            if (pendingItem.getNote().getReminderFlag() == 1) {
                model.setReminderFlag(1);
            }
            try {
                noteItem = NoteUtils.toNoteItem(pendingItem.getNote());
                JSONObject extras = new JSONObject();
                extras.put("Note", JsonSerializer.noteToJson(NoteUtils.toNoteItem(pendingItem.getNote())));
                model.setData(extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // insertTask's result becomes the new row's id and position id; an insert returning 42
            // gives id 42 and position id 42. updateSyncAndPosition writes the position id back to
            // the store.
            int mNewPositionId = (int) dao.insertTask(model);
            NoteRecord updateStatus = new NoteRecord();
            updateStatus.setSyncStatus("false");
            updateStatus.setId(mNewPositionId);
            updateStatus.setPositionId(mNewPositionId);
            dao.updateSyncAndPosition(updateStatus);
            dao.reset();
            model.setId(mNewPositionId);
            model.setPositionId(mNewPositionId);
            // A note with a reminder has its alarm scheduled again against the new record, at the
            // date and time parsed from the note. On API 33 and later the notification permission
            // is requested first if it is missing, and the code does not wait for the user's
            // answer before scheduling.
            if (pendingItem.getNote().getReminderFlag() == 1 && pendingItem.getNote() != null) {
                TaskItem alarmItem = new TaskItem();
                alarmItem.setType("Note");
                alarmItem.setRecord(model);
                alarmItem.setNote(noteItem);
                Calendar mSetcal = NoteUtils.parseDateTime(noteItem.getReminderDate(), noteItem.getReminderTime());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 279);
                    }
                }
                NoteUtils.scheduleAlarm(activity, alarmItem, noteItem.getAlarmId(), mSetcal, "Note");
            }
        } else if (pendingItem.getType().equalsIgnoreCase("List")) {
            MasterDao dao = new MasterDao(activity);
            ListItem listItem;
            final NoteRecord model = new NoteRecord();
            model.setServerRowId("");
            model.setUserID(pendingItem.getRecord().getUserID());
            model.setStatus("1");
            model.setType("List");
            model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
            model.setPositionId(0);
            model.setDragableStatus("0");
            model.setTime("0");
            model.setUserID(AppConstants.defaultId);
            final String revisionId = prefs.getString(PrefKeys.revisionIdKey, "0");
            model.setRevisionId(revisionId);
            model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
            model.setStatus("1");
            model.setActionType("11");
            model.setSyncStatus("false");
            if (pendingItem.getList().getReminderFlag() == 1) {
                model.setReminderFlag(1);
            }
            try {
                JSONObject extras = new JSONObject();
                listItem = NoteUtils.toListItem(pendingItem.getList());
                extras.put("List", JsonSerializer.listToJson(listItem));
                model.setData(extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Here the full model, with its id and position id set, is passed to
            // updateSyncAndPosition.
            int mNewPositionId = (int) dao.insertTask(model);
            model.setId(mNewPositionId);
            model.setPositionId(mNewPositionId);
            dao.updateSyncAndPosition(model);
        } else if (pendingItem.getType().equalsIgnoreCase("Image")) {
            MasterDao dao = new MasterDao(activity);
            ImageItem mImageItem;
            final NoteRecord model = new NoteRecord();
            model.setServerRowId("");
            model.setUserID(pendingItem.getRecord().getUserID());
            model.setStatus("1");
            model.setType("Image");
            model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
            model.setPositionId(0);
            model.setDragableStatus("0");
            model.setTime("0");
            model.setUserID(AppConstants.defaultId);
            String mRevisionId = prefs.getString(PrefKeys.revisionIdKey, "0");
            model.setRevisionId(mRevisionId);
            model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
            model.setStatus("1");
            model.setActionType("11");
            model.setSyncStatus("false");
            if (pendingItem.getImage().getReminderFlag() == 1) {
                model.setReminderFlag(1);
            }
            // The image is first copied into the app's folder, and the image of the returned item
            // is what gets serialized. selItem then refers to that copy, and it is the item whose
            // record receives the updated group at the end.
            selItem = NoteUtils.copyImageToAppFolder(activity, pendingItem);
            try {
                JSONObject extras = new JSONObject();
                mImageItem = NoteUtils.toImageItem(selItem.getImage());
                extras.put("Image", JsonSerializer.imageToJson(mImageItem));
                model.setData(extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int mNewPositionId = (int) dao.insertTask(model);
            model.setId(mNewPositionId);
            model.setPositionId(mNewPositionId);
            dao.updateSyncAndPosition(model);
            dao.reset();
        }
        try {
            QuickNoteGroupFragment.skipDefaults = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        int mCurrentPosition = selectedPosition;
        ArrayList<TaskItem> mTempArray = null;
        try {
            // The current group's entries come from the hex-serialized "mGroupDataArray"
            // preference, not from items, so selectedPosition indexes this stored list.
            mTempArray = (ArrayList<TaskItem>) HexSerializer.deserialize(prefs.getString("mGroupDataArray", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the removed entry is an image, its file at the stored path is deleted. When its
        // record also has a server row id other than 0, downloadImageAsync is called with that id
        // and a header made of the token type (default "bearer") and the access token from
        // preferences.
        if (mTempArray.get(mCurrentPosition).getType().equalsIgnoreCase("Image")) {
            File photoToDelete = new File(mTempArray.get(mCurrentPosition).getImage().getImagePath());
            photoToDelete.delete();
            if (!TextUtils.isEmpty(mTempArray.get(mCurrentPosition).getRecord().getServerRowId()) && Integer.parseInt(mTempArray.get(mCurrentPosition).getRecord().getServerRowId()) != 0) {
                int photoId = Integer.parseInt(mTempArray.get(mCurrentPosition).getRecord().getServerRowId());
                SharedPreferences prefs = activity.getSharedPreferences("pref", 0);
                String authtoken = prefs.getString(PrefKeys.tokenTypeKey, "bearer") + " " + prefs.getString(PrefKeys.accessTokenKey, "");
                NoteSyncManager syncMgr = new NoteSyncManager(activity);
                syncMgr.downloadImageAsync(activity, authtoken, photoId);
            }
        }
        NoteUtils.refreshGroup(activity, selectedTem);
        // Later entries shift down one place, so renumbering from 0 keeps each position equal to
        // its index; removing index 1 from positions 0, 1, 2 leaves 0, 1.
        mTempArray.remove(mCurrentPosition);
        if (mTempArray.size() > 0) {
            for (int i = 0; i < mTempArray.size(); i++) {
                mTempArray.get(i).setPosition(i);
            }
        }
        NoteUtils.saveGroupData(activity, mTempArray);
        saveQuickNotes(mTempArray, selItem);
        ((MainFragmentActivity) activity).refreshCurrentFragment();
        if (mTempArray.size() == 0) {
            host.navigateTo(1, null);
        }
    }

    /**
     * Runs on the main thread after copyToList. It wraps pendingItem's payload in a new entry and
     * appends it to taskdataArray, the target group's entries parsed by DataLoader. taskdataArray
     * is not saved here, because copyToList has already written the target group. It then removes
     * selectedPosition from the current group, renumbers the rest and saves them.
     */
    public void moveItemIntoGroup(ArrayList<TaskItem> taskdataArray, TaskItem pendingItem) {

        TaskItem taskItem = new TaskItem();
        if (taskdataArray != null && taskdataArray.size() > 0) {
            taskItem.setHasItems(true);
        } else {
            taskItem.setHasItems(false);
            taskdataArray = new ArrayList<TaskItem>();
        }
        if (pendingItem.getType().equalsIgnoreCase("Note")) {
            taskItem.setNote(pendingItem.getNote());
            taskItem.setType("Note");
        } else if (pendingItem.getType().equalsIgnoreCase("List")) {
            taskItem.setList(pendingItem.getList());
            taskItem.setType("List");
        } else if (pendingItem.getType().equalsIgnoreCase("Image")) {
            taskItem.setImage(pendingItem.getImage());
            taskItem.setType("Image");
        } else if (pendingItem.getType().equalsIgnoreCase("Map")) {
            taskItem.setMap(pendingItem.getMap());
            taskItem.setType("Map");
        }
        taskdataArray.add(taskItem);
        try {
            QuickNoteGroupFragment.skipDefaults = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        int mCurrentPosition = selectedPosition;
        ArrayList<TaskItem> mTempArray = null;
        try {
            // A missing or unreadable preference leaves mTempArray null, and then the current
            // group is neither changed nor saved.
            mTempArray = (ArrayList<TaskItem>) HexSerializer.deserialize(prefs.getString("mGroupDataArray", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Remove the moved item from the current group and renumber the rest
        if (mTempArray != null && mTempArray.size() > 0) {

            mTempArray.remove(mCurrentPosition);
            if (mTempArray.size() > 0) {
                for (int i = 0; i < mTempArray.size(); i++) {
                    mTempArray.get(i).setPosition(i);

                }
            }
            NoteUtils.saveGroupData(activity, mTempArray);
            // saveGroup stores the remaining entries in pendingItem's record and recomputes its
            // reminder flag from them.
            saveGroup(mTempArray, pendingItem);
        }
    }

    /**
     * Builds share content by type. Images go to NoteUtils.shareImage with their title and path.
     * Lists become text with the title and then the entries, status "1" first with "[ ]" and
     * status "0" after with "[x]"; a list "Milk" with one open and one done entry gives "Milk", "[
     * ]open", "[x]done". Any other type is shared as a note with its non-empty title and
     * description. Both text forms end with a blank line and the SharedbyListNote string followed
     * by the store link.
     */
    public void shareItem(TaskItem item) {
        if (item.getType().equalsIgnoreCase("Image")) {
            NoteUtils.shareImage(activity, item.getImage().getTitle(), item.getImage().getImagePath());
        } else if (item.getType().equalsIgnoreCase("List")) {
            checkedSubItems = item.getList().getEntries();
            uncheckedSubItems = new ArrayList<ListEntry>();
            for (int i = 0; i < checkedSubItems.size(); i++) {
                if (checkedSubItems.get(i).getStatus().equalsIgnoreCase("1")) {
                    uncheckedSubItems.add(checkedSubItems.get(i));
                }
            }
            for (int i = 0; i < checkedSubItems.size(); i++) {
                if (checkedSubItems.get(i).getStatus().equalsIgnoreCase("0")) {
                    uncheckedSubItems.add(checkedSubItems.get(i));
                }
            }
            StringBuffer finalText = new StringBuffer();
            finalText.append(item.getList().getTitle() + "\n");
            for (int i = 0; i < uncheckedSubItems.size(); i++) {
                finalText.append((uncheckedSubItems.get(i).getStatus().equalsIgnoreCase("0") ? "[x]" : "[ ]") + uncheckedSubItems.get(i).getText() + "\n");
            }
            finalText.append("\n");
            finalText.append(activity.getResources().getString(R.string.SharedbyListNote) + "\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            NoteUtils.shareText(activity, "" + finalText);
        } else {
            StringBuffer finalText = new StringBuffer();
            if (!item.getNote().getTitle().equalsIgnoreCase(""))
                finalText.append(item.getNote().getTitle() + "\n");
            if (!item.getNote().getDescription().equalsIgnoreCase(""))
                finalText.append(item.getNote().getDescription() + "\n");
            finalText.append("\n");
            finalText.append(activity.getResources().getString(R.string.SharedbyListNote) + "\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            NoteUtils.shareText(activity, "" + finalText);
        }
    }

    /**
     * Opens the row's menu of Move, Share and Delete. Delete is hidden when the record's server
     * row id is "-1". Move builds the target list: a "Home" entry first, then each group from
     * loadItemsForGroup(context, 1) whose position id differs from the entry's. The list is shown
     * through MoveListAdapter in a new dialog, and pendingItem and selectedPosition are set
     * beforehand for onItemChosen.
     */
    public void showPopupMenu(Activity context, View menuItemView, int position, TaskItem item) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup_menu);
        PopupMenu popup = new PopupMenu(ctw, menuItemView);
        // Force the popup menu to show item icons
        try {
            // Reflection finds the popup's mPopup field and calls its setForceShowIcon(true). If
            // the field or method cannot be found or called, the exception is printed and the menu
            // still opens.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", Boolean.TYPE);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.grouptask_item_menu, popup.getMenu());
        popup.show();
        Menu menu = popup.getMenu();
        if (item.getRecord().getServerRowId().equalsIgnoreCase("-1")) {
            menu.findItem(R.id.uDeleteMenuOption).setVisible(false);
        } else {
            menu.findItem(R.id.uDeleteMenuOption).setVisible(true);
        }
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item1) {
                //handling menu item click event
                int itemId = item1.getItemId();
                if (itemId == R.id.uMoveMenuOption) {
                    // The item's stored position, not the adapter position, is used because it
                    // indexes the serialized group array that deleteItem and moveItemIntoGroup
                    // edit.
                    selectedPosition = item.getPosition();
                    pendingItem = item;
                    ArrayList<NoteRecord> models = NoteUtils.loadItemsForGroup(context, 1);
                    ArrayList<TaskItem> homeSpaceItems = new ArrayList<TaskItem>();
                    TaskItem homeSpaceItem = new TaskItem();
                    NoteRecord model1 = new NoteRecord();
                    model1.setType("Home");
                    homeSpaceItem.setRecord(model1);
                    homeSpaceItem.setType("Home");
                    homeSpaceItems.add(homeSpaceItem);
                    ArrayList<TaskItem> activeDrawerItems = NoteUtils.loadQuickNotes(models, context);
                    // every group except the one holding the item is a move target
                    for (TaskItem drawerItem : activeDrawerItems) {
                        if (pendingItem.getRecord().getPositionId() != drawerItem.getRecord().getPositionId()) {
                            homeSpaceItems.add(drawerItem);
                        }
                    }
                    // A new Dialog is built on every Move. The cancel icon only dismisses it, so
                    // pendingItem stays set.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_move_list);

                    ImageView mCancel = (ImageView) dialog.findViewById(R.id.uDelete);
                    mCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    ListView mGridViewMain = (ListView) dialog.findViewById(R.id.uListview);
                    MoveListAdapter moveListAdapter = new MoveListAdapter(context, homeSpaceItems);
                    mGridViewMain.setAdapter(moveListAdapter);
                    dialog.show();
                } else if (itemId == R.id.uShareMenuOption) {
                    shareItem(item);
                } else if (itemId == R.id.uDeleteMenuOption) {
                    // Passes the entry's stored position as the position for the confirmation.
                    confirmDelete(item, item.getPosition());
                }
                return true;
            }
        });
    }

    /**
     * Saves taskData as the group data of pendingItem's record, unsynced and with action type
     * "12". taskData must be non-null because it is looped over here. The record's reminder flag
     * becomes the largest flag among the Note, List and Image entries, so flags 0, 1, 0 give 1.
     * With no entries, a flag of 1 is cleared to 0.
     */
    public void saveGroup(ArrayList<TaskItem> taskData, TaskItem pendingItem) {

        MasterDao dao = new MasterDao(activity);
        NoteRecord model = pendingItem.getRecord();
        model.setLastUpdatedUTCDate(NoteUtils.utcTimestamp()); // update gmt time as updated date
        model.setDate(NoteUtils.currentDateTimeString()); // update local device time as updated date
        model.setSyncStatus("false");
        model.setActionType("12");
        int alarmIndex = 0;
        // set reminderflag for group data.
        for (TaskItem entry : taskData) {
            if (entry.getType().equalsIgnoreCase("Note")) {
                alarmIndex = Math.max(alarmIndex, entry.getNote().getReminderFlag());
            } else if (entry.getType().equalsIgnoreCase("List")) {
                alarmIndex = Math.max(alarmIndex, entry.getList().getReminderFlag());
            } else if (entry.getType().equalsIgnoreCase("Image")) {
                alarmIndex = Math.max(alarmIndex, entry.getImage().getReminderFlag());
            }
        }
        if (taskData.size() == 0) {
            if (pendingItem.getRecord().getReminderFlag() == 1) {
                model.setReminderFlag(0);
            }
        } else {
            model.setReminderFlag(alarmIndex);
        }

        try {
            JSONObject extras = new JSONObject();
            QuickNoteData data = new QuickNoteData();
            data.setItems(taskData);
            extras.put("QuickNote", JsonSerializer.notesToJson(data));
            model.setData(extras.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dao.updateTaskLogged(model);
        dao.reset();
    }

    /**
     * Binds the entry at position by type. List rows fill listItemLayout with sub-item rows, Image
     * rows load a picture with Picasso, and any other type is shown as a note with title and
     * description. Each branch sets the title, color strip, last-modified text and reminder icon,
     * and shows only its own content layout, so a recycled holder does not keep another type's
     * layout. An exception inside the branches is printed and leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(final NoteListAdapter2.ViewHolder holder, int position) {
        final int id = itemIds.get(position);
        host = (NavigationListener) activity;
        // Uses the full AppConstants.initialCount at ROTATION_90 and ROTATION_270 and a third
        // otherwise. A count of 900 gives 300 in portrait.
        int rotation = ((Activity) activity).getWindowManager().getDefaultDisplay().getRotation();
        maxImageWidth = Integer.valueOf(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? AppConstants.initialCount : AppConstants.initialCount / 3);
        final TaskItem item = items.get(position);
        if (item != null) {
            try {
                // In grid layout, text appearances are made smaller and the description is capped
                // at two lines ending in an ellipsis.
                if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                    NoteUtils.setTextAppearanceCompat(holder.titleText, activity, android.R.style.TextAppearance_Medium);
                    NoteUtils.setTextAppearanceCompat(holder.descText, activity, android.R.style.TextAppearance_Small);
                    holder.descText.setMaxLines(2);
                    holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                }
                // Default text colors are set before the type branch, and applyColor then replaces
                // the title color for each type.
                holder.descText.setTextColor(NoteUtils.getColorCompat(activity, R.color.black_semi_gray));
                holder.titleText.setTextColor(NoteUtils.getColorCompat(activity, R.color.title_typing_color));
                if (item.getType().equalsIgnoreCase("List")) {
                    // Sub-item rows from an earlier bind are removed first, because this holder
                    // may be recycled.
                    holder.listItemLayout.removeAllViews();
                    if (item.getList().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(item.getList().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }
                    applyColor(holder, item.getList().getColor());
                    showLastModified(holder, item.getList().getLastModified());

                    checkedSubItems = item.getList().getEntries();
                    uncheckedSubItems = new ArrayList<ListEntry>();
                    // Status "1" entries come first and status "0" entries after, each in stored
                    // order. Entries with any other status are left out, and status "0" rows are
                    // struck through and show the checked box.
                    if (checkedSubItems != null && checkedSubItems.size() > 0) {
                        for (int i = 0; i < checkedSubItems.size(); i++) {
                            if (checkedSubItems.get(i).getStatus().equalsIgnoreCase("1")) {
                                uncheckedSubItems.add(checkedSubItems.get(i));
                            }
                        }
                        for (int i = 0; i < checkedSubItems.size(); i++) {
                            if (checkedSubItems.get(i).getStatus().equalsIgnoreCase("0")) {
                                uncheckedSubItems.add(checkedSubItems.get(i));
                            }
                        }
                        // show at most five sub items, then an ellipsis row
                        for (int i = 0; i < uncheckedSubItems.size(); i++) {
                            final View lnr = activity.getLayoutInflater().inflate(R.layout.sublist_items_checkbox, null);
                            ImageView checkboxImg = (ImageView) lnr.findViewById(R.id.uCheckboxImg);
                            TextView subItemsText = (TextView) lnr.findViewById(R.id.uSubTaskText);
                            // Seven entries give five rows and one ellipsis line; exactly five
                            // entries give no ellipsis.
                            if (i < 5) {
                                Drawable replacer = null;
                                if (uncheckedSubItems.get(i).getStatus().equalsIgnoreCase("0")) {
                                    subItemsText.setPaintFlags(subItemsText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    replacer = NoteUtils.getDrawableCompat(activity, R.drawable.checked_checkbox32);
                                } else {
                                    replacer = NoteUtils.getDrawableCompat(activity, R.drawable.check_box_icon32);
                                }
                                checkboxImg.setImageDrawable(replacer);
                                if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                    NoteUtils.setTextAppearanceCompat(subItemsText, activity, android.R.style.TextAppearance_Small);
                                }
                                subItemsText.setTextColor(NoteUtils.getColorCompat(activity, R.color.black_semi_gray));
                                subItemsText.setText(uncheckedSubItems.get(i).getText().trim());
                                holder.listItemLayout.addView(lnr);
                            } else {
                                TextView mGrayText = new TextView(activity);
                                mGrayText.setText("    .....");
                                holder.listItemLayout.addView(mGrayText);
                                break;
                            }
                        }
                    }
                    // In grid layout with AppConfig.showTimes false, the reminder icon's width and
                    // height are both set to AppConfig.retryCounter; the Image and note branches
                    // do the same.
                    if (item.getList().getReminderFlag() == 1) {
                        holder.reminderIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            if (!AppConfig.showTimes) {
                                holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                                holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                            }
                        }
                    } else {
                        holder.reminderIcon.setVisibility(View.GONE);
                    }
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.listItemLayout.setVisibility(View.VISIBLE);
                } else if (item.getType().equalsIgnoreCase("Image")) {
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.listItemLayout.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    if (item.getImage().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(item.getImage().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }
                    applyColor(holder, item.getImage().getColor());
                    showLastModified(holder, item.getImage().getLastModified());
                    // Width and height are stored as strings. When both are present, imageWidth is
                    // maxImageWidth times width/height, for example 300 × 800/600 = 400, and the
                    // image is resized to imageWidth by maxImageWidth. When both are empty, the
                    // image loads at its own size.
                    String mOriginalWidth = item.getImage().getWidth();
                    String mOriginalHeight = item.getImage().getHeight();
                    if (!mOriginalWidth.equalsIgnoreCase("") && !mOriginalHeight.equalsIgnoreCase("")) {
                        double ratio = (Double.parseDouble(item.getImage().getWidth()) / Double.parseDouble(item.getImage().getHeight()));
                        imageWidth = (int) (maxImageWidth * ratio);
                    }
                    // Tries the stored path first, then a file of the same name in the app's
                    // images folder, and finally the no_image_found drawable.
                    String mImagePath = item.getImage().getImagePath();
                    RequestCreator mRequest = null;
                    File mImgFile = new File(mImagePath);
                    if (mImgFile.exists()) {
                        if (mOriginalWidth.equalsIgnoreCase("") && mOriginalHeight.equalsIgnoreCase("")) {
                            mRequest = Picasso.with(activity).load(mImgFile);
                        } else {
                            mRequest = Picasso.with(activity).load(mImgFile).resize(imageWidth, maxImageWidth);
                        }
                        mRequest.into(holder.imageView);
                    } else {
                        // fall back to the copy kept in the app's images folder
                        File mImagesDir = new File(activity.getFilesDir(), AppConstants.imagesFolder);
                        mImgFile = new File(mImagesDir, mImgFile.getName());
                        Log.e("mImgFile", mImgFile.getAbsolutePath());
                        if (mImgFile.exists()) {
                            if (mOriginalWidth.equalsIgnoreCase("") && mOriginalHeight.equalsIgnoreCase("")) {
                                mRequest = Picasso.with(activity).load(mImgFile);
                            } else {
                                mRequest = Picasso.with(activity).load(mImgFile).resize(imageWidth, maxImageWidth);
                            }
                            mRequest.into(holder.imageView);
                        } else {
                            mRequest = Picasso.with(activity).load(R.drawable.no_image_found);
                            mRequest.into(holder.imageView);
                        }
                    }
                    if (item.getImage().getReminderFlag() == 1) {
                        holder.reminderIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            if (!AppConfig.showTimes) {
                                holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                                holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                            }
                        }
                    } else {
                        holder.reminderIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Any type other than List or Image is bound through getNote().
                    holder.listItemLayout.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.GONE);
                    if (item.getNote().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                        holder.noteLayout.setVisibility(View.VISIBLE);
                        holder.descText.setText(item.getNote().getDescription());
                    } else {
                        holder.titleText.setText(item.getNote().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.noteLayout.setVisibility(View.VISIBLE);
                        holder.descText.setText(item.getNote().getDescription());
                    }
                    if (item.getNote().getReminderFlag() == 1) {
                        holder.reminderIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            if (!AppConfig.showTimes) {
                                holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                                holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                            }
                        }
                    } else {
                        holder.reminderIcon.setVisibility(View.GONE);
                    }
                    applyColor(holder, item.getNote().getColor());
                    showLastModified(holder, item.getNote().getLastModified());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listeners capture this bind's item, and a later bind of the holder replaces them
            // with that row's item.
            holder.optionMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(activity, v, position, item);
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row hands its entry to the activity to open.
                    host.openQuickNote(item);
                }
            });
        }
        // hide the row that is currently being dragged
        holder.rootLayout.setVisibility(f() == id ? View.INVISIBLE : View.VISIBLE);
        holder.rootLayout.postInvalidate();
    }

    @Override
    public NoteListAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_fragment, parent, false);
        // The row is inflated without being attached to parent, and its clicks and long clicks are
        // routed to the new holder.
        NoteListAdapter2.ViewHolder vh = new NoteListAdapter2.ViewHolder(this, v);
        v.setOnClickListener(vh);
        v.setOnLongClickListener(vh);
        return vh;
    }

    /**
     * Title search over the list it was built with. A null or empty query returns that same list
     * object. Any other query keeps the Note, List and Image entries whose title contains it,
     * ignoring case, so "milk" matches a list titled "Buy Milk". Entries of other types never
     * match a non-empty query.
     */
    public class NoteFilter extends Filter {
        ArrayList<TaskItem> items;
        NoteListAdapter2 adapter;

        public NoteFilter(ArrayList<TaskItem> items, NoteListAdapter2 mAdapter) {
            this.adapter = mAdapter;
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = items;
                results.count = items.size();
            } else {
                // We perform filtering operation
                ArrayList<TaskItem> mTempdata = new ArrayList<TaskItem>();

                // Both sides are uppercased before contains, which is what makes the match ignore
                // case.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType().equalsIgnoreCase("Note")) {
                        if (items.get(i).getNote().getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            mTempdata.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("List")) {
                        if (items.get(i).getList().getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            mTempdata.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("Image")) {
                        if (items.get(i).getImage().getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            mTempdata.add(items.get(i));
                        }
                    }

                }

                results.count = mTempdata.size();
                results.values = mTempdata;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            adapter.items = (ArrayList<TaskItem>) results.values;

            // Positions are renumbered from 0 only for the full list; a search subset keeps the
            // positions its items have in the group. The ids built below run from 1 to n to keep
            // itemIds as long as items, which getItemCount and onBindViewHolder both rely on.
            int counter = 0;
            if (results.values == items) {
                for (TaskItem taskData : adapter.items) {
                    taskData.setPosition(counter);
                    counter = counter + 1;
                }
            }

            // Built from the list just assigned, so three matches give ids [1, 2, 3].
            final List<Integer> ids = new ArrayList<Integer>(NoteListAdapter2.this.items.size());
            for (int i = 1; i < NoteListAdapter2.this.items.size() + 1; i++) {
                ids.add(Integer.valueOf(i));
            }
            itemIds = ids;
            // The whole list is redrawn, because both items and itemIds have been replaced.
            adapter.notifyDataSetChanged();
        }
    }
}
