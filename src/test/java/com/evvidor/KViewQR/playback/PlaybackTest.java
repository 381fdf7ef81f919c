/*
 * Runs once for each of two entries: model "0:" with a UID address and model "9000:" with a host
 * name. Each test inserts the device, starts the app, opens the event search from the row's
 * context menu, picks CHANNEL and yesterday, and waits until the search has finished listing rows.
 * Later checks open PlayerActivity on row 14 and read its state from the screen: the time label as
 * seconds of the day, and the x position of a white bar in a picture whose centre shows CHANNEL's
 * colour. Waiting is done by polling in real time while advancing the main looper. Only model "0:"
 * checks seeking, jumping, moving between events and speed.
 */
package com.evvidor.KViewQR.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.DBAdapter;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInDevice;

/**
 * From the device list's "View event": a day's events of a channel are searched, listed and
 * coloured, and one is played back, for a TUTK and an RxMedia device of the stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
	/**
	 * The channel picked in the popup and expected in the player's intent; its colour also marks a
	 * picture as belonging to this channel.
	 */
	private static final int CHANNEL = 2;

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> models() {
		// The "{0}" name labels each run by its model string.
		return Arrays.asList(new Object[][] {{"0:", "STANDINTXP2P00000001"}, {"9000:", "standin-rx.local"}});
	}

	private final String mModel;
	private final String mAddress;
	/**
	 * Midnight of the searched day in milliseconds; search() sets it, and the first test uses it
	 * to ask StandInDevice for that day's events.
	 */
	private long mDay;

	public PlaybackTest(String model, String address) {
		mModel = model;
		mAddress = address;
	}

	/** Lets a second of pictures come and be shown. */
	static void second() throws Exception {
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// Each round sleeps 50 ms of real time and then advances the looper by 200 ms so posted UI
		// work runs; after 15 s of real time the assertion fails.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** Taps the row of a list that shows the text. */
	static void tap(ListView list, CharSequence text) {
		// Compares the text of every row and clicks each one that matches.
		for (int n = 0; n < list.getAdapter().getCount(); n++)
			if (((TextView) list.getAdapter().getView(n, null, list)).getText().toString().equals(text.toString()))
				list.performItemClick(null, n, n);
	}

	/** The search screen, opened from the list's context menu, after a search of yesterday on CHANNEL. */
	PlaybackRemoteActivity search() throws Exception {
		new DBAdapter(RuntimeEnvironment.getApplication()).open().close();
		DevicesDBAdapter db = new DevicesDBAdapter(RuntimeEnvironment.getApplication()).open();
		db.InsertItem(new DeviceInfo("admin", StandInDevice.password(), mModel, mAddress, "Cam", "", "4"));
		db.close();
		Activity list = AppStart.start();
		ListView devices = (ListView) list.findViewById(R.id.listViewDevice);
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.eventLayout).performClick();
		tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), list.getText(R.string.ctxViewEvent));
		PlaybackRemoteActivity search = Robolectric.buildActivity(PlaybackRemoteActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().visible().get();

		search.findViewById(R.id.buttonCh).performClick();
		ListView channels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position CHANNEL in the channel popup selects that channel.
		channels.performItemClick(null, CHANNEL, CHANNEL);
		Calendar day = Calendar.getInstance();
		// The year is saved before the calendar moves back a day, for the year wheel's index
		// below.
		int year = day.get(Calendar.YEAR);
		day.add(Calendar.DAY_OF_MONTH, -1);
		search.findViewById(R.id.buttonDate).performClick();
		// Wheel index 1 - year + yesterday's year is 1 when yesterday is in the current year and 0
		// when it fell in the previous year, as it does on 1 January.
		PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) date.getContentView().findViewById(R.id.year)).setCurrentItem(1 - year + day.get(Calendar.YEAR));
		((WheelView) date.getContentView().findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) date.getContentView().findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		date.dismiss();
		// Clears the time of day, so mDay to mDay + 24 h - 1 ms covers the whole searched day.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		mDay = day.getTimeInMillis();

		final ListView files = (ListView) search.findViewById(R.id.listViewImg);
		int before = files.getAdapter().getCount();
		search.findViewById(R.id.buttonSearch).performClick();
		// The search runs to its end while the UI thread waits: its rows come only through the UI
		// thread, so the list may be redrawn meanwhile.
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for mThreadSearch to become null; the row count is unchanged at that
		// point, because the rows still wait for the UI thread.
		while (search.mThreadSearch != null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(before, files.getAdapter().getCount());
		files.requestLayout();
		// A forced layout, then await runs the looper until the last row's displayType is
		// szSearchStopped.
		files.layout(files.getLeft(), files.getTop(), files.getRight(), files.getBottom());
		final String stopped = search.getString(R.string.szSearchStopped);
		await(() -> files.getAdapter().getCount() > 1
				&& stopped.equals(item(files, files.getAdapter().getCount() - 1).get("displayType")));
		AppStart.screen(search, "playback-search-" + mModel.replace(":", ""));
		return search;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> item(ListView list, int n) {
		return (Map<String, Object>) list.getAdapter().getItem(n);
	}

	@Test
	public void searchListsTheDaysEventsOfTheChannel() throws Exception {
		PlaybackRemoteActivity search = search();
		ListView files = (ListView) search.findViewById(R.id.listViewImg);
		ListAdapter rows = files.getAdapter();
		// Event n of the day appears at row n + 1, with the first event at row 1.
		List<StandInDevice.Event> events = StandInDevice.events(CHANNEL, mDay, mDay + 24 * 3600000L - 1);
		for (int n = 0; n < events.size(); n++) {
			assertEquals(events.get(n).time, item(files, n + 1).get("PlaybackFilesTime"));
			TextView type = (TextView) rows.getView(n + 1, null, files).findViewById(android.R.id.text1);
			assertEquals(search.getString(events.get(n).motion ? R.string.szMotion : R.string.szNormalRecord), type.getText().toString());
			// Motion events are shown in red and normal records in the app's dark_yellow colour.
			assertEquals(events.get(n).motion ? Color.RED : search.getResources().getColor(R.color.dark_yellow), type.getCurrentTextColor());
		}
		// Row 14 opens PlayerActivity with CHANNEL in the FieldChannel extra.
		files.performItemClick(null, 14, 14);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(CHANNEL, play.getIntExtra(PlayerActivity.FieldChannel, -1));
		search.findViewById(R.id.buttonBack).performClick();
		await(search::isFinishing);
	}

	@Test
	public void leavingTheScreenDuringASearchLetsTheSearchEnd() throws Exception {
		PlaybackRemoteActivity search = search();
		search.findViewById(R.id.buttonSearch).performClick();
		// The activity is destroyed while a search is running, and mThreadSearch must still become
		// null.
		new Instrumentation().callActivityOnDestroy(search);
		await(() -> search.mThreadSearch == null);
	}

	@Test
	public void leavingThePlayerWithoutBackEndsThePlayback() throws Exception {
		PlaybackRemoteActivity search = search();
		((ListView) search.findViewById(R.id.listViewImg)).performItemClick(null, 14, 14);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(search).getNextStartedActivity())
				.setup().visible().get();
		// A bar position of 0 or more means a picture of CHANNEL has been shown.
		await(() -> bar(player) >= 0);
		new Instrumentation().callActivityOnDestroy(player);
		second();
		int last = bar(player);
		second();
		// After destroy the bar stays in place for a second, so no further pictures are being
		// shown.
		assertEquals(last, bar(player));
		search.findViewById(R.id.buttonBack).performClick();
		await(search::isFinishing);
	}

	/** Seconds of the day that the player's time label shows, or -1. */
	static int clock(PlayerActivity player) {
		String[] hms = ((TextView) player.findViewById(R.id.playback_playtime_hint_textview)).getText().toString().split(":");
		// Turns "HH:MM:SS" into seconds, so "13:00:05" gives 46805; fewer than three parts gives
		// -1.
		return hms.length < 3 ? -1 : Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	/** Where the bar of the picture is (x), or -1 when no picture of CHANNEL is shown. */
	static int bar(PlayerActivity player) {
		Drawable shown = ((ImageView) player.findViewById(R.id.surfaceView)).getDrawable();
		if (!(shown instanceof BitmapDrawable))
			return -1;
		Bitmap picture = ((BitmapDrawable) shown).getBitmap();
		// A centre pixel that is not close to CHANNEL's colour means another picture or no
		// picture, so the result is -1.
		if (!near(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), StandInDevice.colour(CHANNEL)))
			return -1;
		for (int x = 0; x < picture.getWidth(); x++)
			if (near(picture.getPixel(x, picture.getHeight() * 7 / 8), Color.WHITE))
				return x;
		return -1;
	}

	static boolean near(int colour, int other) {
		// The summed difference of the three colour channels must be under 60; for example
		// (250,250,250) against white gives 15.
		return Math.abs(Color.red(colour) - Color.red(other)) + Math.abs(Color.green(colour) - Color.green(other))
				+ Math.abs(Color.blue(colour) - Color.blue(other)) < 60;
	}

	/** Taps a control, then waits until the pictures come from the time (seconds of the day) on. */
	static void playsFrom(PlayerActivity player, int control, int from) throws Exception {
		player.findViewById(control).performClick();
		// Waits a second first so that the pictures from before the tap can pass before the clock
		// is polled.
		second();
		// Allows the clock to be up to 10 s past the target.
		await(() -> clock(player) >= from && clock(player) < from + 10);
	}

	@Test
	public void playerShowsTheEventAndAnswersItsControls() throws Exception {
		PlaybackRemoteActivity search = search();
		ListView files = (ListView) search.findViewById(R.id.listViewImg);
		files.performItemClick(null, 14, 14);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(search).getNextStartedActivity())
				.setup().visible().get();
		await(() -> bar(player) >= 0);
		int first = bar(player);
		// A changed bar position shows that pictures keep arriving.
		await(() -> bar(player) >= 0 && bar(player) != first);
		AppStart.screen(player, "playback-player-" + mModel.replace(":", ""));

		TextView state = (TextView) player.findViewById(R.id.showPlayerState);
		player.findViewById(R.id.btnPlay).performClick();
		// After the first click the state label reads szPause, and the clock then holds still for
		// a second.
		assertEquals(player.getString(R.string.szPause), state.getText().toString());
		second();
		int paused = clock(player);
		second();
		assertEquals(paused, clock(player));
		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(player.getString(R.string.szPlaying), state.getText().toString());
		int resumed = bar(player);
		await(() -> bar(player) >= 0 && bar(player) != resumed);

		ToggleButton fit = (ToggleButton) player.findViewById(R.id.btnFitXY);
		fit.performClick();
		assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) player.findViewById(R.id.surfaceView)).getScaleType());

		if (mModel.equals("0:")) {
			// The event of 13:00; the time controls of a TUTK device.
			assertTrue(clock(player) >= 13 * 3600 && clock(player) < 13 * 3600 + 30);
			await(() -> player.findViewById(R.id.layoutSeek).getVisibility() == View.VISIBLE);
			SeekBar seek = (SeekBar) player.findViewById(R.id.seekBarRemotePlay);
			float y = seek.getHeight() / 2f;
			float x0 = seek.getPaddingLeft(), width = seek.getWidth() - x0 - seek.getPaddingRight();
			long at = SystemClock.uptimeMillis();
			int now = clock(player);
			// Drags the thumb from the middle of the track to three quarters of its width.
			seek.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x0 + width / 2, y, 0));
			seek.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_MOVE, x0 + width * 3 / 4, y, 0));
			seek.dispatchTouchEvent(MotionEvent.obtain(at, at + 200, MotionEvent.ACTION_UP, x0 + width * 3 / 4, y, 0));
			second();
			final int dragged = now + 900;
			// The test expects that quarter of the track to move the clock by about 900 s, within
			// 30 s either way.
			await(() -> Math.abs(clock(player) - dragged) < 30);

			// The buttons still seek once the frames have re-centred the dragged bar.
			now = clock(player);
			// The seek-back and seek-forward buttons move the clock 60 s from its current value.
			playsFrom(player, R.id.imageButtonSeekBack, now - 60);
			now = clock(player);
			playsFrom(player, R.id.imageButtonSeekForward, now + 60);

			// Tapping the time label opens a dialog with hour, minute and second wheels; 10:30:00
			// is 37800 s.
			player.findViewById(R.id.playback_playtime_hint_textview).performClick();
			AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
			((WheelView) jump.findViewById(R.id.hour)).setCurrentItem(10);
			((WheelView) jump.findViewById(R.id.minute)).setCurrentItem(30);
			((WheelView) jump.findViewById(R.id.second)).setCurrentItem(0);
			jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			second();
			await(() -> clock(player) >= 10 * 3600 + 1800 && clock(player) < 10 * 3600 + 1810);

			TextView next = (TextView) player.findViewById(R.id.NextEvent);
			// The next-event label reads 11:00:00 at 10:30 and 12:00:00 after jumping to 11:00;
			// the last-event control then goes back to 10:00.
			await(() -> next.getText().toString().equals("11:00:00"));
			playsFrom(player, R.id.NextEvent, 11 * 3600);
			await(() -> next.getText().toString().equals("12:00:00"));
			playsFrom(player, R.id.LastEvent, 10 * 3600);

			String[] speeds = player.getResources().getStringArray(R.array.play_speed_item);
			TextView speed = (TextView) player.findViewById(R.id.showPlaySpeed);
			int[] buttons = {R.id.playSpeedSlowButton, R.id.playSpeedSlowButton, R.id.playSpeedSlowButton,
					R.id.playSpeedNormalButton, R.id.playSpeedFastButton, R.id.playSpeedFastButton, R.id.playSpeedFastButton};
			// Index into play_speed_item expected after each press: three slow presses step
			// through 2, 1 and 0, normal returns to 3, and fast presses step through 4, 5 and 6.
			int[] shown = {2, 1, 0, 3, 4, 5, 6};
			for (int n = 0; n < buttons.length; n++) {
				player.findViewById(buttons[n]).performClick();
				String wanted = speeds[shown[n]];
				await(() -> wanted.equals(speed.getText().toString()));
			}
			int fast = clock(player);
			second();
			// At the fastest speed the clock must get more than 5 s past its value before the wait
			// runs out.
			await(() -> clock(player) > fast + 5);
		}

		player.findViewById(R.id.buttonBack).performClick();
		// Back on the player, then back on the search screen; each must reach finishing.
		await(player::isFinishing);
		search.findViewById(R.id.buttonBack).performClick();
		await(search::isFinishing);
	}
}
