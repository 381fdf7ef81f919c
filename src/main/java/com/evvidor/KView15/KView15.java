/*
 * Public entry point that hands out integer tokens for devices kept in a static table of eight
 * slots. Callback registration, connect and disconnect are then routed to the device a token
 * names. deviceAlloc must run first, and every other method resolves its token through
 * tokenToControl, returning ErrorControlNotFound when the token does not match its slot's current
 * device.
 */
package com.evvidor.KView15;

public class KView15 {

    public interface IKView15Callback{
        public Object onKView15Callback(int nToken, Object Param);
    }

    /**
     * This table is static, so every KView15 instance shares the eight slots, while each instance
     * keeps its own mTokenNext counter.
     */
    private static final Device15[] mControl = new Device15[8];
    private static final TunnelSx2  mTunnelSx2 = new TunnelSx2();
    private int mTokenNext=0;

    /**
     * Bits 7 to 9 of the token select the slot. Comparing the whole token then rejects a token
     * whose slot holds a device set up with a different counter value.
     */
    private Device15 tokenToControl(int nToken) {
        int nTokenSlot = (nToken>>7)&0x7;
        if(nTokenSlot > mControl.length || mControl[nTokenSlot] == null) return null;
        if(mControl[nTokenSlot].getToken() != nToken) return null;
        return mControl[nTokenSlot];
    }

    /**
     * The counter runs 1 to 127 and then 0, and 0x78 always sets bits 10 to 13. Slot 2 with
     * counter 5 gives (0x7A << 7) | 5 = 15621; every token falls in 15360 to 16383, above all
     * Defines15 result codes.
     */
    private  int tokenGen(int nSlot){
        mTokenNext++;
        if(mTokenNext>127)
            mTokenNext=0;
        return ((0x78 | (nSlot & 0x7))<<7) | mTokenNext;
    }

    /**
     * A device with the same type, address and port returns its existing token, whatever the user
     * and password. Otherwise the first empty slot gets a new device; an unsupported type returns
     * ErrorControlUnsupport, and a full table returns ErrorControlNotFound.
     */
    public  int deviceAlloc(int nTypeIndex, String szAddress, int nPort, String szUser, String szPassword) {
        int nIndex;
        if (mControl != null) {
            for (nIndex = 0; nIndex < mControl.length; nIndex++) {
                if(mControl[nIndex]!=null &&
                        mControl[nIndex].getTypeIndex() ==nTypeIndex &&
                        mControl[nIndex].getAddress().compareTo(szAddress)==0 &&
                        mControl[nIndex].getPort() == nPort
                        )
                    return mControl[nIndex].getToken();
            }
            nIndex = 0;
            while (nIndex < mControl.length && mControl[nIndex] != null) nIndex++;
            if (nIndex < mControl.length) {
                switch (nTypeIndex) {
                    case Defines15.TypeIndexSx2TunnelRxMedia:
                        mControl[nIndex] = new Device15Sx2TunnelRxMedia();
                        break;
                    default:
                        return Defines15.ErrorControlUnsupport;
                }
            }
            if (nIndex < mControl.length && mControl[nIndex] != null) {
                mControl[nIndex].setup(tokenGen(nIndex), szAddress, nPort, szUser, szPassword);
                return mControl[nIndex].getToken();
            }
            return Defines15.ErrorControlNotFound;
        }
        return Defines15.ErrorControlList;
    }

    /**
     * Disconnects the device but leaves it in its slot, so its token stays valid and deviceAlloc
     * with the same type, address and port returns that token again.
     */
    public  int deviceUnalloc(int nToken){
        if(mControl!=null) {
            for (int nIndex = 0; nIndex < mControl.length; nIndex++) {
                if (mControl[nIndex] != null && mControl[nIndex].getToken() == nToken) {
                    mControl[nIndex].disconnect();
                    return Defines15.ErrorNone;
                }
            }
            return Defines15.ErrorControlNotFound;
        }
        return Defines15.ErrorControlList;
    }

    public  int callbackRegister(int nToken, int nCallbackType, IKView15Callback CallbackTarget){
        Device15 device = tokenToControl(nToken);
        return (device!=null)? device.callbackRegister(nCallbackType, CallbackTarget) : Defines15.ErrorControlNotFound;
    }

    public  int callbackUnregister(int nToken, int nCallbackType, IKView15Callback CallbackTarget){
        Device15 device = tokenToControl(nToken);
        return (device!=null)? device.callbackUnregister(nCallbackType, CallbackTarget) : Defines15.ErrorControlNotFound;
    }

    public  int deviceConnect(int nToken){
        Device15 device= tokenToControl(nToken);
        return (device!=null)? device.connect() : Defines15.ErrorControlNotFound;
    }

    public  int deviceDisconnect(int nToken){
        Device15 device= tokenToControl(nToken);
        return (device!=null)? device.disconnect() : Defines15.ErrorControlNotFound;
    }
}
