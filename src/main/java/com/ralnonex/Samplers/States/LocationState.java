/*
 * Keeps the latest position both as a platform Location object and as plain provider, longitude
 * and latitude fields.
 */
package com.ralnonex.Samplers.States;

public class LocationState extends State {
	private static final long serialVersionUID = 8464665558903268082L;

	/**
	 * Transient, so it is dropped when the state is serialized; only the provider and coordinate
	 * fields survive, and a deserialized copy has null here.
	 */
	public transient android.location.Location currentLocation;
	public String currentProvider;
	public double currentLon;
	public double currentLat;
	
	public LocationState() {}
	
	private LocationState(android.location.Location location, String provider, long timestamp, double lon, double lat) {
		super(timestamp);
		this.currentLocation = location;
		this.currentProvider = provider;
		this.currentLon = lon;
		this.currentLat = lat;
	}
	
	@Override
	public LocationState clone() {		
		// The copy shares the same Location object rather than duplicating it.
		return new LocationState(currentLocation, currentProvider, System.currentTimeMillis(), this.currentLon, this.currentLat);
	}
}
