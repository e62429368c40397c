/*
 * Stores house or district records in a local SQLite table, one row per DBRecordMessage. The
 * helper creates the table the first time the database is opened, and drops and rebuilds it when
 * the version changes. Each write opens the writable database, runs one statement and closes it
 * again through closeDB. The select methods leave the database open in the shared db field so the
 * returned Cursor can still be read, and the caller closes that cursor.
 */
package com.lornera.fangjia.control.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lornera.fangjia.domain.DBRecordMessage;

//历史数据库管理
public class HistoryDBManager extends SQLiteOpenHelper{
	private static final String TABLE_NAME = "history_db_table";
	private static final String DB_ID = "history_db_id";
	public static final String DB_NAME = "history_db";
	private static final int DB_VERSION = 1;
	
	private static final String TYPE_ID = "type_id";
	private static final String CITY = "city";
	private static final String REGION = "region";
	private static final String BLOCK = "block";
	
	private static final String NAME = "name";
	private static final String ROOM = "room";
	private static final String AREA = "area";
	private static final String ADDRESS = "address";
	private static final String PRICE = "price";
	private static final String HOUSE_ID = "house_id";
	
	/**
	 * The last handle opened by any method. closeDB closes it and sets it to null, so calling
	 * closeDB again does nothing.
	 */
	private SQLiteDatabase db;
	
	public HistoryDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because DB_ID is AUTOINCREMENT, SQLite does not hand out the id of a deleted row again.
		String sql = "CREATE TABLE "+TABLE_NAME+" ("+DB_ID+" INTEGER primary key autoincrement, "+TYPE_ID+" integer,"+NAME+" varchar(255),"+ROOM+" varchar(255),"+AREA+" varchar(255),"+ADDRESS+" varchar(255),"+PRICE+" varchar(255),"
				+CITY+" varchar(255),"+REGION+" varchar(255),"+BLOCK+" varchar(255),"+HOUSE_ID+" varchar(255))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored record whenever DB_VERSION is raised.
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
		// This is null when opening or querying throws, so callers must check it before use.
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
	
	public long insert(DBRecordMessage info){
		db = this.getWritableDatabase();
		ContentValues cv = dealWithInfo(info);
		// This is the row id of the new record, or -1 if SQLite rejects the insert.
		long row = db.insert(TABLE_NAME, null, cv);
		closeDB();
		return row;
	}
	
	public void delete(long id){
		db = this.getWritableDatabase();
		String where = DB_ID + " = ?";
		String[] whereValue ={ Long.toString(id) };
		// An id with no matching row deletes nothing and raises no error.
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	public void clearDB(){
		db = this.getWritableDatabase();
		String where = null;
		String[] whereValue = null;
		// A null where clause deletes every row but keeps the table.
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}
	
	private ContentValues dealWithInfo(DBRecordMessage record){
		ContentValues cv = new ContentValues();
		cv.put(TYPE_ID, record.getTypeId());
		cv.put(NAME, record.getName());
		cv.put(ADDRESS, record.getAddress());
		cv.put(PRICE, record.getPrice());
		cv.put(ROOM, record.getRoom());
		cv.put(AREA, record.getArea());
		// The record's getId value goes into house_id, not into DB_ID, which SQLite assigns.
		cv.put(HOUSE_ID, record.getId());
		cv.put(CITY, record.getCity());
		return cv;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
