/*
 * Keeps search strings in a one-column SQLite table. It follows the same open, act, close pattern
 * as the other managers: writes close the database at once, while reads return an open Cursor and
 * leave the database open.
 */
package com.lornera.fangjia.control.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeSearchDBManager extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "homesearch_db_table";
	private static final String DB_ID = "homesearch_db_id";
	public static final String DB_NAME = "homesearch_db";
	private static final int DB_VERSION = 1;
	
	private static final String ITEM = "item";
	
	private SQLiteDatabase db;
	
	public HomeSearchDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE "+TABLE_NAME+" ("+DB_ID+" INTEGER primary key autoincrement, "+ITEM+" text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql);
		
		onCreate(db);
	}

	public Cursor select(){
		Cursor cursor = null;
		try{
			db = this.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		}catch (Exception e) {
		}
		// This is null if the query throws. A non-null cursor must be closed by the caller, and
		// closeDB can then release the database.
		return cursor;
	}
	
	public Cursor selectByDBId(long dbId){
		Cursor cursor = null;
		try{
			db = this.getReadableDatabase();
			// DB_ID is the primary key, so the cursor holds zero rows or one row.
			cursor = db.query(TABLE_NAME, null, DB_ID+" = "+dbId, null, null, null, null);
		}catch (Exception e) {
		}
		return cursor;
	}
	
	public long insert(String item){
		db = this.getWritableDatabase();
		ContentValues cv = dealWithInfo(item);
		// Returns the new row id, or -1 on failure. Inserting the same string twice gives two
		// rows, because nothing here looks for an earlier copy.
		long row = db.insert(TABLE_NAME, null, cv);
		closeDB();
		return row;
	}
	
	public void delete(long id){
		db = this.getWritableDatabase();
		String where = DB_ID + " = ?";
		// The id is bound as an argument, and an id with no row deletes nothing.
		String[] whereValue ={ Long.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	private ContentValues dealWithInfo(String item){
		ContentValues cv = new ContentValues();
		cv.put(ITEM, item);
		return cv;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
