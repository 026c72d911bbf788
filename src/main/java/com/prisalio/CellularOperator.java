/*
 * Static helpers that read the network operator name and the SIM's country ISO code from the
 * TelephonyManager of a given Context.
 */
package com.prisalio;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CellularOperator 
{
   public static String GetOperatorName(Context context)
   {
     TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
     return manager.getNetworkOperatorName();
   }
   
   /**
    * Takes the country from the SIM rather than the network, so it can differ from the network's
    * country while roaming.
    */
   public static String GetCountryISO(Context context)
   {
     TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
     return manager.getSimCountryIso();
   }
}
