/*
 * Stand-in for the native KView3 codec library behind tw.com.evvidor.JniKView3: H.264 decoding is
 * handed to jcodec, and the decoded picture is given as ARGB pixels.
 */
package standin;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tw.com.evvidor.JniKView3;

/**
 * Runs H.264 through jcodec decoders kept per handle in a static map: create sizes buffers to
 * multiples of 16, decode keeps the cropped picture and its size, RGB conversion needs that
 * picture and writes opaque ARGB, and destroy drops the handle.
 */
@Implements(JniKView3.class)
public class ShadowJniKView3 {
	private static final AtomicLong sHandles = new AtomicLong();
	private static final Map<Long, Decoder> sDecoders = new ConcurrentHashMap<Long, Decoder>();

	private static class Decoder {
		final H264Decoder h264 = new H264Decoder();
		byte[][] buffer;
		Picture picture;
	}

	@Implementation
	protected long soKViewH264Create(int allocWidth, int allocHeight) {
		Decoder decoder = new Decoder();
		decoder.buffer = new byte[3][((allocWidth + 15) & ~15) * ((allocHeight + 15) & ~15)];
		long handle = sHandles.incrementAndGet();
		sDecoders.put(handle, decoder);
		return handle;
	}

	@Implementation
	protected boolean soKViewH264DecodeToBuffer(long handle, byte[] data, int size, int[] outWH) {
		Decoder decoder = sDecoders.get(handle);
		if (decoder == null || data == null)
			return false;
		Picture picture;
		try {
			picture = decoder.h264.decodeFrame(ByteBuffer.wrap(data, 0, size), decoder.buffer);
		} catch (RuntimeException e) {
			return false;
		}
		if (picture == null)
			return false;
		decoder.picture = picture.cropped();
		outWH[0] = decoder.picture.getWidth();
		outWH[1] = decoder.picture.getHeight();
		return true;
	}

	@Implementation
	protected boolean soKViewH264BufferToRGB(long handle, int[] outRGB) {
		Decoder decoder = sDecoders.get(handle);
		if (decoder == null || decoder.picture == null)
			return false;
		Picture yuv = decoder.picture;
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] pixels = rgb.getPlaneData(0);
		for (int n = 0; n < outRGB.length && 3 * n + 2 < pixels.length; n++) {
			outRGB[n] = 0xFF000000 | (pixels[3 * n] + 128) << 16 | (pixels[3 * n + 1] + 128) << 8 | (pixels[3 * n + 2] + 128);
		}
		return true;
	}

	@Implementation
	protected long soKViewH264Destroy(long handle) {
		sDecoders.remove(handle);
		return 0;
	}
}
