// Plain stand-in for TUTK's audio codec wrapper com.decoder.util.DecMp3 (MP3 decoder). It codes nothing:
// the stand-in device sends G.711, which the program codes itself. Decode gives no samples.
package com.decoder.util;

public class DecMp3 {
	public static int InitDecoder(int sampleRate, int bitsPerSample) {
		return 0;
	}

	public static int UninitDecoder() {
		return 0;
	}

	public static int Decode(byte[] in, int inSize, byte[] out) {
		return 0;
	}
}
