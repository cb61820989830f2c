/*
 * Runs the app's account screens and its sync against a local ApiServer, driving
 * MainFragmentActivity through navigateTo and checking both the app's preferences and database and
 * the server's own API. Each test starts the server on a fresh port, points the app at it, resets
 * the static AppConstants state and empties MasterTable, then stops the server afterwards. The
 * helpers split into two sides. The app side builds rows as the editors do, fills in screens,
 * answers dialogs and taps sync. The server side registers accounts, gets tokens and pulls rows
 * over HTTP. Asynchronous results are awaited with waitFor, which keeps stepping the main looper
 * until a condition holds or about 400 rounds have passed.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;


import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ApiClient;
import app.AppConstants;
import app.LoginManager;
import app.NoteUtils;
import app.PrefKeys;
import app.backup.MainListFragment;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.model.ImageItem;
import app.model.NoteRecord;
import launch.LaunchApp;
import stubserver.ApiServer;

/**
 * Account screens and sync against the stand-in server on a free loopback port,
 * reached through MainFragmentActivity.navigateTo.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * Credentials used for the account every test registers on the server and stores as the
     * signed-in user.
     */
    static final String EMAIL = "ann@example.org", PASSWORD = "secret1";
    String base;
    MainFragmentActivity host;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the returned port is appended so every test
        // gets its own address.
        base = "http://127.0.0.1:" + ApiServer.start(0);
        // The app reads its server address from LaunchApp, so this must happen before the activity
        // is built and can issue requests.
        LaunchApp.pointServerAt(base);
        // AppConstants fields are static and can keep values from an earlier test; they are reset
        // here so each test starts signed out as user "0" with no list items and no sync lock.
        AppConstants.defaultId = "0";
        AppConstants.syncLock = false;
        AppConstants.selectedPosition = 0;
        AppConstants.dataItems = new ArrayList<>();
        // setup() drives the activity through create, start and resume, so its fragment container
        // and menu exist before a test navigates.
        host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Same preferences file the app writes its token, user id and password into; the
        // assertions read it back from here.
        prefs = host.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The DAO is built only for its constructor, ahead of the static DatabaseHelper.database
        // call below.
        new MasterDao(host);
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives each test
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void registerStoresTheNewUserAndOpensLogin() throws Exception {
        signUp();
        // The wait ends once the app has switched to destination 12 after the sign-up reply.
        waitFor(() -> AppConstants.defaultMode == 12);
        // The expected id is the server's own: a password grant gives a token and /api/accounts/me
        // returns the account with its Id, which must equal what the app stored.
        assertEquals(new JSONObject(me(token(EMAIL, PASSWORD))).getString("Id"), prefs.getString(PrefKeys.userIdKey, "0"));
    }

    /** A sign-up the server refuses (address already taken) keeps the signed-in user's id. */
    @Test
    public void registerWithATakenEmailKeepsTheSignedInUser() throws Exception {
        // Registering through the API first makes the sign-up below collide with an existing
        // address.
        register();
        String id = new JSONObject(me(token(EMAIL, PASSWORD))).getString("Id");
        prefs.edit().putString(PrefKeys.userIdKey, id).apply();
        AppConstants.defaultId = id;
        signUp();
        // The toast must carry the server's refusal text word for word.
        waitFor(() -> ("Email '" + EMAIL + "' is already taken.").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(id, prefs.getString(PrefKeys.userIdKey, "0"));
        assertEquals(id, AppConstants.defaultId);
    }

    @Test
    public void loginRefusesAnEmailWithoutAtAndAWrongPassword() throws Exception {
        // Registered first so that the second attempt fails only on the password.
        register();
        open(12);
        fill(R.id.uEmail, "ann.example.org");
        fill(R.id.uPassword, PASSWORD);
        host.findViewById(R.id.uSignIn).performClick();
        // The malformed address is refused before any request, so a few looper rounds are enough
        // instead of waiting on the network.
        idle(5);
        assertEquals(host.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, "wrong12");
        host.findViewById(R.id.uSignIn).performClick();
        waitFor(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        // Two toasts: one for the malformed address and one for the server's refusal; neither
        // attempt stored a token or user name.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", prefs.getString(PrefKeys.accessTokenKey, ""));
        assertEquals("", prefs.getString(PrefKeys.userNameKey, ""));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        register();
        // Destination 14 reuses the uEmail field and the uSignIn button to send the reset request.
        open(14);
        fill(R.id.uEmail, EMAIL);
        host.findViewById(R.id.uSignIn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Please check your email to reset your password.", ShadowToast.getTextOfLatestToast());
        // The server records the mail it would send; the first one must be addressed to the
        // account's email.
        assertEquals(EMAIL, ApiServer.outbox().get(0).get("to"));
    }

    @Test
    public void loginStoresTokenAndUserIdThenSyncUploadsPullsAndDeletes() throws Exception {
        register();
        MasterDao dao = new MasterDao(host);
        // The note is created while signed out, so it belongs to user "0" and is found among that
        // user's unsynced rows.
        mainList().createNote("milk");
        // Tests use the position id rather than the row id to find rows later, because sync may
        // rewrite rows but keeps their position.
        int note = dao.getUnsyncedTasks("0").get(0).getPositionId();
        File picture = new File(host.getFilesDir(), "images/photo.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The image row carries the four-byte file's path in its JSON; insert returns its id,
        // which is also its position.
        int image = insert("Image", wrap("Image", JsonSerializer.imageToJson(imageItem(picture))));

        // Set before signing in, so the later assertion shows that login and sync leave this
        // preference alone.
        prefs.edit().putString(PrefKeys.recoveryEmailKeyPref, "me@mail.example").commit();
        open(12);
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, PASSWORD);
        host.findViewById(R.id.uSignIn).performClick();
        // Login triggers a sync; the wait ends when both local rows have a server id and are
        // marked synced and the app has moved to destination 1.
        waitFor(() -> synced(dao, note) && synced(dao, image) && AppConstants.defaultMode == 1);
        assertEquals("me@mail.example", prefs.getString(PrefKeys.recoveryEmailKeyPref, ""));
        String auth = "bearer " + token(EMAIL, PASSWORD);
        assertTrue(prefs.getString(PrefKeys.accessTokenKey, "").length() > 0);
        assertEquals(new JSONObject(me(token(EMAIL, PASSWORD))).getString("Id"), prefs.getString(PrefKeys.userIdKey, "0"));
        // A pull from revision "0" with no changes returns the user's rows, here the uploaded note
        // and image, so the length is 2.
        JSONArray rows = pull(auth);
        assertEquals(2, rows.length());
        // The first row returned is the note, and its server row id must match the one the app
        // stored locally.
        assertEquals(rows.getJSONObject(0).getString("ServerRowId"), dao.findTaskByPosition(note).getServerRowId());
        ImageItem uploaded = new NoteSyncManager(host).getImage(dao.findTaskByPosition(image));
        // The image file itself must also be on the server under the id the app recorded in the
        // image's JSON.
        assertNotNull(new ApiClient().fetchWithAuth(base + "/api/image/" + uploaded.getServerId(), auth, null));

        // an image another device added for this user arrives with the next sync, file included
        ImageItem remote = imageItem(new File("/elsewhere/photo.jpg"));
        // Reuses the id of the image uploaded above, so the server already has a file for it and
        // the next sync can download it.
        remote.setServerId(uploaded.getServerId());
        remote.setStatus("1");
        // Sent at position 7 as a new row (ServerRowId "0"), the way another device would add it.
        JSONObject change = change("Image", wrap("Image", JsonSerializer.imageToJson(remote)), 7);
        JSONArray reply = new JSONArray(new ApiClient().postAuthorizedJson(base + "/api/sync",
                new JSONObject().put("Changes", new JSONArray().put(change)).put("CurrentRevisionId", "0"), auth));
        // The last element of the sync reply is the row just added, and its ServerRowId is what
        // the app must receive on its next pull.
        String added = reply.getJSONObject(reply.length() - 1).getString("ServerRowId");
        // A second login runs another sync, which pulls the row added above.
        new LoginManager(host).login();
        // The row must exist locally and its image JSON must carry status "1" before the file
        // check can run.
        waitFor(() -> dao.getTaskByServerRowId(added) != null
                && new NoteSyncManager(host).getImage(dao.getTaskByServerRowId(added)).getStatus().equals("1"));
        // The local path in the stored image points at a downloaded copy; its length of 4 bytes
        // shows the server's file was written, not just the metadata.
        assertEquals(4, new File(new NoteSyncManager(host).getImage(dao.getTaskByServerRowId(added)).getImagePath()).length());

        // deleting a synced note from the main list deletes it on the server
        NoteRecord gone = dao.findTaskByPosition(note);
        // updateItemState is called on the main list fragment, so the main list must be on screen
        // first.
        open(1);
        // Deletion is keyed by the server row id and the local position; the change is sent on the
        // next sync below.
        mainList().updateItemState(gone.getServerRowId(), note);
        // Syncing again sends the deletion; the wait ends when the local row has gone.
        new LoginManager(host).login();
        waitFor(() -> dao.findTaskByPosition(note) == null);
        rows = pull(auth);
        // Each pulled row must be flagged Deleted exactly when it is the note that was removed, so
        // the other rows stay live.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals(row.getString("ServerRowId").equals(gone.getServerRowId()), row.getBoolean("Deleted"));
        }
    }

    /** A pulled quick note whose detail is not JSON does not stop the pull: the rows after it are still stored. */
    @Test
    public void pullGoesOnPastAQuickNoteWhoseDetailIsNotJson() throws Exception {
        register();
        String token = token(EMAIL, PASSWORD);
        // The first change carries a TaskDetail that cannot be parsed as JSON; the second is an
        // ordinary note with an empty item array, sent after it.
        JSONArray changes = new JSONArray().put(change("QuickNote", "not json", 0)).put(change("Note", wrap("Note", new JSONArray()), 0));
        // Index 1 of the reply is the note, whose id and revision are what the app must end up
        // with.
        JSONObject note = new JSONArray(new ApiClient().postAuthorizedJson(base + "/api/sync",
                new JSONObject().put("Changes", changes).put("CurrentRevisionId", "0"), "bearer " + token)).getJSONObject(1);
        // The server id of the note sent after the broken quick note; finding it locally shows the
        // pull went past the bad row.
        String id = note.getString("ServerRowId");
        MasterDao dao = new MasterDao(host);
        signedIn(token);
        new LoginManager(host).login();
        waitFor(() -> dao.getTaskByServerRowId(id) != null);
        // The stored revision equals the note's, so the pull processed the rows up to and
        // including the last one.
        assertEquals(note.getString("RevisionId"), prefs.getString(PrefKeys.revisionIdKey, "0"));
    }

    @Test
    public void imageDeletesQueuedOfflineAreSentWhenTheNetworkReturns() throws Exception {
        register();
        String token = token(EMAIL, PASSWORD);
        signedIn(token);
        File picture = new File(host.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Uploads straight through the API, so the app itself has no row for this image; only its
        // id goes into the delete queue.
        String id = new JSONObject(new ApiClient().uploadImage(base + "/api/image", picture.getPath(), "bearer " + token, null)).getString("ImageId");
        // The queue is a JSON array of image ids kept in preferences; the app drains it when it
        // sees the network come back.
        prefs.edit().putString(AppConstants.imagesDeleteKey, new JSONArray().put(id).toString()).apply();
        // Robolectric delivers this broadcast to the app's registered receivers, which stands for
        // the network returning.
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The fetch returns null once the server no longer has the image, which shows the queued
        // delete was sent.
        waitFor(() -> new ApiClient().fetchWithAuth(base + "/api/image/" + id, "bearer " + token, null) == null);
        assertEquals(0, NoteUtils.loadStringList(host, AppConstants.imagesDeleteKey).size());
    }

    @Test
    public void syncWithAWrongStoredPasswordAsksToLogInAgain() throws Exception {
        register();
        // The stored token is not one the server issued, so the sync has to sign in again with the
        // stored password.
        signedIn("expired");
        // With this stored password the new sign-in is refused, which leads to the dialog below.
        prefs.edit().putString(PrefKeys.passwordKey, "wrong12").apply();
        new LoginManager(host).login();
        // Answering yes to this question sends the app to destination 12 and clears the stored
        // user name and token.
        confirm(R.string.you_are_not_login);
        assertEquals(12, AppConstants.defaultMode);
        assertEquals("", prefs.getString(PrefKeys.userNameKey, ""));
        assertEquals("", prefs.getString(PrefKeys.accessTokenKey, ""));
    }

    /** Sync signs in a user whose address contains "error", and its progress dialog closes. */
    @Test
    public void syncSignsInAnEmailContainingError() throws Exception {
        register("terror@mail.example");
        prefs.edit().putString(PrefKeys.userNameKey, "terror@mail.example").putString(PrefKeys.passwordKey, PASSWORD)
                .putBoolean(PrefKeys.syncStatusKey, true).apply();
        tapSync();
        waitFor(() -> !prefs.getString(PrefKeys.accessTokenKey, "").isEmpty() && AppConstants.progressDialog == null);
    }

    /** With the server unreachable, sync says to try again and its progress dialog closes. */
    @Test
    public void syncWithTheServerUnreachableSaysTryAgainAndClosesTheDialog() throws Exception {
        // Only preferences are set; no account exists on the server, and it is stopped before the
        // tap anyway.
        signedIn("expired");
        // Stopping the server makes every request fail, so the sync can only end in its try-again
        // toast.
        ApiServer.stop();
        tapSync();
        waitFor(() -> host.getString(R.string.tryAgain).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppConstants.progressDialog == null || !AppConstants.progressDialog.isShowing());
    }

    @Test
    public void logOutClearsTheStoredTokenOnly() throws Exception {
        register();
        signedIn(token(EMAIL, PASSWORD));
        open(10);
        host.findViewById(R.id.uLogout).performClick();
        confirm(R.string.are_you_sure_Logout);
        assertEquals("", prefs.getString(PrefKeys.accessTokenKey, ""));
        // Logging out turns sync off; the default of true makes the check fail if the key was
        // never written.
        assertEquals(false, prefs.getBoolean(PrefKeys.syncStatusKey, true));
        // The account still exists on the server, because a password grant still returns a token.
        assertNotNull(token(EMAIL, PASSWORD));
    }

    @Test
    public void closeAccountRemovesTheUserOnTheServer() throws Exception {
        register();
        signedIn(token(EMAIL, PASSWORD));
        open(10);
        host.findViewById(R.id.uCloseAccount).performClick();
        confirm(R.string.confirm_close_my_account);
        waitFor(() -> prefs.getString(PrefKeys.accessTokenKey, "").isEmpty());
        // token returns null once the server refuses the password grant, which shows the account
        // was removed.
        assertNull(token(EMAIL, PASSWORD));
    }

    /** Closing the account when the server fails the request after the screen was left ends in "try again". */
    @Test
    public void closeAccountFailedAfterTheScreenWasLeftSaysTryAgain() throws Exception {
        // A controller is kept, not just the activity, so the screen can be paused, stopped and
        // destroyed while the request is pending.
        ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        host = screen.get();
        signedIn("t0ken");
        open(10);
        host.findViewById(R.id.uCloseAccount).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers; closed, it fails it
            LaunchApp.pointServerAt("http://127.0.0.1:" + silent.getLocalPort());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // One looper round lets the confirmed request start before the screen is torn down.
            idle(1);
            // The activity is destroyed while the request still waits; leaving the try block then
            // closes the socket and fails the request.
            screen.pause().stop().destroy();
        }
        // The failure must still end in the try-again toast even though its screen is gone.
        waitFor(() -> host.getString(R.string.tryAgain).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the app's side

    /** A row as the editors store it (PreviewImageActivity for an image): position 0 first, then position = row id. */
    int insert(String type, String data) {
        MasterDao dao = new MasterDao(host);
        NoteRecord record = new NoteRecord();
        record.setType(type);
        record.setStatus("1");
        record.setServerRowId("0");
        record.setDragableStatus("0");
        record.setUserID(AppConstants.defaultId);
        record.setRevisionId(prefs.getString(PrefKeys.revisionIdKey, "0"));
        record.setActionType("11");
        record.setSyncStatus("false");
        record.setData(data);
        // The row goes in first with position 0; its new id is then written back as its position,
        // so it sorts as the editors place a new row.
        int id = (int) dao.insertTask(record);
        NoteRecord position = new NoteRecord();
        position.setSyncStatus("false");
        position.setId(id);
        position.setPositionId(id);
        // Writes the sync flag and the position id together, as the editors do after inserting.
        dao.updateSyncAndPosition(position);
        return id;
    }

    /**
     * Produces the item JSON the app stores, e.g. {"Note":[]} for an empty note;
     * EditorsTest.payload reads it back the same way.
     */
    static String wrap(String type, JSONArray items) throws Exception {
        return new JSONObject().put(type, items).toString();
    }

    /** A new row as another device sends it to /api/sync, under its own position. */
    static JSONObject change(String type, String detail, int position) throws Exception {
        // The detail fields another device sends; TaskDetail holds the item JSON, or any other
        // text in the quick-note test.
        JSONObject details = new JSONObject().put("Title", "").put("Color", 0).put("Type", type).put("Time", "")
                .put("Date", "").put("NewPositionId", position).put("DragableStatus", "0").put("Status", "1")
                .put("ActionType", "11").put("ReminderEnable", 0).put("TaskDetail", detail);
        // ServerRowId "0" marks the change as a new row; ClientRowId repeats the position.
        return new JSONObject().put("Details", new JSONArray().put(details)).put("ClientRowId", position).put("ServerRowId", "0");
    }

    /**
     * An image record with a 4-by-1 size, no server id and status "0", pointing at the given file.
     */
    static ImageItem imageItem(File file) {
        ImageItem item = new ImageItem();
        item.setTitle("");
        item.setWidth("4");
        item.setHeight("1");
        item.setImagePath(file.getPath());
        item.setServerId(0);
        item.setStatus("0");
        return item;
    }

    /**
     * A row counts as synced only if it still exists, is marked "true" and has a server row id
     * other than "0".
     */
    static boolean synced(MasterDao dao, int position) {
        NoteRecord record = dao.findTaskByPosition(position);
        return record != null && record.getSyncStatus().equals("true") && !record.getServerRowId().equals("0");
    }

    /** What LoginFragment stores after a password grant. */
    void signedIn(String token) {
        prefs.edit().putString(PrefKeys.accessTokenKey, token).putString(PrefKeys.tokenTypeKey, "bearer").putString(PrefKeys.userNameKey, EMAIL).putString(PrefKeys.passwordKey, PASSWORD)
                .putBoolean(PrefKeys.syncStatusKey, true).apply();
    }

    /** Waits for the dialog asking this question and answers yes. */
    void confirm(int question) throws InterruptedException {
        // The question's text is compared with the latest dialog's message, so a different dialog
        // showing first keeps the wait going.
        String text = host.getString(question);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /** The sign-up screen filled in for EMAIL and PASSWORD and sent. */
    void signUp() throws InterruptedException {
        open(13);
        fill(R.id.uUserName, "Ann");
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, PASSWORD);
        fill(R.id.uConfirmPassword, PASSWORD);
        host.findViewById(R.id.uSignUp).performClick();
    }

    /** The main list's sync button, tapped once the list has loaded. */
    void tapSync() throws InterruptedException {
        // Without this permission granted, the sync tap may not reach the sync itself.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Set before the wait below; the wait then blocks until no progress dialog is up, so the
        // caller's later check for a null dialog refers to this tap's dialog.
        AppConstants.syncInProgress = true;
        waitFor(() -> AppConstants.progressDialog == null);
        shadowOf(host).clickMenuItem(R.id.uSyncIcon);
    }

    MainListFragment mainList() {
        // The main list is the fragment inside the activity's container; a cast error means
        // another destination is showing.
        return (MainListFragment) host.getSupportFragmentManager().findFragmentById(R.id.uFragment_container);
    }

    /**
     * The destination number is passed through unchanged to navigateTo; one looper round lets the
     * fragment transaction run.
     */
    void open(int destination) throws InterruptedException {
        host.navigateTo(destination, null);
        idle(1);
    }

    void fill(int id, String text) {
        ((TextView) host.findViewById(id)).setText(text);
    }

    // ---- the server's side, through its API

    void register() throws Exception {
        register(EMAIL);
    }

    /**
     * Registers through the API without the app, with the same name and password as every other
     * account.
     */
    void register(String email) throws Exception {
        new ApiClient().postJsonRaw(base + "/api/accounts/register", new JSONObject().put("Email", email).put("Name", "Ann")
                .put("Password", PASSWORD).put("ConfirmPassword", PASSWORD).toString());
    }

    /**
     * Password grant against /oauth/token; the reply's access_token is the token the tests send as
     * "bearer <token>".
     */
    String token(String email, String password) throws Exception {
        JSONObject reply = new JSONObject(new ApiClient().postForm(base + "/oauth/token",
                "grant_type=password&username=" + email + "&password=" + password));
        // A refused grant has no access_token, so this returns null instead of throwing, which the
        // close-account test relies on.
        return reply.optString("access_token", null);
    }

    String me(String token) {
        return new ApiClient().fetchWithAuth(base + "/api/accounts/me", "bearer " + token, null);
    }

    /**
     * Asks for changes since revision "0" without sending any, so the reply holds the user's rows,
     * deleted ones flagged.
     */
    JSONArray pull(String auth) throws Exception {
        return new JSONArray(new ApiClient().postAuthorizedJson(base + "/api/sync", new JSONObject().put("CurrentRevisionId", "0"), auth));
    }

    /**
     * Each round advances the main looper's clock by 100 ms and then sleeps 20 ms of real time, so
     * background threads doing HTTP can finish and post back.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, so about 40 s of looper time and 8 s of real sleep; the condition is
        // checked once more so a timeout fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle(1);
        assertTrue(done.getAsBoolean());
    }
}
