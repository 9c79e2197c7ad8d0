/*
 * Picks a low-power, medium-accuracy location provider when constructed and fills LocationState
 * from that provider's last known fix. While sampling, it registers itself for updates no more
 * than once a minute; each fix overwrites the state and calls update(). startSampling does nothing
 * without a provider. reset nulls the manager and provider, so stopSampling must not follow it.
 */
package com.ralnonex.Samplers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.utils.Log;

import java.util.Dictionary;

@Sampler.ProfileAnnotation(Sampler.Profile.IN_CALL)
public class LocationSampler extends Sampler implements LocationListener
{
	private static final String TAG = LocationSampler.class.getSimpleName();
	
	private static final long MIN_TIME_MILISECONDS = 60000; // ms
	/**
	 * Zero means no minimum distance, so updates are limited only by time.
	 */
	private static final float MIN_DISTANCE_METERS = 0; // m

	private LocationManager locationManager = null;
	private LocationProvider locationProvider = null;
	

	public LocationSampler(Dictionary<String, Object> samplerConfig, Context context)
	{
		super(samplerConfig,context);
		Log.d(TAG, "LocationSampler created");
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		currentState = new LocationState(); 
		
		if (setBestProvider())
		{
			Log.d(TAG, "best provider found!");
			((LocationState)currentState).currentLocation = locationManager.getLastKnownLocation(locationProvider.getName());
			if (((LocationState)currentState).currentLocation == null)
			{
				// With no fix the coordinates are set to 0,0 and currentLocation stays null.
				Log.e(TAG, "currentLocation == null!");
				((LocationState)currentState).currentLat = 0;
				((LocationState)currentState).currentLon = 0;
			}
			else 
			{
				((LocationState)currentState).currentLat = ((LocationState)currentState).currentLocation.getLatitude();
				((LocationState)currentState).currentLon = ((LocationState)currentState).currentLocation.getLongitude();	
			}
			Log.i(TAG, "lon:" + Double.toString(((LocationState)currentState).currentLon)  + ", lat:" + Double.toString(((LocationState)currentState).currentLat));
			((LocationState)currentState).currentProvider = locationProvider.getName();
						
		}
		else
		{
			Log.e(TAG, "no best provider!");
		}
	}
	
    /**
     * Returns true when a provider object is held afterwards. The three branches (no provider yet,
     * a different best name, the same name) each set success, and a failure in getProvider leaves
     * it false.
     */
    private boolean setBestProvider() {
        
    	Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        // false lets getBestProvider return a provider that is currently disabled.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        
        boolean success = false;
        try {
        	Log.i(TAG, "bestProvider name = " + bestProvider);
            if(locationProvider == null)
            {
                locationProvider = locationManager.getProvider(bestProvider);
                success = true;
            }
            else if(!locationProvider.getName().equalsIgnoreCase(bestProvider))
            {
                locationProvider = locationManager.getProvider(bestProvider);
                success = true;
            }
            else
            	success = true;
        } catch(IllegalArgumentException iae) {
        	// bestProvider is null or does not match name of any known provider
        }
        // Also catches getProvider returning null, so success is true only with a provider in
        // hand.
        if(locationProvider == null){
            success = false;
        }
        
        Log.i(TAG, "setting best provider: " + success);
        
        return success;
    }
	
	
	public void onLocationChanged(Location currentLocation)
	{
		
		Log.d(TAG, "onLocationChanged");

		// Recreates the state if it is missing, so a fix arriving without a state is still
		// recorded.
		if (currentState == null) {
			currentState = new LocationState();
		}
		((LocationState)currentState).currentLocation = currentLocation;
		((LocationState)currentState).currentLat = currentLocation.getLatitude();
		((LocationState)currentState).currentLon = currentLocation.getLongitude();	
		((LocationState)currentState).currentProvider = currentLocation.getProvider();
		Log.i(TAG, "provider: "+currentLocation.getProvider()+", lon:" + Double.toString(currentLocation.getLongitude())  + ", lat:" + Double.toString(currentLocation.getLatitude() ));
		
		update();
	}
	
	/**
	 * The three status callbacks only log; disabling a provider does not trigger choosing another.
	 */
	public void onProviderDisabled(String provider)
	{
		Log.i(TAG, "onProviderDisabled");
	}
	public void onProviderEnabled(String provider)
	{
		Log.i(TAG, "onProviderEnabled");
	}
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.i(TAG, "onStatusChanged");
	}	
	
	
	@Override
	public void reset() 
	{
		super.reset();
		locationManager = null;
		locationProvider = null;		
	}	
	
	@Override	
	public void startSampling()
	{
		// Without a provider no updates are requested, and update() is then never called from
		// here.
		if (locationProvider != null)
		{
			locationManager.requestLocationUpdates(locationProvider.getName(), MIN_TIME_MILISECONDS, MIN_DISTANCE_METERS, this);
		}
	}
	
	@Override
	public void stopSampling()
	{
		Log.i(TAG, "stop sampling");
		// Needs the locationManager set in the constructor, so this must not run after reset.
		locationManager.removeUpdates(this);
	}	
}
