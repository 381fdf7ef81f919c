// Stand-in for Google's GCM client library (com.google.android.gcm.GCMBroadcastReceiver), which no
// registry serves: the receiver the manifest declares for GCM's broadcasts.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each RECEIVE (and REGISTRATION) broadcast on to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMRegistrar.deliver(context, new Intent(intent));
	}
}
