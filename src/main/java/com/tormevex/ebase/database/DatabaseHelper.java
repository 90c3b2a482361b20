/*
 * Adds nothing to DBConnection; its one constructor passes the context straight to the parent.
 */
package com.tormevex.ebase.database;

import android.content.Context;

import com.tormevex.rwordbook.DBConnection;

/**
 * The helper of the system database (DatabaseManager.SYSTEM_DATABASE_NAME, "wordbook.db" version 1).
 * The same database is opened by rwordbook's DBConnection, so this is that helper under the name
 * DatabaseManager uses: both create the file the same way, whichever opens it first.
 */
public class DatabaseHelper extends DBConnection {

    public DatabaseHelper(Context context) {
        super(context);
    }

}
