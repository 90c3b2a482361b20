/*
 * Thin wrapper that adds alias methods so callers can use either set of names; each one calls a
 * single method of the parent.
 */
package com.tormevex.ebase.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * rwordbook's DbContext under the names DatabaseManager's users call. As there, query and the
 * parameter forms close the handle, so each call takes a new context from getSystemDbContext().
 */
public class DbContext extends com.tormevex.rwordbook.DbContext {

    public DbContext(SQLiteDatabase db) {
        super(db);
    }

    /**
     * The same call as update below, under a second name.
     */
    public List<String[]> query(String sql, String[] params) {
        return queryList(sql, params);
    }

    /**
     * execute and executeSql both run a plain statement without parameters through execSQL.
     */
    public void execute(String sql) {
        execSQL(sql);
    }

    public void executeSql(String sql) {
        execSQL(sql);
    }

    /**
     * executeUpdate and update both pass the statement and its parameters to executeSQL.
     */
    public void executeUpdate(String sql, String[] params) {
        executeSQL(sql, params);
    }

    public void update(String sql, String[] params) {
        executeSQL(sql, params);
    }

}
