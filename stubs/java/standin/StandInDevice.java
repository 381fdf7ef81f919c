/*
 * Stand-in device used by the SDK stand-ins (TUTK IOTC, DvrNet, and the shadows of the app's JNI
 * classes): one small model of a camera/DVR, not a real one. Settings are Java system properties:
 * standin.password [admin], standin.channels [4], standin.lan [empty: comma-separated UID or
 * UID=name].
 */
package standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public final class StandInDevice {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public static final int FRAMES_PER_SECOND = 5;
	public static final int AUDIO_RATE = 8000;

	// ch0 red, ch1 green, ch2 blue, ch3 yellow, then magenta, cyan, orange, purple; channels 8 to 15
	// take the same colours at half strength.
	private static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0xFF8000, 0x8000FF};

	/**
	 * What the app last asked of each channel, kept to be read (the TUTK stand-in records it): the
	 * PTZ command as the protocol codes it (0 stop), and whether the channel's audio is sent.
	 */
	public static final int[] ptz = new int[16];
	public static final boolean[] audio = new boolean[16];

	private static final H264Encoder sEncoder = H264Encoder.createH264Encoder();
	// channel -> {second of the frame time, frame}: the picture changes once a second.
	private static final HashMap<Integer, Object[]> sLastFrames = new HashMap<Integer, Object[]>();

	private StandInDevice() {
	}

	public static String password() {
		return System.getProperty("standin.password", "admin");
	}

	public static boolean passwordOk(String password) {
		return password().equals(password);
	}

	public static int channels() {
		return Integer.parseInt(System.getProperty("standin.channels", "4"));
	}

	/**
	 * What a LAN search finds: {UID, name} pairs, the name "" when standin.lan gives none.
	 */
	public static String[][] lan() {
		ArrayList<String[]> found = new ArrayList<String[]>();
		for (String item : System.getProperty("standin.lan", "").split(",")) {
			String[] uidName = item.split("=", 2);
			if (!uidName[0].trim().isEmpty())
				found.add(new String[] {uidName[0].trim(), uidName.length > 1 ? uidName[1].trim() : ""});
		}
		return found.toArray(new String[0][]);
	}

	/**
	 * The channel's colour, ARGB.
	 */
	public static int colour(int channel) {
		int rgb = COLOURS[channel % COLOURS.length];
		if ((channel / COLOURS.length) % 2 == 1)
			rgb = (rgb >> 1) & 0x7F7F7F;
		return 0xFF000000 | rgb;
	}

	/**
	 * One H.264 key frame of the channel at a time (ms since the epoch), as Annex-B NAL units: SPS,
	 * PPS and IDR, so that it decodes alone. The picture is the channel's colour with a white bar in
	 * its bottom quarter, one of ten places by the second of the time.
	 */
	public static synchronized byte[] frame(int channel, long time) {
		long second = time / 1000;
		Object[] last = sLastFrames.get(channel);
		if (last != null && (Long) last[0] == second)
			return (byte[]) last[1];
		Picture rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
		byte[] pixels = rgb.getPlaneData(0);
		int colour = colour(channel);
		int barLeft = (int) (second % 10) * WIDTH / 10;
		for (int y = 0, i = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				boolean bar = y >= HEIGHT * 3 / 4 && x >= barLeft && x < barLeft + WIDTH / 10;
				int c = bar ? 0xFFFFFF : colour;
				// jcodec keeps 8-bit samples as signed bytes less 128.
				pixels[i++] = (byte) (((c >> 16) & 0xFF) - 128);
				pixels[i++] = (byte) (((c >> 8) & 0xFF) - 128);
				pixels[i++] = (byte) ((c & 0xFF) - 128);
			}
		}
		Picture yuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		ByteBuffer out = sEncoder.encodeIDRFrame(yuv, ByteBuffer.allocate(sEncoder.estimateBufferSize(yuv)));
		byte[] frame = new byte[out.remaining()];
		out.get(frame);
		sLastFrames.put(channel, new Object[] {second, frame});
		return frame;
	}

	/**
	 * G.711 A-law of a 1 kHz tone at AUDIO_RATE: count samples from sample number first.
	 */
	public static byte[] audio(long first, int count) {
		byte[] alaw = new byte[count];
		for (int n = 0; n < count; n++) {
			int pcm = (int) (8000 * Math.sin(2 * Math.PI * 1000 * (first + n) / AUDIO_RATE)) >> 3;
			int mask = 0xD5;
			if (pcm < 0) {
				mask = 0x55;
				pcm = -pcm - 1;
			}
			int segment = 0;
			while (segment < 8 && pcm >= (0x20 << segment))
				segment++;
			alaw[n] = (byte) ((segment >= 8 ? 0x7F : (segment << 4) | ((pcm >> (segment < 2 ? 1 : segment)) & 0xF)) ^ mask);
		}
		return alaw;
	}

	/**
	 * A recording: it starts at a whole hour and runs to the end of that hour.
	 */
	public static class Event {
		public final int channel;
		public final long time;
		public final boolean motion;

		Event(int channel, long time, boolean motion) {
			this.channel = channel;
			this.time = time;
			this.motion = motion;
		}
	}

	/**
	 * The recordings of a channel from one time up to another (ms, the end left out, so a day's
	 * search ends before the next midnight): one at each whole hour of local time, normal at even
	 * hours and motion at odd ones.
	 */
	public static List<Event> events(int channel, long from, long to) {
		List<Event> events = new ArrayList<Event>();
		Calendar hour = Calendar.getInstance();
		hour.setTimeInMillis(from);
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		if (hour.getTimeInMillis() < from)
			hour.add(Calendar.HOUR_OF_DAY, 1);
		for (; hour.getTimeInMillis() < to; hour.add(Calendar.HOUR_OF_DAY, 1))
			events.add(new Event(channel, hour.getTimeInMillis(), hour.get(Calendar.HOUR_OF_DAY) % 2 == 1));
		return events;
	}

	/**
	 * Runs an answer on another thread after a network's delay (100 ms), as a device's answers come.
	 */
	public static void later(final Runnable answer) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				answer.run();
			}
		}.start();
	}

	/**
	 * A channel's stream as the device sends it: FRAMES_PER_SECOND frames a second of wall time,
	 * timed from a start (now for live, an event's time for playback); pause, speed and seek move
	 * its clock.
	 */
	public static class Stream {
		public final int channel;
		private long mTime;
		private long mWall = System.currentTimeMillis();
		private long mDue = mWall;
		private double mSpeed = 1;
		private boolean mPaused;
		private volatile boolean mClosed;

		public Stream(int channel, long start) {
			this.channel = channel;
			this.mTime = start;
		}

		/**
		 * The stream's time now, ms since the epoch.
		 */
		public synchronized long time() {
			return mPaused ? mTime : mTime + (long) ((System.currentTimeMillis() - mWall) * mSpeed);
		}

		public synchronized void seek(long time) {
			mTime = time;
			mWall = System.currentTimeMillis();
		}

		public synchronized void pause(boolean paused) {
			seek(time());
			mPaused = paused;
		}

		/**
		 * factor 1 is normal speed, 4 four times as fast, 0.25 a quarter.
		 */
		public synchronized void speed(double factor) {
			seek(time());
			mSpeed = factor;
		}

		public void close() {
			mClosed = true;
		}

		public boolean isClosed() {
			return mClosed;
		}

		/**
		 * Waits until the next frame is due; returns its time, or -1 once closed or while paused.
		 */
		public long next() {
			long wait = mDue - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					close();
				}
			}
			mDue = Math.max(mDue + 1000 / FRAMES_PER_SECOND, System.currentTimeMillis());
			synchronized (this) {
				return mClosed || mPaused ? -1 : time();
			}
		}
	}
}
