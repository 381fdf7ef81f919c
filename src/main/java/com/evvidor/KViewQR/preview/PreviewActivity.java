package com.evvidor.KViewQR.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.FavoriteDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceSettingActivity;
import com.evvidor.KViewQR.playback.PlaybackRemoteActivity;
import com.evvidor.KViewQR.preview.LayoutSource.ELayoutType;
import com.evvidor.KViewQR.preview.LayoutSource.ViewSouceData;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

/**
 * Live view of a device's channels in a 1, 2x2, 3x3 or 4x4 grid. The device list opens it on a tap
 * (AutoStart, with OrderToStart the row in DeviceSettingActivity.lvData), and an alarm push on the
 * pushed device and channel (isFromGCM, uidFromGCM, chFromGCM from 1, whenFromGCM).
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

	/** Boolean extra: PlaybackRemoteActivity was opened from the live view. */
	public static final String previewGoToPlaybackTagString = "previewGoToPlaybackTag";
	/** Int extra: the channel selected in the live view, from 0. */
	public static final String previewGoToPlaybackTagCHInt = "previewGoToPlaybackTagCH";

	/**
	 * A grid slot's controls (include_chN_controller), row N-1 for the slot of absolutePos N: the
	 * controller, its snapshot, audio and PTZ pad buttons, the PTZ pad, and the pad's up, down,
	 * left and right buttons.
	 */
	static final int[][] CONTROLS = {
		{R.id.ch1_controller, R.id.ch1snap, R.id.ch1audio, R.id.ch1ptzcontrol, R.id.controlPtz1, R.id.ptzup1, R.id.ptzdown1,
				R.id.ptzleft1, R.id.ptzright1},
		{R.id.ch2_controller, R.id.ch2snap, R.id.ch2audio, R.id.ch2ptzcontrol, R.id.controlPtz2, R.id.ptzup2, R.id.ptzdown2,
				R.id.ptzleft2, R.id.ptzright2},
		{R.id.ch3_controller, R.id.ch3snap, R.id.ch3audio, R.id.ch3ptzcontrol, R.id.controlPtz3, R.id.ptzup3, R.id.ptzdown3,
				R.id.ptzleft3, R.id.ptzright3},
		{R.id.ch4_controller, R.id.ch4snap, R.id.ch4audio, R.id.ch4ptzcontrol, R.id.controlPtz4, R.id.ptzup4, R.id.ptzdown4,
				R.id.ptzleft4, R.id.ptzright4},
		{R.id.ch5_controller, R.id.ch5snap, R.id.ch5audio, R.id.ch5ptzcontrol, R.id.controlPtz5, R.id.ptzup5, R.id.ptzdown5,
				R.id.ptzleft5, R.id.ptzright5},
		{R.id.ch6_controller, R.id.ch6snap, R.id.ch6audio, R.id.ch6ptzcontrol, R.id.controlPtz6, R.id.ptzup6, R.id.ptzdown6,
				R.id.ptzleft6, R.id.ptzright6},
		{R.id.ch7_controller, R.id.ch7snap, R.id.ch7audio, R.id.ch7ptzcontrol, R.id.controlPtz7, R.id.ptzup7, R.id.ptzdown7,
				R.id.ptzleft7, R.id.ptzright7},
		{R.id.ch8_controller, R.id.ch8snap, R.id.ch8audio, R.id.ch8ptzcontrol, R.id.controlPtz8, R.id.ptzup8, R.id.ptzdown8,
				R.id.ptzleft8, R.id.ptzright8},
		{R.id.ch9_controller, R.id.ch9snap, R.id.ch9audio, R.id.ch9ptzcontrol, R.id.controlPtz9, R.id.ptzup9, R.id.ptzdown9,
				R.id.ptzleft9, R.id.ptzright9},
		{R.id.ch10_controller, R.id.ch10snap, R.id.ch10audio, R.id.ch10ptzcontrol, R.id.controlPtz10, R.id.ptzup10, R.id.ptzdown10,
				R.id.ptzleft10, R.id.ptzright10},
		{R.id.ch11_controller, R.id.ch11snap, R.id.ch11audio, R.id.ch11ptzcontrol, R.id.controlPtz11, R.id.ptzup11, R.id.ptzdown11,
				R.id.ptzleft11, R.id.ptzright11},
		{R.id.ch12_controller, R.id.ch12snap, R.id.ch12audio, R.id.ch12ptzcontrol, R.id.controlPtz12, R.id.ptzup12, R.id.ptzdown12,
				R.id.ptzleft12, R.id.ptzright12},
		{R.id.ch13_controller, R.id.ch13snap, R.id.ch13audio, R.id.ch13ptzcontrol, R.id.controlPtz13, R.id.ptzup13, R.id.ptzdown13,
				R.id.ptzleft13, R.id.ptzright13},
		{R.id.ch14_controller, R.id.ch14snap, R.id.ch14audio, R.id.ch14ptzcontrol, R.id.controlPtz14, R.id.ptzup14, R.id.ptzdown14,
				R.id.ptzleft14, R.id.ptzright14},
		{R.id.ch15_controller, R.id.ch15snap, R.id.ch15audio, R.id.ch15ptzcontrol, R.id.controlPtz15, R.id.ptzup15, R.id.ptzdown15,
				R.id.ptzleft15, R.id.ptzright15},
		{R.id.ch16_controller, R.id.ch16snap, R.id.ch16audio, R.id.ch16ptzcontrol, R.id.controlPtz16, R.id.ptzup16, R.id.ptzdown16,
				R.id.ptzleft16, R.id.ptzright16}};
	/** The PTZ commands of CONTROLS' columns 5 to 8. */
	static final int[] PTZ = {DeviceControl.PTZ_COMMAND_Up, DeviceControl.PTZ_COMMAND_Down, DeviceControl.PTZ_COMMAND_Left,
			DeviceControl.PTZ_COMMAND_Right};
	/** How long a slot's controls stay up after their last use, in ms. */
	static final int CONTROLS_TIME = 5000;


	/**
	 * Taken once, when the activity is constructed, from the static on DeviceSettingActivity, as in
	 * PlayerActivity.
	 */
	DeviceControl mDeviceControl = DeviceSettingActivity.mJarKViewDeviceControl;
	DevicesDBAdapter mDevDBHelper = null;
	LayoutSource mLayoutSource = null;
	/** The devices that the slots show, by database id. Used on the UI thread only. */
	final HashMap<String, LiveDevice> mDevices = new HashMap<String, LiveDevice>();
	/** The slots of the grid shown. */
	final ArrayList<ImageViewEx> mViews = new ArrayList<ImageViewEx>();
	/** Positions in LayoutSource.viewSrcDataList: the one in the grid's first slot, the selected one. */
	int mFirstPos = 0;
	int mSelectedPos = 0;
	Thread mThreadExit = null;
	/** True while another screen is in front: no live video then. */
	boolean mStopped = false;
	/** Hides the slots' controls, one task a slot. */
	final Timer mTimer = new Timer();
	final ShowBntTimerTask[] mHideTasks = new ShowBntTimerTask[CONTROLS.length];
	PopupWindow mPopupFav;
	FavoriteAdapter mFavAdapter;
	final ArrayList<HashMap<String, Object>> mFavData = new ArrayList<HashMap<String, Object>>();

	ProgressBar pgb;
	TextView connectStatus;
	TextView liveviewInfo;
	Button quadButtonCh;
	Button nineViewButtonCh;
	Handler mHandler = new Handler();
	GoneViewTask mGoneStatus;

	/**
	 * One device of the grid: its handle, its state and the last picture of each channel. It gets
	 * the device's state and frames on the device's threads and hands them to the UI thread.
	 */
	class LiveDevice implements IDeviceDataRelay, DeviceControl.IDeviceStateNotification {
		final String dbId;
		final DeviceInfo info;
		Object handle = null;
		volatile int state = 0;
		volatile int error = 0;
		final boolean[] live = new boolean[16];
		final boolean[] listening = new boolean[16];
		final Bitmap[] bitmaps = new Bitmap[16];
		/** Set while a device stored with "Auto" channels shows one: the rest join once it reports its count. */
		boolean channelsAwaited = false;

		LiveDevice(String _dbId, DeviceInfo _info) {
			dbId = _dbId;
			info = _info;
		}

		void connect() {
			state = 0;
			error = 0;
			handle = mDeviceControl.deviceAlloc(info.model, info.address, info.account, info.password, info.port);
			mDeviceControl.registerDSN(handle, this);
			mDeviceControl.deviceConnect(handle);
		}

		void release() {
			for (int ch = 0; ch < live.length; ch++) {
				if (live[ch])
					mDeviceControl.deviceLiveStop(handle, ch);
				live[ch] = false;
			}
			mDeviceControl.unregisterDSN(handle, this);
			mDeviceControl.deviceUnalloc(handle);
			handle = null;
		}

		@Override
		public void dsnDeviceStateChanged(Object object, int _state) {
			state = _state;
			mHandlerState.obtainMessage(0, this).sendToTarget();
		}

		@Override
		public void dsnAVIODeviceState(Object object, int nAVType, int nErrCode) {
			// Each call is a failure: of the connection, the login or the session.
			error = nErrCode;
			state = -1;
			mHandlerState.obtainMessage(0, this).sendToTarget();
		}

		/**
		 * The channel's picture, made anew when the size changes. Frames carry the channel from 1 in
		 * the low byte of the device token; -1 for a channel out of range.
		 */
		int picture(Object token, int width, int height, Bitmap.Config cfg) {
			int ch = ((Integer) token & 0xff) - 1;
			if (ch < 0 || ch >= bitmaps.length)
				return -1;
			Bitmap bitmap = bitmaps[ch];
			if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height || bitmap.getConfig() != cfg)
				bitmaps[ch] = Bitmap.createBitmap(width, height, cfg);
			return ch;
		}

		@Override
		public void ddrOnVideoArrived(Object device, int width, int height, Bitmap.Config cfg, int[] vdataRgb, int nTime32) {
			int ch = picture(device, width, height, cfg);
			if (ch >= 0) {
				bitmaps[ch].setPixels(vdataRgb, 0, width, 0, 0, width, height);
				mHandlerBitmap.obtainMessage(ch, this).sendToTarget();
			}
		}

		@Override
		public void ddrOnVideoArrived(int nToken, int width, int height, Bitmap.Config cfg, byte[] arrayData) {
			int ch = picture(nToken, width, height, cfg);
			if (ch >= 0) {
				bitmaps[ch].copyPixelsFromBuffer(ByteBuffer.wrap(arrayData));
				mHandlerBitmap.obtainMessage(ch, this).sendToTarget();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("SytSettings", Context.MODE_PRIVATE);
		if (settings.getBoolean("setting.fullscreen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		pgb = (ProgressBar) findViewById(R.id.pgb);
		connectStatus = (TextView) findViewById(R.id.connect_status);
		quadButtonCh = (Button) findViewById(R.id.quad_buttonCh);
		nineViewButtonCh = (Button) findViewById(R.id.nineView_buttonCh);
		liveviewInfo = (TextView) findViewById(R.id.liveview_info);
		mGoneStatus = new GoneViewTask(connectStatus);

		mDeviceControl.enter(this);
		mDevDBHelper = new DevicesDBAdapter(this).open();
		mLayoutSource = new LayoutSource(this);
		mLayoutSource.open();
		openFromIntent(getIntent());
		mHandler.post(mInfoUpdate);
	}

	/**
	 * A push while this screen is on top (CLEAR_TOP and SINGLE_TOP) shows the pushed device instead.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		releaseDevices();
		openFromIntent(intent);
	}

	/**
	 * Shows every channel of the tapped device, or the pushed device in one view of its channel,
	 * and connects to it.
	 */
	void openFromIntent(Intent intent) {
		long dbId = -1;
		int channel = -1;
		if (intent.getBooleanExtra("isFromGCM", false)) {
			dbId = findDevice(intent.getStringExtra("uidFromGCM"));
			String ch = intent.getStringExtra("chFromGCM");
			channel = isNumeric(ch) ? Integer.parseInt(ch) - 1 : 0;
			getActionBar().setSubtitle(intent.getStringExtra("whenFromGCM"));
		} else if (intent.getBooleanExtra("AutoStart", false)) {
			int order = intent.getIntExtra("OrderToStart", 0);
			dbId = Long.parseLong((String) DeviceSettingActivity.lvData.get(order).get("id"));
		}
		if (dbId < 0) {
			Toast.makeText(this, R.string.szNoDeviceFound, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		DeviceInfo info = deviceInfo(dbId);
		if (isNumeric(info.ch_numb)) {
			mLayoutSource.setMainSource(LayoutSource.ESourceType.DEVICE, dbId);
		} else {
			// "Auto": the count is not known until the device is connected, so one view of the first channel.
			mLayoutSource.setMainSource(LayoutSource.ESourceType.DEVICE, LayoutSource.LAYOUT_DEFAULT);
			ViewSouceData data = mLayoutSource.viewSrcDataList.get(0);
			data.dvrDBId = String.valueOf(dbId);
			data.chNo = "0";
			data.isAvailable = true;
		}
		setTitle(mLayoutSource.getDevTitle(dbId));
		openDevice(String.valueOf(dbId), info).channelsAwaited = !isNumeric(info.ch_numb);
		mSelectedPos = Math.max(channel, 0);
		setLayout(channel >= 0 ? ELayoutType.LAY_1 : mLayoutSource.getLayoutType());
	}

	DeviceInfo deviceInfo(long dbId) {
		DeviceInfo info = new DeviceInfo();
		try {
			Cursor cur = mDevDBHelper.getItem(dbId);
			info.setDataFromCursor(cur);
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/** Connects to a device of the grid. */
	LiveDevice openDevice(String dbId, DeviceInfo info) {
		LiveDevice device = new LiveDevice(dbId, info);
		mDevices.put(dbId, device);
		device.connect();
		showState(device);
		return device;
	}

	/** The device of a slot's source, or null for none or an empty slot. */
	LiveDevice deviceOf(ViewSouceData data) {
		return data != null && data.isAvailable ? mDevices.get(data.dvrDBId) : null;
	}

	/** The selected slot's source; null for a slot past the sixteen, such as the 3x3 grid's last. */
	ViewSouceData selected() {
		return mSelectedPos < mLayoutSource.viewSrcDataList.size() ? mLayoutSource.viewSrcDataList.get(mSelectedPos) : null;
	}

	/** The database id of the device with this address, or -1. */
	long findDevice(String address) {
		long dbId = -1;
		Cursor cur = mDevDBHelper.getAllRecords();
		if (cur == null)
			return dbId;
		DeviceInfo info = new DeviceInfo();
		for (cur.moveToFirst(); !cur.isAfterLast() && dbId < 0; cur.moveToNext()) {
			info.setDataFromCursor(cur);
			if (info.address.equalsIgnoreCase(address))
				dbId = info.id;
		}
		cur.close();
		return dbId;
	}

	/**
	 * Puts up the grid of this layout on the group of channels that holds the selected one.
	 */
	void setLayout(ELayoutType layoutType) {
		mLayoutSource.setLayoutType(layoutType);
		int count = LayoutSource.getLayoutViewMaxCnt(layoutType);
		mFirstPos = mSelectedPos / count * count;

		int layout = R.layout.preview_lay_4x4_alston;
		if (layoutType == ELayoutType.LAY_1)
			layout = R.layout.preview_lay_1_alston;
		else if (layoutType == ELayoutType.LAY_2X2)
			layout = R.layout.preview_lay_2x2_alston;
		else if (layoutType == ELayoutType.LAY_3X3)
			layout = R.layout.preview_lay_3x3_alston;
		ViewGroup target = (ViewGroup) findViewById(R.id.targetlayout);
		target.removeAllViews();
		getLayoutInflater().inflate(layout, target);
		mViews.clear();
		findViews(target);
		for (ImageViewEx view : mViews) {
			view.setOnLongClickListener(mDragStart);
			view.setOnDragListener(mDragDrop);
			for (int column = 5; column < 9; column++)
				target.findViewById(CONTROLS[view.getASBPos() - 1][column]).setOnTouchListener(mPtzTouch);
		}
		showGroup();
	}

	private void findViews(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ImageViewEx)
				mViews.add((ImageViewEx) child);
			else if (child instanceof ViewGroup)
				findViews((ViewGroup) child);
		}
	}

	/**
	 * Gives each slot its source from mFirstPos on, with the source's last picture, marks the
	 * selected slot, and starts or stops live video to match.
	 */
	void showGroup() {
		for (ImageViewEx view : mViews) {
			int pos = mFirstPos + view.getASBPos() - 1;
			view.setViewIdex(pos);
			if (pos < mLayoutSource.viewSrcDataList.size())
				ViewSouceData.copyto(mLayoutSource.viewSrcDataList.get(pos), view.viewData);
			else
				ViewSouceData.resetData(view.viewData);
			LiveDevice device = mDevices.get(view.viewData.dvrDBId);
			Bitmap bitmap = device != null && view.viewData.isAvailable ? device.bitmaps[Integer.parseInt(view.viewData.chNo)] : null;
			if (bitmap != null)
				view.setImageBitmap(bitmap);
			else
				view.setImageResource(R.color.black);
			view.setBackgroundResource(pos == mSelectedPos ? R.color.ios_blue : R.color.dkgray);
			showAudio(view, device != null && view.viewData.isAvailable && device.listening[Integer.parseInt(view.viewData.chNo)]);
		}

		int array = channelChoices();
		Button button = mLayoutSource.getLayoutType() == ELayoutType.LAY_3X3 ? nineViewButtonCh : quadButtonCh;
		quadButtonCh.setVisibility(View.GONE);
		nineViewButtonCh.setVisibility(View.GONE);
		if (array != 0) {
			String[] items = getResources().getStringArray(array);
			int group = mFirstPos / LayoutSource.getLayoutViewMaxCnt(mLayoutSource.getLayoutType());
			button.setText(items[Math.min(group, items.length - 1)]);
			button.setVisibility(View.VISIBLE);
		}
		updateLive();
	}

	/**
	 * The groups of channels that the channel button offers in this layout, or 0 where one grid
	 * holds them all.
	 */
	int channelChoices() {
		int count = 0;
		for (int i = 0; i < mLayoutSource.viewSrcDataList.size(); i++) {
			if (mLayoutSource.viewSrcDataList.get(i).isAvailable)
				count = i + 1;
		}
		switch (mLayoutSource.getLayoutType()) {
		case LAY_1:
			return count > 8 ? R.array.change_dialog_16chs : count > 4 ? R.array.change_dialog_8chs
					: count > 1 ? R.array.change_dialog_4chs : 0;
		case LAY_2X2:
			return count > 8 ? R.array.quad_16ch_change : count > 4 ? R.array.quad_8ch_change : 0;
		case LAY_3X3:
			return count > 9 ? R.array.nine_8ch_change : 0;
		default:
			return 0;
		}
	}

	/**
	 * Live video runs on the connected devices' channels that a slot shows, and on no others.
	 */
	void updateLive() {
		for (LiveDevice device : mDevices.values()) {
			boolean[] shown = new boolean[device.live.length];
			for (ImageViewEx view : mViews) {
				if (!mStopped && device.state == 3 && view.viewData.isAvailable && view.viewData.dvrDBId.equals(device.dbId))
					shown[Integer.parseInt(view.viewData.chNo)] = true;
			}
			for (int ch = 0; ch < shown.length; ch++) {
				if (shown[ch] && !device.live[ch])
					mDeviceControl.deviceLiveStart(device.handle, device, ch);
				else if (!shown[ch] && device.live[ch])
					mDeviceControl.deviceLiveStop(device.handle, ch);
				device.live[ch] = shown[ch];
			}
		}
	}

	void showState(LiveDevice device) {
		int state = device.state;
		String text;
		if (state == 0 || state == 1)
			text = getString(R.string.szConnecting);
		else if (state == 2)
			text = getString(R.string.szLogin);
		else if (state == 3)
			text = getString(R.string.szConnected);
		else if (state == -5 || state == -6)
			text = getString(R.string.szWrongUserOrPassword);
		else if (state == -4)
			text = getString(R.string.szConnectionFail) + " (" + getString(R.string.szReasonTimeout) + ")";
		else if (device.error != 0)
			text = getString(R.string.szConnectionFail) + " (" + getString(R.string.szErrCode) + " " + device.error + ")";
		else
			text = getString(R.string.szConnectionFail);
		pgb.setVisibility(state >= 0 && state < 3 ? View.VISIBLE : View.GONE);
		connectStatus.setText(text);
		connectStatus.setVisibility(View.VISIBLE);
		// Once connected the state goes out of the way of the pictures.
		mHandler.removeCallbacks(mGoneStatus);
		if (state == 3)
			mHandler.postDelayed(mGoneStatus, GoneViewTask.SHOW_TIME);
		if (state == 3 && device.channelsAwaited)
			addReportedChannels(device);
		updateLive();
	}

	/**
	 * The channels that a connected "Auto" device reports join its first one in the empty slots, in
	 * the grid that their count picks, as for a stored count; a push keeps its one view.
	 */
	void addReportedChannels(LiveDevice device) {
		int count = mDeviceControl.deviceGetNumberOfChannel(device.handle);
		if (count <= 0)
			return;
		device.channelsAwaited = false;
		int last = addChannels(device.dbId, 1, count);
		if (last >= 0)
			setLayout(getIntent().getBooleanExtra("isFromGCM", false) ? mLayoutSource.getLayoutType() : gridFor(ELayoutType.LAY_1, last));
	}

	Handler mHandlerState = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LiveDevice device = (LiveDevice) msg.obj;
			if (mDevices.get(device.dbId) == device)
				showState(device);
		}
	};

	/** what: the channel of a new picture of the device in obj. */
	Handler mHandlerBitmap = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LiveDevice device = (LiveDevice) msg.obj;
			if (mDevices.get(device.dbId) != device)
				return;
			String ch = String.valueOf(msg.what);
			for (ImageViewEx view : mViews) {
				if (view.viewData.isAvailable && view.viewData.dvrDBId.equals(device.dbId) && view.viewData.chNo.equals(ch))
					view.setImageBitmap(device.bitmaps[msg.what]);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLay1:
			setLayout(ELayoutType.LAY_1);
			break;
		case R.id.buttonLay4:
			setLayout(ELayoutType.LAY_2X2);
			break;
		case R.id.buttonLay9:
			setLayout(ELayoutType.LAY_3X3);
			break;
		case R.id.buttonLay16:
			setLayout(ELayoutType.LAY_4X4);
			break;
		case R.id.quad_buttonCh:
		case R.id.nineView_buttonCh:
			final int count = LayoutSource.getLayoutViewMaxCnt(mLayoutSource.getLayoutType());
			new AlertDialog.Builder(this).setItems(channelChoices(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item i is the group of channels from i * count on.
					mSelectedPos = which * count;
					mFirstPos = mSelectedPos;
					showGroup();
				}
			}).show();
			break;
		case R.id.buttonReconnect:
			for (LiveDevice device : mDevices.values()) {
				device.release();
				device.connect();
				showState(device);
			}
			break;
		case R.id.snap_shot:
			snapshot(selected());
			break;
		case R.id.snap_album:
			LiveDevice device = deviceOf(selected());
			if (device != null)
				DeviceSettingActivity.viewSnapshot(this, device.info.address);
			break;
		case R.id.buttonFavEdit:
			mFavAdapter.setEditable(!mFavAdapter.getEditable());
			mFavAdapter.notifyDataSetChanged();
			((Button) v).setText(mFavAdapter.getEditable() ? R.string.szDone : R.string.szEdit);
			break;
		case R.id.buttonFavAdd:
			saveFavorite();
			break;
		default:
			// A slot: it becomes the selected one, which the one view shows, and shows its controls.
			if (v instanceof ImageViewEx) {
				mSelectedPos = ((ImageViewEx) v).getViewIdex();
				showGroup();
				showControls((ImageViewEx) v);
				break;
			}
			int[] column = new int[1];
			ImageViewEx view = slotOf(v, column);
			if (view == null)
				break;
			showControls(view);
			if (column[0] == 1) {
				snapshot(view.viewData);
			} else if (column[0] == 2) {
				switchAudio(view);
			} else if (column[0] == 3) {
				View pad = findViewById(CONTROLS[view.getASBPos() - 1][4]);
				pad.setVisibility(pad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			break;
		}
	}

	/** The slot whose controls hold v, and in column[0] v's column of CONTROLS; null for none. */
	ImageViewEx slotOf(View v, int[] column) {
		for (ImageViewEx view : mViews) {
			int[] ids = CONTROLS[view.getASBPos() - 1];
			for (int c = 0; c < ids.length; c++) {
				if (ids[c] == v.getId()) {
					column[0] = c;
					return view;
				}
			}
		}
		return null;
	}

	/** Shows a filled slot's controls, which hide themselves CONTROLS_TIME after their last use. */
	void showControls(ImageViewEx view) {
		if (!view.viewData.isAvailable)
			return;
		int slot = view.getASBPos() - 1;
		View controller = findViewById(CONTROLS[slot][0]);
		controller.setVisibility(View.VISIBLE);
		if (mHideTasks[slot] != null)
			mHideTasks[slot].cancel();
		mHideTasks[slot] = new ShowBntTimerTask();
		mHideTasks[slot].setParent(controller);
		mTimer.schedule(mHideTasks[slot], CONTROLS_TIME);
	}

	/** Listens to the slot's channel, or mutes it. */
	void switchAudio(ImageViewEx view) {
		LiveDevice device = deviceOf(view.viewData);
		if (device == null)
			return;
		int ch = Integer.parseInt(view.viewData.chNo);
		device.listening[ch] = !device.listening[ch];
		mDeviceControl.deviceAudioSwitch(device.handle, ch, device.listening[ch] ? DeviceControl.Audio_Mode_Listen
				: DeviceControl.Audio_Mode_Mute, VideoStatistics.SourceLive);
		showAudio(view, device.listening[ch]);
	}

	/** The slot's audio button: green and "Listen" while its channel is heard, else "Mute". */
	void showAudio(ImageViewEx view, boolean listening) {
		Button audio = (Button) findViewById(CONTROLS[view.getASBPos() - 1][2]);
		audio.setSelected(listening);
		audio.setText(listening ? R.string.szListen : R.string.szMute);
	}

	/** The camera of a slot moves while a PTZ arrow is held, and stops when it is let go. */
	final View.OnTouchListener mPtzTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] column = new int[1];
			ImageViewEx view = slotOf(v, column);
			LiveDevice device = view == null ? null : deviceOf(view.viewData);
			if (device == null)
				return false;
			int ch = Integer.parseInt(view.viewData.chNo);
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN)
				mDeviceControl.devicePTZControl(device.handle, ch, PTZ[column[0] - 5], 0);
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				mDeviceControl.devicePTZControl(device.handle, ch, DeviceControl.PTZ_COMMAND_Stop, 0);
			showControls(view);
			return false;
		}
	};

	/** A long press on a slot drags it (isGragging); dropped on another slot, the two swap. */
	final View.OnLongClickListener mDragStart = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Only the slot of this drag is marked, whether or not an earlier drag ended.
			for (ImageViewEx view : mViews)
				view.isGragging = view == v && view.viewData.isAvailable;
			if (((ImageViewEx) v).isGragging)
				v.startDrag(null, new View.DragShadowBuilder(v), null, 0);
			return true;
		}
	};

	final View.OnDragListener mDragDrop = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			ImageViewEx target = (ImageViewEx) v;
			ArrayList<ViewSouceData> slots = mLayoutSource.viewSrcDataList;
			if (event.getAction() == DragEvent.ACTION_DROP && target.getViewIdex() < slots.size()) {
				for (ImageViewEx source : mViews) {
					if (source.isGragging && source != target) {
						ViewSouceData.switchData(slots.get(source.getViewIdex()), slots.get(target.getViewIdex()));
						mSelectedPos = target.getViewIdex();
						showGroup();
						break;
					}
				}
			} else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
				target.isGragging = false;
			}
			return true;
		}
	};

	/**
	 * Saves the slot's picture in the device's snapshot folder, which the album shows, and as the
	 * device's picture in the device list (DCIM/KViewQR/address.PNG).
	 */
	void snapshot(ViewSouceData data) {
		LiveDevice device = deviceOf(data);
		int ch = device == null ? 0 : Integer.parseInt(data.chNo);
		Bitmap bitmap = device == null ? null : device.bitmaps[ch];
		if (bitmap == null)
			return;
		try {
			File folder = new File(folderCreate(), device.info.address);
			if (!folder.isDirectory() && !folder.mkdirs())
				throw new IOException("Cannot create " + folder.getPath());
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
			savePicture(bitmap, new File(folder, name + "_CH" + (ch + 1) + ".png"));
			savePicture(bitmap, new File(folderCreate(), device.info.address + ".PNG"));
			Toast.makeText(this, getString(R.string.saveSnapshotInDir) + " " + folder.getPath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void savePicture(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Every 2 s, as in PlayerActivity: the selected slot's channel, connection and picture size. */
	final Runnable mInfoUpdate = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, 2000);
			// A P2P device tells its channel count after it is connected.
			for (LiveDevice device : mDevices.values()) {
				if (device.state == 3 && device.channelsAwaited)
					addReportedChannels(device);
			}
			ViewSouceData data = selected();
			LiveDevice device = deviceOf(data);
			if (device == null) {
				liveviewInfo.setText("");
				return;
			}
			int ch = Integer.parseInt(data.chNo);
			VideoStatistics stats = mDeviceControl.deviceVideoStatistics(device.handle, VideoStatistics.SourceLive, ch);
			String text = "ch " + (ch + 1);
			int state = stats != null ? stats.state : device.state;
			if (stats == null ? state != 0 : stats.type == VideoStatistics.TypeAVIO) {
				text += "\r\n" + getString(state == 1 ? R.string.szConnecting : state == 2 ? R.string.szLogin
						: state == 3 ? R.string.szConnected : R.string.szDisconnected);
				if (stats != null && stats.network >= VideoStatistics.NetworkLan && stats.network <= VideoStatistics.NetworkRelay)
					text += " " + getString(new int[] {R.string.szLAN, R.string.szP2P, R.string.szRelay}[stats.network - 1]);
			}
			Bitmap bitmap = device.bitmaps[ch];
			if (bitmap != null)
				text += "\r\n" + bitmap.getWidth() + "x" + bitmap.getHeight();
			liveviewInfo.setText(text);
		}
	};

	/** The favourites popup (popupwindow_fav), on the Favorite button. */
	public void showFavorites(View v) {
		View content = getLayoutInflater().inflate(R.layout.popupwindow_fav, null);
		mPopupFav = new PopupWindow(content, (int) getResources().getDimension(R.dimen.popup_window_fav_w),
				(int) getResources().getDimension(R.dimen.popup_window_fav_h));
		mPopupFav.setBackgroundDrawable(new BitmapDrawable());
		mPopupFav.setFocusable(true);
		mPopupFav.setOutsideTouchable(true);

		mLayoutSource.reInit_lvDataFavFav(mFavData);
		mFavAdapter = new FavoriteAdapter(this, mFavData);
		ListView favorites = (ListView) content.findViewById(R.id.targetlist);
		favorites.setAdapter(mFavAdapter);
		favorites.setOnItemClickListener(mFavoriteClick);

		// The devices, those in the grid checked: a tap adds its channels.
		final ArrayList<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
		mLayoutSource.reInit_lvDataFavDev(devices);
		for (HashMap<String, Object> map : devices)
			map.put("selected", mDevices.containsKey(map.get("id")));
		ListView sources = (ListView) content.findViewById(R.id.sourcelist);
		sources.setAdapter(new SimpleAdapter(this, devices, R.layout.lv_item_device, new String[] {"image", "title", "content",
				"selected"}, new int[] {R.id.imageViewDevice, R.id.textViewTitle, R.id.textViewContent, R.id.checkBoxEvent}));
		sources.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupFav.dismiss();
				addDevice((String) devices.get(position).get("id"));
			}
		});
		mPopupFav.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** A tap on a favourite opens it, or in edit mode deletes it. */
	final AdapterView.OnItemClickListener mFavoriteClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag is the favourite's database id.
			long favId = Long.parseLong((String) view.getTag());
			if (mFavAdapter.getEditable()) {
				FavoriteDBAdapter db = new FavoriteDBAdapter(PreviewActivity.this).open();
				db.deleteItem(favId);
				db.close();
				mLayoutSource.reInit_lvDataFavFav(mFavData);
				mFavAdapter.notifyDataSetChanged();
			} else {
				mPopupFav.dismiss();
				openFavorite(favId, (String) mFavData.get(position).get(FavoriteAdapter.ITEM_KEY_TITLE));
			}
		}
	};

	/** Asks a name, then keeps the grid as a favourite: its layout and each slot's device and channel. */
	void saveFavorite() {
		final EditText name = new EditText(this);
		name.setText(getTitle());
		new AlertDialog.Builder(this).setTitle(R.string.szFavorite).setView(name)
				.setPositiveButton(R.string.szSave, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<ViewSouceData> slots = mLayoutSource.viewSrcDataList;
						String[] views = new String[slots.size() * FavoriteInfo.VIEW_DATA_COL_CNT];
						for (int i = 0; i < slots.size(); i++) {
							ViewSouceData data = slots.get(i);
							views[FavoriteInfo.VIEW_DATA_COL_CNT * i] = data.isAvailable ? data.dvrDBId : "";
							views[FavoriteInfo.VIEW_DATA_COL_CNT * i + 1] = data.isAvailable ? data.chNo : "";
						}
						mLayoutSource.saveFavorite(name.getText().toString(), mLayoutSource.getLayoutType().ordinal(),
								FavoriteDBAdapter.convertArrayToString(views));
						mLayoutSource.reInit_lvDataFavFav(mFavData);
						mFavAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.szCancel, null).show();
	}

	/** Shows a favourite's grid, connected to each of its devices. */
	void openFavorite(long favId, String name) {
		releaseDevices();
		mLayoutSource.setMainSource(LayoutSource.ESourceType.FAVORITE, favId);
		for (ViewSouceData data : mLayoutSource.viewSrcDataList) {
			if (data.isAvailable && !mDevices.containsKey(data.dvrDBId))
				openDevice(data.dvrDBId, deviceInfo(Long.parseLong(data.dvrDBId)));
		}
		setTitle(name);
		mSelectedPos = 0;
		setLayout(mLayoutSource.getLayoutType());
	}

	/**
	 * Adds a device's channels to the empty slots, in a grid large enough to show them. An "Auto"
	 * device gives the count that it reports once connected, and until then its first channel.
	 */
	void addDevice(String dbId) {
		DeviceInfo info = deviceInfo(Long.parseLong(dbId));
		LiveDevice device = mDevices.get(dbId);
		int reported = device != null && device.state == 3 ? mDeviceControl.deviceGetNumberOfChannel(device.handle) : 0;
		int count = isNumeric(info.ch_numb) ? Integer.parseInt(info.ch_numb) : Math.max(reported, 1);
		int last = addChannels(dbId, 0, count);
		if (last < 0)
			return;
		if (device == null)
			device = openDevice(dbId, info);
		if (!isNumeric(info.ch_numb) && reported <= 0)
			device.channelsAwaited = true;
		mSelectedPos = last;
		setLayout(gridFor(mLayoutSource.getLayoutType(), last));
	}

	/** Gives the device's channels from first to count - 1 the empty slots, in order; the last one filled, or -1. */
	int addChannels(String dbId, int first, int count) {
		int last = -1;
		ArrayList<ViewSouceData> slots = mLayoutSource.viewSrcDataList;
		for (int i = 0, ch = first; i < slots.size() && ch < count; i++) {
			ViewSouceData data = slots.get(i);
			if (!data.isAvailable) {
				data.dvrDBId = dbId;
				data.chNo = String.valueOf(ch++);
				data.isAvailable = true;
				last = i;
			}
		}
		return last;
	}

	/** This layout, or the next larger one that holds the slot. */
	static ELayoutType gridFor(ELayoutType type, int pos) {
		while (LayoutSource.getLayoutViewMaxCnt(type) <= pos)
			type = ELayoutType.values()[type.ordinal() + 1];
		return type;
	}

	/**
	 * Opens the recordings of the selected slot's channel. The device stays allocated and connected
	 * here, and PlaybackRemoteActivity shares it (previewGoToPlaybackTagString).
	 */
	void playback() {
		ViewSouceData data = selected();
		LiveDevice device = deviceOf(data);
		if (device == null)
			return;
		Intent intent = new Intent(this, PlaybackRemoteActivity.class);
		intent.putExtra(PlaybackRemoteActivity.KeyAlias, device.info.alias);
		intent.putExtra(PlaybackRemoteActivity.KeyAddress, device.info.address);
		intent.putExtra(PlaybackRemoteActivity.KeyAccount, device.info.account);
		intent.putExtra(PlaybackRemoteActivity.KeyPassword, device.info.password);
		intent.putExtra(PlaybackRemoteActivity.KeyModels, device.info.model);
		intent.putExtra(PlaybackRemoteActivity.KeyPorts, device.info.port);
		intent.putExtra(PlaybackRemoteActivity.KeyChannels, device.info.ch_numb);
		intent.putExtra(previewGoToPlaybackTagString, true);
		intent.putExtra(previewGoToPlaybackTagCHInt, Integer.parseInt(data.chNo));
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStopped = true;
		updateLive();
	}

	/**
	 * Back in front: a screen that shared a device (playback) cleared its state listener on
	 * leaving, so the listeners are registered again, and live video starts again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mStopped = false;
		for (LiveDevice device : mDevices.values())
			mDeviceControl.registerDSN(device.handle, device);
		updateLive();
	}

	private void releaseDevices() {
		for (LiveDevice device : mDevices.values())
			device.release();
		mDevices.clear();
	}

	@Override
	public void onBackPressed() {
		// Back and the home button can both arrive here; the devices are released once, on a worker
		// thread as in PlayerActivity, and the screen finishes after.
		if (mThreadExit != null)
			return;
		final ArrayList<LiveDevice> devices = new ArrayList<LiveDevice>(mDevices.values());
		mDevices.clear();
		mThreadExit = new Thread() {
			@Override
			public void run() {
				for (LiveDevice device : devices)
					device.release();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		mThreadExit.start();
	}

	@Override
	public void onDestroy() {
		// Left by other ways than Back, such as a push that clears the task down to the list.
		releaseDevices();
		mHandler.removeCallbacksAndMessages(null);
		mHandlerState.removeCallbacksAndMessages(null);
		mHandlerBitmap.removeCallbacksAndMessages(null);
		mTimer.cancel();
		mDeviceControl.exit(this);
		mLayoutSource.close();
		mDevDBHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_playback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_playback_in_preview) {
			playback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes the snapshot folder DCIM/KViewQR/. The device list and the album read a device's
	 * snapshots from DCIM/KViewQR/ (Pictures/KViewQR/ only where there is no DCIM), so making DCIM
	 * here keeps them all on the one folder.
	 */
	public static File folderCreate() throws IOException {
		File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File folder = new File(fileDir.getPath() + DeviceSettingActivity.SNAPSHOT_FILE_PATH);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder.getPath());
		}
		return folder;
	}

	/**
	 * True for a whole number of digits, such as a channel count; null, "" and "Auto" are not.
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
