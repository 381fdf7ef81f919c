/*
 * Small static helpers: thread sleeps that restore the interrupt flag, strings of six random
 * values, an identifier kept in SharedPreferences once created, and a number taken from the low
 * bits of the clock.
 */
package com.evvidor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvidor.llyr.Aux15;

import java.util.Random;

public class SimpleFunctions
{

	/**
	 * Low 10 bits of the clock at class load, shifted into bits 22 to 31; for example 5 gives
	 * 5<<22 = 20971520, while any value from 512 up sets bit 31 and makes the result negative.
	 */
	static private final int MqttCallerIdFactor = ((int)(System.currentTimeMillis() & ((1L<<10)-1)))<<22;
	
	
	public void sleep(int milliseconds)
	{
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Setting the flag again lets callers still see the interruption after it is caught
			// here.
			Thread.currentThread().interrupt();
		}
		
	}
	
	public SimpleFunctions()
	{
		
	}
	
	static public void sleepII(int milliseconds)
	{
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	    
	}
	
	static public String macRandom()
	{
		char[] mac = new char[6];
		Random rand = new Random( );
		for (int n = 0; n<mac.length; n++)
			mac[n] = (char) rand.nextInt(255);
		
		return new String(mac);
	}
	
	
	static public String macRandomHyphens()
	{
		Random rand = new Random( );
		
		return Integer.toString((rand.nextInt(255)))+'-'+
				Integer.toString((rand.nextInt(255)))+'-'+
				Integer.toString((rand.nextInt(255)))+'-'+
				Integer.toString((rand.nextInt(255)))+'-'+
				Integer.toString((rand.nextInt(255)))+'-'+
				Integer.toString((rand.nextInt(255)));
				
	}
	
	static public String mqttGetId(Context context, String spFilename, String spFieldname)
	{
		
		SharedPreferences sp =context.getSharedPreferences(spFilename, 
				Context.MODE_PRIVATE);
		
		String szMqttId = sp.getString(spFieldname,"");
		// A stored empty string counts as missing, so a new id is made and saved, and later calls
		// return the saved one.
		if (szMqttId.isEmpty())
		{
			szMqttId = Aux15.idFromAvailiablePhoneModule(context);
			if (szMqttId.length()>20)
				szMqttId = szMqttId.substring(0, 20);
			SharedPreferences.Editor speditor = sp.edit();
			speditor.putString(spFieldname, szMqttId);
			// commit writes synchronously, so the id is stored before it is returned.
			speditor.commit();
		}
		
		
		
				
		return szMqttId;
	}
	
	
	/* 
	 * Lower 22 bits of the current system time in milliseconds
	 */
	static public final int gen32bitsId()
	{
		// The result is from 0 to 4194303 and wraps about every 70 minutes (4194304 ms).
		return (int)(System.currentTimeMillis() & ((1L<<22)-1));
		
		
	}
	
	
}
