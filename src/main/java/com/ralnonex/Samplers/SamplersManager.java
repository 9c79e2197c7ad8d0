/*
 * Creates one instance of each listed sampler by reflection and files it under every profile its
 * annotation names, so a sampler with two profiles is the same object in two lists. Start and stop
 * act only on the samplers of currentProfile, which is always IN_CALL here; the manager hands them
 * the call log and isStarted blocks a double start or stop. destory resets each distinct sampler
 * once, and getSampler finds a sampler by its exact class.
 */
package com.ralnonex.Samplers;

import android.content.Context;

import com.ralnonex.Samplers.Radio.RadioSampler;
import com.ralnonex.Samplers.Sampler.Profile;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SamplersManager implements ISampler {
    private static final String TAG = SamplersManager.class.getSimpleName();
    private static final List<Class<? extends Sampler>> SAMPLER_CLASSES = Arrays.asList(
            AudioRouteSampler.class,
            ProximitySampler.class,
            PhoneStateSampler.class,
            RadioSampler.class,
            LocationSampler.class,
            InCallVolumeSampler.class
    );

    private boolean isStarted = false;
    private Profile currentProfile;
    private HashMap<Profile, ArrayList<Sampler>> samplers = new HashMap<Profile, ArrayList<Sampler>>();
    private CallLog callLog = null;

    public SamplersManager(Context context) {
        for (Class<? extends Sampler> samplerClass : SAMPLER_CLASSES) {
            try {
                // Takes the first public constructor and passes null parameters with the context.
                // Any exception skips that sampler through the catch below, so the remaining
                // samplers are still built.
                Sampler newSampler = (Sampler) samplerClass.getConstructors()[0].newInstance(null, context);
                if(newSampler == null) {
                    Log.e(TAG,"error creating sampler "+samplerClass.toString());
                }
                else {
                    for (Profile profile : newSampler.getProfile()) {
                        if (samplers.containsKey(profile)) {
                            ArrayList<Sampler> al = samplers.get(profile);
                            al.add(newSampler);
                        }
                        else {
                            ArrayList<Sampler> al = new ArrayList<Sampler>();
                            al.add(newSampler);
                            samplers.put(profile, al);
                        }
                        Log.i(TAG,"Added "+samplerClass.getSimpleName()+" to Profile:"+profile);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Samplers whose only profile is PREDICTION are built but never started by this manager.
        currentProfile = Profile.IN_CALL;
    }

    public void destory() {
        // Duplicates are removed first because a sampler in two profiles would otherwise be reset
        // twice.
        ArrayList<Sampler> allSamplers = new ArrayList<Sampler>();
        for(ArrayList<Sampler> samplersProfile : samplers.values()) {
            for(Sampler sampler : samplersProfile) {
                if(!allSamplers.contains(sampler)) {
                    allSamplers.add(sampler);
                }
            }
        }
        for(Sampler sampler : allSamplers) {
            sampler.reset();
        }
    }

    public Sampler getSampler(Class<? extends Sampler> sclass) {

        for(ArrayList<Sampler> samplersForProfile : samplers.values()) {
            for(Sampler sampler : samplersForProfile) {
                // Matches by exact class, not subclass, and returns the first hit across the
                // profile lists.
                if(sampler.getClass().equals(sclass)) {
                    return sampler;
                }
            }
        }

        return null;
    }

    public State getSamplerState(Class<? extends Sampler> sclass) {
        State state = null;
        Sampler sampler = getSampler(sclass);
        if(sampler == null) {
            Log.e(TAG, "sampler is null"+sclass.toString());
        }
        else {
            state = sampler.getState();
        }

        return state;
    }

    public ArrayList<Sampler> getSamplersForProfile(Profile profile) {
        return samplers.get(profile);
    }

    public void setCallLog(CallLog callLog) {
        this.callLog = callLog;
    }

    @Override
    public void startSampling() {
        if(!isStarted) {
            Log.i(TAG, "startSampling()");
            ArrayList<Sampler> samplersForProfile = samplers.get(currentProfile);

            for (Sampler sampler : samplersForProfile) {

                // The log is attached before starting, so changes reported during startSampling
                // are recorded.
                if(callLog != null) {
                    sampler.setCallLog(callLog);
                }

                sampler.startSampling();

                if(callLog != null) {
                    // Adds each sampler's state right after start as a baseline, so the log opens
                    // with every value even if none later changes.
                    callLog.addState(sampler.currentState.clone());
                }
            }
            isStarted = true;
        }
        else {
            Log.e(TAG,"sampler already started");
        }
    }

    @Override
    public void stopSampling() {

        if(isStarted) {
            Log.i(TAG, "stopSampling()");

            ArrayList<Sampler> samplersForProfile = samplers.get(currentProfile);

            for (Sampler sampler : samplersForProfile) {
                // The log is detached before stopping, so later updates (for example, proximity
                // changes while unregistering is deferred) are no longer recorded.
                sampler.unsetCallLog();
                sampler.stopSampling();
            }
            isStarted = false;
        }
        else {
            Log.e(TAG,"service alerady stopped");
        }
    }
}
