/*
 * Edits a checklist note made of a title and entries. A header row holds the title and an input
 * for new entries, a drag-sortable list shows the entries with status "1", and a footer shows the
 * entries with status "0" as struck-through checkboxes. onCreate reads the action type and an
 * optional TaskItem from the intent extras, then clearListView, loadMainList or loadGroupList
 * builds the views. Each edit (add, tick, rename, remove, drag, untick) rebuilds the adapter
 * through setAdapterItems and sets the static changed flag. On exit, the main-list actions write a
 * NoteRecord through MasterDao, and the group-list actions hand the TaskItem back to the calling
 * activity with result code 17.
 */
package com.ZentaRia.Main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ActionEditText;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TaskListAdapter2;
import app.backup.ColorPickerDialogFragment;
import app.AppConfig;
import app.AppConstants;
import app.FontHelper;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import listeners.ColorSelectCallback;
import listeners.ReminderResultListener;
import listeners.SyncListener;
import listeners.TaskActionListener;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteRecord;
import app.model.TaskItem;
import app.model.TaskItem2;
import reminder.ReminderDialog;

/**
 * Besides the platform click and scroll callbacks, the overridden methods below (checkItem,
 * editItem, removeItem, clearCheckedItems, saveChanges, onColorSelected, dismissColorPicker,
 * onSyncComplete) are entry points that other components call on this activity.
 */
public class ListActivity extends AppCompatActivity implements OnClickListener, TaskActionListener, OnScrollListener,
                                                               SyncListener, ColorSelectCallback {
    /**
     * Static, so every instance of this activity shares it. onCreate resets it to false, and each
     * edit sets it to true. The exit handlers read it to choose between saving (saveChanges) and
     * leaving as is (saveAndExit), and saveListResult reads it to pick the last-modified value.
     */
    public static boolean changed;
    /**
     * Scroll position of the list view, saved before the adapter is replaced and restored after,
     * so that rebinding does not jump back to the top.
     */
    Parcelable listState;
    RelativeLayout checkedHeader;
    /**
     * Working copy of the adapter's rows, rebuilt from the adapter after every edit and then
     * passed to setAdapterItems. Its entries carry status "1".
     */
    public ArrayList<TaskItem2> checkedItems = null;
    /**
     * Entries shown in the footer as struck-through checkboxes, all with status "0". It stays null
     * until the first entry is ticked or loaded, and clearCheckedItems sets it back to null.
     */
    ArrayList<TaskItem2> uncheckedItems = null;
    /**
     * Null until addCheckedFooter inflates the footer. Callers test it against null to decide
     * between creating the footer (done only once) and updating the existing one.
     */
    LinearLayout checkedContainer;
    LinearLayout titleLayout;
    ActionEditText subItemTitle;
    Toolbar toolbar;
    public EditText titleEdit;
    SharedPreferences prefs;
    DragSortListView listView;
    public TaskListAdapter2 adapter = null;
    TextView removeReminderText, reminderText;
    RelativeLayout reminderInfoLayout;
    /**
     * listJson is the record's data string, parsed by loadMainList as an object whose "List" key
     * holds an array. titleText is the list title shown on load. parentId keeps the list's status
     * string.
     */
    String listJson, parentId, actionType, ownerId, titleText;
    /**
     * Id given to the list in buildList when the list's own id is still 0.
     */
    int timestamp;
    /**
     * Row id returned by MasterDao.insertTask, cast to int, for a newly added main list.
     */
    int savedId;
    /**
     * Reminder date and time strings as read from the TaskItem or returned by ReminderDialog. The
     * date is converted from AppConstants.dateFormatDmy for display.
     */
    String reminderDate, reminderTime;
    /**
     * Item being edited, taken from the intent extras. It stays null for a new main list until
     * addNewList needs one to schedule an alarm.
     */
    TaskItem taskData;
    /**
     * Holds the entries of the list currently being parsed in loadMainList.
     */
    ArrayList<ListEntry> itemsBuffer = new ArrayList<>();
    /**
     * Scratch variable that each method overwrites while building TaskItem2 rows. It holds nothing
     * between calls.
     */
    TaskItem2 tempItem = null;
    /**
     * reminderType is 1 when a reminder is set and 0 otherwise. listStatus is copied from the
     * record's position id in onCreate and is also written back as the position id in updateList.
     */
    int listColor = 0, listStatus = 0, reminderType = 0;
    /**
     * Compared against KITKAT in the drop listener to choose between deferred and immediate
     * rebinding of the adapter.
     */
    int sdkVersion = 0;
    /**
     * Filled by saveListResult, which appends to this field rather than to a local list, and then
     * attached to the returned ListItem.
     */
    ArrayList<ListEntry> savedItems = new ArrayList<>();
    /**
     * Lets the title watcher skip the first text change, which is the programmatic setText made
     * while loading.
     */
    boolean titleEdited = false;
    /**
     * Kept so that dismissColorPicker can close the picker opened from the menu.
     */
    ColorPickerDialogFragment colorDialog;
    /**
     * Implement the DropListener to Reorder
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        // from and to are adapter positions. The row is removed and then inserted at the target
        // index, so with [A, B, C] a drop(0, 2) first gives [B, C] and then [B, C, A].
        @Override
        public void drop(int from, int to) {
            // A drop back onto the same row changes nothing, so changed stays as it was.
            if (from != to) {
                hideKeyboard();
                TaskItem2 item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);
                // The adapter's new order is copied into checkedItems, because setAdapterItems
                // builds a fresh adapter from that list.
                checkedItems = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    checkedItems.add(adapter.getItem(i));
                }
                // At KITKAT or later the rebind is posted with a 500 ms delay. Otherwise the new
                // adapter is set right away.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAdapterItems(checkedItems);
                        }
                    }, 500);
                }
                else {
                    ListActivity.this.setAdapterItems(checkedItems);
                }
                changed = true;
            }
        }
    };

    /**
     * Closes the soft keyboard, using the focused view's window token. It does nothing when no
     * view has focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) ListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks for all three media and storage permissions at once. The answer arrives in
     * onRequestPermissionsResult, tagged with permissionCode.
     */
    private void requestStoragePermission(Activity mActivity, int permissionCode) {
        final String[] list = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(mActivity, list,
                permissionCode);
    }

    /**
     * Save path used when the list has changed or is new. Action types are compared without regard
     * to case. ADD_MAIN_LIST_TASK inserts a note, EDIT_MAIN_LIST_TASK updates one, and any other
     * type (the group types) returns the list to the caller through saveListResult.
     */
    @Override
    public void saveChanges() {
        // The list counts as empty only when the adapter has no rows, the footer has no entries
        // and the title is blank. An empty list goes to confirmExit instead of being saved.
        if ((adapter == null || adapter.getCount() == 0) && (uncheckedItems == null || uncheckedItems.size() == 0)
            && titleEdit.getText().toString().length() == 0) {
            confirmExit();
        }
        else if (actionType.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
            addNewList();
        }
        else if (actionType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
            updateList();
        }
        else {
            saveListResult();
        }

    }

    /**
     * Exit path used when nothing has changed. For the group action types, the unchanged taskData
     * is still returned, marked as type "List" with the current reminder flag. Main-list types
     * finish without writing anything.
     */
    public void saveAndExit() {
        if ((adapter == null || adapter.getCount() == 0) && (uncheckedItems == null || uncheckedItems.size() == 0)
            && titleEdit.getText().toString().length() == 0) {
            confirmExit();
        }
        else {
            if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK") || actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
                taskData.setType("List");
                taskData.getRecord().setReminderFlag(reminderType);
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString(PrefKeys.taskActionTypeKey, actionType);
                extras.putSerializable(PrefKeys.beanObjKey, taskData);
                intent.putExtras(extras);
                // Same result code as saveListResult and confirmExit, so the caller gets every
                // group-list outcome under one code.
                setResult(17, intent);
            }
            finish();
            // Runs after finish so that the closing activity uses the slide-left and slide-right
            // animations. Every exit path in this class repeats the same pair.
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Drops every footer entry. If the footer exists, its rows are removed and
     * updateCheckedItems(null) hides its header. Otherwise the footer is created from a null list,
     * which also leaves the header hidden.
     */
    @Override
    public void clearCheckedItems() {

        uncheckedItems = null;
        if (this.checkedContainer != null) {
            checkedContainer.removeAllViews();
            updateCheckedItems(uncheckedItems);
        }
        else {
            addCheckedFooter(uncheckedItems);
        }
        changed = true;
    }

    /**
     * The color is applied to the title views first and then stored in listColor, which buildList
     * and saveListResult save.
     */
    @Override
    public void onColorSelected(int color) {
        applyTextColor(color);
        listColor = color;
        changed = true;
    }

    /**
     * No action is taken when a sync completes.
     */
    @Override
    public void onSyncComplete(Bundle bundle) {

    }

    /**
     * Builds the group-list result and returns it to the caller. It writes into taskData's
     * existing ListItem, or into a new one, and needs taskData to be non-null. The status is set
     * to "0" here, unlike buildList, which uses "1".
     */
    public void saveListResult() {
        ListItem list;
        if (taskData.getList() == null) {
            list = new ListItem();
        }
        else {
            list = taskData.getList();
        }
        list.setTitle(titleEdit.getText().toString());
        list.setColor(listColor);
        list.setStatus("0");
        // A new list gets an id from the current time in milliseconds, cast to int. The cast keeps
        // only the low 32 bits, so the value can be negative.
        if (list.getId() == 0) {
            final Calendar c = Calendar.getInstance();
            list.setId((int) c.getTimeInMillis());
        }

        // When nothing changed and the list was not newly added, the last-modified field takes
        // ownerId. Otherwise it takes the current date-time string.
        if (changed == false && !actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
            list.setLastModified(ownerId);
        }
        else {
            list.setLastModified(NoteUtils.currentDateTimeString());
        }
        list.setReminderFlag(reminderType);
        int reminderId;
        // An existing alarm id is reused so that the reminder keeps the same alarm. For example,
        // alarmId 5 stays 5, while 0 is replaced by the current time in milliseconds, cast to int.
        if (list.getAlarmId() != 0) {
            reminderId = list.getAlarmId();//Last added reminderId
        }
        else {
            reminderId = (int) System.currentTimeMillis();
        }

        String type = null;
        // With a reminder set, the alarm id, date and time are stored and the repeat type becomes
        // "ONE_TIME_REPEAT". Without one, all four fields are cleared and the repeat type stays
        // null.
        if (reminderType == 1) {
            list.setAlarmId(reminderId);
            type = "ONE_TIME_REPEAT";
            list.setReminderDate(reminderDate);
            list.setReminderTime(reminderTime);

        }
        else {
            list.setAlarmId(0);
            list.setReminderDate(null);
            list.setReminderTime(null);
        }
        list.setRepeatType(type);
        // Adapter rows come first and footer rows second, so the saved order is all active
        // entries, then all completed ones. Adapter rows with blank titles are skipped, and each
        // entry keeps its position value.
        if (adapter != null) {

            for (int i = 0; i < adapter.getCount(); i++) {
                if (!adapter.getItem(i).getTitle().equalsIgnoreCase("")) {
                    ListEntry uTempEntry = new ListEntry();
                    uTempEntry.setPosition(adapter.getItem(i).getPosition());
                    uTempEntry.setText(adapter.getItem(i).getTitle());
                    uTempEntry.setStatus(adapter.getItem(i).getStatus());
                    savedItems.add(uTempEntry);
                }
            }
        }
        if (this.uncheckedItems != null) {
            for (int i = 0; i < this.uncheckedItems.size(); i++) {
                ListEntry uTempEntry = new ListEntry();
                uTempEntry.setPosition(this.uncheckedItems.get(i).getPosition());
                uTempEntry.setText(this.uncheckedItems.get(i).getTitle());
                uTempEntry.setStatus(this.uncheckedItems.get(i).getStatus());
                savedItems.add(uTempEntry);
            }
        }
        list.setEntries(savedItems);

        // taskData now carries the rebuilt list, and the record's reminder flag is synced with the
        // list's.
        taskData.setType("List");
        taskData.setList(list);
        taskData.getRecord().setReminderFlag(reminderType);
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // removeEmptyTaskKey is false here. confirmExit sends true for an emptied group list,
        // which lets the caller tell the two cases apart.
        extras.putBoolean(PrefKeys.removeEmptyTaskKey, false);
        extras.putInt(PrefKeys.reminderEnableKey, reminderType);
        extras.putString(PrefKeys.taskActionTypeKey, actionType);
        extras.putSerializable(PrefKeys.beanObjKey, taskData);

        intent.putExtras(extras);
        setResult(17, intent);
        finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Adds a new row with status "1" at the top, then copies the current rows with non-blank
     * titles after it. For example, adapter [A, B] plus addItem("C") gives [C, A, B]. Only the
     * title and status are copied, not the position.
     */
    public void addItem(String title) {
        changed = true;
        checkedItems = new ArrayList<>();
        if (!title.equalsIgnoreCase("")) {
            tempItem = new TaskItem2();
            tempItem.setTitle(title);
            tempItem.setStatus("1");
            checkedItems.add(tempItem);

        }
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (!adapter.getItem(i).getTitle().equalsIgnoreCase("")) {
                    tempItem = new TaskItem2();
                    tempItem.setTitle("" + adapter.getItem(i).getTitle());
                    tempItem.setStatus(adapter.getItem(i).getStatus());
                    checkedItems.add(tempItem);
                }
            }
        }
        // When the title is blank and there is no adapter, the list stays empty and the views are
        // not rebound.
        if (this.checkedItems != null && this.checkedItems.size() > 0) {

            setAdapterItems(checkedItems);
        }

    }

    /**
     * Inserts a new main list note. The entries are stored as JSON of the form {"List": [...]} in
     * the record's data field, the record title is left empty, and the revision id comes from
     * preferences (default "0").
     */
    public void addNewList() {
        long insertedRowId;
        MasterDao con = new MasterDao(this);
        NoteRecord note = new NoteRecord();
        note.setTitle("");
        note.setColor(listColor);
        note.setStatus("1");
        note.setType("List");
        note.setDate(NoteUtils.currentDateTimeString());
        note.setPositionId(0);
        note.setServerRowId("0");
        note.setDragableStatus("0");
        note.setTime(AppConstants.APP_VERSION);

        String note_level = prefs.getString(PrefKeys.revisionIdKey, "0");

        note.setRevisionId(note_level);
        note.setUserID(NoteUtils.getDeviceId());
        note.setStatus("1");
        note.setActionType("11");
        note.setSyncStatus("false");
        note.setReminderFlag(reminderType);
        ListItem savedList = null;
        // If serialization throws a JSONException, the error is printed and the record is still
        // inserted, without data.
        try {
            savedList = buildList();
            JSONObject job = new JSONObject();
            JSONArray list = JsonSerializer.listToJson(savedList);
            job.put("List", list);
            note.setData(job.toString());

        }
        catch (JSONException e) {
            e.printStackTrace();

        }

        // The row id returned by the insert becomes both the note's id and its position id, and
        // updateSyncAndPosition writes the two values back.
        insertedRowId = con.insertTask(note);
        savedId = (int) insertedRowId;
        note.setId(savedId);
        note.setPositionId(savedId);
        con.updateSyncAndPosition(note);
        // An alarm is scheduled only when a reminder is set and buildList succeeded. A TaskItem is
        // created if none was passed in, because scheduleAlarm takes one.
        if (reminderType == 1) {
            if (savedList != null) {
                if (taskData == null) {
                    taskData = new TaskItem();
                }
                taskData.setRecord(note);
                taskData.setList(savedList);
                final Calendar c = NoteUtils.parseDateTime(savedList.getReminderDate(), savedList.getReminderTime());
                //schedule alarm
                NoteUtils.scheduleAlarm(ListActivity.this, taskData, savedList.getAlarmId(), c, "List");
            }
        }
        finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * savedInstanceState is the current reminder date and time when a reminder exists, and null
     * otherwise. Any exception from building or showing the dialog is printed and the dialog is
     * not shown.
     */
    public void showReminderDialog(Bundle savedInstanceState) {

        try {

            ReminderDialog picker = new ReminderDialog(ListActivity.this, savedInstanceState,
                                                       new ReminderResultListener() {
                                                           @Override
                                                           public void onResult(Bundle b) {
                                                               String REMINDER_DATE = b.getString(PrefKeys.reminderDateKey);
                                                               String REMINDER_TIME = b.getString(PrefKeys.reminderTimeKey);
                                                               reminderDate = REMINDER_DATE;
                                                               reminderTime = REMINDER_TIME;
                                                               reminderType = 1;
                                                               // With the "TIME_FORMAT" preference at its default
                                                               // "hh:mm a", the time goes through formatTime12.
                                                               // With any other value, the raw time string is
                                                               // shown.
                                                               String timeFormat = prefs.getString("TIME_FORMAT", "hh:mm a");
                                                               String dateString = "";
                                                               if (timeFormat.equalsIgnoreCase("hh:mm a")) {
                                                                   dateString = NoteUtils.formatTime12(REMINDER_TIME);
                                                               }
                                                               else {
                                                                   dateString = REMINDER_TIME;
                                                               }
                                                               // The date is converted from the day-month-year
                                                               // pattern to the full display format, then joined
                                                               // with the time as "<date> at <time>".
                                                               String REMINDER_DATE_FINAL = NoteUtils.reformatDate(REMINDER_DATE,
                                                                                                          AppConstants.dateFormatDmy,
                                                                                                          AppConstants.fullDateFormat);
                                                               reminderText.setText(REMINDER_DATE_FINAL + " at " + dateString);
                                                               reminderInfoLayout.setVisibility(View.VISIBLE);
                                                               changed = true;

                                                           }
                                                       });
            picker.show();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the footer that lists completed entries and attaches it to the list view. Callers
     * call it only while checkedContainer is null, so it runs at most once. Later updates go
     * through updateCheckedItems.
     */
    public void addCheckedFooter(ArrayList<TaskItem2> checkedItems2) {
        LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.listview_footercheckeditems, listView, false);
        checkedContainer = (LinearLayout) footer.findViewById(R.id.uMainCheckBox);
        checkedHeader = (RelativeLayout) footer.findViewById(R.id.uCheckedItemHeader);
        ImageView deleteIcon = (ImageView) footer.findViewById(R.id.uDeleteIcon);
        checkedContainer.removeAllViews();
        checkedHeader.setBackgroundColor(NoteUtils.getColorCompat(this, R.color.back_ground_color));
        // The delete icon does not clear the entries itself. It opens the shared confirmation
        // dialog with TYPE "DELETE_All_COMPLETE_ITEMS".
        deleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Bundle b = new Bundle();

                b.putString("MESSAGE",
                            getResources().getString(R.string.deleteAllConfirmationMsg));

                b.putString("POSITIVE_BTN_TEXT",
                            getResources().getString(R.string.yes));
                b.putString("NEGTIVE_BTN_TEXT",
                            getResources().getString(R.string.no));
                b.putString("TYPE",
                            "DELETE_All_COMPLETE_ITEMS");
                NoteUtils.showConfirmDialog(b,
                                               ListActivity.this);


            }

        });

        updateCheckedItems(checkedItems2);
        // The footer is added as non-selectable, and its rows are already filled by
        // updateCheckedItems.
        this.listView.addFooterView(footer, null, false);


    }

    /**
     * Hides the reminder line and clears the stored date and time. The alarm and its notification
     * are cancelled only when a reminder was active and taskData's list holds a non-zero alarm id.
     * reminderType is reset last because the cancel check reads it.
     */
    public void clearReminder() {
        reminderInfoLayout.setVisibility(View.GONE);
        reminderDate = null;
        reminderTime = null;
        try {
            if (reminderType == 1) {
                if (taskData != null) {
                    if (taskData.getList() != null) {
                        if (taskData.getList().getAlarmId() != 0) {
                            //Cancelling Alarm
                            NoteUtils.cancelReminderAlarm(this, taskData.getList().getAlarmId());
                            NoteUtils.cancelNotification(this, taskData.getList().getAlarmId());
                        }

                    }
                }

            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        reminderType = 0;
    }

    /**
     * Updates an existing main list. The record carries the color, type, sync status, reminder
     * flag and the JSON entries. Its position id is taken from listStatus, which onCreate copied
     * from the edited record.
     */
    public void updateList() {
        MasterDao con = new MasterDao(this);
        NoteRecord note = new NoteRecord();

        note.setColor(listColor);
        note.setPositionId(listStatus);

        note.setType("List");
        note.setSyncStatus("false");
        note.setActionType("12");
        note.setReminderFlag(reminderType);
        ListItem savedList = null;

        try {
            savedList = buildList();
            JSONObject job = new JSONObject();
            JSONArray list = JsonSerializer.listToJson(savedList);
            job.put("List", list);
            note.setData(job.toString());

        }
        catch (JSONException e) {
            e.printStackTrace();

        }

        // After the write, the DAO is reset. A reminder is then rescheduled from the list's stored
        // date and time.
        con.updateStatusLogged(note);
        con.reset();
        if (reminderType == 1) {
            if (savedList != null) {
                taskData.setRecord(note);
                taskData.setList(savedList);
                final Calendar c = NoteUtils.parseDateTime(savedList.getReminderDate(), savedList.getReminderTime());
                //schedule alarm
                NoteUtils.scheduleAlarm(ListActivity.this, taskData, savedList.getAlarmId(), c, "List");
            }
        }
        finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fills the views from taskData's list, which must be non-null. Entries with status "1" go to
     * the draggable adapter and all others go to the footer. Positions are not copied.
     */
    public void loadGroupList() {
        addHeader();
        titleEdit.setText(taskData.getList().getTitle());
        titleEdit.setSelection(titleEdit.getText().length());

        ArrayList<ListEntry> savedList = taskData.getList().getEntries();
        checkedItems = new ArrayList<TaskItem2>();
        uncheckedItems = new ArrayList<TaskItem2>();
        try {
            for (ListEntry listEntry : savedList) {
                if (listEntry.getStatus().equalsIgnoreCase("1")) {
                    TaskItem2 uTmp = new TaskItem2();
                    uTmp.setTitle(listEntry.getText());
                    uTmp.setStatus(listEntry.getStatus());
                    checkedItems.add(uTmp);
                }
                else {
                    TaskItem2 uTmp = new TaskItem2();
                    uTmp.setTitle(listEntry.getText());
                    uTmp.setStatus(listEntry.getStatus());
                    uncheckedItems.add(uTmp);
                }
            }
            if (checkedItems.size() > 0) {
                setAdapterItems(checkedItems);
            }
            else {
                // With no active entries, the list view gets no adapter, so only the header and
                // any footer show.
                listView.setAdapter(null);
            }
            //checked list complete
            if (uncheckedItems.size() > 0) {

                // The footer is created on first use and updated in place after that.
                if (checkedContainer != null) {
                    updateCheckedItems(uncheckedItems);
                }
                else {
                    addCheckedFooter(uncheckedItems);
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fills the views from the record's JSON data, e.g. {"List": [{...}]}. Entries are split as in
     * loadGroupList. The two lists gather entries across all array elements, and the views refresh
     * after each element.
     */
    public void loadMainList() {
        addHeader();

        titleEdit.setText(titleText);
        titleEdit.setSelection(titleEdit.getText().length());

        checkedItems = new ArrayList<TaskItem2>();
        uncheckedItems = new ArrayList<TaskItem2>();
        // A null or empty data string leaves only the header, with no adapter set.
        if (listJson != null && !listJson.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(listJson);
                JSONArray jarray = jsonObject.getJSONArray("List");
                if (jarray != null && jarray.length() > 0) {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject listObject = jarray.getJSONObject(i);
                        ListItem listModel = JsonModelParser.parseList(listObject);
                        itemsBuffer = listModel.getEntries();
                        if (itemsBuffer != null && itemsBuffer.size() > 0) {
                            for (ListEntry listEntry : itemsBuffer) {
                                if (listEntry.getStatus().equalsIgnoreCase("1")) {
                                    tempItem = new TaskItem2();
                                    tempItem.setTitle(listEntry.getText());
                                    tempItem.setStatus(listEntry.getStatus());
                                    checkedItems.add(tempItem);
                                }
                                else {
                                    tempItem = new TaskItem2();
                                    tempItem.setTitle(listEntry.getText());
                                    tempItem.setStatus(listEntry.getStatus());
                                    uncheckedItems.add(tempItem);
                                }
                            }
                        }
                        if (checkedItems.size() > 0) {
                            setAdapterItems(checkedItems);
                        }
                        else {
                            listView.setAdapter(null);
                        }
                        //checked list complete
                        if (uncheckedItems.size() > 0) {

                            if (checkedContainer != null) {
                                updateCheckedItems(uncheckedItems);
                            }
                            else {
                                addCheckedFooter(uncheckedItems);
                            }

                        }

                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Sets up an empty editor, with a header and no rows, for a new list.
     */
    public void clearListView() {
        addHeader();
        listView.setAdapter(null);
    }
    /**
     * Builds the ListItem that addNewList, updateList and PDF export save or print. When taskData
     * has a list, that same object is updated in place. Otherwise a new unlocked list with an
     * empty pin code is created.
     */
    public ListItem buildList() {
        ListItem list;
        if (taskData == null) {
            list = new ListItem();
            list.setLocked(false);
            list.setPinCode("");
        }
        else {
            list = taskData.getList();
        }
        if (list == null) {
            list = new ListItem();
            list.setLocked(false);
            list.setPinCode("");
        }
        list.setTitle(titleEdit.getText().toString());
        list.setColor(listColor);
        // A list without an id takes timestamp as its id.
        if (list.getId() == 0) {
            list.setId(timestamp);
        }
        list.setLastModified(NoteUtils.currentDateTimeString());
        list.setStatus("1");
        list.setReminderFlag(reminderType);
        int reminderId;
        if (list.getAlarmId() != 0) {
            reminderId = list.getAlarmId();//Last added reminderId
        }
        else {
            reminderId = (int) System.currentTimeMillis();
        }
        // Same reminder handling as saveListResult: with reminderType 1, the alarm id, date and
        // time are kept and the repeat type is "ONE_TIME_REPEAT". Otherwise they are cleared.
        String type = null;
        if (reminderType == 1) {
            list.setAlarmId(reminderId);
            type = "ONE_TIME_REPEAT";
            list.setReminderDate(reminderDate);
            list.setReminderTime(reminderTime);

        }
        else {
            list.setAlarmId(0);
            list.setReminderDate(null);
            list.setReminderTime(null);
        }
        list.setRepeatType(type);
        // Unlike saveListResult, this uses a fresh local list on each call, and entries carry no
        // position. Active rows with non-blank titles come first, then every footer entry.
        ArrayList<ListEntry> savedList = new ArrayList<ListEntry>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (!adapter.getItem(i).getTitle().equalsIgnoreCase("")) {
                    ListEntry uTempEntry = new ListEntry();
                    uTempEntry.setText(adapter.getItem(i).getTitle());
                    uTempEntry.setStatus(adapter.getItem(i).getStatus());
                    savedList.add(uTempEntry);
                }
            }
        }
        if (this.uncheckedItems != null) {
            for (int i = 0; i < this.uncheckedItems.size(); i++) {
                ListEntry uTempEntry = new ListEntry();
                uTempEntry.setText(this.uncheckedItems.get(i).getTitle());
                uTempEntry.setStatus(this.uncheckedItems.get(i).getStatus());
                savedList.add(uTempEntry);
            }
        }
        list.setEntries(savedList);
        return list;
    }

    /**
     * Inflates the header with the title field, the new-entry input and its save icon, and rebinds
     * the title fields to the new views. It must run before applyTextColor and before anything
     * reads titleEdit. Each onCreate path calls it once.
     */
    public void addHeader() {
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_header, listView, false);


        titleEdit = (EditText) header.findViewById(R.id.uTitle_editxt);
        titleLayout = (LinearLayout) header.findViewById(R.id.uTitleLayout);
        subItemTitle = (ActionEditText) header.findViewById(R.id.uSubListItemTitle);
        final ImageView saveIcon = (ImageView) header.findViewById(R.id.uSaveListItemIcon);
        // The keyboard is hidden, but focus still moves to the title field.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.setFocusable(true);
        titleEdit.requestFocus();
        // Tapping the save icon adds non-blank text as a new top row, clears the input and returns
        // focus to it.
        saveIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                {
                    if (!subItemTitle.getText().toString().equalsIgnoreCase("")) {
                        addItem(subItemTitle.getText().toString());

                        subItemTitle.setText("");
                        subItemTitle.requestFocus();

                    }


                }
            }

        });
        // One character or more shows the save icon and removes the plus drawable. An empty field
        // hides the icon and restores the plus drawable on the left.
        subItemTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (subItemTitle.getText().toString().length() >= 1) {
                    if (saveIcon.getVisibility() == View.GONE) {
                        saveIcon.setVisibility(View.VISIBLE);
                        subItemTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                }
                else if (subItemTitle.getText().toString().length() == 0) {
                    saveIcon.setVisibility(View.GONE);
                    subItemTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_icon, 0, 0, 0);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        subItemTitle.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Either the Enter key or the IME Done action adds non-blank text. The input is
                // cleared in both cases, even when it was blank. Returning false lets the default
                // editor handling continue.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (!subItemTitle.getText().toString().equalsIgnoreCase("")) {
                        addItem(subItemTitle.getText().toString());

                    }
                    subItemTitle.setText("");
                    subItemTitle.requestFocus();
                }
                return false;
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change comes from loading the title; later ones mark the list as edited
                if (!changed) {
                    if (!titleEdited) {
                        titleEdited = true;
                    }
                    else {
                        changed = true;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The header is added as non-selectable, and the stored color is applied once the title
        // views exist.
        listView.addHeaderView(header, null, false);
        applyTextColor(listColor);
    }

    /**
     * Closes the screen with the slide animations. Every action type takes the same path.
     */
    public void exitActivity() {
        if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {

            finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else if (actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {

            finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        }
        else {
            finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * For the two edit action types, an existing main note is deleted and an emptied group list
     * is reported back with IS_DELETED true. Any other action type just closes the screen.
     */
    public void confirmExit() {
        // Needs taskData with a record. The note is deleted by its server row id and position id
        // before the screen closes.
        if (actionType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
            NoteUtils.deleteNote(this, taskData.getRecord().getServerRowId(), taskData.getRecord().getPositionId());
            exitActivity();
        }
        else if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putBoolean(PrefKeys.removeEmptyTaskKey, true);
            extras.putInt(PrefKeys.reminderEnableKey, reminderType);
            extras.putString(PrefKeys.taskActionTypeKey, actionType);
            extras.putSerializable(PrefKeys.beanObjKey, taskData);
            intent.putExtras(extras);
            setResult(17, intent);
            finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else {
            exitActivity();
        }
    }

    /**
     * With AppConfig.showTimes set, the dialog uses the default style. Otherwise it uses
     * R.style.AlertDialogStyle. The positive button requests the permissions with code 344, the
     * code onRequestPermissionsResult checks, whatever permissionCode was passed in.
     */
    public void showPermissionDialog(int permissionCode, final Activity mActivity) {
        AlertDialog.Builder alertDialog = null;
        if (AppConfig.showTimes) {
            alertDialog = new AlertDialog.Builder(mActivity);
        }
        else {
            alertDialog = new AlertDialog.Builder(mActivity,
                                                  R.style.AlertDialogStyle);

        }
        alertDialog.setTitle(mActivity.getResources().getString(
                R.string.app_requried_permission));
        alertDialog.setMessage(mActivity.getResources().getString(R.string.external_storage_pdf_file));
        alertDialog.setPositiveButton(
                mActivity.getResources().getString(R.string.ask_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        dialog.cancel();
                        requestStoragePermission(mActivity, 344);
                    }
                });

        alertDialog.setNegativeButton(
                mActivity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

        alertDialog.show();
    }

    /**
     * Replaces the adapter with a new one over the given list. The scroll state is saved before
     * the swap and restored after it, so the visible position survives the rebind. The drop
     * listener is set again each time, and any exception is printed.
     */
    public void setAdapterItems(ArrayList<TaskItem2> checkedItems) {
        try {
            listState = listView.onSaveInstanceState();
            adapter = new TaskListAdapter2(
                    this,
                    checkedItems);
            listView.setAdapter(adapter);
            listView.setDropListener(dropListener);
            listView.onRestoreInstanceState(listState);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Adds footer rows for the given entries. The loop starts at the container's current child
     * count, so only entries past the rows already shown get a view. For example, 2 existing rows
     * and 3 entries inflate only index 2. A null or empty list hides the footer header and returns
     * without removing any rows.
     */
    public void updateCheckedItems(final ArrayList<TaskItem2> uncheckedItems2) {

        if (uncheckedItems2 == null || uncheckedItems2.size() == 0) {
            checkedHeader.setVisibility(View.GONE);
            return;
        }
        checkedHeader.setVisibility(View.VISIBLE);
        for (int i = checkedContainer.getChildCount(); i < uncheckedItems2.size(); i++) {
            try {

                LayoutInflater inflator = this.getLayoutInflater();
                View view = inflator.inflate(
                        R.layout.listcheckbox, null);

                CheckBox chkbox = (CheckBox) view.findViewById(R.id.uCheckbox);
                // Footer entries are drawn with strike-through. A space is put before each title,
                // and the click handler trims it off again.
                chkbox.setPaintFlags(chkbox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                chkbox.setText(" " + uncheckedItems2.get(i).getTitle());
                // Tapping a footer entry moves it back to the end of the active list with status
                // "1". The first footer entry whose trimmed title matches, ignoring case, is
                // removed together with the view at the same index. When the last one goes, the
                // footer header is hidden.
                chkbox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            checkedItems = new ArrayList<TaskItem2>();
                            if (adapter != null) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    tempItem = new TaskItem2();
                                    tempItem.setTitle(adapter.getItem(i).getTitle());
                                    tempItem.setStatus(adapter.getItem(i).getStatus());
                                    checkedItems.add(tempItem);
                                }
                            }

                            CheckBox cb = (CheckBox) view;
                            String name = cb.getText().toString().trim();
                            tempItem = new TaskItem2();
                            tempItem.setTitle(name);
                            tempItem.setStatus("1");
                            checkedItems.add(tempItem);
                            // Title matching assumes that footer views and uncheckedItems share
                            // the same order, so that index i in one is index i in the other.
                            for (int i = 0; i < uncheckedItems.size(); i++) {
                                if (name.equalsIgnoreCase(uncheckedItems.get(i).getTitle().trim())) {
                                    uncheckedItems.remove(i);
                                    checkedContainer.removeViewAt(i);
                                    if (uncheckedItems.size() == 0) {
                                        checkedHeader.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                            setAdapterItems(checkedItems);
                        }
                        catch (Exception e) {
                            e.printStackTrace();

                        }
                        changed = true;
                    }
                });

                // The checkbox itself is added to the container.
                checkedContainer.addView(chkbox);
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the toolbar as the action bar, with the given title and the back icon as the up
     * indicator.
     */
    public void setupActionBar(String str) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(str);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The color "unchange_white" stands for the default look: dark title text, a semi-gray hint
     * and a light gray header background. Any other color is used for the title text, the hint and
     * the header background alike.
     */
    public void applyTextColor(int color) {
        try {
            if (color != NoteUtils.getColorCompat(ListActivity.this, R.color.unchange_white)) {
                titleEdit.setTextColor(color);
                titleEdit.setHintTextColor(color);
                titleLayout.setBackgroundColor(color);
            }
            else {
                titleEdit.setTextColor(NoteUtils.getColorCompat(ListActivity.this, R.color.title_settings));
                titleEdit.setHintTextColor(NoteUtils.getColorCompat(ListActivity.this, R.color.black_semi_gray));
                titleLayout.setBackgroundColor(NoteUtils.getColorCompat(ListActivity.this, R.color.light_grayLight));
            }


        }
        catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Moves the active row at position into the footer as status "0". Its position is the footer
     * size before the add, so with 2 footer entries it gets 2. The row is read before it is
     * removed from the adapter, and the adapter is then rebuilt from what is left.
     */
    @Override
    public void checkItem(int position) {
        try {
            listState = listView.onSaveInstanceState();
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        // The footer list is created when the first entry is ticked.
        if (uncheckedItems == null) {
            uncheckedItems = new ArrayList<TaskItem2>();
        }
        tempItem = new TaskItem2();
        tempItem.setPosition(uncheckedItems.size());
        tempItem.setTitle(adapter.getItem(position).getTitle());
        tempItem.setStatus("0");
        uncheckedItems.add(tempItem);
        if (checkedContainer != null) {
            updateCheckedItems(uncheckedItems);
        }
        else {
            addCheckedFooter(uncheckedItems);
        }
        adapter.remove(adapter.getItem(position));
        checkedItems = new ArrayList<TaskItem2>();
        for (int i = 0; i < adapter.getCount(); i++) {
            checkedItems.add(adapter.getItem(i));
        }
        setAdapterItems(checkedItems);
        changed = true;
    }

    /**
     * Opens a rename dialog for the row at position. It does not close on outside touches.
     * Confirming with empty text deletes the row, and any other text renames it in place. Either
     * way the adapter is rebuilt and the keyboard hidden.
     */
    @Override
    public void editItem(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_sublist);
        dialog.setCanceledOnTouchOutside(false);
        final EditText editText = (EditText) dialog.findViewById(R.id.uEditTitle);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.uCancelBtn);
        TextView acceptBtn = (TextView) dialog.findViewById(R.id.uAcceptBtn);
        editText.setText(adapter.getItem(position).getTitle());
        editText.setSelection(editText.getText().length());
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        acceptBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskItem2 temp3 = adapter.getItem(position);

                    if (editText.getText().toString().equalsIgnoreCase("")) {
                        adapter.remove(adapter.getItem(position));
                    }
                    else {
                        adapter.getItem(position).setTitle(editText.getText().toString());
                    }

                checkedItems = new ArrayList<TaskItem2>();
                for (int i = 0; i < adapter.getCount(); i++) {

                    checkedItems.add(adapter.getItem(i));
                }
                setAdapterItems(checkedItems);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Removes the row at paramInt from the adapter and rebinds from the rows that remain.
     */
    @Override
    public void removeItem(int paramInt) {

        try {
            listState = listView.onSaveInstanceState();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        checkedItems = new ArrayList<TaskItem2>();
        adapter.remove(adapter.getItem(paramInt));
        for (int i = 0; i < adapter.getCount(); i++) {
            checkedItems.add(adapter.getItem(i));
        }
        setAdapterItems(checkedItems);

    }

    /**
     * Closes the color picker if it was ever opened from the menu.
     */
    @Override
    public void dismissColorPicker() {
        if (colorDialog!=null){
            colorDialog.dismiss();
        }
    }

    /**
     * An empty list goes to confirmExit when it changed and listStatus is non-zero (delete or
     * report), and otherwise simply closes. A non-empty list first commits any text still in the
     * new-entry input as a row. It is then saved when changed or newly added, and otherwise left
     * unchanged through saveAndExit.
     */
    @Override
    public void onBackPressed() {
        if ((adapter == null || adapter.getCount() == 0) && (uncheckedItems == null || uncheckedItems.size() == 0)
            && titleEdit.getText().toString().length() == 0) {
            if ((changed) && listStatus != 0) {
                confirmExit();
            }
            else {
                exitActivity();
            }
        }
        else {
            if (!subItemTitle.getText().toString().equalsIgnoreCase("")) {
                addItem(subItemTitle.getText().toString());
                subItemTitle.setText("");

            }
            if (changed || actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK") || actionType.equalsIgnoreCase(
                    "ADD_MAIN_LIST_TASK")) {
                saveChanges();
            }
            else {
                saveAndExit();
            }
            finish();
        }

    }

    /**
     * Tapping the reminder text reopens the picker with the current date and time. Tapping the
     * remove link clears the reminder and marks the list as changed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.uDateTimeInfo) {
            Bundle extras = null;
            if (reminderDate != null) {
                extras = new Bundle();
                extras.putString(PrefKeys.reminderDateKey, reminderDate);
                extras.putString(PrefKeys.reminderTimeKey, reminderTime);
            }
            showReminderDialog(extras);
        }
        else if (id == R.id.uRemoveReminderTxt) {
            clearReminder();
            changed = true;

        }
    }

    /**
     * Views are bound before the extras are read, because the reminder setup below shows or hides
     * reminderInfoLayout and may call clearReminder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontHelper.applyFont(this, "DEFAULT", FontHelper.regularFont);
        FontHelper.applyFont(this, "MONOSPACE", FontHelper.regularFont);
        // The static flag is reset for each new screen, so that edits from an earlier instance do
        // not count.
        changed = false;
        setContentView(R.layout.create_list_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupActionBar(getResources().getString(R.string.editlist));

        // The default color is "unchange_white", which applyTextColor treats as the default look.
        listColor = getResources().getColor(R.color.unchange_white);
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        listView = (DragSortListView) findViewById(R.id.uListViewDragSort);
        reminderInfoLayout = (RelativeLayout) findViewById(R.id.uReminderInfoLayout);
        reminderText = (TextView) findViewById(R.id.uDateTimeInfo);

        removeReminderText = (TextView) findViewById(R.id.uRemoveReminderTxt);
        removeReminderText.setPaintFlags(removeReminderText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        reminderText.setOnClickListener(this);
        removeReminderText.setOnClickListener(this);
        final Bundle b = getIntent().getExtras();
        actionType = b.getString(PrefKeys.taskActionTypeKey);

        // When a TaskItem is passed, its list supplies the color, data, title and reminder. Any
        // failure here is printed and loading still goes on.
        if (b.containsKey(PrefKeys.beanObjKey)) {
            taskData = (TaskItem) b.getSerializable(PrefKeys.beanObjKey);
            try {
                listStatus = taskData.getRecord().getPositionId();
                if (taskData.getList() != null) {
                    listColor = taskData.getList().getColor();
                    listJson = taskData.getRecord().getData();
                    parentId = taskData.getList().getStatus();
                    titleText = taskData.getList().getTitle();
                    reminderDate = taskData.getList().getReminderDate();
                    reminderTime = taskData.getList().getReminderTime();
                    // For EDIT_MAIN_LIST_TASK the reminder flag comes from the record. For the
                    // other types it comes from the list.
                    reminderType = actionType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK") ? taskData.getRecord().getReminderFlag()
                            : taskData.getList().getReminderFlag();
                }
                if (reminderType == 1) {

                    reminderInfoLayout.setVisibility(View.VISIBLE);
                    String REMINDER_DATE_FINAL = NoteUtils
                            .reformatDate(reminderDate, AppConstants.dateFormatDmy,
                                                         AppConstants.fullDateFormat);
                    final String timeFormat = prefs.getString("TIME_FORMAT", "hh:mm a");
                    String dateString = "";
                    if (timeFormat.equalsIgnoreCase("hh:mm a")) {
                        dateString = NoteUtils.formatTime12(reminderTime);
                    }
                    else {
                        dateString = reminderTime;
                    }
                    reminderText.setText(REMINDER_DATE_FINAL + " at " + dateString);
                }
                else {
                    // With no active reminder, this only hides the reminder line and clears the
                    // date and time. The cancel branch inside clearReminder needs reminderType 1.
                    clearReminder();
                }
            }
            catch (Exception e) {

                e.printStackTrace();
            }

            // A null action type is handled like ADD_MAIN_LIST_TASK. The add types start empty,
            // and the edit types load from JSON data (main) or from the list object (group).
            if (actionType == null || actionType.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
                clearListView();
            }
            else if (actionType.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
                loadMainList();
            }
            else if (actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
                clearListView();
            }
            else if (actionType.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
                loadGroupList();
            }
        }
        else {
            // Without a TaskItem, only ADD_MAIN_LIST_TASK sets up the header.
            if (actionType.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
                clearListView();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.add_todoitem_menu, menu);
        menu.findItem(R.id.uPrint);
        return true;
    }

    /**
     * Handles the color picker, the reminder picker, up navigation, Done and print.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.uColorIcon) {
            hideKeyboard();
            colorDialog = new ColorPickerDialogFragment();
            colorDialog.show(getSupportFragmentManager(),
                                                 "");
            return true;
        }
        else if (itemId == R.id.uAddReminderIcon) {

            Bundle extras = null;
            if (reminderDate != null) {
                extras = new Bundle();
                extras.putString(PrefKeys.reminderDateKey, reminderDate);
                extras.putString(PrefKeys.reminderTimeKey, reminderTime);
            }

            showReminderDialog(extras);
            return true;
        }
        else if (itemId == android.R.id.home) {
            // Up navigation on an empty list follows the same rule as onBackPressed.
            if ((adapter == null || adapter.getCount() == 0) && (uncheckedItems == null || uncheckedItems.size() == 0)
                && titleEdit.getText().toString().length() == 0) {
                if ((changed) && listStatus != 0) {
                    confirmExit();
                }
                else {
                    exitActivity();
                }
                return true;
            }
            try {
                if (!subItemTitle.getText().toString().equalsIgnoreCase("")) {
                    addItem(subItemTitle.getText().toString());
                    subItemTitle.setText("");
                }
                // When the list changed or is new, up navigation does not save at once. It opens
                // the shared confirmation dialog with TYPE "SAVE_GROUP_LIST" for the group action
                // types, "SAVE_LIST" otherwise, and NEW_POSITION_ID 0.
                if (changed || actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK") || actionType.equalsIgnoreCase(
                        "ADD_MAIN_LIST_TASK")) {
                    Bundle b = new Bundle();

                    b.putString("MESSAGE",
                                getResources().getString(
                                        R.string.SavelistonBackPressed) + "            ");

                    b.putString(
                            "POSITIVE_BTN_TEXT",
                            getResources().getString(R.string.yes));
                    b.putString("NEGTIVE_BTN_TEXT",
                                        getResources().getString(
                                                R.string.no));
                    b.putString(
                            "TYPE",
                            actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
                            || actionType.equalsIgnoreCase(
                                    "EDIT_GROUP_LIST_TASK") ? "SAVE_GROUP_LIST"
                                    : "SAVE_LIST");

                    b.putInt("NEW_POSITION_ID", 0);
                    NoteUtils.showConfirmDialog(b,
                                                   ListActivity.this);


                }
                else {
                    saveAndExit();
                }

            }
            catch (Exception e) {

                e.printStackTrace();
            }
            return true;

        }
        else if (itemId == R.id.uDoneImageView) {
            try {
                // Done follows onBackPressed: empty lists are deleted, reported or closed, and
                // pending input is committed before saving.
                if ((adapter == null || adapter.getCount() == 0) && (uncheckedItems == null || uncheckedItems.size() == 0)
                    && titleEdit.getText().toString().length() == 0) {
                    if ((changed) && listStatus != 0) {
                        confirmExit();
                    }
                    else {
                        exitActivity();
                    }
                    return true;
                }
            }
            catch (Exception e) {

                e.printStackTrace();
            }
            try {
                if (!subItemTitle.getText().toString().equalsIgnoreCase("")) {
                    addItem(subItemTitle.getText().toString());

                    subItemTitle.setText("");
                }
                if (changed || actionType.equalsIgnoreCase("ADD_GROUP_LIST_TASK") || actionType.equalsIgnoreCase(
                        "ADD_MAIN_LIST_TASK")) {
                    saveChanges();

                }
                else {
                    saveAndExit();
                }
            }
            catch (Exception e) {

                e.printStackTrace();
            }

        }
        else if (itemId == R.id.uPrint) { if (!NoteUtils.hasStoragePermission(this))
        {
            //ask for permission
            showPermissionDialog(344, this);
            return false;
        }
            File folder = new File(getFilesDir(), "PDF");
            deleteRecursive(folder);
            NoteUtils.createPdf(this, buildList(), titleEdit.getText().toString());
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only request code 344 is handled, and only the first grant result is checked. The PDF is
        // built 500 ms later from the state the list has at that moment.
        if (requestCode == 344) {

            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListItem list = buildList();
                        NoteUtils.createPdf(ListActivity.this, list,
                                                               titleEdit.getText().toString());
                    }
                }, 500);

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the user starts a touch scroll, the focused view loses focus.
        if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus= getCurrentFocus();
            if (currentFocus!=null) {
                currentFocus.clearFocus();
            }
        }

    }

    /**
     * Reports the "ListActivity" screen to AnalyticsApplication each time the activity starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.trackScreen(this, "ListActivity");
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete does not remove
     * a directory that still has contents.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
