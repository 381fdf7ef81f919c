/*
 * Maps DeviceInfo objects to rows of the newdevices table in IOTCamViewer.db and back. open must
 * run first: it creates the helper and the writable database that every other method uses. close
 * releases them. Queries return cursors in allColumns order, which DeviceInfo.setDataFromCursor
 * reads by position. Most methods print exceptions instead of throwing them.
 */
package com.evvidor.KViewQR;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DevicesDBAdapter
{
	public static final String BUNDLE_KEY_TO_EDITnADD	= "to.edit.id";
	public static final String TABLE_NAME 		= "newdevices";
	public static final String COL_NAME_ROWID   = "_id";
	public static final String COL_NAME_ACCOUNT = "_account";
	public static final String COL_NAME_MODEL   = "_model";
	public static final String CoL_NAME_UID     = "_uid";
	public static final String COL_NAME_ADDRESS = "_address";
	public static final String COL_NAME_PASSWORD= "_password";
	public static final String COL_NAME_ALIAS   = "_alias";
	public static final String COL_NAME_PORT    = "_port";
	public static final String COL_NAME_CH_NUM  = "_ch_numb";
	
	public  static final    int     MAX_COL     = 7;
	
	/**
	 * This order is a contract: index 0 is _id, and indexes 1 to 7 match the positions read by
	 * setDataFromCursor.
	 */
	private String[] allColumns = 
		{   COL_NAME_ROWID, COL_NAME_ACCOUNT,
			COL_NAME_PASSWORD,  COL_NAME_MODEL,
		    COL_NAME_ADDRESS, COL_NAME_ALIAS,
		    COL_NAME_PORT,
		    COL_NAME_CH_NUM
		};
	
	private SQLiteDatabase mDb;
    private final Context 	mCtx;
    private DatabaseHelper 	mDbHelper;
    /**
     * Row cap checked by InsertItem.
     */
    private final int       mMaxCnt     = 100; // MAX Items = 100
    
	public DevicesDBAdapter(Context ctx){ this.mCtx = ctx; }
	
	/**Open the database. If it cannot be opened, try to create a new instance of the database.
     * If it cannot be created, throw an exception to signal the failure
     *
     * @return this (self reference, allowing this to be chained in an initialization call)
     * @throws SQLException if the database could be neither opened or created*/	
    public DevicesDBAdapter open() throws SQLException
	{
		// DatabaseHelper does not create tables in onCreate or onUpgrade.
		mDbHelper = new DatabaseHelper(mCtx); //mDbHelper 是 class DatabaseHelper extends SQLiteOpenHelper
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {  mDbHelper.close(); }
	
	public   long   InsertItem(DeviceInfo info) {
	    long idx = 0;
	    
	    ContentValues content = new ContentValues();
        contentValuesConvert(content, info);
        
        try{
            Cursor _cursor = getAllRecords();
            
            // With more than 100 rows, meaning 101 or more, no row is added. Instead the last row
            // in query order is overwritten with the new values, and its _id from column 0 is
            // returned. Otherwise insert returns the new rowid, or -1 on failure.
            if( _cursor.getCount() > mMaxCnt ){
                _cursor.moveToLast();
                idx = _cursor.getLong(0);
                mDb.update(TABLE_NAME, content, COL_NAME_ROWID + "=" + idx, null);
            }
            else
                idx = mDb.insert(TABLE_NAME, null, content);
            _cursor.close();
        }
        catch(Exception e){
	        e.printStackTrace();
	    }
        // Stays 0 if an exception interrupted the insert or update.
        return  idx;
	}
	
	/**
	 * Returns true only if at least one row was removed.
	 */
	public boolean deleteItem(long rowId) { return mDb.delete(TABLE_NAME, COL_NAME_ROWID + "=" + rowId, null)>0; }
	
	public void updateRecords(long rowId, DeviceInfo info)
	{
	    try{
    		ContentValues args = new ContentValues();
    		contentValuesConvert(args, info);
    		
    		// Overwrites every mapped column of the matching row. A rowId that matches no row
    		// changes nothing.
    		mDb.update(TABLE_NAME, args, COL_NAME_ROWID + "=" + rowId, null);
	    }
	        catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	public   void   DelAllRecords() {
	    try{
	        mDb.delete(TABLE_NAME, null, null);
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	public Cursor getItem(long rowId) throws SQLException, Exception
	{
		Cursor mCursor = null;
		try{
		// Because rowId is the key, at most one row matches. moveToFirst positions the cursor on
		// that row, or leaves it empty when nothing matches.
		mCursor = mDb.query(true, TABLE_NAME, allColumns, COL_NAME_ROWID + "=" + rowId, null, null, null, null, null);
			if(mCursor != null) { mCursor.moveToFirst(); }
		}catch(Exception e){e.printStackTrace();}
		return mCursor;
	}
	
	public Cursor getAllRecords() {
	    Cursor  mCursor    =   null;
		try {
	        // Returns the cursor open and unpositioned, so the caller must close it. The result is
	        // null if the query threw.
	        mCursor = mDb.query(TABLE_NAME, allColumns, null, null, null, null, null);

		}catch(Exception e){ e.printStackTrace(); }

		return  mCursor;
	}	
	
	public void contentValuesConvert(ContentValues _cv, DeviceInfo _di) 
	{
		_cv.put(COL_NAME_ACCOUNT, _di.account);
		_cv.put(COL_NAME_PASSWORD, _di.password);
		_cv.put(COL_NAME_MODEL, _di.model);
		_cv.put(COL_NAME_ADDRESS, _di.address);
		_cv.put(COL_NAME_ALIAS, _di.alias);
		_cv.put(COL_NAME_PORT, _di.port);
		_cv.put(COL_NAME_CH_NUM, _di.ch_numb);
	}
	
	public boolean isExistAddress(String address)
	{
	    Cursor mCursor = null;
	    try{
	        // Case is ignored by upper-casing both the column and the argument. A null address
	        // throws inside the try, and the method returns false.
	        mCursor = mDb.query(TABLE_NAME, null, 
	                "UPPER(" + COL_NAME_ADDRESS + ")=?", new String[]{ address.toUpperCase() }, null, null, null, null);
	        if( mCursor != null ){
	            mCursor.moveToFirst();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDataFromCursor(mCursor);
                mCursor.close();
                return true;
	        }
	    }catch(Exception e){e.printStackTrace(); if (mCursor != null) mCursor.close();}
	    return  false;
	}
	
	
	/**
     * SQLite database helper class.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        private final int mMaxCnt = 100;
        private static final String DATABASE_NAME = "IOTCamViewer.db";
        /**
         * Because the version stays 1, onUpgrade is never triggered for an existing file.
         */
        private static final int DATABASE_VERSION = 1;
        public static final String DATABASE_TABLE = "devices";
        public static final String COL_NAME_ROWID = "_id";

        public DatabaseHelper(Context context)
        {
            super(  context, DATABASE_NAME, null, DATABASE_VERSION  );
        }

        /**
         * SQLiteOpenHelper calls this only when the database file does not exist yet. Here it
         * creates nothing.
         */
        @Override//當第一次呼叫getReadableDatabase時參考這個 onCreate只叫一次
        public void onCreate(SQLiteDatabase db) 
        {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }	
}
