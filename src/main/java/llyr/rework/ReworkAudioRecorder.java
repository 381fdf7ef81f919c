/*
 * Records microphone audio with AudioRecord and hands each filled buffer to a caller-supplied
 * processor on a dedicated thread. start checks the recorder, the processor and that no capture
 * thread exists, starts recording and launches ThreadCapture, which calls capture() in a loop
 * until stop() clears its parent link. stop then joins that thread before stopping and releasing
 * the recorder. One byte array is reused for every read, so a processor has to use or copy the
 * data before it returns.
 */
package llyr.rework;

import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 录音并把采集到的数据交给处理器
 */

public class ReworkAudioRecorder {
    public interface IReworkAudioRecorder {
        int onAudioCaptured(int sampleRate,
                            int channnelConfig,
                            int audioformat,
                            int len,
                            byte[] data);
    }

    /**
     * Result codes returned by start; 0 means capture has begun.
     */
    private final int ReworkAudioRecorder_E_OK = 0;
    private final int ReworkAudioRecorder_E_Recorder = 1;
    private final int ReworkAudioRecorder_E_Processor = 2;
    private final int ReworkAudioRecorder_E_AlreadyStart = 2;

    private int             mSampleRate;
    private int             mChannnelConfig;
    private int             mAudioformat;
    private byte[]          mAudioCaptureBuffer;

    private AudioRecord     mAudioRecorder;
    private IReworkAudioRecorder mProcessor;
    private ThreadCapture mThreadCapture;

    public ReworkAudioRecorder(int sampleRate, int channnelConfig, int audioformat) {
        this.mSampleRate     = sampleRate;
        this.mChannnelConfig = channnelConfig;
        this.mAudioformat    = audioformat;

        // For unsupported parameters getMinBufferSize returns a negative error code, and the array
        // allocation below then throws.
        int minBufferSize = AudioRecord.getMinBufferSize(this.mSampleRate, this.mChannnelConfig, this.mAudioformat);
        this.mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                this.mSampleRate,
                this.mChannnelConfig,
                this.mAudioformat,
                minBufferSize);
        this.mAudioCaptureBuffer = new byte[minBufferSize];
    }
    public ReworkAudioRecorder(int sampleRate, int channnelConfig, int audioformat,
                               int minBufferSize) {
        this.mSampleRate     = sampleRate;
        this.mChannnelConfig = channnelConfig;
        this.mAudioformat    = audioformat;

        this.mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                this.mSampleRate,
                this.mChannnelConfig,
                this.mAudioformat,
                minBufferSize);
        // If the caller's buffer size is rejected, the recorder is rebuilt with the platform
        // minimum, while the capture array keeps the caller's size, so each read is limited to
        // that array's length.
        if (this.mAudioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            int bufferMinimum = AudioRecord.getMinBufferSize(this.mSampleRate, this.mChannnelConfig, this.mAudioformat);
            this.mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    this.mSampleRate,
                    this.mChannnelConfig,
                    this.mAudioformat,
                    bufferMinimum);
        }
        this.mAudioCaptureBuffer = new byte[minBufferSize];
    }

    /**
     * Returns one of the result codes; on any non-zero code nothing is started and no state
     * changes.
     */
    public int start(IReworkAudioRecorder processor) {
        int rlt = ReworkAudioRecorder_E_OK;

        do {
            if (this.mAudioRecorder == null) {
                rlt = this.ReworkAudioRecorder_E_Recorder;
                break;
            }

            if (processor == null) {
                rlt = this.ReworkAudioRecorder_E_Processor;
                break;
            }

            if (this.mThreadCapture != null) {
                rlt = this.ReworkAudioRecorder_E_AlreadyStart;
                break;
            }

            // Recording starts before the thread exists, so the first read finds the recorder
            // active.
            this.mAudioRecorder.startRecording();

            // Set before the thread starts, so Thread.start makes the processor visible to the
            // first capture pass.
            this.mProcessor = processor;

            this.mThreadCapture = new ThreadCapture(ReworkAudioRecorder.this);
            this.mThreadCapture.start();
        } while(false);
        return rlt;
    }
    /**
     * Stopping is final for this object. The capture thread ends once its parent link is cleared
     * and its current pass is over; the recorder is released after that.
     */
    public void stop() {
        if (this.mThreadCapture != null) {
            this.mThreadCapture.stopCapture();
            // Waiting for the thread ensures no read is in progress when the recorder is released;
            // an interrupt is re-flagged and the release goes ahead.
            try { this.mThreadCapture.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            this.mThreadCapture = null;
        }
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.stop();
            this.mAudioRecorder.release();
            this.mAudioRecorder = null;
        }
        this.mProcessor = null;
    }

    private void capture() {
        if (this.mAudioRecorder != null) {
            // read blocks until data is available; len can be a negative AudioRecord error code
            // and is passed to the processor unchanged.
            int len = this.mAudioRecorder.read(this.mAudioCaptureBuffer, 0, this.mAudioCaptureBuffer.length);
            if (this.mProcessor != null) {
                this.mProcessor.onAudioCaptured(this.mSampleRate,  // sample
                                                this.mChannnelConfig, // channnel
                                                this.mAudioformat,   // audioformat
                                                len,  // len
                                                this.mAudioCaptureBuffer); // data
            }
        }
    }

    private class ThreadCapture extends Thread {
        /**
         * Volatile so the null written by stopCapture on another thread is seen by the loop in
         * run.
         */
        private volatile ReworkAudioRecorder mSuper;
        ThreadCapture(ReworkAudioRecorder parent) {
            this.mSuper = parent;
        }

        void stopCapture() {
            this.mSuper = null;
        }

        public void run() {
            ReworkAudioRecorder parent;
            // The field is read once per pass into a local, so the null check and the call use the
            // same value.
            while ((parent = this.mSuper) != null) {
                parent.capture();
            }
        }
    }

}
