/*
 * Stores each item kind in MasterTable through MasterDao and reads it back, asserting the JSON
 * from JsonSerializer survives unchanged and that the DAO's filtered queries pick the right rows.
 * insert fills a NoteRecord with fixed fields, inserts it, then sets the position to the new row
 * id and writes that with updateSyncAndPosition, so findTaskByPosition(id) finds the row.
 * storeAndReadBack wraps a payload under its type key and returns the first stored object. Round
 * trips compare serializer output before and after rather than single fields, so any field lost in
 * parsing shows as a string difference.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppConstants;
import app.json.JsonModelParser;
import app.json.JsonSerializer;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

/**
 * Items go the way the editors store them: payload JSON from JsonSerializer in a MasterTable row
 * written by insertTask, then read back and parsed with JsonModelParser.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDaoTest {

    private MasterDao dao;

    @Before
    public void openDatabase() {
        // A new DAO on the test's application before each test; tests judge results against
        // getAllTasks or check containment, so rows already in the table do not break them.
        dao = new MasterDao(RuntimeEnvironment.getApplication());
    }

    /** Inserts a row the way WriteNoteActivity does: position 0 first, then position = row id. */
    private int insert(String type, String taskDetail, String status, String syncStatus, int reminderEnable) {
        NoteRecord record = new NoteRecord();
        record.setTitle("");
        record.setColor(3);
        record.setType(type);
        record.setDate("16-12-2026");
        record.setTime("10:30");
        record.setDragableStatus("0");
        record.setStatus(status);
        record.setServerRowId("0");
        record.setUserID(AppConstants.defaultId);
        record.setRevisionId("0");
        record.setLastUpdatedUTCDate("2026-12-16T10:30:00.000Z");
        record.setActionType("11");
        record.setSyncStatus(syncStatus);
        record.setData(taskDetail);
        record.setReminderFlag(reminderEnable);
        // insertTask returns the new row id as a long; for a row with id 5 the record then gets id
        // 5 and position 5, which updateSyncAndPosition writes back.
        int id = (int) dao.insertTask(record);
        record.setId(id);
        record.setPositionId(id);
        dao.updateSyncAndPosition(record);
        return id;
    }

    private JSONObject storeAndReadBack(String key, JSONArray payload) throws Exception {
        // The row is active ("1"), unsynced and without reminder, and its data is an object such
        // as {"Note":[...]} holding the payload array under the type key.
        int id = insert(key, new JSONObject().put(key, payload).toString(), "1", "false", 0);
        NoteRecord stored = dao.findTaskByPosition(id);
        assertEquals(key, stored.getType());
        // Only the first array element is returned, matching the one-element arrays the serializer
        // calls here build.
        return new JSONObject(stored.getData()).getJSONArray(key).getJSONObject(0);
    }

    private NoteItem note() {
        NoteItem note = new NoteItem();
        note.setTitle("Shopping");
        note.setDescription("milk, bread");
        note.setColor(-16776961);
        note.setPosition(4);
        note.setLastModified("Dec 16, 2026 10:30:00");
        note.setStatus("1");
        note.setLocked(true);
        note.setLockState(AppConstants.lockEnableKey);
        note.setPinCode("1234");
        note.setRecoveryEmail("owner@example.org");
        note.setReminderDate("17-12-2026");
        note.setReminderTime("09:00");
        note.setAlarmId(77);
        note.setReminderFlag(1);
        note.setSnoozeTime("5");
        note.setBeforeTime("15");
        note.setRepeatType("ONE_TIME_REPEAT");
        return note;
    }

    private ListItem list() {
        ListItem list = new ListItem();
        list.setTitle("Packing");
        list.setColor(5);
        list.setPosition(2);
        list.setLastModified("Dec 16, 2026 11:00:00");
        list.setStatus("1");
        list.setLockState(AppConstants.lockDisableKey);
        list.setPinCode("");
        list.setRecoveryEmail("");
        list.setReminderDate("18-12-2026");
        list.setReminderTime("08:15");
        list.setAlarmId(12);
        list.setReminderFlag(1);
        list.setSnoozeTime("10");
        list.setBeforeTime("0");
        list.setRepeatType("ONE_TIME_REPEAT");
        ArrayList<ListEntry> entries = new ArrayList<>();
        ListEntry passport = new ListEntry();
        passport.setText("passport");
        passport.setStatus("1");
        entries.add(passport);
        ListEntry charger = new ListEntry();
        charger.setText("charger");
        charger.setStatus("0");
        entries.add(charger);
        list.setEntries(entries);
        return list;
    }

    @Test
    public void noteListImageAndMapRoundTripThroughMasterTable() throws Exception {
        NoteItem note = note();
        NoteItem noteBack = JsonModelParser.parseNote(storeAndReadBack("Note", JsonSerializer.noteToJson(note)));
        // Serialising the parsed note again must give exactly the same string, so every field the
        // serializer writes has to survive storage and parsing.
        assertEquals(JsonSerializer.noteToJson(note).toString(), JsonSerializer.noteToJson(noteBack).toString());

        ListItem list = list();
        ListItem listBack = JsonModelParser.parseList(storeAndReadBack("List", JsonSerializer.listToJson(list)));
        assertEquals(JsonSerializer.listToJson(list).toString(), JsonSerializer.listToJson(listBack).toString());
        // Entry order is kept: the second entry is still charger.
        assertEquals(2, listBack.getEntries().size());
        assertEquals("charger", listBack.getEntries().get(1).getText());

        ImageItem image = new ImageItem();
        image.setTitle("Receipt");
        image.setImagePath("/data/images/receipt.jpg");
        image.setColor(7);
        image.setPosition(9);
        image.setWidth("640");
        image.setHeight("480");
        image.setServerId(31);
        image.setLastModified("Dec 16, 2026 12:00:00");
        image.setStatus("2");
        image.setLockState(AppConstants.lockDisableKey);
        image.setPinCode("");
        image.setRecoveryEmail("");
        image.setReminderDate("19-12-2026");
        image.setReminderTime("07:45");
        image.setAlarmId(5);
        image.setReminderFlag(0);
        image.setSnoozeTime("5");
        image.setBeforeTime("0");
        image.setRepeatType("ONE_TIME_REPEAT");
        ImageItem imageBack = JsonModelParser.parseImage(storeAndReadBack("Image", JsonSerializer.imageToJson(image)));
        assertEquals(JsonSerializer.imageToJson(image).toString(), JsonSerializer.imageToJson(imageBack).toString());

        MapItem map = new MapItem();
        map.setTitle("Office");
        map.setDescription("1 Main Street");
        map.setColor(11);
        map.setLatitude("52.52");
        map.setLongitude("13.40");
        map.setPosition(1);
        map.setLastModified("Dec 16, 2026 13:00:00");
        map.setStatus("1");
        map.setLocked(true);
        map.setLockState(AppConstants.lockEnableKey);
        map.setPinCode("9999");
        map.setRecoveryEmail("owner@example.org");
        map.setReminderDate("20-12-2026");
        map.setReminderTime("18:00");
        map.setAlarmId(8);
        map.setReminderFlag(1);
        map.setSnoozeTime("5");
        map.setBeforeTime("30");
        map.setRepeatType("ONE_TIME_REPEAT");
        MapItem mapBack = JsonModelParser.parseMap(storeAndReadBack("Map", JsonSerializer.mapToJson(map)));
        assertEquals(JsonSerializer.mapToJson(map).toString(), JsonSerializer.mapToJson(mapBack).toString());

        Set<String> storedTypes = new HashSet<>();
        // getAllTasks may hold other rows too, so only containment of the four types is checked.
        for (NoteRecord record : dao.getAllTasks()) {
            storedTypes.add(record.getType());
        }
        assertTrue(storedTypes.containsAll(java.util.Arrays.asList("Note", "List", "Image", "Map")));
    }

    @Test
    public void quickNoteWithANoteAndAListRoundTrips() throws Exception {
        TaskItem noteItem = new TaskItem();
        noteItem.setType("Note");
        noteItem.setNote(note());
        TaskItem listItem = new TaskItem();
        listItem.setType("List");
        listItem.setList(list());
        ArrayList<TaskItem> items = new ArrayList<>();
        items.add(noteItem);
        items.add(listItem);
        QuickNoteData group = new QuickNoteData();
        group.setItems(items);

        // The group's JSON goes under "QuickNote", and parseQuickNote is given the whole stored
        // object, not the inner array.
        String detail = new JSONObject().put("QuickNote", JsonSerializer.notesToJson(group)).toString();
        int id = insert("QuickNote", detail, "1", "false", 0);

        NoteRecord stored = null;
        // Found by row id among all rows; stored stays null if the id is missing, and the parse
        // below would then throw.
        for (NoteRecord record : dao.getAllTasks()) {
            if (record.getId() == id) {
                stored = record;
            }
        }
        QuickNoteData back = JsonModelParser.parseQuickNote(new JSONObject(stored.getData()));
        // As with single items, serialising the parsed group must reproduce the original string,
        // entries and item order included.
        assertEquals(JsonSerializer.notesToJson(group).toString(), JsonSerializer.notesToJson(back).toString());
        assertEquals("Note", back.getItems().get(0).getType());
        assertEquals("Shopping", back.getItems().get(0).getNote().getTitle());
        assertEquals("passport", back.getItems().get(1).getList().getEntries().get(0).getText());
    }

    @Test
    public void unsyncedTasksAreTheRowsWithSyncStatusFalse() {
        int pending = insert("Note", "{}", "1", "false", 0);
        int synced = insert("Note", "{}", "1", "true", 0);

        // Expected holds every row whose sync status is "false", not just the one inserted here,
        // so the sets stay equal whatever the table already holds.
        Set<Integer> expected = new HashSet<>();
        for (NoteRecord record : dao.getAllTasks()) {
            if (record.getSyncStatus().equals("false")) {
                expected.add(record.getId());
            }
        }
        Set<Integer> unsynced = new HashSet<>();
        for (NoteRecord record : dao.getUnsyncedTasks(AppConstants.defaultId)) {
            unsynced.add(record.getId());
        }
        assertEquals(expected, unsynced);
        assertTrue(unsynced.contains(pending));
        assertFalse(unsynced.contains(synced));
    }

    @Test
    public void reminderTasksAreActiveRowsWithRemindersOn() {
        // Three rows cover the cases: active with reminder (included), no reminder and completed
        // status "2" (both excluded).
        int active = insert("Note", "{}", "1", "false", 1);
        int noReminder = insert("Note", "{}", "1", "false", 0);
        int completed = insert("Note", "{}", "2", "false", 1);

        Set<Integer> reminders = new HashSet<>();
        for (NoteRecord record : dao.getReminderTasks()) {
            // Every returned row, not only the ones inserted here, must be active with reminder
            // flag 1.
            assertEquals("1", record.getStatus());
            assertEquals(1, record.getReminderFlag());
            reminders.add(record.getId());
        }
        assertTrue(reminders.contains(active));
        assertFalse(reminders.contains(noReminder));
        assertFalse(reminders.contains(completed));
    }
}
