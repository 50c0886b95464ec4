/*
 * Checks that Utils.executeRunnableInCoreService turns a Runnable class into a started CoreService
 * intent. It also checks that the service, once created and handed that intent, builds the
 * runnable through its constructor and runs it off the main thread. Each runnable reports through
 * the shared RUNS queue, which the test thread drains with a timeout because the run happens on
 * another thread. Services are queued in call order, so each runNextStartedService call consumes
 * one intent and one result.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreServiceTest {

    /**
     * Static so that instances the service constructs itself can reach it, and blocking so the
     * test thread can wait for a result posted from the worker thread.
     */
    static final LinkedBlockingQueue<String> RUNS = new LinkedBlockingQueue<String>();

    public static class WithArgs implements Runnable {
        private final Bundle mArgs;
        private final Context mContext;

        public WithArgs(Context context, Bundle args) {
            mContext = context;
            mArgs = args;
        }

        @Override
        public void run() {
            // Packs three facts into one string: the bundle value, whether a context was passed,
            // and whether the current looper differs from the main one; for the test's arguments
            // that gives args:venue-1:true:true.
            RUNS.add("args:" + mArgs.getString("ARG_VENUE_GUID") + ":" + (mContext != null)
                    + ":" + (Looper.myLooper() != Looper.getMainLooper()));
        }
    }

    /**
     * Has only a context constructor, covering the case where no bundle is passed to
     * executeRunnableInCoreService.
     */
    public static class ContextOnly implements Runnable {
        public ContextOnly(Context context) {
        }

        @Override
        public void run() {
            RUNS.add("context");
        }
    }

    @Test
    public void runnablesAreBuiltWithTheirConstructorAndRunOffTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("ARG_VENUE_GUID", "venue-1");
        Utils.executeRunnableInCoreService(app, WithArgs.class, args);
        Utils.executeRunnableInCoreService(app, ContextOnly.class);

        assertEquals("args:venue-1:true:true", runNextStartedService(app));
        assertEquals("context", runNextStartedService(app));
    }

    private static String runNextStartedService(Application app) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the test creates the service and delivers
        // the intent itself, with flags 0 and start id 1.
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        // Waits up to five seconds since the runnable reports from another thread; a null result
        // means it never ran.
        String run = RUNS.poll(5, TimeUnit.SECONDS);
        assertTrue("runnable did not run", run != null);
        return run;
    }
}
