/*
 * Decides, after each launched suggestion, whether the user followed it and which feedback to
 * give. A launch starts a time window and attaches a listener to the audio route. Whichever comes
 * first, a route change or the end of the window, runs the inspectors in priority order, detaches
 * the listener and closes the window. A result other than NO_RESULT is written into the shared
 * FeedbackState, a copy goes into the call log, and the counter rises. preCall supplies the call
 * log the inspectors read, and endCall withdraws it.
 */
package com.ralnonex.Service.Logic.Feedback;

import android.os.Handler;

import com.ralnonex.R;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.FeedbackState;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.Service.Logic.Inspector;
import com.ralnonex.Service.Logic.InspectorManagerBase;
import com.ralnonex.Service.Logic.Suggestion.SuggestionManager;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.RalnonexConfig;
import com.ralnonex.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The main logic behind feedback.
 */
public class FeedbackManager extends InspectorManagerBase {
	public static final int AUDIO_ROUTE_FEEDBACK 			= R.string.feedback_peripheral_1;
	public static final int BUDDY_PROXIMITY_FEEDBACK 		= R.string.feedback_distant_from_body_1;
	public static final int CHANGE_LOCATION_FEEDBACK 		= R.string.feedback_change_location;
	public static final int ORIENTATION_FEEDBACK 			= R.string.feedback_orientation;
	public static final int REDUCE_SPEED_FEEDBACK 			= R.string.feedback_reduce_speed;


	private static final String TAG = FeedbackManager.class.getSimpleName();
	/**
	 * In milliseconds: 10 * 1000 = 10000 in the demo build, 30 * 1000 = 30000 otherwise.
	 */
	public static final long FEEDBACK_TIME_WINDOW = 
			(RalnonexConfig.DEMO_VERSION ? 10 : 30) * 1000;
	
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that builds the
	 * manager and runs the window callback there.
	 */
	private Handler feedbackTWHandler = new Handler();
	
	private SuggestionState currentSuggestion = null;
	private AudioRouteState currentAudioRoute = null;		
	
	private boolean onTheMove = false;
	private int feedbackCounter = 0;


	/**
	 * Observer that starts the feedback time window when a suggestion is launched
	 */
	private Observer suggestionObserver = new Observer() {

		@Override
		public void update(Observable sender, Object data) {
			SuggestionState suggestion = (SuggestionState) sender;

			if (suggestion.launched) {
				
				Log.i(TAG, "suggestion updated!");
				
				Log.d(TAG, "onTheMove = " + onTheMove);
				
				if (onTheMove){
					//To prevent from sampling a suggestion twice!
					feedbackTWHandler.removeCallbacks(feedbackWindowEnded);
				}
				
				// Restarting the timer means a later launch gives a full FEEDBACK_TIME_WINDOW from
				// now.
				feedbackTWHandler.postDelayed(feedbackWindowEnded, FEEDBACK_TIME_WINDOW);
				onTheMove = true;
			
				// Observable ignores a second addObserver of the same observer, so repeated
				// launches do not make the audio observer fire twice.
				if(currentAudioRoute!=null)
					currentAudioRoute.addObserver(audioRouteObserver);
			}
		}
	};
	
	/**
	 * Observer to run inspectors, should run when the audio route has changed
	 */
	private Observer audioRouteObserver = new Observer(){

		@Override
		public void update(Observable observable, Object data) {

			Log.i(TAG, "audio route updated!");
			Log.i(TAG, ((AudioRouteState)observable).CurrentAudioRoute.toString());
			Log.i(TAG, "updateTime = " + Long.toString(((AudioRouteState)observable).getTimestamp()));
			
			int newFeedback = inspectAll();
			Log.i(TAG, "new feedback is "+newFeedback);
			
			if(newFeedback != NO_RESULT){
				Log.i(TAG, "feedback is good");
				((FeedbackState)currentState).currentFeedback = newFeedback;
				updateParent();
				feedbackCounter++;
			}
			
			// A route change settles the outcome early, so the pending window end is cancelled to
			// avoid inspecting a second time.
			feedbackTWHandler.removeCallbacks(feedbackWindowEnded);
			
			// The observer detaches itself, so only the first route change after a launch is
			// judged.
			if(currentAudioRoute!=null)
				currentAudioRoute.deleteObserver(audioRouteObserver);

			onTheMove = false;
		}
	};
	
	/**
	 * A callback to call when feedback's time window has been ended
	 */
	private Runnable feedbackWindowEnded = new Runnable()
	{
		@Override
		public void run() {
			Log.i(TAG, "feedbackWindowEnded()");
			// Runs when the window expires without a route change, giving every inspector a look
			// at the states gathered during the window.
			int newFeedback = inspectAll();
			if(newFeedback != NO_RESULT){
				Log.i(TAG, "get new feedback -"+newFeedback);
				((FeedbackState)currentState).currentFeedback = newFeedback;
				updateParent();
				feedbackCounter++;
			}
			if(currentAudioRoute!=null)
				currentAudioRoute.deleteObserver(audioRouteObserver);
			onTheMove = false;
		}
	};

	/**
	 * Inspectors are built in the superclass constructor, which calls getInspectorTypes before
	 * this class's field initializers run, so that method must not use any field.
	 */
	public FeedbackManager(SuggestionManager suggestionManager, Hashtable<String, Hashtable<String, Object>> config, AudioRouteState ars){
		super(config);
		Log.i(TAG, "FeedbackManager created");

		//Observes the current suggestion; the audio route observer is attached
		//once a suggestion is launched
		currentSuggestion = suggestionManager.getCurrentState();		
		currentSuggestion.addObserver(suggestionObserver);
		currentAudioRoute = ars;
		this.currentState =  new FeedbackState();
	}

	/**
	 * Updates the parent class which updats the user
	 */
	private void updateParent() {
		Log.i(TAG, "updateParent()");
		// update() adds a clone of the state to the call log only when a log is set, then calls
		// update on the state itself.
		update();
	}

	@Override
	public void endCall() {
		// Only an open window has a timer and a listener to clean up. An exception from
		// deleteObserver, such as when no audio route was supplied, is ignored.
		if (onTheMove)
		{
			feedbackTWHandler.removeCallbacks(feedbackWindowEnded);
			try
			{
				currentAudioRoute.deleteObserver(audioRouteObserver);
			}
			catch (Exception exp){}
		}		
		super.endCall();
	}
	
	public FeedbackState getCurrentState(){
		return (FeedbackState) currentState;
	}

	public int getFeedbackCounter() {
		return feedbackCounter;
	};
		
	//list of the inspectors classes
	@Override
	public List<Class<? extends Inspector>> getInspectorTypes() {
		// The list order is not the run order. The base class sorts by priority, giving audio
		// route, buddy proximity, reduce speed, then change location.
		List<Class<? extends Inspector>> inspectorTypes = new ArrayList<Class<? extends Inspector>>();
		inspectorTypes.add(FeedbackInspectorAudioRoute.class);
		inspectorTypes.add(FeedbackInspectorBuddyProximity.class);
		inspectorTypes.add(FeedbackInspectorReduceSpeed.class);
		inspectorTypes.add(FeedbackInspectorChangeLocation.class);
		return inspectorTypes;
	}


	public void preCall(CallLog callLog) {
		Log.i(TAG, "preCall()");
		// Gives the call log to the manager and to every inspector. Without it, inspectors throw
		// on the null log, and inspectAll catches that and moves on to the next inspector.
		super.startCall(callLog);
	}

	public void reset() {
		if (currentSuggestion != null)
			currentSuggestion.deleteObserver(suggestionObserver);
		currentState =  null;
		feedbackCounter = 0;
	};
}
