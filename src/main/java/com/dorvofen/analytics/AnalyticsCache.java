/*
 * Keeps analytic events in a local SQLite table until they are sent. Every non-private method is
 * synchronized on the cache and reaches the database through getDatabase. Events go in as
 * AnalyticEvent content values and come back as AnalyticEvent objects built from cursor rows,
 * oldest first. Clearing deletes every row in one statement.
 */
package com.dorvofen.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvofen.core.internal.Event;

import java.util.ArrayList;

/**
 * Analytic events waiting to be sent, kept in an SQLite table whose columns follow
 * {@link Event}'s order, then eventname and parameters.
 */
class AnalyticsCache {
    private static final String DATABASE = "com.dorvofen.analytics.db";
    private static final String TABLE = "events";
    /**
     * getAllEvents selects in this order, so changing it changes which value each cursor column
     * holds when AnalyticEvent reads the row.
     */
    private static final String COLUMNS = Event.COLUMN_ID + ", " + Event.COLUMN_URL + ", " + Event.COLUMN_BODY + ", "
            + Event.COLUMN_SESSION_ID + ", " + Event.COLUMN_TYPE + ", eventname, parameters";

    private Context mContext;
    private Helper mHelper;

    synchronized void addEvent(Context context, AnalyticEvent event) {
        getDatabase(context).insert(TABLE, null, event.toAnalyticContentValues());
    }

    synchronized long getCacheSize(Context context) {
        // Counts rows with a count query instead of loading them.
        return DatabaseUtils.queryNumEntries(getDatabase(context), TABLE);
    }

    synchronized ArrayList<AnalyticEvent> getAllEvents(Context context) {
        ArrayList<AnalyticEvent> events = new ArrayList<AnalyticEvent>();
        // Ordering by the autoincrement id returns events in the order they were inserted.
        Cursor c = getDatabase(context).rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY "
                + Event.COLUMN_ID, null);
        try {
            while (c.moveToNext()) {
                events.add(new AnalyticEvent(c));
            }
        } finally {
            // The finally block closes the cursor even when building an AnalyticEvent throws.
            c.close();
        }
        return events;
    }

    synchronized void removeAllEvents(Context context) {
        // A null where-clause deletes every row.
        getDatabase(context).delete(TABLE, null, null);
    }

    private SQLiteDatabase getDatabase(Context context) {
        // The helper is bound to one application context, compared by reference. Calls from the
        // same app reuse the helper; a different application context replaces it.
        if (mHelper == null || mContext != context.getApplicationContext()) {
            mContext = context.getApplicationContext();
            mHelper = new Helper(mContext);
        }
        // The first open creates the table through onCreate. Later calls return the helper's
        // already open database.
        return mHelper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1. onUpgrade is empty, so raising this number would leave the
            // existing table unchanged.
            super(context, DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids are never reused, which keeps ordering by id the same as insertion
            // order even after rows are deleted.
            db.execSQL("CREATE TABLE " + TABLE + " (" + Event.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Event.COLUMN_URL + " TEXT, " + Event.COLUMN_BODY + " TEXT, " + Event.COLUMN_SESSION_ID
                    + " TEXT, " + Event.COLUMN_TYPE + " INTEGER, eventname TEXT, parameters TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
