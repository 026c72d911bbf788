/*
 * Checks that CellularOperator reads the network operator name and the SIM country code from
 * TelephonyManager. The context it uses is the application context that TridentNative supplies
 * once TridentActivity has launched.
 */
package com.prisalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.linecorp.trident.android.TridentActivity;
import com.linecorp.trident.android.TridentNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellularOperatorTest {

	@Test
	public void readsNetworkOperatorNameAndSimCountry() {
		// The activity is launched first, so that TridentNative has the activity from which it
		// returns the application context.
		Robolectric.buildActivity(TridentActivity.class).setup();
		Context context = TridentNative.getApplicationContext();
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow values are set before the reads, so the assertions compare against known
		// strings.
		shadowOf(manager).setNetworkOperatorName("Network Carrier");
		shadowOf(manager).setSimCountryIso("jp");

		assertEquals("Network Carrier", CellularOperator.GetOperatorName(context));
		assertEquals("jp", CellularOperator.GetCountryISO(context));
	}
}
