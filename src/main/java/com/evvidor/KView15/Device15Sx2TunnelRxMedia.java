/*
 * Device kind that KView15 creates for TypeIndexSx2TunnelRxMedia allocation requests.
 */
package com.evvidor.KView15;

class Device15Sx2TunnelRxMedia extends Device15{

    public Device15Sx2TunnelRxMedia(){
        super();
    }

    @Override
    int getTypeIndex(){
        return Defines15.TypeIndexSx2TunnelRxMedia;
    }
}
