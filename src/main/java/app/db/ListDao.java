/*
 * Reads rows of ListHandlerTable into ListItem objects, looked up by group or by id. Each method
 * runs a raw query on the shared DatabaseHelper.database handle, walks the cursor, copies columns
 * 0 to 9 by position onto a ListItem, closes the cursor and returns. A ListDao must be constructed
 * before any query, because the constructor is where DatabaseHelper.initialize receives a context.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ListDao {

    /**
     * Static, so each new ListDao replaces the context stored by the one before it, for all
     * instances at once.
     */
    private static Context context;

    public ListDao(Context context) {
        ListDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * Returns every row of the group in cursor order, or an empty list, never null, when the group
     * has no rows.
     */
    public ArrayList<app.model.ListItem> getListsByGroup(int groupId) {
        ArrayList<app.model.ListItem> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from ListHandlerTable where Group_id ='" + groupId + "'", null);
        if (cursor.moveToFirst()) {
            do {
                app.model.ListItem listItem = new app.model.ListItem();
                // Indexes follow the table's column order under select *, so adding or reordering
                // columns in the table shifts every index read below.
                listItem.setId(cursor.getInt(0));
                listItem.setPosition(cursor.getInt(1));
                listItem.setTitle(cursor.getString(2));
                listItem.setColor(cursor.getInt(3));
                listItem.setReminderDate(cursor.getString(4));
                listItem.setReminderTime(cursor.getString(5));
                listItem.setAlarmId(cursor.getInt(6));
                listItem.setStatus(cursor.getString(7));
                listItem.setReminderFlag(cursor.getInt(8));
                listItem.setLastModified(cursor.getString(9));
                list.add(listItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Runs the same query as getListsByGroup, but each pass overwrites listItem. For a group
     * holding rows with ids 7 and 9, this returns the item built from whichever row is read last.
     * It returns null when the group is empty.
     */
    public app.model.ListItem getListByGroup(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from ListHandlerTable where Group_id ='" + groupId + "'", null);
        app.model.ListItem listItem = null;
        if (cursor.moveToFirst()) {
            do {
                listItem = new app.model.ListItem();
                listItem.setId(cursor.getInt(0));
                listItem.setPosition(cursor.getInt(1));
                listItem.setTitle(cursor.getString(2));
                listItem.setColor(cursor.getInt(3));
                listItem.setReminderDate(cursor.getString(4));
                listItem.setReminderTime(cursor.getString(5));
                listItem.setAlarmId(cursor.getInt(6));
                listItem.setStatus(cursor.getString(7));
                listItem.setReminderFlag(cursor.getInt(8));
                listItem.setLastModified(cursor.getString(9));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listItem;
    }

    public app.model.ListItem getById(int id) {
        // The id is passed as a bound argument rather than spliced into the SQL. The method
        // returns the last matching row, or null when there is none.
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from ListHandlerTable where id=?", new String[]{String.valueOf(id)});
        app.model.ListItem listItem = null;
        if (cursor.moveToFirst()) {
            do {
                listItem = new app.model.ListItem();
                listItem.setId(cursor.getInt(0));
                listItem.setPosition(cursor.getInt(1));
                listItem.setTitle(cursor.getString(2));
                listItem.setColor(cursor.getInt(3));
                listItem.setReminderDate(cursor.getString(4));
                listItem.setReminderTime(cursor.getString(5));
                listItem.setAlarmId(cursor.getInt(6));
                listItem.setStatus(cursor.getString(7));
                listItem.setReminderFlag(cursor.getInt(8));
                listItem.setLastModified(cursor.getString(9));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listItem;
    }

    /**
     * Returns the id of the last row read for the group, or 0 when the group has no rows. Despite
     * its name, listCount holds an id, not a count.
     */
    public int getIdByGroup(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select id from ListHandlerTable where Group_id='" + groupId + "' ", null);
        int listCount = 0;
        if (cursor.moveToFirst()) {
            do {
                listCount = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listCount;
    }
}
