/*
 * Declares an Android service that clients cannot bind to and that only logs its creation and each
 * start request, asking the system to recreate it if its process is killed.
 */
package com.ralnonex.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnonex.utils.Log;

/**
 * The service which runs all the time (sticky, restarted by the system).
 */
public class AlwaysRunningService extends Service {
    private static final String TAG = AlwaysRunningService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects every bind request, so this service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[" + System.currentTimeMillis() + "]" + "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[" + System.currentTimeMillis() + "]" + "onStartCommand");
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
}
