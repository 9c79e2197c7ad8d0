/*
 * Suggests talking while traveling when the call log's latest location state holds a location that
 * reports a speed above MAX_SPEED. A missing state, location or speed returns -10. Its priority is
 * 2.
 */
package com.ralnonex.Service.Logic.Suggestion;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Service.Logic.Inspector;

import java.util.Hashtable;

/**
 * calculates whether talking while traveling advice is in place.
 *
 */
public class SuggestionInspectorTalkingWhileTraveling extends Inspector {
	
	/**
	 * Compared with Location.getSpeed(), which Android gives in meters per second; a speed of
	 * exactly 10 does not trigger the suggestion.
	 */
	private static final int MAX_SPEED = 10;

	public SuggestionInspectorTalkingWhileTraveling(
			Hashtable<String, Object> configuration) {
		super(configuration);
	}
	
	@Override
	public int getPriority() {
		return 2;
	}
	
	@Override
	public int inspect() {

        LocationState locationState = (LocationState)
                callLog.getLatestState(LocationState.class);

        if (locationState!= null) {
            if (locationState.currentLocation != null) {
                if (locationState.currentLocation.hasSpeed()) {
                    if ( locationState.currentLocation.getSpeed() > MAX_SPEED) {
                        return R.string.suggestion_while_traveling;
                    }
                }
            }
        }

        return -10;
	}
}
