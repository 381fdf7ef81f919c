/*
 * Stand-in for the native Sx2 tunnel library behind tw.com.evvidor.JniSx2Tunnel: any UID connects,
 * and a mapped port is reported through the callbacks; behind it the RxMedia stand-in
 * (ShadowJniRxMedia) answers on 127.0.0.1.
 */
package standin;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tw.com.evvidor.JniSx2Tunnel;

@Implements(JniSx2Tunnel.class)
public class ShadowJniSx2Tunnel {
	// Tunnel states and the port-mapping result as the callbacks report them.
	private static final int CONNECTED = 2;
	private static final int MAPPED = 1;
	private static final AtomicInteger sSessions = new AtomicInteger();

	@Implementation
	protected int Connect(final String did, String secondary, String thirdary, String extrary) {
		final int session = sSessions.incrementAndGet();
		StandInDevice.later(new Runnable() {
			public void run() {
				JniSx2Tunnel.P2PTunnelStateCallback(did, session, CONNECTED, 0);
			}
		});
		return 0;
	}

	/**
	 * Called as PortMapping(session, local port, device port).
	 */
	@Implementation
	protected int PortMapping(final int session, final int localPort, final int devicePort) {
		StandInDevice.later(new Runnable() {
			public void run() {
				JniSx2Tunnel.PortMapStateCallback(session, localPort, devicePort, MAPPED);
			}
		});
		return 0;
	}
}
