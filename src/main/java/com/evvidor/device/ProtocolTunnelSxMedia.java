/*
 * Keeps the P2PTunnelAPIs reference given to tunnelSetAPI and reports the same protocol type index
 * as ProtocolTunnelAR.
 */
package com.evvidor.device;

import com.evvidor.jarkview.DeviceControl;
import com.tutk.IOTC.P2PTunnelAPIs;

public class ProtocolTunnelSxMedia extends ProtocolUnknown
{
	final String TAG_DEBUG= "[jarKView][ProtocolTunnelSxMedia]";
	
		P2PTunnelAPIs mTunnelAPI;
		
		public void tunnelSetAPI(P2PTunnelAPIs tunnelAPI)
	{		
		mTunnelAPI= tunnelAPI;
	}	
	
		public int getProtocolType()
	{
		return DeviceControl.Protocol_Index_TxTunnel_SxMedia;
	}
}
