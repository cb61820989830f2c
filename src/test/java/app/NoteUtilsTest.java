/*
 * Drives NoteUtils under Robolectric against the real database and a recording print shadow. The
 * PDF test builds a checklist, calls createPdf, then reads the written file and the job that
 * RecordingPrintManager captured. The loader and dialog tests seed MasterTable rows through store
 * and read them back with loadItemsForGroup. setUp clears the table and the shadow's static fields
 * before each test, because both outlive a single test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.db.DatabaseHelper;
import app.db.MasterDao;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.NoteRecord;
import app.model.TaskItem;

/** The checklist PDF, the record loader and the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = NoteUtilsTest.RecordingPrintManager.class)
public class NoteUtilsTest {

    /** Keeps the job handed to the print service (Robolectric has no print service). */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test method can read what print received after createPdf returns; setUp
         * resets it to null.
         */
        public static String jobName;
        static PrintDocumentAdapter adapter;

        /**
         * Replaces the platform call: it records the job name and adapter and returns null instead
         * of a PrintJob, so createPdf is checked only through these two fields.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    private Context context;
    private MasterDao dao;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = new MasterDao(context);
        DatabaseHelper.database.delete("MasterTable", null, null); // the open database outlives a test
        // Reset so that an assertion cannot pass on a job left behind by an earlier test.
        RecordingPrintManager.jobName = null;
        RecordingPrintManager.adapter = null;
    }

    /** Stores a row the way the main list does: inserted, then moved to its own id as position. */
    private NoteRecord store(String type, String status, String dragable, String detail, int reminder) {
        NoteRecord record = new NoteRecord();
        record.setTitle(type + " " + status);
        record.setType(type);
        record.setStatus(status);
        record.setDragableStatus(dragable);
        record.setServerRowId("0");
        record.setUserID("0");
        record.setActionType("11");
        record.setSyncStatus("false");
        record.setData(detail);
        record.setReminderFlag(reminder);
        // The id from insertTask becomes the position, so positions rise in insertion order; the
        // loader test relies on that order.
        int id = (int) dao.insertTask(record);
        record.setId(id);
        record.setPositionId(id);
        dao.updateSyncAndPosition(record);
        return record;
    }

    @Test
    public void checklistPdfIsWrittenUnderFilesPdfAndHandedToPrint() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createPdf is expected to write into files/PDF, and the folder is made first so that the
        // planted Old.pdf can be written.
        File folder = new File(activity.getFilesDir(), "PDF");
        folder.mkdirs();
        // A stale file planted here must be gone afterwards, which shows that createPdf clears the
        // folder before writing.
        File old = new File(folder, "Old.pdf");
        Files.write(old.toPath(), new byte[]{1});
        ListItem list = new ListItem();
        ArrayList<ListEntry> entries = new ArrayList<>();
        // Each pair is text and status. The assertions expect status "0" to print with a "[x]" box
        // and "1" with "[ ]", and the parentheses in "Bread (brown)" escaped with backslashes as
        // PDF literal strings require.
        String[][] lines = {{"Milk", "0"}, {"Bread (brown)", "1"}, {"Eggs", "1"}};
        for (String[] line : lines) {
            ListEntry entry = new ListEntry();
            entry.setText(line[0]);
            entry.setStatus(line[1]);
            entries.add(entry);
        }
        list.setEntries(entries);

        NoteUtils.createPdf(activity, list, "Groceries");

        File pdf = new File(folder, "Groceries.pdf");
        assertFalse(old.exists());
        // ISO-8859-1 maps every byte to exactly one char, so binary parts of the PDF cannot break
        // the decoding and the text operators can be searched as plain strings.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // trim drops the line break that follows the end marker.
        assertTrue(text.trim().endsWith("%%EOF"));
        assertTrue(text.contains("([x] Milk) Tj"));
        assertTrue(text.contains("([ ] Bread \\(brown\\)) Tj"));
        assertTrue(text.contains("([ ] Eggs) Tj"));
        assertEquals("Groceries", RecordingPrintManager.jobName);
        assertTrue(RecordingPrintManager.adapter instanceof PdfPrintAdapter);
        // The adapter handed to print must point at the same file that was just checked on disk.
        assertEquals(pdf.getAbsolutePath(), ((PdfPrintAdapter) RecordingPrintManager.adapter).filePath);
    }

    @Test
    public void activeItemsLoadForTheMainListAndCompletedOnesForHistory() {
        // Status "1" rows are active and "0" completed; the first two rows differ in dragable
        // status to show that it does not decide the group.
        NoteRecord free = store("Note", "1", "0", "", 0);
        NoteRecord pinned = store("List", "1", "1", "", 0);
        NoteRecord done = store("Note", "0", "0", "", 0);

        ArrayList<NoteRecord> active = NoteUtils.loadItemsForGroup(context, 1);
        ArrayList<NoteRecord> completed = NoteUtils.loadItemsForGroup(context, 0);

        // The rows are expected in insertion order: free got the lower id and so the lower
        // position, and comes first although pinned has dragable status 1.
        assertEquals(2, active.size());
        assertEquals(free.getPositionId(), active.get(0).getPositionId());
        assertEquals(pinned.getPositionId(), active.get(1).getPositionId());
        assertEquals(1, completed.size());
        assertEquals(done.getPositionId(), completed.get(0).getPositionId());
    }

    @Test
    public void confirmingCompleteMovesTheItemToHistory() {
        NoteRecord record = store("Note", "1", "0", "", 0);
        // toGroupItem turns the stored row into the TaskItem that the dialog carries under
        // beanObjKey.
        TaskItem item = NoteUtils.toGroupItem(context, record);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", "Complete?");
        bundle.putString("POSITIVE_BTN_TEXT", "Yes");
        bundle.putString("NEGTIVE_BTN_TEXT", "No");
        bundle.putSerializable(PrefKeys.beanObjKey, item);
        // The TYPE value selects what the positive button does; with COMPLETE the row is expected
        // to end up in the completed group.
        bundle.putString("TYPE", "COMPLETE");

        NoteUtils.showConfirmDialog(bundle, activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the real button so that the dialog's own listener runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing active remains, and the same row, matched by position, is now the single
        // completed item.
        assertTrue(NoteUtils.loadItemsForGroup(context, 1).isEmpty());
        assertEquals(record.getPositionId(), NoteUtils.loadItemsForGroup(context, 0).get(0).getPositionId());
    }
}
