/*
 * Queues analytics posts on one shared single-thread executor. Batches therefore go out one after
 * another, never in parallel, in the order addEvents was called.
 */
package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.ServerUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends cached analytics events to the server.
 */
public final class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";
    private static final Executor SENDER = Executors.newSingleThreadExecutor();

    private AnalyticsUtils() {
    }

    /**
     * Posts each event's body (signed) to its url, in order, on a background thread. Events without a
     * body are skipped; a failed post is logged and the next event is sent.
     */
    public static void addEvents(Context context, List<? extends Event> events) {
        // The background task keeps the application context rather than the caller's. It falls
        // back to the given context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The list is copied now, so later changes to the caller's list do not change what is
        // sent; the events themselves are shared.
        final List<Event> toSend = new ArrayList<Event>(events);
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                for (Event event : toSend) {
                    if (event.getBody() == null) {
                        continue;
                    }
                    try {
                        // Each post runs synchronously on the worker thread, so a slow server
                        // delays every later event, including those in later batches.
                        ServerUtilities.post(appContext, event.getUrl(), event.getBody(), false);
                    } catch (Exception e) {
                        PwLog.e(TAG, "Could not send an analytic event to " + event.getUrl() + ": " + e);
                    }
                }
            }
        });
    }
}
