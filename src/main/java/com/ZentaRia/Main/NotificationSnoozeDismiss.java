/*
 * Handles the SNOOZE and DISMISS actions of a reminder notification. onCreate reads the action,
 * the serialized TaskItem and the notification id from the extras. DISMISS cancels the
 * notification and broadcasts a task update. SNOOZE shows SnoozeDialog and, on its result,
 * schedules a new alarm and writes the new reminder date and time into the item's record JSON
 * through the update method matching the record type. It then saves the record with saveAndNotify,
 * cancels, broadcasts and finishes.
 */
package com.ZentaRia.Main;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import listeners.ReminderResultListener;

import app.model.ImageItem;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.NoteUtils;
import app.PrefKeys;
import app.SnoozeDialog;

public class NotificationSnoozeDismiss extends Activity {
	int notificationId = 0;
	TaskItem item = null;

	/**
	 * Parses the quick note JSON held in the record and finds each child whose type and Note, List
	 * or Image id match the item's. It sets that child's reminder flag, date and time, then
	 * rebuilds the record data as a QuickNote object. Null or empty data leaves the record
	 * untouched. A parse error is printed, and the item is returned without changes.
	 */
	public static TaskItem updateQuickNote(TaskItem item, String dateDisplay, String timeDisplay) {
		try {
			NoteRecord record = item.getRecord();
			ArrayList<TaskItem> quickTaskItems = null;
			if (record.getData() != null && !record.getData().equalsIgnoreCase("")) {
				quickTaskItems = JsonModelParser.parseQuickNote(new JSONObject(record.getData())).getItems();
				String itemType = item.getType();
				// Every matching child is updated, so children sharing an id all receive the new
				// reminder.
				for (TaskItem quickItem : quickTaskItems) {
					if (itemType.equalsIgnoreCase("Note")) {
						if (quickItem.getType().equalsIgnoreCase("Note")) {
							NoteItem quickNoteItem = quickItem.getNote();
							if (item.getNote().getId() == quickNoteItem.getId()) {
								quickNoteItem.setReminderFlag(1);
								quickNoteItem.setReminderDate(dateDisplay);
								quickNoteItem.setReminderTime(timeDisplay);
								quickItem.setNote(quickNoteItem);
							}
						}
					} else if (itemType.equalsIgnoreCase("List")) {
						if (quickItem.getType().equalsIgnoreCase("List")) {
							ListItem quickListItem = quickItem.getList();
							if (item.getList().getId() == quickListItem.getId()) {
								quickListItem.setReminderDate(dateDisplay);
								quickListItem.setReminderTime(timeDisplay);
								quickListItem.setReminderFlag(1);
								quickItem.setList(quickListItem);
							}
						}
					} else if (itemType.equalsIgnoreCase("Image")) {
						if (quickItem.getType().equalsIgnoreCase("Image")) {
							ImageItem quickImageItem = quickItem.getImage();
							if (item.getImage().getId() == quickImageItem.getId()) {
								quickImageItem.setReminderFlag(1);
								quickImageItem.setReminderDate(dateDisplay);
								quickImageItem.setReminderTime(timeDisplay);
								quickItem.setImage(quickImageItem);
							}
						}
					}

				}
				// The record data is replaced only after the loop, so the stored JSON carries
				// every change made inside it.
				JSONObject json;
				try {
					json = new JSONObject();
					QuickNoteData recordData = new QuickNoteData();
					recordData.setItems(quickTaskItems);

					json.put("QuickNote", JsonSerializer.notesToJson(recordData));
					item.getRecord().setData(json.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		return item;
	}

	/**
	 * Mutates the item's ImageItem in place, then replaces the whole record data with a JSON
	 * object holding only the Image key.
	 */
	public static TaskItem updateImage(TaskItem item, String dateDisplay, String timeDisplay) {
		ImageItem tempItem = item.getImage();
		tempItem.setReminderDate(dateDisplay);
		tempItem.setReminderTime(timeDisplay);
		tempItem.setReminderFlag(1);
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("Image", JsonSerializer.imageToJson(tempItem));
			item.getRecord().setData(json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * List counterpart of updateImage, writing the list under the List key.
	 */
	public static TaskItem updateList(TaskItem item, String dateDisplay, String timeDisplay) {
		ListItem tempItem = item.getList();
		tempItem.setReminderDate(dateDisplay);
		tempItem.setReminderTime(timeDisplay);
		tempItem.setReminderFlag(1);
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("List", JsonSerializer.listToJson(tempItem));
			item.getRecord().setData(json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Map counterpart of updateImage, writing under the Map key.
	 */
	public static TaskItem updateMap(TaskItem item, String dateDisplay, String timeDisplay) {
		MapItem tempItem = item.getMap();
		tempItem.setReminderDate(dateDisplay);
		tempItem.setReminderTime(timeDisplay);
		tempItem.setReminderFlag(1);
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("Map", JsonSerializer.mapToJson(tempItem));
			item.getRecord().setData(json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Note counterpart of updateImage, writing under the Note key.
	 */
	public static TaskItem updateNote(TaskItem item, String dateDisplay, String timeDisplay) {
		NoteItem tempItem = item.getNote();
		tempItem.setReminderDate(dateDisplay);
		tempItem.setReminderTime(timeDisplay);
		tempItem.setReminderFlag(1);
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("Note", JsonSerializer.noteToJson(tempItem));
			item.getRecord().setData(json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Zero-pads each part to two digits: 9 and 5 give 09:05, and 14 and 30 give 14:30.
	 */
	public String formatTime(int hrs, int mts) {
		String time = "";
		String hours = "";
		String minutes = "";
		if (hrs < 10) {
			hours = "0" + hrs;
		} else {
			hours = hrs + "";
		}
		if (mts < 10) {
			minutes = "0" + mts;
		} else {
			minutes = mts + "";
		}

		time = hours + ":" + minutes;

		return time;
	}

	/**
	 * Also sets the reminder flag on the record itself, since the update methods set it only on
	 * the inner item. It then writes the reminder detail through a new MasterDao before calling
	 * reset.
	 */
	public void saveAndNotify(TaskItem item) {
		NoteRecord record = item.getRecord();
		record.setReminderFlag(1);
		MasterDao md = new MasterDao(NotificationSnoozeDismiss.this);

		md.updateReminderDetail(record);
		md.reset();

	}

	public Bundle getDateTimeBundle(Calendar calendar) {
		Bundle data = new Bundle();
		int year = calendar.get(Calendar.YEAR);
		String date = "";
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		// MONTH is zero-based, hence the +1. Day and month are not padded, so day 5 with MONTH 2
		// gives 5-3- followed by the year.
		date = day + "-" + (month + 1) + "-" + year;
		String time = null;
		time = formatTime(hours, minutes);
		data.putString("DATE", date);
		data.putString("TIME", time);

		return data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		String notificationAction = extra.getString(PrefKeys.notificationActionTypeKey);
		item = (TaskItem) extra.getSerializable(PrefKeys.beanObjKey);
		notificationId = extra.getInt(PrefKeys.alarmIdKey);
		if (notificationAction.equalsIgnoreCase("SNOOZE")) {
			SnoozeDialog timePicker = new SnoozeDialog(NotificationSnoozeDismiss.this, new ReminderResultListener() {

				@Override
				public void onResult(Bundle data) {
					// The snooze counts from the current time, not from the original reminder. For
					// example, 1 hour and 30 minutes are added to now, and Calendar carries over
					// into the next day when needed.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.HOUR_OF_DAY, data.getInt(PrefKeys.hoursKey));
					calendar.add(Calendar.MINUTE, data.getInt(PrefKeys.minutesKey));

					NoteUtils.scheduleAlarm(NotificationSnoozeDismiss.this, item, notificationId, calendar,
							item.getType());

					// The dialog's bundle is replaced here; from this point data holds only the
					// formatted DATE and TIME.
					data = getDateTimeBundle(calendar);
					String date = data.getString("DATE");
					String time = data.getString("TIME");
					if (item.getRecord().getType().equalsIgnoreCase("QuickNote")) {
						MasterDao md = new MasterDao(
								NotificationSnoozeDismiss.this);
						// The record from the extra is replaced by the stored row with the same
						// id, so updateQuickNote works on the data currently in the database.
						NoteRecord quickRecord = md.getRecordById(item.getRecord().getId());
						item.setRecord(quickRecord);
						item = updateQuickNote(item, date, time);

					} else if (item.getRecord().getType().equalsIgnoreCase("Note")) {
						item = updateNote(item, date, time);

					} else if (item.getRecord().getType().equalsIgnoreCase("List")) {
						item = updateList(item, date, time);

					} else if (item.getRecord().getType().equalsIgnoreCase("Image")) {
						item = updateImage(item, date, time);

					} else if (item.getRecord().getType().equalsIgnoreCase("Map")) {
						item = updateMap(item, date, time);

					}
					// Runs for every record type. A type matched by none of the branches above is
					// saved with its data unchanged.
					saveAndNotify(item);
					NoteUtils.cancelNotification(NotificationSnoozeDismiss.this, notificationId);
					NoteUtils.broadcastTaskUpdate(NotificationSnoozeDismiss.this);
					NotificationSnoozeDismiss.this.finish();
				}
			});
			timePicker.show();
		} else if (notificationAction.equalsIgnoreCase("DISMISS")) {
			NoteUtils.cancelNotification(this, notificationId);
			NoteUtils.broadcastTaskUpdate(this);
			this.finish();
		}
	}
}
