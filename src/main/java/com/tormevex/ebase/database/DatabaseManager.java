/*
 * Opens SQLite databases and wraps them in DbContext objects. One is the app database reached
 * through DatabaseHelper; the others are database files opened by path, by default a fixed file
 * under external storage. Every getter opens or fetches its database again and wraps it in a new
 * DbContext.
 */
package com.tormevex.ebase.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DatabaseManager {
    public static final String DB_PATH = "/security/db/data.db";
    private String dbPath;
    private DatabaseHelper dbConnection;
    public static final String SYSTEM_DATABASE_NAME = "wordbook.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;

    public DatabaseManager() {
        dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
        dbConnection = new DatabaseHelper(ETApplication.getInstance());
    }

    public DbContext getSystemDbContext() {
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    public DbContext getDbContext(String path) {
        return new DbContext(getDB(path));
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    /**
     * Opens read-write without the create flag, so SQLiteDatabase.openDatabase fails when the file
     * does not exist.
     */
    public SQLiteDatabase getDB(String dbPath) {
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    /**
     * Affects only which file getDefaultDB and getDefaultDbContext open from then on.
     */
    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

}
