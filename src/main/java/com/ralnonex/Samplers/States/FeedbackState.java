/*
 * Holds one integer feedback value, which is -10 when built with no arguments; clone keeps the
 * value and restamps the copy with the current time.
 */
package com.ralnonex.Samplers.States;

public class FeedbackState extends State {
	private static final long serialVersionUID = 1014245261056027483L;
	public int currentFeedback = -10;
	
	public FeedbackState(){}
	
	public FeedbackState(int currentFeedback, long timestamp) {
		super(timestamp);
		this.currentFeedback = currentFeedback;
	}
	
	@Override
	public State clone() {
		return new FeedbackState(this.currentFeedback, System.currentTimeMillis());
	}
}
