/*
 * Application class for this app. It adds nothing to PwVenueApplication.
 */
package com.dorvofen.lbs.venue;

import com.dorvofen.lbs.library.PwVenueApplication;

public class VenueApplication extends PwVenueApplication {
}
