// Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which no registry
// serves. It plays Google's part itself: register makes a registration id and hands it to the app's
// GCMIntentService, as Google's servers and GCMBroadcastReceiver would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Keeps the registration id and the registered-on-server flag in the app's SharedPreferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The stand-in needs nothing from the device, so every device is supported. */
	public static void checkDevice(Context context) {
	}

	/** Fails when the manifest does not declare the service that register hands the id to. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(serviceComponent(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Service " + serviceComponent(context).getClassName()
					+ " is not declared in the manifest");
		}
	}

	/** Returns the stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Makes a new registration id, stores it (a new id is not yet known to the app's server) and
	 * delivers it to the app's GCMIntentService with the extra "registration_id".
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		preferences(context).edit().putString(KEY_REG_ID, regId).putBoolean(KEY_ON_SERVER, false).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("registration_id", regId);
		deliver(context, intent);
	}

	/**
	 * Forgets the stored id and delivers it to the app's GCMIntentService with the extra
	 * "unregistered". The registered-on-server flag stays for the service to consult.
	 */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		preferences(context).edit().remove(KEY_REG_ID).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("unregistered", regId);
		deliver(context, intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing is held for an activity, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	/** Starts the app's GCMIntentService (the class named <package>.GCMIntentService) with the intent. */
	static void deliver(Context context, Intent intent) {
		intent.setComponent(serviceComponent(context));
		context.startService(intent);
	}

	private static ComponentName serviceComponent(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
