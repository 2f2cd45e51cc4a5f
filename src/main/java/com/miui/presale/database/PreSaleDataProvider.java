/*
 * Exposes the presale_task table through a content provider. UriMatcher code 0 is the whole table
 * and code 1 a single row. Every read, update and delete passes the caller's selection through
 * whereOf and argsOf, which narrow a row URI to its id. Writes notify observers of the affected
 * URI, and query cursors watch the URI they were asked for, so open cursors learn of later
 * changes.
 */
package com.miui.presale.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the presale_task rows at PreSaleDataBaseConstants.CONTENT_URI ("tasks" and "tasks/#").
 */
public class PreSaleDataProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper;

    static {
        // Codes 0 and 1 are what whereOf and argsOf test. # matches only a numeric segment, so
        // tasks/abc gets NO_MATCH and is treated like the whole table.
        uriMatcher.addURI(PreSaleDataBaseConstants.AUTHORITY, "tasks", 0);
        uriMatcher.addURI(PreSaleDataBaseConstants.AUTHORITY, "tasks/#", 1);
    }

    @Override
    public boolean onCreate() {
        // Only the shared helper is fetched here; the database itself is opened lazily by the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = PreSaleDataBaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * For a tasks/# URI the selection is narrowed to that row, the id going in as a parameter.
     */
    private static String whereOf(Uri uri, String selection) {
        // Example: selection taskStatus < ? on tasks/7 becomes (taskStatus < ?) AND (_id = ?), and
        // argsOf appends "7" after the caller's arguments so the placeholders line up.
        return uriMatcher.match(uri) == 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] argsOf(Uri uri, String[] selectionArgs) {
        return uriMatcher.match(uri) == 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(PreSaleDataBaseConstants.TABLE_NAME, projection,
                whereOf(uri, selection), argsOf(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is not consulted: every insert goes into the table, and SQLite's -1 on failure
        // becomes a null result.
        long rowId = dbHelper.getWritableDatabase().insert(PreSaleDataBaseConstants.TABLE_NAME, null, values);
        if (rowId < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(PreSaleDataBaseConstants.CONTENT_URI, rowId);
        // The new row's URI is notified, which reaches observers of that row and observers of
        // CONTENT_URI registered for descendants.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(PreSaleDataBaseConstants.TABLE_NAME,
                whereOf(uri, selection), argsOf(uri, selectionArgs));
        // Observers are told only when at least one row was actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(PreSaleDataBaseConstants.TABLE_NAME, values,
                whereOf(uri, selection), argsOf(uri, selectionArgs));
        // As with delete, no notification goes out when nothing matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
