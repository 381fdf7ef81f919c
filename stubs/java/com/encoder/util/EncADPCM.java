// Plain stand-in for TUTK's audio codec wrapper com.encoder.util.EncADPCM (ADPCM encoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Encode gives silence.
package com.encoder.util;

import java.util.Arrays;

public class EncADPCM {
	public static void ResetEncoder() {
	}

	public static int Encode(byte[] in, int inSize, byte[] out) {
		Arrays.fill(out, (byte) 0);
		return 0;
	}
}
