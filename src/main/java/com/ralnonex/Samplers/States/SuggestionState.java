/*
 * Holds a suggestion code (-10 by default) with launched and precall flags, launched starting
 * true; clone keeps all three and restamps the copy with the current time.
 */
package com.ralnonex.Samplers.States;

public class SuggestionState extends State {
	private static final long serialVersionUID = -5224104928249069583L;

	public int currentSuggestion = -10;
	public boolean launched = true;
	public boolean isPrecall = false;

	public SuggestionState() {}
	
	public SuggestionState(int pSuggestion, boolean pLaunched, boolean pIsPrecall, long pTimestamp) {
		super(pTimestamp);
		this.launched = pLaunched;
		this.isPrecall = pIsPrecall;
		this.currentSuggestion = pSuggestion;
	}
	
	@Override
	public State clone() {
		return new SuggestionState(currentSuggestion, launched, isPrecall, System.currentTimeMillis());
	}
	
	@Override
    public String toString(){
		// Builds text such as "[1000]suggestion: 2, launched: true, isPrecall: false", with no
		// space after the bracket.
		String result = "";
		
		result += "[" + getTimestamp() + "]";
		result += "suggestion: " + currentSuggestion + ", ";
		result += "launched: " + launched + ", ";
		result += "isPrecall: " + isPrecall;
		
    	return result;
	}
}
