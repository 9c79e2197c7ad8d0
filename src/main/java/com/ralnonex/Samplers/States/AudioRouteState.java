/*
 * Records the current audio output route and whether a headset microphone is present. It starts as
 * Searching with no microphone until a reading is set, and clone restamps the copy with the
 * current time.
 */
package com.ralnonex.Samplers.States;

public class AudioRouteState extends State {
	private static final long serialVersionUID = 7303025183389649559L;

	public static enum AudioRoute {
		Headset, Bluetooth, Speaker, Earpiece, Searching;
	}

	public AudioRoute CurrentAudioRoute = AudioRoute.Searching;
	
	public boolean headsetMicrophone = false;

	public AudioRouteState() {}
	
	public AudioRouteState(AudioRoute route, long timestamp, boolean hasHeadsetMicrophone) {
		super(timestamp);
		this.CurrentAudioRoute = route;
		this.headsetMicrophone = hasHeadsetMicrophone;
	}

	@Override
	public AudioRouteState clone() {
		return new AudioRouteState(CurrentAudioRoute, System.currentTimeMillis(), headsetMicrophone);
	}

	@Override
	public String toString() {
		// The microphone flag is left out of the text form, so two states that differ only in it
		// print alike.
		return "[" + timestamp + "]: " + CurrentAudioRoute.toString() + " ";
	}
}
