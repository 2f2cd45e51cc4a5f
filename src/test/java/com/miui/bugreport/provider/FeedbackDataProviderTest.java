/*
 * Exercises the feedback provider through a ContentResolver and checks the change notices it
 * sends. It also checks the database helper's upgrade from the version 1 table. The first test
 * records every notified URI with an observer and checks them after insert and after update. The
 * second test builds the old schema in memory, upgrades it, and compares its column names with a
 * freshly created table, with columns() shared by both sides.
 */
package com.miui.bugreport.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.bugreport.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The feedback rows as other parts of the app reach them: through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDataProviderTest {
    /**
     * Collection URI; rows inserted through it come back as this URI with the row id appended.
     */
    private static final Uri ROWS = Uri.parse("content://com.miui.bugreport.DataProvider/feedback_datas");
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rowsAreInsertedReadUpdatedAndDeletedWithNotice() {
        ContentResolver resolver = app.getContentResolver();
        List<Uri> changed = new ArrayList<>();
        // The equality checks right after each resolver call rely on onChange having run by the
        // time that call returns.
        resolver.registerContentObserver(ROWS, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        ContentValues values = new ContentValues();
        values.put("description", "Alarm rings late");
        values.put("submit_status", 0);

        Uri row = resolver.insert(ROWS, values);
        // One insert notifies twice, first the row URI and then the collection URI.
        assertEquals(Arrays.asList(row, ROWS), changed);
        try (Cursor cursor = resolver.query(row, new String[]{"description", "type", "problemClass"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Alarm rings late", cursor.getString(0));
            // Neither column was supplied, so 6 and 1 are defaults filled in by the provider or
            // the table.
            assertEquals(6, cursor.getInt(1));
            assertEquals(1, cursor.getInt(2));
        }
        changed.clear();
        values.put("submit_status", 1);
        // The first update matches because the status is still 0. After it the status is 1, so the
        // same selection matches nothing the second time, which shows that the row URI and the
        // selection are combined.
        assertEquals(1, resolver.update(row, values, "submit_status = ?", new String[]{"0"}));
        assertEquals(0, resolver.update(row, values, "submit_status = ?", new String[]{"0"}));
        // The zero-row update added nothing here, so only the first update sent the
        // row-then-collection pair.
        assertEquals(Arrays.asList(row, ROWS), changed);
        // Deletes through the collection URI with an _id selection; the last path segment of the
        // row URI is the id.
        assertEquals(1, resolver.delete(ROWS, "_id = ?", new String[]{row.getLastPathSegment()}));
        // A deleted row gives an empty cursor, not null.
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void versionOneTableIsUpgradedToTodaysKeepingItsRows() {
        SQLiteDatabase old = SQLiteDatabase.create(null);
        // In this schema description is declared INTEGER. SQLite stores non-numeric text as text
        // even so, which is why "Old report" reads back unchanged after the upgrade.
        old.execSQL("CREATE TABLE feedback_data (_id INTEGER PRIMARY KEY ,uuid INTEGER DEFAULT 0 ,feedback_id INTEGER DEFAULT 0 ,type INTEGER DEFAULT 6 ,title TEXT ,description INTEGER DEFAULT 0 ,forum_tid  INTEGER DEFAULT 0 ,package_name TEXT ,app_title TEXT ,app_version_name TEXT ,app_version_code INTEGER DEFAULT 0 ,app_server_id INTEGER DEFAULT 0 ,forum_lang TEXT,local_log_path TEXT,forum_log_url TEXT,local_img_path TEXT,forum_img_url TEXT,feedback_status TEXT,last_stamp TEXT,submit_time INTEGER DEFAULT 0,submit_status INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO feedback_data (feedback_id, description, submit_status) VALUES (?, ?, ?)", new Object[]{42, "Old report", 1});
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        BugreportDataBaseHelper.createTable(fresh);

        // Goes from version 1 to 7 in one call, so every step in between has to apply to this old
        // table.
        new BugreportDataBaseHelper(app).onUpgrade(old, 1, 7);

        // Only names are compared, so column types and defaults can differ without failing.
        assertEquals(columns(fresh), columns(old));
        try (Cursor cursor = old.rawQuery("SELECT description, problemClass, feedback_new_status_count FROM feedback_data WHERE feedback_id = ?", new String[]{"42"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Old report", cursor.getString(0));
            // problemClass and feedback_new_status_count did not exist in version 1; the kept row
            // gets 1 and 0 for them.
            assertEquals(1, cursor.getInt(1));
            assertEquals(0, cursor.getInt(2));
        }
    }

    private static Set<String> columns(SQLiteDatabase db) {
        Set<String> names = new TreeSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(feedback_data)", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }
}
