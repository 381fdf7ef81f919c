/*
 * Mutable record for one device, with string fields that default to empty. It can be built field
 * by field or in bulk, reset with clear, or filled from a newdevices cursor laid out in
 * DevicesDBAdapter column order.
 */
package com.evvidor.KViewQR;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceInfo
{
	public  static  final   String  BUNDLE_KEY_TO_EDITnADD	="to.edit.id";
	public  long	id	                                    =	0;
	public  String 	alias 		= "";
	public  String 	model 		= "";
	public  String 	uid 	    = "";
	public  String	address		= "";
	public  String	account		= "";
	public  String 	password 	= "";
	public  String 	port		= "";
	public  String	ch_numb 	= "";
	
	/**
	 * getDeviceInfoData returns this same list instance, so changes made by callers are visible
	 * here.
	 */
	private ArrayList<HashMap<String,Object>> listDeviceInfoData = new ArrayList<HashMap<String,Object>>();
	
	public DeviceInfo() { 	}
	
	public DeviceInfo(String _account, String _password, String _model, String _address, String _alias, String _port, String _ch_numb)
	{
		this.account	= _account;
		this.password	= _password;
		this.model		= _model;
		this.address	= _address;
		this.alias		= _alias;
		this.port		= _port;
		this.ch_numb	= _ch_numb;
	}	
	
	/**
	 * Resets every string field, including uid, but leaves id unchanged.
	 */
	public void clear()
	{
		this.account	= "";
		this.password	= "";
		this.model	 	= "";
		this.uid		= "";
		this.address	= "";
		this.alias		= "";
		this.port		= "";
		this.ch_numb	= "";
	}

	public ArrayList<HashMap<String, Object>> getDeviceInfoData() {
		return listDeviceInfoData;
	} 

	public static void isEmpty(DeviceInfo info) {
	
	}

	public void setDataFromCursor(Cursor cur) {
		// id is located by column name, while the other fields are read by position 1 to 7. This
		// assumes the cursor follows DevicesDBAdapter.allColumns order. uid is not read.
		id				= cur.getLong( cur.getColumnIndex(DevicesDBAdapter.COL_NAME_ROWID) );
		account			= cur.getString(1);
		password		= cur.getString(2);
		model			= cur.getString(3);
		address			= cur.getString(4);
		alias			= cur.getString(5);
		port			= cur.getString(6);
		ch_numb			= cur.getString(7);

	}
}
