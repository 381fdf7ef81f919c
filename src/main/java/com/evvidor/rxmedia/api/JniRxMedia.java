/*
 * Bridges Java and the native media libraries: the static block loads ffmpeg and RSIOSNet, and the
 * static callbacks forward frames, status messages and parameter XML to a single DataObserver held
 * in a static field. Those callbacks drop everything while no observer is set. Audio callbacks
 * decode G.711 payloads to 16-bit samples and write them to an AudioPlayer shared by all
 * instances, which the first constructor call creates. Each instance also keeps a list mapping an
 * IP or UID key to a DVR id. loginDevice assigns the id before the native login, and logoutDevice
 * calls the native logout before dropping the entry.
 */
package com.evvidor.rxmedia.api;

import android.util.Log;

import com.evvidor.rxmedia.data.AudioPlayer;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.RxDeviceMap;
import com.evvidor.rxmedia.data.SearchChannelObject;

import java.util.ArrayList;
import java.util.List;

import tw.com.evvidor.G711;

public class JniRxMedia {
	/**
	 * Static, so one observer serves every instance; setDataUpdater replaces it, and passing null
	 * silences all forwarding callbacks.
	 */
	private static DataObserver mDataObserver;
	private static AudioPlayer mAudioPlayer;
	private static G711 mG711Codec;
	/**
	 * Per-instance key-to-id table in insertion order; getDvrId derives each new id from its last
	 * entry.
	 */
	private List<RxDeviceMap> mRxDeviceMapList = new ArrayList<RxDeviceMap>();
	static {
		try {
		    Log.d("JniRxMedia", "Loading ffmpeg");
		    System.loadLibrary("ffmpeg");
		    Log.d("JniRxMedia", "Loading RSIOSNet");
		    System.loadLibrary("RSIOSNet");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		mDataObserver = null;
		mAudioPlayer = null;
		mG711Codec = new G711();
	}

	public JniRxMedia()
	{
		// The player is static, so later instances reuse the one built here.
		if(mAudioPlayer == null)
		    mAudioPlayer = new AudioPlayer();
	}

	public void destroyAll()
	{
		destroy();
	}

	public void setDataUpdater(DataObserver dataUpdate)
	{
		mDataObserver = dataUpdate;
	}

	public static void update(int MsgType, int MsgValue, int WParam, int DVRId, int channel) {
		if (mDataObserver != null) {
			mDataObserver.ViewInfoUpdate(MsgType, MsgValue, WParam, DVRId, channel);
		}
	}

	public static void requestRender(int DVRID, int channel) {
		if (mDataObserver != null) {
			mDataObserver.viewUpdate(DVRID, channel);
		}
	}

	public static void write(byte[] decodeBuff, int DVRID, int channel) {
	}

	public void audioJniSwitch(int DVRID, int channel, int audioSource)
	{
		if (mAudioPlayer != null)
		    mAudioPlayer.setChannel(DVRID, channel, audioSource);
	}

	// codec: 1 = G.711 A-law, 2 = G.711 mu-law
	public static void jniAudioRxV1(byte[] buffer,
			int codec,
			int DVRID,
			int channel,
			int audioSource)

	{
		// A negative device id or channel, an empty buffer, or isAvailable returning false drops
		// the chunk before any decoding.
		if (mAudioPlayer != null && DVRID > -1 && channel > -1 && buffer.length > 0
            && mAudioPlayer.isAvailable(DVRID, channel, audioSource)) {
			// G.711 packs one sample per byte, so the output holds exactly buffer.length 16-bit
			// samples.
			short[] data = new short[buffer.length];
			switch(codec){
			case 1:
				// A negative decoder result discards the chunk instead of writing it.
				if (mG711Codec.decodeALaw(buffer, data, buffer.length) >= 0) {
					mAudioPlayer.write(data);
				}
				break;
			case 2:
				if (mG711Codec.decodeMicroLaw(buffer, data, buffer.length) >= 0) {
					mAudioPlayer.write(data);
				}
				break;
			default:
				// Unknown codec values are only logged; the audio is dropped.
				Log.d("jniAudioRxV1 ", codec+", "+DVRID+", "+channel);
				break;
			}
		}
	}

	public static void jniRxG711a(byte[] buffer, int DVRID, int channel, int audioSource)
    {
		if (mAudioPlayer != null && DVRID > -1 && channel > -1 && buffer.length > 0
            && mAudioPlayer.isAvailable(DVRID, channel, audioSource)){
			short[] data = new short[buffer.length];
			// Same path as codec 1 of jniAudioRxV1, without the codec switch.
			int outputBytes = mG711Codec.decodeALaw(buffer, data, buffer.length);
			if (outputBytes < 0)
				return ;
			mAudioPlayer.write(data);
		}
    }

	public native void jniLanSearch();
	public native byte[] jniGetParam(int DVRID, int ParamType);
	public native byte[] jniGetParam2(int DVRID, int ParamType, byte[] ParamData);
	public native int jniSetParam(int DVRID, int ParamType, byte[] ParamData);

	public int loginDevice(String ip, String port, String user, String pass, String uid, int type) {
		// The native login receives the fields in this fixed order: ip, port, user, pass.
		String[] strarray = new String[4];
		strarray[0] = ip;
		strarray[1] = port;
		strarray[2] = user;
		strarray[3] = pass;
		Log.d("loginDevice***", "deviceIpAddr=" + ip + " devicePort=" + port + " loginUserName="
            + user + " type=" + type);
		if (strarray[0] != null && strarray[1] != null && strarray[2] != null && strarray[3] != null) {
			int dvrId = 0;
			// An empty uid keys the device by IP, otherwise by uid; both kinds of key share the
			// one table, so a uid equal to some stored IP gets that IP's id.
			if (uid.equals("")) {
				dvrId = getDvrId(ip);
			} else {
				dvrId = getDvrId(uid);
			}
			return login(strarray, dvrId, type);
		} else {
			// Any null among ip, port, user or pass is thrown as a NullPointerException after
			// logging.
			throw new NullPointerException();
		}
	}

	/**
	 * A known key returns its stored id. An unknown key is appended with one more than the last
	 * entry's id, so it never takes an id that is still in use.
	 */
	public int getDvrId(String IP)
	{
		int size = mRxDeviceMapList.size();
		for(int i = 0; i < size; i++){
			RxDeviceMap tempItem = mRxDeviceMapList.get(i);
			if(tempItem.getIp().equals(IP)){
				return tempItem.getDvrId();
			}
		}
		// New ids continue from the last entry: an empty table yields 1, and entries with ids 1, 2
		// and 5 yield 6.
		size = (size == 0) ? 1 : mRxDeviceMapList.get(size - 1).getDvrId() + 1;
		mRxDeviceMapList.add(new RxDeviceMap(size, IP));
		Log.d("getDvrId", "ip==============" + IP + " size=" + size);
		return size;
	}

	public int  logoutDevice(int DVRID)
	{
		// The native logout runs first; the table entry is removed whatever it returns, and the
		// method always reports 1.
		loginOut(DVRID);
		int size = mRxDeviceMapList.size();
		for(int i = 0; i < size; i++){
			RxDeviceMap tempItem = mRxDeviceMapList.get(i);
			if(tempItem.getDvrId() == DVRID){
				// Only the first entry with this id is removed, and breaking right away keeps the
				// loop from reading past the shortened list.
				mRxDeviceMapList.remove(i);
				break;
			}
		}
		return 1;
	}

	/**
	 * Looks up by the same key string that getDvrId stored, IP or uid, and returns null when it is
	 * absent.
	 */
	public RxDeviceMap getDeviceInfo(String ip){
		int size = mRxDeviceMapList.size();
		for(int i = 0; i < size; i++){
			RxDeviceMap tempItem = mRxDeviceMapList.get(i);
			if(tempItem.getIp().equals(ip)){
				return tempItem;
			}
		}
		return null;
	}

	/**
	 * Reverse lookup by id; returns null when no entry holds it.
	 */
	public RxDeviceMap getDeviceInfo(int dvrId) {
		int size = mRxDeviceMapList.size();
		for(int i = 0; i < size; i++){
			RxDeviceMap tempItem = mRxDeviceMapList.get(i);
			if(tempItem.getDvrId() == dvrId){
				return tempItem;
			}
		}
		return null;
	}

	public static void jniRxFrameArrive(byte[] header,
			byte[] buffer,
			int DVRID,
			int channel,
			int streamType,
			int frameType,
			long timestamp)
	{
		if (mDataObserver != null) {
			// The form with a header goes to onRxVideoFrameData, while the shorter overloads below
			// go to dataNativeToJava.
			mDataObserver.onRxVideoFrameData(DVRID, channel, streamType, frameType, timestamp, header, buffer);
		}
	}

	public static void jniRxFrameArrive(byte[] buffer, int DVRID, int channel, int streamType, int frameType)
	{
		if (mDataObserver != null) {
			mDataObserver.dataNativeToJava(buffer, DVRID, channel, streamType, frameType);
		}
	}

	public static void soRxFrameArrive(byte[] buffer,
			int DVRID,
			int channel,
			int frameType,
			int frameIndex)
	{
		if (mDataObserver != null) {
			// frameType and frameIndex fill the two slots that the five-argument jniRxFrameArrive
			// fills with streamType and frameType.
			mDataObserver.dataNativeToJava(buffer, DVRID, channel, frameType, frameIndex);
		}
	}

	public static void callbackParam(byte[] XMLStr)
	{
		if (mDataObserver != null) {
			mDataObserver.onRxParamCallback(XMLStr);
		}
	}

	public native int liveStart(int DVRID, int channel, int streamType);
	public native int liveStop(int DVRID, int channel);
	public native int liveMute(int mute, int DVRID, int channel);
	private native void destroy();
	public native int initP2P(String ID);
	public native int startDualTalk(int DVRID);
	public native void opengl2Init();
	public native void stopDualTalk(int DVRID);
	public native int ptzControl(int DVRID,
			int channel,
			int ptzCommand,
			int speed,
			int ptzRate,
			int rotateAngle);
	public native void sendRecordData(byte[] buffer, int DVRID, int channel);
	public native long getPlayTime(int DVRID, int channel);
	public native int playStart(int DVRID,
			int channel,
			int startYear,
			int startMonth,
			int startDay,
			int startHour,
			int startMinute,
			int startSecond,
			int endHour,
			int endMinute,
			int endSecond);
	public native int localStart(String path);
	public native int playStop(int DVRID, int channel);
	public native int playSeek(int DVRID,
			int channel,
			int startYear,
			int startMonth,
			int startDay,
			int startHour,
			int startMinute,
			int startSecond,
			int endHour,
			int endMinute,
			int endSecond);
	public native void playFF(int DVRID, int channel, int mult);
	public native void playMute(int mute, int DVRID, int channel);
	public native int init();
	public native int login(String[] arrayPara, int DVRID, int DeviceType);
	public native String GetVersion(int DVRID, int channel);
	public native int searchMonth(int DVRID, int channel, int recordType);
	public native SearchChannelObject[] searchDayDetail(int DVRID, int channel);
	public native int searchDay(int DVRID,
			int channel,
			int recordType,
			int year,
			int month,
			int day);
	public native void render(int DVRID, int channel);
	public native int getChannelNum(int DVRID);
	public native int loginOut(int DVRID);
	public native int localStop();
}
