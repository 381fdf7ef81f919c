package com.evvidor.device;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT link to a broker. It connects and subscribes inside the constructor, so the constructor
 * blocks until both have been tried, and throws when the connect fails. Broker messages are
 * passed on to the caller's callback; close() ends the link.
 */
public class KitPx
{
	private MqttClient mMqttClient;
	private MqttConnectOptions mMqttOptions;
	private MqttCallback mMqttCallback;
	
	private String mAddress;
	private String mUsername;
	private String mPassword;
	private String mMqttClientId;
	
	private final String RF433_VALUEUPDATED		= "event/RF433.valueUpdated";
	private final String RF433_DEVICEPDATED		= "event/DeviceManager.deviceUpdated";
	private final String RF433_ARMCHANGED		= "RuleMananger.ruleArmChanged";
	private final String RF433_RULEUPDATED		= "RuleMananger.ruleUpdated";
	
	KitPx(String address, String username, String password, String clientId, final MqttCallback mqttCallback) throws MqttException
	{
		mAddress		= address;		// MQTT Broker
		mUsername		= username;
		mPassword		= password;
		mMqttClientId	= clientId;
		
		//** EVENT HANDLER **//
		mMqttCallback = new MqttCallback() 
		{
			@Override
			public void connectionLost(Throwable cause) 
			{
				if (mqttCallback != null)
					mqttCallback.connectionLost(cause);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token)
			{
				if (mqttCallback != null)
					mqttCallback.deliveryComplete(token);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception
			{
				// Paho disconnects the client if this method throws, so bad input returns quietly.
				if (topic == null || message == null)
					return;
				if (mqttCallback != null)
					mqttCallback.messageArrived(topic, message);
				
				String rawdata = message.toString();
				
				// messages on the client's own topic are ignored
				if (topic.contains(mMqttClientId))
				{
					
				}
				else if (topic.contains(RF433_VALUEUPDATED))
					on433ValueUpdated(rawdata);
				else if (topic.contains(RF433_DEVICEPDATED))
					on433DeviceUpdated(rawdata);
				else if (topic.contains(RF433_ARMCHANGED))
					on433ArmChanged(rawdata);
				else if (topic.contains(RF433_RULEUPDATED))
					on433RuleUpdated(rawdata);
			}
		};
		
		// MQTT Service connect
		connect(mAddress, mUsername, mPassword, mMqttClientId, mMqttCallback);
		
		// Subscribe
		this.subscribe(mMqttClientId, 1);
		// QoS 1 is at-least-once delivery, so the same message can arrive more than once.
		this.subscribe(RF433_VALUEUPDATED, 1);
		this.subscribe(RF433_DEVICEPDATED, 1);
		this.subscribe(RF433_ARMCHANGED, 1);
		this.subscribe(RF433_RULEUPDATED, 1);
	}
	
	private void connect(String address, String username, String password, String clientId, MqttCallback motosoCallback) throws MqttException
	{
		mMqttClient = new MqttClient(address, clientId, new MemoryPersistence());
		mMqttOptions = new MqttConnectOptions();
		
		// A clean session plus MemoryPersistence means no subscriptions or in-flight messages
		// survive a reconnect or restart. The timeout is 10 s and the keep-alive is 20 s.
		mMqttOptions.setCleanSession(true);
		mMqttOptions.setUserName(username);
		mMqttOptions.setPassword(password.toCharArray());
		mMqttOptions.setConnectionTimeout(10);
		mMqttOptions.setKeepAliveInterval(20);
		mMqttClient.setCallback(motosoCallback);
		// A failed connect is thrown on to the constructor's caller; subscribe's are swallowed.
		mMqttClient.connect();
	}
	
	// Disconnects from the broker and releases the client and its threads.
	void close()
	{
		try
		{
			if (mMqttClient.isConnected())
				mMqttClient.disconnect();
			mMqttClient.close();
		} 
		catch (MqttException e)
		{
			e.printStackTrace();
		}
	}
	
	private void subscribe(String topic, int qos)
	{
		try
		{
			mMqttClient.subscribe(topic, qos);
		} 
		catch (MqttException e)
		{
		}
	}
	
	private void send(String topic, String message)
	{
		try
		{
			// getBytes uses the platform default charset.
			MqttMessage msg = new MqttMessage(message.getBytes());
			mMqttClient.publish(topic, msg);
		} 
		catch (MqttException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	// 433 series MQTT subscription handlers
	private void on433ValueUpdated(String data)
	{
		
	}
	
	private void on433DeviceUpdated(String data)
	{
		
	}
	
	private void on433ArmChanged(String data)
	{
		
	}
	
	private void on433RuleUpdated(String data)
	{
		
	}
}
