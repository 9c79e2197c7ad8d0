/*
 * Produces the change-location feedback once any suggestion has been made, provided the radiation
 * average since then does not rule it out and a location fix taken since then is accurate enough.
 */
package com.ralnonex.Service.Logic.Feedback;

import static com.ralnonex.Service.Logic.InspectorManagerBase.NO_RESULT;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.LocationState;

import java.util.Hashtable;

public class FeedbackInspectorChangeLocation extends FeedbackInspectorBase {

	public FeedbackInspectorChangeLocation(Hashtable<String, Object> config) {
		super(config);
	}

	@Override
	public int getPriority() {
		// This is the highest value among the feedback inspectors, so it runs last and decides
		// only when the others return NO_RESULT.
		return 5;
	}

	@Override
	public int inspect() {
		
		long lastSuggestionTimestamp = getLastSuggestionTimestamp();
		//If no suggestion was triggered, then return no result
		if (lastSuggestionTimestamp == -1)
			return NO_RESULT;
		
		//An average radiation of 7777 means no feedback is to be given
		int avgEM = getAvgRadiationInTimestamp(lastSuggestionTimestamp, System.currentTimeMillis());
		if (avgEM == 7777)
			return NO_RESULT;
		
		LocationState locationState = 
				(LocationState) callLog.getLatestState(LocationState.class, 
								lastSuggestionTimestamp, System.currentTimeMillis());
		
		// A fix whose accuracy value is at most 50 qualifies; for example, 40 gives feedback and
		// 80 does not.
		if (locationState != null && 
			locationState.currentLocation != null && 
			locationState.currentLocation.getAccuracy() <= 50.0F)
				return R.string.feedback_change_location;
		
		return NO_RESULT;
	}
}
