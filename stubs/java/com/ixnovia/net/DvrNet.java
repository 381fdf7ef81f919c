// Stand-in for the SxMedia DVR SDK's com.ixnovia.net.DvrNet, answering as the stand-in device
// (standin.StandInDevice). Any address reaches it: GetDeviceHandle checks the password and gives
// the channel count; live and played-back H.264 frames go to the decoder that videoSetDecoder set
// for their channel; SearchFileList finds the device's recordings; MultiPlay plays them from a time
// on. Audio settings and PTZ are taken and acknowledged. The callers name no codes of the SDK, so
// these are the stand-in's own.
package com.ixnovia.net;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInDevice;
import tw.com.evvidor.H264Decoder;

public class DvrNet {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_PASSWORD = -1;
	public static final int ERROR_NO_HANDLE = -2;
	public static final int ERROR_CHANNEL = -3;
	public static final int ERROR_TIME = -4;

	/** Times as the callers write them, in local time. */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	/** Channels of the open handle; 0 while no handle is open. */
	private int mChannels;
	private final H264Decoder[] mDecoders = new H264Decoder[16];
	/** Live streams by channel, and the streams of the recordings being played. */
	private final Map<Integer, StandInDevice.Stream> mLive = new HashMap<Integer, StandInDevice.Stream>();
	private final List<StandInDevice.Stream> mPlayed = new ArrayList<StandInDevice.Stream>();

	/** The map holds "errorcode" (Integer) and, on success, "channel" (the channel count). */
	public synchronized Map<String, Object> GetDeviceHandle(String address, int port, String user, String password,
			String mac) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (!StandInDevice.passwordOk(password)) {
			result.put("errorcode", ERROR_PASSWORD);
			return result;
		}
		mChannels = StandInDevice.channels();
		result.put("errorcode", ERROR_NONE);
		result.put("channel", mChannels);
		return result;
	}

	public synchronized int CloseDeviceHandle() {
		if (mChannels == 0) {
			return ERROR_NO_HANDLE;
		}
		for (StandInDevice.Stream stream : mLive.values()) {
			stream.close();
		}
		mLive.clear();
		MultiPlayStop();
		mChannels = 0;
		return ERROR_NONE;
	}

	public synchronized int StartRealAv(int nChannel, int nStream) {
		int result = StopRealAv(nChannel);
		if (result == ERROR_NONE) {
			mLive.put(nChannel, send(new StandInDevice.Stream(nChannel, System.currentTimeMillis())));
		}
		return result;
	}

	public synchronized int StopRealAv(int nChannel) {
		StandInDevice.Stream stream = mLive.remove(nChannel);
		if (stream != null) {
			stream.close();
		}
		return channelCheck(nChannel);
	}

	/** The decoder that gets channel nChannel's H.264 frames, live or played back. */
	public synchronized void videoSetDecoder(int nChannel, H264Decoder decoder) {
		if (nChannel >= 0 && nChannel < mDecoders.length) {
			mDecoders[nChannel] = decoder;
		}
	}

	/** source: 0 none, 1 live, 2 playback (as SxAuTrack). Taken: the stand-in has no sound out. */
	public void audioSetting(int source, int nChannel) {
	}

	/**
	 * Times are "yyyyMMddHHmmss"; nChannelBits has bit n for channel n. Every recording in the range
	 * is found, whatever nType; FileTime is its start and nType 0 normal or 1 motion. Null without
	 * a handle or with a time that can't be read.
	 */
	public synchronized RemoteFileInfo[] SearchFileList(int nType, int nChannelBits, String startTime, String endTime) {
		long from = time(startTime);
		long to = time(endTime);
		if (mChannels == 0 || from < 0 || to < 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		List<RemoteFileInfo> found = new ArrayList<RemoteFileInfo>();
		for (int c = 0; c < mChannels; ++c) {
			if ((nChannelBits & (1 << c)) != 0) {
				for (StandInDevice.Event event : StandInDevice.events(c, from, to)) {
					RemoteFileInfo file = new RemoteFileInfo();
					file.FileTime = format.format(new Date(event.time));
					file.nChannel = c;
					file.nType = event.motion ? 1 : 0;
					found.add(file);
				}
			}
		}
		return found.toArray(new RemoteFileInfo[0]);
	}

	/** Plays the recordings of the channels in nChannelBits from startTime on, as live. */
	public synchronized int MultiPlay(int nChannelBits, int nType, String startTime) {
		long start = time(startTime);
		if (mChannels == 0) {
			return ERROR_NO_HANDLE;
		}
		if (start < 0) {
			return ERROR_TIME;
		}
		MultiPlayStop();
		for (int c = 0; c < mChannels; ++c) {
			if ((nChannelBits & (1 << c)) != 0) {
				mPlayed.add(send(new StandInDevice.Stream(c, start)));
			}
		}
		return ERROR_NONE;
	}

	public synchronized int MultiPlayStop() {
		for (StandInDevice.Stream stream : mPlayed) {
			stream.close();
		}
		mPlayed.clear();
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

	private synchronized H264Decoder decoder(int nChannel) {
		return nChannel < mDecoders.length ? mDecoders[nChannel] : null;
	}

	/** Hands the stream's frames, until it is closed, to its channel's decoder. */
	private StandInDevice.Stream send(final StandInDevice.Stream stream) {
		new Thread() {
			@Override
			public void run() {
				while (!stream.isClosed()) {
					long time = stream.next();
					H264Decoder decoder = decoder(stream.channel);
					if (time >= 0 && decoder != null) {
						byte[] frame = StandInDevice.frame(stream.channel, time);
						decoder.decode(frame, frame.length);
					}
				}
			}
		}.start();
		return stream;
	}

	/** ms since the epoch of a "yyyyMMddHHmmss" local time; -1 when it is not one. */
	private static long time(String text) {
		Date date = text == null ? null : new SimpleDateFormat(TIME_FORMAT).parse(text, new ParsePosition(0));
		return date == null ? -1 : date.getTime();
	}
}
