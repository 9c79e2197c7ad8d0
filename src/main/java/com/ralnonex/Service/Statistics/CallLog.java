/*
 * Collects timestamped state samples for one call, grouped by their exact runtime class, along
 * with the ring, start and end times. Samples are appended in arrival order, and the lookups walk
 * a class's list from the newest end, so their results follow timestamps only when samples arrive
 * in time order. CallAnalyzer reads ranges and point-in-time states from it, and getCallSnapshot
 * combines the states in force at one moment into a flat record. The start and end times stay 0
 * until their setters run.
 */
package com.ralnonex.Service.Statistics;

import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.InCallVolumeState;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;

public class CallLog {

    /**
     * Flat record for one moment; fields that getCallSnapshot does not fill keep Java defaults,
     * and networkType starts empty.
     */
    public class CallSnapshot {
        public String orientation;
        public int color;
        public int rssi;
        public int channel;
        public double tri;
        public String audioRoute;
        public int proximity;
        public double lon;
        public double lat;
        public String networkType = "";
        public double speed;
        public double accuracy;
        public int volume, max_volume;
    }


    private static String TAG = "CallLog";
    private boolean isOutgoing = true;
    /**
     * Set only for incoming calls, at construction; stays 0 for outgoing calls.
     */
    private long ringStartTime = 0;
    /**
     * Stays 0 until setStartCallTime runs; CallAnalyzer reads 0 as never connected.
     */
    private long callStartTime = 0;
    private long callEndTime = 0;

    /**
     * Keyed by getClass(), so a subclass sample is stored and looked up separately from its parent
     * class.
     */
    private ConcurrentHashMap<Class<? extends State>, LinkedList<State>> statesMap = null;

    public CallLog(boolean outgoing) {
        isOutgoing = outgoing;
        if (isOutgoing) {
            Log.i(TAG, "outgoing");
        } else {
            Log.i(TAG, "incoming");
            ringStartTime = System.currentTimeMillis();
        }

        statesMap = new ConcurrentHashMap<Class<? extends State>, LinkedList<State>>();
    }

    /**
     * Creates the list on the first sample of a class, so every stored list holds at least one
     * element.
     */
    public void addState(State state) {

        if (statesMap.get(state.getClass()) == null) {
            statesMap.put(state.getClass(), new LinkedList<State>());
        }

        statesMap.get(state.getClass()).add(state);

    }

    public Long getCallEndTime() {
        return callEndTime;
    }

    /**
     * Returns null unless radio, audio-route and proximity states exist at or before time. A
     * missing location gives 0/0 coordinates, and a missing volume state leaves both volume fields
     * at 0.
     */
    public CallSnapshot getCallSnapshot(long time) {
        Log.i(TAG, "generating snapshot");
        CallSnapshot log = new CallSnapshot();
        LocationState location = (LocationState) getStateAt(LocationState.class, time);
        RadioState radioState = (RadioState) getStateAt(RadioState.class, time);
        AudioRouteState audioRouteState = (AudioRouteState) getStateAt(AudioRouteState.class, time);
        ProximityState proximityState = (ProximityState) getStateAt(ProximityState.class, time);
        InCallVolumeState volumeState = (InCallVolumeState) getStateAt(InCallVolumeState.class, time);

        if (radioState == null || audioRouteState == null || proximityState == null) {
            log = null;
        } else {
            if (location != null && location.currentLocation != null) {
                log.lon = location.currentLon;
                log.lat = location.currentLat;
                log.accuracy = location.currentLocation.getAccuracy();
                log.speed = location.currentLocation.getSpeed();
            } else {
                Log.i(TAG, "no location");
                log.lon = 0;
                log.lat = 0;
            }
            String networkTypeName = ServerUpdaterUtil.getNetworkTypeFromInt(radioState.NetworkType);
            log.networkType = networkTypeName;
            log.channel = radioState.Channel;
            log.rssi = radioState.RSSI;
            log.color = ServerUpdaterUtil.translateColorToServer(radioState.Color);
            log.tri = ServerUpdaterUtil.roundDecimals(radioState.tri);
            log.audioRoute = audioRouteState.CurrentAudioRoute.toString();
            log.proximity = proximityState.isProximityOn ? 1 : 0;
            if (volumeState != null) {
                log.max_volume = volumeState.maxvolume;
                log.volume = volumeState.volume;
            }
        }
        return log;
    }

    public Long getCallStartTime() {
        return this.callStartTime;
    }

    /**
     * Returns the last appended sample regardless of its timestamp, or null if the class was never
     * logged.
     */
    public State getLatestState(Class<? extends State> stateClass) {
        LinkedList<State> stateList = statesMap.get(stateClass);

        if (stateList == null)
            return null;

        return stateList.getLast();
    }

    /**
     * Bounds are inclusive; returns the last appended sample inside them, or null.
     */
    public State getLatestState(Class<? extends State> stateClass, long fromTime, long toTime) {
        LinkedList<State> stateList = getStates(stateClass);

        if (stateList == null || stateList.size() == 0)
            return null;

        ListIterator<State> it = stateList.listIterator(stateList.size());

        while (it.hasPrevious()) {
            State state = it.previous();
            if (state.getTimestamp() >= fromTime && state.getTimestamp() <= toTime) {
                return state;
            }
        }
        return null;
    }

    public Long getRingStartTime() {
        return this.ringStartTime;
    }

    /**
     * Returns the most recently appended sample whose timestamp is not after time; samples at 1000
     * and 5000 with time 3000 give the 1000 one, and null if none qualifies.
     */
    public State getStateAt(Class<? extends State> stateClass, long time) {
        LinkedList<State> stateList = getStates(stateClass);

        if (stateList != null) {

            ListIterator<State> it = stateList.listIterator(stateList.size());
            while (it.hasPrevious()) {
                State state = it.previous();
                if (state.getTimestamp() <= time) {
                    return state;
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored list itself, or null if no sample of that class was added.
     */
    public LinkedList<State> getStates(Class<? extends State> stateClass) {
        return statesMap.get(stateClass);
    }


    /**
     * Walks the range backwards and inserts each hit at index 0, so the new list keeps insertion
     * order. Bounds are inclusive. Returns null when the class was never logged and an empty list
     * when nothing falls in range.
     */
    public LinkedList<State> getStates(Class<? extends State> stateClass, long fromTime, long toTime) {
        LinkedList<State> stateList = getStates(stateClass);
        if (stateList != null) {
            ArrayList<State> tempList = new ArrayList<State>();
            ListIterator<State> it = stateList.listIterator(stateList.size());
            while (it.hasPrevious()) {
                State state = it.previous();
                if (state.getTimestamp() >= fromTime && state.getTimestamp() <= toTime) {
                    tempList.add(0, state);
                }
            }
            return new LinkedList<>(tempList);
        } else
            return null;
    }

    public boolean isOutging() {
        return this.isOutgoing;
    }

    public void logStates(Class<? extends State> stateClass) {
        LinkedList<State> stateList = getStates(stateClass);
        if (stateList != null) {
            ListIterator<State> it = stateList.listIterator();
            while (it.hasNext()) {
                State state = it.next();
                Log.d(TAG, state.toString());
            }
        }
    }

    public void setEndTime(Long time) {
        this.callEndTime = time;
    }

    public void setStartCallTime(Long time) {
        this.callStartTime = time;
    }

}
