/*
 * Carries the PwPoint chosen as a navigation destination, stored once in the constructor and
 * returned unchanged by its getter.
 */
package com.dorvofen.lbs.library.event;

import com.dorvofen.mapping.model.PwPoint;

public class NavigationSelectEvent {
    private PwPoint destinationPointOfInterest;

    public NavigationSelectEvent(PwPoint destinationPointOfInterest) {
        this.destinationPointOfInterest = destinationPointOfInterest;
    }

    public PwPoint getDestinationPointOfInterest() {
        return destinationPointOfInterest;
    }
}
