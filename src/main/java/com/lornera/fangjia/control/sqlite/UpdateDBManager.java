/*
 * Stores time strings in a one-column SQLite table. Readers get an open Cursor, and writers open
 * and close the database around a single statement. clearDB followed by insert lets a caller
 * replace the stored times with a new one, though nothing here limits the table to one row.
 */
package com.lornera.fangjia.control.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UpdateDBManager extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "update_db_table";
	private static final String DB_ID = "update_db_id";
	public static final String DB_NAME = "update_db";
	private static final int DB_VERSION = 1;
	
	private static final String TIME = "time";
	
	private SQLiteDatabase db;
	
	public UpdateDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The time is stored as text exactly as it is passed to insert, and no format is checked.
		String sql = "CREATE TABLE "+TABLE_NAME+" ("+DB_ID+" INTEGER primary key autoincrement, "+TIME+" varchar(255))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		// A version change drops all stored times.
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
		// This is null when the query throws, and the caller closes the cursor.
		return cursor;
	}
	
	public Cursor selectByDBId(long dbId){
		Cursor cursor = null;
		try{
			db = this.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, DB_ID+" = "+dbId, null, null, null, null);
		}catch (Exception e) {
		}
		return cursor;
	}
	
	public long insert(String info){
		db = this.getWritableDatabase();
		ContentValues cv = dealWithInfo(info);
		long row = db.insert(TABLE_NAME, null, cv);
		closeDB();
		return row;
	}
	
	public void delete(long id){
		db = this.getWritableDatabase();
		String where = DB_ID + " = ?";
		String[] whereValue ={ Long.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	public void clearDB(){
		db = this.getWritableDatabase();
		String where = null;
		String[] whereValue = null;
		// Deletes every row while the table itself stays.
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	private ContentValues dealWithInfo(String time){
		ContentValues cv = new ContentValues();
		cv.put(TIME, time);
		return cv;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			// Setting db to null lets closeDB be called again with no effect.
			db = null;
		}
	}
}
