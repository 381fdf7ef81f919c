/*
 * Drives the debug page through Robolectric. page() builds a visible page, tap() clicks a row and
 * drains the main looper so the click's work finishes, and row() reads a row's label and value
 * from the adapter. One test flips the log switch and checks that the value is stored in shared
 * preferences and read back by a fresh page. The other exports the database, removes the only
 * device, imports the database again and checks that the device list shows the device once more
 * after a restart.
 */
package com.evvidor.KViewQR.DebugPage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.viewsnap.ImageGridActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugPageActivityTest {

	static DebugPageActivity page() {
		Context c = RuntimeEnvironment.getApplication();
		// setup().visible() runs the activity to resumed and attaches its window, so the list lays
		// out the child views that tap() looks up with getChildAt.
		return Robolectric.buildActivity(DebugPageActivity.class, new Intent(c, DebugPageActivity.class)).setup().visible().get();
	}

	static void tap(DebugPageActivity page, int position) {
		ListView lv = page.getListView();
		// The position also serves as the row id; performItemClick hands the child view at that
		// position to the list's item click listener.
		lv.performItemClick(lv.getChildAt(position), position, position);
		// Idling runs posted work, such as toasts and list refreshes, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(DebugPageActivity page, int position) {
		DebugItem item = (DebugItem) page.getListAdapter().getItem(position);
		return item.main_txt + "=" + item.sub_txt;
	}

	@Test
	public void listsItemsAndSwitchKeepsValue() throws Exception {
		DebugPageActivity page = page();
		assertEquals(6, page.getListView().getChildCount());
		AppStart.screen(page, "14-debug-page");
		assertEquals("Show log=False", row(page, 2));
		tap(page, 2);
		assertEquals("Show log=True", row(page, 2));
		assertTrue(page.getSharedPreferences("showDebugInfo", 0).getBoolean("showDebugInfo", false));
		// A second, fresh page shows True as well, so the value comes from the stored preference
		// and not from the first page's memory.
		assertEquals("Show log=True", row(page(), 2));
	}

	@Test
	public void exportThenImportBringsDeviceBack() throws Exception {
		Activity list = ImageGridActivityTest.listWithSnapshots(0);
		DebugPageActivity page = page();
		tap(page, 5);
		// Nothing has been exported yet at this point, so the first import attempt shows the
		// failure toast.
		assertEquals("Import DB failed.", ShadowToast.getTextOfLatestToast());
		tap(page, 4);
		File copy = new File(list.getExternalFilesDir(null), "IOTCamViewer.db");
		assertTrue("no export", copy.length() > 0);
		// The export goes to the app's own external files directory and not to the root of
		// external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "IOTCamViewer.db").exists());

		// Removes the device through its context menu; the confirmation dialog's positive button
		// carries out the removal.
		ImageGridActivityTest.menu(list, R.string.ctxRemoveCamera);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) list.findViewById(R.id.listViewDevice)).getAdapter().getCount());

		tap(page, 5);
		assertEquals("Import DB success.", ShadowToast.getTextOfLatestToast());
		// The restart makes the list reload from the imported database, so the removed device is
		// counted again.
		new Instrumentation().callActivityOnRestart(list);
		assertEquals(1, ((ListView) list.findViewById(R.id.listViewDevice)).getAdapter().getCount());
		AppStart.screen(list, "14-after-import");
	}
}
