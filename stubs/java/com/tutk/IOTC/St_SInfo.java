// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.St_SInfo: the session information that
// IOTCAPIs.IOTC_Session_Check fills in.
package com.tutk.IOTC;

public class St_SInfo {
	/** 0 P2P, 1 relay, 2 LAN. */
	public byte Mode;
	public byte NatType;
	public byte[] RemoteIP = new byte[17];
	public int RemotePort;
}
