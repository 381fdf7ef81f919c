// Plain stand-in for TUTK's audio codec wrapper com.encoder.util.EncSpeex (Speex encoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Encode gives no bytes.
package com.encoder.util;

public class EncSpeex {
	public static int InitEncoder(int quality) {
		return 0;
	}

	public static int UninitEncoder() {
		return 0;
	}

	public static int Encode(short[] in, int inSize, byte[] out) {
		return 0;
	}
}
