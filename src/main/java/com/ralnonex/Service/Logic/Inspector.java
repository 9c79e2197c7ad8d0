package com.ralnonex.Service.Logic;

import com.ralnonex.Service.Statistics.CallLog;

import java.util.Hashtable;

/**
 * Abstract class representing an inspector. An inspector's job is to look into
 * a sensor's samples and decide which feedback should be given
 */
public abstract class Inspector implements Comparable<Inspector>{
	protected CallLog callLog;
	private Hashtable<String, Object> config = null;
	
	public Inspector(Hashtable<String, Object> config) {
		this.config = config;
	}

	/**
	 * Compares inspectors by priority. Inspectors with a lower priority value come first.
	 */
	@Override
	public int compareTo(Inspector another) {
		// Uses == and > instead of subtracting priorities, so very large or very negative priority
		// values cannot overflow the result.
		if (this.getPriority() == another.getPriority())
			return 0;
		if (this.getPriority() > another.getPriority())
			return 1;
		return -1;
	}

	/**
	 * Return priority of feedback.
	 * @return int representing priority of feedback.
	 * Lower is better.
	 */
	public abstract int getPriority();
	
	/**
	 * Inspects samples. Call log must be set.
	 * @return int result of inspection. If no feedback is to be given, returns NO_RESULT
	 */
	public abstract int inspect();
	
	/**
	 * Sets callLog to work with.
	 * @param callLog an CallLog object to work with
	 */
	public void setCallLog(CallLog callLog){
		// Subclasses read callLog directly in inspect(). If it is never set, they throw
		// NullPointerException, which inspectAll() catches.
		this.callLog = callLog;		
	}
	
	public void unsetCallLog(){
		this.callLog = null;
	}
}
