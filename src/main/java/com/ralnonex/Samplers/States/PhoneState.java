/*
 * Tracks the call state (idle, off-hook or ringing) plus a searching flag, starting idle and not
 * searching; clone copies both and restamps the copy with the current time.
 */
package com.ralnonex.Samplers.States;

public class PhoneState extends State {
	private static final long serialVersionUID = -1969979708229440144L;

	 public static enum PhoneStates { IDLE, OFFHOOK, RINGING; }
	public PhoneStates currentPhoneState = PhoneStates.IDLE;
	
	public boolean isSearching = false;
		     
	public PhoneState() {}
	
	public PhoneState(PhoneStates state, boolean isSearching, long timestamp) {
		super(timestamp);		
		currentPhoneState = state;
		this.isSearching = isSearching;
	}
	
	@Override
	public PhoneState clone() {		
		return new PhoneState(currentPhoneState, this.isSearching, System.currentTimeMillis());
	}
}
