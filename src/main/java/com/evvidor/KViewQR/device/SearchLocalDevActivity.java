/*
 * Runs a LAN search for devices and lets the user pick a newly found one to return to the calling
 * screen. The list starts with a timestamped "search started" row. onCreate schedules a message
 * that clicks buttonAdd, whose SearchLocalDevClickListener clears the list and posts
 * SearchLocalDevRunnable. The runnable appends one row per device and then a summary row.
 * checkDeviceExist marks each found row New or Old against DeviceSettingActivity.lvData. The
 * listener and runnable write mIsSearching, mFoundDevice and marraylistDevice directly, all on the
 * main thread through Handlers.
 */
package com.evvidor.KViewQR.device;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.KViewQR.BadgeView;
import com.evvidor.KViewQR.NewKViewUtility;
import com.evvidor.KViewQR.R;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLocalDevActivity extends Activity implements AdapterView.OnItemClickListener{

	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private ListView lvDevice;
	
	private final int HANDLER_WHAT_Search = 1;
	private final int HANDLER_WHAT_NotFound = 2;
	private final int HANDLER_WHAT_DataChanged = 3;
	private final int HANDLER_WHAT_Clicked = 4;
	
	/**
	 * Rows shown by MyAdapter: index 0 is the start row, then the found devices, then the summary
	 * row once a search ends. Every map holds UID, IP and NEW, and device rows also hold Name and
	 * Protocol.
	 */
	ArrayList<HashMap<String, String>> marraylistDevice = new ArrayList<HashMap<String, String>>();
	private DeviceAdapter listItemAdapter;
	MyAdapter madapterDevice;
	
	private final String FieldUID = "UID";
	private final String FieldIP = "IP";
	private final String FieldNEW = "NEW";
	private final String FieldName = "Name";
	private final String FieldProtocol = "Protocol";
	
	BadgeView badge;
	/**
	 * Set by the click listener and cleared by the runnable; while true, further clicks on
	 * buttonAdd do nothing.
	 */
	boolean mIsSearching;
	/**
	 * Number of device rows from the current search; onItemClick uses it to tell device rows from
	 * the start and summary rows.
	 */
	int mFoundDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_local_dev);
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
        
		SharedPreferences settings = getSharedPreferences("SytSettings", MODE_PRIVATE);
        if(settings.getBoolean("setting.fullscreen", false))
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        lvDevice = (ListView)findViewById(R.id.listViewDevice);
        lvDevice.setOnItemClickListener(this);
        
        HashMap<String, String> itemStart = new HashMap<String, String>();
        Time timeNow = new Time();
        timeNow.setToNow();
        // The start row is marked Old so it never gets the New badge; the listener reuses and
        // restamps this same map on each search.
        itemStart.put("NEW", "Old");
        itemStart.put(FieldUID, timeNow.format("%H:%M:%S") + " " + getString(R.string.szSearchStarted));
        itemStart.put(FieldIP, "");
        
        marraylistDevice.add(itemStart);
        madapterDevice = new MyAdapter(this, marraylistDevice, R.layout.search_local_list_item, new String[]{FieldUID, FieldIP, "NEW"}, new int[]{android.R.id.text1, android.R.id.text2, R.id.addNew});
        lvDevice.setAdapter(madapterDevice);
        
        findViewById(R.id.buttonAdd).setOnClickListener(new SearchLocalDevClickListener(this , itemStart));
        
        // Start the first search shortly after the screen opens
        mHandlerSearch.sendEmptyMessageDelayed(HANDLER_WHAT_Search, 250);                 
	}
	
	public class MyAdapter extends SimpleAdapter{
		Context context;
		
		public MyAdapter(Context context,
						List<? extends Map<String, ?>> data, int resource,
						String[] from, int[] to){
			super(context, data, resource, from, to);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Row text is read straight from marraylistDevice, the same list given to the
			// superclass, and a red New badge is attached to the title of rows marked New.
			View view = LayoutInflater.from(context).inflate(R.layout.search_local_list_item, null);
			TextView textTitle = (TextView)view.findViewById(android.R.id.text1);
			textTitle.setText(marraylistDevice.get(position).get(FieldUID));
			TextView textIP = (TextView)view.findViewById(android.R.id.text2);
			textIP.setText(marraylistDevice.get(position).get(FieldIP));
			
			if(marraylistDevice.get(position).get(FieldNEW).equals("New"))
			{
				badge = new BadgeView(context, textTitle);
				badge.setText("New");
				badge.setTextColor(Color.WHITE);
				badge.setBadgeBackgroundColor(Color.RED);
				badge.setTextSize(12);
				badge.show();
			}
			return view;
		}	
	}
	
	
	Handler mHandlerSearch = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == HANDLER_WHAT_Search)
			{
				// The search starts through a simulated click, so the listener's mIsSearching
				// guard also covers the first search.
				findViewById(R.id.buttonAdd).performClick();
			}
			else if(msg.what == HANDLER_WHAT_NotFound)
			{
				
			}
			else if(msg.what == HANDLER_WHAT_DataChanged)
			{
				madapterDevice.notifyDataSetChanged();
			}
			else if(msg.what == HANDLER_WHAT_Clicked)
			{
				Toast.makeText(getApplication(), "clicked", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void checkDeviceExist(st_LanSearchInfo2 data , HashMap<String, String> item)
	{
		// Counts stored devices whose content equals this row's UID, including any protocol digit
		// the runnable appended. A match marks the row Old; no match marks it New.
		int checkNew = 0;
		for(int i = 0; i<DeviceSettingActivity.lvData.size();i++){
			if(item.get(FieldUID).equals(DeviceSettingActivity.lvData.get(i).get(DeviceAdapter.ITEM_KEY_CONTENT)))
			{
				checkNew++;
			}
			
		}
		if(checkNew>0)
		{
			item.put(FieldNEW, "Old");
		}
		else {
			item.put(FieldNEW, "New");
		}
		
		marraylistDevice.add(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if(parent == lvDevice){
			// Only rows 1 to mFoundDevice are devices. With three found, rows 0 and 4 are the
			// start and summary rows, and clicks on them do nothing.
			if(pos>0 && pos<mFoundDevice+1)
			{
				HashMap<String, String> item = marraylistDevice.get(pos);
				if(item.get(FieldNEW).equals("New"))
				{
					// A new device is returned as SCAN_RESULT with its UID, and its protocol
					// prefix under the model key, then this screen closes.
					Intent dataResult = new Intent();
					dataResult.putExtra("SCAN_RESULT", item.get(FieldUID));
					dataResult.putExtra(DeviceAdapter.ITEM_KEY_MODEL, item.get(FieldProtocol));
					setResult(RESULT_OK, dataResult);
					finish();
				}
				else {
					// An Old device only brings up a message box with its UID, and the screen
					// stays open.
					String szExist = getResources().getString(R.string.szExistedDevice);
					NewKViewUtility.dlgMessageBox(this, item.get(FieldUID) + "\n" + szExist);
				}
			}
		}
	}
	
	public void onClick(View view)
	{
		int nId = view.getId();
		if(nId == R.id.buttonBack)
		{
			finish();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
