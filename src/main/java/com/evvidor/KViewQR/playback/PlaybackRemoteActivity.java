/*
 * A screen for finding one day's recordings on one channel of a remote recorder and opening a
 * player for a chosen recording. onCreate reads the connection details from the intent and builds
 * the channel and date popups. The search button calls searchRemoteFiles, which allocates and
 * connects a device through the shared DeviceControl and starts ThreadSearch. That thread polls
 * mDeviceState, which dsnDeviceStateChanged sets, until the state reaches 3. It then asks for a
 * file search and waits until an rflFound callback sets mSearchResultReported or 15 seconds pass.
 * Every change to the result list is posted to mHandler, and a click on a recording row starts
 * PlayerActivity.
 */
package com.evvidor.KViewQR.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.PlaySpeedSeekBar.ChangeImgBtnEffect;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.Utility;
import com.evvidor.KViewQR.device.DeviceSettingActivity;
import com.evvidor.KViewQR.preview.PreviewActivity;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import tw.com.evvidor.DefAVIOCtrlKG;

public class PlaybackRemoteActivity extends Activity implements DeviceControl.IDeviceStateNotification {

	/**
	 * Intent extra keys. onCreate reads all seven, and the file-list click reuses the address,
	 * account, password, model and port keys when it starts PlayerActivity.
	 */
	public final static String KeyAlias = "alias";
	public final static String KeyAddress = "address";
	public final static String KeyAccount = "account";
	public final static String KeyPassword = "password";
	public final static String KeyModels = "models";
	public final static String KeyPorts = "ports";
	public final static String KeyChannels = "channels";

	private ListView lvPopWinCh = null;
	private PopupWindow popupWindowCh = null;
	private PopupWindow popupWindowDate = null;

	private WheelView month = null;
	private WheelView year = null;
	private WheelView day = null;

	private DevicesDBAdapter mDatabaseHelper = null;

	private TextView tvTitle = null;

	/**
	 * The day to search. updateDays clears it and sets it to local midnight of the chosen date,
	 * and ThreadSearch reads its millis as the start of the search window.
	 */
	Calendar mCalendarSearch = Calendar.getInstance();
	/**
	 * The year when the screen was built. Year wheel index 1 means this year and index 0 means the
	 * year before, because updateDays computes the year as mYearOffset - (1 - index).
	 */
	int mYearOffset = mCalendarSearch.get(Calendar.YEAR);

	/**
	 * Read from DeviceSettingActivity's static field when this object is constructed. onDestroy
	 * sets it to null, which is why ThreadSearch keeps its own copy.
	 */
	DeviceControl mDeviceControl = DeviceSettingActivity.mJarKViewDeviceControl;

	String mAlias = null;
	String mAddress = null;
	String mAccount = null;
	String mPassword = null;
	String mModel = null;
	/**
	 * Replaced in onCreate by the ports extra, so it holds null if the intent lacks that extra.
	 */
	String mPort = "0";
	/**
	 * Set to 16, 8, 4 or 1 from the channels extra and to 0 for any other text. It sizes the
	 * channel popup.
	 */
	int mChannels = 0;
	/**
	 * mChannelSelected indexes arrayStringCh and follows the popup. ThreadSearch copies it into
	 * mChannelOfSearch when a search starts, so rows from that search keep the channel that was
	 * searched.
	 */
	int mChannelSelected = 0;
	int mChannelOfSearch = 0;
	/**
	 * Non-null while a search runs. searchRemoteFiles starts a thread only when this is null, and
	 * ThreadSearch.run clears it on exit, so search presses during a running search are ignored.
	 */
	Thread mThreadSearch = null;
	Thread mThreadExit = null;
	/**
	 * mDeviceCurrent is the handle from deviceAlloc. mDeviceState is the last reported state: 3
	 * counts as connected, and 0, 1 and 2 count as still connecting.
	 */
	Object mDeviceCurrent = null;
	int mDeviceState = 0;
	SimpleAdapter mAdapterRemoteFileList;
	/**
	 * mSearchContinue is cleared by closeCurrentDevice to stop ThreadSearch's waits.
	 * mSearchResultReported is set by rflFound when the device reports its last batch.
	 */
	boolean mSearchContinue = false;
	boolean mSearchResultReported = false;

	/**
	 * Backing list of the file list view. remoteFileListInit makes the status row the first entry
	 * of each search, which is why the file click ignores position 0.
	 */
	private ArrayList<Map<String, ?>> mListMapRemoteFile = new ArrayList<Map<String, ?>>();

	/**
	 * A true mark means a recording row and false means a status row. FieldInfoTime holds STimeDay
	 * bytes on recording rows and epoch millis on status rows.
	 */
	private final String FieldDescMark = "displayMark";//Marks a file entry
	private final String FieldInfoType = "type";//Raw type
	private final String FieldInfoTime = "time";//Raw time
	private final String FieldInfoChecked = "checked";
	
	
	/**
	 * The only two keys the list adapter shows, bound to text1 and text2.
	 */
	private final String FieldDescType = "displayType";//Display their Type
	private final String FieldDescTime = "displayTime";//Display their Time

	
	/**
	 * Unpadded "y-M-d" text of the chosen date, written by updateDays and reused when the channel
	 * changes.
	 */
	String _data;

	/**
	 * Reasons passed to remoteFileListFail. ThreadSearch uses 0 to mean no failure.
	 */
	private final int ListFailReasonTimeout = 1;
	private final int ListFailReasonNotConnected = 2;

	private int WhatFileListChanged = 1;

	/**
	 * True when opened from the preview screen. searchRemoteFiles then forces mDeviceState to 3
	 * instead of connecting and registering for state changes.
	 */
	boolean PreviewToPlaybackPage = false;

	/**
	 * The searched date (zero-based month), saved at search start, because SearchChannelObject
	 * results carry only hour, minute and second.
	 */
	int mNoteYear;
	int mNoteMonth;
	int mNoteDay;

	ImageButton buttonSearch; 


	
///****************************************************************************//
///07:	ACTIVITY Initial
///****************************************************************************//
	String[] arrayStringCh;

	/**
	 * Built during construction, so it handles messages on the main thread. The search thread
	 * posts rows here instead of touching mListMapRemoteFile, and the adapter's list is changed
	 * nowhere else.
	 */
	private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WhatFileListChanged) {
					// Rows are changed here, with their notify: arg1 1 clears the list first, obj is a row to add.
					if (msg.arg1 == 1)
						mListMapRemoteFile.clear();
					// An empty message (obj null) only refreshes the view.
					if (msg.obj != null)
						mListMapRemoteFile.add((Map<String, ?>) msg.obj);
					mAdapterRemoteFileList.notifyDataSetChanged();
				}
			}

	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private HashMap<String, Object> infoFileNew(String time, String desc, boolean isFile, int type, long millis, boolean checked) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("time", time);
		item.put("desc", desc);
		item.put("isFile", isFile);
		item.put("type", type);
		item.put("millis", millis);
		item.put("checked", checked);
		return item;
	}

	/**
	 * Starts a new result list. arg1 = 1 makes the handler drop the previous search's rows before
	 * it adds this status row. Its time is the current instant, shown in the default time zone by
	 * SimpleDateFormat's default pattern.
	 */
	private void remoteFileListInit() {
		if (mListMapRemoteFile != null) {

			HashMap<String, Object> item = new HashMap<String, Object>();
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.setTimeZone(TimeZone.getDefault());
			item.put(FieldDescMark, false);
			item.put(FieldInfoType, 1);
			item.put(FieldInfoTime, calendar.getTimeInMillis());
			item.put(FieldInfoChecked, false);
			item.put(FieldDescType, getResources().getString(R.string.szSearchStarted));
			item.put(FieldDescTime, dateFormat.format(calendar.getTime()));
			mHandler.obtainMessage(WhatFileListChanged, 1, 0, item).sendToTarget();
		}

		mHandler.sendEmptyMessage(WhatFileListChanged);
	}

	/**
	 * Adds a recording row from the binary responses. Type 0 is a normal recording and 1 is
	 * motion. The raw STimeDay bytes become the player's "Time" extra, and the millis stored under
	 * "GMTProblem" are forwarded by the file click when present.
	 */
	private void remoteFileListAdd(int type, AVIOCTRLDEFs.STimeDay time, boolean checked) {
		if (mListMapRemoteFile != null) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(FieldDescMark, true);
			item.put(FieldInfoType, type);
			item.put(FieldInfoTime, time.toByteArray());
			item.put(FieldInfoChecked, checked);

			switch (type) {
				case 0: 
					item.put(FieldDescType, getResources().getString(R.string.szNormalRecord));
				break;
				case 1:
					item.put(FieldDescType, getResources().getString(R.string.szMotion));
				break;
				default:
					item.put(FieldDescType, getResources().getString(R.string.szUnknowType) + " " + type);
				break;
			}

			item.put(FieldDescTime, time.getLocalTime());
			Log.w("STime", "STime = " + time.getTimeInMillis());
			item.put("GMTProblem", time.getTimeInMillis());
			item.put("PlaybackFilesTime",  time.getTimeInMillis());
			
			mHandler.obtainMessage(WhatFileListChanged, item).sendToTarget();
		}
	}

	/**
	 * Adds a row for SearchChannelObject results. In this overload type 1 is a normal recording
	 * and 2 is motion, unlike the other overloads. MONTH gets + 1 because Calendar months start at
	 * 0. No "GMTProblem" key is stored, so the player gets no such extra for these rows.
	 */
	private void remoteFileListAdd(int type, Calendar calendarTime) {
		if (mListMapRemoteFile != null) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(FieldDescMark, true);
			item.put(FieldInfoType, type);
			item.put(FieldInfoTime, AVIOCTRLDEFs.STimeDay.parseContent(
				calendarTime.get(Calendar.YEAR), calendarTime.get(Calendar.MONTH) + 1, calendarTime.get(Calendar.DAY_OF_MONTH),
				calendarTime.get(Calendar.DAY_OF_WEEK), calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE),
				calendarTime.get(Calendar.SECOND)));
			item.put(FieldInfoChecked, false);

			switch (type) {

				case 1:
					item.put(FieldDescType, getResources().getString(R.string.szNormalRecord));
				break;
				case 2:
					item.put(FieldDescType, getResources().getString(R.string.szMotion));
				break;
				default:
					item.put(FieldDescType, getResources().getString(R.string.szUnknowType) + " " + type);
				break;
				
			}
			item.put(FieldDescTime, calendarTime.getTime().toLocaleString());
			item.put("PlaybackFilesTime",  calendarTime.getTimeInMillis());
			
			mHandler.obtainMessage(WhatFileListChanged, item).sendToTarget();
		}
	}

	/**
	 * Reads timeString as fixed-width digits: characters 0-3 year, 4-5 month (minus 1 for
	 * Calendar), 6-7 day, 8-9 hour, 10-11 minute, 12-13 second. A string shorter than 14
	 * characters throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException. Type 0 is normal and 1 is motion.
	 */
	private void remoteFileListAdd(int type, String timeString) {
		if (mListMapRemoteFile != null) {
			HashMap<String, Object> item = new HashMap<String, Object>();

			Calendar calendarTime = Calendar.getInstance();//Local Time	
			// Clearing zeroes the milliseconds that getInstance took from the current time, so
			// PlaybackFilesTime falls on a whole second.
			calendarTime.clear();
			calendarTime.set(Integer.valueOf(timeString.substring(0,4)), 
					Integer.valueOf(timeString.substring(4,6)) - 1, 
					Integer.valueOf(timeString.substring(6,8)), 
					Integer.valueOf(timeString.substring(8, 10)), 
					Integer.valueOf(timeString.substring(10,12)), 
					Integer.valueOf(timeString.substring(12,14)));
			item.put(FieldDescMark, true);
			item.put(FieldInfoType, type);
			item.put(FieldInfoTime, AVIOCTRLDEFs.STimeDay.parseContent(
				calendarTime.get(Calendar.YEAR), calendarTime.get(Calendar.MONTH) + 1, calendarTime.get(Calendar.DAY_OF_MONTH),
				calendarTime.get(Calendar.DAY_OF_WEEK), calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE),
				calendarTime.get(Calendar.SECOND)));
			item.put(FieldInfoChecked, false);

			switch (type) {

				case 0:
					item.put(FieldDescType, getResources().getString(R.string.szNormalRecord));
				break;
				case 1:
					item.put(FieldDescType, getResources().getString(R.string.szMotion));
				break;
				default:
					item.put(FieldDescType, getResources().getString(R.string.szUnknowType) + " " + type);
				break;
				
			}
			item.put(FieldDescTime, calendarTime.getTime().toLocaleString());
			item.put("PlaybackFilesTime",  calendarTime.getTimeInMillis());
			
			mHandler.obtainMessage(WhatFileListChanged, item).sendToTarget();
		}
	}

	/**
	 * Closing status row of type 3 that shows the reason text. An unknown reason has its number
	 * appended, e.g. "(<unknown> 5)".
	 */
	private void remoteFileListFail(int reason) {//Fail reason
		if (mListMapRemoteFile != null) {
			final int typeSearchEnd = 3;
			HashMap<String, Object> item = new HashMap<String, Object>();
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.setTimeZone(TimeZone.getDefault());
			item.put(FieldDescMark, false);
			item.put(FieldInfoType, typeSearchEnd);
			item.put(FieldInfoTime, calendar.getTimeInMillis());
			item.put(FieldInfoChecked, false);

			switch (reason) {
				case ListFailReasonTimeout:
					item.put(FieldDescType, getResources().getString(R.string.szSearchStopped) + "(" + getResources().getString(R.string.szReasonTimeout) + ")");
				break;
				case ListFailReasonNotConnected:
					item.put(FieldDescType, getResources().getString(R.string.szSearchStopped) + "(" + getResources().getString(R.string.szReasonNotConnected) + ")");
				break;
				default:
					item.put(FieldDescType, getResources().getString(R.string.szSearchStopped) + "(" + getResources().getString(R.string.szReasonUnknown) + " " + reason + ")");
				break;
			}
			item.put(FieldDescTime, dateFormat.format(calendar.getTime()));
			mHandler.obtainMessage(WhatFileListChanged, item).sendToTarget();
		}

		mHandler.sendEmptyMessage(WhatFileListChanged);
	}

	/**
	 * Closing status row of type 2 for a search that ended without a failure reason.
	 */
	private void remoteFileListEnd() {
		if (mListMapRemoteFile != null) {
			final int typeSearchEnd = 2;
			HashMap<String, Object> item = new HashMap<String, Object>();
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.setTimeZone(TimeZone.getDefault());
			item.put(FieldDescMark, false);
			item.put(FieldInfoType, typeSearchEnd);
			item.put(FieldInfoTime, calendar.getTimeInMillis());
			item.put(FieldInfoChecked, false);

			item.put(FieldDescType, getResources().getString(R.string.szSearchStopped));

			item.put(FieldDescTime, dateFormat.format(calendar.getTime()));
			mHandler.obtainMessage(WhatFileListChanged, item).sendToTarget();
		}

		mHandler.sendEmptyMessage(WhatFileListChanged);
	}

	/**
	 * Builds a row from an STimeDay, storing millis in FieldInfoTime. Recording types map 0 to
	 * normal and 1 to motion, and status types map 1 to started and 2 to stopped.
	 */
	private HashMap<String, Object> infoFileNew(boolean isFile, int type, AVIOCTRLDEFs.STimeDay time, boolean checked) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(FieldDescMark, isFile);
		item.put(FieldInfoType, type);
		item.put(FieldInfoTime, time.getTimeInMillis());
		item.put(FieldInfoChecked, checked);

		if (isFile) {
			switch (type) {

				case 0:
					item.put(FieldDescType, getResources().getString(R.string.szNormalRecord));
				break;
				case 1:
					item.put(FieldDescType, getResources().getString(R.string.szMotion));
				break;
				default:
					item.put(FieldDescType, getResources().getString(R.string.szUnknowType) + " " + type);
				break;
				
			}
		} else {
			if (type == 1) {
				item.put(FieldDescType, getResources().getString(R.string.szSearchStarted));
			} else if (type == 2) {
				item.put(FieldDescType, getResources().getString(R.string.szSearchStopped));
			} else {
				item.put(FieldDescType, getResources().getString(R.string.szUnknowType) + " " + type);
			}
		}
		item.put(FieldDescTime, time.getLocalTime());
		return item;
	}

	/**
	 * Clearing mSearchContinue first lets a running ThreadSearch leave its wait loops. The field
	 * is set to null before the release, so a second call (back, then onDestroy) does nothing.
	 */
	private void closeCurrentDevice() {
		mSearchContinue = false;
		if (mDeviceCurrent != null) {
			Object device = mDeviceCurrent;
			mDeviceCurrent = null;
			mDeviceControl.unregisterDSN(device, this);
			mDeviceControl.deviceUnalloc(device);
		}
	}
	
	/// 07.0:	WE CALL onCreate() WHEN THIS ACTIVITY CREATE

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with exit(this) in onDestroy.
		mDeviceControl.enter(this);

		setContentView(R.layout.activity_playback_remote_alston);

		// The home arrow is routed to onBackPressed by onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		arrayStringCh = getResources().getStringArray(R.array.arrayStringChannel);
		buttonSearch = (ImageButton) findViewById(R.id.buttonSearch);
		ChangeImgBtnEffect.setButtonFocusChanged(buttonSearch);

		Intent intent = this.getIntent();
		mAlias = intent.getStringExtra(KeyAlias);
		mAddress = intent.getStringExtra(KeyAddress);
		mAccount = intent.getStringExtra(KeyAccount);
		mPassword = intent.getStringExtra(KeyPassword);
		mModel = intent.getStringExtra(KeyModels);
		mPort = intent.getStringExtra(KeyPorts);
		PreviewToPlaybackPage= intent.getBooleanExtra(PreviewActivity.previewGoToPlaybackTagString, false);

		// The channel chosen on the preview screen, 0 by default. It must be a valid index into
		// arrayStringCh, since the title reads that array with it.
		mChannelSelected = intent.getIntExtra(PreviewActivity.previewGoToPlaybackTagCHInt, 0);

		// compareToIgnoreCase is called on the extra directly, so a missing channels extra throws
		// NullPointerException here.
		String szChannels = intent.getStringExtra(KeyChannels);
		if (szChannels.compareToIgnoreCase("16")==0) {
            mChannels = 16;
		} else if (szChannels.compareToIgnoreCase("8")==0) {
            mChannels = 8;
		} else if (szChannels.compareToIgnoreCase("4")==0) {
            mChannels = 4;
		}else if (szChannels.compareToIgnoreCase("1")==0) {
            mChannels = 1;
		}
		else mChannels = 0;

		SharedPreferences sprfs = getSharedPreferences("SytSettings", MODE_PRIVATE);
		boolean bFullScreenMode = sprfs.getBoolean("setting.fullscreen", false);
		if (bFullScreenMode) {
			//全屏  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		tvTitle = (TextView) findViewById(R.id.textViewTitle);
		mDatabaseHelper = new DevicesDBAdapter(this);
		mDatabaseHelper.open();

		// Must run after mChannels and arrayStringCh are set, because the popup list is built from
		// them now.
		popupCreateChList();
		// The date popup calls updateDays, which writes tvTitle, _data and mCalendarSearch.
		// tvTitle therefore has to be found before this call.
		createPopuWindow(R.layout.popupwindow_date);

		
		// Overwrites the title updateDays just wrote, using zero-padded fields: month 4 shows as
		// "04" here but as "4" after any wheel or channel change.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//設置日期格式
		String formattedDate = df.format(mCalendarSearch.getTime());   
		
		tvTitle.setText(formattedDate + " " + arrayStringCh[mChannelSelected]);

		ListView lvFileList = (ListView) findViewById(R.id.listViewImg);
		// Rows show FieldDescType in text1 and FieldDescTime in text2.
		mAdapterRemoteFileList = new PlaybackListSimpleAdapter(this, mListMapRemoteFile, R.layout.activity_remoteplayback_lst,
				new String[] {FieldDescType, FieldDescTime}, new int[] {android.R.id.text1, android.R.id.text2});
		lvFileList.setAdapter(mAdapterRemoteFileList);
		lvFileList.setOnItemClickListener(itemClickFileList);
		lvFileList.setFastScrollEnabled(true);

	}

	@Override
	protected void onDestroy() {
		if (mDeviceControl != null) {
			// Leaving without Back releases the device as Back does; after Back this does nothing.
			closeCurrentDevice();
			// Setting the field to null makes a repeated onDestroy skip this block.
			mDeviceControl.exit(this);
			mDeviceControl = null;
		}
		mDatabaseHelper.close();
		super.onDestroy();
	}
	
	/**
	 * On the normal path the device is allocated and registered once, then connected. Later
	 * presses reconnect it unless the state is already 3. The preview path allocates without
	 * connecting and marks the state as connected.
	 */
	void searchRemoteFiles() {
		if (!PreviewToPlaybackPage) {

			if (mDeviceCurrent == null) {
				mDeviceCurrent = mDeviceControl.deviceAlloc(mModel, mAddress, mAccount, mPassword, mPort);
				mDeviceControl.registerDSN(mDeviceCurrent, this);
				mDeviceControl.deviceConnect(mDeviceCurrent);
			} else if (mDeviceState != 3) {
				mDeviceControl.deviceConnect(mDeviceCurrent);
			}
			
		} else {
			mDeviceState = 3;
			if (mDeviceCurrent == null) {
				mDeviceCurrent = mDeviceControl.deviceAlloc(mModel, mAddress, mAccount, mPassword, mPort);
			}
		}

		// Both flags are reset before start so that the new thread's first checks see a live,
		// unreported search.
		if (mThreadSearch == null) {
			mThreadSearch = new ThreadSearch();
			mSearchContinue = true;
			mSearchResultReported = false;
			mThreadSearch.start();
		}
	}

	/**
	 * Dispatches clicks by view id: back, the two popups, and the search.
	 */
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.buttonBack) {
			onBackPressed();
		} else if (id == R.id.buttonCh) {
			popupWindowCh.showAsDropDown(view, 0, 0);
		} else if (id == R.id.buttonDate) {
			popupWindowDate.showAsDropDown(view, 0, 0);
		} else if (id == R.id.buttonSearch) {
			searchRemoteFiles();
		}
	}
	
	
	/**
	 * Lists the first mChannels names of arrayStringCh. With mChannels 0 the popup is empty, and
	 * an array shorter than mChannels throws ArrayIndexOutOfBoundsException.
	 */
	private void popupCreateChList() {

		View popupWindowView = ((LayoutInflater) (this.getSystemService(LAYOUT_INFLATER_SERVICE))).inflate(R.layout.popupwindow_ch, null);

		Resources res = getResources();
		int pW = (int) res.getDimension(R.dimen.popup_window_pic_w);
		int pH = (int) res.getDimension(R.dimen.popup_window_pic_h);
		popupWindowCh = new PopupWindow(popupWindowView, pW, pH);
		popupWindowCh.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
		//設置PopupWindow外部區域是否可觸摸  
		popupWindowCh.setFocusable(true);
		popupWindowCh.setOutsideTouchable(true);

		lvPopWinCh = (ListView) popupWindowView.findViewById(R.id.devlist);

		String[] channelList = new String[mChannels];
		for (int nIndex = 0; nIndex < mChannels; nIndex++) {
			channelList[nIndex] = arrayStringCh[nIndex];
		}

		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this,
				R.layout.activity_remoteplayback_chlist, channelList);
		lvPopWinCh.setAdapter(channelAdapter);
		lvPopWinCh.setOnItemClickListener(itemClickChList);
	}

	/**
	 * The dev layout builds a channel popup labelled "ch 1" to "ch n" into popupWindowCh. The date
	 * layout builds three wheels whose changes all call updateDays.
	 */
	private void createPopuWindow(int layoutID) {
		
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindowView = layoutInflater.inflate(layoutID, null);
		int pW;
		int pH;
		Resources res = this.getResources();

		if (layoutID == R.layout.popupwindow_dev) {

			pW = (int) res.getDimension(R.dimen.popup_window_pic_w);
			pH = (int) res.getDimension(R.dimen.popup_window_pic_h);

			popupWindowCh = new PopupWindow(popupWindowView, pW, pH);
			popupWindowCh.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
			//設置PopupWindow外部區域是否可觸摸  
			popupWindowCh.setFocusable(true);
			popupWindowCh.setOutsideTouchable(true);

			lvPopWinCh = (ListView) popupWindowView.findViewById(R.id.devlist);

			String[] channelList = new String[mChannels];
			for (int nIndex = 0; nIndex < mChannels; nIndex++) {

				channelList[nIndex] = "ch " + (nIndex + 1);
			}

			ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, channelList);
			lvPopWinCh.setAdapter(channelAdapter);
			lvPopWinCh.setOnItemClickListener(itemClickChList);

		} else if (layoutID == R.layout.popupwindow_date) {

			popupWindowDate = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindowDate.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
			//設置PopupWindow外部區域是否可觸摸  
			popupWindowDate.setFocusable(true);
			popupWindowDate.setOutsideTouchable(true);

			month = (WheelView) popupWindowView.findViewById(R.id.month);
			year = (WheelView) popupWindowView.findViewById(R.id.year);
			day = (WheelView) popupWindowView.findViewById(R.id.day);

			// set current time
			Calendar calendar = Calendar.getInstance();

			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(year, month, day);
				}
			};

			// month
			int curMonth = calendar.get(Calendar.MONTH);
	        // The month wheel's index equals Calendar's zero-based month, which updateDays uses
	        // unchanged.
	        String months[] = getResources().getStringArray(R.array.arrayStringMonths);	        
			month.setViewAdapter(new DateArrayAdapter(PlaybackRemoteActivity.this, months, curMonth));
			month.setCurrentItem(curMonth);
			month.addChangingListener(listener);

			// year
			int curYear = calendar.get(Calendar.YEAR);
			// Two years, last year and this year, with index 1 selected. This matches the
			// mYearOffset arithmetic in updateDays.
			year.setViewAdapter(new DateNumericAdapter(PlaybackRemoteActivity.this, curYear - 1, curYear, 1));
			year.setCurrentItem(1);
			year.addChangingListener(listener);

			// day
			int curDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Days 1 to the length of the current month. Index curDay - 1 is both selected and
			// highlighted.
			day.setViewAdapter(new DateNumericAdapter(PlaybackRemoteActivity.this, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
					curDay - 1));
			day.setCurrentItem(curDay - 1);
			day.addChangingListener(listener);

			// Sets mCalendarSearch to today's midnight and fills _data before any search or
			// channel click.
			updateDays(year, month, day);

		}
	}

	AdapterView.OnItemClickListener popWinDevListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int _pos, long id) {
			String text = (String) parent.getTag();
			TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
			String content = (String) textViewContent.getText();
		}
	};

	/**
	 * Only the selection and title change here. The new channel takes effect when the next search
	 * copies it at start.
	 */
	AdapterView.OnItemClickListener itemClickChList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			mChannelSelected = pos;
			tvTitle.setText(_data + " " + arrayStringCh[mChannelSelected]);
			popupWindowCh.dismiss();
		}
	};

	/**
	 * Position 0 is the status row from remoteFileListInit, and other status rows have a false
	 * mark, so only recording rows open the player.
	 */
	AdapterView.OnItemClickListener itemClickFileList = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int _pos, long id) {
			if ((mListMapRemoteFile != null) && (_pos != 0)) {
				
				byte[] time;
				int nType;
				boolean isFile;
				
				Log.w("POSITION", "No.1=" + _pos);
				Map<String, ?> item = mListMapRemoteFile.get(_pos);

				isFile = (Boolean) item.get(FieldDescMark);
				
				
				Log.w("POSITION", "No.2=" + _pos);
				if (isFile) {
					Log.w("POSITION", "No.3=" + _pos);
					Intent intent = new Intent(PlaybackRemoteActivity.this, PlayerActivity.class);// for KG-Player function
					intent.putExtra(KeyAddress, mAddress);
					intent.putExtra(KeyAccount, mAccount);
					intent.putExtra(KeyPassword, mPassword);
					intent.putExtra(KeyModels, mModel);
					intent.putExtra(KeyPorts, mPort);

					nType = (Integer) item.get(FieldInfoType);
					// Casts to byte[] the value remoteFileListAdd stored. The channel passed is
					// mChannelOfSearch, so a newer popup choice does not change which channel is
					// played.
					time = (byte[]) item.get(FieldInfoTime);

					intent.putExtra("ChannelIndex", mChannelOfSearch);
					intent.putExtra("Type", nType);
					intent.putExtra("Time", time);

					if (item.containsKey("GMTProblem")) {
						Log.w("STime", "STime in");
						long FileTime = (Long) item.get("GMTProblem");
						intent.putExtra("GMTProblem", FileTime);
						Log.w("STime", "Timestamp start from " + (FileTime / 1000));
						Log.w("STime", "STime OK");
					}
					
					// The whole row list is sent through the HashMap's Serializable form, so every
					// stored value must be serializable.
					intent.putExtra("PlaybackFiles", mListMapRemoteFile);
					Log.w("POSITION", "No.4=" + _pos);
					startActivity(intent);
					
				}

			}
		}
	};

	/** Adapter for date */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			// Stores the index to highlight. currentItem is updated by getItem.
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Highlights the row whose index, recorded by getItem just before super builds the
			// view, equals the one passed to the constructor.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before super.getItem so that configureTextView, reached while the view is
			// built, compares against this index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			// The highlight works the same way as in DateArrayAdapter, but on numeric values from
			// minValue to maxValue.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Rebuilds the given list with one row per channel. A row is marked selected when its
	 * zero-based index equals mChannelSelected.
	 */
	private void chlistInit(List<Map<String, ?>> _listData) {
		_listData.clear();
		for (int nIndex = 0; nIndex < mChannels; nIndex++) {
			int nChNumber = nIndex + 1;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", Utility.getChanelIcon("" + nChNumber));
			map.put("title", mAlias + " ch " + nChNumber);
			map.put("content", mAddress);
			if (mChannelSelected == nIndex) {
				map.put("selected", true);
			} else {
				map.put("selected", false);
			}
			map.put("password", mPassword);
			map.put("channels", mChannels);
			_listData.add(map);
		}
	}

	/**
	 * Year = mYearOffset - (1 - year index), month = month index, day = day index + 1, clamped to
	 * the new month's length. Example: day index 30 (the 31st), then a 30-day month is chosen, so
	 * nNewDay is 30, the day becomes 30 and the day wheel is rebuilt at index 29.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		int nYearAdjust = 1 - year.getCurrentItem();
		int nMonthAdjust = month.getCurrentItem();
		int nDayAdjust = day.getCurrentItem() + 1;
		// clear() leaves the time at 00:00:00.000 local, so the search window starts at midnight.
		mCalendarSearch.clear();
		mCalendarSearch.set(mYearOffset - nYearAdjust, nMonthAdjust, 1);
		int nNewDay = mCalendarSearch.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (nDayAdjust > nNewDay)
			nDayAdjust = nNewDay;
		mCalendarSearch.set(Calendar.DAY_OF_MONTH, nDayAdjust);
		day.setViewAdapter(new DateNumericAdapter(this, 1, nNewDay, nDayAdjust - 1));
		day.setCurrentItem(nDayAdjust - 1, true);

		 _data = String.format("%d-%d-%d", mCalendarSearch.get(Calendar.YEAR), mCalendarSearch.get(Calendar.MONTH) + 1, mCalendarSearch.get(Calendar.DATE));
		tvTitle.setText(_data + " " + arrayStringCh[mChannelSelected]);
	}


	

	/**
	 * Holds type, millis and checked state for one file.
	 */
	private class RemoteFileInfo {
		int mType;
		long mMillis;
		boolean mChecked;

		RemoteFileInfo(int type, long millis, boolean checked) {
			mType = type;
			mMillis = millis;
			mChecked = checked;
		}
	}

	/**
	 * Does the same steps as the back-press thread: release the device, then finish.
	 */
	private class ThreadExit extends Thread {

		@Override
		public void run() {
			super.run();
			PlaybackRemoteActivity.this.closeCurrentDevice();
			PlaybackRemoteActivity.this.finish();
		}
	}

	private class ThreadSearch extends Thread implements DeviceControl.IRemoteFileList {
		/**
		 * Counts the recordings received in this search.
		 */
		int mCount = 0;
		// The screen's device control, kept for this search, since onDestroy clears the screen's
		// field while the search may still run.
		final DeviceControl mDeviceControl = PlaybackRemoteActivity.this.mDeviceControl;

		/**
		 * True for any non-negative state except 3.
		 */
		boolean stateUnknown() {
			return PlaybackRemoteActivity.this.mDeviceState >= 0 && PlaybackRemoteActivity.this.mDeviceState != 3;
		}

		boolean connectionWait() {
			return PlaybackRemoteActivity.this.mDeviceState == 0 ||
					PlaybackRemoteActivity.this.mDeviceState == 1 ||
					PlaybackRemoteActivity.this.mDeviceState == 2;
		}

		/**
		 * Keep waiting while the search is not cancelled, the device has not reported its last
		 * batch, and the device stays connected.
		 */
		boolean resultWait() {
			return PlaybackRemoteActivity.this.mSearchContinue && !PlaybackRemoteActivity.this.mSearchResultReported && PlaybackRemoteActivity.this.mDeviceState == 3;
		}

		/**
		 * An interrupt is printed and swallowed, so the loops continue.
		 */
		void sleep25ms() {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			super.run();
			mCount = 0;

			// Snapshots the channel and date so that later popup changes do not affect this search
			// or the callbacks that interpret its results.
			mChannelOfSearch = mChannelSelected;
			mNoteYear = mCalendarSearch.get(Calendar.YEAR);
			mNoteMonth = mCalendarSearch.get(Calendar.MONTH);
			mNoteDay = mCalendarSearch.get(Calendar.DAY_OF_MONTH);

			// Window = chosen midnight + 86,400,000 ms (24 h), capped at now, so searching today
			// stops at the current moment.
			long lTimeStart = mCalendarSearch.getTimeInMillis();
			long lTimeStop = lTimeStart + 24 * 3600000;
			if (lTimeStop > System.currentTimeMillis())
				lTimeStop = System.currentTimeMillis();

			remoteFileListInit();

			// At most 400 polls of 25 ms, about 10 seconds, while the state is 0, 1 or 2.
			int nWaitStart = 400;
			int nFailReason = 0;
			while (mSearchContinue) {
				if (!connectionWait())
					break;//normal
				if (--nWaitStart <= 0)
					break;//fail
				sleep25ms();
			}
			// Any state other than 3 after the wait, including after cancellation, is reported as
			// not connected.
			if (mDeviceState != 3) {
				nFailReason = ListFailReasonNotConnected;
			}

			long lTimeSearchStart = System.currentTimeMillis();

			// Registers for results before sending the request, so no callback is missed. The
			// request covers one channel over the window with a 15000 ms limit.
			if (mSearchContinue && mDeviceState == 3) {
				mDeviceControl.registerRFL(mDeviceCurrent, this);
				mDeviceControl.deviceRemoteFileSearch(mDeviceCurrent, 15000, new int[] {mChannelOfSearch}, 0, lTimeStart, lTimeStop);
			}

			// Leaves early once a callback sets mSearchResultReported, the search is cancelled, or
			// the connection drops.
			while (resultWait() && System.currentTimeMillis() - lTimeSearchStart < 15000) {
				sleep25ms();
			}
			mDeviceControl.unregisterRFL(mDeviceCurrent, this);
			// Timeout is reported only if the wait is still unmet after 15 s. A cancelled but
			// connected search ends with the normal stop row.
			if (resultWait() && System.currentTimeMillis() - lTimeSearchStart >= 15000) {
				nFailReason = ListFailReasonTimeout;
			}

			if (nFailReason != 0) {
				remoteFileListFail(nFailReason);
			} else {
				remoteFileListEnd();
			}

			mSearchContinue = false;
			// Lets the next search button press start a new thread.
			mThreadSearch = null;
		}

		@Override
		public void rflFound(int cmd, byte[] data) {

			// Layout read here: byte 9 is the end flag, byte 10 the record count, and records
			// start at offset 12, each SAvEvent.getTotalSize() bytes long. A record's first 8
			// bytes are an STimeDay, then one event byte, then a status byte, and status 0 becomes
			// checked.
			if (cmd == 793) {

				if (data.length < 12) 
					return ;
				if (!mSearchContinue) 
					return ;

				int end = data[9];
				// The count is a signed byte, so values above 127 read as negative and no records
				// are parsed.
				int cnt = data[10];

				if (cnt > 0) {
					int pos = 12;
					int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();

					for (int i = 0; i < cnt; i++) {

						// Record i starts at 12 + i * size and needs 10 readable bytes. Example:
						// with size 12, record 1 needs a length of at least 34.
						if ((i * size) + pos + 10 > data.length)
							break;

						byte[] t = new byte[8];
						System.arraycopy(data, (i * size) + pos, t, 0, 8);
						AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(t);

						byte event = data[(i * size) + pos + 8];
						byte status = data[(i * size) + pos + 9];
						
						mCount++;

						remoteFileListAdd(event, time, status == 0);
					}

					// Posted only when this batch had records. Each row was already posted by its
					// own add.
					mHandler.sendEmptyMessage(WhatFileListChanged);
				}

				// After this flag is set, run's wait loop ends on its next 25 ms poll.
				if (end == 1) {
					mSearchResultReported = true;//finish(report)
					mHandler.sendEmptyMessage(WhatFileListChanged);
				}

			}
			else if (cmd == DefAVIOCtrlKG.IOTYPE_KG_RESP_FILELIST) {

				// This branch needs at least one full StFileNotes record before parsing. It posts
				// no refresh per batch; each row is shown by the notify that comes with its add.
				if (data.length < DefAVIOCtrlKG.StFileNotes.getTotalSize()) 
					return ;
				if (!mSearchContinue) 
					return ;

				// Same header and record layout as the branch above, except records are stepped by
				// the StFileNotes size.
				int end = data[9];
				int cnt = data[10];

				if (cnt > 0) {
					int pos = 12;
					int size = DefAVIOCtrlKG.StFileNotes.getTotalSize();

					for (int i = 0; i < cnt; i++) {

						if ((i * size) + pos + 10 > data.length)
							break;

						byte[] t = new byte[8];
						System.arraycopy(data, (i * size) + pos, t, 0, 8);
						AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(t);

						byte event = data[(i * size) + pos + 8];
						byte status = data[(i * size) + pos + 9];
						
						mCount++;

						remoteFileListAdd(event, time, status == 0);
					}

				}

				if (end == 1) {
					mSearchResultReported = true;//finish(report), for the last one
				}

			} 

		}

		@Override
		public void rflFound(SearchChannelObject[] channelObjects) {
			if (channelObjects != null) {
				Calendar calendarTime;
				for (int n=0; n<channelObjects.length; n++) {
					mCount++;
					calendarTime = Calendar.getInstance();
					calendarTime.clear();
					calendarTime.set(mNoteYear, mNoteMonth, mNoteDay, channelObjects[n].startHour, channelObjects[n].startMin, channelObjects[n].startSec);
					remoteFileListAdd(channelObjects[n].type, calendarTime);
				}
				
			}

			mSearchResultReported = true;//finish(report)

		}

		@Override
		public void rflFound(com.ixnovia.net.RemoteFileInfo[] files) {
			
			if (files != null) {
					
				for (int n=0; n<files.length; n++) {
					if (mChannelOfSearch == files[n].nChannel) {
						mCount++;
						remoteFileListAdd(files[n].nType, files[n].FileTime);
					}
				}
				
			}
			mSearchResultReported = true;//finish(report)
			
		}

	}

	/**
	 * Releases the device and finishes on a separate thread. The mThreadExit check ignores
	 * repeated presses until that thread clears it.
	 */
	@Override
	public void onBackPressed() {

		if (mThreadExit == null) {

			mThreadExit = new Thread() {
				public void run() {
					super.run();
					PlaybackRemoteActivity.this.closeCurrentDevice();
					PlaybackRemoteActivity.this.finish();

					mThreadExit = null;
				}
			};
			
			mThreadExit.start();

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void dsnDeviceStateChanged(Object device, int state) {
		// Only stored here. ThreadSearch polls the value for the connection and result waits.
		mDeviceState = state;
	}

	@Override
	public void dsnAVIODeviceState(Object device, int nState, int error) {
		// Every audio/video state is ignored.
		switch (nState) {
			default:
				return;
		}
		
	}

}
