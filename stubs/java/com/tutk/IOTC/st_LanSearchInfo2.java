// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.st_LanSearchInfo2: one device found by
// IOTCAPIs.IOTC_Lan_Search2, with the name the device reports.
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
	public byte[] UID;
	public byte[] IP;
	public byte[] DeviceName;
}
