/*
 * Drives the live view through the app's own screens against StandInDevice connections, and checks
 * what a user would see there. Each test first writes devices to the database and starts the list
 * with AppStart. It then builds PreviewActivity from the intent that a list tap or a push queues.
 * Real threads feed the pictures, so waitFor alternates real sleeps with main-looper idling until
 * a condition holds. Every test ends with back(), which waits for the activity to finish so that
 * its device is released before the next step or test.
 */
package com.evvidor.KViewQR.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Instrumentation;

import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.DBAdapter;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceEditActivity;
import com.evvidor.KViewQR.device.DeviceListTest;
import com.evvidor.KViewQR.device.DeviceSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInDevice;

/** The live view, opened as a user opens it: a tap on a device in the list, or an alarm push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
	/**
	 * The device list that AppStart.start returned; tapDevice and callActivityOnRestart work on
	 * it.
	 */
	private Activity list;

	/**
	 * Stores one device for user "admin" with channel field "4" and returns its row id. The name
	 * is "Cam " plus the first character of the UID, so "LIVE…" becomes "Cam L".
	 */
	private static long addDevice(String model, String uid, String password) {
		Context context = RuntimeEnvironment.getApplication();
		// DBAdapter is opened and closed once before the device table is written through
		// DevicesDBAdapter.
		new DBAdapter(context).open().close();
		DevicesDBAdapter db = new DevicesDBAdapter(context).open();
		long id = db.InsertItem(new DeviceInfo("admin", password, model, uid, "Cam " + uid.charAt(0), "", "4"));
		db.close();
		return id;
	}

	/** Taps a device of the list and returns the live view that the tap opens. */
	private PreviewActivity tapDevice(int position) {
		ListView listView = (ListView) list.findViewById(R.id.listViewDevice);
		// The row view comes straight from the adapter, so the click reaches the list's item
		// listener exactly as a tap would.
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Stops the list as the system would when the live view covers it; the tests later call
		// callActivityOnRestart to bring it back.
		new Instrumentation().callActivityOnStop(list);
		// setup() runs create, start and resume, so the preview has begun connecting when it is
		// returned.
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	private PreviewActivity open(String model, String uid, String password) throws Exception {
		addDevice(model, uid, password);
		list = AppStart.start();
		return tapDevice(0);
	}

	/** Lets the device's threads run for real time, running the main looper in between. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 150 rounds of 100 ms, about 15 s of real time, with queued main-thread work run
		// after each sleep.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition that is still false after the last round fails the test here.
		assertTrue(done.getAsBoolean());
	}

	static int[] pixels(ImageView view) {
		// Returns null while the view holds no bitmap yet, which is what waitFor polls for in
		// assertLive.
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		if (bitmap == null)
			return null;
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/**
	 * Compares only the low three bytes of the ARGB values, that is blue, green and red, so alpha
	 * is ignored. Each may differ by up to 48: 0x10 against 0x40 in red is exactly 48 and still
	 * passes.
	 */
	static boolean near(int colour, int expected) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((colour >> shift & 0xFF) - (expected >> shift & 0xFF)) > 48)
				return false;
		}
		return true;
	}

	/** Each slot shows its channel's colour (above the moving bar) and its picture changes. */
	private static void assertLive(PreviewActivity preview) throws Exception {
		// Keeps each slot's first frame so that the second loop can tell when that slot's picture
		// has changed.
		int[][] first = new int[preview.mViews.size()][];
		for (int i = 0; i < first.length; i++) {
			ImageViewEx view = preview.mViews.get(i);
			waitFor(() -> pixels(view) != null);
			first[i] = pixels(view);
			int channel = Integer.parseInt(view.viewData.chNo);
			// Index WIDTH*20+20 is the pixel at column 20, row 20 in a row-major array whose
			// stride is StandInDevice.WIDTH.
			assertTrue("slot " + i, near(first[i][StandInDevice.WIDTH * 20 + 20], StandInDevice.colour(channel)));
		}
		for (int i = 0; i < first.length; i++) {
			ImageViewEx view = preview.mViews.get(i);
			int[] before = first[i];
			waitFor(() -> !Arrays.equals(before, pixels(view)));
			assertTrue("slot " + i + " does not move", !Arrays.equals(before, pixels(view)));
		}
	}

	static void back(PreviewActivity preview) throws InterruptedException {
		preview.onBackPressed();
		waitFor(preview::isFinishing);
	}

	@Test
	public void showsFourMovingChannels() throws Exception {
		addDevice("0:", "LIVEAAAAAAAAAAAAAAA1", "admin");
		addDevice("9000:", "standin-rx.local", "admin");
		list = AppStart.start();
		PreviewActivity preview = tapDevice(0);
		assertEquals(4, preview.mViews.size());
		assertLive(preview);
		// AppStart.screen is given the live preview under the name "preview-2x2".
		AppStart.screen(preview, "preview-2x2");
		back(preview);

		// Brings the stopped list back before the second tap, as returning from the live view
		// would.
		new Instrumentation().callActivityOnRestart(list);
		preview = tapDevice(1);
		assertEquals(4, preview.mViews.size());
		assertLive(preview);
		back(preview);
	}

	@Test
	public void showsTheChannelsThatAnAutoDeviceReports() throws Exception {
		// The empty loop below discards every activity that the start queued for a result, so
		// later reads see only what the Add button starts.
		list = AppStart.start();
		while (shadowOf(list).getNextStartedActivityForResult() != null);
		for (String[] typed : new String[][] {{"AUTOAAAAAAAAAAAAAAA1", "admin", "Door"}, {"standin-rx.local", "", "", "admin", "Yard"}}) {
			list.findViewById(R.id.buttonAdd).performClick();
			DeviceEditActivity editor = DeviceListTest.open(list, DeviceEditActivity.class);
			DeviceListTest.enter(editor, typed);
			DeviceListTest.back(editor, list);
		}
		for (int row = 0; row < 2; row++) {
			// The stored channel count is not a number, so the four slots can appear only once the
			// device reports its channels.
			assertFalse(PreviewActivity.isNumeric((String) DeviceSettingActivity.lvData.get(row).get("channels")));
			PreviewActivity preview = tapDevice(row);
			// Up to 50 rounds, each of 100 ms real time and 500 ms of looper time, until four
			// slots exist.
			for (int i = 0; i < 50 && preview.mViews.size() < 4; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			assertEquals(4, preview.mViews.size());
			for (int ch = 0; ch < 4; ch++)
				assertEquals(String.valueOf(ch), preview.mViews.get(ch).viewData.chNo);
			assertLive(preview);
			back(preview);
			new Instrumentation().callActivityOnRestart(list);
		}
	}

	@Test
	public void switchesToOneViewAndBack() throws Exception {
		PreviewActivity preview = open("0:", "GRIDAAAAAAAAAAAAAAA1", "admin");
		assertLive(preview);
		// The one-slot layout keeps channel "0"; the channel dialog's item 2 then selects channel
		// "2".
		preview.findViewById(R.id.buttonLay1).performClick();
		assertEquals(1, preview.mViews.size());
		assertEquals("0", preview.mViews.get(0).viewData.chNo);
		// At a user's pace: a channel's stream winds down on its own thread before it can start again.
		preview.findViewById(R.id.quad_buttonCh).performClick();
		Thread.sleep(500);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("2", preview.mViews.get(0).viewData.chNo);
		Thread.sleep(500);
		// Back in the four-slot layout, the last slot is channel "3" again.
		preview.findViewById(R.id.buttonLay4).performClick();
		assertEquals(4, preview.mViews.size());
		assertEquals("3", preview.mViews.get(3).viewData.chNo);
		assertLive(preview);
		back(preview);
	}

	@Test
	public void showsAWrongPasswordAndReconnects() throws Exception {
		PreviewActivity preview = open("0:", "PWDAAAAAAAAAAAAAAAA1", "wrong");
		TextView status = (TextView) preview.findViewById(R.id.connect_status);
		String refusal = preview.getString(R.string.szWrongUserOrPassword);
		waitFor(() -> refusal.equals(status.getText().toString()));
		assertEquals(refusal, status.getText().toString());

		// Once the device takes that password, Reconnect gets in.
		System.setProperty("standin.password", "wrong");
		try {
			preview.findViewById(R.id.buttonReconnect).performClick();
			String connected = preview.getString(R.string.szConnected);
			waitFor(() -> connected.equals(status.getText().toString()));
			assertEquals(connected, status.getText().toString());
		} finally {
			System.clearProperty("standin.password");
		}
		back(preview);
	}

	@Test
	public void leavesTheListWorking() throws Exception {
		PreviewActivity preview = open("0:", "BACKAAAAAAAAAAAAAAA1", "admin");
		TextView status = (TextView) preview.findViewById(R.id.connect_status);
		String connected = preview.getString(R.string.szConnected);
		waitFor(() -> connected.equals(status.getText().toString()));
		back(preview);
		new Instrumentation().callActivityOnRestart(list);

		// A device added in the editor is listed on return.
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		Intent editor = shadowOf(list).getNextStartedActivity();
		// The device is written directly while the editor intent is pending; the RESULT_OK result
		// carrying its id must make the list reload to two rows.
		long id = addDevice("0:", "NEWAAAAAAAAAAAAAAAA1", "admin");
		shadowOf(list).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("to.edit.id", id));
		assertEquals(2, DeviceSettingActivity.lvData.size());

		// The device was released: opened again, it connects again.
		PreviewActivity again = tapDevice(0);
		TextView statusAgain = (TextView) again.findViewById(R.id.connect_status);
		waitFor(() -> connected.equals(statusAgain.getText().toString()));
		assertEquals(connected, statusAgain.getText().toString());
		back(again);
	}

	@Test
	public void opensThePushedChannel() throws Exception {
		addDevice("0:", "PUSHAAAAAAAAAAAAAAA1", "admin");
		// CLEAR_TOP with SINGLE_TOP lets a second push reach the same activity through newIntent
		// rather than a new instance.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
				.putExtra("isFromGCM", true).putExtra("uidFromGCM", "PUSHAAAAAAAAAAAAAAA1").putExtra("chFromGCM", "2")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		org.robolectric.android.controller.ActivityController<PreviewActivity> controller =
				Robolectric.buildActivity(PreviewActivity.class, push).setup();
		PreviewActivity preview = controller.get();
		assertEquals(1, preview.mViews.size());
		// The pushed channel is one-based and the slot's chNo zero-based: "2" gives "1", and the
		// later "4" gives "3".
		assertEquals("1", preview.mViews.get(0).viewData.chNo);
		controller.newIntent(new Intent(push).putExtra("chFromGCM", "4"));
		assertEquals("3", preview.mViews.get(0).viewData.chNo);
		assertLive(preview);
		back(preview);
	}
}
