/*
 * Checks push behaviour against a PushServer started fresh for each test, with the "standin.push"
 * property set before each test and cleared after it. Before each test GCMServerUtilities gets a
 * new MyEvviDorWebService, so no registration carries over from an earlier test, and async tasks
 * run inline. Tests start the app through AppStart.start, then ask the server which registration
 * ids and subscriptions it holds. They also remove a device through its context menu, and they
 * feed alarm messages to GCMBroadcastReceiver to inspect the notification that is posted.
 */
package com.evvidor.KViewQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvidor.KViewQR.device.PushNotificationSetting;
import com.evvidor.KViewQR.preview.PreviewActivity;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PushServer;

/** Job 12, push: registration at start, subscriptions kept in step, an alarm push shown and tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The 20-character uid of the inserted device; alarm messages name it, and the subscription
	 * checks look for it.
	 */
	private static final String UID = "ABCDE1234567890PQRST";
	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;

	@Before
	public void newProcess() throws Exception {
		System.setProperty("standin.push", "true");
		server = PushServer.start();
		// each test is a new process: the web service has not yet registered the handset
		GCMServerUtilities.mMyEvviDorWebService = new MyEvviDorWebService(GCMCommonUtilities.GCM_ServerMyEvviDor, "", "");
		// the splash's server task runs at once, not racing the splash's 3 s in looper time
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void pushOff() {
		// Clearing the property keeps it from reaching other test classes that run in the same
		// JVM.
		System.clearProperty("standin.push");
	}

	/** Adds a device that may take pushes and turns its push on in its push setting. */
	private void addDeviceWithPushOn() {
		DevicesDBAdapter db = new DevicesDBAdapter(app).open();
		// The device goes straight into the database so that PushNotificationSetting can find it
		// by the "uid" extra.
		db.InsertItem(new DeviceInfo("admin", "admin", "0:EL422", UID, "door", "", "4"));
		db.close();
		Activity setting = Robolectric.buildActivity(PushNotificationSetting.class,
				new Intent(app, PushNotificationSetting.class).putExtra("uid", UID)).setup().get();
		// The click toggles the push checkbox and save stores the choice; the server hears of it
		// only when the app is started again.
		setting.findViewById(R.id.checkBoxPushNotification).performClick();
		setting.findViewById(R.id.buttonSave).performClick();
	}

	private String regId() {
		// GCMRegistrar's stored registration id for the app; the server keys registrations and
		// subscriptions by it.
		return GCMRegistrar.getRegistrationId(app);
	}

	@Test
	public void startRegistersTheHandset() throws Exception {
		AppStart.start();
		assertTrue(server.holds(regId()));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushOnSubscribesAndRemovalUnsubscribes() throws Exception {
		AppStart.start();
		addDeviceWithPushOn();
		// This second start is what brings the server's subscriptions in line with the saved push
		// setting.
		Activity list = AppStart.start();
		assertTrue(server.subscriptions(regId()).contains(UID));

		ListView devices = list.findViewById(R.id.listViewDevice);
		// populateItems lays out the rows, so getChildAt(0) returns a row view whose eventLayout
		// opens the context menu.
		shadowOf(devices).populateItems();
		devices.getChildAt(0).findViewById(R.id.eventLayout).performClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		ListAdapter items = menu.getAdapter();
		// Finds the remove item by its text, so the test does not depend on the menu's order.
		for (int i = 0; i < items.getCount(); i++) {
			if (((TextView) items.getView(i, null, menu)).getText().equals(list.getText(R.string.ctxRemoveCamera))) {
				menu.performItemClick(null, i, i);
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmed removal finish before the next start.
		shadowOf(Looper.getMainLooper()).idle();
		// Another start passes the removal on to the server as an unsubscription.
		AppStart.start();
		assertFalse(server.subscriptions(regId()).contains(UID));
	}

	@Test
	public void alarmPushShowsANotificationThatOpensTheLiveView() throws Exception {
		AppStart.start();
		addDeviceWithPushOn();
		// The alert text starts with the uid and an event name, followed by "Channel:" and
		// "AlarmTime:" lines; the tap intent's extras carry the channel "02" and the time.
		new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alert", UID + ":Motion\nChannel:02\nAlarmTime:2024-05-01 10:00:00"));
		// onReceive starts a service; running it here is what posts the notification.
		AppStart.runStartedService();

		NotificationManager manager = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
		// The content intent of the posted notification is read back to check where a tap leads.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PreviewActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("isFromGCM", false));
		assertEquals(UID, tap.getStringExtra("uidFromGCM"));
		assertEquals("02", tap.getStringExtra("chFromGCM"));
		assertEquals("2024-05-01 10:00:00", tap.getStringExtra("whenFromGCM"));

		// A later push opens its own channel.
		new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alert", UID + ":Motion\nChannel:03\nAlarmTime:2024-05-01 11:00:00"));
		AppStart.runStartedService();
		// Index 0 is read again after the second push and must give channel "03", so the later
		// alarm's intent is the one found there.
		notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("03", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("chFromGCM"));
	}
}
