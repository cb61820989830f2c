/*
 * Exercises group notes and the history screen inside a real MainFragmentActivity under
 * Robolectric. A group is a QuickNote row whose data holds child notes and lists. Each test starts
 * from an empty MasterTable and builds a group with newGroup through the group button and the note
 * and list editors. It then drives row menus, dialogs, the back key and navigateTo, and checks
 * both the rows read back through MasterDao and the texts shown in the RecyclerViews. Editors are
 * built from the intents the activity started, and their results are fed back with receiveResult;
 * settle and waitFor advance the main looper in small steps with real sleeps between them, so work
 * that finishes later is picked up.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.AppConstants;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.model.ImageItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

/**
 * Group notes and the history of completed items, reached the way the app reaches
 * them: the main list's group button, the editors' results, the back key, the row menus and
 * MainFragmentActivity.navigateTo.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndHistoryTest {
    /**
     * Built fresh in startApp; the group screen is reached through its static quickNoteFragment.
     */
    private MainFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        // initialize is called first because the delete below goes through
        // DatabaseHelper.database.
        DatabaseHelper.initialize(ApplicationProvider.getApplicationContext());
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives a test
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle();
    }

    @Test
    public void groupWithNoteAndListIsOneRowThatReopensAndGivesItemsBack() throws Exception {
        // newGroup returns the stored QuickNote row with a "Tickets" note and a "Packing" list
        // holding "Passport".
        NoteRecord group = newGroup("Trip");
        ArrayList<TaskItem> children = childrenOf(group);
        // Children keep the order they were added in: the note first, then the list.
        assertEquals(2, children.size());
        assertEquals("Note", children.get(0).getType());
        assertEquals("Tickets", children.get(0).getNote().getTitle());
        assertEquals("List", children.get(1).getType());
        assertEquals("Passport", children.get(1).getList().getEntries().get(0).getText());

        openGroup(group);
        assertTrue(shownTexts(groupList()).contains("Tickets"));
        assertTrue(shownTexts(groupList()).contains("Packing"));

        // A row tap opens its editor; the edit comes back into the group.
        groupList().getChildAt(0).findViewById(R.id.mParentLayout).performClick();
        // The editor is built from the intent that the row tap started.
        Activity note = startedEditor();
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText("Train tickets");
        // Back saves the edit, and its result reaches the group screen.
        back(note);
        assertTrue(shownTexts(groupList()).contains("Train tickets"));

        // Move the note out of the group: row menu, Move, the "Home" target.
        moveFirstRowHome();

        // Moving to Home stores the note as a new row of its own, so lastRowOf finds it as the
        // latest Note row.
        NoteRecord moved = lastRowOf("Note");
        assertTrue(moved.getData().contains("Train tickets"));
        // The moved note is active, with status "1".
        assertEquals("1", moved.getStatus());
        // The group row, read again, now holds only the list.
        assertEquals(1, childrenOf(rowTitled("QuickNote", "Trip")).size());
        // Reloads the main list so that the moved note can be seen there.
        activity.navigateTo(1, null);
        settle();
        assertTrue(shownTexts(fragmentList()).contains("Train tickets"));
    }

    @Test
    public void itemDeletedInAGroupLeavesItsScreenAndTheGroupIsSaved() throws Exception {
        openGroup(newGroup("Trip"));
        rowMenu(groupList(), 0, R.id.uOptionMenu, R.id.uDeleteMenuOption);
        // The negative answer cancels, so both children stay stored and shown.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, childrenOf(rowTitled("QuickNote", "Trip")).size());
        assertTrue(shownTexts(groupList()).contains("Tickets"));

        rowMenu(groupList(), 0, R.id.uOptionMenu, R.id.uDeleteMenuOption);
        confirm();
        assertFalse(shownTexts(groupList()).contains("Tickets"));
        assertTrue(shownTexts(groupList()).contains("Packing"));
        // Leaving the group screen saves it, and the mode is expected back at 1.
        pressBack();
        assertEquals(1, AppConstants.defaultMode);
        NoteRecord saved = rowTitled("QuickNote", "Trip");
        assertEquals(1, childrenOf(saved).size());

        // Reopening through the main list row must show the saved contents without the deleted
        // note.
        fragmentList().getChildAt(rowIndex(fragmentList(), "Trip")).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
        waitFor(() -> groupList().getAdapter() != null && shownTexts(groupList()).contains("Packing"));
        assertFalse(shownTexts(groupList()).contains("Tickets"));
    }

    @Test
    public void completedItemsShowInHistoryAndAreRestoredDeletedOrOpened() throws Exception {
        NoteRecord group = newGroup("Trip");
        complete(group);
        // Preferences are planted before history is opened so that the checks below can show
        // viewing history leaves them unchanged.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PIN_CODE", "1357").commit();
        activity.getSharedPreferences("pref", 0).edit().putString(PrefKeys.recoveryEmailKeyPref, "me@mail.example").commit();
        // The completed group must be listed in the screen this navigation shows.
        activity.navigateTo(5, null);
        settle();
        assertTrue(shownTexts(historyList()).contains("Trip"));

        // A completed group opens in group history with its items.
        historyList().getChildAt(0).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
        waitFor(() -> shownTexts(fragmentList()).contains("Packing"));
        assertEquals(6, AppConstants.defaultMode);
        // Viewing history keeps the app's PIN and recovery e-mail.
        assertEquals("1357", PreferenceManager.getDefaultSharedPreferences(activity).getString("PIN_CODE", ""));
        assertEquals("me@mail.example", activity.getSharedPreferences("pref", 0).getString(PrefKeys.recoveryEmailKeyPref, ""));
        // Back returns from the group's history view to the history list.
        pressBack();

        // Restore returns it to the main list.
        rowMenu(historyList(), 0, R.id.uOptionMenu, R.id.uRestoreMenuOption);
        // Restore sets the stored status back to "1" and takes the row out of history.
        assertEquals("1", rowTitled("QuickNote", "Trip").getStatus());
        assertFalse(shownTexts(historyList()).contains("Trip"));

        // Completed again, then deleted from history: the row is gone.
        complete(rowTitled("QuickNote", "Trip"));
        // complete ends on the main list, so history is opened again here.
        activity.navigateTo(5, null);
        settle();
        rowMenu(historyList(), 0, R.id.uOptionMenu, R.id.uDeleteMenuOption);
        confirm();
        // rowTitled returns null once no QuickNote row titled "Trip" remains.
        assertNull(rowTitled("QuickNote", "Trip"));
        assertFalse(shownTexts(historyList()).contains("Trip"));
    }

    /** History skips a completed checklist with no content and lists an image row once, however many images it holds. */
    @Test
    public void historySkipsAnEmptyChecklistAndListsAnImageRowOnce() throws Exception {
        // A completed list with null data, which history must skip.
        store("List", "Packing", "0", null);
        ImageItem shot = new ImageItem();
        shot.setTitle("Shot");
        shot.setWidth("4");
        shot.setHeight("1");
        shot.setImagePath(new File(activity.getFilesDir(), "shot.png").getPath());
        shot.setStatus("0");
        // imageToJson returns an array with one entry, and the same entry is appended, so one row
        // holds two images.
        JSONArray images = JsonSerializer.imageToJson(shot);
        images.put(JsonSerializer.imageToJson(shot).get(0));
        store("Image", "Shots", "0", new JSONObject().put("Image", images).toString());
        activity.navigateTo(5, null);
        settle();
        // Only the image row is expected: the empty checklist is left out, and two images still
        // make a single entry.
        assertEquals(1, historyList().getAdapter().getItemCount());
    }

    /** A group whose stored content is unreadable still opens, and its wait dialog goes away. */
    @Test
    public void groupWithUnreadableContentOpensAndItsWaitDialogCloses() throws Exception {
        // Data that is not JSON, stored as an active group with dragable status 1.
        store("QuickNote", "Trip", "1", "Tickets, Packing");
        activity.navigateTo(1, null);
        waitFor(() -> shownTexts(fragmentList()).contains("Trip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the main list's own wait dialog closes
        fragmentList().getChildAt(rowIndex(fragmentList(), "Trip")).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
        // Opening still switches to mode 2, and the static progress dialog is then expected to be
        // cleared.
        assertEquals(2, AppConstants.defaultMode);
        waitFor(() -> AppConstants.progressDialog == null);
    }

    /** Renaming a synced group once marks it for the next sync under a new revision. */
    @Test
    public void renamedGroupIsMarkedForSyncUnderANewRevision() throws Exception {
        NoteRecord group = newGroup("Trip");
        // Marks the group as already synced, so the rename must flip it back to "false".
        group.setSyncStatus("true");
        new MasterDao(activity).updateTaskById(group);
        openGroup(group);
        ((EditText) activity.findViewById(R.id.uGroupTitle)).setText("Holiday");
        pressBack();
        NoteRecord renamed = rowTitled("QuickNote", "Holiday");
        assertEquals("false", renamed.getSyncStatus());
        // The rename must also give the row a new revision id.
        assertNotEquals(group.getRevisionId(), renamed.getRevisionId());
    }

    /** A group note with a reminder moved to Home leaves the group, and its alarm points at the new note. */
    @Test
    public void noteWithReminderMovedHomeHasItsAlarmOnTheNewNote() throws Exception {
        NoteRecord group = newGroup("Trip");
        ArrayList<TaskItem> children = childrenOf(group);
        Calendar at = Calendar.getInstance();
        // Tomorrow, so the reminder lies in the future when the alarm is set.
        at.add(Calendar.DAY_OF_MONTH, 1);
        NoteItem note = children.get(0).getNote();
        note.setReminderFlag(1);
        note.setAlarmId(4711);
        // Day-month-year without leading zeros, with an English locale so that the digits and
        // their order stay fixed.
        note.setReminderDate(new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).format(at.getTime()));
        note.setReminderTime("10:00");
        note.setRepeatType("ONE_TIME_REPEAT");
        QuickNoteData data = new QuickNoteData();
        data.setItems(children);
        // The edited children are serialized back under "QuickNote" and written to the row, and
        // the group itself is flagged as having a reminder.
        group.setData(new JSONObject().put("QuickNote", JsonSerializer.notesToJson(data)).toString());
        group.setReminderFlag(1);
        new MasterDao(activity).updateTaskById(group);
        // Reloads the main list so that the row reflects the stored data before it is opened.
        activity.navigateTo(1, null);
        settle();
        openGroup(group);

        moveFirstRowHome();

        assertEquals(1, childrenOf(rowTitled("QuickNote", "Trip")).size());
        NoteRecord moved = lastRowOf("Note");
        assertTrue(moved.getData().contains("Tickets"));
        // The shadow AlarmManager's next scheduled alarm; the saved intent of its PendingIntent
        // carries the position extra.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm must name the position of the new Note row.
        assertEquals("" + moved.getPositionId(), shadowOf(alarm.operation).getSavedIntent().getStringExtra(PrefKeys.newPositionIdKeyPref));
    }

    /** With the group searched, the row moved to Home or deleted is the one shown, not the one at its place in the whole group. */
    @Test
    public void searchedGroupRowIsTheOneMovedOrDeleted() throws Exception {
        openGroup(newGroup("Trip"));
        // With "Pack" typed, only the Packing list is shown, at index 0, while in the whole group
        // it sits at index 1.
        search("Pack");
        moveFirstRowHome();
        onlyTicketsLeftInTrip();
        NoteRecord moved = lastRowOf("List");
        assertTrue(moved.getData().contains("Packing"));

        // Empties the table so that the second half can build the same group afresh, since
        // newGroup expects exactly one group.
        DatabaseHelper.database.delete("MasterTable", null, null);
        activity.navigateTo(1, null);
        settle();
        openGroup(newGroup("Trip"));
        search("Pack");
        rowMenu(groupList(), 0, R.id.uOptionMenu, R.id.uDeleteMenuOption);
        confirm();
        onlyTicketsLeftInTrip();
    }

    /** The group "Trip" keeps only its note "Tickets". */
    private void onlyTicketsLeftInTrip() throws Exception {
        ArrayList<TaskItem> left = childrenOf(rowTitled("QuickNote", "Trip"));
        assertEquals(1, left.size());
        assertEquals("Note", left.get(0).getType());
        assertEquals("Tickets", left.get(0).getNote().getTitle());
    }

    /** Types the query into the group screen's search field and waits for the list to show only its matches. */
    private void search(String query) throws Exception {
        MainFragmentActivity.quickNoteFragment.searchEdit.setText(query);
        // Both the adapter count and the laid-out children must drop to one, so that row 0 is the
        // match.
        waitFor(() -> groupList().getAdapter().getItemCount() == 1 && groupList().getChildCount() == 1);
    }

    @Test
    public void groupIsSavedOnlyWithATitleAndNothingIsSavedForAnEmptyOne() throws Exception {
        // The group button, with nothing added to the group.
        activity.findViewById(R.id.uGroupTaskActionIcon).performClick();
        settle();
        // Back on an empty group returns to mode 1 and stores nothing.
        pressBack();
        assertEquals(1, AppConstants.defaultMode);
        assertTrue(new MasterDao(activity).getAllTasks().isEmpty());

        activity.findViewById(R.id.uGroupTaskActionIcon).performClick();
        settle();
        Activity note = throughEditor(R.id.uCreateNote);
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText("Tickets");
        back(note);
        // A group with a note but no title stays open in mode 2, shows the title-required toast
        // and stores nothing.
        pressBack();
        assertEquals(2, AppConstants.defaultMode);
        assertEquals(activity.getString(R.string.task_title_required), ShadowToast.getTextOfLatestToast());
        assertTrue(new MasterDao(activity).getAllTasks().isEmpty());
    }

    /** Main list group button, a title, a note and a checklist through the editors, back. */
    private NoteRecord newGroup(String title) throws Exception {
        activity.findViewById(R.id.uGroupTaskActionIcon).performClick();
        settle();
        // The group button switches to mode 2 before anything is typed.
        assertEquals(2, AppConstants.defaultMode);
        ((EditText) activity.findViewById(R.id.uGroupTitle)).setText(title);
        Activity note = throughEditor(R.id.uCreateNote);
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText("Tickets");
        ((EditText) note.findViewById(R.id.uNoteEditText)).setText("Two seats");
        back(note);
        Activity list = throughEditor(R.id.uCreateList);
        ((EditText) list.findViewById(R.id.uTitle_editxt)).setText("Packing");
        ((EditText) list.findViewById(R.id.uSubListItemTitle)).setText("Passport");
        back(list);
        pressBack();
        assertEquals(1, AppConstants.defaultMode);
        // Exactly one QuickNote row must exist, so newGroup expects the table to hold no group
        // beforehand.
        int groups = 0;
        for (NoteRecord r : new MasterDao(activity).getAllTasks()) if (r.getType().equals("QuickNote")) groups++;
        assertEquals(1, groups);
        return rowTitled("QuickNote", title);
    }

    /** A row as an editor stores it, at the position of its id; status "0" is completed. */
    private void store(String type, String title, String status, String data) {
        NoteRecord record = new NoteRecord();
        record.setType(type);
        record.setTitle(title);
        record.setStatus(status);
        record.setDragableStatus("0");
        record.setServerRowId("0");
        record.setUserID(AppConstants.defaultId);
        record.setActionType("11");
        record.setSyncStatus("false");
        MasterDao dao = new MasterDao(activity);
        // The row is inserted first without data; the id then becomes the position, and the data
        // is written by the update below.
        record.setId((int) dao.insertTask(record));
        record.setPositionId(record.getId());
        record.setData(data);
        dao.updateTaskById(record);
    }

    /**
     * The intent of the last started editor, kept so that back can hand the result to the same
     * request.
     */
    private Intent editorIntent;

    private Activity throughEditor(int button) throws Exception {
        activity.findViewById(button).performClick();
        settle();
        return startedEditor();
    }

    private Activity startedEditor() throws Exception {
        settle();
        editorIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(editorIntent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(cls, editorIntent).setup().get();
        settle();
        return editor;
    }

    /** Back in the editor; its result goes to the group screen as Android delivers it. */
    private void back(Activity editor) throws Exception {
        editor.onBackPressed();
        settle();
        ShadowActivity shadow = shadowOf(editor);
        // receiveResult matches the result to the request made with this intent and delivers it to
        // the activity as onActivityResult would.
        shadowOf(activity).receiveResult(editorIntent, shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    /** Reopens a group with a tap on its main-list row. */
    private void openGroup(NoteRecord group) throws Exception {
        RecyclerView main = fragmentList();
        main.getChildAt(rowIndex(main, group.getTitle())).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
        // Waits until the group's two children are bound before any test touches a row.
        waitFor(() -> groupList().getAdapter() != null && groupList().getAdapter().getItemCount() == 2);
    }

    /** Completes an item through the main list's row menu and its confirm dialog. */
    private void complete(NoteRecord record) throws Exception {
        activity.navigateTo(1, null);
        settle();
        RecyclerView main = fragmentList();
        int row = rowIndex(main, record.getTitle());
        rowMenu(main, row, R.id.uOptionMenu, R.id.uCompleteMenuOption);
        confirm();
        // Status "0" in the stored row confirms the completion.
        assertEquals("0", new MasterDao(activity).getRecordById(record.getId()).getStatus());
    }

    private void rowMenu(RecyclerView list, int row, int menuIcon, int option) throws Exception {
        list.getChildAt(row).findViewById(menuIcon).performClick();
        settle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The option must be visible in this row's menu before it is chosen.
        assertTrue(popup.getMenu().findItem(option).isVisible());
        // The popup's click listener is called directly with the menu item rather than by tapping
        // the item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(option));
        settle();
    }

    /** The first group row's menu, Move, then the "Home" target, the first in the move dialog. */
    private void moveFirstRowHome() throws Exception {
        rowMenu(groupList(), 0, R.id.uOptionMenu, R.id.uMoveMenuOption);
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.uListview);
        // Row 0 of the dialog's list is the Home target; its view is built from the adapter and
        // its layout is clicked.
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.uParentLayoutMain).performClick();
        settle();
    }

    private void confirm() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void answer(int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an AndroidX AlertDialog or a platform one, and both are
        // handled; any other dialog class fails the cast.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        settle();
    }

    private RecyclerView groupList() {
        // The group screen's list belongs to the static quickNoteFragment rather than to the
        // container that fragmentList searches.
        return MainFragmentActivity.quickNoteFragment.getView().findViewById(R.id.recycler_view);
    }

    private RecyclerView historyList() {
        // History is shown in the same fragment container, so its list is the container's
        // RecyclerView.
        return fragmentList();
    }

    private RecyclerView fragmentList() {
        return activity.findViewById(R.id.uFragment_container).findViewById(R.id.recycler_view);
    }

    private int rowIndex(RecyclerView list, String title) {
        // Only laid-out children are searched, so the row must be on screen; the error lists what
        // is shown instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(title)) return i;
        }
        throw new AssertionError(title + " not shown in " + shownTexts(list));
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts when its own visibility is VISIBLE; ViewGroups are walked depth first,
        // so the texts come in layout order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns null when no row matches, which the history delete test asserts.
     */
    private NoteRecord rowTitled(String type, String title) {
        for (NoteRecord r : new MasterDao(activity).getAllTasks()) {
            if (r.getType().equals(type) && r.getTitle().equals(title)) return r;
        }
        return null;
    }

    /** The row of this type stored last, as a move to Home stores it. */
    private NoteRecord lastRowOf(String type) {
        NoteRecord last = null;
        // The order of getAllTasks decides which row is last.
        for (NoteRecord r : new MasterDao(activity).getAllTasks()) if (r.getType().equals(type)) last = r;
        return last;
    }

    private static ArrayList<TaskItem> childrenOf(NoteRecord group) throws Exception {
        // Throws if the group's data is not JSON.
        return JsonModelParser.parseQuickNote(new JSONObject(group.getData())).getItems();
    }

    /** The back key; a second press within two seconds would leave the app, so time passes. */
    private void pressBack() throws InterruptedException {
        activity.onBackPressed();
        settle();
        // Three seconds of looper time clear the two-second window, so the next press is a fresh
        // first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void settle() throws InterruptedException {
        // Each round advances the main looper by 20 ms and sleeps 10 ms of real time so that other
        // threads can post; five rounds make 100 ms of looper time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private void waitFor(Callable<Boolean> shown) throws Exception {
        // Up to 200 settles, which is 20 seconds of looper time and 10 seconds of sleeping,
        // stopping as soon as the condition holds.
        for (int i = 0; i < 200 && !shown.call(); i++) settle();
        // A final check turns a timeout into a failed assertion.
        assertTrue(shown.call());
    }
}
