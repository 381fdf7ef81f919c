/*
 * Exercises the live view's controls on StandInDevice connections: snapshots and the album, audio
 * and PTZ, playback and return, drag-swapping slots with the info line, and two-device favourites.
 * open() stores devices, starts the list and builds PreviewActivity from the tap's intent, as the
 * other preview tests do. Each test waits for a slot to show its channel's colour before touching
 * it, and it shares waitFor, near, pixels and back with PreviewActivityTest. The static
 * StandInDevice.audio and ptz arrays show which commands reached the device.
 */
package com.evvidor.KViewQR.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.evvidor.KViewQR.preview.PreviewActivityTest.back;
import static com.evvidor.KViewQR.preview.PreviewActivityTest.near;
import static com.evvidor.KViewQR.preview.PreviewActivityTest.pixels;
import static com.evvidor.KViewQR.preview.PreviewActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.DBAdapter;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.playback.PlaybackRemoteActivity;
import com.evvidor.KViewQR.playback.PlayerActivity;
import com.evvidor.device.ProtocolUnknown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInDevice;

/** The live view's controls, favourites and info line, used as a user uses them on stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewControlsTest {
	/**
	 * The list activity from open(), restarted in the snapshot test to check the row picture.
	 */
	private Activity list;

	/** Lists "0:" devices of these UIDs and taps the first. */
	private PreviewActivity open(String... uids) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new DBAdapter(context).open().close();
		DevicesDBAdapter db = new DevicesDBAdapter(context).open();
		for (String uid : uids)
			db.InsertItem(new DeviceInfo("admin", "admin", "0:", uid, "Cam " + uid.charAt(0), "", "4"));
		db.close();
		list = AppStart.start();
		ListView listView = (ListView) list.findViewById(R.id.listViewDevice);
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		new Instrumentation().callActivityOnStop(list);
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	/**
	 * Samples the pixel at column 20, row 20 and compares it with near() to the colour of the
	 * given channel; false until a bitmap is shown.
	 */
	private static boolean showsChannel(ImageView view, int channel) {
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		return near(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 20), StandInDevice.colour(channel));
	}

	@Test
	public void snapshotGoesToTheAlbumAndTheList() throws Exception {
		PreviewActivity preview = open("SNAPAAAAAAAAAAAAAAA1");
		ImageViewEx slot = preview.mViews.get(1);
		waitFor(() -> showsChannel(slot, 1));
		// Clicking a slot selects it, so the ch2snap control that follows acts on slot index 1,
		// channel 1.
		slot.performClick();
		preview.findViewById(R.id.ch2snap).performClick();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "KViewQR/SNAPAAAAAAAAAAAAAAA1");
		String[] pictures = folder.list();
		// Exactly one picture must exist in the device's folder under DCIM/KViewQR.
		assertEquals(1, pictures.length);
		assertTrue(near(BitmapFactory.decodeFile(new File(folder, pictures[0]).getPath()).getPixel(20, 20), StandInDevice.colour(1)));

		preview.findViewById(R.id.snap_album).performClick();
		assertEquals(folder.getPath(), shadowOf(preview).getNextStartedActivity().getStringExtra("images_path"));

		back(preview);
		new Instrumentation().callActivityOnRestart(list);
		ListView listView = (ListView) list.findViewById(R.id.listViewDevice);
		// After returning, the device's row in the list shows the snapshot, again channel 1's
		// colour.
		ImageView picture = (ImageView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.imageViewDevice);
		assertTrue(near(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 20), StandInDevice.colour(1)));
	}

	@Test
	public void audioAndPtzReachTheDevice() throws Exception {
		PreviewActivity preview = open("PTZAAAAAAAAAAAAAAAA1");
		ImageViewEx slot = preview.mViews.get(2);
		waitFor(() -> showsChannel(slot, 2));
		// Selecting slot index 2 makes the ch3 controls act on channel 2, which
		// StandInDevice.audio[2] and ptz[2] report.
		slot.performClick();
		TextView audio = (TextView) preview.findViewById(R.id.ch3audio);
		audio.performClick();
		waitFor(() -> StandInDevice.audio[2]);
		// The control's text flips between szListen while audio is on and szMute once it is off.
		assertEquals(preview.getString(R.string.szListen), audio.getText().toString());
		audio.performClick();
		waitFor(() -> !StandInDevice.audio[2]);
		assertEquals(preview.getString(R.string.szMute), audio.getText().toString());

		preview.findViewById(R.id.ch3ptzcontrol).performClick();
		View left = preview.findViewById(R.id.ptzleft3);
		assertTrue(left.isShown());
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor(() -> StandInDevice.ptz[2] == 3); // the protocol's code for left
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> StandInDevice.ptz[2] == 0);

		// Left alone, the controls hide themselves.
		waitFor(() -> !left.isShown());
		back(preview);
	}

	@Test
	public void playbackOpensOnTheChannelAndReturnsToLive() throws Exception {
		PreviewActivity preview = open("PLAYAAAAAAAAAAAAAAA1");
		ImageViewEx slot = preview.mViews.get(2);
		waitFor(() -> showsChannel(slot, 2));
		slot.performClick();
		// The playback search opens for the selected slot; its title ends in "CH 3", the one-based
		// number of channel 2.
		shadowOf(preview).clickMenuItem(R.id.action_playback_in_preview);
		Intent intent = shadowOf(preview).getNextStartedActivity();
		new Instrumentation().callActivityOnStop(preview);
		PlaybackRemoteActivity search = Robolectric.buildActivity(PlaybackRemoteActivity.class, intent).setup().get();
		assertTrue(((TextView) search.findViewById(R.id.textViewTitle)).getText().toString().endsWith("CH 3"));
		search.findViewById(R.id.buttonSearch).performClick();
		ListView files = (ListView) search.findViewById(R.id.listViewImg);
		waitFor(() -> files.getAdapter().getCount() > 2);
		// Any file row works here; item 1 is taken once more than two rows have loaded.
		files.performItemClick(null, 1, 1);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		waitFor(() -> showsChannel((ImageView) player.findViewById(R.id.surfaceView), 2));
		player.findViewById(R.id.buttonBack).performClick();
		waitFor(player::isFinishing);
		search.findViewById(R.id.buttonBack).performClick();
		waitFor(search::isFinishing);

		new Instrumentation().callActivityOnRestart(preview);
		PreviewActivity.LiveDevice device = preview.mDevices.values().iterator().next();
		// After playback, the device handle's mDSN field is the preview's LiveDevice again, and
		// the slot's picture must change once more.
		assertSame(device, ((ProtocolUnknown) device.handle).mDSN);
		int[] before = pixels(slot);
		waitFor(() -> !Arrays.equals(before, pixels(slot)));
		back(preview);
	}

	@Test
	public void slotsSwapByDraggingAndTheInfoLineFollows() throws Exception {
		PreviewActivity preview = open("DRAGAAAAAAAAAAAAAAA1");
		ImageViewEx first = preview.mViews.get(0);
		ImageViewEx fourth = preview.mViews.get(3);
		waitFor(() -> showsChannel(first, 0) && showsChannel(fourth, 3));
		first.performLongClick();
		// A long click starts the drag from the first slot; the drop lands on the fourth, then
		// every slot gets DRAG_ENDED.
		fourth.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
		for (ImageViewEx view : preview.mViews)
			view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		assertTrue(showsChannel(first, 3) && showsChannel(fourth, 0));
		// The pictures and the channel numbers swap: the fourth slot now has channel "0".
		assertEquals("0", fourth.viewData.chNo);

		// The info line is of the selected slot, the one dropped on, every 2 s.
		TextView info = (TextView) preview.findViewById(R.id.liveview_info);
		waitFor(() -> {
			// Each poll advances the looper 2 s, the info line's refresh period. "ch 1" is the
			// one-based number of channel 0, now in the dropped-on slot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return info.getText().toString().equals("ch 1\r\nConnected LAN\r\n320x240");
		});
		back(preview);
	}

	@Test
	public void favouriteOfTwoDevicesIsSavedReopenedAndDeleted() throws Exception {
		PreviewActivity preview = open("FAVAAAAAAAAAAAAAAAA1", "FAVBAAAAAAAAAAAAAAA1");
		// The favourite button is the third child of the row holding the album button.
		View favorite = ((ViewGroup) preview.findViewById(R.id.snap_album).getParent()).getChildAt(2);
		favorite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = (ListView) preview.mPopupFav.getContentView().findViewById(R.id.sourcelist);
		shadowOf(devices).performItemClick(1);
		// Adding the second device from the source list gives nine slots; slot 4 shows channel 0
		// again, so the nine slots hold more than one run of channels.
		assertEquals(9, preview.mViews.size());
		waitFor(() -> showsChannel(preview.mViews.get(0), 0) && showsChannel(preview.mViews.get(4), 0)
				&& showsChannel(preview.mViews.get(7), 3));

		favorite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		preview.mPopupFav.getContentView().findViewById(R.id.buttonFavAdd).performClick();
		// Saving asks for a name in a dialog; "Both" becomes the single saved favourite.
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(name).getView()).setText("Both");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView favorites = (ListView) preview.mPopupFav.getContentView().findViewById(R.id.targetlist);
		assertEquals(1, favorites.getCount());
		preview.mPopupFav.dismiss();

		// Back to one device, then the favourite again.
		preview.findViewById(R.id.buttonLay1).performClick();
		favorite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		favorites = (ListView) preview.mPopupFav.getContentView().findViewById(R.id.targetlist);
		shadowOf(favorites).performItemClick(0);
		// Reopening the favourite from one slot restores its name as the title, the nine slots and
		// both devices.
		assertEquals("Both", preview.getTitle().toString());
		assertEquals(9, preview.mViews.size());
		assertEquals(2, preview.mDevices.size());
		waitFor(() -> showsChannel(preview.mViews.get(3), 3) && showsChannel(preview.mViews.get(5), 1));

		// In edit mode a tap deletes it.
		favorite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode, a tap on a favourite removes it from the list.
		preview.mPopupFav.getContentView().findViewById(R.id.buttonFavEdit).performClick();
		ListView edited = (ListView) preview.mPopupFav.getContentView().findViewById(R.id.targetlist);
		shadowOf(edited).performItemClick(0);
		assertEquals(0, edited.getAdapter().getCount());
		back(preview);
	}
}
