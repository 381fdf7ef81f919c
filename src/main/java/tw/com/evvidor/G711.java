package tw.com.evvidor;

/**
 * ITU-T G.711 A-law and µ-law companding. PCM is 16-bit signed: short[] samples, or byte[] in
 * little-endian pairs as AudioRecord gives them. Each call returns 0 on success and -1 when the
 * arrays are too short for the count.
 */
public class G711 {

	private static final int SIGN_BIT = 0x80;
	private static final int QUANT_MASK = 0x0f;
	private static final int SEG_SHIFT = 4;
	private static final int SEG_MASK = 0x70;

	private static final int BIAS = 0x84;
	private static final int CLIP = 8159;

	private static final int[] SEG_AEND = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };
	private static final int[] SEG_UEND = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };

	private static int search(int val, int[] table) {
		for (int i = 0; i < table.length; i++) {
			if (val <= table[i])
				return i;
		}
		return table.length;
	}

	/** 16-bit linear PCM to one A-law byte. */
	static int linear2alaw(int pcm) {
		int mask;
		pcm = pcm >> 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = search(pcm, SEG_AEND);
		if (seg >= 8)
			return 0x7F ^ mask;
		int aval = seg << SEG_SHIFT;
		if (seg < 2)
			aval |= (pcm >> 1) & QUANT_MASK;
		else
			aval |= (pcm >> seg) & QUANT_MASK;
		return aval ^ mask;
	}

	/** One A-law byte to 16-bit linear PCM. */
	static int alaw2linear(int aval) {
		aval = (aval & 0xFF) ^ 0x55;
		int t = (aval & QUANT_MASK) << 4;
		int seg = (aval & SEG_MASK) >> SEG_SHIFT;
		switch (seg) {
		case 0:
			t += 8;
			break;
		case 1:
			t += 0x108;
			break;
		default:
			t += 0x108;
			t <<= seg - 1;
		}
		return (aval & SIGN_BIT) != 0 ? t : -t;
	}

	/** 16-bit linear PCM to one µ-law byte. */
	static int linear2ulaw(int pcm) {
		int mask;
		pcm = pcm >> 2;
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		if (pcm > CLIP)
			pcm = CLIP;
		pcm += (BIAS >> 2);
		int seg = search(pcm, SEG_UEND);
		if (seg >= 8)
			return 0x7F ^ mask;
		int uval = (seg << 4) | ((pcm >> (seg + 1)) & 0xF);
		return uval ^ mask;
	}

	/** One µ-law byte to 16-bit linear PCM. */
	static int ulaw2linear(int uval) {
		uval = ~uval & 0xFF;
		int t = ((uval & QUANT_MASK) << 3) + BIAS;
		t <<= (uval & SEG_MASK) >> SEG_SHIFT;
		return (uval & SIGN_BIT) != 0 ? (BIAS - t) : (t - BIAS);
	}

	/** Decodes count A-law bytes of src into count samples of dst. */
	public int decodeALaw(byte[] src, short[] dst, int count) {
		if (src == null || dst == null || count < 0 || count > src.length || count > dst.length)
			return -1;
		for (int i = 0; i < count; i++)
			dst[i] = (short) alaw2linear(src[i]);
		return 0;
	}

	/** Decodes count µ-law bytes of src into count samples of dst. */
	public int decodeMicroLaw(byte[] src, short[] dst, int count) {
		if (src == null || dst == null || count < 0 || count > src.length || count > dst.length)
			return -1;
		for (int i = 0; i < count; i++)
			dst[i] = (short) ulaw2linear(src[i]);
		return 0;
	}

	/** Encodes pcmBytes bytes of little-endian PCM into pcmBytes / 2 A-law bytes of dst. */
	public int encodeALaw(byte[] pcm, byte[] dst, int pcmBytes) {
		int samples = pcmBytes / 2;
		if (pcm == null || dst == null || pcmBytes < 0 || pcmBytes > pcm.length || samples > dst.length)
			return -1;
		for (int i = 0; i < samples; i++)
			dst[i] = (byte) linear2alaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
		return 0;
	}

	/** Encodes pcmBytes bytes of little-endian PCM into pcmBytes / 2 µ-law bytes of dst. */
	public int encodeMicroLaw(byte[] pcm, byte[] dst, int pcmBytes) {
		int samples = pcmBytes / 2;
		if (pcm == null || dst == null || pcmBytes < 0 || pcmBytes > pcm.length || samples > dst.length)
			return -1;
		for (int i = 0; i < samples; i++)
			dst[i] = (byte) linear2ulaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
		return 0;
	}
}
