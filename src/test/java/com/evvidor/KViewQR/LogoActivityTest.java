/*
 * Writes an older-schema database with two rows in a "device" table before the app starts, then
 * starts the app and reads the device list's adapter. It checks that both rows are listed, with
 * the nickname as the title and a masked UID as the content.
 */
package com.evvidor.KViewQR;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash moves the devices of an older database's "device" table into the device list. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Test
	public void movesOldDevicesIntoTheList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file has the same database name the app opens, so the app finds these rows when it
		// starts.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("IOTCamViewer.db"), null);
		old.execSQL("CREATE TABLE device (dev_nickname TEXT, dev_uid TEXT, view_pwd TEXT)");
		old.execSQL("INSERT INTO device VALUES (?, ?, ?)", new Object[] {"Front door", "AAAAAAAAAAAAAAAAAAA1", "admin"});
		old.execSQL("INSERT INTO device VALUES (?, ?, ?)", new Object[] {"Garage", "BBBBBBBBBBBBBBBBBBB2", "1234"});
		old.close();

		ListView list = (ListView) AppStart.start().findViewById(R.id.listViewDevice);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Front door", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewTitle)).getText().toString());
		// The content shows the first five characters, ten asterisks and the last five, so
		// "BBBBBBBBBBBBBBBBBBB2" is listed as "BBBBB**********BBBB2".
		assertEquals("BBBBB**********BBBB2", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textViewContent)).getText().toString());
	}
}
