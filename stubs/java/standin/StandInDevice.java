// The stand-in device: one small model of a camera/DVR that the stand-ins of the outside device
// SDKs answer as (it stands in for no library of its own). Settings are system properties:
// standin.password [admin], standin.channels [4], standin.lan [empty] (what a LAN search finds:
// comma-separated "UID" or "UID=name"). Each channel shows a solid colour with a bar whose place
// follows the frame time, 320x240, H.264 (every frame a key frame with its SPS and PPS, Annex B),
// about 5 frames a second; audio is a G.711 A-law tone at 8 kHz; the recordings are one event at
// each whole hour, normal and motion in turn.
package standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public final class StandInDevice {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	/** Time between two video frames. */
	public static final int FRAME_MS = 200;
	public static final int AUDIO_RATE = 8000;
	public static final int EVENT_NORMAL = 0;
	public static final int EVENT_MOTION = 1;

	private static final int BAR_WIDTH = 16;
	private static final int BAR_STEP = 8;
	private static final int BAR_PLACES = (WIDTH - BAR_WIDTH) / BAR_STEP + 1;
	private static final int[] COLOURS = { 0xC82828, 0x28A03C, 0x2846C8, 0xDCC828, 0xBE32AA, 0x28B4BE, 0xE6781E,
			0x6E3CAA, 0x825028, 0x78822A, 0x1E6E6E, 0xE682A0, 0x1E286E, 0x8CD23C, 0x6E1428, 0x787878 };
	private static final int BAR_COLOUR = 0xFFFFFF;
	private static final int HOUR_MS = 3600000;
	private static final Map<Integer, byte[]> sFrames = new HashMap<Integer, byte[]>();

	private StandInDevice() {
	}

	public static String password() {
		return System.getProperty("standin.password", "admin");
	}

	public static int channels() {
		return Integer.getInteger("standin.channels", 4);
	}

	/** The devices on the LAN, each {UID, name}; the name is "" when none is set. */
	public static List<String[]> lan() {
		List<String[]> result = new ArrayList<String[]>();
		for (String entry : System.getProperty("standin.lan", "").split(",")) {
			entry = entry.trim();
			if (entry.isEmpty()) {
				continue;
			}
			int equals = entry.indexOf('=');
			result.add(equals < 0 ? new String[] { entry, "" }
					: new String[] { entry.substring(0, equals).trim(), entry.substring(equals + 1) });
		}
		return result;
	}

	/** The RGB colour channel nChannel shows. */
	public static int colour(int nChannel) {
		return COLOURS[Math.floorMod(nChannel, COLOURS.length)];
	}

	/** Left edge of the bar in the picture of time lTimeMillis. */
	public static int barPlace(long lTimeMillis) {
		return (int) Math.floorMod(lTimeMillis / FRAME_MS, (long) BAR_PLACES) * BAR_STEP;
	}

	/** Channel nChannel's picture at lTimeMillis as one H.264 key frame (Annex B). */
	public static byte[] videoFrame(int nChannel, long lTimeMillis) {
		int place = barPlace(lTimeMillis);
		Integer key = Math.floorMod(nChannel, COLOURS.length) * BAR_PLACES + place / BAR_STEP;
		synchronized (sFrames) {
			byte[] frame = sFrames.get(key);
			if (frame != null) {
				return frame;
			}
		}
		Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		int[] background = yuv(colour(nChannel));
		int[] bar = yuv(BAR_COLOUR);
		for (int plane = 0; plane < 3; ++plane) {
			byte[] data = picture.getPlaneData(plane);
			int width = picture.getPlaneWidth(plane);
			int scale = WIDTH / width;
			Arrays.fill(data, (byte) (background[plane] - 128));
			for (int y = 0; y < picture.getPlaneHeight(plane); ++y) {
				Arrays.fill(data, y * width + place / scale, y * width + (place + BAR_WIDTH) / scale,
						(byte) (bar[plane] - 128));
			}
		}
		H264Encoder encoder = H264Encoder.createH264Encoder();
		ByteBuffer encoded = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)))
				.getData();
		byte[] frame = new byte[encoded.remaining()];
		encoded.get(frame);
		synchronized (sFrames) {
			sFrames.put(key, frame);
		}
		return frame;
	}

	/** nCount A-law bytes of the tone, starting at sample lFirstSample. */
	public static byte[] toneALaw(long lFirstSample, int nCount) {
		byte[] result = new byte[nCount];
		for (int n = 0; n < nCount; ++n) {
			double phase = 2 * Math.PI * 440 * ((lFirstSample + n) % AUDIO_RATE) / AUDIO_RATE;
			result[n] = aLaw((int) (8000 * Math.sin(phase)));
		}
		return result;
	}

	/** The recorded events from lStartMillis to lStopMillis, both included: the whole hours. */
	public static long[] events(long lStartMillis, long lStopMillis) {
		long first = Math.floorDiv(lStartMillis + HOUR_MS - 1, HOUR_MS);
		long last = Math.floorDiv(lStopMillis, HOUR_MS);
		long[] result = new long[(int) Math.max(0, last - first + 1)];
		for (int n = 0; n < result.length; ++n) {
			result[n] = (first + n) * HOUR_MS;
		}
		return result;
	}

	/** EVENT_NORMAL or EVENT_MOTION, in turn from hour to hour. */
	public static int eventType(long lEventMillis) {
		return (int) Math.floorMod(Math.floorDiv(lEventMillis, HOUR_MS), 2L);
	}

	private static int[] yuv(int rgb) {
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		return new int[] { clip(0.299 * r + 0.587 * g + 0.114 * b), clip(-0.1687 * r - 0.3313 * g + 0.5 * b + 128),
				clip(0.5 * r - 0.4187 * g - 0.0813 * b + 128) };
	}

	private static int clip(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** G.711 A-law of one 16-bit sample. */
	private static byte aLaw(int pcm) {
		int mask = 0xD5;
		int value = pcm >> 3;
		if (value < 0) {
			mask = 0x55;
			value = -value - 1;
		}
		int segment = 0;
		while (segment < 8 && value > (0x20 << segment) - 1) {
			++segment;
		}
		if (segment >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int code = (segment << 4) | ((segment < 2 ? value >> 1 : value >> segment) & 0x0F);
		return (byte) (code ^ mask);
	}
}
