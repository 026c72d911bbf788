/*
 * Robolectric tests that drive NPushIntentService with GCM-style intents through
 * BaseIntentService. That base class sends RECEIVE to onMessage, and sends REGISTRATION to
 * onRegistered, onError or onUnregistered depending on which extra is present. One test checks the
 * notification a push posts and the app link it opens; the other checks the log line each
 * registration callback writes.
 */
package com.linecorp.LGBOR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NPushIntentServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every intent also carries campaign=7, which lets the first test see that extras other than
	 * payload reach the push URI as query parameters; handleIntent runs onHandleIntent at once, so
	 * the results can be read on the next line.
	 */
	private static void handle(String action, String key, String value) {
		Intent intent = new Intent(action).putExtra(key, value).putExtra("campaign", "7");
		Robolectric.buildIntentService(NPushIntentService.class, intent).handleIntent();
	}

	@Test
	public void pushMessageShowsNotificationThatOpensTheApp() {
		handle("com.google.android.c2dm.intent.RECEIVE", "payload", "Hello push");

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("[LINE]LGBOR", shadowOf(notification).getContentTitle());
		assertEquals("Hello push", shadowOf(notification).getContentText());
		assertEquals("Hello push", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertNotEquals(0, notification.icon);
		assertEquals(context.getResources().getIdentifier("ic_stat", "drawable", "com.linecorp.LGBOR"), notification.icon);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// The saved intent is what tapping the notification would launch. Its URI has the shape
		// getPushUri builds: the app id lowercased as scheme ("lgbor"), "push" as host and one
		// query parameter per extra.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		Uri uri = open.getData();
		assertEquals("lgbor", uri.getScheme());
		assertEquals("push", uri.getHost());
		assertEquals("Hello push", uri.getQueryParameter("payload"));
		assertEquals("7", uri.getQueryParameter("campaign"));
		ResolveInfo target = context.getPackageManager().resolveActivity(open, 0);
		assertEquals("com.linecorp.trident.android.TridentActivity", target.activityInfo.name);

		handle("com.google.android.c2dm.intent.RECEIVE", "payload", "Second push");
		// The count rises to 2, so the second push is not posted over the first notification.
		assertEquals(2, shadowOf(manager).size());
	}

	@Test
	public void registrationIntentsReachTheirCallbacks() {
		handle("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
		handle("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		handle("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "reg-1");

		// Log items come back in the order the three intents were handled, so indexes 0 to 2 match
		// the handle calls above.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NPushIntentService");
		assertEquals("onRegistered(): registrationId : reg-1", logs.get(0).msg);
		// The error callback logs the error id twice, as both id and message.
		assertEquals("onError() errorId: SERVICE_NOT_AVAILABLE, message: SERVICE_NOT_AVAILABLE", logs.get(1).msg);
		assertEquals("onUnregistered(): registrationId : reg-1", logs.get(2).msg);
		assertEquals(Log.INFO, logs.get(2).type);
	}
}
