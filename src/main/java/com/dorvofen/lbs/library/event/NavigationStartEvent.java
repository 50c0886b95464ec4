/*
 * Bundles the start and end PwPoint of a route with a BlueDot instance into one event; all three
 * references are set only in the constructor, are never checked for null, and are returned as
 * given.
 */
package com.dorvofen.lbs.library.event;

import com.dorvofen.bluedot.BlueDot;
import com.dorvofen.mapping.model.PwPoint;

public class NavigationStartEvent {

    private PwPoint startPoint;
    private PwPoint endPoint;
    private BlueDot blueDot;

    public NavigationStartEvent(PwPoint startPoint, PwPoint endPoint, BlueDot blueDot) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.blueDot = blueDot;
    }

    public PwPoint getStartPoint() {
        return startPoint;
    }

    public PwPoint getEndPoint() {
        return endPoint;
    }

    public BlueDot getBlueDot() {
        return blueDot;
    }
}
