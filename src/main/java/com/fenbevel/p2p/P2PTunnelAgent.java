/*
 * Keeps a static list of listeners and forwards tunnel state and port mapping reports to each of
 * them. It loads its own native library at class initialization. It declares native calls to
 * initialize, connect, map ports, disconnect and deinitialize. Listeners are added with reportAdd
 * and removed with reportDel; both static callbacks walk the same list in the order the listeners
 * were added.
 */
package com.fenbevel.p2p;

import java.util.LinkedList;

/*
 * Sx2 SDK 内部通知接口
 * 
 */
public class P2PTunnelAgent {
	public static final int MSG_TUNNEL_STATE = 1;	// 连接状态通知
	public static final int MSG_PORT_MAPPING = 2;	// 端口状态通知
	
	public interface Sx2TunnelCallback{
		// 连接中
		public void onSx2TunnelConneting(String did ,int errorCode);
		// 已连接
		public void onSx2TunnelConnected(String did,int port);
		// 以断开连接
		public void onSx2TunnelDisconnected(String did);
		// 端口映射映射
		public void onSx2TunnelPortMapped(int srcPort, int code, int dstPort, int result);
	}
 
	private static LinkedList<Sx2TunnelCallback> mCallbacks;
	
	static{
		System.loadLibrary("PalalsV2P2PTunnel_2.0.2");
		// The list is created in the same static block, so it exists before reportAdd or either
		// callback can run.
		mCallbacks = new LinkedList<Sx2TunnelCallback>();
	}
	
	/*******************************************************************************************
	 * Sx2 通知接口处理
	 *******************************************************************************************/
	public static void reportAdd(Sx2TunnelCallback r){
		// The contains check, which compares with equals, keeps each listener in the list at most
		// once.
		if(!mCallbacks.contains(r))
			mCallbacks.add(r);
	}
	
	public static void reportDel(Sx2TunnelCallback r){
		if(mCallbacks.contains(r))
			mCallbacks.remove(r);
	}
	
	/**
	 * 连接状态回调
	 * @param DID
	 * @param SessionID
	 * @param State
	 * @param ErrorCode
	 */
	public static void P2PTunnelStateCallback(String DID, int SessionID, int State, int ErrorCode){
		// Only states 2, 1 and 4 reach listeners; states 0, 3 and 10 are dropped. For state 2,
		// SessionID is passed in the parameter named port.
		for(int n=0; n<mCallbacks.size(); ++n){
			Sx2TunnelCallback r = mCallbacks.get(n);
			if(r !=null){
				if(State==FenbeVelConstant.APP_CONN_STATE_SUCCESS){
					r.onSx2TunnelConnected(DID, SessionID);
				}else if(State==FenbeVelConstant.APP_CONN_STATE_CONNECTING){
					r.onSx2TunnelConneting(DID, ErrorCode);
				}else if(State==FenbeVelConstant.APP_CONN_STATE_DISCONNECTED){
					r.onSx2TunnelDisconnected(DID);
				}
			}
		}
	}
	
	/*******************************************************************************************
	 * Sx2 端口映射状态订阅接口
	 *******************************************************************************************/
	/**
	 * 端口映射状态回调
	 * @param SessionID
	 * @param LocalPort
	 * @param RemotePort
	 * @param State
	 */
	public static void PortMapStateCallback(int SessionID, int LocalPort, int RemotePort, int State){
		for(int n=0; n<mCallbacks.size(); ++n){
			Sx2TunnelCallback r = mCallbacks.get(n);
			if(r !=null){
				// The arguments are reordered: session 7, local port 8080, remote port 80 and
				// state 3 become onSx2TunnelPortMapped(7, 3, 8080, 80).
				r.onSx2TunnelPortMapped(SessionID, State, LocalPort, RemotePort);
			}
		}
	}
	
	public native int P2PTunnelAgent_Version();
	
	public native int P2PTunnelAgent_Initialize(String licence);
	public native int P2PTunnelAgent_Connect(String DID, String userName, String password, String ap);
	public native int P2PTunnelAgent_DeInitialize();
	public native int P2PTunnelAgent_Disconnect(int SessionID);
	public native int P2PTunnelAgent_PortMapping(int SessionID, int LocalPort, int RemotePort);
}
