/*
 * Suggests using a peripheral when the call log's latest audio route state is the earpiece, and
 * returns -10 otherwise. When an audio route state exists, it fires exactly when the buddy
 * proximity check does not. Its priority is 6.
 */
package com.ralnonex.Service.Logic.Suggestion;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Service.Logic.Inspector;

import java.util.Hashtable;

public class SuggestonInspectorPeripheral extends Inspector{

	public SuggestonInspectorPeripheral(
			Hashtable<String, Object> configuration) {

        super(configuration);
	}

	@Override
	public int getPriority() {
        return 6;
	}

	@Override
	public int inspect() {

		AudioRouteState audioRouteState = (AudioRouteState)callLog.getLatestState(AudioRouteState.class);
		
		// only the latest audio state is checked, prior audio states are not
		if (audioRouteState != null && audioRouteState.CurrentAudioRoute == AudioRouteState.AudioRoute.Earpiece) {
			
			return R.string.suggestion_peripheral;
		}
	
		return -10;
	}
}
