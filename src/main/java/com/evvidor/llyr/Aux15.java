package com.evvidor.llyr;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class Aux15 {

	/**
	 * An id for this phone: its ANDROID_ID where the system gives one, else a random one.
	 * SimpleFunctions.mqttGetId stores the result, so a random id is made only once.
	 */
	static public String idFromAvailiablePhoneModule(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty())
			id = UUID.randomUUID().toString().replace("-", "");
		return id;
	}
}
