package com.dorvofen.lbs.library.event;

/**
 * Event fired when the Progress Bar state is changed, "visible" is a boolean that indicates if
 * Progress bar is visible or not
 */
public class SetSupportProgressBarIndeterminateVisibilityEvent {

    /**
     * The flag is fixed at construction, so each visibility change needs a new event.
     */
    private boolean visible;

    public SetSupportProgressBarIndeterminateVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
