package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ZentaRia.gen.R;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ApiClient;
import app.AppConstants;
import app.LoginManager;
import app.PrefKeys;
import app.backup.ForgotPasswordFragment;
import app.backup.LoginFragment;
import app.backup.RegisterFragment;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.listener.NavigationListener;
import app.model.ImageItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.RingtoneItem;
import app.model.TaskItem;
import launch.LaunchApp;
import listeners.SyncListener;
import stubserver.ApiServer;

/**
 * Account screens and sync against the stand-in server on a free loopback port (J17, J18).
 * The screens sit in Host, a plain activity that switches them as MainFragmentActivity.navigateTo
 * does, until MainFragmentActivity is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    static final String EMAIL = "ann@example.org", PASSWORD = "secret1";
    String base;
    Host host;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        base = "http://127.0.0.1:" + ApiServer.start(0);
        LaunchApp.pointServerAt(base);
        AppConstants.defaultId = "0";
        AppConstants.syncLock = false;
        AppConstants.selectedPosition = 0;
        AppConstants.dataItems = new ArrayList<>();
        host = Robolectric.buildActivity(Host.class).setup().get();
        prefs = host.getSharedPreferences("pref", Context.MODE_PRIVATE);
        new MasterDao(host);
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives each test
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void registerStoresTheNewUserAndOpensLogin() throws Exception {
        host.navigateTo(13, null);
        fill(R.id.uUserName, "Ann");
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, PASSWORD);
        fill(R.id.uConfirmPassword, PASSWORD);
        host.findViewById(R.id.uSignUp).performClick();
        waitFor(() -> host.destination == 12);
        assertEquals(new JSONObject(me(token(EMAIL, PASSWORD))).getString("Id"), prefs.getString(PrefKeys.userIdKey, "0"));
    }

    @Test
    public void loginRefusesAnEmailWithoutAtAndAWrongPassword() throws Exception {
        register();
        host.navigateTo(12, null);
        fill(R.id.uEmail, "ann.example.org");
        fill(R.id.uPassword, PASSWORD);
        host.findViewById(R.id.uSignIn).performClick();
        idle(5);
        assertEquals(host.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, "wrong12");
        host.findViewById(R.id.uSignIn).performClick();
        waitFor(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", prefs.getString(PrefKeys.accessTokenKey, ""));
        assertEquals("", prefs.getString(PrefKeys.userNameKey, ""));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        register();
        host.navigateTo(14, null);
        fill(R.id.uEmail, EMAIL);
        host.findViewById(R.id.uSignIn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Please check your email to reset your password.", ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, ApiServer.outbox().get(0).get("to"));
    }

    @Test
    public void loginStoresTokenAndUserIdThenSyncUploadsPullsAndDeletes() throws Exception {
        register();
        MasterDao dao = new MasterDao(host);
        int note = insert("Note", wrap("Note", JsonSerializer.noteToJson(noteItem())));
        File picture = new File(host.getFilesDir(), "images/photo.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        int image = insert("Image", wrap("Image", JsonSerializer.imageToJson(imageItem(picture))));

        host.navigateTo(12, null);
        fill(R.id.uEmail, EMAIL);
        fill(R.id.uPassword, PASSWORD);
        host.findViewById(R.id.uSignIn).performClick();
        waitFor(() -> synced(dao, note) && synced(dao, image));
        String auth = "bearer " + token(EMAIL, PASSWORD);
        assertTrue(prefs.getString(PrefKeys.accessTokenKey, "").length() > 0);
        assertEquals(new JSONObject(me(token(EMAIL, PASSWORD))).getString("Id"), prefs.getString(PrefKeys.userIdKey, "0"));
        JSONArray rows = pull(auth);
        assertEquals(2, rows.length());
        assertEquals(rows.getJSONObject(0).getString("ServerRowId"), dao.findTaskByPosition(note).getServerRowId());
        ImageItem uploaded = new NoteSyncManager(host).getImage(dao.findTaskByPosition(image));
        assertNotNull(new ApiClient().fetchWithAuth(base + "/api/image/" + uploaded.getServerId(), auth, null));

        // a row another device added for this user arrives with the next sync
        JSONObject details = new JSONObject().put("Title", "").put("Color", 0).put("Type", "Note").put("Time", "")
                .put("Date", "").put("NewPositionId", 7).put("DragableStatus", "0").put("Status", "1")
                .put("ActionType", "11").put("ReminderEnable", 0).put("TaskDetail", wrap("Note", JsonSerializer.noteToJson(noteItem())));
        JSONObject change = new JSONObject().put("Details", new JSONArray().put(details)).put("ClientRowId", 7).put("ServerRowId", "0");
        String added = new JSONArray(new ApiClient().postAuthorizedJson(base + "/api/sync",
                new JSONObject().put("Changes", new JSONArray().put(change)).put("CurrentRevisionId", "0"), auth))
                .getJSONObject(0).getString("ServerRowId");
        new LoginManager(host).login();
        waitFor(() -> dao.getTaskByServerRowId(added) != null);

        // deleting a synced note (as the list's multi-delete marks it) deletes it on the server
        NoteRecord gone = dao.findTaskByPosition(note);
        gone.setStatus("2");
        gone.setActionType("13");
        gone.setSyncStatus("false");
        dao.updateSyncState(gone);
        new LoginManager(host).login();
        waitFor(() -> dao.findTaskByPosition(note) == null);
        rows = pull(auth);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals(row.getString("ServerRowId").equals(gone.getServerRowId()), row.getBoolean("Deleted"));
        }
    }

    @Test
    public void syncWithAWrongStoredPasswordAsksToLogInAgain() throws Exception {
        register();
        signedIn();
        prefs.edit().putString(PrefKeys.passwordKey, "wrong12").apply();
        new LoginManager(host).login();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(12, host.destination);
        assertEquals("", prefs.getString(PrefKeys.userNameKey, ""));
        assertEquals("", prefs.getString(PrefKeys.accessTokenKey, ""));
    }

    // ---- the app's side

    /** A row as MainListFragment.createNote writes it: position 0 first, then position = row id. */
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
        int id = (int) dao.insertTask(record);
        NoteRecord position = new NoteRecord();
        position.setSyncStatus("false");
        position.setId(id);
        position.setPositionId(id);
        dao.updateSyncAndPosition(position);
        return id;
    }

    static String wrap(String type, JSONArray items) throws Exception {
        return new JSONObject().put(type, items).toString();
    }

    static NoteItem noteItem() {
        NoteItem item = new NoteItem();
        item.setTitle("Groceries");
        item.setDescription("milk");
        return item;
    }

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

    static boolean synced(MasterDao dao, int position) {
        NoteRecord record = dao.findTaskByPosition(position);
        return record != null && record.getSyncStatus().equals("true") && !record.getServerRowId().equals("0");
    }

    /** What LoginFragment stores after a password grant. */
    void signedIn() {
        prefs.edit().putString(PrefKeys.userNameKey, EMAIL).putString(PrefKeys.passwordKey, PASSWORD)
                .putBoolean(PrefKeys.syncStatusKey, true).apply();
    }

    void fill(int id, String text) {
        ((TextView) host.findViewById(id)).setText(text);
    }

    // ---- the server's side, through its API

    void register() throws Exception {
        new ApiClient().postJsonRaw(base + "/api/accounts/register", new JSONObject().put("Email", EMAIL).put("Name", "Ann")
                .put("Password", PASSWORD).put("ConfirmPassword", PASSWORD).toString());
    }

    String token(String email, String password) throws Exception {
        JSONObject reply = new JSONObject(new ApiClient().postForm(base + "/oauth/token",
                "grant_type=password&username=" + email + "&password=" + password));
        return reply.optString("access_token", null);
    }

    String me(String token) {
        return new ApiClient().fetchWithAuth(base + "/api/accounts/me", "bearer " + token, null);
    }

    JSONArray pull(String auth) throws Exception {
        return new JSONArray(new ApiClient().postAuthorizedJson(base + "/api/sync", new JSONObject().put("CurrentRevisionId", "0"), auth));
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle(1);
        assertTrue(done.getAsBoolean());
    }

    /** Switches the account screens into its container as MainFragmentActivity.navigateTo does. */
    public static class Host extends AppCompatActivity implements NavigationListener, SyncListener {
        int destination;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.uFragment_container);
            setContentView(container);
        }

        public void navigateTo(int dest, Bundle args) {
            destination = dest;
            Fragment screen = dest == 12 ? new LoginFragment() : dest == 13 ? new RegisterFragment()
                    : dest == 14 ? new ForgotPasswordFragment() : null;
            if (screen != null) getSupportFragmentManager().beginTransaction().replace(R.id.uFragment_container, screen).commitNow();
        }

        public void onSyncComplete(Bundle bundle) {}
        public void openMainItem(TaskItem taskItem) {}
        public void openQuickNote(TaskItem taskItem) {}
        public void onMainListUpdate() {}
        public void onFilterChanged() {}
        public void openEndDrawer() {}
        public void onSelectionChanged(ArrayList<TaskItem> checkedList) {}
        public void onItemsChanged(ArrayList<TaskItem> items) {}
        public void onRingtoneSelected(RingtoneItem item) {}
        public void showLanguageDialog() {}
        public void updateItem(TaskItem taskItem) {}
        public void setMenuItemVisible(String type) {}
        public void showHome() {}
        public void dismissImagePicker() {}
        public void updateDrawerMenu() {}
    }
}
