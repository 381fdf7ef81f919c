/*
 * Manages peer-to-peer tunnel sessions through P2PTunnelAgent, with one SessionInfo per device
 * uid, each holding the target ports to be mapped to local ports. initialize must run first and
 * creates the agent only once. portMapping then finds or creates the session, starts its connect,
 * and requests a local mapping only after mHandler has marked the session connected with a session
 * id. disconnect unregisters the session, disconnects it and removes it from the list.
 */
package com.evvidor.KView15;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbevel.p2p.P2PTunnelAgent;

import java.util.LinkedList;

final class TunnelSx2{

    private static final String DEBUG_TAG = "[TunnelSx2]";

    private final int ConnectNone = 0;
    private final int ConnectBegin = 1;
    private final int ConnectDoing = 2;
    private final int ConnectDone = 3;
    /**
     * This array is static, so every instance draws local mapping ports from one shared counter
     * that starts at 10000.
     */
    private static int[] mPortInformation = new int[]{10000, 10000};//min, next
    private P2PTunnelAgent mTunnelAgent = null;
    private LinkedList<SessionInfo> mSessions = new LinkedList<SessionInfo>();
    /**
     * initialize and uninitialize return a clone of this array, so callers cannot change the
     * stored results.
     */
    private int[] mInitializeResult = new int[]{-1, -1, -1};// 0(Result), 1, 2(0:ConnectNone, 1:ConnectBegin, 2:ConnectDoing, 3:ConnectDone)
    private int[] mConnectResult = new int[]{-1, -1};

    TunnelSx2() {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object and
     * throws if that thread has none, so state reports are applied on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 1 carries a Bundle with DID, SessionID, State and ErrorCode.
            // Only the first session whose uid equals DID is updated, and State values other than
            // 1, 2 and 4 are ignored.
            if (msg.what == 1) {
                Bundle bundle = (Bundle) msg.obj;
                String uid = bundle.getString("DID");
                int sessionId = bundle.getInt("SessionID");
                int state = bundle.getInt("State");
                int errorCode = bundle.getInt( "ErrorCode");
                for(int n=0; n<mSessions.size(); n++){
                    SessionInfo session = mSessions.get(n);
                    if(session.uid.compareTo(uid)==0){
                        if(state== 2){

                            Helper15.debugLog(Helper15.DEBUG_FLAG_TUNNELSx2, DEBUG_TAG, uid+" tunnel connected");
                            session.connection = ConnectDone;
                            session.error = errorCode;
                            session.sessionId = sessionId;
                        }
                        else if(state== 1){
                            Helper15.debugLog(Helper15.DEBUG_FLAG_TUNNELSx2, DEBUG_TAG, uid+" tunnel connecting");
                            session.connection = ConnectDoing;
                            session.error = errorCode;
                        }
                        else if(state== 4){
                            Helper15.debugLog(Helper15.DEBUG_FLAG_TUNNELSx2, DEBUG_TAG, uid+" tunnel disconnected");
                            session.connection = ConnectDone;
                            session.error = errorCode;
                            // Setting the id to -1 stops portMapping from requesting new mappings
                            // after a disconnect report, even though the connection stays at
                            // ConnectDone.
                            session.sessionId = -1;
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Only the first call creates the agent and records the initialize result, the agent version
     * and the stage. Later calls return the stored values without touching the agent.
     */
    protected int[] initialize(){
        if (mTunnelAgent == null) {
            mTunnelAgent = new P2PTunnelAgent();
            mInitializeResult[2] = ConnectBegin;
            mInitializeResult[0] = mTunnelAgent.P2PTunnelAgent_Initialize("AACCEIAEKCMFGOMLEICJFEAIGIMADBMGCFBBBMCPFHMAPAKHHMBDGOOPCELGMMOAAFJOLBDHKFIJANDMJGIDJMFBMILPAKHMBCDOGHAEJDLD");
            mInitializeResult[1] = mTunnelAgent.P2PTunnelAgent_Version();
            mInitializeResult[2] = ConnectDoing;
        }
        return mInitializeResult.clone();
    }

    /**
     * mTunnelAgent is kept after this, so a later initialize will not run setup again.
     */
    protected int[] uninitialize(){
        if(mTunnelAgent!=null){
            mInitializeResult[2] = ConnectDone;
            mInitializeResult[0] = mTunnelAgent.P2PTunnelAgent_DeInitialize();
        }
        return mInitializeResult.clone();
    }

    /**
     * Linear search that returns the first session whose uid equals the argument, or null if none
     * does.
     */
    private SessionInfo getSession(String uid){
        SessionInfo result=null;
        SessionInfo sessionCompare;
        for(int n=0; n<mSessions.size(); n++) {
            sessionCompare = mSessions.get(n);
            if(uid.compareTo(sessionCompare.uid)==0){
                result = sessionCompare;
                break;
            }
        }
        return result;
    }

    /**
     * Matches on the target port, not on the local mapping port.
     */
    private PortMapInfo getPortInfo(SessionInfo session, int port){
        PortMapInfo portInfo;
        for(int n=0; n<session.port.size(); n++){
            portInfo = session.port.get(n);
            if(portInfo.target==port)
                return portInfo;
        }
        return null;
    }

    /**
     * Does nothing and returns null when initialize has not run. An unknown uid creates a session,
     * registers it for reports and connects. Returns the target port's record, whose mapping is
     * the local port once progress is 1.
     */
    protected PortMapInfo portMapping(String uid, int port, String user, String password, Handler callbackHandler){
        PortMapInfo result=null;
        SessionInfo session;
        PortMapInfo portInfo=null;
        if(mTunnelAgent!=null){
            session = getSession(uid);
            if(session==null){
                // The new session is registered for agent reports and added to the list before
                // connecting, and the connect return code is kept in error.
                session = new SessionInfo();
                session.uid = uid;
                P2PTunnelAgent.reportAdd(session);
                mSessions.add(session);
                session.connection = ConnectBegin;
                session.error = mTunnelAgent.P2PTunnelAgent_Connect(uid, user, password, "0123456789ABCDEF");
            }
            else
                portInfo = getPortInfo(session, port);

            // For a new session portInfo is still null at this point. The first call for a uid
            // therefore always records the port with progress 0, because the session is only at
            // ConnectBegin.
            if(portInfo==null){
                portInfo = new PortMapInfo();
                portInfo.target = port;
                session.port.add(portInfo);
            }
            // Mapping is requested once the handler has put the session in ConnectDone with a
            // session id (state 2). Until then the port keeps progress 0 and a later call maps it.
            if(session.connection==ConnectDone && session.sessionId>=0 && portInfo.progress==0){
                // Setting progress to 1 marks the request as sent, so each target port is mapped
                // at most once per session.
                portInfo.progress = 1;

                // Takes the next local port and then advances the counter. When the counter passes
                // 65535 it returns to the minimum, so a mapping of 65535 is followed by 10000.
                portInfo.mapping = mPortInformation[1]++;
                if(mPortInformation[1]>65535)
                    mPortInformation[1] = mPortInformation[0];

                portInfo.error = mTunnelAgent.P2PTunnelAgent_PortMapping(session.sessionId, portInfo.mapping, portInfo.target);
            }

            for(int n=0; n<mSessions.size(); n++) {
                SessionInfo sessionCompare = mSessions.get(n);
                sessionCompare.uid.compareTo(uid);
            }
            // Index 0 holds the stage and index 1 holds the session's connect return code.
            mConnectResult[0] = ConnectBegin;
            mConnectResult[1] = session.error;
            mConnectResult[0] = ConnectDoing;
            result = portInfo;
        }
        return result;
    }

    protected int[] portUnmapping(){
        return new int[]{-1, -1};
    }

    /**
     * Returns the removed session, or null for an unknown uid. Sessions exist only after
     * initialize has created the agent, and uninitialize keeps it, so the agent is set here. A
     * session that was never reported connected passes sessionId 0, the field's default.
     */
    protected SessionInfo disconnect(String uid){
        SessionInfo session = getSession(uid);
        if(session!=null){
            P2PTunnelAgent.reportDel(session);
            session.connection = ConnectNone;
            session.error  = mTunnelAgent.P2PTunnelAgent_Disconnect(session.sessionId);
            mSessions.remove(session);
        }
        else
            session = null;
        return session;
    }

    /**
     * Its callback methods have empty bodies, so its fields change only through mHandler and the
     * methods of TunnelSx2.
     */
    private class SessionInfo implements P2PTunnelAgent.Sx2TunnelCallback{
        String uid;
        int sessionId;
        int connection;
        int error;
        final LinkedList<PortMapInfo> port = new LinkedList<PortMapInfo>();

        @Override
        public void onSx2TunnelConneting(String peerName, int errCode) {

        }

        @Override
        public void onSx2TunnelConnected(String peerName, int sessionId) {

        }

        @Override
        public void onSx2TunnelDisconnected(String peerName) {

        }

        @Override
        public void onSx2TunnelPortMapped(int sessionId, int errCode, int targetPort, int tunnelPort) {

        }
    }

    protected class TunnelConnectInfo{
        int sessionId=-1;
        int Progress=0;
        int error=0;
    }

    /**
     * progress 0 means no mapping has been requested yet. progress 1 means
     * P2PTunnelAgent_PortMapping has been called, and error holds its return value.
     */
    protected class PortMapInfo{
        int progress=0;
        int error=0;
        int target=0;//target port
        int mapping=0;//local mapping port
    }
}
