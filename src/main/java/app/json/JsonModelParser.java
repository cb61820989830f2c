/*
 * Turns JSON from storage or a sync server into the app's model objects. parseQuickNote walks a
 * "QuickNote" array and, by each entry's "Type", hands its nested objects to parseNote, parseList,
 * parseMap or parseImage; parseList in turn builds its entries with parseSubTask. The four item
 * parsers read the same shape: required basic fields first, then optional lock fields, then
 * optional reminder fields, each in its own try so a failure in one group does not undo the
 * earlier ones. parseSyncItems is a separate path that reads a top-level array of change records
 * into ChangeRecord objects.
 */
package app.json;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ChangeRecord;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.AppConstants;
import app.PrefKeys;

public class JsonModelParser {

	// --------------------------- parseQuickNote Start
	// Here--------------------------
	public static QuickNoteData parseQuickNote(JSONObject json) {
		// The result is created inside the try, so it is null only if construction itself fails;
		// if "QuickNote" is missing, the caller gets an empty QuickNoteData with no item list set.
		QuickNoteData quickNoteData = null;
		
		try {
			quickNoteData = new QuickNoteData();

			JSONArray taskItem = json.getJSONArray("QuickNote");
			ArrayList<TaskItem> arrayTaskItems = new ArrayList<TaskItem>();

			for (int i = 0; i < taskItem.length(); i++) {
				TaskItem item = new TaskItem();
				JSONObject eachItem = taskItem.getJSONObject(i);

				// "Type" is required: a missing key throws out of the loop to the outer catch,
				// which drops all items built so far because setItems is never reached.
				String data = eachItem.getString("Type");
				item.setType(data);

				// Type matching ignores case, so "note" and "NOTE" both take this branch; a type
				// that matches none of the four branches still yields an item that carries only
				// its type.
				if (data.equalsIgnoreCase("Note")) {
					
					// Each branch has its own try, so a bad nested array or object stops only that
					// branch's remaining entries, and the item is still added after it.
					try {
						
						JSONArray notes = eachItem.getJSONArray("Note");
						

						for (int j = 0; j < notes.length(); j++) {
							// The setter is called once per array element on the same TaskItem;
							// what it keeps across repeated calls depends on TaskItem.
							item.setNote(JsonModelParser.parseNote(notes
									.getJSONObject(j)));
						}
					} catch (JSONException e2) {
						
						e2.printStackTrace();
					}

				} else if (data.equalsIgnoreCase("List")) {
					
					try {
						JSONArray list = eachItem.getJSONArray("List");
						

						for (int k = 0; k < list.length(); k++) {
							item.setList(JsonModelParser.parseList(list
									.getJSONObject(k)));
						}
					} catch (JSONException e2) {
						
						e2.printStackTrace();
					}
				} else if (data.equalsIgnoreCase("Map")) {
					
					try {
						JSONArray map = eachItem.getJSONArray("Map");
						

						for (int k = 0; k < map.length(); k++) {
							item.setMap(JsonModelParser.parseMap(map
									.getJSONObject(k)));
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} else if (data.equalsIgnoreCase("Image")) {
					
					try {
						JSONArray image = eachItem.getJSONArray("Image");
						
						for (int k = 0; k < image.length(); k++) {
							item.setImage(JsonModelParser.parseImage(image
									.getJSONObject(k)));
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}

				arrayTaskItems.add(item);
				
			}
			quickNoteData.setItems(arrayTaskItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return quickNoteData;
	}

	// --------------------------- parseQuickNote End Here
	// --------------------------



	// --------------------------- parseNote Start Here
	// --------------------------
	public static NoteItem parseNote(JSONObject eachNote) {
		// All six basic fields are required; if any is missing or has the wrong type, the item is
		// returned at once with only the fields read before the failing key, and no lock or
		// reminder defaults are applied.
		NoteItem noteItem = null;
		try {
			noteItem = new NoteItem();
			noteItem.setTitle(eachNote.getString("Title"));
			noteItem.setDescription(eachNote.getString("Description"));
			noteItem.setColor(eachNote.getInt("Color"));
			noteItem.setPosition(eachNote.getInt("PositionID"));
			noteItem.setLastModified(eachNote.getString("LastModified"));
			noteItem.setStatus(eachNote.getString("Status"));
			
		} catch (JSONException e) {

			e.printStackTrace();
			return noteItem;
		}
		
		try {
			
			// The test looks at the whole serialized object text, so it is true whenever "Lock"
			// appears anywhere in it, including inside "LockEnable" or a value. If the "Lock" key
			// itself is absent, getString throws and the catch below marks the item unlocked.
			if (String.valueOf(eachNote).contains("Lock"))
			{
				// An empty or non-"true" value gives false, so only "true" in any case locks the
				// note; for example "TRUE" gives true and "yes" gives false.
				noteItem.setLocked(eachNote.getString("Lock") != null && !eachNote.getString("Lock").equalsIgnoreCase("")
						? eachNote.getString("Lock").equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE
						: Boolean.FALSE);
				// The lock state is kept only when it equals AppConstants.lockEnableKey (ignoring
				// case); any other value is replaced by lockDisableKey.
				if (eachNote.getString("LockEnable")!=null && 
						eachNote.getString("LockEnable").equalsIgnoreCase(AppConstants.lockEnableKey))
					noteItem.setLockState(eachNote.getString("LockEnable"));
				else
					noteItem.setLockState(AppConstants.lockDisableKey);
				
				if (eachNote.getString("PinCode")!=null && (!eachNote.getString("PinCode").equalsIgnoreCase(""))) 
					noteItem.setPinCode(eachNote.getString("PinCode"));
				else
					noteItem.setPinCode("");
				
				// PinCode and the recovery email key are also required in this branch; a missing
				// one throws after the lock flag was already set, and the catch then overwrites it
				// with unlocked.
				if (eachNote.getString(AppConstants.recoveryEmailKey)!=null && !eachNote.getString(AppConstants.recoveryEmailKey).equalsIgnoreCase(""))
					noteItem.setRecoveryEmail(eachNote.getString(AppConstants.recoveryEmailKey));
				else
					noteItem.setRecoveryEmail("");
			}
			else
			{
			
				noteItem.setLocked(false);
				noteItem.setLockState(AppConstants.lockDisableKey);
			 }
				} catch (Exception e) {				
				
					e.printStackTrace();

					// The fallback sets both the flag and the state, so a half-read lock block
					// always ends as unlocked and disabled.
					noteItem.setLocked(false);
					noteItem.setLockState(AppConstants.lockDisableKey);
				 }
		try
		{
			// A "Date" without "Time" sets the date and then throws, which skips the repeat block
			// too; that exception is only logged and the item is still returned.
			if(eachNote.has("Date"))
			{
				
				noteItem.setReminderDate(eachNote.getString("Date"));
				noteItem.setReminderTime(eachNote.getString("Time"));
				
			}
			
			// "RepeatType" is the marker for the whole alarm group: when it is present, AlarmId,
			// ReminderStatus, SnoozeTime and BeforeTime must all be present as well, or the fields
			// after the missing one stay unset.
			if(eachNote.has("RepeatType"))
			{
				
				noteItem.setAlarmId(eachNote.getInt("AlarmId"));
				noteItem.setReminderFlag(eachNote.getInt("ReminderStatus"));
				noteItem.setSnoozeTime(eachNote.getString("SnoozeTime"));
				noteItem.setBeforeTime(eachNote.getString("BeforeTime"));
				noteItem.setRepeatType(eachNote.getString("RepeatType"));
				
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
		return noteItem;
	}

	// --------------------------- parseNote End Here --------------------------

	// --------------------------- parseList Start Here
	// --------------------------
	public static ListItem parseList(JSONObject eachList) {
		// Unlike parseNote, the item is created outside the try, so the early return on a missing
		// basic field always gives a non-null, partly filled ListItem.
		ListItem listItem = new ListItem();
		
		try {
			
			listItem.setTitle(eachList.getString("Title"));
			listItem.setColor(eachList.getInt("Color"));
			listItem.setPosition(eachList.getInt("PositionID"));
			listItem.setLastModified(eachList.getString("LastModified"));
			listItem.setStatus(eachList.getString("Status"));
			
		} catch (JSONException e1) {

			e1.printStackTrace();
			return listItem;
		}
		
		
		try
		{
		
		
			if (String.valueOf(eachList).contains("Lock"))
			{
				
				// A non-empty "Lock" other than "true" makes no setLocked call, leaving the flag
				// at whatever ListItem starts with; only an empty value sets false here.
				if(eachList.getString("Lock") !=null && !eachList.getString("Lock").equalsIgnoreCase(""))
				{
					
					if(eachList.getString("Lock").equalsIgnoreCase("true"))
					{
						listItem.setLocked(true);
					}
				}
				else
				{
					listItem.setLocked(false);
				}
				
				if (eachList.getString("LockEnable")!=null && 
						eachList.getString("LockEnable").equalsIgnoreCase(AppConstants.lockEnableKey))
					listItem.setLockState(eachList.getString("LockEnable"));
				else
					listItem.setLockState(AppConstants.lockDisableKey);
				
				if (eachList.getString("PinCode")!=null && (!eachList.getString("PinCode").equalsIgnoreCase(""))) 
					listItem.setPinCode(eachList.getString("PinCode"));
				else
					listItem.setPinCode("");
				
				if (eachList.getString(AppConstants.recoveryEmailKey)!=null && !eachList.getString(AppConstants.recoveryEmailKey).equalsIgnoreCase(""))
					listItem.setRecoveryEmail(eachList.getString(AppConstants.recoveryEmailKey));
				else
					listItem.setRecoveryEmail("");
			}
			else
			{
			
				listItem.setLocked(false);
				listItem.setLockState(AppConstants.lockDisableKey);
			 }
				}
				catch (Exception e) {

			
					e.printStackTrace();

					listItem.setLocked(false);
					listItem.setLockState(AppConstants.lockDisableKey);
			 }

		try
		 {
			if(eachList.has("Date"))
			{
				listItem.setReminderDate(eachList.getString("Date"));
				listItem.setReminderTime(eachList.getString("Time"));
				
			}
			if(eachList.has("RepeatType"))
			{
				listItem.setAlarmId(eachList.getInt("AlarmId"));
				listItem.setReminderFlag(eachList.getInt("ReminderStatus"));
				listItem.setSnoozeTime(eachList.getString("SnoozeTime"));
				listItem.setBeforeTime(eachList.getString("BeforeTime"));
				listItem.setRepeatType(eachList.getString("RepeatType"));
			}
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		try {
			
			// A missing "SubTask" array or a non-object element skips setEntries entirely, so the
			// list then has no entry collection from this call, not an empty one.
			ArrayList<ListEntry> listEntries = new ArrayList<ListEntry>();
			JSONArray subTask = eachList.getJSONArray("SubTask");
			

			for (int i = 0; i < subTask.length(); i++) {
				listEntries.add(JsonModelParser.parseSubTask(subTask
						.getJSONObject(i)));
				
			}
			listItem.setEntries(listEntries);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return listItem;
	}

	// --------------------------- parseList End Here --------------------------

	// --------------------------- parseMap Start Here
	// --------------------------
	public static MapItem parseMap(JSONObject eachMap) {
		// Maps store their description under "Address" and need "Latitude" and "Longitude" as
		// strings; these join the other required fields, and any missing one returns the partly
		// filled item.
		MapItem mapItem = null;
		try {
			mapItem = new MapItem();
			mapItem.setTitle(eachMap.getString("Title"));
			mapItem.setDescription(eachMap.getString("Address"));
			mapItem.setColor(eachMap.getInt("Color"));
			mapItem.setLatitude(eachMap.getString("Latitude"));
			mapItem.setLongitude(eachMap.getString("Longitude"));
			mapItem.setPosition(eachMap.getInt("PositionID"));
			mapItem.setLastModified(eachMap.getString("LastModified"));
			mapItem.setStatus(eachMap.getString("Status"));

		} catch (JSONException e) {
			
			e.printStackTrace();
			return mapItem;
		}
	
		try
		{
			
			if (String.valueOf(eachMap).contains("Lock"))
			{
				
				// As in parseList, a non-empty "Lock" that is not "true" leaves the locked flag
				// untouched.
				if(eachMap.getString("Lock") !=null && !eachMap.getString("Lock").equalsIgnoreCase(""))
				{
					
					if(eachMap.getString("Lock").equalsIgnoreCase("true"))
					{
						mapItem.setLocked(true);
					}
				}
				else
				{
					mapItem.setLocked(false);
				}
				
				if (eachMap.getString("LockEnable")!=null && 
						eachMap.getString("LockEnable").equalsIgnoreCase(AppConstants.lockEnableKey))
					mapItem.setLockState(eachMap.getString("LockEnable"));
				else
					mapItem.setLockState(AppConstants.lockDisableKey);
				
				if (eachMap.getString("PinCode")!=null && (!eachMap.getString("PinCode").equalsIgnoreCase(""))) 
					mapItem.setPinCode(eachMap.getString("PinCode"));
				else
					mapItem.setPinCode("");
				
				if (eachMap.getString(AppConstants.recoveryEmailKey)!=null && !eachMap.getString(AppConstants.recoveryEmailKey).equalsIgnoreCase(""))
					mapItem.setRecoveryEmail(eachMap.getString(AppConstants.recoveryEmailKey));
				else
					mapItem.setRecoveryEmail("");
			}
			else
			{
			
				mapItem.setLocked(false);
				mapItem.setLockState(AppConstants.lockDisableKey);
			 }
				}
				catch (Exception e) {

			
					e.printStackTrace();

					mapItem.setLocked(false);
					mapItem.setLockState(AppConstants.lockDisableKey);
			 }
		
		try
		 {
			if(eachMap.has("Date"))
			{
				mapItem.setReminderDate(eachMap.getString("Date"));
				mapItem.setReminderTime(eachMap.getString("Time"));
			}
			// Here RepeatType is set before SnoozeTime and BeforeTime, so if either of those two
			// is missing the repeat type is still kept.
			if(eachMap.has("RepeatType"))
			{
				mapItem.setAlarmId(eachMap.getInt("AlarmId"));
				mapItem.setReminderFlag(eachMap.getInt("ReminderStatus"));
				mapItem.setRepeatType(eachMap.getString("RepeatType"));
				mapItem.setSnoozeTime(eachMap.getString("SnoozeTime"));
				mapItem.setBeforeTime(eachMap.getString("BeforeTime"));
			}
			
			
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		return mapItem;
	}

	// --------------------------- parseMap End Here --------------------------

	// --------------------------- parseImage Start Here
	// --------------------------
	public static ImageItem parseImage(JSONObject eachImage) {
		ImageItem imageItem = null;
		try {
			imageItem = new ImageItem();

			imageItem.setTitle(eachImage.getString("Title"));
			imageItem.setImagePath(eachImage.getString("ImagePath"));
			imageItem.setColor(eachImage.getInt("Color"));
			imageItem.setPosition(eachImage.getInt("PositionID"));				
			imageItem.setWidth(eachImage.getString("ImageWidth"));
			imageItem.setHeight(eachImage.getString("ImageHeight"));
			// "ServerImageID" must be an integer and is required, while "LastModified" is optional
			// here, unlike the other item parsers.
			imageItem.setServerId(eachImage.getInt("ServerImageID"));
			
			if(eachImage.has("LastModified"))
			{
				imageItem.setLastModified(eachImage.getString("LastModified"));
			}
			imageItem.setStatus(eachImage.getString("Status"));

		} catch (JSONException e) {
			
			e.printStackTrace();
			return imageItem;
		}
	
		try
		{
		
		
			if (String.valueOf(eachImage).contains("Lock"))
			{
				
				// An empty "Lock" gives false, "true" in any case gives true, and any other value
				// leaves the flag unchanged.
				if(eachImage.getString("Lock") !=null && !eachImage.getString("Lock").equalsIgnoreCase(""))
				{
					
					if(eachImage.getString("Lock").equalsIgnoreCase("true"))
					{
						imageItem.setLocked(true);
					}
				}
				else
				{
					imageItem.setLocked(false);
				}
				
				if (eachImage.getString("LockEnable")!=null && 
						eachImage.getString("LockEnable").equalsIgnoreCase(AppConstants.lockEnableKey))
					imageItem.setLockState(eachImage.getString("LockEnable"));
				else
					imageItem.setLockState(AppConstants.lockDisableKey);
				
				if (eachImage.getString("PinCode")!=null && (!eachImage.getString("PinCode").equalsIgnoreCase(""))) 
					imageItem.setPinCode(eachImage.getString("PinCode"));
				else
					imageItem.setPinCode("");
				
				if (eachImage.getString(AppConstants.recoveryEmailKey)!=null && !eachImage.getString(AppConstants.recoveryEmailKey).equalsIgnoreCase(""))
					imageItem.setRecoveryEmail(eachImage.getString(AppConstants.recoveryEmailKey));
				else
					imageItem.setRecoveryEmail("");
			}
			else
			{
			
				imageItem.setLocked(false);
				imageItem.setLockState(AppConstants.lockDisableKey);
			 }
				}
				catch (Exception e) {

			
					e.printStackTrace();

					imageItem.setLocked(false);
					imageItem.setLockState(AppConstants.lockDisableKey);
			 }
		
		
		try
		 {
			if(eachImage.has("Date"))
			{
				imageItem.setReminderDate(eachImage.getString("Date"));
				imageItem.setReminderTime(eachImage.getString("Time"));
				
			}
			// The whole alarm group is read only when "RepeatType" exists; a missing AlarmId or
			// ReminderStatus stops the block before any of its setters run.
			if(eachImage.has("RepeatType"))
			{
				imageItem.setAlarmId(eachImage.getInt("AlarmId"));
				imageItem.setReminderFlag(eachImage.getInt("ReminderStatus"));
				imageItem.setRepeatType(eachImage.getString("RepeatType"));
				imageItem.setSnoozeTime(eachImage.getString("SnoozeTime"));
				imageItem.setBeforeTime(eachImage.getString("BeforeTime"));
			}
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		
		
		return imageItem;
	}

	// --------------------------- parseImage End Here --------------------------

	// --------------------------- parseSubTask Start Here
	// --------------------------
	public static ListEntry parseSubTask(JSONObject eachSubTask) {
		// If "SubTitle" is missing the entry is returned with nothing set; if only "Status" is
		// missing, the text is kept.
		ListEntry listEntry = null;
		try {
			listEntry = new ListEntry();
			
			listEntry.setText(eachSubTask.getString("SubTitle"));
			listEntry.setStatus(eachSubTask.getString("Status"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return listEntry;
	}

	// --------------------------- parseSubTask End Here --------------------------

	public static ArrayList<ChangeRecord> parseSyncItems(String jsonString,
			Context context) {

		ArrayList<ChangeRecord> changeRecord = null;
		JSONArray jsonArray = null;
		ChangeRecord objChangeRecord = null;
		// Null, empty text and text that is not a JSON array all return null rather than an empty
		// list, so callers must check for null.
		if (jsonString == null || jsonString.equalsIgnoreCase("")) {

			return null;
		} else {
			try {

				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e1) {

				e1.printStackTrace();
				return null;
			}

			changeRecord = new ArrayList<ChangeRecord>();

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject;
				
				try {
					jsonObject = (JSONObject) jsonArray.getJSONObject(i);
					String strRevisionId = null, strServerRowId = null, strClientRowId = null, strDeleted = null;
					JSONArray detailsArray = null;
					JSONObject detailsObject = null;

					// The four id and flag keys are required in every record; one missing key in
					// any record makes the whole method return null, discarding records already
					// parsed.
					strRevisionId = jsonObject.getString(PrefKeys.revisionIdKey);
					strServerRowId = jsonObject.getString("ServerRowId");

					strClientRowId = jsonObject.getString("ClientRowId");

					strDeleted = jsonObject.getString("Deleted");

					// "Details" is optional
					try {
						// A missing "Details" is ignored on purpose, leaving detailsArray null, so
						// such a record carries only its ids and the deleted flag.
						detailsArray = jsonObject.getJSONArray("Details");
					} catch (JSONException e1) {
						
					}

					objChangeRecord = new ChangeRecord();
					objChangeRecord.getNote().setRevisionId(strRevisionId);
					// The client row id arrives as a string and is converted to the note's integer
					// id, for example "42" becomes 42.
					objChangeRecord.getNote().setId(Integer.parseInt(strClientRowId));
					objChangeRecord.getNote().setServerRowId(strServerRowId);
					objChangeRecord.setDeleted(strDeleted);

					if (detailsArray != null) {
						
						// Every detail object writes onto the same note of this record, so with
						// several details the values set last come from the final element.
						for (int j = 0; j < detailsArray.length(); j++) {

							detailsObject = (JSONObject) detailsArray.getJSONObject(j);

								objChangeRecord.getNote().setTitle(
										detailsObject.getString("Title"));
				
								objChangeRecord.getNote().setColor(
											detailsObject.getInt("Color"));
								objChangeRecord.getNote().setTime(
										detailsObject.getString("Time"));
								objChangeRecord.getNote().setDate(
										detailsObject.getString("Date"));
								objChangeRecord.getNote()
										.setPositionId(
												detailsObject
														.getInt("NewPositionId"));
								objChangeRecord
										.getNote()
										.setDragableStatus(
												detailsObject
														.getString("DragableStatus"));
								objChangeRecord.getNote().setType(
										detailsObject.getString("Type"));
								objChangeRecord.getNote().setStatus(
										detailsObject.getString("Status"));
								objChangeRecord
										.getNote()
										.setActionType(
												detailsObject
														.getString("ActionType"));
							// "ReminderEnable" is optional and defaults to 0 when absent.
							if(detailsObject.has("ReminderEnable"))
							{
								objChangeRecord
										.getNote()
										.setReminderFlag(detailsObject
												.getInt("ReminderEnable"));	
							}
							else
							{
								objChangeRecord
								.getNote()
								.setReminderFlag(0);
							}
							// A missing "TaskDetail" is caught here and stored as an empty string,
							// so it does not fail the record the way the required detail fields
							// do.
							try {
								
										if(!detailsObject.getString("TaskDetail").equalsIgnoreCase("") && detailsObject.getString("TaskDetail")!=null)
										{
											objChangeRecord.getNote()
											.setData(
													detailsObject
															.getString("TaskDetail"));
										}
										else
										{
											objChangeRecord.getNote()
											.setData("");
										}
									
							} catch (JSONException e) {
								
								objChangeRecord.getNote()
								.setData("");
							}

							
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					return null;
				}

				// The record is added only after all its details parsed; an error before this
				// point has already returned null.
				changeRecord.add(objChangeRecord);
			}
		}
		return changeRecord;
	}
}
