/*
 * Receives push callbacks from the NPush base service and turns each incoming message into a
 * system notification. Registration, unregistration and errors are only logged, while onMessage
 * hands the intent and payload to setNotification. setNotification briefly wakes the screen and
 * builds a view intent from the URI that TridentGrowthyPushHelper derives from the push intent. It
 * then posts an auto-cancelling notification whose body is the payload. The static notificationId
 * counter gives each notification a new id within one process, so a new one does not replace an
 * earlier one.
 */
package com.linecorp.LGBOR;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.linecorp.trident.interop.growthy.TridentGrowthyPushHelper;
import com.nhn.npush.BaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class NPushIntentService extends BaseIntentService {
	private static final String TAG = "NPushIntentService";
	
	@Override
	public void onRegistered(Context context, String registrationId, int pushType) {
		Log.i(TAG, "onRegistered(): registrationId : " + registrationId); 
	}
	
	@Override
	protected void onError(Context context, String errorId, int pushType) {
		Log.i(TAG, "onError() errorId: " + errorId + ", message: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent, String payload, int pushType) {
		Log.i(TAG, "onMessage() payload: " + payload);
		Log.i(TAG, "onMessage() getExtras: " + intent.getExtras().toString());
		
		setNotification(context, intent, payload);	
	}

	@Override
	protected void onUnregistered(Context context, String registrationId, int pushType) {
		Log.i(TAG, "onUnregistered(): registrationId : " + registrationId);
	}
	
	/**
	 * Shared by all calls. Because incrementAndGet runs before use, the first notification gets id
	 * 2, the next 3, and so on. The counter restarts at 1 with the process, so ids can repeat
	 * across launches.
	 */
	static AtomicInteger notificationId = new AtomicInteger(1);
	
	/**
	 * Static, so it works with any Context and needs no service instance; onMessage is the caller
	 * shown here.
	 */
	public static void setNotification(Context context, Intent intent, String payload){
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NPush_GCM");
		// The timed acquire releases the lock by itself after 5000 ms, which is why no release
		// call follows.
		wakeLock.acquire(5000);		
		
		String title = "[LINE]LGBOR";
		String appId = "LGBOR";
	
		Log.d(TAG, " title:"+title);
		Log.d(TAG, " appId:"+appId);
		Log.d(TAG, "payload:"+payload);
		
		PendingIntent pendingIntent;
		
		Intent intentApp = new Intent(Intent.ACTION_VIEW);
		// The tap target is the URI the helper builds from the push intent for this app id. Set as
		// the intent's data, it decides which activity handles ACTION_VIEW.
		String pushUri = TridentGrowthyPushHelper.getPushUri(intent, appId);
		Log.d(TAG, "pushUri:"+pushUri);
		Uri uri = Uri.parse(pushUri); 
		intentApp.setData(uri); 
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this
		// intent has its extras updated rather than a second one being created.
		pendingIntent = PendingIntent.getActivity(context, 0, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
	
		NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		Resources res = context.getResources();
		
		Log.d(TAG, context.getPackageName()+":drawable/ic_stat");
		
		// Looks up the drawable by its full "package:drawable/ic_stat" name, so the type and
		// package arguments can be null; the lookup yields 0 if no such drawable exists.
		builder.setSmallIcon(res.getIdentifier(context.getPackageName()+":drawable/ic_stat", null, null));
		
		Log.d(TAG, " check title:"+title);
		
		// Fall back to the app_name string resource when no title is set
		if(title.isEmpty()){
			int stringId = res.getIdentifier("app_name", "string", context.getPackageName());
			title = context.getString(stringId);
			
			Log.d(TAG, " re-set title:"+title);
		}
		
		builder.setTicker(title);
		builder.setWhen(System.currentTimeMillis());
		builder.setNumber(99);
		
		builder.setContentTitle(title);
		
		// The big-text style shows the whole payload when the notification is expanded, while
		// setContentText below gives the collapsed line.
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload));
		
		
		builder.setContentText(payload);
		
		builder.setContentIntent(pendingIntent);
		
		// Only sound and vibration take the system defaults. With auto-cancel set, a tap dismisses
		// the notification as it opens the view intent.
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		builder.setAutoCancel(true);

		notiMgr.notify(notificationId.incrementAndGet(), builder.build());
	}
	
}
