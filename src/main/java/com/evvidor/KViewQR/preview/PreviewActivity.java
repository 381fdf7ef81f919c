package com.evvidor.KViewQR.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceSettingActivity;
import com.evvidor.KViewQR.preview.LayoutSource.ELayoutType;
import com.evvidor.KViewQR.preview.LayoutSource.ViewSouceData;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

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

	/** The snapshot folder under DCIM, the same as DeviceSettingActivity.SNAPSHOT_FILE_PATH. */
	private static final String SNAPSHOT_FILE_PATH = "/KViewQR/";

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

	ProgressBar pgb;
	TextView connectStatus;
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
		final Bitmap[] bitmaps = new Bitmap[16];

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
		mGoneStatus = new GoneViewTask(connectStatus);

		mDeviceControl.enter(this);
		mDevDBHelper = new DevicesDBAdapter(this).open();
		mLayoutSource = new LayoutSource(this);
		mLayoutSource.open();
		openFromIntent(getIntent());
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
		DeviceInfo info = new DeviceInfo();
		try {
			Cursor cur = mDevDBHelper.getItem(dbId);
			info.setDataFromCursor(cur);
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isNumeric(info.ch_numb)) {
			mLayoutSource.setMainSource(LayoutSource.ESourceType.DEVICE, dbId);
		} else {
			// "Auto": the count is not known, so one view of the first channel.
			mLayoutSource.setMainSource(LayoutSource.ESourceType.DEVICE, LayoutSource.LAYOUT_DEFAULT);
			ViewSouceData data = mLayoutSource.viewSrcDataList.get(0);
			data.dvrDBId = String.valueOf(dbId);
			data.chNo = "0";
			data.isAvailable = true;
		}
		setTitle(mLayoutSource.getDevTitle(dbId));

		LiveDevice device = new LiveDevice(String.valueOf(dbId), info);
		mDevices.put(device.dbId, device);
		device.connect();
		showState(device);
		mSelectedPos = Math.max(channel, 0);
		setLayout(channel >= 0 ? ELayoutType.LAY_1 : mLayoutSource.getLayoutType());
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
				if (device.state == 3 && view.viewData.isAvailable && view.viewData.dvrDBId.equals(device.dbId))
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
		updateLive();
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
		default:
			// A slot: it becomes the selected one, which the one view shows.
			if (v instanceof ImageViewEx) {
				mSelectedPos = ((ImageViewEx) v).getViewIdex();
				showGroup();
			}
			break;
		}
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
		mDeviceControl.exit(this);
		mLayoutSource.close();
		mDevDBHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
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
		File folder = new File(fileDir.getPath() + SNAPSHOT_FILE_PATH);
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
