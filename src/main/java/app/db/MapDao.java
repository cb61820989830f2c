/*
 * Loads a single MapItem from MapHandlerTable, looked up either by group or by row id. Both
 * lookups query the shared DatabaseHelper.database, copy 13 columns by index onto the item, close
 * the cursor, and return null when no row matches.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import app.model.MapItem;

public class MapDao {

    /**
     * Static, so the context of the most recently constructed MapDao is the one held.
     */
    private static Context context;

    public MapDao(Context context) {
        MapDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * When a group has several rows, the loop rebuilds mapItem for each one, so the last row read
     * wins.
     */
    public MapItem getMapByGroup(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MapHandlerTable where Group_id ='" + groupId + "'", null);
        MapItem mapItem = null;
        if (cursor.moveToFirst()) {
            do {
                mapItem = new MapItem();
                // Indexes follow the table's column order under select *. Unlike ListDao,
                // description sits at index 3, latitude and longitude are strings, and the
                // reminder date and time come last at 11 and 12.
                mapItem.setId(cursor.getInt(0));
                mapItem.setPosition(cursor.getInt(1));
                mapItem.setTitle(cursor.getString(2));
                mapItem.setDescription(cursor.getString(3));
                mapItem.setColor(cursor.getInt(4));
                mapItem.setLatitude(cursor.getString(5));
                mapItem.setLongitude(cursor.getString(6));
                mapItem.setAlarmId(cursor.getInt(7));
                mapItem.setLastModified(cursor.getString(8));
                mapItem.setReminderFlag(cursor.getInt(9));
                mapItem.setStatus(cursor.getString(10));
                mapItem.setReminderDate(cursor.getString(11));
                mapItem.setReminderTime(cursor.getString(12));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mapItem;
    }

    public MapItem getById(int id) {
        // The id is bound as an argument, so only a row whose id matches exactly is returned.
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MapHandlerTable where id=?", new String[]{String.valueOf(id)});
        MapItem mapItem = null;
        if (cursor.moveToFirst()) {
            do {
                mapItem = new MapItem();
                mapItem.setId(cursor.getInt(0));
                mapItem.setPosition(cursor.getInt(1));
                mapItem.setTitle(cursor.getString(2));
                mapItem.setDescription(cursor.getString(3));
                mapItem.setColor(cursor.getInt(4));
                mapItem.setLatitude(cursor.getString(5));
                mapItem.setLongitude(cursor.getString(6));
                mapItem.setAlarmId(cursor.getInt(7));
                mapItem.setLastModified(cursor.getString(8));
                mapItem.setReminderFlag(cursor.getInt(9));
                mapItem.setStatus(cursor.getString(10));
                mapItem.setReminderDate(cursor.getString(11));
                mapItem.setReminderTime(cursor.getString(12));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mapItem;
    }
}
