// Part of the stand-in for the TUTK P2P SDK (com.tutk.IOTC): the stand-in device (standin.StandInDevice)
// as it answers over IOTC sessions and AV channels. IOTCAPIs and AVAPIs hand their calls here.
// Any UID of letters and digits reaches it; avClientStart2 checks the password; the IO-control
// requests get the replies the SDK's devices give (809 channel count, 811 audio format, 817 device
// information, 803 stream quality, 793 event list, 795 play control; PTZ commands are recorded in
// StandInDevice.ptz, with no reply); live and played-back pictures come through avRecvFrameData2,
// a tone through avRecvAudioData (StandInDevice.audio), and talk data is taken and dropped.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import standin.StandInDevice;

final class StandInCamera {
	/** The IOTC channel a recording is played back on. */
	static final int CHANNEL_PLAYBACK = 16;
	/** Channels from here on are handed out by IOTC_Session_Get_Free_Channel. */
	static final int CHANNEL_FREE_FIRST = 17;
	static final int CHANNEL_MAX = 32;

	private static final int IO_LISTEVENT_REQ = 792;
	private static final int IO_LISTEVENT_RESP = 793;
	private static final int IO_RECORD_PLAYCONTROL = 794;
	private static final int IO_RECORD_PLAYCONTROL_RESP = 795;
	private static final int IO_START = 511;
	private static final int IO_STOP = 767;
	private static final int IO_AUDIOSTART = 768;
	private static final int IO_AUDIOSTOP = 769;
	private static final int IO_SETSTREAMCTRL_REQ = 800;
	private static final int IO_GETSTREAMCTRL_REQ = 802;
	private static final int IO_GETSTREAMCTRL_RESP = 803;
	private static final int IO_GETSUPPORTSTREAM_REQ = 808;
	private static final int IO_GETSUPPORTSTREAM_RESP = 809;
	private static final int IO_GETAUDIOOUTFORMAT_REQ = 810;
	private static final int IO_GETAUDIOOUTFORMAT_RESP = 811;
	private static final int IO_DEVINFO_REQ = 816;
	private static final int IO_DEVINFO_RESP = 817;
	private static final int IO_SPEAKERSTART = 848;
	private static final int IO_SPEAKERSTOP = 849;
	private static final int IO_PTZ_COMMAND = 4097;

	private static final int PLAY_PAUSE = 0;
	private static final int PLAY_STOP = 1;
	private static final int PLAY_SPEED = 4;
	private static final int PLAY_SEEK = 6;
	private static final int PLAY_START = 16;

	private static final short CODEC_H264 = 78;
	private static final short CODEC_G711A = 0x90;
	/** 8 kHz, 16 bit, mono. */
	private static final byte AUDIO_FLAGS = 2;
	private static final byte FRAME_FLAG_KEY = 1;
	private static final int AUDIO_FRAME_SAMPLES = 320;
	private static final int IO_MAX = 1024;
	private static final int EVENT_SIZE = AVIOCTRLDEFs.SAvEvent.getTotalSize();

	private static final class Session {
		boolean closed;
		final boolean[] channelOn = new boolean[CHANNEL_MAX];
		/** Free channels the device was asked (848) to take talk data on, and those the app gave up (avServExit). */
		final Set<Integer> speakers = new HashSet<Integer>();
		final Set<Integer> serversExited = new HashSet<Integer>();
		final byte[] quality = new byte[CHANNEL_MAX];
		Playback playback;
	}

	/** A recording being played: the device's stream of it, and whether it is paused. */
	private static final class Playback {
		final StandInDevice.Stream stream;
		boolean paused;

		Playback(int nChannel, long lStart) {
			stream = new StandInDevice.Stream(nChannel, lStart);
		}
	}

	private static final class Reply {
		final int type;
		final byte[] data;

		Reply(int nType, byte[] payload) {
			type = nType;
			data = payload;
		}
	}

	/** One AV channel: a client of a live channel or of a playback, or the server of talk data. */
	private static final class Av {
		final Session session;
		final int channel;
		final Playback playback;
		final boolean server;
		final LinkedList<Reply> replies = new LinkedList<Reply>();
		boolean stopped;
		boolean video;
		boolean audio;
		long nextVideo;
		long nextAudio;
		long audioSample;
		int videoNo;
		int audioNo;

		Av(Session s, int nChannel, Playback play, boolean isServer) {
			session = s;
			channel = nChannel;
			playback = play;
			server = isServer;
		}
	}

	private static final List<Session> sSessions = new ArrayList<Session>();
	private static final List<Av> sAvs = new ArrayList<Av>();

	private StandInCamera() {
	}

	// ---- IOTC --------------------------------------------------------------------------------

	static synchronized int connect(String uid) {
		// In this stub any non-empty UID made only of letters and digits gets a new session, with
		// no device to look up, unlike the SDK, which fails for a device it cannot find.
		if (uid == null || uid.isEmpty() || !uid.chars().allMatch(Character::isLetterOrDigit)) {
			return IOTCAPIs.IOTC_ER_CAN_NOT_FIND_DEVICE;
		}
		sSessions.add(new Session());
		return sSessions.size() - 1;
	}

	static synchronized int check(int nSID, St_SInfo info) {
		if (session(nSID) == null) {
			return IOTCAPIs.IOTC_ER_INVALID_SID;
		}
		info.Mode = 2;
		info.NatType = 0;
		Arrays.fill(info.RemoteIP, (byte) 0);
		byte[] ip = "127.0.0.1".getBytes();
		System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
		info.RemotePort = 10000 + nSID;
		return IOTCAPIs.IOTC_ER_NoERROR;
	}

	static synchronized void close(int nSID) {
		Session session = session(nSID);
		if (session != null) {
			session.closed = true;
			StandInCamera.class.notifyAll();
		}
	}

	static synchronized int freeChannel(int nSID) {
		Session session = session(nSID);
		if (session == null) {
			return IOTCAPIs.IOTC_ER_INVALID_SID;
		}
		for (int channel = CHANNEL_FREE_FIRST; channel < CHANNEL_MAX; ++channel) {
			if (!session.channelOn[channel]) {
				session.channelOn[channel] = true;
				return channel;
			}
		}
		return IOTCAPIs.IOTC_ER_SESSION_NO_FREE_CHANNEL;
	}

	static synchronized void channelOff(int nSID, int nChannel) {
		Session session = session(nSID);
		if (session != null && nChannel >= 0 && nChannel < CHANNEL_MAX) {
			session.channelOn[nChannel] = false;
			session.speakers.remove(nChannel);
			session.serversExited.remove(nChannel);
		}
	}

	// ---- AV ----------------------------------------------------------------------------------

	static synchronized int clientStart(int nSID, String password, int nChannel) {
		Session session = session(nSID);
		if (session == null) {
			return AVAPIs.AV_ER_INVALID_SID;
		}
		Playback playback = null;
		// In this stub a channel that nothing serves fails at once with AV_ER_TIMEOUT, with none
		// of the waiting the SDK does before it times out.
		if (nChannel == CHANNEL_PLAYBACK && session.playback != null) {
			playback = session.playback;
		} else if (nChannel < 0 || nChannel >= Math.min(StandInDevice.channels(), CHANNEL_PLAYBACK)) {
			// nothing serves that channel
			return AVAPIs.AV_ER_TIMEOUT;
		}
		if (!StandInDevice.passwordOk(password)) {
			return AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
		}
		sAvs.add(new Av(session, nChannel, playback, false));
		return sAvs.size() - 1;
	}

	static synchronized int serverStart(int nSID, int nTimeoutSeconds, int nChannel) {
		long deadline = System.currentTimeMillis() + nTimeoutSeconds * 1000L;
		while (true) {
			Session session = session(nSID);
			if (session == null) {
				return AVAPIs.AV_ER_INVALID_SID;
			}
			if (session.serversExited.contains(nChannel)) {
				return AVAPIs.AV_ER_SERVER_EXIT;
			}
			if (session.speakers.contains(nChannel)) {
				sAvs.add(new Av(session, nChannel, null, true));
				return sAvs.size() - 1;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return AVAPIs.AV_ER_TIMEOUT;
			}
			try {
				StandInCamera.class.wait(Math.min(left, 100));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return AVAPIs.AV_ER_SERVER_EXIT;
			}
		}
	}

	static synchronized void serverExit(int nSID, int nChannel) {
		Session session = session(nSID);
		if (session != null) {
			session.serversExited.add(nChannel);
			StandInCamera.class.notifyAll();
		}
	}

	static synchronized void stop(int nAVIndex) {
		Av av = av(nAVIndex);
		if (av != null) {
			av.stopped = true;
		}
	}

	static synchronized int sendIOCtrl(int nAVIndex, int nType, byte[] data, int nSize) {
		Av av = av(nAVIndex);
		int state = state(av);
		if (state < 0) {
			return state;
		}
		if (data == null || nSize < 0 || nSize > data.length || nSize > IO_MAX) {
			return AVAPIs.AV_ER_INVALID_ARG;
		}
		request(av, nType, Arrays.copyOf(data, Math.max(nSize, 24)));
		return 0;
	}

	static synchronized int recvIOCtrl(int nAVIndex, int[] pnType, byte[] buf, int nMaxSize) {
		Av av = av(nAVIndex);
		int state = state(av);
		if (state < 0) {
			return state;
		}
		Reply reply = av.replies.peekFirst();
		if (reply == null) {
			// This stub answers at once when no reply is queued, where the SDK waits up to the
			// caller's timeout for one.
			return AVAPIs.AV_ER_TIMEOUT;
		}
		if (reply.data.length > nMaxSize) {
			return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		av.replies.removeFirst();
		pnType[0] = reply.type;
		System.arraycopy(reply.data, 0, buf, 0, reply.data.length);
		return reply.data.length;
	}

	static int recvFrame(int nAVIndex, byte[] buf, int nMaxSize, int[] pnActualSize, int[] pnExpectedSize,
			byte[] info, int nInfoMaxSize, int[] pnInfoSize, int[] pnFrameNo) {
		int channel;
		long time;
		int number;
		synchronized (StandInCamera.class) {
			Av av = av(nAVIndex);
			int state = state(av);
			if (state < 0) {
				return state;
			}
			long now = System.currentTimeMillis();
			boolean streaming = av.playback != null ? !av.playback.paused : av.video;
			if (av.server || !streaming || now < av.nextVideo) {
				return AVAPIs.AV_ER_DATA_NOREADY;
			}
			av.nextVideo = now + 1000 / StandInDevice.FRAMES_PER_SECOND;
			channel = av.playback != null ? av.playback.stream.channel : av.channel;
			time = av.playback != null ? av.playback.stream.time() : now;
			number = av.videoNo++;
		}
		byte[] frame = StandInDevice.frame(channel, time);
		pnFrameNo[0] = number;
		pnExpectedSize[0] = frame.length;
		if (frame.length > nMaxSize) {
			pnActualSize[0] = 0;
			return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		System.arraycopy(frame, 0, buf, 0, frame.length);
		pnActualSize[0] = frame.length;
		byte[] frameInfo = Arrays.copyOf(AVIOCTRLDEFs.SFrameInfo.parseContent(CODEC_H264, FRAME_FLAG_KEY,
				(byte) channel, (byte) 1, (int) (time / 1000)), 24);
		System.arraycopy(Packet.intToByteArray_Little(StandInDevice.WIDTH), 0, frameInfo, 16, 4);
		System.arraycopy(Packet.intToByteArray_Little(StandInDevice.HEIGHT), 0, frameInfo, 20, 4);
		pnInfoSize[0] = Math.min(frameInfo.length, nInfoMaxSize);
		System.arraycopy(frameInfo, 0, info, 0, pnInfoSize[0]);
		return frame.length;
	}

	static synchronized int recvAudio(int nAVIndex, byte[] buf, int nMaxSize, byte[] info, int nInfoMaxSize,
			int[] pnFrameNo) {
		Av av = av(nAVIndex);
		int state = state(av);
		if (state < 0) {
			return state;
		}
		long now = System.currentTimeMillis();
		if (av.server || !av.audio || now < av.nextAudio) {
			return AVAPIs.AV_ER_DATA_NOREADY;
		}
		if (nMaxSize < AUDIO_FRAME_SAMPLES) {
			return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
		}
		// one frame per 40 ms of tone, with no catching up after a stall
		av.nextAudio = Math.max(av.nextAudio, now - 200) + AUDIO_FRAME_SAMPLES * 1000 / StandInDevice.AUDIO_RATE;
		System.arraycopy(StandInDevice.audio(av.audioSample, AUDIO_FRAME_SAMPLES), 0, buf, 0, AUDIO_FRAME_SAMPLES);
		av.audioSample += AUDIO_FRAME_SAMPLES;
		byte[] frameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent(CODEC_G711A, AUDIO_FLAGS, (byte) av.channel, (byte) 1,
				(int) (now / 1000));
		System.arraycopy(frameInfo, 0, info, 0, Math.min(frameInfo.length, nInfoMaxSize));
		pnFrameNo[0] = av.audioNo++;
		return AUDIO_FRAME_SAMPLES;
	}

	static synchronized int sendAudio(int nAVIndex) {
		Av av = av(nAVIndex);
		int state = state(av);
		if (state < 0) {
			return state;
		}
		// talk data is taken and dropped
		return av.server ? 0 : AVAPIs.AV_ER_INVALID_ARG;
	}

	// ---- the device's side -------------------------------------------------------------------

	private static void request(Av av, int nType, byte[] data) {
		Session session = av.session;
		int channel = Packet.byteArrayToInt_Little(data, 0);
		switch (nType) {
		case IO_GETSUPPORTSTREAM_REQ:
			reply(av, IO_GETSUPPORTSTREAM_RESP, Packet.intToByteArray_Little(StandInDevice.channels()));
			break;
		case IO_GETAUDIOOUTFORMAT_REQ:
			reply(av, IO_GETAUDIOOUTFORMAT_RESP, ints(channel, CODEC_G711A));
			break;
		case IO_DEVINFO_REQ: {
			byte[] info = new byte[48];
			byte[] name = "StandIn".getBytes();
			System.arraycopy(name, 0, info, 0, name.length);
			System.arraycopy(name, 0, info, 16, name.length);
			System.arraycopy(Packet.intToByteArray_Little(0x10000), 0, info, 32, 4);
			System.arraycopy(Packet.intToByteArray_Little(1024), 0, info, 40, 4);
			System.arraycopy(Packet.intToByteArray_Little(512), 0, info, 44, 4);
			reply(av, IO_DEVINFO_RESP, info);
			break;
		}
		case IO_SETSTREAMCTRL_REQ:
			if (channel >= 0 && channel < CHANNEL_MAX) {
				session.quality[channel] = data[4];
			}
			break;
		case IO_GETSTREAMCTRL_REQ:
			if (channel >= 0 && channel < CHANNEL_MAX) {
				byte[] quality = new byte[8];
				System.arraycopy(data, 0, quality, 0, 4);
				quality[4] = session.quality[channel];
				reply(av, IO_GETSTREAMCTRL_RESP, quality);
			}
			break;
		case IO_START:
			av.video = true;
			break;
		case IO_STOP:
			av.video = false;
			break;
		case IO_AUDIOSTART:
			av.audio = true;
			if (av.playback == null)
				StandInDevice.audio[av.channel] = true;
			break;
		case IO_AUDIOSTOP:
			av.audio = false;
			if (av.playback == null)
				StandInDevice.audio[av.channel] = false;
			break;
		case IO_PTZ_COMMAND:
			// the command, speed, point, limit, aux, then the channel
			if (data[5] >= 0 && data[5] < StandInDevice.ptz.length)
				StandInDevice.ptz[data[5]] = data[0];
			break;
		case IO_SPEAKERSTART:
			session.speakers.add(channel);
			StandInCamera.class.notifyAll();
			break;
		case IO_SPEAKERSTOP:
			session.speakers.remove(channel);
			break;
		case IO_LISTEVENT_REQ:
			listEvents(av, channel, data);
			break;
		case IO_RECORD_PLAYCONTROL:
			playControl(av, channel, data);
			break;
		default:
			// anything else: taken, with no reply
			break;
		}
	}

	private static void listEvents(Av av, int nChannel, byte[] request) {
		long start = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(request, 4, 12)).getTimeInMillis();
		long stop = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(request, 12, 20)).getTimeInMillis();
		int wanted = request[20];
		List<StandInDevice.Event> found = new ArrayList<StandInDevice.Event>();
		if (nChannel >= 0 && nChannel < StandInDevice.channels()) {
			for (StandInDevice.Event event : StandInDevice.events(nChannel, start, stop)) {
				if (wanted == 0 || eventType(event) == wanted) {
					found.add(event);
				}
			}
		}
		// channel, total, packet index, end flag, count, reserved, then the events
		int perPacket = (IO_MAX - 12) / EVENT_SIZE;
		int index = 0;
		do {
			int count = Math.min(perPacket, found.size() - index * perPacket);
			byte[] packet = new byte[12 + count * EVENT_SIZE];
			System.arraycopy(ints(nChannel, found.size()), 0, packet, 0, 8);
			packet[8] = (byte) index;
			packet[9] = (byte) ((index + 1) * perPacket >= found.size() ? 1 : 0);
			packet[10] = (byte) count;
			for (int n = 0; n < count; ++n) {
				StandInDevice.Event event = found.get(index * perPacket + n);
				int at = 12 + n * EVENT_SIZE;
				System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(event.time), 0, packet, at, 8);
				packet[at + 8] = (byte) eventType(event);
			}
			reply(av, IO_LISTEVENT_RESP, packet);
		} while (++index * perPacket < found.size());
	}

	private static void playControl(Av av, int nChannel, byte[] request) {
		Session session = av.session;
		int command = Packet.byteArrayToInt_Little(request, 4);
		int param = Packet.byteArrayToInt_Little(request, 8);
		long time = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(request, 12, 20)).getTimeInMillis();
		Playback playback = session.playback;
		int result = -1;
		if (command == PLAY_START || command == PLAY_STOP) {
			if (playback != null) {
				playback.stream.close();
			}
			session.playback = null;
			if (command == PLAY_STOP) {
				result = 0;
			} else if (nChannel >= 0 && nChannel < Math.min(StandInDevice.channels(), CHANNEL_PLAYBACK)) {
				session.playback = new Playback(nChannel, time);
				result = CHANNEL_PLAYBACK;
			}
		} else if (playback != null && command == PLAY_PAUSE) {
			playback.paused = !playback.paused;
			playback.stream.pause(playback.paused);
			result = 0;
		} else if (playback != null && command == PLAY_SPEED && speed(playback, param)) {
			result = param;
		} else if (playback != null && command == PLAY_SEEK) {
			playback.stream.seek(time);
			result = 0;
		}
		reply(av, IO_RECORD_PLAYCONTROL_RESP, Arrays.copyOf(ints(command, result), 16));
	}

	/** Speed codes 0 to 3 play 1, 2, 4 and 8 times as fast, 17 to 19 a half, a quarter and an eighth. */
	private static boolean speed(Playback playback, int nCode) {
		if (nCode >= 0 && nCode <= 3) {
			playback.stream.speed(1 << nCode);
		} else if (nCode >= 17 && nCode <= 19) {
			playback.stream.speed(1.0 / (1 << (nCode - 16)));
		} else {
			return false;
		}
		return true;
	}

	/** 0 normal, 1 motion, as the list reply and its request's filter name them. */
	private static int eventType(StandInDevice.Event event) {
		return event.motion ? 1 : 0;
	}

	private static void reply(Av av, int nType, byte[] data) {
		av.replies.addLast(new Reply(nType, data));
	}

	private static byte[] ints(int first, int second) {
		byte[] result = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(first), 0, result, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(second), 0, result, 4, 4);
		return result;
	}

	private static Session session(int nSID) {
		Session session = nSID >= 0 && nSID < sSessions.size() ? sSessions.get(nSID) : null;
		return session == null || session.closed ? null : session;
	}

	private static Av av(int nAVIndex) {
		return nAVIndex >= 0 && nAVIndex < sAvs.size() ? sAvs.get(nAVIndex) : null;
	}

	private static int state(Av av) {
		if (av == null || av.stopped) {
			return AVAPIs.AV_ER_INVALID_ARG;
		}
		if (av.session.closed) {
			return AVAPIs.AV_ER_INVALID_SID;
		}
		if (av.playback != null && av.playback != av.session.playback) {
			return AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE;
		}
		return 0;
	}
}
