/*
 * Stores each finished call's statistics as a row in CALL_STATISTICS, then rebuilds today's totals
 * in DAILY_ACCUMULATIVE_STATISTICS and prunes old rows. aggregateData drives this: it inserts,
 * aggregates and deletes, in that order, on one writable connection from DBHelper, then closes it.
 * The daily row is built by summing raw rows newer than the day start into aliased columns, which
 * getInsertAccumulatedDay maps back onto daily column names. getLastWeekStatistics reads the daily
 * table back, sums several columns over the past week and today, and converts them to minutes with
 * secsToMinutes.
 */
package com.ralnonex.Service.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnonex.Service.Statistics.CallStatistics;
import com.ralnonex.utils.Log;

import java.util.Calendar;

/**
 * Utility class for data aggregation.
 */
public class StatisticsDBInterface {
    /**
     * Log tag used by every message in this class.
     */
    public static final String TAG = StatisticsDBInterface.class.getSimpleName();

    /**
     * Aggregate data from CallStatistics about single call and store it in db.
     *
     * @param callStatisticsRawData info about finished call
     */
    public static void aggregateData(Context context, CallStatistics callStatisticsRawData) {
        // A start time of 0 is treated as a call that only rang. Nothing is inserted, aggregated
        // or deleted, and no database is opened.
        if (callStatisticsRawData.getCallStartTime() == 0) {
            // This is only ringing
            Log.d(TAG, "only ringing, skipped");
        } else {
            // One writable connection is opened for each stored call and shared by the three steps
            // below.
            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            // The insert comes first so that the day's sums include this call. All three steps sit
            // in one try, so an exception in one step skips the steps after it.
            try {
                insertStatistics(callStatisticsRawData, db);
                aggregateDailyStatistics(db);
                deleteObsoleteData(db);
            } catch (Exception ex) {
                // The exception is swallowed and the caller gets no sign of failure. The message
                // is logged only when it is non-null.
                if (ex.getLocalizedMessage() != null) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
            }
            // Placed after the try/catch, so the connection is closed whether the steps finish or
            // throw an Exception.
            db.close();
        }
    }

    /**
     * Aggregate daily statistics in separate table.
     *
     * @param db database
     */
    private static void aggregateDailyStatistics(SQLiteDatabase db) {
        // Runs through DailyAccumulativeDBInterfae before the new total is inserted. Because the
        // sums below are recomputed from every raw row of the day, each call rewrites the day's
        // figure rather than adding to it.
        DailyAccumulativeDBInterfae.deleteCurrentDay(db);
        long dayStart = DailyAccumulativeDBInterfae.getDayStart();
        Log.d(TAG, "start aggregate daily data since: " + dayStart);
        // The query is an aggregate with no GROUP BY, so SQL yields a single row. If no raw rows
        // match, that row holds NULL sums.
        Cursor cursor = db.rawQuery(getAggregateQueryString(dayStart), null);
        if (cursor.moveToFirst()) {
            // Each name passed to getColumnIndex must match an alias in getAggregateQueryString
            // exactly. A mismatch makes getColumnIndex return -1, the read then fails, and
            // aggregateData catches and logs the error.
            ContentValues values = getInsertAccumulatedDay(
                    dayStart,
                    cursor.getInt(cursor.getColumnIndex("redPeriod")),
                    cursor.getInt(cursor.getColumnIndex("yellowPeriod")),
                    cursor.getInt(cursor.getColumnIndex("greenPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedRedPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedYellowPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedGreenPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedRedEarpicePeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedRedHeadsetPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedRedSpeakerPeriod")),
                    cursor.getInt(cursor.getColumnIndex("absorbedRedBluetoothPeriod")),
                    cursor.getInt(cursor.getColumnIndex("callDuration")),
                    cursor.getInt(cursor.getColumnIndex("totalAbsorbedTri")),
                    cursor.getInt(cursor.getColumnIndex("totalNotAbsorbedTri")),
                    cursor.getInt(cursor.getColumnIndex("earpiecePeriod")),
                    cursor.getInt(cursor.getColumnIndex("headsetPeriod")),
                    cursor.getInt(cursor.getColumnIndex("speakerPeriod")),
                    cursor.getInt(cursor.getColumnIndex("bluetoothPeriod")),
                    cursor.getInt(cursor.getColumnIndex("feedbacksNumber")),
                    cursor.getInt(cursor.getColumnIndex("suggestionsNumber")),
                    cursor.getInt(cursor.getColumnIndex("suggestionsLaunched")),
                    cursor.getInt(cursor.getColumnIndex("precallAlertNumber"))
            );
            // SQLiteDatabase.insert signals failure by returning -1 rather than throwing, and the
            // result is not checked here.
            db.insert("DAILY_ACCUMULATIVE_STATISTICS", null, values);
            Log.d(TAG, " aggregated data inserted");

        } else {
            Log.e(TAG, "no data from db");
        }
        cursor.close();
    }

    /**
     * Delete obsolete records from main table and daily aggregated values table.
     *
     * @param db database
     */
    public static void deleteObsoleteData(SQLiteDatabase db) {
        // Public, so it can also be called outside aggregateData with any open writable database.
        Log.d(TAG, "delete old data");
        // The daily table is pruned by DailyAccumulativeDBInterfae, and the raw call table is
        // pruned just below.
        DailyAccumulativeDBInterfae.deleteOldData(db);
        deleteOldStatistics(db);
    }

    /**
     * Delete old data from main table.
     *
     * @param db database
     */
    private static void deleteOldStatistics(SQLiteDatabase db) {
        // go back 7 days and start from midnight
        Calendar weekAgo = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond turns the current local time into today's
        // midnight.
        weekAgo.set(Calendar.HOUR_OF_DAY, 0);
        weekAgo.set(Calendar.MINUTE, 0);
        weekAgo.set(Calendar.SECOND, 0);
        weekAgo.set(Calendar.MILLISECOND, 0);
        // deduce 7 days
        long weekAgoTs = weekAgo.getTimeInMillis() - 7 * 86400000L;
        // Deletes raw rows older than midnight seven days back. For example, if today's midnight
        // is T, rows with CALL_START_TIME < T − 604800000 are removed. The count goes to the log.
        int delNum = db.delete("CALL_STATISTICS",
                "CALL_START_TIME" + "<" + weekAgoTs,
                null);
        Log.d(TAG, "number of call deleted:" + delNum);
    }

    /**
     * Make aggregation query string.
     *
     * @param dayStart start of the day
     * @return query string
     */
    private static String getAggregateQueryString(long dayStart) {
        // Only the long dayStart is concatenated into the SQL. GREY_PERIOD and the ring and time
        // columns are stored per call but not summed here. The strict ">" excludes a call whose
        // start time equals dayStart exactly.
        return "SELECT" +
                " SUM(RED_PERIOD) as redPeriod," +
                " SUM(YELLOW_PERIOD) as yellowPeriod," +
                " SUM(GREEN_PERIOD) as greenPeriod," +
                " SUM(ABSORBED_RED_PERIOD) as absorbedRedPeriod," +
                " SUM(ABSORBED_YELLOW_PERIOD) as absorbedYellowPeriod," +
                " SUM(ABSORBED_GREEN_PERIOD) as absorbedGreenPeriod," +
                " SUM(ABSORBED_RED_EARPICE_PERIOD) as absorbedRedEarpicePeriod," +
                " SUM(ABSORBED_RED_HEADSET_PERIOD) as absorbedRedHeadsetPeriod," +
                " SUM(ABSORBED_RED_SPEAKER_PERIOD) as absorbedRedSpeakerPeriod," +
                " SUM(ABSORBED_RED_BLUETOOTH_PERIOD) as absorbedRedBluetoothPeriod," +
                " SUM(CALL_DURATION) as callDuration," +
                " SUM(TOTAL_ABSORBED_TRI) as totalAbsorbedTri," +
                " SUM(TOTAL_NOT_ABSORBED_TRI) as totalNotAbsorbedTri," +
                " SUM(EARPIECE_PERIOD) as earpiecePeriod," +
                " SUM(HEADSET_PERIOD) as headsetPeriod," +
                " SUM(SPEAKER_PERIOD) as speakerPeriod," +
                " SUM(BLUETOOTH_PERIOD) as bluetoothPeriod," +
                " SUM(FEEDBACKS_NUMBER) as feedbacksNumber," +
                " SUM(SUGGESTIONS_NUMBER) as suggestionsNumber," +
                " SUM(SUGGESTIONS_LAUNCHED) as suggestionsLaunched," +
                " SUM(PRECALL_ALERT_NUMBER) as precallAlertNumber" +
                " FROM CALL_STATISTICS "
                + "WHERE CALL_START_TIME>" + dayStart;
    }

    /**
     * Make values to insert into the aggregated table.
     *
     * @return values for the insert
     */
    private static ContentValues getInsertAccumulatedDay(long date, int redPeriod,
                                                         int yellowPeriod, int greenPeriod,
                                                         int absorbedRedPeriod, int absorbedYellowPeriod,
                                                         int absorbedGreenPeriod, int absorbedRedEarpicePeriod,
                                                         int absorbedRedHeadsetPeriod, int absorbedRedSpeakerPeriod,
                                                         int absorbedRedBluetoothPeriod, int callDuration,
                                                         int totalAbsorbedTri, int totalNotAbsorbedTri,
                                                         int earpiecePeriod, int headsetPeriod, int speakerPeriod,
                                                         int bluetoothPeriod, int feedbacksNumber, int suggestionsNumber,
                                                         int suggestionsLaunched,int precallAlertNumber) {

        // The keys are DAILY_ACCUMULATIVE_STATISTICS column names, and the order of the puts does
        // not matter. The DATE value is the dayStart passed in, which is also the lower bound used
        // by the aggregate query.
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("RED_PERIOD", redPeriod);
        values.put("YELLOW_PERIOD", yellowPeriod);
        values.put("GREEN_PERIOD", greenPeriod);
        values.put("ABSORBED_RED_PERIOD", absorbedRedPeriod);
        values.put("ABSORBED_YELLOW_PERIOD", absorbedYellowPeriod);
        values.put("ABSORBED_GREEN_PERIOD", absorbedGreenPeriod);
        values.put("CALL_DURATION", callDuration);
        values.put("ABSORBED_RED_EARPICE_PERIOD", absorbedRedEarpicePeriod);
        values.put("ABSORBED_RED_HEADSET_PERIOD", absorbedRedHeadsetPeriod);
        values.put("ABSORBED_RED_SPEAKER_PERIOD", absorbedRedSpeakerPeriod);
        values.put("ABSORBED_RED_BLUETOOTH_PERIOD", absorbedRedBluetoothPeriod);
        values.put("TOTAL_ABSORBED_TRI", totalAbsorbedTri);
        values.put("TOTAL_NOT_ABSORBED_TRI", totalNotAbsorbedTri);
        values.put("EARPIECE_PERIOD", earpiecePeriod);
        values.put("HEADSET_PERIOD", headsetPeriod);
        values.put("SPEAKER_PERIOD", speakerPeriod);
        values.put("BLUETOOTH_PERIOD", bluetoothPeriod);
        values.put("FEEDBACKS_NUMBER", feedbacksNumber);
        values.put("SUGGESTIONS_NUMBER", suggestionsNumber);
        values.put("SUGGESTIONS_LAUNCHED", suggestionsLaunched);
        values.put("PRECALL_ALERT_NUMBER", precallAlertNumber);

        return values;
    }

    /**
     * Make values for the table with raw statistics.
     *
     * @param statistics - single call's statistics
     * @return values for the insert
     */
    private static ContentValues getInsertStatisticsQueryString(CallStatistics statistics) {

        // Reads the CallStatistics fields directly. The keys must match CALL_STATISTICS column
        // names, and a key with no matching column makes the insert fail.
        ContentValues values = new ContentValues();
        values.put("CALL_START_TIME", statistics.callStartTime);
        values.put("RING_START_TIME", statistics.ringStartTime);
        values.put("CALL_END_TIME", statistics.callEndTime);
        // Stored as 1 or 0 because SQLite has no boolean column type.
        values.put("IS_OUTGOING", (statistics.isOutgoing ? 1 : 0));
        values.put("RING_DURATION", statistics.ringDuration);
        values.put("CALL_DURATION", statistics.callDuration);
        values.put("RED_PERIOD", statistics.redPeriod);
        values.put("YELLOW_PERIOD", statistics.yellowPeriod);
        values.put("GREEN_PERIOD", statistics.greenPeriod);
        values.put("GREY_PERIOD", statistics.greyPeriod);
        values.put("ABSORBED_RED_PERIOD", statistics.absorbedRedPeriod);
        values.put("ABSORBED_YELLOW_PERIOD", statistics.absorbedYellowPeriod);
        values.put("ABSORBED_GREEN_PERIOD", statistics.absorbedGreenPeriod);
        values.put("ABSORBED_RED_EARPICE_PERIOD", statistics.absorbedRedEarpicePeriod);
        values.put("ABSORBED_RED_HEADSET_PERIOD", statistics.absorbedRedHeadsetPeriod);
        values.put("ABSORBED_RED_SPEAKER_PERIOD", statistics.absorbedRedSpeakerPeriod);
        values.put("ABSORBED_RED_BLUETOOTH_PERIOD", statistics.absorbedRedBluetoothPeriod);
        values.put("TOTAL_ABSORBED_TRI", statistics.totalAbsorbedTri);
        values.put("TOTAL_NOT_ABSORBED_TRI", statistics.totalNotAbsorbedTri);
        values.put("EARPIECE_PERIOD", statistics.earpiecePeriod);
        values.put("HEADSET_PERIOD", statistics.headsetPeriod);
        values.put("SPEAKER_PERIOD", statistics.speakerPeriod);
        values.put("BLUETOOTH_PERIOD", statistics.bluetoothPeriod);
        values.put("FEEDBACKS_NUMBER", statistics.feedbacksNumber);
        values.put("SUGGESTIONS_NUMBER", statistics.suggestionsNumber);
        values.put("SUGGESTIONS_LAUNCHED", statistics.suggestionsLaunched);
        values.put("PRECALL_ALERT_NUMBER", statistics.precallAlertNumber);
        values.put("AFTER_FEEDBACK_TIME", statistics.afterFeedbackTime);
        values.put("AUDIO_ROUTE_TYPES", statistics.audioRouteTypes);

        return values;
    }

    /**
     * Get statistics about last week from the database.
     *
     * @param db database
     * @return array in minutes: 0. red absorbed on earpiece; 1. earpiece time;
     * 2. headset and bluetooth time; 3. speaker time
     */
    public static int[] getLastWeekStatistics(SQLiteDatabase db) {
        // Called with a database supplied by the caller, which keeps ownership. The cursor is
        // closed here, but the database is not.
        Cursor cursor = db.rawQuery(getLastWeekStatisticsQuertyString(), null);
        // A new int array starts as zeros, so every entry stays 0 if the cursor has no row.
        int result[] = new int[4];
        if (cursor.moveToFirst()) {
            int i = 0;
            // The post-increment reads column i and then advances it, so the results follow the
            // SELECT order: redAbsorbed, earpieceTime, headsetTime, speakerTime. Reordering the
            // SELECT changes what each slot means, while the log lines use fixed indices.
            result[i] = secsToMinutes(cursor.getInt(i++));
            Log.d(TAG, "red_absorbed: " + result[0]);
            result[i] = secsToMinutes(cursor.getInt(i++));
            Log.d(TAG, "earpiece: " + result[1]);
            result[i] = secsToMinutes(cursor.getInt(i++));
            Log.d(TAG, "headsetTime: " + result[2]);
            result[i] = secsToMinutes(cursor.getInt(i++));
            Log.d(TAG, "speakerTime: " + result[3]);
        }
        cursor.close();
        return result;
    }

    /**
     * Return SQL query string to get last week's statistics.
     *
     * @return SQL query string
     */
    private static String getLastWeekStatisticsQuertyString() {
        // Builds today's local midnight in the same way as deleteOldStatistics.
        Calendar dayCal = Calendar.getInstance();
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);
        dayCal.set(Calendar.MILLISECOND, 0);
        // go back 7 days from midnight
        long dayStart = dayCal.getTimeInMillis() - 7 * 86400000L;
        Log.d(TAG, "dayStart= " + dayStart);
        // DATE > midnight seven days ago covers the previous seven daily rows plus today's.
        // Headset and Bluetooth time are added together inside one SUM, giving the single
        // "headsetTime" value at index 2.
        return
                "SELECT " +
                        "SUM(ABSORBED_RED_EARPICE_PERIOD" +
                        ") as redAbsorbed, " +
                        "SUM(EARPIECE_PERIOD" +
                        ") as earpieceTime, " +
                        "SUM(HEADSET_PERIOD" +
                        " + BLUETOOTH_PERIOD" +
                        ") as headsetTime, " +
                        "SUM(SPEAKER_PERIOD" +
                        ") as speakerTime " +
                        "FROM DAILY_ACCUMULATIVE_STATISTICS "
                        + "WHERE DATE>" + dayStart;
    }

    /**
     * Save statistics of a single call in database.
     *
     * @param statistics - statistics from single call
     * @param db         - database
     */
    private static void insertStatistics(CallStatistics statistics, SQLiteDatabase db) {
        // The insert goes to the raw table that the aggregation query sums. A failed insert
        // returns -1 without throwing, so aggregateDailyStatistics still runs and sums whatever
        // rows exist.
        db.insert("CALL_STATISTICS",
                "",
                getInsertStatisticsQueryString(statistics));
    }

    /**
     * Convert from seconds to minutes, rounding up.
     *
     * @param secs input,seconds
     * @return minutes
     */
    public static int secsToMinutes(int secs) {
        // Uses integer ceiling division. For example, 0 gives 0, 60 gives 1, 61 gives (61 + 59) /
        // 60 = 2, and 119 gives 2. Negative input truncates toward zero, so -30 gives 0. Input
        // above Integer.MAX_VALUE − 59 overflows before the division.
        return (secs + 60 - 1) / 60;
    }
}
