/*
 * Two Robolectric tests of the Sx2 tunnel. The first drives a TunnelSx2 by handing its handler a
 * state message, then checks that the earlier port request now carries a mapping. The second
 * registers a listener with JniSx2Tunnel and calls the static state callback directly; the finally
 * block unregisters the listener even when the call throws.
 */
package com.evvidor.KView15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.evvidor.JniSx2Tunnel;

/**
 * Sx2 tunnel reports: a port asked for before the tunnel is up is mapped once it is connected, and
 * a closed session is named to the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class Sx2TunnelTest {

	@Test
	public void portMappedOnceConnected() {
		TunnelSx2 tunnel = new TunnelSx2();
		tunnel.initialize();
		TunnelSx2.PortMapInfo asked = tunnel.portMapping("KMCG-STANDIN-000001", 9000, "admin", "admin", null);
		assertNotNull(asked);
		assertEquals(0, asked.progress);

		Bundle state = new Bundle();
		state.putString("DID", "KMCG-STANDIN-000001");
		state.putInt("SessionID", 7);
		state.putInt("State", 2);
		// Message what 1 carries a Bundle with DID, SessionID and State 2. It goes straight to
		// handleMessage on the test thread, so no looper has to run.
		tunnel.mHandler.handleMessage(Message.obtain(tunnel.mHandler, 1, state));

		TunnelSx2.PortMapInfo mapped = tunnel.portMapping("KMCG-STANDIN-000001", 9000, "admin", "admin", null);
		// An equal entry comes back, so the second request for the same DID and port reuses the
		// first.
		assertEquals(asked, mapped);
		assertEquals(1, mapped.progress);
		assertTrue(mapped.mapping >= 10000);
	}

	@Test
	public void disconnectNamesSession() {
		// The one-element array lets the anonymous listener record the session id it receives; -1
		// means it was never called.
		final int[] closed = {-1};
		JniSx2Tunnel.Sx2TunnelCallback listener = new JniSx2Tunnel.Sx2TunnelCallback() {
			public void onSx2TunnelConnected(String did, int sessionid) {}
			public void onSx2TunnelConneting(String did, int retcode) {}
			public void onSx2TunnelDisconnected(String did, int sessionid) { closed[0] = sessionid; }
			public void onSx2TunnelLostConnect(String did, int sessionid, int retcode) {}
			public void onSx2TunnelPortMapped(int sessionid, int mtype, int servertunnelport, int localclientport) {}
			public void onSx2TunnelInfo(String did, String secondary, String thirdary, String extrary, int connect_count, int media_udp_port) {}
		};
		JniSx2Tunnel.reportAdd(listener);
		try {
			// Passes DID, session 7, state 4 and 0; the test expects this to reach
			// onSx2TunnelDisconnected with session 7.
			JniSx2Tunnel.P2PTunnelStateCallback("KMCG-STANDIN-000001", 7, 4, 0);
		} finally {
			JniSx2Tunnel.reportDel(listener);
		}
		assertEquals(7, closed[0]);
	}
}
