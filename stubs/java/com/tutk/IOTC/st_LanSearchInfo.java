// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.st_LanSearchInfo: one device found by
// IOTCAPIs.IOTC_Lan_Search.
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
}
