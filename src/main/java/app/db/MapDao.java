package app.db;

import android.content.Context;
import android.database.Cursor;

import app.model.MapItem;

/**
 * Reads MapHandlerTable through the shared DatabaseHelper.database handle. The constructor
 * initializes that handle.
 */
public class MapDao {

    private static Context context;

    /**
     * The static context is replaced by each new MapDao.
     */
    public MapDao(Context context) {
        MapDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * Returns the last matching row, or null if none match. Columns are read by index 0-12.
     */
    public MapItem getMapByGroup(int groupId) {
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MapHandlerTable where Group_id ='" + groupId + "'", null);
        MapItem mapItem = null;
        if (cursor.moveToFirst()) {
            do {
                mapItem = new MapItem();
                mapItem.setColumn0(cursor.getInt(0));
                mapItem.setColumn1(cursor.getInt(1));
                mapItem.setColumn2(cursor.getString(2));
                mapItem.setColumn3(cursor.getString(3));
                mapItem.setColumn4(cursor.getInt(4));
                mapItem.setColumn5(cursor.getString(5));
                mapItem.setColumn6(cursor.getString(6));
                mapItem.setColumn7(cursor.getInt(7));
                mapItem.setColumn8(cursor.getString(8));
                mapItem.setColumn9(cursor.getInt(9));
                mapItem.setColumn10(cursor.getString(10));
                mapItem.setColumn11(cursor.getString(11));
                mapItem.setColumn12(cursor.getString(12));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mapItem;
    }
}
