/*
 * One process-wide SQLiteOpenHelper for presale.db. The table is created on the first open of a
 * new database file, and the schema is version 1.
 */
package com.miui.presale.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.miui.feedback.sdk.util.Log;

/**
 * Opens presale.db, which holds the single presale_task table.
 */
public class PreSaleDataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "PreSaleDataBaseHelper";
    private static PreSaleDataBaseHelper sInstance = null;

    private PreSaleDataBaseHelper(Context context) {
        super(context, "presale.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.info(TAG, "onCreate");
        // Column names must match PreSaleDataBaseConstants, since the provider and util refer to
        // them only through those constants. AUTOINCREMENT keeps row ids from being reused after
        // deletes.
        db.execSQL("CREATE TABLE presale_task (_id INTEGER PRIMARY KEY AUTOINCREMENT ,taskId INTEGER DEFAULT 0 ,device TEXT ,isWifi INTEGER DEFAULT 0 ,logType TEXT ,logBufferConfig TEXT ,taskStatus INTEGER DEFAULT 0 ,logPath TEXT ,logUrl TEXT ,taskCreateTime INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far.
    }

    public static synchronized PreSaleDataBaseHelper getInstance(Context context) {
        if (null == sInstance) {
            // The application context is kept, so the singleton never holds on to an activity.
            sInstance = new PreSaleDataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }
}
