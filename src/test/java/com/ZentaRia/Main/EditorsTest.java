/*
 * Exercises each editor the app starts: the note, checklist, image preview, full-screen image,
 * widget image picker and map screens. Each test starts an activity with the intent extras the app
 * uses, drives its views, menu items and dialogs, and then reads MasterTable back through
 * MasterDao. The table is emptied before each test. rows lists what the main list would show,
 * payload unwraps a row's item JSON, and opened turns a stored row into the TaskItem an editor
 * receives for editing. New rows carry action type "11", and an edit sets "12" and clears the sync
 * flag. Native graphics mode makes bitmaps real, so image sizes can be measured.
 */
package com.ZentaRia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ZoomImageView;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.model.NoteRecord;
import app.model.TaskItem;

/** The editors as the app starts them: each saves (or drops) its item in MasterTable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    /**
     * The database is static and outlives a test, so MasterTable is cleared here and every test
     * starts with no rows.
     */
    @Before
    public void emptyTable() {
        // The DAO is built only for its constructor, ahead of the static DatabaseHelper.database
        // call below.
        new MasterDao(RuntimeEnvironment.getApplication());
        DatabaseHelper.database.delete("MasterTable", null, null);
    }

    /**
     * Starts an editor as the app would: the action string goes under taskActionTypeKey and the
     * item, when editing, under beanObjKey.
     */
    static <T extends Activity> T start(Class<T> cls, String action, TaskItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra(PrefKeys.taskActionTypeKey, action);
        // New items pass null, so no bean extra is sent at all.
        if (item != null) intent.putExtra(PrefKeys.beanObjKey, item);
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Advances the main looper by one second so posted layout and fragment work runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows the main list shows. */
    static ArrayList<NoteRecord> rows() {
        // Visible rows with status 1 for the current user id; a row that was dropped or deleted is
        // not in this list.
        return new MasterDao(RuntimeEnvironment.getApplication()).getVisibleTasksByStatus(1, AppConstants.defaultId);
    }

    /**
     * Checks the row's type and returns the first item of the array stored under that type, e.g.
     * {"Note":[{...}]} gives the inner object.
     */
    static JSONObject payload(NoteRecord row, String type) throws Exception {
        assertEquals(type, row.getType());
        return new JSONObject(row.getData()).getJSONArray(type).getJSONObject(0);
    }

    /** The row as the app hands it to an editor (record plus parsed payload). */
    static TaskItem opened(NoteRecord row) {
        // NoteUtils.toGroupItem builds the TaskItem the editors expect from a stored row.
        return NoteUtils.toGroupItem(RuntimeEnvironment.getApplication(), row);
    }

    /**
     * A new, unsaved note with both fields filled; callers press Done to save it.
     */
    static WriteNoteActivity writeNote(String title, String text) {
        WriteNoteActivity note = start(WriteNoteActivity.class, "ADD_MAIN_LIST_TASK", null);
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText(title);
        ((EditText) note.findViewById(R.id.uNoteEditText)).setText(text);
        return note;
    }

    /** The editor the main list starts for a tap on that row. */
    static Intent tapRow(String title) throws Exception {
        MainFragmentActivity main = StartTest.launch();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The row is found by its position among the titles on screen; a missing title gives index
        // -1, getChildAt returns null and the click throws.
        list.getChildAt(StartTest.rowTitles(main).indexOf(title)).findViewById(R.id.uParentLayoutMain).performClick();
        // The intent the main list started for the tap; the test builds the editor from it.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newNoteIsSavedAsNoteRow() throws Exception {
        MainFragmentActivity main = StartTest.launch();
        // The note button on the main screen starts WriteNoteActivity; its intent is taken from
        // the shadow instead of being built by hand.
        main.findViewById(R.id.uNoteActionIcon).performClick();
        WriteNoteActivity note = Robolectric.buildActivity(WriteNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) note.findViewById(R.id.uTitleEditText)).setText("Shopping");
        ((EditText) note.findViewById(R.id.uNoteEditText)).setText("milk, bread");
        // Done is a menu item, so it is clicked through the shadow.
        shadowOf(note).clickMenuItem(R.id.uDoneImageView);

        assertTrue(note.isFinishing());
        assertEquals(1, rows().size());
        JSONObject saved = payload(rows().get(0), "Note");
        assertEquals("Shopping", saved.getString("Title"));
        assertEquals("milk, bread", saved.getString("Description"));
        // A note whose colour was never picked is stored with the unchange_white colour resource.
        assertEquals(note.getResources().getColor(R.color.unchange_white), saved.getInt("Color"));
        assertEquals("11", rows().get(0).getActionType());
    }

    @Test
    public void editedNoteKeepsItsRowAndIsMarkedForSync() throws Exception {
        shadowOf(writeNote("Shopping", "milk")).clickMenuItem(R.id.uDoneImageView);
        NoteRecord row = rows().get(0);
        // Marks the saved row as already synced, so the edit below must turn the flag back to
        // "false".
        row.setSyncStatus("true");
        new MasterDao(RuntimeEnvironment.getApplication()).updateSyncAndPosition(row);

        // Opened through a tap on the main list, the same path a user takes.
        WriteNoteActivity edit = Robolectric.buildActivity(WriteNoteActivity.class, tapRow("Shopping")).setup().get();
        assertEquals("milk", ((EditText) edit.findViewById(R.id.uNoteEditText)).getText().toString());
        ((EditText) edit.findViewById(R.id.uNoteEditText)).setText("milk, eggs");
        shadowOf(edit).clickMenuItem(R.id.uDoneImageView);

        assertEquals(1, rows().size());
        NoteRecord updated = rows().get(0);
        assertEquals(row.getId(), updated.getId());
        // The edit keeps the row id and changes the action type from "11" to "12".
        assertEquals("12", updated.getActionType());
        assertEquals("false", updated.getSyncStatus());
        assertEquals("milk, eggs", payload(updated, "Note").getString("Description"));
    }

    @Test
    public void emptyNoteIsNotSavedAndEmptiedNoteIsRemoved() {
        // Both fields empty: Done closes the editor without writing a row.
        WriteNoteActivity empty = writeNote("", "");
        shadowOf(empty).clickMenuItem(R.id.uDoneImageView);
        assertTrue(empty.isFinishing());
        assertEquals(0, rows().size());

        // A title alone is enough to keep a note; clearing both fields of a stored one removes it.
        shadowOf(writeNote("", "only text")).clickMenuItem(R.id.uDoneImageView);
        assertEquals(1, rows().size());
        // Opened with the stored row as the bean, so Done updates that row instead of adding one.
        WriteNoteActivity edit = start(WriteNoteActivity.class, "EDIT_MAIN_LIST_TASK", opened(rows().get(0)));
        ((EditText) edit.findViewById(R.id.uNoteEditText)).setText("");
        // With both fields now empty, Done removes the stored row, leaving the list empty.
        shadowOf(edit).clickMenuItem(R.id.uDoneImageView);
        assertEquals(0, rows().size());
    }

    /** The first view of that class in the tree, or the Button showing that text. */
    static View find(View v, Class<?> cls, String text) {
        // Matches the first view of the class in depth-first order; the text check casts to
        // Button, so text must only be given together with Button.class.
        if (cls.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) return v;
        // Searches the children in order and returns the first match found below any of them.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void reminderPickedForNoteIsSavedAndScheduled() throws Exception {
        WriteNoteActivity note = writeNote("Dentist", "");
        // The reminder icon opens a dialog holding a DatePicker, a TimePicker and an OK button.
        shadowOf(note).clickMenuItem(R.id.uAddReminderIcon);
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ((DatePicker) find(root, DatePicker.class, null)).updateDate(2030, 0, 15);
        // Month index 0 is January for DatePicker and Calendar alike, so the picked day and the
        // expected alarm time match.
        TimePicker time = (TimePicker) find(root, TimePicker.class, null);
        time.setHour(9);
        time.setMinute(30);
        // The OK button is found by its text, because the dialog layout gives no id for it.
        find(root, Button.class, note.getString(android.R.string.ok)).performClick();
        assertFalse(picker.isShowing());
        assertEquals(View.VISIBLE, note.findViewById(R.id.uReminderInfoLayout).getVisibility());
        shadowOf(note).clickMenuItem(R.id.uDoneImageView);

        JSONObject saved = payload(rows().get(0), "Note");
        // Date is stored as dd-MM-yyyy and time as HH:mm, both as text in the note's JSON.
        assertEquals("15-01-2030", saved.getString("Date"));
        assertEquals("09:30", saved.getString("Time"));
        assertEquals(1, rows().get(0).getReminderFlag());
        // Built to the minute of the picked reminder in the default time zone.
        Calendar at = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the expected time is exact to the minute.
        at.clear();
        at.set(2030, 0, 15, 9, 30);
        AlarmManager alarms = (AlarmManager) note.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be scheduled for that exact moment.
        assertEquals(at.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void colourPickerColoursTheNote() throws Exception {
        WriteNoteActivity note = writeNote("Colours", "");
        shadowOf(note).clickMenuItem(R.id.uColorIcon);
        idle();
        // The colour picker is a dialog fragment and the only fragment in the manager after the
        // idle.
        DialogFragment picker = (DialogFragment) note.getSupportFragmentManager().getFragments().get(0);
        GridView grid = picker.getView().findViewById(R.id.uGridview);
        int[] colors = note.getResources().getIntArray(R.array.BackGround_color_array);
        // The cell is created through the adapter and passed to performItemClick with position and
        // id 2, as a tap on the third colour would.
        View cell = grid.getAdapter().getView(2, null, grid);
        grid.performItemClick(cell, 2, 2);

        View titleLayout = note.findViewById(R.id.uTitleLayout);
        // The pick recolours the title bar at once, before anything is saved.
        assertEquals(colors[2], ((ColorDrawable) titleLayout.getBackground()).getColor());
        shadowOf(note).clickMenuItem(R.id.uDoneImageView);
        assertEquals(colors[2], payload(rows().get(0), "Note").getInt("Color"));
        // The colour goes into the item JSON and into the row's own colour column.
        assertEquals(colors[2], rows().get(0).getColor());
    }

    @Test
    public void checklistSavesRemainingEntriesInNewOrder() throws Exception {
        // titleEdit is read directly from the activity, not looked up by id.
        ListActivity list = start(ListActivity.class, "ADD_MAIN_LIST_TASK", null);
        list.titleEdit.setText("Packing");
        EditText entry = list.findViewById(R.id.uSubListItemTitle);
        for (String s : new String[]{"A", "B", "C"}) {
            entry.setText(s);
            list.findViewById(R.id.uSaveListItemIcon).performClick();
        }
        // New entries go on top: C, B, A; a long press on C and a drag to the bottom gives B, A, C.
        DragSortListView rowsView = list.findViewById(R.id.uListViewDragSort);
        idle(); // lays the rows out
        // Skips the list's header views; from is the first entry row and to is the third.
        View from = rowsView.getChildAt(rowsView.getHeaderViewsCount());
        View to = rowsView.getChildAt(rowsView.getHeaderViewsCount() + 2);
        long down = SystemClock.uptimeMillis();
        // Touch 5 px below the top of the first row, at the start of a manual long-press and drag.
        rowsView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, from.getTop() + 5, 0));
        // Advancing past the long-press timeout lets the list start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long now = SystemClock.uptimeMillis();
        // A small move first starts the drag; the second move carries the row down to the third
        // row.
        rowsView.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10, from.getTop() + 20, 0));
        // The second move carries the row down to the third row.
        rowsView.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10, to.getTop() + 5, 0));
        rowsView.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 10, to.getTop() + 5, 0));
        idle();
        // Trace: B, A, C; deleting row 0 removes B and leaves A, C.
        list.adapter.getView(0, null, rowsView).findViewById(R.id.uDeleteListItem).performClick();
        // Checking row 0 marks A; the save then lists C first with status "1" and the checked A
        // after it with status "0", as the assertions below expect.
        list.adapter.getView(0, null, rowsView).findViewById(R.id.checkBox1).performClick();
        shadowOf(list).clickMenuItem(R.id.uDoneImageView);

        // One checklist row holding two entries.
        assertEquals(1, rows().size());
        JSONObject saved = payload(rows().get(0), "List");
        assertEquals("Packing", saved.getString("Title"));
        JSONArray entries = saved.getJSONArray("SubTask");
        assertEquals(2, entries.length());
        assertEquals("C", entries.getJSONObject(0).getString("SubTitle"));
        assertEquals("1", entries.getJSONObject(0).getString("Status"));
        assertEquals("A", entries.getJSONObject(1).getString("SubTitle"));
        assertEquals("0", entries.getJSONObject(1).getString("Status"));

        // Opened again: the open entry is a row, the checked one stays in the footer; an added
        // entry updates the same row for the next sync.
        NoteRecord row = rows().get(0);
        ListActivity edit = start(ListActivity.class, "EDIT_MAIN_LIST_TASK", opened(row));
        // The adapter shows only the open entry, C; the checked A is not among its rows.
        assertEquals(1, edit.adapter.getCount());
        assertEquals("C", edit.adapter.getItem(0).getTitle());
        ((EditText) edit.findViewById(R.id.uSubListItemTitle)).setText("D");
        // The typed entry "D" is saved with Done even though its add icon was never tapped.
        shadowOf(edit).clickMenuItem(R.id.uDoneImageView);
        assertEquals(1, rows().size());
        assertEquals(row.getId(), rows().get(0).getId());
        assertEquals("12", rows().get(0).getActionType());
        // Three entries after the edit: C, A and D, all in the same row.
        assertEquals(3, payload(rows().get(0), "List").getJSONArray("SubTask").length());
    }

    /** A new checklist in a group whose typed title was cleared again closes on Back. */
    @Test
    public void clearedNewGroupChecklistClosesOnBack() {
        // Only the group's position is set; the editor is started in group-add mode with it.
        NoteRecord group = new NoteRecord();
        group.setPositionId(7);
        TaskItem item = new TaskItem();
        item.setRecord(group);
        // ADD_GROUP_LIST_TASK opens the editor with the given group as its bean.
        ListActivity list = start(ListActivity.class, "ADD_GROUP_LIST_TASK", item);
        list.titleEdit.setText("Packing");
        // The title is typed and then cleared, so the checklist has nothing left to save.
        list.titleEdit.setText("");
        // Back on a checklist with nothing to save has to close the editor.
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void pickedImageIsResizedIntoImagesAndShownFullScreen() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        File picked = new File(filesDir, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 1224 by 1632 JPEG written to the app's files directory as the picked image.
            Bitmap.createBitmap(1224, 1632, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class);
        intent.putExtra("ImageType", "IMAGE_PICK");
        // The editor gets a file URI for the pick, as the widget picker test below shows the
        // picker sends.
        intent.putExtra("ImageUri", "file:///sdcard/picked.jpg");
        intent.putExtra(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        shadowOf(preview).clickMenuItem(R.id.uDoneImageView);

        JSONObject saved = payload(rows().get(0), "Image");
        File stored = new File(saved.getString("ImagePath"));
        // Saved images go to the images folder under the files directory, compared after
        // canonicalising both paths.
        assertEquals(new File(filesDir, "images").getCanonicalPath(), stored.getParentFile().getCanonicalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), bounds);
        // The stored copy is scaled to half on each side: 1224 by 1632 gives 612 by 816.
        assertEquals(612, bounds.outWidth);
        assertEquals(816, bounds.outHeight);

        // The saved row opened again; a tap on the image starts the full-screen viewer.
        PreviewImageActivity open = start(PreviewImageActivity.class, "EDIT_MAIN_LIST_TASK", opened(rows().get(0)));
        open.findViewById(R.id.uShowImageView).performClick();
        Intent full = shadowOf(open).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        FullScreenImageActivity screen = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        // The viewer shows the image at half its stored width again: 612 gives 306.
        Bitmap shown = ((BitmapDrawable) ((ZoomImageView) screen.findViewById(R.id.uZoomImage)).getDrawable()).getBitmap();
        assertEquals(306, shown.getWidth());
    }

    @Test
    public void widgetImagePickerSendsGalleryPickToPreview() {
        // Granted first, so the picker can reach the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery";
        galleryApp.activityInfo.name = "gallery.Pick";
        // Registers an app that answers the image pick intent, so the chooser has a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);

        WidgetGetImageDialogActivity host = Robolectric.buildActivity(WidgetGetImageDialogActivity.class).setup().get();
        idle();
        // The widget activity shows its picker as a dialog fragment, found as the first fragment
        // once the looper has run.
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        picker.getView().findViewById(R.id.uGallaryImgView).performClick();
        // The gallery tap starts a chooser for a result instead of the pick intent itself.
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Hands back a picked image URI as if the gallery had answered through the chooser.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/picked.jpg")));

        // The returned URI is forwarded to PreviewImageActivity as a new main list item.
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("IMAGE_PICK", preview.getStringExtra("ImageType"));
        assertEquals("file:///sdcard/picked.jpg", preview.getStringExtra("ImageUri"));
        assertEquals("ADD_MAIN_LIST_TASK", preview.getStringExtra(PrefKeys.taskActionTypeKey));
        // The widget activity closes once it has handed the pick on.
        assertTrue(host.isFinishing());
    }

    @Test
    public void mapFormSavesTypedPlace() throws Exception {
        // Save on an empty form closes the editor without writing a row.
        MapActivity empty = start(MapActivity.class, "ADD_MAIN_LIST_TASK", null);
        empty.findViewById(R.id.uMapSave).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(0, rows().size());

        Location here = new Location("test");
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        // AppConfig.lastLocation is static; it is set only around this start so the form picks it
        // up, and cleared right after so later tests do not see it.
        AppConfig.lastLocation = here;
        MapActivity map = start(MapActivity.class, "ADD_MAIN_LIST_TASK", null);
        AppConfig.lastLocation = null;
        // The latitude field is prefilled from the last known location when the form opens.
        assertEquals("48.137", ((EditText) map.findViewById(R.id.uMapLatitude)).getText().toString());
        ((EditText) map.findViewById(R.id.uMapTitle)).setText("Office");
        ((EditText) map.findViewById(R.id.uMapAddress)).setText("Marienplatz 1");
        ((EditText) map.findViewById(R.id.uMapLongitude)).setText("11.5");
        // Title, address and the typed longitude are saved along with the prefilled latitude.
        map.findViewById(R.id.uMapSave).performClick();

        assertTrue(map.isFinishing());
        JSONObject saved = payload(rows().get(0), "Map");
        assertEquals("Office", saved.getString("Title"));
        assertEquals("Marienplatz 1", saved.getString("Address"));
        assertEquals("48.137", saved.getString("Latitude"));
        assertEquals("11.5", saved.getString("Longitude"));

        // Opening the stored row fills the form from its JSON, so the address is shown again.
        MapActivity edit = start(MapActivity.class, "EDIT_MAIN_LIST_TASK", opened(rows().get(0)));
        assertEquals("Marienplatz 1", ((EditText) edit.findViewById(R.id.uMapAddress)).getText().toString());
        ((EditText) edit.findViewById(R.id.uMapTitle)).setText("Old office");
        edit.findViewById(R.id.uMapSave).performClick();
        assertEquals(1, rows().size());
        assertEquals("Old office", payload(rows().get(0), "Map").getString("Title"));
        // Saving the edited form updates the same row and sets the action type to "12".
        assertEquals("12", rows().get(0).getActionType());
    }
}
