/*
 * Watches location, radio and proximity sample states during a call. Once proximity is on and the
 * radio color equals 7777 for a total of three seconds, it runs the registered inspectors and acts
 * on their result. The observers feed handleNewData, which starts, cancels or shortens a Handler
 * timer. When the timer fires, badStateDurationElapsed drops -10 results and repeats; for a new
 * suggestion it either alerts the user and records the location, or mutes the suggestion in a
 * remembered area. The shared SuggestionState and suggestionsHistory are filled in, update() is
 * called, and each outcome is logged to analytics.
 */
package com.ralnonex.Service.Logic.Suggestion;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.ralnonex.R;
import com.ralnonex.Samplers.LocationSampler;
import com.ralnonex.Samplers.ProximitySampler;
import com.ralnonex.Samplers.Radio.RadioSampler;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.ProximityState;
import com.ralnonex.Samplers.States.RadioState;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.Service.AlertedLocationHelper;
import com.ralnonex.Service.BackgroundService;
import com.ralnonex.Service.DB.LocationDBInterface;
import com.ralnonex.Service.Logic.Inspector;
import com.ralnonex.Service.Logic.InspectorManagerBase;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SuggestionManager extends InspectorManagerBase {
	
	private static final String TAG = "SuggestionManager";
	
	/**
	 * Suggestions are identified by their string resource ids, the same values the inspectors
	 * return from inspect().
	 */
	public static final int SUGGESTION_BUDDY_PROXIMITY = R.string.suggestion_buddy_proximity;
	public static final int SUGGESTION_USE_PERIPHERAL = R.string.suggestion_peripheral;
	public static final int SUGGESTION_CHANGE_LOCATION = R.string.suggestion_change_location;
	public static final int SUGGESTION_TALKING_WHILE_TRAVELING = R.string.suggestion_while_traveling;
	
	/**
	 * Milliseconds the bad condition must last in total before the inspectors run; timeToAlert is
	 * reset to this after each run.
	 */
	private static final long BAD_STATE_DURATION_TILL_ALERT = 3000;
	private static final int VIBRATOR_DURATION = 300;
	
	/**
	 * Maps each suggestion id to its icon: buddy proximity, change location and talking while
	 * traveling share the proximity icon, and peripheral uses the headset icon.
	 */
	private static Hashtable<Integer, Integer> suggestionImages = new Hashtable<Integer, Integer>();

	static {
		suggestionImages.put(R.string.suggestion_buddy_proximity, R.drawable.icon_proximity);
		suggestionImages.put(R.string.suggestion_peripheral, R.drawable.icon_headset);
		suggestionImages.put(R.string.suggestion_change_location, R.drawable.icon_proximity);
		suggestionImages.put(R.string.suggestion_while_traveling, R.drawable.icon_proximity);
	}
	
	/**
	 * The last radio color seen, so the radio observer reacts only to color changes and not to
	 * every radio sample.
	 */
	private int RadioColorState;

    public static int getImageDrawableForSuggestion(int suggestion) {

        // Only the four ids in the static table have an entry.
        return suggestionImages.get(suggestion).intValue();
    }
	
	/**
	 * The inspector classes this manager hands to the base class through getInspectorTypes().
	 */
	private static final List<Class<? extends Inspector>> INSPECTORS_TYPES = Arrays.asList(
			SuggestionInspectorBuddyProximity.class,
			SuggestionInspectorTalkingWhileTraveling.class,
			SuggestionInspectorChangeLocation.class,
			SuggestonInspectorPeripheral.class);
	
	private SharedPreferences prefs = null;
	private BackgroundService backgroundService = null;
	private MediaPlayer alertSound;
	private LocationState locationState = null;
	private RadioState radioState = null;
	private ProximityState proximityState = null;
	private Handler badStateTimerHandler = new Handler();
	/**
	 * The delay still to wait before the timer fires. It starts at 3000 ms and shrinks when a bad
	 * period is interrupted, so separate short bad periods add up.
	 */
	private long timeToAlert = 0;
	/**
	 * Zero means no timer is pending; otherwise it holds the wall-clock start of the current
	 * countdown.
	 */
	private long timerStartedTime = 0;
	/**
	 * Suggestion ids already given while this manager lives, including muted ones and the precall
	 * peripheral suggestion; it is used to drop repeats.
	 */
	private ArrayList<Integer> suggestionsHistory = null;
    private ArrayList<LocationDBInterface.RalnonexLocation> alertedLocations = null;
    private Context context= null;

	/**
	 * Each observer keeps the observed state object itself, so later reads see that object's
	 * latest fields.
	 */
	private Observer locationObserver = new Observer() {
		public void update(Observable observable, Object data) {
			
			Log.i(TAG, "got location!");
			locationState = (LocationState)observable;
			
			handleNewData();
		}
	};
	
	private Observer radioObserver = new Observer() {
		public void update(Observable observable, Object data) {
			
			radioState = (RadioState)observable;
			
			// Radio samples whose color has not changed are ignored; the log prints the color from
			// before the change.
			if(RadioColorState != radioState.Color) {
				
				Log.i(TAG, "radio color changed: " + Integer.toString(RadioColorState));
				RadioColorState = radioState.Color;
				
				handleNewData();
			}
		}
	};
	
	private Observer proximityObserver = new Observer() {
		public void update(Observable observable, Object data) {
			
			Log.i(TAG, "proximity state received");
			proximityState = (ProximityState)observable;
			
			handleNewData();
		}
	};
	
	/**
	 * Posted on badStateTimerHandler and runs once the bad condition has held for timeToAlert
	 * milliseconds.
	 */
	private Runnable badStateDurationElapsed = new Runnable() {
		
		public void run() {
			
			Log.i(TAG, "badStateDurationElapsed");
			// The countdown is reset before inspecting, so a later bad period again needs the full
			// 3000 ms.
			timeToAlert = BAD_STATE_DURATION_TILL_ALERT;
			timerStartedTime = 0;
				
			// A result of -10 means no inspector produced a suggestion.
			int suggestion = inspectAll();

            if (suggestion == -10) {
                Log.i(TAG, "no suggestion result!");
            } else {

                // A suggestion already in suggestionsHistory is neither shown nor added again; it
                // is only logged.
                if (suggestionsHistory.contains(Integer.valueOf(suggestion))) {

                    // duplicated suggestion is the same as ignoring, record precalled false
                    RalnonexFlurry.logSuggestionEvent(suggestion,
                            suggestionsHistory.size(),  //number of suggestions already given
                            BackgroundService.isOutgoing, false, false, false);
                    Log.i(TAG, "duplicated suggestion found, skip");
                } else {

                    //check if location is in a remembered area:
                    //if not, send suggestion, then record this bad location;
                    //otherwise, record bad location in database, but skip suggestion

                    //NOTE: suggestion precall or not is already recorded in precallUpdate();
                    ((SuggestionState) currentState).isPrecall = false;

                    // A null locationState takes the muted branch, so no physical alert is
                    // launched without a location.
                    if (locationState != null
                            && !AlertedLocationHelper.isRememberedArea(context, locationState.currentLon, locationState.currentLat)) {
                        Log.i(TAG, "area not remembered, launch suggestion");

                        //record area
                        AlertedLocationHelper.recordLocation(
                                context,
                                alertedLocations,
                                locationState.currentLon,
                                locationState.currentLat);

                        // Tells the service whether the alerted locations have reached the minimal
                        // occurrence count after this one was recorded.
                        backgroundService.flagRememberLocation(
                                AlertedLocationHelper.locationReachedMininalOccurrences(context, alertedLocations));


                        // History and state are filled in before the alert and update(), and the
                        // event log reads them afterwards, so the logged count includes this
                        // suggestion.
                        suggestionsHistory.add(Integer.valueOf(suggestion));
                        ((SuggestionState) currentState).currentSuggestion = suggestion;
                        ((SuggestionState) currentState).launched = true;

                        launchPhysicalAlert();
                        update();

                        RalnonexFlurry.logSuggestionEvent(((SuggestionState)currentState).currentSuggestion,
                                suggestionsHistory.size(),  //number of suggestions already given
                                BackgroundService.isOutgoing, ((SuggestionState) currentState).isPrecall,
                                ((SuggestionState) currentState).launched, false);


                    } else {

                        // In a remembered area the suggestion is stored with launched false and
                        // added to history, so it will not be offered again while this manager
                        // lives.
                        Log.i(TAG, "area remembered, mute suggestion");

                        // muted suggestion is not launched
                        ((SuggestionState) currentState).currentSuggestion = suggestion;
                        ((SuggestionState) currentState).launched = false;
                        suggestionsHistory.add(Integer.valueOf(suggestion));
                        update();

                        RalnonexFlurry.logSuggestionEvent(((SuggestionState)currentState).currentSuggestion,
                                suggestionsHistory.size(),  //number of suggestions already given
                                BackgroundService.isOutgoing, ((SuggestionState) currentState).isPrecall,
                                ((SuggestionState) currentState).launched, true);

                        // In this branch locationState may be null, and then the location is not
                        // recorded.
                        if (locationState != null) {
                            AlertedLocationHelper.recordLocation(
                                    context,
                                    alertedLocations,
                                    locationState.currentLon,
                                    locationState.currentLat);
                        }

                    }
                }
            }
		}
	};
	
    /**
     * Takes the initial states from the service's samplers; any of them may be null and is then
     * skipped by handleNewData and the observer helpers. Because handleNewData runs at the end, a
     * timer can start before startCall if the condition already holds.
     */
    public SuggestionManager(
    		Context context,
    		BackgroundService backgroundService, 
    		Hashtable<String, Hashtable<String, Object>> configurations,
            ArrayList<LocationDBInterface.RalnonexLocation> alertedLocations) {
    	
        super(configurations);

        this.backgroundService = backgroundService;
        this.currentState = new SuggestionState();
        this.timeToAlert = BAD_STATE_DURATION_TILL_ALERT;
        this.alertedLocations = alertedLocations;
        this.context = context;

        Log.i(TAG, "BAD_STATE_DURATION_TILL_ALERT = " + Long.toString(BAD_STATE_DURATION_TILL_ALERT));
        Log.i(TAG, "timeToAlert = " + Long.toString(timeToAlert));
        
        // MediaPlayer.create returns null when it fails, which is why the alert code checks
        // alertSound before starting it.
        alertSound = MediaPlayer.create(backgroundService, R.raw.alert_level_2);
        prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService);
        this.suggestionsHistory = new ArrayList<Integer>();
        
        locationState = (LocationState)backgroundService.getStateForSampler(LocationSampler.class);
        
        radioState = (RadioState)backgroundService.getStateForSampler(RadioSampler.class);
        if(radioState != null) {
        	
        	RadioColorState	= radioState.Color;
        }
        
        proximityState = (ProximityState)backgroundService.getStateForSampler(ProximitySampler.class);
        
        handleNewData();
    }
    
    /**
     * Observers are attached only to states that were non-null when the manager was built; a state
     * missing then is never observed.
     */
    private void activateObservers() {
    	
    	Log.i(TAG, "activateObservers()");
    	
    	if(locationState != null) {
    		
    		locationState.addObserver(locationObserver);
    	}
    	
    	if(radioState != null) {
    		
    		radioState.addObserver(radioObserver);
    	}

    	if( proximityState != null) {
    		
    		proximityState.addObserver(proximityObserver);
    	}
    }
    
    private void deActivateObservers() {
    	
    	Log.i(TAG, "deActivateObservers()");
    	
    	if(locationState != null) {
    		
    		locationState.deleteObserver(locationObserver);
    	}
    	
    	if(radioState != null) {
    		
    		radioState.deleteObserver(radioObserver);
    	}
    	
    	if( proximityState != null) {
    		
    		proximityState.deleteObserver(proximityObserver);
    	}
    }
    
    /**
     * Re-evaluates the bad condition after any sample change and drives the countdown, so the
     * inspectors run only after the condition has held for BAD_STATE_DURATION_TILL_ALERT in total.
     */
    private void handleNewData() {
    	
    	Log.i(TAG, "handle new data");
    	
    	if(radioState != null) {
    		
    		Log.i(TAG, "color: " + Integer.toString(radioState.Color));
    	}
		
    	if(proximityState != null) {
    		
    		Log.i(TAG, "proximityState = " + Boolean.toString(proximityState.isProximityOn));
    	}
    	
    	// Both states must be present, proximity must be on and the radio color must equal 7777.
    	if((radioState != null)
    			&& (proximityState != null) 
    			&& (proximityState.isProximityOn) 
    			&& (radioState.Color == 7777)) {
    		
    		Log.i(TAG, "condition obtained");
    		
    		Log.i(TAG, "timeToAlert = " + Long.toString(timeToAlert));
    		
    		// The timer starts only once per bad period; further samples while it is pending do
    		// not restart it.
    		if(timerStartedTime == 0) {
    			badStateTimerHandler.postDelayed(badStateDurationElapsed, timeToAlert);

    			timerStartedTime = System.currentTimeMillis();
    		}
    	} else {
    		
    		// Cancels any pending run and, if a countdown was running for under 3000 ms, keeps
    		// only the remaining time for the next bad period.
    		Log.i(TAG, "condition not obtained");
    		
    		// in case something is already running, kill
    		badStateTimerHandler.removeCallbacks(badStateDurationElapsed);
    		
    		// in case the timer is already started, take the time left 
    		if(System.currentTimeMillis() - timerStartedTime < BAD_STATE_DURATION_TILL_ALERT) {

                // duplicated alert check is done in bad state elapsed
    			
    			Log.i(TAG, "timer already started");
    			
    			// With no timer pending, timerStartedTime is 0, so the difference above is the
    			// current time and nothing is subtracted. Example: a 3000 ms countdown interrupted
    			// after 1200 ms leaves timeToAlert at 1800, and the next bad period waits 1800 ms.
    			long timeFromTimerStart = System.currentTimeMillis() - timerStartedTime;
    			timeToAlert -=  timeFromTimerStart;
    		}
    		timerStartedTime = 0;
    	}
    }
    
    /**
     * Reads alert_type on each call, default 1: 1 vibrates for 300 ms and plays the sound, 4 only
     * vibrates, 2 only plays the sound, and any other value does nothing.
     */
    private void launchPhysicalAlert() {
    	
    	Log.i(TAG, "physicalAlert()");
    	
    	final int alertType = prefs.getInt("alert_type", 1);
    	
    	final Vibrator vibrator = (Vibrator)backgroundService.getSystemService(Context.VIBRATOR_SERVICE);
    	
    	if(alertType == 1) {
    		
    		vibrator.vibrate(VIBRATOR_DURATION);
    		
    		if(alertSound != null) {
        	
    			alertSound.start();
    		}
    	} else if(alertType == 4) {
    		
    		vibrator.vibrate(VIBRATOR_DURATION);
    	} else if(alertType == 2) {
    		
    		if(alertSound != null) {
                
    			alertSound.start();
    		}
    	}
    }
    
    @Override
    public List<Class<? extends Inspector>> getInspectorTypes() {
    	
        return INSPECTORS_TYPES;
    }

	@Override
	public void endCall() {
		
		Log.i(TAG, "endCall()");
		
		super.endCall();
		
		// no alert after the call ends
		badStateTimerHandler.removeCallbacks(badStateDurationElapsed);
		// Zeroing timerStartedTime lets the next call start a fresh timer, while timeToAlert keeps
		// any shortened value.
		timerStartedTime = 0;
		deActivateObservers();
	}

	@Override
	public void startCall(CallLog callLog) {
		
		Log.i(TAG, "startCall()");
		
		// Observers are attached only after the base class has received the call log.
		super.startCall(callLog);
		activateObservers();
	}

    /**
     * Gives the call log to the base class just as startCall does, but attaches no observers, so
     * samples do not drive the bad-state timer here.
     */
    public void preCall(CallLog callLog) {

        Log.i(TAG, "preCall()");

        super.startCall(callLog);
    }

	public SuggestionState getCurrentState() {
		
		return (SuggestionState)currentState;
	}
	
	public ArrayList<Integer> getHistory() {
		
		return suggestionsHistory;
	}
	
	/**
	 * Releases the alert sound and nulls it, so a second reset skips the release; observers are
	 * not detached here.
	 */
	public void reset() {
		
		this.currentState = null;
		this.backgroundService = null;
		
		locationState = null;
		proximityState = null;
    	radioState = null;
    	
    	if(alertSound != null) {
    		
    		alertSound.release();
    		alertSound = null;
    	}
	}

    /**
     * Records the peripheral suggestion as a precall event. Because it enters suggestionsHistory,
     * a later peripheral result during the call is treated as a duplicate. It is logged with a
     * count of 0 and a last flag equal to the opposite of launched.
     */
    public void precallUpdate(boolean launched, boolean isOutgoing) {

        //set suggestion object values
        ((SuggestionState)currentState).currentSuggestion = SUGGESTION_USE_PERIPHERAL;
        ((SuggestionState)currentState).launched = launched;
        ((SuggestionState)currentState).isPrecall = true;
        suggestionsHistory.add(Integer.valueOf(SUGGESTION_USE_PERIPHERAL));

        update();
        
        RalnonexFlurry.logSuggestionEvent(((SuggestionState)currentState).currentSuggestion,
                0,  //number of suggestions already given
                isOutgoing, ((SuggestionState) currentState).isPrecall,
                ((SuggestionState) currentState).launched, !launched);

        Log.i(TAG, "update precall state" + currentState.toString());

    }
}
