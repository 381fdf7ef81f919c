/*
 * Base device record that KView15 keeps in a slot. setup stores the token and connection
 * parameters, three deques hold the distinct callbacks for video frames, connection and device
 * info, and a fourth holds distinct reference objects. The base connect returns
 * ErrorMethodUnsupport and getTypeIndex returns TypeIndexNone. Subclasses override getTypeIndex so
 * that KView15 can match an existing device by type, address and port.
 */
package com.evvidor.KView15;

import java.util.ArrayDeque;

class Device15 {

    protected int mToken=-1;
    protected String mAddress ="";
    protected int mPort=-1;
    protected String mUser ="";
    protected String mPassword ="";
    protected int mChannelAmount=-1;
    ArrayDeque<Object> mReference = new ArrayDeque<Object>() ;
    ArrayDeque<KView15.IKView15Callback> mCallbackVideo = new ArrayDeque<KView15.IKView15Callback>();
    ArrayDeque<KView15.IKView15Callback> mCallbackConnection = new ArrayDeque<KView15.IKView15Callback>();
    ArrayDeque<KView15.IKView15Callback> mCallbackDeviceInfo = new ArrayDeque<KView15.IKView15Callback>();
    private ThreadConnection mThreadConnection;

    public Device15(){

    }
    void setup(int token, String address, int port, String user, String password){
        mToken = token;
        mAddress = address;
        mPort = port;
        mUser = user;
        mPassword = password;
    }
    int getTypeIndex(){
        return Defines15.TypeIndexNone;
    }
    int getToken(){
        return mToken;
    }
    String getAddress(){ return mAddress; }
    int getPort(){ return mPort; }
    String getUser(){ return mUser; }
    String getPassword(){ return mPassword; }
    /**
     * An object already present leaves the deque unchanged, and either way the result is the
     * number of distinct references now held. ArrayDeque rejects null elements, so a null object
     * throws NullPointerException.
     */
    public int referenceAdd(Object object){
        if(!mReference.contains(object)) {
            mReference.add(object);
        }
        return mReference.size();
    }
    public int referenceDel(Object object){
        if(mReference.contains(object)){
            mReference.remove(object);
        }
        return mReference.size();
    }
    /**
     * Returns 0 when the callback is added, 1 when it is already registered for that type, and -1
     * for any type other than BMP, Connection or DeviceInfo. The same callback may sit in several
     * deques at once.
     */
    public int callbackRegister(int nCallbackType, KView15.IKView15Callback CallbackTarget){
        int result=0;
        if(nCallbackType==Defines15.CallbackTypeBMP){
            if(!mCallbackVideo.contains(CallbackTarget)){
                mCallbackVideo.add(CallbackTarget);
            }else
                result=1;
        }
        else if(nCallbackType==Defines15.CallbackTypeConnection){
            if(!mCallbackConnection.contains(CallbackTarget)){
                mCallbackConnection.add(CallbackTarget);
            }else
                result=1;
        }
        else if(nCallbackType==Defines15.CallbackTypeDeviceInfo){
            if(!mCallbackDeviceInfo.contains(CallbackTarget)){
                mCallbackDeviceInfo.add(CallbackTarget);
            }else
                result=1;
        }
        else
            result=-1;
        return result;
    }
    /**
     * Mirrors callbackRegister: 0 means removed, 1 means not registered for that type, and -1
     * means an unknown type.
     */
    public int callbackUnregister(int nCallbackType, KView15.IKView15Callback CallbackTarget){
        int result=0;
        if(nCallbackType== Defines15.CallbackTypeBMP){
             if(mCallbackVideo.contains(CallbackTarget)) {
                mCallbackVideo.remove(CallbackTarget);
             }else
                 result=1;
        }
        else if(nCallbackType== Defines15.CallbackTypeConnection){
            if(mCallbackConnection.contains(CallbackTarget)) {
                mCallbackConnection.remove(CallbackTarget);
            }else
                result=1;
        }
        else if(nCallbackType== Defines15.CallbackTypeDeviceInfo){
            if(mCallbackDeviceInfo.contains(CallbackTarget)) {
                mCallbackDeviceInfo.remove(CallbackTarget);
            }else
                result=1;
        }
        else
            result=-1;
        return result;
    }
    public int connect(){
        return Defines15.ErrorMethodUnsupport;
    }
    /**
     * Tells the connection thread to leave its loop and drops the reference, so a second call
     * finds null and does nothing. The result is 0 in both cases.
     */
    public int disconnect(){
        if(mThreadConnection!=null){
            mThreadConnection.stopByUser();
            mThreadConnection=null;
        }
        return 0;
    }

}
