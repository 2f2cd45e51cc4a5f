/*
 * Wraps the SQLCipher steps for the encrypted account database: loading its native libraries,
 * migrating an old database into an encrypted file, and opening the database through a helper.
 * Every failure is logged. On debuggable builds the failure is rethrown. On other builds a failed
 * migration returns false, and a database file that cannot be opened is deleted.
 */
package com.xiaomi.accounts;

import android.content.Context;

import com.xiaomi.accounts.secure.SQLCipherManager;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.PackageUtils;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

class AMSInjector {

    /** Try to migrate old database to new one. */
    static boolean migrateDatabase(Context context, File oldDatabase, File dbFile, String pw) {
        // Stays false unless migrateToEncrypted returns normally, so any caught failure on a
        // non-debuggable build reports false.
        boolean result = false;
        try {
            SQLCipherManager.migrateToEncrypted(context, oldDatabase, dbFile, pw);
            result = true;
        } catch (IOException e) {
            AccountLog.error("SQLCipherManager", "migrateToEncrypted() failed", e);
            if (PackageUtils.isDebuggable(context)) {
                // IOException is checked, so it is wrapped in an unchecked exception to leave this
                // method, which declares none.
                throw new RuntimeException(e);
            }
        } catch (SQLiteException e) {
            AccountLog.error("SQLCipherManager", "migrateToEncrypted() failed", e);
            if (PackageUtils.isDebuggable(context)) {
                throw e;
            }
        }
        return result;
    }

    /** Open database and check if it's corrupted. */
    static void openDatabase(Context context, File dbFile, AccountManagerService.DatabaseHelper helper) {
        // A missing file is left alone here; only an existing file can be found unreadable and
        // then deleted.
        if (dbFile.exists()) {
            try {
                helper.openDatabase();
            } catch (SQLiteException e) {
                AccountLog.warn("SQLCipherManager", "open database failed, maybe " +
                        "corrupted, keystore changed or wrong password");
                // The helper is closed before either branch, so no open handle remains when the
                // file is deleted or the error is rethrown.
                helper.close();
                if (PackageUtils.isDebuggable(context)) {
                    AccountLog.warn("SQLCipherManager", "you need take some works to fix it.");
                    throw e;
                } else {
                    // Otherwise discard the unreadable database file.
                    boolean deleted = dbFile.delete();
                    AccountLog.debug("SQLCipherManager", "delete old database file result: "
                            + deleted);
                }

            }
        }
    }

    static void loadLibs(Context context) {
        AccountLog.info("SQLCipherManager", "SQLiteDatabase.loadLibs()");
        // SQLCipher needs its native libraries loaded before any database is opened or migrated
        // through it.
        SQLiteDatabase.loadLibs(context);
    }


}
