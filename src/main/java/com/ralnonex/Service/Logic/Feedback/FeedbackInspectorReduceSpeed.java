package com.ralnonex.Service.Logic.Feedback;

import static com.ralnonex.Service.Logic.InspectorManagerBase.NO_RESULT;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.SuggestionState;

import java.util.Hashtable;

public class FeedbackInspectorReduceSpeed extends FeedbackInspectorBase {

	// GPS gives speed in meters per second
	private static final int MAX_SPEED = 10;
	
	public FeedbackInspectorReduceSpeed(Hashtable<String, Object> config) {
		super(config);
	}

	@Override
	public int getPriority() {
		// Asked after priority 1 and 2 inspectors and before priority 5.
		return 3;
	}

	@Override
	public int inspect() {
		
		//If last suggestion is not 'while traveling' return no result
		SuggestionState latestSuggestion = 
				(SuggestionState) callLog.getLatestState(SuggestionState.class);
		if (latestSuggestion == null)
			return NO_RESULT;
		
		// Only a "while traveling" suggestion can lead to speed feedback.
		if (latestSuggestion.currentSuggestion != R.string.suggestion_while_traveling)
			return NO_RESULT;
		
		long timestamp = latestSuggestion.getTimestamp();
		//An average radiation of 7777 means no feedback is to be given
		int avgEM = getAvgRadiationInTimestamp(timestamp, System.currentTimeMillis());
		if (avgEM == 7777)
			return NO_RESULT;
		
		// Only locations recorded since the suggestion count toward the speed check.
		LocationState locationState = (LocationState) callLog.getLatestState(LocationState.class, 
																			timestamp,
																			System.currentTimeMillis());
		if (locationState==null || locationState.currentLocation == null)
			return NO_RESULT;
		
		//If the speed is below the maximum, return feedback
		if(locationState.currentLocation.getSpeed() >=  MAX_SPEED)
			return NO_RESULT;
		// Reached only when speed is below MAX_SPEED. A speed of exactly 10 already returns
		// NO_RESULT.
		return R.string.feedback_reduce_speed;
	}
}
