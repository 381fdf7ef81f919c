// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.IOTCAPIs, the IOTC session layer. No device can be
// reached: a connect fails with IOTC_ER_CAN_NOT_FIND_DEVICE and a LAN search finds nothing.
package com.tutk.IOTC;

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

	private static boolean sInitialized;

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

	public static void IOTC_Set_Log_Path(String path, int nMaxSize) {
	}

	public static synchronized int IOTC_Connect_ByUID(String uid) {
		if (!sInitialized) {
			return IOTC_ER_NOT_INITIALIZED;
		}
		return IOTC_ER_CAN_NOT_FIND_DEVICE;
	}

	public static int IOTC_Session_Check(int nSID, St_SInfo info) {
		return IOTC_ER_INVALID_SID;
	}

	public static void IOTC_Session_Close(int nSID) {
	}

	public static int IOTC_Session_Get_Free_Channel(int nSID) {
		return IOTC_ER_INVALID_SID;
	}

	public static void IOTC_Session_Channel_OFF(int nSID, int nChannel) {
	}

	/** Returns the devices found, or null when none answered. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] pnArrayLen, int nWaitTimeMs) {
		pnArrayLen[0] = 0;
		return null;
	}

	/** Returns the devices found, or null when none answered. */
	public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] pnArrayLen, int nWaitTimeMs) {
		pnArrayLen[0] = 0;
		return null;
	}
}
