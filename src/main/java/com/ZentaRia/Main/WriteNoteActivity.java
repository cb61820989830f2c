/*
 * Edits a single note, either new or existing, in a main list or a group list, chosen by the
 * action string read from the launching intent. onCreate loads the passed TaskItem into the title
 * and body fields and the reminder row. Text watchers, colour picks and reminder edits then set
 * the shared changed flag. The done, home and back actions use that flag, the empty state and
 * listPosition to exit, save or return unchanged. saveNote dispatches on action: main-list notes
 * are written as a NoteRecord through MasterDao with the note as JSON and get an alarm scheduled,
 * while group-list notes are handed back to the caller through setResult with code 16.
 */
package com.ZentaRia.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.LinedEditText;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.TaskItem;

import app.backup.ColorPickerDialogFragment;

import app.db.MasterDao;

import app.json.JsonSerializer;

import reminder.ReminderDialog;

import app.AppConstants;
import app.FontHelper;
import app.NoteUtils;
import app.PrefKeys;

import listeners.ColorListener;
import listeners.ColorSelectCallback;
import listeners.ReminderResultListener;
import listeners.SyncListener;

public class WriteNoteActivity extends AppCompatActivity implements ColorListener,
		SyncListener, ColorSelectCallback, View.OnClickListener {
	/**
	 * Receives the row id returned by the insert in saveNewMainNote, narrowed to int.
	 */
	int noteId;
	/**
	 * Starts as the unchange_white colour, which applyTextColor treats as "no colour" and draws in
	 * the default grey scheme.
	 */
	int color = 0;
	/**
	 * The record's position id when editing, otherwise 0. The empty-note checks treat 0 as a note
	 * that was never placed, and deleteNote receives it.
	 */
	int listPosition = 0;
	EditText titleEditText;
	LinedEditText noteEditText;
	String originalData;
	ColorPickerDialogFragment colorPicker;
	Toolbar toolbar;
	TaskItem taskHolder;
	/**
	 * Set by the first text change in each field, so only a later change counts as an edit.
	 */
	boolean titleTyped = false;
	boolean noteTyped = false;
	/**
	 * True once the user has edited text, picked a colour or changed the reminder. The done, home
	 * and back paths read it to decide whether to save.
	 */
	boolean changed = false;
	String currentDate;
	/**
	 * One of ADD_MAIN_LIST_TASK, EDIT_MAIN_LIST_TASK, ADD_GROUP_LIST_TASK or EDIT_GROUP_LIST_TASK.
	 * Many methods call equalsIgnoreCase on it, so it must have been read from the extras.
	 */
	String action;
	SharedPreferences prefs;
	RelativeLayout parentLayout;
	RelativeLayout reminderInfoLayout;
	TextView dateTimeInfo;
	TextView removeReminderText;
	/**
	 * Kept in AppConstants.dateFormatDmy form, the form that reformatDate parses for display.
	 */
	String reminderDate;
	String reminderTime;
	/**
	 * 1 means a one-time reminder is set and 0 means none. The build and save methods copy it into
	 * the note's and the record's reminder flag.
	 */
	int repeatType = 0;
	LinearLayout titleLayout;

	/** Hides the soft keyboard. */
	private void hideKeyboard() {
		// Without a focused view there is no window token to use, so nothing is hidden.
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onColorSelected(int color) {
		// Recolours the title at once and marks the note as changed, so a later done or back press
		// saves it.
		applyTextColor(color);
		this.color = color;
		changed = true;
	}

	/** Builds a NoteItem for a new group note, sets its reminder fields if repeatType==1, and returns it to the list. */
	public void saveNewGroupNote() {
		// Nothing is written to the database here; the caller receives the item inside taskHolder
		// and stores it.
		NoteItem item = new NoteItem();
		item.setTitle(titleEditText.getText().toString().trim());
		item.setDescription(noteEditText.getText().toString().trim());
		item.setColor(color);
		item.setLastModified(NoteUtils.currentDateTimeString());
		item.setStatus("0");
		// The cast keeps only the low 32 bits of the current time in milliseconds, which serve as
		// the item id.
		item.setId((int)Calendar.getInstance().getTimeInMillis());
		item.setReminderFlag(repeatType);

		// Keeps any existing alarm id, otherwise takes one from the low 32 bits of the current
		// time.
		int alarmId = (item.getAlarmId() != 0) ? item.getAlarmId() : (int) System.currentTimeMillis();
		String repeatMode = null;

		if (repeatType == 1) {
			item.setAlarmId(alarmId);
			item.setReminderDate(reminderDate);
			item.setReminderTime(reminderTime);
			repeatMode = "ONE_TIME_REPEAT";
		} else {
			item.setAlarmId(0);
			item.setReminderDate(null);
			item.setReminderTime(null);
		}

		item.setRepeatType(repeatMode);
		// Relies on taskHolder having come from the intent extras, since it is used here without a
		// null check.
		taskHolder.setNote(item);
		taskHolder.setType("Note");
		taskHolder.getRecord().setReminderFlag(repeatType);

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(PrefKeys.removeEmptyTaskKey, false);
		bundle.putString(PrefKeys.taskActionTypeKey, "ADD_GROUP_LIST_TASK");
		bundle.putSerializable(PrefKeys.beanObjKey, taskHolder);
		data.putExtras(bundle);
		// Result code 16, with removeEmptyTaskKey false, tells the caller to add this task rather
		// than drop it.
		setResult(16, data);

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Persists a new main note to DB and schedules an alarm if repeatType==1. */
	public void saveNewMainNote() {
		// A new record gets status "1", action type "11" and sync status "false", an empty record
		// title, and the revision id stored in preferences.
		MasterDao dao = new MasterDao(this);
		NoteRecord record = new NoteRecord();
		record.setTitle("");
		record.setColor(color);
		record.setStatus("1");
		record.setType("Note");
		record.setDate(NoteUtils.currentDateTimeString());
		record.setPositionId(0);
		record.setServerRowId("0");
		record.setDragableStatus("0");
		record.setUserID(AppConstants.defaultId);
		record.setRevisionId(prefs.getString(PrefKeys.revisionIdKey, "0"));
		record.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
		record.setActionType("11");
		record.setSyncStatus("false");
		record.setReminderFlag(repeatType);

		NoteItem item = null;
		try {
			// If serialization throws a JSONException, the record is still inserted without its
			// data being set, and item may stay null.
			item = buildNote();
			JSONObject jobj = new JSONObject();
			jobj.put("Note", JsonSerializer.noteToJson(item));
			record.setData(jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The new row id is used as both the record id and its position id, so the record is
		// written a second time to store them.
		noteId = (int) dao.insertTask(record);
		record.setId(noteId);
		record.setPositionId(noteId);
		dao.updateSyncAndPosition(record);
		dao.reset();

		// An alarm is scheduled only when a reminder is set and the note was built; taskHolder is
		// created here when the activity was opened without one.
		if (repeatType == 1 && item != null) {
			if (taskHolder == null)
				taskHolder = new TaskItem();
			taskHolder.setRecord(record);
			taskHolder.setNote(item);
			Calendar  cal=NoteUtils.parseDateTime(item.getReminderDate(), item.getReminderTime());
			// On Android 13 and later the notification permission is requested with code 279. The
			// request is asynchronous, so the alarm is scheduled whatever the user answers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.POST_NOTIFICATIONS},279);
				}
			}
			NoteUtils.scheduleAlarm(this,taskHolder,item.getAlarmId(),cal,"Note");
		}

		// No result is set, so the caller gets nothing back from this path.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Opens the reminder picker dialog. */
	public void showReminderPicker(Bundle bundle) {
		// A null bundle opens the picker empty. Otherwise it is prefilled with the current
		// reminder date and time.
		new ReminderDialog(WriteNoteActivity.this, bundle, new ReminderResultListener() {
			@Override
			public void onResult(Bundle bundle) {
				String setReminderDate = bundle.getString(PrefKeys.reminderDateKey);
				String setReminderTime = bundle.getString(PrefKeys.reminderTimeKey);
				// The raw values go into the fields for saving. Only the local copy of the time is
				// converted for display.
				reminderDate = setReminderDate;
				reminderTime = setReminderTime;

				String timeFormat = prefs.getString("TIME_FORMAT", "hh:mm a");
				// With the default "hh:mm a" preference the time is shown in 12-hour form; any
				// other setting shows it as stored.
				if (timeFormat.equalsIgnoreCase("hh:mm a"))
					setReminderTime = NoteUtils.formatTime12(setReminderTime);

				// Setting this makes the next save store the reminder and schedule an alarm.
				repeatType = 1;
				String smartDate = NoteUtils.reformatDate(setReminderDate.toString(),
						AppConstants.dateFormatDmy,AppConstants.fullDateFormat);
				dateTimeInfo.setText(smartDate + " at " + setReminderTime);
				changed = true;
				reminderInfoLayout.setVisibility(View.VISIBLE);
			}
		}).show();
	}

	/** Returns the current task to the list, removing it first if both fields are empty. */
	public void saveAndExit() {
		// When both fields are empty, the empty note is removed first. That step can already
		// finish the activity, and then this method still runs on.
		if (noteEditText.getText().toString().length() == 0
				&& titleEditText.getText().toString().length() == 0) {
			deleteEmptyNote();
		}
		// Group-list actions send taskHolder back with code 16, updated only in its type and
		// reminder flag. Main-list actions get no result and no database write.
		if (action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")
				|| action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
			taskHolder.setType("Note");
			taskHolder.getRecord().setReminderFlag(repeatType);
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(PrefKeys.taskActionTypeKey, action);
			bundle.putSerializable(PrefKeys.beanObjKey, taskHolder);
			data.putExtras(bundle);
			setResult(16, data);
		}
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Clears the reminder date/time and cancels any active alarm. */
	public void clearReminder() {
		// The display and the date and time are cleared first; the alarm is cancelled only if a
		// reminder was active and the held note carries an alarm id.
		reminderInfoLayout.setVisibility(View.GONE);
		reminderDate = null;
		reminderTime = null;

		try {
			if (repeatType == 1
					&& taskHolder != null
					&& taskHolder.getNote() != null
					&& taskHolder.getNote().getAlarmId() != 0) {
				NoteUtils.cancelReminderAlarm(this, taskHolder.getNote().getAlarmId());
				NoteUtils.cancelNotification(this, taskHolder.getNote().getAlarmId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reset last, because the check above needs the old value.
		repeatType = 0;
	}

	/** Builds a NoteItem from the current input field values. */
	public NoteItem buildNote() {
		NoteItem item;
		// With a taskHolder, the held note object itself is edited in place, so its changes show
		// through taskHolder as well.
		if (taskHolder == null) {
			item = new NoteItem();
			item.setLocked(false);
			item.setTitle("");
		} else {
			item = taskHolder.getNote();
		}

		item.setTitle(titleEditText.getText().toString().trim());
		item.setDescription(noteEditText.getText().toString().trim());
		item.setColor(color);
		item.setStatus("1");
		item.setLastModified(NoteUtils.currentDateTimeString());

		item.setReminderFlag(repeatType);

		// An edited reminder keeps the alarm id it was first scheduled under, and a new one takes
		// the low 32 bits of the current time.
		int alarmId = (item.getAlarmId() != 0) ? item.getAlarmId() : (int) System.currentTimeMillis();

		if (repeatType == 1) {
			item.setAlarmId(alarmId);
			item.setReminderDate(reminderDate);
			item.setReminderTime(reminderTime);
			item.setRepeatType("ONE_TIME_REPEAT");
			Log.e("tag","upate tims sd===>"+ reminderDate+"<===>"+ reminderTime);
		} else {
			item.setAlarmId(0);
			item.setReminderDate(null);
			item.setReminderTime(null);
			item.setRepeatType(null);
		}

		return item;
	}

	/** Returns to the list without saving. */
	public void exitActivity() {
		// Group-list callers get code 16 with an intent that has no extras, so no task data comes
		// back. Main-list callers get no result.
		if (action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK") || action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
			Intent data = new Intent();
			setResult(16, data);
		}
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Removes the empty note from its list. */
	public void deleteEmptyNote() {
		// Only the two EDIT actions act here: a main-list note is deleted by its server row id and
		// list position, and a group-list note goes back with removeEmptyTaskKey true so the
		// caller drops it. ADD actions do nothing.
		if (action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
			NoteUtils.deleteNote(this, taskHolder.getRecord().getServerRowId(), listPosition);
			exitActivity();
		} else if (action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean(PrefKeys.removeEmptyTaskKey, true);
			bundle.putString(PrefKeys.taskActionTypeKey, action);
			bundle.putSerializable(PrefKeys.beanObjKey, taskHolder);
			data.putExtras(bundle);
			setResult(16, data);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	public void setupToolbar(String title) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Updates the note held in taskHolder in place and returns it with code 16 under
	 * EDIT_GROUP_LIST_TASK; nothing is written to the database.
	 */
	public void updateGroupNote() {
		NoteItem item = taskHolder.getNote();
		item.setTitle(titleEditText.getText().toString().trim());
		item.setColor(color);
		item.setDescription(noteEditText.getText().toString().trim());
		item.setStatus("0");
		// An id is given only once, to a note that has none yet.
		if (item.getId() == 0) {
			item.setId((int)Calendar.getInstance().getTimeInMillis());
		}
		// The modification time is refreshed only when the user changed something.
		item.setLastModified(changed ? NoteUtils.currentDateTimeString() : currentDate);

		item.setReminderFlag(repeatType);

		int alarmId = (item.getAlarmId() != 0) ? item.getAlarmId() : (int) System.currentTimeMillis();
		String repeatMode = null;

		if (repeatType == 1) {
			item.setAlarmId(alarmId);
			item.setReminderDate(reminderDate);
			item.setReminderTime(reminderTime);
			repeatMode = "ONE_TIME_REPEAT";
		} else {
			item.setAlarmId(0);
			item.setReminderDate(null);
			item.setReminderTime(null);
		}

		item.setRepeatType(repeatMode);
		taskHolder.setNote(item);
		taskHolder.setType("Note");
		taskHolder.getRecord().setReminderFlag(repeatType);

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(PrefKeys.removeEmptyTaskKey, false);
		bundle.putString(PrefKeys.taskActionTypeKey, "EDIT_GROUP_LIST_TASK");
		bundle.putSerializable(PrefKeys.beanObjKey, taskHolder);
		data.putExtras(bundle);
		setResult(16, data);

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Updates the main note in the DB and reschedules the alarm if needed. */
	public void updateMainNote() {
		// Edits the passed record in place, with action type "12" and sync status "false", then
		// writes it back with the rebuilt note JSON under the "Note" key.
		MasterDao dao = new MasterDao(this);
		NoteRecord record = taskHolder.getRecord();
		record.setColor(color);
		record.setType("Note");
		record.setSyncStatus("false");
		record.setActionType("12");
		record.setReminderFlag(repeatType);

		NoteItem item = null;
		try {
			item = buildNote();
			JSONObject jobj = new JSONObject();
			JSONArray jsonarr = JsonSerializer.noteToJson(item);
			Log.e("tag","Json build for  tims sd===>"+jsonarr);
			jobj.put("Note", jsonarr);
			record.setData(jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dao.updateStatusLogged(record);
		dao.reset();

		// An alarm is scheduled only when a reminder is set. A removed reminder was already
		// cancelled by clearReminder.
		if (repeatType == 1 && item != null) {
			taskHolder.setRecord(record);
			taskHolder.setNote(item);
			Calendar  cal=NoteUtils.parseDateTime(item.getReminderDate(), item.getReminderTime());

			NoteUtils.scheduleAlarm(this,taskHolder,item.getAlarmId(),cal,"Note");
		}

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void applyTextColor(int color) {
		try {
			// The white sentinel colour restores the default title, hint and background colours;
			// any other colour tints all three alike.
			if (color != NoteUtils.getColorCompat(WriteNoteActivity.this, R.color.unchange_white)) {
				titleEditText.setTextColor(color);
				titleEditText.setHintTextColor(color);
				titleLayout.setBackgroundColor(color);
			} else {
				titleEditText.setTextColor(NoteUtils.getColorCompat(WriteNoteActivity.this, R.color.title_settings));
				titleEditText.setHintTextColor(NoteUtils.getColorCompat(WriteNoteActivity.this, R.color.black_semi_gray));
				titleLayout.setBackgroundColor(NoteUtils.getColorCompat(WriteNoteActivity.this, R.color.light_grayLight));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Dispatches to the correct save method based on current action. */
	@Override	
	public void saveNote() {
		// An empty note goes to deleteEmptyNote before any action is checked, and an unknown
		// action does nothing.
		if (noteEditText.getText().toString().length() == 0
				&& titleEditText.getText().toString().length() == 0){
			deleteEmptyNote();
		}else if (action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
			updateMainNote();
		} else if (action.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
			saveNewMainNote();
		} else if (action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")) {
			saveNewGroupNote();
		} else if (action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")) {
			updateGroupNote();
		}
	}

	@Override
	public void dismissColorPicker() {
		// Does nothing when no picker has been opened yet.
		if (colorPicker != null) colorPicker.dismiss();
	}

	@Override
	public void onSyncComplete(Bundle bundle) {}

	@Override
	public void onBackPressed() {
		// Example: an existing main note at position 5 that the user has emptied is empty and
		// changed, with a non-zero position. It skips the first branch, reaches saveNote through
		// changed, and is deleted there as empty. An empty new note has position 0 and simply
		// exits.
		try {
			if ((noteEditText.getText().toString().length() == 0
					&& titleEditText.getText().toString().length() == 0)
					&& (!changed || listPosition == 0)) {
				exitActivity();
			} else if (changed
					|| action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
					|| action.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
				saveNote();
			} else {
				saveAndExit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every branch, and also after an exception was swallowed, so back always
		// closes the activity.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.uDateTimeInfo:
				Bundle bundle = null;
				// Without a saved reminder the bundle stays null, and the picker opens empty.
				if (reminderDate != null) {
					bundle = new Bundle();
					bundle.putString(PrefKeys.reminderDateKey, reminderDate);
					bundle.putString(PrefKeys.reminderTimeKey, reminderTime);
				}
				showReminderPicker(bundle);
				break;

			case R.id.uRemoveReminderTxt:
				clearReminder();
				// Removing a reminder counts as an edit, so the next exit saves it.
				changed = true;
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontHelper.applyFont(this, "DEFAULT", FontHelper.regularFont);
		FontHelper.applyFont(this, "MONOSPACE", FontHelper.regularFont);
		setContentView(R.layout.writenotes);
		try {
			// The white sentinel is the default colour for a note that has no colour yet.
			color = NoteUtils.getColorCompat(WriteNoteActivity.this, R.color.unchange_white);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mode 0 is Context.MODE_PRIVATE. The same preferences give the revision id and the time
		// format.
		prefs = getSharedPreferences("pref", 0);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(getResources().getString(R.string.editnote));

		titleLayout = (LinearLayout) findViewById(R.id.uTitleLayout);
		parentLayout = (RelativeLayout) findViewById(R.id.uParentLayoutWritenote);
		titleEditText = (EditText) findViewById(R.id.uTitleEditText);
		noteEditText = (LinedEditText) findViewById(R.id.uNoteEditText);
		reminderInfoLayout = (RelativeLayout) findViewById(R.id.uReminderInfoLayout);
		dateTimeInfo = (TextView) findViewById(R.id.uDateTimeInfo);
		removeReminderText = (TextView) findViewById(R.id.uRemoveReminderTxt);
		removeReminderText.setPaintFlags(removeReminderText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		dateTimeInfo.setOnClickListener(this);
		removeReminderText.setOnClickListener(this);

		// The keyboard is requested after a 50 ms delay instead of at once during onCreate.
		titleEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imgr = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.showSoftInput(titleEditText, 0);
			}
		}, 50);

		// The first text change comes from loading the note; later ones mark it as edited.
		titleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!changed) {
					if (!titleTyped) titleTyped = true;
					else changed = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		noteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!changed) {
					if (!noteTyped) noteTyped = true;
					else changed = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Without extras, action stays null and no note is loaded.
		Bundle data = getIntent().getExtras();

		if (data != null) {
			action = data.getString(PrefKeys.taskActionTypeKey);

			// Fields are filled only for the EDIT actions; ADD actions keep blank fields and the
			// default colour.
			if (data.containsKey(PrefKeys.beanObjKey)) {
				taskHolder = (TaskItem) data.getSerializable(PrefKeys.beanObjKey);

				try {
					if (action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK")
							|| action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")) {
						titleEditText.setText(taskHolder.getNote().getTitle());
						titleEditText.setSelection(titleEditText.getText().length());
						noteEditText.setText(taskHolder.getNote().getDescription());
						listPosition = taskHolder.getRecord().getPositionId();
						color = taskHolder.getNote().getColor();
						originalData = taskHolder.getNote().getDescription();
						reminderDate = taskHolder.getNote().getReminderDate();
						reminderTime = taskHolder.getNote().getReminderTime();
						// A main-list note takes its reminder flag from the record, a group-list
						// note from the note itself.
						repeatType = action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK")
								? taskHolder.getRecord().getReminderFlag()
								: taskHolder.getNote().getReminderFlag();
					}

					try {
						applyTextColor(color);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A set reminder requires reminderDate to be non-null. Otherwise clearReminder
				// only hides the row and nulls the fields, because repeatType is not 1 and no
				// alarm is cancelled.
				if (repeatType == 1) {
					reminderInfoLayout.setVisibility(View.VISIBLE);
					String formattedDate = NoteUtils.reformatDate(reminderDate.toString(),
							AppConstants.dateFormatDmy,AppConstants.fullDateFormat);
					String timeFormat = prefs.getString("TIME_FORMAT", "hh:mm a");
					String formattedTime = timeFormat.equalsIgnoreCase("hh:mm a")
							? NoteUtils.formatTime12(reminderTime)
							: reminderTime;
					dateTimeInfo.setText(formattedDate + " at " + formattedTime);
				} else {
					clearReminder();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_todoitem_menu, menu);
		// The shared menu resource includes a print item that this screen hides.
		menu.findItem(R.id.uPrint).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
		switch (item.getItemId()) {
			case R.id.uDoneImageView:
				hideKeyboard();
				// The same three-way choice as onBackPressed: exit an empty note, save a changed
				// or new one, or return an unchanged one.
				if ((noteEditText.getText().toString().length() == 0
						&& titleEditText.getText().toString().length() == 0)
						&& (!changed || listPosition == 0)) {
					exitActivity();
				} else if (changed
						|| action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
						|| action.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
					saveNote();
				} else {
					saveAndExit();
				}
				break;

			case R.id.uAddReminderIcon:
				if (reminderDate != null) {
					bundle = new Bundle();
					bundle.putString(PrefKeys.reminderDateKey, reminderDate);
					bundle.putString(PrefKeys.reminderTimeKey, reminderTime);
					showReminderPicker(bundle);
				} else {
					showReminderPicker(null);
				}
				break;

			case R.id.uColorIcon:
				hideKeyboard();
				colorPicker = new ColorPickerDialogFragment();
				colorPicker.show(getSupportFragmentManager(), null);
				break;

			case android.R.id.home:
				// Unlike done, a changed or new note is not saved directly; a confirm dialog asks
				// first, and its TYPE tells group-list saves apart from main-list saves.
				if ((noteEditText.getText().toString().length() == 0
						&& titleEditText.getText().toString().length() == 0)
						&& (!changed || listPosition == 0)) {
					exitActivity();
				} else if (changed
						|| action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
						|| action.equalsIgnoreCase("ADD_MAIN_LIST_TASK")) {
					bundle = new Bundle();
					bundle.putString("MESSAGE",
							getResources().getString(R.string.SavenoteonBackPressed)
									+ "              ");
					bundle.putString("POSITIVE_BTN_TEXT",
							getResources().getString(R.string.yes));
					bundle.putString("NEGTIVE_BTN_TEXT",
							getResources().getString(R.string.no));
					bundle.putString("TYPE",
							(action.equalsIgnoreCase("ADD_GROUP_LIST_TASK")
									|| action.equalsIgnoreCase("EDIT_GROUP_LIST_TASK"))
									? "SAVE_GROUP_NOTE"
									: "SAVE_NOTE");
					bundle.putInt("NEW_POSITION_ID", 0);
					NoteUtils.showConfirmDialog(bundle, WriteNoteActivity.this);
				} else {
					saveAndExit();
				}
				break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to analytics each time it becomes visible.
		AnalyticsApplication.trackScreen(this, "WriteNoteActivity");
	}
}
