/*
 * Stand-in for the push SDK's base service, which no registry serves. It hands each intent to the
 * callbacks that follow Google's GCM intent conventions; nothing talks to a push server.
 */
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentService extends IntentService {
	public static final int PUSH_TYPE_GCM = 1;

	public BaseIntentService() {
		super("BaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent, intent.getStringExtra("payload"), PUSH_TYPE_GCM);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			if (intent.hasExtra("registration_id")) {
				onRegistered(this, intent.getStringExtra("registration_id"), PUSH_TYPE_GCM);
			} else if (intent.hasExtra("error")) {
				onError(this, intent.getStringExtra("error"), PUSH_TYPE_GCM);
			} else if (intent.hasExtra("unregistered")) {
				onUnregistered(this, intent.getStringExtra("unregistered"), PUSH_TYPE_GCM);
			}
		}
	}

	public abstract void onRegistered(Context context, String registrationId, int pushType);

	protected abstract void onError(Context context, String errorId, int pushType);

	protected abstract void onMessage(Context context, Intent intent, String payload, int pushType);

	protected abstract void onUnregistered(Context context, String registrationId, int pushType);
}
