/*
 * Hands out DbContext wrappers over two kinds of database: the helper-managed "wordbook.db", whose
 * table is created on first open, and files opened directly by path, which default to DB_PATH
 * under external storage. Each get call opens a new handle, which suits the DbContext methods that
 * close their database.
 */
package com.tormevex.rwordbook;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {

	private String dbPath = Environment.getExternalStorageDirectory()+DB_PATH;
	public static final String DB_PATH="/security/db/data.db";
	public static final String SYSTEM_DATABASE_NAME="wordbook.db";
	public static final int SYSTEM_DATABASE_VERSION = 1;
	
	private DBConnection dbConnection;
	
	public DbSupport(){
		dbConnection = new DBConnection(ETApplication.getInstance());
	}
	
	public DbContext getSystemDbContext(){
		return new DbContext(dbConnection.getWritableDatabase());
	}
	
	public DbContext getDefaultDbContext(){
		return new DbContext(getDefaultDB());
	}
	
	public DbContext getDbContext(String dbName){
		return new DbContext(getDB(dbName));
	}
	
	public SQLiteDatabase getDefaultDB(){
		return getDB(dbPath);
	}
	
	/**
	 * OPEN_READWRITE is used without the create flag, so a path with no existing file makes
	 * openDatabase throw rather than create the file.
	 */
	public SQLiteDatabase getDB(String path){
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}


    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
