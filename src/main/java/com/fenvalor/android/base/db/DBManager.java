package com.fenvalor.android.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one writable database from construction until closeDB.
 */
public class DBManager {

	private DBHelper helper;
	
	private SQLiteDatabase db;
	
	public DBManager(Context context) {
		helper = new DBHelper(context);
		//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
		//所以要确保context已初始化,我们可以把实例化DBManager(MainActivity)这句放在OnCreate(Bundle savedInstanceState)
		db = helper.getWritableDatabase();	//可写的数据库
	}
	
	/*
	 * add contacts
	 * 
	 */
	public void add(List<Map<String, Object>> maps) {
		// All inserts commit together. Any SQLException rolls back the whole batch and is
		// rethrown.
		db.beginTransaction();	//开始事务
		try {
			for (Map<String, Object> map : maps) {
				// The null first column lets SQLite assign the row id. key1 and key2 fill the next
				// two columns in table order.
				db.execSQL("INSERT INTO contact VALUES(null, ?, ?)", new Object[]{map.get("key1"),map.get("key2")});
			}
			//如果没有通过标签和主键查找，默认创建行id，递增
			db.setTransactionSuccessful();	//设置事务标志为成功，当结束事务时会检查该标志，如果是成功就提交事务，否则回滚事务
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();	//结束事务
		}
		
	}
	
	/*
	 * update contact's number
	 */
	public void updateNumber(Map<String, Object> map) {
		ContentValues cv = new ContentValues();
		// The map must contain "key", the name, and "key2", the new number; a missing entry throws NullPointerException.
		cv.put("number", map.get("key2").toString());	//第二个参数修改一列的值
		db.update("contact",cv, "name = ?", new String[]{map.get("key").toString()});
	}
	
	/*
	 * delete old contact
	 */
	public void deleteOldContact(Map<String, Object> map) {
		db.delete("contact",
				"name == ?",
				new String[] { map.get("key").toString() });
	}
	
	/*
	 * query all contacts returned by a List
	 */
	public List<Map<String, Object>> query() {
		ArrayList<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String,Object>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				map.put(c.getColumnName(i), c.getString(i));
			}
			maps.add(map);
		}
		// This cursor is closed here. Callers of queryTheCursor must close theirs.
		c.close();
		return maps;
		
	}
	
	/*
	 * query all contacts,returning a cursor
	 * 
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor.
		Cursor c = db.rawQuery("SELECT * FROM contact", null);
		return c;
	}
	
	/*
	 * close database
	 * 
	 */
	public void closeDB() {
		//释放一个被引用的SQLite数据库
		db.close();
	}
	
}
