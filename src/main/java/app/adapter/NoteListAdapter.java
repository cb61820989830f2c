/*
 * Binds a list of task items into RecyclerView rows, with a parallel list of integer ids that
 * supplies the stable ids and the row count. The item kinds are quick note, note, list, image and
 * map. onBindViewHolder fills each row by item type and resets views that a reused holder may
 * still show from another type. The same bind caches the activity as a NavigationListener and
 * loads the "pref" SharedPreferences; the popup actions use both later, and they are reached only
 * through the option button wired during binding. Menu choices lead to confirmation dialogs
 * through NoteUtils, a database update through MasterDao, text or image sharing, or a maps intent.
 * k keeps itemIds and items in step when rows move.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ZentaRia.gen.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;
import app.listener.NavigationListener;
import app.model.ListEntry;
import app.model.MapItem;
import app.model.NoteRecord;
import app.model.TaskItem;

/**
 * Extends z6.c_2 with ItemViewHolder as its holder type; getItemCount, getItemId, h and k all work
 * on itemIds, so that list alone decides how many rows there are and which id each row has.
 */
public class NoteListAdapter extends z6.c_2<NoteListAdapter.ItemViewHolder> {
    Activity activity;
    /**
     * Row contents indexed in parallel with itemIds; onBindViewHolder reads items.get(position)
     * while getItemCount counts itemIds, so items must hold at least as many entries as itemIds.
     */
    ArrayList<TaskItem> items;
    int sdkVersion;
    /**
     * Width bound for image rows; it is recomputed from AppConstants.initialCount and the screen
     * rotation at the start of every bind, and set to 150 when stored image sizes fail to parse.
     */
    int maxImageWidth;
    /**
     * Derived per image row from maxImageWidth and the stored width-to-height ratio, and kept
     * between binds.
     */
    int imageHeight;
    /**
     * Read from prefs on every bind; a row is highlighted only when this matches its position and
     * selectAction is "go".
     */
    String selectedPosition;
    /**
     * Holds the white color parsed during the last bind that did not highlight its row.
     */
    int selectedColor = 0;
    /**
     * Per-bind scratch: set to the record of whichever row was bound last.
     */
    NoteRecord reminder;
    /**
     * Set by casting activity during each bind; restoreItem calls it, so it stays null until a
     * bind has run with an activity that is a NavigationListener.
     */
    NavigationListener listener;
    /**
     * Assigned only in onBindViewHolder; shareItem relies on it, which works because the share
     * action is reachable only from the option button of a row that has been bound.
     */
    SharedPreferences prefs;
    /**
     * Row ids in display order, held by reference, so moves made in k also change the list the
     * caller passed in.
     */
    private final List<Integer> itemIds;
    /**
     * Adapter-wide, so it always refers to the row bound last, not to a row the user later taps.
     */
    TaskItem currentItem;
    SharedPreferences.Editor prefsEditor;
    /**
     * Scratch lists shared by shareItem and the list branch of onBindViewHolder; each use rebuilds
     * sortedItems from an empty list.
     */
    ArrayList<ListEntry> listItems;
    ArrayList<ListEntry> sortedItems;
    String selectAction;

    /**
     * Stores both lists by reference without copying them; itemIds and items must line up entry
     * for entry for rows to show the right content.
     */
    public NoteListAdapter(Activity activity, RecyclerView recyclerView, List<Integer> itemIds, ArrayList<TaskItem> items) {
        super(recyclerView);
        this.itemIds = itemIds;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The count comes from itemIds alone, not from items.
        return itemIds.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's stable id is its entry in itemIds, widened to long.
        return itemIds.get(position);
    }

    /**
     * Maps an id back to its current row by linear search; an id not in the list gives -1 and a
     * repeated id gives its first row. The cast back to int is lossless for ids that came from
     * itemIds.
     */
    @Override
    public int h(long itemId) {
        return itemIds.indexOf((int) itemId);
    }

    /*This is to re-sort the initial values as the drag/drop is performed*/
    @Override
    public boolean k(int from, int to) {
        // List.remove(int) removes by index and returns the element, so the id itself is moved.
        // For example, ids [10, 20, 30] with from 0 and to 2 become [20, 30, 10]. items is
        // reordered the same way, so each row's content stays with its id.
        final Integer fromValue = itemIds.remove(from);
        itemIds.add(to, fromValue);
        items.add(to, items.remove(from));
        // Always reports the move as done.
        return true;

    }

    /**
     * Colors the title and the color strip from an item's color. When the color's RGB equals the
     * white resource, the title instead takes the normal typing color and the strip follows the
     * theme. Only the low 24 bits are compared, so alpha is ignored: 0x80123456 and 0xFF123456
     * both format to #123456. Any exception is printed and the row keeps the colors set so far.
     */
    public void applyTextColors(ItemViewHolder holder, int colorValue) {
        try {
            int unChangewhite = NoteUtils.getColorCompat(activity, R.color.unchange_white);
            /*Hex String color values*/
            String colorStr = String.format("#%06X", 0xFFFFFF & colorValue);
            String whiteStr = String.format("#%06X", 0xFFFFFF & unChangewhite);

            if (colorStr.equalsIgnoreCase(whiteStr)) {
                int title_text_color = NoteUtils.getColorCompat(activity, R.color.title_typing_color);
                holder.titleText.setTextColor(title_text_color);

                // Only a theme value of "Dark" picks the background color for the strip; null,
                // empty or any other value gives the white resource.
                String val = AppPreferences.getTheme(activity);
                if (val != null && !val.equalsIgnoreCase("") && val.equalsIgnoreCase("Dark")) {
                    colorValue = NoteUtils.getColorCompat(activity, R.color.back_ground_color);
                } else {
                    colorValue = NoteUtils.getColorCompat(activity, R.color.unchange_white);
                }
                holder.colorView.setBackgroundColor(colorValue);
            } else {
                // A non-white color goes to both the title text and the strip unchanged.
                holder.titleText.setTextColor(colorValue);
                holder.colorView.setBackgroundColor(colorValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the date text when editedDate is null or empty, so a reused row shows no stale date;
     * otherwise NoteUtils reformats it to a month, day and year form and the Edited string is put
     * in front.
     */
    public void showEditedDate(ItemViewHolder holder, String editedDate) {
        if (editedDate != null && !editedDate.equalsIgnoreCase("")) {
            editedDate = NoteUtils.parseAndFormatTime(editedDate, "MMM dd, yyyy");
            holder.dateText.setText(activity.getResources().getString(R.string.Edited) + " " + editedDate);
        } else {
            holder.dateText.setText("");
        }
    }

    /**
     * Packs the confirmation text, the button labels, the item and a "COMPLETE" type into a Bundle
     * and hands it to NoteUtils.showConfirmDialog; this method itself does not change the item.
     */
    public void showCompleteDialog(Activity activity, TaskItem taskItem) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", activity.getResources().getString(R.string.completeConfirmationMsg));
        bundle.putString("POSITIVE_BTN_TEXT", activity.getResources().getString(R.string.yes));
        // The key is spelled NEGTIVE here, so code reading this Bundle must use the same spelling.
        bundle.putString("NEGTIVE_BTN_TEXT", activity.getResources().getString(R.string.no));
        // putSerializable needs TaskItem to be Serializable; the item travels to the dialog this
        // way.
        bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
        bundle.putString("TYPE", "COMPLETE");
        NoteUtils.showConfirmDialog(bundle, activity);
    }

    /**
     * Builds the same Bundle shape as showCompleteDialog but with type "MasterItemDelete"; any
     * exception while building or showing it is printed and swallowed.
     */
    public void showDeleteDialog(TaskItem taskItem) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", activity.getResources().getString(R.string.deleteConfirmationMsg));
            bundle.putString("POSITIVE_BTN_TEXT", activity.getResources().getString(R.string.yes));
            bundle.putString("NEGTIVE_BTN_TEXT", activity.getResources().getString(R.string.no));
            bundle.putString("TYPE", "MasterItemDelete");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            NoteUtils.showConfirmDialog(bundle, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the maps app for a route from the last known location in AppConfig to the map item's
     * coordinates, and does nothing when no location is known.
     */
    public void navigateToItem(MapItem mapItem) {
        /*No known last location*/
        if (AppConfig.lastLocation == null)
            return;

        /*Maps Navigation Intent*/
        String getUri = "http://maps.google.com/maps?saddr=" + AppConfig.lastLocation.getLatitude() + "," + AppConfig.lastLocation.getLongitude() + "&daddr=" + mapItem.getLatitude() + "," + mapItem.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUri));
        // Naming the maps app's activity class means only that app can take the intent;
        // resolveActivity then checks it is installed, and the toast replaces the
        // ActivityNotFoundException that startActivity would otherwise throw.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.mapAppNotfound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the item's status to "1" and its sync status to "false", keeps its id and position, and
     * writes this through MasterDao.updateStatusAndAction. A server row id of "0" skips the
     * lookup, so a blank NoteRecord is filled in. Otherwise the stored record is loaded and, if
     * its sync status is "false", its action type replaces the default "15".
     */
    public void restoreItem(Activity activity, TaskItem taskItem) {
        MasterDao masterDao = new MasterDao(activity);
        NoteRecord oldRecord = new NoteRecord();
        String idString1 = taskItem.getRecord().getServerRowId();

        /*Reminder time defaults to 15*/
        String oldRemiderTime = "15";
        if (!idString1.equalsIgnoreCase("0")) {
            oldRecord = masterDao.getTaskByServerRowId(idString1);

            if (oldRecord.getSyncStatus().equalsIgnoreCase("false")) {
                oldRemiderTime = oldRecord.getActionType();
            }
        }

        oldRecord.setStatus("1");
        oldRecord.setSyncStatus("false");
        oldRecord.setActionType(oldRemiderTime);
        // Id and position always come from the list item rather than from the stored record, so
        // the update targets the row that was shown.
        oldRecord.setId(taskItem.getRecord().getId());

        oldRecord.setPositionId(taskItem.getRecord().getPositionId());
        masterDao.updateStatusAndAction(oldRecord);
        // In default mode 5 the listener is asked to navigate to 9 with no data; listener is
        // whatever the last bind cached.
        if (AppConstants.defaultMode == 5)
            listener.navigateTo(9, null);
    }

    /**
     * Records a share click under "OnShareClick" in prefs. An image item is then shared as a file
     * with its title. Every other type is shared as plain text built per type, and each text ends
     * with the shared-by string and the store link.
     */
    public void shareItem(TaskItem taskItem) {
        prefsEditor = prefs.edit();
        prefsEditor.putString("OnShareClick", "onClick");
        // apply writes in the background, so the flag may not be on disk yet when the share
        // starts.
        prefsEditor.apply();
        /*Share the item as an image or as text*/
        if (taskItem.getType().equalsIgnoreCase("Image")) {
            NoteUtils.shareImage(activity, taskItem.getImage().getTitle(), taskItem.getImage().getImagePath());
        } else {
            String data;
            if (taskItem.getType().equalsIgnoreCase("List")) {
                StringBuffer stringBuffer = new StringBuffer();
                String listTitle = taskItem.getList().getTitle();

                listItems = taskItem.getList().getEntries();
                sortedItems = new ArrayList<>();

                // Entries with status "1" come first, then those with status "0", each group in
                // its original order; entries with any other status are left out. For example,
                // statuses [0, 1, 0] become [1, 0, 0].
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getStatus().equalsIgnoreCase("1")) {
                        sortedItems.add(listItems.get(i));
                    }
                }

                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getStatus().equalsIgnoreCase("0")) {
                        sortedItems.add(listItems.get(i));
                    }
                }

                stringBuffer.append(listTitle + "\n");
                for (int i = 0; i < sortedItems.size(); i++) {
                    // Status "0" entries are written with [x] and the rest with [ ]. For example,
                    // title "Shop" with "milk" (1) and "eggs" (0) gives lines "Shop", "[ ]milk",
                    // "[x]eggs".
                    if (sortedItems.get(i).getStatus().equalsIgnoreCase("0")) {
                        stringBuffer.append("[x]" + sortedItems.get(i).getText() + "\n");
                    } else {
                        stringBuffer.append("[ ]" + sortedItems.get(i).getText() + "\n");
                    }

                }

                stringBuffer.append("\n" + activity.getResources().getString(R.string.SharedbyListNote) + "\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                // Concatenating with "" turns the buffer into a String.
                data = "" + stringBuffer;
            } else if (taskItem.getType().equalsIgnoreCase("Note")) {
                StringBuffer stringBuffer = new StringBuffer();
                // An empty title or description is skipped; a blank line always separates the body
                // from the shared-by footer.
                if (!taskItem.getNote().getTitle().equalsIgnoreCase("")) {
                    stringBuffer.append(taskItem.getNote().getTitle() + "\n");
                }
                if (!taskItem.getNote().getDescription().equalsIgnoreCase("")) {
                    stringBuffer.append(taskItem.getNote().getDescription() + "\n");
                }
                stringBuffer.append("\n");
                stringBuffer.append(activity.getResources().getString(R.string.SharedbyListNote));
                stringBuffer.append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                data = "" + stringBuffer;

            } else if (taskItem.getType().equalsIgnoreCase("Map")) {
                StringBuffer stringBuffer = new StringBuffer();
                String mapLatLon = "";
                if (!taskItem.getMap().getTitle().equalsIgnoreCase("")) {
                    stringBuffer.append(taskItem.getMap().getTitle() + "\n");
                }
                if (!taskItem.getMap().getDescription().equalsIgnoreCase("")) {
                    stringBuffer.append(taskItem.getMap().getDescription() + "\n");
                }
                stringBuffer.append("\n");
                /*Display Click Here in place of Map*/
                stringBuffer.append(activity.getResources().getString(R.string.clickhere));
                stringBuffer.append("\n");

                /*Google Link to show map*/
                mapLatLon = "https://maps.google.com/maps?q=" + taskItem.getMap().getLatitude() + "," + taskItem.getMap().getLongitude();
                stringBuffer.append(mapLatLon + "");
                stringBuffer.append("\n\n");
                stringBuffer.append(activity.getResources().getString(R.string.SharedbyListNote));
                stringBuffer.append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");

                data = "" + stringBuffer;
            } else {
                // Any other type shares only the record's title, followed by the footer.
                StringBuffer stringBuffer = new StringBuffer();
                if (!taskItem.getRecord().getTitle().equalsIgnoreCase("")) {
                    stringBuffer.append(taskItem.getRecord().getTitle() + "\n");
                }
                stringBuffer.append("\n");
                stringBuffer.append(activity.getResources().getString(R.string.SharedbyListNote));
                stringBuffer.append("\nhttps://play.google.com/store/apps/details?id=com.ZentaRia.gen");
                data = "" + stringBuffer;
            }
            NoteUtils.shareText(activity, data);
        }
    }

    /**
     * Builds the option menu for one row with the popup_menu style and shows it. It then sets
     * which entries are visible from the item's status and type, and routes the chosen entry to
     * the matching action method above.
     */
    public void showPopupMenu(final Activity activity, View v, final int position, final TaskItem taskItem) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.popup_menu);
        PopupMenu popup = new PopupMenu(wrapper, v);

        /*Force the popup menu to show its item icons*/
        try {
            // Reaches the private mPopup field and calls its setForceShowIcon(true) by reflection
            // so that icons appear; if the field or method is absent, the exception is printed and
            // the menu shows without forced icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.task_item_menu, popup.getMenu());
        /*Show Popup Menu*/
        popup.show();

        Menu menu = popup.getMenu();

        // Status "0" or "-1" offers Restore in place of Complete; every other status offers
        // Complete.
        if (taskItem.getRecord().getStatus().equalsIgnoreCase("0") || taskItem.getRecord().getStatus().equalsIgnoreCase("-1")) {
            menu.findItem(R.id.uRestoreMenuOption).setVisible(true);
            menu.findItem(R.id.uCompleteMenuOption).setVisible(false);
        } else {
            menu.findItem(R.id.uRestoreMenuOption).setVisible(false);
            menu.findItem(R.id.uCompleteMenuOption).setVisible(true);
        }

        // Lock is always hidden here, as are duplicate, delete and move below.
        menu.findItem(R.id.uLockMenuOption).setVisible(false);
        String type = taskItem.getType();

        // Navigate is offered only for Map, and Share is hidden only for QuickNote; any other type
        // keeps the visibility from the menu resource for both.
        if (type.equalsIgnoreCase("Note") || type.equalsIgnoreCase("List") || type.equalsIgnoreCase("Image")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            menu.findItem(R.id.uShareMenuOption).setVisible(true);
        } else if (type.equalsIgnoreCase("Map")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(true);
            menu.findItem(R.id.uShareMenuOption).setVisible(true);
        } else if (type.equalsIgnoreCase("QuickNote")) {
            menu.findItem(R.id.uNavigateMenuOption).setVisible(false);
            menu.findItem(R.id.uShareMenuOption).setVisible(false);
        }

        menu.findItem(R.id.uDublicate).setVisible(false);
        menu.findItem(R.id.uDeleteMenuOption).setVisible(false);
        menu.findItem(R.id.uMove).setVisible(false);


        /*Handle the chosen menu option*/
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each case passes the item captured when the menu was built to one of the action
                // methods above.
                switch (item.getItemId()) {
                    case R.id.uCompleteMenuOption:
                        showCompleteDialog(activity, taskItem);
                        break;

                    case R.id.uNavigateMenuOption:
                        navigateToItem(taskItem.getMap());
                        break;

                    case R.id.uShareMenuOption:
                        shareItem(taskItem);
                        break;

                    case R.id.uRestoreMenuOption:
                        restoreItem(activity, taskItem);
                        break;

                    case R.id.uDeleteMenuOption:
                        showDeleteDialog(taskItem);
                        break;

                    default:
                }
                // Returning true marks every click as handled, even for ids with no case.
                return true;
            }
        });
    }

    /**
     * Fills a reused row for position. It first resets shared parts, then runs one branch per item
     * type that sets text, colors, date, icons and image. Each branch hides the views that other
     * branches show, since holders are reused. Exceptions during the fill are printed and leave
     * the row partly set, while the highlight and the option-button wiring still run. A null item
     * leaves the row untouched.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {


        final int taskId = itemIds.get(position);

        sdkVersion = Build.VERSION.SDK_INT;
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_90 and ROTATION_270 count as landscape. For example, an initialCount of 1080
        // gives 540 in landscape and 360 in portrait.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            maxImageWidth = AppConstants.initialCount / 2;
        } else {
            maxImageWidth = AppConstants.initialCount / 3;
        }

        try {
            // If the activity is not a NavigationListener, the ClassCastException is printed and
            // listener keeps its previous value.
            listener = (NavigationListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

		/*This function is used to high light the selected item in view*/
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

        currentItem = items.get(position);
        if (currentItem != null) {
            try {
                /*Set Data to the view*/
                reminder = currentItem.getRecord();

                // Resets the description visibility and hides the lock layout before branching,
                // since a reused holder may still carry another type's state.
                holder.descText.setVisibility(View.VISIBLE);
                holder.lockLayout.setVisibility(View.GONE);

                // Grid layout uses smaller text and caps descriptions at two lines ending in an
                // ellipsis.
                if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                    NoteUtils.setTextAppearanceCompat(holder.titleText, activity, android.R.style.TextAppearance_Medium);
                    NoteUtils.setTextAppearanceCompat(holder.descText, activity, android.R.style.TextAppearance_Small);

                    holder.descText.setMaxLines(2);
                    holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                }

                holder.titleText.setTextColor(NoteUtils.getColorCompat(activity, R.color.title_typing_color));
                holder.descText.setTextColor(NoteUtils.getColorCompat(activity, R.color.black_semi_gray));

                // Clears the gray description background that the Map branch may have left on this
                // holder.
                holder.descriptionLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.listItemLayout.setVisibility(View.GONE);

                // A reminder flag of exactly 1 shows the reminder icon; in grid mode without
                // AppConfig.showTimes, its width and height are both forced to
                // AppConfig.retryCounter.
                if (currentItem.getRecord().getReminderFlag() == 1) {
                    holder.reminderIcon.setVisibility(View.VISIBLE);
                    if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                        holder.reminderIcon.getLayoutParams().height = AppConfig.retryCounter;
                        holder.reminderIcon.getLayoutParams().width = AppConfig.retryCounter;
                    }
                } else {
                    holder.reminderIcon.setVisibility(View.GONE);
                }

                // QuickNote rows use the record's title, color and date, and show one indicator
                // icon each for an attached note, list or image, sized the same way as the
                // reminder icon.
                if (currentItem.getType().equalsIgnoreCase("QuickNote")) {
                    /*Hide Unwanted data*/
                    holder.listItemLayout.setVisibility(View.GONE);

                    holder.titleText.setText(reminder.getTitle());
                    applyTextColors(holder, reminder.getColor());
                    showEditedDate(holder, reminder.getLastUpdatedUTCDate());

                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.descText.setText("");
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.locationIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);

					/*If the note save with images or note or list*/
                    if (!currentItem.hasNote()) {
                        holder.noteIcon.setVisibility(View.GONE);
                    } else {
                        holder.noteIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.noteIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.noteIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }

                    if (!currentItem.hasList()) {
                        holder.listIcon.setVisibility(View.GONE);
                    } else {
                        holder.listIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.listIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.listIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }

                    if (!currentItem.hasImage()) {
                        holder.cameraIcon.setVisibility(View.GONE);
                    } else {
                        holder.cameraIcon.setVisibility(View.VISIBLE);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder) && !AppConfig.showTimes) {
                            holder.cameraIcon.getLayoutParams().height = AppConfig.retryCounter;
                            holder.cameraIcon.getLayoutParams().width = AppConfig.retryCounter;
                        }
                    }
                    // Text rows get a left padding of 8, while list and map rows reset it to 0.
                    holder.descText.setPadding(8, 0, 0, 0);
                } else if (currentItem.getType().equalsIgnoreCase("Note")) {

                    /*Hide Unwanted data*/
                    holder.listItemLayout.setVisibility(View.GONE);

                    // Without a title, the description moves into the title view and the
                    // description view is hidden.
                    if (currentItem.getNote().getTitle().equalsIgnoreCase("")) {
                        holder.descText.setVisibility(View.GONE);
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(currentItem.getNote().getDescription());
                    } else {
                        holder.titleText.setText(currentItem.getNote().getTitle());
                        holder.descText.setText(currentItem.getNote().getDescription());
                    }

                    applyTextColors(holder, currentItem.getNote().getColor());
                    showEditedDate(holder, currentItem.getNote().getLastModified());

                    holder.descText.setPadding(8, 0, 0, 0);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                } else if (currentItem.getType().equalsIgnoreCase("List")) {
                    /*Show only list items*/
                    holder.listItemLayout.setVisibility(View.VISIBLE);
                    holder.descText.setVisibility(View.GONE);

                    // An empty list title hides the title view entirely.
                    if (currentItem.getList().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(currentItem.getList().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }

                    applyTextColors(holder, currentItem.getList().getColor());
                    showEditedDate(holder, currentItem.getList().getLastModified());

                    /*Show list: entries with status "1" first, then those with status "0"*/
                    listItems = currentItem.getList().getEntries();
                    sortedItems = new ArrayList<>();

                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).getStatus().equalsIgnoreCase("1")) {
                            sortedItems.add(listItems.get(i));
                        }
                    }
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).getStatus().equalsIgnoreCase("0")) {
                            sortedItems.add(listItems.get(i));
                        }
                    }

                    // removeAllViews keeps rows from an earlier bind of this holder from piling
                    // up.
                    try {
                        /*Clear off the previous view.*/
                        holder.listItemLayout.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < sortedItems.size(); i++) {
                        TextView rowTextView;
                        ImageView imageView;

                        // Inflated without a parent, so layout params on the root of
                        // sublist_items_checkbox are not applied.
                        View addView = activity.getLayoutInflater().inflate(R.layout.sublist_items_checkbox, null);

                        imageView = (ImageView) addView.findViewById(R.id.uCheckboxImg);
                        rowTextView = (TextView) addView.findViewById(R.id.uSubTaskText);
                        if (AppPreferences.getListView(activity).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                            NoteUtils.setTextAppearanceCompat(rowTextView, activity, android.R.style.TextAppearance_Small);
                        }


                        /*Show at most five entries*/
                        if (i >= 5) {
                            // At index 5 an ellipsis row is added and the loop ends; for example,
                            // 7 entries give five rows followed by the ellipsis, and the view
                            // inflated for the sixth entry is dropped.
                            TextView view = new TextView(activity);
                            view.setText("    .....");
                            holder.listItemLayout.addView(view);
                            break;
                        } else {
                            // Status "0" entries are struck through and get the checked box; the
                            // rest get the empty box.
                            if (sortedItems.get(i).getStatus().equalsIgnoreCase("0")) {
                                rowTextView.setPaintFlags(rowTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                Drawable res = NoteUtils.getDrawableCompat(activity, R.drawable.checked_checkbox32);
                                imageView.setImageDrawable(res);
                            } else {
                                Drawable res = NoteUtils.getDrawableCompat(activity, R.drawable.check_box_icon32);
                                imageView.setImageDrawable(res);
                            }
                            // Trimmed so that surrounding spaces do not shift the row text.
                            rowTextView.setText(sortedItems.get(i).getText().trim());
                            rowTextView.setTextColor(NoteUtils.getColorCompat(activity, R.color.black_semi_gray));
                        }
                        holder.listItemLayout.addView(addView);
                    }
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                    holder.descText.setPadding(0, 0, 0, 0);
                } else if (currentItem.getType().equalsIgnoreCase("Image")) {
                    holder.listItemLayout.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);

                    if (currentItem.getImage().getTitle().equalsIgnoreCase("")) {
                        holder.titleText.setVisibility(View.GONE);
                    } else {
                        holder.titleText.setText(currentItem.getImage().getTitle());
                        holder.titleText.setVisibility(View.VISIBLE);
                    }

                    applyTextColors(holder, currentItem.getImage().getColor());
                    showEditedDate(holder, currentItem.getImage().getLastModified());

                    // When either stored size is empty, imageHeight keeps its previous value;
                    // otherwise it is maxImageWidth times width divided by height. For example, a
                    // stored 400 by 200 with maxImageWidth 360 gives a ratio of 2.0 and an
                    // imageHeight of 720.
                    String finalWidth = currentItem.getImage().getWidth();
                    String finalHeight = currentItem.getImage().getHeight();

                    /*Fall back to a fixed size if the stored dimensions cannot be parsed*/
                    try {
                        if (!finalWidth.equalsIgnoreCase("") && !finalHeight.equalsIgnoreCase("")) {
                            double widthDouble = Double.parseDouble(currentItem.getImage().getWidth());
                            double heightDouble = Double.parseDouble(currentItem.getImage().getHeight());
                            double ratio = widthDouble / heightDouble;
                            imageHeight = (int) (maxImageWidth * ratio);
                        }
                    } catch (NumberFormatException e) {
                        // Unparseable sizes set both bounds to 150; maxImageWidth is recomputed at
                        // the next bind either way.
                        imageHeight = 150;
                        maxImageWidth = 150;
                    }

                    /*Load the stored image into the list item*/
                    String currentImagePath = currentItem.getImage().getImagePath();
                    File file = new File(currentImagePath);
                    // A missing file shows the no_image_found drawable. When both sizes are empty,
                    // Picasso loads the file unscaled; otherwise it resizes with imageHeight and
                    // maxImageWidth.
                    if (file.exists()) {
                        if (finalWidth.equalsIgnoreCase("") && finalHeight.equalsIgnoreCase("")) {
                            Picasso.with(activity).load(file).into(holder.imageView);
                        } else {
                            Picasso.with(activity).load(file).resize(imageHeight, maxImageWidth).into(holder.imageView);
                        }

                    } else {
                        Picasso.with(activity).load(R.drawable.no_image_found).into(holder.imageView);
                    }

                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                    holder.locationIcon.setVisibility(View.GONE);
                } else if (currentItem.getType().equalsIgnoreCase("Map")) {

                    /*Hide Unwanted data*/
                    holder.listItemLayout.setVisibility(View.GONE);

                    // Without a map title, the description takes the title view and both the
                    // location icon and the description view are hidden; with a title, the
                    // description shows on a light gray background.
                    if (currentItem.getMap().getTitle().equalsIgnoreCase("")) {
                        holder.descText.setVisibility(View.GONE);
                        holder.locationIcon.setVisibility(View.GONE);
                        holder.titleText.setText(currentItem.getMap().getDescription());
                    } else {
                        holder.titleText.setText(currentItem.getMap().getTitle());
                        holder.descText.setText(currentItem.getMap().getDescription());
                        holder.descText.setVisibility(View.VISIBLE);
                        holder.locationIcon.setVisibility(View.VISIBLE);
                        holder.descriptionLayout.setBackgroundResource(R.color.light_grayl);
                    }

                    applyTextColors(holder, currentItem.getMap().getColor());
                    showEditedDate(holder, currentItem.getMap().getLastModified());

                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.noteIcon.setVisibility(View.GONE);
                    holder.cameraIcon.setVisibility(View.GONE);
                    holder.listIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.descText.setPadding(0, 0, 0, 0);
                }

                /*Reflect the item's delete selection; the delete check box itself stays hidden*/
                if (items.get(position).isChecked()) {
                    holder.deleteCheckBox.setChecked(true);
                } else {
                    holder.deleteCheckBox.setChecked(false);
                }

                // In this adapter the option button is always shown and the delete box is always
                // hidden.
                holder.optionMenu.setVisibility(View.VISIBLE);
                holder.deleteCheckBox.setVisibility(View.GONE);
            } catch (Exception e) {

                e.printStackTrace();
            }

            /*This is to high light the selected item*/
            selectedPosition = prefs.getString("onItemSelectedPostion", "");
            // The highlight state lives in prefs: a position stored as a string under
            // "onItemSelectedPostion" and an action under "OnItemSelect". Missing keys read as
            // empty, so then no row is highlighted.
            selectAction = prefs.getString("OnItemSelect", "");

            // For example, a stored "3" with action "go" grays only the row at position 3; every
            // other row goes back to the white resource color, which also clears a highlight left
            // on a reused holder.
            if (selectedPosition.equalsIgnoreCase(String.valueOf(position)) && selectAction.equalsIgnoreCase("go")) {
                int grayColor = Color.parseColor(activity.getResources().getString(R.string.gray));
                holder.parentLayout.setBackgroundColor(grayColor);
            } else {
                try {
                    // Color.parseColor throws on a malformed string; the exception is printed and
                    // the background stays as it was.
                    selectedColor = Color.parseColor(activity.getResources().getString(R.string.white));
                    holder.parentLayout.setBackgroundColor(selectedColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses position as captured at bind time and looks up items only when the
                    // button is tapped.
                    showPopupMenu(activity, v, position, items.get(position));
                }
            });
        }
    }


    /**
     * Inflates the row layout, builds the holder, and makes the holder the click and long-click
     * listener for the whole row.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_listview_fragment, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(this, rowView);

        rowView.setOnClickListener(holder);
        rowView.setOnLongClickListener(holder);
        return holder;
    }


    /**
     * Holds the row's views, found once by id in the constructor, and serves as the row's click
     * and long-click handler.
     */
    static class ItemViewHolder extends z6.c_2.c_3
            implements View.OnClickListener, View.OnLongClickListener {
        /*ListView Components*/
        public TextView titleText, dateText;
        TextView descText, colorView;
        public LinearLayout listItemLayout;
        public LinearLayout lockLayout;
        RelativeLayout descriptionLayout;
        CheckBox deleteCheckBox;
        FrameLayout parentLayout;
        ImageView optionMenu;
        ImageView reminderIcon, noteIcon, cameraIcon, listIcon, locationIcon, imageView;


        public ItemViewHolder(z6.c_2<?> adapter, final View rowView) {
            super(adapter, rowView);
            dateText = (TextView) rowView.findViewById(R.id.uShowDateTexts);
            titleText = (TextView) rowView.findViewById(R.id.uNoteTitle);
            descText = (TextView) rowView.findViewById(R.id.uNoteDesc);
            parentLayout = (FrameLayout) rowView.findViewById(R.id.uParentLayoutMain);
            listItemLayout = (LinearLayout) rowView.findViewById(R.id.uListItemLayout);
            reminderIcon = (ImageView) rowView.findViewById(R.id.uReminderIcon);
            noteIcon = (ImageView) rowView.findViewById(R.id.uNoteIcon);
            listIcon = (ImageView) rowView.findViewById(R.id.uListIcon);
            cameraIcon = (ImageView) rowView.findViewById(R.id.uCameraIcon);
            imageView = (ImageView) rowView.findViewById(R.id.uImageShowImgV);
            colorView = (TextView) rowView.findViewById(R.id.uColorView);
            locationIcon = (ImageView) rowView.findViewById(R.id.uLocationIcon);
            optionMenu = (ImageView) rowView.findViewById(R.id.uOptionMenu);
            descriptionLayout = (RelativeLayout) rowView.findViewById(R.id.uDescritptionLayout);
            deleteCheckBox = (CheckBox) rowView.findViewById(R.id.uCheckBoxDelete);
            lockLayout = (LinearLayout) rowView.findViewById(R.id.uLockLayout);
        }

        /**
         * Plain taps on a row do nothing here.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public View.DragShadowBuilder h(View v, Point touchPoint) {
            return new z6.e_2(v, touchPoint);
        }

        @Override
        public boolean onLongClick(View v) {
            // Calls i() from the base holder, then returns true to consume the long press so that
            // no plain click follows it.
            i();
            return true;
        }
    }
}
