package com.linecorp.trident.interop.growthy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

public final class TridentGrowthyPushHelper {

	/**
	 * Builds appid://push?key=value... from the push intent's extras, the URI that opens this app.
	 */
	public static String getPushUri(Intent intent, String appId) {
		Uri.Builder builder = new Uri.Builder().scheme(appId.toLowerCase(Locale.ROOT)).authority("push");
		Bundle extras = intent.getExtras();
		for (String key : extras.keySet()) {
			builder.appendQueryParameter(key, String.valueOf(extras.get(key)));
		}
		return builder.build().toString();
	}
}
