/*
 * Robolectric tests of the analytics module's cache and upload against StandInServer: simple
 * events are held until the 25th sends the batch, a timed event counts only its running time and
 * is uploaded when the core initialises, and a timed event under one second is dropped. Each test
 * names its events with System.nanoTime so received can pick its bodies out of the server record
 * shared with other tests. The clock is moved with ShadowSystemClock, so durations are exact
 * rather than measured.
 */
package com.dorvofen.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dorvofen.lbs.library.util.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PwAnalyticsModuleTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void eventsAreCachedAndSentTogetherAtTwentyFive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String building = "Hall-" + System.nanoTime();
        for (int i = 0; i < 24; i++) {
            Utils.sendSimpleAnalyticEvent(app, building, "Floor Viewed", "Level " + i);
        }
        // 24 events stay cached, and 200 ms later none has reached the server, so nothing is sent
        // below the threshold.
        assertEquals(24, PwAnalyticsModule.getCacheSize(app));
        Thread.sleep(200);
        assertEquals(0, received(building).size());

        // The 25th event empties the cache within the same call and all 25 are uploaded; await
        // fails unless exactly 25 arrive.
        Utils.sendSimpleAnalyticEvent(app, building, "Floor Viewed", "Level 24");
        assertEquals(0, PwAnalyticsModule.getCacheSize(app));
        List<JSONObject> bodies = await(building, 25);
        // Index 24 is the last event sent, the one for Level 24.
        JSONObject data = bodies.get(24).getJSONObject(AnalyticEvent.JSON_KEY_EVENT_DATA);
        assertEquals("com.dorvofen.venue", data.getString("namespace"));
        assertEquals("Level 24", data.getJSONObject("eventParameters").getString("Floor Viewed"));
        assertEquals("demo-venue-app", bodies.get(24).getString("applicationId"));
    }

    @Test
    public void timedEventsCountRunningTimeAndAreSentWhenTheCoreInitialises() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = "Visit-" + System.nanoTime();
        PwAnalyticsModule.startTimedEventWithParameters(app, name, Collections.singletonMap("room", "Gallery"), "ns");
        // Running time is 2 s before the pause plus 1.5 s after the resume, 3.5 s in all; the 30 s
        // paused is not counted and the duration is expected in whole seconds, 3.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PwAnalyticsModule.pauseTimedEvent(name);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        PwAnalyticsModule.resumeTimedEvent(name);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        PwAnalyticsModule.endTimedEvent(app, name, "ns");
        // Ending the event caches it rather than sending it at once.
        assertEquals(1, PwAnalyticsModule.getCacheSize(app));

        // Initialising the core flushes the cache even though it holds a single event, below the
        // batch size of 25.
        PwAnalyticsModule.getInstance().onCoreInitialized(app, false, false);
        JSONObject data = await(name, 1).get(0).getJSONObject(AnalyticEvent.JSON_KEY_EVENT_DATA);
        assertEquals(3, data.getInt("duration"));
        assertEquals("Gallery", data.getJSONObject("eventParameters").getString("room"));
        assertEquals(0, PwAnalyticsModule.getCacheSize(app));
    }

    @Test
    public void timedEventUnderOneSecondIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        PwAnalyticsModule.startTimedEventWithParameters(app, "Glance", null, "ns");
        // 999 ms is just under one second, so the ended event is neither cached nor still tracked
        // by its name.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        PwAnalyticsModule.endTimedEvent(app, "Glance", "ns");
        assertEquals(0, PwAnalyticsModule.getCacheSize(app));
        assertNull(AnalyticsModule.findEventByName("Glance"));
    }

    private static List<JSONObject> received(String eventName) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String body : StandInServer.received("analytics")) {
            JSONObject o = new JSONObject(body);
            JSONObject data = o.optJSONObject(AnalyticEvent.JSON_KEY_EVENT_DATA);
            if (data != null && eventName.equals(data.optString("eventName"))) {
                found.add(o);
            }
        }
        return found;
    }

    private static List<JSONObject> await(String eventName, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Stops at the count or after 10 seconds; the equality check then reports too few or too
        // many bodies.
        while (received(eventName).size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<JSONObject> found = received(eventName);
        assertEquals(count, found.size());
        return found;
    }
}
