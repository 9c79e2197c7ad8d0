package com.ralnonex.Service.Logic.Suggestion;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Service.Logic.Inspector;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * calculates whether change location advice is in place.
 *
 */
public class SuggestionInspectorChangeLocation extends Inspector {

    private static final long TIME_WINDOW = 1000 * 30; // look for a location up to 30 seconds before the bad state.
	
	private static final int SUFFICIENT_LOCATION_ACCURACY = 50;
	
	public SuggestionInspectorChangeLocation(
			Hashtable<String, Object> configuration) {
		super(configuration);
	}
	
	/**
	 * Returns the newest radio state whose Color equals 7777. Returns null both when there are no
	 * radio states and when none match.
	 */
	private RadioState getLatestRedRadioState() {
		
		final LinkedList<State> radioStates = callLog.getStates(RadioState.class);
		
		if(radioStates != null) {
			
			// go backwards
			ListIterator<State> iter = radioStates.listIterator(radioStates.size());
			while(iter.hasPrevious()) {

                RadioState currentState = (RadioState)iter.previous();

				if( currentState.Color == 7777) {

                    return currentState;
				}
			}

			return null;
		}
		
		return null;
	}
	
	@Override
	public int getPriority() {

        return 5;
	}


	/**
	 * is the latest state is red: 
	 * - try to find location state before the bad state enough time.
	 * - if found one, and accuracy is sufficient, advice. 
	 *
	 */
	@Override
	public int inspect() {

		RadioState redRadioState = getLatestRedRadioState();
		
		// if no red radio state found, change location is wrong advice.
		if(redRadioState == null) {
			
			return -10;
		}
		
		// Only a location sampled in the 30000 ms up to the matched radio state counts. For a
		// state at t=100000 the window is 70000 to 100000.
		LocationState locationState = (LocationState)
                callLog.getLatestState(LocationState.class,
                        redRadioState.getTimestamp() - TIME_WINDOW ,redRadioState.getTimestamp());

        if (locationState != null) {

            if (locationState.currentLocation != null) {
                // Accuracy is in meters, so a fix of 50 m or better gives the suggestion. A worse
                // fix, a null location or no state in the window returns -10.
                if (locationState.currentLocation.getAccuracy() <= SUFFICIENT_LOCATION_ACCURACY) {
                    return R.string.suggestion_change_location;
                }

                else {
                    return  -10;
                }
            } else {
                return -10;
            }
        }

        return -10;
	}
}
