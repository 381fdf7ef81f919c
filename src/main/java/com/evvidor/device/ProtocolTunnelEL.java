package com.evvidor.device;

import android.graphics.Bitmap;
import android.util.Log;

import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;
import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.RxPlayInfo;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.evvidor.util.SimpleFunctions;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.Calendar;

import tw.com.evvidor.JniKView3;

/**
 * Implements DataObserver because connect() registers this object with JniRxMedia.setDataUpdater,
 * so login events, search results and video frames come back through the callbacks below.
 */
public class ProtocolTunnelEL extends ProtocolUnknown implements DataObserver {

	/**
	 * Passed with every dsnDeviceStateChanged call so the listener can tell which device changed
	 * state.
	 */
	int mProtocolToken;
	/**
	 * Only counted here; neither counter method connects or disconnects.
	 */
	int mReferenceCount = 0;
	final String TAG_DEBUG = "[jarKView][ProtocolTunnelEL]";
	/**
	 * Tunnel session id, -1 when there is none; connectStart only creates a session while this is
	 * negative, and disconnect resets it.
	 */
	int mSID = -1;
	/**
	 * Local port that was mapped, -1 when none; the mapping loop runs only while this is below
	 * MappingPortBegin, so a successful mapping ends it.
	 */
	int mMappingPort = -1;
	/**
	 * Non-negative value returned by P2PTunnelAgent_PortMapping, needed later by
	 * P2PTunnelAgent_StopPortMapping.
	 */
	int mMappingIndex = -1;

	/**
	 * The ID of the DVR at jniRxMedia library.
	 */
	int mDvrId = -1;
	/**
	 * Result of the last successful IOTC_Session_Check; videoStatistics reads its Mode to choose
	 * the network type.
	 */
	St_SInfo mSessionInfo = new St_SInfo();

	/**
	 * Channel of the last remoteFileSearch, read back when the day-search-done event arrives.
	 */
	int mChannelToSearchFile = -1;

	/**
	 * Generation counter: each connect thread copies it when created and loops only while the copy
	 * still matches; connectStop and disconnect increment it to end the thread.
	 */
	int mTokenThreadConnect = 0;
	Thread mThreadConnect = null;

	P2PTunnelAPIs mTunnelAPIs = null;

	/**
	 * Written by the connect thread and the login callbacks, read by the run loop and by
	 * videoStatistics.
	 */
	int mProgressOfConnect;

	/**
	 * Local ports from 10080 up to 11999 are tried; 12000 itself is never used.
	 */
	final int MappingPortBegin = 10080;
	final int MappingPortEnd = 12000;

	@Override
	public int getProtocolType() {
		return DeviceControl.Protocol_Index_TxTunnel_RxMedia;
	}

	@Override
	public String getAddress() {
		return mAddress;
	}

	@Override
	public String getUser() {
		// The user name is fixed, which is why setUser ignores its argument; this name is what
		// loginDevice receives.
		return "admin";
	}

	@Override
	public String getPassword() {
		return mPassword;
	}

	@Override
	public int getPort() {
		return mPort;
	}

	@Override
	public void setAddress(String strAddress) {
		mAddress = strAddress;
	}

	@Override
	public void setUser(String strUser) {
		// always admin
	}

	@Override
	public void setPassword(String strPassword) {
		mPassword = strPassword;
	}

	@Override
	public void setPort(int nDevicePort) {
		mPort = nDevicePort;
	}

	@Override
	public void setToken(int nToken) {
		mProtocolToken = nToken;
	}

	@Override
	public int getToken() {
		return mProtocolToken;
	}

	@Override
	public int referenceCountIncrease() {
		return ++mReferenceCount;
	}

	@Override
	public int referenceCountDecrease() {
		--mReferenceCount;
		if (mReferenceCount < 0) {
			mReferenceCount = 0;
		}
		return mReferenceCount;
	}

	@Override
	public int connect() {
		// Only one connect thread runs at a time; calling connect while one exists does nothing
		// and still returns 0.
		if (mThreadConnect == null) {
			// Call the initialize to reserve port(s) for port mapping
			if (mTunnelAPIs != null) {
				// Assign session amount you need for the P2P tunnel usage
				mTunnelAPIs.P2PTunnelAgentInitialize(4);
			}

			// The media library object is created once and reused on reconnect; the updater is set
			// before any login, so login callbacks always reach this object.
			if (mJniRxMedia == null) {
				mJniRxMedia = new JniRxMedia();
				mJniRxMedia.init();
				// Set view update object
				mJniRxMedia.setDataUpdater(this);
			}

			// The field initializer normally supplies the decoder wrapper already, so Channel
			// threads started by liveStart before connect can decode.
			if (mJniKView == null) {
				mJniKView = new JniKView3();
			}

			mThreadConnect = new Thread() {
				// Snapshot of the generation counter; every step compares it with
				// mTokenThreadConnect to find out whether disconnect has run since.
				int mTokenOfThisThread = mTokenThreadConnect;
				// Scratch object filled by IOTC_Session_Check; it is replaced after each success
				// so the object published in mSessionInfo is not overwritten.
				St_SInfo stSessionInfo = new St_SInfo();

				// start
				void connectStart() {
					int ret;
					if (mTunnelAPIs != null) {
						// With progress at 1 the run loop only waits while this call is still
						// working.
						mProgressOfConnect = 1;
						if (mDSN != null) {
							mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
						}

						// Creates a tunnel agent
						if (mSID < 0) {
							String tunnelUsername = "<TUNNEL_USERNAME>";
							String tunnelPassword = "<TUNNEL_PASSWORD>";

							// pad username and password with '\0' to 64
							// characters each.
							while (tunnelUsername.length() < 64) {
								tunnelUsername += "\0";
							}
							while (tunnelPassword.length() < 64) {
								tunnelPassword += "\0";
							}
							// Each credential is padded with NUL characters to 64, so the
							// concatenated block is 128 characters; its bytes and their length are
							// passed to the connect call.
							String Auth = tunnelUsername + tunnelPassword;
							byte[] data = Auth.getBytes();
							int errFromDeviceCB[] = new int[1];
							// Blocking call, which is why the generation token is checked again
							// right after it returns.
							int sid = mTunnelAPIs.P2PTunnelAgent_Connect(mAddress, data, data.length, errFromDeviceCB);

							// disconnect() ran while connecting: the new session is closed, not kept.
							if (mTokenOfThisThread != mTokenThreadConnect) {
								if (sid >= 0) {
									mTunnelAPIs.P2PTunnelAgent_Disconnect(sid);
								}
								return;
							}
							// The session id is published only after the token check, so a thread
							// that was cancelled never leaves its session in mSID.
							mSID = sid;

							if (mSID >= 0) {
								// Set the tunnel-end max buffer size.
								int nLocalPort;

								// Sets a buffer of 512 * 1000 = 512000 bytes on this session.
								mTunnelAPIs.P2PTunnel_SetBufSize(mSID, 512 * 1000);
								nLocalPort = MappingPortBegin;
								// The loop ends when disconnect bumps the token, when a port is
								// mapped, or when nLocalPort reaches 12000. For example, if 10080
								// and 10081 fail with a bind or listen error, 10082 is tried next;
								// any other error jumps nLocalPort to 12000.
								while (mTokenOfThisThread == mTokenThreadConnect && mMappingPort < MappingPortBegin
										&& nLocalPort < MappingPortEnd) {
									// In order to support multiple instance, the
									// ser/client should map different service
									// port numbers to different device service
									// port numbers.
									ret = mTunnelAPIs.P2PTunnelAgent_PortMapping(mSID, nLocalPort, mPort);
									if (ret < 0) {
										switch (ret) {
										case P2PTunnelAPIs.TUNNEL_ER_BIND_LOCAL_SERVICE:
										case P2PTunnelAPIs.TUNNEL_ER_LISTEN_LOCAL_SERVICE:
											// try again using next local port number
											++nLocalPort;
											break;
										default:
											logTunnelFails("[Connect] P2PTunnelAgent_PortMapping(" + mSID + ", " + nLocalPort + ", " + mPort + ")", ret);
											// Any error other than bind or listen is not retried
											// on another port; this value ends the loop.
											nLocalPort = MappingPortEnd;
										}
									} else {
										mMappingPort = nLocalPort;
										mMappingIndex = ret;
										Log.d(TAG_DEBUG, "[Connect] P2PTunnelAgent_PortMapping(" + mSID + ", " + nLocalPort + ", " + mPort + ") returns " + mMappingPort);
									}
								}

								// Login is attempted only with a mapped port and while this thread
								// is still current; a cancelled thread leaves the cleanup to
								// disconnect.
								if (0 <= mMappingPort && mTokenOfThisThread == mTokenThreadConnect) {
									mProgressOfConnect = 2;
									connectRxMedia();
								} else if (mTokenOfThisThread == mTokenThreadConnect) {
									// No local port could be mapped: the session is closed and the
									// failure reported, which ends the thread.
									mTunnelAPIs.P2PTunnelAgent_Disconnect(mSID);
									mSID = -1;
									mProgressOfConnect = -1;
									if (mDSN != null) {
										mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
									}
								}
							} else {
								// A negative session id is the error code, so it goes to the log
								// decoder.
								logTunnelFails("[Connect] P2PTunnelAgent_Connect", mSID);
								mProgressOfConnect = -1;
								if (mDSN != null) {
									mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
								}
							}
						}
					} else {
						// Without tunnel APIs the attempt fails at once; the -1 then sends the run
						// loop to connectStop.
						mProgressOfConnect = -1;
						if (mDSN != null) {
							mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
						}
					}
				}

				// channel connect
				void connectRxMedia() {
					if (0 <= mMappingPort && mTokenOfThisThread == mTokenThreadConnect) {
						mProgressOfConnect = 2;
						// Only a return of 1 counts as accepted; progress then stays 2 until
						// processLoginAction sets 3 or a failure value. The address is also the
						// key later used with getDvrId.
						if (1 != mJniRxMedia.loginDevice("127.0.0.1", String.valueOf(mMappingPort), getUser(), getPassword(), getAddress(), 0)) {
							mProgressOfConnect = -1;
						} else if (mTokenOfThisThread != mTokenThreadConnect) {
							// disconnect() ran while logging in: the login is ended, not kept.
							mJniRxMedia.logoutDevice(mJniRxMedia.getDvrId(getAddress()));
							return;
						} else {
							// mDvrId gates every later native call in this class, so it is set
							// only after a login that is still wanted.
							mDvrId = mJniRxMedia.getDvrId(getAddress());
						}
					} else {
						mProgressOfConnect = -1;
					}

					// Reports 2 after an accepted login request, or -1 after a failure.
					if (mDSN != null) {
						mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
					}
				}

				// stop and disconnect
				void connectStop() {
					// Only ends the run loop; the session and the mapping are released by
					// disconnect.
					++mTokenThreadConnect;
				}

				// syn
				void connectCheckSession() {
					int ret;
					// Call IOTC_Session_Check to check this session
					// information.
					if (-1 < mSID) {
						ret = IOTCAPIs.IOTC_Session_Check(mSID, stSessionInfo);
						if (0 <= ret) {
							// Hands the filled object over and allocates a fresh one for the next
							// check.
							mSessionInfo = stSessionInfo;
							stSessionInfo = new St_SInfo();
						} else {
							// Only these two return codes count as a lost session; other negative
							// results are ignored and the check repeats. The -1 makes the run loop
							// call connectStop on its next pass.
							if (-13 == ret || -23 == ret) {
								mProgressOfConnect = -1;
								logTunnelFails("checkSession", ret);
								if (mDSN != null) {
									mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
								}
							}
						}
					}
				}

				@Override
				public void run() {
					super.run();

					// Starts at 40, so the first pass already reaches the switch (41 > 40). Each
					// pass below 41 sleeps 25 ms, so a reset to 30 waits 10 passes (about 250 ms)
					// and a reset to 0 waits 40 passes (about 1 s).
					int nCountOfDelay = 40;
					mProgressOfConnect = 0;

					while (mTokenOfThisThread == mTokenThreadConnect) {
						if (++nCountOfDelay > 40) {
							switch (mProgressOfConnect) {
							case 0: // not started
								nCountOfDelay = 0;
								// Blocks until the tunnel and the login request finish, and leaves
								// progress at 2 or -1 (or 1 when a session already existed).
								connectStart();
								break;
							case 1: // connecting
								nCountOfDelay = 30;
								break;
							case 2: // syn
								nCountOfDelay = 30;
								break;

							case 3: // connect
								nCountOfDelay = 0;
								// While online, the session is checked about once a second.
								connectCheckSession();
								break;

							case -4:
								// The counter keeps rising with 25 ms sleeps, so from 41 it takes
								// 360 passes, about 9 s, before connectStart is tried again.
								if (nCountOfDelay > 400) {
									nCountOfDelay = 0;
									connectStart();
								} else {
									// wait a short time
									SimpleFunctions.sleepII(25);
								}
								break;

							default:
								// Any other value, including every login failure code, ends the
								// thread.
								nCountOfDelay = 0;
								connectStop();
								break;
							}// switch
						} else {
							// wait for a moment
							SimpleFunctions.sleepII(25);
						}// nCountOfDelay
					}// while
					// Clearing the field lets a later connect() start a new thread; disconnect()
					// clears it at once, so a newer thread may own it by now.
					if (mThreadConnect == this) {
						mThreadConnect = null;
					}
				}// run
			}; // Thread object
			// The thread does the work, so connect returns at once; results are reported only
			// through mDSN.
			mThreadConnect.start();
		}// if(mThreadConnect == null)

		return 0;
	}// Connect()

	@Override
	public int disconnect() {
		int n;

		if (mThreadConnect != null) {
			// The token is bumped first so the thread sees the change at its next check even if
			// the interrupt is ignored; clearing the field lets a later connect start a new thread
			// right away.
			++mTokenThreadConnect;
			mThreadConnect.interrupt();
			mThreadConnect = null;
		}

		// Streams are stopped and muted per channel before logout, using the channel count stored
		// by processLoginAction.
		if (mDvrId > -1) {
			for (n = 0; n < mChannelAmount; ++n) {
				mJniRxMedia.liveStop(mDvrId, n);
				mJniRxMedia.liveMute(mDvrId, n, 1);
			}
			mJniRxMedia.logoutDevice(mDvrId);
			mDvrId = -1;
		}

		if (mTunnelAPIs != null) {
			// The port mapping is stopped before the session is closed.
			if (mMappingIndex > -1) {
				mTunnelAPIs.P2PTunnelAgent_StopPortMapping(mMappingIndex);
				mMappingPort = -1;
				mMappingIndex = -1;
			}

			if (mSID > -1) {
				// Disconnect this tunnel agent when no longer use it.
				mTunnelAPIs.P2PTunnelAgent_Disconnect(mSID);
				mSID = -1;
			}
		}

		return 0;
	}// Disconnect()

	@Override
	public String[] getDeviceInfo() {
		return null;
	}

	@Override
	public int liveStart(IDeviceDataRelay ddr, int nChannelIndex, int nStreamType) {
		// An index outside mChannels is ignored; the method returns 0 in every case.
		if (nChannelIndex < mChannels.length && nChannelIndex >= 0) {
			if (mDvrId > -1) {
				// Before login only the Channel is prepared; processLoginAction starts the stream
				// later for each channel that has a relay.
				mJniRxMedia.liveStart(mDvrId, nChannelIndex, nStreamType);
			}

			// A new decoding thread is started only for an empty slot; an existing one just gets
			// the new relay and stream type, and its statistics source is left unchanged.
			if (mChannels[nChannelIndex] == null) {
				mChannels[nChannelIndex] = new Channel();
				mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
				mChannels[nChannelIndex].ddrVideo = ddr;
				mChannels[nChannelIndex].mVideoStatistics.source = VideoStatistics.SourceLive;
				mChannels[nChannelIndex].mVideoStatistics.channel = nChannelIndex;
				mChannels[nChannelIndex].mStreamType = nStreamType;
				mChannels[nChannelIndex].start();
			} else {
				mChannels[nChannelIndex].mChannelIndex = nChannelIndex;
				mChannels[nChannelIndex].ddrVideo = ddr;
				mChannels[nChannelIndex].mStreamType = nStreamType;
			}
		}

		return 0;
	}// liveStart()

	@Override
	public void liveStop(int nChannelIndex) {
		if (nChannelIndex < mChannels.length && nChannelIndex >= 0) {
			if (mDvrId > -1) {
				mJniRxMedia.liveStop(mDvrId, nChannelIndex);
			}

			if (mChannels[nChannelIndex] != null) {
				// Clearing the relay makes isWorking false once no decode is running, so the
				// Channel thread exits and destroys its decoder.
				mChannels[nChannelIndex].ddrVideo = null;
				mChannels[nChannelIndex] = null;
			}
		}
	}// liveStop()

	@Override
	public int audioSwitch(int nChannelIndex, int nMode, int source) {
		// Stays 19406 when there is no login or the channel is out of range; 19405 after a mute or
		// unmute was issued, 19404 for query and unknown modes.
		int nResult = 19406;
		switch (nMode) {
		case 0:
			// off
			if (mDvrId > -1) {
				if (nChannelIndex < mChannelAmount) {
					Log.d(TAG_DEBUG, "mute " + nChannelIndex);
					// Muting also resets the audio switch with -1, -1, 0.
					mJniRxMedia.liveMute(mDvrId, nChannelIndex, 1);
					mJniRxMedia.audioJniSwitch(-1, -1, 0);

					nResult = 19405;
				}
			}
			break;
		case 1:
			// on
			if (mDvrId > -1) {
				if (nChannelIndex < mChannelAmount) {
					mJniRxMedia.liveMute(mDvrId, nChannelIndex, 0);
					mJniRxMedia.audioJniSwitch(mDvrId, nChannelIndex, source);

					nResult = 19405;
				}
			}
			break;
		case 2:
			// query
			nResult = 19404;
			break;
		default:
			nResult = 19404;
			break;
		}

		return nResult;
	}// audioSwitch

	@Override
	public int remoteFileSearch(int nSecondsTimeout, int[] chlIdx, int nType, long startTime, long stopTime) {
		if (mDvrId > -1) {
			Calendar calendarTimeStart = Calendar.getInstance();
			calendarTimeStart.setTimeInMillis(startTime);
			// Only the first channel is searched, so chlIdx needs at least one entry; nType,
			// nSecondsTimeout and stopTime are not used. The result arrives later in ViewInfoUpdate().
			mChannelToSearchFile = chlIdx[0];
			mJniRxMedia.searchDay(mDvrId, mChannelToSearchFile, calendarTimeStart.get(Calendar.YEAR), calendarTimeStart.get(Calendar.MONTH) + 1,
					calendarTimeStart.get(Calendar.DAY_OF_MONTH), 3);
		}
		return 0;
	}// remoteFileSearch()

	@Override
	public int remoteFilePlay(IDeviceDataRelay ddr, int channel, int playType, byte[] timePlay) {
		int result;

		Log.d(TAG_DEBUG, mChannelAmount + " remoteFilePlay(" + mDvrId + ", " + channel + ")");
		// Playback needs a login and a channel below both the reported channel count and the slot
		// array size.
		if (mDvrId > -1 && channel < mChannelAmount && channel < mChannels.length && channel > -1) {
			// create a decoding thread
			if (mChannels[channel] == null) {
				mChannels[channel] = new Channel();
				mChannels[channel].ddrVideo = ddr;
				mChannels[channel].mChannelIndex = channel;
				// Playback frames are not dropped: decodeAdd decodes each one at once on the
				// calling thread.
				mChannels[channel].mDropable = false;
				mChannels[channel].mVideoStatistics.channel = channel;
				mChannels[channel].mVideoStatistics.source = VideoStatistics.SourcePlay;
				mChannels[channel].start();
				Log.d(TAG_DEBUG, "remoteFilePlay starts video decoding thread");
			}

			// The start time is parsed from the raw bytes, and playback is requested from that
			// time until 23:59:59 on the same day.
			AVIOCTRLDEFs.STimeDay iotctime = new AVIOCTRLDEFs.STimeDay(timePlay);
			// The play result is only logged; the method returns 0 either way.
			result = mJniRxMedia.playStart(mDvrId, channel, iotctime.year, iotctime.month, iotctime.day, iotctime.hour, iotctime.minute, iotctime.second, 23, 59, 59);
			mJniRxMedia.playMute(mDvrId, channel, 0);
			mJniRxMedia.audioJniSwitch(mDvrId, channel, 2);

			Log.d(TAG_DEBUG, result + " = remoteFilePlay(" + iotctime.year + ", " + iotctime.month + ", " + iotctime.day + ", " + iotctime.hour + ", " + iotctime.minute
					+ ", " + iotctime.second + ")");
		}

		return 0;
	}// remoteFilePlay()

	@Override
	public int remoteFilePlayControl(int channel, int command) {
		switch (command) {
		// Stop and end are handled the same way: the decoder slot is released, then playback is
		// stopped and muted and audio is reset.
		case DeviceControl.PLAY_CONTROL_stop:
			Log.d(TAG_DEBUG, "Play stop - stopping decoder");
			if (channel < mChannels.length && mChannels[channel] != null) {
				mChannels[channel].ddrVideo = null;
				// its thread will finish
				mChannels[channel] = null;
			}

			Log.d(TAG_DEBUG, "Play stop - removing play data");
			if (mDvrId > -1 && channel > -1 && channel < mChannelAmount) {
				mJniRxMedia.playStop(mDvrId, channel);
				mJniRxMedia.playMute(mDvrId, channel, 1);
				mJniRxMedia.audioJniSwitch(-1, -1, 0);
			}
			Log.d(TAG_DEBUG, "Play stop process complete");
			break;
		case DeviceControl.PLAY_CONTROL_end:
			Log.d(TAG_DEBUG, "Play end - stopping decoder");
			if (channel < mChannels.length && mChannels[channel] != null) {
				mChannels[channel].ddrVideo = null;
				// its thread will finish
				mChannels[channel] = null;
			}

			Log.d(TAG_DEBUG, "Play end - removing play data");
			if (mDvrId > -1 && channel > -1 && channel < mChannelAmount) {
				mJniRxMedia.playStop(mDvrId, channel);
				mJniRxMedia.playMute(mDvrId, channel, 1);
				mJniRxMedia.audioJniSwitch(-1, -1, 0);
			}
			Log.d(TAG_DEBUG, "Play end process complete");
			break;
		default:
			break;
		}

		return 0;
	}// remoteFilePlayControl()

	@Override
	public int remoteFilePlaySeek(int channel, byte[] seekTime) {
		// Seeking is not supported on this protocol and always reports -1.
		return -1;
	}// remoteFilePlaySeek()

	@Override
	public VideoStatistics videoStatistics(int source, int channel) {
		VideoStatistics result = null;

		// Returns null unless a Channel exists for this index with the requested source; the state
		// is refreshed from the current connect progress on every call.
		if (channel >= 0 && channel < mChannels.length && mChannels[channel] != null) {
			if (source == mChannels[channel].mVideoStatistics.source && mChannels[channel].mChannelIndex == channel) {
				mChannels[channel].mVideoStatistics.state = mProgressOfConnect;
				mChannels[channel].mVideoStatistics.type = VideoStatistics.TypeAVIO;
				// Mode 2 maps to LAN, 0 to P2P, 1 to relay, and any other value to 0.
				if (mSessionInfo.Mode == 2) {
					mChannels[channel].mVideoStatistics.network = VideoStatistics.NetworkLan;
				} else if (mSessionInfo.Mode == 0) {
					mChannels[channel].mVideoStatistics.network = VideoStatistics.NetworkP2P;
				} else if (mSessionInfo.Mode == 1) {
					mChannels[channel].mVideoStatistics.network = VideoStatistics.NetworkRelay;
				} else {
					mChannels[channel].mVideoStatistics.network = 0;
				}
				result = mChannels[channel].mVideoStatistics;
			}
		}
		return result;
	}// videoStatistics()

	/**
	 * The last PTZ command sent; it is sent again with the stop flag on stop.
	 */
	int mPtzLastCmd = -1;

	@Override
	public int ptzControl(int nChannelIndex, int command, int point) {
		// Returns -1 for an out-of-range channel, -2 before login, -3 for an unknown command and 0
		// otherwise.
		if (nChannelIndex < 0) {
			return -1;
		}
		if (nChannelIndex >= mChannelAmount) {
			return -1;
		}
		if (mDvrId < 0) {
			return -2;
		}
		switch (command) {
		case DeviceControl.PTZ_COMMAND_Down:
			mPtzLastCmd = 2;
			// Each direction maps to its own code in mPtzLastCmd; the fifth argument, 50, is the
			// same for every command, and the last is 0 except on Stop.
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Up:
			mPtzLastCmd = 1;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Left:
			mPtzLastCmd = 3;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Right:
			mPtzLastCmd = 4;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 0);
			break;

		case DeviceControl.PTZ_COMMAND_PointSet:
			mPtzLastCmd = 91;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, point, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_PointGoto:
			mPtzLastCmd = 93;
			mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, point, 50, 0);
			break;
		case DeviceControl.PTZ_COMMAND_Stop: // stop
			if (mPtzLastCmd > -1) {
				// Stop repeats the last code with the last argument 1; for example, after Left it
				// sends code 3 with 1.
				mJniRxMedia.ptzControl(mDvrId, nChannelIndex, mPtzLastCmd, 0, 50, 1);
			}
			break;

		default:
			return -3;
		}
		return 0;
	}// ptzControl()

	/**
	 * One decoding thread per channel slot; it holds at most one pending frame and decodes it into
	 * an ARGB buffer that is passed to ddrVideo.
	 */
	class Channel extends Thread {
		int mChannelIndex = -1;

		IDeviceDataRelay ddrVideo = null;

		VideoStatistics mVideoStatistics = new VideoStatistics();

		int mFrameNumber = -1;
		/**
		 * Single-slot queue shared between the callback thread (decodeAdd) and this thread's run
		 * loop.
		 */
		byte[] mH264FrameBuffer = null;
		int[] pintOutWH = new int[2];
		int[] pintOutRGB = null;

		/**
		 * Decoder handle from h264CreateFullHD; 0 means creation failed and -1 means not created
		 * or already destroyed.
		 */
		long lH264Handle = -1;

		int mLastDecode = -1;
		int mLastAdd = 0;
		/**
		 * True for live view, where frames may be dropped; remoteFilePlay sets it false.
		 */
		boolean mDropable = true;
		int mStreamType = 3;

		/**
		 * Check if the decoding thread has to keep running.
		 * 
		 * @return True, while a frame is being decoded or a receiver is attached.
		 */
		boolean isWorking() {
			return mDecodeing || ddrVideo != null;
		}

		boolean mDecodeing = false;

		/**
		 * Add a video frame into the display decoding queue.
		 * 
		 * @param byData
		 *            The byte array of the video frame data.
		 * @param nFrameType
		 *            The type of the video frame data. [1] is I frame, anything else is P frame.
		 * @param nFrameNumber
		 *            The number of the video frame data sequence.
		 */
		void decodeAdd(byte byData[], int nFrameType, int nFrameNumber) {
			++mVideoStatistics.receiveOK;

			if (mDropable) {
				if (nFrameType == 1) {
					// I frame
					if (mH264FrameBuffer != null) {
						Log.d("[jarKView][ProtocolTunnelEL]", "Video Decode(" + mDvrId + ", " + mChannelIndex + ") too busy! dropping I frame " + nFrameNumber);
					}
					mFrameNumber = nFrameNumber;
					mH264FrameBuffer = byData;
				} else {
					// P frame
					if (mH264FrameBuffer == null) {
						mFrameNumber = nFrameNumber;
						mH264FrameBuffer = byData;
					} else {
						Log.d("[jarKView][ProtocolTunnelEL]", "Video Decode(" + mDvrId + ", " + mChannelIndex + ") too busy! dropping P frame " + nFrameNumber);
					}
				}
			} else {
				// No frame may be dropped: decode right away.
				decodeReal(byData);
			}
		}// add;

		/**
		 * Decode a video frame.
		 * 
		 * @param pbyteH264VideoToDecode
		 *            The frame to be decoded.
		 */
		void decodeReal(byte[] pbyteH264VideoToDecode) {
			// Keeps isWorking true during a decode, so the loop does not exit and destroy the
			// decoder in the middle of one.
			mDecodeing = true;
			if (mJniKView.h264VideoDecodeToBuffer(lH264Handle, pbyteH264VideoToDecode, pintOutWH)) {
				// Video property is got from decoded data.
				if (ddrVideo == null) {
					mDecodeing = false;
					return;
				}
				// One int per pixel, e.g. 1920 x 1080 = 2073600; the buffer is reallocated only
				// when the size changes.
				final int nSize = pintOutWH[0] * pintOutWH[1];
				if (pintOutRGB == null) {
					pintOutRGB = new int[nSize];
				} else if (nSize != pintOutRGB.length) {
					pintOutRGB = new int[nSize];
				}
				if (mJniKView.h264VideoCopyFromBuffer(lH264Handle, pintOutRGB)) {
					if (ddrVideo != null) {
						++mVideoStatistics.decoded;
						// The relay receives a channel number that counts from 1, not the index.
						ddrVideo.ddrOnVideoArrived(mChannelIndex + 1, pintOutWH[0], pintOutWH[1], Bitmap.Config.ARGB_8888, pintOutRGB, 0);
					}
				} // h264VideoCopyFromBuffer()
			}
			mDecodeing = false;
		}// decodeReal()

		@Override
		public void run() {
			super.run();
			// The decoder is created on this thread; if creation returns 0 no frames are decoded
			// and the thread ends at once.
			lH264Handle = mJniKView.h264CreateFullHD();
			if (lH264Handle != 0) {
				while (isWorking()) {
					if (mH264FrameBuffer != null) {

						Log.d(TAG_DEBUG, "Video Decode(" + mDvrId + ", " + mChannelIndex + ") decodeing " + mFrameNumber);
						// The slot is taken and cleared before decoding, so decodeAdd can store
						// the next frame meanwhile.
						byte[] pbyteH264VideoToDecode = mH264FrameBuffer;
						mH264FrameBuffer = null;
						decodeReal(pbyteH264VideoToDecode);

					}// if

					if (mH264FrameBuffer == null) {
						try {
							// wait for data
							Thread.sleep(25);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}// while
				// Destroyed only after the loop ends, when no relay is attached and no decode is
				// running.
				mJniKView.h264Destroy(lH264Handle);
			}// if (lH264Handle != 0)
			lH264Handle = -1;
		}// run()
	}// class Channel

	private JniRxMedia mJniRxMedia = null;
	private JniKView3 mJniKView = new JniKView3(); // channels may start decoding before connect()

	@Override
	public void viewUpdate(int dvrId, int channel) {
	}// viewUpdate()

	/**
	 * Sixteen slots; every channel bound check in this class uses this length.
	 */
	private Channel[] mChannels = new Channel[16];

	void processLoginAction(int type, int data, int reserve, int dvrId, int channel) {
		// Uses mDvrId rather than the dvrId argument, since only one device is logged in per
		// instance.
		if (data == RxPlayInfo.NetMsgLoginSuccess.getValue()) {
			// connect onLine
			mProgressOfConnect = 3;

			// The channel count from the device bounds later audio, playback and PTZ calls, and
			// the channel loop in disconnect.
			mChannelAmount = mJniRxMedia.getChannelNum(mDvrId);

			// live start all existence IDeviceDataRelay
			int n;
			// Starts live streams for channels whose relays were attached before login completed.
			for (n = 0; n < mChannels.length; ++n) {
				if (mChannels[n] == null) {
					continue;
				}
				if (mChannels[n].ddrVideo == null) {
					continue;
				}
				mJniRxMedia.liveStart(mDvrId, //
						mChannels[n].mChannelIndex, //
						mChannels[n].mStreamType);
			}

			if (mDSN != null) {
				mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
			}
			Log.d(TAG_DEBUG, "channel amount = " + mChannelAmount);
		} else if (data == RxPlayInfo.NetMsgLoginFail.getValue()) {
			// Login Fail.
			// Close
			mProgressOfConnect = -1;
			if (mDSN != null) {
				mDSN.dsnDeviceStateChanged(mProtocolToken, -1);
			}
		} else if (data == RxPlayInfo.NetMsgLoginFailPassword.getValue()) {
			// Login Fail.
			// password error
			mProgressOfConnect = -6;
			if (mDSN != null) {
				mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
			}
		} else if (data == RxPlayInfo.NetMsgLoginFailUsername.getValue()) {
			// Login Fail.
			// username error
			mProgressOfConnect = -5;
			if (mDSN != null) {
				mDSN.dsnDeviceStateChanged(mProtocolToken, mProgressOfConnect);
			}
		}
	}// processLoginAction()

	@Override
	public void ViewInfoUpdate(int type, int data, int reserve, int dvrId, int channel) {
		// Type 0 carries login results; types 1 and 2 and the month-search event are ignored.
		if (type == 0) {
			processLoginAction(type, data, reserve, dvrId, channel);
		} else if (type == 1) {
			// We don't care what the device status is.
		} else if (type == 2) {
			// We don't care the count of the IO data re-transferred
		} else if (type == RxPlayInfo.NetMsgSearchMonthDone.getValue()) {
		} else if (type == RxPlayInfo.NetMsgSearchDayDone.getValue()) {
			Log.d(TAG_DEBUG, "Searh Day done");
			if (mDvrId > -1 && mRFL != null) {
				SearchChannelObject[] scoCalendarList;
				// The search result is read for the channel stored by remoteFileSearch, not for
				// the channel argument of this event.
				scoCalendarList = mJniRxMedia.searchDayDetail(mDvrId, mChannelToSearchFile);
				Log.d(TAG_DEBUG, "return the search result");
				if (mRFL != null) {
					mRFL.rflFound(scoCalendarList);
				}
			}
		}
	}// ViewInfoUpdate()

	@Override
	public void dataNativeToJava(byte[] data, int dvrId, int channel, int frameType, int frameNumber) {
		// Frames for another DVR id, or arriving before login, are ignored; others go into the
		// channel's single-slot queue.
		if (mDvrId == dvrId && mDvrId > -1) {
			if (0 <= channel && channel < mChannels.length) {
				if (mChannels[channel] != null) {
					mChannels[channel].decodeAdd(data, frameType, frameNumber);
				} else {
					Log.d(TAG_DEBUG, "channel " + channel + " decoding thread not found");
				}
			}
		}

	}// dataNativeToJava();

	@Override
	public void onRxParamCallback(byte[] data) {
	}// onRxParamCallback();

	@Override
	public void onRxVideoFrameData(int dvrId, int channel, int frameType, int frameNumber, long timeSecond, byte[] headerRx, byte[] data) {
		// Same routing as dataNativeToJava; the time and header arguments are not used here.
		if (mDvrId == dvrId && mDvrId > -1) {
			if (0 <= channel && channel < mChannels.length) {
				if (mChannels[channel] != null) {
					mChannels[channel].decodeAdd(data, frameType, frameNumber);
				} else {
					Log.d(TAG_DEBUG, "channel " + channel + " decoding thread not found");
				}
			}
		}
	}// onRxVideoFrameData()

	/**
	 * Must be set before connect: without it no port reservation is made and connectStart reports
	 * -1.
	 */
	public void tunnelSetAPI(P2PTunnelAPIs api) {
		mTunnelAPIs = api;
	}

	/**
	 * Only logs: known tunnel error codes are written with their constant name, and any other
	 * value is written as a bare number.
	 */
	private void logTunnelFails(String text, int ret) {
		switch (ret) {
		case 0:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_NoERROR (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_INVALID_SID:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_INVALID_SID (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_LEN:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_EXCEED_MAX_LEN (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SESSION:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_EXCEED_MAX_SESSION (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_INITIALIZED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_ALREADY_INITIALIZED (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_NOT_INITIALIZED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_NOT_INITIALIZED (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_FAIL_CREATE_THREAD:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_FAIL_CREATE_THREAD (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_EXCEED_MAX_SERVICE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_EXCEED_MAX_SERVICE (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_BIND_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_BIND_LOCAL_SERVICE (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_LISTEN_LOCAL_SERVICE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_LISTEN_LOCAL_SERVICE (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_UID_UNLICENSE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_UID_UNLICENSE (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_ALREADY_CONNECTED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_ALREADY_CONNECTED (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_DISCONNECTED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_DISCONNECTED (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_UID_NO_PERMISSION:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_UID_NO_PERMISSION (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_ONLINE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_DEVICE_NOT_ONLINE (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_NETWORK_UNREACHABLE:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_NETWORK_UNREACHABLE (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_FAILED_SETUP_CONNECTION:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_FAILED_SETUP_CONNECTION (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_DEVICE_NOT_LISTENING:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_DEVICE_NOT_LISTENING (" + ret + ")");
			break;

		case P2PTunnelAPIs.TUNNEL_ER_LOGIN_FAILED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_LOGIN_FAILED (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_AUTH_FAILED:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_AUTH_FAILED (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_OS_RESOURCE_LACK:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_OS_RESOURCE_LACK (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_UID_NOT_SUPPORT_RELAY:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_UID_NOT_SUPPORT_RELAY (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_INVALID_ARG:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_INVALID_ARG (" + ret + ")");
			break;
		case P2PTunnelAPIs.TUNNEL_ER_AGENT_NOT_SUPPORT:
			Log.d(TAG_DEBUG, text + " returns TUNNEL_ER_AGENT_NOT_SUPPORT (" + ret + ")");
			break;
		case P2PTunnelAPIs.API_ER_ANDROID_NULL:
			Log.d(TAG_DEBUG, text + " returns API_ER_ANDROID_NULL (" + ret + ")");
			break;
		default:
			Log.d(TAG_DEBUG, text + " returns (" + ret + ")");
			break;
		}// switch (ret)
	}// logTunnelFails()
}// ProtocolTunnelEL
