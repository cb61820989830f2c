/*
 * Stores and queries note records in MasterTable, keeping per-row sync fields such as syncStatus,
 * actionType, serverRowID and currentRevisionNo beside the note content. Readers query the shared
 * DatabaseHelper.database and copy 17 columns by index onto a NoteRecord. They assume the column
 * order id, title, color, type, date, time, new_postion_id, dragable_status, status, serverRowID,
 * userID, currentRevisionNo, lastUpdatedUTC_Date, actionType, syncStatus, taskDetail,
 * reminderEnable. Writers either insert a whole record or update a chosen subset of columns,
 * matching rows by id, by new_postion_id or by serverRowID. A MasterDao must be constructed before
 * other calls, because the constructor is where DatabaseHelper.initialize receives a context.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import app.model.NoteRecord;

import app.AppConstants;
import app.NoteUtils;

public class MasterDao {

    /**
     * Static, so every new MasterDao overwrites the context held for all instances.
     */
    private static Context context;
    /**
     * Recompiled on every insertTask call and kept afterwards; no other method in the class reads
     * it.
     */
    private SQLiteStatement insertStatement;

    public MasterDao(Context context) {
        MasterDao.context = context;
        DatabaseHelper.initialize(context);
    }

    /**
     * Writes taskDetail, actionType and syncStatus to every row whose new_postion_id equals the
     * note's position. Other columns keep their values, and nothing changes when no row has that
     * position.
     */
    public void updateDetailActionByPosition(NoteRecord currentNote) {
        ContentValues values = new ContentValues();
        values.put("taskDetail", currentNote.getData());
        values.put("actionType", currentNote.getActionType());
        values.put("syncStatus", currentNote.getSyncStatus());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + currentNote.getPositionId() + "'", null);
    }

    /**
     * Matches on serverRowID alone, so rows with that server id are updated whatever their userID.
     * String.valueOf turns a null server id into the text "null", which then becomes the match
     * value.
     */
    public void updateSyncByServerRowId(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("syncStatus", note.getSyncStatus());
        DatabaseHelper.database.update("MasterTable", values, "serverRowID=?", new String[]{String.valueOf(note.getServerRowId())});
    }

    public void reset() {
    }

    /**
     * Removes every row at that position; the count of deleted rows is discarded.
     */
    public void deleteByPosition(int position) {
        DatabaseHelper.database.delete("MasterTable", "new_postion_id='" + position + "'", null);
    }

    /**
     * Removes the rows with that server id for all users, not only the current one.
     */
    public void deleteByServerRowId(int serverRowId) {
        DatabaseHelper.database.delete("MasterTable", "serverRowID='" + serverRowId + "'", null);
    }

    /**
     * Returns new_postion_id from the last row matching both the server row id and the user, or 0
     * when no row matches.
     */
    public int getPositionByServerIdAndUser(int position, String serverRowId, String userId) {
        int dbPostionId = 0;
        Cursor cursor = DatabaseHelper.database.rawQuery("select new_postion_id from MasterTable where (serverRowID=?) AND userID=?",
                new String[]{String.valueOf(serverRowId), String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                dbPostionId = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dbPostionId;
    }

    /**
     * Without GROUP BY, MAX returns exactly one row, so the loop runs once. For a user with no
     * rows that value is NULL, which getInt reads as 0, so the result is also 0.
     */
    public int getMaxRevisionNo(String userId) {
        int mRevision = 0;
        Cursor cursor = DatabaseHelper.database.rawQuery("select MAX(currentRevisionNo) from MasterTable Where userID=? ", new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                mRevision = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mRevision;
    }

    /**
     * Rewrites every column except userID and currentRevisionNo on the row with this id. Because
     * new_postion_id is among them, this call can also move the row to another position.
     */
    public void updateTaskById(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("color", note.getColor());
        values.put("type", note.getType());
        values.put("date", note.getDate());
        values.put("time", note.getTime());
        values.put("new_postion_id", note.getPositionId());
        values.put("dragable_status", note.getDragableStatus());
        values.put("status", note.getStatus());
        values.put("serverRowID", note.getServerRowId());
        values.put("lastUpdatedUTC_Date", note.getLastUpdatedUTCDate());
        values.put("actionType", note.getActionType());
        values.put("syncStatus", note.getSyncStatus());
        values.put("taskDetail", note.getData());
        values.put("reminderEnable", note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "id='" + note.getId() + "'", null);
    }

    /**
     * Reads the whole table across every user, in the order SQLite returns rows, and returns an
     * empty list for an empty table.
     */
    public ArrayList<NoteRecord> getAllTasks() {
        ArrayList<NoteRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable", null);
        if (cursor.moveToFirst()) {
            do {
                NoteRecord master = new NoteRecord();
                // Index 11 (currentRevisionNo) is read into revisionId and index 15 (taskDetail)
                // into data. The rest follow the insert's column names one to one.
                master.setId(cursor.getInt(0));
                master.setTitle(cursor.getString(1));
                master.setColor(cursor.getInt(2));
                master.setType(cursor.getString(3));
                master.setDate(cursor.getString(4));
                master.setTime(cursor.getString(5));
                master.setPositionId(cursor.getInt(6));
                master.setDragableStatus(cursor.getString(7));
                master.setStatus(cursor.getString(8));
                master.setServerRowId(cursor.getString(9));
                master.setUserID(cursor.getString(10));
                master.setRevisionId(cursor.getString(11));
                master.setLastUpdatedUTCDate(cursor.getString(12));
                master.setActionType(cursor.getString(13));
                master.setSyncStatus(cursor.getString(14));
                master.setData(cursor.getString(15));
                master.setReminderFlag(cursor.getInt(16));
                list.add(master);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<NoteRecord> getReminderTasks() {
        ArrayList<NoteRecord> list = new ArrayList<>();
        // reminderEnable is compared with the number 1 and status with the text '1'. Only rows
        // that satisfy both are returned, for every user.
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable Where reminderEnable=1 and status='1' ", null);
        if (cursor.moveToFirst()) {
            do {
                NoteRecord master = new NoteRecord();
                master.setId(cursor.getInt(0));
                master.setTitle(cursor.getString(1));
                master.setColor(cursor.getInt(2));
                master.setType(cursor.getString(3));
                master.setDate(cursor.getString(4));
                master.setTime(cursor.getString(5));
                master.setPositionId(cursor.getInt(6));
                master.setDragableStatus(cursor.getString(7));
                master.setStatus(cursor.getString(8));
                master.setServerRowId(cursor.getString(9));
                master.setUserID(cursor.getString(10));
                master.setRevisionId(cursor.getString(11));
                master.setLastUpdatedUTCDate(cursor.getString(12));
                master.setActionType(cursor.getString(13));
                master.setSyncStatus(cursor.getString(14));
                master.setData(cursor.getString(15));
                master.setReminderFlag(cursor.getInt(16));
                list.add(master);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * COUNT returns exactly one row, so the result is the number of rows across all users, and 0
     * for an empty table.
     */
    public int getTaskCount() {
        int count = 0;
        Cursor cursor = DatabaseHelper.database.rawQuery("Select COUNT(id) from MasterTable", null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns this user's rows plus the rows whose userID is '0', limited to the given status and
     * to dragable_status '0', with the highest id first.
     */
    public ArrayList<NoteRecord> getVisibleTasksByStatus(int status, String userId) {
        ArrayList<NoteRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MasterTable where (userID=? OR userID='0') AND status='" + status
                + "' AND dragable_status ='0' ORDER BY id DESC ", new String[]{String.valueOf(userId)});
        // A fresh cursor starts before the first row, so moveToNext alone walks every row. This
        // matches the moveToFirst and do-while form used elsewhere.
        while (cursor.moveToNext()) {
            NoteRecord note = new NoteRecord();
            note.setId(cursor.getInt(0));
            note.setTitle(cursor.getString(1));
            note.setColor(cursor.getInt(2));
            note.setType(cursor.getString(3));
            note.setDate(cursor.getString(4));
            note.setTime(cursor.getString(5));
            note.setPositionId(cursor.getInt(6));
            note.setDragableStatus(cursor.getString(7));
            note.setStatus(cursor.getString(8));
            note.setServerRowId(cursor.getString(9));
            note.setUserID(cursor.getString(10));
            note.setRevisionId(cursor.getString(11));
            note.setLastUpdatedUTCDate(cursor.getString(12));
            note.setActionType(cursor.getString(13));
            note.setSyncStatus(cursor.getString(14));
            note.setData(cursor.getString(15));
            note.setReminderFlag(cursor.getInt(16));
            list.add(note);
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same user and status filter as getVisibleTasksByStatus but takes dragable_status
     * '1' instead. With no ORDER BY, rows come back in whatever order SQLite yields.
     */
    public ArrayList<NoteRecord> getDraggableTasksByStatus(int status, String userId) {
        ArrayList<NoteRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MasterTable where (userID=? OR userID='0') AND  status='" + status
                + "' AND dragable_status ='1' ", new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            NoteRecord noteRecord = new NoteRecord();
            noteRecord.setId(cursor.getInt(0));
            noteRecord.setTitle(cursor.getString(1));
            noteRecord.setColor(cursor.getInt(2));
            noteRecord.setType(cursor.getString(3));
            noteRecord.setDate(cursor.getString(4));
            noteRecord.setTime(cursor.getString(5));
            noteRecord.setPositionId(cursor.getInt(6));
            noteRecord.setDragableStatus(cursor.getString(7));
            noteRecord.setStatus(cursor.getString(8));
            noteRecord.setServerRowId(cursor.getString(9));
            noteRecord.setUserID(cursor.getString(10));
            noteRecord.setRevisionId(cursor.getString(11));
            noteRecord.setLastUpdatedUTCDate(cursor.getString(12));
            noteRecord.setActionType(cursor.getString(13));
            noteRecord.setSyncStatus(cursor.getString(14));
            noteRecord.setData(cursor.getString(15));
            noteRecord.setReminderFlag(cursor.getInt(16));
            list.add(noteRecord);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the last row read at that position, or null when there is none. The position is
     * written into the SQL as a bare number, not a quoted value.
     */
    public NoteRecord getTaskByPosition(int index) {
        NoteRecord poNote = null;
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MasterTable where  new_postion_id=" + index, null);
        while (cursor.moveToNext()) {
            poNote = new NoteRecord();
            poNote.setId(cursor.getInt(0));
            poNote.setTitle(cursor.getString(1));
            poNote.setColor(cursor.getInt(2));
            poNote.setType(cursor.getString(3));
            poNote.setDate(cursor.getString(4));
            poNote.setTime(cursor.getString(5));
            poNote.setPositionId(cursor.getInt(6));
            poNote.setDragableStatus(cursor.getString(7));
            poNote.setStatus(cursor.getString(8));
            poNote.setServerRowId(cursor.getString(9));
            poNote.setUserID(cursor.getString(10));
            poNote.setRevisionId(cursor.getString(11));
            poNote.setLastUpdatedUTCDate(cursor.getString(12));
            poNote.setActionType(cursor.getString(13));
            poNote.setSyncStatus(cursor.getString(14));
            poNote.setData(cursor.getString(15));
            poNote.setReminderFlag(cursor.getInt(16));
        }

        cursor.close();
        return poNote;
    }

    /**
     * Returns rows whose syncStatus is exactly the text 'false', for this user or for userID '0',
     * with the lowest id first. A row holding 'FALSE', 'true' or NULL there is left out.
     */
    public ArrayList<NoteRecord> getUnsyncedTasks(String userId) {
        ArrayList<NoteRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable where (userID=? OR userID='0') AND syncStatus='false' ORDER BY id ASC ",
                new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                NoteRecord noteRecord = new NoteRecord();
                noteRecord.setId(cursor.getInt(0));
                noteRecord.setTitle(cursor.getString(1));
                noteRecord.setColor(cursor.getInt(2));
                noteRecord.setType(cursor.getString(3));
                noteRecord.setDate(cursor.getString(4));
                noteRecord.setTime(cursor.getString(5));
                noteRecord.setPositionId(cursor.getInt(6));
                noteRecord.setDragableStatus(cursor.getString(7));
                noteRecord.setStatus(cursor.getString(8));
                noteRecord.setServerRowId(cursor.getString(9));
                noteRecord.setUserID(cursor.getString(10));
                noteRecord.setRevisionId(cursor.getString(11));
                noteRecord.setLastUpdatedUTCDate(cursor.getString(12));
                noteRecord.setActionType(cursor.getString(13));
                noteRecord.setSyncStatus(cursor.getString(14));
                noteRecord.setData(cursor.getString(15));
                noteRecord.setReminderFlag(cursor.getInt(16));
                list.add(noteRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the same query and result as getTaskByPosition; only the loop form differs.
     */
    public NoteRecord findTaskByPosition(int position) {
        NoteRecord poNote = null;
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable where new_postion_id= " + position, null);
        if (cursor.moveToFirst()) {
            do {
                poNote = new NoteRecord();
                poNote.setId(cursor.getInt(0));
                poNote.setTitle(cursor.getString(1));
                poNote.setColor(cursor.getInt(2));
                poNote.setType(cursor.getString(3));
                poNote.setDate(cursor.getString(4));
                poNote.setTime(cursor.getString(5));
                poNote.setPositionId(cursor.getInt(6));
                poNote.setDragableStatus(cursor.getString(7));
                poNote.setStatus(cursor.getString(8));
                poNote.setServerRowId(cursor.getString(9));
                poNote.setUserID(cursor.getString(10));
                poNote.setRevisionId(cursor.getString(11));
                poNote.setLastUpdatedUTCDate(cursor.getString(12));
                poNote.setActionType(cursor.getString(13));
                poNote.setSyncStatus(cursor.getString(14));
                poNote.setData(cursor.getString(15));
                poNote.setReminderFlag(cursor.getInt(16));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poNote;
    }

    /**
     * The user filter is AppConstants.defaultId, not a parameter, so only that user's rows with
     * this server id are considered. The last match wins, and the result is null when there is
     * none.
     */
    public NoteRecord getTaskByServerRowId(String serverRowId) {
        NoteRecord poNote = null;
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable where serverRowID=? AND userID=? ",
                new String[]{String.valueOf(serverRowId), String.valueOf(AppConstants.defaultId)});
        if (cursor.moveToFirst()) {
            do {
                poNote = new NoteRecord();
                poNote.setId(cursor.getInt(0));
                poNote.setTitle(cursor.getString(1));
                poNote.setColor(cursor.getInt(2));
                poNote.setType(cursor.getString(3));
                poNote.setDate(cursor.getString(4));
                poNote.setTime(cursor.getString(5));
                poNote.setPositionId(cursor.getInt(6));
                poNote.setDragableStatus(cursor.getString(7));
                poNote.setStatus(cursor.getString(8));
                poNote.setServerRowId(cursor.getString(9));
                poNote.setUserID(cursor.getString(10));
                poNote.setRevisionId(cursor.getString(11));
                poNote.setLastUpdatedUTCDate(cursor.getString(12));
                poNote.setActionType(cursor.getString(13));
                poNote.setSyncStatus(cursor.getString(14));
                poNote.setData(cursor.getString(15));
                poNote.setReminderFlag(cursor.getInt(16));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return poNote;
    }

    /**
     * Runs the insert in its own transaction. It returns the new row id, or -1 when no row was
     * added, which includes a row that OR IGNORE skipped on a constraint conflict.
     */
    public long insertTask(NoteRecord note) {
        DatabaseHelper.database.beginTransaction();
        try {
            // id is not in the column list, so its value comes from the table definition. The 16
            // placeholders bind in the order the columns are listed.
            String sql = "INSERT OR IGNORE into MasterTable (title ,color,type,date,time,new_postion_id,dragable_status,status, serverRowID,userID,currentRevisionNo,lastUpdatedUTC_Date,actionType,syncStatus,taskDetail,reminderEnable) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            insertStatement = DatabaseHelper.database.compileStatement(sql);

            // bindString throws IllegalArgumentException on null, so every string getter used here
            // must return a non-null value. Color, position and the reminder flag are bound as
            // doubles; color 3, for example, is sent as 3.0.
            insertStatement.bindString(1, note.getTitle());
            insertStatement.bindDouble(2, note.getColor());
            insertStatement.bindString(3, note.getType());
            insertStatement.bindString(4, note.getDate());
            insertStatement.bindString(5, note.getTime());
            insertStatement.bindDouble(6, note.getPositionId());
            insertStatement.bindString(7, note.getDragableStatus());
            insertStatement.bindString(8, note.getStatus());
            insertStatement.bindString(9, note.getServerRowId());
            insertStatement.bindString(10, note.getUserID());
            insertStatement.bindString(11, note.getRevisionId());
            insertStatement.bindString(12, note.getLastUpdatedUTCDate());
            insertStatement.bindString(13, note.getActionType());
            insertStatement.bindString(14, note.getSyncStatus());
            insertStatement.bindString(15, note.getData());
            insertStatement.bindDouble(16, note.getReminderFlag());
            long result = insertStatement.executeInsert();
            // Marking success before the return lets the finally block commit. If a bind or the
            // insert throws, endTransaction runs without that mark and the insert rolls back.
            DatabaseHelper.database.setTransactionSuccessful();
            return result;
        } finally {
            DatabaseHelper.database.endTransaction();
        }
    }

    /**
     * Returns every row with this server id across all users, in the order SQLite yields, and an
     * empty list when none match.
     */
    public ArrayList<NoteRecord> getTasksByServerRowId(String serverRowId) {
        ArrayList<NoteRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.database.rawQuery("Select * from MasterTable where serverRowID=? ", new String[]{String.valueOf(serverRowId)});
        while (cursor.moveToNext()) {
            NoteRecord master = new NoteRecord();
            master.setId(cursor.getInt(0));
            master.setTitle(cursor.getString(1));
            master.setColor(cursor.getInt(2));
            master.setType(cursor.getString(3));
            master.setDate(cursor.getString(4));
            master.setTime(cursor.getString(5));
            master.setPositionId(cursor.getInt(6));
            master.setDragableStatus(cursor.getString(7));
            master.setStatus(cursor.getString(8));
            master.setServerRowId(cursor.getString(9));
            master.setUserID(cursor.getString(10));
            master.setRevisionId(cursor.getString(11));
            master.setLastUpdatedUTCDate(cursor.getString(12));
            master.setActionType(cursor.getString(13));
            master.setSyncStatus(cursor.getString(14));
            master.setData(cursor.getString(15));
            master.setReminderFlag(cursor.getInt(16));
            list.add(master);
        }
        cursor.close();
        return list;
    }

    /**
     * Writes color, actionType, syncStatus, taskDetail and reminderEnable for rows at the note's
     * position. Title, dates and status keep their stored values. The values are also logged at
     * error level before the update.
     */
    public void updateStatusLogged(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("color", note.getColor());
        values.put("actionType", note.getActionType());
        values.put("syncStatus", note.getSyncStatus());
        values.put("taskDetail", note.getData());
        values.put("reminderEnable", note.getReminderFlag());
        Log.e("tag", "tasdddddddddddx===>" + note.getActionType() + "<====>" + note.getSyncStatus() + "<====>" + note.getData() + "<====>" + note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + note.getPositionId() + "'", null);
    }

    /**
     * Always overwrites userID with AppConstants.defaultId, whatever user the note carries.
     * new_postion_id only selects the rows and is never changed.
     */
    public void updateTaskByPosition(NoteRecord taskItem) {
        ContentValues values = new ContentValues();
        values.put("title", taskItem.getTitle());
        values.put("color", taskItem.getColor());
        values.put("type", taskItem.getType());
        values.put("date", taskItem.getDate());
        values.put("time", taskItem.getTime());
        values.put("dragable_status", taskItem.getDragableStatus());
        values.put("serverRowID", taskItem.getServerRowId());
        values.put("userID", AppConstants.defaultId);
        values.put("currentRevisionNo", taskItem.getRevisionId());
        values.put("lastUpdatedUTC_Date", taskItem.getLastUpdatedUTCDate());
        values.put("actionType", taskItem.getActionType());
        values.put("taskDetail", taskItem.getData());
        values.put("reminderEnable", taskItem.getReminderFlag());
        // An empty sync status leaves the stored syncStatus as it was. getSyncStatus must not
        // return null, since equalsIgnoreCase is called on its result.
        if (!taskItem.getSyncStatus().equalsIgnoreCase(""))
            values.put("syncStatus", taskItem.getSyncStatus());
        values.put("status", taskItem.getStatus());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + taskItem.getPositionId() + "'", null);
    }

    /**
     * Matched by id, so this call can move a row to a new position while it sets the row's sync
     * state.
     */
    public void updateSyncAndPosition(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("syncStatus", note.getSyncStatus());
        values.put("new_postion_id", note.getPositionId());
        DatabaseHelper.database.update("MasterTable", values, "id='" + note.getId() + "'", null);
    }

    /**
     * Touches only lastUpdatedUTC_Date, actionType, syncStatus, status and reminderEnable for the
     * note's position; title and taskDetail are kept.
     */
    public void updateSyncState(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("lastUpdatedUTC_Date", note.getLastUpdatedUTCDate());
        values.put("actionType", note.getActionType());
        values.put("syncStatus", note.getSyncStatus());
        values.put("status", note.getStatus());
        values.put("reminderEnable", note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + note.getPositionId() + "'", null);
    }

    /**
     * Only reminderEnable changes, and every row at that position receives the same flag.
     */
    public void updateReminder(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("reminderEnable", note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + note.getPositionId() + "'", null);
    }

    /**
     * Sets userID, syncStatus and serverRowID. The row is chosen by comparing new_postion_id with
     * the value of note.getId().
     */
    public void updateOwnership(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("userID", note.getUserID());
        values.put("syncStatus", note.getSyncStatus());
        values.put("serverRowID", note.getServerRowId());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + note.getId() + "'", null);
    }

    /**
     * Writes the same four columns as updateStatusByServerRowId, but keyed on position rather than
     * server id.
     */
    public void updateStatusAndAction(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("status", note.getStatus());
        values.put("actionType", note.getActionType());
        values.put("syncStatus", note.getSyncStatus());
        values.put("reminderEnable", note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + note.getPositionId() + "'", null);
    }

    /**
     * Keyed on serverRowID only, so the new status reaches that server id's rows for every user.
     */
    public void updateStatusByServerRowId(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("status", note.getStatus());
        values.put("actionType", note.getActionType());
        values.put("syncStatus", note.getSyncStatus());
        values.put("reminderEnable", note.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "serverRowID=?", new String[]{String.valueOf(note.getServerRowId())});
    }

    /**
     * Rewrites every column except new_postion_id for rows at the note's position, taking userID
     * from the note rather than from AppConstants.defaultId.
     */
    public void updateTaskWithUser(NoteRecord taskItem) {
        ContentValues values = new ContentValues();
        values.put("title", taskItem.getTitle());
        values.put("color", taskItem.getColor());
        values.put("type", taskItem.getType());
        values.put("date", taskItem.getDate());
        values.put("time", taskItem.getTime());
        values.put("dragable_status", taskItem.getDragableStatus());
        values.put("status", taskItem.getStatus());
        values.put("serverRowID", taskItem.getServerRowId());
        values.put("userID", taskItem.getUserID());
        values.put("currentRevisionNo", taskItem.getRevisionId());
        values.put("lastUpdatedUTC_Date", taskItem.getLastUpdatedUTCDate());
        values.put("actionType", taskItem.getActionType());
        values.put("syncStatus", taskItem.getSyncStatus());
        values.put("taskDetail", taskItem.getData());
        values.put("reminderEnable", taskItem.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + taskItem.getPositionId() + "'", null);
    }

    /**
     * Rewrites all columns, new_postion_id included, on the row with this id.
     */
    public void updateTaskLogged(NoteRecord taskItem) {
        ContentValues values = new ContentValues();
        values.put("title", taskItem.getTitle());
        values.put("color", taskItem.getColor());
        values.put("type", taskItem.getType());
        values.put("date", taskItem.getDate());
        values.put("time", taskItem.getTime());
        values.put("new_postion_id", taskItem.getPositionId());
        values.put("dragable_status", taskItem.getDragableStatus());
        values.put("status", taskItem.getStatus());
        values.put("serverRowID", taskItem.getServerRowId());
        values.put("userID", taskItem.getUserID());
        values.put("currentRevisionNo", taskItem.getRevisionId());
        values.put("lastUpdatedUTC_Date", taskItem.getLastUpdatedUTCDate());
        values.put("actionType", taskItem.getActionType());
        values.put("syncStatus", taskItem.getSyncStatus());
        values.put("taskDetail", taskItem.getData());
        values.put("reminderEnable", taskItem.getReminderFlag());

        // update returns the number of rows changed: 1 for a match, 0 when no row has this id.
        // That count is only logged and is not returned.
        int result = DatabaseHelper.database.update("MasterTable", values, "id='" + taskItem.getId() + "'", null);
        NoteUtils.logDebug("result", result + "");
    }

    /**
     * Changes taskDetail and reminderEnable together; syncStatus and actionType keep their stored
     * values.
     */
    public void updateReminderDetail(NoteRecord currentNote) {
        ContentValues values = new ContentValues();
        values.put("taskDetail", currentNote.getData());
        values.put("reminderEnable", currentNote.getReminderFlag());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + currentNote.getPositionId() + "'", null);
    }

    /**
     * Server-id counterpart of updateSyncDetailByPosition; because it matches on serverRowID
     * alone, it can change rows belonging to several users.
     */
    public void updateSyncDetailByServerRowId(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put("syncStatus", note.getSyncStatus());
        values.put("taskDetail", note.getData());
        DatabaseHelper.database.update("MasterTable", values, "serverRowID=?", new String[]{String.valueOf(note.getServerRowId())});
    }

    /**
     * Writes the same two columns as updateSyncDetailByServerRowId, keyed on the note's position.
     */
    public void updateSyncDetailByPosition(NoteRecord currentNote) {
        ContentValues values = new ContentValues();
        values.put("syncStatus", currentNote.getSyncStatus());
        values.put("taskDetail", currentNote.getData());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + currentNote.getPositionId() + "'", null);
    }

    /**
     * Writes only taskDetail; syncStatus, actionType and reminderEnable keep their stored values.
     */
    public void updateDetailByPosition(NoteRecord getmPoSave) {
        ContentValues values = new ContentValues();
        values.put("taskDetail", getmPoSave.getData());
        DatabaseHelper.database.update("MasterTable", values, "new_postion_id='" + getmPoSave.getPositionId() + "'", null);
    }

    /**
     * Returns the row with that id, or null when there is none.
     */
    public NoteRecord getRecordById(int id) {
        NoteRecord master = null;
        Cursor cursor = DatabaseHelper.database.rawQuery("select * from MasterTable where id=?", new String[]{String.valueOf(id)});
        // Reads only the first row. Unlike the do-while readers, any further rows sharing the id
        // would be ignored.
        if (cursor.moveToFirst()) {
            master = new NoteRecord();
            master.setId(cursor.getInt(0));
            master.setTitle(cursor.getString(1));
            master.setColor(cursor.getInt(2));
            master.setType(cursor.getString(3));
            master.setDate(cursor.getString(4));
            master.setTime(cursor.getString(5));
            master.setPositionId(cursor.getInt(6));
            master.setDragableStatus(cursor.getString(7));
            master.setStatus(cursor.getString(8));
            master.setServerRowId(cursor.getString(9));
            master.setUserID(cursor.getString(10));
            master.setRevisionId(cursor.getString(11));
            master.setLastUpdatedUTCDate(cursor.getString(12));
            master.setActionType(cursor.getString(13));
            master.setSyncStatus(cursor.getString(14));
            master.setData(cursor.getString(15));
            master.setReminderFlag(cursor.getInt(16));
        }
        cursor.close();
        return master;
    }
}
