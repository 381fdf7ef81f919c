package com.evvidor.KViewQR.preview;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Live view of a device's channels. For now it holds only the members other screens use.
 */
public class PreviewActivity extends Activity {

	/** Boolean extra: PlaybackRemoteActivity was opened from the live view. */
	public static final String previewGoToPlaybackTagString = "previewGoToPlaybackTag";
	/** Int extra: the channel selected in the live view, from 0. */
	public static final String previewGoToPlaybackTagCHInt = "previewGoToPlaybackTagCH";

	/** The snapshot folder under DCIM, the same as DeviceSettingActivity.SNAPSHOT_FILE_PATH. */
	private static final String SNAPSHOT_FILE_PATH = "/KViewQR/";

	/**
	 * Makes the snapshot folder DCIM/KViewQR/. The device list and the album read a device's
	 * snapshots from DCIM/KViewQR/ (Pictures/KViewQR/ only where there is no DCIM), so making DCIM
	 * here keeps them all on the one folder.
	 */
	public static File folderCreate() throws IOException {
		File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File folder = new File(fileDir.getPath() + SNAPSHOT_FILE_PATH);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder.getPath());
		}
		return folder;
	}

	/**
	 * True for a whole number of digits, such as a channel count; null, "" and "Auto" are not.
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
