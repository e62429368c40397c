/*
 * Keeps favorite records in a SQLite table so that each item appears once. insert first looks up
 * earlier rows for the same item: by city, region and name for type 0, and by house id for every
 * other type. It deletes each match through delete and then writes the new row. The type also
 * decides which columns dealWithInfo fills, so the type 0 lookup depends on the region column that
 * only type 0 rows store. Reads return an open Cursor that the caller must close.
 */
package com.lornera.fangjia.control.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lornera.fangjia.domain.DBRecordMessage;

public class MyFavoriteDBManager extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "myfavorate_db_table";
	private static final String DB_ID = "myfavorate_db_id";
	public static final String DB_NAME = "myfavorate_db";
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

	private static final String SERVERS_ID = "servers_id";
	
	private SQLiteDatabase db;
	
	public MyFavoriteDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE "+TABLE_NAME+" ("+DB_ID+" INTEGER primary key autoincrement, "+TYPE_ID+" integer,"+NAME+" varchar(255),"+ROOM+" varchar(255),"+AREA+" varchar(255),"+ADDRESS+" varchar(255),"
				+PRICE+" varchar(255),"+CITY+" varchar(255),"+REGION+" varchar(255),"+BLOCK+" varchar(255),"+HOUSE_ID+" varchar(255),"+SERVERS_ID+" varchar(255))";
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
	
	public Cursor selectByHouseId(String houseId){
		Cursor cursor = null;
		try{
			db = this.getReadableDatabase();
			// String.valueOf turns a null houseId into the text "null", and that text is then
			// matched as the value.
			cursor = db.query(TABLE_NAME, null, HOUSE_ID+"=?", new String[]{ String.valueOf(houseId) }, null, null, null);
		}catch (Exception e) {
		}
		return cursor;
	}
	
	public Cursor selectByDistrictName(String city,String region,String name){
		Cursor cursor = null;
		try{
			db = this.getReadableDatabase();
			// A row matches only when all three columns are equal to the given values.
			cursor = db.query(TABLE_NAME, null, CITY+"=? and "+REGION+"=? and "+NAME+"=?",
					new String[]{ String.valueOf(city), String.valueOf(region), String.valueOf(name) }, null, null, null);
		}catch (Exception e) {
		}
		return cursor;
	}
	
	public long insert(DBRecordMessage info){
		Cursor cursor = null;
		switch (info.getTypeId()) {
			case 0:
				cursor = selectByDistrictName(info.getCity(),info.getRegion(),info.getName());
				break;

			default:
				cursor = selectByHouseId(info.getId());
				break;
		}
		// Example: favoriting house "A" twice. The first insert makes row 1. The second finds row
		// 1, deletes it and inserts row 2, so one row remains, with the newer id.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				// Column 0 is DB_ID, because the query asks for all columns and the table lists
				// DB_ID first.
				long dbId = cursor.getLong(0);
				delete(dbId);
				cursor.moveToNext();
			}
		}
		cursor.close();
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
	
	private ContentValues dealWithInfo(DBRecordMessage record){
		ContentValues cv = new ContentValues();
		cv.put(TYPE_ID, record.getTypeId());
		cv.put(NAME, record.getName());
		cv.put(ADDRESS, record.getAddress());
		cv.put(PRICE, record.getPrice());
		cv.put(CITY, record.getCity());
		// Type 0 rows store region and block and leave room, area and house_id NULL. Other types
		// do the reverse, so selectByHouseId never finds a type 0 row.
		if(record.getTypeId() == 0){
			cv.put(REGION, record.getRegion());
			cv.put(BLOCK, record.getBlock());
		}else{
			cv.put(ROOM, record.getRoom());
			cv.put(AREA, record.getArea());
			cv.put(HOUSE_ID, record.getId());
		}
		cv.put(SERVERS_ID, record.getServersId());
		return cv;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
