/*
 * Runs as a thread that owns one native H.264 decoder handle for a single channel. run creates the
 * handle through JniKView3, then sleeps in 25 ms steps while isWorking reports a decode in
 * progress or a relay still set. end clears the relay, so the loop exits once any running decode
 * finishes and the handle is destroyed. decode calls from other threads are ignored until the
 * handle exists; each one decodes a frame, reads its width and height, copies ARGB pixels into a
 * reused int array and passes them to the relay.
 */
package tw.com.evvidor;

import android.graphics.Bitmap;

import com.evvidor.jarkview.IDeviceDataRelay;

public class H264Decoder extends Thread {
    private JniKView3      mJniKView;
    private long            mH264Handle;
    private int             mChannelIndex;
    /**
     * Volatile because end clears it from another thread while decode and run read it.
     */
    private volatile IDeviceDataRelay mDDR;
    private volatile boolean mDecodeing;

    private int             mPixelCount;
    private int[]           mOutWH;
    private int[]           mOutRGB;

    public H264Decoder(JniKView3 kview, IDeviceDataRelay ddr, int nDVRID, int nChannelIndex) {
        super();
        this.mH264Handle    = 0;
        this.mJniKView      = new JniKView3();
        this.mDDR           = null;
        this.mChannelIndex  = -1;
        this.mDecodeing     = false;

        this.mPixelCount    = 0;
        this.mOutWH         = new int[2];
        this.mOutRGB        = null;

        this.mChannelIndex  = nChannelIndex;
        this.mDDR           = ddr;
        this.mJniKView      = kview;
    }

    /**
     * Synchronized with the entry check in decode, so once this sees no relay and no decode, no
     * new decode can begin.
     */
    public synchronized boolean isWorking() {
        return this.mDecodeing || this.mDDR != null;
    }

    public void decode(byte[] data, int len) {
        // Checking the relay and setting the flag under one lock keeps run from destroying the
        // handle between a passed check and the start of decoding.
        synchronized (this) {
            if (this.mJniKView == null || this.mH264Handle == 0 || this.mDDR == null || data == null)
                return;
            this.mDecodeing = true;
        }
        do {
            if (!this.mJniKView.h264VideoDecodeToBuffer(this.mH264Handle,
                                                        data,
                                                        len,
                                                        this.mOutWH)) {
                break;
            }
            // Checked again after the native decode because end may have run meanwhile.
            if (this.mDDR == null) {
                break;
            }

            // A 1920 by 1080 frame gives 2073600 pixels, one int each.
            this.mPixelCount = this.mOutWH[0] * this.mOutWH[1];
            if (this.mPixelCount <= 0) {
                break;
            }
            // The pixel array is reallocated only when the frame size changes, so steady streams
            // reuse one array.
            if (this.mOutRGB == null) {
                this.mOutRGB = new int[this.mPixelCount];
            } else if (this.mPixelCount != this.mOutRGB.length) {
                this.mOutRGB = new int[this.mPixelCount];
            }
            if (!this.mJniKView.h264VideoCopyFromBuffer(this.mH264Handle, this.mOutRGB)) {
                break;
            }
            // Copied to a local so end cannot null the relay between the check and the call.
            IDeviceDataRelay ddr = this.mDDR;
            if (ddr == null) {
                break;
            }
            // The channel is reported as index plus one, so index 0 arrives as 1.
            ddr.ddrOnVideoArrived(this.mChannelIndex + 1,
                                        this.mOutWH[0],
                                        this.mOutWH[1],
                                        Bitmap.Config.ARGB_8888,
                                        this.mOutRGB,
                                        0);
        } while(false);
        // Cleared on every path after the entry check, which lets run's wait loop end once the
        // relay is also gone.
        this.mDecodeing = false;
    }

    /**
     * Same flow as the byte-array decode, but the int is passed to the native DvrNet decode path,
     * and non-positive values are rejected.
     */
    public void decode(int data, int len) {
        synchronized (this) {
            if (this.mJniKView == null || this.mH264Handle == 0 || this.mDDR == null || data <= 0)
                return;
            this.mDecodeing = true;
        }
        do {
            if (!this.mJniKView.h264VideoDecodeToBuffer(this.mH264Handle,
                    data,
                    len,
                    this.mOutWH)) {
                break;
            }
            if (this.mDDR == null) {
                break;
            }

            this.mPixelCount = this.mOutWH[0] * this.mOutWH[1];
            if (this.mPixelCount <= 0) {
                break;
            }
            if (this.mOutRGB == null) {
                this.mOutRGB = new int[this.mPixelCount];
            } else if (this.mPixelCount != this.mOutRGB.length) {
                this.mOutRGB = new int[this.mPixelCount];
            }
            if (!this.mJniKView.h264VideoCopyFromBuffer(this.mH264Handle, this.mOutRGB)) {
                break;
            }
            IDeviceDataRelay ddr = this.mDDR;
            if (ddr == null) {
                break;
            }
            ddr.ddrOnVideoArrived(this.mChannelIndex + 1,
                    this.mOutWH[0],
                    this.mOutWH[1],
                    Bitmap.Config.ARGB_8888,
                    this.mOutRGB,
                    0);
        } while(false);
        this.mDecodeing = false;
    }

    /**
     * Passes already decoded bytes straight to the relay, reporting this decoder's own channel
     * index rather than nChannelIndex.
     */
    public void relay(int nChannelIndex, int w, int h, Bitmap.Config cfg, byte[] rgb) {
        IDeviceDataRelay ddr = this.mDDR;
        if (ddr != null) {
            ddr.ddrOnVideoArrived(this.mChannelIndex + 1,
                                        w,
                                        h,
                                        cfg,
                                        rgb);
        }
    }

    // Lets run() leave its wait loop and release the decoder.
    public void end() {
        this.mDDR = null;
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so this call does nothing.
        super.run();
        do {
            if (this.mJniKView != null) {
                this.mH264Handle = this.mJniKView.h264CreateFullHD();
            }

            // A zero handle means creation failed; the loop is skipped and decode calls stay
            // no-ops.
            if (this.mH264Handle == 0) {
                break;
            }
            while(this.isWorking()) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached only after isWorking turns false, so no decode is still using the handle.
            this.mJniKView.h264Destroy(this.mH264Handle);
            this.mH264Handle = 0;
        } while(false);
        // Clearing the wrapper makes any later decode call return at its first check.
        this.mOutWH = null;
        this.mOutRGB = null;
        this.mJniKView = null;
    }
}
