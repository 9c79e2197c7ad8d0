/*
 * Keeps a PhoneState in step with the telephony call state and a flag for whether the phone is
 * searching for service, and records a snapshot through update() each time either value really
 * changes. The constructor seeds both values from TelephonyManager. Once startSampling runs, a
 * call-state listener and a service-state listener push changes, and phoneStateTask polls the call
 * state every 5000 ms on the Handler. All three paths go through updatePhoneState or
 * updateServiceState, which ignore repeated values. isStarted gates the listener callbacks, and
 * stopSampling unregisters both listeners and removes the queued poll.
 */
package com.ralnonex.Samplers;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ralnonex.Samplers.States.PhoneState;
import com.ralnonex.utils.Log;

import java.util.Dictionary;

/**
 * Samples the call state of the phone. This can be one of:
 * - ringing
 * - ongoing call or being PhoneStates.OFFHOOK mode
 * - idle
 * <p/>
 * It also tracks whether the phone is searching for service.
 */
@Sampler.ProfileAnnotation({Sampler.Profile.PREDICTION, Sampler.Profile.IN_CALL})
public class PhoneStateSampler extends Sampler {
    private static final String TAG = PhoneStateSampler.class.getSimpleName();

    private TelephonyManager telephonyManager = null;
    private boolean isStarted = false;
    // A Handler built with no arguments is bound to the looper of the thread that constructs the
    // sampler, so every poll of phoneStateTask runs on that thread.
    private Handler phoneStateHandler = new Handler();

    public PhoneStateSampler(Dictionary<String, Object> parameters, Context context) {
        super(parameters, context);
        currentState = new PhoneState();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No call log is attached yet, so any update() this triggers only logs an error and
        // updates the state; SamplersManager records the initial snapshot when sampling starts.
        this.updatePhoneState(telephonyManager.getCallState());

        // The value is 1 when airplane mode is on, and 0 is the default when the setting is
        // absent.
        int airplaneMode = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        // The searching flag is only ever set here, never cleared; it starts true if there is no
        // radio, the network type is unknown, or airplane mode is on.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            ((PhoneState) currentState).isSearching = true;
        } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            ((PhoneState) currentState).isSearching = true;
        } else if (airplaneMode == 1) {
            ((PhoneState) currentState).isSearching = true;
        }
    }

    // Maps a TelephonyManager call-state constant onto PhoneStates, and calls update() only when
    // the mapped value differs from the stored one. For example, IDLE arriving while already IDLE
    // changes nothing, and unknown constants are ignored.
    private void updatePhoneState(int phoneState) {
        switch (phoneState) {

            case TelephonyManager.CALL_STATE_IDLE:
                //Ensures that the state is really a new one before updating it
                if (((PhoneState) currentState).currentPhoneState != PhoneState.PhoneStates.IDLE) {
                    ((PhoneState) currentState).currentPhoneState = PhoneState.PhoneStates.IDLE;
                    update();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Ensures that the state is really a new one before updating it
                if (((PhoneState) currentState).currentPhoneState != PhoneState.PhoneStates.OFFHOOK) {
                    ((PhoneState) currentState).currentPhoneState = PhoneState.PhoneStates.OFFHOOK;
                    update();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //Ensures that the state is really a new one before updating it
                if (((PhoneState) currentState).currentPhoneState != PhoneState.PhoneStates.RINGING) {
                    ((PhoneState) currentState).currentPhoneState = PhoneState.PhoneStates.RINGING;
                    update();
                }
                break;
        }
    }

    // Being in service clears the searching flag, while being out of service, emergency-only or
    // powered off sets it. Other codes leave it alone, and update() fires only on an actual flip.
    private void updateServiceState(int serviceState) {
        switch (serviceState) {
            case ServiceState.STATE_IN_SERVICE:
                if (((PhoneState) currentState).isSearching) {
                    ((PhoneState) currentState).isSearching = false;
                    update();
                }
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
            case ServiceState.STATE_EMERGENCY_ONLY:
            case ServiceState.STATE_POWER_OFF:
                if (!((PhoneState) currentState).isSearching) {
                    ((PhoneState) currentState).isSearching = true;
                    update();
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // This must run before telephonyManager is nulled, since stopSampling needs it to
        // unregister the listeners; once reset, the sampler cannot be started again.
        stopSampling();
        currentState = null;
        telephonyManager = null;
    }

    @Override
    public void startSampling() {
        isStarted = true;
        // These listeners are unregistered in stopSampling. Late callbacks are dropped through
        // isStarted.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        // Posting at once gives an immediate poll; the task then reposts itself every 5000 ms
        // until stopSampling removes it.
        phoneStateHandler.post(phoneStateTask);
    }

    @Override
    public void stopSampling() {
        isStarted = false;
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateHandler.removeCallbacks(phoneStateTask);
    }

    public PhoneStateListener callStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            if (isStarted) {
                if (currentState != null) {
                    updatePhoneState(state);
                }
            }

        }
    };
    public PhoneStateListener serviceStateListener = new PhoneStateListener() {
        public void onServiceStateChanged(ServiceState serviceState) {
            if (isStarted) {
                if (currentState != null) {
                    updateServiceState(serviceState.getState());
                }
            }

        }
    };

    // Polling backs up the listeners by rereading the call state periodically. If telephonyManager
    // is null, as after reset, it logs the problem and does not reschedule, which ends the loop.
    public Runnable phoneStateTask = new Runnable() {
        @Override
        public void run() {
            if (telephonyManager == null) {
                Log.e(TAG, "telephonyManager is null");
            } else {
                int state = telephonyManager.getCallState();
                updatePhoneState(state);
                phoneStateHandler.postDelayed(this, 5000);
            }
        }
    };
}
