/*
 * Drives the main list through MainFragmentActivity under Robolectric the way a user would, then
 * checks both the rows shown and what ends up in MasterTable. Each test seeds rows with
 * StartTest.store, launches the activity, acts through views, options menus, popups and dialogs,
 * and calls settle so queued work finishes before anything is asserted. emptyDatabase resets the
 * table, the recorded print job name and the static AppConfig filter flags before every test,
 * because all of these outlive a single activity. The small static helpers here are shared, and
 * itemMenu is also used by MainListReminderTest.
 */
package com.ZentaRia.Main;

import static com.ZentaRia.Main.StartTest.launch;
import static com.ZentaRia.Main.StartTest.note;
import static com.ZentaRia.Main.StartTest.rowTitles;
import static com.ZentaRia.Main.StartTest.settle;
import static com.ZentaRia.Main.StartTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.gen.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.NoteUtilsTest;
import app.adapter.MainListAdapter;
import app.backup.MainListFragment;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonSerializer;
import app.model.ImageItem;
import app.model.MapItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;

/** The main list's actions, run from MainFragmentActivity as the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteUtilsTest.RecordingPrintManager.class)
public class MainListActionsTest {

    @Before
    public void emptyDatabase() {
        // The new MasterDao is discarded: it is built only for its side effects, before the static
        // DatabaseHelper.database is used on the next line.
        new MasterDao(ApplicationProvider.getApplicationContext());
        DatabaseHelper.database.delete("MasterTable", null, null);
        NoteUtilsTest.RecordingPrintManager.jobName = null;
        // These flags are static, so a filter left on by one test, such as the list filter checked
        // in searchFilterAndColumnToggle, could hide rows in the next.
        AppConfig.filterNote = AppConfig.filterList = AppConfig.filterQuickNote = AppConfig.filterMap = AppConfig.filterImage = false;
    }

    /**
     * Reads rows straight from storage for one status group, bypassing the UI; in these tests
     * group 1 holds the rows the list shows and group 0 holds completed ones, as
     * itemMenuCompletesDuplicatesRestoresAndMoves checks.
     */
    static ArrayList<NoteRecord> stored(int status) {
        return NoteUtils.loadItemsForGroup(ApplicationProvider.getApplicationContext(), status);
    }

    /**
     * Confirms whichever AlertDialog was shown last, then lets the resulting work finish; it
     * throws if no dialog has been shown.
     */
    static void clickPositive() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Fires the options-menu item through the activity shadow as if it were tapped, then settles.
     */
    static void menu(Activity activity, int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    @Test
    public void quickAddStoresANoteAndEmptyTitleAddsNothing() throws Exception {
        MainFragmentActivity activity = launch();
        EditText title = activity.findViewById(R.id.uMainTitle);

        title.setText("Buy milk");
        // Pressing Done in the title field is the quick-add path; no save button is involved.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        ArrayList<NoteRecord> rows = stored(1);
        assertEquals(1, rows.size());
        assertEquals("Note", rows.get(0).getType());
        assertEquals("11", rows.get(0).getActionType());
        // A freshly added row starts with a position id equal to its own id.
        assertEquals(rows.get(0).getId(), rows.get(0).getPositionId());
        assertEquals(Arrays.asList("Buy milk"), rowTitles(activity));

        // An empty title followed by Done must not add a row, so the count stays at 1.
        title.setText("");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(1, stored(1).size());
    }

    @Test
    public void voiceResultFillsTheTitle() throws Exception {
        MainFragmentActivity activity = launch();
        activity.findViewById(R.id.uSpeech_to_text).performClick();
        // The mic button starts recognition for a result; the started intent is kept so the reply
        // can be delivered to that same request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        ArrayList<String> heard = new ArrayList<>(Arrays.asList("buy bread"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        settle();
        // The recognizer said "buy bread" and the field shows "Buy bread": the first letter is
        // capitalized on the way into the title.
        assertEquals("Buy bread", ((EditText) activity.findViewById(R.id.uMainTitle)).getText().toString());
    }

    @Test
    public void searchFilterAndColumnToggle() throws Exception {
        store("Note", note("Milk"), "0");
        store("Note", note("Bread"), "0");
        store("List", StartTest.list("Groceries"), "0");
        MainFragmentActivity activity = launch();
        // Three rows of two types, so both the search step and the type filter have something to
        // exclude.
        assertEquals(3, rowTitles(activity).size());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem search = null;
        // The search item is found by its action view type rather than by id; if no item has an
        // AutoCompleteTextView, search stays null and the next line throws.
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).getActionView() instanceof AutoCompleteTextView) search = toolbar.getMenu().getItem(i);
        ((AutoCompleteTextView) search.getActionView()).setText("mil");
        settle();
        // "mil" keeps Milk even though the case differs, so the match ignores case, and it drops
        // Bread and Groceries.
        assertEquals(Arrays.asList("Milk"), rowTitles(activity));
        // Collapsing clears the search, so the filter step starts from all three rows; with "mil"
        // still applied, Groceries could not appear there.
        search.collapseActionView();
        settle();

        menu(activity, R.id.uFilter);
        // The filter menu item opens the drawer on the end side.
        assertTrue(StartTest.drawerOpens(activity, GravityCompat.END));
        ((CheckBox) activity.findViewById(R.id.uFilterList)).performClick();
        settle();
        // Checking the list filter leaves only rows of type List.
        assertEquals(Arrays.asList("Groceries"), rowTitles(activity));

        // LIST_VIEW falls back to GRID_ORDER when unset; the test picks whichever column item
        // switches away from the current layout, so it passes from either starting state.
        String before = PreferenceManager.getDefaultSharedPreferences(activity).getString("LIST_VIEW", "GRID_ORDER");
        menu(activity, "GRID_ORDER".equals(before) ? R.id.uSingleColoumnMenu : R.id.uMultiColoumnMenu);
        assertFalse(before.equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("LIST_VIEW", "GRID_ORDER")));
    }

    @Test
    public void multiDeleteRemovesUnsyncedAndMarksSyncedRows() throws Exception {
        int local = store("Note", note("Local"), "0");
        // store returns the new row's id; Synced gets "55" as its third argument where the others
        // get "0".
        int synced = store("Note", note("Synced"), "55");
        // made before the first sync: it reached the server but kept revision 0
        DatabaseHelper.database.execSQL("update MasterTable set currentRevisionNo='0' where id=?", new Object[]{synced});
        store("Note", note("Kept"), "0");
        MainFragmentActivity activity = launch();

        // Multi-delete mode gives each row a delete check box.
        menu(activity, R.id.uMultiDelete);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The loop assumes the RecyclerView's children are in the same order as rowTitles, so
        // child i is the row titled rowTitles(activity).get(i).
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = rowTitles(activity).get(i);
            if (!title.equals("Kept")) list.getChildAt(i).findViewById(R.id.uCheckBoxDelete).performClick();
        }
        menu(activity, R.id.uMultiSelected);
        clickPositive();

        MasterDao dao = new MasterDao(activity);
        // The two selected rows end differently: Local is removed outright, while Synced stays in
        // storage with status "2" and action type "13" and is only hidden from the list.
        assertNull(dao.getRecordById(local));
        NoteRecord marked = dao.getRecordById(synced);
        assertEquals("2", marked.getStatus());
        assertEquals("13", marked.getActionType());
        assertEquals(Arrays.asList("Kept"), rowTitles(activity));
    }

    @Test
    public void draggedRowKeepsItsPlaceAfterReload() throws Exception {
        int first = store("Note", note("First"), "0");
        // The list shows the newest row first, so storing First, Second, Third yields Third,
        // Second, First.
        int second = store("Note", note("Second"), "0");
        int third = store("Note", note("Third"), "0");
        MainFragmentActivity activity = launch();
        MainListAdapter adapter = (MainListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(Arrays.asList("Third", "Second", "First"), rowTitles(activity));

        adapter.k(2, 0);
        adapter.l();
        // After the adapter calls above, the list must read First, Third, Second.
        settle();
        List<String> dropped = Arrays.asList("First", "Third", "Second");
        assertEquals(dropped, rowTitles(activity));
        // A fresh launch reads from storage again, so this proves the new order was written out
        // and not only shown.
        assertEquals(dropped, rowTitles(launch()));

        // Ids are dealt ascending in the new order; each row keeps its own title and position id.
        MasterDao dao = new MasterDao(activity);
        assertTrue(dao.getRecordById(first).getData().contains("First"));
        assertEquals(first, dao.getRecordById(first).getPositionId());
        // So row id second now carries Third's data, together with Third's position id.
        assertTrue(dao.getRecordById(second).getData().contains("Third"));
        assertEquals(third, dao.getRecordById(second).getPositionId());
    }

    /** Opens the row's item menu (its option icon) and picks the option. */
    static void itemMenu(MainFragmentActivity activity, String title, int option) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The row is located by the index of its title among the visible children, then its option
        // icon is clicked to open its popup.
        list.getChildAt(rowTitles(activity).indexOf(title)).findViewById(R.id.uOptionMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The chosen MenuItem goes straight to the popup's own click listener, which is what
        // tapping that entry would run.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(option));
        settle();
    }

    /**
     * Builds a one-item Map payload in the JSON form store takes, with fixed coordinates and
     * status "1".
     */
    static JSONArray map(String title) throws Exception {
        MapItem map = new MapItem();
        map.setTitle(title);
        map.setDescription("Main St 1");
        map.setLatitude("48.1");
        map.setLongitude("11.5");
        map.setStatus("1");
        map.setLockState(AppConstants.lockDisableKey);
        map.setLastModified(NoteUtils.currentDateTimeString());
        return JsonSerializer.mapToJson(map);
    }

    static JSONArray image(String title) throws Exception {
        ImageItem image = new ImageItem();
        image.setTitle(title);
        // No file exists at this path, and width and height are left empty, so the row can be
        // built without an actual image.
        image.setImagePath("/nowhere/" + title + ".jpg");
        image.setWidth("");
        image.setHeight("");
        image.setStatus("1");
        image.setLockState(AppConstants.lockDisableKey);
        image.setLastModified(NoteUtils.currentDateTimeString());
        return JsonSerializer.imageToJson(image);
    }

    @Test
    public void itemMenuCompletesDuplicatesRestoresAndMoves() throws Exception {
        store("Note", note("Walk dog"), "0");
        int feed = store("Note", note("Feed cat"), "0");
        // The empty QuickNote group serves as the target for the move step at the end.
        int group = store("QuickNote", JsonSerializer.notesToJson(new QuickNoteData()), "0");
        MainFragmentActivity activity = launch();

        itemMenu(activity, "Walk dog", R.id.uDublicate);
        clickPositive();
        // Duplicating after confirming turns the three rows of group 1 into four.
        assertEquals(4, stored(1).size());

        itemMenu(activity, "Feed cat", R.id.uCompleteMenuOption);
        clickPositive();
        // Completing moves Feed cat from group 1 to group 0 and takes it off the list.
        assertEquals(1, stored(0).size());
        assertFalse(rowTitles(activity).contains("Feed cat"));
        MainListAdapter adapter = (MainListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // The completed record is turned into a list item the same way the list fragment builds
        // its items; restoring it sets the stored record back to status "1" with action type "15".
        adapter.restoreItem(activity, MainListFragment.convertToItems(stored(0), activity).get(0));
        assertEquals("1", new MasterDao(activity).getRecordById(feed).getStatus());
        assertEquals("15", new MasterDao(activity).getRecordById(feed).getActionType());

        itemMenu(activity, "Walk dog", R.id.uMove);
        Dialog moveDialog = ShadowDialog.getLatestDialog();
        ListView targets = moveDialog.findViewById(R.id.uListview);
        // populateItems makes the ListView build its rows, so that child 0 exists and can be
        // clicked.
        shadowOf(targets).populateItems();
        targets.getChildAt(0).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
        // The first target in the move dialog is the QuickNote group, whose stored data now
        // includes Walk dog.
        assertTrue(new MasterDao(activity).getRecordById(group).getData().contains("Walk dog"));
    }

    @Test
    public void shareSendsTheItemsText() throws Exception {
        store("Note", note("Walk dog"), "0");
        MainFragmentActivity activity = launch();
        itemMenu(activity, "Walk dog", R.id.uShareMenuOption);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser; the ACTION_SEND intent it wraps carries the item's text,
        // starting with its title.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Walk dog"));
    }

    /** Storage access is asked first (344); the answer prints the list the menu was opened on. */
    @Test
    public void printOfAChecklistWritesThePdfAfterThePermissionAnswer() throws Exception {
        store("List", StartTest.list("Groceries", "Milk", "Eggs"), "0");
        MainFragmentActivity activity = launch();
        itemMenu(activity, "Groceries", R.id.uPrint);
        clickPositive();
        assertEquals(344, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Only after the granted answer to 344 are the PDF written and the print job started, both
        // named after the list's title.
        grantAndAnswer(activity, 344, "android.permission.READ_EXTERNAL_STORAGE");
        File pdf = new File(activity.getFilesDir(), "PDF/Groceries.pdf");
        // File.length is 0 for a missing file, so this fails whether the PDF is absent or empty.
        assertTrue(pdf.length() > 0);
        assertEquals("Groceries", NoteUtilsTest.RecordingPrintManager.jobName);
    }

    static void grantAndAnswer(MainFragmentActivity activity, int code, String permission) throws InterruptedException {
        // The grant is recorded on the application first, so any permission check made while
        // handling the answer also passes; the answer is then delivered directly and settled.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
    }

    /** Each permission answer runs the action its question was asked for (codes 50, 47 and 234). */
    @Test
    public void afterThePermissionAnswerMapAndImageItemsOpenTheirEditors() throws Exception {
        store("Map", map("Office"), "0");
        store("Image", image("Receipt"), "0");
        MainFragmentActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Tapping a Map row, then confirming, asks for location with request code 50; the granted
        // answer opens MapActivity.
        list.getChildAt(rowTitles(activity).indexOf("Office")).findViewById(R.id.uParentLayoutMain).performClick();
        clickPositive();
        assertEquals(50, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantAndAnswer(activity, 50, "android.permission.ACCESS_FINE_LOCATION");
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Denying again makes the new-place path ask afresh instead of finding the grant made just
        // above.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        activity.findViewById(R.id.uMapActionIcon).performClick(); // a new place: the 47 answer starts location updates too
        clickPositive();
        assertEquals(47, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantAndAnswer(activity, 47, "android.permission.ACCESS_FINE_LOCATION");
        Intent newMap = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), newMap.getComponent().getClassName());
        // A new place opens MapActivity with the add-to-main-list task action rather than an
        // existing item.
        assertEquals("ADD_MAIN_LIST_TASK", newMap.getStringExtra(PrefKeys.taskActionTypeKey));

        // An Image row follows the same pattern with code 234 and opens PreviewImageActivity once
        // storage access is granted.
        list.getChildAt(rowTitles(activity).indexOf("Receipt")).findViewById(R.id.uParentLayoutMain).performClick();
        clickPositive();
        assertEquals(234, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantAndAnswer(activity, 234, "android.permission.READ_EXTERNAL_STORAGE");
        assertEquals(PreviewImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
