/*
 * Reads image rows from ImageHandlerTable through the shared DatabaseHelper.database. The
 * constructor opens that database, or reopens it, so an ImageDao must be built before any of its
 * queries run. getById and getByParent both turn each cursor row into an item through read, which
 * takes columns by position. countByParent counts a group's rows without loading them. Each query
 * closes its cursor before it returns.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.ImageItem;

/**
 * Reads ImageHandlerTable, the image rows of a group (Group_id = the group's id).
 */
public class ImageDao {

    /**
     * Static, so each new ImageDao replaces the context held for every instance.
     */
    private static Context context;

    public ImageDao(Context context) {
        ImageDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * Returns null when no row has this id.
     */
    public ImageItem getById(int id) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from ImageHandlerTable where id=?", new String[]{String.valueOf(id)});
        ImageItem item = null;
        if (cursor.moveToFirst()) {
            item = read(cursor);
        }
        cursor.close();
        return item;
    }

    public int countByParent(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select count(id) from ImageHandlerTable where Group_id=?", new String[]{String.valueOf(groupId)});
        int count = 0;
        // count(id) always returns one row, so an unknown group gives 0 rather than an error.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList<ImageItem> getByParent(int groupId) {
        ArrayList<ImageItem> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from ImageHandlerTable where Group_id=?", new String[]{String.valueOf(groupId)});
        // A group with no images gives an empty list, never null.
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Indexes follow the create order of ImageHandlerTable, from id at 0 to LastModified at 13,
     * with Date and Time going to the reminder fields. Group_id at 14 is not read. Adding or
     * reordering columns in DatabaseHelper shifts every index after the change.
     */
    private ImageItem read(Cursor cursor) {
        ImageItem item = new ImageItem();
        item.setId(cursor.getInt(0));
        item.setPosition(cursor.getInt(1));
        item.setTitle(cursor.getString(2));
        item.setImagePath(cursor.getString(3));
        item.setWidth(cursor.getString(4));
        item.setHeight(cursor.getString(5));
        item.setServerId(cursor.getInt(6));
        item.setColor(cursor.getInt(7));
        item.setReminderDate(cursor.getString(8));
        item.setReminderTime(cursor.getString(9));
        item.setAlarmId(cursor.getInt(10));
        item.setStatus(cursor.getString(11));
        item.setReminderFlag(cursor.getInt(12));
        item.setLastModified(cursor.getString(13));
        return item;
    }
}
