// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.P2PTunnelAPIs, the tunnel agent. A plain stand-in:
// no device serves a tunnel, so a connect fails with TUNNEL_ER_DEVICE_NOT_ONLINE and nothing is
// mapped.
package com.tutk.IOTC;

public class P2PTunnelAPIs {
	public static final int TUNNEL_ER_NoERROR = 0;
	public static final int TUNNEL_ER_NOT_INITIALIZED = -30000;
	public static final int TUNNEL_ER_EXCEED_MAX_SERVICE = -30001;
	public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30002;
	public static final int TUNNEL_ER_LISTEN_LOCAL_SERVICE = -30003;
	public static final int TUNNEL_ER_FAIL_CREATE_THREAD = -30004;
	public static final int TUNNEL_ER_ALREADY_CONNECTED = -30005;
	public static final int TUNNEL_ER_DISCONNECTED = -30006;
	public static final int TUNNEL_ER_ALREADY_INITIALIZED = -30007;
	public static final int TUNNEL_ER_AUTH_FAILED = -30008;
	public static final int TUNNEL_ER_EXCEED_MAX_LEN = -30009;
	public static final int TUNNEL_ER_INVALID_SID = -30010;
	public static final int TUNNEL_ER_UID_UNLICENSE = -30011;
	public static final int TUNNEL_ER_UID_NO_PERMISSION = -30012;
	public static final int TUNNEL_ER_UID_NOT_SUPPORT_RELAY = -30013;
	public static final int TUNNEL_ER_DEVICE_NOT_ONLINE = -30014;
	public static final int TUNNEL_ER_DEVICE_NOT_LISTENING = -30015;
	public static final int TUNNEL_ER_NETWORK_UNREACHABLE = -30016;
	public static final int TUNNEL_ER_FAILED_SETUP_CONNECTION = -30017;
	public static final int TUNNEL_ER_LOGIN_FAILED = -30018;
	public static final int TUNNEL_ER_EXCEED_MAX_SESSION = -30019;
	public static final int TUNNEL_ER_AGENT_NOT_SUPPORT = -30020;
	public static final int TUNNEL_ER_INVALID_ARG = -30021;
	public static final int TUNNEL_ER_OS_RESOURCE_LACK = -30022;
	public static final int API_ER_ANDROID_NULL = -10000;

	/** Tunnel events, as the agent reports them. */
	public interface IP2PTunnelCallback {
		void onTunnelStatusChanged(int nErrCode, int nSID);

		void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object);
	}

	private final IP2PTunnelCallback mCallback;
	private boolean mInitialized;

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		mCallback = callback;
	}

	public synchronized int P2PTunnelAgentInitialize(int nMaxConnection) {
		if (mInitialized) {
			return TUNNEL_ER_ALREADY_INITIALIZED;
		}
		mInitialized = true;
		return TUNNEL_ER_NoERROR;
	}

	public synchronized int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
		if (!mInitialized) {
			return TUNNEL_ER_NOT_INITIALIZED;
		}
		if (uid == null || authData == null || authDataLength > authData.length) {
			return TUNNEL_ER_INVALID_ARG;
		}
		if (errFromDevice != null && errFromDevice.length > 0) {
			errFromDevice[0] = 0;
		}
		// This stub never connects: after its checks it always reports the device offline, where
		// the SDK returns a session id for a device it reaches.
		return TUNNEL_ER_DEVICE_NOT_ONLINE;
	}

	/**
	 * This result is fixed in this stub because no tunnel session ever exists.
	 */
	public int P2PTunnel_SetBufSize(int nSID, int nBufSize) {
		return TUNNEL_ER_INVALID_SID;
	}

	public int P2PTunnelAgent_PortMapping(int nSID, int nLocalPort, int nRemotePort) {
		return TUNNEL_ER_INVALID_SID;
	}

	/**
	 * Empty in this stub, where the SDK stops the given mapping.
	 */
	public void P2PTunnelAgent_StopPortMapping(int nMappingIndex) {
	}

	public int P2PTunnelAgent_Disconnect(int nSID) {
		return TUNNEL_ER_INVALID_SID;
	}
}
