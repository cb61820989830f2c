package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppConstants;

/**
 * The app's SQLite database. MasterTable holds one row per main-list or group entry (columns in
 * the order MasterDao reads them); the handler tables hold the per-group payload rows that
 * ListDao, MapDao, NoteDao, ImageDao and SubTaskDao read. The DAOs share the static database
 * opened by initialize.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    public static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        // The backup screens find the database file by appTitle and ".db" in its name.
        super(context.getApplicationContext(), AppConstants.appTitle + ".db", null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Opens the shared database, or opens it again after a backup or restore closed it.
     */
    public static synchronized void initialize(Context context) {
        if (database == null || !database.isOpen()) {
            database = getInstance(context).getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MasterTable (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, color INTEGER,"
                + " type TEXT, date TEXT, time TEXT, new_postion_id INTEGER, dragable_status TEXT, status TEXT,"
                + " serverRowID TEXT, userID TEXT, currentRevisionNo TEXT, lastUpdatedUTC_Date TEXT, actionType TEXT,"
                + " syncStatus TEXT, taskDetail TEXT, reminderEnable INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ListHandlerTable (id INTEGER PRIMARY KEY AUTOINCREMENT, PositionID INTEGER,"
                + " Title TEXT, Color INTEGER, Date TEXT, Time TEXT, AlarmId INTEGER, Status TEXT, ReminderStatus INTEGER,"
                + " LastModified TEXT, Group_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MapHandlerTable (id INTEGER PRIMARY KEY AUTOINCREMENT, PositionID INTEGER,"
                + " Title TEXT, Address TEXT, Color INTEGER, Latitude TEXT, Longitude TEXT, AlarmId INTEGER,"
                + " LastModified TEXT, ReminderStatus INTEGER, Status TEXT, Date TEXT, Time TEXT, Group_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS NoteHandlerTable (id INTEGER PRIMARY KEY AUTOINCREMENT, PositionID INTEGER,"
                + " Title TEXT, Description TEXT, Color INTEGER, Date TEXT, Time TEXT, AlarmId INTEGER, Status TEXT,"
                + " ReminderStatus INTEGER, LastModified TEXT, Group_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ImageHandlerTable (id INTEGER PRIMARY KEY AUTOINCREMENT, PositionID INTEGER,"
                + " Title TEXT, ImagePath TEXT, ImageWidth TEXT, ImageHeight TEXT, ServerImageID INTEGER, Color INTEGER,"
                + " Date TEXT, Time TEXT, AlarmId INTEGER, Status TEXT, ReminderStatus INTEGER, LastModified TEXT, Group_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SubTaskHandlerTable (id INTEGER PRIMARY KEY AUTOINCREMENT, SubTitle TEXT,"
                + " Status TEXT, List_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
