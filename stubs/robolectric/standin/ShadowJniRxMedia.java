/*
 * Stand-in for the native RxMedia library behind com.evvidor.rxmedia.api.JniRxMedia, answering as
 * the stand-in device (standin.StandInDevice). Where a native declaration and its callers order the
 * arguments differently, the callers' order is taken.
 */
package standin;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.RxPlayInfo;
import com.evvidor.rxmedia.data.SearchChannelObject;

@Implements(JniRxMedia.class)
public class ShadowJniRxMedia {
	// Update types: login results, and the day search done.
	private static final int MSG_LOGIN = 0;
	// Audio sources as the protocols switch them: 1 live, 2 playback.
	private static final int LIVE = 1;
	private static final int PLAY = 2;

	private final Set<Integer> mLoggedIn = ConcurrentHashMap.newKeySet();
	// "dvr:channel:source" -> stream, and the streams whose audio is on.
	private final Map<String, StandInDevice.Stream> mStreams = new ConcurrentHashMap<String, StandInDevice.Stream>();
	private final Set<String> mHeard = ConcurrentHashMap.newKeySet();
	private final Map<String, SearchChannelObject[]> mFound = new ConcurrentHashMap<String, SearchChannelObject[]>();

	/**
	 * arrayPara is {ip, port, user, password}. The result follows through update().
	 */
	@Implementation
	protected int login(String[] arrayPara, final int dvrId, int deviceType) {
		if (dvrId < 0)
			return 1;
		final boolean ok = StandInDevice.passwordOk(arrayPara[3]);
		StandInDevice.later(new Runnable() {
			public void run() {
				if (ok)
					mLoggedIn.add(dvrId);
				JniRxMedia.update(MSG_LOGIN, (ok ? RxPlayInfo.NetMsgLoginSuccess : RxPlayInfo.NetMsgLoginFailPassword).getValue(),
						StandInDevice.channels(), dvrId, 0);
			}
		});
		return 1;
	}

	@Implementation
	protected int loginOut(int dvrId) {
		mLoggedIn.remove(dvrId);
		for (String key : mStreams.keySet()) {
			if (key.startsWith(dvrId + ":"))
				stop(key);
		}
		return 1;
	}

	@Implementation
	protected int getChannelNum(int dvrId) {
		return StandInDevice.channels();
	}

	/**
	 * Called as GetVersion(kind, dvrId); kind 3 asks whether the device has the gadget kit, which
	 * the stand-in has not.
	 */
	@Implementation
	protected String GetVersion(int kind, int dvrId) {
		return kind == 3 ? "false" : "stand-in";
	}

	@Implementation
	protected int liveStart(int dvrId, int channel, int streamType) {
		return start(dvrId, channel, LIVE, System.currentTimeMillis());
	}

	@Implementation
	protected int liveStop(int dvrId, int channel) {
		return stop(dvrId + ":" + channel + ":" + LIVE);
	}

	@Implementation
	protected int liveMute(int dvrId, int channel, int mute) {
		hear(dvrId, channel, LIVE, mute);
		return 0;
	}

	@Implementation
	protected int playStart(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond) {
		return start(dvrId, channel, PLAY, time(year, month, day, hour, minute, second));
	}

	@Implementation
	protected int playSeek(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond) {
		StandInDevice.Stream stream = mStreams.get(dvrId + ":" + channel + ":" + PLAY);
		if (stream == null)
			return -1;
		stream.seek(time(year, month, day, hour, minute, second));
		return 0;
	}

	@Implementation
	protected int playStop(int dvrId, int channel) {
		return stop(dvrId + ":" + channel + ":" + PLAY);
	}

	@Implementation
	protected void playMute(int dvrId, int channel, int mute) {
		hear(dvrId, channel, PLAY, mute);
	}

	/**
	 * Called as searchDay(dvrId, channel, year, month, day, recordType). The found events are
	 * fetched with searchDayDetail once the done update has come.
	 */
	@Implementation
	protected int searchDay(final int dvrId, final int channel, int year, int month, int day, int recordType) {
		if (!mLoggedIn.contains(dvrId))
			return -1;
		List<StandInDevice.Event> events = StandInDevice.events(channel, time(year, month, day, 0, 0, 0),
				Math.min(time(year, month, day + 1, 0, 0, 0) - 1, System.currentTimeMillis()));
		SearchChannelObject[] found = new SearchChannelObject[events.size()];
		Calendar calendar = Calendar.getInstance();
		for (int n = 0; n < found.length; n++) {
			calendar.setTimeInMillis(events.get(n).time);
			found[n] = new SearchChannelObject();
			found[n].type = events.get(n).motion ? 2 : 1;
			found[n].dvrId = dvrId;
			found[n].channel = channel;
			found[n].startHour = found[n].endHour = calendar.get(Calendar.HOUR_OF_DAY);
			found[n].endMin = found[n].endSec = 59;
		}
		mFound.put(dvrId + ":" + channel, found);
		StandInDevice.later(new Runnable() {
			public void run() {
				JniRxMedia.update(RxPlayInfo.NetMsgSearchDayDone.getValue(), 0, 0, dvrId, channel);
			}
		});
		return 0;
	}

	@Implementation
	protected SearchChannelObject[] searchDayDetail(int dvrId, int channel) {
		SearchChannelObject[] found = mFound.remove(dvrId + ":" + channel);
		return found != null ? found : new SearchChannelObject[0];
	}

	@Implementation
	protected int ptzControl(int dvrId, int channel, int command, int speed, int rate, int stop) {
		return 0;
	}

	/**
	 * Talk is taken: what sendRecordData brings is dropped.
	 */
	@Implementation
	protected int startDualTalk(int dvrId) {
		return mLoggedIn.contains(dvrId) ? 1 : 0;
	}

	private static long time(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	private void hear(int dvrId, int channel, int source, int mute) {
		if (mute == 0)
			mHeard.add(dvrId + ":" + channel + ":" + source);
		else
			mHeard.remove(dvrId + ":" + channel + ":" + source);
	}

	private int stop(String key) {
		StandInDevice.Stream stream = mStreams.remove(key);
		if (stream != null)
			stream.close();
		return 0;
	}

	/**
	 * Sends the channel's frames, and its tone while heard, through the frame callbacks: frame type
	 * 1 (key frame), a frame number, and the frame time in microseconds.
	 */
	private int start(final int dvrId, final int channel, final int source, long time) {
		if (!mLoggedIn.contains(dvrId) || channel < 0 || channel >= StandInDevice.channels())
			return -1;
		final String key = dvrId + ":" + channel + ":" + source;
		final StandInDevice.Stream stream = new StandInDevice.Stream(channel, time);
		stop(key);
		mStreams.put(key, stream);
		new Thread() {
			@Override
			public void run() {
				int frameNumber = 0;
				long sample = 0;
				int samplesPerFrame = StandInDevice.AUDIO_RATE / StandInDevice.FRAMES_PER_SECOND;
				while (!stream.isClosed()) {
					long time = stream.next();
					if (time < 0)
						continue;
					JniRxMedia.jniRxFrameArrive(new byte[0], StandInDevice.frame(channel, time), dvrId, channel, 1,
							frameNumber++, time * 1000);
					if (mHeard.contains(key)) {
						JniRxMedia.jniAudioRxV1(StandInDevice.audio(sample, samplesPerFrame), 1, dvrId, channel, source);
						sample += samplesPerFrame;
					}
				}
			}
		}.start();
		return 0;
	}
}
