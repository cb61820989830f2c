/*
 * Runs the backup flows end to end inside MainFragmentActivity under Robolectric, with a local
 * HTTP server on which accounts are registered and tokens fetched. setUp resets Host's state,
 * grants storage and media permissions and points the app at the freshly started server; tearDown
 * stops it. Each test seeds notes through MasterDao, opens the screen with Host.start and
 * navigateTo, and clicks the real views and dialogs. It then checks the backup folders on disk,
 * the database row count, the started intents or the shown fragment, polling because backup and
 * restore finish after the click returns.
 */
package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.backup.Host.idle;
import static app.backup.Host.start;
import static app.backup.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ApiClient;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonSerializer;
import app.model.NoteItem;
import app.model.NoteRecord;
import launch.LaunchApp;
import stubserver.ApiServer;

/** Manual zip backup (restore, share, delete) and the daily AUTO backup, from MainFragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    Application app;
    /**
     * Folder for manual backups; its AUTO subfolder holds the daily ones.
     */
    File backups;

    @Before
    public void setUp() throws Exception {
        Host.forgetEarlierTests();
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backups = new File(app.getFilesDir(), "List_Note_backup");
        // Port 0 lets the system choose a free port; start returns the chosen port, which becomes
        // the base URL the app calls.
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server lets the next test start a new one on a new port.
        ApiServer.stop();
    }

    @Test
    public void backupListsTheZipAndRestoringItFromTheListOrThePickerBringsADeletedNoteBack() throws Exception {
        signIn();
        // addNotes gives positions 1 and 2, which the deletes below target.
        addNotes(2);
        // A file in the images folder must be carried into the zip under tempfolder/images.
        File image = new File(app.getFilesDir(), AppConstants.imagesFolder + "/photo.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        BackupFragment backup = openBackup();

        backup.rootView.findViewById(R.id.uTakeBackup).performClick();
        File zip = backedUp(backup);
        // Backup names end in one to three digits before .zip.
        assertTrue(zip.getName().matches("ZentaRiaBackup_\\d{1,3}\\.zip"));
        try (ZipFile z = new ZipFile(zip)) {
            // The database is copied into the zip inside the tempfolder working directory, named
            // as the app title plus a number.
            assertTrue(z.stream().anyMatch(e -> e.getName().matches("tempfolder/" + AppConstants.appTitle + "_\\d+\\.db")));
            assertNotNull(z.getEntry("tempfolder/images/photo.jpg"));
        }

        // Deleting one note leaves a count of 1, so seeing 2 again proves that the restore
        // replaced the database file.
        new MasterDao(app).deleteByPosition(1);
        assertEquals(1, notes());
        // Tapping the zip's row opens the popup whose Restore item starts the restore; the dialog
        // that follows is answered with its negative button.
        popup(backup, zip).getContentView().findViewById(R.id.uRestore).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> notes() == 2);

        // the same zip picked with the restore button, as a document app hands it back
        new MasterDao(app).deleteByPosition(2);
        // Second round: the zip comes back as a file Uri in the picker result.
        backup.rootView.findViewById(R.id.uRestoreBackup).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backup.getActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("application/zip", pick.intent.getType());
        // RESULT_OK with data whose Uri is the zip, so the fragment must read the backup through
        // that Uri.
        shadowOf(backup.getActivity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        waitFor(() -> notes() == 2);
    }

    /**
     * A cancelled restore pick brings the buttons back; a document picked from another app is
     * copied into the cache folder under its bare name, whatever path that name holds.
     */
    @Test
    public void cancelledPickShowsTheButtonsAndAPickedDocumentStaysInTheCacheFolder() throws Exception {
        signIn();
        BackupFragment backup = openBackup();
        ShadowActivity screen = shadowOf(backup.getActivity());
        backup.rootView.findViewById(R.id.uRestoreBackup).performClick();
        // A cancelled pick returns null data, and the fragment must cope with it and show both
        // buttons again.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, backup.rootView.findViewById(R.id.uTakeBackup).getVisibility());
        assertEquals(View.VISIBLE, backup.rootView.findViewById(R.id.uRestoreBackup).getVisibility());

        // Registers the provider under the authority used in the Uri below, so that the picked
        // content Uri resolves to it.
        Robolectric.setupContentProvider(OtherAppDocuments.class, "other.documents");
        // The app's own preferences file, one level above the cache folder; the display name the
        // provider reports points at it.
        File prefs = new File(app.getCacheDir().getParentFile(), "shared_prefs/pref.xml");
        // Read before the pick so that any change the restore makes to the file shows in the
        // comparison.
        byte[] stored = Files.readAllBytes(prefs.toPath());
        backup.rootView.findViewById(R.id.uRestoreBackup).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://other.documents/document/7")));
        assertArrayEquals(stored, Files.readAllBytes(prefs.toPath()));
        // The copy keeps only the last segment of the name, pref.xml, and holds the three bytes
        // the provider served.
        assertArrayEquals(OtherAppDocuments.BYTES, Files.readAllBytes(new File(app.getCacheDir(), "pref.xml").toPath()));
        // The test waits for the restore button to show again once the copied file has been
        // handled.
        waitFor(() -> backup.rootView.findViewById(R.id.uRestoreBackup).getVisibility() == View.VISIBLE);
    }

    /** Another app's document provider, naming each document "../shared_prefs/pref.xml". */
    public static class OtherAppDocuments extends ContentProvider {
        /**
         * Three bytes, served as the document's content and compared with the cached copy.
         */
        static final byte[] BYTES = {1, 2, 3};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME is returned, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"../shared_prefs/pref.xml"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // A fresh temp file is written on every call and deleted when the JVM exits, so
                // every open serves the same bytes.
                File served = File.createTempFile("served", ".zip");
                served.deleteOnExit();
                Files.write(served.toPath(), BYTES);
                return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile can throw only FileNotFoundException, so a write failure is rethrown as
                // one.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        /**
         * Matches the application/zip type that the picker asks for.
         */
        @Override public String getType(Uri uri) { return "application/zip"; }
        /**
         * Writes are not supported; these return null or 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void shareSendsTheZipThroughTheFileProviderAndDeleteRemovesIt() throws Exception {
        signIn();
        addNotes(1);
        BackupFragment backup = openBackup();
        backup.rootView.findViewById(R.id.uTakeBackup).performClick();
        File zip = backedUp(backup);

        // Clears earlier starts so that the next started activity is the share chooser.
        shadowOf(app).clearNextStartedActivities();
        popup(backup, zip).getContentView().findViewById(R.id.uShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri goes through the app's FileProvider: the package name plus ".provider" as
        // authority, then the backups path segment and the zip's name.
        assertEquals("content://" + app.getPackageName() + ".provider/backups/" + zip.getName(), stream.toString());

        popup(backup, zip).getContentView().findViewById(R.id.uDelete).performClick();
        // The positive answer confirms the delete, and idle lets the file removal and the list
        // refresh run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(zip.exists());
        // The list must drop the name as well as the file.
        assertFalse(listed(backup).contains(zip.getName()));
    }

    @Test
    public void withoutSignInBackupAsksToLogInAndOpensTheLogin() throws Exception {
        addNotes(1);
        BackupFragment backup = openBackup();
        backup.rootView.findViewById(R.id.uTakeBackup).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Without a stored token, the backup click shows this prompt instead of backing up.
        assertEquals(app.getString(R.string.to_use_backup_option), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No zip may be written while signed out.
        assertTrue(zips(backups).isEmpty());
        // The positive button puts the login screen into the fragment container.
        assertTrue(((MainFragmentActivity) backup.getActivity()).getSupportFragmentManager()
                .findFragmentById(R.id.uFragment_container) instanceof LoginFragment);
    }

    @Test
    public void startWithFiveNotesTakesOneAutoBackupADayAndKeepsSevenOlderOnes() throws Exception {
        // No signIn here, because the AUTO backup runs without an account.
        addNotes(5);
        File auto = new File(backups, "AUTO");
        start();
        // The working folder the backup is built in must be gone once the zip is finished.
        File work = new File(app.getFilesDir(), "tempfolder");
        waitFor(() -> zips(auto).size() == 1 && !work.exists());
        // A second start on the same day must not add a zip.
        start();
        idle();
        assertEquals("one a day", 1, zips(auto).size());

        for (int i = 0; i < 7; i++) {
            File old = new File(auto, "ZentaRiaBackup_" + (900 + i) + ".zip");
            Files.write(old.toPath(), new byte[]{0});
            // 86_400_000 ms is one day, so the seven files' modified times lie a day apart from a
            // fixed instant, and number 900 is the oldest.
            old.setLastModified(1_000_000_000_000L + i * 86_400_000L);
        }
        File oldest = new File(auto, "ZentaRiaBackup_900.zip");
        // An old BackUpDate makes the next start count as a new day, so a backup is taken again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BackUpDate", "2000-01-01").commit();
        start();
        // One zip from the first run, seven planted and one new make nine; keeping eight means the
        // oldest, number 900, is deleted.
        waitFor(() -> !oldest.exists() && zips(auto).size() == 8 && !work.exists());
    }

    /** As the login screen leaves it: an account on the stand-in server, its token stored, sync on. */
    void signIn() throws Exception {
        // apiBaseUrl was pointed at the local server in setUp.
        String base = AppConstants.apiBaseUrl;
        new ApiClient().postJsonRaw(base + "/api/accounts/register",
                "{\"Email\":\"b@mail.example\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\",\"Name\":\"B\"}");
        // The token endpoint takes a form-encoded password grant, and its JSON answer supplies the
        // token and the token type.
        JSONObject token = new JSONObject(new ApiClient().postForm(base + "/oauth/token",
                "grant_type=password&username=b@mail.example&password=secret1"));
        // Written to the "pref" file, which is where the app looks for the token and the sync
        // flag.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.accessTokenKey, token.getString("access_token"))
                .putString(PrefKeys.tokenTypeKey, token.getString("token_type"))
                .putString(PrefKeys.userNameKey, "b@mail.example")
                .putBoolean(PrefKeys.syncStatusKey, true).commit();
    }

    /** The notes in the database file, read apart from the app's connection; -1 while a restore writes it. */
    int notes() {
        // Opened read-only on the file itself, so the count reflects what is on disk even after a
        // restore has replaced the file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AppConstants.appTitle + ".db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY); Cursor count = db.rawQuery("select count(*) from MasterTable", null)) {
            // An empty result also counts as -1.
            return count.moveToFirst() ? count.getInt(0) : -1;
        } catch (RuntimeException writing) {
            return -1;
        }
    }

    /** Stores notes as the editors do: the note's JSON in a MasterTable row. */
    void addNotes(int count) throws Exception {
        MasterDao dao = new MasterDao(app);
        // Positions run from 1 to count, matching the positions that deleteByPosition is given.
        for (int i = 1; i <= count; i++) {
            NoteItem item = new NoteItem();
            item.setTitle("note " + i);
            item.setDescription("text");
            item.setStatus("1");
            item.setLastModified(NoteUtils.currentDateTimeString());
            NoteRecord note = new NoteRecord();
            note.setTitle("note " + i);
            note.setType("Note");
            note.setPositionId(i);
            note.setDragableStatus("0");
            note.setStatus("1");
            note.setUserID("0");
            // The row's data wraps the serialized note under the key "Note".
            note.setData(new JSONObject().put("Note", JsonSerializer.noteToJson(item)).toString());
            dao.insertTask(note);
        }
    }

    BackupFragment openBackup() throws Exception {
        MainFragmentActivity activity = start();
        // The cast below fails unless this navigation put a BackupFragment into the container;
        // idle lets the fragment transaction finish first.
        activity.navigateTo(21, null);
        idle();
        return (BackupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container);
    }

    /** The zip, once the backup task is done and the list shows it. */
    File backedUp(BackupFragment backup) throws Exception {
        // All three conditions are needed: the zip on disk, the adapter built and the zip's name
        // in the list, so the list has been refreshed after the backup.
        waitFor(() -> zips(backups).size() == 1 && backup.fileAdapter != null && listed(backup).contains(zips(backups).get(0).getName()));
        return zips(backups).get(0);
    }

    static List<String> listed(BackupFragment backup) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter rather than the folder, so they reflect what the screen
        // shows.
        for (int i = 0; i < backup.fileAdapter.getCount(); i++) names.add(backup.fileAdapter.getItem(i).getFileName());
        return names;
    }

    static PopupWindow popup(BackupFragment backup, File zip) {
        ListView list = backup.fileListView;
        // The adapter index doubles as the child index, so the row must be laid out among the
        // ListView's children.
        int position = listed(backup).indexOf(zip.getName());
        // performItemClick runs the list's item listener, which opens the popup; the latest popup
        // window recorded for the application is returned.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
    }

    static List<File> zips(File folder) {
        List<File> found = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null for a folder that does not exist yet, which gives an empty list,
        // so polls made before the first backup do not throw.
        if (files != null) for (File f : files) if (f.getName().endsWith(".zip")) found.add(f);
        return found;
    }
}
