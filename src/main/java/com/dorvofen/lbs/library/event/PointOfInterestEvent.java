/*
 * Wraps a single PwPoint for a point of interest, stored by the constructor and returned unchanged
 * by its getter.
 */
package com.dorvofen.lbs.library.event;

import com.dorvofen.mapping.model.PwPoint;

public class PointOfInterestEvent {

    private PwPoint pointOfInterest;

    public PointOfInterestEvent(PwPoint pointOfInterest) {
        this.pointOfInterest = pointOfInterest;
    }

    public PwPoint getPointOfInterest() {
        return pointOfInterest;
    }
}
