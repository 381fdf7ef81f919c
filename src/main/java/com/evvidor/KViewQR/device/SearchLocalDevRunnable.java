/*
 * Runs one LAN search through the device control held by DeviceSettingActivity and turns each
 * result into a list row for SearchLocalDevActivity. The device name decides each row's Name and
 * Protocol, and checkDeviceExist marks and appends the row. A summary row with the found count
 * follows, then mIsSearching is cleared so another search can start.
 */
package com.evvidor.KViewQR.device;

import com.evvidor.KViewQR.R;
import com.evvidor.jarkview.DeviceControl;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.HashMap;

class SearchLocalDevRunnable implements Runnable {
	final SearchLocalDevClickListener listener;
	
	SearchLocalDevRunnable(SearchLocalDevClickListener searchlistener){
		listener = searchlistener;
	}
	
	@Override
	public void run() {
		DeviceControl mJarKViewDeviceControl = DeviceSettingActivity.mJarKViewDeviceControl;
		st_LanSearchInfo2[] arrayResult = mJarKViewDeviceControl.deviceSearchOnLan2();
		if(arrayResult != null)
		{
			for(st_LanSearchInfo2 data:arrayResult)
			{
				String szDeviceName = (data == null || data.DeviceName == null) ? "" : new String(data.DeviceName).trim();
				if(data != null)
				{
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("UID", new String(data.UID));
					item.put("IP", new String(data.IP));
					
					// The device name prefix tells the protocol ("1:" or "2:"); no name or any other name means protocol 0
					if( data.DeviceName == null || szDeviceName.equals("") ){
						
						listener.activity.mFoundDevice++;
						item.put("Name", "0:");
						item.put("Protocol", "0:");
					}else{
						
						if(szDeviceName.startsWith("1:"))
						{
							listener.activity.mFoundDevice++;
							// The protocol digit is appended to the UID, so UID ABC with name
							// 1:Cam yields UID ABC1, Name Cam and Protocol 1:.
							item.put("UID", new String(data.UID)+"1");
							item.put("Name", szDeviceName.substring(2));
							item.put("Protocol", "1:");
						}else if(szDeviceName.startsWith("2:")){
							listener.activity.mFoundDevice++;
							item.put("UID", new String(data.UID)+"2");
							item.put("Name", szDeviceName.substring(2));
							item.put("Protocol", "2:");
						}else{
							// Any other name is a P2P device's own name.
							listener.activity.mFoundDevice++;
							item.put("Name", szDeviceName);
							item.put("Protocol", "0:");
						}
					}					
	                listener.activity.checkDeviceExist(data, item);
				}
			}
		}
		else
		{
			// A null result adds no device rows, and the summary row below then reports a count of
			// zero, as the listener reset it.
			listener.activity.mHandlerSearch.sendEmptyMessage(2);
		}
		
		listener.timeNow.setToNow();
		HashMap<String,String> itemEnd = new HashMap<String, String>() ;
		itemEnd.put("NEW", "Old");
        itemEnd.put("UID", listener.timeNow.format("%H:%M:%S") + " " + listener.activity.getString(R.string.szSearComplete));
        itemEnd.put("IP", " " + listener.activity.getString(R.string.szFoundDevice) + " " + listener.activity.mFoundDevice);
        
        listener.activity.marraylistDevice.add(itemEnd);	               
		listener.activity.madapterDevice.notifyDataSetChanged();		
		// Clearing the flag last lets the next buttonAdd click start a fresh search.
		listener.activity.mIsSearching = false;
	}	
}
