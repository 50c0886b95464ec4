/*
 * Carries two flags, fixed at construction and read through isNextEnabled and isPreviousEnabled;
 * the fields are final and package-visible, so classes in this package can also read them
 * directly.
 */
package com.dorvofen.lbs.library.event;

/**
 * Event carrying whether the Next and Previous buttons are enabled
 */
public class NavigationMenuEnabledEvent {

    final boolean nextEnabled;
    final boolean previousEnabled;

    public NavigationMenuEnabledEvent(boolean nextEnabled, boolean previousEnabled) {
        this.nextEnabled = nextEnabled;
        this.previousEnabled = previousEnabled;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public boolean isPreviousEnabled() {
        return previousEnabled;
    }
}
