/*
 * Base for all samplers, holding the current State, an optional CallLog and the context.
 * getProfile reads the runtime ProfileAnnotation of the concrete class so a manager can group
 * samplers by profile. Subclasses change currentState and then call update(), which appends a
 * clone to the call log before calling the state's own update().
 */
package com.ralnonex.Samplers;

import android.content.Context;

import com.ralnonex.Samplers.States.State;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Dictionary;

/**
 * Abstract Sampler class
 */

public abstract class Sampler implements ISampler {
    private static final String TAG = Sampler.class.getSimpleName();

    /**
     * Runtime retention is what lets getProfile read the annotation via reflection; a subclass
     * without it makes getProfile fail with a NullPointerException.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ProfileAnnotation {
        Profile[] value();
    }

    public enum Profile {
        IN_CALL, PREDICTION;
    }

    protected State currentState = null;
    protected CallLog callLog = null;
    protected Context mContext;


    /**
     * Creates a sampler bound to the given context.
     * @param parameters
     * @param context
     */
    public Sampler(Dictionary<String, Object> parameters, Context context) {
        mContext = context;
    }

    public final Profile[] getProfile() {
        return ((ProfileAnnotation) this.getClass().getAnnotation(ProfileAnnotation.class)).value();
    }

    public State getState() {
        return currentState;
    }

    public void reset() {
        currentState = null;
        callLog = null;
    }

    public void setCallLog(CallLog callLog) {
        this.callLog = callLog;
    }

    public void unsetCallLog() {
        callLog = null;
    }

    /**
     * currentState must be non-null. The clone is logged before currentState.update() runs, so the
     * log holds a snapshot that later changes to the live object do not alter.
     */
    protected void update() {
        Log.i(TAG, "State "+currentState.getClass().getName().toString()+" updated!");
        if(callLog != null) {
            callLog.addState(currentState.clone());
        }
        else {
            Log.e(TAG,"error, callLog is null");
        }
        currentState.update();
    }
}
