// Plain stand-in for TUTK's audio codec wrapper com.encoder.util.EncG726 (G.726 encoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Encode gives no bytes.
package com.encoder.util;

public class EncG726 {
	public static int g726_enc_state_create(byte bitRate, byte packing) {
		return 0;
	}

	public static void g726_enc_state_destroy() {
	}

	public static int g726_encode(byte[] in, int inSize, byte[] out, long[] outSize) {
		outSize[0] = 0;
		return 0;
	}
}
