package com.evvidor.rxmedia.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvidor.rxmedia.api.JniRxMedia;
import com.evvidor.rxmedia.data.DataObserver;
import com.evvidor.rxmedia.data.Intents;
import com.evvidor.rxmedia.data.RxDeviceMap;
import com.evvidor.rxmedia.data.RxPlayInfo;

import java.util.concurrent.ConcurrentHashMap;

import tw.com.evvidor.JniKView3;

/**
 * Wraps JniRxMedia calls and turns its callbacks into Handler messages that carry dvrId and
 * channel. It also owns an H.264 decode handle from JniKView3 for each device and channel.
 */
public class RxDataManager implements DataObserver {
    private final static String TAG = RxDataManager.class.getSimpleName();

    private JniRxMedia mJniRxMedia;

    private Handler mHandler = null;

    private JniKView3 mJniKView = null;

    // H264HD, 1080P, 720P decode handles, keyed "dvrId:channel"
    private final ConcurrentHashMap<String, Long> mH264Handles = new ConcurrentHashMap<String, Long>();

    public RxDataManager(final Handler handler) {

        mHandler = handler;

        // These fields are always null in a new instance, so every manager creates its own
        // JniRxMedia and registers itself as that instance's observer.
        if (mJniRxMedia == null) {
            mJniRxMedia = new JniRxMedia();
            mJniRxMedia.init();
            mJniRxMedia.setDataUpdater(this);
        }

        if (mJniKView == null) {
            mJniKView = new JniKView3();
        }
    }

    /**
     * 連接指定 ip address 的 device
     *
     * @param deviceIpAddr
     * @return
     */
    public int login(String deviceIpAddr, String devicePort,
                     String loginUserName, String loginPassword, String sessionId, int type) {
        return mJniRxMedia.loginDevice(deviceIpAddr, devicePort, loginUserName, loginPassword, sessionId, type);
    }

    /**
     * 離開指定 dvrId 的 device
     *
     * @param dvrId
     * @return
     */
    public int logout(int dvrId) {
        // Only handles above 0 are live. The device's handles are dropped, so dataNativeToJava
        // creates a new one on a stream's next frame.
        for (String key : mH264Handles.keySet()) {
            Long handle = key.startsWith(dvrId + ":") ? mH264Handles.remove(key) : null;
            if (handle != null && handle > 0) {
                mJniKView.h264Destroy(handle);
            }
        }

        return mJniRxMedia.logoutDevice(dvrId);
    }

    /**
     * Play video of specified dvrId and channel index
     *
     * @param dvrId:  the device that channel index is belonged to
     * @param channel : the channel that using to play video
     * @return
     */
    public int playVideo(int dvrId, int channel) {
        return mJniRxMedia.liveStart(dvrId, channel, 3);
    }

    /**
     * Mute or unmute the audio of the live video
     *
     * @param dvrId
     * @param channel
     * @param isMute
     * @return
     */
    public int liveMute(int dvrId, int channel, int isMute) {
        return mJniRxMedia.liveMute(dvrId, channel, isMute);
    }

    /**
     * Stop to play video of the specified dvrId and channel index
     *
     * @param dvrId:  the device that channel index is belonged to
     * @param channel : the channel that using to play video
     * @return
     */
    public int stopVideo(int dvrId, int channel) {
        return mJniRxMedia.liveStop(dvrId, channel);
    }

    /**
     * 取得指定 dvrId 的頻道數
     *
     * @param dvrId
     * @return
     */
    public int getChannelNum(int dvrId) {
        return mJniRxMedia.getChannelNum(dvrId);
    }

    public int getDvrId(String deviceIp) {
        return mJniRxMedia.getDvrId(deviceIp);
    }

    public RxDeviceMap getDeviceInfo(String ip) {
        return mJniRxMedia.getDeviceInfo(ip);
    }

    public RxDeviceMap getDeviceInfo(int dvrId) {
        return mJniRxMedia.getDeviceInfo(dvrId);
    }

    /**
     * For play back
     *
     * @param dvrId
     * @param channel
     * @param year
     * @param month
     * @param day
     * @param startHour
     * @param startMin
     * @param startSec
     * @param endHour
     * @param endMin
     * @param endSec
     * @return
     */
    public int playStart(int dvrId, int channel,
                         int year, int month, int day,
                         int startHour, int startMin, int startSec,
                         int endHour, int endMin, int endSec) {
        return mJniRxMedia.playStart(dvrId, channel, year, month, day, startHour, startMin, startSec, endHour, endMin, endSec);
    }

    public int playStop(int dvrId, int channel) {
        return mJniRxMedia.playStop(dvrId, channel);
    }

    public void playMute(int dvrId, int channel, int isMute) {
        mJniRxMedia.playMute(dvrId, channel, isMute);
    }

    public void playFF(int dvrId, int channel, int multiple) {
        mJniRxMedia.playFF(dvrId, channel, multiple);
    }

    public int playSeek(int dvrId, int channel,
                        int year, int month, int day,
                        int startHour, int startMin, int startSec,
                        int endHour, int endMin, int endSec) {
        return mJniRxMedia.playSeek(dvrId, channel, year, month, day, startHour, startMin, startSec, endHour, endMin, endSec);
    }

    public void searchMonth(int dvrId, int showYear, int showMonth) {
        Log.d(TAG, "searchMonth*************** dvrId=" + dvrId + " year=" + showYear + " month=" + showMonth);
        mJniRxMedia.searchMonth(dvrId, showYear, showMonth);
    }

    public void searchDay(int dvrId, int channel, int year, int month, int day) {
        mJniRxMedia.searchDay(dvrId, channel, year, month, day, 3);
    }
    public long getPlayTime(int dvrId, int channel) {
        return mJniRxMedia.getPlayTime(dvrId, channel);
    }

    /******************************************************* DataObserver **************************************************************/

    @Override
    public void viewUpdate(int dvrId, int channel) {

    }

    @Override
    public void ViewInfoUpdate(int type, int dataInt, int valueInt, int dvrId, int channelIndex) {

        // type selects the handler: 0 login, 1 live, 2 playback. 1001, the month search result, is
        // matched against type rather than dataInt.
        if (type == Intents.PROCESS_LOGIN_RESULT) {
            processLoginAction(type, dataInt, valueInt, dvrId, channelIndex);

        } else if (type == Intents.PROCESS_LIVE_RESULT) {
            processPreviewAction(type, dataInt, valueInt, dvrId, channelIndex);

        } else if (type == Intents.PROCESS_PLAYBACK_RESULT) {
            processPlayRecordAction(type, dataInt, valueInt, dvrId, channelIndex);

        } else if (type == RxPlayInfo.NetMsgSearchMonthDone.getValue()) {
            // The month search result carries dataInt in arg1 and dvrId in arg2 with no Bundle,
            // unlike the other results.
            Message msg = new Message();
            msg.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
            msg.arg1 = dataInt;
            msg.arg2 = dvrId;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRxVideoFrameData(int dvrId, int channel, int videoType, int len, long pts_ll, byte[] spsByteArray, byte[] ppsByteArray) {

    }

    @Override
    public void onRxParamCallback(byte[] buffer) {
        return;
    }

    /**
     * 處理登入的結果
     *
     * @param type
     * @param dataInt
     * @param valueInt
     * @param dvrId
     * @param channelIndex
     */
    private void processLoginAction(int type, int dataInt, int valueInt, int dvrId, int channelIndex) {

        Message msg = new Message();
        // Only 101 maps to success and 105 to failure. The Bundle with dvrId and channel is
        // attached either way.
        if (dataInt == RxPlayInfo.NetMsgLoginSuccess.getValue()) {
            msg.what = Intents.NET_MSG_LOGIN_SUCCESS;

        } else if (dataInt == RxPlayInfo.NetMsgLoginFail.getValue()) {
            msg.what = Intents.NET_MSG_LOGIN_FAIL;

        }

        // Receivers read the keys "dvrId" and "channel". All three process methods use the same
        // keys.
        Bundle updataData = new Bundle();
        updataData.putInt("dvrId", dvrId);
        updataData.putInt("channel", channelIndex);
        msg.setData(updataData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private void processPreviewAction(int type, int dataInt, int valueInt, int dvrId, int channelIndex) {
        Message msg = new Message();
        // Only 202 and 203 map to a message code. dvrId and channel are sent in either case.
        if (dataInt == RxPlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
            msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;

        } else if (dataInt == RxPlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
            msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
        }

        Bundle updataData = new Bundle();
        updataData.putInt("dvrId", dvrId);
        updataData.putInt("channel", channelIndex);
        msg.setData(updataData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }

    }

    private void processPlayRecordAction(int type, int dataInt, int valueInt, int dvrId, int channelIndex) {
        Message msg = new Message();
        // Only 304 and 305 map to a message code. dvrId and channel are sent in either case.
        if (dataInt == RxPlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
            msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;
        } else if (dataInt == RxPlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
            msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
        }

        Bundle updataData = new Bundle();
        updataData.putInt("dvrId", dvrId);
        updataData.putInt("channel", channelIndex);
        msg.setData(updataData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void dataNativeToJava(byte[] b, int dvrId, int channel, int frameType, int frameNumber) {
        if (mJniKView == null) {
            return;
        }

        // Each stream's decoder is created on its first frame. The handle is reused for every
        // later frame of that stream until logout destroys it.
        String key = dvrId + ":" + channel;
        Long h264Handle = mH264Handles.get(key);
        if (h264Handle == null || h264Handle <= 0){
            // H264HD, 720P, 1080P create handle
            h264Handle = mJniKView.h264CreateFullHD();
            mH264Handles.put(key, h264Handle);
        }

        // Receives the decoded width and height. For example, 1920 by 1080 gives 2,073,600 pixels.
        int[] pintOutWH = new int[2];
        boolean result = mJniKView.h264VideoDecodeToBuffer(h264Handle, b, pintOutWH);
        if (result) {
            int nWxH = pintOutWH[0] * pintOutWH[1];
            // One int per pixel, sized from the decoded dimensions.
            int[] pintOutRGB = new int[nWxH];
            mJniKView.h264VideoCopyFromBuffer(h264Handle, pintOutRGB);
        }
    }
}
