/*
 * Tests TridentNative through TridentActivity, with ShadowTridentNative standing in for the engine
 * and appending each native call and its arguments to calls. The @Before reset rebuilds
 * TridentNative's statics as a new process would, so the started flag, the activity and queued
 * work never leak between tests. The tests cover module registration order, lifecycle forwarding
 * only after start, UI-thread work queued before launch, and request codes surviving startIntent.
 */
package com.linecorp.trident.android;

import static com.linecorp.trident.android.ShadowTridentNative.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TridentNativeTest {

	@Before
	public void newProcess() {
		ShadowTridentNative.reset();
	}

	@Test
	public void launchRegistersEachModuleInOrderAndStarts() throws Exception {
		// Without an activity the load reports failure, which is why the launch path sets the
		// activity first.
		assertFalse(TridentNative.loadNativeModules());

		Robolectric.buildActivity(TridentActivity.class).setup();

		assertTrue(TridentNative.started());
		// The four modules register in this fixed order, and then setup's resume is the first
		// lifecycle call to reach the engine.
		assertEquals(Arrays.asList(
				Arrays.asList("nativeRegisterPlugin", "graph"),
				Arrays.asList("nativeRegisterPlugin", "growthy"),
				Arrays.asList("nativeRegisterPlugin", "ingamenotice"),
				Arrays.asList("nativeRegisterPlugin", "network"),
				Arrays.asList("nativeOnActivityResume")), calls);
	}

	@Test
	public void lifecycleReachesTheEngineOnlyAfterTheStart() {
		// Before the start, these calls are dropped rather than queued: nothing reaches the
		// engine, and nothing appears later in calls.
		TridentNative.onPause();
		TridentNative.onResume();
		TridentNative.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(calls.isEmpty());

		ActivityController<TridentActivity> controller = Robolectric.buildActivity(TridentActivity.class).setup();
		// Clearing drops the launch calls, so the list below holds only what the following steps
		// cause.
		calls.clear();
		controller.pause().resume();
		// RUNNING_LOW produces no native call; only UI_HIDDEN becomes
		// nativeOnActivityEnterBackground in the expected list.
		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		Intent data = new Intent("data");
		controller.get().onActivityResult(3, Activity.RESULT_OK, data);

		assertEquals(Arrays.asList(
				Arrays.asList("nativeOnActivityPaused"),
				Arrays.asList("nativeOnActivityResume"),
				Arrays.asList("nativeOnActivityEnterBackground"),
				Arrays.asList("nativeOnActivityResult", 3, Activity.RESULT_OK, data)), calls);
	}

	@Test
	public void uiThreadActionsQueuedBeforeTheActivityRunOnResume() {
		// runOnUiThread is called through reflection, with handler 42 and no activity yet, so
		// nothing runs.
		ReflectionHelpers.callStaticMethod(TridentNative.class, "runOnUiThread",
				ReflectionHelpers.ClassParameter.from(long.class, 42L));
		assertTrue(calls.isEmpty());

		Robolectric.buildActivity(TridentActivity.class).setup();
		// Indexes 0 to 3 are the module registrations, so the queued handler runs at 4, right
		// after the load and before the resume at 5.
		assertEquals(Arrays.asList("nativeOnAndroidUiThread", 42L), calls.get(4));
		assertEquals(Arrays.asList("nativeOnActivityResume"), calls.get(5));

		ReflectionHelpers.callStaticMethod(TridentNative.class, "runOnUiThread",
				ReflectionHelpers.ClassParameter.from(long.class, 7L));
		// Once the app has started, the handler runs immediately and lands right after the resume.
		assertEquals(Arrays.asList("nativeOnAndroidUiThread", 7L), calls.get(6));
	}

	@Test
	public void startedIntentsReturnTheirResultToTheEngine() {
		TridentActivity activity = Robolectric.buildActivity(TridentActivity.class).setup().get();
		calls.clear();

		// Both startIntent variants start the activity for a result, and the result returns
		// through TridentActivity.onActivityResult with request codes 5 and 6 intact.
		TridentNative.startIntent(new Intent("first"), 5);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("first", started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

		TridentNative.startIntentOnUiThread(new Intent("second"), 6);
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("second", started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(
				Arrays.asList("nativeOnActivityResult", 5, Activity.RESULT_CANCELED, null),
				Arrays.asList("nativeOnActivityResult", 6, Activity.RESULT_CANCELED, null)), calls);
	}

	@Test
	public void wifiMacAddressIsEmptyWithoutWlan0() {
		// Robolectric exposes no wlan0 interface, so the address comes back as an empty string
		// rather than null.
		assertEquals("", ReflectionHelpers.callStaticMethod(TridentNative.class, "getWifiMacAddress"));
	}
}
