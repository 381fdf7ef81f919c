// Plain stand-in for TUTK's audio codec wrapper com.decoder.util.DecSpeex (Speex decoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Decode gives silence.
package com.decoder.util;

import java.util.Arrays;

public class DecSpeex {
	public static int InitDecoder(int sampleRate) {
		return 0;
	}

	public static int UninitDecoder() {
		return 0;
	}

	public static int Decode(byte[] in, int inSize, short[] out) {
		Arrays.fill(out, (short) 0);
		return 0;
	}
}
