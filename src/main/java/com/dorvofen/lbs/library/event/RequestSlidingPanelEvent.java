package com.dorvofen.lbs.library.event;

/**
 * Event requesting a state change of the sliding panel.
 */
public class RequestSlidingPanelEvent {
    public RequestSlidingPanelEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    private EventType eventType;

    /**
     * Constant names are lowercase, so name-based lookups such as valueOf need that exact case.
     */
    public enum EventType {
        collapse, hide, collapseOrHide, expand
    }
}
