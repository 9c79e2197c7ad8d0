/*
 * Manages the app's SQLite database through the platform's SQLiteOpenHelper, at schema version 7.
 * A fresh install runs onCreate, which builds the four tables. An upgrade first drops and rebuilds
 * the contact table and drops two legacy tables. When the old version is exactly the greenDAO
 * schema version, the upgrade also moves rows from the separate "call-statistics-db" file into the
 * new statistics tables, using restoreFromGreenDao and the inner helper. It then reruns onCreate,
 * which is harmless because every statement uses CREATE TABLE IF NOT EXISTS.
 */
package com.ralnonex.Service.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnonex.utils.Log;

/**
 * Owns the "ralnonex" database: it creates the location, friendfamily and statistics tables, and on
 * an upgrade from the older "call-statistics-db" file it copies the statistics across.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Kept from the constructor because restoreFromGreenDao needs it to open the second database
     * file.
     */
    private Context context;
    /**
     * Database name.
     */
    private static final String DATABASE_NAME = "ralnonex";

    /**
     * Public name of a legacy table that no statement here creates; onUpgrade drops it.
     */
    public static final String CALL_EVENTS_TABLE_NAME = "events";

    /**
     * Public name of a second legacy table that onUpgrade drops and nothing here recreates.
     */
    public static final String DAY_AGGREGATED_TABLE_NAME = "day_aggregate";

    private static final String TAG = "DBHelper";

    /**
     * onUpgrade never drops this table, so stored locations survive an upgrade. onCreate creates
     * it only when it is missing.
     */
    private static final String LOCATION_CREATE = "CREATE TABLE IF NOT EXISTS locations ("
            + "long DOUBLE NOT NULL,"
            + "lat DOUBLE NOT NULL,"
            + "occurrences INTEGER NOT NULL , "
            + "last TIMESTAMP NOT NULL,"
            + "remembered INTEGER NOT NULL"
            + ");";


    /**
     * onUpgrade drops and recreates this table on every upgrade, so its rows do not survive one.
     */
    private static final String FRIEND_CREATE = "CREATE TABLE IF NOT EXISTS friendfamily ("
            + "contact_id TEXT NOT NULL,"
            + "contact_display_name TEXT NOT NULL,"
            + "contact_type INTEGER NOT NULL , "
            + "contact_state INTEGER NOT NULL , "
            + "contact_talk_time INTEGER, "
            + "photo_url TEXT NOT NULL, "
            + "contact_exposure INTEGER"
            + ");";

    /**
     * DATE is the primary key, so each DATE value holds one row. Unlike in CALL_STATISTICS,
     * SUGGESTIONS_LAUNCHED may be NULL here.
     */
    private static final String DAIILY_ACCUMULATE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + "'DAILY_ACCUMULATIVE_STATISTICS' "
            + "("
            + "'DATE' INTEGER PRIMARY KEY ,"
            + "'RED_PERIOD' INTEGER NOT NULL ,"
            + "'YELLOW_PERIOD' INTEGER NOT NULL ,"
            + "'GREEN_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_YELLOW_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_GREEN_PERIOD' INTEGER NOT NULL ,"
            + "'CALL_DURATION' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_EARPICE_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_HEADSET_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_SPEAKER_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_BLUETOOTH_PERIOD' INTEGER NOT NULL ,"
            + "'TOTAL_ABSORBED_TRI' REAL NOT NULL ,"
            + "'TOTAL_NOT_ABSORBED_TRI' REAL NOT NULL ,"
            + "'EARPIECE_PERIOD' INTEGER NOT NULL ,"
            + "'HEADSET_PERIOD' INTEGER NOT NULL ,"
            + "'SPEAKER_PERIOD' INTEGER NOT NULL ,"
            + "'BLUETOOTH_PERIOD' INTEGER NOT NULL ,"
            + "'FEEDBACKS_NUMBER' INTEGER NOT NULL ,"
            + "'SUGGESTIONS_NUMBER' INTEGER NOT NULL ,"
            + "'SUGGESTIONS_LAUNCHED' INTEGER,"
            + "'PRECALL_ALERT_NUMBER' INTEGER NOT NULL "
            + ");";

    /**
     * CALL_START_TIME is the primary key, so two calls with the same start time cannot both be
     * stored.
     */
    private static final String STATISTICS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + "'CALL_STATISTICS' "
            + "("
            + "'CALL_START_TIME' INTEGER PRIMARY KEY ,"
            + "'RING_START_TIME' INTEGER NOT NULL ,"
            + "'CALL_END_TIME' INTEGER NOT NULL ,"
            + "'IS_OUTGOING' INTEGER NOT NULL ,"
            + "'RING_DURATION' INTEGER NOT NULL ,"
            + "'CALL_DURATION' INTEGER NOT NULL ,"
            + "'RED_PERIOD' INTEGER NOT NULL ,"
            + "'YELLOW_PERIOD' INTEGER NOT NULL ,"
            + "'GREEN_PERIOD' INTEGER NOT NULL ,"
            + "'GREY_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_YELLOW_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_GREEN_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_EARPICE_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_HEADSET_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_SPEAKER_PERIOD' INTEGER NOT NULL ,"
            + "'ABSORBED_RED_BLUETOOTH_PERIOD' INTEGER NOT NULL ,"
            + "'TOTAL_ABSORBED_TRI' REAL NOT NULL ,"
            + "'TOTAL_NOT_ABSORBED_TRI' REAL NOT NULL ,"
            + "'EARPIECE_PERIOD' INTEGER NOT NULL ,"
            + "'HEADSET_PERIOD' INTEGER NOT NULL ,"
            + "'SPEAKER_PERIOD' INTEGER NOT NULL ,"
            + "'BLUETOOTH_PERIOD' INTEGER NOT NULL ,"
            + "'FEEDBACKS_NUMBER' INTEGER NOT NULL ,"
            + "'SUGGESTIONS_NUMBER' INTEGER NOT NULL ,"
            + "'SUGGESTIONS_LAUNCHED' INTEGER NOT NULL ,"
            + "'PRECALL_ALERT_NUMBER' INTEGER NOT NULL ,"
            + "'AFTER_FEEDBACK_TIME' INTEGER NOT NULL ,"
            + "'AUDIO_ROUTE_TYPES' TEXT NOT NULL "
            + ");";

    /**
     * Database version.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Serves both as the version the inner helper opens the old file with and as the trigger in
     * onUpgrade. An upgrade from 5 to 7 copies the old data; an upgrade from 6 to 7 does not.
     */
    private static final int GREENDAO_SCHEMA_VERSION = 5;

    /**
     * @param context - the context.
     */
    public DBHelper(Context context) {
        // Raising DATABASE_VERSION makes the framework call onUpgrade with the stored and new
        // versions the next time the database is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private void restoreFromGreenDao(SQLiteDatabase db) {
        Log.d(TAG, "restoreFromGreenDao()");
        GreenDaoDBHelper greenDaoDBHelper = new GreenDaoDBHelper(context);
        // Opens the old "call-statistics-db" file separately from db; it is closed at the end of
        // this method.
        SQLiteDatabase oldDb = greenDaoDBHelper.getReadableDatabase();

        // Creating both tables in the old file with IF NOT EXISTS means the SELECTs below always
        // find a table. A file that lacked them yields zero rows, and nothing is copied.
        oldDb.execSQL(STATISTICS_CREATE);
        oldDb.execSQL(DAIILY_ACCUMULATE_CREATE);
        Cursor cursor = oldDb.rawQuery("SELECT * FROM CALL_STATISTICS;", null);
        Log.i(TAG, "CALL_STATISTICS rows = " + Integer.toString(cursor.getCount()));
        // The daily statistics are only copied when there were call statistics to copy
        if (cursor.getCount() > 0) {
            // A cursor starts before its first row. The do-while loop depends on the count check
            // above to be sure a first row exists.
            cursor.moveToFirst();
            do {
                ContentValues values = new ContentValues();
                // Each column is found by name, so the column order in the old file does not
                // matter. Each value is read with a getter that matches its type in
                // STATISTICS_CREATE.
                values.put("CALL_START_TIME", cursor.getLong(cursor.getColumnIndex("CALL_START_TIME")));
                values.put("RING_START_TIME", cursor.getLong(cursor.getColumnIndex("RING_START_TIME")));
                values.put("CALL_END_TIME", cursor.getLong(cursor.getColumnIndex("CALL_END_TIME")));
                values.put("IS_OUTGOING", cursor.getInt(cursor.getColumnIndex("IS_OUTGOING")));
                values.put("RING_DURATION", cursor.getInt(cursor.getColumnIndex("RING_DURATION")));
                values.put("CALL_DURATION", cursor.getInt(cursor.getColumnIndex("CALL_DURATION")));
                values.put("RED_PERIOD", cursor.getInt(cursor.getColumnIndex("RED_PERIOD")));
                values.put("YELLOW_PERIOD", cursor.getInt(cursor.getColumnIndex("YELLOW_PERIOD")));
                values.put("GREEN_PERIOD", cursor.getInt(cursor.getColumnIndex("GREEN_PERIOD")));
                values.put("GREY_PERIOD", cursor.getInt(cursor.getColumnIndex("GREY_PERIOD")));
                values.put("ABSORBED_RED_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_RED_PERIOD")));
                values.put("ABSORBED_YELLOW_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_YELLOW_PERIOD")));
                values.put("ABSORBED_GREEN_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_GREEN_PERIOD")));
                values.put("ABSORBED_RED_EARPICE_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_RED_EARPICE_PERIOD")));
                values.put("ABSORBED_RED_HEADSET_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_RED_HEADSET_PERIOD")));
                values.put("ABSORBED_RED_SPEAKER_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_RED_SPEAKER_PERIOD")));
                values.put("ABSORBED_RED_BLUETOOTH_PERIOD", cursor.getInt(cursor.getColumnIndex("ABSORBED_RED_BLUETOOTH_PERIOD")));
                values.put("TOTAL_ABSORBED_TRI", cursor.getDouble(cursor.getColumnIndex("TOTAL_ABSORBED_TRI")));
                values.put("TOTAL_NOT_ABSORBED_TRI", cursor.getDouble(cursor.getColumnIndex("TOTAL_NOT_ABSORBED_TRI")));
                values.put("EARPIECE_PERIOD", cursor.getInt(cursor.getColumnIndex("EARPIECE_PERIOD")));
                values.put("HEADSET_PERIOD", cursor.getInt(cursor.getColumnIndex("HEADSET_PERIOD")));
                values.put("SPEAKER_PERIOD", cursor.getInt(cursor.getColumnIndex("SPEAKER_PERIOD")));
                values.put("BLUETOOTH_PERIOD", cursor.getInt(cursor.getColumnIndex("BLUETOOTH_PERIOD")));
                values.put("FEEDBACKS_NUMBER", cursor.getInt(cursor.getColumnIndex("FEEDBACKS_NUMBER")));
                values.put("SUGGESTIONS_NUMBER", cursor.getInt(cursor.getColumnIndex("SUGGESTIONS_NUMBER")));
                values.put("SUGGESTIONS_LAUNCHED", cursor.getInt(cursor.getColumnIndex("SUGGESTIONS_LAUNCHED")));
                values.put("PRECALL_ALERT_NUMBER", cursor.getInt(cursor.getColumnIndex("PRECALL_ALERT_NUMBER")));
                values.put("AFTER_FEEDBACK_TIME", cursor.getLong(cursor.getColumnIndex("AFTER_FEEDBACK_TIME")));
                values.put("AUDIO_ROUTE_TYPES", cursor.getString(cursor.getColumnIndex("AUDIO_ROUTE_TYPES")));
                // insert returns -1 instead of throwing when a row conflicts, such as a
                // CALL_START_TIME already present, so the loop carries on with the next row.
                db.insert("CALL_STATISTICS", null, values);
                Log.i(TAG, "1 row copied");
            } while (cursor.moveToNext());

            // The call-statistics cursor is closed before the variable is reused for the daily
            // query.
            cursor.close();
            cursor = oldDb.rawQuery("SELECT * FROM DAILY_ACCUMULATIVE_STATISTICS;", null);
            Log.i(TAG, "DAIILY_ACCUMULATE_CREATE rows = " + Integer.toString(cursor.getCount()));
            if (cursor.getCount() > 0) {
                // Daily rows are copied generically under the old file's own column names, so
                // every such name must also exist in the new DAILY_ACCUMULATIVE_STATISTICS table.
                String[] colNames = cursor.getColumnNames();
                cursor.moveToFirst();
                do {
                    ContentValues values = new ContentValues();
                    cursor.getColumnCount();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // DATE is read as a long, the REAL _TRI totals as doubles and every
                        // other column as a long.
                        if (colNames[i].equals("DATE")) {
                            Log.i(TAG, "puting " + colNames[i] + ": " + cursor.getLong(i));
                            values.put(colNames[i], cursor.getLong(i));
                        } else if (colNames[i].endsWith("_TRI")) {
                            Log.i(TAG, "puting " + colNames[i] + ": " + cursor.getDouble(i));
                            values.put(colNames[i], cursor.getDouble(i));
                        } else {
                            Log.i(TAG, "puting " + colNames[i] + ": " + cursor.getLong(i));
                            values.put(colNames[i], cursor.getLong(i));
                        }
                    }
                    // Returns the new row id, or -1 if the insert failed, for instance on a DATE
                    // that is already present.
                    long row = db.insert("DAILY_ACCUMULATIVE_STATISTICS", null, values);
                    Log.i(TAG, "1 row copied, id="+row);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Reads the daily table back from the new database only to log what now sits there.
            // The loop below writes nothing.
            cursor = db.rawQuery("SELECT * FROM DAILY_ACCUMULATIVE_STATISTICS;", null);
            Log.i(TAG, "DAILY_ACCUMULATIVE_STATISTICS rows = " + Integer.toString(cursor.getCount()));
            if (cursor.getCount() > 0) {
                String[] colNames = cursor.getColumnNames();
                cursor.moveToFirst();
                do {
                    cursor.getColumnCount();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (colNames[i].equals("DATE")) {
                            Log.i(TAG, "puting " + colNames[i] + ": " + cursor.getLong(i));
                        } else {
                            Log.d(TAG, "KEY: " + colNames[i] + ": " + cursor.getInt(i));
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Called with the new database once both copies have finished.
            StatisticsDBInterface.getLastWeekStatistics(db);
        }
        // Closes whichever cursor is current: the read-back cursor on db after a copy, or the
        // CALL_STATISTICS cursor when that table was empty.
        cursor.close();
        oldDb.close();
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LOCATION_CREATE);
        Log.i(TAG, "friend create: " + FRIEND_CREATE);
        db.execSQL(FRIEND_CREATE);
        db.execSQL(STATISTICS_CREATE);
        db.execSQL(DAIILY_ACCUMULATE_CREATE);
    }

    /**
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only friendfamily, events and day_aggregate are dropped below. The locations and both
        // statistics tables keep their rows.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS  friendfamily");
        // Recreated at once, so the table exists even before onCreate runs at the end.
        db.execSQL(FRIEND_CREATE);
        db.execSQL("DROP TABLE IF EXISTS  events");
        db.execSQL("DROP TABLE IF EXISTS  day_aggregate");

        if (oldVersion == GREENDAO_SCHEMA_VERSION)
        {
            // The target tables must exist before restoreFromGreenDao inserts into db; the copy
            // would fail without them.
            db.execSQL(STATISTICS_CREATE);
            db.execSQL(DAIILY_ACCUMULATE_CREATE);
            restoreFromGreenDao(db);
        }

        // Recreates any table still missing, such as locations, with IF NOT EXISTS. It never
        // touches tables that already exist.
        onCreate(db);
    }

    /**
     * Opens the old statistics file under its own name and version, so restoreFromGreenDao can
     * read it without going through this class's schema.
     */
    class GreenDaoDBHelper extends SQLiteOpenHelper {

        public GreenDaoDBHelper(Context context) {
            super(context, "call-statistics-db", null, GREENDAO_SCHEMA_VERSION);
        }

        /**
         * Left empty on purpose: if the old file does not exist, opening it creates an empty
         * database, and restoreFromGreenDao then adds the two tables and finds no rows.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Empty, so opening the old file never changes its existing tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
