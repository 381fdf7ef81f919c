/*
 * Shows a splash screen, migrates legacy device rows into newdevices, and checks GCM state before
 * opening DeviceSettingActivity. With no registration id it requests one and sends message 0 to
 * timerHandler, which starts that activity and finishes this one. With an id, it posts a runnable
 * that launches DeviceSettingActivity after 6 seconds. A plain thread then subscribes or registers
 * with the server and finishes this activity no sooner than 8 seconds after it started. Pressing
 * Back sets mCancelLaunch, which stops the delayed launch.
 */
package com.evvidor.KViewQR;

import android.app.Activity;
import android.content.ContentValues;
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

public class Copy_2_of_LogoActivity extends Activity 
{

	/**
	 * Holds the row most recently built during migration.
	 */
	private DeviceInfo infoDevice = null;
	private long startTime;
	private static final int SPLASH_DISPLAY_TIME = 2000;
	private boolean touched = false;
	private Timer timer;
	private static boolean isFirstLaunch = true;
	AsyncTask<Void, Void, Void> mRegisterTask; 
	/**
	 * This flag is written by onBackPressed and read by the delayed runnable, and both run on the
	 * main thread.
	 */
	private boolean mCancelLaunch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable( null );
		setContentView(R.layout.activity_logo);
		
		final ImageView imgLogo = (ImageView) findViewById(R.id.imageViewLogo);
		imgLogo.setImageResource(R.drawable.splash_480x800);
		
		// The migration runs on the UI thread and completes before any GCM work starts.
		DBAdapter db = new DBAdapter(this);			//檢查資料庫中是否有備份的device資料
		db.open();
		doCheckDB(db);//若有則搬到其他DB
		db.close();
		
		
		try {
			// Failures here are only printed, and startup continues either way.
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			
			e.printStackTrace();
		}
        try {
			GCMRegistrar.checkManifest(this);
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
		}
        
        
        final String PROJECT_ID = "YOUR_GCM_SENDER_ID";// GCM sender id
        final String registrationId = GCMRegistrar.getRegistrationId(this);

        // An empty id means this device has no GCM registration yet. register only starts that
        // process, and the splash does not wait for the id.
        if(registrationId.equals(""))
        {
        	//只註冊(在手機中留下ID), 尚未websubscribe
        	GCMRegistrar.register(this, PROJECT_ID);
            timerHandler.sendEmptyMessage(0);
        }else
        {            
            // An id already known to the server only needs subscribeUpdate. Otherwise the id is
            // registered with the server first.
            if(GCMRegistrar.isRegisteredOnServer(this))//註冊過就不會再註冊
            {
                Log.i("---------- [GCMRegistrar.isRegisteredOnServer] ----------", registrationId);
                // The launch fires after a fixed 6000 ms, however long the server call takes.
                timerHandler.postDelayed(startActivityDeviceSetting(), 6000);
                new Thread(){
    				public void run()
    				{
    					// The loop pads the thread to 8000 ms in total. For example, if the call
    					// takes 3000 ms, the thread sleeps about 5000 ms more in 250 ms steps. If
    					// the call takes 9000 ms, the loop is skipped.
    					long lTimeEnter = System.currentTimeMillis();
    					GCMServerUtilities.subscribeUpdate(Copy_2_of_LogoActivity.this, registrationId);
    					// keep this thread alive for at least 8 seconds before finishing
    					while(System.currentTimeMillis()-lTimeEnter<8000)
    					{
    						try {
    							Thread.sleep(250);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    					}
    					// This runs after the 6-second launch, so the splash stays behind
    					// DeviceSettingActivity for about 2 seconds before it finishes.
    					Copy_2_of_LogoActivity.this.finish();
    				}
    			}.start();    
			}
			else
			{
				timerHandler.postDelayed(startActivityDeviceSetting(), 6000);
				new Thread(){
					public void run()
					{
						long lTimeEnter = System.currentTimeMillis();
						//GCM 註冊
						boolean registered = GCMServerUtilities.register(Copy_2_of_LogoActivity.this, registrationId);
						// If the server did not accept the id, the GCM registration is undone as
						// well.
						if(!registered)
						{
						    GCMRegistrar.unregister(Copy_2_of_LogoActivity.this);
						}
						while(System.currentTimeMillis()-lTimeEnter<8000)
						{
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Copy_2_of_LogoActivity.this.finish();
					}
				}.start();
			}
	    }
	}

	 
	/**
	 * Each call builds a new Runnable, and each one checks mCancelLaunch when it runs.
	 */
	private Runnable startActivityDeviceSetting() 
	{
        return new Runnable(){
            public void run(){
                if(!mCancelLaunch)
                {
                	Intent intent = new Intent(Copy_2_of_LogoActivity.this, DeviceSettingActivity.class);
                	startActivity(intent);
                    // After starting the settings screen, the whole task is sent to the
                    // background. Passing true allows this even when this activity is not the root
                    // of the task.
                    Copy_2_of_LogoActivity.this.moveTaskToBack(true);
                }
            }
        };
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    // Only ACTION_DOWN sets the flag. Returning true consumes every touch event.
	    if(event.getAction() == MotionEvent.ACTION_DOWN)
	    {
	    	touched = true;
	    }
	    
	    return true;
	}	
	
	@Override
	public void onBackPressed()
	{		
		// Setting the flag stops a pending delayed launch, and the super call finishes the
		// activity.
		mCancelLaunch = true;
		Log.d("Logo", "onBackPressed");
		
		super.onBackPressed();
	}
	
	private final TimerTask task = new TimerTask()
    {
        public void run() 
        {
        	// The elapsed time is measured from the task's scheduled run time. For example, with
        	// startTime 1000 and endTime 3100, the gap is 2100, which exceeds 2000, so the task
        	// fires.
        	long endTime = task.scheduledExecutionTime();
    		
        	if( ( endTime - startTime ) > SPLASH_DISPLAY_TIME || touched)
        	{
        		Message m = new Message();
        		m.what = 0;
        		timerHandler.sendMessage(m);
        		// Cancelling both the timer and the task ensures message 0 is sent only once.
        		timer.cancel();
    			cancel();
    		}
    	}
    };
    
    private final Handler timerHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
	    		// Message 0 launches the settings screen and finishes the splash.
	    		case 0: //Timer Finish
	    			Intent intent = new Intent(Copy_2_of_LogoActivity.this, DeviceSettingActivity.class);
	    			startActivity(intent);
	    			Copy_2_of_LogoActivity.this.finish();
	    			break;
    		}
    		
    		super.handleMessage(msg);
    	}
    };

    @Override
    public void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask=null;
        }
        // Lets GCMRegistrar release what it holds for this context before the activity is
        // destroyed.
        GCMRegistrar.onDestroy(this);
        super.onDestroy();
    }	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The Menu key is swallowed. Other keys get the default handling.
		if ((keyCode ==KeyEvent.KEYCODE_MENU ))
		{
		  
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Fills the five underscore-prefixed columns of newdevices. Account and port are not written.
	 */
	public void contentValuesConvert(ContentValues _cv, DeviceInfo _di) 
	{
		_cv.put("_password", _di.password);
		_cv.put("_model", _di.model);
		_cv.put("_address", _di.address);
		_cv.put("_alias", _di.alias);
		_cv.put("_ch_numb", _di.ch_numb);
	}		
	
	private void doCheckDB(DBAdapter db)//若有則搬到其他DB
	{
		SQLiteDatabase myDb = null;
		
		try{			
			myDb = db.getReadableDatabase();
		}catch(SQLiteException sqliteException){						
			// If the database cannot be opened, the migration is skipped and nothing changes.
			return;//就保持原狀
		}
		
		try{			
		
			
			// Columns are later read by position, so getString(0), (1) and (2) follow this order.
			String str[] = {"dev_nickname", "dev_uid", "view_pwd"};//欄位名稱(可選)
			Cursor myCursor = myDb.query("device", str, null, null, null, null, null);
			
			int list_count = myCursor.getCount();//搬家
			if(list_count > 0) //原有資料有資料才搬家
			{
				myCursor.moveToFirst();
				
				for(int i=0; i<list_count; i++)
				{
					String name = myCursor.getString(0);
					String uid = myCursor.getString(1);
					String pwd = myCursor.getString(2);
					
					Log.i("Show Cursor", name  + "_" + uid);
					
					infoDevice = new DeviceInfo();
					
					infoDevice.alias = name;
					// Every migrated row gets model "0:" and channel count "4", and the legacy uid
					// becomes the address.
					infoDevice.model = "0:";
					infoDevice.address = uid;
					infoDevice.password = pwd;
					infoDevice.ch_numb = "4";
					
					ContentValues tempCv = new ContentValues();//搬遷資料(暫存)
			        contentValuesConvert(tempCv, infoDevice);	        
			        myDb.insert("newdevices", null, tempCv); 		
			        
			        myCursor.moveToNext();
				}			
				
				if(myCursor!=null)//關閉並清空檔案
				{
					myCursor.close();
					// Legacy rows are deleted only after every row has been copied. A
					// SQLiteException earlier in the loop skips this delete.
					myDb.delete("device", null, null);
					myDb.close();
					
				}				
			} else {
				// An empty legacy table leaves both tables untouched.
				myCursor.close();
			}
			
		}catch(SQLiteException e){
		
		}
		
	}
	
	
}
