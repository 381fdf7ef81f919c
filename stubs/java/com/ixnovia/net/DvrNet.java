// Stand-in for the SxMedia DVR SDK's com.ixnovia.net.DvrNet. No DVR can be reached yet:
// GetDeviceHandle answers with ERROR_CONNECT, and every call that needs a handle does nothing and
// answers ERROR_NO_HANDLE (or finds no files). The callers name no codes of the SDK, so these are
// the stand-in's own.
package com.ixnovia.net;

import java.util.HashMap;
import java.util.Map;

import tw.com.evvidor.H264Decoder;

public class DvrNet {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONNECT = -1;
	public static final int ERROR_NO_HANDLE = -2;
	public static final int ERROR_CHANNEL = -3;

	/** Channels of the open handle; 0 while no handle is open. */
	private int mChannels;
	private final H264Decoder[] mDecoders = new H264Decoder[16];
	private int mAudioSource;
	private int mAudioChannel = -1;

	/** The map holds "errorcode" (Integer) and, on success, "channel" (the channel count). */
	public synchronized Map<String, Object> GetDeviceHandle(String address, int port, String user, String password,
			String mac) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("errorcode", ERROR_CONNECT);
		return result;
	}

	public synchronized int CloseDeviceHandle() {
		if (mChannels == 0) {
			return ERROR_NO_HANDLE;
		}
		mChannels = 0;
		return ERROR_NONE;
	}

	public synchronized int StartRealAv(int nChannel, int nStream) {
		return channelCheck(nChannel);
	}

	public synchronized int StopRealAv(int nChannel) {
		return channelCheck(nChannel);
	}

	/** The decoder that gets channel nChannel's H.264 frames, live or played back. */
	public synchronized void videoSetDecoder(int nChannel, H264Decoder decoder) {
		if (nChannel >= 0 && nChannel < mDecoders.length) {
			mDecoders[nChannel] = decoder;
		}
	}

	/** source: 0 none, 1 live, 2 playback (as SxAuTrack). */
	public synchronized void audioSetting(int source, int nChannel) {
		mAudioSource = source;
		mAudioChannel = nChannel;
	}

	/** Times are "yyyyMMddHHmmss"; nChannelBits has bit n for channel n. Null when nothing is found. */
	public synchronized RemoteFileInfo[] SearchFileList(int nType, int nChannelBits, String startTime, String endTime) {
		return null;
	}

	public synchronized int MultiPlay(int nChannelBits, int nType, String startTime) {
		return mChannels == 0 ? ERROR_NO_HANDLE : ERROR_NONE;
	}

	public synchronized int MultiPlayStop() {
		return mChannels == 0 ? ERROR_NO_HANDLE : ERROR_NONE;
	}

	public synchronized int PTZControl(int nChannel, int nCommand, int nSpeed) {
		return channelCheck(nChannel);
	}

	private int channelCheck(int nChannel) {
		if (mChannels == 0) {
			return ERROR_NO_HANDLE;
		}
		return (nChannel >= 0 && nChannel < mChannels) ? ERROR_NONE : ERROR_CHANNEL;
	}
}
