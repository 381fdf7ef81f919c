/*
 * Wraps a SQLite table of saved favorites, each row holding a name, a layout type and a views-data
 * string, behind insert, delete, query and clear operations. A caller constructs it with a
 * Context, calls open() to build the helper and get a writable database, uses the item methods,
 * and ends with close(). The instance data methods all read mDb, so they must follow open().
 * Inserts read the whole table first to choose between adding a row and overwriting one, which
 * stops the table's growth. Query methods hand back raw cursors that the caller must close, and
 * most data methods log and swallow exceptions instead of throwing them.
 */
package com.evvidor.KViewQR;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDBAdapter {

	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context mCtx;
	/**
	 * Row ceiling checked by InsertItem; the test there is a strict greater-than, so the table
	 * grows to 101 rows before any row is overwritten.
	 */
	private final int mMaxCnt = 100;

	/**
	 * Closes the helper and the database opened in open(); calling it before open() throws a
	 * NullPointerException because mDbHelper is still null.
	 */
	public void close() 
	{
		mDbHelper.close();
	}

	public FavoriteDBAdapter(Context ctx) {
		mCtx = ctx;
	}


	/**
	 * Each call builds a new helper, and returning this lets construction and opening chain in one
	 * expression.
	 */
	public FavoriteDBAdapter open() throws SQLException 
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Returns the row id written: the new id from insert, which SQLiteDatabase reports as -1 on
	 * failure, or the id of the overwritten row once the table is past the cap, or 0 when an
	 * exception occurs before an id is obtained.
	 */
	public long InsertItem(String fav_name, int type, String html) 
	{
		long idx = 0;
		try{
			ContentValues content = new ContentValues();
			contentValuesConvert(content, fav_name, type, html); 

			// Loads every row only to count them and to reach the last one; if the query failed
			// this is null, getCount throws, and the catch leaves the result at 0.
			Cursor _cursor = getAllRecords();

			// once the table is full, the last record is overwritten
			if( _cursor.getCount() > mMaxCnt ) {
				// Example: with 100 rows the count is not above 100, so a 101st row is inserted;
				// with 101 rows the cursor moves to the last row of the unordered query, and
				// column 0, the _id from allColumns, picks the row whose values are replaced.
				_cursor.moveToLast();
				idx = _cursor.getLong(0);
				mDb.update(TABLE_NAME, content, COL_NAME_ROWID + "=" + idx, null);
			}else {
				idx = mDb.insert(TABLE_NAME, null, content); 
			}
			_cursor.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return idx;
	}
	/**
	 * Returns true only when at least one row with that id was removed; an unknown id yields
	 * false.
	 */
	public boolean deleteItem(long rowId) {
		return mDb.delete(TABLE_NAME, COL_NAME_ROWID + "=" + rowId, null) > 0;
	}

	public void updateRecords(long rowId, DeviceInfo device)
	{
		try{
			ContentValues _cv = new ContentValues();

			mDb.update(TABLE_NAME, _cv, COL_NAME_ROWID + "=" + rowId, null);   
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	//delete all
	public void DelAllRecords()
	{
		try{
			// A null where clause removes every row but keeps the table.
			mDb.delete(TABLE_NAME, null, null);     	
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	//get only one record
	public Cursor getItem(long rowId) throws SQLException, Exception 
	{
		Cursor mCursor = null;
		try{
			mCursor = mDb.query(true, TABLE_NAME, allColumns , COL_NAME_ROWID + "=" + rowId, null, null, null, null, null);

			// When no row matches, moveToFirst returns false and the caller gets an empty cursor;
			// a failed query returns null instead.
			if(mCursor != null){
				mCursor.moveToFirst();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Returns every row with the four allColumns in that order and no ordering clause, or null if
	 * the query throws.
	 */
	public Cursor getAllRecords() 
	{
		Cursor mCursor = null;
		try{
			mCursor = mDb.query(TABLE_NAME, allColumns, null, null, null, null, null);      	
		}catch(Exception e){
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Fills the caller's ContentValues with the three data columns; the layout type is stored as
	 * its decimal string, so 3 becomes "3".
	 */
	public void contentValuesConvert(ContentValues _cv, String fav_name, int layoutType, String viewsData) 
	{
		_cv.put(COL_NAME_FAVNAME, fav_name);
		_cv.put(COL_NAME_LAY_TYPE, String.valueOf(layoutType));
		_cv.put(COL_NAME_VIEWS_DATA, viewsData);
	}

	public static void setDataFromCursor(Cursor cur)
	{
		cur.getLong( cur.getColumnIndex(COL_NAME_ROWID));
		cur.getString(1);
		cur.getString(2);
		cur.getString(3);
	}
	/**
	 * Joins with commas and no trailing separator: {"a","b","c"} gives "a,b,c", and an empty array
	 * gives an empty string.
	 */
	public static String convertArrayToString(String[] array){
		String str = "";
		for (int i = 0;i<array.length; i++) {
			str = str+array[i];
			// Do not append comma at the end of last element
			if(i<array.length-1){
				str = str+",";
			}
		}
		return str;
	}
	/**
	 * Reverses convertArrayToString only when no element contains a comma; String.split also drops
	 * trailing empty strings, so "a,b," gives two elements.
	 */
	public static String[] convertStringToArray(String str){
		return str.split(",");
	}

	/**
	 * Column order matters: InsertItem reads the row id with getLong(0), so _id must stay first.
	 */
	private String[] allColumns = new String[] {
			COL_NAME_ROWID,
			COL_NAME_FAVNAME,
			COL_NAME_LAY_TYPE,
			COL_NAME_VIEWS_DATA
	};


	public static class DatabaseHelper extends SQLiteOpenHelper {
		public static final String COL_NAME_ROWID = "_id";

		public static final String DATABASE_TABLE = "devices";

		private final int mMaxCnt = 100;

		/**
		 * Opens the named file at schema version 1 through SQLiteOpenHelper, which creates or
		 * upgrades it on the first getWritableDatabase call.
		 */
		public DatabaseHelper(Context context) {
			super(context, "IOTCamViewer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	} 

	// favorite table
	public static final String TABLE_NAME = "favorite";
	/**
	 * Queries build their where clause by concatenation, as "_id=" followed by the numeric rowId.
	 */
	public static final String COL_NAME_ROWID = "_id";
	public static final String COL_NAME_FAVNAME = "_fav_name";
	public static final String COL_NAME_LAY_TYPE = "_layout_type";
	public static final String COL_NAME_VIEWS_DATA = "_views_data";



	public static final String BUNDLE_KEY_TO_EDITnADD = "to.edit.id";
}
