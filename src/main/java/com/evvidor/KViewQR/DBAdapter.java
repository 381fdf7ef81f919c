package com.evvidor.KViewQR;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens IOTCamViewer.db, the file DevicesDBAdapter and FavoriteDBAdapter work on, and makes the
 * "newdevices" and "favorite" tables they use. The splash opens it first, reads the old "device"
 * table through getReadableDatabase and moves its rows into "newdevices".
 */
public class DBAdapter extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "IOTCamViewer.db";
	private static final int DATABASE_VERSION = 1;

	// Column order follows DevicesDBAdapter.allColumns, since rows are read back by position.
	private static final String CREATE_NEWDEVICES = "CREATE TABLE IF NOT EXISTS "
			+ DevicesDBAdapter.TABLE_NAME + " ("
			+ DevicesDBAdapter.COL_NAME_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DevicesDBAdapter.COL_NAME_ACCOUNT + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_PASSWORD + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_MODEL + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_ADDRESS + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_ALIAS + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_PORT + " TEXT, "
			+ DevicesDBAdapter.COL_NAME_CH_NUM + " TEXT)";

	private static final String CREATE_FAVORITE = "CREATE TABLE IF NOT EXISTS "
			+ FavoriteDBAdapter.TABLE_NAME + " ("
			+ FavoriteDBAdapter.COL_NAME_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FavoriteDBAdapter.COL_NAME_FAVNAME + " TEXT, "
			+ FavoriteDBAdapter.COL_NAME_LAY_TYPE + " TEXT, "
			+ FavoriteDBAdapter.COL_NAME_VIEWS_DATA + " TEXT)";

	public DBAdapter(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens (or creates) the database, which makes sure both tables exist.
	 */
	public DBAdapter open() throws SQLException
	{
		getWritableDatabase();
		return this;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_NEWDEVICES);
		db.execSQL(CREATE_FAVORITE);
	}

	/**
	 * A file already at version 1 (an older one holding only "device", or one first opened by the
	 * other adapters, whose helpers create nothing) skips onCreate, so the tables are made here too.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		if (!db.isReadOnly())
			onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
