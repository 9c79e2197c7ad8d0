/*
 * Suggests buddy proximity when the call log's latest audio route state exists and is not the
 * earpiece. Otherwise it returns -10, including when no audio route state was recorded. Its
 * priority is 1.
 */
package com.ralnonex.Service.Logic.Suggestion;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Service.Logic.Inspector;

import java.util.Hashtable;

public class SuggestionInspectorBuddyProximity extends Inspector{

    public SuggestionInspectorBuddyProximity(Hashtable<String, Object> configuration) {
        super(configuration);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int inspect() {

        AudioRouteState audioRouteState = (AudioRouteState)callLog.getLatestState(AudioRouteState.class);

        if (audioRouteState!= null && audioRouteState.CurrentAudioRoute != AudioRouteState.AudioRoute.Earpiece) {
            return R.string.suggestion_buddy_proximity;
        }
        else {
            return -10;
        }
    }
}
