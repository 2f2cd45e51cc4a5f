// Stand-in for the account SDK's AccountManagerService (outside SDK, not served by any registry):
// only its database helper, an SQLCipher database opened with the service's password.
package com.xiaomi.accounts;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AccountManagerService {

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private final String password;

        public DatabaseHelper(Context context, String name, int version, String password) {
            super(context, name, null, version);
            this.password = password;
        }

        /**
         * Opens (creating if needed) the encrypted database; throws SQLiteException when the
         * file cannot be read with the password.
         */
        public SQLiteDatabase openDatabase() {
            return getWritableDatabase(password);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
