package tw.com.evvidor;

import android.graphics.Bitmap;

/**
 * Listener callbacks for IOTCamera events. Every method passes the camera it concerns, so one
 * implementation can serve several cameras and tell them apart.
 */
public interface InterfaceIOTC {
    /**
     * @dotm
     * @abstract sessionInfoReceived()
     * @discussion This function will be called upon receiving
     * 			   session information.
     * @param camera the message camera
     * @param resultCode event message
     * @unotm
     */
    void sessionInfoReceived(IOTCamera camera, int resultCode);

    /**
     * @dotm
     * @abstract channelInfoReceived()
     * @discussion This function will be called upon receiving
     * 			   channel information.
     * @param camera the message camera
     * @param channelId channel on camera
     * @param state channel state
     * @unotm
     */
    void channelInfoReceived(IOTCamera camera, int channelId, int state);

    /**
     * @dotm
     * @abstract videoDataReceived()
     * @discussion This function will be called upon the video data is received.
     * @param camera the message camera
     * @param avChannel integer value which means channels on camera
     * @param image the received video frame
     * @unotm
     */
    void videoDataReceived(IOTCamera camera, int avChannel, Bitmap image);

    /**
     * @dotm
     * @abstract videoInfoReceived()
     * @discussion This function will be called upon the video information is received.
     * @param camera the message camera
     * @param avChannel integer value which means channels on camera
     * @unotm
     */
    void videoInfoReceived(IOTCamera camera, int avChannel, long videoFPS, int videoBPS, int onlineNums, int pyloadType, int extraInfo);

    /**
     * @dotm
     * @abstract ioctrlDataReceived()
     * @discussion This function will be called upon receiving
     * 			   I/O control data.
     * @param camera the message camera
     * @param avChannel integer value which means channels on camera
     * @param avIOCtrlMsgType I/O control message type
     * @param data I/O control data
     * @unotm
     */
    void ioctrlDataReceived(IOTCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
