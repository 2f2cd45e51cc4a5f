// Stand-in for the account SDK's SQLCipherManager (outside SDK, not served by any registry): copies
// a plain SQLite database into a new SQLCipher database through SQLCipher's own export.
package com.xiaomi.accounts.secure;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLCipherManager {

    /**
     * Writes the content of oldDatabase into dbFile, encrypted with password. An absent old
     * database leaves nothing to move; a failing copy leaves no half-written dbFile behind.
     */
    public static void migrateToEncrypted(Context context, File oldDatabase, File dbFile, String password)
            throws IOException {
        if (!oldDatabase.exists()) {
            return;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase plain = SQLiteDatabase.openDatabase(oldDatabase.getPath(), "", null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            plain.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new Object[] {dbFile.getPath(), password});
            plain.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            plain.execSQL("DETACH DATABASE encrypted");
        } catch (RuntimeException e) {
            dbFile.delete();
            throw new IOException("migrate to encrypted database failed", e);
        } finally {
            plain.close();
        }
    }
}
