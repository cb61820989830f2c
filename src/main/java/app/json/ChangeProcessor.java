/*
 * Applies one incoming change record to the local master table. It stamps the record as synced and
 * finds the matching local row through its server row id. It then rewrites Image and QuickNote
 * details so image items carry a status and old image files are removed, and finally inserts or
 * updates the row. processChange drives the flow and calls buildQuickNoteJson and deleteFile,
 * while NoteSyncManager parses image details and receives QuickNote changes afterwards. Each call
 * opens its own MasterDao, and buildQuickNoteJson opens another when it must read the previously
 * stored detail.
 */
package app.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ImageItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;

public class ChangeProcessor {
    /**
     * Returns the local row id that was matched. A record with no match is inserted and returns 0,
     * even though its new id is written into the record itself.
     */
    public int processChange(NoteRecord change,Context context) {
        MasterDao mDb = new MasterDao(context);
        change.setSyncStatus("true");
        change.setLastUpdatedUTCDate(NoteUtils.currentDateTimeString());
        String actionType = change.getType();
        int localRowId = 0;
        // A server row id of "0" marks a record the server has not numbered, so localRowId stays 0
        // and later selects the insert path. Any other value is looked up by position, server id
        // and user, and a lookup result of 0 also leads to an insert.
        if (!change.getServerRowId().equalsIgnoreCase("0")) {
            localRowId = mDb.getPositionByServerIdAndUser(change.getPositionId(), change.getServerRowId(), change.getUserID());
        } else if (change.getPositionId()==0 && change.getServerRowId().equalsIgnoreCase("0")) {
            localRowId = 0;
        }
        if (change.getData() != null && !change.getData().equalsIgnoreCase("")) {
            // An Image detail that does not parse is stored as received.
            ImageItem image = actionType.equalsIgnoreCase("Image") ? new NoteSyncManager(context).getImage(change) : null;
            if (image != null) {
                NoteSyncManager manager = new NoteSyncManager(context);
                NoteRecord existingChange = mDb.getTaskByServerRowId(change.getServerRowId());
                if (existingChange != null) {
                    ImageItem oldImage = manager.getImage(existingChange);
                    // A different server image id marks the item "2" and, when a local row already
                    // existed, deletes the old file. An equal id keeps the stored file path and
                    // marks the item "1".
                    if (image.getServerId() != oldImage.getServerId()) {
                        image.setStatus("2");
                        try {
                            JSONObject json = new JSONObject();
                            JSONArray syncArr = JsonSerializer.imageToJson(image);
                            json.put("Image", syncArr);
                            change.setData(json.toString());
                        } catch (JSONException e) { e.printStackTrace(); }
                        if (localRowId != 0) deleteFile(oldImage.getImagePath());
                    } else {
                        image.setStatus("1");
                        image.setImagePath(oldImage.getImagePath());
                        try {
                            JSONObject json = new JSONObject();
                            JSONArray syncArr = JsonSerializer.imageToJson(image);
                            json.put("Image", syncArr);
                            change.setData(json.toString());
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                } else {
                    // With no stored record for this server row id there is no old file to reuse,
                    // so the item is marked "2" and keeps the path it arrived with.
                    image.setStatus("2");
                    try {
                        JSONObject json = new JSONObject();
                        JSONArray syncArr = JsonSerializer.imageToJson(image);
                        Log.e("tag", "new ssss===>" + syncArr.length());
                        json.put("Image", syncArr);
                        change.setData(json.toString());
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            } else if (actionType.equalsIgnoreCase("QuickNote")) {
                // Build QuickNote json
                JSONObject result = buildQuickNoteJson(change, localRowId, context);
                // A null result means the detail did not parse, and the original detail is then
                // stored unchanged.
                if (result != null) change.setData(result.toString());
            }
        }
        // On the insert path the new row id becomes both the record id and its position id, and
        // the record is written again so the stored row carries them. For example, an insert
        // returning 57 leaves id and position at 57, while the method still returns 0.
        if (localRowId == 0) {
            long r = mDb.insertTask(change);
            change.setId((int) r);
            change.setPositionId((int) r);
            mDb.updateTaskLogged(change);
        } else {
            change.setPositionId(localRowId);
            mDb.updateTaskWithUser(change);
        }
        mDb.reset();

        // quick notes are followed up with the stored auth token
        if (change.getData() != null && !change.getData().equalsIgnoreCase("")) {
            if (actionType.equalsIgnoreCase("Image")) {
                NoteSyncManager manager = new NoteSyncManager(context);
                ImageItem image = manager.getImage(change);
                // Re-parses the detail that was just stored; every path through this block ends by
                // returning localRowId.
                if (image == null || !image.getStatus().equalsIgnoreCase("2")) {
                    return localRowId;
                }
            } else if (actionType.equalsIgnoreCase("QuickNote")) {
                SharedPreferences sPrefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                String tokenType = sPrefs.getString(PrefKeys.tokenTypeKey, "bearer");
                String accessToken = sPrefs.getString(PrefKeys.accessTokenKey, "");
                // With nothing stored in preferences, the value is "bearer " followed by an empty
                // token.
                String authToken = tokenType + " " + accessToken;
                NoteSyncManager manager = new NoteSyncManager(context);
                manager.downloadPending(authToken, change);
            }
        }

        return localRowId;
    }
    /**
     * A missing file is ignored, and the boolean result of delete is not checked.
     */
    public void deleteFile(String path) { File f = new File(path); if (f.exists()) f.delete(); }
    /**
     * Builds {"QuickNote":[...]} from the change's detail with every image item set to status "2".
     * On a JSON error, null is returned.
     */
    public JSONObject buildQuickNoteJson(NoteRecord change, int localRowId, Context context) {
        JSONObject json = null;
        try {
            // Parsing the incoming detail first means a malformed detail throws before any old
            // file is touched.
            json = new JSONObject(change.getData());
            QuickNoteData data = JsonModelParser.parseQuickNote(json);
                // Image files from the previously stored detail are deleted only after the
                // incoming detail has been parsed.
                if (localRowId != 0) {
                MasterDao mDb = new MasterDao(context);
                NoteRecord oldChange = mDb.getTaskByServerRowId(change.getServerRowId());
                if (oldChange != null && oldChange.getData()!=null && !oldChange.getData().equalsIgnoreCase("")) {
                    // json is reused here for the stored detail and is replaced with a fresh
                    // object before the result is built.
                    json = new JSONObject(oldChange.getData());
                    QuickNoteData oldData = JsonModelParser.parseQuickNote(json);
                    ArrayList<TaskItem> items = oldData.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        TaskItem item = items.get(i);
                        if (item.getType().equalsIgnoreCase("Image")) {
                            // Every Image item in the stored detail has its file deleted, whatever
                            // the incoming detail holds.
                            deleteFile(item.getImage().getImagePath());
                        }
                    }
                }
            }

            ArrayList<TaskItem> items = data.getItems();
            for (int i = 0; i < items.size(); i++) {
                TaskItem item = items.get(i);
                // Only Image items are changed; Note, List and Map items pass to the serializer
                // exactly as parsed.
                if (item.getType().equalsIgnoreCase("Image")) {
                    ImageItem image = item.getImage();
                    image.setStatus("2");
                    item.setImage(image);
                    item.setType("Image");
                    items.set(i, item);
                }
            }
            data.setItems(items);
            json = new JSONObject();
            JSONArray syncArr = JsonSerializer.notesToJson(data);
            json.put("QuickNote", syncArr);
        } catch (JSONException e) { e.printStackTrace(); json = null; }
        return json;
    }
}
