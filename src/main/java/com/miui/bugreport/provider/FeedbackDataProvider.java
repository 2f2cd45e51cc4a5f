/*
 * Exposes the feedback_data SQLite table as a content provider. onCreate registers a collection
 * path and a single-row "feedback_datas/#" path under a package-derived authority. For the
 * single-row form, query, update and delete narrow the caller's selection to that one _id. Every
 * write that changes rows notifies both the URI it was given and FeedbackData.CONTENT_URI, so
 * observers of the whole list refresh as well as observers of one row.
 */
package com.miui.bugreport.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class FeedbackDataProvider extends ContentProvider {

    /**
     * Set here so that FeedbackData.CONTENT_URI exists before the provider starts; onCreate sets it
     * again from the package name (com.miui.bugreport).
     */
    public static String AUTHORITY = "com.miui.bugreport.DataProvider";
    /**
     * Filled in onCreate: code 0 is the collection path, 1 is a numeric row path, and anything
     * else is NO_MATCH (-1). An unmatched URI is not rejected; it simply runs without an id
     * filter.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper;
    @Override
    public boolean onCreate() {
        // Must run before the addURI calls so the patterns are keyed on the runtime authority
        // rather than the static default.
        AUTHORITY = getContext().getPackageName() + ".DataProvider";
        uriMatcher.addURI(AUTHORITY, "feedback_datas", 0);
        uriMatcher.addURI(AUTHORITY, "feedback_datas/#", 1);
        dbHelper = BugreportDataBaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int code = uriMatcher.match(uri);
        qb.setTables("feedback_data");

        // For "feedback_datas/7" the second path segment "7" is parsed, and the builder adds "(_id
        // = 7)", which SQLiteQueryBuilder ANDs with any caller selection. Because "#" only matches
        // digits, parseInt can fail here only for a digit string outside int range.
        if(code == 1) {
            String segment = uri.getPathSegments().get(1);
            int id;
            try {
                id = Integer.parseInt(segment);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad id: " + uri.getPathSegments().get(0));
            }
            qb.appendWhere("(_id = " + String.valueOf(id) + ")");
        }

        Cursor ret = qb.query(dbHelper.getReadableDatabase(), projection,
                                selection, selectionArgs, null,
                                null, sortOrder);

        // Ties the cursor to the requested URI, so the notifyChange calls in insert, update and
        // delete reach whoever observes this cursor.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert returns the new row id, or -1 on failure, and that value is appended
        // unchanged. Inserting row 12 through ".../feedback_datas" returns
        // ".../feedback_datas/12".
        long rowID = db.insert("feedback_data", null, values);

        uri = Uri.withAppendedPath(uri, String.valueOf(rowID));
        getContext().getContentResolver().notifyChange(uri, null);
        // Unlike update and delete, insert notifies without checking the row id.
        getContext().getContentResolver().notifyChange(FeedbackDBConstants.FeedbackData.CONTENT_URI, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(code == 1) {
            String segment = uri.getPathSegments().get(1);
            int id;
            try {
                id = Integer.parseInt(segment);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad id: " + uri.getPathSegments().get(0));
            }
            // concatenateWhere parenthesizes both parts and joins them with AND. A caller
            // selection "status = ?" on ".../feedback_datas/5" becomes "(status = ?) AND (_id =
            // 5)", and a null or empty selection leaves just the id clause.
            selection = DatabaseUtils.concatenateWhere(selection, "_id = "
                    + String.valueOf(id));
        }

        int count = db.delete("feedback_data", selection, selectionArgs);

        // Observers are notified only when at least one row was removed, so a delete that matched
        // nothing wakes no one.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(FeedbackDBConstants.FeedbackData.CONTENT_URI, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int code = uriMatcher.match(uri);
        if(code == 1) {
            String segment = uri.getPathSegments().get(1);
            int id;
            try {
                id = Integer.parseInt(segment);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad id: " + uri.getPathSegments().get(0));
            }
            selection = DatabaseUtils.concatenateWhere(selection, "_id = "
                    + String.valueOf(id));
        }

        // Same id narrowing and count-guarded notifications as delete; the returned count is the
        // number of rows SQLite changed.
        int count = db.update("feedback_data", values, selection, selectionArgs);

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(FeedbackDBConstants.FeedbackData.CONTENT_URI, null);
        }

        return count;
    }

}
