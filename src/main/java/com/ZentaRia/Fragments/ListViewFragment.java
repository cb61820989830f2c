/*
 * Edits one grouped task: a title plus an ordered collection of note, list and image items, stored
 * as JSON inside a single database task. loadArguments reads the task from the fragment arguments,
 * or from the database when its group JSON is empty. LoadTasksTask then parses that JSON off the
 * main thread, and saveItems caches the result in shared preferences while populateList shows it
 * in a RecyclerView. Adding or opening an item starts a child activity under a request code: 16
 * for notes, 17 for lists, 18 for images and 1 for speech. onActivityResult merges the returned
 * item back into items, redraws the list and re-caches it. submitTask updates the existing task
 * when taskId is nonzero and inserts a new one otherwise, then clears the cache and navigates
 * through the host activity's NavigationCallback.
 */
package com.ZentaRia.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import app.core.adapter.GroupAdapter;
import app.core.callback.NavigationCallback;
import app.core.database.DatabaseHelper;
import app.core.json.JsonParser;
import app.core.json.JsonSerializer;
import app.core.model.BackupItem;
import app.core.model.DisplayItem;
import app.core.model.GroupDataContainer;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.Main.ListActivity;
import com.ZentaRia.Main.PreviewImageActivity;
import com.ZentaRia.Main.WriteNoteActivity;
import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.AppUtils;
import com.ZentaRia.utils.JsonStorage;
import com.ZentaRia.utils.PrefKeys;
import com.ZentaRia.utils.display.DeviceUtils;
import com.ZentaRia.utils.display.ThemeConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewFragment extends Fragment {
	RecyclerView recyclerView;
	GroupAdapter adapter;

	/**
	 * Both are filled from the arguments bundle in loadArguments.
	 */
	public String onItemClickResult, action;
	EditText titleEditText;
	AutoCompleteTextView searchEditText;
	TextView createNoteButton, createListButton, picImageButton;
	ImageView speechButton, doneButton;
	ImageView emptyImageView;
	String speechText;
	TextView emptyTitleView, emptyDescriptionView;
	/**
	 * Passed as the extras argument whenever the fragment navigates away with
	 * callback.onNavigate(1, ...).
	 */
	Bundle pendingExtras = null;
	/**
	 * Colour applied to the title and written into the task. It starts at 0, is replaced by
	 * unchange_white in onCreateView and then by the task's own colour in loadArguments.
	 */
	int textColor = 0;
	RelativeLayout titleLayout;
	/**
	 * isModified is set by title edits, colour changes, returned child items and collapsing the
	 * search. updateTask reads it to choose the created date and the synced flag.
	 */
	boolean isPending = false, isModified = false;
	/**
	 * items is the full list that gets saved. shownItems is the list last handed to populateList,
	 * which during a search is a filtered subset holding the same objects.
	 */
	ArrayList<DisplayItem> items = null;
	ArrayList<DisplayItem> shownItems = null;
	SharedPreferences prefs;
	/**
	 * Holds 1 when some child item has a pending change. When it is 0 at load time, LoadTasksTask
	 * resets every child's change flag to 0.
	 */
	int changeFlag = 0;

	/**
	 * Static, so it is shared by all instances and reset to false in onCreateView. When true,
	 * updateTask keeps the original created date and marks the task unsynced.
	 */
	public static boolean sSkipTimestamp;
	
	View rootView;
	MenuItem searchMenuItem;
	/**
	 * Id of the task being edited. The value 0 means no task exists yet, so submitTask inserts a
	 * new one instead of updating.
	 */
	int taskId = 0;
	public String groupJson, taskTag, initialTitle, createdTime;
	/**
	 * Item received from the arguments. Its BackupItem is attached to child items before they are
	 * opened, so edits made in children refer to this parent task.
	 */
	DisplayItem currentItem;
	NavigationCallback callback;
	
	/**
	 * Parses the group JSON given as the first parameter and writes the result straight into the
	 * fragment's items field, so onPostExecute can cache and display the same list.
	 */
	private class LoadTasksTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is closed only in onPostExecute, after the list has
			// been drawn.
			AppUtils.showProgress(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				GroupDataContainer taskList = JsonParser
						.parseGroupData(
								new JSONObject(params[0]));

				items = taskList.getItems();
				int pos = 0;
				// Numbers items 0 to n-1 in parsed order. Later code treats the position as the
				// item's index when results come back.
				for (int i = 0; i < items.size(); i++) {
					DisplayItem item = items.get(i);
					item.setPosition(pos);
					pos++;

					// Each child gets the parent task object, so saves of the child are linked
					// back to this task.
					if (currentItem != null)
						item.setTask(currentItem.getTask());

					// With no pending change on the parent task, all child change flags are
					// cleared. Only items edited in this session then count as changed in
					// markChangedItems and get resaved.
					if (changeFlag == 0) {
						if (item.getType().equalsIgnoreCase("Note")) {
							item.getNote().setChangeFlag(0);
						} else if (item.getType().equalsIgnoreCase("List")) {
							item.getList().setChangeFlag(0);
						} else if (item.getType().equalsIgnoreCase("Image")) {
							item.getImage().setChangeFlag(0);
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sorts ascending by the note model's change flag, so unchanged items (0) come before
			// changed ones (1). Collections.sort is stable, so for flags [1,0,1] the order becomes
			// [0,1,1] with the two changed items in their original relative order. The positions
			// set above are not renumbered here; populateList does that.
			Collections.sort(items, new Comparator<DisplayItem>() {

				@Override
				public int compare(DisplayItem o1, DisplayItem o2) {
					int statusComp = Integer.compare(o1.getNote().getChangeFlag(),
							o2.getNote().getChangeFlag());
					if (statusComp != 0) {
						return statusComp;
					}
					return 0;
				}
			});

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Caches the list first and then draws it, so a later restoreItems sees the same list
			// that is shown.
			saveItems(items);
			populateList(items);
			AppUtils.hideProgress();

		}

	}

    /**
     * Builds a new task from the title and colour with fixed category and flag values. It stores
     * the items as JSON under the key "QuickNote", inserts the row and uses the new row id as both
     * id and group id.
     */
    private BackupItem createTask() {
		BackupItem item = null;
		DatabaseHelper db = new DatabaseHelper(getActivity());
		item = new BackupItem();
		item.setTitle(titleEditText.getText().toString());
		item.setColor(textColor);
		item.setCategory("QuickNote");
		item.setDisplayFlag("1");
		item.setGroupId(0);
		item.setReminderFlag("0");
		item.setHiddenFlag("0");
		item.setListType(AppConstants.GROUP_LIST_TYPE);
					
		// The device id comes from preferences and defaults to "0" when none is stored.
		String propertyDeviceId = prefs.getString(PrefKeys.DEVICE_ID, "0");
		item.setDeviceId(propertyDeviceId);
		item.setCreatedDate(AppUtils.getCurrentDate());
		item.setModifiedDate(AppUtils.getCurrentTime());
		item.setSyncAction("11");
		item.setSyncedFlag("false");

		// Store the grouped items as JSON inside the task
		if (items != null) {
			try {
				// Copies each item's position into its note, list or image model and returns 1 if
				// any model is flagged as changed. That result becomes the task's change flag.
				changeFlag = markChangedItems(items);
				JSONObject jsonObject = new JSONObject();
				GroupDataContainer taskList = new GroupDataContainer();
				taskList.setItems(items);

				jsonObject.put("QuickNote",
						JsonSerializer.toJson(taskList));

				item.setGroupJson(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		item.setChangeFlag(changeFlag);

		// insertTask returns a long row id that is narrowed to int here.
		int id = (int) db.insertTask(item);

		item.setId(id);
		// The group id can only be set once the row id is known, so it is set after the insert and
		// persisted through saveTaskIds.
		item.setGroupId(id);
		db.saveTaskIds(item);
		db.closeDatabase();

		if (items != null && items.size() > 0) {
			// Each child whose attached task carries change flag 1 is re-pointed at the newly
			// inserted task and saved on its own through AppUtils.saveGroupedItem.
			for (DisplayItem di : items) {
				if (di.getTask().getChangeFlag() == 1) {
					di.setTask(item);
					AppUtils.saveGroupedItem(getActivity(), di);
				}
			}
		}

		return item;
	}

	/**
	 * Hides the soft keyboard using the focused view's window token. When nothing has focus, it
	 * falls back to the search field, which exists only after onCreateOptionsMenu has run.
	 */
	final void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	// Updates item positions and returns 1 if any item has its change flag set
	public int markChangedItems(ArrayList<DisplayItem> items) {
		int flag = 0;
		for (DisplayItem item : items) {
			// The item type decides which model receives the position. Items of any other type are
			// skipped and cannot raise the flag; for example, a note with flag 0 plus a list with
			// flag 1 returns 1.
			if (item.getType().equalsIgnoreCase("Note")) {
				item.getNote().setPosition(item.getPosition());
				if (item.getNote().getChangeFlag() == 1) {
					flag = 1;
				}
			} else if (item.getType().equalsIgnoreCase("List")) {
				item.getList().setPosition(item.getPosition());
				if (item.getList().getChangeFlag() == 1) {
					flag = 1;
				}
			} else if (item.getType().equalsIgnoreCase("Image")) {
				item.getImage().setPosition(item.getPosition());
				if (item.getImage().getChangeFlag() == 1) {
					flag = 1;
				}
			}
		}
		// Replaces the fragment's list with the argument, so callers passing another list also
		// change what is saved.
		this.items = items;
		return flag;
	}

	/**
	 * Recolours the title, remembers the colour and marks the task modified. The colour is also
	 * written into currentItem's task, which is created empty when absent, so children opened
	 * later carry it.
	 */
	public void setColor(int color) {
		applyTitleColor(color);
		textColor = color;
		isModified = true;

		if (currentItem == null)
			currentItem = new DisplayItem();

		currentItem.getTask().setColor(textColor);
	}

	/**
	 * Builds a placeholder child whose position equals the current item count, so it lands at the
	 * end; with 3 items its position is 3. The ADD_GROUP_LIST_TASK action makes onActivityResult
	 * append the returned item instead of replacing one.
	 */
	public void startAddItem(Intent intent, int requestCode) {
		isModified = true;
		int size = items != null ? items.size() : 0;

		if (currentItem == null)
			currentItem = new DisplayItem();

		DisplayItem currentItem1 = new DisplayItem();
		currentItem1.setPosition(size);
		currentItem1.setTask(currentItem.getTask());
		Bundle b = new Bundle();
		b.putString(PrefKeys.ACTION, "ADD_GROUP_LIST_TASK");
		b.putSerializable(PrefKeys.ITEM, currentItem1);
		intent.putExtras(b);

		startActivityForResult(intent, requestCode);
		hideKeyboard();
	}

	/**
	 * Opens the item's editor by type with the EDIT_GROUP_LIST_TASK action. The request codes 17,
	 * 18 and 16 match the cases in onActivityResult. The image and note branches attach
	 * currentItem's task, so currentItem must be set.
	 */
	public void openItem(DisplayItem i) {
		if (i.getType().equalsIgnoreCase("List")) {
			openList(i);
		} else if (i.getType().equalsIgnoreCase("Image")) {
			i.setTask(currentItem.getTask());
			Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
			Bundle b = new Bundle();
			b.putString(PrefKeys.ACTION, "EDIT_GROUP_LIST_TASK");
			b.putSerializable(PrefKeys.ITEM, i);
			intent.putExtras(b);

			startActivityForResult(intent, 18);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (i.getType().equalsIgnoreCase("Note")) {
			Intent intent = new Intent(getActivity(), WriteNoteActivity.class);
			i.setTask(currentItem.getTask());
			Bundle b = new Bundle();
			b.putString(PrefKeys.ACTION, "EDIT_GROUP_LIST_TASK");
			b.putSerializable(PrefKeys.ITEM, i);
			intent.putExtras(b);

			startActivityForResult(intent, 16);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	public void openImagePreview() {
		Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
		startAddItem(intent, 18);
	}

	/**
	 * unchange_white is treated as "no colour chosen": the title then uses the default title and
	 * hint colours rather than white text.
	 */
	public void applyTitleColor(int color) {
		if (color != getResources().getColor(R.color.unchange_white)) {
			titleEditText.setTextColor(color);
			titleEditText.setHintTextColor(color);
		} else {
			titleEditText.setTextColor(AppUtils.getColorCompat(getActivity(),
					R.color.title_settings));
			titleEditText.setHintTextColor(AppUtils.getColorCompat(getActivity(),
					R.color.black_semi_gray));
		}
	}

	public void updateAdapterItem(DisplayItem item) {
		if (adapter != null) {
			adapter.updateItem(item);
		}
	}

	/**
	 * Maps a position from the shown list back to an index in items. Example: items [A,B,C] with a
	 * search showing only [C]; the returned item has position 0, shownItems.get(0) is C, and
	 * indexOf gives 2. When both fields are the same list, or the lookup fails, the position is
	 * used as is.
	 */
	private int indexInItems(DisplayItem item) {
		if (shownItems != null && shownItems != items
				&& item.getPosition() < shownItems.size()) {
			int index = items.indexOf(shownItems.get(item.getPosition()));
			if (index >= 0)
				return index;
		}
		return item.getPosition();
	}

	/**
	 * Renumbers every item to its index, 0 to n-1. onActivityResult relies on this, because it
	 * maps item.getPosition() in the shown list back to an index into items.
	 */
	public void populateList(ArrayList<DisplayItem> items) {
		try {
			// Without an attached activity the adapter has no context, so the call does nothing.
			if (getActivity() == null)
				return;
			// During a search the matched objects are shared with items, so the renumbering below
			// overwrites their positions with subset indices. indexInItems depends on exactly
			// this.
			shownItems = items;
			if (items != null && items.size() > 0) {
				int pos = 0;
				for (DisplayItem i : items) {
					i.setPosition(pos);
					pos++;
				}
				int size = items.size();
				// One value per item, 1 to n, passed to the adapter alongside the items.
				List<Integer> listItemVal = new ArrayList<Integer>(size);
				for (int i = 1; i < size + 1; i++) {
					listItemVal.add(i);
				}
				adapter = new GroupAdapter(getActivity(), recyclerView, listItemVal, items, false);
				
				recyclerView.setAdapter(adapter);
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				// This overrides the linear manager set just above. Grid view mode gives two
				// staggered columns, and every other mode gives one.
				if (DeviceUtils.getViewMode(getActivity()).equalsIgnoreCase(ThemeConfig.VIEW_MODE_GRID)) {
					recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
							StaggeredGridLayoutManager.VERTICAL));
				} else {
					recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
							StaggeredGridLayoutManager.VERTICAL));
				}
			} else {
				// A null or empty list gets an empty adapter, so any previously shown rows
				// disappear.
				ArrayList<DisplayItem> nullListItem = new ArrayList<DisplayItem>();
				ArrayList<Integer> listItemVal = new ArrayList<Integer>(0);

				adapter = new GroupAdapter(getActivity(), recyclerView, listItemVal, nullListItem, false);
				recyclerView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the task from the arguments and copies its fields, falling back to the database when
	 * the group data is empty. It may open the item right away, then applies the colour, starts
	 * parsing and sets up the title. Any exception while reading arguments is logged, and setup
	 * continues with the current defaults.
	 */
	public void loadArguments() {
		try {
			Bundle extras = getArguments();
			if (extras != null) {
				onItemClickResult = extras.getString("OnItemClickResult");
				action = extras.getString(PrefKeys.ACTION);
				if (extras.containsKey(PrefKeys.ITEM)) {
					currentItem = (DisplayItem) extras
							.getSerializable(PrefKeys.ITEM);

					taskId = currentItem.getTask().getId();
					initialTitle = currentItem.getTask().getTitle();
					createdTime = currentItem.getTask().getCreatedDate();
					textColor = currentItem.getTask().getColor();
					taskTag = currentItem.getTask().getTag();
					groupJson = currentItem.getTask().getGroupData();
					changeFlag = currentItem.getTask().getChangeFlag();

					// Empty or missing group data is reloaded from the stored task with the same
					// id. When the database has no such task, groupJson stays as it was.
					if (groupJson == null
							|| groupJson.equalsIgnoreCase("")) {
						DatabaseHelper db = new DatabaseHelper(
								getActivity());
						BackupItem item = db
								.getTask(taskId);
						db.closeDatabase();
						if (item != null) {
							groupJson = item.getGroupData();
						}
					}

					// Any non-null OPEN_ITEM string makes the fragment open the passed item in its
					// editor straight away.
					if (extras.getString(PrefKeys.OPEN_ITEM) != null) {
						openItem(currentItem);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		applyTitleColor(textColor);
		if (groupJson != null && !groupJson.equalsIgnoreCase("")) {
			new LoadTasksTask().execute(groupJson);
		}

		// The title is set before the watcher is added, so loading the initial text does not mark
		// the task modified.
		titleEditText.setText(initialTitle);
		titleEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isModified = true;
			}
		});
	}

	/**
	 * Opens a list child under request code 17 and attaches the parent task first, so currentItem
	 * must not be null.
	 */
	public void openList(DisplayItem i) {
		Intent intent = new Intent(getActivity(), ListActivity.class);
		i.setTask(currentItem.getTask());
		Bundle b = new Bundle();
		b.putString(PrefKeys.ACTION, "EDIT_GROUP_LIST_TASK");
		b.putSerializable(PrefKeys.ITEM, i);
		intent.putExtras(b);

		startActivityForResult(intent, 17);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Stores the serialized list under "mGroupDataArray". If serialization throws, nothing is put,
	 * and apply keeps the earlier cached value.
	 */
	public void saveItems(ArrayList<DisplayItem> items) {
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString("mGroupDataArray",
					JsonStorage.serialize(items));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.apply();
	}

	/**
	 * The cache is cleared when the view is created, when it is destroyed and after a successful
	 * submit.
	 */
	public void clearSavedItems() {
		if (prefs.contains("mGroupDataArray")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("mGroupDataArray");
			editor.apply();
		}
	}

	/**
	 * Works like openItem, except the image and note branches keep the item's own task, so it does
	 * not depend on currentItem.
	 */
	public void openItemForEdit(DisplayItem i) {
		if (i.getType().equalsIgnoreCase("List")) {
			openList(i);
		} else if (i.getType().equalsIgnoreCase("Image")) {
			i.setTask(i.getTask());
			Intent intent = new Intent(getActivity(), PreviewImageActivity.class);

			Bundle b = new Bundle();
			b.putString(PrefKeys.ACTION, "EDIT_GROUP_LIST_TASK");
			b.putSerializable(PrefKeys.ITEM, i);
			intent.putExtras(b);

			startActivityForResult(intent, 18);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (i.getType().equalsIgnoreCase("Note")) {
			Intent intent = new Intent(getActivity(), WriteNoteActivity.class);
			i.setTask(i.getTask());
			Bundle b = new Bundle();
			b.putString(PrefKeys.ACTION, "EDIT_GROUP_LIST_TASK");
			b.putSerializable(PrefKeys.ITEM, i);
			intent.putExtras(b);

			startActivityForResult(intent, 16);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Shallow copy: later changes to the caller's list do not affect items, but the elements are
	 * shared. A null argument throws from addAll.
	 */
	public void setItems(ArrayList<DisplayItem> items) {
		this.items = new ArrayList<DisplayItem>();
		this.items.addAll(items);
	}

	/**
	 * With an empty title and no items, the fragment leaves without saving and returns false. An
	 * empty title with items shows a toast and stays. Otherwise it saves, resets the title and
	 * colour, clears the cache, navigates away and returns true.
	 */
	public boolean submitTask() {
		hideKeyboard();

		if (titleEditText.getText().toString().equalsIgnoreCase("")
				&& (items == null || items.size() == 0)) {
			callback.onNavigate(1,pendingExtras);

			return false;
		}

		if (titleEditText.getText().toString().equalsIgnoreCase("")) {
			titleEditText.requestFocus();
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.task_title_required),
					Toast.LENGTH_LONG).show();
			return false;
		}

		// A nonzero taskId means the task came from the arguments, so it is updated in place;
		// otherwise a new row is inserted.
		if (taskId != 0) {
			updateTask();
		} else {
			createTask();
		}
		
		if (isModified && !sSkipTimestamp) {
		}

		titleEditText.setText("");
		titleEditText.setHeight(80);
		// Resets the colour to the "no colour" value that applyTitleColor recognises.
		textColor = getResources().getColor(R.color.unchange_white);
		clearSavedItems();

		callback.onNavigate(1, pendingExtras);
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				titleEditText.getWindowToken(), 0);

		return true;

	}

	/**
	 * Changes currentItem's task in place, so currentItem must be set; that holds when taskId is
	 * nonzero. It refreshes the items JSON, writes the row and resaves changed children.
	 */
	public BackupItem updateTask() {
		DatabaseHelper db = null;
		db = new DatabaseHelper(getActivity());
		BackupItem item = currentItem.getTask();
		item.setTitle(titleEditText.getText().toString());
		item.setColor(textColor);
		item.setCategory("QuickNote");
		// Example: isModified true and sSkipTimestamp false gives the current date; otherwise the
		// created time read in loadArguments is kept.
		item.setCreatedDate(isModified && !sSkipTimestamp ? AppUtils.getCurrentDate()
				: createdTime);
		item.setStatusText("");
		item.setModifiedDate(AppUtils.getCurrentTime());
		item.setListType(AppConstants.GROUP_LIST_TYPE);
		// The synced flag becomes "false" when the task was modified or sSkipTimestamp is set, and
		// "" otherwise.
		item.setSyncedFlag(isModified || sSkipTimestamp ? "false" : "");
		item.setSyncAction("12");

		// Store the grouped items as JSON inside the task
		if (items != null) {
			try {
				changeFlag = markChangedItems(items);
				JSONObject jsonObject = new JSONObject();
				GroupDataContainer taskList = new GroupDataContainer();
				taskList.setItems(items);

				jsonObject.put("QuickNote",
						JsonSerializer.toJson(taskList));

				item.setGroupJson(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		item.setChangeFlag(changeFlag);

		db.updateTask(item);
		db.closeDatabase();

		// Children already point at this task, so unlike createTask they are resaved without
		// reassigning their task.
		if (items != null && items.size() > 0) {
			for (DisplayItem di : items) {
				if (di.getTask().getChangeFlag() == 1) {
					AppUtils.saveGroupedItem(getActivity(), di);
				}
			}
		}
		return item;

	}

	/**
	 * Reloads the list cached by saveItems. The field is replaced only when deserialization
	 * succeeds, and the list is drawn only when non-null.
	 */
	public void restoreItems() {
		ArrayList<DisplayItem> items = null;
		try {
			items = (ArrayList<DisplayItem>) JsonStorage.deserialize(prefs
					.getString("mGroupDataArray", null));
			this.items = items;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (items != null) {
			recyclerView.setVisibility(View.VISIBLE);

			populateList(items);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 17:
			// The returned item's position is its index in the list shown when the child activity
			// was started; indexInItems maps it to items. After a removal the later items
			// shift down, and populateList below renumbers them again.
			if (data != null && data.getExtras() != null) {
				// Creates an empty list so that an add result still has somewhere to go.
				if (items == null) {
					items = new ArrayList<DisplayItem>();
				}

				Bundle b = data.getExtras();
				DisplayItem item = (DisplayItem) b
						.getSerializable(PrefKeys.ITEM);
				

				// The returned action decides the outcome: EDIT_GROUP_LIST_TASK replaces or
				// removes an existing entry, and any other action appends.
				if (b.getString(PrefKeys.ACTION).equalsIgnoreCase(
						"EDIT_GROUP_LIST_TASK")) {
					// An edit result arriving while the list is empty is ignored.
					if (items != null && items.size() > 0) {
						int index = indexInItems(item);
						if (b.getBoolean(PrefKeys.IS_DELETED)) {
							items.remove(index);
						} else {
							items.get(index).setList(item.getList());

							items.get(index).setType(item.getType());
							items.get(index)
									.setTask(item.getTask());
						}
					}
				} else {
					items.add(item);
				}
				isModified = true;
				recyclerView.setVisibility(View.VISIBLE);
				// Redraws the full list, which also ends any filtered view and renumbers
				// positions, then caches it.
				populateList(items);
				saveItems(items);
				// The full list is shown again, so an open search field is collapsed; its collapse
				// listener redraws the full list once more.
				if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
					searchMenuItem.collapseActionView();
				}

			}
			break;
		// Note results follow the same rules as list results, but copy the note model.
		case 16:
			if (data != null && data.getExtras() != null) {
				if (items == null) {
					items = new ArrayList<DisplayItem>();
				}

				Bundle b = data.getExtras();
				DisplayItem item = (DisplayItem) b
						.getSerializable(PrefKeys.ITEM);

				if (b.getString(PrefKeys.ACTION).equalsIgnoreCase(
						"EDIT_GROUP_LIST_TASK")) {
					if (items != null && items.size() > 0) {
						int index = indexInItems(item);
						if (b.getBoolean(PrefKeys.IS_DELETED)) {
							items.remove(index);
						} else {
							items.get(index).setNote(item.getNote());

							items.get(index).setType(item.getType());
							items.get(index)
									.setTask(item.getTask());
						}
					}
				} else {
					items.add(item);
				}
				isModified = true;
				recyclerView.setVisibility(View.VISIBLE);
				populateList(items);
				saveItems(items);
				
				if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
					searchMenuItem.collapseActionView();
				}
			}
			break;
		// Image results only replace or append; the IS_DELETED extra is not read in this case.
		case 18:
			if (data != null && data.getExtras() != null) {
				if (items == null) {
					items = new ArrayList<DisplayItem>();
				}

				Bundle b = data.getExtras();
				DisplayItem item = (DisplayItem) b
						.getSerializable(PrefKeys.ITEM);

				if (b.getString(PrefKeys.ACTION).equalsIgnoreCase(
						"EDIT_GROUP_LIST_TASK")) {
					if (items != null && items.size() > 0) {
						int index = indexInItems(item);
						items.get(index).setImage(item.getImage());
						items.get(index).setType(item.getType());
						items.get(index)
								.setTask(item.getTask());
					}
				} else {
					items.add(item);
				}

				isModified = true;
				recyclerView.setVisibility(View.VISIBLE);
				populateList(items);
				saveItems(items);
				
				if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
					searchMenuItem.collapseActionView();
				}
			}
			break;
		// Speech result: the first recognition is taken and its first letter uppercased, so "buy
		// milk" becomes "Buy milk". An empty result list or empty string throws, is logged, and
		// leaves the title unchanged.
		case 1:
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> speech_result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				try {
					String recognized = String.valueOf(speech_result.get(0));
					speechText = recognized.substring(0, 1).toUpperCase() + recognized.substring(1);
					titleEditText.setText(speechText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.grouptask_menu, menu);

		LayoutInflater infla = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchEditTextView = infla.inflate(
				R.layout.collapsible_edittext, null);
		searchEditTextView
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		searchEditText = (AutoCompleteTextView) searchEditTextView
				.findViewById(R.id.uSearchEText);

		menu.findItem(R.id.uAddReminderIcon).setVisible(false);

		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.search_icon);
		// setActionView returns the same item, which is kept so result handling can collapse the
		// search.
		searchMenuItem = item.setActionView(searchEditText);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		searchMenuItem
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Collapsing the search draws the full item list again.
						isModified = true;
						populateList(items);
						return true;
					}
				});

		searchEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, final View v,
							final int position, long id) {
					}
				});

		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent event) {
						// The search key is consumed, but filtering does not wait for it; it runs
						// on every text change.
						return actionId == EditorInfo.IME_ACTION_SEARCH;
					}
				});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					CharSequence searchString = s;
					if (searchString != null) {
						// Filtering starts only at two or more characters, so one character or a
						// cleared field leaves the last shown list. Each item is added once if its
						// note, list or image title contains the text, ignoring case. For example,
						// "mi" matches a note titled "Milk". An exception from any item stops the
						// filter and leaves the display unchanged.
						if (searchString.length() > 1) {
							ArrayList<DisplayItem> matchedItems = new ArrayList<DisplayItem>();
							for (DisplayItem i : items) {
								if (i.getNote().getTitle().toLowerCase()
										.contains(searchString.toString().toLowerCase())){
									matchedItems.add(i);
								} else if (i.getList().getTitle().toLowerCase()
										.contains(searchString.toString().toLowerCase())){
									matchedItems.add(i);
								} else if (i.getImage().getTitle()
										.toLowerCase()
										.contains(searchString.toString()
												.toLowerCase())) {
									matchedItems.add(i);
								}
							}

							populateList(matchedItems);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.listview_fragment_recyclerview, container, false);
		// Uses the private preferences file "pref", which also holds the item cache and the device
		// id.
		prefs = getActivity().getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		
		// The host activity must implement NavigationCallback, or this cast throws
		// ClassCastException.
		callback = (NavigationCallback) getActivity();

		sSkipTimestamp = false;

		try {
			textColor = getActivity().getResources().getColor(R.color.unchange_white);
		} catch (Exception e) {
			e.printStackTrace();
		}
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		titleLayout = (RelativeLayout) rootView
				.findViewById(R.id.uRelativeMainTitle);
		speechButton = (ImageView) rootView
				.findViewById(R.id.uSpeech_to_text);
		doneButton = (ImageView) rootView.findViewById(R.id.uMainActionDone);
		titleEditText = (EditText) rootView.findViewById(R.id.uGroupTitle);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.uOptionMenuLayout);
		
		layout.setBackgroundColor(AppUtils.getColorCompat(getActivity(), R.color.background_color));

		speechButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Speech input is offered only above JELLY_BEAN_MR1. On older versions the first
				// tap hides the button instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(
							RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
							Locale.getDefault());
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
							getActivity().getResources().getString(R.string.speech_prompt));

					// Without a speech recogniser the start fails with ActivityNotFoundException,
					// and a toast is shown instead.
					try {
						startActivityForResult(
								intent,
								1);

					} catch (ActivityNotFoundException a) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.speech_not_supported),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					speechButton.setVisibility(View.GONE);
				}
			}
		});

		titleEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent event) {
						// The keyboard's Done action submits the task the same way as the
						// toolbar's done item.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitTask();
							hideKeyboard();
							return true;
						}
						return false;
					}

				});

		createNoteButton = (TextView) rootView.findViewById(R.id.uCreateNote);
		createListButton = (TextView) rootView.findViewById(R.id.uCreateList);
		picImageButton = (TextView) rootView.findViewById(R.id.uPicImage);

		createListButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ListActivity.class);
				startAddItem(intent, 17);
			}
		});

		createNoteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WriteNoteActivity.class);
				startAddItem(intent, 16);
			}
		});

		picImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openImagePreview();
			}
		});

		emptyTitleView = (TextView) rootView.findViewById(R.id.uEmpty_grid_textview);
		emptyDescriptionView = (TextView) rootView.findViewById(R.id.uEmptytext_descptin);
		emptyImageView = (ImageView) rootView.findViewById(R.id.uEmptyNoteImgview);

		// Stale cached items are cleared first, because loadArguments may start LoadTasksTask,
		// which caches the freshly parsed list. The views above must already be bound, since
		// loadArguments writes to the title field.
		clearSavedItems();
		loadArguments();

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		clearSavedItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and the done icon both submit the task. The colour icon hides the keyboard and asks
		// the host to navigate with code 15. Every item, including unknown ones, is reported as
		// handled.
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.uDoneImageView:
			submitTask();
			return true;
		case R.id.uColorIcon:
			hideKeyboard();
			callback.onNavigate(15, null);
			return true;

		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports this screen to analytics under the name "QuickNoteGroupFragment" each time the
		// fragment starts.
		AnalyticsApplication.trackScreen(getActivity(), "QuickNoteGroupFragment");

	}

}
