/*
 * Wraps a single proximity flag with a timestamp; its text form reads like "[1000] proximityOn
 * true", and clone restamps the copy with the current time.
 */
package com.ralnonex.Samplers.States;

public class ProximityState extends State {
	private static final long serialVersionUID = 1L;
	
	public boolean isProximityOn;
	public ProximityState(){}
	public ProximityState(boolean isProximityOn, long timestamp) {
		super(timestamp);
		this.isProximityOn = isProximityOn;
	}
	
	@Override
	public ProximityState clone() {
		return new ProximityState(isProximityOn, System.currentTimeMillis());
	}
	@Override
    public String toString(){
    	return "[" + getTimestamp() + "] proximityOn " + isProximityOn;
	}
	
}
