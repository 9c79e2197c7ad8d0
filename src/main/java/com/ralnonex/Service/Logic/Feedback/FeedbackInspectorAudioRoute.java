/*
 * Produces the peripheral feedback when the latest suggestion asked for a peripheral and, after
 * that suggestion, the audio route left the earpiece. It reads only states already in the call log
 * and returns a string resource id or NO_RESULT.
 */
package com.ralnonex.Service.Logic.Feedback;

import static com.ralnonex.Service.Logic.InspectorManagerBase.NO_RESULT;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.utils.Log;

import java.util.Hashtable;

public class FeedbackInspectorAudioRoute extends FeedbackInspectorBase {

	private static final String TAG = FeedbackInspectorAudioRoute.class.getSimpleName();

	public FeedbackInspectorAudioRoute(Hashtable<String, Object> config) {
		super(config);
	}

	@Override
	public int getPriority() {
		// This is the lowest value among the feedback inspectors, so the sorted manager runs this
		// one first and its result wins over the others.
		return 1;
	}

	@Override
	public int inspect() {
		Log.i(TAG, "inspect()");
		SuggestionState suggestionState = (SuggestionState) callLog.getLatestState(SuggestionState.class);
		if(suggestionState == null){
			Log.e(TAG, "last suggestion is null");
			return NO_RESULT;
		}
		
		if(suggestionState.currentSuggestion!=R.string.suggestion_peripheral){
			Log.i(TAG, "suggestion was not use peripheral !");
			return NO_RESULT;
		}
		
		Log.i(TAG, "suggestion was use peripheral " +suggestionState.getTimestamp());
		
		callLog.logStates(AudioRouteState.class);
		// Only route states stamped between the suggestion and now count, so a route chosen before
		// the suggestion cannot earn feedback.
		AudioRouteState audioRouteState = (AudioRouteState) 
				callLog.getLatestState(AudioRouteState.class, 
						suggestionState.getTimestamp(), System.currentTimeMillis());

		if(audioRouteState == null){
			Log.i(TAG, "no audio route from suggestion");
			return NO_RESULT;
		}
		
		Log.i(TAG, "current audio route is: " + audioRouteState.toString());
		
		// Every route other than the earpiece counts as following the suggestion.
		if(audioRouteState.CurrentAudioRoute==AudioRouteState.AudioRoute.Earpiece){
			return NO_RESULT;
		}
		
		Log.i(TAG, "audio route good && !=earpiece");
		return R.string.feedback_peripheral_1;

	}
}
