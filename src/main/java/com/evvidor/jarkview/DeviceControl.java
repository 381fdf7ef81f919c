/*
 * Turns an address plus an optional prefix string into a protocol handle, shares handles between
 * callers, and passes device operations on to that handle. deviceAlloc picks a protocol class from
 * the prefix, or from the address itself. It reuses an existing handle with the same address and
 * port by raising its reference count, and stores new handles in mProtocols. deviceUnalloc lowers
 * the count and disconnects and drops the handle once the count falls below one. protocolAltering
 * and protocolLocked let a caller step a handle to another protocol a limited number of times, or
 * freeze it. The P2P libraries start lazily, once, through TxInit, which LAN search and the "0:"
 * prefix trigger.
 */
package com.evvidor.jarkview;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.ixnovia.net.RemoteFileInfo;
import com.evvidor.device.IDeviceProtocol;
import com.evvidor.device.ProtocolRxMedia;
import com.evvidor.device.ProtocolSx2TunnelRxMedia;
import com.evvidor.device.ProtocolSxMedia;
import com.evvidor.device.ProtocolTunnelEL;
import com.evvidor.device.ProtocolTunnelSxMedia;
import com.evvidor.device.ProtocolTxP2P;
import com.evvidor.device.ProtocolUnknown;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.fenbevel.palalssdk.APICommand;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.LinkedList;

public class DeviceControl {
    public static int VerMajor	= 16081901;
    public static String CopyRight	= "DVR/IPCam device control library.\r\n" +
                                        "Copyright (c) 2013-2016 Example Vendor. All rights reserved.\r\n";
    public static String TargetOfUse	= "KViewLink; KViewQR;";
    // Error return code.
    public static final int DC_ERROR_NONE			= 0;
    public static final int DC_ERROR_UNSUPPORTED	= 0x10000001;
    public static final int DC_ERROR_ENTER			= 0x10000002;
    /**
     * Most wrappers below return DC_ERROR_HANDLE when they are given a null device handle instead
     * of calling the protocol.
     */
    public static final int DC_ERROR_HANDLE			= 0x10010001;
    // Define play control for DVR/NVR
    public static final int PLAY_CONTROL_none			= 0;

    public static final int PLAY_CONTROL_play			= 0x0101;
    public static final int PLAY_CONTROL_stop			= 0x0102;
    public static final int PLAY_CONTROL_pause			= 0x0103;
    public static final int PLAY_CONTROL_seek			= 0x0104;
    /**
     * In the f and s groups the high byte is 0x02 and the low byte carries the factor from the
     * name in hex, with 0x80 added for the s group; for example f08 is 0x0208 and s08 is 0x0288,
     * and f16 is 0x0210.
     */
    public static final int PLAY_CONTROL_f01			= 0x0201;
    public static final int PLAY_CONTROL_f02			= 0x0202;
    public static final int PLAY_CONTROL_f04			= 0x0204;
    public static final int PLAY_CONTROL_f08			= 0x0208;
    public static final int PLAY_CONTROL_f16			= 0x0210;
    public static final int PLAY_CONTROL_f32			= 0x0220;
    public static final int PLAY_CONTROL_s01			= 0x0281;
    public static final int PLAY_CONTROL_s02			= 0x0282;
    public static final int PLAY_CONTROL_s04			= 0x0284;
    public static final int PLAY_CONTROL_s08			= 0x0288;
    public static final int PLAY_CONTROL_s16			= 0x0290;
    public static final int PLAY_CONTROL_s32			= 0x02A0;
    public static final int PLAY_CONTROL_end			= 0x7fff;
    // Configurations.
	private final static int TxInitMode		= 2;	// 0-No init, 1-P2PAPI 1, 2-P2PAPI 2, 101-Tunnel 1, 102-Tunnel 2, 103-Tunnel with log
	/**
	 * TxInit sets this before it runs the chosen routine, so each instance runs that routine at
	 * most once, even if it fails.
	 */
	private boolean	mIsTxInited	= false;
	// Define mType_xxxxxxxx
	public static final String PrefixTryMedia			= "9000:";	/* Media traffics RxAdminServer */
	public static final String PrefixTxAVIO				= "0:";	/* TxAdminServer */
	public static final String PrefixTxTunnelRxMedia	= "1:";	/* Media traffics RxAdminServer over tunnel */
	public static final String PrefixRxMedia			= "9000rx:";
	public static final String PrefixTxTunnelSxMedia	= "2:";	/* Media traffics SxAdminServer over tunnel */
	public static final String PrefixSxMedia			= "9000sx:";
	public static final String PrefixSx2TunnelRxMedia	= "sx2rx:";	/* Media traffics RxAdminServer over sx tunnel */
	// Define FLAGs.
	public static final int FLAG_RxAdmin				= 0x1;

    // Define protocol type index.
    public static final int Protocol_Index_Unknown			= -1;
    /**
     * These indices are compared with IDeviceProtocol.getProtocolType() in protocolAltering,
     * protocolLocked and deviceGetName.
     */
    public static final int Protocol_Index_TxAVIO			= 4;
    public static final int Protocol_Index_RxMedia			= 5;
    public static final int Protocol_Index_TxTunnel_RxMedia	= 6;
    public static final int Protocol_Index_SxMedia			= 7;
    public static final int Protocol_Index_TxTunnel_SxMedia	= 8;
	public static final int Protocol_Index_Sx2Tunnel_RxMedia= 9;

    private boolean mInitTxP2P	= false;
    private LinkedList<Object> mUser	= new LinkedList<Object>();			// Users registered by enter().
    /**
     * Holds every live handle returned by deviceAlloc or protocolAltering; deviceAlloc scans it by
     * address and port to find a handle it can reuse, and deviceUnalloc removes entries from it.
     */
    private LinkedList<IDeviceProtocol> mProtocols	= new LinkedList<IDeviceProtocol>();

    /**
     * Plain data holder that deviceStatistics gets from the protocol handle; all fields are public
     * and start at Java defaults.
     */
    public static class DeviceStatistics {
    	public static final byte ConnectTypeUnknown	= -1;
    	public static final byte ConnectTypeP2P		= 0;
    	public static final byte ConnectTypeRelay	= 1;
    	public static final byte ConnectTypeLAN		= 2;

    	public byte	connectType;
    	public byte	natType;
    	public String	deviceVendor;
    	public String	deviceName;
    	public String	deviceVersion;
    	public String	deviceStorageTotal;
    	public String	deviceStorageFree;
    	public String	versionIOTCAPI;
    	public String	versionAVAPI;
    	public String	remoteIP;
    	public String	remotePort;
    }
    public static class  JarKViewModule {
        public static class JarKViewModuleTunnelSx2 {
            public int	nameP2P;
            public int	valueP2P;
            public int	valueSO;
        }
        public JarKViewModuleTunnelSx2 infoTunnelSx2;
    }

	/**
	 * registerDSN stores the listener in the handle's mDSN, protocolAltering copies it to the
	 * replacement handle, and deviceUnalloc clears it on the final release.
	 */
	public interface IDeviceStateNotification {
    	// Parameter:
    	//	object	- mDeviceHandle.
    	//	state	- State for device.
    	public void dsnDeviceStateChanged(Object object, int state);
    	// Parameter:
    	//	object	- mDeviceHandle.
    	//	nAVType	- Type of AV.
    	//	nErrCode- State for stop.
		public void dsnAVIODeviceState(Object object, int nAVType, int nErrCode);
    }
    /**
     * registerRFL stores the listener in the handle's mRFL; protocolAltering does not carry it
     * over, so it must be registered again on the new handle.
     */
    public interface IRemoteFileList {
    	// Parameter:
    	//	searchResult	- Search list.
    	void rflFound(RemoteFileInfo[] searchResult);
    	void rflFound(SearchChannelObject[] searchChannelResult);
    	void rflFound(int length , byte[] data);
    }
    public interface IKit433Callback {
    	void onKit433Events(int nId, String szOK);
    	void onKit433ListGadgets(String gInfo);
    	void onKit433GetEnable(String sgId, boolean enable);
    	void onKit433GadgetAdd(boolean enable, String id, String jfunc);
    }
    /**
     * Instances are attached to a device handle through kviewHandlerAdd and detached with
     * kviewHandlerRemove.
     */
    public interface IKViewHandler {
    	public static int ID_TUNNEL_Px		= 1;
    	public static int ID_ERASEHD_Rx		= 2;
    	public static int ID_FWUpgrade_Check	= 3;
    	public static int ID_FWUpgrade_Status	= 4;

    	void iKViewHandler(int ID, String nResult);
    }
    public interface IDeviceVideo {
    	// Parameter:
    	//	rgba			- Pixel array.
    	//	mode			- Bitmap config of the pixels.
    	//	object			- mDeviceHandle.
    	void iDeviceVideo(int[] rgba, Bitmap.Config mode, Object object);
    }
    /**
     * TxInitMode is fixed at 2, so only p2pInit2 runs; the other branches run only if that
     * constant changes.
     */
    private void TxInit() {
        if (true == mIsTxInited)
            return;
        mIsTxInited	= true;
        switch (TxInitMode) {
        case 1:	
        	p2pInit(); break;
        case 2:
        	p2pInit2(); break;
        case 101:	
        	tunnelInit(); break;
        case 102:
        	tunnelInit2(); break;
        case 103:
        	tunnelInitT(); break;
        default:
        	break;
        }
    }
    private void p2pInit() {
        String mStunServer1 = "m1.iotcplatform.com";
        String mStunServer2 = "m2.iotcplatform.com";
        String mStunServer3 = "m3.iotcplatform.com";
        String mStunServer4 = "m4.iotcplatform.com";
        // The AV layer starts only when IOTC initialisation returns 0, so a failed IOTC start
        // leaves AV uninitialised.
        if (0 == IOTCAPIs.IOTC_Initialize(0, mStunServer1, mStunServer2, mStunServer3, mStunServer4))
            AVAPIs.avInitialize(48);
    }
    private void p2pInit2() {
        // Same rule as p2pInit: avInitialize runs only on a zero result from IOTC_Initialize2.
        if (0 == IOTCAPIs.IOTC_Initialize2(0))
            AVAPIs.avInitialize(48);
    }
    /**
     * Creates the callback and tunnel agent only once; the mTunnelAPI built here is the object
     * deviceAlloc later gives to "1:" and "2:" handles.
     */
    private void tunnelInit() {
        if (null == mTunnelCallback)
        	mTunnelCallback	= new InterfaceTunnelCallback();
        if (null == mTunnelAPI) {
        	mTunnelAPI	= new P2PTunnelAPIs(mTunnelCallback);
	        mTunnelAPI.P2PTunnelAgentInitialize(4);
        }
        AVAPIs.avInitialize(48);
    }
    private void tunnelInit2() {
        if (null == mTunnelCallback)
        	mTunnelCallback	= new InterfaceTunnelCallback();
        if (null == mTunnelAPI) {
        	mTunnelAPI	= new P2PTunnelAPIs(mTunnelCallback);
	        mTunnelAPI.P2PTunnelAgentInitialize(4);
        }
        // Unlike tunnelInit, this also starts IOTC before AV, and it does not check the IOTC
        // result.
        IOTCAPIs.IOTC_Initialize2(0); 
        AVAPIs.avInitialize(48);
    }
    private void tunnelInitT() {
        if (null == mTunnelCallback)
        	mTunnelCallback	= new InterfaceTunnelCallback();
        if (null == mTunnelAPI) {
        	mTunnelAPI	= new P2PTunnelAPIs(mTunnelCallback);
	        mTunnelAPI.P2PTunnelAgentInitialize(4);
        }
        AVAPIs.avInitialize(48);

        // Log files go in the root of external storage; only the IOTC log path is passed to the
        // library.
        String mSDCardPath1	= Environment.getExternalStorageDirectory().getAbsolutePath();
        String mlogIOTCAPIPath = mSDCardPath1 + "/logIOTCAPI.txt";

        String mlogP2PTunnelAPIPath = mSDCardPath1 + "/logP2PTunnelAPI.txt";
        IOTCAPIs.IOTC_Set_Log_Path(mlogIOTCAPIPath, 0);
    }
    /**
     * Adds the caller once and returns its position in mUser; a repeat call returns the existing
     * position. Positions shift when earlier users leave: enter(A)=0, enter(B)=1, exit(A), then
     * enter(B)=0.
     */
    public int enter(Object object) {
        int index = 0;

        if (mUser.contains(object)) {
        	index	= mUser.indexOf(object);
        } else {
	        mUser.add(object);
	        index	= mUser.indexOf(object);
        }
        return index;
    }
    /**
     * Returns how many users remain; an object that was never entered leaves the count unchanged.
     */
    public int exit(Object object) {
        if ( ! mUser.isEmpty() && mUser.contains(object))
            mUser.remove(object);
        return mUser.size();
    }
    // PublicMethod:
    // Return:
    //	Devices found on LAN.
    public st_LanSearchInfo[] deviceSearchOnLan() {
        // Makes sure the library is started before the search, waits with 3000, and passes a
        // one-element array that the library can write into.
        TxInit();
        int[] soutTimeout = new int[1];
    	return IOTCAPIs.IOTC_Lan_Search( soutTimeout, 3000);
    }
    /**
     * Same as deviceSearchOnLan but calls the second search API, which returns st_LanSearchInfo2
     * records.
     */
    public st_LanSearchInfo2[] deviceSearchOnLan2() {
        TxInit();
        int[] soutTimeout = new int[1];
        return IOTCAPIs.IOTC_Lan_Search2( soutTimeout, 3000);
    }
    // Parameter:
    //	type	- Protocol prefix, or null.
    //	address	- Target address.
    //	user	- User name.
    //	password	- Password
    //	port	- Port number as text, may be null or empty.
    // Return:
	//	Handle for device.
    public Object deviceAlloc(String type, String address, String user, String password, String port) {
        IDeviceProtocol object	= null;
        // A null or empty port gives 0; a port that is not numeric makes Integer.valueOf throw
        // NumberFormatException.
        Integer iPort = 0;
        if (null != port && ! port.isEmpty()) {
        	iPort	= Integer.valueOf(port);
        }
		// filters
		if (21 == address.length()) {
            // Applies only when the address has exactly 21 characters, all letters or digits; it
            // is cut to its first 20, so "ABCDEFGHIJKLMNOPQRST1" becomes "ABCDEFGHIJKLMNOPQRST".
            // Because this test comes first, a 21-character address that starts with KMCG, KGRD or
            // KOCG keeps the caller's type.
            if (true == address.matches("[0-9a-zA-Z]*")) {
                address	= address.substring(0, 20);
            }
		} else if (address.startsWith("KMCG")) {
            // These address prefixes override whatever type the caller passed with "sx2rx:", and a
            // port below 1, including the default 0, becomes 9000.
            type    = PrefixSx2TunnelRxMedia;
            if (iPort < 1)
                iPort  = 9000;
            Log.d("DeviceControl", PrefixSx2TunnelRxMedia);
        } else if (address.startsWith("KGRD")) {
			type    = PrefixSx2TunnelRxMedia;
			if (iPort < 1)
				iPort	= 9000;
            Log.d("DeviceControl", PrefixSx2TunnelRxMedia);
        } else if (address.startsWith("KOCG")) {
            type    = PrefixSx2TunnelRxMedia;
            if (iPort < 1)
                iPort  = 9000;
            Log.d("DeviceControl", PrefixSx2TunnelRxMedia);
        }
		// search existance
        for (int nIndex = 0; nIndex < mProtocols.size(); nIndex++) {
	        // A handle matches on port and case-insensitive address only, after the filters above.
	        // The type is not compared, so a handle of another protocol with the same address and
	        // port is returned.
	        IDeviceProtocol item	= mProtocols.get(nIndex);
	        if (iPort == ((ProtocolUnknown)item).getPort() &&
	        	0 == address.compareToIgnoreCase(((ProtocolUnknown)item).getAddress())) {
	        	object	= item;
	        	// Each reuse adds a reference, so every successful deviceAlloc needs its own
	        	// deviceUnalloc.
	        	object.referenceCountIncrease();
	        	break;
	        }
        }
        // create new one
        if (null == object) {
	        // A null type, or a type string equal to the address, gives a TxP2P handle without
	        // calling TxInit; only the "0:" branch starts the library first.
	        if (null == type) {
	        	object	= new ProtocolTxP2P();
	            ((ProtocolTxP2P)object).preAlloc();
	        } else if (0 == type.compareToIgnoreCase(address)) {
	        	object	= new ProtocolTxP2P();
	            ((ProtocolTxP2P)object).preAlloc();
	        } else if (type.startsWith(PrefixTxAVIO)) {			// "0:"
	            TxInit();
	        	object	= new ProtocolTxP2P();
	        	((ProtocolTxP2P)object).preAlloc();
	        } else if (type.startsWith(PrefixRxMedia)) {		// "9000rx:"
	        	object	= new ProtocolRxMedia();
	        } else if (type.startsWith(PrefixTxTunnelRxMedia)) {// "1:"
	        	// Both tunnel handles get the current mTunnelAPI, which only the tunnel init
	        	// routines set.
	        	object	= new ProtocolTunnelEL();
	        	((ProtocolTunnelEL)object).tunnelSetAPI(mTunnelAPI);
	        } else if (type.startsWith(PrefixSxMedia)) {		// "9000sx:"
	        	object	= new ProtocolSxMedia();
	        } else if (type.startsWith(PrefixTxTunnelSxMedia)) {// "2:"
	        	object	= new ProtocolTunnelSxMedia();
	        	((ProtocolTunnelSxMedia)object).tunnelSetAPI(mTunnelAPI);
	        } else if (type.startsWith(PrefixTryMedia)) {		// "9000:"
	        	// "9000:" is tested after "9000rx:" and "9000sx:", but neither of those starts
	        	// with "9000:", so order does not change which branch runs.
	        	object	= new ProtocolRxMedia();
	        } else if (type.startsWith(PrefixSx2TunnelRxMedia)) {    // "sx2rx:"
                object  = new ProtocolSx2TunnelRxMedia();
            } else {
	        	// Any type that matches no prefix still produces a handle, of the base
	        	// ProtocolUnknown class.
	        	object	= new ProtocolUnknown();
	        }
	        if (null != object) {
	        	// The counter increases before use, so the first token is 1 << 8 = 0x100. After
	        	// 0x7fffff it wraps to 0, and the largest token, 0x7fffff << 8 = 0x7fffff00, still
	        	// fits in a positive int. The low 8 bits of the token are always zero.
	        	if (mCountOfAlloc < 0x7fffff) mCountOfAlloc++; else mCountOfAlloc	= 0;
	        	((ProtocolUnknown)object).setToken(mCountOfAlloc << 8);
		        ((ProtocolUnknown)object).setAddress(address);
		        ((ProtocolUnknown)object).setUser(user);
		        ((ProtocolUnknown)object).setPassword(password);
		        ((ProtocolUnknown)object).setPort(iPort);
		        // A new handle gets one reference here before it joins mProtocols, matching the
		        // reference that deviceUnalloc later releases.
		        object.referenceCountIncrease();
		        mProtocols.add(object);
	        }
        }
        
        return object;
    }
    // Parameter:
    //	oDevice	- Handle to device.
    // Return:
	//	New handle. null- operation error.
    public Object protocolAltering(Object oDevice) {
    	// The no-argument protocolChangeable returns the number of protocol changes still allowed;
    	// zero or less means the handle is locked and null is returned.
    	if (null == oDevice)
    		return null;
    	int nCount    = ((IDeviceProtocol)oDevice).protocolChangeable();
    	if (nCount <= 0)
    		return null;

    	// Only SxMedia is replaced, by a new RxMedia handle. RxMedia only loses one allowed change
    	// and returns null, and other protocols return null unchanged. Example: an SxMedia handle
    	// with count 2 yields an RxMedia handle with count 1; calling again on that handle sets 0
    	// and returns null.
    	IDeviceProtocol object	= null;
    	// Get ProtocolType.
    	int nProtocol = ((IDeviceProtocol)oDevice).getProtocolType();
    	// SxMedia to RxMedia.
    	if (Protocol_Index_SxMedia == nProtocol) {
        	object	= new ProtocolRxMedia();
        	object.protocolChangeable(--nCount);
    	// RxMedia keeps its protocol, only the count drops.
    	} else if (Protocol_Index_RxMedia	== nProtocol) {
    		((IDeviceProtocol)oDevice).protocolChangeable(--nCount);
    	}
    	// Copy information of device to alloced device.
    	if (null != object) {
    		((ProtocolUnknown)object).setToken(((ProtocolUnknown)oDevice).getToken());
	        ((ProtocolUnknown)object).setAddress(((ProtocolUnknown)oDevice).getAddress());
	        ((ProtocolUnknown)object).setUser(((ProtocolUnknown)oDevice).getUser());
	        ((ProtocolUnknown)object).setPassword(((ProtocolUnknown)oDevice).getPassword());
	        ((ProtocolUnknown)object).setPort(((ProtocolUnknown)oDevice).getPort());
	        ((ProtocolUnknown)object).mDSN	= ((ProtocolUnknown)oDevice).mDSN;
	        // The new handle keeps the old token, address, credentials, port and state listener,
	        // and takes its own reference. deviceUnalloc then drops only the caller's reference on
	        // the old handle, which stays in mProtocols while other references remain.
	        object.referenceCountIncrease();
    		mProtocols.add(object);
    		
    		this.deviceUnalloc(oDevice);
    	}
    	return object;
    }
    // Parameter:
    //	oDevice	- Handle to device.
    // Return:
	//	String - Prefix of protocol:
    //		"9000sx:", "9000rx:", "sx2rx:", "0:", "1:", "2:"
    //	null	- fail.
    public String protocolLocked(Object oDevice) {
    	// Setting the count to 0 makes every later protocolAltering call on this handle return
    	// null at once.
    	if (null == oDevice)
    		return null;
    	// Set nCount is 0, lock
    	((IDeviceProtocol)oDevice).protocolChangeable(0);
    	// Get ProtocolType.
    	int nProtocolType	= ((IDeviceProtocol)oDevice).getProtocolType();

    	// The prefix reflects the protocol class, not the string first passed in, so a handle made
    	// with "9000:" reports "9000rx:".
    	if (Protocol_Index_SxMedia		    == nProtocolType)
    		return PrefixSxMedia;
    	else
    	if (Protocol_Index_RxMedia		    == nProtocolType)
    		return PrefixRxMedia;
        else
        if (Protocol_Index_Sx2Tunnel_RxMedia == nProtocolType)
            return PrefixSx2TunnelRxMedia;
    	else
    	if (Protocol_Index_TxAVIO		    == nProtocolType)
    		return PrefixTxAVIO;
    	else
    	if (Protocol_Index_TxTunnel_RxMedia	== nProtocolType)
    		return PrefixTxTunnelRxMedia;
    	else
    	if (Protocol_Index_TxTunnel_SxMedia	== nProtocolType)
    		return PrefixTxTunnelSxMedia;
    	// ProtocolUnknown handles and any other index fall through to null, even though the count
    	// was already set to 0.
    	return null;
    }
    public void deviceUnalloc(Object object) {
        if (null != object) {
            // Tear-down happens only when the decremented count drops below 1. The handle is
            // disconnected, loses its state listener and leaves mProtocols, so a later deviceAlloc
            // for the same address creates a new handle.
            if (1 > ((IDeviceProtocol)object).referenceCountDecrease()) {
        		((IDeviceProtocol)object).disconnect();
        		((ProtocolUnknown)object).mDSN	= null;
            	if (mProtocols.contains(object))
            		mProtocols.remove(object);
        	}
        }
    }
    public void registerDSN(Object object, IDeviceStateNotification IDSN) {
        if (null != object) {
	        ((ProtocolUnknown)object).mDSN	= IDSN;
        }
    }
    /**
     * The listener argument is not compared; whatever listener the handle holds is cleared.
     */
    public void unregisterDSN(Object object, IDeviceStateNotification IDSN) {
        if (null != object) {
	        ((ProtocolUnknown)object).mDSN	= null;
        }
    }
    public void registerRFL(Object object, IRemoteFileList IDFL) {
        if (null != object) {
	        ((ProtocolUnknown)object).mRFL	= IDFL;
        }
    }
    /**
     * As with unregisterDSN, the given listener is not checked before mRFL is cleared.
     */
    public void unregisterRFL(Object object, IRemoteFileList IDFL) {
        if (null != object) {
	        ((ProtocolUnknown)object).mRFL	= null;
        }
    }
    public int deviceConnect(Object object) {
    	return (null == object) ? DC_ERROR_HANDLE: ((IDeviceProtocol)object).connect();
    }
    public int deviceDisconnect(Object object) {
    	return (null == object) ? DC_ERROR_HANDLE: ((IDeviceProtocol)object).disconnect();
    }
    public int deviceGetNumberOfChannel(Object object) {
    	return (null == object) ? DC_ERROR_HANDLE: ((IDeviceProtocol)object).getNumberOfChannel();
    }
    public String deviceGetName(Object object) {
        String szDeviceName = null;
        // Only TxAVIO handles report a name, taken from element 1 of getDeviceInfo(); other
        // protocols and a null handle give null.
        if ((null != object) && (Protocol_Index_TxAVIO == ((IDeviceProtocol)object).getProtocolType())) {
            szDeviceName = ((IDeviceProtocol)object).getDeviceInfo()[1];
        }
        return szDeviceName;
    }
    public static final int LiveStreamTypeSub   = 0x1;
    public static final int LiveStreamTypeMain  = 0x2;
    /**
     * Auto equals Sub | Main (0x1 | 0x2), and the three-argument deviceLiveStart uses it as its
     * default stream type.
     */
    public static final int LiveStreamTypeAuto  = 0x3;
    public int deviceLiveStart(Object object, IDeviceDataRelay dataRelay, int nChannelIndex) {
    	return (null == object) ? DC_ERROR_HANDLE: ((IDeviceProtocol) object).liveStart(dataRelay, nChannelIndex, LiveStreamTypeAuto);
    }
    public int deviceLiveStart(Object object, IDeviceDataRelay dataRelay, int nChannelIndex, int param) {
    	return (null == object) ? DC_ERROR_HANDLE: ((IDeviceProtocol) object).liveStart(dataRelay, nChannelIndex, param);
    }
    public void deviceLiveStop(Object object, int nChannelIndex) {
        if (null != object) {
        	((IDeviceProtocol)object).liveStop(nChannelIndex);
        }
    }
    public void deviceLiveRecord(Object object, int nChannelIndex, String pathFile) {
        if (null != object) {
        	((IDeviceProtocol)object).liveRecord(nChannelIndex, pathFile);
        }
    }
    public void deviceLiveRecordStop(Object object, int nChannelIndex) {
        if (null != object) {
        	((IDeviceProtocol)object).liveRecordStop(nChannelIndex);
        }
    }
    public static final int Audio_Mode_Mute     = 0;
    public static final int Audio_Mode_Listen   = 1;
    public static final int Audio_Mode_Speak    = 2;
    public static final int Audio_Mode_Talk     = 3;
    public int deviceAudioSwitch(Object object, int channel, int nWay, int nType) {
        return ((IDeviceProtocol)object).audioSwitch(channel, nWay, nType);
    }
    public int deviceRemoteFileSearch(Object object, int nTimeout, int[] nlChannel, int nType, long lTimeStart, long lTimeStop) {
        return ((IDeviceProtocol)object).remoteFileSearch(nTimeout, nlChannel, nType, lTimeStart, lTimeStop);
    }
    public int deviceRemoteFilePlay(Object object, IDeviceDataRelay dataRelay, int nChannel, int nType, byte[] filename) {
        return ((IDeviceProtocol)object).remoteFilePlay(dataRelay, nChannel,nType, filename);
    }
    public int deviceRemoteFilePlayControl(Object object, int nChannel, int nAction) {
        return ((IDeviceProtocol)object).remoteFilePlayControl(nChannel, nAction);
    }
    public int deviceRemoteFilePlaySeek(Object object, int nChannel, byte[] filename) {
        return ((IDeviceProtocol)object).remoteFilePlaySeek(nChannel, filename);
    }
    public DeviceStatistics deviceStatistics(Object object) {
    	return (null == object) ? null : ((IDeviceProtocol)object).deviceStatistics();
    }
    public VideoStatistics deviceVideoStatistics(Object object, int nSource, int nChannel) {
    	return (null == object) ? null : ((IDeviceProtocol)object).videoStatistics(nSource, nChannel);
    }
    public static final int PTZ_COMMAND_Stop    = 0;
    public static final int PTZ_COMMAND_PointSet= 1;
    public static final int PTZ_COMMAND_Down    = 2;
    public static final int PTZ_COMMAND_PointGoto= 3;
    public static final int PTZ_COMMAND_Left    = 4;
    public static final int PTZ_COMMAND_Right   = 6;
    public static final int PTZ_COMMAND_Up      = 8;
    public int devicePTZControl(Object object, int nChannel, int nCommand, int nOP) {
    	return ((IDeviceProtocol)object).ptzControl(nChannel, nCommand, nOP);
    }
    /**
     * Source of the per-handle token in deviceAlloc; it is shared by every handle this instance
     * creates.
     */
    private int mCountOfAlloc	= 0;
    // For MQTT and IOTC tunnel
    String mMqttClientId;
	/**
	 * Both callbacks are empty, so tunnel status and session changes reported to this object cause
	 * no action here.
	 */
	class InterfaceTunnelCallback implements P2PTunnelAPIs.IP2PTunnelCallback {
		public void onTunnelStatusChanged(int nErrCode, int nSID) {
		}
		public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object) {
		}
	}
    InterfaceTunnelCallback	mTunnelCallback;
    P2PTunnelAPIs	mTunnelAPI;

    // For 433
    public static final int Kit433ModeMute   = 0;
    public static final int Kit433ModeHome   = 1;
    public static final int Kit433ModeAway   = 2;
    public static final int Kit433ModeSOS    = 3;
    /**
     * Without an id, the current time in milliseconds is used. Only the first call stores the
     * client id and runs APICommand_Init, even if its object is null. Later calls keep that first
     * id and pass it, not their own, to the handle. A null handle gives -1.
     */
    public int kit433Init(Object object, String szJscFilePath, String mqttId) {
        String mqttClintId;
        if (null == mqttId)
            mqttClintId = Long.toString(System.currentTimeMillis());
        else
           mqttClintId = mqttId;
        if (null == mMqttClientId) {
            mMqttClientId = mqttClintId;
            APICommand.APICommand_Init(szJscFilePath);
        }
    	return (null == object) ? -1 : ((IDeviceProtocol)object).kit433Init(szJscFilePath , mMqttClientId);
    }
    	
    public int kit433Connect(Object object, String szIpAddress, int nPort, String szUsername, String szPassword) {
    	return (null == object) ? -1 : ((IDeviceProtocol)object).kit433Connect(szIpAddress, nPort, szUsername, szPassword);
    }
    /**
     * For string results a null handle gives an empty string, while the int-returning kit433 calls
     * give -1.
     */
    public String kit433ListSupportedGadgets(Object object, String jsonKey) {
    	return (null == object) ? "" : ((IDeviceProtocol)object).kit433ListSupportedGadgets(jsonKey);
    }
    public String kit433ListGadgets(Object object, String jsonKey, IKit433Callback iKGC) {
    	return (null == object) ? "" : ((IDeviceProtocol)object).kit433ListGadgets(jsonKey, iKGC);
    }
    public String kit433ReformCS2String(Object object, String szCS2StringUnformed) {
    	return (null == object) ? "" : ((IDeviceProtocol)object).kit433ReformCS2String(szCS2StringUnformed);
    }
    public String kit433GadgetAdd(Object object, String szGadgetCS2String, String szGadgetName, IKit433Callback iKGC) {
    	return (null == object) ? "" : ((IDeviceProtocol)object).kit433GadgetAdd(szGadgetCS2String, szGadgetName, iKGC);
    }
    public String kit433GadgetDel(Object object, String szGadgetId) {
    	return (null == object) ? "" : ((IDeviceProtocol)object).kit433GadgetDel(szGadgetId);
    }
    public int kit433GadgetRename(Object object, String szGadgetId, String szGadgetName) {
    	return (null == object) ? -1 : ((IDeviceProtocol)object).kit433GadgetRename(szGadgetId, szGadgetName);
    }
    // Kit433ModeMute
    // Kit433ModeHome
    // Kit433ModeAway
    // Kit433ModeSOS
    public int kit433SetMode(Object object, int nMode) {
    	// The mode, one of the Kit433Mode constants, is passed to the handle's
    	// kit4333ControllerSimulation.
    	return (null == object) ? -1 : ((IDeviceProtocol)object).kit4333ControllerSimulation(nMode);
    }
    public void kit433GadgetControl(Object object, String szGadgetId, String szGadgetFuncId, String szGadgetFuncArgument) {
        if (null != object) {
            ((IDeviceProtocol)object).kit433GadgetsControl(szGadgetId, szGadgetFuncId, szGadgetFuncArgument);
        }
    }
    public void kit433CallbackRegister(Object object, IKit433Callback iKGC, int usedKit) {
        if (null != object) {
            ((IDeviceProtocol)object).kit433CallbackRegister(iKGC, usedKit);
        }
    }
    public void kit433GadgetEnable(Object object, String id, boolean isEnbale) {
        if (null != object) {
            ((IDeviceProtocol)object).kit433GadgetEnable(id, isEnbale);
        }
    }
    public void kit433GadgetGetEnable(Object object, String jsonKey[], IKit433Callback iKGC) {
        if (null != object) {
            ((IDeviceProtocol)object).kit433GadgetGetEnable(jsonKey, iKGC);
        }
    }
    public String dvrGetVersionFW(Object object) {
        // A null handle gives this fixed text, not null, so callers cannot tell it apart from a
        // version string by a null check.
        return (null == object) ? "error no object" : ((IDeviceProtocol)object).dvrGetVersionFW();
    }
    public String kit433GetVersionFW(Object object) {
        return (null == object) ? "error no object" : ((IDeviceProtocol)object).kit433GetVersionFW();
    }
	// PublicMethod:
    //	nFlag	- Index of parameter
    // Return:
	//	Parameter from device. null when there is no device.
    public Object getRxParam(IDeviceProtocol object, int nFlag, byte rawData[]) {
    	// Takes an IDeviceProtocol directly instead of an Object, so no cast is done here; a null
    	// device returns null.
    	return (null == object) ? null: object.rxGetParam(nFlag, rawData);
    }
    public int setRxParam(IDeviceProtocol object, Object parameter) {
    	// -11 marks a null device; other results come from the protocol's rxSetParam.
    	return (null == object) ? -11: object.rxSetParam(parameter);
    }
    public boolean flag(IDeviceProtocol object, int nFlag) {
    	return (null == object) ? false: object.flag(nFlag);
    }
	// KViewHandler Support
    public int kviewHandlerAdd(Object obtDevice, Object objKViewHandler) {
    	// The checks run in order and each failure has its own code (19300, 19301, 19302, 19304),
    	// so only the first problem found is reported.
    	if (null == obtDevice)
    		return 19300;
    	if (null == objKViewHandler)
    		return 19301;
    	if (! (obtDevice instanceof IDeviceProtocol))
    		return 19302;
    	if (! (objKViewHandler instanceof IKViewHandler))
    		return 19304;
    	return ((IDeviceProtocol)obtDevice).kviewHandlerAdd((IKViewHandler)objKViewHandler);
	}
    public void kviewHandlerRemove(Object obtDevice, Object objKViewHandler) {
    	// Any null or wrongly typed argument makes this return without doing anything or reporting
    	// an error.
    	if (null == obtDevice ||
            null == objKViewHandler ||
            ! (obtDevice instanceof IDeviceProtocol) ||
            ! (objKViewHandler instanceof IKViewHandler))
    		return ;
    	((IDeviceProtocol)obtDevice).kviewHandlerRemove((IKViewHandler)objKViewHandler);
	}
}
