/*
 * Loads a native tunnel library and declares native calls that start and stop an agent and read
 * its states. connectStateCallback parses a colon-separated status text and, when it starts with
 * "1", sends it as JSON to the single handler stored by setHandler. The handler slot is static, so
 * all instances share it.
 */
package com.fenbevel.p2p;

import android.util.Log;

import com.evvidor.jarkview.DeviceControl;

import org.json.JSONException;
import org.json.JSONObject;

public class FenbeVelP2P {
	static{
		// The static block runs before any native method is called; if the library cannot be
		// loaded, class initialization fails.
		System.loadLibrary("PalalsV2P2PTunnel_0.2.0");
	}

	
	/*******************************************************************************************
	 * 此回调用于： p2p 连接状态变化回调
	 * 
	 *******************************************************************************************/
	
	static DeviceControl.IKViewHandler[] mKViewHandler = new  DeviceControl.IKViewHandler[1];
	/**
	 * This is an instance method but writes the static slot, so the last call on any instance
	 * wins.
	 */
	public void setHandler( DeviceControl.IKViewHandler _KViewHandler){
		mKViewHandler[0] = _KViewHandler;
	}
	
	/**
	 * sp p2p 连接状态回调
	 * @param UID
	 * @param message : 1:state:error, p2p 连接返回状态
	 */
	public static void connectStateCallback(String UID,String message){
		// Until a handler has been set, every message is dropped.
		if(null != mKViewHandler[0]){
			try {
				JSONObject jsonObject = new JSONObject();
				
				Log.d("FenbeVelP2P", "[connectStateCallback]" + message);
				
				// For example "1:2:0" splits into ["1","2","0"] and is sent as
				// {"DID":UID,"state":2,"errorCode":0} with type 1; a message with any other first
				// field is ignored.
				String[] arr = message.split(":");
				
				if("1".equals(arr[0]))
				{
					jsonObject.put("DID", UID);
					jsonObject.put("state", Integer.parseInt(arr[1]));
					jsonObject.put("errorCode", Integer.parseInt(arr[2]));
					mKViewHandler[0].iKViewHandler(1, jsonObject.toString());//1: p2p 连接状态
				}
			} catch (JSONException e) {
				e.getStackTrace();
			}
		}
	}
	  
	public native int getP2PState();
	public native int getAgentState();
	public native int startAgent(String did,String username,String password,short localPort, short remotePort,String ip, String vendor);
    public native void stopAgent();
}
