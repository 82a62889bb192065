/*
 * Exercises game-side pieces under Robolectric, each checked through what Android or the log
 * records. It covers the Lua language lookup via the bridge log, the alarm receiver starting
 * MessageService, which posts notification id 1000, the billing setup failure text under tag
 * TrivialDrive, and a broadcast reaching a registered receiver.
 */
package com.obrilio.dutyquick2dx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the whole bridge log as one string, so a contains() check matches any logged call.
	 */
	private static String bridgeLog() {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").toString();
	}

	@Test
	public void langKeyHandsLuaTheKeysTextThenReleasesIt() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		AppLuaController.getLangKey(3, "confirm");
		assertTrue(bridgeLog(), bridgeLog().contains("callLuaFunctionWithString 3 " + activity.getString(R.string.confirm)));
		assertTrue(bridgeLog(), bridgeLog().contains("releaseLuaFunction 3"));

		// an unknown key leaves the previous answer in place
		AppLuaController.getLangKey(4, "no_such_key");
		assertTrue(bridgeLog(), bridgeLog().contains("callLuaFunctionWithString 4 " + activity.getString(R.string.confirm)));
	}

	/**
	 * Drives the alarm path step by step. The receiver is called directly, the service intent it
	 * started is taken from the shadow application and checked to target MessageService, and the
	 * service is created and given one start command. The notification posted with id 1000 is
	 * returned, or null when none was posted.
	 */
	private Notification alarm(String msg, String title) {
		Intent alarm = new Intent(app, Alarmreceiver.class).putExtra("msg", msg).putExtra("title", title);
		new Alarmreceiver().onReceive(app, alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
	}

	@Test
	public void alarmPostsNotificationThatOpensTheGame() {
		Notification n = alarm("Your energy is full", "Duty");
		assertEquals("Duty", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmWithoutTitleOrMessagePostsNothing() {
		// A missing title or message means no notification, which shows up as null from
		// getNotification(1000).
		assertNull(alarm("Your energy is full", null));
		assertNull(alarm(null, "Duty"));
	}

	@Test
	@Config(instrumentedPackages = "com.obrilio.dutyquick2dx4")
	public void billingSetupFailureIsLogged() {
		PayController pay = Robolectric.buildActivity(PayController.class).setup().get();
		// The two-int onCreate is called directly after setup. The instrumentedPackages setting
		// makes Robolectric instrument the app package's classes for this test.
		pay.onCreate(1, 2);
		String log = ShadowLog.getLogsForTag("TrivialDrive").toString();
		assertTrue(log, log.contains("Problem setting up In-app Billing: ") && log.contains("Billing unavailable"));
	}

	@Test
	public void displayMessageReachesRegisteredReceiver() {
		List<String> got = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		CommonUtilities.displayMessage(app, "hello");
		// Broadcast delivery is queued on the main looper, so the looper must be idled before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("hello"), got);
	}
}
