// Plain stand-in for TUTK's audio codec wrapper com.decoder.util.DecADPCM (ADPCM decoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Decode gives silence.
package com.decoder.util;

import java.util.Arrays;

public class DecADPCM {
	public static void ResetDecoder() {
	}

	public static int Decode(byte[] in, int inSize, byte[] out) {
		Arrays.fill(out, (byte) 0);
		return 0;
	}
}
