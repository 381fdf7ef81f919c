/*
 * Collects the library's public constants: callback kinds for callback registration, device type
 * indexes, and result codes that makeint builds from a Parts stage and a small error number. Each
 * stage owns a block of 100 codes, and every code makeint can produce lies in 10000 to 14599. The
 * stage ordinal is therefore code/100 - 100, and the error is code % 100.
 */
package com.evvidor.KView15;

public class Defines15 {

    public static final int CallbackTypeConnection=1;
    public static final int CallbackTypeBMP=2;
    public static final int CallbackTypeDeviceInfo=3;

    public static final int TypeIndexNone=0;
    public static final int TypeIndexSxMedia=1;
    public static final int TypeIndexRxMedia=2;
    public static final int TypeIndex9000Media=3;
    public static final int TypeIndexTxAVIO=4;
    /**
     * Tunnel variants put high bits on the media kind and keep the low digit, 1 for Sx and 2 for
     * Rx media: 0x41 and 0x42 for the Tx tunnel, 0x81 and 0x82 for the Sx2 tunnel.
     */
    public static final int TypeIndexTxTunnelSxMedia=0x41;
    public static final int TypeIndexTxTunnelRxMedia=0x42;
    public static final int TypeIndexSx2TunnelSxMedia=0x81;
    public static final int TypeIndexSx2TunnelRxMedia=0x82;

    private static final int BeginValue = 10000;
    /**
     * An error outside 0..99 would spill into the next stage's block, so it is folded into the
     * partBounds000to099 block as 10300 + part ordinal. For example, makeint(partIPLogin, 150)
     * returns 10318.
     */
    private static final int makeint(Parts part, int error){
        if(error < 0 || error > 99)
            return (Parts.partBounds000to099.ordinal() * 100) + BeginValue + part.ordinal();
        return (part.ordinal() * 100) + BeginValue + error;
    }

    /**
     * Only the ordinals matter here: part00 to part02 hold job and control results, and
     * partConnect is ordinal 10, so connection codes start at 11000.
     */
    private enum Parts {
        part00,
        part01,
        part02,
        partBounds000to099,
        partBounds100to199,
        partBounds200to299,
        partBounds300to399,
        partBounds400to499,
        partBounds500to599,
        partBounds600to655,
        partConnect,
        partConnected,
        partConnecting,
        partDisconnecting,
        partDisconnected,
        partIPReserved0,
        partIPReserved1,
        partIPConnect,
        partIPLogin,
        partIPCheckInfo,
        partIPSxReserved0,
        partIPSxReserved1,
        partIPSxReserved2,
        partIPSxReserved3,
        partIPSxReserved4,
        partIPRxConnect,
        partIPRxLogin,
        partIPRxLoginAfter,
        partIPRxReserved0,
        partIPRxReserved1,
        partTxAVIOReserved0,
        partTxAVIOReserved1,
        partTxAVIOReserved2,
        partTxAVIOReserved3,
        partTxAVIOReserved4,
        partTxTunnelReserved0,
        partTxTunnelReserved1,
        partTxTunnelReserved2,
        partTxTunnelReserved3,
        partTxTunnelReserved4,
        partSx2TunnelInitialize,
        partSx2TunnelConnect,
        partSx2TunnelLogin,
        partSx2TunnelMapping,
        partSx2TunnelReserved,
        partEnd,
    }

    public static final int ErrorNone = makeint(Parts.part00,0);
    /**
     * The job codes 1, 2 and 4 and the login codes 3 and 7 below are bit values: IPLoginFailUnP
     * (11803) uses 1|2, and IPLoginFailUnPnD (11807) uses 1|2|4.
     */
    public static final int JobWaiting = makeint(Parts.part01,1);
    public static final int JobDoing = makeint(Parts.part01,2);
    public static final int JobDone = makeint(Parts.part01,4);
    public static final int ErrorControlList = makeint(Parts.part02,0);
    public static final int ErrorControlNotFound = makeint(Parts.part02,1);
    public static final int ErrorControlUnsupport = makeint(Parts.part02,2);
    public static final int ErrorMethodUnsupport = makeint(Parts.part02,3);


    public static final int Connected = makeint(Parts.partConnect,0);
    public static final int Connecting = makeint(Parts.partConnecting,0);
    public static final int Disconnecting = makeint(Parts.partDisconnecting,0);
    public static final int Disconnected = makeint(Parts.partDisconnected,0);

    public static final int DisconnectedByUser = makeint(Parts.partDisconnected,1);

    public static final int IPLoginFailUsername = makeint(Parts.partIPLogin,1);
    public static final int IPLoginFailPassword = makeint(Parts.partIPLogin,2);

    public static final int IPLoginFailUnP = makeint(Parts.partIPLogin,3);
    public static final int IPLoginFailDevice = makeint(Parts.partIPLogin,4);
    public static final int IPLoginFailUnPnD = makeint(Parts.partIPLogin,7);

    /**
     * partSx2TunnelInitialize is ordinal 40, so these are 14001, 14101, 14201 and 14301.
     */
    public static final int Sx2TunnelFailInitial = makeint(Parts.partSx2TunnelInitialize, 1);
    public static final int Sx2TunnelFailConnect = makeint(Parts.partSx2TunnelConnect, 1);
    public static final int Sx2TunnelFailLogin = makeint(Parts.partSx2TunnelLogin, 1);
    public static final int Sx2TunnelFailMapping = makeint(Parts.partSx2TunnelMapping, 1);

}
