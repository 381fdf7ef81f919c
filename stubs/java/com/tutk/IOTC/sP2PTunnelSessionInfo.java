// Stand-in for the TUTK P2P SDK's com.tutk.IOTC.sP2PTunnelSessionInfo: what a tunnel session
// reports to P2PTunnelAPIs.IP2PTunnelCallback. The program reads none of its fields.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
}
