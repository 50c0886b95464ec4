/*
 * Shared helpers for the Robolectric venue screen tests: starting and tracking activities,
 * rotating them, loading a venue through its splash, running the main looper and drawing frames.
 * Every activity started through start or turn is kept in OPEN until closeAll, which each test's
 * @After calls. loadVenue opens the splash and polls until it starts the venue intent, and
 * northHall opens VenueActivity with that intent. holdBackgroundWork and letLateWorkEnd go
 * together, to test work that finishes after its screen has closed.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.mapping.NamespaceAwareSaxParserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the venue screen tests: load a venue as the app does, wait for background work.
 * Floor plans need a namespace-aware SAX parser, as Android's is.
 */
public final class Screens {
    static {
        // The static block runs when Screens is first used, which every test here does before any
        // floor plan is parsed.
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxParserFactory.class.getName());
    }

    /**
     * Controllers from start and turn; the list is static and shared by all tests, so closeAll
     * must empty it after each one.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Starts the activity; {@link #closeAll} ends it after the test. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    /** Turns the phone: the activity saves its state and is re-created from it in landscape. */
    public static <T extends Activity> ActivityController<T> turn(Class<T> type, ActivityController<T> controller) {
        Bundle state = new Bundle();
        // The state is saved before the old activity is destroyed, and the controller leaves OPEN
        // so closeAll does not close it again.
        controller.saveInstanceState(state).pause().stop().destroy();
        OPEN.remove(controller);
        // "+land" adds landscape to the current configuration for activities built after this
        // call.
        RuntimeEnvironment.setQualifiers("+land");
        // The new activity gets the same intent and the saved bundle, as after a real rotation.
        ActivityController<T> turned = Robolectric.buildActivity(type, controller.getIntent()).setup(state);
        OPEN.add(turned);
        return turned;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /**
     * Destroys what the test started: the event bus is static, so a resumed screen of one test
     * would otherwise get the next test's events.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            controller.close();
        }
        // Emptied so the next test does not close these controllers a second time.
        OPEN.clear();
    }

    /**
     * A slow network: AsyncTask's one-at-a-time queue waits until the returned latch is counted
     * down, so loads a screen starts meanwhile end only after that.
     */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch held = new CountDownLatch(1);
        // The blocking task takes the serial executor's one running slot, so tasks queued on it
        // after this wait for the latch.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the task then ends and frees the queue.
                Thread.currentThread().interrupt();
            }
        });
        return held;
    }

    /**
     * After a screen was closed: lets its background work end and post back (1.5 s of real time, the
     * main looper's clock 3 s on), so what reaches the closed screen runs inside the test.
     */
    public static void letLateWorkEnd() throws InterruptedException {
        // Sleeps between idles give real background threads time to post their results, which the
        // next idle then runs.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds (real background threads keep going). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 s of wall-clock time; the deadline is checked only after the condition was false, and
        // the assertion then fails the test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The short sleep lets background threads move on between looper passes.
            Thread.sleep(20);
        }
    }

    /**
     * Lets a second of animations run: Robolectric draws no frames itself, and views that settle in
     * computeScroll (drawer, sliding panel) move only when drawn.
     */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap at least 1 by 1, since createBitmap rejects a zero
        // size before the window is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // 20 passes of 50 ms of looper time make the second, and each draw gives views that settle
        // in computeScroll one step.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
        // A last idle runs whatever the final draw posted.
        ShadowLooper.idleMainLooper();
    }

    static PwBuilding building(String contentId) {
        // Looks up the building by its content id, as northHall does with "bld-north".
        return new PwLbsCmeService(RuntimeEnvironment.getApplication()).findLbsBuildingByBuildingId(contentId);
    }

    static Intent splashIntent(PwBuilding building) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra(SplashScreenActivity.ARG_KEY_CME_BUILDING, building);
    }

    /** North Hall's venue screen, loaded through its splash as the app does, with its first frames run. */
    static VenueActivity northHall() throws Exception {
        VenueActivity activity = open(VenueActivity.class, loadVenue(building("bld-north")));
        frames(activity);
        return activity;
    }

    /** Runs the splash screen for the building and returns the intent it starts. */
    static Intent loadVenue(PwBuilding building) throws Exception {
        final SplashScreenActivity splash = open(SplashScreenActivity.class, splashIntent(building));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued so the get below can take it; the splash stays in
                // OPEN and closes with the rest.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }
}
