/*
 * Static helpers for filtering points by floor level and finding a building's floor by level.
 */
package com.dorvofen.mapping;

import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class PwMappingUtils {

    /**
     * Returns a new list of entries marked as POIs on the given level, empty for a null or empty
     * input.
     */
    public static List<PwPoint> getPOIsForCurrentFloorLevel(int currentFloorLevel, List<PwPoint> poiList) {
        List<PwPoint> filtered = new ArrayList<PwPoint>();
        if (poiList != null && !poiList.isEmpty()) {

            for (PwPoint entry : poiList) {
                // Every entry's display flag is cleared, including those not returned, which is
                // what lets POILayer's draw pass start from a clean state.
                entry.setInDisplay(false);
                if (entry.isPOI()) {
                    if (entry.getLevel() == currentFloorLevel) {
                        filtered.add(entry);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Returns the first floor with the given level, or null when none matches or the building has
     * no floor list; a null building throws.
     */
    public static PwFloor getFloorByLevel(int desiredFloor, PwBuilding building) {
        if(building == null) {
            throw new IllegalArgumentException("PwBuilding data should not be null");
        } else {
            ArrayList<PwFloor> floors = building.getFloors();
            if(floors != null){
                for (PwFloor floor : floors){
                   if(floor.getLevel() == desiredFloor) {
                       return floor;
                   }
                }
            }
            return null;
        }
    }
}
