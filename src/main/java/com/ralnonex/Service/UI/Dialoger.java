/*
 * Defers starting a feedback or suggestion activity until the screen is on and the phone state is
 * anything other than IDLE. Each create method builds the shared alertIntent. If the screen is
 * off, it registers screenReceiver, which unregisters itself on screen-on and calls showDialog. If
 * the screen is on, it reads the PhoneState from the SamplersManager: a non-IDLE state shows the
 * dialog at once, and IDLE attaches phoneStateObserver, which acts on the next state change. reset
 * ends the instance.
 */
package com.ralnonex.Service.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.ralnonex.FeedbackActivity;
import com.ralnonex.Samplers.PhoneStateSampler;
import com.ralnonex.Samplers.SamplersManager;
import com.ralnonex.Samplers.States.PhoneState;
import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.utils.Log;

import java.util.Observable;
import java.util.Observer;

public class Dialoger {
  private static final String TAG = "Dialoger";
  /**
   * Shared by both create methods and showDialog, so the latest create call replaces any intent
   * still waiting on screen-on or a state change.
   */
  private Intent alertIntent = null;
  private Context context = null;
  private SamplersManager samplersManager = null;
  private BroadcastReceiver screenReceiver = null;
  /**
   * Starts true and only reset clears it; after that, showDialog and the receiver only log, so a
   * reset instance never shows a dialog again.
   */
  private boolean isActive = true;
  private PhoneState phoneState = null;

  /**
   * The receiver is only built here; the create methods register it, and only when the screen is
   * off.
   */
  public Dialoger(final Context context, SamplersManager samplersManager) {
    this.context = context;
    this.samplersManager = samplersManager;

    this.screenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "screen on event");

        if (!isActive) {
          Log.e(TAG, "Dialoger is not active and got here mistakely!!!");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
          Log.d(TAG, "screen is ON !!");
          try {
            // Unregisters itself before showing so a later screen-on does not show the dialog
            // twice; unregistering a receiver that is not registered throws
            // IllegalArgumentException, hence the catch.
            context.unregisterReceiver(screenReceiver);
          } catch (Exception e) {
            Log.i(TAG, "receiver not registered. never mind...0");
          }
          showDialog();
        }
      }
    };


  }

  public void createFeedbackDialog(int feedbackId, String feedbackMssage) {
    Log.i(TAG, "createFeedbackDialog");

    alertIntent = new Intent(context, FeedbackActivity.class);
    alertIntent.putExtra("feedbackID", feedbackId);
    alertIntent.putExtra("feedback_message", feedbackMssage);
    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
    // Activity, such as a service.
    alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // Screen off: wait for ACTION_SCREEN_ON. Screen on: decide from the phone state right away.
    if (!pm.isScreenOn()) {
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      context.registerReceiver(screenReceiver, intentFilter);
    } else {
      try {
        // Drops any screen-on wait left from an earlier call so that wait cannot also show the
        // dialog.
        context.unregisterReceiver(screenReceiver);
      } catch (Exception e) {
        Log.i(TAG, "receiver not registered. never mind...3");
      }

      phoneState = (PhoneState) samplersManager.getSamplerState(PhoneStateSampler.class);
      if (phoneState != null) {
        Log.i(TAG, "currentPhoneState: " + phoneState.currentPhoneState);
        // Any state other than IDLE shows the dialog now; IDLE waits for the next PhoneState
        // change through the observer.
        if (phoneState.currentPhoneState != PhoneState.PhoneStates.IDLE) {
          Log.i(TAG, "show dialog");
          showDialog();
        } else {
          phoneState.addObserver(phoneStateObserver);
        }
      } else {
        Log.e(TAG, "phoneState is null");
      }
    }
  }

  /**
   * Same flow as createFeedbackDialog, but the intent targets RalnonexAlertActivity with
   * alert_type 2 and the title string id.
   */
  public void createSuggestionDialog(int title_string_identifier) {
    Log.i(TAG, "createSuggestionDialog");

    alertIntent = new Intent(context, RalnonexAlertActivity.class);
    alertIntent.putExtra("alert_type", 2);
    alertIntent.putExtra("alert_title_string_identifier", title_string_identifier);
    alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (!pm.isScreenOn()) {
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      context.registerReceiver(screenReceiver, intentFilter);
    } else {
      try {
        context.unregisterReceiver(screenReceiver);
      } catch (Exception e) {
        Log.i(TAG, "receiver not registered. never mind...2");
      }

      phoneState = (PhoneState) samplersManager.getSamplerState(PhoneStateSampler.class);
      if (phoneState != null) {
        Log.i(TAG, "currentPhoneState: " + phoneState.currentPhoneState);
        if (phoneState.currentPhoneState != PhoneState.PhoneStates.IDLE) {
          Log.i(TAG, "show dialog");
          showDialog();
        } else {
          Log.i(TAG, "not in call, not showing dialog");
          phoneState.addObserver(phoneStateObserver);
        }
      } else {
        Log.e(TAG, "phoneState is null");
      }
    }
  }

  /**
   * Unregisters the receiver, detaches the observer and nulls the context, so this must be the
   * last call on the instance.
   */
  public void reset() {
    isActive = false;
    try {
      context.unregisterReceiver(screenReceiver);
    } catch (Exception e) {
      Log.i(TAG, "receiver not registered. never mind...1");
    }
    if (phoneState != null) {
      phoneState.deleteObserver(phoneStateObserver);
    }

    context = null;
  }

  public void showDialog() {
    if (!isActive) {
      Log.e(TAG, "Dialoger is not active and got here mistakely!!!");
    } else {
      // Re-reads the state because this runs later, from the receiver or observer, when the state
      // may have changed.
      phoneState = (PhoneState) samplersManager.getSamplerState(PhoneStateSampler.class);

      if (phoneState != null) {
        Log.i(TAG, "currentPhoneState: " + phoneState.currentPhoneState);

        // when call is over the phoneState changes to IDLE, the O is notified.
        // it might happen that the dialog is sent in the time between
        // screen on and phone sate idle
        if (phoneState.currentPhoneState != PhoneState.PhoneStates.IDLE) {
          Log.d(TAG, "start dialog activity");
          context.startActivity(alertIntent);
        } else {
          // Here an IDLE state discards the intent without attaching an observer, unlike the
          // create methods.
          Log.i(TAG, "not in call, not starting activity");
        }
      } else {
        Log.e(TAG, "phoneState is null");
      }
    }
  }

  // when call is over the phoneState changes to IDLE, the O is notified.
  private Observer phoneStateObserver = new Observer() {
    @Override
    public void update(Observable observable, Object phoneStateScOBJ) {
      // Detaches first so each registration handles exactly one state change.
      phoneState.deleteObserver(this);

      if (((PhoneState) (observable)).currentPhoneState != PhoneState.PhoneStates.IDLE) {
        Log.i(TAG, "phone sate is not idle, can show dialog");
        showDialog();
      } else {
        Log.i(TAG, "phone call ended, discarding dialog");
        try {
          // The call ended while waiting, so any pending screen-on wait is dropped as well.
          context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
          Log.i(TAG, "receiver not registered. never mind...4");
        }
      }
    }
  };
}
