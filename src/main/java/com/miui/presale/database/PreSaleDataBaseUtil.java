/*
 * Maps TaskData objects to and from rows of the presale task table. All access goes through the
 * content resolver and never the database directly, so the provider's change notifications fire.
 * New tasks are inserted whole; after that, single fields are changed by row id, which needs
 * taskData.id as set by insertTask or read back by a query. All queries share queryTasks, which
 * fills one TaskData per row in newest-first order.
 */
package com.miui.presale.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.presale.model.TaskData;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes presale tasks through PreSaleDataProvider.
 */
public class PreSaleDataBaseUtil {
    private static final String TAG = "PreSaleDataBaseUtil";

    /**
     * Tasks older than this (30 days) are no longer picked up again.
     */
    private static final long RECENT_TIME = 2592000000L;

    /**
     * Stores a new task; the row id it gets is set on taskData too. Returns the task's URI, or null
     * when the insert fails.
     */
    public static Uri insertTask(Context context, TaskData taskData) {
        ContentValues values = new ContentValues();
        values.put(PreSaleDataBaseConstants.TASK_ID, taskData.taskId);
        values.put(PreSaleDataBaseConstants.DEVICE, taskData.device);
        // SQLite has no boolean type, so isWifi is stored as 1 or 0 and read back as true for any
        // nonzero value.
        values.put(PreSaleDataBaseConstants.IS_WIFI, taskData.isWifi ? 1 : 0);
        values.put(PreSaleDataBaseConstants.LOG_TYPE, taskData.logType);
        values.put(PreSaleDataBaseConstants.LOG_BUFFER_CONFIG, taskData.logBufferConfig);
        values.put(PreSaleDataBaseConstants.TASK_STATUS, taskData.taskStatus);
        values.put(PreSaleDataBaseConstants.LOG_PATH, taskData.logPath);
        values.put(PreSaleDataBaseConstants.LOG_URL, taskData.logUrl);
        values.put(PreSaleDataBaseConstants.TASK_CREATE_TIME, taskData.taskCreateTime);
        // Inserts go to the collection URI; the provider answers with CONTENT_URI/<row id>, or
        // null when SQLite rejected the row.
        Uri uri = context.getContentResolver().insert(PreSaleDataBaseConstants.CONTENT_URI, values);
        if (uri != null) {
            // parseId reads the last path segment, e.g. .../tasks/7 gives 7, narrowed to int for
            // TaskData.id.
            taskData.id = (int) ContentUris.parseId(uri);
        }
        Log.debug(TAG, "insertTask: taskId=" + taskData.taskId + ", uri=" + uri);
        return uri;
    }

    /**
     * The first task under uri matching where, or null when there is none.
     */
    public static TaskData queryTask(Context context, Uri uri, String where) {
        // All matching rows are read, though only the first, the newest by creation time, is
        // returned.
        List<TaskData> tasks = queryTasks(context, uri, where, null);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Unfinished tasks of the last 30 days, newest first.
     */
    public static List<TaskData> queryRecentTasks(Context context) {
        // Example: at now = 5,000,000,000,000 ms the cutoff is 4,997,408,000,000 ms, and only
        // tasks created after it count.
        long recentTime = System.currentTimeMillis() - RECENT_TIME;
        // Statuses are compared numerically, so every value below TaskStatus.SUCCESS counts as
        // unfinished. Although both arguments are bound as strings, the comparison stays numeric
        // because the columns have INTEGER affinity.
        return queryTasks(context, PreSaleDataBaseConstants.CONTENT_URI,
                PreSaleDataBaseConstants.TASK_STATUS + " < ? AND " + PreSaleDataBaseConstants.TASK_CREATE_TIME + " > ?",
                new String[]{String.valueOf(TaskData.TaskStatus.SUCCESS), String.valueOf(recentTime)});
    }

    private static List<TaskData> queryTasks(Context context, Uri uri, String where, String[] whereArgs) {
        List<TaskData> tasks = new ArrayList<>();
        // Sorting by taskCreateTime desc puts the newest task first, which queryTask relies on.
        Cursor cursor = context.getContentResolver().query(uri, PreSaleDataBaseConstants.COLUMNS, where, whereArgs,
                PreSaleDataBaseConstants.TASK_CREATE_TIME + " desc");
        // A null cursor, as when the provider cannot be reached, gives an empty list rather than
        // null.
        if (cursor == null) {
            return tasks;
        }
        try {
            // Column indexes are looked up for every row; getColumnIndexOrThrow throws if the
            // projection ever lacks one of these columns.
            while (cursor.moveToNext()) {
                TaskData taskData = new TaskData();
                taskData.id = cursor.getInt(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.ID));
                taskData.taskId = cursor.getInt(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.TASK_ID));
                taskData.device = cursor.getString(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.DEVICE));
                taskData.isWifi = cursor.getInt(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.IS_WIFI)) != 0;
                taskData.logType = cursor.getString(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.LOG_TYPE));
                taskData.logBufferConfig = cursor.getString(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.LOG_BUFFER_CONFIG));
                taskData.taskStatus = cursor.getInt(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.TASK_STATUS));
                taskData.logPath = cursor.getString(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.LOG_PATH));
                taskData.logUrl = cursor.getString(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.LOG_URL));
                taskData.taskCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(PreSaleDataBaseConstants.TASK_CREATE_TIME));
                tasks.add(taskData);
            }
        } finally {
            // Closed in finally, so a throwing column lookup does not leak the cursor.
            cursor.close();
        }
        return tasks;
    }

    /**
     * Each update writes one column only and leaves the others as stored. They return the number
     * of rows changed, which is 0 when no row has taskData.id.
     */
    public static int updateTaskStatus(Context context, TaskData taskData) {
        ContentValues values = new ContentValues();
        values.put(PreSaleDataBaseConstants.TASK_STATUS, taskData.taskStatus);
        return update(context, taskData, values);
    }

    public static int updateLogPath(Context context, TaskData taskData) {
        ContentValues values = new ContentValues();
        values.put(PreSaleDataBaseConstants.LOG_PATH, taskData.logPath);
        return update(context, taskData, values);
    }

    public static int updateLogUrl(Context context, TaskData taskData) {
        ContentValues values = new ContentValues();
        values.put(PreSaleDataBaseConstants.LOG_URL, taskData.logUrl);
        return update(context, taskData, values);
    }

    private static int update(Context context, TaskData taskData, ContentValues values) {
        // CONTENT_URI/<id> makes the provider narrow the update to that single row; an id never
        // set by insert or query (0) matches no row, since SQLite row ids start at 1.
        Uri uri = ContentUris.withAppendedId(PreSaleDataBaseConstants.CONTENT_URI, taskData.id);
        return context.getContentResolver().update(uri, values, null, null);
    }
}
