/*
 * Counters for one video stream: connection type, network path, live or playback source, channel,
 * state, playback speed and state, and receive, failure and decode counts, with constant codes for
 * type, network and source.
 */
package com.evvidor.jarkview;

public class VideoStatistics
{
	public static final int TypeAVIO 			= 2;
	public static final int TypeDDNSorIP 		= 1;
	
	public static final int NetworkLan 			= 1;
	public static final int NetworkP2P 			= 2;
	public static final int NetworkRelay 		= 3;
	
	public static final int SourceLive 			= 1;
	public static final int SourcePlay 			= 2;
	

	
	public int onlineNumber;
	
	public int type; // "AVIO", "DDNS / IP",
	public int network; // "Lan IP","P2P Connect", "Relay",
	
	public int source; // live, play
	public int channel; // index of channel
	public int state;
	
	public int playspeed;
	public int playstate;
	
	public int receiveOK;
	public int receiveFail;
	public int decoded;
}
