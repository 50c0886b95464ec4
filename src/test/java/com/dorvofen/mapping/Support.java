/*
 * Sets up each test's environment and gives blocking helpers over the module's asynchronous calls.
 * start must come first in a test: it starts and resets StandInServer and replaces Picasso's
 * JVM-wide singleton. It also points the SAX factory property at NamespaceAwareSaxParserFactory
 * and installs the mapping module and keys in PwCoreSession. building, points and mapView then
 * wait through await, which pumps the main looper while background threads run, and draw and
 * onScreen let tests compare pixels with floor positions.
 */
package com.dorvofen.mapping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Joins the mapping module to the core with the app's keys against the stand-in server, as the app does. */
public final class Support {

    public static Context start() {
        StandInServer.start();
        StandInServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        newPicasso();
        // Set before any SVG is parsed, because the JDK looks up the property each time a default
        // factory is created.
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxParserFactory.class.getName());
        PwCoreSession.getInstance().installModules(PwMappingModule.getInstance());
        // Keys are registered after the module is installed, in the app's order.
        PwCoreSession.getInstance().registerKeys(context, "demo-venue-app", "demo-access-key",
                "demo-signature-key", "demo-encryption-key");
        return context;
    }

    /**
     * Picasso.with keeps the first context it is given for the whole JVM: an earlier test's
     * application, maybe of another density, whose bitmaps would be drawn scaled here.
     */
    private static void newPicasso() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso old = (Picasso) singleton.get(null);
            // Cleared before shutdown, so a later Picasso.with builds a fresh instance for the
            // current application even if shutdown throws.
            singleton.set(null, null);
            if (old != null) {
                old.shutdown(); // stops its threads, then fails unregistering from the gone application
            }
        } catch (IllegalArgumentException e) {
            // Receiver not registered: see above
        } catch (ReflectiveOperationException e) {
            // Any other reflection failure fails the test at once.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until done holds. Background tasks run on real threads; the clock is
     * moved on too, as Picasso's dispatcher waits on it.
     */
    public static void await(BooleanSupplier done) {
        // Up to 400 rounds, each moving the looper clock 25 ms and sleeping 20 ms: about 10 s of
        // looper time and 8 s of real time before giving up.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever is already due before the final check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    public static PwBuilding building(Context context, long id) {
        final PwBuilding[] result = new PwBuilding[1];
        // A null building from the callback looks the same as no answer, so a failed load ends
        // here in a timeout.
        PwMappingModule.getInstance().getBuildingDataByIdInBackground(context, id, b -> result[0] = b);
        await(() -> result[0] != null);
        return result[0];
    }

    public static List<PwPoint> points(Context context, long id) {
        // Held as List<?> and cast after the wait; an element that is not a PwPoint would only
        // fail when used.
        final List<?>[] result = new List<?>[1];
        PwMappingModule.getInstance().getPOIDataInBackground(context, id, p -> result[0] = p);
        await(() -> result[0] != null);
        @SuppressWarnings("unchecked") List<PwPoint> points = (List<PwPoint>) result[0];
        return points;
    }

    public static PwPoint point(List<PwPoint> points, long id) {
        for (PwPoint p : points) {
            if (p.getId() == id) {
                return p;
            }
        }
        // If no point matches, the test fails with the id in the message.
        throw new AssertionError("no point " + id);
    }

    /** A 500 x 400 map view in a shown activity with the building's first floor loaded. */
    public static PwMapView mapView(PwBuilding building) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PwMapView map = new PwMapView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(map, new FrameLayout.LayoutParams(500, 400));
        activity.setContentView(root);
        // Measured and laid out by hand, so the map is already 500 x 400 before onCreate and
        // setMapData, with no wait for a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 500, 400);
        map.onCreate(activity, null);
        final boolean[] loaded = new boolean[1];
        // Set before setMapData so that a load completing quickly is not missed.
        map.setOnMapLoadCompleteListener(() -> loaded[0] = true);
        map.setMapData(building);
        await(() -> loaded[0]);
        return map;
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where a floor point (in floor units) is on screen after the last draw. */
    public static PointF onScreen(PwMapView map, float x, float y) {
        // Converts with the current floor's coordinate space, then normalizePointInMap rewrites p
        // in place.
        PointF p = new PointF(map.getMapData().getFloors().get(map.getCurrentFloorIndex()).getCoordinateSpace().convertX(x),
                map.getMapData().getFloors().get(map.getCurrentFloorIndex()).getCoordinateSpace().convertY(y));
        map.normalizePointInMap(p);
        return p;
    }
}
