package com.ralnonex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralnonex.utils.Log;

/**
 * Starts RalnonexUpdaterIntentService whenever a connectivity change reports that the network is not
 * down.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
  private final String TAG = ConnectivityReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    // If the extra is missing, this defaults to false, so the network counts as up.
    boolean isDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    Log.d(TAG, "action: " + intent.getAction() + ",isNetworkDown?" + isDown);
      /*
       * Called when there is a change in connectivity. When the network
       * is up, RalnonexUpdaterIntentService is started.
       */
    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !isDown) {
      context.startService(new Intent(context, RalnonexUpdaterIntentService.class));
    } // if
  } // onReceive()
}
