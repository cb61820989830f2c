/*
 * Loads the lines of one check-list from SubTaskHandlerTable, after the constructor has opened the
 * shared database.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.ListEntry;

/**
 * Reads SubTaskHandlerTable, the lines of a stored check-list (List_id = the list's id).
 */
public class SubTaskDao {

    private static Context context;

    public SubTaskDao(Context context) {
        SubTaskDao.context = context;
        DatabaseHelper.initialize(context);
    }

    public ArrayList<ListEntry> getByListId(int listId) {
        ArrayList<ListEntry> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from SubTaskHandlerTable where List_id=?", new String[]{String.valueOf(listId)});
        while (cursor.moveToNext()) {
            // Only SubTitle at 1 and Status at 2 are read. Row id and List_id are dropped, and
            // position stays 0, so lines keep the order the query returns them in.
            ListEntry entry = new ListEntry();
            entry.setText(cursor.getString(1));
            entry.setStatus(cursor.getString(2));
            list.add(entry);
        }
        cursor.close();
        return list;
    }
}
