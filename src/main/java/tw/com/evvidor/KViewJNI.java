/*
 * Wraps native functions from the "ffmpeg" and "KView" libraries behind public Java methods that
 * each call one native method, catch UnsatisfiedLinkError, print its stack trace and return a
 * fallback value (0, -1 or false) instead of throwing. Long handles returned by mobileCreate,
 * eventConnect and h264Create are handed back by the caller to later calls on the same object. The
 * mobile, event, record, H.264 and re-encode calls each take such a handle, so the caller owns
 * every handle from creation to its destroy, unconnect or stop call. No state is kept in Java.
 */
package tw.com.evvidor;

public class KViewJNI {
	/**
	 * Each native method is bound on first call to a matching function in a loaded library; if
	 * none is found the call throws UnsatisfiedLinkError, which the public wrappers below catch.
	 */
	private native int soKViewGetVersion();
	private native int soKViewGetVersionCodec();
	private native long soKViewMobileCreate();
	private native long soKViewMobileDestroy(long lMobileHandle);
	private native int soKViewMobileConnect(long lMobileHandle, String szIP, int nPort, String szID, String szPassword, int nChannel);
	private native boolean soKViewMobilePTZ(long lMobileHandle, int nChannel, int nCmd);
	private native void soKViewMobileVideoGetWH(long lMobileHandle, int[] arr);
	private native boolean soKViewMobileVideoIsArrived(long lMobileHandle, int[] arr);
	private native boolean soKViewMobileVideoRetrieve(long lMobileHandle, int[] arr);
	private native long soKViewEventConnect(String szIP, int nPort, String szUser, String szPassword, int nModel);
	private native int soKViewEventPrepareStart(long lMobileHandle);
	private native int soKViewEventGetSituation(long lMobileHandle, int[] arr);
	private native void soKViewEventUnconnect(long lMobileHandle);
	private native int soKViewRecordStart(long lMobileHandle, String szFilename);
	private native int soKViewRecordFrame(long lMobileHandle);
	private native void soKViewRecordStop(long lMobileHandle);
	private native long soKViewH264Create(int nMaxWidth, int nMaxHeight);
	private native boolean soKViewH264DecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int nSizeToDecode, int[] pintOutWH);
	private native boolean soKViewH264BufferToRGB(long lH264Handle, int[] pintOutRGB);
	private native long soKViewH264Destroy(long lH264Handle);
	private native boolean soKViewH264DecodeDvrNet(long lH264Handle, int pNSVideo, int dwByteEncoded, int[] pntOutPixel);
	private native int soKViewDvrNetAdpcmDecode(int pAdpcm, int nSizeAdpcm, short[] wav, int nWavLength);
	
	private native int soKViewReEncStart(long lHandle, String szFilename);
	private native int soKViewReEncFrame(long lHandle);
	private native void soKViewReEncStop(long lHandle);
	
	static {
		try{
		System.loadLibrary("ffmpeg");
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		try {
			System.loadLibrary("KView");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns 0 when the native call cannot be linked.
	 */
	public int getVersion() {
		int nVersion = 0;		
		try {
			nVersion = this.soKViewGetVersion();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nVersion;
	}
	
	public int getVersionCodec() {
		int nVersionCodec = 0;		
		try {
			nVersionCodec = this.soKViewGetVersionCodec();
		} catch (UnsatisfiedLinkError e) { 
			e.printStackTrace();
		}
		return nVersionCodec;
	}
	
	/**
	 * The -1 fallback stands for "no handle"; a real handle goes on to mobileConnect, the mobile
	 * video calls, recording and mobileDestroy.
	 */
	public long mobileCreate() {
		long lMobileHandle = -1;
		try {
			lMobileHandle = this.soKViewMobileCreate();		
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lMobileHandle;
	}
	
	/**
	 * Returns the native result unchanged, or -1 when the call cannot be linked.
	 */
	public long mobileDestroy(long lMobileHandle) {
		long lMobileHandleNow = -1;
		try {
			lMobileHandleNow = soKViewMobileDestroy(lMobileHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lMobileHandleNow;
	}
	
	/**
	 * The native result is passed through as the sub-protocol value; -1 means the call could not
	 * be linked.
	 */
	public int mobileConnect(long lMobileHandle, String szIP, int nPort, String szID, String szPassword, int nChannel) {
		int nSubProtocol = -1;
		try {
			nSubProtocol = soKViewMobileConnect(lMobileHandle, szIP, nPort, szID, szPassword, nChannel);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nSubProtocol;
	}
	
	public boolean mobilePTZ(long lMobileHandle, int nChannel, int nCmd) {
		boolean b = false;
		try {
			b = soKViewMobilePTZ(lMobileHandle, nChannel, nCmd);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * The native code writes into arr and nothing is returned, so on a link failure arr keeps
	 * whatever values it already held.
	 */
	public void mobileVideoGetWH(long lMobileHandle, int[] arr) {
		try {
			this.soKViewMobileVideoGetWH(lMobileHandle, arr);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * False comes back both for a native false and for a link failure, so the caller cannot tell
	 * them apart.
	 */
	public boolean mobileVideoIsArrived(long lMobileHandle, int[] arr){
		boolean bKeyframe = false;
		try{
			bKeyframe = soKViewMobileVideoIsArrived(lMobileHandle, arr);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return bKeyframe;
	}
	
	public boolean mobileVideoRetrieve(long lMobileHandle, int[] arr){
		boolean b = false;
		try{
			b = soKViewMobileVideoRetrieve(lMobileHandle, arr);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * The long result is returned unchanged, with -1 when the native call cannot be linked.
	 */
	public long eventConnect(String szIP, int nPort, String szUser, String szPassword, int nModel) {
		long lResultCode = -1;
		try {
			lResultCode = soKViewEventConnect(szIP, nPort, szUser, szPassword, nModel);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lResultCode;
	}
	
	public int eventPrepareStart(long lMobileHandle) {
		int nRet = -1;
		try {
			nRet = soKViewEventPrepareStart(lMobileHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRet;
	}
	
	public int eventGetSituation(long lMobileHandle, int[] arr) {
		int nRet = -1;
		try {
			nRet = soKViewEventGetSituation(lMobileHandle, arr);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRet;
	}
	
	public void eventUnconnect(long lMobileHandle) {
		try {
			soKViewEventUnconnect(lMobileHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start, frame and stop all take the same handle; nothing in Java checks that they are called
	 * in that order.
	 */
	public int recordStart(long lMobileHandle, String szFilename) {
		int nReault =-1;
		try{
			nReault = soKViewRecordStart(lMobileHandle, szFilename);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return nReault;
	}
	
	public int recordFrame(long lMobileHandle) {
		int nResult = -1;
		try{
			nResult = soKViewRecordFrame(lMobileHandle);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return nResult;
	}
	
	public void recordStop(long lMobileHandle) {
		try{
			soKViewRecordStop(lMobileHandle);
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The maximum width and height go to the native decoder at creation; -1 is returned if it
	 * cannot be linked.
	 */
	public long h264Create(int nMaxWidth, int nMaxHeight) {
		long lHandleH264 = -1;
		
		try {
			lHandleH264 = this.soKViewH264Create(nMaxWidth, nMaxHeight);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return lHandleH264;
	}
	
	/**
	 * The whole array is decoded, since its length is passed as the size; a null array throws
	 * NullPointerException here, which is not caught.
	 */
	public boolean h264VideoDecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int[] pintOutWH) {
		boolean b = false;
		try {
			b = this.soKViewH264DecodeToBuffer(lH264Handle, pbyteH264VideoToDecode, pbyteH264VideoToDecode.length, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Lets a caller decode only the first nSizeToDecode bytes of a reused buffer; the size is not
	 * checked against the array length in Java.
	 */
	public boolean h264VideoDecodeToBuffer(long lH264Handle, byte[] pbyteH264VideoToDecode, int nSizeToDecode, int[] pintOutWH) {
		boolean b = false;
		try {
			b = this.soKViewH264DecodeToBuffer(lH264Handle, pbyteH264VideoToDecode, nSizeToDecode, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Fills pintOutRGB from the frame left by the last decode on this handle.
	 */
	public boolean h264VideoCopyFromBuffer(long lH264Handle, int[] pintOutRGB) {
		boolean b = false;
		try {
			b = this.soKViewH264BufferToRGB(lH264Handle, pintOutRGB);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * The long returned by the native destroy call is discarded.
	 */
	public void h264Destroy(long lH264Handle) {
		try {
			this.soKViewH264Destroy(lH264Handle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chosen by overload resolution when the second argument is an int rather than a byte array,
	 * and it routes to the DvrNet native decoder.
	 */
	public boolean h264VideoDecodeToBuffer(long lH264Handle, int nH264Video, int nSizeToDecode, int[] pintOutWH) {
		boolean b = false;
		try {
			b = this.soKViewH264DecodeDvrNet(lH264Handle, nH264Video, nSizeToDecode, pintOutWH);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * wav.length is passed as the output capacity, so a null wav throws NullPointerException
	 * before the native call and is not caught.
	 */
	public int adpcmDvrNetDecode(int pAdpcm, int nSizeAdpcm, short[] wav) {
		int nResult = -1;
		try {
			nResult = this.soKViewDvrNetAdpcmDecode(pAdpcm, nSizeAdpcm, wav, wav.length);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nResult;
	}
	
	/**
	 * Re-encode start, frame and stop share one handle, and each int call returns -1 if it cannot
	 * be linked.
	 */
	public int h264ReEncStart(long lHandle, String szFilename) {
		int nRet = -1;
		try {
			nRet = this.soKViewReEncStart(lHandle, szFilename);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRet;
	}
	
	public int h264ReEncFrame(long lHandle) {
		int nRet = -1;
		try {
			nRet = this.soKViewReEncFrame(lHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return nRet;
	}
	
	public void h264ReEncStop(long lHandle) {
		try {
			this.soKViewReEncStop(lHandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
}
