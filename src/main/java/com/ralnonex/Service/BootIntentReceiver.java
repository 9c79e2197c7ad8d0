/*
 * On the boot broadcast, starts AlwaysRunningService only when the device's API level is above 11;
 * at level 11 or lower it just logs.
 */
package com.ralnonex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnonex.utils.Log;

public class BootIntentReceiver extends BroadcastReceiver {

	private static String TAG= BootIntentReceiver.class.getSimpleName();
	
	public BootIntentReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "boot intent received, build version: "+Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT <= 11)
		{
			Log.d(TAG, "level is safe, do nothing");
		}
		else
		{
			Log.d(TAG, "level too high, start zombie service");
			// An explicit intent naming the class, so only that service in this app is started.
			Intent serviceIntent = new Intent(context, AlwaysRunningService.class); 
	          context.startService(serviceIntent);
		}
		
	}
}
