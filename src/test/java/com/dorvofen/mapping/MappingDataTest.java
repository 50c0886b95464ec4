/*
 * Checks how PwMappingModule gets building and point data for building 101: first from
 * StandInServer, and then from the copies stored on the device once StandInServer.failPath makes
 * requests fail. Each test begins with Support.start, which calls StandInServer.reset, and reads
 * data through Support's blocking helpers or the module's background calls. MappingFactory's
 * stores are used both to check what was stored and to plant an older or newer stored copy before
 * a network load runs.
 */
package com.dorvofen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Picture;

import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwFloorResource;
import com.dorvofen.mapping.model.PwPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

/** Jobs 1 and 2: a building's floors and points, from the network and then from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MappingDataTest {

    @Test
    public void floorsComeFromTheNetworkThenFromTheCache() {
        Context context = Support.start();
        PwBuilding building = Support.building(context, 101);
        assertEquals("North Hall", building.getName());
        assertEquals(2, building.getFloors().size());
        assertEquals(1012, building.getFloors().get(1).getId());
        assertTrue(building.getFloors().get(0).getResources().get(0).getSvgUrl().endsWith("/files/north-1.svg"));

        // From here on every building request gets 500, so the equal building returned must come
        // from storage.
        StandInServer.failPath("/mapping/buildings", 500);
        assertEquals(building, Support.building(context, 101));
    }

    @Test
    public void aBuildingWithAFloorImageIsFoundInASetByItsCachedCopy() {
        Context context = Support.start();
        PwBuilding shown = Support.building(context, 101);
        // Sets a picture on the shown copy only; the set lookup still finds the cached copy, so
        // equals and hashCode must not depend on the picture.
        shown.getFloors().get(0).getResources().get(0).setPicture(new Picture());
        StandInServer.failPath("/mapping/buildings", 500);
        assertTrue(new HashSet<>(Collections.singleton(shown)).contains(Support.building(context, 101)));
    }

    @Test
    public void readingStoredSvgsLeavesNoFilesOpen() throws Exception {
        Context context = Support.start();
        DataStore.SVGStore svgs = MappingFactory.getSvgStore();
        svgs.writeSVGToStorage(context, "http://old/a.svg", "<svg/>");
        // Counts this process's open descriptors through /proc/self/fd, which exists only on
        // Linux. The 100 reads may add fewer than 50, so a read that kept its file open each time
        // would fail the check.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals("<svg/>", svgs.getSVGFromStorage(context, "http://old/a.svg"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    @Test
    public void failedFloorAndPointLoadsWithNothingStoredAreReported() {
        Context context = Support.start();
        StandInServer.failPath("/mapping/buildings", 500);
        // "none" marks an untouched slot, so the wait can tell a callback that delivered null from
        // one that never ran.
        final Object[] result = {"none", "none"};
        PwMappingModule.getInstance().getBuildingDataByIdInBackground(context, 101, b -> result[0] = b);
        PwMappingModule.getInstance().getPOIDataInBackground(context, 101, p -> result[1] = p);
        Support.await(() -> result[0] == null && result[1] == null);
    }

    /** Cache rule: the network copy replaces the stored one only when its floors are newer. */
    @Test
    public void onlyNewerNetworkDataReplacesTheCache() throws Exception {
        Context context = Support.start();
        DataStore.SVGStore svgs = MappingFactory.getSvgStore();
        svgs.writeSVGToStorage(context, "http://old/a.svg", "<svg/>");
        // A stored copy whose floors carry lastUpdated 1000 loses to the network data: the
        // returned and stored names both become North Hall, and its floors' old SVG file is
        // deleted.
        MappingFactory.getMapDataStore().putMapDataInStorage(context, stored("Older copy", 1000L));
        assertEquals("North Hall", Support.building(context, 101).getName());
        assertEquals("North Hall", MappingFactory.getMapDataStore().getMapDataFromStorage(context, 101).getName());
        // The file name comes from getHashedUrl, the same derivation the store uses when writing.
        assertFalse("old floor svgs are dropped", context.getFileStreamPath(DataStore.SVGStoreImp.getHashedUrl("http://old/a.svg")).exists());

        // With a lastUpdated larger than the network floors' value, the stored copy is kept and
        // returned instead.
        MappingFactory.getMapDataStore().putMapDataInStorage(context, stored("Newer copy", 4102444800000L));
        assertEquals("Newer copy", Support.building(context, 101).getName());
        assertEquals("Newer copy", MappingFactory.getMapDataStore().getMapDataFromStorage(context, 101).getName());
    }

    /**
     * Two floors, ids 1011 and 1012 at levels 1 and 2, each with one resource pointing at the same
     * old SVG URL.
     */
    private static PwBuilding stored(String name, long lastUpdated) {
        PwBuilding building = new PwBuilding(101, name, 40f, -74f, "Somewhere");
        for (int i = 0; i < 2; i++) {
            PwFloor floor = new PwFloor(1011 + i, i + 1, "Level", new PwCoordinateSpace(1000, 800), lastUpdated);
            floor.getResources().add(new PwFloorResource(1, "http://old/a.svg", 0, lastUpdated));
            building.getFloors().add(floor);
        }
        return building;
    }

    @Test
    public void pointsComeFromTheNetworkAndAreCached() {
        Context context = Support.start();
        List<PwPoint> points = Support.points(context, 101);
        PwPoint cafe = Support.point(points, 1006);
        assertEquals("Cafe", cafe.getName());
        assertEquals(1, cafe.getLevel());
        assertEquals(1011, cafe.getFloorId());
        assertTrue(cafe.isPOI());
        // The last point is on level 2, so points from both floors are returned.
        assertEquals(2, points.get(points.size() - 1).getLevel());
        assertNotNull(MappingFactory.getPOIDataStore().getFromStorage(context, 101));
    }
}
