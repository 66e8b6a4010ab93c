/*
 * Opens the app's SQLite database at version 1 through SQLiteOpenHelper and, when the file is
 * first created, builds a contact table with an autoincrement _id and two text columns.
 */
package com.fenvalor.android.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建联系人表 contact(_id, name, number)
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wdasubtitle.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS contact(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, number VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
