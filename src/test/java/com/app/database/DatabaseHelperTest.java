/*
 * Runs one scenario against the locked-app table through DatabaseHelper. Rows are inserted, a
 * duplicate is rejected, and rows are deleted both with a literal where clause and with a bound
 * parameter. A fresh helper then reopens the database to show the remaining row was stored, not
 * just kept in the connection.
 */
package com.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The locked-app table as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * A row holding only the package name, the column the duplicate check relies on.
     */
    private static ContentValues packageRow(String pkg) {
        ContentValues values = new ContentValues();
        values.put(DbContract.COLUMN_PACKAGE_NAME, pkg);
        return values;
    }

    /**
     * Closes the cursor after counting, so no query in the test leaves one open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void lockedAppsAreInsertedOnceQueriedAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        // insert returns the new row id, which is positive on success.
        assertTrue(db.insert("local_lock_app_list", packageRow("com.android.packageinstaller")) > 0);
        assertTrue(db.insert("local_lock_app_list", packageRow("com.example.chat")) > 0);
        // locking an app twice keeps one row
        assertEquals(-1, db.insert("local_lock_app_list", packageRow("com.example.chat")));
        // Passing null as the selection returns every row: two, because the duplicate was refused.
        assertEquals(2, count(db.query("local_lock_app_list", null)));

        // the settings' own where clause, and one with its value as a parameter
        assertEquals(1, db.delete("local_lock_app_list", DbContract.COLUMN_PACKAGE_NAME + " == 'com.android.packageinstaller'"));
        assertEquals(1, count(db.query("local_lock_app_list", DbContract.COLUMN_PACKAGE_NAME + " = ?", "com.example.chat")));
        // A parameter that matches no row deletes nothing and returns 0 rather than failing.
        assertEquals(0, db.delete("local_lock_app_list", DbContract.COLUMN_PACKAGE_NAME + " = ?", "com.example.none"));
        db.close();

        // the rows outlive the connection
        DatabaseHelper again = new DatabaseHelper(RuntimeEnvironment.getApplication());
        again.open();
        // Only the chat row is left after the earlier delete.
        assertEquals(1, count(again.query("local_lock_app_list", null)));
        again.close();
    }
}
