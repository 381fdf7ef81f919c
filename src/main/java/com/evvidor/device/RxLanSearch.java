/*
 * Runs a LAN device search through JniRxMedia and collects the replies. start creates and logs in
 * the native object once, registers this instance as its data updater, clears earlier results and
 * starts the search. Replies arrive through onRxParamCallback: each device-type entry is appended
 * to mList, and an entry with empty content sets isCompleted. Callers poll isCompleted, then read
 * results by index with getCount, getP2P and getDeviceInfo1.
 */
package com.evvidor.device;

import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.StructureOfRxParam;
import com.evvidor.rxmedia.data.StructureOfRxParam.RxLanDevice;
import com.evvidor.rxmedia.data.StructureOfRxParam.RxParamHeader;

import java.util.LinkedList;

public class RxLanSearch implements DataObserver
{
	public class RxLanSearchResult
	{
		String ip;
		String devicename;
		String macaddress;
		String p2p;
	}
	
	JniRxMedia mJniRxMedia;
	LinkedList<RxLanDevice> mList = new LinkedList<RxLanDevice>();
	boolean isCompleted = false;
	
	public void start ()
	{
		if (mJniRxMedia == null)
		{
			mJniRxMedia = new JniRxMedia();
			// Login uses four empty strings; later start calls reuse this object and only reset
			// the results.
			mJniRxMedia.login(new String[] {"", "", "", ""}, -1, 0);
			mJniRxMedia.setDataUpdater(this);
		}
		mList.clear();
		
		isCompleted = false;
		mJniRxMedia.jniLanSearch();
	}
	
	public boolean isCompleted ()
	{
		return isCompleted;
	}
	
	/**
	 * Returns a 1-based position so 0 can mean not found: a match at list index 2 returns 3.
	 */
	public int hasDeviceP2P (String P2P)
	{
		for (int n = 0; n < mList.size(); n++)
		{
			RxLanDevice deviceNew = mList.get(n);
			if (deviceNew.getP2P().compareTo(P2P) == 0)
			{
				return n + 1;
			}
		}
		return 0;
	}
	
	public int getCount ()
	{
		return mList.size();
	}
	
	/**
	 * An index at or past the end yields an empty string rather than an exception.
	 */
	public String getP2P (int nElemt)
	{
		if (nElemt < mList.size())
		{
			RxLanDevice deviceNew = mList.get(nElemt);
			return deviceNew.getP2P();
		}
		return "";
	}
	
	/**
	 * Out-of-range indexes return null, unlike getP2P, which returns an empty string.
	 */
	public String[] getDeviceInfo1(int index)	// IP, Name, MAC, P2P
	{
		if (index < mList.size())
		{
			RxLanDevice deviceNew = mList.get(index);
			return new String[] {
					deviceNew.getIP(), 
					deviceNew.getDevicename(),
					deviceNew.getMacAddress(),
					deviceNew.getP2P()
			};
		}
		return null;
	}

	public void viewUpdate(int dvrId, int channel) {}
	public void ViewInfoUpdate(int type, int data, int reserve, int dvrId, int channel) {}
	public void dataNativeToJava(byte[] data, int dvrId, int channel, int frameType, int frameNumber) {}

	public void onRxParamCallback(byte[] param) 
	{
		// Null buffers and headers of any other type are ignored.
		if (param != null)
		{
			RxParamHeader header = StructureOfRxParam.getRxParamHeader(param);
			// LAN search result; an empty content marks the end of the search
			if (
					header.type == StructureOfRxParam.IdxRxParamDevice
				)
			{
				if (header.sizeContent == 0)
				{
					isCompleted = true;
				}
				else
				{
					RxLanDevice deviceNew = new RxLanDevice();
					// The device fields are parsed from the whole callback buffer, not just its
					// content part.
					deviceNew.set(param, true);
					mList.add(deviceNew);
				}
			}
		}
	}

	public void onRxVideoFrameData(int dvrId, int channel, int frameType, int frameNumber, long timeStamp, byte[] headerRx,byte[] data) {}
}
