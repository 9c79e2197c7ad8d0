package com.ralnonex.Service.Logic.Feedback;

import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.Service.Logic.Inspector;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base class for Feedback inspectors
 */
public abstract class FeedbackInspectorBase extends Inspector {

	public FeedbackInspectorBase(Hashtable<String, Object> config) {
		super(config);
	}

	/**
	 * Fetches all radiation samples and gets average of all
	 * @return average of all radiation samples between the given timestamps
	 */
	protected int getAvgRadiationInTimestamp(long startTime, long endTime){
		// Only RadioState samples whose timestamps fall inside the given range are averaged.
		List<State> sampleStates = new ArrayList<State>(callLog.getStates(RadioState.class, startTime, endTime));
		int avg = 0;
		for (State sample : sampleStates){
			avg += ((RadioState)sample).Color;
		}
		// Integer division truncates, e.g. colors 3, 4, 4 give 11 / 3 = 3. With no samples it
		// returns 0 instead of dividing by zero.
		return (avg==0 || sampleStates.size()==0) ? 0 : (avg/sampleStates.size());
	}
	
	/**
	 * Gets last suggestion timestamp. 
	 * @return timestamp of the last suggestion or -1 if no suggestion was
	 * triggered
	 */
	protected long getLastSuggestionTimestamp()
	{
		SuggestionState latestSuggestion = (SuggestionState) 
				callLog.getLatestState(SuggestionState.class);
		if (latestSuggestion != null)
			return latestSuggestion.getTimestamp();
		// -1 is the sentinel callers compare against. It cannot be a real timestamp here.
		return -1;
	}
}
