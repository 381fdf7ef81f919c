/*
 * Callback contract through which native events, video frames and parameter buffers reach Java,
 * with video callbacks keyed by device id and channel index.
 */
package com.evvidor.rxmedia.data;

public interface DataObserver {
    public void ViewInfoUpdate(int type, int dataInt, int valueInt, int dvrId, int channelIndex);

    public void viewUpdate(int dvrId, int channel);

    public void onRxVideoFrameData(int dvrId, int channelIndex, int frameType, int size, long pts, byte[] sps_rx, byte[] pps_rx);

    public void onRxParamCallback(byte[] buffer);

    public void dataNativeToJava(byte[] data, int dvrId, int channel, int frameType, int frameNumber);

}
