/*
 * Captures an in-call volume level together with its maximum, both -1 until set; clone copies both
 * numbers and gives the copy the current time.
 */
package com.ralnonex.Samplers.States;

public class InCallVolumeState extends State {
	private static final long serialVersionUID = 4710069200195628441L;
	public int volume = -1;
	public int maxvolume = -1;
	public InCallVolumeState(){}
	public InCallVolumeState(int volume, int maxvolume, long timestamp) {
		super(timestamp);
		this.volume = volume;
		this.maxvolume = maxvolume;
	}
	
	@Override
	public InCallVolumeState clone() {
		return new InCallVolumeState(volume, maxvolume, System.currentTimeMillis());
	}

    @Override
    public String toString(){
    	// For volume 3 of 7 at timestamp 1000 this gives "[1000] volume 3 / 7".
    	return "[" + getTimestamp() + "] volume " + volume + " / " + maxvolume ;
	}

}
