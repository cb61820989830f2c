/*
 * Turns the app's note models into the org.json shapes used for sync requests and stored details.
 * The image, list, map and note serializers each write one object with the shared reminder and
 * lock fields and wrap it in a one-element array. notesToJson combines them into the QuickNote
 * array according to each item's type. changeToJson and changeSetToJson build the request envelope
 * around a single master record. All methods are static and keep no state, and a caught
 * JSONException is printed, so callers receive a partly filled or empty result instead of an
 * exception.
 */
package app.json;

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
import app.NoteUtils;

public class JsonSerializer {

    /**
     * The object is appended after the try block, so if a put fails the array still holds the
     * fields written up to that point. In org.json, putting a null value removes the key, so an
     * image with a null title yields an object with no "Title" key.
     */
    public static JSONArray imageToJson(ImageItem image) {
        JSONObject obj = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            obj.put("Id", image.getId());
            obj.put("Title", image.getTitle());
            obj.put("ImagePath", image.getImagePath());
            obj.put("Color", image.getColor());
            obj.put("Date", image.getReminderDate());
            obj.put("Time", image.getReminderTime());
            obj.put("PositionID", image.getPosition());
            obj.put("LastModified", image.getLastModified());
            obj.put("ImageWidth", image.getWidth());
            obj.put("ImageHeight", image.getHeight());
            obj.put("ServerImageID", image.getServerId());
            obj.put("BeforeTime", image.getBeforeTime());
            obj.put("AlarmId", image.getAlarmId());
            obj.put("RepeatType", image.getRepeatType());
            obj.put("SnoozeTime", image.getSnoozeTime());
            obj.put("ReminderStatus", image.getReminderFlag());
            obj.put("Status", image.getStatus());
            obj.put("Lock", image.isLocked());
            obj.put("LockEnable", image.getLockState());
            obj.put("PinCode", image.getPinCode());
            // The recovery email key comes from AppConstants, so changing that constant changes
            // the key in every item serializer here at once.
            obj.put(AppConstants.recoveryEmailKey, image.getRecoveryEmail());
        } catch (JSONException e) { e.printStackTrace(); }
        jArray.put(obj);
        return jArray;
    }

    /**
     * Builds one Details entry from the master record. The item's already serialized detail goes
     * in as the TaskDetail string, not as nested JSON.
     */
    public static JSONObject changeToJson(ChangeRecord dataItem) {
        // If an exception is caught, the object holding the keys written so far is returned; null
        // is only the starting value.
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("Id", dataItem.getNote().getId());
            jObject.put("Title", dataItem.getNote().getTitle());
            jObject.put("Color", dataItem.getNote().getColor());
            jObject.put("Type", dataItem.getNote().getType());
            jObject.put("Time", dataItem.getNote().getTime());
            jObject.put("Date", dataItem.getNote().getDate());
            jObject.put("NewPositionId", dataItem.getNote().getPositionId());
            jObject.put("DragableStatus", dataItem.getNote().getDragableStatus());
            jObject.put("Status", dataItem.getNote().getStatus());
            jObject.put("ActionType", dataItem.getNote().getActionType());
            jObject.put("TaskDetail", dataItem.getNote().getData());
            jObject.put("ReminderEnable", dataItem.getNote().getReminderFlag());
            // Action 15 on a record whose server row id is "0" is sent as the integer 11. A 15 on
            // a record with server row "77" keeps the ActionType value written above.
            if (dataItem.getNote().getActionType().equalsIgnoreCase("15") && dataItem.getNote().getServerRowId().equalsIgnoreCase("0")) {
                jObject.put("ActionType", 11);
            }
        } catch (JSONException e) { e.printStackTrace(); }
        return jObject;
    }

    /**
     * The array append sits inside the try here, so a failed put returns an empty array. Each
     * entry becomes a SubTask object with SubTitle and Status, and a null or empty entry list
     * still writes an empty SubTask array.
     */
    public static JSONArray listToJson(ListItem dataItem) {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        JSONArray fArray = new JSONArray();
        try {
            jObject.put("Id", dataItem.getId());
            jObject.put("Title", dataItem.getTitle());
            jObject.put("Color", dataItem.getColor());
            jObject.put("Date", dataItem.getReminderDate());
            jObject.put("Time", dataItem.getReminderTime());
            jObject.put("PositionID", dataItem.getPosition());
            jObject.put("LastModified", dataItem.getLastModified());
            jObject.put("BeforeTime", dataItem.getBeforeTime());
            jObject.put("AlarmId", dataItem.getAlarmId());
            jObject.put("RepeatType", dataItem.getRepeatType());
            jObject.put("SnoozeTime", dataItem.getSnoozeTime());
            jObject.put("ReminderStatus", dataItem.getReminderFlag());
            jObject.put("Status", dataItem.getStatus());
            jObject.put("Lock", dataItem.isLocked());
            jObject.put("LockEnable", dataItem.getLockState());
            jObject.put("PinCode", dataItem.getPinCode());
            jObject.put(AppConstants.recoveryEmailKey, dataItem.getRecoveryEmail());
            if (dataItem.getEntries() != null && dataItem.getEntries().size() > 0) {
                ArrayList<ListEntry> items = dataItem.getEntries();
                for (ListEntry listItem : items) {
                    JSONObject eItem = new JSONObject();
                    eItem.put("SubTitle", listItem.getText());
                    eItem.put("Status", listItem.getStatus());
                    fArray.put(eItem);
                }
            }
            jObject.put("SubTask", fArray);
            jArray.put(jObject);
        } catch (JSONException e) { e.printStackTrace(); }
        return jArray;
    }

    /**
     * Writes the same keys, in the same order, with the same failure behaviour as listToJson, so
     * both give the same output for the same item.
     */
    public static JSONArray listToJsonLegacy(ListItem dataItem) {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        JSONArray fArray = new JSONArray();
        try {
            jObject.put("Id", dataItem.getId());
            jObject.put("Title", dataItem.getTitle());
            jObject.put("Color", dataItem.getColor());
            jObject.put("Date", dataItem.getReminderDate());
            jObject.put("Time", dataItem.getReminderTime());
            jObject.put("PositionID", dataItem.getPosition());
            jObject.put("LastModified", dataItem.getLastModified());
            jObject.put("BeforeTime", dataItem.getBeforeTime());
            jObject.put("AlarmId", dataItem.getAlarmId());
            jObject.put("RepeatType", dataItem.getRepeatType());
            jObject.put("SnoozeTime", dataItem.getSnoozeTime());
            jObject.put("ReminderStatus", dataItem.getReminderFlag());
            jObject.put("Status", dataItem.getStatus());
            jObject.put("Lock", dataItem.isLocked());
            jObject.put("LockEnable", dataItem.getLockState());
            jObject.put("PinCode", dataItem.getPinCode());
            jObject.put(AppConstants.recoveryEmailKey, dataItem.getRecoveryEmail());
            if (dataItem.getEntries() != null && dataItem.getEntries().size() > 0) {
                ArrayList<ListEntry> items = dataItem.getEntries();
                for (ListEntry listItem : items) {
                    JSONObject eItem = new JSONObject();
                    eItem.put("SubTitle", listItem.getText());
                    eItem.put("Status", listItem.getStatus());
                    fArray.put(eItem);
                }
            }
            jObject.put("SubTask", fArray);
            jArray.put(jObject);
        } catch (JSONException e) { e.printStackTrace(); }
        return jArray;
    }

    /**
     * The map's description is written under "Address", and Latitude and Longitude replace the
     * image or subtask fields. As in imageToJson, the object is appended even when a put fails.
     */
    public static JSONArray mapToJson(MapItem dataItem) {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObject.put("Id", dataItem.getId());
            jObject.put("Title", dataItem.getTitle());
            jObject.put("Address", dataItem.getDescription());
            jObject.put("Color", dataItem.getColor());
            jObject.put("Date", dataItem.getReminderDate());
            jObject.put("Time", dataItem.getReminderTime());
            jObject.put("PositionID", dataItem.getPosition());
            jObject.put("Latitude", dataItem.getLatitude());
            jObject.put("Longitude", dataItem.getLongitude());
            jObject.put("LastModified", dataItem.getLastModified());
            jObject.put("BeforeTime", dataItem.getBeforeTime());
            jObject.put("AlarmId", dataItem.getAlarmId());
            jObject.put("RepeatType", dataItem.getRepeatType());
            jObject.put("SnoozeTime", dataItem.getSnoozeTime());
            jObject.put("ReminderStatus", dataItem.getReminderFlag());
            jObject.put("Status", dataItem.getStatus());
            jObject.put("Lock", dataItem.isLocked());
            jObject.put("LockEnable", dataItem.getLockState());
            jObject.put("PinCode", dataItem.getPinCode());
            jObject.put(AppConstants.recoveryEmailKey, dataItem.getRecoveryEmail());
        } catch (JSONException e) { e.printStackTrace(); }
        jArray.put(jObject);
        return jArray;
    }

    /**
     * The append is inside the try, so a failed put returns an empty array. On success the array
     * holds exactly one object, which includes a Description field.
     */
    public static JSONArray noteToJson(NoteItem dataItem) {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObject.put("Id", dataItem.getId());
            jObject.put("Title", dataItem.getTitle());
            jObject.put("Description", dataItem.getDescription());
            jObject.put("Color", dataItem.getColor());
            jObject.put("Date", dataItem.getReminderDate());
            jObject.put("Time", dataItem.getReminderTime());
            jObject.put("PositionID", dataItem.getPosition());
            jObject.put("LastModified", dataItem.getLastModified());
            jObject.put("BeforeTime", dataItem.getBeforeTime());
            jObject.put("AlarmId", dataItem.getAlarmId());
            jObject.put("RepeatType", dataItem.getRepeatType());
            jObject.put("SnoozeTime", dataItem.getSnoozeTime());
            jObject.put("ReminderStatus", dataItem.getReminderFlag());
            jObject.put("Status", dataItem.getStatus());
            jObject.put("Lock", dataItem.isLocked());
            jObject.put("LockEnable", dataItem.getLockState());
            jObject.put("PinCode", dataItem.getPinCode());
            jObject.put(AppConstants.recoveryEmailKey, dataItem.getRecoveryEmail());
            jArray.put(jObject);
        } catch (JSONException e) { e.printStackTrace(); }
        return jArray;
    }

    /**
     * Writes the same keys as noteToJson and fails the same way, returning an empty array.
     */
    public static JSONArray noteToJsonLegacy(NoteItem dataItem) {
        JSONObject jObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObject.put("Id", dataItem.getId());
            jObject.put("Title", dataItem.getTitle());
            jObject.put("Description", dataItem.getDescription());
            jObject.put("Color", dataItem.getColor());
            jObject.put("Date", dataItem.getReminderDate());
            jObject.put("Time", dataItem.getReminderTime());
            jObject.put("PositionID", dataItem.getPosition());
            jObject.put("LastModified", dataItem.getLastModified());
            jObject.put("BeforeTime", dataItem.getBeforeTime());
            jObject.put("AlarmId", dataItem.getAlarmId());
            jObject.put("RepeatType", dataItem.getRepeatType());
            jObject.put("SnoozeTime", dataItem.getSnoozeTime());
            jObject.put("ReminderStatus", dataItem.getReminderFlag());
            jObject.put("Status", dataItem.getStatus());
            jObject.put("Lock", dataItem.isLocked());
            jObject.put("LockEnable", dataItem.getLockState());
            jObject.put("PinCode", dataItem.getPinCode());
            jObject.put(AppConstants.recoveryEmailKey, dataItem.getRecoveryEmail());
            jArray.put(jObject);
        } catch (JSONException e) { e.printStackTrace(); }
        return jArray;
    }

    /**
     * Each item becomes {"Type":t, key:[object]}, with the nested array built by the matching
     * serializer. A Note item, for example, gives {"Type":"Note","Note":[{...}]}. Matching ignores
     * case, but the inner key is always the capitalised literal, while Type keeps the item's own
     * spelling. An unrecognised type keeps only its Type key, and a null or empty item list
     * returns an empty array.
     */
    public static JSONArray notesToJson(QuickNoteData noteData) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (noteData.getItems() != null && noteData.getItems().size() > 0) {
                for (TaskItem dataItem : noteData.getItems()) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("Type", dataItem.getType());
                    String type = dataItem.getType();
                    if (type.equalsIgnoreCase("Note")) {
                        jObject.put("Note", noteToJson(dataItem.getNote()));
                    } else if(type.equalsIgnoreCase("List")) {
                        jObject.put("List", listToJson(dataItem.getList()));
                    } else if(type.equalsIgnoreCase("Map")) {
                        jObject.put("Map", mapToJson(dataItem.getMap()));
                    } else if(type.equalsIgnoreCase("Image")) {
                        jObject.put("Image", imageToJson(dataItem.getImage()));
                    }
                    // Every item is appended, so the output has one entry per input item, in input
                    // order.
                    jsonArray.put(jObject);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
        return jsonArray;
    }

    /**
     * Wraps one change in the request envelope
     * {"Changes":[{"Details":[change],"ClientRowId":...,"ServerRowId":...,"LastUpdatedOnClient":...}],"CurrentRevisionId":...,"UserId":...}.
     * The client row id is the record's position id, and the timestamp is taken at serialization
     * time, not read from the record.
     */
    public static JSONObject changeSetToJson(ChangeRecord dataItem) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            JSONArray jArray = new JSONArray();
            JSONObject jObject2 = new JSONObject();
            JSONArray jArray2 = new JSONArray();
            jArray2.put(changeToJson(dataItem));
            jObject2.put("Details", jArray2);
            jObject2.put("ClientRowId", dataItem.getNote().getPositionId());
            jObject2.put("ServerRowId", dataItem.getNote().getServerRowId());
            jObject2.put("LastUpdatedOnClient", NoteUtils.utcTimestamp());
            jArray.put(jObject2);
            jObject.put("Changes", jArray);
            jObject.put("CurrentRevisionId", dataItem.getNote().getRevisionId());
            jObject.put("UserId", dataItem.getNote().getUserID());
        } catch (JSONException e) { e.printStackTrace(); }
        return jObject;
    }
}
