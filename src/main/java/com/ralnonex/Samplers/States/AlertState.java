/*
 * Snapshot holding one double reading with its timestamp; clone copies the reading but stamps the
 * copy with the current time.
 */
package com.ralnonex.Samplers.States;

public class AlertState extends State {
	private static final long serialVersionUID = -7600211971425074274L; 
	
	public double continuousTri = 0;
	
	public AlertState() {}
	
	public AlertState(double continuousTri, long timestamp) {
		super(timestamp);
		this.continuousTri = continuousTri;
	}
	
	@Override
	public State clone() {		
		return new AlertState(continuousTri, System.currentTimeMillis());
	}
	
}
