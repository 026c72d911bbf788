/*
 * Launcher activity that hands itself to TridentNative, loads the native modules and stores the
 * load result as TridentNative's started flag. It then forwards pause, resume, activity results
 * and trim-memory levels to TridentNative. setActivity runs before the load, so TridentNative
 * already holds the activity while the modules load.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: hands itself to TridentNative, loads the native modules and forwards its
 * lifecycle.
 */
public class TridentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TridentNative.setActivity(this);
		try {
			TridentNative.setStarted(TridentNative.loadNativeModules());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TridentNative.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TridentNative.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TridentNative.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		TridentNative.onTrimMemory(level);
	}
}
