/*
 * Lets the user save a recovery email or, in forgot-password mode, have the stored PIN mailed to
 * it. onCreate picks the mode from an intent extra. Forgot mode shows the stored email masked and
 * read-only. Save mode leaves the field editable, and saving may also lock the record at
 * POSITION_ID through copyItem. onSendClicked does the work for both modes. SendEmailTask performs
 * the request when NoteUtils.runInBackground runs it, and posts its toast through the main looper.
 * Leaving by back, up or destruction runs checkRecoveryEmail, which prompts when the stored email
 * is not valid.
 */
package com.ZentaRia.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.ZentaRia.gen.R;

import java.util.ArrayList;

import account.AccountPrompt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

import app.ApiClient;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;

public class RecoveryEmailActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView sendButton;
    /**
     * The private file named pref, which holds the recovery email. The PIN is kept in the default
     * shared preferences instead.
     */
    SharedPreferences prefs;
    EditText emailField;
    /**
     * Filled from prefs in forgot mode and by checkRecoveryEmail. In save mode it stays empty
     * until a check runs.
     */
    String recoveryEmail = "";
    String actionType = "";
    /**
     * Position from the POSITION_ID extra, parsed to an int in copyItem. Null or empty means
     * saving locks no record.
     */
    String positionId = "";
    String pinCode = "";
    String storedEmail = "";
    ArrayList<TaskItem> quickNotes;

    public void checkRecoveryEmail() {
        recoveryEmail = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");
        if (!NoteUtils.isValidEmail(recoveryEmail)) {
            AccountPrompt.showPrompt(this);
        }
    }

    /**
     * Locks the record at the given position with the current PIN and the stored recovery email,
     * and marks it for sync. The record data is a JSON object with an array under the type name,
     * parsed item by item. Each item gets its lock fields set, is serialized back under the same
     * key, and is written with updateTaskLogged after the record is flagged unsynced.
     */
    public void copyItem(String id) {
        MasterDao md = new MasterDao(RecoveryEmailActivity.this);
        // parseInt runs before the try, so a non-numeric id throws NumberFormatException back to
        // onSendClicked.
        NoteRecord record = md.getTaskByPosition(Integer.parseInt(id));
        // Prefs are read again here, so storedEmail holds the value onSendClicked has just saved.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        storedEmail = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");
        SharedPreferences personal_prefs = PreferenceManager.getDefaultSharedPreferences(RecoveryEmailActivity.this);
        pinCode = personal_prefs.getString("PIN_CODE", "");
        try {
            JSONObject objectJson = new JSONObject(record.getData());
            JSONArray jsonArray = null;
            if (record.getType().equalsIgnoreCase("Note")) {
                jsonArray = objectJson.getJSONArray("Note");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        NoteItem item = JsonModelParser.parseNote(obj);
                        JSONObject oldItem = new JSONObject();
                        item.setLocked(true);
                        item.setLockState(AppConstants.lockEnableKey);
                        item.setPinCode(pinCode);
                        item.setRecoveryEmail(storedEmail);
                        // Notes go through the legacy serializer, while List, Image and Map use
                        // their regular ones.
                        oldItem.put("Note", JsonSerializer.noteToJsonLegacy(item));

                        record.setData(oldItem.toString());
                        record.setSyncStatus("false");

                        // A server row id of "0" or empty gives action type 11, and any other id
                        // gives 12. The same rule repeats in each branch below, including the
                        // quick note one.
                        if (record.getServerRowId().equalsIgnoreCase("0") || record.getServerRowId().equalsIgnoreCase("")) {
                            record.setActionType("11");
                        } else {
                            record.setActionType("12");
                        }

                        md.updateTaskLogged(record);
                    }
                }
            } else if (record.getType().equalsIgnoreCase("List")) {
                jsonArray = objectJson.getJSONArray("List");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ListItem item = JsonModelParser.parseList(obj);
                        JSONObject oldItem = new JSONObject();
                        item.setLocked(true);
                        item.setPinCode(pinCode);
                        item.setRecoveryEmail(storedEmail);
                        item.setLockState(AppConstants.lockEnableKey);
                        oldItem.put("List", JsonSerializer.listToJson(item));
                        record.setData(oldItem.toString());
                        record.setSyncStatus("false");

                        if (record.getServerRowId().equalsIgnoreCase("0") || record.getServerRowId().equalsIgnoreCase("")) {
                            record.setActionType("11");
                        } else {
                            record.setActionType("12");
                        }
                        md.updateTaskLogged(record);
                    }
                }
            } else if (record.getType().equalsIgnoreCase("Image")) {
                jsonArray = objectJson.getJSONArray("Image");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ImageItem item = JsonModelParser.parseImage(obj);
                        JSONObject oldItem = new JSONObject();
                        item.setLocked(true);
                        item.setPinCode(pinCode);
                        item.setRecoveryEmail(storedEmail);
                        item.setLockState(AppConstants.lockEnableKey);
                        // Of the four single-item types, only images also get status 0 when
                        // locked.
                        item.setStatus("0");
                        oldItem.put("Image", JsonSerializer.imageToJson(item));
                        record.setData(oldItem.toString());
                        record.setSyncStatus("false");

                        if (record.getServerRowId().equalsIgnoreCase("0") || record.getServerRowId().equalsIgnoreCase("")) {
                            record.setActionType("11");
                        } else {
                            record.setActionType("12");
                        }

                        md.updateTaskLogged(record);
                    }
                }
            } else if (record.getType().equalsIgnoreCase("Map")) {
                jsonArray = objectJson.getJSONArray("Map");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        MapItem item = JsonModelParser.parseMap(obj);
                        JSONObject oldItem = new JSONObject();
                        item.setLocked(true);
                        item.setPinCode(pinCode);
                        item.setRecoveryEmail(storedEmail);
                        item.setLockState(AppConstants.lockEnableKey);
                        oldItem.put("Map", JsonSerializer.mapToJson(item));
                        record.setData(oldItem.toString());
                        record.setSyncStatus("false");

                        if (record.getServerRowId().equalsIgnoreCase("0") || record.getServerRowId().equalsIgnoreCase("")) {
                            record.setActionType("11");
                        } else {
                            record.setActionType("12");
                        }
                        md.updateTaskLogged(record);
                    }
                }
            } else if (record.getType().equalsIgnoreCase("QuickNote")) {
                // A quick note holds mixed children. Each child is renumbered 0, 1, 2 and so on in
                // list order. Note, List and Image children get the lock fields, and children of
                // other types keep theirs.
                quickNotes = JsonModelParser.parseQuickNote(objectJson).getItems();

                int position = 0;
                for (int i = 0; i < quickNotes.size(); i++) {
                    TaskItem item = quickNotes.get(i);
                    item.setPosition(position);
                    position++;
                    if (item.getType().equalsIgnoreCase("Note")) {
                        item.getNote().setRecoveryEmail(storedEmail);
                        item.getNote().setPinCode(pinCode);
                        item.getNote().setLocked(true);
                        item.getNote().setLockState(AppConstants.lockEnableKey);
                    } else if (item.getType().equalsIgnoreCase("List")) {
                         item.getList().setPinCode(pinCode);
                        item.getList().setRecoveryEmail(storedEmail);
                        item.getList().setLocked(true);
                        item.getList().setLockState(AppConstants.lockEnableKey);
                    } else if (item.getType().equalsIgnoreCase("Image")) {
                        item.getImage().setRecoveryEmail(storedEmail);
                        item.getImage().setPinCode(pinCode);
                        item.getImage().setLocked(true);
                        item.getImage().setLockState(AppConstants.lockEnableKey);
                    }

                }
                JSONObject json;
                // This new record copies only the id from the loaded one. It carries the rebuilt
                // data, sync status and action type, and its other fields stay at NoteRecord
                // defaults when handed to updateTaskLogged.
                NoteRecord tempRecord = new NoteRecord();
                tempRecord.setId(record.getId());
                if (quickNotes != null) {
                    try {
                        json = new JSONObject();
                        QuickNoteData recordData = new QuickNoteData();
                        recordData.setItems(quickNotes);

                        json.put("QuickNote", JsonSerializer.notesToJson(recordData));
                        tempRecord.setData(json.toString());
                        tempRecord.setSyncStatus("false");

                        if (record.getServerRowId().equalsIgnoreCase("0") || record.getServerRowId().equalsIgnoreCase("")) {
                            tempRecord.setActionType("11");
                        } else {
                            tempRecord.setActionType("12");
                        }
                        md.updateTaskLogged(tempRecord);

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * In forgot mode it sends the PIN to the stored email only when both are non-empty, and
     * otherwise does nothing; the screen stays open either way. In save mode it rejects an invalid
     * field with a toast. Otherwise it saves the email, locks the record at positionId if one was
     * given, and finishes.
     */
    public void onSendClicked() {
        if (actionType != null && actionType.equalsIgnoreCase(AppConstants.forgotAction)) {
            if (!recoveryEmail.equalsIgnoreCase("")) {
                SharedPreferences personal_prefs = PreferenceManager.getDefaultSharedPreferences(RecoveryEmailActivity.this);
                String PinCode = personal_prefs.getString("PIN_CODE", "");

                if (!PinCode.equalsIgnoreCase("")) {
                    // Only the email address is URI-encoded. The replaceAll below then turns the
                    // remaining spaces into %20, so a PIN of 1234 gives
                    // Your%20security%20password%20is%201234.
                    String query = "?email_to=" + Uri.encode(recoveryEmail)
                            + "&email_from=sender@mailer.example&feedback=" + "Your security password is " + PinCode;
                    query = query.replaceAll(" ", "%20");

                    SendEmailTask task = new SendEmailTask(query, RecoveryEmailActivity.this, AppConstants.feedbackUrl);
                    NoteUtils.runInBackground(task);
                }
            }
        } else {
            if (!NoteUtils.isValidEmail(emailField.getText().toString())) {
                Toast.makeText(RecoveryEmailActivity.this, "" + getString(R.string.please_enter_valid_email_id),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PrefKeys.recoveryEmailKeyPref, "" + emailField.getText().toString());
                // apply updates the in-memory preferences at once. copyItem and the check run from
                // onDestroy therefore read the new email before it reaches disk.
                editor.apply();

            }
            // Saving comes first so that copyItem stamps the locked items with the email just
            // entered.
            if (positionId != null && !positionId.equalsIgnoreCase("")) {
                copyItem(positionId);
            }
            finish();
        }
    }

    /**
     * Keeps up to the first three characters before the last '@', replaces the rest of the local
     * part with asterisks, and keeps the '@' and domain. A six-character local part shows three
     * characters and three asterisks; a two-character one shows both and no asterisks. The field
     * is then disabled, and the real address stays in recoveryEmail.
     */
    public void maskEmail(String emailId) {
        String maskString = emailId.substring(0, Math.min(3, emailId.lastIndexOf("@")));
        String sub = "";
        String remainingEmailId = "";

        int pos = emailId.lastIndexOf("@");
        sub = emailId.substring(pos, emailId.length());
        StringBuilder sb = new StringBuilder();
        sb.append(maskString);
        for (int i = 0; i < pos - maskString.length(); i++) {
            sb.append("*");
        }
        sb.append(sub);
        remainingEmailId = sb.toString();
        emailField.setText(remainingEmailId);
        emailField.setEnabled(false);
    }

    public void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(
                R.drawable.back_icon);
        getSupportActionBar().setHomeButtonEnabled(
                true);

    }

    @Override
    public void onBackPressed() {
        checkRecoveryEmail();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(getResources().getString(R.string.recovery));
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        emailField = (EditText) findViewById(R.id.uRecoveryEmail);
        sendButton = (TextView) findViewById(R.id.uSendRecovery);
        Intent intent = getIntent();
        if (intent != null) {
            // A value equal to AppConstants.forgotAction selects forgot mode. A missing extra
            // leaves actionType null, which selects save mode.
            actionType = intent.getStringExtra(AppConstants.forgetPasswordTag);
            try {
                positionId = intent.getStringExtra("POSITION_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionType != null && actionType.equalsIgnoreCase(AppConstants.forgotAction)) {
                // Forgot mode loads the stored email up front, because onSendClicked sends to
                // recoveryEmail and never reads the masked field.
                recoveryEmail = prefs.getString(PrefKeys.recoveryEmailKeyPref, "");
                if (recoveryEmail != null && !recoveryEmail.equalsIgnoreCase("")) {
                    maskEmail(recoveryEmail);
                }

                sendButton.setText(getResources().getString(R.string.send));
            } else {
                sendButton.setText(getResources().getString(R.string.save));
            }
        }

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });

        // Returning true consumes every keyboard action, so the IME action only logs its id and
        // submits nothing.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("actionID", "" + actionId);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Back, up and destruction all run checkRecoveryEmail, so each way of leaving prompts when
        // the stored email is not valid.
        checkRecoveryEmail();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            checkRecoveryEmail();
            finish();
        }
        return true;
    }

    /**
     * Calls ApiClient.fetchJson with the url and query and logs any exception. On a non-null
     * response it shows a horizontally centred toast. A Toast needs a thread with a Looper, so the
     * toast is posted to the main looper rather than shown from run.
     */
    public static class SendEmailTask implements Runnable {
        Activity activity;
        String query;
        String response;
        String url;

        public SendEmailTask(String query, Activity activity, String url) {
            this.query = query;
            this.activity = activity;
            this.url = url;

        }

        public void run() {
            try {
                new ApiClient();
                response = ApiClient.fetchJson(this.url, this.query);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // A thrown or null result leaves response null, so the user sees neither a toast nor
            // an error.
            if (response == null) {
                return;
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(activity,
                            activity.getString(R.string.password_sent_to_your_email), Toast.LENGTH_SHORT);
                    // Zero x and y offsets keep the toast exactly at the CENTER_HORIZONTAL
                    // position.
                    int backgroundSize = 0;
                    int backgroundPosition = Gravity.CENTER_HORIZONTAL;
                    toast.setGravity(backgroundPosition, backgroundSize, backgroundSize);
                    toast.show();
                }
            };
            mainHandler.post(myRunnable);
        }
    }
}
