package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The locked apps and the lock profiles. Callers open() it, use query, insert and delete with a
 * table of DbContract, then close() it. A where clause may hold '?' places whose values follow it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DbContract.DATABASE_NAME, null, DbContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DbContract.TABLE_LOCK_APP_LIST + " ("
                + DbContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbContract.COLUMN_PACKAGE_NAME + " TEXT UNIQUE)");
        db.execSQL("CREATE TABLE " + DbContract.TABLE_LOCK_APP_LIST_PROFILE + " ("
                + DbContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbContract.COLUMN_PROFILE_NAME + " TEXT UNIQUE, "
                + DbContract.COLUMN_LOCKED_APPS + " TEXT, "
                + DbContract.COLUMN_PROFILE_APPS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every locked app and profile is lost and empty
        // tables are created.
        db.execSQL("DROP TABLE IF EXISTS " + DbContract.TABLE_LOCK_APP_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + DbContract.TABLE_LOCK_APP_LIST_PROFILE);
        onCreate(db);
    }

    public void open() {
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // The field is cleared so the next call opens a new connection.
        super.close();
        database = null;
    }

    private SQLiteDatabase getDatabase() {
        // Opens on demand, so query, insert and delete also work before open() or after close().
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }

    /**
     * Rows of the table that match where (all rows for null), every column.
     */
    public Cursor query(String table, String where, String... whereArgs) {
        // When no values follow the where clause, null is passed for the arguments.
        return getDatabase().query(table, null, where, whereArgs.length > 0 ? whereArgs : null,
                null, null, null);
    }

    /**
     * Adds a row; a package or profile name already present is left as it is (-1 is returned).
     */
    public long insert(String table, ContentValues values) {
        return getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int delete(String table, String where, String... whereArgs) {
        // A null where deletes every row of the table; the count of rows removed is returned.
        return getDatabase().delete(table, where, whereArgs.length > 0 ? whereArgs : null);
    }
}
