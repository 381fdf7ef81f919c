/*
 * Keeps the device's GCM registration and its per-device push subscriptions in step with the push
 * server through one shared MyEvviDorWebService instance. register sends the id with
 * handsetRegister; on success it sets GCMRegistrar's registered-on-server flag and syncs
 * subscriptions, while unregister clears that flag and cancels everything. The sync reads the uid
 * list and each uid's "update" and ".on" flags from the push-event preferences, then subscribes or
 * cancels each uid and writes back flags for cancelled ones. Registration, unregistration and sync
 * each call setRegistrationId and handsetRegister first, and only a zero result from
 * handsetRegister lets the rest go ahead.
 */
package com.evvidor.KViewQR;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Registers the handset with the push server through MyEvviDorWebService. GCMRegistrar's
 * registered-on-server flag records whether that succeeded.
 */
public final class GCMServerUtilities {
	/**
	 * With a single attempt, a positive handsetRegister result in registerMyEvviDor sleeps once
	 * and the loop then ends, returning false.
	 */
	private static final int MAX_ATTEMPTS = 1;
	/**
	 * random.nextInt(1000) adds 0-999 ms to this, so each sleep lasts 2000 to 2999 ms.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Shared state: setRegistrationId stores the id on this single instance before each server
	 * exchange.
	 */
	static MyEvviDorWebService mMyEvviDorWebService = new MyEvviDorWebService("http://www.push-service.example", "", "");

	/**
	 * Returns whether the server accepted the id; true also means the registered flag was set and
	 * a subscription sync was attempted.
	 */
	public static boolean register(final Context context, String regId) {
		return registerMyEvviDor(context, regId);
	}

	static void unregister(final Context context, String regId) {
		unregisterMyEvviDor(context, regId);
	}

	static void subscribeUpdate(final Context context, String regId) {
		subscribeUpdateMyEvviDor(context, regId);
	}


	private static void post(String endpoint, Map<String, String> params)
	throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
			.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(GCMCommonUtilities.GCM_DebugTag, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			if (status != 200) {
			throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean registerMyEvviDor(final Context context, String regId) {
		boolean ret = false;
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Once GCM returns a registration id, we need to register on our server

		mMyEvviDorWebService.setRegistrationId(regId);

		// A negative result stops at once, a positive one waits and loops again, and zero counts
		// as success; for example, a result of 1 sleeps 2000-2999 ms, i becomes 1, the loop exits
		// and false is returned.
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			int retval = mMyEvviDorWebService.handsetRegister(regId);

			if (retval < 0) {
				//failed
				Log.d("registerMyEvviDor", i + " retry has perormed , " + (MAX_ATTEMPTS - i)	+ " retry will be calcelled!");
				ret = false;
				break;
			} else if (retval > 0) {
				backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

				// Sleep a bit before retrying, in case of the server it's busy
				Log.d("registerMyEvviDor", "retry after " + backoff + "ms");
				try {
					// An interrupt during the sleep restores the thread's interrupt status so
					// callers can see it, then gives up with false.
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Activity finished before we complete - exit.
					Thread.currentThread().interrupt();
					ret = false;
					break;
				}
				continue;
			}

			// The flag is set before the sync, so onUnregistered will contact the server even if
			// the sync below achieves nothing.
			GCMRegistrar.setRegisteredOnServer(context, true);
			subscribeUpdateMyEvviDor(context, regId);

			ret = true;
			break;
		}
		return ret;
	}
 
	/**
	 * Re-registers the handset first; only if that returns zero does it clear the registered flag,
	 * cancel all subscriptions, then unregister, and any other result leaves the flag set and
	 * nothing cancelled.
	 */
	private static void unregisterMyEvviDor(final Context context, String regId) {

		mMyEvviDorWebService.setRegistrationId(regId);

		int retval = mMyEvviDorWebService.handsetRegister(regId);
		if(  retval == 0 )	{
			GCMRegistrar.setRegisteredOnServer(context, false);
			mMyEvviDorWebService.subscribeCancelAll(regId);
			mMyEvviDorWebService.handsetUnregister(regId);
		}
	}

	/**
	 * Splits the newline-separated pushEventUidList value into distinct uids in first-seen order,
	 * so "A\nB\nA" gives [A, B]; a missing or empty value gives an empty list.
	 */
	private static ArrayList<String> listGetFromSharedPreferences(Context context) {
		ArrayList<String> listUID = new ArrayList<String>();

        SharedPreferences sharedpreference = NewKViewUtility.getSharedPreferencesFilePushEvent(context);
        String retval = sharedpreference.getString(
        					"pushEventUidList", "");

    	if( retval.isEmpty() == true) {
    		return listUID;
    	} else {
	        String[] uid = retval.split("\n");

	        if( uid == null ) {
	    		return listUID;
	        } else {
				for(int i = 0 ; i < uid.length ; i++) {
					if(uid[i] == null) {
					} else {
						boolean isExist = listUID.contains(uid[i]);
						if( !isExist ) {
							listUID.add(uid[i]);
						}
					}
				}
	        }
		}
    	
    	return listUID;
	}

	private static ArrayList<String> listGetFromMyEvviDor(String regId) {
		ArrayList<String> listUID = new ArrayList<String>();

		String retval = mMyEvviDorWebService.subscribeGetList(regId);		
		if( retval == null 
				|| retval.isEmpty() == true ) {
    		return listUID;
    	} else {

		 	String[] uidparsed;
		 	String[] uid = retval.split(";");
		 	
	        if( uid == null ) {
	    		return listUID;    			
	        } else {
				// the first entry is skipped
				for(int i = 1 ; i < uid.length ; i++) {
					if( uid[i] != null ) {
						uidparsed = uid[i].split(",");
						if( uidparsed != null 
								&& uidparsed[0] != null ) {
							
							boolean isExist = listUID.contains(uidparsed[0]);
							if( !isExist ) {
								listUID.add(uidparsed[0]);
							}
						}
					}
				}
	        }
		}
    	
    	return listUID;
	}

    /**
     * Does nothing unless handsetRegister returns zero.
     */
    private static void subscribeUpdateMyEvviDor(final Context context, String regId) {

		mMyEvviDorWebService.setRegistrationId(regId);

		int retval = mMyEvviDorWebService.handsetRegister(regId);
		if(retval == 0 ) {
	        ArrayList<String> listUIDs = listGetFromSharedPreferences(context);
			ArrayList<String> listOn = new ArrayList<String>();
			ArrayList<String> listOff = new ArrayList<String>();
			boolean bUpdated = false;
			
			int nIndex;
			
	        SharedPreferences sharedpreference = NewKViewUtility.getSharedPreferencesFilePushEvent(context);
	        SharedPreferences.Editor sharedpreferenceEditor = sharedpreference.edit();

        	//add or remove on server
	        for(int i = 0; i < listUIDs.size(); ++i) {
	        	String szUID = listUIDs.get(i);
	        	boolean bGetUpdate = true;
	        	bGetUpdate = sharedpreference.getBoolean(szUID + "update", true);	//default is true
	        	if( bGetUpdate == true ) {
		        	boolean bGetOn = true;
		        	bGetOn = sharedpreference.getBoolean(szUID + ".on", true);
		        	if( bGetOn == true ) {
		        		listOn.add(szUID);	
		        	} else {
		        		listOff.add(szUID);
		        	}
	        	}
	        }
	        // add on sever
	        if( listOn.isEmpty() != true ) {
				for(nIndex = 0 ; nIndex < listOn.size(); nIndex++) {
					String uidAdd = listOn.get(nIndex);
					// Both name arguments are the uid itself; a successful subscribe only marks
					// bUpdated and writes no preference.
					boolean nSubscribeRetval = mMyEvviDorWebService.subscribe(regId, uidAdd, uidAdd, "0");
					if( nSubscribeRetval == true ) {
						bUpdated = true;
					}
				}
	        }
			
			 //remove from server
	        if( listOff.isEmpty() != true ) {
				for(nIndex = 0 ; nIndex < listOff.size() ; nIndex++) {
					String uidDel = listOff.get(nIndex);
					boolean nSubscribeCancelRetval = mMyEvviDorWebService.subscribeCancel(regId, uidDel, "0");
					if( nSubscribeCancelRetval == true ) {
						bUpdated = true;
						// The stored false only reaches the file through the apply below, which
						// runs because this success also set bUpdated.
						sharedpreferenceEditor.putBoolean(uidDel + ".on", false);
					}
				}
	        }

	        // An empty stored uid list cancels every subscription for this id on the server.
	        if( listUIDs.isEmpty() == true ) {
		        mMyEvviDorWebService.subscribeCancelAll(regId);
	        }
	        
	        if( bUpdated == true ) {
	        	// apply writes asynchronously; it is skipped when no server call succeeded, and in
	        	// that case nothing was queued.
	        	sharedpreferenceEditor.apply();
	        }
		        
        	return ;

        }
    }
}
