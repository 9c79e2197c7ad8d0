/*
 * Bundles one radio reading: network type, a 3G flag, channel, a color code, signal strength and a
 * double named tri, all starting at -1 or false.
 */
package com.ralnonex.Samplers.States;

public class RadioState extends State {
	private static final long serialVersionUID = -4432023156266355469L;
	public final static int GREY = 6666;
	public final static int RED = 7777;
	public final static int YELLOW = 8888;
	public final static int GREEN = 9999;
	
	public int NetworkType = -1;
	public boolean Is3G = false;
	public int Channel = -1;
	/**
	 * The default -1 equals none of the four color constants above.
	 */
	public int Color = -1;
	public int RSSI = -1;
	public double tri = -1;
	public RadioState() {}
	
	public RadioState(int networkType, boolean is3G, int channel, int color, int RSSI, double TRI, long timestamp) {
		super(timestamp);
		
		this.Channel = channel;
		this.NetworkType = networkType;
		this.Is3G = is3G;		
		this.Color = color;
		this.RSSI = RSSI;
		this.tri = TRI;
	}
	
	@Override
	public RadioState clone() {
	    // Every reading field is carried over; only the timestamp changes to the moment of
	    // cloning.
	    return new RadioState(NetworkType, Is3G, Channel, Color, RSSI, tri, System.currentTimeMillis());
	}
	
	@Override
    public String toString(){
    	return "[" + getTimestamp() + "] color: " + Color + ", networkType: " + NetworkType + ", is3G: " + Is3G + ", channel: " + Channel  + ", rssi: " + RSSI + ", tri: " + tri ;
	}
}
