/*
 * Shows a splash screen that, before opening the main screen, aligns the lock fields of stored
 * notes with their saved lock state and the current PIN and recovery key. onCreate loads the user
 * id and sync flag into AppConstants, applies the theme, and hands LoadDataTask to
 * NoteUtils.runInBackground. The task runs applyLockState, then posts goToMainDelayed onto the
 * main looper, which opens MainFragmentActivity after SPLASH_DELAY_MS and finishes. The record
 * walk completes before that post is made, so the main screen opens only after every record has
 * been visited.
 */
package com.ZentaRia.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.ZentaRia.gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.model.ImageItem;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.prefs.AppPreferences;

public class SplashScreen extends AppCompatActivity {

    //Splash timout
    private static int SPLASH_DELAY_MS = 20;

    /**
     * Recovery key from the private "pref" file, set by applyLockState and stamped on rewritten
     * items.
     */
    String savedKey;
    /**
     * Items of the quick-note record being processed, replaced for each QuickNote record.
     */
    ArrayList<TaskItem> quickNotes;
    /**
     * LOCK_SCREEN value from the default preferences, set in applyLockState and empty when absent.
     */
    String lockScreenMode = "";
    /**
     * PIN from the default preferences under PIN_CODE, empty when none is stored.
     */
    String pinCode = "";
    SharedPreferences prefs;

    /**
     * Runs the record walk on whichever thread executes it, then moves navigation to the main
     * thread through a Handler on the main looper. goToMainDelayed creates a Handler bound to the
     * calling thread's looper and starts an activity, so it must run there.
     */
    public class LoadDataTask implements Runnable {

        public void run() {

            SplashScreen.this.applyLockState();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Any exception from scheduling the navigation is printed and swallowed.
                        goToMainDelayed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Records from group 1 and then group 0 are loaded and combined, and each one's JSON under its
     * type name is parsed. Quick-note sub-items are always rewritten: locked when their lock state
     * equals lockEnableKey, otherwise unlocked with lockDisableKey. Note, List, Map and Image
     * records are rewritten only for elements already marked lockEnableKey. Rewritten items get
     * the current pinCode and savedKey.
     */
    public void applyLockState() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        lockScreenMode = sharedPreferences.getString("LOCK_SCREEN", "");
        pinCode = sharedPreferences.getString("PIN_CODE", "");
        prefs = SplashScreen.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        savedKey = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");

        MasterDao dao = new MasterDao(this);

        ArrayList<NoteRecord> NoteRecords = NoteUtils.loadItemsForGroup(this, 1);
        // Group 0 records are appended after group 1, so group 1 is processed first.
        NoteRecords.addAll(NoteUtils.loadItemsForGroup(this, 0));

        NoteRecord NoteRecord;
        for (int m = 0; m < NoteRecords.size(); m++) {
            NoteRecord = NoteRecords.get(m);
            try {

                // Null or empty data is skipped, because new JSONObject("") throws.
                if (NoteRecord.getData() == null || NoteRecord.getData().equalsIgnoreCase("")) {
                    continue;
                }

                JSONObject jsonNote = new JSONObject(NoteRecord.getData());

                if (NoteRecord.getType().equalsIgnoreCase("QuickNote")) {
                    MasterDao QuickDao = new MasterDao(this);

                    int position = 0;
                    quickNotes = JsonModelParser.parseQuickNote(jsonNote).getItems();
                    for (int i = 0; i < quickNotes.size(); i++) {
                        TaskItem actionTask = quickNotes.get(i);
                        // Sub-items are renumbered 0, 1, 2 in list order before their lock fields
                        // are set.
                        actionTask.setPosition(position);

                        // Lock state is compared case-insensitively with lockEnableKey. Null,
                        // empty or any other value falls to the else branch, so a null state
                        // yields locked false with lockDisableKey.
                        if (actionTask.getType().equalsIgnoreCase("Note")) {
                            ////////////// quick note as a Note start   //////////////
                            if (actionTask.getNote().getLockState() != null
                                    && !actionTask.getNote().getLockState().equalsIgnoreCase("")
                                    && actionTask.getNote().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                actionTask.getNote().setLocked(true);
                                actionTask.getNote().setLockState(AppConstants.lockEnableKey);
                                actionTask.getNote().setPinCode(pinCode);
                            } else {
                                actionTask.getNote().setLocked(false);
                                actionTask.getNote().setLockState(AppConstants.lockDisableKey);
                            }
                            // The recovery key and PIN are stamped whether or not the item is
                            // locked.
                            actionTask.getNote().setRecoveryEmail(savedKey);
                            actionTask.getNote().setPinCode(pinCode);
                            ////////////// quick note as a Note end    //////////////
                        } else if (actionTask.getType().equalsIgnoreCase("List")) {
                            ////////////// quick note as a List start    //////////////
                            if (actionTask.getList().getLockState() != null
                                    && !actionTask.getList().getLockState().equalsIgnoreCase("")
                                    && actionTask.getList().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                actionTask.getList().setLocked(true);
                                actionTask.getList().setLockState(AppConstants.lockEnableKey);
                            } else {
                                actionTask.getList().setLocked(false);
                                actionTask.getList().setLockState(AppConstants.lockDisableKey);
                            }
                            actionTask.getList().setRecoveryEmail(savedKey);
                            actionTask.getList().setPinCode(pinCode);
                            ////////////// quick note as a List end   //////////////
                        } else if (actionTask.getType().equalsIgnoreCase("Image")) {
                            ////////////// quick note as a Image start    //////////////
                            if (actionTask.getImage().getLockState() != null
                                    && !actionTask.getImage().getLockState().equalsIgnoreCase("")
                                    && actionTask.getImage().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                actionTask.getImage().setLocked(true);
                                actionTask.getImage().setLockState(AppConstants.lockEnableKey);
                            } else {
                                actionTask.getImage().setLocked(false);
                                actionTask.getImage().setLockState(AppConstants.lockDisableKey);
                            }
                            actionTask.getImage().setRecoveryEmail(savedKey);
                            actionTask.getImage().setPinCode(pinCode);
                            ////////////// quick note as a Image end    //////////////
                        }

                        //in the valid position
                        position++;
                    }

                    NoteRecord NoteRecordQuick = new NoteRecord();
                    // The replacement record carries only the position id and data into
                    // updateDetailByPosition.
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

                } else if (NoteRecord.getType().equalsIgnoreCase("Note")) {

                    JSONArray jsonArray = jsonNote.getJSONArray("Note");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NoteItem noteItem = null;
                                noteItem = JsonModelParser.parseNote(jsonArray.getJSONObject(i));
                                // Elements not marked lockEnableKey are left as stored, and the
                                // record is written only when an element matches. Each match
                                // rewrites the whole record data around that one element.
                                if (noteItem.getLockState() != null && !noteItem.getLockState().equalsIgnoreCase("") && noteItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject json = new JSONObject();
                                    noteItem.setLocked(true);
                                    noteItem.setPinCode(pinCode);
                                    noteItem.setRecoveryEmail(savedKey);
                                    json.put("Note", JsonSerializer.noteToJsonLegacy(noteItem));
                                    NoteRecord.setData(json.toString());
                                    dao.updateDetailByPosition(NoteRecord);
                                }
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
                                if (listItem.getLockState() != null && !listItem.getLockState().equalsIgnoreCase("") && listItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject json = new JSONObject();
                                    listItem.setLocked(true);
                                    listItem.setPinCode(pinCode);
                                    listItem.setRecoveryEmail(savedKey);
                                    json.put("List", JsonSerializer.listToJsonLegacy(listItem));
                                    NoteRecord.setData(json.toString());
                                    dao.updateDetailByPosition(NoteRecord);
                                }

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
                                if (map.getLockState() != null && !map.getLockState().equalsIgnoreCase("") && map.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject json = new JSONObject();
                                    map.setLocked(true);
                                    map.setPinCode(pinCode);
                                    map.setRecoveryEmail(savedKey);
                                    json.put("Map", JsonSerializer.mapToJson(map));
                                    NoteRecord.setData(json.toString());
                                    dao.updateDetailByPosition(NoteRecord);
                                }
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
                                if (imageItem.getLockState() != null && !imageItem.getLockState().equalsIgnoreCase("") && imageItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject json = new JSONObject();
                                    imageItem.setLocked(true);
                                    imageItem.setPinCode(pinCode);
                                    imageItem.setRecoveryEmail(savedKey);
                                    json.put("Image", JsonSerializer.imageToJson(imageItem));
                                    NoteRecord.setData(json.toString());
                                    dao.updateDetailByPosition(NoteRecord);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing record is printed and skipped, and the loop continues with the next
                // one.
                e.printStackTrace();
            }
        }

        dao.reset();
    }


    /**
     * new Handler() binds to the calling thread's looper. This method is called from the
     * main-looper post in LoadDataTask, so the delayed run happens on the main thread.
     */
    public void goToMainDelayed() {
        // Opens the main screen once the splash delay is over
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                Intent i = new Intent(SplashScreen.this, MainFragmentActivity.class);
                // If a MainFragmentActivity is already in the task, CLEAR_TOP removes the
                // activities above it instead of stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                //animation
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                // close this activity
                finish();
            }
        }, SPLASH_DELAY_MS);
    }

    /**
     * The user id and sync flag are published to AppConstants and the night mode is applied before
     * the background task starts.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = SplashScreen.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The defaults are user id "0" and sync flag false when nothing is stored.
        AppConstants.defaultId = prefs.getString(PrefKeys.userIdKey, "0");
        AppConstants.syncInProgress = prefs.getBoolean(PrefKeys.syncStatusKey, false);

        NoteUtils.applyNightMode(SplashScreen.this);

        // A theme of "Dark", in any letter case, sets night mode locally on this activity after
        // applyNightMode runs. Any other value, empty or null gives day mode.
        String theme = AppPreferences.getTheme(this);
        //Set For Splash Screen
        if (theme != null && !theme.equalsIgnoreCase("") && theme.equalsIgnoreCase("Dark")) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        LoadDataTask LoadDataTask = new LoadDataTask();
        NoteUtils.runInBackground(LoadDataTask);
    }
}
