/*
 * Receives GCM callbacks under the sender id from GCMCommonUtilities and turns incoming push
 * alerts into notifications that open PreviewActivity. Registration and unregistration are
 * forwarded to GCMServerUtilities, and unregistering happens only when GCMRegistrar reports the
 * device as registered on the server. onMessage splits the alert text into device, alarm type,
 * channel and time. generatePushNotification then shows a notification only for devices whose
 * ".on" flag is set in the push-event preferences. The static mSharedPreference field is
 * reassigned on each push: first to the push-event file, then to the file that records the last
 * notified uid.
 */
package com.evvidor.KViewQR;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.evvidor.KViewQR.preview.PreviewActivity;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
	/**
	 * Shared by every call of generatePushNotification; after a notified push it points at the
	 * file named PusheventSharedPreferences.
	 */
	private static SharedPreferences mSharedPreference;

	public GCMIntentService() {
        super(GCMCommonUtilities.GCM_SenderId);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// On success GCMServerUtilities sets GCMRegistrar's registered-on-server flag, which
		// onUnregistered checks later.
		GCMServerUtilities.register(context, registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Makes no server calls for an id that never completed registration there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	
		String message = null;
        Log.i(TAG, "Received message");
        if (intent != null) {
    		Bundle b = intent.getExtras();
    		if (b != null) {
    			b.getString("collapse_key");
    			b.getString("registerID");

    			String alert = b.getString("alert");

    			// first line is "device:alarmtype", then the channel and the alarm time
    			String alertSep[] = alert.split("\n");
    			// Src[0] becomes the uid passed to generatePushNotification and Src[1] the event
    			// text; a first line without a colon, or an alert with fewer than three lines,
    			// throws an index exception.
    			String Src[] = alertSep[0].split(":");
    			String devicename = Src[0];
    			String alarmtypename = Src[1];
    			
    			// substring(8) drops the first eight characters of the second line and
    			// substring(10) the first ten of the third, so only the text after those
    			// fixed-width labels reaches the notification.
    			String Channel = alertSep[1].substring(8);
    			String AlarmTime = alertSep[2].substring(10);
    			
    			b.getString("server");
    			b.getString("from");
    			b.getString("badge");
    			b.getString("alarmtype");

    			b.toString();

    			message = alert;

    	        generatePushNotification(context, devicename, alarmtypename, Channel, AlarmTime);
            }
        }
    	// The generic notification is used only when no alert was processed, that is, when the
    	// intent or its extras were null.
    	if( message == null ) {
    		generateNotification(context, message);
    	}
    }
    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ico_logo;
        long when = System.currentTimeMillis();
        
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, PreviewActivity.class);
	    notificationIntent.putExtra("isFromGCM", true);
		notificationIntent.putExtra("uidFromGCM", message);

	    // set intent so it does not start a new activity
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are replaced by the newest ones, so tapping an older
        // notification opens with the latest values.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        // Fixed id 0, so a later generic notification replaces an earlier one.
        notificationManager.notify(0, notification);        
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
	@SuppressWarnings("deprecation")
	private static void generatePushNotification(Context context, String uid, String whatEvent, String channel, String whenEvent) {
   	
        // The uid's ".on" flag defaults to false, so a device never switched on in the push-event
        // file gets no notification.
        mSharedPreference = NewKViewUtility.getSharedPreferencesFilePushEvent(context);
            
        if(mSharedPreference.getBoolean(uid + ".on", false)) {

			// Stores the notified uid under a key equal to the file name, replacing the previous
			// one; commit writes synchronously before the notification is built.
			mSharedPreference = context.getSharedPreferences(
					"PusheventSharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreference.edit();
			mEditor.putString("PusheventSharedPreferences", uid);
			
			mEditor.commit();
			Log.w("Write UID State", uid + " Write Success =.=");
        
			int Icon = R.drawable.ico_logo;
			
			// mask the middle part of the UID
			String strUID = "";
			// Keeps characters 0-4 and then 15-20 with ten asterisks between, so a 20-character
			// uid shows its first and last five characters and a longer one shows characters 15 to
			// 20; a uid shorter than 20 characters makes substring throw.
			if( uid.length() > 20 ) {
				strUID = uid.substring(0, 5) + "**********" + uid.substring(15,21);
			} else {
				strUID = uid.substring(0, 5) + "**********" + uid.substring(15,20);
			}
			// Ticker and content text share four lines: the masked uid, the event, "ch " plus the
			// channel, and the time.
			String tickerText = strUID + "\n" + whatEvent + "\n" + "ch " +channel + "\n" + whenEvent;
		
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification.Builder mBuilder = new Notification.Builder(context);
			
			String title = context.getString(R.string.app_name);
			
			Intent notificationIntent = new Intent(context, PreviewActivity.class);
			
			// These extras are what PreviewActivity receives; CURTIME carries the current time in
			// milliseconds.
			Bundle extras = new Bundle();
			extras.putBoolean("isFromGCM", true);
			extras.putString("uidFromGCM", uid);
			extras.putString("chFromGCM", channel);
			extras.putString("whenFromGCM", whenEvent);
			extras.putString("whenFromGCM", whenEvent);
			extras.putString("CURTIME", ""+System.currentTimeMillis());
			
			
			Bundle bCurBundle = notificationIntent.getExtras();
			if( bCurBundle != null )
			Log.w("TEST UID", bCurBundle.getString("uidFromGCM"));
			notificationIntent.putExtras(extras);
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent =
					PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri SoundUri = null;
			SoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// Vibration pattern in milliseconds: wait 100, vibrate 400, pause 500, vibrate 400.
			long[] Pattern = {100,400,500,400};
			
			// Lights blink 500 ms on and 500 ms off; with auto-cancel false, tapping the
			// notification does not dismiss it.
			mBuilder.setSound(SoundUri)
			.setSmallIcon(Icon)
			.setContentTitle(title)
			.setTicker(tickerText)
			.setContentText(tickerText)
			.setLights(0xff0000ff, 500, 500)
			.setVibrate(Pattern)
			.setContentIntent(contentIntent)
			.setAutoCancel(false);
			
			
			Notification mNotification = mBuilder.getNotification();
			
			// The drawable resource id doubles as the notification id, so each push notification
			// replaces the previous push notification, while generic ones use id 0.
			mNotificationManager.notify(Icon, mNotification);

		}
        Log.i(TAG, "Push event check done: " + uid);
	}
}
