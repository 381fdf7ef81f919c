/*
 * Checks the snapshot album end to end through Robolectric. listWithSnapshots stores one device
 * and writes JPEGs into DCIM/KViewQR/<UID>. menu long-presses that device and picks a context-menu
 * entry. albumShowsOpensAndDeletes opens the album from the intent that entry started, waits for
 * the thumbnails, opens one picture and deletes another. emptyFolderSaysSo covers a folder with no
 * pictures, both from the menu and when the album is built directly on it.
 */
package com.evvidor.KViewQR.viewsnap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridActivityTest {
	/**
	 * The same UID names the stored device and its snapshot folder, which is how the album finds
	 * the pictures.
	 */
	static final String UID = "AAAAA1111122222BBBBB";

	/** The device list with one device, its snapshot folder holding the given number of pictures. */
	public static Activity listWithSnapshots(int n) throws Exception {
		// The activity returned here only serves as the Context for opening the device database.
		Activity start = AppStart.start();
		DevicesDBAdapter db = new DevicesDBAdapter(start).open();
		db.InsertItem(new DeviceInfo("admin", "admin", "0:", UID, "Cam", "", "4"));
		db.close();
		// The folder is DCIM/KViewQR/<UID> under public external storage, and the album's
		// "images_path" extra is later compared against it.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "KViewQR/" + UID);
		// The folder is created even when n is 0, so the empty-folder test gets an existing but
		// empty directory.
		dir.mkdirs();
		for (int i = 0; i < n; i++)
			try (FileOutputStream out = new FileOutputStream(new File(dir, "snap" + i + ".jpg"))) {
				// Every picture is 64 pixels wide, and the thumbnail and viewer checks recognise a
				// loaded picture by that width.
				Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				// Each picture gets its own colour, for example i = 2 gives 0xFF2000C0.
				b.eraseColor(0xFF200000 + 0x60 * i);
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		// setup().visible() lays out the device list, so its first row exists for menu's
		// getChildAt(0).
		return Robolectric.buildActivity(DeviceSettingActivity.class).setup().visible().get();
	}

	/** Long press on the list's first device, then the context menu's item named by the string. */
	public static void menu(Activity list, int item) {
		ListView lv = list.findViewById(R.id.listViewDevice);
		// The listener is called directly for position 0 and id 0, as a real long press on the
		// first row would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		// The context menu is taken to be the most recently shown AlertDialog.
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Entries are matched by their text against the given string; if none matches, nothing is
		// clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (((TextView) items.getAdapter().getView(i, null, items)).getText().equals(list.getText(item)))
				shadowOf(items).performItemClick(i);
		// Runs the main-thread work the click posted, such as starting the album or showing a
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void albumShowsOpensAndDeletes() throws Exception {
		Activity list = listWithSnapshots(3);
		menu(list, R.string.ctxViewSnapshot);
		// This intent carries the "images_path" extra that is checked against the folder at the
		// end.
		Intent intent = shadowOf(list).getNextStartedActivity();
		ImageGridActivity album = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().visible().get();
		GridView grid = album.findViewById(R.id.gridview);
		// Thumbnails do not appear right away, so this polls up to 100 times, 100 ms apart,
		// running queued main-thread work each round; the asserts that follow report which
		// condition was not met.
		for (int t = 0; t < 100 && !loaded(grid); t++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, grid.getChildCount());
		assertTrue("thumbnails not loaded", loaded(grid));
		AppStart.screen(album, "11-album");

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(album).getNextStartedActivity();
		Activity photo = Robolectric.buildActivity(PhotoViewerActivity_Alston.class, open).setup().visible().get();
		AppStart.screen(photo, "11-photo");
		// The viewer's picture is taken as the first child of its content view.
		ImageView full = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
		// A width of 64 means the full picture was decoded at its original size.
		assertEquals(64, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());

		// A long press on the second thumbnail brings up a dialog, and its positive button deletes
		// that picture.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());
		// Both the adapter and the folder must drop to two, so the file really is gone and not
		// just hidden from the grid.
		assertEquals(2, new File(intent.getStringExtra("images_path")).list().length);
	}

	/**
	 * A child counts as loaded only when its image view holds a BitmapDrawable 64 pixels wide; any
	 * other drawable, or none at all, means not yet.
	 */
	static boolean loaded(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView iv = grid.getChildAt(i).findViewById(R.id.image);
			if (!(iv.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() != 64)
				return false;
		}
		// An empty grid is never treated as loaded, because it may simply not have been filled
		// yet.
		return grid.getChildCount() > 0;
	}

	@Test
	public void emptyFolderSaysSo() throws Exception {
		Activity list = listWithSnapshots(0);
		menu(list, R.string.ctxViewSnapshot);
		// No album is started for an empty folder; a toast is shown instead.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.szNoSnapshotFound), ShadowToast.getTextOfLatestToast());

		// An album opened again on a folder whose pictures were all deleted, as after a rotation.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "KViewQR/" + UID);
		// The album is built straight from an intent naming the empty folder, without going
		// through the menu, and its adapter must hold nothing.
		ImageGridActivity album = Robolectric.buildActivity(ImageGridActivity.class,
				new Intent().putExtra("images_path", dir.getPath())).setup().get();
		assertEquals(0, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
