package com.evvidor.KViewQR.device;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the pictures of the gallery popup: one row per image of the MediaStore cursor, its
 * columns bound to the row's views. getCursor() gives the row's _ID back on a tap.
 */
public class CacheAdapter extends SimpleCursorAdapter {

	public CacheAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
	}
}
