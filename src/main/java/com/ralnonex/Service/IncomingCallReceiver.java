package com.ralnonex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;

/**
 * <p>
 * Handles incoming calls. If a call is incoming, the only thing we
 * need to do is notify the BackgroundService we have an incoming call.
 */
public class IncomingCallReceiver extends BroadcastReceiver {
  /** logger tag*/
  private static final String TAG = IncomingCallReceiver.class.getSimpleName();


  @Override
  public void onReceive(Context context, Intent intent) {
    // The state is null when the extra is missing; the constant-first equals below then treats the
    // broadcast as not ringing.
    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

    Log.i(TAG, "onReceive()");
    Log.i(TAG, "state: " + state);
    // Until the EULA is accepted, incoming calls are ignored completely.
    boolean agreement = ((RalnonexApplication)context.getApplicationContext()).getEulaAccepted();
    if(!agreement){
      Log.d(TAG, "EULA not accepted yet. returning!");
      return;
    }
    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
      Log.i(TAG, "background service started? " + BackgroundService.isStarted());
      Log.i(TAG, "background service isIncall? " + BackgroundService.isIncall());
      // We only need to notify the BackgroundService we have an incoming call
      if (!BackgroundService.isIncall()) {
        Intent newIntent = new Intent(context, BackgroundService.class);
        newIntent.putExtra("call_direction_incoming", true);
        context.startService(newIntent);
      } // if
    }
  } // onReceive()
}
