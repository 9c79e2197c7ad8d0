/*
 * Computes local midnight for today and deletes rows of the daily accumulative statistics table
 * keyed by it: either the row stored for exactly today, or every row older than a week before
 * today.
 */
package com.ralnonex.Service.DB;

import android.database.sqlite.SQLiteDatabase;

import com.ralnonex.utils.Log;

import java.util.Calendar;

public class DailyAccumulativeDBInterfae {

	public static final String TAG = DailyAccumulativeDBInterfae.class.getSimpleName();

	/**
	 * Matches DATE by equality, so only rows stored with exactly the midnight value from
	 * getDayStart are removed; rows carrying any other time of day survive.
	 */
	public static void deleteCurrentDay(SQLiteDatabase db){

		long dayStartTimestamp = getDayStart();
		Log.d(TAG, "start aggregate daily data since: " + dayStartTimestamp);

		String whereClause = "DATE" + "=" + dayStartTimestamp ;
		int rowsDeleted = db.delete("DAILY_ACCUMULATIVE_STATISTICS", whereClause, null);
		Log.d(TAG, "number of rows deleted: " + rowsDeleted);
	}
	
	public static void deleteOldData(SQLiteDatabase db){

		// one week before the start of the current day
		long dayStartTimestamp = getDayStart() - 604800000L;
		Log.d(TAG, "start aggregate daily data since: " + dayStartTimestamp);

		String whereClause = "DATE" + "<" + dayStartTimestamp ;
		int rowsDeleted = db.delete("DAILY_ACCUMULATIVE_STATISTICS", whereClause, null);
		Log.d(TAG, "number of rows deleted: " + rowsDeleted);
	}

	/**
	 * Uses the default time zone and calendar; for example 14:35:12.345 today becomes 00:00:00.000
	 * today, returned as epoch milliseconds.
	 */
	public static long getDayStart(){

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}	
}
