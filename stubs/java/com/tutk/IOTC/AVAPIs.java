// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.AVAPIs, the AV layer over IOTC sessions. The AV
// channels are those of the stand-in device (StandInCamera); calls fail with the SDK's error codes.
package com.tutk.IOTC;

public class AVAPIs {
	public static final int AV_ER_INVALID_ARG = -20000;
	public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
	public static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
	public static final int AV_ER_MEM_INSUFF = -20003;
	public static final int AV_ER_FAIL_CREATE_THREAD = -20004;
	public static final int AV_ER_SERV_NO_RESPONSE = -20007;
	public static final int AV_ER_CLIENT_NO_AVLOGIN = -20008;
	public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
	public static final int AV_ER_INVALID_SID = -20010;
	public static final int AV_ER_TIMEOUT = -20011;
	public static final int AV_ER_DATA_NOREADY = -20012;
	public static final int AV_ER_INCOMPLETE_FRAME = -20013;
	public static final int AV_ER_LOSED_THIS_FRAME = -20014;
	public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
	public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
	public static final int AV_ER_SERVER_EXIT = -20017;
	public static final int AV_ER_CLIENT_EXIT = -20018;
	public static final int AV_ER_NOT_INITIALIZED = -20019;

	public static int avInitialize(int nMaxChannelNum) {
		return nMaxChannelNum;
	}

	/** Returns the AV index, or an AV_ER_ code (AV_ER_WRONG_VIEWACCorPWD for a wrong password). */
	public static int avClientStart2(int nSID, String user, String password, int nTimeout, int[] pnServType,
			int nChannel, int[] pnResend) {
		int result = StandInCamera.clientStart(nSID, password, nChannel);
		if (result >= 0) {
			pnServType[0] = 0;
		}
		return result;
	}

	public static void avClientStop(int nAVIndex) {
		StandInCamera.stop(nAVIndex);
	}

	/** The stand-in keeps no frames waiting, so there is nothing to drop. */
	public static void avClientCleanBuf(int nAVIndex) {
	}

	public static int avSendIOCtrl(int nAVIndex, int nIOCtrlType, byte[] ioCtrlBuf, int nIOCtrlBufSize) {
		return StandInCamera.sendIOCtrl(nAVIndex, nIOCtrlType, ioCtrlBuf, nIOCtrlBufSize);
	}

	/** Returns the reply's length, or AV_ER_TIMEOUT when none is waiting. */
	public static int avRecvIOCtrl(int nAVIndex, int[] pnIOCtrlType, byte[] ioCtrlBuf, int nIOCtrlBufMaxSize,
			int nTimeout) {
		return StandInCamera.recvIOCtrl(nAVIndex, pnIOCtrlType, ioCtrlBuf, nIOCtrlBufMaxSize);
	}

	/** Returns the frame's length, or AV_ER_DATA_NOREADY until the next frame is due. */
	public static int avRecvFrameData2(int nAVIndex, byte[] buf, int nBufMaxSize, int[] pnActualFrameSize,
			int[] pnExpectedFrameSize, byte[] frameInfo, int nFrameInfoMaxSize, int[] pnActualFrameInfoSize,
			int[] pnFrameIdx) {
		return StandInCamera.recvFrame(nAVIndex, buf, nBufMaxSize, pnActualFrameSize, pnExpectedFrameSize, frameInfo,
				nFrameInfoMaxSize, pnActualFrameInfoSize, pnFrameIdx);
	}

	public static int avRecvAudioData(int nAVIndex, byte[] buf, int nBufMaxSize, byte[] frameInfo,
			int nFrameInfoMaxSize, int[] pnFrameIdx) {
		return StandInCamera.recvAudio(nAVIndex, buf, nBufMaxSize, frameInfo, nFrameInfoMaxSize, pnFrameIdx);
	}

	/** Waits up to nTimeout seconds for the device to be told (848) to send on nChannel. */
	public static int avServStart(int nSID, byte[] viewAccount, byte[] viewPassword, int nTimeout, int nServType,
			int nChannel) {
		return StandInCamera.serverStart(nSID, nTimeout, nChannel);
	}

	public static void avServStop(int nAVIndex) {
		StandInCamera.stop(nAVIndex);
	}

	public static void avServExit(int nSID, int nChannel) {
		StandInCamera.serverExit(nSID, nChannel);
	}

	public static int avSendAudioData(int nAVIndex, byte[] data, int nDataSize, byte[] frameInfo, int nFrameInfoSize) {
		return StandInCamera.sendAudio(nAVIndex);
	}
}
