/*
 * Stopwatch on the monotonic elapsedRealtime clock, started when the event is built. mElapsed adds
 * up finished running spans, mStart marks when the current span began, and mRunning tells whether
 * a span is open. buildBody adds the current duration to the base body's event data.
 */
package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytic event that measures how long it ran, pauses excluded. Its body carries the duration in
 * whole seconds.
 */
class TimedAnalyticEvent extends AnalyticEvent {
    private long mStart;
    private long mElapsed;
    private boolean mRunning;

    TimedAnalyticEvent(String sessionId, String namespace) {
        super(sessionId, namespace);
        mStart = SystemClock.elapsedRealtime();
        mRunning = true;
    }

    void pause() {
        if (mRunning) {
            // pause and resume ignore repeated calls. Example: started at 1000 ms and paused at
            // 4500 ms gives mElapsed 3500; a second pause adds nothing.
            mElapsed += SystemClock.elapsedRealtime() - mStart;
            mRunning = false;
        }
    }

    void resume() {
        if (!mRunning) {
            mStart = SystemClock.elapsedRealtime();
            mRunning = true;
        }
    }

    void end() {
        // end only pauses, so a later resume keeps counting.
        pause();
    }

    /**
     * @return the time run so far in whole seconds
     */
    long duration() {
        long elapsed = mElapsed + (mRunning ? SystemClock.elapsedRealtime() - mStart : 0);
        // Integer division truncates: 3500 ms of running time gives 3, and anything under a second
        // gives 0.
        return elapsed / 1000;
    }

    @Override
    public String buildBody(Context context, Location location) {
        String body = super.buildBody(context, location);
        if (body == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(body);
            // getJSONObject throws when the base body has no event data object, and the catch then
            // returns null.
            obj.getJSONObject(JSON_KEY_EVENT_DATA).put("duration", duration());
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
