/*
 * Carries the int position of an item chosen in the action bar navigation, set once at
 * construction.
 */
package com.dorvofen.lbs.library.event;

public class ActionBarNavigationItemSelectedEvent {
    private int position;

    public ActionBarNavigationItemSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
