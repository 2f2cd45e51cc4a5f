/*
 * Opens bugreport.db at schema version 7. On first use it creates a single feedback_data table
 * with the full current column set. onUpgrade runs a fall-through chain of migrations starting at
 * the old version, where most steps add columns with ALTER TABLE inside their own transaction, and
 * the version-1 step may instead rebuild the table. getInstance hands out one shared helper,
 * created lazily while holding the class lock.
 */
package com.miui.bugreport.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

public class BugreportDataBaseHelper extends SQLiteOpenHelper {
    private static BugreportDataBaseHelper sInstance = null;

    public BugreportDataBaseHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade with the stored version, so
        // each new version needs a matching step in that switch.
        super(context, "bugreport.db", null, 7);
    }

    /**
     * Reads the stored CREATE statement from sqlite_master. Returns null if the query throws or no
     * table of that name exists.
     */
    private String getTableCreateSql(SQLiteDatabase db, String tablename) {
        String CREATE_TABLE_SQL = null;
        Cursor cursor = null;
        try {
            cursor =
                    db.query("sqlite_master", new String[]{"sql"}, "type=? AND name=?",
                            new String[]{"table", tablename}, null, null, null);
        } catch (SQLiteException e) {
            Log.warning("BugreportDataBaseHelper", "", e);
            return null;
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    CREATE_TABLE_SQL = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return CREATE_TABLE_SQL;
    }

    public static void createTable(SQLiteDatabase db) {
        // The same CREATE statement appears in createFeedbackTable and upgradeToVersion2. Changing
        // the schema means changing all three, or the equality check in upgradeToVersion2 no
        // longer recognises a current table.
        String CREATE_TABLE_FEEDBACK = "CREATE TABLE feedback_data (_id INTEGER PRIMARY KEY ,uuid INTEGER DEFAULT 0 ,feedback_id INTEGER DEFAULT 0 ,type INTEGER DEFAULT 6 ,problemClass INTEGER DEFAULT 1 ,title TEXT ,description INTEGER DEFAULT 0 ,forum_tid  INTEGER DEFAULT 0 ,jira_key TEXT ,package_name TEXT ,sub_type TEXT ,app_title TEXT ,app_version_name TEXT ,app_version_code INTEGER DEFAULT 0 ,app_server_id INTEGER DEFAULT 0 ,forum_lang TEXT,local_log_path TEXT,forum_log_url TEXT,local_img_path TEXT,forum_img_url TEXT,log_list TEXT,feedback_status TEXT,feedback_new_status_count INTEGER DEFAULT 0,last_stamp TEXT,submit_time INTEGER DEFAULT 0,system_version_info TEXT,bbs_post_option TEXT,minor_infos TEXT,submit_status INTEGER DEFAULT 0)";
        db.execSQL(CREATE_TABLE_FEEDBACK);
    }

    public static void createFeedbackTable(SQLiteDatabase db) {
        String CREATE_TABLE_FEEDBACK = "CREATE TABLE feedback_data (_id INTEGER PRIMARY KEY ,uuid INTEGER DEFAULT 0 ,feedback_id INTEGER DEFAULT 0 ,type INTEGER DEFAULT 6 ,problemClass INTEGER DEFAULT 1 ,title TEXT ,description INTEGER DEFAULT 0 ,forum_tid  INTEGER DEFAULT 0 ,jira_key TEXT ,package_name TEXT ,sub_type TEXT ,app_title TEXT ,app_version_name TEXT ,app_version_code INTEGER DEFAULT 0 ,app_server_id INTEGER DEFAULT 0 ,forum_lang TEXT,local_log_path TEXT,forum_log_url TEXT,local_img_path TEXT,forum_img_url TEXT,log_list TEXT,feedback_status TEXT,feedback_new_status_count INTEGER DEFAULT 0,last_stamp TEXT,submit_time INTEGER DEFAULT 0,system_version_info TEXT,bbs_post_option TEXT,minor_infos TEXT,submit_status INTEGER DEFAULT 0)";
        db.execSQL(CREATE_TABLE_FEEDBACK);
    }

    public void dropFeedbackTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS feedback_data;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "onCreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.error("BugreportDataBaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ".");

        // Each step falls through to all later upgrade steps, unless step 1 rebuilt a missing table
        // with the current schema.
        switch (oldVersion) {
            case 1:
                // Evaluated before the migration because upgradeToVersion2 rebuilds a table whose
                // CREATE statement is missing. A rebuilt table already has every column, so the
                // later ALTER steps are skipped. For example, a version-1 database without
                // feedback_data gets a fresh table and then breaks out of the switch.
                boolean recreated = TextUtils.isEmpty(getTableCreateSql(db, "feedback_data"));
                db.beginTransaction();
                try {
                    upgradeToVersion2(db);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
                    // A failed version-2 step returns at once, so none of the later column steps
                    // run.
                    return;
                } finally {
                    db.endTransaction();
                }
                if (recreated) {
                    break;
                }
            // There are no breaks between these cases, so an old version of 3 runs the
            // problemClass, minor_infos, sub_type/status-count and log_list steps in that order.
            // The steps' boolean results are not checked, so one failing does not stop the rest.
            case 2:
                upgradeAddJiraKey(db);
            case 3:
                upgradeAddProblemClass(db);
            case 4:
                upgradeAddMinorInfos(db);
            case 5:
                upgradeAddSubTypeAndStatusCount(db);
        	case 6:
        		upgradeAddLogList(db);
            	break;
            // Reached for an old version outside 1 to 6, and it drops all stored feedback.
            default:
                recreateDatabase(db);
                break;
        }
    }

    /**
     * Each add-column step runs in its own transaction. It logs and returns false if the ALTER
     * throws, for example when the column already exists, and returns true otherwise.
     */
    private boolean upgradeAddJiraKey(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "upgradeDatabaseToAddJira");
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE feedback_data ADD COLUMN jira_key TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }
    
    private boolean upgradeAddLogList(SQLiteDatabase db) {
    	Log.info("BugreportDataBaseHelper", "upgradeDatabaseToAddLogList");
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE feedback_data ADD COLUMN log_list TEXT");
			 db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}


    private boolean upgradeAddMinorInfos(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "upgradeDatabaseToAddMinorInfos");
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE feedback_data ADD COLUMN minor_infos TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    private boolean upgradeAddProblemClass(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "upgradeDatabaseToAddProblemClass");
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE feedback_data ADD COLUMN problemClass INTEGER DEFAULT 1");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Both columns share one transaction, so either both are added or neither is.
     */
    private boolean upgradeAddSubTypeAndStatusCount(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "upgradeDatabaseToAddSubTypeAndNewStatusCount");
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE feedback_data ADD COLUMN sub_type TEXT");
            db.execSQL("ALTER TABLE feedback_data ADD COLUMN feedback_new_status_count INTEGER DEFAULT 0");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.warning("BugreportDataBaseHelper", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Has three outcomes. A missing CREATE statement leads to dropping and recreating the table
     * with the current schema. A table that matches exactly, or already contains both columns, is
     * left alone. Any other table gets the two columns added. An ALTER failure throws to the
     * caller, which rolls back and stops the upgrade.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.info("BugreportDataBaseHelper", "upgradeDatabaseToVersion2");

        String old_create_sql = getTableCreateSql(db, "feedback_data");

        if (TextUtils.isEmpty(old_create_sql)) {
            Log.info("BugreportDataBaseHelper", "get table created sql is empty");
            dropFeedbackTable(db);
            createFeedbackTable(db);

            return;
        }

        String new_create_sql = "CREATE TABLE feedback_data (_id INTEGER PRIMARY KEY ,uuid INTEGER DEFAULT 0 ,feedback_id INTEGER DEFAULT 0 ,type INTEGER DEFAULT 6 ,problemClass INTEGER DEFAULT 1 ,title TEXT ,description INTEGER DEFAULT 0 ,forum_tid  INTEGER DEFAULT 0 ,jira_key TEXT ,package_name TEXT ,sub_type TEXT ,app_title TEXT ,app_version_name TEXT ,app_version_code INTEGER DEFAULT 0 ,app_server_id INTEGER DEFAULT 0 ,forum_lang TEXT,local_log_path TEXT,forum_log_url TEXT,local_img_path TEXT,forum_img_url TEXT,log_list TEXT,feedback_status TEXT,feedback_new_status_count INTEGER DEFAULT 0,last_stamp TEXT,submit_time INTEGER DEFAULT 0,system_version_info TEXT,bbs_post_option TEXT,minor_infos TEXT,submit_status INTEGER DEFAULT 0)";

        if (new_create_sql.equals(old_create_sql)) {
            Log.info("BugreportDataBaseHelper", "old table is same as new,do not need change table.");

            return;
        } else if (old_create_sql.indexOf("system_version_info") != -1
                && old_create_sql.indexOf("bbs_post_option") != -1) {
            Log.info("BugreportDataBaseHelper", "old table has versininfo and bbsoption feiled,do not need change table.");

            return;
        }

        Log.info("BugreportDataBaseHelper", "start add clouuns for version 2");
        db.execSQL("ALTER TABLE feedback_data ADD COLUMN system_version_info TEXT");
        db.execSQL("ALTER TABLE feedback_data ADD COLUMN bbs_post_option TEXT");

        return;
    }

    /**
     * Every stored row is lost, and the table is rebuilt through onCreate with the current schema.
     */
    private void recreateDatabase(SQLiteDatabase db) {
        Log.warning("BugreportDataBaseHelper", "Destroying all old data.");
        dropFeedbackTable(db);
        onCreate(db);
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers.
     */
    public static synchronized BugreportDataBaseHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new BugreportDataBaseHelper(context);
        }
        return sInstance;
    }

}
