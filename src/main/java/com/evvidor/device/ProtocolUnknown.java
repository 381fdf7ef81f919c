/*
 * Implements IDeviceProtocol with no real device behind it: it keeps an address, user, password,
 * port and integer token, and answers most other operations with a fixed value or by doing
 * nothing. connect only reports state -1 for its token to mDSN when that listener is set, and
 * disconnect drops both listeners. KViewRelay casts each registered protocol to this class to read
 * the token, port, address and protocol type, so those accessors carry its lookups.
 */
package com.evvidor.device;

import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;

public class ProtocolUnknown implements IDeviceProtocol
{
	String	mVersionPalals = "";
	String	mVersionDVR = "";
	
	int 	mTokenOfProtocol;
	String	mAddress 	= "";
	String	mUser 		= "";
	String	mPassword 	= "";
	int		mPort		= 0;
	
	public int getProtocolType()
	{
		// KViewRelay.deviceAlloc uses this value together with port and address to decide whether
		// an entry already matches.
		return DeviceControl.Protocol_Index_Unknown;
	}
	public String	getAddress ()		{return mAddress;}
	public String	getUser ()			{return mUser;}
	public String	getPassword()		{return mPassword;}
	public int		getPort()			{return mPort;}
	/**
	 * Null is stored as the empty string, so this setter never leaves a null for the
	 * case-insensitive address comparison in KViewRelay.
	 */
	public void		setAddress	(String _address)		{if (_address == null) mAddress = ""; else mAddress = _address;}
	public void		setUser		(String _user)			{if (_user == null) mUser = "";		  else mUser = _user;}
	/**
	 * Unlike address and user, a null password keeps the previous value: setPassword("x") then
	 * setPassword(null) still leaves "x".
	 */
	public void		setPassword	(String _password)		{if (_password != null)	mPassword = _password;}
	public void		setPort		(int _port)				{mPort = _port;}
	/**
	 * The token is the key KViewRelay uses to find this instance again.
	 */
	public void 	setToken	(int nToken)			{mTokenOfProtocol = nToken;}
	public int 		getToken()							{return mTokenOfProtocol;}
	
	int mProtocolChangeable = 0;
	/**
	 * Both return 0 and keep no count.
	 */
	public int 	referenceCountIncrease() {return 0;}
	public int 	referenceCountDecrease() {return 0;}
	int mChannelAmount = 0;
	
	public int connect()
	{
		// State -1 goes out with this instance's token; after disconnect has cleared mDSN no
		// notification is sent.
		if (mDSN != null) mDSN.dsnDeviceStateChanged(mTokenOfProtocol, -1);
		return 0;
	}
	/**
	 * Dropping both listeners means a later connect reports nothing until mDSN is assigned again.
	 */
	public int		disconnect() 						{mDSN = null; mRFL = null; return 0;}
	/**
	 * Stays 0 here, since this class never changes mChannelAmount.
	 */
	public int 		getNumberOfChannel() 				{return mChannelAmount;}
	/**
	 * Returns null, so callers must check before reading device info.
	 */
	public String[] getDeviceInfo() 					{return null;}
	public int 		liveStart(IDeviceDataRelay ddr, int nChannelIndex, int streamType) {return 0;}
	public void 	liveStop(int nChannelIndex) 		{}
	/**
	 * Returns a fixed nonzero code where the neighbouring stubs return 0.
	 */
	public int		audioSwitch(int nChannelIndex, int nMode, int source)	{return 19404;}
	public int   	remoteFileSearch(int nSecondsTimeout, int[] naChannelList, int nType, long lTimeStart, long lTimeStop) {return 0;} 
	public int 		remoteFilePlay(IDeviceDataRelay ddr, int nChannelIndex, int nType, byte[] timePlay) {return 0;}
	public int 		remoteFilePlayControl(int nChannelIndex, int command) {return 0;} 
	/**
	 * Returns -1 here, where most stubs return 0.
	 */
	public int 		remoteFilePlaySeek(int chHandle, byte[] tTime) {return -1;} 
	/**
	 * Null rather than an empty record; callers must check.
	 */
	public VideoStatistics videoStatistics(int source, int nChannelIndex) {return null;}
	public int		ptzControl(int nChannelIndex, int command, int point) {return 0;}
	public void		protocolChangeable(int changeable) {mProtocolChangeable = changeable;}
	public int		protocolChangeable() {return mProtocolChangeable;}

	public DeviceControl.DeviceStatistics deviceStatistics() {return null;}

	public int kit433Init(String szJscFilePath, String mqttId) {return 0;} 
	public int kit433Connect(String IP, int port, String user, String password) {return 0;}
	public String kit433ListSupportedGadgets(String strFile) {return null;}
	public String kit433ListGadgets(String ControllerID, DeviceControl.IKit433Callback kitCB) {return null;}
	public String kit433ReformCS2String(String src) {return null;}
	public String kit433GadgetAdd(String idController, String nameGadget, DeviceControl.IKit433Callback kitCB) {return null;} 
	public String kit433GadgetDel(String ID) {return null;}
	public int  kit433GadgetRename(String ID, String nameGadget) {return 0;}
	public int  kit4333ControllerSimulation(int RcuId) {return 0;} 
	public void kit433GadgetsControl(String Id, String Function, String valueOfFunction) {return;}
	public void kit433CallbackRegister(DeviceControl.IKit433Callback kitCB, int onlinenumber) {return;}
	public void kit433GadgetEnable(String ID, boolean flagEnable) {return;}
	public void kit433GadgetGetEnable(String[] idFlags, DeviceControl.IKit433Callback kitCB) {return;}

	/**
	 * Public and assigned directly by callers; connect reads it and disconnect resets it to null.
	 */
	public DeviceControl.IDeviceStateNotification mDSN = null;
	public DeviceControl.IRemoteFileList 			mRFL = null;
	
	public void liveRecord(int nChannelIndex, String szFilename){return;}
	public void liveRecordStop(int nChannelIndex) {return;}

	/**
	 * Both version strings start empty and this class never assigns them.
	 */
	public String 	dvrGetVersionFW() 				{return mVersionDVR;}
	public String 	kit433GetVersionFW() 			{return mVersionPalals;}

	public String kit433GadgetSchedule(int index, String[] kitItems, DeviceControl.IKit433Callback kitCB) {return null;} 
	public void kit433GetCameraList(DeviceControl.IKit433Callback kitCB) {return;}
	public String kit433AddCamera(String szCameraName) {return null;}
	
	public Object rxGetParam(int type, byte[] tFlag) {return null;}
	public boolean rxGetParam(Object param) {return false;}
	/**
	 * Returns -2 and reads nothing from param.
	 */
	public int rxSetParam(Object param) {return -2;}
	public boolean flag(int m) {return false;}
	
	/**
	 * Returns -1 and keeps no reference to the handler.
	 */
	public int kviewHandlerAdd(DeviceControl.IKViewHandler kviewHandler){return -1;}
	public void kviewHandlerRemove(DeviceControl.IKViewHandler kviewHandler){return ;}
}
