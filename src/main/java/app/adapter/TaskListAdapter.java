/*
 * Binds a mixed list of quick-note, note, list, image and map records to RecyclerView rows, and
 * adds text filtering, drag reordering, a per-row options menu and selection checkboxes. Three
 * collections move together: items holds the TaskItem objects shown by position, originalItems the
 * list given at construction, and itemIds the row ids whose order drives the count, the ids and
 * the drag handlers. Filtering replaces items and rebuilds itemIds as 1..n; l() later rebuilds
 * items by matching each item's position to the dragged id order, then writes the new order
 * through MasterDao. onBindViewHolder reloads preferences, the PIN code and the NavigationListener
 * callback, and the menu and lock actions read those fields, so a row must have been bound before
 * its menu is used.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZentaRia.Main.SecurityPinScreensActivity;
import com.ZentaRia.gen.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.listener.NavigationListener;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

public class TaskListAdapter extends z6.c_2<TaskListAdapter.TaskViewHolder> implements Filterable {
    /**
     * The list passed to the constructor and the one the filter searches. It starts as the very
     * same object as items, so in-place changes to items made before any filtering also appear
     * here.
     */
    ArrayList<TaskItem> originalItems;
    /**
     * Set to the item of the most recent onBindViewHolder call; unlockItem bundles this object for
     * the PIN screen.
     */
    TaskItem selectedItem;
    /**
     * Items currently shown, indexed by adapter position. The filter replaces this reference with
     * its result, and l() reorders its contents in place after a drag.
     */
    ArrayList<TaskItem> items;
    /**
     * Children parsed from a quick note's JSON data; refilled each time the options menu or its
     * lock action handles a QuickNote row.
     */
    ArrayList<TaskItem> quickNotes;
    /**
     * Row ids in display order. Its size is the row count, and during a drag only this list is
     * reordered, ahead of items.
     */
    List<Integer> itemIds;
    /**
     * Default shared preferences, fetched again on each bind; the lock action reads the stored
     * PASSCODE from it.
     */
    SharedPreferences settings;
    String passcode;
    /**
     * Written onto an item's lock fields when it is locked from the menu; reloaded from PIN_CODE
     * on every bind.
     */
    String pinCode = "";
    Activity context;
    int backgroundColor = 0;
    /**
     * Read from the "pref" preferences on each bind; a row is highlighted when its index matches
     * selectedPosition and selectAction is "go".
     */
    String selectedPosition, selectAction;
    SharedPreferences.Editor editor;
    /**
     * Set while the options menu is built: "Remove" when the item, or any Note, List or Image
     * child of a quick note, is locked, otherwise empty. The lock entry reads it at click time, so
     * it always reflects the last menu that was opened.
     */
    String lockAction = "";
    NoteRecord currentInfo;
    /**
     * Preview size in pixels for image rows: the height comes from screen rotation on each bind,
     * the width from the image's aspect ratio.
     */
    int imageWidth;
    int imageHeight;
    /**
     * The hosting activity cast to NavigationListener on each bind; used for navigation, selection
     * changes and refreshing the main list.
     */
    NavigationListener callback;
    /**
     * Entries of a list item, and the same entries reordered with status "1" first and status "0"
     * after; both are scratch fields shared by shareItem and onBindViewHolder.
     */
    ArrayList<ListEntry> subItems;
    ArrayList<ListEntry> sortedSubItems;
    SharedPreferences prefs;
    /**
     * When true, rows show the selection checkbox instead of the options button; it is unboxed on
     * each bind, so it must not be null.
     */
    Boolean selectionMode;
    /**
     * Created lazily by getFilter and reused for all later filtering.
     */
    ItemFilter filter;
    /**
     * items and originalItems begin as the same list object. itemIds must hold one id per item in
     * matching order, because the row count comes from itemIds while row data comes from items by
     * position.
     */
    public TaskListAdapter(Activity context, RecyclerView recyclerView, List<Integer> itemIds, ArrayList<TaskItem> items, Boolean selectionMode) {
        super(recyclerView);
        this.context = context;
        this.itemIds = itemIds;
        this.items = items;
        this.originalItems = items;
        this.selectionMode = selectionMode;
    }

    @Override
    public Filter getFilter() {
        // The filter keeps the originalItems reference it was given on the first call; later calls
        // return the same instance.
        if(filter == null){
            filter= new ItemFilter(originalItems, this);
        }
        return filter;
    }

    /**
     * Matches items whose title contains the query regardless of case, then publishes the result
     * into the adapter that created it.
     */
    public class ItemFilter extends Filter {
        TaskListAdapter adapter;
        ArrayList<TaskItem> items;
        /**
         * adaptr is the outer adapter passed by getFilter, so publishResults writes back into the
         * same adapter that owns this filter.
         */
        public ItemFilter(ArrayList<TaskItem> items,TaskListAdapter adaptr) {
            adapter = adaptr;
            this.items = items;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // Upper-casing both the query and each title makes the contains check ignore case.
                constraint = constraint.toString().toUpperCase();
                ArrayList<TaskItem> filterList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType().equalsIgnoreCase("QuickNote")) {
                        String filterItem = items.get(i).getRecord().getTitle();
                        if (filterItem.toUpperCase().contains(constraint)) {
                            filterList.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("Note")) {
                        String filterItem = items.get(i).getNote().getTitle();
                        if (filterItem.toUpperCase().contains(constraint)) {
                            filterList.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("List")) {
                        String filterItem = items.get(i).getList().getTitle();
                        if (filterItem.toUpperCase().contains(constraint)) {
                            filterList.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("Map")) {
                        String filterItem = items.get(i).getMap().getTitle();
                        if (filterItem.toUpperCase().contains(constraint)) {
                            filterList.add(items.get(i));
                        }
                    } else if (items.get(i).getType().equalsIgnoreCase("Image")) {
                        String filterItem = items.get(i).getImage().getTitle();
                        if (filterItem.toUpperCase().contains(constraint)) {
                            filterList.add(items.get(i));
                        }
                    }
                }
                // A query that matches nothing yields an empty list with count 0, and every row
                // then disappears.
                results.count = filterList.size();
                results.values = filterList;

            } else {
                // A null or empty query returns the original list object itself, not a copy, so
                // the shown items become originalItems again.
                results.count = items.size();
                results.values = items;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            int ordernumber = 1;
            // The cast is unchecked but holds, because performFiltering stores an
            // ArrayList<TaskItem> in both of its branches.
            adapter.items = (ArrayList<TaskItem>) results.values;
            for (TaskItem entry : adapter.items) {
                // setPosition changes the TaskItem objects themselves, which are shared with
                // originalItems, so the full list carries these new numbers too.
                entry.setPosition(ordernumber);
                ordernumber++;
            }
            int nElems = TaskListAdapter.this.items.size();
            // itemIds here is the adapter's field, reached through the inner class; it receives a
            // new list rather than the one passed to the constructor.
            itemIds = new ArrayList<>(nElems);

            for (int i = 1; i < nElems + 1 ; ++i) {
                itemIds.add(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts ids, not items; the constructor's caller and publishResults keep the two lists
        // the same length.
        return itemIds.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the id stored for the position; the id moves with its row while the row is
        // dragged.
        return itemIds.get(position);
    }

    // ----- methods to support drag and drop ------
    @Override
    public int h(long itemId) {
        // Looks up the current position of a row id, or -1 if it is absent. The long is cast to
        // int so that it boxes to an Integer equal to the stored elements.
        return itemIds.indexOf((int) itemId);
    }

    @Override
    public boolean k(int fromPosition, int toPosition) {
        // Moves one id and shifts the ids in between; items is not reordered until l(). Example:
        // [1, 2, 3, 4] moved from 0 to 2 becomes [2, 3, 1, 4].
        itemIds.add(toPosition, itemIds.remove(fromPosition));
        return true;
    }

    @Override
    public  void l() {
        // Rebuilds items in itemIds order, then writes each row's new slot to the database. Each
        // id is matched to the first item whose position equals it, which works because
        // publishResults set position equal to id.
        super.l();
        ArrayList<TaskItem> myNewList = new ArrayList<>();
        for (int removeList : itemIds) {
            for (TaskItem task : items)
                if (task.getPosition() == removeList) {
                    // An id with no item of that position is skipped and each id takes only the
                    // first match, so the rebuilt list can be shorter than items.
                    myNewList.add(task);
                    break;
                }
        }
        // Clear and addAll keep the same list object, so any other holder of this reference, such
        // as originalItems before filtering, sees the new order.
        items.clear();
        items.addAll(myNewList);
        MasterDao dao = new MasterDao(context);
        // Collects the rows' current position ids so they can be handed out again: the set of
        // slots stays the same and only which record owns each slot changes.
        List<NoteRecord> list1 = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list1.add(items.get(i).getRecord());
        }
        // Sorts the slots ascending. Example: after a drag the rows are B(7), A(3), C(5); sorted
        // slots 3, 5, 7 give B slot 3, A slot 5 and C slot 7.
        Collections.sort(list1, new Comparator<NoteRecord>() {
            @Override
            public int compare(NoteRecord lhs, NoteRecord rhs) {
                return lhs.getPositionId() - rhs.getPositionId();
            }
        });
        // Store the new order, keeping the sorted row ids in the new item sequence
        for (int i = 0; i < items.size(); i++) {
            // Each row gets a new record with the i-th smallest slot and fields copied from the
            // item's own record; the title is copied only for QuickNote rows, so other types are
            // written without a title value.
            NoteRecord record = new NoteRecord();
            record.setPositionId(list1.get(i).getPositionId());
            // update Quicknote total data
            if (items.get(i).getType().equalsIgnoreCase("QuickNote")) {
                record.setTitle(items.get(i).getRecord().getTitle());
            }
            record.setColor(items.get(i).getRecord().getColor());
            record.setTime(items.get(i).getRecord().getTime());
            record.setDate(items.get(i).getRecord().getDate());
            record.setLastUpdatedUTCDate(items.get(i).getRecord().getLastUpdatedUTCDate());
            record.setId(items.get(i).getRecord().getId());
            record.setDragableStatus("1");
            record.setStatus(items.get(i).getRecord().getStatus());
            record.setData(items.get(i).getRecord().getData());
            record.setServerRowId(items.get(i).getRecord().getServerRowId());
            record.setType(items.get(i).getRecord().getType());
            record.setActionType(items.get(i).getRecord().getActionType());
            record.setSyncStatus(items.get(i).getRecord().getSyncStatus());
            record.setReminderFlag(items.get(i).getRecord().getReminderFlag());
            // One update per row, all through the same dao; nothing here rolls back earlier rows
            // if a later update fails.
            dao.updateTaskLogged(record);
        }
        TaskListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Colours the title and the colour strip from the item colour. Only the RGB bits are compared,
     * as "#RRGGBB" text, against the unchange_white resource colour, so alpha does not matter.
     * Example: 0xFFFFFFFF and 0x00FFFFFF both format as "#FFFFFF". On a match the title gets
     * title_typing_color and the strip takes back_ground_color under the Dark theme or
     * unchange_white otherwise; any other colour is applied to both title and strip.
     */
    public void setItemColor(final TaskViewHolder holder, int color) {
        try {
            int whiteColor = NoteUtils.getColorCompat(context, R.color.unchange_white);
            String colorCode = String.format("#%06X", 0xFFFFFF & color);
            String whiteColorCode = String.format("#%06X", 0xFFFFFF & whiteColor);
            if (colorCode.equalsIgnoreCase(whiteColorCode)) {
                int colorTitleText = NoteUtils.getColorCompat(context, R.color.title_typing_color);
                holder.titleText.setTextColor(colorTitleText);
                String themePref = AppPreferences.getTheme(context);
                // The null and empty checks only guard the final comparison; in effect this is a
                // null-safe test for the theme "Dark".
                if (themePref != null && !themePref.equalsIgnoreCase("") && themePref.equalsIgnoreCase("Dark")) {
                    color = NoteUtils.getColorCompat(context, R.color.back_ground_color);
                } else {
                    color = NoteUtils.getColorCompat(context, R.color.unchange_white);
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

    /**
     * Formats the date as "MMM dd, yyyy". Grid view shows the bare date at text size 10; list view
     * prefixes the Edited string. A null or empty date leaves the view unchanged, so a reused
     * holder keeps the text set by its earlier bind.
     */
    public void setDateText(TaskViewHolder holder, String mTime) {
        if (mTime != null && !mTime.equalsIgnoreCase("")) {
            String timeData = NoteUtils.parseAndFormatTime(mTime, "MMM dd, yyyy");
            if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                holder.dateText.setText(timeData);
                holder.dateText.setTextSize(10.0f);
            } else {
                holder.dateText.setText(context.getResources().getString(R.string.Edited) + " " + timeData);
            }
        }
    }

    /**
     * Passes the confirm dialog the message, button labels, the item and TYPE "COMPLETE"; what
     * happens on confirmation is decided by the code that handles that TYPE.
     */
    public void showCompleteDialog(Activity context, TaskItem task) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", context.getResources().getString(R.string.completeConfirmationMsg));
        bundle.putString("POSITIVE_BTN_TEXT", context.getResources().getString(R.string.yes));
        bundle.putString("NEGTIVE_BTN_TEXT", context.getResources().getString(R.string.no));
        bundle.putSerializable(PrefKeys.beanObjKey, task);
        bundle.putString("TYPE", "COMPLETE");
        NoteUtils.showConfirmDialog(bundle, context);
    }


    /**
     * Same dialog shape as showCompleteDialog but with TYPE "MasterItemDelete", using the
     * adapter's own context; any failure building the bundle is only logged.
     */
    public void showDeleteDialog(TaskItem item) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", context.getResources().getString(R.string.deleteConfirmationMsg));
            bundle.putString("POSITIVE_BTN_TEXT", context.getResources().getString(R.string.yes));
            bundle.putString("NEGTIVE_BTN_TEXT", context.getResources().getString(R.string.no));
            bundle.putString("TYPE", "MasterItemDelete");
            bundle.putSerializable(PrefKeys.beanObjKey, item);
            NoteUtils.showConfirmDialog(bundle, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no last known location is stored. Otherwise it builds a directions view
     * intent from the last location to the item's coordinates, pins it to the maps app's activity
     * by class name, and shows the mapAppNotfound toast when no installed activity can handle it.
     */
    public void navigateToLocation(MapItem item) {
        if (AppConfig.lastLocation == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=" + AppConfig.lastLocation.getLatitude() + "," + AppConfig.lastLocation.getLongitude() + "&daddr=" + item.getLatitude() + "," + item.getLongitude()));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.mapAppNotfound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reactivates an item: status "1", sync status "false", then a write through
     * updateStatusAndAction. The action type defaults to "15". When the server row id is not "0",
     * the stored record is loaded by that id, and if it is still unsynced its own action type is
     * kept. Example: id "0" gives "15"; id "42" with stored sync "false" and action "12" gives
     * "12".
     */
    public void restoreItem(Activity context, TaskItem item) {
        MasterDao dao = new MasterDao(context);
        NoteRecord record = new NoteRecord();
        String reminderState = item.getRecord().getServerRowId();
        String remindertime = "15";
        if (!reminderState.equalsIgnoreCase("0")) {
            record = dao.getTaskByServerRowId(reminderState);
            if (record.getSyncStatus().equalsIgnoreCase("false")) {
                remindertime = record.getActionType();
            }
        }
        // When the server row id is "0", the record written is a fresh one with only these fields
        // set; otherwise it is the loaded record with these fields overwritten.
        record.setStatus("1");
        record.setSyncStatus("false");
        record.setActionType(remindertime);
        record.setId(item.getRecord().getId());
        record.setPositionId(item.getRecord().getPositionId());
        dao.updateStatusAndAction(record);
        // callback comes from onBindViewHolder; navigation is triggered only in default modes 5
        // and 9.
        if ((AppConstants.defaultMode == 5) || (AppConstants.defaultMode == 9)) {
            callback.navigateTo(9, null);
        }
    }


    public void shareItem(TaskItem item) {
        // Sets an "OnShareClick" flag in the "pref" preferences before sharing; prefs is assigned
        // in onBindViewHolder, so a bind must have happened first.
        editor = prefs.edit();
        editor.putString("OnShareClick", "onClick");
        editor.apply();
        // Image items share the file at their image path with their title; every other type is
        // shared as text, and each text branch ends with the SharedbyListNote string and a store
        // link.
        if (item.getType().equalsIgnoreCase("Image")) {
            NoteUtils.shareImage(context, item.getImage().getTitle(), item.getImage().getImagePath());
        } else {
            if (item.getType().equalsIgnoreCase("List")) {
                String title = item.getList().getTitle();
                subItems = item.getList().getEntries();
                sortedSubItems = new ArrayList<>();
                // Entries with status "1" are listed first, then those with status "0"; entries
                // with any other status are left out of the shared text.
                for (int k = 0; k < subItems.size(); k++) {
                    if (subItems.get(k).getStatus().equalsIgnoreCase("1")) {
                        sortedSubItems.add(subItems.get(k));
                    }
                }
                for (int h = 0; h < subItems.size(); h++) {
                    if (subItems.get(h).getStatus().equalsIgnoreCase("0")) {
                        sortedSubItems.add(subItems.get(h));
                    }
                }
                StringBuffer sb = new StringBuffer();
                sb.append(title + "\n");
                for (int j = 0; j < sortedSubItems.size(); j++) {
                    // Status "0" entries are written checked and the rest unchecked. Example: Milk
                    // (status "1") and Eggs (status "0") produce "[ ]Milk" followed by "[x]Eggs".
                    if (sortedSubItems.get(j).getStatus().equalsIgnoreCase("0")) {
                        sb.append("[x]" + sortedSubItems.get(j).getText() + "\n");
                    } else {
                        sb.append("[ ]" + sortedSubItems.get(j).getText() + "\n");
                    }
                }
                sb.append("\n" + context.getResources().getString(R.string.SharedbyListNote)
                        + "\nhttps://play.google.com/store/apps/details?id=com.example.organizer");
                NoteUtils.shareText(context, sb + "");
            } else if (item.getType().equalsIgnoreCase("Note")) {
                StringBuffer sb = new StringBuffer();
                // An empty title or description is left out, but a null one would throw here.
                if (!item.getNote().getTitle().equalsIgnoreCase("")) {
                    sb.append(item.getNote().getTitle() + "\n");
                }
                if (!item.getNote().getDescription().equalsIgnoreCase("")) {
                    sb.append(item.getNote().getDescription() + "\n");
                }
                sb.append("\n"
                        + context.getResources().getString(R.string.SharedbyListNote)
                        + "\nhttps://play.google.com/store/apps/details?id=com.example.organizer");
                NoteUtils.shareText(context, sb + "");
            } else if (item.getType().equalsIgnoreCase("Map")) {
                StringBuffer sb = new StringBuffer();
                if (!item.getMap().getTitle().equalsIgnoreCase("")) {
                    sb.append(item.getMap().getTitle() + "\n");
                }
                if (!item.getMap().getDescription().equalsIgnoreCase("")) {
                    sb.append(item.getMap().getDescription() + "\n");
                }
                sb.append("\n");
                sb.append(context.getResources().getString(R.string.clickhere));
                sb.append("\n");
                // The map link carries the raw latitude and longitude as the query, so the
                // recipient can open the point without the app.
                String mapUrl = "https://maps.google.com/maps?q=" + item.getMap().getLatitude() + "," + item.getMap().getLongitude();
                sb.append("" + mapUrl);
                sb.append("\n\n");
                sb.append(context.getResources().getString(R.string.SharedbyListNote)
                        + "\nhttps://play.google.com/store/apps/details?id=com.example.organizer");
                NoteUtils.shareText(context, sb + "");
            } else {
                // QuickNote and any other type share only the record title, followed by the
                // footer.
                StringBuffer sb = new StringBuffer();
                if (!item.getRecord().getTitle().equalsIgnoreCase("")) {
                    sb.append(item.getRecord().getTitle() + "\n");
                }
                sb.append("\n"
                        + context.getResources().getString(R.string.SharedbyListNote)
                        + "\nhttps://play.google.com/store/apps/details?id=com.example.organizer");
                NoteUtils.shareText(context, sb + "");
            }
        }

    }

    /**
     * Builds the row's options menu: Restore or Complete by record status, Navigate only for maps,
     * Share for every type except QuickNote, and a Lock entry titled by the item's lock state. The
     * lock state found here is stored in lockAction for the click handler. Delete is always
     * offered, while Duplicate and Move are always hidden.
     */
    public void showPopupMenu(final Activity context, View view, final int position, final TaskItem item) {
        ContextThemeWrapper ctx = new ContextThemeWrapper(context, R.style.popup_menu);
        PopupMenu popup = new PopupMenu(ctx, view);

        // Force the popup to show the menu icons
        try {
            // Reflection finds PopupMenu's private mPopup helper and calls its
            // setForceShowIcon(true). If the field or method is not present, the exception is
            // logged and the menu shows without icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon",
                            boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.task_item_menu, popup.getMenu());
        popup.show();
        Menu menu = popup.getMenu();
        String hide = item.getRecord().getStatus();
        // Status "0" offers Restore instead of Complete; any other status offers Complete.
        if (hide.equalsIgnoreCase("0")) {
            menu.findItem(R.id.uRestoreMenuOption).setVisible(true);
            menu.findItem(R.id.uCompleteMenuOption).setVisible(false);
        } else {
            menu.findItem(R.id.uRestoreMenuOption).setVisible(false);
            menu.findItem(R.id.uCompleteMenuOption).setVisible(true);
        }
        // Reset before each menu so a locked item seen earlier does not leave "Remove" behind for
        // this one.
        lockAction = "";
        final String type = item.getType();
        if (type.equalsIgnoreCase("Note") || type.equalsIgnoreCase("List") || type.equalsIgnoreCase("Image")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            menu.findItem(R.id.uShareMenuOption).setVisible(true);
            if (type.equalsIgnoreCase("Note")) {
                // A locked item gets the remove_lock string and the unlock icon; an unlocked one
                // gets the literal title "Lock". The List, Image and Map branches below follow the
                // same rule.
                if (item.getNote().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    menu.findItem(R.id.uLockMenuOption).setTitle(context.getResources().getString(R.string.remove_lock));
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    menu.findItem(R.id.uLockMenuOption).setTitle("Lock");
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                    lockAction = "";
                }
            } else if (type.equalsIgnoreCase("List")) {
                if (item.getList().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    lockAction = "Remove";
                    menu.findItem(R.id.uLockMenuOption).setTitle(context.getResources().getString(R.string.remove_lock));
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                } else {
                    lockAction = "";
                    menu.findItem(R.id.uLockMenuOption).setTitle("Lock");
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                }
            } else if (type.equalsIgnoreCase("Image")) {
                if (item.getImage().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    menu.findItem(R.id.uLockMenuOption).setTitle(context.getResources().getString(R.string.remove_lock));
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    lockAction = "";
                    menu.findItem(R.id.uLockMenuOption).setTitle("Lock");
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                }
            }
        } else if (type.equalsIgnoreCase("Map")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(true);
            menu.findItem(R.id.uShareMenuOption).setVisible(true);
            if (type.equalsIgnoreCase("Map")) {
                if (item.getMap().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    menu.findItem(R.id.uLockMenuOption).setTitle(context.getResources().getString(R.string.remove_lock));
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    menu.findItem(R.id.uLockMenuOption).setTitle("Lock");
                    menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                    lockAction = "";
                }
            }
        } else if (type.equalsIgnoreCase("QuickNote")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            menu.findItem(R.id.uShareMenuOption).setVisible(false);


            // check quicknote total data is there lock status of added items
            if (item.getRecord().getData() != null && !item.getRecord().getData().equalsIgnoreCase("")) {
                try {
                    JSONObject reader = new JSONObject(item.getRecord().getData());
                    QuickNoteData quickNoteNewData = JsonModelParser.parseQuickNote(reader);
                    quickNotes = quickNoteNewData.getItems();
                    for (int i = 0; i < quickNotes.size(); i++) {
                        TaskItem quickitem = quickNotes.get(i);
                        if (quickitem.getType().equalsIgnoreCase("Note")) {
                            if (quickitem.getNote().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        } else if (quickitem.getType().equalsIgnoreCase("List")) {
                            if (quickitem.getList().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        } else if (quickitem.getType().equalsIgnoreCase("Image")) {
                            if (quickitem.getImage().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        }
                    }
                    if (quickNotes != null && quickNotes.size() > 0) {
                        if (lockAction.equalsIgnoreCase("Remove")) {
                            menu.findItem(R.id.uLockMenuOption).setTitle("Remove Lock");
                            menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                        } else {
                            menu.findItem(R.id.uLockMenuOption).setTitle("Lock");
                            menu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                        }
                    } else {
                        menu.findItem(R.id.uLockMenuOption).setVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                menu.findItem(R.id.uLockMenuOption).setVisible(false);
            }


        }
        // Duplicate and move are hidden from this menu; delete (TYPE MasterItemDelete) is offered.
        menu.findItem(R.id.uDublicate).setVisible(false);
        menu.findItem(R.id.uDeleteMenuOption).setVisible(true);
        menu.findItem(R.id.uMove).setVisible(false);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item1) {
                switch (item1.getItemId()) {
                    case R.id.uShareMenuOption:
                        shareItem(item);
                        break;
                    case R.id.uCompleteMenuOption:
                        showCompleteDialog(context, item);
                        break;
                    case R.id.uDeleteMenuOption:
                        showDeleteDialog(item);
                        break;
                    case R.id.uRestoreMenuOption:
                        restoreItem(context, item);
                        break;
                    case R.id.uNavigateMenuOption:
                        navigateToLocation(item.getMap());
                        break;
                    case R.id.uLockMenuOption:
                        Intent intent;
                        // Removing a lock opens the PIN screen with type 4 and request code 555,
                        // carrying the item and its record id; the result returns through the
                        // activity's onActivityResult, not through this adapter.
                        if ((lockAction).equalsIgnoreCase("Remove")) {
                            intent = new Intent(context, SecurityPinScreensActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("POSITION_ID", item.getRecord().getId() + "");
                            intent.putExtra("RESULT_FOR", "TASK_LOCK_REMOVE");
                            Bundle noteBundle = new Bundle();
                            noteBundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
                            noteBundle.putSerializable(PrefKeys.beanObjKey, item);
                            intent.putExtras(noteBundle);
                            context.startActivityForResult(intent, 555);

                        } else {
                            // Locking directly requires a stored passcode. Without one, the PIN
                            // screen opens with type 0 and request code 333 instead, and nothing
                            // is locked here.
                            passcode = settings.getString("PASSCODE", "");
                            if (!passcode.equalsIgnoreCase("")) {
                                // Marks the note locked with the current pinCode, wraps it under
                                // "Note" and saves it by position id as unsynced. The action type
                                // is "11" when the server row id is "0" or empty, otherwise "12".
                                // The List, Map and Image branches below follow the same steps
                                // with their own JSON key.
                                if (type.equalsIgnoreCase("Note")) {
                                    try {
                                        MasterDao dao = new MasterDao(context);
                                        NoteItem NoteItem = item.getNote();
                                        JSONObject jsonObject = new JSONObject();
                                        NoteItem.setLocked(true);
                                        NoteItem.setLockState(AppConstants.lockEnableKey);
                                        NoteItem.setPinCode(pinCode);
                                        NoteItem.setLastModified("1");
                                        NoteRecord noterecord = new NoteRecord();
                                        noterecord.setPositionId(item.getRecord().getPositionId());
                                        noterecord.setSyncStatus("false");
                                        if (item.getRecord().getServerRowId().equalsIgnoreCase("0") || item.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            noterecord.setActionType("11");
                                        } else {
                                            noterecord.setActionType("12");
                                        }
                                        jsonObject.put("Note", JsonSerializer.noteToJson(NoteItem));
                                        noterecord.setData(jsonObject.toString());
                                        dao.updateDetailActionByPosition(noterecord);


                                        // The NoteItem was changed in place inside the shown item,
                                        // so the refresh shows the lock badge without reloading
                                        // from the database.
                                        dao.reset();
                                        TaskListAdapter.this.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equalsIgnoreCase("List")) {
                                    try {
                                        MasterDao dao = new MasterDao(context);
                                        ListItem ListItem = item.getList();
                                        JSONObject jsonObject = new JSONObject();
                                        ListItem.setLocked(true);
                                        ListItem.setLockState(AppConstants.lockEnableKey);
                                        ListItem.setPinCode(pinCode);
                                        ListItem.setLastModified("1");
                                        NoteRecord listRecord = new NoteRecord();
                                        listRecord.setPositionId(item.getRecord().getPositionId());
                                        listRecord.setSyncStatus("false");
                                        if (item.getRecord().getServerRowId().equalsIgnoreCase("0") || item.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            listRecord.setActionType("11");
                                        } else {
                                            listRecord.setActionType("12");
                                        }
                                        //create json data
                                        jsonObject.put("List", JsonSerializer.listToJson(ListItem));
                                        listRecord.setData(jsonObject.toString());
                                        dao.updateDetailActionByPosition(listRecord);


                                        dao.reset();
                                        TaskListAdapter.this.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equalsIgnoreCase("Map")) {
                                    try {
                                        MasterDao dao = new MasterDao(context);
                                        MapItem MapItem = item.getMap();
                                        JSONObject jsonObject = new JSONObject();
                                        MapItem.setLocked(true);
                                        MapItem.setLockState(AppConstants.lockEnableKey);
                                        MapItem.setPinCode(pinCode);
                                        MapItem.setLastModified("1");
                                        NoteRecord records = new NoteRecord();
                                        records.setPositionId(item.getRecord().getPositionId());
                                        records.setSyncStatus("false");
                                        if (item.getRecord().getServerRowId().equalsIgnoreCase("0") || item.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            records.setActionType("11");
                                        } else {
                                            records.setActionType("12");
                                        }
                                        //create json data
                                        jsonObject.put("Map", JsonSerializer.mapToJson(MapItem));
                                        records.setData(jsonObject.toString());
                                        dao.updateDetailActionByPosition(records);


                                        dao.reset();
                                        TaskListAdapter.this.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equalsIgnoreCase("Image")) {
                                    try {
                                        MasterDao dao = new MasterDao(context);
                                        ImageItem imageItem = item.getImage();
                                        JSONObject jsonObject = new JSONObject();
                                        imageItem.setLastModified("0");
                                        imageItem.setLocked(true);
                                        imageItem.setLockState(AppConstants.lockEnableKey);
                                        imageItem.setPinCode(pinCode);
                                        NoteRecord imageRecord = new NoteRecord();
                                        imageRecord.setPositionId(item.getRecord().getPositionId());
                                        imageRecord.setSyncStatus("false");
                                        if (item.getRecord().getServerRowId().equalsIgnoreCase("0") || item.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            imageRecord.setActionType("11");
                                        } else {
                                            imageRecord.setActionType("12");
                                        }
                                        //create json data
                                        jsonObject.put("Image", JsonSerializer.imageToJson(imageItem));
                                        imageRecord.setData(jsonObject.toString());
                                        dao.updateDetailActionByPosition(imageRecord);

                                        dao.reset();
                                        TaskListAdapter.this.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equalsIgnoreCase("QuickNote")) {
                                    // Locks every Note, List and Image child with the current
                                    // pinCode, renumbers the children, and saves the rebuilt
                                    // quick-note JSON as one record update; Map children are left
                                    // unchanged.
                                    MasterDao dao = new MasterDao(context);
                                    if (item.getRecord().getData() == null || item.getRecord().getData().equalsIgnoreCase("")) {
                                        // With no data there is nothing to lock; returning true
                                        // still consumes the click.
                                        return true;
                                    }
                                    try {
                                        JSONObject reader = new JSONObject(item.getRecord().getData());
                                        QuickNoteData quickNoteNewData = JsonModelParser.parseQuickNote(reader);
                                        quickNotes = quickNoteNewData.getItems();


                                        // Children are numbered from 0 here, whereas
                                        // publishResults numbers top-level rows from 1.
                                        int pos = 0;
                                        // Lock all the items on Lock click
                                        for (int i = 0; i < quickNotes.size(); i++) {
                                            TaskItem quickitem = quickNotes.get(i);
                                            quickitem.setPosition(pos);
                                            pos = pos + 1;
                                            if (quickitem.getType().equalsIgnoreCase("Note")) {
                                                quickitem.getNote().setPinCode(pinCode);
                                                quickitem.getNote().setLocked(true);
                                                quickitem.getNote().setLockState(AppConstants.lockEnableKey);
                                            } else if (quickitem.getType().equalsIgnoreCase("List")) {
                                                quickitem.getList().setPinCode(pinCode);
                                                quickitem.getList().setLocked(true);
                                                quickitem.getList().setLockState(AppConstants.lockEnableKey);
                                            } else if (quickitem.getType().equalsIgnoreCase("Image")) {
                                                quickitem.getImage().setPinCode(pinCode);
                                                quickitem.getImage().setLocked(true);
                                                quickitem.getImage().setLockState(AppConstants.lockEnableKey);
                                            }

                                        }
                                        NoteRecord quickRecord = new NoteRecord();
                                        quickRecord.setPositionId(item.getRecord().getPositionId());
                                        quickRecord.setSyncStatus("false");
                                        if (item.getRecord().getServerRowId().equalsIgnoreCase("0") || item.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            quickRecord.setActionType("11");
                                        } else {
                                            quickRecord.setActionType("12");
                                        }

                                        //create json data
                                        if (quickNotes != null) {
                                            try {
                                                JSONObject jsonData = new JSONObject();
                                                QuickNoteData newData = new QuickNoteData();
                                                newData.setItems(quickNotes);
                                                jsonData.put("QuickNote", JsonSerializer.notesToJson(newData));
                                                quickRecord.setData(jsonData.toString());
                                                dao.updateDetailActionByPosition(quickRecord);
                                                // The list is refreshed through the host's
                                                // onMainListUpdate rather than notifyDataSetChanged,
                                                // since only the stored JSON changed and the shown
                                                // item was not updated.
                                                callback.onMainListUpdate();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                intent = new Intent(context, SecurityPinScreensActivity.class);
                                intent.putExtra("type", 0);
                                intent.putExtra("RESULT_FOR", "TASK_LOCK");
                                context.startActivityForResult(intent, 333);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


    }


    /**
     * Opens the PIN screen with type 4 and TASK_UNLOCK. The bundled item is selectedItem, the one
     * set by the latest bind, while NEW_POSITION_ID is the record id passed by the tapped row's
     * listener.
     */
    public void unlockItem(String newPositionId) {
        Intent intent = new Intent(context, SecurityPinScreensActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("RESULT_FOR", "TASK_UNLOCK");
        Bundle noteBundle = new Bundle();
        noteBundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
        noteBundle.putSerializable(PrefKeys.beanObjKey, selectedItem);
        intent.putExtras(noteBundle);
        intent.putExtra("NEW_POSITION_ID", newPositionId);
        // FLAG_ACTIVITY_NEW_TASK is added and startActivity is used, so no result comes back to
        // this adapter.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        int id = itemIds.get(position);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        passcode = settings.getString("PASSCODE", "");
        pinCode = settings.getString("PIN_CODE", "");
        // Landscape (ROTATION_90 or ROTATION_270) uses half of AppConstants.initialCount for the
        // image height, portrait a third. Integer division applies: with initialCount 600 that
        // is 300 or 200.
        final int currentorenTation = context.getWindowManager().getDefaultDisplay().getRotation();
        // Portrait rotations take a third of initialCount, so a larger number means taller image
        // previews in landscape.
        if (currentorenTation == Surface.ROTATION_90 || currentorenTation == Surface.ROTATION_270) {
            imageHeight = AppConstants.initialCount / 2;
        } else {
            imageHeight = AppConstants.initialCount / 3;
        }
        try {
            // If the activity does not implement NavigationListener, the cast failure is logged
            // and callback keeps its previous value, which is null on the first bind.
            callback = (NavigationListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs = context.getSharedPreferences("pref", context.MODE_PRIVATE);

        TaskItem item = items.get(position);
        // Stored in a field, so later methods such as unlockItem see the item from the latest
        // bind, not necessarily the row being handled.
        selectedItem = item;


        // Get each record data and display in UI.
        if (selectedItem != null) {
            try {
                currentInfo = item.getRecord();
                holder.descText.setVisibility(View.VISIBLE);

                // In grid view the description is limited to two lines with an ellipsis, and the
                // text sizes change only while AppConfig.showTimes is false.
                if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                    if (!AppConfig.showTimes) {
                        NoteUtils.setTextAppearanceCompat(holder.titleText, context, android.R.style.TextAppearance_Medium);
                        NoteUtils.setTextAppearanceCompat(holder.descText, context, android.R.style.TextAppearance_Small);
                    }
                    holder.descText.setMaxLines(2);
                    holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                }
                holder.descText.setTextColor(NoteUtils.getColorCompat(context, R.color.back_ground_color));
                // This second call sets the colour the description ends up with.
                holder.descText.setTextColor(NoteUtils.getColorCompat(context, R.color.black_semi_gray));
                // Clears the description background, which the titled Map branch sets, so a reused
                // holder does not keep it.
                holder.descriptionLayout.setBackgroundColor(0);
                holder.listItemLayout.setVisibility(View.GONE);
                // A reminder flag of 1 shows the reminder icon; in grid view with showTimes off
                // its size is set to AppConfig.retryCounter pixels.
                if (selectedItem.getRecord().getReminderFlag() == 1) {
                    holder.reminderIcon.setVisibility(View.VISIBLE);
                    if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                        holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                        holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                    }
                } else {
                    holder.reminderIcon.setVisibility(View.GONE);
                }

                // A quick note shows its record title, a lock badge if its note, list or image
                // payload is locked, and one icon for each payload present. Each payload check has
                // its own try so a failure in one does not skip the others.
                if (selectedItem.getType().equalsIgnoreCase("QuickNote")) {
                    holder.listItemLayout.setVisibility(View.GONE);
                    holder.titleText.setText(currentInfo.getTitle());
                    Boolean isLocked = false;
                    try {
                        if (items.get(position).hasNote()) {
                            if (items.get(position).getNote().isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                isLocked = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (items.get(position).hasList()) {
                            if (items.get(position).getList().isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                isLocked = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (items.get(position).hasImage()) {
                            if (items.get(position).getImage().isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                isLocked = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The badge ends visible exactly when some payload was locked, which also
                    // hides a badge left over on a reused holder.
                    if (!isLocked) {
                        holder.lockLayout.setVisibility(View.GONE);
                    } else {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    }
                    // Each listener captures this bind's position and sends that row's record id
                    // to unlockItem when the badge is tapped.
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newPositionId = items.get(position).getRecord().getId() + "";
                            unlockItem(newPositionId);
                        }
                    });
                    setItemColor(holder, currentInfo.getColor());
                    setDateText(holder, currentInfo.getDate());
                    holder.titleText.setVisibility(View.VISIBLE);
                    // The description is cleared because a quick note has none, and a reused
                    // holder could still show text from another item.
                    holder.descText.setText("");
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.locationIcon.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.GONE);
                    if (!selectedItem.hasNote()) {
                        holder.noteIcon.setVisibility(View.GONE);
                    } else {
                        holder.noteIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.noteIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.noteIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }
                    if (!selectedItem.hasList()) {
                        holder.listIcon.setVisibility(View.GONE);
                    } else {
                        holder.listIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.listIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.listIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }
                    if (!selectedItem.hasImage()) {
                        holder.cameraIcon.setVisibility(View.GONE);
                    } else {
                        holder.cameraIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.cameraIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.cameraIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }
                    // setPadding takes raw pixels, so the 8-pixel indent varies in apparent size
                    // with screen density.
                    holder.descText.setPadding(8, 0, 0, 0);

                } else if (selectedItem.getType().equalsIgnoreCase("Note")) {
                    holder.listItemLayout.setVisibility(View.GONE);
                    if (selectedItem.getNote().getTitle().equalsIgnoreCase("")) {
                        holder.descText.setVisibility(View.GONE);
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(selectedItem.getNote().getDescription());
                    } else {
                        holder.titleText.setText(selectedItem.getNote().getTitle());
                        holder.descText.setText(selectedItem.getNote().getDescription());
                    }
                    setItemColor(holder, selectedItem.getNote().getColor());
                    setDateText(holder, selectedItem.getNote().getReminderDate());
                    holder.descText.setPadding(8, 0, 0, 0);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                    if (selectedItem.getNote().isLocked()) {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockLayout.setVisibility(View.GONE);
                    }
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newPositionId = items.get(position).getRecord().getId() + "";
                            unlockItem(newPositionId);
                        }
                    });
                } else if (selectedItem.getType().equalsIgnoreCase("List")) {
                    holder.listItemLayout.setVisibility(View.VISIBLE);
                    holder.descText.setVisibility(View.GONE);
                    if (selectedItem.getList().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(selectedItem.getList().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }
                    setItemColor(holder, selectedItem.getList().getColor());
                    setDateText(holder, selectedItem.getList().getReminderDate());

                    subItems = selectedItem.getList().getEntries();
                    //sorting logic: entries with status "1" first, then those with status "0"

                    sortedSubItems = new ArrayList<>();
                    // Status "1" entries come first, then status "0"; entries with any other
                    // status are not drawn.
                    for (int k = 0; k < subItems.size(); k++) {
                        if (subItems.get(k).getStatus().equalsIgnoreCase("1")) {
                            sortedSubItems.add(subItems.get(k));
                        }
                    }
                    for (int h = 0; h < subItems.size(); h++) {
                        if (subItems.get(h).getStatus().equalsIgnoreCase("0")) {
                            sortedSubItems.add(subItems.get(h));
                        }
                    }


                    try {
                        // Removes rows added by an earlier bind, since holders are reused for
                        // other items.
                        holder.listItemLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the first five sorted entries are drawn; on the sixth a "....." line is
                    // added and the loop stops. Example: seven entries give five rows plus the
                    // marker, while exactly five give five rows and no marker.
                    for (int i = 0; i < sortedSubItems.size(); i++) {
                        View view = context.getLayoutInflater()
                                .inflate(R.layout.sublist_items_checkbox, null);
                        ImageView tick = view.findViewById(R.id.uCheckboxImg);
                        TextView subTitle = view.findViewById(R.id.uSubTaskText);
                        if (i >= 5) {
                            TextView moreView = new TextView(context);
                            moreView.setText("    .....");
                            holder.listItemLayout.addView(moreView);
                            break;
                        } else {
                            Drawable drawable;
                            // Status "0" entries are struck through with the checked icon,
                            // matching the "[x]" used in shareItem.
                            if (sortedSubItems.get(i).getStatus().equalsIgnoreCase("0")) {
                                subTitle.setPaintFlags(subTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                drawable = NoteUtils.getDrawableCompat(context, R.drawable.checked_checkbox32);
                            } else {
                                drawable = NoteUtils.getDrawableCompat(context, R.drawable.check_box_icon32);
                            }
                            tick.setImageDrawable(drawable);
                            subTitle.setText(sortedSubItems.get(i).getText().trim());
                            if (AppPreferences.getListView(context).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                NoteUtils.setTextAppearanceCompat(subTitle, context, android.R.style.TextAppearance_Small);
                            }
                            subTitle.setTextColor(NoteUtils.getColorCompat(context, R.color.black_semi_gray));
                            holder.listItemLayout.addView(view);

                        }
                    }

                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                    holder.descText.setPadding(0, 0, 0, 0);
                    if (selectedItem.getList().isLocked()) {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockLayout.setVisibility(View.GONE);
                    }
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newPositionId = items.get(position).getRecord().getId() + "";
                            unlockItem(newPositionId);
                        }
                    });
                } else if (selectedItem.getType().equalsIgnoreCase("Image")) {
                    holder.listItemLayout.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.VISIBLE);
                    if (selectedItem.getImage().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(selectedItem.getImage().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }
                    setItemColor(holder, selectedItem.getImage().getColor());
                    setDateText(holder, selectedItem.getImage().getReminderDate());
                    String width = selectedItem.getImage().getWidth();
                    String height = selectedItem.getImage().getHeight();

                    try {
                        // With both dimensions present, the width follows imageHeight and the
                        // stored aspect ratio. Example: imageHeight 200 with a 1200 by 800 image
                        // gives ratio 1.5 and a width of 300.
                        if (!width.equalsIgnoreCase("") && !height.equalsIgnoreCase("")) {
                            double width2 = Double.parseDouble(selectedItem.getImage().getWidth());
                            double height2 = Double.parseDouble(selectedItem.getImage().getHeight());
                            double ratio = width2 / height2;
                            int height3 = imageHeight;
                            imageWidth = (int) (height3 * ratio);
                        }
                    } catch (NumberFormatException e) {
                        // Unparseable sizes fall back to 150 by 150; imageHeight stays 150 only
                        // until the next bind sets it again from rotation.
                        imageHeight = 150;
                        imageWidth = 150;
                    }
                    String imagePath = selectedItem.getImage().getImagePath();

                    File file = new File(imagePath);

                    // A missing file shows the no_image_found drawable. When both stored sizes are
                    // empty the file loads without resizing; otherwise it is resized to imageWidth
                    // by imageHeight.
                    if (file.exists()) {
                        if (width.equalsIgnoreCase("") && height.equalsIgnoreCase("")) {
                            Picasso.with(context).load(file).into(holder.imagePreview);
                        } else {
                            Picasso.with(context).load(file).resize(imageWidth,
                                    imageHeight).
                                    into(holder.imagePreview);
                        }

                    } else {
                        Picasso.with(context).load(R.drawable.no_image_found).into(holder.imagePreview);
                    }

                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                    if (selectedItem.getImage().isLocked()) {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockLayout.setVisibility(View.GONE);
                    }
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newPositionId = items.get(position).getRecord().getId() + "";
                            unlockItem(newPositionId);
                        }
                    });

                } else if (selectedItem.getType().equalsIgnoreCase("Map")) {
                    holder.listItemLayout.setVisibility(View.GONE);
                    if (selectedItem.getMap().getTitle().equalsIgnoreCase("")) {
                        holder.descText.setVisibility(View.GONE);
                        holder.locationIcon.setVisibility(View.GONE);
                        holder.titleText.setText(selectedItem.getMap().getDescription());
                    } else {
                        holder.titleText.setText(selectedItem.getMap().getTitle());
                        holder.descText.setText(selectedItem.getMap().getDescription());
                        holder.descText.setVisibility(View.VISIBLE);
                        holder.locationIcon.setVisibility(View.VISIBLE);
                        holder.descriptionLayout.setBackgroundResource(R.color.light_grayl);
                    }
                    setItemColor(holder, selectedItem.getMap().getColor());
                    setDateText(holder, selectedItem.getMap().getReminderDate());

                    holder.titleText.setVisibility(View.VISIBLE);

                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.GONE);

                    holder.descText.setPadding(0, 0, 0, 0);
                    if (selectedItem.getMap().isLocked()) {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockLayout.setVisibility(View.GONE);
                    }
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newPositionId = items.get(position).getRecord().getId() + "";
                            unlockItem(newPositionId);
                        }
                    });
                }

                // The checkbox mirrors each item's checked flag on every bind, so reused holders
                // do not keep another row's tick.
                if (items.get(position).isChecked()) {
                    holder.deleteCheckBox.setChecked(true);
                } else {
                    holder.deleteCheckBox.setChecked(false);
                }
                // Selection mode swaps the options button for the checkbox; outside it, the
                // checkbox is hidden but its checked state is still set.
                if (selectionMode) {
                    holder.optionMenu.setVisibility(View.GONE);
                    holder.deleteCheckBox.setVisibility(View.VISIBLE);
                    holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Writes the new state into the item, then reports the whole items
                            // list, so the listener sees every item's checked flag.
                            if (((CheckBox) view).isChecked()) {
                                items.get(position).setChecked(true);
                            } else {
                                items.get(position).setChecked(false);
                            }
                            callback.onSelectionChanged(items);
                        }
                    });
                } else {
                    holder.optionMenu.setVisibility(View.VISIBLE);
                    holder.deleteCheckBox.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while binding content is only logged, and the highlight and click
                // handlers below are still set.
                e.printStackTrace();
            }

            // Highlight the row that was last selected
            selectedPosition = prefs.getString("onItemSelectedPostion", "");
            // The stored index is compared with the adapter position as text; a match with action
            // "go" paints the row with the gray string resource, and other rows get the white one.
            selectAction = prefs.getString("OnItemSelect", "");
            if (selectedPosition.equalsIgnoreCase(String.valueOf(position)) && selectAction.equalsIgnoreCase("go")) {
                int gray = Color.parseColor(context.getResources().getString(R.string.gray));
                holder.parentLayout.setBackgroundColor(gray);
            } else {
                try {
                    backgroundColor = Color.parseColor(context.getResources().getString(R.string.white));
                    holder.parentLayout.setBackgroundColor(backgroundColor);
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }
            // Tapping a row opens it only when its type is none of Note, List, Image or Map, in
            // practice QuickNote, and its record has data; it is passed to navigateTo(6) with the
            // item in the bundle.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String type = items.get(position).getType();
                    if (type.equalsIgnoreCase("Note") || type.equalsIgnoreCase("List")
                            || type.equalsIgnoreCase("Image") || type.equalsIgnoreCase("Map")) {
                        return;
                    }
                    if (items.get(position).getRecord().getData() == null || items.get(position).getRecord().getData().equalsIgnoreCase("")) {
                        return;
                    }
                    Bundle extras = new Bundle();
                    extras.putSerializable(PrefKeys.beanObjKey, items.get(position));
                    callback.navigateTo(6, extras);
                }
            });

            // The options button opens the menu for the item at this bind's position.
            holder.optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(context, view, position, items.get(position));

                }
            });
        }
        // Runs even for a null item; the row whose id equals f() is made INVISIBLE, which keeps
        // its space in the layout, and every other row is VISIBLE.
        holder.parentLayout.setVisibility(f() == id ? View.INVISIBLE : View.VISIBLE);
        holder.parentLayout.postInvalidate();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_listview_fragment, parent, false);
        TaskViewHolder vh = new TaskViewHolder(this, itemView);
        itemView.setOnClickListener(vh);
        itemView.setOnLongClickListener(vh);
        return vh;

    }


    // ----- view holder class -----
    static class TaskViewHolder extends z6.c_2.c_3 implements View.OnClickListener, View.OnLongClickListener {
        /**
         * View references looked up once when a row is inflated; bind code sets their visibility
         * again each time because the holder is reused for other items.
         */
        public TextView dateText;
        public TextView titleText;
        TextView descText;
        FrameLayout parentLayout;
        public LinearLayout listItemLayout;
        ImageView reminderIcon, noteIcon, listIcon, cameraIcon, imagePreview;
        TextView colorView;
        ImageView locationIcon, optionMenu;
        RelativeLayout descriptionLayout;
        CheckBox deleteCheckBox;
        LinearLayout lockLayout;

        /**
         * The superclass receives the adapter and view first; each field is then found by id, and
         * a missing id leaves its field null.
         */
        public TaskViewHolder(z6.c_2 adapter, View view) {
            super(adapter, view);

            dateText = (TextView) view.findViewById(R.id.uShowDateTexts);
            titleText = (TextView) view.findViewById(R.id.uNoteTitle);
            descText = (TextView) view.findViewById(R.id.uNoteDesc);
            parentLayout = (FrameLayout) view.findViewById(R.id.uParentLayoutMain);
            listItemLayout = (LinearLayout) view.findViewById(R.id.uListItemLayout);
            reminderIcon = (ImageView) view.findViewById(R.id.uReminderIcon);
            noteIcon = (ImageView) view.findViewById(R.id.uNoteIcon);
            listIcon = (ImageView) view.findViewById(R.id.uListIcon);
            cameraIcon = (ImageView) view.findViewById(R.id.uCameraIcon);
            imagePreview = (ImageView) view.findViewById(R.id.uImageShowImgV);
            colorView = (TextView) view.findViewById(R.id.uColorView);
            locationIcon = (ImageView) view.findViewById(R.id.uLocationIcon);
            optionMenu = (ImageView) view.findViewById(R.id.uOptionMenu);
            descriptionLayout = (RelativeLayout) view.findViewById(R.id.uDescritptionLayout);
            deleteCheckBox = (CheckBox) view.findViewById(R.id.uCheckBoxDelete);
            lockLayout = (LinearLayout) view.findViewById(R.id.uLockLayout);


        }

        @Override
        public View.DragShadowBuilder h(View view, Point point) {
            return new z6.e_2(view, point);
        }

        @Override
        public void onClick(View v) {
        }

        // A long press starts dragging the row
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so that no click follows it.
            i();
            return true;
        }
    }

}
