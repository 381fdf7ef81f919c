/*
 * Static helpers that map a channel count to a device icon, hold a single screen-on wake lock
 * across WakeUpOn and WakeUpOff, write and remove values in the PREF_ID preferences file, test
 * whether a package is installed, and show the quick-playback dialog. The dialog fills date, time
 * and channel wheels from the current moment. On OK it turns the chosen moment into a time byte
 * array and starts PlayerActivity with the device's connection details. The wake lock is the only
 * state kept between calls, in a static field, so each WakeUpOn needs a WakeUpOff before a new
 * lock can be taken.
 */
package com.evvidor.KViewQR;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evvidor.KViewQR.playback.PlayerActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Utility {

	/**
	 * Name of the preferences file that every save and remove helper here writes to; WebActivity
	 * reads SETTING_FULLSCREEN from the same file.
	 */
	public final static String PREF_ID = "SytSettings";
	public final static String SETTING_WAKEUP_TAG = "setting.wakeup";
	public final static String SETTING_FULLSCREEN = "setting.fullscreen";
	public final static String SETTING_AKPS = "setting.akps";
	public final static String SETTING_PWD_PROTECT = "setting.pwd.protect";
	public final static String SETTING_PWD_VALUE = "setting.pwd.value";

	/**
	 * Non-null exactly while a lock taken by WakeUpOn is held; WakeUpOff releases it and sets it
	 * back to null.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Matching is on the exact string, so "1", "4", "8" and "16" get their own icons and anything
	 * else, such as "04" or "2", falls to the 00ch icon; chNumb must not be null because equals is
	 * called on it.
	 */
	public static int getChanelIcon(final String chNumb) {
		if (chNumb.equals("1")) {
			return R.drawable.dvr_icon_01ch;
		} else if (chNumb.equals("4")) {
			return R.drawable.dvr_icon_04ch;
		} else if (chNumb.equals("8")) {
			return R.drawable.dvr_icon_08ch;
		} else if (chNumb.equals("16")) {
			return R.drawable.dvr_icon_16ch;
		} else {
			return R.drawable.dvr_icon_00ch;
		}
	}

	public static void WakeUpOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A second call while a lock is held does nothing, so calls do not stack and a single
		// WakeUpOff ends them all.
		if (wakeLock == null) {
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is
			// held.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
		}
	}

	public static void WakeUpOff() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public static void saveSetting(Context context, String key, Boolean data) {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes to storage before returning, so a read
		// straight afterwards sees the new value.
		SharedPreferences settings = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}
	
	public static void saveSetting(Context context, String key, String data) {
		// Same file and commit behaviour as the Boolean overload, storing a string instead.
		SharedPreferences settings = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, data);
		editor.commit();
	}

	public static void removeSetting(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	// Returns true if the given package is installed.
	public static boolean handleRequiredApp(PackageManager pm, String packName) {
		// exist turns true only if getApplicationInfo returns; it throws for a missing package,
		// and that or any other exception leaves the result false.
		boolean exist = false;
		try {
			pm.getApplicationInfo(packName, 0);
			exist = true;
		} catch (Exception e) {
		}
		return exist;
	}
	
	/**
	 * Nothing is launched until the user presses OK; device.ch_numb must hold a decimal number, or
	 * building the channel wheel throws NumberFormatException.
	 */
	public static void showQuickPlayback( final Context ctx, final DeviceInfo device )
	{
		// nowCalendar stays fixed as the base year for the listener, while jumpToCalendar seeds
		// the wheels and is later overwritten with the chosen moment.
		final Calendar nowCalendar = Calendar.getInstance();
		final Calendar jumpToCalendar = Calendar.getInstance();

		Log.w( "TEST", "TimeZone = " + nowCalendar.getTimeZone().getID() );

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View alertLayout = inflater.inflate( R.layout.popupwindow_playback_quick_alston, null );

		AlertDialog.Builder builder = new AlertDialog.Builder( ctx );

		final WheelView year = ( WheelView ) alertLayout.findViewById( R.id.year );
		final WheelView month = ( WheelView ) alertLayout.findViewById( R.id.month );
		final WheelView day = ( WheelView ) alertLayout.findViewById( R.id.day );

		final WheelView hours = ( WheelView ) alertLayout.findViewById( R.id.hour );
		final WheelView minutes = ( WheelView ) alertLayout.findViewById( R.id.minute );
		final WheelView seconds = ( WheelView ) alertLayout.findViewById( R.id.second );

		final WheelView wheelCHs = ( WheelView ) alertLayout.findViewById( R.id.wheel_select_ch );

		int curYear, curDay, curMonth;

		// Registered on all six date and time wheels, so the day range is recomputed whenever any
		// of them moves; only the year, the month and the current day enter the result.
		OnWheelChangedListener listener = new OnWheelChangedListener()
		{
			public void onChanged( WheelView wheel, int oldValue, int newValue )
			{
				// The days follow the chosen year and month, and a day past the month's end
				// becomes its last day.
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				// Year index 0 is last year and index 1 is this year, so nowYear - 1 + index gives
				// the real year; the month index is already Calendar's zero-based month.
				chosen.set( nowCalendar.get( Calendar.YEAR ) - 1 + year.getCurrentItem(), month.getCurrentItem(), 1 );
				int nNewDay = chosen.getActualMaximum( Calendar.DAY_OF_MONTH );
				// Example: with day 31 chosen and the month moved to February of a non-leap year,
				// nNewDay is 28 and nDay is min(31, 28) = 28, so the wheel lands on index 27.
				int nDay = Math.min( day.getCurrentItem() + 1, nNewDay );
				day.setViewAdapter( new PlayerActivity.DateNumericAdapter( ctx, 1, nNewDay, nDay - 1 ) );
				day.setCurrentItem( nDay - 1, true );
			}
		};

		curMonth = jumpToCalendar.get( Calendar.MONTH );
		String months[] = ctx.getResources().getStringArray( R.array.arrayStringMonths );
		// The month item index equals Calendar.MONTH, 0 for January, and the OK handler passes it
		// straight back to Calendar.set.
		month.setViewAdapter( new PlayerActivity.DateArrayAdapter( ctx, months, curMonth ) );
		month.setCurrentItem( curMonth );
		month.addChangingListener( listener );

		curYear = jumpToCalendar.get( Calendar.YEAR );
		// Two items, last year and this year; starting on index 1 selects this year.
		year.setViewAdapter( new PlayerActivity.DateNumericAdapter( ctx, curYear - 1 , curYear, 1 ) );
		year.setCurrentItem( 1 );
		year.addChangingListener( listener );

		curDay = jumpToCalendar.get( Calendar.DAY_OF_MONTH );
		// The day range starts as the length of today's month, e.g. 1..30 when opened in April.
		// Item index is day - 1.
		day.setViewAdapter( new PlayerActivity.DateNumericAdapter( ctx, 1, jumpToCalendar.getActualMaximum( Calendar.DAY_OF_MONTH ), curDay - 1 ) );
		day.setCurrentItem( curDay - 1 );
		day.addChangingListener( listener );

		// Hours run from 0 to 23 and minutes and seconds from 0 to 59, so each item index equals
		// its value and the OK handler uses getCurrentItem directly.
		int curHour = jumpToCalendar.get( Calendar.HOUR_OF_DAY );
		hours.setViewAdapter( new NumericWheelAdapter( ctx, 0, jumpToCalendar.getActualMaximum( Calendar.HOUR_OF_DAY ), "%02d" ) );
		hours.setCurrentItem( curHour );
		hours.addChangingListener( listener );

		int curMin = jumpToCalendar.get( Calendar.MINUTE );
		minutes.setViewAdapter( new NumericWheelAdapter( ctx, 0, jumpToCalendar.getActualMaximum( Calendar.MINUTE ), "%02d" ) );
		minutes.setCurrentItem( curMin );
		minutes.addChangingListener( listener );

		int curSecond = jumpToCalendar.get( Calendar.SECOND );
		seconds.setViewAdapter( new NumericWheelAdapter( ctx, 0, jumpToCalendar.getActualMaximum( Calendar.SECOND ), "%02d" ) );
		seconds.setCurrentItem( curSecond );
		seconds.addChangingListener( listener );

		// Channels are listed from 1 to ch_numb, but ChannelIndex later sends the zero-based item
		// index, so channel 1 is sent as 0.
		wheelCHs.setViewAdapter( new NumericWheelAdapter( ctx, 1, Integer.valueOf( device.ch_numb ), "%02d" ) );

		builder.setTitle( R.string.szJumpToSeekTime );
		builder.setView( alertLayout );

		builder.setPositiveButton( R.string.szOK, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				byte[] time;
				// This GMT calendar is set to the same instant as the local choice, so its fields
				// give the chosen moment in UTC; for example, 10:00 in a UTC+8 zone reads 02:00.
				java.util.Calendar calendarLocal =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));

				int nYearOffset = jumpToCalendar.get(Calendar.YEAR);
				// nYearAdjust is 1 for last year and 0 for this year, which matches the two items
				// of the year wheel.
				int nYearAdjust = 1 - year.getCurrentItem();
				// The day wheel keeps to the chosen month's length, so the date is a real one.
				jumpToCalendar.set(nYearOffset - nYearAdjust,
						month.getCurrentItem(), day.getCurrentItem() + 1,
						hours.getCurrentItem(),
						minutes.getCurrentItem(),
						seconds.getCurrentItem());

				calendarLocal.setTimeInMillis(jumpToCalendar.getTimeInMillis());
				Log.d( "kviewqrdebug", "Time = " + calendarLocal.getTime() + "millions = " + calendarLocal.getTimeInMillis()
						+ "/r/n||||||/r/n" + calendarLocal.toString() );
				
				// Models starting with "0:" get the UTC fields and all others get the local
				// fields; in both cases the month is made one-based by adding 1 to Calendar's
				// zero-based value.
				if(device.model.startsWith("0:")){
					time = AVIOCTRLDEFs.STimeDay.parseContent( calendarLocal.get(Calendar.YEAR),
							calendarLocal.get(Calendar.MONTH) + 1,
							calendarLocal.get(Calendar.DAY_OF_MONTH),
							calendarLocal.get(Calendar.DAY_OF_WEEK),
							calendarLocal.get(Calendar.HOUR_OF_DAY),
							calendarLocal.get(Calendar.MINUTE),
							calendarLocal.get(Calendar.SECOND));
				}else{
					time = AVIOCTRLDEFs.STimeDay.parseContent( jumpToCalendar.get( Calendar.YEAR ), jumpToCalendar.get( Calendar.MONTH ) + 1,
							jumpToCalendar.get( Calendar.DAY_OF_MONTH ), jumpToCalendar.get( Calendar.DAY_OF_WEEK ),
							jumpToCalendar.get( Calendar.HOUR_OF_DAY ), jumpToCalendar.get( Calendar.MINUTE ),
							jumpToCalendar.get(Calendar.SECOND));
				}

				// Used only to log the date and time halves of the formatted moment.
				final SimpleDateFormat sdfDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
				String dateAsText = sdfDateFormat.format( new Date( jumpToCalendar.getTimeInMillis() ) );
				final String[] dateAsTextArray = dateAsText.split( " " );

				Log.w( "Dialog seek", "Dialog seek = " + dateAsTextArray[0] + " " + dateAsTextArray[1] );

				Log.w( "Dialog seek Long", "Dialog seek Long = "
						+ jumpToCalendar.get( Calendar.YEAR ) + ( jumpToCalendar.get( Calendar.MONTH ) + 1 )
						+ jumpToCalendar.get( Calendar.DAY_OF_MONTH ) + jumpToCalendar.get( Calendar.DAY_OF_WEEK )
						+ jumpToCalendar.get( Calendar.HOUR_OF_DAY ) + jumpToCalendar.get( Calendar.MINUTE )
						+ jumpToCalendar.get( Calendar.SECOND ) );
				
				// Passes the device's connection details, the chosen channel and the encoded time
				// to PlayerActivity, with Type fixed at 0 for this path.
				Intent quickPlayback = new Intent( ctx.getApplicationContext(), PlayerActivity.class );
				quickPlayback.putExtra( "address", device.address );
				quickPlayback.putExtra( "account", device.account );
				quickPlayback.putExtra( "password", device.password );
				quickPlayback.putExtra( "models", device.model );
				quickPlayback.putExtra( "ports", device.port );

				quickPlayback.putExtra( "ChannelIndex", wheelCHs.getCurrentItem() );
				quickPlayback.putExtra( "Type", 0 );
				quickPlayback.putExtra( "Time", time );

				ctx.startActivity( quickPlayback );
			}
		} );

		builder.setNegativeButton( R.string.szCancel, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.cancel();
			}
		} );

		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
		// Touching outside the dialog does not dismiss it, so it stays open until a button or the
		// back key closes it.
		alert.setCanceledOnTouchOutside( false );
		alert.show();
	}

}
