/*
 * Runs boot-time work when started by BootReceiver's alarm. If the random_boot_ani preference is
 * on, a background thread runs a shell script from the app's files directory as root through
 * CMDProcessor and logs the outcome. onCreate loads the preferences into a static field that
 * onStart reads. The service stops at once when no script thread has been started; otherwise the
 * thread stops it once the script finishes.
 */
package com.valdaza.roottools.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.roottools.CMDProcessor;

public class MainService extends Service {

	static final String TAG = "Root Tools Service - ";
	public static SharedPreferences preferences;
	public static String DATA = "/data/data/com.valdaza.roottools/files/";
	Handler mHandler = new Handler();
	private Thread bootThread;
	
	@Override
	public void onCreate() {

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		super.onCreate();
	}

	private void setRandomBootAnimation() {
		Log.i(TAG, "Starting set-on-boot");
		
		// The script runs on its own thread so the service's main thread is not held while
		// runWaitFor waits on it.
		bootThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				CMDProcessor cmd = new CMDProcessor();
				CMDProcessor.CommandResult r =  cmd.su.runWaitFor("sh " + DATA + "random_boot_anim.sh");
				if (!r.success()) {
					Log.i(TAG, "Failed to set random boot animation");
				} else {
					Log.i(TAG, "Set random boot animation");
				}
				// Called without an id, stopSelf stops the service whatever start requests arrived
				// meanwhile.
				stopSelf();
			}
		};
		bootThread.start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String action = null;

		if (intent != null) {
			action = intent.getAction();
		}
		
		// A null intent, or any action other than ACTION_BOOT, skips the script.
		if (action != null && BootReceiver.ACTION_BOOT.equals(action)) {
			Log.i(TAG, "Received Boot Completed");
			if (preferences.getBoolean("random_boot_ani", false)) {
				setRandomBootAnimation();
			}
		} 
		// With no script running there is nothing left to do; the script's thread stops the service.
		if (bootThread == null)
			stopSelf(startId);

		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
