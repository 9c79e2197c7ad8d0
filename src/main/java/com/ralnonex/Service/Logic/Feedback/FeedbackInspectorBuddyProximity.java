/*
 * Produces the distant-from-body feedback when the latest suggestion was the buddy proximity one
 * and the proximity state recorded since then shows proximity off. It returns a string resource
 * id, or NO_RESULT when either condition fails or a state is missing.
 */
package com.ralnonex.Service.Logic.Feedback;

import static com.ralnonex.Service.Logic.InspectorManagerBase.NO_RESULT;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.utils.Log;

import java.util.Hashtable;

public class FeedbackInspectorBuddyProximity extends FeedbackInspectorBase {

	private static final String TAG = "FeedbackInspectorBuddyProximity";

	public FeedbackInspectorBuddyProximity(Hashtable<String, Object> config) {
		super(config);
	}

	@Override
	public int getPriority() {
		// Second in run order, after the audio route inspector.
		return 2;
	}

	@Override
	public int inspect() {
		
		Log.i(TAG, "inspect()");
		//inspector gets latest suggestion
		SuggestionState latestSuggestion = 
				(SuggestionState) callLog.getLatestState(SuggestionState.class);
		if(latestSuggestion == null){
			Log.e(TAG, "last suggestion is null");
			return NO_RESULT;
		}
		
		//If last suggestion string resource is buddy proximity then...
		if(latestSuggestion.currentSuggestion != R.string.suggestion_buddy_proximity){
			Log.i(TAG, "last is buddy proximity");
			return NO_RESULT;
		}
		else
		{
			Log.i(TAG, "last is buddy proximity");
			// Uses the newest proximity reading stamped after the suggestion; readings from before
			// it are ignored.
			ProximityState lastProx = 
					(ProximityState) callLog.getLatestState(ProximityState.class,
							latestSuggestion.getTimestamp(), System.currentTimeMillis());
			
			if (lastProx==null){
				Log.e(TAG, "lastProx = null");
				return NO_RESULT;
			}
			
			// A reading with proximity on means the phone still counts as near the body, so no
			// feedback is given.
			if(lastProx.isProximityOn){
				Log.i(TAG, "last is buddy proximity");
				return NO_RESULT;
			}

			Log.i(TAG, "buddy proximity feedback");
			//returns feedback to give
			return R.string.feedback_distant_from_body_1;
		}
	}
}
