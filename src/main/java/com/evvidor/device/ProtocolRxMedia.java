/*
 * Connects to a video recorder through the JniRxMedia native layer and turns its asynchronous
 * callbacks into live video, playback, day-based file search and PTZ control. connect() sets up
 * the native object and starts a background thread that logs in and then polls mProgressOfConnect,
 * which the login callback updates. Native frame callbacks are routed by channel number into
 * per-channel Channel threads; each one owns an H.264 decoder from JniKView3 and passes ARGB
 * pixels to its IDeviceDataRelay. Commands reach the device only while mDvrId is non-negative, and
 * on login success every channel that still has a relay is asked to stream again.
 */
package com.evvidor.device;

import android.graphics.Bitmap;
import android.util.Log;

import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.RxPlayInfo;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.evvidor.util.SimpleFunctions;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Calendar;

import tw.com.evvidor.JniKView3;

public class ProtocolRxMedia extends ProtocolUnknown implements DataObserver {
	final String TAG_DEBUG = "[jarKView][ProtocolRxMedia]";

	/**
	 * Recorder handle from getDvrId(); -1 means not logged in, and every native command and every
	 * incoming frame is checked against it.
	 */
	int mDvrId = -1;

	/**
	 * Channel of the last searchDay request, kept so the search-done callback can ask for that
	 * channel's details.
	 */
	int mChannelToSearchFile = -1;
	int mReferenceCount = 0;
	/**
	 * Generation counter for the connect thread: each thread keeps the value it was created with
	 * and exits once this field no longer matches.
	 */
	int mTokenThreadConnect = 0;
	Thread mThreadConnect = null;

	private JniRxMedia mJniRxMedia = null;
	private JniKView3 mJniKView = new JniKView3(); // channels may start decoding before connect()
	/**
	 * Decoder threads indexed by zero-based channel number; a null slot drops the frames that
	 * arrive for that channel.
	 */
	Channel[] mChannels = new Channel[16];
	int mPtzLastCmd = -1;
	/**
	 * Playback state: slot 1 holds 1 while a playback started without error and 0 otherwise, and
	 * slot 2 holds the channel being played.
	 */
	int[] mRFI = new int[16];
	/**
	 * Login state polled by the connect loop: 0 not started, 1 and 2 in progress, 3 logged in,
	 * negative values failed.
	 */
	int mProgressOfConnect;
	
	public ProtocolRxMedia() {
		super();
	}
	
	@Override
	public int getProtocolType() {
		return DeviceControl.Protocol_Index_RxMedia;
	}

	@Override
	public int referenceCountIncrease() {
		return ++mReferenceCount;
	}

	@Override
	public int referenceCountDecrease() {
		// Clamped so an extra decrease returns 0 instead of going negative.
		if (--mReferenceCount < 0)
			mReferenceCount = 0;
		return mReferenceCount;
	}

	@Override
	public int connect() {
		// Only one connect thread at a time. disconnect() and the thread on its exit clear
		// mThreadConnect, so a later connect() can start a new one.
		if (null == mThreadConnect) {
			if (null == mJniRxMedia) {
				mJniRxMedia = new JniRxMedia();
				mJniRxMedia.init();
				mJniRxMedia.setDataUpdater(this);
			}
			if (null == mJniKView)
				mJniKView = new JniKView3();
			mThreadConnect = new Thread() {
				// Captured once, so raising mTokenThreadConnect ends exactly this thread and not
				// one started later.
				final int mTokenOfThisThread = mTokenThreadConnect;
				
				void connectStart() {
					// set start flag
					mProgressOfConnect = 1;
					Log.d(TAG_DEBUG, "connectStart()");
					// start connection
					if (1 != mJniRxMedia.loginDevice(getAddress(), String.valueOf(getPort()), getUser(), getPassword(), "", 0)) {
						// update current state
						mProgressOfConnect = -1;
						Log.d(TAG_DEBUG, "connectStart() state fail");
					} else {
						// get the DVR-ID
						mDvrId = mJniRxMedia.getDvrId(getAddress());
					}
					// The listener hears only 1 or -1 here, because loginDevice returning 1 just
					// starts the login; the final result comes later through processLoginAction.
					if (null != mDSN)
						mDSN.dsnDeviceStateChanged(mTokenOfProtocol,
								mProgressOfConnect);
					Log.d(TAG_DEBUG, "connectStart() state send");
				}

				void connectStop() {
					mTokenThreadConnect++;
				}

				@Override
				public void run() {
					super.run();
					// Starting above 40 makes the first pass check the state at once instead of
					// waiting a full delay.
					int nCountOfDelay = 40;
					mProgressOfConnect = 0;
					while (mTokenOfThisThread == mTokenThreadConnect) { // until this thread is cancelled
						// Each pass without a state check sleeps 25 ms, so resetting the counter
						// to 0 gives about 41 sleeps (around 1 s) before the next check, and 30
						// gives about 11 sleeps (around 275 ms).
						if (++nCountOfDelay > 40) { // wait until the socket connection logged on successfully
							switch (mProgressOfConnect) {
							case 0: // not started yet
								nCountOfDelay = 0;
								connectStart();
								continue;
							case 1:
							case 2: // connecting to the device
								nCountOfDelay = 30;
								continue;
							case 3: // login complete 
								nCountOfDelay = 0;
								continue;
							case -4: // disconnected
								// Once the counter passes 40 in this state, every pass sleeps 25
								// ms and checks again, so a reconnect happens when it exceeds 400,
								// roughly 9 s after the previous check.
								if (nCountOfDelay > 400) {
									nCountOfDelay = 0;
									connectStart();
								} else SimpleFunctions.sleepII(25);
								continue;
							// Covers -1, -5 and -6 from failed logins; raising the token ends the
							// loop at its next test.
							default: // error
								nCountOfDelay = 0;
								connectStop(); // no retry
								continue;
							}
						}
						SimpleFunctions.sleepII(25);
					}
					// Clears the field only if disconnect() or a newer connect() has not already
					// replaced it.
					if (mThreadConnect == this)
						mThreadConnect = null;
				}
			};
			mThreadConnect.start();
		}
		return 0;
	}

	@Override
	public int disconnect() {
		Log.d(TAG_DEBUG, "protocol rx media dissconnect");
		if (null != mThreadConnect) {
			// Raising the token before dropping the reference makes the running loop exit at its
			// next check.
			mTokenThreadConnect++;
			mThreadConnect.interrupt();
			mThreadConnect = null;
		}
		// release connection resources
		Log.d(TAG_DEBUG, "detecting DVR");
		// Streams are stopped and muted on every channel before logout, and mDvrId is reset so
		// later commands and incoming frames are ignored.
		if (-1 < mDvrId) {
			for (int n = 0; n < mChannelAmount; ++n) {
				mJniRxMedia.liveStop(mDvrId, n); // required !!!
				mJniRxMedia.liveMute(mDvrId, n, 1);
			}
			mJniRxMedia.logoutDevice(mDvrId);
			Log.d(TAG_DEBUG, "Device logout");
			mDvrId = -1;
		}
		return 0;
	}

	
	/**
	 * query device information （vendor, model, name）
	 */
	@Override
	public String[] getDeviceInfo() {
		return null;
	}
	
	@Override
	public int liveStart(IDeviceDataRelay ddr, int nChannelIndex, int streamType) {
		if (nChannelIndex < mChannels.length && nChannelIndex >= 0) {
			// Without a login the Channel is still created, and processLoginAction starts its
			// stream when the login succeeds.
			if (mDvrId > -1)
				mJniRxMedia.liveStart(mDvrId, nChannelIndex, streamType);
			if (null == mChannels[nChannelIndex]) {
				mChannels[nChannelIndex] = new Channel();
				mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
				mChannels[nChannelIndex].ddrVideo = ddr;
				mChannels[nChannelIndex].mStreamType = streamType;
				mChannels[nChannelIndex].start();
			} else {
				mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
				mChannels[nChannelIndex].ddrVideo = ddr;
				mChannels[nChannelIndex].mStreamType = streamType;
			}
		}
		return 0;
	}
	
	@Override
	public void liveStop(int nChannelIndex) {
		if (nChannelIndex < mChannels.length && nChannelIndex >= 0) {
			if (null != mChannels[nChannelIndex]) {
				if (mDvrId > -1)
					mJniRxMedia.liveStop(mDvrId, nChannelIndex);
				// A null relay ends the Channel thread's loop, which then destroys its decoder;
				// clearing the slot lets the next liveStart create a new thread.
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
		}
	}

	@Override
	public int audioSwitch(int nChannelIndex, int nMode, int source) {
		// Kept as the result when mute or listen is rejected because there is no login or the
		// channel is out of range.
		int nResult = 19406;
		switch (nMode) {
		case DeviceControl.Audio_Mode_Mute:
			if (mDvrId > -1 && nChannelIndex < mChannelAmount) {
				mJniRxMedia.liveMute(mDvrId, nChannelIndex, 1);
				// Audio capture is switched off with -1 for both the recorder and the channel.
				mJniRxMedia.audioJniSwitch(-1, -1, 0);
				nResult = 19405;
			}
			break;
		case DeviceControl.Audio_Mode_Listen:
			if (mDvrId > -1 && nChannelIndex < mChannelAmount) {
				mJniRxMedia.liveMute(mDvrId, nChannelIndex, 0);
				mJniRxMedia.audioJniSwitch(mDvrId, nChannelIndex, source);
				nResult = 19405;
			}
			break;
		case DeviceControl.Audio_Mode_Speak:
			nResult = 19404;
			break;
		default:
			nResult = 19404;
			break;
		}

		return nResult;
	}

	@Override
	public int remoteFileSearch(int nSecondsTimeout, int[] naChannelList, int nType, long lTimeStart, long lTimeStop) {
		if (mDvrId > -1) {
			// Searches one whole day: a start time on 5 March 2012 sends 2012, 3, 5, because
			// Calendar.MONTH counts from 0. The result arrives later through the
			// NetMsgSearchDayDone callback.
			Calendar calendarTimeStart = Calendar.getInstance();
			calendarTimeStart.setTimeInMillis(lTimeStart);
			mChannelToSearchFile = naChannelList[0]; // only one channel available for single call !!!
			mJniRxMedia.searchDay(mDvrId, mChannelToSearchFile, calendarTimeStart.get(java.util.Calendar.YEAR) // ex.: 2012
					, calendarTimeStart.get(java.util.Calendar.MONTH) + 1 // [1~12]
					, calendarTimeStart.get(java.util.Calendar.DAY_OF_MONTH)
					, 3); // recording mode
		}
		return 0;
	}

	@Override
	public int remoteFilePlay(IDeviceDataRelay ddr, int nChannelIndex, int nType, byte[] timePlay) {
		Log.d(TAG_DEBUG, "" + mChannelAmount + " remoteFilePlay(" + mDvrId + ", " + nChannelIndex + ")");
		if (mDvrId > -1) {
			if (nChannelIndex < mChannelAmount && nChannelIndex < mChannels.length && nChannelIndex > -1) {
				if (null == mChannels[nChannelIndex]) {
					mChannels[nChannelIndex] = new Channel();
					mChannels[nChannelIndex].ddrVideo = ddr;
					mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
					// With mDropable false every frame is decoded on the calling native thread, so
					// no playback frame is skipped. A Channel that already exists from live view
					// keeps its setting.
					mChannels[nChannelIndex].mDropable = false;
					mChannels[nChannelIndex].start();
					Log.d(TAG_DEBUG, "remoteFilePlay starts video decoding thread");
				}
				mRFI[1] = 1;
				mRFI[2] = nChannelIndex;
				// Built from the raw timePlay bytes; playback runs from that time until 23:59:59
				// of the same day.
				AVIOCTRLDEFs.STimeDay iotctime = new AVIOCTRLDEFs.STimeDay(timePlay);
				int result = mJniRxMedia.playStart(mDvrId, nChannelIndex, iotctime.year, iotctime.month, iotctime.day, iotctime.hour, iotctime.minute, iotctime.second, 23, 59, 59);
				mJniRxMedia.playMute(mDvrId, nChannelIndex, 0);
				mJniRxMedia.audioJniSwitch(mDvrId, nChannelIndex, 2);
				if (result < 0) {
					mRFI[1] = 0;
				} else {
					mRFI[1] = 1;
				}
				Log.d(TAG_DEBUG, result + " = remoteFilePlay(" + iotctime.year + ", " + iotctime.month + ", " + iotctime.day + ", " + iotctime.hour + ", " + iotctime.minute + ", " + iotctime.second + ")");
			}
		}
		return 0;
	}

	@Override
	public int remoteFilePlayControl(int nChannelIndex, int controlCode) {
		int result = 0;
		switch (controlCode) {
		// Play and pause do nothing and return 0; an unknown code returns -2.
		case DeviceControl.PLAY_CONTROL_play:
			break;
		case DeviceControl.PLAY_CONTROL_pause:
			break;
		case DeviceControl.PLAY_CONTROL_stop: { // stop
			// stop the decoding thread of video and audio
			Log.d(TAG_DEBUG, "Play stop - stopping decoder");
			if (nChannelIndex < mChannels.length && null != mChannels[nChannelIndex]) {
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
			// delete the video data 
			Log.d(TAG_DEBUG, "Play stop - removing play data");
			if (mDvrId > -1 && nChannelIndex > -1 && nChannelIndex < mChannelAmount) {
				mJniRxMedia.playStop(mDvrId, nChannelIndex);
				mJniRxMedia.playMute(mDvrId, nChannelIndex, 1);
				mJniRxMedia.audioJniSwitch(-1, -1, 0); // turn off audio sampling
			}
			// Stop and end run the same steps: release the decoder thread, stop and mute playback
			// on the device, then clear the playback flag.
			mRFI[1] = 0;
			Log.d(TAG_DEBUG, "Play stop process complete");
		} break;
		case DeviceControl.PLAY_CONTROL_end: { // end
			// stop the decoding thread of video and audio
			Log.d(TAG_DEBUG, "Play end - stopping decoder");
			if (nChannelIndex < mChannels.length && null != mChannels[nChannelIndex]) {
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
			// delete the video data 
			Log.d(TAG_DEBUG, "Play end - removing play data");
			if (mDvrId > -1 && nChannelIndex > -1 && nChannelIndex < mChannelAmount) {
				mJniRxMedia.playStop(mDvrId, nChannelIndex);
				mJniRxMedia.playMute(mDvrId, nChannelIndex, 1); // turn off audio rendering and sampling
				mJniRxMedia.audioJniSwitch(-1, -1, 0); // turn off audio sampling
			}
			mRFI[1] = 0;
			Log.d(TAG_DEBUG, "Play end process complete");
		} break;
		default:
			result = -2;
			break;
		}
		return result;
	}

	@Override
	public int remoteFilePlaySeek(int nChannelIndex, byte[] timePlay) {
		// Seeking is not supported by this protocol and always returns -1.
		return -1;
	}

	@Override
	public int ptzControl(int nChannelIndex, int command, int point) {
		// Returns -1 for a channel out of range, -2 without a login and -3 for an unknown command.
		if (nChannelIndex < 0) {
			return -1;
		} else if (nChannelIndex >= mChannelAmount) {
			return -1;
		} else if (mDvrId < 0) {
			return -2;
		}
		switch (command) {
		case DeviceControl.PTZ_COMMAND_Stop: // stop the last command
			// Resends the stored command with last argument 1; nothing is sent if no move has been
			// issued yet. The stored code is shared by all channels.
			if (mPtzLastCmd > -1) {
				mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 1);
			}
			break;
		case DeviceControl.PTZ_COMMAND_PointSet:
			mPtzLastCmd = 91;
			// Each move stores its code first so a later Stop can repeat it.
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, point, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Down:
			mPtzLastCmd = 2;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_PointGoto:
			mPtzLastCmd = 93;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, point, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Left:
			mPtzLastCmd = 3;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Right:
			mPtzLastCmd = 4;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Up:
			mPtzLastCmd = 1;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		default:
			return -3;
		}
		return 0;
	}

	// simply used for debugging
	private void paramQuery(int index) {
		final int paramIndex = index;
		// The native read runs on its own thread, and the bytes are logged as, for example,
		// paramQuery[3]={1, 2, 3}.
		new Thread() {
			@Override
			public void run() {
				if (null != mJniRxMedia && mDvrId > -1) {
					Log.d(TAG_DEBUG, "A");
					byte[] data = mJniRxMedia.jniGetParam(mDvrId, paramIndex);
					Log.d(TAG_DEBUG, "B");
					if (null != data) {
						String output = "paramQuery[" + data.length + "]";
						if (data.length > 0) {
							output += ("={" + data[0]);
							for (int n = 1; n < data.length; ++n) {
								output += (", " + data[n]);
							}
							output += "}";
						}
						Log.d(TAG_DEBUG, output);
					}
				}
			}
		}.start();
	}

	@Override
	public void viewUpdate(int dvrId, int channelId) {
	}

	void processLoginAction(int type, int data, int reserve, int dvrId, int channelId) {
		if (data == RxPlayInfo.NetMsgLoginSuccess.getValue()) {
			mProgressOfConnect = 3; //  success
			// The channel count is read only after a successful login, and this runs before live
			// streams restart.
			mChannelAmount = mJniRxMedia.getChannelNum(mDvrId);
			// live streaming re-start
			for (int n = 0; n < mChannels.length; ++n) {
				// Channels created before the login, or kept through a reconnect, get their
				// streams started here.
				if (null != mChannels[n] && null != mChannels[n].ddrVideo) {
					mJniRxMedia.liveStart(mDvrId, mChannels[n].mChannelIndex, mChannels[n].mStreamType);
				}
			}
			if (null != mDSN) {
				mDSN.dsnDeviceStateChanged(mTokenOfProtocol, mProgressOfConnect);
			}
		} else if (data == RxPlayInfo.NetMsgLoginFail.getValue()) {
			mProgressOfConnect = -1; // failure
			if (null != mDSN) {
				Log.d(TAG_DEBUG, "login fail");
				mDSN.dsnDeviceStateChanged(mTokenOfProtocol, -1);
			}
		} else if (data == RxPlayInfo.NetMsgLoginFailPassword.getValue()) {
			// Negative results other than 0 to 3 land in the connect loop's default case, so a
			// wrong password or username is not retried.
			mProgressOfConnect= -6;
			if (null != mDSN)
				mDSN.dsnDeviceStateChanged(mTokenOfProtocol, mProgressOfConnect);
		} else if (data == RxPlayInfo.NetMsgLoginFailUsername.getValue()) {
			mProgressOfConnect = -5;
			if (null != mDSN)
				mDSN.dsnDeviceStateChanged(mTokenOfProtocol, mProgressOfConnect);
		}
	}
	
	@Override
	public void ViewInfoUpdate(int type, int data, int reserve, int dvrId, int channelId) {
		// Only login results and day-search completion are handled; the other types are accepted
		// and ignored.
		if (type == 0) { // callback DVR action
			processLoginAction(type, data, reserve, dvrId, channelId);
		} else if (type == 1) { // callback DVR action
		} else if (type == 2) { // callback DVR action
		} else if (type == RxPlayInfo.NetMsgSearchMonthDone.getValue()) {
		} else if (type == RxPlayInfo.NetMsgSearchDayDone.getValue()) {
			Log.d(TAG_DEBUG,  "Searh Day done");
			if (mDvrId > -1 && null != mRFL) {
				// Reads the details for the channel stored by remoteFileSearch, because the
				// callback does not say which channel was searched.
				SearchChannelObject[] result = mJniRxMedia.searchDayDetail(
						mDvrId
						, mChannelToSearchFile
						);
				Log.d(TAG_DEBUG,  "return the search result");
				if (null != mRFL)
					mRFL.rflFound(result);
			}
		}
	}

	@Override
	public void onRxParamCallback(byte[] data) {
	}
	
	@Override
	public void onRxVideoFrameData(int dvrId, int channelId
			, int frameType, int frameNumber, long timeStamp
			, byte[] headerRx
			, byte[] data) {
		// Frames from an older recorder handle, or for a channel without a decoder thread, are
		// dropped.
		if (mDvrId == dvrId && mDvrId > -1
				&& channelId >= 0 && channelId < mChannels.length) { 
			if (null != mChannels[channelId]) {
				mChannels[channelId].decodeAdd(data, frameType, frameNumber);
			} else {
				Log.d(TAG_DEBUG,  "channel " + channelId + " decoding thread not found");
			}
		}
	}

	@Override
	public void dataNativeToJava(byte[] data, int dvrId,
			int videoChannel, int frameType, int frameNumber) {
		// Routes frames exactly as onRxVideoFrameData does, for the second native delivery path.
		if (mDvrId == dvrId && mDvrId > -1
				&& videoChannel >= 0 && videoChannel < mChannels.length) { 
			if (null != mChannels[videoChannel]) {
				mChannels[videoChannel].decodeAdd(data, frameType, frameNumber);
			} else {
				Log.d(TAG_DEBUG,  "channel " + videoChannel + " decoding thread not found");
			}
		}
	}

	
	/**
	 * One decoding thread per channel; it stops once ddrVideo becomes null and then destroys its
	 * decoder handle.
	 */
	class Channel extends Thread {
		int mChannelIndex = -1;
		IDeviceDataRelay ddrVideo = null;
		int mFrameNumber = -1;
		byte[] mH264FrameBuffer = null;
		int[] pintOutWH = new int[2];
		int[] pintOutRGB = null;
		long lH264Handle = -1;
		int mLastDecode = -1;
		boolean mDropable = true;
		boolean mDecodeing = false;
		int mStreamType = 3;

		void decodeAdd(byte[] byData, int nFrameType, int nFrameNumber) {
			// Keeps at most one pending frame. A key frame (type 1) always replaces the pending
			// one, while any other frame is stored only when the slot is empty. For example, a
			// P-frame that arrives while a key frame waits is dropped.
			if (mDropable) {
				if (nFrameType == 1) { // video key frame
					mFrameNumber = nFrameNumber;
					mH264FrameBuffer = byData;
				} else {
					// no update if the real-time decoding not completed, yet, or the key-frame not arrived, yet 
					if (null == mH264FrameBuffer) { // drop the frame
						mFrameNumber = nFrameNumber;
						mH264FrameBuffer = byData;
					} 
				}
			} else { // decode the data in any-cases
				decodeReal(byData);
			}
		}
		
		void decodeReal(byte[] pbyteH264VideoToDecode) {
			mDecodeing = true;
			if (mJniKView.h264VideoDecodeToBuffer(
					lH264Handle
					, pbyteH264VideoToDecode
					, pintOutWH)){
				if (null == ddrVideo)
					return;
				// The output buffer holds one int per pixel and is reallocated only when the size
				// changes, for example 1920×1080 gives 2,073,600 entries.
				int nSize = pintOutWH[0] * pintOutWH[1];
				if (null == pintOutRGB) {
					pintOutRGB = new int[nSize];
				} else if (nSize != pintOutRGB.length) {
					pintOutRGB = new int[nSize];
				}
				if (mJniKView.h264VideoCopyFromBuffer(
						lH264Handle
						, pintOutRGB)) {
					if (null != ddrVideo) {
						ddrVideo.ddrOnVideoArrived(
								(mChannelIndex + 1) // added 1 into channel ID locally in order to sync the APIs of jarKView
								, pintOutWH[0]
								, pintOutWH[1]
								, Bitmap.Config.ARGB_8888
								, pintOutRGB
								, 0);
					}
				}
			}
			mDecodeing =  false;
		}
		
		boolean isWorking() {
			// True while a frame is decoding or while a relay is still attached.
			return mDecodeing || (null != ddrVideo);
		}

		@Override
		public void run() {
			super.run();
			lH264Handle = mJniKView.h264CreateFullHD();
			// If the decoder cannot be created, the thread ends at once and frames given to it are
			// never decoded.
			if (lH264Handle != 0) {
				while (null != ddrVideo) {
					// decode in real-time
					if (null != mH264FrameBuffer) {
						byte[] pbyteH264VideoToDecode = mH264FrameBuffer;
						// The slot is emptied before decoding so that decodeAdd can store the next
						// frame while this one is being decoded.
						mH264FrameBuffer = null;
						// update the present frame as the latest one
						decodeReal(pbyteH264VideoToDecode);
					}
					// Sleeps only when no frame is waiting, so a frame that arrived during
					// decoding is handled without delay.
					if (null == mH264FrameBuffer) {
						try {
							Thread.sleep(25);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				mJniKView.h264Destroy(lH264Handle);
			}
			// Reset so a stale handle is never used after the decoder is destroyed or was never
			// created.
			lH264Handle = -1;
		}
	}
}
