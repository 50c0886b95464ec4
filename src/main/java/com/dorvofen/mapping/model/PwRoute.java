/*
 * Carries a route's points; getPoints returns the held list itself, or null when none was filled
 * in.
 */
package com.dorvofen.mapping.model;

import java.util.ArrayList;

/**
 * A route from the mapping server: its points in travel order (Gson model).
 */
public class PwRoute {

    private ArrayList<PwPoint> points;

    public ArrayList<PwPoint> getPoints() {
        return points;
    }
}
