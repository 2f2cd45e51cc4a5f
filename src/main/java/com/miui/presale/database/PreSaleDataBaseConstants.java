/*
 * Gathers the names shared by the presale task provider, helper and util, so that the SQL table,
 * the provider URI and the cursor reads agree.
 */
package com.miui.presale.database;

import android.net.Uri;

/**
 * Names of the presale task store: its provider authority, its table and the columns, which carry
 * the names of the TaskData fields (and of the push JSON) they hold.
 */
public class PreSaleDataBaseConstants {
    /**
     * ContentResolver routes by this authority, so it must match the one the provider is
     * registered under; the provider's UriMatcher uses it too.
     */
    public static final String AUTHORITY = "com.miui.bugreport.PreSaleDataProvider";

    /**
     * Content URI of the task rows; a single task is CONTENT_URI/<_id>.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tasks");

    public static final String TABLE_NAME = "presale_task";

    public static final String ID = "_id";
    public static final String TASK_ID = "taskId";
    public static final String DEVICE = "device";
    public static final String IS_WIFI = "isWifi";
    public static final String LOG_TYPE = "logType";
    public static final String LOG_BUFFER_CONFIG = "logBufferConfig";
    public static final String TASK_STATUS = "taskStatus";
    public static final String LOG_PATH = "logPath";
    public static final String LOG_URL = "logUrl";
    public static final String TASK_CREATE_TIME = "taskCreateTime";

    /**
     * The projection every query uses. queryTasks looks each column up by name, so the order here
     * does not matter, but dropping a name makes getColumnIndexOrThrow throw.
     */
    public static final String[] COLUMNS = {ID, TASK_ID, DEVICE, IS_WIFI, LOG_TYPE, LOG_BUFFER_CONFIG,
            TASK_STATUS, LOG_PATH, LOG_URL, TASK_CREATE_TIME};
}
