/*
 * Builds numeric connection status codes by pairing a stage from EnumConnectParts with a per-stage
 * error number in intMake, and exposes the codes for connect, disconnect, login and Sx2 tunnel
 * outcomes as constants. The codes depend only on enum ordinals, so inserting or reordering
 * entries shifts every code after that point.
 */
package com.evvidor.KView15;

class ConnectionState {

	/**
	 * Errors up to 99 give 11000 + ordinal*100 + error, so partIPLogin (ordinal 8) with error 1
	 * gives 11801. An error above 99 gives 10800 + ordinal instead, so partIPLogin with 150 gives
	 * 10808.
	 */
	private static int intMake(EnumConnectParts part, int error){
		int resv;
		if(error > 99)
			resv = part.ordinal() + 10800;
		else
			resv = part.ordinal() * 100 + 11000 + error;
		return resv;
	}
	enum EnumConnectParts {
		partConnect,
		partConnected,
		partConnecting,
		partDisconnecting,
		partDisconnected,
		partIPReserved0,
		partIPReserved1,
		partIPConnect,
		partIPLogin,
		partIPCheckInfo,
		partIPSxReserved0,
		partIPSxReserved1,
		partIPSxReserved2,
		partIPSxReserved3,
		partIPSxReserved4,
		partIPRxConnect,
		partIPRxLogin,
		partIPRxLoginAfter,
		partIPRxReserved0,
		partIPRxReserved1,
		partTxAVIOReserved0,
		partTxAVIOReserved1,
		partTxAVIOReserved2,
		partTxAVIOReserved3,
		partTxAVIOReserved4,
		partTxTunnelReserved0,
		partTxTunnelReserved1,
		partTxTunnelReserved2,
		partTxTunnelReserved3,
		partTxTunnelReserved4,
		partSx2TunnelInitialize,
		partSx2TunnelConnect,
		partSx2TunnelLogin,
		partSx2TunnelMapping,
		partSx2TunnelReserved,
		partEnd,
	}

	static final int Connected = intMake(EnumConnectParts.partConnected, 0);
	static final int Connecting = intMake(EnumConnectParts.partConnecting, 0);
	static final int Disconnecting = intMake(EnumConnectParts.partDisconnecting, 0);
	static final int Disconnected = intMake(EnumConnectParts.partDisconnected, 0);

	/**
	 * partDisconnected is ordinal 4, so this is 11401, the same value as
	 * Defines15.DisconnectedByUser.
	 */
	static final int DisconnectedByUser = intMake(EnumConnectParts.partDisconnected, 1);

	static final int DisconnectedUsername = intMake(EnumConnectParts.partIPLogin, 1);
	static final int DisconnectedPassword = intMake(EnumConnectParts.partIPLogin, 2);
	static final int DisconnectedLogin = intMake(EnumConnectParts.partIPLogin, 3);
	static final int DisconnectedDevice = intMake(EnumConnectParts.partIPLogin, 4);

	/**
	 * partSx2TunnelInitialize is ordinal 30, so these four codes are 14001, 14101, 14201 and
	 * 14301.
	 */
	static final int DisconnectedSx2TunnelInitial = intMake(EnumConnectParts.partSx2TunnelInitialize, 1);
	static final int DisconnectedSx2TunnelConnect = intMake(EnumConnectParts.partSx2TunnelConnect, 1);
	static final int DisconnectedSx2TunnelLogin = intMake(EnumConnectParts.partSx2TunnelLogin, 1);
	static final int DisconnectedSx2TunnelMapping = intMake(EnumConnectParts.partSx2TunnelMapping, 1);

}
