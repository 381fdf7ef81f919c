/*
 * Keeps a list of IDeviceProtocol entries, each identified by an integer token. deviceAlloc first
 * looks for an entry with the same port, protocol type and address and returns its token;
 * deviceConnect resolves a token through tokenFindProtocol and hands off to that protocol's
 * connect. Nested classes pair a type code or token with a payload, and IKViewRelayListener
 * receives such a type and object.
 */
package com.evvidor.jarkview;

import android.graphics.Bitmap;

import com.evvidor.device.IDeviceProtocol;
import com.evvidor.device.ProtocolUnknown;

import java.util.LinkedList;

public class KViewRelay
{
	public static final String 	LibraryName 			= "Example Vendor KView (txAVIO, rxMedia, txTunnel+rxMedia)";
	public static final int	 	VersionNumber 			= 2014030600;
	public static String 	CopyRight 					= "jarKView - DVR/IPCam device control for android.\r\n" +
														  "Copyright (c) 2013-2014 Example Vendor Corp. All rights reserved.\r\n";
	public static String[] 	TargetOfUse 				= {
														 "New KView",
														 "KViewQR"
														  };
	
	/**
	 * These are instance constants, not static, so they are read through a KViewRelay object;
	 * several share names with the nested classes below.
	 */
	public final int 	TypePacked						= 0x7fff;
	public final int 	P2PDeviceState					= 0x7f01;
	public final int 	P2PSearchOnLan					= 0x7f02;
	public final int 	P2PRemoteFileList 				= 0x7f03;
	public final int 	TypeBmpData 					= 0x7f04;
	
	private int mCountOfAlloc = 0;
	private	LinkedList<IDeviceProtocol>	mProtocols = new LinkedList<IDeviceProtocol>();
	
	public class RelayMessagePack
	{
		int nType;
		Object oPack;
	}
	public class BmpData
	{
		public int nTokenOfDevice;
		public int nIndexOfChannel;
		int nWidth;
		int nHeight;
		Bitmap.Config bitmapConfig;
		int[] arrayPixel;
	}
	
	public class P2PDeviceState
	{
		int nTokenOfDevice;
		int nStateOfDevice;
	}
	
	public class P2PRemoteFileList
	{
		int nResultType;
		Object oResult;
	}
	
	public class DeviceSearchOnLanResult
	{
		int nResultType;
		Object oResult;
	}
	
	public interface IKViewRelayListener
	{
		public void onKViewRelayMessage(int nType, Object oPack);
	}
	
	public KViewRelay()
	{
	}
	
	/**
	 * Linear scan returning the first entry whose token matches, or null; every entry must be a
	 * ProtocolUnknown or subclass, or the cast throws.
	 */
	private IDeviceProtocol tokenFindProtocol(int nTokenOfDevice)
	{
		if (mProtocols.isEmpty() == false)
			for (int nIndex = 0; nIndex < mProtocols.size(); nIndex ++)
			{
				IDeviceProtocol protocol = mProtocols.get(nIndex);
				if (((ProtocolUnknown) protocol).getToken() == nTokenOfDevice) return protocol;
			}
		return null;
	}


	int deviceAlloc(int nProtocol, String address, String user, String password, int port)
	{
		// Entries match on port, protocol type and address, ignoring case, so "Host-A" and
		// "host-a" on the same port share one token; user and password are not compared, and
		// address must not be null.
		for (int nIndex = 0; nIndex < mProtocols.size(); nIndex ++)
		{
			IDeviceProtocol protocolCompare = mProtocols.get(nIndex);
			if (
				port == ((ProtocolUnknown) protocolCompare).getPort() && 
				nProtocol == ((ProtocolUnknown) protocolCompare).getProtocolType() &&
				address.compareToIgnoreCase(((ProtocolUnknown) protocolCompare).getAddress()) == 0 
				) return ((ProtocolUnknown) protocolCompare).getToken();
			}

		IDeviceProtocol protocolAlloc = null;
		if (protocolAlloc != null)
		{
			if (++mCountOfAlloc > 0x7fff) mCountOfAlloc = 0;
			((ProtocolUnknown) protocolAlloc).setAddress(address);
			((ProtocolUnknown) protocolAlloc).setUser(user);
			((ProtocolUnknown) protocolAlloc).setPassword(password);
			((ProtocolUnknown) protocolAlloc).setPort(port);
			((ProtocolUnknown) protocolAlloc).setToken(mCountOfAlloc << 16);
			mProtocols.add(protocolAlloc);
			return ((ProtocolUnknown) protocolAlloc).getToken();
		}
		// -1 tells the caller no entry matched.
		return -1;
	}
	
	int deviceConnect(Object device, int nTokenOfDevice)
	{
		IDeviceProtocol protocolOfDevice = tokenFindProtocol(nTokenOfDevice);
		// Passes connect's own result through; -1 means the token has no registered protocol.
		if (protocolOfDevice != null) return protocolOfDevice.connect();
		return -1;
	}
}
