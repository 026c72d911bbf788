/*
 * Stand-in for the native engine's side of TridentHttpUrlConnectionAsyncTask: records each
 * nativeCall with the engine's other calls in ShadowTridentNative. It extends the shadow that
 * Robolectric gives every AsyncTask.
 */
package com.linecorp.trident.interop.network;

import com.linecorp.trident.android.ShadowTridentNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(TridentHttpUrlConnectionAsyncTask.class)
public class ShadowTridentHttpUrlConnectionAsyncTask extends ShadowPausedAsyncTask<Void, Void, Void> {

	@Implementation
	protected static void nativeCall(long ctx, long responseCode, String responseHeaders, String responseMsg, byte[] buffer) {
		ShadowTridentNative.record("nativeCall", ctx, responseCode, responseHeaders, responseMsg, buffer);
	}
}
