/*
 * Sends one local note change to the sync endpoint and merges the server's reply into the local
 * database. dispatchRequest reads credentials and the revision watermark from the "pref"
 * preferences. It then starts a background task for the change type: 11 posts a change set, 12 an
 * update, 13 a delete, 14 a revision-only sync. Each request task makes its network call off the
 * main thread, checks the result on the main thread, and hands a usable reply to a post task. That
 * post task runs a process*Response method, which applies server records in revision order, cleans
 * up deleted rows and advances the shared revision watermark in AppConstants and preferences. A
 * missing token triggers an OAuth password-grant request instead, followed by a user-id fetch and
 * a full SyncManager sync.
 */
package app.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ZentaRia.gen.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppConstants;
import app.ApiClient;
import app.JsonParser;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import listeners.SyncListener;
import app.model.AuthResponse;
import app.model.ChangeRecord;
import app.model.NoteRecord;
import app.model.TaskItem;

/**
 * Inner task classes reach the manager's preferences, context, listener and log through
 * SyncManager2.this, so one manager instance is shared by every task it starts.
 */
public class SyncManager2 {
    /**
     * Boxed flag; it is unboxed in the constructor and in the main-thread callbacks, so passing
     * null would throw there.
     */
    Boolean hasListener;
    Context context;
    /**
     * Only assigned when hasListener is true; every call to it is guarded by that flag.
     */
    SyncListener listener;
    /**
     * Overwritten by each request task and response handler with a label plus the request body or
     * raw response text; each writer resets it to empty first.
     */
    String log = "";
    SharedPreferences preferences;
    /**
     * Reset to null and rebuilt on every dispatchRequest; each background task receives its own
     * reference at construction, so a later dispatch does not change a body already handed to a
     * task.
     */
    JSONObject requestBody = null;

    /**
     * When hasListener is true the given context must implement SyncListener, otherwise the cast
     * throws ClassCastException.
     */
    public SyncManager2(Context context, Boolean hasListener) {
        this.context = context;
        this.hasListener = hasListener;
        if (hasListener) {
            this.listener = (SyncListener) context;
        }
    }

    /**
     * Entry point for one change: type selects the request (11, 12, 13 or 14; any other value
     * sends nothing), and item carries the note. The method only starts background work and
     * returns at once. Results arrive later through the task chain, ending in onSyncComplete
     * and/or a new SyncManager sync.
     */
    public void dispatchRequest(Context context, int type, ChangeRecord item) {
        Log.e("Initialise", "Sync operation");
        // Preferences are only assigned here, and requestToken, the revision updates in the
        // process*Response methods, UserIdFetchTask and TokenRequestTask all read
        // this.preferences, so dispatchRequest must run before any of them.
        preferences = context.getSharedPreferences("pref", 0);
        AppConstants.defaultId = preferences.getString(PrefKeys.userIdKey, "0");
        // The stored revision id is a string; a non-numeric value makes parseInt throw here before
        // any request is sent.
        AppConstants.selectedPosition = Integer.parseInt(preferences.getString(PrefKeys.revisionIdKey, "0"));
        String tokenType = preferences.getString(PrefKeys.tokenTypeKey, "bearer");
        String accessToken = preferences.getString(PrefKeys.accessTokenKey, "");
        String authorization = tokenType + " " + accessToken;
        // The string equals "bearer " only when the stored access token is empty, for example type
        // "Bearer" with token "" gives "Bearer ". In that case no change is sent; a token is
        // requested instead, and that path ends in a full sync.
        if (authorization.equalsIgnoreCase("bearer ")) {
            requestToken();
            return;
        }
        // The user-id fetch runs asynchronously, so the rest of this method still runs with
        // defaultId "0"; the fetched id only takes effect for later work.
        if (AppConstants.defaultId.equalsIgnoreCase("0")) {
            NoteUtils.runInBackground(new UserIdFetchTask(this.context, authorization, AppConstants.profileUrl));
        }
        // A zero watermark is seeded from the highest revision stored locally for the current user
        // and persisted, so later requests send that value as CurrentRevisionId.
        if (AppConstants.selectedPosition == 0) {
            AppConstants.selectedPosition = new MasterDao(context).getMaxRevisionNo(AppConstants.defaultId);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PrefKeys.revisionIdKey, "" + AppConstants.selectedPosition);
            editor.apply();
        }
        // Short-circuit order matters: syncNote is only called for "Image" and "QuickNote" notes,
        // and such a note continues to the request switch only if syncNote returns true. Otherwise
        // the method falls through to a full sync instead.
        if ((!item.getNote().getType().equalsIgnoreCase("Image") && !item.getNote().getType().equalsIgnoreCase("QuickNote")) || new NoteSyncManager(context).syncNote(authorization, item)) {
            // Reads the revision back from preferences, which may have just been written above, so
            // the serialized change carries the current watermark.
            item.getNote().setRevisionId(preferences.getString(PrefKeys.revisionIdKey, "0"));
            this.requestBody = null;
            switch (type) {
                // Serializes the whole change set and posts it; the reply is handled by
                // processAddResponse through AddPostTask.
                case 11:
                    this.requestBody = JsonSerializer.changeSetToJson(item);
                    NoteUtils.runInBackground(new AddRequestTask(context, this.requestBody, authorization, AppConstants.syncUrl));
                    return;
                // The server row id is captured before the task runs, so processRecordResponse can
                // tell the echo of this record apart from other records in the reply.
                case 12:
                    String id = item.getNote().getServerRowId();
                    this.requestBody = JsonSerializer.changeSetToJson(item);
                    NoteUtils.runInBackground(new UpdateRequestTask(context, this.requestBody, authorization, id, AppConstants.syncUrl));
                    return;
                // Builds the delete body by hand: the current revision, the user id and a
                // one-element Delete array holding only the server row id.
                case 13:
                    try {
                        this.requestBody = new JSONObject();
                        this.requestBody.put("CurrentRevisionId", item.getNote().getRevisionId());
                        this.requestBody.put("UserId", AppConstants.defaultId);
                        JSONArray deleteArray = new JSONArray();
                        JSONObject deleteObject = new JSONObject();
                        deleteObject.put("ServerRowId", item.getNote().getServerRowId());
                        deleteArray.put(deleteObject);
                        this.requestBody.put("Delete", deleteArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NoteUtils.runInBackground(new DeleteRequestTask(context, this.requestBody, authorization, AppConstants.syncUrl, item.getNote()));
                    return;
                // Sends no change, only the current watermark, so the server replies with
                // everything newer; the reply goes through processDuplicateResponse.
                case 14:
                    try {
                        this.requestBody = new JSONObject();
                        this.requestBody.put("CurrentRevisionId", preferences.getString(PrefKeys.revisionIdKey, "0"));
                        // Uses the note's own user id, not AppConstants.defaultId as the delete
                        // body does.
                        this.requestBody.put("UserId", item.getNote().getUserID());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    NoteUtils.runInBackground(new SyncRequestTask(context, this.requestBody, authorization, AppConstants.syncUrl));
                    return;
                default:
                    return;
            }
        } else {
            // Reached when a media or quick note could not be pushed by syncNote; a full sync runs
            // instead.
            Log.e("CallSyncTask", "Sync operation");
            notifyDataChanged();
        }
    }

    /**
     * Starts a full SyncManager sync with its flag set to true; called after each update, delete
     * or add round trip finishes.
     */
    public void notifyDataChanged() {
        new SyncManager().sync(this.context, true);
    }

    /**
     * Posts a change set, then decides on the main thread whether to process the reply. The
     * network call is in run(), so it must be started through NoteUtils.runInBackground and never
     * on the main thread.
     */
    private class AddRequestTask implements Runnable {
        Context context;
        JSONObject requestBody;
        String response;
        String url;
        String authorization;

        public AddRequestTask(Context context, JSONObject requestBody, String authorization, String url) {
            this.requestBody = requestBody;
            this.context = context;
            this.authorization = authorization;
            this.url = url;
        }

        public void run() {
            try {
                SyncManager2.this.log = "";
                SyncManager2.this.log = "Add Request== \n" + this.requestBody;
                // Any exception leaves response null, which the main-thread check below treats as
                // a failure.
                this.response = new ApiClient().postAuthorizedJson(this.url, this.requestBody, this.authorization);
            } catch (Exception ex) {
                ex.printStackTrace();
                NoteUtils.logDebug("Background Task", ex.toString());
            }
            // Toasts and the progress dialog must be touched on the main thread, so the result
            // check is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // The null check comes first here, so a failed call shows "try again later"
                    // even when offline; connectivity is only checked for a non-null reply.
                    if (AddRequestTask.this.response == null) {
                        NoteUtils.dismissProgressDialog();
                        Toast.makeText(AddRequestTask.this.context, SyncManager2.this.context.getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                    } else if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                        Context toastContext = SyncManager2.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                    } else {
                        // Processing touches the database, so it goes back to a background thread
                        // rather than running in this main-thread callback.
                        NoteUtils.runInBackground(new AddPostTask(AddRequestTask.this.context, AddRequestTask.this.response));
                    }
                }
            });
        }
    }

    /**
     * Applies the reply to an add in two passes. First, records with a non-zero local id are this
     * device's own notes coming back; they are marked synced and re-owned. Second, in revision
     * order, records with local id 0 are remote changes: they are applied or cleaned up. Every
     * record in that second pass can advance the watermark.
     */
    public void processAddResponse(Context context, String response) {
        this.log = "";
        try {
            this.log = "Add Response== \n" + response;
            ChangeProcessor processor = new ChangeProcessor();
            ArrayList<ChangeRecord> records = JsonModelParser.parseSyncItems(response, context);
            // A null parse result is treated as an authorization failure, and a new token is
            // requested.
            if (records == null) {
                requestToken();
            } else if (records.size() > 0) {
                Iterator<ChangeRecord> it = records.iterator();
                while (it.hasNext()) {
                    ChangeRecord rs = it.next();
                    // A non-zero local id means the record maps to a row already on this device,
                    // so only its sync status and owner are written.
                    if (rs.getNote().getId() != 0) {
                        MasterDao dao = new MasterDao(context);
                        rs.getNote().setSyncStatus("true");
                        rs.getNote().setUserID(AppConstants.defaultId);
                        dao.updateOwnership(rs.getNote());
                    }
                }
                // sortByRevision sorts the list in place, so records is now ordered by ascending
                // revision as well.
                Iterator<ChangeRecord> it2 = sortByRevision(records).iterator();
                while (it2.hasNext()) {
                    ChangeRecord rs2 = it2.next();
                    // Only records without a local row are applied here; the ones already handled
                    // in the first pass still update the watermark below.
                    if (rs2.getNote().getId() == 0) {
                        if (rs2.getDeleted().equalsIgnoreCase("false")) {
                            String type = rs2.getNote().getType();
                            rs2.getNote().setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
                            rs2.getNote().setUserID(AppConstants.defaultId);
                            rs2.getNote().setSyncStatus("true");
                            // For type "15" an existing local row with the same server row id gets
                            // a status update, and its notifications are cancelled. Without one,
                            // the record is inserted through the normal change path.
                            if (type.equalsIgnoreCase("15")) {
                                MasterDao dao2 = new MasterDao(context);
                                NoteRecord rec = dao2.getTaskByServerRowId(rs2.getNote().getServerRowId());
                                if (rec != null) {
                                    dao2.updateStatusByServerRowId(rs2.getNote());
                                    applyRemoteItem(rec);
                                } else {
                                    processor.processChange(rs2.getNote(), context);
                                }
                            } else {
                                processor.processChange(rs2.getNote(), context);
                            }
                        } else if (!rs2.getNote().getServerRowId().equalsIgnoreCase("0")) {
                            new NoteCleaner(context).cleanupDeleted(rs2);
                        }
                    }
                    // Because the loop runs in ascending revision order, the stored watermark ends
                    // at the highest revision seen, for example revisions 7, 9, 8 sort to 7, 8, 9
                    // and leave 9. A non-numeric revision throws, and the outer catch then skips
                    // all remaining records.
                    int revNo2 = Integer.parseInt(rs2.getNote().getRevisionId());
                    if (revNo2 > AppConstants.selectedPosition) {
                        SharedPreferences.Editor editor2 = this.preferences.edit();
                        editor2.putString(PrefKeys.revisionIdKey, "" + revNo2);
                        editor2.apply();
                        AppConstants.selectedPosition = revNo2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an update for one record identified by recordId; recordId is passed through to
     * UpdatePostTask to match the server's echo.
     */
    private class UpdateRequestTask implements Runnable {
        Context context;
        JSONObject requestBody;
        String response;
        String url;
        String recordId;
        String authorization;

        public UpdateRequestTask(Context context, JSONObject requestBody, String authorization, String recordId, String url) {
            this.requestBody = requestBody;
            this.context = context;
            this.authorization = authorization;
            this.url = url;
            this.recordId = recordId;
        }

        public void run() {
            try {
                SyncManager2.this.log = "";
                SyncManager2.this.log = "Update Request== \n" + this.requestBody;
                this.response = new ApiClient().postAuthorizedJson(this.url, this.requestBody, this.authorization);
            } catch (Exception ex) {
                NoteUtils.logDebug("Background Task", ex.toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Unlike the add path, connectivity is checked before the reply, so an offline
                    // device shows the no-connection toast even if a reply arrived.
                    if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                        Context toastContext = SyncManager2.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                    } else if (UpdateRequestTask.this.response == null || UpdateRequestTask.this.response.equalsIgnoreCase("[]")) {
                        NoteUtils.dismissProgressDialog();
                    } else {
                        NoteUtils.runInBackground(new UpdatePostTask(UpdateRequestTask.this.context, UpdateRequestTask.this.recordId, UpdateRequestTask.this.response));
                    }
                }
            });
        }
    }

    /**
     * Runs processRecordResponse off the main thread, then on the main thread notifies the
     * listener and starts a full sync, unless the device went offline meanwhile.
     */
    public class UpdatePostTask implements Runnable {
        Context context;
        String recordId;
        String response;

        UpdatePostTask(Context context, String recordId, String response) {
            this.context = context;
            this.recordId = recordId;
            this.response = response;
        }

        public void run() {
            SyncManager2.this.processRecordResponse(this.context, this.recordId, this.response);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (!NoteUtils.isNetworkConnected(UpdatePostTask.this.context)) {
                        Context toastContext = UpdatePostTask.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                        return;
                    }
                    if (SyncManager2.this.hasListener) {
                        SyncManager2.this.listener.onSyncComplete(null);
                    }
                    SyncManager2.this.notifyDataChanged();
                }
            });
        }
    }

    /**
     * Same two-pass merge as processAddResponse, but records are matched by server row id against
     * recordId instead of by local id. In the first pass, the echoed record is deleted locally if
     * the server marks it deleted, otherwise marked synced. In the second pass, all other records
     * are applied in revision order.
     */
    public void processRecordResponse(Context context, String recordId, String response) {
        try {
            ChangeProcessor processor = new ChangeProcessor();
            ArrayList<ChangeRecord> records = JsonModelParser.parseSyncItems(response, context);
            if (records == null) {
                requestToken();
            } else if (records.size() > 0) {
                Iterator<ChangeRecord> it = records.iterator();
                while (it.hasNext()) {
                    ChangeRecord rs = it.next();
                    // The first pass treats any Deleted value other than "true" as live, while the
                    // second pass treats anything other than "false" as deleted.
                    if (rs.getNote().getServerRowId().equalsIgnoreCase(recordId)) {
                        if (rs.getDeleted().equalsIgnoreCase("true")) {
                            new NoteCleaner(context).cleanupDeleted(rs);
                        } else {
                            MasterDao dao = new MasterDao(context);
                            rs.getNote().setSyncStatus("true");
                            dao.updateSyncByServerRowId(rs.getNote());
                        }
                    }
                }
                // The echoed record is skipped in this pass but still takes part in the watermark
                // update below.
                Iterator<ChangeRecord> it2 = sortByRevision(records).iterator();
                while (it2.hasNext()) {
                    ChangeRecord rs2 = it2.next();
                    if (!rs2.getNote().getServerRowId().equalsIgnoreCase(recordId)) {
                        if (rs2.getDeleted().equalsIgnoreCase("false")) {
                            String type = rs2.getNote().getType();
                            rs2.getNote().setUserID(AppConstants.defaultId);
                            rs2.getNote().setSyncStatus("true");
                            if (type.equalsIgnoreCase("15")) {
                                MasterDao dao2 = new MasterDao(context);
                                NoteRecord rec = dao2.getTaskByServerRowId(rs2.getNote().getServerRowId());
                                if (rec != null) {
                                    dao2.updateStatusByServerRowId(rs2.getNote());
                                    applyRemoteItem(rec);
                                } else {
                                    processor.processChange(rs2.getNote(), context);
                                }
                            } else {
                                processor.processChange(rs2.getNote(), context);
                            }
                        } else if (!rs2.getNote().getServerRowId().equalsIgnoreCase("0")) {
                            new NoteCleaner(context).cleanupDeleted(rs2);
                        }
                    }
                    int revNo2 = Integer.parseInt(rs2.getNote().getRevisionId());
                    if (revNo2 > AppConstants.selectedPosition) {
                        SharedPreferences.Editor editor2 = this.preferences.edit();
                        editor2.putString(PrefKeys.revisionIdKey, "" + revNo2);
                        editor2.apply();
                        AppConstants.selectedPosition = revNo2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the revision-only request built for type 14, and passes a non-null reply to
     * SyncPostTask while online.
     */
    public class SyncRequestTask implements Runnable {
        Context context;
        JSONObject requestBody;
        String response;
        String url;
        String authorization;

        public SyncRequestTask(Context context, JSONObject requestBody, String authorization, String url) {
            this.requestBody = requestBody;
            this.context = context;
            this.authorization = authorization;
            this.url = url;
        }

        public void run() {
            try {
                SyncManager2.this.log = "";
                SyncManager2.this.log = "Sync Request== \n" + this.requestBody;
                this.response = new ApiClient().postAuthorizedJson(this.url, this.requestBody, this.authorization);
            } catch (Exception ex) {
                NoteUtils.logDebug("Background Task", ex.toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // A failed call leaves response null; in that case only the progress dialog is
                    // closed and no retry polling starts.
                    if (SyncRequestTask.this.response == null) {
                        NoteUtils.dismissProgressDialog();
                    } else if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                        Context toastContext = SyncManager2.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                    } else {
                        NoteUtils.runInBackground(new SyncPostTask(SyncRequestTask.this.context, SyncRequestTask.this.response));
                    }
                }
            });
        }
    }

    /**
     * Merges a revision-only sync reply with duplicate handling, then starts the five-second
     * polling loop in scheduleRetry.
     */
    public class SyncPostTask implements Runnable {
        Context context;
        String response;

        public SyncPostTask(Context context, String response) {
            this.context = context;
            this.response = response;
        }

        public void run() {
            SyncManager2.this.processDuplicateResponse(this.context, this.response);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // scheduleRetry creates its Handler on the current thread, so it must be
                    // called from a thread with a looper; this post puts it on the main thread.
                    SyncManager2.this.scheduleRetry();
                }
            });
        }
    }

    /**
     * Posts a one-item delete and, on a usable reply, hands the note on so DeletePostTask can
     * merge the reply and download media for it.
     */
    public class DeleteRequestTask implements Runnable {
        /**
         * This field hides the manager's log field, so delete requests record their body here
         * rather than in SyncManager2.log.
         */
        String log = "";
        Context context;
        JSONObject requestBody;
        String response;
        NoteRecord item;
        String url;
        String authorization;

        public DeleteRequestTask(Context context, JSONObject requestBody, String authorization, String url, NoteRecord item) {
            this.requestBody = requestBody;
            this.context = context;
            this.authorization = authorization;
            this.url = url;
            this.item = item;
        }

        public void run() {
            try {
                this.log = "";
                this.log = "Delete Request== \n" + this.requestBody;
                this.response = new ApiClient().postAuthorizedJson(this.url, this.requestBody, this.authorization);
            } catch (Exception ex) {
                NoteUtils.logDebug("Background Task", ex.toString());
                // After an exception, this posted check only shows the offline toast; the result
                // check posted below also runs and sees a null response.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                            Context toastContext = SyncManager2.this.context;
                            Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                            NoteUtils.dismissProgressDialog();
                        }
                    }
                });
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // An empty string is rejected as well as null, so an empty body never reaches
                    // processSyncResponse.
                    if (DeleteRequestTask.this.response == null || DeleteRequestTask.this.response.equalsIgnoreCase("")) {
                        NoteUtils.dismissProgressDialog();
                    } else if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                        Context toastContext = SyncManager2.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                    } else {
                        // Passes the manager's context rather than the task's own, so later toasts
                        // and database work use the context given to the constructor.
                        NoteUtils.runInBackground(new DeletePostTask(SyncManager2.this.context, DeleteRequestTask.this.response, DeleteRequestTask.this.authorization, DeleteRequestTask.this.item));
                    }
                }
            });
        }
    }

    /**
     * Merges a delete reply, then downloads media for the note, then notifies the listener and
     * starts a full sync on the main thread.
     */
    public class DeletePostTask implements Runnable {
        Context context;
        NoteRecord item;
        String response;
        String authorization;

        DeletePostTask(Context context, String response, String authorization, NoteRecord item) {
            this.context = context;
            this.response = response;
            this.authorization = authorization;
            this.item = item;
        }

        /**
         * Both steps share one try, so a failure in processSyncResponse also skips downloadMedia;
         * the main-thread step still runs.
         */
        public void run() {
            try {
                SyncManager2.this.processSyncResponse(this.context, this.response);
                new NoteSyncManager(this.context).downloadMedia(this.context, this.authorization, this.item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (!NoteUtils.isNetworkConnected(DeletePostTask.this.context)) {
                        Context toastContext = DeletePostTask.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                        return;
                    }
                    if (SyncManager2.this.hasListener) {
                        SyncManager2.this.listener.onSyncComplete(null);
                    }
                    SyncManager2.this.notifyDataChanged();
                }
            });
        }
    }

    /**
     * Applies every record in the reply in revision order with no local-id or row-id filtering;
     * used for delete replies. Live records are inserted or updated, deleted ones with a real
     * server row id are cleaned up, and the watermark advances.
     */
    public void processSyncResponse(Context context, String response) {
        try {
            ChangeProcessor processor = new ChangeProcessor();
            ArrayList<ChangeRecord> records = JsonModelParser.parseSyncItems(response, context);
            if (records == null) {
                requestToken();
            } else if (records.size() > 0) {
                Iterator<ChangeRecord> it = sortByRevision(records).iterator();
                while (it.hasNext()) {
                    ChangeRecord rs = it.next();
                    // The returned type is not used; the call has no effect on the result.
                    rs.getNote().getType();
                    if (rs.getDeleted().equalsIgnoreCase("false")) {
                        String type = rs.getNote().getType();
                        rs.getNote().setUserID(AppConstants.defaultId);
                        rs.getNote().setSyncStatus("true");
                        if (type.equalsIgnoreCase("15")) {
                            MasterDao dao = new MasterDao(context);
                            NoteRecord rec = dao.getTaskByServerRowId(rs.getNote().getServerRowId());
                            if (rec != null) {
                                dao.updateStatusByServerRowId(rs.getNote());
                                applyRemoteItem(rec);
                            } else {
                                processor.processChange(rs.getNote(), context);
                            }
                        } else {
                            processor.processChange(rs.getNote(), context);
                        }
                    } else if (!rs.getNote().getServerRowId().equalsIgnoreCase("0")) {
                        new NoteCleaner(context).cleanupDeleted(rs);
                    }
                    // Same watermark rule as the other merges: only a revision above
                    // AppConstants.selectedPosition is written, both to preferences and to the
                    // in-memory value.
                    int revNo = Integer.parseInt(rs.getNote().getRevisionId());
                    if (revNo > AppConstants.selectedPosition) {
                        SharedPreferences.Editor editor = this.preferences.edit();
                        editor.putString(PrefKeys.revisionIdKey, "" + revNo);
                        editor.apply();
                        AppConstants.selectedPosition = revNo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place by ascending numeric revision id and returns the same list, so
     * callers' original list order is changed. Any non-numeric revision id makes parseInt throw
     * during the sort.
     */
    public ArrayList<ChangeRecord> sortByRevision(ArrayList<ChangeRecord> items) {
        Collections.sort(items, new Comparator<ChangeRecord>() {
            public int compare(ChangeRecord obj1, ChangeRecord obj2) {
                // Subtracting the two parsed ids gives negative, zero or positive, which
                // Comparator reads as less, equal or greater, for example revision 3 against
                // revision 5 yields -2 and puts 3 first.
                return Integer.parseInt(obj1.getNote().getRevisionId()) - Integer.parseInt(obj2.getNote().getRevisionId());
            }
        });
        return items;
    }

    /**
     * Fetches the profile with the current authorization and stores the returned user id. It then
     * starts a full sync without the flag used by notifyDataChanged.
     */
    public class UserIdFetchTask implements Runnable {
        Context context;
        String response;

        public UserIdFetchTask(Context context, String authorization, String url) {
            this.authorization = authorization;
            this.context = context;
            this.url = url;
        }
        /**
         * Declared after the constructor; Java field order does not matter, and the constructor
         * assigns both.
         */
        String url;
        String authorization;

        public void run() {
            try {
                // The app version is sent along with the authorization; any exception leaves
                // response null and ends the chain below.
                this.response = new ApiClient().fetchWithAuth(this.url, this.authorization, NoteUtils.getAppVersion(this.context));
            } catch (Exception ex) {
                Log.d("Background Task", ex.toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (UserIdFetchTask.this.response == null) {
                        NoteUtils.dismissProgressDialog();
                    } else if (!NoteUtils.isNetworkConnected(UserIdFetchTask.this.context)) {
                        Context toastContext = UserIdFetchTask.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                    } else {
                        try {
                            // The parsed id is written both to preferences and to
                            // AppConstants.defaultId, so dispatchRequest on later calls no longer
                            // starts this fetch.
                            AuthResponse authResponse = JsonParser.parseProfile(UserIdFetchTask.this.response);
                            SharedPreferences.Editor editor = SyncManager2.this.preferences.edit();
                            editor.putString(PrefKeys.userIdKey, authResponse.getUserId());
                            editor.apply();
                            AppConstants.defaultId = authResponse.getUserId();
                            // Any parse or preference failure is caught below, so no sync starts
                            // in that case.
                            new SyncManager().sync(UserIdFetchTask.this.context, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Merges the add reply on a background thread, then always notifies the listener and starts a
     * full sync, with no connectivity check.
     */
    public class AddPostTask implements Runnable {
        Context context;
        String response;

        AddPostTask(Context context, String response) {
            this.context = context;
            this.response = response;
        }

        public void run() {
            SyncManager2.this.processAddResponse(this.context, this.response);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (SyncManager2.this.hasListener) {
                        SyncManager2.this.listener.onSyncComplete(null);
                    }
                    SyncManager2.this.notifyDataChanged();
                }
            });
        }
    }

    /**
     * Builds a form-encoded OAuth password-grant body from the stored user name and password and
     * posts it to the token endpoint. The token and the follow-up sync are handled by
     * TokenRequestTask.
     */
    public void requestToken() {
        String urlParameters = "";
        try {
            String userName = this.preferences.getString(PrefKeys.userNameKey, "");
            String password = this.preferences.getString(PrefKeys.passwordKey, "");
            // URLEncoder form encoding turns reserved characters into escapes and spaces into "+",
            // for example a user name "a b" is sent as "a+b".
            urlParameters = "grant_type=" + URLEncoder.encode("password", "UTF-8") + "&" + ("username=" + URLEncoder.encode(userName, "UTF-8")) + "&" + ("password=" + URLEncoder.encode(password, "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If encoding threw above, urlParameters is still the empty string and that empty body is
        // posted.
        NoteUtils.runInBackground(new TokenRequestTask(urlParameters, AppConstants.apiBaseUrl + "/oauth/token"));
    }

    /**
     * Posts the grant body, stores the returned token and type, then continues either with a
     * user-id fetch or a full sync.
     */
    public class TokenRequestTask implements Runnable {
        String response;
        String body;
        String url;

        public TokenRequestTask(String body, String url) {
            this.body = body;
            this.url = url;
        }

        public void run() {
            try {
                this.response = new ApiClient().postForm(this.url, this.body);
            } catch (Exception ex) {
                Log.d("Background Task", ex.toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Offline wins over any reply: no token is stored while the device reports no
                    // connection.
                    if (!NoteUtils.isNetworkConnected(SyncManager2.this.context)) {
                        Context toastContext = SyncManager2.this.context;
                        Toast.makeText(toastContext, toastContext.getResources().getString(R.string.noInteretConnection), 0).show();
                        NoteUtils.dismissProgressDialog();
                        return;
                    }
                    try {
                        // A null reply means the token call failed, so the chain stops with only
                        // the dialog closed.
                        if (TokenRequestTask.this.response == null) {
                            NoteUtils.dismissProgressDialog();
                            return;
                        }
                        JSONObject json = new JSONObject(TokenRequestTask.this.response);
                        // getString throws JSONException when a key is missing, and the catch
                        // below then stops without storing anything.
                        String token = json.getString("access_token");
                        String tokenType = json.getString("token_type");
                        SharedPreferences.Editor editor = SyncManager2.this.preferences.edit();
                        editor.putString(PrefKeys.accessTokenKey, token);
                        editor.putString(PrefKeys.tokenTypeKey, tokenType);
                        editor.putBoolean(PrefKeys.syncStatusKey, true);
                        editor.apply();
                        // The in-memory flag and the stored sync status are both set to true once
                        // a token is saved.
                        AppConstants.syncInProgress = Boolean.TRUE;
                        // The new token is passed directly as "type token", because the fetch task
                        // does not re-read preferences for its authorization.
                        if (AppConstants.defaultId.equalsIgnoreCase("0")) {
                            NoteUtils.runInBackground(new UserIdFetchTask(SyncManager2.this.context, tokenType + " " + token, AppConstants.profileUrl));
                            return;
                        }
                        new SyncManager().sync(SyncManager2.this.context, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Cancels scheduled notifications for a local note whose status was just replaced by a server
     * record. Callers pass the row as read before the status update. Notes with null or empty data
     * are skipped.
     */
    public void applyRemoteItem(NoteRecord item) {
        if (item.getData() != null && !item.getData().equalsIgnoreCase("")) {
            if (item.getType().equalsIgnoreCase("QuickNote")) {
                try {
                    // A "QuickNote" stores its entries as JSON, so every parsed TaskItem gets its
                    // notification cancelled; malformed JSON is printed and cancels nothing.
                    Iterator<TaskItem> it = JsonModelParser.parseQuickNote(new JSONObject(item.getData())).getItems().iterator();
                    while (it.hasNext()) {
                        NoteUtils.cancelItemNotification(this.context, it.next());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other type is converted into a single TaskItem and only that item's
                // notification is cancelled.
                TaskItem reminderItem = NoteUtils.toGroupItem(this.context, item);
                NoteUtils.cancelItemNotification(this.context, reminderItem);
            }
        }
    }

    /**
     * Polls AppConstants.dataItems every 5000 ms on the current thread's looper until it is null
     * or empty. Only then are the listener and reminder service started, once.
     */
    public void scheduleRetry() {
        // The no-argument Handler binds to the calling thread's looper; SyncPostTask calls this
        // from the main thread.
        Handler retryHandler = new Handler();
        final SyncManager2 syncManager = this;
        retryHandler.postDelayed(new Runnable() {
            public void run() {
                // A null or empty list ends polling: the dialog is closed, and with a listener the
                // sync is reported complete and the reminder service started.
                if (AppConstants.dataItems == null || AppConstants.dataItems.size() <= 0) {
                    NoteUtils.dismissProgressDialog();
                    if (syncManager.hasListener) {
                        syncManager.listener.onSyncComplete(null);
                        NoteUtils.startReminderService(syncManager.context);
                        return;
                    }
                    return;
                }
                // While items remain the loop reschedules itself, for example three pending items
                // mean checks at 5 s, 10 s and so on until another part of the app empties the
                // list.
                syncManager.scheduleRetry();
                NoteUtils.dismissProgressDialog();
            }
        }, 5000);
    }

    /**
     * Merges a full revision reply where one server row can appear several times. Records with an
     * update date are grouped by server row id, and the newest version of each row is kept. Then
     * every record is walked in revision order, and each non-"15" live record applies that newest
     * version instead of itself.
     */
    public void processDuplicateResponse(Context context, String response) {
        try {
            ChangeProcessor processor = new ChangeProcessor();
            ArrayList<ChangeRecord> records = JsonModelParser.parseSyncItems(response, context);
            if (records == null) {
                requestToken();
            } else if (records.size() > 0) {
                // Records without an update date cannot be compared by date, so they are left out
                // of grouping and applied as they are in the final loop.
                ArrayList<ChangeRecord> sourceRecords = new ArrayList();
                Iterator<ChangeRecord> it = records.iterator();
                while (it.hasNext()) {
                    ChangeRecord item = it.next();
                    if (!(item.getNote().getLastUpdatedUTCDate() == null || item.getNote().getLastUpdatedUTCDate().equalsIgnoreCase(""))) {
                        sourceRecords.add(item);
                    }
                }
                // Ordering by revision makes equal row ids adjacent only when their revisions are
                // consecutive; the adjacency filter below relies on that order.
                sourceRecords = sortByRevision(sourceRecords);
                // For every record, pick the newest entry (by date) sharing its server row id
                ArrayList<ChangeRecord> filterLatestRecords = new ArrayList();
                Iterator<ChangeRecord> it2 = sourceRecords.iterator();
                while (it2.hasNext()) {
                    ChangeRecord updatedRecord = it2.next();
                    Iterator<ChangeRecord> it3 = filterLatestRecords.iterator();
                    while (it3.hasNext() && !it3.next().getNote().getServerRowId().equalsIgnoreCase(updatedRecord.getNote().getServerRowId())) {
                    }
                    // sList always contains updatedRecord itself, since its row id equals its own,
                    // so sList.get(0) below never fails.
                    ArrayList<ChangeRecord> sList = new ArrayList();
                    Iterator<ChangeRecord> it4 = sourceRecords.iterator();
                    while (it4.hasNext()) {
                        ChangeRecord pDate = it4.next();
                        if (updatedRecord.getNote().getServerRowId().equalsIgnoreCase(pDate.getNote().getServerRowId())) {
                            sList.add(pDate);
                        }
                    }
                    // The comparator holds one date parser for the whole sort, using
                    // AppConstants.dateTimeFormat24 in the English locale.
                    Collections.sort(sList, new Comparator<ChangeRecord>() {
                        SimpleDateFormat df = new SimpleDateFormat(AppConstants.dateTimeFormat24, Locale.ENGLISH);

                        public int compare(ChangeRecord obj1, ChangeRecord obj2) {
                            try {
                                // obj2 is compared to obj1, so the sort is descending and the
                                // newest date comes first; an unparsable date compares as equal
                                // and keeps its place.
                                return this.df.parse(obj2.getNote().getLastUpdatedUTCDate()).compareTo(this.df.parse(obj1.getNote().getLastUpdatedUTCDate()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return 0;
                            }
                        }
                    });
                    // One entry is added per source record, so a row id seen twice adds its newest
                    // version twice.
                    filterLatestRecords.add(sList.get(0));
                }
                // Drops only entries whose row id matches the immediately preceding one, for
                // example ids A, A, B become A, B, while A, B, A stay as they are.
                ArrayList<ChangeRecord> newList = new ArrayList();
                String str = "";
                Iterator<ChangeRecord> it5 = filterLatestRecords.iterator();
                while (it5.hasNext()) {
                    ChangeRecord rs = it5.next();
                    // Comparison ignores case, and the starting value "" only matches a record
                    // whose server row id is itself empty.
                    if (!str.equalsIgnoreCase(rs.getNote().getServerRowId())) {
                        newList.add(rs);
                    }
                    str = rs.getNote().getServerRowId();
                }
                // The original list is sorted in place here, separately from the grouped copies,
                // so application follows ascending revision.
                Iterator<ChangeRecord> it6 = sortByRevision(records).iterator();
                while (it6.hasNext()) {
                    ChangeRecord rs2 = it6.next();
                    if (rs2.getDeleted().equalsIgnoreCase("false")) {
                        String type = rs2.getNote().getType();
                        rs2.getNote().setUserID(AppConstants.defaultId);
                        rs2.getNote().setSyncStatus("true");
                        // Type "15" records bypass the newest-version substitution and follow the
                        // same status-update rule as the other merges.
                        if (type.equalsIgnoreCase("15")) {
                            MasterDao dao = new MasterDao(context);
                            NoteRecord rec = dao.getTaskByServerRowId(rs2.getNote().getServerRowId());
                            if (rec != null) {
                                dao.updateStatusByServerRowId(rs2.getNote());
                                applyRemoteItem(rec);
                            } else {
                                processor.processChange(rs2.getNote(), context);
                            }
                        } else {
                            // When a newest version exists for this row id, that version is
                            // applied in place of the current record; a row appearing twice in the
                            // reply therefore applies its newest version twice.
                            boolean isFound = false;
                            Iterator<ChangeRecord> it7 = newList.iterator();
                            while (it7.hasNext()) {
                                ChangeRecord r = it7.next();
                                if (rs2.getNote().getServerRowId().equalsIgnoreCase(r.getNote().getServerRowId())) {
                                    processor.processChange(r.getNote(), context);
                                    isFound = true;
                                    break;
                                }
                            }
                            // Records without a date, and so without a newest version, are applied
                            // as received.
                            if (!isFound) {
                                processor.processChange(rs2.getNote(), context);
                            }
                        }
                    } else if (!rs2.getNote().getServerRowId().equalsIgnoreCase("0")) {
                        // Deleted records are cleaned up directly; date grouping does not affect
                        // deletions.
                        new NoteCleaner(context).cleanupDeleted(rs2);
                    }
                    // The watermark still follows each original record's own revision, not the
                    // substituted newest version.
                    int revNo = Integer.parseInt(rs2.getNote().getRevisionId());
                    if (revNo > AppConstants.selectedPosition) {
                        SharedPreferences.Editor editor = this.preferences.edit();
                        editor.putString(PrefKeys.revisionIdKey, "" + revNo);
                        editor.apply();
                        AppConstants.selectedPosition = revNo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
