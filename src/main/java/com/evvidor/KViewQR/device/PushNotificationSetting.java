/*
 * Shows one device's push-notification switch and saves it to the push-event preferences file.
 * onCreate takes the uid, title and masked uid from the intent extras and sets the checkbox from
 * the stored uid + ".on" flag. The Save button writes only when the checkbox differs from that
 * loaded value. A change also adds the uid to a newline-separated uid list and sets an update flag
 * for that uid.
 */
package com.evvidor.KViewQR.device;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvidor.KViewQR.NewKViewUtility;
import com.evvidor.KViewQR.R;

public class PushNotificationSetting extends Activity{

	String mUID = "";
	private CheckBox checkBoxPushEvent;
	private boolean mIsPushEventOn = false;
	private SharedPreferences mSharedPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notification_setting);		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null)
		{
			// Without extras, mUID stays empty, so the flag keys become ".on" and "update".
			mUID = bundle.getString("uid");
			TextView textViewTitle = (TextView)findViewById(R.id.textViewtitle);
			textViewTitle.setText(bundle.getString("title"));
			TextView textViewUid = (TextView)findViewById(R.id.textViewQRId);
			textViewUid.setText(bundle.getString("maskedUid"));
		}
		
		mSharedPreference = NewKViewUtility.getSharedPreferencesFilePushEvent(PushNotificationSetting.this);
		mIsPushEventOn = mSharedPreference.getBoolean(mUID+".on",false);
		
		checkBoxPushEvent = (CheckBox)findViewById(R.id.checkBoxPushNotification);
		checkBoxPushEvent.setChecked(mIsPushEventOn);
	}
	
	public void onClick(View view)
	{
		int nId = view.getId();
		if(nId == R.id.buttonSave)
		{
			boolean isPushTurnedOn = checkBoxPushEvent.isChecked();
			// Nothing is written when the checkbox still matches the value loaded in onCreate, so
			// an unchanged Save just closes the screen.
			if(mIsPushEventOn != isPushTurnedOn)
			{
				mSharedPreference = NewKViewUtility.getSharedPreferencesFilePushEvent(PushNotificationSetting.this);
				String uids = mSharedPreference.getString("pushEventUidList","");
				SharedPreferences.Editor edit = mSharedPreference.edit();
				boolean isExist = false;
				if(!uids.isEmpty())
				{
					String [] uid = uids.split("\n");
					if(uid!=null){
						for(int nIndex = 0; nIndex < uid.length; nIndex++)
						{
							// Matching ignores case, so a uid already listed in another case is
							// not added again.
							if(uid[nIndex] != null && uid[nIndex].compareToIgnoreCase(mUID) == 0 )
							{
								isExist = true;
								break;
							}
						}
					}
				}
				
				if(!isExist)
				{
					// Example: a list holding A and B with uid C becomes A, B and C joined by
					// newlines; an empty list becomes just C.
					if(!uids.isEmpty())
					{
						uids = uids + "\n";
					}
					uids = uids + mUID;
					edit.putString("pushEventUidList", uids);
				}				
				
				edit.putBoolean(mUID+".on", isPushTurnedOn);
				edit.putBoolean(mUID+"update",true);
				// apply writes to disk in the background, so finish can follow at once.
				edit.apply();
			}
			finish();
		}		
		else if(nId == R.id.buttonBack)
		{
			finish();
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
