package com.evvidor.device;

import java.net.ServerSocket;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Test;

/**
 * The gadget kit's MQTT link tells its caller when the broker cannot be reached.
 */
public class KitPxTest {

	@Test(expected = MqttException.class)
	public void unreachableBrokerIsReported() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		new KitPx("tcp://127.0.0.1:" + closed.getLocalPort(), "user", "password", "KitPxTest", null);
	}
}
