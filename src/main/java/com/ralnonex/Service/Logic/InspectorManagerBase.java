package com.ralnonex.Service.Logic;

import com.ralnonex.Samplers.States.State;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Abstract class representing an inspectors handler. This class's job is to updated the callLog with new states
 * and ask inspectors for their inspection. Asks all inspectors for their inspection,
 * until an actual result (!= NO_RESULT) was given. A NO_RESULT result means no feedback to
 * be given.
 */
public abstract class InspectorManagerBase{
	/**
	 * Result constant to note that no feedback should be given.
	 */
	public static final int NO_RESULT = -10;
	
	/**
	 * List of inspectors
	 */
	private List<Inspector> inspectors = null;
	
	/**
	 * Call log of the current call, null when no call is active
	 */
	private CallLog callLog = null;
	private static final String TAG = "InspectorManagerBase";
	
	protected State currentState =  null;
	
	public InspectorManagerBase(Hashtable<String, Hashtable<String, Object>> config) {
		inspectors = new ArrayList<Inspector>();
		
		// Each inspector type needs a public constructor taking one Hashtable. An inspector
		// whose creation throws is skipped and the remaining ones are still built.
		for (Class<? extends Inspector> inspectorClass : getInspectorTypes()){
			try{
				// A class with no entry in config gets a null Hashtable here.
				Hashtable<String, Object> inspectorConfig = config.get(inspectorClass.getName());
				
				// Creates and instance of each inspector type
				Inspector inspector = 
						inspectorClass.
						getConstructor(new Class[] {Hashtable.class}).
						newInstance(new Object[] {inspectorConfig});
				inspectors.add(inspector);
			}
			catch(Exception e){
				Log.e(TAG, "could not create inspector " + inspectorClass.getName() + ": " + e);
			}
		}
		// Sort the inspectors
		Collections.sort(inspectors);
	}	
	/**
	 * Sets an callLog to observe 
	 * @param callLog a new CallLog to observe
	 */
	private void setCallLog(CallLog callLog){
		this.callLog = callLog;
		// Every inspector gets the same CallLog, so all of them read one call's states.
		for (Inspector inspector : inspectors)
		{
			inspector.setCallLog(callLog);
		}
	}
	
	/**
	 * A call has ended, set instance variable to null in order
	 * to avoid holding resources with it
	 */
	public void endCall() {
		// Clears the manager's reference and the inspectors' references to the ended call's log.
		setCallLog(null);
	}
	
	/**
	 * Derived should implement this method. Should return list of inspector types.
	 * @return list of inspector types
	 */
	public abstract List<Class<? extends Inspector>> getInspectorTypes();

	/**
	 * Returns inspectors list
	 * @return inspectors list
	 */
	public List<Inspector> getInspectors(){
		return this.inspectors;
	}

	/**
	 * Runs all inspectors
	 * @return feedback result
	 */
	protected int inspectAll()
	{
		// Stays NO_RESULT if the list is empty or every inspector declines. The loop stops at the
		// first real result, so the lowest priority value wins.
		int result = NO_RESULT;
		for (Inspector inspector : getInspectors()){
			// A NullPointerException skips only that inspector. Earlier inspectors all returned
			// NO_RESULT, so result is still NO_RESULT.
			try{
				result = inspector.inspect();
				if(result != NO_RESULT)
					break;
			}
			catch(NullPointerException exp){
				// In case there is a null pointer exception we want the loop to do an additional round
			}
		}
		return result;
	}
	
	/**
	 * A new call has started, update the manager
	 * @param callLog the callLog to observe
	 */
	public void startCall(CallLog callLog) {
		setCallLog(callLog);
	}
	
	/**
	 * Adds a copy of the current state to the callLog and updates the current state
	 */
	protected void update() {
		if(callLog!=null){
			Log.d(TAG, "adding to callLog");
			// The clone is taken before currentState.update() runs below, and the log receives the
			// clone rather than currentState itself.
			callLog.addState(currentState.clone());
		}
		else
		{
			Log.e(TAG, "not adding to callLog");
		}
		// Runs even with no active call, so currentState must be non-null whenever update() is
		// called.
		currentState.update();
	}
}
