/*
 * Captures mono 16-bit PCM from the microphone at 8000 Hz and hands each filled buffer to a
 * callback on a background thread. The constructor sizes the buffer and creates the AudioRecord.
 * start begins recording and launches the capture thread, which calls capture in a loop until stop
 * clears its reference. stop then joins that thread before it stops and releases the recorder.
 * Because stop nulls the recorder, a later start returns 1, so recording again needs a new
 * instance.
 */
package com.evvidor.llyr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorderRx960
{
private final int PF_E_OK = 0;
private final int PF_E_Recorder = 1;
private final int PF_E_Processor = 2;
private final int PF_E_AlreadyStart = 2;

private final int PF_V_AudioSize = 960;
private final int PF_V_AudioSample = 8000;
/**
 * AudioRecord's channel mask and encoding, not a channel count or bit depth.
 */
private final int PF_V_AudioChannels = AudioFormat.CHANNEL_IN_MONO;
private final int PF_V_AudioBits = AudioFormat.ENCODING_PCM_16BIT;

private byte mAudioCaptureBuffer[];
private AudioRecord mAudioRecorder;
private ThreadCapture mThreadCapture;
private IAudioRecorderRx960 mProcessor;

public AudioRecorderRx960()
    {
    // Uses the platform's minimum buffer size but never less than 960 bytes, and each read asks
    // for the whole buffer.
    int bs = AudioRecord.getMinBufferSize(PF_V_AudioSample,PF_V_AudioChannels,PF_V_AudioBits);
    if(bs<PF_V_AudioSize)
        bs = PF_V_AudioSize;
    mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,PF_V_AudioSample,PF_V_AudioChannels,PF_V_AudioBits,bs);
    mAudioCaptureBuffer = new byte[bs];
    }

/**
 * Returns 1 once the recorder has been released. It returns 2 when p is null or a capture thread
 * already exists, and otherwise 0 after starting.
 */
public int start(IAudioRecorderRx960 p) // 0:OK, 1: error recorder, 2:error processor,
    {
    int re = PF_E_Recorder;
    if(mAudioRecorder!=null)
        {
        re = PF_E_Processor;
        if(p!=null&&mThreadCapture==null)
            {
            re = PF_E_OK;
            mAudioRecorder.startRecording();
            mProcessor = p;
            mThreadCapture = new ThreadCapture();
            mThreadCapture.start();
            }
        }
    return re;
    }

public void stop()
    {
    if(mThreadCapture!=null)
        {
        // The loop ends only after the read in progress returns; the recorder is released after.
        mThreadCapture.stopCapture();
        try { mThreadCapture.join(); } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        mThreadCapture = null;
        }
    if(mAudioRecorder!=null)
        {
        mAudioRecorder.stop();
        mAudioRecorder.release();
        mAudioRecorder = null;
        }
    mProcessor = null;
    }

private class ThreadCapture extends Thread
    {
    /**
     * Volatile, so the null written by stopCapture from another thread is seen by the loop.
     */
    private volatile AudioRecorderRx960 mSuper;

    ThreadCapture()
        {
        mSuper = AudioRecorderRx960.this;
        }

    void stopCapture()
        {
        mSuper = null;
        }

    public void run()
        {
        AudioRecorderRx960 recorder;
        // Reads the field once per pass into a local, so a concurrent stopCapture cannot null it
        // between the test and the call.
        while((recorder = mSuper)!=null)
            recorder.capture();
        }
    }

private void capture()
    {
    if(mAudioRecorder!=null)
        {
        // The same buffer is reused on every pass, so a callback that keeps data must copy it
        // before returning. A negative error code from read is passed on unchanged as bytesize.
        int bytecaptured = mAudioRecorder.read(mAudioCaptureBuffer,0,mAudioCaptureBuffer.length);
        if(mProcessor!=null)
            mProcessor.onAudioCaptured(PF_E_AlreadyStart,PF_V_AudioChannels,PF_V_AudioBits,bytecaptured,mAudioCaptureBuffer);
        }
    }

public interface IAudioRecorderRx960
    {
    int onAudioCaptured(int state,int channels,int bits,int bytesize,byte[] buffer);
    }
}
