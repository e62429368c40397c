/*
 * Logs phone entries, each a number, an info text and a time string, in a SQLite table. Every
 * write opens the writable database, runs one statement and closes it. The selects return an open
 * Cursor and leave the database open until closeDB is called.
 */
package com.lornera.fangjia.control.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lornera.fangjia.domain.PhoneRecordMessage;

public class PhoneDBManager extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "phone_db_table";
	private static final String DB_ID = "phone_db_id";
	public static final String DB_NAME = "phone_db";
	private static final int DB_VERSION = 1;
	
	private static final String NUM = "num";
	private static final String INFO = "info";  
	private static final String TIME = "time";
	
	/**
	 * This field is shared by all methods. Each opening call overwrites it, and closeDB closes
	 * whichever handle it holds last.
	 */
	private SQLiteDatabase db;
	
	public PhoneDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three values are text columns. The time is kept as a string, so any sorting by it is
		// textual.
		String sql = "CREATE TABLE "+TABLE_NAME+" ("+DB_ID+" INTEGER primary key autoincrement, "+NUM+" varchar(255),"+INFO+" varchar(255),"+TIME+" varchar(255))";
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
		// This is null if opening or querying throws.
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
	
	public long insert(PhoneRecordMessage info){
		db = this.getWritableDatabase();
		ContentValues cv = dealWithInfo(info);
		// This is the new row id, or -1 if the insert fails.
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
		// A null where clause and null arguments delete all rows. The AUTOINCREMENT counter is not
		// reset, so later ids keep rising.
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	private ContentValues dealWithInfo(PhoneRecordMessage record){
		ContentValues cv = new ContentValues();
		cv.put(NUM, record.getNum());
		cv.put(INFO, record.getInfo());
		cv.put(TIME, record.getTime());
		return cv;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
