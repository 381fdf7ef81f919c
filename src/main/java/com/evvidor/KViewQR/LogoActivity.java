/*
 * Shows a splash image, moves saved devices from an old database table into a new one, and settles
 * GCM push registration before handing over to DeviceSettingActivity. onCreate runs the table
 * migration synchronously, then checks the stored GCM registration id. With no id, it asks GCM to
 * register and leaves the splash at once through timerHandler. With an id, it schedules the
 * hand-over after 3 seconds and starts a background task that updates or registers the id on the
 * app server. onDestroy cancels that task if it is still pending, which is why each task clears
 * mRegisterTask when it finishes.
 */
package com.evvidor.KViewQR;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.evvidor.KViewQR.device.DeviceSettingActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends Activity {
	
	private static final int SPLASH_DISPLAY_TIME	= 2000;
	private static boolean isFirstLaunch = true;
	
	private long startTime;
	private Timer timer;
	private DeviceInfo infoDevice = null;
	private boolean touched = false;
	
	private Context mContext;
	AsyncTask<Void, Void, Void> mRegisterTask;
	private String mRegistrationId;
	private boolean mActionComplete;
	
	private final TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (task.scheduledExecutionTime()-startTime > SPLASH_DISPLAY_TIME || touched)
			{
				Message message = new Message();
		        message.what = 0;
		        timerHandler.sendMessage(message);
		        
		        timer.cancel();
		        cancel();
			}
        }
    };
    
    /**
     * Message 0 is the only case handled: it opens the device settings screen and finishes this
     * activity, so Back does not return to the splash.
     */
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {   
             switch (msg.what) {
                    case 0:
                    	Intent intent = new Intent(LogoActivity.this, DeviceSettingActivity.class);
                    	startActivity(intent);
                        finish();
                        break;

                    default:
                        break;
                   }

                   super.handleMessage(msg);
             }
       };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_logo);
		((ImageView)findViewById(R.id.imageViewLogo)).setImageResource(R.drawable.splash_480x800);
	
		// The migration runs synchronously on this thread, so it completes before any GCM work or
		// hand-over is started.
		DBAdapter dbad =new DBAdapter(this);
		dbad.open();
		doCheckDB(dbad);
		dbad.close();
		
		mContext = this;
		// Both checks only log a failure; the registration steps below run either way.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

		try {
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			
		}
		String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Google Project Id
		mRegistrationId = GCMRegistrar.getRegistrationId(this);
		
		// A null id is turned into an empty string so the isEmpty test below cannot throw.
		if(null==mRegistrationId) mRegistrationId = "";
		
		// With no stored id, registration with GCM is only requested and the splash ends at once
		// through message 0, without waiting for GCM's reply; the app server is not contacted from
		// here in this case.
		if(mRegistrationId.isEmpty()) {
            GCMRegistrar.register(this, SENDER_ID);
            timerHandler.sendEmptyMessage(0);
            
		} else {
			// Check if it needs to register with my server
			final boolean registered = GCMRegistrar.isRegisteredOnServer(this);
			if(registered){
				Log.i("---------- [GCMRegistrar.isRegisteredOnServer] ----------", mRegistrationId);

				// The hand-over is timed apart from the task: after 3000 ms the activity moves on
				// whether or not the server call has finished.
				timerHandler.postDelayed(startActivityDeviceSetting(), 3000);
				// Refreshes this id's subscriptions on the server off the UI thread; onPostExecute
				// marks completion and drops the reference so onDestroy finds nothing to cancel.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
		            @Override
		            protected Void doInBackground(Void... params) {
		                // Update the subscriptions on my server
		                GCMServerUtilities.subscribeUpdate(mContext, mRegistrationId);
		                return null;
		            }

		            @Override
		            protected void onPostExecute(Void result) {
		                super.onPostExecute(result);
		                mActionComplete = true;
		                mRegisterTask = null;
		            }
		        };
		        mRegisterTask.execute(null, null, null);
			} else {
				// Try to register again, but not on the UI thread.
	            // It's also necessary to cancel the task in onDestroy()
				timerHandler.postDelayed(startActivityDeviceSetting(), 3000);
	            mRegisterTask = new AsyncTask<Void, Void, Void>() {
	                @Override
	                protected Void doInBackground(Void... params) {
	                    // Register on my server
	                    boolean registered =
	                            GCMServerUtilities.register(mContext, mRegistrationId);
	                    // Registering with the app server failed,
	                    // so unregister the device from GCM.
	                    if (!registered) {
	                        // If the server did not accept the id, the GCM registration is dropped
	                        // too, so the device is not left registered with GCM while unknown to
	                        // the server.
	                        GCMRegistrar.unregister(getApplicationContext());
	                    }
	                    return null;
	                }

	                @Override
	                protected void onPostExecute(Void result) {
	                    mRegisterTask = null;
	                    mActionComplete = true;
	                }
	            };
	            mRegisterTask.execute(null, null, null);
			}
		}
	}
	
	/**
	 * Builds the delayed hand-over; it does the same as message 0 of timerHandler but as a
	 * Runnable, so it can be posted with a delay.
	 */
	private final Runnable startActivityDeviceSetting(){
		return new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(LogoActivity.this, DeviceSettingActivity.class);
				startActivity(intent);
		        finish();
			}
		};
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event){
		// Only ACTION_DOWN sets the flag, and returning true consumes every touch event.
		if (event.getAction()==MotionEvent.ACTION_DOWN)
		{
			touched = true;
		}
		return true;
	}
      
	@Override
  	public void onDestroy() {
		// The splash goes after 3 s, so the server task is cancelled without an interrupt: a
		// registration still in its backoff completes rather than being taken for a refusal.
		if (mRegisterTask != null) {
            mRegisterTask.cancel(false);
            mRegisterTask = null;
        }
        GCMRegistrar.onDestroy(this);
        mContext = null;
        super.onDestroy();
    }
        
	// Convert our Contacts into ContentValues to store in DB
		public void contentValuesConvert(ContentValues _cv, DeviceInfo _di) {
			_cv.put("_password", _di.password);
			_cv.put("_model", _di.model);
			_cv.put("_address", _di.address);
			_cv.put("_alias", _di.alias);						
			_cv.put("_ch_numb", _di.ch_numb);			
		}
		
		// Moves the devices of the old "device" table into "newdevices"
		private void doCheckDB(DBAdapter dbad){
			
			SQLiteDatabase db = null;
			
			try {
				// If the database cannot be opened, the migration is skipped without a message.
				db = dbad.getReadableDatabase();
				
		    }
			catch (SQLiteException e) {
					return;
				}
			
			try{
				String[] columns = {"dev_nickname",
									"dev_uid", 
									"view_pwd"};
				
				// Querying a database that has no device table throws SQLiteException, which the
				// empty catch at the end turns into a no-op.
				Cursor cursor = db.query("device", columns,
						null, null, null, null, null);				
				
				int list_count = cursor.getCount();
				if (list_count>0){
					cursor.moveToFirst();
					for (int i=0; i<list_count; i++){
						String dev_nickname = cursor.getString(0);
						String dev_uid = cursor.getString(1);
						String view_pwd = cursor.getString(2);
						Log.i("Show Cursor", dev_nickname+"_"+dev_uid);
						// Each old row becomes one new row: nickname to alias, uid to address,
						// view_pwd to password, with a fixed model "0:" and ch_numb "4".
						infoDevice = new DeviceInfo();
						infoDevice.alias = dev_nickname;
						infoDevice.model = "0:";
						infoDevice.address = dev_uid;
						infoDevice.password = view_pwd;
						infoDevice.ch_numb = "4";
						ContentValues cv = new ContentValues();
						contentValuesConvert(cv, infoDevice);
						db.insert("newdevices", null, cv);
						
						cursor.moveToNext();
					}
					
					if (cursor!=null){
						cursor.close();
						// Old rows are deleted only after the loop completes; an exception inside
						// the loop skips the delete.
						db.delete("device", null, null);
						db.close();
					}
					
				} else {
					// With an empty table the cursor is closed and nothing is deleted.
					cursor.close();
				}
			} catch (SQLiteException e){
			}
		}
		
		@Override
	  	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The Menu key is consumed so it does nothing on the splash; other keys get the
			// default handling.
			return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyDown(keyCode, event);
		}
}
