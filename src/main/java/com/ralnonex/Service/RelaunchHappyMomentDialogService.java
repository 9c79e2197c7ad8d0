package com.ralnonex.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralnonex.Engage.PostCallInviteActivity;
import com.ralnonex.utils.Log;

/**
 * Started by PostCallInviteActivity when it is stopped while its invite dialog is still up, and
 * stopped by it once the dialog is answered. The next time the user is back on the phone (screen
 * unlocked) it opens the activity again with the dialog forced on, then stops itself.
 */
public class RelaunchHappyMomentDialogService extends Service {
    private static final String TAG = RelaunchHappyMomentDialogService.class.getSimpleName();

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "user present, relaunching the invite dialog");
            Intent relaunch = new Intent(RelaunchHappyMomentDialogService.this, PostCallInviteActivity.class);
            relaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            relaunch.putExtra(PostCallInviteActivity.INTENT_EXTRA_SHOULD_SHOW_DIALOG, true);
            startActivity(relaunch);
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }
}
