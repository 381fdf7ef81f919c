/*
 * Drives the device list (DeviceSettingActivity) as a user would. Each test starts the app, opens
 * DeviceEditActivity or SearchLocalDevActivity from the intents that the list or editor queued for
 * a result, feeds in scanner text or typed values, and hands the result back. Helpers follow the
 * order open, then enter or scan, then back, and each idles the main looper so dialogs and list
 * refreshes settle. The assertions cover the chain of dialog steps the editor asks for, the masked
 * addresses read through listed(), the model and port stored in DeviceSettingActivity.lvData,
 * refusals of empty and duplicate input, push preferences after a removal, and the about and close
 * menu items.
 */
package com.evvidor.KViewQR.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvidor.KViewQR.AboutDialog_Alston;
import com.evvidor.KViewQR.AppStart;
import com.evvidor.KViewQR.BadgeView;
import com.evvidor.KViewQR.NewKViewUtility;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

/** Managing devices from the device list, as a user does it, and the editor's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListTest {
	/**
	 * UID has 20 characters and UID1 has 21. Both are listed as the first five characters, ten
	 * asterisks and the characters from the sixteenth on, so UID1 shows as
	 * "KLMNO**********567891".
	 */
	static final String UID = "ABCDEFGHIJ0123456789", UID1 = "KLMNOPQRST01234567891";
	/**
	 * These are the editor's step titles joined by '>', as enter() returns them. The tests expect
	 * P2P when an address gets model "0:" and IP when it gets any other model.
	 */
	static final String P2P = "QR code, IP or domain>Password>Title";
	static final String IP = "QR code, IP or domain>Port>User>Password>Title";
	private DeviceSettingActivity list;

	@Before
	public void start() throws Exception {
		list = (DeviceSettingActivity) AppStart.start();
		// Robolectric also queues the splash's start of the list among the starts for a result
		while (shadowOf(list).getNextStartedActivityForResult() != null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the activity that from started for a result. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		// Consumes the oldest queued start-for-result, so calls must follow the order in which the
		// activities were started.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building the activity from the queued intent passes that intent's extras to it, as a
		// real launch would.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the finished activity's result back to the one that started it. */
	public static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The request intent only has to name the same component; Robolectric matches it to the
		// recorded start so that onActivityResult gets the original request code.
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		idle();
	}

	/** Presses a scan button; the scanner app reads the given text. */
	static void scan(Activity activity, View button, String read) {
		button.performClick();
		// The button must start the scanner by its action; the scanned text comes back in the
		// "SCAN_RESULT" extra.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", intent.getAction());
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", read));
		idle();
	}

	/** Types each value into the editor's dialog step and presses OK; gives the steps' titles. */
	public static String enter(DeviceEditActivity editor, String... values) {
		StringBuilder steps = new StringBuilder();
		for (String value : values) {
			// Records the title of the step now showing before answering it, so two answers give
			// something like "Password>Title". editor.dialog is read again on each pass.
			steps.append(steps.length() > 0 ? ">" : "").append(text(editor.dialog, R.id.et_title));
			((EditText) editor.dialog.findViewById(R.id.et_value)).setText(value);
			// OK moves the editor to its next step or shows a refusal alert; a refused step stays
			// showing and is recorded again on the next pass.
			editor.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return steps.toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String message() {
		// The text of the most recent alert dialog, used to read refusals and duplicate warnings.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	DeviceEditActivity add() {
		list.findViewById(R.id.buttonAdd).performClick();
		return open(list, DeviceEditActivity.class);
	}

	/** Adds a device through buttonAdd's dialog chain, checking its steps. */
	void addTyped(String steps, String... values) {
		DeviceEditActivity editor = add();
		assertEquals(steps, enter(editor, values));
		back(editor, list);
	}

	/** The rows as the user reads them: title and address. */
	String listed() {
		ListView view = list.findViewById(R.id.listViewDevice);
		StringBuilder rows = new StringBuilder();
		for (int n = 0; n < view.getAdapter().getCount(); n++) {
			// Each row is inflated from the adapter with no convert view, so rows that are off
			// screen are read as well.
			View row = view.getAdapter().getView(n, null, view);
			rows.append(((TextView) row.findViewById(R.id.textViewTitle)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textViewContent)).getText()).append(';');
		}
		return rows.toString();
	}

	/** Opens a row's context menu with its edit button and picks the item so labelled. */
	void menu(int row, String item) {
		ListView view = list.findViewById(R.id.listViewDevice);
		// The row's eventLayout opens the context menu as an alert dialog with a list.
		view.getAdapter().getView(row, null, view).findViewById(R.id.eventLayout).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int n = 0; n < menu.getListView().getAdapter().getCount(); n++)
			if (((TextView) menu.getListView().getAdapter().getView(n, null, null)).getText().equals(item))
				shadowOf(menu).clickOnItem(n);
		idle();
	}

	@Test
	public void addByTyping() {
		addTyped(P2P, UID, "admin", "Door");
		// The settings menu item opens the editor too; with a domain as the address, its steps
		// follow the IP chain.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		// With user and title left empty, the row's title shows the address, as "cam.example.com
		// cam.example.com" in the listing below shows.
		assertEquals(IP, enter(editor, "cam.example.com", "8000", "", "secret", ""));
		back(editor, list);
		assertEquals("Door ABCDE**********56789;cam.example.com cam.example.com;", listed());
		// Index 1 of lvData is the second device added; rows keep the order in which they were
		// added.
		assertEquals("8000", DeviceSettingActivity.lvData.get(1).get("port"));
		assertEquals("9000:", DeviceSettingActivity.lvData.get(1).get("model"));
	}

	@Test
	public void addFromQrCode() {
		View listQR = list.findViewById(R.id.buttonQRAdd);
		// A bare UID scanned from the list opens the editor with the address filled in, so only
		// password and title are asked for.
		scan(list, listQR, UID);
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		assertEquals("Password>Title", enter(editor, "admin", "Door"));
		back(editor, list);
		// From a link, the value of "id" becomes the address, which is listed as
		// "KLMNO**********56789".
		scan(list, listQR, "http://qr.example.com/d?mod=el&id=KLMNOPQRST0123456789");
		editor = open(list, DeviceEditActivity.class);
		enter(editor, "admin", "Yard");
		back(editor, list);
		editor = add();
		// The editor's own scan button fills the address of the editor that is already open
		// instead of starting another one.
		scan(editor, editor.dialog.findViewById(R.id.imageButtonQR), "UVWXYZABCD0123456789");
		enter(editor, "admin", "Gate");
		back(editor, list);
		editor = add();
		scan(editor, editor.dialog.findViewById(R.id.imageButtonQR), "http://qr.example.com/d?mod=el&id=EFGHIJKLMN0123456789");
		enter(editor, "admin", "Hall");
		back(editor, list);
		assertEquals("Door ABCDE**********56789;Yard KLMNO**********56789;Gate UVWXY**********56789;"
				+ "Hall EFGHI**********56789;", listed());

		// A link without "id" is treated as a page: from the list it opens WebActivity on the URL,
		// and from the editor it starts an activity with the URL in the "url" extra.
		String page = "http://qr.example.com/page?mod=demo";
		scan(list, listQR, page);
		Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
		editor = add();
		scan(editor, editor.dialog.findViewById(R.id.imageButtonQR), page);
		assertEquals(page, shadowOf(editor).getNextStartedActivity().getStringExtra("url"));
	}

	/** The gallery: one picture among MediaStore's images. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor images = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE});
			images.addRow(new Object[] {7, "door"});
			return images;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void addFromQrPicture() throws Exception {
		// Encodes UID as a 400 by 400 QR code, paints it pixel by pixel into a bitmap, then
		// compresses the bitmap as PNG.
		BitMatrix code = new QRCodeWriter().encode(UID, BarcodeFormat.QR_CODE, 400, 400);
		Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 400; y++)
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ShadowContentResolver.registerProviderInternal(images.getAuthority(), new Gallery());
		// The supplier returns a new stream for each open, over the same PNG bytes, for the image
		// URI ending in "/7".
		shadowOf(list.getContentResolver()).registerInputStreamSupplier(Uri.withAppendedPath(images, "7"),
				() -> new ByteArrayInputStream(png.toByteArray()));

		DeviceEditActivity editor = add();
		editor.dialog.findViewById(R.id.buttonLoadImg).performClick();
		PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView();
		// The id 7 matches the gallery row, so the editor loads the picture registered under
		// images/7.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 7);
		idle();
		assertEquals(UID, ((EditText) editor.findViewById(R.id.editTextQRID)).getText().toString());
		assertFalse(popup.isShowing());
		// Cancelling the dialog chain leaves the editor's form showing; the password is typed into
		// it and the form is saved directly.
		editor.dialog.cancel();
		((EditText) editor.findViewById(R.id.editTextPWD)).setText("admin");
		editor.findViewById(R.id.buttonSave).performClick();
		back(editor, list);
		// With no title given, the row's title is "qr." followed by the address's first five
		// characters.
		assertEquals("qr.ABCDE ABCDE**********56789;", listed());
	}

	/**
	 * True when the last child of the parent of the row's text1 is a BadgeView. In the results,
	 * the device already in the list has no badge and the new one has.
	 */
	static boolean badged(View row) {
		ViewGroup parent = (ViewGroup) row.findViewById(android.R.id.text1).getParent();
		return parent.getChildAt(parent.getChildCount() - 1) instanceof BadgeView;
	}

	@Test
	public void addFromLanSearch() {
		addTyped(P2P, UID, "admin", "Door");
		// The search finds the devices listed in this property; in the results, devices start at
		// row 1.
		System.setProperty("standin.lan", UID + ",KLMNOPQRST0123456789=1:Yard,UVWXYZABCD0123456789");
		list.findViewById(R.id.buttonLanAdd).performClick();
		SearchLocalDevActivity search = open(list, SearchLocalDevActivity.class);
		// A second of looper time lets the search finish and fill the results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView found = search.findViewById(R.id.listViewDevice);
		View old = found.getAdapter().getView(1, null, found), yard = found.getAdapter().getView(2, null, found);
		assertEquals(UID, ((TextView) old.findViewById(android.R.id.text1)).getText());
		assertEquals(UID1, ((TextView) yard.findViewById(android.R.id.text1)).getText());
		assertFalse(badged(old));
		assertTrue(badged(yard));
		// Tapping a device already in the list shows an alert and leaves the search open.
		found.performItemClick(old, 1, 1);
		assertEquals(UID + "\nThis device is already in the list.", message());
		assertFalse(search.isFinishing());
		// A new device finishes the search with its result. The editor then asks for port, user,
		// password and title.
		found.performItemClick(yard, 2, 2);
		back(search, list);
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		assertEquals("Port>User>Password>Title", enter(editor, "", "", "admin", "Yard"));
		back(editor, list);

		editor = add();
		editor.dialog.findViewById(R.id.imageButtonSearch).performClick();
		search = open(editor, SearchLocalDevActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		found = search.findViewById(R.id.listViewDevice);
		// Through the editor's search button, picking row 3 fills the open editor's address, so
		// only password and title remain.
		found.performItemClick(found.getAdapter().getView(3, null, found), 3, 3);
		back(search, editor);
		assertEquals("Password>Title", enter(editor, "admin", "Gate"));
		back(editor, list);
		assertEquals("Door ABCDE**********56789;Yard KLMNO**********567891;Gate UVWXY**********56789;", listed());
		System.clearProperty("standin.lan");
	}

	@Test
	public void addNamedAndUnnamedFromLanSearch() {
		System.setProperty("standin.lan", "LANAAAAAAA0000000001=Name1,LANBBBBBBB0000000002");
		for (int row = 1; row <= 2; row++) {
			list.findViewById(R.id.buttonLanAdd).performClick();
			SearchLocalDevActivity search = open(list, SearchLocalDevActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ListView found = search.findViewById(R.id.listViewDevice);
			// The row after the two devices sums up the count as " " followed by szFoundDevice and
			// " 2".
			assertEquals(" " + search.getString(R.string.szFoundDevice) + " 2",
					((Map<?, ?>) found.getAdapter().getItem(3)).get("IP"));
			// Each round runs the same search and adds a different row, first row 1 and then row
			// 2.
			found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
			back(search, list);
			DeviceEditActivity editor = open(list, DeviceEditActivity.class);
			assertEquals("Password>Title", enter(editor, "admin", "Cam" + row));
			back(editor, list);
		}
		System.clearProperty("standin.lan");
		assertEquals("Cam1 LANAA**********00001;Cam2 LANBB**********00002;", listed());
	}

	@Test
	public void scannedLinksWithAnEmptyValue() {
		// "mod=" has an empty value; the device is still added from "id".
		scan(list, list.findViewById(R.id.buttonQRAdd), "http://qr.example.com/d?mod=&id=IJKLMNOPQR0123456789");
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		enter(editor, "admin", "Room");
		back(editor, list);
		editor = add();
		// Here "mod" has no '=' at all, and the steps are still password and title.
		scan(editor, editor.dialog.findViewById(R.id.imageButtonQR), "http://qr.example.com/d?mod&id=STUVWXYZAB0123456789");
		assertEquals("Password>Title", enter(editor, "admin", "Yard"));
		back(editor, list);
		assertEquals("Room IJKLM**********56789;Yard STUVW**********56789;", listed());
	}

	@Test
	public void addShortScannedCode() {
		// A short scanned text such as an IP address is kept as the address just as it was read.
		scan(list, list.findViewById(R.id.buttonQRAdd), "192.0.2.10");
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		assertEquals("192.0.2.10", ((EditText) editor.findViewById(R.id.editTextQRID)).getText().toString());
		assertEquals("Password>Title", enter(editor, "admin", "Hall"));
		back(editor, list);
		assertEquals("Hall 192.0.2.10;", listed());
	}

	@Test
	public void editPushSettingAndRemove() {
		addTyped(P2P, UID, "admin", "Door");
		addTyped(IP, UID1, "", "", "admin", "Yard");
		menu(0, "Edit device");
		DeviceEditActivity editor = open(list, DeviceEditActivity.class);
		EditText title = editor.findViewById(R.id.editTextTitle);
		assertEquals("Door", title.getText().toString());
		title.setText("Back door");
		editor.findViewById(R.id.buttonSelCH).performClick();
		// Item 2 of the channel picker leads to "4" under "channels" in lvData.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		editor.findViewById(R.id.buttonSave).performClick();
		back(editor, list);
		assertEquals("Back door ABCDE**********56789;Yard KLMNO**********567891;", listed());
		assertEquals("4", DeviceSettingActivity.lvData.get(0).get("channels"));

		menu(1, "Push notification");
		Intent intent = shadowOf(list).getNextStartedActivity();
		Activity push = Robolectric.buildActivity(PushNotificationSetting.class, intent).setup().get();
		push.findViewById(R.id.checkBoxPushNotification).performClick();
		push.findViewById(R.id.buttonSave).performClick();
		assertTrue(push.isFinishing());
		SharedPreferences pushes = NewKViewUtility.getSharedPreferencesFilePushEvent(list);
		// The push setting is stored in the push preferences under the uid followed by ".on".
		assertTrue(pushes.getBoolean(UID1 + ".on", false));

		menu(1, "Remove device");
		assertEquals("Remove this device?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Back door ABCDE**********56789;", listed());
		// After the removal, "pushEventUidList" still holds both uids joined by a newline. UID1's
		// ".on" flag reads false even with a default of true, so it is stored as false.
		assertEquals(UID + "\n" + UID1, pushes.getString("pushEventUidList", ""));
		assertFalse(pushes.getBoolean(UID1 + ".on", true));
	}

	@Test
	public void aboutAndClose() {
		shadowOf(list).clickMenuItem(R.id.menu_about_app);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog_Alston && about.isShowing());
		assertEquals("KViewQR 1.0", text(about, R.id.txtVersion));
		about.dismiss();
		// The clickable home container sits two levels above android.R.id.home in the action bar.
		View home = (View) list.getWindow().getDecorView().findViewById(android.R.id.home).getParent().getParent();
		assertTrue(home.isEnabled());
		home.performClick();
		// Tapping home shows a dialog, and it is a different one from the dismissed about dialog.
		assertTrue(ShadowDialog.getLatestDialog() != about && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(list).clickMenuItem(R.id.menu_close_app);
		assertTrue(list.isFinishing());
	}

	@Test
	public void addressDecidesStepsAndModel() {
		// Each pair is an address and the model expected for it; "livedemo" gets "0:" and, at
		// index 6, the content "LiveDemo".
		String[][] cases = {{UID, "0:"}, {UID1, "1:"}, {"KLMNOPQRST01234567892", "2:"},
				{"192.0.2.10", "9000:"}, {"cam.example.com", "9000:"}, {"cam-1.example.com.tw", "9000:"},
				{"livedemo", "0:"}};
		for (String[] c : cases) {
			// Addresses that get model "0:" take the three-step chain; all the others take the
			// five-step chain.
			if (c[1].equals("0:"))
				addTyped(P2P, c[0], "admin", "");
			else
				addTyped(IP, c[0], "", "", "admin", "");
			assertEquals(c[0], c[1], DeviceSettingActivity.lvData.get(DeviceSettingActivity.lvData.size() - 1).get("model"));
		}
		assertEquals("LiveDemo", DeviceSettingActivity.lvData.get(6).get("content"));
	}

	@Test
	public void emptyOrBadEntryRefused() {
		DeviceEditActivity editor = add();
		// An empty address is refused and the step stays put, so only its own title is recorded.
		assertEquals("QR code, IP or domain", enter(editor, ""));
		assertEquals("Please enter the UID, IP or domain.", message());
		// After the refusal the address step is answered again; an empty password is refused, so
		// the "Password" title is recorded twice.
		assertEquals("QR code, IP or domain>Password>Password", enter(editor, UID, "", ""));
		assertEquals("Please enter the password.", message());
		assertTrue(editor.dialog.isShowing());
		assertFalse(editor.isFinishing());
		assertEquals("", listed());
	}

	@Test
	public void duplicateRefused() {
		addTyped(P2P, UID, "admin", "Door");
		DeviceEditActivity editor = add();
		// A lower-case copy of a listed UID is still refused as a duplicate.
		enter(editor, UID.toLowerCase(), "admin", "Again");
		assertEquals("This device is already in the list.", message());
		assertFalse(editor.isFinishing());
		scan(list, list.findViewById(R.id.buttonQRAdd), UID);
		assertEquals(UID + "\nThis device is already in the list.", message());
		// A code made of UID plus one more character is refused as well, and neither scan starts
		// the editor.
		scan(list, list.findViewById(R.id.buttonQRAdd), UID + "1");
		assertEquals(UID + "1\nThis device is already in the list.", message());
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		editor = add();
		scan(editor, editor.dialog.findViewById(R.id.imageButtonQR), UID);
		assertEquals(UID + "\nThis device is already in the list.", message());
		// Confirming the duplicate alert shown inside the editor finishes the editor without
		// adding anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		assertEquals("Door ABCDE**********56789;", listed());
	}
}
