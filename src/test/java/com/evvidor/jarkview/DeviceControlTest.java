/*
 * Runs each device model through DeviceControl against StandInDevice, which is reached through the
 * model's prefix and address. connect registers mDSN and waits until the state is 3 or negative.
 * watchSearchPlay then refuses a wrong password, shows two live channels, counts one day's events
 * through mRFL, plays one back and waits for every decoder thread to end. The fields are set by
 * callbacks on other threads and polled by await, so they are volatile, and connect resets mState
 * before every wait. Further tests cover reconnecting, playing again, unreachable channels, audio
 * and file records, and LAN search.
 */
package com.evvidor.jarkview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evvidor.device.ProtocolUnknown;
import com.evvidor.rxmedia.data.SearchChannelObject;
import com.ixnovia.net.RemoteFileInfo;
import com.ixnovia.net.SxAuTrack;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.StandInDevice;
import tw.com.evvidor.DefAVIOCtrlKG;
import tw.com.evvidor.H264Decoder;

/**
 * A device of each model, reached through DeviceControl as the screens call it and answered by the
 * stand-in device: it connects, shows two channels live, finds a day's events and plays one back;
 * a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
	/**
	 * A single DeviceControl handles every device within a test.
	 */
	private final DeviceControl mControl = new DeviceControl();
	/**
	 * The latest state reported: 3 ends connect's wait as connected, and any negative value ends
	 * it as refused.
	 */
	private volatile int mState;
	/**
	 * Found events add up across replies and packets and are never reset within a test.
	 */
	private volatile int mEvents;
	private volatile boolean mSearchDone;
	/**
	 * mRefused is the handle allocated for the wrong password; mRefusedBy is the object that came
	 * with the negative state.
	 */
	private volatile Object mRefused, mRefusedBy;

	private final DeviceControl.IDeviceStateNotification mDSN = new DeviceControl.IDeviceStateNotification() {
		public void dsnDeviceStateChanged(Object object, int state) {
			mState = state;
			// Only refusals record their object, so a later successful connect does not overwrite
			// it.
			if (state < 0)
				mRefusedBy = object;
		}

		public void dsnAVIODeviceState(Object object, int nAVType, int nErrCode) {
			// Any AV I/O error counts as a failure and ends connect's wait as refused.
			mState = -1;
		}
	};

	private final DeviceControl.IRemoteFileList mRFL = new DeviceControl.IRemoteFileList() {
		public void rflFound(RemoteFileInfo[] found) {
			// A null list counts as zero events, but the reply still ends the search.
			mEvents += found == null ? 0 : found.length;
			mSearchDone = true;
		}

		public void rflFound(SearchChannelObject[] found) {
			mEvents += found == null ? 0 : found.length;
			mSearchDone = true;
		}

		public void rflFound(int cmd, byte[] data) {
			// 793: records counted at byte 10, the last packet flagged at byte 9.
			mEvents += data[10];
			mSearchDone |= data[9] == 1;
		}
	};

	/** Keeps the latest picture of one channel. */
	private static class Screen implements IDeviceDataRelay {
		/**
		 * Written by the decoding thread and read by the polling test thread.
		 */
		volatile int[] pixels;

		/**
		 * Byte-pixel frames are ignored; only the int-pixel form below is checked.
		 */
		public void ddrOnVideoArrived(int nTokenOfDevice, int nIndexOfChannel, int nWidth, Bitmap.Config bmpFormat, byte[] bPixel) {
		}

		public void ddrOnVideoArrived(Object oDevice, int nWidth, int nHeight, Bitmap.Config bmpFormat, int[] naPixel, int flag) {
			// The copy keeps the picture intact even if the caller reuses its array for the next
			// frame.
			pixels = naPixel.clone();
		}

		/** Most of the picture is the channel's colour (the bar covers a little of it). */
		boolean shows(int channel) {
			// A local copy, so that one check never mixes two pictures if a new frame arrives
			// during the loop.
			int[] shown = pixels;
			// No picture yet, or one of the wrong size, never counts as showing the channel.
			if (shown == null || shown.length != StandInDevice.WIDTH * StandInDevice.HEIGHT)
				return false;
			int same = 0;
			for (int pixel : shown) {
				int difference = 0;
				// The shifts 0, 8 and 16 compare blue, green and red and ignore alpha; for
				// example, 0xFF102030 against 0xFF102A30 differs by 10 and counts as the same.
				for (int shift = 0; shift < 24; shift += 8)
					difference += Math.abs(((pixel >> shift) & 0xFF) - ((StandInDevice.colour(channel) >> shift) & 0xFF));
				if (difference < 30)
					same++;
			}
			// More than three quarters must match; for a 100-pixel picture, at least 76 pixels.
			return same > shown.length * 3 / 4;
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Checks every 50 ms and fails with "timed out" after 15 seconds; an exception from the
		// condition ends the wait at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private Object connect(String model, String address, String password) throws Exception {
		Object device = mControl.deviceAlloc(model, address, "admin", password, "");
		// Reset before registering, so a 3 left over from an earlier connect cannot end this wait
		// early.
		mState = 0;
		mControl.registerDSN(device, mDSN);
		mControl.deviceConnect(device);
		// Returns on refusal as well as success; callers assert which one happened.
		await(() -> mState == 3 || mState < 0);
		return device;
	}

	private static long decoders() {
		// Decoders run as threads, so the live H264Decoder threads are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof H264Decoder).count();
	}

	private void watchSearchPlay(String model, String address) throws Exception {
		// Decoder threads already alive are the baseline, so only this run's decoders have to end.
		final long decodersBefore = decoders();
		// The refused handle is kept for sx2TunnelRxMedia to compare against mRefusedBy.
		Object refused = mRefused = connect(model, address, "wrong");
		assertTrue("state " + mState, mState < 0);
		mControl.deviceUnalloc(refused);

		Object device = connect(model, address, StandInDevice.password());
		assertEquals(3, mState);
		final Screen[] screens = {new Screen(), new Screen()};
		for (int channel = 0; channel < screens.length; channel++)
			mControl.deviceLiveStart(device, screens[channel], channel);
		await(() -> screens[0].shows(0) && screens[1].shows(1));
		mControl.deviceLiveStop(device, 0);
		mControl.deviceLiveStop(device, 1);

		// Yesterday, on channel 1: an event at each whole hour.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// set() leaves the milliseconds as they were, hence the separate reset on the next line.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The range runs from yesterday 00:00:00.000 to 23:59:59.999 local time.
		long stop = day.getTimeInMillis() - 1;
		mControl.registerRFL(device, mRFL);
		// Searches only channel 1, between start and stop.
		mControl.deviceRemoteFileSearch(device, 15000, new int[] {1}, 0, start, stop);
		await(() -> mSearchDone);
		// The expected count comes from StandInDevice for the same channel and range.
		assertEquals(StandInDevice.events(1, start, stop).size(), mEvents);

		// 13:00 yesterday.
		day.setTimeInMillis(start + 13 * 3600000L);
		final Screen played = new Screen();
		// Calendar months start at 0, hence the +1 for STimeDay.
		mControl.deviceRemoteFilePlay(device, played, 1, 0, AVIOCTRLDEFs.STimeDay.parseContent(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK),
				day.get(Calendar.HOUR_OF_DAY), 0, 0));
		await(() -> played.shows(1));
		mControl.deviceRemoteFilePlayControl(device, 1, DeviceControl.PLAY_CONTROL_end);
		// Every decoder started for live view and playback has ended.
		await(() -> decoders() <= decodersBefore);
		mControl.deviceUnalloc(device);
	}

	@Test
	public void txP2P() throws Exception {
		watchSearchPlay(DeviceControl.PrefixTxAVIO, "STANDINTXP2P00000001");
	}

	@Test
	public void rxMedia() throws Exception {
		watchSearchPlay(DeviceControl.PrefixTryMedia, "standin-rx.local");
	}

	@Test
	public void sx2TunnelRxMedia() throws Exception {
		watchSearchPlay(DeviceControl.PrefixSx2TunnelRxMedia, "KMCG-STANDIN-000001");
		// The refusal names the device it came from.
		assertEquals(((ProtocolUnknown) mRefused).getToken(), mRefusedBy);
	}

	@Test
	public void sxMedia() throws Exception {
		watchSearchPlay(DeviceControl.PrefixSxMedia, "standin-sx.local");
	}

	/** Disconnected and at once connected again, a device connects again. */
	@Test
	public void reconnect() throws Exception {
		// Each pair is a model prefix and that model's address.
		String[][] devices = {{DeviceControl.PrefixTxAVIO, "STANDINTXP2P00000001"},
				{DeviceControl.PrefixTryMedia, "standin-rx.local"}, {DeviceControl.PrefixSxMedia, "standin-sx.local"}};
		for (String[] device : devices) {
			Object handle = connect(device[0], device[1], StandInDevice.password());
			// The same handle is disconnected and then connected again straight away, with mState
			// reset in between.
			mControl.deviceDisconnect(handle);
			mState = 0;
			mControl.deviceConnect(handle);
			await(() -> mState == 3 || mState < 0);
			// The failure message names the model.
			assertEquals(device[0], 3, mState);
			final Screen screen = new Screen();
			mControl.deviceLiveStart(handle, screen, 1);
			await(() -> screen.shows(1));
			mControl.deviceLiveStop(handle, 1);
			mControl.deviceUnalloc(handle);
		}
	}

	/** A TUTK recording stopped and played again shows again. */
	@Test
	public void txP2PPlayAgain() throws Exception {
		// The connect result is not checked; a refusal would show up as the wait below timing out.
		Object device = connect(DeviceControl.PrefixTxAVIO, "STANDINTXP2P00000001", StandInDevice.password());
		final Screen played = new Screen();
		mControl.deviceRemoteFilePlay(device, played, 1, 0, AVIOCTRLDEFs.STimeDay.parseContent(2024, 1, 2, 3, 13, 0, 0));
		await(() -> played.shows(1));
		// Stops playback and gives it a second to settle.
		mControl.deviceRemoteFilePlayControl(device, 1, DeviceControl.PLAY_CONTROL_stop);
		Thread.sleep(1000);
		// Clearing the picture means the next check can only pass on a frame drawn after play.
		played.pixels = null;
		mControl.deviceRemoteFilePlayControl(device, 1, DeviceControl.PLAY_CONTROL_play);
		await(() -> played.shows(1));
		mControl.deviceUnalloc(device);
	}

	/** Live stopped before a device has connected; playback asked of a 17th channel. */
	@Test
	public void channelsOutOfReach() throws Exception {
		// The device is never connected, and live start and stop on it must not throw.
		Object device = mControl.deviceAlloc(DeviceControl.PrefixTryMedia, "standin-rx.local", "admin", StandInDevice.password(), "");
		mControl.deviceLiveStart(device, new Screen(), 0);
		mControl.deviceLiveStop(device, 0);
		mControl.deviceUnalloc(device);

		// The property is set only for the loop and cleared in finally, even when a step fails.
		System.setProperty("standin.channels", "20");
		try {
			for (String[] model : new String[][] {{DeviceControl.PrefixTryMedia, "standin-rx.local"},
					{DeviceControl.PrefixSxMedia, "standin-sx.local"}}) {
				device = connect(model[0], model[1], StandInDevice.password());
				// Channel 16 is the 17th channel. The DvrNet used for SxMedia keeps decoders only
				// for channels 0 to 15, so frames on this channel have no decoder; the call must
				// not throw.
				mControl.deviceRemoteFilePlay(device, new Screen(), 16, 0, AVIOCTRLDEFs.STimeDay.parseContent(2024, 1, 2, 3, 4, 0, 0));
				mControl.deviceRemoteFilePlayControl(device, 16, DeviceControl.PLAY_CONTROL_end);
				mControl.deviceUnalloc(device);
			}
		} finally {
			System.clearProperty("standin.channels");
		}
	}

	@Test
	public void playbackAudioAndFileRecord() throws Exception {
		final int[] played = {0};
		// Adds up the bytes every shadowed AudioTrack writes, so the 320 bytes put in must come
		// out as 320 bytes played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		SxAuTrack audio = new SxAuTrack();
		audio.auTrackSetting(SxAuTrack.SOURCE_PLAY, 0);
		audio.InputAudioData(0, new byte[320], 320);
		assertEquals(320, played[0]);

		// A file-list record of 2024-03-05 10:20:30 GMT.
		byte[] record = java.util.Arrays.copyOf(AVIOCTRLDEFs.STimeDay.parseContent(2024, 3, 5, 3, 10, 20, 30), 20);
		java.lang.reflect.Field time = DefAVIOCtrlKG.StFileNotes.class.getDeclaredField("timeSecs");
		time.setAccessible(true);
		// timeSecs is private and read through reflection; dividing by 1000 gives seconds.
		assertEquals(1709634030L, time.getLong(DefAVIOCtrlKG.StFileNotes.getInstance(record)) / 1000);
	}

	@Test
	public void lanSearch() {
		// Two entries: the first gives a name after "=", the second gives only a UID.
		System.setProperty("standin.lan", "STANDINLAN0000000001=Front door,STANDINLAN0000000002");
		try {
			st_LanSearchInfo2[] found = mControl.deviceSearchOnLan2();
			assertEquals(2, found.length);
			// Only the first 20 bytes of the UID field are compared; the name is trimmed of
			// padding.
			assertArrayEquals("STANDINLAN0000000001".getBytes(), java.util.Arrays.copyOf(found[0].UID, 20));
			assertEquals("Front door", new String(found[0].DeviceName).trim());
			assertArrayEquals("STANDINLAN0000000002".getBytes(), java.util.Arrays.copyOf(found[1].UID, 20));
		} finally {
			System.clearProperty("standin.lan");
		}
	}
}
