/*
 * Plays recorded video from a remote device on one channel and lets the user pause, change speed,
 * seek and step between recorded events. onCreate allocates the device through the shared
 * DeviceControl. It then either starts the file at once, when a file list came in the intent, or
 * connects first and starts it from dsnDeviceStateChanged once the state reaches 3. Each decoded
 * frame arrives through ddrOnVideoArrived, is drawn into mBitmap and handed to mHandlerBitmap,
 * which shows it, stores its time in mTimeStamp and refreshes the time labels, seek bar and event
 * labels. mHandlerPlayInfo polls video statistics every two seconds for the status text and speed
 * label, while seeks go through calculateJumpToTime, showJumpTo or jumptoOtherEvent and every exit
 * goes through onBackPressed.
 */
package com.evvidor.KViewQR.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvidor.KViewQR.PlaySpeedSeekBar.ChangeImgBtnEffect;
import com.evvidor.KViewQR.PlaySpeedSeekBar.MySeekBar;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceSettingActivity;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Receives frames as an IDeviceDataRelay and connection changes as an IDeviceStateNotification,
 * and handles every registered click itself in onClick.
 */
public class PlayerActivity  extends Activity implements View.OnClickListener, IDeviceDataRelay, DeviceControl.IDeviceStateNotification{

	/**
	 * Runs disconnectRunnable three minutes after onPause unless onResume removes it first.
	 */
	Handler disconnectHandler = new Handler();
	/**
	 * Set once the exit thread starts; a non-null value makes further onBackPressed calls return
	 * at once, so the device is ended and released a single time.
	 */
	Thread mThreadExit = null;
	
	/**
	 * Read from the static field when the activity is constructed, so DeviceSettingActivity must
	 * have set it by then; onCreate calls enter on it and onDestroy calls exit.
	 */
	DeviceControl         mDeviceControl = DeviceSettingActivity.mJarKViewDeviceControl;
	/**
	 * Handle returned by deviceAlloc and passed to every device call; the exit thread sets it to
	 * null, which stops the status polling and makes play and speed clicks skip their device
	 * calls.
	 */
	Object                mDevice = null;
	
	/**
	 * Channel, type and time bytes from the intent, passed unchanged to deviceRemoteFilePlay on
	 * either start path.
	 */
	int                   mChannelIndex = 0;
	int                   mType = 0;
	byte[]                mTime = null;
	
	/**
	 * Intent key of the optional list of recorded files; each entry's FILEMILLIS value is parsed
	 * as epoch milliseconds and compared with its neighbours by the event lookup in
	 * mHandlerBitmap.
	 */
	final public static String FILEALL = "PlaybackFiles";
	final public static String FILEMILLIS = "PlaybackFilesTime";
	
	public final static String FieldChannel = "ChannelIndex";
	public final static String FieldType	= "Type";
	public final static String FieldTime	= "Time";
	
	/**
	 * Intent key of a long in milliseconds that the stream time is checked against, and also the
	 * name of the preferences file that stores, per device address, whether the eight hour shift
	 * applies.
	 */
	public final static String FieldDetectGMT	= "GMTProblem";
	SharedPreferences GMTSetting;
	
	String[] arrayStringSpeed;

	/**
	 * Size of the last frame, shown in the status text.
	 */
	int	mWidth = 0;
	int	mHeight = 0;
	
	TextView lastEventTextView;
	TextView nextEventTextView;
	
	String szLAN = "";
	String szP2P = "";
	String szRelay = "";
	String szConnected = "";
	String szDisconnected = "";
	String szLogin = "";
	String szConnecting = "";
	String szPlaying = "";
	String szStopped = "";
	
	/**
	 * Reused across frames and recreated only when the frame size changes, or the config in the
	 * int[] path.
	 */
	Bitmap                mBitmap = null;
	ByteBuffer            mPixelBuffer = null;
	String model = "";
	/**
	 * Time of the last frame that carried a positive time, in seconds since the epoch; every seek
	 * is computed from it.
	 */
	int mTimeStamp = 0;
	
	/**
	 * Target time in seconds worked out by calculateJumpToTime.
	 */
	int holdCurrentTime = 0;
	/**
	 * Expected time in seconds from the intent; cleared to 0 once the first AVIO frame is compared
	 * with it, so the check runs only once.
	 */
	int tempHoldCurrentTime = 0;
	/**
	 * Arms calculateJumpToTime for one run; each caller sets it first and the method clears it.
	 */
	boolean holdCurrTimeFlag = false;
	/**
	 * True while the thumb is being dragged; calculateJumpToTime then updates only the labels and
	 * sends no seek.
	 */
	boolean isSeekBarDrag = false;
	
	/**
	 * Speed label text as last reported by the device, set by playerInfoUpdate.
	 */
	String dvrPlayspeed ="";
	/**
	 * True only on the connect path, so the exit thread unregisters only what was registered.
	 */
	boolean isRegisterDSN = false;
	/**
	 * Keeps dsnDeviceStateChanged from starting playback a second time when state 3 is reported
	 * again.
	 */
	boolean isQuickPlay = false;
	/**
	 * True between the start and end of a touch on the bar; frames then leave the bar and event
	 * labels alone.
	 */
	boolean isTouchSeekbar = false;
	int mDeviceState = 0;
	/**
	 * When true, shown times and bar seek targets are moved back eight hours.
	 */
	boolean isGMTProblem = false;
	/**
	 * Stored correction flag for this address, read in onCreate.
	 */
	boolean getGMTSettingBoolean = false;
	String address = "";
	boolean isP2PandShowSeek = false;
	
	/**
	 * mTimeStamp captured when a seek begins; offsets are added to this rather than to the frame
	 * time that keeps moving.
	 */
	int onSeekbarStartTime = 0;
	
	/**
	 * Index into the file list for the next event label, set by the frame handler.
	 */
	int nextEvent = 0;
	
	/**
	 * Keeps the screen on, dimmed, from onCreate until onDestroy.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private ArrayList<Map<String, ?>> mListMapRemoteFile;
	
	/**
	 * Leaves the player through the normal exit path once the screen has stayed paused for the
	 * timeout.
	 */
	final Runnable disconnectRunnable = new Runnable() {
        public void run() {
        	android.util.Log.w("TEST", "OFF remote playback video OK");	
        	PlayerActivity.this.onBackPressed();
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_alston);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Playback");
	    // Acquired without a timeout, so it lasts until the release in onDestroy.
	    mWakeLock.acquire();
	    
	    // Views must exist before any device call can deliver a frame, since the frame and status
	    // handlers use them.
	    initUI();
		//ActionBar
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	   
		// Registers this activity with the shared controller; paired with exit in onDestroy.
		mDeviceControl.enter(this);
		
		//get the intent
		Intent intent = getIntent();
		// address also keys the stored correction flag; the other strings go to deviceAlloc.
		address = intent.getStringExtra("address");
		String account = intent.getStringExtra("account");
		String password = intent.getStringExtra("password");
		model = intent.getStringExtra("models");
		
		String port = intent.getStringExtra("ports");
		mChannelIndex = intent.getIntExtra(FieldChannel, 0);
		mType = intent.getIntExtra(FieldType, 0);
		mTime = intent.getByteArrayExtra(FieldTime);
		
		// The extra is in milliseconds; divided by 1000 it matches frame times in seconds, e.g.
		// 1500000000000 becomes 1500000000.
		if(intent.getLongExtra(FieldDetectGMT, 0)!=0){
			Log.w("STime","STime in Player in"+intent.getLongExtra(FieldDetectGMT, 0));
			tempHoldCurrentTime = (int) (intent.getLongExtra(FieldDetectGMT, 0) / 1000);
			Log.w("STime","STime in Player out"+tempHoldCurrentTime);
		}
		//Quick Playback get the array
		if(intent.getExtras().containsKey(FILEALL)){
			// Each entry is later read for FILEMILLIS, displayType and displayTime.
			mListMapRemoteFile = (ArrayList<Map<String, ?>>) intent.getExtras().get(FILEALL);
			for (int i = 0; i < mListMapRemoteFile.size(); i++) {
				Log.w("Debug get array", "get array["+i+"] " + mListMapRemoteFile.get(i).get(FILEMILLIS));
			}
		}
		
		SharedPreferences settings = getSharedPreferences("SytSettings", Context.MODE_PRIVATE);
		GMTSetting = getSharedPreferences(FieldDetectGMT, Context.MODE_PRIVATE);
		// Per address, so an eight hour correction found once for a device is applied again on
		// later visits without rechecking.
		getGMTSettingBoolean = GMTSetting.getBoolean(address, false);
		
		//change layout to full screen
		if (settings.getBoolean("setting.fullscreen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		ImageButton btnPause = (ImageButton) findViewById(R.id.btnPause);
		ImageButton btnStop = (ImageButton) findViewById(R.id.btnStop);
		ImageView   view = (ImageView)findViewById(R.id.surfaceView);
		tvPlayInfo = (TextView)findViewById(R.id.textViewPlayInfo);
		
		
		
		// btnPlay handles both play and pause; these two stay hidden.
		btnPause.setVisibility(View.GONE);
		btnStop.setVisibility(View.GONE);
		
		btnPause.setOnClickListener(this);
		
		// Allocated before either start path; the exit thread releases it.
		mDevice = mDeviceControl.deviceAlloc(model, address, account, password, port);
		// Without a file list the device is connected first and playback starts from
		// dsnDeviceStateChanged; with one, playback starts now on the allocated device.
		if(mListMapRemoteFile==null){
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug AA1");	
			isRegisterDSN = true;
			mDeviceControl.registerDSN(mDevice, this);
			mDeviceControl.deviceConnect(mDevice);
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug BB1");
		}
		else{
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug AA");	
			mDeviceControl.deviceRemoteFilePlay(mDevice, this, mChannelIndex, mType,mTime);
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug BB");
		}
		
		// playerInfoUpdate is the only reader of these strings and first runs one second later,
		// after they are loaded.
		szLAN = getResources().getString(R.string.szLAN);
		szP2P = getResources().getString(R.string.szP2P);
		szRelay = getResources().getString(R.string.szRelay);
		szConnected = getResources().getString(R.string.szConnected);
		szDisconnected = getResources().getString(R.string.szDisconnected);
		szLogin = getResources().getString(R.string.szLogin);
		szConnecting = getResources().getString(R.string.szConnecting);
		szPlaying = getResources().getString(R.string.szPlaying);
		szStopped = getResources().getString(R.string.szStopped);
		
		// Starts the status polling; each run schedules the next one two seconds later while the
		// device is allocated.
		mHandlerPlayInfo.sendEmptyMessageDelayed(1, 1000);
		
	}
	
	private void initUI(){
		
		// Entries 0 to 6 are read, in the same order as the playSpeed steps.
		arrayStringSpeed = getResources().getStringArray(R.array.play_speed_item);
		
		showPlayerState = (TextView) findViewById(R.id.showPlayerState);
		showPlaySpeed = (TextView) findViewById(R.id.showPlaySpeed);
		showPlaySpeed.setText(dvrPlayspeed);
		// Playback counts as running from the start, so the button shows the pause image.
		isPlay = true;
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		
		btnPlay.setBackgroundResource(R.drawable.play_pause);
		btnPlay.setVisibility(View.VISIBLE);
		btnPlay.setOnClickListener(this);
		
		playSpeedSlowButton = (Button) findViewById(R.id.playSpeedSlowButton);
		playSpeedFastButton = (Button) findViewById(R.id.playSpeedFastButton);
		playSpeedNormalButton = (Button) findViewById(R.id.playSpeedNormalButton);
		
		playSpeedSlowButton.setOnClickListener(this);
		playSpeedFastButton.setOnClickListener(this);
		playSpeedNormalButton.setOnClickListener(this);
		
		
		// Speed starts at normal, step 3, so the normal button begins disabled.
		playSpeedNormalButton.setEnabled(false);
		
		playSeekBackBtn = (ImageButton) findViewById(R.id.imageButtonSeekBack);
		playSeekForwardBtn = (ImageButton) findViewById(R.id.imageButtonSeekForward);
		ChangeImgBtnEffect.setButtonFocusChanged(playSeekBackBtn);
		ChangeImgBtnEffect.setButtonFocusChanged(playSeekForwardBtn);
		ChangeImgBtnEffect.setButtonFocusChanged(btnPlay);
		
		seekBarRemotePlay = (MySeekBar) findViewById(R.id.seekBarRemotePlay);
		
		// The bar is a relative scale of one hour each way: 3600 steps of one second, with the
		// thumb at 1800 meaning the current time.
		seekBarRemotePlay.setMax(3600);
		seekBarRemotePlay.setProgress(1800);
		seekBarRemotePlay.setOnSeekBarChangeListener(playbackSeekbarChangeListener);
		
		seekbarHintTextView = (TextView) findViewById(R.id.playback_seekbar_hint_textview);
		playTimeHintTextView = (TextView) findViewById(R.id.playback_playtime_hint_textview);
		
		// Keeps the time hint above the thumb.
		seekbarHintTextView.setX(seekBarRemotePlay.getSeekBarThumb().getBounds().left);
		ChangeImgBtnEffect.setButtonFocusChanged(playTimeHintTextView);
		
		lastEventTextView = (TextView) findViewById(R.id.LastEvent);
		nextEventTextView = (TextView) findViewById(R.id.NextEvent);
		
		playSeekBackBtn.setOnClickListener(this);
		playSeekForwardBtn.setOnClickListener(this);
		playTimeHintTextView.setOnClickListener(this);
		lastEventTextView.setOnClickListener(this);
		nextEventTextView.setOnClickListener(this);
		
	}
	@Override
	public void onBackPressed() {
		// Only the first call starts the exit thread.
		if(mThreadExit != null) return;
		// Device calls run off the UI thread; finish is called from this thread once the device is
		// released.
		mThreadExit = new Thread(){
			public void run() {
    			super.run();
    			if (mDevice != null)
        		{
        			Log.d("Player", "end by onBackPressed()");
        			// Ends the file playback, then unregisters, then frees, so the handle is still
        			// valid for each call.
        			mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_end);
        			if(isRegisterDSN){
        				mDeviceControl.unregisterDSN(mDevice, PlayerActivity.this);
        			}
        			mDeviceControl.deviceUnalloc(mDevice);
        			mDevice = null;
        		}
    			finish();
			}
		};
		mThreadExit.start();	
	}
	
	@Override
	public void onDestroy() {
		
		if (mDevice != null)
		{
			// Leaving without Back, as on a rotation or when the system finishes the screen,
			// ends the playback as Back does. After Back this does nothing.
			onBackPressed();
		}
		// Undoes the enter made in onCreate and drops the wake lock taken there.
		mDeviceControl.exit(this);
		mWakeLock.release();
		super.onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();
		SharedPreferences.Editor editor = GMTSetting.edit();
		editor.commit();
		// 3*60*1000 ms = 180000 ms, three minutes of pause before the player closes itself.
		disconnectHandler.postDelayed(disconnectRunnable, 3*60*1000);	
	}
	@Override
	public void onResume(){
		super.onResume();
	 	android.util.Log.v("TEST", "NULL");	
	 	if(disconnectHandler != null)
	    { 
	      // Coming back, whether from a pause alone or from stopped, cancels the pending
	      // disconnect.
	      disconnectHandler.removeCallbacks(disconnectRunnable);
	      android.util.Log.w("TEST", "KILL");	
	    }
	}
	
	@Override
	public void onClick(View v) {
		// Each view id picks an action; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.buttonBack:
			onBackPressed();
			break;
		case R.id.imageButtonSeekBack:
			// Seek buttons step one minute from the current frame time; flag and start time are
			// set first because calculateJumpToTime reads both.
			holdCurrTimeFlag = true;
			onSeekbarStartTime = mTimeStamp;
			calculateJumpToTime(-1, false);
			break;
		case R.id.imageButtonSeekForward:
			holdCurrTimeFlag = true;
			onSeekbarStartTime = mTimeStamp;
			calculateJumpToTime(-1, true);
			break;
		case R.id.playback_seekbar_hint_textview:
			showJumpTo();
			break;
		case R.id.playback_playtime_hint_textview:
			showJumpTo();
			break;	
		case R.id.clearAutoTime:
			editGMTPreferences(1);
			break;	
		// Both ids toggle play state; the same pause command is sent either way, and on resume the
		// chosen speed is sent again through playSpeedChoice.
		case R.id.btnPlay:
		case R.id.btnPause:
			if (mDevice != null)
			{
				if(isPlay){
					isPlay = false;
					mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_pause);
					showPlayerState.setText(R.string.szPause);
					btnPlay.setBackgroundResource(R.drawable.play_play);
					// Pausing disables the speed and seek controls until resume.
					pauseBtnClickChangeOtherState(false);
				}
				else{
					isPlay = true;
					mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_pause);
					playSpeedChoice(playSpeed);
					showPlayerState.setText(R.string.szPlaying);
					btnPlay.setBackgroundResource(R.drawable.play_pause);
					pauseBtnClickChangeOtherState(true);
				}
			}
			break;

		case R.id.playSpeedSlowButton:
			// playSpeed stays within 0..6: slow stops at 0 and fast at 6.
			if(playSpeed>0){
				playSpeed--;
			}
			playSpeedChoice(playSpeed);
			break;	
		case R.id.playSpeedNormalButton:
			// Step 3 is normal speed.
			playSpeed=3;
			playSpeedChoice(playSpeed);
			break;
		case R.id.playSpeedFastButton:
			if(playSpeed<6){
				playSpeed++;
			}
			playSpeedChoice(playSpeed);
			break;
		// Jumps to the entry at lastEvent, or to entry 1 while lastEvent is 0.
		case R.id.LastEvent:
			if(mListMapRemoteFile == null){
				break;
			}
			if(lastEvent>0){
				jumptoOtherEvent(Long.valueOf(mListMapRemoteFile.get(lastEvent).get(FILEMILLIS).toString()));
			}else{
				jumptoOtherEvent(Long.valueOf(mListMapRemoteFile.get(1).get(FILEMILLIS).toString()));
			}
			break;
		case R.id.NextEvent:
			// nextEvent is used only when it lies after the first entry and before the last one.
			if(mListMapRemoteFile != null && nextEvent>0 && nextEvent < mListMapRemoteFile.size()-1){
				jumptoOtherEvent(Long.valueOf(mListMapRemoteFile.get(nextEvent).get(FILEMILLIS).toString()));
			}
			break;	
		}
	}
	
	/**
	 * Works out a target time in seconds and, unless a drag is in progress, seeks the device to
	 * it. updateTime is a bar position, or -1 for a one minute step whose direction isAdd gives.
	 */
	private void calculateJumpToTime(int updateTime, boolean isAdd){
		// Does nothing unless a caller armed it; clearing the flag makes each arming good for one
		// run.
		if(holdCurrTimeFlag){
			holdCurrentTime = onSeekbarStartTime;
			holdCurrTimeFlag = false;	
			// Bar positions are offsets from the centre 1800: position 2100 gives start plus 300
			// seconds, 1500 gives start minus 300.
			if(updateTime != -1){
				if(updateTime > 1800){
					holdCurrentTime = holdCurrentTime + (updateTime - 1800);
				}else{
					holdCurrentTime = holdCurrentTime - (1800 - updateTime);
				}
			}else{
				// e.g. a start time of 1000000 becomes 1000060 forward or 999940 back.
				if(isAdd){
					holdCurrentTime = holdCurrentTime + 60;
				}else{
					holdCurrentTime = holdCurrentTime - 60;
				}
			}
			
			// Fields are read in GMT so the packed day and time match the epoch seconds with no
			// local offset, moved back eight hours when the correction is on.
			Calendar seekCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			if (isGMTProblem) {
				seekCalendar.setTimeInMillis((long) holdCurrentTime * 1000);
				seekCalendar.add(Calendar.HOUR_OF_DAY, -8);
			} else {
				seekCalendar.setTimeInMillis((long) holdCurrentTime * 1000);
			}
			
			// The label gets the unshifted milliseconds because editShowTime applies the eight
			// hours itself.
			editShowTime((long)holdCurrentTime*1000);
			// Calendar months are 0-based, hence the +1 in the packed time.
			byte[] timeJump = AVIOCTRLDEFs.STimeDay.parseContent(seekCalendar.get(Calendar.YEAR), seekCalendar.get(Calendar.MONTH) + 1,
					seekCalendar.get(Calendar.DAY_OF_MONTH), seekCalendar.get(Calendar.DAY_OF_WEEK), seekCalendar.get(Calendar.HOUR_OF_DAY),
					seekCalendar.get(Calendar.MINUTE), seekCalendar.get(Calendar.SECOND));
			// During a drag only the labels change; the seek is sent from onStopTrackingTouch.
			if(!isSeekBarDrag){
				int remotePlaySeeknum = mDeviceControl.deviceRemoteFilePlaySeek(mDevice, mChannelIndex, timeJump);
				android.util.Log.w("Button Seek","Button Seek Play = " + remotePlaySeeknum + " " + seekCalendar.get(Calendar.YEAR) + "." + (seekCalendar.get(Calendar.MONTH)+1) + "." 
						+ seekCalendar.get(Calendar.DAY_OF_MONTH) + "." + seekCalendar.get(Calendar.DAY_OF_WEEK) + "." + seekCalendar.get(Calendar.HOUR_OF_DAY) + "." + seekCalendar.get(Calendar.MINUTE)
						+ "." + seekCalendar.get(Calendar.SECOND));
			}
			android.util.Log.w("Timestamp","debug seek Timestamp " + seekCalendar.getTimeInMillis()/1000 + 
					"/r/nSource time" + seekCalendar.getTimeInMillis() );
		}
	}
	
	/**
	 * Sends the device command for speed step 0 to 6, from PLAY_CONTROL_s08 at 0 to
	 * PLAY_CONTROL_f08 at 6, and disables the slow button at 0 and the fast button at 6. A step
	 * outside 0..6 sends nothing.
	 */
	private void playSpeedChoice(int playSpeed){
		switch(playSpeed){
		case 0:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_s08);
			}
			playSpeedSlowButton.setEnabled(false);
			playSpeedFastButton.setEnabled(true);
			break;
		case 1:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_s04);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(true);
			break;
		case 2:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_s02);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(true);
			break;
		case 3:
			if (mDevice != null){
				// Normal speed sends both the f01 and the s01 command, in that order.
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_f01);
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_s01);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(true);
			playSpeedNormalButton.setEnabled(false);
			break;	
		case 4:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_f02);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(true);
			break;	
		case 5:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_f04);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(true);
			break;
		case 6:
			if (mDevice != null){
				mDeviceControl.deviceRemoteFilePlayControl(mDevice, mChannelIndex, DeviceControl.PLAY_CONTROL_f08);
			}
			playSpeedSlowButton.setEnabled(true);
			playSpeedFastButton.setEnabled(false);
			break;	
		}
		// The label shows the speed last reported by the device, not the step just chosen;
		// playerInfoUpdate refreshes it on its next run.
		showPlaySpeed.setText(dvrPlayspeed);
		// Any step but 3 re-enables the normal button; case 3 disabled it above.
		if(playSpeed != 3){
			playSpeedNormalButton.setEnabled(true);
		}
	}
	
	/**
	 * Opens a wheel dialog preset to the current frame time and, on OK, seeks to the picked date
	 * and time.
	 */
	private void showJumpTo(){
		// Uses the default time zone, so the wheels show local time, moved back eight hours when
		// the correction is on.
		Calendar jumpToCalendar = Calendar.getInstance();
		if (isGMTProblem) {
			jumpToCalendar.setTimeInMillis((long)mTimeStamp * 1000);
			jumpToCalendar.add(Calendar.HOUR_OF_DAY, -8);
		} else {
			jumpToCalendar.setTimeInMillis((long)mTimeStamp * 1000);
		}
		
		LayoutInflater layoutInflater = getLayoutInflater();
		int customLayout = R.layout.popupwindow_playback_jump_to_alston;
		View alertLayout = layoutInflater.inflate(customLayout,null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
		WheelView year = (WheelView) alertLayout.findViewById(R.id.year);
		WheelView month = (WheelView) alertLayout.findViewById(R.id.month);
		WheelView day = (WheelView) alertLayout.findViewById(R.id.day);
		WheelView hours = (WheelView) alertLayout.findViewById(R.id.hour);      
		WheelView minutes = (WheelView) alertLayout.findViewById(R.id.minute);     
		WheelView seconds = (WheelView) alertLayout.findViewById(R.id.second); 
		
		// The wheels report changes to a listener that does nothing; picked values are read only
		// when OK is pressed.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		};
		int szYearI = jumpToCalendar.get(Calendar.YEAR);
		// The year wheel has two entries, last year and this year, and starts on this year at
		// index 1.
		year.setViewAdapter(new DateNumericAdapter(this, szYearI-1, szYearI, 1));
		year.setCurrentItem(1);
		year.addChangingListener(listener);
		
		int szDayI = jumpToCalendar.get(Calendar.DATE);
		// Day range is 1 to the length of the frame time's month; the 0-based item index is the
		// day minus 1.
		day.setViewAdapter(new DateNumericAdapter(this, 1, jumpToCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), szDayI-1));
		

		int szMonthI = jumpToCalendar.get(Calendar.MONTH);
		String months[] = getResources().getStringArray(R.array.arrayStringMonths);
		// The month wheel index is the 0-based Calendar month and is passed straight to set.
		month.setViewAdapter(new DateArrayAdapter(this, months, szMonthI));
		month.setCurrentItem(szMonthI);
		month.addChangingListener(listener);
		day.setCurrentItem(szDayI-1);
		day.addChangingListener(listener);
		
		int szHourI = jumpToCalendar.get(Calendar.HOUR_OF_DAY);
		// Hour, minute and second wheels run from 0 to the calendar maximum, giving 0..23 and
		// 0..59.
		hours.setViewAdapter(new NumericWheelAdapter(this, 0, jumpToCalendar.getActualMaximum(Calendar.HOUR_OF_DAY), "%02d"));
		hours.setCurrentItem(szHourI);
		hours.addChangingListener(listener);
		
		int szMinI = jumpToCalendar.get(Calendar.MINUTE);
		minutes.setViewAdapter(new NumericWheelAdapter(this, 0, jumpToCalendar.getActualMaximum(Calendar.MINUTE), "%02d"));
		minutes.setCurrentItem(szMinI);
		minutes.addChangingListener(listener);
		
		int szSecondI = jumpToCalendar.get(Calendar.SECOND);
		seconds.setViewAdapter(new NumericWheelAdapter(this, 0, jumpToCalendar.getActualMaximum(Calendar.SECOND), "%02d"));
		seconds.setCurrentItem(szSecondI);
		seconds.addChangingListener(listener);
		
		
		alertDialog.setTitle(R.string.szJumpToSeekTime); 
		alertDialog.setView(alertLayout); 
		alertDialog.setPositiveButton(R.string.szOK,new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {
			Calendar calendarLocal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int nYearOffset = jumpToCalendar.get(Calendar.YEAR);
			// Index 1 keeps the year and index 0 subtracts one: the adjustment is 1 minus the
			// index.
			int nYearAdjust = 1 - year.getCurrentItem();
			
			if(getGMTSettingBoolean){
				jumpToCalendar.add(Calendar.HOUR_OF_DAY, -8);
				
			}
			// set applies the picked fields in the default time zone; the day item plus 1 gives
			// the day of month.
			jumpToCalendar.set(nYearOffset - nYearAdjust,month.getCurrentItem(),day.getCurrentItem() + 1,
					hours.getCurrentItem(),minutes.getCurrentItem(),seconds.getCurrentItem());
			
			// Reads the same instant in GMT, so the packed time is the GMT form of the picked
			// local time.
			calendarLocal.setTimeInMillis(jumpToCalendar.getTimeInMillis());
			Log.d("kviewqrdebug", calendarLocal.toString());
			android.util.Log.w("Timestamp","debug show jump Timestamp " + calendarLocal.getTimeInMillis()/1000 + 
					"/r/nSource = " + calendarLocal.getTimeInMillis() );
			
			byte[] timeJump = AVIOCTRLDEFs.STimeDay.parseContent(
					calendarLocal.get(Calendar.YEAR), 
					calendarLocal.get(Calendar.MONTH) + 1, 
					calendarLocal.get(Calendar.DAY_OF_MONTH), 
					calendarLocal.get(Calendar.DAY_OF_WEEK), 
					calendarLocal.get(Calendar.HOUR_OF_DAY), 
					calendarLocal.get(Calendar.MINUTE), 
					calendarLocal.get(Calendar.SECOND));
			mDeviceControl.deviceRemoteFilePlaySeek(mDevice, mChannelIndex, timeJump);
			// The label is refreshed at once from the picked instant, before the next frame
			// updates it.
			editShowTime(jumpToCalendar.getTimeInMillis());
			
			android.util.Log.w("Dialog seek Long","Dialog seek Long = " + jumpToCalendar.get(Calendar.YEAR) + (jumpToCalendar.get(Calendar.MONTH) + 1) + jumpToCalendar.get(Calendar.DAY_OF_MONTH)
			+ jumpToCalendar.get(Calendar.DAY_OF_WEEK) + jumpToCalendar.get(Calendar.HOUR_OF_DAY) + jumpToCalendar.get(Calendar.MINUTE) + jumpToCalendar.get(Calendar.SECOND));
			}
		}); 
		alertDialog.setNegativeButton(R.string.szCancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
			dialog.cancel(); 
		} 
		}); 
		
		AlertDialog dialog = alertDialog.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Seeks to an event given in epoch milliseconds, packing its GMT fields as the other seeks do;
	 * no eight hour shift is applied, and the labels follow from the next frame.
	 */
	private void jumptoOtherEvent(long time){
		Calendar calendarLocal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendarLocal.setTimeInMillis(time);
	
		byte[] timeJump = AVIOCTRLDEFs.STimeDay.parseContent(
				calendarLocal.get(Calendar.YEAR), 
				calendarLocal.get(Calendar.MONTH) + 1, 
				calendarLocal.get(Calendar.DAY_OF_MONTH), 
				calendarLocal.get(Calendar.DAY_OF_WEEK), 
				calendarLocal.get(Calendar.HOUR_OF_DAY), 
				calendarLocal.get(Calendar.MINUTE), 
				calendarLocal.get(Calendar.SECOND));
		mDeviceControl.deviceRemoteFilePlaySeek(mDevice, mChannelIndex, timeJump);
	}

	/**
	 * Runs playerInfoUpdate for each queued message; the first is sent from onCreate and the later
	 * ones by playerInfoUpdate itself.
	 */
	Handler mHandlerPlayInfo = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			playerInfoUpdate();
		}

	};

	/**
	 * The frame callbacks store the pixels in mBitmap and send a message whose what is the frame
	 * time in seconds; this handler shows them on the thread whose looper it was created on.
	 */
	Handler mHandlerBitmap = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isPlay){
				showPlayerState.setText(R.string.szPlaying);
			}else{
				showPlayerState.setText(R.string.szPause);
			}
			ImageView   view = (ImageView) findViewById(R.id.surfaceView);
			
			view.setImageBitmap(mBitmap);
			
			// Only a positive what carries a time; a message of 0 just redraws the image.
			if (msg.what > 0){
				mTimeStamp = msg.what;
				
				Calendar cc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cc.setTimeInMillis((long) mTimeStamp * 1000);
				
				// While the user holds the thumb, frames leave the bar, time labels and event
				// labels alone.
				if(!isTouchSeekbar){
					// Re-centres the bar so that the centre again stands for the new current time.
					seekBarRemotePlay.setProgress(1800);
					seekbarHintTextView.setX(seekBarRemotePlay.getSeekBarThumb().getBounds().left);
					VideoStatistics videoStatistics = mDeviceControl.deviceVideoStatistics(mDevice, VideoStatistics.SourcePlay, mChannelIndex);
					if (videoStatistics != null)
					{
						if (videoStatistics.type == VideoStatistics.TypeAVIO)
						{
							// Compares the first AVIO frame time with the expected time once: more
							// than 3600 seconds apart either way turns the eight hour correction
							// on and stores it for this address, e.g. expected 1000000 and frame
							// 1030000 differ by 30000.
							if(tempHoldCurrentTime != 0 && !getGMTSettingBoolean){
								if(tempHoldCurrentTime - mTimeStamp > 60*60 || mTimeStamp - tempHoldCurrentTime > 60*60){
									tempHoldCurrentTime = 0;
									isGMTProblem = true;
									editGMTPreferences(0);
								}
								else{
									tempHoldCurrentTime = 0;
								}
							}
							else if(getGMTSettingBoolean){
								tempHoldCurrentTime = 0;
								isGMTProblem = true;
							}
						}
					}
					editShowTime((long) mTimeStamp * 1000);
					Log.w("Time zome calculate", "show mTimeStamp calculate F = " + mTimeStamp);
					if(mListMapRemoteFile != null){
					// Entry i + 1 is read below, so i stops one before the last entry.
					for (int i = 0; i < mListMapRemoteFile.size() - 1; i++) {
						long szTimeStampI = 0;
						if(isGMTProblem){
							// 8 hours in milliseconds
							szTimeStampI = 28800000L;
						}
						if (mListMapRemoteFile.get(i).get(FILEMILLIS) != null) {
							// if List.get < currentTime < List.get+1
							if (mListMapRemoteFile.get(i+1).get(FILEMILLIS) != null &&
									mTimeStamp*(long)1000-szTimeStampI > Long.valueOf(mListMapRemoteFile.get(i).get(FILEMILLIS).toString()) &&
									mTimeStamp*(long)1000-szTimeStampI < Long.valueOf(mListMapRemoteFile.get(i+1).get(FILEMILLIS).toString())
									){
								// Once i passes 1 the last label points one entry before the
								// interval start; for i of 0 or 1 it is the start itself. e.g. a
								// time between entries 4 and 5 gives last 3 and next 5.
								if(i>1){
									lastEvent = i-1;
								}else{
									lastEvent = i;
								}
								
								nextEvent = i+1;
								setEventTextViewColor();
								lastEventTextView.setText(splitEventTime(lastEvent));
								nextEventTextView.setText(splitEventTime(nextEvent));
							}
							else if(i == mListMapRemoteFile.size()-2 && mTimeStamp*(long)1000-szTimeStampI > Long.valueOf(mListMapRemoteFile.get(i).get(FILEMILLIS).toString())){
								if(i>1){
									lastEvent = i-1;
								}else{
									lastEvent = i;
								}
								setEventTextViewColor();
								lastEventTextView.setText(splitEventTime(lastEvent));
								nextEventTextView.setText("");
							}
						}
					}
				}
				}
			}
		}
	};

	/**
	 * Byte array frame path: the bytes are copied raw into mBitmap, so arrayData must hold
	 * width*height pixels in cfg's layout. It always sends what 0, so mTimeStamp is not updated.
	 */
	@Override
	public void ddrOnVideoArrived(int nToken, int width, int height, Bitmap.Config cfg,
			byte[] arrayData) {
		if (mBitmap == null)
		{
			mBitmap = Bitmap.createBitmap(width, height, cfg);
		}
		else if (mBitmap.getWidth() != width || mBitmap.getHeight() != height)
		{
			mBitmap = Bitmap.createBitmap(width, height, cfg);
		}
		
		mPixelBuffer = ByteBuffer.wrap(arrayData);
		mPixelBuffer.rewind();
		mBitmap.copyPixelsFromBuffer(mPixelBuffer);
		
		mWidth = width;
		mHeight = height;
		android.util.Log.i("Player", "video arrived");
		mHandlerBitmap.sendEmptyMessage(0);
	}
	
	/**
	 * Checked stretches the frame to fill the view; unchecked keeps its aspect ratio, centred.
	 */
	public void onToggleFitXY(View view){
		ImageView   v = (ImageView) findViewById(R.id.surfaceView);
		if (((ToggleButton) view).isChecked())
			v.setScaleType(ImageView.ScaleType.FIT_XY);
		else
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	/**
	 * Dragging updates only the labels; the seek is sent once, when the touch ends.
	 */
	private SeekBar.OnSeekBarChangeListener playbackSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every change the user makes requests a recompute from the bar position, and
			// isSeekBarDrag keeps it display-only until the touch ends. The re-centring on each
			// frame is not the user's and leaves the drag state alone.
			if (!fromUser) return;
			holdCurrTimeFlag = true;
			isSeekBarDrag = true;
			calculateJumpToTime(seekBarRemotePlay.getProgress(), false);
			// The hint follows the left edge of the thumb.
			int x = seekBarRemotePlay.getSeekBarThumb().getBounds().left;
			android.util.Log.w("Debug use","Left=" + seekBarRemotePlay.getSeekBarThumb().getBounds().left + ", Right=" + seekBarRemotePlay.getSeekBarThumb().getBounds().right);
			seekbarHintTextView.setX(x);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isTouchSeekbar = true;
			// Drag offsets are measured from the time at touch start, since frames keep changing
			// mTimeStamp.
			onSeekbarStartTime = mTimeStamp;
			playTimeHintTextView.setVisibility(View.GONE);
			seekbarHintTextView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The drag flag is cleared before the final calculation so that this call sends the
			// seek.
			holdCurrTimeFlag = true;
			isSeekBarDrag = false;
			isTouchSeekbar = false;
			seekbarHintTextView.setVisibility(View.GONE);
			calculateJumpToTime(seekBarRemotePlay.getProgress(), false);
			playTimeHintTextView.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Play state kept by the UI; frames from the int[] path are not passed on while it is false.
	 */
	boolean isPlay = true;
	/**
	 * Speed step 0..6, where 3 is normal; starts at normal.
	 */
	int playSpeed = 3;
	ImageButton btnPlay;
	TextView showPlaySpeed;
	TextView showPlayerState;
	TextView tvPlayInfo;
	
	Button playSpeedSlowButton;
	Button playSpeedFastButton;
	Button playSpeedNormalButton;
	
	ImageButton playSeekBackBtn;
	ImageButton playSeekForwardBtn;
	MySeekBar seekBarRemotePlay;
	TextView seekbarHintTextView;
	TextView playTimeHintTextView;
	
	/**
	 * Main frame path: RGB ints fill mBitmap, which is recreated on any size or config change.
	 * Frames reach the UI only while playing, with the frame time in seconds as the message what.
	 */
	@Override
	public void ddrOnVideoArrived(Object device, int width, int height,
			Bitmap.Config cfg, int[] vdataRgb, int nTime32) {
		if (mBitmap == null)
		{
			mBitmap = Bitmap.createBitmap(width, height, cfg);
		}
		else if (mBitmap.getWidth() != width || mBitmap.getHeight() != height || mBitmap.getConfig() != cfg )
		{
			mBitmap = Bitmap.createBitmap(width, height, cfg);
		}
		
		mBitmap.setPixels(vdataRgb, 0, width, 0, 0, width, height);
		
		mWidth = width;
		mHeight = height;
		if(isPlay){
			mHandlerBitmap.sendEmptyMessage(nTime32);
		}
	}
	
	/**
	 * true restores the speed buttons for the current step, disabling only slow at 0, normal at 3
	 * and fast at 6; false disables all three. The seek buttons, hints and bar follow the flag
	 * either way.
	 */
	private void pauseBtnClickChangeOtherState(boolean showBtnStatus){
		if(showBtnStatus){
			if(playSpeed == 0){
				playSpeedSlowButton.setEnabled(false);
			}else{
				playSpeedSlowButton.setEnabled(true);
			}
			
			if(playSpeed == 3){
				playSpeedNormalButton.setEnabled(false);
			}else{
				playSpeedNormalButton.setEnabled(true);
			}
			
			if(playSpeed == 6){
				playSpeedFastButton.setEnabled(false);
			}else{
				playSpeedFastButton.setEnabled(true);
			}
		}else{
			playSpeedSlowButton.setEnabled(false);
			playSpeedNormalButton.setEnabled(false);
			playSpeedFastButton.setEnabled(false);
		}
		playSeekBackBtn.setEnabled(showBtnStatus);
		playSeekForwardBtn.setEnabled(showBtnStatus);
		seekbarHintTextView.setEnabled(showBtnStatus);
		playTimeHintTextView.setEnabled(showBtnStatus);
		seekBarRemotePlay.setEnabled(showBtnStatus);
	}
	
	@Override
	public void dsnDeviceStateChanged(Object device, int state) {
		mDeviceState = state;
		Log.e("Quick Playback DEBUG","QuickPlaybackDebug A");
		Log.e("Quick Playback DEBUG","QuickPlaybackDebug "+mDeviceState);
		if(mDeviceState == 3 && !isQuickPlay){
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug B");
			isQuickPlay = true;
			mDeviceControl.deviceRemoteFilePlay(mDevice, this, mChannelIndex, mType,mTime);
			Log.w("PLAYBACK", "Connect state Success "+mDeviceState);
			Log.e("Quick Playback DEBUG","QuickPlaybackDebug C");
		}
		
		Log.w("PLAYBACK", "Connect state "+mDeviceState);
		Log.e("Quick Playback DEBUG","QuickPlaybackDebug D");
	}
	@Override
	public void dsnAVIODeviceState(Object device, int nState, int error) {
		switch(nState){
		default:
			return;
		}
	}
	
	/**
	 * Rebuilds the status text and speed label from polled statistics. It reschedules itself every
	 * two seconds while device and controller exist, so polling stops once the exit thread clears
	 * mDevice.
	 */
	void playerInfoUpdate()
    {
    	if (mDevice != null && mDeviceControl != null)
    	{
    		mHandlerPlayInfo.sendEmptyMessageDelayed(1, 2000);
    		if (tvPlayInfo != null)
    		{
    			VideoStatistics videoStatistics = mDeviceControl.deviceVideoStatistics(mDevice, VideoStatistics.SourcePlay, mChannelIndex);
    			
    			if (videoStatistics != null)
    			{
    				// Maps the reported speed command back to a label index 0 to 6, in the same
    				// order as playSpeedChoice; an unknown value keeps the previous label.
    				switch(videoStatistics.playspeed){
    				case DeviceControl.PLAY_CONTROL_s08:
    					dvrPlayspeed = arrayStringSpeed[0];
    					break;
    				case DeviceControl.PLAY_CONTROL_s04:
    					dvrPlayspeed = arrayStringSpeed[1];
    					break;	
    				case DeviceControl.PLAY_CONTROL_s02:
    					dvrPlayspeed = arrayStringSpeed[2];
    					break;
    				case DeviceControl.PLAY_CONTROL_f01:
    					dvrPlayspeed = arrayStringSpeed[3];
    					break;
    				case DeviceControl.PLAY_CONTROL_f02:
    					dvrPlayspeed = arrayStringSpeed[4];
    					break;
    				case DeviceControl.PLAY_CONTROL_f04:
    					dvrPlayspeed = arrayStringSpeed[5];
    					break;
    				case DeviceControl.PLAY_CONTROL_f08:
    					dvrPlayspeed = arrayStringSpeed[6];
    					break;
    				default:
    					break;
    				}
    			}
    			showPlaySpeed.setText(dvrPlayspeed);
    			if (videoStatistics != null)
    			{
        			// Only TypeAVIO streams show the seek bar, speed buttons and event labels. Other
        			// types get the channel and size only.
        			if (videoStatistics.type == VideoStatistics.TypeDDNSorIP)
        			{
        				tvPlayInfo.setText("ch " + (mChannelIndex + 1) + "\r\n" + mWidth + "x" + mHeight);
        			}
        			else if (videoStatistics.type == VideoStatistics.TypeAVIO)
        			{
        				String szConnection = "";
        				String szNetwork = "";
        		
        				// States 1, 2 and 3 map to connecting, login and connected; any other
        				// value shows as disconnected.
        				if (videoStatistics.state == 1){
        					szConnection = szConnecting;
        				}
        				else if (videoStatistics.state == 2){
        					szConnection = szLogin;
        				}
        				else if (videoStatistics.state == 3){
        					szConnection = szConnected;
        				}
        				else{
        					szConnection = szDisconnected;
        				}
        		
        				// An unknown network leaves the network part empty.
        				if (videoStatistics.network == VideoStatistics.NetworkLan)
        					szNetwork = szLAN;
        				else if (videoStatistics.network == VideoStatistics.NetworkP2P)
        					szNetwork = szP2P;
        				else if (videoStatistics.network == VideoStatistics.NetworkRelay)
        					szNetwork = szRelay;
        				// Channel from the statistics, connection state with network, and frame
        				// size, on three lines.
        				tvPlayInfo.setText("ch " + (videoStatistics.channel + 1) + "\r\n"
        					+ szConnection + " "
        					+ szNetwork + "\r\n"
        					+ mWidth + "x" + mHeight);
        				if(!isSeekBarDrag){
        					playTimeHintTextView.setVisibility(View.VISIBLE);
        				}
        				RelativeLayout showSeekRelativeLayout = (RelativeLayout) findViewById(R.id.layoutSeek);
        				showSeekRelativeLayout.setVisibility(View.VISIBLE);
        				playSpeedSlowButton.setVisibility(View.VISIBLE);
        				playSpeedFastButton.setVisibility(View.VISIBLE);
        				playSpeedNormalButton.setVisibility(View.VISIBLE);
        				lastEventTextView.setVisibility(View.VISIBLE);
        				nextEventTextView.setVisibility(View.VISIBLE);
        				// Either play state is shown as Stopped. PLAY_CONTROL_end is also what onBackPressed
        				// sends.
        				if(videoStatistics.playstate == DeviceControl.PLAY_CONTROL_end){
        					showPlayerState.setText(R.string.szStopped);
        				}else if(videoStatistics.playstate == DeviceControl.PLAY_CONTROL_stop){
        					showPlayerState.setText(R.string.szStopped);
        				}
        			}
        			else
        			{
        				tvPlayInfo.setText("ch " + (mChannelIndex + 1) + "\r\n" + mWidth + "x" + mHeight);
        			}
    			}
    			else
    			{
    				// No statistics yet: the state from dsnDeviceStateChanged is shown instead,
    				// and state 0 shows channel and size only.
    				String szState = "";
    				if (mDeviceState == 1){
    					szState = szConnecting;
    				}
    				else if (mDeviceState == 2){
    					szState = szLogin;
    				}
    				else if (mDeviceState == 3){
    					szState = szConnected;
    				}
    				else{
    					szState = szDisconnected;
    				}
    				if (mDeviceState != 0){
    					tvPlayInfo.setText("ch " + (mChannelIndex + 1) + "\r\n" + szState +  "\r\n" + mWidth + "x" + mHeight);
    				}
    				else{
    					tvPlayInfo.setText("ch " + (mChannelIndex + 1) + "\r\n" + mWidth + "x" + mHeight);
    				}
    			}
        	}		
    	}

    }
	
	
	//ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow leaves through the same exit as Back.
		boolean retval;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				retval = true;
				break;
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		return retval;
	}
	
	/**
	 * 0 stores the correction as on for this address; 1 turns it off both in memory and in
	 * storage. Other values do nothing.
	 */
	private void editGMTPreferences(int action){
		SharedPreferences.Editor editor = GMTSetting.edit();
		switch(action){
		case 0:
			editor.putBoolean(address, true);
			editor.commit();
			break;
		case 1:
			isGMTProblem = false;
			editor.putBoolean(address, false);
			editor.commit();
			break;
		}
	}
	
	/**
	 * Shows the time part, HH:mm:ss, of an epoch millisecond value in the local time zone, eight
	 * hours earlier when the correction is on, on both time labels.
	 */
	private void editShowTime(Long date){
		Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        Log.d("Time zone","="+tz.getDisplayName());
		SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String szTimeText = "";
		if (isGMTProblem) {
			cal.setTimeInMillis(date);
			cal.add(Calendar.HOUR_OF_DAY, -8);
			szTimeText = sdfDateFormat.format(new Date(cal.getTimeInMillis()));
		} else {
			cal.setTimeInMillis(date);
			szTimeText = sdfDateFormat.format(new Date(cal.getTimeInMillis()));
		}
		
		// The pattern has exactly one space, so index 1 is the time part.
		String dateAsTextArray[]=szTimeText.split(" ");
		playTimeHintTextView.setText(dateAsTextArray[1]);
		seekbarHintTextView.setText(dateAsTextArray[1]);
		android.util.Log.w("Button Seek","Seekbar scroll or click back or forward btn " + dateAsTextArray[0] + " " + dateAsTextArray[1]);
	}
	
	/**
	 * Index of the entry shown as the last event; 0 until a frame places it.
	 */
	int lastEvent ;

	/**
	 * Returns 1 for a normal record, 2 for motion and 0 otherwise, by comparing the entry's
	 * displayType text with the localized strings.
	 */
	private int checkEventColor(int szRecordNum){
		int color = 0 ;
		if(mListMapRemoteFile.get(szRecordNum).get("displayType").toString().equals(getResources().getString(R.string.szNormalRecord))){
			color = 1;
		} else if (mListMapRemoteFile.get(szRecordNum).get("displayType").toString().equals(getResources().getString(R.string.szMotion))) {
			color = 2;
		}
		return color;
	}
	
	/**
	 * An entry of type 0 leaves the label's colour and typeface as they were.
	 */
	private void setEventTextViewColor(){
		if(checkEventColor(lastEvent)==1){
			lastEventTextView.setTextColor(getResources().getColor(R.color.dark_yellow));
			lastEventTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}else if(checkEventColor(lastEvent)==2){
			lastEventTextView.setTextColor(Color.RED);
			lastEventTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		if(checkEventColor(nextEvent)==1){
			nextEventTextView.setTextColor(getResources().getColor(R.color.dark_yellow));
			nextEventTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}else if(checkEventColor(nextEvent)==2){
			nextEventTextView.setTextColor(Color.RED);
			nextEventTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		ChangeImgBtnEffect.setButtonFocusChanged(lastEventTextView);
		ChangeImgBtnEffect.setButtonFocusChanged(nextEventTextView);
	}
	
	/**
	 * Text after the first space of the entry's displayTime; with no space indexOf gives -1 and
	 * the whole string is returned.
	 */
	private String splitEventTime(int szRecordNum){
		return mListMapRemoteFile.get(szRecordNum).get("displayTime").toString().substring(mListMapRemoteFile.get(szRecordNum).get("displayTime").toString().indexOf(" ")+1);
	}
	
	
	/**
	 * Numeric wheel adapter that draws items at size 16 in a sans serif font and colours blue the
	 * item whose index equals the current value given to the constructor.
	 */
	public static class DateNumericAdapter extends NumericWheelAdapter {
	    // Index of current item
	    int currentItem;
	    // Index of item to be highlighted
	    int currentValue;

	    /**
	     * Constructor
	     */
	    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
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
	        // Records the index so configureTextView can compare it with currentValue.
	        currentItem = index;
	        return super.getItem(index, cachedView, parent);
	    }
	}
	
	/**
	 * Same highlighting for an array of strings; the month wheel uses it with the current month
	 * index.
	 */
	public static class DateArrayAdapter extends ArrayWheelAdapter<String> {
	     // Index of current item
	     int currentItem;
	     // Index of item to be highlighted
	     int currentValue;
	 
	     /**
	      * Constructor
	      */
	     public DateArrayAdapter(Context context, String[] items, int current) {
	         super(context, items);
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
}
