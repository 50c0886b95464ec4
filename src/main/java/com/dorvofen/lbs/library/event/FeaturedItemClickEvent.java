/*
 * Carries the integer id of the point of interest whose featured item was clicked, set once at
 * construction.
 */
package com.dorvofen.lbs.library.event;

public class FeaturedItemClickEvent {
    private int pointOfInterestId;

    public FeaturedItemClickEvent(int pointOfInterestId) {
        this.pointOfInterestId = pointOfInterestId;
    }

    public int getPointOfInterestId() {
        return pointOfInterestId;
    }
}
