/*
 * Runs the PIN lock screen and, once D is reached, acts on the RESULT_FOR extra: it opens the main
 * screen or the recovery screen, or rewrites stored notes. onCreate caches the launch intent, the
 * PIN from the default preferences and the recovery key from the private "pref" file. For lock
 * removal and unlocking, D calls reencryptItem or reencryptAllItems. These parse each record's
 * JSON into model items, mark them unlocked, stamp the current PIN and recovery key, and write
 * them back through MasterDao. j keeps a running count of key events in lockCounter, and H reaches
 * the recovery screen with the forgot action.
 */
package com.ZentaRia.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.ZentaRia.gen.R;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.views.KeyboardButtonView;

import java.util.ArrayList;

import app.AppConstants;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import event.LockEvent;
import listener.LockListener;
import app.model.ImageItem;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityPinScreensActivity extends AppLockActivity {

    /**
     * Goes up by one for each key event whose id is not -1 and down by one for an id of -1 while
     * positive. It resets to 0 after reaching 4; see j.
     */
    int lockCounter = 0;
    /**
     * Intent this activity was started with, set in onCreate and null before that. D and
     * openRecoveryScreen read its POSITION_ID and NEW_POSITION_ID extras.
     */
    Intent launchIntent = null;
    /**
     * PIN read from the default SharedPreferences under PIN_CODE, empty when none is stored. It is
     * copied into the items the re-encrypt methods rewrite.
     */
    String pinCode = "";
    /**
     * Recovery key read from the private "pref" file under PrefKeys.recoveryEmailKeyPref, empty
     * when absent. Rewritten items store it as their recovery email.
     */
    String savedKey = "";
    /**
     * Items of the quick-note record being processed. It is replaced for each QuickNote record, so
     * it holds only the last one parsed.
     */
    ArrayList<TaskItem> quickNotes;

    /**
     * Value of the RESULT_FOR extra. It is null when the extra is missing, which sends D to
     * openMainScreen.
     */
    String resultFor;

    /**
     * Handle to the private "pref" file, reassigned by onCreate and by both re-encrypt paths.
     */
    SharedPreferences prefs;


    @Override
    protected void A() {
        super.A();
    }

    @Override
    public void C(int count) {
    }

    /**
     * Matches resultFor case-insensitively. SETTINGS_SHOW_RECOVERY and TASK_LOCK open
     * RecoveryEmailActivity with an empty forget tag. TASK_LOCK_REMOVE unlocks the one record
     * named by POSITION_ID, and TASK_UNLOCK stores NEW_POSITION_ID and unlocks every record.
     * SETTINGS does nothing, and any other value, null included, opens the main screen. Only the
     * branches that open another screen call finish.
     */
    @Override
    public void D(int incorrectAttempts) {
        // The null check comes first in every branch so equalsIgnoreCase is never called on a
        // missing extra.
        if (resultFor != null && resultFor.equalsIgnoreCase("SETTINGS_SHOW_RECOVERY")) {
            openRecoveryScreen("");
        } else if (resultFor != null && resultFor.equalsIgnoreCase("TASK_LOCK")) {
            openRecoveryScreen("");
        } else if (resultFor != null && resultFor.equalsIgnoreCase("TASK_LOCK_REMOVE")) {


            // The PIN and recovery key are re-read here rather than reusing the values cached in
            // onCreate, so the item receives whatever is stored at this moment.
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            pinCode = sharedPreferences.getString("PIN_CODE", "");

            prefs = SecurityPinScreensActivity.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
            savedKey = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");

            // POSITION_ID must be present and numeric; see the parse in reencryptItem.
            reencryptItem(launchIntent.getStringExtra("POSITION_ID"));

        } else if (resultFor != null && resultFor.equalsIgnoreCase("TASK_UNLOCK")) {
            // The new position is saved before the rewrite starts. reencryptAllItems reads its own
            // PIN and key, so no refresh is done here.
            AppPreferences.setNewPosition(this, launchIntent.getStringExtra("NEW_POSITION_ID"));
            reencryptAllItems();
        } else if (resultFor != null && resultFor.equalsIgnoreCase("SETTINGS")) {
            // nothing to do when called from the settings
        } else {
            // Reached for any unrecognised RESULT_FOR and when the activity was started without
            // one.
            openMainScreen();
        }
    }

    @Override
    public void H() {
        // Opens the same recovery screen as D's recovery branches, but the forget tag carries
        // AppConstants.forgotAction instead of an empty string.
        openRecoveryScreen(AppConstants.forgotAction);
    }

    /**
     * Starts MainFragmentActivity with the slide transition, then finishes so back navigation does
     * not return to the PIN screen.
     */
    public void openMainScreen() {
        Intent nextScreenIntent = new Intent(this, MainFragmentActivity.class);

        startActivity(nextScreenIntent);
        //animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        finish();
    }

    /**
     * Copies POSITION_ID from the launch intent when both exist and always adds the forget tag.
     * Callers pass "" for the ordinary path and forgotAction for the forgot path.
     */
    public void openRecoveryScreen(String forget) {
        Intent nextScreenIntent = new Intent(this, RecoveryEmailActivity.class);

        // If there is no launch intent or no POSITION_ID, no position extra is added and only the
        // forget tag is sent.
        if (launchIntent != null) {
            if (launchIntent.getStringExtra("POSITION_ID") != null) {
                String position_id = launchIntent.getStringExtra("POSITION_ID");
                if (position_id != null) {
                    nextScreenIntent.putExtra("POSITION_ID", "" + position_id);
                }
            }
        }
        nextScreenIntent.putExtra(AppConstants.forgetPasswordTag, forget);
        startActivity(nextScreenIntent);
        //animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing after startActivity removes the PIN screen from the back stack; the transition
        // call sits between them so it applies to this switch.
        finish();
    }

    /**
     * Unlocks the single record at the given position. It loads the record and parses the JSON
     * array stored under its type name. Each element is marked unlocked with lockDisableKey and
     * given pinCode and savedKey, and the record is written back with sync status "false" and an
     * action type derived from the server row id. QuickNote records are rebuilt as a whole. Any
     * exception inside the try is printed and swallowed, and writes already made stay in place.
     */
    public void reencryptItem(String id) {

        MasterDao dao = new MasterDao(this);
        // Integer.parseInt runs outside the try block, so a null or non-numeric id throws
        // NumberFormatException to the caller instead of being printed.
        NoteRecord NoteRecord = dao.getTaskByPosition(Integer.parseInt(id));

        try {
            // Record data is a JSON object keyed by the record's type; a Note record, for example,
            // holds a "Note" array. A type other than the five handled leaves the record
            // unchanged.
            JSONObject jsonNote = new JSONObject(NoteRecord.getData());
            if (NoteRecord.getType().equalsIgnoreCase("Note")) {

                // getJSONArray throws JSONException when the key is missing, and the outer catch
                // absorbs it.
                JSONArray jsonArray = jsonNote.getJSONArray("Note");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NoteItem noteItem = null;
                            noteItem = JsonModelParser.parseNote(jsonArray.getJSONObject(i));
                            JSONObject json = new JSONObject();
                            noteItem.setLocked(false);
                            noteItem.setLockState(AppConstants.lockDisableKey);
                            noteItem.setPinCode(pinCode);
                            noteItem.setRecoveryEmail(savedKey);
                            // Each pass replaces the record's whole data with a JSON holding only
                            // the current element and writes it. With several elements, the stored
                            // data ends with the last one.
                            json.put("Note", JsonSerializer.noteToJsonLegacy(noteItem));
                            NoteRecord.setData(json.toString());
                            NoteRecord.setSyncStatus("false");

                            // A server row id of "0" or "" gives action type "11", and any other
                            // value gives "12". A record with server row id "57", for example,
                            // gets "12".
                            if (NoteRecord.getServerRowId().equalsIgnoreCase("0") || NoteRecord.getServerRowId().equalsIgnoreCase("")) {
                                NoteRecord.setActionType("11");
                            } else {
                                NoteRecord.setActionType("12");
                            }

                            dao.updateDetailActionByPosition(NoteRecord);
                        }
                    }
                }
            } else if (NoteRecord.getType().equalsIgnoreCase("List")) {


                JSONArray jsonArray = jsonNote.getJSONArray("List");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListItem listItem = null;
                            listItem = JsonModelParser.parseList(jsonArray.getJSONObject(i));
                            JSONObject json = new JSONObject();
                            listItem.setLocked(false);
                            listItem.setPinCode(pinCode);
                            listItem.setRecoveryEmail(savedKey);
                            listItem.setLockState(AppConstants.lockDisableKey);
                            // Lists are written with JsonSerializer.listToJson here, while
                            // reencryptAllItems uses listToJsonLegacy.
                            json.put("List", JsonSerializer.listToJson(listItem));
                            NoteRecord.setData(json.toString());
                            NoteRecord.setSyncStatus("false");
                            if (NoteRecord.getServerRowId().equalsIgnoreCase("0") || NoteRecord.getServerRowId().equalsIgnoreCase("")) {
                                NoteRecord.setActionType("11");
                            } else {
                                NoteRecord.setActionType("12");
                            }
                            dao.updateDetailActionByPosition(NoteRecord);
                        }
                    }
                }
            } else if (NoteRecord.getType().equalsIgnoreCase("Image")) {

                JSONArray jsonArray = jsonNote.getJSONArray("Image");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ImageItem imageItem = null;
                            imageItem = JsonModelParser.parseImage(jsonArray.getJSONObject(i));
                            JSONObject json = new JSONObject();
                            imageItem.setLocked(false);
                            imageItem.setPinCode(pinCode);
                            imageItem.setRecoveryEmail(savedKey);
                            imageItem.setLockState(AppConstants.lockDisableKey);
                            // Only image items also get status "0" on this path.
                            imageItem.setStatus("0");
                            json.put("Image", JsonSerializer.imageToJson(imageItem));
                            NoteRecord.setData(json.toString());
                            NoteRecord.setSyncStatus("false");
                            if (NoteRecord.getServerRowId().equalsIgnoreCase("0") || NoteRecord.getServerRowId().equalsIgnoreCase("")) {
                                NoteRecord.setActionType("11");
                            } else {
                                NoteRecord.setActionType("12");
                            }
                            dao.updateDetailActionByPosition(NoteRecord);
                        }
                    }
                }
            } else if (NoteRecord.getType().equalsIgnoreCase("Map")) {

                JSONArray jsonArray = jsonNote.getJSONArray("Map");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MapItem mapItem = null;
                            mapItem = JsonModelParser.parseMap(jsonArray.getJSONObject(i));
                            JSONObject json = new JSONObject();
                            mapItem.setLocked(false);
                            mapItem.setPinCode(pinCode);
                            mapItem.setRecoveryEmail(savedKey);
                            mapItem.setLockState(AppConstants.lockDisableKey);
                            json.put("Map", JsonSerializer.mapToJson(mapItem));
                            NoteRecord.setData(json.toString());
                            NoteRecord.setSyncStatus("false");
                            if (NoteRecord.getServerRowId().equalsIgnoreCase("0") || NoteRecord.getServerRowId().equalsIgnoreCase("")) {
                                NoteRecord.setActionType("11");
                            } else {
                                NoteRecord.setActionType("12");
                            }
                            dao.updateDetailActionByPosition(NoteRecord);
                        }
                    }
                }
            } else if (NoteRecord.getType().equalsIgnoreCase("QuickNote")) {


                int position = 0;
                // Items are re-indexed 0, 1, 2 in list order. For [Note, other, Image] the
                // positions become 0, 1, 2, and the middle item keeps all its other fields.
                quickNotes = JsonModelParser.parseQuickNote(jsonNote).getItems();
                for (int i = 0; i < quickNotes.size(); i++) {
                    TaskItem actionTask = quickNotes.get(i);
                    actionTask.setPosition(position);

                    // Only Note, List and Image sub-items have their lock fields changed.
                    if (actionTask.getType().equalsIgnoreCase("Note")) {
                        ////////////// quick note as a Note    //////////////
                        actionTask.getNote().setRecoveryEmail(savedKey);
                        actionTask.getNote().setPinCode(pinCode);
                        actionTask.getNote().setLocked(false);
                        actionTask.getNote().setLockState(AppConstants.lockDisableKey);
                        ////////////// quick note as a Note end    //////////////
                    } else if (actionTask.getType().equalsIgnoreCase("List")) {
                        ////////////// quick note as a List    //////////////
                        actionTask.getList().setPinCode(pinCode);
                        actionTask.getList().setRecoveryEmail(savedKey);
                        actionTask.getList().setLocked(false);
                        actionTask.getList().setLockState(AppConstants.lockDisableKey);
                        ////////////// quick note as a List end   //////////////
                    } else if (actionTask.getType().equalsIgnoreCase("Image")) {
                        ////////////// quick note as a Image    //////////////
                        actionTask.getImage().setRecoveryEmail(savedKey);
                        actionTask.getImage().setPinCode(pinCode);
                        actionTask.getImage().setLocked(false);
                        actionTask.getImage().setLockState(AppConstants.lockDisableKey);
                        ////////////// quick note as a Image end    //////////////
                    }

                    //in the valid position
                    position++;
                }

                // A fresh NoteRecord carrying only the position id, data, sync status and action
                // type goes to updateDetailActionByPosition. The action type still comes from the
                // loaded record's server row id.
                NoteRecord NoteRecordQuick = new NoteRecord();
                NoteRecordQuick.setPositionId(NoteRecord.getPositionId());
                if (quickNotes != null) {
                    try {
                        JSONObject json = new JSONObject();
                        // generate json with all items
                        QuickNoteData quickNoteData = new QuickNoteData();
                        quickNoteData.setItems(quickNotes);
                        json.put("QuickNote", JsonSerializer.notesToJson(quickNoteData));
                        NoteRecordQuick.setData(json.toString());
                        NoteRecordQuick.setSyncStatus("false");
                        if (NoteRecord.getServerRowId().equalsIgnoreCase("0") || NoteRecord.getServerRowId().equalsIgnoreCase("")) {
                            NoteRecordQuick.setActionType("11");
                        } else {
                            NoteRecordQuick.setActionType("12");
                        }
                        dao.updateDetailActionByPosition(NoteRecordQuick);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unlocks every stored record. It refreshes pinCode and savedKey, walks dao.getAllTasks(), and
     * for each handled type clears the locked flag and stamps the PIN and recovery key before
     * writing through updateDetailByPosition. Unlike reencryptItem, it leaves lock state, sync
     * status and action type as stored. Each record has its own try, so a failing record is
     * printed and the loop moves on.
     */
    public void reencryptAllItems() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        pinCode = sharedPreferences.getString("PIN_CODE", "");

        prefs = SecurityPinScreensActivity.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        savedKey = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");

        MasterDao dao = new MasterDao(this);
        // Records are visited in the order getAllTasks returns them.
        ArrayList<NoteRecord> NoteRecords = dao.getAllTasks();
        NoteRecord NoteRecord;
        for (int m = 0; m < NoteRecords.size(); m++) {
            NoteRecord = NoteRecords.get(m);
            try {

                // Records with null or empty data are skipped before parsing, because new
                // JSONObject("") throws.
                if (NoteRecord.getData() == null || NoteRecord.getData().equalsIgnoreCase("")) {
                    continue;
                }

                JSONObject jsonNote = new JSONObject(NoteRecord.getData());

                // Quick-note records are handled through a separate MasterDao instance.
                if (NoteRecord.getType().equalsIgnoreCase("QuickNote")) {
                    MasterDao QuickDao = new MasterDao(this);
                    if (NoteRecord.getData() != null && !NoteRecord.getData().equalsIgnoreCase("")) {

                        int position = 0;
                        quickNotes = JsonModelParser.parseQuickNote(jsonNote).getItems();
                        // Positions are renumbered from 0 in list order, as in reencryptItem.
                        for (int i = 0; i < quickNotes.size(); i++) {
                            TaskItem actionTask = quickNotes.get(i);
                            actionTask.setPosition(position);

                            if (actionTask.getType().equalsIgnoreCase("Note")) {
                                ////////////// quick note as a Note    //////////////
                                actionTask.getNote().setLocked(false);
                                actionTask.getNote().setPinCode(pinCode);
                                actionTask.getNote().setRecoveryEmail(savedKey);
                                ////////////// quick note as a Note end    //////////////
                            } else if (actionTask.getType().equalsIgnoreCase("List")) {
                                ////////////// quick note as a List    //////////////
                                actionTask.getList().setRecoveryEmail(savedKey);
                                actionTask.getList().setLocked(false);
                                actionTask.getList().setPinCode(pinCode);
                                ////////////// quick note as a List end   //////////////
                            } else if (actionTask.getType().equalsIgnoreCase("Image")) {

                                ////////////// quick note as a Image Start    //////////////
                                actionTask.getImage().setPinCode(pinCode);
                                actionTask.getImage().setLocked(false);
                                actionTask.getImage().setRecoveryEmail(savedKey);
                                ////////////// quick note as a Image end    //////////////
                            }

                            //in the valid position
                            position++;
                        }

                        // Only the position id and data are set on the replacement record before
                        // updateDetailByPosition.
                        NoteRecord NoteRecordQuick = new NoteRecord();
                        NoteRecordQuick.setPositionId(NoteRecord.getPositionId());
                        if (quickNotes != null) {
                            try {
                                JSONObject json = new JSONObject();
                                // generate json with all items
                                QuickNoteData quickNoteData = new QuickNoteData();
                                quickNoteData.setItems(quickNotes);
                                json.put("QuickNote", JsonSerializer.notesToJson(quickNoteData));
                                NoteRecordQuick.setData(json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        QuickDao.updateDetailByPosition(NoteRecordQuick);
                    }

                } else if (NoteRecord.getType().equalsIgnoreCase("Note")) {

                    JSONArray jsonArray = jsonNote.getJSONArray("Note");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NoteItem noteItem = null;
                                noteItem = JsonModelParser.parseNote(jsonArray.getJSONObject(i));
                                JSONObject json = new JSONObject();
                                noteItem.setLocked(false);
                                noteItem.setPinCode(pinCode);
                                noteItem.setRecoveryEmail(savedKey);
                                json.put("Note", JsonSerializer.noteToJsonLegacy(noteItem));
                                NoteRecord.setData(json.toString());
                                // As in reencryptItem, each element rebuilds and writes the whole
                                // record data, so what remains is built from the last element.
                                dao.updateDetailByPosition(NoteRecord);
                            }
                        }
                    }
                } else if (NoteRecord.getType().equalsIgnoreCase("List")) {

                    JSONArray jsonArray = jsonNote.getJSONArray("List");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ListItem listItem = null;
                                listItem = JsonModelParser.parseList(jsonArray.getJSONObject(i));
                                JSONObject json = new JSONObject();
                                listItem.setLocked(false);
                                listItem.setPinCode(pinCode);
                                listItem.setRecoveryEmail(savedKey);
                                // The legacy list serializer is used here, unlike in
                                // reencryptItem.
                                json.put("List", JsonSerializer.listToJsonLegacy(listItem));
                                NoteRecord.setData(json.toString());
                                dao.updateDetailByPosition(NoteRecord);

                            }

                        }
                    }
                } else if (NoteRecord.getType().equalsIgnoreCase("Map")) {

                    JSONArray jsonArray = jsonNote.getJSONArray("Map");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MapItem map = null;
                                map = JsonModelParser.parseMap(jsonArray.getJSONObject(i));
                                JSONObject json = new JSONObject();
                                map.setLocked(false);
                                map.setPinCode(pinCode);
                                map.setRecoveryEmail(savedKey);
                                json.put("Map", JsonSerializer.mapToJson(map));
                                NoteRecord.setData(json.toString());
                                dao.updateDetailByPosition(NoteRecord);
                            }
                        }
                    }
                } else if (NoteRecord.getType().equalsIgnoreCase("Image")) {

                    JSONArray jsonArray = jsonNote.getJSONArray("Image");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ImageItem imageItem = null;
                                imageItem = JsonModelParser.parseImage(jsonArray.getJSONObject(i));
                                JSONObject json = new JSONObject();
                                imageItem.setLocked(false);
                                imageItem.setPinCode(pinCode);
                                imageItem.setRecoveryEmail(savedKey);
                                json.put("Image", JsonSerializer.imageToJson(imageItem));
                                NoteRecord.setData(json.toString());
                                dao.updateDetailByPosition(NoteRecord);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dao.reset();
    }

    /**
     * Each event with an id other than -1 adds one. On reaching 4, the static LockListener on
     * KeyboardButtonView, when set, gets onUnlocked and the count restarts at 0. An event with id
     * -1 takes one off while the count is positive. Ids 3, 5, -1, 7, 2, 9, for example, give
     * counts 1, 2, 1, 2, 3, 4, then fire and reset to 0.
     */
    @Override
    public void j(LockEvent event) {
        // Always call super
        super.j(event);

        if (event.getId() != -1) {
            lockCounter++;
        }


        // a full PIN has been typed: notify the keyboard listener
        if (lockCounter == 4 && event.getId() != -1) {
            // The listener is read fresh on each full count, so one registered after earlier
            // events is still notified.
            LockListener listener = KeyboardButtonView.q;
            if (listener != null) {
                listener.onUnlocked();
            }
            lockCounter = 0;
        }

        // The count > 0 guard keeps an id of -1 at count 0 from driving the counter negative.
        if (event.getId() == -1 && lockCounter > 0) {
            lockCounter = lockCounter - 1;
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called explicitly after the base back handling so the activity closes here.
        super.onBackPressed();
        finish();
    }

    @Override
    public int u() {
        return super.u();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Caches the launch intent, RESULT_FOR and both stored values before D or H can need them.
        // The PIN comes from the default SharedPreferences, while the recovery key comes from the
        // private "pref" file.
        super.onCreate(savedInstanceState);

        launchIntent = getIntent();

        // RESULT_FOR decides every branch in D. Launching without it leads to the main screen.
        resultFor = launchIntent.getStringExtra("RESULT_FOR");

        launchIntent.getStringExtra("POSITION_ID");


        prefs = SecurityPinScreensActivity.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        savedKey = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        pinCode = sharedPreferences.getString("PIN_CODE", "");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
