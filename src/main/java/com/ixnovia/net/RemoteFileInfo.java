/*
 * Holds one remote file's time, name, size, channel number and per-channel type as public fields;
 * Print logs each field at verbose level.
 */
package com.ixnovia.net;

import android.util.Log;

public class RemoteFileInfo
{
	public String FileTime;    //文件时间 
	public String name;       //文件名
	public int  nFileSize;    // 文件大小
	public int  nChannel;    //  文件通道号
	public int  nType;      //通道上文件的类型
	
	void Print(String TAG)
	{
		Log.v(TAG, "FileTime =" + FileTime);
		Log.v(TAG, "name =" + name);
		Log.v(TAG, "nFileSize =" + nFileSize);
		Log.v(TAG, "nChannel =" + nChannel);
		Log.v(TAG, "nType =" + nType);
	}
}
