// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.IOTCAPIs, the IOTC session layer. Every session
// reaches the stand-in device (StandInCamera), and a LAN search finds the devices that the system
// property standin.lan names, at 127.0.0.1.
package com.tutk.IOTC;

import standin.StandInDevice;

public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_SERVER_NOT_RESPONSE = -1;
	public static final int IOTC_ER_FAIL_RESOLVE_HOSTNAME = -2;
	public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_TIMEOUT = -13;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_UNKNOWN_DEVICE = -15;
	public static final int IOTC_ER_EXCEED_MAX_SESSION = -18;
	public static final int IOTC_ER_CAN_NOT_FIND_DEVICE = -19;
	public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	public static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
	public static final int IOTC_ER_DEVICE_NOT_LISTENING = -24;
	public static final int IOTC_ER_CH_NOT_ON = -26;
	public static final int IOTC_ER_SESSION_NO_FREE_CHANNEL = -31;

	private static final String LAN_IP = "127.0.0.1";
	private static boolean sInitialized;

	/**
	 * This stub ignores the UDP port and all four host names, unlike the SDK, which uses them to
	 * reach its servers.
	 */
	public static synchronized int IOTC_Initialize(int nUDPPort, String p2pHostNamePrimary, String p2pHostNameSecondary,
			String p2pHostNameThird, String p2pHostNameFourth) {
		return IOTC_Initialize2(nUDPPort);
	}

	public static synchronized int IOTC_Initialize2(int nUDPPort) {
		if (sInitialized) {
			return IOTC_ER_ALREADY_INITIALIZED;
		}
		sInitialized = true;
		return IOTC_ER_NoERROR;
	}

	/**
	 * Empty in this stub, so nothing is logged, unlike the SDK, which writes its log at the given
	 * path.
	 */
	public static void IOTC_Set_Log_Path(String path, int nMaxSize) {
	}

	/** Returns the session id, or an IOTC_ER_ code. */
	public static int IOTC_Connect_ByUID(String uid) {
		synchronized (IOTCAPIs.class) {
			if (!sInitialized) {
				return IOTC_ER_NOT_INITIALIZED;
			}
		}
		return StandInCamera.connect(uid);
	}

	public static int IOTC_Session_Check(int nSID, St_SInfo info) {
		return StandInCamera.check(nSID, info);
	}

	public static void IOTC_Session_Close(int nSID) {
		StandInCamera.close(nSID);
	}

	public static int IOTC_Session_Get_Free_Channel(int nSID) {
		return StandInCamera.freeChannel(nSID);
	}

	public static void IOTC_Session_Channel_OFF(int nSID, int nChannel) {
		StandInCamera.channelOff(nSID, nChannel);
	}

	/** Returns the devices found, or null when none answered. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] pnArrayLen, int nWaitTimeMs) {
		// This stub ignores nWaitTimeMs and answers at once, while the SDK listens on the LAN for
		// that long.
		String[][] found = StandInDevice.lan();
		pnArrayLen[0] = found.length;
		if (found.length == 0) {
			return null;
		}
		st_LanSearchInfo[] result = new st_LanSearchInfo[found.length];
		for (int n = 0; n < result.length; ++n) {
			result[n] = new st_LanSearchInfo();
			result[n].UID = found[n][0].getBytes();
			result[n].IP = LAN_IP.getBytes();
		}
		return result;
	}

	/** Returns the devices found, or null when none answered. */
	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] pnArrayLen, int nWaitTimeMs) {
		String[][] found = StandInDevice.lan();
		pnArrayLen[0] = found.length;
		if (found.length == 0) {
			return null;
		}
		st_LanSearchInfo2[] result = new st_LanSearchInfo2[found.length];
		for (int n = 0; n < result.length; ++n) {
			result[n] = new st_LanSearchInfo2();
			result[n].UID = found[n][0].getBytes();
			result[n].IP = LAN_IP.getBytes();
			result[n].DeviceName = found[n][1].getBytes();
		}
		return result;
	}
}
