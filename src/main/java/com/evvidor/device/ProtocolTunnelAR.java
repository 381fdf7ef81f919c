package com.evvidor.device;

import android.util.Log;

import com.ixnovia.net.DvrNet;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.util.SimpleFunctions;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.Map;

import tw.com.evvidor.H264Decoder;
import tw.com.evvidor.JniKView3;

/**
 * TUTK P2P tunnel protocol, streaming through DvrNet (SxMedia) on the mapped local port.
 * */
public class ProtocolTunnelAR extends ProtocolUnknown
{
	final String TAG_DEBUG= "[jarKView][ProtocolTunnelSxMedia]";
	
	/**
	 * Identifies this protocol in every dsnDeviceStateChanged call and in each H264Decoder created
	 * by liveStart.
	 */
	int mProtocolToken;
	/**
	 * -1 means none: mSID is the tunnel session, mMappingPort the local port that was mapped,
	 * mMappingIndex the handle later passed to P2PTunnelAgent_StopPortMapping.
	 */
	int mSID= -1,mMappingPort= -1,mMappingIndex= -1;
	/**
	 * Range of local ports tried for the mapping, 10080 up to 11999, with the end excluded.
	 */
	final int MappingPortBegin= 10080,MappingPortEnd= 12000;
	int mDvrId= -1;
	int mReferenceCount= 0;	
	
	/**
	 * Set once per object from SimpleFunctions.macRandomHyphens() and passed to GetDeviceHandle on
	 * every connect.
	 */
	private String mMacString;
	
	private DvrNet mSxMedia; 
	
	 // The connect thread runs while its token equals mTokenThreadConnect;
	 // connectStop() and disconnect() increase the token to end it.
	int mTokenThreadConnect= 0;
	Thread mThreadConnect= null;
	int mProgressOfConnect; // 0, connectStart, 1,2 connecting and mapping going on, 3, get device handle and related procedures, -4 retry after delay, 
		//  other values stop the thread ( we use -1 here).
	
	int mUserChannelLive= 0;
	int mUserChannelPlayback= 0;
	
	private P2PTunnelAPIs mTunnelAPIs= null;
	private JniKView3 mJniKView= null;
		/**
		 * One decoder per channel index 0..15, created by liveStart and ended by liveStop or
		 * disconnect.
		 */
		private H264Decoder mH264Decoders[]= new H264Decoder[16]; // video/audio decoding threads

	/**
	 * Latest result of IOTC_Session_Check; a new object is published on each successful check.
	 */
	St_SInfo mSessionInfo;
	int mPtzLastCmd;
	/**
	 * Only index 3 is written here, with the low two bits of the session Mode.
	 */
	int mRFI[];

	public int getProtocolType()
	{
		return DeviceControl.Protocol_Index_TxTunnel_SxMedia;
	}
	
	public ProtocolTunnelAR()
	{
		mSxMedia= null;
		
		mH264Decoders= new H264Decoder[16];
		mSessionInfo= new St_SInfo();  //Session information
		mPtzLastCmd= -1;
		mRFI= new int[16];
		
		mMacString= SimpleFunctions.macRandomHyphens();		
	}
	
	// +++ ======= Basic family ======= +++
	
	public String getAddress(){
		return mAddress;
	}
		
	public String getUser(){
		return mUser;
	}
		
	public String getPassword(){
		return mPassword;
	}
	
	public int getPort(){
		return mPort;
	}
		
	public void setAddress(String address){
		mAddress= address;
	}

	public void setUser(String user){
		mUser= user;
	}
		
	public void setPassword(String password){
		mPassword= password;
	}
		
	public void setPort(int port){
		mPort= port;
	}
	
	public void setToken(int nToken){
		mProtocolToken= nToken;
	}

	public int getToken()
	{
		return mProtocolToken;
	}
		
	public int referenceCountIncrease()
	{
		return ++mReferenceCount;
	}
	
	/**
	 * The count is clamped, so extra decreases leave it at 0 instead of going negative.
	 */
	public int referenceCountDecrease()
	{
		if (--mReferenceCount < 0)
			mReferenceCount= 0;
		
		return mReferenceCount;
	}
		
	/**
	 * Starts the connect thread only when none is running, so repeated calls return 0 and change
	 * nothing; the tunnel agent, JniKView3 and DvrNet are set up first.
	 */
	public int connect()
	{
		if (mThreadConnect == null)
		{
			// With no tunnel API set, initialization is skipped and connectStart later reports -1.
			if (mTunnelAPIs != null)
				mTunnelAPIs.P2PTunnelAgentInitialize(4);

			if (mJniKView == null)
				mJniKView= new JniKView3();
			
			if (mSxMedia == null)
				mSxMedia= new DvrNet();
			
			mThreadConnect= new Thread()
			{
				// Token captured when the thread is created; every later check compares it with
				// the live field to see whether disconnect() has run.
				int mTokenOfThisThread= mTokenThreadConnect;
				
				// Buffer reused by connectCheckSession until a check succeeds.
				St_SInfo stSessionInfo= new St_SInfo();
				
				// Reports progress 1 and, when no session exists, connects, maps a port and hands
				// off to connectSxMedia; each failure sets -1, which run() turns into a stop.
				void connectStart()
				{
					if (mTunnelAPIs != null)
					{
						mProgressOfConnect= 1;	
						
						if (mDSN != null)
							mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
						
						// connect and map port
						if (mSID < 0)
						{
							String tunnelUsername= "Tutk.com";
							String tunnelPassword= "P2P Platform";
							
							while (tunnelUsername.length() < 64) tunnelUsername+= "\0";
							while (tunnelPassword.length() < 64) tunnelPassword+= "\0";
							String usernameAndPassword= tunnelUsername + tunnelPassword;
							byte[] authData= usernameAndPassword.getBytes();
							int returnCode[]= new int [1];
							
							int sid= mTunnelAPIs.P2PTunnelAgent_Connect(mAddress, authData, authData.length, returnCode);
							
							// disconnect() ran while connecting: the new session is closed, not kept.
							if (mTokenOfThisThread != mTokenThreadConnect)
							{
								if (sid >= 0)
									mTunnelAPIs.P2PTunnelAgent_Disconnect(sid);
								return;
							}
							// The id is stored only after the token check, so a session opened for
							// a cancelled thread never reaches the field.
							mSID= sid;
							
							if (mSID >= 0)
							{
								int nLocalPort= MappingPortBegin;
								
								mTunnelAPIs.P2PTunnel_SetBufSize(mSID, 512000);
								
								// Ends on success (mMappingPort is then at least 10080), on a
								// token change, or when nLocalPort reaches 12000.
								while ((mTokenOfThisThread == mTokenThreadConnect) && (mMappingPort < MappingPortBegin) && (nLocalPort < MappingPortEnd))
								{
									returnCode[0]= mTunnelAPIs.P2PTunnelAgent_PortMapping(mSID, nLocalPort, mPort);
									
									if (returnCode[0] >= 0)
									{											
										mMappingPort= nLocalPort;
										mMappingIndex= returnCode[0];
										Log.d(TAG_DEBUG, "[Connect] P2PTunnelAgent_PortMapping(" + mSID + ", " + nLocalPort + ", " + mPort + ") returns " + mMappingPort);
									}
									else
									{
										switch (returnCode[0])
										{
										// A bind or listen failure moves to the next port: if
										// 10080 fails and 10081 maps, mMappingPort becomes 10081.
										case P2PTunnelAPIs.TUNNEL_ER_BIND_LOCAL_SERVICE:
										case P2PTunnelAPIs.TUNNEL_ER_LISTEN_LOCAL_SERVICE:
											nLocalPort++;
											break;
										default:
											logTunnelFails("[Connect] P2PTunnelAgent_PortMapping(" + mSID + ", " + nLocalPort + ", " + mPort + ")", returnCode[0]);
											nLocalPort= MappingPortEnd; // do not fire again
										}
									}
								}
								
								// Continues only if a port was mapped and disconnect() has not run
								// meanwhile.
								if (mMappingPort >= 0 &&  mTokenOfThisThread == mTokenThreadConnect)
								{
									mProgressOfConnect= 2;
									connectSxMedia();
								}
								else if (mTokenOfThisThread == mTokenThreadConnect)
								{
									// No local port could be mapped: the session is closed and the
									// failure reported, which ends the thread.
									mTunnelAPIs.P2PTunnelAgent_Disconnect(mSID);
									mSID= -1;
									mProgressOfConnect= -1;
									
									if (mDSN != null)
										mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
								}
								
								return;
							}
							else
							{
								logTunnelFails("[Connect] P2PTunnelAgent_Connect", mSID);
								mProgressOfConnect= -1;
								
								if (mDSN != null)
									mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
								
								return;
							}
						}
					}
					else
					{				
						mProgressOfConnect= -1;
						
						if (mDSN != null)
							mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);				
					}
				}
								
				// Opens the DvrNet handle on loopback at the mapped port with the user, password
				// and mMacString; on success it stores the channel count, sets progress 3 and
				// starts the channels asked for earlier, and every other outcome sets -1 and
				// reports it.
				void connectSxMedia()
				{
					if (mMappingPort >= 0 &&  mTokenOfThisThread == mTokenThreadConnect)
					{
						mProgressOfConnect= 2;	
						// disconnect() closes and nulls mSxMedia, perhaps while the handle is being
						// obtained, so this pass keeps its own reference.
						DvrNet sxMedia= mSxMedia;
						if (sxMedia == null)
							return;
						Map<String, Object> map= sxMedia.GetDeviceHandle("127.0.0.1", mMappingPort, 
								getUser(), getPassword(), mMacString);
						
						if (mTokenOfThisThread != mTokenThreadConnect)
						{
							// disconnect() ran meanwhile: the handle is closed and nothing of it kept.
							sxMedia.CloseDeviceHandle();
							return;
						}
						
						if (map != null)
						{							
							// The map must hold an Integer under "errorcode"; a negative value
							// means the handle failed.
							int nErrorCode= (Integer)map.get("errorcode");
							
							if (nErrorCode < 0)
							{
								mProgressOfConnect= -1;
								Log.d(TAG_DEBUG, "SxMedia.GetDeviceHandle(\"localhost\", port) error code = " + nErrorCode);							
							}
							else
							{
								// The count is parsed from the text of the "channel" entry; once
								// it is above 0, liveStart starts streams directly.
								mChannelAmount= Integer.valueOf(map.get("channel").toString());
								mProgressOfConnect= 3;
								channelUserSelectedStart();
							}
						}
						else
						{
							mProgressOfConnect= -1;
							Log.d(TAG_DEBUG, "SxMedia.GetDeviceHandle(\"localhost\", port) returns null");
						}			

					}
					else
					{
						mProgressOfConnect= -1;
					}
					
					if (mDSN != null)
						mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
				}
								
				// Raising the shared token also ends run()'s loop after this pass.
				void connectStop()
				{
					mTokenThreadConnect++; // disconnect() does not need to fire it again						
				}
				// Reads mSID once, so disconnect() resetting it cannot change the id during the
				// call; -13 or -23 ends the connection, and other negative codes are left for the
				// next check a second later.
				void connectCheckSession()
				{										
					int returnCode;
					int sid= mSID;
					
					if (sid > -1) 	//check session information 
					{
						returnCode= IOTCAPIs.IOTC_Session_Check(sid, stSessionInfo);
										
						if (returnCode >= 0)
						{
							// The checked object is published and a new buffer is taken, so the
							// next check cannot overwrite what readers see.
							mSessionInfo= stSessionInfo;
							stSessionInfo= new St_SInfo();
							mRFI[3]= mSessionInfo.Mode & 3;
						}
						else if (returnCode == -13 || returnCode == -23)
						{		
							mProgressOfConnect= -1;
							logTunnelFails("checkSession", returnCode);
							
							if (mDSN != null)
								mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
						}
					}
				}
				
				public void run()
				{
					super.run();
					
					// Starting at 40 makes the first pass act at once, since the increment gives
					// 41 > 40; each idle tick sleeps 25 ms, so 40 ticks are about 1 s.
					int nCountOfDelay= 40; // count 40 means 1 sec
					mProgressOfConnect= 0;
					
					while (mTokenOfThisThread == mTokenThreadConnect)
					{
						++nCountOfDelay;
						
						if (nCountOfDelay > 40)
						{
							switch (mProgressOfConnect)
							{
							case 0: //prepare to connect
								nCountOfDelay= 0;
								connectStart();
								break;
								
							case 1:
							case 2:
								// Progress 1 or 2 is looked at again after about 10 ticks, roughly
								// 250 ms.
								nCountOfDelay= 30;
								break;
								
							case 3:
								// Reset to 0 so the session is checked about once a second.
								nCountOfDelay= 0;
								connectCheckSession();
								break;
								
							case -4:
								// Past 40 the counter still rises by one per 25 ms sleep, so the
								// retry comes after about 400 ticks, roughly 10 s.
								if (nCountOfDelay > 400) // wait for 10 sec to re-try
								{
									nCountOfDelay= 0;
									connectStart();
								}	
								else
								{
									SimpleFunctions.sleepII(25);
								}
								
								break;
								
							default:
								nCountOfDelay= 0;
								// Any other progress, -1 included, raises the token and ends the
								// loop.
								connectStop();
								break;
							}											
						}
						else
							SimpleFunctions.sleepII(25);
					}
					
					// Clearing the field lets connect() start a new thread later; disconnect() clears
					// it at once, so a newer thread may own it by now.
					if (mThreadConnect == this)
						mThreadConnect= null; // destroy this thread object
				}
			};
			
			mThreadConnect.start();
		}
		
		return 0;
	}	
	
	/**
	 * Raises the token so the thread and any step in progress throw their results away, and drops
	 * the thread so connect() can start a new one; then ends the decoders, stops the streams and
	 * closes the handle, zeroes the channel count so liveStart only records requests, and stops
	 * the port mapping and the session. Returns 0.
	 */
	public int disconnect()
	{
		if (mThreadConnect != null)
		{
			mTokenThreadConnect++;
			mThreadConnect.interrupt();
			mThreadConnect= null;
		}
		
		for (int n= 0; n < mH264Decoders.length; ++n)
			if (mH264Decoders[n] != null)
			{
				mH264Decoders[n].end();
				mH264Decoders[n]= null;
			}
		
		if (mSxMedia != null)
		{
			// Uses the channel count from the handle, so it must run before mChannelAmount is
			// zeroed below.
			for (int n= 0; n < mChannelAmount; ++n)
				mSxMedia.StopRealAv(n);
			
			mSxMedia.CloseDeviceHandle();
			mSxMedia= null;
		}
		
		mChannelAmount= 0;
		
		if (mTunnelAPIs != null)
		{
			if (mMappingIndex > -1)
			{
				mTunnelAPIs.P2PTunnelAgent_StopPortMapping(mMappingIndex);			
				
				mMappingPort= -1;
				mMappingIndex= -1;
			}
			
			if (mSID > -1)
			{
				mTunnelAPIs.P2PTunnelAgent_Disconnect(mSID);
				mSID= -1;
			}	
		}
			
		return 0;
	}
		
		public String[] getDeviceInfo()
		{
			return null;
		}
		
		/**
		 * An index outside 0..15 is ignored; the decoder is created once per channel, and the
		 * stream starts now if the handle is ready, otherwise the channel's bit is set for
		 * channelUserSelectedStart. Returns 0.
		 */
		public int liveStart(IDeviceDataRelay ddr, int nChannelIndex, int streamType)
	{
		if (nChannelIndex < mH264Decoders.length && nChannelIndex >= 0)
		{
			if (mH264Decoders[nChannelIndex] == null)
			{
				mH264Decoders[nChannelIndex]= new H264Decoder(mJniKView, ddr, mProtocolToken, nChannelIndex);
				mH264Decoders[nChannelIndex].start();
			}
			
			if (mChannelAmount > 0)
				mSxMedia.StartRealAv(nChannelIndex, 0);
			else
				mUserChannelLive |= 1 << nChannelIndex;
		}
		
		return 0;
	}
		
	/**
	 * Clearing the bit keeps a later connect from restarting this channel; the stream is stopped
	 * only while a handle is ready, and the decoder is ended.
	 */
	public void liveStop(int nChannelIndex)
	{
		if (nChannelIndex >= 0 && nChannelIndex < 16)
		{		
			mUserChannelLive &= ~(1 << nChannelIndex);
			
			if (mChannelAmount > 0)
				mSxMedia.StopRealAv(nChannelIndex);
			
			if (mH264Decoders[nChannelIndex] != null)
			{
				mH264Decoders[nChannelIndex].end();
				mH264Decoders[nChannelIndex]= null;
			}
		}
	}
	
	/**
	 * Returns the fixed value 19404 and changes nothing.
	 */
	public int audioSwitch(int nChannelIndex, int nMode, int source)
	{
		return 19404;
		
	}
	
	public int remoteFileSearch(int nSecondsTimeout, int[] naChannelList, int nType, long lTimeStart, long lTimeStop)
	{
		return 0;
	}
		
	public int remoteFilePlay(IDeviceDataRelay ddr, int nChannelIndex, int nType, byte[] timePlay)
	{
		return 0;
	}
		
	public int remoteFilePlayControl(int nChannelIndex, int command)
	{
		return 0;
	}
		
	public int remoteFilePlaySeek(int nChannelIndex, byte[] timePlay)
	{
		return -1;
	}
		
	public int ptzControl(int nChannelIndex, int command, int point)
	{		
		return 0;
	}
	
	/**
	 * Should be set before connect() so the agent is initialized; if still null when the thread
	 * runs, connectStart reports -1.
	 */
	public void tunnelSetAPI(P2PTunnelAPIs tunnelAPIs)
	{
		mTunnelAPIs= tunnelAPIs;
	}
	
	/**
	 * Logs the code together with its P2PTunnelAPIs constant name; codes not listed are logged as
	 * a number only.
	 */
	private void logTunnelFails(String situation, int fail)
	{
		switch (fail)
		{
		case P2PTunnelAPIs.TUNNEL_ER_NoERROR:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_NoERROR (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_NOT_INITIALIZED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_NOT_INITIALIZED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SERVICE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_EXCEED_MAX_SERVICE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_BIND_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_BIND_LOCAL_SERVICE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_LISTEN_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_LISTEN_LOCAL_SERVICE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_FAIL_CREATE_THREAD:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_FAIL_CREATE_THREAD (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_CONNECTED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_ALREADY_CONNECTED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_DISCONNECTED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_DISCONNECTED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_INITIALIZED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_ALREADY_INITIALIZED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_AUTH_FAILED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_AUTH_FAILED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_LEN:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_EXCEED_MAX_LEN (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_INVALID_SID:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_INVALID_SID (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_UID_UNLICENSE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_UID_UNLICENSE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_UID_NO_PERMISSION:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_UID_NO_PERMISSION (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_UID_NOT_SUPPORT_RELAY:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_UID_NOT_SUPPORT_RELAY (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_ONLINE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_DEVICE_NOT_ONLINE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_LISTENING:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_DEVICE_NOT_LISTENING (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_NETWORK_UNREACHABLE:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_NETWORK_UNREACHABLE (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_FAILED_SETUP_CONNECTION:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_FAILED_SETUP_CONNECTION (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_LOGIN_FAILED:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_LOGIN_FAILED (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SESSION:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_EXCEED_MAX_SESSION (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_AGENT_NOT_SUPPORT:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_AGENT_NOT_SUPPORT (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_INVALID_ARG:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_INVALID_ARG (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.TUNNEL_ER_OS_RESOURCE_LACK:
			Log.d(TAG_DEBUG, situation + " returns TUNNEL_ER_OS_RESOURCE_LACK (" + fail + ")");
			break;
			
		case P2PTunnelAPIs.API_ER_ANDROID_NULL:
			Log.d(TAG_DEBUG, situation + " returns API_ER_ANDROID_NULL (" + fail + ")");
			break;
			
		default:
			Log.d(TAG_DEBUG, situation + " returns (" + fail + ")"); 
			break;
		}
	}
	
	// After connecting, start the live streams of the channels the user selected before.
	void channelUserSelectedStart()
	{		
		if (mChannelAmount > 0)
		{
			// Limited to the 16 decoder slots, so with 32 device channels only bits 0..15 are
			// checked.
			final int nMaxChannel= mChannelAmount < mH264Decoders.length ? mChannelAmount : mH264Decoders.length;
			
			if (mUserChannelLive != 0)
			{
				int nMask= 1;
				
				// nMask runs 1, 2, 4, 8 and so on, so bit n is tested for channel n.
				for (int n= 0; n < nMaxChannel; ++n, nMask <<= 1)
					if ((mUserChannelLive & nMask) > 0) mSxMedia.StartRealAv(n, 0);
			}
			
			if (mUserChannelPlayback != 0)
			{
				int nMask= 1;
				
				for (int n= 0; n < nMaxChannel; ++n, nMask <<= 1)
					if ((mUserChannelPlayback & nMask) > 0); // to do
			}
		}
	}
}
