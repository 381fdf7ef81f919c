// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.Packet: the little-endian conversions the program
// uses to read and write IO-control payloads.
package com.tutk.IOTC;

public class Packet {
	public static int byteArrayToInt_Little(byte[] data, int offset) {
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
	}

	public static short byteArrayToShort_Little(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}
}
