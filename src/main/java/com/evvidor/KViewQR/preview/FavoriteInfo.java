/*
 * Holds one saved favorite: its database id, name, layout and the comma-joined slot string that
 * setMainSource reads in pairs of VIEW_DATA_COL_CNT fields.
 */
package com.evvidor.KViewQR.preview;

import android.database.Cursor;

public class FavoriteInfo {

	public final static int VIEW_DATA_COL_CNT = 2;

	public long id = 0;
	public String favoriteName = "";
	public LayoutSource.ELayoutType layoutType = LayoutSource.ELayoutType.LAY_1;
	public String viewsDataString = "";
	
	public void setLayoutType(LayoutSource.ELayoutType _layoutType){
		layoutType = _layoutType;
	}
	
	public LayoutSource.ELayoutType getLayoutType(){
		return layoutType;
	}
	public void setDataFromCursor(Cursor cur)
	{
		id = cur.getLong(cur.getColumnIndex("_id"));
        favoriteName = cur.getString(1);
        // Column 2 holds the layout's ordinal as text, so "2" gives LAY_2X2; text that is not a
        // number or is out of range throws.
        layoutType = LayoutSource.ELayoutType.values()[Integer.valueOf(cur.getString(2))];
        viewsDataString = cur.getString(3);
	}
}
