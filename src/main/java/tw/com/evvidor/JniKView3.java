/*
 * Wraps the native KView3 library, which loads after the libavutil, libavcodec and related
 * libraries it uses. Decoding runs in a fixed order on one handle: create it, decode a frame into
 * the native buffer while the width and height come back in an int pair, copy that frame out as
 * RGB ints, and finally destroy the handle. The class also exposes ADPCM audio decoding,
 * re-encoding to a file and version queries. Each wrapper catches UnsatisfiedLinkError, prints it
 * and returns a default of 0, -1 or false instead of throwing.
 */
package tw.com.evvidor;

public class JniKView3 {
	static {
		// Dependencies load before KView3 so its symbols resolve; if any load fails the rest are
		// skipped, and the wrappers later catch the resulting link errors.
		try {
			System.loadLibrary("avutil-54");
			System.loadLibrary("swresample-1");
			System.loadLibrary("avcodec-56");
			System.loadLibrary("swscale-3");
			System.loadLibrary("avformat-56");
			System.loadLibrary("avfilter-5");
			System.loadLibrary("KView3");

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public JniKView3() {
	}

	public int getVersion() {
		int nVersion = 0;
		try {
			nVersion = soKViewGetVersion();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nVersion;
	}
	public int getVersionCodec() {
		int nVersionCodec = 0;
		try {
			nVersionCodec = soKViewGetVersionCodec();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nVersionCodec;
	}

	public long h264CreateFullHD() {
		// Starts at -1, so a missing native method yields -1.
		long lH264Handle = -1;
		try {
			// Allocates the decoder for frames up to 1920 by 1080.
			lH264Handle = soKViewH264Create(1920, 1080);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lH264Handle;
	}

	public long h264Create(int allocWidth, int allocHeight) {
		long lH264Handle = -1;
		try {
			lH264Handle = soKViewH264Create(allocWidth, allocHeight);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lH264Handle;
	}

	public boolean h264VideoDecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int[] pintOutWH) {
		boolean rlt = false;
		try {
			// The whole array length is used as the size to decode.
			rlt = soKViewH264DecodeToBuffer(lH264Handle, pbyteH264VideoToDecode, pbyteH264VideoToDecode.length, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public boolean h264VideoDecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int nSizeToDecode, int[] pintOutWH) {
		boolean rlt = false;
		try {
			rlt = soKViewH264DecodeToBuffer(lH264Handle, pbyteH264VideoToDecode, nSizeToDecode, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * Callers size the array to width times height from the preceding decode, as H264Decoder does.
	 */
	public boolean h264VideoCopyFromBuffer(long lH264Handle, int[] pintOutRGB) {
		boolean rlt = false;
		try {
			rlt = soKViewH264BufferToRGB(lH264Handle, pintOutRGB);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public void h264Destroy(long lH264Handle) {
		try {
			soKViewH264Destroy(lH264Handle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the byte-array overloads, this passes the int unchanged to the DvrNet decode
	 * function.
	 */
	public boolean h264VideoDecodeToBuffer(long lH264Handle,
			int nH264Video,
			int nSizeToDecode,
			int[] pintOutWH) {
		boolean boolRlt = false;
		try {
			boolRlt = soKViewH264DecodeDvrNet(lH264Handle, nH264Video, nSizeToDecode, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return boolRlt;
	}

	public int adpcmDvrNetDecode(int pAdpcm, int nSizeAdpcm, short[] wav) {
		int nRlt = -1;
		try {
			// wav.length tells the native side how many samples it may write.
			nRlt = soKViewDvrNetAdpcmDecode(pAdpcm, nSizeAdpcm, wav, wav.length);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRlt;
	}
	public int h264ReEncStart(long lHandle, String szFilename) {
		int nRlt = -1;
		try {
			nRlt = soKViewReEncStart(lHandle, szFilename);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRlt;
	}
	public int h264ReEncFrame(long lHandle) {
		int nRlt = -1;
		try {
			nRlt = soKViewReEncFrame(lHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRlt;
	}
	public void h264ReEncStop(long lHandle) {
		try {
			soKViewReEncStop(lHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private native int soKViewGetVersion();
	private native int soKViewGetVersionCodec();
	private native long soKViewH264Create(int allocWidth, int allocHeight);


	// 取出WH
	private native boolean soKViewH264DecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int nSizeToDecode, int[] pintOutWH);
	private native boolean soKViewH264BufferToRGB(long lH264Handle, int[] pintOutRGB);

	private native long soKViewH264Destroy(long lH264Handle);

	private native boolean soKViewH264DecodeDvrNet(long lH264Handle, int nH264Video, int nSizeToDecode, int[] pintOutWH);
	private native int soKViewDvrNetAdpcmDecode(int pAdpcm, int nSizeAdpcm, short[] wav, int nWavLen);

	private native int soKViewReEncStart(long lHandle, String szFilename);
	private native int soKViewReEncFrame(long lHandle);
	private native void soKViewReEncStop(long lHandle);
}
