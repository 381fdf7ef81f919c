/*
 * Connects to one device through the IOTC session and AV libraries and runs up to sixteen numbered
 * AV channels, plus one extra channel for recorded-file playback, on a single session id.
 * connect() starts a state-machine thread that opens the session, starts channel 0 with its IO
 * threads and asks the device for its stream set-up. Replies read by channel 0's IO receiver then
 * start the other channels, fill the device statistics and drive remote playback. Each channel
 * runs separate threads for IO control send and receive, video receive and decode, audio playback
 * and microphone send. Each thread loops only while its captured token equals the channel's
 * counter, so every stop method just increments that counter, while IO requests from any thread go
 * into the channel's deque and leave through its IO sender with a retry count. preAlloc creates
 * the channel objects and initialises the libraries, so it has to run before connect.
 */
package com.evvidor.device;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.decoder.util.DecADPCM;
import com.decoder.util.DecG726;
import com.decoder.util.DecMp3;
import com.decoder.util.DecSpeex;
import com.encoder.util.EncADPCM;
import com.encoder.util.EncG726;
import com.encoder.util.EncSpeex;
import com.evvidor.JarKView2016.Tx.AudioDecoder4Tx;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;
import com.evvidor.util.SimpleFunctions;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.NoSuchElementException;

import tw.com.evvidor.DefAVIOCtrlKG;
import tw.com.evvidor.G711;
import tw.com.evvidor.JniKView3;

/**
 * Holds the session-wide state shared by all channels: the session id, the connect state, device
 * details, the audio codec and the channel table. Channel threads read mSID and mConnectState
 * directly, while the connect thread, the IO threads and disconnect write them.
 */
public class ProtocolTxP2P extends ProtocolUnknown {
	/**
	 * Value returned by getProtocolType to identify this protocol.
	 */
	public static final int PROTCOL_TxP2P = 4;
	
	public String mAddress;
	public String mPassword;
	final String TAG_Debug = "[jarKView][ProtocolTxP2P]";
	/**
	 * One AV channel on the shared session. Its five worker threads start lazily, each records the
	 * token of its kind when it begins, and each sets its own thread field back to null on exit,
	 * so a start call made while an old thread is still finishing does nothing.
	 */
	class P2PChannel {
		/**
		 * -1 until clientStart gets an index from the library, and again after clientStop;
		 * volatile because worker threads poll it through getAVIndex while other threads change
		 * it.
		 */
		volatile int mAVIndex;
		volatile int mChannelIndex;
		long mServiceType;
		/**
		 * Identifier passed with every decoded frame; clientStart sets it to the protocol token
		 * plus channel index plus one, e.g. token 100 and channel 2 give 103, so channel 0 never
		 * shares the bare protocol token.
		 */
		int mTokenChannel;
		/**
		 * Stop counters, one per worker kind (IO pair, video, audio receive, audio send); a thread
		 * runs while its captured copy equals the counter and ends at the first check after the
		 * matching stop method increments it.
		 */
		int mTokenChIO;
		int mTokenChVideoRecv;
		int mTokenChAudioRecv;
		int mTokenChAudioSend;
		/**
		 * Session channel reserved for talkback by the audio send thread, -1 when none;
		 * audioSendStop reads it to end the talkback service and to tell the device which channel
		 * to drop.
		 */
		int mAudioSendCh;
		
		/**
		 * False only for the playback channel built by remoteFilePlay; the video thread then skips
		 * the live start request, the quality set-up and the stop request, and reports the source
		 * as playback.
		 */
		boolean mIsLive;
		/**
		 * Frame number of the last intra frame received.
		 */
		int mLastI;
		/**
		 * Quality the device reported in its 803 reply (0 when outside 1 to 5), compared with
		 * mVideoQualitySet, the value liveStart picked, before the video thread asks for a change.
		 */
		int mVideoQualityGet;
		int mVideoQualitySet;
		VideoStatistics mVideoStatistics;
		// Filled by the video, audio and IO threads at once and emptied by the IO sender.
		ConcurrentLinkedDeque<IODataSet> mIODataQueue;
		IDeviceDataRelay ddrVideo;
		
		Thread mThreadIOSend;
		Thread mThreadIORecv;
		Thread mThreadAudioRecv;
		Thread mThreadVideoRecv;
		Thread mThreadAudioSend;
		
		P2PChannel()		{
			mAVIndex = -1;
			mChannelIndex = -1;
			mServiceType = -1; 
			mTokenChannel = 0;
			mTokenChIO = 0;
			mTokenChVideoRecv = 0;
			mTokenChAudioRecv = 0;
			mTokenChAudioSend = 0;
			mAudioSendCh = -1;
			
			mIsLive = true;
			mLastI = -1;
			mVideoQualityGet = 0;
			mVideoQualitySet = 0;
			mVideoStatistics = new VideoStatistics();
			mIODataQueue = new ConcurrentLinkedDeque<IODataSet>();
			ddrVideo = null;
			
			mThreadIOSend = null;
			mThreadIORecv = null;
			mThreadAudioRecv = null;
			mThreadVideoRecv = null;
			mThreadAudioSend = null;
		}
		
		/**
		 * Both the channel and the outer session must be started; returning -1 otherwise lets
		 * every worker loop skip its library calls until clientStart succeeds and stop using the
		 * index as soon as the session id is cleared.
		 */
		int getAVIndex() {
			return ((mChannelIndex < 0 || mSID < 0) ? -1 : mAVIndex);
		}
		
		/**
		 * Opens the AV client on a session channel as user "admin" with the stored password, and
		 * does nothing when the channel number is negative, no session exists or the channel is
		 * already started. On failure only channel 0 changes the connect state and reports it:
		 * timeouts give -4, which the connect thread retries later, a wrong password gives -6, and
		 * any other error gives -1 with the library's code passed along.
		 */
		void clientStart(int nChannelIndex) {
			if (nChannelIndex < 0 || mSID < 0 || mAVIndex >= 0)	{
				return;
			}
			// One-element arrays act as output parameters for the service type and the resend
			// flag, which is set to 1 before the call.
			int[] nServiceType = new int[1];
			int[] pnResend = new int[1];
			pnResend[0] = 1;
			mAVIndex = AVAPIs.avClientStart2(mSID, getUser(), getPassword(), 60, nServiceType, nChannelIndex, pnResend);
			// fail
			if (mAVIndex < 0 || mSID < 0) {
				Log.d(TAG_Debug, "ClientStart("+nChannelIndex+") fails " + mAVIndex);
				if (nChannelIndex == 0) {
					if (mAVIndex == AVAPIs.AV_ER_TIMEOUT
							|| mAVIndex == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
						Log.d("[JarKView]", "[TxP2P][ClientStart] Timeout");
						mConnectState = -4;
						if (mDSN != null) {
							mDSN.dsnDeviceStateChanged(mProtocolToken, -4);
						}						
					} else if (mAVIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
						Log.d("[JarKView]", "[TxP2P][ClientStart] wrong password");
						mConnectState = -6;
						if (mDSN != null) {
							mDSN.dsnDeviceStateChanged(mProtocolToken, -6);
						}						
					} else {
						mConnectState = -1;

						if (mDSN != null) {
							mDSN.dsnAVIODeviceState(mProtocolToken, -1, mAVIndex);
						}
					}
				}
				return;
			}
			// Index and token are stored only after success, so on failure getAVIndex keeps
			// returning -1 and the workers keep waiting.
			mChannelIndex = nChannelIndex;
			mServiceType = nServiceType[0];
			mTokenChannel = mProtocolToken + nChannelIndex + 1;
		}
		/**
		 * Signals the audio receive, video and IO workers but not audio send; callers that may
		 * have talkback running call audioSendStop first, as disconnect does.
		 */
		void clientStop() {
			audioRecvStop();
			liveStop();
			ioStop();
			// Worker threads are signalled first. mAVIndex and mChannelIndex are reset, so
			// getAVIndex reports -1 from here on and a later clientStart starts the channel again.
			int nAVIndex = getAVIndex();
			if (nAVIndex >= 0) {
				AVAPIs.avClientStop(nAVIndex);
				mAVIndex = -1;
				mChannelIndex = -1;
				mServiceType = -1; 
				mTokenChannel = 0;
			}
		}
		/**
		 * Appends at the tail; the IO sender takes items from the head, so commands leave in the
		 * order queued, apart from failed ones put back at the head for another attempt.
		 */
		void ioSend(IODataSet ioDataSet) {
			if (mIODataQueue != null) {
				mIODataQueue.addLast(ioDataSet);
			}
		}
		/**
		 * Retry 0 means a single attempt: after a failure the sender decrements it to -1, which is
		 * not above zero, and drops the item.
		 */
		void ioSendLater(int type, byte[] data) {
			if (mIODataQueue != null) {
				IODataSet ioDataSet = new IODataSet();
				
				ioDataSet.type = type;
				ioDataSet.retry = 0;
				ioDataSet.data = data;
				
				mIODataQueue.addLast(ioDataSet);
			}
		}
		/**
		 * Retry counts total attempts: with retry 4 a command is tried up to four times, one per
		 * 25 ms send pass, before it is dropped; retry 1 gives one attempt, like retry 0.
		 */
		void ioSendLater(int type, int retry, byte[] data) {
			if (mIODataQueue != null) {
				IODataSet ioDataSet = new IODataSet();
				
				ioDataSet.type = type;
				ioDataSet.retry = retry;
				ioDataSet.data = data;
				
				mIODataQueue.addLast(ioDataSet);
			}
		}
		/**
		 * Starts the IO receive and send threads if they are not running; both capture mTokenChIO
		 * and stop together when ioStop increments it. For channel 0 the replies handled here
		 * drive device discovery, channel start-up and playback.
		 */
		void ioStart() {
			// receiving
			if (mThreadIORecv == null) {
				mThreadIORecv = new Thread() {
					// Values outside 1 to 5 are stored as 0, meaning no known quality, so the
					// video thread then requests a change whenever a quality is set.
					void respQuality(int quality) {
						if (quality > 0 && quality <= 5) {
							mVideoQualityGet = quality;
						} else {
							mVideoQualityGet = 0;
						}
					}
					@Override
					public void run() {
						super.run();
						int[] ioType = new int[1];
						// One reused buffer: each reply overwrites it, and the 793 and file-list
						// handlers pass this same array on, so its contents change with the next
						// reply.
						byte[] ioBuffer = new byte[1024];
						// Token taken when the thread starts; ioStop makes this loop end after its
						// current sleep.
						int mTokenThreadIORecv = mTokenChIO;
						while (mTokenThreadIORecv == mTokenChIO) {
							int nAVIndex = getAVIndex();
							if (nAVIndex >= 0) {
								int result = AVAPIs.avRecvIOCtrl(nAVIndex, ioType, ioBuffer, ioBuffer.length, 0);
								// A non-negative result is a reply; its type arrived in ioType[0]
								// and its payload in ioBuffer, and each branch reads fields at
								// fixed little-endian offsets.
								if (result >= 0) {
									// The 809 reply queues 810, 816 and the firmware SDK version
									// request, then starts the remaining channels from the count in
									// its first four bytes.
									if (ioType[0] == 809) {
										{
											IODataSet ioDataSet = new IODataSet();
											ioDataSet.type = 810;
											ioDataSet.retry = 2;
											ioDataSet.data = new byte[8];
											ioSend(ioDataSet);
										}
										{
											IODataSet ioDataSet = new IODataSet();
											ioDataSet.type = 816;
											ioDataSet.retry = 2;
											ioDataSet.data = new byte[4];
											ioSend(ioDataSet);
										}
										ioSendLater(DefAVIOCtrlKG.IOTYPE_KG_REQ_FWSDKVER, 2, new byte[4]);
										// The channel count is the little-endian int at offset 0;
										// the other channels are started on this thread, so
										// further replies wait until their clientStart calls
										// return.
										channelAmountReceived(Packet.byteArrayToInt_Little(ioBuffer, 0));	// channel amount
									} else if (ioType[0] == 793) {
										// Search results and file lists are handed on raw only
										// when mRFL is set; otherwise they are dropped.
										if (mRFL != null) {
											mRFL.rflFound(793, ioBuffer);
										}
									} else if (ioType[0] == DefAVIOCtrlKG.IOTYPE_KG_RESP_FILELIST) {
										if (mRFL != null) {
											mRFL.rflFound(DefAVIOCtrlKG.IOTYPE_KG_RESP_FILELIST, ioBuffer);
										}
									} else if (ioType[0] == 795) {
										remotePlayResponse(ioBuffer);
									} else if (ioType[0] == 811) {
										// The codec at offset 4 goes into the shared mAudioCodec,
										// which the audio receive thread uses when a packet
										// carries codec 0 and the send thread reads once when
										// talkback starts.
										mAudioCodec = Packet.byteArrayToInt_Little(ioBuffer, 4);
									} else if (ioType[0] == 817) {
										// Layout of the 817 reply: model in bytes 0 to 15, vendor
										// in 16 to 31, version int at 32, storage total at 40 and
										// free at 44. The names are cut at the first zero byte and
										// the version is shown as hex, so 0x1234 reads "1234";
										// qualityChange later inspects that hex text.
										System.arraycopy(ioBuffer, 0, p2pDeviceModel, 0, 16);
										System.arraycopy(ioBuffer, 16, p2pDeviceVendor, 0, 16);
										p2pDeviceVersion = Packet.byteArrayToInt_Little(ioBuffer, 32);
										p2pDeviceSdFree  = Packet.byteArrayToInt_Little(ioBuffer, 44);
										p2pDeviceSdTotal = Packet.byteArrayToInt_Little(ioBuffer, 40);
										mDeviceStatistics.deviceName = byteToString(p2pDeviceModel);
										mDeviceStatistics.deviceVendor = byteToString(p2pDeviceVendor);
										mDeviceStatistics.deviceVersion = Integer.toHexString(p2pDeviceVersion);
										mDeviceStatistics.deviceStorageFree = Integer.toString(p2pDeviceSdFree);
										mDeviceStatistics.deviceStorageTotal = Integer.toString(p2pDeviceSdTotal);
									} else if (ioType[0] == -251657439) {
										if (result == 12) {
											mDeviceStatistics.versionAVAPI = ioBuffer[3]+"."+ioBuffer[2]+"."+ioBuffer[1]+"."+ioBuffer[0];
											mDeviceStatistics.versionIOTCAPI = ioBuffer[7]+"."+ioBuffer[6]+"."+ioBuffer[5]+"."+ioBuffer[4];
										}
									} else if (ioType[0] == 803) {
										// Quality is the signed byte at offset 4 of the 803 reply;
										// respQuality keeps it only in the range 1 to 5.
										int quality =  ioBuffer[4];
										respQuality(quality);
									}
								} else if (mTokenThreadIORecv == mTokenChIO) {
									// After a failed receive the loop waits here and again at the
									// end of the pass, so an idle channel is polled about every
									// 200 ms rather than 100 ms.
									mSimpleFunction.sleep(100);
								}
							}
							// Every pass sleeps 100 ms, so at most about ten replies a second are
							// handled; it also paces the loop while the AV index is not yet valid.
							mSimpleFunction.sleep(100);
						}
						// Clearing the field on exit lets a later ioStart create a new receiver;
						// until the loop ends, ioStart leaves this thread alone.
						mThreadIORecv = null;
					}
				};
				mThreadIORecv.start();
			}
			// sending
			if (mThreadIOSend == null) {
				// The sender handles one queued command per 25 ms pass while the channel has an AV
				// index and sends nothing until then, so commands queued before clientStart
				// succeeds wait in the queue.
				mThreadIOSend = new Thread() {
					@Override
					public void run() {
						super.run();
						int mTokenThreadIOSend = mTokenChIO;
						boolean isInited = false;
						while (mTokenThreadIOSend == mTokenChIO) {
							int nAVIndex = getAVIndex();
							if (nAVIndex >= 0)	{
								// The first pass with a valid index queues type 255 carrying the
								// channel number, with 40 attempts on channel 0 and one elsewhere.
								// It goes to the tail, so anything queued earlier is sent first,
								// and no other command is sent on that pass.
								if (!isInited) {
									isInited = true;
									if (mChannelIndex == 0) {
										ioSendLater(255, 40, Packet.intToByteArray_Little(mChannelIndex));
									} else {
										ioSendLater(255, 1, Packet.intToByteArray_Little(mChannelIndex));
									}
								}
								else if (!mIODataQueue.isEmpty()) {
									try {
										// Removed before sending; the AV index is read again for
										// the call because clientStop can reset it at any time.
										IODataSet ioDataSet = mIODataQueue.removeFirst();
										int result = AVAPIs.avSendIOCtrl(getAVIndex(), ioDataSet.type, ioDataSet.data, ioDataSet.data.length);
										if (result < 0) {
											Log.d(TAG_Debug, "[ThreadSendIO] "+getAVIndex()+" send fail: type " + ioDataSet.type + ", length " + ioDataSet.data.length);
											// A failed command goes back to the head with one
											// attempt fewer, so later commands wait until it
											// succeeds or runs out of attempts.
											if (--ioDataSet.retry > 0) {
												mIODataQueue.addFirst(ioDataSet);
											}
										} else {
											Log.d(TAG_Debug, "[ThreadSendIO] "+getAVIndex()+" send complete: type " + ioDataSet.type + ", length " + ioDataSet.data.length);
										}
									} catch (NoSuchElementException ex) {
										// queue emptied by another thread
									}
								}
							}
							// 25 ms per pass caps the sender at about forty commands a second per
							// channel.
							mSimpleFunction.sleep(25);
						}
						// Commands still queued when the loop ends are discarded, not sent.
						if (!mIODataQueue.isEmpty()) {
							mIODataQueue.clear();
						}
						mThreadIOSend = null;
					}
				};
				mThreadIOSend.start();
			}
		}
		/**
		 * Only signals: the IO threads exit at their next check, up to one sleep later, and clear
		 * their own fields; the sender empties the queue on its way out.
		 */
		void ioStop() {
			mTokenChIO++;
		}
		void audioRecvStart() {
			if (mThreadAudioRecv == null) {
				mThreadAudioRecv = new Thread() {
                    // Size of the receive buffer in bytes and of the G711 output in samples, so
                    // each G711 packet yields up to 1920 samples.
                    private int AudioBufferSize = 1920;
					AudioTrack audioTrack;
					// The sample-rate code sits above the two low bits of the header byte.
					// Example: header 14 shifts to 3, giving 16000 Hz; unknown codes fall back to
					// 8000.
					int audioSampleRateFromHeader(byte header) {
						int sample = header >>> 2;
						int rate = 8000;
						switch (sample) {
						case 1:
							rate = 11025;
							break;
						case 2:
						case 34:
							rate = 12000;
							break;
						case 3:
							rate = 16000;
							break;
						case 4:
							rate = 22050;
							break;
						case 5:
							rate = 24000;
							break;
						case 6:
							rate = 32000;
							break;
						case 7:
							rate = 44100;
							break;
						case 8:
							rate = 48000;
							break;
						case 0:
						default:
							rate = 8000;
							break;
						}
						return rate;
					}
					// Bit 0 selects the channel count: 0 gives mono (1), 1 gives stereo (2);
					// header 14 has it clear, so one channel.
					int audioChannelsFromHeader(byte header) {
						int ch = header & 0x01;
						return ch + 1;
					}
					// Bit 1 selects 16-bit samples, otherwise 8-bit; header 14 has it set, so 16
					// bits.
					int audioBitsFromHeader(byte header) {
						int bits = 8;
						if ((header & 0x02) == 0x02) {
							bits = 16;
						}
						return bits;
					}
					// Sizes the track to the platform's minimum buffer for the format and returns
					// false when that size or the track cannot be obtained. The track starts
					// playing at once in streaming mode, so each later write is played as soon as
					// it is buffered.
					boolean audioDevInit(int samplerate, int audiobits, int audiochannel) {
						int nChannel = (audiochannel == 2) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
						int nAudioBit = (audiobits == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
						
						int nMinBufSize = AudioTrack.getMinBufferSize(samplerate, nChannel, nAudioBit);
						if (nMinBufSize == AudioTrack.ERROR_BAD_VALUE || nMinBufSize == AudioTrack.ERROR)
						{
							return false;
						}
						try {
							Log.d("AudioDevInit", samplerate+", "+nChannel+", "+nAudioBit);
							audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, nChannel, nAudioBit, nMinBufSize,
									AudioTrack.MODE_STREAM);
						} catch (IllegalArgumentException ex) {
							ex.printStackTrace();
							return false;
						}
						
						// Full volume on both sides before play starts.
						audioTrack.setStereoVolume(1.0f, 1.0f);
						audioTrack.play();
						return true;
					}
					
					@Override
					public void run() {
						super.run();
						boolean isAduioRecvInited = false;
						boolean isAudioDecodeInited = false;
						// Captured once; the unsupported-codec and device-failure branches
						// overwrite it before leaving the loop with break, and the final log shows
						// its value.
						int nTokenThreadAudioRecv = mTokenChAudioRecv;
						int nAVIndex = -1;

						// Per-codec output buffers: ADPCM yields 640 bytes per packet, Speex 160
						// samples, MP3 up to 65535 bytes and G726 up to 2048 bytes; the G711 array
						// holds one sample per input byte.
						byte[] audioRecvBuffer = new byte[AudioBufferSize];
						byte[] audioRecvInfo = new byte[24];
						byte[] audioADPCM =  new byte[640];
						short[] audioSpeex = new short[160];
						byte[] audioMP3 =  new byte[0xFFFF];
						byte[] audioG726 = new byte[2048];
						short[] audioG711 = new short[AudioBufferSize];

						long[] audioG726BufferSize = new long[1];
						int[] pFrameNumber = new int[1];
						int nRecvErrorCount = 0;
						G711 g711Decoder=null;
						int i=0;
						AudioDecoder4Tx.ThreadG711aDecode g711aThreadDec=null;
						int nAudioCodec = 0;
						
						Log.d("audioRecv", ""+mTokenChAudioRecv);
						while (nTokenThreadAudioRecv == mTokenChAudioRecv)
						{
							nAVIndex = getAVIndex();
							if (nAVIndex >= 0)
							{
								if (isAduioRecvInited == false)
								{
									// On the first pass with a valid AV index the thread queues
									// request 768 with the channel number and four attempts; the
									// matching 769 is queued on exit only if this happened.
									isAduioRecvInited = true;
									Log.d("............", "Init audio decoding...");
									ioSendLater(768, 4, Packet.intToByteArray_Little(mChannelIndex));
								}
								// Receives one audio packet; the 24-byte info block carries the
								// codec as a short at offset 0 and the format header byte at
								// offset 2.
								int nAudioRecvSize = AVAPIs.avRecvAudioData(nAVIndex, audioRecvBuffer, audioRecvBuffer.length, audioRecvInfo, audioRecvInfo.length, pFrameNumber);
								if (nAudioRecvSize > 0)
								{
									nAudioCodec = Packet.byteArrayToShort_Little(audioRecvInfo, 0);
									
									Log.d("............", "audio received "+pFrameNumber[0]+", "+nAudioRecvSize+", ["+audioRecvInfo[0]+", "+audioRecvInfo[1]+", "+audioRecvInfo[2]+", "+audioRecvInfo[3]+"]");

									// A codec of 0 falls back to the value learned from the 811
									// reply; a positive codec replaces the shared value, so
									// talkback later encodes in the same format. Negative values
									// pass through unchanged and hit the unsupported branch on the
									// first packet.
									if (nAudioCodec == 0) {
										nAudioCodec = mAudioCodec;
									} else if (nAudioCodec > 0) {
										mAudioCodec = nAudioCodec;
									}

									// Decoder and audio track are set up once, from the first
									// packet's codec and header byte.
									if (isAudioDecodeInited == false)
									{
										isAudioDecodeInited = true;

										int nSampleRate = audioSampleRateFromHeader(audioRecvInfo[2]);
										int nAudioBit = audioBitsFromHeader(audioRecvInfo[2]);
										int nChannel = audioChannelsFromHeader(audioRecvInfo[2]);
										if (nAudioCodec == 139) {
											DecADPCM.ResetDecoder();
										}else if (nAudioCodec == 140) {
											// PCM needs no decoder
										} else if (nAudioCodec == 141) {
											DecSpeex.InitDecoder(nSampleRate);
										}else if (nAudioCodec == 142) {
											DecMp3.InitDecoder(nSampleRate, nAudioBit);
										}else if (nAudioCodec == 143) {
											DecG726.g726_dec_state_create((byte)0, (byte)2);
										}else if (nAudioCodec == 0x90)
									    {
											if (g711Decoder == null) {
												g711Decoder = new G711();
											}
									    }
										else if (nAudioCodec == 0x8a) {//Tx custom G711a
											if (g711Decoder == null) {
												g711Decoder = new G711();
											}
									    }
										else if (nAudioCodec == 0x91)
										{
											if (g711Decoder == null) {
												g711Decoder = new G711();
											}
									    } 
										else {
											// Unsupported codec: the loop ends at once, but the
											// cleanup below still runs, queuing 769 and releasing
											// only what was created.
											nTokenThreadAudioRecv = -1;
											Log.d(getName(), "aduio codec ["+nAudioCodec+"] not supported");
											break;
										}
										
										// If the track cannot be made the thread ends the same
										// way; the codec decoder created just above is still
										// released in cleanup because the decode flag is already
										// set.
										if (audioDevInit(nSampleRate, nAudioBit, nChannel) == false)
										{
											nTokenThreadAudioRecv = -1;
											Log.d(getName(), "aduio Device init failed");
											break;
										}
									}

									if (nAudioCodec == 139)
									{
										// ADPCM output is written as a fixed 640 bytes whatever
										// the packet size, while PCM below is written exactly as
										// received.
										DecADPCM.Decode(audioRecvBuffer, nAudioRecvSize, audioADPCM);
										audioTrack.write(audioADPCM, 0, 640);
									}
									else if (nAudioCodec == 140)
									{
										audioTrack.write(audioRecvBuffer, 0, nAudioRecvSize);
									}
									else if (nAudioCodec == 141)
									{
										DecSpeex.Decode(audioRecvBuffer, nAudioRecvSize, audioSpeex);
										audioTrack.write(audioSpeex, 0, 160);
									}
									else if (nAudioCodec == 142)
									{
										int nDecodeSize = DecMp3.Decode(audioRecvBuffer, nAudioRecvSize, audioMP3);
										audioTrack.write(audioMP3, 0, nDecodeSize);
									}
									else if (nAudioCodec == 143)
									{
										DecG726.g726_decode(audioRecvBuffer, nAudioRecvSize, audioG726, audioG726BufferSize);
										audioTrack.write(audioG726, 0, (int)audioG726BufferSize[0]);
									}
									else if(nAudioCodec == 0x90){//G711a, standard
										// The G711 decoders signal success with 0; on success one
										// 16-bit sample per input byte is written, so a 320-byte
										// packet plays as 320 samples. Packets that fail to decode
										// are skipped without a log.
										if(0==g711Decoder.decodeALaw(audioRecvBuffer,audioG711,nAudioRecvSize)){
											audioTrack.write(audioG711, 0, nAudioRecvSize);
										}
							        }
									else if(nAudioCodec == 0x8a){//Tx custom G711a
										if(0==g711Decoder.decodeALaw(audioRecvBuffer,audioG711,nAudioRecvSize)){
											audioTrack.write(audioG711, 0, nAudioRecvSize);
										}
									}
									else if(nAudioCodec == 0x91)//G711u
									{
										if(0==g711Decoder.decodeMicroLaw(audioRecvBuffer,audioG711,nAudioRecvSize)){
											audioTrack.write(audioG711, 0, nAudioRecvSize);
										}
									}

								}
								else
								{
									
									// Only "data not ready" sleeps (5 ms); lost frames and other
									// errors loop straight back into another receive.
									if (nAudioRecvSize == AVAPIs.AV_ER_DATA_NOREADY)
									{
										++ nRecvErrorCount;
										Log.d("............", nRecvErrorCount+" audio receive data not ready");
										mSimpleFunction.sleep(5);
									}
									else if (nAudioRecvSize == AVAPIs.AV_ER_LOSED_THIS_FRAME)
									{
										Log.d("............", "audio receive lost frame " + pFrameNumber[0]);
									}
									else
									{
										Log.d("............", "audio receive error " + nAudioRecvSize);
									}
								}
							}
						}

						if (i != 0) {
							g711aThreadDec.stopRun();
						}

						// The stop request matches the start request queued above, and it goes out
						// only if the IO sender is still running to take it.
						if (isAduioRecvInited == true)
						{ 
							ioSendLater(769, 1, Packet.intToByteArray_Little(mChannelIndex));
						}

						// The track is stopped before release and the field cleared.
						if (audioTrack != null)
						{
							audioTrack.stop();
							audioTrack.release();
							audioTrack = null;
						}

						// Only Speex, MP3 and G726 hold decoder state that needs releasing; ADPCM,
						// PCM and the G711 objects need nothing here.
						if (isAudioDecodeInited)
						{
							if (nAudioCodec == 139)
							{
							}
							else if (nAudioCodec == 140)
							{

							}
							else if (nAudioCodec == 141)
							{
								DecSpeex.UninitDecoder();
							}
							else if (nAudioCodec == 142)
							{
								DecMp3.UninitDecoder();
							}
							else if (nAudioCodec == 143)
							{
								DecG726.g726_dec_state_destroy();
							}
						}
						Log.d("audioRecvStop", nTokenThreadAudioRecv+", "+mTokenChAudioRecv);
						
						// Clearing the field lets a later audioRecvStart begin a new thread.
						mThreadAudioRecv = null;
					}

				};

				mThreadAudioRecv.start();
			}
		}
		/**
		 * Only increments the token; the thread ends once its current receive returns.
		 */
		void audioRecvStop() {
			Log.d("audioRecvStop", mAVIndex+", "+mChannelIndex+", "+mTokenChAudioRecv);
			mTokenChAudioRecv++;
		}

		//-----------------------------------------------------------------------	
		class ThreadAudioSend {
		}
		/**
		 * Talkback: the thread takes a free session channel, tells the device about it with
		 * request 848 and starts an AV server there with avServStart until it succeeds or
		 * audioSendStop changes the token. It then chooses an encoder from mAudioCodec, records 8
		 * kHz mono 16-bit audio from the microphone and sends each encoded block with a frame-info
		 * header. Every exit path runs the same cleanup, which releases only the recorder,
		 * encoder, server and channel actually set up.
		 */
		void audioSendStart() {
			if (mThreadAudioSend == null) {
				mThreadAudioSend = new Thread() {
					@Override
					public void run() {
						super.run();
						Log.d("========== [send audio] ==========",  "enter audio send");
						int nTokenThreadAudioSend = mTokenChAudioSend;
						// Stored on the channel, not locally, so audioSendStop can see it and end
						// the pending service.
						mAudioSendCh = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSID);
						int nAudioSendIndex = -1;
						if (mAudioSendCh < 0) {
							// A failed channel lookup changes the local token so that setup and
							// the send loop are skipped and the thread goes straight to cleanup.
							nTokenThreadAudioSend = -1;
							Log.d("========== [send audio] ==========", "can not get free channel");
						}
						else
						{
							// The payload is 8 bytes with the talkback channel as a little-endian
							// int in the first four; audioSendStop builds the same layout for 849.
							IODataSet ioDataSet = new IODataSet();
							byte[] result = new byte[8];
							
							byte[] ch = Packet.intToByteArray_Little(mAudioSendCh);
							System.arraycopy(ch, 0, result, 0, 4);
							
							ioDataSet.type = 848;
							ioDataSet.retry = 1;
							ioDataSet.data = result;
							ioSend(ioDataSet);
							
							Log.d("========== [send audio] ==========", "try to start speak at " + mAudioSendCh);
							// The request is resent after each of the first three failed starts;
							// from the fourth failure on the loop keeps calling avServStart
							// without resending until it succeeds or the token changes.
							int nRetryStart = 0;
							while ((nTokenThreadAudioSend == mTokenChAudioSend)
									&& nAudioSendIndex < 0)
							{
								// Timeout 15, no account and no password; a negative result is a
								// failed start.
								nAudioSendIndex = AVAPIs.avServStart(mSID,
										null, null, 15, 0, mAudioSendCh);
								if (nAudioSendIndex < 0)
								{
									++nRetryStart;
									if (nRetryStart < 4) {
										ioSend(ioDataSet);
									}
									Log.d("========== [send audio] ==========", "start speak unsuccessful "
											+ mAudioSendCh + ", " + nAudioSendIndex);
								}
							}
							if(nAudioSendIndex >= 0){
								Log.d("========== [send audio] ==========", "get audio send ch,Index=" + mAudioSendCh + ","
										+ nAudioSendIndex);
							}
						}
						
						int nAudioRecLength = 0;
						AudioRecord audioRecorder = null;
						G711 g711Encoder = null;
						
						byte[] audioByteBuffer = new byte[640];
						short[] audioShortBuffer = new short[160];
						byte[] audioEncodeBuffer = new byte[2048];

						long[] g726EncodeSize = new long[1];
						
						// The codec is read once here, so talkback uses whatever the 811 reply or
						// received audio set before the thread started; with 0 or MP3 (142) no
						// encoder matches and the thread ends without recording.
						int nAudioCodec = mAudioCodec;
						if (nTokenThreadAudioSend == mTokenChAudioSend)
						{
							// Minimum buffer for 8 kHz mono 16-bit recording, used as the
							// recorder's buffer size.
							int nMinBufferSize = AudioRecord.getMinBufferSize(8000,
									AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT);

							// Read sizes: 640 bytes is 320 samples, 40 ms at 8 kHz; Speex reads
							// 160 shorts, 20 ms; G726 reads 320 bytes, 160 samples, 20 ms.
							if (nAudioCodec == 139)
							{
								nAudioRecLength = 640;
								EncADPCM.ResetEncoder();
								Log.d("========== [send audio] ==========", "Codec = ADPCM");
							}
							else if (nAudioCodec == 140)
							{
								nAudioRecLength = 640;
								Log.d("========== [send audio] ==========", "Codec = PCM");
							}
							else if (nAudioCodec == 141)
							{
								nAudioRecLength = 160;
								EncSpeex.InitEncoder(8);
								Log.d("========== [send audio] ==========", "Codec = Speex");
							}
							else if (nAudioCodec == 143)
							{
								nAudioRecLength = 320;
								EncG726.g726_enc_state_create((byte)0, (byte)2);
								Log.d("========== [send audio] ==========", "Codec = G726");
							}
							else if (nAudioCodec == 0x90)
							{
								nAudioRecLength = 640;
								g711Encoder = new G711();
								Log.d("========== [send audio] ==========", "Codec = G711a");
							}
							else if (nAudioCodec == 0x8a)//Tx custom G711a
							{
								nAudioRecLength = 640;
								g711Encoder = new G711();
								Log.d("========== [send audio] ==========", "Codec = Tx G711a");
							}
							else if (nAudioCodec == 0x91 || nAudioCodec == 0x89)//G711u
							{
								nAudioRecLength = 640;
								g711Encoder = new G711();
								Log.d("========== [send audio] ==========", "Codec = G711u");
							} else {
								nTokenThreadAudioSend = -1;
								Log.d("========== [send audio] ==========", "Codec = "+nAudioCodec);
							}
							
							if (nTokenThreadAudioSend == mTokenChAudioSend)
							{
								audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
										8000, AudioFormat.CHANNEL_IN_MONO,
										AudioFormat.ENCODING_PCM_16BIT, nMinBufferSize);
								// Without a microphone or its permission the recorder stays
								// uninitialized; the thread then ends and releases what it holds.
								if(audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
								{
									Log.d("========== [send audio] ==========", "AudioRecorder not initialized");
									audioRecorder.release();
									audioRecorder = null;
									nTokenThreadAudioSend = -1;
								}
								else
								{
									audioRecorder.startRecording();
								}
							}
						}
						
						// frame flags: 8 kHz, 16 bit, mono
						byte audioFlag = 2;
						// No sleep: each pass waits on the recorder's read, so the microphone sets
						// the pace. When setup failed the token check fails and the loop never
						// runs.
						while (nTokenThreadAudioSend == mTokenChAudioSend)
						{
							if (nAudioCodec == 139)
							{
								int readSize = audioRecorder.read(audioByteBuffer, 0, nAudioRecLength);
								if (readSize > 0) {
									EncADPCM.Encode(audioByteBuffer, readSize, audioEncodeBuffer);

									byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
									Log.d("========== [send audio] ==========",  "ADPCM sending audio data");
									// ADPCM packs four bytes of 16-bit PCM into one, so 640 bytes
									// read become 160 bytes sent; the frame-info header is sent as
									// 16 bytes here.
									AVAPIs.avSendAudioData(nAudioSendIndex, audioEncodeBuffer,
											readSize/4, sFrameInfo, 16);
								}
							}
							else if (nAudioCodec == 140)
							{
								int readSize = audioRecorder.read(audioByteBuffer, 0, nAudioRecLength);
								if (readSize > 0) {
									byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
									AVAPIs.avSendAudioData(nAudioSendIndex, audioByteBuffer,
											readSize, sFrameInfo, 16);
								}
							}
							else if (nAudioCodec == 141)
							{
								int readSize = audioRecorder.read(audioShortBuffer, 0, nAudioRecLength);
								if (readSize > 0) {
									// Speex reports its own encoded size, which becomes the send
									// length.
									int sizeEncode = EncSpeex.Encode(audioShortBuffer, readSize,
											audioEncodeBuffer);
									byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
									AVAPIs.avSendAudioData(nAudioSendIndex, audioEncodeBuffer,
											sizeEncode, sFrameInfo, 16);
								}
							}
							else if (nAudioCodec == 143)
							{

								int readSize = audioRecorder.read(audioByteBuffer, 0, nAudioRecLength);
								if (readSize > 0) {
									EncG726.g726_encode(audioByteBuffer, readSize, audioEncodeBuffer, g726EncodeSize);
									byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
									AVAPIs.avSendAudioData(nAudioSendIndex, audioEncodeBuffer,
											(int)g726EncodeSize[0], sFrameInfo, 16);
								}
							}
							else if (nAudioCodec == 0x90 || nAudioCodec == 0x8a)//G711a
							{
								int readSize = audioRecorder.read(audioByteBuffer, 0, nAudioRecLength);
								if(readSize > 0){
									 // G711 turns each 16-bit sample into one byte, so the encoded
									 // length is half the bytes read, 640 to 320; the header
									 // length comes from the built array rather than a fixed 16.
									 int ret=g711Encoder.encodeALaw(audioByteBuffer,audioEncodeBuffer,readSize);
									 if(ret==0){
										byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
										AVAPIs.avSendAudioData(nAudioSendIndex, audioEncodeBuffer,
												readSize/2, sFrameInfo, sFrameInfo.length);
									 }
								}
							}
							else if (nAudioCodec == 0x91 || nAudioCodec == 0x89)//G711u
							{
								int readSize = audioRecorder.read(audioByteBuffer, 0, nAudioRecLength);
								if(readSize > 0){
									 int ret=g711Encoder.encodeMicroLaw(audioByteBuffer,audioEncodeBuffer,readSize);
									 if(ret==0){
										byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)nAudioCodec, audioFlag, (byte)0, (byte)0, (int)System.currentTimeMillis());
										AVAPIs.avSendAudioData(nAudioSendIndex, audioEncodeBuffer,
												readSize/2, sFrameInfo, sFrameInfo.length);
									 }
								}
							}
						}
						
						// The recorder is null when setup failed, in which case it was already
						// released above.
						if (audioRecorder != null) {
							audioRecorder.stop();
							audioRecorder.release();
						}

						// A non-zero read size shows an encoder was chosen; only Speex and G726
						// need teardown.
						if (nAudioRecLength > 0)
						{
							if (nAudioCodec == 139)
							{

							}
							else if (nAudioCodec == 140)
							{

							}
							else if (nAudioCodec == 141)
							{
								EncSpeex.UninitEncoder();
							}
							else if (nAudioCodec == 142)
							{

							}
							else if (nAudioCodec == 143)
							{
								EncG726.g726_enc_state_destroy();
							}
						}

						// The AV server index is stopped first, then the session channel is turned
						// off and marked free with -1.
						if (nAudioSendIndex >= 0) {
							AVAPIs.avServStop(nAudioSendIndex);
						}
						if (mAudioSendCh >= 0) {
							IOTCAPIs.IOTC_Session_Channel_OFF(mSID, mAudioSendCh);
							mAudioSendCh = -1;
						}
						Log.d("========== [send audio] ==========",  "exit audio send");

						mThreadAudioSend = null;
					}
				};
				mThreadAudioSend.start();
			}
		}
		/**
		 * Only when a talkback thread holds a channel on an open session does this call avServExit
		 * for it and queue 849 for the device with four attempts. The token always advances, which
		 * ends the thread at its next check, including its start-up retry loop.
		 */
		void audioSendStop() {
			if (mAudioSendCh >= 0
					&& mThreadAudioSend != null
					&& mSID >= 0) {
				AVAPIs.avServExit(mSID, mAudioSendCh);

				byte[] result = new byte[8];
				byte[] ch = Packet.intToByteArray_Little(mAudioSendCh);
				System.arraycopy(ch, 0, result, 0, 4);
				ioSendLater(849, 4, result);
			}
			mTokenChAudioSend++;
		}
		//-----------------------------------------------------------------------

		void liveStart(IDeviceDataRelay ddr) {
			// A call while the video thread runs is ignored along with its relay argument, so a
			// new relay takes effect only after liveStop and the old thread's exit.
			if (mThreadVideoRecv == null) {
				ddrVideo = ddr;
				mThreadVideoRecv = new Thread() {
					// Fields parsed from the frame-info block; width and height stay 0 when the
					// block is 16 bytes or shorter.
					class FrameInfo {
						int frameNumber;
						int frameSizeRecv;

						int codecId;
						boolean frameIsIntra;

						int nWidth;
						int nHeight;
						int nTimeStamp;
					}
					int mTokenThreadVideoRecv;
					final int CodecH264 = 78;
					int[] mOutputBufferSize = new int[1];
					int[] mOutputFrameSize = new int[1];
					int[] mOutputFrameInfoSize = new int[1];
					int[] mOutputFrameNumber = new int[1];
					int mFrameLastWidth = -1;
					int mFrameLastHeight = -1;
					// Starts at Integer.MAX_VALUE so that MAX_VALUE + 1 wraps to MIN_VALUE and
					// matches no frame number: only an intra frame can be decoded first.
					int mFrameDecodedLast = Integer.MAX_VALUE;
					// One receive buffer reused for every frame and handed straight to the
					// decoder, which reads it before the next receive.
					byte[] mBufferVideoRecv = new byte[230400];
					byte[] mVideoFrameInfo = new byte[24];
					boolean mH264Inited = false;
					long mH264Handle = -1;

					@Override
					public void run() {
						super.run();
						boolean isVideoInited = false;
						// Statistics are reset each time the thread starts, and the source follows
						// mIsLive.
						mTokenThreadVideoRecv = mTokenChVideoRecv;
						mVideoStatistics.state = mConnectState;
						if (mIsLive) {
							mVideoStatistics.source = VideoStatistics.SourceLive;
						} else {
							mVideoStatistics.source = VideoStatistics.SourcePlay;
						}
						mVideoStatistics.channel = mChannelIndex;
						mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_f01;
						mVideoStatistics.network = 0;
						mVideoStatistics.decoded = 0;
						mVideoStatistics.receiveOK = 0;
						mVideoStatistics.receiveFail = 0;
						mVideoStatistics.type = 0;
						mVideoStatistics.onlineNumber = 0;
						while (videoRecvContinue()) {
							int nAVIndex = getAVIndex();
							if (nAVIndex >= 0) {
								// Set-up runs once, when the AV index first becomes valid, and
								// only for live video: stale buffered frames are dropped, request
								// 511 is queued with four attempts, a quality change is requested
								// when a quality is set and differs from the last one reported,
								// and request 802 asks for the current setting, answered by 803.
								if (!isVideoInited) {
									isVideoInited = true;
									if (mIsLive) {
										AVAPIs.avClientCleanBuf(nAVIndex);
										ioSendLater(511, 4, Packet.intToByteArray_Little(mChannelIndex));
										// quality set/get
										if (mVideoQualitySet > 0) {
											if (mVideoQualityGet != mVideoQualitySet) {
												qualityChange(mVideoQualitySet);
											}
										}
										ioSendLater(802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mChannelIndex));
									}
								}
								frameRecv();
							}
						}
						// On exit a live channel sends 767 directly rather than through the queue,
						// so it does not depend on the IO sender, whose token clientStop advances
						// at the same time.
						if (isVideoInited) {
							if (mIsLive){
								int nAVIndex = getAVIndex();
								byte[] ioData = Packet.intToByteArray_Little(mChannelIndex);
								int result = AVAPIs.avSendIOCtrl(nAVIndex, 767, ioData, ioData.length);
								Log.d("[JarKView]", "[TxP2P] send io returns " + result);
							}
						}
						if (mH264Inited) {
							mH264Inited = false;
						}
						// The native decoder created by frameDecode is freed once here.
						if (mH264Handle >= 0) {
							mKViewJNI.h264Destroy(mH264Handle);
							mH264Handle = -1;
						}

						mThreadVideoRecv = null;
					}
					// Receives one frame. Intra frames are always decoded, others only when their
					// number is exactly one past the last decoded frame, so after a gap the
					// picture waits for the next intra frame. Example: with 10 last decoded, frame
					// 12 is dropped and so is 13, until an intra frame resets the sequence.
					void frameRecv() {
						int nAVIndex = getAVIndex();
						if (nAVIndex < 0) {
							return;
						}

						int result = AVAPIs.avRecvFrameData2(nAVIndex, mBufferVideoRecv, mBufferVideoRecv.length, mOutputBufferSize, mOutputFrameSize, mVideoFrameInfo, mVideoFrameInfo.length, mOutputFrameInfoSize, mOutputFrameNumber);
						if (result >= 0) {
							// Checked again because the receive call may return after liveStop, so
							// a stopped thread neither decodes nor delivers.
							if (videoRecvContinue()) {
								FrameInfo frameInfo = new FrameInfo();
								frameInfo.frameNumber = mOutputFrameNumber[0];
								frameInfo.frameSizeRecv = result;

								// Frame-info layout: codec short at 0, intra flag in bit 0 of byte
								// 2, online count in byte 4, timestamp int at 12, and width and
								// height ints at 16 and 20 when present.
								frameInfo.codecId = Packet.byteArrayToShort_Little(mVideoFrameInfo, 0);
								frameInfo.frameIsIntra = ((mVideoFrameInfo[2] & 1) == 1);
								frameInfo.nTimeStamp = Packet.byteArrayToInt_Little(mVideoFrameInfo, 12);
								mVideoStatistics.onlineNumber = mVideoFrameInfo[4];

								if (mOutputFrameInfoSize[0] > 16) {
									frameInfo.nWidth = Packet.byteArrayToInt_Little(mVideoFrameInfo, 16);
									frameInfo.nHeight = Packet.byteArrayToInt_Little(mVideoFrameInfo, 20);
								} else {
									frameInfo.nWidth = 0;
									frameInfo.nHeight = 0;
								}
								if (frameInfo.frameIsIntra) {
									++ mVideoStatistics.receiveOK;
									mLastI = frameInfo.frameNumber;
									frameDecode(frameInfo, mBufferVideoRecv);
								} else if (mFrameDecodedLast + 1 == frameInfo.frameNumber) {
									++ mVideoStatistics.receiveOK;
									frameDecode(frameInfo, mBufferVideoRecv);
								}
							}
						} else if (result == AVAPIs.AV_ER_DATA_NOREADY) {
							// Only "data not ready" sleeps (5 ms); every other error is counted as
							// a failed receive and the loop retries at once.
							++ mVideoStatistics.receiveFail;
							mSimpleFunction.sleep(5);
						} else if (result == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" Incomplete Frame");
						} else if (result == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" Losed Frame");
						} else if (result == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" Close By Remote");
						} else if (result == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" Timeout Disconnected");
						} else if (result == AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" Buffer insufficient");
						} else if (result == AVAPIs.AV_ER_MEM_INSUFF) {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" memory insufficient");
						} else {
							++ mVideoStatistics.receiveFail;
							Log.d("[JarKView]", "[TxP2P] "+mChannelIndex+" FrameRecv unknown error");
						}
					}
					
					// Creates the native decoder on the first frame only; a handle of 0 makes
					// every frame return here. The frame number is recorded before decoding, so a
					// frame that fails to decode still counts for the sequence check.
					void frameDecode(FrameInfo frameInfo, byte[] frameData) {
						if (!mH264Inited) {
							mH264Inited = true;
							mH264Handle = mKViewJNI.h264CreateFullHD();
						}
						if (mH264Handle == 0) {
							return;
						}
						int[] pintOutWH = new int[2];
						mFrameDecodedLast = frameInfo.frameNumber;
						int nTimeStamp = frameInfo.nTimeStamp;

						if (mKViewJNI.h264VideoDecodeToBuffer(mH264Handle, frameData, frameInfo.frameSizeRecv, pintOutWH)) {
							int outWidth = pintOutWH[0];
							int outHeight = pintOutWH[1];
							// Output holds one int per pixel, delivered as ARGB_8888; e.g. 640 by
							// 360 gives 230400 ints, allocated anew for each frame and handed to
							// the relay.
							int outFrameSize = outWidth * outHeight;
							if (videoRecvContinue() && outFrameSize > 0) {
								int[] pintOutRGB = new int[outFrameSize];
								mKViewJNI.h264VideoCopyFromBuffer(mH264Handle, pintOutRGB);
								if (videoRecvContinue() && ddrVideo != null) {
									++mVideoStatistics.decoded;
									ddrVideo.ddrOnVideoArrived(Integer.valueOf(mTokenChannel), outWidth, outHeight, Bitmap.Config.ARGB_8888, pintOutRGB, frameInfo.nTimeStamp);
								}
							}
						}

					}
					// True while liveStop has not advanced the video token since this thread
					// started.
					private boolean videoRecvContinue() {
						return mTokenThreadVideoRecv == mTokenChVideoRecv;
					}
					// Without a known device name nothing is sent. Names starting with "el" in any
					// letter case get the change only when their hex version text passes a check
					// on its third and fifth characters: the third must be above 'e', or equal to
					// 'e' with the fifth at least '8'. Example: "12e9abcd" has 'e' and 'a', and
					// letters sort above digits, so it passes; "12d9abcd" does not. Other names
					// always get request 800.
					private void qualityChange(int quality) {
						if (mDeviceStatistics == null
								|| mDeviceStatistics.deviceName == null
								|| mDeviceStatistics.deviceName.isEmpty()) {
							return;
						}
						if (mDeviceStatistics.deviceName.startsWith("el")|| mDeviceStatistics.deviceName.startsWith("eL")
								|| mDeviceStatistics.deviceName.startsWith("El") ||mDeviceStatistics.deviceName.startsWith("EL") ) {
							if (mDeviceStatistics.deviceVersion == null
									||mDeviceStatistics.deviceVersion.isEmpty()) {
								return;
							}
							char year = mDeviceStatistics.deviceVersion.charAt(2);
							char month = mDeviceStatistics.deviceVersion.charAt(4);
							if (year < 'e'
									|| (year == 'e'
									&& month < '8')) {
								return;
							}
						}
						Log.d("respQuality", "set Quality "+quality);
						ioSendLater(800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mChannelIndex, (byte)quality));
					}
				};
				mThreadVideoRecv.start();
			}
		}
		/**
		 * Only advances the video token; the thread ends after its current receive or decode and
		 * then frees the decoder.
		 */
		void liveStop() {
			mTokenChVideoRecv++;
		}
	}
	/**
	 * One queued IO control command: its type code, the number of send attempts allowed and the
	 * payload sent as is.
	 */
	class IODataSet {
		int type;
		int retry;
		byte[] data;
	}
	
	/**
	 * The sixteen slots stay null until preAlloc fills them; methods that index the table without
	 * a null check, such as login, need preAlloc first.
	 */
	public ProtocolTxP2P() {
		mP2PChannels = new P2PChannel[16];
		mP2PRemotePlay = null;
		mThreadConnect = null;
		mReferenceCount = 0;
		mTokenDeviceConnect = 0;

		mConnectState = 0;
		mSID = -1;
		mRemotePlayChannelIndex = 0;
		mRemotePlayState = 0;
		mRemotePlayTime = null;
	}

	
	/**
	 * Counts above sixteen are ignored, and so are zero and negatives; otherwise channels 1 to n-1
	 * are started with their IO threads, channel 0 being open already. Example: a count of 4
	 * starts channels 1, 2 and 3.
	 */
	void channelAmountReceived(int channelAmount) {
		Log.d("[JarKView]", "[TxP2P] channel amount received");
		if (channelAmount > mP2PChannels.length) {
			return;
		}
		if (channelAmount > 0) {
			mChannelAmount = channelAmount;
			for (int nChannel = 1; nChannel < channelAmount; ++nChannel) {
				mP2PChannels[nChannel].clientStart(nChannel);
				mP2PChannels[nChannel].ioStart();
			}
		}
	}
	/**
	 * Handles the device's 795 reply for the playback channel made by remoteFilePlay: the command
	 * is the int at offset 0 and its argument the int at offset 4. Only start opens the AV client
	 * and threads; the other commands stop them or update the shown state.
	 */
	void remotePlayResponse(byte[] response) {
		Log.d("[JarKView]", "[remotePlayResponse]");
		if (mP2PRemotePlay != null) {
			int    command    = Packet.byteArrayToInt_Little(response, 0);
			int    playid     = Packet.byteArrayToInt_Little(response, 4);

			switch(command) {
			case 16: // start
				if (mRemotePlayState == DeviceControl.PLAY_CONTROL_play) {
					Log.d("[JarKView]", "[remotePlayResponse] already start");
				} else {
					// The argument is the AV channel the device serves the recording on, accepted
					// from 0 to 31; the video thread runs with mIsLive false. No IO threads are
					// started for this channel.
					if (playid >= 0 && playid < 32) {
						mRemotePlayState = DeviceControl.PLAY_CONTROL_play;
						mP2PRemotePlay.mVideoStatistics.playstate = mRemotePlayState;
						mP2PRemotePlay.clientStart(playid);
						
						// Uses the relay stored by remoteFilePlay.
						mP2PRemotePlay.liveStart(mP2PRemotePlay.ddrVideo);
						mP2PRemotePlay.audioRecvStart();
						Log.d("[JarKView]", "[remotePlayResponse] start");
					}
				}
				break;
				
			// Stop keeps the playback channel object, so a later play control can start it again;
			// end below also drops it.
			case 1: // stop
				if (mP2PRemotePlay != null) {
					mRemotePlayState = DeviceControl.PLAY_CONTROL_stop;
					mP2PRemotePlay.mVideoStatistics.playstate = mRemotePlayState;
					mP2PRemotePlay.liveStop();
					mP2PRemotePlay.audioRecvStop();
					mP2PRemotePlay.clientStop();
					Log.d("[JarKView]", "[remotePlayResponse] stop");
				} else {
					Log.d("[JarKView]", "[remotePlayResponse] already stop");
				}
				break;
				
			// End tears the playback channel down and forgets it, so any later 795 reply only logs
			// that no playback is set up.
			case 7: // end
				if (mP2PRemotePlay != null) {
					mRemotePlayState = DeviceControl.PLAY_CONTROL_end;
					mP2PRemotePlay.mVideoStatistics.playstate = mRemotePlayState;
					mP2PRemotePlay.liveStop();
					mP2PRemotePlay.audioRecvStop();
					mP2PRemotePlay.clientStop();
					mP2PRemotePlay.ddrVideo = null;
					mP2PRemotePlay = null;
					Log.d("[JarKView]", "[remotePlayResponse] end");
				} else {
					Log.d("[JarKView]", "[remotePlayResponse] already end");
				}
				break;
				
			case 0: // pause toggles between paused and playing
				if (mP2PRemotePlay.mVideoStatistics.playstate == DeviceControl.PLAY_CONTROL_pause) {
					mP2PRemotePlay.mVideoStatistics.playstate = DeviceControl.PLAY_CONTROL_play;
				} else {
					mP2PRemotePlay.mVideoStatistics.playstate = DeviceControl.PLAY_CONTROL_pause;
				}
				Log.d("[JarKView]", "[remotePlayResponse] pause "+mP2PRemotePlay.mVideoStatistics.playstate);
				break;
				
			case 240: // next
				Log.d("[JarKView]", "[remotePlayResponse] next");
				break;
				
			// Speed codes match those remoteFilePlayControl sends: 0 to 3 and 17 to 19 each map to
			// one play-control speed value.
			case 4: // speed
				switch(playid) {
				case 0:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_f01;
					break;
				case 1:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_f02;
					break;
				case 2:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_f04;
					break;
				case 3:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_f08;
					break;
				case 17:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_s02;
					break;
				case 18:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_s04;
					break;
				case 19:
					mP2PRemotePlay.mVideoStatistics.playspeed = DeviceControl.PLAY_CONTROL_s08;
					break;
				default:
					Log.d("[JarKView]", "[remotePlayResponse] speed assign error");
					break;
				}
				Log.d("[JarKView]", "[remotePlayResponse] forward");
				break;
				
			case 5: // backward
				Log.d("[JarKView]", "[remotePlayResponse] backward");
				break;
				
			case 6: // seek
				Log.d("[JarKView]", "[remotePlayResponse] seek time");
				break;
				
			default:
				Log.d("[JarKView]", "[remotePlayResponse] unknown "+command);
				break;
			}
		} else {
			Log.d("[JarKView]", "[remotePlayResponse] remotePlay module not found ");
		}
	}
	
	/**
	 * Connect thread, and the counter it compares against; disconnect increments the counter to
	 * stop it.
	 */
	Thread mThreadConnect;
	int mTokenDeviceConnect;
	SimpleFunctions mSimpleFunction = new SimpleFunctions();
	JniKView3 mKViewJNI = new JniKView3();

	// socket identification
	int mSID; 
	/**
	 * 0 until checksession runs, then the session mode with 0x0100 added; videoStatistics maps
	 * 0x0100, 0x0101 and 0x0102 to its network kinds.
	 */
	int    mNetworkType = 0;
	/**
	 * Read by the connect loop: 0 none, 1 connecting, 2 logging in, 3 running; -4, -6, -1 and -9
	 * come from the failures handled in this class and -8 from disconnect.
	 */
	int    mConnectState;

	int    p2pDeviceVersion;
	int    p2pDeviceSdFree;
	int    p2pDeviceSdTotal;
	byte[]  p2pDeviceModel = new byte[16];		
	byte[]  p2pDeviceVendor = new byte[16];
	DeviceControl.DeviceStatistics mDeviceStatistics = new DeviceControl.DeviceStatistics();

	/**
	 * Sixteen numbered channels, plus one separate playback channel made on demand by
	 * remoteFilePlay.
	 */
	P2PChannel[] mP2PChannels;
	P2PChannel mP2PRemotePlay;

	/**
	 * Channel number, state and start time of the current playback, reused by the control and seek
	 * requests.
	 */
	int mRemotePlayChannelIndex;			// Remote Play
	int mRemotePlayState;
	byte[] mRemotePlayTime;

	public int mProtocolToken;		// instance token

	@Override
	public int getProtocolType() {
		return PROTCOL_TxP2P;
	}

	@Override
	public String getAddress() {
		return mAddress;
	}

	@Override
	public String getUser() {
		// The user name is fixed; setUser does nothing.
		return "admin";
	}

	@Override
	public String getPassword() {
		return mPassword;
	}
	@Override
	public int getPort() {
		return 0;
	}

	@Override
	public void setAddress(String address) {
		mAddress = address;
	}
	@Override
	public void setUser(String user) {
	}
	@Override
	public void setPassword(String password) {
		mPassword = password;
	}
	@Override
	public void setPort(int port) {
	}

	@Override
	public void setToken(int nToken) {
		mProtocolToken = nToken;
	}
	@Override
	public int getToken() {
		return mProtocolToken;
	}

	/**
	 * Initialises the session library and, only when that returns 0, the AV library with 48; then
	 * replaces every channel slot with a new channel object and marks the connect type unknown.
	 */
	public void preAlloc() {
		if (IOTCAPIs.IOTC_Initialize2(0) == 0) {
			AVAPIs.avInitialize(48);
		}
		for (int n = 0; n < mP2PChannels.length; ++n) {
			mP2PChannels[n] = new P2PChannel();
		}
		mDeviceStatistics.connectType = DeviceControl.DeviceStatistics.ConnectTypeUnknown;
	}

	/**
	 * Reference counting for shared use; decreasing never goes below 0.
	 */
	@Override
	public int referenceCountIncrease() {
		return ++mReferenceCount;
	}
	int mReferenceCount = 0;
	@Override
	public int referenceCountDecrease() {
		if ((-- mReferenceCount) < 0) {
			mReferenceCount = 0;
		}
		return mReferenceCount;
	}

	@Override
	public int connect() {
		// Starts the connect thread only if none is running and always returns 0; progress is
		// reported through mConnectState and mDSN.
		if (mThreadConnect == null) {
			mThreadConnect = new Thread() {
				// control connection
				int mTokenThreadConnect = mTokenDeviceConnect;

				// Opens a session by UID when none exists and logs in on success. If disconnect
				// advanced the token meanwhile, the session is closed again and the state goes
				// back to 0.
				void connectProc() {
					mConnectState = 1;
					if (mDSN != null) {
						mDSN.dsnDeviceStateChanged(mProtocolToken, 1);
					}
					if (mSID < 0) {
						mSID = IOTCAPIs.IOTC_Connect_ByUID(getAddressReal());
					}
					if (mTokenThreadConnect == mTokenDeviceConnect) {
						if (mSID < 0) {
							Log.d("[JarKView]", "[TxP2P][ConnectThread] ConnectByUID() fail "+mSID);
							mConnectState = -1;
							if (mDSN != null) {
								mDSN.dsnAVIODeviceState(mProtocolToken, 1, mSID);
							}
						} else {
							login();
						}
					} else {
						if (mSID >= 0) {
							IOTCAPIs.IOTC_Session_Close(mSID);
							mSID = -1;
						}
						mConnectState = 0;
					}
				}
				// Starts channel 0 and its IO threads, then queues request 808 with four attempts
				// and moves to state 3. The IO threads start even if clientStart failed, in which
				// case clientStart has already set a failure state.
				void login() {
					mConnectState = 2;
					if (mTokenThreadConnect == mTokenDeviceConnect) {
						Log.d("[JarKView]", "[TxP2P][ConnectThread] login");
						mP2PChannels[0].clientStart(0);
						mP2PChannels[0].ioStart();
						int nAVIndex = mP2PChannels[0].getAVIndex();
						if (nAVIndex >= 0) {
							Log.d("[JarKView]", "[TxP2P][ConnectThread] avClientStart(0) ok");
							if (mTokenThreadConnect == mTokenDeviceConnect) {
								Log.d("[JarKView]", "[TxP2P][ConnectThread] sid("+mSID+") sending request to get support stream");
								mP2PChannels[0].ioSendLater(808, 4, new byte[4]);
								mConnectState = 3;
								if (mDSN != null) {
									mDSN.dsnDeviceStateChanged(mProtocolToken, 3);
								}
							}
						}
					} else {
						if (mSID >= 0) {
							IOTCAPIs.IOTC_Session_Close(mSID);
							mSID = -1;
						}
						mConnectState = 0;
					}
				}
				// Polls the session: on success it refreshes network mode, NAT type, port and
				// remote address in the statistics; on failure it sets state -9, which the loop
				// turns into errorStop.
				void checksession() {
					if (mSID >= 0) {
						St_SInfo stSessionInfo = new St_SInfo();
						int result = IOTCAPIs.IOTC_Session_Check(mSID, stSessionInfo);
						// socket is connected
						if (result >= 0) {
							// Example: mode 2 gives 0x0102, which videoStatistics reports as LAN.
							mNetworkType = stSessionInfo.Mode | 0x0100;
							mDeviceStatistics.connectType = stSessionInfo.Mode;
							mDeviceStatistics.natType = stSessionInfo.NatType;
							mDeviceStatistics.remotePort = Integer.toString(stSessionInfo.RemotePort);
							switch (mDeviceStatistics.connectType) {
							case DeviceControl.DeviceStatistics.ConnectTypeP2P:
								mDeviceStatistics.remoteIP = byteToString(stSessionInfo.RemoteIP);
								break;
							case DeviceControl.DeviceStatistics.ConnectTypeLAN:
								mDeviceStatistics.remoteIP = byteToString(stSessionInfo.RemoteIP);
								break;
							case DeviceControl.DeviceStatistics.ConnectTypeRelay:
								// On a relay connection the remote address is replaced by a fixed
								// label when it matches one in the list; unmatched addresses give
								// an empty string.
								String ip = byteToString(stSessionInfo.RemoteIP);
								if (ip.compareToIgnoreCase("203.0.113.1") == 0) {
									mDeviceStatistics.remoteIP = "USA,1,KG";
								} else if (ip.compareToIgnoreCase("203.0.113.2") == 0) {
									mDeviceStatistics.remoteIP = "GERMANY,1,KG";
								} else if (ip.compareToIgnoreCase("203.0.113.3") == 0) {
									mDeviceStatistics.remoteIP = "TAIWAN,1,KG";
								} else if (ip.compareToIgnoreCase("203.0.113.4") == 0) {
									mDeviceStatistics.remoteIP = "TAIWAN,2,KG";
								} else if (ip.compareToIgnoreCase("203.0.113.3") == 0) {
									mDeviceStatistics.remoteIP = "JAPAN,1,KG";
								} else {
									mDeviceStatistics.remoteIP = "";
								}
								break;
							default:
								mDeviceStatistics.remoteIP = "";
								break;
							}

						} else {
							Log.d(TAG_Debug, "[checkSession] SID = " + mSID + ", result = " + result);
							mConnectState = -9;
							if (mDSN != null) {
								mDSN.dsnAVIODeviceState(mProtocolToken, mConnectState, result);
							}
						}
					}
				}
				// Ends only this thread by making its token one behind. The session and channels
				// stay as they are, and since connectProc opens a session only when mSID is
				// negative, a later connect reuses the existing one.
				void errorStop() {
					mTokenThreadConnect = mTokenDeviceConnect - 1;
				}
				// Nothing to do: disconnect has already advanced the token, so the loop ends at
				// its next check.
				void userStop() {
				}

				@Override
				public void run() {
					super.run();
					// Starting at 40 makes the first pass act at once; afterwards the state is
					// checked once the counter passes 40, about every 41 sleeps of 25 ms, roughly
					// once a second.
					int nCountOfDelay = 40;
					// A new thread starts from no connection, whatever state disconnect or an error
					// stop left behind.
					mConnectState = 0;
					while (mTokenThreadConnect == mTokenDeviceConnect) {
						if ((++ nCountOfDelay) > 40) {
							switch (mConnectState) {
							// no connection
							case 0:
								nCountOfDelay = 0;
								connectProc();
								break;
							// if connecting
							case 1:
								nCountOfDelay = 0;
								break;
							// stream format requested, check session
							case 3:
								nCountOfDelay = 0;
								checksession();
								break;
							// try again connection
							case -4:
								// Timeouts wait longer: the counter keeps rising on every pass
								// until it exceeds 400, about ten seconds, before connecting
								// again.
								if (nCountOfDelay > 400) {
									nCountOfDelay = 0;
									connectProc();
								}
								break;
							// logging in
							case 2:
								nCountOfDelay = 0;
								break;
							default:
								break;

							// Failures -1, -6, -2, -3 and -9 end the thread through errorStop; a
							// state without a case is ignored.
							case -1:
								errorStop();
								break;
							case -6:
								errorStop();
								break;
							case -2:
								errorStop();
								break;
							case -3:
								errorStop();
								break;
							case -9:
								errorStop();
								break;
							case -8:
								userStop();
								break;
							}
						}
						mSimpleFunction.sleep(25);
					}
					Log.d("[JarKView]", "[TxP2P][ConnectThread] exit");
					// disconnect may already have let connect start a newer thread.
					if (mThreadConnect == this) {
						mThreadConnect = null;
					}
				}
			};
			mThreadConnect.start();
		}
		return 0;
	}

	@Override
	public int disconnect() {
		// Only with a connect thread running are the channels torn down: the playback channel
		// first, then every slot is stopped and replaced with a fresh object. The session is
		// closed in any case.
		if (mThreadConnect != null) {
			if(mP2PRemotePlay != null){
				mP2PRemotePlay.liveStop();
				mP2PRemotePlay.audioRecvStop();
				mP2PRemotePlay.ioStop();
				mP2PRemotePlay.clientStop();
				mP2PRemotePlay = null;
			}
			for (int nIndex = 0; nIndex < mP2PChannels.length; ++ nIndex) {
				if (mP2PChannels[nIndex] != null) {
					mP2PChannels[nIndex].liveStop();
					mP2PChannels[nIndex].audioRecvStop();
					mP2PChannels[nIndex].audioSendStop();
					mP2PChannels[nIndex].ioStop();
					mP2PChannels[nIndex].clientStop();
					// Its threads end only at their next check, and until then the stopped channel
					// cannot start again: a later connect gets a fresh one.
					mP2PChannels[nIndex] = new P2PChannel();
				}
			}
			// -8 and the advanced token make the running loop exit, and clearing the field lets a
			// later connect start a new thread.
			mConnectState = -8;
			mTokenDeviceConnect += 1;
			mThreadConnect.interrupt();
			mThreadConnect = null;
		}
		if (mSID >= 0) {
			IOTCAPIs.IOTC_Session_Close(mSID);
			mSID = -1;
		}
		return 0;
	}
	
	/**
	 * Vendor, model and channel count; the strings stay empty until the device's 817 reply has
	 * filled them.
	 */
	@Override
	public String[] getDeviceInfo()	{
		String[] strDeviceInfo = new String[3];
		strDeviceInfo[0] = byteToString(p2pDeviceVendor);
		strDeviceInfo[1] = byteToString(p2pDeviceModel);
		strDeviceInfo[2] = String.valueOf(mChannelAmount);
		return strDeviceInfo;
	}

	/**
	 * Returns -2 when the slot is out of range or empty, otherwise 0, even if the channel's video
	 * thread is already running.
	 */
	@Override
	public int liveStart(IDeviceDataRelay ddr, int nChannelIndex, int streamType) {
		int result = 0;
		if (nChannelIndex >= mP2PChannels.length) {
			result = -2;
		} else if (mP2PChannels[nChannelIndex] == null) {
			result = -2;
		} else {
			// Stream types 1 to 5 are kept as the wanted quality; anything else falls back to 3.
			if (streamType > 0 && streamType <= 5) {
				mP2PChannels[nChannelIndex].mVideoQualitySet = streamType;
			} else {
				mP2PChannels[nChannelIndex].mVideoQualitySet = 3;
			}
			mP2PChannels[nChannelIndex].liveStart(ddr);
		}
		return result;
	}
	@Override
	public void liveStop(int nChannelIndex) {
		if (nChannelIndex < mP2PChannels.length && mP2PChannels[nChannelIndex] != null) {
			mP2PChannels[nChannelIndex].liveStop();
		}
	}

	// ---------------------------------------------------------------------
	int mAudioCodec = 0;
	/**
	 * Applies a mode to the playback channel: 0 on success, 19404 for an unknown mode, 19405 when
	 * no playback exists. Listen and speak each stop the other direction.
	 */
	int audioSwitchPlayback(int nMode) {
		int result = 19405;
		if (mP2PRemotePlay != null) {
			switch (nMode) {
			default:
				result = 19404;
				break;
			case DeviceControl.Audio_Mode_Mute:
				result = 0;
				mP2PRemotePlay.audioRecvStop();
				mP2PRemotePlay.audioSendStop();
				break;
			case DeviceControl.Audio_Mode_Listen:
				result = 0;
				mP2PRemotePlay.audioRecvStart();
				mP2PRemotePlay.audioSendStop();
				break;
			case DeviceControl.Audio_Mode_Speak:
				result = 0;
				mP2PRemotePlay.audioRecvStop();
				mP2PRemotePlay.audioSendStart();
				break;
			}
		}
		return result;
	}
	/**
	 * Playback sources go to audioSwitchPlayback. For live channels -1 means an out-of-range or
	 * empty slot or an unknown mode, and each mode stops the opposite direction before starting
	 * its own.
	 */
	@Override
	public int audioSwitch(int nChannelIndex, int nMode, int source) {
		int result = -1;
		if (source == VideoStatistics.SourcePlay) {
			result = audioSwitchPlayback(nMode);
		} else {
			switch (nMode) {
			default:
				break;
			case DeviceControl.Audio_Mode_Mute: // audio recv/send off
				if (nChannelIndex < mP2PChannels.length &&
						mP2PChannels[nChannelIndex] != null) {
					result = 0;
					mP2PChannels[nChannelIndex].audioRecvStop();
					mP2PChannels[nChannelIndex].audioSendStop();
				}
				break;
			case DeviceControl.Audio_Mode_Listen: // audio recv on
				if (nChannelIndex < mP2PChannels.length &&
						mP2PChannels[nChannelIndex] != null) {
					result = 0;
					mP2PChannels[nChannelIndex].audioRecvStart();
					mP2PChannels[nChannelIndex].audioSendStop();
				}
				break;
			case DeviceControl.Audio_Mode_Speak: // audio send on
				if (nChannelIndex < mP2PChannels.length &&
						mP2PChannels[nChannelIndex] != null) {
					result = 0;
					mP2PChannels[nChannelIndex].audioRecvStop();
					mP2PChannels[nChannelIndex].audioSendStart();
				}
				break;
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------
	@Override
	public int remoteFileSearch(int nSecondsTimeout,
			int[] naChannelList, int nType, long lTimeStart, long lTimeStop) {
		// Queues one 792 request per listed channel on channel 0, each with four attempts; results
		// arrive as 793 replies passed to mRFL.
		if (mP2PChannels[0] != null) {
			for (int nIndex : naChannelList) {
				IODataSet ioDataSet = new IODataSet();
				ioDataSet.type = 792;
				ioDataSet.retry = 4;
				ioDataSet.data = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(nIndex, lTimeStart, lTimeStop, (byte)nType, (byte)0);
				mP2PChannels[0].ioSend(ioDataSet);
			}
			return 0;
		}
		return -1;
	}
	/**
	 * Replaces any earlier playback channel with a new, not-live one, then asks the device through
	 * channel 0 to play with command 16; the AV side starts only when the device answers with a
	 * 795 start. Returns 0 once the request is queued, -1 for a bad index or an empty slot.
	 */
	@Override
	public int remoteFilePlay(IDeviceDataRelay ddr, int nChannelIndex, int nType, byte[] timePlay) {
		int result = -1;
		Log.d("[JarKView]", "[remoteFilePlay]");
		if(mP2PRemotePlay != null) {
			mP2PRemotePlay.liveStop();
			mP2PRemotePlay.audioRecvStop();
			mP2PRemotePlay.ioStop();
			mP2PRemotePlay.clientStop();
			mP2PRemotePlay = null;
		}
		if (nChannelIndex >= 0 && nChannelIndex < mP2PChannels.length) {
			if (mP2PChannels[nChannelIndex] != null) {
				mP2PRemotePlay = new P2PChannel();
				mRemotePlayTime = timePlay;
				mRemotePlayChannelIndex = nChannelIndex;
				mP2PRemotePlay.ddrVideo = ddr;
				mP2PRemotePlay.mIsLive = false;
				IODataSet ioDataSet = new IODataSet();
				ioDataSet.type = 794;
				ioDataSet.retry = 2;
				// Command 16 with argument 0 and the given time, the same encoding the play
				// control below uses.
				ioDataSet.data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 16, 0, timePlay);
				mP2PChannels[0].ioSend(ioDataSet);
				Log.d("[JarKView]", "[remoteFilePlay] request send");
				result = 0;
			} else {
				Log.d("[JarKView]", "[remoteFilePlay] channel unavailable");
			}
		}
		return result;
	}
	/**
	 * Translates a play control into the command and argument of request 794, sent on channel 0.
	 * Returns -2 for an unknown control and -1 without a playback channel or with a bad index.
	 */
	@Override
	public int remoteFilePlayControl(int nChannelIndex, int command) {
		int result = -1;
		if (nChannelIndex >= 0 && nChannelIndex < mP2PChannels.length) {
			if (mP2PRemotePlay != null) {
				byte[] data = null;
				switch (command) {
				case DeviceControl.PLAY_CONTROL_play:
					// Commands here mirror remotePlayResponse: 16 play, 1 stop, 0 pause, 4 speed
					// with the codes 0 to 3 and 17 to 19; end sends the same command as stop.
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 16, 0, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_stop:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 1, 0, mRemotePlayTime);
					Log.d("[JarKView]", "[remoteFilePlayControl] RemotePlay stop "+nChannelIndex);
					break;
				case DeviceControl.PLAY_CONTROL_pause:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 0, 0, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_f01:
				case DeviceControl.PLAY_CONTROL_s01:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 0, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_f02:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 1, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_f04:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 2, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_f08:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 3, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_s02:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 17, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_s04:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 18, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_s08:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 4, 19, mRemotePlayTime);
					break;
				case DeviceControl.PLAY_CONTROL_end:
					data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 1, 0, mRemotePlayTime);
					Log.d("[JarKView]", "[remoteFilePlayControl] RemotePlay end "+nChannelIndex);
					break;
				default:
					return -2;
				}
				// A single attempt through channel 0, whatever channel the playback uses.
				mP2PChannels[0].ioSendLater(794, 1, data);
				result = 0;
			}
		}
		return result;
	}
	/**
	 * Seek asks for command 6 with the new time, only on the current playback channel;
	 * mRemotePlayTime stays unchanged, so a later play control sends the time first given to
	 * remoteFilePlay.
	 */
	@Override
	public int remoteFilePlaySeek(int nChannelIndex, byte[] timePlay) {
		int result = -1;
		if (nChannelIndex >= 0 && nChannelIndex < mP2PChannels.length) {
			if (mP2PChannels[nChannelIndex] != null
					&& nChannelIndex == mRemotePlayChannelIndex) {
				IODataSet ioDataSet = new IODataSet();
				ioDataSet.type = 794;
				ioDataSet.retry = 2;
				ioDataSet.data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(nChannelIndex, 6, 0, timePlay);
				mP2PChannels[0].ioSend(ioDataSet);
				Log.d("[JarKView]", "[remoteFilePlaySeek] request send");
				result = 0;
			}
		}
		return result;
	}

	// ptz control -----------------------------------------------------------	
	@Override
	public int ptzControl(int nChannelIndex, int command, int point) {
		// Returns -1 for an index out of range, -2 for an empty slot and -3 for an unsupported
		// command; otherwise it queues request 4097 once on that channel's own queue, so it needs
		// that channel's IO threads.
		int result = 0;
		if (nChannelIndex < 0) {
			result = -1;
		} else if (nChannelIndex >= mP2PChannels.length) {
			result = -1;			
		} else if (mP2PChannels[nChannelIndex] == null) {
			result = -2;
		} else {
			byte byPTZCommand = 0;
			// Speed is 8 for every move.
			byte byPTZSpeed = 8;
			switch (command) {
			case DeviceControl.PTZ_COMMAND_Stop:
				byPTZCommand = 0;
				break;
			case DeviceControl.PTZ_COMMAND_Down:
				byPTZCommand = 2;
				break;
			case DeviceControl.PTZ_COMMAND_Left:
				byPTZCommand = 3;
				break;
			case DeviceControl.PTZ_COMMAND_Right:
				byPTZCommand = 6;
				break;
			case DeviceControl.PTZ_COMMAND_Up:
				byPTZCommand = 1;
				break;
			default:
				return -3;
			}
			IODataSet ioDataSet = new IODataSet();
			ioDataSet.type = 4097;
			ioDataSet.retry = 1;
			ioDataSet.data = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(byPTZCommand, byPTZSpeed, (byte)0, (byte)0, (byte)0, (byte)nChannelIndex);
			mP2PChannels[nChannelIndex].ioSend(ioDataSet);
		}
		return result;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public VideoStatistics videoStatistics(int source, int nChannelIndex) {
		// Returns the channel's own statistics object after refreshing its state and network kind,
		// so callers see later counter updates; null when the channel is not started or the
		// playback channel does not match.
		VideoStatistics videoStatistics = null;
		if (nChannelIndex >= 0 && nChannelIndex < mP2PChannels.length) {
			if (source == VideoStatistics.SourceLive) {
				if (mP2PChannels[nChannelIndex] != null
						&& mP2PChannels[nChannelIndex].mChannelIndex == nChannelIndex) {
					mP2PChannels[nChannelIndex].mVideoStatistics.state = mConnectState;
					mP2PChannels[nChannelIndex].mVideoStatistics.type = VideoStatistics.TypeAVIO;
					mP2PChannels[nChannelIndex].mVideoStatistics.source = VideoStatistics.SourceLive;
					// Maps mNetworkType from checksession: 0x0102 LAN, 0x0100 P2P, 0x0101 relay,
					// anything else 0.
					if (mNetworkType == 0x0102) {
						mP2PChannels[nChannelIndex].mVideoStatistics.network = VideoStatistics.NetworkLan;
					} else if (mNetworkType == 0x0100) {
						mP2PChannels[nChannelIndex].mVideoStatistics.network = VideoStatistics.NetworkP2P;
					} else if (mNetworkType == 0x0101) {
						mP2PChannels[nChannelIndex].mVideoStatistics.network = VideoStatistics.NetworkRelay;
					} else {
						mP2PChannels[nChannelIndex].mVideoStatistics.network = 0;
					}
					videoStatistics = mP2PChannels[nChannelIndex].mVideoStatistics;
				}
			} else if (source == VideoStatistics.SourcePlay) {
				if (mP2PRemotePlay != null) {
					if (mRemotePlayChannelIndex == nChannelIndex) {
						mP2PRemotePlay.mVideoStatistics.state = mConnectState;
						mP2PRemotePlay.mVideoStatistics.type = VideoStatistics.TypeAVIO;
						mP2PRemotePlay.mVideoStatistics.source = VideoStatistics.SourcePlay;
						mP2PRemotePlay.mVideoStatistics.channel = mRemotePlayChannelIndex;
						if (mNetworkType == 0x0102) {
							mP2PRemotePlay.mVideoStatistics.network = VideoStatistics.NetworkLan;
						} else if (mNetworkType == 0x0100) {
							mP2PRemotePlay.mVideoStatistics.network = VideoStatistics.NetworkP2P;
						} else if (mNetworkType == 0x0101) {
							mP2PRemotePlay.mVideoStatistics.network = VideoStatistics.NetworkRelay;
						} else {
							mP2PRemotePlay.mVideoStatistics.network = 0;
						}
						Log.d("[jarKView][ProtocolTxP2P]","videoStatistics.playstate == "+mP2PRemotePlay.mVideoStatistics.playstate);
						videoStatistics = mP2PRemotePlay.mVideoStatistics;
					}
				}
			}
		}
		return videoStatistics;
	}
	@Override
	public DeviceControl.DeviceStatistics deviceStatistics() {
		return mDeviceStatistics;
	}
	
	/**
	 * For the demo name one of three fixed UIDs is chosen from the current time: a remainder of 2
	 * in the milliseconds picks the first, 1 the second and 0 the third. Any other address is used
	 * unchanged.
	 */
	String getAddressReal() {
		String addressFix = mAddress;
		if (addressFix.compareToIgnoreCase("EvviDor_LiveDemo") == 0) {
			// pick one of the demo devices
			long lTimeMillis = System.currentTimeMillis();
			// After % 3 the value is 0 to 2, so the & 3 below leaves it unchanged.
			lTimeMillis %= 3;
			int nChoice = (int)(lTimeMillis & 3);
			if (nChoice == 2) {
				addressFix = "YOUR_DEMO_UID_1";
			} else if (nChoice == 1) {
				addressFix = "YOUR_DEMO_UID_2";
			} else {
				addressFix = "YOUR_DEMO_UID_3";
			}
		}
		return addressFix;
	}
	
	/**
	 * Reads a zero-terminated byte string: it stops at the first zero byte or the array end, and
	 * each byte becomes one char, so {65, 66, 0, 67} gives "AB".
	 */
	String byteToString(byte[] original) {
		StringBuilder str = new StringBuilder();
		for (int n = 0; n < original.length; ++n) {
			if (original[n] == 0) {
				break;
			}
			str.append((char)original[n]);
		}
		return str.toString();
	}
}
