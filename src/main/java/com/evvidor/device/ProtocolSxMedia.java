/*
 * Connects to a DVR through DvrNet and drives it. A background thread gets a device handle and
 * learns the channel count. The other methods then use that handle for live video, audio,
 * recorded-file search and playback, and pan/tilt moves. Each channel streams into its own
 * H264Decoder from a 16-slot array, created on first use and ended on stop. Live requests made
 * before the channel count is known are kept as bits in mUserChannelLive and replayed by
 * channelUserSelectedStart() once the handle is ready. A token counter ties the connect thread to
 * the current session, and mChannelAmount doubles as the connected flag, zero meaning not
 * connected.
 */
package com.evvidor.device;

import android.util.Log;

import com.ixnovia.net.DvrNet;
import com.ixnovia.net.RemoteFileInfo;
import com.evvidor.jarkview.DeviceControl;
import com.evvidor.jarkview.IDeviceDataRelay;
import com.evvidor.jarkview.VideoStatistics;
import com.evvidor.util.SimpleFunctions;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Calendar;
import java.util.Map;

import tw.com.evvidor.H264Decoder;
import tw.com.evvidor.JniKView3;

public class ProtocolSxMedia extends ProtocolUnknown {
    /**
     * Returns the count after incrementing, so the first caller gets 1.
     */
    @Override
    public int referenceCountIncrease() {
        return ++mReferenceCount;
    }

    /**
     * Clamps at zero so an unmatched decrease cannot drive the count negative, and returns the
     * count after the change.
     */
    @Override
    public int referenceCountDecrease() {
        if (--mReferenceCount < 0) {
            mReferenceCount = 0;
        }
        return mReferenceCount;
    }
    int mReferenceCount = 0;

    @Override
    public int getProtocolType() {
        return DeviceControl.Protocol_Index_SxMedia;
    }

    /**
     * Starts the connect thread only when none is running and returns 0 at once, so a second call
     * while the thread lives does nothing. JniKView3 and DvrNet are created lazily and reused on
     * later connects until disconnect() nulls the DvrNet.
     */
    @Override
    public int connect() {
        if (mThreadConnect == null) {
            if (mJniKView == null) {
                mJniKView = new JniKView3();
            }
            if (mSxMedia == null) {
                mSxMedia = new DvrNet();
            }
            mThreadConnect = new Thread() {
                // Snapshot of the generation token. The thread keeps looping only while this
                // equals mTokenThreadConnect, so bumping the field from disconnect() or
                // connectStop() ends it.
                int mTokenOfThisThread = mTokenThreadConnect;
                // ----------------------------------------------------------
                void connectStart() {
                    // Progress 1 marks a handle request in flight and is reported to the listener
                    // before the blocking call below.
                    mProgressOfConnect = 1;
                    if (mDSN != null) {
                        mDSN.dsnDeviceStateChanged(
                            mTokenOfProtocol, 
                            mProgressOfConnect
                        );
                    }
                    connectSxMedia();
                }
                // ----------------------------------------------------------
                void connectSxMedia() {
                    Map<String, Object> oMap;
                    // disconnect() closes and nulls mSxMedia, perhaps while the handle is being
                    // obtained, so this pass keeps its own reference.
                    DvrNet sxMedia = mSxMedia;
                    if (sxMedia == null) {
                        return;
                    }

                    Log.d(
                            TAG_DEBUG, 
                            "SxMedia.GetDeviceHandle(" + getAddress() + ", " + getPort() + ", " + getUser() + ", " + "***" + ")"
                    );
                    // Blocks until the device answers; the random MAC string made in the
                    // constructor goes along with the credentials.
                    oMap = sxMedia.GetDeviceHandle(
                            getAddress(),
                            getPort(),
                            getUser(),
                            getPassword(),
                            mMacString
                    );
                    if (mTokenOfThisThread != mTokenThreadConnect) {
                        // disconnect() ran meanwhile: the handle is closed and nothing of it kept.
                        sxMedia.CloseDeviceHandle();
                        return;
                    }
                    if (oMap != null) {
                        // The cast unboxes the map value, so it must hold an Integer. Any nonzero
                        // code marks the attempt failed with -1, which ends the thread on its next
                        // pass.
                        int nErrorCode = (int)oMap.get("errorcode");
                        if (nErrorCode != 0) {
                            mProgressOfConnect = -1;
                            Log.d(TAG_DEBUG, "SxMedia.GetDeviceHandle(\"localhost\", port) error code = " + nErrorCode);
                        }
                        else {
                            // The count is parsed from the value's text, so a number or a numeric
                            // string both work. Once it is non-zero, liveStart() starts streams
                            // directly instead of queueing them.
                            mChannelAmount = Integer.valueOf(oMap.get("channel").toString());
                            mProgressOfConnect = 3;
                                        // => 通知 channelUserSelectedStart() 立即啟動影像串流
                            channelUserSelectedStart();
                        }
                    }
                    else {
                        mProgressOfConnect = -1;
                        Log.d(TAG_DEBUG, "SxMedia.GetDeviceHandle(\"localhost\", port) returns null");
                    }
                    // The listener hears the final outcome, 3 or -1, keyed by this instance's
                    // protocol token.
                    if (mDSN != null) {
                        mDSN.dsnDeviceStateChanged(
                                mTokenOfProtocol,
                                mProgressOfConnect
                        );
                    }
                }
                // ----------------------------------------------------------
                void connectStop() {
                    // Bumping the shared token ends this thread's loop; any other thread still
                    // holding the same token stops too.
                    ++mTokenThreadConnect;
                }
                // ----------------------------------------------------------
                @Override
                public void run() {
                    super.run();
                    // Starting at 40 makes the first pass act at once, since the switch runs only
                    // when the counter passes 40; every other pass sleeps 25 ms.
                    int nCountOfDelay = 40;

                    mProgressOfConnect = 0;
                    while (mTokenOfThisThread == mTokenThreadConnect) {
                        if (++nCountOfDelay > 40) {
                            // Traced timing: state 3 restarts the counter at 0, so it is rechecked
                            // every 40 sleeps, about 1 s. States 1 and 2 restart at 30, about 250
                            // ms. State -4 keeps counting from 41 and sleeps until the counter
                            // passes 400, about 360 sleeps or 9 s, before retrying.
                            switch (mProgressOfConnect) {
                                case 0:
                                    nCountOfDelay = 0;
                                    connectStart();
                                    break;

                                case 1:
                                case 2:
                                    nCountOfDelay = 30;
                                    break;

                                case 3:
                                    nCountOfDelay = 0;
                                    break;

                                case -4:
                                    if (nCountOfDelay > 400) {
                                        nCountOfDelay = 0;
                                        connectStart();
                                    }
                                    else {
                                        SimpleFunctions.sleepII(25);
                                    }
                                    break;

                                // Any other state, including the -1 failure, ends the loop instead
                                // of retrying, so a new connect() call is needed.
                                default:
                                    nCountOfDelay = 0;
                                    connectStop();
                                    break;
                            }
                        }
                        else {
                            SimpleFunctions.sleepII(25);
                        }
                    }
                    // Clearing the field lets a later connect() start a fresh thread; while it is
                    // non-null, connect() does nothing. disconnect() clears it at once, so a newer
                    // thread may own it by now.
                    if (mThreadConnect == this) {
                        mThreadConnect = null;
                    }
                }
                // ----------------------------------------------------------
            };
            mThreadConnect.start();
        }
        return 0;
    }

    @Override
    public int disconnect() {
        // The token is bumped before the field is cleared, so a thread still inside
        // GetDeviceHandle sees the mismatch and closes the handle it got.
        if (mThreadConnect != null) {
            ++mTokenThreadConnect;
            mThreadConnect.interrupt();
            mThreadConnect = null;
        }

        if (mSxMedia != null) {
            int c;
            // Every channel below the reported count is stopped before the handle closes, whether
            // it was started or not.
            for (c = 0; c < mChannelAmount; ++c) {
                mSxMedia.StopRealAv(c);
            }
            mSxMedia.CloseDeviceHandle();
            mSxMedia = null;
        }
        // Decoders are ended across the whole array, which also covers channels that were only
        // queued or playing back.
        for (int c = 0; c < mH264Decoders.length; ++c) {
            if (mH264Decoders[c] != null) {
                mH264Decoders[c].end();
                mH264Decoders[c] = null;
            }
        }
        // Resetting to 0 sends later liveStart calls back to queueing, so they do not use the
        // nulled mSxMedia; the channels queued so far had their decoders ended above.
        mChannelAmount = 0;
        // Pending live requests are dropped so a later connect does not start them.
        mUserChannelLive = 0;

        return 0;
    }

    @Override
    public String[] getDeviceInfo() {
        return null;
    }

    /**
     * Channel indexes outside 0..15 are ignored, and 0 is returned in every case. The decoder is
     * created before the device stream is started and bound. Before connect, only the channel's
     * bit is recorded for channelUserSelectedStart().
     */
    @Override
    public int liveStart(IDeviceDataRelay ddr, int nChannelIndex, int streamType) {
        if (nChannelIndex < mH264Decoders.length && nChannelIndex >= 0) {
            if (mH264Decoders[nChannelIndex] == null) {
                mH264Decoders[nChannelIndex] = new H264Decoder(mJniKView, ddr, mTokenOfProtocol, nChannelIndex);
                mH264Decoders[nChannelIndex].start();
            }
            if (mChannelAmount > 0) {
                mSxMedia.StartRealAv(nChannelIndex, 0);
                mSxMedia.videoSetDecoder(nChannelIndex, mH264Decoders[nChannelIndex]);
                Log.d(TAG_DEBUG, "startRealAv(" + nChannelIndex + ")");
            }
            else {
                // Channel n sets bit n, so channel 2 adds 4 to the mask; an int holds all 16
                // channels.
                mUserChannelLive |= (1 << nChannelIndex);
            }
        }
        return 0;
    }

    /**
     * Clears the pending bit even when connected. It stops the device stream only for channels
     * within the reported count, then ends the decoder.
     */
    @Override
    public void liveStop(int nChannelIndex) {
        if ((nChannelIndex >= 0) && (nChannelIndex < mH264Decoders.length)) {
            mUserChannelLive &= ~(1 << nChannelIndex);
            Log.d(TAG_DEBUG, "disable " + nChannelIndex + ", flag = " + mUserChannelLive);
            if ((mChannelAmount > 0) && (nChannelIndex < mChannelAmount)) {
                mSxMedia.StopRealAv(nChannelIndex);
            }
            if (mH264Decoders[nChannelIndex] != null) {
                mH264Decoders[nChannelIndex].end();
                mH264Decoders[nChannelIndex] = null;
            }
        }
    }

    /**
     * Returns 19405 when a setting was sent and 19406 when the channel is not below
     * mChannelAmount, which holds for every channel before connect. Speak or any unknown mode
     * gives 19404. A listen request whose source is neither live nor playback sends nothing yet
     * still returns 19405.
     */
    @Override
    public int audioSwitch(int nChannelIndex, int nMode, int source) {
        int nResult = 19406;
        switch (nMode) {
            case DeviceControl.Audio_Mode_Mute:
                if (nChannelIndex < mChannelAmount) {
                    mSxMedia.audioSetting(0, -1);
                    nResult = 19405;
                }
                break;
            case DeviceControl.Audio_Mode_Listen:
                if (nChannelIndex < mChannelAmount) {
                    if (source == VideoStatistics.SourceLive) {
                        mSxMedia.audioSetting(1, nChannelIndex);
                    }
                    else if(source == VideoStatistics.SourcePlay){
                        mSxMedia.audioSetting(2, nChannelIndex);
                    }
                    nResult = 19405;
                }
                break;
            case DeviceControl.Audio_Mode_Speak:
            default:
                nResult = 19404;
                break;
        }
        return nResult;
    }

    /**
     * Converts the millisecond bounds to local calendar fields and 14-digit strings, and searches
     * one channel. The result array goes straight to mRFL if set. Nothing is searched without a
     * handle, and 0 is returned either way.
     */
    @Override
    public int remoteFileSearch(int nSecondsTimeout, int[] naChannelList, int nType, long lTimeStart, long lTimeStop) {
        if (mSxMedia != null) {
            String startTime;
            String endTime;
            int nCH;

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarStop = Calendar.getInstance();
            calendarStart.setTimeInMillis(lTimeStart);
            calendarStop.setTimeInMillis(lTimeStop);

            // Calendar.MONTH counts from 0, hence the +1 so January prints as 01.
            startTime = String.format(szFormatYYYYMMDDHHmmss
                , calendarStart.get(Calendar.YEAR)
                , calendarStart.get(Calendar.MONTH) + 1
                , calendarStart.get(Calendar.DAY_OF_MONTH)
                , calendarStart.get(Calendar.HOUR_OF_DAY)
                , calendarStart.get(Calendar.MINUTE)
                , calendarStart.get(Calendar.SECOND)
            );
            endTime = String.format(szFormatYYYYMMDDHHmmss
                , calendarStop.get(Calendar.YEAR)
                , calendarStop.get(Calendar.MONTH) + 1
                , calendarStop.get(Calendar.DAY_OF_MONTH)
                , calendarStop.get(Calendar.HOUR_OF_DAY)
                , calendarStop.get(Calendar.MINUTE)
                , calendarStop.get(Calendar.SECOND)
            );
            // Only naChannelList[0] is read and turned into a one-bit mask: channel 0 gives 1,
            // channel 3 gives 8, and a negative entry also leaves 1. An empty array makes the
            // index throw.
            nCH = 1;
            if (naChannelList[0] > 0) {
                nCH <<= naChannelList[0];
            }
            Log.d(TAG_DEBUG, "Searching " + nCH + " from " + startTime + " to " + endTime);
            RemoteFileInfo[] result = mSxMedia.SearchFileList(1, nCH, startTime, endTime);
            if(mRFL != null){
            	mRFL.rflFound(result);
            }
        }
        return 0;
    }

    /**
     * Acts only when connected and the channel fits both the reported count and the 16 decoder
     * slots. Otherwise it returns 0 without effect, the same value as on success.
     */
    @Override
    public int remoteFilePlay(IDeviceDataRelay ddr, int nChannelIndex, int nType, byte[] timePlay) {
        if (nChannelIndex < mChannelAmount && nChannelIndex < mH264Decoders.length && nChannelIndex > -1) {
            if (mH264Decoders[nChannelIndex] == null) {
                mH264Decoders[nChannelIndex] = new H264Decoder(mJniKView, ddr, mTokenOfProtocol, nChannelIndex);
                mH264Decoders[nChannelIndex].start();
            }
            AVIOCTRLDEFs.STimeDay iotctime = new AVIOCTRLDEFs.STimeDay(timePlay);
            // The STimeDay fields are formatted as they are, with no month adjustment, unlike the
            // Calendar path in remoteFileSearch().
            String szTime = String.format(szFormatYYYYMMDDHHmmss
                , iotctime.year
                , iotctime.month
                , iotctime.day
                , iotctime.hour
                , iotctime.minute
                , iotctime.second
            );
            int nChannelBits = 1;
            if (nChannelIndex > 0) {
                nChannelBits <<= nChannelIndex;
            }
            mSxMedia.MultiPlay(nChannelBits, 1, szTime);
            mSxMedia.audioSetting(2, nChannelIndex);
            mSxMedia.videoSetDecoder(nChannelIndex, mH264Decoders[nChannelIndex]);

            // mRFI[1] flags playback as active and mRFI[2] records its channel;
            // remoteFilePlayControl() clears the flag on stop or end.
            mRFI[1] = 1;
            mRFI[2] = nChannelIndex;
            Log.d(TAG_DEBUG, "remoteFilePlay(" + nChannelBits + ", " + szTime + ")");
        }
        return 0;
    }

    @Override
    public int remoteFilePlayControl(int nChannelIndex, int command) {
        int nResult = 0;
        // Commands 258 and 32767 take the same stop path; any other command returns -2.
        switch (command) {
            case DeviceControl.PLAY_CONTROL_stop:
                Log.d(TAG_DEBUG, "Play stop - stopping decoder");
                // Playback is stopped on the device whether or not a decoder was found for the
                // channel. audioSetting(0, -1) is the same mute call that audioSwitch() uses.
                if (nChannelIndex < mH264Decoders.length && mH264Decoders[nChannelIndex] != null) {
                    mH264Decoders[nChannelIndex].end();
                    mH264Decoders[nChannelIndex] = null;
                }
                Log.d(TAG_DEBUG, "Play stop - removing play data");
                mSxMedia.MultiPlayStop();
                mSxMedia.audioSetting(0, -1);
                mRFI[1] = 0;
                Log.d(TAG_DEBUG, "Play stop process complete");
                break;
            case DeviceControl.PLAY_CONTROL_end:
                Log.d(TAG_DEBUG, "Play end - stopping decoder");
                if (nChannelIndex < mH264Decoders.length && mH264Decoders[nChannelIndex] != null) {
                    mH264Decoders[nChannelIndex].end();
                    mH264Decoders[nChannelIndex] = null;
                }
                Log.d(TAG_DEBUG, "Play end - removing play data");
                mSxMedia.MultiPlayStop();
                mSxMedia.audioSetting(0, -1);
                mRFI[1] = 0;
                Log.d(TAG_DEBUG, "Play end process complete");
                break;
            default:
                nResult = -2;
                break;
        }
        return nResult;
    }

    @Override
    public int remoteFilePlaySeek(int nChannelIndex, byte[] timePlay) {
        // Seeking is not carried out; every call gets -1.
        return -1;
    }
    
    /**
     * Returns -1 for a channel outside 0..mChannelAmount-1, which covers every call before
     * connect, -2 without a handle, -3 for an unknown command and 0 after sending. Each move
     * passes a direction code (1 up, 2 down, 3 left, 4 right, 20 stop) with the same value 32.
     */
    @Override
    public int ptzControl(int nChannelIndex, int command, int point) {
        int nResult = -1;
        if ((nChannelIndex >= 0) && (nChannelIndex < mChannelAmount)) {
            if (mSxMedia == null) {
                nResult = -2;
            }
            else {
                switch (command) {
                    case DeviceControl.PTZ_COMMAND_Stop:
                        mSxMedia.PTZControl(nChannelIndex, 20, 32);
                        break;
                    case DeviceControl.PTZ_COMMAND_Down:
                        mSxMedia.PTZControl(nChannelIndex, 2, 32);
                        break;
                    case DeviceControl.PTZ_COMMAND_Left:
                        mSxMedia.PTZControl(nChannelIndex, 3, 32);
                        break;
                    case DeviceControl.PTZ_COMMAND_Right:
                        mSxMedia.PTZControl(nChannelIndex, 4, 32);
                        break;
                    case DeviceControl.PTZ_COMMAND_Up:
                        mSxMedia.PTZControl(nChannelIndex, 1, 32);
                        break;
                    default:
                        return -3;
                }
                nResult = 0;
            }
        }
        return nResult;
    }
    // ==============================================================
    void channelUserSelectedStart() {
        if (mChannelAmount > 0) {
            int nMaxChannel;
            if (mChannelAmount < mH264Decoders.length) {
                nMaxChannel = mChannelAmount;
            }
            else {
                nMaxChannel = mH264Decoders.length;
            }
            int c, nMask;
            if (mUserChannelLive != 0) {
                nMask = 1;
                for (c = 0; c < nMaxChannel; ++c) {
                    if ((mUserChannelLive & nMask) > 0) {
                        // liveStart() creates the decoder in the same call that sets this bit, so
                        // the decoder bound here is the one made while queueing.
                        mSxMedia.StartRealAv(c, 0);
                        mSxMedia.videoSetDecoder(c, mH264Decoders[c]);
                    }
                    nMask <<= 1;
                }
            }
            if (mUserChannelPlayback != 0) {
                nMask = 1;
                for (c = 0; c < nMaxChannel; ++c) {
                    if ((mUserChannelPlayback & nMask) > 0) {
                        mSxMedia.videoSetDecoder(c, mH264Decoders[c]);
                    }
                    nMask <<= 1;
                }
            }
        }
    }
    // ==============================================================
    int mTokenThreadConnect = 0;
    /**
     * Connect state read by the thread loop: 0 start, 1 handle request pending, 3 connected, -1
     * failed. The loop also handles 2 and -4.
     */
    int mProgressOfConnect;

    Thread mThreadConnect;
    final String TAG_DEBUG = "[jarKView][ProtocolSxMedia]";
    private JniKView3 mJniKView = null;
    private DvrNet mSxMedia = null;
    /**
     * Bit n set means channel n was asked for live video before the channel count was known.
     */
    int mUserChannelLive = 0;
    /**
     * Bit mask read by channelUserSelectedStart(); its set channels get their decoders rebound
     * after connect.
     */
    int mUserChannelPlayback = 0;
    /**
     * Six zero-padded fields, a 4-digit year then 2 digits each, giving 14 characters with no
     * separators. For example, hour 9, minute 5 and second 0 end the string in 090500.
     */
    final String szFormatYYYYMMDDHHmmss = "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d";
    public ProtocolSxMedia() {
        // Sixteen slots cap every channel index accepted by the live and playback methods at 15.
        mH264Decoders = new H264Decoder[16];
        // A random MAC-style string is made once per instance and sent with every handle request.
        mMacString = SimpleFunctions.macRandomHyphens();
        mRFI = new int[16];//遠端影片播放旗標初始化
    }
    private H264Decoder[] mH264Decoders;
    private String mMacString;
    int[] mRFI;//遠端影片播放的旗標屬性
}
