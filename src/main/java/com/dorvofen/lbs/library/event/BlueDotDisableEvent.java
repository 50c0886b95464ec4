package com.dorvofen.lbs.library.event;

/**
 * Event fired to turn off and hide the BlueDot
 */
public class BlueDotDisableEvent {
}
