package tw.com.evvidor;

import java.util.LinkedList;

/**
 * Binds the native tunnel library: instance methods initialize, connect, map ports and disconnect,
 * while the native side reports events through the static callback methods. Each callback forwards
 * its event to every listener in one static list shared by all instances. Listeners are added
 * through reportAdd and removed through reportDel.
 */
public class JniSx2Tunnel {
    static {
        System.loadLibrary("Sx2Tunnelf64");
    }

    public static final int MSG_TUNNEL_STATE = 1;
    public static final int MSG_PORT_MAPPING = 2;

    private static LinkedList<Sx2TunnelCallback> mCallbacks = new LinkedList<Sx2TunnelCallback>();

    public interface Sx2TunnelCallback {
        void onSx2TunnelConnected(String did, int sessionid);
        void onSx2TunnelConneting(String did, int retcode);
        void onSx2TunnelDisconnected(String did, int sessionid);
        void onSx2TunnelLostConnect(String did, int sessionid, int retcode);
        void onSx2TunnelPortMapped(int sessionid, int mtype, int servertunnelport, int localclientport);
        void onSx2TunnelInfo(String did, String secondary, String thirdary, String extrary, int connect_count, int media_udp_port);
    }

    public static void reportAdd(Sx2TunnelCallback r) {
        // A listener already present, by equals, is not added a second time.
        if (!mCallbacks.contains(r)) {
            mCallbacks.add(r);
        }
    }

    public static void reportDel(Sx2TunnelCallback r) {
        if (mCallbacks.contains(r)) {
            mCallbacks.remove(r);
        }
    }

    public static void P2PTunnelStateCallback(String did, int sessionid, int state, int mcode) {
        for(int i=0;i<mCallbacks.size();i++) {
            Sx2TunnelCallback r = mCallbacks.get(i);
            if (r != null) {
                // State 2 reports connected, 1 connecting with mcode as the return code, 4
                // disconnected and 5 lost connection; any other state reaches no listener.
                if (state == 2) {
                    r.onSx2TunnelConnected(did, sessionid);
                } else if (state == 1) {
                    r.onSx2TunnelConneting(did, mcode);
                } else if (state == 4) {
                    r.onSx2TunnelDisconnected(did, sessionid);
                } else if (state == 5) {
                    r.onSx2TunnelLostConnect(did, sessionid, mcode);
                }
            }
        }
    }

    public static void PortMapStateCallback(int  sessionid, int  localtunnelport, int  remoteclientport, int  mcode ) {
        for(int i=0;i<mCallbacks.size();i++) {
            Sx2TunnelCallback r = mCallbacks.get(i);
            if (r != null) {
                // Arguments are reordered: mcode is passed as mtype, localtunnelport as
                // servertunnelport and remoteclientport as localclientport.
                r.onSx2TunnelPortMapped(sessionid, mcode, localtunnelport, remoteclientport);
            }
        }
    }

    public static void CallbackOnTunnelInfo(String did, String secondary, String thirdary, String extrary, int nRecvTunnelPort, int nSendTunnelPort) {
        for(int i=0;i<mCallbacks.size();i++) {
            Sx2TunnelCallback r = mCallbacks.get(i);
            if (r != null) {
                // nRecvTunnelPort arrives as connect_count and nSendTunnelPort as media_udp_port.
                r.onSx2TunnelInfo(did, secondary, thirdary, extrary, nRecvTunnelPort, nSendTunnelPort);
            }
        }
    }
    public native int Initialize(String appid);
    public native int DeInitialize();
    public native int Connect(String did, String secondary, String thirdary, String extrary);
    public native int PortMapping(int sessionid, int remoteport, int localclientport);
    public native int Disconnect(int sessionid);
    public native int Version(int version);
}
