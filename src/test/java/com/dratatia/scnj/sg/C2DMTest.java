/*
 * Robolectric tests of the push flow. They cover registering and unregistering through
 * AndroidC2DMProcess, a registration broadcast that stores the id and calls
 * scpay.sendDeviceTokenToGameServer (recorded by ShadowScpay), and a message broadcast that shows
 * one notification. deliver acts like the push service. It broadcasts to the app, lets the
 * manifest's receiver start the C2DMReceiver service, and then runs that service's handler
 * directly.
 */
package com.dratatia.scnj.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;
import com.jaltalin.kdsg.OpenUDID_manager;
import com.jaltalin.kdsg.scpay;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.ShadowScpay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C2DM push: registration, the registration id reaching the game server, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class C2DMTest {
	private Application app;

	@Before
	public void startGame() {
		GameHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** What the push service sends, through the manifest's receiver and then the service it starts. */
	private void deliver(Intent fromPushService) {
		// Push intents carry the app package as their category, which this adds.
		app.sendBroadcast(fromPushService.addCategory(app.getPackageName()));
		// idle runs the queued broadcast, so the receiver has started the service before it is
		// read.
		GameHost.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so onHandleIntent is called
		// directly with the started intent.
		Robolectric.buildService(C2DMReceiver.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void registerWithoutAStoredIdAsksForOneAndUnregisterCancelsIt() {
		AndroidC2DMProcess.registerC2DM();
		// With no stored id, register starts a registration request that carries the sender id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT, register.getAction());
		assertEquals(AndroidC2DMProcess.C2DM_SENDER_ID, register.getStringExtra(C2DMessaging.EXTRA_SENDER));

		AndroidC2DMProcess.unregisterC2DM();
		assertEquals(C2DMessaging.REQUEST_UNREGISTRATION_INTENT, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void registrationIdIsStoredAndReachesTheGameServer() {
		// Sets the account so the server call can be checked for it.
		scpay.GameAccountID = 4242;
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-17"));

		assertEquals("reg-17", C2DMessaging.getRegistrationId(app));
		// The last recorded scpay call must be the token send, with flag 1.
		List<Object> call = ShadowScpay.calls.get(ShadowScpay.calls.size() - 1);
		assertEquals(Arrays.asList("sendDeviceTokenToGameServer", 4242, OpenUDID_manager.getOpenUDID(), "reg-17", 1), call);

		// Once an id is stored, register starts no service.
		AndroidC2DMProcess.registerC2DM();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushedMessageIsShownAsANotification() {
		// The message extra is expected to become the notification text, and the app name its
		// title.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(AndroidC2DMProcess.C2DM_MESSAGE_KEY_ONE, "Double gold today"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.kdsg_name), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
