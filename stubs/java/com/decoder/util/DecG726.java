// Plain stand-in for TUTK's audio codec wrapper com.decoder.util.DecG726 (G.726 decoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Decode gives no samples.
package com.decoder.util;

public class DecG726 {
	public static int g726_dec_state_create(byte bitRate, byte packing) {
		return 0;
	}

	public static void g726_dec_state_destroy() {
	}

	public static int g726_decode(byte[] in, int inSize, byte[] out, long[] outSize) {
		outSize[0] = 0;
		return 0;
	}
}
