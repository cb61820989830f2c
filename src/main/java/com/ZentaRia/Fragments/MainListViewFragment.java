/*
 * Shows stored notes, lists, quick notes, images and maps in a RecyclerView and lets the user
 * create, open, multi-delete and sync them. Rows from AppUtils.loadItems, optionally narrowed by
 * the static DeviceUtils filter flags, pass through toDisplayNotes, which parses each row's JSON,
 * caches images and may start image uploads. showNotes then builds a new NoteAdapter and switches
 * the toolbar between normal and selection mode. Toolbar items exist only after
 * onCreateOptionsMenu, so showNotes touches them only once historyItem is set. onResume writes PIN
 * settings into stored rows, registers the update receiver, reloads and opens any pending note,
 * and onPause unregisters the receiver.
 */
package com.ZentaRia.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.adapter.NoteAdapter;
import app.core.callback.NavigationCallback;
import app.core.db.DatabaseHelper;
import app.core.io.ImageUploader;
import app.core.io.JsonParser;
import app.core.io.JsonSerializer;
import app.core.model.BackupItem;
import app.core.model.DisplayItem;
import app.core.model.GroupDataContainer;
import app.core.model.ImageBlock;
import app.core.model.ListBlock;
import app.core.model.ListEntry;
import app.core.model.MapBlock;
import app.core.model.NoteBlock;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.MapActivity;
import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ActionEditText;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.CloudSync;
import com.ZentaRia.utils.DeviceUtils;
import com.ZentaRia.utils.NetworkUtils2;
import com.ZentaRia.utils.PrefKeys;
import com.ZentaRia.utils.settings.AppSettings;
import com.ZentaRia.utils.settings.ThemeConfig;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the floating buttons, the speech button and the done button wired
 * in onCreateView. It is also a list scroll listener whose only action is clearing focus when a
 * touch scroll begins. Most state lives in the fields below and is rebuilt on each render.
 */
public class MainListViewFragment extends Fragment implements
        View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The list last rendered by reloadNotes, loadNotes, addNote or onResume; onCreateOptionsMenu
     * reads it to decide whether the column toggles and multi-delete start visible.
     */
    ArrayList<DisplayItem> noteList;
    TextView emptyTextView, emptyGridTextView, emptyDescriptionView;
    ImageView emptyImageView;
    /**
     * Static, so the item from the most recently created menu is shared by every instance of this
     * class; it is assigned in onCreateOptionsMenu and toggled by showNotes.
     */
    public static MenuItem multiSelectedTextItem;
    /**
     * Null until onCreateOptionsMenu adds the search item; the history branch of
     * onOptionsItemSelected collapses it, and showNotes only reaches it once historyItem is set.
     */
    public MenuItem searchItem = null;
    AutoCompleteTextView searchEditText;
    View rootView;
    /**
     * Assigned together in onCreateOptionsMenu; showNotes treats a non-null historyItem as the
     * sign that all of these exist.
     */
    MenuItem historyItem, syncItem, multiDeleteItem, multiSelectedItem;
    MenuItem singleColumnItem, multiColumnItem;
    FloatingActionsMenu actionsMenu;
    FloatingActionButton mapButton, cameraButton, listButton, noteButton, groupTaskButton;
    FrameLayout fabFrameLayout;
    NoteAdapter adapter = null;
    /**
     * Colour given to rows and blocks created by addNote and createNoteModel; set in onCreateView
     * from R.color.unchange_white.
     */
    int noteColor = 0;
    RecyclerView recyclerView;
    /**
     * Rows last loaded by loadNotes; reloadNotes and the done-button path use locals of the same
     * name and leave this field as it was.
     */
    ArrayList<BackupItem> rawNotes = new ArrayList<BackupItem>();
    SharedPreferences preferences;
    Dialog syncDialog = null;
    /**
     * Map or image item remembered by openNote before a permission check, so openSelectedMap or
     * openImagePreview can open it later.
     */
    DisplayItem selectedNote;
    /**
     * Copied from AppSettings at the end of each showNotes; the column toggles in
     * onOptionsItemSelected decide their direction from this cached value.
     */
    String layoutMode = "";
    NavigationCallback activityCallback;
    RelativeLayout mainTitleLayout;
    ImageView speechButton, doneButton;
    ActionEditText mainTitleEdit;
    String speechText;
    /**
     * Filled only through addSelectedNotes; the delete-selected menu branch checks whether any of
     * its items reports isSelected.
     */
    ArrayList<DisplayItem> selectedNotes = new ArrayList<DisplayItem>();
    /**
     * Scratch list reused by applyPinToNotes for each quick-note row in turn.
     */
    ArrayList<DisplayItem> quickNoteEntries;

    /**
     * Turns stored rows into display items, keeping input order and dropping rows whose type is
     * none of QuickNote, Note, List, Image or Map, compared ignoring case. A null or empty input
     * gives an empty list, never null, which showNotes relies on when it loops over the result. It
     * also has side effects: every non-empty local or cloud image path found is passed to the
     * AppUtils cache calls, and image blocks waiting for upload are sent through ImageUploader.
     * Being static, it needs only a Context, from which preferences and network state are read.
     */
    public static ArrayList<DisplayItem> toDisplayNotes(
            ArrayList<BackupItem> rawNotes, Context context) {
        ArrayList<DisplayItem> filtedArraylist = new ArrayList<DisplayItem>();
        if (rawNotes != null && !(rawNotes.size() == 0)) {
            for (BackupItem backupItem : rawNotes) {

                // A QuickNote row is kept even when its data is empty or fails to parse as JSON;
                // the add sits after the try, so the row then appears with no blocks and no
                // has-flags set.
                if (backupItem.getType().equalsIgnoreCase("QuickNote")) {
                    DisplayItem item = new DisplayItem();
                    item.setBackupItem(backupItem);
                    item.setType("QuickNote");

                    if (backupItem.getData() != null
                            && !(backupItem.getData().equalsIgnoreCase(""))) {
                        try {
                            JSONObject mainObject = new JSONObject(
                                    backupItem.getData());
                            // Each inner item of the group carries its own type. Note, List and
                            // Image entries set the matching has-flag and add their block to the
                            // outer item. An inner entry of any other type, Map included, is
                            // skipped, so its images are neither cached nor shown.
                            GroupDataContainer groupDataContainer = JsonParser
                                    .parseGroup(mainObject);
                            ArrayList<DisplayItem> groupDataList = groupDataContainer
                                    .getItems();
                            if (groupDataList != null) {

                                for (DisplayItem displayItem : groupDataList) {
                                    if (displayItem.getType().equalsIgnoreCase(
                                            "Note")) {
                                        item.setHasNote(true);

                                        if (displayItem.getNoteBlock().getLocalImage() != null
                                                && !(displayItem.getNoteBlock().getLocalImage()
                                                .equalsIgnoreCase(""))) {
                                            // A path is cached only when it is non-null and
                                            // non-empty; the same check is repeated for local and
                                            // cloud paths of every block type in this method.
                                            AppUtils.cacheLocalImage(context, displayItem
                                                    .getNoteBlock().getLocalImage());
                                        }

                                        if (displayItem.getNoteBlock().getCloudImage() != null
                                                && !(displayItem.getNoteBlock().getCloudImage()
                                                .equalsIgnoreCase(""))) {
                                            AppUtils.cacheCloudImage(context, displayItem
                                                    .getNoteBlock().getCloudImage());
                                        }
                                        item.addNoteBlock(displayItem.getNoteBlock());

                                    } else if (displayItem.getType()
                                            .equalsIgnoreCase("List")) {
                                        item.setHasList(true);
                                        if (displayItem.getListBlock().getLocalImage() != null
                                                && !(displayItem.getListBlock().getLocalImage()
                                                .equalsIgnoreCase(""))) {
                                            AppUtils.cacheLocalImage(context, displayItem
                                                    .getListBlock().getLocalImage());
                                        }

                                        if (displayItem.getListBlock().getCloudImage() != null
                                                && !(displayItem.getListBlock().getCloudImage()
                                                .equalsIgnoreCase(""))) {
                                            AppUtils.cacheCloudImage(context, displayItem
                                                    .getListBlock().getCloudImage());
                                        }
                                        item.addListBlock(displayItem.getListBlock());

                                    } else if (displayItem.getType()
                                            .equalsIgnoreCase("Image")) {
                                        item.setHasImage(true);
                                        if (displayItem.getImageBlock().getLocalImage() != null
                                                && !(displayItem.getImageBlock().getLocalImage()
                                                .equalsIgnoreCase(""))) {
                                            AppUtils.cacheLocalImage(context, displayItem
                                                    .getImageBlock().getLocalImage());
                                        }

                                        if (displayItem.getImageBlock().getCloudImage() != null
                                                && !(displayItem.getImageBlock().getCloudImage()
                                                .equalsIgnoreCase(""))) {
                                            AppUtils.cacheCloudImage(context, displayItem
                                                    .getImageBlock().getCloudImage());
                                        }

                                        item.addImageBlock(displayItem.getImageBlock());

                                        // pending image uploads are pushed when a connection is available
                                        if (!NetworkUtils2
                                                .getNetworkType(context)
                                                .equalsIgnoreCase(
                                                        "NoInternet")
                                                && displayItem
                                                .getImageBlock()
                                                .getSyncStatus()
                                                .equalsIgnoreCase(
                                                        "2")
                                                && !(displayItem.getImageBlock().getCloudId() == 0)) {

                                            // Upload is attempted only when the device reports
                                            // some network, the block's sync status is "2" and it
                                            // already has a non-zero cloud id. The header value is
                                            // the stored token type, "bearer" when unset, then a
                                            // space, then the stored access token. The whole row
                                            // is handed to uploadImage, not just this block, so a
                                            // quick note holding two such image blocks triggers
                                            // two uploads of the same row.
                                            SharedPreferences preferences = context
                                                    .getSharedPreferences(
                                                            "pref",
                                                            0);
                                            String tokentype = preferences
                                                    .getString(
                                                            PrefKeys.TOKEN_TYPE,
                                                            "bearer");
                                            String token = preferences
                                                    .getString(
                                                            PrefKeys.ACCESS_TOKEN, "");
                                            String authToken = tokentype
                                                    + " " + token;
                                            ImageUploader imageUploader = new ImageUploader(
                                                    context);
                                            imageUploader
                                                    .uploadImage(authToken,
                                                            backupItem);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    filtedArraylist.add(item);
                } else if (backupItem.getType().equalsIgnoreCase(
                        "Note")) {

                    // A Note row with null or empty data is kept with no blocks. A parse failure,
                    // including a missing "Note" key, jumps to the catch before the add, so that
                    // row is dropped.
                    try {
                        DisplayItem item = new DisplayItem();
                        item.setBackupItem(backupItem);
                        item.setType("Note");

                        if (backupItem.getData() != null
                                && !(backupItem.getData().equalsIgnoreCase(""))) {
                            JSONObject mainObject = new JSONObject(
                                    backupItem.getData());
                            JSONArray noteArray = mainObject
                                    .getJSONArray("Note");
                            if (noteArray != null && noteArray.length() > 0) {
                                for (int i = 0; i < noteArray.length(); i++) {
                                    JSONObject object = noteArray
                                            .getJSONObject(i);

                                    // Each element of the "Note" array becomes one block, so a row
                                    // with three objects under "Note" shows three blocks in array
                                    // order.
                                    NoteBlock model = JsonParser.parseNote(object);
                                    if (model.getLocalImage() != null
                                            && !(model.getLocalImage()
                                            .equalsIgnoreCase(""))) {
                                        AppUtils.cacheLocalImage(context, model.getLocalImage());
                                    }

                                    if (model.getCloudImage() != null
                                            && !(model.getCloudImage()
                                            .equalsIgnoreCase(""))) {
                                        AppUtils.cacheCloudImage(context, model.getCloudImage());
                                    }

                                    item.addNoteBlock(model);

                                }
                            }
                        }

                        filtedArraylist.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (backupItem.getType().equalsIgnoreCase(
                        "List")) {

                    // Unlike Note rows, List, Image and Map rows parse their data without checking
                    // it first and are added only when their array has at least one element. An
                    // empty array, a missing key or unparsable data therefore leaves the row out
                    // of the list entirely.
                    try {

                        DisplayItem item = new DisplayItem();
                        item.setBackupItem(backupItem);
                        item.setType("List");

                        JSONObject mainObject = new JSONObject(
                                backupItem.getData());
                        JSONArray listArray = mainObject
                                .getJSONArray("List");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject object = listArray
                                        .getJSONObject(i);

                                ListBlock model = JsonParser.parseList(object);
                                if (model.getLocalImage() != null
                                        && !(model.getLocalImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheLocalImage(context, model.getLocalImage());
                                }

                                if (model.getCloudImage() != null
                                        && !(model.getCloudImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheCloudImage(context, model.getCloudImage());
                                }

                                // entries with status "1" come first, then those with status "0"
                                ArrayList<ListEntry> tempEntries = new ArrayList<ListEntry>();
                                // Example: entries with statuses 0, 1, 2, 1 become the two "1"
                                // entries in their original order followed by the "0" entry; the
                                // "2" entry, like any status other than "1" or "0", is dropped
                                // from the block. A block with no entry list ends up with an empty
                                // one, since the new list is set in every case.
                                ArrayList<ListEntry> entries = model.getEntries();
                                if (entries != null) {
                                    for (int r = 0; r < entries.size(); r++) {
                                        if (entries
                                                .get(r)
                                                .getStatus()
                                                .equalsIgnoreCase(
                                                        "1")) {
                                            tempEntries.add(entries.get(r));
                                        }
                                    }

                                    for (int g = 0; g < entries.size(); g++) {
                                        if (entries
                                                .get(g)
                                                .getStatus()
                                                .equalsIgnoreCase(
                                                        "0")) {
                                            tempEntries.add(entries.get(g));
                                        }
                                    }
                                }

                                model.setEntries(tempEntries);
                                item.addListBlock(model);
                            }
                            filtedArraylist.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (backupItem.getType().equalsIgnoreCase(
                        "Image")) {

                    try {

                        DisplayItem item = new DisplayItem();
                        item.setBackupItem(backupItem);
                        item.setType("Image");

                        JSONObject mainObject = new JSONObject(
                                backupItem.getData());
                        JSONArray listArray = mainObject
                                .getJSONArray("Image");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {

                                JSONObject object = listArray
                                        .getJSONObject(i);
                                ImageBlock imageBlock = JsonParser.parseImage(object);
                                if (imageBlock.getLocalImage() != null
                                        && !(imageBlock.getLocalImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheLocalImage(context, imageBlock.getLocalImage());
                                }

                                if (imageBlock.getCloudImage() != null
                                        && !(imageBlock.getCloudImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheCloudImage(context, imageBlock.getCloudImage());
                                }

                                item.addImageBlock(imageBlock);

                                // Same upload rule as for image blocks inside quick notes: some
                                // network, sync status "2", non-zero cloud id. The token is read
                                // again for each qualifying block, and each qualifying block
                                // uploads the whole row once more.
                                if (!NetworkUtils2
                                        .getNetworkType(context)
                                        .equalsIgnoreCase(
                                                "NoInternet")
                                        && imageBlock
                                        .getSyncStatus()
                                        .equalsIgnoreCase(
                                                "2")
                                        && !(imageBlock.getCloudId() == 0)) {

                                    SharedPreferences preferences = context
                                            .getSharedPreferences(
                                                    "pref",
                                                    0);
                                    String tokentype = preferences
                                            .getString(PrefKeys.TOKEN_TYPE, "bearer");
                                    String token = preferences.getString(
                                            PrefKeys.ACCESS_TOKEN, "");
                                    String authToken = tokentype + " "
                                            + token;
                                    ImageUploader imageUploader = new ImageUploader(
                                            context);
                                    imageUploader.uploadImage(authToken,
                                            backupItem);
                                }
                            }
                            filtedArraylist.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (backupItem.getType().equalsIgnoreCase(
                        "Map")) {

                    try {

                        DisplayItem item = new DisplayItem();
                        item.setBackupItem(backupItem);
                        item.setType("Map");

                        JSONObject mainObject = new JSONObject(
                                backupItem.getData());
                        JSONArray mapArray = mainObject.getJSONArray("Map");
                        if (mapArray != null && mapArray.length() > 0) {
                            for (int i = 0; i < mapArray.length(); i++) {
                                JSONObject object = mapArray
                                        .getJSONObject(i);

                                // Map blocks only get image caching; no upload is attempted for
                                // them.
                                MapBlock model = JsonParser.parseMap(object);
                                if (model.getLocalImage() != null
                                        && !(model.getLocalImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheLocalImage(context, model.getLocalImage());
                                }

                                if (model.getCloudImage() != null
                                        && !(model.getCloudImage()
                                        .equalsIgnoreCase(""))) {
                                    AppUtils.cacheCloudImage(context, model.getCloudImage());
                                }
                                item.addMapBlock(model);

                            }
                            filtedArraylist.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filtedArraylist;
    }

    /**
     * Handles toolbar choices by item id. It returns false only for the sync item without storage
     * permission and for delete-selected when nothing is selected; every other branch, and any id
     * not matched here, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.uSyncIcon) {
            // Storage permission is needed before either sync path. Without it, the permission
            // dialog is shown with request code 55 and nothing else in this branch runs.
            if (AppUtils.hasStoragePermission(getActivity())) {
                // With backup enabled, a SyncTask runs on the current activity with reload set to
                // false. Otherwise screen 12 is opened with ALLOW_BACKUP_FROM set to "Main".
                if (AppConstants.BACKUP_ENABLED) {
                    SyncTask syncTask = new SyncTask(getActivity(), false);
                    syncTask.execute();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.ALLOW_BACKUP_FROM,
                            "Main");
                    activityCallback.openScreen(12, bundle);
                }

                // The analytics event is sent on both paths once permission is present. It is
                // labelled with brand plus model and the SDK level, for example "OS Version 28";
                // any failure is logged and ignored.
                try {
                    String manufacturer = Build.BRAND;
                    String version = Build.MODEL;
                    String deviceName = manufacturer + " " + version;
                    String osname = "OS Version "
                            + Build.VERSION.SDK_INT;
                    AnalyticsApplication.trackEvent(
                            getActivity(), "SyncTask", deviceName, osname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showStoragePermissionDialog(
                        55,
                        getActivity());
                return false;
            }

        } else if (id == R.id.uMultiDelete) {
            // Re-renders the list in selection mode, which hides the title bar and swaps the
            // toolbar to the delete-selected items.
            loadNotes(getActivity(), 1, true);
        } else if (id == R.id.uMultiSelected) {
            // Deletion is offered only if at least one collected item reports isSelected. An item
            // present in selectedNotes more than once does not change this check.
            Boolean select = false;
            if (selectedNotes != null && !(selectedNotes.size() == 0)) {
                for (DisplayItem item1 : selectedNotes) {
                    if (item1.isSelected()) {
                        select = true;
                    }
                }
                if (select) {
                    // DeviceUtils.defaultDialogTheme chooses between the platform dialog style and
                    // AlertDialogStyle; every dialog built in this class follows the same choice.
                    AlertDialog.Builder alertDialog;
                    if (DeviceUtils.defaultDialogTheme) {
                        alertDialog = new AlertDialog.Builder(getActivity());
                    } else {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), R.style.AlertDialogStyle);
                    }
                    alertDialog.setMessage(getActivity().getResources()
                            .getString(R.string.sure_to_delete));
                    alertDialog.setPositiveButton(getActivity()
                                    .getResources().getString(R.string.yes),
                            new DeleteConfirmListener(this));

                    alertDialog.setNegativeButton(getActivity()
                                    .getResources().getString(R.string.no),
                            new DeleteCancelListener(this));

                    alertDialog.show();
                    return true;
                } else {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(
                                    R.string.please_select_at_least_one),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.please_select_at_least_one),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (id == R.id.uFilter) {
            activityCallback.openFilter();
        } else if (id == R.id.uHistoryIconTopbar) {
            // The search field is collapsed before screen 5 opens; searchItem is set in
            // onCreateOptionsMenu, so this branch relies on the menu having been built.
            searchItem.collapseActionView();
            activityCallback.openScreen(5, null);
        } else if (id == R.id.uMultiColoumnMenu) {
            if (!AppConstants.BACKUP_ENABLED) {
                item.setVisible(false);
            }
            // Both column items act as a toggle based on the cached layoutMode: either one flips
            // multi-column to single-column and back, and shows only the toggle leading to the
            // other layout. The reload then lets showNotes rebuild the layout manager with the new
            // span count and cache the new mode.
            if (layoutMode
                    .equalsIgnoreCase(ThemeConfig.MULTI_COLUMN)) {
                AppSettings.setLayoutMode(getActivity(),
                        ThemeConfig.SINGLE_COLUMN);
                multiColumnItem.setVisible(true);
                singleColumnItem.setVisible(false);
            } else {
                AppSettings.setLayoutMode(getActivity(),
                        ThemeConfig.MULTI_COLUMN);
                multiColumnItem.setVisible(false);
                singleColumnItem.setVisible(true);
            }
            loadNotes(getActivity(), 1, false);

        } else if (id == R.id.uSingleColoumnMenu) {
            if (layoutMode
                    .equalsIgnoreCase(ThemeConfig.MULTI_COLUMN)) {
                AppSettings.setLayoutMode(getActivity(),
                        ThemeConfig.SINGLE_COLUMN);
                multiColumnItem.setVisible(true);
                singleColumnItem.setVisible(false);
            } else {
                AppSettings.setLayoutMode(getActivity(),
                        ThemeConfig.MULTI_COLUMN);
                multiColumnItem.setVisible(false);
                singleColumnItem.setVisible(true);
            }
            loadNotes(getActivity(), 1, false);
        }
        return true;
    }

    /**
     * Inflates the toolbar with the activity's menu inflater, keeps the items other methods
     * toggle, and adds the search item in code.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater myMenuInflater = getActivity().getMenuInflater();
        myMenuInflater.inflate(R.menu.toolbar_main_menu, menu);

        historyItem = menu
                .findItem(R.id.uHistoryIconTopbar);
        syncItem = menu.findItem(R.id.uSyncIcon);
        multiDeleteItem = menu.findItem(R.id.uMultiDelete);
        multiSelectedItem = menu.findItem(R.id.uMultiSelected);
        multiSelectedTextItem = menu.findItem(R.id.uMultiSelectedText);
        singleColumnItem = menu.findItem(R.id.uSingleColoumnMenu);
        multiColumnItem = menu.findItem(R.id.uMultiColoumnMenu);


        // With nothing loaded, both column toggles and multi-delete are hidden. Otherwise only the
        // toggle leading to the other layout is shown; in multi-column mode, for example, the
        // single-column item is visible.
        if (noteList == null || noteList.size() == 0) {
            singleColumnItem.setVisible(false);
            multiColumnItem.setVisible(false);
            multiDeleteItem.setVisible(false);
        } else {
            multiDeleteItem.setVisible(true);

            if (AppSettings.getLayoutMode(getActivity())
                    .equalsIgnoreCase(ThemeConfig.MULTI_COLUMN)) {
                multiColumnItem.setVisible(false);
                singleColumnItem.setVisible(true);
            } else {
                multiColumnItem.setVisible(true);
                singleColumnItem.setVisible(false);
            }
        }

        // The search box comes from its own layout; only its AutoCompleteTextView becomes the
        // action view of the added item, and the listeners below are attached to it.
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View ll = inflater1.inflate(R.layout.collapsible_edittext, null);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchEditText = (AutoCompleteTextView) ll
                .findViewById(R.id.uSearchEText);
        ll.setLayoutParams(params1);

        searchItem = menu.add("Search").setIcon(R.drawable.search_icon);

        searchItem.setActionView(searchEditText);

        // Search is always shown and collapses into its icon; sync and history show only when
        // there is room in the bar.
        syncItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        historyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        searchItem.setOnActionExpandListener(new SearchExpandListener(this));

        searchEditText.setOnItemClickListener(new SearchItemClickListener(this));

        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Binds views and click, touch, editor and text listeners. The host activity must implement
     * NavigationCallback or the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_layouts, container, false);
        activityCallback = (NavigationCallback) getActivity();
        noteColor = getResources().getColor(R.color.unchange_white);
        emptyImageView = (ImageView) rootView
                .findViewById(R.id.uEmptyNoteImgview);
        emptyTextView = (TextView) rootView.findViewById(R.id.uEmptytextview);
        emptyDescriptionView = (TextView) rootView
                .findViewById(R.id.uEmptytext_descptin);


        actionsMenu = (FloatingActionsMenu) rootView
                .findViewById(R.id.multiple_actions);
        fabFrameLayout = (FrameLayout) rootView
                .findViewById(R.id.uFabFrameLayout);
        mapButton = (FloatingActionButton) rootView
                .findViewById(R.id.uMapActionIcon);
        cameraButton = (FloatingActionButton) rootView
                .findViewById(R.id.uCameraActionIcon);
        listButton = (FloatingActionButton) rootView
                .findViewById(R.id.uListActionIcon);
        noteButton = (FloatingActionButton) rootView
                .findViewById(R.id.uNoteActionIcon);
        groupTaskButton = (FloatingActionButton) rootView
                .findViewById(R.id.uGroupTaskActionIcon);

        mainTitleLayout = (RelativeLayout) rootView.findViewById(R.id.uRelativeMainTitle);
        speechButton = (ImageView) rootView.findViewById(R.id.uSpeech_to_text);
        doneButton = (ImageView) rootView.findViewById(R.id.uMainActionDone);
        mainTitleEdit = (ActionEditText) rootView.findViewById(R.id.uMainTitle);

        speechButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        mainTitleEdit.addTextChangedListener(new MainTitleTextWatcher(this));

        mainTitleEdit.setOnTouchListener(new MainTitleTouchListener(this));


        mainTitleEdit.setOnEditorActionListener(new MainTitleEditorActionListener(this));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyGridTextView = (TextView) rootView
                .findViewById(R.id.uEmpty_grid_textview);

        emptyDescriptionView = (TextView) rootView
                .findViewById(R.id.uEmptytext_descptin);
        emptyImageView = (ImageView) rootView
                .findViewById(R.id.uEmptyNoteImgview);

        // The "pref" file in private mode (0); this field supplies the user id in addNote and the
        // sync-hint flag in showNotes, while other methods open the same file themselves.
        preferences = getActivity().getSharedPreferences("pref",
                0);
        mapButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        groupTaskButton.setOnClickListener(this);

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FabMenuUpdateListener(this));

        return rootView;

    }

    /**
     * Routes clicks from the floating buttons, the speech button and the done button by view id;
     * an id not listed does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uListActionIcon:

                // Every create path in this switch passes OPERATION_TYPE ADD_MAIN_LIST_TASK, while
                // openNote passes EDIT_MAIN_LIST_TASK for existing items.
                Intent intent = new Intent(getActivity(), ListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(PrefKeys.OPERATION_TYPE,
                        "ADD_MAIN_LIST_TASK");
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                actionsMenu.d();
                break;
            case R.id.uCameraActionIcon:

                Bundle uBundle = new Bundle();
                uBundle.putString("NewPostionID", "");
                uBundle.putString("Status", "");
                uBundle.putString("OPERTATION_TYPE", "AddImageMain");
                uBundle.putString("DragableStatus", "");
                uBundle.putString("MainTitle", "");
                Bundle bundle1 = new Bundle();
                bundle1.putString(PrefKeys.OPERATION_TYPE, "ADD_MAIN_LIST_TASK");
                activityCallback.openScreen(4, bundle1);
                actionsMenu.d();
                break;
            case R.id.uGroupTaskActionIcon:


                // Builds an unsaved item with id 0, type "Note", empty title, status "1",
                // operation "11" and synced "false". It is handed to screen 2 inside a
                // DisplayItem; nothing is written to the database here.
                BackupItem mBackupItem = new BackupItem();
                mBackupItem.setTitle("");
                mBackupItem.setStatus("1");

                // The colour follows the theme: white under "Dark", black for any other theme or
                // when none is set.
                String strTheme = AppSettings.getTheme(getActivity());
                if (strTheme != null && !strTheme.equalsIgnoreCase("")) {
                    if (strTheme.equalsIgnoreCase("Dark")) {
                        mBackupItem.setColor(getActivity().getResources().getColor(R.color.unchange_white));
                    } else {
                        mBackupItem.setColor(getActivity().getResources().getColor(R.color.unchange_black));
                    }
                } else
                    mBackupItem.setColor(getActivity().getResources().getColor(R.color.unchange_black));

                mBackupItem.setType("Note");
                mBackupItem.setCreatedDate(AppUtils.getCurrentDate());
                mBackupItem.setId(0);
                mBackupItem.setLockStatus("0");
                mBackupItem.setArchived("0");
                mBackupItem.setCategory(AppConstants.NOTE);
                mBackupItem.setModifiedDate(AppUtils.getTimestamp());
                mBackupItem.setOperation("11");
                mBackupItem.setSynced("false");

                DisplayItem mDisplayItem = new DisplayItem();
                mDisplayItem.setBackupItem(mBackupItem);


                Bundle mBundle = new Bundle();
                mBundle.putSerializable(PrefKeys.TASK_ITEM, mDisplayItem);
                mBundle.putString(PrefKeys.OPERATION_TYPE, "ADD_MAIN_LIST_TASK");
                activityCallback.openScreen(2, mBundle);
                break;
            case R.id.uMapActionIcon:

                // With location permission a new map opens at once; without it the permission
                // dialog is shown with request code 47.
                if (AppUtils.hasLocationPermission(getActivity()) == true) {
                    openNewMap();
                } else {
                    showLocationPermissionDialog(
                            47, getActivity());
                }

                break;
            case R.id.uNoteActionIcon:

                Intent uNoteIntent = new Intent(getActivity(), WriteNoteActivity.class);
                Bundle uNoteBundle = new Bundle();
                uNoteBundle.putString(PrefKeys.OPERATION_TYPE, "ADD_MAIN_LIST_TASK");
                uNoteIntent.putExtras(uNoteBundle);
                startActivity(uNoteIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                actionsMenu.d();
                break;

            case R.id.uMainActionDone:
                // addNote already reloads and renders the unfiltered list. The reload below
                // renders again using locals that shadow the fields, so the noteList field keeps
                // addNote's list and the rawNotes field is left unchanged.
                addNote(mainTitleEdit.getText().toString());

                mainTitleEdit.setText("");
                ArrayList<BackupItem> rawNotes = AppUtils.loadItems(
                        getActivity(), 1);
                ArrayList<DisplayItem> noteList = toDisplayNotes(
                        rawNotes, getActivity());
                showNotes(noteList, false);
                // Focus returns to the title field for the next entry after showNotes has hidden
                // the keyboard.
                mainTitleEdit.requestFocus();
                break;

            case R.id.uSpeech_to_text:
                // Request code 1 routes the recognizer's answer to the speech branch of
                // onActivityResult; a device with no activity to handle the intent gets a toast
                // instead.
                Intent speech_to_text =
                        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speech_to_text.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        "en-US");
                try {
                    startActivityForResult(speech_to_text, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notsupport_text_to_speech),
                            Toast.LENGTH_SHORT).show();

                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech result, request code 1, changes any state here.
        if (requestCode != 1) {
            if (requestCode == 13) {
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    data.getStringExtra("NewPostionID");
                }
            }
        } else {
            // speech recognition result: capitalised and placed in the title field
            if (resultCode == getActivity().RESULT_OK && data != null) {
                // Takes the first recognised phrase and upper-cases its first character, so "buy
                // milk" becomes "Buy milk". A missing result list, an empty list or an empty
                // phrase throws inside the try and is only logged, leaving the field unchanged. On
                // success the done button is shown so the text can be saved through addNote.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                try {
                    String spokenText = String.valueOf(results.get(0));
                    speechText = spokenText.substring(0, 1).toUpperCase() + spokenText.substring(1);
                    mainTitleEdit.setText(speechText);
                    doneButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics each time the fragment starts.
        AnalyticsApplication.trackScreen(getActivity(), "MainListViewFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads rows with AppUtils.loadItems(…, 1). When any DeviceUtils filter flag is on, it keeps
     * only rows whose type matches an enabled flag, then renders without selection mode. For
     * example, with only filterLists and filterMaps on, a stored note, list and map yield just the
     * list and map, in stored order. The five types are distinct, so a row matches at most one
     * flag and is never added twice. Only the noteList field is updated here.
     */
    public void reloadNotes() {

        ArrayList<BackupItem> rawNotes;
        if (DeviceUtils.filterNotes
                || DeviceUtils.filterLists
                || DeviceUtils.filterQuickNotes
                || DeviceUtils.filterMaps
                || DeviceUtils.filterImages) {

            ArrayList<BackupItem> listFilter = new ArrayList<BackupItem>();
            ArrayList<BackupItem> filterList = AppUtils.loadItems(getActivity(), 1);
            for (BackupItem backupItem : filterList) {

                if (DeviceUtils.filterQuickNotes
                        && backupItem.getType()
                        .equalsIgnoreCase("QuickNote")) {
                    listFilter.add(backupItem);
                }

                if (DeviceUtils.filterNotes
                        && backupItem.getType().equalsIgnoreCase("Note")) {
                    listFilter.add(backupItem);
                }
                if (DeviceUtils.filterLists
                        && backupItem.getType().equalsIgnoreCase("List")) {
                    listFilter.add(backupItem);
                }

                if (DeviceUtils.filterImages
                        && backupItem.getType().equalsIgnoreCase("Image")) {
                    listFilter.add(backupItem);
                }

                if (DeviceUtils.filterMaps
                        && backupItem.getType().equalsIgnoreCase("Map")) {
                    listFilter.add(backupItem);
                }
            }
            rawNotes = listFilter;
            noteList = toDisplayNotes(rawNotes, getActivity());
        } else {
            rawNotes = AppUtils.loadItems(getActivity(), 1);
            noteList = toDisplayNotes(rawNotes, getActivity());
        }

        showNotes(noteList, false);
    }

    /**
     * Filters like reloadNotes but with a caller-chosen activity, item type and selection mode,
     * and it also stores the loaded rows in the rawNotes field. Only the unfiltered path catches
     * exceptions from building and rendering; a failure in the filtered path reaches the caller.
     */
    public void loadNotes(Activity activity, int itemType, Boolean isMultiSelected) {
        if (!DeviceUtils.filterNotes
                && !DeviceUtils.filterLists
                && !DeviceUtils.filterQuickNotes
                && !DeviceUtils.filterMaps
                && !DeviceUtils.filterImages) {
            rawNotes = AppUtils.loadItems(activity, itemType);
            try {
                noteList = toDisplayNotes(rawNotes, getActivity());
                showNotes(noteList, isMultiSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<BackupItem> filterList = AppUtils.loadItems(activity, itemType);
            rawNotes = new ArrayList<BackupItem>();
            for (BackupItem backupItem : filterList) {
                if (DeviceUtils.filterQuickNotes
                        && backupItem.getType().equalsIgnoreCase("QuickNote")) {
                    rawNotes.add(backupItem);
                }
                if (DeviceUtils.filterNotes
                        && backupItem.getType().equalsIgnoreCase("Note")) {
                    rawNotes.add(backupItem);
                }
                if (DeviceUtils.filterLists
                        && backupItem.getType().equalsIgnoreCase("List")) {
                    rawNotes.add(backupItem);
                }
                if (DeviceUtils.filterImages
                        && backupItem.getType().equalsIgnoreCase("Image")) {
                    rawNotes.add(backupItem);
                }
                if (DeviceUtils.filterMaps
                        && backupItem.getType().equalsIgnoreCase("Map")) {
                    rawNotes.add(backupItem);
                }
            }
            noteList = toDisplayNotes(rawNotes, getActivity());
            showNotes(noteList, isMultiSelected);
        }
    }

    // writes the current PIN settings into every stored item
    public void applyPinToNotes(Context context) {
        // The code comes from the default shared preferences and the key from the "pref" file.
        // Both must be non-empty, or no row is touched. When both are set, every stored row is
        // parsed and rewritten on each call, and onResume calls this on every resume.
        String pinCode = PreferenceManager.getDefaultSharedPreferences(context).getString("PIN_CODE", "");
        String pinKey = context.getSharedPreferences("pref", 0).getString(PrefKeys.PIN_KEY, "");
        if (!pinCode.equalsIgnoreCase("") && !pinKey.equalsIgnoreCase("")) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // Failures are caught per row, so one bad row does not stop the rest. Rows with empty
            // data, or a type outside the five handled here, are left as they are.
            for (BackupItem backupItem : databaseHelper.getAllItems()) {
                try {
                    if (backupItem.getData() != null && !backupItem.getData().equalsIgnoreCase("")) {
                        JSONObject mainObject = new JSONObject(backupItem.getData());
                        if (backupItem.getType().equalsIgnoreCase("QuickNote")) {
                            DatabaseHelper quickNoteHelper = databaseHelper;
                            if (backupItem.getData() != null && !backupItem.getData().equalsIgnoreCase("")) {
                                // Inner entries are renumbered from 0 in list order before saving.
                                // Map entries inside a quick note keep their old pin values, since
                                // only Note, List and Image entries are updated.
                                quickNoteEntries = JsonParser.parseGroup(mainObject).getItems();
                                int position = 0;
                                for (int index = 0; index < quickNoteEntries.size(); index++) {
                                    DisplayItem entry = quickNoteEntries.get(index);
                                    entry.setPosition(position);
                                    position++;
                                    if (entry.getType().equalsIgnoreCase("Note")) {
                                        entry.getNoteBlock().setPinCode(pinCode);
                                        entry.getNoteBlock().setPinKey(pinKey);
                                    } else if (entry.getType().equalsIgnoreCase("List")) {
                                        entry.getListBlock().setPinKey(pinKey);
                                        entry.getListBlock().setPinCode(pinCode);
                                    } else if (entry.getType().equalsIgnoreCase("Image")) {
                                        entry.getImageBlock().setPinCode(pinCode);
                                        entry.getImageBlock().setPinKey(pinKey);
                                    }
                                }
                                // The object passed to updateItem carries only the row id and the
                                // rebuilt data, which wraps the serialised group under the key
                                // "QuickNote". If serialising throws JSONException, the data is
                                // left unset and updateItem still runs.
                                BackupItem updatedItem = new BackupItem();
                                updatedItem.setId(backupItem.getId());
                                if (quickNoteEntries != null) {
                                    try {
                                        JSONObject groupObject = new JSONObject();
                                        GroupDataContainer groupDataContainer = new GroupDataContainer();
                                        groupDataContainer.setItems(quickNoteEntries);
                                        groupObject.put("QuickNote", JsonSerializer.serializeGroup(groupDataContainer));
                                        updatedItem.setData(groupObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                quickNoteHelper.updateItem(updatedItem);
                            }
                            continue;
                        }
                        // Each parsed block gets the pin code and key and is serialised back into
                        // its place in the array, and the row is updated once with all blocks.
                        if (backupItem.getType().equalsIgnoreCase("Note")) {
                            JSONArray noteArray = mainObject.getJSONArray("Note");
                            // An empty "Note" array leaves the row unwritten; otherwise
                            // getJSONObject(0) takes the single object of each serialised block,
                            // so the array keeps its length and order.
                            if (noteArray != null && noteArray.length() > 0) {
                                for (int i = 0; i < noteArray.length(); i++) {
                                    NoteBlock model = JsonParser.parseNote(noteArray.getJSONObject(i));
                                    model.setPinCode(pinCode);
                                    model.setPinKey(pinKey);
                                    noteArray.put(i, JsonSerializer.serializeNote(model).getJSONObject(0));
                                }
                                backupItem.setData(mainObject.toString());
                                databaseHelper.updateItem(backupItem);
                            }
                            continue;
                        }
                        if (backupItem.getType().equalsIgnoreCase("List")) {
                            JSONArray listArray = mainObject.getJSONArray("List");
                            if (listArray != null && listArray.length() > 0) {
                                for (int i = 0; i < listArray.length(); i++) {
                                    ListBlock model = JsonParser.parseList(listArray.getJSONObject(i));
                                    model.setPinCode(pinCode);
                                    model.setPinKey(pinKey);
                                    listArray.put(i, JsonSerializer.serializeList(model).getJSONObject(0));
                                }
                                backupItem.setData(mainObject.toString());
                                databaseHelper.updateItem(backupItem);
                            }
                            continue;
                        }
                        if (backupItem.getType().equalsIgnoreCase("Map")) {
                            JSONArray mapArray = mainObject.getJSONArray("Map");
                            if (mapArray != null && mapArray.length() > 0) {
                                for (int i = 0; i < mapArray.length(); i++) {
                                    MapBlock model = JsonParser.parseMap(mapArray.getJSONObject(i));
                                    model.setPinCode(pinCode);
                                    model.setPinKey(pinKey);
                                    mapArray.put(i, JsonSerializer.serializeMap(model).getJSONObject(0));
                                }
                                backupItem.setData(mainObject.toString());
                                databaseHelper.updateItem(backupItem);
                            }
                            continue;
                        }
                        if (backupItem.getType().equalsIgnoreCase("Image")) {
                            JSONArray imageArray = mainObject.getJSONArray("Image");
                            if (imageArray != null && imageArray.length() > 0) {
                                for (int i = 0; i < imageArray.length(); i++) {
                                    ImageBlock model = JsonParser.parseImage(imageArray.getJSONObject(i));
                                    model.setPinCode(pinCode);
                                    model.setPinKey(pinKey);
                                    imageArray.put(i, JsonSerializer.serializeImage(model).getJSONObject(0));
                                }
                                backupItem.setData(mainObject.toString());
                                databaseHelper.updateItem(backupItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            databaseHelper.closeDatabase();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first render after the view exists honours the filter flags; onResume renders again
        // without them.
        reloadNotes();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Scroll state 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL: when the user starts dragging,
        // whatever view holds focus, such as the title field, loses it.
        if (1 == scrollState) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Opens the item whose id was saved as pending, then clears it so it opens only once. The
     * stored id must be numeric for parseInt. When its row is missing or toDisplayNotes keeps
     * nothing from it, no item is opened.
     */
    public void openPendingNote() {
        String noteID = AppSettings.getPendingNoteId(getActivity());
        if (!noteID.equalsIgnoreCase("")) {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            ArrayList<BackupItem> jsonFactorys = new ArrayList<BackupItem>();
            BackupItem item = databaseHelper
                    .getItem(Integer.parseInt(noteID));
            if (item != null) {
                jsonFactorys.add(item);
            }

            // Passing the single row through toDisplayNotes builds the item exactly as the list
            // does, including image caching and any pending upload.
            ArrayList<DisplayItem> list = toDisplayNotes(jsonFactorys,
                    getActivity());
            if (list.size() > 0) {
                openNote(list.get(0));
            }
            // Cleared after the attempt even when nothing was opened, so a missing row is not
            // tried again.
            AppSettings.setPendingNoteId(
                    getActivity(), "");
        }

    }

    /**
     * Renders the given items and sets the empty state, toolbar and layout to match. A new
     * NoteAdapter replaces the previous one on every call. The list must be non-null because the
     * numbering loops below iterate it; every caller here passes the result of toDisplayNotes.
     */
    public void showNotes(ArrayList<DisplayItem> noteList,
                          Boolean isMultiSelected) {
        hideKeyboard();

        if (noteList != null && noteList.size() > 0) {
            // emptyTextView doubles as the check that onCreateView has bound the views.
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                emptyDescriptionView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Selection mode hides the title bar, history, sync, multi-delete, search and both
                // column toggles, and shows the delete-selected item and its text item.
                if (isMultiSelected) {
                    mainTitleLayout.setVisibility(View.GONE);
                    if (historyItem != null) {
                        historyItem.setVisible(false);
                        syncItem.setVisible(false);
                        multiDeleteItem.setVisible(false);
                        searchItem.setVisible(false);
                        multiSelectedItem.setVisible(true);
                        multiSelectedTextItem.setVisible(true);
                        singleColumnItem.setVisible(false);
                        multiColumnItem.setVisible(false);
                    }

                } else {
                    mainTitleLayout.setVisibility(View.VISIBLE);
                    if (historyItem != null) {
                        historyItem.setVisible(true);
                        syncItem.setVisible(true);
                        multiDeleteItem.setVisible(true);
                        multiSelectedItem.setVisible(false);
                        multiSelectedTextItem.setVisible(false);
                        searchItem.setVisible(true);

                        // Only the toggle leading to the other layout is shown.
                        if (AppSettings.getLayoutMode(getActivity())
                                .equalsIgnoreCase(ThemeConfig.MULTI_COLUMN)) {
                            multiColumnItem.setVisible(false);
                            singleColumnItem.setVisible(true);
                        } else {
                            multiColumnItem.setVisible(true);
                            singleColumnItem.setVisible(false);
                        }
                    }
                }

            }
        } else {
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyImageView.setVisibility(View.VISIBLE);
                emptyDescriptionView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // An empty list also clears the host's header text.
                activityCallback.updateHeader("");
            }
        }

        // Positions are 1-based in list order: with three items they become 1, 2 and 3, and
        // notesIdList holds the same numbers for the adapter.
        int id = 1;
        for (DisplayItem item : noteList) {
            item.setPosition(id);
            id++;
        }

        List<Integer> notesIdList = new ArrayList<Integer>(noteList.size());


        for (int i = 1; i < noteList.size() + 1; i++) {
            notesIdList.add(i);
        }

        adapter = new NoteAdapter(getActivity(), this.recyclerView,
                notesIdList, noteList, isMultiSelected);
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The cached layoutMode is what the column toggles in onOptionsItemSelected read.
        // Multi-column gives a two-span vertical staggered grid and any other mode one span; this
        // replaces the linear manager set just above.
        layoutMode = AppSettings.getLayoutMode(getActivity());
        if (layoutMode.equalsIgnoreCase(ThemeConfig.MULTI_COLUMN)) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.VERTICAL));
        }

        // Reminders are refreshed after every render, whether or not the list is empty.
        AppUtils.updateReminders((Context) getActivity());

        // the sync hint is shown once, after more than three notes exist
        if ((noteList != null && noteList.size() > 3)
                && !AppConstants.BACKUP_ENABLED) {
            // The flag is saved under "SyncInfoView" as soon as the dialog is shown, so the hint
            // appears once whatever button is chosen. Four items with backup off and no saved
            // flag, for example, show it; three items never do.
            if (!preferences.getBoolean("SyncInfoView", false)) {
                showSyncGuideDialog();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("SyncInfoView", true);
                editor.apply();
            }
        }
    }

    /**
     * Saves a new single-block Note row whose block text is the trimmed title while the row title
     * stays empty, queues it for sync, and re-renders. The row takes noteColor, the stored user id
     * (default "0"), status "1", operation "11" and synced "false".
     */
    public void addNote(String title) {

        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        BackupItem backupItem = new BackupItem();
        backupItem.setTitle("");
        backupItem.setColor(noteColor);
        backupItem.setStatus("1");
        backupItem.setType("Note");
        backupItem.setCreatedDate(AppUtils.getCurrentDate());
        backupItem.setId(0);
        backupItem.setLockStatus("0");
        backupItem.setArchived("0");
        backupItem.setCategory(AppConstants.NOTE);
        backupItem.setUserId(preferences.getString(PrefKeys.USER_ID, "0"));
        backupItem.setModifiedDate(AppUtils.getTimestamp());
        backupItem.setOperation("11");
        backupItem.setSynced("false");
        try {
            // Data has the form {"Note": …} with the block from createNoteModel. If building it
            // throws JSONException, the row is still inserted, without data.
            JSONObject mainObj = new JSONObject();
            mainObj.put("Note", JsonSerializer.buildNoteJson(createNoteModel(title)));
            backupItem.setData(mainObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id returned by insertItem, narrowed to int, links the sync record to the new row;
        // the sync record carries it both as its own id and as its list-data id.
        int mListDataId = (int) databaseHelper.insertItem(backupItem);

        BackupItem syncItem = new BackupItem();
        syncItem.setSynced("false");
        syncItem.setListDataId(mListDataId);
        syncItem.setId(mListDataId);

        databaseHelper.insertSyncItem(syncItem);
        databaseHelper.closeDatabase();

        // Reloads without the DeviceUtils filters, so a filtered view shows all items after an
        // add.
        noteList = toDisplayNotes(AppUtils.loadItems(getActivity(), 1), getActivity());
        showNotes(noteList, false);

    }

    /**
     * Hides the soft keyboard from whichever view has focus. With no focused view nothing happens,
     * and any exception, such as one from a detached fragment, is logged.
     */
    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A record id of "0" deletes the row outright. Any other value, null included, keeps the row
     * and marks it through markDeleted with operation "13", status "2", delete state 0 and synced
     * "false".
     */
    public void removeNote(String recordId, int id) {

        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        if ((recordId != null) && (recordId.equalsIgnoreCase("0"))) {

            databaseHelper.deleteItem(id);

        } else {
            BackupItem model = new BackupItem();
            model.setId(id);
            model.setModifiedDate(AppUtils.getTimestamp());
            model.setSynced("false");
            model.setOperation("13");
            model.setStatus("2");
            model.setDeleteState(0);
            databaseHelper.markDeleted(model);
        }

        databaseHelper.closeDatabase();
    }

    /**
     * Appends without removing duplicates; nothing in this class clears the list.
     */
    public void addSelectedNotes(ArrayList<DisplayItem> items) {
        selectedNotes.addAll(items);
    }


    /**
     * Builds the block used by addNote. Its text is the title with surrounding spaces trimmed, so
     * "  milk " becomes "milk"; its title is empty, and it takes noteColor, status "1", order 0
     * and lock state 0.
     */
    public NoteBlock createNoteModel(String title) {
        NoteBlock model = new NoteBlock();
        model.setText(title.trim());
        model.setTitle("");
        model.setColor(noteColor);
        model.setStatus("1");
        model.setOrder(0);
        model.setCreatedDate(AppUtils.getCurrentDate());
        model.setLockState(0);

        return model;
    }

    /**
     * Builds the sync hint with a settings button and a cancel button and shows it; tapping
     * outside also dismisses it. syncDialog keeps the last dialog built.
     */
    public void showSyncGuideDialog() {
        try {
            AlertDialog.Builder alertDialog;
            if (DeviceUtils.defaultDialogTheme) {
                alertDialog = new AlertDialog.Builder(getActivity());
            } else {
                alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            }

            alertDialog.setMessage(
                            getActivity()
                                    .getResources()
                                    .getString(
                                            R.string.enableSyncGuide))
                    .setCancelable(true)
                    .setPositiveButton(
                            getActivity().getResources().getString(
                                    R.string.setting),
                            new SyncGuidePositiveListener(this))
                    .setNegativeButton(
                            getActivity().getResources().getString(
                                    R.string.cancel),
                            new SyncGuideNegativeListener(this));
            syncDialog = alertDialog.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncDialog.show();
    }

    /**
     * Opens an item in edit mode in the screen for its type, passing the DisplayItem under
     * TASK_ITEM. A type other than the five handled here only hides the keyboard.
     */
    public void openNote(DisplayItem item) {
        hideKeyboard();
        if (item.getType().equalsIgnoreCase("Note")) {
            Intent intent = new Intent(getActivity(),
                    WriteNoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.OPERATION_TYPE,
                    "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.TASK_ITEM, item);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (item.getType().equalsIgnoreCase("Map")) {

            // open location permission
            selectedNote = item;
            // selectedNote is saved before the permission check so openSelectedMap can open this
            // item later; without permission the dialog is shown with request code 50.
            if (AppUtils.hasLocationPermission(getActivity()) == true) {

                Intent intent = new Intent(getActivity(), MapActivity.class);

                // If a MapActivity is already in this task, the activities above it are closed
                // instead of another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(PrefKeys.OPERATION_TYPE,
                        "EDIT_MAIN_LIST_TASK");
                bundle.putSerializable(PrefKeys.TASK_ITEM, item);

                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);

            } else {
                showLocationPermissionDialog(
                        50,
                        getActivity());
            }

        } else if (item.getType().equalsIgnoreCase("Image")) {

            // open Storage permission
            selectedNote = item;
            // As for maps, the item is saved first; without storage permission the dialog uses
            // request code 234, and openImagePreview can reopen the saved item.
            if (AppUtils.hasStoragePermission(getActivity()) == true) {

                Intent intent = new Intent(getActivity(), PreviewImageActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString(PrefKeys.OPERATION_TYPE,
                        "EDIT_MAIN_LIST_TASK");
                bundle.putSerializable(PrefKeys.TASK_ITEM, item);

                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);

            } else {
                showStoragePermissionDialog(
                        234,
                        getActivity());
            }

        } else if (item.getType().equalsIgnoreCase("List")) {

            Intent intent = new Intent(getActivity(), ListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.OPERATION_TYPE,
                    "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.TASK_ITEM, item);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (item.getType()
                .equalsIgnoreCase("QuickNote")) {

            // Quick notes open through the host's screen 2, the same screen the group-task button
            // uses for new items.
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.OPERATION_TYPE,
                    "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.TASK_ITEM, item);
            activityCallback.openScreen(2, bundle);
        }
    }

    /**
     * This and the two adapter helpers below do nothing before the first showNotes, because the
     * adapter is created there.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void updateAdapterItem(DisplayItem item) {
        if (adapter != null) {
            adapter.updateItem(item);
        }
    }

    public void resetAdapter() {
        try {
            if (adapter != null) {
                adapter.resetSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why location is needed. The positive button passes requestCode to
     * LocationPermissionClickListener; callers here use 47 for a new map and 50 for an existing
     * one.
     */
    public void showLocationPermissionDialog(int requestCode, Context mContext) {

        AlertDialog.Builder alertDialog;
        if (DeviceUtils.defaultDialogTheme) {
            alertDialog = new AlertDialog.Builder(getActivity());
        } else {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
        alertDialog.setTitle(getString(R.string.app_requried_permission));
        alertDialog
                .setMessage(getString(R.string.location_permission));
        alertDialog.setPositiveButton(
                getString(R.string.ask_permission),
                new LocationPermissionClickListener(this, requestCode));
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new CancelClickListener(this));
        alertDialog.show();
    }

    /**
     * Opens MapActivity in ADD mode to create a map.
     */
    public void openNewMap() {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.OPERATION_TYPE,
                "ADD_MAIN_LIST_TASK");
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        actionsMenu.d();
    }

    /**
     * The storage counterpart of the location dialog; callers here use 55 for sync and 234 for
     * opening an image.
     */
    public void showStoragePermissionDialog(int requestCode, Context mContext) {

        AlertDialog.Builder alertDialog;
        if (DeviceUtils.defaultDialogTheme) {
            alertDialog = new AlertDialog.Builder(getActivity());
        } else {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        }
        alertDialog.setTitle(getString(R.string.app_requried_permission));
        alertDialog
                .setMessage(getString(R.string.external_storage));
        alertDialog.setPositiveButton(
                getString(R.string.ask_permission),
                new StoragePermissionClickListener(this, requestCode));
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new StorageCancelListener(this));
        alertDialog.show();
    }

    /**
     * Reopens the item saved by openNote in MapActivity; with no saved item nothing happens, and
     * the item's type is not checked here.
     */
    public void openSelectedMap() {

        if (selectedNote != null) {
            Intent intent = new Intent(getActivity(), MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.OPERATION_TYPE,
                    "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.TASK_ITEM,
                    selectedNote);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    /**
     * Reopens the item saved by openNote in PreviewImageActivity; with no saved item nothing
     * happens.
     */
    public void openImagePreview() {

        if (selectedNote != null) {
            Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.OPERATION_TYPE,
                    "EDIT_MAIN_LIST_TASK");
            bundle.putSerializable(PrefKeys.TASK_ITEM,
                    selectedNote);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // PIN values are written into the rows before they are loaded below, so the rendered items
        // carry them; the pending note opens only after the list has been rendered.
        applyPinToNotes(getActivity());
        // Registered on each resume and unregistered in onPause. The same receiver instance must be
        // used for both calls to match.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("TASKLIST_UPDATE"));
        // Loads without the DeviceUtils filters, replacing any filtered list shown by
        // onViewCreated.
        noteList = toDisplayNotes(AppUtils.loadItems(getActivity(), 1), getActivity());
        showNotes(noteList, false);
        openPendingNote();
    }

    /**
     * Built once with this fragment and kept final, so register and unregister always get the same
     * instance.
     */
    public final BroadcastReceiver updateReceiver = new TaskListUpdateReceiver(this);

    /**
     * Runs a cloud sync off the UI thread. As an inner class it keeps a reference to the fragment
     * while it runs; onOptionsItemSelected starts it with reload set to false.
     */
    class SyncTask extends AsyncTask<String, Void, String> {

        Activity mActivity;
        Boolean reloadOnFinish;

        public SyncTask(Activity activity, Boolean isReload) {
            mActivity = activity;
            reloadOnFinish = isReload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the syncing progress on the UI thread before the background work starts.
            AppUtils.showSyncProgress(mActivity,
                    mActivity.getResources().getString(R.string.syncingTask));
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread. With any network, CloudSync.startSync does the whole sync
            // here. With none, the offline notice is posted to the UI thread and the progress is
            // hidden. The result is always the empty string.
            if (!NetworkUtils2.getNetworkType(mActivity).equalsIgnoreCase(
                    "NoInternet")) {
                CloudSync cloudSync = new CloudSync(mActivity);
                cloudSync.startSync();
            } else {
                mActivity.runOnUiThread(new SyncNoInternetRunnable(this));
                AppUtils.hideSyncProgress();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
}
