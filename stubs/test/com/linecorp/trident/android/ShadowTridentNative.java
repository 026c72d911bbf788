/*
 * Stand-in for the native engine (the "trident" library and its modules), which can't run here.
 * Robolectric sends TridentNative's native methods to this shadow, which records each call and its
 * arguments so that a test can read what the engine received.
 */
package com.linecorp.trident.android;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(TridentNative.class)
public class ShadowTridentNative {
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();

	public static synchronized void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	/**
	 * A device starts each launch in a new process, where Robolectric keeps statics from test to
	 * test: tests call this first so that the engine and TridentNative start anew.
	 */
	public static void reset() {
		calls.clear();
		Shadow.directInitialize(TridentNative.class);
	}

	@Implementation
	protected static void nativeOnAndroidUiThread(long handler) {
		record("nativeOnAndroidUiThread", handler);
	}

	@Implementation
	protected static void nativeRegisterPlugin(String moduleName) {
		record("nativeRegisterPlugin", moduleName);
	}

	@Implementation
	protected static void nativeOnActivityPaused() {
		record("nativeOnActivityPaused");
	}

	@Implementation
	protected static void nativeOnActivityResume() {
		record("nativeOnActivityResume");
	}

	@Implementation
	protected static void nativeOnActivityEnterBackground() {
		record("nativeOnActivityEnterBackground");
	}

	@Implementation
	protected static void nativeOnActivityResult(int requestCode, int resultCode, Intent extrasIntent) {
		record("nativeOnActivityResult", requestCode, resultCode, extrasIntent);
	}
}
