/*
 * Holds an outgoing call until radio and audio-route samples are usable, then either shows a
 * pre-call alert activity or places the call itself. The constructor takes the sampler states from
 * SamplersManager, attaches observers, starts a 1500 ms fallback timer and posts the decision
 * task. The task polls every 100 ms until isDataReady holds, and the radio and audio-route
 * observers post it again when their state changes. Both the decision task and the fallback call
 * removeObservers first, which detaches the observers and cancels the other pending runnable.
 * Locations are recorded through AlertedLocationHelper at most once per instance.
 */
package com.ralnonex.Service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.bugsense.trace.BugSenseHandler;
import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.Samplers.AudioRouteSampler;
import com.ralnonex.Samplers.LocationSampler;
import com.ralnonex.Samplers.Radio.RadioSampler;
import com.ralnonex.Samplers.SamplersManager;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Service.DB.LocationDBInterface;
import com.ralnonex.RalnonexAlertActivity;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class PrecallSuggestionManager {
    private static final String TAG = PrecallSuggestionManager.class.getSimpleName();

    /**
     * Delay in milliseconds before the call is placed without waiting any longer for sampler data.
     */
    private static final long NO_DATA_TIMER = 1500;
    /**
     * Delay in milliseconds between polls of the decision task while the data is not ready.
     */
    private static final long KEEP_ALIVE_INTERVAL = 100;
    public final static String ACTION_VIDEO_CALL = "com.android.phone.videocall";

    private Context context = null;
    private BackgroundService service = null;

    private LocationState locationState = null;
    private RadioState radioState = null;
    private AudioRouteState audioRouteState = null;

    private String phoneNumber = null;
    /**
     * Passed to launchCall, where the value 2 turns the intent into a video call.
     */
    private int calltype = 1;
    private boolean locationAlreadyRecorded = false;
    /**
     * Reference time for the Galaxy S3 delay computed in launchCall.
     */
    private long serviceStartTime = 0;

    private Handler precallSuggestionHandler = new Handler();
    private Handler startCallOnGalaxyS3Handler = new Handler();
    private Handler precallCannotObtainDataHandler = new Handler();
    private ArrayList<LocationDBInterface.RalnonexLocation> alertedLocations = null;
    private boolean isPrecallAlertTurnedOn = true;
    /**
     * Last radio colour seen by radioObserver; it starts at -1 so the first real colour counts as
     * a change.
     */
    private int currentColor = -1;

    /**
     * Only stores the new location state and does not post the decision task, because isDataReady
     * does not depend on location.
     */
    private Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {

            Log.i(TAG, "got location!");
            locationState = (LocationState) observable;

        }
    };

    private Observer radioObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Reposts the decision task only when the colour changes, so repeated samples with the
            // same colour cause no extra runs.
            if (currentColor != ((RadioState) observable).Color) {
                Log.i(TAG, "got radio!");
                currentColor = ((RadioState) observable).Color;
                precallSuggestionHandler.post(precallSuggestionTask);
            }
        }
    };

    private Observer audioRouteObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Log.i(TAG, "got location!");
            audioRouteState = (AudioRouteState) observable;
            precallSuggestionHandler.post(precallSuggestionTask);
        }
    };

    /**
     * Fallback run after NO_DATA_TIMER: it stops the observers and polling, then dials without an
     * alert.
     */
    private Runnable startCallIfNoData = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "startCallIfNoData");
            removeObservers();
            launchCall(phoneNumber, calltype);
        }
    };

    private Runnable precallSuggestionTask = new Runnable() {
        public void run() {
            Log.i(TAG, "precallSuggestionTask");
            if(radioState!=null)
                Log.i(TAG, "color: " + Integer.toString(radioState.Color));
            if(audioRouteState!=null)
                Log.i(TAG, "audioRoute: " + audioRouteState.CurrentAudioRoute.toString());
            if(locationState!=null)
                Log.i(TAG, "location: lon="+locationState.currentLon+", lat="+locationState.currentLat);

            if(!isDataReady()){
                Log.i(TAG, "no enough data , try next time");
                // Removing pending copies before reposting keeps at most one poll queued, even
                // when observers have also posted the task.
                precallSuggestionHandler.removeCallbacks(precallSuggestionTask);
                precallSuggestionHandler.postDelayed(this, KEEP_ALIVE_INTERVAL);
            }else{
                Log.i(TAG, "has enough data, current audio route is "+ audioRouteState.CurrentAudioRoute.toString());
                removeObservers();
                // The alert path is taken only when alerts are enabled and the current samples
                // match the popup condition; in every other case the call goes out directly.
                if(isPrecallAlertTurnedOn && toPopupPrecallSuggestion()){
                    handleOutgoingCall();
                }else{
                    launchCall(phoneNumber, calltype);
                }
            }
        }
    };

    public PrecallSuggestionManager(Context context, SamplersManager sm, String number, int type, ArrayList<LocationDBInterface.RalnonexLocation> alertedLocations, long startTime, boolean isAlertTurnedOn) {
        this.context = context;
        this.phoneNumber = number;
        this.calltype = type;
        this.alertedLocations = alertedLocations;
        this.service = BackgroundService.getBackgroundService();
        this.serviceStartTime = startTime;
        isPrecallAlertTurnedOn = isAlertTurnedOn;

        radioState = (RadioState) sm.getSamplerState(RadioSampler.class);
        locationState = (LocationState) sm.getSamplerState(LocationSampler.class);
        audioRouteState = (AudioRouteState) sm.getSamplerState(AudioRouteSampler.class);
        addObservers();
        // Handler.post returns false when the message cannot be queued, and the call is then
        // placed at once instead of being lost.
        if (!precallSuggestionHandler.post(precallSuggestionTask))
            launchCall(this.phoneNumber, this.calltype);

    }

    private void addObservers() {
        //Add observers to needed Samplers' State to get pre-call data
        if (radioState != null) {
            radioState.addObserver(radioObserver);
        }
        if (locationState != null) {
            locationState.addObserver(locationObserver);
        }
        if (audioRouteState != null) {
            audioRouteState.addObserver(audioRouteObserver);
        }

        Log.i(TAG, "post a call launcher if not getting data");
        // Starts the fallback timer, which runs unless removeObservers cancels it first.
        precallCannotObtainDataHandler.postDelayed(startCallIfNoData, NO_DATA_TIMER);
    }

    private void handleOutgoingCall() {
        // The alert is shown only when a location is known and AlertedLocationHelper does not
        // report it as a remembered area.
        if (locationState != null && AlertedLocationHelper.isRememberedArea(context, locationState.currentLon, locationState.currentLat) == false) {
            Log.i(TAG, "not remembered area");
            recordLocation();
            // The service is told whether the alerted locations have reached the helper's minimal
            // occurrence count.
            service.flagRememberLocation(AlertedLocationHelper.locationReachedMininalOccurrences(context, alertedLocations));

            //Launch the Precall alert
            Log.i(TAG, "launching alert activity!");
            Intent dialog = new Intent(context, RalnonexAlertActivity.class);

            // Pre-call alert
            dialog.putExtra("alert_type", 1);
            dialog.putExtra("callnumber", this.phoneNumber);
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, "start dialog");
            // The service is told an alert is about to appear; the else branch reports false
            // before dialing.
            service.precallUpdateSuggestion(true); // alert about to pop-up
            context.startActivity(dialog);
        } else { //No location, or the location is a remembered area
            recordLocation();
            service.precallUpdateSuggestion(false);
            this.launchCall(phoneNumber, calltype);
        } // else
    }

    private boolean isDataReady() {
        // Readiness requires a radio colour other than -1 and an audio route other than Searching;
        // location is not required.
        if (radioState != null && radioState.Color != -1 && audioRouteState != null && audioRouteState.CurrentAudioRoute != AudioRouteState.AudioRoute.Searching) {
            return true;
        }
        if (radioState == null) {
            Log.e(TAG, "radioState == null");
        } else if (radioState.Color == -1) {
            Log.e(TAG, "radioState == null");
        }
        if (audioRouteState == null) {
            Log.e(TAG, "audioRouteState == null");
        } else if (audioRouteState.CurrentAudioRoute == AudioRouteState.AudioRoute.Searching) {
            Log.e(TAG, "audioRouteState.CurrentAudioRoute==AudioRoute.Searching");
        }
        return false;
    }

    private void launchCall(String phoneNumber, int calltype) {
        Log.i(TAG, "launching call!");
        Log.d(TAG, "calltype: " + calltype);
        Intent newIntent = new Intent();
        newIntent.setAction(Intent.ACTION_CALL);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dialed URI is "tel:" followed by OutgoingCallReceiver.PRE_NUMBER_IDENTIFIER and the
        // number.
        newIntent.setData(Uri.parse("tel:" + OutgoingCallReceiver.PRE_NUMBER_IDENTIFIER + phoneNumber));

        // A call type of 2 switches the action to the video-call action and adds the videocall
        // extra.
        if (calltype == 2) {
            newIntent.setAction(ACTION_VIDEO_CALL);
            newIntent.putExtra("videocall", true);
        }
        Log.d(TAG, "start call");

        try {
            // On the Galaxy S3 the call is delayed until at least 500 ms
            // have passed since the service started.
            if(ModelValues.isSamsungGalaxyS3Device()){
                // The call is held until 500 ms after serviceStartTime: started 200 ms ago gives
                // delta 300, and started 700 ms ago gives -200, which is clamped to 0.
                long delta = 500 - (System.currentTimeMillis() - serviceStartTime);
                Log.d(TAG, "delta: " + delta);
                startCallOnGalaxyS3Handler.postDelayed(
                        new StartCallOnGalaxyS3(newIntent, context),
                        delta > 0 ? delta : 0);
            }else{
                context.startActivity(newIntent);
            }

        } catch (Exception e) {
            // Placing the call failed: report it and remember that we
            // cannot place calls ourselves.
            HashMap<String, String> extraData = new HashMap<String, String>();
            // The report is tagged as a call-permission failure, and the application then records
            // that it has no call permission.
            extraData.put("SecurityException", "CALL_PERMISSION");
            extraData.put("location", "PrecallSuggestionManager");
            BugSenseHandler.sendExceptionMap(extraData, e);
            RalnonexApplication ralnonexApp = (RalnonexApplication) this.context.getApplicationContext();
            ralnonexApp.setHasCallPermission(false);
        }
    }

    private void recordLocation() {
        // The flag keeps a second call from handleOutgoingCall from recording the same location
        // twice.
        if (locationAlreadyRecorded == false && locationState != null) {
            AlertedLocationHelper.recordLocation(context, alertedLocations, locationState.currentLon, locationState.currentLat);
            locationAlreadyRecorded = true;
        }
    }

    private void removeObservers() {
        Log.i(TAG, "removeObservers()");
        // A failure while detaching observers is only logged, so the two cancellations below still
        // run.
        try {
            if (radioState != null)
                radioState.deleteObserver(radioObserver);

            if (locationState != null)
                locationState.deleteObserver(locationObserver);

            if (audioRouteState != null)
                audioRouteState.deleteObserver(audioRouteObserver);
        } catch (Exception e) {
            Log.e(TAG, "could not delete observer!!");
        }
        precallSuggestionHandler.removeCallbacks(precallSuggestionTask);
        precallCannotObtainDataHandler.removeCallbacks(startCallIfNoData);
    }

    private boolean toPopupPrecallSuggestion() {
        // The alert is wanted only when the radio colour equals 7777 and audio goes to the
        // earpiece or a Bluetooth device.
        return radioState != null && audioRouteState != null && radioState.Color == 7777 &&
                (audioRouteState.CurrentAudioRoute == AudioRouteState.AudioRoute.Earpiece || audioRouteState.CurrentAudioRoute == AudioRouteState.AudioRoute.Bluetooth);
    }


    /**
     * Runnable that keeps the prepared call intent and context so the call can start after the
     * delay computed in launchCall.
     */
    class StartCallOnGalaxyS3 implements Runnable {
        private Intent callIntent;
        private Context context;

        public StartCallOnGalaxyS3(Intent i, Context c) {
            callIntent = i;
            context = c;
        }
        @Override
        public void run() {
            context.startActivity(callIntent);
        }
    }
}
