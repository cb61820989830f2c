/*
 * Checks app start-up under Robolectric: stored rows appear in the main list, an empty table shows
 * the empty state, reminder or widget taps open the item, and each drawer row opens its screen.
 * The static helpers build rows the way the app's editors store them, launch through SplashScreen
 * and settle the main looper, and other test classes reuse them. Every test begins with the shared
 * table emptied, and the drawer test starts a local ApiServer and stops it in a finally block so a
 * failure does not leave it running.
 */
package com.ZentaRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.gen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.backup.HistoryFragment;
import launch.LaunchApp;
import stubserver.ApiServer;
import app.backup.MainListFragment;
import app.backup.PrivacyFragment;
import app.backup.QuickNoteGroupFragment;
import app.backup.SettingsFragment;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonSerializer;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.support.MoreAppInfoFragment;
import app.support.RecommendAppFragment;
import app.support.ReportBugFragment;

/** The launcher opens the main list of the stored items; the drawer opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The database is shared statically across tests in one sandbox: each test starts empty. */
    @Before
    public void emptyDatabase() {
        // Building the DAO first opens DatabaseHelper.database, which the delete then uses.
        new MasterDao(ApplicationProvider.getApplicationContext());
        DatabaseHelper.database.delete("MasterTable", null, null);
    }

    /** Lets the list loader's thread finish and the main looper run what it posted. */
    static void settle() throws InterruptedException {
        // Ten rounds of 200 ms of main-looper time, two seconds in all, each followed by 30 ms of
        // real sleep so the loader thread can run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** Stores a row the way the app's editors do: {type:[json]} as data, position = row id; server row id "0" = never synced. */
    static int store(String type, JSONArray payload, String serverRowId) throws Exception {
        // Inserts the record, then writes a second record carrying the new row id as its position,
        // so the item's position equals its row id.
        Context ctx = ApplicationProvider.getApplicationContext();
        MasterDao dao = new MasterDao(ctx);
        NoteRecord record = new NoteRecord();
        record.setType(type);
        record.setStatus("1");
        record.setUserID("0");
        record.setDragableStatus("0");
        record.setServerRowId(serverRowId);
        // A never-synced row gets revision "0"; any other server row id gets revision "1".
        record.setRevisionId(serverRowId.equals("0") ? "0" : "1");
        record.setActionType("11");
        record.setSyncStatus("false");
        // Data is wrapped under the type name, for example {"Note":[...]} for type "Note", which
        // is how note() and the list loaders read it back.
        record.setData(new JSONObject().put(type, payload).toString());
        int id = (int) dao.insertTask(record);
        NoteRecord position = new NoteRecord();
        position.setId(id);
        position.setPositionId(id);
        position.setServerRowId(serverRowId);
        position.setSyncStatus("false");
        dao.updateSyncAndPosition(position);
        dao.reset();
        return id;
    }

    /**
     * Builds an unlocked, active note with an empty description and the current time as last
     * modified, in the JSON form the editors store.
     */
    static JSONArray note(String title) throws Exception {
        NoteItem note = new NoteItem();
        note.setTitle(title);
        note.setDescription("");
        note.setStatus("1");
        note.setLockState(AppConstants.lockDisableKey);
        note.setLastModified(NoteUtils.currentDateTimeString());
        return JsonSerializer.noteToJson(note);
    }

    /**
     * Builds an unlocked list whose entries are active rows with the given texts, in the order
     * given.
     */
    static JSONArray list(String title, String... entries) throws Exception {
        ListItem list = new ListItem();
        list.setTitle(title);
        list.setStatus("1");
        list.setLockState(AppConstants.lockDisableKey);
        list.setLastModified(NoteUtils.currentDateTimeString());
        ArrayList<ListEntry> rows = new ArrayList<>();
        for (String text : entries) {
            ListEntry entry = new ListEntry();
            entry.setText(text);
            entry.setStatus("1");
            rows.add(entry);
        }
        list.setEntries(rows);
        return JsonSerializer.listToJson(list);
    }

    /** The launcher's way in: SplashScreen, then the activity it starts. */
    static MainFragmentActivity launch() throws Exception {
        // SplashScreen decides where to go; the intent it started is taken and must target
        // MainFragmentActivity.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The main activity is built with the splash's own intent so it receives whatever extras
        // the splash passed on.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        settle();
        return activity;
    }

    /** Runs the drawer's slide-in frame by frame; true once it is fully open. */
    static boolean drawerOpens(MainFragmentActivity activity, int gravity) {
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        // Advances up to 30 frames of 20 ms, 600 ms in all, calling computeScroll each frame so
        // the drawer's slide moves on; it stops early once the drawer reports open.
        for (int frame = 0; frame < 30 && !drawers.isDrawerOpen(gravity); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
        return drawers.isDrawerOpen(gravity);
    }

    /**
     * Collects titles only from rows the RecyclerView has attached as children, in child order.
     */
    static List<String> rowTitles(MainFragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.uNoteTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The fragment currently in the main container, which tells which screen a drawer row opened.
     */
    static Fragment shown(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.uFragment_container);
    }

    @Test
    public void storedNotesShowAsRowsUnderToolbarAndActionMenu() throws Exception {
        // Both notes are never synced and unlocked; the main list must show them without any
        // server.
        store("Note", note("Buy milk"), "0");
        store("Note", note("Call Anna"), "0");
        MainFragmentActivity activity = launch();

        assertTrue(shown(activity) instanceof MainListFragment);
        List<String> titles = rowTitles(activity);
        assertEquals(2, titles.size());
        // Order is not checked, only that both titles are present.
        assertTrue(titles.contains("Buy milk") && titles.contains("Call Anna"));
        assertEquals(View.GONE, activity.findViewById(R.id.uEmptytextview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiple_actions).getVisibility());
    }

    @Test
    public void withNothingStoredTheEmptyStateShows() throws Exception {
        MainFragmentActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.uEmptytextview).getVisibility());
        // With no rows, the list view is hidden and the empty text shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    /** A reminder or widget tap names the item's type: its editor opens instead of the list. */
    @Test
    public void aTapOnAReminderOrWidgetRowOpensTheItem() throws Exception {
        store("Note", note("Walk dog"), "0");
        // A quick-note row with default data gives the loop a non-note item to open.
        store("QuickNote", JsonSerializer.notesToJson(new QuickNoteData()), "0");
        Context ctx = ApplicationProvider.getApplicationContext();
        // Loads the items the way the app does for the list, so each intent below carries an item
        // as the app would build it.
        List<TaskItem> items = MainListFragment.convertToItems(NoteUtils.loadItemsForGroup(ctx, 1), ctx);
        for (TaskItem item : items) {
            // TaskType and the serialised item are the extras a reminder or widget tap puts on the
            // intent.
            Intent tap = new Intent(ctx, MainFragmentActivity.class).putExtra("TaskType", item.getType())
                    .putExtra(PrefKeys.beanObjKey, item);
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, tap).setup().get();
            settle();
            if (item.getType().equals("Note")) {
                assertEquals(WriteNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                // Every type other than "Note" is expected to show the quick-note group screen.
                assertTrue(shown(activity) instanceof QuickNoteGroupFragment);
            }
        }
    }

    /** The More Apps list comes from the (stand-in) server; Report a bug mails the support address. */
    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        // Storage and media permissions are granted up front so screens that ask for them open
        // without a permission prompt.
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                .grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
        // The More Apps list is loaded from this local server; the port comes from the system.
        LaunchApp.pointServerAt("http://127.0.0.1:" + ApiServer.start(0));
        try {
            MainFragmentActivity activity = launch();
            ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick(); // the drawer toggle
            assertTrue(drawerOpens(activity, GravityCompat.START));
            ListView rows = activity.findViewById(R.id.uDrawerList);
            Class<?>[] screens = {MainListFragment.class, HistoryFragment.class, SettingsFragment.class,
                    app.backup.BackupFragment.class, MoreAppInfoFragment.class, RecommendAppFragment.class,
                    ReportBugFragment.class, PrivacyFragment.class};
            // The drawer must hold exactly one row per expected screen, eight in all.
            assertEquals(screens.length, rows.getCount());
            // Rows are clicked from last to first, each followed by settle() so the fragment swap
            // has run before it is checked.
            for (int i = screens.length - 1; i >= 0; i--) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                settle();
                assertTrue(i + ": " + shown(activity), screens[i].isInstance(shown(activity)));
                if (screens[i] == MoreAppInfoFragment.class) {
                    // The local server's app list is expected to yield three entries.
                    assertEquals(3, ((ListView) activity.findViewById(R.id.uAppListInfo)).getAdapter().getCount());
                } else if (screens[i] == ReportBugFragment.class) {
                    activity.findViewById(R.id.uReportBtn).performClick();
                    // The report button starts a chooser whose wrapped EXTRA_INTENT carries the
                    // mail; its first recipient must be the support address.
                    Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                }
            }
        } finally {
            // Stopped here rather than in an @After method, since only this test starts the
            // server.
            ApiServer.stop();
        }
    }
}
