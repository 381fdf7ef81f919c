/*
 * Declares the operations a device protocol offers its callers: reference counting, connect and
 * disconnect, per-channel live viewing, recording and audio, remote file search and playback, PTZ,
 * parameter exchange, handler registration, and a set of kit433 gadget, camera and rule calls,
 * several of which report back through a callback.
 */
package com.evvidor.device;

import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;

public interface IDeviceProtocol 
{
	int getProtocolType();
	int referenceCountIncrease();
	int referenceCountDecrease();
	
	/**
	 * The same name serves as getter and, with the on_off argument, as setter.
	 */
	int protocolChangeable();
	void protocolChangeable(int on_off);
	
	boolean flag(int flag);
	
	String[] getDeviceInfo();
	VideoStatistics videoStatistics(int source, int nChannelIndex);
	com.evvidor.jarkview.DeviceControl.DeviceStatistics deviceStatistics();

	int getNumberOfChannel();
	
	/**
	 * A search is bounded by a timeout in seconds and by a start and stop time, over the listed
	 * channels.
	 */
	int remoteFileSearch(int nSecondsTimeout, int[] naChannelList, int nType,
			long lTimeStart, long lTimeStop);

	/**
	 * Playback and seek take the target time as a byte array rather than a number.
	 */
	int remoteFilePlay(IDeviceDataRelay priRelay, int nChannelIndex, int nType,
			byte[] timePlay);

	int remoteFilePlaySeek(int nChannelIndex, byte[] timePlay);

	int remoteFilePlayControl(int nChannelIndex, int command);

	/**
	 * Live viewing is started by lens and stream type, but stopping and recording are addressed by
	 * channel index.
	 */
	int liveStart(IDeviceDataRelay priRelay, int lens, int streamType);

	void liveStop(int nChannelIndex);
	void liveRecord(int nChannelIndex, String fname);
	void liveRecordStop(int nChannelIndex);
	
	int audioSwitch(int nChannelIndex, int nMode, int source);
	
	int connect();
	
	void kviewHandlerRemove(com.evvidor.jarkview.DeviceControl.IKViewHandler handler);
	int kviewHandlerAdd(com.evvidor.jarkview.DeviceControl.IKViewHandler handler);
	
	/**
	 * Overloaded: one form takes a flag and raw bytes and returns an object, the other takes an
	 * object and returns a boolean.
	 */
	Object rxGetParam(int flag, byte[] reaData);
	boolean rxGetParam(Object buff);
	int rxSetParam(Object buff);
	
	int disconnect();
	
	int kit433Init(String vpnAddr, String authenCode);
	String kit433GetVersionFW();
	int kit433Connect(String address, int port, String user, String authc);
	String kit433ListGadgets(String gadgetType, com.evvidor.jarkview.DeviceControl.IKit433Callback callback);
	void kit433GadgetsControl(String gadgetType, String eventType, String data);
	void kit433GetCameraList(com.evvidor.jarkview.DeviceControl.IKit433Callback callback);
	String kit433AddCamera(String camera);
	int ptzControl(int lens, int ptzCmd, int cmdParam);
	int kit4333ControllerSimulation(int flag);
	String dvrGetVersionFW();

	String kit433GadgetAdd(String devId, String devType, com.evvidor.jarkview.DeviceControl.IKit433Callback callback);
	void kit433GadgetGetEnable(String[] devid, com.evvidor.jarkview.DeviceControl.IKit433Callback callback);
	void kit433GadgetEnable(String devid, boolean enable);
	String kit433GadgetDel(String devid);
	int kit433GadgetRename(String devid, String newName);
	String kit433GadgetSchedule(int opmode, String[] ruleInf, com.evvidor.jarkview.DeviceControl.IKit433Callback callback);
	String kit433ReformCS2String(String reformCs2);
    String kit433ListSupportedGadgets(String gadgetType);
    void kit433CallbackRegister(com.evvidor.jarkview.DeviceControl.IKit433Callback callback, int flag);
}
