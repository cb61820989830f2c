/*
 * Reads note rows from NoteHandlerTable through the shared DatabaseHelper.database, which the
 * constructor opens or reopens. For that reason a NoteDao must exist before its queries run.
 * getById and getByParent map each row through read. countByParent returns only the number of
 * notes in a group. Every query closes its cursor before returning.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.NoteItem;

/**
 * Reads NoteHandlerTable, the note rows of a group (Group_id = the group's id).
 */
public class NoteDao {

    /**
     * Static, so the context of the most recently built NoteDao is the one kept for all instances.
     */
    private static Context context;

    public NoteDao(Context context) {
        NoteDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * Gives null when the id matches no row.
     */
    public NoteItem getById(int id) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from NoteHandlerTable where id=?", new String[]{String.valueOf(id)});
        NoteItem item = null;
        if (cursor.moveToFirst()) {
            item = read(cursor);
        }
        cursor.close();
        return item;
    }

    public int countByParent(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select count(id) from NoteHandlerTable where Group_id=?", new String[]{String.valueOf(groupId)});
        int count = 0;
        // The count query always yields one row, so a group with no notes returns 0.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList<NoteItem> getByParent(int groupId) {
        ArrayList<NoteItem> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from NoteHandlerTable where Group_id=?", new String[]{String.valueOf(groupId)});
        // No matching rows leave the list empty, never null.
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Positions match NoteHandlerTable: Description 3, Color 4, Date 5, Time 6, AlarmId 7, Status
     * 8, ReminderStatus 9 and LastModified 10. Group_id at 11 is skipped.
     */
    private NoteItem read(Cursor cursor) {
        NoteItem item = new NoteItem();
        item.setId(cursor.getInt(0));
        item.setPosition(cursor.getInt(1));
        item.setTitle(cursor.getString(2));
        item.setDescription(cursor.getString(3));
        item.setColor(cursor.getInt(4));
        item.setReminderDate(cursor.getString(5));
        item.setReminderTime(cursor.getString(6));
        item.setAlarmId(cursor.getInt(7));
        item.setStatus(cursor.getString(8));
        item.setReminderFlag(cursor.getInt(9));
        item.setLastModified(cursor.getString(10));
        return item;
    }
}
