package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvofen.mapping.PwMappingModule;
import com.dorvofen.mapping.PwRouteCallback;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouteAcrossFloorsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Cafe (level 1) to Gallery (level 2) in North Hall: stairs are shorter, the accessible route takes the elevator. */
    @Test
    public void routeChangesFloorThroughStairsOrElevator() throws Exception {
        assertEquals("[1006, 1002, 1005, 1012, 1013, 1015]", ids(route(false)));
        List<PwPoint> accessible = route(true);
        assertEquals("[1006, 1002, 1003, 1004, 1011, 1014, 1013, 1015]", ids(accessible));
        assertEquals(1, accessible.get(0).getLevel());
        assertEquals(2, accessible.get(accessible.size() - 1).getLevel());
        assertTrue(accessible.get(3).isPortal() && accessible.get(4).isPortal());
    }

    private static List<PwPoint> route(boolean isAccessible) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        PwMappingModule.getInstance().getRouteInBackground(RuntimeEnvironment.getApplication(), 1006, 1015,
                new PwRouteCallback() {
                    @Override
                    public void onSuccess(ArrayList<PwRoute> routes) {
                        result.set(routes);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        result.set("failed " + errorCode + ": " + errorMessage);
                    }
                }, isAccessible);
        for (int i = 0; i < 400 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof ArrayList);
        @SuppressWarnings("unchecked")
        ArrayList<PwRoute> routes = (ArrayList<PwRoute>) result.get();
        assertEquals(1, routes.size());
        return routes.get(0).getPoints();
    }

    private static String ids(List<PwPoint> points) {
        List<Long> ids = new ArrayList<>();
        for (PwPoint p : points) {
            ids.add(p.getId());
        }
        return ids.toString();
    }
}
