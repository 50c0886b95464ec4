/*
 * Wraps one MapData value, set in the constructor and returned unchanged by getMapData.
 */
package com.dorvofen.lbs.library.event;

import com.dorvofen.lbs.library.model.MapData;

public class MapDataRetrievedEvent {
    private MapData mapData;

    public MapDataRetrievedEvent(MapData mapData) {
        this.mapData = mapData;
    }

    public MapData getMapData() {
        return mapData;
    }
}
