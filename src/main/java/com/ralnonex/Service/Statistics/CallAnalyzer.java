/*
 * Turns a finished CallLog into a CallStatistics record. analyze() first fills in the call
 * direction, the call times, and the feedback and suggestion counts. Only when talk time is
 * positive does it replay the proximity, radio and audio-route samples of the call window. It
 * charges each interval to the states in force at that moment, then converts the millisecond
 * totals to seconds. The accumulator maps and tri totals are instance fields shared by the private
 * helpers, so a second analyze() on the same instance adds to the same totals and counters.
 */
package com.ralnonex.Service.Statistics;

import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.FeedbackState;
import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class CallAnalyzer {

    private static final String TAG = CallAnalyzer.class.getSimpleName();
    private CallLog callLog = null;
    CallStatistics callStatistics = null;
    /**
     * Milliseconds per route, seeded in the constructor; redAbsorbed grows only while the color is
     * 7777 and proximity is on.
     */
    HashMap<AudioRouteState.AudioRoute, AudioRouteTimes> audioRoutes = new HashMap<>();
    /**
     * Keyed by the raw radio color value; copyTimesToStatistics reads 7777, 8888, 9999 and 6666
     * back as the red, yellow, green and grey periods.
     */
    HashMap<Integer, Times> colors = new HashMap<>();
    /**
     * Time-weighted tri sums: each interval's milliseconds multiplied by the tri value in force
     * during it.
     */
    Tris tri = new Tris();

    public CallAnalyzer(CallLog callLog) throws IllegalArgumentException {

        if (callLog == null) {
            Log.e(TAG, "callLog cannot be null!");
            throw new IllegalArgumentException();
        }

        this.callLog = callLog;

        callStatistics = new CallStatistics();

        // Seeding every key up front lets accumulateTime add without a put; a route or color
        // outside these keys makes get return null and the += throw NullPointerException.
        this.audioRoutes.put(AudioRouteState.AudioRoute.Earpiece, new AudioRouteTimes());
        this.audioRoutes.put(AudioRouteState.AudioRoute.Headset, new AudioRouteTimes());
        this.audioRoutes.put(AudioRouteState.AudioRoute.Speaker, new AudioRouteTimes());
        this.audioRoutes.put(AudioRouteState.AudioRoute.Bluetooth, new AudioRouteTimes());
        this.audioRoutes.put(AudioRouteState.AudioRoute.Searching, new AudioRouteTimes());

        this.colors.put(9999, new Times());
        this.colors.put(8888, new Times());
        this.colors.put(7777, new Times());
        this.colors.put(6666, new Times());
        this.colors.put(-1, new Times());
    }

    /**
     * Adds one interval of time milliseconds to the route and color totals and time*tri to the tri
     * total. The absorbed counters grow only when proximity is on. For example, 2000 ms at tri 0.5
     * adds 1000.0 to tri.total, and also to tri.absorbed if proximity is on.
     */
    private void accumulateTime(ProximityState proximity, RadioState radio, AudioRouteState audio, int time) {
        Log.i(TAG, "accumulate: proximity=" + proximity.isProximityOn + " color=" + radio.Color +
                " tri=" + radio.tri + " audioRoute=" + audio.CurrentAudioRoute);

        AudioRouteTimes audioTemp = audioRoutes.get(audio.CurrentAudioRoute);
        audioTemp.total += time;

        Times colorTemp = colors.get(radio.Color);
        colorTemp.total += time;

        tri.total += time * radio.tri;

        if (proximity.isProximityOn) {
            colorTemp = colors.get(radio.Color);
            colorTemp.absorbed += time;

            tri.absorbed += time * radio.tri;

            // Red absorbed time is additionally split by the audio route in use.
            if (radio.Color == 7777) {
                audioTemp = audioRoutes.get(audio.CurrentAudioRoute);
                audioTemp.redAbsorbed += time;
            }
        }
    }

    /**
     * Copies raw millisecond totals; correctTimeUnit must run afterwards to turn them into
     * seconds.
     */
    private void copyTimesToStatistics() {
        callStatistics.redPeriod = colors.get(7777).total;
        callStatistics.yellowPeriod = colors.get(8888).total;
        callStatistics.greenPeriod = colors.get(9999).total;
        callStatistics.greyPeriod = colors.get(6666).total;

        callStatistics.absorbedRedPeriod = colors.get(7777).absorbed;
        callStatistics.absorbedYellowPeriod = colors.get(8888).absorbed;
        callStatistics.absorbedGreenPeriod = colors.get(9999).absorbed;

        callStatistics.earpiecePeriod = audioRoutes.get(AudioRouteState.AudioRoute.Earpiece).total;
        callStatistics.headsetPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Headset).total;
        callStatistics.speakerPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Speaker).total;
        callStatistics.bluetoothPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Bluetooth).total;


        callStatistics.absorbedRedEarpicePeriod = audioRoutes.get(AudioRouteState.AudioRoute.Earpiece).redAbsorbed;
        callStatistics.absorbedRedHeadsetPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Headset).redAbsorbed;
        callStatistics.absorbedRedSpeakerPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Speaker).redAbsorbed;
        callStatistics.absorbedRedBluetoothPeriod = audioRoutes.get(AudioRouteState.AudioRoute.Bluetooth).redAbsorbed;

        callStatistics.totalAbsorbedTri = tri.absorbed;
        // Not-absorbed tri is derived rather than tracked: a total of 3000.0 with 1000.0 absorbed
        // gives 2000.0.
        callStatistics.totalNotAbsorbedTri = tri.total - tri.absorbed;
    }

    /**
     * Integer division truncates, so 2500 ms becomes 2 s. Tri values are divided by 1000.0 to keep
     * fractions and then passed through ServerUpdaterUtil.roundDecimals.
     */
    private void correctTimeUnit() {

        //ms to sec
        callStatistics.redPeriod = callStatistics.redPeriod / 1000;
        callStatistics.greenPeriod = callStatistics.greenPeriod / 1000;
        callStatistics.yellowPeriod = callStatistics.yellowPeriod / 1000;
        callStatistics.greyPeriod = callStatistics.greyPeriod / 1000;

        callStatistics.absorbedGreenPeriod = callStatistics.absorbedGreenPeriod / 1000;
        callStatistics.absorbedRedPeriod = callStatistics.absorbedRedPeriod / 1000;
        callStatistics.absorbedYellowPeriod = callStatistics.absorbedYellowPeriod / 1000;

        callStatistics.earpiecePeriod = callStatistics.earpiecePeriod / 1000;
        callStatistics.headsetPeriod = callStatistics.headsetPeriod / 1000;
        callStatistics.speakerPeriod = callStatistics.speakerPeriod / 1000;
        callStatistics.bluetoothPeriod = callStatistics.bluetoothPeriod / 1000;

        callStatistics.absorbedRedEarpicePeriod = callStatistics.absorbedRedEarpicePeriod / 1000;
        callStatistics.absorbedRedHeadsetPeriod = callStatistics.absorbedRedHeadsetPeriod / 1000;
        callStatistics.absorbedRedSpeakerPeriod = callStatistics.absorbedRedSpeakerPeriod / 1000;
        callStatistics.absorbedRedBluetoothPeriod = callStatistics.absorbedRedBluetoothPeriod / 1000;

        callStatistics.totalAbsorbedTri = callStatistics.totalAbsorbedTri / 1000.0;
        callStatistics.totalNotAbsorbedTri = callStatistics.totalNotAbsorbedTri / 1000.0;

        callStatistics.totalAbsorbedTri = ServerUpdaterUtil.roundDecimals(callStatistics.totalAbsorbedTri);
        callStatistics.totalNotAbsorbedTri = ServerUpdaterUtil.roundDecimals(callStatistics.totalNotAbsorbedTri);

    }

    /**
     * Leaves the feedback fields at their defaults when no feedback state was ever logged.
     * afterFeedbackTime uses the first feedback in insertion order: a call end of 60000 ms and
     * feedback at 45000 ms give 15 s.
     */
    private void countFeedbacks() {
        Log.d(TAG, "countFeedbacks");

        if (callLog.getStates(FeedbackState.class) != null) {
            callStatistics.feedbacksNumber = callLog.getStates(FeedbackState.class).size();
            Log.i(TAG, "feedback number: " + callStatistics.feedbacksNumber);
            if (callStatistics.feedbacksNumber > 0) {
                //get first feedback state
                FeedbackState feedbackState = (FeedbackState) callLog.getStates(FeedbackState.class).get(0);
                callStatistics.afterFeedbackTime = (int) (
                        (callLog.getCallEndTime() - feedbackState.getTimestamp()) / 1000);
                Log.i(TAG, "time fater feedback = " + callStatistics.afterFeedbackTime);
            }

        }
    }

    /**
     * Merges the three sample kinds inside [start, end], sorts them by their natural order, and
     * walks them starting from the states in force at call start. Each sample closes the interval
     * since the previous one, and that interval is charged to the states before the sample is
     * applied. Example: start 0, a radio change at 3000 and end 5000 charge 3000 ms to the old
     * radio state and 2000 ms to the new one. A sample stamped exactly at start gives a
     * zero-length interval.
     */
    private void countStateTimes() {
        Log.d(TAG, "countStateTimes");

        //getting all states of the call in a single list
        LinkedList<State> states = new LinkedList<>();
        states.addAll(callLog.getStates(ProximityState.class, callLog.getCallStartTime(), callLog.getCallEndTime()));
        states.addAll(callLog.getStates(RadioState.class, callLog.getCallStartTime(), callLog.getCallEndTime()));
        states.addAll(callLog.getStates(AudioRouteState.class, callLog.getCallStartTime(), callLog.getCallEndTime()));
        Collections.sort(states);
        long prevTime = callLog.getCallStartTime();
        // Each of the three kinds needs a sample at or before call start; otherwise these lookups
        // return null and the dereferences below throw NullPointerException.
        ProximityState proximityState =
                (ProximityState) callLog.getStateAt(ProximityState.class, callLog.getCallStartTime());
        RadioState radioState =
                (RadioState) callLog.getStateAt(RadioState.class, callLog.getCallStartTime());
        AudioRouteState audioRouteState =
                (AudioRouteState) callLog.getStateAt(AudioRouteState.class, callLog.getCallStartTime());
        StringBuilder sb = new StringBuilder();

        // audioRouteTypes collects the distinct route descriptions seen, comma separated, leaving
        // out Searching.
        String translatedAudioRoute = ServerUpdaterUtil.getAODescriptionFromAudioRouteState(audioRouteState);
        sb.append((audioRouteState.CurrentAudioRoute == AudioRouteState.AudioRoute.Searching) ? "" :
                translatedAudioRoute);
        for (State state : states) {
            accumulateTime(proximityState, radioState, audioRouteState, (int) (state.getTimestamp() - prevTime));
            prevTime = state.getTimestamp();
            if (state.getClass() == ProximityState.class) {
                proximityState = (ProximityState) state;
            } else if (state.getClass() == RadioState.class) {
                radioState = (RadioState) state;
            } else if (state.getClass() == AudioRouteState.class) {
                audioRouteState = (AudioRouteState) state;

                translatedAudioRoute = ServerUpdaterUtil.getAODescriptionFromAudioRouteState(audioRouteState);
                // A description is appended only when the builder does not already contain it as a
                // substring and the route is not Searching; a comma goes first only if text is
                // already present.
                sb.append((sb.indexOf(translatedAudioRoute) == -1 &&
                        (audioRouteState.CurrentAudioRoute != AudioRouteState.AudioRoute.Searching)) ?
                        (sb.length() > 0 ? "," : "") +
                        translatedAudioRoute
                        : "");
            }

        }

        callStatistics.audioRouteTypes = sb.toString();
        // Closes the final interval, from the last sample to call end.
        accumulateTime(proximityState, radioState, audioRouteState,
                (int) (callLog.getCallEndTime() - prevTime));
        copyTimesToStatistics();
    }

    /**
     * Each non-precall suggestion counts toward the total, and toward launched if it was launched.
     * A launched precall suggestion is counted at most once, gated by precallAlertNumber. Example:
     * two launched precall, one unlaunched non-precall and one launched non-precall give
     * precallAlertNumber 1, launched 2 and total 3.
     */
    private void countSuggestion() {
        Log.d(TAG, "countSuggestion");
        LinkedList<State> states = callLog.getStates(SuggestionState.class);
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {

                SuggestionState suggestion = (SuggestionState) states.get(i);

                if (suggestion.isPrecall && suggestion.launched && callStatistics.precallAlertNumber == 0) {
                    callStatistics.precallAlertNumber = 1;
                    callStatistics.suggestionsLaunched++;
                    callStatistics.suggestionsNumber++;

                }

                if (suggestion.launched && !suggestion.isPrecall) {
                    callStatistics.suggestionsLaunched++;
                }

                if (!suggestion.isPrecall) {
                    callStatistics.suggestionsNumber++;
                }
            }
        }
        Log.i(TAG, "launched = " + callStatistics.suggestionsLaunched);
        Log.i(TAG, "total = " + callStatistics.suggestionsNumber);
    }

    private void setCallDirection() {

        callStatistics.isOutgoing = callLog.isOutging();
    }

    /**
     * Durations are whole seconds truncated from millisecond differences; a start time of 0 means
     * the call never connected.
     */
    private void setCallTimes() {
        Log.d(TAG, "setCallTimes");
        callStatistics.ringStartTime = callLog.getRingStartTime();
        callStatistics.callStartTime = callLog.getCallStartTime();
        callStatistics.callEndTime = callLog.getCallEndTime();

        if (callLog.isOutging()) {
            Log.i(TAG, "outgoing call");
            if (callLog.getCallStartTime() == 0) {
                Log.i(TAG, "user canceled call by precall suggestion");
                // Setting start equal to end makes the outgoing duration 0, so analyze skips the
                // state times.
                callStatistics.callStartTime = callLog.getCallEndTime();
            }
            callStatistics.callDuration = (int) ((callStatistics.callEndTime - callStatistics.callStartTime) / 1000);
            callStatistics.ringDuration = 0;
        } else {
            if (callStatistics.callStartTime != 0) {
                Log.i(TAG, "incoming call, user answered");
                callStatistics.callDuration = (int) ((callStatistics.callEndTime - callStatistics.callStartTime) / 1000);
                // Answered incoming call: ring 1000, start 7000 and end 67000 give a ring of 6 s
                // and talk of 60 s.
                callStatistics.ringDuration = (int) ((callStatistics.callStartTime - callStatistics.ringStartTime) / 1000);
            } else {
                Log.i(TAG, "incoming call, user dismissed");
                callStatistics.callDuration = 0;
                // Dismissed incoming call: ringing lasted until the call ended.
                callStatistics.ringDuration = (int) ((callStatistics.callEndTime - callStatistics.ringStartTime) / 1000);
            }
        }

    }

    /**
     * setCallTimes must run before the duration check, and countStateTimes before correctTimeUnit,
     * because the latter divides the millisecond values just copied.
     */
    public CallStatistics analyze() {
        Log.d(TAG, "start analyzing");
        setCallDirection();
        setCallTimes();
        countFeedbacks();
        countSuggestion();
        if (callStatistics.callDuration > 0) {
            countStateTimes();
            correctTimeUnit();
        } else {
            Log.i(TAG, "no talk time, not calculating times");
        }

        return callStatistics;
    }

    /**
     * The maps hold these objects, so changing a field of a looked-up instance updates the stored
     * total without a put.
     */
    private class AudioRouteTimes {
        public Integer total = 0;
        public Integer redAbsorbed = 0;
    }

    private class Times {
        public Integer total = 0;
        public Integer absorbed = 0;
    }

    private class Tris {
        public Double total = 0.0;
        public Double absorbed = 0.0;
    }
}
