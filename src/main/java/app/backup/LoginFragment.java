/*
 * Signs a user in with email and password and then brings their stored items up to date with the
 * server. A tap on sign-in (or Enter/Done in the password field) checks the network and the
 * inputs, then login() posts a form-encoded OAuth password grant on a background thread through
 * TokenRequest. On the main thread the returned token is saved to the "pref" SharedPreferences.
 * SyncDataTask then fetches the profile if no user id is stored yet, and NoteUploadTask runs
 * SyncManager.sync. scheduleSync polls until the progress dialog closes, then reprocesses group 1
 * records with parseNotes and savePinnedNotes and navigates away. Progress and state flags are
 * shared through the static AppConstants fields syncInProgress, isDirty and progressDialog.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ZentaRia.Main.AnalyticsApplication;
import com.ZentaRia.gen.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ApiClient;
import app.AppConstants;
import app.JsonParser;
import app.NetworkUtils;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.NoteSyncManager;
import app.json.JsonSerializer;
import app.json.SyncManager;

import app.model.AuthResponse;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.listener.NavigationListener;

/**
 * Host activity must implement NavigationListener, because onCreateView casts getActivity() to it;
 * navigateTo receives plain integer screen codes.
 */
public class LoginFragment extends Fragment {
    /**
     * Captured at the end of onCreateView and read only by onOptionsItemSelected to choose the
     * screen for the home button.
     */
    Bundle arguments;
    View rootView;
    NavigationListener navigationListener;
    EditText emailField, passwordField;
    TextView signInButton, createAccountButton, forgotPasswordButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Written by login() on the UI thread before the executor starts, so TokenRequest reads a
     * finished body; reset to empty on each login so a failed encoding never resends the previous
     * body.
     */
    String requestBody = "";
    /**
     * Copies of the submitted credentials kept so the main-thread callback of TokenRequest can
     * save them with the token, even if the fields are edited while the request runs.
     */
    String email = "", password = "";
    /**
     * Replaced by a fresh Handler on every scheduleSync pass, so it only refers to the most
     * recently posted poll.
     */
    Handler handler = null;

    /**
     * Turns stored records into TaskItem objects, matching the record type case-insensitively
     * against "QuickNote", "Note", "List", "Image" and "Map"; records of other types are skipped.
     * As a side effect, every non-empty pin code and recovery email found is passed to NoteUtils.
     * Images with status "2" and a non-zero server id also start a pending download while a
     * connection is reported. A null or empty input returns an empty list.
     */
    public static ArrayList<TaskItem> parseNotes(ArrayList<NoteRecord> noteRecords,Context context) {
        ArrayList<TaskItem> tasks = new ArrayList<>();
        if (noteRecords != null && noteRecords.size() != 0) {
            for (NoteRecord record : noteRecords) {
                // A QuickNote record yields exactly one TaskItem, added even if its data is empty
                // or fails to parse, because the JSONException is caught inside this branch.
                if (record.getType().equalsIgnoreCase("QuickNote")) {
                    TaskItem taskItem = new TaskItem();
                    taskItem.setRecord(record);
                    taskItem.setType("QuickNote");
                    if (record.getData() != null && !record.getData().equalsIgnoreCase("")) {
                        try {
                            // The record data holds the QuickNote JSON, and each contained item is
                            // dispatched on its own type; when several items share a type, the
                            // last one stays set on the TaskItem.
                            QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(new JSONObject(record.getData()));
                            if (quickNoteData.getItems() != null) {
                                for (TaskItem item : quickNoteData.getItems()) {
                                    if (item.getType().equalsIgnoreCase("Note")) {
                                        taskItem.setHasNote(true);
                                        if (item.getNote().getPinCode() != null && !item.getNote().getPinCode().equalsIgnoreCase("")) {
                                            NoteUtils.savePinCode(context, item.getNote().getPinCode());
                                        }
                                        if (item.getNote().getRecoveryEmail() != null && !item.getNote().getRecoveryEmail().equalsIgnoreCase("")) {
                                            NoteUtils.saveOnItemSelect(context, item.getNote().getRecoveryEmail());
                                        }
                                        taskItem.setNote(item.getNote());
                                    } else if (item.getType().equalsIgnoreCase("List")) {
                                        taskItem.setHasList(true);
                                        if (item.getList().getPinCode() != null && !item.getList().getPinCode().equalsIgnoreCase("")) {
                                            NoteUtils.savePinCode(context, item.getList().getPinCode());
                                        }
                                        if (item.getList().getRecoveryEmail() != null && !item.getList().getRecoveryEmail().equalsIgnoreCase("")) {
                                            NoteUtils.saveOnItemSelect(context, item.getList().getRecoveryEmail());
                                        }
                                        taskItem.setList(item.getList());
                                    } else if (item.getType().equalsIgnoreCase("Image")) {
                                        taskItem.setHasImage(true);
                                        if (item.getImage().getPinCode() != null && !item.getImage().getPinCode().equalsIgnoreCase("")) {
                                            NoteUtils.savePinCode(context, item.getImage().getPinCode());
                                        }
                                        if (item.getImage().getRecoveryEmail() != null && !item.getImage().getRecoveryEmail().equalsIgnoreCase("")) {
                                            NoteUtils.saveOnItemSelect(context, item.getImage().getRecoveryEmail());
                                        }
                                        taskItem.setImage(item.getImage());
                                        // Downloads are only attempted when NetworkUtils does not
                                        // report "NoInternet"; otherwise the item is kept as
                                        // parsed and nothing is fetched.
                                        if (!NetworkUtils.getConnectionMessage(context).equalsIgnoreCase("NoInternet")) {
                                            if (item.getImage().getStatus().equalsIgnoreCase("2") && item.getImage().getServerId() != 0) {
                                                SharedPreferences prefs1 = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                // The authorization value is "<token type> <access
                                                // token>", for example "bearer abc123", read from
                                                // the same "pref" file that TokenRequest writes
                                                // after login; with no saved type, "bearer" is used.
                                                String token = prefs1.getString(PrefKeys.tokenTypeKey, "bearer") + " " + prefs1.getString(PrefKeys.accessTokenKey, "");
                                                NoteSyncManager syncManager = new NoteSyncManager(context);
                                                syncManager.downloadPending(token, record);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    tasks.add(taskItem);
                } else if (record.getType().equalsIgnoreCase("Note")) {
                    // Unlike QuickNote, a JSONException here skips the whole record, for example
                    // when the data lacks a "Note" array, since tasks.add is inside the try.
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setRecord(record);
                        taskItem.setType("Note");
                        // Empty or null data still yields a TaskItem carrying only the record and
                        // type.
                        if (record.getData() != null && !record.getData().equalsIgnoreCase("")) {
                            JSONObject noteObject = new JSONObject(record.getData());
                            JSONArray noteArray = noteObject.getJSONArray("Note");
                            if (noteArray != null && noteArray.length() > 0) {
                                for (int i = 0; i < noteArray.length(); i++) {
                                    NoteItem noteItem = JsonModelParser.parseNote(noteArray.getJSONObject(i));
                                    if (noteItem.getPinCode() != null && !noteItem.getPinCode().equalsIgnoreCase("")) {
                                        NoteUtils.savePinCode(context, noteItem.getPinCode());
                                    }
                                    if (noteItem.getRecoveryEmail() != null && !noteItem.getRecoveryEmail().equalsIgnoreCase("")) {
                                        NoteUtils.saveOnItemSelect(context, noteItem.getRecoveryEmail());
                                    }
                                    // Each element replaces the previous note, so for an array of
                                    // several notes the TaskItem keeps the last one.
                                    taskItem.setNote(noteItem);
                                }
                            }
                        }
                        tasks.add(taskItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (record.getType().equalsIgnoreCase("List")) {
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setRecord(record);
                        taskItem.setType("List");
                        // A List record is added only when its "List" array has at least one
                        // element; an empty array adds nothing.
                        JSONObject listObject = new JSONObject(record.getData());
                        JSONArray listArray = listObject.getJSONArray("List");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                ListItem listItem = JsonModelParser.parseList(listArray.getJSONObject(i));
                                if (listItem.getPinCode() != null && !listItem.getPinCode().equalsIgnoreCase("")) {
                                    NoteUtils.savePinCode(context, listItem.getPinCode());
                                }
                                if (listItem.getRecoveryEmail() != null && !listItem.getRecoveryEmail().equalsIgnoreCase("")) {
                                    NoteUtils.saveOnItemSelect(context, listItem.getRecoveryEmail());
                                }
                                // entries marked "1" come first, then those marked "0"
                                ArrayList<ListEntry> newEntries = new ArrayList<>();
                                // Entries with a status other than "1" or "0" are dropped, and
                                // order within each group is kept. For example, statuses [0, 1, 2,
                                // 1] at indexes 0 to 3 become the entries at indexes 1, 3, 0.
                                ArrayList<ListEntry> entries = listItem.getEntries();
                                if (entries != null) {
                                    for (int j = 0; j < entries.size(); j++) {
                                        if (entries.get(j).getStatus().equalsIgnoreCase("1")) {
                                            newEntries.add(entries.get(j));
                                        }

                                    }
                                    for (int j = 0; j < entries.size(); j++) {
                                        if (entries.get(j).getStatus().equalsIgnoreCase("0")) {
                                            newEntries.add(entries.get(j));
                                        }

                                    }
                                }
                                // With no entries the list is set to an empty ArrayList, so later
                                // readers never see null from this path.
                                listItem.setEntries(newEntries);
                                taskItem.setList(listItem);
                            }
                            // Added once after the loop, holding the last list element parsed.
                            tasks.add(taskItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (record.getType().equalsIgnoreCase("Image")) {
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setRecord(record);
                        taskItem.setType("Image");
                        JSONObject imageObject = new JSONObject(record.getData());
                        JSONArray imageArray = imageObject.getJSONArray("Image");
                        if (imageArray != null && imageArray.length() > 0) {
                            for (int i = 0; i < imageArray.length(); i++) {
                                ImageItem imageItem = JsonModelParser.parseImage(imageArray.getJSONObject(i));
                                if (imageItem.getPinCode() != null && !imageItem.getPinCode().equalsIgnoreCase("")) {
                                    NoteUtils.savePinCode(context, imageItem.getPinCode());
                                }
                                if (imageItem.getRecoveryEmail() != null && !imageItem.getRecoveryEmail().equalsIgnoreCase("")) {
                                    NoteUtils.saveOnItemSelect(context, imageItem.getRecoveryEmail());
                                }
                                taskItem.setImage(imageItem);
                                // Here the add sits inside the loop, so an "Image" array of n
                                // elements adds the same TaskItem n times, each carrying the image
                                // set last.
                                tasks.add(taskItem);
                                // The download check runs per image element, after the item was
                                // added, using the same connection test and status/server id rule
                                // as the QuickNote branch.
                                if (!NetworkUtils.getConnectionMessage(context).equalsIgnoreCase("NoInternet")) {
                                    if (imageItem.getStatus().equalsIgnoreCase("2") && imageItem.getServerId() != 0) {
                                        SharedPreferences prefs1 = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String token = prefs1.getString(PrefKeys.tokenTypeKey, "bearer") + " " + prefs1.getString(PrefKeys.accessTokenKey, "");
                                        Log.e("tag", "999999999999999");
                                        NoteSyncManager syncManager = new NoteSyncManager(context);
                                        syncManager.downloadPending(token, record);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (record.getType().equalsIgnoreCase("Map")) {
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setRecord(record);
                        taskItem.setType("Map");
                        JSONObject mapObject = new JSONObject(record.getData());
                        JSONArray mapArray = mapObject.getJSONArray("Map");
                        if (mapArray != null && mapArray.length() > 0) {
                            for (int i = 0; i < mapArray.length(); i++) {
                                MapItem mapItem = JsonModelParser.parseMap(mapArray.getJSONObject(i));
                                if (mapItem.getPinCode() != null && !mapItem.getPinCode().equalsIgnoreCase("")) {
                                    NoteUtils.savePinCode(context, mapItem.getPinCode());
                                }
                                if (mapItem.getRecoveryEmail() != null && !mapItem.getRecoveryEmail().equalsIgnoreCase("")) {
                                    NoteUtils.saveOnItemSelect(context, mapItem.getRecoveryEmail());
                                }
                                taskItem.setMap(mapItem);
                                // As with images, the TaskItem is added once per element of the
                                // "Map" array.
                                tasks.add(taskItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The returned list is in record order, with QuickNote, Note and List records contributing
        // at most one entry each.
        return tasks;
    }

    /**
     * Shows a toast for the first failing rule and returns false; only when all pass does it
     * return true without a message.
     */
    public boolean validateInputs() {
        String message;
        // This local shadows the password field; the field itself is only filled by login().
        String password = passwordField.getText().toString();
        // An empty email also fails the Patterns.EMAIL_ADDRESS match; the empty test just makes
        // the rule explicit.
        if (emailField.getText().toString().equalsIgnoreCase("") || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            message = getResources().getString(R.string.invalid_email_address);
        } else if (password.equalsIgnoreCase("")) {
            message = getResources().getString(R.string.Invalid_password);
        } else if (password.length() < 6) {
            message = getResources().getString(R.string.Invalid_password_length);
        } else {
            return true;
        }
        showToast(message);
        return false;
    }

    /**
     * Must be called on the UI thread, since it reads the EditTexts and shows the progress dialog;
     * the network call itself runs on a single-use executor thread.
     */
    public void login() {
        requestBody = "";
        try {
            email = emailField.getText().toString();
            password = passwordField.getText().toString();
            requestBody = "grant_type=" + URLEncoder.encode("password", "UTF-8") + "&username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog stays open until the TokenRequest callback dismisses it, and scheduleSync
        // later polls it to know when syncing has finished.
        NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
        TokenRequest bgTask = new TokenRequest(AppConstants.apiBaseUrl + "/oauth/token");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(bgTask);
        // shutdown() does not cancel the submitted task; it lets it finish and then lets the
        // executor's thread end.
        executor.shutdown();

    }

    /**
     * Posts the login form to the token endpoint off the main thread, then handles the reply on
     * the main thread where dialogs, toasts and preferences edits are made.
     */
    public class TokenRequest implements Runnable {
        String url, response;

        TokenRequest(String address) {
            url = address;
        }

        @Override
        public void run() {
            try {
                ApiClient client = new ApiClient();
                // Any exception, including network failure, leaves response null, which the
                // main-thread block reports as "try again".
                response = client.postForm(url, requestBody);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // A Handler on the main looper is used because this run() executes on the executor
            // thread, and UI work must not run there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    JSONObject object = null;
                    try {
                        // Returns after the toast, leaving the user on the login screen with the
                        // dialog already dismissed.
                        if (response == null) {
                            Toast.makeText(outerFragment().getActivity(), getActivity().getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A reply that parses as JSON but lacks "access_token" or "token_type"
                        // throws below with object set, which routes to the error-message branch.
                        object = new JSONObject(response);
                        String accessToken = object.getString("access_token");
                        String tokenType = object.getString("token_type");
                        prefsEditor = prefs.edit();
                        prefsEditor.putString(PrefKeys.accessTokenKey, accessToken);
                        prefsEditor.putString(PrefKeys.tokenTypeKey, tokenType);
                        prefsEditor.putString(PrefKeys.userNameKey, email);
                        // Saves the token, type, email and password together, and sets the sync
                        // status flag. AppConstants.syncInProgress is also set, which
                        // NoteUploadTask checks before it syncs.
                        prefsEditor.putString(PrefKeys.passwordKey, password);
                        prefsEditor.putBoolean(PrefKeys.syncStatusKey, true);
                        prefsEditor.apply();
                        AppConstants.syncInProgress = true;
                        // no user id stored yet: fetch the profile before syncing
                        if (prefs.getString(PrefKeys.userIdKey, "0").equalsIgnoreCase("0")) {
                            // The default "0" above means no user id has been saved yet, so the
                            // profile is fetched first and its user id stored before any upload.
                            NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.syncingTask));
                            SyncDataTask bgTask = new SyncDataTask(getActivity(), tokenType + " " + accessToken, AppConstants.profileUrl);
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(bgTask);
                            executor.shutdown();
                        } else {
                            // When isDirty is set on a returning user, the callback stops here
                            // without starting an upload or scheduleSync, so no navigation happens
                            // from this login.
                            if (AppConstants.isDirty) {
                                return;
                            }
                            NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.syncingTask));
                            // The same upload path is reached after SyncDataTask succeeds, so both
                            // branches end in scheduleSync.
                            LoginFragment.NoteUploadTask bgTask = new LoginFragment.NoteUploadTask(getActivity());
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(bgTask);
                            executor.shutdown();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // object is non-null only when the reply was valid JSON, so a non-JSON
                        // reply ends silently here. A JSON reply missing the token is re-read for
                        // its "error" field, and that text is shown as a toast.
                        if (object != null) {
                            try {
                                JSONObject jsonObject2 = new JSONObject(response);
                                final String error = jsonObject2.getString("error");
                                // Already on the main thread here, so runOnUiThread runs the toast
                                // immediately.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Gives the inner anonymous Runnable a handle on the enclosing fragment for the Toast
         * context.
         */
        final LoginFragment outerFragment() {
            return LoginFragment.this;
        }
    }

    /**
     * Fetches the user profile with the saved authorization, stores the user id, then starts
     * NoteUploadTask; its third constructor argument is used as the request address, and
     * TokenRequest passes AppConstants.profileUrl there.
     */
    public class SyncDataTask implements Runnable {
        String authHeader, listId, result;
        Activity activity;

        public SyncDataTask(Activity ctx, String token, String id) {
            authHeader = token;
            activity = ctx;
            listId = id;
        }

        @Override
        public void run() {
            try {
                ApiClient client = new ApiClient();
                // The app version from NoteUtils is sent along with the authorization value of the
                // form "<type> <token>".
                result = client.fetchWithAuth(listId, authHeader, NoteUtils.getAppVersion(activity));
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    // A failed fetch only closes the dialog; the token stays saved, and no upload
                    // or navigation follows.
                    if (result == null) {
                        return;
                    }
                    try {
                        AuthResponse resp = JsonParser.parseProfile(result);
                        String userId = resp.getUserId();
                        prefsEditor = prefs.edit();
                        // The id is stored and copied to AppConstants.defaultId before it is
                        // checked, so an empty id is still written to preferences.
                        prefsEditor.putString(PrefKeys.userIdKey, resp.getUserId());
                        prefsEditor.apply();
                        AppConstants.defaultId = resp.getUserId();
                        // A null or empty id stops the flow here, after the dialog was dismissed,
                        // so scheduleSync never runs for this login.
                        if (userId == null || userId.equalsIgnoreCase("")) {
                            return;
                        }
                        // A new dialog is shown before the upload starts, because scheduleSync
                        // waits for the dialog to close before it navigates.
                        NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.syncingTask));
                        LoginFragment.NoteUploadTask bgTask = new LoginFragment.NoteUploadTask(getActivity());
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(bgTask);
                        executor.shutdown();
                        // The "SyncInfoView" flag is saved right after the upload is started,
                        // without waiting for it to finish.
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("SyncInfoView", true);
                        prefsEditor.apply();
                        try {
                            // The event carries device brand and model, for example "Google Pixel
                            // 7", and the SDK level, for example "OS Version 33"; a failure here
                            // is caught on its own so it does not reach the outer catch.
                            String brandName = Build.BRAND + " " + Build.MODEL;
                            String os = "OS Version " + Build.VERSION.SDK_INT;
                            AnalyticsApplication.trackEvent( getActivity(), "SyncTask", brandName, os);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs SyncManager.sync on the executor thread, then hands control back to the main thread to
     * wait for the dialog and navigate.
     */
    private class NoteUploadTask implements Runnable {
        Activity activity;

        public NoteUploadTask(Activity ctx) {
            activity = ctx;
        }

        @Override
        public void run() {
            // The sync is skipped when syncInProgress is false or no connection is reported, but
            // scheduleSync is posted in every case.
            if (AppConstants.syncInProgress && !NetworkUtils.getConnectionMessage(activity).equalsIgnoreCase("NoInternet")) {
                SyncManager manager = new SyncManager();
                manager.sync(activity, false);
            }
            // scheduleSync creates a Handler without a looper, so it has to be invoked from a
            // thread that has one; posting it to the main looper ensures that.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    scheduleSync();
                }
            });
        }
    }

    // retries every 5 seconds until the progress dialog has been closed
    public void scheduleSync() {
        // Runs on the main thread, and the first check happens 5000 ms after the call, so
        // navigation is delayed by at least five seconds.
        handler = null;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // While the shared AppConstants.progressDialog is showing, the check schedules
                // itself again 5 seconds later. For example, if the dialog closes 12 s after the
                // first call, the checks at 5 s and 10 s reschedule and the one at 15 s proceeds.
                if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                    scheduleSync();
                } else {
                    NoteUtils.dismissProgressDialog();
                    // The fragment may be detached by the time the delay expires; without an
                    // activity there is no context for parsing or navigation.
                    if (getActivity() == null) {
                        return;
                    }
                    ArrayList<NoteRecord> records = new ArrayList<>();
                    // parseNotes is called here for its side effects on group 1 records: saving
                    // pin codes and recovery emails and starting pending image downloads.
                    ArrayList<TaskItem> items = parseNotes(NoteUtils.loadItemsForGroup(getActivity(), 1),getActivity());
                    // Must run after the sync has written the downloaded records, since it
                    // rewrites them with the locally stored pin code and recovery email.
                    savePinnedNotes();
                    // isDirty picks the destination: screen 1 normally, or screen 21 with the flag
                    // cleared so the next sync goes to screen 1.
                    if (!AppConstants.isDirty) {
                        navigationListener.navigateTo(1, null);
                    } else {
                        AppConstants.isDirty = false;
                        navigationListener.navigateTo(21, null);
                    }
                }
            }
        }, 5000);
    }

    /**
     * Uses the host activity as context, so it must only be called while the fragment is attached.
     */
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onOptionsItemSelected to be called for this fragment, including the home
        // button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_screen, container, false);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens over the
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The private "pref" file opened here is the same one parseNotes and savePinnedNotes read
        // the token and recovery email from.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
         // Throws ClassCastException if the host activity does not implement NavigationListener.
         navigationListener = (NavigationListener) getActivity();
        forgotPasswordButton = rootView.findViewById(R.id.uForgetPasswordBtn);
        createAccountButton = rootView.findViewById(R.id.uCreate_Account);
        emailField = rootView.findViewById(R.id.uEmail);
        passwordField = rootView.findViewById(R.id.uPassword);
        signInButton = rootView.findViewById(R.id.uSignIn);
        // Connectivity is checked before validation, so with no network the user sees only the
        // connection toast even if the inputs are invalid.
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NoteUtils.isNetworkConnected(getActivity())) {
                    showToast(getActivity().getString(R.string.internetnotworking));
                    return;
                }
                if (validateInputs()) {
                    login();
                }
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Screen code 14 opens password recovery, and 13 below opens account creation, as
               // passed to navigateTo.
               navigationListener.navigateTo(14,null);

            }
        });
        createAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               navigationListener.navigateTo(13,null);

            }
        });
        // Enter on a hardware keyboard or the IME Done action submits the form, with the same
        // checks as the sign-in button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {

                    if (!NoteUtils.isNetworkConnected(getActivity())) {
                        showToast(getActivity().getString(R.string.internetnotworking));
                        return false;
                    }
                    if (validateInputs()) {
                        login();
                    }
                    // Returning false in every case leaves the event unconsumed, so the editor
                    // still does its default handling of the action.
                    return false;
                }
                return false;
            }
        });

        // Read after the views are wired; a fragment created without arguments leaves this null.
        arguments = getArguments();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes to screen 10 when arguments exist and the loginSyncKey value is missing or not
        // "Main" (compared case-insensitively); otherwise, including with no arguments at all, it
        // goes to screen 1.
        if (id == android.R.id.home) {
            if (arguments != null) {
                String syncValue = arguments.getString(AppConstants.loginSyncKey);
                if (syncValue == null || !syncValue.equalsIgnoreCase("Main")) {
                   navigationListener.navigateTo(10,null);
                    return true;
                }
            }
            navigationListener.navigateTo(1,null);
        }
        // Returns true for every menu item, so no item selection reaches the activity's own
        // handler.
        return true;
    }

    /**
     * Rewrites group 1 records so their stored lock data matches the device's current pin code
     * (default preferences, key "PIN_CODE") and recovery email (the "pref" file). Each record is
     * handled in its own try, so a bad record is skipped and the loop goes on. Each write goes
     * through updateDetailByPosition, so the stored record is found by its position id.
     */
    public void savePinnedNotes() {
        String pinCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PIN_CODE", "");
        String recoveryMail = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(PrefKeys.recoveryEmailKeyPref, "");
        MasterDao taskDb = new MasterDao(getActivity());
        ArrayList<NoteRecord> records = NoteUtils.loadItemsForGroup(getActivity(), 1);
        for (NoteRecord record : records) {
            try {
                if (record.getData() != null && !record.getData().equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(record.getData());
                    // QuickNote records are always rewritten, locked or not, with every item
                    // renumbered and given the same pin code and recovery email.
                    if (record.getType().equalsIgnoreCase("QuickNote")) {
                        MasterDao taskDb1 = new MasterDao(getActivity());
                        QuickNoteData quickNoteData = JsonModelParser.parseQuickNote(obj);
                        // If getItems returned null, the size call would throw and the outer catch
                        // would skip this record.
                        ArrayList<TaskItem> tasks = quickNoteData.getItems();
                        // Positions are reassigned 0, 1, 2… in stored order, so three items become
                        // 0, 1, 2 whatever they held before.
                        int position = 0;
                        for (int j = 0; j < tasks.size(); j++) {
                            TaskItem item = tasks.get(j);
                            item.setPosition(position);
                            position++;
                            if (item.getType().equalsIgnoreCase("Note")) {
                                // The lock flag is derived only from lockState: any value other
                                // than AppConstants.lockEnableKey, including null or empty, is
                                // normalized to the disable key and unlocked.
                                if (item.getNote().getLockState() != null && !item.getNote().getLockState().equalsIgnoreCase("") && item.getNote().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    item.getNote().setLocked(true);
                                    item.getNote().setLockState(AppConstants.lockEnableKey);
                                    item.getNote().setPinCode(pinCode);
                                } else {
                                    item.getNote().setLocked(false);
                                    item.getNote().setLockState(AppConstants.lockDisableKey);

                                }
                                item.getNote().setRecoveryEmail(recoveryMail);
                                item.getNote().setPinCode(pinCode);

                            } else if (item.getType().equalsIgnoreCase("List")) {
                                if (item.getList().getLockState() != null && !item.getList().getLockState().equalsIgnoreCase("") && item.getList().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    item.getList().setLocked(true);
                                    item.getList().setLockState(AppConstants.lockEnableKey);
                                } else {
                                    item.getList().setLocked(false);
                                    item.getList().setLockState(AppConstants.lockDisableKey);
                                }
                                item.getList().setRecoveryEmail(recoveryMail);
                                item.getList().setPinCode(pinCode);
                            } else if (item.getType().equalsIgnoreCase("Image")) {
                                if (item.getImage().getLockState() != null && !item.getImage().getLockState().equalsIgnoreCase("") && item.getImage().getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    item.getImage().setLocked(true);
                                    item.getImage().setLockState(AppConstants.lockEnableKey);
                                } else {
                                    item.getImage().setLocked(false);
                                    item.getImage().setLockState(AppConstants.lockDisableKey);
                                }
                                item.getImage().setRecoveryEmail(recoveryMail);
                                item.getImage().setPinCode(pinCode);
                            }
                        }
                        // The replacement record carries only the position id and the
                        // re-serialized data, shaped as {"QuickNote": [...]}, so
                        // updateDetailByPosition finds the row by position.
                        NoteRecord noteRecord = new NoteRecord();
                        noteRecord.setPositionId(record.getPositionId());
                        try {
                            JSONObject quickObject = new JSONObject();
                            QuickNoteData quickNote = new QuickNoteData();
                            quickNote.setItems(tasks);
                            JSONArray quickObj = JsonSerializer.notesToJson(quickNote);
                            quickObject.put("QuickNote", quickObj);
                            noteRecord.setData(quickObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        taskDb1.updateDetailByPosition(noteRecord);
                    } else if (record.getType().equalsIgnoreCase("Note")) {
                        // For single-type records, only elements whose lockState equals the enable
                        // key are rewritten; unlocked elements keep whatever pin code and email
                        // they already had.
                        JSONArray noteArray = obj.getJSONArray("Note");
                        if (noteArray != null && noteArray.length() > 0) {
                            for (int i = 0; i < noteArray.length(); i++) {
                                JSONArray noteObject1 = null;
                                NoteItem noteItem = JsonModelParser.parseNote(noteArray.getJSONObject(i));
                                if (noteItem.getLockState() != null && !noteItem.getLockState().equalsIgnoreCase("") && noteItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject noteObject = new JSONObject();
                                    noteItem.setLocked(true);
                                    noteItem.setPinCode(pinCode);
                                    noteItem.setRecoveryEmail(recoveryMail);
                                    // The serialized array is built from this one item, so the
                                    // record's data becomes {"Note": [this item]}; with several
                                    // locked elements, the last one written remains.
                                    noteObject1 = JsonSerializer.noteToJsonLegacy(noteItem);
                                    noteObject.put("Note", noteObject1);
                                    record.setData(noteObject.toString());
                                    taskDb.updateDetailByPosition(record);
                                }
                            }

                        }

                    } else if (record.getType().equalsIgnoreCase("List")) {
                        JSONArray noteArray = obj.getJSONArray("List");
                        if (noteArray != null && noteArray.length() > 0) {
                            for (int i = 0; i < noteArray.length(); i++) {
                                JSONArray noteObject1 = null;
                                ListItem listItem = JsonModelParser.parseList(noteArray.getJSONObject(i));
                                // Same rule as notes: only locked list elements get the current
                                // pin code and email, and each write replaces the whole "List"
                                // array in the record.
                                if (listItem.getLockState() != null && !listItem.getLockState().equalsIgnoreCase("") && listItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject noteObject = new JSONObject();
                                    listItem.setLocked(true);
                                    listItem.setPinCode(pinCode);
                                    listItem.setRecoveryEmail(recoveryMail);
                                    noteObject1 = JsonSerializer.listToJsonLegacy(listItem);
                                    noteObject.put("List", noteObject1);
                                    record.setData(noteObject.toString());
                                    taskDb.updateDetailByPosition(record);
                                }
                            }
                        }
                    } else if (record.getType().equalsIgnoreCase("Map")) {
                        // Map records follow the same locked-only rewrite, serialized with
                        // JsonSerializer.mapToJson.
                        JSONArray noteArray = obj.getJSONArray("Map");
                        if (noteArray != null && noteArray.length() > 0) {
                            for (int i = 0; i < noteArray.length(); i++) {
                                JSONArray noteObject1 = null;
                                MapItem mapItem = JsonModelParser.parseMap(noteArray.getJSONObject(i));
                                if (mapItem.getLockState() != null && !mapItem.getLockState().equalsIgnoreCase("") && mapItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject noteObject = new JSONObject();
                                    mapItem.setLocked(true);
                                    mapItem.setPinCode(pinCode);
                                    mapItem.setRecoveryEmail(recoveryMail);
                                    noteObject1 = JsonSerializer.mapToJson(mapItem);
                                    noteObject.put("Map", noteObject1);
                                    record.setData(noteObject.toString());
                                    taskDb.updateDetailByPosition(record);
                                }
                            }
                        }
                    } else if (record.getType().equalsIgnoreCase("Image")) {
                        // Image records follow the same locked-only rewrite, serialized with
                        // JsonSerializer.imageToJson.
                        JSONArray noteArray = obj.getJSONArray("Image");
                        if (noteArray != null && noteArray.length() > 0) {
                            for (int i = 0; i < noteArray.length(); i++) {
                                JSONArray noteObject1 = null;
                                ImageItem imageItem = JsonModelParser.parseImage(noteArray.getJSONObject(i));
                                if (imageItem.getLockState() != null && !imageItem.getLockState().equalsIgnoreCase("") && imageItem.getLockState().equalsIgnoreCase(AppConstants.lockEnableKey)) {
                                    JSONObject noteObject = new JSONObject();
                                    imageItem.setLocked(true);
                                    imageItem.setPinCode(pinCode);
                                    imageItem.setRecoveryEmail(recoveryMail);
                                    noteObject1 = JsonSerializer.imageToJson(imageItem);
                                    noteObject.put("Image", noteObject1);
                                    record.setData(noteObject.toString());
                                    taskDb.updateDetailByPosition(record);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing type array or a write error, abandons only the
                // current record.
                e.printStackTrace();
            }
        }
        // Called once after all records, on the shared MasterDao used for the single-type writes;
        // the per-QuickNote MasterDao instances are not passed to it.
        taskDb.reset();
    }

}
