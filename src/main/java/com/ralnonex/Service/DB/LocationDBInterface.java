/*
 * Stores GPS points in the SQLite "locations" table and merges each new fix into an existing row
 * less than 30 metres away by counting occurrences, so repeated visits build up counts on one row.
 * Callers can mark up to ten rows as remembered, and removeOldOccurrences prunes rows that are not
 * remembered once they have gone unseen for eight days. Each public method opens the writable
 * database through DBHelper and closes it before returning. addLocation and rememberLocation first
 * call other methods here, which open and close their own connection. Rows are addressed by their
 * exact lon/lat values rather than by an id.
 */
package com.ralnonex.Service.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.ralnonex.utils.Log;

import java.util.ArrayList;

public class LocationDBInterface {

    /**
     * Cap checked by rememberLocation against the size of getRemembered(); once ten rows are
     * remembered, further requests are ignored.
     */
    public static final int ALLOWED_REMEMBERED_LOCATIONS_NUMBER = 10;
    /**
     * Eight days in milliseconds: 8*24*60*60*1000 = 691,200,000, which still fits in an int.
     */
    private static final int VALID_OCCURRENCE_TIME = 8*24*60*60*1000;
    /**
     * Distance in metres, as returned by Location.distanceTo; a stored point counts as "near" only
     * when strictly closer than this.
     */
    public static final int REMEMBERED_RADIUS = 30;
    public static final int REMEMBERED_LOCATION_MINIMAL_OCCURRENCES = 3;


    public static final String LOCATIONS_TABLE = "locations";
    public static final String LONG_FIELD = "long";
    public static final String LAT_FIELD = "lat";
    public static final String OCCURRENCES_FIELD = "occurrences";
    public static final String LAST_FIELD = "last";
    public static final String REMEMBERED_FIELD = "remembered";

    /**
     * Created once per instance; every method asks it for a fresh writable database and closes
     * that database before returning.
     */
    private DBHelper dbHelper = null;
    private static final String TAG = "LocationDBInterface";


    public LocationDBInterface(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Either bumps the nearest stored row or inserts a new one, never both. The nearest row is
     * updated through its own stored coordinates, not the new fix, so a cluster keeps its first
     * recorded position.
     */
    public void addLocation(double lon, double lat) {
        Log.i(TAG, "addLocation()");

        RalnonexLocation recorded = getNearestRecordedLocationInRadius(lon,lat);
        if(recorded != null){
            Log.i(TAG, "there is a close recorded area!");
            Log.i(TAG, "occurreces = "+Integer.toString(recorded.occurrences));
            incrementOccurrence(recorded.lon, recorded.lat);
        } else {
            Log.i(TAG, "writing location to DB");

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try{
                ContentValues cv = new ContentValues();
                cv.put(LONG_FIELD,lon);
                cv.put(LAT_FIELD,lat);
                cv.put(OCCURRENCES_FIELD, 1);
                cv.put(LAST_FIELD, System.currentTimeMillis());
                cv.put(REMEMBERED_FIELD, 0);
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
                // a failed insert is only visible in the logged id.
                long id = db.insert(LOCATIONS_TABLE, "", cv);
                Log.d(TAG, "successfully added location id = "+Long.toString(id));
            } catch(Exception e){
                e.printStackTrace();
                Log.e(TAG, "Insert exception !! ");
            } finally {
                if (db!=null){
                    db.close();
                }
            }
        }
    }

    /**
     * Matches only rows whose coordinates equal these values exactly as written into the SQL text;
     * a nearby but different point returns false. Any query error also yields false.
     */
    public boolean exists(Double lon, Double lat) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        boolean locationAlreadyExists = false;
        String select = null;
        try{
            select = "SELECT * FROM "+LOCATIONS_TABLE+" WHERE "+LONG_FIELD+"="+lon+" AND "+LAT_FIELD+"="+lat+";";
            Log.i(TAG, select);
            c = db.rawQuery(select,null);
            locationAlreadyExists = (c.getCount() > 0);
            if(locationAlreadyExists == true){
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e){
            Log.e(TAG, "select error !!");
            e.printStackTrace();
            return false;
        } finally {
            if(c != null){
                c.close();
            }
            if (db!=null){
                db.close();
            }
        }
    }

    /**
     * Returns every row, or an empty list if the database cannot be opened or the query fails.
     * Rows read before a failure stay in the list.
     */
    public ArrayList<RalnonexLocation> getAll() {
        Log.i(TAG, "getAll()");

        ArrayList<RalnonexLocation> result = new ArrayList<RalnonexLocation>();
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
        } catch(Exception e){
            return result;
        }

        Cursor c = null;
        try{
            c = db.rawQuery("SELECT * FROM "+LOCATIONS_TABLE+";",null);
            Log.i(TAG, "num rows = " + Integer.toString(c.getCount()));
            // moveToFirst is only reached when rows exist, so the do/while never reads from an
            // empty cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do{
                    RalnonexLocation result_location = new RalnonexLocation();
                    result_location.lon = c.getDouble(c.getColumnIndex(LONG_FIELD));
                    result_location.lat = c.getDouble(c.getColumnIndex(LAT_FIELD));
                    result_location.lastTime = c.getLong(c.getColumnIndex(LAST_FIELD));
                    result_location.occurrences = c.getInt(c.getColumnIndex(OCCURRENCES_FIELD));
                    // The remembered column holds 0 or 1; any non-zero value maps to true.
                    result_location.remembered = (c.getInt(c.getColumnIndex(REMEMBERED_FIELD)) != 0);
                    result.add(result_location);
                } while (c.moveToNext());
            }

        } catch (Exception e){
            Log.e(TAG, "select error !!");
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
            if (db!=null){
                db.close();
            }
        }

        return result;
    }

    //returns null if there is no nearest location
    public RalnonexLocation getNearestRecordedLocationInRadius(double lon, double lat){
        Log.i(TAG, "check nearest recorded location in radius");

        float min_distance = REMEMBERED_RADIUS;
        ArrayList<RalnonexLocation> recordedLocations = getAll();
        Location location1 = new Location("");
        location1.setLongitude(lon);
        location1.setLatitude(lat);
        RalnonexLocation result = null;

        for(RalnonexLocation recordedLocation : recordedLocations){
            Location location2 = new Location("");
            location2.setLongitude(recordedLocation.lon);
            location2.setLatitude(recordedLocation.lat);

            Log.i(TAG, "recorded is: lon = "+Double.toString(recordedLocation.lon)+", lat = "+Double.toString(recordedLocation.lat));
            float distanceInMeters = location1.distanceTo(location2);
            Log.i(TAG, "recorded distance = "+Float.toString(distanceInMeters));
            // Lowering min_distance on each hit ensures a later, farther row inside the radius
            // cannot replace a closer one.
            if(distanceInMeters < min_distance) {
                min_distance = distanceInMeters;
                result = recordedLocation;
            }
        }

        return result;
    }

    /**
     * Returns remembered rows sorted ascending by occurrences, then by last-seen time, so the
     * least visited and oldest come first; on failure the list is empty or partial.
     */
    public ArrayList<RalnonexLocation> getRemembered() {
        Log.i(TAG, "getRemembered()");

        ArrayList<RalnonexLocation> result = new ArrayList<RalnonexLocation>();
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
        } catch(Exception e){
            return result;
        }

        Cursor c = null;
        try{
            String query = "SELECT * FROM "+LOCATIONS_TABLE+" WHERE " +
                    REMEMBERED_FIELD+
                    "=1 ORDER BY "+OCCURRENCES_FIELD+", "+LAST_FIELD+";";
            Log.i(TAG, query);
            c = db.rawQuery(query,null);
            Log.i(TAG, "num rows = " + Integer.toString(c.getCount()));
            if (c.getCount() > 0) {
                c.moveToFirst();
                do{
                    RalnonexLocation result_location = new RalnonexLocation();
                    result_location.lon = c.getDouble(c.getColumnIndex(LONG_FIELD));
                    result_location.lat = c.getDouble(c.getColumnIndex(LAT_FIELD));
                    result_location.lastTime = c.getLong(c.getColumnIndex(LAST_FIELD));
                    result_location.occurrences = c.getInt(c.getColumnIndex(OCCURRENCES_FIELD));
                    result_location.remembered = (c.getInt(c.getColumnIndex(REMEMBERED_FIELD)) != 0);
                    result.add(result_location);
                    Log.i(TAG,result_location.toString());
                } while (c.moveToNext());
            }

        } catch (Exception e){
            Log.e(TAG, "select error !!");
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
            if (db!=null){
                db.close();
            }
        }

        return result;
    }

    /**
     * Resets the count but keeps the row and its remembered flag. Every row with exactly these
     * coordinates is affected.
     */
    public void zeroOccurrences(Double lon, Double lat){
        Log.i(TAG, "zeroing location: lon="+lon+", lat="+lat);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            String update = "UPDATE "+LOCATIONS_TABLE+" SET "+OCCURRENCES_FIELD+"=0 WHERE "+LONG_FIELD+"="+lon+" AND "+LAT_FIELD+"="+lat+";";
            Log.i(TAG, update);
            db.execSQL(update);
        } catch(Exception e){
            Log.e(TAG, "delete error!");
        } finally {
            if (db!=null){
                db.close();
            }
        }
    }

    /**
     * Increments the count and refreshes the last-seen time in one statement, which keeps the row
     * out of removeOldOccurrences for another eight days.
     */
    public void incrementOccurrence(Double lon, Double lat){
        Log.i(TAG, "incrementOccurrence");
        Log.i(TAG, "recorded is: lon="+lon+", lat="+lat);
        String update = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            update = "UPDATE "+LOCATIONS_TABLE+" SET "+OCCURRENCES_FIELD+"=("+OCCURRENCES_FIELD+"+1), "+LAST_FIELD+"="+System.currentTimeMillis()+" WHERE "+LONG_FIELD+"="+lon+" AND "+LAT_FIELD+"="+lat+";";
            db.execSQL(update);
        } catch(Exception e){
            Log.e(TAG, update);
            e.printStackTrace();
        } finally {
            if (db!=null){
                db.close();
            }
        }
    }

    public void removeOldOccurrences(){
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
        } catch(SQLiteException e){
            Log.e(TAG, "error on getting writable db!");
            return;
        }
        // Cutoff time: with now = 1,000,000,000,000 ms the limit is 999,308,800,000, so rows last
        // seen before that are deleted.
        Long limit = System.currentTimeMillis() - (Long)( (long)VALID_OCCURRENCE_TIME );
        String delete = "";
        try{
            // Remembered rows are never deleted here regardless of age; a row only becomes
            // eligible after unsetRemembered clears its flag.
            delete = "DELETE FROM "+LOCATIONS_TABLE+" WHERE ("+REMEMBERED_FIELD+"!=1) AND ("+LAST_FIELD+"<"+limit+");";
            db.execSQL(delete);
        } catch (Exception e){
            Log.e(TAG, delete);
            e.printStackTrace();
        } finally {
            if (db!=null){
                db.close();
            }
        }
    }

    /**
     * The cap check runs on its own connection before the update, so the count and the flag change
     * are not done atomically.
     */
    public void rememberLocation(Double lon, Double lat){
        if(getRemembered().size() >= ALLOWED_REMEMBERED_LOCATIONS_NUMBER){
            Log.i(TAG, "not allowed more remembered.");
            return;
        }
        SQLiteDatabase db = null;
        int count_trial = 0;
        // retry opening the database while it is locked, giving up after a few attempts
        while(true){
            count_trial++;
            try{
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteDatabaseLockedException e){
                Log.e(TAG, "database is locked for the "+ count_trial+"th time");
            }
            if(db != null){
                break;
            } else if(count_trial > 5){
                break;
            }
        }
        if(db==null){
            Log.i(TAG, "fail to open db");
            return;
        }
        else {
            String update = "";
            try{
                // Re-remembering a row that is already remembered changes nothing, but the cap
                // check above still counts it against the ten.
                update = "UPDATE "+LOCATIONS_TABLE+" SET "+REMEMBERED_FIELD+"=1 WHERE "+LONG_FIELD+"="+lon+" AND "+LAT_FIELD+"="+lat+";";
                db.execSQL(update);
            } catch(Exception e){
                Log.e(TAG, update);
                e.printStackTrace();
            } finally {
                if (db!=null){
                    db.close();
                }
            }
        }
    }

    /**
     * Clears the flag only; the row stays until its last-seen time is older than the eight-day
     * cutoff.
     */
    public void unsetRemembered(Double lon, Double lat){
        Log.i(TAG, "removing location: lon="+lon+", lat="+lat);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            String update = "UPDATE "+LOCATIONS_TABLE+" SET "+REMEMBERED_FIELD+"=0 WHERE "+LONG_FIELD+"="+lon+" AND "+LAT_FIELD+"="+lat+";";
            Log.i(TAG, update);
            db.execSQL(update);
        } catch(Exception e){
            Log.e(TAG, "delete error!");
        } finally {
            if (db!=null){
                db.close();
            }
        }
    }

    /**
     * Inner, non-static class, so instances are built by the outer class's query methods. It holds
     * one row's values copied from the cursor, and the remembered field is decoded from the 0/1
     * column.
     */
    public class RalnonexLocation implements Comparable<RalnonexLocation>{
        public double lon;
        public double lat;
        public int occurrences;
        public long lastTime;
        public boolean remembered;

        @Override
        public int compareTo(RalnonexLocation ralnonexLocation){
            // Orders by lon, then by lat, using Double.compare on the exact values.
            int lonOrder = Double.compare(this.lon, ralnonexLocation.lon);
            // Longitude decides the order; latitude is consulted only when the longitudes compare
            // equal.
            if(lonOrder != 0){
                return lonOrder;
            } else {
                return Double.compare(this.lat, ralnonexLocation.lat);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Uses == on the doubles, so unlike compareTo it treats 0.0 and -0.0 as equal and NaN
            // as unequal to itself. The argument is cast without a type check, so a
            // non-RalnonexLocation argument throws ClassCastException.
            return (this.lon == ((RalnonexLocation) o).lon && this.lat == ((RalnonexLocation) o).lat);
        }

        @Override
        public String toString() {
            //Obtaining line separator property value
            String lineSeparator = System.getProperty("line.separator");
            // Builds one line per field for the log output in getRemembered.
            String str = "______Location:"+lineSeparator;
            str += " lon: "+Double.toString(this.lon)+lineSeparator;
            str += " lat: "+Double.toString(this.lat)+lineSeparator;
            str += " occurrences: "+Integer.toString(this.occurrences)+lineSeparator;
            str += " lastTime: "+Long.toString(this.lastTime)+lineSeparator ;
            str += " remembered: "+this.remembered+lineSeparator;
            str += "}";
            return str;
        }

    }

}
