/*
 * Lets the user build and edit a group that bundles notes, checklists and images under one title
 * and colour, and stores it as a single record of type "QuickNote". On open, readArguments takes
 * the group passed in the arguments, parses its JSON on a background thread and shows the children
 * in a RecyclerView. Adding or opening a child launches an editor through resultLauncher, and the
 * result callback merges the returned item into groupItems. After every change the list is
 * snapshotted into SharedPreferences so that closing the search box can redraw the full group.
 * saveAndClose writes the group to the database, inserting a new record or updating an existing
 * one, schedules child reminders and returns control to the host.
 */
package app.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;

import app.AppConstants;
import app.HexSerializer;
import app.NoteUtils;
import app.PrefKeys;
import app.adapter.NoteListAdapter2;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.listener.NavigationListener;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;
import app.prefs.ViewOrderKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickNoteGroupFragment extends Fragment {

    /**
     * Rebuilt by showItems on every redraw; the search text watcher filters whichever instance is
     * current.
     */
    NoteListAdapter2 adapter;
    /**
     * The hosting activity, cast in onCreateView; codes 1 and 15 passed to navigateTo leave the
     * screen and ask the host for the colour step.
     */
    NavigationListener callback;
    RecyclerView recyclerView;
    TextView emptyTitleText, emptyDescText, createNoteButton, createListButton, picImageButton;
    ImageView emptyImage, speechButton, doneButton;
    String spokenText;
    EditText titleEdit;
    AutoCompleteTextView searchEdit;
    View rootView;
    /**
     * groupJson holds the group's serialized children as read from the passed record or, when that
     * is empty, from the database.
     */
    public String groupTitle, groupUuid, onItemClickResult, groupJson, actionType, itemKey;
    Bundle savedArguments = null;
    RelativeLayout titleLayout;
    TaskItem editItem;
    /**
     * savedId is the database id of the group being edited, and 0 means the group is new and
     * saveAndClose will insert it. pendingFlag is the group's reminder flag, recomputed from the
     * children on save.
     */
    int savedId = 0, textColor = 0, pendingFlag;
    /**
     * Static, so one value is shared by every instance; onCreateView resets it to false, and
     * updateQuickNote reads it when choosing the revision id and sync status.
     */
    public static boolean skipDefaults;
    /**
     * firstTextChange lets the title watcher ignore the setText made while loading, and hasChanges
     * records whether the user has edited anything.
     */
    boolean firstTextChange = false, hasChanges = false;
    MenuItem searchMenuItem;
    SharedPreferences prefs;
    /**
     * The authoritative child list; search results are shown from separate lists and never replace
     * it.
     */
    ArrayList<TaskItem> groupItems = null;

    /**
     * One launcher serves the speech recognizer and all three child editors, and the callback
     * branches on the result code. Results without an Intent are ignored.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult result) {
                    if (result.getData() != null) {
                        Intent data = result.getData();

                        int returnValue = result.getResultCode();
                        switch (returnValue) {
                            // -1 is Activity.RESULT_OK, as returned by the speech recognizer; the
                            // other cases match the RESULT_CODE values the note, list and image
                            // launches put in their bundles.
                            case -1: // speech to text input loader
                                if (data != null) {
                                    ArrayList<String> result2 = data
                                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                    try {
                                        // Only the first, best-ranked transcription is used, with
                                        // its first letter upper-cased, for example "buy milk"
                                        // becomes "Buy milk". An empty or missing result ends in
                                        // the catch and leaves the title as it was.
                                        String str = String.valueOf(result2.get(0));

                                        String capitalized = str.substring(0, 1)
                                                .toUpperCase() + str.substring(1);
                                        spokenText = capitalized;
                                        titleEdit.setText(spokenText);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 16: // add/edit note
                                if (data != null && data.getExtras() != null) {
                                    if(groupItems==null) groupItems = new ArrayList<>();

                                    Bundle bundle = data.getExtras();
                                    TaskItem item = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);
                                    String actionType = bundle.getString(PrefKeys.taskActionTypeKey);

                                    // For an edit, item.getPosition() is used as an index into
                                    // groupItems, which holds because showItems renumbers the full
                                    // group 0..n-1 on each redraw.
                                    if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                                        if (groupItems!=null && groupItems.size()>0) {

                                            boolean isDeleted = bundle.getBoolean(PrefKeys.removeEmptyTaskKey);

                                            if (isDeleted) {
                                                // Removing shifts later children down one index; the
                                                // showItems call below renumbers them, so positions
                                                // 0,1,2 with 1 removed become 0,1.
                                                groupItems.remove(item.getPosition());

                                            } else {
                                                // Only the content, type and parent record are
                                                // copied onto the existing entry, so the entry
                                                // object and its position stay in place.
                                                groupItems.get(item.getPosition()).setNote(item.getNote());
                                                groupItems.get(item.getPosition()).setType(item.getType());
                                                groupItems.get(item.getPosition()).setRecord(item.getRecord());
                                            }
                                        }
                                    } else {
                                        groupItems.add(item);
                                    }



                                    hasChanges = true;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Redraw first so positions are renumbered, then snapshot the
                                    // renumbered list for the search-collapse reload.
                                    showItems(groupItems);


                                    saveGroups(groupItems);

                                    // An expanded search would keep showing a stale subset, so
                                    // collapsing it also triggers a reload of the full group.
                                    if (searchMenuItem != null
                                            && searchMenuItem.isActionViewExpanded()) {
                                        searchMenuItem.collapseActionView();
                                    }
                                }
                                break;
                            // Same flow as the note branch, but the checklist payload is copied
                            // with setList.
                            case 17: // add/edit checklist
                                if (data != null && data.getExtras() != null) {
                                    if(groupItems==null) groupItems = new ArrayList<>();

                                    Bundle bundle = data.getExtras();
                                    TaskItem item = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);

                                    String actionType = bundle.getString(PrefKeys.taskActionTypeKey);
                                    if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {

                                        if (groupItems!=null && groupItems.size()>0) {

                                            boolean isDeleted = bundle.getBoolean(PrefKeys.removeEmptyTaskKey);

                                            if (isDeleted) {
                                                groupItems.remove(item.getPosition());

                                            } else {

                                                groupItems.get(item.getPosition()).setList(item.getList());
                                                groupItems.get(item.getPosition()).setType(item.getType());
                                                groupItems.get(item.getPosition()).setRecord(item.getRecord());
                                            }
                                        }
                                    } else {

                                        groupItems.add(item);
                                    }

                                    hasChanges = true;
                                    recyclerView.setVisibility(View.VISIBLE);

                                    showItems(groupItems);

                                    saveGroups(groupItems);

                                    if (searchMenuItem != null
                                            && searchMenuItem.isActionViewExpanded()) {
                                        searchMenuItem.collapseActionView();
                                    }
                                }
                                break;

                            // Image results are edited in place or appended; this branch has no
                            // delete path.
                            case 18: // add/edit image

                                if (data != null && data.getExtras() != null) {
                                    if(groupItems==null) groupItems = new ArrayList<>();

                                    Bundle bundle = data.getExtras();
                                    TaskItem item = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);
                                    String actionType = bundle.getString(PrefKeys.taskActionTypeKey);
                                    if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                                        if(groupItems!=null && groupItems.size()>0) {

                                            groupItems.get(item.getPosition()).setImage(item.getImage());
                                            groupItems.get(item.getPosition()).setType(item.getType());
                                            groupItems.get(item.getPosition()).setRecord(item.getRecord());
                                        }
                                    }else {
                                        groupItems.add(item);
                                    }

                                    hasChanges = true;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    showItems(groupItems);

                                    saveGroups(groupItems);

                                    if (searchMenuItem != null
                                            && searchMenuItem.isActionViewExpanded()) {
                                        searchMenuItem.collapseActionView();
                                    }

                                }
                                break;


                        }
                    }
                }

            });
    /**
     * Hides the soft keyboard for the focused view, falling back to the search field's window when
     * nothing has focus.
     */
    private void hideKeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            ((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
        }
    }

    /**
     * Inserts the group as a new record, then sets both its id and its position id to the returned
     * row id and writes that back with a second update.
     */
    private NoteRecord saveQuickNote() {

        MasterDao dao = new MasterDao(getActivity());
        NoteRecord item = new NoteRecord();

        item.setTitle(titleEdit.getText().toString());
        item.setColor(textColor);
        item.setType("QuickNote");

        item.setStatus("1");
        item.setPositionId(0);
        item.setDragableStatus("0");
        item.setServerRowId("0");
        // The time field carries the default category constant for this record type.
        item.setTime(AppConstants.DEFAULT_CATEGORY);
        item.setUserID(prefs.getString(PrefKeys.userIdKey, "0"));
        item.setRevisionId(NoteUtils.generateUuid());
        item.setDate(NoteUtils.currentDateTimeString());
        item.setActionType("11");
        item.setSyncStatus("false");

        if (groupItems != null) {
            try {
                // markChanges also copies each child's list position into its inner model before
                // serialization, so the stored JSON keeps the displayed order.
                pendingFlag = markChanges(groupItems);
                JSONObject jsonObject = new JSONObject();
                QuickNoteData jsonModel = new QuickNoteData();
                jsonModel.setItems(groupItems);
                // The children are wrapped under the "QuickNote" key, the same key that
                // GroupLoader parses on the next open.
                jsonObject.put("QuickNote", JsonSerializer.notesToJson(jsonModel));
                item.setData(jsonObject.toString());

            } catch (JSONException e) {

                e.printStackTrace();
            }


        }

        // pendingFlag is 1 when any child has a reminder and otherwise keeps its earlier value, so
        // the group record reports whether it holds reminders.
        item.setReminderFlag(pendingFlag);

        long rowId = dao.insertTask(item);
        item.setId((int) rowId);
        item.setPositionId((int) rowId);
        dao.updateSyncAndPosition(item);
        dao.reset();

        // Children whose attached record carries reminder flag 1 are re-pointed at the freshly
        // inserted record, which now has its row id, before their reminder is scheduled.
        if (groupItems != null && groupItems.size() > 0) {
            for (TaskItem it : groupItems) {
                if (it.getRecord().getReminderFlag() == 1) {

                    it.setRecord(item);
                    NoteUtils.scheduleItemReminder(getActivity(), it);
                }
            }
        }
        return item;

    }
    /**
     * Custom colours are applied to both text and hint; the default white instead maps to the
     * title_settings and black_semi_gray resources.
     */
    public void applyTextColor(int _groupTextColor) {
        if (_groupTextColor != NoteUtils.getColorCompat(getActivity(),
                R.color.unchange_white)) {
            titleEdit.setTextColor(_groupTextColor);
            titleEdit.setHintTextColor(_groupTextColor);
        } else {
            titleEdit.setTextColor(NoteUtils.getColorCompat(getActivity(),
                    R.color.title_settings));
            titleEdit.setHintTextColor(NoteUtils.getColorCompat(getActivity(),
                    R.color.black_semi_gray));
        }

    }
    /**
     * Opens the editor that matches the child's type and passes EDIT_GROUP_LIST_TASK, so the
     * result callback updates the entry at the child's position instead of appending; other types
     * are ignored.
     */
    public void openItem(TaskItem taskItem) {

        if(taskItem.getType().equalsIgnoreCase("List")){
            openListEditor(taskItem);
        } else if(taskItem.getType().equalsIgnoreCase("Image")){
            taskItem.setRecord(taskItem.getRecord());
            Intent noteIntent = new Intent(getActivity(), PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            bundle.putInt("RESULT_CODE", 18);
            noteIntent.putExtras(bundle);
            resultLauncher.launch(noteIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if(taskItem.getType().equalsIgnoreCase("Note")){

            Intent noteIntent = new Intent(getActivity(), WriteNoteActivity.class);
            taskItem.setRecord(taskItem.getRecord()); // for group list
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            noteIntent.putExtras(bundle);
            bundle.putInt("RESULT_CODE", 16);

            noteIntent.putExtras(bundle);
            resultLauncher.launch(noteIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }


    }

    /**
     * Restores the full group from the snapshot saveGroups wrote. If deserialization fails,
     * groupItems and the displayed list are left as they were.
     */
    public void loadGroupsFromPrefs() {
        ArrayList<TaskItem> groupList = null;
        try {
            groupList = (ArrayList<TaskItem>) HexSerializer.deserialize(prefs.getString("mGroupDataArray", null));
            groupItems=groupList;
        }catch (Exception e){
            e.printStackTrace();
        }
        if(groupList!=null){
            recyclerView.setVisibility(View.VISIBLE);
            showItems(groupList);
        }

    }

    /**
     * Parses the group JSON off the main thread; it is started by readArguments behind a progress
     * dialog.
     */
    private class GroupLoader implements Runnable {
        String json;

        GroupLoader(String json) {
            this.json = json;
        }

        @Override
        public void run() {

            try {
                int position = 0;

                QuickNoteData jsonModel = JsonModelParser
                        .parseQuickNote(new JSONObject(json));
                groupItems = jsonModel.getItems();
                if (groupItems == null) {
                    groupItems = new ArrayList<>();
                }
                // Positions follow parse order, for example three children get 0, 1 and 2, and
                // each child is attached to the group record being edited.
                for (int i = 0; i < groupItems.size(); i++) {
                    TaskItem taskItem = groupItems.get(i);
                    taskItem.setPosition(position++);

                    if (editItem != null) {
                        taskItem.setRecord(editItem.getRecord());
                    }

                    // When the group itself has no pending reminder, every child's reminder flag
                    // is cleared so the children agree with the group.
                    if (pendingFlag == 0) {
                        if (taskItem.getType().equalsIgnoreCase("Note")) {
                            taskItem.getNote().setReminderFlag(0);
                        } else if (taskItem.getType()
                                .equalsIgnoreCase("List")) {
                            taskItem.getList().setReminderFlag(0);
                        } else if (taskItem.getType().equalsIgnoreCase("Image")) {
                            taskItem.getImage().setReminderFlag(0);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (groupItems == null) {
                    groupItems = new ArrayList<>();
                }
            }

            // Stable ordering by position; positions were just assigned in parse order, so the
            // order is kept.
            Collections.sort(groupItems, new Comparator<TaskItem>() {
                @Override
                public int compare(final TaskItem task1, final TaskItem task2) {
                    return task1.getPosition() - task2.getPosition();
                }
            });
            // The views and preferences are updated on the main looper because this runnable runs
            // in the background.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    saveGroups(groupItems);
                    showItems(groupItems);
                    NoteUtils.dismissProgressDialog();
                }
            });
        }

    }

    /**
     * Starts an editor for a new child placed at the end of the group, for example index 3 for a
     * group of 3, and attached to the group's record. ADD_GROUP_LIST_TASK makes the result
     * callback append it.
     */
    public void startAddItem(Intent intent, int result) {

        hasChanges = true;
        // With no children loaded yet, the first child gets position 0.
        int position = (groupItems != null) ? groupItems.size() : 0;
        // editItem is created on demand so a brand-new group still has a record to act as parent.
        if (editItem == null) {
            editItem = new TaskItem();
        }
        TaskItem taskItem = new TaskItem();

        taskItem.setPosition(position); // new item goes to the end of the group
        taskItem.setRecord(editItem.getRecord()); // set the group as parent
        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.taskActionTypeKey, "ADD_GROUP_LIST_TASK");
        bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
        bundle.putInt("RESULT_CODE", result);

        intent.putExtras(bundle);
        resultLauncher.launch(intent);
        hideKeyboard();

    }

    public void addImage() {
        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
        startAddItem(intent, 18);
    }

    /**
     * The host calls this once the permission it asked for with code 49 is granted; the image
     * is added then.
     */
    public void onPermissionGranted() {
        addImage();
    }

    /**
     * Copies each child's list position into its note, list or image model and returns 1 if any of
     * them has reminder flag 1, otherwise 0. It also makes the given list the fragment's
     * groupItems.
     */
    public int markChanges(ArrayList<TaskItem> taskItems) {
        int changed = 0;
        for (TaskItem it : taskItems) {

            if(it.getType().equalsIgnoreCase("Note")){
                it.getNote().setPosition(it.getPosition());
                if (it.getNote().getReminderFlag() == 1) {
                    changed = 1;
                }
            }else if(it.getType().equalsIgnoreCase("List")){
                it.getList().setPosition(it.getPosition());
                if (it.getList().getReminderFlag() == 1) {
                    changed = 1;
                }
            }else if(it.getType().equalsIgnoreCase("Image")){
                it.getImage().setPosition(it.getPosition());
                if (it.getImage().getReminderFlag() == 1) {
                    changed = 1;
                }
            }

        }
        groupItems = taskItems;
        return changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the search item added.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The reminder icon from the shared menu is hidden on this screen.
        getActivity().getMenuInflater().inflate(R.menu.grouptask_menu, menu);

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The search field is inflated from its own layout and used as the collapsible action view
        // of a "Search" item added in code.
        View collapsedView = mInflater.inflate(R.layout.collapsible_edittext, null);
        collapsedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchEdit = (AutoCompleteTextView) collapsedView.findViewById(R.id.uSearchEText);
        menu.findItem(R.id.uAddReminderIcon).setVisible(false);
        MenuItem item = menu.add("Search").setIcon(R.drawable.search_icon);
        searchMenuItem = item.setActionView(searchEdit);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {


                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // Collapsing replaces any search subset with the full group from the snapshot.
                loadGroupsFromPrefs();

                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                Handler handler = new Handler();

                // Focus and the forced keyboard are posted so they run after the action view has
                // expanded; the field is cleared for a fresh query.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(searchEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        searchEdit.setText("");
                    }
                });

                return true;
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion shows just that child, without changing groupItems.
                TaskItem task = (TaskItem) parent.getItemAtPosition(position);
                ArrayList<TaskItem> taskLists = new ArrayList<>();
                taskLists.add(task);
                showItems(taskLists);
                hideKeyboard();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search submit collects every suggestion whose title equals the query, ignoring
                // case; there is no partial matching here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search_Key = searchEdit.getText().toString();
                    if (searchEdit.getAdapter() == null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noMatchFoundMsg), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    ArrayList<TaskItem> map_SearchlLst = new ArrayList<TaskItem>();
                    String title = "";
                    try {

                        // The title comes from the model that matches the item's type, and a
                        // "QuickNote" item uses its parent record's title. For an unknown type the
                        // title of the previous item is reused.
                        for (int line = 0; line < searchEdit.getAdapter().getCount(); line++) {
                            TaskItem item = (TaskItem) searchEdit.getAdapter().getItem(line);
                                if(item.getType().equalsIgnoreCase("Image")){
                                    title = item.getImage().getTitle();
                                }else if(item.getType().equalsIgnoreCase("List")){
                                    title = item.getList().getTitle();
                                }else if(item.getType().equalsIgnoreCase("Note")){
                                    title = item.getNote().getTitle();
                                }else if(item.getType().equalsIgnoreCase("Map")){
                                    title = item.getMap().getTitle();
                                }else if(item.getType().equalsIgnoreCase("QuickNote")){
                                    title = item.getRecord().getTitle();
                                }
                            if (search_Key.equalsIgnoreCase(title)) {
                                map_SearchlLst.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (map_SearchlLst.size() > 0) {
                        showItems(map_SearchlLst);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noMatchFoundMsg), Toast.LENGTH_LONG).show();
                    }
                    hideKeyboard();

                }
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit filters the current list adapter with the typed text.
            @Override
            public void afterTextChanged(Editable edtSendText) {
                if (adapter != null) {
                    adapter.getFilter().filter(edtSendText.toString());
                }

            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.listview_fragment_recyclerview, container, false);
        // The "pref" file holds the user id read on save and the group snapshot under
        // mGroupDataArray.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        callback = (NavigationListener) getActivity();
        // The static flag is reset on each new view so a value from an earlier instance is not
        // carried over.
        skipDefaults = false;
        try{
            // The default colour is white, which applyTextColor shows with the theme's title
            // colours.
            textColor = NoteUtils.getColorCompat(getActivity(), R.color.unchange_white);
        }catch(Exception e){
            e.printStackTrace();
        }



        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.uRelativeMainTitle);

        speechButton = (ImageView) rootView.findViewById(R.id.uSpeech_to_text);
        doneButton = (ImageView) rootView.findViewById(R.id.uMainActionDone);

        titleEdit = (EditText) rootView.findViewById(R.id.uGroupTitle);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.uOptionMenuLayout);
        linearLayout.setBackgroundColor(NoteUtils.getColorCompat(getActivity(), R.color.background_color));

        speechButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try{
                    resultLauncher.launch(intent);
                }catch(ActivityNotFoundException e){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notsupport_text_to_speech), Toast.LENGTH_SHORT).show();
                }

            }

        });

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Enter or the IME done action commits the title into the group record; an empty
                // title is not committed. Returning false leaves the rest of the key handling to
                // the system.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

                    hideKeyboard();
                    if(titleEdit.getText().toString().equalsIgnoreCase("")){
                        return false;
                    }
                    if (editItem == null) {
                        editItem = new TaskItem();
                    }
                    editItem.getRecord().setTitle(titleEdit.getText().toString());
                    groupTitle = titleEdit.getText().toString();
                }
                return false;
            }
        });



        createNoteButton = (TextView) rootView.findViewById(R.id.uCreateNote);
        createListButton = (TextView) rootView.findViewById(R.id.uCreateList);
        picImageButton = (TextView) rootView.findViewById(R.id.uPicImage);


        // The three create buttons use result codes 17 (list), 16 (note) and 18 (image), which
        // select the matching branch in the result callback.
        createListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),
                        ListActivity.class);
                startAddItem(i, 17);

            }
        });

        createNoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WriteNoteActivity.class);
                startAddItem(i, 16);
            }
        });

        picImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addImage();
            }
        });


        emptyTitleText = (TextView) rootView.findViewById(R.id.uEmpty_grid_textview);
        emptyDescText = (TextView) rootView.findViewById(R.id.uEmptytext_descptin);
        emptyImage = (ImageView) rootView.findViewById(R.id.uEmptyNoteImgview);

        // A snapshot from an earlier session is dropped before this group loads, so a search
        // collapse cannot restore another group's children.
        clearSavedGroups();
        readArguments();

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snapshot only lives as long as this view.
        clearSavedGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done and Up both save and leave, and every item is reported as handled.
        switch (id) {
            case R.id.uDoneImageView:
            case android.R.id.home:
                saveAndClose();
                break;
            case R.id.uColorIcon: // for text color
                hideKeyboard();
                callback.navigateTo(15,
                        null);
                break;

        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.trackScreen(getActivity(),
                "QuickNoteGroupFragment");

    }

    /**
     * Copies the passed group's id, title, revision, colour, server row id, data and reminder flag
     * into fields. All of this must happen before saveAndClose, which uses savedId to choose
     * between insert and update.
     */
    public void readArguments() {

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                onItemClickResult = bundle.getString("OnItemClickResult");
                actionType = bundle.getString(PrefKeys.taskActionTypeKey);
                if (bundle.containsKey(PrefKeys.beanObjKey)) {
                    editItem = (TaskItem) bundle.getSerializable(PrefKeys.beanObjKey);
                    savedId = editItem.getRecord().getId();
                    groupTitle = editItem.getRecord().getTitle();
                    groupUuid = editItem.getRecord().getRevisionId();
                    textColor = editItem.getRecord().getColor();
                    itemKey = editItem.getRecord().getServerRowId();
                    groupJson = editItem.getRecord().getData();
                    pendingFlag = editItem.getRecord().getReminderFlag();

                    // A record passed without its data is reloaded from the database by id.
                    if (groupJson == null || groupJson.equalsIgnoreCase("")) {
                        MasterDao dao = new MasterDao(getActivity());
                        NoteRecord grp = dao.getRecordById(savedId);
                        if (grp != null) {
                            groupJson = grp.getData();
                        }
                    }
                    // When the notification key is present, the passed item's editor opens
                    // straight away.
                    if (bundle.getString(PrefKeys.groupTaskNotificationViewKey) != null) {

                        launchEditor(editItem);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        applyTextColor(textColor);
        // Only a non-empty group JSON starts the background loader; a new group shows an empty
        // list until children are added.
        if (groupJson != null && !groupJson.equalsIgnoreCase("")) {

            NoteUtils.showProgressDialog(getActivity(), getActivity().getResources()
                    .getString(R.string.pleaseWait));
            GroupLoader loader = new GroupLoader(groupJson);
            NoteUtils.runInBackground(loader);

        }

        titleEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The first change is the setText(groupTitle) below, so loading the title is not
                // counted as an edit.
                if (!firstTextChange) {
                    firstTextChange = true;
                    return;
                }
                hasChanges = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleEdit.setText(groupTitle);
    }


    /**
     * Rebuilds the adapter for the given list. Passing groupItems itself renumbers the children
     * 0..n-1, which keeps the position-as-index rule that the result callback relies on.
     */
    public void showItems(ArrayList<TaskItem> items) {

        try {
            // The fragment may be detached when the background loader posts back, in which case
            // nothing is drawn.
            if (getActivity() == null) {
                return;
            }
            if (items != null && items.size() > 0) {
                int position = 0;
                // Positions are rewritten only for the full group, so a search subset keeps the
                // positions its items have there.
                if (items == groupItems) {
                    for (TaskItem taskItem : items) {
                        taskItem.setPosition(position++); // adjust the positions of items
                    }
                }

                int totalItems = items.size();

                // The adapter gets ids 1..n, for example [1, 2, 3] for three children.
                List<Integer> itemIds = new ArrayList<Integer>(totalItems);

                for (int index = 1; index < totalItems + 1; index++) {
                    itemIds.add(index);
                }
                adapter = new NoteListAdapter2(getActivity(), recyclerView, itemIds, items, Boolean.FALSE);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // The final layout manager follows the saved list-or-grid preference: two
                // staggered columns for grid, otherwise one.
                if (AppPreferences.getListView(getActivity()).equalsIgnoreCase(ViewOrderKeys.gridOrder)) {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                }

            }else {

                // An empty or null list is drawn through an empty adapter, so old rows do not
                // remain on screen.
                ArrayList<TaskItem> emptyUnits = new ArrayList<TaskItem>();
                ArrayList<Integer> itemIds = new ArrayList<Integer>(0);
                adapter = new NoteListAdapter2(getActivity(), recyclerView, itemIds, emptyUnits, Boolean.FALSE);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like openItem, but each child is attached to the edited group's record before launch;
     * readArguments calls it when opened from a notification.
     */
    public void launchEditor(TaskItem taskItem) {

        if (taskItem.getType().equalsIgnoreCase("List")) {
            Log.e("tag","3333333333333");
            openListEditor(taskItem);
        } else if (taskItem.getType().equalsIgnoreCase("Image")) {
            Log.e("tag","222222222222222");
            taskItem.setRecord(editItem.getRecord()); // for group list

            Intent noteIntent = new Intent(getActivity(), PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            bundle.putInt("RESULT_CODE", 18);
            noteIntent.putExtras(bundle);
            resultLauncher.launch(noteIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }else if(taskItem.getType().equalsIgnoreCase("Note")){
            Intent noteIntent = new Intent(getActivity(), WriteNoteActivity.class);
            Log.e("tag","4444444444444");

            taskItem.setRecord(editItem.getRecord()); // for group list
            Bundle bundle = new Bundle();
            bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
            bundle.putSerializable(PrefKeys.beanObjKey, taskItem);
            bundle.putInt("RESULT_CODE", 16);
            noteIntent.putExtras(bundle);
            resultLauncher.launch(noteIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    /**
     * Passes a changed child to the current adapter, if one has been built.
     */
    public void refreshItem(TaskItem item) {

        if (adapter != null)
        adapter.onItemChosen(item);

    }

    /**
     * Applies a newly chosen title colour, marks the group changed and stores the colour on the
     * group record, creating that record holder if needed.
     */
    public void setTextColor(int code) {

        applyTextColor(code);
        textColor = code;
        hasChanges = true;
        if (editItem == null) {
            editItem = new TaskItem();
        }
        editItem.getRecord().setColor(textColor);
    }

    /**
     * The list editor gets the group's record as parent and result code 17.
     */
    public void openListEditor(TaskItem item) {
        Intent intent = new Intent(getActivity(), ListActivity.class);
        item.setRecord(editItem.getRecord());

        Bundle bundle = new Bundle();
        bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
        bundle.putSerializable(PrefKeys.beanObjKey, item);
        bundle.putInt("RESULT_CODE", 17);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Removes the mGroupDataArray snapshot when present.
     */
    public void clearSavedGroups() {
        if (prefs.contains("mGroupDataArray")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("mGroupDataArray"); // will delete key name
            editor.apply();
        }

    }

    /**
     * Serializes the list to a hex string with HexSerializer under mGroupDataArray; if
     * serialization fails, the key is left as it was.
     */
    public void saveGroups(final ArrayList<TaskItem> dataList) {
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putString("mGroupDataArray", HexSerializer.serializeToHex(dataList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();

    }
    /**
     * An empty title with no children leaves without saving. An empty title with children keeps
     * the user here and asks for a title. Otherwise savedId picks update or insert. Returns true
     * only when something was saved.
     */
    public boolean saveAndClose() {
        hideKeyboard();
        if(titleEdit.getText().toString().equalsIgnoreCase("") && (groupItems==null || groupItems.size() ==0)){

            callback.navigateTo(1, savedArguments);
            return false;
        }else if(titleEdit.getText().toString().equalsIgnoreCase("")){

            titleEdit.requestFocus();
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.task_title_required), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (savedId != 0) {
            updateQuickNote();

        } else {

            saveQuickNote();

        }



        // The title, colour and snapshot are reset before handing back to the host with code 1.
        titleEdit.setText("");
        titleEdit.setHeight(80);
        textColor =  NoteUtils.getColorCompat(getActivity(), R.color.unchange_white);
        clearSavedGroups();
        callback.navigateTo(1, savedArguments);
        ((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(titleEdit.getWindowToken(),0);


        return true;

    }

    /**
     * Copies the given children into a new list, so later changes to the caller's list do not
     * reach groupItems.
     */
    public void setItems(ArrayList<TaskItem> items) {
        groupItems = new ArrayList<TaskItem>();
        groupItems.addAll(items);
    }
    /**
     * Rewrites the edited group's own record in place and saves it through updateTaskByPosition.
     */
    public NoteRecord updateQuickNote() {
        MasterDao dao = new MasterDao(getActivity());
        NoteRecord item = editItem.getRecord();

        item.setTitle(titleEdit.getText().toString());
        item.setColor(textColor);
        item.setType("QuickNote");
        // A new revision id is issued only for a real edit with skipDefaults off; otherwise the
        // loaded one is kept.
        item.setRevisionId((hasChanges && !skipDefaults) ? NoteUtils.generateUuid() : groupUuid);
        // Data is cleared first, so with no children loaded the record is stored with empty data.
        item.setData("");
        item.setDate(NoteUtils.currentDateTimeString());
        item.setTime(AppConstants.DEFAULT_CATEGORY);
        // The sync status is "false" after an edit or when skipDefaults is set, and an empty
        // string otherwise.
        item.setSyncStatus(hasChanges || skipDefaults ? "false" : "");
        item.setActionType("12");

        if (groupItems != null) {
            try {
                pendingFlag = markChanges(groupItems);
                JSONObject jsonObject = new JSONObject();
                QuickNoteData jsonModel = new QuickNoteData();
                jsonModel.setItems(groupItems);
                jsonObject.put("QuickNote", JsonSerializer.notesToJson(jsonModel));
                item.setData(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        item.setReminderFlag(pendingFlag);
        dao.updateTaskByPosition(item);
        dao.reset();

        // Unlike the insert path, children keep their current record when their reminders are
        // scheduled.
        if (groupItems != null && groupItems.size() > 0) {
            for (TaskItem it : groupItems) {
                if (it.getRecord().getReminderFlag() == 1) {
                    NoteUtils.scheduleItemReminder(getActivity(), it);
                }
            }
        }


        return item;
    }

}
