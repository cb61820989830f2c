/*
 * Renders the main list of notes, lists, maps, images and quick-note groups in a draggable
 * RecyclerView and carries out the actions in each row's popup menu. Rows come from items, in the
 * order held by itemIds; k, h and l keep those ids, the items and the stored record ids in step
 * after a drag, and ItemFilter rebuilds items and itemIds after a search. Menu actions do one of
 * three things: open a confirm dialog, start the PIN screen for a result, or write a changed
 * NoteRecord through MasterDao with sync status "false" and an action code. onBindViewHolder sets
 * several shared fields (prefs, passcodePrefs, appPrefs, pinCode, actionListener, currentItem)
 * that later menu handlers read, so those handlers expect at least one row to have been bound.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZentaRia.Main.SecurityPinScreensActivity;
import com.ZentaRia.gen.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import reminder.ReminderDialog;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.listener.NavigationListener;
import listeners.ReminderResultListener;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

/**
 * The RecyclerView goes to the base class in the constructor, and ItemViewHolder is its holder
 * type; Filterable lets a search box get the ItemFilter through getFilter.
 */
public class MainListAdapter extends z6.c_2<MainListAdapter.ItemViewHolder> implements Filterable {


    /**
     * Set on every bind by casting the activity, so it stays null until the first row is bound;
     * row clicks, selection changes, moves and restores all report through it.
     */
    NavigationListener actionListener;
    /**
     * Holds one id per row, in display order; getItemCount, getItemId and h read it, k reorders
     * it, and publishResults rebuilds it as 1..n.
     */
    List<Integer> itemIds;
    /**
     * Holds the rows currently shown; publishResults swaps in the filter result, while l reorders
     * the list in place.
     */
    ArrayList<TaskItem> items;
    /**
     * Starts as the same list object as items and is never reassigned here, so ItemFilter searches
     * this full list even while items holds a filtered subset.
     */
    ArrayList<TaskItem> allItems;
    Activity activity;
    /**
     * Recomputed from the screen rotation on each bind, and used to size image rows before Picasso
     * loads them.
     */
    int imageWidth, imageHeight;
    /**
     * The quick-note group chosen as a move target; moveToSelectedList sets it and MoveItemTask
     * reads it from the worker thread.
     */
    TaskItem pendingItem;
    /**
     * Scratch lists shared by onBindViewHolder and shareItem; each call replaces them, so their
     * contents only mean something during that call.
     */
    ArrayList<ListEntry> subItems, sortedSubItems;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int unchangedColor = 0;
    /**
     * Reread from prefs on every bind to decide which row gets the gray highlight.
     */
    String selectedAction, selectedPositionId;
    /**
     * The record of the row being bound; the QuickNote branch reads its title, color and date from
     * it.
     */
    NoteRecord itemInfo;
    /**
     * When true, rows show a delete checkbox in place of the option menu icon.
     */
    Boolean selectMode;
    String screenType = "";
    TaskItem selectedItem;
    /**
     * Created on the first getFilter call and reused after that.
     */
    ItemFilter itemFilter;
    int itemCounter = 0;
    /**
     * Created by the Move menu action; moveToSelectedList does nothing while this is still null.
     */
    Dialog moveDialog;
    /**
     * The item being moved into a quick-note group, set by the Move menu case and read by
     * MoveItemTask.
     */
    TaskItem moveItem;
    /**
     * Shared by the quick-note lock action and MoveItemTask, each of which fills it from parsed
     * group data.
     */
    ArrayList<TaskItem> quickNoteItems;
    SharedPreferences passcodePrefs, appPrefs;
    /**
     * An empty stored passcode makes the lock action first send the user to the PIN screen to
     * create one.
     */
    String passcode;
    /**
     * Set each time a popup menu opens: "Remove" means the item is already locked, so the Lock
     * entry removes the lock instead of adding one.
     */
    String lockAction = "";
    /**
     * Read from preferences on every bind and written into items as their PIN when they are locked
     * directly from the menu.
     */
    String pinCode = "";
    /**
     * Filled from the reminder dialog result with the chosen date and time, then copied into the
     * item's reminder fields.
     */
    String reminderTitle, reminderMessage;
    int reminderType = 0;
    /**
     * Holds the row bound most recently; openUnlockScreen puts this object in its intent bundle.
     */
    TaskItem currentItem;
    TaskItem printItem;

    /**
     * super(rv) hands the RecyclerView to the base class. itemList must have as many entries as
     * items, because row counts come from itemIds while binding reads items at the same position.
     */
    public MainListAdapter(Activity activity, RecyclerView rv, List<Integer> itemList, ArrayList<TaskItem> items, Boolean select) {
        super(rv);
        this.activity = activity;
        itemIds = itemList;
        this.items = items;
        this.allItems = items;
        this.selectMode = select;
    }


    /**
     * Inflates one row and registers the holder as the click and long-click listener on the row's
     * root view.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.main_listview_fragment, parent, false);
        ItemViewHolder avh = new ItemViewHolder(this, view);
        view.setOnClickListener(avh);

        view.setOnLongClickListener(avh);

        return avh;
    }


    /**
     * Looks up every view of a row once when it is inflated, so binding can reuse the references
     * on recycled rows.
     */
    static class ItemViewHolder extends
            z6.c_2.c_3 implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleText, dateText;
        TextView descText;
        TextView colorView;
        ImageView optionMenuIcon, locationIcon;
        ImageView imageView, reminderIcon, noteIcon, listIcon, cameraIcon;
        FrameLayout parentLayout;
        public LinearLayout listItemLayout;
        RelativeLayout descriptionLayout;
        LinearLayout lockLayout;
        CheckBox deleteCheckBox;


        /**
         * super(adapter, itemView) links the holder to the adapter's base class before the views
         * are looked up.
         */
        public ItemViewHolder(z6.c_2 adapter, View itemView) {
            super(adapter, itemView);

            dateText = (TextView) itemView
                    .findViewById(R.id.uShowDateTexts);

            titleText = (TextView) itemView
                    .findViewById(R.id.uNoteTitle);

            descText = (TextView) itemView
                    .findViewById(R.id.uNoteDesc);

            parentLayout = (FrameLayout) itemView
                    .findViewById(R.id.uParentLayoutMain);

            listItemLayout = (LinearLayout) itemView
                    .findViewById(R.id.uListItemLayout);

            reminderIcon = (ImageView) itemView
                    .findViewById(R.id.uReminderIcon);
            noteIcon = (ImageView) itemView
                    .findViewById(R.id.uNoteIcon);
            listIcon = (ImageView) itemView
                    .findViewById(R.id.uListIcon);
            cameraIcon = (ImageView) itemView
                    .findViewById(R.id.uCameraIcon);
            imageView = (ImageView) itemView
                    .findViewById(R.id.uImageShowImgV);
            colorView = (TextView) itemView
                    .findViewById(R.id.uColorView);

            locationIcon = (ImageView) itemView
                    .findViewById(R.id.uLocationIcon);

            optionMenuIcon = (ImageView) itemView
                    .findViewById(R.id.uOptionMenu);

            descriptionLayout = (RelativeLayout) itemView
                    .findViewById(R.id.uDescritptionLayout);
            lockLayout = (LinearLayout) itemView
                    .findViewById(R.id.uLockLayout);

            deleteCheckBox = (CheckBox) itemView
                    .findViewById(R.id.uCheckBoxDelete);

        }


        /**
         * Left empty: taps are handled by the listener that onBindViewHolder puts on parentLayout.
         */
        @Override
        public void onClick(View v) {

        }

        /**
         * Calls i() from the base class and returns true from both paths, so the long press counts
         * as consumed even when i() throws.
         */
        @Override
        public boolean onLongClick(View view) {
            try {
                i();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }


        /**
         * Overrides h to return a DragShadowBuilder of type z6.e_2, built from the pressed view
         * and the touch point.
         */
        @Override
        public View.DragShadowBuilder h(View view, Point touchPoint) {
            return new z6.e_2(view, touchPoint);
        }


    }


    /**
     * Binds one row in three stages: it reloads preferences and shared state, resets the recycled
     * holder's views, then draws the row according to the item's type (QuickNote, Note, List, Map
     * or Image). After that it applies select mode, the gray highlight and the click listeners.
     * Any exception is printed and the row keeps whatever the holder last showed.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        try {

            // Preferences are reread on every bind, so a passcode or PIN changed elsewhere is seen
            // by the next menu action without rebuilding the adapter.
            appPrefs = activity.getSharedPreferences("pref", 0);
            passcodePrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            passcode = passcodePrefs.getString("PASSCODE", "");
            pinCode = passcodePrefs.getString("PIN_CODE", "");

            // The row's id from itemIds; at the end of the bind the row is hidden when this equals
            // f().
            long itemId = getItemId(position);
            screenType = AppPreferences.getListView(activity);
            Display display = activity.getWindowManager().getDefaultDisplay();
            // A rotation value of 1 is Surface.ROTATION_90. Integer division sets the width: with
            // initialCount 600 the width is 300 when rotated and 200 otherwise.
            int rotation = display.getRotation();
            if (rotation == 1) {
                imageWidth = AppConstants.initialCount / 2;
            } else {
                imageWidth = AppConstants.initialCount / 3;
            }


            // If the activity does not implement NavigationListener, the ClassCastException is
            // printed and actionListener keeps its earlier value, which is null the first time.
            try {
                actionListener = (NavigationListener) activity;
            } catch (Exception e) {
                e.printStackTrace();
            }

            prefs = activity.getSharedPreferences("pref", 0);

            // items and itemIds must line up: a position past the end of items throws here, and
            // the outer catch leaves the row showing stale content.
            currentItem = items.get(position);


            if (currentItem != null) {
                try {
                    itemInfo = currentItem.getRecord();

                    // Holders are recycled, so these lines reset the description, the colors, the
                    // background and the sub-list area; each type branch then shows only what it
                    // needs.
                    holder.descText
                            .setVisibility(View.VISIBLE);
                    screenType = AppPreferences.getListView(activity);
                    // In grid mode with showTimes off, the row uses smaller text and cuts the
                    // description to two lines with an ellipsis.
                    if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                        if (!AppConfig.showTimes) {
                            NoteUtils.setTextAppearanceCompat(holder.titleText, activity, android.R.style.TextAppearance_Medium);
                            NoteUtils.setTextAppearanceCompat(holder.descText, activity, android.R.style.TextAppearance_Small);
                        }
                        holder.descText.setMaxLines(2);
                        holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                    }

                    holder.titleText.setTextColor(NoteUtils.getColorCompat(activity, R.color.title_typing_color));
                    holder.descText.setTextColor(NoteUtils.getColorCompat(activity, R.color.description_color));
                    holder.descriptionLayout.setBackgroundColor(Color.TRANSPARENT);
                    holder.listItemLayout.setVisibility(View.GONE);
                    // The reminder icon appears only when the record's reminder flag is 1. Both
                    // branches set the icon to retryCounter square in grid mode, so its space
                    // stays the same size.
                    if (currentItem.getRecord().getReminderFlag() == 1) {
                        holder.reminderIcon.setVisibility(View.VISIBLE);
                        screenType = AppPreferences.getListView(activity);
                        if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            if (!AppConfig.showTimes) {
                                holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                                holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                            }
                        }
                    } else {
                        holder.reminderIcon.setVisibility(View.GONE);
                        screenType = AppPreferences.getListView(activity);
                        if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            if (!AppConfig.showTimes) {
                                holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                                holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                            }
                        }
                    }

                    // A QuickNote row shows the record title and a lock overlay if its embedded
                    // note, list or image is locked, plus one small icon for each kind of content
                    // it holds.
                    if (currentItem.getType().equalsIgnoreCase("QuickNote")) {
                        holder.listItemLayout.setVisibility(View.GONE);
                        holder.titleText.setText(itemInfo.getTitle());

                        // Each flag records a locked part. The combined check below hides the
                        // overlay when none is locked, which clears an overlay left over from a
                        // recycled holder.
                        Boolean contains1 = false, contains2 = false, contains3 = false;
                        if (items.get(position).hasNote()) {
                            if (items.get(position).getNote()
                                    .isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                                contains1 = true;
                            }
                        }
                        if (items.get(position).hasList()) {
                            if (items.get(position).getList()
                                    .isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                                contains2 = true;
                            }
                        }
                        if (items.get(position).hasImage()) {
                            if (items.get(position).getImage()
                                    .isLocked()) {
                                holder.lockLayout.setVisibility(View.VISIBLE);
                                holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                                contains3 = true;
                            }
                        }

                        if (contains1 || contains2 || contains3) {
                            holder.lockLayout.setVisibility(View.VISIBLE);
                            holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                        } else {
                            holder.lockLayout.setVisibility(View.GONE);
                        }

                        // The listener captures the position at bind time and looks up items again
                        // when tapped, so it opens the unlock screen with that row's record
                        // position id.
                        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUnlockScreen(items.get(position).getRecord().getPositionId() + "");
                            }
                        });

                        applyTitleColor(holder, itemInfo.getColor());

                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.descText.setText("");
                        holder.descText.setVisibility(View.VISIBLE);
                        holder.locationIcon.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.GONE);
                        // The note, list and camera icons each follow the matching has- flag, and
                        // in grid mode without showTimes they get the same retryCounter size as
                        // the reminder icon.
                        if (!currentItem.hasNote()) {
                            holder.noteIcon.setVisibility(View.GONE);
                        } else {
                            holder.noteIcon.setVisibility(View.VISIBLE);
                            screenType = AppPreferences.getListView(activity);
                            if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                if (!AppConfig.showTimes) {
                                    holder.noteIcon.getLayoutParams().height = AppConfig.retryCounter;
                                    holder.noteIcon.getLayoutParams().width = AppConfig.retryCounter;
                                }
                            }
                        }
                        if (!currentItem.hasList()) {
                            holder.listIcon.setVisibility(View.GONE);
                        } else {
                            holder.listIcon.setVisibility(View.VISIBLE);
                            screenType = AppPreferences.getListView(activity);
                            if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                if (!AppConfig.showTimes) {
                                    holder.listIcon.getLayoutParams().height = AppConfig.retryCounter;
                                    holder.listIcon.getLayoutParams().width = AppConfig.retryCounter;
                                }
                            }
                        }
                        if (!currentItem.hasImage()) {
                            holder.cameraIcon.setVisibility(View.GONE);
                        } else {
                            holder.cameraIcon.setVisibility(View.VISIBLE);
                            screenType = AppPreferences.getListView(activity);
                            if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                if (!AppConfig.showTimes) {
                                    holder.cameraIcon.getLayoutParams().height = AppConfig.retryCounter;
                                    holder.cameraIcon.getLayoutParams().width = AppConfig.retryCounter;
                                }
                            }
                        }

                        // The short "MMM dd" date is used only when the image, list and note icons
                        // and the reminder icon are all visible; any other mix gets the normal
                        // edited-date text.
                        if (currentItem.hasImage() &&
                                currentItem.hasList()
                                && currentItem.hasNote()
                                && currentItem.getRecord().getReminderFlag() == 1) {
                            setEditedDateShort(holder, itemInfo.getDate());
                        } else {
                            setEditedDate(holder, itemInfo.getDate());
                        }
                        // An 8-pixel left inset on the description for QuickNote and Note rows;
                        // List and Map rows set it back to 0 because the holder may be reused.
                        holder.descText.setPadding(8, 0, 0, 0);
                        holder.locationIcon.setVisibility(View.GONE);


                    } else if (currentItem.getType().equalsIgnoreCase("Note")) {

                        holder.listItemLayout.setVisibility(View.GONE);


                        // A Note with an empty title shows its description in the title slot and
                        // hides the description line, so the text is not shown twice.
                        if (currentItem.getNote().getTitle().equalsIgnoreCase("")) {
                            holder.descText.setVisibility(View.GONE);
                            holder.titleText.setVisibility(View.VISIBLE);
                            holder.titleText.setText(currentItem.getNote().getDescription());
                        } else {
                            holder.titleText.setText(currentItem.getNote()
                                    .getTitle());
                            holder.descText.setText(currentItem.getNote().getDescription());

                        }

                        applyTitleColor(holder, currentItem.getNote().getColor());

                        setEditedDate(holder, currentItem.getNote().getLastModified());
                        holder.descText.setPadding(8, 0, 0, 0);
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.noteIcon.setVisibility(View.GONE);
                        holder.cameraIcon.setVisibility(View.GONE);
                        holder.listIcon.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.locationIcon.setVisibility(View.GONE);

                        // The lock overlay follows the note's own isLocked flag; otherwise it is
                        // hidden, which clears any overlay left from the holder's previous item.
                        if (currentItem.getNote().isLocked()) {
                            holder.lockLayout.setVisibility(View.VISIBLE);
                            holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                        } else {
                            holder.lockLayout.setVisibility(View.GONE);
                        }

                        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUnlockScreen(items.get(position).getRecord().getPositionId() + "");
                            }
                        });

                    } else if (currentItem.getType().equalsIgnoreCase("List")) {
                        // List rows show their entries as checkbox lines under the title; the
                        // title is hidden when empty, and the description line is never used.
                        holder.listItemLayout.setVisibility(View.VISIBLE);

                        holder.descText.setVisibility(View.GONE);
                        if (currentItem.getList().getTitle().equalsIgnoreCase("")) {
                            holder.titleText.setVisibility(View.GONE);
                        } else {

                            holder.titleText.setText(currentItem.getList()
                                    .getTitle());
                            holder.titleText.setVisibility(View.VISIBLE);

                        }

                        applyTitleColor(holder, currentItem.getList().getColor());

                        setEditedDate(holder, currentItem.getList().getLastModified());


                        // Entries with status "1" come first and status "0" entries follow,
                        // keeping their relative order; entries with any other status are dropped.
                        // For example [a:"0", b:"1", c:"0"] becomes [b, a, c].
                        subItems = currentItem.getList().getEntries();
                        sortedSubItems = new ArrayList<ListEntry>();

                        for (int k = 0; k < subItems.size(); k++) {
                            if (subItems.get(k).getStatus().equalsIgnoreCase("1")) {
                                sortedSubItems.add(subItems.get(k));
                            }
                        }
                        for (int k = 0; k < subItems.size(); k++) {
                            if (subItems.get(k).getStatus().equalsIgnoreCase("0")) {
                                sortedSubItems.add(subItems.get(k));
                            }
                        }

                        try {
                            // The recycled holder still holds the previous list's entry views, so
                            // they are removed before new ones are added.
                            holder.listItemLayout.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (int k = 0; k < sortedSubItems.size(); k++) {

                            View view = activity.getLayoutInflater().inflate(R.layout.sublist_items_checkbox,
                                    null);
                            ImageView checkBoxImage = (ImageView) view
                                    .findViewById(R.id.uCheckboxImg);
                            TextView subItemTetx = (TextView) view
                                    .findViewById(R.id.uSubTaskText);


                            // At most five entries are drawn. When a sixth exists, a "....." line
                            // is added and the loop stops: seven entries give five rows plus the
                            // dots.
                            if (k < 5) {
                                // Status "0" is drawn as checked and struck through. Each entry
                                // view is freshly inflated, so the strike-through flag cannot
                                // carry over to unchecked entries.
                                if (sortedSubItems.get(k).getStatus().equalsIgnoreCase("0")) {
                                    subItemTetx.setPaintFlags(subItemTetx.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                                    Drawable icon = NoteUtils.getDrawableCompat(activity, R.drawable.checked_checkbox32);
                                    checkBoxImage.setImageDrawable(icon);
                                } else {
                                    checkBoxImage.setImageDrawable(NoteUtils.getDrawableCompat(activity, R.drawable.check_box_icon32));
                                }
                                // In grid mode entry text is Small with showTimes off and Medium
                                // with it on; list mode keeps the layout's own text size.
                                screenType = AppPreferences.getListView(activity);
                                if (screenType.equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                                    if (!AppConfig.showTimes) {
                                        NoteUtils.setTextAppearanceCompat(subItemTetx, activity, android.R.style.TextAppearance_Small);
                                    } else {
                                        NoteUtils.setTextAppearanceCompat(subItemTetx, activity, android.R.style.TextAppearance_Medium);
                                    }
                                }
                                subItemTetx.setText(sortedSubItems.get(k).getText()
                                        .trim());
                                subItemTetx.setTextColor(NoteUtils.getColorCompat(activity, R.color.description_color));
                                holder.listItemLayout.addView(view);

                            } else {
                                TextView dots = new TextView(activity);
                                dots.setText("    .....");
                                holder.listItemLayout.addView(dots);

                                break;
                            }

                        }
                        holder.noteIcon.setVisibility(View.GONE);
                        holder.cameraIcon.setVisibility(View.GONE);
                        holder.listIcon.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.locationIcon.setVisibility(View.GONE);
                        holder.descText.setPadding(0, 0, 0, 0);

                        if (currentItem.getList().isLocked()) {
                            holder.lockLayout.setVisibility(View.VISIBLE);
                            holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                        } else {
                            holder.lockLayout.setVisibility(View.GONE);
                        }

                        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUnlockScreen(items.get(position).getRecord().getPositionId() + "");
                            }
                        });

                    } else if (currentItem.getType().equalsIgnoreCase("Map")) {
                        // With an empty title the Map description fills the title slot and the
                        // location icon is hidden; otherwise the description gets its own line,
                        // the icon and a light gray background.
                        holder.listItemLayout.setVisibility(View.GONE);
                        if (currentItem.getMap().getTitle().equalsIgnoreCase("")) {
                            holder.descText.setVisibility(View.GONE);
                            holder.locationIcon.setVisibility(View.GONE);
                            holder.titleText.setText(currentItem.getMap()
                                    .getDescription());
                        } else {
                            holder.titleText.setText(currentItem.getMap().getTitle());
                            holder.descText.setText(currentItem.getMap()
                                    .getDescription());
                            holder.descText.setVisibility(View.VISIBLE);
                            holder.locationIcon.setVisibility(View.VISIBLE);
                            holder.descriptionLayout.setBackgroundResource(R.color.light_grayl);

                        }

                        applyTitleColor(holder, currentItem.getMap().getColor());

                        setEditedDate(holder, currentItem.getMap().getLastModified());

                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.noteIcon.setVisibility(View.GONE);
                        holder.cameraIcon.setVisibility(View.GONE);
                        holder.listIcon.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.descText.setPadding(0, 0, 0, 0);

                        if (currentItem.getMap().isLocked()) {
                            holder.lockLayout.setVisibility(View.VISIBLE);
                            holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                        } else {
                            holder.lockLayout.setVisibility(View.GONE);
                        }

                        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUnlockScreen(items.get(position).getRecord().getPositionId() + "");
                            }
                        });

                    } else if (currentItem.getType().equalsIgnoreCase("Image")) {
                        // Image rows hide the description, show the picture, and use the title
                        // only when it is non-empty.
                        holder.listItemLayout.setVisibility(View.GONE);
                        holder.descText.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        if (currentItem.getImage().getTitle()
                                .equalsIgnoreCase("")) {
                            holder.titleText.setVisibility(View.GONE);
                        } else {
                            holder.titleText.setText(currentItem.getImage().getTitle());
                            holder.titleText.setVisibility(View.VISIBLE);
                        }

                        applyTitleColor(holder, currentItem.getImage().getColor());

                        setEditedDate(holder, currentItem.getImage().getLastModified());

                        // Width and height are stored as strings. When both are non-empty,
                        // imageHeight = imageWidth * (width / height): for width 400, height 200
                        // and imageWidth 300 the ratio is 2.0 and imageHeight is 600. Text that
                        // cannot be parsed sets both sizes to 150.
                        String w = currentItem.getImage().getWidth();
                        String h = currentItem.getImage().getHeight();

                        try {
                            if (!w.equalsIgnoreCase("") && !h.equalsIgnoreCase("")) {
                                double width = Double.parseDouble(currentItem.getImage().getWidth());
                                double height = Double.parseDouble(currentItem.getImage().getHeight());

                                double imgRatio = width / height;
                                imageHeight = (int) (imageWidth * imgRatio);

                            }
                        } catch (NumberFormatException n) {
                            imageWidth = 150;
                            imageHeight = 150;
                        }

                        // The picture is looked up in three places, in order: the stored path, a
                        // file of the same name in the app's images folder, and finally the
                        // no_image_found drawable. Resizing is skipped only when both stored sizes
                        // are empty.
                        String path = currentItem.getImage().getImagePath();

                        File img = new File(path);
                        if (img.exists()) {
                            if (w.equalsIgnoreCase("") && h.equalsIgnoreCase("")) {
                                Picasso.with(activity)
                                        .load(img).into(holder.imageView);
                            } else {
                                Picasso.with(activity)
                                        .load(img).resize(imageHeight, imageWidth).
                                        into(holder.imageView);
                            }
                            Log.e("Image Name", img.getName());

                        } else {
                            File imagesDir = new File(activity.getFilesDir(), AppConstants.imagesFolder);

                            File mImgFile = new File(imagesDir, img.getName());
                            Log.e("mImgFile", mImgFile.getAbsolutePath());
                            if (mImgFile.exists()) {
                                if (w.equalsIgnoreCase("") && h.equalsIgnoreCase("")) {
                                    Picasso.with(activity)
                                            .load(mImgFile).into(holder.imageView);
                                } else {
                                    Picasso.with(activity)
                                            .load(mImgFile).resize(imageHeight, imageWidth).
                                            into(holder.imageView);
                                }
                            } else {
                                Picasso.with(activity)
                                        .load(R.drawable.no_image_found)
                                        .into(holder.imageView);
                            }

                        }
                        // Hides every icon that does not apply to images, so a recycled holder
                        // from a QuickNote or Map row shows none of them.
                        holder.noteIcon.setVisibility(View.GONE);
                        holder.cameraIcon.setVisibility(View.GONE);
                        holder.listIcon.setVisibility(View.GONE);
                        holder.descText.setVisibility(View.GONE);
                        holder.locationIcon.setVisibility(View.GONE);

                        if (currentItem.getImage().isLocked()) {
                            holder.lockLayout.setVisibility(View.VISIBLE);
                            holder.lockLayout.getBackground().setAlpha(AppConfig.refreshDelay);
                        } else {
                            holder.lockLayout.setVisibility(View.GONE);
                        }

                        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUnlockScreen(items.get(position).getRecord().getPositionId() + "");
                            }
                        });

                    }

                    // The checkbox is set from the item's checked flag on every bind, so a
                    // recycled holder does not keep another row's tick.
                    if (items.get(position).isChecked()) {
                        holder.deleteCheckBox.setChecked(true);
                    } else {
                        holder.deleteCheckBox.setChecked(false);
                    }

                    // In select mode the option menu icon is replaced by the checkbox. A tap
                    // writes the new checked state into the item and passes the whole items list
                    // to the listener.
                    if (selectMode) {
                        holder.optionMenuIcon.setVisibility(View.GONE);
                        holder.deleteCheckBox.setVisibility(View.VISIBLE);

                        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (((CheckBox) view).isChecked()) {
                                    items.get(position).setChecked(true);
                                } else {
                                    items.get(position).setChecked(false);
                                }
                                actionListener.onSelectionChanged(items);
                            }
                        });

                    } else {

                        holder.optionMenuIcon.setVisibility(View.VISIBLE);
                        holder.deleteCheckBox.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The gray highlight needs two saved values: the stored "onItemSelectedPostion"
                // must equal this adapter position as text, and "OnItemSelect" must be "go". For
                // example "3" with "go" highlights the row at position 3; every other row gets the
                // unchange_white background.
                selectedPositionId = prefs.getString("onItemSelectedPostion", "");
                selectedAction = prefs.getString("OnItemSelect", "");
                if (selectedPositionId
                        .equalsIgnoreCase(String.valueOf(position))
                        && selectedAction.equalsIgnoreCase("go")) {

                    int selectedColor = NoteUtils.getColorCompat(activity, R.color.gray);

                    holder.parentLayout
                            .setBackgroundColor(selectedColor);

                } else {

                    try {
                        unchangedColor = NoteUtils.getColorCompat(activity, R.color.unchange_white);

                        holder.parentLayout
                                .setBackgroundColor(unchangedColor);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                // The listener captures the position and reads items when clicked, so a tap opens
                // whatever item sits at that index at click time.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.openMainItem(items.get(position));
                    }
                });
                // The position is saved in AppConstants.pendingCount and the item in selectedItem,
                // so printSelectedItem and openMapForSelected can find this row after the menu
                // closes.
                holder.optionMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppConstants.pendingCount = position;
                        selectedItem = items.get(AppConstants.pendingCount);
                        showItemMenu(activity, view, position, items.get(position));
                    }
                });
            }

            // The row is made INVISIBLE when its id equals f() and VISIBLE otherwise;
            // postInvalidate asks for a redraw with that state.
            holder.parentLayout.setVisibility(f() == itemId ? View.INVISIBLE : View.VISIBLE);
            holder.parentLayout.postInvalidate();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns the id from itemIds rather than anything from the item, so ids follow the drag order
     * that k keeps.
     */
    @Override
    public long getItemId(int position) {
        return itemIds.get(position);
    }


    /**
     * Asks for the three media and storage permissions in one system request under the given code;
     * the result comes back to the activity's permission callback.
     */
    private void requestMediaPermissions(Activity activity, int code) {
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                code
        );
    }

    /**
     * A serverRowId of "0" means the record has no server copy: it is restored with action "15" on
     * a fresh NoteRecord. Otherwise the stored record is loaded, and if it is still unsynced its
     * pending action type is kept instead of "15". Either way, status "1", sync "false" and the
     * position id are written. In default modes 5 and 9 the listener is then asked to show screen
     * 9.
     */
    public void restoreItem(Activity activity, TaskItem taskItem) {

        MasterDao db = new MasterDao(activity);
        NoteRecord updateTask = new NoteRecord();
        String action = taskItem.getRecord().getServerRowId();
        String actionCode = "15";

        if (!action.equalsIgnoreCase("0")) {
            updateTask = db.getTaskByServerRowId(action);
            if (updateTask.getSyncStatus().equalsIgnoreCase("false")) {
                actionCode = updateTask.getActionType();
            }
        }
        updateTask.setStatus("1");
        updateTask.setSyncStatus("false");
        updateTask.setActionType(actionCode);
        updateTask.setPositionId(taskItem.getRecord().getPositionId());
        db.updateStatusAndAction(updateTask);


        if (AppConstants.defaultMode == 5 || AppConstants.defaultMode == 9) {
            actionListener.navigateTo(9, null);
        }

    }

    public void shareItem(TaskItem taskItem) {

        // prefs is first assigned in onBindViewHolder, so sharing assumes a row has been bound;
        // the "OnShareClick" flag is stored before the share sheet opens.
        prefsEditor = prefs.edit();
        prefsEditor.putString("OnShareClick", "onClick");
        prefsEditor.apply();
        if (taskItem.getType().equalsIgnoreCase("Image")) {
            String mTitle = taskItem.getImage().getTitle();
            String imgUrl = taskItem.getImage().getImagePath();
            NoteUtils.shareImage(activity,
                    mTitle, imgUrl);
        } else if (taskItem.getType().equalsIgnoreCase("List")) {
            String mTitle = taskItem.getList().getTitle();
            subItems = taskItem.getList().getEntries();
            sortedSubItems = new ArrayList<ListEntry>();

            for (int k = 0; k < subItems.size(); k++) {
                if (subItems.get(k).getStatus().equalsIgnoreCase("1")) {
                    sortedSubItems.add(subItems.get(k));
                }
            }
            for (int k = 0; k < subItems.size(); k++) {
                if (subItems.get(k).getStatus().equalsIgnoreCase("0")) {
                    sortedSubItems.add(subItems.get(k));
                }
            }

            String listItems = "";
            StringBuffer mBuffer = new StringBuffer();
            mBuffer.append(mTitle + "\n");

            for (int idx = 0; idx < sortedSubItems.size(); idx++) {


                if (sortedSubItems
                        .get(idx).getStatus()
                        .equalsIgnoreCase("0")) {

                    mBuffer.append("[x]" + sortedSubItems
                            .get(idx).getText() + "\n");
                } else {

                    mBuffer.append("[ ]" + sortedSubItems
                            .get(idx).getText() + "\n");
                }

            }
            // The footer is the shared-by string resource followed by the app's store page
            // address.
            mBuffer.append("\n" + activity.getResources().getString(R.string.SharedbyListNote))
                    .append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            NoteUtils.shareText(activity, listItems + mBuffer);


        } else if (taskItem.getType().equalsIgnoreCase("Note")) {
            // The title and the description each get their own line, and only when non-empty; the
            // footer follows after a blank line.
            StringBuffer mBuffer = new StringBuffer();
            if (!taskItem.getNote()
                    .getTitle().equalsIgnoreCase("")) {
                mBuffer.append(taskItem.getNote()
                        .getTitle() + "\n");
            }
            if (!taskItem.getNote()
                    .getDescription().equalsIgnoreCase("")) {
                mBuffer.append(taskItem.getNote()
                        .getDescription() + "\n");
            }

            mBuffer.append("\n").append(activity.getResources().getString(R.string.SharedbyListNote))
                    .append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");

            NoteUtils.shareText(activity, mBuffer + "");
        } else if (taskItem.getType().equalsIgnoreCase("Map")) {
            StringBuffer mBuffer = new StringBuffer();

            if (!taskItem.getMap()
                    .getTitle().equalsIgnoreCase("")) {
                mBuffer.append(taskItem.getMap()
                        .getTitle() + "\n");
            }

            if (!taskItem.getMap()
                    .getDescription().equalsIgnoreCase("")) {
                mBuffer.append(taskItem.getMap()
                        .getDescription() + "\n");
            }

            mBuffer.append("\n"
                    + activity.getResources().getString(R.string.clickhere))
                    .append("\n");
            // A maps query link whose q value is latitude,longitude, for example q=12.5,77.1,
            // follows the click-here text.
            String getCords = "https://maps.google.com/maps?q="
                    + taskItem.getMap()
                    .getLatitude() + ","
                    + taskItem.getMap()
                    .getLongitude();
            mBuffer.append(getCords + "");

            mBuffer.append("\n\n").append(activity.getResources().getString(R.string.SharedbyListNote))
                    .append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");

            NoteUtils.shareText(activity, mBuffer + "");
        } else {

            // QuickNote and any other type share only the record title, when non-empty, plus the
            // footer.
            StringBuffer mBuffer = new StringBuffer();

            if (!taskItem.getRecord()
                    .getTitle().equalsIgnoreCase("")) {
                mBuffer.append(taskItem.getRecord()
                        .getTitle() + "\n");
            }
            mBuffer.append("\n").append(activity.getResources().getString(R.string.SharedbyListNote))
                    .append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            NoteUtils.shareText(activity, mBuffer + "");
        }
    }


    /**
     * Builds and shows the popup for one row, then changes item visibility and labels according to
     * the item's status, type and lock state. It sets lockAction for the Lock entry and installs
     * one click handler that sends each menu entry to its action. The menu is shown before it is
     * adjusted; the changes apply to the menu that is already visible.
     */
    public void showItemMenu(Activity activity, View view, int position, TaskItem taskItem) {


        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.popup_menu);
        final PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Reflection finds PopupMenu's field named "mPopup" and calls setForceShowIcon(true) on
        // the object it holds, so entry icons are drawn. Any failure is printed and the menu
        // appears without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.getMenuInflater().inflate(R.menu.task_item_menu, popupMenu.getMenu());
        popupMenu.show();
        Menu mMenu = popupMenu.getMenu();

        // Record status "0" offers Restore instead of Complete; restoreItem writes status "1",
        // which brings Complete back the next time the menu opens.
        if (taskItem.getRecord().getStatus().equalsIgnoreCase("0")) {
            mMenu.findItem(R.id.uRestoreMenuOption).setVisible(true);
            mMenu.findItem(R.id.uCompleteMenuOption).setVisible(false);
        } else {
            mMenu.findItem(R.id.uRestoreMenuOption).setVisible(false);
            mMenu.findItem(R.id.uCompleteMenuOption).setVisible(true);
        }

        // lockAction is a shared field, so it is cleared on every open; the branches below set it
        // again from this item's lock state.
        lockAction = "";

        String mType = taskItem.getType();
        // Print is offered only for List items, because the Print action builds a PDF from the
        // item's list.
        if (mType.equalsIgnoreCase("List")) {
            mMenu.findItem(R.id.uPrint).setVisible(true);
        } else {
            mMenu.findItem(R.id.uPrint).setVisible(false);
        }

        // Note, List and Image items can be shared but not navigated to. Their lock entry reads
        // "remove lock" with the unlock icon when the lock state equals lockEnableKey, and Add
        // Reminder is hidden when the reminder flag is already 1.
        if (mType.equalsIgnoreCase("Note") || mType.equalsIgnoreCase("List") ||
                mType.equalsIgnoreCase("Image")) {
            mMenu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            mMenu.findItem(R.id.uShareMenuOption).setVisible(true);

            if (mType.equalsIgnoreCase("Note")) {
                if (taskItem.getNote().getLockState()
                        .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.remove_lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                    lockAction = "";
                }
                if (taskItem.getRecord().getReminderFlag() == 1) {
                    mMenu.findItem(R.id.uAddReminder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.uAddReminder).setVisible(true);
                }
            } else if (mType.equalsIgnoreCase("List")) {

                if (taskItem.getList().getLockState()
                        .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    lockAction = "Remove";
                    mMenu.findItem(R.id.uLockMenuOption).setTitle
                            (activity.getResources().getString(R.string.remove_lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                } else {
                    lockAction = "";
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                }
                if (taskItem.getRecord().getReminderFlag() == 1) {
                    mMenu.findItem(R.id.uAddReminder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.uAddReminder).setVisible(true);
                }

            } else if (mType.equalsIgnoreCase("Image")) {


                if (taskItem.getImage().getLockState()
                        .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.remove_lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    lockAction = "";
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                }
                if (taskItem.getRecord().getReminderFlag() == 1) {
                    mMenu.findItem(R.id.uAddReminder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.uAddReminder).setVisible(true);
                }
            }


        } else if (mType.equalsIgnoreCase("Map")) {

            // Map items add Navigate and cannot be moved into a quick-note group; the lock label
            // and reminder entry follow the same rules as the other types.
            mMenu.findItem(R.id.uNavigateMenuOption).setVisible(true);
            mMenu.findItem(R.id.uShareMenuOption).setVisible(true);
            mMenu.findItem(R.id.uMove).setVisible(false);
            if (mType.equalsIgnoreCase("Map")) {
                if (taskItem.getMap().getLockState()
                        .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.remove_lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                    lockAction = "Remove";
                } else {
                    mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.lock));
                    mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                    lockAction = "";
                }
                if (taskItem.getRecord().getReminderFlag() == 1) {
                    mMenu.findItem(R.id.uAddReminder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.uAddReminder).setVisible(true);
                }
            }
        } else if (mType.equalsIgnoreCase("QuickNote")) {
            // QuickNote groups cannot be shared, navigated, moved or given a reminder. Their data
            // is parsed and the loop may set lockAction to "Remove". A group with no embedded
            // items, or with null or empty data, hides the lock entry. A JSON failure is printed
            // and the menu is left as it stands.
            mMenu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            mMenu.findItem(R.id.uShareMenuOption).setVisible(false);
            mMenu.findItem(R.id.uMove).setVisible(false);
            mMenu.findItem(R.id.uAddReminder).setVisible(false);
            if (taskItem.getRecord().getData() != null && !taskItem.getRecord().getData().equalsIgnoreCase("")) {
                try {
                    QuickNoteData data = JsonModelParser.parseQuickNote(new JSONObject(taskItem.getRecord().getData()));
                    ArrayList<TaskItem> items = data.getItems();

                    for (int i = 0; i < items.size(); i++) {
                        TaskItem itemPos = items.get(i);
                        if (itemPos.getType().equalsIgnoreCase("Note")) {
                            if (taskItem.getNote().getLockState()
                                    .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        } else if (itemPos.getType().equalsIgnoreCase("List")) {
                            if (taskItem.getList().getLockState()
                                    .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        } else if (itemPos.getType().equalsIgnoreCase("Image")) {
                            if (taskItem.getImage().getLockState()
                                    .equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                lockAction = "Remove";
                            }
                        }
                    }

                    if (items.size() > 0) {
                        if (lockAction.equalsIgnoreCase("Remove")) {
                            mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.remove_lock));
                            mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.unlock);
                        } else {
                            mMenu.findItem(R.id.uLockMenuOption).setTitle(activity.getResources().getString(R.string.lock));
                            mMenu.findItem(R.id.uLockMenuOption).setIcon(R.drawable.lock);
                        }
                    } else {
                        mMenu.findItem(R.id.uLockMenuOption).setVisible(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mMenu.findItem(R.id.uLockMenuOption).setVisible(false);
            }
        }
        // Move is hidden when loadQuickNotes finds nothing for group 1, since the move dialog
        // would have no targets.
        ArrayList<NoteRecord> qItems = NoteUtils.loadItemsForGroup(activity, 1);
        ArrayList<TaskItem> quickNotes = NoteUtils.loadQuickNotes(qItems, activity);
        if (quickNotes.size() == 0) {
            mMenu.findItem(R.id.uMove).setVisible(false);
        }

        // Returns true after each handled entry; the two permission checks return false before
        // doing any work.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.uShareMenuOption:
                        shareItem(taskItem);

                        break;

                    case R.id.uNavigateMenuOption:
                        // Navigation needs location permission. Without it the explanation dialog
                        // asks under request code 32, and openNavigation is not called.
                        if (!NoteUtils.hasLocationPermissions(activity)) {
                            showLocationPermissionDialog(32, activity);
                            return false;
                        }
                        MapItem mItem = taskItem.getMap();
                        openNavigation(mItem);
                        break;

                    case R.id.uDeleteMenuOption:
                        confirmDelete(taskItem);
                        break;

                    case R.id.uCompleteMenuOption:
                        showCompleteConfirm(activity, taskItem);
                        break;

                    case R.id.uDublicate:
                        confirmCopy(taskItem);
                        break;

                    case R.id.uPrint:
                        // Any earlier PDF folder under the app's files directory is deleted first.
                        // Without storage permission, the dialog asks under code 344 and no PDF is
                        // made on this tap.
                        File dir = new File(activity.getFilesDir(), "PDF");
                        deleteRecursively(dir);
                        printItem = taskItem;
                        if (!NoteUtils.hasStoragePermission(activity)) {
                            showStoragePermissionDialog(344, activity);
                            return false;
                        }
                        ListItem mList = taskItem.getList();
                        NoteUtils.createPdf(activity, mList, mList.getTitle().toString());

                        break;
                    case R.id.uMove:
                        // Remembers the item to move and lists the quick-note groups in a
                        // title-less dialog through MoveListAdapter; moveToSelectedList later
                        // reads moveDialog and moveItem.
                        moveItem = taskItem;
                        ArrayList<NoteRecord> groupItems = NoteUtils.loadItemsForGroup(activity, 1);
                        ArrayList<TaskItem> moveTargets = NoteUtils.loadQuickNotes(groupItems, activity);

                        moveDialog = new Dialog(activity);
                        moveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        moveDialog.setContentView(R.layout.dialog_move_list);
                        ImageView uDelete = (ImageView) moveDialog.findViewById(R.id.uDelete);
                        uDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveDialog.dismiss();
                            }
                        });
                        ListView uListView = (ListView) moveDialog.findViewById(R.id.uListview);
                        uListView.setAdapter(new MoveListAdapter(activity, moveTargets));
                        moveDialog.show();

                        break;
                    case R.id.uRestoreMenuOption:
                        restoreItem(activity, taskItem);
                        break;
                    case R.id.uLockMenuOption:
                        // An already locked item opens the PIN screen (type 4, code 555) with the
                        // item serialized, to remove the lock. With no passcode saved, the PIN
                        // screen is opened to create one (type 0, code 333). Otherwise the item is
                        // locked directly below.
                        if (lockAction.equalsIgnoreCase("Remove")) {
                            Intent unlockIntent = new Intent(activity, SecurityPinScreensActivity.class);
                            unlockIntent.putExtra("type", 4);
                            unlockIntent.putExtra("POSITION_ID", taskItem.getRecord().getPositionId() + "");
                            unlockIntent.putExtra("RESULT_FOR", "TASK_LOCK_REMOVE");

                            Bundle bundle = new Bundle();
                            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
                            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);

                            unlockIntent.putExtras(bundle);
                            activity.startActivityForResult(unlockIntent, 555);
                        } else {
                            passcode = passcodePrefs.getString("PASSCODE", "");
                            if (passcode.equalsIgnoreCase("")) {
                                Intent intent = new Intent(activity, SecurityPinScreensActivity.class);
                                intent.putExtra("type", 0);
                                intent.putExtra("RESULT_FOR", "TASK_LOCK");
                                intent.putExtra("POSITION_ID", taskItem.getRecord().getPositionId() + "");
                                activity.startActivityForResult(intent, 333);
                            } else {
                                // The direct lock sets locked, lockEnableKey and the bound pinCode
                                // on the item. It then writes the JSON under the type's key, with
                                // action "11" when the serverRowId is "0" or empty and "12"
                                // otherwise.
                                if (mType.equalsIgnoreCase("Note")) {
                                    try {
                                        MasterDao dao = new MasterDao(activity);
                                        NoteItem note = taskItem.getNote();
                                        JSONObject jsonOuter = new JSONObject();

                                        note.setLocked(true);
                                        note.setLockState(AppConstants.lockEnableKey);
                                        note.setPinCode(pinCode);
                                        note.setStatus("1");
                                        note.setLastModified(NoteUtils.currentDateTimeString());


                                        NoteRecord updateTask = new NoteRecord();
                                        updateTask.setPositionId(taskItem.getRecord().getPositionId());
                                        updateTask.setSyncStatus("false");
                                        if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0") || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            updateTask.setActionType("11");
                                        } else {
                                            updateTask.setActionType("12");
                                        }
                                        jsonOuter.put("Note", JsonSerializer.noteToJsonLegacy(note));
                                        updateTask.setData(jsonOuter.toString());

                                        // Only the fields set on this fresh NoteRecord go to
                                        // updateDetailActionByPosition, matched by position id;
                                        // notifyDataSetChanged then redraws the lock overlay.
                                        dao.updateDetailActionByPosition(updateTask);
                                        dao.reset();
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mType.equalsIgnoreCase("List")) {
                                    try {

                                        MasterDao dao = new MasterDao(activity);
                                        ListItem list = taskItem.getList();
                                        JSONObject jsonOuter = new JSONObject();

                                        list.setLocked(true);
                                        list.setLockState(AppConstants.lockEnableKey);
                                        list.setPinCode(pinCode);
                                        list.setStatus("1");

                                        NoteRecord updateTask = new NoteRecord();
                                        updateTask.setPositionId(taskItem
                                                .getRecord().getPositionId());
                                        updateTask.setSyncStatus("false");
                                        if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0") || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            updateTask.setActionType("11");
                                        } else {
                                            updateTask.setActionType("12");
                                        }
                                        jsonOuter.put("List", JsonSerializer.listToJsonLegacy(list));
                                        updateTask.setData(jsonOuter.toString());

                                        dao.updateDetailActionByPosition(updateTask);
                                        dao.reset();
                                        notifyDataSetChanged();


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mType.equalsIgnoreCase("Map")) {
                                    try {
                                        MasterDao dao = new MasterDao(activity);
                                        MapItem map = taskItem.getMap();
                                        JSONObject jsonOuter = new JSONObject();

                                        map.setLocked(true);
                                        map.setLockState(AppConstants.lockEnableKey);
                                        map.setPinCode(pinCode);
                                        map.setStatus("1");

                                        NoteRecord updateTask = new NoteRecord();
                                        updateTask.setPositionId(taskItem.getRecord().getPositionId());
                                        updateTask.setSyncStatus("false");
                                        if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0") || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            updateTask.setActionType("11");
                                        } else {
                                            updateTask.setActionType("12");
                                        }
                                        jsonOuter.put("Map", JsonSerializer.mapToJson(map));
                                        updateTask.setData(jsonOuter.toString());

                                        dao.updateDetailActionByPosition(updateTask);
                                        dao.reset();
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mType.equalsIgnoreCase("Image")) {
                                    try {

                                        MasterDao dao = new MasterDao(activity);
                                        ImageItem image = taskItem.getImage();
                                        JSONObject jsonOuter = new JSONObject();

                                        image.setStatus("0");
                                        image.setLocked(true);
                                        image.setLockState(AppConstants.lockEnableKey);
                                        image.setPinCode(pinCode);

                                        NoteRecord updateTask = new NoteRecord();
                                        updateTask.setPositionId(taskItem.getRecord().getPositionId());
                                        updateTask.setSyncStatus("false");
                                        if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0") || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                            updateTask.setActionType("11");
                                        } else {
                                            updateTask.setActionType("12");
                                        }
                                        jsonOuter.put("Image", JsonSerializer.imageToJson(image));
                                        updateTask.setData(jsonOuter.toString());

                                        dao.updateDetailActionByPosition(updateTask);
                                        dao.reset();
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (mType.equalsIgnoreCase("QuickNote")) {
                                    // A quick-note group is locked by parsing its items, numbering
                                    // them 0..n-1, and locking each embedded note, list and image;
                                    // map items are left unchanged. The group is written back
                                    // under the "QuickNote" key, and the listener reloads the main
                                    // list.
                                    MasterDao dao = new MasterDao(activity);

                                    if (taskItem.getRecord().getData() != null && !taskItem.getRecord().getData().equalsIgnoreCase("")) {
                                        try {

                                            QuickNoteData data = JsonModelParser.parseQuickNote(new JSONObject(taskItem.getRecord().getData()));

                                            quickNoteItems = data.getItems();

                                            for (int i = 0; i < quickNoteItems.size(); i++) {
                                                TaskItem itemPos = quickNoteItems.get(i);

                                                itemPos.setPosition(i);

                                                if (itemPos.getType().equalsIgnoreCase("Note")) {
                                                    itemPos.getNote().setPinCode(pinCode);
                                                    itemPos.getNote().setLocked(true);
                                                    itemPos.getNote().setLockState(AppConstants.lockEnableKey);
                                                } else if (itemPos.getType().equalsIgnoreCase("List")) {
                                                    itemPos.getList().setPinCode(pinCode);
                                                    itemPos.getList().setLocked(true);
                                                    itemPos.getList().setLockState(AppConstants.lockEnableKey);
                                                } else if (itemPos.getType().equalsIgnoreCase("Image")) {
                                                    itemPos.getImage().setPinCode(pinCode);
                                                    itemPos.getImage().setLocked(true);
                                                    itemPos.getImage().setLockState(AppConstants.lockEnableKey);
                                                }
                                            }

                                            NoteRecord updateTask = new NoteRecord();
                                            updateTask.setPositionId(taskItem.getRecord().getPositionId());
                                            updateTask.setSyncStatus("false");
                                            if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0") || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
                                                updateTask.setActionType("11");
                                            } else {
                                                updateTask.setActionType("12");
                                            }
                                            if (quickNoteItems != null) {

                                                try {
                                                    JSONObject jsonOuter = new JSONObject();
                                                    QuickNoteData newData = new QuickNoteData();
                                                    newData.setItems(quickNoteItems);
                                                    jsonOuter.put("QuickNote", JsonSerializer.notesToJson(newData));
                                                    updateTask.setData(jsonOuter.toString());

                                                    dao.updateDetailActionByPosition(updateTask);
                                                    actionListener.onMainListUpdate();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                        }


                        break;
                    case R.id.uAddReminder:
                        // On API 33 and later, notification permission is requested under code 279
                        // when missing. The request does not block, so the reminder dialog opens
                        // right away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat
                                    .checkSelfPermission(activity,
                                            Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        279);
                            }
                        }

                        showReminderDialog(null, taskItem);

                        break;

                }
                return true;
            }
        });

    }

    /**
     * Starts the PIN screen in unlock mode (type 4, "TASK_UNLOCK", request code 13). The bundle
     * holds currentItem, and the tapped row's position id goes in NEW_POSITION_ID.
     */
    public void openUnlockScreen(String positionId) {
        Intent unlockIntent = new Intent(activity,
                SecurityPinScreensActivity.class);
        unlockIntent.putExtra("type", 4);
        unlockIntent.putExtra("RESULT_FOR", "TASK_UNLOCK");

        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_MAIN_LIST_TASK");
        bundle.putSerializable(PrefKeys.beanObjKey, currentItem);


        unlockIntent.putExtras(bundle);
        unlockIntent.putExtra("NEW_POSITION_ID", positionId);
        activity.startActivityForResult(unlockIntent, 13);
    }


    /**
     * Updates the group's own record object in place. It gets a new date, a UTC timestamp, sync
     * "false" and action "11" or "12", and qNotes is serialized into its data under "QuickNote".
     * When qNotes is null the data is left as it was. Reminders for the group's items are
     * scheduled only after the write, and only when markItemsReminder returned 1.
     */
    public void saveItemWithQuickNotes(TaskItem taskItem,
                                       ArrayList<TaskItem> qNotes, TaskItem item) {


        MasterDao dao = new MasterDao(activity);

        NoteRecord updateTask = taskItem.getRecord();

        updateTask.setDate(NoteUtils.currentDateTimeString());
        updateTask.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
        updateTask.setSyncStatus("false");
        if (taskItem.getRecord().getServerRowId().equalsIgnoreCase("0")
                || taskItem.getRecord().getServerRowId().equalsIgnoreCase("")) {
            updateTask.setActionType("11");
        } else {
            updateTask.setActionType("12");
        }
        int reminderStatus = 0;
        if (qNotes != null) {
            reminderStatus = NoteUtils.markItemsReminder(qNotes, updateTask);
            try {
                JSONObject jsonOuter = new JSONObject();
                QuickNoteData newData = new QuickNoteData();
                newData.setItems(qNotes);
                jsonOuter.put("QuickNote", JsonSerializer.notesToJson(newData));
                updateTask.setData(jsonOuter.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The record is written before any alarm is scheduled, so the stored reminder state is in
        // place before the alarms are set.
        dao.updateTaskByPosition(updateTask);
        dao.reset();
        if (qNotes != null) {
            if (qNotes.size() > 0) {
                for (TaskItem taskItem1 : qNotes) {
                    if (reminderStatus == 1) {
                        NoteUtils.scheduleItemReminder(activity, taskItem1);
                    }
                }

            }
        }
    }

    /**
     * Deletes the children of a directory before the directory itself, because File.delete fails
     * on a directory that still has contents; a missing path is a no-op.
     */
    void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                deleteRecursively(c);
        }

        f.delete();
    }

    /**
     * Runs after the base class's l. It reorders items to match itemIds, then gives each reordered
     * item a database id from its records' ids sorted ascending, and writes every row back so the
     * new order is stored.
     */
    @Override
    public void l() {
        super.l();
        ArrayList<TaskItem> arrayList = new ArrayList<>();

        // Each id is matched against the items' positions, and the first match wins. With itemIds
        // [2,1,3] and positions 1,2,3 the new order is [pos2, pos1, pos3]; an id with no matching
        // position adds nothing.
        for (Integer id : itemIds) {
            for (TaskItem bean : items) {
                if (bean.getPosition() == id) {
                    arrayList.add(bean);
                    break;
                }
            }

        }

        // items is cleared and refilled in place, so when no filter is active allItems (the same
        // object) also gets the new order; arrayList is a separate list, so clearing items loses
        // nothing.
        items.clear();
        items.addAll(arrayList);

        MasterDao db = new MasterDao(activity);

        List<NoteRecord> taskTable = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            taskTable.add(items.get(i).getRecord());
        }
        // Sorting taskTable reorders only this list of records, not items. That is why the loop
        // below can pair items.get(k) with taskTable.get(k) and give each row one id from the
        // sorted set. The ids are dealt in ascending order, the order the loader lists dragged rows in.
        Collections.sort(taskTable, new Comparator<NoteRecord>() {
            @Override
            public int compare(NoteRecord s1, NoteRecord s2) {
                return s1.getId() - s2.getId();
            }
        });


        // Every field is copied from the item's own record except the id. The title
        // is copied only for quick notes, so for other types the update carries whatever a new
        // NoteRecord holds. The drag state is always written as "1".
        for (int k = 0; k < items.size(); k++) {

            NoteRecord updateTask = new NoteRecord();
            updateTask.setId(taskTable.get(k).getId());
            if (items.get(k).getType().equalsIgnoreCase("QuickNote")) {
                updateTask.setTitle(items.get(k).getRecord()
                        .getTitle());
            }
            updateTask.setColor(items.get(k).getRecord().getColor());
            updateTask.setType(items.get(k).getRecord().getType());
            updateTask.setDate(items.get(k).getRecord().getDate());
            updateTask.setTime(items.get(k).getRecord().getTime());
            updateTask.setPositionId(items.get(k).getRecord().getPositionId());
            updateTask.setDragableStatus("1");
            updateTask.setStatus(items.get(k).getRecord().getStatus());
            updateTask.setData(items.get(k).getRecord().getData());
            updateTask.setServerRowId(items.get(k).getRecord().getServerRowId());
            updateTask.setLastUpdatedUTCDate(items.get(k).getRecord().getLastUpdatedUTCDate());
            updateTask.setActionType(items.get(k).getRecord().getActionType());
            updateTask.setSyncStatus(items.get(k).getRecord().getSyncStatus());
            updateTask.setReminderFlag(items.get(k).getRecord().getReminderFlag());

            db.updateTaskById(updateTask);
        }
        notifyDataSetChanged();
    }


    /**
     * The dialog's result handles everything. It stores the date and time, marks the record
     * unsynced with action "12" and reminder flag 1, sets the alarm fields of the Note, List,
     * Image or Map, and serializes it. It then writes the record, builds a Calendar from the date
     * and time, and schedules the alarm tagged with the type. For QuickNote or other types nothing
     * is written or scheduled.
     */
    public void showReminderDialog(Bundle bundle, final TaskItem currentItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat
                    .checkSelfPermission(activity,
                            Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        279);
            }
        }

        new ReminderDialog(activity, bundle, new ReminderResultListener() {
            @Override
            public void onResult(Bundle resultBundle) {
                String reminderDate = resultBundle.getString(PrefKeys.reminderDateKey);
                String reminderTime = resultBundle.getString(PrefKeys.reminderTimeKey);
                reminderTitle = reminderDate;
                reminderMessage = reminderTime;

                // appPrefs is assigned in onBindViewHolder; the format defaults to "hh:mm a" when
                // no value is stored.
                String mTimeHoursMinuteSecond = appPrefs
                        .getString("TIME_FORMAT", "hh:mm a");

                if (mTimeHoursMinuteSecond
                        .equalsIgnoreCase("hh:mm a")) {
                    NoteUtils.formatTime12(reminderTime);
                }

                // The cast keeps the low 32 bits of the millisecond clock, so the alarm id can be
                // negative; the same id goes into the item and into scheduleAlarm.
                int alarmId = (int) System.currentTimeMillis();
                reminderType = 1;
                Calendar newCalendar;

                MasterDao dao = new MasterDao(activity);
                NoteRecord updateTask = currentItem.getRecord();
                updateTask.setSyncStatus("false");
                updateTask.setActionType("12");
                updateTask.setReminderFlag(reminderType);

                if (currentItem.getType().equalsIgnoreCase("Note")) {
                    try {
                        currentItem.getNote().setAlarmId(alarmId);
                        currentItem.getNote().setReminderDate(reminderTitle);
                        currentItem.getNote().setReminderTime(reminderMessage);
                        currentItem.getNote().setRepeatType("ONE_TIME_REPEAT");
                        currentItem.getNote().setReminderFlag(reminderType);

                        JSONObject jsonOuter = new JSONObject();

                        jsonOuter.put("Note", JsonSerializer.noteToJson(currentItem.getNote()));
                        updateTask.setData(jsonOuter.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If serialization threw, the record is still written with whatever data it
                    // already held, and the alarm is still scheduled from the item's fields.
                    dao.updateStatusLogged(updateTask);
                    dao.reset();
                    newCalendar = NoteUtils.parseDateTime(
                            currentItem.getNote().getReminderDate(),
                            currentItem.getNote().getReminderTime());

                    NoteUtils.scheduleAlarm(activity, currentItem, currentItem.getNote().getAlarmId(), newCalendar, "Note");

                } else if (currentItem.getType().equalsIgnoreCase("List")) {
                    try {
                        currentItem.getList().setAlarmId(alarmId);
                        currentItem.getList().setReminderDate(reminderTitle);
                        currentItem.getList().setReminderTime(reminderMessage);
                        currentItem.getList().setReminderFlag(reminderType);
                        currentItem.getList().setRepeatType("ONE_TIME_REPEAT");
                        JSONObject jsonOuter = new JSONObject();
                        jsonOuter.put("List", JsonSerializer.listToJson(currentItem.getList()));
                        updateTask.setData(jsonOuter.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dao.updateStatusLogged(updateTask);
                    dao.reset();
                    newCalendar = NoteUtils.parseDateTime(
                            currentItem.getList().getReminderDate(),
                            currentItem.getList().getReminderTime());

                    NoteUtils.scheduleAlarm(activity, currentItem, currentItem.getList().getAlarmId(), newCalendar, "List");

                } else if (currentItem.getType().equalsIgnoreCase("Image")) {
                    try {
                        currentItem.getImage().setAlarmId(alarmId);
                        currentItem.getImage().setReminderDate(reminderTitle);
                        currentItem.getImage().setReminderTime(reminderMessage);
                        currentItem.getImage().setReminderFlag(reminderType);
                        currentItem.getImage().setRepeatType("ONE_TIME_REPEAT");
                        currentItem.getImage().setStatus("1");
                        JSONObject jsonOuter = new JSONObject();
                        JSONArray jsonArray = JsonSerializer.imageToJson(currentItem.getImage());
                        Log.e("tag", "Json for reminder builddds===>" + jsonArray);
                        jsonOuter.put("Image", jsonArray);
                        updateTask.setData(jsonOuter.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    dao.updateStatusLogged(updateTask);
                    dao.reset();
                    newCalendar = NoteUtils.parseDateTime(
                            currentItem.getImage().getReminderDate(),
                            currentItem.getImage().getReminderTime());

                    NoteUtils.scheduleAlarm(activity, currentItem, currentItem.getImage().getAlarmId(),
                            newCalendar, "Image");

                } else if (currentItem.getType().equalsIgnoreCase("Map")) {
                    try {
                        currentItem.getMap().setAlarmId(alarmId);
                        currentItem.getMap().setReminderDate(reminderTitle);
                        currentItem.getMap().setReminderTime(reminderMessage);
                        currentItem.getMap().setReminderFlag(reminderType);
                        currentItem.getMap().setRepeatType("ONE_TIME_REPEAT");

                        JSONObject jsonOuter = new JSONObject();
                        jsonOuter.put("Map", JsonSerializer.mapToJson(currentItem.getMap()));
                        updateTask.setData(jsonOuter.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dao.updateStatusLogged(updateTask);
                    dao.reset();
                    newCalendar = NoteUtils.parseDateTime(
                            currentItem.getMap().getReminderDate(),
                            currentItem.getMap().getReminderTime());

                    NoteUtils.scheduleAlarm(activity, currentItem, currentItem.getMap().getAlarmId(), newCalendar, "Map");

                }

                notifyDataSetChanged();
            }
        }).show();
    }


    /**
     * Only the RGB parts of the two colors are compared, because of the 0xFFFFFF mask: 0x80FF0000
     * becomes "#FF0000". A color matching unchange_white counts as no color. The title then uses
     * title_typing_color, and the color bar uses back_ground_color under the "Dark" theme or
     * unchange_white otherwise. Any other color tints both the title and the bar.
     */
    public void applyTitleColor(MainListAdapter.ItemViewHolder holder, int color) {
        try {

            int mColor = NoteUtils.getColorCompat(activity, R.color.unchange_white);
            String mHexColor = String.format("#%06X", 0xFFFFFF & color);
            String mDefaultHexColor = String.format("#%06X", 0xFFFFFF & mColor);
            if (mHexColor.equalsIgnoreCase(mDefaultHexColor)) {
                int defColor = NoteUtils.getColorCompat(activity, R.color.title_typing_color);
                holder.titleText
                        .setTextColor(defColor);
                String currentTheme = AppPreferences.getTheme(activity);
                if (currentTheme != null && !currentTheme.equalsIgnoreCase("")
                        && currentTheme.equalsIgnoreCase("Dark")) {

                    color = NoteUtils.getColorCompat(activity, R.color.back_ground_color);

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

    /**
     * A null or empty date leaves the holder's previous text. In grid mode with showTimes off only
     * the date is shown, at size 10; in every other case it is prefixed with the Edited string.
     */
    public void setEditedDate(MainListAdapter.ItemViewHolder holder, String dateTime) {
        if (dateTime != null && !dateTime.equalsIgnoreCase("")) {

            String mTime = NoteUtils.parseAndFormatTime(dateTime, AppConstants.shortDateFormat);
            if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                if (!AppConfig.showTimes) {
                    holder.dateText.setText(mTime);
                    holder.dateText.setTextSize(10);
                } else {
                    holder.dateText.setText(activity.getResources().getString(R.string.Edited) + " " + mTime);
                }
            } else {
                holder.dateText.setText(activity.getResources().getString(R.string.Edited) + " " + mTime);
            }


        }
    }

    /**
     * Always formats as "MMM dd" and ignores showTimes: grid mode shows the bare date at size 10,
     * and list mode adds the Edited prefix.
     */
    public void setEditedDateShort(MainListAdapter.ItemViewHolder holder, String dateTime) {
        if (dateTime != null && !dateTime.equalsIgnoreCase("")) {

            String mTime = NoteUtils.parseAndFormatTime(dateTime, "MMM dd");
            if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                holder.dateText.setText(mTime);
                holder.dateText.setTextSize(10);
            } else {
                holder.dateText.setText(activity.getResources().getString(R.string.Edited) + " " + mTime);
            }

        }
    }

    /**
     * The TYPE "COMPLETE" value and the serialized item tell the shared confirm dialog which
     * action to run when Yes is pressed.
     */
    public void showCompleteConfirm(Activity activity, TaskItem bean) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", activity.getResources().getString(R.string.completeConfirmationMsg) + "           ");
        bundle.putString("POSITIVE_BTN_TEXT"
                , activity.getResources().getString(R.string.yes));
        bundle.putString("NEGTIVE_BTN_TEXT",
                activity.getResources().getString(R.string.no));
        bundle.putSerializable(PrefKeys.beanObjKey, bean);
        bundle.putString("TYPE", "COMPLETE");

        NoteUtils.showConfirmDialog(bundle, activity);
    }

    /**
     * Uses the index saved in AppConstants.pendingCount when the menu opened, so items must not
     * have been reordered or filtered since then.
     */
    public void printSelectedItem() {

        selectedItem = items.get(AppConstants.pendingCount);
        if (selectedItem != null) {
            ListItem mList = selectedItem.getList();
            NoteUtils.createPdf(activity, mList, mList.getTitle().toString());
        }


    }

    /**
     * Sends TYPE "MasterItemDelete" and the item to the shared confirm dialog; the deletion itself
     * happens in that dialog's handler.
     */
    public void confirmDelete(TaskItem taskItem) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", activity.getResources().getString(R.string.deleteConfirmationMsg) + "         ");
            bundle.putString("POSITIVE_BTN_TEXT"
                    , activity.getResources().getString(R.string.yes));
            bundle.putString("NEGTIVE_BTN_TEXT",
                    activity.getResources().getString(R.string.no));
            bundle.putString("TYPE", "MasterItemDelete");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            NoteUtils.showConfirmDialog(bundle, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the record's serverRowId. "0" means it was never sent, so the row is deleted
     * outright. Any other value, including null, keeps the row as an unsynced change with status
     * "2", action "13" and no reminder.
     */
    public void updateItemStatus(String mAction, int positionId) {


        MasterDao db = new MasterDao(activity);

        if (mAction != null && mAction.equalsIgnoreCase("0")) {
            db.deleteByPosition(positionId);
            db.reset();

        } else {

            NoteRecord update = new NoteRecord();
            update.setPositionId(positionId);
            update.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
            update.setSyncStatus("false");
            update.setActionType("13");
            update.setStatus("2");
            update.setReminderFlag(0);
            db.updateSyncState(update);
        }
    }

    /**
     * Sends TYPE "Copy" and the item to the shared confirm dialog.
     */
    public void confirmCopy(TaskItem taskItem) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", activity.getResources().getString(R.string.copyConfirmationMsg) + "           ");
            bundle.putString("POSITIVE_BTN_TEXT", activity.getResources().getString(R.string.yes));
            bundle.putString("NEGTIVE_BTN_TEXT", activity.getResources().getString(R.string.no));
            bundle.putString("TYPE", "Copy");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            NoteUtils.showConfirmDialog(bundle, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * taskItem is the chosen quick-note group. Nothing happens unless the move dialog was opened
     * from the menu. A progress dialog covers the work, which runs on a one-shot executor;
     * shutdown lets that task finish but accepts no more.
     */
    public void moveToSelectedList(TaskItem taskItem) {
        if (moveDialog != null) {
            moveDialog.dismiss();

            pendingItem = taskItem;
            NoteUtils.showProgressDialog(activity, activity.getResources().getString(R.string.pleaseWait));


            MoveItemTask mItemTask = new MoveItemTask(activity, pendingItem);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(mItemTask);
            executor.shutdown();


        }


    }

    /**
     * Runs on the executor thread. It parses the target group's items, wraps moveItem in a new
     * TaskItem of the same type, and removes or marks the source record through updateItemStatus.
     * It then appends the new item, saves the group, and returns to the main thread to close the
     * progress dialog and show screen 1. It reads the outer pendingItem and moveItem, not its own
     * fields.
     */
    public class MoveItemTask implements Runnable {

        TaskItem item;
        Activity activity;

        public MoveItemTask(Activity activity, TaskItem item) {
            this.item = item;
            this.activity = activity;
        }

        @Override
        public void run() {

            try {
                // Bad JSON sets the list to null; below, that is replaced by an empty list and
                // hasItems is set false, so the moved item becomes the group's first entry.
                QuickNoteData data = JsonModelParser.parseQuickNote(new JSONObject(pendingItem.getRecord().getData()));
                quickNoteItems = data.getItems();

                // Positions are numbered 0..n-1 in parsed order before sorting, so the sort keeps
                // that order.
                for (int i = 0; i < quickNoteItems.size(); i++) {
                    quickNoteItems.get(i).setPosition(i);
                }
                Collections.sort(quickNoteItems, new Comparator<TaskItem>() {
                    @Override
                    public int compare(TaskItem s1, TaskItem s2) {
                        return s1.getPosition() - s2.getPosition();
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                quickNoteItems = null;
            }

            TaskItem qItem = new TaskItem();


            if (quickNoteItems != null && quickNoteItems.size() > 0) {
                qItem.setHasItems(true);
            } else {
                qItem.setHasItems(false);
                quickNoteItems = new ArrayList<>();
            }

            // The moved record's position id, used to delete it or mark it as removed from the
            // main list.
            int listPosition = moveItem.getRecord().getPositionId();

            if (moveItem.getType().equalsIgnoreCase("Note")) {
                qItem.setNote(moveItem.getNote());
                qItem.setType("Note");
                updateItemStatus(moveItem.getRecord().getServerRowId(), listPosition);
            } else if (moveItem.getType().equalsIgnoreCase("List")) {
                qItem.setList(moveItem.getList());
                qItem.setType("List");
                updateItemStatus(moveItem.getRecord().getServerRowId(), listPosition);
            } else if (moveItem.getType().equalsIgnoreCase("Image")) {
                // An image is copied into the app folder before it joins the group, then given
                // position 0, status "0", a fresh timestamp and an id from the clock cut to int.
                moveItem = NoteUtils.copyImageToAppFolder(activity, moveItem);
                moveItem.getImage().setPosition(0);
                moveItem.getImage().setStatus("0");
                moveItem.getImage().setLastModified(NoteUtils.currentDateTimeString());
                moveItem.getImage().setId((int) Calendar.getInstance().getTimeInMillis());
                qItem.setImage(moveItem.getImage());
                qItem.setType("Image");
                updateItemStatus(moveItem.getRecord().getServerRowId(), listPosition);
            } else if (moveItem.getType().equalsIgnoreCase("Map")) {
                qItem.setMap(moveItem.getMap());
                qItem.setType("Map");
                updateItemStatus(moveItem.getRecord().getServerRowId(), listPosition);
            }

            // The moved item is added after the group's existing items.
            quickNoteItems.add(qItem);

            saveItemWithQuickNotes(pendingItem, quickNoteItems, moveItem);

            // Dialogs and navigation must run on the main thread, so these calls are posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {


                @Override
                public void run() {

                    NoteUtils.dismissProgressDialog();
                    actionListener.navigateTo(1, null);

                }
            });

        }
    }

    /**
     * selectedItem is set when a row's option menu opens; with none chosen this does nothing.
     */
    public void openMapForSelected() {
        if (selectedItem != null) {
            MapItem mItem = selectedItem.getMap();
            openNavigation(mItem);
        }
    }


    /**
     * Needs AppConfig.lastLocation; without it nothing happens and no message is shown. The
     * directions URI runs from the current location (saddr) to the item (daddr) and names the maps
     * app's activity directly. If no app resolves it, a long toast (duration 1) reports that none
     * was found.
     */
    public void openNavigation(MapItem mapItem) {
        if (AppConfig.lastLocation != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="
                            + AppConfig.lastLocation.getLatitude() + ","
                            + AppConfig.lastLocation.getLongitude() + "&daddr="
                            + mapItem.getLatitude() + ","
                            + mapItem.getLongitude()));
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");

            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            } else {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.mapAppNotfound), 1).show();
            }
        }
    }


    /**
     * showTimes chooses between the default dialog theme and AlertDialogStyle. Ask cancels the
     * dialog and passes the given request code to requestLocationPermission.
     */
    public void showLocationPermissionDialog(final int requestCode, final Activity activity) {

        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(activity);
        } else {
            builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        }
        builder.setTitle(activity.getResources().getString(R.string.app_requried_permission));
        builder.setMessage(activity.getResources().getString(R.string.location_permission));
        builder.setPositiveButton(activity.getResources().getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                NoteUtils.requestLocationPermission(requestCode, activity);

            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same dialog layout as the location one, but with the PDF storage message; Ask requests the
     * media permissions under code 344.
     */
    public void showStoragePermissionDialog(final int requestCode, final Activity activity) {
        AlertDialog.Builder builder;
        if (AppConfig.showTimes) {
            builder = new AlertDialog.Builder(activity);
        } else {
            builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        }
        builder.setTitle(activity.getResources().getString(R.string.app_requried_permission));
        builder.setMessage(activity.getResources().getString(R.string.external_storage_pdf_file));
        builder.setPositiveButton(activity.getResources().getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                requestMediaPermissions(activity, 344);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });
        builder.show();
    }


    /**
     * Created once over allItems and reused, so every later search scans the full list given to
     * the constructor.
     */
    @Override
    public Filter getFilter() {
        if (itemFilter == null) {
            itemFilter = new ItemFilter(allItems, MainListAdapter.this);

        }
        return itemFilter;
    }


    public class ItemFilter extends Filter {

        ArrayList<TaskItem> items;
        MainListAdapter adapter;

        public ItemFilter(ArrayList<TaskItem> items, MainListAdapter adapter) {
            this.adapter = adapter;
            this.items = items;
        }

        /**
         * Runs on the Filter's worker thread. A null or empty query returns the full list itself;
         * otherwise the query is uppercased and matched as a substring of each item's uppercased
         * title. A Map without a title is matched on its description, and types other than the
         * five listed never match. For example "sho" becomes "SHO" and matches "Shopping".
         */
        @Override
        protected FilterResults performFiltering(CharSequence
                                                         constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();

                ArrayList<TaskItem> filteredItems = new ArrayList<TaskItem>();

                for (int i = 0; i < items.size(); i++) {

                    if (items.get(i).getType()
                            .equalsIgnoreCase("QuickNote")) {
                        if (items.get(i).getRecord().getTitle()
                                .toUpperCase().contains(constraint)) {
                            filteredItems.add(items.get(i));
                        }
                    } else if (items.get(i).getType()
                            .equalsIgnoreCase("Note")) {
                        if (items.get(i).getNote().getTitle()
                                .toUpperCase().contains(constraint)) {
                            filteredItems.add(items.get(i));
                        }
                    } else if (items.get(i).getType()
                            .equalsIgnoreCase("List")) {
                        if (items.get(i).getList().getTitle()
                                .toUpperCase().contains(constraint)) {
                            filteredItems.add(items.get(i));
                        }
                    } else if (items.get(i).getType()
                            .equalsIgnoreCase("Map")) {
                        if (items.get(i).getMap().getTitle() != null &&
                                !items.get(i).getMap().getTitle().equalsIgnoreCase("")) {
                            if (items.get(i).getMap().getTitle()
                                    .toUpperCase().contains(constraint)) {
                                filteredItems.add(items.get(i));
                            }
                        } else {
                            if (items.get(i).getMap().getDescription()
                                    .toUpperCase().contains(constraint)) {
                                filteredItems.add(items.get(i));
                            }
                        }

                    } else if (items.get(i).getType()
                            .equalsIgnoreCase("Image")) {
                        if (items.get(i).getImage().getTitle()
                                .toUpperCase().contains(constraint)) {
                            filteredItems.add(items.get(i));
                        }
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                results.count = items.size();
                results.values = items;
            }

            return results;

        }

        /**
         * Runs on the UI thread. The result becomes adapter.items, its items get positions 1..n,
         * and itemIds is rebuilt as 1..n. Three matches give positions 1, 2, 3 and itemIds
         * [1,2,3], which is the pairing l relies on when it matches ids to positions.
         */
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            int pos = 1;

            adapter.items = (ArrayList<TaskItem>) results.values;

            // For an empty query, results.values is the full list, so the full list's items are
            // renumbered too.
            for (TaskItem taskItem : adapter.items) {
                taskItem.setPosition(pos);
                pos++;
            }
            int count = MainListAdapter.this.items.size();

            itemIds = new ArrayList<Integer>(count);


            for (int i = 1; i < count + 1; i++) {

                itemIds.add(i);

            }

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Counts itemIds, not items, so the two must stay the same length or binding reads past the
     * end of items.
     */
    @Override
    public int getItemCount() {
        return itemIds.size();
    }

    /**
     * Moves the id at index i to index i1 and returns true; an i1 of -1 leaves the list as it is.
     * With [1,2,3,4], k(0,2) removes 1 to give [2,3,4] and inserts it at 2, giving [2,3,1,4].
     */
    @Override
    public boolean k(int i, int i1) {
        if (i1 != -1) {
            itemIds.add(i1, itemIds.remove(i));
        }
        return true;
    }

    /**
     * Returns the index of the id in itemIds, or -1 when absent; the long id is cut to int to
     * match the stored Integers.
     */
    @Override
    public int h(long itemId) {
        return itemIds.indexOf((int) itemId);
    }


}
