package com.dorvofen.mapping;

/**
 * Each method receives the previous value first and the new value second.
 */
public interface PwOnMapViewStateChangedListener {
    /**
     * called whenever floor is changed
     *
     * @param oldFloorLevel
     * @param newFloorLevel
     */
    public void onFloorChange(int oldFloorLevel, int newFloorLevel);

    /**
     * called whenever zoom level is changed
     *
     * @param oldZoomLevel
     * @param newZoomLevel
     */
    public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel);

}
