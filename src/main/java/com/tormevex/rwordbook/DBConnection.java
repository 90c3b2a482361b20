/*
 * Opens the app's SQLite file "wordbook.db" at version 1. When the file is first created, it
 * builds the favorite_word table, which holds each saved word with its content, news id and save
 * time.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper{

	public DBConnection(Context context) {
		super(context, "wordbook.db",null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table favorite_word(id bigint auto_increment,newsId int,saveTime bigint,word varchar(200),content text,primary key(id));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
