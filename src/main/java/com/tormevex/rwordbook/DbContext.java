/*
 * Wraps one SQLiteDatabase and runs raw SQL on it, returning rows as string arrays or a single
 * string. queryList, queryUnique and executeSQL close the database after running, so each
 * DbContext serves one such call unless setDb supplies a new handle. execSQL leaves the database
 * open.
 */
package com.tormevex.rwordbook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbContext {

	private SQLiteDatabase db;
	
	public DbContext(SQLiteDatabase db){
		this.db = db;
	}
	
	public List<String[]> queryList(String sql,String... params){
		List<String[]> list = new ArrayList<String[]>();
		// If the database is already closed, no query runs and an empty list is returned.
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, params);
			int count = cursor.getColumnCount();
			while(cursor.moveToNext()){
				String[] arr = new String[count];
				for(int i=0;i<count;i++){
					String s = cursor.getString(i);
					arr[i]= s;
				}
				list.add(arr);
			}
			
			cursor.close();
			db.close();
			
		}
		return list;
	}
	
	public String queryUnique(String sql,String[] params){
		String str="";
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, params);
			if(cursor.moveToNext()){
				str = cursor.getString(0);
			}
			cursor.close();
			db.close();
		}
		return str;
	}
	
	public void execSQL(String sql){
		if(db.isOpen()){
			db.execSQL(sql);
		}
	}
	
	public void executeSQL(String sql,String... params){
		if(db.isOpen()){
			db.execSQL(sql,params);
			db.close();
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
}
