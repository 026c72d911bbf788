/*
 * Static bridge between the current Android activity and native code. It records the activity,
 * loads the native libraries named in that activity's manifest meta-data, and forwards lifecycle
 * and activity-result events to native methods. m_loaded makes module loading succeed only once,
 * and m_started gates every lifecycle forward except onTrimMemory. setActivity must come before
 * loadNativeModules, which returns false while no activity is set. UI-thread work posted while no
 * activity exists is queued in m_lostActions under m_mainActivityMutex, and onResume replays it
 * once started.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TridentNative {

    private static final String TAG = "TridentNative";
    /**
     * Meta-data key on the activity that names the main native library.
     */
    private static final String TRIDENT_LIB_KEY = "android.app.trident_lib";
    /**
     * Meta-data key whose integer value is a string-array resource listing extra module libraries.
     */
    private static final String TRIDENT_MODULES_RES_ID_KEY = "android.app.trident_modules_resource_id";
    /**
     * While false, onPause, onResume, onActivityResult and queued UI-thread callbacks skip their
     * native calls.
     */
    private static boolean m_started = false;
    private static Activity m_activity = null;
    /**
     * Guards m_lostActions and the m_activity check in runAction, so onResume's drain and a
     * concurrent enqueue cannot interleave.
     */
    public static Object m_mainActivityMutex = new Object();
    private static ArrayList<Runnable> m_lostActions = new ArrayList<Runnable>();
    /**
     * Set only after every library has loaded and registered. If a load throws, it stays false and
     * the next call starts over.
     */
    private static boolean m_loaded = false;
    
	public static Activity activity()
	{		
		return m_activity;
	}
	
	/**
	 * Creates the app's files directory if it is missing. Ignoring mkdir's result means a failure
	 * to create it goes unnoticed here.
	 */
	public static void setActivity(Activity activity) {
		m_activity = activity;
		
		// Make sure the app's files directory exists
		String tridentDirPath = activity.getFilesDir().getAbsolutePath();
		File tridentDir = new File(tridentDirPath);
		if (!tridentDir.exists()) {
			tridentDir.mkdir();
		}
	}
	
    public static Context getApplicationContext() {
    	return m_activity == null ? null : m_activity.getApplicationContext();
    }
    
	/**
	 * Reads the activity's meta-data and loads the main library first. It then loads each module
	 * from the string array in array order, calling nativeRegisterPlugin right after each module's
	 * library loads. A missing component makes getActivityInfo throw, and the exception propagates
	 * to the caller.
	 */
	public static boolean loadNativeModules() throws Exception
	{
		if (m_loaded) {
			return true;
		}
		
		if (m_activity == null) {
			return false;
		}
		
		ActivityInfo info = m_activity.getPackageManager().getActivityInfo(
				m_activity.getComponentName(), PackageManager.GET_META_DATA);
		
		String tridentLibName = null;
		if (info.metaData.containsKey(TRIDENT_LIB_KEY)) {
			tridentLibName = info.metaData.getString(TRIDENT_LIB_KEY);
		}

		System.loadLibrary(tridentLibName);
		
        List<String> modules = new ArrayList<String>();
        if (info.metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
            int id = info.metaData.getInt(TRIDENT_MODULES_RES_ID_KEY);
            String[] modulesNames = m_activity.getResources().getStringArray(id);
            modules.addAll(Arrays.asList(modulesNames));
        }
        
        for (String module : modules) {
            System.loadLibrary(module);
            nativeRegisterPlugin(module);
        }
        
        m_loaded = true;
		return m_loaded;
	}
	
	/**
	 * Any level at or above TRIM_MEMORY_UI_HIDDEN counts as entering the background, so the higher
	 * background levels also trigger it. Unlike the other forwards, this one does not check
	 * started().
	 */
	public static void onTrimMemory(int level)
	{
		if(level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			nativeOnActivityEnterBackground();
		}
	}

    public static void onPause()
    {
    	if (started()) {
    		nativeOnActivityPaused();
    	}
    }
    
    /**
     * Holds the mutex for the whole drain so runAction cannot add an action between iteration and
     * clear. Actions are posted through runOnUiThread, which runs them immediately if onResume is
     * on the UI thread, so they would run before nativeOnActivityResume. When not started, the
     * queue is kept for a later resume.
     */
    public static void onResume() {
		synchronized (m_mainActivityMutex) {
			if (started()) {
				// Run actions queued while no activity was available
				for (Iterator<Runnable> itr = getLostActions().iterator(); itr.hasNext();) {
					Runnable action = itr.next();
					m_activity.runOnUiThread(action);
				}
				clearLostActions();
       			nativeOnActivityResume();
			} 
		}
    }
     @SuppressWarnings("javadoc")
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
         if(started()) {
        	 nativeOnActivityResult(requestCode, resultCode, data);
        }	
    }
	 
	/**
	 * Calls the activity directly on the caller's thread and needs an activity to be set.
	 * startIntentOnUiThread below posts the same call to the UI thread instead.
	 */
	public static void startIntent(final Intent intent, int requestCode) {
		m_activity.startActivityForResult(intent, requestCode);
	}
	 
	public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        m_activity.startActivityForResult(intent, requestCode);
			}
		});
	}
	 
	static boolean started() {
        return m_started;
    }
   
    static void setStarted(boolean started) {
        m_started = started;
    }
    
    private static native void nativeOnAndroidUiThread(long handler);
    private static native void nativeRegisterPlugin(String moduleName);
    private static native void nativeOnActivityPaused();
    private static native void nativeOnActivityResume();
    private static native void nativeOnActivityEnterBackground();
    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent extrasIntent);
    
    /**
     * These accessors dereference m_activity, so they throw NullPointerException before
     * setActivity has been called.
     */
    private static ClassLoader classLoader() {
    	return m_activity.getClassLoader();
    }
	
    private static Resources getResources() {
    	return m_activity.getResources();
    }

    private static AssetManager getAssets()
    {
    	return m_activity.getAssets();
    }
    
    private static ArrayList<Runnable> getLostActions() {
        return m_lostActions;
    }

    private static void clearLostActions() {
        m_lostActions.clear();
    }

    // Runs the action on the UI thread, or queues it until an activity is set
    private static boolean runAction(Runnable action) {
        synchronized(m_mainActivityMutex) {
        	if (m_activity == null) {
        		m_lostActions.add(action);
	        } else {
	            m_activity.runOnUiThread(action);
	        }
	       	return (m_activity != null);
        }
	}

    /**
     * Wraps a native handle in a Runnable. started() is checked when the Runnable runs, not when
     * it is queued, so a callback queued before a stop is silently dropped.
     */
    private static void runOnUiThread(final long id) {
       	runAction(new Runnable() {
            @Override
            public void run() {
                if (started()) {
                	nativeOnAndroidUiThread(id);
                }
            }
        });
    }

    /**
     * Scans the network interfaces for one named wlan0, case-insensitively. Its hardware address
     * becomes uppercase two-digit hex bytes joined by colons, with the trailing colon removed; for
     * example, bytes 0x0A and 0xFF give "0A:FF". Returns an empty string when there is no such
     * interface, when it has no address, or when any exception occurs.
     */
    private static String getWifiMacAddress() {
        try {
            final String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception ex) {
           
        }
        return "";
    }
}
