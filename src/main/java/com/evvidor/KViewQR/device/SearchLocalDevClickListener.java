/*
 * Starts a LAN search when the add button is clicked, unless one is already running. It resets the
 * activity's count, restamps the shared start row and shows a list holding only that row. It then
 * posts SearchLocalDevRunnable 100 ms later on the current thread's looper.
 */
package com.evvidor.KViewQR.device;

import android.os.Handler;
import android.text.format.Time;
import android.view.View;

import com.evvidor.KViewQR.R;

import java.util.HashMap;

class SearchLocalDevClickListener implements View.OnClickListener
{
	final SearchLocalDevActivity activity;
	private final HashMap itemStart;
	Time timeNow;
	SearchLocalDevClickListener(SearchLocalDevActivity ac , HashMap item )
	{
		activity = ac;
		itemStart = item;	
		timeNow = new Time();
	}
	
	@Override
	public void onClick(View view)
	{
		if(!activity.mIsSearching)
		{
			activity.mIsSearching = true;
	        activity.mFoundDevice = 0;
	        timeNow.setToNow();
	        itemStart.put("UID", timeNow.format("%H:%M:%S") + " " + activity.getString(R.string.szSearchStarted));
	        itemStart.put("IP", "");
	        activity.marraylistDevice.clear();
			activity.marraylistDevice.add(itemStart);
			activity.madapterDevice.notifyDataSetChanged();
			
			Handler handlerSearch = new Handler();
			handlerSearch.postDelayed(new SearchLocalDevRunnable(this), 100);   
		}			
	}	
}
