package com.ralnonex.Service;

import android.content.Context;
import android.location.Location;

import com.ralnonex.Service.DB.LocationDBInterface;
import com.ralnonex.utils.Log;

import java.util.ArrayList;

/**
 * Static helpers over LocationDBInterface. Each call opens its own instance and catches every
 * Throwable, so on a database error callers get false, null or nothing done.
 */
public class AlertedLocationHelper {
    private static final String TAG = "AlertedLocationHelper";

    // Erases old records
    public static void cleanOldRecords(Context context) {
        Log.i(TAG, "cleaning old records");

        try {
            LocationDBInterface dbi = new LocationDBInterface(context);
            dbi.removeOldOccurrences();
        } catch (Throwable t) {
            Log.e(TAG, "error cleanOldRecords " + t.getMessage());
        }
    }

    // Checks if an area was remembered for not issuing a dialog.
    public static boolean isRememberedArea(Context context, Double lon, Double lat) {
        Log.i(TAG, "isRememberedArea?");

        Log.i(TAG, "location: lon=" + lon + ", lat=" + lat);

        try {
            // Only the exact point (0,0) is skipped. A single zero coordinate is still checked. A
            // null lon or lat fails on unboxing here and ends as false.
            LocationDBInterface dbi = new LocationDBInterface(context);

            // Zero coordinates not should check
            if ((lon == 0) && (lat == 0)) {
                Log.i(TAG, "zero");
                return false;
            }

            // Retrieve remembered location
            ArrayList<LocationDBInterface.RalnonexLocation> remembered = dbi.getRemembered();

            // Create the location
            Location location =  new Location("");
            location.setLongitude(lon);
            location.setLatitude(lat);

            // Checks each remembered area distance from the location
            for (LocationDBInterface.RalnonexLocation rememberedLocation : remembered) {
                Location rememberedAreaLocation =  new Location("");
                rememberedAreaLocation.setLongitude(rememberedLocation.lon);
                rememberedAreaLocation.setLatitude(rememberedLocation.lat);

                // Distance is in meters. The test is strict, so a remembered point exactly 30 m
                // away does not count. The first match in getRemembered order returns.
                float distanceFromRemembered = location.distanceTo(rememberedAreaLocation);
                Log.i(TAG, "remembered distance = " + distanceFromRemembered);
                Log.i(TAG, "remembered occurrences = " + rememberedLocation.occurrences);

                // if any remembered area is near (within 30 meters), that is a yes answer
                if (distanceFromRemembered < 30) {
                    Log.i(TAG, "YES!!");
                    Log.i(TAG, "remembered is: lon=" + Double.toString(rememberedLocation.lon) + ", lat=" + Double.toString(rememberedLocation.lat));
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error occured while checking remembered location");
        } catch (Throwable t) {
            Log.e(TAG, "error checking remembered location. " + t.getLocalizedMessage());
        }

        // Reached with an empty remembered list, with no point in range, or after any error.
        Log.i(TAG, "NOT REMEMBERD!!");
        return false;
    }

    // Returns the used location with the most recorded occurrences, if it occurred more than 3 times
    public static LocationDBInterface.RalnonexLocation locationReachedMininalOccurrences(Context context, ArrayList<LocationDBInterface.RalnonexLocation> usedLocations) {
        Log.i(TAG, "locationReachedMininalOccurrences?");

        // The test is strict, so a location needs at least 4 occurrences. The bar rises to each
        // match, so the highest count wins and ties keep the earlier one. For counts 4, 7, 5 the 7
        // is returned.
        int n_occurrences = 3;
        LocationDBInterface.RalnonexLocation result = null;

        try {
            LocationDBInterface dbi = new LocationDBInterface(context);
            ArrayList<LocationDBInterface.RalnonexLocation> allLocations = dbi.getAll();

            Log.i(TAG, "number locations = " + allLocations.size());

            for (LocationDBInterface.RalnonexLocation usedLocation : usedLocations) {
                Log.i(TAG, "location: lon=" + Double.toString(usedLocation.lon) + ", lat=" + Double.toString(usedLocation.lat));

                // If the location used to calculate the nugget is one of the locations
                if (allLocations.contains(usedLocation)) {

                    Log.i(TAG, "locations contains the used location.");
                    Log.i(TAG, "index = " + Integer.toString(allLocations.indexOf(usedLocation)));

                    // If it's not in the list, then we filter it
                    if (allLocations.indexOf(
                            usedLocation) == -1) {
                        Log.e(TAG, "not contains this object");
                    } else if (allLocations.get(allLocations.indexOf(usedLocation)).occurrences > n_occurrences) {
                        Log.i(TAG, "found bigger!");
                        // The stored entry from allLocations is returned, carrying the database
                        // count, not the passed-in object.
                        n_occurrences = allLocations.get(allLocations.indexOf(usedLocation)).occurrences;
                        result = allLocations.get(allLocations.indexOf(usedLocation));
                    }

                } else {
                    Log.i(TAG, "locations NOT contains the used location.");
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "locationReachedMininalOccurrences " + t.getLocalizedMessage());
            t.printStackTrace();
        }

        // Null when nothing passes, when usedLocations is empty, or on error, including a null
        // list.
        return result;
    }

    // Save location.
    public static void recordLocation(Context context, ArrayList<LocationDBInterface.RalnonexLocation> usedLocations, Double lon, Double lat) {
        Log.i(TAG, "recordLocation");

        // Zero coordinates cannot be saved
        if ((lon == 0) || (lat == 0)) {
            Log.i(TAG, "zero");
            return;
        }

        // These checks sit outside the try, so a null lon or lat throws to the caller. Either
        // coordinate being zero rejects the fix.
        if (usedLocations == null) {
            Log.i(TAG, "zero");
            return;
        }

        try {
            LocationDBInterface dbi = new LocationDBInterface(context);

            // Get the nearest location from the given location
            LocationDBInterface.RalnonexLocation nearestLocation;
            nearestLocation = dbi.getNearestRecordedLocationInRadius(lon, lat);

            // If the nearest is the same an one of the used locations
            if (nearestLocation != null && usedLocations.contains(nearestLocation)) {
                // The location already counted for this list, so neither the list nor the database
                // changes.
                Log.i(TAG, "nearest and used, nearest is: lon=" + lon + ", lat=" + lat);
            } else if (nearestLocation != null) {

                // Add the nearest location (i.e not the location used for the calculation, but its representative)
                Log.i(TAG, "nearest and not used, adding: lon=" + Double.toString(nearestLocation.lon) + ", lat=" + Double.toString(nearestLocation.lat));

                // The database write uses the representative's coordinates, not the new fix, so
                // nearby fixes add up on one point. usedLocations is the caller's list and grows
                // here.
                nearestLocation.occurrences++;

                // add to the users used locations
                usedLocations.add(nearestLocation);

                // add to db.
                dbi.addLocation(nearestLocation.lon, nearestLocation.lat);
            } else {
                // RalnonexLocation is an inner class and needs the dbi instance.
                LocationDBInterface.RalnonexLocation location = dbi.new RalnonexLocation();

                location.lon = lon;
                location.lat = lat;
                location.occurrences = 1;

                Log.i(TAG, "no nearest, adding: lon=" + Double.toString(location.lon) + ", lat=" + Double.toString(location.lat));

                usedLocations.add(location);

                // add to db.
                dbi.addLocation(location.lon, location.lat);
            }
        } catch (Throwable t) {
            Log.e(TAG, "error recording location. " + t.getLocalizedMessage());
            t.printStackTrace();
        }

    }

    // Set remembered location, and if the remembered list is full erase its first entry.
    public static void setRemembered(Context context, Double lon, Double lat) {
        try {
            LocationDBInterface dbi = new LocationDBInterface(context);

            ArrayList<LocationDBInterface.RalnonexLocation> remembered = dbi.getRemembered();

            // if remembered list is full
            if (remembered.size() >= 10) {
                Log.d(TAG, "unset remembered: lon=" + Double.toString(remembered.get(0).lon) + " lat=" + Double.toString(remembered.get(0).lat));

                // Keeps the list at 10 by dropping entry 0 of getRemembered before adding.
                dbi.unsetRemembered(remembered.get(0).lon, remembered.get(0).lat);
            } else {
                Log.i(TAG, "remembered not full");
            }

            Log.i(TAG, "setRemembered()");
            dbi.rememberLocation(lon, lat);

            // Read back only to log the result. At (0,0) this always reports false.
            if (isRememberedArea(context, lon, lat)) {
                Log.d(TAG, "good, stroed as remembered!");
            } else {
                Log.e(TAG, "bad, NOT stroed as remembered!");
            }
        } catch (Throwable t) {
            Log.e(TAG, "error setRemembered " + t.getLocalizedMessage());
        }
    }

    // Zero's occurrences from user's location
    public static void zeroLocationOccurrences(Context context, Double lon, Double lat) {
        Log.i(TAG, "zeroing location. lon=" + lon + ", lat="+ lat);

        try {
            LocationDBInterface dbi = new LocationDBInterface(context);
            dbi.zeroOccurrences(lon, lat);
        } catch (Throwable t) {
            Log.e(TAG, "error zeroLocationOccurrences " + t.getLocalizedMessage());
        }
    }
}
