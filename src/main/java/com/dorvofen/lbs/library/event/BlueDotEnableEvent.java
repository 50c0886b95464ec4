package com.dorvofen.lbs.library.event;

/**
 * Event fired to turn on and show the BlueDot
 */
public class BlueDotEnableEvent {
}
